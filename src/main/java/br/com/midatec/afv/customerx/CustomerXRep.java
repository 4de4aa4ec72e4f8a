/*
 * Stores CustomerX tracking events in the GUA_CUSTOMERX table until they are sent. Each insert
 * adds one row. getAll collapses rows per identifier and date into a single tracker with the
 * summed amount, using the group's highest rowid as codigo, and delete uses that codigo to remove
 * exactly the rows that were summed. Errors are logged and turned into false or an empty list
 * instead of being thrown.
 */
package br.com.midatec.afv.customerx;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class CustomerXRep extends Repository<CustomerXTracker> {

    private static final String KEY_CODIGO = "CTX_CODIGO";
    private static final String KEY_IDENTIFIER = "CTX_IDENTIFIER";
    private static final String KEY_AMOUNT = "CTX_AMOUNT";
    private static final String KEY_TYPE = "CTX_TYPE";
    private static final String KEY_DATE = "CTX_DATE";
    private static final String TABLE = "GUA_CUSTOMERX";
    private static volatile CustomerXRep sInstance;

    public static CustomerXRep getInstance() {
        // Locks on every call, not just the first, so the null check and the creation happen
        // together under the class lock.
        synchronized (CustomerXRep.class) {
            if (sInstance == null) {
                sInstance = new CustomerXRep();
            }
            return sInstance;
        }
    }

    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_IDENTIFIER,
            KEY_AMOUNT,
            KEY_TYPE,
            KEY_DATE,
    };

    protected ContentValues bindValues(CustomerXTracker entity) {
        ContentValues values = new ContentValues();
        values.put(KEY_AMOUNT, entity.getAmount());
        values.put(KEY_DATE, entity.getDate());
        // The identifier is stored by enum name so bind can restore it with valueOf; the type
        // column gets the lower-case type name but is never read back, since the type comes from
        // the identifier.
        values.put(KEY_IDENTIFIER, entity.getIdentifier().name());
        values.put(KEY_TYPE, entity.getTypeTracker().name().toLowerCase());
        return values;
    }

    @Override
    protected CustomerXTracker bind(Cursor cursor) {
        // Only works on cursors from getAll: it reads the AMOUNT alias of the summed column, not
        // CTX_AMOUNT, and CTX_CODIGO holds MAX(rowid). The Builder turns a sum of zero or less
        // into 1 and a blank date into today.
        return new CustomerXTracker.Builder()
                .addCodigo(getInt(cursor, KEY_CODIGO))
                .addAmount(getDouble(cursor, "AMOUNT"))
                .addDate(getString(cursor, KEY_DATE))
                .addIdentifier(IdentifierTracker.valueOf(getString(cursor, KEY_IDENTIFIER)))
                .build();
    }

    @Override
    public CustomerXTracker getById(String pkId) {
        throw new IllegalArgumentException("Method not implemented!");
    }

    @Override
    public List<CustomerXTracker> getAll() {
        List<CustomerXTracker> trackables = new ArrayList<>();
        Cursor cursor = null;

        try {
            // For example, three rows for one identifier on the same date, with amounts 1, 1 and 2
            // and rowids 4, 7 and 9, come back as one tracker with amount 4 and codigo 9.
            cursor = getReadDb().rawQuery(" SELECT MAX(rowid) AS " + KEY_CODIGO + ", " + KEY_IDENTIFIER + ", " + KEY_TYPE + ", " + KEY_DATE
                    + ", SUM(" + KEY_AMOUNT + ") AS AMOUNT " +
                    " FROM " + TABLE + " GROUP BY " + KEY_IDENTIFIER + ", " + KEY_DATE + "; ", null);

            while (cursor.moveToNext()) {
                trackables.add(bind(cursor));
            }

        } catch (Exception e) {
            GeradorLog.InsereLog(CustomerXRep.class, "CustomerXRep#getAll", e);
        } finally {
            close(cursor);
        }

        return trackables;
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    public boolean insert(CustomerXTracker entity) {
        try {
            // SQLiteDatabase.insert returns -1 on failure, so true means a row was written.
            return getWriteDb().insert(TABLE, null, bindValues(entity)) != -1;
        } catch (Exception e) {
            GeradorLog.InsereLog(CustomerXRep.class, "CustomerXRep#insert", e);
            return false;
        }
    }

    @Override
    public boolean update(CustomerXTracker entity) {
        throw new IllegalArgumentException("Method not implemented!");
    }

    /**
     * Clears the whole table inside a transaction; endTransaction in finally rolls back when
     * setTransactionSuccessful was not reached.
     */
    public boolean deleteAll() {
        try {
            getWriteDb().beginTransaction();
            getWriteDb().delete(TABLE, null, null);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            GeradorLog.InsereLog(CustomerXRep.class, "CustomerXRep#deleteAll", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }

    @Override
    public boolean delete(CustomerXTracker entity) {
        try {
            getWriteDb().beginTransaction();
            // Deletes the rows for the identifier and date pair up to the group's highest rowid
            // (getAll reads it as codigo; CTX_CODIGO itself is never filled), matching the grouping
            // in getAll. Sending one summed tracker therefore clears all the rows it covered and
            // keeps rows inserted later.
            getWriteDb().delete(TABLE, KEY_IDENTIFIER + "=? AND " + KEY_DATE + "=? AND rowid<=?",
                    new String[]{entity.getIdentifier().name(), entity.getDate(), String.valueOf(entity.getCodigo())});
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            GeradorLog.InsereLog(CustomerXRep.class, "CustomerXRep#delete", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }
}
