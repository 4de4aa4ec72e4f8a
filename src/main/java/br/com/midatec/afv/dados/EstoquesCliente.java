/*
 * Holds one client stock record (client code, a date kept as text, product code, quantity and
 * value) as a Parcelable, with no validation. It is filled through setters after the no-argument
 * constructor. writeToParcel and the protected Parcel constructor exchange the five fields through
 * CREATOR in one shared order: three strings followed by two doubles.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class EstoquesCliente implements Parcelable {

    private String codigoCliente;
    private String data;
    private String codigoProduto;
    /**
     * These are primitive doubles, so an unset quantity or value reads as 0.0 and cannot be told
     * apart from a real zero.
     */
    private double quantidade;
    private double valor;

    public EstoquesCliente() {
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getData() {
        return data;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public double getValor() {
        return valor;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        // Lists every field without the class name and wraps the strings in single quotes. A null
        // string prints as null.
        return "{" +
                "codigoCliente='" + codigoCliente + '\'' +
                ", data='" + data + '\'' +
                ", codigoProduto='" + codigoProduto + '\'' +
                ", quantidade=" + quantidade +
                ", valor=" + valor +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly. Parcel has no names or tags,
        // so reordering one side shifts the values into the wrong fields.
        dest.writeString(this.codigoCliente);
        dest.writeString(this.data);
        dest.writeString(this.codigoProduto);
        dest.writeDouble(this.quantidade);
        dest.writeDouble(this.valor);


    }

    protected EstoquesCliente(Parcel in) {

        this.codigoCliente = in.readString();
        this.data = in.readString();
        this.codigoProduto = in.readString();
        this.quantidade = in.readDouble();
        this.valor = in.readDouble();

    }

    /**
     * Creates instances through the protected Parcel constructor.
     */
    public static final Creator<EstoquesCliente> CREATOR = new Creator<EstoquesCliente>() {
        @Override
        public EstoquesCliente createFromParcel(Parcel source) {
            return new EstoquesCliente(source);
        }

        @Override
        public EstoquesCliente[] newArray(int size) {
            return new EstoquesCliente[size];
        }
    };
}
