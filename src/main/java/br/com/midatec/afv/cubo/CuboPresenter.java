/*
 * Drives the cube drill-down. It keeps the active filter and the list of chosen grouping steps,
 * each holding the code picked at that level, and turns every change into a background query
 * through CuboTaskFragment. After each change, index 0 of the step list is the open step, whose
 * value is null. nextStep, lastStep and goFirstStep move forward and back and then reload. Task
 * callbacks show and hide the loading dialog, push totals, rows and the open grouping name to the
 * view, and remove the finished task fragment.
 */
package br.com.midatec.afv.cubo;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.cubo.task.CuboTaskFragment;
import br.com.midatec.afv.dados.Cubo;
import br.com.midatec.afv.dados.Step;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CuboPresenter implements Presenter<CuboView>, TaskFragment.OnTaskListener {

    private static final String BUSCA_CUBO = "busca_cubo";

    /**
     * Null after detachView; every callback below dereferences it.
     */
    private CuboView mView;
    /**
     * All STEP constants in declaration order, as a fixed-size list.
     */
    private List<CuboRep.STEP> stepList;
    private List<Step> currentStepList;
    private Filtro mFiltro;

    public CuboPresenter() {
        stepList = Arrays.asList(CuboRep.STEP.values());
        currentStepList = new ArrayList<>();
    }

    @Override
    public void attachView(CuboView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    private List<String> getCodigosTipoPedido() {
        List<String> listTipoPedido = new ArrayList<>();

        for (TipoPedido i : mFiltro.getTipoPedido()) {
            listTipoPedido.add(i.getCodigo());
        }
        return listTipoPedido;
    }

    private void getCubo() {
        // The query takes the steps, the filter, the order type codes and the order situations.
        // The fragment is added without a container under the BUSCA_CUBO tag, and results come
        // back through the OnTaskListener methods.
        TaskFragment fragment = CuboTaskFragment.newInstance(currentStepList, mFiltro, getCodigosTipoPedido(), mFiltro.getSituacoesPedido());
        fragment.attachListener(this);
        mView.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_CUBO).commit();
    }

    public void init() {
        new ArrayList<Step>();
        mFiltro = new Filtro();
        mView.setFiltro(mFiltro);
        mView.updateStepList(stepList);
    }

    public void nextStep(String value, CuboRep.STEP step) {
        if (step == null) {
            // A null step is rejected with a RuntimeException before any state changes.
            throw new RuntimeException(" not a valid name");
        }

        // Fills the open step with the picked code, appends the new step, and reverses the list so
        // the new step lands at index 0. For example, [A(null)] with code 7 and step B becomes
        // [A(7), B(null)] and then [B(null), A(7)].
        if (!currentStepList.isEmpty()) {
            for (Step i : currentStepList) {
                if (i.getValue() == null) {
                    i.setValue(value);
                }
            }
        }
        currentStepList.add(new Step(null, step));

        Collections.reverse(currentStepList);

        getCubo();

        // More than one step makes the back-to-start menu item visible.
        if (currentStepList.size() > 1) {
            mView.enableLastStep(true);
        }
    }


    public void nextStepRestore(Filtro filtro, List<Step> step) {
        // Adopts the restored list as is; with a null filter nothing is reloaded.
        this.currentStepList = step;
        this.mFiltro = filtro;
        if (filtro != null) {
            getCubo();
            mView.enableLastStep(this.currentStepList.size() > 1);
        }
    }

    public void goFirstStep() {
        if (currentStepList.size() > 0) {
            // Each removal matches one breadcrumb popped from the toolbar, until only one step
            // remains, which is reopened.
            while (currentStepList.size() > 1) {
                currentStepList.remove(0);
                Collections.reverse(currentStepList);
                mView.removeItemToolbar();
            }
            currentStepList.get(0).setValue(null);
            mView.enableLastStep(false);
            getCubo();
        }
    }


    public void lastStep() {
        if (currentStepList.size() > 0) {
            // Callers reach this only through hasStep, so at least two steps exist. The open head
            // is dropped, the list is reversed, and the new head's value is cleared so it becomes
            // the open step.
            currentStepList.remove(0);
            Collections.reverse(currentStepList);
            currentStepList.get(0).setValue(null);
        }
        // Back at a single step, the back-to-start item is hidden.
        if (currentStepList.size() == 1) {
            mView.enableLastStep(false);
        }
        getCubo();
    }


    @Override
    public void onBegin(int taskId) {
        mView.showLoad(R.string.buscando_cubo);
    }

    @Override
    public void onUpdate(Progress progress, Progress progress1) {

    }

    @Override
    public void onSuccess(int taskId, Object result) {
        mView.hideLoad();
        updateView((Cubo) result);
    }

    @Override
    public void onError(int taskId, Exception ex) {
        // Any task failure shows the same generic error toast.
        mView.hideLoad();
        mView.showToast(R.string.erro_desconhecido);
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        // Removes the finished task fragment from the view's fragment manager.
        fragment.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    private void updateView(Cubo cubo) {
        mView.setComissaoMedia(FormatUtil.toDecimalCifrao(cubo.getPercentualMedioGeralComissao(), 2));
        mView.setValorTotal(FormatUtil.toDecimalCifrao(cubo.getValorTotal(), 2));
        mView.setPositivacaoTotal(String.valueOf(cubo.getTotalPositivacoes()));
        mView.updateItemList(cubo.getItens());
        // The last breadcrumb is relabelled with the open step's grouping name.
        if (currentStepList.size() > 0) {
            mView.updataLastStep(currentStepList.get(0).getStep().getName());
        }
    }

    public List<Step> getCurrentStepList() {
        return currentStepList;
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    public boolean hasStep() {
        // More than one step means back should unwind a level rather than leave the screen.
        return currentStepList.size() > 1;
    }

    public void clear() {
        // Empties the steps and pushes a fresh Cubo so the footer, list and breadcrumb reset
        // before a new search.
        currentStepList.clear();
        updateView(new Cubo());
    }

    public void updateFiltro(Filtro filtro) {
        this.mFiltro = filtro;
    }
}
