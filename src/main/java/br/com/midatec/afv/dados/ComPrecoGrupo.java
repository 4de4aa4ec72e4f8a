/*
 * Filter group that accepts a product when its price, rounded to casasDecimais places by
 * MathUtil.Arre, is positive; it extends AbstractGrupo, passing KEY as both constructor arguments.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.util.MathUtil;

public class ComPrecoGrupo extends AbstractGrupo<AbsProduto> {
    public static String KEY = "preco";

    private int casasDecimais;

    public ComPrecoGrupo(int casasDecimais) {
        super(KEY, KEY);
        this.casasDecimais = casasDecimais;
    }

    @Override
    public boolean apply(AbsProduto produto) {
        // Uses the list price and falls back to the packaging price only when the list price is
        // exactly zero; e.g. list price 0 and packaging price 3.5 tests 3.5.
        double precoBase = produto.getProduto().getPrecoLista();
        if (precoBase == 0){
            precoBase = produto.getProduto().getPrecoEmbalagem();
        }
        return MathUtil.Arre(precoBase, casasDecimais) > 0;
    }

    private ComPrecoGrupo(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<ComPrecoGrupo> CREATOR = new Parcelable.Creator<ComPrecoGrupo>() {
        @Override
        public ComPrecoGrupo createFromParcel(Parcel parcel) {
            return new ComPrecoGrupo(parcel);
        }

        @Override
        public ComPrecoGrupo[] newArray(int i) {
            return new ComPrecoGrupo[i];
        }
    };
}
