/*
 * Reads expense types (code and description) from the GUA_TIPODESPESA table through the Repository
 * base, which supplies the read database, the column getters and cursor closing. Callers get a
 * single shared instance from getInstance. getAll and getById both query the same COLUMNS
 * projection and turn each row into a TipoDespesa through bind.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.TipoDespesa;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class TipoDespesaRep extends Repository<TipoDespesa> {

    public static final String TABLE = "GUA_TIPODESPESA";

    public static final String KEY_CODIGO = "TDS_CODIGO";
    public static final String KEY_DESCRICAO = "TDS_DESCRICAO";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO};

    private static TipoDespesaRep sInstance;
    private Context mContext;

    private TipoDespesaRep(Context context) {
            mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Keeps the application context instead of the caller's, so the shared instance does not hold
     * an activity. The method is synchronized so two concurrent first calls cannot build two
     * instances.
     */
    public static synchronized TipoDespesaRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TipoDespesaRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean insert(TipoDespesa object) {
        return false;
    }

    @Override
    public boolean update(TipoDespesa object) {
        return false;
    }

    @Override
    public boolean delete(TipoDespesa object) {
        return false;
    }

    @Override
    public List<TipoDespesa> getAll() {

        List<TipoDespesa> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // A null selection returns every row. With no ORDER BY, the rows come in whatever
            // order the database yields.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            // Runs in finally so the cursor is released even if bind throws partway through the
            // rows.
            close(cursor);

        }

        return list;
    }


    @Override
    protected TipoDespesa bind(Cursor cursor) {
        TipoDespesa objeto = new TipoDespesa(
                getString(cursor, KEY_CODIGO),
                getString(cursor, KEY_DESCRICAO)
        );
        return objeto;
    }

    @Override
    public TipoDespesa getById(String id) {
        TipoDespesa objeto = null;
        Cursor cursor = null;
        String[] args = new String[]{id};

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null, null);

            // Only the first matching row is bound. If no row has this code, the method returns
            // null.
            if (cursor.moveToNext()) {
                objeto = bind(cursor);
            }
        } finally {

            close(cursor);

        }

        return objeto;
    }
}
