/*
 * Holds one item's quantity, unit price, list price and discounts, and works out how far the
 * charged unit price sits below the list price once the accumulated discount is applied. The
 * constructor computes the two discount fields once, when a PrecoProduto is given. The setters can
 * later overwrite those fields and the return and markup values, which the retorno methods combine
 * with quantity and the list price.
 */
package br.com.midatec.afv.pedido.item;

import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.util.MathUtil;

public class ItemValor {

    private final int casasDecimais;
    private final double quantidade;
    private final double valorUnitario;
    private final double descontoAcumulado;
    private final double descontoCabecalho;
    private final double valorOriginal;

    private double descontoPercentual;
    private double descontoValor;
    private double valorRetorno;
    private double valorRetornoMarkup;

    public ItemValor(int casasDecimais, double quantidade, double valorUnitario, PrecoProduto precoProduto, double descontoCabecalho, double descontoAcumulado) {
        this.casasDecimais = casasDecimais;
        this.quantidade = quantidade;
        this.valorUnitario = valorUnitario;
        this.descontoAcumulado = descontoAcumulado;
        this.descontoCabecalho = descontoCabecalho;
        // Without a PrecoProduto the list price is 0 and initialize is skipped, so both discount
        // fields stay 0 until they are set.
        this.valorOriginal = precoProduto != null ? precoProduto.getPreco() : 0;
        if (precoProduto != null) {
            initialize(precoProduto);
        }
    }

    private void initialize(PrecoProduto precoProduto) {
        this.valorRetorno *= quantidade;
        this.valorRetornoMarkup = valorRetorno * valorRetornoMarkup * quantidade;
        double descontoAcumuladoPercentual = 1 - (descontoAcumulado / 100);
        if (precoProduto.isNaoAlteraPreco()) {
            // When the price must not change, the header discount is divided back out of the
            // accumulated factor. For example, 19% accumulated with a 10% header gives 0.81 / 0.9
            // = 0.9.
            double descontoCabecalhoPercentual = (1 - (descontoCabecalho / 100));
            descontoAcumuladoPercentual = descontoAcumuladoPercentual / descontoCabecalhoPercentual;
        }
        double valorComDescontoArredondado = MathUtil.Arre(valorOriginal * descontoAcumuladoPercentual, 10);
        // This is the percentage by which the unit price falls below the discounted list price. A
        // list price of 100 with factor 0.9 gives 90, and a unit price of 81 then gives 100 - 90 =
        // 10%, with descontoValor 90 - 81 = 9. A discounted price of 0 yields Infinity or NaN,
        // because double division does not throw.
        double valorAliquotaPercentual = 100 - ((valorUnitario / valorComDescontoArredondado) * 100);

        descontoPercentual = MathUtil.Arre(valorAliquotaPercentual, 10);
        descontoValor = valorComDescontoArredondado - valorUnitario;
    }

    public int getCasasDecimais() {
        return casasDecimais;
    }

    public double getDescontoAcumulado() {
        return descontoAcumulado;
    }

    public double getDescontoCabecalho() {
        return descontoCabecalho;
    }

    double getDescontoPercentual() {
        return descontoPercentual;
    }

    double getDescontoValor() {
        return descontoValor;
    }

    public double getQuantidade() {
        return quantidade;
    }

    /**
     * List price times quantity, before any discount.
     */
    public double getValorBruto() {
        return valorOriginal * quantidade;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    double getValorRetorno() {
        return valorRetorno;
    }

    double getValorRetornoMarkup() {
        return valorRetornoMarkup;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public double retornoCalculado() {
        return valorRetorno + valorRetornoMarkup;
    }

    double retornoCobradoCalculado() {
        return retornoCalculado() * quantidade;
    }

    public double retornoDescontoCalculado() {
        // Adds return times markup, as a percentage of the list price, to the discount and passes
        // the sum through MathUtil.Arre with casasDecimais. For example, return 2, markup 0.5 and
        // list price 50 add 2.
        return MathUtil.Arre(descontoPercentual + (valorRetorno * valorRetornoMarkup / valorOriginal * 100), casasDecimais);
    }

    double retornoPagoCalculado() {
        return valorRetorno * quantidade;
    }

    public void setDescontoPercentual(double descontoPercentual) {
        this.descontoPercentual = descontoPercentual;
    }

    public void setDescontoValor(double descontoValor) {
        this.descontoValor = descontoValor;
    }

    public void setValorRetorno(double valorRetorno) {
        this.valorRetorno = valorRetorno;
    }

    public void setValorRetornoMarkup(double valorRetornoMarkup) {
        this.valorRetornoMarkup = valorRetornoMarkup;
    }
}
