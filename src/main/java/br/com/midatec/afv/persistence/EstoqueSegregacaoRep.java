/*
 * Computes a product's stock within one segregation code from GUA_ESTOQUEEMPRESASEGREGACAO. The
 * stock can be limited to locations mapped to the order type and praça and reduced by segregated
 * quantities on pending orders. A lazily created singleton reads through the GuaApp application
 * instance. hasEstoquePorSegregacao tells callers whether the segregation table has any rows.
 * getEstoque builds one SQL expression and its bind list together, so their orders line up.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Estoque;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.db.Repository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EstoqueSegregacaoRep extends Repository<Estoque> {

    private static EstoqueSegregacaoRep sInstance;

    /**
     * Locks on the class object so concurrent first calls create only one instance.
     */
    public static EstoqueSegregacaoRep getInstance() {
        synchronized (EstoqueSegregacaoRep.class) {
            if (sInstance == null) {
                sInstance = new EstoqueSegregacaoRep();
            }
            return sInstance;
        }
    }

    private EstoqueSegregacaoRep() {

    }

    @Override
    protected Estoque bind(Cursor cursor) {
        return null;
    }

    @Override
    protected Context getContext() {
        // Returns the application instance instead of a stored context, so the singleton holds no
        // context of its own.
        return GuaApp.getInstance();
    }

    @Override
    public boolean insert(Estoque entity) {
        return false;
    }

    @Override
    public boolean update(Estoque entity) {
        return false;
    }

    @Override
    public boolean delete(Estoque entity) {
        return false;
    }

    @Override
    public List<Estoque> getAll() {
        return null;
    }

    @Override
    public Estoque getById(String id) {
        return null;
    }

    /**
     * True when the segregation stock table has any row. count(*) always yields one row.
     */
    public boolean hasEstoquePorSegregacao() {

        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery("select count(*) AS COUNT from GUA_ESTOQUEEMPRESASEGREGACAO", null);

            if (cursor.moveToNext()) {
                return getInt(cursor, "COUNT") > 0;
            }
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * Builds "select (stock - pending) as ESTOQUE" with no FROM, so exactly one row comes back,
     * and both parts use COALESCE so neither is NULL. Values go into args in the same order as the
     * placeholders in the final text: the stock part first, then the pending part.
     */
    public double getEstoque(String codEmpresa, String codProduto,
                             String codTipoPedido, int prac, String numPedido, String codSegregacao) {

        List<String> args = new ArrayList<>();
        String sql;

        // These three bind the company, product and segregation, which both stock forms take as
        // their first three placeholders.
        args.add(codEmpresa);
        args.add(codProduto);
        args.add(codSegregacao);

        String estoqueSql;
        // With the parameter on, only locations mapped to the order type, company and praça count.
        // prac is bound twice as text, once for the (? = 2) test and once for the exact TPE_PRACA
        // match.
        if (Param.getParam().isUtilizaEstoquePorTipoPedido()) {
            estoqueSql = "" +
                    "(SELECT coalesce(sum(ess_estoque),0) " +
                    "                    FROM GUA_ESTOQUEEMPRESASEGREGACAO E " +
                    "                         WHERE E.ESS_EMPRESA           = ? " +
                    "                             AND E.ESS_CODIGOPRODUTO	 = ? " +
                    "                             AND E.ESS_CODIGOSEGREGACAO	 = ? " +
                    "                             AND E.ESS_LOCALESTOQUE IN (select T.TPE_LOCALESTOQUE " +
                    "                                              from GUA_TIPOPEDIDOESTOQUE T " +
                    "                                               where T.TPE_TIPOPEDIDO = ? " +
                    "                                                    and T.TPE_EMPRESA =  ? " +
                    "                                                      and (((? = 2) " +
                    "                                                              AND (T.TPE_PRACA IN (1, 3))) " +
                    "                                                        OR (T.TPE_PRACA = ?))))" +
                    "";
            args.add(codTipoPedido);
            args.add(codEmpresa);
            args.add(String.valueOf(prac));
            args.add(String.valueOf(prac));
        } else {

            estoqueSql =
                    "(select coalesce(sum(ESS_ESTOQUE),0) " +
                            "                              from GUA_ESTOQUEEMPRESASEGREGACAO " +
                            "                                            where ESS_EMPRESA = ? " +
                            "                                           and ESS_CODIGOPRODUTO  = ? " +
                            "                                    AND ESS_CODIGOSEGREGACAO = ?)" +
                            "                              ";
        }

        String pedidosSql;
        // The pending quantity is the segregated item quantity times package size. It covers
        // unsent, recoverable or sent-status orders that are not quotes, for this product, company
        // and segregation. Example: 50 in stock and 12 pending gives 38.
        if (Param.getParam().isMovimentaEstoqueLocal()) {

            // Added before the inner branch because both pending forms start with the product,
            // company and segregation placeholders.
            args.add(codProduto);
            args.add(codEmpresa);
            args.add(codSegregacao);
            // With an order number, that order is left out of the pending sum so its own items do
            // not count against it. The number is the last value bound.
            if (!StringUtils.isNullOrEmpty(numPedido)) {
                pedidosSql =
                        "(SELECT COALESCE(SUM(PIS_QUANTIDADE * HPI_QTDEEMBALAGEM),0) " +
                                " FROM GUA_HISTPEDITENS " +
                                " INNER JOIN " +
                                "      GUA_HISTPEDCAB ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND " +
                                "                         HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND " +
                                "                         HPI_CODIGOEMPRESA = HPC_EMPRESA) " +
                                " INNER JOIN " +
                                "      GUA_HISTPEDITENSSEGREGACAO  " +
                                " ON (HPI_NUMPEDIDOEMP = PIS_NUMPEDIDO AND " +
                                "         HPI_CODIGOPRODUTO = PIS_CODIGOPRODUTO AND " +
                                "         HPI_CODIGOTIPOPEDIDO = PIS_CODIGOTIPOPEDIDO AND " +
                                "         HPI_CODIGOEMPRESA = PIS_CODIGOEMPRESA) " +
                                " WHERE ((HPC_ENVIADO = 'N') OR " +
                                "        (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S') OR " +
                                "        (HPC_ENVIADO = 'S' AND HPC_STATUSPEDIDO = 'ENVIADO')) " +
                                "  AND HPI_CODIGOPRODUTO = ? AND HPC_EMPRESA = ? " +
                                "  AND HPC_ORCAMENTO = 'N' AND PIS_CODIGOSEGREGACAO = ? :pedido)";

                pedidosSql = pedidosSql.replace(":pedido", "AND HPC_NUMPEDIDOEMP <> ?");

                args.add(numPedido);

            } else {
                pedidosSql =
                        "(SELECT COALESCE(SUM(PIS_QUANTIDADE * HPI_QTDEEMBALAGEM),0) " +
                                " FROM GUA_HISTPEDITENS " +
                                " INNER JOIN " +
                                "      GUA_HISTPEDCAB ON (HPI_NUMPEDIDOEMP = HPC_NUMPEDIDOEMP AND " +
                                "                         HPI_CODIGOTIPOPEDIDO = HPC_CODIGOTIPOPEDIDO AND " +
                                "                         HPI_CODIGOEMPRESA = HPC_EMPRESA) " +
                                " INNER JOIN " +
                                "      GUA_HISTPEDITENSSEGREGACAO  " +
                                " ON (HPI_NUMPEDIDOEMP = PIS_NUMPEDIDO AND " +
                                "         HPI_CODIGOPRODUTO = PIS_CODIGOPRODUTO AND " +
                                "         HPI_CODIGOTIPOPEDIDO = PIS_CODIGOTIPOPEDIDO AND " +
                                "         HPI_CODIGOEMPRESA = PIS_CODIGOEMPRESA) " +
                                " WHERE ((HPC_ENVIADO = 'N') OR " +
                                "        (HPC_ENVIADO = 'S' AND HPC_RECUPERAR = 'S') OR " +
                                "        (HPC_ENVIADO = 'S' AND HPC_STATUSPEDIDO = 'ENVIADO')) " +
                                "  AND HPI_CODIGOPRODUTO = ? AND HPC_EMPRESA = ? " +
                                "  AND HPC_ORCAMENTO = 'N' AND PIS_CODIGOSEGREGACAO = ? :pedido)";

                pedidosSql = pedidosSql.replace(":pedido", "");
            }

        } else {
            // With movement off, nothing is subtracted.
            pedidosSql = "0";
        }

        sql =
                "select (" + estoqueSql + " - " + pedidosSql + ") as ESTOQUE ";

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, args.toArray(new String[]{}));
            // The single row carries the result. The 0D after the try only covers an empty cursor.
            if (cursor.moveToNext()) {
                return cursor.getDouble(0);
            }
        } finally {
            close(cursor);
        }

        return 0D;
    }
}
