/*
 * Reads release types from GUA_TIPOSLANCAMENTO, either as plain code and description or with a
 * commission total summed per type for one closed commission. Callers share one instance obtained
 * from getInstance. Every query sends its rows through bind, which tries the three-value
 * constructor first and falls back to code and description. Only getAllItens(String) selects the
 * VALORTOTAL alias, so it is the only path whose objects carry a total.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.afv.dados.TipoLancamento;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class TipoLancamentoRep extends RelationRepository<ComissaoFechada, TipoLancamento> {

    public static final String TABLE = "GUA_TIPOSLANCAMENTO";

    public static final String KEY_CODIGO = "TPL_CODIGO";
    public static final String KEY_DESCRICAO = "TPL_DESCRICAO";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO};

    private static TipoLancamentoRep sInstance;
    private Context mContext;

    private TipoLancamentoRep(Context context) {
            mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Stores the application context rather than the caller's context. The method is synchronized
     * so concurrent first calls still create only one instance.
     */
    public static synchronized TipoLancamentoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TipoLancamentoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean insert(ComissaoFechada object, TipoLancamento relation) {
        return false;
    }

    @Override
    public void deleteAll(ComissaoFechada object) {

    }

    public List<TipoLancamento> getAll() {

        List<TipoLancamento> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        return list;
    }


    /**
     * Cursors from getAll, getById and getAllItens(ComissaoFechada) select only COLUMNS, so
     * VALORTOTAL is present only for getAllItens(String). Any exception in the first attempt falls
     * back to the two-value constructor, which reads only code and description.
     */
    private TipoLancamento bind(Cursor cursor) {

        try {
            TipoLancamento objeto = new TipoLancamento(
                    getString(cursor, KEY_CODIGO),
                    getString(cursor, KEY_DESCRICAO),
                    getDouble(cursor, "VALORTOTAL")
            );
            return objeto;

        } catch (Exception e) {
            TipoLancamento objeto = new TipoLancamento(
                    getString(cursor, KEY_CODIGO),
                    getString(cursor, KEY_DESCRICAO)
            );
            return objeto;
        }

    }

    public TipoLancamento getById(String id) {
        TipoLancamento objeto = null;
        Cursor cursor = null;
        String[] args = new String[]{id};

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null, null);

            if (cursor.moveToNext()) {
                objeto = bind(cursor);
            }
        } finally {

            close(cursor);

        }

        return objeto;
    }


    @Override
    public List<TipoLancamento> getAllItens(ComissaoFechada object) {
        List<TipoLancamento> list = new ArrayList<>();
        Cursor cursor = null;

        // The closed commission's item code is bound as the release-type code. The result
        // therefore holds the rows whose TPL_CODIGO equals it, without totals.
        String[] args = new String[]{object.getCodigoItem()};

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        return list;
    }

    public List<TipoLancamento> getAllItens(String codigoComissaoFechada) {

        List<TipoLancamento> list = new ArrayList<>();
        Cursor cursor = null;

        String[] args = new String[]{codigoComissaoFechada};

        // Joins each release type to the closed-commission items whose ICF_TIPO points at it,
        // keeps the items of one ICF_CODIGO and sums their commission per type. For example, two
        // items of type A worth 10.0 and 5.5 give one row A with VALORTOTAL 15.5. Types with no
        // matching item are dropped by the inner join.
        String sql = " select TPL_CODIGO," +
                "TPL_DESCRICAO," +
                "sum(ICF_VALORCOMISSAO) as VALORTOTAL" +
                " from GUA_TIPOSLANCAMENTO " +
                " join GUA_ITEMCOMISSAOFECHAMENTO on (TPL_CODIGO = ICF_TIPO) " +
                " where ICF_CODIGO = ?  " +
                " group by TPL_CODIGO ";
        try {
            cursor = getReadDb().rawQuery(sql, args);

            while (cursor.moveToNext()) {
                // The VALORTOTAL alias is in this cursor, so bind takes its three-value path here.
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        return list;
    }

}
