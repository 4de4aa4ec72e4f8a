/*
 * Holds a set of optional values for an order header, plus a plain int term, and can travel
 * between Android components as a Parcelable. Each optional value uses null for "not set", and a
 * matching has* method lets a caller test it before reading it. writeToParcel and the Parcel
 * constructor must handle fields in the same order, because a Parcel carries no field names.
 */
package br.com.midatec.afv.pedido;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TabelaPrecos;

public class Cabecalho implements Parcelable {

    private FormaPagamento formaPagamentoNova;
    private CondicaoPagamento condicaoPagamentoNova;
    private TabelaPrecos tabelaPrecosNova;
    private Frete freteNovo;
    private Cliente clienteNovo;
    private Empresa empresaNova;
    private Double fidelidadeNovo;
    private Double fatorDescontoNovo;
    /**
     * This field is primitive, so unlike the others it cannot be unset: it is 0 until
     * setPrazoAntigo is called, and it has no has* method.
     */
    private int prazoAntigo;
    private Double margemIdealNova;
    private Double percBonificacaoNovo;

    public Cabecalho() {
    }

    public Cliente getClienteNovo() {
        return clienteNovo;
    }

    public CondicaoPagamento getCondicaoPagamentoNova() {
        return condicaoPagamentoNova;
    }

    public Empresa getEmpresaNova() {
        return empresaNova;
    }

    public Double getFatorDescontoNovo() {
        return fatorDescontoNovo;
    }

    public Double getFidelidadeNovo() {
        return fidelidadeNovo;
    }

    public FormaPagamento getFormaPagamentoNova() {
        return formaPagamentoNova;
    }

    public Frete getFreteNovo() {
        return freteNovo;
    }

    public Double getMargemIdealNova() {
        return margemIdealNova;
    }

    public Double getPercBonificacaoNovo() {
        return percBonificacaoNovo;
    }

    public int getPrazoAntigo() {
        return prazoAntigo;
    }

    public TabelaPrecos getTabelaPrecosNova() {
        return tabelaPrecosNova;
    }

    public boolean hasClienteNovo() {
        return clienteNovo != null;
    }

    public boolean hasCondicaoPagamentoNova() {
        return condicaoPagamentoNova != null;
    }

    public boolean hasEmpresaNova() {
        return empresaNova != null;
    }

    public boolean hasFatorDesconto() {
        return fatorDescontoNovo != null;
    }

    /**
     * Treats -1 as unset, the same as null. The Double is unboxed for the comparison, so a stored
     * -1.0 makes this return false.
     */
    public boolean hasFidelidadeNovo() {
        return fidelidadeNovo != null && fidelidadeNovo != -1;
    }

    public boolean hasFormaPagamentoNova() {
        return formaPagamentoNova != null;
    }

    public boolean hasFreteNovo() {
        return freteNovo != null;
    }

    public boolean hasMargemIdeal() {
        return margemIdealNova != null;
    }

    public boolean hasPercBonificacao() {
        return percBonificacaoNovo != null;
    }

    public boolean hasTabelaPrecosNova() {
        return tabelaPrecosNova != null;
    }

    public void setClienteNovo(Cliente clienteNovo) {
        this.clienteNovo = clienteNovo;
    }

    public void setCondicaoPagamentoNova(CondicaoPagamento condicaoPagamentoNova) {
        this.condicaoPagamentoNova = condicaoPagamentoNova;
    }

    public void setEmpresaNova(Empresa empresaNova) {
        this.empresaNova = empresaNova;
    }

    public void setFatorDescontoNovo(Double fatorDescontoNovo) {
        this.fatorDescontoNovo = fatorDescontoNovo;
    }

    public void setFidelidadeNovo(Double fidelidadeNovo) {
        this.fidelidadeNovo = fidelidadeNovo;
    }

    public void setFormaPagamentoNova(FormaPagamento formaPagamentoNova) {
        this.formaPagamentoNova = formaPagamentoNova;
    }

    public void setFreteNovo(Frete freteNovo) {
        this.freteNovo = freteNovo;
    }

    public void setMargemIdealNova(Double margemIdealNova) {
        this.margemIdealNova = margemIdealNova;
    }

    public void setPercBonificacaoNovo(Double percBonificacaoNovo) {
        this.percBonificacaoNovo = percBonificacaoNovo;
    }

    public void setPrazoAntigo(int prazoAntigo) {
        this.prazoAntigo = prazoAntigo;
    }

    public void setTabelaPrecosNova(TabelaPrecos tabelaPrecosNova) {
        this.tabelaPrecosNova = tabelaPrecosNova;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The six object fields go first, each through writeParcelable, which also accepts a null
        // field. The Parcel constructor reads them back in this same order, using each type's
        // class loader.
        parcel.writeParcelable(this.formaPagamentoNova, flags);
        parcel.writeParcelable(this.condicaoPagamentoNova, flags);
        parcel.writeParcelable(this.tabelaPrecosNova, flags);
        parcel.writeParcelable(this.freteNovo, flags);
        parcel.writeParcelable(this.clienteNovo, flags);
        parcel.writeParcelable(this.empresaNova, flags);
        // Each boxed Double is written as a presence byte, followed by the value only when it is
        // present. For example, null gives just a 0, while 2.5 gives a 1 and then 2.5. Reading a
        // double without this byte would misalign every field after it.
        if (this.fidelidadeNovo == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(this.fidelidadeNovo);
        }
        if (this.fatorDescontoNovo == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(this.fatorDescontoNovo);
        }
        // prazoAntigo sits between fatorDescontoNovo and margemIdealNova; moving this write means
        // moving the readInt in the constructor to the same spot.
        parcel.writeInt(this.prazoAntigo);
        if (this.margemIdealNova == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(this.margemIdealNova);
        }
        if (this.percBonificacaoNovo == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeDouble(this.percBonificacaoNovo);
        }
    }

    /**
     * Reached through CREATOR when unparceling. Each readParcelable gets the class loader of its
     * field's type so that the typed object can be rebuilt.
     */
    protected Cabecalho(Parcel in) {
        this.formaPagamentoNova = in.readParcelable(FormaPagamento.class.getClassLoader());
        this.condicaoPagamentoNova = in.readParcelable(CondicaoPagamento.class.getClassLoader());
        this.tabelaPrecosNova = in.readParcelable(TabelaPrecos.class.getClassLoader());
        this.freteNovo = in.readParcelable(Frete.class.getClassLoader());
        this.clienteNovo = in.readParcelable(Cliente.class.getClassLoader());
        this.empresaNova = in.readParcelable(Empresa.class.getClassLoader());
        // A 0 byte restores null; any other byte is followed by the double, matching the 0/1 byte
        // written in writeToParcel.
        if (in.readByte() == 0) {
            this.fidelidadeNovo = null;
        } else {
            this.fidelidadeNovo = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.fatorDescontoNovo = null;
        } else {
            this.fatorDescontoNovo = in.readDouble();
        }
        this.prazoAntigo = in.readInt();
        if (in.readByte() == 0) {
            this.margemIdealNova = null;
        } else {
            this.margemIdealNova = in.readDouble();
        }
        if (in.readByte() == 0) {
            this.percBonificacaoNovo = null;
        } else {
            this.percBonificacaoNovo = in.readDouble();
        }
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Cabecalho instances and arrays
     * from a Parcel; without it, unparceling fails.
     */
    public static final Creator<Cabecalho> CREATOR = new Creator<Cabecalho>() {
        @Override
        public Cabecalho createFromParcel(Parcel source) {
            return new Cabecalho(source);
        }

        @Override
        public Cabecalho[] newArray(int size) {
            return new Cabecalho[size];
        }
    };
}
