/*
 * Reads observation types (code and description) from GUA_TIPOOBSERVACOES through the Repository
 * base, using one shared instance. getAll maps every row through bind. hasParamsObservacao checks
 * only whether the table holds any row at all.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.TipoObservacao;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class TipoObservacaoRep extends Repository<TipoObservacao> {

    public static final String TABLE = "GUA_TIPOOBSERVACOES";

    public static final String KEY_CODIGO = "TOS_CODIGO";
    public static final String KEY_DESCRICAO = "TOS_DESCRICAO";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO};

    private static TipoObservacaoRep sInstance;
    private Context mContext;

    private TipoObservacaoRep(Context context) {
            mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Caches one instance built on the application context. The method is synchronized so
     * concurrent first calls still produce only one instance.
     */
    public static synchronized TipoObservacaoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TipoObservacaoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    public boolean insert(TipoObservacao object) {
        return false;
    }

    @Override
    public boolean update(TipoObservacao object) {
        return false;
    }

    @Override
    public boolean delete(TipoObservacao object) {
        return false;
    }

    @Override
    public TipoObservacao getById(String id) {
        return null;
    }

    @Override
    public List<TipoObservacao> getAll() {

        List<TipoObservacao> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // No selection and no ordering, so every row comes back in database order.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);

            while (cursor.moveToNext()) {
                list.add(bind(cursor));
            }

        } finally {

            close(cursor);

        }

        return list;
    }

    @Override
    protected TipoObservacao bind(Cursor cursor) {
        TipoObservacao objeto = new TipoObservacao(
                getString(cursor, KEY_CODIGO),
                getString(cursor, KEY_DESCRICAO)
        );
        return objeto;
    }

    public boolean hasParamsObservacao() {
        Cursor cursor = null;

        try {
            // limit 1 caps the cursor at one row, so the count is 0 for an empty table and 1
            // otherwise, without reading the whole table.
            String sql = "select TOS_CODIGO from GUA_TIPOOBSERVACOES limit 1";
            cursor = getReadDb().rawQuery(sql, null);

            return cursor.getCount() > 0;
        } finally {
            // The return expression is evaluated before finally runs, so the count is taken before
            // the cursor is closed.
            close(cursor);
        }
    }
}
