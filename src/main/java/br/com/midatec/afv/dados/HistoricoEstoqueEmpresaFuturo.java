/*
 * Carries one future stock movement for a product: the order, the location with its description
 * and reference, the company, the order type, the delivery date and the quantity sold. Instances
 * are built directly or rebuilt from an Android Parcel, and writeToParcel and the Parcel
 * constructor share one field order. equals and hashCode compare all nine fields, so two records
 * from different sources that hold the same values count as the same entry.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.DataUtil;

import java.util.Date;
import java.util.Objects;

public class HistoricoEstoqueEmpresaFuturo implements Parcelable {

    private String pedido;
    private String local;
    private String localDescricao;
    private String localReferencia;
    private String empresa;
    private String tipoPedido;
    private String produto;
    private Date dataEntrega;
    private double qtdeVendida;

    /**
     * The argument named filial is stored in the empresa field, which getEmpresa returns and which
     * equals and hashCode compare.
     */
    public HistoricoEstoqueEmpresaFuturo(String pedido, String local, String localDescricao, String localReferencia, String filial, String tipoPedido, String produto, Date dataEntrega, double qtdeVendida) {
        this.pedido = pedido;
        this.local = local;
        this.localDescricao = localDescricao;
        this.localReferencia = localReferencia;
        this.empresa = filial;
        this.tipoPedido = tipoPedido;
        this.produto = produto;
        this.dataEntrega = dataEntrega;
        this.qtdeVendida = qtdeVendida;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoricoEstoqueEmpresaFuturo that = (HistoricoEstoqueEmpresaFuturo) o;
        // Double.compare treats two NaN quantities as equal and treats 0.0 and -0.0 as different.
        // The boxed Double hashed in hashCode behaves the same way, so equal objects keep equal
        // hash codes.
        return Double.compare(that.qtdeVendida, qtdeVendida) == 0 &&
                Objects.equals(pedido, that.pedido) &&
                Objects.equals(local, that.local) &&
                Objects.equals(localDescricao, that.localDescricao) &&
                Objects.equals(localReferencia, that.localReferencia) &&
                Objects.equals(empresa, that.empresa) &&
                Objects.equals(tipoPedido, that.tipoPedido) &&
                Objects.equals(produto, that.produto) &&
                Objects.equals(dataEntrega, that.dataEntrega);
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getLocal() {
        return local;
    }

    public String getLocalDescricao() {
        return localDescricao;
    }

    public String getLocalReferencia() {
        return localReferencia;
    }

    public String getPedido() {
        return pedido;
    }

    public String getProduto() {
        return produto;
    }

    public double getQtdeVendida() {
        return qtdeVendida;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares. Every setter changes one of them, so
        // an instance changed while it sits in a HashSet or serves as a HashMap key is no longer
        // found under its new hash.
        return Objects.hash(pedido, local, localDescricao, localReferencia, empresa, tipoPedido, produto, dataEntrega, qtdeVendida);
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setLocalDescricao(String localDescricao) {
        this.localDescricao = localDescricao;
    }

    public void setLocalReferencia(String localReferencia) {
        this.localReferencia = localReferencia;
    }

    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public void setQtdeVendida(double qtdeVendida) {
        this.qtdeVendida = qtdeVendida;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pedido);
        dest.writeString(this.local);
        dest.writeString(this.localDescricao);
        dest.writeString(this.localReferencia);
        dest.writeString(this.empresa);
        dest.writeString(this.tipoPedido);
        dest.writeString(this.produto);
        // A null date is written as an empty string rather than null. A non-null date goes out as
        // the text DataUtil.toString produces, and the Parcel constructor turns that text back
        // with DataUtil.parse, so both must use the same format.
        dest.writeString(dataEntrega != null ? DataUtil.toString(dataEntrega) : "");
        dest.writeDouble(this.qtdeVendida);
    }

    /**
     * Reads the nine values in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every later string and the trailing double.
     */
    protected HistoricoEstoqueEmpresaFuturo(Parcel in) {
        this.pedido = in.readString();
        this.local = in.readString();
        this.localDescricao = in.readString();
        this.localReferencia = in.readString();
        this.empresa = in.readString();
        this.tipoPedido = in.readString();
        this.produto = in.readString();
        this.dataEntrega = DataUtil.parse(in.readString());
        this.qtdeVendida = in.readDouble();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel, and newArray supplies typed arrays when several are read.
     */
    public static final Parcelable.Creator<HistoricoEstoqueEmpresaFuturo> CREATOR = new Parcelable.Creator<HistoricoEstoqueEmpresaFuturo>() {
        @Override
        public HistoricoEstoqueEmpresaFuturo createFromParcel(Parcel source) {
            return new HistoricoEstoqueEmpresaFuturo(source);
        }

        @Override
        public HistoricoEstoqueEmpresaFuturo[] newArray(int size) {
            return new HistoricoEstoqueEmpresaFuturo[size];
        }
    };
}
