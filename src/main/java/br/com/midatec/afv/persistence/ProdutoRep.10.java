package br.com.midatec.afv.persistence;

import android.database.Cursor;
import android.database.DatabaseUtils;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.db.Repository;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProdutoRep extends Repository<Produto> {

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

        // Picks which field leads the sort key: 1 description, 2 reference, 3 EAN13, anything else
        // the code.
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

        // In SQLite a NULL in any of the four concatenated columns makes the whole string NULL, so
        // such products never match the LIKE, even with an empty filter.
        querry.append(" WHERE  PRO_CODIGOEMPRESA = ? AND ")
                .append("lower(PRO_CODIGO|| ' | ' || PRO_DESCRICAO|| ' | ' || PRO_REFERENCIA|| ' | ' ||PRO_EAN13)")
                .append(" LIKE ?")
                .append(" AND PRO_CODIGO NOT IN (SELECT PCB_CODIGOPRODUTO FROM ")

                .append("GUA_PRODUTOCLIENTEBLOQ WHERE ")
                .append("PCB_CODIGOCLIENTE = ? AND PCB_EXIBENOCATALOGO = 'N') ")
                .append(" ORDER BY ")
                .append(order)
                .append(" ASC ");
        // Zero or a negative limite returns every matching row.
        if (limite > 0) {
            querry.append(" limit " + limite);
        }

        // Added only after the select list is built, because getQueryEstoque receives the same
        // list while its part of the SQL is written. The values bind by position: empresa, filter,
        // then client.
        params.add(CODIGOEMPRESA);
        // A null filter becomes "%%", which matches every product whose concatenated text is not
        // NULL.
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

    @Override
    @Deprecated
    public Produto getById(String id) {
        // Matches on the code alone, across all empresas; returns the first row, or null when
        // none.
        String sql = "SELECT " + getSelection(COLUMNS)
                + " FROM GUA_PRODUTOS"
                + " LEFT JOIN GUA_PRODUTOTAG ON (PRO_CODIGO = PTG_PRODUTO)"
                + " WHERE PRO_CODIGO = ?";
        Cursor cursor = getReadDb().rawQuery(sql, new String[]{id});

        if (cursor.moveToNext()) {
            return bind(cursor);
        }

        return null;
    }

    public List<Produto> getListProductSuggest(Empresa empresa, TabelaPrecos tabelaPrecos, String filter, int limit, String clienteCodigo) {
        Cursor cursor = null;
        // Order matches the placeholders: the price table for the PRECO subquery, then empresa,
        // then the LIKE pattern.
        String[] params = {
                tabelaPrecos.getCodigo(),
                empresa.getCodigo(),
                "%" + filter + "%"
        };

        List<Produto> produtos = new ArrayList<>();

        // PRECO is the table price reduced by the client's percentage discount, or 0 when no price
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
                + " AND (TRIM(SUBSTR(REPLACE(PRO_EMBALAGENS, ';', '        '), 1, 10))) = PRP_UNIVENDA)) AS PRECO,"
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

        // The ":limit" token is always replaced; zero or a negative limit removes it.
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
     * Products the client's order history contains, one row per PRO_CODIGO through GROUP BY.
     * Headers whose HPC_ORCAMENTO is 'S' are left out.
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
            // The two price-table values are bound ahead of anything that getQueryEstoque and
            // listaParametros add; empresa and client are added last.
            param.add(tabelaPreco);
            param.add(tabelaPreco);

            // Same padding as the unit: "CX;12" yields UNDEMBUNIT "CX" and QTDEMBUNIT "12".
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

            param.add(CODIGOEMPRESA);
            param.add(codigoCliente);
            c = getReadDb().rawQuery(sql.toString(), param.toArray(new String[0]));
            while (c.moveToNext()) {
                produtos.add(bindComPreco(c));
            }
        } finally {
            close(c);
        }

        // The set drops rows Produto considers equal. The list follows HashSet iteration order, so
        // the ORDER BY PRO_DESCRICAO is not kept.
        return new ArrayList<>(produtos);
    }

    /**
     * Products bought by any client of the given economic groups. Unlike getMixCliente,
     * HPC_ORCAMENTO is not filtered here.
     */
    public List<Produto> getMixGrupoEconomico(Empresa empresa, TabelaPrecos tabelaPrecos, String codsGrupoEconomico, TipoPedido tipoPedido, double pedLat, String tabela, String codigoCliente) {

        Set<Produto> produtos = new HashSet<>();

        // A null or empty group list returns an empty list without touching the database.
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
     * Products bought by any client of the given lines of activity. A null codsRamosAtividade runs
     * the query with "IN (null)" and so returns an empty list.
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
     * No price subqueries are selected here. param therefore starts empty, and getQueryEstoque's
     * values are the first ones bound.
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
     * Keys are the first column of COLUMNSPRECOSUGERIDO; if a code comes back twice, the row read
     * last wins. The empresa of the first item filters every block. An empty list returns an empty
     * map without querying.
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
        // With 1950 items the loop builds [0,900) and [900,1800), and the tail check adds
        // [1800,1950).
        int quantidadeItensPorConsulta = 900;

        // splits the items into blocks of 900 to keep each query within SQLite's limits
        for (int blocos = 0; blocos < itens.size() / quantidadeItensPorConsulta; blocos++) {
            itensPorPedido.add(itens.subList(blocos * quantidadeItensPorConsulta, (blocos + 1) * quantidadeItensPorConsulta));
            // This step must equal quantidadeItensPorConsulta, or the tail block overlaps or skips
            // items.
            posProdutos += 900;
        }
        if (itens.size() > posProdutos) {
            // The blocks are subList views of itens, so itens must not change size until the
            // lookups finish.
            itensPorPedido.add(itens.subList(posProdutos, itens.size()));
        }

        Cursor c = null;
        for (List<BaseItemPedido> cada : itensPorPedido) {
            StringBuilder clausula = new StringBuilder();

            for (BaseItemPedido item : cada) {
                // Codes are escaped inline rather than bound, so the single ? in the statement is
                // always the empresa code.
                clausula.append("(PRO_CODIGO = " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getCodigoProduto())) +
                        ") OR ");
            }

            // drops the trailing "OR"
            if (clausula.length() > 0) {
                // The range removes just the two letters, leaving the surrounding spaces.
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
     * Turns a comma-separated list into one "?" per value and appends each value to param, so the
     * returned marks and the added values always line up. Values may be quoted with ' or ", and a
     * doubled quote stands for one quote character. Any text after a closing quote, up to the next
     * comma, is dropped. Unquoted values are trimmed; quoted ones are kept as written. For example
     * 'A''B', C ,"D" adds A'B, C and D and returns "?,?,?".
     */
    private static String listaParametros(String lista, List<String> param) {
        // A null list yields the SQL literal null, so "IN (null)" matches no row and no value is
        // bound.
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
                // An unterminated quote takes the rest of the string as the value.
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
     * The code is compared through lower(), which in SQLite folds only ASCII letters. Returns null
     * when no row matches.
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

}
