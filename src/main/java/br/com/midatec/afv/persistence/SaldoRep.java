/*
 * Stores and reads each representative's budget balance and tolerance in GUA_SALDOS, adding the
 * representative's name from GUA_REPRESENTANTES on reads, limited to rows with REP_PREPOSTO = 0.
 * insert upserts a balance; getById and getAll return the stored balance, while
 * getAllComMovimentacao reports the balance net of movements in GUA_MOVIMENTACAOVERBA not yet
 * sent, plus a flag for representatives with such movements. bind and bindComMovimentacao map rows
 * from these two query shapes.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SaldoRep extends Repository<SaldoVerba> {

    public static final String TABLE = "GUA_SALDOS";

    public static final String KEY_CODIGO = "SAL_CODIGO";
    public static final String KEY_SALDO = "SAL_SALDO";
    public static final String KEY_TOLERANCIA = "SAL_TOLERANCIA";

    private static SaldoRep sInstance;

    public static final String[] COLUMNS = new String[]{KEY_CODIGO, KEY_SALDO, KEY_TOLERANCIA};

    private Context mContext;

    private SaldoRep(Context context) {
        mContext = context;
    }

    public static synchronized SaldoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SaldoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Writes with REPLACE conflict resolution, outside any explicit transaction; returns true
     * unless SQLite returns -1 or an exception is caught and printed.
     */
    @Override
    public boolean insert(SaldoVerba saldoVerba) {
        try {
            long result = getWriteDb().insertWithOnConflict(TABLE, null, bindContentValues(saldoVerba),
                    SQLiteDatabase.CONFLICT_REPLACE);
            return (-1L != result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean update(SaldoVerba saldoVerba) {
        return false;
    }

    @Override
    public boolean delete(SaldoVerba saldoVerba) {
        return false;
    }

    /**
     * Expects a REP_NOME column in the cursor, so it fits the joined queries below rather than a
     * plain table query.
     */
    @Override
    protected SaldoVerba bind(Cursor c) {
        SaldoVerba saldo = new SaldoVerba(getString(c, KEY_CODIGO),
                getDouble(c, KEY_SALDO), getDouble(c, KEY_TOLERANCIA), getString(c, "REP_NOME"));
        return saldo;
    }

    /**
     * Same mapping as bind, plus the HAS_MOV_NAO_SINC flag, which getAllComMovimentacao computes
     * as 'S' or 'N'.
     */
    protected SaldoVerba bindComMovimentacao(Cursor c) {
        SaldoVerba saldo = new SaldoVerba(getString(c, KEY_CODIGO),
                getDouble(c, KEY_SALDO), getDouble(c, KEY_TOLERANCIA), getString(c, "REP_NOME"));

        saldo.setHasMovimentacoesNaoSincronizadas(getBoolean(c, "HAS_MOV_NAO_SINC") );
        return saldo;
    }

    /**
     * LEFT JOIN keeps a balance even when no matching representative exists, leaving REP_NOME
     * NULL; returns the first match or null.
     */
    @Override
    public SaldoVerba getById(String id) {
        String[] whereArgs = new String[]{id};
        Cursor c = null;
        String sql = "";
        sql += " SELECT " + getSelection(KEY_CODIGO, KEY_SALDO, KEY_TOLERANCIA, "REP_NOME");
        sql += " FROM GUA_SALDOS LEFT JOIN GUA_REPRESENTANTES "
                + "ON REP_CODIGO = SAL_CODIGO AND REP_PREPOSTO = 0 ";
        sql += " WHERE SAL_CODIGO = ?; ";
        try {
            c = getReadDb().rawQuery(sql, whereArgs);
            while (c.moveToNext()) return bind(c);
        } finally {
            close(c);
        }
        return null;
    }

    /**
     * INNER JOIN drops balances with no representative row having REP_PREPOSTO = 0, so this list
     * can be shorter than the table.
     */
    @Override
    public List<SaldoVerba> getAll() {
        Cursor c = null;
        List<SaldoVerba> retorno = new ArrayList<>();
        String sql = "";
        sql += " SELECT " + getSelection(KEY_CODIGO, KEY_SALDO, KEY_TOLERANCIA, "REP_NOME");
        sql += " FROM GUA_SALDOS INNER JOIN GUA_REPRESENTANTES "
                + "ON REP_CODIGO = SAL_CODIGO AND REP_PREPOSTO = 0 ";

        try {
            c = getReadDb().rawQuery(sql, null);
            while (c.moveToNext()) {
                retorno.add(bind(c));
            }
        } finally {
            close(c);
        }

        return retorno;
    }


    /**
     * Lists balances ordered by name, optionally filtered by a case-insensitive name fragment and
     * excluding the origin representative. The two :where placeholders are replaced as plain text,
     * and args must hold values in the order the ? marks appear: name pattern first, then origin
     * code.
     */
    public List<SaldoVerba> getAllComMovimentacao(String descricao, SaldoVerba representanteOrigem) {
        Cursor c = null;
        List<SaldoVerba> retorno = new ArrayList<>();
        String sql = "";
        sql += " SELECT " + getSelection(KEY_CODIGO, KEY_TOLERANCIA, "REP_NOME");

        // Available balance is the stored balance minus the signed sum of unsent movements:
        // +MOV_VALOR when this representative is the origin, -MOV_VALOR when it is the
        // destination, and coalesce turns an empty sum into 0. Example: balance 100, with 30
        // unsent going out and 10 unsent coming in, gives 100 - (30 - 10) = 80.
        sql += ", (CAST(SAL_SALDO AS REAL) - (SELECT coalesce(" +
                "SUM((MOV_VALOR * (CASE WHEN (MOV_CODREPORIGEM = SAL_CODIGO) THEN 1 ELSE -1 END))), 0)" +
                "            FROM GUA_MOVIMENTACAOVERBA" +
                " WHERE (MOV_CODREPORIGEM = SAL_CODIGO OR MOV_CODREPDESTINO = SAL_CODIGO) " +
                " AND MOV_ENVIADO = 'N' )) AS SAL_SALDO,  " +
                "(CASE WHEN (SELECT COUNT(*) " +
                "FROM GUA_MOVIMENTACAOVERBA" +
                " WHERE (MOV_CODREPORIGEM = SAL_CODIGO OR MOV_CODREPDESTINO = SAL_CODIGO)" +
                " AND MOV_ENVIADO = 'N') > 0 THEN 'S' ELSE 'N' END) AS HAS_MOV_NAO_SINC ";

        sql += " FROM GUA_SALDOS INNER JOIN GUA_REPRESENTANTES "
                + "ON REP_CODIGO = SAL_CODIGO AND REP_PREPOSTO = 0 " +
                " WHERE :whereQuery AND :whereSaldoOrigem " +
                " ORDER BY REP_NOME ";

        String[] args = null;
        if (StringUtils.isNullOrEmpty(descricao)) {
            // (1 = 1) stands in for "no filter". No ? is added here, so args is not set.
            sql = sql.replace(":whereQuery", "(1 = 1)");
        } else {
            // the search text is bound as a parameter, not concatenated into the SQL
            sql = sql.replace(":whereQuery", "LOWER(REP_NOME) LIKE ?");
            // Lowercasing both the column and the text makes the match case-insensitive; for
            // example 'Ana' becomes '%ana%'.
            args = new String[]{"%" + descricao.toLowerCase() + "%"};
        }

        if (representanteOrigem == null) {
            sql = sql.replace(":whereSaldoOrigem", "(1 = 1)");
        }
        else {
            sql = sql.replace(":whereSaldoOrigem", "REP_CODIGO <> ?");
            String codigoOrigem = String.valueOf(representanteOrigem.getCodigoRepresentante());
            // Appends the origin code after any name pattern, e.g. {"%ana%", "5"}, or uses it
            // alone when there is no name filter.
            args = args == null ? new String[]{codigoOrigem} : new String[]{args[0], codigoOrigem};
        }

        try {
            c = getReadDb().rawQuery(sql, args);
            while (c.moveToNext()) {
                retorno.add(bindComMovimentacao(c));
            }
        } finally {
            close(c);
        }

        return retorno;
    }


    /**
     * Maps a balance to the three stored columns; the name is not written because reads take it
     * from the join.
     */
    private ContentValues bindContentValues(SaldoVerba saldoVerba) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CODIGO, saldoVerba.getCodigoRepresentante());
        contentValues.put(KEY_SALDO, saldoVerba.getSaldoRepresentante());
        contentValues.put(KEY_TOLERANCIA, saldoVerba.getTolerancia());
        return contentValues;
    }
}
