/*
 * Shows ItemCorte records in a RecyclerView, one row per item. onCreateViewHolder inflates
 * listview_cortes and caches its six text fields in a ViewHolder, and onBindViewHolder fills them
 * from the item at that position. The adapter keeps the caller's list by reference, so changes to
 * it appear only after the adapter is notified.
 */
package br.com.midatec.afv.cortes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.FormatUtil;

import java.util.List;

public class ItemCorteAdapter extends RecyclerView.Adapter<ItemCorteAdapter.ViewHolder> {

    private List<ItemCorte> itemCorteList;

    /**
     * Package-private, so only classes in this package can create it; a null list would make
     * getItemCount throw.
     */
    ItemCorteAdapter(List<ItemCorte> itemCorteList) {
        this.itemCorteList = itemCorteList;
    }

    @Override
    public int getItemCount() {
        return itemCorteList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemCorte itemCorte = itemCorteList.get(position);
        holder.codigo.setText(itemCorte.getCodigo());
        holder.marca.setText(itemCorte.getMarca());
        holder.descricao.setText(itemCorte.getDescricao());
        // The quantity is printed with String.valueOf, without the FormatUtil formatting used for
        // the money fields.
        holder.quantidade.setText(String.valueOf(itemCorte.getQuantidade()));
        // Valor is the unit value (COR_VRUNIT); the total is valor times quantidade.
        holder.valorUnitario.setText(FormatUtil.toDecimal(itemCorte.getValor()));
        // Example: valor 2.5 and quantidade 4 give 10.0, which is then formatted by
        // FormatUtil.toDecimal.
        holder.valorTotal.setText(FormatUtil.toDecimal(itemCorte.getValor() * itemCorte.getQuantidade()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_cortes, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView descricao;
        private final TextView quantidade;
        private final TextView valorUnitario;
        private final TextView valorTotal;
        private final TextView codigo;
        private final TextView marca;

        /**
         * Each view is looked up once per row, so binding never searches the view tree again;
         * every id must exist in listview_cortes.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            descricao = (TextView) itemView.findViewById(R.id.txt_descricao);
            quantidade = (TextView) itemView.findViewById(R.id.txt_quantidade);
            valorUnitario = (TextView) itemView.findViewById(R.id.txt_valor_unitario);
            valorTotal = (TextView) itemView.findViewById(R.id.txt_valor_total);
            codigo = (TextView) itemView.findViewById(R.id.txt_codigo);
            marca = (TextView) itemView.findViewById(R.id.txt_marca);
        }
    }
}
