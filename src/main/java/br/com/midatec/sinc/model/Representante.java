package br.com.midatec.sinc.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A representative's code, preposto number and name, plus a selection flag. It can be passed
 * between Android components as a Parcelable, with the fields written and read in the same order.
 */
public class Representante implements Parcelable {
    private String codigo;

    /**
     * Boxed so it can be null, and it is parceled with writeValue to keep that null.
     */
    private Integer preposto;

    private String nome;

    /**
     * Not set by the constructor, so it starts false, but it is included in the parcel so a
     * selection survives the trip.
     */
    private boolean selected;

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public Integer getPreposto() {
        return preposto;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPreposto(Integer preposto) {
        this.preposto = preposto;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Representante(String codigo, Integer preposto, String nome) {
        this.codigo = codigo;
        this.preposto = preposto;
        this.nome = nome;
    }

    @Override
    public String toString() {
        // Returns the name, so a representative with no name shows as null.
        return nome;
    }

    public static final Parcelable.Creator<Representante> CREATOR = new Parcelable.Creator<Representante>() {
        @Override
        public Representante createFromParcel(Parcel source) {
            return new Representante(source);
        }

        @Override
        public Representante[] newArray(int size) {
            return new Representante[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        // writeValue records a type tag before the value, so readValue can return either an
        // Integer or null.
        dest.writeValue(this.preposto);
        dest.writeString(this.nome);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel: code, preposto, name, flag.
     */
    public Representante(Parcel in) {
        this.codigo = in.readString();
        this.preposto = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nome = in.readString();
        this.selected = in.readByte() != 0;
    }
}
