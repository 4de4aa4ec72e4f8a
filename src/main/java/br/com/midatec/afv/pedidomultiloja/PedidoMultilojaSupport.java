/*
 * Empty abstract class that declares no fields or methods.
 */
package br.com.midatec.afv.pedidomultiloja;

public abstract class PedidoMultilojaSupport {
}
