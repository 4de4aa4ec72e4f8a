/*
 * Keeps one bonus-budget balance per representative in GUA_SALDOVERBABONIF. insert upserts a row
 * and getById reads it back by representative code, with bind and bindContentValues mapping
 * between the two columns and SaldoVerbaBonificacao. Unlike the other repositories here, it takes
 * its context from the application object rather than from a caller.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.db.Repository;

import java.util.List;

public class SaldoVerbaBonificacaoRep extends Repository<SaldoVerbaBonificacao> {

    public static final String TABLE = "GUA_SALDOVERBABONIF";

    public static final String KEY_REPRESENTANTE = "SVB_REPRESENTANTE";
    public static final String KEY_SALDO = "SVB_SALDO";

    private static volatile SaldoVerbaBonificacaoRep sInstance;

    public static final String[] COLUMNS = new String[]{KEY_REPRESENTANTE, KEY_SALDO};

    private SaldoVerbaBonificacaoRep() {}

    /**
     * Creates the single instance on first call; the check runs under the class lock, so two
     * threads cannot both create one.
     */
    public static SaldoVerbaBonificacaoRep getInstance() {
        synchronized (SaldoVerbaBonificacaoRep.class) {
            if (sInstance == null) {
                sInstance = new SaldoVerbaBonificacaoRep();
            }

            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    /**
     * REPLACE conflict resolution means a row clashing on a unique key is replaced rather than
     * rejected; failures are printed and reported as false.
     */
    @Override
    public boolean insert(SaldoVerbaBonificacao saldoVerbaBonificacao) {
        try {
            long result = getWriteDb().insertWithOnConflict(TABLE, null, bindContentValues(saldoVerbaBonificacao),
                    SQLiteDatabase.CONFLICT_REPLACE);
            return (-1L != result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean update(SaldoVerbaBonificacao saldoVerbaBonificacao) {
        return false;
    }

    @Override
    public boolean delete(SaldoVerbaBonificacao saldoVerbaBonificacao) {
        return false;
    }

    @Override
    protected SaldoVerbaBonificacao bind(Cursor c) {
        return new SaldoVerbaBonificacao(getString(c, KEY_REPRESENTANTE),
                getDouble(c, KEY_SALDO, 0.0));
    }

    /**
     * Returns the first row for the representative code, or null when none exists; the cursor is
     * closed in finally.
     */
    @Override
    public SaldoVerbaBonificacao getById(String id) {
        String[] whereArgs = new String[]{id};
        Cursor c = null;

        try {
            String where = KEY_REPRESENTANTE + " = ?";

            c = getReadDb().query(TABLE, COLUMNS, where, whereArgs, null, null, null);

            while (c.moveToNext()) return bind(c);
        } finally {
            close(c);
        }

        return null;
    }

    @Override
    public List<SaldoVerbaBonificacao> getAll() {
        return null;
    }

    /**
     * Only the code and the balance are stored; they match COLUMNS, so getById reads back what
     * insert wrote.
     */
    private ContentValues bindContentValues(SaldoVerbaBonificacao bonificacao) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_REPRESENTANTE, bonificacao.getCodigoRepresentante());
        contentValues.put(KEY_SALDO, bonificacao.getSaldo());
        return contentValues;
    }
}
