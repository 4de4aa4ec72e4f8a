/*
 * Holds an integer value and a display text for one choice in a spinner-style filter, as a
 * Parcelable. Two static factories build fixed lists of options from string resources, and
 * toString returns the text for display. Equality and hashing use both the value and the text.
 */
package br.com.midatec.afv.dados;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import br.com.midatec.afv.R;

public class FiltroSpinner implements Parcelable {
    private int mValor;
    private String mTexto;

    public FiltroSpinner() {
    }

    /**
     * Copy constructor through the getters; passing null throws NullPointerException.
     */
    public FiltroSpinner(FiltroSpinner filtroSpinner) {
        this(filtroSpinner.getValor(), filtroSpinner.getTexto());
    }

    public FiltroSpinner(int valor, String texto) {
        mValor = valor;
        mTexto = texto;
    }

    /**
     * Builds five options in this order with values 0, 1, 3, 6 and -1; -1 is paired with the
     * filtro_inativos_todos string. Each call makes a new list, so callers may change it freely.
     */
    public static List<FiltroSpinner> buildDefaultFiler(Context context) {
        List<FiltroSpinner> lista = new ArrayList<>();
        lista.add(new FiltroSpinner(0, context.getString(R.string.filtro_inativos_mes_atual)));
        lista.add(new FiltroSpinner(1, context.getString(R.string.periodo_ultimo_mes)));
        lista.add(new FiltroSpinner(3, context.getString(R.string.filtro_inativos_3_meses)));
        lista.add(new FiltroSpinner(6, context.getString(R.string.filtro_inativos_6_meses)));
        lista.add(new FiltroSpinner(-1, context.getString(R.string.filtro_inativos_todos)));
        return lista;
    }

    /**
     * Same layout as buildDefaultFiler, except that the second entry has value 2 with the
     * two-month string, where the other list has 1 with periodo_ultimo_mes.
     */
    public static List<FiltroSpinner> buildFilterCliente(Context context) {
        List<FiltroSpinner> lista = new ArrayList<>();

        lista.add(new FiltroSpinner(0, context.getString(R.string.filtro_inativos_mes_atual)));
        lista.add(new FiltroSpinner(2, context.getString(R.string.filtro_inativos_2_meses)));
        lista.add(new FiltroSpinner(3, context.getString(R.string.filtro_inativos_3_meses)));
        lista.add(new FiltroSpinner(6, context.getString(R.string.filtro_inativos_6_meses)));
        lista.add(new FiltroSpinner(-1, context.getString(R.string.filtro_inativos_todos)));

        return lista;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FiltroSpinner that = (FiltroSpinner) o;

        if (mValor != that.mValor) return false;
        // Texts are compared exactly, so the same value with text from another locale is a
        // different option.
        return mTexto != null ? mTexto.equals(that.mTexto) : that.mTexto == null;

    }

    public String getTexto() {
        return mTexto;
    }

    public int getValor() {
        return mValor;
    }

    @Override
    public int hashCode() {
        // Starts from the value and adds 31 times it plus the text's hash, with a null text
        // counting as 0, to match equals.
        int result = mValor;
        result = 31 * result + (mTexto != null ? mTexto.hashCode() : 0);
        return result;
    }

    public void setTexto(final String texto) {
        mTexto = texto;
    }

    public void setValor(final int valor) {
        mValor = valor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mValor);
        dest.writeString(this.mTexto);
    }

    protected FiltroSpinner(Parcel in) {
        this.mValor = in.readInt();
        this.mTexto = in.readString();
    }

    public static final Parcelable.Creator<FiltroSpinner> CREATOR = new Parcelable.Creator<FiltroSpinner>() {
        @Override
        public FiltroSpinner createFromParcel(Parcel source) {
            return new FiltroSpinner(source);
        }

        @Override
        public FiltroSpinner[] newArray(int size) {
            return new FiltroSpinner[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the text, so any list view that shows items through toString shows this
        // label; a null text gives null here.
        return mTexto;
    }
}
