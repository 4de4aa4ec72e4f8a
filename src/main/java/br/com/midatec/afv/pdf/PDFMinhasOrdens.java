/*
 * Builds an A4 PDF report of sales orders from a RelatorioPedidos and returns an email Intent that
 * attaches the file. create() opens the document with a footer page event and draws, in order, a
 * title, a company/filter header, one block per order, and two totals sections. Every section is a
 * PdfPTable drawn at an absolute position with writeSelectedRows, not added to the document flow.
 * A running offset (topH, y in create) measured down from the top margin is passed into each
 * drawing method, which returns it advanced by what it drew. Page breaks reset that offset to
 * MARGIN_TOP_NEW_PAGE once it comes too close to the page height.
 */
package br.com.midatec.afv.pdf;

import android.content.Intent;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.model.relatorio.PedidoPdfMinhasOrdens;
import br.com.midatec.afv.pedido.model.relatorio.RelatorioPedidos;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the superclass for the fonts (small, smallBold, boldFont), the margin fields and the
 * getPdfPCellNoBorder helpers used throughout.
 */
public class PDFMinhasOrdens extends GuaraniPDF {
    /**
     * Vertical space, in points, added after the title, the company header and the totals block.
     */
    private static final float GAP = 10;
    private static final String TITULO = "Relatório de Ordens";
    private static final String EMISSAO = "Emitido em: ";
    private static final String FILTROS = "Filtros:";
    private static final String EMPRESA_REPRESENTADA = "Empresa representada:";
    private static final String REPRESENTANTE_COMERCIAL = "Representante comercial:";
    private static final String DATA_HORA = "Data / Hora:";
    private static final String CODIGO_CLIENTE = "Código cliente";
    private static final String RAZAOSOCIAL = "Razão social";
    private static final String CIDADE_UF = "Cidade/UF";
    private static final String TIPO = "Tipo de ordem";
    private static final String DIGITACAO = "Data ped.";
    private static final String FATURAMENTO = "Data fat.";
    private static final String NUMERO = "N° pedido";
    private static final String NOTA_FISCAL = "Nº Nota Fiscal";
    private static final String STATUS = "Status";
    private static final String VALOR_PERCENTUAL_COMISSAO = "Perc.comissão";
    private static final String VALOR_COMISSAO = "Vr.comissão";
    private static final String VALOR_MERCADORIA_BRUTO = "Vr.merc.bruto";
    private static final String VALOR_DESCONTOS = "Vr.descontos";
    private static final String VALOR_MERCADORIA_LIQUIDO = "Vr.merc.liqui.";
    private static final String VALOR_IMPOSTOS = "Vr.impostos";
    private static final String VALOR_TOTAL = "Vr.total";
    private static final String TOTAIS = "Totais";
    private static final String TOTAL = "Total";
    private static final String REGISTROS = " Registros";

    /**
     * Serves twice: as the offset topH restarts from after a page break, and as the horizontal
     * offset past the left margin at which every table is drawn.
     */
    private static final float MARGIN_TOP_NEW_PAGE = 20;
    /**
     * Emission date and time text. It is null until create() formats it, which happens before the
     * header that prints it and the email subject that reuses it.
     */
    private String mEmissao;
    private final RelatorioPedidos mRelatorioPedidos;

    public PDFMinhasOrdens(RelatorioPedidos relatorioPedidos) {
        this.mRelatorioPedidos = relatorioPedidos;
    }

    /**
     * Draws a two-column label/value grid (20/80 relative widths) with company, sales
     * representative, filter text and emission time, and returns topH moved below it plus GAP.
     */
    private float createHeaderEmpresa(Document document, PdfWriter writer, float topH) {
        // On A4 (595 points wide) this gives 595 * 0.884 = 525.98, plus 5.3 = 531.28 points. The
        // same width is used by every table so their edges line up.
        float widthDoc = (document.getPageSize().getWidth() * 88.4f) / 100;
        widthDoc += 5.3;

        float[] widths = {20f, 80f};

        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);

        PdfPTable header = new PdfPTable(widths);
        header.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        header.addCell(getPdfPCellNoBorder(EMPRESA_REPRESENTADA, smallBold));
        header.addCell(getPdfPCellNoBorder(mRelatorioPedidos.getEmpresa(), small));
        header.addCell(getPdfPCellNoBorder(REPRESENTANTE_COMERCIAL, smallBold));
        header.addCell(getPdfPCellNoBorder(mRelatorioPedidos.getRepresentante(), small));
        header.addCell(getPdfPCellNoBorder(FILTROS, smallBold));
        header.addCell(getPdfPCellNoBorder(mRelatorioPedidos.getFiltroString(), small));

        header.addCell(getPdfPCellNoBorder(EMISSAO, smallBold));
        header.addCell(getPdfPCellNoBorder(mEmissao, small));

        table.addCell(header);
        // Rows 0 to -1 means all rows. document.top(topH) is the top margin line lowered by topH,
        // so a larger offset places the table further down the page.
        table.writeSelectedRows(0, -1, document.left(MARGIN_TOP_NEW_PAGE), document.top(topH), writer.getDirectContent());

        // Total height is only known once the locked-width table has been laid out, so it is read
        // after writing to advance the offset.
        topH += table.getTotalHeight() + GAP;

        return topH;
    }

    /**
     * Draws the centred bold report title in a borderless single-column table and returns the
     * offset advanced by its height plus GAP.
     */
    private float createHeaderPDF(Document document, PdfWriter writer, float topH) {
        float widthDoc = (document.getPageSize().getWidth() * 88.4f) / 100;
        widthDoc += 5.3;

        PdfPTable table = new PdfPTable(1);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable titulo = new PdfPTable(1);
        titulo.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        titulo.addCell(getPdfPCellNoBorder(TITULO, boldFont, Element.ALIGN_CENTER));

        table.addCell(titulo);
        table.writeSelectedRows(0, -1, document.left(MARGIN_TOP_NEW_PAGE), document.top(topH), writer.getDirectContent());

        topH += table.getTotalHeight() + GAP;

        return topH;
    }

    /**
     * Draws one bordered block per order, breaking the page when needed, then the column totals
     * and the grand total. With no orders it returns topH unchanged and draws nothing, not even
     * totals.
     */
    private float createPedidosTable(Document document, PdfWriter writer, float topH) {
        if (!mRelatorioPedidos.hasPedidos()) {
            return topH;
        }

        // PdfPTable treats these as relative widths, so the eight columns share the locked total
        // width equally whatever their sum.
        float[] headerWidths = {12.5f, 12.5f, 12.5f, 12.5f, 12.5f, 12.5f, 12.5f, 12.5f};
        // Relative widths for the status/value rows. The first three columns get 13.14 out of
        // 89.42 each (about 14.7%) and the rest 10 each (about 11.2%).
        float[] pedidoItensWidth = {13.14f, 13.14f, 13.14f, 10f, 10f, 10f, 10f, 10f};
        float[] totalizadoresWidths = {75f, 25f};
        float[] totalizador = {13.14f, 13.14f, 13.14f, 12.5f, 12.5f, 12.5f, 12.5f, 12.5f};

        float widthDoc = (document.getPageSize().getWidth() * 88.4f) / 100;
        widthDoc += 5.3;

        // Small extra spacing between the company header and the first order block.
        topH += 5;

        for (PedidoPdfMinhasOrdens pedido : mRelatorioPedidos.getPedidoPdfMinhasOrdensList()) {
            PdfPTable table = new PdfPTable(1);
            // Each order's whole block sits in this one-column table, and the default cell's
            // bottom border draws a separating rule under it.
            table.getDefaultCell().setBorder(Rectangle.BOTTOM);
            table.setTotalWidth(widthDoc);
            table.setLockedWidth(true);

            PdfPTable cells = new PdfPTable(1);
            cells.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            cells.setTotalWidth(widthDoc);
            cells.setLockedWidth(true);
            cells.addCell(getPedidosHeaderTop(widthDoc, headerWidths));

            PdfPTable pedidoTable = new PdfPTable(headerWidths);
            pedidoTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            pedidoTable.setTotalWidth(widthDoc);
            pedidoTable.setLockedWidth(true);

            pedidoTable.addCell(getPdfPCellNoBorderTruncate(pedido.getCodigoCliente(), small));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getRazaoSocial(), small, Element.ALIGN_LEFT));
            // City and state are joined as, for example, "Curitiba" + "/" + "PR" into
            // "Curitiba/PR". getCidade() must not return null, because concat is called on it.
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getCidade().concat("/").concat(pedido.getUf()), small, Element.ALIGN_LEFT));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getTipo(), small, Element.ALIGN_LEFT));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getDataDigitacao(), small, Element.ALIGN_LEFT));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getDataFaturamento(), small, Element.ALIGN_LEFT));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getNumero(), small, Element.ALIGN_LEFT));
            pedidoTable.addCell(getPdfPCellNoBorder(pedido.getNotaFiscal(), small, Element.ALIGN_LEFT));

            cells.addCell(pedidoTable);
            cells.addCell(getPedidosHeaderBottom(widthDoc, pedidoItensWidth));

            PdfPTable pedidoTotaisTable = new PdfPTable(pedidoItensWidth);
            pedidoTotaisTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            pedidoTotaisTable.setTotalWidth(widthDoc);
            pedidoTotaisTable.setLockedWidth(true);

            pedidoTotaisTable.addCell(getPdfPCellNoBorderTruncate(pedido.getStatus(), small));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getPercentualComissao(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorComissao(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorBruto(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDescontos(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorLiquido(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorImpostos(), 2), small, Element.ALIGN_RIGHT));
            pedidoTotaisTable.addCell(getPdfPCellNoBorder(verifyValue(pedido.getTotal(), 2), small, Element.ALIGN_RIGHT));

            cells.addCell(pedidoTotaisTable);

            table.addCell(cells);
            // The block is written at the current offset before its height is added, so the
            // page-break check below runs after drawing, based on where the next block would
            // start.
            table.writeSelectedRows(0, -1, document.left(MARGIN_TOP_NEW_PAGE), document.top(topH), writer.getDirectContent());

            topH += table.getTotalHeight();
            // leaves room for another order block before breaking the page
            if ((150 + topH) >= document.getPageSize().getHeight()) {
                document.newPage();
                topH = MARGIN_TOP_NEW_PAGE;
            }
        }

        // Both totals sections draw themselves at topH + 10 and return their table, whose height
        // is added here. The summary therefore starts 10 points below where the column totals
        // started plus their height.
        topH += getTotalizadores(document, writer, topH, widthDoc, totalizador, mRelatorioPedidos.getTotalizadores()).getTotalHeight();
        topH += createTotalizador(document, writer, topH, widthDoc, mRelatorioPedidos.getPedidoPdfMinhasOrdensList().size(), mRelatorioPedidos.getValorTotal(), totalizadoresWidths, mRelatorioPedidos.getTotalizadoresMap()).getTotalHeight();
        topH += GAP;

        return topH;
    }

    /**
     * Draws a 75/25 row: the left cell holds the order count, the right a nested 50/50 label/value
     * grid with a "Totais" heading, any extra totals from the map, and finally the grand total.
     * Returns the table so the caller can add its height.
     */
    private PdfPTable createTotalizador(Document document, PdfWriter writer, float topH, float widthDoc, int totalRegistros, double valorTotal, float[] totalizadoresWidths, HashMap<String, Double> outrasTotalizacoes) {
        float[] totais = {50f, 50f};

        PdfPTable table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);

        PdfPTable principal = new PdfPTable(totalizadoresWidths);
        principal.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        principal.setTotalWidth(widthDoc);
        principal.setLockedWidth(true);

        //num registros
        PdfPTable registros = new PdfPTable(1);
        registros.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The width is not locked, so the nested tables take their width from the parent cell they
        // are added to, and the 100 here does not set the drawn size.
        registros.setTotalWidth(100);
        registros.setLockedWidth(false);

        // Chooses singular or plural: exactly 1 prints "1 Registro", while 0 or 2 print "
        // Registros" after the number.
        if (totalRegistros != 1) {
            registros.addCell(getPdfPCellNoBorder(verifyIntValue(totalRegistros) + REGISTROS, smallBold, Element.ALIGN_LEFT));
        }else {
            registros.addCell(getPdfPCellNoBorder(verifyIntValue(totalRegistros) + " Registro", smallBold, Element.ALIGN_LEFT));
        }


        principal.addCell(registros);

        //totais
        PdfPTable totalizador = new PdfPTable(totais);
        totalizador.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        totalizador.setTotalWidth(100);
        totalizador.setLockedWidth(false);

        totalizador.addCell(getPdfPCellNoBorder("", small, Element.ALIGN_LEFT));
        totalizador.addCell(getPdfPCellNoBorder(TOTAIS, smallBold, Element.ALIGN_RIGHT));

        // A null map just skips the extra rows. Since this is a HashMap, the rows come out in the
        // map's iteration order, not in insertion order.
        if(outrasTotalizacoes != null){
            for (Map.Entry<String, Double> entry : outrasTotalizacoes.entrySet()) {
                totalizador.addCell(getPdfPCellNoBorder(entry.getKey(), smallBold, Element.ALIGN_LEFT));
                totalizador.addCell(getPdfPCellNoBorder(verifyValue(entry.getValue(), 2), small, Element.ALIGN_RIGHT));
            }
        }

        totalizador.addCell(getPdfPCellNoBorder("", small, Element.ALIGN_LEFT));
        totalizador.addCell(getPdfPCellNoBorder(verifyValue(valorTotal, 2), smallBold, Element.ALIGN_RIGHT));

        principal.addCell(totalizador);

        table.addCell(principal);
        // Drawn 10 points lower than the offset passed in, matching getTotalizadores. The caller
        // supplies that offset already advanced past the previous section.
        table.writeSelectedRows(0, -1, document.left(MARGIN_TOP_NEW_PAGE), document.top(topH+10), writer.getDirectContent());

        return table;
    }

    /**
     * Builds the bold label row for status, commission and monetary columns, using the same widths
     * as the value row it heads, so labels and values line up.
     */
    private PdfPTable getPedidosHeaderBottom(float widthDoc, float[] widths) {
        PdfPTable table = new PdfPTable(widths);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);

        table.addCell(getPdfPCellNoBorderTruncate(STATUS, smallBold));
        table.addCell(getPdfPCellNoBorder(VALOR_PERCENTUAL_COMISSAO, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_COMISSAO, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_MERCADORIA_BRUTO, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_DESCONTOS, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_MERCADORIA_LIQUIDO, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_IMPOSTOS, smallBold, Element.ALIGN_RIGHT));
        table.addCell(getPdfPCellNoBorder(VALOR_TOTAL, smallBold, Element.ALIGN_RIGHT));

        return table;
    }

    /**
     * Builds the bold label row for the client and order identification columns, using the same
     * eight widths as the order value row beneath it.
     */
    private PdfPTable getPedidosHeaderTop(float widthDoc, float[] widths) {
        PdfPTable table = new PdfPTable(widths);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);

        table.addCell(getPdfPCellNoBorderTruncate(CODIGO_CLIENTE, smallBold));
        table.addCell(getPdfPCellNoBorder(RAZAOSOCIAL, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(CIDADE_UF, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(TIPO, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(DIGITACAO, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(FATURAMENTO, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(NUMERO, smallBold, Element.ALIGN_LEFT));
        table.addCell(getPdfPCellNoBorder(NOTA_FISCAL, smallBold, Element.ALIGN_LEFT));

        return table;
    }

    /**
     * Draws a two-row block of column totals (labels above, values below) with a bottom rule,
     * using slightly wider first three columns than the order blocks. It is drawn at topH + 10 and
     * returned so the caller can add its height.
     */
    private PdfPTable getTotalizadores(Document document, PdfWriter writer, float topH, float widthDoc, float[] totalizador, HashMap<String, Double> totalizadores) {
        PdfPTable table = new PdfPTable(1);
        table.getDefaultCell().setBorder(Rectangle.BOTTOM);
        table.setTotalWidth(widthDoc);
        table.setLockedWidth(true);

        PdfPTable top = new PdfPTable(totalizador);
        top.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        top.setTotalWidth(widthDoc);
        top.setLockedWidth(true);

        top.addCell(getPdfPCellNoBorder(TOTAIS, smallBold, Element.ALIGN_LEFT));
        top.addCell(getPdfPCellNoBorder("%Com.média", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder("T.comissão", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder("T.merc.bruto", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder("T.descontos", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder("T.merc.liqui.", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder("T.impostos", smallBold, Element.ALIGN_RIGHT));
        top.addCell(getPdfPCellNoBorder(TOTAL, smallBold, Element.ALIGN_RIGHT));

        table.addCell(top);

        PdfPTable bottom = new PdfPTable(totalizador);
        bottom.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        bottom.setTotalWidth(widthDoc);
        bottom.setLockedWidth(true);

        bottom.addCell(getPdfPCellNoBorder("", small, Element.ALIGN_RIGHT));
        // Values are looked up with the same strings used as labels above, so the map must use
        // exactly these keys. A missing key yields null, which is passed as is to verifyValue.
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("%Com.média"), 2), small, Element.ALIGN_RIGHT));
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("T.comissão"), 2), small, Element.ALIGN_RIGHT));
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("T.merc.bruto"), 2), small, Element.ALIGN_RIGHT));
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("T.descontos"), 2), small, Element.ALIGN_RIGHT));
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("T.merc.liqui."), 2), small, Element.ALIGN_RIGHT));
        bottom.addCell(getPdfPCellNoBorder(verifyValue(totalizadores.get("T.impostos"), 2), small, Element.ALIGN_RIGHT));
        // The last column takes the report's overall value directly rather than reading it from
        // the map.
        bottom.addCell(getPdfPCellNoBorder(verifyValue( mRelatorioPedidos.getValorTotal(), 2), small, Element.ALIGN_RIGHT));

        table.addCell(bottom);
        table.writeSelectedRows(0, -1, document.left(MARGIN_TOP_NEW_PAGE), document.top(topH+10), writer.getDirectContent());

        return table;
    }

    /**
     * Breaks the page when fewer than 95 points of offset remain; on A4 that is when topH reaches
     * 842 - 95 = 747. Otherwise it returns the offset unchanged.
     */
    private float verifyNovaLinha(Document document, float topH) {
        if ((95 + topH) >= document.getPageSize().getHeight()) {
            document.newPage();
            topH = MARGIN_TOP_NEW_PAGE;
        }

        return topH;
    }

    /**
     * Writes the whole PDF and builds the email Intent. The order matters: the bottom margin is
     * enlarged before createDocument reads it, and the writer is registered before open().
     */
    public Intent create() throws DocumentException, FileNotFoundException {

        GuaraniFooter footer = new GuaraniFooter(null, false);
        // Adds the footer height to the inherited bottom margin so the page's usable area ends
        // above the footer drawn by the page event.
        marginPdfBottom += footer.getTotalHeight();

        Document document = createDocument();
        // The file name comes from Utils.getIdData() in the send folder. The same path is later
        // used as the attachment and as the message body.
        String NOME_PDF = ApplicationPath.getInstance().envioFolder() + "/" + Utils.getIdData() + ".pdf";
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(NOME_PDF));
        try {

        writer.setMargins(marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
        writer.setPageEmpty(true);
        writer.setPageEvent(footer);

        document.setMarginMirroring(false);
        document.open();

        // Must run before createHeaderEmpresa, which prints mEmissao.
        this.mEmissao = String.format("%s %s", DataUtil.getHoje(true), DataUtil.getHoraCompleta());

        // The first section starts GAP points below the top margin, and each call returns the
        // offset for the next one.
        float y = createHeaderPDF(document, writer, GAP);
        y = createHeaderEmpresa(document, writer, y);

        y = verifyNovaLinha(document, y);

        y = createPedidosTable(document, writer, y);

        y = verifyNovaLinha(document, y);

        } finally {
            // Closing in finally flushes and finishes the file even when drawing throws, and the
            // exception still propagates. No Intent is built in that case.
            document.close();
        }

        // The recipient comes from the report, and the subject reuses the emission time shown in
        // the PDF header.
        String destinatario = mRelatorioPedidos.getEmail();
        String subject = "[AFV] Relatório de pedidos " + mEmissao;
        String content = NOME_PDF;
        return Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance() ,
                                                  NOME_PDF,
                                                  destinatario,
                                                  subject,
                                                  Collections.singletonList(content),
                                                  "application/pdf");
    }

    /**
     * Fixes the page size to A4 with the inherited margins. create() calls this after adding the
     * footer height to the bottom margin.
     */
    @Override
    protected Document createDocument() {
        return new Document(PageSize.A4, marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
    }

}
