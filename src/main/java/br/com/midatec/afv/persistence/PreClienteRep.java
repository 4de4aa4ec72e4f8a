/*
 * Persists PreCliente records in GUA_RDVCLIENTES through a singleton that holds the application
 * context. insertAll sets enviado to "N" on each client and upserts it through insert, and getAll
 * returns only rows whose enviado is 'E'. delete removes by codigo, while bind and bindValues map
 * the same ten columns in opposite directions.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.PreCliente;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class PreClienteRep extends Repository<PreCliente> {

    public static final String TABLE = "GUA_RDVCLIENTES";

    public static final String KEY_CODIGO = "RDC_CODIGO";
    public static final String KEY_TIPOPESSOA = "RDC_TIPOPESSOA";
    public static final String KEY_RAZAOSOCIAL = "RDC_RAZAOSOCIAL";
    public static final String KEY_CGC = "RDC_CGC";
    public static final String KEY_TELEFONE = "RDC_TELEFONE";
    public static final String KEY_EMAIL = "RDC_EMAIL";
    public static final String KEY_UF = "RDC_UF";
    public static final String KEY_MUNICIPIO = "RDC_MUNICIPIO";
    public static final String KEY_REPRESENTANTE = "RDC_REPRESENTANTE";
    public static final String KEY_ENVIADO = "RDC_ENVIADO";

    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_TIPOPESSOA,
            KEY_RAZAOSOCIAL,
            KEY_CGC,
            KEY_TELEFONE,
            KEY_EMAIL,
            KEY_UF,
            KEY_MUNICIPIO,
            KEY_REPRESENTANTE,
            KEY_ENVIADO
    };

    public static PreClienteRep sInstance;

    private Context mContext;

    private PreClienteRep(Context context) {
        this.mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Keeps the application context rather than the caller's so the singleton holds no Activity;
     * the context on later calls is ignored once the instance exists.
     */
    public static synchronized PreClienteRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreClienteRep(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * The 'E' filter is a literal in the selection, not a bound argument. The method returns an
     * empty list, never null, when nothing matches.
     */
    @Override
    public List<PreCliente> getAll() {
        List<PreCliente> clienteList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_ENVIADO + " = 'E' ", null, null,
                    null, null, null);

            while (cursor.moveToNext()) {
                clienteList.add(bind(cursor));
            }

        } finally {
            close(cursor);
        }

        return clienteList;
    }

    @Override
    public boolean insert(PreCliente preCliente) {
        // beginTransaction sits outside the try, so a failure there propagates to the caller.
        // Inside, the transaction is marked successful even when insertWithOnConflict returned -1,
        // so the outcome travels in inseriu rather than by rollback. CONFLICT_REPLACE overwrites a
        // row that clashes on a unique constraint.
        getWriteDb().beginTransaction();

        boolean inseriu;
        try {
            long result = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(preCliente), SQLiteDatabase.CONFLICT_REPLACE);

            inseriu = result != -1L;
            getWriteDb().setTransactionSuccessful();
        } catch (Exception ex) {
            MyLog.e("insert PreClienteRep", ex);
            // The finally still runs after this return, and endTransaction rolls back because the
            // transaction was never marked successful.
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
        return inseriu;
    }

    private ContentValues bindValues(PreCliente preCliente) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO, preCliente.getCodigo());
        values.put(KEY_RAZAOSOCIAL, preCliente.getRazaoSocial());
        values.put(KEY_TIPOPESSOA, preCliente.getTipoPessoa());
        values.put(KEY_CGC, preCliente.getCnpj());
        values.put(KEY_TELEFONE, preCliente.getTelefone());
        values.put(KEY_EMAIL, preCliente.getEmail());
        values.put(KEY_UF, preCliente.getUF());
        values.put(KEY_MUNICIPIO, preCliente.getMunicipio());
        values.put(KEY_REPRESENTANTE, preCliente.getRepresentante());
        values.put(KEY_ENVIADO, preCliente.getEnviado());
        return values;
    }

    /**
     * Each client goes through insert in its own transaction, so one failure does not undo the
     * others. The &= keeps the loop running and yields false if any insert failed. Example: three
     * clients with the second failing returns false while the first and third stay stored.
     * setEnviado changes the caller's objects.
     */
    public boolean insertAll(List<PreCliente> preClienteList){
        boolean executou = true;
        for (PreCliente cliente : preClienteList){
            cliente.setEnviado("N");
            executou &= insert(cliente);
        }
        return executou;
    }

    @Override
    public boolean update(PreCliente preCliente) {
        return false;
    }

    @Override
    public boolean delete(PreCliente preCliente) {
        // Runs without an explicit transaction and returns true only if at least one row had that
        // codigo; an exception is logged and gives false.
        boolean excluido;
        try {
            excluido = getWriteDb().delete(TABLE, KEY_CODIGO + " = ?", new String[]{
                    preCliente.getCodigo()}) > 0;
        } catch (Exception ex) {
            MyLog.e("delete PreClienteRep", ex);
            return false;
        }
        return excluido;
    }

    @Override
    public PreCliente getById(String id) {
        return null;
    }

    @Override
    protected PreCliente bind(Cursor cursor) {
        PreCliente preCliente = new PreCliente();

        preCliente.setCodigo(getString(cursor, KEY_CODIGO));
        preCliente.setRazaoSocial(getString(cursor, KEY_RAZAOSOCIAL));
        preCliente.setTipoPessoa(getString(cursor, KEY_TIPOPESSOA));
        preCliente.setCnpj(getString(cursor, KEY_CGC));
        preCliente.setTelefone(getString(cursor, KEY_TELEFONE));
        preCliente.setEmail(getString(cursor, KEY_EMAIL));
        preCliente.setUF(getString(cursor, KEY_UF));
        preCliente.setMunicipio(getString(cursor, KEY_MUNICIPIO));
        preCliente.setRepresentante(getString(cursor, KEY_REPRESENTANTE));
        preCliente.setEnviado(getString(cursor, KEY_ENVIADO));

        return preCliente;
    }
}
