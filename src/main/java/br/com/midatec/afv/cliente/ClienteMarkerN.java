/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.com.midatec.afv.cliente;

public abstract class ClienteMarkerN {
}
