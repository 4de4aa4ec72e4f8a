/*
 * One inventoried item, identified by itemId, with a flag telling whether it was scanned. equals
 * and hashCode use only itemId, so lists and sets treat two items with the same id as equal
 * whatever their flags. Both methods therefore need a non-null itemId.
 */
package br.com.midatec.afv.bens.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InventarioItem implements Parcelable {

    String itemId;
    boolean isScan;

    public InventarioItem(String itemId, String isScan) {
        this.itemId = itemId;
        // The text form of the flag counts only "C", in either case, as scanned; null or any other
        // value gives false.
        this.isScan = isScan != null && isScan.equalsIgnoreCase("C");
    }

    public InventarioItem(String itemId, boolean isScan) {
        this.itemId = itemId;
        this.isScan = isScan;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isScan() {
        return isScan;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        // The boolean is written as one byte, and the Parcel constructor reads any non-zero byte
        // back as true.
        dest.writeByte(this.isScan ? (byte) 1 : (byte) 0);
    }

    protected InventarioItem(Parcel in) {
        this.itemId = in.readString();
        this.isScan = in.readByte() != 0;
    }

    public static final Parcelable.Creator<InventarioItem> CREATOR = new Parcelable.Creator<InventarioItem>() {
        @Override
        public InventarioItem createFromParcel(Parcel source) {
            return new InventarioItem(source);
        }

        @Override
        public InventarioItem[] newArray(int size) {
            return new InventarioItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InventarioItem that = (InventarioItem) o;

        return itemId.equals(that.itemId);

    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }
}
