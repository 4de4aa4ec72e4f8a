/*
 * Records pairs of client code and order number in GUA_CLINUMORDEMCOMPRA and answers whether a
 * given pair is already recorded. insert writes one pair inside a transaction and replaces a
 * conflicting row. hasClienteNumeroOrdem looks for an exact pair. The remaining Repository
 * overrides return false, null or an empty list without touching the table.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ClienteNumeroOrdem;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.Collections;
import java.util.List;

/**
 * Classe para cadastro de numero de ordem dos clientes
 */
public class ClienteNumeroOrdemRep extends  Repository<ClienteNumeroOrdem> {
    public static final String TABLE = "GUA_CLINUMORDEMCOMPRA";
    public static final String KEY_CODIGOCLIENTE = "CNO_CODIGOCLIENTE";
    public static final String KEY_NUMORDEMCOMPRA = "CNO_NUMORDEMCOMPRA";

    private static ClienteNumeroOrdemRep sInstance;
    private Context mContext;

    private ClienteNumeroOrdemRep(Context context) {
        mContext = context;
    }

    /**
     * The two columns make up the whole row, each stored as the entity returns it.
     */
    private ContentValues bindValues(ClienteNumeroOrdem clienteNumeroOrdem) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGOCLIENTE, clienteNumeroOrdem.getCodigoCliente());
        values.put(KEY_NUMORDEMCOMPRA, clienteNumeroOrdem.getNumeroOrdem());
        return values;
    }

    public synchronized static ClienteNumeroOrdemRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ClienteNumeroOrdemRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public boolean delete(ClienteNumeroOrdem entity) {
        return false;
    }

    @Override
    public List<ClienteNumeroOrdem> getAll() {
        // Collections.emptyList() is immutable, so callers cannot add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public ClienteNumeroOrdem getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected ClienteNumeroOrdem bind(Cursor cursor) {
        ClienteNumeroOrdem clienteNumeroOrdem = new ClienteNumeroOrdem();
        clienteNumeroOrdem.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        clienteNumeroOrdem.setNumeroOrdem(getString(cursor, KEY_NUMORDEMCOMPRA));
        return clienteNumeroOrdem;
    }

    @Override
    public boolean update(ClienteNumeroOrdem entity) {
        return false;
    }

    @Override
    public boolean insert(ClienteNumeroOrdem entity) {
        // Starts as true because the row id returned by insertWithOnConflict is not checked; only
        // an exception turns the result false.
        boolean result = true;
        getWriteDb().beginTransaction();
        try {
            ContentValues values = bindValues(entity);
            // If the table has a unique or primary key, CONFLICT_REPLACE removes the clashing row
            // before inserting, so recording the same pair twice does not fail.
            getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            getWriteDb().setTransactionSuccessful();

        } catch (Exception e) {
            MyLog.d("ClienteNumeroOrdem insert error =", e.getMessage());
            result = false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after an
            // exception the insert is rolled back.
            getWriteDb().endTransaction();
        }
        return result;
    }

    public boolean hasClienteNumeroOrdem(String codigoCliente, String numeroOrdem) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // Both values are bound as arguments, so they need no quoting, and a match requires
            // both columns to be equal.
            String sql = "select * from GUA_CLINUMORDEMCOMPRA where CNO_CODIGOCLIENTE = ? and CNO_NUMORDEMCOMPRA = ?";
            cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente, numeroOrdem});
            // Only the row count is used. A query error is logged and reported as false, the same
            // as no match.
            result = cursor.getCount() > 0;
        } catch (Exception e) {
            MyLog.e("hasClienteNumeroOrdem", e);
        } finally {
            close(cursor);
        }
        return result;
    }
}
