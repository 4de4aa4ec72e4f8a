/*
 * Holds one holiday record, a numeric code and a day-month string, and lets Android pass it
 * between components as a Parcel.
 */
package br.com.midatec.afv.feriado;

import android.os.Parcel;
import android.os.Parcelable;

public class Feriado implements Parcelable {
    private int codigo;
    private String diaMes;

    public Feriado() {}

    public int getCodigo() {
        return codigo;
    }

    public String getDiaMes() {
        return diaMes;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDiaMes(String diaMes) {
        this.diaMes = diaMes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the code before the day-month text, and the Parcel constructor reads them back in
     * this same order; changing one side alone makes the values come back wrong.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(codigo);
        parcel.writeString(diaMes);
    }

    protected Feriado(Parcel in) {
        codigo = in.readInt();
        diaMes = in.readString();
    }

    public static final Creator<Feriado> CREATOR = new Creator<Feriado>() {

        @Override
        public Feriado createFromParcel(Parcel in) {
            return new Feriado(in);
        }

        @Override
        public Feriado[] newArray(int i) {
            return new Feriado[i];
        }
    };
}
