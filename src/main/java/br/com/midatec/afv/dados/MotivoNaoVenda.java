/*
 * Holds a reason code and description tied to a visit outcome type, which is one of the four
 * integer constants, and is carried between components as a Parcelable.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class MotivoNaoVenda implements Parcelable {
    /**
     * Values expected in tipo; the setters and constructors do not check that a given int is one
     * of them.
     */
    public static final int NAO_VENDA = 1;
    public static final int NAO_VISITA = 2;
    public static final int VENDA_FORA_ROTEIRO = 3;
    public static final int VENDA = 4;

    /**
     * The no-argument constructor leaves code and description null and tipo 0, which matches none
     * of the constants until setters run.
     */
    public MotivoNaoVenda() { }

    public MotivoNaoVenda(String codigo, String descricao, int tipo) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo = tipo;
    }

    private String codigo;
    private String descricao;
    private int tipo;

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getTipo() {
        return tipo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Anything that renders the reason as text shows only its description; the result is null when
     * no description was set.
     */
    @Override
    public String toString() {
        return descricao;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes code, description and type in the order the Parcel constructor reads them.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeInt(this.tipo);
    }

    protected MotivoNaoVenda(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.tipo = in.readInt();
    }

    public static final Parcelable.Creator<MotivoNaoVenda> CREATOR = new Parcelable.Creator<MotivoNaoVenda>() {
        @Override public MotivoNaoVenda createFromParcel(Parcel source) {
            return new MotivoNaoVenda(source);
        }

        @Override public MotivoNaoVenda[] newArray(int size) {
            return new MotivoNaoVenda[size];
        }
    };
}
