/*
 * Runs a cube query off the main thread. newInstance packs the step list, filter, order-type codes
 * and status codes into the fragment arguments, and onCreate starts an AsyncTask with them. The
 * task loads the items and the positivation count from CuboRep, totals them into a Cubo and hands
 * it to the listener before terminating the fragment. Destroying the fragment cancels a running
 * task.
 */
package br.com.midatec.afv.cubo.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.dados.Cubo;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.afv.dados.Step;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class CuboTaskFragment extends TaskFragment {

    public static final int TASK_ID = 1;
    private static final String KEY_STEP_LIST = "step_list";
    private static final String KEY_FILTRO = "filtro";
    private static final String KEY_CODIGO_TIPO_PEDIDO = "codigo_tipo_pedido";
    private static final String KEY_SITUACOES_PEDIDO = "situacoes_pedido";
    private Task mTask;

    /**
     * The lists are cast to ArrayList for the Bundle, so callers must pass ArrayList instances or
     * a ClassCastException follows.
     */
    public static CuboTaskFragment newInstance(List<Step> stepList, Filtro filtro, List<String> codigoTipoPedido, List<String> situacoesPedido) {
        CuboTaskFragment fragment = new CuboTaskFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_STEP_LIST, (ArrayList<? extends Parcelable>) stepList);
        args.putParcelable(KEY_FILTRO, filtro);
        args.putStringArrayList(KEY_CODIGO_TIPO_PEDIDO, (ArrayList<String>) codigoTipoPedido);
        args.putStringArrayList(KEY_SITUACOES_PEDIDO, (ArrayList<String>) situacoesPedido);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts; a task still PENDING or already FINISHED reports false,
        // and cancel() then does nothing.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is captured when the task is built, so the task reports to whatever
        // mListener held at onCreate.
        mTask = new Task(mListener);

        ArrayList<Step> stepList = getArguments().getParcelableArrayList(KEY_STEP_LIST);

        mTask.execute(stepList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancel();
    }

    private class Task extends AsyncTask<List<Step>, Void, Cubo> {

        private final OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected Cubo doInBackground(List<Step>[] params) {

            Filtro filtro = getArguments().getParcelable(KEY_FILTRO);

            List<ItemCubo> itens = CuboRep.getInstance(getContext()).getCubo(params[0],
                    filtro,
                    getArguments().getStringArrayList(KEY_CODIGO_TIPO_PEDIDO),
                    getArguments().getStringArrayList(KEY_SITUACOES_PEDIDO));

            int totalPositivacoes = CuboRep.getInstance(getContext()).getCuboTotalizadorPositivacao(params[0],
                    filtro,
                    getArguments().getStringArrayList(KEY_CODIGO_TIPO_PEDIDO),
                    getArguments().getStringArrayList(KEY_SITUACOES_PEDIDO));

            double somaComissao = 0;

            double somaBaseComissao = 0;

            double valorTotal = 0;

            for (ItemCubo item : itens) {
                // Each item adds either its sale value or its net value, chosen by the filter's
                // TipoValor; commission and its base are summed on every item regardless.
                valorTotal += filtro.getTipoValor().equals(Filtro.TipoValor.VALOR_VENDA) ? item.getValorVenda() : item.getValorLiquido();
                somaComissao += item.getValorComissao();
                somaBaseComissao += item.getValorBaseComissao();
            }

            // Average commission rate as a percentage: for example, commission 50 over a base of
            // 1000 gives 0.05, which goes through MathUtil.Arre with 4 and is then multiplied by
            // 100. With no items both sums are zero and the quotient is NaN before Arre sees it.
            double percentualMedioGeralComissao = MathUtil.Arre((somaComissao / somaBaseComissao), 4) * 100;

            Cubo cubo = new Cubo();

            cubo.setItens(itens);
            cubo.setTotalPositivacoes(totalPositivacoes);
            cubo.setPercentualMedioGeralComissao(percentualMedioGeralComissao);
            cubo.setValorTotal(valorTotal);

            return cubo;
        }

        @Override
        protected void onPostExecute(Cubo result) {
            if (mOnTaskListener != null) {
                if (result != null) {
                    mOnTaskListener.onSuccess(TASK_ID, result);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }

            // The fragment is terminated after every result, whether or not a listener was
            // attached.
            CuboTaskFragment.this.terminate();
        }
    }
}
