package br.com.privario.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subcategory (row of GUA_SUBCATEGORIA).
 */
public class SubCategoria implements Parcelable {

    private String id;
    private String title;
    private String description;
    private String image;

    public SubCategoria() {
    }

    protected SubCategoria(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
    }

    public static final Creator<SubCategoria> CREATOR = new Creator<SubCategoria>() {
        @Override
        public SubCategoria createFromParcel(Parcel in) {
            return new SubCategoria(in);
        }

        @Override
        public SubCategoria[] newArray(int size) {
            return new SubCategoria[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
    }
}
