/*
 * Dashboard card with two rows, overdue titles and open titles, each showing a money total and a
 * count taken from TituloRep. If either query comes back empty, the no-records view is shown and
 * neither row is filled. Tapping the card always opens TitulosActivity.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.util.FormatUtil;

import java.util.HashMap;

public class CardEstatisticaFinanceiraViewHolder extends BaseViewHolder {

    public CardEstatisticaFinanceiraViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private void montarGrafico() {
        // Each map is expected to hold "VALOR" and "QUANTIDADE"; the same repository instance is
        // fetched twice.
        HashMap<String, Double> hashMapTitulosAtrasados = TituloRep.getInstance(getContext()).getTotalTitulosAtrasados();
        HashMap<String, Double> hashMapTitulosAberto = TituloRep.getInstance(getContext()).getTotalTitulos();

        // Both maps must have data; one empty map is enough to show only the placeholder.
        if (hashMapTitulosAtrasados.isEmpty() || hashMapTitulosAberto.isEmpty()) {
            showSemRegistros();
        } else {
            //título(s) atrasados
            String valor = FormatUtil.toDecimalCifrao(hashMapTitulosAtrasados.get("VALOR").doubleValue());
            // The count comes back as a Double and is cut to an int, e.g. 3.0 becomes 3.
            int quantidade = hashMapTitulosAtrasados.get("QUANTIDADE").intValue();
            setText(itemView.findViewById(R.id.txvCardTitulosAtrasadosReais), valor);
            setText(itemView.findViewById(R.id.txvCardTitulosAtrasadosQuantidade), quantidade);

            //título(s) em aberto
            valor = FormatUtil.toDecimalCifrao(hashMapTitulosAberto.get("VALOR").doubleValue());
            setText(itemView.findViewById(R.id.txvCardTitulosAbertoReais), valor);
            quantidade = hashMapTitulosAberto.get("QUANTIDADE").intValue();
            setText(itemView.findViewById(R.id.txvCardTitulosAbertoQuantidade), quantidade);
        }

        // Set outside the if, so the card opens TitulosActivity even when no records were shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), TitulosActivity.class);
                getContext().startActivity(i);
            }
        });
    }

    @Override
    protected void onBindView(CardItem item) {
        setTitle(item.getTitle());
        montarGrafico();
    }
}
