/*
 * Associates a customer code and a company code with an integer prazo, and carries the three
 * across Android components as a Parcelable. writeToParcel emits customer, then company, then
 * prazo, and the Parcel constructor, invoked by CREATOR, must consume them in that same sequence.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientePrazoEntrega implements Parcelable {
    private String codigoCliente;
    private String codigoEmpresa;
    private int prazo;

    public ClientePrazoEntrega(){}

    public ClientePrazoEntrega(String codigoCliente, String codigoEmpresa, int prazo) {
        this.codigoCliente = codigoCliente;
        this.codigoEmpresa = codigoEmpresa;
        this.prazo = prazo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public int getPrazo() {
        return prazo;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setPrazo(int prazo) {
        this.prazo = prazo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the getters rather than the fields; the values are identical, since each
        // getter returns its field unchanged.
        dest.writeString(this.getCodigoCliente());
        dest.writeString(this.getCodigoEmpresa());
        dest.writeInt(this.getPrazo());
    }

    /**
     * Reads two strings and then one int, mirroring writeToParcel; a mismatched order would put
     * the company code into the customer field or misread the int.
     */
    public ClientePrazoEntrega(Parcel in) {
        this.codigoCliente = in.readString();
        this.codigoEmpresa = in.readString();
        this.prazo = in.readInt();
    }

    public static final Parcelable.Creator<ClientePrazoEntrega> CREATOR = new Parcelable.Creator<ClientePrazoEntrega>() {
        @Override
        public ClientePrazoEntrega createFromParcel(Parcel source) {
            return new ClientePrazoEntrega(source);
        }

        @Override
        public ClientePrazoEntrega[] newArray(int size) {
            return new ClientePrazoEntrega[size];
        }
    };
}
