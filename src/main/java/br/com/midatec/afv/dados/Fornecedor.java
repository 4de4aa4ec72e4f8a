/*
 * Product group keyed by supplier: apply accepts a product whose supplier code equals this group's
 * code, and the base class handles parceling.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class Fornecedor extends AbstractGrupo<AbsProduto> {

    public Fornecedor(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        // Calls equals on the product's supplier code, so that code must not be null.
        return produto.getProduto().getCodigoFornecedor().equals(getCodigo());
    }

    private Fornecedor(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Fornecedor> CREATOR = new Parcelable.Creator<Fornecedor>() {
        @Override
        public Fornecedor createFromParcel(Parcel source) {
            return new Fornecedor(source);
        }

        @Override
        public Fornecedor[] newArray(int size) {
            return new Fornecedor[size];
        }
    };
}
