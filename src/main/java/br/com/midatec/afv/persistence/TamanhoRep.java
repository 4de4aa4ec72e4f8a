/*
 * Reads product sizes from GUA_TAMANHOS, one by lookup value or all as a list, mapping each row to
 * a Tamanho through bind.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.produto.Tamanho;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class TamanhoRep extends Repository<Tamanho> {

    public static final String TABLE = "GUA_TAMANHOS";

    /**
     * KEY_CODIGO names the TAM_DESCRICAO column and KEY_DESCRICAO names TAM_CODIGO; every query
     * and bind below uses the columns as paired here.
     */
    public static final String KEY_CODIGO = "TAM_DESCRICAO";
    public static final String KEY_DESCRICAO = "TAM_CODIGO";

    public static final String[] COLUMNS = {KEY_CODIGO, KEY_DESCRICAO};

    @Override
    protected Context getContext() {
        return null;
    }

    @Override
    public boolean insert(Tamanho tamanho) {
        return false;
    }

    @Override
    public boolean update(Tamanho tamanho) {
        return false;
    }

    @Override
    public boolean delete(Tamanho tamanho) {
        return false;
    }

    @Override
    protected Tamanho bind(Cursor c) {
        // Passes the TAM_DESCRICAO value first and the TAM_CODIGO value second to the Tamanho
        // constructor.
        return new Tamanho(getString(c, KEY_CODIGO), getString(c, KEY_DESCRICAO));
    }

    /**
     * Matches the argument against TAM_DESCRICAO and returns the first hit, or null.
     */
    @Override
    public Tamanho getById(String descricao) {
        Cursor c = null;
        String where = KEY_CODIGO + " = ?";
        String[] args = { descricao };

        try {
            c = getReadDb().query(TABLE, COLUMNS, where, args, null, null, null);
            while (c.moveToNext()) return bind(c);
        } finally {
            close(c);
        }

        return null;
    }

    /**
     * Returns all sizes in table order, or an empty list when the table has no rows.
     */
    @Override
    public List<Tamanho> getAll() {
        List<Tamanho> lst = new ArrayList<>();

        Cursor c = null;
        try {
            c = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (c.moveToNext()) {
                lst.add(bind(c));
            }
        } finally {
            close(c);
        }

        return lst;
    }
}
