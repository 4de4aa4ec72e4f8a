/*
 * Reads, inserts and deletes rows of GUA_HISTPEDCABDATASPGTO, each tying an order number and an
 * order type code to one date string, through a single instance shared per process. bind and
 * bindValues map the same three columns in opposite directions, so a new column needs a KEY
 * constant and a line in both mappers. getByPedido and deleteAllFromPedido select or remove every
 * row for one order and type pair. insert writes one row per call inside its own transaction.
 * getById, getAll, update and delete yield no data.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.pedido.DataPrazoPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class DatasPrazosPedidoRep extends Repository<DataPrazoPedido> {

    public static final String KEY_NUMPEDIDOEMP = "HPD_NUMPEDIDOEMP";
    public static final String KEY_CODIGOTIPOPEDIDO = "HPD_CODIGOTIPOPEDIDO";
    public static final String KEY_DATA = "HPD_DATA";

    public static final String TABLE = "GUA_HISTPEDCABDATASPGTO";
    private Context mContext;
    /**
     * Created on the first getInstance call and reused afterwards; it keeps the application
     * context rather than the shorter-lived context the caller passed.
     */
    private static DatasPrazosPedidoRep sInstance;

    private DatasPrazosPedidoRep(Context context) {
        mContext = context;
    }

    public static synchronized DatasPrazosPedidoRep getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new DatasPrazosPedidoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }


    /**
     * Builds the insert row from the object's three fields; the column keys must stay the same as
     * those read back in bind.
     */
    private ContentValues bindValues(DataPrazoPedido object) {
        ContentValues values = new ContentValues();
        values.put(KEY_NUMPEDIDOEMP, object.getNumeroPedido());
        values.put(KEY_CODIGOTIPOPEDIDO, object.getCodTipoPedido());
        values.put(KEY_DATA, object.getData());

        return values;
    }

    @Override
    protected DataPrazoPedido bind(Cursor cursor) {
        DataPrazoPedido object = new DataPrazoPedido();
        object.setNumeroPedido(getString(cursor, KEY_NUMPEDIDOEMP));
        object.setCodTipoPedido(getString(cursor, KEY_CODIGOTIPOPEDIDO));
        object.setData(getString(cursor, KEY_DATA));

        return object;
    }



    @Override
    public DataPrazoPedido getById(String id) {
        return null;
    }

    @Override
    public List<DataPrazoPedido> getAll() {
        return null;
    }

    public List<DataPrazoPedido> getByPedido(String codigo, String codtipoped) {
        List<DataPrazoPedido> items = new ArrayList<>();
        // A null or empty key returns the empty list without touching the database, so this method
        // never returns null.
        if(StringUtils.isNullOrEmpty(codigo) || StringUtils.isNullOrEmpty(codtipoped)) {
            return items;
        }

        Cursor cursor = null;
        try {
            String[] parametros = {codigo, codtipoped};
            // Both values are bound as parameters, so they need no quoting; the parentheses around
            // each placeholder do not change the comparison.
            String query = "select * from " + TABLE + " where " + KEY_NUMPEDIDOEMP + " = (?) AND " + KEY_CODIGOTIPOPEDIDO + " = (?) ";
            cursor = getReadDb().rawQuery(query, parametros);

            while (cursor.moveToNext()) {
                DataPrazoPedido item = bind(cursor);
                items.add(item);
            }
        } catch (Exception e) {
            // A query failure is only logged at debug level and not rethrown, so the caller gets
            // whatever rows were collected before it, possibly none.
            MyLog.d("DatasPrazosPedido getByPedido: " + e.getMessage() );
        } finally {
            close(cursor);
        }

        return items;
    }

    @Override
    public boolean insert(DataPrazoPedido object) {
        // Each insert opens its own transaction; endTransaction in the finally block commits only
        // if setTransactionSuccessful was reached, and otherwise rolls back.
        getWriteDb().beginTransaction();
        try {
            ContentValues values = bindValues(object);
            // CONFLICT_REPLACE makes a row that clashes with an existing one under a unique or
            // primary key constraint replace that row instead of failing.
            getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            MyLog.d("DatasPrazosPedido insert error =", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    public boolean update(DataPrazoPedido object) {
        return false;
    }

    public void deleteAllFromPedido(String codigo, String codtipoped) {
        getWriteDb().beginTransaction();
        try {
            // Removes every date row of one order number and type pair in a single statement, with
            // both values bound as arguments.
            String whereClause = KEY_NUMPEDIDOEMP + " = ? AND " + KEY_CODIGOTIPOPEDIDO + " = ? ";
            String[] whereArgs = {codigo, codtipoped};

            getWriteDb().delete(TABLE, whereClause, whereArgs);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller cannot tell whether any rows were
            // removed.
            MyLog.e("deleteAll DatasPrazosPedidoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    public boolean delete(DataPrazoPedido object) {
        return false;
    }
}
