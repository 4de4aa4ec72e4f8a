/*
 * Draws the split-sale delivery instances as a titled table at an absolute position on the page.
 * Set margin, offset, vertical position and width before calling build, which delegates to get. A
 * null or empty list draws nothing and returns height 0. Each instance becomes its own four-column
 * row table inside a single-column container.
 */
package br.com.midatec.afv.pdf.venda.fracionada;

import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.util.StringUtils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.List;

public class PDFVendaFracionadaBuilder extends PDFVendaFracionada {

	private final Document document;
	private final PdfWriter writer;
	private float marginLeft;
	private float positionY;
	private float left;
	private float width;

	public PDFVendaFracionadaBuilder(Document document, PdfWriter writer) {
		// Four relative widths totalling 4.0; a 400pt container gives order number 120pt, quantity
		// 60pt, date 100pt and notes 120pt.
		super(new float[] {1.2f, 0.6f, 1f, 1.2f});

		this.document = document;
		this.writer = writer;
	}

	public float build(List<ItemPedidoMultiInstancia> pedidoMultiInstancias) {
		final PdfPTable table = get(pedidoMultiInstancias);
		if(table != null) {
			// Drawn from the left edge plus marginLeft and left, and down from the top by
			// positionY; all rows are written, and their height is returned.
			table.writeSelectedRows(0, -1, document.left(marginLeft) + left, document.top(positionY), writer.getDirectContent());
			return table.getTotalHeight();
		}else{
			return 0;
		}
	}

	public PdfPTable get(List<ItemPedidoMultiInstancia> pedidoMultiInstancias) {
		if(pedidoMultiInstancias == null || pedidoMultiInstancias.isEmpty()) {
			return null;
		}

        final PdfPTable table = tableContainerBuilder(width);
		// Title line only, so the value chunk is empty.
		table.addCell(phraseBuilder("Venda Fracionada: ", ""));
		final PdfPTable header = tableContentBuilder(table.getTotalWidth());
		header.addCell(cellHeaderBuilder("N° ordem de compra", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Quantidade", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Data de entrega", Element.ALIGN_LEFT));
		header.addCell(cellHeaderBuilder("Observações", Element.ALIGN_LEFT));
		table.addCell(header);

		for(ItemPedidoMultiInstancia item : pedidoMultiInstancias) {
			final PdfPTable body = tableContentBuilder(table.getTotalWidth());
            // A null value shows " - " centred. A blank non-null string is printed as it is, but
            // still centred, because isNullOrBlank is true for it; for example, "" prints empty
            // and centred.
            body.addCell(cellItemBuilder(item.getNumOrdemCompra() != null ? item.getNumOrdemCompra() : " - ",
                    StringUtils.isNullOrBlank(item.getNumOrdemCompra()) ? Element.ALIGN_CENTER : Element.ALIGN_LEFT));
            // The quantity is converted with String.valueOf and gets no decimal formatting; it is
            // always left-aligned.
            body.addCell(cellItemBuilder(String.valueOf(item.getQuantidade()), Element.ALIGN_LEFT));
			body.addCell(cellItemBuilder(item.getDataEntrega() != null ? item.getDataEntrega() : " - ",
                    StringUtils.isNullOrBlank(item.getDataEntrega()) ? Element.ALIGN_CENTER : Element.ALIGN_LEFT));
            body.addCell(cellItemBuilder((item.getObservacao() != null ? item.getObservacao() : " - "),
                    StringUtils.isNullOrBlank(item.getObservacao()) ? Element.ALIGN_CENTER : Element.ALIGN_LEFT));
			table.addCell(body);
		}
		return table;
	}

	public PDFVendaFracionadaBuilder left(float left) {
	    this.left = left;
	    return this;
    }

	public PDFVendaFracionadaBuilder marginLeft(float marginLeft) {
	    this.marginLeft = marginLeft;
	    return this;
    }

	public PDFVendaFracionadaBuilder positionY(float positionY) {
		this.positionY = positionY;
		return this;
	}

	public PDFVendaFracionadaBuilder width(float width) {
		this.width = width;
		return this;
	}
}
