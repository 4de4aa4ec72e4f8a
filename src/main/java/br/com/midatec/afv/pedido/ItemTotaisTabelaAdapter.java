/*
 * Fills each "totals" row with one price table's gross total, net merchandise total and discount.
 * The values are looked up by the table's code in a map supplied by the caller. When validation is
 * on, a row turns red if its net total misses the table's minimum order value or minimum
 * installment value, or exceeds its maximum. The map, the validation flag and the installment
 * count are set through setters before binding. Those setters do not refresh the list themselves,
 * so the caller must trigger a rebind after changing them.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemTotaisTabelaAdapter extends ItemTotaisAdapter<TabelaPrecos> {

    /**
     * Keyed by TabelaPrecos code. Each list holds bruto at index 0, liquido at index 1 and
     * desconto at index 2, and onBindViewHolder reads all three indexes.
     */
    private Map<String, ArrayList<Double>> mValoresTabelas = new HashMap<>();
    private boolean mValida;
    /**
     * Defaults to one installment, so the minimum-installment check works even if
     * setNumeroParcelas is never called.
     */
    private int mNumeroParcelas = 1;

    public ItemTotaisTabelaAdapter(Context context, List<TabelaPrecos> items) {
        super(context, items);
    }

    public int getNumeroParcelas() {
        return mNumeroParcelas;
    }

    public void setNumeroParcelas(int numeroParcelas) {
        this.mNumeroParcelas = numeroParcelas;
    }

    public void setValidaMinimo(boolean valida) {
        this.mValida = valida;
    }

    /**
     * A null map is accepted. Every row then shows zero totals, because the bind checks for null
     * before reading.
     */
    public void setValoresTabelas(Map<String, ArrayList<Double>> valoresTabelas) {
        this.mValoresTabelas = valoresTabelas;
    }

    @Override
    public void onBindViewHolder(ViewHolderItemTotais viewHolderItemTotais, TabelaPrecos tabelaPrecos, int position) {
        if (tabelaPrecos != null) {
            Double valorTotalBruto = 0.0;
            Double valorTotalLiquido = 0.0;
            Double valorTotalDesconto = 0.0;

            // A table with no entry in the map keeps all three values at 0.0, so it still shows a
            // row with zero totals.
            if (mValoresTabelas != null && mValoresTabelas.containsKey(tabelaPrecos.getCodigo())) {
                // Each of the three values goes through MathUtil.Arre with 2 before it is
                // formatted.
                valorTotalBruto = MathUtil.Arre(mValoresTabelas.get(tabelaPrecos.getCodigo()).get(0), 2);
                valorTotalLiquido = MathUtil.Arre(mValoresTabelas.get(tabelaPrecos.getCodigo()).get(1), 2);
                valorTotalDesconto = MathUtil.Arre(mValoresTabelas.get(tabelaPrecos.getCodigo()).get(2), 2);
            }

            viewHolderItemTotais.textViewValor.setText(FormatUtil.toDecimalCifrao(valorTotalBruto));
            viewHolderItemTotais.textViewNomeTabela.setText(tabelaPrecos.getDescricao());
            viewHolderItemTotais.textViewDescricao.setText("Vr. Total Bruto");
            viewHolderItemTotais.textViewVrLiquido.setText("Vr. Total Mercadoria");
            viewHolderItemTotais.textViewValorLiquido.setText(FormatUtil.toDecimalCifrao(valorTotalLiquido));
            viewHolderItemTotais.textViewDesconto.setText("Desconto %");
            viewHolderItemTotais.textViewValorDesconto.setText(FormatUtil.toDecimalCifrao(valorTotalDesconto));

            int color;
            // Red only when validation is on and any limit fails. Example: mValida true, a net
            // total of 450 against a minimum of 500 fails isAtingiuValorMinimo, so the row is red.
            // With mValida false the row is always black.
            if (mValida && (!tabelaPrecos.isAtingiuValorMinimo(valorTotalLiquido)
                    || !tabelaPrecos.isAtingiuValorParcelaMinima(valorTotalLiquido, mNumeroParcelas)
                    || tabelaPrecos.isUltrapassouValorMaximo(valorTotalLiquido))) {
                color = R.color.red;
            } else {
                color = R.color.black;
            }
            // The colour is set on every field at every bind, black included. Holders are
            // recycled, so a row that was red must be reset explicitly.
            viewHolderItemTotais.textViewValor.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewNomeTabela.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewDescricao.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewVrLiquido.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewValorLiquido.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewDesconto.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
            viewHolderItemTotais.textViewValorDesconto.setTextColor(ContextCompat.getColor(viewHolderItemTotais.itemView.getContext(), color));
        }
    }
}
