/*
 * Reads group records from GUA_GRUPOS, where the one-letter PRG_TIPO column says what kind of
 * grouping each code and description belongs to. bind turns a row into the matching AbstractGrupo
 * subclass. The query methods filter by that letter, sort by description and pass rows through
 * bind, or build RamoAtividade directly. Writes are not supported.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Fornecedor;
import br.com.midatec.afv.dados.Grupo;
import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.afv.dados.GrupoConcorrente;
import br.com.midatec.afv.dados.Linha;
import br.com.midatec.afv.dados.RamoAtividade;
import br.com.midatec.afv.dados.Segmento;
import br.com.midatec.afv.dados.Subgrupo;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GrupoRep extends Repository<AbstractGrupo> {
    public static final String TABLE = "GUA_GRUPOS";
    public static final String KEY_CODIGO = "PRG_CODIGO";
    public static final String KEY_DESCRICAO = "PRG_DESCRICAO";
    public static final String KEY_TIPO = "PRG_TIPO";
    public static final String[] COLUMNS = {
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_TIPO
    };

    private static GrupoRep sInstance;

    private Context mContext;

    private GrupoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy singleton built on the application context; context arguments after the
     * first call are ignored.
     */
    public static synchronized GrupoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GrupoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(AbstractGrupo obj) {
        return false;
    }

    @Override
    public boolean update(AbstractGrupo obj) {
        return false;
    }

    @Override
    public boolean delete(AbstractGrupo obj) {
        return false;
    }

    @Override
    public AbstractGrupo getById(String id) {
        return null;
    }

    /**
     * Letters F, S, G, L, B, C and N each pick their own subclass; any other letter, including the
     * R that getRamoExclusivo queries, falls through to RamoAtividade.
     */
    @Override
    protected AbstractGrupo bind(Cursor c) {
        String tipo = getString(c, KEY_TIPO);
        String codigo = getString(c, KEY_CODIGO);
        String descricao = getString(c, KEY_DESCRICAO);

        if (tipo.equals("F")) {
            return new Fornecedor(codigo, descricao);
        } else if (tipo.equals("S")) {
            return new Segmento(codigo, descricao);
        } else if (tipo.equals("G")) {
            return new Grupo(codigo, descricao);
        } else if (tipo.equals("L")) {
            return new Linha(codigo, descricao);
        } else if (tipo.equals("B")) {
            return new Subgrupo(codigo, descricao);
        } else if (tipo.equals("C")) {
            return new GrupoCliente(codigo, descricao);
        } else if (tipo.equals("N")) {
            return new GrupoConcorrente(codigo, descricao);
        }

        return new RamoAtividade(codigo, descricao);
    }

    @Override
    public List<AbstractGrupo> getAll() {
        return null;
    }

    /**
     * The cast to T is unchecked, so the caller must ask for a T that matches the subclass bind
     * makes for this letter. A mismatch fails with ClassCastException only when an element is read
     * as T.
     */
    public <T extends AbstractGrupo> List<T> getAllPorTipo(String tipo) {
        List<T> all = new ArrayList<>();

        Cursor c = null;
        try {
            String[] args = {tipo};
            c = getReadDb().query(TABLE, COLUMNS, KEY_TIPO + " = ? ", args, null, null, KEY_DESCRICAO);
            while (c.moveToNext()) {
                all.add((T) bind(c));
            }

        } finally {
            close(c);
        }

        return all;
    }

    /**
     * Unlike getAllPorTipo, every row becomes a RamoAtividade whatever letter was asked for, so
     * the caller's T must accept that class.
     */
    public <T extends AbstractGrupo> List<T> getAllPorTipoGE(String tipo) {
        List<T> all = new ArrayList<>();

        Cursor c = null;
        try {
            String[] args = {tipo};
            c = getReadDb().query(TABLE, COLUMNS, KEY_TIPO + " = ? ", args, null, null, KEY_DESCRICAO);
            while (c.moveToNext()) {

                String idRamo = getString(c, KEY_CODIGO);
                String descRamo = getString(c, KEY_DESCRICAO);
                all.add((T) new RamoAtividade(idRamo, descRamo));
            }

        } finally {
            close(c);
        }

        return all;
    }

    /**
     * Returns the first row for this type and code, or null when there is none.
     */
    public AbstractGrupo getPorTipo(String tipo, String codigo) {
        Cursor c = null;
        try {
            String[] args = {tipo, codigo};
            c = getReadDb().query(TABLE, COLUMNS, KEY_TIPO + " = ? AND " + KEY_CODIGO + " = ? ", args, null, null, KEY_DESCRICAO);
            if (c.moveToFirst()) {
                return bind(c);
            }
        } finally {
            close(c);
        }

        return null;
    }

    public String getRamoExclusivo(String codRamo) {
        String ramoAtividade = null;

        String whereClause = "SELECT PRG_DESCRICAO FROM GUA_GRUPOS WHERE PRG_CODIGO = ? AND PRG_TIPO = 'R' ";
        String[] args = {codRamo};

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(whereClause, args);

            // If several rows share the code, the last one read wins; null means no R row exists
            // for the code.
            while (cursor.moveToNext()) {
                ramoAtividade = getString(cursor, "PRG_DESCRICAO");
            }
        } finally {
            close(cursor);
        }

        return ramoAtividade;
    }

    public boolean hasGrupoPorTipo(String tipo) {
        Cursor cursor = null;
        try {

            // The third argument of this rawQuery overload is a CancellationSignal, passed as
            // null; only the row count is used.
            cursor = getReadDb().rawQuery("SELECT * FROM GUA_GRUPOS WHERE PRG_TIPO = ?", new String[]{tipo}, null);
            return cursor.getCount() > 0;
        } finally {
            close(cursor);
        }
    }

    /**
     * Example: a set holding 01 and 02 yields '01','02', in the set's iteration order. An empty
     * set returns an empty string.
     */
    public String itensToString(HashSet<String> itens) {
        StringBuilder st = new StringBuilder();
        Iterator<String> iterator = itens.iterator();
        while (iterator.hasNext()) {
            st.append("'" + iterator.next() + "'");
            st.append(",");
        }

        if (st.toString().isEmpty()) {
            return "";
        }

        // Drops the trailing comma left by the loop; the empty check above keeps this from running
        // on an empty builder.
        st.delete(st.length() - 1, st.length());

        return st.toString();
    }
}
