package br.com.privario.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product's multimedia file (row of GUA_MULTIMIDIA); the path is relative to the catalogue
 * media folder.
 */
public class Multimidia implements Parcelable {

    private String produto;
    private String path;

    public Multimidia() {
    }

    protected Multimidia(Parcel in) {
        produto = in.readString();
        path = in.readString();
    }

    public static final Creator<Multimidia> CREATOR = new Creator<Multimidia>() {
        @Override
        public Multimidia createFromParcel(Parcel in) {
            return new Multimidia(in);
        }

        @Override
        public Multimidia[] newArray(int size) {
            return new Multimidia[size];
        }
    };

    public String getProduto() {
        return produto;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(produto);
        dest.writeString(path);
    }
}
