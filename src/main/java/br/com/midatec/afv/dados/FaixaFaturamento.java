/*
 * Describes a billing range as a Parcelable, with a code, lower and upper bounds and a
 * description. Identity is the code: equals and hashCode use codigo alone and fall back to Object
 * identity when it is null. toString yields the trimmed description, or an empty string when there
 * is none.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class FaixaFaturamento implements Parcelable {
    private String codigo;
    /**
     * Boxed Double, so a missing bound can be null.
     */
    private Double de;
    private Double ate;
    private String descricao;

    public Double getAte() {
        return ate;
    }

    public String getCodigo() {
        return codigo;
    }

    public Double getDe() {
        return de;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setAte(Double ate) {
        this.ate = ate;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDe(Double de) {
        this.de = de;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null description prints as an empty string, never "null", and "  Faixa A " prints as
        // "Faixa A".
        if (this.descricao != null) {
            return this.descricao.trim();
        } else {
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        // writeValue tags the value with its type, so a null bound survives the round trip, which
        // writeDouble could not do.
        dest.writeValue(this.de);
        dest.writeValue(this.ate);
        dest.writeString(this.descricao);
    }

    public FaixaFaturamento() {
    }

    protected FaixaFaturamento(Parcel in) {
        this.codigo = in.readString();
        // readValue returns Object, hence the cast. A bound written as null comes back as null.
        this.de = (Double) in.readValue(Double.class.getClassLoader());
        this.ate = (Double) in.readValue(Double.class.getClassLoader());
        this.descricao = in.readString();
    }

    public static final Creator<FaixaFaturamento> CREATOR = new Creator<FaixaFaturamento>() {
        @Override
        public FaixaFaturamento createFromParcel(Parcel source) {
            return new FaixaFaturamento(source);
        }

        @Override
        public FaixaFaturamento[] newArray(int size) {
            return new FaixaFaturamento[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Only a non-null code on this instance takes the code path, so two ranges with code "01"
        // are equal whatever their bounds. When this code is null, only the same instance is
        // equal.
        if (obj != null && this.codigo != null && obj instanceof FaixaFaturamento) {
            return this.codigo.equals(((FaixaFaturamento) obj).getCodigo());
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same rule as equals: the code's hash when the code is set, otherwise the
        // identity hash, so equal objects hash alike.
        if (this.codigo != null) {
            return this.codigo.hashCode();
        } else {
            return super.hashCode();
        }
    }
}
