/*
 * Re-prices and re-validates the items of a standard Pedido after its header changes, and records
 * each problem as an ItemPedidoAjuste through the inherited addAjuste. Each overridden hook acts
 * only when the order is a Pedido. preencheItensPedido stores clones of the items in mItensPedido.
 * recalculaPrecosItens rebuilds each item's original and sale values from price tables, financial
 * factors and parameters, then checks discount limits. validaItens checks stock, segregation,
 * payment and table rules, then compares each item with its clone by list position. So the clones
 * must come from the same item list, in the same order, before validaItens runs.
 */
package br.com.midatec.afv.pedido.task;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.Cabecalho;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.ItemPedidoAjuste;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.afv.pedido.item.impostos.CalculaItemImpostos;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Optional;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AjustePrecoPedidoService extends AjustePrecoService {

    /**
     * Stored as the proposal motive on items whose discount went past the allowed limit while a
     * web proposal is in force.
     */
    private static final String MOTIVO_PROPOSTA_DESC_MAX = "descontoMax";

    /**
     * Clones taken by preencheItensPedido, one per order item and in list order. validaItens reads
     * entry i against order item i, so both lists must line up. Entries are only appended here.
     */
    protected List<ItemPedido> mItensPedido = new ArrayList<>();

    /**
     * Linear search of the item's segregations for one whose code equals the segregation's code.
     * If codes repeat, the first match wins. Returns null when either argument is null, when the
     * item has no segregation list, or when nothing matches.
     */
    private ItemPedidoSegregacao getItemPedidoSegregacao(ItemPedido itemPedido, Segregacao segregacao) {
        if (itemPedido == null || segregacao == null) {
            return null;
        }

        if (itemPedido.getSegregacoes() == null) {
            return null;
        }

        for (ItemPedidoSegregacao itemPedidoSegregacao: itemPedido.getSegregacoes()) {
            if (Objects.equals(itemPedidoSegregacao.getCodigoSegregacao(), segregacao.getCodigo())) {
                return itemPedidoSegregacao;
            }
        }

        return null;
    }

    /**
     * Works out the maximum discount percentage that applies to the item. With a value-type limit
     * and a sale price below the limit's minimum value, the minimum is turned into a percentage of
     * the table price. For example, a minimum of 90 on a price of 100 gives 100 - 90 = 10.
     * Otherwise the result is the limit's descontoMaximo when the limit is percentage-type and
     * non-null, and the price's descontoNormal in every other case.
     */
    private double getValorLimite(Pedido pedido, PrecoProduto precoProduto, String codigoProduto, double valorVenda) {
        Double descMaxAtual = precoProduto.getDescontoNormal();

        Limite limite = LimiteRep.getInstance(getContext())
                .getLimite(pedido.getCliente().getCodigoCliente(), pedido.getEmpresa().getCodigo(), codigoProduto);
        double precoTabela = precoProduto.getPreco();
        if (limite != null) {
            descMaxAtual = limite.getDescontoMaximo();
        }

        Double precoDescMax = (limite != null && limite.isTipoValor())
                ? limite.getValorMinimo()
                : precoTabela - ((descMaxAtual / 100.00) * precoTabela);

        // Both sides are rounded to the order's decimal places before comparing, so tiny floating
        // differences do not trigger the value-based branch.
        if (limite != null && limite.isTipoValor() && (MathUtil.Arre(valorVenda, mNumeroCasasDecimais)
                < MathUtil.Arre(precoDescMax, mNumeroCasasDecimais))) {
            return 100 - MathUtil.Arre(MathUtil.Arre(precoDescMax, mNumeroCasasDecimais) * 100 / precoProduto.getPreco(), mNumeroCasasDecimais);
        } else {
            return (limite != null && !limite.isTipoValor() && limite.getDescontoMaximo() != null
                    ? limite.getDescontoMaximo() : precoProduto.getDescontoNormal());
        }
    }

    /**
     * Sends one item through the price, discount and quantity rules. A failure either records a
     * blocking adjustment or, under web-proposal conditions, marks the item as a proposal that
     * needs approval.
     */
    private void validaLimites(Pedido pedido, ItemPedido itemPedido, Produto produto, PrecoProduto precoProduto) {
        // The effective discount adds the return-markup share of the original value to the item
        // discount. For example, desconto 5, retorno 2, markup 1 and valorOriginal 100 give 5 + (2
        // * 1 / 100) * 100 = 7.
        double descontoEfetivo = MathUtil.Arre(
                        itemPedido.getDesconto()
                        + (itemPedido.getRetorno() * itemPedido.getRetornoMarkup() / itemPedido.getValorOriginal()) * 100,
                        mNumeroCasasDecimais);

        // Java binds && tighter than ||, so this is true when any one of four holds. The first is
        // a shared web proposal with a responsible party and a required password. The others are
        // an order flagged as a web proposal, a proposal field of "S", or the ignore-non-sale
        // parameter on a bonus or exchange order.
        boolean validaLimites = GuaSharedRep.getInstance().hasPropostaWeb() && br.com.midatec.afv.parametro.Param.getParam().hasResponsavelPropostaWeb()
                && br.com.midatec.afv.parametro.Param.getParam().isExigeSenhaPropostaWeb()
                || pedido.isPropostaWeb()
                || (pedido.getProposta() != null && pedido.getProposta().equals("S"))
                || (br.com.midatec.afv.parametro.Param.getParam().isIgnoraLimitesNaoVenda()
                    && (pedido.getTipoPedido().isBonificacao() || pedido.getTipoPedido().isTroca()));

        // Either the order status or the proposal status holding the approved text counts as
        // approval.
        boolean propostaAprovada = (pedido.getStatus() != null && pedido.getStatus().equals("PROPOSTA WEB APROVADA"))
                || (pedido.getStatusProposta() != null && pedido.getStatusProposta().equals("PROPOSTA WEB APROVADA"));


        // The minimum-price rule is skipped for orders whose type has no policy rules, and for
        // bonus or exchange orders when the ignore-non-sale parameter is on. A failure records an
        // adjustment and returns before the service checks run.
        if (produto != null && produto.getPrecoMinimo() > 0) {
            boolean semRegras = pedido.getTipoPedido() != null && pedido.getTipoPedido().isPoliticaSemRegras();

            boolean ignoraNaoVenda = br.com.midatec.afv.parametro.Param.getParam().isIgnoraLimitesNaoVenda()
                    && pedido.getTipoPedido() != null
                    && (pedido.getTipoPedido().isBonificacao() || pedido.getTipoPedido().isTroca());

            if (!semRegras
                    && !ignoraNaoVenda
                    && MathUtil.Arre(itemPedido.getValorVenda(), mNumeroCasasDecimais) <
                    MathUtil.Arre(produto.getPrecoMinimo(), mNumeroCasasDecimais)) {
                addAjuste(new ItemPedidoAjuste(itemPedido, true, "Preço abaixo do mínimo permitido"));
                return;
            }
        }

        // An ItemUltrapassaException from either service call goes to the catch block. The boolean
        // argument tells the service whether the item carries a nonzero return markup.
        try {
            PedidoService.getInstance(GuaApp.getInstance()).validaLimites(pedido, produto.getCodigo(),
                    precoProduto, itemPedido.getValorVenda(),
                    (itemPedido.getRetorno() * itemPedido.getRetornoMarkup()) != 0,
                    descontoEfetivo, mNumeroCasasDecimais);
            PedidoService.getInstance(GuaApp.getInstance()).validaDescontoFlex(pedido, itemPedido, precoProduto);

            // Quantity bounds are checked only after both service checks pass, and a bound of zero
            // means no bound. The minimum is tested first, so at most one quantity adjustment is
            // recorded.
            if (precoProduto.getQtdeMinima() > 0 && precoProduto.getQtdeMinima() > itemPedido.getQuantidadeVendida()) {
                addAjuste(new ItemPedidoAjuste(itemPedido, true, "Quantidade mínima não atingida"));
                return;
            } else if (precoProduto.getQtdeMaxima() > 0 && precoProduto.getQtdeMaxima() < itemPedido.getQuantidadeVendida()) {
                addAjuste(new ItemPedidoAjuste(itemPedido, true, "Quantidade máxima ultrapassada"));
                return;
            }
        } catch (ItemPedidoException.ItemUltrapassaException ex) {
            // Under web-proposal conditions the breach becomes a proposal on the item, not an
            // adjustment. If the order is not yet approved, the item is blocked and both order
            // status fields are cleared. If it is approved, the limit data is filled in only for
            // items not yet approved, and the item is unblocked.
            if (validaLimites) {
                //Proposta web
                double limite = getValorLimite(pedido, precoProduto, produto.getCodigo(), itemPedido.getValorVenda());

                // Turns the item's discount value into a percentage of the table price. For
                // example, 15 off 150 gives 10. The proposed discount uses the effective discount
                // when it is positive, and otherwise the order's accumulated discount plus this
                // percentage.
                double percentualDesconto = MathUtil.Arre(itemPedido.getValorDesconto() * 100 / precoProduto.getPreco(), mNumeroCasasDecimais);
                if (!propostaAprovada) {
                    itemPedido.setItemPropBloqueado("S");
                    itemPedido.setLimite(limite);
                    itemPedido.setProposto(descontoEfetivo > 0 ? descontoEfetivo : (pedido.getDescontoAcumulado() + percentualDesconto));
                    itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_DESC_MAX);
                    pedido.setStatus("");
                    pedido.setStatusProposta("");
                } else {
                    if (!itemPedido.isItemPropAprovado()) {
                        itemPedido.setLimite(limite);
                        itemPedido.setProposto(descontoEfetivo > 0 ? descontoEfetivo : (pedido.getDescontoAcumulado() + percentualDesconto));
                        itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_DESC_MAX);
                    }
                    itemPedido.setItemPropBloqueado("N");
                }
            } else {
                addAjuste(new ItemPedidoAjuste(itemPedido, true, ex.getMessage()));
                itemPedido.setItemPropBloqueado("N");
            }
        }
    }

    /**
     * For each item, checks that a price exists when the order type uses price tables, and that
     * any non-empty commission code is among the loaded commissions. An item without a price skips
     * the commission check because of the continue.
     */
    private void verificaItensPedido(Pedido pedido, Map<String, PrecoProduto> itemsPreco,
                                     HashMap<String, Comissao> itemsComissao) {
        for (ItemPedido item : pedido.getItens()) {
            if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                if (!itemsPreco.containsKey(item.getCodigoProduto())) {
                    addAjuste(new ItemPedidoAjuste(item, true, "Produto sem preço"));
                    continue;
                }
            }

            if (!StringUtils.isNullOrEmpty(item.getCodigoComissao())
                    && !itemsComissao.containsKey(item.getCodigoComissao())) {
                addAjuste(new ItemPedidoAjuste(item, true, "Comissão inválida"));
            }
        }
    }

    /**
     * For a Pedido, applies the new client from the header if there is one and, when asked, the
     * current representative and preposto from the parameters. The superclass's header handling
     * then runs for every order type.
     */
    @Override
    protected void ajustaCabecalho(BasePedido<? extends BaseItemPedido> pedido, Cabecalho cabecalho, boolean atualizaVendedor) {
        if (pedido instanceof Pedido) {
            Pedido pedidoPadrao = (Pedido) pedido;

            if (cabecalho.hasClienteNovo()) {
                pedidoPadrao.setCliente(cabecalho.getClienteNovo());
            }

            if (atualizaVendedor) {
                pedidoPadrao.setRepresentante(br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor());

                pedidoPadrao.setPreposto(br.com.midatec.afv.parametro.Param.getParam().getPreposto());
            }
        }
        super.ajustaCabecalho(pedido, cabecalho, atualizaVendedor);
    }

    /**
     * Adds up the stock quantity of every entry. Each value goes through FormatUtil.getInt and
     * into an int total, so the double returned is always whole. An empty list gives 0.
     */
    public double getQuantidadeTotalProximasEntradas(List<EntradaProduto> entradaProdutos){
        int qtdeTotalEntradas = 0;
        for (EntradaProduto e : entradaProdutos) {
            qtdeTotalEntradas += FormatUtil.getInt(e.getQtdEstoque());
        }
        return qtdeTotalEntradas;
    }

    /**
     * True only when the activity-branch validation parameter is exactly "0". A null parameter
     * gives false.
     */
    public boolean isValidaRamoAtividadeExclusivo() {
        return br.com.midatec.afv.parametro.Param.getParam().getValidaRamoAtividade() != null && !br.com.midatec.afv.parametro.Param.getParam().getValidaRamoAtividade().isEmpty() && br.com.midatec.afv.parametro.Param.getParam().getValidaRamoAtividade().equals("0");
    }

    /**
     * When zera is set, the cut quantity, web-proposal justification and approval are reset on the
     * live item before cloning. The stored snapshot therefore holds the reset values.
     */
    @Override
    protected void preencheItensPedido(BasePedido<? extends BaseItemPedido> pedido, boolean zera) {
        if (pedido instanceof  Pedido) {
            Pedido ped = (Pedido) pedido;

            for (ItemPedido item : ped.getItens()) {
                if (zera) {
                    item.setQuantidadeCortada(0);
                    item.setJustificativaPropWeb("");
                    item.setItemPropAprovado(null);
                }

                mItensPedido.add(item.clone());
            }
        }
    }

    /**
     * For each item: bind its product, unblock it, apply taxes, resolve its price table and
     * PrecoProduto, rebuild the original and sale values, write them back, then run validaLimites.
     * Items whose product cannot be bound are skipped without an adjustment. Items with no price
     * get a "price not found" adjustment.
     */
    @Override
    protected void recalculaPrecosItens(BasePedido<? extends BaseItemPedido> basePedido, boolean recalcula) {
        if (basePedido instanceof Pedido) {
            Pedido pedido = (Pedido) basePedido;

            // Per-product discount factors, keyed by product code, are fetched once for the whole
            // order.
            HashMap<String, Double> fatoresDesconto = ClienteProdutoDescontoRep.getInstance().getFatorDescontoPorPedido(pedido);
            PrecoProduto precoProduto;

            for (int i = 0; i < pedido.getItens().size(); i++) {
                ItemPedido itemPedido = pedido.getItens().get(i);

                Produto produto = bindProduto(pedido, itemPedido);

                // The blocked flag is reset before validation, so only this run's validaLimites
                // can set it back to "S".
                pedido.getItens().get(i).setItemPropBloqueado("N");

                if (produto != null) {
                    double pedidoFidelidade = pedido.getFidelidade();
                    // Taxes are applied as soon as the product is known, even for items that later
                    // turn out to have no price.
                    CalculaItemImpostos calculo = new CalculaItemImpostos(pedidoFidelidade);
                    calculo.aplicar(pedido, itemPedido, produto);

                    TabelaPrecos tabelaPreco = new TabelaPrecos();

                    //Código da tabela selecionada para o item pedido
                    if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                        tabelaPreco = pedido.getItens().get(i).getTabela();
                        if (pedido.getTabelaPreco() != null && !Objects.equals(pedido.getTabelaPreco(), tabelaPreco)) {
                            if (!pedido.getTabelaPreco().isExclusiva()) {
                                List<TabelaPrecos> tabelaPrecosProduto = TabelaPrecoRep.getInstance(getContext()).getTabelasPrecosProduto(produto,
                                        pedido.getTabelaPreco(), pedido.getFormaPagto().getCodigo(),
                                        pedido.getCondicaoPagto().getCodigo(), pedido.getFidelidade(), pedido.getCliente());
                                List<Double> fidelidadesTabela = new ArrayList<>();
                                // For each candidate table, stop and keep the item's table when
                                // the candidates include it and this candidate's fidelity list
                                // includes the order's fidelity. Otherwise switch to the order
                                // table when this candidate is that table and offers the order's
                                // fidelity. The inner break leaves only the fidelity loop, so
                                // later candidates are still checked against the possibly replaced
                                // table. Example: item table T1, order table T2, candidates [T2]
                                // with fidelities [0, 5], order fidelity 5: T1 is absent, so the
                                // item takes T2.
                                for (TabelaPrecos tabela : tabelaPrecosProduto) {
                                    fidelidadesTabela = FidelidadeRep.getInstance(getContext()).getPercentuaisFidelidadeTabela(tabela.getCodigo());

                                    if (tabelaPrecosProduto.size() > 0 && tabelaPrecosProduto.contains(tabelaPreco)
                                            && fidelidadesTabela.contains(pedido.getFidelidade())) {
                                        break;
                                    } else {
                                        for (Double fidelidade : fidelidadesTabela) {
                                            if (pedido.getTabelaPreco().equals(tabela)
                                                    && fidelidade.equals(pedido.getFidelidade())) {
                                                tabelaPreco = pedido.getTabelaPreco();
                                                break;
                                            }
                                        }
                                    }
                                }

                            } else {
                                tabelaPreco = pedido.getTabelaPreco();
                            }
                        }
                    }

                    //Embalagem selecionada para o item pedido
                    Embalagem embalagemPrecoFinal = pedido.getItens().get(i).getEmbalagem();

                    // Table-based orders look up the price by table and packaging. Other orders
                    // get it from the product repository for this item.
                    if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                        precoProduto = getPrecoProduto(produto, tabelaPreco, embalagemPrecoFinal);
                    } else {
                        precoProduto = ProdutoRep.getInstance(getContext()).getPorItem(itemPedido, pedido);
                    }

                    if (precoProduto != null) {
                        // Only the non-table price is scaled by the packaging size. For example,
                        // 2.50 per unit in a package of 12 gives 30.
                        double preco = pedido.getTipoPedido().utilizaTabelaPreco()
                                ? precoProduto.getPreco(itemPedido.getQuantidadeVendida())
                                : precoProduto.getPreco(itemPedido.getQuantidadeVendida()) * embalagemPrecoFinal.getQuantidade();

                        // The factor is 0 when there is no map, no entry for the product, or a
                        // null entry.
                        double fatorDescontoProduto = fatoresDesconto != null
                                && fatoresDesconto.containsKey(itemPedido.getCodigoProduto()) && fatoresDesconto.get(itemPedido.getCodigoProduto()) != null
                                ? fatoresDesconto.get(itemPedido.getCodigoProduto()) : 0;

                        // Volume and both weights are per-unit product values times package size
                        // times quantity sold. For example, a volume of 0.01 with a package of 12
                        // and 5 sold gives 0.6. Volume is kept as text and parsed here, and a
                        // non-numeric value throws NumberFormatException.
                        itemPedido.setVolume(Double.parseDouble(produto.getVolume())
                                * embalagemPrecoFinal.getQuantidade()
                                * itemPedido.getQuantidadeVendida());

                        itemPedido.setPeso(produto.getPesoBruto()
                                * embalagemPrecoFinal.getQuantidade()
                                * itemPedido.getQuantidadeVendida());

                        itemPedido.setPesoLiquido(produto.getPesoLiquido()
                                * embalagemPrecoFinal.getQuantidade()
                                * itemPedido.getQuantidadeVendida());

                        // Freight per cubic meter applies only when the order has a positive rate.
                        // It covers one package's volume.
                        double valorMetroCubicoFrete = pedido.getVrMetroCubicoFrete() > 0
                                ? pedido.getVrMetroCubicoFrete()
                                * Double.parseDouble(produto.getVolume())
                                * embalagemPrecoFinal.getQuantidade()
                                : 0;

                        double valorOriginalComFator = FatorFinanceiro.calculaValorOriginal(pedido.getCliente(), pedido.getCondicaoPagto(),
                                tabelaPreco, pedido.getPrazoMedio(), pedido.isFreteEmbute(), pedido.getPercentualFrete(), pedido.getEmpresa(), fatorDescontoProduto, preco, valorMetroCubicoFrete, pedido);

                        //Considera percentual de bonificação caso a parâmetro esteja ativa
                        if(br.com.midatec.afv.parametro.Param.getParam().isConsPercBoniCabFatorFormPreco()) {
                            double percCapBonificacao = pedido.getPercentualBonificacao();
                            if (percCapBonificacao != 0) {
                                valorOriginalComFator /= ((100 - percCapBonificacao) / 100.00);
                            }
                        }

                        // Rounded once here, so the later increases and the discount formulas all
                        // start from the rounded value.
                        valorOriginalComFator = MathUtil.Arre(valorOriginalComFator, mNumeroCasasDecimais);

                        // The table surcharge goes on the original value only when the parameter
                        // allows it, and the flag is then set so the sale-value surcharge below is
                        // skipped. For example, 5% on 100 gives 105.
                        if (br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco() > 0 && !itemPedido.isAcrescimoTabelaPrecoAplicado()) {
                            double percAcrescimoTabelaPreco = br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco();
                            if (br.com.midatec.afv.parametro.Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
                                valorOriginalComFator += ((percAcrescimoTabelaPreco / 100) * valorOriginalComFator);
                                itemPedido.setAcrescimoTabelaPrecoAplicado(true);
                            }
                        }


                        // fatorDesconto turns the item discount percentage into a multiplier, so
                        // 10% becomes 0.9.
                        double fatorAcumulado = MathUtil.percentualToFator(pedido.getDescontoAcumulado());
                        double fatorDesconto = 1.00 - itemPedido.getDesconto() / 100;

                        // The item's flag decides which formula builds the sale value. In the
                        // rounded path, a fatorAcumulado of 0.95 on an original of 100 with a 10%
                        // item discount gives 95, then 85.5. The other path first divides the
                        // order's own discount out of the accumulated factor and does not round.
                        precoProduto.aplicaNaoAlteraPreco(itemPedido.isAplicaValorOriginal());

                        double valorVenda = precoProduto.isNaoAlteraPreco()
                                ? ((fatorAcumulado / (1.00 - (pedido.getDesconto() / 100))) * valorOriginalComFator) * fatorDesconto
                                : MathUtil.Arre(MathUtil.Arre(fatorAcumulado * valorOriginalComFator, mNumeroCasasDecimais) * fatorDesconto, mNumeroCasasDecimais);

                        //Verifica se o cliente possui percentual de tabela e adiciona no item caso exista
                        if (pedido.getCliente().getPercentualTabela() > 0
                                && !pedido.getCliente().aplicaPercentualTabela()) {
                            if (!itemPedido.isCliFinanceiroAplicado()) {
                                valorVenda += ((pedido.getCliente().getPercentualTabela() / 100) * valorVenda);
                                itemPedido.setCliFinanceiroAplicado(true);
                            }
                        }

                        // Runs once per priced item, so the order flag ends up equal to recalcula
                        // whenever at least one item had a price.
                        pedido.setAcrescimoTabelaPrecoAplicado(recalcula);

                        // If the surcharge was not yet applied, it goes on the sale value only
                        // when the original-value option is off. The flag is set either way, so a
                        // later run will not add it again.
                        if (br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco() > 0 && !itemPedido.isAcrescimoTabelaPrecoAplicado()) {
                            double percAcrescimoTabelaPreco = br.com.midatec.afv.parametro.Param.getParam().getAcrescimoTabelaPreco();
                            if (!br.com.midatec.afv.parametro.Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
                                valorVenda += ((percAcrescimoTabelaPreco / 100) * valorVenda);
                            }
                            itemPedido.setAcrescimoTabelaPrecoAplicado(true);
                        }

                        // Overwrites the price object's price with the adjusted original.
                        // validaLimites and getValorLimite then measure discounts against this
                        // value, not the raw table price.
                        precoProduto.setPreco(valorOriginalComFator);
                        // The item discount was already folded into valorVenda above, so it is
                        // zeroed. The gross value becomes quantity times the adjusted original.
                        pedido.getItens().get(i).setDesconto(0);
                        pedido.getItens().get(i).setValorBruto(pedido.getItens().get(i).getQuantidadeVendida() * valorOriginalComFator);
                        pedido.getItens().get(i).setCondPgtoItem(null);
                        pedido.getItens().get(i).setValorTabela(precoProduto.getValorTabela(pedido.getItens().get(i).getQuantidadeVendida()));

                        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                            pedido.getItens().get(i).setTabela(tabelaPreco);
                            pedido.getItens().get(i).setTabelaPreco(tabelaPreco.getCodigo());
                        }

                        pedido.getItens().get(i).setCodigoComissao(precoProduto.getCodigoComissao());

                        if (pedido.getEmpresa() != null) {
                            pedido.getItens().get(i).setCodigoEmpresa(pedido.getEmpresa().getCodigo());
                        }

                        // A promotional item has its current sale and original values grossed back
                        // up by the promotion percentage. For example, 90 at 10% becomes 100.
                        // Without a promotion the original becomes the computed value.
                        if (pedido.getItens().get(i).getPercentualPromocao() > 0) {
                            double valorSemPromocao = pedido.getItens().get(i).getValorVenda() / (1 - (pedido.getItens().get(i).getPercentualPromocao() / 100));
                            double valorSemPromocaoOri = pedido.getItens().get(i).getValorOriginal() / (1 - (pedido.getItens().get(i).getPercentualPromocao() / 100));

                            pedido.getItens().get(i).setValorVenda(MathUtil.Arre(valorSemPromocao, mNumeroCasasDecimais));
                            pedido.getItens().get(i).setValorOriginal(MathUtil.Arre(valorSemPromocaoOri, mNumeroCasasDecimais));
                        } else {
                            pedido.getItens().get(i).setValorOriginal(valorOriginalComFator);
                        }

                        // When recalcula is set, the computed sale and original values replace
                        // whatever the promotion step wrote. Otherwise the stored sale value is
                        // kept.
                        if (recalcula) {
                            pedido.getItens().get(i).setValorVenda(MathUtil.Arre(valorVenda, mNumeroCasasDecimais));
                            pedido.getItens().get(i).setValorOriginal(MathUtil.Arre(valorOriginalComFator, mNumeroCasasDecimais));
                        }
                        // The promotion is cleared after the grossing up, so a second run will not
                        // undo it again.
                        pedido.getItens().get(i).setPercentualPromocao(0);
                        pedido.getItens().get(i).setFatorPromocao(new double[]{});

                        validaLimites(pedido, pedido.getItens().get(i), produto, precoProduto);
                    } else {
                        // The message shows empty codes when the table or packaging is missing.
                        String codigoTabela = tabelaPreco != null
                                ? tabelaPreco.getCodigo()
                                : "";

                        String codigoEmbalagem = "";
                        if (embalagemPrecoFinal != null) {
                            codigoEmbalagem = embalagemPrecoFinal.getCodigo();
                        }
                        String msg = String.format("Preço não encontrado para tabela %s e embalagem %s",
                                codigoTabela, codigoEmbalagem);

                        addAjuste(new ItemPedidoAjuste(itemPedido, true, msg));
                    }
                }
            }
        }
    }

    /**
     * Runs a fixed series of checks per item. Almost every failure records a blocking adjustment
     * and moves to the next item; only the delivery-date check lets later checks still run. Items
     * that pass every check are compared with their snapshot, and any price change is recorded as
     * a non-blocking adjustment.
     */
    @Override
    protected void validaItens(BasePedido<? extends BaseItemPedido> basePedido, Cliente cliente) {
        if (basePedido instanceof Pedido) {
            Pedido pedido = (Pedido) basePedido;

            // The list stays empty for orders that do not use price tables, and an empty list
            // switches off the table check further down.
            List<TabelaPrecos> tabelasPermitidas = new ArrayList<>();
            if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                tabelasPermitidas = TabelaPrecoRep.getInstance(GuaApp.getInstance())
                        .getTabelasPrecoPermitidas(pedido.getEmpresa(), cliente, pedido.getFormaPagto(), pedido.getCondicaoPagto(), pedido.getFidelidade());
            }

            for (int i = 0; i < pedido.getItens().size(); i++) {
                ItemPedido itemAtual = pedido.getItens().get(i);
                if (itemAtual == null) {
                    continue;
                }

                // Products come from the inherited mProdutos map, keyed by product code. An item
                // with no product there gets an adjustment.
                Produto produto = mProdutos.get(itemAtual.getCodigoProduto());
                if (produto == null) {
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, "Produto não encontrado"));
                    continue;
                }

                // The stock date is the item's debit date or, with the next-entries parameter, the
                // product's first entry date. Without a date there is no entry, and stock counts
                // as 0.
                String data = itemAtual.getEstoqueDebitar();
                if (br.com.midatec.afv.parametro.Param.getParam().isSelecionaProximasEntradas()) {
                    data = EntradaProdutoRep.getInstance(getContext()).getPrimeiraDataEntradas(produto.getCodigo());
                }

                EntradaProduto entrada = StringUtils.isNullOrEmpty(data)
                        ? null
                        : EntradaProdutoRep.getInstance(GuaApp.getInstance()).getEntrada(itemAtual.getCodigoProduto(), data);

                double estoque = entrada != null ? FormatUtil.toDouble(entrada.getQtdEstoque()) : 0;

                //A partir desse momento, vamos validar se alguma parâmetro que mexer com estoque está ativa

                if (br.com.midatec.afv.parametro.Param.getParam().isSelecionaProximasEntradas()) {
                    List<EntradaProduto> entradaProdutos = EntradaProdutoRep.getInstance(getContext()).getAllPorProduto(itemAtual.getCodigoProduto(), "P");
                    estoque = getQuantidadeTotalProximasEntradas(entradaProdutos);
                } else if (br.com.midatec.afv.parametro.Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
                    if (!ProdutoRep.getInstance(getContext())
                            .produtoHasSegregacao(itemAtual.getCodigoProduto())) {
                        //Se produto possui segregação de estoque, não considera estoque futuro
                        estoque = EstoqueEmpresaFuturoRep.getInstance()
                                .getTotalEstoque(
                                        itemAtual.getCodigoEmpresa(),
                                        pedido.getNumeroPedidoERP(),
                                        itemAtual.getCodigoProduto()
                                );
                    }
                }

                // Every multi-instance delivery date must be at least the client's minimum
                // delivery days after today, for minimums from 1 to 998. Blank dates are skipped.
                // For example, with a minimum of 3, a date two days ahead fails. There is no
                // continue, so several instances can each add an adjustment.
                if(br.com.midatec.afv.parametro.Param.getParam().isItemMultiInstancias()){
                       if(itemAtual.getItensMultiInstancia() != null && !itemAtual.getItensMultiInstancia().isEmpty())
                        for (ItemPedidoMultiInstancia item : itemAtual.getItensMultiInstancia()) {
                            String dataEntrega = item.getDataEntrega();
                            if(StringUtils.isNullOrEmpty(dataEntrega)) {
                                continue;
                            }
                            if (cliente.getPrazoMinimoEnt() > 0
                                    && cliente.getPrazoMinimoEnt() < 999
                                    && DataUtil.soma(DataUtil.zeroTimeCalendar(), cliente.getPrazoMinimoEnt()).compareTo(DataUtil.parse(dataEntrega)) > 0) {
                                addAjuste(new ItemPedidoAjuste(itemAtual, true, "Data de entrega deve ser pelo menos " + cliente.getPrazoMinimoEnt() + " dias após hoje."));
                            }
                        }
                }

                // A product with an empty restriction list, or a list holding one empty string, is
                // open to all branches. Otherwise the client's activity branch must appear in the
                // list. For example, ["A","B"] against a client in "C" fails.
                if (isValidaRamoAtividadeExclusivo()) {
                    String[] ramosAtividadeProduto = ProdutoRep.getInstance(getContext()).getRamoExclusivo(itemAtual.getCodigoProduto());
                    if (ramosAtividadeProduto != null && ramosAtividadeProduto.length > 0 &&
                            !(ramosAtividadeProduto.length == 1 && ramosAtividadeProduto[0].isEmpty())) {
                        boolean possuiRamoClienteIgual = false;
                        for (String ramo : ramosAtividadeProduto) {
                            if (ramo.equals(cliente.getRamoAtividade().getCodigo())) {
                                possuiRamoClienteIgual = true;
                                break;
                            }
                        }
                        if (!possuiRamoClienteIgual) {
                            addAjuste(new ItemPedidoAjuste(itemAtual, true, "Ramo de Atividade Exclusivo"));
                            continue;
                        }
                    }

                }

                // Any ItemPedidoException from the stock check is reported as insufficient stock,
                // whatever its message.
                try {
                    produto.validaQuantidadeEstoque(itemAtual.getQuantidadeVendida(),
                            produto.getListaEmbalagens(), itemAtual.getEmbalagem(), pedido.getFidelidade(), estoque, false, false);
                } catch (ItemPedidoException ex) {
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, "Estoque insuficiente"));
                    continue;
                }

                // A table with an empty freight-type list accepts any freight type.
                if (itemAtual.getTabela() != null
                        && !itemAtual.getTabela().getTiposFrete().isEmpty()
                        && !itemAtual.getTabela().getTiposFrete().contains(pedido.getFrete())) {
                    String mensagem = "Tabela de preços utilizada não permite comercialização com o novo tipo de frete selecionado";
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, mensagem));
                    continue;
                }

                if (produto.getPrecoMinimo() > 0) {
                    boolean semRegras = pedido.getTipoPedido() != null && pedido.getTipoPedido().isPoliticaSemRegras();
                    boolean ignoraNaoVenda = br.com.midatec.afv.parametro.Param.getParam().isIgnoraLimitesNaoVenda()
                            && pedido.getTipoPedido() != null
                            && (pedido.getTipoPedido().isBonificacao() || pedido.getTipoPedido().isTroca());

                    if (!semRegras
                            && !ignoraNaoVenda
                            && (MathUtil.Arre(itemAtual.getValorVenda(), mNumeroCasasDecimais) <
                            MathUtil.Arre(produto.getPrecoMinimo(), mNumeroCasasDecimais))) {
                        addAjuste(new ItemPedidoAjuste(itemAtual, true, "Preço abaixo do mínimo permitido"));
                        continue;
                    }
                }

                // The price object is looked up with the order's table and the product's own
                // packaging, not the item's. It stays null when either code is missing, which
                // switches off the table-based segregation rules below.
                PrecoProduto precoProduto = null;
                if (pedido.getTabelaPreco() != null
                        && pedido.getTabelaPreco().getCodigo() != null
                        && produto.getEmbalagem() != null
                        && produto.getEmbalagem().getCodigo() != null) {
                    precoProduto = produto.getPrecoObjeto(pedido.getTabelaPreco().getCodigo(), produto.getEmbalagem().getCodigo());
                }

                // A missing payment condition and a term the product does not allow produce the
                // same message.
                if (pedido.getCondicaoPagto() == null) {
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, "Condição de pagamento inválida"));
                    continue;
                } else if (!produto.validaPrazoPermitido(pedido.getCondicaoPagto().getCodigo())) {
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, "Condição de pagamento inválida"));
                    continue;
                }

                // Whether segregation is mandatory comes from the price object when segregation
                // per price table is on, and from the product otherwise. The check also needs the
                // per-segregation stock parameter.
                if (precoProduto != null
                        && (br.com.midatec.afv.parametro.Param.getParam().isUtilizaSegTabPreco()
                            ? precoProduto.isObrigaSegregacao()
                            : produto.isObrigaSegregacao())
                            && br.com.midatec.afv.parametro.Param.getParam().hasEstoquePorSegregacao()) {
                    StringBuilder estoqueInsuficienteSegregacao = new StringBuilder();
                    for (Segregacao segregacao :produto.getSegregacoes()) {
                        ItemPedidoSegregacao itemSegregacao =
                                getItemPedidoSegregacao(itemAtual, segregacao);

                        if (itemSegregacao != null && itemSegregacao.getQuantidade() > 0 &&
                                !segregacao.validaEstoque(produto, itemSegregacao.getQuantidade(),
                                        itemAtual.getEmbalagem())) {
                            estoqueInsuficienteSegregacao.append(segregacao.getCodigo());
                            estoqueInsuficienteSegregacao.append(", ");
                        }
                    }

                    // The codes that failed are joined with ", " and the trailing separator is cut
                    // off. For example, "Estoque insuficiente nas segregações: 01, 03".
                    if (!(estoqueInsuficienteSegregacao.toString().isEmpty())) {
                        estoqueInsuficienteSegregacao.insert(0, "Estoque insuficiente nas segregações: ");
                        estoqueInsuficienteSegregacao.replace(
                                estoqueInsuficienteSegregacao.length() - 2,
                                estoqueInsuficienteSegregacao.length(),
                                ""
                        );
                        addAjuste(new ItemPedidoAjuste(itemAtual, true,
                                estoqueInsuficienteSegregacao.toString()));
                        continue;
                    }
                }

                // The segregation count and supermarket-box rules come from the price object when
                // segregation per price table is on and a price object was found. Otherwise they
                // come from the product.
                if (br.com.midatec.afv.parametro.Param.getParam().isUtilizaSegTabPreco() && precoProduto != null) {
                    if (precoProduto.isSegregacao() && precoProduto.getQtdSegrSelecao() > 0) {
                        int quantidadeSelecionadaSegregacoes = itemAtual.getSegregacoes() != null
                                ? itemAtual.getSegregacoes().size() : 0;

                        if (quantidadeSelecionadaSegregacoes > precoProduto.getQtdSegrSelecao()) {
                            addAjuste(new ItemPedidoAjuste(itemAtual, true,  "Qtd. segregação máx ultrapassada"));
                            continue;
                        }
                    }

                    if (precoProduto.isSegregacaoCaixaSupermercado()) {
                        int de = itemAtual.getDe();
                        int ate = itemAtual.getAte();
                        String mensagem = Optional.of(itemAtual.getMensagem()).orElse("").trim();

                        // A value of -1 for de or ate means the range was not set. The range must
                        // run strictly upward, and the message must not be blank.
                        if (de == -1 || ate == -1 || de >= ate || StringUtils.isNullOrEmpty(mensagem)) {
                            addAjuste(new ItemPedidoAjuste(itemAtual, true,  "Segregação não informada"));
                            continue;
                        }
                    }
                } else {
                    if (produto.isSegregacao() && produto.getQtdSegrSelecao() > 0) {
                        int quantidadeSelecionadaSegregacoes = itemAtual.getSegregacoes() != null
                                ? itemAtual.getSegregacoes().size() : 0;

                        if (quantidadeSelecionadaSegregacoes > produto.getQtdSegrSelecao()) {
                            addAjuste(new ItemPedidoAjuste(itemAtual, true,  "Qtd. segregação máx ultrapassada"));
                            continue;
                        }
                    }

                    if (produto.isSegregacaoCaixaSupermercado()) {
                        int de = itemAtual.getDe();
                        int ate = itemAtual.getAte();
                        String mensagem = Optional.of(itemAtual.getMensagem()).orElse("").trim();

                        if (de == -1 || ate == -1 || de >= ate || StringUtils.isNullOrEmpty(mensagem)) {
                            addAjuste(new ItemPedidoAjuste(itemAtual, true,  "Segregação não informada"));
                            continue;
                        }
                    }
                }

                if (pedido.getTipoPedido().utilizaTabelaPreco()
                        && !tabelasPermitidas.isEmpty()
                        && !tabelaPrecosValida(tabelasPermitidas, itemAtual.getTabela())) {
                    addAjuste(new ItemPedidoAjuste(itemAtual, true, "Tabela de preço inválida"));
                    continue;
                }

                // Snapshot i is this item as it was before recalculation. With a promotion in the
                // snapshot, the current values minus that percentage, rounded to four places, must
                // equal the snapshot. For example, 100 at 10% gives 90. A mismatch records a
                // non-blocking adjustment carrying sale value times quantity and resets the
                // approval to "N". A match on a snapshot with a cut quantity records the
                // adjustment but keeps the approval.
                ItemPedido itemPedidoRecebido = mItensPedido.get(i);
                double percentualPromocao = itemPedidoRecebido.getPercentualPromocao();
                if (percentualPromocao > 0) {
                    double valorOriginalPromocao = MathUtil.Arre(itemAtual.getValorOriginal()
                            - (itemAtual.getValorOriginal() * percentualPromocao / 100), 4);
                    double valorVendaPromocao = MathUtil.Arre(itemAtual.getValorVenda()
                            - (itemAtual.getValorVenda() * percentualPromocao / 100), 4);

                    if (!MathUtil.roundEquals(valorOriginalPromocao, itemPedidoRecebido.getValorOriginal())
                            || !MathUtil.roundEquals(valorVendaPromocao, itemPedidoRecebido.getValorVenda())) {
                        double quantidadeCortada = itemAtual.getValorVenda() * itemAtual.getQuantidadeVendida();
                        addAjuste(new ItemPedidoAjuste(itemPedidoRecebido, false, quantidadeCortada, null));
                        itemAtual.setItemPropAprovado("N");
                    } else if (itemPedidoRecebido.getQuantidadeCortada() > 0) {
                        double quantidadeCortada = itemAtual.getValorVenda() * itemAtual.getQuantidadeVendida();
                        addAjuste(new ItemPedidoAjuste(itemPedidoRecebido, false, quantidadeCortada, null));
                    }
                } else if (!MathUtil.roundEquals(itemPedidoRecebido.getValorOriginal(), itemAtual.getValorOriginal())
                        || !MathUtil.roundEquals(itemPedidoRecebido.getValorVenda(), itemAtual.getValorVenda())) {
                    double quantidadeCortada = itemAtual.getValorVenda() * itemAtual.getQuantidadeVendida();
                    addAjuste(new ItemPedidoAjuste(itemPedidoRecebido, false, quantidadeCortada, null));
                    itemAtual.setItemPropAprovado("N");
                } else if (itemPedidoRecebido.getQuantidadeCortada() > 0) {
                    double quantidadeCortada = itemAtual.getValorVenda() * itemAtual.getQuantidadeVendida();
                    addAjuste(new ItemPedidoAjuste(itemPedidoRecebido, false, quantidadeCortada, null));
                }
            }
        }
    }

    /**
     * Loads the order's prices and commissions once and passes both maps to verificaItensPedido.
     */
    @Override
    protected void verificaItens(BasePedido<?> pedido) {
        if (pedido instanceof Pedido) {
            PrecoProdutoRep precoProdutoRep = PrecoProdutoRep.getInstance(GuaApp.getInstance());
            Map<String, PrecoProduto> precos = precoProdutoRep.getPorPedido((Pedido) pedido);
            HashMap<String, Comissao> comissoes = ComissaoRep.getInstance(GuaApp.getInstance()).getComissaoPedido((Pedido) pedido);

            verificaItensPedido((Pedido) pedido, precos, comissoes);
        }
    }
}
