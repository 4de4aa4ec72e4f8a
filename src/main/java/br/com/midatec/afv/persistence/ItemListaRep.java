/*
 * Stores the products of a list in the GUA_LISTAITENS table through a process-wide singleton that
 * gives the inherited RelationRepository database helpers the application context. Reads
 * (getCount, getAllItens) select rows by list code, and bind maps each cursor row back to an
 * ItemLista. insert goes the other way through bindValues. deleteAll clears a whole list inside a
 * transaction, so a list can be emptied and then refilled by repeated insert calls.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ItemListaRep extends RelationRepository<Lista, ItemLista> {

    private static final String TABLE = "GUA_LISTAITENS";
    private static final String KEY_CODIGOLIST = "LIT_CODIGOLISTAGUARANI";
    private static final String KEY_CODIGOPRODUTO = "LIT_CODIGOPRODUTO";
    private static final String KEY_QUANTIDADE = "LIT_QUANTIDADE";
    private static final String KEY_EMBALAGEM = "LIT_EMBALAGEM";
    private static final String KEY_PRECOVENDA = "LIT_PRECOVENDA";

    /**
     * This is the projection used by getAllItens; bind passes column names rather than positions,
     * so reordering the array does not change how rows are read.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_CODIGOLIST,
            KEY_CODIGOPRODUTO,
            KEY_QUANTIDADE,
            KEY_EMBALAGEM,
            KEY_PRECOVENDA
    };

    private static ItemListaRep sInstance;
    private final Context mContext;

    private ItemListaRep(Context context) {
        this.mContext = context;
    }

    public static ItemListaRep getInstance(Context pContext) {
        if (sInstance == null) {
            // Only the application context is kept, so the long-lived singleton holds no reference
            // to an Activity.
            sInstance = new ItemListaRep(pContext.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    public int getCount(String codigoLista) {
        int count = 0;
        String selection = KEY_CODIGOLIST + "  = ? ";
        String[] selectionArgs = {codigoLista};
        Cursor cursor = null;
        try {
            // COUNT(*) always yields exactly one row, so a list with no items gives 0 rather than
            // an empty cursor; for example, three rows with list code "10" give 3. The orderBy
            // argument has no effect on a single aggregate row.
            cursor = getReadDb().query(
                    TABLE,
                    new String[]{"COUNT(*)"},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    KEY_CODIGOLIST);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            close(cursor);
        }
        return count;
    }

    @Override
    public void deleteAll(Lista pedido) {
        String whereClause = KEY_CODIGOLIST + " = ?";

        // The delete runs in a transaction. If getCodigo() or delete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back. The error is only
        // logged, so the caller is not told that nothing was removed, and a null pedido ends up
        // here as a logged NullPointerException.
        getWriteDb().beginTransaction();
        try {
            String[] whereArgs = {pedido.getCodigo()};
            getWriteDb().delete(TABLE, whereClause, whereArgs);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAll ItemPromocaoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    public List<ItemLista> getAllItens(Lista lista) {
        Cursor cursor = null;
        List<ItemLista> itemListas = new ArrayList<>();
        String selection = KEY_CODIGOLIST + "  = ? ";
        String[] selectionArgs = {lista.getCodigo()};
        try {
            cursor = getReadDb().query(
                    TABLE,
                    COLUMNS,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    KEY_CODIGOLIST);
            // Rows come back ordered by list code; an unknown code yields an empty list, never
            // null.
            while (cursor.moveToNext()) {
                itemListas.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return itemListas;
    }

    @Override
    public boolean insert(Lista lista, ItemLista itemLista) {
        boolean status = false;
        try {
            // CONFLICT_REPLACE makes a row that clashes with an existing unique key overwrite it
            // instead of failing. insertWithOnConflict returns -1 on failure and any exception is
            // swallowed, so false covers both cases. The list column comes from the item itself
            // through bindValues.
            long ret = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(itemLista), SQLiteDatabase.CONFLICT_REPLACE);
            status = ret != -1;
        } catch (Exception ignore) {
        }
        return status;
    }

    private ContentValues bindValues(ItemLista itemLista) {
        ContentValues values = new ContentValues();

        values.put(KEY_CODIGOLIST, itemLista.getCodigoLista());
        values.put(KEY_CODIGOPRODUTO, itemLista.getCodigoProduto());
        values.put(KEY_QUANTIDADE, itemLista.getQuantidade());
        // Packaging is written in its string form and read back through setEmbalagem(String) in
        // bind, so the two must stay in the same format.
        values.put(KEY_EMBALAGEM, itemLista.getStringEmbalagem());
        values.put(KEY_PRECOVENDA, itemLista.getPrecoVenda());

        return values;
    }

    private ItemLista bind(Cursor cursor) {
        ItemLista itemLista = new ItemLista(
                getString(cursor, KEY_CODIGOLIST),
                getString(cursor, KEY_CODIGOPRODUTO)
        );
        itemLista.setQuantidade(getInt(cursor, KEY_QUANTIDADE));
        itemLista.setEmbalagem(getString(cursor, KEY_EMBALAGEM));
        itemLista.setPrecoVenda(getDouble(cursor, KEY_PRECOVENDA));
        return itemLista;
    }
}
