/*
 * Contract for the order-info view: carrier, billing base date, free-text and internal
 * observations, and a typed observation list, plus two error markers.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Transportadora;

import java.util.List;

public interface BaseInfoInterface {

    void setTranportadora(Transportadora transportadora);

    /**
     * The date is passed in and read back as a String, so its format is set by the callers and the
     * implementing view.
     */
    void setDataBaseFat(String dataBase);

    String provideDataBaseFat();

    void enableObservacao(boolean isEnable);

    void enableObservacaoPorTipo(boolean isEnable);

    void setObservacao(String selectionText);

    String provideObservacao();

    String provideObservacaoInterna();

    void setObservacaoInterna(String merge);

    void setObservacoes(List<Observacao> observacoes);

    List<Observacao> provideObservacoes();

    void showErrorTransportadora();

    void showErrorDataBaseFatUltrapassada();
}
