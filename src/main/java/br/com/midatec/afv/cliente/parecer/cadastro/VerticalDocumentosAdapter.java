/*
 * Shows a vertical list of document files by name, using the list storage, item lookup and context
 * that BaseAdapter provides. Tapping a row asks the system to open that file with the intent built
 * by Utils.geraIntentParaAbrirPDF.
 */
package br.com.midatec.afv.cliente.parecer.cadastro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.Utils;

import java.io.File;
import java.util.List;

public class VerticalDocumentosAdapter extends BaseAdapter<File> {


    public VerticalDocumentosAdapter(Context context, List<File> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a DocumentoViewHolder.
        final DocumentoViewHolder documentoViewHolder = (DocumentoViewHolder) holder;
        documentoViewHolder.textViewNomeDocumento.setText(getItem(position).getName());
        holder.itemView.setOnClickListener(view -> {
            try {
                getContext().startActivity(Utils.geraIntentParaAbrirPDF(getContext(), getItem(position)));
            } catch (ActivityNotFoundException ignored) {

            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_vertical_documento, parent, false));
    }

    static class DocumentoViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewNomeDocumento;

        public DocumentoViewHolder(View itemView) {
            super(itemView);
            // Shares the name view id with the other documents row layout, so both adapters look
            // up the same id.
            textViewNomeDocumento = itemView.findViewById(R.id.item_list_documentos_nome);
        }
    }
}
