/*
 * Computes the bonus verba an order item credits or debits and adds it to the order's bonus verba
 * total, outside quotations and only when bonus verba is enabled. A debiting order type yields a
 * negative amount, which is checked against the account balance plus the order total; a sale
 * credits a client percentage of the unit price. The item's earlier amount, fixed at construction,
 * is removed before the new one is added.
 */
package br.com.midatec.afv.pedido.item.verbabonif;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.item.ItemValor;
import br.com.midatec.util.MathUtil;

public class CalculaItemVerbaBonif implements AplicaItemVerbaBonif {

    private final ItemValor itemValor;
    private final SaldoVerbaBonificacao saldoVerbaBonificacao;
    private final double valorVerbaBonifAnterior;
    private double valorVerbaBonificada;

    private boolean hasError =  false;

    public CalculaItemVerbaBonif(ItemValor itemValor, SaldoVerbaBonificacao saldoVerbaBonificacao, double valorVerbaBonifAnterior) {
        this.itemValor = itemValor;
        this.valorVerbaBonifAnterior = valorVerbaBonifAnterior;
        this.saldoVerbaBonificacao = saldoVerbaBonificacao;
    }

    @Override
    public void aplicar(Pedido pedido, ErroAplicaItemVerbaBonif erroAplicaItemVerbaBonif) {
        // Reset first, so a quotation, a disabled parameter or a non-matching type leaves it at 0.
        valorVerbaBonificada = 0;
        if (!pedido.isOrcamento() && Param.getParam().isUtilizaVerbaBonificada()) {
            TipoPedido tip = pedido.getTipoPedido();
            if (tip.isLocalDebitoVerbaBonif()) {
                valorVerbaBonificada = -(itemValor.getValorOriginal() * (tip.getPercentualDebitar() / 100)) * itemValor.getQuantidade();
                double saldo = saldoVerbaBonificacao.getSaldo() + pedido.getVerbaBonificada();
                // Example: original 20 at 10% for quantity 3 gives -6; with saldo 5 and an earlier
                // amount of 0 the result is -1, which fails and leaves the order total unchanged.
                if ((valorVerbaBonificada  + saldo) - valorVerbaBonifAnterior < 0){
                    hasError = true;
                    erroAplicaItemVerbaBonif.onErrorSaldoVerbaBonifUltrapassado(MathUtil.Arre(saldo, pedido.getEmpresa().getEmpresaDecimais()));
                    return;
                }
            } else if (tip.isVenda()) {
                valorVerbaBonificada = itemValor.getValorUnitario() * (pedido.getCliente().getPercentualVerbaBonificada() / 100) * itemValor.getQuantidade();
            }
            // Runs even when the amount stayed 0, so the earlier amount is still removed.
            removeSaldoAnterior(pedido);
            pedido.setVerbaBonificada(pedido.getVerbaBonificada() + valorVerbaBonificada);
        }
    }

    public double getValorVerbaBonif(){
        return valorVerbaBonificada;
    }

    public boolean hasError(){
        return hasError;
    }

    public void removeSaldoAnterior(Pedido pedido){
        pedido.setVerbaBonificada(pedido.getVerbaBonificada() - valorVerbaBonifAnterior);
    }

}
