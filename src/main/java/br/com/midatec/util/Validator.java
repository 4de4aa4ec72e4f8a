/*
 * Single-method contract for objects that run their own validation on demand.
 */
package br.com.midatec.util;

public interface Validator {
    void validate();
}
