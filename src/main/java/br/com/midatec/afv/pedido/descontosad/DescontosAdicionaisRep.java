/*
 * Stores and loads DescontosAdicionais rows in the GUA_DESCONTOSADICIONAIS SQLite table, keyed by
 * the order number column. A single process-wide instance is created through getInstance, and the
 * inherited read and write databases are reached through the context it keeps. insert and delete
 * each run inside their own transaction. getByPedido reads back the first row for an order,
 * turning it into an object through bind. Failures are logged and reported as false or null rather
 * than thrown.
 */
package br.com.midatec.afv.pedido.descontosad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class DescontosAdicionaisRep extends Repository<DescontosAdicionais> {

    public static final String TABLE = "GUA_DESCONTOSADICIONAIS";
    public static final String KEY_NUMPEDIDOEMP = "DAD_NUMPEDIDOEMP";
    public static final String KEY_DESCONTO1 = "DAD_DESCONTO1";
    public static final String KEY_DESCONTO2 = "DAD_DESCONTO2";
    public static final String KEY_DESCONTO3 = "DAD_DESCONTO3";
    public static final String KEY_DESCONTO4 = "DAD_DESCONTO4";
    public static final String KEY_DESCONTO5 = "DAD_DESCONTO5";

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static DescontosAdicionaisRep sInstance;

    private Context mContext;

    private DescontosAdicionaisRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the context from
     * the first call is kept, and later arguments are ignored.
     */
    public static synchronized DescontosAdicionaisRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DescontosAdicionaisRep(context);
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(DescontosAdicionais descontosAdicionais) {
        // The transaction makes the insert all-or-nothing; without setTransactionSuccessful,
        // endTransaction rolls it back.
        getWriteDb().beginTransaction();
        try {
            ContentValues values = bindValues(descontosAdicionais);
            // CONFLICT_REPLACE makes a constraint clash, such as a repeated order key if the table
            // declares one, replace the stored row instead of failing.
            getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            MyLog.d("Descontos Adicionais insert error =", e.getMessage());
            return false;
        } finally {
            // Runs on success and on failure, so the transaction is always closed; it commits only
            // if setTransactionSuccessful was reached.
            getWriteDb().endTransaction();
        }
    }

    @Override
    public boolean update(DescontosAdicionais descontosAdicionais) {
        return false;
    }

    @Override
    public boolean delete(DescontosAdicionais descontosAdicionais) {
        boolean delete = false;
        getWriteDb().beginTransaction();
        try {
            // Removes every row for the order number; delete is true only when at least one row
            // went away, and only then is the transaction marked to commit.
            delete = getWriteDb().delete(TABLE, KEY_NUMPEDIDOEMP + " = ?", new String[]{descontosAdicionais.getNumeroPedido()}) > 0;
            if (delete) {
                getWriteDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            MyLog.e("delete DescontoAdicionaisRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
        return delete;
    }

    /**
     * Null discounts are put as SQL NULL, which keeps "not set" distinct from a zero discount in
     * the table.
     */
    private ContentValues bindValues(DescontosAdicionais descontosAdicionais) {
        ContentValues values = new ContentValues();
        values.put(KEY_NUMPEDIDOEMP, descontosAdicionais.getNumeroPedido());
        values.put(KEY_DESCONTO1, descontosAdicionais.getDesconto1());
        values.put(KEY_DESCONTO2, descontosAdicionais.getDesconto2());
        values.put(KEY_DESCONTO3, descontosAdicionais.getDesconto3());
        values.put(KEY_DESCONTO4, descontosAdicionais.getDesconto4());
        values.put(KEY_DESCONTO5, descontosAdicionais.getDesconto5());
        return values;
    }

    @Override
    protected DescontosAdicionais bind(Cursor cursor) {
        DescontosAdicionais da = null;
        da = new DescontosAdicionais(getString(cursor, KEY_NUMPEDIDOEMP),
                    getNullableDouble(cursor, KEY_DESCONTO1),
                    getNullableDouble(cursor, KEY_DESCONTO2),
                    getNullableDouble(cursor, KEY_DESCONTO3),
                    getNullableDouble(cursor, KEY_DESCONTO4),
                    getNullableDouble(cursor, KEY_DESCONTO5));
        return da;
    }

    @Override
    public List<DescontosAdicionais> getAll() {
        return null;
    }

    @Override
    public DescontosAdicionais getById(String id) {
        return null;
    }

    /**
     * Returns the first row stored for the order, or null when there is none or the query fails.
     */
    public DescontosAdicionais getByPedido(String numeroPedido) {
        Cursor cursor = null;
        DescontosAdicionais result = null;
        try {
            // The order number is bound as a parameter, not joined into the SQL text.
            cursor = getReadDb().rawQuery("select * from " + TABLE + " where " + KEY_NUMPEDIDOEMP + " = (?) ", new String[]{numeroPedido});
            if (cursor.moveToNext()) {
                result = bind(cursor);
            }
        } catch (Exception e) {
            MyLog.d("Descontos Adicionais getByPedido: " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even when the query or bind throws.
            close(cursor);
        }
        return result;
    }
}
