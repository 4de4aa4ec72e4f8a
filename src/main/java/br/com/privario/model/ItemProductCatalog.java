package br.com.privario.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Produto;

/**
 * A product placed in a catalogue; quantity is the share of a page (CPR_PRIORIDADE) it takes.
 */
public class ItemProductCatalog implements Parcelable {

    private Produto produto;
    private int quantity;

    public ItemProductCatalog() {
    }

    protected ItemProductCatalog(Parcel in) {
        produto = in.readParcelable(Produto.class.getClassLoader());
        quantity = in.readInt();
    }

    public static final Creator<ItemProductCatalog> CREATOR = new Creator<ItemProductCatalog>() {
        @Override
        public ItemProductCatalog createFromParcel(Parcel in) {
            return new ItemProductCatalog(in);
        }

        @Override
        public ItemProductCatalog[] newArray(int size) {
            return new ItemProductCatalog[size];
        }
    };

    public Produto getProduto() {
        return produto;
    }

    public Produto getProduto2() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return produto.getPrecoLista();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemProductCatalog)) return false;
        Produto other = ((ItemProductCatalog) o).produto;
        return produto != null && other != null && produto.getCodigo().equals(other.getCodigo());
    }

    @Override
    public int hashCode() {
        return produto == null ? 0 : produto.getCodigo().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(produto, flags);
        dest.writeInt(quantity);
    }
}
