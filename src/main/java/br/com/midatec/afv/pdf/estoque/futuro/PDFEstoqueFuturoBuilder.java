/*
 * Renders an order item's future-stock history as a nested table and draws it at an absolute
 * position on the page. The fluent setters fix position, width and number format, and must be
 * called before build. build calls get, which returns null when there is no future history; in
 * that case nothing is drawn and the height is 0. The result is a single-column container holding
 * two label lines, a header table and one five-column row table per history entry.
 */
package br.com.midatec.afv.pdf.estoque.futuro;

import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.DataUtil;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.Date;
import java.util.List;

 /**
 * Classe responsável pela criação
 * da tabela referente aos históricos
 * de estoque futuro
 *
 */
public class PDFEstoqueFuturoBuilder extends PDFEstoqueFuturo {

	private final Document document;
	private final PdfWriter writer;
	private float marginLeft;
	private float positionY;
	private float left;
	private float width;
	private int casasDecimais = 2;

	/**
	 * Read by format(double): true keeps decimals through verifyValueWithoutRound, false prints an
	 * integer through verifyIntValue.
	 */
	private boolean isEmbalagemDecimal;

	private String format(double value) {
		if(isEmbalagemDecimal) {
			return verifyValueWithoutRound(value);
		} else {
			return verifyIntValue(value);
		}
	}

	public PDFEstoqueFuturoBuilder(Document document, PdfWriter writer) {
		// One relative width per header column, totalling 7.5; with a 300pt container, Id gets
		// 300*1.5/7.5 = 60pt and each of the last two columns gets 40pt.
		super(new float[]{1.5f, 2f, 2f, 1f, 1f});
		this.document = document;
		this.writer = writer;
	}

	public float build(ItemPedido itemPedido) {
		final PdfPTable table = get(itemPedido);
		if(table != null) {
			// x is the document's left edge moved by marginLeft plus left, and y is its top moved
			// by positionY; rows 0 to -1 writes every row. The returned height tells the caller
			// how much vertical space the table used.
			table.writeSelectedRows(0, -1, document.left(marginLeft) + left, document.top(positionY), writer.getDirectContent());
			return table.getTotalHeight();
		} else {
			return 0;
		}
	}

	public PDFEstoqueFuturoBuilder casasDecimais(int casasDecimais) {
		this.casasDecimais = casasDecimais;
		return this;
	}

	public PdfPTable get(ItemPedido itemPedido) {
		final List<HistoricoEstoqueEmpresaFuturo> historicoEstoqueEmpresas = itemPedido.getSomenteHistoricoEstoquesFuturos();
		// Formatted before the empty check, so the immediate stock is read even when the method
		// then returns null.
		final String disponibilidade = format(itemPedido.getEstoqueImediatoUtilizado());
		if(historicoEstoqueEmpresas.isEmpty()) {
			return null;
		}

		final PdfPTable table = tableContainerBuilder(width);
		table.addCell(phraseBuilder("Disponibilidade imediata: ", disponibilidade + " PEÇAS"));
		table.addCell(phraseBuilder("Estoque Futuro: ", "(por local de estoque)"));
		// Header and body tables take the container's total width, so their columns line up from
		// row to row.
		final PdfPTable header = tableContentBuilder(table.getTotalWidth());
		header.addCell(cellHeaderBuilder("Id", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Descrição", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Referência", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Prev. entrega", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Qtde. vendida", Element.ALIGN_RIGHT));
		table.addCell(header);

		for(HistoricoEstoqueEmpresaFuturo estoque : historicoEstoqueEmpresas) {
			final PdfPTable body = tableContentBuilder(table.getTotalWidth());
			body.addCell(cellItemBuilder(estoque.getLocal(), Element.ALIGN_LEFT));
			body.addCell(cellItemBuilder(estoque.getLocalDescricao(), Element.ALIGN_LEFT));
			body.addCell(cellItemBuilder(estoque.getLocalReferencia(), Element.ALIGN_LEFT));
			// The Date overload of format goes through DataUtil.getDate; the quantity on the next
			// line goes through the double overload and follows isEmbalagemDecimal.
			body.addCell(cellItemBuilder(format(estoque.getDataEntrega()), Element.ALIGN_LEFT));
			body.addCell(cellItemBuilder(format(estoque.getQtdeVendida()), Element.ALIGN_RIGHT));
			table.addCell(body);
		}
		return table;
	}

	public PDFEstoqueFuturoBuilder isEmbalagemDecimal(boolean isEmbalagemDecimal) {
		this.isEmbalagemDecimal = isEmbalagemDecimal;
		return this;
	}

	public PDFEstoqueFuturoBuilder left(float left) {
	    this.left = left;
	    return this;
    }

	public PDFEstoqueFuturoBuilder marginLeft(float marginLeft) {
	    this.marginLeft = marginLeft;
	    return this;
    }

	public PDFEstoqueFuturoBuilder positionY(float positionY) {
		this.positionY = positionY;
		return this;
	}

	public PDFEstoqueFuturoBuilder width(float width) {
		this.width = width;
		return this;
	}

	/**
	 * Chosen at compile time for Date arguments, so dates never go through the decimal or integer
	 * formatting.
	 */
	private String format(Date value) {
		return DataUtil.getDate(value);
	}

}
