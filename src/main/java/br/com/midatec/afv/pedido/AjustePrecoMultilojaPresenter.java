/*
 * Runs the price adjustment for a multi-store order. It takes the order from
 * PedidoMultilojaHolder, works on a clone and maps it through AjustePrecoPedidoMultilojaService on
 * the io scheduler. The result is observed on the Android main thread by the base class observer.
 * The duplication flag is passed as false, and the original order is kept for onSaveInstance and
 * pedidoOriginal.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.pedido.task.AjustePrecoPedidoMultilojaService;
import br.com.midatec.afv.pedido.task.AjustePrecoService;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaHolder;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class AjustePrecoMultilojaPresenter extends BaseAjustePrecoPresenter {

    private PedidoMultiloja mPedido;
    private PedidoMultiloja mPedidoOriginal;

    @Override
    public void ajustaPreco() {
        mNumeroCasasDecimais = mView.getExtraCasasDecimais();

        mPedidoOriginal = PedidoMultilojaHolder.getData();

        // Without an order the view is finished at once; finaliza with null saves nothing.
        if (mPedidoOriginal == null) {
            mView.finaliza(null);
            return;
        }

        // Adjusting a clone keeps mPedidoOriginal untouched for saving state and for comparison
        // through pedidoOriginal.
        mPedido = mPedidoOriginal.clone();

        Cabecalho cabecalho = mView.getExtraCabecalho();
        // Without a header extra no work is started, so the screen stays in its loading state.
        if (cabecalho != null) {
            cabecalho.setPrazoAntigo(mPedido.getPrazoMedio());

            if (mView != null) {
                Disposable disposable = (Disposable) Single.just(new AjustePrecoService.Param(mPedido, cabecalho, false, mNumeroCasasDecimais))
                        .doOnSubscribe(subscription -> doOnSubscribe(subscription))
                        .doAfterTerminate(this::doAfterTerminate)
                        .map(ajustePrecoFunction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(ajustePrecoObserver());
                // Registering the subscription in the composite disposable lets the base presenter
                // dispose of it together with the others.
                mCompositeDisposable.add(disposable);
            }
        }
    }

    @Override
    protected Function ajustePrecoFunction() {
        return param -> new AjustePrecoPedidoMultilojaService().apply((AjustePrecoService.Param) param);
    }

    @Override
    protected void confirmaAplicacao(List<ItemPedidoAjuste> list) {
        confirmaAplicacao(mPedido, list);
    }

    @Override
    public void onSaveInstance() {
        PedidoMultilojaHolder.save(mPedidoOriginal);
    }

    @Override
    protected BasePedido<?> pedidoAjustado() {
        return mPedido;
    }

    @Override
    protected BasePedido<?> pedidoOriginal() {
        return mPedidoOriginal;
    }
}
