/*
 * Holds six values for one client: code, company name, contact name and contact phone as strings,
 * a quantity kept as text, and a total value as a double. Android can pass it between components
 * as a Parcel, because writeToParcel and the Parcel constructor walk the fields in the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class AdapterClienteCorte implements Parcelable {




    private String    codigoCliente;
    private String    razaoSocial;
    private String    nomeContato;
    private String    telContato;
    /**
     * Kept as a String, so it travels through the Parcel as text and is never parsed or checked
     * here.
     */
    private String quantidadeCortada;
    private double    valorTotalCortado;

    public AdapterClienteCorte(String codigoCliente, String razaoSocial, String nomeContato, String telContato, String quantidadeCortada, double valorTotalCortado) {
        this.codigoCliente = codigoCliente;
        this.razaoSocial = razaoSocial;
        this.nomeContato = nomeContato;
        this.telContato = telContato;
        this.quantidadeCortada = quantidadeCortada;
        this.valorTotalCortado = valorTotalCortado;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getNomeContato() {
        return nomeContato;
    }

    public String getQuantidadeCortada() {
        return quantidadeCortada;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getTelContato() {
        return telContato;
    }

    public double getValorTotalCortado() {
        return valorTotalCortado;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setNomeContato(String nomeContato) {
        this.nomeContato = nomeContato;
    }

    public void setQuantidadeCortada(String quantidadeCortada) {
        this.quantidadeCortada = quantidadeCortada;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setTelContato(String telContato) {
        this.telContato = telContato;
    }

    public void setValorTotalCortado(double valorTotalCortado) {
        this.valorTotalCortado = valorTotalCortado;
    }

    /*
    *PARCEABLE IMPLEMENTS
     */

    @Override
    public int describeContents() {
        // Zero tells Android that the parcel carries no file descriptors.
        return 0;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, five strings and then one double, and the Parcel
        // constructor must read them back in exactly this sequence.
        dest.writeString(this.codigoCliente);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.nomeContato);
        dest.writeString(this.telContato);
        dest.writeString(this.quantidadeCortada);
        dest.writeDouble(this.valorTotalCortado);
    }

    /**
     * Protected, so rebuilding goes through CREATOR; it mirrors writeToParcel field by field.
     */
    protected AdapterClienteCorte(Parcel in) {
        this.codigoCliente = in.readString();
        this.razaoSocial = in.readString();
        this.nomeContato = in.readString();
        this.telContato = in.readString();
        this.quantidadeCortada = in.readString();
        this.valorTotalCortado = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public
     * static final and be named CREATOR.
     */
    public static final Parcelable.Creator<AdapterClienteCorte> CREATOR = new Parcelable.Creator<AdapterClienteCorte>() {
        @Override
        public AdapterClienteCorte createFromParcel(Parcel source) {
            return new AdapterClienteCorte(source);
        }

        @Override
        public AdapterClienteCorte[] newArray(int size) {
            // Returns an array of nulls for Parcel code to fill.
            return new AdapterClienteCorte[size];
        }
    };
}
