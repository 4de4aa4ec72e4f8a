/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package br.com.midatec.afv.roteiro;

public class InserirFuroRoteiroException extends Exception {

    public InserirFuroRoteiroException(final String message){
        super(message);
    }
}
