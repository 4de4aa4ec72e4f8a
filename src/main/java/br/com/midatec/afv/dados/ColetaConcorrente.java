/*
 * Holds a record with two int codes, an EAN string, a description, a price and a list of
 * ColetaFoto photos, parcelable for Android. Photos enter through addFoto or addAllFoto, which
 * skip any photo already present; because ColetaFoto.equals compares only nomeArquivo, two photos
 * with the same file name count as duplicates. The default constructor supplies the empty list
 * those methods need, and the Parcel constructor rebuilds it with ColetaFoto.CREATOR.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ColetaConcorrente implements Parcelable {
    private int codigo;
    private int codigoItem;
    private String ean;
    private String descricao;
    private double preco;
    private List<ColetaFoto> itemFotoList;

    public ColetaConcorrente() {
        setItemFotoList(new ArrayList<ColetaFoto>());
    }

    /**
     * Adds in iteration order through addFoto, so duplicates inside the argument itself are also
     * dropped; for example, adding a.jpg, b.jpg, a.jpg to an empty list leaves two entries. A null
     * argument throws NullPointerException.
     */
    public void addAllFoto(List<ColetaFoto> itemFotoList) {
        for (ColetaFoto itemFoto : itemFotoList) {
            addFoto(itemFoto);
        }
    }

    public void addFoto(ColetaFoto itemConcorrenteFoto) {
        if (!this.itemFotoList.contains(itemConcorrenteFoto)) {
            this.itemFotoList.add(itemConcorrenteFoto);
        }
    }

    public int getCodigo() {
        return codigo;
    }

    public int getCodigoItem() {
        return codigoItem;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEan() {
        return ean;
    }

    public List<ColetaFoto> getItemFotoList() {
        return itemFotoList;
    }

    public double getPreco() {
        return preco;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setCodigoItem(int codigoItem) {
        this.codigoItem = codigoItem;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Replaces the list wholesale with no duplicate check, so entries set here may repeat file
     * names, and a null list makes addFoto throw.
     */
    public void setItemFotoList(List<ColetaFoto> itemFotoList) {
        this.itemFotoList = itemFotoList;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigo);
        dest.writeInt(this.codigoItem);
        dest.writeString(this.ean);
        dest.writeString(this.descricao);
        dest.writeDouble(this.preco);
        dest.writeTypedList(this.itemFotoList);
    }

    protected ColetaConcorrente(Parcel in) {
        this.codigo = in.readInt();
        this.codigoItem = in.readInt();
        this.ean = in.readString();
        this.descricao = in.readString();
        this.preco = in.readDouble();
        this.itemFotoList = in.createTypedArrayList(ColetaFoto.CREATOR);
    }

    public static final Parcelable.Creator<ColetaConcorrente> CREATOR = new Parcelable.Creator<ColetaConcorrente>() {
        @Override
        public ColetaConcorrente createFromParcel(Parcel source) {
            return new ColetaConcorrente(source);
        }

        @Override
        public ColetaConcorrente[] newArray(int size) {
            return new ColetaConcorrente[size];
        }
    };
}
