/*
 * Product group that matches a product whose segment code equals this group's code; code,
 * description and parceling come from AbstractGrupo, and CREATOR rebuilds instances through the
 * private Parcel constructor.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class Segmento extends AbstractGrupo<AbsProduto> {

    public Segmento(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        // The product's segment is the receiver of equals, so a null segment throws
        // NullPointerException instead of not matching.
        return produto.getProduto().getSegmento().equals(getCodigo());
    }

    private Segmento(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Segmento> CREATOR = new Parcelable.Creator<Segmento>() {
        @Override
        public Segmento createFromParcel(Parcel source) {
            return new Segmento(source);
        }

        @Override
        public Segmento[] newArray(int size) {
            return new Segmento[size];
        }
    };
}
