/*
 * Shows the summary of one sales order: totals, discounts, taxes, commission, a margin breakdown
 * and two allowance balances. onCreate sizes the window, attaches or reuses a
 * PedidoResumoFragment, and then starts calculaTotais. calculaTotais runs a CalculaTotaisTask on
 * mPedido; on success the listener reads the recomputed values back from mPedido, formats them,
 * and pushes them to the fragment through the SummaryInterface setters. The listener derives the
 * margin chain itself, then calls getVerbaGeral and getVerbaBonificada, which read stored balances
 * from the repositories. mPedido, fragment and mNumeroCasasDecimais are the state shared by every
 * step, so onCreate must set all three before calculaTotais runs.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.task.CalculaTotaisTask;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements SummaryInterface by forwarding every setter to the hosted PedidoResumoFragment, so it
 * holds no view state of its own.
 */
public class PedidoResumoActivity extends BaseAppCompactActivity implements SummaryInterface {

    /**
     * Tag under which each CalculaTotaisTask fragment is added to the support fragment manager.
     */
    private static final String TAG_CALCULA_TOTAIS_TASK = "calcula_totais_task";
    /**
     * Tag used to find the summary fragment again after the activity is recreated, so a second
     * copy is not added.
     */
    private static final String TAG_RESUMO_PEDIDO = "resumo_pedido";

    /**
     * The order being summarised. No line in this class assigns it, so it must be non-null when
     * onCreate reads its company decimals. The totals task works on this same object and the
     * success callback reads results from it.
     */
    Pedido mPedido;
    /**
     * Receiver of every SummaryInterface call. It is set in onCreate before calculaTotais, and
     * every setter below dereferences it without a check.
     */
    private PedidoResumoFragment fragment;
    /**
     * Decimal places used only when formatting the allowance balances. The value 2 applies only
     * until onCreate overwrites it with the company's setting.
     */
    private int mNumeroCasasDecimais = 2;

    /**
     * Each call builds a new task and listener and adds them as a fragment; the totals are
     * computed there and not on this thread.
     */
    public void calculaTotais() {
        // The task gets the same mPedido instance, so the success callback ignores its result
        // argument and reads the updated getters.
        TaskFragment t = new CalculaTotaisTask(mPedido, false);
        final TaskFragment.OnTaskListener listener = new TaskFragment.OnTaskListener() {

            @Override
            public void onBegin(int taskId) {
                // Shows the loading indicator until onSuccess or onError hides it.
                showLoad(R.string.task_calculando_totais);
            }

            @Override
            public void onUpdate(Progress progress, Progress progress1) {
            }

            @Override
            public void onSuccess(int taskId, Object result) {
                // Hides the loader first, so it goes away even if a later step in this callback
                // throws.
                hideLoad();

                setDescontoAcumulado(FormatUtil.toDecimalCifrao(mPedido.getDescontoAcumulado()));
                setPercentualDesconto(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));
                setDescontoFaixaValor(FormatUtil.toDecimalCifrao(mPedido.getDescontoFaixaValor()));
                setDescontoFormaPagamento(FormatUtil.toDecimalCifrao(mPedido.getDescontoFormaPgto()));
                setDescontoCondicaoPagamento(FormatUtil.toDecimalCifrao(mPedido.getDescontoCondPgto()));
                setDescontoFidelidade(FormatUtil.toDecimalCifrao(mPedido.getDescontoFidelidade()));
                setDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getTotalDescontoCliente()));
                setPercentualDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getCliente().getDesconto()));

                setValorBruto(FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                setValorDesconto(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto()));
                // Merchandise value is gross minus discount. For example, gross 1000 and discount
                // 100 give 900.
                setValorMercadoria(FormatUtil.toDecimalCifrao(mPedido.getValorBruto() - mPedido.getValorDesconto()));
                setValorLiquido(FormatUtil.toDecimalCifrao(mPedido.getValorPedido()));
                setValorIpi(FormatUtil.toDecimalCifrao(mPedido.getValorIPI()));
                setValorSt(FormatUtil.toDecimalCifrao(mPedido.getValorST()));
                setValorFCP(FormatUtil.toDecimalCifrao(mPedido.getValorFCP()));
                setValorBaseComissao(FormatUtil.toDecimalCifrao(mPedido.getValorBaseComissao()));
                // The commission warning is on only when the commission compares equal to zero
                // after MathUtil.roundEquals, so values that merely round to zero also raise it.
                if (MathUtil.roundEquals(mPedido.getValorComissao(), 0.0)) {
                    setStatusComissaoAviso(true);
                } else {
                    setStatusComissaoAviso(false);
                }
                setValorComissao(FormatUtil.toDecimalCifrao(mPedido.getValorComissao()));
                setRetornoCobrado(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoCobrado()));
                setRetornoPago(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoPago()));
                setValorFrete(FormatUtil.toDecimalCifrao(mPedido.getFreteValor()));
                setQuantidadeItens(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeItens()));
                setQuantidadeVolumes(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeVolumes()));
                setMetrosCubicos(FormatUtil.toDecimalCifrao(mPedido.getMetrosCubicos()));
                setQuantidadePecas(FormatUtil.toDecimalCifrao(mPedido.getQuantidadePecas()));
                setDescontoPorcentagem(FormatUtil.toDecimalCifrao(mPedido.getDesconto()));
                setPesoTotal(FormatUtil.toDecimalCifrao(mPedido.getPeso()));
                setPesoLiquido(FormatUtil.toDecimalCifrao(mPedido.getPesoLiquido()));
                setPercentualComissao(FormatUtil.toDecimalCifrao(mPedido.getPercentualComissao()));
                setPercentualDescontoConcebido(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));

                setMargemStatus(mPedido.getStatusMargem());
                setPercentualMargem(FormatUtil.toPercent(mPedido.valorMargem, 4));
                setPercentualMargemVisibility(Param.getParam().isExibeValorMargem());
                // Margin section is shown only when the commission type is "M" and the order type
                // is not a bonus order. No false call is made otherwise, so the section keeps
                // whatever visibility the fragment already had.
                if (mPedido.getTipoComissao().equals("M") && !mPedido.getTipoPedido().isBonificacao()) {
                    showMargem(true);
                }

                //Resumo pedido
                setPedidoMix(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItens()));
                setPedidoMixComImpostos(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItensComImposto()));

                setValoresTabelasPreco(mPedido.getValoresPorTabela());
                setTabelasPreco(mPedido.getTabelasPreco());
                // Minimum checks per price table apply when the order has no type or its type is a
                // sale; any other type turns them off.
                setValidaMinimoTabelasPreco((mPedido.getTipoPedido() == null) || (mPedido.getTipoPedido().isVenda()));

                setValorTotalComTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorComTaxaFinanceira()));
                setValorTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorTaxaFinanceira()));
                // Installments are sent only when there is a financial fee; with a fee of exactly
                // zero the fragment receives null.
                setDesdobramentos((mPedido.getValorTaxaFinanceira() != 0) ? mPedido.getParcelas() : null);

                setValorDescontoFinanceiro(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoFinanceiro()));

                setPercentualClienteComissao(FormatUtil.toPercent(mPedido.getCliente().getPercAdicionalComissao()));
                setPrecoBrutoVendaMargem(FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                setDescontoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto()));
                // Start of the margin chain: net sale price, the same gross-minus-discount as the
                // merchandise value, and the divisor of the contribution margin further down.
                double precoVendaMargem = mPedido.getValorBruto() - mPedido.getValorDesconto();
                setPrecoVendaMargem(FormatUtil.toDecimalCifrao(precoVendaMargem));
                setImpostosMargem(FormatUtil.toDecimalCifrao(mPedido.getImpostosPisCofinsIcms()));
                // Gross profit subtracts the PIS/COFINS/ICMS total from the net sale price. For
                // example, 900 net minus 150 taxes gives 750.
                double lucroBrutoMargem = mPedido.getValorBruto() - mPedido.getValorDesconto() - mPedido.getImpostosPisCofinsIcms();
                setLucroBrutoMargem(FormatUtil.toDecimalCifrao(lucroBrutoMargem));
                setComissaoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorComissao()));
                setFreteMargem(FormatUtil.toDecimalCifrao(mPedido.getValorFreteTotais()));

                setDespesasOperacionaisMargem(FormatUtil.toDecimalCifrao(mPedido.getDespesaOperacional()));
                setBonificacaoMargem(FormatUtil.toDecimal(mPedido.getPercentualBonificacao()));
                // Operating profit takes commission, total freight, operating expense and the
                // bonus figure off gross profit. For example, 750 − 45 − 30 − 25 − 0 = 650.
                double lucroOperacionalMargem = lucroBrutoMargem
                        - mPedido.getValorComissao()
                        - mPedido.getValorFreteTotais()
                        - mPedido.getDespesaOperacional()
                        - mPedido.getPercentualBonificacao();
                setLucroOperacionalMargem(FormatUtil.toDecimalCifrao(lucroOperacionalMargem));
                setCustoTotalMargem(FormatUtil.toDecimalCifrao(mPedido.getCustoProdutos()));
                // Net profit subtracts product cost. Continuing the example, 650 − 400 = 250.
                double lucroLiquidoMargem = lucroOperacionalMargem - mPedido.getCustoProdutos();
                setLucroLiquidoMargem(FormatUtil.toDecimalCifrao(lucroLiquidoMargem));
                // Scales net profit by the order's fidelidade percentage, passed through
                // MathUtil.Arre with 6. For example, fidelidade 100 and net profit 250 give 250 ×
                // 100 / 100 = 250. The IR and CSLL amounts below are taken from this value.
                double fidelidadeMargem = MathUtil.Arre(mPedido.getFidelidade() * lucroLiquidoMargem / 100f, 6);
                double IRLP = mPedido.getEmpresa().getLucroPresumidoIR();
                double CLLLP = mPedido.getEmpresa().getLucroPresumidoCSLL();
                double IR = mPedido.getEmpresa().getIr();
                double CSLL = mPedido.getEmpresa().getCsll();
                double IRMargem;
                double CSLLMargem;
                // With a presumed-profit IR rate, IR applies to that share of the base only. For
                // example, IR 15, presumed rate 8 and base 250 give 15 × 8 / 100 = 1.2, then 1.2 ×
                // 250 / 100 = 3. Without it, 15 × 250 / 100 = 37.5.
                if (mPedido.getEmpresa().getLucroPresumidoIR() > 0) {
                    IRMargem = MathUtil.Arre(MathUtil.Arre(IR * IRLP / 100f, 6) * fidelidadeMargem / 100f, 6);
                } else {
                    IRMargem = MathUtil.Arre(IR * fidelidadeMargem / 100f, 6);
                }
                // Same two-way choice for CSLL, keyed on its own presumed rate. For example, CSLL
                // 9 and presumed rate 12 give 1.08, so 250 × 1.08 / 100 = 2.7. With a rate of zero
                // or less it is 250 × 9 / 100 = 22.5.
                if (CLLLP > 0) {
                    CSLLMargem = MathUtil.Arre(fidelidadeMargem * MathUtil.Arre(CSLL * CLLLP / 100f, 6) / 100f, 6);
                } else {
                    CSLLMargem = MathUtil.Arre(fidelidadeMargem * CSLL / 100f, 6);
                }
                setIRMargem(FormatUtil.toDecimalCifrao(IRMargem));
                setCSLLMargem(FormatUtil.toDecimalCifrao(CSLLMargem));

                // Contribution margin is net profit after IR and CSLL, as a percent of the net
                // sale price, times the operational adjustment index. An index of 0 is treated as
                // 1. For example, (250 − 3 − 2.7) / 900 × 100 ≈ 27.14. A net sale price of zero
                // gives infinity or NaN under double arithmetic, not an exception.
                double valorMargemContribuicao = ((lucroLiquidoMargem - IRMargem - CSLLMargem) / precoVendaMargem) * 100.0 * ((Param.getParam().getIndiceAjusteOperacional() == 0.0) ? 1.0 : Param.getParam().getIndiceAjusteOperacional());
                setMargemContribuicao(FormatUtil.toDecimalCifrao(valorMargemContribuicao));
                setPercMargem(FormatUtil.toDecimal(valorMargemContribuicao));

                // The allowance balances are read only after the totals task, because they use
                // mPedido's recomputed verba values.
                getVerbaGeral();
                getVerbaBonificada();

                Log.i("PedidoServiceResumo", "Pedido resumo: " + mPedido.getValorPedido());

                // Line-group highlighting and the margin layout reset come last, after every field
                // has its new text.
                highlightsColorLineGroups();

                fragment.resetMarginLayout();
            }

            @Override
            public void onError(int taskId, Exception e) {
                // On failure the loader is hidden and the error is logged. Fields keep whatever text they had before.
                hideLoad();
                Log.e("PedidoServiceResumo", "Erro ao calcular totais do pedido", e);
            }

            @Override
            public void onFinish(TaskFragment fragment) {
                // Lets the task fragment remove itself through this activity's support fragment
                // manager once it has ended.
                fragment.finish(getSupportFragmentManager());
            }

            @Override
            public Context getmContext() {
                // Gives the task the activity as its context.
                return PedidoResumoActivity.this;
            }
        };

        // The listener must be attached before the fragment is added, or the callbacks would have
        // no receiver.
        t.attachListener(listener);
        getSupportFragmentManager()
                .beginTransaction()
                .add(t, TAG_CALCULA_TOTAIS_TASK)
                .commit();
    }

    /**
     * Computes and displays the general allowance. All six values stay at zero, and are shown as
     * zero, for a quote (orçamento) or when the salesperson has no stored balance.
     */
    public void getVerbaGeral() {
        SaldoVerba saldoVerba = SaldoRep.getInstance(this).getById(Param.getParam().getCodigoVendedor());

        double verbaGerada = 0.0f;
        double verbaUtilizada = 0.0f;
        double saldoAnterior = 0.0f;
        double saldoFuturo = 0.0f;
        double saldoOrdem = 0.0f;
        double creditoGeral = 0.0f;

        if (!mPedido.isOrcamento()) {
            if (saldoVerba != null) {
                // Looks for an already stored order with the same ERP number, order type and
                // company, that is, the order being edited.
                Pedido pedido = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(),
                        mPedido.getTipoPedido().getCodigo(),
                        mPedido.getEmpresa().getCodigo());
                // If that stored order exists, its used allowance is credited back into the
                // balance object before the previous balance is read. This keeps the order's
                // earlier usage from being counted inside the balance shown.
                if (pedido != null)
                    saldoVerba.creditaSaldo(pedido.getVerbaUtilizada());

                verbaGerada = mPedido.getVerbaGerada();
                verbaUtilizada = mPedido.getVerbaUtilizada();
                saldoAnterior = saldoVerba.getSaldoRepresentante();
                // Balance for this order is generated minus used, with the generated part counted
                // only when the parameter allows it. abs makes the sign of the used value
                // irrelevant. For example, generated 50 and used −30 give 20, or −30 when
                // generated allowance is off.
                saldoOrdem = (Param.getParam().isUtilizaVerbaGerada() ? verbaGerada : 0) - java.lang.Math.abs(verbaUtilizada);
                // The repository queries receive the stored order's number, or null when the order
                // has never been saved.
                creditoGeral = PedidoRep.getInstance().getCreditoVerbaGeral((pedido != null ? pedido.getNumeroPedidoERP() : null));
                // Future balance adds this order's generated allowance to the repository total and
                // subtracts its used allowance. Unlike the balance for this order, it counts the
                // generated allowance whatever the parameter says.
                saldoFuturo = PedidoRep.getInstance().getVerbaTotalGeral((pedido != null ? pedido.getNumeroPedidoERP() : null)) + verbaGerada - java.lang.Math.abs(verbaUtilizada);
            }
        }

        // All six fields are formatted with the company's decimal places, set in onCreate.
        setVerbaSaldoAnterior(FormatUtil.toDecimalCifrao(saldoAnterior , mNumeroCasasDecimais));
        setVerbaDebito(FormatUtil.toDecimalCifrao(verbaUtilizada, mNumeroCasasDecimais));
        setVerbaSaldoOrdem(FormatUtil.toDecimalCifrao(saldoOrdem, mNumeroCasasDecimais));
        setVerbaCredito(FormatUtil.toDecimalCifrao(verbaGerada, mNumeroCasasDecimais));
        setVerbaCreditoGeral(FormatUtil.toDecimalCifrao(creditoGeral, mNumeroCasasDecimais));
        setVerbaSaldoFuturo(FormatUtil.toDecimalCifrao(saldoFuturo, mNumeroCasasDecimais));
    }

    /**
     * Computes the bonus allowance. Both values stay zero when the parameter disables it, for
     * quotes, or when no balance exists for the salesperson.
     */
    public void getVerbaBonificada() {
        SaldoVerbaBonificacao saldoVerba;

        double verbaBonificadaSaldoOrdem = 0.0;
        double verbaBonificadaSaldoAnterior = 0.0;

        if (Param.getParam().isUtilizaVerbaBonificada()) {

            saldoVerba = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
            if (!mPedido.isOrcamento() && (saldoVerba != null)) {
                Pedido p = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(), mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
                // The stored copy of this order, if any, adjusts the balance by the negation of
                // its bonus allowance before the balance is read.
                if (p != null)
                    saldoVerba.atualizaSaldo(-p.getVerbaBonificada());

                // Previous balance is read only after that adjustment; the order's own bonus
                // allowance is shown separately as the balance for this order.
                verbaBonificadaSaldoAnterior = saldoVerba.getSaldo();
                verbaBonificadaSaldoOrdem = mPedido.getVerbaBonificada();
            }
        }

        setVerbaBonificadaSaldoAnterior(FormatUtil.toDecimalCifrao(verbaBonificadaSaldoAnterior, mNumeroCasasDecimais));
        setVerbaBonificaSaldoOrdem(FormatUtil.toDecimalCifrao(verbaBonificadaSaldoOrdem, mNumeroCasasDecimais));
    }

    @Override
    public void highlightsColorLineGroups() {
        fragment.highlightsColorLineGroups();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Component injection runs before super.onCreate, so anything it provides is in place
        // before the base activity's setup and before mPedido is read.
        GuaApp.getInstance().getPedidoComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_resumo);

        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // Window is 95% of the display width and full height. For example, a 1080 px wide display
        // gives 1026 px.
        getWindow().setLayout((int) (size.x * 0.95),
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Reuses a fragment restored under its tag after recreation; a new one is added to the
        // container only when none is found.
        fragment = (PedidoResumoFragment) getSupportFragmentManager().findFragmentByTag(TAG_RESUMO_PEDIDO);
        if (fragment == null) {
            fragment = PedidoResumoFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, TAG_RESUMO_PEDIDO)
                    .commit();
        }

        // Must run before calculaTotais, because the allowance fields formatted in the success
        // callback use this value.
        mNumeroCasasDecimais = mPedido.getEmpresa().getEmpresaDecimais();
        Log.i("PedidoServiceResumo", "PedidoResumoActivity");

        // Totals are recomputed on every onCreate, including after a configuration change.
        calculaTotais();

    }

    @Override
    public void setBonificacaoMargem(String bonificacaoMargem) {
        // Like every setter below, forwards the formatted text unchanged to the fragment.
        fragment.setBonificacaoMargem(bonificacaoMargem);
    }

    @Override
    public void setCSLLMargem(String CSLLMargem) {
        fragment.setCSLLMargem(CSLLMargem);
    }

    @Override
    public void setComissaoMargem(String comissaoMargem) {
        fragment.setComissaoMargem(comissaoMargem);
    }

    @Override
    public void setCustoTotalMargem(String custoTotalMargem) {
        fragment.setCustoTotalMargem(custoTotalMargem);
    }

    @Override
    public void setDescontoAcumulado(String descontoAcumulado) {
        fragment.setDescontoAcumulado(descontoAcumulado);
    }

    @Override
    public void setDescontoCliente(String descontoCliente) {
        fragment.setDescontoCliente(descontoCliente);
    }

    @Override
    public void setDescontoCondicaoPagamento(String descontoCondicaoPagamento) {
        fragment.setDescontoCondicaoPagamento(descontoCondicaoPagamento);
    }

    @Override
    public void setDescontoFaixaValor(String descontoFaixaValor) {
        fragment.setDescontoFaixaValor(descontoFaixaValor);
    }

    @Override
    public void setDescontoFidelidade(String descontoFidelidade) {
        fragment.setDescontoFidelidade(descontoFidelidade);
    }

    @Override
    public void setDescontoFiscal(String descontoFiscal) {
        fragment.setDescontoFiscal(descontoFiscal);
    }

    @Override
    public void setDescontoFormaPagamento(String descontoFormaPagamento) {
        fragment.setDescontoFormaPagamento(descontoFormaPagamento);
    }

    @Override
    public void setDescontoMargem(String descontoMargem) {
        fragment.setDescontoMargem(descontoMargem);
    }

    @Override
    public void setDescontoPorcentagem(String descontoPorcentagem) {
        fragment.setDescontoPorcentagem(descontoPorcentagem);
    }

    /**
     * May receive null, which onSuccess passes when the financial fee is zero.
     */
    @Override
    public void setDesdobramentos(List<Parcela> desdobramentos) {
        fragment.setDesdobramentos(desdobramentos);
    }

    @Override
    public void setDespesasOperacionaisMargem(String despesasOperacionaisMargem) {
        fragment.setDespesasOperacionaisMargem(despesasOperacionaisMargem);

    }

    @Override
    public void setFreteMargem(String freteMargem) {
        fragment.setFreteMargem(freteMargem);
    }

    @Override
    public void setIRMargem(String IRMargem) {
        fragment.setIRMargem(IRMargem);
    }

    @Override
    public void setImpostosMargem(String impostosMargem) {
        fragment.setImpostosMargem(impostosMargem);
    }

    @Override
    public void setLucroBrutoMargem(String lucroBrutoMargem) {
        fragment.setLucroBrutoMargem(lucroBrutoMargem);
    }

    @Override
    public void setLucroLiquidoMargem(String lucroLiquidoMargem) {
        fragment.setLucroLiquidoMargem(lucroLiquidoMargem);
    }

    @Override
    public void setLucroOperacionalMargem(String lucroOperacionalMargem) {
        fragment.setLucroOperacionalMargem(lucroOperacionalMargem);
    }

    @Override
    public void setMargemContribuicao(String margemContribuicao) {
        fragment.setMargemContribuicao(margemContribuicao);
    }

    /**
     * Receives the status object from mPedido; it is not formatted like the text fields.
     */
    @Override
    public void setMargemStatus(Margem.STATUS status) {
        fragment.setMargemStatus(status);
    }

    @Override
    public void setMetrosCubicos(String metrosCubicos) {
        fragment.setMetrosCubicos(metrosCubicos);
    }

    @Override
    public void setNumeroParcelas(int numeroParcelas) {
        fragment.setNumeroParcelas(numeroParcelas);
    }

    @Override
    public void setPedidoMix(String pedidoMix) {
        fragment.setPedidoMix(pedidoMix);
    }

    @Override
    public void setPedidoMixComImpostos(String pedidoMixComImpostos) {
        fragment.setPedidoMixComImpostos(pedidoMixComImpostos);
    }

    @Override
    public void setPercMargem(String percMargem) {
        fragment.setPercMargem(percMargem);
    }

    @Override
    public void setPercentualClienteComissao(String percentualClienteComissao) {
        fragment.setPercentualClienteComissao(percentualClienteComissao);
    }

    @Override
    public void setPercentualComissao(String percentualComisao) {
        fragment.setPercentualComissao(percentualComisao);
    }

    @Override
    public void setPercentualDesconto(String percentualDesconto) {
        fragment.setPercentualDesconto(percentualDesconto);
    }

    @Override
    public void setPercentualDescontoCliente(String percentualDescontoCliente) {
        fragment.setPercentualDescontoCliente(percentualDescontoCliente);
    }

    @Override
    public void setPercentualDescontoConcebido(String percentualDescontoConcebido) {
        fragment.setPercentualDescontoConcebido(percentualDescontoConcebido);
    }

    @Override
    public void setPercentualFreteTotal(String percentualFreteTotal) {
        fragment.setPercentualFreteTotal(percentualFreteTotal);
    }

    @Override
    public void setPercentualMargem(String percentualMargem) {
        fragment.setPercentualMargem(percentualMargem);
    }

    /**
     * Driven by the parameter that decides whether the margin percentage is shown at all.
     */
    @Override
    public void setPercentualMargemVisibility(boolean visible) {
        fragment.setPercentualMargemVisibility(visible);
    }

    @Override
    public void setPesoLiquido(String pesoLiquido) {
        fragment.setPesoLiquido(pesoLiquido);
    }

    @Override
    public void setPesoTotal(String pesoTotal) {
        fragment.setPesoTotal(pesoTotal);
    }

    @Override
    public void setPrecoBrutoVendaMargem(String precoBrutoVendaMargem) {
        fragment.setPrecoBrutoVendaMargem(precoBrutoVendaMargem);
    }

    @Override
    public void setPrecoVendaMargem(String precoVendaMargem) {
        fragment.setPrecoVendaMargem(precoVendaMargem);
    }

    @Override
    public void setQuantidadeItens(String quantidadeItens) {
        fragment.setQuantidadeItens(quantidadeItens);
    }

    @Override
    public void setQuantidadePecas(String quantidadePecas) {
        fragment.setQuantidadePecas(quantidadePecas);
    }

    @Override
    public void setQuantidadeVolumes(String quantidadeVolumes) {
        fragment.setQuantidadeVolumes(quantidadeVolumes);
    }

    @Override
    public void setRetornoCobrado(String retornoCobrado) {
        fragment.setRetornoCobrado(retornoCobrado);
    }

    @Override
    public void setRetornoPago(String retornoPago) {
        fragment.setRetornoPago(retornoPago);
    }

    @Override
    public void setStatusComissaoAviso(boolean statusComissaoAviso) {
        fragment.setStatusComissaoAviso(statusComissaoAviso);
    }

    @Override
    public void setTabelasPreco(List<TabelaPrecos> listaTabelaPrecos) {
        fragment.setTabelasPreco(listaTabelaPrecos);
    }

    @Override
    public void setTotaisPorEstoque(List<EstoqueEmpresaFuturoResumo> listaItensEstoque) {
        fragment.setTotaisPorEstoque(listaItensEstoque);
    }

    @Override
    public void setTotalAsMais(String totalAsMais) {
        fragment.setTotalAsMais(totalAsMais);
    }

    /**
     * True for orders with no type or a sale type, as decided in onSuccess.
     */
    @Override
    public void setValidaMinimoTabelasPreco(boolean validaMinimoTabelasPreco) {
        fragment.setValidaMinimoTabelasPreco(validaMinimoTabelasPreco);
    }

    @Override
    public void setValorBaseComissao(String valorBaseComissao) {
        fragment.setValorBaseComissao(valorBaseComissao);
    }

    @Override
    public void setValorBruto(String valorBruto) {
        fragment.setValorBruto(valorBruto);
    }

    @Override
    public void setValorComissao(String valorComissao) {
        fragment.setValorComissao(valorComissao);
    }

    @Override
    public void setValorDesconto(String valorDesconto) {
        fragment.setValorDesconto(valorDesconto);
    }

    @Override
    public void setValorDescontoFinanceiro(String valorDescontoFinanceiro) {
        fragment.setValorDescontoFinanceiro(valorDescontoFinanceiro);
    }

    @Override
    public void setValorDescontoSuframa(String valorDescontoSuframa) {
        fragment.setValorDescontoSuframa(valorDescontoSuframa);
    }

    @Override
    public void setValorFCP(String valorFCP) {
        fragment.setValorFCP(valorFCP);
    }

    @Override
    public void setValorFrete(String valorFrete) {
        fragment.setValorFrete(valorFrete);
    }

    @Override
    public void setValorIpi(String valorIpi) {
        fragment.setValorIpi(valorIpi);
    }

    @Override
    public void setValorLiquido(String valorLiquido) {
        fragment.setValorLiquido(valorLiquido);
    }

    @Override
    public void setValorMercadoria(String valorMercadoria) {
        fragment.setValorMercadoria(valorMercadoria);
    }

    @Override
    public void setValorSt(String valorSt) {
        fragment.setValorSt(valorSt);
    }

    @Override
    public void setValorTaxaFinanceira(String valorTaxaFinanceira) {
        fragment.setValorTaxaFinanceira(valorTaxaFinanceira);
    }

    @Override
    public void setValorTotalComTaxaFinanceira(String valorTotalComTaxaFinanceira) {
        fragment.setValorTotalComTaxaFinanceira(valorTotalComTaxaFinanceira);
    }

    /**
     * Per-table values from mPedido, each list keyed by a string, handed over without copying in
     * this class.
     */
    @Override
    public void setValoresTabelasPreco(Map<String, ArrayList<Double>> valoresPorTabela) {
        fragment.setValoresTabelasPreco(valoresPorTabela);
    }

    @Override
    public void setVerbaBonificaSaldoOrdem(String verbaBonificaSaldoOrdem) {
        fragment.setVerbaBonificaSaldoOrdem(verbaBonificaSaldoOrdem);
    }

    @Override
    public void setVerbaBonificadaSaldoAnterior(String verbaBonificadaSaldoAnterior) {
        fragment.setVerbaBonificadaSaldoAnterior(verbaBonificadaSaldoAnterior);
    }

    @Override
    public void setVerbaCredito(String verbaCredito) {
        fragment.setVerbaCredito(verbaCredito);
    }

    @Override
    public void setVerbaCreditoGeral(String verbaCreditoGeral) {
        fragment.setVerbaCreditoGeral(verbaCreditoGeral);
    }

    @Override
    public void setVerbaDebito(String verbaDebito) {
        fragment.setVerbaDebito(verbaDebito);
    }

    @Override
    public void setVerbaSaldoAnterior(String verbaSaldoAnterior) {
        fragment.setVerbaSaldoAnterior(verbaSaldoAnterior);
    }

    @Override
    public void setVerbaSaldoFuturo(String verbaSaldoFuturo) {
        fragment.setVerbaSaldoFuturo(verbaSaldoFuturo);
    }

    @Override
    public void setVerbaSaldoOrdem(String verbaSaldoOrdem) {
        fragment.setVerbaSaldoOrdem(verbaSaldoOrdem);
    }

    @Override
    public void showAsMais(boolean show) {
        fragment.showAsMais(show);
    }

    @Override
    public void showDescontoFiscal(boolean show) {
        fragment.showDescontoFiscal(show);
    }

    @Override
    public void showDescontoSuframa(boolean show) {
        fragment.showDescontoSuframa(show);
    }

    /**
     * The only call in this class passes true, from onSuccess, when the margin conditions hold.
     */
    @Override
    public void showMargem(boolean show) {
        fragment.showMargem(show);
    }

    @Override
    public void showRetorno(boolean show) {
        fragment.showRetorno(show);
    }
}
