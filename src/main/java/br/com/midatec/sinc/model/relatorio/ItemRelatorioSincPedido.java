/*
 * Carries one order line of the sync report as five display strings: order type, number, client,
 * value and status. Even the value is kept as text, so any numeric formatting happens before
 * construction and nothing here computes with it. As a Parcelable it writes and reads the five
 * fields by position, so writeToParcel and the protected Parcel constructor reached via CREATOR
 * must list them in the same order.
 */
package br.com.midatec.sinc.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRelatorioSincPedido implements Parcelable {

    private String tipoPedido;
    private String numeroPedido;
    private String cliente;
    private String valor;
    private String statusPedido;

    public ItemRelatorioSincPedido(String tipoPedido, String numeroPedido, String cliente, String valor, String statusPedido) {
        this.tipoPedido = tipoPedido;
        this.numeroPedido = numeroPedido;
        this.cliente = cliente;
        this.valor = valor;
        this.statusPedido = statusPedido;
    }

    public String getCliente() {
        return cliente;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public String getStatusPedido() {
        return statusPedido;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    public String getValor() {
        return valor;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setStatusPedido(String statusPedido) {
        this.statusPedido = statusPedido;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public static final Creator<ItemRelatorioSincPedido> CREATOR = new Creator<ItemRelatorioSincPedido>() {
        @Override
        public ItemRelatorioSincPedido createFromParcel(Parcel in) {
            return new ItemRelatorioSincPedido(in);
        }

        @Override
        public ItemRelatorioSincPedido[] newArray(int size) {
            return new ItemRelatorioSincPedido[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is tipoPedido, numeroPedido, cliente, valor, statusPedido. Reordering
        // only one side would silently shift values into the wrong fields: all five are strings,
        // so no error would arise.
        dest.writeString(this.tipoPedido);
        dest.writeString(this.numeroPedido);
        dest.writeString(this.cliente);
        dest.writeString(this.valor);
        dest.writeString(this.statusPedido);
    }

    protected ItemRelatorioSincPedido(Parcel in) {
        // Each readString consumes the next slot, so this sequence mirrors writeToParcel one to
        // one.
        this.tipoPedido = in.readString();
        this.numeroPedido = in.readString();
        this.cliente = in.readString();
        this.valor = in.readString();
        this.statusPedido = in.readString();
    }
}
