package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One instalment of an order: its number, from 1, and its value. Travels with the order when it
 * is parcelled.
 */
public class Parcela implements Parcelable {
    private final int numero;
    private final double valor;

    public Parcela(int numero, double valor) {
        this.numero = numero;
        this.valor = valor;
    }

    protected Parcela(Parcel in) {
        numero = in.readInt();
        valor = in.readDouble();
    }

    public int getNumero() {
        return numero;
    }

    public double getValor() {
        return valor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numero);
        dest.writeDouble(valor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Parcela> CREATOR = new Creator<Parcela>() {
        @Override
        public Parcela createFromParcel(Parcel in) {
            return new Parcela(in);
        }

        @Override
        public Parcela[] newArray(int size) {
            return new Parcela[size];
        }
    };
}
