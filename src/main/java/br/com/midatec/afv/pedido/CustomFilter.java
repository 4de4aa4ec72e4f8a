/*
 * Wraps a single search string so it can travel in a Bundle or Intent as a Parcelable.
 * writeToParcel writes it with writeString and the Parcel constructor reads it back with
 * readString, so a null query survives the round trip.
 */
package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFilter implements Parcelable {
    String mQuery;

    public CustomFilter(String query) {
        this.mQuery = query;
    }

    public String getmQuery() {
        return mQuery;
    }

    public void setmQuery(String mQuery) {
        this.mQuery = mQuery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mQuery);
    }

    protected CustomFilter(Parcel in) {
        this.mQuery = in.readString();
    }

    public static final Parcelable.Creator<CustomFilter> CREATOR = new Parcelable.Creator<CustomFilter>() {
        @Override
        public CustomFilter createFromParcel(Parcel source) {
            return new CustomFilter(source);
        }

        @Override
        public CustomFilter[] newArray(int size) {
            return new CustomFilter[size];
        }
    };
}
