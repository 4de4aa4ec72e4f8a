/*
 * A single yes-or-no check on whether a typed password is accepted.
 */
package br.com.midatec.afv.validation;

public interface PassWordValidator {

    boolean accept(String senha);
}
