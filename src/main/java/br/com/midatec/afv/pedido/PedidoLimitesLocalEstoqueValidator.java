/*
 * Checks that the sale value an order sends to each stock location stays within that location's
 * limits. It returns without checking for orders with no items, B2B orders, quotes, and order
 * types that are not sales or do not use a price table. Each item's value is quantity times the
 * item's sale value, summed per trimmed location code. The quantities come from the item's
 * future-stock selections or, when it has none, from its sales history. Each total is then checked
 * against the location's minimum, its maximum and its minimum per installment. All breaches are
 * collected and thrown together as one exception.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.LocaisEstoque;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.exeptions.PedidoLimitesLocalEstoqueException;
import br.com.midatec.afv.persistence.LocaisEstoqueRep;
import br.com.midatec.util.FormatUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PedidoLimitesLocalEstoqueValidator {

    /**
     * Tolerance applied to every limit, so a total that misses a limit only through floating-point
     * error still passes. For example, with a minimum of 100.00 a total of 99.99995 is accepted,
     * because it is not below 99.9999.
     */
    public static final double BOUNDARY_EPSILON = 0.0001d;

    public interface LocaisEstoqueProvider {
        LocaisEstoque getByCodigo(String codigoLocal);
    }

    /**
     * Stays null until setDefaultStringProvider is called. While it is null, getStringProvider
     * builds a new DefaultStringProvider on each call.
     */
    private static StringProvider sDefaultStringProvider;

    public interface StringProvider {
        String getString(int resId, Object... formatArgs);
    }

    public static class DefaultStringProvider implements StringProvider {
        @Override
        public String getString(int resId, Object... formatArgs) {
            // Returns an empty message when there is no application instance, so validation can
            // still run, and throw, outside the running app.
            if (GuaApp.getInstance() != null) {
                return GuaApp.getInstance().getString(resId, formatArgs);
            }
            return "";
        }
    }

    public static class DefaultLocaisEstoqueProvider implements LocaisEstoqueProvider {
        @Override
        public LocaisEstoque getByCodigo(String codigoLocal) {
            // Returns null without the application, which makes validate fall back to the
            // LocaisEstoque objects found on the items.
            if (GuaApp.getInstance() != null) {
                return LocaisEstoqueRep.getInstance().getByCodigo(codigoLocal);
            }
            return null;
        }
    }

    /**
     * Passing null restores the application-backed default.
     */
    public static void setDefaultStringProvider(StringProvider provider) {
        sDefaultStringProvider = provider;
    }

    public static StringProvider getStringProvider() {
        return sDefaultStringProvider != null ? sDefaultStringProvider : new DefaultStringProvider();
    }

    /**
     * Looks up locations through the repository and builds messages from the app resources, unless
     * another string provider has been installed.
     */
    public static void validate(Pedido pedido) throws PedidoLimitesLocalEstoqueException {
        validate(pedido, new DefaultLocaisEstoqueProvider(), getStringProvider());
    }

    public static void validate(Pedido pedido, LocaisEstoqueProvider provider) throws PedidoLimitesLocalEstoqueException {
        validate(pedido, provider, getStringProvider());
    }

    public static void validate(Pedido pedido, LocaisEstoqueProvider provider, StringProvider strings) throws PedidoLimitesLocalEstoqueException {
        // A null strings argument falls back to the installed default, so message lookup never
        // meets a null provider.
        StringProvider stringProvider = strings != null ? strings : getStringProvider();
        if (pedido == null || pedido.getItens() == null || pedido.getItens().isEmpty()) {
            return;
        }
        if (pedido.isB2b() || pedido.isOrcamento()) {
            return;
        }
        // An order with no order type is still validated; only a known type that is not a sale, or
        // that does not use a price table, is skipped.
        if (pedido.getTipoPedido() != null && (!pedido.getTipoPedido().isVenda() || !pedido.getTipoPedido().utilizaTabelaPreco())) {
            return;
        }

        // These are insertion-ordered maps keyed by trimmed location code, so the error messages
        // follow the order in which the locations first appear among the items.
        Map<String, Double> valorPorLocal = new LinkedHashMap<>();
        Map<String, String> descricaoPorLocal = new LinkedHashMap<>();
        Map<String, LocaisEstoque> locaisPorLocal = new LinkedHashMap<>();

        for (Object obj : pedido.getItens()) {
            if (!(obj instanceof ItemPedido)) {
                continue;
            }

            ItemPedido item = (ItemPedido) obj;
            // The same unit sale value prices every location share of this item. For example, 3
            // units at 10.00 from location "A" add 30.00 to the total for "A".
            double valorVenda = item.getValorVenda();

            List<EstoqueEmpresaFuturo> estoquesFuturos = item.getEstoquesFuturos();
            // Future-stock selections take precedence. The continue at the end skips the history
            // list, so an item's quantities are never counted twice.
            if (estoquesFuturos != null && !estoquesFuturos.isEmpty()) {
                for (EstoqueEmpresaFuturo ef : estoquesFuturos) {
                    if (ef == null) {
                        continue;
                    }
                    double qtde = ef.getEstoqueSelecionado();
                    String codigoLocal = ef.getLocal();
                    // The negated comparison also drops NaN quantities, along with zero or
                    // negative ones and blank location codes.
                    if (!(qtde > 0d) || codigoLocal == null || codigoLocal.trim().isEmpty()) {
                        continue;
                    }
                    String chave = codigoLocal.trim();
                    Double atual = valorPorLocal.get(chave);
                    valorPorLocal.put(chave, (atual != null ? atual : 0d) + (qtde * valorVenda));

                    if (ef.getLocaisEstoque() != null) {
                        // Only the first LocaisEstoque and the first non-blank description seen
                        // for a code are kept. Later items never overwrite them.
                        if (!locaisPorLocal.containsKey(chave)) {
                            locaisPorLocal.put(chave, ef.getLocaisEstoque());
                        }
                        if (ef.getLocaisEstoque().getDescricao() != null && !ef.getLocaisEstoque().getDescricao().trim().isEmpty()) {
                            if (!descricaoPorLocal.containsKey(chave)) {
                                descricaoPorLocal.put(chave, ef.getLocaisEstoque().getDescricao().trim());
                            }
                        }
                    }
                }
                continue;
            }

            List<HistoricoEstoqueEmpresaFuturo> historicoEstoqueFuturo = item.getHistoricoEstoquesFuturos();
            // History entries supply sold quantities and a description, but no LocaisEstoque
            // object. Such a location can be checked only if the provider resolves its code.
            if (historicoEstoqueFuturo != null && !historicoEstoqueFuturo.isEmpty()) {
                for (HistoricoEstoqueEmpresaFuturo hef : historicoEstoqueFuturo) {
                    if (hef == null) {
                        continue;
                    }
                    double qtde = hef.getQtdeVendida();
                    String codigoLocal = hef.getLocal();
                    if (!(qtde > 0d) || codigoLocal == null || codigoLocal.trim().isEmpty()) {
                        continue;
                    }
                    String chave = codigoLocal.trim();
                    Double atual = valorPorLocal.get(chave);
                    valorPorLocal.put(chave, (atual != null ? atual : 0d) + (qtde * valorVenda));

                    if (hef.getLocalDescricao() != null && !hef.getLocalDescricao().trim().isEmpty()) {
                        if (!descricaoPorLocal.containsKey(chave)) {
                            descricaoPorLocal.put(chave, hef.getLocalDescricao().trim());
                        }
                    }
                }
            }
        }

        // Returns early when no item had a positive quantity at a non-blank location.
        if (valorPorLocal.isEmpty()) {
            return;
        }

        // A zero or negative installment count is treated as one installment, which avoids
        // dividing by zero below.
        int parcelas = Math.max(1, pedido.getNumeroParcelas());

        List<String> errors = new ArrayList<>();

        for (Map.Entry<String, Double> entry : valorPorLocal.entrySet()) {
            String codigoLocal = entry.getKey();
            double valor = entry.getValue();

            LocaisEstoque local = null;
            if (provider != null) {
                // The provider's record wins over the one copied from the items. A location found
                // in neither place is skipped without any check.
                local = provider.getByCodigo(codigoLocal);
            }

            if (local == null) {
                local = locaisPorLocal.get(codigoLocal);
            }

            if (local == null) {
                continue;
            }

            // The display name falls back from the location's own description, to a description
            // seen on the items, to the bare code.
            String nomeLocal = local.getDescricao();
            if (nomeLocal == null || nomeLocal.trim().isEmpty()) {
                nomeLocal = descricaoPorLocal.get(codigoLocal);
            }
            if (nomeLocal == null || nomeLocal.trim().isEmpty()) {
                nomeLocal = codigoLocal;
            }

            Double transacaoVrMin = local.getTransacaoVrMin();
            Double transacaoVrMax = local.getTransacaoVrMax();
            Double transacaoVrParcelaMin = local.getTransacaoVrParcelaMin();

            // Each limit is optional: a null limit means that check is not applied.
            if (transacaoVrMin != null && valor < (transacaoVrMin - BOUNDARY_EPSILON)) {
                errors.add(stringProvider.getString(R.string.validacao_local_estoque_min, nomeLocal, FormatUtil.toDecimalCifrao(valor, 2), FormatUtil.toDecimalCifrao(transacaoVrMin, 2)));
            }

            if (transacaoVrMax != null && valor > (transacaoVrMax + BOUNDARY_EPSILON)) {
                errors.add(stringProvider.getString(R.string.validacao_local_estoque_max, nomeLocal, FormatUtil.toDecimalCifrao(valor, 2), FormatUtil.toDecimalCifrao(transacaoVrMax, 2)));
            }

            if (transacaoVrParcelaMin != null) {
                // The per-installment check splits the location's total evenly. For example, 40.00
                // over 4 installments is 10.00 each, and against a minimum of 10.00005 it passes,
                // because 10.00 is not below 9.99995.
                double valorParcela = valor / parcelas;
                if (valorParcela < (transacaoVrParcelaMin - BOUNDARY_EPSILON)) {
                    errors.add(stringProvider.getString(R.string.validacao_local_estoque_parcela_min, nomeLocal, FormatUtil.toDecimalCifrao(valorParcela, 2), FormatUtil.toDecimalCifrao(transacaoVrParcelaMin, 2)));
                }
            }
        }

        // The exception is thrown only after every location has been checked, so the caller
        // receives every breach at once.
        if (!errors.isEmpty()) {
            throw new PedidoLimitesLocalEstoqueException(errors);
        }
    }
}
