/*
 * Computes an item's margin through MargemService and copies the result and the product's ideal
 * and minimum contribution into the item. The margin input uses the item's current IPI, ST and FCP
 * totals, which CalculaItemImpostos.aplicar sets. Taxes should therefore be applied before this
 * runs, or the margin is based on stale values.
 */
package br.com.midatec.afv.pedido.item.margem;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.model.MargemInvicta;

public class CalculaItemMargem implements AplicaItemMargem {
    private Margem getMargem(Pedido mPedido, ItemPedido itemPedido, Produto produto, Comissao comissao
            , Tributacao tributacao) {
        // The company's decimal setting is passed on as the number of decimal places for the
        // margin calculation.
        int numeroCasas = mPedido.getEmpresa().getEmpresaDecimais();

        // The quantity is cast to int before the call. ST and FCP are passed together as one
        // summed tax amount, next to IPI.
        return MargemService.getInstance(GuaApp.getInstance())
                .getMargem(
                        (int) itemPedido.getQuantidadeVendida(),
                        itemPedido.getValorVenda(),
                        itemPedido.getValorIPI(),
                        itemPedido.getValorST() + itemPedido.getValorFCP(),
                        produto,
                        itemPedido.getEmbalagem(),
                        mPedido,
                        itemPedido.getPercentualComissao(),
                        tributacao,
                        numeroCasas,
                        comissao,
                        itemPedido);
    }

    @Override
    public void aplicar(Pedido mPedido, ItemPedido itemPedido, Produto produto,
                        Comissao comissao, Tributacao tributacao) {

        Margem margem = getMargem(mPedido, itemPedido, produto, comissao, tributacao);

        // Only a MargemInvicta result carries net sale values; with other margin types the item's
        // net sale fields are left as they were.
        if (margem instanceof MargemInvicta) {
            MargemInvicta margemInvicta = ((MargemInvicta) margem);
            itemPedido.setNetSale(margemInvicta.getNetSale());
            itemPedido.setNetSale2(margemInvicta.getNetSale2());
        }

        itemPedido.setMargemReal(margem.getPercentual());
        itemPedido.setMargemIdealProd(produto.getContribuicaoIdeal());
        itemPedido.setMargemMinima(produto.getContribuicaoMinima());

    }
}
