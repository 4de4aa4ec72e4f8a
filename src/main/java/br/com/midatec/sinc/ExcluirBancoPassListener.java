/*
 * Handles the result of the password prompt for deleting a database folder: a wrong password shows
 * a toast, cancel does nothing, and success deletes the chosen path through the presenter.
 */
package br.com.midatec.sinc;

import br.com.midatec.util.GuaDialog;

class ExcluirBancoPassListener implements GuaDialog.OnPassListener {
    final SincPresenter presenter;
    final String path;

    ExcluirBancoPassListener(SincPresenter presenter, String path) {
        this.presenter = presenter;
        this.path = path;
    }

    @Override
    public void onError() {
        presenter.mSincView.showToast(presenter.getString(R.string.senha_incorreta));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSucess() {
        presenter.excluirBanco(path);
    }
}
