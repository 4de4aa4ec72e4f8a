/*
 * Loads and shows a sales representative's goals dashboard for a chosen number of months by
 * running five background TaskFragments one after another. buscaDados stores the representative
 * and month count and starts the client statistics task. Each onSuccess fills the view from its
 * result and starts the next task: client statistics, then item statistics with financial titles,
 * then ABC curves for products, clients and representatives, after which the loader is hidden.
 * mTask holds the latest task, and resetTask cancels it if it is still running before a new one is
 * added. Counts become pie chart percentages, and ABC classes become three-segment line charts.
 */
package br.com.midatec.afv.metas;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.DadosFinanceiro;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.metas.task.CurvaAbcTaskFragment;
import br.com.midatec.afv.metas.task.EstatisticasClientesTaskFragment;
import br.com.midatec.afv.metas.task.EstatisticasItensTaskFragment;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MetasPresenter implements Presenter<MetasView>, TaskFragment.OnTaskListener {

    /**
     * Fragment tags used when each task is added to the fragment manager; all three ABC curve
     * tasks share the first tag.
     */
    private static final String BUSCA_CURVA_PRODUTOS = "curva_produtos";
    private static final String BUSCA_ESTATISTICAS_ITENS = "estatisticas_itens";
    private static final String BUSCA_ESTATISTICAS_CLIENTES = "estatisticas_clientes";

    private MetasView mView;
    private TaskFragment mTask;
    private Representante mRepresentante;
    /**
     * Month count kept from buscaDados and passed to every later task in the chain.
     */
    private int mQuantidadeMeses;
    private int mTotalClientesPositivados;

    @Override
    public void attachView(MetasView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // Cancels any running task before the view reference is cleared.
        resetTask();
        mView = null;
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle bundle) {

    }

    @Override
    public void onUpdate(Progress progress, Progress progress2) {

    }

    @Override
    public void onBegin(int taskId) {

        // Only the first task of the chain shows the loader; the later tasks run under it until
        // the representatives curve arrives or an error occurs.
        if (taskId == EstatisticasClientesTaskFragment.TASK_ID) {
            mView.showLoad(R.string.carregando_dados);
        }
    }

    @Override
    public void onError(int taskId, Exception exception) {
        // Any failing task shows a generic error and hides the loader; the chain stops because no
        // next task is started.
        mView.showError(R.string.sem_saida, R.string.erro_desconhecido);
        hideProgress();
    }

    @Override
    public void onFinish(TaskFragment taskFragment) {
        // Passes the fragment manager to the finished task fragment so it can finish itself there.
        taskFragment.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object result) {

        // 1: estatisticas de clientes, 2: estatisticas de itens
        if (taskId == EstatisticasClientesTaskFragment.TASK_ID) {
            preencheEstatisticaCliente((HashMap<String, Integer>) result);
            getEstatisticasItens(mQuantidadeMeses);
        }
        else if (taskId == EstatisticasItensTaskFragment.TASK_ID) {
            preencheEstatisticaItens((DadosFinanceiro)result);
            getCurvaAbcPorTipo(ItemAbc.Tipo.PRODUTO, mQuantidadeMeses);
        }

        // ABC results are matched by each type's task id; each curve starts the next type, and the
        // representatives curve ends the chain by hiding the loader.
        if (ItemAbc.Tipo.PRODUTO.getTaskId() == taskId) {
            setCurvaProdutos((List<ItemAbc>) result);
            getCurvaAbcPorTipo(ItemAbc.Tipo.CLIENTE, mQuantidadeMeses);
        }
        else if(ItemAbc.Tipo.CLIENTE.getTaskId() == taskId) {
            setCurvaClientes((List<ItemAbc>) result);
            getCurvaAbcPorTipo(ItemAbc.Tipo.REPRESENTANTE, mQuantidadeMeses);
        }
        else if (ItemAbc.Tipo.REPRESENTANTE.getTaskId() == taskId) {
            setCurvaRepresentantes((List<ItemAbc>) result);
            hideProgress();
        }
    }

    private void hideProgress() {
        mView.hideLoad();
    }

    /**
     * Builds a curve task for the given type; onSuccess casts its result to a List of ItemAbc
     * under that type's task id.
     */
    private void getCurvaAbcPorTipo(ItemAbc.Tipo tipo, int meses) {
        resetTask();
        mTask = CurvaAbcTaskFragment.newInstance(tipo, mRepresentante, meses);
        mTask.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(mTask, BUSCA_CURVA_PRODUTOS).commit();
    }

    private void preencheEstatiscaFinanceiro(DadosFinanceiro financeiro) {
        // Total open titles are the overdue plus the not-yet-due amounts, shown as currency.
        double totalTitulos = financeiro.getValorTitulosAtraso() + financeiro.getValorTitulosVencer();

        mView.setFinanceiraTotalTitulos(FormatUtil.toDecimalCifrao(totalTitulos));
        mView.setFinanceiraTitulosAtrasados(String.valueOf(financeiro.getNumeroTitulosAtrasados()));

        montarGraficoFinanceiro(financeiro.getValorTitulosAtraso(), financeiro.getValorTitulosVencer());
    }

    private void montarGraficoFinanceiro(double valorAtraso, double valorVencer) {

        mView.setPieChartFinanceiro();

        // Only the overdue share is computed; the not-yet-due share is its complement, so the two
        // add to 100. Example: 250 overdue and 750 due give 25 and 75.
        Double porcentAtrasados = getDouble(valorAtraso, valorAtraso + valorVencer);
        Double porcentAVencer = 100 - porcentAtrasados;

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();

        // Slices with a zero or NaN share are left out; two colors are chosen as soon as the
        // not-yet-due slice exists.
        if (!isZero(porcentAVencer.floatValue())) {
            pieEntries.add(new PieEntry(porcentAVencer.floatValue(), "À Vencer"));
            colors = mView.getTwoColors();
        }

        if (!isZero(porcentAtrasados.floatValue())) {
            pieEntries.add(new PieEntry(porcentAtrasados.floatValue(), "Atrasados"));
        }

        // With a single slice, whichever it is, one color replaces the two; with none, colors
        // stays an empty list and the empty notice is shown.
        if (pieEntries.size() == 1) colors = mView.getOneColor();

        if (pieEntries.isEmpty()) mView.showEmptyTitulos(true);
        else mView.showEmptyTitulos(false);

        mView.setPieDataSetFinanceiro(pieEntries, colors);
    }

    /**
     * Treats NaN as zero, so a NaN share is dropped like an empty one.
     */
    private boolean isZero(float f) {
        return (f == 0.0f || Double.isNaN(f));
    }

    private void preencheEstatisticaItens(DadosFinanceiro financeiro) {

        // Share of the item catalog sold, using float division, so a zero total gives Infinity or
        // NaN instead of an exception. Example: 12 of 48 items formats as 25.00 % (12), with the
        // default locale's decimal mark.
        float quantidade = (((float) financeiro.getMixPositivados() / financeiro.getTotalItens()) * 100);
        mView.setItensQuantidade(String.format("%.2f %% (%d)", quantidade, financeiro.getMixPositivados()));

        mView.setItensTotalOrdem(String.valueOf(financeiro.getTotalPedidos()));
        mView.setItensTotal(String.valueOf(financeiro.getTotalItens()));

        // Zero averages show as a plain 0 instead of 0.00.
        if (financeiro.getMixOrdens() == 0) mView.setItensMixOrdens(String.valueOf(0));
        else mView.setItensMixOrdens(String.format("%.2f", financeiro.getMixOrdens()));

        if (financeiro.getMixClientes() == 0) mView.setItensMixCliente(String.valueOf(0));
        else mView.setItensMixCliente(String.format("%.2f", financeiro.getMixClientes()));

        // The same result also carries the title amounts, so the financial card is filled here.
        preencheEstatiscaFinanceiro(financeiro);
    }

    private void getEstatisticasItens(int quantidadeMeses) {
        resetTask();
        mTask = EstatisticasItensTaskFragment.newInstance(mRepresentante, quantidadeMeses);
        mTask.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(mTask, BUSCA_ESTATISTICAS_ITENS).commit();
    }

    private void preencheEstatisticaCliente(HashMap<String, Integer> estatisticaClientes) {

        // Unboxed into an int, so this key must be present in the map.
        mTotalClientesPositivados = estatisticaClientes.get("CLIENTES_POSITIVADOS");

        Integer totalClientes =             estatisticaClientes.get("TOTAL_CLIENTES");
        final Integer quantidadeSemiAtivos = estatisticaClientes.get("CLIENTES_SEMI_ATIVOS");
        final Integer quantidadeAtivos =     estatisticaClientes.get("CLIENTES_ATIVOS");
        final Integer quantidadeNovos =      estatisticaClientes.get("CLIENTES_NOVOS");
        final Integer quantidadeInativos =   estatisticaClientes.get("CLIENTES_INATIVOS");

        mView.setPositivados(String.valueOf(mTotalClientesPositivados));
        mView.setClientesAtivos(String.valueOf(quantidadeAtivos));
        mView.setClientesSemiAtivos(String.valueOf(quantidadeSemiAtivos));
        mView.setClientesInativos(String.valueOf(quantidadeInativos));
        mView.setClientesNovos(String.valueOf(quantidadeNovos));

        // The chart's base is the sum of the four categories, not TOTAL_CLIENTES, so its slices
        // match the counts shown even when the reported total differs.
        double totalClientesCalculados = quantidadeAtivos + quantidadeSemiAtivos + quantidadeInativos + quantidadeNovos;

        mView.setClientesTotal(String.valueOf(totalClientes.intValue()));

        montaGraficoClientes(quantidadeSemiAtivos, quantidadeInativos, quantidadeNovos, totalClientesCalculados);
    }

    private void montaGraficoClientes(Integer quantidadeSemiAtivos, int quantidadeInativos, Integer quantidadeNovos, double totalClientesCalculados) {

        ArrayList<PieEntry> entriesClientes = new ArrayList<>();

        // Three shares are percentages of the category sum, and Ativos takes the remainder so the
        // four slices total 100. Example: 1 new, 1 inactive, 1 semi-active and 7 active give 10,
        // 10, 10 and 70.
        Double porcentNovos = getDouble(quantidadeNovos, totalClientesCalculados);
        entriesClientes.add(new PieEntry(porcentNovos.floatValue(), "Novos"));

        Double porcentInativos = getDouble(quantidadeInativos, totalClientesCalculados);
        entriesClientes.add(new PieEntry(porcentInativos.floatValue(), "Inativos"));

        Double porcentSemiAtivos = getDouble(quantidadeSemiAtivos, totalClientesCalculados);
        entriesClientes.add(new PieEntry(porcentSemiAtivos.floatValue(), "Semi ativos"));

        Double porcentAtivos = 100 - porcentNovos - porcentInativos - porcentSemiAtivos;
        entriesClientes.add(new PieEntry(porcentAtivos.floatValue(), "Ativos"));

        mView.setPieChartClientes();

        // With no clients the shares come from a zero divisor, so an empty list is sent instead of
        // the computed entries.
        if (totalClientesCalculados == 0) {

            mView.showEmptyClientes(true);
            mView.setPieDataSetClientes(new ArrayList<>());
        }
        else {
            mView.showEmptyClientes(false);
            mView.setPieDataSetClientes(entriesClientes);
        }
    }

    /**
     * Percentage of value in total, with value truncated to int first, so 150.75 of 1000 counts as
     * 150 and gives 15. The result is formatted with no decimals and parsed back to a Double.
     */
    private Double getDouble(Number value, double total) {
        return FormatUtil.toDouble(FormatUtil.toDecimal(value.intValue() * 100 / total, 0));
    }

    private void setCurvaRepresentantes(List<ItemAbc> data) {

        LineData lineData = getLineData(data);
        mView.setDataRepresentantes(lineData);
    }

    private void setCurvaClientes(List<ItemAbc> data) {

        LineData lineData = getLineData(data);
        mView.setDataClientes(lineData);
    }

    private void setCurvaProdutos(List<ItemAbc> data) {

        LineData lineData = getLineData(data);
        mView.setDataProdutos(lineData);
    }

    private LineData getLineData(List<ItemAbc> data) {

        // An empty list yields null, which the view receives as the chart data.
        if(!data.isEmpty()) return setCurva(data);
        return null;
    }

    /**
     * Splits the items, in the order received, into ABC classes by the running sum of their
     * percentual, then draws each class as a line segment.
     */
    private LineData setCurva(List<ItemAbc> data) {

        int totalA = 0;
        int totalB = 0;
        int totalC = 0;
        double acumulado = 0;
        int tamanhoLista = data.size();

        for (int i = 0; i < tamanhoLista; i++) {

            ItemAbc abc = data.get(i);

            // The class is chosen from the sum before the item is added, so the item that crosses
            // 80 is still A, and a zero value lands in C. Example: percentuals 50, 35, 10 and 5
            // give A, A, B and C, since the sums before them are 0, 50, 85 and 95.
            if (abc.getValor() == 0 || (acumulado >= 95)) {
                ++totalC;
                acumulado += abc.getPercentual();
            }
            else if (acumulado <= 80) {
                ++totalA;
                acumulado += abc.getPercentual();
            }
            else if (acumulado > 80 && acumulado < 95) {
                ++totalB;
                acumulado += abc.getPercentual();
            }
        }

        // With the example's 2 A items out of 4, pA is 50 and pB is 25.
        int pA = getPercentual(tamanhoLista, totalA);

        // Segments run from (0,0) to (A,80), from (A,80) to (A+B,95) and from (A+B,95) to
        // (A+B+C,100). x counts items, y is the cumulative share, and only each end entry carries
        // a label string.
        LineDataSet dataSet1 = new LineDataSet(Arrays.asList(new Entry(0, 0), new Entry(totalA, 80, formatString(totalA, pA))), "");
        dataSet1.setColor(ContextCompat.getColor(mView.getContext(), R.color.verde));
        setDataSet(dataSet1);

        int pB = getPercentual(tamanhoLista, totalB);
        int mB = totalA + totalB;
        LineDataSet dataSet2 = new LineDataSet(Arrays.asList(new Entry(totalA, 80), new Entry(mB, 95, formatString(totalB, pB))), "");
        dataSet2.setColor(ContextCompat.getColor(mView.getContext(), R.color.amarelo));
        setDataSet(dataSet2);

        // C takes the remainder when it has items, so the three labels add to 100 despite
        // truncation in getPercentual. An empty C is labeled 0.
        int pC = totalC == 0 ? 0 : 100 - pB - pA;
        LineDataSet dataSet3 = new LineDataSet(Arrays.asList(new Entry(mB, 95), new Entry(mB + totalC, 100, formatString(totalC, pC))), "");
        dataSet3.setColor(ContextCompat.getColor(mView.getContext(), R.color.vermelho));
        setDataSet(dataSet3);

        LineData lineData = new LineData(dataSet1, dataSet2, dataSet3);
        lineData.setDrawValues(true);

        return lineData;
    }

    private void setDataSet(LineDataSet dataSet) {

        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        dataSet.setFillAlpha(150);

        dataSet.setValueTextColor(ContextCompat.getColor(mView.getContext(), R.color.cinza));

        dataSet.setDrawValues(true);
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(false);

        dataSet.setValueTextSize(12);

        dataSet.setLineWidth(4);

        // Labels are the Entry's attached data, so start points, which carry none, print nothing.
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                String label = "";

                if (entry.getData() == null) return label;

                label = entry.getData().toString();

                return label;
            }
        });
    }

    /**
     * Truncates toward zero: 1 of 3 gives 33. setCurva only calls it with a non-empty list, so
     * total is positive.
     */
    private int getPercentual(int total, double valor) {
        return (int)((valor/total)*100);
    }

    /**
     * Builds the end-point label as the count followed by FormatUtil.toPercent of the percentage
     * in parentheses.
     */
    private String formatString(int valor, int percentual) {

        StringBuilder sb = new StringBuilder();
        sb.append(valor).append(" (");
        sb.append(FormatUtil.toPercent(percentual)).append(")");

        return sb.toString();
    }

    public void resetTask() {
        // Only a running task is cancelled; mTask keeps the old reference until the caller
        // replaces it.
        if (mTask != null && mTask.isRunning()) mTask.cancel();
    }

    /**
     * Stores the parameters the later chain steps reuse, then starts the first task.
     */
    public void buscaDados(Representante representante, int quantidadeMeses) {

        mQuantidadeMeses = quantidadeMeses;
        mRepresentante = representante;

        getEstatisticasClientes(representante, quantidadeMeses);
    }

    /**
     * Reloads with a new month count for the representative stored by the other overload; before
     * that call it is null.
     */
    public void buscaDados(int quantidadeMeses) {
        buscaDados(mRepresentante, quantidadeMeses);
    }

    private void getEstatisticasClientes(Representante representante, int quantidadeMeses) {
        resetTask();
        mTask = EstatisticasClientesTaskFragment.newInstance(representante, quantidadeMeses);
        mTask.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(mTask, BUSCA_ESTATISTICAS_CLIENTES).commit();
    }

    public Representante getRepresentante() {
        return mRepresentante;
    }

    public int getQuantidadeMeses() {
        return mQuantidadeMeses;
    }
}
