/*
 * Holds a generic pair of strings for one report line and lets it cross Android components as a
 * Parcelable. writeToParcel and the protected Parcel constructor, reached through CREATOR, must
 * handle campo1 then campo2 in the same order, because the parcel carries no field names.
 */
package br.com.midatec.sinc.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRelatorioSincBasico implements Parcelable {

    private String campo1;
    private String campo2;

    public ItemRelatorioSincBasico(String campo1, String campo2) {
        this.campo1 = campo1;
        this.campo2 = campo2;
    }

    public String getCampo1() {
        return campo1;
    }

    public String getCampo2() {
        return campo2;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }

    public static final Creator<ItemRelatorioSincBasico> CREATOR = new Creator<ItemRelatorioSincBasico>() {
        @Override
        public ItemRelatorioSincBasico createFromParcel(Parcel in) {
            return new ItemRelatorioSincBasico(in);
        }

        @Override
        public ItemRelatorioSincBasico[] newArray(int size) {
            return new ItemRelatorioSincBasico[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. Either string may be null, and writeString
        // and readString carry a null through unchanged.
        dest.writeString(this.campo1);
        dest.writeString(this.campo2);
    }

    protected ItemRelatorioSincBasico(Parcel in) {
        this.campo1 = in.readString();
        this.campo2 = in.readString();
    }
}
