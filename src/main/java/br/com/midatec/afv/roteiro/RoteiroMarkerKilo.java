/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package br.com.midatec.afv.roteiro;

public abstract class RoteiroMarkerKilo {
}
