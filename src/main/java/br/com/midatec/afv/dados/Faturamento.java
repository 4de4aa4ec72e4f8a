/*
 * Carries one invoice record: keys for client, order, invoice and company, an issue date kept as a
 * string, a total, a tracking link, its item list and an optional Cliente. It is a Parcelable.
 * equals and hashCode use only the four keys, so two records with different totals or items still
 * count as equal. Parceling writes the strings, the total, the Cliente, the item list and the link
 * in a fixed order. The protected constructor reads them back in that same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class Faturamento implements Parcelable {

    private String codigoCliente;
    private String numeroPedido;
    private String notaFiscal;
    private String codigoEmpresa;
    private String emissao;
    private double vrTotal;
    private String linkRastreamento;
    private List<ItemFaturamento> itens;
    private Cliente cliente;

    public Faturamento() {
    }

    /**
     * Identity rests only on codigoCliente, numeroPedido, notaFiscal and codigoEmpresa; emissao,
     * vrTotal, itens, cliente and linkRastreamento are ignored. getClass() is used, so a subclass
     * instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Faturamento that = (Faturamento) o;

        if (!Objects.equals(this.codigoCliente, that.codigoCliente)) return false;
        if (!Objects.equals(this.numeroPedido, that.numeroPedido)) return false;
        if (!Objects.equals(this.notaFiscal, that.notaFiscal)) return false;
        return Objects.equals(this.codigoEmpresa, that.codigoEmpresa);
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getEmissao() {
        return emissao;
    }

    public List<ItemFaturamento> getItens() {
        return itens;
    }

    public String getLinkRastreamento() {
        return linkRastreamento;
    }

    public String getNotaFiscal() {
        return notaFiscal;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public double getVrTotal() {
        return vrTotal;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal records give equal hash codes
        // in hash-based collections.
        return Objects.hash(codigoCliente, numeroPedido, notaFiscal, codigoEmpresa);
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setEmissao(String emissao) {
        this.emissao = emissao;
    }

    public void setItens(List<ItemFaturamento> itens) {
        this.itens = itens;
    }

    public void setLinkRastreamento(String linkRastreamento) {
        this.linkRastreamento = linkRastreamento;
    }

    public void setNotaFiscal(String notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setVrTotal(double vrTotal) {
        this.vrTotal = vrTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null item list is replaced by an empty one on this object itself before writing. This
        // side effect means getItens no longer returns null after the object has been parceled.
        if (this.itens == null) this.itens = new ArrayList<>();
        dest.writeString(this.codigoCliente);
        dest.writeString(this.numeroPedido);
        dest.writeString(this.notaFiscal);
        dest.writeString(this.codigoEmpresa);
        dest.writeString(this.emissao);
        dest.writeDouble(this.vrTotal);
        // Writes the class name along with the Cliente, so the reader needs a class loader that
        // can find Cliente; a null cliente is also allowed here.
        dest.writeParcelable(this.cliente, flags);
        dest.writeList(this.itens);
        // The link is written last, after the list, so any new field must be added at the same
        // position in both methods.
        dest.writeString(this.linkRastreamento);
    }

    protected Faturamento(Parcel in) {
        this.codigoCliente = in.readString();
        this.numeroPedido = in.readString();
        this.notaFiscal = in.readString();
        this.codigoEmpresa = in.readString();
        this.emissao = in.readString();
        this.vrTotal = in.readDouble();
        this.cliente = in.readParcelable(Cliente.class.getClassLoader());
        // A fresh list is made before readList fills it, so an unparceled record always has a
        // non-null item list, even when it has no items.
        this.itens = new ArrayList<>();
        in.readList(this.itens, ItemFaturamento.class.getClassLoader());
        this.linkRastreamento = in.readString();
    }

    public static final Parcelable.Creator<Faturamento> CREATOR = new Parcelable.Creator<Faturamento>() {
        @Override
        public Faturamento createFromParcel(Parcel source) {
            return new Faturamento(source);
        }

        @Override
        public Faturamento[] newArray(int size) {
            return new Faturamento[size];
        }
    };
}
