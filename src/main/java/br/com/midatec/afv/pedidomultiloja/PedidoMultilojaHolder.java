/*
 * Keeps one PedidoMultiloja in an enum singleton for a one-time handoff. getData returns the order
 * and clears it, so later calls return null until save is called again.
 */
package br.com.midatec.afv.pedidomultiloja;

public enum PedidoMultilojaHolder {
    INSTANCE;

    private PedidoMultiloja mPedido;

    public static PedidoMultiloja getData() {
        PedidoMultilojaHolder instance = INSTANCE;
        PedidoMultiloja buffer = instance.mPedido;
        instance.mPedido = null;
        return buffer;
    }

    public static boolean hasData() {
        return INSTANCE.mPedido != null;
    }

    public static void save(PedidoMultiloja pedido) {
        INSTANCE.mPedido = pedido;
    }
}
