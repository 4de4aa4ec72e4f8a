/*
 * Parcelable pair of an import error message and the file line it refers to, letting line errors
 * pass through Android Parcels.
 */
package br.com.midatec.afv.iara.importacao;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemErroImportacao implements Parcelable {
    private String erro;
    private int linha;

    public ItemErroImportacao(int linha, String erro) {
        this.erro = erro;
        this.linha = linha;
    }

    public String getErro() {
        return erro;
    }

    public int getLinha() {
        return linha;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }

    public void setLinha(int linha) {
        this.linha = linha;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the message before the line number; the Parcel constructor must read them in the same
     * order, or the fields come back mismatched.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(erro);
        parcel.writeInt(linha);
    }

    protected ItemErroImportacao(Parcel parcel) {
        this.erro = parcel.readString();
        this.linha = parcel.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<ItemErroImportacao> CREATOR = new Creator<ItemErroImportacao>() {
        @Override
        public ItemErroImportacao createFromParcel(Parcel parcel) {
            return new ItemErroImportacao(parcel);
        }

        @Override
        public ItemErroImportacao[] newArray(int i) {
            return new ItemErroImportacao[i];
        }
    };
}
