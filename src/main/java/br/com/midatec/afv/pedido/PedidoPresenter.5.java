package br.com.midatec.afv.pedido;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.modulos.ShorterLink;
import br.com.midatec.afv.pedido.modulos.b2b.OrderUrls;
import br.com.midatec.afv.pedido.task.CalculaTotaisTask;
import br.com.midatec.afv.persistence.EnderecoAdicionalRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Presenter;

import reactive.ReactiveSingle;

import disposable.DisposableGroup;
import disposable.DisposableLink;

import uithread.UiThreadSchedulers;

import workers.WorkerSchedulers;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    private String concorrentes;
    Pedido mPedido;
    private PedidoView mView;
    private final DisposableGroup mCompositeDisposable;

    /**
     * Totals are recalculated in a task, and the view is filled only in onSuccess. On error the
     * loading indicator is hidden and nothing else changes.
     */
    public void calculaTotais() {
        TaskFragment calculaTotaisTaskFragment = new CalculaTotaisTask(mPedido, false);
        calculaTotaisTaskFragment.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onBegin(int taskId) {
                mView.showLoad(2131886467);
            }

            @Override
            public void onUpdate(Progress p, Progress total) {

            }

            @Override
            public void onError(int taskId, Exception e) {
                mView.hideLoad();
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(int taskId, Object result) {
                mView.hideLoad();
                mView.setDescontoAcumulado(FormatUtil.toDecimalCifrao(mPedido.getDescontoAcumulado()));
                mView.setPercentualDesconto(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));
                mView.setDescontoFaixaValor(FormatUtil.toDecimalCifrao(mPedido.getDescontoFaixaValor()));
                mView.setDescontoFormaPagamento(FormatUtil.toDecimalCifrao(mPedido.getDescontoFormaPgto()));
                mView.setDescontoCondicaoPagamento(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoCondicaoPagamento()));
                mView.setDescontoFidelidade(FormatUtil.toDecimalCifrao(mPedido.getDescontoFidelidade()));
                mView.setDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getTotalDescontoCliente()));
                mView.setPercentualDescontoCliente(FormatUtil.toDecimalCifrao(mPedido.getCliente().getDesconto()));
                mView.setDescontoFiscal(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoFiscal()));

                mView.setValorBruto(FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                mView.setValorDesconto(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto()));
                mView.setValorMercadoria(FormatUtil.toDecimalCifrao(mPedido.getValorBruto() - mPedido.getValorDesconto()));
                mView.setValorLiquido(FormatUtil.toDecimalCifrao(mPedido.getValorPedido()));

                mView.setValorIpi(FormatUtil.toDecimalCifrao(mPedido.getValorIPI()));
                mView.setValorSt(FormatUtil.toDecimalCifrao(mPedido.getValorST()));
                mView.setValorFcp(FormatUtil.toDecimalCifrao(mPedido.getValorFCP()));

                mView.setValorBaseComissao(FormatUtil.toDecimalCifrao(mPedido.getValorBaseComissao()));

                // The commission warning turns on when the commission rounds to zero.
                if (MathUtil.roundEquals(mPedido.getValorComissao(), 0D)) {
                    mView.setStatusComissaoAviso(true);
                } else {
                    mView.setStatusComissaoAviso(false);
                }

                mView.setValorComissao(FormatUtil.toDecimalCifrao(mPedido.getValorComissao()));

                mView.setRetornoCobrado(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoCobrado()));
                mView.setRetornoPago(FormatUtil.toDecimalCifrao(mPedido.getTotalRetornoPago()));

                mView.setValorFrete(FormatUtil.toDecimalCifrao(mPedido.getFreteValor()));

                mView.setQuantidadeItens(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeItens()));
                mView.setQuantidadeVolumes(FormatUtil.toDecimalCifrao(mPedido.getQuantidadeVolumes()));
                mView.setMetrosCubicos(FormatUtil.toDecimalCifrao(mPedido.getMetrosCubicos()));
                mView.setQuantidadePecas(FormatUtil.toDecimalCifrao(mPedido.getQuantidadePecas()));

                mView.setDescontoPorcentagem(FormatUtil.toDecimalCifrao(mPedido.getDesconto()));

                mView.setPesoTotal(FormatUtil.toDecimalCifrao(mPedido.getPeso()));
                mView.setPesoLiquido(FormatUtil.toDecimalCifrao(mPedido.getPesoLiquido()));

                mView.setPercentualComissao(FormatUtil.toDecimalCifrao(mPedido.getPercentualComissao()));
                mView.setPercentualDescontoConcebido(FormatUtil.toDecimalCifrao(mPedido.getPercentualDescontoConcedido()));
                mView.setPercentualClienteComissao(FormatUtil.toDecimalCifrao(mPedido.getCliente().getPercAdicionalComissao()));
                // The margin is hidden for bonus orders.
                mView.showMargem(!mPedido.getTipoPedido().isBonificacao());
                mView.setTotaisPorEstoque(mPedido.getEstoqueFuturoResumos());
                mView.setMargemStatus(mPedido.getStatusMargem());
                double indiceAjusteOperacional = Param.getParam().getIndiceAjusteOperacional();
                double margemFinal;
                // Only a positive index scales the displayed margin. Zero or negative leaves
                // valorMargem unchanged.
                if (indiceAjusteOperacional > 0) {
                    margemFinal = mPedido.valorMargem * indiceAjusteOperacional;
                } else {
                    margemFinal = mPedido.valorMargem;
                }
                mView.setPercentualMargem(FormatUtil.toPercent(margemFinal, 4));
                mView.setPedidoMix(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItens()));
                mView.setPedidoMixComImpostos(FormatUtil.toDecimalCifrao(mPedido.mediaPonderadaItensComImposto()));

                mView.setNumeroParcelas(mPedido.getNumeroParcelas());

                mView.setValoresTabelasPreco(mPedido.getValoresPorTabela());
                mView.setValidaMinimoTabelasPreco(mPedido.getTipoPedido().isVenda());
                mView.setTabelasPreco(mPedido.getTabelasPreco());

                mView.setValorTotalComTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorComTaxaFinanceira()));
                mView.setValorTaxaFinanceira(FormatUtil.toDecimalCifrao(mPedido.getValorTaxaFinanceira()));

                // Installments are passed only when there is a financial fee. Otherwise null is
                // sent.
                mView.setDesdobramentos(mPedido.getValorTaxaFinanceira() != 0D ? mPedido.getParcelas() : null);

                // The fiscal discount is shown only for tipoPessoa "F".
                mView.showDescontoFiscal(mPedido.getCliente().getTipoPessoa().equals("F"));

                mView.setValorDescontoFinanceiro(FormatUtil.toDecimalCifrao(mPedido.getValorDescontoFinanceiro()));

                mView.highlightsColorLineGroups();
                mView.setPrecoBrutoVendaMargem(FormatUtil.toDecimalCifrao(mPedido.getValorBruto(), mNumeroCasasDecimais));
                mView.setDescontoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorDesconto(), mNumeroCasasDecimais));
                double precoVenda = mPedido.getValorBruto() - mPedido.getValorDesconto();
                mView.setPrecoVendaMargem(FormatUtil.toDecimalCifrao(precoVenda, mNumeroCasasDecimais));
                mView.setImpostosMargem(FormatUtil.toDecimalCifrao(mPedido.getImpostosPisCofinsIcms(), mNumeroCasasDecimais));
                // This holds the sale price minus PIS/COFINS/ICMS, which is shown as gross profit
                // and is the starting point of operating profit.
                double impostos = mPedido.getValorBruto() - mPedido.getValorDesconto() - mPedido.getImpostosPisCofinsIcms();
                mView.setLucroBrutoMargem(FormatUtil.toDecimalCifrao(impostos, mNumeroCasasDecimais));
                mView.setComissaoMargem(FormatUtil.toDecimalCifrao(mPedido.getValorComissao(), mNumeroCasasDecimais));
                mView.setFreteMargem(FormatUtil.toDecimalCifrao(mPedido.getValorFreteTotais(), mNumeroCasasDecimais));
                mView.setDespesasOperacionaisMargem(FormatUtil.toDecimalCifrao(mPedido.getDespesaOperacional(), mNumeroCasasDecimais));
                mView.setBonificacaoMargem(FormatUtil.toDecimal(mPedido.getPercentualBonificacao(), mNumeroCasasDecimais));

                double lucroOperacional;
                double recDescontoContratoReal, recDescontoTabela;
                // Base "C" applies the client contract discount to the sale price alone. Any other
                // base adds IPI, ST and FCP. For example, desconto 2 with precoVenda 1000, IPI 50,
                // ST 30 and FCP 20 gives 22.00 instead of 20.00. Either way the result is rounded
                // to 2 places.
                if (mPedido.getCliente().getBaseCalculoContrato().equals("C")) {
                    recDescontoContratoReal = mPedido.getCliente().getDesconto() * precoVenda / 100;
                    recDescontoContratoReal = MathUtil.Arre(recDescontoContratoReal, 2);
                } else {
                    double baseCalculoContrato =
                            (mPedido.getValorIPI() + precoVenda + mPedido.getValorST() + mPedido.getValorFCP());
                    recDescontoContratoReal = mPedido.getCliente().getDesconto() * baseCalculoContrato / 100;
                    recDescontoContratoReal = MathUtil.Arre(recDescontoContratoReal, 2);
                }

                double fatorFinanceiro = mPedido.retornaFatorFinanceiro();

                // A non-positive financial factor is replaced with 1, so the price-table discount
                // below comes out as zero.
                if (fatorFinanceiro > 0) {
                    fatorFinanceiro = mPedido.retornaFatorFinanceiro();
                } else {
                    fatorFinanceiro = 1;
                }

                recDescontoTabela = 0D;
                if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    // This works out to (fatorFinanceiro - 1). For example, a factor of 1.05 gives
                    // 0.05, and on a precoVenda of 1000 that adds 50 to recDescontoTabela.
                    double tempPerc = ((100 * fatorFinanceiro) - 100) / 100;
                    recDescontoTabela += tempPerc * precoVenda;
                }

                // Commission, freight, operating expense, bonus, contract discount and table
                // discount are all subtracted from gross profit.
                lucroOperacional = impostos - mPedido.getValorComissao() - mPedido.getValorFreteTotais()
                        - mPedido.getDespesaOperacional() - mPedido.getPercentualBonificacao()
                        - recDescontoContratoReal - recDescontoTabela;


                mView.setLucroOperacionalMargem(FormatUtil.toDecimalCifrao(lucroOperacional, mNumeroCasasDecimais));


                mView.setCustoTotalMargem(FormatUtil.toDecimalCifrao(mPedido.getCustoProdutos(), mNumeroCasasDecimais));
                // This is net profit before IR and CSLL, and it is the value the tax branches
                // below use.
                double lucroLiquido = lucroOperacional - mPedido.getCustoProdutos();


                mView.setLucroLiquidoMargem(FormatUtil.toDecimalCifrao(lucroLiquido, mNumeroCasasDecimais));

                // Cálculo imposto
                double paramIRLP = mPedido.getEmpresa().getLucroPresumidoIR();
                double paramCSLLLP = mPedido.getEmpresa().getLucroPresumidoCSLL();
                double paramIR = mPedido.getEmpresa().getIr();
                double paramCSLL = mPedido.getEmpresa().getCsll();
                double irSemTratamento;

                if (paramIRLP != 0 && paramIRLP != 100) {
                    irSemTratamento = MathUtil.Arre((paramIRLP / 100) * precoVenda *
                                    (mPedido.getFidelidade() / 100),
                            6);
                } else {
                    irSemTratamento = MathUtil.Arre((paramIRLP / 100) * lucroLiquido *
                                    (mPedido.getFidelidade() / 100),
                            6);
                }

                irSemTratamento = irSemTratamento * paramIR / 100;
                // A negative base, such as one from a loss in lucroLiquido, is clamped to zero so
                // it never raises the net profit.
                double ir = MathUtil.Arre((irSemTratamento < 0 ? 0 : irSemTratamento), 6);

                double csllSemTratamento;

                // Same rule as IR: the sale price is used when the percentage is strictly between
                // 0 and 100, and the pre-tax net profit otherwise. The value is rounded to 6
                // places after fidelidade is applied.
                if (paramCSLLLP != 0 && paramCSLLLP != 100) {
                    csllSemTratamento = (paramCSLLLP / 100) * precoVenda;
                    csllSemTratamento = MathUtil.Arre((mPedido.getFidelidade() / 100) *
                            csllSemTratamento, 6);
                } else {
                    csllSemTratamento = (paramCSLLLP / 100) * lucroLiquido;
                    csllSemTratamento = MathUtil.Arre((mPedido.getFidelidade() / 100) *
                                    csllSemTratamento,
                            6);
                }

                csllSemTratamento = csllSemTratamento * paramCSLL / 100;
                double csll = MathUtil.Arre((csllSemTratamento < 0 ? 0 : csllSemTratamento), 6);

                lucroLiquido = lucroLiquido - ir - csll;

                mView.setIRMargem(FormatUtil.toDecimalCifrao(ir, mNumeroCasasDecimais));
                mView.setCSLLMargem(FormatUtil.toDecimalCifrao(csll, mNumeroCasasDecimais));

                mView.setMargemContribuicao(FormatUtil.toDecimalCifrao(lucroLiquido, mNumeroCasasDecimais));

                double tempValue;

                if (Param.getParam().isBaseCalculoMargemLucroOperacional()) {
                    tempValue = (lucroLiquido / lucroOperacional) * 100;
                    // Se tiver parametro de indice, multiplica pelo indice.
                    tempValue = tempValue * (Param.getParam().getIndiceAjusteOperacional() != 0
                            ? Param.getParam().getIndiceAjusteOperacional() : 1);
                } else {
                    tempValue = (lucroLiquido / precoVenda) * 100;
                    // Se tiver parametro de indice, multiplica pelo indice.
                    tempValue = tempValue * (Param.getParam().getIndiceAjusteOperacional() != 0
                            ? Param.getParam().getIndiceAjusteOperacional() : 1);
                }

                // The contribution margin is the only value this callback writes back to the
                // order.
                mPedido.setMargemContribuicao(tempValue);

                mView.setPercMargem(FormatUtil.toDecimal(tempValue, mNumeroCasasDecimais));
                // Budgets are refreshed after the order totals and margin have been set.
                getVerbaGeral();
                getVerbaBonificada();

                Log.i("PedidoServiceCalcT", "Valor pedido posterior: " + mPedido.getValorPedido());
            }
        });
        mView.getSupportFragmentManager().p().e(calculaTotaisTaskFragment, "21").i();
    }

    @Override
    protected void carregaListasAutocompleteEnderecoEntrega() {
        super.carregaListasAutocompleteEnderecoEntrega();
        EnderecoAdicionalRep repo = EnderecoAdicionalRep.getInstance(getContext());
        updateEnderecosEntrega(repo.getAllPorCliente(mPedido.getCliente().getCodigoCliente()));
    }

    @Override
    public void detachView() {
        // The async task is cleared only while the view exists, because it needs the view's
        // fragment manager. It is done before mView is nulled.
        if (asyncConclude != null && mView !=null) {
            asyncConclude.clear(mView.getSupportFragmentManager());
        }

        // This disposes pending subscriptions such as the B2B link, so they do not deliver to a
        // detached view.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }

        mView = null;
    }

    /**
     * The quote link is built from the client's CPF/CNPJ and shortened on an io worker. The result
     * is delivered on the main thread to open a share chooser.
     */
    public void enviaLinkB2B() {
        DisposableLink disposableLink =
            ReactiveSingle.of(OrderUrls.buildQuoteLink(
                mPedido.getCliente().getCgccpf())
            )
            .subscribeOn(WorkerSchedulers.io())
            .map(ShorterLink::shorten)
            .observeOn(UiThreadSchedulers.mainThread())
            .subscribeWith(new io.reactivex.rxjava3.observers.a_2<String>() {
                @Override
                public void onSuccess(String urlCompleta) {
                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mPedido.getCliente().getEmail()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[B2B] Link para acesso");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(2131886914, urlCompleta));
                    getView().startForResult(Intent.createChooser(intent, getString(2131886915)), 1112);
                }

                @Override
                public void onError(Throwable e) {
                    // A failure in building or shortening the link only shows a toast.
                    GuaDialog.showToast(getContext(), 2131887137);
                }
            });
        // Registering the subscription here lets detachView dispose it.
        mCompositeDisposable.add(disposableLink);
    }

    public String getConcorrentes() {

        return concorrentes;
    }
}
