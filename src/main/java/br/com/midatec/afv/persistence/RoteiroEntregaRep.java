/*
 * Read-only lookups of delivery routes, code and description, in GUA_ROTEIRODEENTREGA. getAll and
 * getById both query the COLUMNS projection and hand each row to bind, which maps it into a
 * RoteiroEntrega.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.RoteiroEntrega;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class RoteiroEntregaRep extends Repository<RoteiroEntrega> {

    public static final String TABLE = "GUA_ROTEIRODEENTREGA";

    public static final String KEY_CODIGO = "REG_CODIGO";
    public static final String KEY_DESCRICAO = "REG_DESCRICAO";

    /**
     * bind reads these by position, so index 0 must stay the code and index 1 the description.
     */
    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO};

    private static RoteiroEntregaRep sInstance;

    private Context mContext;

    private RoteiroEntregaRep(Context context) {
        mContext = context;
    }

    public static synchronized RoteiroEntregaRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RoteiroEntregaRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(RoteiroEntrega roteiroEntrega) {
        return false;
    }

    @Override
    public boolean update(RoteiroEntrega roteiroEntrega) {
        return false;
    }

    @Override
    public boolean delete(RoteiroEntrega roteiroEntrega) {
        return false;
    }

    /**
     * Returns every route in table order, or an empty list when there are none; the cursor is
     * closed even if bind fails.
     */
    @Override
    public List<RoteiroEntrega> getAll() {
        List<RoteiroEntrega> lst = new ArrayList<>();

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (c.moveToNext()) {
                lst.add(bind(c));
            }
        } finally {
            close(c);
        }

        return lst;
    }

    @Override
    protected RoteiroEntrega bind(Cursor c) {
        return new RoteiroEntrega(c.getString(0), c.getString(1));
    }

    /**
     * A null id returns null without querying. Otherwise the first row whose code matches is
     * returned, or null if none does.
     */
    @Override
    public RoteiroEntrega getById(String id) {
        if (id == null) {
            return null;
        }

        Cursor c = null;
        String where = KEY_CODIGO + " = ? ";
        String[] args = {id};

        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) {
                return bind(c);
            }
        } finally {
            close(c);
        }

        return null;
    }
}
