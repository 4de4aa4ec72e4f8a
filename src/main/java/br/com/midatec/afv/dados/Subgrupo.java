/*
 * Product group that matches a product whose subgroup code equals this group's code; code,
 * description and parceling come from AbstractGrupo, and CREATOR rebuilds instances through the
 * private Parcel constructor.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class Subgrupo extends AbstractGrupo<AbsProduto> {

    public Subgrupo(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        // The product's subgroup code is the receiver of equals, so a null code throws
        // NullPointerException instead of not matching.
        return produto.getProduto().getCodSubGrupo().equals(getCodigo());
    }

    private Subgrupo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Subgrupo> CREATOR = new Parcelable.Creator<Subgrupo>() {
        @Override
        public Subgrupo createFromParcel(Parcel source) {
            return new Subgrupo(source);
        }

        @Override
        public Subgrupo[] newArray(int size) {
            return new Subgrupo[size];
        }
    };
}
