/*
 * A fragment that computes bonus-allowance figures for one representative in an AsyncTask, under
 * TASK_ID 10. The background step combines the stored balance with the total from orders and
 * returns three values in a map keyed by the RESULT_ constants. The listener gets the map on
 * success, and the fragment terminates after reporting.
 */
package br.com.midatec.afv.objetivos.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.HashMap;

public class VerbaBonificadaTaskFragment extends TaskFragment {

    public static final int TASK_ID = 10;

    private static final String KEY_REPRESENTANTE = "key_representante";

    /**
     * Keys into the result map that listeners use to read the current balance, the orders total
     * and the sum of the two.
     */
    public static final String RESULT_SALDO = "result_saldo_atual";
    public static final String RESULT_TOTAL_ORDENS = "result_total_ordens";
    public static final String RESULT_VALOR_FUTURO = "result_saldo_futuro";

    private Task mTask;

    public static VerbaBonificadaTaskFragment newInstance(String codigoRepresentante) {
        VerbaBonificadaTaskFragment fragment = new VerbaBonificadaTaskFragment();

        Bundle arguments = new Bundle();
        arguments.putString(KEY_REPRESENTANTE, codigoRepresentante);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = new Task(mListener);
        mTask.execute(getArguments().getString(KEY_REPRESENTANTE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    /**
     * The result map always holds the three RESULT_ keys with Double values.
     */
    public class Task extends AsyncTask<String, Progress, HashMap<String, Double>> {

        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener l) {
            mOnTaskListener = l;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected HashMap<String, Double> doInBackground(String... codigos) {
            HashMap<String, Double> result = new HashMap<>();

            // Stays zero when no balance record exists for the code.
            double saldoInicial = 0;

            SaldoVerbaBonificacao saldoVerbaBonificacao = SaldoVerbaBonificacaoRep.getInstance().getById(codigos[0]);
            if (saldoVerbaBonificacao != null)
                saldoInicial = saldoVerbaBonificacao.getSaldo();

            // The orders total is queried with a null argument, not with the representative's
            // code.
            double totalDasOrdens = PedidoRep.getInstance(getContext()).getVerbaBonificadaTotalGeral(null);

            result.put(RESULT_TOTAL_ORDENS, totalDasOrdens);
            result.put(RESULT_SALDO, saldoInicial);
            // The future value is the balance plus the orders total; for example, a balance of 500
            // and orders of 120 give 620.
            result.put(RESULT_VALOR_FUTURO, saldoInicial + totalDasOrdens);

            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, Double> result) {
            if (mOnTaskListener != null) {
                // doInBackground always returns a map, so a completed run reaches onSuccess.
                if (result != null)
                    mOnTaskListener.onSuccess(TASK_ID, result);
                else
                    mOnTaskListener.onError(TASK_ID, mError);
            }

            terminate();
        }
    }
}
