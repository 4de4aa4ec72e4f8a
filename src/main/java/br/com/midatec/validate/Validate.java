package br.com.midatec.validate;

/**
 * A rule on a value: true when the value passes it.
 */
public interface Validate<T> {

    boolean value(T value);
}
