/*
 * Represents one product inside a list, identified by list code and product code, with a quantity,
 * a packaging and a sale price, and is Parcelable for passing between Android components. Equality
 * and hashing use only the product code, so a collection of these treats a product as one entry
 * regardless of list, quantity or price. Packaging can be set directly or parsed from text through
 * Embalagem.from, and it is rendered back through Embalagem.to.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class ItemLista implements Parcelable {

    private String mCodigoLista;
    private String mCodigoProduto;
    private int mQuantidade;
    private Embalagem mEmbalagem;
    private Double mPrecoVenda;

    public ItemLista(String codigoLista, String codigoProduto) {
        this.mCodigoLista = codigoLista;
        this.mCodigoProduto = codigoProduto;
    }

    public ItemLista() {

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemLista itemLista = (ItemLista) o;

        // mCodigoLista is ignored here, so items for product "10" in lists "A" and "B" are equal.
        // mCodigoProduto must be non-null both here and in hashCode.
        return mCodigoProduto.equals(itemLista.mCodigoProduto);

    }

    @Override
    public int hashCode() {
        return mCodigoProduto.hashCode();
    }

    public String getCodigoLista() {
        return mCodigoLista;
    }

    public String getCodigoProduto() {
        return mCodigoProduto;
    }

    public Embalagem getEmbalagem() {
        return mEmbalagem;
    }

    public Double getPrecoVenda() {
        return mPrecoVenda;
    }

    public int getQuantidade() {
        return mQuantidade;
    }

    /**
     * Returns an empty string when no packaging is set. Otherwise it renders the packaging through
     * Embalagem.to as a one-element list.
     */
    public String getStringEmbalagem(){
        if(mEmbalagem==null){
            return "";
        }

        return Embalagem.to(Collections.singletonList(mEmbalagem));
    }



    public void setCodigoLista(String codigoLista) {
        this.mCodigoLista = codigoLista;
    }

    public void setCodigoProduto(String mCodigoProduto) {
        this.mCodigoProduto = mCodigoProduto;
    }

    public void setEmbalagem(Embalagem embalagem) {
        this.mEmbalagem = embalagem;
    }

    /**
     * Keeps the parsed packaging only when the text yields exactly one Embalagem. A null result,
     * an empty list or two or more entries all clear mEmbalagem to null.
     */
    public void setEmbalagem(String embalagem) {
        List<Embalagem> embalagens = Embalagem.from(embalagem);

        if(embalagens!=null && embalagens.size()==1){
            mEmbalagem = embalagens.get(0);
        }else {
            mEmbalagem = null;
        }
    }

    public void setPrecoVenda(Double mPrecoVenda) {
        this.mPrecoVenda = mPrecoVenda;
    }

    public void setQuantidade(int quantidade) {
        this.mQuantidade = quantidade;
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCodigoLista);
        dest.writeString(mCodigoProduto);
        dest.writeInt(mQuantidade);
        dest.writeValue(mEmbalagem);
        // A null price is written as 0, so after the round trip the constructor gives 0.0 rather
        // than null.
        dest.writeDouble(mPrecoVenda != null ? mPrecoVenda : 0);
    }

    protected ItemLista(Parcel in) {
        mCodigoLista = in.readString();
        mCodigoProduto = in.readString();
        mQuantidade = in.readInt();
        mEmbalagem = (Embalagem) in.readValue(Embalagem.class.getClassLoader());
        mPrecoVenda = in.readDouble();
    }

    public static final Creator<ItemLista> CREATOR = new Creator<ItemLista>() {
        @Override
        public ItemLista createFromParcel(Parcel in) {
            return new ItemLista(in);
        }

        @Override
        public ItemLista[] newArray(int size) {
            return new ItemLista[size];
        }
    };
}
