/*
 * Carries one invoiced line: customer, order, invoice and company codes, the product with its sold
 * quantity, and monetary figures for goods, ST, IPI, commission and total, passed between Android
 * components as a Parcelable. None of the numbers is computed from the others; each arrives
 * through a setter or the Parcel and is returned unchanged. The one derived value is the
 * code-plus-description display label. writeToParcel writes six strings and then eight doubles,
 * and the protected Parcel constructor that CREATOR calls reads them back in the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.StringUtils;

public class ItemFaturamento implements Parcelable {
    private String codigoCliente;
    private String numeroPedido;
    private String notaFiscal;
    private String codigoEmpresa;

    private String codigoProduto;
    private String descricaoProduto;
    private double quantidadeVendida;

    /**
     * Stored exactly as given. vrMercTotal and vrTotal are not recomputed from the unit price or
     * the quantity.
     */
    private double vrMercUnit;
    private double vrMercTotal;
    private double vrSt;
    private double vrIpi;
    /**
     * percComissao and vrComissao are independent stored values, so setting one does not update
     * the other.
     */
    private double percComissao;
    private double vrComissao;
    private double vrTotal;

    public ItemFaturamento() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding or moving a field on only
     * one side shifts every later value and corrupts the object.
     */
    protected ItemFaturamento(Parcel in) {
        codigoCliente = in.readString();
        numeroPedido = in.readString();
        notaFiscal = in.readString();
        codigoEmpresa = in.readString();
        codigoProduto = in.readString();
        descricaoProduto = in.readString();
        quantidadeVendida = in.readDouble();
        vrMercUnit = in.readDouble();
        vrMercTotal = in.readDouble();
        vrSt = in.readDouble();
        vrIpi = in.readDouble();
        percComissao = in.readDouble();
        vrComissao = in.readDouble();
        vrTotal = in.readDouble();
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    /**
     * Builds a display label from the product code, appending " - " and the description unless
     * StringUtils.isNullOrEmpty reports it as absent. For example, code "123" with description
     * "Parafuso" gives "123 - Parafuso", and a null or empty description gives just "123".
     */
    public String getCodigoDescricaoFormatado() {
        String descricao = codigoProduto;
        String descricaoProduto = this.descricaoProduto;
        if (!StringUtils.isNullOrEmpty(descricaoProduto)) {
            descricao = descricao.concat(" - ").concat(descricaoProduto);
        }

        return descricao;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public String getNotaFiscal() {
        return notaFiscal;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public double getPercComissao() {
        return percComissao;
    }

    public double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    public double getVrComissao() {
        return vrComissao;
    }

    public double getVrIpi() {
        return vrIpi;
    }

    public double getVrMercTotal() {
        return vrMercTotal;
    }

    public double getVrMercUnit() {
        return vrMercUnit;
    }

    public double getVrSt() {
        return vrSt;
    }

    public double getVrTotal() {
        return vrTotal;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public void setNotaFiscal(String notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    public void setQuantidadeVendida(double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setVrComissao(double vrComissao) {
        this.vrComissao = vrComissao;
    }

    public void setVrIpi(double vrIpi) {
        this.vrIpi = vrIpi;
    }

    public void setVrMercTotal(double vrMercTotal) {
        this.vrMercTotal = vrMercTotal;
    }

    public void setVrMercUnit(double vrMercUnit) {
        this.vrMercUnit = vrMercUnit;
    }

    public void setVrSt(double vrSt) {
        this.vrSt = vrSt;
    }

    public void setVrTotal(double vrTotal) {
        this.vrTotal = vrTotal;
    }

    //Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoCliente);
        dest.writeString(numeroPedido);
        dest.writeString(notaFiscal);
        dest.writeString(codigoEmpresa);
        dest.writeString(codigoProduto);
        dest.writeString(descricaoProduto);
        // Doubles are written as primitives, so all eight are always present and read back as 0.0
        // when never set.
        dest.writeDouble(quantidadeVendida);
        dest.writeDouble(vrMercUnit);
        dest.writeDouble(vrMercTotal);
        dest.writeDouble(vrSt);
        dest.writeDouble(vrIpi);
        dest.writeDouble(percComissao);
        dest.writeDouble(vrComissao);
        dest.writeDouble(vrTotal);
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Creator<ItemFaturamento> CREATOR = new Creator<ItemFaturamento>() {
        @Override
        public ItemFaturamento createFromParcel(Parcel in) {
            return new ItemFaturamento(in);
        }

        @Override
        public ItemFaturamento[] newArray(int size) {
            return new ItemFaturamento[size];
        }
    };
}
