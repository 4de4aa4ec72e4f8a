/*
 * Holds one order-history line: quantity, unit price, order date as text, packaging, and whether
 * that packaging allows fractional quantities. The decimal flag decides how getQtdePedidoFormatado
 * renders the quantity. The whole record travels between Android components as a Parcel.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.FormatUtil;

public class HistoricoPedidosItem implements Parcelable {

    private double qtdePedido;
    private double valorUnitarioPedido;
    private String dataPedido;
    private String embalagem;
    /**
     * Set only by the constructors, since no setter exists, so it stays as built or as read from a
     * Parcel.
     */
    private boolean isEmbDecimal;

    public HistoricoPedidosItem(double qtdePedido, double valorUnitarioPedido, String dataPedido, String embalagem, boolean isEmbDecimal) {
        this.qtdePedido = qtdePedido;
        this.valorUnitarioPedido = valorUnitarioPedido;
        this.dataPedido = dataPedido;
        this.embalagem = embalagem;
        this.isEmbDecimal = isEmbDecimal;
    }

    public String getDataPedido() {
        return dataPedido;
    }

    public String getEmbalagem() {
        return embalagem;
    }

    public double getQtdePedido() {
        return qtdePedido;
    }

    public String getQtdePedidoFormatado() {
        // Asks FormatUtil.toDecimal for four decimal places when the packaging is decimal and for
        // none otherwise. For example, a quantity of 2.5 is requested with 4 places only if
        // isEmbDecimal is true, and with 0 places if it is false.
        return FormatUtil.toDecimal(getQtdePedido(), isEmbDecimal() ? 4 : 0);
    }

    public double getValorUnitarioPedido() {
        return valorUnitarioPedido;
    }

    public boolean isEmbDecimal() {
        return isEmbDecimal;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }

    public void setEmbalagem(String embalagem) {
        this.embalagem = embalagem;
    }

    public void setQtdePedido(double qtdePedido) {
        this.qtdePedido = qtdePedido;
    }

    public void setValorUnitarioPedido(double valorUnitarioPedido) {
        this.valorUnitarioPedido = valorUnitarioPedido;
    }


    @Override
    public String toString() {
        return "HistoricoPedidosItem{" +
                "qtdePedido=" + qtdePedido +
                ", valorUnitarioPedido=" + valorUnitarioPedido +
                ", dataPedido='" + dataPedido + '\'' +
                ", embalagem='" + embalagem + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.qtdePedido);
        dest.writeDouble(this.valorUnitarioPedido);
        dest.writeString(this.dataPedido);
        dest.writeString(this.embalagem);
        // The flag is stored as byte 1 or 0, and the Parcel constructor turns any nonzero byte
        // back into true.
        dest.writeByte(this.isEmbDecimal ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the two doubles, the two strings and the flag byte in the same order writeToParcel
     * wrote them, so both sides must change together.
     */
    protected HistoricoPedidosItem(Parcel in) {
        this.qtdePedido = in.readDouble();
        this.valorUnitarioPedido = in.readDouble();
        this.dataPedido = in.readString();
        this.embalagem = in.readString();
        this.isEmbDecimal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HistoricoPedidosItem> CREATOR = new Parcelable.Creator<HistoricoPedidosItem>() {
        @Override
        public HistoricoPedidosItem createFromParcel(Parcel source) {
            return new HistoricoPedidosItem(source);
        }

        @Override
        public HistoricoPedidosItem[] newArray(int size) {
            return new HistoricoPedidosItem[size];
        }
    };
}
