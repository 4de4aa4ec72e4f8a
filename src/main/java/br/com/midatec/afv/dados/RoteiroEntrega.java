/*
 * Code-and-description value object for a delivery route that can be passed between Android
 * components as a Parcelable and duplicated with clone. writeToParcel and the Parcel constructor
 * must keep the same field order, codigo then descricao, because a Parcel is read back in
 * sequence.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class RoteiroEntrega implements Parcelable {

    private String codigo;
    private String descricao;

    public RoteiroEntrega() {}

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // Any code that relies on toString shows the description alone, or null if descricao was
        // never set.
        return descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
    }

    public RoteiroEntrega(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public RoteiroEntrega clone(){
        // Builds the copy through the no-argument constructor and setters instead of Object.clone,
        // so the class needs no Cloneable; both fields are immutable strings, so sharing them is
        // enough.
        RoteiroEntrega clone = new RoteiroEntrega();
        clone.setCodigo(this.codigo);
        clone.setDescricao(this.descricao);
        return clone;
    }

    protected RoteiroEntrega(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
    }

    public static final Creator<RoteiroEntrega> CREATOR = new Creator<RoteiroEntrega>() {
        @Override
        public RoteiroEntrega createFromParcel(Parcel source) {
            return new RoteiroEntrega(source);
        }

        @Override
        public RoteiroEntrega[] newArray(int size) {
            return new RoteiroEntrega[size];
        }
    };
}
