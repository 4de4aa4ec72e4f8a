/*
 * Pairs an order item with an adjustment: whether it was excluded, a new value and an exclusion
 * reason, all in public mutable fields. Equality and hash depend only on the wrapped item, so sets
 * and lists treat two adjustments of the same item as one.
 */
package br.com.midatec.afv.pedido;

import androidx.annotation.Nullable;

import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;

public class ItemPedidoAjuste {
    public boolean isExcluido;
    public double valorNovo;
    public BaseItemPedido itemPedido;
    public String motivoExclusao;

    public ItemPedidoAjuste(BaseItemPedido itemPedido, boolean isExcluido, double valorNovo, String motivoExclusao) {
        this.isExcluido = isExcluido;
        this.itemPedido = itemPedido;
        this.valorNovo = valorNovo;
        this.motivoExclusao = motivoExclusao;
    }

    /**
     * An exclusion-only adjustment, with the new value left at 0.
     */
    public ItemPedidoAjuste(BaseItemPedido itemPedido, boolean isExcluido, String motivoExclusao){
        this(itemPedido, isExcluido, 0, motivoExclusao);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == this) return true;
        if(!(obj instanceof ItemPedidoAjuste)) return false;

        // Two adjustments compare equal only through their wrapped items; if either item is null
        // they are unequal, unless both references are the same instance.
        if (itemPedido != null && ((ItemPedidoAjuste) obj).itemPedido != null) {
            return itemPedido.equals(((ItemPedidoAjuste) obj).itemPedido);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The wrapped item's equals compares only the product code, so the hash follows it.
        return itemPedido != null && itemPedido.getCodigoProduto() != null ? itemPedido.getCodigoProduto().hashCode() : 0;
    }
}
