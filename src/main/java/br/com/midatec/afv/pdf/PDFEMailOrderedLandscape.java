/*
 * Renders an order's item list onto a landscape A4 PDF, reusing the parent class for everything
 * except page orientation and the product block. createProductsListTable sorts the items, loads
 * product thumbnails on two worker threads into a shared map, draws a status legend, then builds
 * one nested table per item and writes it at absolute positions. Each item table has a marker and
 * image on the left, and two header and value row pairs plus optional extra rows on the right. The
 * running vertical offset y is measured down from the page top, grows with each drawn table and is
 * reset when a page break is forced. The header and value helpers must agree on column count and
 * widths, which both switch on the client's person type.
 */
package br.com.midatec.afv.pdf;

import lombok.SneakyThrows;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pdf.estoque.futuro.PDFEstoqueFuturoBuilder;
import br.com.midatec.afv.pdf.venda.fracionada.PDFVendaFracionadaBuilder;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Subclass of PDFEMailOrdered; the constructor passes every argument through unchanged, and the
 * inherited fields (pedido, margins, mCasasDecimais, valorMercadoria) drive the layout below.
 */
public class PDFEMailOrderedLandscape extends PDFEMailOrdered {

	private static final String CEST = "CEST";
    private static final String PERC_MVA = "% MVA";
    private static final String ALIQ_IPI = "% IPI";
    /**
     * Markers for promotional and new products, used both in the legend row and in front of each
     * matching item image.
     */
    private static final String PRODUTO_PROMOCAO = "*";
    private static final String PRODUTO_LANCAMENTO = "•";

    public PDFEMailOrderedLandscape(String filePath, Pedido pedido, String repr,
                                    String preposto, String tipoEnvioPedido, String numeroTerminal) {
        super(filePath, pedido, repr, preposto, tipoEnvioPedido, numeroTerminal);
    }

    @Override
    protected Document createDocument() {
        // rotate() swaps the A4 width and height, so the page is landscape; margins come from
        // inherited fields.
        return new Document(PageSize.A4.rotate(), marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
    }

    @SneakyThrows
    @Override
    protected float createProductsListTable(Document document, PdfWriter writer, float y, int tipoOrdenacao) {
        float tableHeight = 0f;
        // Width shared by the legend and every item table. On landscape A4 (842 pt wide): 842 ×
        // 0.9177 ≈ 772.7, plus 5.3 gives about 778 pt.
        float tableWidth = 5.3f + document.getPageSize().getWidth() * 0.9177f;

        // Both builders are created once and reused for every item in the loop.
        PDFEstoqueFuturoBuilder pdfEstoqueFuturoBuilder = new PDFEstoqueFuturoBuilder(document, writer);
        PDFVendaFracionadaBuilder pdfVendaFracionadaBuilder = new PDFVendaFracionadaBuilder(document, writer);

        // Any value other than 2 sorts by description; 2 sorts by product code. Sorting finishes
        // before the loader threads start.
        if (tipoOrdenacao != 2) {
            Collections.sort(pedido.getItens(), orderByDescricao);
        } else {
            Collections.sort(pedido.getItens(), orderByCodProduto);
        }

        // images are loaded by two threads, each taking half of the items
        ExecutorService pool = Executors.newCachedThreadPool();
        // Synchronized because both loader tasks put into it at the same time. It is keyed by
        // product code, so items sharing a code share one entry.
        final Map<String, Image> map = Collections.synchronizedMap(new HashMap<String, Image>());
        // Split point between the two tasks. For 5 items seek is 2: task1 loads indexes 0 and 1,
        // and task2 loads 2 to 4. For an empty list both loops do nothing.
        final int seek = pedido.getItens().size() / 2;

        Runnable task1 = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < seek; i++) {
                    BaseItemPedido item = pedido.getItem(i);
                    // Whatever the loader returns is stored as is, including null; the lookup
                    // further down treats a null entry the same as a missing one.
                    map.put(item.getCodigoProduto(), Utils.getImageCompressedJPEG(item.getCodigoProduto(), 144, 144, 80, true));
                }
            }
        };

        Runnable task2 = new Runnable() {
            @Override
            public void run() {
                for (int i = seek; i < pedido.getItens().size(); i++) {
                    BaseItemPedido item = pedido.getItem(i);
                    map.put(item.getCodigoProduto(), Utils.getImageCompressedJPEG(item.getCodigoProduto(), 144, 144, 80, true));
                }
            }
        };

        pool.execute(task1);
        pool.execute(task2);

        // shutdown accepts no new tasks but lets both submitted ones finish; the await below
        // blocks until they end, so the map is complete before it is read.
        pool.shutdown();

        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // On interruption drawing continues anyway; items whose image never arrived fall back
            // to the default logo.
            e.printStackTrace();
        }

        byte[] defaultImage;
        // Fallback logo: an app drawable re-encoded as JPEG at quality 80 into a byte array, which
        // is turned into a fresh iText Image for each item that needs it.
        Bitmap hmm = ((BitmapDrawable) ContextCompat.getDrawable(GuaApp.getInstance(), R.drawable.newlogo_logo_pequeno)).getBitmap();
        ByteArrayOutputStream streamHmm = new ByteArrayOutputStream();
        hmm.compress(Bitmap.CompressFormat.JPEG, 80, streamHmm);
        defaultImage = streamHmm.toByteArray();

        // Status per product code for this order, read once and used to pick each item's marker.
        Map<String, Produto.STATUS> legendaProdutos = ProdutoRep.getInstance(GuaApp.getInstance()).getLegendasItensPorPedido(pedido);

        PdfPTable statusLegends = new PdfPTable(1);
        statusLegends.setTotalWidth(tableWidth);
        statusLegends.setLockedWidth(true);
        statusLegends.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        statusLegends.addCell(getPdfPCellNoBorder(String.format("%s Promoção   %s Lançamento", PRODUTO_PROMOCAO, PRODUTO_LANCAMENTO), GuaraniPDF.small, Element.ALIGN_LEFT));
        // The legend is drawn 30 pt below the current offset and y then advances by its height
        // plus 10 pt.
        statusLegends.writeSelectedRows(0, -1, document.left(20), document.top(y + 30), writer.getDirectContent());

        y = y + (statusLegends.getTotalHeight() + 10);
        for (ItemPedido item : pedido.getItens()) {
            String legendaStatus;

            // Quantity shown and priced. With no cut it is the sold quantity; with a cut it is the
            // billed quantity, or sold minus cut when nothing was billed. Sold 10, cut 3: billed 0
            // gives 7, billed 8 gives 8.
            final double qtdeVendida = item.getQuantidadeCortada() > 0 ?
                    (item.getQuantidadeFaturada() == 0 ? (item.getQuantidadeVendida() - item.getQuantidadeCortada()) : item.getQuantidadeFaturada()) :
                    item.getQuantidadeVendida();
            // replace is literal, not regex: the text tokens "(\n)" and "(\pipe)" become a real
            // line break and "|". A null description becomes empty, which suppresses the
            // description row.
            final String descricao = item.getDescricaoPdf() != null ? item.getDescricaoPdf().replace("(\\n)", "\n").replace("(\\pipe)", "|") : "";
            final boolean isDescrPdfEmpty = descricao.isEmpty();
            double valorUnitarioItem = item.getValorVenda();
            double valorTotalItem = (item.getValorVenda() * qtdeVendida);
            double valorTotalItemComImpostos = valorTotalItem + item.getValorIPI() + item.getValorST() + item.getValorFCP();
            // Price per single unit: line total over units (quantity × package size), with the
            // divisor floored at 1. Price 12, quantity 2, package 6 gives 24 / 12 = 2; quantity 0
            // gives 0 / 1 = 0.
            double valorUnitarioItemRev = (item.getValorVenda() * qtdeVendida) / Math.max(qtdeVendida * item.getQuantidadeEmbalagem(), 1);


            // IPI per unit from the undiscounted price, e.g. 50 × 10 / 100 = 5. The fidelity
            // branch below reuses this value without scaling it.
            double valorIPIUnitarioItem = (item.getValorVenda() * (item.getAliquotaIPI() / 100.0));

            double valorIPIUnitBox = valorIPIUnitarioItem;

            // Fiscal discount spread over units of the sold quantity (not qtdeVendida), rounded to
            // mCasasDecimais; zero when there is no discount. Discount 6 over 2 × 6 units gives
            // 0.5 per unit.
            double valorDescontoFiscalUnitario = item.getValorDescontoFiscal() > 0 ?
                    MathUtil.Arre((item.getValorDescontoFiscal() / (item.getQuantidadeVendida() * item.getQuantidadeEmbalagem())), mCasasDecimais) : 0;
            String valorVendaUnitIpi = FormatUtil.toDecimal(item.getValorVenda() + valorIPIUnitarioItem, mCasasDecimais);
            // Unit price plus unit IPI, ST and FCP, minus the unit fiscal discount.
            String valorVendaUnitIpiImp = FormatUtil.toDecimal(item.getValorVenda() +
                    valorIPIUnitarioItem + item.getValorSTUnit() + item.getValorFCPUnit() - valorDescontoFiscalUnitario, mCasasDecimais);

            // For print-type orders the sale price is scaled by the fidelidade percentage, e.g. 80
            // turns a price of 10 into 8 and a total for 3 into 24. IPI, ST and FCP totals stay
            // unscaled.
            if (pedido.getTipoPedido() != null && pedido.getTipoPedido().isTipoImpressao()) {
                valorTotalItem = item.getValorVenda() * (pedido.getFidelidade() / 100.0) * qtdeVendida;
                valorUnitarioItem = MathUtil.Arre(item.getValorVenda() * (pedido.getFidelidade() / 100.0), mCasasDecimais);
                valorTotalItemComImpostos = valorTotalItem + item.getValorIPI() + item.getValorST() + item.getValorFCP();
                valorUnitarioItemRev *= pedido.getFidelidade() / 100.0;
                valorVendaUnitIpiImp = FormatUtil.toDecimal(item.getValorVenda() *
                        (pedido.getFidelidade() / 100.0) + valorIPIUnitarioItem + item.getValorSTUnit() + item.getValorFCPUnit() - valorDescontoFiscalUnitario, mCasasDecimais);
                valorVendaUnitIpi = FormatUtil.toDecimal(item.getValorVenda() *
                        (pedido.getFidelidade() / 100.0) + valorIPIUnitarioItem, mCasasDecimais);
            }

            // Inherited running sum of item totals, taken after any fidelity scaling.
            valorMercadoria += valorTotalItem;

            // Outer one-column table whose bottom border draws the separator under each item;
            // table3 splits 10% for the image column and 90% for the data column.
            PdfPTable table = new PdfPTable(1);
            table.setTotalWidth(tableWidth);
            table.setLockedWidth(true);
            table.getDefaultCell().setBorder(Rectangle.BOTTOM);

            final PdfPTable table3 = new PdfPTable(new float[]{10f, 90f});
            table3.setTotalWidth(tableWidth);
            table3.setLockedWidth(true);
            table3.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // Two columns (marker, image) when the item has a marker; otherwise it is replaced by
            // a single column so the image gets the full width.
            PdfPTable tableAux = new PdfPTable(new float[]{10f, 90f});

            if (legendaProdutos.containsKey(item.getCodigoProduto())) {
                Produto.STATUS status = legendaProdutos.get(item.getCodigoProduto());
                // Only PROMOCAO and LANCAMENTO produce a marker; a null or any other status gives
                // none.
                legendaStatus = status != null && (status.equals(Produto.STATUS.LANCAMENTO) || status.equals(Produto.STATUS.PROMOCAO)) ?
                        (status.equals(Produto.STATUS.PROMOCAO) ? PRODUTO_PROMOCAO : PRODUTO_LANCAMENTO) : null;
            } else {
                legendaStatus = null;
            }

            if (StringUtils.isNullOrEmpty(legendaStatus)) {
                tableAux = new PdfPTable(new float[]{100f});
            } else {
                tableAux.addCell(getPdfPCellNoBorder(legendaStatus, GuaraniPDF.boldFont, Element.ALIGN_LEFT));
            }

            tableAux.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            Image image;
            // A loaded image is used once and removed from the map, so a later item with the same
            // product code finds no entry and gets the default logo.
            if (map.containsKey(item.getCodigoProduto()) && map.get(item.getCodigoProduto()) != null) {
                image = map.get(item.getCodigoProduto());
                tableAux.addCell(image);
                map.remove(item.getCodigoProduto());
            } else {
                image = Image.getInstance(defaultImage);
                image.scaleToFit(50f, 50f);
                // scaleAbsolute overrides the earlier scaleToFit, so the fallback image ends up 64
                // × 64 pt.
                image.scaleAbsolute(64f, 64f);
                tableAux.addCell(image);
            }
            table3.addCell(tableAux);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // Each item repeats its own headers: the first pair holds identity columns, the second
            // the quantity and price columns.
            PdfPTable header = getItemPedidoHeaderTable();
            table2.addCell(header);

            PdfPTable values = getItemPedidoValuesTable(item);
            table2.addCell(values);

            PdfPTable header1 = getItemPedidoHeaderTable2();
            table2.addCell(header1);

            // Same 18 relative widths as getItemPedidoHeaderTable2; exactly 18 cells are added
            // below, in header order, so each value lines up under its label.
            PdfPTable values1 = new PdfPTable(new float[]{5f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.38f, 6.38f, 6.38f, 7f, 9f});

            // Decimal packages show quantities unrounded; others are shown as integers.
            String qtdVend = item.getEmbalagem().isDecimal() ? verifyValueWithoutRound(qtdeVendida) : verifyIntValue(qtdeVendida);
            String qtdEmb;
            if (item.getEmbalagem().isDecimal()) {
                qtdEmb = verifyValueWithoutRound(item.getEmbalagem().getQuantidade());
            } else {
                qtdEmb = verifyIntValue(item.getEmbalagem().getQuantidade());
            }
            // Total units, e.g. package of 12 × 3 sold = 36.
            double qtdeUnidades = item.getEmbalagem().getQuantidade() * qtdeVendida;
            String qtdUn = item.getEmbalagem().isDecimal() ? verifyValueWithoutRound(qtdeUnidades) : verifyIntValue(qtdeUnidades);

            values1.addCell(getPdfPCellNoBorder(verifyValue(item.getDescricaoEmbalagem()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(qtdEmb, GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(qtdUn, GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(qtdVend, GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(valorUnitarioItem, mCasasDecimais), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(valorUnitarioItemRev, mCasasDecimais), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(item.getMva()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorSTUnit(), mCasasDecimais), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorFCPUnit(), mCasasDecimais), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(item.getAliquotaIPI()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(valorIPIUnitBox, mCasasDecimais), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(valorVendaUnitIpi), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(valorVendaUnitIpiImp), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(verifyValue(valorTotalItem), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorST()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorFCP()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorIPI()), GuaraniPDF.small, -4f));
            values1.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(valorTotalItemComImpostos), GuaraniPDF.small, -4f));

            table2.addCell(values1);

            if (!isDescrPdfEmpty) {
                table2.addCell(getPdfPCellNoBorder(descricao, GuaraniPDF.small));
            }

            // Builder is configured per item; a null result means no future-stock table is added.
            PdfPTable tableMix = pdfEstoqueFuturoBuilder.isEmbalagemDecimal(item.getEmbalagem().isDecimal()).casasDecimais(mCasasDecimais).get(item);
            if (tableMix != null) {
                tableMix.setSpacingBefore(3f);
                table2.addCell(tableMix);
            }

            // A null result adds no fractional-sale table.
            final PdfPTable tableVendaFracionada = pdfVendaFracionadaBuilder.get(item.getItensMultiInstancia());
            if (tableVendaFracionada != null) {
                tableVendaFracionada.setSpacingBefore(3f);
                table2.addCell(tableVendaFracionada);
            }

            StringBuilder sbSegregacoes = new StringBuilder();
            sbSegregacoes.append("Segregação: ");
            //Se cada item possuir suas segregações, elas serão usadas
            //para preencher o campo. Caso contrário, será usada
            //a observação do item
            boolean isDecimalSegregation = item.getEmbalagem() != null && item.getEmbalagem().isDecimal();
            if (item.getSegregacoes() != null && !item.getSegregacoes().isEmpty()) {
                for (int i = 0; i < item.getSegregacoes().size(); i++) {
                    ItemPedidoSegregacao segregacao = item.getSegregacoes().get(i);

                    // Each segregation adds " quantity description |", e.g. " 2 Azul |", with
                    // quantities formatted like the package type.
                    sbSegregacoes.append(" " + (isDecimalSegregation ?
                            verifyValueWithoutRound(item.getSegregacoes().get(i).getQuantidade()) :
                            verifyIntValue(item.getSegregacoes().get(i).getQuantidade())) +
                            " " + segregacao.getDescricao() + " |");
                }
            } else if (item.getObservacao() != null) {
                sbSegregacoes.append(" " + item.getObservacao());
            }

            // The row is skipped when nothing followed the label, which also covers an empty
            // observation, since trimming leaves only "Segregação:".
            if (!sbSegregacoes.toString().trim().equals("Segregação:")) {
                PdfPTable tableSegregacao = new PdfPTable(1);
                PdfPCell cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(new Phrase(sbSegregacoes.toString(), GuaraniPDF.small));
                tableSegregacao.addCell(cell);
                table2.addCell(tableSegregacao);
            }

            // Quantity available now: sold minus next incoming, floored at 0. Sold 10, incoming 4
            // gives 6 now and 4 in transit; incoming 15 gives 0 now and 10 in transit.
            double qtdeASerEnviada = item.getQuantidadeVendida() - item.getQtdeProximasEntradas();
            qtdeASerEnviada = qtdeASerEnviada < 0 ? 0 : qtdeASerEnviada;
            // Only reachable when the incoming quantity is negative, which pushes the amount above
            // the sold quantity.
            if (qtdeASerEnviada > 0 && item.getQuantidadeVendida() < qtdeASerEnviada) {
                qtdeASerEnviada = qtdeASerEnviada - item.getQuantidadeVendida();
            }
            // qtdeASerEnviada is never negative here, so transit is always sold minus the
            // immediate amount.
            double qtdeEmTransito = qtdeASerEnviada < 0 ? 0 : item.getQuantidadeVendida() - qtdeASerEnviada;
            //validacao da data da estoque futuro
            if (qtdeEmTransito > 0 && item.getEstoqueDebitar() != null ||
                    (item.getEstoqueDebitar() != null && !item.getEstoqueDebitar().equals(""))) {
                StringBuilder sbEntregaFutura = new StringBuilder();

                // Whole numbers print with no decimals (6.0 becomes "6"); fractional ones append
                // the raw double (2.5).
                sbEntregaFutura.append((qtdeASerEnviada % 1 == 0 ? (FormatUtil.toDecimal(qtdeASerEnviada, 0)) : qtdeASerEnviada));
                sbEntregaFutura.append(' ');
                sbEntregaFutura.append(item.getDescricaoEmbalagem());
                sbEntregaFutura.append(" a pronta entrega, ");
                sbEntregaFutura.append((qtdeEmTransito % 1 == 0 ? (FormatUtil.toDecimal(qtdeEmTransito, 0)) : qtdeEmTransito));
                sbEntregaFutura.append(' ');
                sbEntregaFutura.append(item.getDescricaoEmbalagem());
                sbEntregaFutura.append(" para entrega futura (após ");
                sbEntregaFutura.append(DataUtil.formataDataBRCompleta(item.getEstoqueDebitar()));
                sbEntregaFutura.append(')');
                PdfPTable tableSegregacao = new PdfPTable(1);
                PdfPCell cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.addElement(new Phrase(sbEntregaFutura.toString(), GuaraniPDF.small));
                tableSegregacao.addCell(cell);
                table2.addCell(tableSegregacao);
            }


            table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table3.addCell(table2);

            table.addCell(table3);

            // Fit check against the page height (595 pt in landscape) with a 95 pt reserve. At y
            // 480 with a 30 pt table, 480 + 30 + 95 = 605 ≥ 595, so a new page starts and y
            // restarts at 10.
            tableHeight = table3.getTotalHeight();
            if ((y + tableHeight + 95) >= document.getPageSize().getHeight()) {
                document.newPage();
                y = 10;
            }
            // Drawn at absolute coordinates through the direct content, not added to the document
            // flow, so vertical placement depends entirely on the y bookkeeping here.
            table.writeSelectedRows(0, -1, document.left(20), document.top(y + 32), writer.getDirectContent());
            y = y + table.getTotalHeight();
        }
        // Leaves a 40 pt gap after the last item; the caller continues drawing from the returned
        // offset.
        y += 40;
        return y;
    }

    /**
     * Truncates to exactly max characters, ending in "...": 60 characters with max 50 keep 47 plus
     * "...". max must be at least 3 and text non-null.
     */
    protected String ellipsize(String text, int max) {
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, max - 3).concat("...");
    }

    /**
     * Person type "F" gets nine columns, including the fiscal discount; any other type gets eight
     * with a wider description. Both width sets sum to 78.4, so the shared columns keep the same
     * proportions. getItemPedidoValuesTable must mirror this choice.
     */
    protected PdfPTable getItemPedidoHeaderTable() {
        PdfPTable header;
        boolean verifyTipoPessoa = pedido.getCliente().getTipoPessoa().equals("F");
        if (verifyTipoPessoa) {
            header = new PdfPTable(new float[]{8f, 8f, 18f, 7f, 7f, 7.4f, 6f, 7f, 10f});
        } else {
            header = new PdfPTable(new float[]{8f, 8f, 24.6f, 7.3f, 7.5f, 6f, 7f, 10f});
        }
        header.addCell(getPdfPCellNoBorder("Cód", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Referência", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Descrição", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Marca", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        if (verifyTipoPessoa) {
            header.addCell(getPdfPCellNoBorder("Vr Desconto Fiscal (-)", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        }
        header.addCell(getPdfPCellNoBorder("GTIN", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("NCM", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder(CEST, GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Tabela", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        return header;
    }

    /**
     * Header for the 18 quantity and price cells built inline in createProductsListTable; labels
     * and value cells must stay in the same order.
     */
    protected PdfPTable getItemPedidoHeaderTable2() {
        PdfPTable header = new PdfPTable(new float[]{5f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.33f, 6.38f, 6.38f, 6.38f, 7f, 9f});
        header.addCell(getPdfPCellNoBorder("Emb", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Qtd Emb", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Qtd Un", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Qtd Vend", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr Un", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr Un Rev (Mix)", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder(PERC_MVA, GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr ST Un", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr FCP Un", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder(ALIQ_IPI, GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr IPI Un", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr Un + IPI", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr Un + Imp", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr Total", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr ST", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr FCP", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr IPI", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        header.addCell(getPdfPCellNoBorder("Vr merc + imp", GuaraniPDF.smallBold, Element.ALIGN_MIDDLE));
        return header;
    }

    /**
     * Values row matching getItemPedidoHeaderTable column for column. The description is cut to 50
     * characters, and the price-table text falls back to getTabelaPreco when no table object is
     * set.
     */
    protected PdfPTable getItemPedidoValuesTable(ItemPedido item) {
        boolean verifyTipoPessoa = pedido.getCliente().getTipoPessoa().equals("F");
        PdfPTable values;
        // textos
        String cod = verifyValue(item.getCodigoProduto());
        String ref = verifyValue(item.getReferenciaProduto());
        String desc = verifyValue(item.getDescricaoProduto());
        desc = ellipsize(desc, 50);
        String marca = verifyValue(item.getMarca());
        String gtin = verifyValue(item.getEan13());
        String codigoNCM = verifyValue(item.getClassificacaoFiscal());
        String cest = verifyValue(item.getCodigoCest());
        String tb = verifyValue(item.getTabela() != null ? item.getTabela().getDescricao() : item.getTabelaPreco());
        if (verifyTipoPessoa) {
            values = new PdfPTable(new float[]{8f, 8f, 18f, 7f, 7f, 7.4f, 6f, 7f, 10f});
        } else {
            values = new PdfPTable(new float[]{8f, 8f, 24.6f, 7.3f, 7.5f, 6f, 7f, 10f});
        }
        values.addCell(getPdfPCellNoBorder(cod, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(ref, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(desc, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(marca, GuaraniPDF.small, -4f));
        if (verifyTipoPessoa) {
            values.addCell(getPdfPCellNoBorder(verifyValue(item.getValorDescontoFiscal()), GuaraniPDF.small, -4f));
        }
        values.addCell(getPdfPCellNoBorder(gtin, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(codigoNCM, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(cest, GuaraniPDF.small, -4f));
        values.addCell(getPdfPCellNoBorder(tb, GuaraniPDF.small, -4f));
        return values;
    }

}
