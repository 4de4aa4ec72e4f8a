/*
 * Fills an order item's tax fields. IPI comes from a rate and the item's original price, while ST
 * and FCP come as unit values from TributacaoRep, and each total is multiplied by the quantity
 * sold. The fidelidade value passed at construction scales the product's own IPI rate and is
 * forwarded to both tax lookups. Each call reads repository singletons through GuaApp and writes
 * six fields on the item.
 */
package br.com.midatec.afv.pedido.item.impostos;

import android.util.Pair;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoRep;

public class CalculaItemImpostos implements AplicaItemImpostos {

    /**
     * Percentage applied to the product's IPI rate when no table rate is used; 100 keeps the
     * product rate unchanged.
     */
    private final double fidelidade;

    public CalculaItemImpostos(double fidelidade) {
        this.fidelidade = fidelidade;
    }

    /**
     * Uses the table rate when table IPI is enabled and the lookup returns zero or more; a
     * negative result counts as no table rate. The fallback scales the product rate, so fidelidade
     * 80 and product IPI 10 give 8.
     */
    private double getAliquotaIpi(Pedido mPedido, ItemPedido itemPedido, Produto produto) {
        if (isIpiTabela()) {
            if (TributacaoIpiRep.getInstance(GuaApp.getInstance()).getAliquotaIPI(
                    mPedido.getEmpresa(), mPedido.getTipoPedido().getCodigo(),
                    mPedido.getCliente(), itemPedido, fidelidade) >= 0) {
                return TributacaoIpiRep.getInstance(GuaApp.getInstance()).getAliquotaIPI(
                        mPedido.getEmpresa(), mPedido.getTipoPedido().getCodigo(),
                        mPedido.getCliente(), itemPedido, fidelidade);
            }
            return fidelidade / 100 * produto.getIpi();
        }
        return fidelidade / 100 * produto.getIpi();
    }

    private Pair<Double, Double> getValorStFcp(Pedido mPedido, ItemPedido itemPedido) {
        return TributacaoRep.getInstance(GuaApp.getInstance()).getValorStFcp(mPedido.getEmpresa(),
                mPedido.getTipoPedido().getCodigo(), mPedido.getCliente(), itemPedido, fidelidade);
    }

    private boolean isIpiTabela() {
        return TributacaoIpiRep.getInstance(GuaApp.getInstance()).isIPIdaTabela();
    }

    @Override
    public void aplicar(Pedido mPedido, ItemPedido itemPedido, Produto produto) {
        double aliquotaIpi = getAliquotaIpi(mPedido, itemPedido, produto);
        // A rate of 10 on an original value of 50 with 3 units gives 50 * 0.10 * 3 = 15.
        double valorIpi = (itemPedido.getValorOriginal() * (aliquotaIpi / 100)) * itemPedido.getQuantidadeVendida();

        itemPedido.setValorIPI(valorIpi);
        itemPedido.setAliquotaIPI(aliquotaIpi);

        // first holds the ST unit value and second the FCP unit value. Each is stored as a unit
        // value and as a total for the quantity sold, so 2.5 ST on 4 units stores 10.
        Pair<Double, Double> valorStFcp = getValorStFcp(mPedido, itemPedido);

        double valorSt = valorStFcp.first;
        double totalSt = itemPedido.getQuantidadeVendida() * valorSt;

        itemPedido.setValorST(totalSt);
        itemPedido.setValorSTUnit(valorSt);

        double valorFcp = valorStFcp.second;
        double totalFcp = itemPedido.getQuantidadeVendida() * valorFcp;

        itemPedido.setValorFCP(totalFcp);
        itemPedido.setValorFCPUnit(valorFcp);
    }
}
