package br.com.midatec.afv.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.IOException;

/**
 * Cell event that draws its own text at layout time, cutting it and appending "..." when it is
 * wider than the cell.
 */
public class TruncateContent implements PdfPCellEvent {

    /** The content of the cell that needs to be truncated. */
    protected String content;
    /** The Font of the cell. */
    protected final Font font;

    /**
     * Create a TruncateContent object.
     * @param content the content of the cell
     * @param font the font of the cell
     */
    public TruncateContent(String content, Font font) {
        this.content = content;
        this.font = font;
    }

    /**
     * Truncates the text that doesn't fit in the cell.
     * @see com.itextpdf.text.pdf.PdfPCellEvent#cellLayout(
     * com.itextpdf.text.pdf.PdfPCell,
     * com.itextpdf.text.Rectangle,
     * com.itextpdf.text.pdf.PdfContentByte[])
     */
    @Override
    public void cellLayout(PdfPCell cell, Rectangle position,
            PdfContentByte[] canvases) {
        try {
            // Widths are measured with the default base font at the cell font's size.
            BaseFont bf = BaseFont.createFont();
            float width = position.getWidth();
            int n = content.length();
            String text = content;
            // Text that fits is drawn unchanged. Empty content never enters this branch.
            if (width < bf.getWidthPoint(
                    content, font.getSize())) {
                // Room for the "..." is reserved first. Characters are then counted while width
                // stays positive. For example, a 50 pt cell with "..." at 8 pt leaves 42 pt: eight
                // 5 pt characters fit (2 pt left), and the ninth stops the loop.
                width -= bf.getWidthPoint("...", font.getSize());
                int i = 0;
                while (i < n) {
                    width -= bf.getWidthPoint(
                            content.charAt(i), font.getSize());
                    if (width > 0) {
                        i++;
                    }
                    else {
                        break;
                    }
                }
                text = content.substring(0, i) + "...";
            }
            // The text is drawn on the text canvas, inside the cell's rectangle.
            PdfContentByte canvas = canvases[PdfPTable.TEXTCANVAS];
            ColumnText ct = new ColumnText(canvas);
            ct.setSimpleColumn(position);
            ct.addElement(new Paragraph(text, font));
            ct.go();
        } catch (DocumentException de) {
            // cellLayout cannot throw checked exceptions, so they are wrapped in iText's unchecked
            // ExceptionConverter.
            throw new ExceptionConverter(de);
        } catch (IOException ioe) {
            throw new ExceptionConverter(ioe);
        }
    }
}
