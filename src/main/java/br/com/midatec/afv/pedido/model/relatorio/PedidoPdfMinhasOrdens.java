/*
 * Holds one order row of the orders PDF report: client and location, order type, number, status,
 * dates, money and commission values, and invoice number. GeraPedidosPdfTask adds the money and
 * commission getters into report totals and groups getTotal by getTipo. Because the class is
 * Parcelable, writeToParcel and the Parcel constructor must move all nineteen fields in the same
 * order and with the same types.
 */
package br.com.midatec.afv.pedido.model.relatorio;

import android.os.Parcel;
import android.os.Parcelable;

public class PedidoPdfMinhasOrdens implements Parcelable {

    private String codigoCliente;
    private String razaoSocial;
    private String cidade;
    private String uf;
    private String tipo;
    private String numero;
    private String status;
    private String dataDigitacao;
    private String dataFaturamento;
    private String tipoPedidoId;
    /**
     * Monetary and commission amounts, which stay 0 until set.
     */
    private double valorBruto;
    private double valorDescontos;
    private double valorLiquido;
    private double valorImpostos;
    private double total;
    private double percentualComissao;
    private double valorComissao;
    private double valorBaseComissao;
    private String notaFiscal;

    /**
     * Only the name, city and state start as empty strings; every other string field stays null
     * until set.
     */
    public PedidoPdfMinhasOrdens() {
        razaoSocial = "";
        cidade = "";
        uf = "";
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    /**
     * The raw tipo is the grouping key for per-type totals, so orders land in the same group only
     * when their tipo strings are equal.
     */
    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDataDigitacao() {
        return dataDigitacao;
    }

    public void setDataDigitacao(String dataDigitacao) {
        this.dataDigitacao = dataDigitacao;
    }

    public double getValorBruto() {
        return valorBruto;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    /**
     * total feeds both the report's grand total and the per-type totals, separately from
     * valorBruto and valorLiquido.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getValorLiquido() {
        return valorLiquido;
    }

    public void setValorLiquido(double valorLiquido) {
        this.valorLiquido = valorLiquido;
    }

    public double getValorImpostos() {
        return valorImpostos;
    }

    public void setValorImpostos(double valorImpostos) {
        this.valorImpostos = valorImpostos;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getValorDescontos() {
        return valorDescontos;
    }

    public void setValorDescontos(double valorDescontos) {
        this.valorDescontos = valorDescontos;
    }

    public String getDataFaturamento() {
        return dataFaturamento;
    }

    public String getTipoPedidoId() {
        return tipoPedidoId;
    }

    public void setTipoPedidoId(String tipoPedidoId) {
        this.tipoPedidoId = tipoPedidoId;
    }

    public void setDataFaturamento(String dataFaturamento) {
        this.dataFaturamento = dataFaturamento;
    }

    /**
     * Every order's percentage is added as is into the T.perc.comissoes total.
     */
    public double getPercentualComissao() {
        return percentualComissao;
    }

    public void setPercentualComissao(double percentualComissao) {
        this.percentualComissao = percentualComissao;
    }

    public double getValorComissao() {
        return valorComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    /**
     * The summed base is the denominator of the average commission, which is the summed
     * valorComissao divided by it.
     */
    public double getValorBaseComissao() {
        return valorBaseComissao;
    }

    public void setValorBaseComissao(double valorBaseComissao) {
        this.valorBaseComissao = valorBaseComissao;
    }

    public String getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(String notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence here is the wire format. tipoPedidoId is written before dataFaturamento, unlike
     * the field declarations, and total follows the commission percentage and value. Any change
     * must be made in the Parcel constructor too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoCliente);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.cidade);
        dest.writeString(this.uf);
        dest.writeString(this.tipo);
        dest.writeString(this.numero);
        dest.writeString(this.status);
        dest.writeString(this.dataDigitacao);
        dest.writeString(this.tipoPedidoId);
        dest.writeString(this.dataFaturamento);
        dest.writeDouble(this.valorBruto);
        dest.writeDouble(this.valorDescontos);
        dest.writeDouble(this.valorLiquido);
        dest.writeDouble(this.valorImpostos);
        dest.writeDouble(this.percentualComissao);
        dest.writeDouble(this.valorComissao);
        dest.writeDouble(this.total);
        dest.writeDouble(this.valorBaseComissao);
        dest.writeString(this.notaFiscal);

    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them; a mismatch would shift
     * every later value.
     */
    protected PedidoPdfMinhasOrdens(Parcel in) {
        this.codigoCliente = in.readString();
        this.razaoSocial = in.readString();
        this.cidade = in.readString();
        this.uf = in.readString();
        this.tipo = in.readString();
        this.numero = in.readString();
        this.status = in.readString();
        this.dataDigitacao = in.readString();
        this.tipoPedidoId = in.readString();
        this.dataFaturamento = in.readString();
        this.valorBruto = in.readDouble();
        this.valorDescontos = in.readDouble();
        this.valorLiquido = in.readDouble();
        this.valorImpostos = in.readDouble();
        this.percentualComissao = in.readDouble();
        this.valorComissao = in.readDouble();
        this.total = in.readDouble();
        this.valorBaseComissao = in.readDouble();
        this.notaFiscal = in.readString();
    }

    /**
     * RelatorioPedidos passes this creator to createTypedArrayList to rebuild its list of rows.
     */
    public static final Parcelable.Creator<PedidoPdfMinhasOrdens> CREATOR = new Parcelable.Creator<PedidoPdfMinhasOrdens>() {
        public PedidoPdfMinhasOrdens createFromParcel(Parcel source) {
            return new PedidoPdfMinhasOrdens(source);
        }

        public PedidoPdfMinhasOrdens[] newArray(int size) {
            return new PedidoPdfMinhasOrdens[size];
        }
    };
}
