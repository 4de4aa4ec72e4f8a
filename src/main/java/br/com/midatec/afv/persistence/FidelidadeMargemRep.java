/*
 * Looks up a calculation percentage in GUA_FIDELIDADEMARGEM for a loyalty level and ICMS rate, and
 * returns it as a fraction. Two public entry points pick which percentage column is read, one for
 * ICMS and one for other cases, and both share one private query. The generic repository methods
 * do no work and each returns false or null.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.db.Repository;

import java.util.List;

public class FidelidadeMargemRep extends Repository<Double> {

    // Table
    public static final String TABLE = "GUA_FIDELIDADEMARGEM";

    // Columns
    public static final String KEY_ALIQUOTAICMS = "FDM_ALIQUOTAICMS";
    public static final String KEY_FIDELIDADE = "FDM_FIDELIDADE";
    public static final String KEY_PERCENTUALCALCULO = "FDM_PERCENTUALCALCULO";
    public static final String KEY_PERCENTUALCALCULOOUTROS = "FDM_PERCENTUALCALCULOOUTROS";

    public static final String[] COLUMNS = new String[] { KEY_ALIQUOTAICMS, KEY_FIDELIDADE,
            KEY_PERCENTUALCALCULO, KEY_PERCENTUALCALCULOOUTROS };

    // Singleton
    private static FidelidadeMargemRep sInstance;

    private Context mContext;

    private FidelidadeMargemRep(Context context) {
        mContext = context;
    }

    public synchronized static FidelidadeMargemRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FidelidadeMargemRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean insert(Double item) {
        return false;
    }

    @Override
    public boolean delete(Double item) {
        return false;
    }

    @Override
    public boolean update(Double item) {
        return false;
    }

    @Override
    public Double getById(String codigo) {
        return null;
    }

    @Override
    public List<Double> getAll() {
        return null;
    }

    /**
     * Both wrappers box the primitive result into a Double, so a missing row gives 0.0, never
     * null.
     */
    public Double getFatorFidelidadeIcms(Double fidelidade, Double aliquotaIcms) {
        return getFatorFidelidade(fidelidade, aliquotaIcms, true);
    }

    public Double getFatorFidelidadeOutros(Double fidelidade, Double aliquotaIcms) {
        return getFatorFidelidade(fidelidade, aliquotaIcms, false);
    }

    private double getFatorFidelidade(Double fidelidade, Double aliquotaIcms, boolean icms) {
        // Both arguments are turned into text before the try block, so a null argument throws
        // NullPointerException to the caller instead of returning 0.
        String[] selectionArgs = new String[] { fidelidade.toString(), aliquotaIcms.toString() };
        String selection = KEY_FIDELIDADE + " = ? and " + KEY_ALIQUOTAICMS + " = ? ";

        String column =
                icms ? KEY_PERCENTUALCALCULO : KEY_PERCENTUALCALCULOOUTROS;

        String[] columns = new String[] { column };

        Cursor cursor = null;
        double value = 0;

        try {
            cursor = getReadDb().query(TABLE, columns, selection, selectionArgs, null, null, null);

            // Only the first matching row is read, and the break leaves the loop after it. With no
            // matching row, value stays 0.
            while (cursor.moveToNext()) {
                value = cursor.getDouble(0);
                break;
            }
        } catch (Exception ex) {
            // A query failure returns 0 directly, the same result a missing row gives after the
            // division.
            return 0;
        } finally {
            close(cursor);
        }

        // Stored values are percentages, so 12.5 becomes 0.125.
        return value / 100;
    }

    @Override
    protected Double bind(Cursor cursor) {
        return null;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
