/*
 * Reads and writes client collection headers in GUA_COLETA and hands their item rows to
 * ColetaItemRep. Every read goes through bind, which fills each Coleta with its client from
 * ClienteRep and its items from ColetaItemRep, so each loaded row costs extra queries. insert
 * writes the header and its items inside one transaction on the write database, and takes codes
 * from getUltimoCodigo (next free code) or getUltimoCodigoColeta (current highest code).
 * getInstance creates the object without a Context, and bind and insert pass mContext to the other
 * repositories, so ColetaRep_MembersInjector must fill mContext before those calls.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ColetaRep extends Repository<Coleta> {
    public static final String TABLE = "GUA_COLETA";

    private static final String KEY_CODIGO = "COL_CODIGO";
    private static final String KEY_CLIENTE = "COL_CLIENTE";
    private static final String KEY_DATA = "COL_DATA";
    private static final String KEY_ENVIADO = "COL_ENVIADO";

    /**
     * Filled by field injection; it stays null until the injector has run on the singleton.
     */
    @Inject
    Context mContext;

    final String[] COLUMNS = {
            KEY_CODIGO,
            KEY_CLIENTE,
            KEY_DATA,
            KEY_ENVIADO
    };
    /**
     * Created lazily by getInstance; nothing else in this class assigns it.
     */
    public static ColetaRep sInstance;

    private ColetaRep() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ColetaRep getInstance() {
        if (null == sInstance) {
            sInstance = new ColetaRep();
        }
        return sInstance;
    }

    /**
     * The client is stored only by its code, so getCliente() must not be null; the sent flag
     * becomes "S" or "N", which is the value bind checks with "S".equals.
     */
    private ContentValues bindValues(Coleta coleta) {
        ContentValues values = new ContentValues();

        values.put(KEY_CODIGO, coleta.getCodigo());
        values.put(KEY_CLIENTE, coleta.getCliente().getCodigoCliente());
        values.put(KEY_DATA, coleta.getData());
        values.put(KEY_ENVIADO, coleta.isEnviado() ? "S" : "N");

        return values;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public List<Coleta> getAll() {
        List<Coleta> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (c.moveToNext()) {
                items.add(bind(c));
            }
        } finally {
            close(c);
        }
        return items;
    }

    /**
     * Returns each client's highest-coded collection, newest date first. A negative mesReferencia
     * drops the date filter. Otherwise the range runs from the start of the month mesReferencia
     * months back. For 0 the arguments are "-0 month" and "+1 month", which gives the current
     * month. For 1 the range runs from the first to the last day of last month. For 2 it runs from
     * the start of two months back to the end of last month.
     */
    public List<Coleta> getAllByDate(int mesReferencia) {
        // For each client, the subquery keeps only the row with the highest COL_CODIGO among that
        // client's rows in the requested period.
        String sql = " SELECT * FROM GUA_COLETA c WHERE COL_CODIGO = (    SELECT MAX(COL_CODIGO)    FROM GUA_COLETA    WHERE COL_CLIENTE = c.COL_CLIENTE      AND :where)" +
                " order by COL_DATA desc";
        List<String> values = new ArrayList<>();

        String where;

        // The placeholder becomes an always-true test and values stays empty, so rawQuery gets no
        // arguments.
        if (mesReferencia < 0) {
            where = " (1 = 1) ";
        } else {
            where = " DATE( COL_DATA ) BETWEEN date('now','start of month',?) and date('now','start of month',?,'-1 day')  ";
            values.add("-" + mesReferencia + " month");
            if (mesReferencia > 0) {
                values.add("+0 month");
            } else {
                values.add("+1 month");
            }
        }

        // Plain text substitution: only the ? markers in the inserted clause carry values.
        sql = sql.replace(":where", where);

        List<Coleta> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = getReadDb().rawQuery(sql, values.toArray(new String[]{}));

            while (c.moveToNext()) {
                items.add(bind(c));
            }
        } finally {
            close(c);
        }

        return items;
    }

    /**
     * Only collections dated today count; the client code is matched with LIKE, so any % or _ in
     * the code works as a wildcard. The first match is returned, or null if there is none.
     */
    public Coleta getByClient(Cliente cliente) {
        String sql = " SELECT * FROM GUA_COLETA c WHERE COL_CODIGO = (    SELECT MAX(COL_CODIGO)    FROM GUA_COLETA    WHERE COL_CLIENTE = c.COL_CLIENTE      AND COL_DATA = DATE('now'))" +
                "AND COL_CLIENTE LIKE ? ";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, new String[]{cliente.getCodigoCliente()});

            if (c.moveToFirst()) {
                return bind(c);
            }

        } finally {
            close(c);
        }

        return null;
    }

    /**
     * The inner join gives one row per item of the header, and only the first row is bound, so a
     * header with no items gives null.
     */
    public Coleta getColetaByItem(ColetaItem coletaItem) {
        String sql = "SELECT COL_CODIGO, COL_CLIENTE, COL_DATA, COL_ENVIADO " +
                "  FROM GUA_COLETAITENS " +
                "      INNER JOIN " +
                "      GUA_COLETA ON (CIT_CODIGOCOLETA = COL_CODIGO) " +
                " WHERE CIT_CODIGOCOLETA = ?;";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, new String[]{String.valueOf(coletaItem.getCodigoColeta())});

            if (c.moveToNext()) {
                return bind(c);
            }

        } finally {
            close(c);
        }

        return null;
    }

    /**
     * Finds today's header for this client that holds the given product; the joined item columns
     * are fetched but bind reads only the COL_ fields.
     */
    public Coleta getUltimaColeta(String codigoCliente, String produto) {
        String sql = "SELECT *" +
                " FROM GUA_COLETA " +
                "      INNER JOIN " +
                "      GUA_COLETAITENS ON (COL_CODIGO = CIT_CODIGOCOLETA) " +
                " WHERE COL_CLIENTE = ? AND " +
                "       CIT_PRODUTO = ? AND " +
                "       COL_DATA = DATE('now')";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, new String[]{codigoCliente, produto});

            if (c.moveToFirst()) {
                return bind(c);
            }

        } finally {
            close(c);
        }
        return null;
    }

    /**
     * Next free code: the highest code plus one, or 1 when the table is empty because of the
     * coalesce.
     */
    public int getUltimoCodigo() {
        String sql = "   SELECT   (coalesce(max(" + KEY_CODIGO + "), 0) + 1) AS NOVOCODIGO " +
                "      FROM " + TABLE +
                "                                ";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, null);

            if (c.moveToFirst()) {
                return getInt(c, "NOVOCODIGO");
            }
        } finally {
            close(c);
        }
        return -1;
    }

    /**
     * Highest stored code, or 0 on an empty table; insert uses it to attach a further item to the
     * latest header.
     */
    public int getUltimoCodigoColeta() {
        String sql = "   SELECT   (coalesce(max(" + KEY_CODIGO + "), 0)) AS NOVOCODIGO " +
                "      FROM " + TABLE +
                "                                ";

        Cursor c = null;

        try {
            c = getReadDb().rawQuery(sql, null);

            if (c.moveToFirst()) {
                return getInt(c, "NOVOCODIGO");
            }
        } finally {
            close(c);
        }
        return -1;
    }

    /**
     * With one item, the header is written and then its item. When the list already holds two or
     * more, the header is assumed to be stored and only the last item is written. For example,
     * adding a second item gives size 2, so only the item at index 1 is inserted. Any early false
     * return skips setTransactionSuccessful, so endTransaction rolls the writes back.
     */
    @Override
    public boolean insert(Coleta coleta) {

        if (null == coleta) {
            return false;
        }

        try {
            getWriteDb().beginTransaction();

            if (coleta.getItensColetaList().size() > 1) {
                if (coleta.getCodigo() == 0) {
                    coleta.setCodigo(getUltimoCodigoColeta());
                }

                // The header already exists: only the last added item is stored
                if (!ColetaItemRep.getInstance(mContext).insert(coleta, coleta.getItensColetaList().get(coleta.getItensColetaList().size() - 1))) {
                    return false;
                }
            } else {
                if (coleta.getCodigo() == 0) {
                    coleta.setCodigo(getUltimoCodigo());
                }
                // CONFLICT_REPLACE overwrites an existing header that has the same code instead of
                // failing.
                long retorno = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(coleta), SQLiteDatabase.CONFLICT_REPLACE);

                if (-1 != retorno) {

                    for (ColetaItem item : coleta.getItensColetaList()
                    ) {
                        if (!ColetaItemRep.getInstance(mContext).insert(coleta, item)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

            // Reached only after every write has succeeded; without it the finally block discards
            // the whole transaction.
            getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            // Any exception is logged and reported as false, and the transaction is rolled back.
            MyLog.d("erro insert Coleta ? ", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    @Override
    public boolean update(Coleta coleta) {
        return false;
    }

    @Override
    protected Coleta bind(Cursor c) {
        Coleta coleta = new Coleta();

        coleta.setCodigo(getInt(c, KEY_CODIGO));
        coleta.setCliente(ClienteRep.getInstance(getContext()).getById(getString(c, KEY_CLIENTE)));
        coleta.setData(getString(c, KEY_DATA));
        coleta.setEnviado("S".equals(getString(c, KEY_ENVIADO)));
        coleta.setItensColetaList(ColetaItemRep.getInstance(getContext()).getAllItens(coleta));

        return coleta;
    }

    /**
     * Item rows are deleted before the header; true is returned only when at least one header row
     * was removed.
     */
    @Override
    public boolean delete(Coleta coleta) {

        String whereClause = KEY_CODIGO + " = ?";
        String[] whereArgs = new String[]{String.valueOf(coleta.getCodigo())};

        int deleteLines = 0;

        try {
            ColetaItemRep.getInstance(getContext()).deleteAll(coleta);

            deleteLines = getWriteDb().delete(TABLE, whereClause, whereArgs);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return deleteLines > 0;
    }

    /**
     * The loop returns on its first row, so it acts as an if: it gives the single match by code,
     * or null.
     */
    @Override
    public Coleta getById(String codigo) {
        String where = KEY_CODIGO + " = ?";
        String[] whereArgs = new String[]{codigo};

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);
            while (c.moveToNext()) {
                return bind(c);
            }
        } finally {
            close(c);
        }

        return null;
    }
}
