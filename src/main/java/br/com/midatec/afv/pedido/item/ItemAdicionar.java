/*
 * Adds, updates and removes the items of one order (Pedido), turning a product, a quantity and
 * optional segregations, future stock choices or an explicit unit value into a fully priced
 * ItemPedido. The public adicionar overloads build a fresh ItemPedido with price table and
 * packaging, then pass it down a chain. First the price and unit value are resolved. Then the
 * product is reloaded with stock and prices, validaItem runs the checks, and bindItem copies
 * product and value data onto the item. Finally realizaCalculos applies verba, bonus verba, taxes,
 * freight, commission and margin. Only when every step succeeds is the item added to or replaced
 * in the order and the draft saved.
 */
package br.com.midatec.afv.pedido.item;

import android.content.Context;
import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.pedido.item.comissao.CalculaComissao;
import br.com.midatec.afv.pedido.item.frete.CalculaFrete;
import br.com.midatec.afv.pedido.item.impostos.CalculaItemImpostos;
import br.com.midatec.afv.pedido.item.margem.CalculaItemMargem;
import br.com.midatec.afv.pedido.item.verba.CalculaItemVerba;
import br.com.midatec.afv.pedido.item.verba.ErroAplicaItemVerba;
import br.com.midatec.afv.pedido.item.verbabonif.CalculaItemVerbaBonif;
import br.com.midatec.afv.pedido.item.verbabonif.ErroAplicaItemVerbaBonif;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.util.ArrayUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance works on the one order given to the constructor and reuses its verba balances and
 * context on every call.
 */
public class ItemAdicionar {

    private final Pedido pedido;
    /**
     * Decimal places of the order's company, read once at construction and used to round prices,
     * unit values and multiple quantities; realizaCalculos reads the default company's decimals
     * for commission instead.
     */
    private final int casasDecimais;
    private final ItemAdicionarValidator.Callback callback;
    /**
     * Built over the same callback this class reports to.
     */
    private final ItemAdicionarValidator validator;

    /**
     * The same balance object is given to CalculaItemVerba for every item this instance adds.
     */
    private final SaldoVerba saldoVerba;
    /**
     * The same bonus balance object is given to CalculaItemVerbaBonif for every item this instance
     * adds.
     */
    private final SaldoVerbaBonificacao saldoVerbaBonificacao;
    private Context mContext = GuaApp.getInstance();

    /**
     * The order must already carry its company, since its decimals are read here; a null order or
     * company throws at once.
     */
    public ItemAdicionar(ItemAdicionarValidator.Callback callback, Pedido pedido, SaldoVerba saldoVerba, SaldoVerbaBonificacao saldoVerbaBonificacao) {
        this.pedido = pedido;
        this.saldoVerba = saldoVerba;
        this.saldoVerbaBonificacao = saldoVerbaBonificacao;
        this.casasDecimais = pedido.getEmpresa().getEmpresaDecimais();
        this.callback = callback;
        this.validator = new ItemAdicionarValidator(callback);
    }

    /**
     * Copies quantity, values and product data onto the item once it has passed validation. The
     * parameter named pedido is the ItemPedido and shadows the order field. qtd arrives already
     * adjusted by the caller and goes through calculaQtdeMultipla again.
     */
    private void bindItem(ItemPedido pedido, Produto produto, ItemSegregacao pedidoSegregacao, double qtd,
                          PrecoProduto precoProduto, ItemValor itemValor, boolean consumo) {
        double qtdeMultiplo = calculaQtdeMultipla(produto, pedido.getEmbalagem(), qtd);

        // Without segregation lines the adjusted quantity is used; with them the sold quantity is
        // their rounded sum, so the split wins over qtd. Example: lines of 2 and 3.5 give 5.5
        // whatever qtd was.
        if (pedidoSegregacao.getSegregacoes() == null || pedidoSegregacao.getSegregacoes().isEmpty()) {
            pedido.setQuantidadeVendida(qtdeMultiplo);
        } else {
            pedido.setQuantidadeVendida(totalSegregacao(pedidoSegregacao));
        }

        // Without packaging the description is empty and the packaging quantity is 0, while volume
        // and weight below use a factor of 1 instead.
        pedido.setDescricaoEmbalagem((pedido.getEmbalagem() != null ? pedido.getEmbalagem().getCodigo() : ""));
        pedido.setQuantidadeEmbalagem((pedido.getEmbalagem() != null ? pedido.getEmbalagem().getQuantidade() : 0));
        pedido.setValorOriginal(itemValor.getValorOriginal());
        // Table value for the adjusted quantity, or 0 when there is no price.
        pedido.setValorTabela((precoProduto != null ? precoProduto.getValorTabela(qtdeMultiplo) : 0));
        pedido.setValorVenda(itemValor.getValorUnitario());
        pedido.setValorBruto(itemValor.getValorBruto());
        pedido.setValorDesconto(itemValor.getDescontoValor());
        pedido.setDesconto(itemValor.getDescontoPercentual());
        pedido.setTabelaPreco((pedido.getTabela() != null ? pedido.getTabela().getCodigo() : ""));
        pedido.setCodigoProduto(produto.getCodigo());
        pedido.setCondPgtoItem(produto.getCondPgtoItem());
        pedido.setDescricaoProduto(produto.getDescricao());
        pedido.setReferenciaProduto(produto.getReferencia());
        pedido.setCustoProduto(produto.getPrecoCusto());
        pedido.setClassificacaoFiscal(produto.getNcm());
        pedido.setCodigoCest(produto.getCodigoCest());
        pedido.setDesembuteIpi(produto.getDesembuteIpi());
        pedido.setMarca(produto.getCodigoMarca());
        pedido.setEan13(produto.getEan13());
        pedido.setDun14(produto.getDun14());
        pedido.setSegregacoes(pedidoSegregacao.getSegregacoes());
        pedido.setObservacao(pedidoSegregacao.getObservacao());
        pedido.setCodigoComissao(precoProduto.getCodigoComissao());
        double fatorEmbalagem = (pedido.getEmbalagem() != null ? pedido.getEmbalagem().getQuantidade() : 1);
        // Volume is the product's volume string parsed as a double, times the packaging factor and
        // the sold quantity. Example: "0.5" with a pack of 12 and 3 sold gives 18.0. A volume that
        // is not a number makes Double.parseDouble throw, which ends the add.
        double volumeCalculado = Double.parseDouble(produto.getVolume()) * fatorEmbalagem * pedido.getQuantidadeVendida();
        Log.i("ItemAdicionar", "Volume calc for " + produto.getCodigo()
            + ": volume=" + produto.getVolume() + " * emb=" + fatorEmbalagem
            + " * qtd=" + pedido.getQuantidadeVendida() + " = " + volumeCalculado);
        pedido.setVolume(volumeCalculado);
        // Gross and net weight follow the same rule as volume: product value × packaging factor ×
        // sold quantity.
        pedido.setPeso(produto.getPesoBruto()
                * (pedido.getEmbalagem() != null ? pedido.getEmbalagem().getQuantidade() : 1) * pedido.getQuantidadeVendida());
        pedido.setPesoLiquido(produto.getPesoLiquido()
                * (pedido.getEmbalagem() != null ? pedido.getEmbalagem().getQuantidade() : 1) * pedido.getQuantidadeVendida());
        pedido.setValorAquisicao(produto.getValorAquisicao());
        pedido.setFatorVenda(produto.getQtdEmbalagem());
        pedido.setRetorno(itemValor.getValorRetorno());
        pedido.setRetornoMarkup(itemValor.getValorRetornoMarkup());
        pedido.setTotalRetornoPago(itemValor.retornoPagoCalculado());
        pedido.setTotalRetornoCobrado(itemValor.retornoCobradoCalculado());
        // The promotional discount percentage for the quantity is stored as a factor through
        // MathUtil.percentualToFator.
        pedido.setFatorDescontoPromocional(MathUtil.percentualToFator(precoProduto.getDescontoPromocao(qtdeMultiplo)));
        pedido.setConsumo(consumo);
    }

    /**
     * Adjusts a requested quantity to what the order allows. Order types that permit units get qtd
     * back unchanged. Otherwise, a client that requires pack multiples has the quantity moved with
     * MathUtil.nextMultiple against the product's pack size. Any other client has it adjusted by
     * the chosen packaging's multiple rule.
     */
    private double calculaQtdeMultipla(Produto produto, Embalagem embalagem, double qtd) {

        if (!pedido.getTipoPedido().permiteUnidade()) {
            if (pedido.getCliente().isObrigarMultploEmb()) {
                // The quantity moves only when its remainder by the product pack size, rounded to
                // 4 places, is not zero and the chosen packaging does not already hold that pack
                // size. Example: 10 with a product pack of 6 leaves remainder 4, so it is
                // replaced; 12 leaves 0 and is kept.
                if (MathUtil.Arre(qtd % produto.getQtdEmbalagem(), 4) != 0 &&
                        produto.getQtdEmbalagem() != embalagem.getQuantidade()) {
                    qtd = MathUtil.nextMultiple(qtd, produto.getQtdEmbalagem());
                }
            } else {
                // No packaging, or a packaging multiple of 1 or less, leaves qtd unchanged.
                if (embalagem != null && embalagem.getQuantidadeMultiplo() > 1) {
                    double qtdeMultiplo = embalagem.retornaQtdMultipla(qtd, casasDecimais);

                    if (qtdeMultiplo != qtd) {
                        qtd = qtdeMultiplo;
                    }
                }
            }
        }

        return qtd;
    }

    /**
     * Computes the base price before discounts. It is the price for the quantity times the general
     * factor, plus per-volume freight when freight is embedded in the order.
     */
    private double calculaValorOriginal (Produto produto, PrecoProduto precoProduto, double qtdeMultiplo, Embalagem embalagem) {
        double valorOriginal;
        double percentualFrete = pedido.getPercentualFrete();
        double vrMetroCubicoFrete = pedido.getVrMetroCubicoFrete();
        // The freight record is looked up for the product, the client, and the client's freight
        // for the first character of the order's freight code and the company; an empty freight
        // code makes charAt(0) throw.
        Frete freteAux = ProdutoFreteRep.getInstance().getProdutoFrete(produto, pedido.getCliente(),
                pedido.getCliente().getFrete(pedido.getFrete().charAt(0), pedido.getEmpresa().getCodigo()));

        // Values from the product freight record replace the order's only when they are zero or
        // more; a negative value keeps the order's value.
        if(freteAux.getValorMetroCubico() >= 0) {
            vrMetroCubicoFrete = freteAux.getValorMetroCubico();
        }

        if(freteAux.getPercentualFrete() >= 0) {
            percentualFrete = freteAux.getPercentualFrete();
        }

        // Example: a price of 100 for this quantity and a general factor of 1.155 give 115.5.
        valorOriginal = precoProduto.getPreco(qtdeMultiplo) * getFatorGeral(produto.getCodigo(), percentualFrete);

        // Freight per cubic metre is added only when freight is embedded, item-level freight
        // unbundling is off and the rate is positive. Example: volume 0.02 with a pack of 10 at 50
        // per cubic metre adds 10.0. This term uses the product volume and packaging, not the
        // quantity.
        if(!Param.getParam().isDesembuteFreteItem() && pedido.isFreteEmbute() && vrMetroCubicoFrete > 0) {
            valorOriginal += Double.parseDouble(produto.getVolume()) * (embalagem!= null ? embalagem.getQuantidade() : 1) * vrMetroCubicoFrete;
        }

        return valorOriginal;
    }

    /**
     * Financial factor from the order's client, payment condition, price table, average term,
     * freight mode, the given freight percentage, company and order type.
     */
    private double getFatorFinanceiro(double percentualFrete) {

        return FatorFinanceiro.getFator(pedido.getCliente(), pedido.getCondicaoPagto(),pedido.getTabelaPreco(),
                pedido.getPrazoMedio(), pedido.isFreteEmbute(), percentualFrete, pedido.getEmpresa(),
                pedido.getTipoPedido());
    }

    private double getFatorGeral(String codigoProduto, double percentualFrete) {

        double fatorFinanceiro = getFatorFinanceiro(percentualFrete);

        // The client-product factor scales the financial factor as fator × (1 + produtoCliente).
        // Example: 1.05 and 0.1 give 1.155; a client-product factor of 0 leaves 1.05.
        return fatorFinanceiro + (fatorFinanceiro * getFatorProdutoCliente(codigoProduto));
    }

    private double getFatorProdutoCliente (String codigoProduto) {

        return ClienteProdutoDescontoRep.getInstance().getFatorDesconto(pedido.getCliente().getCodigoCliente(), codigoProduto);
    }

    /**
     * Matches on product code only, so an item with another packaging or table still counts as the
     * same product.
     */
    private ItemPedido getItemPedido (Produto produto){
        return getItemPedido(produto.getCodigo());
    }

    /**
     * Returns the product's price for the table and packaging codes, or null when either is
     * missing or no price matches; callers treat null as no price and skip the unit value
     * calculation.
     */
    private PrecoProduto getPrecoProduto(Produto produto, TabelaPrecos tabelaPrecos, Embalagem embalagem) {
        if (tabelaPrecos != null && embalagem != null) {
            PrecoProduto auxPreco = produto.getPrecoObjeto(tabelaPrecos.getCodigo(), embalagem.getCodigo());

            if (auxPreco != null) {
                return auxPreco;
            }
        }
        return null;
    }

    /**
     *
     * Obtem o {@link Produto} completo, com segregações, estoque e preços carregados.
     */
    private Produto getProduto(Produto produtoOriginal) {

        // The product is read again by company and code so that stock, segregations and client
        // prices are current. The packaging and price object of the passed product are then copied
        // onto it, which is how a price set by getValorUnitario reaches later steps.
        Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).selecionaProduto(
                pedido.getEmpresa().getCodigo(), produtoOriginal.getCodigo());
        produto.setHasSegregacao(
                ProdutoRep.getInstance(GuaApp.getInstance()).produtoHasSegregacao(produto.getCodigo()));

        // Stock depends on order type, loyalty value and the ERP order number, not only on the
        // product.
        Double qtdEstoque = EstoqueRep.getInstance(GuaApp.getInstance()).getEstoque(pedido.getEmpresa(), produtoOriginal, pedido.getTipoPedido(), pedido.getFidelidade(), pedido.getNumeroPedidoERP());
        produto.setQtdEstoque(qtdEstoque);
        produto.setSegregacoes(SegregacaoRep.getInstance(GuaApp.getInstance()).getAllItens(produtoOriginal));
        produto.setPrecos(PrecoProdutoRep.getInstance(GuaApp.getInstance()).getAllPorProduto(produtoOriginal
                , pedido.getCliente().getCodigoCliente()));
        produto.setEmbalagem(produtoOriginal.getEmbalagem());
        produto.setPreco(produtoOriginal.getPreco());

        return produto;
    }

    /**
     * Table record for the price's table and company codes, or null when there is no price.
     */
    private TabelaPrecos getTabelaPrecos(PrecoProduto precoProduto) {
        if (precoProduto != null) {
            return TabelaPrecoRep.getInstance(GuaApp.getInstance()).getById(
                    precoProduto.getTabela(), precoProduto.getCodigoEmpresa());
        }

        return null;
    }

    private Tributacao getTributacao(Produto produto) {

        // Order types without a price table query taxation by product code and NCM; the others
        // pass the whole product.
        if (!pedido.getTipoPedido().utilizaTabelaPreco()) {
            return TributacaoMargemRep.getInstance(GuaApp.getInstance()).getTributacaoMargemFormaPreco(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getCodigo(), produto.getNcm(), pedido.getFidelidade());
        }
        return TributacaoMargemRep.getInstance(GuaApp.getInstance()).getTributacaoMargem(
                pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto,
                pedido.getFidelidade());
    }

    /**
     *
     * Obtem o valor unitário do item, aplicando o desconto acumulado, os acréscimos da tabela de preços,
     * o percentual da tabela do cliente e, quando configurado, o valor ideal da margem.
     */
    private double getValorUnitario(Produto produtoOriginal, PrecoProduto precoProduto, double qtd, Embalagem embalagem) {
        // A missing price yields 0, which the eight-argument adicionar replaces with the item's
        // gross value.
        if(precoProduto == null) return 0;

        // With a price table a new PrecoProduto is built from the given one, so the price written
        // at the end goes on that object; otherwise the price comes from the repository for the
        // product and order.
        PrecoProduto auxPreco = pedido.getTipoPedido().utilizaTabelaPreco() ? new PrecoProduto(precoProduto) : ProdutoRep.sInstance.getPorProduto(produtoOriginal, pedido);
        Comissao comissao = ComissaoRep.getInstance(GuaApp.getInstance()).getById(auxPreco.getCodigoComissao());
        double auxTot = pedido.getDescontoAcumulado();
        // The accumulated discount becomes a multiplier. Example: 10 gives 1 - 0.1 = 0.9.
        auxTot = (double) 1 - auxTot / 100;
        // Table orders go through calculaValorOriginal (factors and freight); others take the
        // repository price for the quantity as it is.
        double valorOriginal = (pedido.getTipoPedido().utilizaTabelaPreco() ? calculaValorOriginal(produtoOriginal, precoProduto, qtd, embalagem) : auxPreco.getPreco(qtd));

        // When enabled, a non-zero header bonus percentage grosses the price up so that removing
        // that percentage restores it. Example: 90 with 10% becomes 90 / 0.9 = 100.
        if (Param.getParam().isConsPercBoniCabFatorFormPreco()) {
			double percentualBonificacao = pedido.getPercentualBonificacao();
			if(percentualBonificacao != 0) {
				valorOriginal = valorOriginal / ((100 - percentualBonificacao) / 100);
			}
		}

        double valorAcrescimoTabPreco = Param.getParam().getAcrescimoTabelaPreco();
        // The table surcharge is applied only once. It goes either here on the original price,
        // which then carries it, or further down on the unit value. Example: 5% on 100 gives 105.
        if (Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
            valorOriginal += (valorAcrescimoTabPreco / 100) * valorOriginal;
        }

        double valorUnitario;
        if(!auxPreco.isNaoAlteraPreco()) {
            // When the price may be changed, the unit value is the discounted original rounded to
            // the company's decimals. Example: 105 × 0.9 = 94.5.
            valorUnitario = MathUtil.Arre(valorOriginal * auxTot, casasDecimais);
        } else {
            // When the price may not be changed, the order discount is divided back out and the
            // result is not rounded. Example: 105 × 0.9 with an order discount of 10 gives 94.5 /
            // 0.9 = 105.
            valorUnitario = (valorOriginal * auxTot) / ((double) 1 - (pedido.getDesconto() / 100));
        }

        // The client's table percentage is added when aplicaPercentualTabela() returns false.
        // Example: 5% on 94.5 adds 4.725.
        if(!pedido.getCliente().aplicaPercentualTabela()) {
            double percTabPreco = ((pedido.getCliente().getPercentualTabela() / 100) * valorUnitario);
            valorUnitario += percTabPreco;
        }

        if (!Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
            valorUnitario += (valorAcrescimoTabPreco / 100) * valorUnitario;
        }

        // Marks an existing item of this product as having had the surcharge applied; the item is
        // looked up by code.
        if (getItemPedido(produtoOriginal) != null) {
            getItemPedido(produtoOriginal).setAcrescimoTabelaPrecoAplicado(true);
        }

        double valorIdeal = 0;
        // The ideal value, for a quantity of 1, is computed only when margin value or semaphore
        // display is on; otherwise it stays 0.
        if (Param.getParam().isExibeValorMargem() || Param.getParam().isExibeSemaforo()) {
            valorIdeal = MargemService.getInstance(GuaApp.getInstance()).getValorIdeal(1, valorUnitario,
                    produtoOriginal, embalagem, pedido, comissao, auxPreco, getTributacao(produtoOriginal),
                    getItemPedido(produtoOriginal));
        }

        // With isMargemAlegrete on, the original price always becomes the ideal value, which is 0
        // when margin display is off. The unit value becomes the ideal value only for commissions
        // flagged as margin.
        if (Param.getParam().isMargemAlegrete()) {
            valorOriginal = valorIdeal;
        }
        if (comissao != null && comissao.isMargem() && Param.getParam().isMargemAlegrete()) {
            valorUnitario = valorIdeal;
        }

        // The final original price goes on the price object, and that object replaces the
        // product's price, so each call changes the product it was given.
        auxPreco.setPreco(valorOriginal);
        produtoOriginal.setPreco(auxPreco);
        return valorUnitario;
    }

    /**
     * Verba already held by this product's item in the order, or 0 for a product not yet in it;
     * given to CalculaItemVerba as the previous verba.
     */
    private double getValorVerbaUtilizada(Produto produto) {
        ItemPedido auxItemPedido = getItemPedido(produto);
        if(auxItemPedido != null){
            return auxItemPedido.getVerbaTotal();
        }
        return 0d;
    }

    /**
     * Runs the money calculations for a validated, bound item in a fixed order: verba, bonus
     * verba, taxes, freight, commission, then margin when displayed. A verba or bonus verba error
     * stops the chain. It then calls removeVerbaAnterior or removeSaldoAnterior on the order and
     * returns false, so the item is not added.
     */
    private boolean realizaCalculos(ItemPedido pedidoItem, Produto produto, double porcentagemComissao, PrecoProduto precoProduto, double fidelidade, ItemValor itemValor) {

        // A null commission code is looked up as an empty string.
        Comissao comissao = ComissaoRep.getInstance(GuaApp.getInstance()).getById(precoProduto.getCodigoComissao() != null
                ? precoProduto.getCodigoComissao() : "");

        CalculaItemVerba verba = new CalculaItemVerba(itemValor, precoProduto, saldoVerba);
        verba.setSaldoVerbaAnterior(getValorVerbaUtilizada(produto));
        // Each verba error is forwarded unchanged to the shared callback.
        verba.aplicar(pedido, comissao, new ErroAplicaItemVerba() {
            @Override
            public void onErrorDescontoFlex(double porcentagemDescontoFlex) {
                callback.onErrorDescontoFlex(porcentagemDescontoFlex);
            }

            @Override
            public void onErrorItemMargem() {
                callback.onErrorItemMargem();
            }

            @Override
            public void onErrorSaldoNegativo(double saldoAtual, double saldoNecessario, double valorTotalItem) {
                callback.onErrorSaldoNegativo(saldoAtual, saldoNecessario, valorTotalItem);
            }

            @Override
            public void onErrorSaldoVerbaNaoEncontrado() {
                callback.onErrorSaldoVerbaNaoEncontrado();
            }
        });
        if (verba.hasError()) {
            verba.removeVerbaAnterior(pedido);
            return false;
        }
        // Stored on the item only after the verba check has passed.
        pedidoItem.setVerbaTotal(verba.getValorVerba());

        // Starts from the bonus verba already on the item.
        CalculaItemVerbaBonif calcBonif = new CalculaItemVerbaBonif(itemValor, saldoVerbaBonificacao, pedidoItem.getVerbaBonificada());
        calcBonif.aplicar(pedido, new ErroAplicaItemVerbaBonif() {
            @Override
            public void onErrorSaldoVerbaBonifUltrapassado(double saldoNecessario) {
                callback.onErrorSaldoVerbaBonifUltrapassado(saldoNecessario);
            }
        });
        if (calcBonif.hasError()) {
            calcBonif.removeSaldoAnterior(pedido);
            return false;
        }
        pedidoItem.setVerbaBonificada(calcBonif.getValorVerbaBonif());

        new CalculaItemImpostos(fidelidade).aplicar(pedido, pedidoItem, produto);
        new CalculaFrete().aplicar(pedido, pedidoItem);

        // Commission uses the default company's decimals, which may differ from casasDecimais of
        // the order's company.
        int decimais = EmpresaRep.getInstance(GuaApp.getInstance()).getEmpresaPadrao().getEmpresaDecimais();

        new CalculaComissao().aplicar(pedidoItem, comissao, porcentagemComissao, pedido ,decimais, mContext);
        // Margin is computed under the same display condition that governs the ideal value in
        // getValorUnitario.
        if (Param.getParam().isExibeValorMargem() || Param.getParam().isExibeSemaforo()) {
            new CalculaItemMargem().aplicar(pedido, pedidoItem, produto, comissao, getTributacao(produto));
        }
        return true;
    }

    private void setMargemComissao (ItemPedido itemPedido) {
        double indiceAjusteOperacional = Param.getParam().getIndiceAjusteOperacional();
        double margemContribuicao = itemPedido.getMargemReal();
        // The contribution margin is the real margin, scaled by the operational adjustment index
        // only when that index is positive. Example: 20 with 0.9 gives 18; with 0 it stays 20.
        if (indiceAjusteOperacional > 0) {
            margemContribuicao *= indiceAjusteOperacional;
        }
        itemPedido.setMargemContribuicao(margemContribuicao);
    }

    private double totalSegregacao (ItemSegregacao segregacao) {
        double total = 0;

        for (ItemPedidoSegregacao itemPedidoSegregacao : segregacao.getSegregacoes()) {
            total += itemPedidoSegregacao.getQuantidade();
        }

        // The sum of the line quantities is rounded to 4 places; example: 1.5 and 2.25 give 3.75.
        // The list must not be null.
        return MathUtil.Arre(total, 4);
    }

    /**
     * Runs the checks in order and returns false at the first failure; then nothing is bound or
     * saved. It may also fill the segregation with a single line, changing the local adjusted
     * quantity used by the later checks.
     */
    private boolean validaItem(ItemPedido itemPedido, Produto produtoCompleto, ItemSegregacao segregacao, double qtdeMultiplo, double porcentagemComissao, PrecoProduto auxPreco, double fidelidade, double valorUnitario, ItemValor itemValor, EntradaProduto auxEntrada,boolean isPromocao) {
        if (!isAdicionar(produtoCompleto, pedido)) return false;
        if (!validator.quantidadeValidate(qtdeMultiplo)) return false;
        if (!validator.ramoAtividadeValidate(produtoCompleto, pedido)) return false;
        if (produtoCompleto.isSegregacao()) {
            // For mandatory segregation, the rule comes from the price when isUtilizaSegTabPreco
            // is on and from the product otherwise. When the product has exactly one segregation
            // or none were supplied, a single line is built from the product's first segregation,
            // holding the whole quantity.
            if(Param.getParam().isUtilizaSegTabPreco()){
                if(auxPreco.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO && (produtoCompleto.getSegregacoes().size() == 1 || (segregacao.getSegregacoes() == null || segregacao.getSegregacoes().isEmpty()))){
                    ArrayList<ItemPedidoSegregacao> segregacoes = new ArrayList<>();

                    if(produtoCompleto.getSegregacoes() != null && !produtoCompleto.getSegregacoes().isEmpty()){
                        Segregacao auxSegregacao = produtoCompleto.getSegregacoes().get(0);

                        ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao();
                        // The line quantity follows the segregation's multiple when it has one
                        // above 0; otherwise it goes through calculaQtdeMultipla again.
                        double auxQtdMultiplo = auxSegregacao.getQtdMultiplo() > 0 ? auxSegregacao.retornaQtdMultipla(qtdeMultiplo, casasDecimais) : 0;
                        qtdeMultiplo = auxQtdMultiplo > 0 ? auxQtdMultiplo : calculaQtdeMultipla(produtoCompleto, itemPedido.getEmbalagem(), qtdeMultiplo);

                        itemPedidoSegregacao.setCodigoEmpresa(produtoCompleto.getCodigoEmpresa());
                        itemPedidoSegregacao.setCodigoProduto(produtoCompleto.getCodigo());
                        itemPedidoSegregacao.setQuantidade(qtdeMultiplo);
                        itemPedidoSegregacao.setDescricao(auxSegregacao.getDescricao());
                        itemPedidoSegregacao.setCodigoSegregacao(auxSegregacao.getCodigo());
                        itemPedidoSegregacao.setCodigoTipoPedido(pedido.getTipoPedido().getCodigo());
                        itemPedidoSegregacao.setCodigoPedido(pedido.getNumeroPedidoERP());
                        segregacoes.add(itemPedidoSegregacao);

                        // The list is set on the caller's ItemSegregacao, so bindItem later takes
                        // the sold quantity from this line.
                        segregacao.setSegregacoes(segregacoes);
                    }
                }
            } else if (produtoCompleto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO && (produtoCompleto.getSegregacoes().size() == 1 || (segregacao.getSegregacoes() == null || segregacao.getSegregacoes().isEmpty()))) {
                // Same single-line fill as above, driven by the product's segregation type.
                ArrayList<ItemPedidoSegregacao> segregacoes = new ArrayList<>();

                if (produtoCompleto.getSegregacoes() != null && !produtoCompleto.getSegregacoes().isEmpty()) {
                    Segregacao auxSegregacao = produtoCompleto.getSegregacoes().get(0);

                    ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao();
                    double auxQtdMultiplo = auxSegregacao.getQtdMultiplo() > 0 ? auxSegregacao.retornaQtdMultipla(qtdeMultiplo, casasDecimais) : 0;
                    qtdeMultiplo = auxQtdMultiplo > 0 ? auxQtdMultiplo : calculaQtdeMultipla(produtoCompleto, itemPedido.getEmbalagem(), qtdeMultiplo);

                    itemPedidoSegregacao.setCodigoEmpresa(produtoCompleto.getCodigoEmpresa());
                    itemPedidoSegregacao.setCodigoProduto(produtoCompleto.getCodigo());
                    itemPedidoSegregacao.setQuantidade(qtdeMultiplo);
                    itemPedidoSegregacao.setDescricao(auxSegregacao.getDescricao());
                    itemPedidoSegregacao.setCodigoSegregacao(auxSegregacao.getCodigo());
                    itemPedidoSegregacao.setCodigoTipoPedido(pedido.getTipoPedido().getCodigo());
                    itemPedidoSegregacao.setCodigoPedido(pedido.getNumeroPedidoERP());
                    segregacoes.add(itemPedidoSegregacao);

                    segregacao.setSegregacoes(segregacoes);
                }
            }
            // Segregation validation sees the filled list and any adjusted quantity.
            if (!validator.segregacaoValidate(produtoCompleto, segregacao, qtdeMultiplo)) return false;
        }
        if (!validator.valorUnitarioValidate(valorUnitario)) return false;
        if(!validator.precoMinimoValidate(produtoCompleto, pedido, valorUnitario, casasDecimais)) return false;
        if (!validator.comissaoValidate(porcentagemComissao)) return false;
        if (!validator.precoLimitesValidate(produtoCompleto, auxPreco, qtdeMultiplo)) return false;
        // Fixed price and packaging are checked only for orders that use a price table.
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            if (!validator.precoFixoValidate(pedido, itemPedido.getTabela()))
                return false;
        }
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            if (!validator.embalagemValidate(produtoCompleto, itemPedido.getEmbalagem(), qtdeMultiplo))
                return false;
        }
        if (!validator.prazoPermitidoValidate(produtoCompleto, pedido.getCondicaoPagto().getCodigo()))
            return false;

        double qtdEstoque = 0;
        if (auxEntrada != null) {
            qtdEstoque = FormatUtil.toDouble(auxEntrada.getQtdEstoque());
        }

        // With either entry-selection parameter on, stock is the total of the entries
        // getAllPorProduto returns for "P". The total is divided by the packaging multiple when
        // the packaging holds more than one unit and multiplied by it otherwise. Example: 120 with
        // a multiple of 12 gives 10.
        if (Param.getParam().isSelecionaProximasEntradas() || Param.getParam().isPermiteSelecaoEntradaFutura()) {
            List<EntradaProduto> auxEntradas = EntradaProdutoRep.getInstance(GuaApp.getInstance()).getAllPorProduto(produtoCompleto.getCodigo(), "P");

            getQuantidadeTotalProximasEntradas(auxEntradas);

            if (itemPedido.getEmbalagem().getQuantidade() > 1) {
                qtdEstoque = getQuantidadeTotalProximasEntradas(auxEntradas) / itemPedido.getEmbalagem().getQuantidadeMultiplo();
            } else {
                qtdEstoque = getQuantidadeTotalProximasEntradas(auxEntradas) * itemPedido.getEmbalagem().getQuantidadeMultiplo();
            }
        } else if (!produtoCompleto.hasSegregacao()
                && Param.getParam().isPermiteSelecaoEstoqueFuturo()
                && !itemPedido.getEstoquesFuturos().isEmpty()) {
            // Otherwise, products without segregation that have chosen future stocks use the sum
            // of those stocks. The sum is divided by the packaging quantity when above 1 and
            // multiplied by it otherwise. Example: 240 with a pack of 12 gives 20.
            double totalEstoques = ArrayUtil.sum(Collections2.transform(itemPedido.getEstoquesFuturos(), EstoqueEmpresaFuturo::getEstoque));
            double fatorEmbalagem = itemPedido.getEmbalagem().getQuantidade();

            if(fatorEmbalagem > 1) {
                qtdEstoque = totalEstoques / fatorEmbalagem;
            } else {
                qtdEstoque = totalEstoques * fatorEmbalagem;
            }
        }

        // The last argument is fixed to true; isPromocao carries the caller's flag.
        if (!validator.estoqueValidate(produtoCompleto, qtdeMultiplo, produtoCompleto.getListaEmbalagens(), itemPedido.getEmbalagem(), fidelidade, qtdEstoque, isPromocao,true))
            return false;
        if (!validator.retornoValidate(itemValor)) return false;
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            Limite limite = LimiteRep.getInstance(GuaApp.getInstance()).getLimite(pedido.getCliente().getCodigoCliente(),
                    pedido.getEmpresa().getCodigo(), produtoCompleto.getCodigo());

            // For table orders, trades and bonus orders skip the limit check when
            // isIgnoraLimitesNaoVenda is on; it is the last check, so returning true here accepts
            // the item.
            if (Param.getParam().isIgnoraLimitesNaoVenda() && (pedido.getTipoPedido().isTroca() || pedido.getTipoPedido().isBonificacao())) {
                return true;
            }

            if (!validator.limitesValidate(produtoCompleto, auxPreco, pedido.getTipoPedido(), itemValor, limite, itemPedido))
                return false;
        }
        return true;
    }

    /**
     * If the order holds an item equal to this one by ItemPedido.equals, that item is replaced at
     * its index and an update is reported. Otherwise the item gets the next entry sequence and an
     * insert is reported. Example: with 3 items the new one gets sequence 4.
     */
    protected void addItemPedido(Produto produto,ItemPedido pedidoItem) {
        if (pedido.getItens().contains(pedidoItem)) {
            int index = pedido.getItens().indexOf(pedidoItem);
            pedido.alteraItem(pedidoItem, index);
            callback.onSuccessSaveOrUpdate(produto,pedidoItem, false);
        } else {
            pedidoItem.setSequenciaDigitacao(pedido.getItens().size() + 1);
            pedido.addItem(pedidoItem);
            callback.onSuccessSaveOrUpdate(produto,pedidoItem, true);
        }
    }

    /**
     * Entry point for a product with optional segregation and explicit unit value. The price table
     * is set only for table orders, the product's packaging is used, and the explicit value may
     * override the computed one.
     */
    public void adicionar(Produto produto, double qtd,
                          ItemSegregacao pedidoSegregacao, Double valorUnitario) {
        ItemPedido pedidoItem = new ItemPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            pedidoItem.setTabela(getTabelaPrecos(produto.getPreco()));
        }
        pedidoItem.setEmbalagem(produto.getEmbalagem());

        adicionar(pedidoItem, produto, qtd, pedidoSegregacao, valorUnitario, true);
    }

    /**
     * Sums the stock strings of the entries as whole numbers through FormatUtil.getInt; an empty
     * list gives 0.
     */
    public double getQuantidadeTotalProximasEntradas(List<EntradaProduto> entradaProdutos) {
        int qtdTotalEstoque = 0;

        for (EntradaProduto entradaProduto : entradaProdutos) {
            qtdTotalEstoque += FormatUtil.getInt(entradaProduto.getQtdEstoque());
        }

        return qtdTotalEstoque;
    }

    /**
     * Decides whether the product may go into the order at all; each && chain stops at the first
     * failing validator.
     */
    public boolean isAdicionar (Produto produto, BasePedido pedido) {
        boolean isSemTabelaPreco = !pedido.getTipoPedido().utilizaTabelaPreco();
        Comissao comissao = null;

        // Only orders without a price table look up a price and pick a commission; for table
        // orders comissao stays null and is not used.
        PrecoProduto auxPreco = isSemTabelaPreco ? ProdutoRep.sInstance.getPorProduto(produto, pedido) : null;

        if(auxPreco != null){
            // Each flag is 1 when that side treats a zero ideal value as real and its ideal is 0.
            int cliMargemZerada = pedido.getCliente().isConsideraValorIdealZero() && pedido.getCliente().getMargemIdeal() == 0 ? 1 : 0;
            int proMargemZerada = produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0 ? 1 : 0;
            String codigoComissao;

            // Both branches pick the same code. A client ideal margin of 0 not treated as real
            // picks the product's commission. Failing that, a product ideal contribution of 0 not
            // treated as real picks the client's. Otherwise the side with the smaller ideal wins,
            // ties going to the product. Example: contribution 15 against margin 20 picks the
            // product's code.
            if(pedido.getValorMargemIdealCab() > 0) {
                codigoComissao = cliMargemZerada == 0 && pedido.getCliente().getMargemIdeal() == 0 ? produto.getCodComissao() : (proMargemZerada == 0 && produto.getContribuicaoIdeal() == 0 ? pedido.getCliente().getCodComissao() : (Math.min(produto.getContribuicaoIdeal(), pedido.getCliente().getMargemIdeal()) == produto.getContribuicaoIdeal() ? produto.getCodComissao() : pedido.getCliente().getCodComissao()));
            } else {
                codigoComissao = !pedido.getCliente().isConsideraValorIdealZero() && pedido.getCliente().getMargemIdeal() == 0 || !produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0 ? (!pedido.getCliente().isConsideraValorIdealZero() && pedido.getCliente().getMargemIdeal() == 0 ? produto.getCodComissao() : pedido.getCliente().getCodComissao()) : (Math.min(produto.getContribuicaoIdeal(), pedido.getCliente().getMargemIdeal()) == produto.getContribuicaoIdeal() ? produto.getCodComissao() : pedido.getCliente().getCodComissao());
            }

            // Without a price, comissao stays null for the last check.
            comissao = ComissaoRep.getInstance(GuaApp.getInstance()).getById(codigoComissao);
        }

        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            return validator.precoValidade(produto)
                    && validator.hasEmbalagemValidate(produto.getEmbalagem())
                    && validator.hasSegregacaoValidate(produto)
                    && validator.periodoSuspensaoValidade(produto)
                    && validator.vendaAutorizadaValidade(produto, pedido);
        } else {
            // Orders without a price table skip the price validity and packaging checks and check
            // the commission margin instead.
            return validator.hasSegregacaoValidate(produto)
                    && validator.periodoSuspensaoValidade(produto)
                    && validator.vendaAutorizadaValidade(produto, pedido)
                    && validator.produtoSemTabelaComissaoMargemValidade(produto, comissao, pedido.getTipoPedido().utilizaTabelaPreco());
        }
    }

    /**
     * Deletes the order's item for the product and reports it; a product with no item does
     * nothing.
     */
    public void remover(Produto produto) {
        ItemPedido itemPedido = getItemPedido(produto);
        if (itemPedido != null) {
            pedido.deleteItem(itemPedido);
            callback.onSuccessDelete(produto, itemPedido);
        }
    }

    /**
     * Linear search returning the first item whose product code equals the given code, or null.
     */
    private ItemPedido getItemPedido(String codigoProduto){
        for (ItemPedido itemPedido : pedido.getItens()) {
            if (codigoProduto.equals(itemPedido.getCodigoProduto())) {
                return itemPedido;
            }
        }

        return null;
    }

    /**
     * Entry point with future stock choices and an explicit value. The price table is always set,
     * even for orders without one. No segregation is passed, so the item's own segregations are
     * used later.
     */
    public void adicionar(Produto produto, double qtd, List<EstoqueEmpresaFuturo> estoques,Double valorUnitario) {
        ItemPedido pedidoItem = new ItemPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());
        pedidoItem.setTabela(getTabelaPrecos(produto.getPreco()));
        pedidoItem.setEmbalagem(produto.getEmbalagem());
        pedidoItem.setEstoquesFuturos(estoques);

        adicionar(pedidoItem, produto, qtd, null, valorUnitario, true);
    }

    /**
     * Future stock without an explicit value; isAlteraValorVenda false keeps the computed or
     * discounted value. The local ItemPedido shadows the order field, hence this.pedido.
     */
    public void adicionar(Produto produto, double qtd, List<EstoqueEmpresaFuturo> estoquesFuturos) {
        ItemPedido pedido = new ItemPedido(this.pedido.getNumeroPedidoERP(), this.pedido.getTipoPedido().getCodigo(), this.pedido.getEmpresa().getCodigo());
        pedido.setTabela(getTabelaPrecos(produto.getPreco()));
        pedido.setEmbalagem(produto.getEmbalagem());
        pedido.setEstoquesFuturos(estoquesFuturos);

        adicionar(pedido, produto, qtd, null, null, false);
    }

    /**
     * Adds the product with multi-instance lines and no explicit value.
     */
    public void adicionar(Produto produto, List<ItemPedidoMultiInstancia> instancias, double qtd) {
        ItemPedido pedido = new ItemPedido(this.pedido.getNumeroPedidoERP(), this.pedido.getTipoPedido().getCodigo(), this.pedido.getEmpresa().getCodigo());
        pedido.setTabela(getTabelaPrecos(produto.getPreco()));
        pedido.setEmbalagem(produto.getEmbalagem());
        pedido.setItensMultiInstancia(instancias);

        adicionar(pedido, produto, qtd, null, null, false);
    }

    /**
     * The isPromocao flag is passed in the addItemLista position, so it marks the product as a
     * list item and reaches validaItem as the promotion flag for stock validation.
     */
    public void adicionar(Produto produto, double qtd, ItemSegregacao pedidoSegregacao, Double valorUnitario,boolean isPromocao,Context context) {
        ItemPedido pedidoItem = new ItemPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());

        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            pedidoItem.setTabela(getTabelaPrecos(produto.getPreco()));
        }

        pedidoItem.setEmbalagem(produto.getEmbalagem());

        adicionar(pedidoItem, produto, qtd, pedidoSegregacao, valorUnitario, true,isPromocao,context);
    }

    /**
     * Resolves price and unit value for an item and settles which sale value to keep. It then
     * hands over to the step that reloads and validates the product.
     */
    public void adicionar(ItemPedido pedidoItem, Produto produto, double qtd,
                          ItemSegregacao pedidoSegregacao, Double valorUnitario, boolean isAlteraValorVenda){
        PrecoProduto auxPreco = null;
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            auxPreco = getPrecoProduto(produto, pedidoItem.getTabela(), pedidoItem.getEmbalagem());
        } else {
            // Orders without a price table take the repository price and set alteraPreco "S",
            // acrescimoMax -1 and descontoNormal -1 on it before any value is computed.
            auxPreco = ProdutoRep.getInstance(GuaApp.getInstance()).getPorProduto(produto, pedido);
            if (auxPreco != null) {
                auxPreco.setAlteraPreco("S");
                auxPreco.setAcrescimoMax(-1);
                auxPreco.setDescontoNormal(-1);
            }
        }

        double porcentagemComissao = 0.0;

        double auxValorUnitario = 0;

        if (auxPreco != null) {
            // The computed unit value is used when positive, else the table value;
            // getValorUnitario runs twice here and updates the product's price object each time.
            auxValorUnitario = getValorUnitario(produto, auxPreco, qtd, pedidoItem.getEmbalagem()) > 0 ? getValorUnitario(produto, auxPreco, qtd, pedidoItem.getEmbalagem()) : auxPreco.getValorTabela();
        }

        // -1 when the item is not yet in the order; passed to the callback as the item's position.
        int posicaoItem = pedido.getItens().indexOf(pedidoItem);

        // The progressive discount tiers for the item's current quantity and for the new one are
        // compared by reference. A different tier reports the new range and value to the callback
        // and sets the sale value. It also forces isAlteraValorVenda, so an explicit value can
        // still apply.
        if (auxPreco != null && auxPreco.hasDescontoProgressivo()) {
            DescontoProgressivo auxDescProgressivoAnterior = auxPreco.getDescontoProgressivo(pedidoItem.getQuantidadeVendida());
            DescontoProgressivo auxDescProgressivo = auxPreco.getDescontoProgressivo(qtd);

            if (auxDescProgressivoAnterior != auxDescProgressivo) {
                if (produto != null && produto.getPreco() != null) {
                    callback.onChangeDescontoProgressivo(auxDescProgressivo.getQtdDe(), auxDescProgressivo.getQtdAte(), auxValorUnitario, posicaoItem);

                    pedidoItem.setValorVenda(auxValorUnitario);
                }

                isAlteraValorVenda = true;
            }
        }

        double valorComFlex = pedidoItem.getValorVenda();
        // Without alteration, or without a positive explicit value, the item's current sale value
        // is kept when the order or item has a discount and that value is positive; otherwise the
        // computed value is used. Example: an explicit 12.5 with isAlteraValorVenda true is set as
        // is.
        if (!isAlteraValorVenda
                || (valorUnitario == null || valorUnitario <= 0)) {
            double desconto = pedido.getDesconto();
            boolean isDescontoCabValido = desconto != 0 || pedidoItem.getDesconto() != 0;
            if (isDescontoCabValido && valorComFlex > 0) {
                pedidoItem.setValorVenda(valorComFlex);
            } else {
                pedidoItem.setValorVenda(auxValorUnitario);
            }
        } else {
            pedidoItem.setValorVenda(valorUnitario);
        }
        // A missing or empty segregation is replaced by one built from the item's own
        // segregations, observation, message, de and ate, so an edit keeps them.
        ItemSegregacao segregacao = pedidoSegregacao != null && !pedidoSegregacao.getSegregacoes().isEmpty()
                ? pedidoSegregacao
                : new ItemSegregacao(pedidoItem.getSegregacoes(), pedidoItem.getObservacao(), pedidoItem.getMensagem(), pedidoItem.getDe(), pedidoItem.getAte());

        // When commission is shown, an item already in the order keeps its percentage and a new
        // one starts at the maximum margin commission parameter.
        if (Param.getParam().isExibeComissao()) {
            porcentagemComissao = pedido.getItens().contains(pedidoItem)
                    ? pedidoItem.getPercentualComissao()
                    : Param.getParam().getComissaoMargemMaxima().doubleValue();
        }

        adicionar(pedidoItem, produto, segregacao, qtd, porcentagemComissao, pedidoItem.isConsumo());
    }

    /**
     * Same steps as the six-argument form, but it does not override price fields for orders
     * without a price table, and it falls back to the gross value.
     */
    public void adicionar(ItemPedido pedidoItem, Produto produto, double qtd,
                          ItemSegregacao pedidoSegregacao, Double valorUnitario, boolean isAlteraValorVenda,
                          boolean addItemLista, Context context) {
        // The context is kept only for CalculaComissao. Overloads that don't set it leave the
        // previous value, or the application's.
        mContext=context;
        PrecoProduto auxPreco = null;
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            auxPreco = getPrecoProduto(produto, pedidoItem.getTabela(), pedidoItem.getEmbalagem());
        } else {
            auxPreco = ProdutoRep.getInstance(GuaApp.getInstance()).getPorProduto(produto, pedido);
        }

        double porcentagemComissao = 0.0;

        double auxValorUnitario = getValorUnitario(produto, auxPreco, qtd, pedidoItem.getEmbalagem());

        // valorComFlex is the computed value when positive, else the item's gross value.
        double valorComFlex = auxValorUnitario > 0 ? getValorUnitario(produto, auxPreco, qtd, pedidoItem.getEmbalagem()) : pedidoItem.getValorBruto();
        if (auxPreco != null && auxPreco.hasDescontoProgressivo()) {
            DescontoProgressivo auxDescProgressivoAnterior = auxPreco.getDescontoProgressivo(pedidoItem.getQuantidadeVendida());
            DescontoProgressivo auxDescProgressivo = auxPreco.getDescontoProgressivo(qtd);

            int posicaoItem = pedido.getItens().indexOf(pedidoItem);

            if (auxDescProgressivoAnterior != auxDescProgressivo) {
                if (produto != null && produto.getPreco() != null) {
                    // Here the sale value is set before the callback hears of the new tier.
                    pedidoItem.setValorVenda(valorComFlex);
                    callback.onChangeDescontoProgressivo(auxDescProgressivo.getQtdDe(), auxDescProgressivo.getQtdAte(), valorComFlex, posicaoItem);
                }

                isAlteraValorVenda = true;
            }
        }
        double flexVlrUnitAplicado = pedidoItem.getValorVenda();
        // Same choice as the other overload, with valorComFlex as the fallback.
        if (!isAlteraValorVenda
                || (valorUnitario == null || valorUnitario <= 0)) {
            double desconto = pedido.getDesconto();
            boolean isDescontoCabValido = desconto != 0 || pedidoItem.getDesconto() != 0;
            if (isDescontoCabValido && flexVlrUnitAplicado > 0) {
                pedidoItem.setValorVenda(flexVlrUnitAplicado);
            } else {
                pedidoItem.setValorVenda(valorComFlex);
            }
        } else {
            pedidoItem.setValorVenda(valorUnitario);
        }
        ItemSegregacao segregacao = pedidoSegregacao != null && !pedidoSegregacao.getSegregacoes().isEmpty()
                ? pedidoSegregacao
                : new ItemSegregacao(pedidoItem.getSegregacoes(), pedidoItem.getObservacao(), pedidoItem.getMensagem(), pedidoItem.getDe(), pedidoItem.getAte());

        if (Param.getParam().isExibeComissao()) {
            porcentagemComissao = pedido.getItens().contains(pedidoItem)
                    ? pedidoItem.getPercentualComissao()
                    : Param.getParam().getComissaoMargemMaxima().doubleValue();
        }

        // addItemLista goes on to mark the product as a list item and to reach validaItem.
        adicionar(pedidoItem, produto, segregacao, qtd, porcentagemComissao, pedidoItem.isConsumo(), addItemLista);
    }

    /**
     * Reloads the product, rounds its price and builds the value object, then adjusts the quantity
     * and stock entry. After that it validates, binds and calculates. A failed validation returns
     * without any callback from this method.
     */
    public void adicionar(ItemPedido pedidoItem, Produto produtoOriginal, ItemSegregacao pedidoSegregacao, double qtd, double porcentagemComissao, boolean consumo) {
        Produto produtoCompleto = getProduto(produtoOriginal);

        PrecoProduto auxPreco = null;
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            // For table orders this is the original product's price object, which getValorUnitario
            // may have replaced.
            auxPreco = produtoCompleto.getPreco();
        } else {
            auxPreco = ProdutoRep.getInstance(GuaApp.getInstance()).getPorProduto(produtoCompleto, pedido);

            if(auxPreco != null){
                auxPreco.setAlteraPreco("S");
                auxPreco.setAcrescimoMax(-1);
                auxPreco.setDescontoNormal(-1);
            }
        }

        if (auxPreco != null) {
            // The base price is rounded to the company's decimals before ItemValor reads it.
            auxPreco.setPreco(MathUtil.Arre(auxPreco.getPreco(), casasDecimais));
        }

        double fidelidade = pedido.getFidelidade();
        double valorUnitario = pedidoItem.getValorVenda();
        // ItemValor takes the sale value settled by the caller, the price and both order
        // discounts, so the sale value must be set before this call; it keeps the raw qtd.
        ItemValor itemValor = new ItemValor(casasDecimais, qtd, valorUnitario, auxPreco, pedido.getDesconto(), pedido.getDescontoAcumulado());
        // The adjusted quantity drives validation and binding.
        double qtdeMultiplo = calculaQtdeMultipla(produtoCompleto, pedidoItem.getEmbalagem(), qtd);
        EntradaProduto auxEntrada = null;

        // An item with a stock entry to debit gets that entry for the stock check.
        if (!StringUtils.isNullOrEmpty(pedidoItem.getEstoqueDebitar())) {
            auxEntrada = EntradaProdutoRep.getInstance(GuaApp.getInstance()).getEntrada(pedidoItem.getCodigoProduto(), pedidoItem.getEstoqueDebitar());
        }

        // With entry selection on, the selected entry's stock is overwritten with the total of the
        // "P" entries. The first of those entries then replaces it when any exist. validaItem
        // recomputes the stock from that list under the same parameter.
        if (Param.getParam().isSelecionaProximasEntradas()) {
            List<EntradaProduto> auxEntradas = EntradaProdutoRep.getInstance(GuaApp.getInstance()).getAllPorProduto(produtoCompleto.getCodigo(), "P");

            if (auxEntrada != null) {
                auxEntrada.setQtdEstoque(String.valueOf(getQuantidadeTotalProximasEntradas(auxEntradas)));
            }
            if (!auxEntradas.isEmpty()) {
                auxEntrada = auxEntradas.get(0);
            }
        }
        // isPromocao is false on this path.
        if (!validaItem(pedidoItem, produtoCompleto, pedidoSegregacao, qtdeMultiplo, porcentagemComissao, auxPreco, fidelidade, valorUnitario, itemValor, auxEntrada, false))
            return;

        // Binding uses the same segregation object that validaItem may have filled.
        bindItem(pedidoItem, produtoCompleto, pedidoSegregacao, qtdeMultiplo, auxPreco, itemValor, consumo);

        adicionar(pedidoItem, produtoCompleto, porcentagemComissao, auxPreco, fidelidade, itemValor);
    }

    /**
     * Same steps as the six-argument form, reached from the eight-argument adicionar. addItemLista
     * sets the sale value as the product's list price and is passed to validaItem as the promotion
     * flag.
     */
    public void adicionar(ItemPedido pedidoItem, Produto produtoOriginal, ItemSegregacao pedidoSegregacao, double qtd, double porcentagemComissao, boolean consumo, boolean addItemLista) {
        Produto produtoCompleto = getProduto(produtoOriginal);

        PrecoProduto precoProduto;
        if (pedido.getTipoPedido().utilizaTabelaPreco()) {
            precoProduto = produtoCompleto.getPreco();
        } else {
            precoProduto = ProdutoRep.getInstance(GuaApp.getInstance()).getPorProduto(produtoCompleto, pedido);
        }

        if (precoProduto != null) {
            precoProduto.setPreco(MathUtil.Arre(precoProduto.getPreco(), casasDecimais));
        }

        if(addItemLista){
            produtoCompleto.setPrecoLista(pedidoItem.getValorVenda());
            produtoCompleto.setGuaList(true);
        }

        double fidelidade = pedido.getFidelidade();
        // A zero sale value falls back to the item's gross value.
        double valorUnitario = pedidoItem.getValorVenda() > 0 ? pedidoItem.getValorVenda() : pedidoItem.getValorBruto();
        ItemValor itemValor = new ItemValor(casasDecimais, qtd, valorUnitario, precoProduto, pedido.getDesconto(), pedido.getDescontoAcumulado());
        double qtdeMultiplo = calculaQtdeMultipla(produtoCompleto, pedidoItem.getEmbalagem(), qtd);
        EntradaProduto entradaProduto = null;

        if (!StringUtils.isNullOrEmpty(pedidoItem.getEstoqueDebitar())) {
            entradaProduto = EntradaProdutoRep.getInstance(GuaApp.getInstance()).getEntrada(pedidoItem.getCodigoProduto(), pedidoItem.getEstoqueDebitar());
        }
        // Same stock entry substitution as the six-argument form.
        if (Param.getParam().isSelecionaProximasEntradas()) {
            List<EntradaProduto> proximasEntradas = EntradaProdutoRep.getInstance(GuaApp.getInstance()).getAllPorProduto(produtoCompleto.getCodigo(), "P");
            if (entradaProduto != null) entradaProduto.setQtdEstoque(String.valueOf(getQuantidadeTotalProximasEntradas(proximasEntradas)));
            if (!proximasEntradas.isEmpty()) entradaProduto = proximasEntradas.get(0);
        }
        if (!validaItem(pedidoItem, produtoCompleto, pedidoSegregacao, qtdeMultiplo, porcentagemComissao, precoProduto, fidelidade, valorUnitario, itemValor, entradaProduto, addItemLista)) {
            return;
        }

        bindItem(pedidoItem, produtoCompleto, pedidoSegregacao, qtdeMultiplo, precoProduto, itemValor, consumo);
        adicionar(pedidoItem, produtoCompleto, porcentagemComissao, precoProduto, fidelidade, itemValor);
    }

    /**
     * Final step. Without packaging it returns silently, and if the calculations fail nothing is
     * stored. Otherwise the margin, the list insertion or replacement and the draft save run in
     * that order, so the saved draft includes the item.
     */
    protected void adicionar(ItemPedido pedidoItem, Produto produto, double porcentagemComissao, PrecoProduto precoProduto,
                             double fidelidade, ItemValor itemValor) {
        if (produto.getEmbalagem() == null) return;

        if (!realizaCalculos(pedidoItem, produto, porcentagemComissao, precoProduto, fidelidade, itemValor)) {
            return;
        }
        setMargemComissao (pedidoItem);
        addItemPedido(produto,pedidoItem);
        Rascunho.salvaRascunho(pedido);

    }
}
