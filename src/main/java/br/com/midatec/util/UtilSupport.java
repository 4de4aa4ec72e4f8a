/*
 * Declares an empty abstract class that carries no state or methods.
 */
package br.com.midatec.util;

public abstract class UtilSupport {
}
