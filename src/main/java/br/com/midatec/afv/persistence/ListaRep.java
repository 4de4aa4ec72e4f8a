/*
 * Stores and reads product lists (GUA_LISTA) together with their items, which ItemListaRep
 * handles. bind loads a list's full item collection, while bindToShow loads only an item count.
 * insert and update both replace the list row and rewrite all of its items inside one transaction.
 * The getAllComPreco overloads compute a total price per list in SQL by joining items, products,
 * prices and client prices. One overload can instead sum product prices in Java through ProdutoRep
 * when the order type does not use a price table.
 */
package br.com.midatec.afv.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ListaRep extends Repository<Lista> {
    private static final String TABLE     = "GUA_LISTA";
    private static final String KEY_CODIGO = "LIS_CODIGO";
    private static final String KEY_DESCRICAO = "LIS_DESCRICAO";
    private static final String KEY_BLOQUEADA = "LIS_BLOQUEADA";

    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_BLOQUEADA
    };

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ListaRep sInstance;
    private final Context mContext;

    private ListaRep(Context context) {
        mContext = context;
    }

    /**
     * Stores the application context, so the static reference does not keep an Activity alive.
     */
    public static ListaRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ListaRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Lista bind(Cursor cursor) {
        // Every bound list triggers one more item query through ItemListaRep, so loading many
        // lists runs one query per row.
        Lista lista = new Lista(getString(cursor, KEY_CODIGO), getString(cursor, KEY_DESCRICAO));
        lista.setBloqueada(getString(cursor, KEY_BLOQUEADA));

        List<ItemLista> itens = ItemListaRep.getInstance(getContext()).getAllItens(lista);
        lista.setItemListaList(itens);

        return lista;
    }

    private Lista bindComPreco(Cursor cursor) {
        // Besides the three list columns, the cursor must carry the PRECO alias produced by the
        // getAllComPreco queries.
        Lista lista = bind(cursor);
        lista.setPreco(getDouble(cursor, "PRECO"));

        return lista;
    }

    private Lista bindComPrecoSugerido(Cursor cursor, String codigoEmpresa, TipoPedido tipoPedido,
                                       Pedido pedido) {
        Lista lista = bind(cursor);

        // bind always returns a new Lista, so the check in effect depends only on pedido. Without
        // an order, the list is returned without a price set.
        if (lista != null && pedido != null) {
            double totalPreco = 0;

            // Reads ProdutoRep.sInstance directly instead of calling getInstance, so that
            // repository must already have been created.
            List<Produto> produtoList = ProdutoRep.sInstance.getProdutosGuaLista(
                    lista.getCodigo(), pedido);

            totalPreco = getTotalPrecoDinamico(produtoList);

            // seta o preço total dos itens da lista
            lista.setPreco(totalPreco);
        }
        return lista;
    }

    private ContentValues bindValues(Lista lista) {
        ContentValues values = new ContentValues();
        values.put(KEY_CODIGO,     lista.getCodigo());
        values.put(KEY_DESCRICAO,     lista.getDescricao());
        values.put(KEY_BLOQUEADA,     lista.getEmpresa());
        return values;
    }

    public Lista bindToShow(Cursor cursor) {
        // Same fields as bind, but asks ItemListaRep only for a count and does not load each item.
        Lista lista = new Lista(getString(cursor, KEY_CODIGO), getString(cursor, KEY_DESCRICAO));
        lista.setBloqueada(getString(cursor, KEY_BLOQUEADA));

        int total = ItemListaRep.getInstance(getContext()).getCount(getString(cursor, KEY_CODIGO));
        lista.setQuantidadeItens(total);

        return lista;
    }

    private double getTotalPrecoDinamico(List<Produto> produtoList) {
        double totalPreco = 0;

        // soma quantidade da embalagem x preço de lista de cada produto
        for (Produto p : produtoList) {
            totalPreco += (p.getQtdEmbalagem() * p.getPrecoLista());
        }

        // Example: a product with packaging 12 and list price 3.50 plus one with 6 and 10.00 give
        // 42 + 60 = 102. An empty product list gives 0.
        return totalPreco;
    }

    @Override
    public boolean update(Lista lista) {
        if (lista == null) {
            return false;
        }
        // Delegates to insert because insert replaces the row on a key conflict and rewrites all
        // items.
        return insert(lista);
    }

    @Override
    public boolean insert(Lista lista) {
        if (lista == null) {
            return false;
        }

        try {
            // If any step throws, the error is logged and false is returned. endTransaction in
            // finally then rolls back because setTransactionSuccessful was not reached.
            getWriteDb().beginTransaction();
            //inserir lista
            getWriteDb().insertWithOnConflict(TABLE, null, bindValues(lista),
                  SQLiteDatabase.CONFLICT_REPLACE);

            //deletar todos os itens da lista
            ItemListaRep.getInstance(mContext).deleteAll(lista);

            //inserir itens da lista
            for (ItemLista item : lista.getItemListaList()) {
                // A null item list throws inside the try, so insert returns false and the
                // transaction is rolled back.
                ItemListaRep.getInstance(mContext).insert(lista, item);
            }
            // Must stay the last step in the try; anything thrown after it would still be
            // committed.
            getWriteDb().setTransactionSuccessful();
        }catch (Exception e){
            MyLog.d("erro insert ListaRep ? " , e.getMessage());
            return false;
        }finally {
            getWriteDb().endTransaction();
        }
        return true;
    }

    @Override
    public boolean delete(Lista lista) {
        String whereClause = KEY_CODIGO + "  = ? ";
        // lista must not be null, because getCodigo runs before the try block.
        String[] args = new String[]{lista.getCodigo()};

        try {
            // Items are removed only when the list row was actually deleted. A missing code
            // returns false and leaves the items untouched.
            if (getWriteDb().delete(TABLE, whereClause, args) > 0){
                ItemListaRep.getInstance(getContext()).deleteAll(lista);
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            MyLog.d("error delete ItemDespesa ?", e.getMessage());
            return false;
        }
    }

    @Override
    public Lista getById(String codigo) {
        String whereClause = KEY_CODIGO + " = ?";
        String[] args = new String[]{codigo};
        // Only the first matching row is bound; null is returned when the code is not found.
        Cursor c = getReadDb().query(TABLE, COLUMNS, whereClause, args, null, null, null);
        Lista lista = null;
        if (c.moveToFirst()) {
            lista = bind(c);
        }
        close(c);
        return lista;
    }

    @Override
    public List<Lista> getAll() {
        List<Lista> list = new ArrayList<>();

        Cursor c = null;
        try {
            // Lists come back ordered by code, each with its items loaded by bind.
            c = getReadDb().query(TABLE, COLUMNS, null, null, null, null, KEY_CODIGO);
            while (c.moveToNext()) {
                Lista lista = bind(c);
                list.add(lista);
            }
        } finally {
            close(c);
        }
        return list;
    }

    public List<Lista> getAllUsuario() {
        List<Lista> list = new ArrayList<>();

        Cursor c = null;
        try {
            // Only lists whose blocked flag is 'N' are returned. They are bound with bindToShow,
            // so each carries an item count but no items.
            c = getReadDb().query(TABLE, COLUMNS, (KEY_BLOQUEADA + " = ?"),
                    new String[] { "N" }, null, null,
                    KEY_CODIGO);
            while (c.moveToNext()) {
                Lista lista = bindToShow(c);
                list.add(lista);
            }
        } finally {
            close(c);
        }
        return list;
    }

    public int getProximoCodigo() {
        Cursor c = null;
        try {
            // Returns the highest code plus one; for example, codes 1, 2 and 5 give 6. An empty
            // table, or any exception while reading, gives 1.
            c = getReadDb().rawQuery(" SELECT LIS_CODIGO FROM GUA_LISTA ORDER BY LIS_CODIGO DESC LIMIT 1 ", null);
            if (c.moveToNext()){
                return c.getInt(c.getColumnIndex(KEY_CODIGO)) + 1;
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            close(c);
        }
        return 1;
    }

    public List<Lista> getAllComPreco(String codigoTabelaPreco, String codigoEmpresa) {
        // With a null client, the client-price join compares against an empty code.
        return getAllComPreco(codigoTabelaPreco, codigoEmpresa, null);
    }

    public List<Lista> getAllComPreco(String codigoTabelaPreco, String codigoEmpresa, String codigoCliente) {
        List<Lista> list = new ArrayList<>();
        Cursor c = null;

        // Each item row contributes price × (1 − client discount/100) × quantity × a number sliced
        // from a packaging string. The product's packaging string is used when the item has none,
        // otherwise the item's own. REPLACE widens each ';' into spaces so SUBSTR can take fixed
        // positions, and TRIM plus CAST turn the slice into a REAL. COALESCE counts unpriced items
        // as 0, and the LEFT JOINs keep lists with no items, which end with PRECO 0. Example
        // without client discount: price 10, quantity 2 and a sliced factor of 12 give 240.
        String querySomarPrecoPorItemLista =
                " SELECT LIS_CODIGO, LIS_DESCRICAO, LIS_BLOQUEADA, " +
                        "        SUM(COALESCE((CASE " +
                        "                          WHEN LIT_EMBALAGEM IS NULL OR LIT_EMBALAGEM = '' " +
                        "                              THEN ((PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100))*LIT_QUANTIDADE*( " +
                        "                              CAST((TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '                                      '), 58, 50))) as REAL))) " +
                        "                          WHEN LIT_EMBALAGEM IS NOT NULL AND LENGTH(LIT_EMBALAGEM)>0 " +
                        "                              THEN " +
                        "                              ((PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100))*LIT_QUANTIDADE *( " +
                        "                                  CAST((TRIM(SUBSTR(REPLACE(LIT_EMBALAGEM,';', '          '), 10, 10))) as REAL))) " +
                        "            END), 0)) AS PRECO " +
                        " FROM GUA_LISTA " +
                        "          LEFT JOIN GUA_LISTAITENS ON LIT_CODIGOLISTAGUARANI = LIS_CODIGO " +
                        "          LEFT JOIN GUA_PRODUTOS ON LIT_CODIGOPRODUTO = PRO_CODIGO AND  PRO_CODIGOEMPRESA = ? " +
                        "          LEFT JOIN GUA_PRECOS ON PRP_CODIGO = PRO_CODIGO AND " +
                        "                                   PRO_CODIGOEMPRESA = PRP_CODIGOEMPRESA AND " +
                        "                                   PRP_TABELAPRECO = ? " +
                        "     AND ((TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '          '), 1, 10))) = PRP_UNIVENDA) ";
        // The client code is spliced in as an escaped literal instead of a bound parameter. A null
        // client becomes an empty string, and only two '?' remain.
        querySomarPrecoPorItemLista += "          LEFT JOIN GUA_PRECOSCLIENTES ON " +
                "PCL_PRODUTO = PRP_CODIGO AND " +
                "PCL_TABELAPRECO = PRP_TABELAPRECO AND " +
                "PCL_UNIVENDA = PRP_UNIVENDA AND " +
                "PCL_CLIENTE = " + DatabaseUtils.sqlEscapeString(codigoCliente == null ? "" : codigoCliente) +
                " GROUP BY LIS_CODIGO; ";


        try {
            // Bind order must match the placeholders: company in the product join first, then the
            // price table.
            c = getReadDb().rawQuery(querySomarPrecoPorItemLista, new String[]{codigoEmpresa, codigoTabelaPreco});

            while (c.moveToNext()) {
                list.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }
        return list;
    }

    public List<Lista> getAllComPreco(String codigoTabelaPreco, String codigoEmpresa, TipoPedido tipoPedido, Pedido pedido) {
        List<Lista> list = new ArrayList<>();
        Cursor c = null;

        String codigoCliente;
        // The client comes from the order. Without an order or a client, the client-price join
        // compares against an empty code.
        if (pedido != null && pedido.getCliente() != null) {
            codigoCliente = pedido.getCliente().getCodigoCliente();
        } else {
            codigoCliente = null;
        }

        // Same SQL as the three-argument overload, so a change to one should be carried over to
        // the other.
        String querySomarPrecoPorItemLista =
                " SELECT LIS_CODIGO, LIS_DESCRICAO, LIS_BLOQUEADA, " +
                        "        SUM(COALESCE((CASE " +
                        "                          WHEN LIT_EMBALAGEM IS NULL OR LIT_EMBALAGEM = '' " +
                        "                              THEN ((PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100))*LIT_QUANTIDADE*( " +
                        "                              CAST((TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '                                      '), 58, 50))) as REAL))) " +
                        "                          WHEN LIT_EMBALAGEM IS NOT NULL AND LENGTH(LIT_EMBALAGEM)>0 " +
                        "                              THEN " +
                        "                              ((PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100))*LIT_QUANTIDADE *( " +
                        "                                  CAST((TRIM(SUBSTR(REPLACE(LIT_EMBALAGEM,';', '          '), 10, 10))) as REAL))) " +
                        "            END), 0)) AS PRECO " +
                        " FROM GUA_LISTA " +
                        "          LEFT JOIN GUA_LISTAITENS ON LIT_CODIGOLISTAGUARANI = LIS_CODIGO " +
                        "          LEFT JOIN GUA_PRODUTOS ON LIT_CODIGOPRODUTO = PRO_CODIGO AND  PRO_CODIGOEMPRESA = ? " +
                        "          LEFT JOIN GUA_PRECOS ON PRP_CODIGO = PRO_CODIGO AND " +
                        "                                   PRO_CODIGOEMPRESA = PRP_CODIGOEMPRESA AND " +
                        "                                   PRP_TABELAPRECO = ? " +
                        "     AND ((TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '          '), 1, 10))) = PRP_UNIVENDA) ";
        querySomarPrecoPorItemLista += "          LEFT JOIN GUA_PRECOSCLIENTES ON " +
                "PCL_PRODUTO = PRP_CODIGO AND " +
                "PCL_TABELAPRECO = PRP_TABELAPRECO AND " +
                "PCL_UNIVENDA = PRP_UNIVENDA AND " +
                "PCL_CLIENTE = " + DatabaseUtils.sqlEscapeString(codigoCliente == null ? "" : codigoCliente) +
                " GROUP BY LIS_CODIGO; ";


        try {
            c = getReadDb().rawQuery(querySomarPrecoPorItemLista, new String[]{codigoEmpresa, codigoTabelaPreco});

            while (c.moveToNext()) {
                // When the order type does not use a price table, the SQL PRECO is ignored and the
                // total is recomputed from ProdutoRep prices. A null tipoPedido keeps the SQL
                // price.
                if(tipoPedido != null && !tipoPedido.utilizaTabelaPreco()){
                    list.add(bindComPrecoSugerido(c, codigoEmpresa, tipoPedido, pedido));
                }
                else {
                    list.add(bindComPreco(c));
                }
            }
        } finally {
            close(c);
        }
        return list;
    }
}
