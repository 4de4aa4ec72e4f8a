/*
 * Declares an empty abstract class with no fields or methods.
 */
package br.com.midatec.sinc.util;

public abstract class SincBase {
}
