/*
 * Per-order injection component for a PedidoMultiloja, built by
 * GuaApp.createPedidoMultilojaComponent with a PedidoMultilojaModule. ObservacoesActivity,
 * ProdutoCatalogoActivity and ProdutoCatalogoPedidoPresenter also appear in PedidoComponent, so
 * they get their dependencies from whichever of the two components the caller uses.
 */
package br.com.midatec.afv.app;

import br.com.midatec.afv.pedido.ObservacoesActivity;
import br.com.midatec.afv.pedidomultiloja.DetailsItemPedidoMultilojaActivity;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaItemPresenter;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaPresenter;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaResumoFragment;
import br.com.midatec.afv.pedidomultiloja.PedidoResumoMultilojaActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPedidoPresenter;

@PedidoMultilojaScope
public interface PedidoMultilojaComponent {
    void inject(ObservacoesActivity activity);
    void inject(PedidoMultilojaPresenter pedidoMultilojaPresenter);
    void inject(PedidoMultilojaItemPresenter pedidoMultilojaItemPresenter);
    void inject(ProdutoCatalogoActivity activity);
    void inject(PedidoResumoMultilojaActivity activity);
    void inject(PedidoMultilojaResumoFragment fragment);
    void inject(ProdutoCatalogoPedidoPresenter produtoCatalogoPresenter);
    void inject(DetailsItemPedidoMultilojaActivity detailsItemPedidoMultilojaActivity);

}
