/*
 * Scope annotation tying bindings to one PedidoMultilojaComponent's lifetime.
 */
package br.com.midatec.afv.app;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PedidoMultilojaScope {
}
