/*
 * Reads product colors from GUA_CORES, where each row holds a code and a description that bind
 * turns into a Cor. getAll returns every row in the order SQLite yields them. getById returns the
 * first row whose code matches, or null when none does.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.produto.Cor;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class CorRep extends Repository<Cor> {

    public  static final String TABLE = "GUA_CORES";
    public static final String KEY_CODIGO = "CRS_CODIGO";
    public static final String KEY_DESCRICAO = "CRS_DESCRICAO";

    public static final String[] COLUMNS = {
            KEY_CODIGO,
            KEY_DESCRICAO
    };

    @Override
    public List<Cor> getAll() {
        List<Cor> cores = new ArrayList<Cor>();

        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                cores.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return cores;
    }

    @Override
    protected Context getContext() {
        return null;
    }

    @Override
    public Cor getById(String id) {
        String[] args = new String[] {id};
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null);
            // The finally block still closes the cursor after this early return.
            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }
        return null;
    }

    @Override
    public boolean insert(Cor item) {
        return false;
    }

    @Override
    public boolean update(Cor item) {
        return false;
    }

    @Override
    public boolean delete(Cor item) {
        return false;
    }

    /**
     * Columns are fetched by name, so a cursor needs only CRS_CODIGO and CRS_DESCRICAO, in any
     * order.
     */
    @Override
    protected Cor bind(Cursor cursor) {
        String codigo = getString(cursor, KEY_CODIGO);
        String descricao = getString(cursor, KEY_DESCRICAO);

        return new Cor(codigo, descricao);
    }
}
