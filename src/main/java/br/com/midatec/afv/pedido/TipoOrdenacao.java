/*
 * Defines the sort modes for order items. Each constant gives a display label through toString and
 * its own compareNonNull rule. getComparator wraps that rule with null handling, so callers sort a
 * list of BaseItemPedido with the comparator of the chosen mode.
 */
package br.com.midatec.afv.pedido;

import androidx.annotation.NonNull;

import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import java.util.Comparator;

public enum TipoOrdenacao {

    DESCRICAO {
        @Override
        public String toString() {
            return "Descrição";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            // An empty or null description sorts before a non-empty one; two empty ones compare
            // equal.
            if (StringUtils.isNullOrEmpty(order1.getDescricaoProduto()))
                return StringUtils.isNullOrEmpty(order2.getDescricaoProduto()) ? 0 : -1;

            if (StringUtils.isNullOrEmpty(order2.getDescricaoProduto()))
                return 1;

            // Case is ignored, so "abc" and "ABC" compare equal and keep their relative order
            // under a stable sort.
            return order1.getDescricaoProduto().compareToIgnoreCase(order2.getDescricaoProduto());

        }
    },

    REFERENCIA {
        @Override
        public String toString() {
            return "Referência";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            if (StringUtils.isNullOrEmpty(order1.getReferenciaProduto()))
                return StringUtils.isNullOrEmpty(order2.getReferenciaProduto()) ? 0 : -1;

            if (StringUtils.isNullOrEmpty(order2.getReferenciaProduto()))
                return 1;

            return order1.getReferenciaProduto().compareToIgnoreCase(order2.getReferenciaProduto());
        }
    },

    DIFERENCA_VALORES_ASC {
        @Override
        public String toString() {
            return "Diferença de valores Asc.";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            // Discounts go through MathUtil.Arre with 4 before the zero test, so the zero check
            // applies to that result rather than to the raw value.
            double desconto1 = MathUtil.Arre(order1.getDesconto(), 4);
            double desconto2 = MathUtil.Arre(order2.getDesconto(), 4);
            // Zero discounts go after non-zero ones.
            if (desconto1 == 0)
                return desconto2 == 0 ? 0 : 1;

            if (desconto2 == 0)
                return -1;

            // The arguments are swapped, so larger discounts come first: 0.15 against 0.05 gives
            // Double.compare(0.05, 0.15) = -1, placing 0.15 before 0.05.
            return Double.compare(desconto2, desconto1);
        }
    },

    DIFERENCA_VALORES_DESC {
        @Override
        public String toString() {
            return "Diferença de valores Desc.";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            double desconto1 = MathUtil.Arre(order1.getDesconto(), 4);
            double desconto2 = MathUtil.Arre(order2.getDesconto(), 4);
            if (desconto1 == 0)
                return desconto2 == 0 ? 0 : 1;

            if (desconto2 == 0)
                return -1;

            // Unlike DIFERENCA_VALORES_ASC, smaller non-zero discounts come first, with zeros
            // still last.
            return Double.compare(desconto1, desconto2);
        }
    },

    INSERCAO {
        @Override
        public String toString() {
            return "Inserção";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            // Every pair compares equal, so a stable sort such as List.sort leaves items in their
            // current order.
            return 0;
        }
    },

    SEQUENCIAL {
        @Override
        public String toString() {
            return "Sequencial";
        }

        @Override
        int compareNonNull(@NonNull BaseItemPedido order1, @NonNull BaseItemPedido order2) {
            int sequencia1 = order1.getSequenciaDigitacao();
            int sequencia2 = order2.getSequenciaDigitacao();
            // A sequence of 0 sorts last: 3 against 0 returns -1, so 3 precedes 0, while 2 against
            // 5 also gives -1.
            if (sequencia1 == 0)
                return sequencia2 == 0 ? 0 : 1;

            if (sequencia2 == 0)
                return -1;

            return Integer.compare(sequencia1, sequencia2);
        }
    };

    public Comparator<BaseItemPedido> getComparator() {
        return (o1, o2) -> {
            // Null items are checked before delegating, so compareNonNull never receives null.
            if (o1 == null) {
                return -1;
            }

            if (o2 == null) {
                return 1;
            }

            return compareNonNull(o1, o2);
        };
    }

    abstract int compareNonNull(@NonNull BaseItemPedido o1, @NonNull BaseItemPedido o2);
}
