/*
 * Splits one multi-store order into one Pedido per client. doInBackground walks the clients in
 * turn and copies the shared header onto each order. It builds items from the shared item data,
 * with per-client ItemCliente values taking precedence, and sums the totals. A failure for one
 * client is recorded in Result.clientesComErro and the loop moves on to the next client. Ordinary
 * orders are validated and saved one by one; network ("rede") orders are held until the end,
 * checked against shared minimums as a batch and saved together as a PedidoRede. B2B orders skip
 * validation and saving and go straight to B2BService. The finally block always fills in the
 * Result counts.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoRede;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException;
import br.com.midatec.afv.pedido.modulos.b2b.B2BService;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.PedidoRedeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the generation through SingleAsynchronous, taking a Param and producing a Result;
 * getContext, getString, progress and publishProgress come from that base class.
 */
public class GeneratePedidosTask extends SingleAsynchronous<GeneratePedidosTask.Param, GeneratePedidosTask.Result> {

    /**
     * Fallback text shown for any exception that is not a PedidoGenerateException, so that only
     * messages written here for users reach Result.error or a client's error entry.
     */
    private static final String MESSAGE_ERROR_DEFAULT = "Falha ao processar";

    /**
     * The display name depends on the client type: razão social for pessoa física, nome fantasia
     * otherwise. The error text travels with the code and CGC/CPF.
     */
    private ClienteInvalido bindClienteInvalido(Cliente cliente, String error) {
        return new ClienteInvalido(
                cliente.getCodigoCliente(),
                cliente.isPessoaFisica() ? cliente.getRazaoSocial() : cliente.getNomeFantasia(),
                cliente.getCgccpf(),
                error);
    }

    /**
     * Logs the exception, always under the method name doInBackground, and returns the text for
     * Result.error. Only a PedidoGenerateException keeps its own message; anything else becomes
     * MESSAGE_ERROR_DEFAULT.
     */
    private String generateLog(Exception e) {
        GeradorLog.InsereLog(this.getClass(), "doInBackground", e);
        return e instanceof PedidoGenerateException ? e.getMessage() : MESSAGE_ERROR_DEFAULT;
    }

    private ClienteInvalido getClienteInvalido(Cliente cliente, String message) {
        return bindClienteInvalido(cliente, message);
    }

    /**
     * May return null when no fidelity level matches; getValorMinimo treats null as a minimum of
     * zero.
     */
    private Fidelidade getFidelidade(Empresa empresa, double desconto) {
        return FidelidadeRep.getInstance(getContext()).getFidelidade(empresa, desconto);
    }

    /**
     * Reads the item count from the first order only, on the assumption that every generated order
     * has the same item list. An empty list gives 0 instead of failing on get(0).
     */
    private int getQtdeItens(List<Pedido> pedidos) {
        if (pedidos.isEmpty()) return 0;
        return pedidos.get(0).getItens().size();
    }

    /**
     * The effective minimum is the strictest of three limits: payment form, payment condition and
     * fidelity.
     */
    private double getValorMinimo(PedidoMultiloja pedidoMultiloja) {

        Fidelidade fidelidade = getFidelidade(pedidoMultiloja.getEmpresa(), pedidoMultiloja.getFidelidade());

        double[] valores = {
                pedidoMultiloja.getFormaPagto().getValorMinimoPedido(),
                pedidoMultiloja.getCondicaoPagto().getValorMinimoPedido(),
                fidelidade != null ? fidelidade.getValorMinimoPedido() : 0
        };

        // After the ascending sort the largest value sits at index 2. For example, forma 100,
        // condição 250 and no fidelity give {0, 100, 250}, so the method returns 250.
        Arrays.sort(valores);

        // retorna o maior dos valores mínimos
        return valores[2];
    }

    /**
     * Saves with the company's decimal count. A false return is reported by the caller as "Erro ao
     * salvar pedido" for that client.
     */
    private boolean savePedido(Pedido pedido) {
        return PedidoRep.getInstance().insertOrUpdate(pedido, pedido.getEmpresa().getEmpresaDecimais());
    }

    /**
     * Builds the network header from the multi-store order and the orders that survived. The
     * client count is the size of the full client list, so clients that failed are still counted,
     * while the item count and total come only from the surviving orders.
     */
    private boolean savePedidoRede(PedidoMultiloja pedidoMultiloja, List<Pedido> pedidos) {

        PedidoRede pedidoRede = new PedidoRede(
                pedidoMultiloja.getEmpresa().getCodigo(),
                pedidoMultiloja.getClientes().size(),
                getQtdeItens(pedidos),
                pedidoMultiloja.getNumeroParcelas(),
                getValorMinimo(pedidoMultiloja),
                somaPedidosValorTotal(pedidos).doubleValue(),
                pedidos);

        // The network record and its orders are written in one insertAll call; its boolean result
        // decides whether the orders reach the result list.
        return PedidoRedeRep.getInstance().insertAll(pedidoRede);
    }

    /**
     * Adds each order's value without taxes as a BigDecimal built from Double.toString, so values
     * such as 0.1 and 0.2 add up to exactly 0.3 instead of collecting binary drift. An empty list
     * gives 0.0.
     */
    private BigDecimal somaPedidosValorTotal(List<Pedido> pedidos) {
        BigDecimal total = new BigDecimal("0.0");
        for (Pedido pedido : pedidos) {
            BigDecimal temp = new BigDecimal(Double.toString(pedido.getValorPedidoSemImpostos()));
            total = total.add(temp);
        }
        return total;
    }

    /**
     * Applies only to sale orders. The general minimum is skipped under the no-rules policy, but
     * the price-table minimum is always checked for sales.
     */
    private void validaDigitacaoRedeValorMinimoAtingido(PedidoMultiloja pedidoMultiloja, List<Pedido> pedidos) throws PedidoGenerateException {

        if (!pedidoMultiloja.getTipoPedido().isVenda()) return;

        BigDecimal valorTotal = somaPedidosValorTotal(pedidos);

        if (!pedidoMultiloja.getTipoPedido().isPoliticaSemRegras()) {
            validaDigitacaoRedeValorValorMinimoAtingido(pedidoMultiloja, valorTotal);
        }

        validaDigitacaoRedeValorMinimoPorTabelaAtingido(pedidoMultiloja, valorTotal);

    }

    /**
     * Checks the combined network total against the strictest minimum from getValorMinimo. A limit
     * of zero or less turns the check off.
     */
    private void validaDigitacaoRedeValorValorMinimoAtingido(PedidoMultiloja pedidoMultiloja, BigDecimal valorTotal) throws PedidoGenerateException {

        double valorMinimoLimite = getValorMinimo(pedidoMultiloja);

        if (valorMinimoLimite <= 0) return;

        if (valorTotal.doubleValue() < valorMinimoLimite) {

            String message = String.format("A ordem de venda multiloja não atingiu o valor mínimo " +
                            "de R$ %s para esse grupo",
                    FormatUtil.toDecimalCifrao(valorMinimoLimite));

            throw new PedidoGenerateException("Valor mínimo não atingido", message);
        }

        // A count of zero or a negative count is treated as one installment, so the division below
        // never divides by zero.
        int qtdParcelas = Math.max(pedidoMultiloja.getNumeroParcelas(), 1);

        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, and the result keeps the total's scale. For
        // example, a total of 600 over 3 installments gives 200. That fails a limit of 250 even
        // though the total of 600 passed the first check.
        BigDecimal valorParcela = valorTotal.divide(new BigDecimal(Integer.toString(qtdParcelas)), 4);

        if (valorParcela.doubleValue() < valorMinimoLimite) {

            String message = String.format("A ordem de venda multiloja não atingiu o valor mínimo " +
                            "de parcela R$ %s para esse grupo. Número de parcelas: %d",
                    FormatUtil.toDecimalCifrao(valorParcela.doubleValue()),
                    qtdParcelas);

            throw new PedidoGenerateException("Valor mínimo não atingido", message);
        }

    }

    /**
     * Packs the inputs that doInBackground reads: the multi-store order and the B2B expiry date.
     */
    public Param param(PedidoMultiloja pedidoMultiloja, String dataExpiracaoB2B) {

        return new Param(pedidoMultiloja, dataExpiracaoB2B);
    }

    /**
     * Uses the TabelaPrecos rules on the combined total. The installment check runs only after the
     * table minimum has passed, so only one of the two errors is ever thrown.
     */
    public void validaDigitacaoRedeValorMinimoPorTabelaAtingido(PedidoMultiloja pedidoMultiloja, BigDecimal valorTotal) throws PedidoGenerateException {

        TabelaPrecos tabelaPreco = pedidoMultiloja.getTabelaPreco();
        int qtdParcelas = Math.max(pedidoMultiloja.getNumeroParcelas(), 1);

        // The table minimum is compared with the whole network total, not with each store's order.
        if (!tabelaPreco.isAtingiuValorMinimo(valorTotal.doubleValue())) {

            String message = String.format("A ordem de venda multiloja não atingiu o valor mínimo " +
                            "para a seguinte tabela de preço: \n\n %s: %s de %s",
                    tabelaPreco.toString(),
                    FormatUtil.toDecimalCifrao(valorTotal.doubleValue()),
                    FormatUtil.toDecimalCifrao(tabelaPreco.getValorMinimo()));

            throw new PedidoGenerateException("Valor mínimo por tabela não atingido", message);
        } else if (!tabelaPreco.isAtingiuValorParcelaMinima(valorTotal.doubleValue(), qtdParcelas)) {

            String valorParcelaFormatado = Integer.toString(qtdParcelas);
            // Per-installment value for the message: total divided by the installment count (at
            // least 1), with half-up rounding.
            BigDecimal parcela = valorTotal.divide(new BigDecimal(valorParcelaFormatado), 4);

            String messageParcela = String.format("A ordem de venda multiloja não atingiu o valor mínimo " +
                            "de parcela para a seguinte tabela de preço: \n\n %s: %s de %s",
                    tabelaPreco.toString(),
                    FormatUtil.toDecimalCifrao(parcela.doubleValue()),
                    FormatUtil.toDecimalCifrao(tabelaPreco.getValorMinimo()));

            throw new PedidoGenerateException("Valor mínimo por tabela não atingido", messageParcela);
        }

    }

    /**
     * Runs on the background thread. It loops over the clients, then finishes the network batch,
     * then sends B2B if needed. The finally block always sets qtdPedidosGerados and success, even
     * after an early failure.
     */
    @Override
    public Result doInBackground(Param params) {

        PedidoMultiloja pedidoMultiloja = params.pedidoMultiloja;

        Result result = new Result();
        // The mode is copied first, so the caller knows it even when generation fails before any
        // order is built.
        result.isDigitacaoRede = pedidoMultiloja.isDigitacaoRede();
        // The progress total is the number of clients. Only the final percentage is published,
        // after the loop.
        progress.setTotal(pedidoMultiloja.getClientes().size());

        // pedidos holds the orders that count as generated. pedidosDigitacaoRede holds network
        // orders until the batch validation and save succeed; only then are they moved into
        // pedidos.
        List<Pedido> pedidos = new ArrayList<>();
        List<Pedido> pedidosDigitacaoRede = new ArrayList<>();

        // One digitação date is used for every order and item in this run.
        String dataDigitacao = DataUtil.getHoje();
        int decimais = pedidoMultiloja.getEmpresa().getEmpresaDecimais();

        try {

            // With no items at all, the whole run stops here. The outer catch turns this into
            // Result.error, and no client is processed.
            if (!pedidoMultiloja.hasItens()) {
                throw new PedidoGenerateException("Pedido sem itens");
            }

            for (Cliente cliente : pedidoMultiloja.getClientes())     // Para cada cliente
            {
                // Each client has its own try, so a failure for one client is recorded and the
                // loop goes on to the next client.
                try {

                    Pedido pedido = new Pedido();

                    // Cliente
                    pedido.setCliente(cliente);

                    // Tipo de digitação
                    if (pedidoMultiloja.isDigitacaoRede()) {
                        pedido.setOrcamento(false);
                        pedido.setEnviadoRepmais(GuaSharedRep.getInstance().isIntegradoRepmais());
                    } else {
                        pedido.setOrcamento(true);
                        pedido.setEnviadoRepmais("S");
                    }

                    // Campos padrão
                    pedido.setEnviado("N");
                    pedido.setDataDigitacao(dataDigitacao);

                    // Dados comuns
                    pedido.setOrdemProgramada(pedidoMultiloja.getOrdemProgramada());
                    pedido.setDataBaseFat(pedidoMultiloja.getDataBaseFat());
                    pedido.setPermiteEntregaParcial(pedidoMultiloja.getPermiteEntregaParcial());

                    // Prazos
                    pedido.setPrz1(pedidoMultiloja.getPrz1());
                    pedido.setPrz2(pedidoMultiloja.getPrz2());
                    pedido.setPrz3(pedidoMultiloja.getPrz3());
                    pedido.setPrz4(pedidoMultiloja.getPrz4());
                    pedido.setPrz5(pedidoMultiloja.getPrz5());
                    pedido.setPrz6(pedidoMultiloja.getPrz6());
                    pedido.setPrz7(pedidoMultiloja.getPrz7());
                    pedido.setPrz8(pedidoMultiloja.getPrz8());
                    pedido.setPrz9(pedidoMultiloja.getPrz9());
                    pedido.setPrz10(pedidoMultiloja.getPrz10());
                    pedido.setPrz11(pedidoMultiloja.getPrz11());
                    pedido.setPrz12(pedidoMultiloja.getPrz12());

                    // Condições comerciais
                    pedido.setCondicaoPagto(pedidoMultiloja.getCondicaoPagto());
                    pedido.setDescontoCondPgto(pedidoMultiloja.getDescontoCondPgto());
                    pedido.setFormaPagto(pedidoMultiloja.getFormaPagto());
                    pedido.setDescontoFormaPgto(pedidoMultiloja.getDescontoFormaPgto());
                    pedido.setTransportadora(pedidoMultiloja.getTransportadora());
                    pedido.setTabelaPreco(pedidoMultiloja.getTabelaPreco());

                    // Tipos
                    pedido.setTipoPedido(pedidoMultiloja.getTipoPedido());
                    pedido.setDescricaoTipoPedido(pedidoMultiloja.getDescricaoTipoPedido());

                    // Empresa / representante
                    pedido.setRazaoEmpresa(pedidoMultiloja.getRazaoEmpresa());
                    pedido.setEmpresa(pedidoMultiloja.getEmpresa());
                    pedido.setRepresentante(pedidoMultiloja.getRepresentante());
                    pedido.setPreposto(pedidoMultiloja.getPreposto());

                    // Frete
                    pedido.setPercentualFrete(pedidoMultiloja.getPercentualFrete());
                    pedido.setVrMetroCubicoFrete(pedidoMultiloja.getVrMetroCubicoFrete());
                    pedido.setTipoCalculoFrete(pedidoMultiloja.getTipoCalculoFrete());
                    pedido.setSomaFrete(pedidoMultiloja.isSomaFrete());
                    pedido.setPagadorFrete(pedidoMultiloja.getPagadorFrete());
                    pedido.setFrete(pedidoMultiloja.getFrete());
                    
                    // Descontos
                    pedido.setFidelidade(pedidoMultiloja.getFidelidade());
                    pedido.setDescontoFidelidade(pedidoMultiloja.getDescontoFidelidade());
                    pedido.setDescontoCab(pedidoMultiloja.getDescontoCab());
                    pedido.setDesconto(pedidoMultiloja.getDesconto());
                    pedido.setPercentualDescontoConcedido(pedidoMultiloja.getPercentualDescontoConcedido());
                    pedido.setPercDescontoFinanceiro(pedidoMultiloja.getPercDescontoFinanceiro());
                    // Creates a new DescontosAdicionais tied to this order's ERP number with the
                    // same five discounts, so the generated orders do not share one instance.
                    if (pedidoMultiloja.getmDescontoAdicionais() != null){
                        DescontosAdicionais descontosAdicionais = pedidoMultiloja.getmDescontoAdicionais();
                        pedido.setmDescontoAdicionais(new DescontosAdicionais(pedido.getNumeroPedidoERP(), descontosAdicionais.getDesconto1(),
                                descontosAdicionais.getDesconto2(), descontosAdicionais.getDesconto3(), descontosAdicionais.getDesconto4(),
                                descontosAdicionais.getDesconto5()));
                    }

                    pedido.setFatorCab(pedidoMultiloja.getFatorCab());

                    // Observações
                    pedido.setObservacao(pedidoMultiloja.getObservacao());
                    pedido.setObservacaoInterna(pedidoMultiloja.getObservacaoInterna());
                    // This first assignment is overwritten at the setObservacoes call below with
                    // the filtered, renumbered list.
                    pedido.setObservacoes(pedidoMultiloja.getObservacoes());

                    // Notes with a blank description or no type are dropped, and the rest are
                    // renumbered from 1. For example, [blank, A, B without type, C] becomes A=1
                    // and C=2.
                    List<Observacao> observacoes = new ArrayList<>();

                    for (Observacao observacao : pedidoMultiloja.getObservacoes()) {
                        if (StringUtils.isNullOrEmpty(observacao.getDescricao())) continue;
                        if (observacao.getTipo() == null) continue;

                        Observacao obs = new Observacao(
                                observacoes.size() + 1,
                                pedido.getNumeroPedidoERP(),
                                observacao.getTipo(),
                                observacao.getDescricao());

                        obs.setEnviado(observacao.getEnviado());

                        observacoes.add(obs);
                    }

                    pedido.setObservacoes(observacoes);

                    // A client with no items is recorded as an error with "Não possui itens", and
                    // the other clients still go on.
                    List<ItemPedidoMultiloja> listaItensCliente = pedidoMultiloja.getAllItensByCliente(cliente.getCodigoCliente());

                    if (listaItensCliente == null || listaItensCliente.isEmpty()) {
                        throw new PedidoGenerateException("Não possui itens");
                    }

                    // These sums grow only from items that have an ItemCliente for this client;
                    // items without one add nothing to the totals.
                    double valorTotal = 0d;
                    double valorBruto = 0d;
                    double valorDesconto = 0d;
                    double valorTaxaFinanceira = 0d;
                    double valorDescontoFinanceiro = 0d;
                    double valorIpi = 0d;
                    double peso = 0d;
                    double pesoLiquido = 0d;
                    double volume = 0d;
                    double frete = 0d;
                    HashMap<String, ArrayList<Double>> valoresPorTabela = new HashMap<>();

                    for (ItemPedidoMultiloja itemPedidoMultiloja : listaItensCliente) {

                        // Each item is keyed to the current order's ERP number.
                        ItemPedido itemPedido = new ItemPedido(
                                pedido.getNumeroPedidoERP(),
                                itemPedidoMultiloja.getCodigoTipoPedido(),
                                itemPedidoMultiloja.getCodigoEmpresa());

                        // Recupera item para o cliente
                        ItemCliente itemCliente = itemPedidoMultiloja.getItens().get(cliente.getCodigoCliente());

                        // A per-client price overrides the shared one only when it is positive;
                        // zero or a missing ItemCliente falls back to the shared item's value.
                        double valorOriginal = itemCliente != null && itemCliente.getValorOriginal() > 0
                                ? itemCliente.getValorOriginal() : itemPedidoMultiloja.getValorOriginal();

                        double valorVenda = itemCliente != null && itemCliente.getValorVenda() > 0
                                ? itemCliente.getValorVenda() : itemPedidoMultiloja.getValorVenda();

                        itemPedido.setEstoqueDebitar(itemPedidoMultiloja.getEstoqueDebitar());
                        itemPedido.setEmbalagem(itemPedidoMultiloja.getEmbalagem());
                        itemPedido.setDescricaoEmbalagem(itemPedidoMultiloja.getDescricaoEmbalagem());
                        itemPedido.setQuantidadeEmbalagem(itemPedidoMultiloja.getQuantidadeEmbalagem());
                        itemPedido.setCodigoProduto(itemPedidoMultiloja.getCodigoProduto());
                        itemPedido.setValorVenda(valorVenda);
                        itemPedido.setValorOriginal(valorOriginal);
                        itemPedido.setPrecoCusto(itemPedidoMultiloja.getPrecoCusto());
                        itemPedido.setDescricaoProduto(itemPedidoMultiloja.getDescricaoProduto());

                        // The discount is recomputed from the client's own prices only when both
                        // are positive. For example, original 50 and venda 45 give
                        // ((50−45)/50)·100 = 10.00%. Otherwise the shared item's discount is kept.
                        if (itemCliente != null && itemCliente.getValorOriginal() > 0 && itemCliente.getValorVenda() > 0) {
                            itemPedido.setDesconto(MathUtil.Arre(((valorOriginal - valorVenda) / valorOriginal) * 100, 2));
                        } else {
                            itemPedido.setDesconto(itemPedidoMultiloja.getDesconto());
                        }

                        itemPedido.setTabelaPreco(itemPedidoMultiloja.getTabelaPreco());
                        itemPedido.setTabela(itemPedidoMultiloja.getTabela());
                        itemPedido.setCondPgtoItem(itemPedidoMultiloja.getCondPgtoItem());
                        itemPedido.setEan13(itemPedidoMultiloja.getEan13());
                        itemPedido.setDun14(itemPedidoMultiloja.getDun14());
                        itemPedido.setValorTabela(itemPedidoMultiloja.getValorTabela());
                        itemPedido.setClassificacaoFiscal(itemPedidoMultiloja.getClassificacaoFiscal());
                        itemPedido.setCodigoCest(itemPedidoMultiloja.getCodigoCest());
                        itemPedido.setReferenciaProduto(itemPedidoMultiloja.getReferenciaProduto());
                        itemPedido.setDesembuteIpi(itemPedidoMultiloja.getDesembuteIpi());
                        itemPedido.setMarca(itemPedidoMultiloja.getMarca());
                        itemPedido.setCodigoEmpresa(itemPedidoMultiloja.getCodigoEmpresa());
                        itemPedido.setDataPedido(dataDigitacao);
                        itemPedido.setCustoProduto(itemPedidoMultiloja.getCustoProduto());
                        itemPedido.setFatorVenda(itemPedidoMultiloja.getFatorVenda());
                        itemPedido.setCodigoComissao(itemPedidoMultiloja.getCodigoComissao());

                        // The totals, quantity, weights, IPI and freight exist only per client, so
                        // an item without an ItemCliente keeps the ItemPedido defaults for them.
                        if (itemCliente != null) {
                            itemPedido.setValorTotal(itemCliente.getValorTotal());
                            itemPedido.setValorBruto(itemCliente.getValorBruto());
                            itemPedido.setValorDesconto(itemCliente.getValorDesconto());
                            itemPedido.setSegregacoes(itemCliente.getSegregacoes());
                            itemPedido.setObservacao(itemCliente.getObservacao());
                            itemPedido.setMensagem(itemCliente.getMensagem());
                            itemPedido.setDe(itemCliente.getDe());
                            itemPedido.setAte(itemCliente.getAte());
                            itemPedido.setQuantidadeVendida(itemCliente.getQuantidadeVendida());
                            itemPedido.setQtdeProximasEntradas(itemCliente.getQtdeProximasEntradas());
                            itemPedido.setFrete(itemCliente.getFrete());
                            itemPedido.setPeso(itemCliente.getPeso());
                            itemPedido.setPesoLiquido(itemCliente.getPesoLiquido());
                            itemPedido.setVolume(itemCliente.getVolume());
                            itemPedido.setValorIPI(itemCliente.getValorIPI());
                            itemPedido.setAliquotaIPI(itemCliente.getAliquotaIPI());
                            itemPedido.setFrete(itemCliente.getFrete());

                            valorTotal += itemCliente.getValorTotal();
                            valorBruto += itemCliente.getValorBruto();
                            valorDesconto += itemCliente.getValorDesconto();
                            valorIpi += itemCliente.getValorIPI();
                            volume += itemCliente.getVolume();
                            peso += itemCliente.getPeso();
                            pesoLiquido += itemCliente.getPesoLiquido();
                            frete += itemCliente.getFrete();
                        }

                        // The commission base stays 0 unless a commission is found for the item's
                        // code and the margin-calculation parameter is on.
                        double valorBaseComissao = 0d;
                        Comissao comissao = ComissaoRep.getInstance(getContext()).getById(itemPedido.getCodigoComissao());

                        if (comissao != null) {
                            if (br.com.midatec.afv.parametro.Param.getParam().isCalculaMargem()) {
                                valorBaseComissao = comissao.getBase(itemPedido, itemPedido.getValorVenda(), itemPedido.getValorOriginal());
                            }

                            // For a verba commission, when the order is not in margin mode "M" and
                            // the policy has rules, the sale price must not drop below the flex
                            // floor computed from the client-specific price row.
                            if (comissao.isVerba() && !pedido.getTipoComissao().equals("M")) {

                                if (!pedido.getTipoPedido().isPoliticaSemRegras()) {

                                    // Busca o preço considerando o cliente do pedido
                                    PrecoProduto precoItem = PrecoProdutoRep
                                            .getInstance(getContext()).getPrecoItem(
                                                    itemPedidoMultiloja.getCodigoProduto(),
                                                    itemPedidoMultiloja.getTabelaPreco(),
                                                    itemPedidoMultiloja.getDescricaoEmbalagem(),
                                                    itemPedidoMultiloja.getCodigoEmpresa(),
                                                    pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null);

                                    // A missing price row is treated as an error for this client
                                    // only, not for the whole run.
                                    if (precoItem == null) {
                                        throw new PedidoGenerateException("Erro ao buscar o preço do produto " + itemPedidoMultiloja.getCodigoProduto());
                                    }

                                    // Flex and promotional discounts add up before becoming a
                                    // factor. A factor of exactly 1 means no allowed discount, so
                                    // the floor becomes 0 and the check always passes. Otherwise
                                    // the floor is factor × valorOriginal.
                                    double descontoFlex = precoItem.getDescontoFlex();
                                    double descontoPromo = precoItem.getDescontoPromocao(itemPedido.getQuantidadeVendida());
                                    double descontoFlexComPromo = descontoFlex + descontoPromo;
                                    double fatorFlex = MathUtil.percentualToFator(descontoFlexComPromo);
                                    double valorFlex = (fatorFlex == 1 ? 0 : fatorFlex * itemPedido.getValorOriginal());

                                    if (itemPedido.getValorVenda() < valorFlex) {
                                        throw new PedidoGenerateException("O pedido possui itens cujo desconto ultrapassou o valor mínimo flex");
                                    }

                                }

                            } else if (comissao.isMargem()) {
                                // Switches the order to margin mode "M" while the order has no
                                // items yet, which happens before the addItem call for this item,
                                // so the first item decides the mode.
                                if (!pedido.hasItens() && comissao.isMargem()) {
                                    pedido.setTipoComissao("M");
                                }
                            } else {
                                // An item that is neither verba nor margem cannot join an order
                                // already in margin mode; the client fails with a divergent-types
                                // message.
                                if (pedido.getTipoComissao().equals("M")) {
                                    throw new PedidoGenerateException("O pedido possui itens com tipos de comissão divergentes");
                                }
                            }
                        }

                        // The commission value is set to the same number as the base, and the
                        // percentage always comes from the maximum-margin parameter.
                        itemPedido.setValorBaseComissao(valorBaseComissao);
                        itemPedido.setValorComissao(valorBaseComissao);
                        itemPedido.setPercentualComissao(br.com.midatec.afv.parametro.Param.getParam().getComissaoMargemMaxima());

                        // Adds the item's value net of IPI and ST into the first element of the
                        // list for its price table. For example, two items in one table with total
                        // 100 (IPI 10) and 50 (ST 5) give 90 and then 135.
                        if (valoresPorTabela.size() > 0 && valoresPorTabela.get(itemPedido.getTabelaPreco()) != null) {
                            Double valorAtual = valoresPorTabela.get(itemPedido.getTabelaPreco()).get(0);
                            valorAtual += itemPedido.getValorTotal() - itemPedido.getValorIPI() - itemPedido.getValorST();
                            valoresPorTabela.get(itemPedido.getTabelaPreco()).set(0, valorAtual);
                        } else {
                            Double valor = itemPedido.getValorTotal() - itemPedido.getValorIPI() - itemPedido.getValorST();
                            valor += 0;
                            ArrayList<Double> lista = new ArrayList<>();
                            lista.add(valor);
                            valoresPorTabela.put(itemPedido.getTabelaPreco(), lista);
                        }

                        pedido.addItem(itemPedido);
                    }

                    // Both financial values are computed from the unrounded sums before these are
                    // rounded below. For example, bruto 1000, desconto 100 and 2% give a financial
                    // discount of 18.00.
                    valorDescontoFinanceiro = MathUtil.Arre((valorBruto - valorDesconto) * (pedido.getPercDescontoFinanceiro() / 100), decimais);
                    valorTaxaFinanceira = MathUtil.Arre(pedido.getFormaPagto().getTaxaFinanceiraFormatado() * valorTotal, decimais);

                    pedido.setValorTaxaFinanceira(valorTaxaFinanceira);
                    pedido.setValorDescontoFinanceiro(valorDescontoFinanceiro);

                    // Rounds to the company's decimal places before the values are stored on the
                    // order.
                    valorIpi = MathUtil.Arre(valorIpi, decimais);
                    valorTotal = MathUtil.Arre(valorTotal, decimais);
                    valorBruto = MathUtil.Arre(valorBruto, decimais);
                    valorDesconto = MathUtil.Arre(valorDesconto, decimais);
                    frete = MathUtil.Arre(frete, decimais);
                    pesoLiquido = MathUtil.Arre(pesoLiquido, decimais);
                    peso = MathUtil.Arre(peso, decimais);

                    pedido.setFreteValor(frete);
                    pedido.setValorBruto(valorBruto);
                    pedido.setPesoTotalBruto(peso);
                    pedido.setPesoTotalLiquido(pesoLiquido);
                    pedido.setValorBruto(valorBruto);
                    pedido.setValorDesconto(valorDesconto);
                    pedido.setValorPedido(valorTotal);
                    pedido.setValorIPI(valorIpi);
                    pedido.setMetrosCubicos(volume);
                    pedido.setValoresPorTabela(valoresPorTabela);

                    // B2B orders skip every value and stock check and are not saved here; they go
                    // straight to pedidos for B2BService.
                    if (!pedidoMultiloja.isB2b()) {

                        boolean politicaSemRegras = pedido.getTipoPedido().isPoliticaSemRegras();

                        // Under the no-rules policy these limits are skipped. For non-network
                        // sales, the per-order minimum (with fidelity) is checked only when the
                        // parameter to generate all quotes is off; the maximum is always checked
                        // for sales.
                        if (!politicaSemRegras) {

                            // validacoes pedido
                            try {

                                if (pedido.getTipoPedido().isVenda()) {
                                    if (!pedidoMultiloja.isDigitacaoRede()) {
                                        Fidelidade fidelidade = getFidelidade(pedido.getEmpresa(), pedido.getFidelidade());

                                        if (!br.com.midatec.afv.parametro.Param.getParam().isGerarTodosOrcamentosNoMultiloja()){
                                            pedido.isValorMinimoAtingidoMultijoja(fidelidade);
                                        }
                                    }

                                    pedido.isValorMaximoAtingido();
                                }

                            } catch (PedidoException.PedidoValorMaximoException e) {
                                throw new PedidoGenerateException("Valor máximo do pedido ultrapassado");
                            } catch (PedidoException.PedidoValorMinimoClienteException e) {
                                throw new PedidoGenerateException("Pedido não atingiu valor mínimo do Cliente");
                            } catch (PedidoException.PedidoValorMinimoFormaException e) {
                                throw new PedidoGenerateException("Pedido não atingiu valor mínimo da Forma de Pagamento selecionada");
                            } catch (PedidoException.PedidoValorMinimoCondicaoException e) {
                                throw new PedidoGenerateException("Pedido não atingiu valor mínimo da Condição selecionada");
                            } catch (PedidoException.PedidoValorMinimoFidelidadeException e) {
                                throw new PedidoGenerateException("Pedido não atingiu valor mínimo da Fidelidade selecionada");
                            } catch (PedidoException.PedidoParcelaMinimaClienteException e) {
                                throw new PedidoGenerateException("Parcela do pedido não atingiu o valor mínimo do Cliente");
                            } catch (PedidoException.PedidoParcelaMinimaFormaException e) {
                                throw new PedidoGenerateException("Parcela do pedido não atingiu o valor mínimo da Forma de Pagamento selecionada");
                            } catch (PedidoException.PedidoParcelaMinimaCondicaoException e) {
                                throw new PedidoGenerateException("Parcela do pedido não atingiu o valor mínimo da Condição selecionada");
                            } catch (PedidoException.PedidoParcelaMinimaFidelidadeException e) {
                                throw new PedidoGenerateException("Parcela do pedido não atingiu o valor mínimo da Fidelidade selecionada");
                            }

                        }

                        // Table limits and stock-location limits apply only to non-network sales,
                        // and only when the parameter to generate all quotes is off.
                        try {

                            if (pedidoMultiloja.isDigitacaoRede()) {
                                //na digitação da rede não há restrições
                            } else if (pedido.getTipoPedido().isVenda() && !br.com.midatec.afv.parametro.Param.getParam().isGerarTodosOrcamentosNoMultiloja()) {
                                pedido.isValorMinimoPorTabelaAtingido();
                                pedido.isValorMaximoPorTabelaUltrapassado();
                                pedido.isLimitesLocalEstoqueValidos();
                            }

                        } catch (PedidoException esp) {
                            // Stock-limit messages lose one trailing newline, if there is one.
                            // Other messages always lose their last character and get a header
                            // naming which table limit failed.
                            if (esp instanceof PedidoLimitesLocalEstoqueException) {
                                String mensagem = esp.getMessage();

                                if (mensagem != null && mensagem.endsWith("\n")) {
                                    mensagem = mensagem.substring(0, mensagem.length() - 1);
                                }

                                throw new PedidoGenerateException(mensagem);
                            } else {
                                String mensagem = esp.getMessage();

                                if (mensagem != null) {
                                    mensagem = mensagem.substring(0, mensagem.length() - 1);
                                }

                                mensagem = (esp instanceof PedidoException.PedidoValorMaximoPorTabelaException
                                        ? "Valor máximo por tabela foi ultrapassado para:\n"
                                        : "Valor mínimo por tabela não atingido para:\n").concat(mensagem);

                                throw new PedidoGenerateException(mensagem);
                            }
                        }

                        // Non-network orders are saved as soon as they pass. A failed save is
                        // recorded for the client and the order is left out of pedidos. Network
                        // orders wait for the batch check.
                        if (!pedidoMultiloja.isDigitacaoRede()) {

                            if (savePedido(pedido)) { // Se salvou adiciona na lista de pedidos gerados
                                pedidos.add(pedido);
                            } else {
                                ClienteInvalido clienteInvalido = getClienteInvalido(cliente, "Erro ao salvar pedido");

                                result.clientesComErro.add(clienteInvalido);
                            }

                        } else {
                            pedidosDigitacaoRede.add(pedido);
                        }

                    } else {
                        pedidos.add(pedido);
                    }

                } catch (Exception ex) {

                    // Only the text of a PedidoGenerateException is shown for the client;
                    // everything else uses the default message. The exception is logged either
                    // way.
                    result.clientesComErro.add(getClienteInvalido(cliente, ex instanceof PedidoGenerateException ? ex.getMessage() : MESSAGE_ERROR_DEFAULT));

                    GeradorLog.InsereLog(null, "GeneratePedidosTask", ex);

                }
            }

            // Progress jumps to full once, after all clients are processed.
            progress.setPercentage(1);
            publishProgress(progress);

            // The network batch is all-or-nothing. If the combined minimum fails or the save
            // fails, no network order reaches pedidos, so success ends up false and Result.error
            // explains why.
            if (pedidoMultiloja.isDigitacaoRede()) {

                try {

                    validaDigitacaoRedeValorMinimoAtingido(pedidoMultiloja, pedidosDigitacaoRede);

                    if (savePedidoRede(pedidoMultiloja, pedidosDigitacaoRede)) {
                        pedidos.addAll(pedidosDigitacaoRede);
                    } else {
                        result.error = generateLog(new PedidoGenerateException(MESSAGE_ERROR_DEFAULT));

                    }
                } catch (Exception e) {

                    // Only this network phase sets titleError, taken from the two-argument
                    // PedidoGenerateException constructor.
                    if (e instanceof PedidoGenerateException) {
                        result.titleError = ((PedidoGenerateException) e).getTitle();
                    }

                    result.error = generateLog(e);

                }

            }

            // Sends every collected order, none of them saved here, as B2B templates. Per-order
            // failures are added to the client errors, and the returned images go to the caller.
            if (pedidoMultiloja.isB2b()) {

                B2BService.B2BResult b2BResult = B2BService.getInstance().enviaTemplates(params.dataExpiracao, pedidos.toArray(new Pedido[0]));

                result.clientesComErro.addAll(b2BResult.getPedidosComErro());
                result.containerImages = b2BResult.getContainerImages();
            }

        } catch (Exception ex) {

            result.error = ex instanceof PedidoGenerateException ? ex.getMessage() : MESSAGE_ERROR_DEFAULT;
            GeradorLog.InsereLog(null, "GeneratePedidosTask", ex);

        } finally {

            // Success means at least one order was generated. When none was and no error is
            // recorded, for example when every client failed on its own, a generic message is
            // shown instead.
            result.qtdPedidosGerados = pedidos.size();
            result.success = !pedidos.isEmpty();

            if (pedidos.isEmpty() && StringUtils.isNullOrEmpty(result.error)) {
                result.error = getString(R.string.MSG_NENHUM_PEDIDO_GERADO);
            }
        }

        return result;
    }

    /**
     * Carries a user-facing message and an optional title. The one-argument constructor leaves the
     * title empty; only the validation methods for the network batch set a title.
     */
    static class PedidoGenerateException extends Exception {

        private String title;

        public PedidoGenerateException(String message) {
            super(message);
            this.title = "";
        }

        public String getTitle() {
            return title;
        }

        public PedidoGenerateException(String title, String message) {
            super(message);
            this.title = title;
        }
    }

    /**
     * Filled by doInBackground and read by the caller. clientesComErro is a set, so a client that
     * matches an entry already there is not added twice.
     */
    static class Result {

        String containerImages;
        boolean success;
        int qtdPedidosGerados;
        boolean isDigitacaoRede;
        String error;
        Set<ClienteInvalido> clientesComErro = new HashSet<>();
        String titleError;

        public Result() {
        }
    }

    /**
     * Holds the inputs built by param(); dataExpiracao is used only when the order is B2B.
     */
    static class Param {
        PedidoMultiloja pedidoMultiloja;
        String dataExpiracao;

        public Param(PedidoMultiloja pedidoMultiloja, String dataExpiracao) {
            this.pedidoMultiloja = pedidoMultiloja;
            this.dataExpiracao = dataExpiracao;
        }
    }
}
