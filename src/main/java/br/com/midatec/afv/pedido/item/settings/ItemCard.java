/*
 * Lists the cards an order item screen can show. Each constant returns a view id and a title
 * string resource. The ids also serve as keys in ItemCardViewPreferences, where cards are excluded
 * by id and VENDA_FRACIONADA is filtered under a parameter. Display order comes from the default
 * list and the saved list there, not from declaration order here.
 */
package br.com.midatec.afv.pedido.item.settings;

import br.com.midatec.afv.R;

public enum ItemCard {
    /**
     * Only included in the default cards when multi-instance items are on and future stock
     * selection is off. It is removed from every list returned by ItemCardViewPreferences.get
     * while future stock selection is allowed.
     */
    VENDA_FRACIONADA {
        @Override
        public int getId() {
            return R.id.backlog_qtd_fracionada;
        }

        @Override
        public int getTitle() {
            return R.string.backlog_titulo_venda_fracionada;
        }
    },
    ULTIMA_VENDA {
        @Override
        public int getId() {
            return R.id.itemUltimaVenda;
        }

        @Override
        public int getTitle() {
            return R.string.itempedido_ultima_venda_titulo;
        }
    },

    ULTIMAS_VENDAS_GRUPO {
        @Override
        public int getId() {
            return R.id.itemUltimaVendaGrupo;
        }

        @Override
        public int getTitle() {
            return R.string.itempedido_ultima_venda_grupo_titulo;
        }
    },

    TOTAIS {
        @Override
        public int getId() {
            return R.id.itemTotais;
        }

        @Override
        public int getTitle() {
            return R.string.item_informacoes;
        }
    },
    HISTORICO {
        @Override
        public int getId() {
            return R.id.itemHistorico;
        }

        @Override
        public int getTitle() {
            return R.string.item_pedido_historico;
        }
    },

    ASSISTENTE_VENDAS {
        @Override
        public int getId() {
            return R.id.itemAssitenteVendas;
        }

        @Override
        public int getTitle() {
            return R.string.assistente_vendas;
        }
    },

    IMPOSTOS {
        @Override
        public int getId() {
            return R.id.itemImpostos;
        }

        @Override
        public int getTitle() {
            return R.string.impostos;
        }
    };


    /**
     * Resource id of the card's view, also compared against the ids passed to
     * ItemCardViewPreferences.get.
     */
    public abstract int getId();

    /**
     * String resource for the card's title in the settings list.
     */
    public abstract int getTitle();
}
