package br.com.midatec.afv.persistence;

import android.database.Cursor;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProdutoRep extends Repository<Produto> {

    /**
     * Maps a reduced product row that also carries columns from joined tables (PTG_TAG,
     * CRS_DESCRICAO, TAM_DESCRICAO). The query feeding it must select those columns.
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

    @Override
    public boolean delete(Produto object) {
        return false;
    }

    @Override
    @Deprecated
    public List<Produto> getAll() {
        // Cursor is closed in finally even if binding throws. Every product row from the LEFT JOIN
        // on tags is bound.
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

    public Map<String, Produto> getAllBasicoPorPedidoComEstoque(BasePedido<? extends BaseItemPedido> pedido, boolean includeNumeroPedidoErp) {
        HashMap<String, Produto> mapProdutos = new HashMap<>();
        // An order with no items returns an empty map without querying.
        if (pedido.hasItens()) {
            Cursor cursor = null;
            try {
                List<Object> argsEstoque = new ArrayList<>();
                String tipoPedidoCodigo = "";

                if (pedido.getTipoPedido() != null) {
                    tipoPedidoCodigo = pedido.getTipoPedido().getCodigo();
                }
                String praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

                StringBuilder stringBuilder = new StringBuilder();

                // pedido.itensToString() is placed straight into the SQL text, so the IN list is
                // built by the order, not bound.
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

                // The company code is added after getQueryEstoque has filled in its own arguments.
                // This matches the WHERE placeholder, which follows the stock subquery in the
                // text.
                argsEstoque.add(pedido.getEmpresa().getCodigo());
                cursor = getReadDb().rawQuery(stringBuilder.toString(), argsEstoque.toArray(new String[0]));

                while (cursor.moveToNext()) {
                    Produto produto = bind(cursor);
                    if (produto != null && !StringUtils.isNullOrEmpty(produto.getCodigo())) {
                        // Per-segregation stock is loaded only when the parameter is on and the
                        // product requires segregation. Each segregation gets its own stock
                        // lookup.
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
                        // The map is keyed by product code, so a repeated code keeps the last row
                        // read.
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

    public List<Produto> getAllByTag(Empresa empresa, String tag,
                                     TipoPedido tipoPedido, double fidelidade, String codCliPraWhere, String numeroPedidoErp) {
        // Passes null for the last argument of the full overload.
        return getAllByTag(empresa, tag, tipoPedido, fidelidade, codCliPraWhere, numeroPedidoErp, null);
    }

    public List<Produto> getAllCampanha(Pedido pedido, Set<String> codigos, double quantidadeMinima, double valorMinimo, boolean comDesconto, boolean comBonus,
                                        boolean apenasAtivas) {
        // The order must have a client with a municipality, plus a company, or this call throws.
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
     * Lists the company's products with price and stock, excluding those the client has blocked
     * from the catalogue (PCB_EXIBENOCATALOGO = 'N'). empresa must be non-null.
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
        // SQLite binds arguments by position. The order of the adds here must follow the order of
        // "?" in the SQL: the two table codes, then whatever getQueryEstoque appends, then company
        // and client.
        List<Object> argsEstoque = new ArrayList<>();

        argsEstoque.add(codTabPreco);
        argsEstoque.add(codTabPreco);

        String sql;
        // The two branches differ only in the extra LEFT JOIN on GUA_PRECOS, used when the price
        // table is segregated.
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
        // These two bind the WHERE clause, which comes after the whole select list. They must stay
        // last.
        argsEstoque.add(empresa.getCodigo());
        argsEstoque.add(codigoCliente);
        try {
            // The list is typed List<Object> but converted to String[]. Adding anything other than
            // a String throws ArrayStoreException here.
            cursor = getReadDb().rawQuery(sql, argsEstoque.toArray(new String[0]));
            while (cursor.moveToNext()) {
                produtos.add(bindComPreco(cursor));
            }
        } finally {
            close(cursor);
        }
        return produtos;
    }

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

        List<Object> argsEstoque = new ArrayList<>();
        // The stock query appends its arguments to argsEstoque while the SQL is being built.
        // Company and client are added after it to match the WHERE placeholders.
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
                // The order type used for binding comes from basePedido. The tipoPedido parameter
                // only feeds the stock query. cliente and basePedido must both be non-null.
                Produto produto = bindComPrecoSugestao(cursor, empresa, cliente, basePedido, basePedido.getTipoPedido());
                produtos.add(produto);
            }
        } finally {
            close(cursor);
        }
        return produtos;
    }

    /**
     * tipoConsulta selects the filter column. tabelaPrecos and empresa must be non-null.
     */
    public List<Produto> getAllConsultaPreco(int tipoConsulta, String busca,
                                             TabelaPrecos tabelaPrecos, Empresa empresa) {
        List<Produto> produtos = new ArrayList<>();
        Cursor cursor = null;

        StringBuilder builderCab = new StringBuilder();
        // PRECOLISTA looks up the price for the first unit in PRO_EMBALAGENS. Semicolons become
        // eight spaces and the first ten characters are trimmed, so "CX;UN" becomes "CX" plus
        // spaces and then "CX". ORDER BY with LIMIT 1 takes the lowest price. DISTINCT collapses
        // the repeats produced by the INNER JOIN on GUA_PRECOS.
        builderCab.append(
                "  select DISTINCT   PRO_CODIGOEMPRESA,     PRO_CODIGO,         PRO_CODIGOMARCA,   PRO_DESCRICAO,                                                            PRO_STATUS,            PRO_DUN14,          PRO_EAN13,         PRO_PESOBRUTO,         PRO_PESOLIQUIDO,                                                            PRO_QTDEEMBALAGEM,     PRO_VOLUME,         PRO_OBSERVACAO,    PRO_UNIDPRODUTO,                                                          PRO_TEMPOVALIDADE,     PRO_PERCCOMISSAO,   PRO_FLAGVALORFIXO, PRO_QTDEMINIMAVENDA,                                                      PRO_QTDEMULTIPLOVENDA, PRO_PRECUSTO,       PRO_REFERENCIA,    PRO_CODIGOFORNECEDOR,                                                     PRO_EMBALAGENS,        PRO_SITESTOQUE,     PRO_IPI,           PRO_MKPMINIMO,                                                            PRO_RAMOSATIVIDADE,    PRO_SEGMENTO,       PRO_LINHA,         PRO_NCM,                                                                  PRO_SEGREGACAO,        PRO_EMPRESAFAT,     PRO_ESTOQUEMINIMO, PRO_TIPOPEDIDOS, PRO_CODIGOSUBGRUPO,                                    PRO_DESEMBUTEIPI,      PRO_CORLEGENDANORMAL,                                                   \t\t\t\t\t\t\t\t\t\t\t   ( select sum(ESE_ESTOQUE) from GUA_ESTOQUEEMPRESA where ESE_EMPRESA = ? and ESE_CODIGO =  PRO_CODIGO) AS ESE_ESTOQUE,                  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   PRO_CODIGOGRUPO,                                       \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   PRO_TROCAPROIBIDA,     PRO_GIRO,                                                                                                              (select coalesce(V.PRP_PRECOS, 0) from GUA_PRECOS V WHERE (PRO_CODIGO        = V.PRP_CODIGO         AND                                                                                                  PRO_CODIGOEMPRESA = V.PRP_CODIGOEMPRESA  AND                                                                                                  V.PRP_TABELAPRECO   = ?     AND                                                                                                 (trim(substr(replace(pro_embalagens, ';', '        '), 1, 10))) = PRP_UNIVENDA)                                   ORDER BY V.PRP_PRECOS LIMIT 1) AS PRECOLISTA                                                                     from GUA_PRODUTOS                                                                                                                              LEFT  JOIN GUA_GRUPOS S ON (S.PRG_CODIGO = PRO_SEGMENTO         AND S.PRG_TIPO          = 'S')                                                LEFT  JOIN GUA_GRUPOS L ON (L.PRG_CODIGO = PRO_LINHA            AND L.PRG_TIPO          = 'L')                                                LEFT  JOIN GUA_GRUPOS B ON (B.PRG_CODIGO = PRO_CODIGOSUBGRUPO   AND B.PRG_TIPO          = 'B')                                                LEFT  JOIN GUA_GRUPOS G ON (G.PRG_CODIGO = PRO_CODIGOGRUPO      AND G.PRG_TIPO          = 'G')                                                LEFT  JOIN GUA_GRUPOS F ON (F.PRG_CODIGO = PRO_CODIGOFORNECEDOR AND F.PRG_TIPO          = 'F')                                                INNER JOIN GUA_PRECOS R ON (R.PRP_CODIGO = PRO_CODIGO           AND R.PRP_CODIGOEMPRESA = PRO_CODIGOEMPRESA)                                WHERE (1=1)                                                                                                                                          AND R.PRP_TABELAPRECO = ?                                                                                                        AND PRO_CODIGOEMPRESA = ?                                                                                              "
        );


        // Positional order matches the base query: company for the ESE_ESTOQUE subquery, table for
        // the PRECOLISTA subquery, table for R.PRP_TABELAPRECO, company for PRO_CODIGOEMPRESA,
        // then the search term for the filter added below.
        String[] argumentos = {
                empresa.getCodigo(),
                tabelaPrecos.getCodigo(),
                tabelaPrecos.getCodigo(),
                empresa.getCodigo(),
                busca};

        switch (tipoConsulta) {
            case 2: //Descricao
                builderCab.append(" AND PRO_DESCRICAO LIKE ( ? ) ");
                // LIKE needs the wildcards around the term for a substring match. Searching "ABC"
                // binds "%ABC%".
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

            // No filter clause is appended here, so the search term is dropped from the arguments.
            // If the count of arguments differs from the count of placeholders, the query throws.
            // Codes 1, 6 and any unknown value land here and list every priced product.
            default:
                argumentos = new String[]{
                        empresa.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        tabelaPrecos.getCodigo(),
                        empresa.getCodigo()
                };
                break;
        }

        // getOrderBy(0) sets the main order, and the description breaks ties.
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
}
