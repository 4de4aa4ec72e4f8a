/*
 * Extends Throwable directly, so catch (Exception) does not catch it. getMessage and
 * getLocalizedMessage both return customMessage, which setMessage can replace after construction.
 */
package br.com.midatec.afv.pedido.exeptions;

public class ComissaoException extends Throwable {

    private String customMessage;

    public ComissaoException(String message){
        this.customMessage = message;
    }

    @Override
    public String getLocalizedMessage() {
        return customMessage;
    }

    @Override
    public String getMessage() {
        return customMessage;
    }

    public void setMessage(String message){
        this.customMessage = message;
    }

}
