/*
 * Lays out a sales order (Pedido) as a PDF with iText. All blocks except the optional budget label
 * are drawn at absolute coordinates with writeSelectedRows on the writer's direct content, not
 * flowed through the Document. onCreatePDF drives a fixed order: budget label, order-number box on
 * the right, customer header on the left, addresses, notes, the subclass's product list, then
 * titles, references and logistics, totals, seller box, signature footer and installment
 * breakdown. Each builder takes the running distance from the top margin and returns the height it
 * used, which the caller adds; a few return padded, combined or absolute values instead. The
 * constructor resolves customer, decimals and CNPJ once, and the builders read these alongside the
 * pedido.
 */
package br.com.midatec.afv.pdf;

import android.util.Log;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.Parcela;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply only createProductsListTable; every other block and its position comes from
 * this class, so a subclass's product table must fit between the notes block and the totals
 * section.
 */
public abstract class PDFEMailOrdered extends GuaraniPDF{

    /**
     * Page margins in points, handed to the writer in onCreatePDF; marginPdfBottom is increased
     * there by the footer event's height before use.
     */
    protected float marginPdfTop = 5f;
    protected float marginPdfRight = 12f;
    protected float marginPdfBottom = 12f;
    protected float marginPdfLeft = 12f;

    protected Pedido pedido;
    protected String file;
    protected Cliente cliente;
    protected String cnpj;
    protected Integer mCasasDecimais;
    /**
     * Goods value shown in the totals block and, for print-type order types, summed into the grand
     * total; it starts at 0 and nothing in this class assigns it.
     */
    protected double valorMercadoria = 0;

    /**
     * Widths recorded by createHeaderTable, createReferencesTables and
     * createCommonwealthBankTable; nothing here reads them back.
     */
    private float headerTotal;
    private float referenciasTotal;
    private float logisticaTotal;
    private float bancoTotal;
    /**
     * Set to true by adapterFirstRow when the company image loads, and never reset here;
     * createHeaderTable reads it right after building the first row to choose that row's minimum
     * height.
     */
    private boolean hasImage;

    /**
     * Seller contact data printed in the agent box by createTotalAgentTable; each may be null and
     * is passed through verifyValue there.
     */
    protected String nome = null;
    protected String email = null;
    protected String telefone = null;
    protected String razaoSocial = null;

    /**
     * Orders items by product description. Items without a description are placed after those
     * that have one.
     */
    Comparator<ItemPedido> orderByDescricao = new Comparator<ItemPedido>() {
        @Override
        public int compare(ItemPedido o1, ItemPedido o2) {
            // Null handling example: (null, "A") returns 1, ("A", null) returns -1, and (null,
            // null) returns 0, so items without a description sort to the end.
            if (o1.getDescricaoProduto() == null || o2.getDescricaoProduto() == null) {
                return o1.getDescricaoProduto() == null ? (o2.getDescricaoProduto() == null ? 0 : 1) : -1;
            }
            return o1.getDescricaoProduto().compareTo(o2.getDescricaoProduto());
        }
    };

    /**
     * Orders items by product code with String.compareTo; whenever either code is null it returns
     * 0, treating that pair as equal rather than placing nulls first or last.
     */
    Comparator<ItemPedido> orderByCodProduto = new Comparator<ItemPedido>() {
        @Override
        public int compare(ItemPedido o1, ItemPedido o2) {
            if (o1.getCodigoProduto() != null && o2.getCodigoProduto() != null) {
                return o1.getCodigoProduto().compareTo(o2.getCodigoProduto());
            }
            return 0;
        }
    };

    /**
     * Reads pedido.getCliente() at once, so pedido must not be null; the customer reference is
     * cached here and used by the address, header and reference builders.
     */
    public PDFEMailOrdered(String file, Pedido pedido, final String razaoSocial, final String nome, final String telefone, final String email) {
        super();
        this.file = file;
        this.pedido = pedido;
        this.cliente = pedido.getCliente();
        this.razaoSocial = razaoSocial;
        this.nome = nome;
        this.email = email;
        this.telefone = telefone;


        // Without a company on the order, prices use 2 decimal places and the CNPJ comes from the
        // global parameters.
        if(pedido.getEmpresa()==null) {
            this.mCasasDecimais = 2;
            this.cnpj = Param.getParam().getCnpj();
        } else {
            this.mCasasDecimais = pedido.getEmpresa().getEmpresaDecimais();
            // A company with a null or empty CNPJ also falls back to the parameter CNPJ, so cnpj
            // is always taken from one of the two sources.
            this.cnpj = StringUtils.isNullOrEmpty(pedido.getEmpresa().getCnpj()) ? Param.getParam().getCnpj() : pedido.getEmpresa().getCnpj();
        }

    }

    public static final int ORDENA_CODIGO = 0x0002;

    /**
     * Fallback title for the order box in createOrdemTable when the order has no order type.
     */
    protected static final String ORDEM = "ORDEM";

    /**
     * Header labels; each label row built from these is paired with a value row using the same
     * column weights, so labels sit over their values.
     */
    protected static final String CODIGO = "Código";
    protected static final String RAZAO_SOCIAL_NOME = "Razão Social(Nome)";
    protected static final String SUFRAMA = "Suframa";

    protected static final String CNPJ_MF = "CNPJ/MF";
    protected static final String INSCRICAO_ESTADUAL = "Inscrição Estadual";
    protected static final String EMISSAO = "Emissão";
    protected static final String FAX = "Fax Nº";

    protected static final String TELEFONE = "Telefone Nº";
    protected static final String BAIRRO= "Bairro";
    protected static final String CIDADE = "Cidade";
    protected static final String UF = "UF";
    protected static final String CEP = "CEP";
    protected static final String ENDERECO_PARA_ENTREGA = "Endereço para entrega";
    protected static final String ENDERECO_PARA_FATURAMENTO = "Endereço para faturamento";
    protected static final String REFERENCIAS_COMERCIAIS = "Referências Comerciais";
    protected static final String NUMERO = "Número";
    protected static final String DATA_ENTREGA = "Data para Entrega";

    protected static final String TRANSPORTADORA = "Transportadora";

    protected static final String FONE = "Fone";

    protected static final String LOGISTICA = "Logistica";
    protected static final String TOTAIS_VALORES = "Totais valores";
    protected static final String QUANTIDADE = "Qtde";
    protected static final String VALOR = "Valor";
    protected static final String VALOR_MERCADORIA_IMPOSTOS = "Vr merc + imp";
    protected static final String VR_FRETE = "Valor frete";
    protected static final String VR_FRETE_EMBUTIDO = "Valor frete embutido";
    protected static final String DESCONTOS = "Descontos";
    protected static final String DESCONTO = "Valor desconto";
    protected static final String DESCONTO_TOTAL_DESC_FISCAL = "Vr Desconto Fiscal (-)";
    protected static final String VALOR_ST = "Valor substituição tributária";
    protected static final String VR_MERC = "Valor mercadorias";
    protected static final String VR_IPI = "Valor IPI";
    protected static final String VR_IPI_ABREVIADO = "Vr IPI";
    protected static final String VALOR_FCP = "Valor FCP";
    protected static final String VR_FCP = "Vr FCP";
    protected static final String PECAS = "Peças";
    protected static final String CUBAGEM = "m³";
    protected static final String PESO = "Peso Bruto(Kg)";
    protected static final String PESOLIQUIDO = "Peso Liq.(Kg)";
    protected static final String VENDEDOR_A ="Agente Comercial";
    protected static final String REFERENCIA = "Referência";
    protected static final String DOCUMENTO = "Documento";
    protected static final String BANCO = "Banco";
    protected static final String CHEQUE = "Cheque";
    protected static final String TITULAR = "Titular";
    protected static final String EMBALAGEM = "Emb";
    protected static final String ITENS = "Itens";
    protected static final String QTD_VOLUMES = "Qtd de Volumes";
    protected static final String DATA_DATURAMENTO = "Data de faturamento";
    protected static final String TIPOFRETE = "Frete";
    protected static final String NUMERO_DA_NOTA = "Número da nota";

    protected static final String TAB = "Tab";
    protected static final String QTDE = "Qtd";
    protected static final String EMBAL = "Emb";
    protected static final String QTDE_EMB = "Qtd Emb";

    /**
     * Prefix for the validity line in createRodape; the computed date string is appended directly
     * after it.
     */
    protected static final String VALIDADE = "A validade desta proposta é até ";
    protected static final String VALOR_UNITARIO_IMP = "Vr Un + Imp";
    protected static final String VALOR_UNITARIO = "Vr Un";

    protected static final String EAN13 = "GTIN";
    protected static final String EAN_13 = "GTIN";
    protected static final String NCM_FISCAL = "NCM";
    protected static final String COD = "Cód";
    protected static final String DESCRICAO = "Descrição";
    protected static final String QTDE_UNIT = "Qtd Un";
    protected static final String VR_UNIT = "Vr Un";
    protected static final String VR_UNIT_IMP = "Vr Un + Imp";
    protected static final String VR_TOTAL = "Vr Total";
    protected static final String NOME = "Nome";
    protected static final String ACR = "Acr";
    protected static final String NEGOCIACAO = "Negociação";
    protected static final String PERCENTUAL_DESCONTO = "%";
    protected static final String DESCONTO_FINANCEIRO = "Desc. Fin.";
    protected static final String MARCA = "Marca";

    protected static final String QTDE_VEND = "Qtd Vend";
    protected static final String VALOR_MIX = "Vr Un Rev (Mix)";
    protected static final String VR_DESC_FISCAL = "Vr Desc Fiscal";
    protected static final String VR_ST_UNIT = "Vr ST Un";
    protected static final String VR_IPI_UNIT = "Vr IPI Un";
    protected static final String VR_FCP_UNIT = "Vr FCP Un";
    protected static final String VR_UNIT_COMIPI = "Vr Un + IPI";

    protected static final String VR_ST = "Vr ST";
    protected static final String VR_COMIMPOSTOS = "Vr + imp";

    /**
     * These labels end in ": " because their values go in the next cell of the same row in
     * createDesdobramentosTable.
     */
    protected static final String VR_TAXA_FIN        = "Vr. Taxa Financeira: ";
    protected static final String VR_TOTAL_COM_TAXA_FIN = "Vr. Total C/ Taxa Financeira: ";

    protected static final String APROVACAO = "Autorização: ";
    protected static final String PRAZO_DATA = "Prazo / Data";
    protected static final String OBSERVACOES_PEDIDO_CLIENTE = "Observações / Pedido Cliente";
    protected static final String TABELA = "Tabela";

    /**
     * Retorna o percentual total de desconto do pedido
     */
    private double calculaPercetualDescontoTotalPedido(Pedido pedido){
        final double valorBruto = pedido.getValorBruto();
        // Discount as a percentage of the gross value, e.g. gross 200 and discount 20 give 10.0; a
        // gross value of 0 or less yields 0 instead of dividing by zero.
        final double resposta = (valorBruto > 0 ? (pedido.getValorDesconto() / valorBruto) * 100 : 0);

        return resposta;
    }

    /**
     * Draws the carrier, delivery-address and invoice rows below the header at full content width
     * and returns the block's height; headerLastHeight is the distance already used from the top.
     */
    protected float createAdressesTable(Document document, PdfWriter docWriter, float headerLastHeight) {
        final String headerSeparator = " ";
        // Width scales with the page: a 595-point-wide portrait page gives 595 × 0.884 + 5.3 =
        // 531.28 points, and an 842-point landscape page gives about 778.
        float tableWidth = document.getPageSize().getWidth() * (isLandscape(document) ? 0.9177f : 0.884f) + 5.3f;

        PdfPTable addressPai = new PdfPTable(1);
        addressPai.setTotalWidth(tableWidth);
        addressPai.setLockedWidth(true);

        PdfPTable addressWrapper = new PdfPTable(1);
        addressWrapper.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        //Inicialização header de transportadora
        PdfPTable firstRow = new PdfPTable(new float[]{50f, 50f, 50f});

        firstRow.addCell(getPdfPCellNoBorder(TRANSPORTADORA, smallBold));
        firstRow.addCell(getPdfPCellNoBorder(TIPOFRETE, smallBold));
        firstRow.addCell(getPdfPCellNoBorder(DATA_ENTREGA, smallBold));

        addressWrapper.addCell(firstRow);
        //---/Inicialização header de transportadora


        // bloco nome da transportadora
        final PdfPTable transportTable = new PdfPTable(new float[]{50f, 50f, 50f});

        // Without a carrier, a single space fills the cell so the row still has three cells and
        // stays aligned.
        final String trasportadoraNome = (pedido.getTransportadora() != null) ? verifyValue(pedido.getTransportadora().getNome()) : headerSeparator;
        transportTable.addCell(getPdfPCellNoBorder(trasportadoraNome, small, -4f));


        // The order's freight code is converted to display text by Utils.retornafretePorLetra
        // before verifyValue.
        transportTable.addCell(getPdfPCellNoBorder(verifyValue(Utils.retornafretePorLetra(pedido.getFrete())), small, -4f));
        transportTable.addCell(getPdfPCellNoBorder(pedido.getDataPrevistaEntrega() != null ? verifyValue(pedido.getDataPrevistaEntrega()): headerSeparator, small, -4f));

        addressWrapper.addCell(transportTable);
        //---/bloco nome da transportadora



        PdfPTable table = new PdfPTable(new float[]{36f,9f, 25f, 25f, 5f});

        table.addCell(getPdfPCellNoBorder(ENDERECO_PARA_ENTREGA, smallBold));
        table.addCell(getPdfPCellNoBorder(NUMERO, smallBold));
        table.addCell(getPdfPCellNoBorder(BAIRRO, smallBold));
        table.addCell(getPdfPCellNoBorder(CIDADE, smallBold));
        table.addCell(getPdfPCellNoBorder(UF, smallBold));

        addressWrapper.addCell(table);



        // Same five weights as the label row above it, so address, number, district, city and
        // state line up with their captions.
        PdfPTable table4 = new PdfPTable(new float[]{36f,9f, 25f, 25f, 5f});

        table4.addCell(getPdfPCellNoBorder(verifyValue(cliente.getEnderecoEntregaResolved()), small, -4f));
        table4.addCell(getPdfPCellNoBorder(verifyValue(cliente.getNumeroEntregaResolved()), small, -4f));
        table4.addCell(getPdfPCellNoBorder(verifyValue(cliente.getBairroEntregaResolved()), small, -4f));


        // With no resolved delivery municipality, two blank cells keep the row at five cells;
        // otherwise city and state come from the municipality.
        if(cliente.getMunicipioEntregaResolved() != null){
            table4.addCell(getPdfPCellNoBorder(verifyValue(cliente.getMunicipioEntregaResolved().getCidade()), small, -4f));
            table4.addCell(getPdfPCellNoBorder(verifyValue(cliente.getMunicipioEntregaResolved().getEstado()), small, -4f));
        }else{
            table4.addCell(getPdfPCellNoBorder(headerSeparator, small, -4f));
            table4.addCell(getPdfPCellNoBorder(headerSeparator, small, -4f));
        }

        addressWrapper.addCell(table4);
        //---/bloco de endereço de entrega





        //Bloco numero data nota
        PdfPTable ultimaLinha = new PdfPTable(new float[]{50f, 50f});
        ultimaLinha.addCell(getPdfPCellNoBorder(NUMERO_DA_NOTA, smallBold));
        ultimaLinha.addCell(getPdfPCellNoBorder(DATA_DATURAMENTO, smallBold));

        addressWrapper.addCell(ultimaLinha);

        PdfPTable ultimaLinha1 = new PdfPTable(new float[]{50f, 50f});

        // Invoice number and billing date are shown only when non-null and non-empty; blank cells
        // are added without the -4f argument that the value cells use.
        if (pedido.getNotasFiscais() != null && !pedido.getNotasFiscais().isEmpty()) {
            ultimaLinha1.addCell(getPdfPCellNoBorder(pedido.getNotasFiscais(), small, -4f));
        } else {
            ultimaLinha1.addCell(getPdfPCellNoBorder(headerSeparator, small));
        }

        if (pedido.getDtaFaturamento() != null && !pedido.getDtaFaturamento().isEmpty()) {
            ultimaLinha1.addCell(getPdfPCellNoBorder(pedido.getDtaFaturamento(), small, -4f));
        } else {
            ultimaLinha1.addCell(getPdfPCellNoBorder(headerSeparator, small));
        }

        addressWrapper.addCell(ultimaLinha1);
        //---/Bloco numero data nota


        addressPai.addCell(new PdfPCell(addressWrapper));

        // Placed 20 points from the left margin and 17 points below the offset; the returned
        // height leaves out that 17-point gap, which the caller does not add.
        addressPai.writeSelectedRows(0, -1, document.left(20f), document.top(headerLastHeight + 17), docWriter.getDirectContent());
        return addressPai.getTotalHeight();
    }

    /**
     * Builds the company row of the header: logo (if it loads), code, name and CNPJ.
     */
    private PdfPTable adapterFirstRow(){
        PdfPTable table = null;
        Image img = null;
        try {
            // Any failure is caught and logged, including a null company making getCodigo() throw,
            // so img stays null and the text-only layout is used.
            img = Image.getInstance(Utils.retornaImagemEmpresa(this.pedido.getEmpresa().getCodigo()));

        } catch (Exception e) {
            MyLog.e("Error loading company image: " + e);

        }

        if(img != null) {
            hasImage = true;

            // Four columns with the image in the first one, against three columns without it.
            table = new PdfPTable(new float[]{15f, 10f, 60f, 30f});

            // Scales the image to fit a 30-point box keeping its aspect ratio, e.g. 120×60 gives
            // factors 0.25 and 0.5, the smaller 0.25 wins, and the image becomes 30×15.
            float scaleX = 30 / img.getWidth();
            float scaleY = 30 / img.getHeight();

            float scaleMin = Math.min(scaleX, scaleY);

            img.scaleToFit(img.getWidth() * scaleMin, img.getHeight() * scaleMin);

            PdfPCell imgCell = new PdfPCell(img , true);
            imgCell.setFixedHeight(30f);
            imgCell.setBorder(Rectangle.NO_BORDER);
            imgCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            imgCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

            table.addCell(imgCell);
        } else {
            // No image: three columns for code, name and CNPJ.
            table = new PdfPTable(new float[]{15f, 55f, 30f});
        }

        // When the order has no company, each of the three cells shows the literal "PHRASE".
        String codEmpresa = pedido.getEmpresa() != null ? verifyValue(pedido.getEmpresa().getCodigo()) : "PHRASE";
        String nomeEmpresa = pedido.getEmpresa() != null ? verifyValue(pedido.getEmpresa().getNome()) : "PHRASE";
        String cnpjEmpresa = pedido.getEmpresa() != null ? verifyValue(cnpj) : "PHRASE";

        table.addCell(getPdfPCellNoBorder(codEmpresa, subFont));
        table.addCell(getPdfPCellNoBorder(nomeEmpresa, subFont));
        table.addCell(getPdfPCellNoBorder(cnpjEmpresa, subFont));

        // Debug output to the Android log under tag DLOG; it does not affect the PDF.
        Log.d("DLOG", "codEmpresa: " + codEmpresa);
        Log.d("DLOG", "nomeEmpresa: "+nomeEmpresa);
        Log.d("DLOG", "cnpjEmpresa: "+cnpjEmpresa);
        Log.d("DLOG", "Image available: "+(img != null));


        return table;

    }

    /**
     * Caption row for code, company name and Suframa; adapterThirdRow fills values under the same
     * 20/60/20 weights.
     */
    private PdfPTable adapterSecondRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{20f, 60f,20f});

        table.addCell(getPdfPCellNoBorder(CODIGO, smallBold));
        table.addCell(getPdfPCellNoBorder(RAZAO_SOCIAL_NOME, smallBold));
        table.addCell(getPdfPCellNoBorder(SUFRAMA, smallBold));


        return table;

    }

    /**
     * Customer code, company name and Suframa values, aligned with the captions of
     * adapterSecondRow.
     */
    private PdfPTable adapterThirdRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{20f, 60f,20f});

        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getCodigoCliente()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getRazaoSocial()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getSuframa()), small, -4f));


        return table;

    }

    /**
     * Billing address captions; adapterFifthRow uses the same 50/15/35 weights for the values.
     */
    private PdfPTable adapterFourthRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{50f, 15f,35f});

        table.addCell(getPdfPCellNoBorder(ENDERECO_PARA_FATURAMENTO, smallBold));
        table.addCell(getPdfPCellNoBorder(NUMERO, smallBold));
        table.addCell(getPdfPCellNoBorder(BAIRRO, smallBold));


        return table;

    }

    /**
     * Billing address values from the customer record, matching adapterFourthRow's columns.
     */
    private PdfPTable adapterFifthRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{50f, 15f,35f});

        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getEndereco()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getNumero()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getBairro()), small, -4f));


        return table;

    }

    /**
     * Captions for city, state, postal code and phone, matching adapterSeventhRow's 50/5/25/20
     * weights.
     */
    private PdfPTable adapterSixthRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{50f, 5f,25f, 20f});

        table.addCell(getPdfPCellNoBorder(CIDADE, smallBold));
        table.addCell(getPdfPCellNoBorder(UF, smallBold));
        table.addCell(getPdfPCellNoBorder(CEP, smallBold));
        table.addCell(getPdfPCellNoBorder(TELEFONE, smallBold));


        return table;

    }

    private PdfPTable adapterSeventhRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{50f, 5f,25f, 20f});

        // With no municipality, two single-space cells keep the row at four cells so postal code
        // and phone stay in their columns.
        if (cliente.getMunicipio() != null) {
            table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getMunicipio().getCidade()), small, -4f));
            table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getMunicipio().getEstado()), small, -4f));
        } else {
            table.addCell(getPdfPCellNoBorder(" ", small, -4f));
            table.addCell(getPdfPCellNoBorder(" ", small, -4f));
        }
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getCep()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getTelefone()), small, -4f));


        return table;

    }

    /**
     * Captions for CNPJ/CPF, state registration, issue date and fax; adapterNinethRow holds the
     * values.
     */
    private PdfPTable adapterEighthRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{30f, 25f,25f, 20f});

        table.addCell(getPdfPCellNoBorder(CNPJ_MF, smallBold));
        table.addCell(getPdfPCellNoBorder(INSCRICAO_ESTADUAL, smallBold));
        table.addCell(getPdfPCellNoBorder(EMISSAO, smallBold));
        table.addCell(getPdfPCellNoBorder(FAX, smallBold));


        return table;

    }


    private PdfPTable adapterNinethRow(){
        PdfPTable table = null;
        table = new PdfPTable(new float[]{30f, 25f,25f, 20f});

        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getCgccpf()), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getInscricaoestadual()), small, -4f));
        // The issue date shown is the order's entry date formatted by DataUtil.
        table.addCell(getPdfPCellNoBorder(verifyValue(DataUtil.format(pedido.getDataDigitacao())), small, -4f));
        table.addCell(getPdfPCellNoBorder(verifyValue(cliente.getFax()), small, -4f));


        return table;

    }



    /**
     * Draws the customer header on the left and returns the taller of itself and the order box,
     * since both start at the same top and the next block must clear both.
     */
    protected float createHeaderTable(Document document, PdfWriter docWriter, float tableLastHeight, float createOrdemTableHeight) {
        PdfPTable headerTablePai = new PdfPTable(1);
        // The header takes 64% of the page width; the order box from createOrdemTable sits to its
        // right.
        headerTablePai.setTotalWidth(document.getPageSize().getWidth() * 0.64f);
        headerTablePai.setLockedWidth(true);

        PdfPTable headerWraper = new PdfPTable(1);
        headerWraper.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        PdfPTable firstRow = adapterFirstRow();
        PdfPCell firstRowCell = new PdfPCell(firstRow);
        firstRowCell.setBorder(PdfPCell.NO_BORDER);
        // A company name of 28 or more characters gets 36 points for the first row; otherwise 29
        // without a logo and 18 with one. This depends on hasImage, set by adapterFirstRow just
        // above.
        if(pedido.getEmpresa() != null && pedido.getEmpresa().getNome().length() >= 28){
            firstRowCell.setMinimumHeight(36f);
        } else if(!hasImage){
            firstRowCell.setMinimumHeight(29f);
        } else {
            firstRowCell.setMinimumHeight(18f);
        }

        headerWraper.addCell(firstRowCell);

        PdfPTable headerSecondRow = adapterSecondRow();
        headerWraper.addCell(headerSecondRow);

        PdfPTable headerThirdRow = adapterThirdRow();
        headerWraper.addCell(headerThirdRow);

        PdfPTable headerFourthRow = adapterFourthRow();
        headerWraper.addCell(headerFourthRow);

        PdfPTable headerFifthRow = adapterFifthRow();
        headerWraper.addCell(headerFifthRow);

        PdfPTable headerSixthRow = adapterSixthRow();
        headerWraper.addCell(headerSixthRow);

        PdfPTable headerSeventhRow = adapterSeventhRow();
        headerWraper.addCell(headerSeventhRow);

        PdfPTable headerEighthRow= adapterEighthRow();
        headerWraper.addCell(headerEighthRow);

        PdfPTable headerNinethRow = adapterNinethRow();
        headerWraper.addCell(headerNinethRow);


        headerTablePai.addCell(headerWraper);

        float totalHeight = headerTablePai.getTotalHeight();

        // Top edge is 10 points below the running offset, the same top used by createOrdemTable,
        // so both blocks start level.
        headerTablePai.writeSelectedRows(0, -1, document.left(20f), document.top(10f + tableLastHeight), docWriter.getDirectContent());

        headerTotal = headerTablePai.getTotalWidth();
        // E.g. header 180 and order box 210 returns 210, so the addresses start below the taller
        // column.
        return Math.max(headerTablePai.getTotalHeight(), createOrdemTableHeight);
    }

    /**
     * Landscape is detected by comparing the page rotation with that of a rotated A4 page.
     */
    private boolean isLandscape(Document document){
        return document.getPageSize().getRotation() == PageSize.A4.rotate().getRotation();
    }

    /**
     * Draws the order-number box and, under it, the payment-terms box at the right edge, returning
     * the sum of both heights; onCreatePDF calls it before createHeaderTable because the header
     * needs this height.
     */
    protected float createOrdemTable(Document document, PdfWriter docWriter, float lastHeight) {
        final float pdfWidth = document.getPageSize().getWidth();
        // Portrait 595 points gives 595 × 0.242 ≈ 144 points wide; landscape uses 28% of the
        // width.
        final float ORDEM_TABLE_WIDTH =  pdfWidth *  (isLandscape(document) ? 0.28f : 0.242f);

        // The extra 20 points keeps the box clear of the right margin, mirroring the 20-point left
        // inset of the header.
        final float rightTabelXPadding = ORDEM_TABLE_WIDTH + 20;

        float totalHeight = 0;
        PdfPTable ordemPAI = new PdfPTable(1);
        ordemPAI.setTotalWidth(ORDEM_TABLE_WIDTH);
        ordemPAI.setLockedWidth(true);

        {
            PdfPTable table = new PdfPTable(1);
            // Title is the order type's description or "ORDEM", followed by the ERP order number
            // and the customer's order number.
            table.addCell(getPdfPCellNoBorder(pedido.getTipoPedido() != null ? pedido.getTipoPedido().getDescricao() : ORDEM, undFont, Element.ALIGN_CENTER));
            table.addCell(getPdfPCellNoBorder(verifyValue(pedido.getNumeroPedidoERP()), subFont, Element.ALIGN_CENTER, 8f));
            table.addCell(getPdfPCellNoBorder(verifyValue(pedido.getNumeroPedidoCliente()),smallBold, Element.ALIGN_CENTER, 4f));

            ordemPAI.addCell(new PdfPCell(table));
        }

        ordemPAI.writeSelectedRows(0, -1, document.right(rightTabelXPadding), document.top(10 + lastHeight), docWriter.getDirectContent());

        // Moves the offset past the order box plus a 5-point gap so the terms box starts below it;
        // that gap is not included in the returned height.
        lastHeight = lastHeight + ordemPAI.getTotalHeight() + 5f;

        totalHeight = ordemPAI.getTotalHeight();


        PdfPTable prazoPai = new PdfPTable(1);
        prazoPai.setTotalWidth(ORDEM_TABLE_WIDTH);
        prazoPai.setLockedWidth(true);
        {
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setFixedHeight(18f);

            {
                PdfPTable tableNegociacao = new PdfPTable(1);
                tableNegociacao.addCell(getPdfPCellNoBorder(NEGOCIACAO, smallBold));
                table.addCell(tableNegociacao);
            }

            {
                PdfPTable tableNegociacao = new PdfPTable(1);

                final String formaPagto = (pedido.getFormaPagto() != null) ? verifyValue(pedido.getFormaPagto().toString()) : " ";
                tableNegociacao.addCell(getPdfPCellNoBorder(formaPagto, small, -4f));

                // Shows the payment condition's description, unless there is none or open terms
                // are enabled in the parameters, in which case the free-text prazos string is
                // shown.
                final String negociacao = (pedido.getCondicaoPagto() != null && !Param.getParam().isPrazoAberto()) ? verifyValue(pedido.getCondicaoPagto().getDescricao()) : verifyValue(pedido.getPrazos());
                Paragraph p = new Paragraph(negociacao, small);
                PdfPCell c = new PdfPCell(p);
                c.setBorder(PdfPCell.NO_BORDER);
                c.setPaddingTop(-1);
                c.setPaddingBottom(6);
                tableNegociacao.addCell(c);

                PdfPCell negociacaoCell = new PdfPCell(tableNegociacao);
                negociacaoCell.setBorder(PdfPCell.NO_BORDER);
                table.addCell(negociacaoCell);
            }

            // Spacer row between the payment text and the discount rows.
            table.addCell(getPdfPCellNoBorder(" ", PDFEMailOrdered.small, 1.1f));

            {
                PdfPTable tableNegociacao = new PdfPTable(new float[]{15f, 35f, 15f, 35f});
                // Discount captions appear only when the parameter allows showing discounts; the
                // financial-discount pair shows only when that feature is "S", otherwise two
                // blanks fill its columns.
                if (Param.getParam().isExibeDescontoPdf()) {
                    tableNegociacao.addCell(getPdfPCellNoBorder(PERCENTUAL_DESCONTO, smallBold));
                    tableNegociacao.addCell(getPdfPCellNoBorder(DESCONTOS, smallBold));

                    if(Param.getParam().getUtilizaDescontoFinanceiro().equals("S")){
                        tableNegociacao.addCell(getPdfPCellNoBorder(PERCENTUAL_DESCONTO, smallBold));
                        tableNegociacao.addCell(getPdfPCellNoBorder(DESCONTO_FINANCEIRO, smallBold));
                    } else{
                        tableNegociacao.addCell(getPdfPCellNoBorder(" ", smallBold));
                        tableNegociacao.addCell(getPdfPCellNoBorder(" ", smallBold));
                    }

                } else {
                    tableNegociacao.addCell(getPdfPCellNoBorder(" ", smallBold));
                }
                table.addCell(tableNegociacao);
            }

            {
                PdfPTable tableNegociacao = new PdfPTable(new float[]{20f, 30f, 20f, 30f});

                if (Param.getParam().isExibeDescontoPdf()) {
                    // Percentage from calculaPercetualDescontoTotalPedido, placed under the "%"
                    // caption of the row above.
                    final double percDesc = calculaPercetualDescontoTotalPedido(pedido);
                    tableNegociacao.addCell(getPdfPCellNoBorder(verifyValue(percDesc), small, -4f));
                    // For customer type "F" the fiscal discount is subtracted, e.g. discount 50
                    // and fiscal 12 shows 38; the fiscal part has its own line in
                    // createOverAllValues.
                    if(pedido.getCliente().getTipoPessoa().equals("F")){
                        tableNegociacao.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDesconto() - pedido.getValorDescontoFiscal()), small, -4f));
                    } else {
                        tableNegociacao.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDesconto()), small, -4f));
                    }

                    if(Param.getParam().getUtilizaDescontoFinanceiro().equals("S")){
                        tableNegociacao.addCell(getPdfPCellNoBorder(verifyValue(pedido.getPercDescontoFinanceiro()), small, -4f));
                        tableNegociacao.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDescontoFinanceiro()), small, -4f));
                    } else{
                        tableNegociacao.addCell(getPdfPCellNoBorder(" ", small, -4f));
                        tableNegociacao.addCell(getPdfPCellNoBorder(" ", small, -4f));
                    }

                } else {
                    tableNegociacao.addCell(getPdfPCellNoBorder(" ", small, -4f));
                }
                table.addCell(tableNegociacao);
            }

            prazoPai.addCell(table);
        }

        // Uses the offset already moved past the order box, so the terms box sits directly beneath
        // it at the same x.
        prazoPai.writeSelectedRows(0, -1, document.right(rightTabelXPadding), document.top(10 + lastHeight), docWriter.getDirectContent());

        // Both boxes' heights without the 5-point gap, used by createHeaderTable to choose the
        // taller column.
        return totalHeight + prazoPai.getTotalHeight();
    }

    /**
     * Draws the validity, authorization and signature block on the left and returns its height
     * plus 8; totalAgentTable is the seller column's height from createTotalAgentTable.
     */
    protected float createRodape(Document document, PdfWriter docWriter, float tableLastHeight, float totalAgentTable) {
        PdfPTable rodapePai = new PdfPTable(1);
        // About 62% of the page width, leaving the right side for the totals and seller box.
        float tableWidth =  document.getPageSize().getWidth() * (isLandscape(document) ? 0.62f : 0.619f);
        rodapePai.setTotalWidth(tableWidth);
        rodapePai.setLockedWidth(true);
        // The wrapper cell gets the seller column's height as its fixed height, so both blocks end
        // at the same level.
        rodapePai.getDefaultCell().setFixedHeight(totalAgentTable);

        PdfPTable rodeWraper = new PdfPTable(1);
        rodeWraper.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        String dataVal = "";
        try{
            // Validity date is the entry date plus the configured number of days; any exception
            // leaves it empty, and the line still prints with only its label.
            dataVal = Utils.somaData(pedido.getDataDigitacao(), Param.getParam().getDiasExcluirGerenciais());
        }catch(Exception ex){
            MyLog.d("Erro ao parsear data de validade");
            ex.printStackTrace();
            dataVal = "";
        }

        {
            PdfPTable table = new PdfPTable(1);
            table.addCell(getPdfPCellNoBorder(VALIDADE + dataVal, smallBold));
            rodeWraper.addCell(table);
        }
        {
            PdfPTable table = new PdfPTable(new float[]{100f});
            // The 48-point value passed here leaves room above the signature line.
            table.addCell(getPdfPCellNoBorder(APROVACAO, smallBold, Element.ALIGN_RIGHT, 48f));
            rodeWraper.addCell(table);
        }
        rodeWraper.addCell(getPdfPCellNoBorder(" ", small, 7f));
        {
            PdfPTable table = new PdfPTable(new float[]{100f});
            table.addCell(getPdfPCellNoBorder("______________________________", small, Element.ALIGN_RIGHT));
            rodeWraper.addCell(table);
        }
        {
            PdfPTable table = new PdfPTable(new float[]{100f});
            // The customer's company name is printed under the signature line, right-aligned.
            table.addCell(getPdfPCellNoBorder(pedido.getCliente().getRazaoSocial(), small, Element.ALIGN_RIGHT, 6f));
            rodeWraper.addCell(table);
        }

        rodapePai.addCell(rodeWraper);
        // Drawn 8 points below the offset; the return adds those same 8 points.
        rodapePai.writeSelectedRows(0, -1, document.left(20f), document.top(tableLastHeight + 8), docWriter.getDirectContent());

        return rodapePai.getTotalHeight() + 8;
    }

    /**
     * Draws the installment breakdown and financial-fee totals under the footer; it returns 0
     * without drawing anything when the order has no financial fee.
     */
    private float createDesdobramentosTable(Document document, PdfWriter docWriter, float rodapeLastY) {
        if(pedido.getValorTaxaFinanceira() == 0) return 0;

        final float pdfWidth = document.getPageSize().getWidth();
        final float NOTE_TABLE_WIDTH = pdfWidth * (isLandscape(document) ? 0.9177f : 0.884f) + 5.3f;

        PdfPTable desdobramentosTablePAI = new PdfPTable(1);

        desdobramentosTablePAI.setTotalWidth(NOTE_TABLE_WIDTH);
        desdobramentosTablePAI.setLockedWidth(true);

        desdobramentosTablePAI.getDefaultCell().setPadding(4f);

        {
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // Installments are recalculated first so getParcelas reflects the current order
            // values.
            pedido.calculaParcelas();
            final List<Parcela> parcelas = pedido.getParcelas();
            final int parcelasSize      = parcelas.size();
            // Four installments per row in portrait, six in landscape.
            final int parcelasPorLinha  = isLandscape(document) ? 6 : 4;

            {
                PdfPTable tableInter = new PdfPTable(parcelasPorLinha);
                tableInter.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                // At most 12 installments are shown. Portrait with 5: slots 0–3 fill row one,
                // which is added at i = 3; slot 4 holds installment 5, slots 5–7 get blanks, and
                // at i = 7 the row is added and the loop stops.
                for (int i = 0; i < 12; i++) {
                    if(i >= parcelasSize){
                        PdfPTable tableVazia = new PdfPTable(1);
                        tableVazia.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                        tableVazia.addCell(getPdfPCellNoBorder(" ", smallBold, Element.ALIGN_LEFT));
                        tableInter.addCell(tableVazia);

                        // Once the installments run out, blanks pad the current row to a full line
                        // and the loop ends there. With exactly 4 in portrait, this adds one
                        // all-blank row.
                        if(((i + 1) % parcelasPorLinha) == 0) {
                            table.addCell(tableInter);
                            break;
                        }
                    } else {
                        final Parcela parcela = parcelas.get(i);
                        // Rows after the first use -4 instead of 0 for the value passed to
                        // getPdfPCellNoBorder.
                        final float paddinTop = i < parcelasPorLinha ? 0f : -4f;
                        tableInter.addCell(createItemParcela(parcela, paddinTop));
                        // A full row is appended and a new one started; with rows of 4 or 6 the i
                        // != 0 test never changes the outcome.
                        if (i != 0 && ((i + 1) % parcelasPorLinha) == 0) {
                            table.addCell(tableInter);
                            tableInter = new PdfPTable(parcelasPorLinha);
                            tableInter.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                        }
                    }
                }
            }
            //layout Taxa Financeira
            {
                PdfPTable tableInter;
                // Fee value and total with the fee share one four-column row, each label followed
                // by its value.
                tableInter = new PdfPTable(new float[]{16f, 15f, 25f, 44f});
                tableInter.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                tableInter.addCell(getPdfPCellNoBorder(VR_TAXA_FIN, smallBold, Element.ALIGN_LEFT,10f));
                // The fee value goes through verifyValueComNegativo, unlike the total with the fee
                // beside it, which uses verifyValue.
                tableInter.addCell(getPdfPCellNoBorder(verifyValueComNegativo(pedido.getValorTaxaFinanceira()), small, Element.ALIGN_LEFT, 10f));

                tableInter.addCell(getPdfPCellNoBorder(VR_TOTAL_COM_TAXA_FIN, smallBold, Element.ALIGN_LEFT, 10f));
                tableInter.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorComTaxaFinanceira()), small, Element.ALIGN_LEFT, 10f));

                table.addCell(tableInter);
            }

            desdobramentosTablePAI.addCell(table);

        }

        // Placed 8 points below the footer's end at the same left inset as the other full-width
        // blocks.
        desdobramentosTablePAI.writeSelectedRows(0, -1, document.left(20f), document.top(rodapeLastY + 8), docWriter.getDirectContent());

        return desdobramentosTablePAI.getTotalHeight();
    }

    /**
     * One "Parcela n: value" pair; the number is formatted with the pt-BR locale and paddinTop is
     * passed to both cells.
     */
    private PdfPTable createItemParcela(Parcela parcela, float paddinTop) {
        PdfPTable table = new PdfPTable(new float[]{50f, 50f});
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        table.addCell(getPdfPCellNoBorder(String.format(new Locale("pt", "BR"), "Parcela %d: ", parcela.getNumero()), smallBold, Element.ALIGN_LEFT, paddinTop));
        table.addCell(getPdfPCellNoBorder(verifyValue(parcela.getValor()), small, Element.ALIGN_LEFT, paddinTop));

        return table;
    }

    /**
     * Draws the notes block under the addresses and returns its height; the caller passes the
     * running offset as ordemTotalHeight.
     */
    protected float createNoteTable(Document document, PdfWriter docWriter, float ordemTotalHeight) {

        final float pdfWidth = document.getPageSize().getWidth();
        final float NOTE_TABLE_WIDTH = pdfWidth * (isLandscape(document) ? 0.9177f : 0.884f) + 5.3f;

        PdfPTable noteTablePAI = new PdfPTable(1);

        noteTablePAI.setTotalWidth(NOTE_TABLE_WIDTH);
        noteTablePAI.setLockedWidth(true);


        {
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            PdfPTable tableInterno = new PdfPTable(1);
            tableInterno.addCell(getPdfPCellNoBorder(OBSERVACOES_PEDIDO_CLIENTE, smallBold));
            table.addCell(tableInterno);

            tableInterno = new PdfPTable(1);
            // With no structured observations, the single free-text observation is shown;
            // otherwise each observation's type description, in bold, precedes its text.
            if(pedido.getObservacoes() == null || pedido.getObservacoes().isEmpty()) {
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getObservacao()), small, -4f, 20f));
            }else {
                for (int i = 0; i < pedido.getObservacoes().size(); i++) {
                    // The first type caption uses -4 and later ones -2 as the extra argument,
                    // tightening space between observation pairs.
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getObservacoes().get(i).getTipo().getDescricao()), smallBold, (i == 0 ? -4 : -2f)));
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getObservacoes().get(i).getDescricao()), small, -4f));
                }
            }
            // Up to three fixed notes from the parameters follow, each added only when non-empty;
            // these calls assume the parameters are not null.
            if(Param.getParam().getObservacaoPdf1().length() > 0) tableInterno.addCell(getPdfPCellNoBorder(verifyValue(Param.getParam().getObservacaoPdf1()), small, -1f));
            if(Param.getParam().getObservacaoPdf2().length() > 0) tableInterno.addCell(getPdfPCellNoBorder(verifyValue(Param.getParam().getObservacaoPdf2()), small, -2f));
            if(Param.getParam().getObservacaoPdf3().length() > 0) tableInterno.addCell(getPdfPCellNoBorder(verifyValue(Param.getParam().getObservacaoPdf3()), small, -2f));
            table.addCell(tableInterno);

            noteTablePAI.addCell(new PdfPCell(table));

        }
        // Placed 24 points below the offset, and that gap is not part of the returned height.
        noteTablePAI.writeSelectedRows(0, -1, document.left(20f), document.top(ordemTotalHeight + 24), docWriter.getDirectContent());

        return noteTablePAI.getTotalHeight();
    }

    /**
     * Draws the commercial-references table and the logistics table side by side at lastHeight and
     * returns nothing; the caller does not advance the offset for them.
     */
    protected void createReferencesTables(Document document, PdfWriter docWriter, float lastHeight) {
        float pdfWidth = 0;
        if(isLandscape(document)){
            pdfWidth = document.getPageSize().getWidth() * 0.793f;
        }else {
            pdfWidth = document.getPageSize().getWidth() * 0.7896f;

        }

        // One third of about 79% of the page width, e.g. 595 × 0.7896 ≈ 469.8, so about 156.6
        // points.
        float referenciasLargura = pdfWidth / 3;

        PdfPTable referencePAI = new PdfPTable(1);

        referencePAI.setTotalWidth(referenciasLargura);
        referencePAI.setLockedWidth(true);


        {
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            {

                // Name, a narrow blank spacer column, then phone, repeated for the customer's
                // three references.
                PdfPTable tableInterno = new PdfPTable(new float[]{57.5f, 5, 37.5f});
                tableInterno.getDefaultCell().setBorder(Rectangle.NO_BORDER);

                tableInterno.addCell(getPdfPCellNoBorder(NOME, smallBold));
                tableInterno.addCell(getPdfPCellNoBorder(" ", small));
                tableInterno.addCell(getPdfPCellNoBorder(FONE, smallBold));

                // Reference names use the truncating cell variant so long names do not widen the
                // row.
                tableInterno.addCell(getPdfPCellNoBorderTruncate(verifyValue(cliente.getReferenciaComercial1()), small));
                tableInterno.addCell(getPdfPCellNoBorder(" ", small));
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(cliente.getTelefoneReferenciaComercial1()), small));

                tableInterno.addCell(getPdfPCellNoBorderTruncate(verifyValue(cliente.getReferenciaComercial2()), small));
                tableInterno.addCell(getPdfPCellNoBorder(" ", small));
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(cliente.getTelefoneReferenciaComercial2()), small));

                tableInterno.addCell(getPdfPCellNoBorderTruncate(verifyValue(cliente.getReferenciaComercial3()), small));
                tableInterno.addCell(getPdfPCellNoBorder(" ", small));
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(cliente.getTelefoneReferenciaComercial3()), small));

                table.addCell(tableInterno);
            }

            table.addCell(getPdfPCellNoBorder(" ", small, -3f));

            referencePAI.addCell(table);
        }
        // Drawn at lastHeight with no added gap, since createTitleTable already included 10 points
        // of spacing in the offset.
        referencePAI.writeSelectedRows(0, -1, document.left(20f), document.top(lastHeight), docWriter.getDirectContent());
        referenciasTotal = referencePAI.getTotalWidth();


        // Logistics is 1.33 times the references width, e.g. 156.6 × 1.33 ≈ 208.3 points, drawn
        // 23.5 points right of the references.
        float newLogisticaWidth = referenciasLargura * 1.33f;
        PdfPTable logisticaPAI = new PdfPTable(1);

        logisticaPAI.setTotalWidth(newLogisticaWidth);
        logisticaPAI.setLockedWidth(true);

        {

            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            // The last row stretches to fill any remaining height of the table.
            table.setExtendLastRow(true);
            {
                final PdfPTable tablePeso = new PdfPTable(new float[]{40f, 30f, 30f});
                tablePeso.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                {

                    tablePeso.addCell(getPdfPCellNoBorder(QTD_VOLUMES, smallBold, true));
                    tablePeso.addCell(getPdfPCellNoBorder(PESO, smallBold, true));
                    tablePeso.addCell(getPdfPCellNoBorder(PESOLIQUIDO, smallBold, true));

                    table.addCell(tablePeso);
                }

                {

                    PdfPTable tableInterno = new PdfPTable(new float[]{40f, 30f, 30f});

                    // Volume count formatted with 0 decimal places by FormatUtil; weights, pieces
                    // and cubic volume go through verifyValue.
                    tableInterno.addCell(getPdfPCellNoBorder(FormatUtil.toDecimal(pedido.getQuantidadeVolumes(), 0), small, -4f));
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.calculaPeso()), small, -4f));
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getPesoTotalLiquido()), small, -4f));

                    table.addCell(tableInterno);
                }

                final PdfPTable tableItens = new PdfPTable(new float[]{40f, 30f, 30f});
                tableItens.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                {

                    tableItens.addCell(getPdfPCellNoBorder(ITENS, smallBold, true));
                    tableItens.addCell(getPdfPCellNoBorder(PECAS, smallBold, true));
                    tableItens.addCell(getPdfPCellNoBorder(CUBAGEM, smallBold, true));


                    table.addCell(tableItens);
                }
                {
                    PdfPTable tableInterno = new PdfPTable(new float[]{40f, 30f, 30f});
                    tableInterno.addCell(getPdfPCellNoBorder(verifyIntValue(pedido.getItens().size()), small, -4f));
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.calculaQuantidadePecas()), small, -4f));
                    tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.calculaVolume()), small, -4f));
                    table.addCell(tableInterno);
                }
            }

            table.addCell(getPdfPCellNoBorder(" ", PDFEMailOrdered.small, -4f));

            logisticaPAI.addCell(table);
        }
        logisticaPAI.writeSelectedRows(0, -1, document.left(referenciasLargura + 23.5f), document.top(lastHeight), docWriter.getDirectContent());
        // The total adds 57 points to the two widths.
        logisticaTotal =  referenciasTotal + logisticaPAI.getTotalWidth() + 57f;

    }

    /**
     * Draws the captions over the references, logistics and totals columns and returns its height
     * plus the 10-point gap used above it.
     */
    protected float createTitleTable(Document document, PdfWriter docWriter, float lastHeight) {

        // The 33.5/44/22.5 weights roughly place each caption over the block drawn below it.
        PdfPTable tablePAI = new PdfPTable(new float[]{33.5f,44, 22.5f});
        tablePAI.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        tablePAI.setTotalWidth(document.getPageSize().getWidth() * 0.8f + 7);
        tablePAI.setLockedWidth(true);


        tablePAI.addCell(getPdfPCellNoBorder(REFERENCIAS_COMERCIAIS, smallBold));

        tablePAI.addCell(getPdfPCellNoBorder(LOGISTICA, smallBold));

        tablePAI.addCell(getPdfPCellNoBorder(TOTAIS_VALORES, smallBold));

        tablePAI.writeSelectedRows(0, -1, document.left(20f), document.top(10f + lastHeight), docWriter.getDirectContent());

        return tablePAI.getTotalHeight() + 10f;

    }

    /**
     * Draws the goods, tax, freight and discount totals flush right and returns the block's
     * height.
     */
    protected float createOverAllValues(Document document, PdfWriter docWriter, float lastHeight) {
        // Same width formula as createTotalAgentTable, so the totals and the seller box share a
        // column.
        final float tableWidth = document.getPageSize().getWidth() * (isLandscape(document) ? 0.3f : 0.267f);

        PdfPTable totaisPai = new PdfPTable(1);
        totaisPai.setTotalWidth(tableWidth);
        totaisPai.setLockedWidth(true);

        {
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            // Portrait gives labels 73% of the row because the column is narrower there; landscape
            // splits it evenly.
            final float[] colunas = isLandscape(document) ? new float[]{50f, 50f} : new float[]{73f, 27f};
            PdfPTable tableInterno = new PdfPTable(colunas);
            tableInterno.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            tableInterno.addCell(getPdfPCellNoBorder(VR_MERC, smallBold, Element.ALIGN_RIGHT));
            // Shows the valorMercadoria field, not a value read from pedido.
            tableInterno.addCell(getPdfPCellNoBorder(verifyValue(valorMercadoria), small, Element.ALIGN_RIGHT));

            tableInterno.addCell(getPdfPCellNoBorder(VR_IPI, smallBold, Element.ALIGN_RIGHT));
            tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorIPI()), small, Element.ALIGN_RIGHT));

            tableInterno.addCell(getPdfPCellNoBorder(VALOR_ST, smallBold, Element.ALIGN_RIGHT));
            tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorST()), small, Element.ALIGN_RIGHT));

            tableInterno.addCell(getPdfPCellNoBorder(VALOR_FCP, smallBold, Element.ALIGN_RIGHT));
            tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorFCP()), small, Element.ALIGN_RIGHT));

            // The label depends on whether freight is embedded in prices; the value cell shows
            // getFreteValor either way.
            if (pedido.isFreteEmbute()) {
                tableInterno.addCell(getPdfPCellNoBorder(VR_FRETE_EMBUTIDO, smallBold, Element.ALIGN_RIGHT));
            } else {
                tableInterno.addCell(getPdfPCellNoBorder(VR_FRETE, smallBold, Element.ALIGN_RIGHT));
            }
            tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getFreteValor()), small, Element.ALIGN_RIGHT));

            // The discount line appears only when showing discounts is enabled in the parameters.
            if (Param.getParam().isExibeDescontoPdf()) {
                tableInterno.addCell(getPdfPCellNoBorder(DESCONTO, smallBold, Element.ALIGN_RIGHT));
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDesconto()), small, Element.ALIGN_RIGHT));
            }

            // Customers of type "F" get a separate fiscal-discount line, which createOrdemTable
            // subtracts from the discount shown there.
            if (pedido.getCliente().getTipoPessoa().equals("F")) {
                tableInterno.addCell(getPdfPCellNoBorder(DESCONTO_TOTAL_DESC_FISCAL, smallBold, Element.ALIGN_RIGHT));
                tableInterno.addCell(getPdfPCellNoBorder(verifyValue(pedido.getValorDescontoFiscal()), small, Element.ALIGN_RIGHT));
            }

            table.addCell(tableInterno);
            table.addCell(getPdfPCellNoBorder(" ", small, -6f));

            totaisPai.addCell(table);
        }

        // Right-aligned: x is the right margin minus the width and 20 points.
        totaisPai.writeSelectedRows(0, -1, document.right(tableWidth + 20f), document.top(lastHeight), docWriter.getDirectContent());

        return totaisPai.getTotalHeight();
    }

    /**
     * Draws the grand total and, below it, the seller box in the right column; returns both
     * heights plus 4, which createRodape uses as its fixed height.
     */
    protected float createTotalAgentTable(Document document, PdfWriter docWriter, float lastHeight) {
        float ORDEM_TABLE_WIDTH = document.getPageSize().getWidth() * (isLandscape(document) ? 0.3f : 0.267f);


        float rightTabelXPadding = ORDEM_TABLE_WIDTH + 20;

        PdfPTable totalAgentPai = new PdfPTable(1);
        totalAgentPai.setTotalWidth(ORDEM_TABLE_WIDTH);
        totalAgentPai.setLockedWidth(true);

        double total = pedido.getValorPedido();

        // Order types marked for printing show goods + IPI + ST (e.g. 1000 + 50 + 30 = 1080);
        // otherwise the order's stored total is shown.
        totalAgentPai.addCell(getItemCell("" + verifyValue(pedido.getTipoPedido() != null && pedido.getTipoPedido().isTipoImpressao() ? valorMercadoria + pedido.getValorIPI() + pedido.getValorST() : total), boldFont, Element.ALIGN_RIGHT, 10f));

        totalAgentPai.writeSelectedRows(0, -1, document.right(rightTabelXPadding), document.top(8 + lastHeight), docWriter.getDirectContent());

        float totalHeight = totalAgentPai.getTotalHeight();


        PdfPTable rodapeTablePAI = new PdfPTable(1);
        rodapeTablePAI.setTotalWidth(ORDEM_TABLE_WIDTH);
        rodapeTablePAI.setLockedWidth(true);

        // The seller box's wrapper cell is fixed at 100 points high whatever its contents.
        rodapeTablePAI.getDefaultCell().setFixedHeight(100.0f);

        PdfPTable table = new PdfPTable(1);
        {
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setPadding(4);

            // This empty nested table is appended after the contact lines.
            PdfPTable tableInter = new PdfPTable(1);

            table.addCell(getPdfPCellNoBorder(VENDEDOR_A, mediumFont, Element.ALIGN_CENTER));

            table.addCell(getPdfPCellNoBorder(verifyValue(razaoSocial), smallBold, Element.ALIGN_CENTER));

            table.addCell(getPdfPCellNoBorder(verifyValue(nome), smallBold, Element.ALIGN_CENTER));

            table.addCell(getPdfPCellNoBorder(verifyValue(telefone), smallBold, Element.ALIGN_CENTER));

            table.addCell(getPdfPCellNoBorder(verifyValue(email), smallBold, Element.ALIGN_CENTER));
            table.addCell(tableInter);
        }

        rodapeTablePAI.addCell(table);


        // Drawn below the total box, using its height plus a 12-point gap instead of the 8 used
        // above it.
        rodapeTablePAI.writeSelectedRows(0, -1, document.right(rightTabelXPadding), document.top(12f + lastHeight + totalHeight), docWriter.getDirectContent());

        // Height of both boxes plus 4; the 12-point gap between them is not counted.
        totalHeight += rodapeTablePAI.getTotalHeight() + 4;


        return totalHeight;
    }


    /**
     * Cria tabela para preenchimento de dados bancarios e cheques
     */
    protected float createCommonwealthBankTable(Document document, PdfWriter docWriter, final float tableLastRowYPosition) {

        // 60% of the page width, drawn at the left inset like the other left-hand blocks.
        final float tableWidth =  document.getPageSize().getWidth() * 0.6f;

        float totalBanco = 0;
        PdfPTable headerPAI = new PdfPTable(1);
        headerPAI.setTotalWidth(tableWidth);
        headerPAI.setLockedWidth(true);
        {
            final PdfPTable pai = new PdfPTable(1);
            pai.getDefaultCell().setBorder(Rectangle.NO_BORDER);

            {
                final PdfPTable tablePai = new PdfPTable(new float[]{20f, 10f, 25f, 15f, 15f, 15f});
                tablePai.addCell(getPdfPCellNoBorder(BANCO, smallBold));
                tablePai.addCell(getPdfPCellNoBorder(CHEQUE, smallBold, true));
                tablePai.addCell(getPdfPCellNoBorder(TITULAR, smallBold));
                tablePai.addCell(getPdfPCellNoBorder(DOCUMENTO, smallBold));
                tablePai.addCell(getPdfPCellNoBorder(VALOR, smallBold, Element.ALIGN_RIGHT));
                tablePai.addCell(getPdfPCellNoBorder(PRAZO_DATA, smallBold));

                pai.addCell(tablePai);
            }

            {
                final PdfPTable tablePai = new PdfPTable(new float[]{20f, 10f, 25f, 15f, 15f, 15f});

                // Underscore runs act as blank write-in lines for each column.
                tablePai.addCell(getPdfPCellNoBorder("_______________", small, true));
                tablePai.addCell(getPdfPCellNoBorder("_______", small, true));
                tablePai.addCell(getPdfPCellNoBorder("___________________", small, true));
                tablePai.addCell(getPdfPCellNoBorder("____________", small, true));
                tablePai.addCell(getPdfPCellNoBorder("____________", small, Element.ALIGN_RIGHT));
                tablePai.addCell(getPdfPCellNoBorder("____________", small, true));

                // The same row table is added five times, producing five identical blank lines for
                // bank or cheque entries.
                pai.addCell(tablePai);
                pai.addCell(tablePai);
                pai.addCell(tablePai);
                pai.addCell(tablePai);
                pai.addCell(tablePai);
            }



            {
                final PdfPTable tablePai = new PdfPTable(1);
                tablePai.addCell(getPdfPCellNoBorder(" ", small));
                pai.addCell(tablePai);
            }




            headerPAI.addCell(pai);
        }

        headerPAI.writeSelectedRows(0, -1, document.left(20f), document.top(tableLastRowYPosition + 8), docWriter.getDirectContent());
        // Stores the width plus 27 points; the return value is the height only.
        bancoTotal = headerPAI.getTotalWidth() + 27;
        totalBanco += headerPAI.getTotalHeight();


        return totalBanco;
    }


    /**
     * Builds the whole PDF into the file path given at construction, always returning true; PDF
     * and file errors propagate as exceptions, and only the stream close is guarded. ordenacao is
     * passed unchanged to createProductsListTable.
     */
    public final boolean onCreatePDF(int ordenacao) throws DocumentException, FileNotFoundException {

        // The footer event takes the pocket order number, or an empty string when absent.
        GuaraniFooter event = new GuaraniFooter(pedido.getNumeroPedidoPocket() != null ? pedido.getNumeroPedidoPocket() : "", false);
        // Adds the footer height to the bottom margin on every call, since the field itself is
        // modified.
        this.marginPdfBottom += event.getTotalHeight();

        Document document = createDocument();
        // The stream is opened before the try, so a missing directory throws FileNotFoundException
        // before any writer exists.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
        PdfWriter docWriter = PdfWriter.getInstance(document, outputStream);
        docWriter.setMargins(marginPdfLeft,marginPdfRight,marginPdfTop,marginPdfBottom);
        // Marks the page as empty at the start of writing.
        docWriter.setPageEmpty(true);
        docWriter.setPageEvent(event);
        document.setMarginMirroring(false);

        //Inicia primeira página do PDF
        document.open();

        float headerLastHeight = 0;

        // Starts the offset at 15 points with the budget label or 20 without it.
        final float orcamentoLabelHeight 	= createLabelOrcamento(document);
        headerLastHeight += orcamentoLabelHeight;

        // The order box is drawn first because createHeaderTable needs its height to return the
        // taller column.
        final float createOrdemTableHeight = createOrdemTable(document, docWriter, headerLastHeight);
        headerLastHeight += createHeaderTable(document, docWriter, headerLastHeight, createOrdemTableHeight);

        headerLastHeight += createAdressesTable(document, docWriter, headerLastHeight);

        headerLastHeight += createNoteTable(document, docWriter, headerLastHeight);

        // Assigned, not added: the subclass must return the absolute offset from the top after its
        // product table.
        headerLastHeight = createProductsListTable(document, docWriter, headerLastHeight, ordenacao);

        // Space reserved for the closing blocks: 297 points landscape, 260 portrait.
        float limitHeight = isLandscape(document) ? 297 : 260;

        // E.g. portrait 842-point page with offset 600: 260 + 600 = 860 ≥ 842, so a new page
        // starts and the closing blocks begin 10 points from its top.
        if(limitHeight + headerLastHeight >= document.getPageSize().getHeight()){
            document.newPage();
            headerLastHeight = 10;
        }

        headerLastHeight += createTitleTable(document, docWriter, headerLastHeight);
        // Its tables are drawn at the same offset as the totals, which sets the next offset
        // instead.
        createReferencesTables(document, docWriter, headerLastHeight);
        headerLastHeight += createOverAllValues(document, docWriter, headerLastHeight);

        // Must run before createRodape, whose wrapper cell takes this height so both columns end
        // level.
        float totalAgentTableHeight = createTotalAgentTable(document, docWriter, headerLastHeight);
        headerLastHeight += createRodape(document, docWriter, headerLastHeight, totalAgentTableHeight);

        createDesdobramentosTable(document, docWriter, headerLastHeight);

        // Closing the document finishes the PDF; the stream is closed separately in finally.
        document.close();
        } finally {
            try {
                // A close failure is only logged and the method still returns true.
                outputStream.close();
            } catch (IOException e) {
                MyLog.e("Error closing PDF file: " + e);
            }
        }

        return true;
    }

    /**
     * Draws the product list starting at lastYPosition and returns the absolute offset after it,
     * since onCreatePDF assigns rather than adds the result.
     */
    abstract float createProductsListTable(Document document, PdfWriter docWriter, float lastYPosition, int ordenacao);

    /**
     * Adds the red, centered budget caption through the Document's normal flow and returns the
     * starting offset for the absolutely placed blocks.
     */
    float createLabelOrcamento(Document document) throws DocumentException {
        if(this.pedido.isOrcamento()) {
            //Adiona texto orçamento na primeira página
            String orcamentoLabel = GuaApp.getInstance().getString(R.string.cabecalho_orcamento_pedido_email);
            Paragraph p = new Paragraph(orcamentoLabel, new Font(Font.FontFamily.HELVETICA, 12f, Font.BOLD, BaseColor.RED));
            p.setAlignment(Element.ALIGN_CENTER);
            document.add(p);
            // A budget returns 15 and a normal order 20, so the first drawn blocks start 5 points
            // higher when the caption is present.
            return 15f;
        }
        return  20f;
    }
}
