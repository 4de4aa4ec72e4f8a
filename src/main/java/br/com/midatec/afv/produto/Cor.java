/*
 * A color group that matches products by comparing the product's color text with this group's
 * description; CREATOR rebuilds it from a Parcel through the AbstractGrupo constructor.
 */
package br.com.midatec.afv.produto;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.util.StringUtils;

public class Cor extends AbstractGrupo<AbsProduto> {

    private Cor(Parcel in) {
        super(in);
    }
    public Cor(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        return produto != null && !StringUtils.isNullOrEmpty(produto.getProduto().getCor()) && produto.getProduto().getCor().equals(getDescricao());
    }

    public static final Parcelable.Creator<Cor> CREATOR = new Parcelable.Creator<Cor>() {
        @Override
        public Cor createFromParcel(Parcel source) {
            return new Cor(source);
        }

        @Override
        public Cor[] newArray(int size) {
            return new Cor[size];
        }
    };
}
