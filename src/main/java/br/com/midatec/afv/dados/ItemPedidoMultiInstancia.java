/*
 * Holds one order line (order number, product, order type, company, quantity, purchase order
 * number and sequence, delivery date and note) keyed by a UUID, and carries it between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the ten fields
 * in the same order, because a Parcel keeps no field names. The UUID travels as its text form or
 * as null. clone gives an independent copy built from the default constructor.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ItemPedidoMultiInstancia implements Parcelable {

    /**
     * May be null. It is parcelled as text and rebuilt with UUID.fromString, so the null case
     * needs its own check on both sides.
     */
    private UUID id;
    private String numPedido;
    private String codigoProduto;
    private String codigoTipoPedido;
    private String codigoEmpresa;
    private int quantidade;
    private String numOrdemCompra;
    private int numOrdemCompraSequencia;
    private String dataEntrega;
    private String observacao;

    public ItemPedidoMultiInstancia() {
        //Construtor padrão
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getCodigoTipoPedido() {
        return codigoTipoPedido;
    }

    public String getDataEntrega() {
        return dataEntrega;
    }

    public UUID getId() {
        return id;
    }

    public String getNumOrdemCompra() {
        return numOrdemCompra;
    }

    public int getNumOrdemCompraSequencia() {
        return numOrdemCompraSequencia;
    }

    public String getNumPedido() {
        return numPedido;
    }

    public String getObservacao() {
        return observacao;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setCodigoTipoPedido(String codigoTipoPedido) {
        this.codigoTipoPedido = codigoTipoPedido;
    }

    public void setDataEntrega(String dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setNumOrdemCompra(String numOrdemCompra) {
        this.numOrdemCompra = numOrdemCompra;
    }

    public void setNumOrdemCompraSequencia(int numOrdemCompraSequencia) {
        this.numOrdemCompraSequencia = numOrdemCompraSequencia;
    }

    public void setNumPedido(String numPedido) {
        this.numPedido = numPedido;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no UUID writer, so the id is written as its string form. A null id is written
        // as a null string, which the reading constructor turns back into a null id.
        dest.writeString(this.id != null ? this.id.toString() : null);
        dest.writeString(this.numPedido);
        dest.writeString(this.codigoProduto);
        dest.writeString(this.codigoTipoPedido);
        dest.writeString(this.codigoEmpresa);
        // Writes the int fields with writeInt between the strings. The reader must call readInt at
        // exactly these positions, or every later field gets the wrong value.
        dest.writeInt(this.quantidade);
        dest.writeString(this.numOrdemCompra);
        dest.writeInt(this.numOrdemCompraSequencia);
        dest.writeString(this.dataEntrega);
        dest.writeString(this.observacao);
    }

    /**
     * Rebuilds an instance in the exact order writeToParcel wrote it. Swapping, say, the numPedido
     * and codigoProduto reads would silently exchange the two values rather than fail.
     */
    protected ItemPedidoMultiInstancia(Parcel in) {
        String uuidStr = in.readString();
        // The null check keeps UUID.fromString from being called on null, so an item parcelled
        // without an id comes back without one.
        this.id = uuidStr != null ? UUID.fromString(uuidStr) : null;
        this.numPedido = in.readString();
        this.codigoProduto = in.readString();
        this.codigoTipoPedido = in.readString();
        this.codigoEmpresa = in.readString();
        this.quantidade = in.readInt();
        this.numOrdemCompra = in.readString();
        this.numOrdemCompraSequencia = in.readInt();
        this.dataEntrega = in.readString();
        this.observacao = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and to size arrays when
     * a list or array of items is read.
     */
    public static final Parcelable.Creator<ItemPedidoMultiInstancia> CREATOR = new Parcelable.Creator<ItemPedidoMultiInstancia>() {
        @Override
        public ItemPedidoMultiInstancia createFromParcel(Parcel source) {
            return new ItemPedidoMultiInstancia(source);
        }

        @Override
        public ItemPedidoMultiInstancia[] newArray(int size) {
            return new ItemPedidoMultiInstancia[size];
        }
    };

    /**
     * Copies every field by hand instead of calling super.clone. String and UUID are immutable, so
     * later setter calls on the copy never change the original.
     */
    @Override
    public ItemPedidoMultiInstancia clone(){
        ItemPedidoMultiInstancia item = new ItemPedidoMultiInstancia();
        item.id = this.id;
        item.numPedido = this.numPedido;
        item.codigoProduto = this.codigoProduto;
        item.codigoTipoPedido = this.codigoTipoPedido;
        item.codigoEmpresa = this.codigoEmpresa;
        item.quantidade = this.quantidade;
        item.numOrdemCompra = this.numOrdemCompra;
        item.numOrdemCompraSequencia = this.numOrdemCompraSequencia;
        item.dataEntrega = this.dataEntrega;
        item.observacao = this.observacao;
        return item;
    }
}
