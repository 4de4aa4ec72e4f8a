/*
 * Client group whose apply accepts a client with the same code as the group, and the base class
 * handles parceling.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class GrupoCliente extends AbstractGrupo<Cliente> {

    public GrupoCliente(String codigo, String descricao) {
        super(codigo, descricao);
    }

    public GrupoCliente(Parcel in) {
        super(in);
    }

    @Override
    public boolean apply(Cliente cliente) {
        // A null client is rejected before its code is read; the comparison calls equals on the
        // client's code.
        return (cliente != null && cliente.getCodigoCliente().equals(getCodigo()));
    }

    public static final Parcelable.Creator<GrupoCliente> CREATOR = new Parcelable.Creator<GrupoCliente>() {
        @Override
        public GrupoCliente createFromParcel(Parcel source) {
            return new GrupoCliente(source);
        }

        @Override
        public GrupoCliente[] newArray(int size) {
            return new GrupoCliente[size];
        }
    };
}
