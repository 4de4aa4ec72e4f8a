/*
 * Mediates between the collection screens and their repositories. List and competitor lookups run
 * in task fragments that report back through the OnTaskListener callbacks: a loading message shows
 * on begin, and on success the result goes to the view. Saving, editing and deleting call the
 * repositories directly and then update the view. attachView sets the view and detachView clears
 * it. Most methods cast the view to the ColetaView sub-interface they need, so each must be called
 * only from a screen that implements that interface.
 */
package br.com.midatec.afv.coleta;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.coleta.task.ColetaTaskFragment;
import br.com.midatec.afv.coleta.task.ConcorrentesTaskFragment;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ColetaConcorrenteRep;
import br.com.midatec.afv.persistence.ColetaItemRep;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.List;

public class ColetaPresenter implements Presenter<ColetaView>, TaskFragment.OnTaskListener {

    /**
     * Both lookup tasks are added under this one tag.
     */
    private static final String BUSCA_COLETA = "busca_coleta";
    private ColetaView view;
    /**
     * Month of the last list request; it stays 0 until loadList(int) runs, so calling loadList()
     * before that asks for month 0.
     */
    private int lastMes;

    @Override
    public void attachView(ColetaView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle bundle) {

    }

    @Override
    public Context getmContext() {
        // Only valid while a view is attached, because detachView sets the view to null.
        return view.getContext();
    }

    public void loadList(){
        loadList(lastMes);
    }

    public void loadList(int mes) {
        this.lastMes = mes;
        TaskFragment fragment = ColetaTaskFragment.newInstance(mes);
        // The listener is attached before the fragment is committed, so the task callbacks reach
        // this presenter; onSuccess reads the result as a list of Coleta.
        fragment.attachListener(this);
        view.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_COLETA).commit();
    }

    private void loadColeta(ColetaItem coleta) {
        // Reloads from the repository the full Coleta that owns this item.
        Coleta model = ColetaRep.getInstance().getColetaByItem(coleta);
        ((ColetaView.CadastroColetaView) view).setColeta(model);
    }

    public void excluirColeta(Coleta coleta, int position){
        ColetaRep.getInstance().delete(coleta);
        ((ColetaView.ListColetaView) view).excluirColeta(position);
    }

    /**
     * Builds one new item from the form values, stamps the coleta with today's date, appends the
     * item and inserts the whole coleta; competitors are saved afterwards against that item.
     */
    public void saveColeta(Coleta coleta, String estoque, double preco, Produto produto, List<ColetaFoto> itemFotoList, List<ColetaConcorrente> concorrentes) {
        boolean success;
        ColetaItem coletaItem = new ColetaItem();
        coletaItem.setProduto(produto);
        coletaItem.setPreco(preco);
        coletaItem.setEstoque(estoque);
        coletaItem.getItemFotoList().addAll(itemFotoList);
        coleta.setData(DataUtil.getHoje());
        coleta.addColetaItem(coletaItem);
        success = ColetaRep.getInstance().insert(coleta);

        if (concorrentes != null && !concorrentes.isEmpty()){
            // The non-short-circuit & still saves the competitors when the insert failed, and any
            // failure makes the whole result false so only the error toast is shown.
            success = success & saveConcorrentes(concorrentes, coletaItem);
        }

        // On success the form is closed; on failure it stays open with the error message.
        if (success) {
            view.showToast(R.string.message_success);
            ((ColetaView.CadastroColetaView)view).finishCadastro();
        } else {
            view.showToast(R.string.message_error);
        }
    }

    public void editColeta(Coleta coleta, ColetaItem coletaItem,String estoque, double preco, List<ColetaFoto> itemFotoList, List<ColetaConcorrente> concorrentes) {
        // The item is looked up with indexOf, so coletaItem must equal an element of the coleta's
        // list; the edits go to that list element, and finishEdicao later receives the whole list.
        ColetaItem item = coleta.getItensColetaList().get(coleta.getItensColetaList().indexOf(coletaItem));
        item.setPreco(preco);
        item.setEstoque(estoque);
        item.addAllFoto(itemFotoList);
        // Only the item is written, through ColetaItemRep with its coleta passed along, instead of
        // reinserting the whole coleta as saveColeta does.
        boolean success = ColetaItemRep.getInstance(view.getContext()).insert(coleta, item);
        if (concorrentes != null && !concorrentes.isEmpty()){
            success = success & saveConcorrentes(concorrentes, item);
        }

        if (success) {
            view.showToast(R.string.message_success);
            ((ColetaView.CadastroColetaView)view).finishEdicao(coleta.getItensColetaList());
        } else {
            view.showToast(R.string.message_error);
        }
    }

    /**
     * Tags each competitor with the item's code and inserts it. The loop continues after a failed
     * insert, and the result is false if any insert returned false. Because getCodigo is read
     * here, both callers run this after their coleta or item insert.
     */
    private boolean saveConcorrentes(List<ColetaConcorrente> concorrentes, ColetaItem coletaItem){
        boolean result = true;
        for (ColetaConcorrente concorrente : concorrentes){
            concorrente.setCodigoItem(coletaItem.getCodigo());
            result &= ColetaConcorrenteRep.getInstance(view.getContext()).insert(concorrente);
        }

        return result;
    }

    /**
     * Fills the form for editing: it loads the owning coleta, then the item's stock, price and
     * photos.
     */
    public void editMode(ColetaItem coleta) {
        loadColeta(coleta);
        ((ColetaView.CadastroColetaView) view).setQuantidade(coleta.getEstoque());
        ((ColetaView.CadastroColetaView) view).setValor(coleta.getPreco());
        ((ColetaView.CadastroColetaView) view).setFotosItens(coleta.getItemFotoList());
    }

    /**
     * Only hands the new competitor to the view; the repository sees it when a later saveColeta or
     * editColeta receives it in its competitor list.
     */
    public void bindConcorrente(String ean, String descricao, String preco, List<ColetaFoto> itemFotoList) {
        ColetaConcorrente concorrente = new ColetaConcorrente();
        concorrente.setEan(ean);
        concorrente.setDescricao(descricao);
        concorrente.setPreco(FormatUtil.toDouble(preco));
        concorrente.getItemFotoList().addAll(itemFotoList);
        ((ColetaView.CadastroColetaView) view).addConcorrente(concorrente);
    }

    public void loadConcorrentes(ColetaItem coleta) {
        // Results arrive in onSuccess under ConcorrentesTaskFragment.TASK_ID and open the
        // competitor dialog.
        TaskFragment fragment = ConcorrentesTaskFragment.newInstance(coleta);
        fragment.attachListener(this);
        view.getSupportFragmentManager().beginTransaction().add(fragment, BUSCA_COLETA).commit();
    }

    public void excluirConcorrente(ColetaConcorrente item, int position){
        // Deletes from the repository first, then removes the row at position from the view's
        // list.
        ColetaConcorrenteRep.getInstance(view.getContext()).delete(item);
        ((ColetaView.MainView) view).excluirConcorrente(position);
    }

    public void excluirItem(ColetaItem item, int position){
        // Deletes from the repository first, then removes the row at position from the view's
        // list.
        ColetaItemRep.getInstance(view.getContext()).deleteItem(item);
        ((ColetaView.MainView) view).excluirItem(position);
    }

    /**
     * Updates an existing competitor in place and inserts it again. finishConcorrente runs whether
     * or not the insert succeeded, and before the toast.
     */
    public void saveConcorrente(ColetaConcorrente concorrente, String ean, String descricao, String preco, List<ColetaFoto> itemFotoList) {
        boolean success;
        ColetaView.MainView view1 = (ColetaView.MainView) view;
        concorrente.setEan(ean);
        concorrente.setDescricao(descricao);
        concorrente.setPreco(FormatUtil.toDouble(preco));
        concorrente.addAllFoto(itemFotoList);

        success = ColetaConcorrenteRep.getInstance(view1.getContext()).insert(concorrente);

        view1.finishConcorrente();

        if (success) {
            view.showToast(R.string.message_success_concorrente);
        } else {
            view.showToast(R.string.message_error);
        }
    }

    // task 1: busca de coletas; task 2: busca de concorrentes
    @Override
    public void onBegin(int taskId) {
        // Other task ids are ignored here and in the callbacks below.
        switch (taskId){
            case ColetaTaskFragment.TASK_ID:
            case ConcorrentesTaskFragment.TASK_ID:
                view.showLoad(R.string.message_loading);
                break;
        }
    }

    @Override
    public void onUpdate(Progress progress, Progress progressTotal) {

    }

    @Override
    public void onError(int taskId, Exception e) {
        switch (taskId){
            case ColetaTaskFragment.TASK_ID:
            case ConcorrentesTaskFragment.TASK_ID:
                // The view may already be detached when a task ends, so it is checked before use.
                if (view != null) {
                    view.hideLoad();
                }
                break;
        }
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        switch (taskId){
            case ColetaTaskFragment.TASK_ID:
                if (view != null) {
                    // Loading is hidden before the result is applied; for each task id the result
                    // is cast unchecked to its list type.
                    view.hideLoad();
                    ((ColetaView.ListColetaView)view).setList((List<Coleta>) result);
                }
                break;
            case ConcorrentesTaskFragment.TASK_ID:
                if (view != null) {
                    view.hideLoad();
                    ((ColetaView.MainView) view).showDialogConcorrentes((List<ColetaConcorrente>) result);
                }
                break;
        }
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        // finish removes the task from the manager that holds it now, so it runs after a detach
        // too.
        fragment.finish(view != null ? view.getSupportFragmentManager() : null);
    }
}
