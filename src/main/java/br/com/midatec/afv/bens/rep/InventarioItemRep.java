/*
 * Writes and reads InventarioItem rows of GUA_INVENTARIOITEM, each tied to an Inventario through
 * its client code (CLIENTE) and date (DATA). insert stores one row built by bindValues, deleteAll
 * removes all rows for a client and date, and getAllItens reads them back through bind.
 * InventarioRep.insert calls deleteAll before inserting each item, so saving an inventory again
 * replaces its item list instead of adding to it.
 */
package br.com.midatec.afv.bens.rep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.bens.model.Inventario;
import br.com.midatec.afv.bens.model.InventarioItem;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class InventarioItemRep extends RelationRepository<Inventario, InventarioItem> {

    public static final String TABLE = "GUA_INVENTARIOITEM";

    public static final String KEY_DATA = "DATA";
    public static final String KEY_CLIENTE = "CLIENTE";
    public static final String KEY_PATRIMONIO = "PATRIMONIO";
    public static final String KEY_ISSCAN = "SCAN";

    private static InventarioItemRep sInstance;

    Context mContext;

    private InventarioItemRep() {}

    /**
     * Singleton. Ensure only a single instance is ever created.
     */
    public static synchronized InventarioItemRep getInstance() {
        if (sInstance == null) {
            sInstance = new InventarioItemRep();
        }
        return sInstance;
    }

    @Override
    public boolean insert(Inventario headItem, InventarioItem childItem) {
        ContentValues values = bindValues(headItem, childItem);
        // SQLiteDatabase.insert reports failure by returning -1, so a failed write shows up as
        // false rather than as an exception.
        return getWriteDb().insert(TABLE, null, values) != -1;
    }

    @Override
    public void deleteAll(Inventario headItem) {
        // headItem must not be null here; a client and date with no rows simply deletes nothing.
        getWriteDb().delete(TABLE, KEY_CLIENTE + " = ? and " + KEY_DATA + " = ?", new String[]{
                headItem.getCodigoCliente(),
                headItem.getData()
        });
    }

    @Override
    public List<InventarioItem> getAllItens(Inventario headItem) {
        Cursor cursor = null;
        List<InventarioItem> retorno = new ArrayList<>();
        // A null inventory yields an empty list without a query.
        if (headItem == null) {
            return retorno;
        }
        try {
            String query = "select * from " + TABLE + " where " + KEY_CLIENTE + " = ? and " + KEY_DATA + " = ?";
            cursor = getReadDb().rawQuery(query, new String[] {headItem.getCodigoCliente(), headItem.getData()});
            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return retorno;
    }

    private InventarioItem bind(Cursor cursor){
        InventarioItem retorno = null;

        // Columns are read by position from a select *, so this relies on the table's physical
        // column order; reordering the table changes what is read.
        retorno = new InventarioItem(
                cursor.getString(2),
                cursor.getString(3)
                );

        return retorno;
    }

    private ContentValues bindValues(Inventario inventario, InventarioItem item) {
        ContentValues values = new ContentValues();

        values.put(KEY_CLIENTE, inventario.getCodigoCliente());
        values.put(KEY_DATA, inventario.getData());
        values.put(KEY_PATRIMONIO, item.getItemId());
        // A scanned item is stored as "C" and any other item as "D".
        values.put(KEY_ISSCAN, item.isScan() ? "C" : "D");

        return values;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
