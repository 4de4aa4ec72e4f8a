/*
 * Holds one row of sales and commission figures for an item identified by codigo and descricao,
 * with money and percentage values as doubles and counts as ints. It starts empty from the
 * no-argument constructor and is filled through setters. It can then be passed between Android
 * components as a Parcel, where writeToParcel and the Parcel constructor must agree on order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemCubo implements Parcelable {

    private String codigo;
    private String descricao;
    private double valorVenda;
    private double percentualMediaComissao;
    /**
     * positivacaoCliente, quantidade and prazoMedio are ints while the money fields are doubles.
     * The Parcel code writes and reads each one with the matching int or double call.
     */
    private int positivacaoCliente;
    private double valorLiquido;
    private int quantidade;
    private double valorBaseComissao;
    private double valorComissao;
    private int prazoMedio;

    /**
     * Leaves codigo and descricao null and every number 0 until setters run. It is the only public
     * constructor.
     */
    public ItemCubo() {}

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public double getPercentualMediaComissao() {
        return percentualMediaComissao;
    }

    public int getPositivacaoCliente() {
        return positivacaoCliente;
    }

    public int getPrazoMedio() {
        return prazoMedio;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public double getValorBaseComissao() {
        return valorBaseComissao;
    }

    public double getValorComissao() {
        return valorComissao;
    }

    public double getValorLiquido() {
        return valorLiquido;
    }

    public double getValorVenda() {
        return valorVenda;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setPercentualMediaComissao(double percentualMediaComissao) {
        this.percentualMediaComissao = percentualMediaComissao;
    }

    public void setPositivacaoCliente(int positivacaoCliente) {
        this.positivacaoCliente = positivacaoCliente;
    }

    public void setPrazoMedio(int prazoMedio) {
        this.prazoMedio = prazoMedio;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setValorBaseComissao(double valorBaseComissao) {
        this.valorBaseComissao = valorBaseComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public void setValorVenda(double valorVenda) {
        this.valorVenda = valorVenda;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten values are written in this fixed sequence. The Parcel constructor must read the
        // same types in the same order, or the doubles and ints after the first mismatch come back
        // wrong.
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeDouble(this.valorVenda);
        dest.writeDouble(this.percentualMediaComissao);
        dest.writeInt(this.positivacaoCliente);
        dest.writeDouble(this.valorLiquido);
        dest.writeInt(this.quantidade);
        dest.writeDouble(this.valorBaseComissao);
        dest.writeDouble(this.valorComissao);
        dest.writeInt(this.prazoMedio);
    }

    /**
     * Mirrors writeToParcel read for read: two strings, then double, double, int, double, int,
     * double, double, int.
     */
    protected ItemCubo(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.valorVenda = in.readDouble();
        this.percentualMediaComissao = in.readDouble();
        this.positivacaoCliente = in.readInt();
        this.valorLiquido = in.readDouble();
        this.quantidade = in.readInt();
        this.valorBaseComissao = in.readDouble();
        this.valorComissao = in.readDouble();
        this.prazoMedio = in.readInt();
    }

    /**
     * Android finds this public static final field by the name CREATOR to rebuild ItemCubo
     * objects, and newArray supplies typed arrays when a Parcel holds several.
     */
    public static final Creator<ItemCubo> CREATOR = new Creator<ItemCubo>() {
        @Override
        public ItemCubo createFromParcel(Parcel source) {
            return new ItemCubo(source);
        }

        @Override
        public ItemCubo[] newArray(int size) {
            return new ItemCubo[size];
        }
    };
}
