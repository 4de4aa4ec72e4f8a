/*
 * Loads a client's extra addresses from GUA_ENDERECOSADICIONAIS as EnderecoAdicional objects,
 * adding the city name and state through a left join on GUA_MUNICIPIOS. getById and
 * getAllPorCliente build the same joined SELECT, differing only in the filter column, and pass
 * each row to bind, which relies on the cursor carrying the two joined columns.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

public class EnderecoAdicionalRep extends Repository<EnderecoAdicional> {

    private static EnderecoAdicionalRep sInstance;
    private Context mContext;

    public static final String TABLE = "GUA_ENDERECOSADICIONAIS";
    public static final String KEY_CODIGO = "EAD_CODIGO";
    public static final String KEY_CODIGOCLIENTE = "EAD_CODIGOCLIENTE";
    public static final String KEY_ENDERECO = "EAD_ENDERECO";
    public static final String KEY_NUMERO = "EAD_NUMERO";
    public static final String KEY_COMPLEMENTO = "EAD_COMPLEMENTO";
    public static final String KEY_BAIRRO = "EAD_BAIRRO";
    public static final String KEY_CODIGOMUNICIPIO = "EAD_CODIGOMUNICIPIO";

    /**
     * Holds only the table's own seven columns, because MUN_NOME and MUN_ESTADO come from the
     * joined table.
     */
    public static final String[] COLUMNS = {
            KEY_CODIGO, KEY_CODIGOCLIENTE, KEY_ENDERECO, KEY_NUMERO, KEY_COMPLEMENTO, KEY_BAIRRO, KEY_CODIGOMUNICIPIO,
    };

    private EnderecoAdicionalRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls cannot both see null and build two instances; only
     * the application context is kept, so no shorter-lived caller context is retained.
     */
    public static synchronized EnderecoAdicionalRep getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new EnderecoAdicionalRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected EnderecoAdicional bind(Cursor cursor) {
        EnderecoAdicional item = new EnderecoAdicional();

        item.setCodigo(getInt(cursor, KEY_CODIGO));
        item.setCodigoCliente(getString(cursor, KEY_CODIGOCLIENTE));
        item.setEndereco(getString(cursor, KEY_ENDERECO));
        item.setNumero(getString(cursor, KEY_NUMERO));
        item.setComplemento(getString(cursor, KEY_COMPLEMENTO));
        item.setBairro(getString(cursor, KEY_BAIRRO));

        item.setCodigoMunicipio(getString(cursor, KEY_CODIGOMUNICIPIO));
        // Because of the LEFT JOIN, an address whose municipality code has no match still yields a
        // row, with these two columns NULL.
        item.setCidade(getString(cursor, "MUN_NOME"));
        item.setEstado(getString(cursor, "MUN_ESTADO"));

        return item;
    }


    @Override
    public boolean insert(EnderecoAdicional item) {
        return false;
    }

    @Override
    public boolean update(EnderecoAdicional item) {
        return false;
    }

    @Override
    public boolean delete(EnderecoAdicional item) {
        return false;
    }

    @Override
    public List<EnderecoAdicional> getAll() {
        return null;
    }

    @Override
    public EnderecoAdicional getById(String id) {
        EnderecoAdicional item = null;

        Cursor cursor = null;

        // Expands to SELECT EAD_CODIGO, ..., MUN_NOME, MUN_ESTADO FROM GUA_ENDERECOSADICIONAIS
        // LEFT JOIN GUA_MUNICIPIOS ON ( EAD_CODIGOMUNICIPIO = MUN_CODIGOMUNICIPIO ) WHERE
        // EAD_CODIGO = ?, with the id bound as an argument.
        String sql = String.format("" +
                          "  SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s" +
                          "   FROM %s LEFT JOIN %s ON ( %s = %s )" +
                          "          \t\t\t\t\t\t WHERE %s = ? ",
                  KEY_CODIGO, KEY_CODIGOCLIENTE, KEY_ENDERECO, KEY_NUMERO, KEY_COMPLEMENTO, KEY_BAIRRO, KEY_CODIGOMUNICIPIO, "MUN_NOME", "MUN_ESTADO",
                  TABLE, "GUA_MUNICIPIOS", KEY_CODIGOMUNICIPIO, "MUN_CODIGOMUNICIPIO",
                  KEY_CODIGO);

        try {
            cursor = getReadDb().rawQuery(sql,  new String[]{id});

            // Only the first match is bound; with none, null is returned.
            if (cursor.moveToNext()) {
                item = bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return item;
    }

    public List<EnderecoAdicional> getAllPorCliente(String codigoCliente) {
        List<EnderecoAdicional> items = new ArrayList<>();
        Cursor cursor = null;
        // Same joined query, filtered on EAD_CODIGOCLIENTE, so a client with three extra addresses
        // yields three rows.
        String sql = String.format("" +
                "  SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s" +
                "   FROM %s LEFT JOIN %s ON ( %s = %s )" +
                "          \t\t\t\t\t\t WHERE %s = ? ",
                KEY_CODIGO, KEY_CODIGOCLIENTE, KEY_ENDERECO, KEY_NUMERO, KEY_COMPLEMENTO, KEY_BAIRRO, KEY_CODIGOMUNICIPIO, "MUN_NOME", "MUN_ESTADO",
                TABLE, "GUA_MUNICIPIOS", KEY_CODIGOMUNICIPIO, "MUN_CODIGOMUNICIPIO",
                KEY_CODIGOCLIENTE);
        try {
            cursor = getReadDb().rawQuery(sql, new String[]{codigoCliente});
            // An empty list, not null, comes back when no row matches.
            while (cursor.moveToNext()) {
                items.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return items;
    }

}
