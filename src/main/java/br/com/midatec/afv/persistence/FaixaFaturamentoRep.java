/*
 * Reads income-range rows from GUA_FAIXAFATURAMENTO through one shared repository instance, and
 * writes nothing. getById and getAll each open a read cursor, map each row through bind, and close
 * the cursor in a finally block. A query error is not caught here, so it reaches the caller. The
 * Context given to the first getInstance call decides which application context the instance uses
 * for the database.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.FaixaFaturamento;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class FaixaFaturamentoRep extends Repository<FaixaFaturamento> {

    // Table
    public static final String TABLE = "GUA_FAIXAFATURAMENTO";

    // Columns
    public static final String KEY_CODIGO = "FXF_CODIGO";
    public static final String KEY_DE = "FXF_DE";
    public static final String KEY_ATE = "FXF_ATE";
    public static final String KEY_DESCRICAO = "FXF_DESCRICAO";

    /**
     * Both queries use this projection. bind reads every one of these columns by name, so a column
     * dropped here breaks bind.
     */
    public static final String[] COLUMNS = new String[]{KEY_CODIGO, KEY_DE, KEY_ATE,
            KEY_DESCRICAO};

    // Singleton
    private static FaixaFaturamentoRep sInstance;

    private Context mContext;

    private FaixaFaturamentoRep(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context counts, and later arguments are ignored. Storing the
     * application context keeps the singleton from holding on to a short-lived Activity.
     */
    public synchronized static FaixaFaturamentoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaixaFaturamentoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * The table is read-only through this class: insert, delete and update return false without
     * running any SQL.
     */
    @Override
    public boolean insert(FaixaFaturamento faixaFaturamento) {
        return false;
    }

    @Override
    public boolean delete(FaixaFaturamento faixaFaturamento) {
        return false;
    }

    @Override
    public boolean update(FaixaFaturamento faixaFaturamento) {
        return false;
    }

    @Override
    public FaixaFaturamento getById(String codigo) {
        // A null code returns null at once, without opening a cursor.
        if (codigo == null) return null;

        Cursor cursor = null;

        try {
            String[] selectionArgs = new String[]{codigo};
            String selection = KEY_CODIGO + " = ?";

            cursor = getReadDb().query(TABLE, COLUMNS, selection, selectionArgs, null, null,
                    null);

            // Only the first matching row is used. If several rows share the code, the rest are
            // ignored.
            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return null;
    }

    @Override
    public List<FaixaFaturamento> getAll() {
        Cursor cursor = null;
        List<FaixaFaturamento> faixas = new ArrayList<>();

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null,
                    null);

            while (cursor.moveToNext()) {
                faixas.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return faixas;
    }

    @Override
    protected FaixaFaturamento bind(Cursor cursor) {
        FaixaFaturamento faixa = new FaixaFaturamento();

        faixa.setCodigo(getString(cursor, KEY_CODIGO));
        faixa.setDe(getDouble(cursor, KEY_DE));
        faixa.setAte(getDouble(cursor, KEY_ATE));
        faixa.setDescricao(getString(cursor, KEY_DESCRICAO));

        return faixa;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

}
