/*
 * Holds totalPositivacoes, valorTotal and percentualMedioGeralComissao together with a list of
 * ItemCubo entries, which the add, clear, index and size helpers work on. Everything is sent
 * between Android components as a Parcelable, with the three scalars first and the list last.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Cubo implements Parcelable {

    private int totalPositivacoes;
    private double valorTotal;
    private double percentualMedioGeralComissao;

    /**
     * Starts as an empty list; setItens can replace it with the caller's own list or with null,
     * after which the helpers act on that list.
     */
    private List<ItemCubo> itens = new ArrayList<ItemCubo>();

    public void addItemCubo(ItemCubo itemCubo) {
        this.itens.add(itemCubo);
    }

    public void clearItensCubo() {
        this.itens.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
     */
    public ItemCubo getItemCubo(int posicao) {
        return this.itens.get(posicao);
    }

    public List<ItemCubo> getItens() {
        return itens;
    }

    public double getPercentualMedioGeralComissao() {
        return percentualMedioGeralComissao;
    }

    public int getTotalPositivacoes() {
        return totalPositivacoes;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setItens(List<ItemCubo> itens) {
        this.itens = itens;
    }

    public void setPercentualMedioGeralComissao(double percentualMedioGeralComissao) {
        this.percentualMedioGeralComissao = percentualMedioGeralComissao;
    }

    public void setTotalPositivacoes(int totalPositivacoes) {
        this.totalPositivacoes = totalPositivacoes;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public int sizeItensCubo() {
        return this.itens.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list, possible through setItens, is swapped for an empty one so the reader always
        // has a list to read; this changes the object being written.
        if (this.itens == null) {
            this.itens = new ArrayList<ItemCubo>();
        }

        dest.writeInt(totalPositivacoes);
        dest.writeDouble(valorTotal);
        dest.writeDouble(percentualMedioGeralComissao);
        dest.writeList(this.itens);
    }

    public Cubo() {
    }

    public Cubo(Parcel in) {
        this.totalPositivacoes = in.readInt();
        this.valorTotal = in.readDouble();
        this.percentualMedioGeralComissao = in.readDouble();
        // Appends into the list made by the field initializer, which already exists when the
        // constructor body runs; elements are rebuilt with ItemCubo's class loader.
        in.readList(this.itens, ItemCubo.class.getClassLoader());
    }

    public static final Parcelable.Creator<Cubo> CREATOR = new Parcelable.Creator<Cubo>() {
        @Override
        public Cubo createFromParcel(Parcel source) {
            return new Cubo(source);
        }

        @Override
        public Cubo[] newArray(int size) {
            return new Cubo[size];
        }
    };
}
