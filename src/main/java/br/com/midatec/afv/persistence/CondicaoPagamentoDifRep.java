/*
 * Reads rows of GUA_CONDPGTODIF into CondicaoPagamentoDif objects and switches their CPD_UTILIZADO
 * flag between "S" and "N". getAll returns only rows whose flag is not "S". Marking a code with
 * updateMarcado therefore drops it from later getAll results, and updateDesMarcado brings it back.
 * One process-wide instance comes from getInstance, and reads and writes go through the inherited
 * read and write database handles.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.CondicaoPagamentoDif;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamentoDifRep extends Repository<CondicaoPagamentoDif> {

    public static final String TABLE = "GUA_CONDPGTODIF";

    public static final String KEY_CODIGO = "CPD_CODIGO";
    public static final String KEY_NUMERODIAS = "CPD_NUMERODIAS";
    public static final String KEY_PERCDEBVERBA = "CPD_PERCDEBVERBA";
    public static final String KEY_UTILIZADO = "CPD_UTILIZADO";

    public static final String[] COLUMNS = new String[] {
            KEY_CODIGO,
            KEY_NUMERODIAS,
            KEY_PERCDEBVERBA,
            KEY_UTILIZADO
    };

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still end up
     * sharing a single instance.
     */
    private static CondicaoPagamentoDifRep sInstance;
    private Context mContext;

    public static synchronized CondicaoPagamentoDifRep getInstance(Context context) {

        if (sInstance == null) {
            // Stores the application context rather than the caller's. The shared instance then
            // does not keep a short-lived context such as an Activity reachable.
            sInstance = new CondicaoPagamentoDifRep(context.getApplicationContext());
        }

        return sInstance;
    }

    private CondicaoPagamentoDifRep(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean insert(CondicaoPagamentoDif obj) {
        return false;
    }

    @Override
    public boolean update(CondicaoPagamentoDif obj) {
        return false;
    }

    @Override
    public boolean delete(CondicaoPagamentoDif obj) {
        return false;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected CondicaoPagamentoDif bind(Cursor cursor) {

        CondicaoPagamentoDif obj = new CondicaoPagamentoDif();
        obj.setCodigo(getString(cursor, KEY_CODIGO));
        obj.setNumeroDias(getInt(cursor, KEY_NUMERODIAS));
        obj.setPercDebitoVerba(getDouble(cursor, KEY_PERCDEBVERBA));
        obj.setUtilizado(getString(cursor, KEY_UTILIZADO));
        return obj;
    }

    @Override
    public CondicaoPagamentoDif getById(String id) {
        return null;
    }

    @Override
    public List<CondicaoPagamentoDif> getAll() {

        List<CondicaoPagamentoDif> allItens = new ArrayList<>();

        // Under SQL comparison rules a NULL flag also fails this test. Only rows with a non-null
        // value other than "S" come back, so a NULL row is returned by neither getAll nor any
        // other read here.
        String selecao = KEY_UTILIZADO + " != ?";
        String[] parametros = new String[] {
                "S"
        };

        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, selecao, parametros, null, null, null);
            while (cursor.moveToNext()) {
                allItens.add(bind(cursor));
            }
        } finally {
            // Runs even when the query or bind throws, so the cursor is never left open by this
            // method.
            close(cursor);
        }

        return allItens;
    }

    public boolean updateMarcado(String codigo) {
        return updateUtilizado(codigo, "S");
    }

    public boolean updateDesMarcado(String codigo) {
        return updateUtilizado(codigo, "N");
    }

    /**
     * Sets CPD_UTILIZADO on every row with the given code inside one transaction. Returns true
     * when at least one row changed, and false when the code matches no row.
     */
    private boolean updateUtilizado(String codigo, String utilizado) {

        ContentValues values = new ContentValues();
        values.put(KEY_UTILIZADO, utilizado);

        String selecao = KEY_CODIGO + " = ?";
        String[] parametros = new String[] {
                codigo
        };

        getWriteDb().beginTransaction();
        try {

            int countUpdate = getWriteDb().update(TABLE, values, selecao, parametros);
            // Marked successful before endTransaction so the update commits. If update throws,
            // this line is skipped and endTransaction rolls the change back.
            getWriteDb().setTransactionSuccessful();

            return countUpdate > 0;

        } finally {
            getWriteDb().endTransaction();
        }
    }
}
