package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.RamoAtividade;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.db.DbHelper;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Repository for GUA_PRODUTOS, with lookups that combine products with order history, clients and
 * similarity links.
 */
public class ProdutoRep extends Repository<Produto> {

    private Context mContext;

    /**
     * Retorna lista de produtos trocados anteriormente pelo cliente
     */
    public List<Produto> getProdutosHisPedItens(String codigoProduto, String codigoCliente) {
        List<Produto> produtoList = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor = null;
        // Order must match the placeholders: product code first, then client.
        args.add(codigoProduto);
        args.add(codigoCliente);

        try {
            cursor = getReadDb().rawQuery(" SELECT P.HPI_CODIGOPRODUTO " +
                    "FROM GUA_HISTPEDITENS AS P " +
                    "INNER JOIN GUA_TIPOPEDIDO AS T " +
                    "ON P.HPI_CODIGOPRODUTO = ? " +
                    " AND P.HPI_CODIGOCLIENTE = ?" +
                    " AND P.HPI_CODIGOTIPOPEDIDO = T.TPP_CODIGO " +
                    "AND T.TPP_VENDA = 'S' " +
                    "INNER JOIN GUA_HISTPEDCAB AS C " +
                    "ON C.HPC_NUMPEDIDOEMP = P.HPI_NUMPEDIDOEMP " +
                    "AND C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO " +
                    "AND (C.HPC_DTAFATURAMENTO != '' OR C.HPC_DTAFATURAMENTO IS NOT NULL) ;", args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                // There is no DISTINCT, so a product sold in several matching orders is added once
                // per history row.
                produtoList.add(bindReduzidoEmbalagemHistTroca(cursor));
            }
        } finally {
            // Closing in finally releases the cursor even if binding a row throws.
            close(cursor);
        }
        return produtoList;
    }

    /**
     * Carrega todos os produtos com proximas entradas OU PP
     *
     * @return Lista de produtos
     */
    public List<Produto> getProximasEntradas(Empresa empresa,
                                             TabelaPrecos tabelaPrecos,
                                             TipoPedido pedido,
                                             double valorPedido,
                                             String codigoCliente,
                                             String codigoEstoque) {
        List<Produto> produtos = new ArrayList<>();
        Cursor c = null;


        // A missing tabela or tipo de pedido falls back to an empty code instead of failing on a
        // null.
        String codigoTabelaPreco = "";
        if (tabelaPrecos != null) codigoTabelaPreco = tabelaPrecos.getCodigo();

        String codigoTipoPedido = "";
        if (pedido != null) codigoTipoPedido = pedido.getCodigo();


        // The praça code is derived from the order value and passed as text to the stock query.
        String codigoPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

        try {
            List<String> args = new ArrayList<>();
            // The list is filled before the SQL text is assembled because getQueryEstoque receives
            // this same list while its piece of the query is built. Entries must follow the order
            // in which the ? marks appear in the final text. The two table-code entries come
            // first, ahead of the stock expression.
            args.add(codigoTabelaPreco);
            args.add(codigoTabelaPreco);
            String query = "SELECT "
                    + getPrecoUnSubQuery(codigoCliente)
                    + getPrecoEmbSubQuery(codigoCliente)
                    + "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    EstoqueRep.getInstance(getContext()).getQueryEstoque(args,
                            empresa.getCodigo(),
                            codigoPraca,
                            codigoTipoPedido,
                            codigoEstoque)
                    + ", " + getSelection(COLUMNS_PRECO)
                    + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS" +
                    " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                    " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                    " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                    " WHERE " +
                    " PRO_CODIGOEMPRESA = ? AND PRO_CODIGO IN (" +
                    " SELECT PRE_CODIGO FROM GUA_ENTRADASPROD WHERE PRE_TIPO IN ('P','T') ) " +
                    " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ" +
                    " WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                    " ORDER BY PRO_CODIGO";

            // These two are added only after the query text exists, so they land after anything
            // the stock expression contributed. They bind the last two ? marks: empresa in the
            // WHERE, then the client in the blocked-products subquery.
            args.add(empresa.getCodigo());
            args.add(codigoCliente);
            c = getReadDb().rawQuery(query, args.toArray(new String[0]));
            while (c.moveToNext()) {
                Produto e = bindProduto(c);
                // SQL already limits rows to products with entries of type P or T. Each row is
                // still checked again through EntradaProdutoRep, one extra lookup per row. Rows
                // that bindProduto turns into null are dropped.
                if (e != null && EntradaProdutoRep.getInstance(getContext()).hasProximasEntradas(e.getCodigo())) {
                    produtos.add(e);
                }
            }
        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * The value is cached on the Produto. Null means not loaded yet, and later calls return the
     * stored value without querying.
     */
    public Double getQuantidadeVendida(Produto produto) {

        if (produto.getQuantidadeVendida() == null) {
            // The same caching rule applies in the three variants below, each with its own field
            // on Produto.
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("select sum(HPI_QTDEVENDIDA) from GUA_HISTPEDITENS where HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ?",
                    new String[]{
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            // The cursor is closed only on the normal path below.
            if (c.moveToNext()) {
                produto.setQuantidadeVendida(c.getDouble(0));
            } else {
                produto.setQuantidadeVendida((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendida();
    }

    public Double getQuantidadeVendidaBairro(Cliente cliente, Produto produto) {

        if (produto.getQuantidadeVendidaBairro() == null) {
            // GROUP BY on a single product code gives at most one row, and none when nothing
            // matches. In that case the else branch stores 0. The client must have a municipio,
            // and codes are bound in the order municipio, bairro, produto, empresa.
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("  select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS " +
                    " join GUA_HISTPEDITENS " +
                    "  on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " join GUA_CLIENTES on (CLI_CODIGOCLIENTE = HPI_CODIGOCLIENTE)" +
                    " where CLI_CODIGOMUNICIPIO = ? and CLI_BAIRRO = ?" +
                    " and HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? group by HPI_CODIGOPRODUTO order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            cliente.getMunicipio().getCodigo(),
                            cliente.getBairro(),
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaBairro(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaBairro((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendidaBairro();
    }

    public Double getQuantidadeVendidaCidade(Cliente cliente, Produto produto) {
        if (produto.getQuantidadeVendidaCidade() == null) {
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("  select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS " +
                    " join GUA_HISTPEDITENS " +
                    "  on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " join GUA_CLIENTES on (CLI_CODIGOCLIENTE = HPI_CODIGOCLIENTE)" +
                    " where CLI_CODIGOMUNICIPIO = ?" +
                    " and HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? group by HPI_CODIGOPRODUTO order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            cliente.getMunicipio().getCodigo(),
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaCidade(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaCidade((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendidaCidade();
    }

    public Double getQuantidadeVendidaRamo(Cliente cliente, Produto produto) {
        if (produto.getQuantidadeVendidaRamo() == null) {
            // PRO_RAMOSATIVIDADE holds codes separated by ';'. For ramo 12 the two patterns are
            // "12;%" and "%;12;%". They match "12;30;" and "5;12;", but not "112;" and not a last
            // code written without a trailing ';', as in "5;12".
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery(" select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS" +
                    " join GUA_HISTPEDITENS" +
                    " on ( HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " where HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? AND (PRO_RAMOSATIVIDADE LIKE ? OR PRO_RAMOSATIVIDADE LIKE ?)" +
                    " group by HPI_CODIGOPRODUTO  order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            produto.getCodigo(),
                            produto.getCodigoEmpresa(),
                            cliente.getRamoAtividade().getCodigo() + ";%",
                            "%;" + cliente.getRamoAtividade().getCodigo() + ";%"
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaRamo(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaRamo((double) 0);
            }
            c.close();

        }

        return produto.getQuantidadeVendidaRamo();
    }

    /**
     * Carrega produtos do ramo de atividade
     */
    public List<Produto> getRamoAtividadesExclusivo(Empresa empresa,
                                                    TabelaPrecos precos,
                                                    AbstractGrupo grupo,
                                                    TipoPedido tipoPedido,
                                                    double praca,
                                                    String codigoCliente,
                                                    String codigoEstoque) {
        // A null grupo gives an empty list. Otherwise the call delegates to the overload that
        // takes a list of group codes, passing one code.
        if (grupo == null)
            return new ArrayList<>();
        return getRamoAtividadesExclusivo(empresa, precos, Collections.singletonList(grupo.getCodigo()), tipoPedido, praca, codigoCliente, codigoEstoque);
    }

    public List<Produto> getRamoAtividadesExclusivoPrecoSugerido(Empresa empresa,
                                                                 AbstractGrupo grupo,
                                                                 TipoPedido tipoPedido,
                                                                 double praca,
                                                                 String codigoCliente,
                                                                 String codigoEstoque, Cliente cliente, BasePedido pedido) {
        // This has the same null rule as above and delegates with a one-element code list.
        if (grupo == null)
            return new ArrayList<>();
        return getRamoAtividadesExclusivoPrecoSugerido(empresa, Collections.singletonList(grupo.getCodigo()), tipoPedido, praca, codigoCliente, codigoEstoque, cliente, pedido);
    }

    /**
     * Returns null when no row exists or the column is null. If several rows share the code, the
     * last non-null value wins. "3;7" splits to ["3","7"], and trailing empty pieces are dropped
     * by String.split.
     */
    public String[] getRamoExclusivo(String codProduto) {

        String[] retorno = null;

        Cursor cursor = null;

        try {

            List<String> args = new ArrayList<>();


            args.add(codProduto);

            cursor = getReadDb().rawQuery("SELECT PRO_RAMOSATIVIDADEEXCLUSIVO FROM GUA_PRODUTOS"
                            + " WHERE PRO_CODIGO = ? "
                    , args.toArray(new String[0]));

            while (cursor.moveToNext()) {

                String str = getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO");

                if (str != null)
                    retorno = str.split(";");

            }

        } finally {
            close(cursor);
        }

        return retorno;

    }

    /**
     * Carrega até 10 produtos semelhantes do tipo informado (PDS_TIPO).
     *
     * @param produto Produto principal
     * @param type    tipo de semelhança
     * @return Lista de produtos
     */
    public List<Produto> getRecommendationsByType(Produto produto, int type) {
        List<Produto> recommendations = new ArrayList<>();

        // A null produto gives an empty list without querying.
        if (produto == null) {
            return recommendations;
        }

        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from ")
                .append("GUA_PRODUTOS")
                .append(" inner join GUA_PRODUTOSSEMELHANTES on (PRO_CODIGOEMPRESA = PDS_EMPRESA and PRO_CODIGO = PDS_SEMELHANTE) ")
                .append(" where PDS_EMPRESA = ? and PDS_PRODUTO = ? and PDS_TIPO = ?")
                .append(" group by ")
                .append("PRO_CODIGO")
                .append(" limit 10");

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    produto.getCodigoEmpresa(),
                    produto.getCodigo(),
                    String.valueOf(type)
            });
            while (cursor.moveToNext()) {
                recommendations.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return recommendations;
    }

    /**
     * Retorna uma List de Double com os retornos para determinado produto
     */
    public List<Double> getRetornoList(String codigoEmpresa, String codigoProduto) {
        List<Double> retornoList = new ArrayList<>();
        String whereClause = getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");
        String[] whereArgs = new String[]{codigoEmpresa, codigoProduto};
        Cursor c = null;
        try {
            c = getReadDb().query("GUA_PRODUTOS",
                    new String[]{"PRO_RETORNO"}, whereClause,
                    whereArgs,
                    null,
                    null,
                    null);
            while (c.moveToNext()) {
                // PRO_RETORNO guarda os valores separados por ';'
                String retornos = c.getString(0);
                // Null or empty PRO_RETORNO adds nothing for that row.
                if (retornos != null && !retornos.equals("")) {
                    String[] retornosVet = retornos.split(";");
                    for (String retorno : retornosVet) {
                        // For example, "1.5;2" gives [1.5, 2.0]. A piece that is not a Java
                        // double, such as "2,5", throws here.
                        retornoList.add(Double.parseDouble(retorno));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and ends the scan. Values parsed before the failure are still
            // returned.
            MyLog.e("Cadastro de retorno inválido. Codigo>" + codigoProduto + " :", e);
            return retornoList;
        } finally {
            close(c);
        }
        return retornoList;
    }

    public HashSet<String> getSetMixCliente(Empresa empresa, Cliente cliente) {
        if ((empresa == null) || (cliente == null))
            return new HashSet<>();
        // The overload receives the client code already wrapped in double quotes, e.g. 123 becomes
        // "\"123\"".
        return getSetMixCliente(empresa, "\"" + cliente.getCodigoCliente() + "\"");
    }

    public HashSet<String> getSetMixGrupoEconomico(Empresa empresa, String codigoGrupo) {
        HashSet<String> set = new HashSet<>();
        // With no empresa or a null/empty group code, an empty set is returned without querying.
        if (empresa == null || StringUtils.isNullOrEmpty(codigoGrupo))
            return set;
        final String query = "select PRO_CODIGO  " +
                "FROM GUA_HISTPEDCAB C " +
                " INNER JOIN GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP" +
                "  AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO" +
                "  AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA) " +
                " INNER JOIN GUA_PRODUTOS P ON (I.HPI_CODIGOPRODUTO = P.PRO_CODIGO" +
                "  AND I.HPI_CODIGOEMPRESA = P.PRO_CODIGOEMPRESA) " +
                " WHERE I.HPI_CODIGOCLIENTE in (SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES " +
                " WHERE CLI_CODIGOGRUPOCLIENTE in ('" + codigoGrupo + "'))" +
                "  AND I.HPI_CODIGOEMPRESA = ?";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, new String[]{empresa.getCodigo()});
            while (cursor.moveToNext()) {
                String produto = cursor.getString(0);
                // The same product appears in many history rows. The HashSet keeps one entry per
                // code.
                set.add(produto);
            }
        } finally {
            close(cursor);
        }
        return set;
    }

    public HashSet<String> getSetMixRamoAtividade(Empresa empresa, RamoAtividade ramoAtividade) {
        HashSet<String> set = new HashSet<>();
        if (empresa == null || ramoAtividade == null)
            return set;
        final String query = "select PRO_CODIGO  " +
                "FROM GUA_HISTPEDCAB " +
                " INNER JOIN GUA_HISTPEDITENS " +
                " ON ( HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP " +
                " AND HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO" +
                " AND HPC_EMPRESA = HPI_CODIGOEMPRESA ) " +
                " INNER JOIN GUA_PRODUTOS " +
                " ON ( HPI_CODIGOPRODUTO = PRO_CODIGO" +
                " AND HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ) " +
                " WHERE HPI_CODIGOCLIENTE in" +
                " (select CLI_CODIGOCLIENTE from GUA_CLIENTES where CLI_CODRAMO = ?) AND " +
                "HPI_CODIGOEMPRESA = ? ";
        Cursor cursor = null;
        try {
            // Binding order is ramo first, then empresa, as in the query text.
            cursor = getReadDb().rawQuery(query, new String[]{ramoAtividade.getCodigo(), empresa.getCodigo()});
            while (cursor.moveToNext()) {
                String produto = cursor.getString(0);
                set.add(produto);
            }
        } finally {
            close(cursor);
        }
        return set;
    }

    /**
     * Carrega produtos similares.
     *
     * @param produto Produto principal
     * @return Lista de produtos semelhantes
     */
    public List<Produto> getSimilarProducts(Produto produto) {
        // Type 0 is the similarity type used for this lookup.
        return getRecommendationsByType(produto, 0);
    }

    /**
     * Carrega produtos similares.
     *
     * @param produto Produto principal
     * @return Lista de produtos semelhantes
     */
    public List<Produto> getSimilaresList(Produto produto) {
        List<Produto> produtoList = new ArrayList<>();

        if (produto == null) {
            return produtoList;
        }

        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" inner join  GUA_PRODUTOSSEMELHANTES")
                .append(" on (PRO_CODIGOEMPRESA = PDS_EMPRESA and PRO_CODIGO = PDS_SEMELHANTE ) ")
                .append(" where PDS_EMPRESA = ? and PDS_PRODUTO = ? ")
                .append(" group by PRO_CODIGO")
                .append(" limit 10");
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    produto.getCodigoEmpresa(),
                    produto.getCodigo(),
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;

    }

    /**
     * Carrega os produtos sugeridos para o produto enviado como parâmetro
     *
     * @param produto Produto a ser buscado
     * @return Lista de produtos
     */
    public List<Produto> getSugestaoList(Produto produto) {
        List<Produto> produtoList = new ArrayList<>();
        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" inner join GUA_HISTPEDITENS  on (PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA and PRO_CODIGO = HPI_CODIGOPRODUTO)   where PRO_CODIGO != ? and                                                                            HPI_NUMPEDIDOEMP in (select HPI_NUMPEDIDOEMP                                                                          from GUA_HISTPEDITENS                                                                          where HPI_CODIGOEMPRESA = ? and HPI_CODIGOPRODUTO = ?) limit 10");

        String codigoProduto = produto.getCodigo();

        Cursor cursor = null;
        try {
            // The product code is bound twice, first for the exclusion and then inside the
            // subquery. The produto argument must not be null.
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    codigoProduto,
                    produto.getCodigoEmpresa(),
                    codigoProduto
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;
    }

    public List<Produto> getSugestaoPorCidadeList(Produto produto, Municipio municipio) {
        List<Produto> produtoList = new ArrayList<>();

        StringBuilder sql = new StringBuilder()

                .append("select sum(HPI_QTDEVENDIDA/HPI_QTDEEMBALAGEM) AS SOMA, ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" INNER JOIN GUA_HISTPEDITENS I                                                                         ON (PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA AND PRO_CODIGO = HPI_CODIGOPRODUTO)                   WHERE PRO_CODIGO != ?        AND HPI_NUMPEDIDOEMP                                               IN (                                                                                                   SELECT HPI_NUMPEDIDOEMP  FROM GUA_HISTPEDITENS JOIN GUA_CLIENTES                                ON (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE )                                                     JOIN GUA_MUNICIPIOS                                                                             ON(MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO)                                                   WHERE MUN_CODIGOMUNICIPIO = ? AND HPI_CODIGOEMPRESA = ? AND HPI_CODIGOPRODUTO =  ?                                                                                                    )                                                                                                GROUP BY HPI_CODIGOPRODUTO                                                                     ORDER BY SUM(HPI_QTDEVENDIDA/HPI_QTDEEMBALAGEM) DESC                                           ");

        String codigoProduto = produto.getCodigo();
        Cursor cursor = null;
        try {
            // Binding order follows the text: excluded product, municipio, empresa, then the
            // product again inside the subquery.
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    codigoProduto,
                    municipio.getCodigo(),
                    produto.getCodigoEmpresa(),
                    codigoProduto
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;
    }
}
