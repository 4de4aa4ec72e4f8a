/*
 * Reads Limite records from GUA_LIMITES for a client and company, optionally narrowed to one
 * product. Single lookups first try the row for the exact product, then fall back to the
 * company-wide row whose product column is null or empty. For an order, getLimitePedido fetches
 * all product rows with one IN query into a map keyed by product code, then adds the company-wide
 * row under Limite.KEY_LIMITE_CLIENTE. The singleton holds only the application context used by
 * the base Repository.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;

import java.util.HashMap;
import java.util.List;

public class LimiteRep extends Repository<Limite> {

    public static final String KEY_CLIENTE              = "LIM_CLIENTE";
    public static final String KEY_EMPRESA              = "LIM_EMPRESA";
    public static final String KEY_PRODUTO              = "LIM_PRODUTO";
    public static final String KEY_DESCONTOPROMOCIONAL  = "LIM_DESCONTOPROMOCIONAL";
    public static final String KEY_DESCONTOMAXIMO       = "LIM_DESCONTOMAXIMO";
    public static final String KEY_DESCONTOADICIONAL    = "LIM_DESCONTOADICIONAL";
    public static final String KEY_ACRESCIMOMAXIMO      = "LIM_ACRESCIMOMAXIMO";
    public static final String KEY_TIPOLIMITE           = "LIM_TIPOLIMITE";
    public static final String KEY_VALORMINIMO          = "LIM_VALORMINIMO";


    public static final String[] COLUMNS = new String[]{
            KEY_CLIENTE,
            KEY_EMPRESA,
            KEY_PRODUTO,
            KEY_DESCONTOPROMOCIONAL,
            KEY_DESCONTOMAXIMO,
            KEY_DESCONTOADICIONAL,
            KEY_ACRESCIMOMAXIMO,
            KEY_TIPOLIMITE,
            KEY_VALORMINIMO
    };

    /**
     * getLimitePorEmpresa spells this table name inside its raw SQL, so renaming the table means
     * editing that string too.
     */
    private static final String TABLE = "GUA_LIMITES";

    private static LimiteRep sInstance;

    private Context mContext;

    private LimiteRep(Context context) {
        mContext = context;
    }

    /**
     * Synchronized lazy creation. Storing the application context avoids holding on to a
     * shorter-lived context.
     */
    public static synchronized LimiteRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LimiteRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Limite bind(Cursor c) {
        // Reads columns by name, so it works both with the COLUMNS projection and with the SELECT
        // * in getLimitePorEmpresa. The client, company and product columns are not copied into
        // the Limite.
        return new Limite(
                getString(c, KEY_TIPOLIMITE),
                getDouble(c, KEY_DESCONTOPROMOCIONAL),
                getDouble(c, KEY_DESCONTOMAXIMO),
                getDouble(c, KEY_DESCONTOADICIONAL),
                getDouble(c, KEY_ACRESCIMOMAXIMO),
                getDouble(c, KEY_VALORMINIMO));
    }

    @Override
    public boolean update(Limite element)  {
        return false;
    }

    @Override
    public boolean insert(Limite element)  {
        return false;
    }

    public Limite getLimite(Cliente cliente, Empresa empresa, Produto produto) {
        // Returns null without querying if any argument is null.
        if ((cliente == null) || (empresa == null)  || (produto == null)) {
            return null;
        }
        return getLimite(cliente.getCodigoCliente(), empresa.getCodigo(), produto.getCodigo());
    }

    public Limite getLimite(String codCliente, String codEmpresa, String codProduto) {
        // A product-specific row wins. If codProduto is null, the product lookup is skipped and
        // only the company-wide row is tried. The result is null when neither row exists.
        Limite lim = getLimitePorProduto(codCliente, codEmpresa, codProduto);
        if (lim != null) {
            return lim;
        } else {
            return getLimitePorEmpresa(codCliente, codEmpresa);
        }
    }

    public <T extends BaseItemPedido> HashMap<String, Limite> getLimitePedido(Cliente cliente, Empresa empresa, List<T> itens){
        // cliente and empresa are dereferenced directly, so callers must pass non-null values.
        return getLimitePedido(cliente.getCodigoCliente(), empresa.getCodigo(), itens);
    }

    public <T extends BaseItemPedido> HashMap<String, Limite> getLimitePedido(String codigoCliente, String codigoEmpresa, List<T> itens){
        // Holds one entry per product that has its own row; products without a row are absent from
        // the map.
        HashMap<String, Limite> retorno = getLimitePedidoPorProduto(codigoCliente, codigoEmpresa, itens);


        // A null product goes straight to the company-wide row. The value stored may be null, and
        // it replaces any product entry whose code equals Limite.KEY_LIMITE_CLIENTE.
        Limite limite = getLimite(codigoCliente, codigoEmpresa, null);
        retorno.put(Limite.KEY_LIMITE_CLIENTE, limite);
        return retorno;
    }

    private <T extends BaseItemPedido> HashMap<String, Limite>  getLimitePedidoPorProduto(String codCliente, String codEmpresa, List<T> itens){

        HashMap<String, Limite> retorno = new HashMap<>();

        StringBuilder codigoProdutos = new StringBuilder();

        // Without a client or without items, the map comes back empty. itens must not be null
        // whenever codCliente is set.
        if (codCliente != null && !itens.isEmpty()) {

            for (int i = 0; i < itens.size(); i++){
                // An IN list cannot take a single bound parameter, so each code is quoted by
                // sqlEscapeString and the codes are joined with commas. Example: codes A1 and B'2
                // become 'A1','B''2'.
                codigoProdutos.append(i == 0 ? "" : ",").append(DatabaseUtils.sqlEscapeString(String.valueOf(itens.get(i).getCodigoProduto())));
            }

            // Rows are filtered by client and company; if several rows still match one product,
            // the last row read wins in the map.
            String query = KEY_CLIENTE +" = ?" +
                    " and "+ KEY_EMPRESA +" = ?" +
                    " and "+ KEY_PRODUTO +" in ( "+ codigoProdutos +" )";

            // Binds only client and company, in the same order as the two '?' in the query.
            String[] args = new String[]{codCliente, codEmpresa};
            Cursor c = null;
            try {
                c = getReadDb().query(TABLE, COLUMNS, query, args, null, null, null);
                while (c.moveToNext()) {
                    // The key is the product code as read back from the row.
                    retorno.put(getString(c, KEY_PRODUTO), bind(c));
                }
            } finally {
                close(c);
            }
        }
        return retorno;
    }

    private Limite getLimitePorEmpresa(String codigoCliente, String codigoEmpresa) {
        String[] args = new String[]{codigoCliente, codigoEmpresa};
        Cursor c = null;
        try {
            // LIKE '' has no wildcard, so it matches only the empty string; together with IS NULL
            // this accepts a missing product code. Only the first matching row is used.
            c = getReadDb().rawQuery("SELECT * FROM GUA_LIMITES WHERE LIM_CLIENTE = ?" +
                    " AND LIM_EMPRESA = ?" +
                    " AND (LIM_PRODUTO IS NULL OR LIM_PRODUTO LIKE '');", args);
            if (c.moveToNext()) {
                return bind(c);
            } else {
                return null;
            }
        } finally {
            close(c);
        }
    }

    private Limite getLimitePorProduto(String codCliente, String codEmpresa, String codProduto) {
        // getWhereClause comes from Repository, and args must follow the same order as the keys
        // passed to it.
        String whereClause = getWhereClause(KEY_CLIENTE, KEY_EMPRESA, KEY_PRODUTO);
        String[] args = new String[]{codCliente, codEmpresa, codProduto};
        Cursor c = null;

        // A null product skips the query and returns null, which lets getLimite fall back to the
        // company-wide row.
        if (codProduto != null) {
            try {
                c = getReadDb().query(TABLE, COLUMNS, whereClause, args, null, null, null);
                if (c.moveToNext()) {
                    return bind(c);
                }
            } finally {
                close(c);
            }
        }
        return null;
    }

    @Override
    public List<Limite> getAll() {
        return null;
    }

    @Override
    public boolean delete(Limite element) {
        return false;
    }

    @Override
    public Limite getById(String code) {
        return null;
    }
}
