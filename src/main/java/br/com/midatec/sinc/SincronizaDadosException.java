/*
 * Checked exception that carries only a message.
 */
package br.com.midatec.sinc;

public class SincronizaDadosException extends Exception {
	public SincronizaDadosException(String string) {
		super(string);
	}
}
