/*
 * Read-only SQLite access to the GUA_REPRESENTANTES table through a lazily created singleton.
 * Every query selects the three COLUMNS and passes each row to bind(), and the cursor is closed in
 * a finally block on every path. The database Context is the mContext field, which getInstance()
 * leaves null and RepresentanteRep_MembersInjector writes.
 */
package br.com.midatec.afv.representante.repo;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.Repository;
import br.com.midatec.sinc.model.Representante;

import java.util.ArrayList;
import java.util.List;

public class RepresentanteRep extends Repository<Representante> {
    public static final String TABLE = "GUA_REPRESENTANTES";
    public static final String KEY_CODIGO = "REP_CODIGO";
    public static final String KEY_NOME = "REP_NOME";
    public static final String KEY_PREPOSTO = "REP_PREPOSTO";
    public static final String[] COLUMNS = {KEY_CODIGO, KEY_NOME, KEY_PREPOSTO};

    public static RepresentanteRep sInstance;

    Context mContext;

    private RepresentanteRep(){}

    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * instances.
     */
    public static synchronized RepresentanteRep getInstance(){
        if(sInstance == null)
            sInstance = new RepresentanteRep();

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Representante bind(Cursor c) {
        // A preposto of 0 or below keeps the plain name. A positive value is prefixed to it, e.g.
        // preposto 3 with name NOME gives "3 – NOME". The raw preposto number is also passed on as
        // its own argument.
        return new Representante(getString(c, KEY_CODIGO),
                getInt(c, KEY_PREPOSTO),
                getInt(c, KEY_PREPOSTO) > 0 ? String.valueOf(getInt(c, KEY_PREPOSTO)).concat(" – ").concat(getString(c, KEY_NOME))
                                            : getString(c, KEY_NOME));
    }

    @Override
    public List<Representante> getAll() {
        Cursor cursor = null;
        List<Representante> response = new ArrayList<>();
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext())
                response.add(bind(cursor));

        }finally {
            close(cursor);
        }
        return response;
    }

    public Representante getRepresentante(String code) {
        // Passing "0" means only the row whose REP_PREPOSTO equals 0 can match this code.
        return getRepresentantePreposto(code, "0");
    }

    public Representante getRepresentantePreposto(String code, String preposto){
        String id[] = {code, preposto};
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ? and " + KEY_PREPOSTO + "= ?", id, null, null, null);
            // Only the first matching row is bound; null is returned when none matches.
            if (cursor.moveToNext())
                return bind(cursor);

            return null;
        }finally {
            close(cursor);
        }
    }

    @Override
    public boolean insert(Representante representante) {
        return false;
    }

    @Override
    public boolean update(Representante representante) {
        return false;
    }

    @Override
    public boolean delete(Representante representante) {
        return false;
    }

    @Override
    public Representante getById(String id) {
        Cursor cursor = null;
        try {
            // Filters by code alone, so when several preposto rows share a code, whichever row the
            // query yields first is returned.
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", new String[]{id}, null, null, null);
            if (cursor.moveToNext())
                return bind(cursor);

            return null;
        }finally {
            close(cursor);
        }
    }
}
