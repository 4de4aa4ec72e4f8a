/*
 * Defines a client grouping built from a code and a description. Its apply method acts as a filter
 * that selects the clients whose activity branch equals this instance, and the object can be
 * cloned or rebuilt from a Parcel through CREATOR.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class RamoAtividade extends AbstractGrupo<Cliente> {

    protected RamoAtividade(Parcel in) {
        super(in);
    }

    /**
     * Construtor.
     *
     * @param codigo    Codigo.
     * @param descricao Descricao.
     */
    public RamoAtividade(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(Cliente input) {
        // The comparison uses this object's equals against the client's branch; a null input
        // throws NullPointerException.
        return equals(input.getRamoAtividade());
    }

    public RamoAtividade clone() {
        try {
            return (RamoAtividade) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final Parcelable.Creator<RamoAtividade> CREATOR = new Parcelable.Creator<RamoAtividade>() {
        @Override
        public RamoAtividade createFromParcel(Parcel source) {
            return new RamoAtividade(source);
        }

        @Override
        public RamoAtividade[] newArray(int size) {
            return new RamoAtividade[size];
        }
    };
}
