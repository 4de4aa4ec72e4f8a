/*
 * Plain holder for a list of order-type strings and three boolean flags, verificarLista,
 * permiteTodos and bloquear, all of which start false until set; the class itself applies none of
 * them.
 */
package br.com.midatec.afv.pedido;

import java.util.List;

public class TipoPedidoEstoquePerm {

    private List<String> tipoPedidoEstoques;
    private boolean verificarLista;
    private boolean permiteTodos;
    private boolean bloquear;

    public List<String> getTipoPedidoEstoques() {
        return tipoPedidoEstoques;
    }

    public boolean isBloquear() {
        return bloquear;
    }

    public boolean isPermiteTodos() {
        return permiteTodos;
    }

    public boolean isVerificarLista() {
        return verificarLista;
    }

    public void setBloquear(boolean bloquear) {
        this.bloquear = bloquear;
    }

    public void setPermiteTodos(boolean permiteTodos) {
        this.permiteTodos = permiteTodos;
    }

    /**
     * The caller's list reference is kept as is, so later changes to that list are visible through
     * getTipoPedidoEstoques; it stays null until this is called.
     */
    public void setTipoPedidoEstoques(List<String> tipoPedidoEstoques) {
        this.tipoPedidoEstoques = tipoPedidoEstoques;
    }

    public void setVerificarLista(boolean verificarLista) {
        this.verificarLista = verificarLista;
    }
}
