/*
 * Computes read-only sales and shelf-price statistics (a Genius) for one product, company and
 * client from local SQLite tables. The public getGenius checks its inputs and passes plain codes
 * to the private overload. That overload fills placeholders in a history query, optionally limits
 * the clients to the customer's municipality or to its municipality and neighbourhood, then binds
 * the aggregate row. Two shelf-price queries then add the client's own average and the average,
 * minimum and maximum seen at other clients.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Genius;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.Repository;

import java.util.List;

public class GeniusRep extends Repository<Genius> {

    /**
     * Values for the tipo argument of getGenius; any value other than FILTRO_CIDADE or
     * FILTRO_BAIRRO takes the general branch, with no client filter.
     */
    public static final int FILTRO_GERAL = 0;
    public static final int FILTRO_CIDADE = 1;
    public static final int FILTRO_BAIRRO = 2;
    private static GeniusRep sInstance;

    /**
     * Always an application context, because getInstance is the only caller of the private
     * constructor.
     */
    private Context mContext;

    private GeniusRep(Context context) {
        mContext = context;
    }

    private Genius bindGondola(Genius genius, Cursor cursor) {
        genius.setPrecoGondolaMed(getDouble(cursor, "MEDIA_GONDOLA", 0));
        genius.setPrecoGondolaMax(getDouble(cursor, "MAX_GONDOLA", 0));
        genius.setPrecoGondolaMin(getDouble(cursor, "MIN_GONDOLA", 0));
        return genius;
    }

    /**
     * Uses only items collected at clients other than codigoCliente, so the client's own prices
     * stay out of the comparison. Returns the Genius it was given, or null when the cursor has no
     * row, and that value becomes getGenius's result.
     */
    private Genius getGondola(Genius genius, String codigoCliente, String codigoProduto ) {
        Cursor cursor = null;
        try {
            String query = "   select round(avg(CIT_PRECO), 4) as MEDIA_GONDOLA,             round(min(CIT_PRECO), 4) as MIN_GONDOLA,               round(max(CIT_PRECO), 4) as MAX_GONDOLA         from  GUA_COLETAITENS      join GUA_COLETA on (COL_CODIGO = CIT_CODIGOCOLETA)     where COL_CLIENTE !=? and  CIT_PRODUTO = ?  ";
            cursor = getReadDb().rawQuery(query, new String[]{ codigoCliente, codigoProduto });
            if (cursor.moveToFirst()) {
                return bindGondola(genius, cursor);
            }
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * The parameters come product first, but the bind array lists the client first to match the
     * placeholder order in the SQL; keep them in that order when editing. Returns 0 when no row
     * comes back.
     */
    private double getGondolaCliente( String codigoProduto, String codigoCliente ) {
        Cursor cursor = null;
        try {
            String query = " select AVG(CIT_PRECO) from GUA_COLETAITENS  join GUA_COLETA on (CIT_CODIGOCOLETA = COL_CODIGO)  where COL_CLIENTE = ? and CIT_PRODUTO = ? ";
            cursor = getReadDb().rawQuery(query, new String[]{ codigoCliente,  codigoProduto});
            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            }
            return 0;
        } finally {
            close(cursor);
        }
    }

    public static GeniusRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeniusRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Genius obj) {
        return false;
    }

    /**
     * Besides the null check, a client without a municipality is passed on with a null
     * municipality code.
     */
    public Genius getGenius(Empresa empresa, Cliente cliente, Produto produto, int tipo) {
        if( !checkNullParams(empresa, cliente, produto) ) {
            return null;
        }

        // A client without a municipality reaches the query through quote, which turns the null
        // code into the text 'null'.
        return getGenius(empresa.getCodigo(), cliente.getCodigoCliente(),
                produto.getCodigo(), cliente.getMunicipio() != null ? cliente.getMunicipio().getCodigo() : null,
                cliente.getBairro(), tipo);
    }

    @Override
    public boolean update(Genius obj) {
        return false;
    }

    @Override
    public boolean delete(Genius obj) {
        return false;
    }

    @Override
    public Genius getById(String id) {
        return null;
    }

    @Override
    protected Genius bind(Cursor cursor) {
        Genius genius = new Genius();
        genius.setQuantidaClientes(getString(cursor, "QTDCLIENTES", "-"));
        genius.setPrecoMedio1(getString(cursor, "PRECO_MEDIO_GERAL", "-"));
        genius.setPrecoMedio2(getString(cursor, "PRECO_MEDIO_CLIENTE", "-"));
        genius.setQuantidadeMediaCliente(getString(cursor, "QTDVENDIDA", "-"));

        return genius;
    }

    // Wraps a value as an SQL string literal, doubling embedded quotes
    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private Genius getGenius(String empresa, String codCliente, String codProduto, String codMunicipio, String bairro, int tipo) {
        // The outer select aggregates sale-type lines (TPP_VENDA = 'S') of the product and company
        // over the clients the filter keeps. The PRECO_MEDIO_CLIENTE subquery averages only this
        // client's lines, whatever the filter. Without GROUP BY the aggregate yields one row even
        // when nothing matches.
        String queryQuantidadeClientes = "  Select                                                                           COUNT (DISTINCT HPI_CODIGOCLIENTE) AS QTDCLIENTES,                                                                                                          ROUND(AVG(HPI_VALORVENDA), 4) AS PRECO_MEDIO_GERAL,                                                                                                                                                            (SELECT ROUND(AVG(HPI_VALORVENDA), 4)                                                                                                                                  FROM GUA_HISTPEDITENS                                              INNER JOIN GUA_TIPOPEDIDO ON (HPI_CODIGOTIPOPEDIDO = TPP_CODIGO)                         WHERE HPI_CODIGOCLIENTE = :codCliente                                         AND TPP_VENDA = 'S' AND HPI_CODIGOPRODUTO = :codProduto                       AND HPI_CODIGOEMPRESA = :codEmpresa) AS PRECO_MEDIO_CLIENTE,                                                                                    ROUND(AVG(HPI_QTDEVENDIDA)) AS QTDVENDIDA                                from GUA_HISTPEDITENS                                                         :filtro2                                                                      INNER JOIN GUA_TIPOPEDIDO ON (HPI_CODIGOTIPOPEDIDO = TPP_CODIGO)              where (HPI_CODIGOPRODUTO = :codProduto                                        AND HPI_CODIGOEMPRESA = :codEmpresa                                           AND TPP_VENDA = 'S' AND :filtro )                                           ";

        // String.replace swaps every occurrence, so the product and company codes are filled in
        // both the outer query and the subquery.
        queryQuantidadeClientes = queryQuantidadeClientes.replace(":codProduto", quote(codProduto));
        queryQuantidadeClientes = queryQuantidadeClientes.replace(":codEmpresa", quote(empresa));
        queryQuantidadeClientes = queryQuantidadeClientes.replace(":codCliente", quote(codCliente));

        // TIPO Cidade
        if (tipo == FILTRO_CIDADE) {
            // Matching "AND :filtro" instead of ":filtro" keeps this replacement off ":filtro2",
            // which has no AND before it. The join inserted through :filtro2 supplies the CLI_
            // columns the filter uses.
            queryQuantidadeClientes = queryQuantidadeClientes.replace("AND :filtro", "AND CLI_CODIGOMUNICIPIO = :codMunicipio ");
            queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro2", " INNER JOIN GUA_CLIENTES ON (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE)");
            queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro3", " INNER JOIN GUA_CLIENTES ON (EST_CLIENTE = CLI_CODIGOCLIENTE)");
            // Must run after the filter text is inserted, since :codMunicipio appears only once
            // that text is in the query.
            queryQuantidadeClientes = queryQuantidadeClientes.replace(":codMunicipio", quote(codMunicipio));
       }

       // TIPO Bairro
       else if(tipo == FILTRO_BAIRRO) {
           queryQuantidadeClientes = queryQuantidadeClientes.replace("AND :filtro",
                   " AND CLI_CODIGOMUNICIPIO = :codMunicipio  AND CLI_BAIRRO = :bairro                ");
           queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro2", " INNER JOIN GUA_CLIENTES ON (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE)");
           queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro3", " INNER JOIN GUA_CLIENTES ON (EST_CLIENTE = CLI_CODIGOCLIENTE)");
           queryQuantidadeClientes = queryQuantidadeClientes.replace(":codMunicipio", quote(codMunicipio));
           queryQuantidadeClientes = queryQuantidadeClientes.replace(":bairro", quote(bairro));
       }


       else {
            // Both placeholders are removed, so the where clause ends at TPP_VENDA = 'S' and no
            // client join is added.
            queryQuantidadeClientes = queryQuantidadeClientes.replace("AND :filtro", "");
            queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro2", "");
            queryQuantidadeClientes = queryQuantidadeClientes.replace(":filtro3", "");
       }

        Cursor cursor = null;

        try {
            // No bind arguments are passed, since every value was already inlined through quote.
            cursor = getReadDb().rawQuery(queryQuantidadeClientes, null);
            if (cursor.moveToNext()) {
                Genius genius = bind(cursor);
                genius.setPrecoGondolaCliente( getGondolaCliente(codProduto, codCliente));
                return getGondola(genius, codCliente, codProduto);
            }
        } finally {
            close(cursor);
        }

        return null;
    }

    @Override
    public List<Genius> getAll() {
        return null;
    }
}
