/*
 * Lists competitors stored in GUA_RDVCONCORRENTES. getAll queries every row without a filter or
 * ordering, and bind builds each Concorrente from the row's company, numeric code, name, status
 * and sent flag. One instance per process keeps the application context, which getContext returns
 * to the base repository.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Concorrente;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class ConcorrenteRep extends Repository<Concorrente> {
    public static final String TABLE = "GUA_RDVCONCORRENTES";

    public static final String KEY_EMPRESA = "RDC_EMPRESA";
    public static final String KEY_CODIGO = "RDC_CODIGO";
    public static final String KEY_NOME = "RDC_NOME";
    public static final String KEY_STATUS = "RDC_STATUS";
    public static final String KEY_ENVIADO = "RDC_ENVIADO";

    public static final String[] COLUMNS = new String[]{
            KEY_EMPRESA,
            KEY_CODIGO,
            KEY_NOME,
            KEY_STATUS,
            KEY_ENVIADO
    };

    private Context mContext;

    private static ConcorrenteRep sInstance;

    private ConcorrenteRep(Context context) {
        mContext = context;
    }

    /**
     * Only the application context is kept; after the first call the context argument is ignored.
     */
    public static synchronized ConcorrenteRep getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ConcorrenteRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * The arguments follow the Concorrente constructor order; the code is read as an int and the
     * rest as strings.
     */
    @Override
    protected Concorrente bind(Cursor c) {
        return new Concorrente(
                getString(c,KEY_EMPRESA),
                getInt(c,KEY_CODIGO),
                getString(c,KEY_NOME),
                getString(c,KEY_STATUS),
                getString(c,KEY_ENVIADO));
    }

    @Override
    public boolean insert(Concorrente item) {
        return false;
    }

    @Override
    public boolean update(Concorrente item) {
        return false;
    }

    @Override
    public boolean delete(Concorrente item) {
        return false;
    }

    /**
     * Returns every row in the order SQLite produces it, or an empty list when the table has none.
     */
    @Override
    public List<Concorrente> getAll() {

        List<Concorrente> items = new ArrayList<>();
        Cursor c = null;

        try {
            c = getReadDb().query(TABLE,COLUMNS, null, null, null, null, null);

            while (c.moveToNext()) {
                items.add(bind(c));
            }

        } finally {
            close(c);
        }

        return items;
    }

    @Override
    public Concorrente getById(String codigo) {
        return null;
    }
}
