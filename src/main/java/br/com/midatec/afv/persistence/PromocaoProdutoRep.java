/*
 * Lists the products that take part in one promotion as ItemPedidoProm items, with their discount,
 * maximum quantity, and the price and quantity from ITENS_QTDE_PROMOCAO. A single instance from
 * getInstance runs the query in getAllItens and passes each row to bind. When the promotion has
 * price tables in GUA_PROMTABPRECO, the query limits products to those tables. Results are ordered
 * by quantity, then description. Query errors are logged rather than thrown, so callers receive
 * whatever rows were read before the failure. The insert and deleteAll overrides make no database
 * changes.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class PromocaoProdutoRep extends RelationRepository<Promocao, ItemPedidoProm> {
    public static final String TABLE = "GUA_PROMPRODUTO";

    public static final String KEY_CODPROMOCAO = "PPR_CODPROMOCAO";
    public static final String KEY_CODPRODUTO = "PPR_CODPRODUTO";
    public static final String KEY_UNDEMB = "PPR_UNDEMB";
    public static final String KEY_EMBALAGEM = "PPR_EMBALAGEM";
    public static final String KEY_DESCONTO = "PPR_DESCONTO";
    public static final String KEY_QTDEMAXIMA = "PPR_QTDEMAXIMA";

    public static final String[] COLUMNS = new String[]{
            KEY_CODPROMOCAO,
            KEY_CODPRODUTO,
            KEY_UNDEMB,
            KEY_EMBALAGEM,
            KEY_DESCONTO,
            KEY_QTDEMAXIMA
    };

    private Context mContext;

    private static PromocaoProdutoRep sInstance;

    private PromocaoProdutoRep(Context context) {
        mContext = context;
    }

    /**
     * Builds an item from one getAllItens row through setters. QTDE is the alias the query gives
     * to ifnull(IQP_QTDE,0), so a product with a null quantity reads as 0.
     */
    private ItemPedidoProm bind(Cursor cursor){
        ItemPedidoProm item = new ItemPedidoProm();

        item.setCodigoProduto(getString(cursor, KEY_CODPRODUTO));
        item.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        item.setQtde(getInt(cursor, "QTDE"));
        // The unit of sale is filled from the PPR_EMBALAGEM column.
        item.setUnidadeVenda(getString(cursor, KEY_EMBALAGEM));
        // Package quantity and price are read inside their own try. If either read throws, the
        // stack trace is printed and the fields set below are still filled in.
        try{
            item.setQtdeEmbalagemVenda(getInt(cursor, "IQP_QTD_EMB"));
            item.setValorSemDescProm(getDouble(cursor, "IQP_VR_VENDA"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // These three reads pass fallback values of 0.0, 0 and an empty string to the helper.
        item.setPercDesconto(getDouble(cursor, KEY_DESCONTO, 0.0));
        item.setQtdeMaxima(getInt(cursor, KEY_QTDEMAXIMA, 0));
        item.setTabelaPreco(getString(cursor, "IQP_TABELAPRECO",""));

        return item;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The application
     * context is stored rather than the caller's context.
     */
    public static synchronized PromocaoProdutoRep getInstance(final Context context) {
        if (sInstance == null)
            sInstance = new PromocaoProdutoRep(context.getApplicationContext());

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
        // A null promotion yields an empty list without running the query.
        if(promocao == null){
            return list;
        }

        // The join pairs each promotion product with its ITENS_QTDE_PROMOCAO rows. It accepts any
        // row when the promotion has no price tables, and otherwise only rows whose
        // IQP_TABELAPRECO is one of them; being an INNER JOIN, it drops products with no such row.
        // The WHERE clause then keeps every product of a promotion without price tables. For a
        // promotion with price tables, it keeps products priced in GUA_PRECOS under one of those
        // tables that have either no ITENS_QTDE_PROMOCAO row or one for that same table. DISTINCT
        // drops duplicate rows.
        String sql = " SELECT DISTINCT PPR_CODPRODUTO, PRO_DESCRICAO, ifnull(IQP_QTDE,0) AS QTDE, " +
                "                IQP_VR_VENDA, IQP_QTD_EMB, PPR_UNDEMB, PPR_EMBALAGEM, PPR_DESCONTO, PPR_QTDEMAXIMA, IQP_TABELAPRECO" +
                " FROM GUA_PROMPRODUTO INNER JOIN GUA_PRODUTOS ON PPR_CODPRODUTO = PRO_CODIGO " +
                "                        INNER JOIN ITENS_QTDE_PROMOCAO ON (PPR_CODPRODUTO = IQP_CODPRODUTO " +
                "                            AND (NOT EXISTS (SELECT 1 FROM GUA_PROMTABPRECO WHERE PTB_CODPROMOCAO = PPR_CODPROMOCAO) " +
                "                            OR IQP_TABELAPRECO IN (SELECT PTB_CODTABPRECO FROM GUA_PROMTABPRECO WHERE PTB_CODPROMOCAO = PPR_CODPROMOCAO))) " +
                " WHERE PPR_CODPROMOCAO = ? AND" +
                "                                                                          " +
                " ( " +
                "    ((SELECT PTB_CODPROMOCAO " +
                "                                                         FROM GUA_PROMTABPRECO " +
                "                                                        WHERE PTB_CODPROMOCAO = PPR_CODPROMOCAO) IS NULL) " +
                "                                                                          " +
                "   OR" +
                "                                                                          " +
                "    ( " +
                "    PPR_CODPRODUTO IN (SELECT DISTINCT PRP_CODIGO" +
                "                                 FROM GUA_PROMTABPRECO " +
                "                                                        LEFT JOIN GUA_PROMPRODUTO " +
                "                                                           ON (PPR_CODPROMOCAO = PTB_CODPROMOCAO)" +
                "                                     LEFT JOIN GUA_PRECOS " +
                "                                                                ON (PPR_CODPRODUTO = PRP_CODIGO AND PRP_TABELAPRECO = PTB_CODTABPRECO) " +
                "                   WHERE PTB_CODPROMOCAO = ? AND" +
                "                                   (" +
                "                                                                                                    NOT EXISTS (SELECT 1 FROM ITENS_QTDE_PROMOCAO" +
                "                                                    WHERE IQP_CODPRODUTO = PRP_CODIGO) " +
                "                                                                               OR" +
                "                                                                                           EXISTS (SELECT 1 FROM ITENS_QTDE_PROMOCAO" +
                "                                                        WHERE IQP_CODPRODUTO = PRP_CODIGO AND IQP_TABELAPRECO = PRP_TABELAPRECO)" +
                "                                                                                     )) " +
                " " +
                "    ) " +
                " " +
                "   ) " +
                " " +
                "   ORDER BY QTDE DESC, PRO_DESCRICAO" +
                "                                             ";

        // Both placeholders take the promotion code, in order. The first filters PPR_CODPROMOCAO
        // in the outer query, and the second filters PTB_CODPROMOCAO in the price-table subquery.
        String[] args = new String[]{
                promocao.getCodigo(),
                promocao.getCodigo()
        };

        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery(sql, args);
            while (cursor.moveToNext()){
                list.add(bind(cursor));
            }
        }
        catch (Exception e)
        {
            // A failure while querying or binding is logged and not rethrown. The returned list
            // holds only the rows added before the failure, so it cannot be told apart from a
            // shorter result.
            MyLog.e("error PromocaoProdutoRep", e);
        }
        finally {
            // Runs on both the success and the error path, so any opened cursor is released.
            close(cursor);
        }

        return list;
    }
}
