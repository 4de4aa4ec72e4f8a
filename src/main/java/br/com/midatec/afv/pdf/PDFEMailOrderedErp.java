/*
 * Lays out an order's item list in a PDF that is sent by e-mail, placing one bordered block per
 * item at absolute positions on the page. Before drawing, items are sorted, and their product
 * images are loaded on two worker threads into a shared synchronized map that the drawing loop
 * then reads and empties. Each block combines an image column with stacked sub-tables: two
 * header/value row pairs, then optional future-stock, fractional-sale, segregation and delivery
 * rows. The header and value helpers must keep the same column widths and cell order so labels
 * line up with their values. The vertical offset passed in is advanced item by item and returned,
 * and item totals are added to the inherited valorMercadoria.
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
import br.com.midatec.afv.pdf.estoque.futuro.PDFEstoqueFuturoBuilder;
import br.com.midatec.afv.pdf.venda.fracionada.PDFVendaFracionadaBuilder;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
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

public class PDFEMailOrderedErp extends PDFEMailOrdered {

    public PDFEMailOrderedErp(String filename,
                              Pedido pedido,
                              String email,
                              String subject,
                              String message,
                              String nameReprentante) {
        super(filename, pedido, email, subject, message, nameReprentante);
    }

    /**
     * Returns the vertical offset reached after the last item plus a 40-point gap. Each item's
     * block is written with writeSelectedRows rather than added to the document flow, so this
     * method handles page breaks itself.
     */
    @SneakyThrows
    @Override
    protected float createProductsListTable(Document document, PdfWriter writer, float size, final int tipoOrdenacao) {

        // Fixed table width derived from the page: a 600-point-wide page gives 600 * 0.883 + 5.3 =
        // 535.1 points.
        float widthTotal = (document.getPageSize().getWidth() * 0.883f) + 5.3f;

        PDFEstoqueFuturoBuilder estoqueFuturoBuilder = new PDFEstoqueFuturoBuilder(document, writer);
        PDFVendaFracionadaBuilder vendaFracionadaBuilder = new PDFVendaFracionadaBuilder(document, writer);

        // A tipoOrdenacao of 2 sorts by product code, and any other value sorts by description.
        // Sorting happens before the image tasks run because they split the list by index.
        if (tipoOrdenacao != 2) {
            Collections.sort(pedido.getItens(), orderByDescricao);
        } else {
            Collections.sort(pedido.getItens(), orderByCodProduto);
        }

        // Carrega as imagens dos produtos em paralelo, metade dos itens em cada tarefa
        ExecutorService executorService = Executors.newCachedThreadPool();
        // The map is synchronized because both tasks write to it at the same time. It is keyed by
        // product code, so two items with the same code share one entry.
        final Map<String, Image> map = Collections.synchronizedMap(new HashMap<String, Image>());

        // With 5 items metade is 2: the first task loads indexes 0 and 1 and the second loads 2 to
        // 4. With 0 or 1 items the first task does nothing.
        int termetade = pedido.getItens().size() / 2;
        final int metade = 0 + termetade;

        Runnable task1 = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < metade; i++) {
                    BaseItemPedido item = pedido.getItem(i);
                    map.put(item.getCodigoProduto(), Utils.getImageCompressedJPEG(item.getCodigoProduto(), 144, 144, 80, true));
                }
            }
        };
        Runnable task2 = new Runnable() {
            @Override
            public void run() {
                for (int i = metade; i < pedido.getItens().size(); i++) {
                    BaseItemPedido item = pedido.getItem(i);
                    map.put(item.getCodigoProduto(), Utils.getImageCompressedJPEG(item.getCodigoProduto(), 144, 144, 80, true));
                }
            }
        };

        executorService.execute(task1);
        executorService.execute(task2);
        // shutdown lets the two submitted tasks finish, and awaitTermination blocks for as long as
        // they take. If the wait is interrupted, the stack trace is printed and drawing continues;
        // items whose image is not in the map get the default picture.
        executorService.shutdown();

        try {
            executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The default product picture is compressed to JPEG once, and its bytes are reused for
        // every item that has no loaded image.
        Bitmap imagemPadrao = ((BitmapDrawable) ContextCompat.getDrawable(GuaApp.getInstance(), R.drawable.afv_imagem_produto)).getBitmap(); // Drawable para Bitmap
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        imagemPadrao.compress(Bitmap.CompressFormat.JPEG, 80, stream); // Comprimindo o Bitmap em JPEG no stream
        byte[] imagemPadraoByte = stream.toByteArray();

        for (ItemPedido item : pedido.getItens()) {

            // Literal "(\n)" markers in the PDF description become line breaks and "(\pipe)"
            // markers become "|". A null description leaves an empty string, and no description
            // row is drawn.
            String descricaoPDF = "";
            if (item.getDescricaoPdf() != null) {
                descricaoPDF = item.getDescricaoPdf().replace("(\\n)", "\n");
                descricaoPDF = descricaoPDF.replace("(\\pipe)", "|");
            }
            boolean vazioDescricaoPDf = (descricaoPDF.isEmpty());

            // When part of the item was cut, the invoiced quantity is used if it is nonzero,
            // otherwise sold minus cut. For example, sold 10, cut 3, invoiced 0 gives 7, and
            // invoiced 6 gives 6. Without a cut, the sold quantity is used.
            double quantidade;
            if (item.getQuantidadeCortada() > 0)
                quantidade = (item.getQuantidadeFaturada() == 0) ?
                        (item.getQuantidadeVendida() - item.getQuantidadeCortada()) : item.getQuantidadeFaturada();
            else
                quantidade = item.getQuantidadeVendida();

            double valorUnitario = item.getValorVenda();
            double valorTotal = quantidade * item.getValorVenda();
            double valorTotalImp = valorTotal + item.getValorIPI() + item.getValorST() + item.getValorFCP();
            // Divides the line total by the total unit count when that count exceeds 1. For
            // example, quantity 2, package of 12 and price 24 give 48 / 24 = 2.0. Otherwise the
            // line total itself is shown.
            double valorUnitarioRevertido;
            if(quantidade * item.getQuantidadeEmbalagem() > 1)
                valorUnitarioRevertido = (quantidade * item.getValorVenda()) / (quantidade * item.getQuantidadeEmbalagem());
            else
                valorUnitarioRevertido = (quantidade * item.getValorVenda()) / 1;

            // The fiscal discount is spread over sold quantity times package size and rounded to
            // mCasasDecimais. For example, discount 6, sold 2 and package 3 give 1.0 per unit. It
            // is subtracted from the tax-inclusive unit price.
            double valorIPIUn = item.getValorVenda() * (item.getAliquotaIPI() / 100.0);
            double valorDescFiscalUn = 0.0;
            if (item.getValorDescontoFiscal() > 0)
                valorDescFiscalUn = MathUtil.Arre(item.getValorDescontoFiscal() / (item.getQuantidadeVendida() * item.getQuantidadeEmbalagem()), mCasasDecimais);
            String valorUnitarioImp = FormatUtil.toDecimal(item.getValorVenda() + valorIPIUn + item.getValorSTUnit() + item.getValorFCPUnit() - valorDescFiscalUn, mCasasDecimais);

            // When the order type is flagged for printing, price-based values are scaled by the
            // fidelidade percentage. With fidelidade 90 and price 10, the unit price becomes 9.0
            // and the total 9 * quantity. The IPI, ST and FCP amounts added on top are not scaled.
            if (pedido.getTipoPedido() != null &&
                    pedido.getTipoPedido().isTipoImpressao()) {
                valorUnitario = MathUtil.Arre(valorUnitario * (pedido.getFidelidade() / 100.0), mCasasDecimais);
                valorTotal = item.getValorVenda() * (pedido.getFidelidade() / 100.0) * quantidade;
                valorTotalImp = valorTotal + item.getValorIPI() + item.getValorST() + item.getValorFCP();

                valorUnitarioRevertido = valorUnitarioRevertido * (pedido.getFidelidade() / 100.0);
                valorUnitarioImp = FormatUtil.toDecimal(item.getValorVenda() * (pedido.getFidelidade() / 100.0) + valorIPIUn + item.getValorSTUnit() + item.getValorFCPUnit() - valorDescFiscalUn, mCasasDecimais);

            }
            // Accumulates into the inherited field the total after any fidelidade scaling.
            valorMercadoria += valorTotal;

            // The single-column wrapper's bottom border draws the separator line under each item.
            PdfPTable table = new PdfPTable(1);
            table.setTotalWidth(widthTotal);
            table.setLockedWidth(true);
            table.getDefaultCell().setBorder(Rectangle.BOTTOM);

            PdfPTable tableItem = new PdfPTable(new float[]{18, 82});
            tableItem.setTotalWidth(widthTotal);
            tableItem.setLockedWidth(true);
            tableItem.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // A loaded image is used once and then removed from the map. A later item with the
            // same product code therefore finds no entry and gets the default picture, as does an
            // item whose load produced null.
            if (map.containsKey(item.getCodigoProduto())) {
                if (map.get(item.getCodigoProduto()) != null) {
                    tableItem.addCell(map.get(item.getCodigoProduto()));
                    map.remove(item.getCodigoProduto());
                } else {
                    Image image = Image.getInstance(imagemPadraoByte);
                    image.scaleToFit(50f, 50f);
                    // scaleAbsolute runs after scaleToFit, so the default picture ends up at 64 by
                    // 64 points.
                    image.scaleAbsolute(64f, 64f);
                    tableItem.addCell(image);
                }
            } else {
                Image image = Image.getInstance(imagemPadraoByte);
                image.scaleToFit(50f, 50f);
                image.scaleAbsolute(64f, 64f);
                tableItem.addCell(image);
            }

            PdfPTable tableMain = new PdfPTable(1);
            tableMain.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            tableMain.addCell(getItemPedidoHeaderTable());
            tableMain.addCell(getItemPedidoValuesTable(item));
            tableMain.addCell(getItemPedidoHeaderTable2());

            // The ten equal columns and their cell order must match getItemPedidoHeaderTable2.
            PdfPTable table2 = new PdfPTable(new float[]{8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f});
            // Decimal packaging shows the quantity without rounding, and other packaging shows it
            // as an integer.
            String qtde = (item.getEmbalagem().isDecimal()) ? verifyValueWithoutRound(quantidade) : verifyIntValue(quantidade);
            table2.addCell(getPdfPCellNoBorder(qtde, GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(verifyValue(item.getDescricaoEmbalagem()), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(verifyValue(valorUnitario, mCasasDecimais), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(valorUnitarioRevertido, mCasasDecimais), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(verifyValue(valorUnitarioImp), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(verifyValue(valorTotal), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorST()), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorFCP()), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(item.getValorIPI()), GuaraniPDF.small, -4f));
            table2.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(valorTotalImp), GuaraniPDF.small, -4f));

            tableMain.addCell(table2);
            if (!vazioDescricaoPDf)
                tableMain.addCell(getPdfPCellNoBorder(descricaoPDF, GuaraniPDF.small));

            // The builder is reconfigured for each item before get. A null result means there is
            // nothing to show, and the row is skipped.
            PdfPTable ef = estoqueFuturoBuilder.isEmbalagemDecimal(item.getEmbalagem().isDecimal())
                    .casasDecimais(mCasasDecimais).get(item);
            if (ef != null) {
                ef.setSpacingBefore(3.0f);
                tableMain.addCell(ef);
            }

            PdfPTable tf = vendaFracionadaBuilder.get(item.getItensMultiInstancia());

            if (tf != null) {
                tf.setSpacingBefore(3.0f);
                tableMain.addCell(tf);
            }

            // Starts with the label. Each segregation adds " quantity description |", and without
            // segregations the observation is appended instead. If nothing is added, or the
            // observation is blank, the trimmed text equals the bare label and the row is skipped.
            StringBuilder infoAdicionais = new StringBuilder();
            infoAdicionais.append("Segregação: ");

            boolean isPesavel = (item.getEmbalagem() != null && item.getEmbalagem().isDecimal());
            if (item.getSegregacoes() != null && !item.getSegregacoes().isEmpty()) {
                for (int i = 0; i < item.getSegregacoes().size(); i++) {
                    ItemPedidoSegregacao segregacao = item.getSegregacoes().get(i);
                    infoAdicionais.append(" " + ((isPesavel)
                            ? verifyValueWithoutRound(item.getSegregacoes().get(i).getQuantidade())
                            : verifyIntValue(item.getSegregacoes().get(i).getQuantidade()))
                            + " " + segregacao.getDescricao() + " |");
                }
            } else if (item.getObservacao() != null) {
                infoAdicionais.append(" " + item.getObservacao());
            }

            if (!infoAdicionais.toString().trim().equals("Segregação:")) {

                PdfPTable table3 = new PdfPTable(1);
                PdfPCell cell3 = new PdfPCell();
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.addElement(new Phrase(infoAdicionais.toString(), GuaraniPDF.small));
                table3.addCell(cell3);
                tableMain.addCell(table3);
            }

            // Esta parte trata sobre pronta entrega
            double qtdeProximasEntrada = item.getQuantidadeVendida() - item.getQtdeProximasEntradas();
            qtdeProximasEntrada = (qtdeProximasEntrada <= 0) ? 0 : qtdeProximasEntrada;
            qtdeProximasEntrada = (qtdeProximasEntrada > 0 && item.getQuantidadeVendida() < qtdeProximasEntrada) ?
                    (qtdeProximasEntrada - item.getQuantidadeVendida()) : qtdeProximasEntrada;
            double qtdeEstoqueFuturo = (qtdeProximasEntrada < 0) ? 0 : item.getQuantidadeVendida() - qtdeProximasEntrada;
            // The delivery line is drawn only when estoqueDebitar is non-null and either a future
            // quantity exists or the date string is non-empty. Whole amounts are printed with zero
            // decimals, and fractional amounts as raw doubles.
            if ((qtdeEstoqueFuturo > 0 && item.getEstoqueDebitar() != null) ||
                    (item.getEstoqueDebitar() != null && !item.getEstoqueDebitar().equals(""))) {
                String infoAdicionaisEntregaFutura = ((qtdeProximasEntrada % 1.0 == 0.0) ? FormatUtil.toDecimal(qtdeProximasEntrada, 0)
                        : qtdeProximasEntrada)
                        + " " + item.getDescricaoEmbalagem() + " a pronta entrega, "
                        + ((qtdeEstoqueFuturo % 1.0 == 0.0) ? FormatUtil.toDecimal(qtdeEstoqueFuturo, 0)
                        : qtdeEstoqueFuturo) + " "
                        + item.getDescricaoEmbalagem() + " para entrega futura (após "
                        + DataUtil.formataDataBRCompleta(item.getEstoqueDebitar()) + ")";

                PdfPTable table3 = new PdfPTable(1);
                PdfPCell cell3 = new PdfPCell();
                cell3.setBorder(Rectangle.NO_BORDER);
                cell3.addElement(new Phrase(infoAdicionaisEntregaFutura, GuaraniPDF.small));
                table3.addCell(cell3);
                tableMain.addCell(table3);
            }

            tableMain.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableItem.addCell(tableMain);
            table.addCell(tableItem);

            // The item's block height is known because the width is locked. If the offset plus
            // that height plus a 95-point margin reaches the page height, a new page starts at
            // offset 10.
            if (size + tableItem.getTotalHeight() + 95.0f >= document.getPageSize().getHeight()) {
                document.newPage();
                size = 10.0f;
            }

            // Writes the block 20 points from the left margin and 32 + size points below the top
            // margin, then advances the offset by the wrapper's height.
            table.writeSelectedRows(0, -1, document.left(20f), document.top(32f + size), writer.getDirectContent());
            size += table.getTotalHeight();
        }

        return size + 40.0f;
    }

    /**
     * Returns the first header row. A client whose tipoPessoa is "F" gets a seventh column for the
     * fiscal discount and a narrower Marca column, and getItemPedidoValuesTable must use the same
     * widths.
     */
    protected PdfPTable getItemPedidoHeaderTable() {

        boolean isPessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");
        PdfPTable table = (isPessoaFisica) ?
                new PdfPTable(new float[]{10.0f, 10.0f, 12.5f, 9.5f, 21f, 5.6f, 10.3f}) :
                new PdfPTable(new float[]{10.0f, 10.0f, 12.5f, 9.5f, 24.6f, 13.3f});
        table.addCell(getPdfPCellNoBorder("Código", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Referência", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("GTIN", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("NCM", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Descrição", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Marca", GuaraniPDF.smallBold, 5));

        if (isPessoaFisica)
            table.addCell(getPdfPCellNoBorder("Vr Desc Fiscal", GuaraniPDF.smallBold, 5));

        return table;
    }

    /**
     * Returns the header row for the ten value columns. Its label order must match the cells that
     * createProductsListTable adds to table2.
     */
    protected PdfPTable getItemPedidoHeaderTable2() {

        PdfPTable table = new PdfPTable(new float[]{8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f, 8.736f});
        table.addCell(getPdfPCellNoBorder("Qtde", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Emb", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr Un", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr Un Rev (Mix)", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr Un + Imp", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr Total", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr ST", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr FCP", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr IPI", GuaraniPDF.smallBold, 5));
        table.addCell(getPdfPCellNoBorder("Vr merc + imp", GuaraniPDF.smallBold, 5));

        return table;
    }

    /**
     * Returns the product identification row under getItemPedidoHeaderTable. It uses the same two
     * width layouts, selected by the "F" test, and adds the fiscal discount value only in that
     * case.
     */
    protected PdfPTable getItemPedidoValuesTable(ItemPedido item) {

        boolean isPessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");
        PdfPTable table = (isPessoaFisica) ?
                new PdfPTable(new float[]{10.0f, 10.0f, 12.5f, 9.5f, 21f, 5.6f, 10.3f}) :
                new PdfPTable(new float[]{10.0f, 10.0f, 12.5f, 9.5f, 24.6f, 13.3f});

        table.addCell(getPdfPCellNoBorder(verifyValue(item.getCodigoProduto()), GuaraniPDF.small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(item.getReferenciaProduto()), GuaraniPDF.small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(item.getEan13()), GuaraniPDF.small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(item.getClassificacaoFiscal()), GuaraniPDF.small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(item.getDescricaoProduto()), GuaraniPDF.small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(item.getMarca()), GuaraniPDF.small, -4f));

        if (isPessoaFisica)
            table.addCell(getPdfPCellNoBorder(verifyValue(item.getValorDescontoFiscal()), GuaraniPDF.small, -4f));

        return table;
    }
}
