package br.com.midatec.afv.pedidomultiloja;

/**
 * Interface para atualizar os valores do resumo de pedido multiloja
 */
interface PedidoMultilojaSummaryInterface extends BaseSummaryInterface {

    /**
     * Atualiza os valores dos totais
     */
    void updateTotais();

    /**
     * Monta os totais
     */
    void montaTotais();
}
