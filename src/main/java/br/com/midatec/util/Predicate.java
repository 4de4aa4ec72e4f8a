/*
 * One-method test over a value of type T; apply returns true when it matches.
 */
package br.com.midatec.util;

public interface Predicate<T> {
    boolean apply(T obj);
}
