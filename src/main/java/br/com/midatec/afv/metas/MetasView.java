/*
 * Declares what the goals screen must do for the presenter, besides the members it inherits from
 * MvpView. Text setters take ready-formatted strings, and chart setters take built line data or
 * pie entries. The view also supplies the pie color lists.
 */
package br.com.midatec.afv.metas;

import br.com.midatec.sinc.MvpView;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

interface MetasView extends MvpView {

    void setItensMixCliente(String valor);

    void setItensMixOrdens(String valor);

    void setItensTotal(String valor);

    void setItensTotalOrdem(String itensTotalOrdem);

    void setItensQuantidade(String valor);

    void setClientesNovos(String valor);

    void setClientesInativos(String valor);

    void setClientesSemiAtivos(String valor);

    void setClientesAtivos(String valor);

    void setPositivados(String valor);

    void setClientesTotal(String valor);

    void setFinanceiraTitulosAtrasados(String valor);

    void setFinanceiraTotalTitulos(String valor);

    /**
     * May receive null when a curve's item list is empty.
     */
    void setDataRepresentantes(LineData data);

    void setDataClientes(LineData data);

    void setDataProdutos(LineData data);

    /**
     * Called after setPieChartFinanceiro; colors is empty when pieEntries is.
     */
    void setPieDataSetFinanceiro(ArrayList<PieEntry> pieEntries, List<Integer> colors);

    void setPieChartFinanceiro();

    /**
     * Used when the not-yet-due slice is present; getOneColor replaces it when only one slice
     * remains.
     */
    List<Integer> getTwoColors();

    List<Integer> getOneColor();

    void showEmptyTitulos(boolean empty);

    void setPieDataSetClientes(ArrayList<PieEntry> pieEntries);

    void setPieChartClientes();

    void showEmptyClientes(boolean empty);
}
