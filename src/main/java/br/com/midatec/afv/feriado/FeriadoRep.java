/*
 * Reads and writes holiday rows in the GUA_FERIADOS SQLite table through the shared Repository
 * base, as a single process-wide instance. getFeriados turns every row into a Feriado via bind,
 * and insertOrUpdate turns a Feriado into column values via bindValues, so both mappings must use
 * the same KEY_ columns. Each write runs inside its own transaction, ended in a finally block.
 */
package br.com.midatec.afv.feriado;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class FeriadoRep extends Repository<Feriado> {
    private static FeriadoRep sInstance;
    private Context mContext;
    public static final String TABLE = "GUA_FERIADOS";
    public static final String KEY_CODIGO = "FER_CODIGO";
    public static final String KEY_DIAMES = "FER_DIAMES";

    /**
     * Projection for queries; a column added here also needs a line in bind and bindValues to be
     * read or written.
     */
    public static final String[] COLUMNS = new String[] {
            KEY_CODIGO, KEY_DIAMES
    };

    private FeriadoRep(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity; synchronized so two threads cannot create two instances.
     */
    public static synchronized FeriadoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FeriadoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public boolean insert(Feriado entity) {
        getWriteDb().beginTransaction();

        try {
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            getWriteDb().endTransaction();
        }

        return true;
    }

    /**
     * Returns all holidays in the table's query order, or an empty list when there are no rows;
     * the cursor is closed even if binding throws.
     */
    public List<Feriado> getFeriados() {
        Cursor cursor = null;
        List<Feriado> feriados = new ArrayList<>();
        try {
            cursor = getReadDb().query(
                    TABLE,
                    COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            while (cursor.moveToNext()) {
                Feriado feriado = bind(cursor);
                feriados.add(feriado);
            }
        } finally {
            close(cursor);
        }

        return feriados;
    }

    @Override
    public Feriado getById(String id) {
        return null;
    }

    @Override
    public List<Feriado> getAll() {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Feriado bind(Cursor c) {
        Feriado result = new Feriado();
        result.setCodigo(getInt(c, KEY_CODIGO));
        result.setDiaMes(getString(c, KEY_DIAMES));
        return result;
    }

    private ContentValues bindValues(Feriado feriado) {
        ContentValues result = new ContentValues();
        result.put(KEY_CODIGO, feriado.getCodigo());
        result.put(KEY_DIAMES, feriado.getDiaMes());
        return result;
    }

    @Override
    public boolean update(Feriado entity) {
        return false;
    }

    @Override
    public boolean delete(Feriado entity) {
        return false;
    }

    /**
     * Replaces a conflicting row instead of failing. Returns true only when SQLite reports a row
     * id; exceptions are logged and yield false, and the finally block ends the transaction, which
     * commits only if setTransactionSuccessful was reached.
     */
    public boolean insertOrUpdate(Feriado feriado) {
        try {
            getWriteDb().beginTransaction();
            long id = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(feriado), SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();
            return id != -1;
        } catch (Exception e) {
            MyLog.e(" insert Feriado ");
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }

        return false;
    }
}
