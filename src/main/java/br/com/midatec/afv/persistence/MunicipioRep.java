/*
 * Reads municipality rows from GUA_MUNICIPIOS in the local SQLite database and turns them into
 * Municipio objects carrying freight percentages, cubic-metre freight values and freight
 * calculation codes. One instance per process is obtained through getInstance. Every lookup opens
 * a cursor from getReadDb, maps rows through bind and closes the cursor in a finally block.
 * Lookups go by state, by punctuation-insensitive name plus state, or by municipality code.
 * getUfsCliente instead lists names or states reachable through clients' municipality codes.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class MunicipioRep extends Repository<Municipio>{

    /**
     * Column names of GUA_MUNICIPIOS; COLUMNS, the queries and bind all refer to these, so each
     * must match the table schema exactly.
     */
    public static final String KEY_NOME 						= "MUN_NOME",
                                KEY_CODIGOMUNICIPIO 			= "MUN_CODIGOMUNICIPIO",
                                KEY_ESTADO						= "MUN_ESTADO",
                                KEY_PERCFRETE 					= "MUN_PERCFRETE",
                                KEY_PERCFRETEFOB                = "MUN_PERCFRETEFOB",
                                KEY_PERCFRETECIFFOB             = "MUN_PERCFRETECIFFOB",
                                KEY_VRMETROCUBICOFRETE          = "MUN_VRMETROCUBICOFRETE",
                                KEY_VRMETROCUBICOFRETEFOB       = "MUN_VRMETROCUBICOFRETEFOB",
                                KEY_VRMETROCUBICOFRETECIFFOB    = "MUN_VRMETROCUBICOFRETECIFFOB",
                                KEY_TIPOCALCULOFRETE 			= "MUN_TIPOCALCULOFRETE",
                                KEY_TIPOBASEFRETE 				= "MUN_TIPOBASEFRETE";

    private static final String TABLE = "GUA_MUNICIPIOS";
    /**
     * Projection used by the query-based lookups; bind reads each of these names from the cursor,
     * so the projection must keep all of them.
     */
    public String[] COLUMNS =   { KEY_CODIGOMUNICIPIO,
                                    KEY_NOME,
                                    KEY_ESTADO,
                                    KEY_PERCFRETE,
                                    KEY_PERCFRETEFOB,
                                    KEY_PERCFRETECIFFOB,
                                    KEY_VRMETROCUBICOFRETE,
                                    KEY_VRMETROCUBICOFRETEFOB,
                                    KEY_VRMETROCUBICOFRETECIFFOB,
                                    KEY_TIPOCALCULOFRETE,
                                    KEY_TIPOBASEFRETE
                                };

    private Context mContext;
    private static MunicipioRep sInstance;


    /**
     * Trata do singleton ensures of only instance
     * @param context
     * @return MunicipioRep
     */
    public static synchronized MunicipioRep getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context rather than the caller's means the singleton never
            // holds on to an Activity that has finished.
            sInstance = new MunicipioRep(context.getApplicationContext());
        }
        return sInstance;
    }


    private MunicipioRep(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    public List<Municipio> getMunicipiosPorEstado(String uf) {

        List<Municipio> municipios = new ArrayList<Municipio>();
        String where = KEY_ESTADO+" = ?";
        String[] argumentos = {uf};
        Cursor cursor = null;

        try {
            // Sorted by municipality name so the list comes back alphabetical; an unknown state
            // yields an empty list, not null.
            cursor = getReadDb().query(TABLE, COLUMNS, where, argumentos, null, null, KEY_NOME);

            while (cursor.moveToNext()) {
                municipios.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return municipios;
    }

    /**
     * Reads a freight column that may be null or stored as empty text; either case returns -99999
     * instead of 0, so a missing value stays distinguishable from a stored zero.
     */
    public double getDoubleFrete(Cursor cursor, String tipoFrete){

        int idx = cursor.getColumnIndex(tipoFrete);
        // isNull is checked first, so getString is never called on a null cell; for example ""
        // gives -99999 and "2.5" gives 2.5.
        return cursor.isNull(idx) || cursor.getString(idx).equals("") ? -99999 : cursor.getDouble(idx);

    }


    public Municipio getMunicipio(String municipio, String estado){

        Municipio m = null;
        Cursor cursor = null;

        // Apostrophes, periods and spaces are stripped from both the stored name and the argument
        // before the LIKE, so "Sant'Ana do Livramento" matches "SantAna do Livramento"; LIKE also
        // honours % and _ in the argument and compares ASCII letters case-insensitively in SQLite.
        String sql = "SELECT *  FROM "+TABLE+
                     " WHERE REPLACE(REPLACE(REPLACE("+KEY_NOME+", '''', ''),'.', ''), ' ', '') " +
                     "LIKE REPLACE(REPLACE(REPLACE(?, '''', ''),'.', ''), ' ', '') AND" +
                     "        "+KEY_ESTADO+" = ?;";
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{municipio, estado});

            // Only the first matching row is bound; null is returned when nothing matches.
            if (cursor.moveToNext()) {
                m = bind(cursor);
            }
        }
        finally {
            close(cursor);
        }

        return m;
    }

    public double getPercentualFretePorMunicipio(String codigoMunicipio) {
        double vrPercentualFrete = 0;
        Cursor cursor = null;
        try {

            String where = KEY_CODIGOMUNICIPIO + " = ?";
            String[] argumento = new String[]{codigoMunicipio};

            cursor = getReadDb().query(TABLE, COLUMNS, where, argumento, null, null, null);

            // An unknown code leaves the result at its initial 0 rather than a sentinel like
            // getDoubleFrete uses.
            if (cursor.moveToNext()) {

                vrPercentualFrete = getDouble(cursor, KEY_PERCFRETE);
            }
        } finally {
            close(cursor);
        }

        return vrPercentualFrete;
    }


    /**
     * Lista das unidades dos estados dos clientes
     * @param labelNome true: Municípios;false: Estados
     * @return List<String>
     */
    public List<String> getUfsCliente(boolean labelNome){

        List<String> ufs = new ArrayList<>();
        Cursor cursor = null;
        // The column name is one of two constants, never caller text, which is why it can be
        // concatenated into the SQL.
        String campoGetCursor = labelNome ? KEY_NOME : KEY_ESTADO;

        // The inner join keeps only municipalities referenced by at least one client's
        // CLI_CODIGOMUNICIPIO; DISTINCT drops repeats when several clients share a name or state,
        // and ordering by the same column keeps the list sorted.
        String sql = "select DISTINCT " +
                     campoGetCursor +
                     " from GUA_CLIENTES  inner join GUA_MUNICIPIOS " +
                     "on" +
                     " ( MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO )" +
                     "  order by "+campoGetCursor;

        try {
            cursor = getReadDb().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                ufs.add(getString(cursor, campoGetCursor));
            }
        }
        finally {
            close(cursor);
        }

        return ufs;
    }

    @Override
    public boolean insert(Municipio instance) {
        return false;
    }

    @Override
    public boolean delete(Municipio instance) {
        return false;
    }

    @Override
    public boolean update(Municipio instance) {
        return false;
    }

    @Override
    public List<Municipio> getAll() {
        return null;
    }

    @Override
    protected Municipio bind(Cursor cursor) {

        // Argument order must follow the Municipio constructor; the two FOB percentages go through
        // getDoubleFrete, so a missing value becomes -99999, the other numbers use getDouble, and
        // the calculation type defaults to -1 and the base type to 0.
        Municipio municipio = new Municipio(getString(cursor, KEY_CODIGOMUNICIPIO),
                getString(cursor, KEY_NOME),
                getString(cursor, KEY_ESTADO),
                getDouble(cursor, KEY_PERCFRETE),
                getDoubleFrete(cursor, KEY_PERCFRETEFOB),
                getDoubleFrete(cursor, KEY_PERCFRETECIFFOB),
                getDouble(cursor, KEY_VRMETROCUBICOFRETE),
                getDouble(cursor, KEY_VRMETROCUBICOFRETEFOB),
                getDouble(cursor, KEY_VRMETROCUBICOFRETECIFFOB),
                getInt(cursor, KEY_TIPOCALCULOFRETE, -1),
                getInt(cursor, KEY_TIPOBASEFRETE, 0));

        return municipio;
    }

    @Override
    public Municipio getById(String id) {
        final Municipio municipio;
        Cursor cursor = null;

        // A null code returns null before any database access.
        if(id == null) {
            return null;
        }

        try {
            String where = KEY_CODIGOMUNICIPIO + " = ?";
            String[] argumentos = new String[]{id};
            cursor = getReadDb().query(TABLE, COLUMNS, where, argumentos, null, null, null);

            // Returning from inside the try still runs the finally block, so the cursor is closed
            // on the not-found path too.
            if (cursor.moveToNext()) {
                municipio = bind(cursor);
            } else {
                return null;
            }
        } finally {
            close(cursor);
        }
        return municipio;
    }
}
