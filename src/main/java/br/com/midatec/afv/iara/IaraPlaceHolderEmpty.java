/*
 * Pairs a message with a drawable resource id and is Parcelable so the pair can travel in intents
 * or bundles. The icon defaults to R.drawable.ic_sem_itens, and the message is null unless set.
 */
package br.com.midatec.afv.iara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import br.com.midatec.afv.R;

public class IaraPlaceHolderEmpty implements Parcelable {
    public static final Creator<IaraPlaceHolderEmpty> CREATOR = new Creator<IaraPlaceHolderEmpty>() {
        @Override
        public IaraPlaceHolderEmpty createFromParcel(Parcel in) {
            return new IaraPlaceHolderEmpty(in);
        }

        @Override
        public IaraPlaceHolderEmpty[] newArray(int size) {
            return new IaraPlaceHolderEmpty[size];
        }
    };

    private String message;
    /**
     * Kept by both public constructors; only the parcel constructor or setIcon replaces it.
     */
    private int icon = R.drawable.ic_sem_itens;

    public IaraPlaceHolderEmpty() {
        /* nothing */
    }

    public IaraPlaceHolderEmpty(String message) {
        this.message = message;
    }

    private IaraPlaceHolderEmpty(Parcel in) {
        // Reads the message and then the icon, the same order writeToParcel writes them; a null
        // message round-trips as null.
        message = in.readString();
        icon = in.readInt();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(icon);
    }
}
