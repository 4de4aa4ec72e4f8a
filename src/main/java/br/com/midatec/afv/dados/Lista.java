/*
 * Groups products by an explicit list: membership depends on the product codes of the list's
 * items, not on a product attribute. Besides the items it carries a blocked flag, a price and a
 * stored item count. It is passed between components as a Parcelable after the parent grouping
 * fields.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.produto.AbsProduto;

import java.util.ArrayList;
import java.util.List;

public class Lista extends AbstractGrupo<AbsProduto> {

    private List<ItemLista> itemListaList;

    /**
     * The flag is kept as "S" or "N" text and starts as "N", so a new list is not blocked.
     */
    private String bloqueada = NAO;

    private double preco;

    private int quantidadeItens;

    public Lista(String codigo, String descricao) {
        super(codigo, descricao);
        itemListaList = new ArrayList<>();
    }

    private static final String SIM = "S";
    private static final String NAO = "N";

    @Override
    public boolean equals(
           Object obj) {
        if (obj instanceof Lista) {
            // Two lists are equal when their codes match, whatever their items or price.
            return getCodigo().equals((((Lista)obj).getCodigo()));
        }
        return false;
    }

    /**
     * Returns the raw blocked flag text, the same value getBloqueada tests.
     */
    public String getEmpresa() {
        return bloqueada;
    }

    public boolean getBloqueada() {
        return bloqueada.equals(SIM);
    }

    public List<ItemLista> getItemListaList() {
        return itemListaList;
    }

    public double getPreco() {
        return preco;
    }

    /**
     * A loaded item list takes precedence over the stored count: with 3 items and a stored count
     * of 10 the result is 3, while a null or empty list falls back to 10.
     */
    public int getQuantidadeItens() {
        if ((getItemListaList() != null) && (!getItemListaList().isEmpty())) {
            return getItemListaList().size();
        } else {
            return quantidadeItens;
        }
    }


    public void setBloqueada(String bloqueada) {
        this.bloqueada = bloqueada;
    }

    public void setItemListaList(List<ItemLista> itemListaList) {
        this.itemListaList = itemListaList;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }


    public void setQuantidadeItens(int quantidadeItens) {
        this.quantidadeItens = quantidadeItens;
    }

    /**
     * Parent fields go first, then items, flag, price and count; the Parcel constructor reads them
     * in that same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.itemListaList);
        dest.writeString(this.bloqueada);
        dest.writeDouble(this.preco);
        dest.writeInt(this.quantidadeItens);
    }

    protected Lista(Parcel in) {
        super(in);
        this.itemListaList = in.createTypedArrayList(ItemLista.CREATOR);
        this.bloqueada = in.readString();
        this.preco = in.readDouble();
        this.quantidadeItens = in.readInt();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Lista> CREATOR = new Parcelable.Creator<Lista>() {
        @Override public Lista createFromParcel(Parcel source) {
            return new Lista(source);
        }

        @Override public Lista[] newArray(int size) {
            return new Lista[size];
        }
    };

    @Override
    public boolean apply(AbsProduto prodProtabPrecProd) {
        // Stops at the first item whose product code equals the product's code; an empty list
        // matches nothing.
        for (ItemLista itemLista : itemListaList) {
            if(itemLista.getCodigoProduto().equals(prodProtabPrecProd.getProduto().getCodigo())){
                return true;
            }
        }

        return false;
    }
}
