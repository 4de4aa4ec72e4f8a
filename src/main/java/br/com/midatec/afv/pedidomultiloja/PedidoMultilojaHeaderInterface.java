/*
 * Adds to BaseHeaderInterface the header-page calls the multiloja activity needs: showing the
 * order, and reading, setting and enabling DigitacaoRede.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.pedido.BaseHeaderInterface;

public interface PedidoMultilojaHeaderInterface extends BaseHeaderInterface {
    void showPedido(PedidoMultiloja pedido);
    boolean provideDigitacaoRede();
    void setDigitacaoRede(boolean digitacaoRede);
    void enableDigitacaoRede(boolean enable);
}
