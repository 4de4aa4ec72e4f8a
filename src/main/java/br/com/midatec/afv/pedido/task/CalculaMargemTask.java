/*
 * Packs a product, packaging, commission, tax and freight/financial inputs into a fragment
 * argument Bundle. When the fragment is created, onCreate reads those arguments back into fields
 * and starts a background AsyncTask whose result type is Margem. onDestroy cancels that task while
 * it still reports RUNNING. getArguments() is null unless the fragment was built through
 * newInstance, so onCreate depends on that factory having been used.
 */
package br.com.midatec.afv.pedido.task;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

public class CalculaMargemTask extends TaskFragment {

    /**
     * Fixed identifier passed to the listener's onBegin so that callbacks from this task can be
     * told apart from those of other tasks.
     */
    public static final int TASK_ID = 23928;

    /**
     * Every boxed number is unboxed with doubleValue() or intValue(), so null for any of them
     * throws NullPointerException before the fragment is built. The four model objects are stored
     * as Parcelables under the ARG_ keys declared below.
     */
    public static CalculaMargemTask newInstance(
            Produto produto,
            Embalagem embalagem,
            Comissao comissao,
            Tributacao tributacao,
            boolean isFreteFob,
            Double percentualFrete,
            Double fatorFinanceiro,
            Double percentualBonificacao,
            Double quantidade,
            Double valorUnitario,
            Integer qtCasaDecimal
    ){
        CalculaMargemTask task = new CalculaMargemTask();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUTO, produto);
        args.putParcelable(ARG_EMBALAGEM, embalagem);
        args.putParcelable(ARG_COMISSAO, comissao);
        args.putParcelable(ARG_TRIBUTACAO, tributacao);
        args.putBoolean(ARG_FRETE_FOB, isFreteFob);
        args.putDouble(ARG_FRETE, percentualFrete.doubleValue());
        args.putDouble(ARG_BONIFICACAO, percentualBonificacao.doubleValue());
        args.putDouble(ARG_FATOR_FINANCEIRO, fatorFinanceiro.doubleValue());
        args.putDouble(ARG_VALOR_UNIT, valorUnitario.doubleValue());
        args.putDouble(ARG_QUANTIDADE, quantidade.doubleValue());
        args.putInt(ARG_CASAS_DECIMAIS, qtCasaDecimal.intValue());

        task.setArguments(args);

        return task;
    }

    private class Task extends AsyncTask<String, Progress, Margem> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The listener must already be attached when onCreate runs, because execute() calls
            // onPreExecute on the calling thread and onBegin is invoked on it directly.
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Margem doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(Margem margem) {
            super.onPostExecute(margem);
        }
    }

    private static final String ARG_PRODUTO = "arg_produto";
    private static final String ARG_EMBALAGEM = "arg_embalagem";
    private static final String ARG_COMISSAO = "arg_comissao";
    private static final String ARG_TRIBUTACAO = "arg_tributacao";
    private static final String ARG_FRETE_FOB = "arg_frete_fob";
    private static final String ARG_FRETE = "arg_frete";
    private static final String ARG_BONIFICACAO = "arg_bonificacao";
    private static final String ARG_FATOR_FINANCEIRO = "arg_fator_financeiro";
    private static final String ARG_VALOR_UNIT = "arg_valor_unit";
    private static final String ARG_QUANTIDADE = "arg_quantidade";
    private static final String ARG_CASAS_DECIMAIS = "arg_casas_decimais";

    private Produto mProduto;
    private Embalagem mEmbalagem;
    private Comissao mComissao;
    private Tributacao mTributacao;
    private boolean isFreteFob;
    private Double mPercentualFrete;
    private Double mPercentualBonificacao;
    private Double mFatorFinanceiro;
    private Double mQuantidade;
    private Integer mCasasDecimais;
    private Double mValorUnitario;

    private Task mTask;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // Each value is read back with the same key used in newInstance. getDouble and getInt fall
        // back to 0 for a missing key.
        mProduto = getArguments().getParcelable(ARG_PRODUTO);
        mEmbalagem = getArguments().getParcelable(ARG_EMBALAGEM);
        mComissao = getArguments().getParcelable(ARG_COMISSAO);
        mTributacao = getArguments().getParcelable(ARG_TRIBUTACAO);
        isFreteFob = getArguments().getBoolean(ARG_FRETE_FOB);
        mPercentualFrete = getArguments().getDouble(ARG_FRETE);
        mPercentualBonificacao = getArguments().getDouble(ARG_BONIFICACAO);
        mFatorFinanceiro = getArguments().getDouble(ARG_FATOR_FINANCEIRO);
        mValorUnitario = getArguments().getDouble(ARG_VALOR_UNIT);
        mQuantidade = getArguments().getDouble(ARG_QUANTIDADE);
        mCasasDecimais = getArguments().getInt(ARG_CASAS_DECIMAIS);

        // A fresh AsyncTask is created on each onCreate because an AsyncTask instance can be
        // executed only once.
        mTask = new Task();
        mTask.execute();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancellation, with interruption allowed, is requested only while the status is RUNNING,
        // so a task that has finished is left alone.
        if(isRunning())
            mTask.cancel(true);
    }

    @Override
    public boolean isRunning() {
        // AsyncTask keeps the RUNNING status from execute() until its completion callback has run,
        // after which it reports FINISHED.
        return (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING);
    }
}
