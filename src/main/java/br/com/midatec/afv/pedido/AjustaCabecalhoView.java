/*
 * Declares what an order-header adjustment screen must offer its presenter. Setters display the
 * company, client names, item count, price table, payment condition and form, freight, order type
 * and loyalty value. Callbacks receive option lists, toggles enable fields or the conclude action,
 * and the provide methods return the current selections. By extending
 * DialogLoadFragment.OnResultListener typed on CondicaoPagamento, the view also receives a payment
 * condition picked in a loading dialog.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.sinc.MvpView;
import br.com.midatec.util.DialogLoadFragment;

import java.util.ArrayList;
import java.util.List;

interface AjustaCabecalhoView extends MvpView, DialogLoadFragment.OnResultListener<CondicaoPagamento> {
    void setEmpresa(String empresa);

    void setQuantidadeItens(int quantidadeItens);

    void setFantasiaCliente(String fantasia);

    void setRazaoCliente(String razao);

    void setTabelaPreco(TabelaPrecos tabelapreco);

    void setCondicaoPagamento(CondicaoPagamento condicaoPagamento);

    void showRestricaoAlert();

    void listCondicaoPagamento();

    void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> list);

    void OnChangeFormaPagamentoList(List<FormaPagamento> formaPagamentoList);

    void listTabelaPreco();

    void setPrazoAberto(String str);

    void setFormaPagamento(FormaPagamento formaPagamento);

    void setFrete(Frete frete);

    void enablePrazoAberto();

    void enableTipoFrete(boolean enable);

    void setTipoPedido(String tipoPedido);

    void enableDocumento(boolean visible);

    void listFormaPagamento();

    void OnChangeTabelaPrecosList(List<TabelaPrecos> list);

    void enableConclude(boolean enable);

    /**
     * finishOK hands back the completed Cabecalho, while finishCancel carries only an int result
     * type.
     */
    void finishOK(Cabecalho cabecalho);

    void OnChangeFreteList(List<Frete.TipoFrete> list);

    void finishCancel(int resultType);

    void showErroFidelidadeNaoPermitida(double fidelidadeAtual);

    boolean isValid();

    void showDialogCondicaoAberta(ArrayList<Integer> list);

    void enableFidelidade(boolean enable);

    CondicaoPagamento provideCondPagto();

    TabelaPrecos provideTabelaPreco();

    FormaPagamento provideFormaPagto();

    Double provideFidelidade();

    void setFidelidade(Double str);

    void OnChangeFidelidadeList(List<Double> fidelidadeList);

    /**
     * Lets the presenter ask the view to open another screen, passing the target class, request
     * code and a Bundle of parameters.
     */
    void requestForAction(Class<?> cls, int requestCode, Bundle param);
}
