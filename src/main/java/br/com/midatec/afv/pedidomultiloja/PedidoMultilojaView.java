/*
 * Contract between the multi-store order screen and its presenter: totals and progress updates,
 * order and item display, the network-entry toggle, and access to the order's clients.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.pedido.BasePedidoView;
import br.com.midatec.async.Progress;

import java.util.List;

interface PedidoMultilojaView extends BasePedidoView {

    PedidoMultilojaPresenter getPresenter();
    void updateTotais();
    void montaTotais();
    void showErrorGeneratePedidos(String cause);
    void showPedido(PedidoMultiloja pedido);
    void showItens(boolean shows);
    void showAboutMultiloja();
    void temRestricao();
    void enableDigitacaoRede(boolean enabled);
    void setDigitacaoRede(boolean digitacaoRede);
    /**
     * Gives the presenter the current network-entry setting; setDigitacaoRede pushes a value in
     * the other direction.
     */
    boolean provideDigitacaoRede();
    void updateProgress(Progress progress);
    void finishSuccess();
    List<Cliente> getClientes();
}
