/*
 * Reads ClienteBem rows from GUA_CLIENTEBEM: getAllItens selects the rows whose CLIENTE equals a
 * client's code and maps each one through bind, and hasBens only tells whether the table has any
 * row at all. A single instance is shared through getInstance; its mContext is assigned from
 * outside by ClienteBemRep_MembersInjector and returned by getContext.
 */
package br.com.midatec.afv.bens.rep;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.bens.model.ClienteBem;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class ClienteBemRep extends RelationRepository<Cliente, ClienteBem> {

    public static final String TABLE = "GUA_CLIENTEBEM";

    public static final String KEY_CODIGO = "CODIGO";
    public static final String KEY_PATRIMONIO = "PATRIMONIO";
    public static final String KEY_DESCRICAO = "DESCRICAO";
    public static final String KEY_DETALHE = "DETALHE";
    public static final String KEY_ESTADO = "ESTADO";
    public static final String KEY_CLIENTE = "CLIENTE";

    /**
     * Created on the first getInstance call and never reset here.
     */
    private static ClienteBemRep sInstance;

    /**
     * Package-visible so ClienteBemRep_MembersInjector can assign it; getContext returns null
     * until that happens.
     */
    Context mContext;

    /**
     * Projection used by getAllItens; bind reads columns by name, so their order here does not
     * matter, and CLIENTE is fetched but not copied into the model.
     */
    public static final String[] COLUMNS = {
            KEY_CODIGO,
            KEY_PATRIMONIO,
            KEY_DESCRICAO,
            KEY_DETALHE,
            KEY_ESTADO,
            KEY_CLIENTE
    };

    private ClienteBemRep() {}

    /**
     * Singleton. Ensure only a single instance is ever created.
     */
    public static synchronized ClienteBemRep getInstance() {
        // The method is synchronized, so two threads making the first call together still end up
        // with one instance.
        if (sInstance == null) {
            sInstance = new ClienteBemRep();
        }
        return sInstance;
    }

    @Override
    public boolean insert(Cliente headItem, ClienteBem childItem) {
        return false;
    }

    @Override
    public void deleteAll(Cliente hearItem) {
    }

    @Override
    public List<ClienteBem> getAllItens(Cliente headItem) {
        Cursor cursor = null;
        List<ClienteBem> retorno = new ArrayList<>();
        // A null client yields an empty list without touching the database.
        if (headItem == null) {
            return retorno;
        }
        try {
            String[] selectionArgs = {headItem.getCodigoCliente()};
            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CLIENTE + " = ?", selectionArgs,null, null, null);
            while (cursor.moveToNext()) {
                retorno.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return retorno;
    }

    private ClienteBem bind(Cursor cursor){
        ClienteBem retorno = new ClienteBem();

        retorno.setCodigo(this.getString(cursor, KEY_CODIGO));
        retorno.setDescricao(this.getString(cursor, KEY_DESCRICAO));
        retorno.setDetalhe(this.getString(cursor, KEY_DETALHE));
        retorno.setPatrimonio(this.getString(cursor, KEY_PATRIMONIO));
        // ESTADO is the only column read as an int; the others are read as strings.
        retorno.setEstado(this  .getInt(cursor, KEY_ESTADO));

        return retorno;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    public boolean hasBens() {
        Cursor cursor = null;
        try {
            // Counts every row in the table, whatever the client: 0 rows gives false, 3 rows give
            // true.
            final String command = "select count(*) from " + TABLE;
            cursor = getReadDb().rawQuery(command, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
        } finally {
            close(cursor);
        }
        return false;
    }
}
