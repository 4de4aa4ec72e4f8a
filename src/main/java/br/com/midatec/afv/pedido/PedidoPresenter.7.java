package br.com.midatec.afv.pedido;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamentoFaixa;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrazoFaixaValor;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.task.CalculaTotaisTask;
import br.com.midatec.afv.persistence.CondicaoPagamentoFaixaRep;
import br.com.midatec.afv.persistence.DescontoProgressivoRep;
import br.com.midatec.afv.persistence.FaixaPedidoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.PrazoFaixaValorRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Presenter;
import java.util.Arrays;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    Pedido mPedido;

    private PedidoView mView;
    private boolean isPedidoSalvo;
    boolean verificaPromocao = true;

    /**
     * Copies the header fields into mPedido and checks them. Returns true only when every check
     * passes. Orcamento, frete, observations and the financial discount are written to mPedido
     * before any check, so they stay set even when this returns false.
     */
    public boolean isCabecalhoValido(boolean validate, double desconto, double acrescimo, boolean orcamento,
                                     double frete,
                                     String obs3,
                                     double percTransportadora,
                                     double percBonificacao,
                                     String observacaoInterna,
                                     double percDescFinan,
                                     double mMargemIdealSelecionada) {

        double fatorDesconto = getDescontoFator(desconto, acrescimo);

        // Atualizando dados do pedido a partir dos campos da view
        mPedido.setOrcamento(orcamento);
        mPedido.setFreteValor(frete);
        mPedido.setObservacao(obs3);
        mPedido.setObservacaoInterna(observacaoInterna);

        mView.enableBonificacao(mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isGeraBonificacao());

        // A financial discount of 100 or more is rejected before it is stored on the pedido.
        if (percDescFinan >= 100d){
            mView.showErrorDescontoFinanceiro();
            return false;
        }

        mPedido.setPercDescontoFinanceiro(percDescFinan);

        if (fatorDesconto >= 100) {
            mView.showErrorFatorDesconto();
            return false;
        }

        if (!mPedido.descValidoFaixaVrAtual(fatorDesconto)) {
            mView.showErrorFatorDescontoFaixa();
            return false;
        }

        // The selections are kept only after the discount, factor and faixa checks have passed.
        mFatorDescontoSelecionado = fatorDesconto;
        this.mMargemIdealSelecionada = mMargemIdealSelecionada;

        this.mPercBonificacaoSelecionada = percBonificacao;

        // dados que vem do seletor de frete
        // se não puder alterar o seletor não possui valores
        if (mFreteSelecionado != null ) {
            mFreteSelecionado.setPercentualFrete(percTransportadora);
        }

        // If the header is not filled, the method falls through to the final return false.
        if (isCabecalhoPreenchido(validate)) {
            // When an adjustment is needed this returns false at once. The outcome then comes
            // through the callback: accept runs requestAjusteCabecalho and reject restores the
            // saved header.
            if (precisaAjusteCabecalho()) {
                mView.requestForAction(2131887932, 2131887988, new BasePedidoView.RequestForActionInterface() {
                    @Override
                    public void onAccept() {
                        requestAjusteCabecalho();
                    }

                    @Override
                    public void onReject() {
                        restoreCabecalhoPedido();
                    }
                });
                return false;
            }

            // pedido
            mPedido.setFormaPagto(mFormaPagamentoSelecionada);
            mPedido.setCondicaoPagto(mCondicaoPagamentoSelecionada);
            mPedido.setTabelaPreco(mTabelaSelecionada);
            // frete
            mPedido.setFrete(mFreteSelecionado.getTipoFrete().name());
            mPedido.setPercentualFrete(mFreteSelecionado.getPercentualFrete());
            mPedido.setVrMetroCubicoFrete(mFreteSelecionado.getValorMetroCubico());
            // An empty pagador string becomes 0. Any other value must parse as an integer.
            mPedido.setPagadorFrete(!mFreteSelecionado.getPagadorFretePadrao().isEmpty() ? Integer.parseInt(mFreteSelecionado.getPagadorFretePadrao()) : 0);
            int tipoCalculoFrete;

            // An empty or negative code falls back to the client's calculation type. Example: "-1"
            // uses the client's value, "2" uses 2. A non-numeric string throws
            // NumberFormatException.
            if (!mFreteSelecionado.getTipoCalculoFrete().isEmpty()) {
                if(Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete()) >= 0) {
                    tipoCalculoFrete = Integer.parseInt(mFreteSelecionado.getTipoCalculoFrete());
                } else {
                    tipoCalculoFrete = mPedido.getCliente().getTipoCalculoFrete();
                }
            } else {
                tipoCalculoFrete = mPedido.getCliente().getTipoCalculoFrete();
            }
            mPedido.setTipoCalculoFrete(tipoCalculoFrete);
            // Written back to the client too, so pedido and client hold the same calculation type.
            mPedido.getCliente().setTipoCalculoFrete(tipoCalculoFrete);

            mPedido.setFidelidade(mFidelidadeSelecionada);

            Fidelidade fidelidade = FidelidadeRep.getInstance(GuaApp.getInstance()).getFidelidade(mPedido.getEmpresa(), mFidelidadeSelecionada);
            // With no fidelidade record for the empresa the discount is 0.
            mPedido.setDescontoFidelidade(fidelidade != null ? fidelidade.getDesconto(): 0.0d);

            mPedido.setDesconto(mFatorDescontoSelecionado);
            mPedido.setValorMargemIdealCab(mMargemIdealSelecionada);
            mPedido.setPercentualBonificacao(mPercBonificacaoSelecionada);

            if (Param.getParam().isPrazoAberto()) {
                if (Param.getParam().isUtilizaDataPrazoAberto()) {
                    // With dated open terms the prazos are always padded to 12 entries. Example:
                    // {30, 60} becomes {30, 60, 0, ..., 0}. Entries beyond the twelfth are
                    // dropped.
                    int[] prazos = new int[]{0 ,0 ,0 ,0 ,0 , 0, 0, 0, 0, 0, 0, 0};

                    for (int i=0; i<12; i++) {
                        if (i <= mCondicaoPagamentoSelecionada.getPrazoList().length-1) {
                            prazos[i] = mCondicaoPagamentoSelecionada.getPrazoList()[i];
                        }
                    }

                    mPedido.setPrazos(prazos);
                } else {
                    mPedido.setPrazos(mCondicaoPagamentoSelecionada.getPrazoList());
                }
            }

            // Atualiza valores de desconto
            mPedido.atualizaDescontoAcumulado();

            // bloqueia se o pedido é de venda obrigatoria
            if (mPedido.getTipoPedido().isVendaObrigatoria() &&
                    !PedidoRep.getInstance(getContext()).existePedidosTipoVenda(mPedido.getCliente())) {
                mView.showPedidoError(230);
                return false;
            }

            handleViews(1, mPedido.getTabelaPreco());

            // Fixed-price tables accept no header discount or surcharge. The first such item
            // aborts the check.
            if (mPedido.getTipoPedido().utilizaTabelaPreco() && (acrescimo != 0 || desconto != 0)) {
                for (ItemPedido itemPedido : mPedido.getItens()) {
                    if (itemPedido.getTabela().isPrecoFixo()) {
                        mView.showPedidoError(224, itemPedido.getTabela().getDescricao());
                        return false;
                    }
                }
            }

            boolean isPoliticaSemRegras = mPedido.getTipoPedido().isPoliticaSemRegras();

            // With validate off, the item and commission checks are skipped. The frete, discount,
            // praca and payment checks below still run.
            if (validate && !isItensValidos(isPoliticaSemRegras)) {
                return false;
            }

            if (validate && !mPedido.isComissaoValida()) {
                mView.showPedidoError(238);
                return false;
            }

            if(Param.getParam().isTravaFreteCif() &&
                    mPedido.isFreteCif()) {
                mView.showPedidoError(228);
                return false;
            }

            if (Param.getParam().isTravaFreteCifClienteSemPercentual()
                    && mPedido.isFreteCif() &&
                    mPedido.getCliente().getPercentualFrete(Frete.TipoFrete.C, mPedido.getEmpresa() == null ? null : mPedido.getEmpresa().getCodigo()) <= 0) {
                mView.showPedidoError(229);
                return false;
            }

            // A general maximum of 0 means there is no limit.
            if (!isPoliticaSemRegras && Param.getParam().getDescontoGeralMaximo() != 0 &&
                    mPedido.getDesconto() > Param.getParam().getDescontoGeralMaximo()) {
                mView.showPedidoError(225);
                return false;
            }

            TabelaPrecos tabelaPrecos = mPedido.getTabelaPreco();
            double codFidel = mPedido.getFidelidade();

            // A non-exclusive table must list the praca that belongs to the selected fidelidade
            // code.
            if (mPedido.getTipoPedido().utilizaTabelaPreco()
                    && !tabelaPrecos.isExclusiva()
                    && !tabelaPrecos.getPraca().contains(String.valueOf(Fidelidade.getPraca(codFidel)))) {
                mView.showPedidoError(223);
                return false;
            }

            // Open terms take the average from the prazo list. Otherwise the condition's own
            // average is used.
            int prazoMedio;
            if (Param.getParam().isPrazoAberto()) {
                prazoMedio = mPedido.getPrazoMedio(mPedido.getCondicaoPagto().getPrazoList());
            } else {
                prazoMedio = mPedido.getCondicaoPagto().getPrazoMedio();
            }

            if (!verificaNovaCondicao(mPedido.getCondicaoPagto(), mPedido.getCliente().getPrazoMaximo(), prazoMedio)) {
                mView.showErrorCondicaoPagamentoInvalida();
                return false;
            }

            // Clears a payment condition error shown on an earlier call.
            mView.removeErrorCondicaoPagamentoInvalida();

            // Orcamentos skip the faixa, payment-range and prazo-faixa checks.
            if (validate && !mPedido.isOrcamento()) {

                if (!Param.getParam().isBloqueiaDescontoCabecalho()) {
                    double valorBruto = mPedido.getValorBruto();
                    double descontoProgressivo = 0.0d;

                    // Items that have progressive-discount prices are subtracted from valorBruto
                    // so the faixa lookups below ignore them. Example: bruto 1000 with a 200
                    // progressive item makes the lookup see 800.
                    if(Param.getParam().isFaixaNaoConsideraDescProg()) {
                        for (int i = 0; i < mPedido.getItens().size(); i++) {
                            if (DescontoProgressivoRep.getInstance().getPrecosDescProgressivos(mPedido.getItens().get(i).getCodigoProduto(),
                                    mPedido.getTabelaPreco().getCodigo(),
                                    mPedido.getItens().get(i).getEmbalagem().getCodigo(), mPedido.getEmpresa().getCodigo(), mPedido.getItens().get(i).getQuantidadeVendida(),
                                    mPedido.getItens().get(i).getValorTabela()).size() > 0) {
                                mPedido.setValorBruto(mPedido.getValorBruto() - mPedido.getItens().get(i).getValorBruto());
                                descontoProgressivo += mPedido.getItens().get(i).getValorBruto();
                            }
                        }
                    }

                    // Weight totals are refreshed before the faixa lookup, which receives the
                    // whole pedido.
                    double pesoBruto = 0;
                    double pesoLiquido = 0;

                    for (int i=0; i < mPedido.getItens().size(); i++) {
                        pesoBruto += mPedido.getItens().get(i).getPeso();
                        pesoLiquido += mPedido.getItens().get(i).getPesoLiquido();
                    }

                    mPedido.setPesoTotalBruto(pesoBruto);
                    mPedido.setPesoTotalLiquido(pesoLiquido);

                    FaixaPedido faixaPedidoVigente = FaixaPedidoRep.getInstance().getByPedido(mPedido);
                    FaixaPedido faixaPedidoSubsequente = FaixaPedidoRep.getInstance().getProximaFaixa(mPedido, faixaPedidoVigente);

                    // Restores the full valorBruto. This must stay after both faixa lookups and
                    // before the percentage below, which divides by the full value.
                    mPedido.setValorBruto(valorBruto);
                    // Both the discount value and the percentage are rounded to 2 places. Example:
                    // desconto 123.456 on bruto 1000 gives 123.46 / 1000 * 100 = 12.346, which
                    // becomes 12.35. With bruto 0 the quotient is Infinity or NaN, and NaN never
                    // exceeds the maximum.
                    double percentualDescontoVigente = MathUtil.Arre(MathUtil.Arre(mPedido.getValorDesconto(), 2) / valorBruto * 100, 2);

                    if (faixaPedidoVigente != null && percentualDescontoVigente > faixaPedidoVigente.getPercDescontoMax()) {
                        // Exceeding the faixa maximum is accepted only when all four proposta-web
                        // conditions hold together.
                        if (!(GuaSharedRep.getInstance().hasPropostaWeb() &&
                                Param.getParam().hasResponsavelPropostaWeb() &&
                                Param.getParam().isExigeSenhaPropostaWeb() &&
                                faixaPedidoVigente.isGeraProposta())) {
                            // With calc base 1 the message uses valorPedido, otherwise valorBruto.
                            // The missing amount is the next faixa's start minus that value.
                            // Example: 5000 - 4200 = 800.
                            if (Param.getParam().getCalcBaseValorFaixa() == 1) {
                                String mensagem = faixaPedidoVigente + "\n" +
                                        "Valor Venda: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorPedido(), 2) + " \n" +
                                        "Valor Desc. Progressivo: R$ " + FormatUtil.toDecimalCifrao(descontoProgressivo, 2) + " \n" +
                                        "Valor Considerado: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorPedido() - descontoProgressivo, 2) + " \n";
                                if (faixaPedidoSubsequente != null) {
                                    double valorFatante = faixaPedidoSubsequente.getValorInicial() -  mPedido.getValorPedido();
                                    mensagem += "\n" + "Valor para atingir a próxima faixa de R$ " + FormatUtil.toDecimalCifrao(faixaPedidoSubsequente.getValorInicial(),2) + ": R$ " + FormatUtil.toDecimalCifrao(valorFatante,2)+"\n";
                                }
                                mView.showPedidoError(451, mensagem);
                            } else{
                                String mensagem = faixaPedidoVigente + "\n" +
                                        "Valor Bruto: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorBruto(), 2) + " \n" +
                                        "Valor Desc. Progressivo: R$ " + FormatUtil.toDecimalCifrao(descontoProgressivo, 2) + " \n" +
                                        "Valor Considerado: R$ " + FormatUtil.toDecimalCifrao(mPedido.getValorBruto() - descontoProgressivo, 2) + " \n";
                                if (faixaPedidoSubsequente != null) {
                                    double valorFatante = faixaPedidoSubsequente.getValorInicial() -  mPedido.getValorBruto();
                                    mensagem += "\n" + "Valor para atingir a próxima faixa de R$ " + FormatUtil.toDecimalCifrao(faixaPedidoSubsequente.getValorInicial(),2) + ": R$ " + FormatUtil.toDecimalCifrao(valorFatante,2)+"\n";
                                }
                                mView.showPedidoError(451, mensagem);
                            }
                            return false;
                        }
                    }
                }

                // The payment-condition value range applies only without open terms and is checked
                // against valorMercadoria.
                if (!Param.getParam().isPrazoAberto()) {
                    CondicaoPagamentoFaixa condicaoPagtoMatch = CondicaoPagamentoFaixaRep.getInstance(getContext()).getByPedido(mPedido);
                    double vrVenda = mPedido.getValorMercadoria();

                    if (condicaoPagtoMatch != null && !condicaoPagtoMatch.valida(vrVenda)) {
                        mView.showPedidoError(227, FormatUtil.toDecimalCifrao(condicaoPagtoMatch.getValorInicial()),
                                FormatUtil.toDecimalCifrao(condicaoPagtoMatch.getValorFinal()),
                                FormatUtil.toDecimalCifrao(vrVenda));
                        return false;
                    }
                }

                if (Param.getParam().isUtilizaPrazoFaixaValor()) {
                    PrazoFaixaValor prazoFaixaValor = PrazoFaixaValorRep.getInstance().getByValorBruto(mPedido.getValorBruto());

                    // When no prazo faixa covers the gross value, the pedido is blocked.
                    if (prazoFaixaValor == null) {
                        mView.showPedidoError(452);
                        return false;
                    }

                    // With open terms this uses the pedido's own average, not the condition's.
                    int prazoMedioVigente = Param.getParam().isPrazoAberto() ? getPedido().getPrazoMedio() : getPedido().getCondicaoPagto().getPrazoMedio();

                    if(!prazoFaixaValor.isPrazoMedioMaxValido(prazoMedioVigente)) {
                        mView.showPedidoError(453, FormatUtil.toDecimalCifrao(prazoFaixaValor.getValorInicial()), FormatUtil.toDecimalCifrao(prazoFaixaValor.getValorFinal()), String.valueOf(prazoFaixaValor.getPrazoMedioMax()), FormatUtil.toDecimalCifrao(mPedido.getValorBruto()));
                        return false;
                    }
                }
            }

            mPedido.getFatorCab();

            // A draft is saved only on a pass without validation.
            if (!validate) {
                Rascunho.salvaRascunho(mPedido);
            }

            return true;
        }

        return false;
    }

    public boolean isExibeValorMargem() {
         return Param.getParam().isExibeValorMargem();
    }

    public boolean isPedidoSalvo(){
        return isPedidoSalvo;
    }

    /**
     * Valida os campos mínimos para retornar, nos casos de errro nas validações
     * @return true para permitir retornar, ou false caso contrário
     */
    public boolean isRestoreCabecalhoPreenchido() {

        if (Param.getParam().isSelecionaRepresentanteNaOrdem() && mPedido.getRepresentante().isEmpty()) {
            mView.showErrorRepresentanteInvalido();
            return false;
        }

        if (mPedido.getEmpresa() == null) {
            mView.showErrorEmpresaInvalida();
            return false;
        }

        if (mPedido.getTipoPedido() == null) {
            mView.showErrorTipoPedidoInvalido();
            return false;
        }

        if (mPedido.getFormaPagto() == null) {
            mView.showErrorFormaPagamento();
            return false;
        }

        if (mPedido.getCondicaoPagto() == null) {
            mView.showErrorCondicaoPagamento();
            return false;
        }

        if (mPedido.getTipoPedido().utilizaTabelaPreco() && mPedido.getTabelaPreco() == null) {
            mView.showErrorTabelaPreco();
            return false;
        }

        return true;
    }

    public void listEnderecos() {

        carregaListasAutocompletes(8);

        showAutoCompletes(8);

        // The additional-address field is disabled when no additional address was loaded.
        if (mEderecoAdicionalList.isEmpty()) {
            mView.enableEnderecoAdicional(false);
        }
    }

    @Override
    public void listaItens() {
        if (mPedido == null || mView == null) {
            return;
        }
        // The task works on a clone. Only the totals and items listed in onSuccess are copied
        // back, and an error leaves mPedido untouched.
        final Pedido paramPedido = mPedido.clone();

        TaskFragment calculaTotaisTask = new CalculaTotaisTask(paramPedido, true);

        calculaTotaisTask.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onBegin(int requestCode) {
                mView.showInnerLoad();
            }

            @Override
            public void onUpdate(Progress progress, Progress progressAtual) {

            }

            @Override
            public void onError(int requestCode, Exception e) {
                mView.hideLoad();
            }

            @Override
            public void onFinish(TaskFragment taskFragment) {
                taskFragment.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(int requestCode, Object resultado) {
                mView.hideInnerLoad();

                mPedido.setItens(paramPedido.getItens());
                mPedido.setVerbaGerada(paramPedido.getVerbaGerada());
                mPedido.setVerbaUtilizada(paramPedido.getVerbaUtilizada());
                mPedido.setValoresPorTabela(paramPedido.getValoresPorTabela());
                mPedido.setVerbaBonificada(paramPedido.getVerbaBonificada());
                mPedido.setValorPedido(paramPedido.getValorPedido());
                mPedido.setValorTaxaFinanceira(paramPedido.getValorTaxaFinanceira());

                mView.showItens(mPedido.getItens(), mPedido);
            }
        });

        mView.getSupportFragmentManager().p()
                .e(calculaTotaisTask, "21")
                .i();
    }

    @Override
    public void onActivityResult(int requestCode, Bundle data) {
        super.onActivityResult(requestCode, data);

        switch (requestCode) {
            case 114:
                // The client is initialized only when the result lacks the "cliente_result" key.
                if (!data.containsKey("cliente_result")) {
                    Cliente cliente = data.getParcelable("CadastroClienteActivity.extra_new_client");
                    inicializa(cliente);
                }
                break;
            case 115:
                Cliente clienteEspecial = data.getParcelable("CadastroClienteActivity.extra_new_client");

                // The view is told an orcamento or a pedido was saved, depending on the pedido's
                // flag.
                if (mPedido.isOrcamento()) {
                    mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
                } else {
                    mView.onPedidoSalvo(mPedido.getNumeroPedidoERP());
                }

                break;
            case 118:
                Cliente clienteEnderecoAdicional = data.getParcelable("CadastroClienteActivity.extra_new_client");

                // A null client is ignored. Otherwise the draft is saved with the new client
                // before the pedido is re-initialized.
                if (clienteEnderecoAdicional != null) {
                    mPedido.setCliente(clienteEnderecoAdicional);

                    Rascunho.salvaRascunho(mPedido);

                    inicializaPedido();
                }
                break;
            case 1112:
                mView.finaliza();
                break;
            case 1255:
                // Cleared before salvarPedido runs, and not set back in this class.
                verificaPromocao = false;

                Log.i("PedidoServiceREQUEST", "REQUEST_PROMOCAO");

                for (ItemPedido itemPedido: mPedido.getItens()) {
                    Log.i("PedidoServiceREQUEST", "Item fator promoção: " + Arrays.toString(itemPedido.getFatorPromocao()) +
                            "\nItem fator desconto promocinal: " + String.valueOf(itemPedido.getFatorDescontoPromocional()) +
                            "\nItem percentual promoção: " + String.valueOf(itemPedido.getPercentualPromocao()) +
                            "\nItem valor original: " + String.valueOf(itemPedido.getValorOriginal()) +
                            "\nItem valor venda: " + String.valueOf(itemPedido.getValorVenda()) + "\n"
                    );
                }

                salvarPedido();
                break;
            case 117:
                // The current mPedido is kept when the holder is empty.
                if (PedidoHolder.getData()!= null) {
                    mPedido = PedidoHolder.getData();
                }

                // libera o componente do pedido anterior
                if (GuaApp.getInstance().getPedidoComponent() != null) {
                    GuaApp.getInstance().releasePedidoComponent();
                }

                // cria novo componente com o pedido atual
                GuaApp.getInstance().createPedidoComponent(mPedido);
                GuaApp.getInstance().getPedidoComponent().inject(this);

                getView().setTranportadora(mPedido.getTransportadora());

                getView().showToast(2131886245);

                verificaPromocoesValidas();
        }
    }

    @Override
    public void onAcvitvityResultCancel(int requestCode) {
        super.onAcvitvityResultCancel(requestCode);

        switch (requestCode) {
            // A cancelled result here is still reported to the view as an orcamento saved.
            case 115:
                mView.onOrcamentoSalvo(mPedido.getNumeroPedidoERP(), mPedido.isPropostaWeb());
                break;
            case 1112:
                mView.finaliza();
                break;
            case 117:
                // Cancelling this request puts the previous header back.
                restoreCabecalhoPedido();
                break;
        }
    }
}
