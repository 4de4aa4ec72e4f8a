/*
 * Models a free-text note attached to an order, with a numeric id, a type and a sent flag. Two
 * notes count as equal when both the order code and the id match. isValid checks that the type is
 * set, the text is non-empty and the id is positive. Notes travel as a Parcelable, and the nested
 * TipoObservacao is written as its own parcelable.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.StringUtils;

public class Observacao implements Parcelable {

    private String codigoPedido;
    private String descricao;
    private String enviado;
    private Integer id;
    private TipoObservacao tipo;

    /**
     * Gives a newly created note the unsent flag "N".
     */
    public Observacao(Integer id, String codigoPedido, TipoObservacao tipo, String descricao) {
        this.id = id;
        this.codigoPedido = codigoPedido;
        setEnviado("N");
        this.tipo = tipo;
        this.descricao = descricao;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Observacao)) {
            return false;
        }
        Observacao observacao = (Observacao) obj;
        return observacao.getCodigoPedido().equals(this.codigoPedido) &&
                observacao.getId().equals(this.id);
    }

    public String getCodigoPedido() {
        return codigoPedido;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getEnviado() {
        return enviado;
    }

    public Integer getId() {
        return id;
    }

    public TipoObservacao getTipo() {
        return tipo;
    }

    /**
     * Unboxes id, so a null id throws NullPointerException. Example: id 0 with a type and text
     * present returns false.
     */
    public boolean isValid() {
        return tipo != null &&
                !StringUtils.isNullOrEmpty(descricao) && (id > 0);
    }

    public void setCodigoPedido(String codigoPedido) {
        this.codigoPedido = codigoPedido;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTipo(TipoObservacao tipo) {
        this.tipo = tipo;
    }

    @Override
    public String toString() {
        return this.descricao;
    }

    /* ------------ PARCELABLE ------------ */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue lets a null id make the round trip, unlike writeInt. The order here must match
     * Observacao(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.codigoPedido);
        dest.writeParcelable(this.tipo, flags);
        dest.writeString(this.descricao);
        dest.writeString(this.enviado);
    }

    /**
     * Takes the sent flag explicitly, unlike the other constructor, which always starts at "N".
     */
    public Observacao(Integer id, String codigoPedido, String enviado, TipoObservacao tipo,
                      String descricao) {
        this.id = id;
        this.codigoPedido = codigoPedido;
        setEnviado(enviado);
        this.tipo = tipo;
        this.descricao = descricao;
    }

    protected Observacao(Parcel in) {
        // Reads the fields in the same order they were written. The class loader lets
        // readParcelable find TipoObservacao's CREATOR.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.codigoPedido = in.readString();
        this.tipo = in.readParcelable(TipoObservacao.class.getClassLoader());
        this.descricao = in.readString();
        this.enviado = in.readString();
    }

    public static final Creator<Observacao> CREATOR = new Creator<Observacao>() {
        @Override
        public Observacao createFromParcel(Parcel source) {
            return new Observacao(source);
        }

        @Override
        public Observacao[] newArray(int size) {
            return new Observacao[size];
        }
    };
}
