/*
 * Parcelable holder for one client's quantity change: current and new quantity, a reason text, and
 * the client code and description. Instances cross component boundaries through Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR links
 * the two.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemAjustarQuantidade implements Parcelable {

    private double qtdAtual;
    private double qtdNova;
    private String motivo;
    private String codigoCliente;
    private String descricaoCliente;

    public ItemAjustarQuantidade(){}

    /**
     * Read order is qtdAtual, qtdNova, motivo, codigoCliente, descricaoCliente; a field added here
     * must go at the same position in writeToParcel.
     */
    protected ItemAjustarQuantidade(Parcel in) {
        qtdAtual = in.readDouble();
        qtdNova = in.readDouble();
        motivo = in.readString();
        codigoCliente = in.readString();
        descricaoCliente = in.readString();
    }

    /**
     * Parameter order differs from field order: client code and description come first, then
     * current quantity, new quantity and reason.
     */
    public ItemAjustarQuantidade(String mCliente, String dCliente, double atual, double nova, String mot) {
        this.qtdAtual = atual;
        this.qtdNova = nova;
        this.motivo = mot;
        codigoCliente = mCliente;
        descricaoCliente = dCliente;
    }

    public static final Creator<ItemAjustarQuantidade> CREATOR = new Creator<ItemAjustarQuantidade>() {
        @Override
        public ItemAjustarQuantidade createFromParcel(Parcel in) {
            return new ItemAjustarQuantidade(in);
        }

        @Override
        public ItemAjustarQuantidade[] newArray(int size) {
            return new ItemAjustarQuantidade[size];
        }
    };

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getDescricaoCliente() {
        return descricaoCliente;
    }

    public String getMotivo() {
        return motivo;
    }

    public double getQtdAtual() {
        return qtdAtual;
    }

    public double getQtdNova() {
        return qtdNova;
    }

    public void setCodigoCliente(String mCliente) {
        this.codigoCliente = mCliente;
    }

    public void setDescricaoCliente(String dCliente) {
        this.descricaoCliente = dCliente;
    }

    public void setMotivo(String mot) {
        this.motivo = mot;
    }

    public void setQtdAtual(double atual) {
        this.qtdAtual = atual;
    }

    public void setQtdNova(double nova) {
        this.qtdNova = nova;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(qtdAtual);
        dest.writeDouble(qtdNova);
        dest.writeString(motivo);
        dest.writeString(codigoCliente);
        dest.writeString(descricaoCliente);
    }
}
