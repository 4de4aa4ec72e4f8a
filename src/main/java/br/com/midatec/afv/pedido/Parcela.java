package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One instalment of an order: its number, from 1, and its value.
 */
public class Parcela implements Parcelable {
    private final int numero;
    private final double valor;

    public Parcela(int numero, double valor) {
        this.numero = numero;
        this.valor = valor;
    }

    public int getNumero() {
        return numero;
    }

    public double getValor() {
        return valor;
    }

    protected Parcela(Parcel in) {
        numero = in.readInt();
        valor = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numero);
        dest.writeDouble(valor);
    }

    public static final Parcelable.Creator<Parcela> CREATOR = new Parcelable.Creator<Parcela>() {
        @Override
        public Parcela createFromParcel(Parcel source) {
            return new Parcela(source);
        }

        @Override
        public Parcela[] newArray(int size) {
            return new Parcela[size];
        }
    };
}
