/*
 * Declares the application-wide injection graph as an interface with two kinds of members. The two
 * plus methods each take a module and return a narrower child component, one for orders and one
 * for multi-store orders. Every inject method takes an object that was built by its own code and
 * fills its injectable members from this graph, covering repositories, adapters, a presenter,
 * services and an activity.
 */
package br.com.midatec.afv.app;

import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.bens.rep.InventarioItemRep;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.cortes.CorteRep;
import br.com.midatec.afv.pedido.AjustaCabecalhoPresenter;
import br.com.midatec.afv.pedido.BaseItemPedidoAdapter;
import br.com.midatec.afv.pedido.PedidoModule;
import br.com.midatec.afv.pedido.modulos.orcamento.ItemAlteradoAdapter;
import br.com.midatec.afv.pedido.modulos.proposta.ItemPropostaAlteradoAdapter;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedido.service.FormaPrecoVendaService;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaService;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.afv.questionario.rep.PerguntaRep;
import br.com.midatec.afv.questionario.rep.QuestionarioRep;
import br.com.midatec.afv.questionario.rep.RespostaRep;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public interface AppComponent {

    /**
     * Chosen by argument type: a PedidoModule yields a PedidoComponent created with that module.
     */
    PedidoComponent plus(PedidoModule module);

    /**
     * Same pattern for multi-store orders: a PedidoMultilojaModule yields a
     * PedidoMultilojaComponent.
     */
    PedidoMultilojaComponent plus(PedidoMultilojaModule module);

    /**
     * Each inject overload takes an instance created outside the graph, so it must be called
     * before that instance touches any member it fills, and the declared parameter type decides
     * which overload applies.
     */
    void inject(ClienteBemRep clienteBemRep);

    void inject(InventarioItemRep inventarioItemRep);

    void inject(InventarioRep inventarioRep);

    void inject(CorteRep corteRep);

    void inject(RepresentanteRep representanteRep);

    void inject(ApplicationPath applicationPath);

    void inject(GuaSharedRep guaSharedRep);

    void inject(ResolveBancoActivity resolveBancoActivity);

    void inject(ProdutoFreteRep produtoFreteRep);

    void inject(AjustaCabecalhoPresenter ajustaCabecalhoPresenter);

    void inject(ItemPropostaAlteradoAdapter itemPropostaAlteradoAdapter);

    void inject(BaseItemPedidoAdapter baseItemPedidoAdapter);

    void inject(ItemAlteradoAdapter itemAlteradoAdapter);

    void inject(FormaPrecoVendaService formaPrecoVendaService);

    void inject(PedidoService pedidoService);

    void inject(PedidoMultilojaService pedidoMultilojaService);

    void inject(PerguntaRep perguntaRep);

    void inject(ItemQuizRep itemQuizRep);

    void inject(QuestionarioRep questionarioRep);

    void inject(RespostaRep respostaRep);

    void inject(PedidoRep pedidoRep);

    void inject(ItemPedidoRep itemPedidoRep);

    void inject(ColetaRep coletaRep);

}
