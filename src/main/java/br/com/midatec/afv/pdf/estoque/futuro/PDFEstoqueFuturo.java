/*
 * Abstract base that builds the iText cells, phrases and tables used by the future-stock table.
 * Subclasses pass relative column widths to the constructor, and tableContentBuilder uses them for
 * every row table. tableContainerBuilder makes a borderless single-column table meant to hold
 * those row tables. Cells come from the inherited getItemCell and are then tuned for header or
 * item use.
 */
package br.com.midatec.afv.pdf.estoque.futuro;

import br.com.midatec.afv.pdf.GuaraniPDF;
import br.com.midatec.util.log.MyLog;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

abstract class PDFEstoqueFuturo extends GuaraniPDF {

	/**
	 * Relative column widths; the array length is the column count of every content table, so five
	 * entries give five columns.
	 */
	private final float[] columns;

	protected PDFEstoqueFuturo(float[] columns) {
		this.columns = columns;
	}

	protected PdfPCell cellBuilder(String value, Font font, int alignment) {
		PdfPCell cell = getItemCell(value, font, alignment, 5);
		// Counts the font's ascender and descender in the cell's vertical spacing, so text sits
		// inside the cell rather than against its edges.
		cell.setUseDescender(true);
		cell.setUseAscender(true);
		return cell;
	}

	protected PdfPCell cellHeaderBuilder(String value, int alignment) {
		return cellBuilder(value, smallBold, alignment);
	}

	protected PdfPCell cellItemBuilder(String value, int alignment) {
		final PdfPCell cell = cellBuilder(value, small, alignment);
		// Item cells drop top and bottom padding, so body rows are tighter than header rows built
		// with the same base cell.
		cell.setPaddingBottom(0);
		cell.setPaddingTop(0);
		return cell;
	}

	protected Phrase phraseBuilder(String label, String value) {
		final Phrase phrase = new Phrase();
		phrase.add(new Chunk(label, smallBold));
		phrase.add(new Chunk(value, small));
		return phrase;
	}

	protected PdfPTable tableBuilder(float width, int columns) {
		final PdfPTable table = new PdfPTable(columns);
		// Only a positive width is fixed and locked; zero or less leaves the table with iText's
		// default relative sizing.
		if(width > 0) {
			table.setTotalWidth(width);
			table.setLockedWidth(true);
		}
		return table;
	}

	protected PdfPTable tableContainerBuilder(float width) {
		final PdfPTable table = tableBuilder(width, 1);
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.getDefaultCell().setUseDescender(true);
		table.getDefaultCell().setUseAscender(true);
		table.getDefaultCell().setPadding(2f);
		return table;
	}

	protected PdfPTable tableContentBuilder(float width) {
		final PdfPTable table = tableBuilder(width, columns.length);
		try {
			// The column count is always columns.length, so the widths array matches it; any
			// DocumentException is only logged, and the table is returned anyway.
			table.setWidths(columns);
		} catch (DocumentException e) {
			MyLog.e(e);
		}
		return table;
	}

}
