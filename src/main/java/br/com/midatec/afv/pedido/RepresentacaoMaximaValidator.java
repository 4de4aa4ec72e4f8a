/*
 * Checks whether an order's items in started type R promotions take up more than each promotion's
 * percentage of the order total before taxes. getRepresentacaoMaxima does the arithmetic and
 * returns the breakdown of the first promotion that goes over its limit. isValid turns that
 * breakdown into an error text for a listener.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.dados.RepresentacaoMaxima;
import br.com.midatec.afv.persistence.PromocaoRep;
import br.com.midatec.util.MathUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepresentacaoMaximaValidator {


    /**
     * This listener receives the built error text, once per isValid call that returns false.
     */
    public interface OnRepresentacaoMaximaInvalidListener {
        void onOnRepresentacaoMaximaInvalid(String mensagem);
    }

    /**
     * Returns null when the order total before taxes rounds to zero at 2 decimals (for example
     * 0.004), or when no promotion goes over its percentage.
     */
    private static RepresentacaoMaxima getRepresentacaoMaxima(Context context, Pedido pedido) {
        PromocaoRep promocaoPersistence = PromocaoRep.getInstance(context);
        List<Promocao> promocoes = promocaoPersistence.getAllIniciadas(pedido, Promocao.Tipo.R, true);
        BigDecimal bdPedidoValorSemImpostos = toBigDecimal(pedido.getValorPedidoSemImpostos());
        if (bdPedidoValorSemImpostos.signum() == 0) {
            return null;
        }
        // Declared outside the promotion loop and never reset, so shares summed for earlier
        // promotions still count when later promotions are compared.
        double percentual = 0;
        BigDecimal bdPercentual = new BigDecimal("0");
        for (Promocao promocao : promocoes) {
            Map<ItemPedido, BigDecimal> itens = new HashMap<>(promocao.getItensPromocao().size());
            for (ItemPedidoProm itemPedidoProm : promocao.getItensPromocao()) {
                ItemPedido itemPedido = pedido.getItem(itemPedidoProm.getCodigoProduto());
                if (itemPedido != null) {
                    percentual += (MathUtil.Arre(((100 * itemPedido.getValorTotal()) / pedido.getValorPedidoSemImpostos()), 2));
                    BigDecimal bdItemPedidoValorTotal = toBigDecimal(itemPedido.getValorTotal());
                    // The 4 is the rounding mode ROUND_HALF_UP, not a scale, so the result keeps
                    // the dividend's scale of 2. An order of 200.00 with an item of 50.00 gives
                    // 5000.00 / 200.00 = 25.00. A zero order total returns before reaching
                    // here.
                    bdPercentual = (bdItemPedidoValorTotal.multiply(new BigDecimal("100"))).divide(bdPedidoValorSemImpostos, 4);
                }
            }
            // The double sum only gates the collection. Shares are recomputed as 2-decimal
            // BigDecimals, and an item is kept only if the promotion has no price tables or lists
            // the item's table.
            if (percentual > promocao.getPercDesconto()) {
                for (ItemPedidoProm itemPedidoProm : promocao.getItensPromocao()) {
                    ItemPedido itemPedido = pedido.getItem(itemPedidoProm.getCodigoProduto());
                    if (itemPedido != null) {
                        bdPercentual = (toBigDecimal(itemPedido.getValorTotal()).multiply(new BigDecimal("100"))).divide(bdPedidoValorSemImpostos, 4);
                        if (promocao.getTabelasPreco() == null || promocao.getTabelasPreco().isEmpty()) {
                            itens.put(itemPedido, bdPercentual);
                        } else {
                            for (String tabelaPromocao : promocao.getTabelasPreco()) {
                                if (itemPedido.getTabelaPreco().equals(tabelaPromocao)) {
                                    itens.put(itemPedido, bdPercentual);
                                }
                            }
                        }
                    }
                }
            }
            if (!itens.isEmpty()) {
                BigDecimal bdTotal = new BigDecimal("0");
                for (BigDecimal value : itens.values()) {
                    bdTotal = bdTotal.add(value);
                }
                // With a limit of 30, items of 50.00 and 30.00 in a 200.00 order give 25.00 +
                // 15.00 = 40.00, which is above 30, so this promotion is returned.
                if (bdTotal.doubleValue() > promocao.getPercDesconto()) {
                    return new RepresentacaoMaxima(itens, bdTotal, promocao.getPercDesconto());
                }
            }
        }
        return null;
    }

    /**
     * Returns true without calling the listener when nothing goes over. Otherwise it adds one line
     * per item and a total line, passes the text to callback (which must then be non-null), and
     * returns false.
     */
    public static boolean isValid(Context context, Pedido pedido, OnRepresentacaoMaximaInvalidListener callback) {
        RepresentacaoMaxima representacaoMaxima = getRepresentacaoMaxima(context, pedido);
        if (representacaoMaxima != null) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<ItemPedido, BigDecimal> entry : representacaoMaxima.getItens().entrySet()) {
                builder.append(context.getString(R.string.error_innovisodd, entry.getKey().getCodigoProduto(), entry.getKey().getDescricaoProduto(), entry.getValue().doubleValue()));
            }
            builder.append(context.getString(R.string.error_innovisodd_total, representacaoMaxima.getItensValorTotal().doubleValue(), representacaoMaxima.getPromocaoPercentual()));
            callback.onOnRepresentacaoMaximaInvalid(builder.toString());
            return false;
        }
        return true;
    }

    /**
     * Going through Double.toString keeps the short decimal form instead of the exact binary
     * value, so 0.1 becomes 0.10 and 10.005 becomes 10.01 with HALF_UP.
     */
    private static BigDecimal toBigDecimal(double d) {
        return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP);
    }

}
