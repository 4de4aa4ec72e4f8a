/*
 * Draws an order's product list into a PDF with iText, placing every table at an absolute position
 * given by a running y offset measured down from the page top. createProductsListTable writes a
 * header row and sorts the order's items. For each item it writes a priced row, then the
 * future-stock and fractional-sale blocks, a segregation or observation line and a ready-delivery
 * note. Whether the client type is "F" decides both the width array and the optional
 * fiscal-discount cell, so headers and rows stay in step. Each item's total without taxes is added
 * to the inherited valorMercadoria, and the final y offset is returned so the caller can continue
 * below the list.
 */
package br.com.midatec.afv.pdf;

import android.graphics.RectF;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pdf.estoque.futuro.PDFEstoqueFuturoBuilder;
import br.com.midatec.afv.pdf.venda.fracionada.PDFVendaFracionadaBuilder;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.util.Collections;

/**
 * Subclass that changes only the product-list step of PDFEMailOrdered; all other output is left to
 * the superclass.
 */
public class PDFEMailOrderedAndroid extends PDFEMailOrdered {

    /**
     * Passes every argument to the superclass unchanged.
     */
    public PDFEMailOrderedAndroid(String path, Pedido pedido, String titulo, String toAddresses, String subject, String body) {
        super(path, pedido, titulo, toAddresses, subject,body);
    }
    /**
     * Returns relative column widths, which iText scales to the table's total width. The cpf array
     * has 15 entries, one more than the other, for the "Vr Desc Fiscal" column, and both sum to
     * 108. Each array's length must equal the number of cells that the header and item rows add
     * for the same client type.
     */
    private static float[] getColumnsWidthPerc(boolean cpf) {

        float[] columnsWidthPerc;

        if (cpf){
         columnsWidthPerc = new float[] { 7f, 6f, 6f, 5f, 12f, 8f, 8f, 8f, 8f, 6f, 6f, 6f, 7f, 7f, 8f };
        }
        else{
         columnsWidthPerc = new float[] { 7f, 6f, 6f, 5f, 12f, 8f, 10f, 13f, 6f, 6f, 7f, 7f, 7f, 8f };
        }

        return columnsWidthPerc;
    }

    /**
     * Locks the total width so the table can be written with writeSelectedRows at an absolute
     * position and its height read back with getTotalHeight.
     */
    private PdfPTable getItemPedidoHeaderTable(float[] columnsWidthPerc, float totalWidth) {
        PdfPTable headerTable = new PdfPTable(columnsWidthPerc);
        headerTable.setTotalWidth(totalWidth);
        headerTable.setLockedWidth(true);

        Font font = GuaraniPDF.smallBold; //itens

        headerTable.addCell(getItemCell("Qtd", font, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Emb", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Cód", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Tab", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("GTIN", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("NCM", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Marca", font, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Descrição", font, Element.ALIGN_MIDDLE));

        // Must use the same "F" test as getColumnsWidthPerc, or this row's cell count would not
        // match the width array.
        if(pedido.getCliente().getTipoPessoa().equals("F"))
            headerTable.addCell(getItemCell("Vr Desc Fiscal", font, Element.ALIGN_MIDDLE));


        headerTable.addCell(getItemCell("Valor IPI", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Vr ST", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Vr FCP", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Vr Un", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Vr Un + Imp", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
        headerTable.addCell(getItemCell("Vr Total", font, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));

        return headerTable;
    }

    @Override
    float createProductsListTable(Document document, PdfWriter writer, float yPosition, int rdOrdenadoPor) {

        // Table width is 88.4% of the page width plus 5.3 points; for a page 595 points wide that
        // is 525.98 + 5.3 = 531.28.
        float totalWidth = (document.getPageSize().getWidth() * 0.884f) + 5.3f;
        boolean cpf = pedido.getCliente().getTipoPessoa().equals("F");
        float[] productTableColumnsWidthPerc =  getColumnsWidthPerc(cpf);
        PDFEstoqueFuturoBuilder estoqueFuturoBuilder = new PDFEstoqueFuturoBuilder(document, writer);
        PDFVendaFracionadaBuilder vendaFracionadaBuilder = new PDFVendaFracionadaBuilder(document, writer);
        RectF margin = new RectF(20f, 5f, 20f, 2f);
        String quantidade;
        //Produtos (item pedido)
        PdfPTable itemPedidoHeaderTable = getItemPedidoHeaderTable(productTableColumnsWidthPerc, totalWidth);
        // document.top(y) subtracts y from the top edge, so raising yPosition moves content down;
        // 32 points of space are left above the header.
        yPosition += 32;
        itemPedidoHeaderTable.writeSelectedRows(0, -1, document.left(20f), document.top(yPosition), writer.getDirectContent());
        yPosition += itemPedidoHeaderTable.getTotalHeight();

        // A value of 2 sorts by product code and any other value sorts by description; the order's
        // item list is sorted in place.
        switch (rdOrdenadoPor) {
            case 2:
                Collections.sort(pedido.getItens(), orderByCodProduto);
                break;
            default:
                Collections.sort(pedido.getItens(), orderByDescricao);
                break;
        }

        for (ItemPedido item : pedido.getItens()) {
            // With a cut quantity, the invoiced quantity is used when it is nonzero, otherwise
            // sold minus cut; with no cut, the sold quantity. Example: sold 10, cut 3, invoiced 0
            // gives 7, and invoiced 6 gives 6.
            double quantidadeEntregueUn = item.getQuantidadeCortada() > 0 ? item.getQuantidadeFaturada() == 0 ? item.getQuantidadeVendida() - item.getQuantidadeCortada(): item.getQuantidadeFaturada() : item.getQuantidadeVendida();
            double custoUnitario = item.getValorVenda();
            double custoTotal = (item.getValorVenda() * quantidadeEntregueUn);
            // IPI, ST and FCP are added as the item's totals, not multiplied by the delivered
            // quantity.
            double vlrTotItens = custoTotal + item.getValorIPI() + item.getValorST() + item.getValorFCP();
            // Per-unit IPI from the percentage rate: price 20 at 10% gives 2.
            double vlrIpiUnitario = (item.getValorVenda() * (item.getAliquotaIPI()/100));
            // Spreads the fiscal discount over sold quantity times package quantity: discount 12,
            // sold 2, package 3 gives 2 per unit.
            double vlrDescFiscalUn = item.getValorDescontoFiscal() > 0 ? item.getValorDescontoFiscal() / (item.getQuantidadeVendida() * item.getQuantidadeEmbalagem()) : 0;
            String custoUnitarioImp = FormatUtil.toDecimal((item.getValorVenda() + vlrIpiUnitario + item.getValorSTUnit() + item.getValorFCPUnit()) - vlrDescFiscalUn, mCasasDecimais);

            if (pedido.getTipoPedido() != null) {
                // When the order type's print flag is set, the unit price and total are scaled by
                // getFidelidade() as a percentage: price 50 at 80 gives 40.
                if (pedido.getTipoPedido().isTipoImpressao()) {
                    custoUnitarioImp = FormatUtil.toDecimal((item.getValorVenda() * (pedido.getFidelidade() / 100)) + vlrIpiUnitario + item.getValorSTUnit() + item.getValorFCPUnit() - vlrDescFiscalUn, mCasasDecimais);
                    custoUnitario = MathUtil.Arre(item.getValorVenda() * (pedido.getFidelidade() / 100), mCasasDecimais);
                    custoTotal = (item.getValorVenda() * (pedido.getFidelidade() / 100) * quantidadeEntregueUn);
                    vlrTotItens = custoTotal + item.getValorIPI() + item.getValorST() + item.getValorFCP();
                }
            }

            PdfPTable itemPedidoTable = new PdfPTable(productTableColumnsWidthPerc);
            itemPedidoTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            itemPedidoTable.setTotalWidth(totalWidth);
            itemPedidoTable.setLockedWidth(true);
            //cells

            if (item.getEmbalagem().isDecimal()) {
                quantidade = verifyValueWithoutRound(quantidadeEntregueUn);
            } else {
                quantidade = verifyIntValue(quantidadeEntregueUn);
            }

            itemPedidoTable.addCell(getItemCell(quantidade, GuaraniPDF.small, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getDescricaoEmbalagem()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getCodigoProduto()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getTabelaPreco()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getEan13()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getClassificacaoFiscal()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getMarca()), GuaraniPDF.small, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getDescricaoProduto()), GuaraniPDF.small, Element.ALIGN_MIDDLE));

            // Same client-type test as the header, keeping the cell count equal to the width
            // array.
            if(pedido.getCliente().getTipoPessoa().equals("F"))
                itemPedidoTable.addCell(getItemCell(verifyValue(item.getValorDescontoFiscal()), GuaraniPDF.small, Element.ALIGN_MIDDLE));

            itemPedidoTable.addCell(getItemCell(verifyValue(item.getValorIPI()), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getValorST()), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(item.getValorFCP()), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(custoUnitario, mCasasDecimais), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(custoUnitarioImp), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            itemPedidoTable.addCell(getItemCell(verifyValue(vlrTotItens), GuaraniPDF.small, Element.ALIGN_RIGHT, Element.ALIGN_MIDDLE));
            // Only the tax-free total goes into valorMercadoria.
            valorMercadoria += custoTotal;
            // A separator precedes each item row, and the height it returns advances y.
            yPosition += addLineSeparator(document, writer, yPosition, margin);
            //saldo em estoque
            float saldoX = itemPedidoTable.getRow(0).getCells()[1].getLeft();
            itemPedidoTable.writeSelectedRows(0, -1, document.left(20f), document.top(yPosition), writer.getDirectContent());
            yPosition += itemPedidoTable.getTotalHeight();

            // The check runs after the row is written, so a row crossing the 110-point bottom
            // limit stays on the old page. The next page repeats the header 10 points from the top
            // and restarts y below it.
            if (document.getPageSize().getHeight() - 110f <= yPosition) {
                document.newPage();
                itemPedidoHeaderTable = getItemPedidoHeaderTable(productTableColumnsWidthPerc, totalWidth);
                itemPedidoHeaderTable.writeSelectedRows(0, -1, document.left(20f), document.top(10f), writer.getDirectContent());
                yPosition = 10f + itemPedidoHeaderTable.getTotalHeight();
            }

            // Reuses the variable as a one-column table that gathers the segregation and delivery
            // notes and is written once at the end of the item.
            itemPedidoTable = new PdfPTable(1);
            itemPedidoTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            itemPedidoTable.setTotalWidth(totalWidth);
            itemPedidoTable.setLockedWidth(true);

            // A null package counts as non-decimal here.
            boolean isEmbalagemDecimal = item.getEmbalagem() != null ? item.getEmbalagem().isDecimal() : false;
            PDFEstoqueFuturoBuilder estoqueFuturoPdf = estoqueFuturoBuilder.casasDecimais(mCasasDecimais)
                    .isEmbalagemDecimal(isEmbalagemDecimal);
            // Each builder draws its block at the given y and returns the height it used, which
            // advances y; the same two builders are reconfigured for every item.
            yPosition += estoqueFuturoPdf.width(totalWidth - saldoX).left(saldoX).marginLeft(20f)
                    .positionY(yPosition).build(item);

            yPosition += vendaFracionadaBuilder.width(totalWidth - saldoX).left(saldoX).marginLeft(20f)
                    .positionY(yPosition).build(item.getItensMultiInstancia());

            //Segregação
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Segregação: ");
            // Segregations are listed as " quantity description |"; the observation is used only
            // when there are no segregations.
            if (item.getSegregacoes() != null && !item.getSegregacoes().isEmpty()) {
                for (int i = 0; i < item.getSegregacoes().size(); i++) {
                    ItemPedidoSegregacao segregacao = item.getSegregacoes().get(i);
                    if (isEmbalagemDecimal) {
                        quantidade = verifyValueWithoutRound(item.getSegregacoes().get(i).getQuantidade());
                    } else {
                        quantidade = verifyIntValue(item.getSegregacoes().get(i).getQuantidade());
                    }
                    stringBuilder.append(" " + quantidade + " " + segregacao.getDescricao() + " |");
                }
            } else if (item.getObservacao() != null) {
                stringBuilder.append(" " + item.getObservacao());
            }

            // Skips the row when nothing followed the prefix: with no segregations and a null
            // observation the text trims to "Segregação:". An empty observation trims the same
            // way.
            if (!stringBuilder.toString().trim().equals("Segregação:")) {
                // The blank 6% cell indents the text.
                PdfPTable secondRow = new PdfPTable(new float[]{6f, 94f});
                secondRow.addCell(getPdfPCellNoBorder(" ", GuaraniPDF.small, -4f));

                PdfPCell content = new PdfPCell();
                content.setBorder(Rectangle.NO_BORDER);
                content.addElement(new Phrase(stringBuilder.toString(), GuaraniPDF.small));
                secondRow.addCell(content);
                itemPedidoTable.addCell(secondRow);
            }

            //Pronta Entrega
            double prontaEntrega = item.getQuantidadeVendida() - item.getQtdeProximasEntradas(); //Quantidade pronta entrega
            if (prontaEntrega <= 0) {
                prontaEntrega = 0;
            }

            if(prontaEntrega > 0) {
                // Ready-delivery can exceed the sold quantity only when next entries are negative,
                // and then the sold quantity is subtracted once.
                if (item.getQuantidadeVendida() < prontaEntrega) {
                    prontaEntrega = prontaEntrega - item.getQuantidadeVendida(); //Quantidade pronta entrega
                }
            }

            // After the floor above, ready-delivery is never negative, so this is always sold
            // minus ready-delivery: 10 minus 6 gives 4.
            double estoqueFuturoTotal = prontaEntrega < 0 ? 0 : item.getQuantidadeVendida() - prontaEntrega; //Quantidade para entrega futura
            // Because && binds tighter than ||, the note appears whenever the debit date is
            // non-null and non-empty, or when future quantity is positive and the date is
            // non-null.
            if (estoqueFuturoTotal > 0 && item.getEstoqueDebitar() != null || (item.getEstoqueDebitar() != null && !item.getEstoqueDebitar().equals(""))) {
                // Whole quantities are formatted with no decimals; fractional ones fall back to
                // Java's default double text.
                String texto = ((prontaEntrega % 1) == 0 ? FormatUtil.toDecimal(prontaEntrega, 0) : prontaEntrega) + " " + item.getDescricaoEmbalagem()
                        + " a pronta entrega, " + ((estoqueFuturoTotal % 1) == 0 ? FormatUtil.toDecimal(estoqueFuturoTotal, 0) : estoqueFuturoTotal)
                        + " " + item.getDescricaoEmbalagem() + " para entrega futura (após " + DataUtil.formataDataBRCompleta(item.getEstoqueDebitar()) + ")";

                PdfPTable secondRow = new PdfPTable(1);
                PdfPCell contentPtEntrega = new PdfPCell();
                contentPtEntrega.setBorder(Rectangle.NO_BORDER);
                contentPtEntrega.addElement(new Phrase(texto, GuaraniPDF.small));
                secondRow.addCell(contentPtEntrega);
                itemPedidoTable.addCell(secondRow);
            }

            // Writes the gathered notes below the builders' blocks and advances y by their height.
            itemPedidoTable.writeSelectedRows(0, -1, document.left(20f), document.top(yPosition), writer.getDirectContent());
            yPosition += itemPedidoTable.getTotalHeight();
        }

        // Closing separator after the last item, before the final offset is returned to the
        // caller.
        yPosition += addLineSeparator(document, writer, yPosition, margin);

        return yPosition;

    }
}
