/*
 * Loads a product's multimedia record from GUA_MULTIMIDIA through one lazily created shared
 * instance. getInstance builds it once with the application context, and getContext returns that
 * context to the inherited helper. getMultimidia runs a parameterised query on the read database
 * and copies the first row's two columns into a Multimidia.
 */
package db;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.RepositoryHelper;
import br.com.privario.model.Multimidia;

/**
 * Catalogue viewer reads that have no repository of their own: a product's multimedia file
 * (GUA_MULTIMIDIA).
 */
public class Database extends RepositoryHelper {

    private static Database sInstance;

    private final Context context;

    private Database(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; every later call
     * ignores its context argument.
     */
    public static synchronized Database getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context so the long-lived singleton never holds on to an
            // Activity passed in by a caller.
            sInstance = new Database(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The product's first multimedia row, or null when it has none.
     */
    public Multimidia getMultimidia(Produto produto) {
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(
                    "SELECT MUL_PRODUTO, MUL_ARQUIVO FROM GUA_MULTIMIDIA WHERE MUL_PRODUTO = ?",
                    new String[]{produto.getCodigo()});
            // When several rows match the product code only the first is mapped; no match returns
            // null.
            if (cursor.moveToFirst()) {
                Multimidia multimidia = new Multimidia();
                multimidia.setProduto(getString(cursor, "MUL_PRODUTO"));
                multimidia.setPath(getString(cursor, "MUL_ARQUIVO"));
                return multimidia;
            }
            return null;
        } finally {
            // Runs on both the return paths and on an exception from the query or mapping.
            close(cursor);
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
