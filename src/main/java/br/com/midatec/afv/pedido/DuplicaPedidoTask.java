/*
 * Copies an existing order into a new one on a background task owned by a fragment. newInstance
 * packs the source order, customer, budget balance and decimal places into the fragment arguments,
 * start adds the fragment, and onCreate then launches the inner Task at once. doInBackground
 * clones the order and runs a chain of checks: hard rules throw a DuplicaPedidoException, while
 * soft rules only turn the copy into a quote (orcamento). Only when every hard rule passes is the
 * clone handed to PedidoRep.duplicaPedido. onPostExecute reports the outcome to mListener as
 * onSuccess, or as onError with the stored exception, and then terminates the fragment.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamentoFaixa;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrazoFaixaValor;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.DuplicaPedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.CondicaoPagamentoFaixaRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.FaixaPedidoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.LimiteCreditoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.PrazoFaixaValorRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.task.TaskFragment2;
import br.com.midatec.util.AuditableLog;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

public class DuplicaPedidoTask extends TaskFragment2<Boolean> {
    public static final String TAG = DuplicaPedidoTask.class.toString();
    private static final String ARG_PEDIDO= "arg_pedido";
    private static final String ARG_CLIENTE = "arg_cliente";
    private static final String ARG_SALDO = "arg_saldo";
    private static final String ARG_CASAS_DECIMAIS = "arg_casas_decimais";

    /**
     * Arguments travel in a Bundle so they stay with the fragment, which means pedido, cliente and
     * saldoVerba must be Parcelable. saldoVerba may be null, since doInBackground checks it before
     * use.
     */
    public static DuplicaPedidoTask newInstance(Pedido pedido, Cliente cliente, SaldoVerba saldoVerba, int casasDecimais) {
        DuplicaPedidoTask task = new DuplicaPedidoTask();
        Bundle args = new Bundle();
        args.putInt(ARG_CASAS_DECIMAIS, casasDecimais);
        args.putParcelable(ARG_PEDIDO, pedido);
        args.putParcelable(ARG_CLIENTE, cliente);
        args.putParcelable(ARG_SALDO, saldoVerba);
        task.setArguments(args);
        return task;
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // The task starts as soon as the fragment is created, so the arguments must already be set
        // through newInstance before start adds the fragment.
        mTask = new Task();
        mTask.execute();
    }

    public class Task extends TaskFragment2<Boolean>.Task2 {
        /**
         * Set instead of throwing when the customer is configured to warn on a failed limit; the
         * bonus-limit check runs later and can overwrite the credit-limit notice, so at most one
         * notice survives.
         */
        private DuplicaPedidoException mWarning;
        /**
         * The default of 2 is replaced by the argument at the start of doInBackground, and that
         * value is what PedidoRep.duplicaPedido receives.
         */
        private int mCasasDecimais = 2;

        /**
         * Raised when the payment condition demands a password; in that case the copy is also
         * forced to be a quote.
         */
        private boolean obrigaSenhaCondicao = false;
        private boolean exigeSenhaUltrapassaLimites = false;

        @Override
        protected void onPreExecute() {
            mListener.onBegin(TAG);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Pedido pedidoDuplicar = getArguments().getParcelable(ARG_PEDIDO);
            Cliente cliente = getArguments().getParcelable(ARG_CLIENTE);
            SaldoVerba saldoVerba = getArguments().getParcelable(ARG_SALDO);
            mCasasDecimais = getArguments().getInt(ARG_CASAS_DECIMAIS);
            // Most checks read the untouched source order, while every change goes to the clone,
            // which is the object persisted. The clone records the source's ERP number as its
            // origin.
            Pedido pedido = pedidoDuplicar.clone();
            pedido.setNumeroPedidoOrigem(pedidoDuplicar.getNumeroPedidoERP());

            // Every exception thrown inside this block, including the hard-rule
            // DuplicaPedidoExceptions, ends in the catch below, which stores it in mError and
            // returns false.
            try {
                if (!Param.getParam().isReplicaPedido()) {
                    throw new DuplicaPedidoException(12);
                }

                if (!StringUtils.isNullOrEmpty(pedidoDuplicar.getProposta()) &&
                        pedidoDuplicar.getProposta().equals("S")) {
                    throw new DuplicaPedidoException(29);
                }

                if (pedidoDuplicar.getItens() == null ||
                        pedidoDuplicar.getItens().isEmpty()) {
                    throw new DuplicaPedidoException(11);
                }

                // Rejects when there is no payment condition at all, or when open-term mode is on
                // and no condition matches the order's average term. && binds tighter than ||, so
                // the repository lookup runs only in open-term mode.
                if(pedido.getCondicaoPagto() == null ||
                        Param.getParam().isPrazoAberto() &&
                                CondicaoPagamentoRep.getInstance(getContext()).getCondicaoPagamento(pedido.getPrazoMedio()) == null) {
                    throw new DuplicaPedidoException(24);
                }

                // The customer's list of allowed conditions is enforced only when it is non-empty;
                // a null or empty list accepts any condition code.
                if(cliente != null && cliente.condicoesToList() != null && !cliente.condicoesToList().isEmpty() && !cliente.condicoesToList().contains(pedido.getCondicaoPagto().getCodigo())){
                    throw new DuplicaPedidoException(27);
                }

                // From here on, soft rules only ever set the copy as a quote, and nothing in this
                // method sets it back, so once one rule fires the copy stays a quote.
                if (Param.getParam().isIniciaComoOrcamento() || Param.getParam().duplicaComoOrcamento()) {
                    pedido.setOrcamento(true);
                }

                //inicio verifica cabeçalho do pedido
                verificaCabecalhoPedido(pedidoDuplicar);

                // Atualiza pedido
                pedido.setNomeComprador(null);
                // Like the buyer name, the customer's own order number and the delivery and
                // billing dates are reset, so the copy carries none of the source's values for
                // them.
                pedido.setNumeroPedidoCliente(null);
                pedido.setDataPrevistaEntrega(null);
                pedido.setDtaFaturamento(null);

                // Each cloned item starts with a cut quantity of 0, so no cut recorded on the
                // source is carried into the copy.
                for (ItemPedido itemPedido : pedido.getItens()) {
                    itemPedido.setQuantidadeCortada(0);
                }

                //se nao está definido tabela de preços fixa, verificar se os itens do pedido original
                //podem ser selecionados como produtos para o pedido a ser replicado
                if (!Param.getParam().isRecalculaTrocaTabela()) {
                    // The check stops at the first product that cannot be found for the same
                    // company, order type and loyalty level, and the exception names that product
                    // code and the company.
                    for (BaseItemPedido item : pedidoDuplicar.getItens()) {
                        if (ProdutoRep.getInstance(getContext()).getProduto(item.getCodigoProduto(),
                                item.getCodigoEmpresa(),
                                pedidoDuplicar.getTipoPedido().getCodigo(),
                                pedidoDuplicar.getFidelidade())
                                == null) {
                            throw new DuplicaPedidoException(15,
                                    item.getCodigoProduto(), pedidoDuplicar.getEmpresa().getNome());
                        }
                    }
                }

                // inicio valida saldo utilizado x saldo disponivel
                // verificação do saldo verba
                if (saldoVerba != null && !pedidoDuplicar.isOrcamento()) {
                    if (!Param.getParam().isPermiteVerbaNegativa()) {
                        // Example: a representative balance of 100 with 150 used by the order
                        // gives -50. With a tolerance of 30 the sum is -20, below 0, so the copy
                        // is rejected; with a tolerance of 60 it passes. The check is skipped for
                        // source quotes, when negative budget is allowed, and when the order used
                        // no budget.
                        double saldoVerbaAjustado = saldoVerba.getSaldoRepresentante() - pedidoDuplicar.getVerbaUtilizada();

                        if (((saldoVerba.getTolerancia() + saldoVerbaAjustado) < 0) &&
                                pedidoDuplicar.getVerbaUtilizada() > 0) {
                            throw new DuplicaPedidoException(22,
                                    FormatUtil.toDecimal(saldoVerba.getSaldoRepresentante()),
                                    FormatUtil.toDecimal(saldoVerbaAjustado));
                        }
                    }
                }
                //fim valida saldo utilizado x saldo disponivel

                double limiteDisponivel = LimiteCreditoRep.getInstance(getContext()).getLimiteDisponivel(cliente);

                // inicio valida utilizado x disponivel
                if (!pedidoDuplicar.validaLimiteCredito(limiteDisponivel)) {
                    // A failed credit limit blocks only when the customer is set to block. A
                    // warning setting takes precedence and just records mWarning, and with neither
                    // setting the copy goes ahead.
                    if (cliente.avisaLimiteCred()) {
                        mWarning = new DuplicaPedidoException(19);
                    } else {
                        if (cliente.bloqueiaLimiteCred()) {
                            throw new DuplicaPedidoException(17,
                                    FormatUtil.toDecimalCifrao(limiteDisponivel));
                        }
                    }
                }

                // The bonus limit follows the same rule as the credit limit above: a warning
                // setting wins over blocking, and with neither setting nothing happens.
                if (!pedidoDuplicar.validaLimiteCreditoBonificacao(cliente.getLimiteCreditoBonificacao())) {
                    if (cliente.avisaLimiteCredBonif()) {
                        mWarning = new DuplicaPedidoException(20);
                    } else {
                        if (cliente.bloqueiaLimiteCredBonif()) {
                            throw new DuplicaPedidoException(18);
                        }
                    }
                }
                //fim valida utilizado x disponivel

                // Log pedido em trail
                new AuditableLog().log(pedidoDuplicar);

                // condiçao de pagamento - obriga digitaçao de senha
                if (pedido.getCondicaoPagto() != null && pedido.getCondicaoPagto().isObrigaSenha()) {
                    // Password-protected conditions do not reject the copy; they make it a quote,
                    // and the flag records why.
                    obrigaSenhaCondicao = true;
                    pedido.setOrcamento(true);
                }

                //  opcao cliente autorizou bloqueado
                for (ItemPedido itemPedido : pedido.getItens()) {
                    // getDigitouSenha is tested for null first, so isDigitouSenha is only reached
                    // when a value is stored. Any single item flagged this way rejects the whole
                    // copy.
                    if ((itemPedido.getDigitouSenha() != null) && itemPedido.isDigitouSenha()) {
                        throw new DuplicaPedidoException(26);
                    }
                }

                if (cliente.isPreCliente()) {
                    pedido.setOrcamento(true);
                }

                // margem
                Margem.STATUS margem = pedido.getStatusMargem();
                // Margin behaviour below 2 ignores a red margin. A value of 3 turns the copy into
                // a quote, and any other value from 2 up rejects it; for example 2 or 4 rejects
                // and 3 makes a quote.
                if (Param.getParam().getComportamentoMargem() >= 2) {
                    if (margem.equals(Margem.STATUS.VERMELHO)) {
                        if (Param.getParam().getComportamentoMargem() == 3) {
                            pedido.setOrcamento(true);
                        }
                        else {
                            throw new DuplicaPedidoException(25);
                        }
                    }
                }

                if (Param.getParam().isValidaSIVISA()) {
                    // Products are fetched again here because this check runs whatever the
                    // recalculation setting is, so a missing product rejects exactly as in the
                    // earlier loop. A medicine also requires the customer to have a SIVISA number.
                    for (BaseItemPedido item : pedidoDuplicar.getItens()) {
                        Produto produto = ProdutoRep.getInstance(getContext()).getProduto(item.getCodigoProduto(),
                                item.getCodigoEmpresa(),
                                pedidoDuplicar.getTipoPedido().getCodigo(),
                                pedidoDuplicar.getFidelidade());

                        if (produto == null) {
                            throw new DuplicaPedidoException(15,
                                    item.getCodigoProduto(), pedidoDuplicar.getEmpresa().getNome());
                        }

                        if (StringUtils.isNullOrEmpty(cliente.getNumeroSivisa()) && produto.isMedicamento()) {
                            throw new DuplicaPedidoException(28);
                        }
                    }
                }

                if (!pedidoDuplicar.isOrcamento() &&
                        Param.getParam().isUtilizaVerbaBonificada()) {
                    TipoPedido tipoPedido = pedidoDuplicar.getTipoPedido();
                    if (tipoPedido != null && tipoPedido.isLocalDebitoVerbaBonif()) {
                        SaldoVerbaBonificacao saldo = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
                        // A missing balance row counts as insufficient. Otherwise the balance plus
                        // the order's bonus budget must stay at 0 or above; for example, a balance
                        // of -20 with a bonus of 10 gives -10 and makes the copy a quote.
                        if (saldo == null || saldo.getSaldo() + pedidoDuplicar.getVerbaBonificada() < 0) {
                            pedido.setOrcamento(true);
                        }
                    }
                }

                // A discount above the range's maximum makes the copy a quote. When no range
                // matches, the discount is not limited here.
                FaixaPedido faixaPedido = FaixaPedidoRep.getInstance().getByPedido(pedido);

                if (faixaPedido != null) {
                    if (faixaPedido.getPercDescontoMax() < pedido.getDesconto()) {
                        pedido.setOrcamento(true);
                    }
                }

                if (!Param.getParam().isPrazoAberto()) {
                    // The order value is checked against the payment condition's range only with
                    // fixed terms, and only when a range exists for the order.
                    CondicaoPagamentoFaixa condicaoPagamentoFaixa = CondicaoPagamentoFaixaRep.getInstance(getContext()).getByPedido(pedido);
                    if (condicaoPagamentoFaixa != null) {
                        if (!condicaoPagamentoFaixa.valida(pedido.getValorMercadoria())) {
                            pedido.setOrcamento(true);
                        }
                    }
                }

                if (Param.getParam().isUtilizaPrazoFaixaValor()) {
                    // Unlike the ranges above, a missing value range here also makes the copy a
                    // quote. The average term tested comes from the order itself in open-term
                    // mode, and from its payment condition otherwise.
                    PrazoFaixaValor prazoFaixaValor = PrazoFaixaValorRep.getInstance().getByValorBruto(pedido.getValorBruto());
                    if (prazoFaixaValor != null) {
                        if (!prazoFaixaValor.isPrazoMedioMaxValido(Param.getParam().isPrazoAberto() ? pedido.getPrazoMedio() :
                                pedido.getCondicaoPagto().getPrazoMedio())) {
                            pedido.setOrcamento(true);
                        }
                    }
                    else {
                        pedido.setOrcamento(true);
                    }
                }

                // Validações de valor máximo e mínimo
                // operam somente sobre pedidos de venda
                if (!pedido.getTipoPedido().isPoliticaSemRegras()) {
                    Fidelidade fidelidade = FidelidadeRep.getInstance(getContext()).getFidelidade(pedido.getEmpresa(), pedido.getFidelidade());
                    // These checks report failure by throwing PedidoException and their return
                    // values are ignored, so a failure only makes the copy a quote. The loyalty
                    // record is fetched even when the type is not a sale.
                    try {
                        if (pedido.getTipoPedido().isVenda()) {
                            pedido.isValorMinimoAtingido(fidelidade);
                            pedido.isValorMaximoAtingido();
                        }
                    } catch (PedidoException pex) {
                        pedido.setOrcamento(true);
                    }
                }

                // Validações de valor máximo e mínimo de tabela de preço e validade do limite por estoque
                // operam somente sobre pedidos de venda
                try {
                    // This block runs even for order types without rules. The first check that
                    // throws skips the remaining ones, because the outcome is already a quote.
                    if (pedido.getTipoPedido().isVenda()) {
                        pedido.isValorMinimoPorTabelaAtingido();
                        pedido.isValorMaximoPorTabelaUltrapassado();
                        pedido.isLimitesLocalEstoqueValidos();
                    }
                } catch (PedidoException pex) {
                    pedido.setOrcamento(true);
                }

                // The copy belongs to the current salesperson and preposto taken from the
                // parameters, not to those of the source, and it no longer refers to a source
                // bonus order.
                pedido.setRepresentante(Param.getParam().getCodigoVendedor());
                pedido.setPreposto(Param.getParam().getPreposto());
                pedido.setPedidoOrigemBonificacao(null);

                // Persistence happens only after every check has passed. A false return here
                // reports failure without this method storing an exception, and the cache is
                // cleared only on success.
                if (!PedidoRep.getInstance(getContext()).duplicaPedido(pedido, cliente, saldoVerba, mCasasDecimais, true)) {
                    return false;
                }
                GuaApp.getInstance().clearCache();
                return true;
            }
            catch (Exception ex) {
                // The exception is kept in mError so that onPostExecute can hand it to onError.
                ex.printStackTrace();
                mError = ex;
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // With no listener attached the result is dropped, but terminate still runs.
            if (mListener != null) {
                if (result)
                    mListener.onSuccess(TAG, true);
                else
                    mListener.onError(TAG, mError);
            }
            terminate();
        }

        /**
         * Collects every missing header field into one message instead of stopping at the first.
         * The builder starts with a single newline, so comparing it to "\n" shows whether anything
         * was appended; for example, a missing company and order type give two further lines.
         */
        private void verificaCabecalhoPedido(Pedido pedido) throws DuplicaPedidoException {
            StringBuilder sb = new StringBuilder("\n");

            if(pedido.getCliente() == null)
                sb.append("\n" + getString(R.string.msg_erro_cliente_nao_selecionado));

            if(pedido.getEmpresa() == null)
                sb.append("\n" + getString(R.string.msg_empresa_nao_selecionada));

            if(pedido.getTipoPedido() == null)
                sb.append("\n" + getString(R.string.msg_tipo_de_pedido_obrigatorio));

            if(pedido.getFormaPagto() == null)
                sb.append("\n" + getString(R.string.msg_forma_pagamento_obrigatoria));

            if(pedido.getCondicaoPagto() == null )
                sb.append("\n" + getString(R.string.msg_condicao_pagamento_obrigatoria));

            // A price table counts as missing when it is absent or when its code or its
            // description is empty.
            if(pedido.getTabelaPreco() == null || StringUtils.isNullOrEmpty(pedido.getTabelaPreco().getCodigo()) ||
                    StringUtils.isNullOrEmpty(pedido.getTabelaPreco().getDescricao()))
                sb.append("\n" + getString(R.string.msg_informe_tabpre));

            if(!sb.toString().equals("\n")) {
                throw new DuplicaPedidoException(23, sb.toString());
            }
        }
    }

    /**
     * The fragment is added by TAG without a view container. Committing the transaction leads to
     * onCreate, which starts the task.
     */
    public void start(final FragmentManager manager) {
        manager.beginTransaction()
                .add(this, TAG)
                .commit();
    }
}
