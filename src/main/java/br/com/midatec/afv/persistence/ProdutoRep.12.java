package br.com.midatec.afv.persistence;
import android.database.Cursor;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProdutoRep extends Repository<Produto> {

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

        // This branch keeps only items with positive stock. ESE_ESTOQUE must be a column of the
        // query that getSelectPadrao builds.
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

        // Bound in this order: the client for the block subquery, then the company.
        String[] params = new String[] {codigoCliente, codigoEmpresa};

        Cursor c = null;
        try {
            // tabelaPrecos and tipoPedido are dereferenced here, so both must be non-null.
            c = getSelectPadrao(from, where,
                    "" /*Group by*/, "" /*order by*/,
                    tabelaPrecos.getCodigo(), codigoSegmentoCliente, codigoEmpresa, tipoPedido.getCodigo(),
                    FormatUtil.fidelidadeToPraca(fidelidade).toString(),
                    params, codigoCliente);

            while (c.moveToNext()) {
                String produtoCodigo = getString(c, "PRO_CODIGO");

                // codigoProdutos is read only when isColeta is true, so it may be null otherwise.
                if ((isColeta && !codigoProdutos.contains(produtoCodigo))
                        ) {
                    continue;
                }

                // Unit price is the list price divided by units per package, e.g. 12.00 for a pack
                // of 6 gives 2.00. A zero QTDEMBUNIT gives Infinity or NaN here rather than an
                // exception.
                double prcUnitario = getDouble(c, "PRECOLISTA") / getDouble(c, "QTDEMBUNIT");
                // Products whose unit price fails the MathUtil.inBetween range check are dropped.
                if (!MathUtil.inBetween(valorMinimo, valorMax, prcUnitario)) continue;

                Produto produto = bindReduzidoEmbalagem(c);

                // A product is skipped only when the check is requested and fails. With
                // isTipoPedidoAutorizado false, every order type passes.
                if (!produto.verificaTipoPedidoAutorizado(tipoPedido) && isTipoPedidoAutorizado) {

                    continue;
                }

                // The authorized order types are cleared once checked. The list price and its unit
                // are replaced by the per-unit values computed above.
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

        // Cases 1, 2 and 6 use LIKE, so any wildcards must come in valorBusca. Case 0 is an exact,
        // case-insensitive code match. Any other value lists all products of the company, with
        // only the company bound.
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

        // PRO_DESCRICAO breaks ties within the chosen order.
        StringBuilder orderByPlusDescricao = new StringBuilder();
        orderByPlusDescricao.append(" ORDER BY ");
        orderByPlusDescricao.append(getOrderBy(orderBy));
        orderByPlusDescricao.append(", PRO_DESCRICAO ");

        query.append(" select ")
                .append(getSelection(COLUMNS_BASICO))
                .append(" from GUA_PRODUTOS ")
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

        // Returning early also keeps getParametrosLista from splitting a null string.
        if(StringUtils.isNullOrEmpty(codigoCliente)){
            return new ArrayList<Produto>();
        }

        // The HashSet collapses duplicates according to Produto's equals/hashCode. Its iteration
        // order does not follow ORDER BY PRO_DESCRICAO, so the returned list is not sorted.
        HashSet<Produto> produtos = new HashSet<>();
        StringBuilder query = new StringBuilder();
        String rawQuery = "";

        Cursor c = null;
        try {

            // A null price table or order type is bound as "" rather than left out, so the number
            // of values still matches the placeholders.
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
            // These two values feed the unit and packaging price subqueries, which come first in
            // the SELECT.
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

            // The company is added only after getParametrosLista has appended the client codes,
            // because its placeholder follows the IN list.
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

    /**
     * segmentoCalendario is used as the client code for the client lookup, the price subqueries
     * and the catalogue block filter. Products are not filtered by company.
     */
    public List<Produto> getAllComPreco(String segmentoCalendario){
        List<Produto> produtos = new ArrayList<>();
        Cliente cliente = ClienteRep.getInstance(getContext()).getById(segmentoCalendario);
        String codigoTabPreco = "";
        if(cliente != null && !StringUtils.isNullOrEmpty(cliente.getCodigoTabPreco())){
            // Only the first table of a comma- or semicolon-separated list is used, so "T1;T2"
            // gives "T1". Without a client or table, "" is bound.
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

        // Added last because the block subquery holds the final placeholder in the statement.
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

        // The priority setting only changes the sort key. The WHERE filter always uses the fixed
        // order of code, description, reference and EAN13. For example, with priority 2 results
        // are sorted by reference first but filtered the same way.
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

        // A limit of zero or less returns all rows, which is what the shorter overload gets by
        // passing -1.
        if(limit > 0){
            query.append(" limit " + limit);
        }

        // Values must be added in the order their placeholders appear in the text. That order is
        // the two price-table codes for the price subqueries, then whatever getQueryEstoque adds
        // to paramList, then the company, then the price table when segmented pricing is on, then
        // the search pattern, and last the client.
        paramList.add(empresa.getCodigo());
        if (Param.getParam().isUtilizaSegTabPreco()) {
            paramList.add(codigoTabelaPreco);
        }
        // A null search becomes "%%", which matches every product. The term is matched anywhere in
        // the code, description, reference and EAN13 joined by " | ", whatever the search priority
        // is.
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
            // Only the first table of a comma- or semicolon-separated list is used.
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

        // Without a client, "" is still bound for the history filter. codigoCliente stays null for
        // the price subqueries.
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
            // The same client code is bound twice, once for the latest-order subquery and once for
            // COR_CLIENTE.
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
     * in the same order. Single quotes around a value are stripped, so "'001', 002" yields "?, ?"
     * with 001 and 002 added. An empty string still yields one "?" bound to "". valores must not
     * be null.
     */
    private static String getParametrosLista(String valores, List<String> params) {
        StringBuilder placeholders = new StringBuilder();
        for (String valor : valores.split(",")) {
            String v = valor.trim();
            if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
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

    /**
     * grupo must not be null.
     */
    public HashSet<String> getMixIdeal(String codigoEmpresa, AbstractGrupo grupo) {
        return getMixIdeal(codigoEmpresa, Collections.singletonList(grupo.getCodigo()));
    }

    public HashSet<String> getMixIdeal(String codigoEmpresa, List<String> codigoMaps) {
        HashSet<String> produtos = new HashSet<>();

        // A null list yields an empty set without querying.
        if (codigoMaps == null) {
            return produtos;
        }

        StringBuilder query = new StringBuilder()
                .append(" select distinct PRO_CODIGO FROM GUA_PRODUTOS ")
                .append(" WHERE PRO_CODIGOEMPRESA = ? ")
                .append(" AND ( ");

        List<String> paramList = new ArrayList<>();
        paramList.add(codigoEmpresa);
        // Each code adds two LIKE values after the company. The delete count of 3 equals the "OR "
        // at the end of " OR ", so the two must change together.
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
