/*
 * Represents a written opinion about a client, carrying its own code, the client's code, the text,
 * a sent flag and a list of document strings. setCliente keeps codigoCliente aligned with the
 * attached Cliente, and equality and hashing both rest on codigo plus codigoCliente. A new opinion
 * created from a client gets a code from Utils.getIdData() and starts unsent. Instances are
 * Parcelable, with the documents list and the nested Cliente written after the strings.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Parecer implements Parcelable {

    private String codigo;
    private String codigoCliente;
    private String texto;
    private String enviado;
    private List<String> documentos;
    private Cliente cliente;

    /**
     * Leaves cliente and codigoCliente null until they are set.
     */
    public Parecer(String codigo, String texto, String enviado) {
        this.codigo = codigo;
        this.texto = texto;
        this.enviado = enviado;
        this.documentos = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Parecer parecer = (Parecer) o;
        // codigo of this instance must be non-null; codigoCliente may be null. hashCode uses the same
        // two fields, so the two stay consistent.
        return this.codigo.equals(parecer.codigo) &&
                (this.codigoCliente == null ? parecer.codigoCliente == null
                        : this.codigoCliente.equals(parecer.codigoCliente));
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public List<String> getDocumentos() {
        return this.documentos;
    }

    public String getEnviado() {
        return this.enviado;
    }

    public String getTexto() {
        return this.texto;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal opinions hash alike.
        return Objects.hash(codigo, codigoCliente);
    }

    /**
     * Only the exact value "S" counts as sent. A null flag, "N" or lowercase "s" returns false.
     */
    public boolean isEnviado() {
        return "S".equals(this.enviado);
    }

    /**
     * A non-null client overwrites codigoCliente with its code. A null client clears cliente but
     * keeps the previous codigoCliente.
     */
    public void setCliente(Cliente cliente) {
        if (cliente != null) {
            this.codigoCliente = cliente.getCodigoCliente();
        }
        this.cliente = cliente;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setDocumentos(List<String> documentos) {
        this.documentos = documentos;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    /* ------------ PARCELABLE ------------ */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.codigoCliente);
        dest.writeString(this.texto);
        dest.writeString(this.enviado);
        if (this.documentos == null) {
            this.documentos = new ArrayList<>();
        }
        dest.writeStringList(this.documentos);
        dest.writeParcelable(this.cliente, flags);
    }

    /**
     * The constructor generates a fresh code, which setCodigo then overwrites with this opinion's
     * code. The same documents list object is passed to the copy, so adding a document to either
     * one shows in both.
     */
    public Parecer clone() {
        Parecer clone = new Parecer(getCliente());
        clone.setCodigo(getCodigo());
        clone.setCodigoCliente(getCodigoCliente());
        clone.setDocumentos(getDocumentos());
        clone.setTexto(getTexto());
        clone.setEnviado(getEnviado());
        clone.setCliente(getCliente());
        return clone;
    }

    /**
     * setCliente runs last so codigoCliente is derived from the given client. A null client leaves
     * codigoCliente null.
     */
    public Parecer(Cliente cliente) {
        this.documentos = new ArrayList<>();
        this.codigo = Utils.getIdData();
        this.enviado = "N";
        this.setCliente(cliente);
    }

    protected Parecer(Parcel in) {
        this.codigo = in.readString();
        this.codigoCliente = in.readString();
        this.texto = in.readString();
        this.enviado = in.readString();
        // documentos is always null at this point in this constructor, so a new empty list is
        // created and readStringList fills it.
        if (this.documentos == null) {
            this.documentos = new ArrayList<>();
        }
        in.readStringList(this.documentos);
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<Parecer> CREATOR = new Creator<Parecer>() {
        @Override
        public Parecer createFromParcel(Parcel in) {
            return new Parecer(in);
        }

        @Override
        public Parecer[] newArray(int size) {
            return new Parecer[size];
        }
    };
}
