/*
 * Builds a one-page payment-slip PDF for a Titulo and returns an e-mail Intent that attaches it.
 * create binds an iText writer to a new file in the send folder, then createBoletoTitulo draws six
 * bordered tables one under another at fixed page coordinates. Each row method returns its own
 * height, and that height moves the next row down. The rows read the titulo, the company and the
 * optional barcode image file given to the constructor, and the typed line (linha digitável)
 * supplies the bank code and the nosso número. The document must be closed after every row is
 * drawn and before the path goes into the Intent.
 */
package br.com.midatec.afv.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * createDocument, the marginPdf values, the small and smallBold fonts and getPdfPCellNoBorder are
 * not declared here, so they come from GuaraniPDF.
 */
public class PDFTitulo extends GuaraniPDF {

    /**
     * Label texts printed on the slip, in Portuguese, exactly as they appear in the PDF.
     */
    private final static String BANCO = "Banco";
    private final static String MESSAGE = "Use este código de barras para pagamento no bankline";
    private final static String LOCAL_PAGAMENTO = "Local de pagamento";
    private final static String PAGAVEL_EM = "Pagável em qualquer banco, mesmo após vencimento.";
    private static final String VENCIMENTO = "Vencimento";
    private static final String VALOR_TOTAL = "Valor do doc";
    private final static String BENEFICIARIO = "Beneficiário";
    private final static String DATA_DOCUMENTO = "Data do documento";
    private final static String DATA_PROCESSAMENTO = "Processamento";
    private static final String DADOS_CLIENTE = "Sacado/Cliente";
    private static final String NUMERO_PEDIDO = "Nro do Pedido";
    private static final String NUMERO_DOCUMENTO = "Número do documento";
    private static final String USO_BANCO = "Uso do banco";
    private static final String NOSSO_NUMERO = "Nosso número";
    private static final String VALOR_COBRADO = "Valor cobrado";
    private static final String NOTAS_FISCAIS = "Notas Fiscais";
    private static final String EMITIDO_VIA = "Emitido Via";
    private static final String GUARANI_AFV = "Acme AFV";
    private static final String INSTRUCOES = "Instruções";
    private static final float GAP = 0f;
    private static final String DESCONTOS = " (-) Descontos";
    private static final String MORA_MULTA = " (-) Mora/Multa";
    private static final String OUTRAS_DEDUCOES = " (-) Outras deduções";
    private static final String OUTROS_ACRESCIMOS = " (+) Outros acréscimos";

    /**
     * Set once by the constructor. titulo, its cliente and empresa are read with no null check, so
     * all must be non-null. fileCodigoBarras may be null, and the sixth row then leaves the
     * barcode area blank.
     */
    private Titulo titulo;
    private File fileCodigoBarras;
    private Empresa empresa;

    public PDFTitulo(Titulo titulo, File fileCodigoBarras, Empresa empresa){
        this.titulo = titulo;
        this.fileCodigoBarras = fileCodigoBarras;
        this.empresa = empresa;
    }

    /**
     * Throws FileNotFoundException when the output file cannot be opened, and DocumentException
     * from iText. The e-mail is addressed to the titulo's client, and the attachment list holds
     * just this file.
     */
    public Intent create() throws DocumentException, FileNotFoundException {
        Document document = createDocument();
        // The name comes from Utils.getIdData(), so each call writes to its own file in the send
        // folder rather than a fixed name.
        String fileName = ApplicationPath.getInstance().envioFolder() + "/" + Utils.getIdData() + ".pdf";
        // The writer must be bound to the document before open(), or nothing gets written to the
        // stream.
        PdfWriter pw = PdfWriter.getInstance(document, new FileOutputStream(fileName));
        pw.setMargins(marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
        pw.setPageEmpty(true);

        // An offset of 0 makes the first row start at the document's top margin.
        float initPagePositionDocument = 0;

        document.setMarginMirroring(false);
        document.open();

        document.setMarginMirroring(false);
        document.open();

        // The running height that comes back is not used, because this is the only content on the
        // page.
        createBoletoTitulo(document, pw, initPagePositionDocument);

        // close() finishes the PDF and closes the FileOutputStream, so the file is complete on
        // disk before its path is put in the Intent.
        document.close();

        // The subject and body come from string resources. The body fills in the document number,
        // the typed line, the due date and the formatted original value.
        return Utils.geraIntentParaEnviarTituloPorEmail(GuaApp.getInstance(),
                fileName,
                titulo.getCliente().getEmail(),
                GuaApp.getInstance().getString(R.string.msg_assunto_envio_titulo, titulo.getNumeroDocumento()),
                Collections.singletonList(fileName),
                "application/pdf",
                GuaApp.getInstance().getString(R.string.msg_mensagem_email_envio_titulo,
                        titulo.getNumeroDocumento(),
                        titulo.getLinhaDigitavel(),
                        DataUtil.format(titulo.getDataVencimento()),
                        FormatUtil.toDecimalCifrao(titulo.getValorOriginal())));
    }

    /**
     * Draws the six rows in a fixed order. linhaAtual is the distance down from the top margin,
     * and it grows by each row's height so that rows stack without overlapping.
     */
    private float createBoletoTitulo(Document document, PdfWriter pw, float linhaAtual) {
        // Relative column widths that add up to 100, so they act as percentages. With a width of
        // about 531 points, the 70 share is roughly 372 points.
        float[] columnsHeaderClientOneRow = { 10f, 70f, 5f, 15f };

        // Sets the row width from the page width. For a 595-point-wide page, 595 × 0.884 + 5.3 ≈
        // 531.3 points.
        float docWidth = (document.getPageSize().getWidth() * 0.884f) + 5.3f;

        // The row methods return double, and the compound += narrows each result back to float.
        // document.top(linhaAtual) turns the offset into a y position measured from the top
        // margin.
        linhaAtual += createFirstRow(docWidth, columnsHeaderClientOneRow, document, pw, linhaAtual);
        linhaAtual += createSecondRow(docWidth, document, pw, linhaAtual);
        linhaAtual += createThirdRow(docWidth, document, pw, linhaAtual);
        linhaAtual += createFourthRow(docWidth, document, pw, linhaAtual);
        linhaAtual += createFifthRow(docWidth, document, pw, linhaAtual);
        linhaAtual += createSixthRow(docWidth, document, pw, linhaAtual);

        return linhaAtual;
    }

    /* BANCO, CODIGO DA FORMA DE PAGAMENTO E VALOR DO CODIGO DE BARRAS */
    private double createFirstRow(float docWidth, float[] columns, Document document, PdfWriter pw, float linhaAtual) {
        /* LINHA 1 */
        PdfPTable tableFirstRow = new PdfPTable(1);
        // A one-column outer table with no border holds the bordered inner table, so every row has
        // the same fixed width.
        tableFirstRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // A locked total width lets iText lay out the table and report getTotalHeight without
        // adding it to the document's flow.
        tableFirstRow.setTotalWidth(docWidth);
        tableFirstRow.setLockedWidth(true);

        // The inner table gets four cells, in this order: the bank code, the typed line, the logo
        // and the issued-via text.
        PdfPTable tableFirstRowColumns = new PdfPTable(columns);
        tableFirstRowColumns.setTotalWidth(docWidth);
        tableFirstRowColumns.setLockedWidth(false);
        tableFirstRowColumns.getDefaultCell().setBorder(Rectangle.BOX);

        PdfPTable tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.BOTTOM);
        tableAux.setTotalWidth(10);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder(BANCO, small, Element.ALIGN_CENTER));
        if (titulo.getLinhaDigitavel() != null) {
            // Uses the first three characters of the typed line, so a non-null value shorter than
            // 3 characters throws StringIndexOutOfBoundsException.
            tableAux.addCell(getPdfPCellNoBorder(titulo.getLinhaDigitavel().substring(0, 3), smallBold, Element.ALIGN_CENTER));
        } else {
            tableAux.addCell(getPdfPCellNoBorder("  ", smallBold, Element.ALIGN_CENTER));
        }

        tableFirstRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(10);
        tableAux.addCell(getPdfPCellNoBorder(titulo.getLinhaDigitavel(), smallBold, Element.ALIGN_RIGHT));
        tableFirstRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(10);

        // The cast needs the drawable resource to be a BitmapDrawable; any other kind throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(GuaApp.getInstance(), R.drawable.icone_guaapp_circular_preto)).getBitmap();

        // first convert it to a byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 80 produces the bytes that iText's Image.getInstance(byte[]) reads.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bitmapdata = bos.toByteArray();
        Image imageBitmap = null;
        try {
            imageBitmap = Image.getInstance(bitmapdata);
        } catch (BadElementException | IOException e) {
            e.printStackTrace();
        }
        imageBitmap.scaleToFit(50, 50);
        // scaleAbsolute sets both dimensions directly, so the logo is drawn at 64 × 64 points
        // whatever scaleToFit computed.
        imageBitmap.scaleAbsolute(64, 64);
        tableAux.addCell(imageBitmap);
        tableFirstRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(10);
        tableAux.addCell(getPdfPCellNoBorder(EMITIDO_VIA, small, Element.ALIGN_RIGHT));
        tableAux.addCell(getPdfPCellNoBorder(GUARANI_AFV, smallBold, Element.ALIGN_RIGHT));
        tableFirstRowColumns.addCell(tableAux);

        tableFirstRow.addCell(tableFirstRowColumns);

        // Rows 0 to -1 means all rows. They are drawn on the direct content at x = left margin +
        // 20 and y = top − offset, outside the document flow, so nothing moves to a new page.
        tableFirstRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        // Once the table is written, its height is the amount the caller adds to the offset for
        // the next row.
        return tableFirstRow.getTotalHeight();
    }

    private double createSecondRow(float docWidth, Document document, PdfWriter pw, float linhaAtual) {
        PdfPTable tableSecondRow = new PdfPTable(1);
        tableSecondRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableSecondRow.setTotalWidth(docWidth);
        tableSecondRow.setLockedWidth(true);

        // An 80/20 split: payment place on the left, nosso número on the right.
        PdfPTable tableSecondRowColumns = new PdfPTable(new float[] { 80f, 20f });
        tableSecondRowColumns.setTotalWidth(docWidth);
        tableSecondRowColumns.setLockedWidth(false);
        tableSecondRowColumns.getDefaultCell().setBorder(Rectangle.BOX);

        PdfPTable tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(80);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder(LOCAL_PAGAMENTO, smallBold, Element.ALIGN_LEFT));
        tableAux.addCell(getPdfPCellNoBorder(PAGAVEL_EM, small, Element.ALIGN_LEFT));
        tableSecondRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(20);
        tableAux.addCell(getPdfPCellNoBorder(NOSSO_NUMERO, smallBold, Element.ALIGN_RIGHT));

        if (titulo.getLinhaDigitavel() != null) {

            // Spaces and dots are stripped so that the character positions below count only
            // digits.
            String linhaDigitavel = titulo.getLinhaDigitavel().replace(" ", "");
            linhaDigitavel = linhaDigitavel.replace(".", "");

            // The nosso número is built from positions 18 and 19 plus substring(21, 32), which is
            // 11 characters, giving 13 characters in all; position 20 is skipped. The stripped
            // line must be at least 32 characters long.
            char nossoNumeroImportante1 = linhaDigitavel.charAt(18);
            char nossoNumeroImportante2 = linhaDigitavel.charAt(19);
            String nossoNumero = String.valueOf(nossoNumeroImportante1) +String.valueOf(nossoNumeroImportante2);
            nossoNumero+= linhaDigitavel.substring(21, 32);

            tableAux.addCell(getPdfPCellNoBorder(nossoNumero, small, Element.ALIGN_RIGHT));
        } else {
            tableAux.addCell(getPdfPCellNoBorder("  ", small, Element.ALIGN_RIGHT));
        }

        // A blank line sits under the nosso número in the right-hand column.
        tableAux.addCell(getPdfPCellNoBorder("  ", small, Element.ALIGN_RIGHT));
        tableSecondRowColumns.addCell(tableAux);

        tableSecondRow.addCell(tableSecondRowColumns);

        tableSecondRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        return tableSecondRow.getTotalHeight();
    }

    private double createThirdRow(float docWidth, Document document, PdfWriter pw, float linhaAtual) {
        PdfPTable tableThirdRow = new PdfPTable(1);
        tableThirdRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableThirdRow.setTotalWidth(docWidth);
        tableThirdRow.setLockedWidth(true);

        // Four columns: 40% for the beneficiary block and 20% for each of the three date/number
        // stacks.
        PdfPTable tableThirdRowColumns = new PdfPTable(new float[] { 40f, 20f, 20f, 20f });
        tableThirdRowColumns.setTotalWidth(docWidth);
        tableThirdRowColumns.setLockedWidth(false);
        tableThirdRowColumns.getDefaultCell().setBorder(Rectangle.BOX);

        PdfPTable tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(80);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder(BENEFICIARIO, smallBold, Element.ALIGN_LEFT));
        // An empty company name prints as two spaces. Otherwise the state is added after an en
        // dash when it is present: name "N" with state "SP" gives "N – SP", and with no state it
        // gives "N  ".
        tableAux.addCell(getPdfPCellNoBorder((StringUtils.isNullOrEmpty(empresa.getNome()) ? "  " : empresa.getNome() + (StringUtils.isNullOrEmpty(empresa.getEstado()) ? "  " : " – " + empresa.getEstado())), small, Element.ALIGN_LEFT));
        // E-mail and CNPJ lines are added only when non-empty, so this cell, and with it the whole
        // row, can be one or two lines shorter.
        if (!StringUtils.isNullOrEmpty(empresa.getEmailSincronizador())) {
            tableAux.addCell(getPdfPCellNoBorder(empresa.getEmailSincronizador(), small, Element.ALIGN_LEFT));
        }
        if (!StringUtils.isNullOrEmpty(empresa.getCnpj())) {
            tableAux.addCell(getPdfPCellNoBorder(empresa.getCnpj(), small, Element.ALIGN_LEFT));
        }
        tableThirdRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(20);
        tableAux.addCell(getPdfPCellNoBorder(DATA_DOCUMENTO, smallBold, Element.ALIGN_RIGHT));

        // The emission date is formatted by DataUtil. When the date is null, three spaces keep the
        // cell at one line's height.
        String dataEmissao = titulo.getDataEmissao() != null ? DataUtil.formataDataBRCompleta(titulo.getDataEmissao()) : "   ";
        PdfPCell smallCell = getPdfPCellNoBorder(dataEmissao, small, Element.ALIGN_RIGHT);
        // A bottom border on the value cell separates it from the next label in the same stack.
        smallCell.setBorder(Rectangle.BOTTOM);
        tableAux.addCell(smallCell);

        tableAux.addCell(getPdfPCellNoBorder(USO_BANCO, smallBold, Element.ALIGN_RIGHT));
        tableAux.addCell(getPdfPCellNoBorder("     ", small, Element.ALIGN_RIGHT));
        tableThirdRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(20);
        tableAux.addCell(getPdfPCellNoBorder(DATA_PROCESSAMENTO, smallBold, Element.ALIGN_RIGHT));
        // setBorder is called on the cell that addCell returns. This is the processing column, and
        // it shows the emission date again.
        tableAux.addCell(getPdfPCellNoBorder(titulo.getDataEmissao() != null ? DataUtil.formataDataBRCompleta(titulo.getDataEmissao()) : "   ", small, Element.ALIGN_RIGHT)).setBorder(Rectangle.BOTTOM);
        tableAux.addCell(getPdfPCellNoBorder(NUMERO_DOCUMENTO, smallBold, Element.ALIGN_RIGHT));
        // The document number is passed straight through, with no placeholder for null.
        tableAux.addCell(getPdfPCellNoBorder(titulo.getNumeroDocumento(), small, Element.ALIGN_RIGHT));
        tableThirdRowColumns.addCell(tableAux);

        tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(20);
        tableAux.addCell(getPdfPCellNoBorder(VENCIMENTO, smallBold, Element.ALIGN_RIGHT));
        // The variable is reused to hold the formatted due date, with three spaces when the date
        // is null.
        dataEmissao = titulo.getDataVencimento() != null ? DataUtil.formataDataBRCompleta(titulo.getDataVencimento()) : "   ";
        smallCell = getPdfPCellNoBorder(dataEmissao, small, Element.ALIGN_RIGHT);
        smallCell.setBorder(Rectangle.BOTTOM);
        tableAux.addCell(smallCell);
        tableAux.addCell(getPdfPCellNoBorder(VALOR_TOTAL, smallBold, Element.ALIGN_RIGHT));
        // The value is formatted with FormatUtil, the same way as in the e-mail body, after "R$".
        tableAux.addCell(getPdfPCellNoBorder("R$ " + FormatUtil.toDecimalCifrao(titulo.getValorOriginal()), small, Element.ALIGN_RIGHT));
        tableThirdRowColumns.addCell(tableAux);

        tableThirdRow.addCell(tableThirdRowColumns);

        tableThirdRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        return tableThirdRow.getTotalHeight();
    }

    private double createFourthRow(float docWidth, Document document, PdfWriter pw, float linhaAtual) {
        PdfPTable tableFourthRow = new PdfPTable(1);
        tableFourthRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableFourthRow.setTotalWidth(docWidth);
        tableFourthRow.setLockedWidth(true);

        // A single full-width column holds the invoice list.
        PdfPTable tableFourthRowColumns = new PdfPTable(1);
        tableFourthRowColumns.setTotalWidth(docWidth);
        tableFourthRowColumns.setLockedWidth(false);
        tableFourthRowColumns.getDefaultCell().setBorder(Rectangle.BOX);

        PdfPTable tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(100);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder(NOTAS_FISCAIS, smallBold, Element.ALIGN_LEFT));
        // A null invoice list prints as two spaces, so the row keeps its label plus one line.
        tableAux.addCell(getPdfPCellNoBorder(titulo.getNotasFiscais() != null ? titulo.getNotasFiscais() : "  ", small, Element.ALIGN_LEFT));
        tableFourthRowColumns.addCell(tableAux);

        tableFourthRow.addCell(tableFourthRowColumns);

        tableFourthRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        return tableFourthRow.getTotalHeight();
    }

    private double createFifthRow(float docWidth, Document document, PdfWriter pw, float linhaAtual) {
        float[] columns = {100f};
        PdfPTable tableFifthRow = new PdfPTable(1);
        tableFifthRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableFifthRow.setTotalWidth(docWidth);
        tableFifthRow.setLockedWidth(true);

        PdfPTable tableFifthRowColumns = new PdfPTable(columns);
        tableFifthRowColumns.setTotalWidth(docWidth);
        tableFifthRowColumns.setLockedWidth(false);
        tableFifthRowColumns.getDefaultCell().setBorder(Rectangle.BOX);

        PdfPTable tableAux = new PdfPTable(1);
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(100);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder(DADOS_CLIENTE, smallBold, Element.ALIGN_LEFT));
        // Name, e-mail and CPF/CNPJ lines are each added only when non-empty. getCliente() must
        // return non-null here.
        if(!StringUtils.isNullOrEmpty(titulo.getCliente().getRazaoSocial())){
            tableAux.addCell(getPdfPCellNoBorder(titulo.getCliente().getRazaoSocial(), small, Element.ALIGN_LEFT));
        }
        if(!StringUtils.isNullOrEmpty(titulo.getCliente().getEmail())){
            tableAux.addCell(getPdfPCellNoBorder(titulo.getCliente().getEmail(), small, Element.ALIGN_LEFT));
        }
        if(!StringUtils.isNullOrEmpty(titulo.getCliente().getCgccpf())){
            tableAux.addCell(getPdfPCellNoBorder(titulo.getCliente().getCgccpf(), small, Element.ALIGN_LEFT));
        }
        tableFifthRowColumns.addCell(tableAux);

        tableFifthRow.addCell(tableFifthRowColumns);

        tableFifthRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        return tableFifthRow.getTotalHeight();
    }

    private double createSixthRow(float docWidth, Document document, PdfWriter pw, float linhaAtual) {
        float[] columns = { 100f };
        PdfPTable tableSixthRow = new PdfPTable(1);
        tableSixthRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableSixthRow.setTotalWidth(docWidth);
        tableSixthRow.setLockedWidth(true);

        PdfPTable tableSixthRowColumns = new PdfPTable(columns);
        tableSixthRowColumns.setTotalWidth(docWidth);
        tableSixthRowColumns.setLockedWidth(false);
        tableSixthRowColumns.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // 20/60/20 columns with blank cells at both sides, which centres the barcode in the middle
        // 60%.
        PdfPTable tableAux = new PdfPTable(new float[] { 20f, 60f, 20f });
        tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        tableAux.setTotalWidth(100);
        tableAux.setLockedWidth(false);
        tableAux.addCell(getPdfPCellNoBorder("     ", small, Element.ALIGN_CENTER));

        // iText renders only complete rows, so every branch adds exactly one middle cell. Without
        // it, the three-column row would never be completed and the blank side cell would not be
        // drawn.
        if(fileCodigoBarras != null) {
            Image codigoBarras;
            try {
                // Loads the image from the file's absolute path. A file iText cannot read lands in
                // the catch block below.
                codigoBarras = Image.getInstance(fileCodigoBarras.getAbsolutePath());
                PdfPTable tableAux2 = new PdfPTable(1);
                tableAux2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                tableAux2.addCell(getPdfPCellNoBorder(MESSAGE, smallBold, Element.ALIGN_CENTER));
                tableAux2.addCell(codigoBarras);
                tableAux.addCell(tableAux2);
            } catch (BadElementException | IOException e) {
                e.printStackTrace();
                // When loading fails, a blank cell takes the barcode's place so the row still has
                // three cells.
                tableAux.addCell(getPdfPCellNoBorder("     ", small, Element.ALIGN_CENTER));
            }
        } else {
            tableAux.addCell(getPdfPCellNoBorder("     ", small, Element.ALIGN_CENTER));
        }

        // The right-hand side cell completes the row.
        tableAux.addCell(getPdfPCellNoBorder("     ", small, Element.ALIGN_CENTER));
        tableSixthRowColumns.addCell(tableAux);

        tableSixthRow.addCell(tableSixthRowColumns);

        // The last row is placed below the others using the same left offset of 20.
        tableSixthRow.writeSelectedRows(0, -1, document.left(20), document.top(linhaAtual), pw.getDirectContent());
        return tableSixthRow.getTotalHeight();
    }
}
