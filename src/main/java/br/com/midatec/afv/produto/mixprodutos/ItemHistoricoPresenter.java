/*
 * Connects ItemHistoricoView to ItemHistoricoFragmentTask. loadList adds a headless task fragment
 * with this presenter as its listener. The task's callbacks then show a loading indicator, hand
 * the result list to the view, or hide the indicator and show an error. Every callback goes
 * through mView, so a view must stay attached while the task runs.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;

class ItemHistoricoPresenter implements Presenter<ItemHistoricoView>, TaskFragment.OnTaskListener {
    private static final String TAG_BUSCA_ITENS = "busca_itens";
    private ItemHistoricoView mView;

    @Override
    public void attachView(ItemHistoricoView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    public void loadList(ItemPedido itemPedido) {
        TaskFragment fragment = ItemHistoricoFragmentTask.newInstance(itemPedido);
        // The listener is attached before the transaction is committed, because the task reads its
        // listener in its own onCreate.
        fragment.attachListener(this);

        // The fragment is added without a container, under a tag. The commit is asynchronous, so
        // the task starts on a later pass of the main thread.
        mView.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, TAG_BUSCA_ITENS)
                .commit();
    }

    @Override
    public void onAcvitvityResult(int reqCode, Bundle bundle) {

    }

    @Override
    public void onBegin(int taskId) {
        mView.showLoad(R.string.wait);
    }

    @Override
    public void onUpdate(Progress progress, Progress progress2) {

    }

    @Override
    public void onError(int taskId, Exception error) {
        mView.hideLoad();
        mView.showError(R.string.nao_foi_possivel_finalizar_operacao, R.string.msg_erro_en);
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        // Removing the finished fragment is left to TaskFragment.finish, using this view's
        // fragment manager.
        fragment.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        // The cast assumes the repository returns an ArrayList.
        mView.setList((ArrayList<ItemHistoricoMensalProduto>) result);

        mView.hideLoad();
    }

    /**
     * Sums every item's total: totals of 10.5 and 4.5 send 15.0 to the view, and an empty list
     * sends 0.0.
     */
    public void setValorTotal(ArrayList<ItemHistoricoMensalProduto> result) {
        double valorTotal = .0;
        for (ItemHistoricoMensalProduto item : result) {
            valorTotal += item.getValorTotal();
        }

        mView.setValorTotal(valorTotal);
    }
}
