package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Read-only queries over GUA_PRODUTOS and related tables. Every method closes its cursor in
 * finally.
 */
public class ProdutoRep extends Repository<Produto> {

    private Context mContext;


    public HashSet<String> getAllCortadosSet(String codigoCliente, Empresa empresa, TipoPedido tipoPedido, double fidelidade, String codigoTabela) {
        HashSet<String> produtos = new HashSet<>();

        // With no client or no company, the result is an empty set and no query runs.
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

            // getQueryEstoque appends its own arguments to whereArgs. They must come before the
            // two company codes added below, because the stock expression sits in the select list,
            // ahead of the WHERE placeholders.
            String selectEstoque = estoqueRepository.getQueryEstoque(whereArgs,
                    empresa.getCodigo(),
                    praca,
                    tipoPedidoStr,
                    codigoTabela);

            // The first company code binds HPC_EMPRESA in the inner subquery and the second binds
            // PRO_CODIGOEMPRESA. Both values are the same, but each placeholder needs its own
            // entry.
            whereArgs.add(empresa.getCodigo());
            whereArgs.add(empresa.getCodigo());

            // For each client, the inner select takes the order with the latest HPC_DTPEDIDO among
            // sent, non-cancelled sale orders that have cuts. SQLite fills the bare column from
            // the row holding the MAX. ESTOQUE is the select-list alias, which SQLite accepts in
            // WHERE.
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

    public List<Produto> getAllLegenda(String codigoTabela,
                                       String codigoEmpresa,
                                       TipoPedido tipoPedido,
                                       double fidelidade,
                                       Produto.STATUS status,
                                       String group) {
        // Same as the full overload, with null as the last argument.
        return getAllLegenda(codigoTabela, codigoEmpresa, tipoPedido, fidelidade, status, group, null);
    }

    public HashSet<String> getAllLegendaSet(String codigoEmpresa, Produto.STATUS status) {
        HashSet<String> codigos = new HashSet<>();
        Cursor c = null;

        try {
            // PRO_STATUS is compared to status.toString(), so the stored values must match the
            // enum's string form.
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
        List<Produto> produtos = new ArrayList<>();

        // With no items, an empty list is returned before any cursor is opened.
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
            whereArgs.add(codigoTabelaPreco);
            whereArgs.add(codigoTabelaPreco);

            //faixa e estoque
            String tipoPedidoStr = "";
            String praca = "";
            // The count query runs only with an order type and a non-negative fidelidade.
            // Otherwise c stays null and the plain stock sum over all locations is used.
            if(pedido.getTipoPedido() != null && pedido.getFidelidade() >= 0) {

                if(pedido.getTipoPedido() != null){
                    tipoPedidoStr = pedido.getTipoPedido().getCodigo();
                }

                praca = String.valueOf(Fidelidade.getPraca(pedido.getFidelidade()));

                // If GUA_TIPOPEDIDOESTOQUE has any rows, stock is summed only over the locations
                // mapped to this order type. If it is empty, all locations of the company count.
                c = getReadDb().rawQuery("select count(*) from GUA_TIPOPEDIDOESTOQUE", null);
            }

            String selectEstoque = "";
            // Placeholders in this expression, in order: order type, praca, praca. The three
            // whereArgs.add calls below must keep that order.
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

            // This closes the count cursor before c is reused for the main query. The finally
            // block only ever sees the last cursor.
            close(c);


            // Both branches end up under the same ESTOQUE alias, so the bind code can read one
            // column name.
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
            // This follows the same stock rule as getAllPorPedido. There are no table-code
            // arguments here, so the stock arguments come first and the company code last.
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

            // This closes the count cursor before c is reassigned for the main query.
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

        return getAllPrecoSugerido(empresa, tipoPedido, fidelidade, codigoTabela, priorizarSegregacao, -1, codigoSegmento, cliente, pedido);

    }

    /**
     * Busca os códigos dos produtos de pedidos de venda faturados no histórico de um cliente.
     *
     * @param codigoCliente Código do Cliente
     * @return Lista de códigos de produtos
     */
    public ArrayList<String> getAllProdutosHisPedItens(String codigoCliente) {
        ArrayList<String> codigosProdutos = new ArrayList<>();

        String TAP_VENDA_ = "S";

        // There is no DISTINCT, so a product code appears once per matching history line, in
        // ascending order.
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

    public List<Produto> getAllUltimoPedidoClientesMultiloja(List<Cliente> clientes, TabelaPrecos tabelaPrecos) {

        // Duplicates across clients are dropped only as far as Produto's equals and hashCode see
        // them as equal. The HashSet also discards client order.
        HashSet<Produto> produtos = new HashSet<>();

        for (Cliente cliente : clientes) {
            Pedido pedido = PedidoRep.getInstance().getUltimoPedido(cliente, null);

            // A client with no last order adds nothing.
            if (pedido != null) {
                List<ItemPedido> itensDoPedido = ItemPedidoRep.getInstance().getAllPorPedido(pedido);
                pedido.setItens(itensDoPedido);
                // This forces the given price table, so all clients' products are priced against
                // one table rather than the one on each last order.
                pedido.setTabelaPreco(tabelaPrecos);

                List<Produto> produtoslPedido = ProdutoRep.getInstance(getContext()).getAllPorPedido(pedido);
                if (produtoslPedido != null) {
                    produtos.addAll(produtoslPedido);
                }
            }
        }

        return new ArrayList<>(produtos);
    }

    public List<Produto> getAlsoEvaluateProducts(Produto produto) {
        return getRecommendationsByType(produto, 2);
    }

    public List<Produto> getBuyTogetherProducts(Produto produto) {
        return getRecommendationsByType(produto, 1);
    }

    public HashMap<String, String> getCodigoFornecedor(List<ItemPedido> items) {
        HashMap<String, String> codigosFornecedor = new HashMap<>();

        // An empty item list returns an empty map and avoids running an empty IN ().
        if (items.isEmpty()) {
            return codigosFornecedor;
        }

        // This builds a quoted list with single quotes doubled. For example, codes A and O'B
        // become 'A','O''B'.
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

        // There is no company filter. A code present in several companies keeps whichever row the
        // cursor returns last.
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
        ArrayList<String> codigos = new ArrayList<>();
        Cursor c = null;
        try {
            // DISTINCT and no company filter: codes come from the client's history across every
            // company.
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
        // Uses the company code from the global parameters.
        return getDetalhes(produto, br.com.midatec.afv.parametro.Param.getParam().getCodigoEmpresa());
    }

    public HashSet<String> getEstoqueCliente(Pedido pedido, String dataEstoque) {
        HashSet<String> produtos = new HashSet<>();
        Cursor c = null;
        // pedido must have a client and a company. dataEstoque is compared to EST_DATA by plain
        // equality.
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
        Cursor c = null;
        try {
            String query = "SELECT PRO_ESTOQUEMINIMO" +
                    " FROM GUA_PRODUTOS" +
                    " WHERE PRO_CODIGO = ? AND PRO_CODIGOEMPRESA = ?";

            c = getReadDb().rawQuery(query, new String[]{codigoProduto, codigoEmpresa});

            // This returns 0 when no product matches the code and company.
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
        List<Produto> produtos = new ArrayList<>();

        List<String> whereArgs = new ArrayList<>();
        whereArgs.add(codigoEmpresa);

        String condicao = " select date((select max(HPI_DTPEDIDO) " +
                " from GUA_HISTPEDITENS I " +
                " where HPI_CODIGOPRODUTO = PRO_CODIGO and " +
                " HPI_CODIGOEMPRESA = PRO_CODIGOEMPRESA)) as DATAULTIMOPEDIDO," +

                EstoqueRep.getInstance(getContext()).getQueryEstoque(whereArgs, codigoEmpresa, "", "", "") + ", "
                + getSelection(COLUMNS_INATIVIDADAE) +
                " from GUA_PRODUTOS where  PRO_CODIGOEMPRESA = ?" +
                " and ( :where or (DATAULTIMOPEDIDO is null)) " +
                "  order by DATAULTIMOPEDIDO desc, PRO_DESCRICAO ";

        if (meses < 0) {
            // (1 = 1) keeps the OR clause valid, so every product of the company is returned.
            condicao = condicao.replace(":where", " (1 = 1) ");
        } else {
            // For meses > 0 in month M, the window runs from the first day of M minus meses to the
            // last day of M-1. For example, meses = 2 covers M-2 and M-1 but not M. For meses = 0
            // it covers all of month M. 'now' is evaluated in UTC.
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

}
