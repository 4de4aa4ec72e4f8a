/*
 * Represents a stock quantity for a company and product pair, optionally split by a segregation
 * value, and also carries an order type; it is Parcelable. equals and hashCode use company,
 * product and segregation only, so the quantity and order type can change without changing
 * identity. The public constructor needs every field. The protected constructor rebuilds an
 * instance from a Parcel in the order writeToParcel uses.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

public class Estoque implements Parcelable {

    private String empresa;
    private String produto;
    private double quantidade;
    private String tipoPedido;
    private String segregacao;

    public Estoque(String empresa, String produto, double quantidade, String tipoPedido, String segregacao) {
        this.empresa = empresa;
        this.produto = produto;
        this.quantidade = quantidade;
        this.segregacao = segregacao;
        setTipoPedido(tipoPedido);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getProduto() {
        return produto;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public String getSegregacao() {
        return segregacao;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setSegregacao(String segregacao) {
        this.segregacao = segregacao;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Estoque))
            return false;
        if (obj == this)
            return true;

        Estoque outroEstoque = (Estoque) obj;
        // The argument's company and product are dereferenced, so both must be non-null on the
        // object being compared. Segregation goes through the Objects.equals helper imported from
        // br.com.midatec.util. Quantity and order type are ignored.
        return outroEstoque.getEmpresa().equals(empresa)
                && outroEstoque.getProduto().equals(produto)
                && Objects.equals(outroEstoque.getSegregacao(), segregacao);
    }

    @Override
    public int hashCode() {
        // Mirrors equals on the same three fields, using 0 for a null field, so equal stocks
        // produce equal hashes.
        int result = empresa == null ? 0 : empresa.hashCode();
        result = 31 * result + (produto == null ? 0 : produto.hashCode());
        result = 31 * result + (segregacao == null ? 0 : segregacao.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The double sits between two strings in the Parcel. writeToParcel and the Parcel
        // constructor must keep that position in step.
        dest.writeString(empresa);
        dest.writeString(produto);
        dest.writeDouble(quantidade);
        dest.writeString(tipoPedido);
        dest.writeString(segregacao);
    }

    protected Estoque(Parcel in) {
        empresa = in.readString();
        produto = in.readString();
        quantidade = in.readDouble();
        tipoPedido = in.readString();
        segregacao = in.readString();
    }

    public static final Creator<Estoque> CREATOR = new Creator<Estoque>() {
        @Override
        public Estoque createFromParcel(Parcel source) {
            return new Estoque(source);
        }

        @Override
        public Estoque[] newArray(int size) {
            return new Estoque[size];
        }
    };
}
