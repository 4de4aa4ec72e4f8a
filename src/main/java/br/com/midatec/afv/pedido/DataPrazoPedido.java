/*
 * Holds an order number, an order type code and a date as plain strings, and lets them be passed
 * between Android components as a Parcelable. writeToParcel writes the three strings in a fixed
 * order and the Parcel constructor reads them back in that same order, so the two must always be
 * changed together.
 */
package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPrazoPedido implements Parcelable {

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor below.
     */
    public static final Creator<DataPrazoPedido> CREATOR = new Creator<DataPrazoPedido>() {
        @Override
        public DataPrazoPedido createFromParcel(Parcel in) {
            return new DataPrazoPedido(in);
        }

        @Override
        public DataPrazoPedido[] newArray(int size) {
            return new DataPrazoPedido[size];
        }
    };

    private String numeroPedido;
    private String codTipoPedido;
    /**
     * The date is kept as a String; nothing here parses or checks its format.
     */
    private String data;

    public DataPrazoPedido(String numeroPedido, String codTipoPedido, String data) {
        this.numeroPedido = numeroPedido;
        this.codTipoPedido = codTipoPedido;
        this.data = data;
    }

    public String getCodTipoPedido() {
        return codTipoPedido;
    }

    public String getData() {
        return data;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setCodTipoPedido(String codTipoPedido) {
        this.codTipoPedido = codTipoPedido;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parceled contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (number, type code, date) must match the read order in the Parcel
        // constructor.
        dest.writeString(this.numeroPedido);
        dest.writeString(this.codTipoPedido);
        dest.writeString(this.data);
    }

    /**
     * Leaves all three fields null until the setters are called.
     */
    public DataPrazoPedido() {
    }

    /**
     * Reading in a different order than writeToParcel would put values into the wrong fields.
     */
    public DataPrazoPedido(Parcel in) {
        this.numeroPedido = in.readString();
        this.codTipoPedido = in.readString();
        this.data = in.readString();
    }
}
