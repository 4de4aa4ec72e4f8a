/*
 * Draws a footer table near the bottom of each PDF page when iText raises the end-of-page event.
 * In order mode it writes an availability notice, then a two-column row with the issuer line on
 * the left and the order number with the page number on the right. In catalog mode it writes only
 * a centered page number, and only from page 2 onward. The footer table is rebuilt on every call,
 * and its height is stored for getTotalHeight.
 */
package br.com.midatec.afv.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class GuaraniFooter extends PdfPageEventHelper {

    /**
     * Rebuilt on each onEndPage call, so it only ever holds the footer of the page that just
     * ended.
     */
    private PdfPTable table;

    /**
     * Height of the last footer drawn; it stays 0 until a footer has actually been written, for
     * example after catalog page 1 only.
     */
    private float totalHeight;

    /**
     * Offset passed to document.left(...), so it is measured from the document's left margin, not
     * from the page edge.
     */
    private float left;

    private String numeroPedido;

    private boolean isCatalogo;

    /**
     * Leaves numeroPedido null and isCatalogo false, which gives the order-style footer with a
     * blank where the order number would go.
     */
    public GuaraniFooter(float left) {
        this.left = left;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    public void onEndPage(PdfWriter writer, Document document) {
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(0);
        // A total width must be set before getTotalHeight and writeSelectedRows can lay the table
        // out at an absolute position.
        table.setTotalWidth(500);
        if (!isCatalogo) {
            PdfPCell pdfPCell = new PdfPCell(new Phrase("** A disponibilidade das quantidades poderá variar conforme estoque da empresa.", GuaraniPDF.small));
            pdfPCell.setBorder(0);
            pdfPCell.setHorizontalAlignment(Element.ALIGN_LEFT);

            table.addCell(pdfPCell);

            final PdfPTable pdfPTable = new PdfPTable(new float[]{70, 30});
            PdfPCell geradoPor = new PdfPCell(new Phrase("Gerado e emitido por Empresa Exemplo Ltda - comercial@empresa.example", GuaraniPDF.smallBold));
            geradoPor.setBorder(0);
            geradoPor.setHorizontalAlignment(Element.ALIGN_LEFT);

            pdfPTable.addCell(geradoPor);

            // With numeroPedido "123" on page 2 this reads "Nº Pedido: 123 | Página: 2"; with null
            // the text starts with blanks instead.
            PdfPCell dadosPagina = new PdfPCell(new Phrase((numeroPedido != null ? "Nº Pedido: " + numeroPedido : " ") + " | Página: " + document.getPageNumber(), GuaraniPDF.small));
            dadosPagina.setBorder(0);
            dadosPagina.setHorizontalAlignment(Element.ALIGN_RIGHT);

            pdfPTable.addCell(dadosPagina);

            table.addCell(pdfPTable);
            totalHeight = table.getTotalHeight();
            // Pages whose rotation equals a rotated A4 page are written at y=30 and all others at
            // y=50; y is measured up from the bottom edge.
            table.writeSelectedRows(0, -1, document.left(left), document.getPageSize().getRotation() == PageSize.A4.rotate().getRotation() ? 30 : 50, writer.getDirectContent());
            return;
        }

        if (document.getPageNumber() > 1) {
            PdfPCell dadosPagina = new PdfPCell(new Phrase(String.valueOf(document.getPageNumber()), GuaraniPDF.small));
            dadosPagina.setBorder(0);
            dadosPagina.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(dadosPagina);
            totalHeight = table.getTotalHeight();
            table.writeSelectedRows(0, -1, document.left(left), document.getPageSize().getRotation() == PageSize.A4.rotate().getRotation() ? 15 : 30, writer.getDirectContent());
        }
    }

    public GuaraniFooter(String numeroPedido, boolean isCatalogo) {
        this.left = 20;
        this.numeroPedido = numeroPedido;
        this.isCatalogo = isCatalogo;
    }
}
