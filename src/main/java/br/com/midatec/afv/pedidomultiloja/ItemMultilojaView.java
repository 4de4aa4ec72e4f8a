/*
 * Package-private view contract for the multi-store item screen, extending BaseItemView. The
 * presenter calls it to show quantity changes, report validation errors (invalid quantities,
 * history exchange codes, per-client segregation, missing stock, selling to every client), refresh
 * all items or the selected one, fill in quantities and ask about activity branches.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.produto.DialogRamoAtividadeExclusivo;

import java.util.List;

interface ItemMultilojaView extends BaseItemView{

    void onAjustaQuantidades(List<ItemAjustarQuantidade> itemAjustarQuantidades);

    void onErrorQuantidadesInvalidas();

    void onErrorAjustarQuantidades();

    void updateAllItens();

    void updateItemSelecionado(double qtd, List<ItemPedidoSegregacao> itemClientes, String embalagem, int tabelaDePreco, int mesesSemVenda, String mensagemSegregacao);

    void disableQtdEmMassa();

    void onErrorTrocaHistorico(List<String> codigoTrocaHistorico);

    void setQuantidades(ItemPedidoMultiloja itemPedidoMultiloja, boolean isItemClienteMultiQtd, int deClient, PrecoProduto precoProduto, String nomeCliente, int freeFiltered);

    void validaRamoAtividade(DialogRamoAtividadeExclusivo.OnPositiveButtonListener onPositiveButtonListener, List<String> ramosNegativados);

    void onErrorSegregacaoQuantidadeCliente(String codigoCliente, double valorClient, double valorOriginal);

    void onErrorSegregacaoCliente(String nomeCliente, int resultOfProccess);
    void onErrorSemEstoqueSegregacao(String codigoProduto, double quantidadeEmEstoque, double qtdFinal);

    void onErrorObrigaVendaTodosClientes();

    void notifyChanges();

    /**
     * The only method that returns a value, so the presenter reads this view state through it
     * instead of receiving it as a parameter.
     */
    boolean provideIsQtdEmMassa();
}
