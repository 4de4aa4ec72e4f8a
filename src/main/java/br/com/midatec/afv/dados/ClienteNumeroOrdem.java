/*
 * Holds a customer code paired with an order number so the pair can travel between Android
 * components as a Parcelable. writeToParcel writes both strings, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ClienteNumeroOrdem implements Parcelable {
    private String codigoCliente;
    private String numeroOrdem;

    /**
     * The no-argument constructor leaves both fields null until the setters run.
     */
    public ClienteNumeroOrdem(){}

    public ClienteNumeroOrdem(String codigoCliente, String numeroOrdem) {
        this.codigoCliente = codigoCliente;
        this.numeroOrdem = numeroOrdem;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getNumeroOrdem() {
        return numeroOrdem;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setNumeroOrdem(String numeroOrdem) {
        this.numeroOrdem = numeroOrdem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoCliente);
        dest.writeString(this.numeroOrdem);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; swapping either side would
     * silently exchange the customer code and the order number.
     */
    public ClienteNumeroOrdem(Parcel in) {
        this.codigoCliente = in.readString();
        this.numeroOrdem = in.readString();
    }

    public static final Parcelable.Creator<ClienteNumeroOrdem> CREATOR = new Parcelable.Creator<ClienteNumeroOrdem>() {
        @Override
        public ClienteNumeroOrdem createFromParcel(Parcel source) {
            return new ClienteNumeroOrdem(source);
        }

        @Override
        public ClienteNumeroOrdem[] newArray(int size) {
            return new ClienteNumeroOrdem[size];
        }
    };
}
