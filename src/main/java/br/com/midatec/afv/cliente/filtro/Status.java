/*
 * A Parcelable value holding a description, a selected flag and a status code, with a copy
 * constructor and chainable setters for description and selection. writeToParcel and the Parcel
 * constructor must keep the same field order: description, then the flag as a byte, then status.
 * Parcel reads fields back in the order they were written.
 */
package br.com.midatec.afv.cliente.filtro;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {

    private String mDescription;
    private boolean isSeleted;
    private String mStatus;

    public Status() {
    }

    /**
     * A null source leaves every field at its default: null strings and not selected.
     */
    public Status(Status status) {
        if (null != status) {
            this.mDescription = status.mDescription;
            this.isSeleted = status.isSeleted;
            this.mStatus = status.mStatus;
        }
    }

    public String getDescription() {
        return mDescription;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public Status setDescription(String mDescription) {
        this.mDescription = mDescription;
        return this;
    }

    public Status setSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
        return this;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDescription);
        // The boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isSeleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.mStatus);
    }

    protected Status(Parcel in) {
        this.mDescription = in.readString();
        this.isSeleted = in.readByte() != 0;
        this.mStatus = in.readString();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
