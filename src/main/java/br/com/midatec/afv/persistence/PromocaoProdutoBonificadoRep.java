/*
 * Reads the bonus products attached to one promotion and returns them as ItemPedidoProm items. A
 * single shared instance, created by getInstance from the application context, runs one query in
 * getAllItens. That query joins the bonus table with the product table to get each description,
 * and bind turns each cursor row into an item. The insert and deleteAll overrides make no database
 * changes.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class PromocaoProdutoBonificadoRep extends RelationRepository<Promocao, ItemPedidoProm> {
    public static final String TABLE = "GUA_PROMBONIF";

    public static final String KEY_CODPROMOCAO = "PBO_CODPROMOCAO";
    public static final String KEY_CODPRODUTOBONIF = "PBO_CODPRODUTOBONIF";
    public static final String KEY_QTDE = "PBO_QTDE";
    public static final String KEY_UNIVENDA = "PBO_UNIVENDA";

    public static final String[] COLUMNS = new String[]{
            KEY_CODPROMOCAO,
            KEY_CODPRODUTOBONIF,
            KEY_QTDE,
            KEY_UNIVENDA
    };

    private Context mContext;

    private static PromocaoProdutoBonificadoRep sInstance;

    private PromocaoProdutoBonificadoRep(Context context) {
        mContext = context;
    }

    /**
     * Maps one row of the getAllItens query. PRO_DESCRICAO comes from the joined product table,
     * and the PBO_QTDE value is passed for both quantity arguments of the constructor.
     */
    private ItemPedidoProm bind(Cursor cursor){
        return new ItemPedidoProm(
                getString(cursor, KEY_CODPROMOCAO),
                getString(cursor, KEY_CODPRODUTOBONIF),
                getString(cursor, "PRO_DESCRICAO"),
                getInt(cursor, KEY_QTDE),
                getInt(cursor, KEY_QTDE),
                getString(cursor, KEY_UNIVENDA)
        );
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Storing the
     * application context keeps the singleton from holding on to a shorter-lived context.
     */
    public static synchronized PromocaoProdutoBonificadoRep getInstance(final Context context) {
        if (sInstance == null)
            sInstance = new PromocaoProdutoBonificadoRep(context.getApplicationContext());

        return sInstance;
    }

    @Override
    public boolean insert(Promocao promocao, ItemPedidoProm itemPedidoProm) {
        return false;
    }

    @Override
    public void deleteAll(Promocao promocao) {

    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public List<ItemPedidoProm> getAllItens(Promocao promocao) {
        List<ItemPedidoProm> list = new ArrayList<>();
        // A null promotion yields an empty list without touching the database.
        if(promocao == null){
            return list;
        }
        // The LEFT JOIN keeps a bonus row even when no product matches its code. GROUP BY
        // collapses repeated rows for the same bonus product into one.
        String sql = " SELECT PBO_CODPROMOCAO, PBO_CODPRODUTOBONIF, PRO_DESCRICAO, PBO_QTDE, PBO_UNIVENDA  " +
                " FROM GUA_PROMBONIF " +
                " LEFT JOIN GUA_PRODUTOS ON PBO_CODPRODUTOBONIF = PRO_CODIGO " +
                " WHERE PBO_CODPROMOCAO = ? " +
                "  GROUP BY PBO_CODPRODUTOBONIF ";

        String[] args = new String[]{
                promocao.getCodigo()
        };

        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery(sql, args);

            while (cursor.moveToNext()){
                list.add(bind(cursor));
            }
        } finally {
            // Runs whether the query succeeds or throws, so any opened cursor is released before
            // an exception leaves the method.
            close(cursor);
        }

        return list;
    }
}
