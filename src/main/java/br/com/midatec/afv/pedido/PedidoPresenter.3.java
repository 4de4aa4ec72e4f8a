package br.com.midatec.afv.pedido;
import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;
import java.util.HashMap;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView>{

    Pedido mPedido;
    private PedidoView mView;

    /**
     * Validates the order before finishing it. False does not always mean rejected: some branches
     * call salvaPedidoEFinaliza() first and return false, so the caller stops without finishing
     * the order a second time. True means every rule passed.
     */
    private boolean isItensValidos(boolean ignorarTabelaPreco) {
        // Valida o percentual mínimo de comissão exigido pelos parâmetros.
        if (mPedido.getTipoPedido().geraComissao() && Param.getParam().getComissaoMinima() > 0d && Param.getParam().getComissaoMinima() > mPedido.getPercentualComissao()) {
            mView.showPedidoError(226, FormatUtil.toDecimal(mPedido.getPercentualComissao()), FormatUtil.toDecimal(Param.getParam().getComissaoMinima()));
            return false;
        } else if(Param.getParam().isPcvAd()) {
            HashMap comissaoPorItem = null;

            // Per-item commission is looked up only when the price table applies. Otherwise null
            // is passed to the margin policy.
            if(!ignorarTabelaPreco && mPedido.getTipoPedido().utilizaTabelaPreco()){
                comissaoPorItem = ComissaoRep.getInstance(getContext()).getComissaoPedido(mPedido);
            }

            if(PoliticaComissaoMargem.bloqueia(mPedido.getItens(),comissaoPorItem, mPedido.getTipoPedido())) {
                mView.showPedidoError(238);
                return false;
            }
        }

        double valorBonificacaoPermitida = PedidoRep.getInstance(getContext()).getValorBonificacaoPermitida(mPedido.getNumeroPedidoERP());

        if (mPedido.getTipoPedido().isBonificacao() && mPedido.getTipoPedido().isExigeVendaBonificada() && mPedido.getValorPedidoSemImpostos() > valorBonificacaoPermitida) {
            mView.showPedidoError(222, FormatUtil.toDecimal(valorBonificacaoPermitida));
            return false;
        }

        // A blank or null debit location means no budget check. "V" debits the seller's balance
        // and "B" debits the bonus balance, both compared against the value without taxes.
        if (mPedido.getTipoPedido().isBonificacao() && mPedido.getTipoPedido().getLocalDebito() != null && !mPedido.getTipoPedido().getLocalDebito().equals(" ")) {
            if (mPedido.getTipoPedido().getLocalDebito().equals("V") == true) {
                SaldoVerba saldoVerba = new SaldoVerba();
                saldoVerba = SaldoRep.getInstance(getContext()).getById(Param.getParam().getCodigoVendedor());
                // The tolerance is only shown in the message and is not added to the balance in
                // this comparison.
                if (saldoVerba.getSaldoRepresentante() < mPedido.getValorPedidoSemImpostos()) {
                    if (!Param.getParam().isPermiteVerbaNegativa()) {
                        mView.showPedidoError(459, saldoVerba.getSaldoRepresentante(), saldoVerba.getTolerancia());
                        return false;
                    }
                }
            } else if (mPedido.getTipoPedido().getLocalDebito().equals("B") == true) {
                // With negative budget allowed, the bonus balance is not even read.
                if (!Param.getParam().isPermiteVerbaNegativa()) {
                    SaldoVerbaBonificacao saldoVerba = new SaldoVerbaBonificacao();
                    saldoVerba = SaldoVerbaBonificacaoRep.getInstance().getById(Param.getParam().getCodigoVendedor());
                    if (saldoVerba.getSaldo() < mPedido.getValorPedidoSemImpostos()) {
                        mView.showPedidoError(459, saldoVerba.getSaldo(), 0.0);
                        return false;
                    }
                }
            }
        }

        // Pedido de Orçamento não passa pelas validações seguintes.
        if (mPedido.isOrcamento()) {
            return true;
        }

        double percLimite;

        if (Param.getParam().isLimiteVerbaAvulsaDinamico()) {
            final String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
            final Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);
            final double verbaDisponivel = ultimoPedido.getValorPedidoSemImpostos() - ultimoPedido.getValorTotalMinProdutos();
            // A last order with no minimum total and no loose-budget percentage gives a limit of
            // 0, which skips the percentage block below.
            if (ultimoPedido.getValorTotalMinProdutos() <= 0.0 && ultimoPedido.getPercVerbaAvulsa() == 0.0) {
                percLimite = 0.0;
            } else {
                // Dynamic limit: (value - minimum products total) * 100 / value, capped by
                // PercMaxVerbaFinalizacao. Example: last order 1000, minimum total 900 gives 10%.
                // With a cap of 5, the limit is 5%.
                percLimite = Math.min((verbaDisponivel * 100) / ultimoPedido.getValorPedidoSemImpostos(), Param.getParam().getPercMaxVerbaFinalizacao());
            }
        } else {
            percLimite = mPedido.getTipoPedido().getPercLimite();
        }

        //Bonificação que compartilha a verba avulsa com o último pedido
        if(mPedido.getTipoPedido().isBonificacao() && Param.getParam().isCompartVerbaAvulsaBonificacao()){

           String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
            if (!StringUtils.isNullOrEmpty(numeroPedidoEmpUltimoPedidoHasBonif)) {
                Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);
                // Whatever is left of the limit after the last order's own loose budget is applied
                // to that order's value. Example: limit 10%, used 4%, last order 1000 gives 6% and
                // an allowance of 60. A negative remainder gives an allowance of 0.
                double percRestanteLivre = percLimite - ultimoPedido.getPercVerbaAvulsa();
                double valorUtilizado = ultimoPedido.getValorPedidoSemImpostos() * (percRestanteLivre > 0.0 ? percRestanteLivre / 100 : 0.0);
                // This branch is entered when the value reaches the allowance (>=). Below it, the
                // order falls through to the checks further down.
                if (mPedido.getValorPedidoSemImpostos() >= valorUtilizado) {
                    String superaPercLimite = mPedido.getTipoPedido().getSuperaPercLimite();
                    boolean hasPercLimite = TipoPedidoRep.getInstance(GuaApp.getInstance()).hasPercLimite(mPedido.getTipoPedido().getCodigo());
                    boolean hasSuperaPercLimite = TipoPedidoRep.getInstance(GuaApp.getInstance()).hasSuperaPercLimite(mPedido.getTipoPedido().getCodigo());
                    // When the order type has no percentage limit, only a stored supera flag of
                    // "1" is kept. Everything else becomes "0", which finalizes directly.
                    if (!hasPercLimite) {
                        if (hasSuperaPercLimite && "1".equals(superaPercLimite))
                            superaPercLimite = "1";
                        else
                            superaPercLimite = "0";
                    }
                    // Codes: "0" links the earlier order as origin and finalizes. "2" asks for a
                    // password while the order is locked, otherwise it finalizes. Any other value,
                    // including a forced "1", shows error 456.
                    switch (superaPercLimite) {
                        case "0":
                            mPedido.setPedidoOrigemBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);
                            salvaPedidoEFinaliza();
                            return false;
                        case "2":
                            if (mPedido.isBonificacaoLocked()) {
                                mView.showDialogLimiteBonificacaoLiberaSenha(mPedido, toDecimal(percRestanteLivre), String.valueOf(ultimoPedido.getValorPedidoSemImpostos()), valorUtilizado + "");
                            } else {
                                mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                                salvaPedidoEFinaliza();
                            }
                            return false;
                        default:
                            String tituloPedido = mPedido.getTipoPedido().getDescricao().trim();
                            // Clamped to zero only for the message text. valorUtilizado was
                            // already computed with the clamp.
                            if (!(percRestanteLivre > 0.0))
                                percRestanteLivre = 0.0;
                            mView.showPedidoError(456, tituloPedido, FormatUtil.toPercent(percRestanteLivre), ultimoPedido.getValorPedidoSemImpostos(), valorUtilizado, mPedido.getValorPedidoSemImpostos());
                            return false;
                    }
                }

            }
        }


        // The bonus limit rules only apply with a positive limit and a bonus order type.
        if (percLimite > 0.0) {
            if(mPedido.getTipoPedido().isBonificacao()) {

                String numeroPedidoEmpUltimoPedidoHasBonif = getNumeroPedidoEmpUltimoPedidoHasBonificacao();
                if (!StringUtils.isNullOrEmpty(numeroPedidoEmpUltimoPedidoHasBonif)) {

                    Pedido pedidoBonificado = PedidoRep.getInstance().getBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);

                    // Another bonus order is already tied to the last sale and has a different ERP
                    // number, so this one is refused with error 457.
                    if (!(pedidoBonificado == null) && !Objects.equals(pedidoBonificado.getNumeroPedidoERP(), mPedido.getNumeroPedidoERP())) {
                        mView.showPedidoError(457, numeroPedidoEmpUltimoPedidoHasBonif);
                        return false;
                    }
                }

                double percUtilizado;
                double valorBonificacaoPermitidaCliente = PedidoRep.getInstance(getContext()).getValorBonificacaoPermitida(mPedido.getTipoPedido() != null ? percLimite : 0d, mPedido.getCliente().getCodigoCliente());

                Pedido ultimoPedido = PedidoRep.getInstance().getUltimoPedido(mPedido.getCliente(), numeroPedidoEmpUltimoPedidoHasBonif);

                double valorUltimoPedido = ultimoPedido.getValorPedidoSemImpostos();

                // calculo do percentual baseado no valor total do pedido.
                final double totalPedido = mPedido.getValorPedidoSemImpostos();
                // Share of the last order taken by this bonus, used only for the dialog. Example:
                // 50 over 1000 gives 5.
                percUtilizado = totalPedido * 100 / valorUltimoPedido;

                //Seta para falso se o valor do pedido não ultrapassa o valor permitido
                if (mPedido.getValorPedidoSemImpostos() <= valorBonificacaoPermitidaCliente )
                    mPedido.setBonificacaoLocked(false);

                switch (mPedido.getTipoPedido().getSuperaPercLimite()) {
                    case "0":
                        mPedido.setPedidoOrigemBonificacao(numeroPedidoEmpUltimoPedidoHasBonif);
                        salvaPedidoEFinaliza();
                        return false;
                    case "2":
                        if (mPedido.isBonificacaoLocked()) {
                            mView.showDialogLimiteBonificacaoLiberaSenha(mPedido, toDecimal(percUtilizado), String.valueOf(valorUltimoPedido), valorBonificacaoPermitidaCliente + "");
                        } else {
                            mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                            salvaPedidoEFinaliza();
                        }
                        return false;
                    // Unknown codes only block when the value exceeds the allowance. Otherwise the
                    // origin is set and the price-policy checks still run.
                    default:
                        if (mPedido.getValorPedidoSemImpostos() > valorBonificacaoPermitidaCliente) {
                            String tituloPedido = mPedido.getTipoPedido().getDescricao().trim();
                            String percentualLimite = FormatUtil.toPercent(percLimite);
                            double totalPedidoDouble = mPedido.getValorPedidoSemImpostos();
                            mView.showPedidoError(456, tituloPedido, percentualLimite, valorUltimoPedido, valorBonificacaoPermitidaCliente, totalPedidoDouble);
                            return false;
                        }
                        mPedido.setPedidoOrigemBonificacao(getNumeroPedidoEmpUltimoPedidoHasBonificacao());
                        break;
                }

            }

        }
        // The helper reports whether a message was shown, so its result is negated.
        return !isNotPoliticaPrecoSemRegras(ignorarTabelaPreco);
    }

    /**
     * Returns true when a blocking message was shown. Returns false when the price table is
     * ignored, the order is B2B or not a sale, all checks pass, or only the grouped exceptions
     * below were raised.
     */
    private boolean isNotPoliticaPrecoSemRegras(boolean ignorarTabelaPreco) {
        if(!ignorarTabelaPreco){
            Fidelidade fidelidade = FidelidadeRep.getInstance(getContext()).getFidelidade(mPedido.getEmpresa(), mPedido.getFidelidade());
            try {
                // These checks signal failure only by throwing, and their return values are not
                // used. They run in order, so only the first failure is reported.
                if (!mPedido.isB2b() && mPedido.getTipoPedido().isVenda()){
                    mPedido.isEstoquePositivoValido();
                    mPedido.isValorMinimoAtingido(fidelidade);
                    mPedido.isValorMaximoAtingido();
                }
            } catch (PedidoException.PedidoComEstoqueFisicoInvalidoException e) {
                e.printStackTrace();
                mView.showErrorEstoqueFisicoInvalido();
                return true;
            } catch (PedidoException.PedidoValorMinimoEntradaFuturaException e) {
                e.printStackTrace();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedidoEntradaFutura(fidelidade)), mPedido.getTipoValorMinimoEntradaFutura(fidelidade), mPedido.getValorTotalEntradas(getContext()), 0, "ValorMinimoEntrada");
                return true;
            } catch (PedidoException.PedidoValorMinimoException e) {
                e.printStackTrace();
                Log.i("PedidoServiceExeception", "PedidoValor minimo");

                // Only the plain minimum-value failure resets the promotion before the message.
                resetPromocao();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedido(fidelidade)), mPedido.getTipoValorMinino(fidelidade), mPedido.getValorMercadoria(), 0, "ValorMinimo");
                return true;
            } catch (PedidoException.PedidoValorMinimoProdutoEstoqueFisicoException e) {
                e.printStackTrace();
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoPedido(fidelidade)), mPedido.getTipoValorMinino(fidelidade), mPedido.getValorPedidoProdutosComEstoque(), 0, "ValorMinimoEstoqueFisico");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaEntradaFuturaException e) {
                e.printStackTrace();
                // Installment = total entries / number of installments, rounded to the configured
                // decimals and then to 2 for display. Example: 1000 / 3 gives 333.33.
                double valorParcela = MathUtil.Arre(mPedido.getValorTotalEntradas(getContext()) / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcelaEntradaFutura(fidelidade)), mPedido.getTipoValorMinimoParcelaEntradaFutura(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínimaEntrada");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaException e) {
                e.printStackTrace();
                double valorParcela = MathUtil.Arre(mPedido.getValorPedidoSemImpostos() / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcela(fidelidade)), mPedido.getTipoValorMininoParcela(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínima");
                return true;
            } catch (PedidoException.PedidoParcelaMinimaProdutoEstoqueFisicoException e) {
                e.printStackTrace();
                double valorParcela = MathUtil.Arre(mPedido.getValorPedidoProdutosComEstoque() / mPedido.getNumeroParcelas(), mNumeroCasasDecimais);
                mView.showPedidoValorMinimo(FormatUtil.toDecimal(mPedido.getValorMinimoParcela(fidelidade)), mPedido.getTipoValorMininoParcela(fidelidade), MathUtil.Arre(valorParcela, 2), mPedido.getNumeroParcelas(), "ValorParcelaMínimaEstoqueFisico");
                return true;
            } catch (PedidoException.PedidoValorMaximoException e) {
                // The maximum-value error is shown without logging a stack trace.
                mView.showPedidoError(455, FormatUtil.toDecimal(mPedido.getValorMaximoPedido()));
                return true;
            } catch (PedidoException.PedidoValorMinimoClienteException
                    | PedidoException.PedidoValorMinimoFormaException
                    | PedidoException.PedidoValorMinimoFidelidadeException
                    |PedidoException.PedidoValorMinimoCondicaoException
                    |PedidoException.PedidoParcelaMinimaClienteException
                    |PedidoException.PedidoParcelaMinimaCondicaoException
                    |PedidoException.PedidoParcelaMinimaFormaException
                    |PedidoException.PedidoParcelaMinimaFidelidadeException
                    |PedidoException.PedidoValorMinimoClienteEntradaFuturaException
                    |PedidoException.PedidoValorMinimoFormaEntradaFuturaException
                    |PedidoException.PedidoValorMinimoCondicaoEntradaFuturaException
                    |PedidoException.PedidoValorMinimoFidelidadeEntradaFuturaException
                    |PedidoException.PedidoParcelaMinimaClienteEntradaFuturaException
                    |PedidoException.PedidoParcelaMinimaFormaEntradaFuturaException
                    |PedidoException.PedidoParcelaMinimaCondicaoEntradaFuturaException
                    |PedidoException.PedidoParcelaMinimaFidelidadeEntradaFuturaException
                    |PedidoException.PedidoValorMinimoClienteProdutoEstoqueFisicoException
                    |PedidoException.PedidoValorMinimoFormaProdutoEstoqueFisicoException
                    |PedidoException.PedidoValorMinimoCondicaoProdutoEstoqueFisicoException
                    |PedidoException.PedidoValorMinimoFidelidadeProdutoEstoqueFisicoException
                    |PedidoException.PedidoParcelaMinimaClienteProdutoEstoqueFisicoException
                    |PedidoException.PedidoParcelaMinimaFormaProdutoEstoqueFisicoException
                    |PedidoException.PedidoParcelaMinimaCondicaoProdutoEstoqueFisicoException
                    |PedidoException.PedidoParcelaMinimaFidelidadeProdutoEstoqueFisicoException e) {
                // These exceptions are only logged. The method then returns false, so they never
                // block the order.
                e.printStackTrace();
            }
        }
        return false;
    }
}
