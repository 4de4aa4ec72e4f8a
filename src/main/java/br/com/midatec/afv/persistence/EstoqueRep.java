/*
 * Reads stock quantities from SQLite tables of company stock, stock locations and the mapping of
 * order type and praça to allowed locations. Callers take the shared instance from getInstance.
 * They either run a finished query (getEstoque, getEstoquePorPedido, getDescricaoLocais,
 * getLocais) or take SQL fragments (getSelectEstoque, getSelectEstoquePorTipo, getQueryEstoque) to
 * embed in a larger product query. Each fragment must be bound in the order of its placeholders.
 * When the type-to-location table has rows, stock counts only the locations mapped to the order
 * type, company and praça. getLocaisEstoquePermitidos turns the same mapping into a permission
 * object.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Estoque;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.TipoPedidoEstoque;
import br.com.midatec.afv.pedido.TipoPedidoEstoquePerm;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EstoqueRep extends Repository<Estoque> {

    private Context mContext;

    /**
     * Lazily created by getInstance and kept in a static field, so the one instance lives as long
     * as the process.
     */
    private static EstoqueRep sInstance;

    private EstoqueRep(Context context) {
        mContext = context;
    }

    /**
     * Maps a fidelity percentage to the praça code compared against TPE_PRACA strings in
     * getLocaisEstoquePermitidos: exactly 100 gives "1", 0.1 up to below 100 gives "2", exactly 0
     * gives "3". Anything else, such as 0.05, a negative value or more than 100, falls through to
     * the empty string, and a null argument fails on unboxing. Example: 45.5 fails the first test
     * and passes the second, so "2".
     */
    private String fidelidadeToCode(Double percentual) {
        if (percentual == 100 ) {
            return String.valueOf(1);
        } else if (percentual >= 0.1 && percentual <= 100) {
            return String.valueOf(2);
        } else if (percentual == 0){
            return String.valueOf(3);
        }
        return "";
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. The application
     * context is stored instead of the caller's, so the singleton does not keep a screen alive.
     * Later calls ignore their context argument.
     */
    public static synchronized EstoqueRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EstoqueRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Select-list fragment that starts with a comma, for an outer query that exposes PRO_CODIGO.
     * Its one placeholder takes the company code. It sums the product's stock over every location,
     * so SQL yields NULL when the product has no stock rows.
     */
    static String getSelectEstoque() {

        String qryFrom = ", ( SELECT sum(ESE_ESTOQUE) as ESE_ESTOQUE " +
                " FROM GUA_ESTOQUEEMPRESA " +
                "WHERE ESE_EMPRESA = ? AND " +
                "       ESE_CODIGO = PRO_CODIGO) AS ESE_ESTOQUE";

        return qryFrom;
    }

    /**
     * Same fragment, but only locations mapped in GUA_TIPOPEDIDOESTOQUE count. Its five
     * placeholders bind in this order: stock company, order type, mapping company, then the praça
     * twice, once for the (? = 2) test and once for the exact TPE_PRACA match.
     */
    static String getSelectEstoquePorTipo() {

        String qryFrom = "           , ( SELECT sum(ESE_ESTOQUE) " +
                "             FROM GUA_ESTOQUEEMPRESA E " +
                "           WHERE E.ESE_EMPRESA = ? AND " +
                "                  E.ESE_CODIGO = PRO_CODIGO AND " +
                "                  E.ESE_LOCAL IN ( " +
                "                      SELECT T.TPE_LOCALESTOQUE " +
                "                       FROM GUA_TIPOPEDIDOESTOQUE T " +
                "                      WHERE T.TPE_TIPOPEDIDO = ? AND " +
                "                             T.TPE_EMPRESA = ? AND " +
                "                             (((? = 2) AND " +
                "                             T.TPE_PRACA IN (1, 3)) OR " +
                "                             T.TPE_PRACA = ?) " +
                "                 ) " +
                "      ) AS ESE_ESTOQUE";

        return qryFrom;
    }

    /**
     * True when the order-type-to-location mapping has any row. count(*) always returns a single
     * row, so the false after the if only covers an empty cursor.
     */
    public boolean hasTipoEstoque() {

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery("select count(*) AS COUNT from GUA_TIPOPEDIDOESTOQUE", null);

            if (cursor.moveToNext()) {
                return getInt(cursor, "COUNT") > 0;
            }
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * Loads every mapping row without a filter, reading all four columns as strings. An empty
     * table gives an empty list, which getLocaisEstoquePermitidos treats as locations not being in
     * use.
     */
    public List<TipoPedidoEstoque> getAllTipoPedidoEstoque() {

        List<TipoPedidoEstoque> lista = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery("SELECT TPE_TIPOPEDIDO, TPE_EMPRESA, TPE_PRACA, TPE_LOCALESTOQUE FROM GUA_TIPOPEDIDOESTOQUE", null);
            while (cursor.moveToNext()) {

                TipoPedidoEstoque tpe = new TipoPedidoEstoque();
                tpe.setTipoPedido(getString(cursor, "TPE_TIPOPEDIDO"));
                tpe.setEmpresa(getString(cursor, "TPE_EMPRESA"));
                tpe.setPrac(getString(cursor, "TPE_PRACA"));
                tpe.setLocalEstoque(getString(cursor, "TPE_LOCALESTOQUE"));
                lista.add(tpe);
            }
            return lista;
        } finally {
            close(cursor);
        }
    }

    /**
     * Returns an empty list instead of failing when any argument is null; otherwise it delegates
     * with the entity codes.
     */
    public List<String> getDescricaoLocais(
            Empresa empresa, Produto produto, TipoPedido tipoPedido, double prac) {

        if (empresa == null || produto == null || tipoPedido == null) {
            return new ArrayList<>();
        }

        return getDescricaoLocais(empresa.getCodigo(), produto.getCodigo(), tipoPedido.getCodigo(), prac);
    }

    /**
     * No null checks, so a null company, product or order type throws. The fidelity value is
     * turned into a praça by Fidelidade.getPraca and passed as text. numeroPedido is forwarded so
     * that order can be left out of the pending quantities.
     */
    public Double getEstoque(Empresa empresa, Produto produto, TipoPedido tipoPedido, double fidelidade, String numeroPedido) {

        String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

        return getEstoque(empresa.getCodigo(), produto.getCodigo(), tipoPedido.getCodigo(), praca, numeroPedido);
    }

    /**
     * Builds a map from product code to stock quantity for the order's company in one query, so a
     * screen can fill many products without one query each.
     */
    public HashMap<String, Double> getEstoquePorPedido(Pedido pedido) {

        HashMap<String, Double> lista = new HashMap<>();

        // A missing company or order type, or a blank code in either, gives an empty map rather
        // than a query with null bindings.
        if (pedido == null ||
                pedido.getEmpresa() == null ||
                pedido.getTipoPedido() == null ||
                StringUtils.isNullOrEmpty(pedido.getEmpresa().getCodigo()) ||
                StringUtils.isNullOrEmpty(pedido.getTipoPedido().getCodigo())) {
            return lista;
        }

        String praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

        // The order matches the placeholders in sql. The praça appears twice, for the (? = 2) test
        // and for the exact TPE_PRACA match.
        String[] args = new String[]{
                pedido.getEmpresa().getCodigo(), // ESE_EMPRESA
                pedido.getTipoPedido().getCodigo(), // TPE_TIPOPEDIDO
                pedido.getEmpresa().getCodigo(), // TPE_EMPRESA
                praca,
                praca,
        };

        // The CASE makes the location filter conditional. When GUA_TIPOPEDIDOESTOQUE is empty,
        // ELSE 1 accepts every row and stock is summed over all locations. Otherwise only
        // locations mapped to the order type, company and praça count. Products with no stock rows
        // are absent from the map.
        String sql = " SELECT ESE_CODIGO, SUM(ESE_ESTOQUE) AS QTD_ESTOQUE " +
                "     FROM GUA_ESTOQUEEMPRESA E " +
                "     WHERE E.ESE_EMPRESA = ? AND " +
                "        CASE WHEN ((select count(*) from GUA_TIPOPEDIDOESTOQUE) > 0) THEN " +
                "            E.ESE_LOCAL IN (SELECT T.TPE_LOCALESTOQUE " +
                "            FROM GUA_TIPOPEDIDOESTOQUE T " +
                "            WHERE T.TPE_TIPOPEDIDO = ? AND T.TPE_EMPRESA = ? " +
                "                AND (((? = 2) AND (T.TPE_PRACA IN (1, 3))) OR (T.TPE_PRACA = ?))) " +
                "        ELSE 1 " +
                "        END  GROUP BY ESE_CODIGO; " +
                "";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                lista.put(
                        getString(cursor, "ESE_CODIGO"),
                        getDouble(cursor, "QTD_ESTOQUE", 0D));
            }
        } finally {
            close(cursor);
        }

        return lista;
    }

    /**
     * Joins stock rows to the mapping on both company and location, then to GUA_LOCAISESTOQUE for
     * the description, keeping only mappings for the order type and praça. GROUP BY TPE_PRACA
     * leaves one row per distinct praça value, so the list holds at most one description per
     * praça, not one per location. Placeholders bind company, product, order type, then the praça
     * twice.
     */
    private List<String> getDescricaoLocais(
            String empresa, String produto, String tipoPedido, double prac) {

        List<String> lista = new ArrayList<>();

        String sql = "	select LDE_DESCRICAO                                    " +
                "	 FROM GUA_ESTOQUEEMPRESA                                   " +
                "	 inner join GUA_TIPOPEDIDOESTOQUE  on (TPE_EMPRESA = ESE_EMPRESA and           " +
                "	                                        TPE_LOCALESTOQUE = ESE_LOCAL)          " +
                "	 inner join GUA_LOCAISESTOQUE      on (LDE_CODIGO = TPE_LOCALESTOQUE   )       " +
                "	 where ESE_EMPRESA 	= ? and ESE_CODIGO	= ? and TPE_TIPOPEDIDO = ?             " +
                "	    and (((? = 2) and (TPE_PRACA IN (1, 3))) or (TPE_PRACA = ?))     " +
                "	 group by TPE_PRACA                                                            ";


        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql,
                    new String[]{
                            empresa, // ESE_EMPRESA
                            produto, // ESE_CODIGO
                            tipoPedido, // TPE_TIPOPEDIDO
                            String.valueOf(Fidelidade.getPraca(prac)),
                            String.valueOf(Fidelidade.getPraca(prac)),
                    });

            while (cursor.moveToNext()) {
                lista.add(cursor.getString(0));
            }
        } finally {
            close(cursor);
        }

        return lista;
    }

    /**
     * Maps each location description to the product's stock quantity at that location. Only
     * locations mapped to the order type count, with no praça filter. If two rows share a
     * description, HashMap.put keeps the quantity of the later row.
     */
    private HashMap<String, Double> getLocais(String empresa, String produto, String tipoPedido) {

        HashMap<String, Double> lista = new HashMap<>();

        String sql = " select LDE_DESCRICAO,ESE_ESTOQUE " +
                " from GUA_ESTOQUEEMPRESA  " +
                " join GUA_TIPOPEDIDOESTOQUE on (TPE_EMPRESA = ESE_EMPRESA and TPE_LOCALESTOQUE = ESE_LOCAL ) " +
                " join GUA_LOCAISESTOQUE on (LDE_CODIGO = TPE_LOCALESTOQUE ) " +
                " where ESE_EMPRESA = ? and ESE_CODIGO = ? and TPE_TIPOPEDIDO = ?";


        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql,
                    new String[]{
                            empresa,
                            produto,
                            tipoPedido,
                    });

            while (cursor.moveToNext()) {
                lista.put(cursor.getString(0), cursor.getDouble(1));
            }
        } finally {
            close(cursor);
        }

        return lista;
    }

    @Override
    public Estoque getById(String id) {
        return null;
    }

    /**
     * Returns the application context stored at construction.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Estoque entity) {
        return false;
    }

    @Override
    public boolean update(Estoque entity) {
        return false;
    }

    @Override
    public boolean delete(Estoque entity) {
        return false;
    }

    @Override
    public List<Estoque> getAll() {
        return null;
    }

    @Override
    protected Estoque bind(Cursor cursor) {
        return null;
    }

    /**
     * Turns the mapping into a permission result. An empty mapping table means locations are not
     * in use, so everything is allowed, with no list check and no block. Otherwise the
     * allowed-location list collects the rows that match the order's type, company and praça code.
     */
    public TipoPedidoEstoquePerm getLocaisEstoquePermitidos(BasePedido pedido) {
        TipoPedidoEstoquePerm tipoPedidoEstoquePerm = new TipoPedidoEstoquePerm();
        List<String> tipoPedidoEstoques = new ArrayList<>();

        // The list is attached before it is filled. The result keeps the same reference, so
        // locations added in the loop below appear in it.
        tipoPedidoEstoquePerm.setTipoPedidoEstoques(tipoPedidoEstoques);

        // getInstance returns the singleton, which is this object, so this reads through the
        // current instance.
        List<TipoPedidoEstoque> pedidoEstoques = EstoqueRep.getInstance(getContext()).getAllTipoPedidoEstoque();
        if (pedidoEstoques.isEmpty()) {
            // Não utiliza local de estoque
            tipoPedidoEstoquePerm.setPermiteTodos(true);
            tipoPedidoEstoquePerm.setVerificarLista(false);
            tipoPedidoEstoquePerm.setBloquear(false);
            return tipoPedidoEstoquePerm;
        }

        // A null order, order type or company throws here.
        String tipoPedidoCodigo = pedido.getTipoPedido().getCodigo();
        String empresaCodigo = pedido.getEmpresa().getCodigo();
        // Uses fidelidadeToCode rather than Fidelidade.getPraca and compares plain strings with
        // equals, so there is no (? = 2) widening here. Example: fidelity 100 gives "1", so only
        // rows whose TPE_PRACA reads "1" qualify.
        String fidelidade = fidelidadeToCode(pedido.getFidelidade());

        boolean permiteLocalEstoque = false;
        for (TipoPedidoEstoque tpe : pedidoEstoques) {
            if (tpe.getTipoPedido().equals(tipoPedidoCodigo) && tpe.getEmpresa().equals(empresaCodigo) && tpe.getPrac().equals(fidelidade)) {
                permiteLocalEstoque = true;
                tipoPedidoEstoques.add(tpe.getLocalEstoque());
            }
        }

        tipoPedidoEstoquePerm.setPermiteTodos(false);

        // If mappings exist but none fits this order, the result blocks. With at least one match,
        // callers must check against the collected list.
        if(!permiteLocalEstoque) {
            tipoPedidoEstoquePerm.setVerificarLista(false);
            tipoPedidoEstoquePerm.setBloquear(true);
        } else {
            tipoPedidoEstoquePerm.setVerificarLista(true);
            tipoPedidoEstoquePerm.setBloquear(false);
        }

        return tipoPedidoEstoquePerm;
    }

    /**
     * Any null argument yields an empty map instead of a query.
     */
    public HashMap<String, Double> getLocais(Empresa empresa, Produto produto, TipoPedido tipoPedido) {
        if (empresa == null || produto == null || tipoPedido == null) {
            return new HashMap<>();
        }

        return getLocais(empresa.getCodigo(), produto.getCodigo(), tipoPedido.getCodigo());
    }

    /**
     * Returns a scalar subquery aliased ESTOQUE for the select list of a query that supplies
     * PRO_CODIGO from its current row. Bind values are appended to args in the order their
     * placeholders appear, so the caller must add its own values after this call.
     */
    public String getQueryEstoque(List<String> args, String codigoEmpresa, String codigoFidelidade, String codTipoPedido, String numPedido) {
        String pedidosPendentes = "";

        // With local stock movement on, the pending quantity starts from units sold on unsent,
        // recoverable or sent-status orders that are not quotes, times package size. It then
        // subtracts future-stock quantities times package size for those items. Example: 30 sold
        // at 1 per package with 10 in future stock gives 20 pending, so a stock sum of 100 yields
        // 80.
        if (Param.getParam().isMovimentaEstoqueLocal()) {
            pedidosPendentes = " ((SELECT COALESCE(SUM(HPI_QTDEVENDIDA * HPI_QTDEEMBALAGEM), 0) " +
                    "              FROM GUA_HISTPEDITENS " +
                    "                                                          INNER JOIN " +
                    "                                                               GUA_HISTPEDCAB ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND " +
                    "                                  HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND " +
                    "                          HPI_CODIGOEMPRESA = HPC_EMPRESA) " +
                    "                WHERE ((HPC_ENVIADO = 'N') OR " +
                    "                                                   (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S') OR " +
                    "                            (HPC_ENVIADO = 'S' AND HPC_STATUSPEDIDO = 'ENVIADO')) AND " +
                    "              HPI_CODIGOPRODUTO = PRO_CODIGO AND HPC_EMPRESA = ? AND " +
                    "                   HPC_ORCAMENTO = 'N' :pedido) " +
                    "                                      " +
                    "-(SELECT COALESCE(SUM(HPF_QTDEVENDIDA * HPI_QTDEEMBALAGEM), 0) " +
                    "                          FROM GUA_HISTPEDITENS " +
                    "                                                                     INNER JOIN " +
                    "                                                                           GUA_HISTPEDCAB ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND " +
                    "                                               HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND " +
                    "                                       HPI_CODIGOEMPRESA = HPC_EMPRESA) " +
                    "                                  LEFT JOIN " +
                    "                                                                            GUA_HISTPEDITENSESTOQUEFUT ON (HPC_NUMPEDIDOEMP = HPF_NUMPEDIDOEMP AND " +
                    "                                               HPC_CODIGOTIPOPEDIDO = HPF_CODIGOTIPOPEDIDO AND " +
                    "                                       HPC_EMPRESA = HPF_EMPRESA AND HPI_CODIGOPRODUTO = HPF_CODIGOPRODUTO) " +
                    "                      WHERE ((HPC_ENVIADO = 'N') OR " +
                    "                                                               (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S') OR " +
                    "                                        (HPC_ENVIADO = 'S' AND HPC_STATUSPEDIDO = 'ENVIADO')) AND " +
                    "                          HPI_CODIGOPRODUTO = PRO_CODIGO AND HPC_EMPRESA = ESE_EMPRESA AND " +
                    "                     HPC_ORCAMENTO = 'N' :pedido)) " +
                    "                                                 ";

            // Binds HPC_EMPRESA in the first subquery. The second subquery compares with
            // ESE_EMPRESA instead and needs no value.
            args.add(codigoEmpresa);

            // Without an order number the :pedido markers are removed. With one, both markers
            // become HPC_NUMPEDIDOEMP <> ? and each needs the number, so that order is left out of
            // its own pending total.
            if (StringUtils.isNullOrEmpty(numPedido)) {
                pedidosPendentes = pedidosPendentes.replace(":pedido", "");
            } else {
                pedidosPendentes = pedidosPendentes.replace(":pedido", "AND HPC_NUMPEDIDOEMP <> ?");

                args.add(numPedido);
                args.add(numPedido);
            }

        } else {
            // With movement off, nothing is subtracted.
            pedidosPendentes = "0";
        }

        // The pending fragment sits before the ESE_EMPRESA placeholder in the text. That is why
        // its values were added first and the company follows.
        String estoqueQry = " (                                     " +
                " SELECT COALESCE(SUM(ESE_ESTOQUE),0) - " + pedidosPendentes + "  " +
                " from GUA_ESTOQUEEMPRESA " +
                "               where ESE_EMPRESA = ? " +
                "                   and ESE_CODIGO  = PRO_CODIGO " +
                "     )                                   ";

        args.add(codigoEmpresa);

        // The location-restricted form replaces the plain one only when the parameter is on and
        // both the order type and the fidelity code are non-empty. It reuses the company already
        // added for E.ESE_EMPRESA, then binds the type, the mapping company and the praça twice.
        if (Param.getParam().isUtilizaEstoquePorTipoPedido() &&
                !StringUtils.isNullOrEmpty(codTipoPedido) &&
                !StringUtils.isNullOrEmpty(codigoFidelidade)) {
            estoqueQry = " ( " +
                    " SELECT COALESCE(sum(ese_estoque),0) - " + pedidosPendentes + " " +
                    " FROM GUA_ESTOQUEEMPRESA E " +
                    "               WHERE E.ESE_EMPRESA   = ? " +
                    "                 AND E.ESE_CODIGO	 = PRO_CODIGO " +
                    "                AND E.ESE_LOCAL IN (select T.TPE_LOCALESTOQUE " +
                    "                 from GUA_TIPOPEDIDOESTOQUE T " +
                    "                 where T.TPE_TIPOPEDIDO = ? " +
                    "                    and T.TPE_EMPRESA =  ? " +
                    "                   and (((? = 2) " +
                    "                           AND (T.TPE_PRACA IN (1, 3))) " +
                    "                    OR (T.TPE_PRACA = ?)))   " +
                    " )               ";

            args.add(codTipoPedido);
            args.add(codigoEmpresa);
            args.add(codigoFidelidade);
            args.add(codigoFidelidade);
        }

        // The outer parentheses make the subquery one select-list expression.
        estoqueQry = "(" + estoqueQry + ")" + " AS ESTOQUE";
        return estoqueQry;
    }

    /**
     * Wraps the ESTOQUE expression in a query over the product's stock rows joined to
     * GUA_PRODUTOS. The outer company and product values go last, after those added by
     * getQueryEstoque. The join yields one row per location, each carrying the same computed
     * value, so reading the first row is enough. A product with no stock row or no GUA_PRODUTOS
     * row returns no rows, and the method gives 0.
     */
    public Double getEstoque(String codigoEmpresa, String produto, String codTipoPedido, String codigoFidelidade, String numPedido) {
        List<String> args = new ArrayList<>();

        String sql;

        String estoqueQry = getQueryEstoque(args, codigoEmpresa, codigoFidelidade, codTipoPedido, numPedido);

        sql =  "SELECT " + estoqueQry + "  " +
                " FROM GUA_ESTOQUEEMPRESA " +
                "                                         INNER JOIN " +
                "                                                GUA_PRODUTOS ON ESE_EMPRESA = PRO_CODIGOEMPRESA AND " +
                "                                                                ESE_CODIGO = PRO_CODIGO" + "              WHERE ESE_EMPRESA = ? AND " +
                "                                                ESE_CODIGO = ?;  " +
                "                                   ";

        args.add(codigoEmpresa);
        args.add(produto);

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, args.toArray(new String[]{}));

            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            }

        } finally {
            close(cursor);
        }

        return 0D;
    }

    /**
     * Total stock across all locations, with no pending or location adjustment, using the
     * product's own company code. A null product throws.
     */
    public Double getEstoque(Produto produto) {

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(" select SUM(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA " +
                    " where ESE_EMPRESA = ? and ESE_CODIGO = ? ",
                    new String[] {
                            produto.getCodigoEmpresa(),
                            produto.getCodigo(),
                    });

            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            }

        } finally {
            close(cursor);
        }

        return 0D;
    }
}
