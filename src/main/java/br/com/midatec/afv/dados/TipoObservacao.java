package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Observation type of an order (GUA_TIPOOBSERVACOES). Shown by its description; equal by code.
 */
public class TipoObservacao implements Parcelable {
    private String codigo;
    private String descricao;

    public TipoObservacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    protected TipoObservacao(Parcel in) {
        codigo = in.readString();
        descricao = in.readString();
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TipoObservacao)) {
            return false;
        }
        String outro = ((TipoObservacao) obj).codigo;
        return codigo == null ? outro == null : codigo.equals(outro);
    }

    @Override
    public int hashCode() {
        return codigo == null ? 0 : codigo.hashCode();
    }

    @Override
    public String toString() {
        return descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricao);
    }

    public static final Parcelable.Creator<TipoObservacao> CREATOR = new Parcelable.Creator<TipoObservacao>() {
        @Override
        public TipoObservacao createFromParcel(Parcel source) {
            return new TipoObservacao(source);
        }

        @Override
        public TipoObservacao[] newArray(int size) {
            return new TipoObservacao[size];
        }
    };
}
