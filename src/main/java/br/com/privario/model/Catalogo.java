package br.com.privario.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalogue of the catalogue viewer (row of GUA_CATALOGO).
 */
public class Catalogo implements Parcelable {

    private String id;
    private String description;
    private String longDescription;
    private String image;

    public Catalogo() {
    }

    protected Catalogo(Parcel in) {
        id = in.readString();
        description = in.readString();
        longDescription = in.readString();
        image = in.readString();
    }

    public static final Creator<Catalogo> CREATOR = new Creator<Catalogo>() {
        @Override
        public Catalogo createFromParcel(Parcel in) {
            return new Catalogo(in);
        }

        @Override
        public Catalogo[] newArray(int size) {
            return new Catalogo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(longDescription);
        dest.writeString(image);
    }
}
