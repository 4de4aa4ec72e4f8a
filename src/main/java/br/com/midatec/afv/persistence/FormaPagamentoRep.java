/*
 * Reads payment methods from GUA_FORMAPAGTO by code, as a full list, or as the subset allowed for
 * an order. For an order, the client's and the order type's code lists are normalised, split,
 * reduced to their shared codes when both are present, and turned into a parameterised IN filter
 * alongside a company filter. Each row is mapped by bind, which reads columns by name and
 * tolerates a missing or unknown payment type. Writes are answered with false without touching the
 * database, and one instance is shared through getInstance.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.db.Repository;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FormaPagamentoRep extends Repository<FormaPagamento> {

    public static final String TABLE = "GUA_FORMAPAGTO";
    public static final String KEY_CODIGO = "FPG_CODIGO";
    public static final String KEY_DESCRICAO = "FPG_DESCRICAO";
    public static final String KEY_PRAZOMAXIMO = "FPG_PRAZOMAXIMO";
    public static final String KEY_VALORMINIMOPEDIDO = "FPG_VALORMINIMOPEDIDO";
    public static final String KEY_PERCDESCONTO = "FPG_PERCDESCONTO";
    public static final String KEY_PERCCOMISSAO = "FPG_PERCCOMISSAO";
    public static final String KEY_VALORMINIMOPARC = "FPG_VALORMINIMOPARC";
    public static final String KEY_QTPARCELAMAX = "FPG_QTPARCELAMAX";
    public static final String KEY_PRACA = "FPG_PRACA";
    public static final String KEY_EMPRESAS = "FPG_EMPRESAS";
    public static final String KEY_TAXAFINANCEIRA = "FPG_TAXAFINANCEIRA";
    public static final String KEY_TIPOFORMA = "FPG_TIPOFORMA";
    public static final String KEY_VALORMINIMOPEDIDOENTRADAFUTURA = "FPG_VALORMINIMOPEDIDOENTRADAFUTURA";
    public static final String KEY_VALORMINIMOPARCENTRADAFUTURA = "FPG_VALORMINIMOPARCENTRADAFUTURA";

    /**
     * Projection used by every query here; bind reads these columns by name, so each one it needs
     * must stay listed.
     */
    public static final String[] COLUMNS = new String[]{
            KEY_CODIGO, KEY_DESCRICAO, KEY_PRAZOMAXIMO, KEY_VALORMINIMOPEDIDO,
            KEY_PERCDESCONTO, KEY_PERCCOMISSAO, KEY_VALORMINIMOPARC, KEY_QTPARCELAMAX,
            KEY_PRACA, KEY_EMPRESAS, KEY_TAXAFINANCEIRA, KEY_TIPOFORMA,
            KEY_VALORMINIMOPEDIDOENTRADAFUTURA, KEY_VALORMINIMOPARCENTRADAFUTURA
    };

    private static FormaPagamentoRep sInstance;
    private Context mContext;

    private FormaPagamentoRep(Context context) {
        mContext = context;
    }

    /**
     * One shared instance per process, built on the application context so no Activity is
     * retained.
     */
    public static synchronized FormaPagamentoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FormaPagamentoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public boolean insert(FormaPagamento dados) {
        return false;
    }

    @Override
    public boolean update(FormaPagamento dados) {
        return false;
    }

    @Override
    public boolean delete(FormaPagamento dados) {
        return false;
    }

    /**
     * True only when getById finds a row; a null code gives false because getById returns null for
     * it.
     */
    public boolean existeFormaPagamento(String sCodigo) {
        FormaPagamento formaPagamento = getById(sCodigo);
        return (formaPagamento != null);
    }

    /**
     * Null id short-circuits to null without a query; when several rows share the code, only the
     * first is returned.
     */
    @Override
    public FormaPagamento getById(String id) {
        if (id == null) return null;
        String[] whereArgs = new String[]{id};
        String whereClause = KEY_CODIGO + " = ?";
        FormaPagamento retorno = null;
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, whereClause, whereArgs, null, null, null);
            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }
        return retorno;
    }

    /**
     * Unfiltered and unordered: every row of the table is bound, then the cursor is closed after
     * the loop.
     */
    @Override
    public List<FormaPagamento> getAll() {
        String table = TABLE;
        String whereClause = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String[] whereArgs = null;

        List<FormaPagamento> retorno = new ArrayList<>();
        Cursor cursor = getReadDb().query(table, COLUMNS, whereClause, whereArgs, groupBy, having, orderBy);
        while (cursor.moveToNext()) {
            retorno.add(bind(cursor));
        }
        cursor.close();
        return retorno;

    }

    /**
     * Both client and tipoPedido are dereferenced directly, so neither may be null; their code
     * lists drive the filter built below.
     */
    public List<FormaPagamento> getFormasPagamentoPedido(Cliente cliente, TipoPedido tipoPedido, String empresa) {
           return getFormasPagamentoPedido(cliente.getFormasPagamentos(), tipoPedido.getFormasPagamento(), empresa);
    }

    private List<FormaPagamento> getFormasPagamentoPedido(String formasPagamentosCliente, String formasPagamentosTipoPedido, String empresa) {
        String table = TABLE;
        // Normalises a list such as "01;02;" to "01,02," and then "01,02"; a null list becomes ""
        // and adds no codes.
        String codigosFormasPagamentosCliente = formasPagamentosCliente != null ? formasPagamentosCliente : "";
        if (codigosFormasPagamentosCliente.contains(";")) {
            codigosFormasPagamentosCliente = codigosFormasPagamentosCliente.replace(';',',');
        }
        if (codigosFormasPagamentosCliente.trim().endsWith(",")) {
            codigosFormasPagamentosCliente = codigosFormasPagamentosCliente.substring(0, codigosFormasPagamentosCliente.length() - 1);
        }
        String codigosFormasPagamentosTipoPedido = formasPagamentosTipoPedido != null ? formasPagamentosTipoPedido : "";
        if (codigosFormasPagamentosTipoPedido.contains(";")) {
            codigosFormasPagamentosTipoPedido = codigosFormasPagamentosTipoPedido.replace(';',',');
        }
        if (codigosFormasPagamentosTipoPedido.trim().endsWith(",")) {
            codigosFormasPagamentosTipoPedido = codigosFormasPagamentosTipoPedido.substring(0, codigosFormasPagamentosTipoPedido.length() - 1);
        }
        // split with limit -1 keeps empty pieces, which is why the trailing separator is cut
        // first; an empty string is never split, so an empty list means no restriction from that
        // side.
        List<String> codigos = new ArrayList<>();
        if (codigosFormasPagamentosCliente.length() > 0) {
            codigos.addAll(Arrays.asList(codigosFormasPagamentosCliente.trim().split(",", -1)));
        }
        List<String> codigos1 = new ArrayList<>();
        if (codigosFormasPagamentosTipoPedido.length() > 0) {
            codigos1.addAll(Arrays.asList(codigosFormasPagamentosTipoPedido.trim().split(",", -1)));
        }
        List<String> args = new ArrayList<>();
        // Company filter: a row passes when FPG_EMPRESAS is empty or contains the company code
        // followed by a semicolon, e.g. company "3" is matched by the pattern "%3;%".
        args.add("%" + empresa + ";%");
        String whereClause = " ((" + KEY_EMPRESAS + " = '') or (" + KEY_EMPRESAS + " like ?)) ";
        // When both sides list codes only their shared codes pass, e.g. client "01,02,03" and
        // order type "02,04" give ["02"] and "FPG_CODIGO in (?)". With no shared code,
        // placeholders(0) yields "in ()", which SQLite treats as matching no row.
        if (!codigos.isEmpty() && !codigos1.isEmpty()) {
            List<String> intersection = new ArrayList<>(codigos);
            intersection.retainAll(codigos1);
            whereClause = whereClause + " AND " + KEY_CODIGO + " in (" + placeholders(intersection.size()) + ")";
            args.addAll(intersection);
        } else if (!codigos.isEmpty()) {
            whereClause = whereClause + " AND " + KEY_CODIGO + " in (" + placeholders(codigos.size()) + ")";
            args.addAll(codigos);
        } else if (!codigos1.isEmpty()) {
            whereClause = whereClause + " AND " + KEY_CODIGO + " in (" + placeholders(codigos1.size()) + ")";
            args.addAll(codigos1);
        }
        String[] whereArgs = args.toArray(new String[0]);
        String groupBy = null;
        String having = null;
        String orderBy = null;

        List<FormaPagamento> retorno = new ArrayList<>();
        // Arguments are passed in the order their placeholders appear: the company pattern first,
        // then the codes.
        Cursor cursor = getReadDb().query(table, COLUMNS, whereClause, whereArgs, groupBy, having, orderBy);
        while (cursor.moveToNext()) {
            retorno.add(bind(cursor));
        }
        cursor.close();
        return retorno;

    }

    /**
     * Builds a comma-separated run of bind markers, e.g. 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected FormaPagamento bind(Cursor cursor) {
        // valueOf throws for a null or unknown name; both cases are caught, so the payment type
        // stays null rather than failing the whole read.
        FormaPagamento.TipoForma tipo = null;
        String sTipo = getString(cursor, KEY_TIPOFORMA);
        try {
            tipo = FormaPagamento.TipoForma.valueOf(sTipo);
        }
        catch(Exception e) {
            //tipo ausente ou invalido: fica nulo
        }

        // Arguments follow the FormaPagamento constructor's order; FPG_EMPRESAS is selected but
        // not passed, since it is used only in the WHERE clause.
        return new FormaPagamento(
                getString(cursor, KEY_CODIGO),
                getString(cursor, KEY_DESCRICAO),
                getInt(cursor, KEY_PRAZOMAXIMO),
                getDouble(cursor, KEY_VALORMINIMOPEDIDO),
                getDouble(cursor, KEY_PERCDESCONTO),
                getDouble(cursor, KEY_PERCCOMISSAO),
                getDouble(cursor, KEY_VALORMINIMOPARC),
                getInt(cursor, KEY_QTPARCELAMAX),
                getString(cursor, KEY_PRACA),
                getDouble(cursor, KEY_TAXAFINANCEIRA),
                tipo,
                getDouble(cursor, KEY_VALORMINIMOPEDIDOENTRADAFUTURA),
                getDouble(cursor, KEY_VALORMINIMOPARCENTRADAFUTURA));
    }
}
