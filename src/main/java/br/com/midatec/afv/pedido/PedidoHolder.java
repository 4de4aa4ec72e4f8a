/*
 * Enum singleton holding one Pedido as a one-shot handoff: getData returns it and clears it, so
 * hasData then reports false.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Pedido;

public enum PedidoHolder {
    INSTANCE;

    private Pedido mPedido;

    public static Pedido getData() {
        Pedido p = INSTANCE.mPedido;
        INSTANCE.mPedido = null;
        return p;
    }

    public static boolean hasData() {
        return INSTANCE.mPedido != null;
    }

    public static void save(Pedido p) {
        INSTANCE.mPedido = p;
    }
}
