/*
 * Reads rows of GUA_CAMPOSADICIONAIS into CamposAdicionais objects through bind. getAll returns
 * the whole table. getCamposGuaClientes returns only the rows whose CAD_TABELA is 'GUA_CLIENTES'
 * and whose CAD_STATUS is '1'. getById returns null and the write methods return false without
 * touching the table.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.CamposAdicionais;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class CamposAdicionaisRep extends Repository<CamposAdicionais> {

    public static final String TABLE = "GUA_CAMPOSADICIONAIS";
    public static final String KEY_CODIGOCAMPO = "CAD_CODIGO";
    public static final String KEY_TABELA = "CAD_TABELA";
    public static final String KEY_OBRIGATORIO = "CAD_OBRIGATORIO";
    public static final String KEY_DESCRICAO = "CAD_DESCRICAO";
    public static final String KEY_TIPO = "CAD_TIPO";
    public static final String KEY_HINT = "CAD_HINT";
    public static final String KEY_STATUS = "CAD_STATUS";

    public static final String[] COLUMNS = {
            KEY_CODIGOCAMPO,
            KEY_TABELA,
            KEY_OBRIGATORIO,
            KEY_DESCRICAO,
            KEY_TIPO,
            KEY_TIPO,
            KEY_HINT,
            KEY_STATUS
    };

    private static CamposAdicionaisRep sInstance;
    private Context mContext;

    private CamposAdicionaisRep(Context context) {
        mContext = context;
    }

    /**
     * Builds the column values for a full row from the entity, including the field code.
     */
    private ContentValues bindValues(CamposAdicionais objeto) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CODIGOCAMPO, objeto.getCodigoCampo());
        cv.put(KEY_TABELA, objeto.getTabela());
        cv.put(KEY_OBRIGATORIO, objeto.getObrigatorio());
        cv.put(KEY_DESCRICAO, objeto.getDescricao());
        cv.put(KEY_TIPO, objeto.getTipo());
        cv.put(KEY_HINT, objeto.getHint());
        cv.put(KEY_STATUS, objeto.getStatus());
        return cv;
    }

    /**
     * Synchronized lazy singleton; keeps the application context, not the caller's.
     */
    public synchronized static CamposAdicionaisRep getInstance(Context context) {
        if (sInstance == null) sInstance = new CamposAdicionaisRep(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public boolean delete(CamposAdicionais entity) {
        return false;
    }

    @Override
    public List<CamposAdicionais> getAll() {
        List<CamposAdicionais> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            // The eight-argument query form adds a limit, null here, so all rows come back in no
            // defined order.
            cursor =
                    getReadDb().query(
                            TABLE,
                            COLUMNS,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                    );

            while (cursor.moveToNext()) {
                CamposAdicionais objeto = bind(cursor);
                result.add(objeto);
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    @Override
    public CamposAdicionais getById(String id) {
        return null;
    }


    /**
     * Returns a list, empty when nothing matches and never null, of the active definitions whose
     * CAD_TABELA is GUA_CLIENTES.
     */
    public ArrayList<CamposAdicionais> getCamposGuaClientes() {
        Cursor cursor = null;
        ArrayList<CamposAdicionais> result = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        // SELECT * returns every column, and bind picks out the ones it needs by key, so extra
        // columns do not disturb it.
        sql.append(" SELECT * FROM ");
        sql.append(TABLE);
        sql.append(" WHERE ");
        sql.append(KEY_TABELA);
        sql.append(" = 'GUA_CLIENTES'");
        sql.append(" AND ");
        sql.append(KEY_STATUS);
        // Both filter values are literals in the SQL, so rawQuery needs no bind arguments. The
        // status is compared with the text '1'.
        sql.append(" = '1' ; ");

        try {
            cursor = getReadDb().rawQuery(sql.toString(), null);

            while (cursor.moveToNext()) {
                CamposAdicionais campo = bind(cursor);
                result.add(campo);
            }

            // Returning inside try still runs the finally block, so the cursor is closed before
            // the caller receives the list.
            return result;

        } finally {
            close(cursor);
        }
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected CamposAdicionais bind(Cursor cursor) {
        CamposAdicionais objeto = new CamposAdicionais();

        // The field code is read as an int, and the other six columns as strings.
        objeto.setCodigoCampo(getInt(cursor, KEY_CODIGOCAMPO));
        objeto.setTabela(getString(cursor, KEY_TABELA));
        objeto.setObrigatorio(getString(cursor, KEY_OBRIGATORIO));
        objeto.setDescricao(getString(cursor, KEY_DESCRICAO));
        objeto.setTipo(getString(cursor, KEY_TIPO));
        objeto.setHint(getString(cursor, KEY_HINT));
        objeto.setStatus(getString(cursor, KEY_STATUS));

        return objeto;
    }

    @Override
    public boolean insert(CamposAdicionais entity) {
        return false;
    }

    @Override
    public boolean update(CamposAdicionais entity) {
        return false;
    }
}
