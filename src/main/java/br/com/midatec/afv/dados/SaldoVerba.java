/*
 * Budget balance for one sales representative, with a running balance, a tolerance, a name and a
 * flag for movements not yet synchronized. creditaSaldo and debitaSaldo change the balance in
 * place, while the code is fixed at construction. writeToParcel and the Parcel constructor share
 * one field order: code, name, balance, tolerance, flag.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class SaldoVerba implements Parcelable {

    /**
     * Final with no setter, so only a constructor sets it; the no-argument constructor fixes it to
     * an empty string.
     */
    private final String codigoRepresentante;
    private double saldoRepresentante;
    private double tolerancia;
    private String nome;

    private boolean hasMovimentacoesNaoSincronizadas;

    public SaldoVerba() {
        this.codigoRepresentante = "";
        this.nome = "";
    }


    public void creditaSaldo(double valor) {
        // Adds without checks, so a negative value lowers the balance.
        saldoRepresentante += valor;
    }

    public void debitaSaldo(double valor) {
        // Subtracts without bounds, so the balance can drop below zero; neither method compares it
        // with tolerancia.
        saldoRepresentante -= valor;
    }

    public String getCodigoRepresentante() {
        return codigoRepresentante;
    }

    public String getNome() {
        return nome;
    }

    public double getSaldoRepresentante() {
        return saldoRepresentante;
    }

    public double getTolerancia() {
        return tolerancia;
    }

    public boolean hasMovimentacoesNaoSincronizadas() {
        return hasMovimentacoesNaoSincronizadas;
    }

    public void setHasMovimentacoesNaoSincronizadas(boolean hasMovimentacoesNaoSincronizadas) {
        this.hasMovimentacoesNaoSincronizadas = hasMovimentacoesNaoSincronizadas;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setSaldoRepresentante(double saldoRepresentante) {
        this.saldoRepresentante = saldoRepresentante;
    }

    public void setTolerancia(double tolerancia) {
        this.tolerancia = tolerancia;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoRepresentante);
        dest.writeString(this.nome);
        dest.writeDouble(this.saldoRepresentante);
        dest.writeDouble(this.tolerancia);
        // The flag is stored as a single byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.hasMovimentacoesNaoSincronizadas ? (byte) 1 : (byte) 0);
    }

    /**
     * This constructor leaves hasMovimentacoesNaoSincronizadas at its default, false.
     */
    public SaldoVerba(String codigoRepresentante, double saldoRepresentante, double tolerancia, String nome) {
        this.codigoRepresentante = codigoRepresentante;
        this.saldoRepresentante = saldoRepresentante;
        this.tolerancia = tolerancia;
        this.nome = nome;
    }

    protected SaldoVerba(Parcel in) {
        this.codigoRepresentante = in.readString();
        this.nome = in.readString();
        this.saldoRepresentante = in.readDouble();
        this.tolerancia = in.readDouble();
        this.hasMovimentacoesNaoSincronizadas = in.readByte() != 0;
    }

    public static final Creator<SaldoVerba> CREATOR = new Creator<SaldoVerba>() {
        @Override
        public SaldoVerba createFromParcel(Parcel source) {
            return new SaldoVerba(source);
        }

        @Override
        public SaldoVerba[] newArray(int size) {
            return new SaldoVerba[size];
        }
    };
}
