/*
 * Records how an order item's quantity is split across segregation codes in
 * GUA_HISTPEDITENSSEGREGACAO. A singleton bound to the application context writes rows with
 * insert. Each row is built from the parent ItemPedido and the ItemPedidoSegregacao, plus the
 * current seller and preposto from Param. getAllItens reads rows back and joins GUA_SEGREGACAO to
 * add a description. deleteAllPorPedido clears a whole order. deleteAllPorPedido and insert each
 * run in their own transaction and log failures rather than throw.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoSegregacaoRep extends RelationRepository<ItemPedido, ItemPedidoSegregacao> {
    public static final String TABLE = "GUA_HISTPEDITENSSEGREGACAO";

    public static final String KEY_NUMPEDIDO = "PIS_NUMPEDIDO",
            KEY_CODIGOPRODUTO = "PIS_CODIGOPRODUTO",
            KEY_CODIGOSEGREGACAO = "PIS_CODIGOSEGREGACAO",
            KEY_CODIGOTIPOPEDIDO = "PIS_CODIGOTIPOPEDIDO",
            KEY_CODIGOEMPRESA = "PIS_CODIGOEMPRESA",
            KEY_QUANTIDADE = "PIS_QUANTIDADE",
            KEY_QTDECORTADA = "PIS_QTDECORTADA",
            KEY_REPRESENTANTE = "PIS_REPRESENTANTE",
            KEY_PREPOSTO = "PIS_PREPOSTO";

    public static final String[] COLUMNS = new String[]{
            KEY_NUMPEDIDO,
            KEY_CODIGOPRODUTO,
            KEY_CODIGOSEGREGACAO,
            KEY_CODIGOTIPOPEDIDO,
            KEY_CODIGOEMPRESA,
            KEY_QUANTIDADE,
            KEY_QTDECORTADA,
            KEY_REPRESENTANTE,
            KEY_PREPOSTO
    };

    private static ItemPedidoSegregacaoRep sInstance;
    private Context mContext;

    private ItemPedidoSegregacaoRep(Context context) {
        this.mContext = context;
    }

    public static synchronized ItemPedidoSegregacaoRep getInstance(
            Context pContext) {
        if (sInstance == null) {
            sInstance = new ItemPedidoSegregacaoRep(pContext.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void deleteAll(ItemPedido item) {

    }

    public void deleteAllPorPedido(Pedido pedido) {
        // whereArgs below must follow the column order given to getWhereClause: order number,
        // type, company.
        String whereClause = getWhereClause(KEY_NUMPEDIDO, KEY_CODIGOTIPOPEDIDO, KEY_CODIGOEMPRESA);
        // The arguments are built inside the try, so a null tipo or empresa becomes a logged
        // exception with the transaction rolled back, not a crash; the caller gets no signal
        // either way.
        getWriteDb().beginTransaction();
        try {
            String[] whereArgs = {pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo()};
            getWriteDb().delete(TABLE, whereClause, whereArgs);
            getWriteDb().setTransactionSuccessful();
        } catch (Exception e) {
            MyLog.e("deleteAllPorPedido ItemPedidoSegregacaoRep", e);
        } finally {
            getWriteDb().endTransaction();
        }
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public List<ItemPedidoSegregacao> getAllItens(ItemPedido item) {
        List<ItemPedidoSegregacao> segregacoes = new ArrayList<>();
        if (item == null) {
            return segregacoes;
        }

        StringBuilder sb = new StringBuilder();
        // Raw SQL is needed for the join. The LEFT JOIN keeps segregation rows that have no
        // matching GUA_SEGREGACAO entry, and PRS_DESCRICAO is then null. The join matches on both
        // product and segregation code, so the same segregation code under another product gets a
        // different description.
        sb.append(" select " + getSelection(COLUMNS) + ",PRS_DESCRICAO from " + TABLE);
        sb.append(" LEFT JOIN GUA_SEGREGACAO ON (PIS_CODIGOPRODUTO = PRS_CODPRODUTO AND PIS_CODIGOSEGREGACAO = PRS_CODSEGREGACAO) ");
        sb.append(" WHERE " + KEY_NUMPEDIDO + "        = ?");
        sb.append("   AND        " + KEY_CODIGOPRODUTO + "    = ?");
        sb.append("   AND        " + KEY_CODIGOTIPOPEDIDO + " = ?");
        sb.append("   AND        " + KEY_CODIGOEMPRESA + "    = ?");
        sb.append("       ");

        // The arguments follow the placeholder order: order number, product, type, company.
        String[] args = new String[]{
                item.getNumeroPedidoEmpresa(),
                item.getCodigoProduto(),
                item.getCodigoTipoPedido(),
                item.getCodigoEmpresa()
        };

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sb.toString(), args);
            while (cursor.moveToNext()) {
                segregacoes.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return segregacoes;
    }

    @Override
    public boolean insert(ItemPedido item, ItemPedidoSegregacao segregacao) {
        long ret;
        getWriteDb().beginTransaction();
        // setTransactionSuccessful runs before the return, so endTransaction in the finally block
        // commits. A -1 result without an exception is still committed as a no-op and reported as
        // false. An exception rolls back and also returns false.
        try {
            ContentValues values = bindValues(item, segregacao);
            ret = getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            getWriteDb().setTransactionSuccessful();
            return ret != -1;
        } catch (Exception e) {
            MyLog.e("insert error itemPedidoSegregacao", e);
            return false;
        } finally {
            getWriteDb().endTransaction();
        }
    }

    private ContentValues bindValues(ItemPedido item, ItemPedidoSegregacao segregacao) {
        ContentValues values = new ContentValues();
        values.put(KEY_NUMPEDIDO, item.getNumeroPedidoEmpresa());
        values.put(KEY_CODIGOPRODUTO, item.getCodigoProduto());
        values.put(KEY_CODIGOSEGREGACAO, segregacao.getCodigoSegregacao());
        values.put(KEY_CODIGOTIPOPEDIDO, item.getCodigoTipoPedido());
        values.put(KEY_CODIGOEMPRESA, item.getCodigoEmpresa());
        values.put(KEY_QUANTIDADE, segregacao.getQuantidade());
        values.put(KEY_QTDECORTADA, segregacao.getQtdeCortada());
        // Seller and preposto come from the global Param at insert time, not from the item, so
        // they record whoever is active when the row is written.
        values.put(KEY_REPRESENTANTE, Param.getParam().getCodigoVendedor());
        values.put(KEY_PREPOSTO, Param.getParam().getPreposto());
        return values;
    }

    private ItemPedidoSegregacao bind(Cursor cursor) {
        ItemPedidoSegregacao segregacao = new ItemPedidoSegregacao();
        segregacao.setCodigoPedido(getString(cursor, KEY_NUMPEDIDO));
        segregacao.setCodigoProduto(getString(cursor, KEY_CODIGOPRODUTO));
        segregacao.setCodigoSegregacao(getString(cursor, KEY_CODIGOSEGREGACAO));
        segregacao.setQuantidade(getDouble(cursor, KEY_QUANTIDADE));
        segregacao.setQtdeCortada(getDouble(cursor, KEY_QTDECORTADA));
        // The description comes from the joined PRS_DESCRICAO column, so bind only works on
        // cursors from the getAllItens query. Type, company, seller and preposto are not read
        // back, and quantities are read as doubles.
        segregacao.setDescricao(getString(cursor, "PRS_DESCRICAO"));
        return segregacao;
    }

}
