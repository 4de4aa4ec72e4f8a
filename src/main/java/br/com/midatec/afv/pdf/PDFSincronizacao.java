/*
 * Builds a synchronization report as a PDF by drawing tables at absolute positions and returns an
 * Intent for sending it by email. create() threads a single vertical offset, measured downward
 * from the top margin, through every section method. Each method draws its tables at that offset
 * and returns the offset advanced by what it drew. Between sections, verifyNovaLinha decides
 * whether to start a new page, and the offset then resets to MARGIN_TOP_NEW_PAGE. The clients,
 * orders and generic sections are skipped when they have no data; the header, company block and
 * file-count table are always drawn.
 */
package br.com.midatec.afv.pdf;

import android.content.Intent;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincBasico;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincCliente;
import br.com.midatec.sinc.model.relatorio.ItemRelatorioSincPedido;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Each instance wraps one RelatorioSinc, and create() draws it in a fixed order: title, company
 * block, clients, orders, eleven two-column sections, then file counts. Margins and fonts come
 * from GuaraniPDF, and create() adds the footer height to the inherited bottom margin.
 */
public class PDFSincronizacao extends GuaraniPDF {

    /**
     * The report source for every section; it is only read, never modified here.
     */
    private final RelatorioSinc mRelatorioSinc;

    /**
     * Vertical space in points added after the header blocks and after each section's total line.
     */
    private static final float GAP = 10;
    /**
     * Offset that drawing resumes at after a page break; it is also used as the horizontal inset
     * from the left margin for every table.
     */
    private static final float MARGIN_TOP_NEW_PAGE = 20;

    private static final String RELATORIO_SINCRONIZACAO = "Relatório de Sincronização";
    private static final String MODELO_APARELHO = "Aparelho:";
    private static final String REPRESENTANTE_COMERCIAL = "Representante comercial:";
    private static final String EMISSAO = "Emitido em:";
    private static final String QTD_IMAGEM_CLIENTE = "Qtd. imagens clientes";
    private static final String QTD_IMAGEM_CHECKIN = "Qtd. imagens check-in";
    private static final String QTD_IMAGEM_COLETA = "Qtd. imagens coleta";
    private static final String QTD_DOC_PARECER = "Qtd. documentos parecer";
    private static final String REGISTROS = "Registros";
    private static final String TIPO_PEDIDO = "Tipo";
    private static final String NUMERO_PEDIDO = "Número";
    private static final String CLIENTE = "Cliente";
    private static final String SITUACAO = "Situação";
    private static final String VALOR = "Valor";
    private static final String ACAO = "Ação";
    private static final String CODIGO = "Código";
    private static final String RAZAOSOCIAL = "Razão social";
    private static final String CIDADE = "Cidade";
    private static final String UF = "UF";
    private static final String PEDIDOS = "Pedidos";
    private static final String CLIENTES = "Clientes";
    private static final String EMPRESA_REPRESENTADA = "Empresa representada:";
    private static final String ARQUIVOS = "Arquivos - compactados";
    private static final String PARECERES = "Pareceres";
    private static final String MOVIMENTACOES = "Movimentações";
    private static final String CONTATOS = "Contatos";
    private static final String AGENDA_VISITAS = "Agenda visitas";
    private static final String RDV = "RDV";
    private static final String INVENTARIOS = "Inventarios";
    private static final String COLETAS = "Coletas";
    private static final String QUIZZES = "Quizzes";
    private static final String TITULOS = "Titulos";
    private static final String ESTOQUES_CLIENTES = "Estoques clientes";
    private static final String DESPESAS = "Despesas";
    /**
     * Emission timestamp, set in create() before createHeaderEmpresa reads it; it is reused in the
     * email subject so both show the same time.
     */
    private String mEmissao;

    public PDFSincronizacao(final RelatorioSinc relatorioSinc) {
        mRelatorioSinc = relatorioSinc;
    }

    /**
     * Writes the PDF into the send folder and returns the Intent from
     * Utils.geraIntentParaEnviarPorEmail; any failure opening the file or building the document
     * propagates before an Intent is produced.
     */
    public Intent create() throws DocumentException, FileNotFoundException {
        final String nomeArquivo;
        final Document documento;

        GuaraniFooter event = new GuaraniFooter(null, false);

        // The footer is drawn by the page event in the bottom area, so adding its height to the
        // bottom margin keeps the pagination checks, which use documento.bottom(), from drawing
        // rows over it.
        marginPdfBottom += event.getTotalHeight();

        documento = createDocument();

        // The file name is made of the send-folder path plus the value of Utils.getIdData() with a
        // .pdf suffix.
        nomeArquivo = ApplicationPath.getInstance().envioFolder() + "/" + Utils.getIdData() + ".pdf";

        // The writer must be attached before documento.open() so the margins and the footer event
        // apply from the first page onward.
        final PdfWriter writer = PdfWriter.getInstance(documento, new FileOutputStream(nomeArquivo));

        writer.setMargins(marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
        writer.setPageEmpty(true);
        writer.setPageEvent(event);

        documento.setMarginMirroring(false);
        documento.open();

        // This must run before createHeaderEmpresa, which puts mEmissao into the company block.
        mEmissao = String.format("%s %s", DataUtil.getHoje(true), DataUtil.getHoraCompleta());

        // Every call returns the new downward offset, and the next call draws at that offset, so
        // the order of these lines is the order of the sections on the page.
        float y = createHeaderPDF(documento, writer, 10);
        y = createHeaderEmpresa(documento, writer, y);
        // A skipped section returns its input offset unchanged, but the page check still runs on
        // it, so an offset near the bottom can still trigger a page break here.
        y = verifyNovaLinha(documento, createClientesTable(documento, writer, y));
        y = verifyNovaLinha(documento, createPedidosTable(documento, writer, y));
        // Each column-title array supplies the two header labels for that section's Campo1 and
        // Campo2 values, in that order.
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getPareceres(), PARECERES, new String[] {"Código parecer", "Código cliente"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getMovimentacoes(), MOVIMENTACOES, new String[] {"Tansferência origem/destino", "Valor"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getContatos(), CONTATOS, new String[] {"Código cliente", "Nome"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getAgendaVisitas(), AGENDA_VISITAS, new String[] {"Código cliente", "Data base"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getRdvs(), RDV, new String[] {"Código cliente", "Data e período"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getInventarios(), INVENTARIOS, new String[] {"Código cliente", "Data"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getColetas(), COLETAS, new String[] {"Código cliente", "Data"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getQuizes(), QUIZZES, new String[] {"Código cliente", "Data coleta"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getTitulos(), TITULOS, new String[] {"Código cliente", "Nº documento"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getEstoquesClientes(), ESTOQUES_CLIENTES, new String[] {"Código cliente", "Código produto"}));
        y = verifyNovaLinha(documento, createBasicoTable(documento, writer, y, mRelatorioSinc.getDespesas(), DESPESAS, new String[] {"Data", "Valor total"}));
        // The file-count table has no fit check of its own; it relies on the room kept by the
        // verifyNovaLinha call on the line above.
        createArquivosTable(documento, writer, y);

        // Closing the document flushes and finishes the file before its path is handed to the
        // email Intent as the single attachment.
        documento.close();

        // Passes the representative's email as recipient, a subject carrying the same timestamp as
        // the header, the file as the only attachment and the PDF MIME type.
        return Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), nomeArquivo, mRelatorioSinc.getEmailRepresentante(), "[AFV] Relatório de sincronização " + mEmissao, Collections.singletonList(nomeArquivo), "application/pdf");
    }

    /**
     * Draws the centered report title at the given offset and returns the offset below it plus
     * GAP.
     */
    private float createHeaderPDF(final Document documento, final PdfWriter writer, final float y) {
        final PdfPTable table = new PdfPTable(1);
        // Width is 88.4% of the page plus 5.3 points; for a 595-point-wide page that gives 526 +
        // 5.3 = 531.3 points, and every full-width table in this class uses the same formula.
        table.setTotalWidth((documento.getPageSize().getWidth() * 0.884F) + 5.3F);
        table.setLockedWidth(true);
        // With no border on the outer default cell, the nested title table is added without a
        // surrounding frame.
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        final PdfPTable internalTable = new PdfPTable(1);

        internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        internalTable.addCell(getPdfPCellNoBorder(RELATORIO_SINCRONIZACAO, boldFont, Element.ALIGN_CENTER));

        table.addCell(internalTable);
        // writeSelectedRows with 0 and -1 writes all rows straight to the page content at the
        // absolute position: 20 points in from the left margin and y below the top margin.
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(y), writer.getDirectContent());

        return table.getTotalHeight() + GAP + y;
    }

    /**
     * Unlike createHeaderPDF, this does not clear the outer default cell's border, so the company,
     * representative, device and emission rows sit inside the default cell border.
     */
    private float createHeaderEmpresa(final Document documento, final PdfWriter writer, final float y) {
        final PdfPTable table = new PdfPTable(1);
        table.setTotalWidth((documento.getPageSize().getWidth() * 0.884F) + 5.3F);
        table.setLockedWidth(true);

        // The column weights 20 and 80 put each bold label in the left fifth and its value in the
        // remaining four fifths.
        final PdfPTable internalTable = new PdfPTable(new float[] {20, 80});
        internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        internalTable.addCell(getPdfPCellNoBorder(EMPRESA_REPRESENTADA, smallBold));
        internalTable.addCell(getPdfPCellNoBorder(mRelatorioSinc.getEmpresa(), GuaraniPDF.small));
        internalTable.addCell(getPdfPCellNoBorder(REPRESENTANTE_COMERCIAL, smallBold));
        internalTable.addCell(getPdfPCellNoBorder(mRelatorioSinc.getRepresentante(), GuaraniPDF.small));
        internalTable.addCell(getPdfPCellNoBorder(MODELO_APARELHO, smallBold));
        internalTable.addCell(getPdfPCellNoBorder(mRelatorioSinc.getAparelho(), GuaraniPDF.small));
        internalTable.addCell(getPdfPCellNoBorder(EMISSAO, smallBold));
        internalTable.addCell(getPdfPCellNoBorder(mEmissao, GuaraniPDF.small));

        table.addCell(internalTable);
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(y), writer.getDirectContent());

        return table.getTotalHeight() + GAP + y;
    }

    /**
     * Draws the clients section (title, underlined header, one row per client, record count) and
     * returns the offset below it plus GAP, or y unchanged when the report has no clients.
     */
    private float createClientesTable(final Document documento, final PdfWriter writer, final float y) {
        if (!mRelatorioSinc.hasClientes()) {
            return y;
        }

        float newY = y;
        PdfPTable table;
        final float[] columnsWidth = new float[] {7, 15, 45, 30, 3};

        // The title table is drawn at newY, and the offset then moves past its height plus 5
        // points before the header is drawn.
        newY += createTitulo(documento, writer, newY, CLIENTES).getTotalHeight() + 5;
        table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setLockedWidth(true);
        table.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
        // This replaces the NO_BORDER set above, so the nested header table sits in a cell with
        // only a bottom border, which underlines the column titles.
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        table.addCell(getClientesHeader(documento.getPageSize().getWidth() * 0.884F + 5.3F, columnsWidth));
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());
        newY += table.getTotalHeight();

        // Each row is its own table so that its height can be measured and the page changed before
        // it is drawn.
        for (final ItemRelatorioSincCliente item : mRelatorioSinc.getClientes()) {
            final PdfPTable internalTable = new PdfPTable(columnsWidth);
            internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            internalTable.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
            internalTable.setLockedWidth(true);

            internalTable.addCell(getItemCell(item.getAcao().toString(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getCodigo(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getRazaoSocial(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getCidade(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getUf(), small, Element.ALIGN_LEFT));

            // calculateHeights gives the row's total height; if the row would reach the bottom
            // margin, the page changes and the row is drawn at offset 20 on the new page.
            newY = verifyNovaLinha(documento, newY, internalTable.calculateHeights());
            internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());

            newY += internalTable.getTotalHeight();

            // Each row's own height is checked before it is drawn; this check keeps the 75-point
            // reserve in verifyNovaLinha as room for what follows.
            newY = verifyNovaLinha(documento, newY);
        }

        // The count line is drawn at the current offset without a fit check of its own and reports
        // the size of the client list.
        table = createTotalizador(documento, writer, newY, documento.getPageSize().getWidth() * 0.884F + 5.3F, mRelatorioSinc.getClientes().size());
        newY += table.getTotalHeight();

        return newY + GAP;
    }

    /**
     * Builds the five column titles with the same weights as the rows (7, 15, 45, 30, 3), so
     * headers and values line up.
     */
    private PdfPTable getClientesHeader(final float widthPercentage, final float[] columnsWidth) {
        final PdfPTable table = new PdfPTable(columnsWidth);
        table.setTotalWidth(widthPercentage);
        table.setLockedWidth(true);

        table.addCell(getItemCell(ACAO, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(CODIGO, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(RAZAOSOCIAL, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(CIDADE, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(UF, smallBold, Element.ALIGN_MIDDLE));

        return table;
    }

    /**
     * Always draws a title, a header and a single row with the four file counts, even when they
     * are zero, and returns the offset plus GAP.
     */
    private float createArquivosTable(final Document documento, final PdfWriter writer, final float y) {
        float newY = y;
        PdfPTable table;
        // Four equal weights split the width into quarters, one for each count.
        final float[] columnsWidth = new float[] {1, 1, 1, 1};

        newY += createTitulo(documento, writer, newY, ARQUIVOS).getTotalHeight() + 5;
        table = new PdfPTable(1);
        table.setLockedWidth(true);
        table.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        table.addCell(getArquivosHeader(documento.getPageSize().getWidth() * 0.884F + 5.3F, columnsWidth));
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());
        newY += table.getTotalHeight();

        final PdfPTable internalTable = new PdfPTable(columnsWidth);
        internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        internalTable.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
        internalTable.setLockedWidth(true);

        // The counts appear in the same order as the header labels from getArquivosHeader, so
        // changing one order requires changing the other.
        internalTable.addCell(getItemCell(verifyIntValue(mRelatorioSinc.getQtdImagensClientes()), small, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        internalTable.addCell(getItemCell(verifyIntValue(mRelatorioSinc.getQtdImagensCheckin()), small, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        internalTable.addCell(getItemCell(verifyIntValue(mRelatorioSinc.getQtdImagensColeta()), small, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        internalTable.addCell(getItemCell(verifyIntValue(mRelatorioSinc.getQtdDocumentosParecer()), small, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));

        internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());

        newY += internalTable.getTotalHeight();

        return newY + GAP;
    }

    private PdfPTable getArquivosHeader(final float widthPercentage, final float[] columnsWidth) {
        final PdfPTable table = new PdfPTable(columnsWidth);
        table.setTotalWidth(widthPercentage);
        table.setLockedWidth(true);

        table.addCell(getItemCell(QTD_IMAGEM_CLIENTE, smallBold, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(QTD_IMAGEM_CHECKIN, smallBold, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(QTD_IMAGEM_COLETA, smallBold, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(QTD_DOC_PARECER, smallBold, Element.ALIGN_CENTER, Element.ALIGN_MIDDLE));

        return table;
    }

    /**
     * Draws the orders section like the clients section but also sums order values into the
     * closing total line; it returns y unchanged when there are no orders.
     */
    private float createPedidosTable(final Document documento, final PdfWriter writer, final float y) {
        if (!mRelatorioSinc.hasPedidos()) {
            return y;
        }

        float newY = y;
        PdfPTable table;
        // Weights for type, number, client, status and value; they sum to 110, so the value column
        // gets 25/110 of the width.
        final float[] columnsWidth = new float[] {20, 15, 30, 20, 25};

        newY += createTitulo(documento, writer, newY, PEDIDOS).getTotalHeight() + 5;
        table = new PdfPTable(1);
        table.setLockedWidth(true);
        table.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        table.addCell(getPedidosHeader(documento.getPageSize().getWidth() * 0.884F + 5.3F, columnsWidth));
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());
        newY += table.getTotalHeight();

        // Running total kept as BigDecimal so that summing decimal strings does not gain binary
        // rounding error.
        BigDecimal total = BigDecimal.ZERO;
        for (final ItemRelatorioSincPedido item : mRelatorioSinc.getPedidos()) {
            final PdfPTable internalTable = new PdfPTable(columnsWidth);
            internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            internalTable.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
            internalTable.setLockedWidth(true);

            internalTable.addCell(getItemCell(item.getTipoPedido(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getNumeroPedido(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getCliente(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getStatusPedido(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(verifyValue(item.getValor()), small, Element.ALIGN_LEFT));

            // A value that fails to parse, including a null one, is left out of the total but
            // still shown in its row; for values "10.50", "abc" and "2" the total is 12.50.
            try {
                total = total.add(new BigDecimal(item.getValor()));
            } catch (Exception ignore) {}

            newY = verifyNovaLinha(documento, newY, internalTable.calculateHeights());
            internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());

            newY += internalTable.getTotalHeight();

            newY = verifyNovaLinha(documento, newY);
        }

        // toPlainString avoids exponent notation in the total; for example, a sum held as 1E+3
        // prints as 1000.
        table = createTotalizadorPedido(documento, writer, newY, documento.getPageSize().getWidth() * 0.884F + 5.3F, mRelatorioSinc.getPedidos().size(), total.toPlainString());
        newY += table.getTotalHeight();

        return newY + GAP;
    }

    /**
     * The header weights are the same array used for the rows, so the titles align with the order
     * columns.
     */
    private PdfPTable getPedidosHeader(final float widthPercentage, final float[] columnsWidth) {
        final PdfPTable table = new PdfPTable(columnsWidth);
        table.setTotalWidth(widthPercentage);
        table.setLockedWidth(true);

        table.addCell(getItemCell(TIPO_PEDIDO, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(NUMERO_PEDIDO, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(CLIENTE, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(SITUACAO, smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(VALOR, smallBold, Element.ALIGN_MIDDLE));

        return table;
    }

    /**
     * Draws one generic two-column section with the given title and column titles, and returns y
     * unchanged for a null or empty list.
     */
    private float createBasicoTable(final Document documento, final PdfWriter writer, final float y,
                                    final List<ItemRelatorioSincBasico> itens , final String title, final String[] columnsTitles) {
        if (itens == null || itens.isEmpty()) {
            return y;
        }

        float newY = y;
        PdfPTable table;
        // The first field gets 30% of the width and the second 70%.
        final float[] columnsWidth = new float[] {30, 70};

        newY += createTitulo(documento, writer, newY, title).getTotalHeight() + 5;
        table = new PdfPTable(1);
        table.setLockedWidth(true);
        table.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        // columnsTitles must have at least two entries, because getBasicoHeader reads indexes 0
        // and 1.
        table.addCell(getBasicoHeader(documento.getPageSize().getWidth() * 0.884F + 5.3F, columnsWidth, columnsTitles));
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());
        newY += table.getTotalHeight();

        for (final ItemRelatorioSincBasico item : itens) {
            final PdfPTable internalTable = new PdfPTable(columnsWidth);
            internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            internalTable.setTotalWidth(documento.getPageSize().getWidth() * 0.884F + 5.3F);
            internalTable.setLockedWidth(true);

            internalTable.addCell(getItemCell(item.getCampo1(), small, Element.ALIGN_LEFT));
            internalTable.addCell(getItemCell(item.getCampo2(), small, Element.ALIGN_LEFT));

            // Same per-row pattern as the clients section: measure, change the page if needed,
            // draw, advance, then keep the reserve.
            newY = verifyNovaLinha(documento, newY, internalTable.calculateHeights());
            internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(newY), writer.getDirectContent());

            newY += internalTable.getTotalHeight();

            newY = verifyNovaLinha(documento, newY);
        }

        // The count line reports the number of items in the list passed in, not a count taken from
        // the report.
        table = createTotalizador(documento, writer, newY, documento.getPageSize().getWidth() * 0.884F + 5.3F, itens.size());
        newY += table.getTotalHeight();

        return newY + GAP;
    }

    /**
     * Builds a header row with the first two entries of columnsTitles, using the same weights as
     * the data rows.
     */
    private PdfPTable getBasicoHeader(final float widthPercentage, final float[] columnsWidth, final String[] columnsTitles) {
        final PdfPTable table = new PdfPTable(columnsWidth);
        table.setTotalWidth(widthPercentage);
        table.setLockedWidth(true);

        table.addCell(getItemCell(columnsTitles[0], smallBold, Element.ALIGN_MIDDLE));
        table.addCell(getItemCell(columnsTitles[1], smallBold, Element.ALIGN_MIDDLE));

        return table;
    }

    /**
     * Draws a section title at y and returns the table so callers can advance by its height; the
     * offset itself is not advanced here.
     */
    private PdfPTable createTitulo(final Document documento, final PdfWriter writer, final float y, final String title) {
        final PdfPTable table = new PdfPTable(1);
        // Titles are narrower than the data tables: 80% of the page plus 7 points, or 483 points
        // on a 595-point page.
        table.setTotalWidth((documento.getPageSize().getWidth() * 0.8F) + 7F);
        table.setLockedWidth(true);

        table.addCell(getPdfPCellNoBorder(title, mediumFont));
        table.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(y), writer.getDirectContent());

        return table;
    }

    /**
     * Draws a single borderless line with the count followed by "Registros" at y and returns the
     * table for its height.
     */
    private PdfPTable createTotalizador(final Document documento, final PdfWriter writer, final float y, final float widthPercentage, final int size) {
        final PdfPTable internalTable = new PdfPTable(1);

        internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        internalTable.setTotalWidth(widthPercentage);
        internalTable.setLockedWidth(true);
        internalTable.addCell(getPdfPCellNoBorder(String.format("%s %s", verifyIntValue(size), REGISTROS), smallBold));

        internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(y), writer.getDirectContent());

        return internalTable;
    }

    /**
     * Same as createTotalizador but adds a second column for the orders total, which is shown
     * through verifyValue like each row value.
     */
    private PdfPTable createTotalizadorPedido(final Document documento, final PdfWriter writer, final float y, final float widthPercentage, final int size, final String total) {
        // Weights 85 and 25 give the total 25/110 of the width, so it lines up with the value
        // column of the order rows.
        final PdfPTable internalTable = new PdfPTable(new float[] {85, 25});

        internalTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        internalTable.setTotalWidth(widthPercentage);
        internalTable.setLockedWidth(true);
        internalTable.addCell(getPdfPCellNoBorder(String.format("%s %s", verifyIntValue(size), REGISTROS), smallBold));
        internalTable.addCell(getPdfPCellNoBorder(verifyValue(total), smallBold));

        internalTable.writeSelectedRows(0, -1, documento.left(MARGIN_TOP_NEW_PAGE), documento.top(y), writer.getDirectContent());

        return internalTable;
    }

    /**
     * Starts a new page once y plus a 75-point reserve plus MARGIN_TOP_NEW_PAGE reaches the height
     * left between the top and bottom margins, the bottom one including the footer. Drawing then
     * resumes 20 points below the top margin.
     */
    private float verifyNovaLinha(final Document documento, final float y) {
        float newY = y;

        // With 700 points between the margins, y = 600 stays on the page (600 + 75 + 20 = 695 <
        // 700), while y = 605 reaches 700 and starts a new page.
        if (newY + 75 + MARGIN_TOP_NEW_PAGE >= documento.top() - documento.bottom()) {
            documento.newPage();
            newY = MARGIN_TOP_NEW_PAGE;
        }

        return newY;
    }

    /**
     * Starts a new page when a block of the given height drawn at y would reach the bottom margin.
     */
    private float verifyNovaLinha(final Document documento, final float y, final float altura) {
        // With 700 points available, a 40-point row at y = 650 fits (690) and a 60-point row does
        // not (710). After the break the row is drawn at 20, so a row taller than a whole page
        // still runs past the bottom margin.
        if (y + altura >= documento.top() - documento.bottom()) {
            documento.newPage();
            return MARGIN_TOP_NEW_PAGE;
        }
        return y;
    }

}
