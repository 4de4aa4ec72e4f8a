/*
 * Checked exception that carries only a message string.
 */
package br.com.midatec.afv.excel;

public class ExcelException extends Exception {

	public ExcelException(String msg) {
		super(msg);
	}

}
