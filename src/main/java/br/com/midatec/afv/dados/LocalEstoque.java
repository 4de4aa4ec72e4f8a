/*
 * Represents a stock location with a code, a description and a nullable praca value. It is
 * compared and hashed by code alone, so it can serve as a key in sets and maps. It also carries an
 * Estoque object through Parcelable transport alongside the other fields.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalEstoque implements Parcelable {
    private String codigo;
    private String descricao;
    private Double praca;
    private Estoque estoque;

    public LocalEstoque(String codigo, String descricao, Double praca) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.praca = praca;
    }

    /**
     * Equality depends only on the code; description, praca and estoque are ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof LocalEstoque) {
            return ((LocalEstoque)object).getCodigo().equals(getCodigo());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same code that equals compares, so equal locations share a hash; a null code
        // hashes to 0.
        return codigo == null ? 0 : codigo.hashCode();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getPraca() {
        return praca;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPraca(Double praca) {
        this.praca = praca;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeValue(this.praca);
        // writeParcelable also records the object's class, so a null estoque is allowed, and
        // readParcelable rebuilds it with Estoque's class loader.
        dest.writeParcelable(this.estoque, flags);
    }

    protected LocalEstoque(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.praca = (Double) in.readValue(Double.class.getClassLoader());
        this.estoque = in.readParcelable(Estoque.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocalEstoque> CREATOR = new Parcelable.Creator<LocalEstoque>() {
        @Override public LocalEstoque createFromParcel(Parcel source) {
            return new LocalEstoque(source);
        }

        @Override public LocalEstoque[] newArray(int size) {
            return new LocalEstoque[size];
        }
    };
}
