/*
 * Lists document file paths as rows that show each path's file name, and reports a tap on a row or
 * on its delete button to an OnDocumentoListener, with the row position and a File built from the
 * stored path. The adapter edits the list it was given in place. insertDocumento, removeDocumento
 * and setDocumentos each change that list and then send the matching RecyclerView notification, so
 * a caller holding the same list sees the change.
 */
package br.com.midatec.afv.cliente.parecer.cadastro;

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

public class ClienteDocumentosAdapter extends RecyclerView.Adapter {

    public interface OnDocumentoListener {
        void onDocumentoClick(int position, File file);

        void onDocumentoDelete(int position, File file);
    }

    /**
     * May be null, in which case row and delete taps are ignored.
     */
    private final OnDocumentoListener mOnDocumentoListener;
    /**
     * Backs every row. Insert, remove and set need it non-null and modifiable, while getItemCount
     * counts a null list as zero rows.
     */
    private final List<String> mDocumentos;

    public ClienteDocumentosAdapter(final OnDocumentoListener onDocumentoListener, final List<String> documentos) {
        mOnDocumentoListener = onDocumentoListener;
        mDocumentos = documentos;
    }

    public List<String> getDocumentos() {
        return mDocumentos;
    }

    @Override
    public int getItemCount() {
        return mDocumentos != null ? mDocumentos.size() : 0;
    }

    public void insertDocumento(final String documento) {
        mDocumentos.add(documento);
        // The new item was appended, so its position is the last index: for example, a size of 3
        // after the add gives position 2.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void removeDocumento(final String documento) {
        int index = mDocumentos.indexOf(documento);
        // indexOf matches the path string by equals, so only the first equal entry is removed.
        if (index != -1) {
            mDocumentos.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one shift up. Rebinding them refreshes the position their
            // click lambdas captured, so later taps report the new index and file.
            notifyItemRangeChanged(index, getItemCount());
        } else {
            // A path that is not in the list triggers a full refresh instead of an item
            // notification.
            notifyDataSetChanged();
        }
    }

    public void setDocumentos(List<String> documentos) {
        // A null list leaves the current contents as they are. Otherwise the items are copied into
        // the existing list.
        if (documentos == null) {
            return;
        }
        mDocumentos.clear();
        mDocumentos.addAll(documentos);
        notifyDataSetChanged();
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Binding is skipped when the position is past the end of the list.
        if (position < getItemCount()) {
            holder.textViewNomeDocumento.setText(FileUtil.filename(mDocumentos.get(position)));
            holder.itemView.setOnClickListener(view -> {
                if (mOnDocumentoListener != null) {
                    // The path is read again at tap time, so the File reflects whatever the list
                    // holds at the captured position then.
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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_documentos, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewNomeDocumento;
        private final ImageButton buttonDelete;

        ViewHolder(View itemView) {
            super(itemView);
            textViewNomeDocumento = itemView.findViewById(R.id.item_list_documentos_nome);
            buttonDelete = itemView.findViewById(R.id.item_list_documentos_delete);
        }
    }
}
