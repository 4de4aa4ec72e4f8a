/*
 * Recalculates and validates item prices for multi-store orders (PedidoMultiloja), recording each
 * problem or change as an ItemPedidoAjuste through addAjuste. preencheItensPedido stores clones of
 * the items, recalculaPrecosItens rebuilds each item's original and sale price and the
 * per-customer prices, then runs limit checks, and validaItens checks payment terms, minimum price
 * and allowed tables before reporting items whose prices differ from their clones. Orders that are
 * not PedidoMultiloja pass through every override untouched. Rounding always uses the inherited
 * mNumeroCasasDecimais.
 */
package br.com.midatec.afv.pedido.task;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.ItemPedidoAjuste;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.ItemCliente;
import br.com.midatec.afv.pedidomultiloja.ItemPedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.ItemPedidoMultilojaException;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaService;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class AjustePrecoPedidoMultilojaService extends AjustePrecoService {

    /**
     * Copies of the items taken before recalculation; validaItens reads entry i as the earlier
     * state of item i, so the list must hold one clone per item in the order of getItens().
     */
    protected List<ItemPedidoMultiloja> mItensPedidoMultiloja = new ArrayList<ItemPedidoMultiloja>();

    /**
     * Has an empty body, so this step adds no adjustments for this service.
     */
    @Override
    protected void verificaItens(final BasePedido<? extends BaseItemPedido> pedido) {
    }

    /**
     * Returns the line total, unit sale price times quantity sold. For example, 12.50 × 4 gives
     * 50.00, and a zero price or quantity gives 0.
     */
    private double calculaValorVenda(ItemPedidoMultiloja itemPedido) {
        double valorVenda = itemPedido.getValorVenda();
        if (itemPedido.getValorVenda() != 0 && itemPedido.getQuantidadeVendida() != 0){
            return valorVenda * itemPedido.getQuantidadeVendida();
        } else {
            return 0;
        }
    }

    /**
     * Checks run in order and stop at the first failure. First the local minimum price, then the
     * server-side limits, the table's min/max quantities and the flex discount. Its only caller
     * passes a non-null product.
     */
    private void validaLimites(PedidoMultiloja pedidoMultiloja, Produto produto, PrecoProduto precoProduto, ItemPedidoMultiloja itemPedidoMultiloja) {

        if (produto != null && produto.getPrecoMinimo() > 0.0) {
            // Order types flagged as policy-without-rules skip the local minimum-price check.
            boolean politicaSemRegras = pedidoMultiloja.getTipoPedido() != null && pedidoMultiloja.getTipoPedido().isPoliticaSemRegras();

            // With the ignore parameter on, bonificação and troca orders also skip it; a null
            // order type never does.
            boolean ignoraLimites = br.com.midatec.afv.parametro.Param.getParam().isIgnoraLimitesNaoVenda() && pedidoMultiloja.getTipoPedido() != null
                    && (pedidoMultiloja.getTipoPedido().isBonificacao() || pedidoMultiloja.getTipoPedido().isTroca());

            // Both sides are rounded to the same decimal places before comparing. With 2 places, a
            // sale price of 9.99 against a minimum of 10.00 records the adjustment.
            if (!politicaSemRegras && !ignoraLimites
                    && MathUtil.Arre(itemPedidoMultiloja.getValorVenda(), mNumeroCasasDecimais) < MathUtil.Arre(produto.getPrecoMinimo(), mNumeroCasasDecimais)) {
                addAjuste(new ItemPedidoAjuste(itemPedidoMultiloja, true, "Preço abaixo do mínimo permitido"));
                // Returning here skips the server-side checks, so an item gets at most one
                // adjustment from this method.
                return;
            }
        }

        // Each call below can throw ItemUltrapassaException; the first one thrown aborts the rest
        // of the block.
        try {
            //Valida limites do pedido trazidos pelo servidor
            PedidoMultilojaService.getInstance().validaLimites(pedidoMultiloja, produto.getCodigo(), precoProduto, itemPedidoMultiloja, mNumeroCasasDecimais);

            PedidoMultilojaService.getInstance().validaQuantidadesMinMaxTab(itemPedidoMultiloja, precoProduto);

            //Valida desconto flex
            PedidoMultilojaService.getInstance().validaDescontoFlex(pedidoMultiloja, itemPedidoMultiloja, precoProduto);

        } catch (ItemPedidoMultilojaException.ItemUltrapassaException e) {
            // The exception's message becomes the adjustment text shown for the item.
            addAjuste(new ItemPedidoAjuste(itemPedidoMultiloja, true, e.getMessage()));
        }
    }

    @Override
    protected void preencheItensPedido(BasePedido<? extends BaseItemPedido> pedido, boolean removeImposto) {
        // Items are cloned so later changes to the order's items leave the stored copies
        // unchanged.
        if (pedido instanceof PedidoMultiloja) {
            for (ItemPedidoMultiloja itemPedidoMultiloja : ((PedidoMultiloja)pedido).getItens()) {
                mItensPedidoMultiloja.add(itemPedidoMultiloja.clone());
            }
        }
    }

    @Override
    protected void recalculaPrecosItens(BasePedido<? extends BaseItemPedido> pedido, boolean recalculaValorVenda) {

        // Items are updated in place and keep their order. An item that fails a lookup gets an
        // adjustment and keeps its previous values.
        if (pedido instanceof PedidoMultiloja) {
            PedidoMultiloja pedidoMultiloja = (PedidoMultiloja) pedido;

            for (int i = 0; i < pedidoMultiloja.getItens().size(); i++) {
                final BaseItemPedido itemPedido = pedidoMultiloja.getItens().get(i);

                // The lookup uses the order type code and fidelidade, so getTipoPedido() must be
                // non-null here.
                Produto produto = ProdutoRep.getInstance(getContext()).getProduto(itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa(), pedidoMultiloja.getTipoPedido().getCodigo(), pedidoMultiloja.getFidelidade());
                if (produto == null) {
                    addAjuste(new ItemPedidoAjuste(itemPedido, true, "Produto não encontrado"));
                    continue;
                }

                List<PrecoProduto> allPorProduto = PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(produto);

                // An empty price list blocks the item only when the order type uses price tables.
                // Otherwise the price lookup below decides.
                if (pedidoMultiloja.getTipoPedido().utilizaTabelaPreco() && allPorProduto.size() == 0) {
                    addAjuste(new ItemPedidoAjuste(itemPedido, true, "Produto sem preço"));
                    continue;
                }

                // getPrecoObjeto resolves against this list, so it must be set first.
                produto.setPrecos(allPorProduto);


                TabelaPrecos tabelaPreco = pedidoMultiloja.getItens().get(i).getTabela();
                Embalagem embalagem = pedidoMultiloja.getItens().get(i).getEmbalagem();

                PrecoProduto precoProduto = null;
                try {
                    // A null table or packaging throws inside the try. The exception is logged and
                    // precoProduto stays null, so the item receives the "price not found"
                    // adjustment.
                    precoProduto = produto.getPrecoObjeto(tabelaPreco.getCodigo(), embalagem.getCodigo());
                } catch (Exception ex) {
                    GuaLog.getInstance().e("produto.getPrecoObjeto()", ex);
                }

                if (precoProduto == null) {
                    addAjuste(new ItemPedidoAjuste(itemPedido, true, "Preço não encontrado para tabela " + (tabelaPreco != null ? tabelaPreco.getCodigo() : "")));

                } else {
                    //Usa a tabela exclusiva do pedido quando ela difere da tabela do item.
                    if (pedidoMultiloja.getTabelaPreco() != null && !Objects.equals(pedidoMultiloja.getTabelaPreco(), tabelaPreco) && pedidoMultiloja.getTabelaPreco().isExclusiva()) {
                        // Only the table passed to the financial factor and stored on the item
                        // changes. The price row still comes from the item's own table.
                        tabelaPreco = pedidoMultiloja.getTabelaPreco();
                    }

                    // The volume string is parsed outside any try, so a non-numeric value throws
                    // NumberFormatException. For example, volume "0.5", 12 units per package and 3
                    // sold give 18.0.
                    itemPedido.setVolume(Double.parseDouble(produto.getVolume()) * embalagem.getQuantidade() * itemPedido.getQuantidadeVendida());
                    itemPedido.setPeso(produto.getPesoBruto() * embalagem.getQuantidade() * itemPedido.getQuantidadeVendida());

                    double freteCubico = 0.0d;

                    // Cubic freight is per package. For example, 100 per cubic metre × 0.5 × 12
                    // units gives 600, passed into the original-price calculation.
                    if (pedidoMultiloja.getVrMetroCubicoFrete() > 0) {
                        freteCubico = pedidoMultiloja.getVrMetroCubicoFrete() * Double.parseDouble(produto.getVolume()) * embalagem.getQuantidade();
                    }
                    double valorOriginal = MathUtil.Arre((FatorFinanceiro.calculaValorOriginal(pedidoMultiloja.getCliente(), pedidoMultiloja.getCondicaoPagto(),
                                    tabelaPreco, Integer.valueOf(pedidoMultiloja.getPrazoMedio()), pedidoMultiloja.isFreteEmbute(), pedidoMultiloja.getPercentualFrete(), pedidoMultiloja.getEmpresa(), 0.0,
                                    precoProduto.getPreco(), freteCubico, pedidoMultiloja)),
                            mNumeroCasasDecimais);

                    // When the parameter allows it, the table surcharge goes on the original
                    // price, once per item. For example, 10% on 20.00 gives 22.00.
                    if (br.com.midatec.afv.parametro.Param.getParam().isPermiteAcrescTabPrecoOriginal() && br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco() > 0.0 && !itemPedido.isAcrescimoTabelaPrecoAplicado()) {
                        valorOriginal = valorOriginal + (br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco() / 100 * valorOriginal);
                        itemPedido.setAcrescimoTabelaPrecoAplicado(true);
                    }


                    // The item discount and the order's cumulative discount are combined into one
                    // multiplier applied to the original price.
                    double fator = MathUtil.percentualToFator(pedidoMultiloja.getItens().get(i).getDesconto(), pedidoMultiloja.getDescontoAcumulado());

                    double valorVenda;

                    //Verifica se a tabela não permite recalcular preço.
                    if (precoProduto.isNaoAlteraPreco()) {
                        // The result is not rounded, and the order discount is divided back out.
                        // With fator 0.9 and an order discount of 10, the sale price equals
                        // valorOriginal. An order discount of 100 makes the divisor zero.
                        valorVenda = valorOriginal * (fator / (1 - (pedidoMultiloja.getDesconto() / 100)));
                    } else {
                        valorVenda = MathUtil.Arre(valorOriginal * fator, mNumeroCasasDecimais);
                    }

                    /**Efetua calculo de acréscimo para cliente**/
                    if (pedidoMultiloja.getCliente().getPercentualTabela() > 0
                            && !pedidoMultiloja.getCliente().aplicaPercentualTabela()
                            && !itemPedido.isCliFinanceiroAplicado()) {
                        // The client percentage raises the sale price. For example, 5% on 40.00
                        // gives 42.00.
                        valorVenda = valorVenda + (pedidoMultiloja.getCliente().getPercentualTabela() / 100 * valorVenda);
                        itemPedido.setCliFinanceiroAplicado(true);

                    }
                    // Because this flag comes from recalculaValorVenda, the surcharge block below
                    // only runs when recalculaValorVenda is true.
                    itemPedido.setAcrescimoTabelaPrecoAplicado(!recalculaValorVenda);
                    // Set even when the block above did not run, so a later recalculation does not
                    // add the client percentage.
                    itemPedido.setCliFinanceiroAplicado(true);
                    if (br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco() > 0.0 && !itemPedido.isAcrescimoTabelaPrecoAplicado()) {
                        double acrescimoTpPreco = br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco();
                        if (!br.com.midatec.afv.parametro.Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
                            valorVenda = valorVenda + (acrescimoTpPreco / 100 * valorVenda);
                            itemPedido.setAcrescimoTabelaPrecoAplicado(true);
                        }
                    }
                    // The price row now holds the financial original price. A customer without its
                    // own price row below starts from this value, not the raw table price.
                    precoProduto.setPreco(valorOriginal);

                    pedidoMultiloja.getItens().get(i).setDesconto(0.0d);
                    pedidoMultiloja.getItens().get(i).setValorTabela(precoProduto.getValorTabela());
                    // Gross value uses the original price. For example, 22.00 × 3 gives 66.00.
                    pedidoMultiloja.getItens().get(i).setValorBruto(valorOriginal * pedidoMultiloja.getItens().get(i).getQuantidadeVendida());
                    pedidoMultiloja.getItens().get(i).setValorOriginal(valorOriginal);
                    pedidoMultiloja.getItens().get(i).setTabela(tabelaPreco);
                    pedidoMultiloja.getItens().get(i).setTabelaPreco(tabelaPreco.getCodigo());
                    pedidoMultiloja.getItens().get(i).setCodigoComissao(precoProduto.getCodigoComissao());
                    pedidoMultiloja.getItens().get(i).setCondPgtoItem(null);

                    // Without recalculation the item keeps the sale price it already had, though
                    // the other fields above are still refreshed.
                    if (recalculaValorVenda) {
                        pedidoMultiloja.getItens().get(i).setValorVenda(valorVenda);
                    }

                    // Read after the possible update, so it holds the new price when recalculating
                    // and the previous one otherwise.
                    double valorVendaTemp = pedidoMultiloja.getItens().get(i).getValorVenda();
                    for(ItemCliente itemCliente : pedidoMultiloja.getItens().get(i).getItens().values()) {

                        // The price row is looked up per customer code, with the same product,
                        // table, packaging and company.
                        PrecoProduto precoItemCliente = PrecoProdutoRep.getInstance(getContext()).getPrecoItem(itemPedido.getCodigoProduto(), tabelaPreco.getCodigo(), embalagem.getCodigo(), pedidoMultiloja.getEmpresa().getCodigo(), itemCliente.getCodigoCliente());

                        double precoCliente = precoItemCliente != null ? precoItemCliente.getPreco() : precoProduto.getPreco();
                        // The customer's own Cliente feeds the financial factor, while payment,
                        // term and freight come from the order.
                        double valorOriginalCliente = MathUtil.Arre((FatorFinanceiro.calculaValorOriginal(pedidoMultiloja.getCliente(itemCliente.getCodigoCliente()), pedidoMultiloja.getCondicaoPagto(),
                                        tabelaPreco, Integer.valueOf(pedidoMultiloja.getPrazoMedio()), pedidoMultiloja.isFreteEmbute(), pedidoMultiloja.getPercentualFrete(), pedidoMultiloja.getEmpresa(), 0.0,
                                        precoCliente, freteCubico, pedidoMultiloja)),
                                mNumeroCasasDecimais);
                        double valorVendaCliente;
                        // Precedence: when recalculating, each customer gets their own original
                        // price with the item's discount factor. Otherwise a positive stored
                        // customer price is kept, and failing that the item's price is used.
                        if (recalculaValorVenda) {
                            valorVendaCliente = MathUtil.Arre(valorOriginalCliente * fator, mNumeroCasasDecimais);
                        } else if (itemCliente.getValorVenda() > 0) {
                            valorVendaCliente = itemCliente.getValorVenda();
                        }
                        else {
                            valorVendaCliente = valorVendaTemp;
                        }

                        // Discount and IPI are zeroed, and the totals are quantity times price.
                        // For example, 10.50 × 6 gives 63.00.
                        itemCliente.setValorOriginal(valorOriginalCliente);
                        itemCliente.setValorVenda(valorVendaCliente);
                        itemCliente.setValorDesconto(0.0);
                        itemCliente.setValorIPI(0.0);
                        itemCliente.setValorBruto(valorOriginalCliente * itemCliente.getQuantidadeVendida());
                        itemCliente.setValorTotal(valorVendaCliente * itemCliente.getQuantidadeVendida());
                    }

                    // Limits are checked against the values just written to the item.
                    validaLimites(pedidoMultiloja, produto, precoProduto, pedidoMultiloja.getItens().get(i));


                }

            }
        }
    }

    @Override
    protected void validaItens(BasePedido<? extends BaseItemPedido> pedido, Cliente cliente) {
        if (pedido instanceof PedidoMultiloja) {
            PedidoMultiloja pedidoMultiloja = (PedidoMultiloja) pedido;

            // Allowed tables are fetched once, for all customers of the order together.
            List<TabelaPrecos> tabelasPermitidasMultiloja = TabelaPrecoRep.getInstance(getContext()).getTabelasPrecoPermitidasMultiloja(pedidoMultiloja.getEmpresa(), pedidoMultiloja.getClientes(), pedidoMultiloja.getFormaPagto(), pedidoMultiloja.getCondicaoPagto(), pedidoMultiloja.getFidelidade());

            for (int i = 0; i < pedidoMultiloja.getItens().size(); i++) {
                ItemPedidoMultiloja itemPedido = pedidoMultiloja.getItens().get(i);

                // Unlike the recalculation lookup, this one uses only product code and company
                // code.
                Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(itemPedido.getCodigoProduto(), pedidoMultiloja.getEmpresa().getCodigo());

                // A missing or empty list of allowed terms means any payment condition is
                // accepted.
                if (produto != null && produto.getListPrazosPermitidos() != null && !produto.getListPrazosPermitidos().isEmpty()) {
                    if (!produto.getListPrazosPermitidos().contains(pedidoMultiloja.getCondicaoPagto().getCodigo())) {
                        addAjuste(new ItemPedidoAjuste(itemPedido, true, "Condição de pagamento inválida"));
                        continue;
                    }
                }

                /*
                Verificações em relação ao preço minimo
                 */
                if (produto != null && produto.getPrecoMinimo() > 0.0 && (pedidoMultiloja.getTipoPedido() == null || !pedidoMultiloja.getTipoPedido().isPoliticaSemRegras())) {
                    // With the ignore parameter off the check always runs. With it on, it runs
                    // only for a known order type that is neither bonificação nor troca.
                    if (!br.com.midatec.afv.parametro.Param.getParam().isIgnoraLimitesNaoVenda() || (pedidoMultiloja.getTipoPedido() != null && (!pedidoMultiloja.getTipoPedido().isBonificacao() && !pedidoMultiloja.getTipoPedido().isTroca()))) {
                        if (MathUtil.Arre(itemPedido.getValorVenda(), mNumeroCasasDecimais) < MathUtil.Arre(produto.getPrecoMinimo(), mNumeroCasasDecimais)) {
                            addAjuste(new ItemPedidoAjuste(itemPedido, true, "Preço abaixo do mínimo permitido"));
                            continue;
                        }
                    }
                }

                // Each earlier continue means an item gets at most one blocking adjustment, and it
                // is then left out of the change report below.
                if (!tabelaPrecosValida(tabelasPermitidasMultiloja, itemPedido.getTabela())) {
                    addAjuste(new ItemPedidoAjuste(itemPedido, true, "Tabela de preço inválida"));
                    continue;
                }

                // Doubles are compared exactly, so any difference counts. The adjustment is built
                // on the old clone and carries the new line total. For example, 10.50 × 4 gives
                // 42.00.
                if (mItensPedidoMultiloja.get(i).getValorOriginal() != itemPedido.getValorOriginal() ||
                        mItensPedidoMultiloja.get(i).getValorVenda() != itemPedido.getValorVenda())
                    addAjuste(new ItemPedidoAjuste(mItensPedidoMultiloja.get(i), false, calculaValorVenda(itemPedido), null));
            }
        }

    }
}
