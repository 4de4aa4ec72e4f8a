/*
 * Lists expense document paths in a RecyclerView. Each row shows the file name and passes taps on
 * the row and on its delete button to an OnDocumentoListener, as a File built from the stored
 * path. The adapter works directly on the list given to the constructor. insertDocumento,
 * removeDocumento and setDocumentos change that list in place and then send the matching change
 * notification. Removing a row here only updates the list; whatever the listener does with the
 * File is up to it.
 */
package br.com.midatec.afv.despesas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.FileUtil;

import java.io.File;
import java.util.List;

public class DespesaDocumentosAdapter extends RecyclerView.Adapter<DespesaDocumentosAdapter.ViewHolder> {

    private final OnDocumentoListener mOnDocumentoListener;
    /**
     * This is the caller's list object itself, not a copy. setDocumentos clears and refills it
     * instead of replacing it, so any list obtained from getDocumentos keeps seeing the current
     * contents.
     */
    private List<String> mDocumentos;

    public DespesaDocumentosAdapter(OnDocumentoListener onDocumentoListener,
                                    List<String> files) {
        this.mOnDocumentoListener = onDocumentoListener;
        this.mDocumentos = files;
    }

    public List<String> getDocumentos() {
        return mDocumentos;
    }

    @Override
    public int getItemCount() {
        if (this.mDocumentos != null) {
            return mDocumentos.size();
        }
        return 0;
    }

    public void insertDocumento(String documento) {
        mDocumentos.add(documento);
        // The new path sits at the end, so after adding to a list of 3 the inserted row is index
        // 2.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Rows past the end of the list are left unbound.
        if (position < getItemCount()) {
            holder.textViewNomeDocumento.setText(FileUtil.filename(mDocumentos.get(position)));

            // Both click handlers capture the position in effect when the row was bound, and they
            // read the path at that position when tapped.
            holder.itemView.setOnClickListener(view -> {
                if (mOnDocumentoListener != null) {
                    mOnDocumentoListener.onDocumentoClick(position, new File(mDocumentos.get(position)));
                }
            });

            holder.buttonDelete.setOnClickListener(view -> {
                if (mOnDocumentoListener != null) {
                    mOnDocumentoListener.onDocumentoDelete(position, new File(mDocumentos.get(position)));
                }
            });
        }
    }

    public void removeDocumento(String documento) {
        // indexOf compares by equals and finds the first equal path, so with duplicates only the
        // earliest one is removed.
        int index = mDocumentos.indexOf(documento);
        if (index != -1) {
            mDocumentos.remove(index);
            notifyItemRemoved(index);
            // Rebinding from the removed index onward refreshes the positions captured by the
            // click handlers. For example, removing index 1 of 4 rebinds the rows that moved to 1
            // and 2.
            notifyItemRangeChanged(index, getItemCount());
        } else {
            // When the path is not in the list, nothing is removed and the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    public void setDocumentos(List<String> documentos) {
        // A null argument is ignored and the current contents stay as they are.
        if (documentos == null) {
            return;
        }
        this.mDocumentos.clear();
        this.mDocumentos.addAll(documentos);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_despesa_arquivo, parent, false));
    }

    /**
     * Looks up the name text and delete button once per holder, so binding only sets text and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewNomeDocumento;
        private final ImageButton buttonDelete;

        ViewHolder(View itemView) {
            super(itemView);
            this.textViewNomeDocumento = itemView.findViewById(R.id.text_nome_documento);
            this.buttonDelete = itemView.findViewById(R.id.button_delete);
        }

    }

    public interface OnDocumentoListener {
        void onDocumentoClick(int position, File file);

        void onDocumentoDelete(int position, File file);
    }

}
