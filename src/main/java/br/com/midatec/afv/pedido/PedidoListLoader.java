/*
 * Runs a filtered, paged order search on a loader worker thread and hands the result back wrapped
 * with a list of values. The search text, filter, search type, start and page size are fixed when
 * the loader is built. The loader keeps the last result and delivers it again without querying
 * when the loader restarts unchanged.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.persistence.PedidoRep;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsavel por consumo dos dados
 * vindos da consulta A tabela de pedido com filtros
 */
public class PedidoListLoader extends AsyncTaskLoader {

    public static final String SEEK = "seek";
    public static final String START = "start";

    //Constantes
    public final static String KEY = "search";
    public static final String FILTER = "filter";
    public static final String TYPE = "type";

    //variaveis internas
    private List<Pedido> mPedidoList;
    private List<Double> mValorList;
    private int mSearchType;
    private String mQuery;
    private int mStart;
    private int mSeek;

    /**
     * The filter object is passed through unchanged to the repository query.
     */
    private final Filtro mFilter;

    /**
     * Construtor da de query de pedido
     */
    public PedidoListLoader(Context context, String query, Filtro filtro, int type, int start, int seek) {
        super(context);
        this.mSearchType = type;
        this.mQuery = query;
        this.mStart = start;
        this.mSeek = seek;
        mFilter = filtro;
    }

    @Override
    protected void onStartLoading() {

        if (mPedidoList != null) {
            // Delivers the cached result at once. The wrapper is assigned in loadInBackground
            // before mPedidoList, so whenever the list is non-null the wrapper is set too.
            deliverResult(mPedidoListWrapper);
        }

        // Queries again only when a content change was signalled or nothing is cached yet. A null
        // result from the repository also leads to a new query on the next start.
        if (!takeContentChanged() && mPedidoList != null) {
            //Data is already in memory. Do not reload
            return;
        }

        forceLoad();
    }

    private PedidoListWrapper mPedidoListWrapper;

    @Override
    public PedidoListWrapper loadInBackground() {
        // Each load builds a new wrapper and a new empty value list, so the lists delivered
        // earlier are not changed.
        mPedidoListWrapper = new PedidoListWrapper();
        mValorList = new ArrayList<>();

        mPedidoList = PedidoRep.getInstance(getContext()).getByParam(mQuery, mFilter, mSearchType, mStart, mSeek);

        mPedidoListWrapper.pedidoList = mPedidoList;
        mPedidoListWrapper.valorList = mValorList;

        return mPedidoListWrapper;
    }

    public class PedidoListWrapper {
        List<Pedido> pedidoList;
        List<Double> valorList;
    }
}
