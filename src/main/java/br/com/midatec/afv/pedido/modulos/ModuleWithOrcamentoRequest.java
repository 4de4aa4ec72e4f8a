/*
 * Base request task that merges a PedidoOrcamento into an existing Pedido. processaItensPedido
 * keeps only the order items that the orcamento lists with a positive quantity and whose product
 * exists for the order's empresa. For each kept item it copies the quantity and syncs segregations
 * through adicionaSegregacao. It then replaces the order's item list and observation and
 * recalculates totals through PedidoService.
 */
package br.com.midatec.afv.pedido.modulos;

import br.com.midatec.afv.dados.ItemOrcamento;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.dados.SegregacaoOrcamento;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.sinc.BaseRequestTask;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleWithOrcamentoRequest<Param, Result> extends BaseRequestTask<Param, Result> {


    /**
     * For each segregation of the orcamento item, finds the order item's segregation with the same
     * code, or builds a new one from the order header and product, then copies the quantity. A
     * positive quantity adds it if absent; zero or less removes it. Example: order has A=3,
     * orcamento sends A=0 and B=2, and the item ends with only B=2.
     */
    private void adicionaSegregacao(final Pedido pedido, final ItemPedido pedidoItem, final ItemOrcamento itemOrcamento) {
        for(SegregacaoOrcamento segregacaoOrcamento : itemOrcamento.getSegregacoes()){
            ItemPedidoSegregacao segregacao = null;
            for(final ItemPedidoSegregacao segregacaoPedido : pedidoItem.getSegregacoes()){
                if(segregacaoPedido.getCodigoSegregacao().equals(segregacaoOrcamento.getCodigo())){
                    segregacao = segregacaoPedido;
                    break;
                }
            }
            if(segregacao == null){
                segregacao = new ItemPedidoSegregacao();
                segregacao.setCodigoEmpresa(pedido.getEmpresa().getCodigo());
                segregacao.setCodigoPedido(pedido.getNumeroPedidoERP());
                segregacao.setCodigoTipoPedido(pedido.getTipoPedido().getCodigo());
                segregacao.setCodigoProduto(pedidoItem.getCodigoProduto());
                segregacao.setCodigoSegregacao(segregacaoOrcamento.getCodigo());
                segregacao.setDescricao(segregacaoOrcamento.getDescricao());
            }
            segregacao.setQuantidade(segregacaoOrcamento.getQuantidade());
            if (segregacao.getQuantidade() > 0) {
                if (!pedidoItem.getSegregacoes().contains(segregacao)) {
                    pedidoItem.getSegregacoes().add(segregacao);
                }
            } else {
                pedidoItem.getSegregacoes().remove(segregacao);
            }
        }
    }

    protected void processaItensPedido(final Pedido pedido, final PedidoOrcamento orcamento) {
        //Processa itens do pedido
        List<ItemPedido> items = new ArrayList<>(orcamento.getItems().size());
        final ProdutoRep repProduto = ProdutoRep.getInstance(getContext());

        for(ItemOrcamento itemOrcamento : orcamento.getItems()){
            ItemPedido pedidoItem = pedido.getItem(itemOrcamento.getCodigo());
            // An item is kept only if it is matched by code, has a positive quantity, and its
            // product exists for the empresa. Every other item leaves the order, because setItens
            // replaces the whole list.
            if(pedidoItem != null && itemOrcamento.getQuantidade() > 0 && repProduto.productExists(pedidoItem.getCodigoProduto(), pedido.getEmpresa().getCodigo())) {

                adicionaSegregacao(pedido, pedidoItem, itemOrcamento);

                pedidoItem.setQuantidadeVendida(itemOrcamento.getQuantidade());
                items.add(pedidoItem);
            }
        }
        pedido.setItens(items);
        pedido.setObservacao(orcamento.getObservacao());
        // Totals are recomputed only after the item list and quantities are final.
        PedidoService.getInstance(getContext()).calculaTotais(pedido, false);
    }
}
