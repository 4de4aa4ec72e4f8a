/*
 * Reads sales promotions from local SQLite tables and turns each row into a Promocao, filling in
 * its product, bonus-item and price-table lists through other repositories. The order-based
 * lookups first copy the order's items into the temporary table ITENS_QTDE_PROMOCAO, which is
 * dropped and recreated on each call. They then run one query that keeps promotions inside their
 * date window, not blocked for the client, allowed for the company and price table, and matching
 * the order's average payment term. getInstance hands out one shared instance per process, and
 * that instance holds the application context.
 */
package br.com.midatec.afv.persistence;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PromocaoRep extends Repository<Promocao> {
    public static final String TABLE = "GUA_PROMOCAO";

    public static final String KEY_CODIGO               = "PMC_CODIGO";
    public static final String KEY_DESCRICAO            = "PMC_DESCRICAO";
    public static final String KEY_DE                   = "PMC_DE";
    public static final String KEY_ATE                  = "PMC_ATE";
    public static final String KEY_QTDE                 = "PMC_QTDE";
    public static final String KEY_TIPO                 = "PMC_TIPO";
    public static final String KEY_DESCONTO             = "PMC_DESCONTO";
    public static final String KEY_TIPOORDEM            = "PMC_TIPOORDEM";
    public static final String KEY_VALOR                = "PMC_VALOR";
    public static final String KEY_PRZMEDIOINICIAL      = "PMC_PRZMEDIOINICIAL";
    public static final String KEY_PRZMEDIOFINAL        = "PMC_PRZMEDIOFINAL";
    public static final String KEY_VALORMINIMOPROMO     = "PMC_VALORMINIMOPROMO";

    /**
     * Column order used by getAll. It holds no VALIDADE column, so promotions loaded through
     * getAll never get a validity text.
     */
    public static final String[] COLUMNS = new String[] {KEY_CODIGO, KEY_DESCRICAO, KEY_DE, KEY_ATE,
            KEY_QTDE, KEY_TIPO, KEY_DESCONTO, KEY_TIPOORDEM, KEY_VALOR, KEY_PRZMEDIOINICIAL, KEY_PRZMEDIOFINAL, KEY_VALORMINIMOPROMO};

    /**
     * Lazily created shared instance. It is guarded by the synchronized getInstance, so concurrent
     * first calls still build only one repository.
     */
    private static PromocaoRep sInstance;

    private Context mContext;

    private PromocaoRep(Context context) {
        mContext = context;
    }

    public static synchronized PromocaoRep getInstance(Context context) {
        if (sInstance == null) {
            // Storing the application context means the singleton never keeps a reference to the
            // caller's short-lived context.
            sInstance = new PromocaoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Rebuilds ITENS_QTDE_PROMOCAO with one row per order item: product code, quantity sold, sale
     * value, package quantity and price table. It must run before any query that joins this table.
     * The drop comes first so that rows from an earlier order never leak into the current one.
     */
    private void adapterItensTempTable(List<ItemPedido> itens){
        getWriteDb().beginTransaction();
        try {
            getWriteDb().execSQL("PRAGMA temp_store = 3;");
            getWriteDb().execSQL("DROP TABLE IF EXISTS ITENS_QTDE_PROMOCAO;");
            getWriteDb().execSQL("CREATE TEMP TABLE if not exists ITENS_QTDE_PROMOCAO (IQP_CODPRODUTO TEXT(30), IQP_QTDE REAL(10, 2), IQP_VR_VENDA REAL(15, 2), IQP_QTD_EMB REAL(10, 2), IQP_TABELAPRECO TEXT(10)); ");

            for (BaseItemPedido item : itens){
                ContentValues contentValues = new ContentValues();
                contentValues.put("IQP_CODPRODUTO", item.getCodigoProduto());
                contentValues.put("IQP_QTDE", item.getQuantidadeVendida());
                contentValues.put("IQP_VR_VENDA", item.getValorVenda());
                contentValues.put("IQP_QTD_EMB", item.getQuantidadeEmbalagem());
                contentValues.put("IQP_TABELAPRECO", item.getTabelaPreco());

                // The table has no key, so every item becomes its own row. The same product on two
                // lines yields two rows, and the join in getAllIniciadas then matches twice.
                getWriteDb().insertWithOnConflict("ITENS_QTDE_PROMOCAO", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            // A failure is only logged. Because setTransactionSuccessful was skipped,
            // endTransaction rolls back the drop, create and inserts together, and the caller
            // continues without an error.
            MyLog.e("adapterItensTempTable", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    protected Promocao bind(Cursor c) {
        Promocao promo = new Promocao();
        promo.setCodigo(getString(c, KEY_CODIGO));
        promo.setDescricao(getString(c, KEY_DESCRICAO));
        promo.setTipo(Promocao.Tipo.get(getString(c, KEY_TIPO)));
        promo.setPercDesconto(getDouble(c, KEY_DESCONTO));
        promo.setQtdItensAtivar(getDouble(c, KEY_QTDE));
        promo.setTipoOrdemBonificacao(getString(c, KEY_TIPOORDEM));
        promo.setValor(getDouble(c, KEY_VALOR));
        promo.setPrazoMedioInicial(getInt(c, KEY_PRZMEDIOINICIAL));
        promo.setPrazoMedioFinal(getInt(c, KEY_PRZMEDIOFINAL));
        promo.setValorMinimoPromo(getDouble(c, KEY_VALORMINIMOPROMO));

        promo.setItensPromocao(PromocaoProdutoRep.getInstance(mContext).getAllItens(promo));
        promo.setItensBonif(PromocaoProdutoBonificadoRep.getInstance(mContext)
                .getAllItens(promo));

        // This may be null if the price-table query failed, because that method returns null on
        // any exception.
        promo.setTabelasPreco(getAllCodigoTabelasDePrecosEmPromocao(promo.getCodigo()));

        // VALIDADE is a computed column that only the getAllIniciadas and getAllPorPedido queries
        // select. For other cursors, any exception while reading it is ignored and the validity
        // stays unset.
        try {
            promo.setValidade(getString(c, "VALIDADE"));
        } catch (Exception ignored) {
        }

        return promo;
    }

    @SuppressLint("Range")
    public List<String> getAllCodigoTabelasDePrecosEmPromocao(String codigo) {
        List<String> tabelaPrecos = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(" SELECT PTB_CODTABPRECO FROM GUA_PROMTABPRECO WHERE PTB_CODPROMOCAO = ? ", new String[] {codigo});
            while (cursor.moveToNext()) {
                tabelaPrecos.add(getString(cursor, "PTB_CODTABPRECO"));
            }
            return tabelaPrecos;
        } catch (Exception e) {
            MyLog.e("getAllCodigoTabelasDePrecosEmPromocao", e);
        } finally {
            close(cursor);
        }
        return  null;
    }

    /**
     * Returns promotions whose DE..ATE window contains today and that are not blocked for this
     * client. Unlike the order-based queries, it applies no company, price-table, product or
     * payment-term filter. SQLite's date('now') is the UTC date.
     */
    public List<Promocao> getAllValidas(Cliente cliente) {
        List<Promocao> promos = new ArrayList<>();

        Cursor c = null;
        try {
            c = getReadDb().rawQuery("SELECT * FROM " + TABLE + "  where date('NOW') BETWEEN DATE("
                    + KEY_DE + ") and DATE(" + KEY_ATE + ") " + " and " + KEY_CODIGO
                    + " not in "
                    + " (SELECT DISTINCT PCB_CODPROMOCAO"
                    + " FROM GUA_PROMCLIENTEPBLOQ"
                    + " WHERE PCB_CODCLIENTE = ? )",
                    new String[] { cliente.getCodigoCliente() });

            while (c.moveToNext()) {
                promos.add(bind(c));
            }
        } finally {
            close(c);
        }
        return promos;
    }

    public List<Promocao> getAllIniciadas(Pedido pedido) {
        // Default lookup: every promotion type except R.
        return getAllIniciadas(pedido, Promocao.Tipo.R, false);
    }

    /**
     * Finds promotions with at least one product present in the order. tipo together with equalTo
     * chooses the type filter: true keeps only that type, false excludes it, and a null tipo
     * applies no type filter. A null order yields an empty list without touching the database.
     */
    public List<Promocao> getAllIniciadas(Pedido pedido, Promocao.Tipo tipo, boolean equalTo) {
        List<Promocao> promos = new ArrayList<>();

        if (pedido == null) {
            return promos;
        }

        // Has to come before the query, which inner-joins ITENS_QTDE_PROMOCAO to keep only
        // promotions that share a product with the order.
        adapterItensTempTable(pedido.getItens());

        //Coleta e monta as tabelas de preços
        Set<String> tabelaPrecos = new HashSet<>();
        // The set removes repeated price tables. A null table code becomes the quoted text 'null'
        // through String.valueOf.
        for (ItemPedido itemPedido : pedido.getItens()) {
            // aspas simples são duplicadas para manter o literal SQL válido
            tabelaPrecos.add("'" + String.valueOf(itemPedido.getTabelaPreco()).replace("'", "''") + "'");
        }
        // Turns the set into the body of an SQL IN list. For example, tables T1, T1 and O'K give
        // the set {'T1', 'O''K'}. Arrays.toString gives "['T1', 'O''K']", and dropping the
        // brackets leaves "'T1', 'O''K'", in the set's unspecified order. An order with no items
        // gives "", so that IN list matches nothing.
        String arrayTabelaPrecos = tabelaPrecos.isEmpty() ? "" :
                    Arrays.toString(tabelaPrecos.toArray()).replaceAll("[\\[\\]]", "");

        Cursor cursor = null;
        try {
            // Company rule: a promotion with no GUA_PROMEMPRESA row applies to every company,
            // otherwise it must list the order's company. The price-table rule works the same way
            // against the order's tables. The payment-term rule is skipped when both bounds are
            // null, 0 or empty. Otherwise the bound term must lie between them; for example,
            // bounds 30 and 60 accept a term of 45 and reject 75. GROUP BY folds the several
            // matched products of one promotion into one row.
            String sql = " SELECT " + KEY_CODIGO + ", " + KEY_DESCRICAO + ", " +
                        KEY_TIPO + ",  " +
                    "                                                              " +
                    "strftime('%d/%m', " + KEY_DE + ") || ' - ' || strftime('%d/%m', " + KEY_ATE +
                        ") AS VALIDADE, " +
                    "                     " + KEY_DESCONTO + ", " + KEY_QTDE + ", " +
                        KEY_TIPOORDEM + " ," + KEY_VALOR + "," +
                        KEY_PRZMEDIOINICIAL +
                    ",                             " + KEY_PRZMEDIOFINAL + "," +
                    "           " + KEY_VALORMINIMOPROMO + " " +
                    "                                                          " +
                    "FROM GUA_PROMOCAO                                                              " +
                    "   " +
                    "INNER JOIN GUA_PROMPRODUTO ON PPR_CODPROMOCAO = PMC_CODIGO                   " +
                    "     " +
                    "INNER JOIN ITENS_QTDE_PROMOCAO ON PPR_CODPRODUTO = IQP_CODPRODUTO      " +
                    "WHERE "
                        + (tipo != null ? KEY_TIPO + (equalTo ? " = " : " != ") + "'" + tipo+ "' AND " : "")
                        +
                    "     " + KEY_CODIGO + " NOT IN (SELECT DISTINCT PCB_CODPROMOCAO     " +
                    "                                                                     " +
                    "             FROM GUA_PROMCLIENTEPBLOQ WHERE PCB_CODCLIENTE = ? )        " +
                    "     AND (((SELECT PEM_CODPROMOCAO FROM GUA_PROMEMPRESA                " +
                    "                                                                       " +
                    "               WHERE PEM_CODPROMOCAO = PMC_CODIGO) IS NULL )                      " +
                    " OR PMC_CODIGO IN (SELECT DISTINCT PEM_CODPROMOCAO                                              " +
                    "                                                                        " +
                    "        FROM GUA_PROMEMPRESA WHERE PEM_CODEMPRESA = ?))                      " +
                    "  " +
                    "AND (((SELECT PTB_CODPROMOCAO FROM GUA_PROMTABPRECO                          " +
                    "                                                                          " +
                    "           WHERE PTB_CODPROMOCAO = PMC_CODIGO) IS NULL )                  " +
                    "     OR PMC_CODIGO IN (SELECT DISTINCT PTB_CODPROMOCAO                             " +
                    "                                                                             " +
                    "        FROM GUA_PROMTABPRECO WHERE PTB_CODTABPRECO IN(" + arrayTabelaPrecos + ")))" +
                    "     " +
                    " AND DATE('NOW') BETWEEN DATE(" + KEY_DE + ") AND DATE(" + KEY_ATE + ")       " +
                    "                                     " +
                    "AND (((" + KEY_PRZMEDIOINICIAL + " IS NULL OR " + KEY_PRZMEDIOINICIAL +
                        " = 0 OR " + KEY_PRZMEDIOINICIAL + " = '')   " +
                    "          AND (" + KEY_PRZMEDIOFINAL + " IS NULL OR " + KEY_PRZMEDIOFINAL +
                        " = 0 OR " + KEY_PRZMEDIOFINAL + " = ''))                      " +
                    "   OR  ( ? BETWEEN " + KEY_PRZMEDIOINICIAL + " AND " + KEY_PRZMEDIOFINAL+ "))" +
                    "                             " +
                    "GROUP BY PMC_CODIGO                           " +
                    "                                                                    " +
                    "           ORDER BY " + KEY_CODIGO +
                    "                                                                          ";

            // An order without a payment condition is checked with term 0. That passes only
            // promotions with no term bounds, or whose range includes 0.
            int prazoMedio = pedido.getCondicaoPagto() != null ?
                    pedido.getCondicaoPagto().getPrazoMedio() : 0;

            // The argument order must follow the three placeholders in the SQL: client code, then
            // company code, then average term.
            cursor = getReadDb().rawQuery(sql, new String[]{
                    pedido.getCliente().getCodigoCliente(),
                    pedido.getEmpresa().getCodigo(),
                    String.valueOf(prazoMedio)
            });
            while (cursor.moveToNext()) {
                promos.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return promos;
    }

    /**
     * Like getAllIniciadas, but it checks a single given price table instead of the order's
     * tables. The term is sent as a string, 0 when the order has no payment condition. A null
     * order gives an empty list.
     */
    public List<Promocao> getAllValidas(Pedido pedido, String codTabelaPreco) {
        if (pedido == null) {
            return new ArrayList<>();
        }

        int prazoMedio = pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getPrazoMedio() : 0;
        return getAllPorPedido(pedido.getEmpresa(), pedido.getCliente(), pedido.getItens(), codTabelaPreco, String.valueOf(prazoMedio));
    }

    /**
     * Filters by client block, company, the single price table codTabelaPreco, the date window and
     * the payment term, and always excludes type R. It does not join the order's products, so a
     * promotion can be returned even when none of its products is in itensPedido.
     */
    private List<Promocao> getAllPorPedido(Empresa empresa, Cliente cliente, List<ItemPedido> itensPedido, String codTabelaPreco, String prazoMedio) {
        List<Promocao> promos = new ArrayList<>();

        // Rebuilds the temporary item table for these items before querying, as getAllIniciadas
        // does.
        adapterItensTempTable(itensPedido);

        Cursor cursor = null;
        try {
            // The company, price-table and term conditions mean the same as in getAllIniciadas.
            // Here the price-table test compares against one bound value instead of a literal
            // list, and no GROUP BY is needed because nothing is joined.
            String sql = " SELECT " + KEY_CODIGO + ", " + KEY_DESCRICAO+ ", "
                    + KEY_TIPO + ",  " +
                    "                                                               " +
                    "strftime('%d/%m', " + KEY_DE + ") || ' - ' || strftime('%d/%m', " + KEY_ATE
                    + ") AS VALIDADE, " +
                    "                    " + KEY_DESCONTO + ", " + KEY_QTDE + ", " + KEY_TIPOORDEM + " ,"
                    + KEY_VALOR + "," + KEY_PRZMEDIOINICIAL + ","+
                    "                            " + KEY_PRZMEDIOFINAL + ", " + KEY_VALORMINIMOPROMO + "                       " +
                    "                                                        " +
                    "FROM " + TABLE + "                                                                                 " +
                    "WHERE " + KEY_CODIGO + " NOT IN (SELECT DISTINCT PCB_CODPROMOCAO                                                                 " +
                    "FROM GUA_PROMCLIENTEPBLOQ WHERE PCB_CODCLIENTE = ? )                       " +
                    "AND (((SELECT PEM_CODPROMOCAO FROM GUA_PROMEMPRESA                                                                              " +
                    "WHERE PEM_CODPROMOCAO = PMC_CODIGO) IS NULL )                       " +
                    "OR " + KEY_CODIGO + " IN (SELECT DISTINCT PEM_CODPROMOCAO                                                                              " +
                    "FROM GUA_PROMEMPRESA WHERE PEM_CODEMPRESA = ?))                      " +
                    "AND (((SELECT PTB_CODPROMOCAO FROM GUA_PROMTABPRECO                                                                             " +
                    "WHERE PTB_CODPROMOCAO = PMC_CODIGO) IS NULL )                       " +
                    "OR " + KEY_CODIGO + " IN (SELECT DISTINCT PTB_CODPROMOCAO                                                                              " +
                    "FROM GUA_PROMTABPRECO WHERE PTB_CODTABPRECO = ?))                    " +
                    "AND DATE('NOW') BETWEEN DATE(" + KEY_DE + ") AND DATE(" + KEY_ATE + ")                                            " +
                    "AND (((" + KEY_PRZMEDIOINICIAL + " IS NULL OR " + KEY_PRZMEDIOINICIAL + " = 0 OR " + KEY_PRZMEDIOINICIAL+ " = '')        " +
                    "AND (" + KEY_PRZMEDIOFINAL+ " IS NULL OR " + KEY_PRZMEDIOFINAL + " = 0 OR " + KEY_PRZMEDIOFINAL + " = ''))                         " +
                    "OR  ( ? BETWEEN " + KEY_PRZMEDIOINICIAL + " AND " + KEY_PRZMEDIOFINAL + "))                             " +
                    "AND " + KEY_TIPO + " != '" + Promocao.Tipo.R + "'                                                                               " +
                    "ORDER BY " + KEY_CODIGO + ";                                                                         ";

            // Binding order is client code, company code, price table and average term, matching
            // the four placeholders from top to bottom.
            cursor = getReadDb()
                    .rawQuery(sql, new String[] {
                                cliente.getCodigoCliente(),
                                empresa.getCodigo(),
                                codTabelaPreco,
                                prazoMedio});

            while (cursor.moveToNext()) {
                promos.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return promos;
    }

    @Override
    public List<Promocao> getAll() {
        List<Promocao> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    @Override
    public Promocao getById(String id) {
        return null;
    }

    @Override
    public boolean insert(Promocao obj) {
        return false;
    }

    @Override
    public boolean update(Promocao obj) {
        return false;
    }

    @Override
    public boolean delete(Promocao obj) {
        return false;
    }

    /**
     * Collects the distinct product codes that belong to any promotion present in GUA_PROMOCAO,
     * with no date or client filter. Each code is stored as both key and value, so callers can use
     * containsKey as a membership test.
     */
    public HashMap<String, String> getCodigosProdutosPromo() {
        HashMap<String, String> result = new HashMap<>();

        Cursor cursor = null;
        try {
            String sql = " SELECT DISTINCT PPR_CODPRODUTO" +
                    "    FROM GUA_PROMPRODUTO" +
                    " INNER JOIN GUA_PROMOCAO ON ( PPR_CODPROMOCAO = PMC_CODIGO) ";

            cursor = getReadDb().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Column 0 is PPR_CODPRODUTO, the only column selected. A null code becomes a null
                // key, which HashMap accepts.
                result.put(cursor.getString(0), cursor.getString(0));
            }
        } finally {
            close(cursor);
        }
        return result;
    }

}
