/*
 * Holds one row of a product's monthly sales history (order date, unit, sold, invoiced and cut
 * quantities, and unit, sold and total values) and is Parcelable so it can move between Android
 * components. The numeric fields are boxed Double, so any of them may be null and the getters can
 * return null. writeToParcel and the Parcel constructor move the fields in one shared order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemHistoricoMensalProduto implements Parcelable {
    private String dataPedido;
    /**
     * Nullable. Callers that unbox these into double must handle null first.
     */
    private Double quantidadeVendida;
    private Double quantidadeFaturada;
    private Double valorVendido;
    private String unidade;
    private Double quantidadeCortada;
    private Double valorUnitario;
    private Double valorTotal;

    public ItemHistoricoMensalProduto() {
    }

    protected ItemHistoricoMensalProduto(Parcel in) {
        dataPedido = in.readString();
        // readValue pairs with writeValue, which records a type tag before each value, so a null
        // Double comes back as null rather than 0.0. The field sequence must match writeToParcel.
        quantidadeVendida = (Double) in.readValue(Double.class.getClassLoader());
        quantidadeFaturada = (Double) in.readValue(Double.class.getClassLoader());
        valorVendido = (Double) in.readValue(Double.class.getClassLoader());
        unidade = in.readString();
        quantidadeCortada = (Double) in.readValue(Double.class.getClassLoader());
        valorUnitario = (Double) in.readValue(Double.class.getClassLoader());
        valorTotal = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<ItemHistoricoMensalProduto> CREATOR = new Creator<ItemHistoricoMensalProduto>() {
        @Override
        public ItemHistoricoMensalProduto createFromParcel(Parcel in) {
            return new ItemHistoricoMensalProduto(in);
        }

        @Override
        public ItemHistoricoMensalProduto[] newArray(int size) {
            return new ItemHistoricoMensalProduto[size];
        }
    };

    public String getDataPedido() {
        return dataPedido;
    }

    public Double getQuantidadeCortada() {
        return quantidadeCortada;
    }

    public Double getQuantidadeFaturada() {
        return quantidadeFaturada;
    }

    public Double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    public String getUnidade() {
        return unidade;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public Double getValorVendido() {
        return valorVendido;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }

    public void setQuantidadeCortada(Double quantidadeCortada) {
        this.quantidadeCortada = quantidadeCortada;
    }

    public void setQuantidadeFaturada(Double quantidadeFaturada) {
        this.quantidadeFaturada = quantidadeFaturada;
    }

    public void setQuantidadeVendida(Double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public void setValorVendido(Double valorVendido) {
        this.valorVendido = valorVendido;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(dataPedido);
         // writeValue is used instead of writeDouble so that null quantities and values survive
         // the round trip. The two strings use writeString, which also accepts null.
         dest.writeValue(quantidadeVendida);
         dest.writeValue(quantidadeFaturada);
         dest.writeValue(valorVendido);
         dest.writeString(unidade);
         dest.writeValue(quantidadeCortada);
         dest.writeValue(valorUnitario);
         dest.writeValue(valorTotal);
    }
}
