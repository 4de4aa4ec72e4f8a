package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which order date a period filter applies to: the typing date or the invoicing date.
 */
public enum PedidoPeriodoTipo implements Parcelable {
    DIGITACAO,
    FATURAMENTO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<PedidoPeriodoTipo> CREATOR = new Parcelable.Creator<PedidoPeriodoTipo>() {
        @Override
        public PedidoPeriodoTipo createFromParcel(Parcel source) {
            return PedidoPeriodoTipo.valueOf(source.readString());
        }

        @Override
        public PedidoPeriodoTipo[] newArray(int size) {
            return new PedidoPeriodoTipo[size];
        }
    };
}
