/*
 * Computes the verba an order item generates or consumes and posts it into the order's generated
 * or used verba totals. aplicar chooses between the margin rules and the verba calculation, then
 * checks the flex floor and, outside quotations, the representative's balance, reporting failures
 * through ErroAplicaItemVerba. setSaldoVerbaAnterior must be called first so that the item's
 * earlier amount can be backed out; creditaSaldo and debitaSaldoAnterior later move amounts into a
 * SaldoVerba.
 */
package br.com.midatec.afv.pedido.item.verba;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.item.ItemValor;
import br.com.midatec.util.MathUtil;

public class CalculaItemVerba implements AplicaItemVerba {

    private final PrecoProduto precoProduto;
    private final ItemValor itemValor;
    private final SaldoVerba saldoVerba;

    /**
     * A positive value goes to the order's generated verba and a negative one to its used verba; a
     * null comissao leaves it unchanged.
     */
    private double valorVerba;
    /**
     * The item's earlier amount, in the same sign convention as valorVerba; it defaults to 0.
     */
    private double saldoVerbaAnterior;

    private boolean hasError = false;

    public CalculaItemVerba(ItemValor itemValor, PrecoProduto precoProduto, SaldoVerba saldoVerba) {
        this.precoProduto = precoProduto;
        this.saldoVerba = saldoVerba;
        this.itemValor = itemValor;
    }

    /**
     * A calculated return on the item zeroes the verba, and a commission without verba or an "M"
     * order runs only the margin rules. Each error calls one callback, sets hasError (which is
     * never cleared) and skips posting.
     */
    @Override
    public void aplicar(Pedido pedido, Comissao comissao, ErroAplicaItemVerba erroAplicaItemVerba) {
        TipoPedido tip = pedido.getTipoPedido();
        if (comissao != null) {
            if (itemValor.retornoCalculado() != 0) {
                valorVerba = 0;
            } else if (!comissao.isVerba() || pedido.getTipoComissao().equals("M")) {

                // A non-margin commission is rejected on an "M" order; a margin commission
                // switches the order to "M" only while it has no items.
                if (!comissao.isMargem()) {
                    if (pedido.getTipoComissao().equals("M")) {
                        erroAplicaItemVerba.onErrorItemMargem();
                        hasError = true;
                    }
                } else if (!pedido.hasItens() && comissao.isMargem())
                    pedido.setTipoComissao("M");

            } else {
                if (saldoVerba == null) {
                    erroAplicaItemVerba.onErrorSaldoVerbaNaoEncontrado();
                    hasError = true;
                } else {
                    double valorProduto = MathUtil.Arre(itemValor.getValorOriginal(), pedido.getEmpresa().getEmpresaDecimais());
                    double valorVenda = MathUtil.Arre(itemValor.getValorUnitario(), pedido.getEmpresa().getEmpresaDecimais());
                    double fatorPromocaoFlex = 0;
                    double fatorPromocao = MathUtil.percentualToFator(precoProduto.getDescontoPromocao(itemValor.getQuantidade()));
                    // When the combined flex and promotion factor is exactly 1, the floor stays 0,
                    // so the flex check cannot fail for a non-negative price.
                    double fatorPromocaeFlexOriginal = MathUtil.percentualToFator(precoProduto.getDescontoFlex() + precoProduto.getDescontoPromocao(itemValor.getQuantidade()));
                    double valor = valorProduto * fatorPromocao;
                    if (fatorPromocaeFlexOriginal != 1)
                        fatorPromocaoFlex = valorProduto * fatorPromocaeFlexOriginal;
                    // Example: original 10 with a promotion factor of 0.9 gives 9; selling at 9.5
                    // with quantity 4 gives (9.5 - 9) * 4 = 2.
                    double valorUnitario = (valorVenda - valor) * itemValor.getQuantidade();

                    // A debiting order type always yields a negative verba; for example, 10 at 5%
                    // for quantity 4 gives -2. Otherwise a positive difference is scaled by the
                    // credit percentage (2 at 50% gives 1), or kept whole when that percentage is
                    // 0 or less.
                    if (tip.debitaRCA() && tip.isLocalDebitoVerba() && tip.getPercentualDebitar() > 0)
                        valorVerba = -(valorProduto * (tip.getPercentualDebitar() / 100)) * itemValor.getQuantidade();
                    else
                        valorVerba = valorUnitario <= 0 ? valorUnitario : (valorUnitario *
                                (comissao.getPercentualVerbaCreditar() > 0 ? comissao.getPercentualVerbaCreditar() / 100 : 1));

                    // With no policy rules, valorVerba is still computed, but nothing is checked
                    // or posted to the order.
                    if (!tip.isPoliticaSemRegras())
                        if (valorVenda < fatorPromocaoFlex) {
                            erroAplicaItemVerba.onErrorDescontoFlex(fatorPromocaoFlex);
                            hasError = true;
                        } else {
                            if (!pedido.isOrcamento()) {
                                // Example: balance 100, used 90, earlier 0, verba -15 and
                                // tolerance 3 give -2. Only a negative verba can fail, and only
                                // when negative verba is not permitted.
                                double valorSaldo = saldoVerba.getSaldoRepresentante() - (pedido.getVerbaUtilizada() + saldoVerbaAnterior);
                                double valorTotal = valorSaldo + valorVerba;
                                double tolerancia = valorTotal + saldoVerba.getTolerancia();
                                if (Param.getParam().isUtilizaVerbaGerada()) {
                                    if ((tolerancia + pedido.getVerbaGerada()) < 0 && (!Param.getParam().isPermiteVerbaNegativa() && valorVerba < 0)) {
                                        double aux = saldoVerba.getSaldoRepresentante() - pedido.getVerbaUtilizada() + pedido.getVerbaGerada();
                                        erroAplicaItemVerba.onErrorSaldoNegativo(aux, aux + valorVerba, saldoVerba.getTolerancia());
                                        hasError = true;
                                        return;
                                    }
                                } else if ((tolerancia < 0) && !Param.getParam().isPermiteVerbaNegativa() && valorVerba < 0) {
                                    erroAplicaItemVerba.onErrorSaldoNegativo(saldoVerba.getSaldoRepresentante() - pedido.getVerbaUtilizada(), valorTotal, saldoVerba.getTolerancia());
                                    hasError = true;
                                    return;
                                }
                            }
                            // The totals hold this item once only if saldoVerbaAnterior matches
                            // what was posted before.
                            removeVerbaAnterior(pedido);
                            if (valorVerba > 0) {
                                pedido.setVerbaGerada(pedido.getVerbaGerada() + valorVerba);
                            } else
                                pedido.setVerbaUtilizada(pedido.getVerbaUtilizada() + Math.abs(valorVerba));
                        }

                }
            }
        }
    }

    /**
     * Acts on the SaldoVerba passed in, not the constructor's, and only for a positive verba
     * outside quotations.
     */
    public void creditaSaldo(Pedido pedido, SaldoVerba saldoVerba) {
        if (Param.getParam().isUtilizaVerbaGerada() && !pedido.isOrcamento() && valorVerba > 0)
            saldoVerba.creditaSaldo(valorVerba);
    }

    public void debitaSaldoAnterior(Pedido pedido, SaldoVerba saldoVerba) {
        if (Param.getParam().isUtilizaVerbaGerada() && !pedido.isOrcamento() && saldoVerbaAnterior > 0)
            saldoVerba.debitaSaldo(saldoVerbaAnterior);
    }

    public double getValorVerba() {
        return valorVerba;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * A positive earlier amount leaves generated verba; a zero or negative one leaves used verba
     * as a magnitude.
     */
    public void removeVerbaAnterior(Pedido pedido) {
        if (saldoVerbaAnterior > 0) {
            pedido.setVerbaGerada(pedido.getVerbaGerada() - saldoVerbaAnterior);
        } else
            pedido.setVerbaUtilizada(pedido.getVerbaUtilizada() - Math.abs(saldoVerbaAnterior));
    }

    public void setSaldoVerbaAnterior(double saldoVerbaAnterior) {
        this.saldoVerbaAnterior = saldoVerbaAnterior;
    }


}
