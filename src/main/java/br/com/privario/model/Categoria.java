package br.com.privario.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of a catalogue (row of GUA_CATEGORIA) with its subcategories.
 */
public class Categoria implements Parcelable {

    private String id;
    private String name;
    private List<SubCategoria> subCategorias = new ArrayList<>();

    public Categoria() {
    }

    protected Categoria(Parcel in) {
        id = in.readString();
        name = in.readString();
        in.readTypedList(subCategorias, SubCategoria.CREATOR);
    }

    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel in) {
            return new Categoria(in);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SubCategoria> getSubCategorias() {
        return subCategorias;
    }

    public void setSubCategorias(List<SubCategoria> subCategorias) {
        this.subCategorias = subCategorias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(subCategorias);
    }
}
