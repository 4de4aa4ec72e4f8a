/*
 * Reads carrier records from the GUA_TRANSPORTADORA table through one shared repository instance.
 * Lookups by code and full lists use the base class's read database, and bind turns each cursor
 * row into a Transportadora. The freight-type search builds a raw query whose OR clauses depend on
 * the characters of the type string, and isFreteVazio reuses that search to see whether any row
 * matches.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TransportadoraRep extends Repository<Transportadora> {
    public static final String TABLE = "GUA_TRANSPORTADORA";
    public static final String KEY_CODIGO = "TRA_CODIGO";
    public static final String KEY_NOME = "TRA_NOME";
    public static final String KEY_ENDERECO = "TRA_ENDERECO";
    public static final String KEY_BAIRRO = "TRA_BAIRRO";
    public static final String KEY_CIDADE = "TRA_CIDADE";
    public static final String KEY_UF = "TRA_UF";
    public static final String KEY_TELEFONE = "TRA_TELEFONE";
    public static final String KEY_TIPOFRETE = "TRA_TIPOFRETE";
    public static final String KEY_CNPJ = "TRA_CNPJ";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_NOME, KEY_ENDERECO, KEY_BAIRRO,
            KEY_CIDADE, KEY_UF, KEY_TELEFONE, KEY_TIPOFRETE, KEY_CNPJ};

    private Context mContext;
    private static TransportadoraRep sInstance;

    private TransportadoraRep(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance lazily under the class lock. It keeps the application context, not the
     * caller's, so a short-lived Activity passed in is not held by the static field.
     */
    public static synchronized TransportadoraRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TransportadoraRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return this.mContext;
    }

    /**
     * Maps the current cursor row to a Transportadora by column name through the base class
     * helper, so the constructor argument order must stay in step with these nine columns.
     */
    @Override
    protected Transportadora bind(Cursor cursor) {
        return new Transportadora(getString(cursor, KEY_CODIGO), getString(cursor, KEY_NOME),
                getString(cursor, KEY_ENDERECO), getString(cursor, KEY_BAIRRO), getString(cursor, KEY_CIDADE),
                getString(cursor, KEY_UF), getString(cursor, KEY_TELEFONE), getString(cursor, KEY_TIPOFRETE),
                getString(cursor, KEY_CNPJ));
    }

    /**
     * Returns null for a null code or when no row matches; if several rows share the code, only
     * the first row the cursor yields is bound. The finally block closes the cursor on every path,
     * including the return from inside try.
     */
    @Override
    public Transportadora getById(String id) {
        if (id == null) {
            return null;
        }

        Cursor c = null;
        String where = KEY_CODIGO + " = ?";
        String[] args = new String[]{id};
        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            if (c.moveToNext()) {
                return bind(c);
            }
        } finally {
            close(c);
        }
        return null;
    }

    /**
     * Returns every carrier sorted by name; an empty table gives an empty list, not null.
     */
    @Override
    public List<Transportadora> getAll() {
        Cursor c = null;
        List<Transportadora> lstReg = new ArrayList<Transportadora>();

        String orderBy = KEY_NOME;
        try {
            c = getReadDb().query(TABLE, COLUMNS, null, null, null, null, orderBy);
            while (c.moveToNext()) {
                lstReg.add(bind(c));
            }
        } finally {
            close(c);
        }
        return lstReg;
    }

    @Override
    public boolean insert(Transportadora registro) {
        return false;
    }

    @Override
    public boolean delete(Transportadora registro) {
        return false;
    }

    @Override
    public boolean update(Transportadora registro) {
        return false;
    }

    // true exite
    public boolean existeTransportadora(String crp) {
        // Existence check by code that delegates to getById, so a null code gives false.
        return getById(crp) != null;
    }

    // Encontra todas transportadoras especificas.
    public List<Transportadora> getTransportadorasPorFrete(String TipoFrete) {
        // Builds one OR LIKE clause per freight-type character and collects its argument in the
        // same order as the ? placeholders, because rawQuery binds them by position.
        String WhereOr = "";
        List<String> whereArgs = new ArrayList<>();
        // For a string longer than one character, each character other than ';' gets its own
        // clause, so "C;F" yields the args "%C%" and "%F%" and finds carriers whose type contains
        // either letter. A one-character string goes to the else branch as a single clause, and an
        // empty string gives "%%", which matches any non-null type.
        if (!StringUtils.isNullOrEmpty(TipoFrete) && TipoFrete.length() > 1) {
            for (Character c : TipoFrete.toCharArray()) {
                if (c.equals(';')) {
                    continue;
                }

                WhereOr = WhereOr + " OR TRA_TIPOFRETE LIKE ?";
                whereArgs.add("%" + c + "%");
            }
        } else {
            WhereOr = " OR TRA_TIPOFRETE LIKE ?";
            whereArgs.add("%" + TipoFrete + "%");
        }

        Cursor c = null;
        List<Transportadora> lstReg = new ArrayList<>();

        // The base condition always includes carriers with an empty TRA_TIPOFRETE. WhereOr always
        // starts with " OR", so it can be appended straight after that condition.
        String rawTransportadoras = "  SELECT * FROM GUA_TRANSPORTADORA " +
                "WHERE TRA_TIPOFRETE = '' " +
                WhereOr +
                " ORDER BY TRA_NOME ;";
        try {
            c = getReadDb().rawQuery(rawTransportadoras, whereArgs.toArray(new String[0]));
            while (c.moveToNext()) {
                lstReg.add(bind(c));
            }
        } finally {
            close(c);
        }
        return lstReg;
    }

    /**
     * Returns true when the search with no freight type finds any row. The base clause matches an
     * empty TRA_TIPOFRETE, so any carrier with an empty freight type makes this true.
     */
    public boolean isFreteVazio() {
        List<Transportadora> lstReg = getTransportadorasPorFrete(null);
        return lstReg.size() > 0;
    }
}
