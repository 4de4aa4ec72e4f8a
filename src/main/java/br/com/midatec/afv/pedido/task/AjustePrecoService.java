/*
 * Recalculates an order after its header changes or after it is duplicated, and records per-item
 * adjustment messages for the caller. apply is the fixed sequence: on duplication it clears buyer
 * fields, then the subclass fills items, the header changes are copied onto the order, products
 * are loaded, and a flag decides whether item prices must be recalculated before the subclass
 * verifies and validates items. Adjustments build up in mItensPedidoAjuste through addAjuste,
 * products sit in mProdutos, and price lists are cached by product code in mPrecos. apply does not
 * clear the adjustment list or the price cache, so both carry over if one instance is reused.
 */
package br.com.midatec.afv.pedido.task;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.Cabecalho;
import br.com.midatec.afv.pedido.ItemPedidoAjuste;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoClienteBloqRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AjustePrecoService {

    /**
     * Output of apply; the list is the service's own mItensPedidoAjuste instance, not a separate
     * list.
     */
    public static class Result {
        private List<ItemPedidoAjuste> itensAjuste;
        private boolean isDuplicacao;

        public Result(List<ItemPedidoAjuste> itensAjuste, boolean isDuplicacao) {
            this.itensAjuste = itensAjuste;
            this.isDuplicacao = isDuplicacao;
        }

        public List<ItemPedidoAjuste> getItensAjuste() {
            return itensAjuste;
        }

        public boolean isDuplicacao() {
            return isDuplicacao;
        }
    }

    /**
     * Inputs to apply; cabecalho carries the new header values, and ajustaCabecalho applies each
     * one only when its matching has... check is true.
     */
    public static class Param {
        final Cabecalho cabecalho;
        final int numeroCasasDecimais;
        final boolean isDuplicacao;
        final BasePedido <? extends BaseItemPedido> pedido;

        public Param(BasePedido <? extends BaseItemPedido> pedido,
                     Cabecalho cabecalho, boolean isDuplicacao,  int casasDecimais) {
            this.cabecalho = cabecalho;
            this.numeroCasasDecimais = casasDecimais;
            this.isDuplicacao = isDuplicacao;
            this.pedido = pedido;
        }
    }

    /**
     * Adjustments gathered during apply; addAjuste keeps a single entry for items that are equal.
     */
    protected List<ItemPedidoAjuste> mItensPedidoAjuste = new ArrayList<>();
    /**
     * Products of the order keyed by product code, replaced as a whole by buscaProdutosDoPedido.
     */
    protected Map<String, Produto> mProdutos = new HashMap<>();
    /**
     * Lazy cache of price lists keyed by product code, filled by getAllPorProduto.
     */
    protected HashMap<String, List<PrecoProduto>> mPrecos = new HashMap<>();
    /**
     * Stays 2 until apply overwrites it with the value from Param.
     */
    protected int mNumeroCasasDecimais = 2;

    protected abstract void preencheItensPedido(BasePedido<? extends BaseItemPedido> pedido, boolean casoDuplicacao);

    protected abstract void verificaItens(BasePedido<? extends BaseItemPedido> pedido);

    protected abstract void validaItens(BasePedido<? extends BaseItemPedido> pedido, Cliente clienteNovo);

    protected abstract void recalculaPrecosItens(BasePedido<? extends BaseItemPedido> pedido, boolean recalcularPrecoItens);

    public final Result apply(Param params) {
        mNumeroCasasDecimais = params.numeroCasasDecimais;
        // A duplicated order starts without buyer name, customer order number, expected delivery
        // date and invoicing date.
        if (params.isDuplicacao) {
            ((Pedido)params.pedido).setNomeComprador(null);
            ((Pedido)params.pedido).setNumeroPedidoCliente(null);
            ((Pedido)params.pedido).setDataPrevistaEntrega(null);
            ((Pedido)params.pedido).setDtaFaturamento(null);
        }
        preencheItensPedido(params.pedido, params.isDuplicacao);
        boolean houveAjusteCapa = false;
        //Se não Foi verificado alguma das situações abaixo e não for troca de cliente, entãoo pedido ainda é válido
        double descontoCabecalho = params.pedido.getDesconto();
        double margemIdealCab = params.pedido.getValorMargemIdealCab();
        double percBonificacao = params.pedido.getPercentualBonificacao();
        ajustaCabecalho(params.pedido, params.cabecalho, params.isDuplicacao);
        // Product costs are loaded only when the order is not being duplicated.
        buscaProdutosDoPedido(params.pedido, !params.isDuplicacao); //recupera os produtos do pedido
        // True when item recalculation is on and this is not a duplication, or table-change
        // recalculation is on and this is a duplication, or a header value changed at 2 decimals;
        // a missing new value counts as 0. Example: old discount 5.004 and new 5.0 both round to
        // 5.00, so that part sees no change; old margin 12.5 with no new margin compares 12.5 to 0
        // and sets the flag.
        houveAjusteCapa = !((!br.com.midatec.afv.parametro.Param.getParam().isRecalculaItens() || params.isDuplicacao) &&
                (!br.com.midatec.afv.parametro.Param.getParam().isRecalculaTrocaTabela() || !params.isDuplicacao) &&
                ((!params.cabecalho.hasFatorDesconto() || (MathUtil.Arre(descontoCabecalho, 2) == (params.cabecalho.getFatorDescontoNovo() != null ? MathUtil.Arre(params.cabecalho.getFatorDescontoNovo(), 2) : 0))) &&
                        (MathUtil.Arre(margemIdealCab, 2) == (params.cabecalho.getMargemIdealNova() != null ? MathUtil.Arre(params.cabecalho.getMargemIdealNova(), 2) : 0)) &&
                        (MathUtil.Arre(percBonificacao, 2) == (params.cabecalho.getPercBonificacaoNovo() != null ? MathUtil.Arre(params.cabecalho.getPercBonificacaoNovo(), 2) : 0))));
        recalculaPrecosItens(params.pedido, houveAjusteCapa);

        // Item verification runs only for duplications whose prices were not recalculated.
        if (!houveAjusteCapa && params.isDuplicacao) {
            verificaItens(params.pedido);
        }

        // Validation always runs last, after any recalculation.
        validaItens(params.pedido, params.cabecalho.getClienteNovo());
        return new Result(mItensPedidoAjuste, params.isDuplicacao);
    }

    /**
     * Copies onto the order only the header fields flagged as changed, then refreshes the
     * accumulated discount so it reflects the new discount, loyalty and payment values.
     */
    protected void ajustaCabecalho(BasePedido<? extends BaseItemPedido> pedido, Cabecalho cabecalho, boolean isDuplicacao) {
        Fidelidade fidelidade;
        if (cabecalho.hasEmpresaNova()) {
            pedido.setEmpresa(cabecalho.getEmpresaNova());
        }
        if (cabecalho.hasFatorDesconto()) {
            pedido.setDesconto(cabecalho.getFatorDescontoNovo());
        }
        if (cabecalho.hasFidelidadeNovo()) {
            // The loyalty lookup uses the order's company after any company change above, so the
            // order of these steps matters; an unknown loyalty code gives a discount of 0.
            fidelidade = FidelidadeRep.getInstance(GuaApp.getInstance()).getFidelidade(pedido.getEmpresa(), cabecalho.getFidelidadeNovo());
            pedido.setFidelidade(cabecalho.getFidelidadeNovo());
            pedido.setDescontoFidelidade(fidelidade != null ? fidelidade.getDesconto() : 0d);
        }
        if (cabecalho.hasTabelaPrecosNova()) {
            pedido.setTabelaPreco(cabecalho.getTabelaPrecosNova());
        }
        if (cabecalho.hasFormaPagamentoNova()) {
            pedido.setFormaPagto(cabecalho.getFormaPagamentoNova());
            pedido.setDescontoFormaPgto(cabecalho.getFormaPagamentoNova().getPercentualDesconto());
        }
        if (cabecalho.hasCondicaoPagamentoNova()) {
            pedido.setCondicaoPagto(cabecalho.getCondicaoPagamentoNova());
            // With open-term dates the terms go into a 12-slot array padded with zeros, so the
            // condition must have at most 12 terms; terms {30, 60} become {30, 60, 0, …, 0}.
            if (br.com.midatec.afv.parametro.Param.getParam().isUtilizaDataPrazoAberto()) {
                int[] prazos = new int[12];
                prazos[0] = 0;
                prazos[1] = 0;
                prazos[2] = 0;
                prazos[3] = 0;
                prazos[4] = 0;
                prazos[5] = 0;
                prazos[6] = 0;
                prazos[7] = 0;
                prazos[8] = 0;
                prazos[9] = 0;
                prazos[10] = 0;
                prazos[11] = 0;
                for (int i = 0; i < cabecalho.getCondicaoPagamentoNova().getPrazoList().length; i++) {
                    prazos[i] = cabecalho.getCondicaoPagamentoNova().getPrazoList()[i];
                }
                pedido.setPrazos(prazos);
            } else {
                pedido.setPrazos(cabecalho.getCondicaoPagamentoNova().getPrazoList());
            }
        }
        if (cabecalho.hasFreteNovo()) {
            pedido.setFrete(cabecalho.getFreteNovo().getTipoFrete().name());
            pedido.setPercentualFrete(cabecalho.getFreteNovo().getPercentualFrete());
            pedido.setVrMetroCubicoFrete(cabecalho.getFreteNovo().getValorMetroCubico());

            if (cabecalho.getFreteNovo().getTipoCalculoFrete() != null) {
                try {
                    // A non-numeric or negative calculation type leaves the order's current value
                    // unchanged.
                    int tipoCalculo = Integer.parseInt(cabecalho.getFreteNovo().getTipoCalculoFrete());
                    if (tipoCalculo >= 0) {
                        pedido.setTipoCalculoFrete(tipoCalculo);
                    }
                }catch (NumberFormatException e){

                }
            }
            if (cabecalho.getFreteNovo().getPagadorFretePadrao() != null) {
                try {
                    // A non-numeric default payer is ignored and the order keeps its current
                    // payer.
                    int pagadorFrete = Integer.parseInt(cabecalho.getFreteNovo().getPagadorFretePadrao());
                    pedido.setPagadorFrete(pagadorFrete);
                }catch (NumberFormatException e){

                }
            }

            // The carrier is dropped when it lists freight types and the new freight type is not
            // among them.
            if ((pedido.getTransportadora() != null && pedido.getTransportadora().getFrete() != null)
                    && pedido.getTransportadora().isFrete() && !pedido.getTransportadora().getFrete().contains(cabecalho.getFreteNovo().getTipoFrete().getValue())) {
                pedido.setTransportadora(null);
            }
        }

        if (cabecalho.hasMargemIdeal()) {
            pedido.setValorMargemIdealCab(cabecalho.getMargemIdealNova());
        }

        if (cabecalho.hasPercBonificacao()) {
            pedido.setPercentualBonificacao(cabecalho.getPercBonificacaoNovo());
        }
        pedido.atualizaDescontoAcumulado();
    }

    /**
     * Matching depends on ItemPedidoAjuste.equals. An entry already marked excluded is never
     * replaced, so a "Produto sem preço" exclusion survives a later message for the same item; any
     * other entry is replaced by the newer one.
     */
    protected void addAjuste(ItemPedidoAjuste itemPedidoAjuste) {
        if (mItensPedidoAjuste == null) {
            mItensPedidoAjuste = new ArrayList<>();
        }

        if (mItensPedidoAjuste.contains(itemPedidoAjuste)) {
            final int index = mItensPedidoAjuste.indexOf(itemPedidoAjuste);

            //Se o item já não estiver marcado como excluido troca sua mensagem
            if (!mItensPedidoAjuste.get(index).isExcluido) {
                mItensPedidoAjuste.set(index, itemPedidoAjuste);
            }
        } else {
            mItensPedidoAjuste.add(itemPedidoAjuste);
        }
    }

    protected void buscaProdutosDoPedido(BasePedido<? extends BaseItemPedido> pedido, boolean recuperaCusto) {
        mProdutos = ProdutoRep.getInstance(GuaApp.getInstance()).getAllBasicoPorPedidoComEstoque(pedido, recuperaCusto);
    }

    protected List<PrecoProduto> getAllPorProduto(Produto produto) {
        return getAllPorProduto(produto, null);
    }
    /**
     * The cache key is the product code alone, so the client code matters only on the first call
     * for a product; later calls return that cached list whatever client is passed.
     */
    protected List<PrecoProduto> getAllPorProduto(Produto produto, String codClienteFormatado) {
        List<PrecoProduto> precoProdutos;
        if (mPrecos.containsKey(produto.getCodigo())) {
            precoProdutos = mPrecos.get(produto.getCodigo());
        } else {
            precoProdutos = PrecoProdutoRep.getInstance(GuaApp.getInstance()).getAllPorProduto(produto, codClienteFormatado);
            mPrecos.put(produto.getCodigo(), precoProdutos);
        }
        return precoProdutos;
    }


    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * The base version ignores the order and looks the item up in mProdutos by product code.
     */
    protected Produto getProduto(BasePedido<? extends BaseItemPedido> pedido, BaseItemPedido item) {
        return  mProdutos.get(item.getCodigoProduto());
    }

    /**
     * Returns the product ready for pricing, or null after recording an exclusion adjustment.
     * Checks run in this order and the first failure wins: product missing, no prices when the
     * order type uses a price table, product suspended, item packaging not offered, sale not
     * authorized for the client.
     */
    protected Produto bindProduto(BasePedido<? extends BaseItemPedido> pedido, BaseItemPedido item) {
        Produto produto = getProduto(pedido, item);
        if (produto != null) {
            List<PrecoProduto> precos = getAllPorProduto(produto, pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null);
            // When the order type does not use a price table, an empty price list is still
            // attached and the item is kept.
            if (pedido.getTipoPedido().utilizaTabelaPreco() && precos.size() == 0) {
                //Produto não possui nenhum preço cadastrado
                addAjuste(new ItemPedidoAjuste(item, true, "Produto sem preço"));
                return null;  //retorna nulo...
            } else {
                // Sets the price list on the shared Produto held in mProdutos, so later calls for
                // the same code see these prices.
                produto.setPrecos(precos);
            }
            if (produto.isNoPeriodoDeSuspensao()) {
                addAjuste(new ItemPedidoAjuste(item, true, "Produto suspenso"));
                return null;
            }
            // This check is skipped when the product has no packaging list or the item has no
            // packaging.
            if ((produto.getEmbalagens() != null && item.getEmbalagem() != null) && !produto.getEmbalagens().contains(item.getEmbalagem().getCodigo())) {
                addAjuste(new ItemPedidoAjuste(item, true, "Produto sem embalagem"));
                return null;
            }

            // The client authorization check applies only to Pedido orders.
            if(pedido instanceof Pedido && !ProdutoClienteBloqRep.getInstance().isVendaAutorizada(produto,pedido.getClienteCodigoFormatado())){
                addAjuste(new ItemPedidoAjuste(item,true, "Venda não autorizada"));
                return null;
            }
            return produto;
        } else {
            addAjuste(new ItemPedidoAjuste(item, true, "Produto não encontrado"));
            return null;
        }

    }

    /**
     *
     * @param listaTabelaPreco Lista de tabelas de preço
     * @param tabela Tabela que se pretende verificar se existe na lista de tabela de preço
     * @return Retorna verdadeiro quando a tabela seja encontrada na lista de tabela de preço
     * Retorna falso quando a tabela não é encontrada na lista de tabela de preço ou quando a lista ou a tabela for null
     */
    protected boolean tabelaPrecosValida(List<TabelaPrecos> listaTabelaPreco, TabelaPrecos tabela) {
        if (listaTabelaPreco != null && tabela != null) {
            return listaTabelaPreco.contains(tabela);
        }
        return false;
    }

    /**
     * Obtém o Preço do Produto por tabela/embalagem
     * @return Preço do produto
     */
    protected PrecoProduto getPrecoProduto(Produto produto, TabelaPrecos tabelaPreco, Embalagem embalagem) {
        // A null table or packaging, or any failure in the lookup, is logged and gives null; a
        // found price is returned as a new PrecoProduto built from it, not as the instance held by
        // the product.
        PrecoProduto p = null;
        try {
            p = produto.getPrecoObjeto(tabelaPreco.getCodigo(), embalagem.getCodigo());
        } catch (Exception e) {
            GuaLog.getInstance().e("produto.getPrecoObjeto()", e);
        }
        return p != null ? new PrecoProduto(p) : null;
    }
}
