/*
 * Reads future stock per company, product and stock local from GUA_ESTOQUEEMPRESAFUTURO, either as
 * per-local rows or as single totals. Most queries pass the stock column through
 * queryEstoqueFuturoUtilizado. When the local-movement parameter is on, that expression subtracts
 * quantities already reserved in order history, so callers get available stock rather than raw
 * stock. Listing queries join the locals table, and bind turns each row into an object, filling
 * the local's fields through LocaisEstoqueRep from the same cursor. The ByPermitido variants first
 * flatten the allowed-locals list and bind it as an IN clause after the company and product
 * parameters. Each query logs and swallows exceptions, returning what it has, 0 or false.
 */
package br.com.midatec.afv.persistence;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository2;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a single lazily created instance obtained through getInstance; the constructor is
 * private.
 */
public class EstoqueEmpresaFuturoRep extends Repository2<EstoqueEmpresaFuturo> {

    public static final String KEY_EMPRESA = "ESF_EMPRESA";
    public static final String KEY_CODIGO = "ESF_CODIGO";
    public static final String KEY_ESTOQUE = "ESF_ESTOQUE";
    public static final String KEY_LOCAL = "ESF_LOCAL";

    public static final String TABLE = "GUA_ESTOQUEEMPRESAFUTURO";

    /**
     * Column order used to build the select lists. Each name is also the alias that bind reads
     * back, and the listings swap the stock entry for the computed available-stock expression.
     */
    public static final String[] COLUMNS = {
            KEY_EMPRESA,
            KEY_CODIGO,
            KEY_ESTOQUE,
            KEY_LOCAL,
    };

    /**
     * The instance keeps the application context taken in the constructor, not an Activity
     * context.
     */
    @SuppressLint("StaticFieldLeak")
    private static EstoqueEmpresaFuturoRep instance;

    private EstoqueEmpresaFuturoRep() {
        super(GuaApp.getInstance().getApplicationContext());
    }

    /**
     * Maps one joined row. The cursor must also carry the LocaisEstoqueRep columns, because
     * localesRep.bind reads them from this same row.
     */
    @Override
    protected EstoqueEmpresaFuturo bind(Cursor cursor) {
        LocaisEstoqueRep localesRep = LocaisEstoqueRep.getInstance();
        EstoqueEmpresaFuturo estoque = new EstoqueEmpresaFuturo();
        estoque.setEmpresa(getString(cursor, KEY_EMPRESA));
        estoque.setCodigo(getString(cursor, KEY_CODIGO));
        estoque.setEstoque(getDouble(cursor, KEY_ESTOQUE));
        estoque.setLocal(getString(cursor, KEY_LOCAL));

        estoque.setLocaisEstoque(localesRep.bind(cursor));
        // HPF_QTDEVENDIDA is selected only by getEstoquesUtilizados, so the other listings read it
        // with the 0.0 fallback passed here.
        estoque.setEstoqueSelecionado(
                getDouble(cursor, "HPF_QTDEVENDIDA", 0.0));

        return estoque;
    }

    /**
     * Creates the shared instance on first use. The method is synchronized so that concurrent
     * first calls still create only one instance.
     */
    public static synchronized EstoqueEmpresaFuturoRep getInstance() {

        if (instance == null) {
            instance = new EstoqueEmpresaFuturoRep();
        }

        return instance;
    }

    /**
     * Builds the placeholder list for an IN clause, one question mark per value, separated by
     * commas: size 3 gives ?,?,?. Zero or a negative size gives an empty string, which callers
     * avoid by returning early on empty lists.
     */
    private static String getQuestionMarksForInClause(int size) {
        if (size <= 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(",");
            }

            sb.append("?");
        }

        return sb.toString();
    }

    /**
     * Flattens the allowed locals. An entry containing ';' is split, each piece is trimmed and
     * blank pieces are dropped. An entry without ';' is kept as given, untrimmed. Example: ["01;
     * 02;", "03"] gives [01, 02, 03].
     */
    private List<String> processEstoquePermitido(List<String> estoquesPermitidos) {
        List<String> estoques = new ArrayList<>();

        for (String estoque : estoquesPermitidos) {
            if (estoque.contains(";")) {
                for (String each : estoque.split(";")) {
                    if (StringUtils.isNullOrEmpty(each.trim())) {
                        continue;
                    }

                    estoques.add(each.trim());
                }
            } else {
                estoques.add(estoque);
            }
        }

        return estoques;
    }

    /**
     * Lists the available future stock of one product, one row per local, for locals with a
     * non-blank delivery date only. Rows are ordered by earliest delivery and then by local code.
     * When numeroPedido is given, it is left out of the reserved quantities, so an order being
     * edited does not count against its own stock.
     */
    public List<EstoqueEmpresaFuturo> getEstoques(String codEmpresa,
                                            String numeroPedido,
                                            String codigoProduto) {

        List<EstoqueEmpresaFuturo> estoques = new ArrayList<>();

        // Bound in placeholder order, company then product. The order number is escaped and
        // written into the SQL text, not bound.
        String[] values = new String[]{
                codEmpresa,
                codigoProduto,
        };

        // The stock entry of the normalized column list is replaced by the list-mode expression.
        // ESF_ESTOQUE therefore comes back as raw stock minus the reservations at the same local,
        // and GROUP BY returns one row per local.
        String sql = "SELECT " + normalize(COLUMNS, LocaisEstoqueRep.COLUMNS)
                .replace(KEY_ESTOQUE,
                        queryEstoqueFuturoUtilizado(numeroPedido, true)) + "" +
                "  FROM " + TABLE + "                                             " +
                "INNER JOIN                                                           " +
                "GUA_LOCAISESTOQUE ON " + KEY_LOCAL + " = LDE_CODIGO AND                                           " +
                "(LDE_DATAENTREGA IS NOT NULL AND                                      " +
                "IFNULL(TRIM(LDE_DATAENTREGA), '') <> '')       " +
                "LEFT JOIN                                                            " +
                "GUA_PRODUTOS ON PRO_CODIGO = " + KEY_CODIGO + " AND                                          " +
                "PRO_CODIGOEMPRESA = " + KEY_EMPRESA + "" +
                "                WHERE " + KEY_EMPRESA + " = ? AND                                                  " +
                KEY_CODIGO + " = ?                                                  " +
                "GROUP BY " + KEY_LOCAL + "                                                    " +
                "ORDER BY LDE_DATAENTREGA ASC, " +
                KEY_LOCAL + " ASC;                         ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            while (cursor.moveToNext()) {
                estoques.add(bind(cursor));
            }
        } catch (Exception e) {
            // Errors are only logged, and any rows bound before the failure are still returned.
            MyLog.e(e);
        } finally {
            // Runs on every path, including when rawQuery threw before cursor was assigned.
            close(cursor);
        }

        return estoques;
    }

    /**
     * Same listing as getEstoques, restricted to the allowed locals. It returns an empty list for
     * a null or empty input, or when nothing remains after flattening.
     */
    public List<EstoqueEmpresaFuturo> getEstoquesByPermitido(String codEmpresa,
                                                             String numeroPedido,
                                                             String codigoProduto,
                                                             List<String> estoquesPermitidos) {

        if ((estoquesPermitidos == null) || estoquesPermitidos.isEmpty()) {
            return new ArrayList<>();
        }

        List<EstoqueEmpresaFuturo> estoques = new ArrayList<>();
        List<String> EstoquesPermitidos = processEstoquePermitido(estoquesPermitidos);

        if (EstoquesPermitidos.isEmpty()) {
            return new ArrayList<>();
        }

        String questions = getQuestionMarksForInClause(EstoquesPermitidos.size());
        // Slots 0 and 1 hold company and product for the first two placeholders. The remaining
        // slots hold one allowed local each, in list order, for the IN clause. With locals [01,
        // 02] the array is {empresa, produto, 01, 02}.
        String[] values = new String[EstoquesPermitidos.size() + 2];

        values[0] = codEmpresa;
        values[1] = codigoProduto;

        for (int i = 0; i < EstoquesPermitidos.size(); i++) {
            values[i + 2] = EstoquesPermitidos.get(i);
        }

        // The placeholders appear in the same order as values: company, product, then the IN list.
        // The stock expression adds no placeholders, so this alignment holds.
        String sql = "SELECT " + normalize(COLUMNS, LocaisEstoqueRep.COLUMNS)
                .replace(KEY_ESTOQUE,
                        queryEstoqueFuturoUtilizado(numeroPedido, true)) + "" +
                "  FROM " + TABLE + "                                             " +
                "INNER JOIN                                                           " +
                "GUA_LOCAISESTOQUE ON " + KEY_LOCAL + " = LDE_CODIGO AND                                           " +
                "(LDE_DATAENTREGA IS NOT NULL AND                                      " +
                "IFNULL(TRIM(LDE_DATAENTREGA), '') <> '')       " +
                "LEFT JOIN                                                            " +
                "GUA_PRODUTOS ON PRO_CODIGO = " + KEY_CODIGO + " AND                                          " +
                "PRO_CODIGOEMPRESA = " + KEY_EMPRESA + "" +
                "                WHERE " + KEY_EMPRESA + " = ? AND                                                  " +
                KEY_CODIGO + " = ? AND                                                   " +
                KEY_LOCAL + " IN (" + questions + ")                                " +
                "GROUP BY " + KEY_LOCAL + "                                                    " +
                "ORDER BY LDE_DATAENTREGA ASC, " +
                KEY_LOCAL + " ASC;                         ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            while (cursor.moveToNext()) {
                estoques.add(bind(cursor));
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            close(cursor);
        }

        return estoques;
    }

    /**
     * Builds a select-list item aliased ESF_ESTOQUE: stock minus reserved quantity, each defaulted
     * to 0. When isListar is true, it keeps the per-row stock and counts only reservations at that
     * row's local. When false, it sums stock over all matched rows and subtracts reservations of
     * the product at any local. List-mode example: stock 100 with one reservation of 3 packs of 12
     * gives 100 - 36 = 64.
     */
    private String queryEstoqueFuturoUtilizado(String numeroPedido, boolean isListar) {
        String filtroLocal = isListar ? "COALESCE(" + KEY_ESTOQUE + ", 0)" :
                "COALESCE(SUM(" + KEY_ESTOQUE + "), 0)";

        String campos = "(" + filtroLocal + " - COALESCE((";

        // Without the local-movement parameter, the subtracted part stays the literal 0, so the
        // result equals raw stock.
        String subQuery = "0";

        if (Param.getParam().isMovimentaEstoqueLocal()) {
            // The reserved quantity is packs sold times units per pack.
            String fun = isListar ? "SUM(COALESCE(HPF_QTDEVENDIDA * HPI_QTDEEMBALAGEM, 0))" :
                    "COALESCE(SUM(HPF_QTDEVENDIDA * HPI_QTDEEMBALAGEM), 0) ";

            // In list mode, this ties each reservation to the outer row's local. It replaces
            // :local at the start of the WHERE clause, which is why it ends in AND. In total mode
            // it becomes empty.
            String filtroTroca = isListar ? "HPF_LOCAL = " + KEY_LOCAL + " AND" : "";

            // Counts items whose header is unsent, sent but flagged for recovery, or sent with
            // status ENVIADO. Items are limited to the outer row's product and company, and quotes
            // are excluded through HPC_ORCAMENTO = 'N'.
            subQuery = " SELECT " + fun +
                    "  FROM GUA_HISTPEDITENS                                                                      " +
                    "INNER JOIN                                                                            " +
                    "GUA_HISTPEDCAB ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND                                               " +
                    "HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND                                       " +
                    "HPI_CODIGOEMPRESA = HPC_EMPRESA)                                   " +
                    "INNER JOIN                                                                            " +
                    "GUA_HISTPEDITENSESTOQUEFUT ON (HPF_EMPRESA = HPI_CODIGOEMPRESA AND                                                   " +
                    "HPF_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND                                               " +
                    "HPF_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO AND                                       " +
                    "HPF_CODIGOPRODUTO = HPI_CODIGOPRODUTO)           " +
                    "WHERE :local                                                                                " +
                    "((HPC_ENVIADO = 'N') OR                                                                " +
                    "(HPC_ENVIADO = 'S' AND                                                                 " +
                    "HPC_RECUPERAR = 'S') OR                                                              " +
                    "(HPC_ENVIADO = 'S' AND                                                                 " +
                    "HPC_STATUSPEDIDO = 'ENVIADO')) AND HPI_CODIGOPRODUTO = " + KEY_CODIGO + " AND               " +
                    "HPC_EMPRESA = " + KEY_EMPRESA + " AND HPC_ORCAMENTO = 'N'                              ";

            // Excludes the given order so that its own quantities are not subtracted. The number
            // is escaped and inlined as a literal, which keeps the callers' values arrays aligned
            // with their placeholders.
            subQuery += StringUtils.isNullOrEmpty(numeroPedido) ? "" :
                    " AND HPC_NUMPEDIDOEMP <> " + DatabaseUtils.sqlEscapeString(numeroPedido);

            // The placeholder is replaced only after the order filter is appended, but it sits
            // earlier in the text, so the order of these two steps makes no difference.
            subQuery = subQuery.replace(":local", filtroTroca);
        }

        // Closes the subquery and the subtraction. With the parameter off and isListar true, this
        // gives (COALESCE(ESF_ESTOQUE, 0) - COALESCE((0), 0)) AS ESF_ESTOQUE.
        return campos + subQuery + "), 0)) AS " + KEY_ESTOQUE;
    }

    /**
     * Consulta o estoque total do produto selecionado
     */
    public double getTotalEstoque(String codEmpresa,
                                  String numeroPedido, String codigoProduto) {

        // Bound in order: company, then product.
        String[] values = new String[]{
                codEmpresa,
                codigoProduto,
        };

        // Total mode produces a single aggregate row covering every local of the product. There is
        // no locals-table join, so locals without a delivery date are included too.
        String sql = "SELECT " + queryEstoqueFuturoUtilizado(numeroPedido, false) +
                "  FROM " + TABLE + "                               " +
                "LEFT JOIN                                              " +
                "GUA_PRODUTOS ON PRO_CODIGO" +
                " = " + KEY_CODIGO + " AND                            " +
                "PRO_CODIGOEMPRESA = " + KEY_EMPRESA + "  " +
                "WHERE " + KEY_EMPRESA + " = ? AND                                    " +
                KEY_CODIGO + " = ?                                  ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            // The aggregate always yields one row. It returns 0 only when the query fails.
            if (cursor.moveToNext()) {
                return getDouble(cursor, KEY_ESTOQUE, 0.0);
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            close(cursor);
        }

        return 0;
    }

    /**
     * Total available stock over the allowed locals only. It returns 0 for a null, empty or
     * all-blank list.
     */
    public double getTotalEstoqueByPermitidos(String codEmpresa, String numeroPedido,
                                              String codigoProduto, List<String> estoquesPermitidos) {

        if ((estoquesPermitidos == null) || estoquesPermitidos.isEmpty()) {
            return 0;
        }

        List<String> EstoquesPermitidos = processEstoquePermitido(estoquesPermitidos);

        if (EstoquesPermitidos.isEmpty()) {
            return 0;
        }

        String questions = getQuestionMarksForInClause(EstoquesPermitidos.size());
        // Same layout as in getEstoquesByPermitido: company, product, then one slot per allowed
        // local.
        String[] values = new String[EstoquesPermitidos.size() + 2];

        values[0] = codEmpresa;
        values[1] = codigoProduto;

        for (int i = 0; i < EstoquesPermitidos.size(); i++) {
            values[i + 2] = EstoquesPermitidos.get(i);
        }

        // Sums the per-local available stock of the permitted locals, so each local's stock is
        // reduced only by the reservations made at that local.
        String sql = "SELECT COALESCE(SUM(" + KEY_ESTOQUE + "), 0) AS " + KEY_ESTOQUE + " FROM (" +
                "SELECT " + queryEstoqueFuturoUtilizado(numeroPedido, true) +
                "  FROM " + TABLE + "                               " +
                "LEFT JOIN                                              " +
                "GUA_PRODUTOS ON PRO_CODIGO" +
                " = " + KEY_CODIGO + " AND                            " +
                "PRO_CODIGOEMPRESA = " + KEY_EMPRESA + "  " +
                "WHERE " + KEY_EMPRESA + " = ? AND                                    " +
                KEY_CODIGO + " = ? AND                                     " +
                KEY_LOCAL + " IN (" + questions + ")                 )";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            if (cursor.moveToNext()) {
                return getDouble(cursor, KEY_ESTOQUE, 0.0);
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            close(cursor);
        }

        return 0;
    }

    /**
     * Lists every local row of the product with raw, unreduced stock. HPF_QTDEVENDIDA carries the
     * quantity that the given order and order type have already allocated at that local, or 0 when
     * there is none, and bind stores it as estoqueSelecionado. Unlike getEstoques, rows are
     * neither filtered by delivery date nor grouped.
     */
    public List<EstoqueEmpresaFuturo> getEstoquesUtilizados(String codEmpresa,
                                                      String numeroPedido,
                                                      String codigoTipoPedido,
                                                      String codigoProduto) {

        List<EstoqueEmpresaFuturo> estoques = new ArrayList<>();

        String[] values = new String[]{
                codEmpresa,
                codigoProduto,
        };

        // The order number and order type are escaped and inlined, so only company and product are
        // bound. A null value is written as = NULL, which matches no row in SQL, so every quantity
        // falls back to 0 through COALESCE.
        String sql = "SELECT " + normalize(new String[][]{ COLUMNS }) +
                ", COALESCE((SELECT HPF_QTDEVENDIDA" +
                " FROM GUA_HISTPEDITENSESTOQUEFUT                                         " +
                "WHERE HPF_EMPRESA = " + KEY_EMPRESA + " AND                                           " +
                "HPF_NUMPEDIDOEMP = " + (numeroPedido == null ? "NULL" : DatabaseUtils.sqlEscapeString(numeroPedido)) + " AND                                   " +
                "HPF_CODIGOTIPOPEDIDO = " + (codigoTipoPedido == null ? "NULL" : DatabaseUtils.sqlEscapeString(codigoTipoPedido)) + " AND                           " +
                "HPF_LOCAL = " + KEY_LOCAL + " AND                                               " +
                "HPF_CODIGOPRODUTO = " + KEY_CODIGO + "                                   " +
                "), 0) AS HPF_QTDEVENDIDA, " +
                normalize(new String[][]{ LocaisEstoqueRep.COLUMNS }) + " FROM " + TABLE + "                                                 " +
                "INNER JOIN                                                              " +
                "GUA_LOCAISESTOQUE ON LDE_CODIGO" +
                " = " + KEY_LOCAL + "                       " +
                "WHERE " + KEY_EMPRESA + " = ? AND                                                     " +
                KEY_CODIGO + " = ?                                                    " +
                "ORDER BY LDE_DATAENTREGA ASC, " +
                KEY_LOCAL + " ASC;                          ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            while (cursor.moveToNext()) {
                estoques.add(bind(cursor));
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            close(cursor);
        }

        return estoques;
    }

    /**
     * Tells whether the product has any future stock row at a local whose delivery date is not
     * null. Unlike the listings, a blank delivery date still counts. Returns false when the query
     * fails.
     */
    public boolean hasEstoques(String codEmpresa,
                               String codigoProduto) {

        String[] values = new String[]{
                codEmpresa,
                codigoProduto,
        };

        String sql = "SELECT EXISTS (                                                         " +
                "SELECT 1                                                             " +
                "FROM " + TABLE + "                                           " +
                "INNER JOIN                                                         " +
                "GUA_LOCAISESTOQUE ON LDE_CODIGO = " + KEY_LOCAL + " AND                                         " +
                "LDE_DATAENTREGA IS NOT NULL             " +
                "WHERE " + KEY_EMPRESA + " = ? AND                                                " +
                KEY_CODIGO + " = ?                                          " +
                ") AS RESULT                                                 ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, values);

            if (cursor.moveToNext()) {
                // EXISTS puts 1 or 0 in RESULT, so any nonzero value means a row was found.
                return getInt(cursor, "RESULT") != 0;
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            close(cursor);
        }

        return false;
    }
}
