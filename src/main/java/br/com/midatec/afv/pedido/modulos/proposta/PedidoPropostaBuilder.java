/*
 * Builds a PedidoProposta from a Pedido. For each order item it creates an ItemProposta with its
 * image, segregation grid, freight, tax, commission and cost data. It then adds a company image
 * and a token made from the ERP order number and the responsible CPF. Options are set through
 * chained setters before build, which reads global settings through Param and repositories through
 * GuaApp. Images are either embedded as Base64 JPEG or given as links, and an optional listener is
 * told as each product and segregation is added. Items whose product cannot be found are
 * collected, and after the loop they make build throw OrcamentoException.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Pair;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.S3ConexaoImagens;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.SegregacaoOrcamento;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.exeptions.ComissaoException;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.afv.persistence.TributacaoRep;
import br.com.midatec.afv.senha.GeradorSenha;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PedidoPropostaBuilder {

    /**
     * Code passed to GeradorSenha.geraSenha when the proposal token is generated in build.
     */
    private static final int CTE_SENHA_PROPOSTA_WEB = 799;
    private final static String MARGEM_MINIMA = "margemMin";
    private final static String DESCONTO_MAXIMO = "descontoMax";

    /**
     * Expiry date as text; the constructor sets it to today plus two days with
     * DataUtil.somaToHoje(2), and build applies the same default again if it was later set to null
     * or empty.
     */
    private String dataExpira;
    /**
     * Quantities are sent by default, while values, image links and high quality images stay off
     * unless their setters are called.
     */
    private boolean isEnviaQuantidades = true;
    private boolean isEnviaValores;
    private boolean isLinkComoImagens;
    private boolean isPreferenciaImagensAltaQualidade;

    /**
     * Optional; when null, build and getSegregacao skip every notification.
     */
    private ItemPedidoListener listener;

    public PedidoPropostaBuilder() {
        this.dataExpira = DataUtil.somaToHoje(2);
    }

    /**
     * Every setter returns this so options can be chained, e.g. new
     * PedidoPropostaBuilder().enviaValores(true).listener(l).build(pedido); false makes build zero
     * each item's quantity.
     */
    public PedidoPropostaBuilder enviaQuantidades(boolean enviaQuantidades) {
        isEnviaQuantidades = enviaQuantidades;
        return this;
    }

    /**
     * When false, which is the default, build zeroes preco and precoComImpostos on every item, so
     * the proposal carries no prices.
     */
    public PedidoPropostaBuilder enviaValores(boolean enviaValores) {
        isEnviaValores = enviaValores;
        return this;
    }

    /**
     * Null or empty is accepted here, because build replaces it with today plus two days.
     */
    public PedidoPropostaBuilder dataExpira(String dataExpira) {
        this.dataExpira = dataExpira;
        return this;
    }

    public PedidoPropostaBuilder listener(ItemPedidoListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Switches the company, product and segregation images from embedded Base64 JPEG to links
     * built by ImageLinkBuilder.
     */
    public PedidoPropostaBuilder linksComoImagens(boolean isLinkComoImagens) {
        this.isLinkComoImagens = isLinkComoImagens;
        return this;
    }

    /**
     * Only affects embedded product and segregation images: true picks the quality-2 file scaled
     * to 800x800, and false picks the quality-1 file scaled to 64x64.
     */
    public PedidoPropostaBuilder preferenciaImagensAltaQualidade(boolean isPreferenciaImagensAltaQualidade) {
        this.isPreferenciaImagensAltaQualidade = isPreferenciaImagensAltaQualidade;
        return this;
    }

    /**
     * Throws OrcamentoException when no responsible CPF is configured or when any item's product
     * is missing; a ComissaoException from the commission calculation escapes as an unchecked
     * RuntimeException instead.
     */
    public PedidoProposta build(Pedido pedido) throws OrcamentoException {
        //CRIPTOGRAFIA
        PedidoProposta pedidoProposta;
        List<String> params;

        //VALIDA SE O PARAMETRO DE SUPERVISOR ESTA SETADO  PARA INICIAR A GERAR SENHA
        String sup = Param.getParam().getCpfResponsavelPropostaWeb();
        // Checked before any item is processed, so a missing CPF setting fails at once, with no
        // repository work or listener calls.
        if (StringUtils.isNullOrBlank(sup)) {
            final String msgErroSenhaPropostaWeb = GuaApp.getInstance().getString(R.string.pedido_proposta_sem_cpf_responsavel_param);
            throw new OrcamentoException(msgErroSenhaPropostaWeb);
        }

        //DATA DA EXPIRACAO
        if (StringUtils.isNullOrEmpty(dataExpira)) {
            dataExpira(DataUtil.somaToHoje(2));
        }

        // Collects one line per item whose product is missing; if it is not empty after the loop,
        // build fails.
        StringBuilder sb = new StringBuilder();
        List<ItemProposta> itens = new ArrayList<>();
        for (ItemPedido itemPedido : pedido.getItens()) {
            // The item image is loaded for every item, including items whose product is later
            // found missing.
            ItemProposta item = new ItemProposta(itemPedido, getImageProduto(itemPedido.getCodigoProduto()));

            // Runs after the ItemProposta is built, so it overwrites the values copied from
            // itemPedido.
            if (!isEnviaValores) {
                item.setPreco(0.0);
                item.setPrecoComImpostos(0.0);
            }

            if (!isEnviaQuantidades) {
                item.setQuantidade(0.0);
            }
            Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa());
            // Uses the product's packaging quantity when the client requires packaging multiples
            // and the product exists, otherwise the multiple of the item's packaging.
            final double quantidadeMultiploFinal = pedido.getCliente().isObrigarMultploEmb() && produto != null ? produto.getQtdEmbalagem() : itemPedido.getEmbalagem().getQuantidadeMultiplo();
            // A zero or negative multiple becomes 1.0, e.g. a packaging multiple of 0 gives 1.0
            // while 12 stays 12.
            if (quantidadeMultiploFinal <= 0) {
                item.setMultiplo(1.0);
            } else {
                item.setMultiplo(quantidadeMultiploFinal);
            }

            // The segregation grid needs the product, so it is filled only here; the
            // missing-product branch skips all remaining steps for the item.
            if (produto != null) {
                item.setSegregacoes(getSegregacao(produto, itemPedido));
                item.setQtdSelecaoSegregacaoMax(produto.getQtdSegrSelecao());
            } else {
                // Each missing product adds a line of the form newline, code, " - ", description.
                sb.append("\n");
                sb.append(itemPedido.getCodigoProduto());
                sb.append(" - ");
                sb.append(itemPedido.getDescricaoProduto());
                // The rest needs the product; the proposal is refused after the loop anyway.
                continue;
            }

            item.setBloqueado(itemPedido.isItemPropostaBloqueado());
            item.setProposto(itemPedido.getProposto());
            item.setLimite(itemPedido.getLimite());

            //INICIO CALCULO PROPOSTA
            if (itemPedido.getCodigoCliente() == null && pedido.getCliente() != null) {
                itemPedido.setCodigoCliente(pedido.getCliente().getCodigoCliente());
            }

            // The return value is ignored; the call is made for what it does to itemPedido.
            PrecoProdutoRep.getInstance(GuaApp.getInstance()).getPrecoItem(itemPedido);
            item.setDetalhesProduto(ProdutoRep.getInstance(GuaApp.getInstance()).getDetalhes(produto));

            final boolean deveUtilizarTabelaPreco = pedido.getTipoPedido().utilizaTabelaPreco();

            // When the order type uses a price table, the product is loaded together with the
            // table, company and client codes; otherwise it is the same plain lookup as produto.
            Produto oP = !deveUtilizarTabelaPreco ?
                    ProdutoRep.getInstance(GuaApp.getInstance())
                            .getProduto(itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa())
                    : ProdutoRep.getInstance(GuaApp.getInstance())
                    .getProdutoComPreco(pedido.getTabelaPreco().getCodigo(), pedido.getEmpresa().getCodigo(), itemPedido.getCodigoProduto(), pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null);

            // Adiciona o percentual de frete e o valor do frete
            double nPerc = pedido.getPercentualFrete();
            double rVrMetroCubico = pedido.getVrMetroCubicoFrete();
            if (nPerc < 0) {
                nPerc = pedido.getPercentualFrete();
            }
            if (rVrMetroCubico < 0) {
                rVrMetroCubico = pedido.getVrMetroCubicoFrete();
            }

            // Clients with manual or non-calculated freight get both the freight percentage and
            // the per-m³ rate set to 0, so the freight value below is 0.
            if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
                nPerc = 0;
                rVrMetroCubico = 0;
            }

            item.setPerc(nPerc);

            // Percentage freight on the item total, e.g. 5% of 1000 gives 50.
            double rVlrFrete = (nPerc / 100.0) * itemPedido.getValorTotal();

            // Volume is stored as text; a non-numeric value makes parseDouble throw
            // NumberFormatException and aborts build.
            Double volumeProduto = Double.parseDouble(oP.getVolume());
            final Double metroCubico = Double.parseDouble(oP.getVolume());

            item.setVolumeProduto(volumeProduto);
            item.setrVrMetroCubico(rVrMetroCubico);

            // Freight by volume is the per-m³ rate times the product volume, rounded to 6
            // decimals.
            double valorF = MathUtil.Arre((rVrMetroCubico * metroCubico), 6);
            // With calculoFrete "0" the larger of the two freight values wins, otherwise the
            // smaller; the volume value only competes when the rate is positive, e.g. percentage
            // 50 against volume 30 keeps 50 under "0" and 30 otherwise.
            if (Param.getParam().getCalculoFrete().equals("0")) {
                if ((rVrMetroCubico > 0) && (valorF > rVlrFrete)) {
                    rVlrFrete = valorF;
                }
            } else if ((rVrMetroCubico > 0) && (valorF < rVlrFrete)) {
                rVlrFrete = valorF;
            }

            // Exact equality with the volume value, tested before rounding; when both are 0, as
            // with manual freight, isFreteM3 is true as well.
            boolean isFreteM3 = false;
            if (rVlrFrete == valorF) {
                isFreteM3 = true;
            }

            rVlrFrete = MathUtil.Arre(rVlrFrete, 6);

            // Tax margin rule for company, order type, client, product, NCM and fidelity; when
            // none is found, the three flags below stay false.
            Tributacao vTributacaoMargem = TributacaoMargemRep.getInstance(GuaApp.getInstance()).getTributacaoMargemFormaPreco(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), oP.getCodigo(), oP.getNcm(), pedido.getFidelidade());

            //buuscar dados tributacao margem
            boolean retiraFcpDifalBasePisCofins = false;
            boolean retiraDifalBasePisCofins = false;
            boolean pisCofinsIcms = false;
            if (vTributacaoMargem != null) {
                // Each flag is true only for the text "S"; any other value gives false.
                retiraFcpDifalBasePisCofins = vTributacaoMargem.getReduzFcpBasePisCofins().equals("S");
                retiraDifalBasePisCofins = vTributacaoMargem.getReduzDifalBasePisCofins().equals("S");
                pisCofinsIcms = vTributacaoMargem.getRetiraICSMSPisCofins().equals("S");
            }
            item.setRetiraICMS(pisCofinsIcms);
            item.setRetiraFcpDifalBasePisCofins(retiraFcpDifalBasePisCofins);
            item.setRetiraDifalBaseCofins(retiraDifalBasePisCofins);
            // The Suframa flag is set only for clients whose person type is "F".
            item.setSuframa(pedido.getCliente().getTipoPessoa().equals("F"));

            //Buscar Dados Ipi PisCofins
            IpiPisCofinsMargem vIpiPisCofins = TributacaoIpiRep.getInstance(GuaApp.getInstance()).getIpiBasePisCofins(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), oP.getNcm(), pedido.getFidelidade(), oP.getCodigo());

            boolean verificaPessoaSomaBaseIcms = false;
            boolean incluiIPIBaseCofins = false;
            boolean cfopSomaIpiBaseCofins = false;
            boolean statusIpi = false;

            if (vIpiPisCofins != null) {
                verificaPessoaSomaBaseIcms = vIpiPisCofins.getPessoaSomaIpiBaseICMS().equals("S");
                cfopSomaIpiBaseCofins = vIpiPisCofins.getCfopSomaIpiBaseICMS().equals("S");
                incluiIPIBaseCofins = vIpiPisCofins.getIncluiIpiBaseCofins().equals("S");
                statusIpi = vIpiPisCofins.getAliquotaIPI() > 0;
            }
            item.setVerificaPessoaSomaBaseIcms(verificaPessoaSomaBaseIcms);
            item.setCfopSomaIpiBaseCofins(cfopSomaIpiBaseCofins);
            item.setIncluiIPIBaseCofins(incluiIPIBaseCofins);

            // IPI counts only when statusIpi holds and at least one of these holds: the CFOP flag,
            // the person flag, or client person type "C" or "P".
            boolean consideraIPI = (statusIpi && cfopSomaIpiBaseCofins) || (statusIpi && verificaPessoaSomaBaseIcms) || (statusIpi && pedido.getCliente().getTipoPessoa().equals("C")) || (statusIpi && pedido.getCliente().getTipoPessoa().equals("P"));
            item.setStatusIpi(statusIpi);
            item.setConsideraIPI(consideraIPI);

            item.setFreteM3(isFreteM3);

            itemPedido.setPercentualComissao(itemPedido.getPercentualComissao());

            double fatorFinanceiro = FatorFinanceiro.getFator(pedido.getCliente(), pedido.getCondicaoPagto(), null, pedido.getPrazoMedio(), pedido.isFreteEmbute(), pedido.getPercentualFrete(), pedido.getEmpresa(), pedido.getTipoPedido());

            double acrescimoNaDespesa = 0;
            // A factor of 0 leaves the surcharge at 0. Example: a factor of 1.05237 rounds to
            // 1.0524, which gives 5.24; with freight calculation type 3, volume freight and nPerc
            // 2, the surcharge becomes 3.24, and otherwise it stays 5.24.
            if (fatorFinanceiro != 0) {
                fatorFinanceiro = MathUtil.Arre(fatorFinanceiro, 4);
                acrescimoNaDespesa = MathUtil.Arre(((fatorFinanceiro * 100) - 100), 2);
                // o frete so e descontado quando o tipo de calculo e 3 e o frete e por m3
                nPerc = pedido.getCliente().getTipoCalculoFrete() == 3 && isFreteM3 ? nPerc : 0.0;
                acrescimoNaDespesa = acrescimoNaDespesa - nPerc;
            }
            item.setAcrescimoNaDespesa(acrescimoNaDespesa);

            double rPis = 0;
            double rCofins = 0;
            double rIcms = 0;
            double rDifal = 0;
            double rFcp = 0;

            // PIS and COFINS rates below or equal to 0 become 0 and are rounded to 2 decimals;
            // ICMS is read only when both rules exist.
            if (vIpiPisCofins != null) {
                rPis = (vIpiPisCofins.getAliquotaPIS() > 0 ? vIpiPisCofins.getAliquotaPIS() : 0);
                rPis = MathUtil.Arre(rPis, 2);
                rCofins = (vIpiPisCofins.getAliquotaCOFINS() > 0 ? vIpiPisCofins.getAliquotaCOFINS() : 0);
                rCofins = MathUtil.Arre(rCofins, 2);

                rIcms = ((vTributacaoMargem != null && vTributacaoMargem.getIcms() > 0) ? vTributacaoMargem.getIcms() : 0);
                rIcms = MathUtil.Arre(rIcms, 2);
            }

            // DIFAL and FCP come unrounded from the margin rule and stay 0 when there is none.
            if (vTributacaoMargem != null) {
                rDifal = vTributacaoMargem.getDifal();
                rFcp = vTributacaoMargem.getFcp();
            }

            // The item's commission is loaded before calculaComissaoItem runs, and the order-wide
            // commissions and price map are rebuilt for every item before being passed to it.
            Comissao oCom = ComissaoRep.getInstance(GuaApp.getInstance()).getById(itemPedido.getCodigoComissao());
            HashMap<String, Comissao> outrasComis = ComissaoRep.getInstance(GuaApp.getInstance()).getComissaoPedido(pedido);
            HashMap<String, PrecoProduto> precos = pedido.getTipoPedido().utilizaTabelaPreco() ?
                    PrecoProdutoRep.getInstance(GuaApp.getInstance()).getPorPedido(pedido) :
                    ProdutoRep.getInstance(GuaApp.getInstance()).getPorPedido(pedido);
            try {
                // The checked ComissaoException is wrapped in RuntimeException, so callers that
                // catch OrcamentoException do not catch it.
                ComissaoRep.getInstance(GuaApp.getInstance()).calculaComissaoItem(
                        pedido.getCliente(),
                        itemPedido, pedido.getEmpresa().getEmpresaDecimais(),
                        outrasComis, precos,
                        !pedido.getTipoPedido().isPoliticaSemRegras(), pedido.getPercentualFrete(), pedido.getTipoCalculoFrete() == IFrete.TIPOFRETE_EMBUTE.intValue(), pedido.getVrMetroCubicoFrete(), pedido.getTipoPedido(),
                        pedido, 0.0, 0);
            } catch (ComissaoException e) {
                throw new RuntimeException(e);
            }

            double rPercC = 0;
            // Only commission type "M" gives a percentage, equal to the commission's percentage
            // plus the client's additional one, e.g. 3 + 0.5 = 3.5; every other case gives 0.
            rPercC = (oCom != null && oCom.getTipoComissao().equals("M")) ? oCom.getPercentualComissao() + pedido.getCliente().getPercAdicionalComissao() : 0;
            String codigoComissao = "";
            codigoComissao = (oCom != null && oCom.getCodigo() != null) ? oCom.getCodigo() : codigoComissao;
            item.setCodigoComissao(codigoComissao);
            item.setPercComissao(rPercC);
            // An empty list is used instead of null when there is no commission or it has no
            // surcharges or discounts.
            item.setComissoesAd(oCom != null && oCom.getComissoesAcrescimosDescontos() != null ? oCom.getComissoesAcrescimosDescontos() : new ArrayList<>());

            //// - INICIO FRETE EMBUTE ////
            boolean freteEmbuteOuNaoDestaca = false;
            // The three conditions cover every case except freight calculation type other than 3
            // with somaFrete, which is the only case that gives false, e.g. type 2 with somaFrete
            // gives false and type 3 gives true either way.
            if (pedido.getCliente().getTipoCalculoFrete() == 3 && !pedido.isSomaFrete() || (pedido.getCliente().getTipoCalculoFrete() == 3 && pedido.isSomaFrete())
                    || (pedido.getCliente().getTipoCalculoFrete() != 3 && !pedido.isSomaFrete())) {
                freteEmbuteOuNaoDestaca = true; // frete embutido
            } else if (pedido.getCliente().getTipoCalculoFrete() != 3 && pedido.isSomaFrete()) {
                freteEmbuteOuNaoDestaca = false; // frete destacado
            }
            //// - FIM FRETE EMBUTE - ////

            double vlrOriginal = itemPedido.getValorOriginal();
            double vlrTabelaInicial = itemPedido.getValorTabela();

            item.setValorOriginal(vlrOriginal);
            item.setValorTabInicial(vlrTabelaInicial);

            item.setIncluiIPIBasePis(vIpiPisCofins != null && vIpiPisCofins.getIncluiipiBasePis().equals("S"));

            item.setTipoDescontoContratoCliente(pedido.getCliente().getTipoDescontroContrato());
            item.setBaseCalculoContratoCliente(pedido.getCliente().getBaseCalculoContrato());
            item.setComissaoRepAdicional(pedido.getCliente().getComissaoRepAdicional());
            item.setPercAdicionalFormacaoPreco(Param.getParam().getPercAdicionalFormacaoPreco());

            item.setQuantidadeEmbalagem(itemPedido.getQuantidadeEmbalagem());
            item.setCalculoFrete(Param.getParam().getCalculoFrete());
            item.setDifal(rDifal);
            item.setFcp(rFcp);
            item.setPrecoCusto(oP.getPrecoCusto());
            item.setComissao(itemPedido.getPercentualComissao());
            item.setLucroPresumidoIR(pedido.getEmpresa().getLucroPresumidoIR());
            item.setLucroPresumidoCSLL(pedido.getEmpresa().getLucroPresumidoCSLL());
            item.setiR(pedido.getEmpresa().getIr());
            item.setcSLL(pedido.getEmpresa().getCsll());
            item.setPis(rPis);
            item.setCofins(rCofins);
            item.setIcms(rIcms);
            item.setDespesaOperacional(oP.getDespesaOperacional());
            item.setFidelidade(pedido.getFidelidade());

            item.setFreteManual(pedido.getCliente().isFreteManual());
            item.setFreteNaoCalcula(pedido.getCliente().isFreteNaoCalcula());

            item.setFreteEmbute(pedido.isFreteEmbute());
            item.setPerBonificacao(pedido.getPercentualBonificacao());

            item.setDescCliente(pedido.getCliente().getDesconto());
            item.setDescontaComissao(pedido.getCliente().getDescontaComissao());

            item.setFreteEmbuteOuNaoDestaca(freteEmbuteOuNaoDestaca);

            // transmite a base de comissao para a propostaItem
            int localBaseComissao = Param.getParam().getBaseComissao();
            if (oCom != null && oCom.getLocalBaseComissao() != 0) {
                localBaseComissao = oCom.getLocalBaseComissao();
            }
            item.setBaseComissao(Utils.getNameValorBaseComissao(localBaseComissao));

            // Calcula valores para o st e fcp
            final TributacaoRep instance = TributacaoRep.getInstance(GuaApp.getInstance());
            // The pair holds the ST value first and the FCP value second.
            final Pair<Double, Double> vrStFcpItem = instance.getValorStFcp(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), itemPedido, pedido.getFidelidade());
            item.setValorSt(vrStFcpItem.first);
            item.setValorFcp(vrStFcpItem.second);
            //FIM CALCULO PROPOSTA

            if (listener != null) {
                listener.onProdutoAdicionado(item.getCodigo());
            }
            itens.add(item);
        }
        // Throws with the error header followed by every missing product, so no partial proposal
        // is returned even though other items were built.
        if (sb.length() > 0) {
            sb.insert(0, GuaApp.getInstance().getString(R.string.msg_erro_produto_nao_encontrado));
            throw new OrcamentoException(sb.toString());
        }

        pedidoProposta = new PedidoProposta(pedido, getImageEmpresa(pedido.getEmpresa()), itens);

        // The password comes from the proposal code, the order's entry date and the parameters
        // [ERP order number, CPF].
        final GeradorSenha instance = GeradorSenha.getInstance();
        params = new ArrayList<>();
        params.add(pedido.getNumeroPedidoERP());
        params.add(sup);

        StringBuilder stringBuilder = new StringBuilder();
        // The password's text is turned into bytes with the platform charset, and each byte's
        // decimal value is appended, e.g. "A1" gives bytes 65 and 49 and so the token "6549".
        byte[] stringTemp = String.valueOf(instance.geraSenha(CTE_SENHA_PROPOSTA_WEB, true, pedido.getDataDigitacao(), params.toArray(new String[params.size()]))).getBytes();
        for (final byte item : stringTemp) {
            stringBuilder.append(Byte.valueOf(item).toString());
        }

        String token = stringBuilder.toString();

        pedidoProposta.setToken(token);

        pedidoProposta.setCpfSupervisor(Param.getParam().getCpfResponsavelPropostaWeb());
        // An adjustment index of 0.0 in the parameters is replaced by the neutral 1.0.
        pedidoProposta.setIndiceOperacional(Param.getParam().getIndiceAjusteOperacional() != 0.0 ? Param.getParam().getIndiceAjusteOperacional() : 1.0);
        pedidoProposta.setBaseCalculoMargem(Param.getParam().getBaseCalculoMargem());

        return pedidoProposta;
    }

    /**
     * Returns "" for a null company, or in embedded mode when no local image path exists; the
     * company image is always embedded at the 800x800 scale, whatever the quality preference.
     */
    private String getImageEmpresa(final Empresa empresa) {
        if (empresa == null) {
            return "";
        }

        if (!isLinkComoImagens) {
            String path = Utils.retornaImagemEmpresa(empresa.getCodigo());
            if (StringUtils.isNullOrEmpty(path)) {
                return "";
            }
            return getImageBase64(new File(path), true);
        }
        String filename = Utils.formataNomeImagem(empresa.getCodigo());
        return new ImageLinkBuilder(S3ConexaoImagens.TipoImagem.COMPANY, Param.getParam().getCnpj(), filename).build();
    }

    /**
     * Product image as either a link from the formatted product code or an embedded Base64 JPEG.
     */
    private String getImageProduto(String codigo) {
        if (!isLinkComoImagens) {
            return getImageProdutoBase64(codigo, isPreferenciaImagensAltaQualidade);
        }
        String filename = Utils.formataNomeImagem(codigo);
        return new ImageLinkBuilder(S3ConexaoImagens.TipoImagem.PRODUCTS, Param.getParam().getCnpj(), filename).build();
    }

    /**
     * The file name joins the product and segregation codes, and uses the same image type as
     * products.
     */
    private String getImageSegregacao(String codigoProduto, String codigoSegregacao) {
        if (!isLinkComoImagens) {
            return getImageSegregacaoBase64(codigoProduto, codigoSegregacao, isPreferenciaImagensAltaQualidade);
        }
        String filename = Utils.formataNomeImagem(codigoProduto, codigoSegregacao);
        return new ImageLinkBuilder(S3ConexaoImagens.TipoImagem.PRODUCTS, Param.getParam().getCnpj(), filename).build();
    }

    /**
     * High quality asks the decoder for 800x800 and low quality for 64x64.
     */
    private String getImageBase64(File file, boolean isAltaQualidade) {
        return parseImageBase64(file, isAltaQualidade ? new Scale(800, 800) : new Scale(64, 64));
    }

    private String getImageProdutoBase64(final String codigo, boolean isAltaQualidade) {
        // Quality 2 or 1 selects which stored image file name Utils returns.
        final File file = new File(Utils.retornaNomeImagem(codigo, isAltaQualidade ? 2 : 1, true));
        return getImageBase64(file, isAltaQualidade);
    }

    private String getImageSegregacaoBase64(final String codigoProduto, final String codigoSegregacao, boolean isAltaQualidade) {
        final File file = new File(Utils.retornaNomeImagem(codigoProduto, codigoSegregacao, isAltaQualidade ? 2 : 1, true));
        return getImageBase64(file, isAltaQualidade);
    }

    /**
     * Returns "" when the file is null or missing, or when decoding or compression throws.
     * Otherwise it returns a JPEG at quality 80 encoded with Base64.DEFAULT, which adds line
     * breaks to the output.
     */
    private String parseImageBase64(File file, Scale scale) {
        final boolean isFileInvalid = file == null || !file.exists();
        String convertedImage = "";
        if (isFileInvalid) {
            return convertedImage;
        }
        try {
            final Bitmap scaledBitmap = AndroidUtil.decodeScaledBitmap(file.toString(), scale.getReqWidth(), scale.getReqHeight());
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            convertedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            // imagem ilegivel: devolve vazio
        }
        return convertedImage;
    }

    /**
     * Returns one entry per product segregation, in repository order, only when the product has at
     * least two; with zero or one it returns an empty list.
     */
    private List<SegregacaoOrcamento> getSegregacao(Produto produto, ItemPedido itemPedido) {
        SegregacaoOrcamento segregacaoOrcamento;
        List<SegregacaoOrcamento> list = new ArrayList<>(itemPedido.getSegregacoes().size());

        List<Segregacao> segregacoesTodas = SegregacaoRep.getInstance(GuaApp.getInstance()).getAllItens(produto);
        if (!(segregacoesTodas.size() < 2)) {
            for (Segregacao segregacao : segregacoesTodas) {
                ItemPedidoSegregacao itemPedidoSegregacao = null;
                for (ItemPedidoSegregacao itemPedidoSegregacaoItem : itemPedido.getSegregacoes()) {
                    // Matches by segregation code, and the first matching order entry is used.
                    if (segregacao.getCodigo().equals(itemPedidoSegregacaoItem.getCodigoSegregacao())) {
                        itemPedidoSegregacao = itemPedidoSegregacaoItem;
                        break;
                    }
                }

                // Segregations the order did not choose still appear, as new entries with quantity
                // 0 and the segregation's description.
                if (itemPedidoSegregacao == null) {
                    itemPedidoSegregacao = new ItemPedidoSegregacao();
                    itemPedidoSegregacao.setCodigoSegregacao(segregacao.getCodigo());
                    itemPedidoSegregacao.setDescricao(segregacao.getDescricao());
                    itemPedidoSegregacao.setQuantidade(0.0);
                }

                // Each entry carries the segregation's own multiple and its image.
                segregacaoOrcamento = new SegregacaoOrcamento(itemPedidoSegregacao, segregacao.getQtdMultiplo(),
                        getImageSegregacao(itemPedido.getCodigoProduto(), itemPedidoSegregacao.getCodigoSegregacao()));

                list.add(segregacaoOrcamento);

                if (listener != null) {
                    listener.onSegregacaoAdicionada(itemPedido.getCodigoProduto(), itemPedidoSegregacao.getCodigoSegregacao());
                }
            }
        }
        return list;
    }


    /**
     * Builds an image address from a fixed base, the fit-in 800x800 resize and upscale filter
     * segments, the customers segment, then the CNPJ, the image type and the file name with a .jpg
     * suffix.
     */
    static class ImageLinkBuilder {

        private final static String BASE_URL = "https://images.example";
        private final static String FITIN = "/fit-in/800x800";
        private final static String FILTER_UPSCALE = "/filters:upscale()";
        private final static String CUSTOMERS = "/customers";
        private final static String BASE_URL_CUSTOMERS_RESIZED = BASE_URL + FITIN + FILTER_UPSCALE + CUSTOMERS;


        private final S3ConexaoImagens.TipoImagem tipoImagem;
        private final String cnpjEmpresa;
        private final String nomeImagem;

        public ImageLinkBuilder(S3ConexaoImagens.TipoImagem tipoImagem, String cnpjEmpresa, String nomeImagem) {
            this.tipoImagem = tipoImagem;
            // Keeps only letters and digits of the CNPJ, so mask punctuation does not enter the
            // path.
            this.cnpjEmpresa = StringUtils.justAlphanumeric(cnpjEmpresa);
            this.nomeImagem = nomeImagem;
        }

        public String build() {
            // The image type is written with its string form through %s.
            return String.format("%s/%s/%s/%s.jpg", BASE_URL_CUSTOMERS_RESIZED, this.cnpjEmpresa, this.tipoImagem, this.nomeImagem);
        }
    }

    /**
     * Requested width and height passed to AndroidUtil.decodeScaledBitmap.
     */
    static class Scale {
        private final int reqWidth;
        private final int reqHeight;

        public Scale(int reqWidth, int reqHeight) {
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        public int getReqHeight() {
            return reqHeight;
        }

        public int getReqWidth() {
            return reqWidth;
        }
    }

    /**
     * Progress callbacks: onSegregacaoAdicionada for each entry in a product's grid, then
     * onProdutoAdicionado with the item code once that item is complete.
     */
    public interface ItemPedidoListener {

        void onProdutoAdicionado(String codigo);

        void onSegregacaoAdicionada(String codigoProduto, String codigoSegregacao);

    }
}
