/*
 * Keeps instance rows for order items in GUA_HISTPEDITENSMULTINSTANCIA, each with its own
 * quantity, purchase-order number and sequence, delivery date and note, keyed by a UUID string. A
 * singleton bound to the application context offers insert, which takes the order number from the
 * parent ItemPedido, and getAllItens, which reads the instances of one order item. It also offers
 * three deletes of different scope: by order number alone, by order, type and company, or by those
 * plus product. bindValues and bind convert between ItemPedidoMultiInstancia and ContentValues or
 * cursor rows. None of these writes opens a transaction or catches exceptions, so database errors
 * reach the caller.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.db.RelationRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ItemPedidoMultiInstanciaRep extends RelationRepository<ItemPedido, ItemPedidoMultiInstancia> {

    public static final String TABLE = "GUA_HISTPEDITENSMULTINSTANCIA";

    public static final String KEY_ID = "HMI_ID",
            KEY_NUM_PEDIDO = "HMI_NUMPEDIDO",
            KEY_CODIGO_PRODUTO = "HMI_CODIGOPRODUTO",
            KEY_CODIGO_TIPO_PEDIDO = "HMI_CODIGOTIPOPEDIDO",
            KEY_CODIGO_EMPRESA = "HMI_CODIGOEMPRESA",
            KEY_QUANTIDADE = "HMI_QUANTIDADE",
            KEY_NUM_ORDEM_COMPRA = "HMI_NUMERORDEMCOMPRA",
            KEY_NUM_ORDEM_COMPRA_SEQUENCIA = "HMI_NUMORDEMCOMPRASEQUENCIA",
            KEY_DATA_ENTREGA = "HMI_DATAENTREGA",
            KEY_OBSERVACAO = "HMI_OBSERVACAO";

    private static final String[] COLUMNS = new String[]{
            KEY_ID,
            KEY_NUM_PEDIDO,
            KEY_CODIGO_PRODUTO,
            KEY_CODIGO_TIPO_PEDIDO,
            KEY_CODIGO_EMPRESA,
            KEY_QUANTIDADE,
            KEY_NUM_ORDEM_COMPRA,
            KEY_NUM_ORDEM_COMPRA_SEQUENCIA,
            KEY_DATA_ENTREGA,
            KEY_OBSERVACAO
    };

    private static ItemPedidoMultiInstanciaRep sInstance;
    private Context mContext;

    private ItemPedidoMultiInstanciaRep(Context context) {
        this.mContext = context;
    }

    public static synchronized ItemPedidoMultiInstanciaRep getInstance(
            Context pContext) {
        if (sInstance == null) {
            sInstance = new ItemPedidoMultiInstanciaRep(pContext.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public void deleteAll(ItemPedido item) {
        // A null item is a no-op. Only the order number is matched, so every instance of that
        // order is removed, whatever its product, type or company.
        if (item == null) {
            return;
        }
        String whereClause = KEY_NUM_PEDIDO + " = ?";
        String[] whereArgs = new String[]{
                item.getNumeroPedidoEmpresa()
        };

        getWriteDb().delete(TABLE, whereClause, whereArgs);
    }

    public void deleteAll(Pedido pedido) {
        if (pedido == null) {
            return;
        }
        // Unlike the ItemPedido overload, this matches the ERP order number together with type and
        // company. getTipoPedido() and getEmpresa() must be non-null, or a NullPointerException
        // leaves the method before anything is deleted.
        String whereClause = KEY_NUM_PEDIDO + " = ?" +
                " AND " + KEY_CODIGO_TIPO_PEDIDO + " = ?" +
                " AND " + KEY_CODIGO_EMPRESA + " = ?";
        String[] whereArgs = new String[]{
                pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo(),
                pedido.getEmpresa().getCodigo()
        };

        getWriteDb().delete(TABLE, whereClause, whereArgs);

    }

    @Override
    public List<ItemPedidoMultiInstancia> getAllItens(ItemPedido item) {
        List<ItemPedidoMultiInstancia> itens = new ArrayList<>();
        if (item == null) {
            return itens;
        }
        // The filter uses order number, product and type, but not company; a null item returns an
        // empty list rather than null.
        String selection = KEY_NUM_PEDIDO + " = ?" +
                " AND " + KEY_CODIGO_PRODUTO + " = ?" +
                " AND " + KEY_CODIGO_TIPO_PEDIDO + " = ?";
        String[] selectArgs = new String[]{
                item.getNumeroPedidoEmpresa(),
                item.getCodigoProduto(),
                item.getCodigoTipoPedido()
        };
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, selection, selectArgs, null, null, null);

            while (cursor.moveToNext()) {
                itens.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return itens;
    }

    @Override
    public boolean insert(ItemPedido item, ItemPedidoMultiInstancia multiInstancia) {
        if (item == null || multiInstancia == null) {
            return false;
        }
        // bindValues leaves the order column out, so the next line sets it from the parent item's
        // company order number; any order number held by multiInstancia itself is not written.
        // Null arguments return false without touching the database.
        ContentValues values = bindValues(multiInstancia);
        values.put(KEY_NUM_PEDIDO, item.getNumeroPedidoEmpresa());
        // With CONFLICT_REPLACE, a clash on a unique key replaces the old row instead of failing;
        // -1 signals failure, so any row id from 0 up counts as success.
        long returning = getWriteDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return returning > -1;
    }

    public void deleteLastRecords(String numeroPedido, String codigoTipoPedido, String codigoEmpresa, String codigoProduto) {

        // All four values are checked because Android's SQLite binding rejects null selection
        // arguments with an IllegalArgumentException; a single null makes this a silent no-op.
        if (numeroPedido == null || codigoTipoPedido == null || codigoEmpresa == null || codigoProduto == null) {
            return;
        }

        getWriteDb().delete(
                TABLE,
                KEY_NUM_PEDIDO + " = ? AND " + KEY_CODIGO_TIPO_PEDIDO + " = ? AND " + KEY_CODIGO_EMPRESA + " = ? AND " + KEY_CODIGO_PRODUTO + " = ?",
                new String[]{
                        numeroPedido,
                        codigoTipoPedido,
                        codigoEmpresa,
                        codigoProduto
                }
        );
    }

    private ContentValues bindValues(ItemPedidoMultiInstancia item) {
        ContentValues values = new ContentValues();
        UUID uuid = item.getId();
        // A missing id is stored as NULL, and bind only parses non-null ids back into a UUID.
        values.put(KEY_ID, uuid != null ? uuid.toString() : null);
        values.put(KEY_CODIGO_PRODUTO, item.getCodigoProduto());
        values.put(KEY_CODIGO_TIPO_PEDIDO, item.getCodigoTipoPedido());
        values.put(KEY_CODIGO_EMPRESA, item.getCodigoEmpresa());
        values.put(KEY_QUANTIDADE, item.getQuantidade());
        values.put(KEY_NUM_ORDEM_COMPRA, item.getNumOrdemCompra());
        values.put(KEY_NUM_ORDEM_COMPRA_SEQUENCIA, item.getNumOrdemCompraSequencia());
        values.put(KEY_DATA_ENTREGA, item.getDataEntrega());
        values.put(KEY_OBSERVACAO, item.getObservacao());

        return values;
    }

    private ItemPedidoMultiInstancia bind(Cursor cursor) {
        ItemPedidoMultiInstancia multiInstancia = new ItemPedidoMultiInstancia();
        String uuid = getString(cursor, KEY_ID);
        if (uuid != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID string, which would abort the whole getAllItens call.
            multiInstancia.setId(UUID.fromString(uuid));
        }
        multiInstancia.setNumPedido(getString(cursor, KEY_NUM_PEDIDO));
        multiInstancia.setCodigoProduto(getString(cursor, KEY_CODIGO_PRODUTO));
        multiInstancia.setCodigoTipoPedido(getString(cursor, KEY_CODIGO_TIPO_PEDIDO));
        multiInstancia.setCodigoEmpresa(getString(cursor, KEY_CODIGO_EMPRESA));
        multiInstancia.setQuantidade(getInt(cursor, KEY_QUANTIDADE));
        multiInstancia.setNumOrdemCompra(getString(cursor, KEY_NUM_ORDEM_COMPRA));
        multiInstancia.setNumOrdemCompraSequencia(getInt(cursor, KEY_NUM_ORDEM_COMPRA_SEQUENCIA));
        multiInstancia.setDataEntrega(getString(cursor, KEY_DATA_ENTREGA));
        multiInstancia.setObservacao(getString(cursor, KEY_OBSERVACAO));

        return multiInstancia;
    }

}
