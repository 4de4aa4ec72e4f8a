/*
 * Ties a payment condition code to a closed range of values and tells whether a value falls inside
 * it; instances move between Android components as Parcelables.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class CondicaoPagamentoFaixa implements Parcelable {

    private String codigoCondicaoPagamento;
    private double valorInicial;
    private double valorFinal;

    public CondicaoPagamentoFaixa(String codigoCondicaoPagamento, double valorInicial, double valorFinal) {
        this.codigoCondicaoPagamento = codigoCondicaoPagamento;
        this.valorInicial = valorInicial;
        this.valorFinal = valorFinal;
    }

    public String getCodigoCondicaoPagamento() {
        return codigoCondicaoPagamento;
    }

    public double getValorFinal() {
        return valorFinal;
    }

    public double getValorInicial() {
        return valorInicial;
    }

    public void setCodigoCondicaoPagamento(String codigoCondicaoPagamento) {
        this.codigoCondicaoPagamento = codigoCondicaoPagamento;
    }

    public void setValorFinal(double valorFinal) {
        this.valorFinal = valorFinal;
    }

    public void setValorInicial(double valorInicial) {
        this.valorInicial = valorInicial;
    }

    /**
     * Both ends count: with a range of 100 to 500, 100 and 500 pass and 500.01 fails. If
     * valorInicial exceeds valorFinal no value passes, and NaN never passes.
     */
    public boolean valida(double valor){
        return (valorInicial <= valor) && (valorFinal >= valor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor below: code, then initial value, then final
        // value.
        dest.writeString(this.codigoCondicaoPagamento);
        dest.writeDouble(this.valorInicial);
        dest.writeDouble(this.valorFinal);
    }

    protected CondicaoPagamentoFaixa(Parcel in) {
        this.codigoCondicaoPagamento = in.readString();
        this.valorInicial = in.readDouble();
        this.valorFinal = in.readDouble();
    }

    /**
     * Android finds this static CREATOR by name when unparceling and delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CondicaoPagamentoFaixa> CREATOR = new Parcelable.Creator<CondicaoPagamentoFaixa>() {
        @Override
        public CondicaoPagamentoFaixa createFromParcel(Parcel source) {
            return new CondicaoPagamentoFaixa(source);
        }

        @Override
        public CondicaoPagamentoFaixa[] newArray(int size) {
            return new CondicaoPagamentoFaixa[size];
        }
    };
}
