/*
 * Holds one product entry of a Coleta: the Produto, a price, stock kept as a string, a deprecated
 * Embalagem and a list of ColetaFoto photos, parcelable for Android. Equality and hash code depend
 * only on produto, so two items for the same product are equal whatever their price or photos.
 * Photos are added through addFoto, which skips files already present. The parcel format still
 * writes and reads embalagem, so both sides must keep the same field order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ColetaItem implements Parcelable {

    private int codigo;
    private int codigoColeta;
    private Produto produto;
    private double preco;
    private String estoque;
    @Deprecated
    private Embalagem embalagem;
    private List<ColetaFoto> itemFotoList;

    public ColetaItem() {
        setItemFotoList(new ArrayList<ColetaFoto>());
    }

    public void addAllFoto(List<ColetaFoto> itemFotoList) {
        for (ColetaFoto itemFoto : itemFotoList) {
            addFoto(itemFoto);
        }
    }

    public void addFoto(ColetaFoto itemColetaFoto) {
        if (!this.itemFotoList.contains(itemColetaFoto)) {
            this.itemFotoList.add(itemColetaFoto);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares through the other item's getProduto, so an item whose produto is null throws
        // NullPointerException here; instanceof also rejects a null argument.
        if (!(o instanceof ColetaItem)) return false;
        ColetaItem coletaItem = (ColetaItem) o;
        return coletaItem.getProduto().equals(this.produto);
    }

    public int getCodigo() {
        return codigo;
    }

    public int getCodigoColeta() {
        return codigoColeta;
    }

    @Deprecated
    public Embalagem getEmbalagem() {
        return embalagem;
    }

    public String getEstoque() {
        return estoque;
    }

    /**
     * Estoque dividido pela quantidade da embalagem; prefira {@link #getEstoque()}.
     */
    @Deprecated
    public double getEstoqueFormatado() {
        // Returns 0 when there is no embalagem; otherwise estoque is converted by
        // FormatUtil.toDecimal with 0.0 as its second argument and divided in double arithmetic,
        // e.g. estoque "24" with quantity 6 gives 4.0, and a zero quantity yields Infinity or NaN
        // rather than an exception.
        if (embalagem == null) {
            return 0;
        }
        return FormatUtil.toDecimal(this.estoque, 0.0) / embalagem.getQuantidade();
    }

    public List<ColetaFoto> getItemFotoList() {
        return itemFotoList;
    }

    public double getPreco() {
        return preco;
    }

    public Produto getProduto() {
        return produto;
    }

    /**
     * Consistent with equals: both rest on produto alone, so items for the same product fall into
     * the same hash bucket.
     */
    @Override
    public int hashCode() {
        return produto != null ? produto.hashCode() : 0;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setCodigoColeta(int codigoColeta) {
        this.codigoColeta = codigoColeta;
    }

    @Deprecated
    public void setEmbalagem(Embalagem embalagem) {
        this.embalagem = embalagem;
    }

    public void setEstoque(String estoque) {
        this.estoque = estoque;
    }

    public void setItemFotoList(List<ColetaFoto> itemFotoList) {
        this.itemFotoList = itemFotoList;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigo);
        dest.writeInt(this.codigoColeta);
        dest.writeParcelable(this.produto, flags);
        dest.writeDouble(this.preco);
        dest.writeString(this.estoque);
        // Embalagem sits between estoque and the photo list, and the Parcel constructor reads it
        // in that same slot.
        dest.writeParcelable(this.embalagem, flags);
        dest.writeTypedList(this.itemFotoList);
    }

    protected ColetaItem(Parcel in) {
        this.codigo = in.readInt();
        this.codigoColeta = in.readInt();
        this.produto = in.readParcelable(Produto.class.getClassLoader());
        this.preco = in.readDouble();
        this.estoque = in.readString();
        this.embalagem = in.readParcelable(Embalagem.class.getClassLoader());
        this.itemFotoList = in.createTypedArrayList(ColetaFoto.CREATOR);
    }

    public static final Parcelable.Creator<ColetaItem> CREATOR = new Parcelable.Creator<ColetaItem>() {
        @Override
        public ColetaItem createFromParcel(Parcel source) {
            return new ColetaItem(source);
        }

        @Override
        public ColetaItem[] newArray(int size) {
            return new ColetaItem[size];
        }
    };
}
