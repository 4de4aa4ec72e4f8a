/*
 * Holds one company's loyalty terms: a percentage, minimum order and installment values for normal
 * and future-entry orders, a discount, a minimum term in days as an int, and extra commission. It
 * is a Parcelable. Only codigoEmpresa and percentual define equality and hashing. The static
 * getPraca turns a percentage into a tier number with no instance needed.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class Fidelidade implements Parcelable {
    private String codigoEmpresa;
    private double percentual;
    private double valorMinimoPedido;
    private double valorMinimoParcela;
    private double desconto;
    private int prazoMinimo;
    private double comissaoAdicional;
    private double valorMinimoPedidoEntradaFutura;
    private double valorMinimoParcelaEntradaFutura;

    public Fidelidade() {
    }

    public Fidelidade(double percentual) {
        this.percentual = percentual;
    }

    /**
     * Maps a percentage to a tier by exact double comparison: 0 gives 3, 100 gives 1, any other
     * value gives 2. For example 50 gives 2 and 99.999 also gives 2, since only exactly 100 gives
     * 1. Negative values and values above 100 fall into tier 2 as well.
     */
    public static int getPraca(double percentual) {
        int resultado = percentual == 0
                ? 3
                : percentual == 100 ? 1 : 2;
        return resultado;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Fidelidade that = (Fidelidade) o;

        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals in line with the bit-based hashCode below.
        if (Double.compare(that.percentual, percentual) != 0) return false;
        // The other minimum values, discount, term and commission play no part in equality.
        return codigoEmpresa != null ? codigoEmpresa.equals(that.codigoEmpresa) : that.codigoEmpresa == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits of percentual into 32 the same way Double.hashCode does, then mixes in
        // the company code with the usual factor of 31. A null code counts as 0.
        long bits = Double.doubleToLongBits(percentual);
        int result = (int) (bits ^ (bits >>> 32));
        result = 31 * result + (codigoEmpresa != null ? codigoEmpresa.hashCode() : 0);
        return result;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public double getComissaoAdicional() {
        return comissaoAdicional;
    }

    public double getDesconto() {
        return desconto;
    }

    public double getPercentual() {
        return percentual;
    }

    public int getPrazoMinimo() {
        return prazoMinimo;
    }

    public double getValorMinimoParcela() {
        return valorMinimoParcela;
    }

    public double getValorMinimoParcelaEntradaFutura() {
        return valorMinimoParcelaEntradaFutura;
    }

    public double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public double getValorMinimoPedidoEntradaFutura() {
        return valorMinimoPedidoEntradaFutura;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setComissaoAdicional(double comissaoAdicional) {
        this.comissaoAdicional = comissaoAdicional;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public void setPercentual(double percentual) {
        this.percentual = percentual;
    }

    public void setPrazoMinimo(int prazoMinimo) {
        this.prazoMinimo = prazoMinimo;
    }

    public void setValorMinimoParcela(double valorMinimoParcela) {
        this.valorMinimoParcela = valorMinimoParcela;
    }

    public void setValorMinimoParcelaEntradaFutura(double valorMinimoParcelaEntradaFutura) {
        this.valorMinimoParcelaEntradaFutura = valorMinimoParcelaEntradaFutura;
    }

    public void setValorMinimoPedido(double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    public void setValorMinimoPedidoEntradaFutura(double valorMinimoPedidoEntradaFutura) {
        this.valorMinimoPedidoEntradaFutura = valorMinimoPedidoEntradaFutura;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * prazoMinimo is an int written between doubles; the Parcel constructor must read readInt at
     * exactly that position, or every later field would be read out of alignment.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoEmpresa);
        dest.writeDouble(this.percentual);
        dest.writeDouble(this.valorMinimoPedido);
        dest.writeDouble(this.valorMinimoParcela);
        dest.writeDouble(this.desconto);
        dest.writeInt(this.prazoMinimo);
        dest.writeDouble(this.comissaoAdicional);
        dest.writeDouble(this.valorMinimoPedidoEntradaFutura);
        dest.writeDouble(this.valorMinimoParcelaEntradaFutura);
    }

    protected Fidelidade(Parcel in) {
        this.codigoEmpresa = in.readString();
        this.percentual = in.readDouble();
        this.valorMinimoPedido = in.readDouble();
        this.valorMinimoParcela = in.readDouble();
        this.desconto = in.readDouble();
        this.prazoMinimo = in.readInt();
        this.comissaoAdicional = in.readDouble();
        this.valorMinimoPedidoEntradaFutura = in.readDouble();
        this.valorMinimoParcelaEntradaFutura = in.readDouble();
    }

    public static final Parcelable.Creator<Fidelidade> CREATOR = new Parcelable.Creator<Fidelidade>() {
        @Override
        public Fidelidade createFromParcel(Parcel source) {
            return new Fidelidade(source);
        }

        @Override
        public Fidelidade[] newArray(int size) {
            return new Fidelidade[size];
        }
    };
}
