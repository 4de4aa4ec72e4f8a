/*
 * Fills a totals row with an installment's number, through the parcela_ string, and its
 * currency-formatted value. The name, net value and discount views stay as inflated.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.Parcela;
import br.com.midatec.util.FormatUtil;

import java.util.List;

class ItemTotaisParcelasMultilojaAdapter extends ItemTotaisMultilojaAdapter<Parcela> {

    public ItemTotaisParcelasMultilojaAdapter(Context context, List<Parcela> listaParcela) {
        super(context, listaParcela);
    }


    @Override
    public void onBindViewHolder(ViewHolderItemTotaisMultiloja viewHolder, Parcela parcela, int position) {
        // A null installment leaves the row untouched.
        if (parcela != null) {
            viewHolder.textViewDescricao.setText(viewHolder.itemView.getContext().getString(R.string.parcela_, parcela.getNumero()));
            viewHolder.textViewValor.setText(FormatUtil.toDecimalCifrao(parcela.getValor()));
        }
    }
}
