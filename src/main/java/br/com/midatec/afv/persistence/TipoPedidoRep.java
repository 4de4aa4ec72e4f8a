/*
 * Reads order types from GUA_TIPOPEDIDO, each row carrying about two dozen flags and limits, and
 * picks the types that apply to a client, a company or a kind of order. Every query selects the
 * full row and turns it into a TipoPedido through bind, which also fills defaults for some
 * columns. Client lookups first try the per-client link table and fall back to the company filter
 * of gettAllPorEmpresa when nothing matches. The client, kind and company queries drop types whose
 * TPP_BLOQUEIADIGITACAO is not 'N', empty or null; getById, getBonificacao, getAll and the two
 * limit checks keep them.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class TipoPedidoRep extends Repository<TipoPedido> {

    public static final String TABLE = "GUA_TIPOPEDIDO";

    public static final String KEY_CODIGO = "TPP_CODIGO";
    public static final String KEY_DESCRICAO = "TPP_DESCRICAO";
    public static final String KEY_VENDA = "TPP_VENDA";
    public static final String KEY_BONIFICACAO = "TPP_BONIFICACAO";
    public static final String KEY_COMISSAO = "TPP_COMISSAO";
    public static final String KEY_VERBA = "TPP_VERBA";
    public static final String KEY_FINANCEIRO = "TPP_FINANCEIRO";
    public static final String KEY_DEBITARCA = "TPP_DEBITARCA";
    public static final String KEY_LOCALDEBITO = "TPP_LOCALDEBITO";
    public static final String KEY_PERCDEBITAR = "TPP_PERCDEBITAR";
    public static final String KEY_FORMAPAGTO = "TPP_FORMAPAGTO";
    public static final String KEY_VENDAOBRIGATORIA = "TPP_VENDAOBRIGATORIA";
    public static final String KEY_TROCA = "TPP_TROCA";
    public static final String KEY_POLITICAPRECOS = "TPP_POLITICAPRECOS";
    public static final String KEY_PERMITEUNIDADE = "TPP_PERMITEUNIDADE";
    public static final String KEY_GERABONIFICACAO = "TPP_GERABONIFICACAO";
    public static final String KEY_EXIGEVENDABONIFICADA = "TPP_EXIGEVENDABONIFICADA";
    public static final String KEY_EMPRESA = "TPP_EMPRESA";
    public static final String KEY_TIPOIMPRESSAO = "TPP_TIPOIMPRESSAO";
    public static final String KEY_BLOQUEIADIGITACAO = "TPP_BLOQUEIADIGITACAO";
    public static final String KEY_PERCLIMITE = "TPP_PERCLIMITE";
    public static final String KEY_SURERAPERCLIMITE = "TPP_SUPERAPERCLIMITE";
    public static final String KEY_UTILIZATABELAPRECO = "TPP_UTILIZATABELAPRECO";
    public static final String KEY_FEREMARGEM = "TPP_FEREMARGEM";
    public static final String KEY_APROVACAOPROPOSTA = "TPP_APROVACAOPROPOSTA";
    public static final String KEY_OP_TRIANGULAR = "TPP_OP_TRIANGULAR";

    /**
     * Projection for the query() calls. bind reads every one of these columns, so a column added
     * to bind must also be listed here or the query-based lookups will not select it.
     */
    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO, KEY_VENDA, KEY_BONIFICACAO, KEY_COMISSAO, KEY_VERBA, KEY_FINANCEIRO,
            KEY_DEBITARCA, KEY_LOCALDEBITO, KEY_PERCDEBITAR, KEY_FORMAPAGTO, KEY_VENDAOBRIGATORIA, KEY_TROCA, KEY_POLITICAPRECOS,
            KEY_PERMITEUNIDADE, KEY_GERABONIFICACAO, KEY_EXIGEVENDABONIFICADA, KEY_EMPRESA, KEY_TIPOIMPRESSAO, KEY_BLOQUEIADIGITACAO,
            KEY_PERCLIMITE, KEY_SURERAPERCLIMITE, KEY_UTILIZATABELAPRECO, KEY_FEREMARGEM, KEY_APROVACAOPROPOSTA, KEY_OP_TRIANGULAR};

    private static TipoPedidoRep sInstance;
    private Context mContext;

    private TipoPedidoRep(Context context) {
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Stores the application context so the shared instance holds no activity. The method is
     * synchronized so concurrent first calls create a single instance.
     */
    public static synchronized TipoPedidoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TipoPedidoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean insert(TipoPedido object) {
        return false;
    }

    @Override
    public boolean update(TipoPedido object) {
        return false;
    }

    @Override
    public boolean delete(TipoPedido object) {
        return false;
    }

    /**
     * Returns true only when getById finds a row. A null code yields false without querying.
     */
    public boolean existeTipoPedido(String codigo) {
        TipoPedido tipoPedido = getById(codigo);
        return tipoPedido != null;
    }

    @Override
    public TipoPedido getById(String id) {
        TipoPedido objeto = null;
        Cursor cursor = null;

        // A null code returns null before the database is touched.
        if (id == null) {
            return objeto;
        }

        String[] args = new String[]{id};
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null);
            if (cursor.moveToNext()) {
                objeto = bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return objeto;
    }

    @Override
    public List<TipoPedido> getAll() {
        // Passing null skips both the company filter and the blocking filter, so this returns
        // every row, blocked types included.
        return gettAllPorEmpresa(null);
    }

    /**
     * Works the same way as getById: it matches only on TPP_CODIGO and does not check
     * TPP_BONIFICACAO, so any existing code returns its type.
     */
    public TipoPedido getBonificacao(String codigo) {
        TipoPedido objeto = null;
        Cursor cursor = null;
        String[] args;

        if (codigo == null) {
            return objeto;
        }

        args = new String[]{codigo};
        try {

            cursor = getReadDb().query(TABLE, COLUMNS, " " + TipoPedidoRep.KEY_CODIGO + " = ?",
                    args, null, null, null);
            if (cursor.moveToNext()) {
                objeto = bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return objeto;
    }


    @Override
    protected TipoPedido bind(Cursor cursor) {
        String utilizaTabelaPrecos;
        String codigo = getString(cursor, KEY_CODIGO);
        String decricao = getString(cursor, KEY_DESCRICAO);
        String tpp_venda = getString(cursor, KEY_VENDA);
        String tpp_bonificacao = getString(cursor, KEY_BONIFICACAO);
        String tpp_comissao = getString(cursor, KEY_COMISSAO);
        String tpp_verba = getString(cursor, KEY_VERBA);
        String tpp_financeiro = getString(cursor, KEY_FINANCEIRO);
        String tpp_debitarCA = getString(cursor, KEY_DEBITARCA);
        String tpp_localdebito = getString(cursor, KEY_LOCALDEBITO);
        double tpp_percdebitar = getDouble(cursor, KEY_PERCDEBITAR);
        String tpp_formapagto = getString(cursor, KEY_FORMAPAGTO);
        String tpp_vendaobrigatoria = getString(cursor, KEY_VENDAOBRIGATORIA);
        String tpp_troca = getString(cursor, KEY_TROCA);
        int tpp_politicaprecos = getInt(cursor, KEY_POLITICAPRECOS);
        String tpp_permiteunidade = getString(cursor, KEY_PERMITEUNIDADE);
        String tpp_geraBonificacao = getString(cursor, KEY_GERABONIFICACAO);
        String tpp_exigeVendaBonificada = getString(cursor, KEY_EXIGEVENDABONIFICADA);
        String tpp_empresa = getString(cursor, KEY_EMPRESA);
        int tpp_tipoImpressao = getInt(cursor, KEY_TIPOIMPRESSAO);
        boolean tpp_BloqueiaDigitacao = getBoolean(cursor, KEY_BLOQUEIADIGITACAO);
        double tpp_percLimite = getDouble(cursor, KEY_PERCLIMITE);
        // Passes "1" as the fallback value of the defaulting getString overload. The same overload
        // gets "N" for the proposal-approval and triangular-operation flags below.
        String tpp_superaPercLimite = getString(cursor, KEY_SURERAPERCLIMITE, "1");

        // Any stored value other than null or "N" becomes "S"; for example, "X" and "S" both give
        // "S". Null and "N" go through the defaulting getter with "S" as the fallback.
        if ((getString(cursor, KEY_UTILIZATABELAPRECO) == null) ||
                getString(cursor, KEY_UTILIZATABELAPRECO).equals("N")) {
            utilizaTabelaPrecos = getString(cursor, KEY_UTILIZATABELAPRECO, "S");
        }else {
            utilizaTabelaPrecos = "S";
        }

        String tpp_feremargem = getString(cursor, KEY_FEREMARGEM);
        String tpp_aprovacaoproposta = getString(cursor, KEY_APROVACAOPROPOSTA, "N");
        String tpp_op_triangular = getString(cursor, KEY_OP_TRIANGULAR, "N");

        TipoPedido objeto = new TipoPedido(
                codigo
                , decricao
                , tpp_venda
                , tpp_bonificacao
                , tpp_comissao
                , tpp_verba
                , tpp_financeiro
                , tpp_debitarCA
                , tpp_localdebito
                , tpp_percdebitar
                , tpp_formapagto
                , tpp_vendaobrigatoria
                , tpp_troca
                , tpp_politicaprecos
                , tpp_permiteunidade
                , tpp_geraBonificacao
                , tpp_exigeVendaBonificada
                , tpp_empresa
                , tpp_tipoImpressao
                , tpp_BloqueiaDigitacao
                , tpp_percLimite
                , tpp_superaPercLimite
                , utilizaTabelaPrecos
                , tpp_feremargem
                , tpp_aprovacaoproposta
                , tpp_op_triangular
        );
        return objeto;
    }

    /**
     * Both arguments are required. If either is null, the result is an empty list, without the
     * company fallback that the private overload applies.
     */
    public List<TipoPedido> getTipoPedidoPorCliente(Cliente cliente, Empresa empresa) {
        List<TipoPedido> tiposPedido;

        if ((cliente != null) && (empresa != null)) {
            tiposPedido = getTipoPedidoPorCliente(cliente.getCodigoCliente(), empresa.getCodigo());
        } else {
            tiposPedido = new ArrayList<>();
        }

        return tiposPedido;

    }

    private List<TipoPedido> getTipoPedidoPorCliente(String codigoCliente, String codigoEmpresa) {
        List<TipoPedido> list = new ArrayList<>();
        Cursor cursor = null;

        // T.* returns every order-type column, so bind finds the same names it reads with COLUMNS.
        // The company plays no part in this filter, only in the fallback, and blocked types are
        // excluded.
        String sql = " SELECT T.* "
                + " FROM GUA_TIPOPEDCLIENTE C "
                + " INNER JOIN GUA_TIPOPEDIDO T ON (T.TPP_CODIGO = C.TPC_CODIGOTIPOPED) "
                + " WHERE C.TPC_CODIGOCLIENTE = ? " +
                " and (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL)";

        String[] args = new String[]{codigoCliente};

        try {
            cursor = getReadDb().rawQuery(sql, args);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        // An empty result falls back to the company's unblocked types. This happens whether the
        // client has no links or all of its linked types are blocked.
        if (list.isEmpty()) {
            list = gettAllPorEmpresa(codigoEmpresa);
        }

        return list;
    }

    /**
     * The sql argument is replaced by a full statement that appends it after AND to the blocking
     * filter. It must therefore be a complete condition over GUA_TIPOPEDIDO columns, with no
     * placeholders, since rawQuery gets no arguments. For example, "TPP_VENDA = 'S'" selects the
     * unblocked sale types.
     */
    public List<TipoPedido> getTipoPedidoPorClienteParam(String codigoCliente, String codigoEmpresa, String sql) {
        List<TipoPedido> list = new ArrayList<>();
        Cursor cursor = null;
        sql = " SELECT * "
                + " FROM  GUA_TIPOPEDIDO "
                + " WHERE (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL) AND "
                + sql;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        // As in the client lookup, an empty result is replaced by the company's unblocked types.
        if (list.isEmpty()) {
            list = gettAllPorEmpresa(codigoEmpresa);
        }

        return list;
    }

    /**
     * Codes accepted by getTipoPedidoPorTipo, which has no case for VENDABONIFICADA.
     */
    public static final int BONIFICACAO = 0;
    public static final int VENDA = 1;
    public static final int TROCA = 2;
    public static final int VENDABONIFICADA = 3;
    public static final int EXIGEVENDABONIFICADA = 4;

    /**
     * Builds a selection for one order kind that also excludes blocked types, and returns the
     * first matching row. For example, TROCA becomes "TPP_TROCA = ?" plus the blocking clause,
     * with "S" bound. With no ORDER BY, which of several matches is returned depends on the
     * database.
     */
    public TipoPedido getTipoPedidoPorTipo(int tipoPedido) {
        TipoPedido objeto = null;
        String[] args;
        String sql;
        Cursor cursor = null;

        switch (tipoPedido) {

            case VENDA:
                sql = KEY_VENDA + " = ? ";
                sql += " and (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL)";
                args = new String[]{"S"};
                break;
            case TROCA:
                sql = KEY_TROCA + " = ? ";
                sql += " and (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL)";
                args = new String[]{"S"};
                break;
            // Requires both flags: TPP_EXIGEVENDABONIFICADA and TPP_BONIFICACAO must each equal
            // "S".
            case EXIGEVENDABONIFICADA:
                sql = KEY_EXIGEVENDABONIFICADA + " = ? and TPP_BONIFICACAO = ? ";
                sql += " and (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL)";
                args = new String[]{"S", "S"};
                break;
            case BONIFICACAO:
                sql = KEY_BONIFICACAO + " = ? ";
                sql += " and (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL)";
                args = new String[]{"S"};
                break;
            // Codes without a case, VENDABONIFICADA included, return null without querying.
            default:
                return objeto;

        }

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, sql, args, null, null, null);

            if (cursor.moveToNext()) {
                objeto = bind(cursor);
            }

        } finally {

            close(cursor);

        }


        return objeto;
    }

    /**
     * Maps each ordering choice to the order-type column it reads, VENDA to TPP_VENDA and
     * VENDA_OBRIGATORIA to TPP_VENDAOBRIGATORIA. Callers get the column name through getField.
     */
    public enum TipoOrdem {
        VENDA() {
            @Override
            public String getField() {
                return KEY_VENDA;
            }
        },
        VENDA_OBRIGATORIA() {
            @Override
            public String getField() {
                return KEY_VENDAOBRIGATORIA;
            }
        };


        public abstract String getField();
    }


    /**
     * With a null company, no selection is passed and every row comes back, blocked types
     * included. Otherwise the method keeps types listed for this company or for no company, minus
     * the blocked ones.
     */
    public List<TipoPedido> gettAllPorEmpresa(String codigoEmpresa) {

        List<TipoPedido> list = new ArrayList<>();
        Cursor cursor = null;
        String sql = null;
        String[] args = null;

        if (codigoEmpresa != null) {
            // TPP_EMPRESA is matched as a semicolon-separated list of codes. For code 02 the
            // patterns are "02;%" and "%;02;%", which match "02;05;" at the start and "01;02;" in
            // the middle. Empty or null values match every company.
            args = new String[]{codigoEmpresa + ";%", "%;" + codigoEmpresa + ";%"};
            sql = " (TPP_EMPRESA like ? or TPP_EMPRESA like ? or TPP_EMPRESA = '' or TPP_EMPRESA is null) and " +
                    "   (TPP_BLOQUEIADIGITACAO = 'N' or TPP_BLOQUEIADIGITACAO = '' or TPP_BLOQUEIADIGITACAO IS NULL) ";
        }

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, sql, args, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        return list;
    }

    /**
     * The argument is compared with TPP_CODIGO, so this checks whether that order type stores a
     * percentage limit that is neither null nor empty text. A code with no row gives false.
     */
    public boolean hasPercLimite(String codigoCliente) {
        Cursor cursor = null;

        try {
            String sql = "SELECT 1 " +
                    "FROM " + TABLE + " " +
                    "WHERE " + KEY_CODIGO + " = ? " +
                    "AND " + KEY_PERCLIMITE + " IS NOT NULL " +
                    "AND " + KEY_PERCLIMITE + " != ''";
            cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente});

            // moveToNext is true only when the SELECT 1 returned a row, meaning the code exists
            // with a limit set.
            return cursor.moveToNext();

        } finally {

            close(cursor);

        }
    }

    /**
     * Runs the same check on TPP_SUPERAPERCLIMITE: true when the type with this code stores a
     * non-null, non-empty value there.
     */
    public boolean hasSuperaPercLimite(String codigoCliente) {
        Cursor cursor = null;

        try {
            String sql = "SELECT 1 " +
                    "FROM " + TABLE + " " +
                    "WHERE " + KEY_CODIGO + " = ? " +
                    "AND " + KEY_SURERAPERCLIMITE + " IS NOT NULL " +
                    "AND " + KEY_SURERAPERCLIMITE + " != ''";
            cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente});

            return cursor.moveToNext();
        } finally {

            close(cursor);

        }
    }
}
