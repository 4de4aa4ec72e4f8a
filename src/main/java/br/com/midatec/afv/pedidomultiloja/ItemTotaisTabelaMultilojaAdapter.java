/*
 * Fills a totals row for each price table with its gross total, merchandise total and discount,
 * taken from a map supplied by the caller. When minimum validation is on, the whole row turns
 * brown_orange if the merchandise total misses the table's minimum value or minimum installment
 * for the configured installment count. Otherwise the row is dark_green. The setters only store
 * state and do not refresh anything, so they must be called before rows are bound.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.util.FormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ItemTotaisTabelaMultilojaAdapter extends ItemTotaisMultilojaAdapter<TabelaPrecos> {

    /**
     * Each list is read by index: 0 is the gross total, 1 the merchandise total and 2 the
     * discount. A listed table must therefore map to at least three entries.
     */
    private HashMap<TabelaPrecos, ArrayList<Double>> valoresTabelas;
    private boolean mValidaMinimo;
    /**
     * Stays 0 until setNumeroParcelas is called, and that 0 is what the installment check
     * receives.
     */
    private int mNumeroParcelas;

    public ItemTotaisTabelaMultilojaAdapter(Context context, List<TabelaPrecos> listaParcela) {
        super(context, listaParcela);
    }

    public void setNumeroParcelas(int numeroParcelas) {
        mNumeroParcelas = numeroParcelas;
    }

    public void setValidaMinimo(boolean validarMinimoTabelaMultiloja) {
        mValidaMinimo = validarMinimoTabelaMultiloja;
    }

    public void setValoresTabela(HashMap<TabelaPrecos, ArrayList<Double>> valoresTabelas) {
        this.valoresTabelas = valoresTabelas;
    }

    @Override
    public void onBindViewHolder(ViewHolderItemTotaisMultiloja viewHolder, TabelaPrecos tabela, int position) {
        if (tabela != null) {
            Double valorTotalBruto = 0d;
            Double valorTotalMercadoria = 0d;
            Double valorDesconto = 0d;

            // A null map or a table without an entry shows 0 for all three values. A null element
            // inside a list is also shown as 0.
            if (valoresTabelas != null && valoresTabelas.containsKey(tabela)) {
                valorTotalBruto = valoresTabelas.get(tabela).get(0);
                valorTotalMercadoria = valoresTabelas.get(tabela).get(1);
                valorDesconto = valoresTabelas.get(tabela).get(2);
            }

            viewHolder.textViewValor.setText(FormatUtil.toDecimalCifrao(valorTotalBruto == null ? 0 : valorTotalBruto));
            viewHolder.textViewNomeTabela.setText(tabela.getDescricao());
            viewHolder.textViewDescricao.setText("Vr. Total Bruto");
            viewHolder.textViewVrLiquido.setText("Vr. Total Mercadoria");
            viewHolder.textViewValorLiquido.setText(FormatUtil.toDecimalCifrao(valorTotalMercadoria == null ? 0 : valorTotalMercadoria));
            viewHolder.textViewDesconto.setText("Desconto %");
            viewHolder.textViewValorDesconto.setText(FormatUtil.toDecimalCifrao(valorDesconto == null ? 0 : valorDesconto));

            int color = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.dark_green);
            // The check runs only when validation is on. Either failure is enough: for example, a
            // total that reaches the minimum value but fails the minimum installment check for
            // mNumeroParcelas still turns the row orange.
            if (mValidaMinimo && (!tabela.isAtingiuValorMinimo(valorTotalMercadoria == null ? 0 : valorTotalMercadoria) ||
                             (!tabela.isAtingiuValorParcelaMinima(valorTotalMercadoria == null ? 0 : valorTotalMercadoria, mNumeroParcelas)))) {
                color = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.brown_orange);
            }

            // All seven views get the color on every bind, so a recycled orange row goes back to
            // green.
            viewHolder.textViewValor.setTextColor(color);
            viewHolder.textViewNomeTabela.setTextColor(color);
            viewHolder.textViewDescricao.setTextColor(color);
            viewHolder.textViewVrLiquido.setTextColor(color);
            viewHolder.textViewValorLiquido.setTextColor(color);
            viewHolder.textViewDesconto.setTextColor(color);
            viewHolder.textViewValorDesconto.setTextColor(color);
        }
    }
}
