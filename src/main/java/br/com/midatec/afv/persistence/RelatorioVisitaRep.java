/*
 * Reads and writes visit-report headers kept in GUA_RDVGRADE, looked up by their date column,
 * through the shared Repository base. Writes go through insert, which replaces a conflicting row,
 * and update reuses it, so both act as an upsert. Reading a header with getPorData also loads its
 * item list from ItemRelatorioVisitaRep inside bind. permiteIniciar checks for reports from
 * earlier days that were never sent.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.RelatorioVisita;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class RelatorioVisitaRep extends Repository<RelatorioVisita> {

    public static final String TABLE = "GUA_RDVGRADE";

    public static final String KEY_DATA = "RDG_DATA";
    public static final String KEY_OBS = "RDG_OBS";
    public static final String KEY_ENVIADO = "RDG_ENVIADO";
    public static final String KEY_FINALIZADO = "RDG_FINALIZADO";

    private static RelatorioVisitaRep sInstance;

    /**
     * Projection used by getPorData's query; it must include every column bind reads.
     */
    public static final String[] COLUMNS = new String[]{KEY_DATA, KEY_OBS, KEY_ENVIADO, KEY_FINALIZADO};

    private Context mContext;

    private RelatorioVisitaRep(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates one shared instance that holds the application context, so the singleton
     * never keeps an Activity context alive; synchronized so concurrent first calls cannot build
     * two.
     */
    public static synchronized RelatorioVisitaRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RelatorioVisitaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Writes the report inside a transaction with REPLACE conflict resolution, so a row clashing
     * on a unique key is removed and this one written in its place. Returns false if SQLite
     * returns -1 or an exception is thrown; in that case setTransactionSuccessful is skipped and
     * endTransaction rolls back.
     */
    @Override
    public boolean insert(RelatorioVisita relatorioVisita) {
        boolean result = true;

        getWriteDb().beginTransaction();
        try {
            result = -1L != getWriteDb().insertWithOnConflict(TABLE, null, bindValues(relatorioVisita),
                    SQLiteDatabase.CONFLICT_REPLACE);

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("insert RelatovioVisitaRep", e);
            result = false;
        } finally {
            getWriteDb().endTransaction();
        }
        return result;
    }

    private ContentValues bindValues(RelatorioVisita relatorioVisita) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_DATA, relatorioVisita.getData());
        contentValues.put(KEY_OBS, relatorioVisita.getObservacao());
        contentValues.put(KEY_ENVIADO, relatorioVisita.getEnviado());
        contentValues.put(KEY_FINALIZADO, relatorioVisita.getFinalizado());

        return contentValues;
    }

    /**
     * A null report returns false; otherwise the write is the same upsert as insert.
     */
    @Override
    public boolean update(RelatorioVisita relatorioVisita) {
        if (relatorioVisita == null) {
            return false;
        } else {
            return insert(relatorioVisita);
        }
    }

    @Override
    public boolean delete(RelatorioVisita relatorioVisita) {
        return false;
    }

    /**
     * Builds a report from the current row, then asks ItemRelatorioVisitaRep for its items, so
     * each bound row costs one extra item lookup.
     */
    @Override
    protected RelatorioVisita bind(Cursor c) {
        RelatorioVisita relatorioVisita = new RelatorioVisita();

        relatorioVisita.setData(getString(c, KEY_DATA));
        relatorioVisita.setObservacao(getString(c, KEY_OBS));
        relatorioVisita.setEnviado(getString(c, KEY_ENVIADO));
        relatorioVisita.setFinalizado(getString(c, KEY_FINALIZADO));

        relatorioVisita.setItensRelatorioVisita(ItemRelatorioVisitaRep.getInstance(mContext)
                .getAllItens(relatorioVisita));
        return relatorioVisita;
    }

    @Override
    public RelatorioVisita getById(String s) {
        return null;
    }

    @Override
    public List<RelatorioVisita> getAll() {
        return null;
    }

    /**
     * Returns the first row matching strData, or null when none does; the cursor is closed in
     * finally even when bind throws.
     */
    public RelatorioVisita getPorData(String strData) {
        String where = getWhereClause(KEY_DATA);

        String[] whereArgs = new String[]{strData};
        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);
            while (c.moveToNext()) return bind(c);
        } finally {
            close(c);
        }
        return null;
    }

    public void updateItem(Empresa cia, Cliente cli, Pedido pedido) {

    }

    public boolean permiteIniciar() {
        Cursor c = null;
        String sql = "";
        sql += "SELECT count( * ) as COUNT ";
        sql += "  FROM GUA_RDVGRADE ";
        // strftime truncates both sides to a day before julianday compares them, so only rows
        // dated before today count; a report dated today, or one already sent, does not block.
        // SQLite's 'now' is UTC, and a date strftime cannot parse yields NULL and is not counted.
        sql += "WHERE RDG_ENVIADO = 'N' AND        julianday(strftime('%Y-%m-%d', RDG_DATA) ) < julianday(strftime('%Y-%m-%d', 'now') )";
        try {
            c = getReadDb().rawQuery(sql, null);
            // A count query returns one row, so the loop reads it once; permite stays false only
            // if no row comes back. Example: one unsent report from yesterday gives COUNT 1, so
            // the result is false.
            boolean permite = false;
            while (c.moveToNext()) {
                permite = c.getInt(c.getColumnIndex("COUNT")) <= 0;
                break;
            }

            return permite;

        } finally {
            close(c);
        }
    }

}
