/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package br.com.midatec.afv.roteiro;

public class InserirItemRelatorioVisitaException extends Exception {

    public InserirItemRelatorioVisitaException(final String message){
        super(message);
    }
}
