/*
 * Reads payment conditions from GUA_CONDPGTO and works out which of them an order may use.
 * getById, getCondicaoPagamento and getAll run direct queries. getCondicoesPagamentoPedido first
 * counts how many conditions are linked to the order type and to the payment form, picks one of
 * four queries from those two counts, and then narrows the loaded rows to the codes the customer
 * allows. Every query maps its rows through bind, and one shared instance comes from getInstance
 * built on the application context.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.db.Repository;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class CondicaoPagamentoRep extends Repository<CondicaoPagamento> {

    public static final String TABLE = "GUA_CONDPGTO";

    public static final String KEY_CODIGO = "CPG_CODIGO";
    public static final String KEY_DESCRICAO = "CPG_DESCRICAO";
    public static final String KEY_PRAZOMEDIO = "CPG_PRAZOMEDIO";
    public static final String KEY_INDICECONDPAGTO = "CPG_INDICECONDPAGTO";
    public static final String KEY_DESCONTO = "CPG_DESCONTO";
    public static final String KEY_PARCELAS = "CPG_PARCELAS";
    public static final String KEY_CONDICAOVENDA = "CPG_CONDICAOVENDA";
    public static final String KEY_PEDIDOMINIMO = "CPG_PEDIDOMINIMO";
    public static final String KEY_PARCELAMINIMA = "CPG_PARCELAMINIMA";
    public static final String KEY_COMISSAOADICIONAL = "CPG_COMISSAOADICIONAL";
    public static final String KEY_APLICAAFV = "CPG_APLICAAFV";
    public static final String KEY_DIFERENCIADA = "CPG_DIFERENCIADA";
    public static final String KEY_PRZMEDIOINICIAL = "CPG_PRZMEDIOINICIAL";
    public static final String KEY_PRZMEDIOFINAL = "CPG_PRZMEDIOFINAL";
    public static final String KEY_OBRIGACONDSENHA = "CPG_OBRIGACONDSENHA";
    public static final String KEY_PROPORCIONAL = "CPG_PROPORCIONAL";
    public static final String KEY_INDICECONDPAGTOFINAL = "CPG_INDICECONDPAGTOFINAL";
    public static final String KEY_VALIDALC = "CPG_VALIDALC";
    public static final String KEY_PEDIDOMINIMOENTRADAFUTURA = "CPG_PEDIDOMINIMOENTRADAFUTURA";
    public static final String KEY_PARCELAMINIMAENTRADAFUTURA = "CPG_PARCELAMINIMAENTRADAFUTURA";

    public static final String[] COLUMNS = new String[] {
            KEY_CODIGO,
            KEY_DESCRICAO,
            KEY_PRAZOMEDIO,
            KEY_INDICECONDPAGTO,
            KEY_DESCONTO,
            KEY_PARCELAS,
            KEY_CONDICAOVENDA,
            KEY_PEDIDOMINIMO,
            KEY_PARCELAMINIMA,
            KEY_COMISSAOADICIONAL,
            KEY_APLICAAFV,
            KEY_DIFERENCIADA,
            KEY_PRZMEDIOINICIAL,
            KEY_PRZMEDIOFINAL,
            KEY_OBRIGACONDSENHA,
            KEY_PROPORCIONAL,
            KEY_INDICECONDPAGTOFINAL,
            KEY_VALIDALC,
            KEY_PEDIDOMINIMOENTRADAFUTURA,
            KEY_PARCELAMINIMAENTRADAFUTURA
    };

    /**
     * Assigned once by the synchronized getInstance, on the first call, and reused for every later
     * call.
     */
    public static CondicaoPagamentoRep sInstance;
    private Context mContext;

    public static synchronized CondicaoPagamentoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CondicaoPagamentoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    private CondicaoPagamentoRep(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean insert(CondicaoPagamento obj) {
        return false;
    }

    @Override
    public boolean update(CondicaoPagamento obj) {
        return false;
    }

    @Override
    public boolean delete(CondicaoPagamento obj) {
        return false;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Tells whether a row with this code exists by loading it through getById. A null code gives
     * false without running a query.
     */
    public boolean existeCondicaoPagamento(String codigo) {
        CondicaoPagamento condicaoPagamento = getById(codigo);
        return condicaoPagamento != null;
    }

    @Override
    protected CondicaoPagamento bind(Cursor cursor) {

        // Builds a condition from the current cursor row. CPG_VALIDALC is the only column read
        // with a default argument, "S"; the other columns use the two-argument getters.
        return new CondicaoPagamento(
                getString(cursor, KEY_CODIGO),
                getString(cursor, KEY_DESCRICAO),
                getInt(cursor, KEY_PRAZOMEDIO),
                getDouble(cursor, KEY_INDICECONDPAGTO),
                getInt(cursor, KEY_PARCELAS),
                getString(cursor, KEY_CONDICAOVENDA),
                getDouble(cursor, KEY_PEDIDOMINIMO),
                getDouble(cursor, KEY_PARCELAMINIMA),
                getDouble(cursor, KEY_COMISSAOADICIONAL),
                getString(cursor, KEY_APLICAAFV),
                getString(cursor, KEY_DIFERENCIADA),
                getInt(cursor, KEY_PRZMEDIOINICIAL),
                getInt(cursor, KEY_PRZMEDIOFINAL),
                getString(cursor, KEY_OBRIGACONDSENHA),
                getString(cursor, KEY_PROPORCIONAL),
                getDouble(cursor, KEY_INDICECONDPAGTOFINAL),
                getString(cursor, KEY_VALIDALC, "S"),
                getDouble(cursor, KEY_PEDIDOMINIMOENTRADAFUTURA),
                getDouble(cursor, KEY_PARCELAMINIMAENTRADAFUTURA)
        );
    }

    @Override
    public CondicaoPagamento getById(String id) {

        // A null id returns null before any query runs.
        if (id == null) {
            return null;
        }

        String selection = KEY_CODIGO + " = ?";
        String[] parametros = new String [] {
                id
        };

        Cursor cursor = null;
        try {

            cursor = getReadDb().query(TABLE, COLUMNS, selection, parametros, null, null, null);

            // Only the first matching row is bound, so if a code appears more than once the other
            // rows are ignored.
            if (cursor.moveToNext()) {
                return bind(cursor);
            }

        } finally {
            close(cursor);
        }

        return null;
    }

    /**
     * Finds a condition whose average-term range contains prazoMedio, inclusive at both ends. With
     * 30, a row ranging 28 to 45 matches and so does one ranging 30 to 30, while one ranging 31 to
     * 60 does not. When ranges overlap, the first row returned wins; null means no range contains
     * the value.
     */
    public CondicaoPagamento getCondicaoPagamento(int prazoMedio)
    {
        CondicaoPagamento condicaoPagamento = null;
        Cursor cursor = null;

        String selection = KEY_PRZMEDIOINICIAL + " <= ?" +
                " and " +
                KEY_PRZMEDIOFINAL + " >= ?";

        String[] parametros = new String [] {
                String.valueOf(prazoMedio),
                String.valueOf(prazoMedio)
        };

        try {
            cursor = getReadDb().query(TABLE, COLUMNS, selection, parametros, null, null, null);
            if (cursor.moveToNext()) {
                condicaoPagamento = bind(cursor);
            }

        } finally {
            close(cursor);
        }

        return condicaoPagamento;
    }

    @Override
    public List<CondicaoPagamento> getAll() {

        List<CondicaoPagamento> allItens = new ArrayList<>();

        Cursor cursor = null;
        try {
            // With no selection every row is loaded, in the order the database returns them.
            cursor = getReadDb().query(TABLE, COLUMNS, null, null, null, null, null);
            while (cursor.moveToNext()) {
                allItens.add(bind(cursor));
            }
        } finally {
            close(cursor);
        }

        return allItens;
    }

    /**
     * Returns an empty list when the order type or payment form is missing. Otherwise it passes
     * their codes and the customer's allowed condition codes to the private overload.
     */
    public List<CondicaoPagamento> getCondicoesPagamentoPedido(TipoPedido tipoPedido, FormaPagamento formaPagto, Cliente cliente) {

        if (tipoPedido == null || formaPagto == null) {
            return new ArrayList<>();
        }

        return getCondicoesPagamentoPedido(
                tipoPedido.getCodigo(),
                formaPagto.getCodigo(),
                cliente.condicoesToList()
        );
    }

    /**
     * Runs in three steps: count the links, choose and run one query, then keep only the codes in
     * filteredList.
     */
    private List<CondicaoPagamento> getCondicoesPagamentoPedido(final String codigoTipoPedido, final String codigoFormaPagto, final List<String> filteredList) {

        final List<CondicaoPagamento> allItens = new ArrayList<>();
        // Selects the COLUMNS fields from every condition. It is used alone when neither the order
        // type nor the form has links, and as the head of the query when both do.
        final String selectCPFiltradas = "select " + getSelection(COLUMNS) + " from " + TABLE;

        // verifica se ha condicoes de pagto vinculadas ao tipo de pedido e a forma de pagto atuais
        String queryVerificaTotalVinculoTipoPedido =
                "   select " +
                "   (select count(TCP_CODIGOCONDPGTO) " +
                "    from GUA_TIPOPEDCONDPGTO " +
                "       where TCP_CODIGOTIPOPED = ?) " +
                "   as TIPOPEDCONDPGTO, " +
                "                                 " +
                "   (select count(FCP_CODIGOCONDPGTO) " +
                "    from GUA_FORMACONDPGTO " +
                "       where FCP_CODIGOFORMAPGTO = ?) " +
                "    as FORMACONDPGTO " +
                "                              ";

        // Parameters bind in order: the order type code for TIPOPEDCONDPGTO, then the form code
        // for FORMACONDPGTO.
        String[] paramsTipoPedido = new String[] {
                codigoTipoPedido, codigoFormaPagto
        };

        Cursor cursor = getReadDb().rawQuery(queryVerificaTotalVinculoTipoPedido, paramsTipoPedido);
        // The outer select has no FROM clause, so it yields exactly one row holding both counts,
        // and moveToFirst lands on it.
        cursor.moveToFirst();

        String query = "";
        // Both counts are above zero, so only conditions linked to both the order type and the
        // form are kept. For example, if the type links 01 and 02 and the form links 02 and 03,
        // only 02 is loaded.
        if (cursor.getInt(cursor.getColumnIndex("TIPOPEDCONDPGTO")) > 0
                && cursor.getInt(cursor.getColumnIndex("FORMACONDPGTO")) > 0) {

            query = selectCPFiltradas +
                    "  where exists (select T.TCP_CODIGOCONDPGTO " +
                    "                                  from GUA_TIPOPEDCONDPGTO T " +
                    "                                 where T.TCP_CODIGOTIPOPED = :tipopedido " +
                    "                      and T.TCP_CODIGOCONDPGTO = CPG_CODIGO) " +
                    "     and exists (select F.FCP_CODIGOCONDPGTO " +
                    "                                  from GUA_FORMACONDPGTO F " +
                    "                                  where F.FCP_CODIGOFORMAPGTO = :formapagto " +
                    "                    and F.FCP_CODIGOCONDPGTO  = CPG_CODIGO) " +
                    "";

            // The codes go into the SQL text as quoted literals with each single quote doubled, so
            // a code O'K becomes 'O''K'.
            query = query.replace(":tipopedido", "'" + codigoTipoPedido.replace("'", "''") + "'");
            query = query.replace(":formapagto", "'" + codigoFormaPagto.replace("'", "''") + "'");

        } else if (cursor.getInt(cursor.getColumnIndex("TIPOPEDCONDPGTO")) > 0) {
            // Only the order type has links, so the conditions linked to it are loaded and the
            // payment form places no limit.
            query = "select * from " + TABLE +
                    " where " + KEY_CODIGO + " in (select c." + KEY_CODIGO + "   " +
                    "   from GUA_TIPOPEDCONDPGTO t " +
                    "                                        " +
                    " inner join " + TABLE + " c on (c." + KEY_CODIGO + " = t.TCP_CODIGOCONDPGTO)  " +
                    " where t.TCP_CODIGOTIPOPED = :tipopedido " +
                    ")                          " +
                    "               ";

            query = query.replace(":tipopedido", "'" + codigoTipoPedido.replace("'", "''") + "'");

        } else if (cursor.getInt(cursor.getColumnIndex("FORMACONDPGTO")) > 0) {

            // Only the payment form has links, so the conditions linked to it are loaded and the
            // order type places no limit.
            query = " select * from " + TABLE +
                    " where " + KEY_CODIGO + " in (select c." + KEY_CODIGO + "   " +
                    "   from GUA_FORMACONDPGTO f " +
                    "                             " +
                    " inner join " + TABLE + " c on (c." + KEY_CODIGO + " = f.FCP_CODIGOCONDPGTO)  " +
                    " where f.FCP_CODIGOFORMAPGTO = :formapagto " +
                    " )          " +
                    "";

            query = query.replace(":formapagto", "'" + codigoFormaPagto.replace("'", "''") + "'");

        } else {
            // Neither has links, so every condition is a candidate before the customer filter
            // runs.
            query = selectCPFiltradas;
        }

        // Appended to whichever query was chosen, so results always come back in rowid order.
        query += " ORDER BY rowid ";
        // The count cursor is closed here because both counts have already been read into the
        // choice of query.
        cursor.close();

        Cursor queryCursor = null;
        try {

            queryCursor = getReadDb().rawQuery(query, null);
            while (queryCursor.moveToNext()) {

                allItens.add(bind(queryCursor));
            }
        } finally {
            close(queryCursor);
        }

        // Collections2.filter returns a filtered view, so the result is copied into a new
        // ArrayList. For example, with customer codes ["01"] and loaded conditions 01 and 02, only
        // 01 remains; with an empty customer list, both remain.
        return new ArrayList<>(Collections2.filter(allItens, new Predicate<CondicaoPagamento>() {

            @Override
            public boolean apply(CondicaoPagamento itemAllList) {
                /*
                 * filtra usando o itemAllList pois ele é a condicao de pagto completa
                 * a condicao passada no metodo é apenas a condicao do cliente
                 * usa-se a condicao do cliente para buscar qual condicao do pedido o mesmo pode acessar;
                 * lista do cliente vazia libera todas as condicoes
                 */
                return filteredList.isEmpty() || filteredList.contains(itemAllList.getCodigo());
            }
        }));
    }
}
