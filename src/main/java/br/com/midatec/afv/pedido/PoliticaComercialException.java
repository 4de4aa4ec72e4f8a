/*
 * Checked error carrying only a message; since it extends Throwable, catch (Exception) blocks do
 * not catch it.
 */
package br.com.midatec.afv.pedido;

public class PoliticaComercialException extends Throwable {

    public PoliticaComercialException(String msg){

        super(msg);

    }
}
