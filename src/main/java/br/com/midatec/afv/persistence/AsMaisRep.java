/*
 * Reads the single record kept in GUA_ASMAIS, fifteen columns all read as strings, into a
 * RaioXAsMais. getRaioXAsMais queries the table, binds only the first row and closes the cursor
 * whether or not a row was found. The Repository overrides for getAll, getById and the write
 * operations do not touch the database: the two reads return null and the writes return false, so
 * reading the record goes through getRaioXAsMais.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.RaioXAsMais;
import br.com.midatec.db.Repository;

import java.util.List;

public class AsMaisRep extends Repository<RaioXAsMais> {
    /// As Mais
    public static final String TABLE = "GUA_ASMAIS";
    public static final String KEY_PEDSUPERMERCADO = "ASM_PEDSUPERMERCADO";
    public static final String KEY_PEDPRESENTES = "ASM_PEDPRESENTES";
    public static final String KEY_PEDINSTITUCIONAL = "ASM_PEDINSTITUCIONAL";
    public static final String KEY_NOVOSCLIENTES = "ASM_NOVOSCLIENTES";
    public static final String KEY_TITULOATRASO = "ASM_TITULOATRASO";
    public static final String KEY_TITULOPERDA = "ASM_TITULOPERDA";
    public static final String KEY_SEMCONEXAO = "ASM_SEMCONEXAO";
    public static final String KEY_CLIENTEINATIVO = "ASM_CLIENTEINATIVO";
    public static final String KEY_DIASSEMVENDA = "ASM_DIASSEMVENDA";
    public static final String KEY_TITULORESPOSTA = "ASM_TITULORESPOSTA";
    public static final String KEY_TOTALPONTOS = "ASM_TOTALPONTOS";
    public static final String KEY_CABECALHO01 = "ASM_CABECALHO01";
    public static final String KEY_CABECALHO02 = "ASM_CABECALHO02";
    public static final String KEY_CABECALHO03 = "ASM_CABECALHO03";
    public static final String KEY_CABECALHO04 = "ASM_CABECALHO04";

    /**
     * Projection for getRaioXAsMais; each name listed here is read by key in bind.
     */
    public static final String[] COLUMNS = {
            KEY_PEDSUPERMERCADO,
            KEY_PEDPRESENTES,
            KEY_PEDINSTITUCIONAL,
            KEY_NOVOSCLIENTES,
            KEY_TITULOATRASO,
            KEY_TITULOPERDA,
            KEY_SEMCONEXAO,
            KEY_CLIENTEINATIVO,
            KEY_DIASSEMVENDA,
            KEY_TITULORESPOSTA,
            KEY_TOTALPONTOS,
            KEY_CABECALHO01,
            KEY_CABECALHO02,
            KEY_CABECALHO03,
            KEY_CABECALHO04
    };

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AsMaisRep sInstance;
    private Context mContext;

    private AsMaisRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation. Keeping the application context means the caller's Activity is
     * not held by the singleton.
     */
    public synchronized static AsMaisRep getInstance(Context context) {
        if (sInstance == null) sInstance = new AsMaisRep(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public boolean delete(RaioXAsMais entity) {
        return false;
    }

    @Override
    public List<RaioXAsMais> getAll() {
        // Returns null rather than an empty list, so a caller that iterates the result has to
        // check for null first.
        return null;
    }

    @Override
    public RaioXAsMais getById(String id) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected RaioXAsMais bind(Cursor cursor) {
        // The arguments are positional and must follow the RaioXAsMais constructor's parameter
        // order. All fifteen are Strings, so swapping two would still compile and silently
        // misplace values.
        return new RaioXAsMais(
                getString(cursor, KEY_PEDSUPERMERCADO),
                getString(cursor, KEY_PEDPRESENTES),
                getString(cursor, KEY_PEDINSTITUCIONAL),
                getString(cursor, KEY_NOVOSCLIENTES),
                getString(cursor, KEY_TITULOATRASO),
                getString(cursor, KEY_TITULOPERDA),
                getString(cursor, KEY_SEMCONEXAO),
                getString(cursor, KEY_CLIENTEINATIVO),
                getString(cursor, KEY_DIASSEMVENDA),
                getString(cursor, KEY_TITULORESPOSTA),
                getString(cursor, KEY_TOTALPONTOS),
                getString(cursor, KEY_CABECALHO01),
                getString(cursor, KEY_CABECALHO02),
                getString(cursor, KEY_CABECALHO03),
                getString(cursor, KEY_CABECALHO04)
        );
    }

    @Override
    public boolean insert(RaioXAsMais entity) {
        return false;
    }

    @Override
    public boolean update(RaioXAsMais entity) {
        return false;
    }

    public RaioXAsMais getRaioXAsMais() {
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            // Only the first row is bound and any further rows are ignored; an empty table gives
            // null.
            if (cursor.moveToNext()) {
                return bind(cursor);
            } else {
                return null;
            }
        } finally {
            // The finally block runs on both return paths inside try, so the cursor is closed
            // either way.
            close(cursor);
        }
    }
}
