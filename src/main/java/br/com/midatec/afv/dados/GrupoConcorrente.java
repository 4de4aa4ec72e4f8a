/*
 * Competitor group whose apply accepts a competitor with the same code as the group, and the base
 * class handles parceling.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class GrupoConcorrente extends AbstractGrupo<Concorrente> {

    public GrupoConcorrente(String codigo, String descricao) {
        super(codigo, descricao);
    }

    protected GrupoConcorrente(Parcel in) {
        super(in);
    }

    @Override
    public boolean apply(Concorrente concorrente) {
        // String.valueOf turns the competitor's code into text before comparing, so a code of 12
        // matches the group code "12"; a null competitor gives false.
        return (concorrente != null && String.valueOf(concorrente.getCodigo()).equals(getCodigo()));
    }

    public static final Parcelable.Creator<GrupoConcorrente> CREATOR = new Parcelable.Creator<GrupoConcorrente>() {
        @Override
        public GrupoConcorrente createFromParcel(Parcel source) {
            return new GrupoConcorrente(source);
        }

        @Override
        public GrupoConcorrente[] newArray(int size) {
            return new GrupoConcorrente[size];
        }
    };
}
