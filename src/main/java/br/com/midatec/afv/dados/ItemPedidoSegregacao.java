/*
 * Records how much of one product in an order falls under one segregation code, along with a cut
 * quantity and a description. The order, order type, company and product identify the line, and
 * codigoSegregacao tells the split apart. It moves through Android Parcels in a fixed field order.
 * toString returns only the description, so anything that renders it through toString shows that
 * text.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemPedidoSegregacao implements Parcelable {

    private String codigoPedido;
    private String codigoProduto;
    private String codigoSegregacao;
    private String codigoTipoPedido;
    private String codigoEmpresa;
    /**
     * Kept as double, unlike the int quantity of the other order item types. It is parcelled with
     * writeDouble and readDouble to match.
     */
    private double quantidade;
    private double qtdeCortada;
    private String descricao;

    public ItemPedidoSegregacao() {
    }

    /**
     * Sets only the identifying codes. The segregation code and description stay null, and both
     * quantities stay 0.0, until their setters run.
     */
    public ItemPedidoSegregacao(String codigoPedido, String codigoTipoPedido, String codigoEmpresa, String codigoProduto) {
        this.codigoPedido = codigoPedido;
        this.codigoTipoPedido = codigoTipoPedido;
        this.codigoEmpresa = codigoEmpresa;
        this.codigoProduto = codigoProduto;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoPedido() {
        return codigoPedido;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getCodigoSegregacao() {
        return codigoSegregacao;
    }

    public String getCodigoTipoPedido() {
        return codigoTipoPedido;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getQtdeCortada() {
        return qtdeCortada;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoPedido(String codigoPedido) {
        this.codigoPedido = codigoPedido;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setCodigoSegregacao(String codigoSegregacao) {
        this.codigoSegregacao = codigoSegregacao;
    }

    public void setCodigoTipoPedido(String codigoTipoPedido) {
        this.codigoTipoPedido = codigoTipoPedido;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setQtdeCortada(double qtdeCortada) {
        this.qtdeCortada = qtdeCortada;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    @Override
    public String toString() {
        // Returns null when no description has been set, so callers that concatenate or display it
        // must allow for that.
        return descricao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings, then two doubles, then the description. The Parcel constructor reads them
        // back in this same sequence, so any new field must be added at the same position in both
        // methods.
        dest.writeString(this.codigoPedido);
        dest.writeString(this.codigoProduto);
        dest.writeString(this.codigoSegregacao);
        dest.writeString(this.codigoTipoPedido);
        dest.writeString(this.codigoEmpresa);
        dest.writeDouble(this.quantidade);
        dest.writeDouble(this.qtdeCortada);
        dest.writeString(this.descricao);
    }

    /**
     * Mirrors writeToParcel field for field. A mismatch would shift values, for example reading
     * qtdeCortada into quantidade.
     */
    protected ItemPedidoSegregacao(Parcel in) {
        this.codigoPedido = in.readString();
        this.codigoProduto = in.readString();
        this.codigoSegregacao = in.readString();
        this.codigoTipoPedido = in.readString();
        this.codigoEmpresa = in.readString();
        this.quantidade = in.readDouble();
        this.qtdeCortada = in.readDouble();
        this.descricao = in.readString();
    }

    /**
     * Also used by ItemSegregacao, through createTypedArrayList, to rebuild its list of these
     * items.
     */
    public static final Parcelable.Creator<ItemPedidoSegregacao> CREATOR = new Parcelable.Creator<ItemPedidoSegregacao>() {
        @Override
        public ItemPedidoSegregacao createFromParcel(Parcel source) {
            return new ItemPedidoSegregacao(source);
        }

        @Override
        public ItemPedidoSegregacao[] newArray(int size) {
            return new ItemPedidoSegregacao[size];
        }
    };

    @Override
    public ItemPedidoSegregacao clone(){
        ItemPedidoSegregacao item = new ItemPedidoSegregacao();
        item.codigoPedido = this.codigoPedido;
        item.codigoProduto = this.codigoProduto;
        item.codigoSegregacao = this.codigoSegregacao;
        item.codigoTipoPedido = this.codigoTipoPedido;
        item.codigoEmpresa = this.codigoEmpresa;
        item.quantidade = this.quantidade;
        item.qtdeCortada = this.qtdeCortada;
        item.descricao = this.descricao;
        return item;
    }
}
