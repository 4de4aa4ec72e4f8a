/*
 * Accepts a password only when it exactly equals the authorization password in the shared sync
 * parameters; confirmaExclusao uses it only when that password is set.
 */
package br.com.midatec.sinc;

import br.com.midatec.afv.validation.PassWordValidator;

class ExcluirBancoPasswordValidator implements PassWordValidator {
    final SincPresenter presenter;

    ExcluirBancoPasswordValidator(SincPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean accept(String password) {
        return SincPresenter.PARAMS_GUARANI_PROSYNC.senhaAutorizacao.equals(password);
    }
}
