/*
 * Saves an Inventario header in GUA_INVENTARIO together with its items, and tells whether a client
 * has an inventory with STATUS 'S' for today. insert works in one transaction on the write
 * database: it clears the items already stored for the same client and date through
 * InventarioItemRep, writes the header with replace-on-conflict, inserts each item of the model,
 * and marks the transaction successful only when no exception was thrown. The shared instance gets
 * its mContext from InventarioRep_MembersInjector.
 */
package br.com.midatec.afv.bens.rep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.bens.model.Inventario;
import br.com.midatec.afv.bens.model.InventarioItem;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.DataUtil;

import java.util.List;

public class InventarioRep extends Repository<Inventario> {

    public static final String TABLE = "GUA_INVENTARIO";

    public static final String KEY_DATA = "DATA";
    public static final String KEY_CLIENTE = "CLIENTE";
    public static final String KEY_STATUS = "STATUS";
    public static final String KEY_ENVIADO = "ENVIADO";
    public static final String KEY_REPRESENTANTE = "REPRESENTANTE";

    private static InventarioRep sInstance;

    Context mContext;

    private InventarioRep() {}

    /**
     * Singleton. Ensure only a single instance is ever created.
     */
    public static synchronized InventarioRep getInstance() {
        if (sInstance == null) {
            sInstance = new InventarioRep();
        }
        return sInstance;
    }

    @Override
    protected Inventario bind(Cursor cursor) {
        return null;
    }

    @Override
    public boolean update(Inventario model) {
        return false;
    }

    @Override
    public boolean insert(Inventario model) {
        boolean success = true;
        getWriteDb().beginTransaction();
        try {
            // Old items go first so a resave replaces the list: if 5 items are stored for a client
            // and date and the inventory is resaved with 3, 3 rows are left.
            InventarioItemRep.getInstance().deleteAll(model);
            ContentValues values = bindValues(model);
            // If the header clashes with an existing row on a unique key, that row is removed and
            // this one is written.
            getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            InventarioItemRep itemRep = InventarioItemRep.getInstance();
            // The model's item list must not be null; an empty list stores only the header.
            for (InventarioItem item : model.getInventarioItemList()) {
                itemRep.insert(model, item);
            }

            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            // Any exception is logged and turns into false; because setTransactionSuccessful was
            // skipped, endTransaction rolls the transaction back.
            success = false;
            GuaLog.getInstance().d("InventarioRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
        return success;
    }

    @Override
    public boolean delete(Inventario model) {
        return false;
    }

    @Override
    public List<Inventario> getAll() {
        return null;
    }

    @Override
    public Inventario getById(String id) {
        return null;
    }

    private ContentValues bindValues(Inventario inventario) {
        ContentValues values = new ContentValues();

        values.put(KEY_DATA, inventario.getData());
        values.put(KEY_CLIENTE, inventario.getCodigoCliente());
        values.put(KEY_STATUS, inventario.getStatus());
        values.put(KEY_ENVIADO, inventario.getEnviado());
        // The representative comes from the global Param, not from the model.
        values.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());

        return values;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }


    public boolean temIventarioHoje(Cliente cliente) {
        String andClause = KEY_STATUS + " = 'S' and " + KEY_DATA + " = ? and " + KEY_CLIENTE + " = ?";
        // Matches only when the stored DATA text equals DataUtil.getHoje() exactly; cliente must
        // not be null.
        String[] args = {DataUtil.getHoje(), cliente.getCodigoCliente()};
        Cursor cursor = null;
        try {
            String query = "select * from " + TABLE + " where " + andClause;
            cursor = getReadDb().rawQuery(query, args);
            return cursor.getCount() > 0;
        } finally {
            close(cursor);
        }
    }
}
