/*
 * Builds a product catalogue PDF on A4 pages and returns an Intent that sends it by e-mail.
 * create() opens the document, draws a company header, then a grid of product cards three per row,
 * closes the file and builds the Intent. Each block is drawn at an absolute position with
 * writeSelectedRows, and a running "top" offset measured down from the top margin is passed in and
 * returned by each step. Product images are loaded in parallel into productsImagesMap before any
 * card is built, and productTable takes each image out of that map as it places it. The
 * CatalogoOpcoes flags decide whether prices, stock and the technical sheet appear.
 */
package br.com.midatec.afv.preco;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import br.com.privario.model.EstoqueFuturoPdf;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.GuaraniFooter;
import br.com.midatec.afv.pdf.GuaraniPDF;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.afv.produto.CatalogoOpcoes;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PDFCatalogoProdutos extends GuaraniPDF {

    /**
     * Offset used by verifyNovaLinha after it starts a new page: 10 + 10 = 20 points below the top
     * margin.
     */
    private static final float MARGIN_TOP_NEW_PAGE = 10 + 10.0f;

    /**
     * Products in display order; createProductsRow reads them by index, three per row, so the grid
     * order matches this list's order.
     */
    private ArrayList<ProdutoPdfCatalogo> mProdutoPdfCatalogoList;
    private CatalogoOpcoes catalogoOpcoes;
    private Empresa mEmpresa;
    private String mEmissao;
    private final static float GAP = 10.0f;
    /**
     * Product code to loaded image, filled by two worker threads and drained by productTable. If
     * two products share a code there is only one entry, so the first card takes the image and the
     * second gets the placeholder.
     */
    final HashMap<String, Image> productsImagesMap = new HashMap<>();

    private final static String RAZAO_SOCIAL = "Razão Social:";
    private final static String ENDERECO_COMPLETO = "Endereço Completo:";
    private final static String TELEFONE = "Telefone:";
    private final static String EMAIL = "E-mail:";
    private final static String REFERENCIA = "Referência:";
    private final static String ESTOQUE_DISPONIVEL = "Estoque disponível:";
    private final static String ESTOQUE_FUTURO = "Estoque futuro:";
    private final static String FICHA_TECNICA_COMPOSICAO = "FICHA TÉCNICA / COMPOSIÇÃO:";

    /**
     * Only stores the references. mEmpresa is read while the header is drawn, and catalogoOpcoes
     * is read for every card.
     */
    public PDFCatalogoProdutos(ArrayList<ProdutoPdfCatalogo> pedidos, CatalogoOpcoes catalogoOpcoes, Empresa mEmpresa) {
        mProdutoPdfCatalogoList = pedidos;
        this.catalogoOpcoes = catalogoOpcoes;
        this.mEmpresa = mEmpresa;
    }

    /**
     * Draws a two-column header (18% logo, 82% company data) at the given offset and returns that
     * offset plus the header's height. On A4 (595 points wide) the width is 595 × 0.9177 + 10 ≈
     * 556 points. writeSelectedRows needs a total width, which is set here.
     */
    private float createHeaderPDF(Document document, PdfWriter writer, float top) {
        float topPosition = top;

        PdfPTable table = new PdfPTable(new float[]{18.0f, 82.0f});
        table.getDefaultCell().setBorderColor(new BaseColor(216, 216, 216, 1));
        table.setTotalWidth(document.getPageSize().getWidth() * .9177f + GAP);

        PdfPTable imgPdfPTable = new PdfPTable(1);
        imgPdfPTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        PdfPTable imgCellPdfPTable = new PdfPTable(1);
        imgCellPdfPTable.getDefaultCell().setFixedHeight(32.0f);
        imgCellPdfPTable.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        imgCellPdfPTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // The logo path comes from the company code in the parameters. Any failure to load it is
        // logged, and an empty table is added instead, so the data block still lands in the second
        // column.
        try {
            String value = Utils.retornaImagemEmpresa(Param.getParam().getCodigoEmpresa());
            Image image = Image.getInstance(value);
            image.scaleToFit(64, 64);
            // scaleAbsolute runs after scaleToFit and replaces its result, so the logo always ends
            // up 64×64 whatever its aspect ratio.
            image.scaleAbsolute(64, 64);
            imgCellPdfPTable.addCell(image);
            imgPdfPTable.addCell(imgCellPdfPTable);
        } catch (Exception e) {
            imgPdfPTable.addCell(new PdfPTable(1));
            MyLog.e(e.toString());
        }
        table.addCell(imgPdfPTable);


        PdfPTable infoEmpresaCellPdfPTable = new PdfPTable(1);

        infoEmpresaCellPdfPTable.getDefaultCell().setBorderColor(new BaseColor(216, 216, 216, 1));

        // Four cells in two columns form two rows: labels on the first row and values on the
        // second, so each value sits under its label.
        PdfPTable localCellPdfPTable = new PdfPTable(new float[]{40.0f, 60.0f});
        localCellPdfPTable.getDefaultCell().setBorderColor(new BaseColor(216, 216, 216, 1));
        localCellPdfPTable.addCell(getPdfPCellNoBorder(RAZAO_SOCIAL, GuaraniPDF.smallBold, 0));
        localCellPdfPTable.addCell(getPdfPCellNoBorder(ENDERECO_COMPLETO, GuaraniPDF.smallBold, 0));
        localCellPdfPTable.addCell(getPdfPCellNoBorder(mEmpresa.getRazaoSocial(), GuaraniPDF.small, 0));
        localCellPdfPTable.addCell(getPdfPCellNoBorder(getEnderecoCompleto(), GuaraniPDF.small, 0));

        infoEmpresaCellPdfPTable.addCell(localCellPdfPTable);

        // One row of label/value pairs. The relative widths 9/41/7/43 give the longer values,
        // phone and e-mail, most of the space.
        PdfPTable contatoCellPdfPTable = new PdfPTable(new float[]{9.0f, 41.0f, 7.0f, 43.0f});
        contatoCellPdfPTable.addCell(getPdfPCellNoBorder(TELEFONE, GuaraniPDF.smallBold, 0));
        contatoCellPdfPTable.addCell(getPdfPCellNoBorder(mEmpresa.getTelefone(), GuaraniPDF.small, 0));
        contatoCellPdfPTable.addCell(getPdfPCellNoBorder(EMAIL, GuaraniPDF.smallBold, 0));
        contatoCellPdfPTable.addCell(getPdfPCellNoBorder(mEmpresa.getEmail(), GuaraniPDF.small, 0));

        infoEmpresaCellPdfPTable.addCell(contatoCellPdfPTable);

        table.addCell(infoEmpresaCellPdfPTable);

        // Rows 0 to -1 means every row. The table is drawn straight onto the page content at 8
        // points from the left margin and "top" points below the top margin, outside the normal
        // document flow.
        table.writeSelectedRows(
                0, -1,
                document.left(8.0f),
                document.top(topPosition),
                writer.getDirectContent());

        // document.top(x) subtracts x from the top margin, so the offset grows as content moves
        // down the page.
        topPosition += table.getTotalHeight();

        return topPosition;
    }

    /**
     * Draws nothing; it only moves the offset down by 5 + GAP = 15 points and returns it.
     */
    private float createPedidosTable(Document document, PdfWriter writer, float top) {
        float topPosition = top;

        float widthDocumentPercentage = document.getPageSize().getWidth();

        float gap = 5.0f;

        topPosition += gap + GAP;

        return topPosition;
    }

    /**
     * Lays out the product cards in rows of three and returns the offset below the last row. For
     * 14 products: 14 / 3 = 4.67, so 4 full rows and a remainder of 2. The first three rows fill
     * page one, the fourth starts page two, and a last row holds two cards plus a blank cell.
     */
    private float createProductsRow(Document document, PdfWriter writer, float top) {
        float topPosition = top;

        float widthDocumentPercentage = document.getPageSize().getWidth() * .9177f;

        float width = widthDocumentPercentage / 3.0f;
        float tableColumnWidths[] = {width, width, width};

        // Separa em linhas
        double divisionResult   = mProdutoPdfCatalogoList.size() / 3.0;
        // Math.floor turns the division into the count of full rows. The modulo gives the cards
        // left over for a partial row (0, 1 or 2).
        double numberOfRows     = Math.floor(divisionResult);
        int    productsInLastRow= mProdutoPdfCatalogoList.size() % 3;
        int    arrayIndex       = 0;
        int    itemsCounter     = 0;

        // Carrega as imagens dos produtos em duas metades, em paralelo
        ExecutorService executor = Executors.newCachedThreadPool();
        // Splits the image loading at the midpoint. For 5 products half is 2, so one task loads
        // indices 0–1 and the other 2–4. With an empty list both loops do nothing.
        final int half = mProdutoPdfCatalogoList.size() / 2;

        Runnable taskHead = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < half; i++) {
                    ProdutoPdfCatalogo produtoPdfCatalogo = mProdutoPdfCatalogoList.get(i);
                    Image img = Utils.getImageCompressedJPEG(produtoPdfCatalogo.getCodigoProduto(), 144, 144, 100, true);
                    // HashMap is not thread-safe and both tasks write to it at the same time, so
                    // each put is made under the map's lock.
                    synchronized (productsImagesMap) {
                        productsImagesMap.put(produtoPdfCatalogo.getCodigoProduto(), img);
                    }
                }
            }
        };
        Runnable taskTail = new Runnable() {
            @Override
            public void run() {
                for (int i = half; i < mProdutoPdfCatalogoList.size(); i++) {
                    ProdutoPdfCatalogo produtoPdfCatalogo = mProdutoPdfCatalogoList.get(i);
                    Image img = Utils.getImageCompressedJPEG(produtoPdfCatalogo.getCodigoProduto(), 144, 144, 100, true);
                    synchronized (productsImagesMap) {
                        productsImagesMap.put(produtoPdfCatalogo.getCodigoProduto(), img);
                    }
                }
            }
        };

        executor.execute(taskHead);
        executor.execute(taskTail);
        // shutdown accepts no new tasks, and awaitTermination then blocks until both loads finish.
        // This makes the map complete before any card reads it.
        executor.shutdown();

        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            // If the wait is interrupted, drawing goes on with whatever images are already loaded.
            // Cards whose image is missing fall back to the placeholder.
            e.printStackTrace();
        }

        for (int i = 0; i < numberOfRows; i++) {    /* Linhas completas */
            itemsCounter += 3;
            PdfPTable tableRow = new PdfPTable(tableColumnWidths);
            // Column widths are relative, so each column gets a third of this locked total width.
            // The total is 15 points wider than the three computed widths.
            tableRow.setTotalWidth(document.getPageSize().getWidth() * .9177f + (GAP + 5));
            tableRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableRow.setLockedWidth(true);
            // primeiro
            tableRow.addCell(productTable(width, mProdutoPdfCatalogoList.get(arrayIndex)));
            // segunda
            tableRow.addCell(productTable(width, mProdutoPdfCatalogoList.get(arrayIndex + 1)));
            // terceira
            tableRow.addCell(productTable(width, mProdutoPdfCatalogoList.get(arrayIndex + 2)));
            // Advances by a full row. The three get calls above rely on arrayIndex + 2 being
            // within the list, which holds because only full rows are drawn in this loop.
            arrayIndex += 3;

            tableRow.writeSelectedRows(
                    0, -1,
                    document.left(5.0f),
                    document.top(topPosition),
                    writer.getDirectContent());

            // Moves the offset down by the row's rendered height, so the next row starts right
            // below it.
            topPosition += tableRow.getTotalHeight();

            /* Nova página ? a cada 9 itens (3 linhas) */
            if (itemsCounter == 9){
                document.newPage();
                topPosition = 20f;
                itemsCounter = 0;
            }
        }

        // Partial last row: with 1 card left, two blank cells follow it; with 2 left, one blank
        // cell follows. iText only draws complete rows, so there are always three cells.
        if (productsInLastRow > 0) {
            PdfPTable tableRow = new PdfPTable(tableColumnWidths);
            tableRow.setTotalWidth(document.getPageSize().getWidth() * .9177f + (GAP + 5));
            tableRow.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            tableRow.setLockedWidth(true);

            PdfPTable produtoCell = productTable(width, mProdutoPdfCatalogoList.get(arrayIndex));
            tableRow.addCell(produtoCell);
            if (productsInLastRow == 1){
                tableRow.addCell(getPdfPCellNoBorder(" ", GuaraniPDF.small));
            } else {
                PdfPTable segundoProdutoCell = productTable(width, mProdutoPdfCatalogoList.get(arrayIndex + 1));
                tableRow.addCell(segundoProdutoCell);
            }

            PdfPCell terceiroProdutoCell = getPdfPCellNoBorder(" ", GuaraniPDF.small);
            tableRow.addCell(terceiroProdutoCell);

            tableRow.writeSelectedRows(
                    0, -1,
                    document.left(5.0f),
                    document.top(topPosition),
                    writer.getDirectContent());

            topPosition += tableRow.getTotalHeight();
        }
        return topPosition;
    }

    /**
     * Returns the code of whichever of the first two packages has the smaller quantity, or of the
     * first one on a tie or when there is only one. For example, quantities 12 and 1 give the
     * second code. Returns an empty string when the list is null or empty.
     */
    private static String getEmbalagem(ProdutoPdfCatalogo produto) {
        if (produto.getListaEmbalagens() != null && !produto.getListaEmbalagens().isEmpty()) {
            if (produto.getListaEmbalagens().size() > 1) {
                if (produto.getListaEmbalagens().get(0).getQuantidade() > produto.getListaEmbalagens().get(1).getQuantidade()) {
                    return produto.getListaEmbalagens().get(1).getCodigo();
                } else {
                    return produto.getListaEmbalagens().get(0).getCodigo();
                }
            } else {
                return produto.getListaEmbalagens().get(0).getCodigo();
            }
        } else {
            return "";
        }

    }

    /**
     * Joins the non-empty address parts with ", " and ends with a period only if something was
     * added. The city name is looked up from the municipality code through the repository and
     * skipped if it is not found. With a null company the result is empty.
     */
    private String getEnderecoCompleto() {
        StringBuilder sb = new StringBuilder();
        if (mEmpresa != null) {
            if (!StringUtils.isNullOrEmpty(mEmpresa.getEndereco())) {
                sb.append(mEmpresa.getEndereco());
            }
            if (!StringUtils.isNullOrEmpty(mEmpresa.getNumero())) {
                sb.append(", ");
                sb.append(mEmpresa.getNumero());
            }
            if (!StringUtils.isNullOrEmpty(mEmpresa.getBairro())) {
                sb.append(", ");
                sb.append(mEmpresa.getBairro());
            }
            if (!StringUtils.isNullOrEmpty(mEmpresa.getCodMunicipio())) {
                Municipio municipio = MunicipioRep.getInstance(GuaApp.getInstance()).getById(mEmpresa.getCodMunicipio());
                if (municipio != null && !StringUtils.isNullOrEmpty(municipio.getCidade())) {
                    sb.append(", ");
                    sb.append(municipio.getCidade());
                }
            }
            if (!StringUtils.isNullOrEmpty(mEmpresa.getUf())) {
                sb.append(", ");
                sb.append(mEmpresa.getUf());
            }
            if (!StringUtils.isNullOrEmpty(mEmpresa.getCep())) {
                sb.append(", ");
                sb.append(mEmpresa.getCep());
            }

            if (!StringUtils.isNullOrEmpty(sb.toString())) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * Builds one product card: image and prices side by side, then name, reference, optional
     * stock, future stock and technical sheet.
     */
    private PdfPTable productTable(float width, ProdutoPdfCatalogo produtoPdfCatalogo) {
        // The placeholder drawable is re-encoded as JPEG at quality 80 on every call, so it is
        // ready when no loaded image exists for this product.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(GuaApp.getInstance(), R.drawable.cr_sem_imagem)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteArray = stream.toByteArray();

        PdfPTable cropTablePdfPTable = new PdfPTable(1);
        cropTablePdfPTable.getDefaultCell().setBorderColor(new BaseColor(216, 216, 216, 1));
        cropTablePdfPTable.setTotalWidth(width);
        // The minimum height keeps cards in different rows at the same height even when they hold
        // little content.
        cropTablePdfPTable.getDefaultCell().setMinimumHeight(254f);
        cropTablePdfPTable.setLockedWidth(true);

        // LAYOUT PRODUTO
        PdfPTable produtoTablePdfPTable = new PdfPTable(1);
        produtoTablePdfPTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        produtoTablePdfPTable.getDefaultCell().setPadding(5.0f);
        produtoTablePdfPTable.setTotalWidth(width);
        produtoTablePdfPTable.setLockedWidth(true);

        // Imagem
        PdfPTable imageTable = new PdfPTable(new float[]{(50.0f), (50.0f)});
        imageTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        imageTable.getDefaultCell().setFixedHeight(64f);
        // The image is removed once used, which also frees the map as the cards are built.
        if (productsImagesMap.containsKey(produtoPdfCatalogo.getCodigoProduto()) && productsImagesMap.get(produtoPdfCatalogo.getCodigoProduto()) != null) {
            imageTable.addCell(productsImagesMap.get(produtoPdfCatalogo.getCodigoProduto()));
            productsImagesMap.remove(produtoPdfCatalogo.getCodigoProduto());
        } else {
            Image image;
            try {
                image = Image.getInstance(byteArray);
            } catch (BadElementException | IOException e) {
                // The placeholder bytes should always decode. A failure is rethrown unchecked and
                // aborts the whole PDF.
                throw new RuntimeException(e);
            }
            image.scaleToFit(50, 50);
            image.scaleAbsolute(64, 64);
            imageTable.addCell(image);
        }

        PdfPTable valuePdfPTable = new PdfPTable(1);
        valuePdfPTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // With two or more packages, the list price is shown with the first package code in bold
        // and the package price with the second code smaller. With one package or none, the second
        // price appears only if it is positive and differs from the list price by more than 0.01.
        // For example, 10.00 against 10.005 differs by only 0.005, so a blank spacer is shown
        // instead.
        if(catalogoOpcoes.isExibeValores()) {
            if (produtoPdfCatalogo.getListaEmbalagens() != null && produtoPdfCatalogo.getListaEmbalagens().size() > 1) {
                double preco = produtoPdfCatalogo.getPrecoEmbalagem();
                String precoEmbalagemDisplay = "R$ ".concat(FormatUtil.toDecimalCifrao(produtoPdfCatalogo.getPrecoLista()))
                        .concat(" ").concat(produtoPdfCatalogo.getListaEmbalagens().get(0).getCodigo());
                PdfPCell cell = getPdfPCellNoBorder(precoEmbalagemDisplay, GuaraniPDF.greenBold, 2);
                valuePdfPTable.addCell(cell);

                String precoEmbalagemDisplay2 = "R$ ".concat(FormatUtil.toDecimalCifrao(preco)).concat(" ").
                        concat(produtoPdfCatalogo.getListaEmbalagens().get(1).getCodigo());
                PdfPCell cell2 = getPdfPCellNoBorder(precoEmbalagemDisplay2, GuaraniPDF.greenSmall8, 2);
                valuePdfPTable.addCell(cell2);

            } else if(produtoPdfCatalogo.getListaEmbalagens() != null && !produtoPdfCatalogo.getListaEmbalagens().isEmpty()){
                double precolista = produtoPdfCatalogo.getPrecoLista();
                double preco = produtoPdfCatalogo.getPrecoEmbalagem();
                String precoEmbalagemDisplay = "R$ ".concat(FormatUtil.toDecimalCifrao(precolista)).concat(" ").
                        concat(produtoPdfCatalogo.getListaEmbalagens().get(0).getCodigo());
                PdfPCell cell = getPdfPCellNoBorder(precoEmbalagemDisplay, GuaraniPDF.greenBold, 2);
                valuePdfPTable.addCell(cell);
                if(preco > 0.0 && Math.abs(preco - precolista) > 0.01) {
                    String precoEmbalagemDisplay2 =  "R$ ".concat(FormatUtil.toDecimalCifrao(preco)).concat(" ").
                            concat(produtoPdfCatalogo.getListaEmbalagens().get(0).getCodigo());
                    PdfPCell cell2 = getPdfPCellNoBorder(precoEmbalagemDisplay2, GuaraniPDF.greenSmall8, 2);
                    valuePdfPTable.addCell(cell2);
                } else {
                    valuePdfPTable.addCell(getPdfPCellNoBorder("   ", GuaraniPDF.smallBold, 2));
                }
            } else {
                double precolista = produtoPdfCatalogo.getPrecoLista();
                double preco = produtoPdfCatalogo.getPrecoEmbalagem();
                // With no packages the unit shown is "UN" instead of a package code.
                String precoEmbalagemDisplay = "R$ ".concat(FormatUtil.toDecimalCifrao(precolista)).concat(" UN");
                valuePdfPTable.addCell(getPdfPCellNoBorder(precoEmbalagemDisplay, GuaraniPDF.greenBold, 2));
                if(preco > 0.0 && Math.abs(preco - precolista) > 0.01) {
                    String precoEmbalagemDisplay2 = "R$ ".concat(FormatUtil.toDecimalCifrao(preco)).concat(" UN");
                    valuePdfPTable.addCell(getPdfPCellNoBorder(precoEmbalagemDisplay2, GuaraniPDF.greenSmall8, 2));
                } else {
                    valuePdfPTable.addCell(getPdfPCellNoBorder("   ", GuaraniPDF.smallBold, 2));
                }
            }
        }

        // The EAN-13 barcode is drawn only when a code is present. An encoding error is rethrown
        // unchecked.
        if(!StringUtils.isNullOrEmpty(produtoPdfCatalogo.getProEAN13())){
            Bitmap ean13 = null;
            try {
                ean13 = Utils.encodeAsBitmap(produtoPdfCatalogo.getProEAN13(), BarcodeFormat.EAN_13,(int) valuePdfPTable.getTotalWidth(), 15);
            } catch (WriterException e) {
                throw new RuntimeException(e);
            }
            if (ean13 != null){
                try {
                    ByteArrayOutputStream outputByteArrayOutputStream = Utils.compressBitmap(ean13, 100);
                    byte[] byteEAN = outputByteArrayOutputStream.toByteArray();
                    Image barcodeImage = Image.getInstance(byteEAN);
                    if(barcodeImage != null){
                        // The barcode image is right-aligned, and the digits are printed centred
                        // in the cell below it.
                        barcodeImage.setAlignment(Image.ALIGN_RIGHT);
                        valuePdfPTable.addCell(barcodeImage);
                        PdfPCell eanCell = getPdfPCellNoBorder(produtoPdfCatalogo.getProEAN13(), GuaraniPDF.small, Element.ALIGN_CENTER, 4);
                        valuePdfPTable.addCell(eanCell);
                    }
                } catch (BadElementException | IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // Zerar padding para ajustar a cela
        valuePdfPTable.getDefaultCell().setPadding(0f);
        imageTable.addCell(valuePdfPTable);
        // Zerar padding das demais celas da tabela
        imageTable.getDefaultCell().setPadding(0f);
        produtoTablePdfPTable.addCell(imageTable);

        // Nome do produto
        PdfPTable nomeTable = new PdfPTable(1);
        nomeTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // The product name line is "code - description" in the medium font.
        PdfPCell nomeCell = getPdfPCellNoBorder(produtoPdfCatalogo.getCodigoProduto().concat(" - ").concat(produtoPdfCatalogo.getDescricao()), GuaraniPDF.greenMediumFont, 0f, 0f);
        nomeTable.addCell(nomeCell);
        produtoTablePdfPTable.addCell(nomeTable);

        PdfPTable refTable = new PdfPTable(new float[]{(30.0f), (70.0f)});
        refTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        refTable.getDefaultCell().setHorizontalAlignment(4);
        refTable.getDefaultCell().setVerticalAlignment(2);
        refTable.addCell(getPdfPCellNoBorder(REFERENCIA, GuaraniPDF.smallBold));
        refTable.addCell(getPdfPCellNoBorder(produtoPdfCatalogo.getCodigoProduto(), GuaraniPDF.small, 0, 6));
        produtoTablePdfPTable.addCell(refTable);


        // Stock is shown as a decimal only for packagings flagged decimal. Otherwise it is cut to
        // an int, so 12.7 shows as 12. The first package code follows when there is a package
        // list.
        if(catalogoOpcoes.isExibeEstoques()) {
            PdfPTable estoqueTable = new PdfPTable(new float[]{(48.0f), (52.0f)});
            estoqueTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            estoqueTable.getDefaultCell().setUseBorderPadding(false);
            estoqueTable.getDefaultCell().setHorizontalAlignment(4);
            estoqueTable.addCell(getPdfPCellNoBorder(ESTOQUE_DISPONIVEL, GuaraniPDF.smallBold, 0, 6));
            if (produtoPdfCatalogo.getListaEmbalagens() != null && !produtoPdfCatalogo.getListaEmbalagens().isEmpty()) {
                if (produtoPdfCatalogo.getEmbalagem() != null && produtoPdfCatalogo.getEmbalagem().isDecimal()) {
                    estoqueTable.addCell(getPdfPCellNoBorder(produtoPdfCatalogo.getQuantidadeEstoqueUniVenda() + " ".concat(produtoPdfCatalogo.getListaEmbalagens().get(0).getCodigo()), GuaraniPDF.small, 0, 6));
                } else {
                    estoqueTable.addCell(getPdfPCellNoBorder(((int) produtoPdfCatalogo.getQuantidadeEstoqueUniVenda())+ " ".concat(produtoPdfCatalogo.getListaEmbalagens().get(0).getCodigo()), GuaraniPDF.small, 0, 6));
                }
            } else {
                if (produtoPdfCatalogo.getEmbalagem() != null && produtoPdfCatalogo.getEmbalagem().isDecimal()) {
                    estoqueTable.addCell(getPdfPCellNoBorder(String.valueOf(produtoPdfCatalogo.getQuantidadeEstoqueUniVenda()), GuaraniPDF.small, 0, 6));
                } else {
                    estoqueTable.addCell(getPdfPCellNoBorder(String.valueOf((int) produtoPdfCatalogo.getQuantidadeEstoqueUniVenda()), GuaraniPDF.small, 0, 6));
                }
            }
            produtoTablePdfPTable.addCell(estoqueTable);
        }

        PdfPTable extraTable = new PdfPTable(1);
        extraTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        // Future stock uses the package chosen by getEmbalagem. Entries are listed one per line
        // until three have been appended.
        if(catalogoOpcoes.isExibeEstoques() && produtoPdfCatalogo.getEntradaProdutoList() != null && !produtoPdfCatalogo.getEntradaProdutoList().isEmpty()){
            String embalagemEntradaProduto = getEmbalagem(produtoPdfCatalogo);
            extraTable.addCell(getPdfPCellNoBorder(ESTOQUE_FUTURO, GuaraniPDF.smallBold));
            StringBuilder sb = new StringBuilder();
            int limit = 0;
            for(EstoqueFuturoPdf entradaProduto : produtoPdfCatalogo.getEntradaProdutoList()){
                String qtdOrdemEstoqueFuturo;
                if (produtoPdfCatalogo.getEmbalagem() != null && produtoPdfCatalogo.getEmbalagem().isDecimal()) {
                    qtdOrdemEstoqueFuturo = String.valueOf(entradaProduto.getAmount());
                } else {
                    qtdOrdemEstoqueFuturo = String.valueOf((int) entradaProduto.getAmount());
                }
                sb.append(entradaProduto.getLabel().concat(" : ").concat(qtdOrdemEstoqueFuturo)
                        .concat(" ").concat(embalagemEntradaProduto).concat("\n"));

                // No máximo 3 entradas
                if(limit < 2) {
                    limit++;
                } else {
                    break;
                }
            }
            PdfPCell estoqueFuturoCell = getPdfPCellNoBorder(sb.toString(),GuaraniPDF.small);
            extraTable.addCell(estoqueFuturoCell);
        }

        if(catalogoOpcoes.isExibeFichaTecnica()) {
            PdfPCell fichaTecPdf = getPdfPCellNoBorder(FICHA_TECNICA_COMPOSICAO, GuaraniPDF.small6Bold, 2f);
            extraTable.addCell(fichaTecPdf);

            if(!StringUtils.isNullOrEmpty(produtoPdfCatalogo.getFichaTecnica())) {
                // String.replace matches literal text. The "(\n)" markers become "??" and then a
                // newline, and all newlines are then removed, so break markers end up simply
                // dropped; "(\pipe)" becomes "|". Text longer than 600 characters is cut to 600
                // and "..." is added.
                String noBreak = produtoPdfCatalogo.getFichaTecnica().replace("(\\n)", "??");
                String noPipe = noBreak.replace("(\\pipe)", "|");
                String breakline = noPipe.replace("??", "\n");
                String formatado = breakline.replace("\n", "");
                if(formatado.length() > 600){
                    formatado = formatado.substring(0,600).concat("...");
                }
                PdfPCell fichaTec = getPdfPCellNoBorder(formatado, GuaraniPDF.small6);
                extraTable.addCell(fichaTec);
            }
        }

        produtoTablePdfPTable.addCell(extraTable);

        cropTablePdfPTable.addCell(produtoTablePdfPTable);
        // Logs each card's rendered height under the "ItemHeight" tag.
        Log.i("ItemHeight", String.valueOf(cropTablePdfPTable.getTotalHeight()));
        return cropTablePdfPTable;
    }

    /**
     * Starts a new page when fewer than 95 points remain before the page height. On A4 (842 high),
     * an offset of 750 gives 845 ≥ 842, so it breaks the page and returns 20.
     */
    private float verifyNovaLinha(Document document, float top) {
        float topPosition = top;
        if(topPosition + 95.f >= document.getPageSize().getHeight()) {
            document.newPage();
            topPosition = MARGIN_TOP_NEW_PAGE;
        }
        return topPosition;
    }

    /**
     * Writes the catalogue to a new file in the send folder and returns an e-mail Intent with that
     * file attached. The document is closed even if drawing fails, and the exception then
     * propagates with no Intent returned.
     */
    public Intent create() throws DocumentException, FileNotFoundException {
        float tempTop = GAP;

        GuaraniFooter event = new GuaraniFooter(null, true);
        // The footer's height is added to the bottom margin before createDocument reads the
        // margins, so page content leaves room for the footer drawn by the page event.
        marginPdfBottom += event.getTotalHeight();

        Document document = createDocument();

        // Utils.getIdData gives the file name a distinct suffix, so each catalogue is written to
        // its own file.
        String pdfFilePath = ApplicationPath.getInstance().envioFolder() + "/catalogo" + Utils.getIdData() + ".pdf";
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
        writer.setMargins(marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
        writer.setPageEmpty(true);
        writer.setPageEvent(event);

        document.setMarginMirroring(false);
        // The writer and its page event must be set up before open, because opening starts the
        // first page.
        document.open();

        try {
            // The timestamp is taken once, so the e-mail subject uses the same emission date and
            // time as the document.
            mEmissao = String.format("%s %s", DataUtil.getHoje(true), DataUtil.getHoraCompleta());
            tempTop = createHeaderPDF(document, writer, tempTop);

            //Catalogo de produtos
            tempTop = createProductsRow(document, writer, tempTop);
        } finally {
            // Closing finishes the PDF file. This must happen before the file is attached to the
            // Intent below.
            document.close();
        }

        // The recipient is the representative's e-mail from the parameters, the subject carries
        // the emission time, and the attachment is sent with type application/pdf.
        return Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), pdfFilePath,
                Param.getParam().getEmailRepresentante(),
                "[AFV] Catálogo de produtos " + mEmissao,
                Collections.singletonList(pdfFilePath), "application/pdf");
    }

    @Override
    protected Document createDocument() {
        return new Document(PageSize.A4, marginPdfLeft, marginPdfRight, marginPdfTop, marginPdfBottom);
    }

}
