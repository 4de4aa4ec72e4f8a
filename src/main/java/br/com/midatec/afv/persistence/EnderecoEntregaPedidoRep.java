/*
 * Stores and reads the delivery address recorded for an order in GUA_HISTPEDENDERECOS, one
 * EnderecoEntregaPedido per row. bindValues and bind map the same fourteen columns to the same
 * fields in both directions, so an object saved by insert reads back with the same field values
 * through getByPedido. Callers share one instance from getInstance; writes use the base class's
 * write database and reads its read database.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.db.Repository;

import java.util.Collections;
import java.util.List;

public class EnderecoEntregaPedidoRep extends Repository<EnderecoEntregaPedido> {

    public static final String TABLE = "GUA_HISTPEDENDERECOS";
    public static final String KEY_NUMPEDIDOEMP = "HPE_NUMPEDIDOEMP";
    public static final String KEY_EMPRESA = "HPE_EMPRESA";
    public static final String KEY_CODIGOTIPOPEDIDO = "HPE_CODIGOTIPOPEDIDO";
    public static final String KEY_TIPOPESSOA = "HPE_TIPOPESSOA";
    public static final String KEY_DOCUMENTO = "HPE_DOCUMENTO";
    public static final String KEY_RAZAO = "HPE_RAZAO";
    public static final String KEY_INSCRICAOESTADUAL = "HPE_INSCRICAOESTADUAL";
    public static final String KEY_ENDERECO = "HPE_ENDERECO";
    public static final String KEY_NUMERO = "HPE_NUMERO";
    public static final String KEY_COMPLEMENTO = "HPE_COMPLEMENTO";
    public static final String KEY_BAIRRO = "HPE_BAIRRO";
    public static final String KEY_CODMUNICIPIO = "HPE_CODMUNICIPIO";
    public static final String KEY_CEP = "HPE_CEP";
    public static final String KEY_UF = "HPE_UF";

    /**
     * Lists all fourteen table columns in the same order as the KEY constants above.
     */
    public static final String[] COLUMNS = {
            KEY_NUMPEDIDOEMP,KEY_EMPRESA,KEY_CODIGOTIPOPEDIDO,KEY_TIPOPESSOA,KEY_DOCUMENTO,KEY_RAZAO,KEY_INSCRICAOESTADUAL,
            KEY_ENDERECO,KEY_NUMERO,KEY_COMPLEMENTO,KEY_BAIRRO,KEY_CODMUNICIPIO,KEY_CEP,KEY_UF};


    private static EnderecoEntregaPedidoRep sInstance;

    private Context mContext;

    private EnderecoEntregaPedidoRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance, built from
     * the application context so no shorter-lived caller context is retained.
     */
    public static synchronized EnderecoEntregaPedidoRep getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new EnderecoEntregaPedidoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected EnderecoEntregaPedido bind(Cursor cursor) {
        EnderecoEntregaPedido item = new EnderecoEntregaPedido();

        item.setNumeroPedido(getString(cursor, KEY_NUMPEDIDOEMP));
        item.setCodigoEmpresa(getString(cursor, KEY_EMPRESA));
        item.setCodigoTipoPedido(getString(cursor, KEY_CODIGOTIPOPEDIDO));
        item.setTipoPessoa(getString(cursor, KEY_TIPOPESSOA));
        item.setDocumento(getString(cursor, KEY_DOCUMENTO));
        item.setRazaoSocial(getString(cursor, KEY_RAZAO));
        item.setInscricaoEstadual(getString(cursor, KEY_INSCRICAOESTADUAL));
        item.setEndereco(getString(cursor, KEY_ENDERECO));
        item.setNumero(getString(cursor, KEY_NUMERO));
        item.setComplemento(getString(cursor, KEY_COMPLEMENTO));
        item.setBairro(getString(cursor, KEY_BAIRRO));
        item.setCodigoMunicipio(getString(cursor, KEY_CODMUNICIPIO));
        item.setCep(getString(cursor, KEY_CEP));
        item.setUf(getString(cursor, KEY_UF));

        return item;
    }

    /**
     * Puts all fourteen columns on every call; a null getter value is stored as SQL NULL rather
     * than left out of the row.
     */
    private ContentValues bindValues(EnderecoEntregaPedido item) {
        ContentValues values = new ContentValues();

        values.put(KEY_NUMPEDIDOEMP, item.getNumeroPedido());
        values.put(KEY_EMPRESA, item.getCodigoEmpresa());
        values.put(KEY_CODIGOTIPOPEDIDO, item.getCodigoTipoPedido());
        values.put(KEY_TIPOPESSOA, item.getTipoPessoa());
        values.put(KEY_DOCUMENTO, item.getDocumento());
        values.put(KEY_RAZAO, item.getRazaoSocial());
        values.put(KEY_INSCRICAOESTADUAL, item.getInscricaoEstadual());
        values.put(KEY_ENDERECO, item.getEndereco());
        values.put(KEY_NUMERO, item.getNumero());
        values.put(KEY_COMPLEMENTO, item.getComplemento());
        values.put(KEY_BAIRRO, item.getBairro());
        values.put(KEY_CODMUNICIPIO, item.getCodigoMunicipio());
        values.put(KEY_CEP, item.getCep());
        values.put(KEY_UF, item.getUf());

        return values;
    }


    @Override
    public boolean insert(EnderecoEntregaPedido item) {
        // With CONFLICT_REPLACE, a new row that collides with an existing one on a unique or
        // primary key makes SQLite delete the old row and insert this one instead of failing, so
        // saving again under the same key overwrites.
        long id = getWriteDb().insertWithOnConflict(TABLE, null, bindValues(item), SQLiteDatabase.CONFLICT_REPLACE);

        // insertWithOnConflict returns the new row id, or -1 on error, so any other value counts
        // as success.
        return -1L != id;
    }

    @Override
    public boolean update(EnderecoEntregaPedido item) {
        return false;
    }

    @Override
    public boolean delete(EnderecoEntregaPedido item) {
        return false;
    }

    @Override
    public List<EnderecoEntregaPedido> getAll() {
        // Collections.EMPTY_LIST is a shared immutable list, so callers cannot add to the result.
        return Collections.EMPTY_LIST;
    }

    @Override
    public EnderecoEntregaPedido getById(String id) {
        return null;
    }

    /**
     * Finds one order's address by order number, order type code and company code together.
     */
    public EnderecoEntregaPedido getByPedido(String numPedido, String codigoTipoPedido, String codigoEmpresa) {
        EnderecoEntregaPedido item = null;


        Cursor cursor = null;

        // The placeholders run order number, type, company, and the argument array below must keep
        // that order; for example ("123", "1", "01") gives HPE_NUMPEDIDOEMP = '123' AND
        // HPE_CODIGOTIPOPEDIDO = '1' AND HPE_EMPRESA = '01'.
        String sql = String.format("" +
                          "  SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ? ",
                  TABLE, KEY_NUMPEDIDOEMP, KEY_CODIGOTIPOPEDIDO, KEY_EMPRESA);

        try {
            cursor = getReadDb().rawQuery(sql,  new String[]{numPedido, codigoTipoPedido, codigoEmpresa});

            // Only the first match is used; null is returned when the order has no stored address.
            if (cursor.moveToNext()) {
                item = bind(cursor);
            }
        } finally {
            // Runs on every exit, including when rawQuery or bind throws, so the cursor always
            // reaches close.
            close(cursor);
        }

        return item;
    }
}
