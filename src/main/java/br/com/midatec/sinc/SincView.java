/*
 * Defines the contract the synchronisation screen implements for its presenter. It extends MvpView
 * and also the NovoBancoDialog and DialogTermo callbacks, so a single view receives the
 * new-database dialog results and the terms result. The methods cover progress and task display,
 * errors and warnings, field binding, password prompts, and finishing or closing the screen.
 */
package br.com.midatec.sinc;

import android.content.Intent;

import br.com.midatec.afv.validation.PassWordValidator;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.util.GuaDialog;

public interface SincView extends MvpView, NovoBancoDialog.DialogResult, DialogTermo.OnTermoResult {

	public void validaCampos();

	public void printError(String msg);

	public void showViewOpcaoSincronizacao(boolean visible);

	public void bindValues(boolean enable, Parametros parametros);

	public boolean isLogImage();

	public void forceClose();

	public void finishView();

	public void onError(Exception ex);

	public void onWarning(String msg);

	public void hideProgress();

	public void showProgress(String title);

	/**
	 * Redeclares a showToast already declared by one of the extended interfaces.
	 */
	@Override
	public void showToast(String msg);

	public void errorValidadeToken();

	public boolean isSincronizaRepmais();

	public boolean isAfvPreposto();

	public void showMessage(int what, String obj);

	public void updateViewsState(boolean enable);

	public void printTask(String title, int position, boolean viewListTask);

	public void updateTask(String msg, int status);

	public void updateUltimaSicronizacao(String date);

	public void onStartSinc();

	public void onSucess(boolean updateApk);

    public void showInputPassWordExcluirBanco(PassWordValidator validator, GuaDialog.OnPassListener listener);

    public void showInputPassWordUnlock(PassWordValidator validator, GuaDialog.OnPassListener listener);

    public void startIntent(Intent intent);

    public void errorRelatorioSinc();
}
