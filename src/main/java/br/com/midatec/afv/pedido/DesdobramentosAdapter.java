/*
 * Binds each installment of an order to a totals row, showing its number through a formatted
 * string resource and its value formatted as currency.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.R;
import br.com.midatec.util.FormatUtil;

import java.util.List;

class DesdobramentosAdapter extends ItemTotaisAdapter<Parcela> {

    public DesdobramentosAdapter(Context context, List<Parcela> data) {
        super(context, data);
    }


    @Override
    public void onBindViewHolder(ViewHolderItemTotais holder, Parcela item, int position) {
        // A null item leaves the holder's texts as they already were.
        if (item != null) {
            holder.textViewDescricao.setText(holder.itemView.getContext().getString(R.string.pedido_parcela_prefix, item.getNumero()));
            holder.textViewValor.setText(FormatUtil.toDecimalCifrao(item.getValor()));
        }
    }
}
