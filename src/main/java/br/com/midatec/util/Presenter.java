/*
 * Presenter contract for an MvpView subtype: attach, detach, and receive a result as a request
 * code plus Bundle.
 */
package br.com.midatec.util;

import android.os.Bundle;

import br.com.midatec.sinc.MvpView;

public interface Presenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

    void onAcvitvityResult(int requestCode, Bundle data);
}
