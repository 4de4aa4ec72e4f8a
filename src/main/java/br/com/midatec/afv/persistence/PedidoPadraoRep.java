/*
 * Reads the default order settings stored in GUA_PEDIDOPADRAO and turns the first row into a
 * Pedido. The company, order type, price table, payment form, payment condition and carrier on
 * that Pedido are looked up by code through the other repositories' singletons. getInstance keeps
 * one shared instance holding the application context, which bind passes to each of those lookups,
 * and callers read the default through getPedido.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.db.Repository;

import java.util.List;

public class PedidoPadraoRep extends Repository<Pedido>{

    public static final String TABLE = "GUA_PEDIDOPADRAO";

    public static final String KEY_EMPRESA   = 	"PPA_EMPRESA";
    public static final String KEY_TIPOPEDIDO   = 	"PPA_TIPOPEDIDO";
    public static final String KEY_FRETE   = 	    "PPA_FRETE";
    public static final String KEY_TABELAPRECOS  = 	"PPA_TABELAPRECOS";
    public static final String KEY_FORMAPAGAMENTO = 	"PPA_FORMAPAGAMENTO";
    public static final String KEY_CONDICAOPAGAMENTO  = 	"PPA_CONDICAOPAGAMENTO";
    public static final String KEY_TRANSPORTADORA  = 	"PPA_TRANSPORTADORA";
    public static final String KEY_FIDELIDADE  = 	"PPA_FIDELIDADE";

    public static final String[] COLUMNS = new String[]{
            KEY_EMPRESA,
            KEY_TIPOPEDIDO,
            KEY_FRETE,
            KEY_TABELAPRECOS,
            KEY_FORMAPAGAMENTO,
            KEY_CONDICAOPAGAMENTO,
            KEY_TRANSPORTADORA,
            KEY_FIDELIDADE
    };

    private static PedidoPadraoRep sInstance;

    private Context mContext;

    private PedidoPadraoRep(Context context){
        mContext = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity; a context passed after the first call is ignored.
     */
    public static synchronized PedidoPadraoRep getInstance(Context context){
        if (sInstance == null){
            sInstance = new PedidoPadraoRep(context.getApplicationContext());
        }

        return sInstance;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    public boolean insert(Pedido pedidoPadraoPadrao) {
        return false;
    }

    @Override
    public boolean update(Pedido pedidoPadraoPadrao) {
        return false;
    }

    @Override
    public boolean delete(Pedido pedidoPadraoPadrao) {
        return false;
    }

    @Override
    public List<Pedido> getAll() {
        return null;
    }

    @Override
    public Pedido getById(String id) {
        return null;
    }

    /**
     * Queries all rows with no filter or order and returns only the first, so if the table holds
     * several the choice follows SQLite's row order. Returns null on an empty table, and the
     * finally block closes the cursor even on the early return.
     */
    public Pedido getPedido(){
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE, COLUMNS, null, null,
                    null, null, null);

            while(cursor.moveToNext()){
                return bind(cursor);
            }

        } finally {
            close(cursor);
        }

        return null;
    }

    /**
     * Fidelidade and frete are copied as they are. The other six columns hold codes that each
     * repository's getById resolves to full objects, so one bind runs six further lookups while
     * this cursor is still open.
     */
    @Override
    protected Pedido bind(Cursor cursor) {
        Pedido pedido = new Pedido();
        pedido.setFidelidade(getDouble(cursor,KEY_FIDELIDADE));
        pedido.setFrete(getString(cursor,KEY_FRETE));

        String tipoPedido = getString(cursor,KEY_TIPOPEDIDO);
        String condPagto =  getString(cursor,KEY_CONDICAOPAGAMENTO);
        String empresa = getString(cursor,KEY_EMPRESA);
        String transportadora = getString(cursor,KEY_TRANSPORTADORA);
        String formaPagto = getString(cursor,KEY_FORMAPAGAMENTO);
        String tabPreco = getString(cursor,KEY_TABELAPRECOS);

        pedido.setFormaPagto(FormaPagamentoRep.getInstance(mContext).getById(formaPagto));
        pedido.setTransportadora(TransportadoraRep.getInstance(mContext).getById(transportadora));
        pedido.setTabelaPreco(TabelaPrecoRep.getInstance(mContext).getById(tabPreco));
        pedido.setCondicaoPagto(CondicaoPagamentoRep.getInstance(mContext).getById(condPagto));
        pedido.setEmpresa(EmpresaRep.getInstance(mContext).getById(empresa));
        pedido.setTipoPedido(TipoPedidoRep.getInstance(mContext).getById(tipoPedido));

        return pedido;
    }
}
