/*
 * Empty abstract base type; subclasses inherit only its public no-argument constructor.
 */
package br.com.midatec.afv.pedido;

public abstract class PedidoBase {

    public PedidoBase() {
    }
}
