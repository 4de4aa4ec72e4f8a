/*
 * Abstract base for PDF builders, holding the shared state and helpers. It provides static fonts,
 * which the footer class in the same package also uses, margin fields and an A4 document factory.
 * It also has a reusable line separator, many PdfPCell factories that differ in border, alignment,
 * padding and height, and helpers that turn numbers into display strings. Subclasses are expected
 * to adjust the margin fields before calling createDocument, because the margins are read only at
 * that moment.
 */
package br.com.midatec.afv.pdf;

import android.graphics.RectF;

import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

public abstract class GuaraniPDF {

    /**
     * Decimal places used by the single-argument verifyValue and verifyValueComNegativo overloads.
     */
    protected static final int CASAS_DECIMAIS_EXIBICAO = 2;
    /**
     * Single space returned in place of null or empty text.
     */
    protected static final String PHRASE = " ";
    protected static final float LINE_SEPARATOR_WIDTH = 0.5f;
    /**
     * Not referenced inside this class; the subclasses can use it as a padding value.
     */
    protected static final float PADDING_TOP = -4f;

    protected static final Font undFont = new Font(Font.FontFamily.HELVETICA, 12, Font.UNDERLINE);
    protected static final Font boldFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD);
    protected static final Font subFont = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
    protected static final Font mediumFont = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    protected static final Font smallBold = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
    protected static final Font small = new Font(Font.FontFamily.HELVETICA, 7);
    protected static final Font greenBold = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, new BaseColor(42, 162, 46));
    protected static final Font greenSmall = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, new BaseColor(42, 162, 46));
    protected static final Font greenBold12 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, new BaseColor(42, 162, 46));
    /**
     * Despite its name, this font is 12 pt, the same as greenBold12.
     */
    protected static final Font greenBold10 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD, new BaseColor(42, 162, 46));
    protected static final Font greenSmall8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, new BaseColor(42, 162, 46));
    protected static final Font greenSymbol8 = new Font(Font.FontFamily.SYMBOL, 8, Font.NORMAL, new BaseColor(42, 162, 46));
    protected static final Font small6 = new Font(Font.FontFamily.HELVETICA, 6);
    protected static final Font small6Bold = new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD);
    protected static final Font greenMediumFont = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL, new BaseColor(42, 162, 46));

    /**
     * Read by createDocument in left, right, top, bottom order for the Document constructor, while
     * these fields are declared top-first.
     */
    protected float marginPdfTop = 5;
    protected float marginPdfRight = 12;
    protected float marginPdfBottom = 12;
    protected float marginPdfLeft = 12;

    /**
     * Built once per instance through the overridable getLineSeparator, so an override changes
     * every line that addLineSeparator draws.
     */
    private final LineSeparator lineSeparator = getLineSeparator();

    protected GuaraniPDF() {}

    /**
     * Draws a horizontal line between the left and right margins, each moved inward by
     * padding.left and padding.right, at height + padding.top below the top margin. It returns the
     * vertical space the line uses, so the caller can advance its running height. For example,
     * padding top 4 and bottom 4 with the 0.5 width returns 8.5.
     */
    protected float addLineSeparator(Document document, PdfWriter writer, float height, RectF padding) {
        lineSeparator.drawLine(writer.getDirectContent(), document.left(padding.left), document.right(padding.right), document.top(height + padding.top));
        return padding.top + padding.bottom + lineSeparator.getLineWidth();
    }

    protected Document createDocument() {
        return new Document(PageSize.A4, marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
    }

    /**
     * Only vertical alignment is set from the argument, and horizontal alignment keeps the cell's
     * default.
     */
    protected PdfPCell getItemCell(String cellValue, Font cellFont, int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, cellFont));
        cell.setVerticalAlignment(alignment);
        cell.setBorder(0);
        return cell;
    }

    protected LineSeparator getLineSeparator() {
        LineSeparator ls = new LineSeparator();
        ls.setLineWidth(LINE_SEPARATOR_WIDTH);
        ls.setLineColor(BaseColor.BLACK);
        return ls;
    }

    /**
     * Formats the value with zero decimal places via FormatUtil.
     */
    protected String verifyIntValue(double value) {
        return FormatUtil.toDecimal(value, 0);
    }

    /**
     * Passes the value through MathUtil.Arre at two places, then formats it with two decimals and
     * keeps negative values, unlike verifyValue.
     */
    protected String verifyValueComNegativo(double value) {
        return verifyValueComNegativo(MathUtil.Arre(value, CASAS_DECIMAIS_EXIBICAO), CASAS_DECIMAIS_EXIBICAO);
    }

    /**
     * The value must not be null, because toString on a null Double throws NullPointerException.
     */
    protected String verifyValueWithoutRound(Double value) {
        return value.toString();
    }

    protected String verifyValueComNegativo(double value, int casas) {
        return FormatUtil.toDecimal(value, casas);
    }

    /**
     * Same rounding path as verifyValueComNegativo, but the two-argument overload clamps negatives
     * to zero.
     */
    protected String verifyValue(double value) {
        return verifyValue(MathUtil.Arre(value, CASAS_DECIMAIS_EXIBICAO), CASAS_DECIMAIS_EXIBICAO);
    }

    protected String verifyValue(String value) {
        return !StringUtils.isNullOrEmpty(value) ? value : PHRASE;
    }

    /**
     * Any value that is not positive, negative or zero, is formatted as 0 with the given number of
     * places, so -5 becomes the formatted zero.
     */
    protected String verifyValue(double value, int casas) {
        return FormatUtil.toDecimal(value > 0 ? value : 0, casas);
    }

    /**
     * Keeps PdfPCell's default border, unlike getItemCell, and sets only vertical alignment.
     */
    protected PdfPCell getItemCellBorder(String cellValue, Font cellFont, int alignment) {
        PdfPCell cellDescp = new PdfPCell(new Phrase(cellValue, cellFont));
        cellDescp.setVerticalAlignment(alignment);
        return cellDescp;
    }

    /**
     * setPadding applies the value to all four sides, not only the top, and the default border is
     * kept.
     */
    protected PdfPCell getItemCell(String cellValue, Font cellFont, int horizontalAlignment, float paddingTop) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, cellFont));
        cell.setHorizontalAlignment(horizontalAlignment);
        cell.setPadding(paddingTop);
        return cell;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont) {
        final PdfPCell cellTexto = new PdfPCell(new Phrase(cellValue, cellFont));
        cellTexto.setBorder(Rectangle.NO_BORDER);
        return cellTexto;
    }

    protected PdfPCell getItemCellBorder(String cellValue, Font cellFont, int horizontalAlignment, int verticalAlignment) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, cellFont));
        cell.setHorizontalAlignment(horizontalAlignment);
        cell.setVerticalAlignment(verticalAlignment);
        return cell;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, int horizontalAlignment, int verticalAlignment) {
        PdfPCell pdfPCellSup = new PdfPCell(new Phrase(cellValue, cellFont));
        pdfPCellSup.setBorder(Rectangle.NO_BORDER);
        pdfPCellSup.setHorizontalAlignment(horizontalAlignment);
        pdfPCellSup.setVerticalAlignment(verticalAlignment);
        return pdfPCellSup;
    }

    protected PdfPCell getItemCell(String cellValue, Font cellFont, int horizontalAlignment, int verticalAlignment) {
        PdfPCell cell = new PdfPCell(new Phrase(cellValue, cellFont));
        cell.setHorizontalAlignment(horizontalAlignment);
        cell.setVerticalAlignment(verticalAlignment);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * The cell's visible phrase is a run of spaces that gives it a one-line height in the given
     * font. The real text and font are handed to a TruncateContent cell event attached to the
     * cell.
     */
    protected PdfPCell getPdfPCellNoBorderTruncate(String text, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase("                                ", font));
        cell.setBorder(Rectangle.NO_BORDER);
        TruncateContent truncateContent = new TruncateContent(text, font);
        cell.setCellEvent(truncateContent);
        return cell;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, float paddingTop) {
        PdfPCell cellPrincipal = new PdfPCell(new Phrase(cellValue, cellFont));
        cellPrincipal.setBorder(Rectangle.NO_BORDER);
        cellPrincipal.setPaddingTop(paddingTop);
        return cellPrincipal;
    }

    /**
     * The phrase uses iText's default font, and the height acts as a minimum, so longer content
     * can still grow the cell.
     */
    protected PdfPCell getPdfPCellNoBorder(String cellValue, float fixedHeight) {
        PdfPCell cellVazio = new PdfPCell(new Phrase(cellValue));
        cellVazio.setBorder(Rectangle.NO_BORDER);
        cellVazio.setMinimumHeight(fixedHeight);
        return cellVazio;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, int horizontalAlignment) {
        PdfPCell cellVenda = new PdfPCell(new Phrase(cellValue, cellFont));
        cellVenda.setBorder(Rectangle.NO_BORDER);
        cellVenda.setHorizontalAlignment(horizontalAlignment);
        return cellVenda;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, float fixedHeightCell, float paddingTop) {
        final PdfPCell pdfPCell = new PdfPCell(new Phrase(cellValue, cellFont));
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.setMinimumHeight(fixedHeightCell);
        pdfPCell.setPaddingTop(paddingTop);
        return pdfPCell;
    }

    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, int horizontalAlignment, float paddingTop) {
        final PdfPCell pdfPCell = new PdfPCell(new Phrase(cellValue, cellFont));
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.setHorizontalAlignment(horizontalAlignment);
        pdfPCell.setPaddingTop(paddingTop);
        return pdfPCell;
    }

    /**
     * Passing true keeps the text on one line instead of wrapping it within the cell width.
     */
    protected PdfPCell getPdfPCellNoBorder(String cellValue, Font cellFont, boolean isEspacoEmBranco) {
        PdfPCell pdfPCell = new PdfPCell(new Phrase(cellValue, cellFont));
        pdfPCell.setBorder(Rectangle.NO_BORDER);
        pdfPCell.setNoWrap(isEspacoEmBranco);
        return pdfPCell;
    }
}
