/*
 * Holds a description and a selected flag for one status entry, and can be passed between Android
 * components as a Parcelable; writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package br.com.midatec.afv.pedido.filtro;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {

    private String mDescription;

    private boolean isSeleted;

    public Status(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDescription);
        // The boolean is written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isSeleted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, description first and then the
     * flag byte; a different order would shift the values.
     */
    protected Status(Parcel in) {
        this.mDescription = in.readString();
        this.isSeleted = in.readByte() != 0;
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
