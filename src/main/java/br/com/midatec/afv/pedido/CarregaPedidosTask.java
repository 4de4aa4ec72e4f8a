/*
 * Loads one page of orders in the background, together with commission totals, and hands the
 * result to a listener. newInstance packs the search text, filter, type and paging values into the
 * fragment arguments. start adds the fragment without a view, so onCreate runs and launches the
 * Task. doInBackground reads those arguments and queries PedidoRep, and onPostExecute reports the
 * wrapper through mListener and then calls terminate.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.filtro.Filtro;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment2;
import br.com.midatec.util.ArrayUtil;
import br.com.midatec.util.MathUtil;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class CarregaPedidosTask extends TaskFragment2<CarregaPedidosTask.PedidoListWrapper> {

    private static final String ARG_QUERY = "arg_query";
    private static final String ARG_FILTRO = "arg_filtro";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_START = "arg_start";
    private static final String ARG_SEEK = "arg_seek";

    public static final String TAG = CarregaPedidosTask.class.toString();

    protected Exception mError;
    private List<Pedido> mPedidoList;
    private PedidoListWrapper mPedidoListWrapper;

    public CarregaPedidosTask() {
    }

    /**
     * query and type are optional: when they are absent no key is stored, so doInBackground reads
     * a null query and a type of -1. start and seek are always stored.
     */
    public static CarregaPedidosTask newInstance(String query, Filtro filtro, Integer type, int start, int seek) {
        Bundle arg = new Bundle();
        CarregaPedidosTask fragment = new CarregaPedidosTask();

        if(query != null) {
            arg.putString(ARG_QUERY, query);
        }
        arg.putParcelable(ARG_FILTRO, filtro);
        if(type != null) {
            arg.putInt(ARG_TYPE, type);
        }
        arg.putInt(ARG_START, start);
        arg.putInt(ARG_SEEK, seek);

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = new Task();
        mTask.execute();
    }

    /**
     * Adding the fragment under TAG is what starts the work, since the Task is created and
     * executed in onCreate.
     */
    public void start(FragmentManager fm) {
        fm.beginTransaction().add(this, TAG).commit();
    }

    private class Task extends Task2 {
        @Override
        protected void onPreExecute() {
            if(mListener != null) {
                mListener.onBegin(TAG);
            }
        }

        @Override
        protected PedidoListWrapper doInBackground(Void... aVoid) {
            int start = getArguments().getInt(ARG_START);
            int seek = getArguments().getInt(ARG_SEEK);
            String query = getArguments().getString(ARG_QUERY);
            Filtro filtro = getArguments().getParcelable(ARG_FILTRO);
            int tipo = getArguments().getInt(ARG_TYPE, -1);

            mPedidoListWrapper = new PedidoListWrapper();
            // Only this query receives start and seek; getValorByParam below is called without
            // them.
            mPedidoList = PedidoRep.getInstance(getContext()).getByParam(query, filtro, tipo, start, seek);

            List<PedidoRep.ValorPedidoWrap> valorList = PedidoRep.getInstance(getContext()).getValorByParam(query, filtro, tipo);
            // Collections2.transform gives a lazy view that pulls valorComissao out of each row of
            // valorList, and ArrayUtil.sum consumes that view directly without an intermediate
            // list.
            Double valorComissao = ArrayUtil.sum(Collections2.transform(valorList, new Function<PedidoRep.ValorPedidoWrap, Double>() {
                @Override
                public Double apply(PedidoRep.ValorPedidoWrap f) {
                    return f.valorComissao;
                }
            }));
            Double valorBase = ArrayUtil.sum(Collections2.transform(valorList, new Function<PedidoRep.ValorPedidoWrap, Double>() {
                @Override
                public Double apply(PedidoRep.ValorPedidoWrap f) {
                    return f.valorBaseComissao;
                }
            }));
            // Ratio rounded to 4 decimals, then scaled to a percentage. For example, 150 / 2000 =
            // 0.075 gives 7.5. A zero valorBase gives 0.
            Double valorMedio = valorBase == 0 ? 0d : (MathUtil.Arre((valorComissao / valorBase), 4)) * 100;
            mPedidoListWrapper.pedidoList = mPedidoList;
            mPedidoListWrapper.comissaoMedia = valorMedio;
            mPedidoListWrapper.valorList = new ArrayList<>();
            // The transformed view is copied into a new ArrayList, so valorList ends up holding
            // one valorPedido per row, no longer tied to the lazy view.
            mPedidoListWrapper.valorList.addAll(Collections2.transform(valorList, new Function<PedidoRep.ValorPedidoWrap, Double>() {
                @Override
                public Double apply(PedidoRep.ValorPedidoWrap f) {
                    return f.valorPedido;
                }
            }));
            return mPedidoListWrapper;
        }

        @Override
        protected void onPostExecute(PedidoListWrapper pedidoListWrapper) {
            if (mListener == null) {
                return;
            }
            // A null wrapper sends mError to onError instead; in either case terminate follows the
            // listener call.
            if (pedidoListWrapper != null) {
                mListener.onSuccess(TAG, pedidoListWrapper);
            } else {
                mListener.onError(TAG, mError);
            }
            terminate();
        }
    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to its CarregaPedidosTask. Only
     * pedidoList is public; comissaoMedia and valorList are package-private.
     */
    public class PedidoListWrapper {
        public List<Pedido> pedidoList;
        Double comissaoMedia;
        List<Double> valorList;
    }

    /**
     * Matches the calls Task makes on mListener (onBegin, onSuccess and onError), plus onUpdate,
     * which takes two Progress values.
     */
    public interface OnTaskListener<Result> {
        void onBegin(String tagTask);
        void onUpdate(Progress well, Progress bet);
        void onError(String tagTask, Exception e);
        void onSuccess(String tagTask, Result result);
    }
}
