/*
 * Abstract base of cell, phrase and table factories for the split-sale table, built the same way
 * as the future-stock base. The constructor's column widths shape every content table. The
 * borderless single-column container holds those tables as rows. Header cells use the bold small
 * font, and item cells use the plain small font with no vertical padding.
 */
package br.com.midatec.afv.pdf.venda.fracionada;

import br.com.midatec.afv.pdf.GuaraniPDF;
import br.com.midatec.util.log.MyLog;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

abstract class PDFVendaFracionada extends GuaraniPDF {

	/**
	 * Relative widths; the array length sets the column count of every content table.
	 */
	private final float[] columns;

	protected PDFVendaFracionada(float[] columns) {
		this.columns = columns;
	}

	protected PdfPCell cellBuilder(String value, Font font, int alignment) {
		PdfPCell cell = getItemCell(value, font, alignment, 5);
		cell.setUseDescender(true);
		// Makes the font's ascender and descender count in the cell's vertical spacing.
		cell.setUseAscender(true);

		return cell;
	}

	protected PdfPCell cellHeaderBuilder(String value, int alignment) {
		return cellBuilder(value, GuaraniPDF.smallBold, alignment);
	}

	protected PdfPCell cellItemBuilder(String value, int alignment) {
		final PdfPCell cell = cellBuilder(value, GuaraniPDF.small, alignment);
		cell.setPaddingBottom(0);
		cell.setPaddingTop(0);
		return cell;
	}

	protected Phrase phraseBuilder(String nomeTabela, String texto) {
		final Phrase phrase = new Phrase();
		// The label chunk is bold and the text chunk plain, both in one phrase and so on one line.
		phrase.add(new Chunk(nomeTabela, smallBold));
		phrase.add(new Chunk(texto, small));
		return phrase;
	}

	protected PdfPTable tableBuilder(float total, int columns) {
		final PdfPTable table = new PdfPTable(columns);

		// Width is fixed and locked only when positive; otherwise iText keeps its relative sizing.
		if(total > 0){
			table.setTotalWidth(total);
			table.setLockedWidth(true);
		}

		return table;
	}

	protected PdfPTable tableContainerBuilder(float total) {
		final PdfPTable table = tableBuilder(total, 1);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.getDefaultCell().setUseDescender(true);
		table.getDefaultCell().setUseAscender(true);
		table.getDefaultCell().setPadding(2f);

		if(total > 0){
			table.setLockedWidth(true);
		}

		return table;
	}

	protected PdfPTable tableContentBuilder(float total) {
		final PdfPTable table = tableBuilder(total, columns.length);
		try {
			// The widths array always matches the column count, because the count comes from
			// columns.length; a DocumentException is logged and the table is still returned.
			table.setWidths(columns);
		} catch (DocumentException e) {
			MyLog.e(e);
		}
		return table;
	}


}
