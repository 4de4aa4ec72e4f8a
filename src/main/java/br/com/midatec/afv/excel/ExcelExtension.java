/*
 * Spreadsheet file types whose toString gives the dotted lowercase extension, for example ".xlsx".
 */
package br.com.midatec.afv.excel;

public enum ExcelExtension {
	XLS, XLSX;

	@Override
	public String toString() {
		return ".".concat(name().toLowerCase());
	}
}
