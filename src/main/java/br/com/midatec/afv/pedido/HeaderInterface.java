/*
 * Declares what the order header view offers its presenter: showing and restoring a Pedido, and
 * reporting errors for the delivery forecast, the delivery address and the triangular client. It
 * also toggles orcamento and controls the triangular client field.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Pedido;

public interface HeaderInterface extends BaseHeaderInterface {
    void showPedido(Pedido pedido);
    void showErrorPrevisaoEntrega();
    void showErrorEnderecoEntrega();
    void showErrorPrevisaoEntrega(String message);
    void showErrorOpTriangularClienteObrigatorio();
    void enableOrcamento(boolean b);
    void setOrcamento(boolean b);
    boolean provideOrcamento();
    void restorePedido(Pedido pedido);
    void showOpTriangularClienteField(boolean visible);
    void setOpTriangularClientesId(String clientesId);

    @Override
    void selecionaRepresentante(boolean desembute);
}
