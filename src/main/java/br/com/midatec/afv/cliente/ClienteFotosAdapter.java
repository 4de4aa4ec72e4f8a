/*
 * Shows a list of photo files as a grid of thumbnails and reports taps and delete presses to an
 * OnFotosListener. The adapter keeps its own list of files, which insertFoto, removeFoto and
 * setFotos change before telling RecyclerView what changed. Each ViewHolder reads that list at its
 * bound position when it draws the image and when a click arrives. The enableActions flag is fixed
 * at construction, so every row either shows a working delete button or hides it.
 */
package br.com.midatec.afv.cliente;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClienteFotosAdapter extends RecyclerView.Adapter<ClienteFotosAdapter.ViewHolder> {

    /**
     * Owned by the adapter and filled only by copying or appending, so edits to a caller's list
     * don't reach the rows.
     */
    private final List<File> mFotos = new ArrayList<>();
    private final OnFotosListener mOnFotoListener;
    private final boolean mEnaleActions;

    public interface OnFotosListener {
        void onFotoClick(int position, File imagem);

        void onDelete(int position, File imgPath);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView foto;
        private final ImageButton buttonDelete;

        ViewHolder(View itemView) {
            super(itemView);
            foto = itemView.findViewById(R.id.foto);
            buttonDelete = itemView.findViewById(R.id.buttonDelete);
        }

        /**
         * The bound position is captured by both click handlers, so a click reports the file found
         * at that index in mFotos at click time.
         */
        public void bind(final int position) {
            if (position < getItemCount()) {
                // fit().centerCrop() scales the file to the ImageView's measured size and crops
                // the overflow, so every thumbnail fills its cell.
                Picasso.get()
                        .load(mFotos.get(position))
                        .fit().centerCrop().into(foto);

                foto.setOnClickListener(view -> {
                    if (mOnFotoListener != null) {
                        mOnFotoListener.onFotoClick(position, mFotos.get(position));
                    }
                });

                // The flag is final for the adapter, so all rows take the same branch and a hidden
                // button never has to be made visible again.
                if (!mEnaleActions) {
                    buttonDelete.setOnClickListener(null);
                    buttonDelete.setVisibility(View.GONE);
                } else {
                    buttonDelete.setOnClickListener(view -> {
                        if (mOnFotoListener != null) {
                            mOnFotoListener.onDelete(position, mFotos.get(position));
                        }
                    });
                }
            }
        }
    }

    public ClienteFotosAdapter(OnFotosListener listener, boolean enableActions) {
        mOnFotoListener = listener;
        mEnaleActions = enableActions;
    }

    /**
     * The new file goes to the end, so its index is size minus one: with 2 photos already present,
     * the third is announced at position 2.
     */
    public void insertFoto(File file) {
        mFotos.add(file);
        int lastPosition = getItemCount() - 1;
        notifyItemInserted(lastPosition);
    }

    public void removeFoto(File file) {
        int index = mFotos.indexOf(file);
        mFotos.remove(index);
        if (getItemCount() < 0) {
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored and the current photos stay; any other list replaces the contents and
     * all rows are redrawn.
     */
    public void setFotos(List<File> fotos) {
        if (fotos == null)
            return;
        mFotos.clear();
        mFotos.addAll(fotos);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_fotos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        if (mFotos != null)
            return mFotos.size();
        else
            return 0;
    }

    /**
     * Collections2.transform gives a lazy view; toArray copies it into a new String array in list
     * order, with a null entry for any null file.
     */
    public String[] getPathsFotos() {
        return Collections2.transform(mFotos, new Function<File, String>() {
            @Override
            public String apply(File input) {
                if (input != null)
                    return  input.getPath();
                return null;

            }
        }).toArray(new String[0]);
    }
}
