/*
 * Base request task that merges a PedidoProposta into an existing Pedido. Each order item that the
 * proposta lists with a positive quantity gets its segregations, quantity and price, the
 * justification, the approval IP, time and supervisor CPF, and an S/N approval flag. Other items
 * are dropped when the item list is replaced. The order status becomes PROPOSTA WEB REPROVADA if
 * any kept item is blocked and not approved, otherwise PROPOSTA WEB APROVADA. Totals are then
 * recalculated.
 */
package br.com.midatec.afv.pedido.modulos;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SegregacaoOrcamento;
import br.com.midatec.afv.pedido.modulos.proposta.ItemProposta;
import br.com.midatec.afv.pedido.modulos.proposta.PedidoProposta;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleWithPropostaRequest<Param, Result> extends BaseRequestTask<Param, Result> {

    /**
     * Values written into itemPropAprovado.
     */
    private static final String SIM = "S";
    private static final String NAO = "N";

    /**
     * Same segregation merge as in ModuleWithOrcamentoRequest, driven by the ItemProposta's
     * segregations: match by code, create missing ones from the order header, copy the quantity,
     * keep positive quantities and remove zero or less.
     */
    private void adicionaSegregacao(final Pedido pedido, final ItemPedido pedidoItem, final ItemProposta itemOrcamento) {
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

    protected void processaItensPedido(final Pedido pedido, final PedidoProposta proposta) {
        //Processa itens do pedido
        List<ItemPedido> items = new ArrayList<>(proposta.getItems().size());
        int quantidadeItensBloqueados = 0;
        for(ItemProposta itemProposta : proposta.getItems()){
            ItemPedido pedidoItem = pedido.getItem(itemProposta.getCodigo());
            // Kept only when found in the order by code and given a positive quantity; no product
            // existence check is made here.
            if(pedidoItem != null && itemProposta.getQuantidade() > 0) {

                adicionaSegregacao(pedido, pedidoItem, itemProposta);

                pedidoItem.setQuantidadeVendida(itemProposta.getQuantidade());

                pedidoItem.setValorVenda(itemProposta.getPreco());

                // A justification from the proposta replaces the stored one; without one, the
                // stored justification stays.
                if(!StringUtils.isNullOrEmpty(itemProposta.getJustificativa())) {
                    pedidoItem.setJustificativaPropWeb(itemProposta.getJustificativa());
                }else{
                    pedidoItem.setItemPropAprovado(StringUtils.isNullOrEmpty(pedidoItem.getJustificativaPropWeb()) ? "" : pedidoItem.getJustificativaPropWeb());
                }
                pedidoItem.setIpMaquinaAprovacao(proposta.getIp());

                pedidoItem.setDataHoraAprovacao(proposta.getDataEnvio());

                // A missing supervisor CPF is stored as an empty string.
                pedidoItem.setCpfResponsavelAprovacao(StringUtils.isNullOrEmpty(proposta.getCpfSupervisor()) ? "" : proposta.getCpfSupervisor());


                // S when approved or not blocked; only a blocked, unapproved item gets N. Example:
                // aprovado=false and bloqueado=true gives N and raises quantidadeItensBloqueados.
                pedidoItem.setItemPropAprovado(itemProposta.isAprovado() || !itemProposta.isBloqueado() ? SIM : NAO);

                if (!itemProposta.isAprovado() && itemProposta.isBloqueado()) {
                    quantidadeItensBloqueados++;
                }

                quantidadeItensBloqueados += itemProposta.isAprovado() || !itemProposta.isBloqueado() ? 0 : 1;

                items.add(pedidoItem);
            }
        }

        pedido.setDataDigitacao(pedido.getDataDigitacao());

        // One blocked, unapproved item is enough to mark the whole order REPROVADA; with none,
        // every kept item is S and the order is APROVADA.
        pedido.setStatus(quantidadeItensBloqueados >= 1 ? "PROPOSTA WEB REPROVADA" : "PROPOSTA WEB APROVADA");

        pedido.setItens(items);
        pedido.setObservacao(proposta.getObservacao());
        // The recalculated totals use the proposta prices just set on each item.
        PedidoService.getInstance(getContext()).calculaTotais(pedido, false);
    }

}
