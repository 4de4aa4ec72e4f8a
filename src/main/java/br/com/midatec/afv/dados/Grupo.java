package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

/**
 * Product group (GUA_GRUPOS, PRG_TIPO 'G'): a product belongs when its group code equals this
 * group's codigo.
 */
public class Grupo extends AbstractGrupo<AbsProduto> {

    public Grupo(String codigo, String descricao) {
        super(codigo, descricao);
    }

    private Grupo(Parcel in) {
        super(in);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        return produto.getProduto().getCodigoGrupo().equals(getCodigo());
    }

    public static final Parcelable.Creator<Grupo> CREATOR = new Parcelable.Creator<Grupo>() {
        @Override
        public Grupo createFromParcel(Parcel source) {
            return new Grupo(source);
        }

        @Override
        public Grupo[] newArray(int size) {
            return new Grupo[size];
        }
    };
}
