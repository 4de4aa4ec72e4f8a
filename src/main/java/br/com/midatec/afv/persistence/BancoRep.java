/*
 * Reads a single integer from GUA_BANCO. getVersao returns the first column of the first row, or
 * -1 when the table has no rows. The other Repository overrides return null or false without
 * querying.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.Repository;

import java.util.List;

public class BancoRep extends Repository<String> {
    public static final String TABLE = "GUA_BANCO";
    public static final String KEY_VERSAO = "BNC_VERSAO";

    public static final String[] COLUMNS = {
            KEY_VERSAO
    };

    private static BancoRep sInstance;
    private Context mContext;

    private BancoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy singleton that holds the application context.
     */
    public synchronized static BancoRep getInstance(Context context) {
        if (sInstance == null) sInstance = new BancoRep(context.getApplicationContext());
        return sInstance;
    }

    public int getVersao() {
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            // -1 stands for an empty table, so a caller can tell it apart from a stored value. Any
            // rows after the first are ignored.
            return cursor.moveToNext() ? cursor.getInt(0) : -1;
        } finally {
            close(cursor);
        }
    }

    @Override
    public boolean delete(String entity) {
        return false;
    }

    @Override
    public List<String> getAll() {
        return null;
    }

    @Override
    public String getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected String bind(Cursor cursor) {
        return null;
    }

    @Override
    public boolean insert(String entity) {
        return false;
    }

    @Override
    public boolean update(String entity) {
        return false;
    }
}
