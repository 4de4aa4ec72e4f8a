package br.com.midatec.afv.pedido.sugestao;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;

import javax.inject.Inject;

/**
 * Builds the sales suggestion for the order being typed (injected) from the sources the seller
 * picks, through SugestaoIaraTask, and hands the list to the suggested catalogue.
 */
public class SugestaoVendaPresenter {

    @Inject
    public Pedido mPedido;

    private final SugestaoVendaActivity mView;

    SugestaoVendaPresenter(SugestaoVendaActivity view) {
        GuaApp.getInstance().getPedidoComponent().inject(this);
        mView = view;
    }

    void geraSugestao(boolean usaPromocoes, boolean usaRamoAtividade, boolean usaProximidades,
                      boolean usaLancamentos, boolean usaPredicaoVendas) {
        SugestaoIaraTask task = AsynchronousProviders.of(SugestaoIaraTask.class, mView.getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<Lista>() {
            @Override
            public void onBegin(String tag) {
                mView.showLoad(R.string.gerando_sugestao);
            }

            @Override
            public void onSuccess(String tag, Lista lista) {
                if (lista == null || lista.getItemListaList().isEmpty()) {
                    mView.showSugestaoVazia();
                } else {
                    mView.showSugestao(lista);
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                mView.showError(e);
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                asynchronous.finish(mView.getSupportFragmentManager());
                mView.hideLoad();
            }
        });
        task.execute(task.param(mPedido, mPedido.getDataPrevistaEntrega(), usaPromocoes, usaRamoAtividade,
                usaProximidades, usaLancamentos, usaPredicaoVendas));
    }
}
