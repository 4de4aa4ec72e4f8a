/*
 * Reads products from the app's SQLite tables and turns rows into Produto or PrecoProduto objects;
 * insert, update and delete only return false. Most queries are built as text from a column array,
 * subqueries for client-discounted prices, a HAS_SEGREGACAO flag and a stock fragment from
 * EstoqueRep.getQueryEstoque. That call is handed the argument list before the method adds its own
 * later values, so each method must add values in exactly the order the placeholders appear.
 * Binders such as bindComPreco then map each row, and the suggested-price binders call
 * FormaPrecoVendaService once per row. One shared instance, obtained through getInstance, holds
 * the application context.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.RamoAtividade;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.service.FormaPrecoVendaService;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.DbHelper;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the generic Repository, the source of the unqualified helpers used throughout:
 * getReadDb, getSelection, getString, getDouble, getInt, getBoolean and close. The constructor is
 * private, so the only way to get an instance is getInstance.
 */
public class ProdutoRep extends Repository<Produto>{
    /**
     * Holds the context handed over by getInstance, which is always the application context.
     * getContext returns it, and the getQuantidadeVendida methods use it to open DbHelper
     * directly.
     */
    private Context mContext;
    private ProdutoRep(Context context) {
        super();
        this.mContext = context;
    }
    public static final String TABLE                            = "GUA_PRODUTOS";
    public static final String KEY_CODIGO                       = "PRO_CODIGO";
    public static final String KEY_CODIGOEMPRESA                = "PRO_CODIGOEMPRESA";
    public static final String KEY_CODIGOGRUPO                  = "PRO_CODIGOGRUPO";
    public static final String KEY_DESCRICAO                    = "PRO_DESCRICAO";
    public static final String KEY_DESCRICAO_LONGA              = "PRO_DESCRICAOLONGA";
    public static final String KEY_STATUS                       = "PRO_STATUS";
    public static final String KEY_DUN14                        = "PRO_DUN14";
    public static final String KEY_EAN13                        = "PRO_EAN13";
    public static final String KEY_PESOBRUTO                    = "PRO_PESOBRUTO";
    public static final String KEY_PESOLIQUIDO                  = "PRO_PESOLIQUIDO";
    public static final String KEY_QTDEEMBALAGEM                = "PRO_QTDEEMBALAGEM";
    public static final String KEY_VOLUME                       = "PRO_VOLUME";
    public static final String KEY_OBSERVACAO                   = "PRO_OBSERVACAO";
    public static final String KEY_UNIDPRODUTO                  = "PRO_UNIDPRODUTO";
    public static final String KEY_TEMPOVALIDADE                = "PRO_TEMPOVALIDADE";
    public static final String KEY_PERCCOMISSAO                 = "PRO_PERCCOMISSAO";
    public static final String KEY_FLAGVALORFIXO                = "PRO_FLAGVALORFIXO";
    public static final String KEY_QTDEMINIMAVENDA              = "PRO_QTDEMINIMAVENDA";
    public static final String KEY_QTDEMULTIPLOVENDA            = "PRO_QTDEMULTIPLOVENDA";
    public static final String KEY_PRECUSTO                     = "PRO_PRECUSTO";
    public static final String KEY_REFERENCIA                   = "PRO_REFERENCIA";
    public static final String KEY_CODIGOFORNECEDOR             = "PRO_CODIGOFORNECEDOR";
    public static final String KEY_EMBALAGENS                   = "PRO_EMBALAGENS";
    public static final String KEY_SITESTOQUE                   = "PRO_SITESTOQUE";
    public static final String KEY_RAMOSATIVIDADE               = "PRO_RAMOSATIVIDADE";
    public static final String KEY_IPI                          = "PRO_IPI";
    public static final String KEY_SEGREGACAO                   = "PRO_SEGREGACAO";
    public static final String KEY_MKPMINIMO                    = "PRO_MKPMINIMO";
    public static final String KEY_LINHA                        = "PRO_LINHA";
    public static final String KEY_SEGMENTO                     = "PRO_SEGMENTO";
    public static final String KEY_NCM                          = "PRO_NCM";
    public static final String KEY_EMPRESAFAT                   = "PRO_EMPRESAFAT";
    public static final String KEY_ESTOQUEMINIMO                = "PRO_ESTOQUEMINIMO";
    public static final String KEY_DESEMBUTEIPI                 = "PRO_DESEMBUTEIPI";
    public static final String KEY_CODIGOSUBGRUPO               = "PRO_CODIGOSUBGRUPO";
    public static final String KEY_CORLEGENDANORMAL             = "PRO_CORLEGENDANORMAL";
    public static final String KEY_TIPOPEDIDOS                  = "PRO_TIPOPEDIDOS";
    public static final String KEY_CLA                          = "PRO_CLA";
    public static final String KEY_CODIGOCEST                   = "PRO_CODIGOCEST";
    public static final String KEY_GIRO                         = "PRO_GIRO";
    public static final String KEY_RETORNO                      = "PRO_RETORNO";
    public static final String KEY_TROCAPROIBIDA                = "PRO_TROCAPROIBIDA";
    public static final String KEY_DESPESAOPERACIONAL           = "PRO_DESPESAOPERACIONAL";
    public static final String KEY_CONTRIBUICAOMINIMA           = "PRO_CONTRIBUICAOMINIMA";
    public static final String KEY_CONTRIBUICAOIDEAL            = "PRO_CONTRIBUICAOIDEAL";
    public static final String KEY_VRAQUISICAO                  = "PRO_VRAQUISICAO";
    public static final String KEY_DESCRICAOPDF                 = "PRO_DESCRICAOPDF";
    public static final String KEY_FICHA_DADOS                  = "PRO_FICHA_DADOS";
    public static final String KEY_PRAZOSPERMITIDOS             = "PRO_PRAZOSPERMITIDOS";
    public static final String KEY_COR                          = "PRO_COR";
    public static final String KEY_TAMANHO                      = "PRO_TAMANHO";
    public static final String KEY_DATASUSPENSAOINICIAL         = "PRO_DATASUSPENSAOINICIAL";
    public static final String KEY_DATASUSPENSAOFINAL           = "PRO_DATASUSPENSAOFINAL";
    public static final String KEY_QTDSEGRSELECAO               = "PRO_QTDSEGRSELECAO";
    public static final String KEY_RAMOSATIVIDADEEXCLUSICO      = "PRO_RAMOSATIVIDADEEXCLUSIVO";
    public static final String KEY_TIPOMEDICAMENTO              = "PRO_TIPOMEDICAMENTO";
    /**
     * Unlike the other keys, this names a column of GUA_PRODUTOTAG, not GUA_PRODUTOS. Any
     * selection built from COLUMNS must therefore LEFT JOIN that table on PTG_PRODUTO, as
     * getAll(), getPorCodigo, getById, selecionaProduto and getProduto do.
     */
    public static final String KEY_TAGS                         = "PTG_TAG";
    public static final String KEY_CLA_EMB                      = "PRO_CLA_EMB";
    public static final String KEY_PRECOMINIMO                  = "PRO_PRECOMINIMO";
    public static final String KEY_CODIGOMARCA                  = "PRO_CODIGOMARCA";
    public static final String KEY_BLOQPRODSEMEST               = "PRO_BLOQPRODSEMEST";
    public static final String KEY_LINK                         = "PRO_LINK";
    public static final String KEY_CODCOMISSAO                  = "PRO_CODCOMISSAO";
    public static final String KEY_SUFRAMAPERC                  = "PRO_SUFRAMAPERC";
    public static final String KEY_CUSTOINFORMATIVO             = "PRO_CUSTOINFORMATIVO";
    public static final String KEY_TIPOPRODUTO                  = "PRO_TIPOPRODUTO";
    public static final String KEY_ROYALTIES                    = "PRO_ROYALTIES";

    /**
     * Sort choices read by getOrderBy. Values 1 to 5 sort by a joined group description, using the
     * G, F, L, S and B aliases, and return it with a trailing comma so callers can append
     * PRO_DESCRICAO as a tie-break. Values 0 and 6 to 8 have no case there, so they fall to the
     * default and sort by description alone.
     */
    public static final int ORDENA_POR_DESCRICAO    = 0;
    public static final int ORDENA_POR_GRUPO        = 1;
    public static final int ORDENA_POR_FORNECEDOR   = 2;
    public static final int ORDENA_POR_LINHA        = 3;
    public static final int ORDENA_POR_SEGMENTO     = 4;
    public static final int ORDENA_POR_SUBGRUPO     = 5;
    public static final int ORDENA_POR_GENIUSGERAL  = 6;
    public static final int ORDENA_POR_GENIUSCIDADE = 7;
    public static final int ORDENA_POR_REFERENCIA   = 8;

    /**
     * Numeric search kinds. In getAll(Empresa, int, String, int), 0 compares PRO_CODIGO ignoring
     * case, 1 matches EAN13, 2 description, 6 reference and 9 status. Values 3, 4, 5, 7 and 8
     * compare the description of the segment, line, supplier, group and subgroup. Any other value,
     * including 10, 55 and 77, applies only the company filter.
     */
    public static final int SEARCH_REFERENCIA             = 0;
    public static final int SEARCH_EAN13                  = 1;
    public static final int SEARCH_DESCRICAO              = 2;
    public static final int SEARCH_SEGMENTO               = 3;
    public static final int SEARCH_LINHA                  = 4;
    public static final int SEARCH_FORNECEDOR             = 5;
    public static final int SEARCH_REFERENCIA_FORNECEDOR  = 6;
    public static final int SEARCH_GRUPO                  = 7;
    public static final int SEARCH_SUBGRUPO               = 8;
    public static final int SEARCH_LEGENDA                = 9;
    public static final int SEARCH_DIGITADOS              = 10;
    public static final int SEARCH_TODOS                  = 55;
    public static final int SEARCH_CORTES                 = 77;

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * it. This includes the lookup of itself inside getAllUltimoPedidoClientesMultiloja.
     */
    public static ProdutoRep sInstance;

    /**
     * Columns for the price- and stock-aware listings whose rows bindComPreco maps. Callers place
     * the PRECO_UN and PRECO_EMB subqueries, HAS_SEGREGACAO and a stock fragment beside this list.
     * Colour and size descriptions are not in it; they come from separate LEFT JOINs on GUA_CORES
     * and GUA_TAMANHOS.
     */
    public static final String[] COLUMNS_PRECO={
            KEY_CODIGO,
            KEY_CODIGOEMPRESA,
            KEY_DESCRICAO,
            KEY_STATUS,
            KEY_CODIGOGRUPO,
            KEY_CODIGOFORNECEDOR,
            KEY_LINHA,
            KEY_SEGMENTO,
            KEY_CODIGOSUBGRUPO,
            KEY_TROCAPROIBIDA,
            KEY_GIRO,
            KEY_SITESTOQUE,
            KEY_CORLEGENDANORMAL,
            KEY_RETORNO,
            KEY_QTDEEMBALAGEM,
            KEY_SEGREGACAO,
            KEY_CODIGOMARCA,
            KEY_PRECUSTO,
            KEY_EMBALAGENS,
            KEY_FICHA_DADOS,
            KEY_ESTOQUEMINIMO,
            KEY_REFERENCIA,
            KEY_NCM,
            KEY_EAN13,
            KEY_DUN14,
            KEY_TEMPOVALIDADE,
            KEY_CLA,
            KEY_IPI,
            KEY_BLOQPRODSEMEST,
            KEY_VOLUME,
            KEY_QTDSEGRSELECAO,
            KEY_RAMOSATIVIDADEEXCLUSICO,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_PRECOMINIMO,
            KEY_LINK,
            KEY_CONTRIBUICAOIDEAL,
            KEY_DESPESAOPERACIONAL,
            KEY_CODCOMISSAO,
            KEY_CONTRIBUICAOMINIMA,
            KEY_SUFRAMAPERC,
            KEY_CUSTOINFORMATIVO,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES
    };
    /**
     * Reduced column set selected by getRecommendationsByType, getSimilaresList, getSugestaoList
     * and getSugestaoPorCidadeList, whose rows are all mapped by bind().
     */
    public static final String[] COLUMNS_VIEW={
            KEY_CODIGOEMPRESA,
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_REFERENCIA,
            KEY_NCM,
            KEY_EAN13,
            KEY_CODIGOMARCA,
            KEY_RAMOSATIVIDADE,
            KEY_EMBALAGENS,
            KEY_IPI,
            KEY_SEGREGACAO,
            KEY_ESTOQUEMINIMO,
            KEY_PRECUSTO,
            KEY_TIPOPEDIDOS,
            KEY_DESEMBUTEIPI,
            KEY_VOLUME,
            KEY_CORLEGENDANORMAL,
            KEY_STATUS,
            KEY_TROCAPROIBIDA,
            KEY_GIRO,
            KEY_FICHA_DADOS,
            KEY_RAMOSATIVIDADEEXCLUSICO,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_PRECOMINIMO,
            KEY_DUN14,

            KEY_LINK,
            KEY_CODCOMISSAO,
            KEY_CONTRIBUICAOIDEAL,
            KEY_CONTRIBUICAOMINIMA,
            KEY_SUFRAMAPERC,
            KEY_CUSTOINFORMATIVO,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES
    };
    /**
     * The broadest of the basic sets, including colour, size, suspension dates and weights. It is
     * used by getSelectPadrao, the search in getAll, the cut and collection queries and
     * getAllBasicoPorPedidoComEstoque. The comma after the last entry is legal in a Java array
     * initializer and adds no element.
     */
    public static final String[] COLUMNS_BASICO={
            KEY_CODIGOEMPRESA,
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_REFERENCIA,
            KEY_NCM,
            KEY_EAN13,
            KEY_CODIGOMARCA,
            KEY_RAMOSATIVIDADE,
            KEY_EMBALAGENS,
            KEY_IPI,
            KEY_SEGREGACAO,
            KEY_ESTOQUEMINIMO,
            KEY_PRECUSTO,
            KEY_TIPOPEDIDOS,
            KEY_DESEMBUTEIPI,
            KEY_VOLUME,
            KEY_CORLEGENDANORMAL,
            KEY_STATUS,
            KEY_TROCAPROIBIDA,
            KEY_CODIGOGRUPO,
            KEY_CODIGOFORNECEDOR,
            KEY_LINHA,
            KEY_SEGMENTO,
            KEY_CODIGOSUBGRUPO,
            KEY_GIRO,
            KEY_SITESTOQUE,
            KEY_RETORNO,
            KEY_QTDEEMBALAGEM,
            KEY_FICHA_DADOS,
            KEY_COR,
            KEY_TAMANHO,
            KEY_DATASUSPENSAOINICIAL,
            KEY_DATASUSPENSAOFINAL,
            KEY_BLOQPRODSEMEST,
            KEY_QTDSEGRSELECAO,
            KEY_RAMOSATIVIDADEEXCLUSICO,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_PRECOMINIMO,
            KEY_DUN14,

            KEY_LINK,
            KEY_CODCOMISSAO,
            KEY_CONTRIBUICAOIDEAL,
            KEY_CONTRIBUICAOMINIMA,
            KEY_SUFRAMAPERC,
            KEY_CUSTOINFORMATIVO,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES,
            KEY_PESOBRUTO,
            KEY_PESOLIQUIDO,
    };

    /**
     * Columns for getInativos, whose rows bindInativo maps. That query puts the last-order date
     * and the stock expression in front of this list.
     */
    public static final String[] COLUMNS_INATIVIDADAE={
            KEY_CODIGOEMPRESA,
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_REFERENCIA,
            KEY_NCM,
            KEY_EAN13,
            KEY_CODIGOMARCA,
            KEY_RAMOSATIVIDADE,
            KEY_EMBALAGENS,
            KEY_IPI,
            KEY_SEGREGACAO,
            KEY_ESTOQUEMINIMO,
            KEY_PRECUSTO,
            KEY_TIPOPEDIDOS,
            KEY_FICHA_DADOS,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_PRECOMINIMO,
            KEY_DUN14,
            KEY_LINK,
            KEY_CODCOMISSAO,
            KEY_CONTRIBUICAOIDEAL,
            KEY_CONTRIBUICAOMINIMA,
            KEY_SUFRAMAPERC,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES
    };

    /**
     * The full product row plus PTG_TAG, so it only works together with the GUA_PRODUTOTAG join.
     * getAll(), getPorCodigo, getById, selecionaProduto and getProduto select it and map the rows
     * with bind() or bindReduzidoEmbalagem.
     */
    public static final String[] COLUMNS={
            KEY_CODIGOEMPRESA,
            KEY_CODIGO,
            KEY_CODIGOMARCA,
            KEY_CODIGOGRUPO,
            KEY_DESCRICAO,
            KEY_STATUS,
            KEY_DUN14,
            KEY_EAN13,
            KEY_PESOBRUTO,
            KEY_PESOLIQUIDO,
            KEY_QTDEEMBALAGEM,
            KEY_VOLUME,
            KEY_OBSERVACAO,
            KEY_UNIDPRODUTO,
            KEY_TEMPOVALIDADE,
            KEY_PERCCOMISSAO,
            KEY_FLAGVALORFIXO,
            KEY_QTDEMINIMAVENDA,
            KEY_QTDEMULTIPLOVENDA,
            KEY_PRECUSTO,
            KEY_REFERENCIA,
            KEY_CODIGOFORNECEDOR,
            KEY_EMBALAGENS,
            KEY_SITESTOQUE,
            KEY_IPI,
            KEY_MKPMINIMO,
            KEY_RAMOSATIVIDADE,
            KEY_SEGMENTO,
            KEY_LINHA,
            KEY_NCM,
            KEY_SEGREGACAO,
            KEY_EMPRESAFAT,
            KEY_ESTOQUEMINIMO,
            KEY_CODIGOSUBGRUPO,
            KEY_CORLEGENDANORMAL,
            KEY_TIPOPEDIDOS,
            KEY_DESEMBUTEIPI,
            KEY_CLA,
            KEY_TROCAPROIBIDA,
            KEY_GIRO,
            KEY_RETORNO,
            KEY_DESPESAOPERACIONAL,
            KEY_CONTRIBUICAOMINIMA,
            KEY_CONTRIBUICAOIDEAL,
            KEY_VRAQUISICAO,
            KEY_DESCRICAOPDF,
            KEY_DESCRICAO_LONGA,
            KEY_FICHA_DADOS,
            KEY_CODIGOCEST,
            KEY_PRAZOSPERMITIDOS,
            KEY_COR,
            KEY_TAMANHO,
            KEY_BLOQPRODSEMEST,
            KEY_DATASUSPENSAOINICIAL,
            KEY_DATASUSPENSAOFINAL,
            KEY_QTDSEGRSELECAO,
            KEY_RAMOSATIVIDADEEXCLUSICO,
            KEY_QTDSEGRSELECAO,
            KEY_TAGS,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_PRECOMINIMO,
            KEY_LINK,
            KEY_CODCOMISSAO,
            KEY_SUFRAMAPERC,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES};

    /**
     * Columns for the suggested-price paths. PRO_CODIGO comes first because getPorPedido keys its
     * map on column 0. The set holds every field that bindPreco and bindPrecoSugerido pass to
     * FormaPrecoVendaService: both contributions, commission code, cost, operational expense, NCM
     * and volume.
     */
    public static final String[] COLUMNSPRECOSUGERIDO={
            KEY_CODIGO,
            KEY_CODIGOEMPRESA,
            KEY_CODIGOMARCA,
            KEY_CODIGOGRUPO,
            KEY_DESCRICAO,
            KEY_STATUS,
            KEY_DUN14,
            KEY_EAN13,
            KEY_PESOBRUTO,
            KEY_PESOLIQUIDO,
            KEY_QTDEEMBALAGEM,
            KEY_VOLUME,
            KEY_OBSERVACAO,
            KEY_UNIDPRODUTO,
            KEY_TEMPOVALIDADE,
            KEY_PERCCOMISSAO,
            KEY_FLAGVALORFIXO,
            KEY_QTDEMINIMAVENDA,
            KEY_QTDEMULTIPLOVENDA,
            KEY_PRECUSTO,
            KEY_REFERENCIA,
            KEY_CODIGOFORNECEDOR,
            KEY_EMBALAGENS,
            KEY_SITESTOQUE,
            KEY_IPI,
            KEY_MKPMINIMO,
            KEY_RAMOSATIVIDADE,
            KEY_SEGMENTO,
            KEY_LINHA,
            KEY_NCM,
            KEY_SEGREGACAO,
            KEY_EMPRESAFAT,
            KEY_ESTOQUEMINIMO,
            KEY_CODIGOSUBGRUPO,
            KEY_CORLEGENDANORMAL,
            KEY_TIPOPEDIDOS,
            KEY_DESEMBUTEIPI,
            KEY_CLA,
            KEY_TROCAPROIBIDA,
            KEY_GIRO,
            KEY_RETORNO,
            KEY_DESPESAOPERACIONAL,
            KEY_CONTRIBUICAOMINIMA,
            KEY_CONTRIBUICAOIDEAL,
            KEY_VRAQUISICAO,
            KEY_DESCRICAOPDF,
            KEY_DESCRICAO_LONGA,
            KEY_FICHA_DADOS,
            KEY_CODIGOCEST,
            KEY_PRAZOSPERMITIDOS,
            KEY_COR,
            KEY_TAMANHO,
            KEY_BLOQPRODSEMEST,
            KEY_DATASUSPENSAOINICIAL,
            KEY_DATASUSPENSAOFINAL,
            KEY_QTDSEGRSELECAO,
            KEY_RAMOSATIVIDADEEXCLUSICO,
            KEY_QTDSEGRSELECAO,
            KEY_TIPOMEDICAMENTO,
            KEY_CLA_EMB,
            KEY_CODCOMISSAO,
            KEY_SUFRAMAPERC,
            KEY_TIPOPRODUTO,
            KEY_ROYALTIES
    };
    /**
     * Sums GUA_ESTOQUEEMPRESA over all locations for one company placeholder. It refers to
     * PRO_CODIGO unqualified, so it only works inside a query over GUA_PRODUTOS.
     */
    private static final String SQL_ESTOQUE_TODOS = " select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA where ESE_EMPRESA = ?" +
            " and ESE_CODIGO =  PRO_CODIGO";

    /**
     * Joins the group, supplier, line, segment and subgroup descriptions under the aliases G, F,
     * L, S and B that getOrderBy names. It adds no placeholder.
     */
    private static final String SQL_JOIN_GRUPOS =
            " LEFT JOIN GUA_GRUPOS S ON (S.PRG_CODIGO = PRO_SEGMENTO AND S.PRG_TIPO = 'S')" +
            " LEFT JOIN GUA_GRUPOS L ON (L.PRG_CODIGO = PRO_LINHA AND L.PRG_TIPO = 'L')" +
            " LEFT JOIN GUA_GRUPOS B ON (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO AND B.PRG_TIPO = 'B')" +
            " LEFT JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = PRO_CODIGOGRUPO AND G.PRG_TIPO = 'G')" +
            " LEFT JOIN GUA_GRUPOS F ON (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR AND F.PRG_TIPO = 'F') ";

    /**
     * Maps a row of getAllConsultaPreco. ESE_ESTOQUE and PRECOLISTA are aliases of that query's
     * subqueries, not table columns, so this binder only fits cursors built there. The defaults it
     * passes are "0" for volume, "-" for CLA_EMB, "" for the commission code, and 0 for
     * QTDSEGRSELECAO, minimum price, Suframa percentage and royalties.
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

    /**
     * Maps rows of getInativos and getPorComissao into a Produto without prices or group codes.
     * Stock is read from ESTOQUE when the cursor has that column and from ESE_ESTOQUE otherwise,
     * so either alias for the stock expression works.
     */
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
     * Builds the PrecoProduto for one row of a COLUMNSPRECOSUGERIDO query. The price is not read
     * from GUA_PRECOS. FormaPrecoVendaService computes it for the given order from the row's
     * contributions, commission code, cost, operational expense, NCM and PRO_VOLUME. Each call
     * costs one service computation.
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
        // PRO_VOLUME is read as a number and passed in the service's last position, named peso.
        double peso = getDouble( cursor, "PRO_VOLUME" );

        double precoBase = FormaPrecoVendaService.getInstance( getContext() ).getPrecoVendaSugerido( pedido,
                codigoProduto, contribuicaoIdeal, contribuicaoMinima, comissao, precoCusto, despesaOperacional, codigoNCM, peso );
        produto.setUnidadeVenda( getString( cursor, "PRO_UNIDPRODUTO" ) );
        produto.setCodigoEmpresa( getString( cursor, "PRO_CODIGOEMPRESA") );

        // The same computed value becomes both preco and valorTabela, so the two never differ for
        // entries built here.
        produto.setPreco( precoBase );
        produto.setCodigoComissao( getString( cursor, "PRO_CODCOMISSAO", "") );
        produto.setValorTabela( precoBase );

        // Every PrecoProduto built here allows price changes ("S"), and both the normal discount
        // and the maximum increase are set to -1, whatever the row holds.
        produto.setAlteraPreco( "S" );

        produto.setQtdeMinima( getDouble( cursor, "PRO_QTDEMINIMAVENDA" ) );

        produto.setDescontoNormal( -1 );
        produto.setAcrescimoMax( -1 );

        return produto;
    }

    /**
     * Returns only the suggested price for the row. It reads the same seven fields as bindPreco
     * and hands them, together with pedido, to FormaPrecoVendaService.
     */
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
     * Appends the stock expression for getSelectPadrao to query and its values to params. The
     * first two values, whatever the parameter names say, bind getSelectPadrao's own PRECOLISTA
     * table and GIROCIDADE municipality placeholders, which come before this fragment. That is why
     * the hidden-stock branch still adds two values although its literal has no placeholder.
     * EstoqueRep.hasTipoEstoque decides which of the two EstoqueRep selects is used.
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
            // The literal keeps the ESE_ESTOQUE alias that stock filters such as
            // getProdutoPorTipo's "ESE_ESTOQUE > 0" refer to. When stock is hidden, such a filter
            // compares 0 > 0 and so excludes every row.
            query.append(delimitador+" 0 AS ESE_ESTOQUE ");
            params.addAll(Arrays.asList(new String[]{codigoEmpresa, codigoProduto}));
        }
    }

    /**
     * Synchronized so that two threads cannot each create an instance. Only the application
     * context of the first caller is kept, so the singleton never holds on to the Activity or
     * Service a caller passes in.
     */
    public static synchronized ProdutoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProdutoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns an ORDER BY fragment, not a full clause. Group choices end with a comma and expect
     * another column after them; the default has none. Example: 1 gives " G.PRG_DESCRICAO, ",
     * which getAll completes to "ORDER BY  G.PRG_DESCRICAO,  PRO_DESCRICAO "; 0 gives
     * "PRO_DESCRICAO", completed to "PRO_DESCRICAO, PRO_DESCRICAO ". The aliases exist only where
     * SQL_JOIN_GRUPOS or an equivalent join is present.
     */
    private String getOrderBy(int i) {
        switch (i) {
            case ORDENA_POR_GRUPO:
                return " G.PRG_DESCRICAO, ";

            case ORDENA_POR_FORNECEDOR:
                return " F.PRG_DESCRICAO, ";

            case ORDENA_POR_LINHA:
                return " L.PRG_DESCRICAO, ";

            case ORDENA_POR_SEGMENTO:
                return " S.PRG_DESCRICAO, ";

            case ORDENA_POR_SUBGRUPO:
                return " B.PRG_DESCRICAO, ";

            default:
                return "PRO_DESCRICAO";
        }
    }

    /**
     * Subquery aliased PRECO_EMB: the table price for the unit named after the first '@' in
     * PRO_EMBALAGENS, less the client's PCL_DESCONTO percent. Replacing '@' with 50 spaces and
     * reading from position 50 isolates that second entry, and the ';' step keeps its first field.
     * Example: "UN;1@CX;12" gives "CX", and a price of 100 with a discount stored as 5.0 gives 95.
     * Its one placeholder is the price table; the client is escaped into the text.
     */
    private String getPrecoEmbSubQuery(String cliente) {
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

    /**
     * Same as PRECO_EMB but for the first unit in PRO_EMBALAGENS: ';' becomes ten spaces and the
     * first ten characters, trimmed, name the unit, so "CX;12" gives "CX". Both fragments end in a
     * comma and need another select item after them, and each has one placeholder, so callers add
     * the table code twice. When no GUA_PRECOS row matches, the subquery yields NULL, which
     * bindComPreco reads with a 0.0 default.
     */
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

    /**
     * Returns the HAS_SEGREGACAO expression without a trailing comma and adds no placeholder. With
     * isUtilizaSegTabPreco on, it reads PRP_SEGREGACAO, a GUA_PRECOS column, so each caller here
     * also LEFT JOINs GUA_PRECOS under that setting. Otherwise it reads the product's own
     * PRO_SEGREGACAO. Binders read the alias through getBoolean.
     */
    private String getSegregacao() {
        if (Param.getParam().isUtilizaSegTabPreco())
            return "(SELECT CASE PRP_SEGREGACAO == 2 OR PRP_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO ";
        else
            return "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO ";
    }

    /**
     * Positional adapter onto the twelve-argument getSelectPadrao: it inserts "" as the fifth
     * argument and passes no client. The parameter names do not match the target's, so read each
     * call by position. In getPorComissao, for example, the GUA_PRECOS join becomes selectPreco
     * and the WHERE text becomes selectGrupo.
     */
    private Cursor getSelectPadrao(String projection, String from, String innerJoin, String where, String groupby, String having,
                                   String orderBy, String limit, String join,
                                   String[] whereArgs) {
        return getSelectPadrao(projection, from, innerJoin, where, "", groupby, having, orderBy, limit, join, whereArgs, null);
    }

    /**
     * Android's getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name;
     * that exception becomes false, while any other exception still propagates.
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
     * Returns the HAS_ESTOQUE_FUTURO flag followed by a comma when isPermiteSelecaoEstoqueFuturo
     * is on, and an empty string otherwise, so callers can always place it between two select
     * items. The flag is 'S' when GUA_ESTOQUEEMPRESAFUTURO has any row for the product and company
     * at a location whose LDE_DATAENTREGA is set. It adds no placeholder.
     */
    private String hasEstoqueFuturo() {
        if (Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
            return "(SELECT CASE WHEN (COALESCE(COUNT(1), 0) != 0) THEN 'S' ELSE 'N' END   FROM GUA_ESTOQUEEMPRESAFUTURO                                       INNER JOIN GUA_LOCAISESTOQUE ON (LDE_CODIGO = ESF_LOCAL AND                                          LDE_DATAENTREGA IS NOT NULL)      WHERE ESF_EMPRESA = PRO_CODIGOEMPRESA AND                                 ESF_CODIGO = PRO_CODIGO) AS HAS_ESTOQUE_FUTURO,              ";
        }
        return "";
    }

    /**
     * Product repository: builds Produto objects from cursor rows,
     * with variants that take a suggested price or an order context.
     */

    public Produto bindComPreco(Cursor cursor) {
        // Main binder for the listing queries. It expects PRECO_UN and PRECO_EMB from the price
        // subqueries, HAS_SEGREGACAO, optionally HAS_ESTOQUE_FUTURO and COR_PEDIDO, a stock column
        // named ESTOQUE or ESE_ESTOQUE, and PTG_TAG, CRS_DESCRICAO and TAM_DESCRICAO from joins.
        // Besides reading the cursor, it runs one SegregacaoRep query for each product of the
        // mandatory-segregation type.
        Produto produto = new Produto();

        produto.setCodigo(getString(cursor, "PRO_CODIGO"));
        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        produto.setPrecoLista(getDouble(cursor, "PRECO_UN", 0.0));
        produto.setPrecoEmbalagem(getDouble(cursor, "PRECO_EMB", 0.0));
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));
        produto.setHasEstoqueFuturo(getBoolean(cursor, "HAS_ESTOQUE_FUTURO"));
        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        // Unit price across the mix: the package price when it is positive, otherwise the list
        // price, divided by the package quantity with a floor of 1. Example: PRECO_EMB 24 and
        // QTDEEMBALAGEM 12 give 2. PRECO_EMB 0, PRECO_UN 3.5 and quantity 0 give 3.5, because the
        // floor prevents a division by zero.
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        // Runs after PRO_EMBALAGENS and both prices have been set on the object. The first package
        // divides the list price and the second divides the package price, each by its
        // calculaQuantidadeMix floored at 1. Example: PRECO_UN 10 with a first-package mix
        // quantity of 4 gives a first mix price of 2.5.
        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = produto.getListaEmbalagens().get(0).calculaQuantidadeMix();
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));

            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = produto.getListaEmbalagens().get(1).calculaQuantidadeMix();
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }

        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0.0));
        produto.setLink(getString(cursor, "PRO_LINK"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        // Prefers a column named ESTOQUE, the alias of the explicit sums in getAllPorPedido and
        // getAllByTag, and falls back to ESE_ESTOQUE, the name used by the hidden-stock branch of
        // getEstoque.
        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        // Loads the segregation list only for this segregation type, at the cost of one extra
        // query per product; for other types the list stays unset.
        if (produto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));

        // COR_PEDIDO is only present in queries that join the current order
        String corPedido = "";
        if (hasColumn(cursor, "COR_PEDIDO")) {
            int corPedidoColumn = cursor.getColumnIndex("COR_PEDIDO");
            if (corPedidoColumn != -1) {
                corPedido = cursor.getString(corPedidoColumn);
                corPedido = corPedido == null ? "" : corPedido;
            }
        }

        // An empty string, never null, is stored when the row carries no cut order, whether the
        // column is absent or NULL.
        produto.setBelongsToOrder(corPedido);
        produto.setTipoProduto(getString(cursor, "PRO_TIPOPRODUTO"));
        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * Like bindComPreco, except that list and package price both become the suggested price from
     * FormaPrecoVendaService. precoMix is therefore that price divided by the package quantity
     * floored at 1: a price of 10 with a quantity of 4 gives 2.5. pedido is dereferenced before
     * any column is read, so it must not be null. Unlike bindComPrecoSugestao, it reads neither
     * COR_PEDIDO nor HAS_ESTOQUE_FUTURO and keeps the package price unscaled.
     */
    public Produto bindComPrecoSugerido(Cursor cursor, BasePedido pedido) {

        Produto produto = new Produto();

        produto.setCodigo(getString(cursor, "PRO_CODIGO"));

        pedido.getEmpresa();
        pedido.getTipoPedido();
        pedido.getCliente();

        String codProduto = getString(cursor, "PRO_CODIGO");
        double contribuicaoIdeal = getDouble(cursor, "PRO_CONTRIBUICAOIDEAL");
        double contribuicaoMinima = getDouble(cursor, "PRO_CONTRIBUICAOMINIMA");
        String codComissao = getString(cursor, "PRO_CODCOMISSAO", "");
        double precoCusto = getDouble(cursor, "PRO_PRECUSTO");
        double despesaOperacional = getDouble(cursor, "PRO_DESPESAOPERACIONAL");
        String ncm = getString(cursor, "PRO_NCM");
        double volume = getDouble(cursor, "PRO_VOLUME");

        double precoSugerido = FormaPrecoVendaService.getInstance(getContext())
                .getPrecoVendaSugerido(pedido, codProduto, contribuicaoIdeal, contribuicaoMinima, codComissao, precoCusto, despesaOperacional, ncm, volume);

        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        produto.setPrecoLista(precoSugerido);
        produto.setPrecoEmbalagem(precoSugerido);
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));

        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        // The mix price is computed after both prices have been set to the suggested value, so the
        // package branch of the ternary is taken whenever that value is positive.
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = produto.getListaEmbalagens().get(0).calculaQuantidadeMix();
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));

            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = produto.getListaEmbalagens().get(1).calculaQuantidadeMix();
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }

        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        if (produto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));

        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * Binder for the suggested-price listings. The price is computed first, from the row's
     * contribution, cost, expense, NCM and volume fields plus the order, and then serves as both
     * list and package price. Each row costs one FormaPrecoVendaService computation, plus one
     * SegregacaoRep query for products of the mandatory-segregation type.
     */
    public Produto bindComPrecoSugestao(Cursor cursor, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido tipoPedido) {
        String codProduto = getString(cursor, "PRO_CODIGO");
        double contribuicaoIdeal = getDouble(cursor, "PRO_CONTRIBUICAOIDEAL");
        double contribuicaoMinima = getDouble(cursor, "PRO_CONTRIBUICAOMINIMA");
        String codComissao = getString(cursor, "PRO_CODCOMISSAO", "");
        double precoCusto = getDouble(cursor, "PRO_PRECUSTO");
        double despesaOperacional = getDouble(cursor, "PRO_DESPESAOPERACIONAL");
        String ncm = getString(cursor, "PRO_NCM");
        double volume = getDouble(cursor, "PRO_VOLUME");
        double precoSugerido = FormaPrecoVendaService.getInstance(getContext())
                .getPrecoVendaSugerido(pedido, codProduto, contribuicaoIdeal, contribuicaoMinima, codComissao, precoCusto, despesaOperacional, ncm, volume);

        Produto produto = new Produto();
        produto.setCodigo(getString(cursor, "PRO_CODIGO"));
        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));
        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        produto.setRetorno(getString(cursor, "PRO_RETORNO"));
        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        produto.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        produto.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        produto.setPrecoLista(precoSugerido);
        produto.setPrecoEmbalagem(precoSugerido);
        produto.setHasSegregacao(getBoolean(cursor, "HAS_SEGREGACAO"));
        produto.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        produto.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        produto.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        // precoMix is taken here, before the package price is rescaled below, so it always uses
        // the unscaled suggested price. A suggested price of 5 with a package quantity of 12 gives
        // about 0.417.
        produto.setPrecoMix((produto.getPrecoEmbalagem() > 0.0 ? produto.getPrecoEmbalagem() : produto.getPrecoLista()) / Math.max(produto.getQtdEmbalagem(), 1.0));

        if (!produto.getListaEmbalagens().isEmpty()) {
            double qtdEmb1 = produto.getListaEmbalagens().get(0).calculaQuantidadeMix();
            produto.setPrecoMixEmb1(produto.getPrecoLista() / Math.max(qtdEmb1, 1.0));
            if (produto.getListaEmbalagens().size() > 1) {
                double qtdEmb2 = produto.getListaEmbalagens().get(1).calculaQuantidadeMix();
                // the package price is the suggested unit price times the second package quantity
                produto.setPrecoEmbalagem(precoSugerido * qtdEmb2);
                // After the rescale, precoMixEmb2 equals the suggested price whenever the second
                // package's mix quantity is at least 1: 5 times 12 is 60, and 60 divided by 12
                // gives 5 again. Below 1 the floor applies instead: a quantity of 0.5 gives a
                // package price of 2.5 and a mix price of 2.5.
                produto.setPrecoMixEmb2(produto.getPrecoEmbalagem() / Math.max(qtdEmb2, 1.0));
            }
        }
        produto.setTagList(getString(cursor, "PTG_TAG"));
        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));
        produto.setIpi(getDouble(cursor, "PRO_IPI"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setNcm(getString(cursor, "PRO_NCM"));
        produto.setEan13(getString(cursor, "PRO_EAN13"));
        produto.setDun14(getString(cursor, "PRO_DUN14"));
        produto.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        produto.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

        produto.setCla(getString(cursor, "PRO_CLA"));
        produto.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));

        produto.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
        produto.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
        produto.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
        produto.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
        produto.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        if (cursor.getColumnIndex("ESTOQUE") >= 0) {
            produto.setQtdEstoque(getDouble(cursor, "ESTOQUE"));
        } else {
            produto.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE"));
        }

        if (produto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO) {
            produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));
        }

        produto.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        produto.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0.0));
        produto.setTipoProduto(getString(cursor, "PRO_TIPOPRODUTO"));
        produto.setRoyalties(getDouble(cursor, "PRO_ROYALTIES", 0.0));

        return produto;
    }

    /**
     * Name kept for callers; the mapping is exactly that of bindComPreco.
     */
    public Produto bindProduto(Cursor cursor) {
        return bindComPreco(cursor);
    }

    /**
     * Delegates without a price table, so PrecoProdutoRep.getAllPorProduto receives null as the
     * table code.
     */
    public Produto bindReduzidoEmbalagem(Cursor cursor) {
        return bindReduzidoEmbalagem(cursor, null);
    }

    /**
     * Same fields as bindReduzidoEmbalagem as far as QTDSEGRSELECAO. It skips activity,
     * medication, minimum price, commission and the price list, so it runs no extra query per row.
     * getProdutosHisPedItens maps its rows with it.
     */
    public Produto bindReduzidoEmbalagemHistTroca(Cursor cursor) {
        Produto produto = new Produto();
        produto.setTiposPedidosAutorizados(getString(cursor, "PRO_TIPOPEDIDOS"));
        produto.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        produto.setCodigo(getString(cursor, "PRO_CODIGO"));
        produto.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        produto.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        produto.setStatus(getString(cursor, "PRO_STATUS"));

        produto.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));

        produto.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        produto.setLinha(getString(cursor, "PRO_LINHA"));
        produto.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        produto.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        produto.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));

        produto.setGiro(getInt(cursor, "PRO_GIRO"));
        produto.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));

        produto.setQtdEstoque(getDouble(cursor, ""));

        produto.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));

        produto.setRetorno(getString(cursor, "PRO_RETORNO"));

        produto.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        produto.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));

        produto.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        produto.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        produto.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));

        produto.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));

        produto.setTagList(getString(cursor, "PTG_TAG"));

        produto.setCor(getString(cursor, "CRS_DESCRICAO"));
        produto.setTamanho(getString(cursor, "TAM_DESCRICAO"));

        produto.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        return produto;
    }

    /**
     * The repository never modifies GUA_PRODUTOS: delete, insert and update all return false
     * without touching the database.
     */
    @Override
    public boolean delete(Produto object) {
        return false;
    }

    /**
     * Loads the products of every company, since no PRO_CODIGOEMPRESA filter is applied. The tag
     * join is a LEFT JOIN, so a product with several GUA_PRODUTOTAG rows yields one Produto per
     * tag row. Every row also triggers the price-list query inside bindReduzidoEmbalagem.
     */
    @Override
    @Deprecated
    public List<Produto> getAll() {
        List<Produto> produtos = new ArrayList<Produto>();
        String sql = "SELECT " + getSelection(COLUMNS)
                + " FROM GUA_PRODUTOS LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) ";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                produtos.add(bindReduzidoEmbalagem(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtos;
    }

    /**
     * Returns the order's products keyed by code, or an empty map without querying when the order
     * has no items. The stock fragment's values go into argsEstoque before the company code,
     * matching their order in the SQL text. itensToString writes the code list directly into the
     * IN clause. Any exception is logged, and the map then holds whatever was read before it.
     */
    public Map<String, Produto> getAllBasicoPorPedidoComEstoque(BasePedido<? extends BaseItemPedido> pedido, boolean includeNumeroPedidoErp) {
        HashMap<String, Produto> mapProdutos = new HashMap<>();
        if (pedido.hasItens()) {
            Cursor cursor = null;
            try {
                List<String> argsEstoque = new ArrayList<>();
                String tipoPedidoCodigo = "";

                if (pedido.getTipoPedido() != null) {
                    tipoPedidoCodigo = pedido.getTipoPedido().getCodigo();
                }
                // With includeNumeroPedidoErp the order's ERP number goes to the stock fragment
                // and to each segregation stock lookup. Without it the fragment receives null and
                // the lookups an empty string.
                String praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder
                        .append(" select ")
                        .append(getSelection(COLUMNS_BASICO))
                        .append("," + EstoqueRep.getInstance(getContext()).getQueryEstoque(argsEstoque, pedido.getEmpresa().getCodigo(), praca, tipoPedidoCodigo, includeNumeroPedidoErp ? pedido.getNumeroPedidoERP() : null))
                        .append(" from GUA_PRODUTOS  ")
                        .append(" where  PRO_CODIGOEMPRESA = ?")
                        .append(" and PRO_CODIGO in ( ")
                        .append(pedido.itensToString())
                        .append(" )")
                        .append(" order by PRO_DESCRICAO");

                argsEstoque.add(pedido.getEmpresa().getCodigo());
                cursor = getReadDb().rawQuery(stringBuilder.toString(), argsEstoque.toArray(new String[0]));

                while (cursor.moveToNext()) {
                    Produto produto = bind(cursor);
                    if (produto != null && !StringUtils.isNullOrEmpty(produto.getCodigo())) {
                        // When stock by segregation is enabled, products that require segregation
                        // get their segregation list and then, for each entry, its own stock from
                        // EstoqueSegregacaoRep. That is one query for the list plus one per
                        // segregation.
                        if (br.com.midatec.afv.parametro.Param.getParam().hasEstoquePorSegregacao()) {
                            if (produto.isObrigaSegregacao()) {
                                produto.setSegregacoes(SegregacaoRep.getInstance(getContext()).getAllItens(produto));

                                if (produto.getSegregacoes() != null) {
                                    for (Segregacao segregacao : produto.getSegregacoes()) {
                                        segregacao.setEstoque(EstoqueSegregacaoRep.getInstance()
                                                .getEstoque(pedido.getEmpresa().getCodigo(),
                                                        produto.getCodigo(),
                                                        pedido.getTipoPedido().getCodigo(),
                                                        Fidelidade.getPraca(pedido.getFidelidade()),
                                                        includeNumeroPedidoErp ? pedido.getNumeroPedidoERP() : "",
                                                        segregacao.getCodigo()));
                                    }
                                }
                            }
                        }
                        // A repeated code overwrites the earlier entry, so the map holds one
                        // product per code.
                        mapProdutos.put(produto.getCodigo(), produto);
                    }
                }
            } catch (Exception e) {
                MyLog.e("error getAllBasicoPorPedidoComEstoque", e);
            } finally {
                close(cursor);
            }
        }
        return mapProdutos;
    }

    /**
     * Forwards by position to the seven-argument getAllByTag. tag fills its tabela slot and is
     * bound to both price subqueries, codCliPraWhere becomes the searched tag, numeroPedidoErp
     * goes to the stock fragment, and the price-discount client is null.
     */
    public List<Produto> getAllByTag(Empresa empresa, String tag,
                                     TipoPedido tipoPedido, double fidelidade, String codCliPraWhere, String numeroPedidoErp) {
        return getAllByTag(empresa, tag, tipoPedido, fidelidade, codCliPraWhere, numeroPedidoErp, null);
    }

    /**
     * Unpacks the order for the private getAllCampanha, whose arguments land by position.
     * quantidadeMinima and valorMinimo become the lower and upper bounds on unit price,
     * comDesconto enables the positive-stock filter, comBonus limits the result to codigos, and
     * apenasAtivas enables the order-type check. The municipality code fills the
     * codigoSegmentoCliente slot, which getSelectPadrao binds to the GIROCIDADE municipality.
     */
    public List<Produto> getAllCampanha(Pedido pedido, Set<String> codigos, double quantidadeMinima, double valorMinimo, boolean comDesconto, boolean comBonus,
                                        boolean apenasAtivas) {
        return getAllCampanha(
                pedido.getCliente().getCodigoCliente(),
                pedido.getEmpresa().getCodigo(),
                pedido.getTabelaPreco(),
                codigos,
                quantidadeMinima,
                valorMinimo,
                comDesconto,
                comBonus,
                pedido.getTipoPedido(),
                apenasAtivas,
                pedido.getCliente().getMunicipio().getCodigo(),
                pedido.getFidelidade());
    }

    /**
     * Returns an empty list for a null client. Otherwise the code is wrapped in double quotes,
     * which getParametrosLista strips again before binding. numeroPedidoErp and the bare client
     * code fill the stock and price-client slots of the seven-argument getAllColeta.
     */
    public List<Produto> getAllColeta(Cliente cliente, TabelaPrecos tabelaPrecos, Empresa empresa,
                                      TipoPedido tipoPedido, double fidelidade,
                                      String numeroPedidoErp) {
        //verificando o valor do cliente
        if (cliente == null) return new ArrayList<>();

        //montando
        String codCliPraWhere = "\"" + cliente.getCodigoCliente() + "\"";

        //retornando
        return getAllColeta(codCliPraWhere, tabelaPrecos, empresa,
                tipoPedido, fidelidade, numeroPedidoErp, cliente.getCodigoCliente());
    }

    /**
     * Same wrapping for the suggested-price variant. numeroPedidoErp lands in the parameter the
     * target hands to the stock fragment, and the Cliente and order go on to bindComPrecoSugestao.
     */
    public List<Produto> getAllColetaPrecoSugerido(
            Cliente cliente,
            Empresa empresa,
            TipoPedido tipoPedido,
            double fidelidade,
            String numeroPedidoErp,
            BasePedido pedido) {

        //verificando o valor do cliente
        if (cliente == null) return new ArrayList<>();

        //montando
        String codCliPraWhere = "\"" + cliente.getCodigoCliente() + "\"";

        //retornando
        return getAllColetaPrecoSugerido(codCliPraWhere, empresa,
                tipoPedido, fidelidade, numeroPedidoErp, cliente, pedido);
    }

    /**
     * One company's catalog with client-discounted prices, segregation flag, optional future-stock
     * flag and stock. Products that GUA_PRODUTOCLIENTEBLOQ hides from this client's catalog are
     * excluded. Bind order: the table code twice for PRECO_UN and PRECO_EMB, then whatever
     * getQueryEstoque adds, then company and client. A missing table or order type becomes an
     * empty code.
     */
    public List<Produto> getAllComPreco(Empresa empresa,
                                        TabelaPrecos tabelaPrecos, TipoPedido tipoPedido,
                                        double fidelidade, String numeroPedidoErp,
                                        String codigoCliente) {

        //inicializando objetos
        List<Produto> produtos = new ArrayList<>();
        Cursor cursor = null;

        //inicializando valores
        String codTabPreco = "";
        String codTipoPedido = "";

        //verificando os valores
        if (tabelaPrecos != null) codTabPreco = tabelaPrecos.getCodigo();
        if (tipoPedido != null) codTipoPedido = tipoPedido.getCodigo();

        //Carregando o Estoque.
        String praca = String.valueOf(Fidelidade.getPraca(fidelidade));
        List<String> argsEstoque = new ArrayList<>();

        argsEstoque.add(codTabPreco);
        argsEstoque.add(codTabPreco);

        String sql;
        // The two texts differ only in the GUA_PRECOS join that getSegregacao's PRP_SEGREGACAO
        // needs under this setting. The join can repeat a product once per price row, and GROUP BY
        // PRO_CODIGO folds those back into one row.
        if (br.com.midatec.afv.parametro.Param.getParam().isUtilizaSegTabPreco()) {
            sql = "SELECT"
                    + getPrecoUnSubQuery(codigoCliente)
                    + getPrecoEmbSubQuery(codigoCliente)
                    + getSegregacao() + ", "
                    + hasEstoqueFuturo()
                    + EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(argsEstoque, empresa.getCodigo(), praca, codTipoPedido, numeroPedidoErp)
                    + ", "
                    + getSelection(COLUMNS_PRECO)
                    + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO"
                    + " FROM GUA_PRODUTOS"
                    + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) "
                    + " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)"
                    + " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) "
                    + " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO)  "
                    + " WHERE  PRO_CODIGOEMPRESA = ? AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')"
                    + " GROUP BY PRO_CODIGO"
                    + " ORDER BY PRO_CODIGO";
        } else {
            sql = "SELECT"
                    + getPrecoUnSubQuery(codigoCliente)
                    + getPrecoEmbSubQuery(codigoCliente)
                    + getSegregacao() + ", "
                    + hasEstoqueFuturo()
                    + EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(argsEstoque, empresa.getCodigo(), praca, codTipoPedido, numeroPedidoErp)
                    + ", "
                    + getSelection(COLUMNS_PRECO)
                    + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO"
                    + " FROM GUA_PRODUTOS"
                    + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) "
                    + " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)"
                    + " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) "
                    + " WHERE  PRO_CODIGOEMPRESA = ? AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')"
                    + " GROUP BY PRO_CODIGO"
                    + " ORDER BY PRO_CODIGO";
        }
        // Company and client are added only after getQueryEstoque has run, because their
        // placeholders come after the stock fragment in the text.
        argsEstoque.add(empresa.getCodigo());
        argsEstoque.add(codigoCliente);
        try {
            cursor = getReadDb().rawQuery(sql, argsEstoque.toArray(new String[0]));
            while (cursor.moveToNext()) {
                produtos.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtos;
    }

    /**
     * Suggested-price catalog. It selects neither PRECO_UN nor PRECO_EMB, so the argument list
     * starts with the stock values instead of a table code. The order type handed to the binder is
     * basePedido's own, while the tipoPedido argument only reaches the stock fragment. cliente and
     * basePedido must not be null.
     */
    public List<Produto> getAllComPrecoSugerido(Empresa empresa, TabelaPrecos tabelaPrecos,
                                                TipoPedido tipoPedido, double fidelidade,
                                                String numeroPedidoErp,
                                                Cliente cliente,
                                                BasePedido basePedido) {

        //inicializando objetos
        List<Produto> produtos = new ArrayList<>();
        Cursor cursor = null;
        String codTipoPedido = "";

        //verificando os valores
        if (tipoPedido != null) codTipoPedido = tipoPedido.getCodigo();

        //Carregando o Estoque.
        String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

        List<String> argsEstoque = new ArrayList<>();
        String sql = "SELECT "
                + "(SELECT " +
                "CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 " +
                "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                "FROM GUA_SEGREGACAO " +
                "WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO"
                + ", "
                + EstoqueRep.getInstance(getContext())
                .getQueryEstoque(argsEstoque, empresa.getCodigo(), praca,
                        codTipoPedido, numeroPedidoErp)
                + ", "
                + getSelection(COLUMNS_PRECO)
                + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO"
                + " FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) "
                + " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)"
                + " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) "
                + " WHERE  PRO_CODIGOEMPRESA = ?"
                + " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')"
                + " ORDER BY PRO_CODIGO";

        argsEstoque.add(empresa.getCodigo());
        argsEstoque.add(cliente.getCodigoCliente());
        try {
            cursor = getReadDb().rawQuery(sql, argsEstoque.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Produto produto = bindComPrecoSugestao(cursor, empresa, cliente, basePedido, basePedido.getTipoPedido());
                produtos.add(produto);
            }
        } finally {
            close(cursor);
        }
        return produtos;
    }

    /**
     * Price lookup for one table. The fixed text has four placeholders before the filter: company
     * for the ESE_ESTOQUE sum, table for PRECOLISTA, table for the GUA_PRECOS inner join, then
     * company. PRECOLISTA is the lowest price of the first unit in PRO_EMBALAGENS. The inner join
     * keeps only products priced in the table, and DISTINCT removes rows that several price rows
     * would duplicate.
     */
    public List<Produto> getAllConsultaPreco(int tipoConsulta, String busca,
                                             TabelaPrecos tabelaPrecos, Empresa empresa) {
        List<Produto> produtos = new ArrayList<>();
        Cursor cursor = null;

        StringBuilder builderCab = new StringBuilder();
        builderCab.append(
                "  select DISTINCT   PRO_CODIGOEMPRESA,     PRO_CODIGO,         PRO_CODIGOMARCA,   PRO_DESCRICAO,                                                            PRO_STATUS,            PRO_DUN14,          PRO_EAN13,         PRO_PESOBRUTO,         PRO_PESOLIQUIDO,                                                            PRO_QTDEEMBALAGEM,     PRO_VOLUME,         PRO_OBSERVACAO,    PRO_UNIDPRODUTO,                                                          PRO_TEMPOVALIDADE,     PRO_PERCCOMISSAO,   PRO_FLAGVALORFIXO, PRO_QTDEMINIMAVENDA,                                                      PRO_QTDEMULTIPLOVENDA, PRO_PRECUSTO,       PRO_REFERENCIA,    PRO_CODIGOFORNECEDOR,                                                     PRO_EMBALAGENS,        PRO_SITESTOQUE,     PRO_IPI,           PRO_MKPMINIMO,                                                            PRO_RAMOSATIVIDADE,    PRO_SEGMENTO,       PRO_LINHA,         PRO_NCM,                                                                  PRO_SEGREGACAO,        PRO_EMPRESAFAT,     PRO_ESTOQUEMINIMO, PRO_TIPOPEDIDOS, PRO_CODIGOSUBGRUPO,                                    PRO_DESEMBUTEIPI,      PRO_CORLEGENDANORMAL,                                                   \t\t\t\t\t\t\t\t\t\t\t   ( select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA where ESE_EMPRESA = ? and ESE_CODIGO =  PRO_CODIGO) AS ESE_ESTOQUE,                  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   PRO_CODIGOGRUPO,                                       \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   PRO_TROCAPROIBIDA,     PRO_GIRO,                                                                                                              (select coalesce(V.PRP_PRECOS, 0) from GUA_PRECOS V WHERE (PRO_CODIGO        = V.PRP_CODIGO         AND                                                                                                  PRO_CODIGOEMPRESA = V.PRP_CODIGOEMPRESA  AND                                                                                                  V.PRP_TABELAPRECO   = ?     AND                                                                                                 (trim(substr(replace(pro_embalagens, ';', '        '), 1, 10))) = PRP_UNIVENDA)                                   ORDER BY V.PRP_PRECOS LIMIT 1) AS PRECOLISTA                                                                     from GUA_PRODUTOS                                                                                                                              LEFT  JOIN GUA_GRUPOS S ON (S.PRG_CODIGO = PRO_SEGMENTO         AND S.PRG_TIPO          = 'S')                                                LEFT  JOIN GUA_GRUPOS L ON (L.PRG_CODIGO = PRO_LINHA            AND L.PRG_TIPO          = 'L')                                                LEFT  JOIN GUA_GRUPOS B ON (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO   AND B.PRG_TIPO          = 'B')                                                LEFT  JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = PRO_CODIGOGRUPO      AND G.PRG_TIPO          = 'G')                                                LEFT  JOIN GUA_GRUPOS F ON (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR AND F.PRG_TIPO          = 'F')                                                INNER JOIN GUA_PRECOS R ON (R.PRP_CODIGO = PRO_CODIGO           AND R.PRP_CODIGOEMPRESA = PRO_CODIGOEMPRESA)                                WHERE (1=1)                                                                                                                                          AND R.PRP_TABELAPRECO = ?                                                                                                        AND PRO_CODIGOEMPRESA = ?                                                                                              "
        );

        String[] argumentos = {
                empresa.getCodigo(),
                tabelaPrecos.getCodigo(),
                tabelaPrecos.getCodigo(),
                empresa.getCodigo(),
                busca};

        // Case 2 wraps busca in '%' for a substring match. Cases 3, 4, 5, 7, 8 and 9 compare busca
        // exactly with the joined description or with PRO_STATUS and keep the five-value array.
        // Any other tipoConsulta, including 0 and 1, adds no filter and drops busca from the
        // arguments.
        switch (tipoConsulta) {
            case 2: //Descricao
                builderCab.append(" AND PRO_DESCRICAO LIKE ( ? ) ");
                argumentos = new String[]{
                        empresa.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        empresa.getCodigo(),
                        "%" + busca + "%"};
                break;

            case 3: //Segmento
                builderCab.append(" AND S.PRG_TIPO = 'S' AND S.PRG_DESCRICAO = ? ");
                break;

            case 4: //Linha
                builderCab.append(" AND L.PRG_TIPO = 'L' AND L.PRG_DESCRICAO = ? ");
                break;

            case 5: //Fornecedor
                builderCab.append(" AND F.PRG_TIPO = 'F' AND F.PRG_DESCRICAO = ? ");
                break;

            case 7: //Grupo
                builderCab.append(" AND G.PRG_TIPO = 'G' AND G.PRG_DESCRICAO = ? ");
                break;

            case 8: //subGrupo
                builderCab.append(" AND B.PRG_TIPO = 'B' AND B.PRG_DESCRICAO = ? ");
                break;

            case 9: //Status
                builderCab.append(" AND PRO_STATUS = ? ");
                break;

            default:
                argumentos = new String[]{
                        empresa.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        empresa.getCodigo()
                };
                break;
        }

        // getOrderBy(0) returns the bare PRO_DESCRICAO, so the final clause lists description
        // twice; the result is plain description order.
        StringBuilder builderComOrdem = builderCab
                .append(" ORDER BY " + getOrderBy(0) + ", PRO_DESCRICAO ");

        try {
            cursor = getReadDb().rawQuery(builderComOrdem.toString(), argumentos);

            while (cursor.moveToNext()) {
                produtos.add(bindConsultaPreco(cursor));
            }
        } finally {
            close(cursor);
        }

        return produtos;
    }

    /**
     * Quotes the client code for parseListaCodigos, which strips the quotes again. codigoCliente
     * goes into the empFat slot, where it serves as both the price-discount client and the
     * blocked-catalog client.
     */
    public List<Produto> getAllCortados(
            Cliente cliente,
            TabelaPrecos tabelaPrecos,
            Empresa empresa,
            TipoPedido tipoPedido,
            double fidelidade,
            String numeroPedidoErp,
            String codigoCliente) {

        //montando
        String codCliPraWhere = "\"" + cliente.getCodigoCliente() + "\"";

        //retornando
        return getAllCortados(codCliPraWhere, tabelaPrecos, empresa,
                tipoPedido, fidelidade, numeroPedidoErp, codigoCliente);
    }

    /**
     * Same quoting. codigoCliente fills empFat, which here only binds the blocked-catalog check,
     * and cliente and basePedido are passed on to bindComPrecoSugestao.
     */
    public List<Produto> getAllCortadosPrecoSugerido(
            Cliente cliente,
            Empresa empresa,
            TipoPedido tipoPedido,
            double fidelidade,
            String numeroPedidoErp,
            String codigoCliente,
            BasePedido basePedido) {

        //montando
        String codCliPraWhere = "\"" + cliente.getCodigoCliente() + "\"";

        //retornando
        return getAllCortadosPrecoSugerido(codCliPraWhere, empresa,
                tipoPedido, fidelidade, numeroPedidoErp, codigoCliente, cliente, basePedido);
    }


    /**
     * Codes of products cut, with positive quantity, from each listed client's most recent sent,
     * non-cancelled sale order that has cuts, limited to items in stock. codigoCliente is written
     * verbatim into two IN lists, so it must already be a valid SQL list, such as the quoted code
     * the Cliente wrappers build. A null or empty list, or a null company, returns an empty set.
     */
    public HashSet<String> getAllCortadosSet(String codigoCliente, Empresa empresa, TipoPedido tipoPedido, double fidelidade, String codigoTabela) {
        HashSet<String> produtos = new HashSet<>();

        if(StringUtils.isNullOrEmpty(codigoCliente) || empresa == null){
            return produtos;
        }

        Cursor c = null;
        try {
            String tipoPedidoStr = "";
            if(tipoPedido != null){
                tipoPedidoStr = tipoPedido.getCodigo();
            }

            String praca = String.valueOf(Fidelidade.getPraca(fidelidade));
            //faixa e estoque
            List<String> whereArgs = new ArrayList<>();
            EstoqueRep estoqueRepository = EstoqueRep.getInstance(getContext());

            String selectEstoque = estoqueRepository.getQueryEstoque(whereArgs,
                    empresa.getCodigo(),
                    praca,
                    tipoPedidoStr,
                    codigoTabela);

            // The stock values come first because the fragment sits in the select list. The two
            // company codes then bind HPC_EMPRESA and PRO_CODIGOEMPRESA, in that order.
            whereArgs.add(empresa.getCodigo());
            whereArgs.add(empresa.getCodigo());

            // The inner query groups by HPC_CODIGOCLIENTE and selects HPC_NUMPEDIDOEMP beside
            // MAX(HPC_DTPEDIDO). SQLite takes such a bare column from the row that holds the
            // maximum, which yields each client's latest matching order. ESTOQUE > 0 refers to a
            // column of that name, which the selected stock fragment must provide.
            String query = " select pro_codigo, " + selectEstoque +
                    " from GUA_PRODUTOS " +
                    " inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO) " +
                    " where O.COR_PEDIDO IN (select codigo_pedido from (select distinct HPC_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO) " +
                    " from GUA_HISTPEDCAB " +
                    " inner join GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE) " +
                    " inner join GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) " +
                    " inner join GUA_CORTES on (COR_PEDIDO = HPC_NUMPEDIDOEMP and COR_CLIENTE = HPC_CODIGOCLIENTE)" +
                    " where CLI_CODIGOCLIENTE in (" + codigoCliente + ") and TPP_VENDA = 'S' AND HPC_ENVIADO ='S'" +
                    " AND HPC_CANCELADO = 'N' and HPC_EMPRESA = ?" +
                    " group by HPC_CODIGOCLIENTE)) and O.COR_QUANTIDADE > 0" +
                    " and O.COR_CLIENTE in (" + codigoCliente + ")" +
                    " and PRO_CODIGOEMPRESA = ? AND ESTOQUE > 0";

            c = getReadDb().rawQuery(query , whereArgs.toArray(new String[0]));

            while (c.moveToNext()) {
                produtos.add(getString(c, "PRO_CODIGO"));
            }
        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * Takes the table before the company, while the seven-argument version takes the company
     * first, so the call swaps them back. group reaches the stock fragment, and the price-discount
     * client is null.
     */
    public List<Produto> getAllLegenda(String codigoTabela,
                                       String codigoEmpresa,
                                       TipoPedido tipoPedido,
                                       double fidelidade,
                                       Produto.STATUS status,
                                       String group) {
        return getAllLegenda(codigoEmpresa, codigoTabela, tipoPedido, fidelidade, status, group, null);
    }

    /**
     * Codes with the given status in one company. status.toString() is bound as is, so it must
     * equal the text stored in PRO_STATUS.
     */
    public HashSet<String> getAllLegendaSet(String codigoEmpresa, Produto.STATUS status) {
        HashSet<String> codigos = new HashSet<>();
        Cursor c = null;

        try {
            c = getReadDb().rawQuery("select PRO_CODIGO" +
                            " FROM GUA_PRODUTOS" +
                            " WHERE PRO_STATUS = ? AND PRO_CODIGOEMPRESA = ?",
                    new String[]{status.toString(), codigoEmpresa});

            while (c.moveToNext()) {
                codigos.add(c.getString(0));
            }
        } finally {
            close(c);
        }

        return codigos;
    }

    /**
     * Busca todos os Produtos referentes aos itens de um pedido.
     *
     * @return lista de produtos do pedido
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public List<Produto> getAllPorPedido(BasePedido pedido) {
        // Returns a fresh list even when the order has no items, so callers may modify it. Any
        // exception is logged, and the products read up to that point are returned.
        List<Produto> produtos = new ArrayList<>();

        if(!pedido.hasItens()){
            return new ArrayList<>(produtos);
        }

        Cursor c = null;
        try {
            TabelaPrecos tabelaPrecos = pedido.getTabelaPreco();
            String codigoTabelaPreco = "";
            if(tabelaPrecos != null) {
                codigoTabelaPreco = pedido.getTabelaPreco().getCodigo();
            }

            // código da tabela de preço usado pelas subconsultas de preço
            List<String> whereArgs = new ArrayList<>();
            // Two table codes, one each for the PRECO_UN and PRECO_EMB placeholders, which come
            // first among the placeholders in the final text.
            whereArgs.add(codigoTabelaPreco);
            whereArgs.add(codigoTabelaPreco);

            //faixa e estoque
            String tipoPedidoStr = "";
            String praca = "";
            // The count query only runs when the order has a type and a non-negative fidelidade.
            // Otherwise c stays null and the plain company-wide sum is used.
            if(pedido.getTipoPedido() != null && pedido.getFidelidade() >= 0) {

                if(pedido.getTipoPedido() != null){
                    tipoPedidoStr = pedido.getTipoPedido().getCodigo();
                }

                praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

                c = getReadDb().rawQuery("select count(*) from GUA_TIPOPEDIDOESTOQUE", null);
            }

            String selectEstoque = "";
            // Stock summed over the locations that GUA_TIPOPEDIDOESTOQUE assigns to the order type
            // and company. A location counts when its TPE_PRACA equals the praca value, or when
            // the praca value compares equal to 2 and TPE_PRACA is 1 or 3. It takes three values,
            // in this order: type, praca, praca.
            String queryEstoque = " (SELECT sum(ese_estoque)                                            " +
                    "FROM GUA_ESTOQUEEMPRESA E                                            " +
                    "WHERE E.ESE_EMPRESA  = PRO_CODIGOEMPRESA                               " +
                    "AND E.ESE_CODIGO   = PRO_CODIGO                                      " +
                    "AND E.ESE_LOCAL IN (select T.TPE_LOCALESTOQUE                                              " +
                    "from GUA_TIPOPEDIDOESTOQUE T                                        " +
                    "where T.TPE_TIPOPEDIDO = ?                                             " +
                    "and T.TPE_EMPRESA = PRO_CODIGOEMPRESA                                " +
                    "and (((? = 2)                                " +
                    "AND (T.TPE_PRACA IN (1, 3))) OR (T.TPE_PRACA = ?))))               ";

            // The location-filtered stock is used only when GUA_TIPOPEDIDOESTOQUE has at least one
            // row. With that table empty, every location of the company is summed and no extra
            // values are bound.
            if(c != null && c.moveToFirst() && c.getDouble(0) > 0) {
                selectEstoque =
                        queryEstoque;

                whereArgs.add(tipoPedidoStr);
                whereArgs.add(praca);
                whereArgs.add( praca);
            } else {
                selectEstoque =
                        " (select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA " +
                                "                   where ESE_EMPRESA = PRO_CODIGOEMPRESA " +
                                "                                 and ESE_CODIGO  = PRO_CODIGO)" +
                                "                                     ";
            }

            // The count cursor is closed here because c is reused for the main query, and the
            // finally block only closes whatever c holds at the end.
            close(c);

            selectEstoque +=  " as ESTOQUE ";
            //fim estoque e faixa

            String query = " select " +
                    getSelection(COLUMNS_PRECO)+ ", " +
                    getPrecoUnSubQuery(pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null) +
                    getPrecoEmbSubQuery(pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null)
                    + getSegregacao() + ", "
                    + hasEstoqueFuturo()
                    + selectEstoque +
                    " from GUA_PRODUTOS  " +
                    (br.com.midatec.afv.parametro.Param.getParam().isUtilizaSegTabPreco()
                            ? " LEFT JOIN GUA_PRECOS ON (PRP_TABELAPRECO = '" + String.valueOf(codigoTabelaPreco).replace("'", "''")
                            + "' and PRO_CODIGO= PRP_CODIGO) " : " ")+
                    " where  PRO_CODIGOEMPRESA = ? and " +
                    "PRO_CODIGO in ( " + pedido.itensToString() + " )" +
                    " order by PRO_DESCRICAO";

            // The company code goes last, because its placeholder follows every placeholder of the
            // select list. Under isUtilizaSegTabPreco the table code is written into the JOIN text
            // with its quotes doubled rather than bound, so it adds no argument.
            whereArgs.add(pedido.getEmpresa().getCodigo());

            c = getReadDb().rawQuery(query , whereArgs.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } catch (Exception e) {
            MyLog.e("error getAllPorPedido", e);
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }
    /**
     * Busca todos os Produtos referentes aos itens de um pedido,
     * com o preço sugerido.
     *
     * @return lista de produtos do pedido
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public List<Produto> getAllPorPedidoPrecoSugerido(BasePedido pedido) {
        // Same lookup as getAllPorPedido, without the price subqueries or the GUA_PRECOS join, so
        // whereArgs starts with the stock values. Each row is priced by bindComPrecoSugestao with
        // the order's company, client and type. Unlike getAllPorPedido, it returns its working
        // list rather than a copy.
        List<Produto> produtos = new ArrayList<>();
        if(!pedido.hasItens()){
            return new ArrayList<>(produtos);
        }

        Cursor c = null;
        try {
            //faixa e estoque
            List<String> whereArgs = new ArrayList<>();
            String tipoPedidoStr = "";
            String praca = "";
            if(pedido.getTipoPedido() != null && pedido.getFidelidade() >= 0) {
                if (pedido.getTipoPedido() != null) {
                    tipoPedidoStr = pedido.getTipoPedido().getCodigo();
                }

                praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

                c = getReadDb().rawQuery("select count(*) from GUA_TIPOPEDIDOESTOQUE", null);
            }

            String selectEstoque = "";
            String queryEstoque = " (SELECT sum(ese_estoque)                                            " +
                    "FROM GUA_ESTOQUEEMPRESA E                                            " +
                    "WHERE E.ESE_EMPRESA  = PRO_CODIGOEMPRESA                               " +
                    "AND E.ESE_CODIGO   = PRO_CODIGO                                      " +
                    "AND E.ESE_LOCAL IN (select T.TPE_LOCALESTOQUE                                              " +
                    "from GUA_TIPOPEDIDOESTOQUE T                                        " +
                    "where T.TPE_TIPOPEDIDO = ?                                             " +
                    "and T.TPE_EMPRESA = PRO_CODIGOEMPRESA                                " +
                    "and (((? = 2)                                " +
                    "AND (T.TPE_PRACA IN (1, 3))) OR (T.TPE_PRACA = ?))))               ";

            if (c != null && c.moveToFirst() && c.getDouble(0) > 0) {
                selectEstoque =
                        queryEstoque;

                whereArgs.add(tipoPedidoStr);
                whereArgs.add(praca);
                whereArgs.add(praca);
            } else {
                selectEstoque =
                        " (select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA " +
                                "                   where ESE_EMPRESA = PRO_CODIGOEMPRESA " +
                                "                                 and ESE_CODIGO  = PRO_CODIGO)" +
                                "                                     ";
            }

            close(c);

            selectEstoque += " as ESTOQUE ";
            //fim estoque e faixa

            String query = " select " +
                    getSelection(COLUMNS_PRECO) +
                    ", (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                    " FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    selectEstoque +
                    " from GUA_PRODUTOS  " +
                    " where  PRO_CODIGOEMPRESA = ? and " +
                    "PRO_CODIGO in ( " + pedido.itensToString() + " )" +
                    " order by PRO_DESCRICAO";

            whereArgs.add(pedido.getEmpresa().getCodigo());

            c = getReadDb().rawQuery(query, whereArgs.toArray(new String[]{}));

            while (c.moveToNext()) {

                Empresa empresa = pedido.getEmpresa();
                Cliente cliente = pedido.getCliente();
                TipoPedido tipopedido = pedido.getTipoPedido();
                produtos.add(bindComPrecoSugestao(c, empresa, cliente, pedido, tipopedido));
            }
        } catch (Exception e) {
            MyLog.e("error getAllPorPedido", e);
        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * Igual à versão completa, sem índice (-1).
     * */
    public List<Produto> getAllPrecoSugerido (Empresa empresa,
                                              TipoPedido tipoPedido,
                                              double fidelidade ,
                                              String codigoTabela ,
                                              String priorizarSegregacao,
                                              String codigoSegmento,
                                              Cliente cliente,
                                              BasePedido pedido) {

        // Arguments pass by position. codigoTabela becomes the search filter, priorizarSegregacao
        // the value handed to the stock fragment, and -1 means no LIMIT. codigoSegmento becomes
        // the client whose blocked products are excluded.
        return getAllPrecoSugerido(empresa, tipoPedido, fidelidade, codigoTabela, priorizarSegregacao, -1, codigoSegmento, cliente, pedido);

    }

    /**
     * Busca os códigos dos produtos de pedidos de venda faturados no histórico de um cliente.
     *
     * @param codigoCliente Código do Cliente
     * @return Lista de códigos de produtos
     */
    public ArrayList<String> getAllProdutosHisPedItens(String codigoCliente) {
        // Joins each item to sale order types and to its header, and returns the product code of
        // every matching item row, sorted by code. There is no DISTINCT, so a product bought in
        // several orders repeats. The sale flag is written into the SQL as a literal; only the
        // client code is bound.
        ArrayList<String> codigosProdutos = new ArrayList<>();

        String TAP_VENDA_ = "S";

        String query = "" +
                " SELECT P.HPI_CODIGOPRODUTO" +
                " FROM GUA_HISTPEDITENS AS P" +
                " INNER JOIN GUA_TIPOPEDIDO AS T" +
                " ON P.HPI_CODIGOCLIENTE = ?" +
                " AND P.HPI_CODIGOTIPOPEDIDO = T.TPP_CODIGO" +
                " AND T.TPP_VENDA = '" + TAP_VENDA_ + "'" +
                " INNER JOIN GUA_HISTPEDCAB AS C" +
                " ON C.HPC_NUMPEDIDOEMP = P.HPI_NUMPEDIDOEMP" +
                " AND C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO" +
                " AND (C.HPC_DTAFATURAMENTO != '' OR C.HPC_DTAFATURAMENTO IS NOT NULL)" +
                " ORDER BY P.HPI_CODIGOPRODUTO ASC; ";
        ArrayList<String> valores = new ArrayList<>();
        valores.add(codigoCliente);
        Cursor c = null;

        try {

            c = getReadDb().rawQuery(query, valores.toArray(new String[0]));

            while (c.moveToNext()) {
                codigosProdutos.add(getString(c, "HPI_CODIGOPRODUTO"));
            }

        } finally {
            close(c);
        }

        return codigosProdutos;
    }

    /**
     * For each client, loads the last order with its items, sets the given price table on it and
     * reuses getAllPorPedido; clients without an order are skipped. The HashSet merge drops
     * duplicates as Produto's equals and hashCode define them, and the list comes back in the
     * set's iteration order.
     */
    public List<Produto> getAllUltimoPedidoClientesMultiloja(List<Cliente> clientes, TabelaPrecos tabelaPrecos) {

        HashSet<Produto> produtos = new HashSet<>();

        for (Cliente cliente : clientes) {
            Pedido pedido = PedidoRep.getInstance().getUltimoPedido(cliente, null);

            if (pedido != null) {
                List<ItemPedido> itensDoPedido = ItemPedidoRep.getInstance().getAllPorPedido(pedido);
                pedido.setItens(itensDoPedido);
                pedido.setTabelaPreco(tabelaPrecos);

                List<Produto> produtoslPedido = ProdutoRep.getInstance(getContext()).getAllPorPedido(pedido);
                if (produtoslPedido != null) {
                    produtos.addAll(produtoslPedido);
                }
            }
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Delegates with PDS_TIPO 2 of GUA_PRODUTOSSEMELHANTES.
     */
    public List<Produto> getAlsoEvaluateProducts(Produto produto) {
        return getRecommendationsByType(produto, 2);
    }

    /**
     * Delegates with PDS_TIPO 1 of GUA_PRODUTOSSEMELHANTES.
     */
    public List<Produto> getBuyTogetherProducts(Produto produto) {
        return getRecommendationsByType(produto, 1);
    }

    /**
     * Maps each item's product code to PRO_CODIGOFORNECEDOR in one query; an empty list returns an
     * empty map without querying. The codes are written into the IN list as quoted literals with
     * embedded quotes doubled, so items A and O'B give 'A','O''B'. There is no company filter, so
     * when a code exists in several companies the last row read wins.
     */
    public HashMap<String, String> getCodigoFornecedor(List<ItemPedido> items) {
        HashMap<String, String> codigosFornecedor = new HashMap<>();

        if (items.isEmpty()) {
            return codigosFornecedor;
        }

        String in = "";
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < items.size(); i++) {
            ItemPedido item = items.get(i);
            stringBuilder.append("'");
            stringBuilder.append(String.valueOf(item.getCodigoProduto()).replace("'", "''"));
            stringBuilder.append("'");
            stringBuilder.append(i == (items.size() - 1) ? "" : ",");
        }
        in = stringBuilder.toString();

        String query = "SELECT PRO_CODIGO,PRO_CODIGOFORNECEDOR" +
                " FROM GUA_PRODUTOS" +
                " WHERE PRO_CODIGO  in ( :in )";

        query = query.replace(":in", in);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query, null);
            while(c.moveToNext()){
                codigosFornecedor.put(c.getString(0), c.getString(1));
            }

        } finally {
            close(c);
        }
        return codigosFornecedor;
    }

    /**
     * Busca os códigos dos produtos presentes no histórico de pedidos de um cliente.
     *
     * @param codigoCliente Código do Cliente
     * @return Lista de códigos de produtos
     */
    public ArrayList<String> getCodigosProdutoMixCliente(String codigoCliente) {
        // Distinct codes of products in any of the client's historic orders. Header and items are
        // joined on number, type and company, and only items whose product still exists in
        // GUA_PRODUTOS are kept.
        ArrayList<String> codigos = new ArrayList<>();
        Cursor c = null;
        try {
            String query = " SELECT DISTINCT PRO_CODIGO       " +
                    "FROM GUA_HISTPEDCAB    " +
                    "INNER JOIN GUA_HISTPEDITENS    " +
                    "ON (HPC_NUMPEDIDOEMP     = HPI_NUMPEDIDOEMP     AND                                      " +
                    "HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO AND                                      " +
                    "HPC_EMPRESA          = HPI_CODIGOEMPRESA)         " +
                    "INNER JOIN GUA_PRODUTOS        " +
                    "ON (HPI_CODIGOPRODUTO = PRO_CODIGO AND                                                   " +
                    "HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)            " +
                    "WHERE HPC_CODIGOCLIENTE = ? ";
            c = getReadDb().rawQuery(query, new String[]{codigoCliente});
            while (c.moveToNext()) {
                codigos.add(c.getString(0));
            }
        } finally {
            close(c);
        }
        return codigos;
    }

    /**
     * Returns the application context stored at construction; this class uses it wherever it
     * obtains another repository or service singleton.
     */
    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Busca os detalhes do produto na empresa definida nos parâmetros
     *
     * @param produto Produto
     * @return HashMap
     */
    public HashMap<String, String> getDetalhes(Produto produto) {
        // Uses the company from the global parameters, not the product's own PRO_CODIGOEMPRESA.
        return getDetalhes(produto, br.com.midatec.afv.parametro.Param.getParam().getCodigoEmpresa());
    }

    /**
     * Codes of the company's products that have a GUA_ESTOQUESCLIENTE row for the client on
     * dataEstoque. EST_DATA is compared with =, so dataEstoque must be in exactly the stored text
     * form. The order must have both client and company set.
     */
    public HashSet<String> getEstoqueCliente(Pedido pedido, String dataEstoque) {
        HashSet<String> produtos = new HashSet<>();
        Cursor c = null;
        String[] args = {pedido.getCliente().getCodigoCliente(), pedido.getEmpresa().getCodigo(), dataEstoque};
        try {
            String query = " select PRO_CODIGO from GUA_PRODUTOS" +
                    " INNER JOIN GUA_ESTOQUESCLIENTE EC" +
                    " ON (PRO_CODIGO = EST_CODIGOPRODUTO) " +
                    " where EST_CLIENTE = ? and PRO_CODIGOEMPRESA = ? and EST_DATA = ?" ;
            c = getReadDb().rawQuery(query, args);
            while (c.moveToNext()) {
                produtos.add(c.getString(0));
            }

        } finally {
            close(c);
        }
        return produtos;
    }

    /**
     * Método que retorna o estoque mínimo de um determinado produto
     *
     * @param codigoProduto codigo do Produto
     * @return estoque minimo do Produto
     */

    public double getEstoqueMinimo(String codigoProduto, String codigoEmpresa) {
        // Returns 0 when no row matches company and code; otherwise the column is read with a
        // default of 0.
        Cursor c = null;
        try {
            String query = "SELECT PRO_ESTOQUEMINIMO" +
                    " FROM GUA_PRODUTOS" +
                    " WHERE PRO_CODIGO = ? AND PRO_CODIGOEMPRESA = ?";

            c = getReadDb().rawQuery(query, new String[]{codigoProduto, codigoEmpresa});

            if (c.moveToNext())
                return getDouble(c, "PRO_ESTOQUEMINIMO", 0);
            else
                return 0;
        } finally {
            close(c);
        }
    }

    /**
     * @param meses  = quantidade de meses anteriores ao mes atual
     *               0 = mes atual
     *               1 = 1 mes para trás
     *               negativo = todos os produtos
     * @param codigoEmpresa = código da empresa
     */
    public List<Produto> getInativos(int meses, String codigoEmpresa) {
        // Lists the company's products with the date of their last historic order
        // (DATAULTIMOPEDIDO) and their stock, keeping those not ordered within the chosen window,
        // most recently ordered first. The ':where' marker is replaced in the text, not bound.
        List<Produto> produtos = new ArrayList<>();

        List<String> whereArgs = new ArrayList<>();

        // A product never ordered has a NULL date, and NOT BETWEEN with NULL is never true; the
        // explicit IS NULL branch is what keeps such products in the list.
        String condicao = " select date((select max(HPI_DTPEDIDO) " +
                " from GUA_HISTPEDITENS I " +
                " where HPI_CODIGOPRODUTO = PRO_CODIGO and " +
                " HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)) as DATAULTIMOPEDIDO," +

                EstoqueRep.getInstance(getContext()).getQueryEstoque(whereArgs, codigoEmpresa, "", "", "") + ", "
                + getSelection(COLUMNS_INATIVIDADAE) +
                " from GUA_PRODUTOS where  PRO_CODIGOEMPRESA = ?" +
                " and ( :where or (DATAULTIMOPEDIDO is null)) " +
                "  order by DATAULTIMOPEDIDO desc, PRO_DESCRICAO ";

        // The company binds the WHERE placeholder, which follows the stock fragment's values.
        whereArgs.add(codigoEmpresa);

        if (meses < 0) {
            // A negative meses keeps every product of the company.
            condicao = condicao.replace(":where", " (1 = 1) ");
        } else {
            // date('now','start of month', m) moves from the first day of the current month, and
            // the second bound subtracts one day from its modifier. With meses 0 the window runs
            // from the first to the last day of the current month. With meses 2 it runs from the
            // first day two months back to the last day of the previous month. Products whose last
            // order falls inside the window are left out.
            condicao = condicao.replace(":where", " not DATE( DATAULTIMOPEDIDO ) BETWEEN date('now','start of month',?) and date('now','start of month',?,'-1 day')  ");

            whereArgs.add("-" + meses + " month");

            if (meses > 0) {
                whereArgs.add("+0 month");
            } else {
                whereArgs.add("+1 month");
            }

        }

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(condicao.toString(), whereArgs.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindInativo(c));
             }
        } finally {
            close(c);
        }

        return produtos;
    }

	/**
	 * Maps each product in the ERP order's history, matched by number, type and company, to a
	 * status from its PRO_STATUS letter: P, R, L or N. Returns an empty map without querying when
	 * company, ERP number or type is missing. An empty status is skipped. An unknown letter throws
	 * inside the loop, is logged through GeradorLog, and only that product is left out.
	 */
	public Map<String, Produto.STATUS> getLegendasItensPorPedido(Pedido pedido) {
		Map<String, Produto.STATUS> legendasProduto = new HashMap<>();

		if (pedido.getEmpresa() == null ||
				StringUtils.isNullOrEmpty(pedido.getNumeroPedidoERP()) ||
				pedido.getTipoPedido() == null) {
			return legendasProduto;
		}

        Cursor cursor = null;
		try {
            StringBuilder sql = new StringBuilder();
            sql.append("select PRO_CODIGO, PRO_STATUS ");
            sql.append(" FROM GUA_HISTPEDCAB ");
            sql.append(" INNER JOIN GUA_HISTPEDITENS ");
            sql.append(" ON ( ");
            sql.append(" HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP");
            sql.append(" AND HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO");
            sql.append(" AND HPC_EMPRESA = HPI_CODIGOEMPRESA ");
            sql.append(" ) ");
            sql.append(" INNER JOIN GUA_PRODUTOS ");
            sql.append(" ON ( ");
            sql.append(" HPI_CODIGOPRODUTO = PRO_CODIGO");
            sql.append(" AND HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA");
            sql.append(" ) ");
            sql.append(" WHERE HPC_NUMPEDIDOEMP = ? AND HPC_CODIGOTIPOPEDIDO = ? AND HPC_EMPRESA = ? ");

			cursor = getReadDb().rawQuery(sql.toString(), new String[]{ pedido.getNumeroPedidoERP(),
					pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo()});

			while (cursor.moveToNext()) {
				final String status = cursor.getString(1);
				if (!StringUtils.isNullOrEmpty(status)) {
					try {
						Produto.STATUS itemStatus;

						switch (status) {
							case "P":
								itemStatus = Produto.STATUS.PONTA_ESTOQUE;
								break;
							case "R":
								itemStatus = Produto.STATUS.PROMOCAO;
								break;
							case "L":
								itemStatus = Produto.STATUS.LANCAMENTO;
								break;
							case "N":
								itemStatus = Produto.STATUS.NORMAL;
								break;
							default:
								throw new Exception("Status do produto não encontrado -> status: " + status);
						}
						legendasProduto.put(cursor.getString(0), itemStatus);
					} catch (Exception e) {
						GeradorLog.InsereLog(null, "getLegendasItensPorPedido", e);
					}
				}
			}
		} finally {
			close(cursor);
		}
		return legendasProduto;
	}

	/**
	 * Calls the five-argument version with a null client code, which that method turns into ''
	 * inside the price subquery.
	 */
	public List<Produto> getListProductSuggest(Empresa empresa, TabelaPrecos tabelaPrecos, String fragmentoBusca, int limite) {
		return getListProductSuggest(empresa, tabelaPrecos, fragmentoBusca, limite, null);
	}

	/**
	 * Autocomplete with suggested prices. It matches the fragment anywhere in "code|EAN13", lists
	 * exact code matches first, and limits the rows when limite is positive. The third value binds
	 * the ORDER BY's PRO_CODIGO LIKE ? without wildcards, so "12" puts code 12 ahead of 123 and
	 * A12. A NULL EAN13 makes the concatenation NULL, so such a product never matches. Each row is
	 * priced by bindComPrecoSugerido.
	 */
	public List<Produto> getListProductSuggestPrecoDinamico(Empresa empresa, BasePedido pedido, String fragmentoBusca, int limite) {
		List<Produto> produtos = new ArrayList<>();
		String[] params = {empresa.getCodigo(), "%" + fragmentoBusca+ "%", String.valueOf(fragmentoBusca)};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT  ");
		sql.append(getSelection(COLUMNSPRECOSUGERIDO));
		sql.append(", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO ");
		sql.append(" FROM GUA_PRODUTOS ");
		sql.append("LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) ");
		sql.append(" LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO) LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO)  ");
		sql.append(" WHERE PRO_CODIGOEMPRESA = ? AND(PRO_CODIGO|| '|' ||PRO_EAN13) LIKE ? ");
		sql.append("ORDER BY PRO_CODIGO LIKE ? DESC ");
		sql.append(":limit;");
		String querySql = sql.toString();
		// ':limit' is replaced in the text, not bound: a positive limite becomes "LIMIT n",
		// anything else removes the marker.
		if (limite > 0) {
			querySql = querySql.replace(":limit", "LIMIT " + limite);
		} else {
			querySql = querySql.replace(":limit", "");
		}

    	Cursor c = null;
    	try {
	        c = getReadDb().rawQuery(querySql, params);
	        while (c.moveToNext()) {
	        	produtos.add(bindComPrecoSugerido(c, pedido));
	        }
    	} finally {
    		close(c);
    	}
        return produtos;
	}

	/**
	 * Quotes the client code and forwards by position: codigoGrupo reaches the stock fragment, and
	 * codigoSubgrupo is the client used for the price discount and the blocked-catalog check.
	 */
	public List<Produto> getMixCliente(Empresa empresa, TabelaPrecos tabelaPrecos, Cliente cliente, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		return getMixCliente(empresa, tabelaPrecos, "\"" + cliente.getCodigoCliente() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	/**
	 * Products from the listed clients' order history, one row per product, priced by
	 * bindComPrecoSugestao. codigoCliente is written verbatim into the IN list and must already be
	 * valid SQL. The bound values are the stock fragment's, then the company, then codigoSimulacao
	 * for the blocked-catalog check.
	 */
	public List<Produto> getMixClientePrecoSugerido(Empresa empresa, TabelaPrecos tabelaPrecos, String codigoCliente, TipoPedido tipoPedido, double fidelidade, String filtroEstoque, String codigoSimulacao, BasePedido pedido, Cliente cliente) {
    	HashSet<Produto> produtos = new HashSet<>();
        Cursor c = null;
        try {
	       	String codigoOrigemPedido = (tipoPedido != null ? tipoPedido.getCodigo() : "");

        	String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

        	List<String> params = new ArrayList<>();

        	StringBuilder sql = new StringBuilder();

        	sql.append(" select ");
        	sql.append(getSelection(COLUMNS_PRECO));
        	sql.append(",");
			sql.append(" (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO,");
        	// ';' becomes eight spaces, so the first ten characters hold the first field and the
        	// ten from position ten hold the second. "CX;12" becomes "CX", eight spaces and "12",
        	// giving unit CX and quantity 12 after trimming.
        	sql.append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' )");
        	sql.append(" , 10, 10 )  )  ) AS QTDEMBUNIT, ");
        	sql.append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' )");
        	sql.append(" , 1, 10 )  )  ) AS UNDEMBUNIT, ");
        	sql.append("  ");
        	sql.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codigoOrigemPedido, filtroEstoque));
        	params.add(empresa.getCodigo());
        	params.add(codigoSimulacao);

        	sql.append(" from ");
        	sql.append(" GUA_HISTPEDCAB C  ");
		    sql.append(" inner join GUA_HISTPEDITENS I on ( ");
		    sql.append("         C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP  ");
		    sql.append(" AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO  ");
		    sql.append(" AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ");
		    sql.append(" )  ");

		    sql.append(" inner join GUA_PRODUTOS ");
		    sql.append(" ON ( ");
		    sql.append("    I.HPI_CODIGOPRODUTO = PRO_CODIGO AND ");
		    sql.append("         I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ");
		    sql.append(" )  ");

			sql.append (" where I.HPI_CODIGOCLIENTE in (" + codigoCliente + ") and I.HPI_CODIGOEMPRESA = ? ");
        	sql.append(" AND PRO_CODIGO NOT IN (select PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? and PCB_EXIBENOCATALOGO = 'N') ");
        	sql.append(" group by PRO_CODIGO ");
        	sql.append(" order by PRO_DESCRICAO");

        	c = getReadDb().rawQuery(sql.toString(), params.toArray(new String[0]));
        	while (c.moveToNext()) {
        		produtos.add(bindComPrecoSugestao(c, empresa, cliente, pedido, tipoPedido));
    		}
        } finally {
        	close(c);
        }

		// The HashSet removes duplicates by Produto's equality, and the SQL's description order is
		// not kept in the returned list.
		return new ArrayList<>(produtos);
	}

	/**
	 * Wraps the activity code in double quotes and forwards it as the economic-group list, which
	 * listaParametros binds against CLI_CODIGOGRUPOCLIENTE. codigoGrupo and codigoSubgrupo fill
	 * the stock and client slots.
	 */
	public List<Produto> getMixGrupoEconomico(Empresa empresa, TabelaPrecos tabelaPrecos, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		return getMixGrupoEconomico(empresa, tabelaPrecos, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	/**
	 * A null group gives an empty list. Otherwise its single code is matched against
	 * PRO_RAMOSATIVIDADE, with codigoGrupo going to the stock fragment and codigoSubgrupo used as
	 * the client.
	 */
	public List<Produto> getMixIdeal(Empresa empresa, TabelaPrecos tabelaPrecos, AbstractGrupo grupo, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		if (grupo == null) {
			return new ArrayList<>();
		}

		String codigo = grupo.getCodigo();

		return getMixIdeal(empresa, tabelaPrecos, Collections.singletonList(codigo), tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}

	/**
	 * Same as getMixIdeal, but the full method prices rows with bindComPrecoSugestao and takes no
	 * price table.
	 */
	public List<Produto> getMixIdealPrecoSugerido(Empresa empresa, AbstractGrupo grupo, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo, BasePedido pedido,Cliente cliente) {
		if (grupo == null) {
			return new ArrayList<>();
		}

		String codigo = grupo.getCodigo();

		return getMixIdealPrecoSugerido(empresa, Collections.singletonList(codigo), tipoPedido, praca, codigoGrupo, codigoSubgrupo,pedido,cliente);
	}

	/**
	 * Quotes the activity code for listaParametros and forwards codigoGrupo and codigoSubgrupo to
	 * the stock and client slots.
	 */
	public List<Produto> getMixRamoAtividade(Empresa empresa, TabelaPrecos tabelaPrecos, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo) {
		return getMixRamoAtividade(empresa, tabelaPrecos, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo);
	}
    /**
     * Suggested-price form of the wrapper above, passing the Cliente and order through to the
     * binder.
     */
    public List<Produto> getMixRamoAtividadePrecoSugerido(Empresa empresa, RamoAtividade ramoAtividade, TipoPedido tipoPedido, double praca, String codigoGrupo, String codigoSubgrupo, Cliente cliente, BasePedido pedido) {
        return getMixRamoAtividadePrecoSugerido(empresa, "\"" + ramoAtividade.getCodigo() + "\"", tipoPedido, praca, codigoGrupo, codigoSubgrupo,cliente,pedido);
    }

	/**
	 * Returns the first product matching company and code, or null. The tag LEFT JOIN can produce
	 * several rows; only the first is bound.
	 */
	public Produto getPorCodigo(String codigoEmpresa, String codigoProduto) {
    	String querySql = "SELECT " + getSelection(COLUMNS)
                + " FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)"
                + " WHERE PRO_CODIGOEMPRESA = ? and PRO_CODIGO = ?";
    	getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");

    	Cursor c = null;
    	try {
	        c = getReadDb().rawQuery(querySql, new String[]{codigoEmpresa, codigoProduto});
	        while (c.moveToNext()) {
	        	return bind(c);
	        }
    	} finally {
    		close(c);
    	}
        return null;
	}

	/**
	 * Returns the suggested price for one product, or 0 when it does not exist in the company, so
	 * a 0 result cannot tell a missing product from a computed zero.
	 */
	public double getPorCodigoPrecoSugerido(String codigoProduto, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido tipoPedido) {
		String querySql = "SELECT " + getSelection(COLUMNSPRECOSUGERIDO)
				+ " FROM GUA_PRODUTOS"
				+ " WHERE PRO_CODIGOEMPRESA = ? and PRO_CODIGO = ?";
		getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");
		String codigoEmpresa = empresa.getCodigo();

		Cursor c = null;
		try {
			c = getReadDb().rawQuery(querySql, new String[]{codigoEmpresa, codigoProduto});
			while (c.moveToNext()) {
				return bindPrecoSugerido(c, empresa,cliente, pedido, tipoPedido);
			}
		} finally {
			close(c);
		}
		return 0;
	}

	/**
	 * Products whose price row in the table passes the commission subquery, then filtered in Java
	 * by client set, unit-price range and authorized order type. The unit price is PRECOLISTA over
	 * QTDEMBUNIT, both produced by getSelectPadrao. A zero quantity gives Infinity, or NaN when
	 * the price is 0 as well. The Log.e calls only mark the start of the query and its return.
	 */
	@Deprecated
	public List<Produto> getPorComissao(String faixaComissao, double precoInicial, double precoFinal, String codigoEmpresa, boolean permiteSugestao, boolean todosClientes, Set<String> codigosClientes, TipoPedido tipoPedido, int ordenacao, TabelaPrecos tabelaPrecos,double praca) {
    	
    	List<Produto> produtos = new ArrayList<>();
    	Cursor cursor = null;
    	Log.e("COMISAO","START");
    	try {
			List<String> parametros = new ArrayList<>();
			parametros.add(tabelaPrecos.getCodigo());
			parametros.add(faixaComissao);
			parametros.add(codigoEmpresa);

			//Pego a Univenda da tabela de preco passada no filtro para definir a comição a partir da menor embalagem
			parametros.add(tabelaPrecos.getCodigo());
			parametros.add(tabelaPrecos.getCodigo());
			cursor = getSelectPadrao("  INNER JOIN GUA_PRECOS PR ON (PRO_CODIGO = PR.PRP_CODIGO AND PRO_CODIGOEMPRESA = PR.PRP_CODIGOEMPRESA) ",
									 "WHERE PRP_CODIGOCOMISSAO IN (SELECT COM_CODIGOCOMISSAO FROM GUA_COMISSAO WHERE COM_COMISSAO = ?)" +
									 "       AND PRO_CODIGOEMPRESA = ?" +
									 "                                                                       " +
									 " AND PR.PRP_TABELAPRECO  = ?" +
									 "                                                                     " +
									 " AND PR.PRP_UNIVENDA     = (SELECT PRP_UNIVENDA FROM GUA_PRECOS " +
									 "                            WHERE PRP_CODIGO = PRO_CODIGO " +
									 "                                                                         " +
									 " AND PRP_CODIGOEMPRESA = PRO_CODIGOEMPRESA" +
									 "                                                       " +
									 " AND PRP_TABELAPRECO   = ? limit 1) " +
									 "                    ",
									 "",
									 "",
									 tabelaPrecos.getCodigo(),
									"",
						codigoEmpresa,
						tipoPedido.getCodigo(),
						FormatUtil.fidelidadeToPraca(praca).toString(),
						parametros.toArray(new String[0]));

    		Log.e("COMISAO","SELECTED");

    		while (cursor.moveToNext()) {
				String codigoProduto = cursor.getString(cursor.getColumnIndex("PRO_CODIGO"));

    			if (todosClientes && !codigosClientes.contains(codigoProduto)) {
    				continue;
    			}

				double precoLista = cursor.getDouble(cursor.getColumnIndex("PRECOLISTA"));
				precoLista = precoLista / cursor.getDouble(cursor.getColumnIndex("QTDEMBUNIT"));

				if (!MathUtil.inBetween(precoInicial, precoFinal, precoLista)) {
    				continue;
    			}

    			Produto produto = bindInativo(cursor);
    			if(!produto.verificaTipoPedidoAutorizado(tipoPedido)){
    				continue;
				}

				// Once checked, the authorized types are cleared, and the list price is replaced
				// by the per-unit price together with its unit from UNDEMBUNIT.
				produto.setTiposPedidosAutorizados(null);
				produto.setPrecoLista(precoLista);
				produto.setUnidadeVendaPrecoLista(cursor.getString(cursor.getColumnIndex("UNDEMBUNIT")));
				produtos.add(produto);
    		}
    	} finally {
    		close(cursor);
    	}
    	return produtos;
    }

    /**
     * Suggested-price entry for one order item, looked up by the item's company and product code.
     * An empty PrecoProduto is returned when the product is missing, and the last row when several
     * match.
     */
    public PrecoProduto getPorItem(BaseItemPedido item, Pedido cabPedido) {
    	PrecoProduto precoProduto = new PrecoProduto();
        Cursor cursor = null;
        String codigoEmpresa = item.getCodigoEmpresa();
        String queryWhere = "PRO_CODIGOEMPRESA = ? and ( ";

        queryWhere += "(PRO_CODIGO = ?)" ;

        queryWhere += " ) ";
        try {
            cursor = getReadDb().query("GUA_PRODUTOS", COLUMNSPRECOSUGERIDO, queryWhere,
                    new String[] {codigoEmpresa, String.valueOf(item.getCodigoProduto())}, null, null, null);

            while (cursor.moveToNext()) {
                precoProduto = bindPreco(cursor, cabPedido);
            }
        } finally {
            close(cursor);
        }
        return precoProduto;
    }

	/**
	 * Copies the order's items into a new list and prices them in blocks. The raw ArrayList is
	 * accepted as List<BaseItemPedido> without a compile-time element check.
	 */
	public HashMap<String, PrecoProduto> getPorPedido(Pedido cabPedido) {
        return getPorPedido(new ArrayList(cabPedido.getItens()), cabPedido);
	}

	/**
	 * Same as getPorItem, keyed by the product's own company and code.
	 */
	public PrecoProduto getPorProduto(Produto produto, BasePedido cabPedido) {
    	PrecoProduto precoProduto = new PrecoProduto();
        Cursor cursor = null;
        String codigoEmpresa = produto.getCodigoEmpresa();
        String queryWhere = "PRO_CODIGOEMPRESA = ? and ( ";

        queryWhere += "(PRO_CODIGO = ?)" ;

        queryWhere += " ) ";
        try {
            cursor = getReadDb().query("GUA_PRODUTOS", COLUMNSPRECOSUGERIDO, queryWhere,
                    new String[] {codigoEmpresa, String.valueOf(produto.getCodigo())}, null, null, null);

            while (cursor.moveToNext()) {
            	precoProduto = bindPreco(cursor, cabPedido);
            }
        } finally {
            close(cursor);
        }
        return precoProduto;
	}
	
	/**
	 * Looks the code up ignoring case within the given company.
	 */
	public Produto getProduto(String produtoCodigo, String codigoEmpresa) {
		return getProduto(produtoCodigo, codigoEmpresa, "", 0);
	}

	/**
	 * Reorders the arguments for the four-argument version, which takes the table first, and
	 * passes no client.
	 */
	public Produto getProdutoComPreco(String codigoEmpresa, String codigoProduto, String codigoTabelaPreco) {
		return getProdutoComPreco(codigoTabelaPreco, codigoEmpresa, codigoProduto, null);
	}

	/**
	 * Loads one product with its HAS_SEGREGACAO flag and prices it with bindComPrecoSugerido;
	 * returns null when the code is absent from the company.
	 */
	public Produto getProdutoComPrecoDinamico(String codigoEmpresa, String codigoProduto, BasePedido pedido) {

		StringBuilder sql = new StringBuilder("");
		sql.append("SELECT ");
		sql.append(getSelection(COLUMNSPRECOSUGERIDO));
		sql.append(", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, ");
		sql.append(" (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
		sql.append(" PRO_CONTRIBUICAOIDEAL ");
		sql.append(" FROM GUA_PRODUTOS");
        sql.append(" WHERE  PRO_CODIGOEMPRESA = ? AND PRO_CODIGO = ? ORDER BY PRO_CODIGO");

    	Cursor c = null;
		String[] args = {codigoEmpresa, codigoProduto};
		Produto produto = null;

		try {
			c = getReadDb().rawQuery(sql.toString(), args);

			if (c.moveToFirst()) {
				produto = bindComPrecoSugerido(c, pedido);
			}
		} finally {
			close(c);
		}

		return produto;
	}
    /**
     * Searches one field chosen by tipo: C for EAN13, D for description, R for reference, and
     * anything else for a lowercased concatenation of description, reference, code, EAN13 and
     * status, with valor as a substring. Rows then pass Java filters: membership in
     * codigosSugeridos when permiteSugestao is set, and unit price PRECOLISTA/QTDEMBUNIT within
     * the range. The order must carry table, client with municipality, company and type.
     */
    public List<Produto> getProdutoPorTipo(String tipo, String valor, Pedido pedido, double precoInicial, double precoFinal, boolean somenteComEstoque, boolean permiteSugestao, Set<String> codigosSugeridos, int ordenacao) {
    	List<Produto> produtos = new ArrayList<>();
        
		StringBuilder stringEstoque = new StringBuilder();
		
		String ordemGrupo = getOrderBy(ordenacao);
		// Completes the ORDER BY. Group sorts end with a comma, so PRO_DESCRICAO is appended: 1
		// yields "ORDER BY  G.PRG_DESCRICAO,  PRO_DESCRICAO", and 0 yields "ORDER BY
		// PRO_DESCRICAO".
		String ordenacaoBanco = "ORDER BY " + ordemGrupo + (ordemGrupo.trim().endsWith(",") ? " PRO_DESCRICAO" : "");
		
		// The group joins and the WHERE go into getSelectPadrao's selectGrupo slot, which precedes
		// that method's own "AND PRO_CODIGOEMPRESA", so the WHERE clause has to begin here.
		stringEstoque.append(SQL_JOIN_GRUPOS + " WHERE ");
		
		switch (tipo) {
			case "C":
				stringEstoque.append("PRO_EAN13 like ?");
				break;
			case "D":
				stringEstoque.append("PRO_DESCRICAO like ?");
				break;
			case "R":
				stringEstoque.append("PRO_REFERENCIA like ?");
				break;
			default:
				stringEstoque.append("lower(PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_CODIGO|| ' | ' || PRO_EAN13|| ' | ' ||PRO_STATUS) like ?");
				break;
		}

		if (somenteComEstoque) {
			// This condition follows the search filter, inside the WHERE clause passed to
			// getSelectPadrao. The append order matters.
			stringEstoque.append(" AND ESE_ESTOQUE > 0 ");
		}
		
		String[] parametros = new String[1];
		parametros[0] = "%" + valor + "%";

        Cursor cursor = null;
      
        try 
        {
            // By position, the ORDER BY fills the slot appended after the company filter. The
            // table and municipality become the first two values getEstoque adds, which bind
            // PRECOLISTA and GIROCIDADE.
            cursor = getSelectPadrao("",	
									 stringEstoque.toString(),
									 "",
									 ordenacaoBanco,
									 pedido.getTabelaPreco().getCodigo(),
									 pedido.getCliente().getMunicipio().getCodigo(),
									 pedido.getEmpresa().getCodigo(),
								     pedido.getTipoPedido().getCodigo(),
									 "",
									 parametros,
									pedido.getCliente() !=null ? pedido.getCliente().getCodigoCliente() : null );
            
            while (cursor.moveToNext()) 
            {
            	if (permiteSugestao && !codigosSugeridos.contains(getString(cursor, "PRO_CODIGO"))) {
            		continue;
				}

            	double precoLista = cursor.getDouble(cursor.getColumnIndex("PRECOLISTA"));
            	precoLista = precoLista / cursor.getDouble(cursor.getColumnIndex("QTDEMBUNIT"));

            	if (!MathUtil.inBetween(precoInicial, precoFinal, precoLista)) {
            		continue;
            	}

            	Produto produto = bindReduzidoEmbalagem(cursor);
				produto.setTiposPedidosAutorizados(null);
				produto.setPrecoLista(precoLista);
				produto.setUnidadeVendaPrecoLista(cursor.getString(cursor.getColumnIndex("UNDEMBUNIT")));
            	produtos.add(produto);
            }
        } 
		finally 
        {
            close(cursor);
        }
        
        return produtos;
	}

	/**
	 * Returns at most five products whose code contains queryString, mapped by bindComPreco. The "
	 * limit 5 " text travels in getSelectPadrao's orderBy slot, the last thing appended. The order
	 * must have table, client with municipality, company and type.
	 */
	public List<Produto> getProdutosByQuery(String queryString, Pedido pedido) {
		List<Produto> produtos = new ArrayList<>();
		String[] parametros = new String[1];
		parametros[0] = "%" + queryString + "%";

        Cursor cursor = null;
      
        try {
			String praca = FormatUtil.fidelidadeToPraca(pedido.getFidelidade()).toString();
			String tabelaPrecoCodigo = pedido.getTabelaPreco().getCodigo();
            String municipioCodigo = pedido.getCliente().getMunicipio().getCodigo();
            String empresaCodigo = pedido.getEmpresa().getCodigo();
            String tipoPedidoCodigo = pedido.getTipoPedido().getCodigo();
			String complemento = " limit 5 ";
			cursor = getSelectPadrao("", "WHERE PRO_CODIGO LIKE ? ", "", "",
					complemento, tabelaPrecoCodigo, municipioCodigo, empresaCodigo,
									 tipoPedidoCodigo, praca,
									 parametros, pedido.getCliente() !=null ? pedido.getCliente().getCodigoCliente() : null);
            
            while (cursor.moveToNext()) {
            	produtos.add(bindProduto(cursor));
            }
        } finally {
            close(cursor);
        }
        
        return produtos;
	}

	/**
	 * All products in list codigoLista, selected with SELECT * over the join, so list columns sit
	 * beside product columns. Each row is priced through bindComPrecoSugerido with pedido. No
	 * company filter is applied.
	 */
	public List<Produto> getProdutosGuaLista(String codigoLista, Pedido pedido){
		List<Produto> produtos = new ArrayList<>();

		Cursor c = null;
		try {
			String sql = "SELECT * FROM GUA_PRODUTOS INNER JOIN GUA_LISTAITENS ON (PRO_CODIGO = LIT_CODIGOPRODUTO) WHERE LIT_CODIGOLISTAGUARANI = ? ";
			c = getReadDb().rawQuery(sql, new String[]{codigoLista});
			while (c.moveToNext()) {
				produtos.add(bindComPrecoSugerido(c, pedido));
			}
		} finally {
			close(c);
		}
		return produtos;
	}


    /**
     * Retorna lista de produtos trocados anteriormente pelo cliente
     */
    public List<Produto> getProdutosHisPedItens(String codigoProduto, String codigoCliente) {
        // One entry per matching sale item of codigoProduto for codigoCliente, so a product bought
        // several times repeats. The product, tag, colour and size joins are LEFT JOINs, so an
        // item whose product no longer exists still yields a row with empty fields.
        List<Produto> produtoList = new ArrayList<>();
        List<String> args = new ArrayList<>();
        Cursor cursor = null;
        args.add(codigoProduto);
        args.add(codigoCliente);

        try {
            cursor = getReadDb().rawQuery(" SELECT " + getSelection(COLUMNS_BASICO) + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO " +
                    "FROM GUA_HISTPEDITENS AS P " +
                    "INNER JOIN GUA_TIPOPEDIDO AS T " +
                    "ON P.HPI_CODIGOPRODUTO = ? " +
                    " AND P.HPI_CODIGOCLIENTE = ?" +
                    " AND P.HPI_CODIGOTIPOPEDIDO = T.TPP_CODIGO " +
                    "AND T.TPP_VENDA = 'S' " +
                    "INNER JOIN GUA_HISTPEDCAB AS C " +
                    "ON C.HPC_NUMPEDIDOEMP = P.HPI_NUMPEDIDOEMP " +
                    "AND C.HPC_CODIGOTIPOPEDIDO = T.TPP_CODIGO " +
                    "AND (C.HPC_DTAFATURAMENTO != '' OR C.HPC_DTAFATURAMENTO IS NOT NULL) " +
                    "LEFT JOIN GUA_PRODUTOS ON (PRO_CODIGO = P.HPI_CODIGOPRODUTO AND PRO_CODIGOEMPRESA = P.HPI_CODIGOEMPRESA) " +
                    "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                    "LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO) " +
                    "LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) ;", args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                produtoList.add(bindReduzidoEmbalagemHistTroca(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;
    }

    /**
     * Carrega todos os produtos com proximas entradas OU PP
     *
     * @return Lista de produtos
     */
    public List<Produto> getProximasEntradas(Empresa empresa,
                                             TabelaPrecos tabelaPrecos,
                                             TipoPedido pedido,
                                             double valorPedido,
                                             String codigoCliente,
                                             String codigoEstoque) {
        // Catalog limited to products with GUA_ENTRADASPROD entries of type P or T that are not
        // hidden from the client, priced with PRECO_UN and PRECO_EMB. Each bound product is
        // checked again with EntradaProdutoRep.hasProximasEntradas, one query per row, and kept
        // only if it passes. Bind order: table twice, stock values, company, client.
        List<Produto> produtos = new ArrayList<>();
        Cursor c = null;

        String codigoTabelaPreco = "";
        if (tabelaPrecos != null) codigoTabelaPreco = tabelaPrecos.getCodigo();

        String codigoTipoPedido = "";
        if (pedido != null) codigoTipoPedido = pedido.getCodigo();

        String codigoPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

        try {
            List<String> args = new ArrayList<>();
            args.add(codigoTabelaPreco);
            args.add(codigoTabelaPreco);
            String query = "SELECT "
                    + getPrecoUnSubQuery(codigoCliente)
                    + getPrecoEmbSubQuery(codigoCliente)
                    + "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    EstoqueRep.getInstance(getContext()).getQueryEstoque(args,
                            empresa.getCodigo(),
                            codigoPraca,
                            codigoTipoPedido,
                            codigoEstoque)
                    + ", " + getSelection(COLUMNS_PRECO)
                    + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS" +
                    " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                    " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                    " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                    " WHERE " +
                    " PRO_CODIGOEMPRESA = ? AND PRO_CODIGO IN (" +
                    " SELECT PRE_CODIGO FROM GUA_ENTRADASPROD WHERE PRE_TIPO IN ('P','T') ) " +
                    " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ" +
                    " WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                    " ORDER BY PRO_CODIGO";

            args.add(empresa.getCodigo());
            args.add(codigoCliente);
            c = getReadDb().rawQuery(query, args.toArray(new String[0]));
            while (c.moveToNext()) {
                Produto e = bindProduto(c);
                if (e != null && EntradaProdutoRep.getInstance(getContext()).hasProximasEntradas(e.getCodigo())) {
                    produtos.add(e);
                }
            }
        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * Total quantity sold in history for the product and company, cached on the Produto. null
     * means not yet computed, so the query runs at most once per object. SUM without GROUP BY
     * always returns one row, so the else branch only applies if the cursor comes back with no row
     * at all.
     */
    public Double getQuantidadeVendida(Produto produto) {

        if (produto.getQuantidadeVendida() == null) {
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("select sum(HPI_QTDEVENDIDA) from GUA_HISTPEDITENS where HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ?",
                    new String[]{
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendida(c.getDouble(0));
            } else {
                produto.setQuantidadeVendida((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendida();
    }

    /**
     * Same caching, for sales to clients in the customer's municipality and neighbourhood. This
     * query groups by product, so with no sales it returns no row and the else branch stores 0.
     */
    public Double getQuantidadeVendidaBairro(Cliente cliente, Produto produto) {

        if (produto.getQuantidadeVendidaBairro() == null) {
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("  select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS " +
                    " join GUA_HISTPEDITENS " +
                    "  on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " join GUA_CLIENTES on (CLI_CODIGOCLIENTE = HPI_CODIGOCLIENTE)" +
                    " where CLI_CODIGOMUNICIPIO = ? and CLI_BAIRRO = ?" +
                    " and HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? group by HPI_CODIGOPRODUTO order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            cliente.getMunicipio().getCodigo(),
                            cliente.getBairro(),
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaBairro(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaBairro((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendidaBairro();
    }

    /**
     * Municipality only. As above, no sales means no row, and 0 is stored.
     */
    public Double getQuantidadeVendidaCidade(Cliente cliente, Produto produto) {
        if (produto.getQuantidadeVendidaCidade() == null) {
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery("  select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS " +
                    " join GUA_HISTPEDITENS " +
                    "  on (HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " join GUA_CLIENTES on (CLI_CODIGOCLIENTE = HPI_CODIGOCLIENTE)" +
                    " where CLI_CODIGOMUNICIPIO = ?" +
                    " and HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? group by HPI_CODIGOPRODUTO order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            cliente.getMunicipio().getCodigo(),
                            produto.getCodigo(),
                            produto.getCodigoEmpresa()
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaCidade(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaCidade((double) 0);
            }
            c.close();

        }
        return produto.getQuantidadeVendidaCidade();
    }

    /**
     * Sums all of the product's sales in the company, provided PRO_RAMOSATIVIDADE holds the
     * client's activity code followed by ';', either at the start or after another ';'. "10;20;"
     * matches code 20; "10;20" does not. A product outside the branch gets 0 through the no-row
     * branch.
     */
    public Double getQuantidadeVendidaRamo(Cliente cliente, Produto produto) {
        if (produto.getQuantidadeVendidaRamo() == null) {
            Cursor c = DbHelper.getsInstance(mContext).getReadableDatabase().rawQuery(" select sum(HPI_QTDEVENDIDA) from GUA_PRODUTOS" +
                    " join GUA_HISTPEDITENS" +
                    " on ( HPI_CODIGOPRODUTO = PRO_CODIGO and HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)" +
                    " where HPI_CODIGOPRODUTO = ? AND HPI_CODIGOEMPRESA = ? AND (PRO_RAMOSATIVIDADE LIKE ? OR PRO_RAMOSATIVIDADE LIKE ?)" +
                    " group by HPI_CODIGOPRODUTO  order by SUM(HPI_QTDEVENDIDA) desc;",
                    new String[]{
                            produto.getCodigo(),
                            produto.getCodigoEmpresa(),
                            cliente.getRamoAtividade().getCodigo() + ";%",
                            "%;" + cliente.getRamoAtividade().getCodigo() + ";%"
                    });
            if (c.moveToNext()) {
                produto.setQuantidadeVendidaRamo(c.getDouble(0));
            } else {
                produto.setQuantidadeVendidaRamo((double) 0);
            }
            c.close();

        }

        return produto.getQuantidadeVendidaRamo();
    }

    /**
     * Carrega produtos do ramo de atividade
     */
    public List<Produto> getRamoAtividadesExclusivo(Empresa empresa,
                                                    TabelaPrecos precos,
                                                    AbstractGrupo grupo,
                                                    TipoPedido tipoPedido,
                                                    double praca,
                                                    String codigoCliente,
                                                    String codigoEstoque) {
        // A null group gives an empty list; otherwise its single code is matched against the
        // exclusive-activity column.
        if (grupo == null)
            return new ArrayList<>();
        return getRamoAtividadesExclusivo(empresa, precos, Collections.singletonList(grupo.getCodigo()), tipoPedido, praca, codigoCliente, codigoEstoque);
    }

    /**
     * Suggested-price form: the same null check and single-code list, with Cliente and order
     * passed on to the binder.
     */
    public List<Produto> getRamoAtividadesExclusivoPrecoSugerido(Empresa empresa,
                                                                 AbstractGrupo grupo,
                                                                 TipoPedido tipoPedido,
                                                                 double praca,
                                                                 String codigoCliente,
                                                                 String codigoEstoque, Cliente cliente, BasePedido pedido) {
        if (grupo == null)
            return new ArrayList<>();
        return getRamoAtividadesExclusivoPrecoSugerido(empresa, Collections.singletonList(grupo.getCodigo()), tipoPedido, praca, codigoCliente, codigoEstoque, cliente, pedido);
    }

    /**
     * Splits PRO_RAMOSATIVIDADEEXCLUSIVO on ';' for the code in any company, so "A;B" gives [A,
     * B]. The last row read wins, and null is returned when the product is absent or the column is
     * NULL.
     */
    public String[] getRamoExclusivo(String codProduto) {

        String[] retorno = null;

        Cursor cursor = null;

        try {

            List<String> args = new ArrayList<>();

            args.add(codProduto);

            cursor = getReadDb().rawQuery("SELECT PRO_RAMOSATIVIDADEEXCLUSIVO FROM GUA_PRODUTOS"
                            + " WHERE PRO_CODIGO = ? "
                    , args.toArray(new String[0]));

            while (cursor.moveToNext()) {

                String str = getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO");

                if (str != null)
                    retorno = str.split(";");

            }

        } finally {
            close(cursor);
        }

        return retorno;

    }

    /**
     * Carrega até 10 produtos semelhantes do tipo informado (PDS_TIPO).
     *
     * @param produto Produto principal
     * @param type    tipo de semelhança
     * @return Lista de produtos
     */
    public List<Produto> getRecommendationsByType(Produto produto, int type) {
        // A null product returns an empty list without querying. GROUP BY PRO_CODIGO keeps one row
        // per similar product before the limit of ten applies.
        List<Produto> recommendations = new ArrayList<>();

        if (produto == null) {
            return recommendations;
        }

        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from ")
                .append("GUA_PRODUTOS")
                .append(" inner join GUA_PRODUTOSSEMELHANTES on (PRO_CODIGOEMPRESA = PDS_EMPRESA and PRO_CODIGO = PDS_SEMELHANTE) ")
                .append(" where PDS_EMPRESA = ? and PDS_PRODUTO = ? and PDS_TIPO = ?")
                .append(" group by ")
                .append("PRO_CODIGO")
                .append(" limit 10");

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    produto.getCodigoEmpresa(),
                    produto.getCodigo(),
                    String.valueOf(type)
            });
            while (cursor.moveToNext()) {
                recommendations.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return recommendations;
    }

    /**
     * Retorna uma List de Double com os retornos para determinado produto
     */
    public List<Double> getRetornoList(String codigoEmpresa, String codigoProduto) {
        // Parses each ';'-separated PRO_RETORNO value as a double, so "1.5;2" gives [1.5, 2.0]. A
        // value that Double.parseDouble rejects, such as "1,5" or the empty part in "1;;2", ends
        // the parse: the error is logged and the values read so far are returned. split drops
        // trailing empty parts, so a final ';' is harmless.
        List<Double> retornoList = new ArrayList<>();
        String whereClause = getWhereClause("PRO_CODIGOEMPRESA", "PRO_CODIGO");
        String[] whereArgs = new String[]{codigoEmpresa, codigoProduto};
        Cursor c = null;
        try {
            c = getReadDb().query("GUA_PRODUTOS",
                    new String[]{"PRO_RETORNO"}, whereClause,
                    whereArgs,
                    null,
                    null,
                    null);
            while (c.moveToNext()) {
                // PRO_RETORNO guarda os valores separados por ';'
                String retornos = c.getString(0);
                if (retornos != null && !retornos.equals("")) {
                    String[] retornosVet = retornos.split(";");
                    for (String retorno : retornosVet) {
                        retornoList.add(Double.parseDouble(retorno));
                    }
                }
            }
        } catch (Exception e) {
            MyLog.e("Cadastro de retorno inválido. Codigo>" + codigoProduto + " :", e);
            return retornoList;
        } finally {
            close(c);
        }
        return retornoList;
    }

    /**
     * A null company or client returns an empty set. The quoted code is unquoted again by
     * appendCodigosClientes.
     */
    public HashSet<String> getSetMixCliente(Empresa empresa, Cliente cliente) {
        if ((empresa == null) || (cliente == null))
            return new HashSet<>();
        return getSetMixCliente(empresa, "\"" + cliente.getCodigoCliente() + "\"");
    }

    /**
     * Codes of products ordered by any client of economic group codigoGrupo in the company. The
     * group code is written between single quotes into the text and only the company is bound. A
     * product ordered many times is added once, because the result is a set.
     */
    public HashSet<String> getSetMixGrupoEconomico(Empresa empresa, String codigoGrupo) {
        HashSet<String> set = new HashSet<>();
        if (empresa == null || StringUtils.isNullOrEmpty(codigoGrupo))
            return set;
        final String query = "select PRO_CODIGO  " +
                "FROM GUA_HISTPEDCAB C " +
                " INNER JOIN GUA_HISTPEDITENS I ON (C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP" +
                "  AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO" +
                "  AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA) " +
                " INNER JOIN GUA_PRODUTOS P ON (I.HPI_CODIGOPRODUTO = P.PRO_CODIGO" +
                "  AND I.HPI_CODIGOEMPRESA = P.PRO_CODIGOEMPRESA) " +
                " WHERE I.HPI_CODIGOCLIENTE in (SELECT CLI_CODIGOCLIENTE FROM GUA_CLIENTES " +
                " WHERE CLI_CODIGOGRUPOCLIENTE in ('" + codigoGrupo + "'))" +
                "  AND I.HPI_CODIGOEMPRESA = ?";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, new String[]{empresa.getCodigo()});
            while (cursor.moveToNext()) {
                String produto = cursor.getString(0);
                set.add(produto);
            }
        } finally {
            close(cursor);
        }
        return set;
    }

    /**
     * Same as above, for clients whose CLI_CODRAMO equals the activity code; both values are
     * bound.
     */
    public HashSet<String> getSetMixRamoAtividade(Empresa empresa, RamoAtividade ramoAtividade) {
        HashSet<String> set = new HashSet<>();
        if (empresa == null || ramoAtividade == null)
            return set;
        final String query = "select PRO_CODIGO  " +
                "FROM GUA_HISTPEDCAB " +
                " INNER JOIN GUA_HISTPEDITENS " +
                " ON ( HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP " +
                " AND HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO" +
                " AND HPC_EMPRESA = HPI_CODIGOEMPRESA ) " +
                " INNER JOIN GUA_PRODUTOS " +
                " ON ( HPI_CODIGOPRODUTO = PRO_CODIGO" +
                " AND HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ) " +
                " WHERE HPI_CODIGOCLIENTE in" +
                " (select CLI_CODIGOCLIENTE from GUA_CLIENTES where CLI_CODRAMO = ?) AND " +
                "HPI_CODIGOEMPRESA = ? ";
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, new String[]{ramoAtividade.getCodigo(), empresa.getCodigo()});
            while (cursor.moveToNext()) {
                String produto = cursor.getString(0);
                set.add(produto);
            }
        } finally {
            close(cursor);
        }
        return set;
    }

    /**
     * Carrega produtos similares.
     *
     * @param produto Produto principal
     * @return Lista de produtos semelhantes
     */
    public List<Produto> getSimilarProducts(Produto produto) {
        // Delegates with PDS_TIPO 0 of GUA_PRODUTOSSEMELHANTES.
        return getRecommendationsByType(produto, 0);
    }

    /**
     * Carrega produtos similares.
     *
     * @param produto Produto principal
     * @return Lista de produtos semelhantes
     */
    public List<Produto> getSimilaresList(Produto produto) {
        // Like getRecommendationsByType but without a PDS_TIPO filter, so similar products of
        // every type count toward the ten.
        List<Produto> produtoList = new ArrayList<>();

        if (produto == null) {
            return produtoList;
        }

        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" inner join  GUA_PRODUTOSSEMELHANTES")
                .append(" on (PRO_CODIGOEMPRESA = PDS_EMPRESA and PRO_CODIGO = PDS_SEMELHANTE ) ")
                .append(" where PDS_EMPRESA = ? and PDS_PRODUTO = ? ")
                .append(" group by PRO_CODIGO")
                .append(" limit 10");
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    produto.getCodigoEmpresa(),
                    produto.getCodigo(),
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;

    }

    /**
     * Carrega os produtos sugeridos para o produto enviado como parâmetro
     *
     * @param produto Produto a ser buscado
     * @return Lista de produtos
     */
    public List<Produto> getSugestaoList(Produto produto) {
        // Products that appear in historic orders containing the given product, excluding the
        // product itself, capped at ten rows. There is no grouping, so a product present in
        // several of those orders can take several of the ten slots.
        List<Produto> produtoList = new ArrayList<>();
        StringBuilder sql = new StringBuilder()
                .append("select ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" inner join GUA_HISTPEDITENS  on (PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA and PRO_CODIGO = HPI_CODIGOPRODUTO)   where PRO_CODIGO != ? and                                                                            HPI_NUMPEDIDOEMP in (select HPI_NUMPEDIDOEMP                                                                          from GUA_HISTPEDITENS                                                                          where HPI_CODIGOEMPRESA = ? and HPI_CODIGOPRODUTO = ?) limit 10");

        String codigoProduto = produto.getCodigo();

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    codigoProduto,
                    produto.getCodigoEmpresa(),
                    codigoProduto
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;
    }

    /**
     * Products bought together with the given one in orders from clients of municipio, one row per
     * product, ranked by total HPI_QTDEVENDIDA/HPI_QTDEEMBALAGEM in descending order. SOMA only
     * drives that ranking, and no row limit is applied.
     */
    public List<Produto> getSugestaoPorCidadeList(Produto produto, Municipio municipio) {
        List<Produto> produtoList = new ArrayList<>();

        StringBuilder sql = new StringBuilder()

                .append("select sum(HPI_QTDEVENDIDA/HPI_QTDEEMBALAGEM) AS SOMA, ")
                .append(getSelection(COLUMNS_VIEW))
                .append(" from GUA_PRODUTOS")
                .append(" INNER JOIN GUA_HISTPEDITENS I                                                                         ON (PRO_CODIGOEMPRESA = HPI_CODIGOEMPRESA AND PRO_CODIGO = HPI_CODIGOPRODUTO)                   WHERE PRO_CODIGO != ?        AND HPI_NUMPEDIDOEMP                                               IN (                                                                                                   SELECT HPI_NUMPEDIDOEMP  FROM GUA_HISTPEDITENS JOIN GUA_CLIENTES                                ON (HPI_CODIGOCLIENTE = CLI_CODIGOCLIENTE )                                                     JOIN GUA_MUNICIPIOS                                                                             ON(MUN_CODIGOMUNICIPIO = CLI_CODIGOMUNICIPIO)                                                   WHERE MUN_CODIGOMUNICIPIO = ? AND HPI_CODIGOEMPRESA = ? AND HPI_CODIGOPRODUTO =  ?                                                                                                    )                                                                                                GROUP BY HPI_CODIGOPRODUTO                                                                     ORDER BY SUM(HPI_QTDEVENDIDA/HPI_QTDEEMBALAGEM) DESC                                           ");

        String codigoProduto = produto.getCodigo();
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql.toString(), new String[]{
                    codigoProduto,
                    municipio.getCodigo(),
                    produto.getCodigoEmpresa(),
                    codigoProduto
            });
            while (cursor.moveToNext()) {
                produtoList.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtoList;
    }

    /**
     * Like getProximasEntradas but for entry types E and T, tested with EXISTS and without the
     * per-row recheck. Errors are logged through GuaLog, and the products read so far are
     * returned.
     */
    public List<Produto> getUltimasEntradas(Empresa empresa, TabelaPrecos tabelaPrecos, TipoPedido tipoPedido, double valorPedido, String rede, String codigoCliente) {
        List<Produto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String codigoTabelaPreco = tabelaPrecos != null ? tabelaPrecos.getCodigo() : "";
            String codigoTipoPedido = tipoPedido != null ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            args.add(codigoTabelaPreco);
            args.add(codigoTabelaPreco);

            String query;

            /**
             * Carrega os dados da query atentando para a parametrização da utilização da
             * rotina de segregação para tabela de preços
             */

            if (Param.getParam().isUtilizaSegTabPreco()) {
                query = "SELECT " +
                        getPrecoUnSubQuery(codigoCliente) +
                        getPrecoEmbSubQuery(codigoCliente) +
                        getSegregacao() +
                        ", " +
                        EstoqueRep.getInstance(getContext()).getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                        ", " +
                        getSelection(COLUMNS_PRECO) +
                        ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                        "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                        " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                        " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                        " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " +
                        " WHERE PRO_CODIGOEMPRESA = ? " +
                        " AND EXISTS (SELECT 1 FROM GUA_ENTRADASPROD WHERE PRO_CODIGO = PRE_CODIGO AND PRE_TIPO IN ('E','T')) " +
                        " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                        "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                        " ORDER BY PRO_CODIGO";
            } else {
                query = "SELECT " +
                        getPrecoUnSubQuery(codigoCliente) +
                        getPrecoEmbSubQuery(codigoCliente) +
                        getSegregacao() +
                        ", " +
                        EstoqueRep.getInstance(getContext()).getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                        ", " +
                        getSelection(COLUMNS_PRECO) +
                        ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                        "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                        " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                        " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                        " WHERE PRO_CODIGOEMPRESA = ? " +
                        " AND EXISTS (SELECT 1 FROM GUA_ENTRADASPROD WHERE PRO_CODIGO = PRE_CODIGO AND PRE_TIPO IN ('E','T')) " +
                        " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                        "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                        " ORDER BY PRO_CODIGO";
            }

            args.add(empresa.getCodigo());
            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(query, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                list.add(bindComPreco(cursor));
            }
        } catch (Exception e) {
            GuaLog.getInstance().e("Erro ao buscar produtos: ", e);
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Suggested-price variant with no price subqueries or table codes, so the bound values start
     * with the stock fragment's, followed by company and client. Exceptions propagate here instead
     * of being logged.
     */
    public List<Produto> getUltimasEntradasPrecoSugestao(Empresa empresa, TipoPedido tipoPedido, double valorPedido, String rede, String codigoCliente, BasePedido pedido, Cliente cliente) {
        List<Produto> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String codigoTipoPedido = tipoPedido != null ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(valorPedido));
            List<String> args = new ArrayList<>();

            String query = "SELECT" +
                    "(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 " +
                    "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                    "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    EstoqueRep.getInstance(getContext())
                            .getQueryEstoque(args, empresa.getCodigo(), praca, codigoTipoPedido, rede) +
                    ", " +
                    getSelection(COLUMNS_PRECO) +
                    ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO FROM GUA_PRODUTOS " +
                    "LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO) " +
                    " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
                    " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                    " WHERE " +
                    " PRO_CODIGOEMPRESA = ? " +
                    "AND PRO_CODIGO IN ( " +
                    "SELECT PRE_CODIGO FROM GUA_ENTRADASPROD " +
                    "WHERE PRE_TIPO IN ('E','T') ) " +
                    " AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ " +
                    "WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                    " ORDER BY PRO_CODIGO";

            args.add(empresa.getCodigo());
            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(query, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                list.add(bindComPrecoSugestao(cursor, empresa, cliente, pedido, tipoPedido));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * True when GUA_PRODUTOSSEMELHANTES has a row of any type for the product. A null product or
     * any exception gives false; an exception's stack trace is printed first.
     */
    public boolean hasRecommendations(Produto produto) {
        boolean ret = false;
        if (produto == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            StringBuilder query = new StringBuilder()
                    .append("SELECT COUNT(*) FROM GUA_PRODUTOSSEMELHANTES ")
                    .append("WHERE PDS_EMPRESA = ? AND PDS_PRODUTO = ?");
            cursor = getReadDb().rawQuery(query.toString(),
                    new String[]{produto.getCodigoEmpresa(), produto.getCodigo()});
            if (!cursor.moveToFirst()) {
                return false;
            }
            ret = cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return ret;
    }

    /**
     * Writes are not supported; like delete, this returns false without touching the database.
     */
    @Override
    public boolean insert(Produto bean) {
        return false;
    }

    /**
     * Same as insert: always false, with no database access.
     */
    @Override
    public boolean update(Produto bean) {
        return false;
    }

    /**
     * True when some item of the product for the client belongs to a sale order type whose header
     * is marked sent. A null product or client gives false. The first moveToNext decides the
     * answer, since a cursor that moved has a count of at least one.
     */
    public boolean isProdutoVendido(Produto produto, Cliente cliente) {
        if (produto != null && cliente != null) {
            Cursor cursor = null;
            try {
                String sql = " SELECT HPI_NUMPEDIDOEMP FROM GUA_HISTPEDITENS                     INNER join GUA_TIPOPEDIDO on TPP_CODIGO = HPI_CODIGOTIPOPEDIDO    INNER join GUA_HISTPEDCAB on HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP  WHERE HPI_CODIGOPRODUTO = ?                                         AND HPI_CODIGOCLIENTE = ?                                         AND TPP_VENDA = 'S'                                               AND HPC_ENVIADO = 'S'                                          ";
                cursor = getReadDb().rawQuery(sql, new String[]{produto.getCodigo(), cliente.getCodigoCliente()});
                if (!cursor.moveToNext())
                    return false;
                return cursor.getCount() > 0;
            } finally {
                close(cursor);
            }
        } else {
            return false;
        }
    }

    /**
     * Sets each item's PDF description from PRO_DESCRICAOPDF of the order's company in one query,
     * and returns the same pedido it modified. An item whose code is not found gets null. An error
     * is logged and leaves the items as they stood at that point.
     */
    public Pedido loadDescricaoPdf(Pedido pedido) {
        final String COLUMN_CODE = "PRO_CODIGO";
        final String COLUMN_DESC_PDF = "PRO_DESCRICAOPDF";

        String[] where = new String[]{pedido.getEmpresa().getCodigo()};

        String query = "select " + COLUMN_CODE + ", " + COLUMN_DESC_PDF + " from GUA_PRODUTOS" +
                " where " + COLUMN_CODE + " IN " + "(" + pedido.itensToString() + ")" + " AND "
                + "PRO_CODIGOEMPRESA" + " = ? ";

        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, where);
            while (cursor.moveToNext())
                map.put(cursor.getString(0), cursor.getString(1));

            for (ItemPedido itemPedido : pedido.getItens()){
                itemPedido.setDescricaoPdf(map.get(itemPedido.getCodigoProduto()));
            }

        } catch (Exception e) {
            MyLog.e("error loadDescricaoPdf", e);
        } finally {
            close(cursor);
        }
        return pedido;
    }

    /**
     * True when a row for the company and code exists; moveToFirst on an empty cursor returns
     * false.
     */
    public boolean productExists(String productSku, String codigoEmpresa) {
        Cursor cursor = null;
        try {
            String[] params = new String[]{codigoEmpresa, productSku};

            cursor = getReadDb().query("GUA_PRODUTOS", new String[]{"PRO_CODIGO"},
                    "PRO_CODIGOEMPRESA = ? AND PRO_CODIGO = ?", params, null,
                    null, null);

            return cursor.moveToFirst();
        } finally {
            close(cursor);
        }
    }

    /**
     * Verifica, através de JOIN's se o produto contém segregação.
     */
    public boolean produtoHasSegregacao(String codigoProduto) {
        // The aggregate query always returns exactly one row. The code is bound to LIKE, so '%' or
        // '_' inside it act as wildcards, and ASCII letter case is ignored. Under
        // isUtilizaSegTabPreco the flag is computed from GUA_PRECOS rows instead of the product's
        // own column.
        final Param param = Param.getParam();

        String query = param.isUtilizaSegTabPreco() ? " SELECT CASE PRP_SEGREGACAO == 2 " +
                "OR PRP_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                "as HAS_SEGREGACAO FROM GUA_PRECOS JOIN GUA_SEGREGACAO  " +
                "ON PRP_CODIGO = PRS_CODPRODUTO WHERE PRP_CODIGO LIKE ?;" :
                " SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 " +
                        "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                        "as HAS_SEGREGACAO FROM GUA_PRODUTOS JOIN " +
                        "GUA_SEGREGACAO  ON PRO_CODIGO = PRS_CODPRODUTO WHERE PRO_CODIGO " +
                        "LIKE ?;";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query, new String[]{codigoProduto});
            if (!cursor.moveToFirst()) return false;

            return getBoolean(cursor, "HAS_SEGREGACAO");
        } finally {
            close(cursor);
        }
    }

    /**
     * Finds a product in the company by code, ignoring case, or by exact EAN13, and binds the
     * first row; null when nothing matches.
     */
    public Produto selecionaProduto(String codigoEmpresa, String codigoInstrucao) {
        StringBuilder query = new StringBuilder();
        String selection = getSelection(COLUMNS);
        query.append("SELECT ").append(selection);
        query.append(" FROM GUA_PRODUTOS LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)");
        query.append(" WHERE PRO_CODIGOEMPRESA = ?");
        query.append(" AND (LOWER(PRO_CODIGO) = LOWER(?) OR PRO_EAN13 = ?)");

        // a null code is matched as the text "null", as it was when concatenated
        String codigo = String.valueOf(codigoInstrucao);

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(query.toString(), new String[]{codigoEmpresa, codigo, codigo});
            if (!cursor.moveToNext()) return null;

            return bind(cursor);
        } finally {
            close(cursor);
        }

    }

    /**
     * Builds display strings under fixed keys, with "-" for empty values. Inside the SQL, weights
     * and volume get " kg" and " m³" suffixes, or become NULL, which then turns into "-". The
     * group aliases join GUA_GRUPOS by type, as SQL_JOIN_GRUPOS does. An empty map means the
     * product does not exist in that company.
     */
    private HashMap<String, String> getDetalhes(Produto produto, String codigoempresa) {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            String quer = " SELECT P.PRO_CODIGO,        P.PRO_DESCRICAO, P.PRO_CODIGOMARCA,  P.PRO_REFERENCIA,                            P.PRO_NCM,           P.PRO_EAN13,     P.PRO_DUN14,                                             G.PRG_DESCRICAO AS GRUPO,             B.PRG_DESCRICAO AS SUBGRUPO,                             S.PRG_DESCRICAO AS SEGMENTO,          L.PRG_DESCRICAO AS LINHA,                                P.PRO_QTDEEMBALAGEM, P.PRO_IPI, P.PRO_CLA_EMB, P.PRO_LINK,                                         CASE WHEN(P.PRO_PESOBRUTO <> '' AND P.PRO_PESOBRUTO IS NOT NULL)                                  THEN (P.PRO_PESOBRUTO || ' kg')                                                                ELSE NULL                                                                                   END AS PRO_PESOBRUTO,                                         CASE WHEN(P.PRO_PESOLIQUIDO <> '' AND P.PRO_PESOLIQUIDO IS NOT NULL)                                  THEN (P.PRO_PESOLIQUIDO || ' kg')                                                                ELSE NULL                                                                                   END AS PRO_PESOLIQUIDO,                                                                          CASE WHEN(P.PRO_VOLUME <> '' AND P.PRO_VOLUME IS NOT NULL)                                        THEN (P.PRO_VOLUME || ' m\u00b3')                                                                   ELSE NULL                                                                                   END AS PRO_VOLUME,                                                                             P.PRO_TEMPOVALIDADE, P.PRO_CLA,       P.PRO_FICHA_DADOS,  P.PRO_CODIGOCEST,                    C.CRS_DESCRICAO AS COR, T.TAM_DESCRICAO AS TAMANHO,                                            P.PRO_CODIGOFORNECEDOR, F.PRG_DESCRICAO AS FORNECEDORDESC,                                     P.PRO_CUSTOINFORMATIVO                                                                         FROM GUA_PRODUTOS P                                                                            LEFT JOIN GUA_GRUPOS   G ON (P.PRO_CODIGOGRUPO    = G.PRG_CODIGO AND G.PRG_TIPO = 'G')         LEFT JOIN GUA_GRUPOS   S ON (P.PRO_SEGMENTO       = S.PRG_CODIGO AND S.PRG_TIPO = 'S')         LEFT JOIN GUA_GRUPOS   L ON (P.PRO_LINHA          = L.PRG_CODIGO AND L.PRG_TIPO = 'L')         LEFT JOIN GUA_GRUPOS   B ON (P.PRO_CODIGOSUBGRUPO = B.PRG_CODIGO AND B.PRG_TIPO = 'B')         LEFT JOIN GUA_GRUPOS   F ON (P.PRO_CODIGOFORNECEDOR = F.PRG_CODIGO AND F.PRG_TIPO = 'F')         LEFT JOIN GUA_CORES    C ON (PRO_COR = CRS_CODIGO)                                             LEFT JOIN GUA_TAMANHOS T ON (PRO_TAMANHO = TAM_CODIGO)                                         WHERE P.PRO_CODIGO = ? AND P.PRO_CODIGOEMPRESA = ?                                     ";
            cursor = getReadDb().rawQuery(quer, new String[]{produto.getCodigo(), codigoempresa});
            if (cursor.moveToNext()) {
                map.put("codigoProduto", getString(cursor, "PRO_CODIGO", "-"));
                map.put("descricao", getString(cursor, "PRO_DESCRICAO", "-"));
                map.put("codigoMarca", getString(cursor, "PRO_CODIGOMARCA", "-"));
                map.put("referencia", getString(cursor, "PRO_REFERENCIA", "-"));
                map.put("ncm", getString(cursor, "PRO_NCM", "-"));
                map.put("ean13", getString(cursor, "PRO_EAN13", "-"));
                map.put("dun14", getString(cursor, "PRO_DUN14", "-"));
                map.put("grupo", getString(cursor, "GRUPO", "-"));
                map.put("subgrupo", getString(cursor, "SUBGRUPO", "-"));
                map.put("segmento", getString(cursor, "SEGMENTO", "-"));
                map.put("linha", getString(cursor, "LINHA", "-"));
                map.put("ipi", getString(cursor, "PRO_IPI", "-"));
                map.put("pesoBruto", getString(cursor, "PRO_PESOBRUTO", "-"));
                map.put("volume", getString(cursor, "PRO_VOLUME", "-"));
                map.put("tempoValidade", getString(cursor, "PRO_TEMPOVALIDADE", "-"));
                map.put("cla", getString(cursor, "PRO_CLA", "-"));
                map.put("fichaDados", getString(cursor, "PRO_FICHA_DADOS", "-"));
                map.put("codigoCest", getString(cursor, "PRO_CODIGOCEST", "-"));
                map.put("tamanho", getString(cursor, "TAMANHO", "-"));
                map.put("cor", getString(cursor, "COR", "-"));
                map.put("claEmb", getString(cursor, "PRO_CLA_EMB", "-"));
                map.put("link", getString(cursor, "PRO_LINK", "-"));
                // The informative cost is formatted with two decimals when present and shown as
                // "-" otherwise.
                Double custoInformativo = getNullableDouble(cursor, "PRO_CUSTOINFORMATIVO", true);
                map.put("custoInformativo", custoInformativo != null ? FormatUtil.toDecimal(custoInformativo, 2) : "-");
                map.put("codFornecedor", getString(cursor, "PRO_CODIGOFORNECEDOR", "-"));
                map.put("descFornecedor", getString(cursor, "FORNECEDORDESC", "-"));

                String qtdeEmb = getString(cursor, "PRO_QTDEEMBALAGEM");

                // The package quantity is formatted to four decimals only when the first package
                // is marked decimal. For non-decimal packages the raw column text is kept, and
                // with no packages the column falls back to "-". This costs one EmbalagemRep
                // query.
                final EmbalagemRep repository = EmbalagemRep.getInstance(getContext());
                List<Embalagem> embalagens = repository.getAllItens(produto);

                if (embalagens != null && embalagens.size() > 0) {
                    Embalagem embalagem = embalagens.get(0);
                    String qtdeEmbStr = FormatUtil.toDecimal(FormatUtil.toDecimal(qtdeEmb, 0.00), 4);
                    if (!(embalagem == null || !embalagem.isDecimal())) {
                        qtdeEmb = qtdeEmbStr;
                    }
                } else {
                    qtdeEmb = getString(cursor, "PRO_QTDEEMBALAGEM", "-");
                }

                map.put("qtdeEmbalagem", qtdeEmb);
            }
        } finally {
            close(cursor);
        }

        return map;
    }

    /**
     * Inserts "" as the fifth argument of the twelve-argument version, so every later argument
     * shifts one slot. This is why callers' values reach parameters with unrelated names.
     */
    private Cursor getSelectPadrao(String colunas, String from, String jls, String where,
                                   String order,
                                   String limit, String codigoEmp, String codigoCli,
                                   String tableCli, String[] valoresCli, String produto) {
        return getSelectPadrao(colunas, from, jls, where, "", order, limit, codigoEmp, codigoCli,
                tableCli, valoresCli, produto);
    }


    /**
     * Generic binder for full product rows. Core fields are read first. The rest sit in a try
     * block whose catch ignores any exception, so a failing read leaves every later field in that
     * block unset. Stock prefers ESTOQUE, then ESE_ESTOQUE, and any exception there stores 0.
     */
    @Override
    protected Produto bind(Cursor cursor) {
        final Produto entity = new Produto();
        entity.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        entity.setCodigo(getString(cursor, "PRO_CODIGO"));
        entity.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        entity.setEstoqueMinimo(getDouble(cursor, "PRO_ESTOQUEMINIMO"));
        entity.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        entity.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        entity.setNcm(getString(cursor, "PRO_NCM"));
        entity.setStatus(getString(cursor, "PRO_STATUS"));
        entity.setEan13(getString(cursor, "PRO_EAN13"));
        entity.setVolume(getString(cursor, "PRO_VOLUME", "0"));
        entity.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        entity.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        entity.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        entity.setIpi(getDouble(cursor, "PRO_IPI"));
        entity.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        entity.setTiposPedidosAutorizados(getString(cursor, "PRO_TIPOPEDIDOS"));
        entity.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        entity.setDesembuteIpi(getString(cursor, "PRO_DESEMBUTEIPI"));
        entity.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        entity.setPrazosPermitidos(getString(cursor, "PRO_PRAZOSPERMITIDOS"));
        entity.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));
        entity.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        entity.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        entity.setClaEmb(getString(cursor, "PRO_CLA_EMB"));
        entity.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0));
        entity.setLink(getString(cursor, "PRO_LINK"));
        entity.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        entity.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0));
        try {
            entity.setDescricaoLonga(getString(cursor, "PRO_DESCRICAOLONGA"));
            entity.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
            entity.setDun14(getString(cursor, "PRO_DUN14"));
            entity.setPesoBruto(getDouble(cursor, "PRO_PESOBRUTO"));
            entity.setPesoLiquido(getDouble(cursor, "PRO_PESOLIQUIDO"));
            entity.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
            entity.setObservacao(getString(cursor, "PRO_OBSERVACAO"));
            entity.setUnidProduto(getString(cursor, "PRO_UNIDPRODUTO"));
            entity.setTempoValidade(getString(cursor, "PRO_TEMPOVALIDADE"));

            entity.setPercComissao(getDouble(cursor, "PRO_PERCCOMISSAO"));
            entity.setFlagValorFixo(getString(cursor, "PRO_FLAGVALORFIXO"));

            entity.setQtdMinimaVenda(getDouble(cursor, "PRO_QTDEMINIMAVENDA"));
            entity.setQtdMultiploVenda(getDouble(cursor, "PRO_QTDEMULTIPLOVENDA"));

            entity.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
            entity.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
            entity.setMkpMinimo(getDouble(cursor, "PRO_MKPMINIMO"));
            entity.setSegmento(getString(cursor, "PRO_SEGMENTO"));
            entity.setLinha(getString(cursor, "PRO_LINHA"));
            entity.setEmpresaFat(getString(cursor, "PRO_EMPRESAFAT"));
            entity.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
            entity.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
            entity.setGiro(getInt(cursor, "PRO_GIRO"));
            entity.setRetorno(getString(cursor, "PRO_RETORNO"));
            entity.setDespesaOperacional(getDouble(cursor, "PRO_DESPESAOPERACIONAL"));
            entity.setContribuicaoMinima(getDouble(cursor, "PRO_CONTRIBUICAOMINIMA"));
            entity.setConsideraValorContribuicaoMinZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOMINIMA", "N"));
            entity.setContribuicaoIdeal(getDouble(cursor, "PRO_CONTRIBUICAOIDEAL"));
            entity.setConsideraValorIdealContribuicaoZero(getDefaultBooleanForEmptyField(cursor, "PRO_CONTRIBUICAOIDEAL", "N"));
            entity.setValorAquisicao(getDouble(cursor, "PRO_VRAQUISICAO"));
            entity.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
            entity.setCodigoCest(getString(cursor, "PRO_CODIGOCEST"));
            entity.setCustoInformativo(getDouble(cursor,"PRO_CUSTOINFORMATIVO"));
            entity.setBloqueiaSemEstoque(getInt(cursor, "PRO_BLOQPRODSEMEST", -1));
            entity.setDataSuspensaoInicial(getString(cursor, "PRO_DATASUSPENSAOINICIAL"));
            entity.setDataSuspensaoFinal(getString(cursor, "PRO_DATASUSPENSAOFINAL"));
            entity.setTagList(getString(cursor,"PTG_TAG"));
            entity.setTipoProduto(getString(cursor,"PRO_TIPOPRODUTO"));
            entity.setRoyalties(getDouble(cursor,"PRO_ROYALTIES", 0));
        } catch (Exception ex) {
            // colunas opcionais podem não existir no cursor
        }

        try {
            if (cursor.getColumnIndex("ESTOQUE") >= 0) {
                entity.setQtdEstoque(getDouble(cursor, "ESTOQUE", 0));
            } else {
                entity.setQtdEstoque(getDouble(cursor, "ESE_ESTOQUE", 0));
            }
        } catch (Exception ex) {
            entity.setQtdEstoque(0d);
        }

        return entity;
    }

    /**
     * Reduced binder that also loads the product's price list through PrecoProdutoRep for
     * codTabela, one query per row. getProdutoPorTipo and getAllCampanha map getSelectPadrao rows
     * with it and then overwrite the list price with the unit price.
     */
    public Produto bindReduzidoEmbalagem(Cursor cursor, String codTabela) {
        final Produto p = new Produto();
        p.setTiposPedidosAutorizados(getString(cursor, "PRO_TIPOPEDIDOS"));
        p.setReferencia(getString(cursor, "PRO_REFERENCIA"));
        p.setCodigo(getString(cursor, "PRO_CODIGO"));
        p.setCodigoEmpresa(getString(cursor, "PRO_CODIGOEMPRESA"));
        p.setDescricao(getString(cursor, "PRO_DESCRICAO"));
        p.setStatus((getString(cursor, "PRO_STATUS")));
        p.setCodigoGrupo(getString(cursor, "PRO_CODIGOGRUPO"));
        p.setCodigoFornecedor(getString(cursor, "PRO_CODIGOFORNECEDOR"));
        p.setLinha(getString(cursor, "PRO_LINHA"));
        p.setSegmento(getString(cursor, "PRO_SEGMENTO"));
        p.setCodSubGrupo(getString(cursor, "PRO_CODIGOSUBGRUPO"));
        p.setTrocaProibida(getString(cursor, "PRO_TROCAPROIBIDA"));
        p.setGiro(getInt(cursor, "PRO_GIRO"));
        p.setSitEstoque(getInt(cursor, "PRO_SITESTOQUE"));
        p.setQtdEstoque(getDouble(cursor, ""));
        p.setCorLegendaNormal(getString(cursor, "PRO_CORLEGENDANORMAL"));
        p.setRetorno(getString(cursor, "PRO_RETORNO"));
        p.setQtdEmbalagem(getDouble(cursor, "PRO_QTDEEMBALAGEM"));
        p.setTipoSegregacao(getInt(cursor, "PRO_SEGREGACAO"));
        p.setCodigoMarca(getString(cursor, "PRO_CODIGOMARCA"));
        p.setPrecoCusto(getDouble(cursor, "PRO_PRECUSTO"));
        p.setEmbalagens(getString(cursor, "PRO_EMBALAGENS"));
        p.setFichaDeDados(getString(cursor, "PRO_FICHA_DADOS"));
        p.setTagList(getString(cursor,"PTG_TAG"));

        p.setCor(getString(cursor, "CRS_DESCRICAO"));
        p.setTamanho(getString(cursor, "TAM_DESCRICAO"));

        p.setQtdSegrSelecao(getInt(cursor, "PRO_QTDSEGRSELECAO", 0));

        p.setRamosAtividade(getString(cursor, "PRO_RAMOSATIVIDADE"));
        p.setRamosAtividadeExclusivo(getString(cursor, "PRO_RAMOSATIVIDADEEXCLUSIVO"));
        p.setTagList(getString(cursor,"PTG_TAG"));
        p.setTipoMedicamento(getString(cursor, "PRO_TIPOMEDICAMENTO"));
        p.setClaEmb(getString(cursor, "PRO_CLA_EMB", "-"));
        p.setPrecoMinimo(getDouble(cursor, "PRO_PRECOMINIMO", 0));
        p.setLink(getString(cursor, "PRO_LINK"));
        p.setCodComissao(getString(cursor, "PRO_CODCOMISSAO", ""));
        p.setPercSuframa(getDouble(cursor, "PRO_SUFRAMAPERC", 0));
        p.setPrecos(PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(p, codTabela));
        p.setTipoProduto(getString(cursor,"PRO_TIPOPRODUTO"));
        p.setRoyalties(getDouble(cursor,"PRO_ROYALTIES", 0));
        return p;
    }

    /**
     * Products of the company whose PTG_TAG holds the tag followed by '|' or ends with it; with
     * tags "promo|novo", both promo and novo match. Bind order: table twice, stock values,
     * company, the two patterns. An extra column sums stock over all of the company's locations as
     * ESTOQUE, the name bindComPreco tries first.
     */
    public List<Produto> getAllByTag(Empresa empresa, final String tabela, final TipoPedido tipoPedido, double indicePraca, String tagSelecionada, String estoqueEmpresa, String empFat) {
        List<Produto> produtos = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
        String praca = String.valueOf(Fidelidade.getPraca(indicePraca));

        List<String> params = new ArrayList<>();
        query.append(" select ").append(getSelection(COLUMNS_PRECO)).append(", ")
                .append(getPrecoUnSubQuery(empFat)).append(getPrecoEmbSubQuery(empFat));

        params.add(tabela);
        params.add(tabela);

        query.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                .append(",").append(" (select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA ")
                .append(" where ESE_EMPRESA = PRO_CODIGOEMPRESA ")
                .append(" and ESE_CODIGO  = PRO_CODIGO) as ESTOQUE,")
                .append(getSegregacao())
                .append(" from GUA_PRODUTOS")
                .append(" left join GUA_PRODUTOTAG on (PRO_CODIGO = PTG_PRODUTO) ")
                .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : "")
                .append(" where  PRO_CODIGOEMPRESA = ?")
                .append(" and  (lower(PTG_TAG) like ? or lower(PTG_TAG) like ?) ")
                .append(" order by PRO_CODIGO");

        params.add(empresa.getCodigo());
        // The first pattern finds the tag before a '|' anywhere in the list; the second finds it
        // at the very end, where no '|' follows.
        params.add("%" + tagSelecionada + "|%");
        params.add("%" + tagSelecionada);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        return produtos;

    }

    /**
     * Cut items with positive quantity from every sent, non-cancelled sale order of the listed
     * clients, one row per cut joined to its header, so a product cut in several orders repeats.
     * parseListaCodigos turns clientes into bound values. An empty list or a null company returns
     * an empty list. COR_PEDIDO is selected so that bindComPreco records the order each row came
     * from.
     */
    public List<Produto> getAllCortados(
            String clientes,
            TabelaPrecos tabelaPrecos,
            Empresa empresa,
            final TipoPedido tipoPedido,
            double indicePraca,
            String estoqueEmpresa,
            String empFat) {

        if (StringUtils.isNullOrEmpty(clientes) || empresa == null) {
            return new ArrayList<>();
        }

        List<Produto> produtos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        Cursor c = null;

        try {
            String codTabelaPreco = (tabelaPrecos != null) ? tabelaPrecos.getCodigo() : "";
            String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(indicePraca));
            List<String> params = new ArrayList<>();

            // The table code is added twice up front for PRECO_UN and PRECO_EMB, which come before
            // the stock fragment in the select list. The early return for an empty client list
            // happens after this but before any query runs.
            params.add(codTabelaPreco);
            params.add(codTabelaPreco);

            List<String> codigosClientes = parseListaCodigos(clientes);
            if (codigosClientes.isEmpty()) {
                return produtos;
            }

            query.append(" select " + getSelection(COLUMNS_BASICO) + ", O.COR_PEDIDO")
                    .append(",")
                    .append(getPrecoUnSubQuery(empFat))
                    .append(getPrecoEmbSubQuery(empFat))
                    .append(getSegregacao() + ", ")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                    .append(" from GUA_PRODUTOS")
                    .append(" inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO)")
                    .append(" inner join GUA_HISTPEDCAB HPC on HPC.HPC_NUMPEDIDOEMP = O.COR_PEDIDO AND HPC.HPC_CODIGOCLIENTE = O.COR_CLIENTE")
                    .append(" inner join GUA_CLIENTES CLI on CLI.CLI_CODIGOCLIENTE = HPC.HPC_CODIGOCLIENTE")
                    .append(" inner join GUA_TIPOPEDIDO TPP on TPP.TPP_CODIGO = HPC.HPC_CODIGOTIPOPEDIDO")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where CLI.CLI_CODIGOCLIENTE in (")
                    .append(placeholders(codigosClientes.size()))
                    .append(") ")
                    .append(" AND TPP.TPP_VENDA = 'S' ")
                    .append(" AND HPC.HPC_ENVIADO = 'S' ")
                    .append(" AND HPC.HPC_CANCELADO = 'N' ")
                    .append(" AND HPC.HPC_EMPRESA = ? ")
                    .append(" AND O.COR_QUANTIDADE > 0 ")
                    .append(" AND PRO_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ ")
                    .append(" WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" order by PRO_DESCRICAO");

            // Client codes fill the IN placeholders, then the company twice (HPC_EMPRESA,
            // PRO_CODIGOEMPRESA), then empFat for the blocked-catalog client, matching their order
            // in the text.
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.add(empresa.getCodigo());
            params.add(empFat);

            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }

        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * Suggested-price variant limited to each client's most recent order with cuts, ordered by cut
     * order descending. The client list is bound twice: once inside the subquery that picks the
     * orders and once for O.COR_CLIENTE.
     */
    public List<Produto> getAllCortadosPrecoSugerido(
            String clientes,
            Empresa empresa,
            final TipoPedido tipoPedido,
            double indicePraca,
            String estoqueEmpresa,
            String empFat,
            Cliente cliente,
            BasePedido basePedido) {

        if (StringUtils.isNullOrEmpty(clientes) || empresa == null) {
            return new ArrayList<>();
        }

        List<Produto> produtos = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        Cursor c = null;

        try {
            String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
            String praca = String.valueOf(Fidelidade.getPraca(indicePraca));
            List<String> params = new ArrayList<>();

            List<String> codigosClientes = parseListaCodigos(clientes);
            if (codigosClientes.isEmpty()) {
                return produtos;
            }
            // The same placeholder string serves both IN lists, so codigosClientes is added to
            // params twice below.
            String inClientes = placeholders(codigosClientes.size());

            // itens cortados do pedido mais recente de cada cliente
            query.append(" select " + getSelection(COLUMNS_BASICO) + ", O.COR_PEDIDO")
                    .append(", (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END ")
                    .append(" FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO,")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa.getCodigo(), praca, codTipoPedido,estoqueEmpresa))
                    .append(" from GUA_PRODUTOS ")
                    .append(" inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO) ")
                    .append(" where O.COR_PEDIDO IN (select codigo_pedido from (select distinct HPC_NUMPEDIDOEMP as codigo_pedido, MAX(HPC_DTPEDIDO) ")
                    .append("from GUA_HISTPEDCAB ")
                    .append("inner join GUA_CLIENTES ON (CLI_CODIGOCLIENTE = HPC_CODIGOCLIENTE) ")
                    .append("inner join GUA_TIPOPEDIDO ON (TPP_CODIGO = HPC_CODIGOTIPOPEDIDO) ")
                    .append("inner join GUA_CORTES on (COR_PEDIDO = HPC_NUMPEDIDOEMP and COR_CLIENTE = HPC_CODIGOCLIENTE)")
                    .append("where CLI_CODIGOCLIENTE in (")
                    .append(inClientes)
                    .append(") and TPP_VENDA = 'S' AND HPC_ENVIADO ='S' AND HPC_CANCELADO = 'N' and HPC_EMPRESA = ? group by HPC_CODIGOCLIENTE))")
                    .append(" and O.COR_QUANTIDADE > 0 and O.COR_CLIENTE in (").append(inClientes).append(") and PRO_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ ")
                    .append(" WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" order by  O.COR_PEDIDO DESC, PRO_DESCRICAO");

            // Bind order mirrors the text: stock values, clients for the subquery, company for
            // HPC_EMPRESA, clients again for O.COR_CLIENTE, company for PRO_CODIGOEMPRESA, and
            // empFat for the blocked check. In the subquery, SQLite takes the bare
            // HPC_NUMPEDIDOEMP from the row holding MAX(HPC_DTPEDIDO), which selects each client's
            // latest order.
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.addAll(codigosClientes);
            params.add(empresa.getCodigo());
            params.add(empFat);

            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPrecoSugestao(c, empresa, cliente, basePedido, tipoPedido));
            }
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Splits a comma-separated list of codes in which values may be single- or double-quoted, as
     * in an SQL IN list (the Cliente wrappers pass "code"). Inside quotes, two quotes make one and commas are kept. Outside quotes, whitespace is
     * dropped. Empty unquoted entries are skipped, but a quoted empty '' is kept. Example: "'A', B
     * C,,'x''y',''" gives [A, BC, x'y, ""]. An unclosed quote takes the rest of the text as one
     * value, commas included.
     */
    private static List<String> parseListaCodigos(String lista) {
        // Characters are scanned one at a time; after a comma, a value is emitted only if it has
        // text or was quoted.
        List<String> valores = new ArrayList<>();
        StringBuilder atual = new StringBuilder();
        boolean dentroAspas = false;
        boolean citado = false;
        char aspas = '\'';
        for (int i = 0; i < lista.length(); i++) {
            char ch = lista.charAt(i);
            if (dentroAspas) {
                if (ch == aspas) {
                    if (i + 1 < lista.length() && lista.charAt(i + 1) == aspas) {
                        atual.append(aspas);
                        i++;
                    } else {
                        dentroAspas = false;
                    }
                } else {
                    atual.append(ch);
                }
            } else if (ch == '\'' || ch == '"') {
                aspas = ch;
                dentroAspas = true;
                citado = true;
            } else if (ch == ',') {
                if (citado || atual.length() > 0) {
                    valores.add(atual.toString());
                }
                atual.setLength(0);
                citado = false;
            } else if (!Character.isWhitespace(ch)) {
                atual.append(ch);
            }
        }
        if (citado || atual.length() > 0) {
            valores.add(atual.toString());
        }
        return valores;
    }

    /**
     * Returns quantidade question marks joined by ", ": 3 gives "?, ?, ?", and 0 gives an empty
     * string.
     */
    private static String placeholders(int quantidade) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quantidade; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    /**
     * Products of one status in the company, with prices, stock and HAS_SEGREGACAO. The two
     * branches hold the same expression getSegregacao returns, on PRP_ or PRO_ segregation, and
     * the PRP_ form comes with the GUA_PRECOS join. Bind order: table twice, stock values, status,
     * company.
     */
    public List<Produto> getAllLegenda(String empresa, String codTabela, TipoPedido tipoPedido, double indicePraca, Produto.STATUS status, String estoquePedido,String empFat ) {

        List<Produto> produtos = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        List<String> params = new ArrayList<>();

        String codTipoPedido = (tipoPedido != null) ? tipoPedido.getCodigo() : "";
        String praca = String.valueOf(Fidelidade.getPraca(indicePraca));

        query.append(" select ").append(getSelection(COLUMNS_PRECO));

        query.append(", ");
        query.append(getPrecoUnSubQuery(empFat));
        query.append(getPrecoEmbSubQuery(empFat));

        params.add(codTabela);
        params.add(codTabela);

        query.append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, empresa, praca, codTipoPedido, estoquePedido));

        query.append(",");
        if (Param.getParam().isUtilizaSegTabPreco()) {
            query.append("(SELECT CASE PRP_SEGREGACAO == 2 OR PRP_SEGREGACAO == 4 "
                    + "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO "
                    + ") AS HAS_SEGREGACAO ");
        }else{
            query.append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 "
                    + "WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO "
                    + ") AS HAS_SEGREGACAO ");
        }

        query.append(" from GUA_PRODUTOS  ")
                .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                .append(" where PRO_STATUS = ? and PRO_CODIGOEMPRESA = ?")
                .append(" order by PRO_CODIGO");

        params.add(status.toString());
        params.add(empresa);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), params.toArray(new String[]{}));

            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }

        } finally {
            close(c);
        }

        return produtos;
    }

    /**
     * Suggested-price search over the concatenation of code, description, reference and EAN13,
     * excluding products blocked for codCliente. Only the ORDER BY follows prioridadeBusca: 1
     * leads with description, 2 with reference, 3 with EAN13, and anything else with code. A null
     * filtro becomes "%%", which matches every row whose four fields are non-NULL, since one NULL
     * makes the concatenation NULL.
     */
    public List<Produto> getAllPrecoSugerido(Empresa empresa, TipoPedido tipoPedido, double pedLat, String filtro, String tabela, int limite, String codCliente, Cliente cliente, BasePedido pedido) {
        List<Produto> produtos = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder querry = new StringBuilder();
        String CODIGOEMPRESA = empresa.getCodigo();
        String CODIGOTIPOPEDIDO = tipoPedido != null ? tipoPedido.getCodigo() : "";

        String COD_PRACA = String.valueOf(Fidelidade.getPraca(pedLat));
        List<String> params = new ArrayList<>();

        String order = "";
        int prioridadeBusca = Param.getParam().getPrioridadeBusca();

        switch (prioridadeBusca) {
            case 1:
                order = "lower(PRO_DESCRICAO|| ' | ' || PRO_CODIGO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)";
                break;

            case 2:
                order = "lower(PRO_REFERENCIA|| ' | ' || PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' ||PRO_EAN13)";
                break;

            case 3:
                order = "lower(PRO_EAN13|| ' | ' || PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' ||PRO_REFERENCIA)";
                break;

            default:
                order = "lower(PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)";
                break;
        }

        querry.append("SELECT");

        querry.append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END")
                .append(" FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ")
                .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(params, CODIGOEMPRESA, COD_PRACA, CODIGOTIPOPEDIDO, tabela))
                .append(",")
                .append(getSelection(COLUMNS_PRECO))
                .append(", PTG_TAG");
        querry.append(" FROM ")
                .append("GUA_PRODUTOS")
                .append(" LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)");

        querry.append(" WHERE  PRO_CODIGOEMPRESA = ? AND ")
                .append("lower(PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)")
                .append(" LIKE ?")
                .append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM ")

                .append("GUA_PRODUTOCLIENTEBLOQ WHERE ")
                .append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                .append(" ORDER BY ")
                .append(order)
                .append(" ASC ");
        // A limite above 0 adds a LIMIT; 0 or -1 returns every match.
        if (limite > 0) {
            querry.append(" limit " + limite);
        }

        // Company, pattern and client come after whatever getQueryEstoque added, matching the
        // WHERE placeholders that follow the select list.
        params.add(CODIGOEMPRESA);
        params.add("%" + (filtro != null ? filtro : "")
                + "%");
        params.add(codCliente);

        try {
            cursor = getReadDb().rawQuery(querry.toString(), params.toArray(new String[0]));
            while (cursor.moveToNext()) {
                produtos.add(bindComPrecoSugestao(cursor, empresa, cliente, pedido, tipoPedido));
            }
        } finally {
            close(cursor);
        }

        return produtos;

    }

    /**
     * Looks the product up by code alone, across companies, and binds the first row with the tag
     * join; null when nothing matches.
     */
    @Override
    @Deprecated
    public Produto getById(String id) {
        String sql = "SELECT " + getSelection(COLUMNS)
                + " FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)"
                + " WHERE PRO_CODIGO = ?";
        Cursor cursor = getReadDb().rawQuery(sql, new String[]{id});
        try {

            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return null;
    }

    /**
     * Autocomplete over "code|EAN13" with the client-discounted unit price, mapped by
     * bindComPreco. The filter is bound in the WHERE but escaped into the ORDER BY text, where it
     * is matched without wildcards, so an exact code match sorts first. A limit above 0 becomes a
     * LIMIT through the ':limit' marker; otherwise the marker is removed.
     */
    public List<Produto> getListProductSuggest(Empresa empresa, TabelaPrecos tabelaPrecos, String filter, int limit, String clienteCodigo) {
        Cursor cursor = null;
        // Order matches the placeholders: the price table for the PRECO_UN subquery, then empresa,
        // then the LIKE pattern.
        String[] params = {
                tabelaPrecos.getCodigo(),
                empresa.getCodigo(),
                "%" + filter + "%"
        };

        List<Produto> produtos = new ArrayList<>();

        // PRECO_UN is the table price reduced by the client's percentage discount, or 0 when no price
        // row exists. A null client code becomes '', and COALESCE turns a missing discount row
        // into no discount. The sale unit is the first field of PRO_EMBALAGENS. Replacing ';' with
        // eight spaces pads the fields so that the first ten characters, trimmed, hold it; "CX;12"
        // gives "CX".
        String sql = "SELECT (SELECT COALESCE(PRP_PRECOS * (1 - COALESCE(PCL_DESCONTO, 0) / 100), 0)"
                + " FROM GUA_PRECOS LEFT JOIN GUA_PRECOSCLIENTES ON PCL_PRODUTO = PRP_CODIGO"
                + " AND PCL_TABELAPRECO = PRP_TABELAPRECO"
                + " AND PCL_UNIVENDA = PRP_UNIVENDA"
                + " AND PCL_CLIENTE = " + DatabaseUtils.sqlEscapeString(clienteCodigo != null ? clienteCodigo : "")
                + " WHERE (PRO_CODIGO = PRP_CODIGO AND PRO_CODIGOEMPRESA = PRP_CODIGOEMPRESA AND PRP_TABELAPRECO = ?"
                + " AND (TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '        '), 1, 10))) = PRP_UNIVENDA)) AS PRECO_UN,"
                + getSelection(COLUMNS_PRECO)
                + ", PTG_TAG"
                + ", CRS_DESCRICAO"
                + ", TAM_DESCRICAO"
                + "  FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)"
                + "  LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)"
                + " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO)"
                + "   WHERE "
                + "PRO_CODIGOEMPRESA = ? AND"
                + "(PRO_CODIGO|| '|' ||PRO_EAN13) LIKE ?"
                + " ORDER BY PRO_CODIGO LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(filter)) + " DESC " + ":limit;";

        if(limit > 0){
            String strLimit = "LIMIT " + limit;
            sql = sql.replace(":limit", strLimit);

        }else {
            sql = sql.replace(":limit", "");

        }

        try {
            cursor = getReadDb().rawQuery(sql, params);
            while (cursor.moveToNext()) {
                produtos.add(bindComPreco(cursor));
            }

        } finally {
            close(cursor);
        }
        return produtos;
    }

    /**
     * Products from the listed clients' history, one row per product, excluding products blocked
     * for codigoCliente and headers whose HPC_ORCAMENTO is 'S'; a NULL there is excluded too,
     * since NOT LIKE on NULL is not true. listaParametros turns codigoClientes into bound values,
     * added after the stock values because the IN list follows the select list.
     */
    public List<Produto> getMixCliente(Empresa empresa, TabelaPrecos tabelaPrecos, String codigoClientes, TipoPedido tipoPedido, double pedLat, String tabela, String codigoCliente) {
        Set<Produto> produtos = new HashSet<>();
        Cursor c = null;
        try {
            String tabelaPreco = tabelaPrecos != null ? tabelaPrecos.getCodigo() : "";
            String CODIGOEMPRESA = empresa.getCodigo();
            String CODIGOTIPOPEDIDO = tipoPedido != null ? tipoPedido.getCodigo() : "";

            String COD_PRACA = String.valueOf(Fidelidade.getPraca(pedLat));
            List<String> param = new ArrayList<>();
            param.add(tabelaPreco);
            param.add(tabelaPreco);

            StringBuilder sql = new StringBuilder(" select " + getSelection(COLUMNS_PRECO) + ",")
                    .append(getPrecoUnSubQuery(codigoCliente))
                    .append(getPrecoEmbSubQuery(codigoCliente))
                    .append(getSegregacao() + ", ")
                    .append(hasEstoqueFuturo())
                    .append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' ) , 10, 10 )  )  ) AS QTDEMBUNIT, ")
                    .append(" ( trim( substr( REPLACE( pro_embalagens, ';', '        ' ) , 1, 10 )  )  ) AS UNDEMBUNIT,   ")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(param, CODIGOEMPRESA, COD_PRACA, CODIGOTIPOPEDIDO, tabela))
                    .append(" from GUA_HISTPEDCAB C ")

                    .append(" inner join GUA_HISTPEDITENS I on ( C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP ")
                    .append(" AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO ")
                    .append(" AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ")
                    .append(" AND C.HPC_ORCAMENTO NOT LIKE 'S') ")

                    .append(" inner join GUA_PRODUTOS ON ( I.HPI_CODIGOPRODUTO = PRO_CODIGO ")
                    .append(" AND I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA )  ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where I.HPI_CODIGOCLIENTE in (").append(listaParametros(codigoClientes, param)).append(") and I.HPI_CODIGOEMPRESA = ? ")
                    .append(" AND PRO_CODIGO NOT IN (select PCB_CODIGOPRODUTO FROM ")
                    .append("GUA_PRODUTOCLIENTEBLOQ WHERE ")
                    .append("PCB_CODIGOCLIENTE = ? and PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" group by PRO_CODIGO ")
                    .append(" order by PRO_DESCRICAO");

            // Company and client close the list, for HPI_CODIGOEMPRESA and the blocked-catalog
            // subquery, which come after the IN list.
            param.add(CODIGOEMPRESA);
            param.add(codigoCliente);
            c = getReadDb().rawQuery(sql.toString(), param.toArray(new String[0]));
            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Same shape as getMixCliente, for clients whose CLI_CODIGOGRUPOCLIENTE is in
     * codsGrupoEconomico. A null or empty list returns an empty list without querying. Unlike
     * getMixCliente, it neither filters HPC_ORCAMENTO nor adds the future-stock flag.
     */
    public List<Produto> getMixGrupoEconomico(Empresa empresa, TabelaPrecos tabelaPrecos, String codsGrupoEconomico, TipoPedido tipoPedido, double pedLat, String tabela, String codigoCliente) {

        Set<Produto> produtos = new HashSet<>();

        if(codsGrupoEconomico == null || codsGrupoEconomico.isEmpty()){
            return new ArrayList<>(produtos);
        }

        Cursor c = null;
        try {
            String tabelaPreco = tabelaPrecos != null ? tabelaPrecos.getCodigo() : "";
            String CODIGOEMPRESA = empresa.getCodigo();
            String CODIGOTIPOPEDIDO = tipoPedido != null ? tipoPedido.getCodigo() : "";

            String COD_PRACA = String.valueOf(Fidelidade.getPraca(pedLat));

            List<String> param = new ArrayList<>();
            param.add(tabelaPreco);
            param.add(tabelaPreco);

            StringBuilder sql = new StringBuilder(" select ")
                    .append(getSelection(COLUMNS_PRECO))
                    .append(",")
                    .append(getPrecoUnSubQuery(codigoCliente))
                    .append(getPrecoEmbSubQuery(codigoCliente))
                    .append(getSegregacao() + ", ")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(param, CODIGOEMPRESA, COD_PRACA, CODIGOTIPOPEDIDO, tabela))
                    .append(" from GUA_HISTPEDCAB C ")

                    .append(" inner join GUA_HISTPEDITENS I on ( C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP ")
                    .append(" AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO ")
                    .append(" AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ) ")

                    .append(" inner join GUA_PRODUTOS ON ( I.HPI_CODIGOPRODUTO = PRO_CODIGO ")
                    .append(" AND I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA )  ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where I.HPI_CODIGOCLIENTE in (select CLI_CODIGOCLIENTE from ")
                    .append("GUA_CLIENTES")
                    .append(" where ").append("CLI_CODIGOGRUPOCLIENTE")
                    .append(" in (").append(listaParametros(codsGrupoEconomico, param))
                    .append("))").append(" ").append(" and I.HPI_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT ")
                    .append("PCB_CODIGOPRODUTO")
                    .append(" FROM ")
                    .append("GUA_PRODUTOCLIENTEBLOQ")
                    .append(" WHERE ")
                    .append("PCB_CODIGOCLIENTE")
                    .append(" = ? AND ")
                    .append("PCB_EXIBENOCATALOGO")
                    .append(" = 'N') ")
                    .append(" group by PRO_CODIGO ")
                    .append(" order by PRO_DESCRICAO");

            param.add(CODIGOEMPRESA);
            param.add(codigoCliente);

            String[] params = param.toArray(new String[0]);
            c = getReadDb().rawQuery(sql.toString(), params);
            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Same as getMixGrupoEconomico with CLI_CODRAMO. A null list makes listaParametros return the
     * literal null, so the IN test is never true and nothing is returned.
     */
    public List<Produto> getMixRamoAtividade(Empresa empresa, TabelaPrecos tabelaPrecos, String codsRamosAtividade, TipoPedido tipoPedido, double pedLat, String tabela, String codigoCliente) {

        Set<Produto> produtos = new HashSet<>();
        Cursor c = null;
        try {
            String tabelaPreco = tabelaPrecos != null ? tabelaPrecos.getCodigo() : "";
            String CODIGOEMPRESA = empresa.getCodigo();
            String CODIGOTIPOPEDIDO = tipoPedido != null ? tipoPedido.getCodigo() : "";

            String COD_PRACA = String.valueOf(Fidelidade.getPraca(pedLat));
            List<String> param = new ArrayList<>();

            param.add(tabelaPreco);
            param.add(tabelaPreco);

            StringBuilder sql = new StringBuilder(" select ")
                    .append(getSelection(COLUMNS_PRECO))
                    .append(",")
                    .append(getPrecoUnSubQuery(codigoCliente))
                    .append(getPrecoEmbSubQuery(codigoCliente))
                    .append(getSegregacao() + ", ")
                    .append(EstoqueRep.getInstance(getContext()).getQueryEstoque(param, CODIGOEMPRESA, COD_PRACA, CODIGOTIPOPEDIDO, tabela))
                    .append(" from GUA_HISTPEDCAB C ")

                    .append(" inner join GUA_HISTPEDITENS I on ( C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP ")
                    .append(" AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO ")
                    .append(" AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ) ")

                    .append(" inner join GUA_PRODUTOS ON ( I.HPI_CODIGOPRODUTO = PRO_CODIGO ")
                    .append(" AND I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA )  ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where I.HPI_CODIGOCLIENTE in (select CLI_CODIGOCLIENTE from ")
                    .append("GUA_CLIENTES")
                    .append(" where ").append("CLI_CODRAMO")
                    .append(" in (").append(listaParametros(codsRamosAtividade, param))
                    .append("))").append(" ").append(" and I.HPI_CODIGOEMPRESA = ? ")
                    .append("  AND PRO_CODIGO NOT IN (SELECT ")
                    .append("PCB_CODIGOPRODUTO")
                    .append(" FROM GUA_PRODUTOCLIENTEBLOQ")
                    .append(" WHERE ")
                    .append("PCB_CODIGOCLIENTE")
                    .append(" = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                    .append(" group by PRO_CODIGO ")
                    .append(" order by PRO_DESCRICAO");

            param.add(CODIGOEMPRESA);
            param.add(codigoCliente);
            String sqlStr = sql.toString();

            c = getReadDb().rawQuery(sqlStr, param.toArray(new String[0]));
            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Suggested-price variant without price subqueries or the GUA_PRECOS join; param starts with
     * the stock values, followed by the activity codes, company and client.
     */
    public List<Produto> getMixRamoAtividadePrecoSugerido(Empresa empresa, String codsRamosAtividade, TipoPedido tipoPedido, double pedLat, String tabela, String codigoCliente, Cliente cliente, BasePedido pedido) {

        Set<Produto> produtos = new HashSet<>();
        Cursor c = null;
        try {
            String CODIGOTIPOPEDIDO = tipoPedido != null ? tipoPedido.getCodigo() : "";

            String COD_PRACA = String.valueOf(Fidelidade.getPraca(pedLat));
            List<String> param = new ArrayList<>();

            String selection = getSelection(COLUMNS_PRECO);

            String estoqueSelection = EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(param, empresa.getCodigo(), COD_PRACA, CODIGOTIPOPEDIDO, tabela);

            String sql = " select " +
                    selection +
                    ", (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                    " FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, " +
                    estoqueSelection +
                    " from GUA_HISTPEDCAB C " +
                    " inner join GUA_HISTPEDITENS I on ( C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP " +
                    " AND C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO " +
                    " AND C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA ) " +
                    " inner join GUA_PRODUTOS ON ( I.HPI_CODIGOPRODUTO = PRO_CODIGO " +
                    " AND I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA )  " +
                    " where I.HPI_CODIGOCLIENTE in (select CLI_CODIGOCLIENTE from " +
                    "GUA_CLIENTES" +
                    " where CLI_CODRAMO in (" +
                    listaParametros(codsRamosAtividade, param) + "))" + " " + " and I.HPI_CODIGOEMPRESA = ? " +
                    "  AND PRO_CODIGO NOT IN (SELECT " +
                    "PCB_CODIGOPRODUTO" +
                    " FROM GUA_PRODUTOCLIENTEBLOQ" +
                    " WHERE " +
                    "PCB_CODIGOCLIENTE" +
                    " = ? AND PCB_EXIBENOCATALOGO = 'N') " +
                    " group by PRO_CODIGO " +
                    " order by PRO_DESCRICAO";

            param.add(empresa.getCodigo());
            param.add(codigoCliente);

            c = getReadDb().rawQuery(sql, param.toArray(new String[0]));
            while (c.moveToNext()) {
                produtos.add(bindComPrecoSugestao(c, empresa, cliente, pedido, tipoPedido));
            }

        } finally {
            close(c);
        }

        return new ArrayList<>(produtos);
    }

    /**
     * Prices a list of items with bindPreco, keyed by product code, using the first item's company
     * for all of them. Items are queried in blocks of up to 900 codes, each code escaped into an
     * OR chain. An empty list returns an empty map.
     */
    public HashMap<String, PrecoProduto> getPorPedido(List<BaseItemPedido> itens, Pedido pedido) {
        HashMap<String, PrecoProduto> precos = new HashMap<>();
        if (itens.isEmpty()) {
            return precos;
        }

        String CODIGOEMPRESA = itens.get(0).getCodigoEmpresa();

        int inicioBloco = 0;
        int posProdutos = inicioBloco;
        List<List<BaseItemPedido>> itensPorPedido = new ArrayList<>();
        int quantidadeItensPorConsulta = 900;

        // splits the items into blocks of 900 to keep each query within SQLite's limits
        for (int blocos = 0; blocos < itens.size() / quantidadeItensPorConsulta; blocos++) {
            itensPorPedido.add(itens.subList(blocos * quantidadeItensPorConsulta, (blocos + 1) * quantidadeItensPorConsulta));
            posProdutos += 900;
        }
        if (itens.size() > posProdutos) {
            itensPorPedido.add(itens.subList(posProdutos, itens.size()));
        }

        Cursor c = null;
        for (List<BaseItemPedido> cada : itensPorPedido) {
            StringBuilder clausula = new StringBuilder();

            for (BaseItemPedido item : cada) {
                clausula.append("(PRO_CODIGO = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getCodigoProduto())) +
                        ") OR ");
            }

            // drops the trailing "OR"
            if (clausula.length() > 0) {
                clausula.delete(clausula.length() - 3,
                        clausula.length() - 1);
            }

            String queryString = "PRO_CODIGOEMPRESA" +
                    " = ? and ( " +
                    clausula + " ) ";

            try {
                c = getReadDb().query("GUA_PRODUTOS", COLUMNSPRECOSUGERIDO,
                        queryString, new String[]{CODIGOEMPRESA},
                        null, null, null);
                while (c.moveToNext()) {
                    // Column 0 is PRO_CODIGO, the first entry of COLUMNSPRECOSUGERIDO. A code that
                    // appears twice keeps the last price computed.
                    precos.put(c.getString(0), bindPreco
                            (c, pedido));
                }
            } finally {
                close(c);
            }

        }

        return precos;
    }

    /**
     * Parses a comma-separated list into bound values and returns one '?' per value, joined by
     * commas without spaces. Quoted values may contain commas and doubled quotes, and text after
     * the closing quote up to the next comma is ignored; unquoted values are trimmed. Example:
     * 'A', B ,"C""D" gives "?,?,?" with A, B and C"D. A null list returns the literal null.
     */
    private static String listaParametros(String lista, List<String> param) {
        if (lista == null) {
            return "null";
        }
        StringBuilder marcas = new StringBuilder();
        int i = 0;
        int n = lista.length();
        while (i < n) {
            char ch = lista.charAt(i);
            if (ch == ',' || Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            StringBuilder valor = new StringBuilder();
            if (ch == '\'' || ch == '"') {
                i++;
                while (i < n) {
                    char q = lista.charAt(i++);
                    if (q == ch) {
                        if (i < n && lista.charAt(i) == ch) {
                            valor.append(ch);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        valor.append(q);
                    }
                }
                while (i < n && lista.charAt(i) != ',') {
                    i++;
                }
            } else {
                while (i < n && lista.charAt(i) != ',') {
                    valor.append(lista.charAt(i++));
                }
            }
            param.add(ch == '\'' || ch == '"' ? valor.toString() : valor.toString().trim());
            marcas.append(marcas.length() > 0 ? ",?" : "?");
        }
        return marcas.toString();
    }

    /**
     * Finds the code ignoring case within the company and binds the first row, with the tag join
     * needed by COLUMNS.
     */
    public Produto getProduto(String codigo, String empresa, String tabela, double pedLat) {
        Cursor c = null;
        String sql = "SELECT " + getSelection(COLUMNS) + " FROM " +
                "GUA_PRODUTOS" +
                " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)" +
                " WHERE " +
                "PRO_CODIGOEMPRESA = ? and lower(PRO_CODIGO)" +
                " = lower( ? )";
        try {
            c = getReadDb().rawQuery(sql, new String[]{empresa, codigo});
            if (c.moveToNext()) {
                return bind(c);
            }
            return null;
        } finally {
            close(c);
        }
    }

    // This file is an excerpt of a larger class: it holds the product queries that
    // build price-aware and stock-aware selections, plus the mix and collection lookups.
    // Members used here but declared elsewhere in the class:
    //   public static final String[] COLUMNS_PRECO
    //   public static final String[] COLUMNS_BASICO
    //   private void getEstoque(String s, String s1, String s2, String s3, String s4, StringBuilder builder, List<String> list)
    //   private String getPrecoEmbSubQuery(String s)
    //   private String getPrecoUnSubQuery(String s)
    //   private String getSegregacao()
    //   private Cursor getSelectPadrao(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String[] ss)
    //   private Cursor getSelectPadrao(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String[] ss, String s9)
    //   public Produto bindComPreco(Cursor cursor)
    //   public Produto bindComPrecoSugestao(Cursor cursor, Empresa empresa, Cliente cliente, BasePedido pedido, TipoPedido pedido1)
    //   public List<Produto> getAllColeta(Cliente cliente, TabelaPrecos precos, Empresa empresa, TipoPedido pedido, double d, String s)
    //   protected Context getContext()
    //   public List<Produto> getAllColeta(String s, TabelaPrecos precos, Empresa empresa, TipoPedido pedido, double d, String s1, String s2)

    public Produto getProdutoComPreco(String codigoTabelaPreco, String codigoEmpresa, String codigoProduto, String codigoCliente) {
        // Returns one product priced with the client-discounted PRECO_UN and PRECO_EMB for the
        // table, or null. The bound values are the table twice, then company and code; the client
        // is escaped into the subqueries. Under isUtilizaSegTabPreco the GUA_PRECOS join that
        // getSegregacao needs is added.
        Cursor c = null;
        String sql = Param.getParam().isUtilizaSegTabPreco()
                ? "SELECT"
                + getPrecoUnSubQuery(codigoCliente)
                + getPrecoEmbSubQuery(codigoCliente)
                + getSelection(COLUMNS_PRECO)
                + ", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, "
                + getSegregacao()
                + ",  PRO_CONTRIBUICAOIDEAL FROM GUA_PRODUTOS "
                + "LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) "
                + " WHERE  PRO_CODIGOEMPRESA = ? AND "
                + "PRO_CODIGO = ? ORDER BY PRO_CODIGO"
                : "SELECT"
                + getPrecoUnSubQuery(codigoCliente)
                + getPrecoEmbSubQuery(codigoCliente)
                + getSelection(COLUMNS_PRECO)
                + ", PRO_DESPESAOPERACIONAL, PRO_CONTRIBUICAOMINIMA, "
                + getSegregacao()
                + ",  PRO_CONTRIBUICAOIDEAL FROM GUA_PRODUTOS"
                + " WHERE  PRO_CODIGOEMPRESA = ? AND "
                + "PRO_CODIGO = ? ORDER BY PRO_CODIGO";
        try {
            c = getReadDb().rawQuery(sql, new String[]{codigoTabelaPreco, codigoTabelaPreco, codigoEmpresa, codigoProduto});
            return c.moveToFirst() ? bindComPreco(c) : null;
        } finally {
            close(c);
        }
    }

    /**
     * Forwards without a client code, so the PRECOLISTA discount join compares PCL_CLIENTE with an
     * escaped empty string.
     */
    private Cursor getSelectPadrao(String selectPreco, String selectGrupo, String where, String bloqueios, String orderBy,
                                   String codPraca, String codigoTPV, String codEmpresa, String codTabelaPreco,
                                   String idFavorito, String[] args) {
        return getSelectPadrao(selectPreco, selectGrupo, where, bloqueios, orderBy, codPraca, codigoTPV, codEmpresa, codTabelaPreco, idFavorito, args, null);
    }

    /**
     * Builds the shared product query: COLUMNS_BASICO, QTDEMBUNIT and UNDEMBUNIT split from
     * PRO_EMBALAGENS, PRECOLISTA (the lowest client-discounted price of the first unit in the
     * table), GIROCIDADE, then the stock fragment. After FROM come selectPreco and selectGrupo,
     * which must end inside a WHERE because " AND PRO_CODIGOEMPRESA = ?" follows. Values bind as
     * getEstoque's list, then args, then codEmpresa, so every placeholder in args must lie in
     * selectPreco or selectGrupo.
     */
    private Cursor getSelectPadrao(String selectPreco, String selectGrupo, String where, String bloqueios,
                                   String orderBy, String codPraca, String codigoTPV, String codEmpresa,
                                   String codTabelaPreco, String idFavorito, String[] args, String codCliente) {

        String codigoClienteEscapado = DatabaseUtils.sqlEscapeString(codCliente == null ? "" : codCliente);

        final StringBuilder sql = new StringBuilder()
                .append(" select ")
                .append(getSelection(COLUMNS_BASICO))
                .append(", PRO_EMBALAGENS")
                .append(",")
                .append("       (trim(substr([replace](PRO_EMBALAGENS, ';', '        '), 10, 10) ) ) AS QTDEMBUNIT,       (trim(substr([replace](PRO_EMBALAGENS, ';', '        '), 1, 10) ) ) AS UNDEMBUNIT,       (           SELECT coalesce(V.PRP_PRECOS * (1 - coalesce(PCL_DESCONTO, 0) / 100), 0)              FROM GUA_PRECOS V             LEFT JOIN GUA_PRECOSCLIENTES ON PCL_PRODUTO = V.PRP_CODIGO AND PCL_TABELAPRECO = V.PRP_TABELAPRECO AND PCL_UNIVENDA = V.PRP_UNIVENDA AND PCL_CLIENTE = "
                        + codigoClienteEscapado
                        + "            WHERE (PRO_CODIGO = V.PRP_CODIGO AND                    PRO_CODIGOEMPRESA = V.PRP_CODIGOEMPRESA AND                    V.PRP_TABELAPRECO = ? AND                    (trim(substr([replace](pro_embalagens, ';', '        '), 1, 10) ) ) = V.PRP_UNIVENDA)             ORDER BY V.PRP_PRECOS            LIMIT 1       )       AS PRECOLISTA,       (           SELECT GIR_SOMA             FROM GUA_GIROCIDADE            WHERE GIR_MUNICIPIO = ? AND                   GIR_PRODUTO = PRO_CODIGO       )       AS GIROCIDADE");

        ArrayList<String> argsWithEstoque = new ArrayList<>();
        // getEstoque receives codPraca and codigoTPV first, and those two bind PRECOLISTA's table
        // and GIROCIDADE's municipality, whatever their names.
        getEstoque(codPraca, codigoTPV, codEmpresa, codTabelaPreco, idFavorito, sql, argsWithEstoque);

        sql.append(" from GUA_PRODUTOS P ");

        if(!selectPreco.isEmpty()){
            sql.append(selectPreco);
        }

        if(!selectGrupo.isEmpty()){
            sql.append(selectGrupo);
        }

        sql.append(" AND PRO_CODIGOEMPRESA = ? ");
        if(!where.isEmpty()){
            sql.append(where);
        }
        if(!bloqueios.isEmpty()){
            sql.append(bloqueios);
        }
        if(!orderBy.isEmpty()){
            sql.append(orderBy);
        }

        if (args.length > 0) {
            argsWithEstoque.addAll(Arrays.asList(args));
        }

        // The company code is added after args even though its placeholder sits before where,
        // bloqueios and orderBy; this only works because those three fragments carry no
        // placeholders.
        argsWithEstoque.add(codEmpresa);
        String[] newArgs = new String[argsWithEstoque.size()];
        newArgs = argsWithEstoque.toArray(newArgs);

        return getReadDb().rawQuery(sql.toString(), newArgs);
    }

    /**
     * A null client returns an empty list. The code is escaped as an SQL literal and forwarded;
     * getParametrosLista later strips the surrounding quotes before binding it.
     */
    public List<Produto> getAllColeta(Cliente cliente, TabelaPrecos tabelaPreco, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        if (cliente == null) {
            return new ArrayList<>();
        }
        String codigosClientes = DatabaseUtils.sqlEscapeString(String.valueOf(cliente.getCodigoCliente()));
        return getAllColeta(codigosClientes, tabelaPreco, empresa, tipo, valorPedido, codigoLocalEstoque, codigoCliente);
    }

    /**
     * Forwards without a segment client, so the price subqueries receive a null client code.
     */
    public List<Produto> getAllColeta(String codigosClientes, TabelaPrecos tabelaPreco, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoLocalEstoque) {
        return getAllColeta(codigosClientes, tabelaPreco, empresa, tipo, valorPedido, codigoLocalEstoque, null);
    }

    /**
     * Products in the collections (GUA_COLETA) of the listed clients, one row per product, priced
     * by bindComPrecoSugestao. appendCodigosClientes binds each listed code after the stock
     * values, followed by the company. codigoCliente is only handed to the stock fragment.
     */
    public List<Produto> getAllColetaPrecoSugerido(String codigosClientes, Empresa empresa, TipoPedido tipo,
                                      double valorPedido, String codigoCliente, Cliente c, BasePedido pedMaeDiferenciado) {

        if(StringUtils.isNullOrEmpty(codigosClientes)){
            return new ArrayList<>();
        }

        HashSet<Produto> result = new HashSet<>();

        //noinspection ConstantConditions
        if (StringUtils.isNullOrEmpty(codigosClientes)) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            String selection = getSelection(COLUMNS_BASICO);
            String stockSubQuery = EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoCliente);

            String placeholdersClientes = appendCodigosClientes(codigosClientes, args);

            args.add(empresa.getCodigo());

            String sql = " select " + selection + ", "
                    + " (SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, "
                    + stockSubQuery + " from GUA_PRODUTOS "
                    + " inner join GUA_COLETAITENS on (PRO_CODIGO = CIT_PRODUTO) "
                    + " join GUA_COLETA on (COL_CODIGO = CIT_CODIGOCOLETA) "
                    + " where COL_CLIENTE  in (" + placeholdersClientes + ") "
                    + "and PRO_CODIGOEMPRESA = ? "
                    + " group by PRO_CODIGO "
                    + " order by PRO_DESCRICAO;";

            cursor = getReadDb().rawQuery(sql, args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, pedMaeDiferenciado, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Products whose activity list matches any code in listaRamo, with client-discounted prices
     * and stock, excluding products blocked for codigoCliente. Commas in PRO_RAMOSATIVIDADE are
     * turned into ';' before matching, and each code adds three LIKE patterns joined by OR. A null
     * company or an empty list returns an empty list.
     */
    public List<Produto> getMixIdeal(Empresa empresa, TabelaPrecos tabelaPreco, List<String> listaRamo,
                                     TipoPedido tipo, double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTabela = tabelaPreco != null ? tabelaPreco.getCodigo() : "";
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            args.add(codigoTabela);
            args.add(codigoTabela);

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(",");
            sql.append(getPrecoUnSubQuery(codigoCliente));
            sql.append(getPrecoEmbSubQuery(codigoCliente));
            sql.append(getSegregacao() + ", ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            // The company is added right after the stock values because its placeholder opens the
            // WHERE; the three patterns per code then follow in loop order.
            args.add(empresa.getCodigo());

            for (String ramoAtividade : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividade);
                args.add(ramoAtividade + ";%");
                args.add("%;" + ramoAtividade + ";%");
                sql.append(" OR ");
            }

            // Cuts "OR " off the last " OR " so that the group closes with ") "; with one code,
            // the group holds just its three patterns.
            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append("AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')");
            sql.append(" order by PRO_DESCRICAO");

            args.add(codigoCliente);

            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Suggested-price variant without price subqueries or the GUA_PRECOS join, so args starts with
     * the stock values.
     */
    public List<Produto> getMixIdealPrecoSugerido(Empresa empresa, List<String> listaRamo,
                                     TipoPedido tipo, double valorPedido, String codigoLocalEstoque,
                                     String codigoCliente, BasePedido pedMaeDiferenciado, Cliente c) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(", ")
                    .append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                            "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            for (String ramoAtividade : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? OR " +
                        "REPLACE(PRO_RAMOSATIVIDADE, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividade);
                args.add(ramoAtividade + ";%");
                args.add("%;" + ramoAtividade + ";%");
                sql.append(" OR ");
            }

            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append("AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N')");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, pedMaeDiferenciado, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Same matching as getMixIdeal, but against PRO_RAMOSATIVIDADEEXCLUSIVO.
     */
    public List<Produto> getRamoAtividadesExclusivo(Empresa empresa, TabelaPrecos tabelaPreco,
                                                    List<String> listaRamo, TipoPedido tipo, double valorPedido, String codigoLocalEstoque, String codigoCliente) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTabela = tabelaPreco != null ? tabelaPreco.getCodigo() : "";
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();
            args.add(codigoTabela);
            args.add(codigoTabela);

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(",");
            sql.append(getPrecoUnSubQuery(codigoCliente));
            sql.append(getPrecoEmbSubQuery(codigoCliente));
            sql.append(getSegregacao() + ", ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            for (String ramoAtividadeExclusivo : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividadeExclusivo);
                args.add(ramoAtividadeExclusivo + ";%");
                args.add("%;" + ramoAtividadeExclusivo + ";%");
                sql.append(" OR ");
            }

            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Suggested-price form of the exclusive-activity query; args starts with the stock values and
     * rows go to bindComPrecoSugestao.
     */
    public List<Produto> getRamoAtividadesExclusivoPrecoSugerido(Empresa empresa,
                                                    List<String> listaRamo, TipoPedido tipo, double valorPedido,
                                                    String codigoLocalEstoque, String codigoCliente, Cliente c,
                                                    BasePedido basePedido) {
        HashSet<Produto> result = new HashSet<>();
        if (empresa == null || listaRamo == null || listaRamo.isEmpty()) {
            return new ArrayList<>();
        }

        Cursor cursor = null;
        try {
            final String codigoTPV = tipo != null ? tipo.getCodigo() : "";
            final String codPraca = String.valueOf(Fidelidade.getPraca(valorPedido));

            List<String> args = new ArrayList<>();

            StringBuilder sql = new StringBuilder();
            sql.append(" select ").append(getSelection(COLUMNS_PRECO));
            sql.append(", ")
                    .append("(SELECT CASE PRO_SEGREGACAO == 2 OR PRO_SEGREGACAO == 4 WHEN (COALESCE(COUNT(1), 0) != 1) THEN 'S' ELSE 'N' END " +
                            "FROM GUA_SEGREGACAO WHERE PRO_CODIGO = PRS_CODPRODUTO) AS HAS_SEGREGACAO, ");
            sql.append(EstoqueRep.getInstance(getContext())
                    .getQueryEstoque(args, empresa.getCodigo(), codPraca, codigoTPV, codigoLocalEstoque));
            sql.append(" from GUA_PRODUTOS  ")
                    .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO  and S.PRG_TIPO = 'S') ")
                    .append(" where PRO_CODIGOEMPRESA = ? AND (");

            args.add(empresa.getCodigo());

            for (String ramoAtividadeExclusivo : listaRamo) {
                sql.append(" REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? OR REPLACE(PRO_RAMOSATIVIDADEEXCLUSIVO, ',', ';') LIKE ? ");
                args.add(";%" + ramoAtividadeExclusivo);
                args.add(ramoAtividadeExclusivo + ";%");
                args.add("%;" + ramoAtividadeExclusivo + ";%");
                sql.append(" OR ");
            }

            sql.delete(sql.length() - 3, sql.length());
            sql.append(" ) ");

            sql.append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE ");
            sql.append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ");
            sql.append(" order by PRO_DESCRICAO");
            args.add(codigoCliente);
            cursor = getReadDb().rawQuery(sql.toString(), args.toArray(new String[0]));

            while (cursor.moveToNext()) {
                result.add(bindComPrecoSugestao(cursor, empresa, c, basePedido, tipo));
            }
        } finally {
            close(cursor);
        }
        return new ArrayList<>(result);
    }

    /**
     * Codes from the listed clients' history in the company, excluding headers whose HPC_ORCAMENTO
     * is 'S'; a NULL HPC_ORCAMENTO is excluded too, since NOT LIKE on NULL is not true.
     * appendCodigosClientes splits the list into bound values.
     */
    public HashSet<String> getSetMixCliente(Empresa empresa, String codigosClientes) {
        HashSet<String> result = new HashSet<>();
        if (empresa == null || StringUtils.isNullOrEmpty(codigosClientes)) {
            return result;
        }

        List<String> args = new ArrayList<>();
        String placeholdersClientes = appendCodigosClientes(codigosClientes, args);
        args.add(empresa.getCodigo());

        String sql = "select PRO_CODIGO  "
                + "FROM GUA_HISTPEDCAB  "
                + "INNER JOIN GUA_HISTPEDITENS ON "
                + "( HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP AND "
                + "HPC_CODIGOTIPOPEDIDO = HPI_CODIGOTIPOPEDIDO AND "
                + "HPC_EMPRESA = HPI_CODIGOEMPRESA AND HPC_ORCAMENTO NOT LIKE 'S' )  "
                + "INNER JOIN GUA_PRODUTOS  ON "
                + "( HPI_CODIGOPRODUTO = PRO_CODIGO AND "
                + "HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA ) " +
                " WHERE HPI_CODIGOCLIENTE in (" + placeholdersClientes + ") " +
                "AND HPI_CODIGOEMPRESA = ? ";

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            close(cursor);
        }

        return result;
    }

    private static String appendCodigosClientes(String codigosClientes, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        for (String codigo : codigosClientes.split(",")) {
            String valor = codigo.trim();
            if (valor.length() >= 2 && valor.charAt(0) == valor.charAt(valor.length() - 1)
                    && (valor.charAt(0) == '"' || valor.charAt(0) == '\'')) {
                String aspas = String.valueOf(valor.charAt(0));
                valor = valor.substring(1, valor.length() - 1).replace(aspas + aspas, aspas);
            }
            if (placeholders.length() > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            args.add(valor);
        }
        return placeholders.toString();
    }

    private List<Produto> getAllCampanha(String codigoCliente,
                                         String codigoEmpresa,
                                         TabelaPrecos tabelaPrecos,
                                         Set<String> codigoProdutos,
                                         double valorMinimo,
                                         double valorMax,
                                         boolean campanhaEstoque,
                                         boolean isColeta,
                                         TipoPedido tipoPedido,
                                         boolean isTipoPedidoAutorizado,
                                         String codigoSegmentoCliente,
                                         double fidelidade) {
        List<Produto> produtos = new ArrayList<>();
        String from = " INNER JOIN GUA_PROMPRODUTO ON (PRO_CODIGO = PPR_CODPRODUTO) "
                + " INNER JOIN GUA_PROMOCAO ON (PPR_CODPROMOCAO = PMC_CODIGO) ";
        String where = "";

        if (campanhaEstoque) {
            where = " WHERE NOT EXISTS (SELECT DISTINCT PCB_CODPROMOCAO "
                    + " FROM GUA_PROMCLIENTEPBLOQ WHERE PCB_CODCLIENTE = ? ) "
                    + " AND DATE('NOW') BETWEEN DATE(PMC_DE) AND DATE(PMC_ATE) "
                    + " AND PRO_CODIGOEMPRESA = ?"
                    + " AND ESE_ESTOQUE > 0 ";
        } else {
            where = " WHERE NOT EXISTS (SELECT DISTINCT PCB_CODPROMOCAO "
                    + " FROM GUA_PROMCLIENTEPBLOQ WHERE PCB_CODCLIENTE = ? ) "
                    + " AND DATE('NOW') BETWEEN DATE(PMC_DE) AND DATE(PMC_ATE) "
                    + " AND PRO_CODIGOEMPRESA = ?";
        }

        String[] params = new String[] {codigoCliente, codigoEmpresa};

        Cursor c = null;
        try {
            c = getSelectPadrao(from, where,
                    "" /*Group by*/, "" /*order by*/,
                    tabelaPrecos.getCodigo(), codigoSegmentoCliente, codigoEmpresa, tipoPedido.getCodigo(),
                    FormatUtil.fidelidadeToPraca(fidelidade).toString(),
                    params, codigoCliente);

            while (c.moveToNext()) {
                String produtoCodigo = getString(c, "PRO_CODIGO");

                if ((isColeta && !codigoProdutos.contains(produtoCodigo))
                        ) {
                    continue;
                }

                double prcUnitario = getDouble(c, "PRECOLISTA") / getDouble(c, "QTDEMBUNIT");
                if (!MathUtil.inBetween(valorMinimo, valorMax, prcUnitario)) continue;

                Produto produto = bindReduzidoEmbalagem(c);

                if (!produto.verificaTipoPedidoAutorizado(tipoPedido) && isTipoPedidoAutorizado) {

                    continue;
                }

                produto.setTiposPedidosAutorizados(null);
                produto.setPrecoLista(prcUnitario);
                produto.setUnidadeVendaPrecoLista(getString(c, "UNDEMBUNIT"));
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }

    public List<Produto> getAll(Empresa empresa, int tipoBusca, String valorBusca, int orderBy) {
        List<Produto> produtos = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        StringBuilder query = new StringBuilder();
        String[] params = null;
        where.append("  WHERE PRO_CODIGOEMPRESA = ? ");

        switch (tipoBusca){
            case 0:
                where.append(" AND lower(PRO_CODIGO) = lower( ? ) ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 1:
                where.append(" AND PRO_EAN13 LIKE ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 2:
                where.append(" AND PRO_DESCRICAO LIKE ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 3:
                where.append(" AND S.PRG_TIPO = 'S' AND S.PRG_DESCRICAO = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 4:
                where.append(" AND L.PRG_TIPO = 'L' AND L.PRG_DESCRICAO = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 5:
                where.append(" AND F.PRG_TIPO = 'F' AND F.PRG_DESCRICAO = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 6:
                where.append(" AND PRO_REFERENCIA LIKE ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 7:
                where.append(" AND G.PRG_TIPO = 'G' AND G.PRG_DESCRICAO = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 8:
                where.append(" AND B.PRG_TIPO = 'B' AND B.PRG_DESCRICAO = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            case 9:
                where.append(" AND PRO_STATUS = ? ");
                params = new String[] {empresa.getCodigo(), valorBusca};
                break;
            //Todos
            default:
                params = new String[] {empresa.getCodigo()};
                break;
        }

        StringBuilder orderByPlusDescricao = new StringBuilder();
        orderByPlusDescricao.append(" ORDER BY ");
        orderByPlusDescricao.append(getOrderBy(orderBy));
        orderByPlusDescricao.append(getOrderBy(orderBy).trim().endsWith(",") ? " PRO_DESCRICAO " : ", PRO_DESCRICAO ");

        query.append(" select ")
                .append(getSelection(COLUMNS_BASICO))
                .append(" from GUA_PRODUTOS ")
                .append(SQL_JOIN_GRUPOS)
                .append(where)
                .append(orderByPlusDescricao);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), params);
            while (c.moveToNext()) {
                produtos.add(bindReduzidoEmbalagem(c));
            }
        } finally {
            close(c);
        }

        return produtos;
    }

    public List<Produto> getAllColeta(String codigoCliente, TabelaPrecos tabelaPrecos, Empresa empresa,
                                      TipoPedido selectTipoPedido, double fidelidade,
                                      String codigoUtilizaEstoque, String codigoSegmentoCliente) {

        if(StringUtils.isNullOrEmpty(codigoCliente)){
            return new ArrayList<Produto>();
        }

        HashSet<Produto> produtos = new HashSet<>();
        StringBuilder query = new StringBuilder();
        String rawQuery = "";

        Cursor c = null;
        try {

            String codigoTabelaPreco = "";
            String codigoTipoPedido = "";

            if (tabelaPrecos != null) {
                codigoTabelaPreco = tabelaPrecos.getCodigo();
            }

            if (selectTipoPedido != null) {
                codigoTipoPedido = selectTipoPedido.getCodigo();
            }

            String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

            List<String> paramList = new ArrayList<>();
            paramList.add(codigoTabelaPreco);
            paramList.add(codigoTabelaPreco);

            query.append(" select ")
                    .append(getSelection(COLUMNS_BASICO))
                    .append(", ")
                    .append(getPrecoUnSubQuery(codigoSegmentoCliente))
                    .append(getPrecoEmbSubQuery(codigoSegmentoCliente))
                    .append(getSegregacao() + ", ")
                    .append(EstoqueRep.getInstance(getContext())
                            .getQueryEstoque(paramList, empresa.getCodigo(),
                                    praca, codigoTipoPedido, codigoUtilizaEstoque))
                    .append(" from GUA_PRODUTOS ")
                        .append(" inner join GUA_COLETAITENS on (PRO_CODIGO = CIT_PRODUTO) ")
                        .append((Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " "))
                        .append(" join GUA_COLETA on (COL_CODIGO = CIT_CODIGOCOLETA) ")
                        .append(" where COL_CLIENTE  in (").append(getParametrosLista(codigoCliente, paramList)).append(")")
                        .append(" and PRO_CODIGOEMPRESA = ? ")
                        .append(" group by PRO_CODIGO ")
                        .append(" order by PRO_DESCRICAO")
                        .append(";")
            ;

            paramList.add(empresa.getCodigo());

            rawQuery = query.toString();
            c = getReadDb().rawQuery(rawQuery, paramList.toArray(new String[0]));
            while (c.moveToNext()) {
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return new ArrayList<>(produtos);

    }

    public List<Produto> getAllComPreco(String segmentoCalendario){
        List<Produto> produtos = new ArrayList<>();
        Cliente cliente = ClienteRep.getInstance(getContext()).getById(segmentoCalendario);
        String codigoTabPreco = "";
        if(cliente != null && !StringUtils.isNullOrEmpty(cliente.getCodigoTabPreco())){
            String[] arrTabela =cliente.getCodigoTabPreco().split("[,;]");
            codigoTabPreco = arrTabela[0];
        }
        List<String> params = new ArrayList<>();
        params.add(codigoTabPreco);
        params.add(codigoTabPreco);

        String rawQuery =  "SELECT DISTINCT "
                + getPrecoUnSubQuery(segmentoCalendario) +
                getPrecoEmbSubQuery(segmentoCalendario) +
                getSegregacao() + ", "  +
                getSelection(COLUMNS_PRECO) + ", PTG_TAG, CRS_DESCRICAO, TAM_DESCRICAO " +
            " FROM GUA_PRODUTOS" +
            " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)" +
            " LEFT JOIN GUA_CORES ON (PRO_COR = CRS_CODIGO)" +
            " LEFT JOIN GUA_TAMANHOS ON (PRO_TAMANHO = TAM_CODIGO) " +
                    (Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : "") +
            " WHERE PRO_CODIGO NOT IN (" +
                    "SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N'" +
                ") " +
            " GROUP BY PRO_CODIGO ORDER BY PRO_CODIGO";

        params.add(segmentoCalendario);

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(rawQuery, params.toArray(new String[0]));
            while (c.moveToNext()) {
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }

    public List<Produto> getAll(Empresa empresa,
                                TabelaPrecos tabelaPrecos,
                                TipoPedido selectedTipoPedido,
                                double fidelidade,
                                String busca,
                                String codigoUtilizaEstoque,
                                String codigoCliente) {
         return getAll(empresa,tabelaPrecos, selectedTipoPedido, fidelidade, busca, codigoUtilizaEstoque, -1, codigoCliente);
    }

    public List<Produto> getAll(Empresa empresa,
                                TabelaPrecos tabelaPrecos,
                                TipoPedido selectedTipoPedido,
                                double fidelidade,
                                String busca,
                                String codigoUtilizaEstoque,
                                int limit,
                                String codigoCliente) {
        List<Produto> produtos = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        String rawQuery = "";

        String codigoTabelaPreco = "";
        String codigoTipoPedido = "";

        if(tabelaPrecos != null) {
            codigoTabelaPreco = tabelaPrecos.getCodigo();
        }

        if(selectedTipoPedido != null) {
            codigoTipoPedido = selectedTipoPedido.getCodigo();
        }

        String praca = String.valueOf(Fidelidade.getPraca(fidelidade));

        List<String> paramList = new ArrayList<>();
        String prioridadeBusca;

        switch (Param.getParam().getPrioridadeBusca()) {
                case 1:
                    prioridadeBusca= "lower(PRO_DESCRICAO|| ' | ' || PRO_CODIGO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)";
                    break;
                case 2:
                    prioridadeBusca= "lower(PRO_REFERENCIA|| ' | ' || PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' ||PRO_EAN13)";
                    break;
                case 3:
                    prioridadeBusca= "lower(PRO_EAN13|| ' | ' || PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' ||PRO_REFERENCIA)";
                    break;
                default:
                    prioridadeBusca= "lower(PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)";
        }

        query.append("SELECT")
                .append(" ")
                .append(getPrecoUnSubQuery(codigoCliente))
                .append(getPrecoEmbSubQuery(codigoCliente));

        paramList.add(codigoTabelaPreco);
        paramList.add(codigoTabelaPreco);

        query.append(getSegregacao())
                .append(", ")
                .append(hasEstoqueFuturo())
                .append(EstoqueRep.getInstance(getContext())
                .getQueryEstoque(paramList, empresa.getCodigo(),
                        praca, codigoTipoPedido, codigoUtilizaEstoque))
                .append(",")
                .append(getSelection(COLUMNS_PRECO))
                .append(", PTG_TAG")
                .append(" FROM ")
                .append("GUA_PRODUTOS")
                .append(" LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)")
                .append((Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " "))
                .append(" WHERE  PRO_CODIGOEMPRESA = ? AND ")
                .append((Param.getParam().isUtilizaSegTabPreco() ? " PRP_TABELAPRECO = ? AND " : " "))
                .append("lower(PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)")
                .append(" LIKE ?")
                .append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM GUA_PRODUTOCLIENTEBLOQ WHERE PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                .append(" GROUP BY PRO_CODIGO")
                .append(" ORDER BY ")
                .append(prioridadeBusca)
                .append(" ASC ");

        if(limit > 0){
            query.append(" limit " + limit);
        }

        paramList.add(empresa.getCodigo());
        if (Param.getParam().isUtilizaSegTabPreco()) {
            paramList.add(codigoTabelaPreco);
        }
        paramList.add("%" + (busca != null ? busca : "") + "%");
        paramList.add(codigoCliente);

        Cursor c = null;
        try {
            rawQuery = query.toString();
            c = getReadDb().rawQuery(rawQuery, paramList.toArray(new String[0]));
            while (c.moveToNext()) {
                //bind produto
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }

        return produtos;
    }

    public List<Produto> getMixCliente(Cliente cliente) {
        List<Produto> produtos = new ArrayList<>();
        Cursor c = null;

        String codigoCliente = null;
        String codigoTabelaPreco = "";

        if(cliente != null){
            codigoCliente = cliente.getCodigoCliente();
        }

        if(cliente != null
                && !StringUtils.isNullOrEmpty(cliente.getCodigoTabPreco())) {
            String[] arrTabPreco = cliente.getCodigoTabPreco().split("[,;]");
            codigoTabelaPreco = arrTabPreco[0];
        }

        List<String> paramList = new ArrayList<>();

        paramList.add(codigoTabelaPreco);
        paramList.add(codigoTabelaPreco);

        StringBuilder query =
                new StringBuilder()
                .append(" select distinct ")
                .append(getPrecoUnSubQuery(codigoCliente))
                .append(getPrecoEmbSubQuery(codigoCliente))
                .append(getSegregacao() + ", ")
                .append(getSelection(COLUMNS_PRECO))
                .append(" from GUA_HISTPEDCAB C ")
                .append(" inner join GUA_HISTPEDITENS I on ( ")
                    .append("C.HPC_NUMPEDIDOEMP = I.HPI_NUMPEDIDOEMP ")
                    .append(" AND ")
                    .append("C.HPC_CODIGOTIPOPEDIDO = I.HPI_CODIGOTIPOPEDIDO ")
                    .append(" AND ")
                    .append("C.HPC_EMPRESA = I.HPI_CODIGOEMPRESA")
                    .append(" ) ")
                .append(" inner join GUA_PRODUTOS ON ( ")
                    .append("I.HPI_CODIGOPRODUTO = PRO_CODIGO")
                    .append(" AND ")
                    .append("I.HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA")
                    .append(" )  ")
                .append((Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " "))
                .append(" where I.HPI_CODIGOCLIENTE = ? ")
                .append(" order by ")
                .append("PRO_DESCRICAO");

        paramList.add(cliente != null ? cliente.getCodigoCliente() : "");

        try {
            c = getReadDb().rawQuery(query.toString(), paramList.toArray(new String[0]));
            while (c.moveToNext()) {
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }

    public List<Produto> getAllCortados(Cliente cliente) {
        List<Produto> produtos = new ArrayList<>();

        if(cliente == null) {
            return produtos;
        }

        StringBuilder query = new StringBuilder()
                .append(" select distinct " + getSelection(COLUMNS_BASICO) + ", ")
                .append(getSegregacao())
                .append(" from GUA_PRODUTOS ")
                .append(" inner join GUA_CORTES O on (O.COR_PRODUTO = PRO_CODIGO) ")
                .append((Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " "))
                .append(" where O.COR_DATACORTE >= (select max(HPC_DTPEDIDO) from GUA_HISTPEDCAB")
                .append(" where HPC_CODIGOCLIENTE = ?) ")
                .append(" and O.COR_QUANTIDADE > 0 and O.COR_CLIENTE = ? ")
                .append(" order by PRO_DESCRICAO")
                ;

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), new String[] {cliente.getCodigoCliente(), cliente.getCodigoCliente()});
            while (c.moveToNext()) {
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }

    public List<Produto> getMixIdeal(AbstractGrupo grupo) {
        List<Produto> produtos = new ArrayList<>();

        StringBuilder query = new StringBuilder()
                .append(" select distinct " + getSelection(COLUMNS_PRECO) + ", ")
                .append(getSegregacao())
                .append(" from GUA_PRODUTOS  ")
                .append(" left join GUA_GRUPOS S on (S.PRG_CODIGO = PRO_SEGMENTO ")
                .append(" and S.PRG_TIPO = 'S') ")
                .append((Param.getParam().isUtilizaSegTabPreco() ? " LEFT JOIN GUA_PRECOS ON (PRO_CODIGO= PRP_CODIGO) " : " "))
                .append(" where (PRO_RAMOSATIVIDADE LIKE ? OR PRO_RAMOSATIVIDADE LIKE ?)")
                .append(" order by ")
                .append("PRO_DESCRICAO")
        ;

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), new String[]{grupo.getCodigo() + ";%",
                    "%;" + grupo.getCodigo() + ";%"});
            while (c.moveToNext()) {
                Produto produto = bindComPreco(c);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }

    /**
     * Turns a comma-separated list into one placeholder per value and appends the values to params
     * in the same order. Single or double quotes around a value are stripped, so "'001', 002" yields "?, ?"
     * with 001 and 002 added. An empty string still yields one "?" bound to "". valores must not
     * be null.
     */
    private static String getParametrosLista(String valores, List<String> params) {
        StringBuilder placeholders = new StringBuilder();
        for (String valor : valores.split(",")) {
            String v = valor.trim();
            if (v.length() >= 2 && (v.startsWith("'") && v.endsWith("'") || v.startsWith("\"") && v.endsWith("\""))) {
                v = v.substring(1, v.length() - 1);
            }
            if (placeholders.length() > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            params.add(v);
        }
        return placeholders.toString();
    }

    public HashSet<String> getMixIdeal(String codigoEmpresa, AbstractGrupo grupo) {
        return getMixIdeal(codigoEmpresa, Collections.singletonList(grupo.getCodigo()));
    }

    public HashSet<String> getMixIdeal(String codigoEmpresa, List<String> codigoMaps) {
        HashSet<String> produtos = new HashSet<>();

        if (codigoMaps == null) {
            return produtos;
        }

        StringBuilder query = new StringBuilder()
                .append(" select distinct PRO_CODIGO FROM GUA_PRODUTOS ")
                .append(" WHERE PRO_CODIGOEMPRESA = ? ")
                .append(" AND ( ");

        List<String> paramList = new ArrayList<>();
        paramList.add(codigoEmpresa);
        for (String codigoMixIdeal: codigoMaps
                ) {
            query.append(" PRO_RAMOSATIVIDADE LIKE ? OR PRO_RAMOSATIVIDADE LIKE ?  ");
            paramList.add(codigoMixIdeal + ";%");
            paramList.add("%;" + codigoMixIdeal + ";%");
            query.append(" OR ");
        }

        // removes the trailing " OR"
        query.delete(query.length() - 3, query.length());

        query.append(" ); ");

        Cursor c = null;
        try {
            c = getReadDb().rawQuery(query.toString(), paramList.toArray(new String[0]));
            while (c.moveToNext()) {
                String produto = c.getString(0);
                produtos.add(produto);
            }
        } finally {
            close(c);
        }
        return produtos;
    }
}
