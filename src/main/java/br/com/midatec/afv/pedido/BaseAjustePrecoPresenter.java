/*
 * Base presenter for the price-adjustment screen, which shows the outcome of an adjustment and
 * applies it to the order. ajustePrecoObserver takes an AjustePrecoService.Result and decides
 * whether to show the items, apply them at once or finish. confirmaAplicacao maps the order and
 * items through AplicaAjustePrecoPedidoService on the io scheduler, delivers on the main thread
 * and shows a loader meanwhile. Subscriptions go into mCompositeDisposable, and detachView
 * disposes them and nulls mView, which every callback checks first.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.pedido.task.AjustePrecoService;
import br.com.midatec.afv.pedido.task.AplicaAjustePrecoPedidoService;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Presenter;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseAjustePrecoPresenter implements Presenter<br.com.midatec.afv.pedido.AjustePrecoView>  {

    protected br.com.midatec.afv.pedido.AjustePrecoView mView;

    protected int mNumeroCasasDecimais = 2;
    /**
     * Cleared in detachView against the view's fragment manager.
     */
    protected AsyncConclude mAsyncConclude = new AsyncConclude();
    /**
     * Replaced by each adjustment result, even with null, and read by the no-argument
     * confirmaAplicacao.
     */
    protected List<ItemPedidoAjuste> mItensAjuste = new ArrayList<>();
    /**
     * Disposed in detachView, and a disposed CompositeDisposable disposes anything added later at
     * once, so reattaching does not revive it.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Runs inside map, so a new service is built on the io thread for each emission.
     */
    private Function<AplicaAjustePrecoPedidoService.Param, BasePedido<?>> aplicaAjustePrecoFunction() {
        return it -> {
            AplicaAjustePrecoPedidoService aplicaAjustePrecoPedidoService = new AplicaAjustePrecoPedidoService();
            return aplicaAjustePrecoPedidoService.apply(it);
        };
    }

    protected abstract Function ajustePrecoFunction();

    protected abstract void ajustaPreco();

    protected io.reactivex.rxjava3.observers.DisposableSingleObserver<AjustePrecoService.Result> ajustePrecoObserver() {
        return new io.reactivex.rxjava3.observers.DisposableSingleObserver<AjustePrecoService.Result>() {
            @Override
            public void onSuccess(AjustePrecoService.Result result) {
                if (mView != null) {
                    mItensAjuste = result.getItensAjuste();
                    // A null or empty list with the duplication flag is applied straight away, and
                    // one without the flag finishes with the adjusted order and applies nothing. A
                    // non-empty list is shown to the user.
                    if (result.getItensAjuste() == null || result.getItensAjuste().isEmpty()) {
                        if (result.isDuplicacao()) {
                            confirmaAplicacao(mItensAjuste);
                        } else {
                            mView.finaliza(pedidoAjustado());
                        }
                    } else {
                        mView.setList(result.getItensAjuste());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors here are logged and shown; the error's OK closes the screen, cancelled.
                e.printStackTrace();
                GeradorLog.InsereLog(LogFile.DEBUG, e.getMessage());
                if (mView != null) mView.showError(R.string.pedidos, "Falha ao ajustar os preços dos itens.");
            }
        };
    }

    protected io.reactivex.rxjava3.observers.DisposableSingleObserver<BasePedido<?>> aplicaAjustePrecoObserver() {
        return new io.reactivex.rxjava3.observers.DisposableSingleObserver<BasePedido<?>>() {
            @Override
            public void onSuccess(BasePedido<?> pedido) {
                if (mView != null) {
                    // The alert appears only while the metadata holds "MODIFIED", and clearing it
                    // in the OK handler keeps the alert from repeating on the next application.
                    if(Objects.equals(GuaApp.getInstance().getMetadata("META_DESCRICAOFRETE"), "MODIFIED")){
                        GuaDialog.showAlertaOk(mView.getContext(), "Aviso", "Tipo de frete não encontrado no pedido. O frete CIF foi aplicado automaticamente. Você pode alterá-lo se necessário.", (dialog, which) -> {
                            dialog.dismiss();
                            GuaApp.getInstance().setMetadata("META_DESCRICAOFRETE", null);
                            mView.finaliza(pedido);
                        });
                    } else{
                        mView.finaliza(pedido);
                    }


                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                GuaLog.getInstance().e("Falha ao aplicar ajuste de preço", new Exception(e));
                // Only the loader is hidden here; the user sees no message.
                if (mView != null) mView.hideLoad();
            }
        };
    }

    /**
     * Applies the current adjusted order with the items kept from the last result.
     */
    protected void confirmaAplicacao(){
        confirmaAplicacao(pedidoAjustado(), mItensAjuste);
    }

    protected abstract void confirmaAplicacao(List<ItemPedidoAjuste> itensAjuste);

    protected void confirmaAplicacao(BasePedido<?> pedido, List<ItemPedidoAjuste> itemPedidoAjuste) {
        // Without a view nothing is subscribed and the call does nothing.
        if (mView != null) {

            // doOnSubscribe and doAfterTerminate sit above subscribeOn and observeOn, so they run
            // on the io thread, which is why both post their view calls to the main looper.
            Disposable disposable = Single.just(new AplicaAjustePrecoPedidoService.Param(pedido, itemPedidoAjuste))
                    .doOnSubscribe(this::doOnSubscribe)
                    .doAfterTerminate(this::doAfterTerminate)
                    .map(aplicaAjustePrecoFunction())
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(aplicaAjustePrecoObserver());
            mCompositeDisposable.add(disposable);
        }
    }

    protected void doOnSubscribe(Disposable disposable) {
        // Posting moves the showLoad call off the io thread, and mView is checked when the post
        // runs because the view may have detached by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mView != null) mView.showLoad(-1);
        });
    }

    protected void doAfterTerminate() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mView != null) mView.hideLoad();
        });
    }

    protected abstract void onSaveInstance();

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void attachView(AjustePrecoView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // AsyncConclude is cleared only while a view exists, since it needs that view's fragment
        // manager.
        if(mView != null){
            if(mAsyncConclude != null) mAsyncConclude.clear(mView.getSupportFragmentManager());
        }
        if(mCompositeDisposable != null) mCompositeDisposable.dispose();
        // With mView null, any callback still queued skips its view work.
        mView = null;
    }

    /**
     * Supplies the order passed to finaliza and to the no-argument confirmaAplicacao.
     */
    protected abstract BasePedido<?> pedidoAjustado();
    protected abstract BasePedido<?> pedidoOriginal();

}
