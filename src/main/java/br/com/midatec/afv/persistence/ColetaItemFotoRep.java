/*
 * Maintains the GUA_COLETAITEMFOTO link table, which pairs a ColetaItem code with a ColetaFoto
 * code; ColetaFotoRep.getFotosItens joins through it to load an item's photos. ColetaItemRep calls
 * insert for each photo after storing it, and deleteAll when it removes an item. Both methods open
 * their own transaction, which nests inside the caller's. One instance built from the application
 * context is shared through getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class ColetaItemFotoRep extends RelationRepository<ColetaItem, ColetaFoto> {
    public final static String TABLE = "GUA_COLETAITEMFOTO";
    private static ColetaItemFotoRep sInstance;

    private final String KEY_CODIGOITEM = "ITF_CODIGOITEM";
    private final String KEY_CODIGOFOTO = "ITF_CODIGOFOTO";
    final String[] COLUMNS = new String[] {KEY_CODIGOITEM, KEY_CODIGOFOTO};
    private Context mContext;

    private ColetaItemFotoRep(Context context) {
        mContext = context;
    }

    public static synchronized ColetaItemFotoRep getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new ColetaItemFotoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public List<ColetaFoto> getAllItens(ColetaItem parentModel) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Removes every link of the item in one statement. Errors are logged and swallowed, so the
     * caller gets no signal, and the rollback leaves the links in place.
     */
    @Override
    public void deleteAll(ColetaItem parentModel) {
        getWriteDb().beginTransaction();
        String where = KEY_CODIGOITEM + " = ?";
        String[] args = {String.valueOf(parentModel.getCodigo())};
        try {
            getWriteDb().delete(TABLE, where, args);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAll ColetaItemFotoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    public boolean insert(ColetaItem parentModel, ColetaFoto model) {
        boolean result = false;
        try {
            getReadDb().beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_CODIGOITEM, parentModel.getCodigo());
            values.put(KEY_CODIGOFOTO, model.getCodigo());
            long id = getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            result = id != -1;

            getReadDb().setTransactionSuccessful();
        } catch (Exception e) {
            // Exceptions are logged and leave the result false.
            MyLog.d("erro insert ColetaItemFotoRep ? ", e.getMessage());
        } finally {
            getWriteDb().endTransaction();
        }
        return result;
    }
}
