/*
 * Per-order injection component for a single Pedido. GuaApp.createPedidoComponent builds it from
 * the AppComponent plus a PedidoModule wrapping the order. Each inject method supplies the
 * dependencies of the given presenter, activity, dialog, adapter or service. Bindings marked
 * PedidoScope live as long as this component instance. Callers get the current instance through
 * GuaApp.getPedidoComponent, and after releasePedidoComponent that method returns null until a new
 * order creates another component.
 */
package br.com.midatec.afv.app;

import br.com.midatec.afv.iara.importacao.ImportaArquivosPresenter;
import br.com.midatec.afv.pedido.ItemPresenter;
import br.com.midatec.afv.pedido.ObservacoesActivity;
import br.com.midatec.afv.pedido.PedidoPresenter;
import br.com.midatec.afv.pedido.PedidoResumoActivity;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraPresenter;
import br.com.midatec.afv.pedido.sugestao.SugestaoVendaPresenter;
import br.com.midatec.afv.pedido.view.dialog.DialogVerba;
import br.com.midatec.afv.pedido.view.dialog.DialogVerbaBonificada;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPedidoPresenter;
import br.com.midatec.afv.promocao.ItemPromocaoAdapter;
import br.com.midatec.afv.promocao.PromocaoPresenter;

@PedidoScope
public interface PedidoComponent {
    void inject(PedidoPresenter presenter);
    void inject(ObservacoesActivity activity);
    void inject(PedidoService pedidoService);
    void inject(DialogVerba dialogVerba);
    void inject(DialogVerbaBonificada dialog);
    void inject(PedidoResumoActivity activity);
    void inject(PromocaoPresenter presenter);
    void inject(ImportaArquivosPresenter importaArquivosPresenter);
    void inject(ItemPromocaoAdapter adapter);
    void inject(ProdutoCatalogoActivity activity);
    void inject(ProdutoCatalogoPedidoPresenter produtoCatalogoPresenter);
    void inject(CatalogoIaraPresenter iaraPresenter);
    void inject(ItemPresenter itemPresenter);
    void inject(SugestaoVendaPresenter sugestaoVendaService);
}
