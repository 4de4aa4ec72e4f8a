/*
 * Holds one changed quote line: a product's original and current quantity plus the descriptions
 * and prices needed to show it. from compares an original order item with its altered counterpart
 * and builds an entry only when the quantity changed or the item is gone. The entry then offers
 * the signed change and quantity text formatted with 0 or 4 decimals. It can also be passed
 * through a Parcel, with writeToParcel and the Parcel constructor keeping the same field order.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.FormatUtil;

public class ItemOrcamentoHistorico implements Parcelable {

    /**
     * Used by Android to rebuild instances and arrays from a Parcel, through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ItemOrcamentoHistorico> CREATOR = new Parcelable.Creator<ItemOrcamentoHistorico>() {
        @Override
        public ItemOrcamentoHistorico createFromParcel(Parcel source) {
            return new ItemOrcamentoHistorico(source);
        }
        @Override
        public ItemOrcamentoHistorico[] newArray(int size) {
            return new ItemOrcamentoHistorico[size];
        }
    };

    private String codigoProduto;
    private String descricaoProduto;
    private String descricaoEmbalagem;
    private double quantidadeOriginal;
    private double quantidadeAtual;
    private double valorUnitario;
    private double valorTotal;
    private double percDesconto;
    private double valorBruto;

    private String marca;

    private boolean removido;
    private boolean isEmbalagemDecimal;

    /**
     * A current quantity of exactly 0.0 marks the item as removed; any other value leaves removido
     * false.
     */
    public ItemOrcamentoHistorico(String codigoProduto, double quantidadeOriginal, double quantidadeAtual) {

        this.codigoProduto = codigoProduto;
        this.quantidadeOriginal = quantidadeOriginal;
        this.quantidadeAtual = quantidadeAtual;

        if (this.quantidadeAtual == 0.0) {
            this.removido = true;
        }
    }

    /**
     * Returns null when itemOriginal is null or both quantities are equal. Example: original 5 and
     * altered 5 gives null; original 5 and altered 3 gives an entry with quantities 5 and 3.
     */
    public static ItemOrcamentoHistorico from(final ItemPedido itemOriginal, @Nullable final ItemPedido itemAlteracao) {
        ItemOrcamentoHistorico item = null;

        if (itemOriginal != null) {
            // The quantities are compared with exact double equality, so any difference counts as
            // a change.
            if (itemAlteracao == null || itemAlteracao.getQuantidadeVendida() != itemOriginal.getQuantidadeVendida()) {
                item = new ItemOrcamentoHistorico(itemOriginal.getCodigoProduto(),
                        itemOriginal.getQuantidadeVendida(), (itemAlteracao != null) ? itemAlteracao.getQuantidadeVendida() : 0.0);

                item.setDescricaoProduto(itemOriginal.getDescricaoProduto());
                item.setValorUnitario(itemOriginal.getValorVenda());
                item.setPercDesconto(itemOriginal.getDesconto());
                // The total is the altered unit price times the altered quantity. For example, 2.5
                // times 4 gives 10.0; a removed item gets 0.0.
                item.setValorTotal((itemAlteracao == null) ? 0.0 : itemAlteracao.getValorVenda() * itemAlteracao.getQuantidadeVendida());
                item.setValorBruto(itemAlteracao != null ? itemAlteracao.getValorBruto() : 0.0);
                item.setMarca(itemOriginal.getMarca());
                // A missing package counts as non-decimal, so quantities are shown with 0
                // decimals.
                item.setEmbalagemDecimal((itemOriginal.getEmbalagem() != null) && itemOriginal.getEmbalagem().isDecimal());
                item.setDescricaoEmbalagem(itemOriginal.getDescricaoEmbalagem());
            }
        }

        return item;
    }

    public String getCodigoProduto() {
        return codigoProduto;
    }

    public String getDescricaoEmbalagem() {
        return descricaoEmbalagem;
    }

    public String getDescricaoProduto() {
        return descricaoProduto;
    }

    public String getMarca() {
        return marca;
    }

    public double getPercDesconto() {
        return percDesconto;
    }

    /**
     * Original minus current: positive means a decrease. For example, 10 minus 7 gives 3, and a
     * removed item with original 10 gives 10.
     */
    public double getQtdAlteracao() {
        return quantidadeOriginal - quantidadeAtual;
    }

    public double getQuantidadeAtual() {
        return quantidadeAtual;
    }

    public String getQuantidadeAtualFormatada() {
        return getQuantidadeFormatada(quantidadeAtual);
    }

    public String getQuantidadeFormatada(double quantidade) {
        // Uses 4 decimals for a decimal package and 0 otherwise, followed by the package
        // description untrimmed.
        return String.format("%s %s", FormatUtil.toDecimal(quantidade, isEmbalagemDecimal ? 4 : 0), descricaoEmbalagem);
    }

    public double getQuantidadeOriginal() {
        return quantidadeOriginal;
    }

    public String getQuantidadeOriginalFormatada() {
        return getQuantidadeFormatada(quantidadeOriginal);
    }

    public double getValorBruto() {
        return valorBruto;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public boolean isEmbalagemDecimal() {
        return isEmbalagemDecimal;
    }

    public boolean isRemovido() {
        return removido;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }

    public void setDescricaoEmbalagem(final String descricaoEmbalagem)  {
        this.descricaoEmbalagem = descricaoEmbalagem;
    }

    public void setDescricaoProduto(final String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public void setEmbalagemDecimal(boolean embalagemDecimal) {
        isEmbalagemDecimal = embalagemDecimal;
    }

    public void setMarca(final String marca) {
        this.marca = marca;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

    /**
     * Does not update removido; call setRemovido separately if the zero-quantity rule must still
     * hold.
     */
    public void setQuantidadeAtual(double quantidadeAtual) {
        this.quantidadeAtual = quantidadeAtual;
    }

    public void setQuantidadeOriginal(double quantidadeOriginal) {
        this.quantidadeOriginal = quantidadeOriginal;
    }

    public void setRemovido(boolean removido) {
        this.removido = removido;
    }

    public void setValorBruto(double valorBruto) {
        this.valorBruto = valorBruto;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly: four strings, six doubles, then two
     * booleans stored as bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoProduto);
        dest.writeString(this.descricaoProduto);
        dest.writeString(this.descricaoEmbalagem);
        dest.writeString(this.marca);
        dest.writeDouble(this.quantidadeOriginal);
        dest.writeDouble(this.quantidadeAtual);
        dest.writeDouble(this.valorUnitario);
        dest.writeDouble(this.valorBruto);
        dest.writeDouble(this.valorTotal);
        dest.writeDouble(this.percDesconto);
        dest.writeByte(this.removido ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEmbalagemDecimal ? (byte) 1 : (byte) 0);
    }

    protected ItemOrcamentoHistorico(Parcel in) {
        this.codigoProduto = in.readString();
        this.descricaoProduto = in.readString();
        this.descricaoEmbalagem = in.readString();
        this.marca = in.readString();
        this.quantidadeOriginal = in.readDouble();
        this.quantidadeAtual = in.readDouble();
        this.valorUnitario = in.readDouble();
        this.valorBruto = in.readDouble();
        this.valorTotal = in.readDouble();
        this.percDesconto = in.readDouble();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.removido = in.readByte() != 0;
        this.isEmbalagemDecimal = in.readByte() != 0;
    }
}
