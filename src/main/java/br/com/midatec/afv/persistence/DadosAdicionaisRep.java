/*
 * Stores extra per-client field contents in GUA_DADOSADICIONAIS, where each row pairs a client
 * code with a content value. A single shared instance from getInstance holds the application
 * context. Reads turn rows into DadosAdicionais through bind, and insert writes the reverse
 * mapping from bindValues inside a transaction.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class DadosAdicionaisRep extends Repository<DadosAdicionais> {
    public final static String TABLE = "GUA_DADOSADICIONAIS";

    public static final String KEY_CLIENTECODIGO = "CDA_CLIENTE";
    public static final String KEY_CODCAMPO = "CDA_CONTCAMPO";

    private final static String[] COLUMNS = {
            KEY_CLIENTECODIGO,
            KEY_CODCAMPO
    };

    private Context mContext;
    private static DadosAdicionaisRep sInstance;

    private DadosAdicionaisRep(Context context){
        mContext = context;
    }

    /**
     * Synchronized lazy singleton that keeps the application context; the context argument on
     * later calls is ignored.
     */
    public static synchronized DadosAdicionaisRep getInstance(Context context){
        if (sInstance == null){
            sInstance = new DadosAdicionaisRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public List<DadosAdicionais> getAll() {
        List<DadosAdicionais> dadosAdicionais = new ArrayList<>();

        Cursor cursor = null;
        try{
            cursor = getReadDb().query(DadosAdicionaisRep.TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()){
                dadosAdicionais.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }
        return dadosAdicionais;
    }

    /**
     * Rows for one client code, in the order SQLite yields them. SELECT * works here because bind
     * fetches both fields by column name. Returns an empty ArrayList when the client has no rows.
     */
    public ArrayList<DadosAdicionais> getAllPorCliente(String clienteCodigo){
        ArrayList<DadosAdicionais> dadosAdicionais = new ArrayList<>();

        String[] params = new String[]{clienteCodigo};

        Cursor cursor = null;

        try{
            String slq = "SELECT * FROM " + TABLE + " WHERE " + KEY_CLIENTECODIGO + " = ? ";
            cursor = getReadDb().rawQuery(slq, params);
            while (cursor.moveToNext()){
                dadosAdicionais.add(bind(cursor));
            }
        }
        finally {
            close(cursor);
        }
        return dadosAdicionais;
    }

    @Override
    public DadosAdicionais getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean update(DadosAdicionais item) {
        return false;
    }

    @Override
    public boolean delete(DadosAdicionais item) {
        return false;
    }

    @Override
    protected DadosAdicionais bind(Cursor cursor) {
        DadosAdicionais dadosAdicionais = new DadosAdicionais();
        dadosAdicionais.setClienteCodigo(getString(cursor, KEY_CLIENTECODIGO));
        dadosAdicionais.setCampoConteudo(getString(cursor, KEY_CODCAMPO));

        return dadosAdicionais;
    }

    /**
     * Inverse of bind over the same two columns, so a value read by getAllPorCliente can be
     * written back unchanged.
     */
    private ContentValues bindValues(DadosAdicionais dadosAdicionais){
        ContentValues values = new ContentValues();

        values.put(KEY_CLIENTECODIGO, dadosAdicionais.getClienteCodigo());
        values.put(KEY_CODCAMPO, dadosAdicionais.getCampoConteudo());

        return values;
    }

    /**
     * beginTransaction runs before the try, so a failure there propagates instead of returning
     * false. With CONFLICT_REPLACE, a row clashing with a unique key of the table is replaced. On
     * an exception the message goes to MyLog and false is returned. endTransaction in finally then
     * rolls back, since setTransactionSuccessful was not reached.
     */
    @Override
    public boolean insert(DadosAdicionais item) {
        getWriteDb().beginTransaction();

        try{
            ContentValues values = bindValues(item);

            getWriteDb().insertWithOnConflict(DadosAdicionaisRep.TABLE, null, values,  SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();

        }catch (Exception ex){
            MyLog.d("DadosAdicionais insert error =", ex.getMessage());

            return false;
        }finally {
            getWriteDb().endTransaction();
        }

        return true;
    }
}
