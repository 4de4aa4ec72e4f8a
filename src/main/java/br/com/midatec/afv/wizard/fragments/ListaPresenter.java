package br.com.midatec.afv.wizard.fragments;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.afv.produto.guaranilista.model.Section;
import br.com.midatec.afv.produto.guaranilista.task.ListaTaskFragment;
import br.com.midatec.sinc.MvpView;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads lists through a task fragment added without a view, then groups them into sections for the
 * view.
 */
public class ListaPresenter implements Presenter<ListaPresenter.ListaView>, TaskFragment.OnTaskListener {

    private static final String TAG_LISTAS_GUARANI = "tag_listas_guarani";
    private ListaView view;

    interface ListaView extends MvpView{
        void setList(List<Section> sections);
    }

    private Section bindNewSection(Section.Type type) {
        Section section = new Section();
        section.setType(type);
        return section;
    }

    /**
     * Blocked lists go to the EMPRESA section and the rest to USUARIO. Empty sections are dropped,
     * so the result has 0, 1 or 2 sections, with the user section first.
     */
    private List<Section> getSections(List<Lista> listas) {
        List<Section> sections = new ArrayList<>();
        Section usuarioSection = bindNewSection(Section.Type.USUARIO);
        Section empresaSection =bindNewSection(Section.Type.EMPRESA);
        for (Lista lista: listas) {
            if (lista.getBloqueada()) {
                empresaSection.addLista(lista);
            }else usuarioSection.addLista(lista);
        }
        if (!usuarioSection.getListaList().isEmpty()) {
            sections.add(usuarioSection);
        }
        if (!empresaSection.getListaList().isEmpty()) {
            sections.add(empresaSection);
        }
        return sections;
    }

    @Override
    public void attachView(ListaView listaView) {
        view = listaView;
    }

    public boolean deleteLista(Lista lista) {
        // Needs an attached view, both for the context and for the toast.
        boolean retorno = ListaRep.getInstance(getmContext()).delete(lista);
        if (retorno) {
            view.showToast(R.string.lista_deleted_success);
            return true;
        }else {
            view.showToast(R.string.lista_deleted_error);
            return false;
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public Context getmContext() {
        // After detachView, view is null and this call throws NullPointerException.
        return view.getContext();
    }

    public void loadList(String codigoTabela, String codigoEmpresa, TipoPedido tipoPedido, Pedido pedido) {
        TaskFragment taskFragment = ListaTaskFragment.newInstance(codigoTabela
                , codigoEmpresa
                , tipoPedido
                , pedido);
        taskFragment.attachListener(this);
        // The task fragment is found by this tag and is passed back to finish in onFinish.
        view.getSupportFragmentManager().beginTransaction().add(taskFragment, TAG_LISTAS_GUARANI).commit();
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle bundle) {

    }

    @Override
    public void onBegin(int taskId) {
        view.showLoad(R.string.aguarde_carregando_dados);
    }

    @Override
    public void onError(int taskId, Exception error) {
        // On error only the loading indicator closes; the shown list stays as it was.
        view.hideLoad();
    }

    @Override
    public void onFinish(TaskFragment taskFragment) {
        taskFragment.finish(view.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object data) {
        view.hideLoad();
        // The task is expected to deliver a List<Lista>; the cast is unchecked.
        view.setList(getSections((List<Lista>)data));
    }

    @Override
    public void onUpdate(Progress oldProgress, Progress newProgress) {

    }

}
