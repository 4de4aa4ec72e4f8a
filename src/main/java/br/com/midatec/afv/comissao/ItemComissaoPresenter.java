/*
 * Drives the commission-item screen: it loads the items of one closed commission through an
 * ItemComissaoTask fragment and builds the event filters. loadList removes any earlier task
 * fragment with the same tag before adding a new one, so only one search is registered under that
 * tag. The task's callbacks update the view's loading state and list. createFilterList turns the
 * items' events into distinct Filtro entries for the view.
 */
package br.com.midatec.afv.comissao;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.comissao.filtro.Filtro;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemComissaoPresenter implements Presenter<ItemComissaoView>, TaskFragment.OnTaskListener {

    private static final String TAG_BUSCA_ITENS = "busca_itens";
    private ItemComissaoView mView;


    void createFilterList(List<ItemComissao> itens) {

        // Duplicate events are merged through Filtro's equals and hashCode. The order given to the
        // view follows the HashSet, not the order of the items.
        Set<Filtro> set = new HashSet<>();

        for (ItemComissao itemComissao : itens) {
            set.add(new Filtro().setEventName(itemComissao.getEvento()));
        }

        mView.setFilter(new ArrayList<>(set));

    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    void loadList(String codigo){
        Fragment fragment = mView.getSupportFragmentManager()
                .findFragmentByTag(TAG_BUSCA_ITENS);

        // commitAllowingStateLoss lets the removal go ahead even after the activity saved its
        // state; the add below uses a plain commit.
        if(fragment != null){
            mView.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }

        // The commission code travels in the fragment's arguments and is read again when the
        // fragment is created.
        TaskFragment task = ItemComissaoTask.newInstance(codigo);
        task.attachListener(this);
        mView.getSupportFragmentManager()
                .beginTransaction()
                .add(task, TAG_BUSCA_ITENS)
                .commit();

    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(int taskId) {
        mView.showLoad(R.string.str_buscando_comissoes);
    }

    @Override
    public void onError(int taskId, Exception exception) {

        mView.showError(R.string.str_erro, R.string.erro_desconhecido);
        mView.hideLoad();

    }

    @Override
    public void onFinish(TaskFragment task) {
        task.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object object) {

        mView.setList((List<ItemComissao>) object);
        mView.hideLoad();

    }

    @Override
    public void onUpdate(Progress progress, Progress progress2) {

    }

    @Override
    public void attachView(ItemComissaoView view) {
        this.mView = view;
    }

}
