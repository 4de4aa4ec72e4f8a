/*
 * Filters products for a stock group. apply accepts a non-null AbsProduto whose product has any
 * sitEstoque other than 2, and the fixed values "0" and "estoque" are passed to AbstractGrupo.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class EstoqueGrupo extends AbstractGrupo<AbsProduto> {

    public EstoqueGrupo() {
        super("0", "estoque");
    }

    /**
     * Adds no fields of its own, so the Parcel state is entirely what AbstractGrupo reads.
     */
    private EstoqueGrupo(Parcel in) {
        super(in);
    }

    @Override
    public boolean apply(AbsProduto objeto) {
        // A null objeto returns false. getProduto() is called without a null check, so it must not
        // return null here.
        return objeto != null && objeto.getProduto().getSitEstoque() != 2;
    }

    public static final Parcelable.Creator<EstoqueGrupo> CREATOR = new Parcelable.Creator<EstoqueGrupo>() {
        @Override
        public EstoqueGrupo createFromParcel(Parcel source) {
            return new EstoqueGrupo(source);
        }

        @Override
        public EstoqueGrupo[] newArray(int size) {
            return new EstoqueGrupo[size];
        }
    };
}
