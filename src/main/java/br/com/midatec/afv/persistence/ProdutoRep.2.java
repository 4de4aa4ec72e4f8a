package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.service.FormaPrecoVendaService;
import br.com.midatec.db.Repository;
import java.util.Arrays;
import java.util.List;

public class ProdutoRep extends Repository<Produto> {
    public static ProdutoRep sInstance;
    private Context mContext;

    /**
     * Expects a joined query that also returns ESE_ESTOQUE and PRECOLISTA, not only product
     * columns. Columns read with a fallback keep that value when absent or null.
     */
    private Produto bindConsultaPreco(Cursor cursor) {
        Produto produto = new Produto();
        produto.setCodigoEmpresa( getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setCodigo( getString(cursor, "PRO_CODIGO") );
        produto.setCodigoMarca( getString(cursor, "PRO_CODIGOMARCA") );
        produto.setDescricao( getString(cursor, "PRO_DESCRICAO") );
        produto.setStatus( getString(cursor, "PRO_STATUS") );
        produto.setDun14( getString(cursor, "PRO_DUN14"));
        produto.setEan13( getString(cursor, "PRO_EAN13") );
        produto.setPesoBruto( getDouble(cursor, "PRO_PESOBRUTO") );
        produto.setPesoLiquido( getDouble(cursor, "PRO_PESOLIQUIDO")  );
        produto.setQtdEmbalagem( getDouble(cursor, "PRO_QTDEEMBALAGEM")  );
        produto.setVolume( getString(cursor, "PRO_VOLUME", "0") );
        produto.setObservacao( getString(cursor, "PRO_OBSERVACAO") );
        produto.setUnidProduto( getString(cursor, "PRO_UNIDPRODUTO") );
        produto.setTempoValidade( getString(cursor, "PRO_TEMPOVALIDADE") );
        produto.setPercComissao( getDouble(cursor, "PRO_PERCCOMISSAO") );
        produto.setFlagValorFixo( getString(cursor, "PRO_FLAGVALORFIXO") );
        produto.setQtdMinimaVenda( getDouble(cursor, "PRO_QTDEMINIMAVENDA")  );
        produto.setQtdMultiploVenda( getDouble(cursor, "PRO_QTDEMULTIPLOVENDA")  );
        produto.setPrecoCusto( getDouble(cursor, "PRO_PRECUSTO") );
        produto.setReferencia( getString(cursor, "PRO_REFERENCIA") );
        produto.setCodigoFornecedor( getString(cursor, "PRO_CODIGOFORNECEDOR") );
        produto.setEmbalagens( getString(cursor, "PRO_EMBALAGENS" ) );
        produto.setSitEstoque( getInt(cursor, "PRO_SITESTOQUE")  );
        produto.setIpi( getDouble(cursor, "PRO_IPI")  );
        produto.setMkpMinimo( getDouble(cursor, "PRO_MKPMINIMO")  );
        produto.setRamosAtividade( getString(cursor, "PRO_RAMOSATIVIDADE") );
        produto.setSegmento( getString(cursor, "PRO_SEGMENTO") );
        produto.setLinha( getString(cursor, "PRO_LINHA") );
        produto.setNcm( getString(cursor, "PRO_NCM") );
        produto.setTipoSegregacao( getInt(cursor, "PRO_SEGREGACAO") );
        produto.setEmpresaFat( getString(cursor, "PRO_EMPRESAFAT") );
        produto.setEstoqueMinimo( getDouble(cursor, "PRO_ESTOQUEMINIMO")  );
        produto.setTiposPedidosAutorizados( getString( cursor, "PRO_TIPOPEDIDOS" ) );

        produto.setDesembuteIpi( getString( cursor, "PRO_DESEMBUTEIPI" ) );

        produto.setCorLegendaNormal( getString( cursor, "PRO_CORLEGENDANORMAL" ) );

        produto.setCodSubGrupo( getString( cursor, "PRO_CODIGOSUBGRUPO" ) );
        produto.setCodigoGrupo( getString( cursor, "PRO_CODIGOGRUPO" ) );

        produto.setTrocaProibida( getString( cursor, "PRO_TROCAPROIBIDA" ) );
        produto.setGiro( getInt( cursor, "PRO_GIRO" ) );
        produto.setQtdEstoque( getDouble( cursor, "ESE_ESTOQUE" ) );
        produto.setPrecoLista( getDouble( cursor, "PRECOLISTA" ) );
        produto.setFichaDeDados( getString( cursor, "PRO_FICHA_DADOS" ) );
        produto.setQtdSegrSelecao( getInt( cursor, "PRO_QTDSEGRSELECAO", 0 ) );

        // DIZ SE O PRODUTO É EXCLUSIVO DE ALGUM RAMO
        produto.setRamosAtividadeExclusivo( getString( cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO" ) );

        produto.setTipoMedicamento( getString( cursor, "PRO_TIPOMEDICAMENTO" ) );
        produto.setClaEmb( getString( cursor, "PRO_CLA_EMB", "-" ) );


        produto.setPrecoMinimo( getDouble( cursor, "PRO_PRECOMINIMO", 0 ) );

        produto.setLink( getString( cursor, "PRO_LINK" ) );
        produto.setCodComissao( getString( cursor, "PRO_CODCOMISSAO", "" ) );
        produto.setPercSuframa( getDouble( cursor, "PRO_SUFRAMAPERC", 0 ) );

        produto.setTipoProduto( getString( cursor, "PRO_TIPOPRODUTO" ) );
        produto.setRoyalties( getDouble( cursor, "PRO_ROYALTIES", 0 ) );

        return produto;
    }

    private Produto bindInativo(Cursor cursor) {
        Produto produto = new Produto();
        produto.setCodigoEmpresa( getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setCodigo( getString(cursor, "PRO_CODIGO"));
        produto.setDescricao( getString(cursor, "PRO_DESCRICAO" ) );
        produto.setReferencia( getString(cursor, "PRO_REFERENCIA" ) );
        produto.setNcm( getString(cursor, "PRO_NCM" ) );
        produto.setEan13( getString(cursor, "PRO_EAN13"));
        produto.setDun14( getString(cursor, "PRO_DUN14"));
        produto.setCodigoMarca( getString(cursor, "PRO_CODIGOMARCA") );
        produto.setRamosAtividade( getString(cursor, "PRO_RAMOSATIVIDADE") );
        produto.setEmbalagens( getString(cursor, "PRO_EMBALAGENS" ) );
        produto.setIpi( getDouble(cursor, "PRO_IPI"));
        produto.setTipoSegregacao( getInt(cursor, "PRO_SEGREGACAO"));
        produto.setTiposPedidosAutorizados( getString(cursor, "PRO_TIPOPEDIDOS" ) );
        produto.setFichaDeDados( getString( cursor, "PRO_FICHA_DADOS" ) );

        produto.setQtdSegrSelecao( getInt( cursor, "PRO_QTDSEGRSELECAO", 0 ) );
        produto.setRamosAtividadeExclusivo( getString( cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO" ) );

        produto.setTipoMedicamento( getString( cursor, "PRO_TIPOMEDICAMENTO" ) );
        produto.setClaEmb( getString( cursor, "PRO_CLA_EMB", "-" ) );

        produto.setPrecoMinimo( getDouble( cursor, "PRO_PRECOMINIMO", 0 ) );

        produto.setLink( getString( cursor, "PRO_LINK" ) );

        produto.setTipoProduto( getString( cursor, "PRO_TIPOPRODUTO" ) );
        produto.setRoyalties( getDouble( cursor, "PRO_ROYALTIES", 0 ) );

        // Queries name the stock column either ESTOQUE or ESE_ESTOQUE. The first one present is
        // used.
        if (cursor.getColumnIndex("ESTOQUE") >= 0)
            produto.setQtdEstoque( getDouble( cursor, "ESTOQUE"));
        else
            produto.setQtdEstoque( getDouble( cursor, "ESE_ESTOQUE"));

        produto.setCodComissao( getString( cursor, "PRO_CODCOMISSAO", "" ) );

        try {
            produto.setDtUltimaCompra( getString( cursor, "DATAULTIMOPEDIDO" ) );
        } catch (Exception e) {
            // a coluna nem sempre vem na consulta
        }

        return produto;
    }

    /**
     * The suggested sale price is used both as the price and as the table value.
     */
    private PrecoProduto bindPreco(Cursor cursor, BasePedido pedido) {

        PrecoProduto produto = new PrecoProduto();
        produto.setCodigo( getString( cursor, "PRO_CODIGO" ) );
        String codigoProduto = getString( cursor, "PRO_CODIGO" );
        double contribuicaoIdeal = getDouble( cursor, "PRO_CONTRIBUICAOIDEAL" );
        double contribuicaoMinima = getDouble( cursor, "PRO_CONTRIBUICAOMINIMA" );
        String comissao = getString( cursor, "PRO_CODCOMISSAO", "" );
        double precoCusto = getDouble( cursor, "PRO_PRECUSTO" );
        double despesaOperacional = getDouble( cursor, "PRO_DESPESAOPERACIONAL" );
        String codigoNCM = getString( cursor, "PRO_NCM" );
        double peso = getDouble( cursor, "PRO_VOLUME" );

        double precoBase = FormaPrecoVendaService.getInstance( getContext() ).getPrecoVendaSugerido( pedido,
                codigoProduto, contribuicaoIdeal, contribuicaoMinima, comissao, precoCusto, despesaOperacional, codigoNCM, peso );
        produto.setUnidadeVenda( getString( cursor, "PRO_UNIDPRODUTO" ) );
        produto.setCodigoEmpresa( getString( cursor, "PRO_CODIGOEMPRESA") );

        produto.setPreco( precoBase );
        produto.setCodigoComissao( getString( cursor, "PRO_CODCOMISSAO", "") );
        produto.setValorTabela( precoBase );

        produto.setAlteraPreco( "S" );

        produto.setQtdeMinima( getDouble( cursor, "PRO_QTDEMINIMAVENDA" ) );

        produto.setDescontoNormal( -1 );
        produto.setAcrescimoMax( -1 );

        return produto;
    }

    private double bindPrecoSugerido(Cursor cursor, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido tipoPedido) {
        String codigoProduto = getString( cursor, "PRO_CODIGO" );
        double contribuicaoIdeal = getDouble( cursor, "PRO_CONTRIBUICAOIDEAL" );
        double contribuicaoMinima = getDouble( cursor, "PRO_CONTRIBUICAOMINIMA" );
        String comissao = getString( cursor, "PRO_CODCOMISSAO", "" );
        double precoCusto = getDouble( cursor, "PRO_PRECUSTO" );
        double despesaOperacional = getDouble( cursor, "PRO_DESPESAOPERACIONAL" );
        String codigoNCM = getString( cursor, "PRO_NCM" );
        double peso = getDouble( cursor, "PRO_VOLUME" );

        double precoBase = FormaPrecoVendaService.getInstance( getContext() ).getPrecoVendaSugerido( pedido,
                codigoProduto, contribuicaoIdeal, contribuicaoMinima, comissao, precoCusto, despesaOperacional, codigoNCM, peso );

        return precoBase;
    }

    /**
     * Appends a stock column fragment to the query and its bind values to params, in the order the
     * fragment's placeholders expect. The typed-stock branch adds 7 values, repeating the location
     * and order type. The plain branch adds 3 and the hidden branch adds 2. The caller's query
     * must leave room for exactly these.
     */
    private void getEstoque( String codigoEmpresa, String codigoProduto, String codigoLocal,
                           String cfgEstq, String cfgTipoPedido, StringBuilder query, List<String> params){
        String delimitador = ",";
        if(!Param.getParam().isEscondeEstoque()){
            if(EstoqueRep.getInstance(this.mContext).hasTipoEstoque()){
                query.append(EstoqueRep.getSelectEstoquePorTipo());
                params.addAll(Arrays.asList(new String[]{codigoEmpresa, codigoProduto, codigoLocal,
                        cfgEstq, codigoLocal, cfgTipoPedido, cfgTipoPedido }));
            }else{
                query.append(EstoqueRep.getSelectEstoque());
                params.addAll(Arrays.asList(new String[]{codigoEmpresa, codigoProduto, codigoLocal}));
            }
        }else{
            // The leading comma is there because the fragment is appended after an earlier
            // projection column. With stock hidden every product reads a stock of 0.
            query.append(delimitador+" 0 AS ESE_ESTOQUE ");
            params.addAll(Arrays.asList(new String[]{codigoEmpresa, codigoProduto}));
        }
    }

    /**
     * Keeps the application context, so the shared instance does not hold the caller's activity.
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ProdutoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProdutoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Cases 1 to 5 end with a comma, so the caller must append another sort term after them. Any
     * other value returns the product description alone.
     */
    private String getOrderBy(int i) {
        switch (i) {
            case 1:
                return " G.PRG_DESCRICAO, ";

            case 2:
                return " F.PRG_DESCRICAO, ";

            case 3:
                return " L.PRG_DESCRICAO, ";

            case 4:
                return " S.PRG_DESCRICAO, ";

            case 5:
                return " B.PRG_DESCRICAO, ";

            default:
                return "PRO_DESCRICAO";
        }
    }

    /**
     * A null client is escaped as an empty string literal instead of failing.
     */
    private String getPrecoEmbSubQuery(String cliente) {
        // The client's PCL_DESCONTO is taken as a percentage off PRP_PRECOS, and a missing client
        // row counts as no discount. With no matching price row the subquery yields NULL. The
        // COALESCE inside it does not cover that case. The single '?' must be bound to the price
        // table, in placeholder order, by the caller. The fragment ends in a comma, so another
        // column must follow.
        String precoSql = " (SELECT COALESCE(PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100), 0) FROM GUA_PRECOS " +
                "LEFT JOIN GUA_PRECOSCLIENTES ON " +
                "PCL_PRODUTO = PRP_CODIGO " +
                "AND PCL_TABELAPRECO = PRP_TABELAPRECO " +
                "AND PCL_UNIVENDA = PRP_UNIVENDA " +
                "AND PCL_CLIENTE = " + DatabaseUtils.sqlEscapeString(cliente!= null ? cliente : "") + " " +
                "WHERE " +
                "(PRO_CODIGO = PRP_CODIGO " +
                "AND PRO_CODIGOEMPRESA = PRP_CODIGOEMPRESA " +
                "AND PRP_TABELAPRECO = ? " +
                "AND (TRIM(SUBSTR(REPLACE((TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, '@', '                                                  '), 50, 100))), ';', '          '), 1, 10))) = PRP_UNIVENDA)) AS PRECO_EMB, ";
        return precoSql;
    }

    private String getPrecoUnSubQuery(String cliente) {
        String precoSql = " (SELECT COALESCE(PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100), 0) FROM GUA_PRECOS " +
                "LEFT JOIN GUA_PRECOSCLIENTES ON " +
                "PCL_PRODUTO = PRP_CODIGO " +
                "AND PCL_TABELAPRECO = PRP_TABELAPRECO " +
                "AND PCL_UNIVENDA = PRP_UNIVENDA " +
                "AND PCL_CLIENTE = " + DatabaseUtils.sqlEscapeString(cliente!= null ? cliente : "") + " " +
                "WHERE " +
                "(PRO_CODIGO = PRP_CODIGO " +
                "AND PRO_CODIGOEMPRESA = PRP_CODIGOEMPRESA " +
                "AND PRP_TABELAPRECO = ? " +
                "AND (TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '          '), 1, 10))) = PRP_UNIVENDA)) AS PRECO_UN,";
        return precoSql;
    }

    private String getSegregacao() {
        // The price table's segregation type is used instead of the product's when that parameter
        // is on. This fragment has no trailing comma.
        if (Param.getParam().isUtilizaSegTabPreco())
            return "(SELECT CASE PRP_SEGREGACAO == 2 OR PRP_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO ";
        else
            return "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO ";
    }

    private Cursor getSelectPadrao(String projection, String from, String innerJoin, String where, String groupby, String having,
                                   String orderBy, String limit, String join,
                                   String[] whereArgs) {
        // Forwards with an empty string for the extra clause and null for the last argument.
        return getSelectPadrao(projection, from, innerJoin, where, "", groupby, having, orderBy, limit, join, whereArgs, null);
    }

    /**
     * Returns false instead of throwing when the cursor lacks the column.
     */
    private boolean hasColumn(Cursor cursor, String columnName) {
        try {
            cursor.getColumnIndexOrThrow(columnName);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Counts future stock only in locations that have a delivery date. When the parameter is off,
     * the empty string leaves HAS_ESTOQUE_FUTURO out of the projection altogether. The trailing
     * comma means a column must follow.
     */
    private String hasEstoqueFuturo() {
        if (Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
            return "(SELECT CASE WHEN (COALESCE(COUNT(1), 0) != 0) THEN 'S' ELSE 'N' END   FROM GUA_ESTOQUEEMPRESAFUTURO                                       INNER JOIN GUA_LOCAISESTOQUE ON (LDE_CODIGO = ESF_LOCAL AND                                          LDE_DATAENTREGA IS NOT NULL)      WHERE ESF_EMPRESA = PRO_CODIGOEMPRESA AND                                 ESF_CODIGO = PRO_CODIGO) AS HAS_ESTOQUE_FUTURO,              ";
        }
        return "";
    }

}
