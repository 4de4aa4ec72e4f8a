/*
 * Reads closed-commission item rows from GUA_ITEMCOMISSAOFECHAMENTO into ItemComissao objects
 * through one shared instance. Both getAllItens overloads filter on ICF_CODIGO and turn each row
 * into an object with bind, which also looks up the launch type through TipoLancamentoRep. The
 * String overload runs a hand-written query that adds ordering by ICF_DATA. Rows are only read
 * here, since insert and deleteAll leave the table untouched.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;

public class ItemComissaoRep extends RelationRepository<ComissaoFechada, ItemComissao> {

    public static final String TABLE = "GUA_ITEMCOMISSAOFECHAMENTO";

    public static final String KEY_CODIGO = "ICF_CODIGO";
    public static final String KEY_DATA = "ICF_DATA";
    public static final String KEY_CODIGOCLIENTE = "ICF_CODIGOCLIENTE";
    public static final String KEY_RAZAOCLIENTE = "ICF_RAZAOCLIENTE";
    public static final String KEY_EVENTO = "ICF_EVENTO";
    public static final String KEY_BASECOMISSAO = "ICF_BASECOMISSAO";
    public static final String KEY_PERCENTUALCOMISSAO = "ICF_PERCENTUALCOMISSAO";
    public static final String KEY_VALORCOMISSAO = "ICF_VALORCOMISSAO";
    public static final String KEY_TIPOPEDIDO = "ICF_TIPOPEDIDO";
    public static final String KEY_PEDIDO = "ICF_PEDIDO";
    public static final String KEY_TITULO = "ICF_TITULO";
    public static final String KEY_OBSERVACAO = "ICF_OBSERVACAO";
    public static final String KEY_NOTAFISCAL = "ICF_NOTAFISCAL";
    public static final String KEY_TIPO = "ICF_TIPO";
    public static final String KEY_PEDIDOAFV = "ICF_PEDIDOAFV";
    public static final String KEY_PARCELA = "ICF_PARCELA";

    /**
     * Projection used by the entity-based getAllItens. The String overload spells out the same
     * column names as literals, so renaming a KEY_ constant means editing that SQL too.
     */
    public static final String[] COLUMNS = {
            KEY_CODIGO, KEY_DATA, KEY_CODIGOCLIENTE, KEY_RAZAOCLIENTE, KEY_EVENTO, KEY_BASECOMISSAO,
            KEY_PERCENTUALCOMISSAO, KEY_VALORCOMISSAO, KEY_TIPOPEDIDO, KEY_PEDIDO, KEY_TITULO,
            KEY_OBSERVACAO, KEY_NOTAFISCAL, KEY_TIPO, KEY_PEDIDOAFV, KEY_PARCELA
    };

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ItemComissaoRep sInstance;

    private Context mContext;

    private ItemComissaoRep(Context context) {
        mContext = context;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Builds the object from the cursor's current row by column name, so the projection order does
     * not matter. ICF_TIPO holds a code that becomes a full object through one TipoLancamentoRep
     * lookup per row. ICF_CODIGOCLIENTE, ICF_TIPOPEDIDO and ICF_TITULO are selected but not passed
     * to the constructor.
     */
    private ItemComissao bind(Cursor cursor) {
        return new ItemComissao(
                TipoLancamentoRep.getInstance(mContext).getById(getString(cursor, KEY_TIPO)),
                getString(cursor, KEY_EVENTO),
                getString(cursor, KEY_PEDIDO),
                getString(cursor, KEY_PEDIDOAFV),
                getString(cursor, KEY_NOTAFISCAL),
                getInt(cursor, KEY_PARCELA),
                getString(cursor, KEY_RAZAOCLIENTE),
                getString(cursor, KEY_DATA),
                getDouble(cursor, KEY_BASECOMISSAO),
                getDouble(cursor, KEY_PERCENTUALCOMISSAO),
                getDouble(cursor, KEY_VALORCOMISSAO),
                getString(cursor, KEY_OBSERVACAO),
                getString(cursor, KEY_RAZAOCLIENTE)
        );
    }

    /**
     * Synchronized so two threads cannot each create an instance. Only the application context is
     * kept, so the singleton never holds an Activity in memory.
     */
    public static synchronized ItemComissaoRep getInstance(Context context){
        if(sInstance == null){
            sInstance = new ItemComissaoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public boolean insert(ComissaoFechada itens, ItemComissao itemComissao) {
        return false;
    }

    @Override
    public void deleteAll(ComissaoFechada parent) {

    }

    /**
     * Matches ICF_CODIGO against entity.getCodigoItem(). No ORDER BY is given, so rows come in
     * whatever order SQLite returns them. The result is an empty list when nothing matches.
     */
    @Override
    public List<ItemComissao> getAllItens(ComissaoFechada entity) {

        final List<ItemComissao> itemComissoes = new ArrayList<>();

        final String[] args = new String[1];
        args[0] = entity.getCodigoItem();

        Cursor cursor = null;

        try {

            cursor = getReadDb().query(TABLE, COLUMNS, KEY_CODIGO + " = ?", args, null, null, null);

            while(cursor.moveToNext()){
                itemComissoes.add(bind(cursor));
            }

        } finally {
            // Runs even if the query or bind throws, so the cursor is never left open.
            close(cursor);
        }

        return itemComissoes;

    }

    /**
     * Same filter as the entity overload, but the code is passed directly and rows are ordered by
     * ICF_DATA.
     */
    public List<ItemComissao> getAllItens (String codigo) {

        final List<ItemComissao> itemComissoes = new ArrayList<>();

        final String[] args = new String[1];
        args[0] = codigo;

        Cursor cursor = null;

        try {

            // This literal column list must stay in step with the KEY_ constants, because bind
            // looks up each of them by name.
            String sql = "SELECT ICF_CODIGO, ICF_DATA, ICF_CODIGOCLIENTE, ICF_RAZAOCLIENTE, ICF_EVENTO, ICF_BASECOMISSAO, " +
                    "ICF_PERCENTUALCOMISSAO, ICF_VALORCOMISSAO, ICF_TIPOPEDIDO, ICF_PEDIDO, ICF_TITULO, ICF_OBSERVACAO, " +
                    "ICF_NOTAFISCAL, ICF_TIPO, ICF_PEDIDOAFV, ICF_PARCELA" +
                    " FROM " + TABLE + " " +
                    " WHERE " + KEY_CODIGO + " = ? ORDER BY " + KEY_DATA + " ";

            cursor = getReadDb().rawQuery(sql, args);

            while(cursor.moveToNext()){
                itemComissoes.add(bind(cursor));
            }


        } finally {
            close(cursor);
        }

        return itemComissoes;

    }

}
