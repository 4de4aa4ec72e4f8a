/*
 * Reads value bands from GUA_PRAZOFAIXAVALOR, each with an initial value, a final value and a
 * maximum average term, and answers range questions against them. hasRegra tells whether any band
 * exists, getByValorBruto returns the band that contains an amount, and isValorValido checks an
 * amount together with an average term. All three build SQL over the same three columns, and bind
 * turns a row into a PrazoFaixaValor.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.PrazoFaixaValor;
import br.com.midatec.db.Repository;

import java.util.List;

public class PrazoFaixaValorRep extends Repository<PrazoFaixaValor>{
    private static final String TABLE = "GUA_PRAZOFAIXAVALOR";

    private static final String KEY_VALORINICIAL = "PFV_VALORINICIAL";
    private static final String KEY_VALORFINAL = "PFV_VALORFINAL";
    private static final String KEY_PRZMEDIOMAX = "PFV_PRZMEDIOMAX";

    private static final String[] COLUMNS = new String[]{
            KEY_VALORINICIAL,
            KEY_VALORFINAL,
            KEY_PRZMEDIOMAX
    };

    private static PrazoFaixaValorRep sInstance;


    private PrazoFaixaValorRep(){}

    /**
     * Lazily creates the single instance under the class lock; getContext supplies the application
     * singleton, so no context is stored.
     */
    public static PrazoFaixaValorRep getInstance(){
        synchronized (PrazoFaixaValorRep.class){
            if (sInstance == null){
                sInstance = new PrazoFaixaValorRep();
            }

            return sInstance;
        }
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    @Override
    protected PrazoFaixaValor bind(Cursor cursor) {
        PrazoFaixaValor prazoFaixaValor = new PrazoFaixaValor(
                getDouble(cursor, KEY_VALORINICIAL),
                getDouble(cursor, KEY_VALORFINAL),
                getInt(cursor, KEY_PRZMEDIOMAX));
        return prazoFaixaValor;
    }

    @Override
    public boolean insert(PrazoFaixaValor obj) {
        return false;
    }

    @Override
    public boolean update(PrazoFaixaValor obj) {
        return false;
    }

    @Override
    public boolean delete(PrazoFaixaValor obj) {
        return false;
    }

    @Override
    public List<PrazoFaixaValor> getAll() {
        return null;
    }

    @Override
    public PrazoFaixaValor getById(String id) {
        return null;
    }

    public boolean hasRegra(){
        boolean contem = false;
        Cursor cursor = null;
        try{
            // count(*) always returns exactly one row, so the result rests only on whether the
            // count is above zero; an empty table gives false.
            String sql = String.format("select count(*) AS COUNT from %s", TABLE);

            cursor = getReadDb().rawQuery(sql, null);

            if (cursor.moveToNext()){
                int count = getInt(cursor,"COUNT");
                contem = count > 0;
            }
        } finally {
            close(cursor);
        }
        return contem;
    }

    /**
     * BETWEEN is inclusive at both ends, so an amount equal to a band's final value matches that
     * band. When bands overlap, ordering by final value ascending picks the one ending lowest.
     * Example: bands 0–1000 and 1000–5000 with valorBruto 1000 return 0–1000. Returns null when no
     * band contains the amount.
     */
    public PrazoFaixaValor getByValorBruto(double valorBruto) {
        String sql = ""
                + "   SELECT " + getSelection(COLUMNS)
                + "   FROM " + TABLE + "   "
                + " WHERE (? BETWEEN " + KEY_VALORINICIAL + " AND " + KEY_VALORFINAL + ") "
                + "    ORDER BY " + KEY_VALORFINAL + " ASC LIMIT 1";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{String.valueOf(valorBruto)});

            if (cursor.moveToFirst()) {
                return bind(cursor);
            }

            return null;
        } finally {
            close(cursor);
        }
    }

    /**
     * True when some band containing valorBruto allows an average term of at least prazoMedio.
     * Example: a band 1000–2000 with maximum 60 accepts valorBruto 1500 with prazoMedio 45 but
     * rejects 90. Only the existence of a row matters; errors are printed and treated as invalid.
     */
    public boolean isValorValido(int prazoMedio, double valorBruto){
        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery("SELECT * FROM " + TABLE +" WHERE (? BETWEEN " +
                            KEY_VALORINICIAL+" AND "+ KEY_VALORFINAL + ") AND " + KEY_PRZMEDIOMAX + " >= ? ORDER BY " + KEY_PRZMEDIOMAX + " ASC LIMIT 1", new String[]{String.valueOf(valorBruto), String.valueOf(prazoMedio)});
            return cursor.moveToFirst();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally{
            close(cursor);
        }
        return false;
    }
}
