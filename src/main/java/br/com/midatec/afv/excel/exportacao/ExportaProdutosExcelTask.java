/*
 * Exports one sales order to an Excel sheet holding two stacked tables: an order summary and its
 * item lines. init reads the company's decimal places, then builds each table as an ordered list
 * of columns (key, header text, optional SQL expression). Each list is turned into a SQL column
 * list for the order or item repository, and the returned rows are stored per table in mRows.
 * handleExcel then writes, for each table in mTabelasExcel, a header row and one row per result
 * map, so init must run first. createResult wraps the written file path in an email Intent.
 */
package br.com.midatec.afv.excel.exportacao;

import android.content.Intent;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.excel.ExcelException;
import br.com.midatec.afv.excel.ExcelTask;
import br.com.midatec.afv.excel.ItemTabelaExcel;
import br.com.midatec.afv.excel.TabelaExcel;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportaProdutosExcelTask extends ExcelTask<ExportaProdutosExcelTask.Param, ExportaProdutosExcelTask.Result> {

    /**
     * Rows returned for each table, keyed by the TabelaExcel instance that configured its columns;
     * filled by preencheMapHeader.
     */
    private Map<TabelaExcel, Collection<HashMap<String, Object>>> mRows;
    /**
     * Tables in print order: summary first, items second.
     */
    private List<TabelaExcel> mTabelasExcel;

    @Override
    protected Result createResult(Param param) {
        // Pairs the email Intent, which may be null, with mPathDest, the inherited destination
        // path that the Intent also attaches.
        return new Result(createIntent(param), mPathDest);
    }

    @Override
    protected String filename(Param param) {
        // The order code names both the file and its single sheet.
        return param.codigoPedido;
    }

    @Override
    protected void handleExcel(Workbook wb, Param params) throws Exception {
        Sheet sheet = createSheet(wb, filename(params));

        // Every column is 30 characters wide, since no column width is set individually.
        sheet.setDefaultColumnWidth(30);

        int qntTabelas = mTabelasExcel.size();

        for (int indice = 0; indice < qntTabelas; indice++) {

            TabelaExcel tabela = mTabelasExcel.get(indice);
            // The first row of each table holds the column titles, one cell per position from 0 to
            // getCount()-1.
            Row row = createRow(wb, sheet);

            // aqui devem ser configurados os cabecalhos das colunas
            for (int coluna = 0; coluna < tabela.getCount(); coluna++) {
                ItemTabelaExcel itemConfig = tabela.findItemConfigByPosition(coluna);
                String desc = itemConfig.getDescricao();
                addCellHeader(wb, row, desc, coluna);
            }

            // A table whose rows came back null keeps only its header row.
            Collection<HashMap<String, Object>> collection = mRows.get(tabela);
            if (collection != null) {
                for (Map<String, Object> rowValues : collection) {
                    row = createRow(wb, sheet);

                    for (int coluna = 0; coluna < tabela.getCount(); coluna++) {
                        ItemTabelaExcel itemConfig = tabela.findItemConfigByPosition(coluna);
                        String chave = itemConfig.getChave();
                        // A missing key and a null value both fall to the empty placeholder;
                        // otherwise the column's flags pick the formatter, checked in the order
                        // image, currency, percent, then plain.
                        if (rowValues.containsKey(chave) && rowValues.get(chave) != null) {
                            if (itemConfig.isImage())
                                addCellImage(row, rowValues.get(chave), coluna, getContext());
                            else if (itemConfig.isCurrency())
                                addCellCurrency(wb,row, rowValues.get(chave), coluna);
                            else if(itemConfig.isPercent())
                                addCellPercent(wb, row, rowValues.get(chave), coluna);
                            else
                                addCell(wb, row, rowValues.get(chave), coluna);
                        } else {
                            addCell(wb, row, placeholderEmpty(), coluna);
                        }
                    }
                }
            }

            // linha em branco entre as tabelas
            if ((indice < qntTabelas - 1)) {
                // With the two tables built here, only one blank row is added, after the summary.
                createRow(wb, sheet);
            }

        }

    }

    @Override
    protected void init(Param params) throws ExcelException {
        // Without a company record the unit-price columns round to 2 decimals, otherwise to the
        // company's setting. This must precede preencheMapHeader, which bakes mCasasDecimais into
        // the item SQL.
        Empresa empresa = EmpresaRep.getInstance(getContext()).getById(params.codigoEmpresa);
        if (empresa == null)
            mCasasDecimais = 2;
        else
            mCasasDecimais = empresa.getEmpresaDecimais();

        // Created before preencheMapHeader because that method puts into it.
        mRows = new HashMap<>();

        preencheMapHeader(params);

        // Fails the export with an ExcelException when no table was configured.
        if (mTabelasExcel == null || mTabelasExcel.isEmpty()) {
            throw new ExcelException("Não foi possível buscar os dados");
        }

        if (mRows == null || mRows.isEmpty()) {
            throw new ExcelException("Não foi possível recuperar os dados do banco");
        }

    }

    public Collection<HashMap<String, Object>> carregaCabecalho(Param params, TabelaExcel configTabela) {
        // Passes the order, order type and company codes plus the generated column list to the
        // order repository.
        return PedidoRep.getInstance().getPedidoExportacaoExcel(params.codigoPedido
                , params.codigoTipoPedido
                , params.codigoEmpresa
                , createSqlPorTabela(configTabela));
    }

    public Collection<HashMap<String, Object>> carregaItens(Param params, TabelaExcel configTabela) {
        // Same inputs as carregaCabecalho but sent to the item repository, yielding one map per
        // item row.
        return ItemPedidoRep.getInstance().getItensPedidoExportacaoExcel(params.codigoPedido
                , params.codigoTipoPedido
                , params.codigoEmpresa
                , createSqlPorTabela(configTabela));
    }

    private Intent createIntent(Param params) {
        // With no context there is no Intent; any exception while building it is printed and also
        // yields null, so Result.intent can be null.
        if (getContext() != null) {
            try {
                // The subject carries the order number, and the file is attached only when
                // mPathDest is set, typed with the legacy Excel MIME type.
                return Utils.geraIntentParaEnviarPorEmail(getContext()
                        , mPathDest
                        , params.emailDst
                        , String.format("[Sistema Vendas] Exportação - Número Pedido: %s", params.codigoPedido)
                        , mPathDest != null ? Collections.singletonList(mPathDest) : null
                        , "application/vnd.ms-excel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String createSqlPorTabela(TabelaExcel configTabela) {
        StringBuilder builder = new StringBuilder();

        // Builds a comma-separated select list: a computed column becomes "expr AS key" and a
        // plain one just "key", so every result column is named by the key handleExcel looks up.
        // E.g. the first summary columns give "HPC_NUMPEDIDOEMP,HPC_STATUSPEDIDO,(CASE ...) AS
        // DATA_PEDIDO".
        for (ItemTabelaExcel itemConfig : configTabela.getConfigs()) {
            if (itemConfig.hasSql())
                builder.append(String.format("%s AS %s", handlePlaceholders(itemConfig.getSql()), itemConfig.getChave()));
            else
                builder.append(itemConfig.getChave());
            builder.append(",");
        }

        // Drops the trailing comma; this needs at least one column, since with none lastIndexOf
        // returns -1 and deleteCharAt throws.
        builder.deleteCharAt(builder.lastIndexOf(","));
        return builder.toString();
    }

    private String handlePlaceholders(String sql) {
        // Replaces every occurrence of each constant's placeholder with its SQL fragment, e.g.
        // ":aliquota_ipi_decimal" becomes "COALESCE((HPI_ALIQUOTAIPI/100.0),0)".
        for (PlaceHoldersSql placeHoldersSql : PlaceHoldersSql.values()) {
            sql = sql.replace(placeHoldersSql.placeholder(), placeHoldersSql.content());
        }

        return sql;
    }

    public Param param(String codigoPedido, String codigoTipoPedido, String codigoEmpresa, Cliente cliente) {
        // A null client gives a null emailDst.
        String emailDst = cliente != null ? cliente.getEmail() : null;
        return new Param(codigoPedido, codigoTipoPedido, codigoEmpresa, emailDst);
    }

    public Param param(String codigoPedido, String codigoTipoPedido, String codigoEmpresa, Cliente cliente, Boolean isExportaComImagens) {
        String emailDst = cliente != null ? cliente.getEmail() : null;
        return new Param(codigoPedido, codigoTipoPedido, codigoEmpresa, emailDst, isExportaComImagens);
    }

    /**
     * Request for one export; the four-argument constructor turns images off.
     */
    public static class Param {
        public int casasDecimais;
        final String codigoPedido;
        final String codigoTipoPedido;
        final String codigoEmpresa;
        final String emailDst;
        /**
         * Must not be null, because preencheMapHeader unboxes it in an if.
         */
        final Boolean isExportaComImagens;

        public Param(String codigoPedido, String codigoTipoPedido, String codigoEmpresa, String emailDst) {
            this(codigoPedido, codigoTipoPedido, codigoEmpresa, emailDst, Boolean.FALSE);
        }

        public Param(String codigoPedido, String codigoTipoPedido, String codigoEmpresa, String emailDst, Boolean isExportaComImagens) {
            this.codigoPedido = codigoPedido;
            this.codigoTipoPedido = codigoTipoPedido;
            this.codigoEmpresa = codigoEmpresa;
            this.emailDst = emailDst;
            this.isExportaComImagens = isExportaComImagens;
        }
    }

    /**
     * Returned to the caller: the email Intent (null when none could be built) and the file path.
     */
    public static class Result {
        public final Intent intent;
        public final String pathOriginal;

        public Result(Intent intent, String pathOriginal) {
            this.intent = intent;
            this.pathOriginal = pathOriginal;
        }
    }

    /**
     * Declares both tables column by column, and declaration order is column order. Summary
     * columns aggregate with SUM and COUNT, so the summary query mixes order columns with totals
     * over item columns.
     */
    private void preencheMapHeader(Param params) {
        TabelaExcel tabela1 = new TabelaExcel();
        tabela1.addItemConfig("HPC_NUMPEDIDOEMP", "Número do pedido");
        tabela1.addItemConfig("HPC_STATUSPEDIDO", "Status do pedido");
        // Dates print as dd/mm/yyyy; see createSqlDate.
        tabela1.addItemConfig("DATA_PEDIDO", "Data do pedido", createSqlDate("HPC_DTPEDIDO"));
        tabela1.addItemConfig("DATA_FATURAMENTO", "Data de faturamento", createSqlDate("HPC_DTAFATURAMENTO"));
        tabela1.addItemConfig("DATA_ENTREGA", "Data prevista de entrega", createSqlDate("HPC_DTPREVISTAENTREGA"));
        tabela1.addItemConfig("HPC_OBSERVACAOFAT", "Observação do pedido");
        tabela1.addItemConfig("QTDVOLUMES", "Quantidade de volumes", createSqlRoundToInt("HPC_QTDEVOLUMES"));
        tabela1.addItemConfig("PESO", "Peso total (Kg)", createSqlRound(createSqlSum("HPI_PESOBRUTO")));
        tabela1.addItemConfig("PESOLIQUIDO", "Peso liquido total (Kg)", createSqlRound(createSqlSum("HPI_PESOLIQUIDO")));
        tabela1.addItemConfig("CUBAGEM", "Cubagem (m³)", createSqlRound(createSqlSum("HPI_VOLUME")));
        // Counts distinct product codes, rounded to a whole number.
        tabela1.addItemConfig("QTDITENS", "Itens", createSqlRoundToInt(createSqlCount("HPI_CODIGOPRODUTO", true)));
        tabela1.addItemConfig("PECAS", "Peças", createSqlRound(createSqlSum("(HPI_QTDEVENDIDA * HPI_QTDEEMBALAGEM)")));
        tabela1.addItemConfigCurrency("VALORMERCADORIAS", "Valor total mercadorias", createSqlRound(createSqlSum("(HPI_VALORVENDA * HPI_QTDEVENDIDA )")));
        tabela1.addItemConfigCurrency("VALOST", "Valor ST", createSqlRound("HPC_VALORST"));
        tabela1.addItemConfigCurrency("VALORIPI", "Valor IPI", createSqlRound("HPC_VALORIPI"));
        tabela1.addItemConfigCurrency("FRETEVALOR", "Valor total frete", createSqlRound("HPC_FRETEVALOR"));
        // Item total plus the order's IPI and ST, e.g. 100 + 5 + 3 = 108, rounded to 2 decimals.
        tabela1.addItemConfigCurrency("VALORPEDIDO", "Valor total do pedido", createSqlRound(createSqlSum("(HPI_VALORVENDA * HPI_QTDEVENDIDA)").concat("+ HPC_VALORIPI + HPC_VALORST")));
        tabela1.addItemConfigCurrency("VALORFATURADO", "Valor total faturado", createSqlRound("HPC_VALORFATURADO"));

        mRows.put(tabela1, carregaCabecalho(params, tabela1));

        TabelaExcel tabela2 = new TabelaExcel();
        // With images on, an extra first column shares the product code key. The select list then
        // names HPI_CODIGOPRODUTO twice, and both columns read the same value, one drawn as an
        // image.
        if (params.isExportaComImagens)
            tabela2.addItemConfigImage("HPI_CODIGOPRODUTO", "Imagem do produto");
        tabela2.addItemConfig("HPI_CODIGOPRODUTO", "Código do produto");
        tabela2.addItemConfig("HPI_DESCRICAOPRODUTO", "Descrição do produto");
        tabela2.addItemConfig("HPI_REFERENCIA", "Referência");
        tabela2.addItemConfig("HPI_NCM", "NCM");
        tabela2.addItemConfig("HPI_CODIGOCEST", "CEST");
        tabela2.addItemConfig("PRO_CODIGOMARCA", "Marca");
        tabela2.addItemConfig("PRO_DUN14", "DUN 14");
        tabela2.addItemConfig("PRO_EAN13", "EAN 13");
        tabela2.addItemConfig("PRO_PESOBRUTO", "Peso bruto unitário (KG)");
        tabela2.addItemConfig("PRO_PESOLIQUIDO", "Peso liquido unitário (KG)");
        tabela2.addItemConfig("VOLUME", "Volume (m³)", "CAST(PRO_VOLUME as REAL)");
        tabela2.addItemConfig("PRO_CODIGOFORNECEDOR", "Fornecedor");
        tabela2.addItemConfig("PRO_OBSERVACAO", "Observação do produto");
        tabela2.addItemConfig("PRO_FICHA_DADOS", "Ficha técnina");
        tabela2.addItemConfig("HPI_DESCRICAOEMB", "Unidade de medida");
        tabela2.addItemConfig("QTDEEMBALAGEM", "Quantidade da embalagem", createSqlQuantidade("HPI_QTDEEMBALAGEM"));
        // Units sold equal packages sold times units per package; a null result gives 1 via
        // createSqlQuantidade.
        tabela2.addItemConfig("QTDEVENDIDAUNITARIA", "Quantidade unitária vendida", createSqlQuantidade("(HPI_QTDEVENDIDA*HPI_QTDEEMBALAGEM)"));
        tabela2.addItemConfig("QTDEVENDIDA", "Quantidade Vendida", createSqlQuantidade("HPI_QTDEVENDIDA"));
        // Unit prices round to the company's decimal places instead of the fixed 2.
        tabela2.addItemConfigCurrency("VALORVENDA", "Valor unitário sem impostos", createSqlRound("HPI_VALORVENDA", mCasasDecimais));
        // Price per unit: price 12 with 3 packages of 6 gives 36 / MAX(18, 1) = 2. The
        // two-argument MAX keeps the divisor at least 1.
        tabela2.addItemConfigCurrency("VALORMIX", "Valor mix", createSqlRound("(HPI_VALORVENDA*HPI_QTDEVENDIDA) / MAX((HPI_QTDEVENDIDA*HPI_QTDEEMBALAGEM), 1)", mCasasDecimais));
        // Stored as a fraction so the percent cell shows it, e.g. 40 becomes 0.4, and null becomes
        // 0.
        tabela2.addItemConfigPercent("PERCENTUAL_MVA", "% MVA", "COALESCE((COALESCE(HPI_MVA, 0)/100.0),0)");
        tabela2.addItemConfigCurrency("VALOR_ST_UNIT", "Valor ST unitário", createSqlRound("COALESCE(HPI_VALORSTUNIT,0)", mCasasDecimais));
        tabela2.addItemConfigPercent("ALIQUOTA_IPI", "% IPI", "COALESCE((COALESCE(HPI_ALIQUOTAIPI,0)/100.0), 0)");
        // The "?" becomes ":aliquota_ipi_decimal" here and the fraction only when
        // createSqlPorTabela calls handlePlaceholders. E.g. 10.00 with 10% IPI gives 1.00.
        tabela2.addItemConfigCurrency("VALOR_IPI_UNIT", "Valor IPI unitário", createSqlRound(createSqlComPlaceHolder("(HPI_VALORVENDA * ? )", PlaceHoldersSql.ALIQUOTA_IPI_DECIMAL), mCasasDecimais));
        tabela2.addItemConfigCurrency("VALOR_UNIT_COM_IPI", "Valor unitário com IPI", createSqlRound(createSqlComPlaceHolder("((HPI_VALORVENDA)+(HPI_VALORVENDA * ?))", PlaceHoldersSql.ALIQUOTA_IPI_DECIMAL), mCasasDecimais));
        // Price plus unit IPI plus unit ST, e.g. 10.00 + 1.00 + 0.50 = 11.50.
        tabela2.addItemConfigCurrency("VALOR_UNIT_COM_IMPOSTO", "Valor unitário com impostos", createSqlRound(createSqlComPlaceHolder("((HPI_VALORVENDA)+(HPI_VALORVENDA * ? ) + HPI_VALORSTUNIT)", PlaceHoldersSql.ALIQUOTA_IPI_DECIMAL), mCasasDecimais));
        tabela2.addItemConfigCurrency("VALOR_TOTAL_SEM_IMPOSTO", "Valor total sem impostos", createSqlRound("(HPI_VALORVENDA * HPI_QTDEVENDIDA )"));
        tabela2.addItemConfigCurrency("VALORST", "Valor ST", createSqlRound("HPI_VALORST"));
        tabela2.addItemConfigCurrency("VALORIPI", "Valor IPI", createSqlRound("HPI_VALORIPI"));
        tabela2.addItemConfigCurrency("VALORTOTAL", "Valor total com impostos", createSqlRound("(HPI_VALORVENDA * HPI_QTDEVENDIDA) + HPI_VALORIPI + HPI_VALORST"));

        mRows.put(tabela2, carregaItens(params, tabela2));

        // Rebuilt on each call; this list sets the print order.
        mTabelasExcel = new ArrayList<>();
        mTabelasExcel.add(tabela1);
        mTabelasExcel.add(tabela2);
    }

    // troca cada "?" da coluna, em ordem, pelo placeholder correspondente
    private String createSqlComPlaceHolder(String coluna, PlaceHoldersSql... placeHoldersSqls) {
        for (PlaceHoldersSql placeHoldersSql : placeHoldersSqls) {
            // "[?]" matches a literal question mark, which is a regex quantifier when bare.
            // replaceFirst fills the marks left to right, one per placeholder given.
            coluna = coluna.replaceFirst("[?]", placeHoldersSql.placeholder());
        }
        return coluna;
    }

    private String createSqlDate(String coluna) {
        // Only values exactly 10 characters long are reformatted to dd/mm/yyyy; null, empty or
        // other lengths print as an empty string.
        return "(CASE WHEN (".concat(coluna).concat(" IS NULL OR ").concat(coluna).concat(" = '' OR LENGTH( ").concat(coluna).concat(") <> 10) THEN '' ELSE STRFTIME('%d/%m/%Y',").concat(coluna).concat(") END)");
    }


    private String createSqlSum(String coluna) {
        // COALESCE turns a sum over no rows, or only null ones, into 0 instead of NULL.
        return "COALESCE(SUM(".concat(coluna).concat("),0)");
    }

    private String createSqlCount(String coluna, boolean distinct) {
        return "COALESCE(COUNT(".concat(distinct ? "DISTINCT " : "").concat(coluna).concat("),0)");
    }

    private String createSqlRoundToInt(String coluna) {
        // Scale factor 1.0, so ROUND alone gives the whole number.
        return createSqlRound(coluna, 0);
    }

    private String createSqlRound(String coluna) {
        return createSqlRound(coluna, 2);
    }

    private String createSqlRound(String coluna, int casasDecimais) {
        // Rounds by scaling, because ROUND without a digits argument returns a whole number. For 2
        // places the text is "ROUND((((x)*100.0)))/100.0", where String.valueOf writes the double
        // as "100.0", and 12.344 becomes 1234.4, then 1234, then 12.34.
        double casas = Math.pow(10, casasDecimais);
        return "ROUND((((".concat(coluna).concat(")*").concat(String.valueOf(casas)).concat(")))/").concat(String.valueOf(casas));
    }

    private String createSqlQuantidade(String coluna) {
        // Null quantities count as 1.
        return "COALESCE(" + coluna + ",1)";
    }


    /**
     * Named SQL fragments inserted in two steps: placeholder() marks where a fragment goes, and
     * content() is the text handlePlaceholders swaps in.
     */
    enum PlaceHoldersSql {
        CASAS_DECIMAIS_QUANTIDADE {
            @Override
            String content() {
                // 2 decimal places for packages flagged 'S' in HPI_EMBDECIMAL, else 0.
                return "(CASE WHEN HPI_EMBDECIMAL = 'S' THEN 2 ELSE 0 END)";
            }
        }, ALIQUOTA_IPI_DECIMAL {
            @Override
            String content() {
                // IPI rate as a fraction, e.g. 10 gives 0.1; a null rate gives 0.
                return "COALESCE((HPI_ALIQUOTAIPI/100.0),0)";
            }
        };

        final String placeholder() {
            // E.g. ALIQUOTA_IPI_DECIMAL gives ":aliquota_ipi_decimal".
            return ":".concat(name().toLowerCase());
        }

        abstract String content();
    }

}
