/*
 * Builds a landscape A4 PDF that lists each order item with its unit value including taxes and up
 * to five marked-up resale prices, and writes it to Sugestao.pdf in the folder given by
 * ApplicationPath's envioFolder(). The constructor takes the client code, company name, order
 * number and item list, either directly or from a Pedido, and sorts the items by description.
 * onCreatePDF parses the percentages and counts how many leading ones are usable. It then writes
 * the title, the order line and a column header, followed by one twelve-column table per item. The
 * header and item tables share RELATIVE_WIDTHS: the fixed builders fill seven and six cells, and
 * the setHeaderTable and setItemTable overloads fill the rest so the columns line up.
 */
package br.com.midatec.afv.pdf;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.util.FormatUtil;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PDFMailSuggestion {

    /**
     * Header labels for the first six columns, in the order getHeaderTable adds them.
     */
    private static final String CODIGO = "CÓDIGO";
    private static final String REFERENCIA = "REFERÊNCIA";
    private static final String QTDE = "QTDE.";
    private static final String DESCRICAO_DO_PRODUTO = "DESCRIÇÃO DO PRODUTO";
    private static final String MARCA_DO_PRODUTO = "MARCA";
    private static final String COD_DE_BARRAS = "CÓD. DE BARRAS";

    /**
     * Labels the seventh column, which holds the unit value with taxes in each item row.
     */
    private static final String VALOR_COM_IMP = "VR. UN + IMP";
    private static final String SUGESTAO_PARA_PRECO_DE_VENDA = "SUGESTÃO PARA PREÇO DE VENDA";
    private static final String REFERENTE_A_ORDEM = "REFERENTE À ORDEM:";

    /**
     * Twelve relative widths summing to 100, so with the tables at 100% width each value is that
     * column's percent of the page width. Columns one to seven hold code, reference, quantity,
     * description, brand, barcode and unit value with taxes. Columns eight to twelve hold the five
     * markup prices. Every header and item row must add exactly twelve cells.
     */
    private static final float[] RELATIVE_WIDTHS = new float[]{5, 9, 5, 29, 11, 10, 6, 5, 5, 5, 5, 5};

    /**
     * SMALL (8 pt) is used for every table cell; NORMAL and BOLD only for the order line and the
     * title.
     */
    public static final Font NORMAL = new Font(Font.FontFamily.HELVETICA, 12f, Font.NORMAL);
    public static final Font SMALL = new Font(Font.FontFamily.HELVETICA, 8f, Font.NORMAL);
    public static final Font BOLD = new Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD);

    /**
     * Printed only in the order line built by createOrderedInformation.
     */
    private String codCliente, razaoSocial, numeroPedido;
    /**
     * Already sorted by description when the constructor stores it; onCreatePDF writes one row per
     * entry in this order.
     */
    final List<ItemPedido> itens;

    public PDFMailSuggestion(Pedido pedido) {
        // Delegates to the four-argument constructor, so the list returned by the order's
        // getItens() is sorted in place as well.
        this(pedido.getCliente().getCodigoCliente(), pedido.getCliente().getRazaoSocial(), pedido.getNumeroPedidoERP(), pedido.getItens());
    }

    /**
     * Formats valor with a '.' decimal separator and at least two fraction digits.
     * digitosDepoisPonto only raises the maximum above two: null or anything below three keeps the
     * pattern "0.00". Example: 12.5 with 2 gives "12.50", and 3.14159 with 4 gives "3.1416" under
     * DecimalFormat's default half-even rounding. A null valor returns the pattern itself, such as
     * "0.00" or "0.0000".
     */
    public static String formataValorDecimal(Double valor, Integer digitosDepoisPonto)
    {
        String padrao = "0.00";
        if (digitosDepoisPonto != null) {
            if (digitosDepoisPonto > 2) {
                // Appends one zero per digit beyond two, so 4 yields "0.0000".
                for (int i = 2; i < digitosDepoisPonto; i++)
                    padrao = padrao + "0";
            }
        }

        DecimalFormatSymbols simbolo = new DecimalFormatSymbols();
        // Only the decimal separator is replaced; the other symbols come from the default locale,
        // but the pattern has no grouping, so no thousands separator is printed.
        simbolo.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat(padrao, simbolo);
        df.setDecimalSeparatorAlwaysShown(true);
        df.setMinimumFractionDigits(2);
        if (valor != null)
            return df.format(valor.doubleValue());
        else
            return padrao;
    }

    /**
     * Every cell in both tables is built here: no border, the given font and the given horizontal
     * alignment.
     */
    private PdfPCell getCellNoBorder(String text, Font font, int align) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(align);
        return cell;
    }

    /**
     * Units per package, falling back to 1 when the stored value is zero or negative, so both the
     * division in getValorComImpostos and the quantity multiplication in onCreatePDF stay per
     * unit.
     */
    private double getQtdEmbalagem(ItemPedido item) {
        return item.getQuantidadeEmbalagem() > 0 ? item.getQuantidadeEmbalagem() : 1;
    }

    /**
     * Unit price with taxes: the total minus the fiscal discount, divided by the quantity sold and
     * then by the units per package. Example: total 120, discount 0, sold 2, package 6 gives 120 /
     * 2 / 6 = 10.
     */
    private double getValorComImpostos(ItemPedido item, double qtdEmbalagem) {
        return ((item.getValorTotal() - item.getValorDescontoFiscal()) / item.getQuantidadeVendida()) / qtdEmbalagem;
    }

    /**
     * Each setHeaderTable overload adds exactly five cells after VR. UN + IMP. Each given
     * percentage becomes a label such as "C/ +30%", and the unused slots show "C/ %".
     */
    private void setHeaderTable(PdfPTable table, int p1) {
        table.addCell(getCellNoBorder("C/ +" + p1 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Adds six cells to finish an item row: the unit value, that value raised by p1 percent, then
     * four blanks. Example: valor 10 and p1 30 give "10.00" and 10 * 1.30 = "13.00".
     */
    private void setItemTable(PdfPTable table, double valor, double p1) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p1 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Two labelled markup columns and three placeholders.
     */
    private void setHeaderTable(PdfPTable table, int p1, int p2) {
        table.addCell(getCellNoBorder("C/ +" + p1 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p2 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Unit value and two markups, then three blanks, so the row still has twelve cells and lines
     * up under the two-label header.
     */
    private void setItemTable(PdfPTable table, double valor, double p1, double p2) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p1 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p2 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Three labelled markup columns and two placeholders.
     */
    private void setHeaderTable(PdfPTable table, int p1, int p2, int p3) {
        table.addCell(getCellNoBorder("C/ +" + p1 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p2 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p3 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Unit value and three markups, then two blanks.
     */
    private void setItemTable(PdfPTable table, double valor, double p1, double p2, double p3) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p1 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p2 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p3 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Four labelled markup columns and one placeholder.
     */
    private void setHeaderTable(PdfPTable table, int p1, int p2, int p3, int p4) {
        table.addCell(getCellNoBorder("C/ +" + p1 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p2 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p3 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p4 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Unit value and four markups, then one blank.
     */
    private void setItemTable(PdfPTable table, double valor, double p1, double p2, double p3, double p4) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p1 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p2 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p3 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p4 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * All five markup columns labelled, with no placeholder.
     */
    private void setHeaderTable(PdfPTable table, int p1, int p2, int p3, int p4, int p5) {
        table.addCell(getCellNoBorder("C/ +" + p1 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p2 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p3 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p4 + "%", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ +" + p5 + "%", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * The unit value and all five markups fill the six cells, so no blank is needed.
     */
    private void setItemTable(PdfPTable table, double valor, double p1, double p2, double p3, double p4, double p5) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p1 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p2 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p3 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p4 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder(formataValorDecimal((valor * (1 + p5 / 100)), 2), SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * A percentage counts only when it is strictly positive.
     */
    private boolean verify1Perc(double p1) {
        return p1 > 0;
    }

    /**
     * Each verify method also requires every earlier percentage to be positive, so the chain
     * measures the unbroken run of positive values that starts at p1.
     */
    private boolean verify2Perc(double p1, double p2) {
        return verify1Perc(p1) && p2 > 0;
    }

    private boolean verify3Perc(double p1, double p2, double p3) {
        return verify2Perc(p1, p2) && p3 > 0;
    }

    private boolean verify4Perc(double p1, double p2, double p3, double p4) {
        return verify3Perc(p1, p2, p3) && p4 > 0;
    }

    private boolean verifyAllPerc(double p1, double p2, double p3, double p4, double p5) {
        return verify4Perc(p1, p2, p3, p4) && p5 > 0;
    }

    /**
     * Draws a 1 pt full-width rule above and below the column header, then a small spacer
     * paragraph. onCreatePDF calls this once before the items and again after each page break,
     * reusing the same header table.
     */
    public void createHeader(Document document, PdfPTable header) throws DocumentException {
        document.add(new LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, -2));
        document.add(header);
        document.add(new LineSeparator(1f, 100f, null, Element.ALIGN_CENTER, -2));
        Paragraph spaceParagraph = new Paragraph();
        spaceParagraph.setSpacingAfter(2);
        document.add(spaceParagraph);
    }

    /**
     * Builds a line such as "code  -  company   -   REFERENTE À ORDEM:  number". setFont comes
     * before the adds so that the plain strings take the 12 pt NORMAL font.
     */
    public Paragraph createOrderedInformation() {
        Paragraph referenciaOrdem = new Paragraph();
        referenciaOrdem.setSpacingAfter(8);
        referenciaOrdem.setFont(NORMAL);
        referenciaOrdem.add(codCliente);
        referenciaOrdem.add("  -   ");
        referenciaOrdem.add(razaoSocial);
        referenciaOrdem.add("   -   ");
        referenciaOrdem.add(REFERENTE_A_ORDEM);
        referenciaOrdem.add("  ");
        referenciaOrdem.add(numeroPedido);

        return referenciaOrdem;
    }

    /**
     * The title is a Chunk that carries its own BOLD font, so the paragraph's NORMAL font does not
     * change it.
     */
    public Paragraph createTitle() {
        Paragraph titleParagraph = new Paragraph();
        titleParagraph.setAlignment(Element.ALIGN_CENTER);
        titleParagraph.setSpacingAfter(16);
        titleParagraph.setFont(NORMAL);
        titleParagraph.add(new Chunk(SUGESTAO_PARA_PRECO_DE_VENDA, BOLD));

        return titleParagraph;
    }

    /**
     * Returns only the first seven header cells; the caller must finish the row with one
     * setHeaderTable overload, whose five cells bring it to twelve.
     */
    public PdfPTable getHeaderTable() {
        //ITENS
        PdfPTable headerTable = new PdfPTable(RELATIVE_WIDTHS);
        headerTable.setWidthPercentage(100f);
        headerTable.setSpacingBefore(1);
        headerTable.setSpacingAfter(1);

        headerTable.addCell(getCellNoBorder(CODIGO, SMALL, Element.ALIGN_RIGHT));
        headerTable.addCell(getCellNoBorder(REFERENCIA, SMALL, Element.ALIGN_LEFT));
        headerTable.addCell(getCellNoBorder(QTDE, SMALL, Element.ALIGN_RIGHT));
        headerTable.addCell(getCellNoBorder(DESCRICAO_DO_PRODUTO, SMALL, Element.ALIGN_LEFT));
        headerTable.addCell(getCellNoBorder(MARCA_DO_PRODUTO, SMALL, Element.ALIGN_LEFT));
        headerTable.addCell(getCellNoBorder(COD_DE_BARRAS, SMALL, Element.ALIGN_CENTER));
        headerTable.addCell(getCellNoBorder(VALOR_COM_IMP, SMALL, Element.ALIGN_RIGHT));

        return headerTable;
    }

    /**
     * Returns the first six cells of an item row: code, reference, quantity, description, brand
     * and EAN-13. The row is complete only after a setItemTable overload adds its six cells.
     * qtdVendida arrives already multiplied by the units per package.
     */
    public PdfPTable getItemTable(ItemPedido item, double qtdVendida) {
        PdfPTable itemTable = new PdfPTable(RELATIVE_WIDTHS);
        itemTable.setWidthPercentage(100f);
        itemTable.setSpacingAfter(2);

        itemTable.addCell(getCellNoBorder(item.getCodigoProduto(), SMALL, Element.ALIGN_RIGHT));
        itemTable.addCell(getCellNoBorder(item.getReferenciaProduto(), SMALL, Element.ALIGN_LEFT));
        itemTable.addCell(getCellNoBorder(FormatUtil.toDecimal(qtdVendida, 0), SMALL, Element.ALIGN_RIGHT));
        itemTable.addCell(getCellNoBorder(item.getDescricaoProduto(), SMALL, Element.ALIGN_LEFT));
        itemTable.addCell(getCellNoBorder(item.getMarca(), SMALL, Element.ALIGN_LEFT));
        itemTable.addCell(getCellNoBorder(item.getEan13(), SMALL, Element.ALIGN_CENTER));

        return itemTable;
    }

    /**
     * Writes the PDF and returns true on success. percentuais holds up to five markup percentages;
     * empty strings are skipped, so the remaining values are packed into p1 to p5 in order.
     * Parsing happens before the try block, so a non-numeric entry (NumberFormatException) or a
     * sixth value reaches the caller as an exception instead of a false result.
     */
    public boolean onCreatePDF(String... percentuais) {
        // With no item list, nothing is written and false is returned.
        if (itens == null) return false;
        double p1 = 0, p2 = 0, p3 = 0, p4 = 0, p5 = 0;

        int indexPerc = 0;
        for (int i = 0; i < percentuais.length; i++) {
            // Example: ("10", "", "20") gives p1 = 10 and p2 = 20, because the empty string does
            // not advance indexPerc.
            if (!"".equals(percentuais[i])) {
                // indexPerc is post-incremented, so the switch receives this entry's slot; the
                // exception index is that slot, which is 5 for a sixth value.
                switch (indexPerc++) {
                    case 0:
                        // Integer.valueOf accepts only whole numbers, so "7.5" or " 10" throws.
                        // The result is widened to double for the price math.
                        p1 = Integer.valueOf(percentuais[i]);
                        break;
                    case 1:
                        p2 = Integer.valueOf(percentuais[i]);
                        break;
                    case 2:
                        p3 = Integer.valueOf(percentuais[i]);
                        break;
                    case 3:
                        p4 = Integer.valueOf(percentuais[i]);
                        break;
                    case 4:
                        p5 = Integer.valueOf(percentuais[i]);
                        break;
                    default:
                        // at most five percentages are accepted
                        throw new ArrayIndexOutOfBoundsException(indexPerc - 1);
                }
            }
        }

        // confirmation is the count of leading positive percentages, from 0 to 5, and selects
        // which overloads are used. A zero or negative value ends the run: ("10", "0", "20") gives
        // confirmation 1, so 20 never appears.
        int confirmation = 0;
        if (verifyAllPerc(p1, p2, p3, p4, p5)) confirmation = 5;
        else if (verify4Perc(p1, p2, p3, p4)) confirmation = 4;
        else if (verify3Perc(p1, p2, p3)) confirmation = 3;
        else if (verify2Perc(p1, p2)) confirmation = 2;
        else if (verify1Perc(p1)) confirmation = 1;

        try {
            //Cria documento
            Document document = new Document(PageSize.A4.rotate());
            // A FileOutputStream replaces any earlier Sugestao.pdf at that path. The writer and
            // its page event are attached before document.open(), as iText requires for output
            // from the first page on.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(ApplicationPath.getInstance().envioFolder() + "/Sugestao.pdf"));
            writer.setPageEvent(new GuaraniFooter(0));
            document.open();

            // The title and order line appear only on the first page; later pages repeat just the
            // column header.
            document.add(createTitle());
            document.add(createOrderedInformation());

            PdfPTable header = getHeaderTable();
            // Each case labels as many markup columns as confirmation allows and pairs them with
            // the matching setItemTable overload, so every row has exactly twelve cells.
            switch (confirmation) {
                case 5:
                    // The casts only shape the labels; the values came from Integer.valueOf, so
                    // they have no fraction to lose.
                    setHeaderTable(header, (int) p1, (int) p2, (int) p3, (int) p4, (int) p5);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        // The quantity shown is in units: sold quantity times units per package,
                        // so 2 packages of 6 show 12. The price uses the same qtdEmb, so it is per
                        // unit too.
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb), p1, p2, p3, p4, p5);
                        document.add(table);
                        // getVerticalPosition(true) is the current y position in points from the
                        // page bottom. Below 45, a new page is started and the header is added
                        // again before the next item.
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
                case 4:
                    setHeaderTable(header, (int) p1, (int) p2, (int) p3, (int) p4);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb), p1, p2, p3, p4);
                        document.add(table);
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
                case 3:
                    setHeaderTable(header, (int) p1, (int) p2, (int) p3);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb), p1, p2, p3);
                        document.add(table);
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
                case 2:
                    setHeaderTable(header, (int) p1, (int) p2);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb), p1, p2);
                        document.add(table);
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
                case 1:
                    setHeaderTable(header, (int) p1);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb), p1);
                        document.add(table);
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
                default:
                    // With no positive percentage, all five markup columns read "C/ %" and stay
                    // blank in every row.
                    setHeaderTable(header);
                    createHeader(document, header);
                    for (ItemPedido item : itens) {
                        double qtdEmb = getQtdEmbalagem(item);
                        PdfPTable table = getItemTable(item, item.getQuantidadeVendida() * qtdEmb);
                        setItemTable(table, getValorComImpostos(item, qtdEmb));
                        document.add(table);
                        if (writer.getVerticalPosition(true) < 45) {
                            document.newPage();
                            createHeader(document, header);
                        }
                    }
                    break;
            }

            // Closing the document finishes the PDF. Any exception raised inside the try lands in
            // the catch and yields false.
            document.close();
            return true;
        } catch (Exception e) {
            // Failures are only printed; the caller learns of them through the false result.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Variant with no percentages: five placeholder labels.
     */
    private void setHeaderTable(PdfPTable table) {
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("C/ %", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Unit value followed by five blank cells, for the case with no percentages.
     */
    private void setItemTable(PdfPTable table, double valor) {
        table.addCell(getCellNoBorder(formataValorDecimal(valor, 2), SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
        table.addCell(getCellNoBorder("", SMALL, Element.ALIGN_RIGHT));
    }

    /**
     * Sorts the given list in place before storing it, so any other holder of that list sees the
     * new order too.
     */
    public PDFMailSuggestion(String codCliente, String razaoSocial, String numeroPedido, List<ItemPedido> itens) {
        super();
        this.codCliente = codCliente;
        this.razaoSocial = razaoSocial;
        this.numeroPedido = numeroPedido;

        Collections.sort(itens, new Comparator<ItemPedido>() {
            @Override
            public int compare(ItemPedido lhs, ItemPedido rhs) {
                // Items without a description are placed after those that have one.
                String l = lhs.getDescricaoProduto(), r = rhs.getDescricaoProduto();
                // Non-null descriptions are compared with String.compareTo, which is
                // case-sensitive and compares UTF-16 code units, so "Zinco" sorts before "abacate"
                // and "Água" sorts after "Zinco".
                return (l == null ? (r == null ? 0 : 1) : (r == null ? -1 : l.compareTo(r)));
            }
        });

        this.itens = itens;
    }
}
