/*
 * Carries three catalog display flags (values, stock, technical sheet) between Android components
 * as a Parcelable. The public constructor and setters fill the flags, and writeToParcel and the
 * protected Parcel constructor turn them into bytes and back. A Parcel is read back by position,
 * so the write order and the read order must stay the same.
 */
package br.com.midatec.afv.produto;

import android.os.Parcel;
import android.os.Parcelable;

public class CatalogoOpcoes implements Parcelable{
    private boolean exibeValores;
    private boolean exibeEstoques;
    private boolean exibeFichaTecnica;

    public CatalogoOpcoes(boolean exibeValores, boolean exibeEstoques, boolean exibeFichaTecnica) {
        this.exibeValores = exibeValores;
        this.exibeEstoques = exibeEstoques;
        this.exibeFichaTecnica = exibeFichaTecnica;

    }

    public boolean isExibeEstoques() {
        return exibeEstoques;
    }

    public boolean isExibeFichaTecnica() {
        return exibeFichaTecnica;
    }

    public boolean isExibeValores() {
        return exibeValores;
    }

    public void setExibeEstoques(boolean exibeEstoques) {
        this.exibeEstoques = exibeEstoques;
    }

    public void setExibeFichaTecnica(boolean exibeFichaTecnica) {
        this.exibeFichaTecnica = exibeFichaTecnica;
    }

    public void setExibeValores(boolean exibeValores) {
        this.exibeValores = exibeValores;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (exibeValores ? 1 : 0));
        parcel.writeByte((byte) (exibeEstoques ? 1 : 0));
        parcel.writeByte((byte) (exibeFichaTecnica ? 1 : 0));
    }

    public static final Creator<CatalogoOpcoes> CREATOR = new Creator<CatalogoOpcoes>() {
        @Override
        public CatalogoOpcoes createFromParcel(Parcel in) {
            return new CatalogoOpcoes(in);
        }

        @Override
        public CatalogoOpcoes[] newArray(int size) {
            return new CatalogoOpcoes[size];
        }
    };

    /**
     * Any nonzero byte reads as true; reading in a different order from writeToParcel would
     * silently swap the flags.
     */
    protected CatalogoOpcoes(Parcel parcel){
        this.exibeValores = parcel.readByte() != 0;
        this.exibeEstoques = parcel.readByte() != 0;
        this.exibeFichaTecnica = parcel.readByte() != 0;
    }
}
