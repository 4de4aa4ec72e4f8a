/*
 * List modes for the client screen that can travel as Parcelable extras, each constant reporting
 * an int code through value().
 */
package br.com.midatec.afv.cliente;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModeListCliente implements Parcelable {

    //ATENCAO NAO MEXER
    COMUM(){
        @Override
        public int value(){
            return 0;
        }
    },
    SELECAO(){
        @Override
        public int value(){
            return 1;
        }
    },
    MULTISELECAO(){
        @Override
        public int value(){
            return 2;
        }
    };

    /**
     * For each current constant, the returned code equals its ordinal.
     */
    public abstract int value();

    public static final Creator<ModeListCliente> CREATOR = new Creator<ModeListCliente>() {
        @Override
        public ModeListCliente createFromParcel(Parcel in) {
            // Reading indexes values() by the ordinal that writeToParcel stores, so reordering or
            // inserting constants changes what an already written parcel decodes to, and an int
            // outside 0 to 2 throws.
            return ModeListCliente.values()[in.readInt()];
        }

        @Override
        public ModeListCliente[] newArray(int size) {
            return new ModeListCliente[size];
        }
    };


    public boolean isComum() {

        return equals(COMUM);
    }
    public boolean isMultiSelecao() {

        return equals(MULTISELECAO);
    }
    public boolean isSelecao() {

        return equals(SELECAO);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
