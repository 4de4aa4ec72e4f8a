/*
 * Defines product legends: each one groups products by comparing a product's status code with its
 * own code, and a fixed set of standard legends is kept in an enum. Legends travel between Android
 * components as Parcelables, and the parent grouping class handles the parceled state.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

public class Legenda extends AbstractGrupo<AbsProduto> {
    /**
     * Matches when the wrapped product's status equals this legend's code, e.g. status "R" falls
     * under Promoção.
     */
    @Override public boolean apply(AbsProduto prodProtabPrecProd) {
        return prodProtabPrecProd.getProduto().getStatus().equals(getCodigo());
    }

    public Legenda(String codigo, String descricao) {
        super(codigo, descricao);
    }

    public enum LegendaPadrao {
        PONTA_DE_ESTOQUE(new Legenda("P", "Ponta de estoque")),
        PROMOCAO(new Legenda("R", "Promoção")),
        LANCAMENTO(new Legenda("L", "Lançamento")),
        NORMAL(new Legenda("N", "Normal")),
        DESCONTO_PROGRESSIVO(new Legenda("D", "C/Desconto progressivo"));

        public Legenda legenda;

        LegendaPadrao(Legenda legenda) {
            this.legenda = legenda;
        }
    }

    private Legenda(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Legenda> CREATOR = new Parcelable.Creator<Legenda>() {
        @Override
        public Legenda createFromParcel(Parcel in) {
            return new Legenda(in);
        }

        @Override
        public Legenda[] newArray(int size) {
            return new Legenda[size];
        }
    };
}
