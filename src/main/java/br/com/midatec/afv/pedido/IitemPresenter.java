/*
 * Declares the item screen presenter on top of IBaseItemPresenter for ItemView. It covers setting
 * multi-order items, adding the item or the cart, updating quantities per packaging, and opening
 * the segregation, history, limits, verba, stock location and future stock views.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedidomultiloja.IBaseItemPresenter;

import java.util.List;

public interface IitemPresenter extends IBaseItemPresenter<ItemView> {
    void setMultiItems(List<MultiOrderItem> multiItems);
    void adicionarCarrinho();
    void adicionarItem(double quantidadeAlterada, double quantidadeBonificadaAlterada, Embalagem embalagem, TabelaPrecos tabelaPrecos, double percentualDescontoForcaVenda, double percentualExtra, double freteAlterado, boolean isFreteItem, List<Segregacao> segregacoesUsadas);
    void showGenius();
    void setQuantidade(Embalagem embalagem, double quantidade, double quantidadeBonificadaUpdated);
    void showSegregacao(double quantidadeAlterada, Embalagem embalagem);
    void showHistoricoPedido();
    void showLimites();
    void showVerba();
    void showLocaisDeEstoque();
    void exibeEstoqueFuturo();
    boolean showEstoqueFuturo(double quantidade, boolean autoShow);
}
