/*
 * Singleton repository for the GUA_HORARIOTRABALHO table, mapping each row to a HorarioTrabalho.
 * Writes go through insertOrUpdate, which replaces a conflicting row inside a transaction using
 * bindValues for the columns. Reads go through getHorariosTrabalho, which loads every row and
 * converts it with bind. The instance keeps the application context, which the inherited
 * Repository uses through getContext.
 */
package br.com.midatec.afv.app.horario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class HorarioTrabalhoRep extends Repository<HorarioTrabalho> {

    private Context mContext;
    /**
     * Created lazily by getInstance and shared for the whole process.
     */
    private static HorarioTrabalhoRep sInstance;

    public static final String TABLE               = "GUA_HORARIOTRABALHO";

    public static final String KEY_CODIGO          = "HTR_CODIGO";
    public static final String KEY_DIASEMANA       = "HTR_DIASEMANA";
    public static final String KEY_HORARIOINICIAL  = "HTR_HORARIOINICIAL";
    public static final String KEY_INICIOINTERVALO = "HTR_INICIOINTERVALO";
    public static final String KEY_FIMINTERVALO    = "HTR_FIMINTERVALO";
    public static final String KEY_HORARIOFINAL    = "HTR_HORARIOFINAL";

    /**
     * Column list passed to the query; it names the same six columns that bind and bindValues use.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_DIASEMANA,
            KEY_HORARIOINICIAL,
            KEY_INICIOINTERVALO,
            KEY_FIMINTERVALO,
            KEY_HORARIOFINAL
    };


    private HorarioTrabalhoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls still create one instance; the application context is
     * stored, so no Activity is kept alive.
     */
    public static synchronized HorarioTrabalhoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HorarioTrabalhoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(HorarioTrabalho modelo) {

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
     * CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one. On an
     * exception the transaction is never marked successful, so endTransaction rolls it back and
     * false is returned; on success, finally still ends the transaction before true is returned.
     */
    public boolean insertOrUpdate(HorarioTrabalho item) {

        try {

            getWriteDb().beginTransaction();

            getWriteDb().insertWithOnConflict(TABLE, null, bindValues(item), SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            MyLog.e(" insert HorarioTrabalho ");
            e.printStackTrace();
        } finally {
            getWriteDb().endTransaction();
        }

        return false;
    }

    @Override
    public boolean update(HorarioTrabalho modelo) {
        return false;
    }

    @Override
    public boolean delete(HorarioTrabalho modelo) {
        return false;
    }

    @Override
    public HorarioTrabalho getById(String id) {
        return null;
    }

    /**
     * With no selection, every row is returned in the database's order; an empty table gives an
     * empty list. The cursor is closed in finally even when bind throws; query errors are not
     * caught and reach the caller.
     */
    public List<HorarioTrabalho> getHorariosTrabalho() {

        List<HorarioTrabalho> horarioTrabalhoList = new ArrayList<>();
        Cursor cursor = null;

        try{

            cursor = getReadDb()
                    .query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {

                HorarioTrabalho horarioTrabalho = bind(cursor);
                horarioTrabalhoList.add(horarioTrabalho);

            }

        }finally {
            close(cursor);
        }

        return horarioTrabalhoList;
    }

    @Override
    public List<HorarioTrabalho> getAll() {
        return null;
    }

    @Override
    protected HorarioTrabalho bind(Cursor cursor) {

        // Copies each column into a new object, with the code as int and the other fields as
        // strings.
        HorarioTrabalho modelo = new HorarioTrabalho();
        modelo.setCodigo(getInt(cursor, KEY_CODIGO));
        modelo.setDiaSemana( getString(cursor, KEY_DIASEMANA));
        modelo.setHorarioInicial(getString(cursor, KEY_HORARIOINICIAL));
        modelo.setIncioIntervalo(getString(cursor, KEY_INICIOINTERVALO));
        modelo.setFimIntervalo(getString(cursor, KEY_FIMINTERVALO));
        modelo.setHorarioFinal(getString(cursor, KEY_HORARIOFINAL));

        return modelo;
    }

    private ContentValues bindValues(HorarioTrabalho modelo){

        // Keys match the table columns; null fields are stored as NULL values.
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, modelo.getCodigo());
        values.put(KEY_DIASEMANA, modelo.getDiaSemana());
        values.put(KEY_HORARIOINICIAL, modelo.getHorarioInicial());
        values.put(KEY_INICIOINTERVALO, modelo.getIncioIntervalo());
        values.put(KEY_FIMINTERVALO, modelo.getFimIntervalo());
        values.put(KEY_HORARIOFINAL, modelo.getHorarioFinal());

        return values;
    }
}
