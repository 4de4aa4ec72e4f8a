/*
 * Groups products by line: a Linha is a code and description whose filter accepts products whose
 * line code equals its own, and it is rebuilt from a Parcel through the parent grouping class.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class Linha extends AbstractGrupo<AbsProduto> {
    public Linha(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override public boolean apply(AbsProduto prodProtabPrecProd) {
        return prodProtabPrecProd.getProduto().getLinha().equals(getCodigo());
    }

    private Linha(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Linha> CREATOR = new Parcelable.Creator<Linha>() {
        @Override
        public Linha createFromParcel(Parcel in) {
            return new Linha(in);
        }

        @Override
        public Linha[] newArray(int size) {
            return new Linha[size];
        }
    };
}
