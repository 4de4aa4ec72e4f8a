/*
 * Mutable bonus budget balance for one representative code, passed between Android components as a
 * Parcelable with the code written before the balance. atualizaSaldo accumulates values onto the
 * balance.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class SaldoVerbaBonificacao implements Parcelable {

    private String codigoRepresentante;
    private double saldo;

    public SaldoVerbaBonificacao(String codigoRepresentante, double saldo) {
        this.codigoRepresentante = codigoRepresentante;
        this.saldo = saldo;
    }

    public void atualizaSaldo(double valorTitulo) {
        // Always adds, so lowering the balance needs a negative value: 100 with -30 gives 70.
        saldo += valorTitulo;
    }

    public String getCodigoRepresentante() {
        return codigoRepresentante;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setCodigoRepresentante(String codigoRepresentante) {
        this.codigoRepresentante = codigoRepresentante;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoRepresentante);
        dest.writeDouble(this.saldo);
    }

    /**
     * Leaves codigoRepresentante null and saldo at 0 until the setters run.
     */
    public SaldoVerbaBonificacao() {
    }

    protected SaldoVerbaBonificacao(Parcel in) {
        // Reads string then double, the order writeToParcel writes; changing one order without the
        // other shifts every value.
        this.codigoRepresentante = in.readString();
        this.saldo = in.readDouble();
    }

    public static final Creator<SaldoVerbaBonificacao> CREATOR = new Creator<SaldoVerbaBonificacao>() {
        @Override
        public SaldoVerbaBonificacao createFromParcel(Parcel source) {
            return new SaldoVerbaBonificacao(source);
        }

        @Override
        public SaldoVerbaBonificacao[] newArray(int size) {
            return new SaldoVerbaBonificacao[size];
        }
    };
}
