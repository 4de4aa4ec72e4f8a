/*
 * Groups the Lista entries shown under one header and tags them with a Type, whose display name
 * becomes the header text. Sections compare equal by type alone, which is how the adapter finds
 * the user's section with indexOf and contains. The class is Parcelable, writing the type as its
 * ordinal (or -1 for none) followed by the typed list, and the Parcel constructor reads them back
 * in the same order.
 */
package br.com.midatec.afv.produto.guaranilista.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Lista;

import java.util.ArrayList;
import java.util.List;

public class Section implements Parcelable {

    public enum Type{
        EMPRESA(0) {
            @Override
            public String getName() {
                return "Sugestões da empresa";
            }
        },
        USUARIO(1) {
            @Override
            public String getName() {
                return "Minhas listas pessoais";
            }
        };

        /**
         * Numeric code kept per constant; parceling uses ordinal(), not this value.
         */
        private final int value;

        Type(int value) {
            this.value = value;
        }

        public abstract String getName();

        public int getValue(){
            return this.value;
        }
    }

    private Type type;
    private List<Lista> listaList;

    /**
     * Starts with an empty list so addLista works right away; the type stays null until setType is
     * called.
     */
    public Section(){
        this.setListaList(new ArrayList<>());
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Skips a list already present according to Lista.equals, and does nothing if the list was set
     * to null.
     */
    public void addLista(Lista listaToAdd){
        if(listaList != null && !listaList.contains(listaToAdd)) {
            listaList.add(listaToAdd);
        }
    }

    public void setListaList(List<Lista> listaList){
        this.listaList = listaList;
    }

    public List<Lista> getListaList() {
        return listaList;
    }

    /**
     * Compares only the types and ignores the lists, so any two USUARIO sections are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return this.type.equals(((Section)obj).getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeTypedList(this.listaList);
    }

    protected Section(Parcel in) {
        int tmpType = in.readInt();
        // Maps the ordinal back through values(), so reordering the enum constants changes what
        // existing parcels decode to; -1 restores a null type.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.listaList = in.createTypedArrayList(Lista.CREATOR);
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
