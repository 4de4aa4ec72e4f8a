package br.com.midatec.afv.persistence;
import android.database.Cursor;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.log.MyLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProdutoRep extends Repository<Produto> {

    public List<Produto> getUltimasEntradas(Empresa empresa, TabelaPrecos tabelaPrecos, TipoPedido tipoPedido, double valorPedido, String rede, String codigoCliente) {
        List<Produto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A missing table or order type becomes an empty string, so no null value reaches the
            // bind arguments of rawQuery.
            String codigoTabelaPreco = tabelaPrecos != null ? tabelaPrecos.getCodigo() : "";
            String codigoTipoPedido = tipoPedido != null ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(valorPedido));

            // rawQuery binds arguments by position. Both copies of the price-table code must stay
            // ahead of anything getQueryEstoque appends to args. The company and client codes are
            // added last, after the query text is built.
            List<String> args = new ArrayList<>();
            args.add(codigoTabelaPreco);
            args.add(codigoTabelaPreco);


            String query;

            /**
             * Carrega os dados da query atentando para a parametrização da utilização da
             * rotina de segregação para tabela de preços
             */

            if (Param.getParam().isUtilizaSegTabPreco()) {
                query = "SELECT " +
                        getPrecoUnSubQuery(codigoCliente) +
                        getPrecoEmbSubQuery(codigoCliente) +
                        getSegregacao() +
                        ", " +
                        EstoqueRep.getInstance(getContext()).getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                        ", " +
                        getSelection(COLUMNS_PRECO) +
                        ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                        "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                        " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                        " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                        " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " +
                        " WHERE PRO_CODIGOEMPRESA = ? " +
                        " AND EXISTS (SELECT 1 FROM GUA_ENTRADASPROD WHERE PRO_CODIGO = PRE_CODIGO AND PRE_TIPO IN ('E','T')) " +
                        " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                        "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                        " ORDER BY PRO_CODIGO";
            } else {
                query = "SELECT " +
                        getPrecoUnSubQuery(codigoCliente) +
                        getPrecoEmbSubQuery(codigoCliente) +
                        getSegregacao() +
                        ", " +
                        EstoqueRep.getInstance(getContext()).getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                        ", " +
                        getSelection(COLUMNS_PRECO) +
                        ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                        "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                        " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                        " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                        " WHERE PRO_CODIGOEMPRESA = ? " +
                        " AND EXISTS (SELECT 1 FROM GUA_ENTRADASPROD WHERE PRO_CODIGO = PRE_CODIGO AND PRE_TIPO IN ('E','T')) " +
                        " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                        "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                        " ORDER BY PRO_CODIGO";
            }


            // These values fill the last two placeholders: the company filter and the client in
            // the catalogue-block subquery. They must stay after every value added while the
            // SELECT list was built.
            args.add(empresa.getCodigo());
            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                list.add(bindComPreco(cursor));
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao buscar produtos: ", e);
        } finally {
            close(cursor);
        }
        return list;
    }

    public List<Produto> getUltimasEntradasPrecoSugestao(Empresa empresa, TipoPedido tipoPedido, double valorPedido, String rede, String codigoCliente, BasePedido pedido, Cliente cliente) {
        List<Produto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String codigoTipoPedido = tipoPedido != null ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(valorPedido));
            List<String> args = new ArrayList<>();

            // "CASE a WHEN b" compares two truth values. With PRO_SEGREGACAO 2 and three
            // segregation rows, both sides are 1, giving 'S'. With 2 and exactly one row, 1
            // against 0 gives 'N'.
            String query = "SELECT" +
                    "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 " +
                    "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                    "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    EstoqueRep.getInstance(getContext())
                            .getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                    ", " +
                    getSelection(COLUMNS_PRECO) +
                    ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                    "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                    " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                    " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                    " WHERE " +
                    " PRO_CODIGOEMPRESA = ? " +
                    "AND PRO_CODIGO IN ( " +
                    "SELECT PRE_CODIGO FROM GUA_ENTRADASPROD " +
                    "WHERE PRE_TIPO IN ('E','T') ) " +
                    " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                    "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                    " ORDER BY PRO_CODIGO";

            // Here no price-table codes come first, so only the values appended by getQueryEstoque
            // precede these two.
            args.add(empresa.getCodigo());
            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(query, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                list.add(bindComPrecoSugestao(cursor, empresa, cliente, pedido, tipoPedido));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns false for a null product, for no rows, and when the query fails. A failure is only
     * printed.
     */
    public boolean hasRecommendations(Produto produto) {
        boolean ret = false;
        if (produto == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder()
                    .append("SELECT COUNT(*) FROM GUA_PRODUTOSSEMELHANTES ")
                    .append("WHERE PDS_EMPRESA = ? AND PDS_PRODUTO = ?");
            cursor = getReadDb().rawQuery(query.toString(),
                    new String[]{produto.getCodigoEmpresa(), produto.getCodigo()});
            if (!cursor.moveToFirst()) {
                return false;
            }
            ret = cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return ret;
    }

    /**
     * Writes through this repository are not supported. Both methods always return false and never
     * touch the database.
     */
    @Override
    public boolean insert(Produto bean) {
        return false;
    }

    @Override
    public boolean update(Produto bean) {
        return false;
    }

    /**
     * Only items from orders that were sent (HPC_ENVIADO = 'S') and whose order type is a sale
     * count as sold. A null product or client gives false.
     */
    public boolean isProdutoVendido(Produto produto, Cliente cliente) {
        if (produto != null && cliente != null) {
            Cursor cursor = null;
            try {
                String sql = " SELECT HPI_NUMPEDIDOEMP FROM GUA_HISTPEDITENS                     INNER join GUA_TIPOPEDIDO on TPP_CODIGO = HPI_CODIGOTIPOPEDIDO    INNER join GUA_HISTPEDCAB on HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP  WHERE HPI_CODIGOPRODUTO = ?                                         AND HPI_CODIGOCLIENTE = ?                                         AND TPP_VENDA = 'S'                                               AND HPC_ENVIADO = 'S'                                          ";
                cursor = getReadDb().rawQuery(sql, new String[]{produto.getCodigo(), cliente.getCodigoCliente()});
                // Once moveToNext succeeds the count is at least 1, so any matching row means
                // true.
                if (!cursor.moveToNext())
                    return false;
                return cursor.getCount() > 0;
            } finally {
                close(cursor);
            }
        } else {
            return false;
        }
    }

    /**
     * The given Pedido is changed in place and returned. An item whose code has no row gets a null
     * PDF description. If the query fails, the error is logged and the items keep whatever was set
     * before.
     */
    public Pedido loadDescricaoPdf(Pedido pedido) {
        final String COLUMN_CODE = "PRO_CODIGO";
        final String COLUMN_DESC_PDF = "PRO_DESCRICAOPDF";


        String[] where = new String[]{pedido.getEmpresa().getCodigo()};

        String query = "select " + COLUMN_CODE + ", " + COLUMN_DESC_PDF + " from GUA_PRODUTOS" +
                " where " + COLUMN_CODE + " IN " + "(" + pedido.itensToString() + ")" + " AND "
                + "PRO_CODIGOEMPRESA" + " = ? ";

        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, where);
            // If a code comes back more than once, the last row read wins.
            while (cursor.moveToNext())
                map.put(cursor.getString(0), cursor.getString(1));

            for (ItemPedido itemPedido : pedido.getItens()){
                itemPedido.setDescricaoPdf(map.get(itemPedido.getCodigoProduto()));
            }

        } catch (Exception e) {
            MyLog.e("error loadDescricaoPdf", e);
        } finally {
            close(cursor);
        }
        return pedido;
    }

    /**
     * Reports true as soon as one row matches both the company and the code.
     */
    public boolean productExists(String productSku, String codigoEmpresa) {
        Cursor cursor = null;
        try {
            String[] params = new String[]{codigoEmpresa, productSku};

            cursor = getReadDb().query("GUA_PRODUTOS", new String[]{"PRO_CODIGO"},
                    "PRO_CODIGOEMPRESA = ? AND PRO_CODIGO = ?", params, null,
                    null, null);


            return cursor.moveToFirst();
        } finally {
            close(cursor);
        }
    }

    /**
     * Verifica, através de JOIN's se o produto contém segregação.
     */
    public boolean produtoHasSegregacao(String codigoProduto) {
        final Param param = Param.getParam();

        // The price-table setting decides whether the segregation flag is read from GUA_PRECOS or
        // from GUA_PRODUTOS. LIKE ignores ASCII case, and any % or _ in the code acts as a
        // wildcard.
        String query = param.isUtilizaSegTabPreco() ? " SELECT CASE PRP_SEGREGACAO == 2 " +
                "OR PRP_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                "as HAS_SEGREGACAO FROM GUA_PRECOS JOIN GUA_SEGREGACAO  " +
                "ON PRP_CODIGO = PRS_CODPRODUTO WHERE PRP_CODIGO LIKE ?;" :
                " SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 " +
                        "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                        "as HAS_SEGREGACAO FROM GUA_PRODUTOS JOIN " +
                        "GUA_SEGREGACAO  ON PRO_CODIGO = PRS_CODPRODUTO WHERE PRO_CODIGO " +
                        "LIKE ?;";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, new String[]{codigoProduto});
            // Without GROUP BY the aggregate still yields one row when nothing joins.
            // PRO_SEGREGACAO is then NULL, so the CASE falls to ELSE and gives 'N'.
            if (!cursor.moveToFirst()) return false;

            return getBoolean(cursor, "HAS_SEGREGACAO");
        } finally {
            close(cursor);
        }
    }

    public Produto selecionaProduto(String codigoEmpresa, String codigoInstrucao) {
        StringBuilder query = new StringBuilder();
        String selection = getSelection(COLUMNS);
        query.append("SELECT ").append(selection);
        query.append(" FROM GUA_PRODUTOS LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)");
        query.append(" WHERE PRO_CODIGOEMPRESA = ?");
        // The code is compared without regard to case, while the EAN-13 must match exactly. Only
        // the first row is bound, even if the tag join returns several.
        query.append(" AND (LOWER(PRO_CODIGO) = LOWER(?) OR PRO_EAN13 = ?)");

        // a null code is matched as the text "null", as it was when concatenated
        String codigo = String.valueOf(codigoInstrucao);

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query.toString(), new String[]{codigoEmpresa, codigo, codigo});
            if (!cursor.moveToNext()) return null;

            return bind(cursor);
        } finally {
            close(cursor);
        }

    }


    /**
     * Every missing text field is shown as "-". Empty weight and volume values become NULL in the
     * query, so they show "-" instead of a bare unit suffix.
     */
    private HashMap<String, String> getDetalhes(Produto produto, String codigoempresa) {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            String quer = " SELECT P.PRO_CODIGO,        P.PRO_DESCRICAO, P.PRO_CODIGOMARCA,  P.PRO_REFERENCIA,                            P.PRO_NCM,           P.PRO_EAN13,     P.PRO_DUN14,                                             G.PRG_DESCRICAO AS GRUPO,             B.PRG_DESCRICAO AS SUBGRUPO,                             S.PRG_DESCRICAO AS SEGMENTO,          L.PRG_DESCRICAO AS LINHA,                                P.PRO_QTDEEMBALAGEM, P.PRO_IPI, P.PRO_CLA_EMB, P.PRO_LINK,                                         CASE WHEN(P.PRO_PESOBRUTO <> '' AND P.PRO_PESOBRUTO IS NOT NULL)                                  THEN (P.PRO_PESOBRUTO || ' kg')                                                                ELSE NULL                                                                                   END AS PRO_PESOBRUTO,                                         CASE WHEN(P.PRO_PESOLIQUIDO <> '' AND P.PRO_PESOLIQUIDO IS NOT NULL)                                  THEN (P.PRO_PESOLIQUIDO || ' kg')                                                                ELSE NULL                                                                                   END AS PRO_PESOLIQUIDO,                                                                          CASE WHEN(P.PRO_VOLUME <> '' AND P.PRO_VOLUME IS NOT NULL)                                        THEN (P.PRO_VOLUME || ' m\u00b3')                                                                   ELSE NULL                                                                                   END AS PRO_VOLUME,                                                                             P.PRO_TEMPOVALIDADE, P.PRO_CLA,       P.PRO_FICHA_DADOS,  P.PRO_CODIGOCEST,                    C.CRS_DESCRICAO AS COR, T.TAM_DESCRICAO AS TAMANHO,                                            P.PRO_CODIGOFORNECEDOR, F.PRG_DESCRICAO AS FORNECEDORDESC,                                     P.PRO_CUSTOINFORMATIVO                                                                         FROM GUA_PRODUTOS P                                                                            LEFT JOIN GUA_GRUPOS   G ON (P.PRO_CODIGOGRUPO    = G.PRG_CODIGO AND G.PRG_TIPO = 'G')         LEFT JOIN GUA_GRUPOS   S ON (P.PRO_SEGMENTO       = S.PRG_CODIGO AND S.PRG_TIPO = 'S')         LEFT JOIN GUA_GRUPOS   L ON (P.PRO_LINHA          = L.PRG_CODIGO AND L.PRG_TIPO = 'L')         LEFT JOIN GUA_GRUPOS   B ON (P.PRO_CODIGOSUBGRUPO = B.PRG_CODIGO AND B.PRG_TIPO = 'B')         LEFT JOIN GUA_GRUPOS   F ON (P.PRO_CODIGOFORNECEDOR = F.PRG_CODIGO AND F.PRG_TIPO = 'F')         LEFT JOIN GUA_CORES    C ON (PRO_COR = CRS_CODIGO)                                             LEFT JOIN GUA_TAMANHOS T ON (PRO_TAMANHO = TAM_CODIGO)                                         WHERE P.PRO_CODIGO = ? AND P.PRO_CODIGOEMPRESA = ?                                     ";
            cursor = getReadDb().rawQuery(quer, new String[]{produto.getCodigo(), codigoempresa});
            // Only the first row for the code and company is used. With no row the map is returned
            // empty.
            if (cursor.moveToNext()) {
                map.put("codigoProduto", getString(cursor, "PRO_CODIGO", "-"));
                map.put("descricao", getString(cursor, "PRO_DESCRICAO", "-"));
                map.put("codigoMarca", getString(cursor, "PRO_CODIGOMARCA", "-"));
                map.put("referencia", getString(cursor, "PRO_REFERENCIA", "-"));
                map.put("ncm", getString(cursor, "PRO_NCM", "-"));
                map.put("ean13", getString(cursor, "PRO_EAN13", "-"));
                map.put("dun14", getString(cursor, "PRO_DUN14", "-"));
                map.put("grupo", getString(cursor, "GRUPO", "-"));
                map.put("subgrupo", getString(cursor, "SUBGRUPO", "-"));
                map.put("segmento", getString(cursor, "SEGMENTO", "-"));
                map.put("linha", getString(cursor, "LINHA", "-"));
                map.put("ipi", getString(cursor, "PRO_IPI", "-"));
                map.put("pesoBruto", getString(cursor, "PRO_PESOBRUTO", "-"));
                map.put("volume", getString(cursor, "PRO_VOLUME", "-"));
                map.put("tempoValidade", getString(cursor, "PRO_TEMPOVALIDADE", "-"));
                map.put("cla", getString(cursor, "PRO_CLA", "-"));
                map.put("fichaDados", getString(cursor, "PRO_FICHA_DADOS", "-"));
                map.put("codigoCest", getString(cursor, "PRO_CODIGOCEST", "-"));
                map.put("tamanho", getString(cursor, "TAMANHO", "-"));
                map.put("cor", getString(cursor, "COR", "-"));
                map.put("claEmb", getString(cursor, "PRO_CLA_EMB", "-"));
                map.put("link", getString(cursor, "PRO_LINK", "-"));
                Double custoInformativo = getNullableDouble(cursor, "PRO_CUSTOINFORMATIVO", true);
                // The informative cost is formatted with 2 decimal places, or shown as "-" when
                // absent.
                map.put("custoInformativo", custoInformativo != null ? FormatUtil.toDecimal(custoInformativo, 2) : "-");
                map.put("codFornecedor", getString(cursor, "PRO_CODIGOFORNECEDOR", "-"));
                map.put("descFornecedor", getString(cursor, "FORNECEDORDESC", "-"));


                String qtdeEmb = getString(cursor, "PRO_QTDEEMBALAGEM");

                final EmbalagemRep repository = EmbalagemRep.getInstance(getContext());
                List<Embalagem> embalagens = repository.getAllItens(produto);

                // Only the first packaging decides the format. If it is decimal, the quantity is
                // rewritten with 4 decimal places. Otherwise the raw column text is kept, which
                // has no "-" fallback on this path.
                if (embalagens != null && embalagens.size() > 0) {
                    Embalagem embalagem = embalagens.get(0);
                    String qtdeEmbStr = FormatUtil.toDecimal(FormatUtil.toDecimal(qtdeEmb, 0.00), 4);
                    if (!(embalagem == null || !embalagem.isDecimal())) {
                        qtdeEmb = qtdeEmbStr;
                    }
                } else {
                    // Without any packaging, the raw value is used with "-" as its default.
                    qtdeEmb = getString(cursor, "PRO_QTDEEMBALAGEM", "-");
                }

                map.put("qtdeEmbalagem", qtdeEmb);
            }
        } finally {
            close(cursor);
        }

        return map;
    }

    /**
     * Forwards to the wider overload with an empty string in the slot between where and order.
     */
    private Cursor getSelectPadrao(String colunas, String from, String jls, String where,
                                   String order,
                                   String limit, String codigoEmp, String codigoCli,
                                   String tableCli, String[] valoresCli, String produto) {
        return getSelectPadrao(colunas, from, jls, where, "", order, limit, codigoEmp, codigoCli,
                tableCli, valoresCli, produto);
    }
}
