/*
 * Carries a code, a description and two boolean flags for one entry, with a getter and setter for
 * each, and implements Parcelable so it can be passed between Android components.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class AdapterModelConcorrente implements Parcelable {
    private String codigo;
    private String descricao;
    /**
     * Both flags stay false after the no-argument constructor until a setter runs.
     */
    private boolean isSelected;
    private boolean isOutros;

    public AdapterModelConcorrente() {
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public boolean isOutros() {
        return isOutros;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setOutros(boolean outros) {
        isOutros = outros;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Writes codigo and then descricao ahead of the two flags, and the Parcel constructor reads
     * the strings back in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeInt(this.isSelected ? 1 : 0);
        dest.writeInt(this.isOutros ? 1 : 0);
    }

    /**
     * Sets all four values at once, whereas the no-argument constructor leaves both strings null.
     */
    public AdapterModelConcorrente(String codigo, String descricao, boolean isSelected, boolean isOutros) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.isSelected = isSelected;
        this.isOutros = isOutros;
    }

    protected AdapterModelConcorrente(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isOutros = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel, so it must stay
     * public static final.
     */
    public static final Parcelable.Creator<AdapterModelConcorrente> CREATOR = new Parcelable.Creator<AdapterModelConcorrente>() {
        @Override
        public AdapterModelConcorrente createFromParcel(Parcel source) {
            return new AdapterModelConcorrente(source);
        }

        @Override
        public AdapterModelConcorrente[] newArray(int size) {
            return new AdapterModelConcorrente[size];
        }
    };
}
