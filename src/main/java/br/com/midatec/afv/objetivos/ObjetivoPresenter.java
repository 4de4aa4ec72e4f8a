/*
 * Drives the goals screen by adding four headless task fragments to the view's fragment manager,
 * each tagged and listening back to this presenter. init starts the budget balance task, the
 * general credit, the bonus budget and the goals, the goals with an empty representative list.
 * Results come back through onSuccess, keyed by each task's TASK_ID, and are formatted into
 * strings for ObjetivoView. saldoVerba is kept between callbacks, so the credit display depends on
 * whether the balance task has already succeeded. After detachView, callbacks skip any view
 * updates, but the task-launching methods and getmContext need an attached view.
 */
package br.com.midatec.afv.objetivos;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.objetivos.task.CreditoVerbaGeralTaskFragment;
import br.com.midatec.afv.objetivos.task.MetasTaskFragment;
import br.com.midatec.afv.objetivos.task.SaldoVerbaTaskFragment;
import br.com.midatec.afv.objetivos.task.VerbaBonificadaTaskFragment;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjetivoPresenter implements Presenter<ObjetivoView>, TaskFragment.OnTaskListener {

    private static final String BUSCA_CREDITO_VERBA_GERAL = "credito_verba_geral";
    private static final String BUSCA_METAS = "metas";
    private static final String BUSCA_VERBA_BONIFICACAO = "verba_bonificacao";
    private static final String BUSCA_SALDO_VERBA = "saldo_verba";
    private ObjetivoView mView;

    /**
     * Set only by a successful balance task and read later by preencheCreditoVerba.
     */
    private SaldoVerba saldoVerba;


    @Override
    public void attachView(ObjetivoView view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    private void getCreditoVerbaGeral() {
        TaskFragment fragment = CreditoVerbaGeralTaskFragment.newInstance();
        fragment.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_CREDITO_VERBA_GERAL).commit();
    }

    private void getSaldoVerba() {
        TaskFragment fragment = SaldoVerbaTaskFragment.newInstance(Param.getParam().getCodigoVendedor());
        fragment.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_SALDO_VERBA).commit();
    }

    private void getVerbaBonificada() {
        TaskFragment fragment = VerbaBonificadaTaskFragment.newInstance(Param.getParam().getCodigoVendedor());
        fragment.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_VERBA_BONIFICACAO).commit();
    }

    /**
     * Package-visible so the activity can re-query with the representative codes chosen in the
     * filter. An empty list is what init passes.
     */
    void getMetas(List<String> codigoRepresentante) {
        TaskFragment fragment = MetasTaskFragment.newInstance(codigoRepresentante);
        fragment.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_METAS).commit();
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    /**
     * Only the goals task clears loading here. It hides both the list spinner and the general
     * loading shown for task id 1.
     */
    private void hideProgress(int task) {
        switch (task) {
            case MetasTaskFragment.TASK_ID: // metas
                if (mView != null) {
                    mView.hideLoadMetas();
                    mView.hideLoad();
                }
                break;
            default:
        }
    }

    /**
     * The balance task is started first. Its result still has to arrive before the credit result
     * for the effective balance to be non-zero.
     */
    public void init() {
        getSaldoVerba();
        getCreditoVerbaGeral();
        getVerbaBonificada();
        getMetas(new ArrayList<>(0));
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle extras) {
        //do nothing
    }

    @Override
    public void onBegin(int taskId) {
        // Task id 1 has its own case that shows the general waiting message. Other ids only get a
        // callback here if they match the goals task.
        switch (taskId) {
            case MetasTaskFragment.TASK_ID: // metas
                if (mView != null) {
                    mView.showLoadMetas();
                }
                break;
            case 1:
                if (mView != null) {
                    mView.showLoad(R.string.aguarde_objetivos);
                }
                break;
        }
    }

    @Override
    public void onError(int taskId, Exception e) {
        // Every failing task shows the same generic error, whatever its id.
        if (mView != null) {
            mView.showError(R.string.falha_obter_dados, R.string.falha_servico);
        }
        hideProgress(taskId);
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        // Passes a null manager once the view is detached. TaskFragment.finish receives that null
        // as is.
        fragment.finish(mView != null ? mView.getSupportFragmentManager() : null);
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        switch (taskId) {
            case VerbaBonificadaTaskFragment.TASK_ID: // verba bonificada
                // The result must be a map holding all three result_* keys. A missing key returns
                // null, and doubleValue then throws.
                preencheVerbaBonificada((HashMap<String, Double>) result);
                break;
            case SaldoVerbaTaskFragment.TASK_ID: // saldo de verba
                saldoVerba = (SaldoVerba) result;
                break;
            case CreditoVerbaGeralTaskFragment.TASK_ID: // crédito de verba geral
                preencheCreditoVerba((Double) result);
                break;
            case MetasTaskFragment.TASK_ID: // metas
                if (mView != null) {
                    mView.setMetas((List<Meta>) result);
                }
                break;
            default:
        }
        hideProgress(taskId);
    }

    @Override
    public void onUpdate(Progress oldProgress, Progress progress) {
        //do nothing
    }

    /**
     * saldo defaults to 0 when no balance has arrived yet. Example: a balance of 100 and a credit
     * of 50 show an effective balance of 100, a future credit of 50 and a future balance of 150.
     * Without the balance, they show 0, 50 and 50.
     */
    private void preencheCreditoVerba(double result) {
        double saldo = 0;
        if (this.saldoVerba != null) {
            saldo = saldoVerba.getSaldoRepresentante();
        }
        if (mView != null) {
            mView.setVerbaSaldoEfetivo(FormatUtil.toDecimalCifrao(saldo));
            mView.setVerbaCreditoFuturo(FormatUtil.toDecimalCifrao(result));
            mView.setVerbaSaldoFuturo(FormatUtil.toDecimalCifrao(result + saldo));
        }
    }

    private void preencheVerbaBonificada(HashMap<String, Double> stringDoubleHashMap) {
        if (mView != null) {
            mView.setVerbaBonificadaSaldoFuturo(FormatUtil.toDecimalCifrao(stringDoubleHashMap.get("result_saldo_futuro").doubleValue()));
            mView.setVerbaBonificadaTotalOrdens(FormatUtil.toDecimalCifrao(stringDoubleHashMap.get("result_total_ordens").doubleValue()));
            mView.setVerbaBonificadaSaldo(FormatUtil.toDecimalCifrao(stringDoubleHashMap.get("result_saldo_atual").doubleValue()));
        }
    }

}
