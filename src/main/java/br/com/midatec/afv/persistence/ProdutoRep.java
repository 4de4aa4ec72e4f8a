package br.com.midatec.afv.persistence;

import android.content.Context;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.db.Repository;

/**
 * Repository for product rows in GUA_PRODUTOS. The column arrays below are projections of
 * different widths; each one fixes which fields a read fills in.
 */
public class ProdutoRep extends Repository<Produto>{
    private Context mContext;
    /**
     * Private, so instances can only be created from inside this class. The context is kept for
     * later use by the repository.
     */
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
    /**
     * The database sees only the string value; renaming this constant leaves the column name
     * untouched, and changing the string breaks every projection listing it.
     */
    public static final String KEY_RAMOSATIVIDADEEXCLUSICO      = "PRO_RAMOSATIVIDADEEXCLUSIVO";
    public static final String KEY_TIPOMEDICAMENTO              = "PRO_TIPOMEDICAMENTO";
    /**
     * The only key without the PRO_ prefix, and only COLUMNS lists it. Any projection built from
     * COLUMNS therefore needs a source that also supplies PTG_TAG, not the product table alone.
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
     * Sort modes are plain ints from 0 to 8. They overlap in value with the SEARCH_ codes, so an
     * int alone does not say which set it belongs to.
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
    /**
     * SEARCH_TODOS and SEARCH_CORTES sit well apart from the contiguous 0 to 10 modes, so adding
     * modes up to 54 cannot collide with them.
     */
    public static final int SEARCH_TODOS                  = 55;
    public static final int SEARCH_CORTES                 = 77;

    /**
     * Public and not final, so any code can read or replace the shared instance.
     */
    public static ProdutoRep sInstance;

    /**
     * KEY_CODIGO comes before KEY_CODIGOEMPRESA here, the reverse of COLUMNS_VIEW and
     * COLUMNS_BASICO. A cursor read by column index must follow this array's own order.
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
     * Holds neither the group, supplier, line, segment and subgroup codes nor KEY_BLOQPRODSEMEST,
     * so a product read through this projection lacks those values.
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
     * A superset of COLUMNS_VIEW that adds the group, supplier, line, segment and subgroup codes,
     * colour, size, suspension dates and both weights. The trailing comma after the last entry is
     * legal Java and adds no element.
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
     * Narrower than COLUMNS_VIEW: it lacks KEY_STATUS, KEY_VOLUME, KEY_DESEMBUTEIPI and
     * KEY_CUSTOINFORMATIVO among others, so those fields stay unread.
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
     * The widest projection, covering every key declared above, KEY_TAGS included.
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
     * Same columns as COLUMNS except that KEY_CODIGO comes before KEY_CODIGOEMPRESA and KEY_TAGS,
     * KEY_PRECOMINIMO and KEY_LINK are left out. Every entry carries the PRO_ prefix, so it needs
     * no column from another table.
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
     * Counts stock for one company across GUA_ESTOQUEEMPRESA; the single ? binds ESE_EMPRESA.
     * PRO_CODIGO is left unqualified, so this only works embedded as a subquery where a
     * GUA_PRODUTOS row is in scope, matching stock to that product. With no stock rows, sum()
     * yields NULL rather than 0, so the reader must handle a null column. The leading space keeps
     * it from fusing with the text it is appended to.
     */
    private static final String SQL_ESTOQUE_TODOS = " select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA where ESE_EMPRESA = ?" +
            " and ESE_CODIGO =  PRO_CODIGO";


}
