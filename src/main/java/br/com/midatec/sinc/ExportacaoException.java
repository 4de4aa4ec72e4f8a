package br.com.midatec.sinc;

/**
 * Checked exception that only carries a message text.
 */
public class ExportacaoException extends Exception {

    public ExportacaoException(String message) {
        super(message);
    }
}
