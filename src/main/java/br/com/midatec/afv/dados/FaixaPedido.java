/*
 * Holds one order-value range, with its lower and upper bound, the largest discount percentage
 * allowed and an integer flag, as a Parcelable so it can travel between Android components. Fields
 * are written to the Parcel in writeToParcel and read back in the same order by the protected
 * Parcel constructor, which CREATOR calls. toString formats the bounds as currency and the
 * discount as a percentage through FormatUtil.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.FormatUtil;

public class FaixaPedido implements Parcelable {

    double valorInicial;
    double valorFinal;
    double percDescontoMax;
    /**
     * Kept as an int, not a boolean; isGeraProposta treats only the value 1 as true.
     */
    int geraProposta;

    public FaixaPedido(double valorInicial, double valorFinal, double percDescontoMax, int geraProposta) {
        this.valorInicial = valorInicial;
        this.valorFinal = valorFinal;
        this.percDescontoMax = percDescontoMax;
        this.geraProposta = geraProposta;
    }

    public int getGeraProposta() {
        return geraProposta;
    }

    public double getPercDescontoMax() {
        return percDescontoMax;
    }

    public double getValorFinal() {
        return valorFinal;
    }

    public double getValorInicial() {
        return valorInicial;
    }

    public boolean isGeraProposta() {
        // Any value other than 1, including 0, 2 or -1, gives false.
        return (geraProposta == 1);
    }

    public void setGeraProposta(int geraProposta) {
        this.geraProposta = geraProposta;
    }

    public void setPercDescontoMax(double percDescontoMax) {
        this.percDescontoMax = percDescontoMax;
    }

    public void setValorFinal(double valorFinal) {
        this.valorFinal = valorFinal;
    }

    public void setValorInicial(double valorInicial) {
        this.valorInicial = valorInicial;
    }

    @Override
    public String toString() {
        // The flag is left out of this text; only the two bounds and the discount are shown, one
        // per line.
        return String.format("Valor Inicial Faixa: R$ %s\nValor Final Faixa: R$ %s\n" +
                "Desconto M\u00e1ximo: %s \n",
                FormatUtil.toDecimalCifrao(valorInicial),
                FormatUtil.toDecimalCifrao(valorFinal),
                FormatUtil.toPercent(percDescontoMax));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below, since a
        // Parcel stores values by position and not by name.
        dest.writeDouble(this.valorInicial);
        dest.writeDouble(this.valorFinal);
        dest.writeDouble(this.percDescontoMax);
        dest.writeInt(this.geraProposta);
    }

    protected FaixaPedido(Parcel in) {
        this.valorInicial = in.readDouble();
        this.valorFinal = in.readDouble();
        this.percDescontoMax = in.readDouble();
        this.geraProposta = in.readInt();
    }

    /**
     * Android uses this creator to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<FaixaPedido> CREATOR = new Parcelable.Creator<FaixaPedido>() {
        @Override
        public FaixaPedido createFromParcel(Parcel source) {
            return new FaixaPedido(source);
        }

        @Override
        public FaixaPedido[] newArray(int size) {
            return new FaixaPedido[size];
        }
    };
}
