/*
 * Holds the before-and-after view of one order item in a proposal, for ItemPropostaAlteradoAdapter
 * to display. from compares an original ItemPedido with its altered counterpart. It returns null
 * for added items and for unchanged quantities; otherwise it copies quantities, prices, discount,
 * approval, justification and package data into a new instance. A current quantity of zero marks
 * the item as removed. Instances travel between Android components through Parcelable, with
 * writeToParcel and the Parcel constructor using one fixed field order.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

//Classe de Item Histórico de Proposta.
public class ItemPropostaHistorico implements Parcelable {
    // Cria o histórico do item; quantidade atual zero indica item removido.
    public ItemPropostaHistorico(String codigoProduto, double quantidadeOriginal, double quantidadeAtual) {
        // removido is only ever set to true here; it is never cleared, and the zero check is an
        // exact double comparison.
        this.codigoProduto = codigoProduto;
        this.quantidadeOriginal = quantidadeOriginal;
        this.quantidadeAtual = quantidadeAtual;
        if (quantidadeAtual == 0) {
            removido = true;
        }
    }

    /** Retorna um novo ItemPropostaHistorico apartir do ItemPedidoOriginal e do ItemPedidoAlterado
     * retornando null se nenhum item tiver sido alterado.
     */
    public static ItemPropostaHistorico from(ItemPedido itemOriginal, ItemPedido itemPedidoAlterado) {
        // Itens adicionados não devem aparecer na lista
        if (itemOriginal == null) {
            // An item that exists only in the altered order was added, so it yields null; callers
            // must skip null results.
            return null;
        }
        // Equal sold quantities yield null, even when the sale price differs.
        if (itemPedidoAlterado != null && itemPedidoAlterado.getQuantidadeVendida() == itemOriginal.getQuantidadeVendida()) {
            return null;
        }

        // A missing altered item gives current quantity 0, so the constructor marks the result
        // removed.
        ItemPropostaHistorico ip = new ItemPropostaHistorico(
                itemOriginal.getCodigoProduto(),
                itemOriginal.getQuantidadeVendida(),
                itemPedidoAlterado != null ? itemPedidoAlterado.getQuantidadeVendida() : 0
        );

        ip.setDescricaoProduto(itemOriginal.getDescricaoProduto());
        ip.setValorUnitario(itemOriginal.getValorVenda());
        // For removed items every current-side value (unit price, total, gross) becomes 0.
        ip.setValorUnitarioAtual(itemPedidoAlterado == null ? 0 : itemPedidoAlterado.getValorVenda() );
        ip.setPercDesconto(itemOriginal.getDesconto());
        // The total is worked out from the altered item, not copied: a sale price of 12.50 and
        // quantity 4 give 50.00.
        ip.setValorTotal(itemPedidoAlterado == null ? 0 : itemPedidoAlterado.getValorVenda() * itemPedidoAlterado.getQuantidadeVendida());
        ip.setValorBrutoAtual(itemPedidoAlterado != null ? itemPedidoAlterado.getValorBruto() : 0);
        ip.setValorBruto(itemOriginal.getValorBruto());
        // Approval needs an altered item whose flag equals "S" exactly; anything else, including a
        // removed item, counts as not approved.
        ip.setAprovado(itemPedidoAlterado != null && itemPedidoAlterado.getItemPropAprovado().equals("S"));
        // After from, justificativa is never null: it is "" when there is no altered item or its
        // text is null or empty.
        ip.setJustificativa(itemPedidoAlterado == null || StringUtils.isNullOrEmpty(itemPedidoAlterado.getJustificativaPropWeb())
                ? "" : itemPedidoAlterado.getJustificativaPropWeb());
        ip.setMarca(itemOriginal.getMarca());
        // A null package counts as non-decimal, so quantities are formatted with 0 decimal places.
        ip.setEmbalagemDecimal(itemOriginal.getEmbalagem() != null && itemOriginal.getEmbalagem().isDecimal());
        ip.setDescricaoEmbalagem(itemOriginal.getDescricaoEmbalagem());
        ip.setBloqueado(itemOriginal.isItemPropostaBloqueado());

        return ip;
    }
    //Retorna do código do produto.
    public String getCodigoProduto() {
        return codigoProduto;
    }
    //Retorna da descrição da embalagem.
    public String getDescricaoEmbalagem() {
        return descricaoEmbalagem;
    }
    //Retorna da descrição do produto.
    public String getDescricaoProduto() {
        return descricaoProduto;
    }
    //Retorna a justificativa para a alteração.
    public String getJustificativa() {
        return justificativa;
    }
   // Retorna a marca do produto.
    public String getMarca() {
        return marca;
    }
    // Retorna o percentual.
    public double getPercDesconto() {
        return percDesconto;
    }
    // Retorna a quantidade alterada.
    public double getQtdAlteracao() {
        // Worked out on each call as original minus current: 10 and 7 give 3, a reduction, and 5
        // and 8 give -3, an increase. A removed item returns its whole original quantity.
        return quantidadeOriginal - quantidadeAtual;
    }

    public double getQuantidadeAtual() {
        return quantidadeAtual;
    }
    // Retorna a quantidade Atual Formatada.
    public String getQuantidadeAtualFormatada() {
        return getQuantidadeFormatada(quantidadeAtual);
    }
    // Formata a quantidade seguida da descrição da embalagem.
    public String getQuantidadeFormatada(double valor) {
        // Asks FormatUtil.toDecimal for 4 decimal places when the package is decimal and 0
        // otherwise. The package description is appended untrimmed, unlike the adapter's change
        // text.
        return String.format("%s %s",
                FormatUtil.toDecimal(
                        valor,
                        isEmbalagemDecimal ? 4 : 0
                ),
                descricaoEmbalagem);
    }
    // Retorna a quantidade Original
    public double getQuantidadeOriginal() {
        return quantidadeOriginal;
    }
    // Retorna a quantidade Original Formatada
    public String getQuantidadeOriginalFormatada() {
        return getQuantidadeFormatada(quantidadeOriginal);
    }
    // Retorna o valor Bruto
    public double getValorBruto() {
        return valorBruto;
    }
    // Retorna o valor Bruto Atual
    public double getValorBrutoAtual() {
        return valorBrutoAtual;
    }
    // Retorna o valor total.
    public double getValorTotal() {
        return valorTotal;
    }
    //Retorna o valor unitario.
    public double getValorUnitario() {
        return valorUnitario;
    }
    //Retorna um valor unitario atual.
    public double getValorUnitarioAtual() {
        return valorUnitarioAtual;
    }

    public boolean isAprovado() {
        return isAprovado;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public boolean isEmbalagemDecimal() {
        return isEmbalagemDecimal;
    }
    // Retorna se o item foi removido.
    public boolean isRemovido() {
        return removido;
    }

    public void setAprovado(boolean aprovado) {
        isAprovado = aprovado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }
    //Descrição da embalagem específica do produto.
    public void setDescricaoEmbalagem(String descricaoEmbalagem) {
        this.descricaoEmbalagem = descricaoEmbalagem;
    }

    public void setDescricaoProduto(String descricaoProduto) {
        this.descricaoProduto = descricaoProduto;
    }

    public void setEmbalagemDecimal(boolean embalagemDecimal) {
        isEmbalagemDecimal = embalagemDecimal;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setPercDesconto(double percDesconto) {
        this.percDesconto = percDesconto;
    }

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

    public void setValorBrutoAtual(double valorBrutoAtual) {
        this.valorBrutoAtual = valorBrutoAtual;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public void setValorUnitarioAtual(double valorUnitarioAtual) {
        this.valorUnitarioAtual = valorUnitarioAtual;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }
    // Grava os dados no Parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back
        // identically. Adding or moving a field means changing both places.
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
        // Booleans are written as one byte, 1 or 0.
        dest.writeByte((byte) (this.removido ? 1 : 0));
        dest.writeByte((byte) (this.isEmbalagemDecimal ? 1 : 0));
        dest.writeDouble(this.valorUnitarioAtual);
        dest.writeDouble(this.valorBrutoAtual);
        dest.writeByte((byte) (this.isAprovado ? 1 : 0));
        dest.writeString(this.justificativa);
        dest.writeByte((byte) (this.bloqueado ? 1 : 0));
    }

    /**
     * Android finds this factory by the exact field name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<ItemPropostaHistorico> CREATOR = new Parcelable.Creator<ItemPropostaHistorico>() {
        @Override
        public ItemPropostaHistorico createFromParcel(Parcel source) {
            return new ItemPropostaHistorico(source);
        }

        @Override
        public ItemPropostaHistorico[] newArray(int size) {
            return new ItemPropostaHistorico[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them; any nonzero byte becomes true.
     * removido is restored as stored, not recomputed from quantidadeAtual.
     */
    protected ItemPropostaHistorico(Parcel in) {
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
        this.removido = in.readByte() != 0;
        this.isEmbalagemDecimal = in.readByte() != 0;
        this.valorUnitarioAtual = in.readDouble();
        this.valorBrutoAtual = in.readDouble();
        this.isAprovado = in.readByte() != 0;
        this.justificativa = in.readString();
        this.bloqueado = in.readByte() != 0;
    }
    //Variaveis de uso.
    private String codigoProduto;
    private String descricaoProduto;
    private String descricaoEmbalagem;
    private String marca;
    /**
     * Quantities are in package units; quantidadeAtual is 0 for a removed item.
     */
    private double quantidadeOriginal;
    private double quantidadeAtual;
    private double valorUnitario;
    private double valorBruto;
    private double valorTotal;
    private double percDesconto;
    private boolean removido;
    private boolean isEmbalagemDecimal;
    /**
     * The current-side unit price and gross value; both are 0 when the item was removed.
     */
    private double valorUnitarioAtual;
    private double valorBrutoAtual;
    private boolean isAprovado;
    private String justificativa;
    private boolean bloqueado;
}
