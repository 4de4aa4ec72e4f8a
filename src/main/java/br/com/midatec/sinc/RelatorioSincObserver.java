/*
 * Receives the Intent produced by building the sync report PDF and, only while a view is attached,
 * either starts it or shows an OK alert whose button tells the view the report failed. With no
 * view attached, both results are dropped.
 */
package br.com.midatec.sinc;

import android.content.Intent;

import br.com.midatec.util.GuaDialog;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

class RelatorioSincObserver extends DisposableSingleObserver<Intent> {

    final SincPresenter presenter;

    RelatorioSincObserver(SincPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void onError(Throwable e) {
        if (presenter.mSincView != null) {
            GuaDialog.showAlertaOk(
                    presenter.mSincView.getContext(),
                    R.string.info_pedido,
                    R.string.error_while_exporting_data,
                    (dialog, which) -> presenter.mSincView.errorRelatorioSinc()
            );
        }
    }

    @Override
    public void onSuccess(Intent intent) {
        if (presenter.mSincView != null) {
            presenter.mSincView.startIntent(intent);
        }
    }
}
