/*
 * Dashboard pie chart splitting clients into new, inactive, semi-active and active slices, from
 * the counts that RaioXPersonalizadoRep returns in a map. Each slice's value is its percentage of
 * the total, and the active slice takes whatever percentage the other three leave. Each slice
 * carries a one-letter code, and tapping a slice opens the client list filtered by that code. An
 * empty map shows the no-records view instead.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.persistence.RaioXPersonalizadoRep;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CardEstatisticaClienteViewHolder extends BaseViewHolder {

    CardEstatisticaClienteViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private void setData(PieChart pieChart, HashMap<String, Integer> map) {
        List<Integer> colors = new ArrayList<>();

        // All five keys must be in a non-empty map: unboxing a missing Integer into float throws
        // NullPointerException.
        float qtdTotalClientes = map.get("TOTAL_CLIENTES");
        float qtdAtivos = map.get("CLIENTES_ATIVOS");
        float qtdSemiAtivos = map.get("CLIENTES_SEMI_ATIVOS");
        float qtdNovos = map.get("CLIENTES_NOVOS");
        float qtdInativos = map.get("CLIENTES_INATIVOS");

        ArrayList<PieEntry> entries = new ArrayList<>();

        // percentual restante, atribuído aos clientes ativos
        Double percAux = 100.0;

        // Float arithmetic, e.g. 20 new clients out of 200 gives 10.0.
        Double perc = (double) ((qtdNovos * 100) / qtdTotalClientes);
        if (perc != 0) {
            entries.add(new PieEntry(perc.floatValue(), "Novos (" + (int) qtdNovos + ")", "N"));
            colors.add(ContextCompat.getColor(getContext(), R.color.br_estatistica_clientes_novos));
        }
        // The share is subtracted even when no slice was added, which has no effect because it is
        // then zero.
        percAux -= perc;
        perc = (double) ((qtdInativos * 100) / qtdTotalClientes);
        if (perc > 0) {
            entries.add(new PieEntry(perc.floatValue(), "Inativos (" + (int) qtdInativos + ")", "I"));
            colors.add(ContextCompat.getColor(getContext(), R.color.br_estatistica_clientes_inativos));
        }
        percAux -= perc;
        perc = (double) ((qtdSemiAtivos * 100) / qtdTotalClientes);
        if (perc > 0) {
            entries.add(new PieEntry(perc.floatValue(), "Semi ativos (" + (int) qtdSemiAtivos + ")", "S"));
            colors.add(ContextCompat.getColor(getContext(), R.color.br_estatistica_clientes_semi_ativos));
        }
        percAux -= perc;

        // The active slice is the remainder, not qtdAtivos/total: with 200 clients, 20 new, 30
        // inactive and 50 semi-active, the percentages are 10, 15 and 25, so the active slice is
        // 50 however many clients are active. Only the label count comes from qtdAtivos.
        perc = percAux;
        if (perc > 0) {
            entries.add(new PieEntry(perc.floatValue(), "Ativos (" + (int) qtdAtivos + ")", "A"));
            colors.add(ContextCompat.getColor(getContext(), R.color.br_estatistica_clientes_ativos));
        }

        // A color is added only together with an entry, so both lists stay aligned by index for
        // setPieDataSet.
        setPieDataSet(pieChart, entries, colors);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Intent listIntent = new Intent(getContext(), ClienteListActivity.class);
                // The entry's data is the code given when the slice was built (N, I, S or A) and
                // is passed to ClienteListActivity as "extra_filter".
                listIntent.putExtra("extra_filter", (String) e.getData());
                getContext().startActivity(listIntent);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    @Override
    protected void onBindView(CardItem item) {
        setTitle(item.getTitle());
        PieChart pieChart = itemView.findViewById(R.id.content);
        // The chart is styled before the data is checked, so it keeps that styling even when the
        // no-records view is shown.
        mountPieChart(pieChart);

        HashMap<String, Integer> map = RaioXPersonalizadoRep.getInstance(getContext()).consultaRaioXMetasEstatisticaClientes();
        if (!map.isEmpty()) {
            setData(pieChart, map);
        } else {
            showSemRegistros();
        }
    }
}
