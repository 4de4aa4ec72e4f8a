package br.com.midatec.afv.persistence;

import android.database.Cursor;
import android.database.DatabaseUtils;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

// This file is an excerpt of a larger class: it holds the product queries that
// build price-aware and stock-aware selections, plus the mix and collection lookups.
// Members used here but declared elsewhere in the class:
//   public static final String[] COLUMNS_PRECO
//   public static final String[] COLUMNS_BASICO
//   private void getEstoque(String s, String s1, String s2, String s3, String s4, StringBuilder builder, List<String> list)
//   private String getPrecoEmbSubQuery(String s)
//   private String getPrecoUnSubQuery(String s)
//   private String getSegregacao()
//   private Cursor getSelectPadrao(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String[] ss)
//   private Cursor getSelectPadrao(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String[] ss, String s9)
//   public Produto bindComPreco(Cursor cursor)
//   public Produto bindComPrecoSugestao(Cursor cursor, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido pedido1)
//   public List<Produto> getAllColeta(Cliente cliente, TabelaPrecos precos, Empresa empresa, TipoPedido pedido, double d, String s)
//   protected Context getContext()
//   public List<Produto> getAllColeta(String s, TabelaPrecos precos, Empresa empresa, TipoPedido pedido, double d, String s1, String s2)
public class ProdutoRep extends Repository<Produto> {

    public Produto getProdutoComPreco(String codigoTabelaPreco, String codigoEmpresa, String codigoProduto, String codigoCliente) {
        Cursor c = null;
        // The two branches differ only in the LEFT JOIN on GUA_PRECOS, used when price-table
        // segregation is on. That join can return several rows per product, and only the first row
        // is bound.
        String sql = Param.getParam().isUtilizaSegTabPreco()
                ? "SELECT"
                + getPrecoUnSubQuery(codigoCliente)
                + getPrecoEmbSubQuery(codigoCliente)
                + getSelection(COLUMNS_PRECO)
                + ", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, "
                + getSegregacao()
                + ",  PRO_CONTRIBUICAOIDEAL FROM GUA_PRODUTOS "
                + "LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) "
                + " WHERE  PRO_CODIGOEMPRESA = ? AND "
                + "PRO_CODIGO = ? ORDER BY PRO_CODIGO"
                : "SELECT"
                + getPrecoUnSubQuery(codigoCliente)
                + getPrecoEmbSubQuery(codigoCliente)
                + getSelection(COLUMNS_PRECO)
                + ", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, "
                + getSegregacao()
                + ",  PRO_CONTRIBUICAOIDEAL FROM GUA_PRODUTOS"
                + " WHERE  PRO_CODIGOEMPRESA = ? AND "
                + "PRO_CODIGO = ? ORDER BY PRO_CODIGO";
        try {
            // The first two values fill the two placeholders that come before the WHERE clause,
            // and the WHERE needs only company and product. Any placeholder added to the SELECT
            // text must be matched here in the same position.
            c = getReadDb().rawQuery(sql, new String[]{codigoTabelaPreco, codigoTabelaPreco, codigoEmpresa, codigoProduto});
            return c.moveToFirst() ? bindComPreco(c) : null;
        } finally {
            close(c);
        }
    }

    private Cursor getSelectPadrao(String selectPreco, String selectGrupo, String where, String bloqueios, String orderBy,
                                   String codPraca, String codigoTPV, String codEmpresa, String codTabelaPreco,
                                   String idFavorito, String[] args) {
        return getSelectPadrao(selectPreco, selectGrupo, where, bloqueios, orderBy, codPraca, codigoTPV, codEmpresa, codTabelaPreco, idFavorito, args, null);
    }

    private Cursor getSelectPadrao(String selectPreco, String selectGrupo, String where, String bloqueios,
                                   String orderBy, String codPraca, String codigoTPV, String codEmpresa,
                                   String codTabelaPreco, String idFavorito, String[] args, String codCliente) {

        // A null client is turned into an empty quoted literal, so the text joined into the
        // PCL_CLIENTE comparison is always a valid SQL string.
        String codigoClienteEscapado = DatabaseUtils.sqlEscapeString(codCliente == null ? "" : codCliente);

        // The embalagem split relies on a fixed layout: ';' becomes 8 spaces. For "UN;12", "UN"
        // takes positions 1-2 and "12" starts at position 11, so substr(1,10) trims to "UN" and
        // substr(10,10) trims to "12". This only works when the first token is 2 to 9 characters
        // long.
        final StringBuilder sql = new StringBuilder()
                .append(" select ")
                .append(getSelection(COLUMNS_BASICO))
                .append(", PRO_EMBALAGENS")
                .append(",")
                .append("       (trim(substr([replace](PRO_EMBALAGENS, ';', '        '), 10, 10) ) ) AS QTDEMBUNIT,       (trim(substr([replace](PRO_EMBALAGENS, ';', '        '), 1, 10) ) ) AS UNDEMBUNIT,       (           SELECT coalesce(V.PRP_PRECOS * (1 - coalesce(PCL_DESCONTO, 0) / 100), 0)              FROM GUA_PRECOS V             LEFT JOIN GUA_PRECOSCLIENTES ON PCL_PRODUTO = V.PRP_CODIGO AND PCL_TABELAPRECO = V.PRP_TABELAPRECO AND PCL_UNIVENDA = V.PRP_UNIVENDA AND PCL_CLIENTE = "
                        + codigoClienteEscapado
                        + "            WHERE (PRO_CODIGO = V.PRP_CODIGO AND                    PRO_CODIGOEMPRESA = V.PRP_CODIGOEMPRESA AND                    V.PRP_TABELAPRECO = ? AND                    (trim(substr([replace](pro_embalagens, ';', '        '), 1, 10) ) ) = V.PRP_UNIVENDA)             ORDER BY V.PRP_PRECOS            LIMIT 1       )       AS PRECOLISTA,       (           SELECT GIR_SOMA             FROM GUA_GIROCIDADE            WHERE GIR_MUNICIPIO = ? AND                   GIR_PRODUTO = PRO_CODIGO       )       AS GIROCIDADE");

        ArrayList<String> argsWithEstoque = new ArrayList<>();
        // getEstoque adds its values to argsWithEstoque before the caller's args and the company
        // code. Every value must follow the order of the placeholders in the final text.
        getEstoque(codPraca, codigoTPV, codEmpresa, codTabelaPreco, idFavorito, sql, argsWithEstoque);

        sql.append(" from GUA_PRODUTOS P ");

        // selectPreco, selectGrupo, where, bloqueios and orderBy must not be null, because
        // isEmpty() throws on null. Empty fragments are simply skipped.
        if(!selectPreco.isEmpty()){
            sql.append(selectPreco);
        }

        if(!selectGrupo.isEmpty()){
            sql.append(selectGrupo);
        }

        // This is appended with a leading AND, so selectPreco or selectGrupo must already have
        // opened a condition. The company value is bound last, so where and bloqueios must not add
        // placeholders of their own.
        sql.append(" AND PRO_CODIGOEMPRESA = ? ");
        if(!where.isEmpty()){
            sql.append(where);
        }
        if(!bloqueios.isEmpty()){
            sql.append(bloqueios);
        }
        if(!orderBy.isEmpty()){
            sql.append(orderBy);
        }

        // args must not be null, even when empty.
        if (args.length > 0) {
            argsWithEstoque.addAll(Arrays.asList(args));
        }

        argsWithEstoque.add(codEmpresa);
        String[] newArgs = new String[argsWithEstoque.size()];
        newArgs = argsWithEstoque.toArray(newArgs);

        return getReadDb().rawQuery(sql.toString(), newArgs);
    }

    public List<Produto> getAllColeta(Cliente cliente, TabelaPrecos tabelaPreco, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        if (cliente == null) {
            return new ArrayList<>();
        }
        // The code is passed as an escaped quoted literal. appendCodigosClientes removes the
        // quotes again, so 123 reaches the query bound as 123.
        String codigosClientes = DatabaseUtils.sqlEscapeString(String.valueOf(cliente.getCodigoCliente()));
        return getAllColeta(codigosClientes, tabelaPreco, empresa, tipo, valorPedido, codigoLocalEstoque, codigoCliente);
    }

    public List<Produto> getAllColeta(String codigosClientes, TabelaPrecos tabelaPreco, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoLocalEstoque) {
        return getAllColeta(codigosClientes, tabelaPreco, empresa, tipo, valorPedido, codigoLocalEstoque, null);
    }

    public List<Produto> getAllColetaPrecoSugerido(String codigosClientes, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoCliente, Cliente c, BasePedido pedMaeDiferenciado) {

        if(StringUtils.isNullOrEmpty(codigosClientes)){
            return new ArrayList<>();
        }

        // The HashSet drops duplicates by Produto equality and does not keep the ORDER BY order of
        // the query.
        HashSet<Produto> result = new HashSet<>();

        //noinspection ConstantConditions
        if (StringUtils.isNullOrEmpty(codigosClientes)) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            String selection = getSelection(COLUMNS_BASICO);
            // The values are added in text order: first the stock subquery in the select list,
            // then the client codes in the IN list, then the company.
            String stockSubQuery = EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoCliente);

            String placeholdersClientes = appendCodigosClientes(codigosClientes, args);

            args.add(empresa.getCodigo());

            // The CASE compares two truth values. It yields 'S' when "segregacao is 2 or 4" and
            // "GUA_SEGREGACAO row count is not 1" agree. For example, segregacao 2 with 3 rows
            // gives 'S', and segregacao 2 with 1 row gives 'N'.
            String sql = " select " + selection + ", "
                    + " (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, "
                    + stockSubQuery + " from GUA_PRODUTOS "
                    + " inner join GUA_COLETAITENS on (PRO_CODIGO = CIT_PRODUTO) "
                    + " join GUA_COLETA on (COL_CODIGO = CIT_CODIGOCOLETA) "
                    + " where COL_CLIENTE  in (" + placeholdersClientes + ") "
                    + "and PRO_CODIGOEMPRESA = ? "
                    + " group by PRO_CODIGO "
                    + " order by PRO_DESCRICAO;";


            cursor = getReadDb().rawQuery(sql, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, pedMaeDiferenciado, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    public List<Produto> getMixIdeal(Empresa empresa, TabelaPrecos tabelaPreco, List<String> listaRamo,
                                     TipoPedido tipo, double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }


        Cursor cursor = null;
        try {
            // A missing table or order type is bound as an empty string, because Android does not
            // accept null string bind values.
            final String codigoTabela = tabelaPreco != null ? tabelaPreco.getCodigo() : "";
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            // Both table codes are bound first, for the placeholders in the two price subqueries,
            // which come before the stock subquery in the text.
            args.add(codigoTabela);
            args.add(codigoTabela);

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(",");
            sql.append(getPrecoUnSubQuery(codigoCliente));
            sql.append(getPrecoEmbSubQuery(codigoCliente));
            sql.append(getSegregacao() + ", ");
            // args is passed so the stock values are placed after the table codes and before the
            // company code.
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            // Each ramo adds three LIKE placeholders and three values in the same order. Commas
            // are turned into ';' so both separators match the same patterns. For example,
            // "5,12,30" becomes "5;12;30", which matches "%;12;%".
            for (String ramoAtividade : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividade);
                args.add(ramoAtividade + ";%");
                args.add("%;" + ramoAtividade + ";%");
                sql.append(" OR ");
            }

            // This removes the final "OR " and leaves a space. It is only valid because the
            // empty-list guard above ensures the loop ran at least once. Otherwise it would cut
            // into "AND (".
            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            // This hides products that are blocked for this client and marked as not shown in the
            // catalog.
            sql.append("AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')");
            sql.append(" order by PRO_DESCRICAO");

            // The client code is the last placeholder and must not be null when bound.
            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    public List<Produto> getMixIdealPrecoSugerido(Empresa empresa, List<String> listaRamo,
                                     TipoPedido tipo, double valorPedido, String codigoLocalEstoque,
                                     String codigoCliente, BasePedido pedMaeDiferenciado, Cliente c) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }


        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            // No table codes are added here: this variant has no price subqueries, so the stock
            // values come first.
            List<String> args = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(", ")
                    .append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                            "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            // The company code follows the stock values, matching the placeholder order in the
            // text.
            args.add(empresa.getCodigo());

            for (String ramoAtividade : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividade);
                args.add(ramoAtividade + ";%");
                args.add("%;" + ramoAtividade + ";%");
                sql.append(" OR ");
            }

            // Same trim as the loop above: the final "OR " is removed, and this relies on
            // listaRamo being non-empty.
            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append("AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, pedMaeDiferenciado, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    public List<Produto> getRamoAtividadesExclusivo(Empresa empresa, TabelaPrecos tabelaPreco,
                                                    List<String> listaRamo, TipoPedido tipo, double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }


        Cursor cursor = null;
        try {
            final String codigoTabela = tabelaPreco != null ? tabelaPreco.getCodigo() : "";
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            // Both table codes are bound first for the price subqueries, the same as in
            // getMixIdeal.
            args.add(codigoTabela);
            args.add(codigoTabela);

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(",");
            sql.append(getPrecoUnSubQuery(codigoCliente));
            sql.append(getPrecoEmbSubQuery(codigoCliente));
            sql.append(getSegregacao() + ", ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            for (String ramoAtividadeExclusivo : listaRamo) {
                // This uses the same three-pattern matching as the mix queries, but on
                // PRO_RAMOSATIVIDADEEXCLUSIVO.
                sql.append(" REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividadeExclusivo);
                args.add(ramoAtividadeExclusivo + ";%");
                args.add("%;" + ramoAtividadeExclusivo + ";%");
                sql.append(" OR ");
            }

            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    public List<Produto> getRamoAtividadesExclusivoPrecoSugerido(Empresa empresa,
                                                    List<String> listaRamo, TipoPedido tipo, double valorPedido,
                                                    String codigoLocalEstoque, String codigoCliente, Cliente c,
                                                    BasePedido basePedido) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }


        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            // There are no price subqueries here, so the stock subquery supplies the first values.
            List<String> args = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(", ")
                    .append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                            "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            for (String ramoAtividadeExclusivo : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividadeExclusivo);
                args.add(ramoAtividadeExclusivo + ";%");
                args.add("%;" + ramoAtividadeExclusivo + ";%");
                sql.append(" OR ");
            }

            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, basePedido, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Returns the codes of every product found in these clients' order history for the company.
     * Repeated products collapse in the set.
     */
    public HashSet<String> getSetMixCliente(Empresa empresa, String codigosClientes) {
        HashSet<String> result = new HashSet<>();
        if (empresa == null || StringUtils.isNullOrEmpty(codigosClientes)) {
            return result;
        }

        List<String> args = new ArrayList<>();
        String placeholdersClientes = appendCodigosClientes(codigosClientes, args);
        args.add(empresa.getCodigo());

        // NOT LIKE 'S' without wildcards excludes 'S' and, under SQLite's default ASCII case
        // folding, 's' as well. A NULL HPC_ORCAMENTO fails this test, so such headers are also
        // excluded.
        String sql = "select PRO_CODIGO  "
                + "FROM GUA_HISTPEDCAB  "
                + "INNER JOIN GUA_HISTPEDITENS ON "
                + "( HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND "
                + "HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO AND "
                + "HPC_EMPRESA = HPI_CODIGOEMPRESA AND HPC_ORCAMENTO NOT LIKE 'S' )  "
                + "INNER JOIN GUA_PRODUTOS  ON "
                + "( HPI_CODIGOPRODUTO = PRO_CODIGO AND "
                + "HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ) " +
                " WHERE HPI_CODIGOCLIENTE in (" + placeholdersClientes + ") " +
                "AND HPI_CODIGOEMPRESA = ? ";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    /**
     * Splits a comma-separated list into one "?" per entry and adds each value to args in the same
     * order. For example, "'12', \"34\", 56" gives "?, ?, ?" with 12, 34 and 56 bound.
     */
    private static String appendCodigosClientes(String codigosClientes, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        for (String codigo : codigosClientes.split(",")) {
            String valor = codigo.trim();
            // Matching outer quotes are removed and doubled inner quotes are reduced to one, which
            // undoes DatabaseUtils.sqlEscapeString. A comma inside a quoted code still splits it
            // into two entries.
            if (valor.length() >= 2 && valor.charAt(0) == valor.charAt(valor.length() - 1)
                    && (valor.charAt(0) == '"' || valor.charAt(0) == '\'')) {
                String aspas = String.valueOf(valor.charAt(0));
                valor = valor.substring(1, valor.length() - 1).replace(aspas + aspas, aspas);
            }
            if (placeholders.length() > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            args.add(valor);
        }
        return placeholders.toString();
    }

}
