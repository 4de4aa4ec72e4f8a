/*
 * Extends the shared info view contract with a showPedido callback receiving a Transportadora.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedido.BaseInfoInterface;

public interface PedidoMultilojaInfoInterface extends BaseInfoInterface {
    void showPedido(Transportadora transportadora);
}
