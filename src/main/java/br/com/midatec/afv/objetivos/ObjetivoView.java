/*
 * Contract the presenter drives: loading indicators for the goals list, the goal list itself, and
 * six already-formatted value strings for the bonus and general budget panels.
 */
package br.com.midatec.afv.objetivos;

import br.com.midatec.afv.dados.Meta;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface ObjetivoView extends MvpView {
    void hideLoadMetas();

    void setMetas(List<Meta> metas);

    void setVerbaBonificadaSaldo(String saldo);

    void setVerbaBonificadaSaldoFuturo(String saldoFuturo);

    void setVerbaBonificadaTotalOrdens(String totalOrdens);

    void setVerbaCreditoFuturo(String verbaCreditoFuturo);

    void setVerbaSaldoEfetivo(String valor);

    void setVerbaSaldoFuturo(String verbaSaldoFuturo);

    void showLoadMetas();
}
