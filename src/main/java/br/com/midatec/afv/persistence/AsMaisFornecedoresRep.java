/*
 * Gives read-only access to the supplier codes in GUA_ASMAISFORNECEDORES, one code per row. getAll
 * queries the whole table and turns each row into an AsMaisFornecedor through bind. delete, insert
 * and update return false without touching the database, and getById returns null.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.AsMaisFornecedor;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class AsMaisFornecedoresRep extends Repository<AsMaisFornecedor> {
    /// As Mais Fornecedores
    public static final String TABLE = "GUA_ASMAISFORNECEDORES";
    public static final String KEY_CODIGO_FORNECEDOR = "MAM_CODIGO_FORNECEDOR";

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static AsMaisFornecedoresRep sInstance;
    private Context mContext;

    private AsMaisFornecedoresRep(Context context) {
        mContext = context;
    }

    /**
     * Lazy creation is synchronized, and the application context is kept so that no Activity is
     * retained.
     */
    public synchronized static AsMaisFornecedoresRep getInstance(Context context) {
        if (sInstance == null) sInstance = new AsMaisFornecedoresRep(context.getApplicationContext());
        return sInstance;
    }

    public static final String[]  COLUMNS = {
            KEY_CODIGO_FORNECEDOR
    };

    @Override
    public boolean delete(AsMaisFornecedor entity) {
        return false;
    }

    @Override
    public List<AsMaisFornecedor> getAll() {
        List<AsMaisFornecedor> result = new ArrayList<>();

        Cursor cursor = null;

        try {
            // An unfiltered query: an empty table yields an empty list, not null.
            cursor = getReadDb().query(TABLE,
                    COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    null);

            while (cursor.moveToNext()) {
                AsMaisFornecedor item = bind(cursor);
                result.add(item);
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    @Override
    public AsMaisFornecedor getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected AsMaisFornecedor bind(Cursor cursor) {
        // Each row carries only the supplier code, which is passed straight to the constructor.
        return new AsMaisFornecedor(getString(cursor, KEY_CODIGO_FORNECEDOR));
    }

    @Override
    public boolean insert(AsMaisFornecedor entity) {
        return false;
    }

    @Override
    public boolean update(AsMaisFornecedor entity) {
        return false;
    }
}
