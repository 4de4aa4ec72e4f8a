/*
 * Describes a stock location offered for an order: its code, description, delivery date and
 * reference, plus optional minimum and maximum transaction values and a minimum instalment value.
 * Those three limits are nullable Doubles, and the short constructor leaves them null. For
 * Parcelable transport the delivery date is turned into text with DataUtil and parsed back on the
 * way in, while the limits go through writeValue so null survives.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.DataUtil;

import java.util.Date;

public class LocaisEstoque implements Parcelable {

    private String codigo;
    private String descricao;
    private Date dataEntrega;
    private String referencia;
    private Double transacaoVrMin;
    private Double transacaoVrMax;
    private Double transacaoVrParcelaMin;

    public LocaisEstoque(String codigo, String descricao, Date dataEntrega, String referencia) {
        this(codigo, descricao, dataEntrega, referencia, null, null, null);
    }

    public LocaisEstoque(String codigo, String descricao, Date dataEntrega, String referencia, Double transacaoVrMin, Double transacaoVrMax, Double transacaoVrParcelaMin) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.dataEntrega = dataEntrega;
        this.referencia = referencia;
        this.transacaoVrMin = transacaoVrMin;
        this.transacaoVrMax = transacaoVrMax;
        this.transacaoVrParcelaMin = transacaoVrParcelaMin;
    }

    public String getCodigo() {
        return codigo;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getReferencia() {
        return referencia;
    }

    public Double getTransacaoVrMax() {
        return transacaoVrMax;
    }

    public Double getTransacaoVrMin() {
        return transacaoVrMin;
    }

    public Double getTransacaoVrParcelaMin() {
        return transacaoVrParcelaMin;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setTransacaoVrMax(Double transacaoVrMax) {
        this.transacaoVrMax = transacaoVrMax;
    }

    public void setTransacaoVrMin(Double transacaoVrMin) {
        this.transacaoVrMin = transacaoVrMin;
    }

    public void setTransacaoVrParcelaMin(Double transacaoVrParcelaMin) {
        this.transacaoVrParcelaMin = transacaoVrParcelaMin;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        // writeString always gets text here: a null date becomes an empty string, and any other
        // date is formatted by DataUtil.toString.
        dest.writeString(this.dataEntrega != null ? DataUtil.toString(this.dataEntrega) : "");
        dest.writeString(this.referencia);
        // writeValue records a type marker with each value, so a null limit is read back as null
        // by the matching readValue calls.
        dest.writeValue(this.transacaoVrMin);
        dest.writeValue(this.transacaoVrMax);
        dest.writeValue(this.transacaoVrParcelaMin);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: code, description, date text,
     * reference, then the three limits.
     */
    protected LocaisEstoque(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        // The string always goes to DataUtil.parse, including the empty string written for a null
        // date, so the result in that case depends on that parser.
        this.dataEntrega = DataUtil.parse(in.readString());
        this.referencia = in.readString();
        this.transacaoVrMin = (Double) in.readValue(Double.class.getClassLoader());
        this.transacaoVrMax = (Double) in.readValue(Double.class.getClassLoader());
        this.transacaoVrParcelaMin = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocaisEstoque> CREATOR = new Parcelable.Creator<LocaisEstoque>() {
        @Override public LocaisEstoque createFromParcel(Parcel source) {
            return new LocaisEstoque(source);
        }

        @Override public LocaisEstoque[] newArray(int size) {
            return new LocaisEstoque[size];
        }
    };
}
