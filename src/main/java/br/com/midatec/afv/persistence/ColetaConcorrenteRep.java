/*
 * Stores ColetaConcorrente records in GUA_COLETACONCORRENTES through one shared instance returned
 * by getInstance. Every read goes through bind, which also loads the record's photos from
 * ColetaFotoRep, so each row read costs one more query. insert runs inside one write transaction.
 * It assigns a code from getUltimoCodigo when the model has none, upserts the row, then stores
 * each photo with ColetaFotoRep and links it with ColetaConcorrenteFotoRep. It returns false
 * without committing when a photo step fails or an exception is thrown. Lookups select by
 * CCR_CODIGO, or by the owning item's code in CCR_CODIGOITEM.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited getReadDb, getWriteDb, close and the typed cursor getters for all
 * database access.
 */
public class ColetaConcorrenteRep extends Repository<ColetaConcorrente> {

    public final static String TABLE = "GUA_COLETACONCORRENTES";
    /**
     * Created on the first getInstance call and handed back on every later one.
     */
    public static ColetaConcorrenteRep sInstance;
    final String KEY_CODIGO = "CCR_CODIGO";
    final String KEY_CODIGOITEM = "CCR_CODIGOITEM";
    private final String KEY_EAN13 = "CCR_EAN13";
    private final String KEY_DESCRICAO = "CCR_DESCRICAO";
    private final String KEY_PRECO = "CCR_PRECO";
    /**
     * Projection used by every query() call here; bind reads these columns by name, so any column
     * bind needs must be listed.
     */
    final String[] COLUMNS = new String[] {KEY_CODIGO, KEY_CODIGOITEM, KEY_EAN13, KEY_DESCRICAO, KEY_PRECO};
    private Context mContext;

    private ColetaConcorrenteRep(Context context) {
        // getInstance passes the application context, so the long-lived instance does not hold on
        // to a shorter-lived one.
        mContext = context;
    }

    /**
     * Includes CCR_CODIGO, so the code must be set before this runs; insert does that when it is
     * 0.
     */
    private ContentValues bindValues(ColetaConcorrente model) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, model.getCodigo());
        values.put(KEY_CODIGOITEM, model.getCodigoItem());
        values.put(KEY_EAN13, model.getEan());
        values.put(KEY_DESCRICAO, model.getDescricao());
        values.put(KEY_PRECO, model.getPreco());
        return values;
    }

    /**
     * synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized ColetaConcorrenteRep getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new ColetaConcorrenteRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    @Deprecated
    public List<ColetaConcorrente> getAll() {
        Cursor cursor = null;
        List<ColetaConcorrente> list = new ArrayList<ColetaConcorrente>();
        try {
            // The cursor is closed in finally even if bind throws partway through the rows.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns the highest CCR_CODIGO plus one. On an empty table coalesce turns the NULL max into
     * 0, giving 1; with codes 3 and 7 present it gives 8.
     */
    public int getUltimoCodigo() {
        Cursor c = null;
        try {
            c = getReadDb().rawQuery("   SELECT                                                             " +
                    "(coalesce(max(CCR_CODIGO), 0) + 1) AS NOVOCODIGO     " +
                    "  FROM GUA_COLETACONCORRENTES", null);

            if (c.moveToFirst()) {
                return getInt(c, "NOVOCODIGO");
            }
        } finally {
            close(c);
        }
        return -1;
    }

    @Override
    public boolean update(ColetaConcorrente model) {
        return false;

    }

    @Override
    protected ColetaConcorrente bind(Cursor cursor) {
        // Builds the model from the cursor's current row, then loads its photos by the code just
        // read.
        ColetaConcorrente tipo = new ColetaConcorrente();
        tipo.setCodigo(getInt(cursor, KEY_CODIGO));
        tipo.setCodigoItem(getInt(cursor, KEY_CODIGOITEM));
        tipo.setEan(getString(cursor, KEY_EAN13));
        tipo.setDescricao(getString(cursor, KEY_DESCRICAO));
        tipo.setPreco(getDouble(cursor, KEY_PRECO));

        tipo.setItemFotoList(ColetaFotoRep.getInstance(getContext()).getFotosConcorrentes(tipo.getCodigo()));

        return tipo;
    }

    /**
     * Deletes only the row with the model's code and returns true if at least one row went away;
     * photo and link rows are left as they are. Exceptions are printed and give false.
     */
    @Override
    public boolean delete(ColetaConcorrente model) {
        boolean result = false;
        String where = KEY_CODIGO + " = ?";
        String[] args = {String.valueOf(model.getCodigo())};
        try {
            result = getWriteDb().delete(TABLE, where, args) > 0;


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public ColetaConcorrente getById(String cod) {
        String where = KEY_CODIGO + " = ?";
        String[] args = {cod};
        ColetaConcorrente model = null;
        Cursor c = getReadDb().query(TABLE, COLUMNS,
                where, args, null, null, null);
        try {
            if (c.moveToNext()) {
                model = bind(c);
            }
        } finally {
            close(c);
        }
        return model;
    }

    /**
     * Lists the records whose CCR_CODIGOITEM equals the item's code, each with its photos loaded.
     */
    public List<ColetaConcorrente> getAll(ColetaItem coletaItem) {
        Cursor cursor = null;
        List<ColetaConcorrente> list = new ArrayList<ColetaConcorrente>();
        try {
            String where = KEY_CODIGOITEM + " = ?";
            String[] whereArgs = {String.valueOf(coletaItem.getCodigo())};
            cursor = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);
            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }



    @Override
    public boolean insert(ColetaConcorrente model) {
        boolean result =  false;
        // A null model returns false before any transaction is opened.
        if (model == null) {
            return result;
        }
        try {
            getWriteDb().beginTransaction();
            // 0 marks an unassigned code. The next code is read inside the same transaction as the
            // insert that uses it.
            if(model.getCodigo() == 0){
                model.setCodigo(getUltimoCodigo());
            }
            // CONFLICT_REPLACE makes this an upsert: a model whose code already exists overwrites
            // that row instead of failing.
            result = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(model), SQLiteDatabase.CONFLICT_REPLACE) != -1;
            // Each photo is stored and then linked. The first failure returns false, and because
            // setTransactionSuccessful is never reached, endTransaction in finally rolls back
            // everything written in this call.
            for(ColetaFoto coletaFoto: model.getItemFotoList()){
                if (!ColetaFotoRep.getInstance(getContext()).insert(coletaFoto)
                        || !ColetaConcorrenteFotoRep.getInstance(getContext()).insert(model, coletaFoto)) {
                    return false;
                }
            }
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
          // Logged, then false; the finally block rolls the transaction back.
          MyLog.d("erro insert ColetaConcorrente ? ", e.getMessage());
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        // The value reflects the main row's insert only, since the photo steps return early on
        // failure instead of changing it.
        return result;
    }
}
