/*
 * Loads product price rows for orders, each joined with the per-client discount table so the
 * returned price already has the client's discount applied. Every query shares the column list
 * from getSelectColumnsSql and the same LEFT JOIN, whose first placeholder is the client code;
 * bind then turns each row into a PrecoProduto and also loads its progressive discounts.
 * getPorPedido fetches prices for many order items in blocks and keys them by product code,
 * getPrecoItem fetches one row, and getAllPorProduto lists a product's rows by sales unit. getAll,
 * getById and the write methods do not query and return null or false.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrecoProdutoRep extends Repository<PrecoProduto> {

    public static final String TABLE = "GUA_PRECOS";
    public static final String KEY_CODIGO = "PRP_CODIGO";
    public static final String KEY_TABELAPRECO = "PRP_TABELAPRECO";
    public static final String KEY_UNIVENDA = "PRP_UNIVENDA";
    public static final String KEY_CODIGOEMPRESA = "PRP_CODIGOEMPRESA";
    public static final String KEY_PRECOS = "PRP_PRECOS";
    public static final String KEY_DESCPROMOCAO = "PRP_DESCPROMOCAO";
    public static final String KEY_DESCONTONORMAL = "PRP_DESCONTONORMAL";
    public static final String KEY_DESCONTOFLEX = "PRP_DESCONTOFLEX";
    public static final String KEY_ACRESCIMOMAX = "PRP_ACRESCIMOMAX";
    public static final String KEY_CODIGOCOMISSAO = "PRP_CODIGOCOMISSAO";
    public static final String KEY_PERCEMB = "PRP_PERCEMB";
    public static final String KEY_QTDEMINIMA = "PRP_QTDEMINIMA";
    public static final String KEY_QTDEMAXIMA = "PRP_QTDEMAXIMA";
    public static final String KEY_ALTERAPRECO = "PRP_ALTERAPRECO";
    public static final String KEY_DESCPROMOCAO_IMPACTA_VERBA = "PRP_DESCPROMOCAO_IMPACTA_VERBA";
    public static final String KEY_EXIBEETIQUETADESCONTOPERC = "PRP_EXIBE_ETIQUETADESCONTO_PERC";
    public static final String KEY_VALORMINVERBAAVULSA = "PRP_VALORMINVERBAAVULSA";
    public static final String KEY_SEGREGACAO = "PRP_SEGREGACAO";
    public static final String KEY_QTDSEGRSELECAO = "PRP_QTDSEGRSELECAO";

    private static PrecoProdutoRep sInstance;
    private Context mContext;
    
    /**
     * A new column has to be added both here and in getSelectColumnsSql, which holds the selected
     * columns as SQL text.
     */
    public static final String[] COLUMNS = new String[]{
        KEY_CODIGO,
        KEY_TABELAPRECO,
        KEY_UNIVENDA,
        KEY_CODIGOEMPRESA,
        KEY_PRECOS,
        KEY_DESCPROMOCAO,
        KEY_DESCONTONORMAL,
        KEY_DESCONTOFLEX,
        KEY_ACRESCIMOMAX,
        KEY_CODIGOCOMISSAO,
        KEY_PERCEMB,
        KEY_QTDEMINIMA,
        KEY_QTDEMAXIMA,
        KEY_ALTERAPRECO,
        KEY_DESCPROMOCAO_IMPACTA_VERBA,
        KEY_ALTERAPRECO,
        KEY_EXIBEETIQUETADESCONTOPERC,
        KEY_VALORMINVERBAAVULSA,
        KEY_SEGREGACAO,
        KEY_QTDSEGRSELECAO,
            };

    public static synchronized PrecoProdutoRep getInstance(Context context) {
        // Builds the shared instance with the application context; synchronized so concurrent
        // first calls create only one.
        if (sInstance == null) sInstance = new PrecoProdutoRep(context.getApplicationContext());
        return sInstance;
    }
    PrecoProdutoRep(Context context) {
        mContext = context;
    }
    @Override
    public List<PrecoProduto> getAll() {
        return null;
    }

    @Override
    public boolean insert(PrecoProduto entity) {
        return false;
    }

    @Override
    public boolean update(PrecoProduto entity) {
        return false;
    }

    @Override
    public boolean delete(PrecoProduto entity) {
        return false;
    }

    /**
     * Maps the current cursor row; every query here selects through getSelectColumnsSql, so the
     * names read below are present in each result.
     */
    @Override
    protected PrecoProduto bind(Cursor cursor) {
        PrecoProduto precoProduto = new PrecoProduto();
        precoProduto.setCodigo(getString(cursor, KEY_CODIGO));
        precoProduto.setTabela(getString(cursor, KEY_TABELAPRECO));
        precoProduto.setUnidadeVenda(getString(cursor, KEY_UNIVENDA));
        precoProduto.setCodigoEmpresa(getString(cursor, KEY_CODIGOEMPRESA));
        // PRP_PRECOS here is the aliased expression from getSelectColumnsSql, so preco receives
        // the price after the client discount, not the raw table value.
        precoProduto.setPreco(getDouble(cursor, KEY_PRECOS));
        precoProduto.setDescontoPromocao(getDouble(cursor, KEY_DESCPROMOCAO));
        precoProduto.setDescontoNormal(getDouble(cursor, KEY_DESCONTONORMAL));
        precoProduto.setDescontoFlex(getDouble(cursor, KEY_DESCONTOFLEX));
        precoProduto.setAcrescimoMax(getDouble(cursor, KEY_ACRESCIMOMAX));
        precoProduto.setCodigoComissao(getString(cursor, KEY_CODIGOCOMISSAO));
        precoProduto.setPercentualEmbalagem(getDouble(cursor, KEY_PERCEMB));
        // Read from the same aliased column, so valorTabela equals preco as bound.
        precoProduto.setValorTabela(getDouble(cursor, KEY_PRECOS));
        precoProduto.setAlteraPreco(getString(cursor, KEY_ALTERAPRECO));
        precoProduto.setQtdeMaxima(getDouble(cursor, KEY_QTDEMAXIMA));
        precoProduto.setQtdeMinima(getDouble(cursor, KEY_QTDEMINIMA));
        precoProduto.setQtdeMinima(getDouble(cursor, KEY_QTDEMINIMA));
        // descontoPromocaoImpactaVerba
        precoProduto.setDescPromocaoImpactaVerba(getString(cursor,KEY_DESCPROMOCAO_IMPACTA_VERBA, "S"));
        // Issues a further query for each bound row; it receives the object as filled so far, so
        // moving it above the setters would hand it fewer fields.
        precoProduto.setDescontoProgressivoList(DescontoProgressivoRep.getInstance().getPrecosProgressivos(precoProduto));
        precoProduto.setPercDescontoEtiqueta(getDouble(cursor, KEY_EXIBEETIQUETADESCONTOPERC, 0.0));
        precoProduto.setValorMinVerbaAvulsa(getDouble(cursor, KEY_VALORMINVERBAAVULSA, 0.0));
        precoProduto.setTipoSegregacao(getInt(cursor, KEY_SEGREGACAO, 0));
        precoProduto.setQtdSegrSelecao(getInt(cursor, KEY_QTDSEGRSELECAO, 0));
        return precoProduto;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public PrecoProduto getById(String id) {
        return null;
    }

    private String getSelectColumnsSql() {
        String column = "";
        // Order matters: PRP_CODIGO must stay first because getPorPedido keys its map by
        // cursor.getString(0). The price is computed: with PRP_PRECOS 200 and PCL_DESCONTO 10, 200
        // - (200 * 10) / 100 gives 180; when the LEFT JOIN finds no client row, PCL_DESCONTO is
        // null and COALESCE makes it 0, leaving 200. The alias keeps the name PRP_PRECOS so bind
        // reads the discounted value.
        column +=" PRP_CODIGO, "
                +"PRP_TABELAPRECO, "
                +"PRP_UNIVENDA, "
                +"PRP_CODIGOEMPRESA, "

                +" PRP_PRECOS - ((PRP_PRECOS * COALESCE(PCL_DESCONTO, 0)) / 100) AS PRP_PRECOS, "

                +"PRP_DESCPROMOCAO, "
                +"PRP_DESCONTONORMAL, "
                +"PRP_DESCONTOFLEX, "
                +"PRP_ACRESCIMOMAX, "
                +"PRP_CODIGOCOMISSAO, "
                +"PRP_PERCEMB, "
                +"PRP_QTDEMINIMA, "
                +"PRP_QTDEMAXIMA, "
                +"PRP_ALTERAPRECO, "
                +"PRP_DESCPROMOCAO_IMPACTA_VERBA, "
                +"PRP_EXIBE_ETIQUETADESCONTO_PERC, "
                +"PRP_VALORMINVERBAAVULSA, "
                +"PRP_SEGREGACAO, "
                +"PRP_QTDSEGRSELECAO ";
        return column;

    }

    // Escapes single quotes for values concatenated into SQL literals
    private static String escapeSql(String value) {
        // Doubling each quote keeps the literal closed, e.g. AB'C becomes AB''C inside the quotes;
        // null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public HashMap<String, PrecoProduto> getPorPedido(Pedido pedido) {
        // Uses the order's client code when a client is set; otherwise passes null and the list
        // overload takes the code from the first item.
        if (pedido != null && pedido.getCliente() != null)
            return getPorPedido(new ArrayList<BaseItemPedido>(pedido.getItens()), pedido.getCliente().getCodigoCliente());
        return getPorPedido(new ArrayList<BaseItemPedido>(pedido.getItens()), null);
    }

    public HashMap<String, PrecoProduto> getPorPedido(List<BaseItemPedido> lstItens) {
        // With no client code, the code is later taken from the first item when it is an
        // ItemPedido.
        return getPorPedido(lstItens, null);
    }
    public HashMap<String, PrecoProduto> getPorPedido(List<BaseItemPedido> lstItens, String codigoCliente) {
        // An empty list returns an empty map without any query.
        HashMap<String, PrecoProduto> hashPrecos = new HashMap<String, PrecoProduto>();
        if (!lstItens.isEmpty()){
            Cursor cursor = null;
            // The company code comes from the first item and filters every block, so all items are
            // taken to share one company.
            String codigoEmpresa = lstItens.get(0).getCodigoEmpresa();
            // Splits the items into blocks of 900 to keep each query within SQLite limits
            List<List<BaseItemPedido>> lstArrays = new ArrayList<List<BaseItemPedido>>();
            // Whole blocks first: 2000 items gives execute 2, blocks [0,900) and [900,1800) and
            // lastExecuted 1800, then the remainder [1800,2000) below; 900 items gives one block
            // and no remainder; 5 items gives execute 0 and a single block of 5.
            int execute = (lstItens.size() / 900);
            int lastExecuted = 0;
            for (int i = 0; i < execute; i++){
                int start = ((i * 900));
                // subList returns views backed by lstItens, so that list must not be structurally
                // changed while the blocks are in use.
                lstArrays.add(lstItens.subList(start, start+900));
                lastExecuted += 900;
            }
            if (lstItens.size() > lastExecuted) {
                lstArrays.add(lstItens.subList(lastExecuted, lstItens.size()));
            }

            // Only an ItemPedido carries a client code; other BaseItemPedido types leave it null.
            if (codigoCliente == null && !lstItens.isEmpty()){
                BaseItemPedido item = lstItens.get(0);
                codigoCliente = item instanceof ItemPedido ? ((ItemPedido) item).getCodigoCliente() : null;
            }
            // rawQuery rejects null bind values, so a missing client becomes an empty string.
            if (codigoCliente == null)
                codigoCliente = "";

            for (List<BaseItemPedido> itens : lstArrays) {
                StringBuilder where = new StringBuilder();
                // Each item adds a parenthesized test on product, table and unit, quoted through
                // escapeSql and followed by OR.
                for (BaseItemPedido item : itens){
                    where.append("("
                            +"PRP_CODIGO = '" + escapeSql(item.getCodigoProduto()) + "' "
                            +"and PRP_TABELAPRECO = '" + escapeSql(item.getTabelaPreco()) + "' "
                            +"and PRP_UNIVENDA = '" + escapeSql(item.getEmbalagem().getCodigo()) + "'"
                            + ") OR ");
                }
                // Removes the final OR: a clause ending ") OR " loses the characters at length-3
                // and length-2, leaving ")  " with two harmless spaces.
                if (where.length() > 0)
                    where.delete(where.length()-3, where.length()-1);
                // Same join and columns as the single-item query; the block's OR list sits inside
                // parentheses so it stays grouped under the company filter.
                String sql = "SELECT " + getSelectColumnsSql()
                    +"FROM "+TABLE+" " +
                            "LEFT JOIN " + PrecoClienteRep.TABLE + " ON " +
                                PrecoClienteRep.KEY_PRODUTO + " = " + KEY_CODIGO + " AND " +
                                PrecoClienteRep.KEY_TABELAPRECO + " = " + KEY_TABELAPRECO + " AND " +
                                PrecoClienteRep.KEY_UNIVENDA + " = " + KEY_UNIVENDA + " AND " +
                                PrecoClienteRep.KEY_CLIENTE + " = ? "
                    + "WHERE"
                    + " PRP_CODIGOEMPRESA = ?"
                    + " AND ( " + where.toString() + " )";
                try {
                    // Arguments follow placeholder order: the client in the JOIN comes before the
                    // company in WHERE.
                    cursor = getReadDb().rawQuery(sql, new String[] { codigoCliente, codigoEmpresa });
                    while (cursor.moveToNext()) {
                        PrecoProduto precoProduto = bind(cursor);
                        // Keyed by column 0, PRP_CODIGO, across all blocks; a row for the same
                        // product with another table or unit replaces the earlier entry, so the
                        // last row read is kept.
                        hashPrecos.put(cursor.getString(0), precoProduto);
                    }
                } finally {
                    close(cursor);
                }

            }
        }
        return hashPrecos;
    }

    public PrecoProduto getPrecoItem(ItemPedido item) {
        if (item == null)
            return null;
        // The item's packaging supplies the sales-unit code, so it must be set before this call.
        return getPrecoItem(item.getCodigoProduto(),
                item.getTabelaPreco(),
                item.getEmbalagem().getCodigo(),
                item.getCodigoEmpresa(),
                item.getCodigoCliente());
    }

    public PrecoProduto getPrecoItem(String codigoProduto, String codigoTabelaPreco, String univenda, String codigoEmpresa) {
        return getPrecoItem(codigoProduto, codigoTabelaPreco, univenda, codigoEmpresa, null);
    }
    public PrecoProduto getPrecoItem(String codigoProduto, String codigoTabelaPreco, String univenda, String codigoEmpresa, String codigoCliente) {
        Cursor cursor = null;
        try {
            // A null client becomes an empty string because rawQuery rejects null bind values.
            codigoCliente = codigoCliente == null ? "" : codigoCliente;
            // Order matches the placeholders: the JOIN's client first, then the four WHERE
            // filters.
            String[] args = new String[] { codigoCliente, codigoProduto, codigoTabelaPreco, univenda, codigoEmpresa };
            String sql = "SELECT " + getSelectColumnsSql()
                    +"FROM "+TABLE+" " +
                    "LEFT JOIN " + PrecoClienteRep.TABLE + " ON " +
                        PrecoClienteRep.KEY_PRODUTO + " = " + KEY_CODIGO + " AND " +
                        PrecoClienteRep.KEY_TABELAPRECO + " = " + KEY_TABELAPRECO + " AND " +
                        PrecoClienteRep.KEY_UNIVENDA + " = " + KEY_UNIVENDA + " AND " +
                        PrecoClienteRep.KEY_CLIENTE + " = ? "
                    +"WHERE "
                    + KEY_CODIGO + " = ?"
                    + " AND " + KEY_TABELAPRECO + " = ?"
                    + " AND " + KEY_UNIVENDA + " = ?"
                    + " AND " + KEY_CODIGOEMPRESA + " = ?";

            cursor = getReadDb().rawQuery(sql, args);
            // Only the first row is bound; the cursor is still closed in finally on this early
            // return.
            if(cursor.moveToNext()) {
                return bind(cursor);
            }
            return null;
        } finally {
            close(cursor);
        }
    }

    public List<PrecoProduto> getAllPorProduto(Produto produto) {
        return getAllPorProduto(produto, null);
    }
    public List<PrecoProduto> getAllPorProduto(Produto produto, String codigoCliente) {
        // A null product gives an empty list instead of a query.
        if (produto == null) {
            return new ArrayList<PrecoProduto>();
        }
        // A null table selects rows from every price table of the product.
        return getAllPorProduto(produto.getCodigoEmpresa(), produto.getCodigo(), null, codigoCliente);
    }

    public List<PrecoProduto> getAllPorProduto(String codigoEmpresa, String codigoProduto) {
        return getAllPorProduto(codigoEmpresa, codigoProduto, null, null);
    }
    public List<PrecoProduto> getAllPorProduto(String codigoEmpresa, String codigoProduto, String codTabela) {
        return getAllPorProduto(codigoEmpresa, codigoProduto, codTabela, null);
    }
    public List<PrecoProduto> getAllPorProduto(String codigoEmpresa, String codigoProduto, String codTabela, String codigoCliente) {
        List<PrecoProduto> listaPreco = new ArrayList<PrecoProduto>();
        codigoCliente = codigoCliente == null ? "" : codigoCliente;
        Cursor cursor = null;
        String sql = "";
        String[] args = null;

        // Without a table the query filters on company and product only; the other branch adds the
        // table. Both sort by sales unit descending, so for units UN and CX the UN row comes
        // first.
        if (codTabela == null) {
            sql = "SELECT " + getSelectColumnsSql()
                    +"FROM "+TABLE+" " +
                    "LEFT JOIN " + PrecoClienteRep.TABLE + " ON " +
                    PrecoClienteRep.KEY_PRODUTO + " = " + KEY_CODIGO + " AND " +
                    PrecoClienteRep.KEY_TABELAPRECO + " = " + KEY_TABELAPRECO + " AND " +
                    PrecoClienteRep.KEY_UNIVENDA + " = " + KEY_UNIVENDA + " AND " +
                    PrecoClienteRep.KEY_CLIENTE + " = ? "
                    + "WHERE " +
                    KEY_CODIGOEMPRESA+ " = ? " +
                    " AND " + KEY_CODIGO + " = ? " +
                    " ORDER BY " + KEY_UNIVENDA + " DESC";

            // Client first for the JOIN, then company and product for WHERE.
            args = new String[] { codigoCliente, codigoEmpresa, codigoProduto };

        }else{
            sql = "SELECT " + getSelectColumnsSql()
                    +"FROM "+TABLE+" " +
                    "LEFT JOIN " + PrecoClienteRep.TABLE + " ON " +
                    PrecoClienteRep.KEY_PRODUTO + " = " + KEY_CODIGO + " AND " +
                    PrecoClienteRep.KEY_TABELAPRECO + " = " + KEY_TABELAPRECO + " AND " +
                    PrecoClienteRep.KEY_UNIVENDA + " = " + KEY_UNIVENDA + " AND " +
                    PrecoClienteRep.KEY_CLIENTE + " = ? "
                    + "WHERE " +
                    KEY_CODIGOEMPRESA+ " = ? " +
                    " AND " + KEY_CODIGO + " = ? " +
                    " AND " + KEY_TABELAPRECO + " = ? " +
                    " ORDER BY " + KEY_UNIVENDA + " DESC";

            // Same order as the other branch with the table code appended for its extra filter.
            args = new String[] { codigoCliente, codigoEmpresa, codigoProduto, codTabela };
        }
        try {
            cursor = getReadDb().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                PrecoProduto pp = bind(cursor);
                listaPreco.add(pp);
            }
        } finally {
            close(cursor);
        }
        return listaPreco;
    }
}
