/*
 * Checked exception whose message appends a fixed exceeded-discount-or-surcharge note.
 */
package br.com.midatec.afv.produto;

@Deprecated
public class UltrapassaLimitesException extends Exception {

    public UltrapassaLimitesException(String message) {
        super(message + " ultrapassa desconto ou acréscimo máximo ");
    }

}
