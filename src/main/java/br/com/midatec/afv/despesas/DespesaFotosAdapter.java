/*
 * Shows expense photo files as thumbnails in a RecyclerView. Picasso loads each file into its row,
 * and taps on the image and on the delete button go to an OnFotosListener with the bound position
 * and file. The file list belongs to the adapter: setFotos copies into it, and insertFoto and
 * removeFoto change it and notify the view. getPathImagens and getPathsFotos export the current
 * paths in adapter order, as a list or as an array. Actions are enabled or disabled once, in the
 * constructor.
 */
package br.com.midatec.afv.despesas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DespesaFotosAdapter extends RecyclerView.Adapter<DespesaFotosAdapter.ViewHolder> {

    private final OnFotosListener mOnFotoListener;
    /**
     * Never replaced, only cleared and refilled, so the null check in getItemCount always finds a
     * list.
     */
    private final List<File> mFotos = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch in bind.
     */
    private final boolean mEnaleActions;

    public DespesaFotosAdapter(OnFotosListener onFotoListener, boolean enableActions) {
        this.mOnFotoListener = onFotoListener;
        mEnaleActions = enableActions;
    }

    @Override
    public int getItemCount() {
        if (this.mFotos != null) {
            return mFotos.size();
        }
        return 0;
    }

    public List<String> getPathImagens() {
        List<String> paths = new ArrayList<>();
        for (File file : mFotos) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Collections2.transform gives a lazy view that toArray walks once. A null file in the list
     * would give a null entry at the same index.
     */
    public String[] getPathsFotos() {
        return Collections2.transform(mFotos, new Function<File, String>() {
            @Nullable
            @Override
            public String apply(@Nullable File input) {
                if (input != null) {
                    return input.getPath();
                }
                return null;
            }
        }).toArray(new String[0]);
    }

    public void insertFoto(File file) {
        mFotos.add(file);
        // After adding to a list of 2 photos, the new row is index 2.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.bind(position);
    }

    /**
     * The file must be in the list, since indexOf returns -1 for a missing one and remove(-1)
     * throws. A full notifyDataSetChanged follows the removal, which rebinds every row so that the
     * positions captured by the click handlers match the shorter list.
     */
    public void removeFoto(File fotoFile) {
        int index = mFotos.indexOf(fotoFile);
        mFotos.remove(index);
        if (getItemCount() < 0) {
            notifyItemRemoved(index);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument is ignored. Otherwise the given files are copied in, so later changes to the
     * caller's list do not reach the adapter.
     */
    public void setFotos(List<File> fotos) {
        if (fotos == null) {
            return;
        }
        this.mFotos.clear();
        this.mFotos.addAll(fotos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_despesa_foto, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView foto;
        private final ImageButton buttonDelete;

        ViewHolder(View itemView) {
            super(itemView);
            this.foto = itemView.findViewById(R.id.imageThumbail);
            this.buttonDelete = itemView.findViewById(R.id.button_delete);
        }

        public void bind(final int position) {
            // Positions beyond the current list are left unbound.
            if (position < getItemCount()) {
                // Picasso loads the file asynchronously, scales it to the view's bounds and keeps
                // its aspect ratio centred inside them.
                Picasso.get()
                        .load(mFotos.get(position))
                        .fit()
                        .centerInside()
                        .into(this.foto);
                foto.setOnClickListener(view -> {
                    if (DespesaFotosAdapter.this.mOnFotoListener != null) {
                        DespesaFotosAdapter.this.mOnFotoListener.onFotoClick(position, mFotos.get(position));
                    }
                });
                // Because this flag never changes, a recycled holder is never switched between
                // hidden and shown. The enabled branch therefore does not need to set the button
                // back to visible.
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

    public interface OnFotosListener {
        void onFotoClick(int position, File file);

        void onDelete(int position, File file);
    }
}
