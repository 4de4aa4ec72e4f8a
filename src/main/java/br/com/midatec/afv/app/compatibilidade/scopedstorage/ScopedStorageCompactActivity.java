/*
 * Screen that decides whether storage migration is needed, asks the user, runs
 * MigracaoScopedStorageTask and finishes with a result code. onPostCreate asks only when scoped
 * storage is not in use and no compatibility exists; otherwise it finishes with success at once.
 * Yes starts the task, whose callbacks show the dialog, update progress, and end in onSuccess or
 * onError; No shows a cancel notice and finishes with RESULT_CANCELED. Each finish path stores the
 * compatibility flag and refreshes the root path before setResult and finish.
 */
package br.com.midatec.afv.app.compatibilidade.scopedstorage;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;

public class ScopedStorageCompactActivity extends BaseAppCompactActivity implements
        DialogInterface.OnClickListener, OnCompleteAsynchronousListener<Void> {

    /**
     * Distinct from Android's RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a failed
     * migration from a refusal.
     */
    public static final int RESULT_ERROR = 2;
    /**
     * Holds the Conclude handles of started tasks so onDestroy can clear them from the fragment
     * manager.
     */
    private AsyncConclude asyncConclude;
    private LoadDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scoped_storage_compact);
        // Recovers an existing dialog fragment tagged LOAD_DIALOG, if any; otherwise null until
        // showProgress runs.
        progressDialog = (LoadDialog)getSupportFragmentManager()
                .findFragmentByTag("LOAD_DIALOG");
        // Locks the current orientation so a rotation cannot recreate the screen during the
        // migration; onDestroy releases it.
        blockOrientation();

        // Records today's date as the last migration attempt each time the screen is created.
        GuaSharedRep.getInstance().putLastTentativaMigracao(
                DataUtil.getHoje());
    }

    @Override
    protected void onDestroy() {
        if (asyncConclude != null) {
            asyncConclude.clear(getSupportFragmentManager());
        }
        releaseOrientation();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Not scoped and no compatibility: ask. Not scoped but compatible, or already scoped:
        // finish as success without migrating.
        if (!MigracaoHelper.isUsingScopedStorage()) {
            if (!MigracaoHelper.hasCompatibilidadeImplementada()) {
                askToMigrate();
            } else {
                finishSuccess();
            }
        } else {
            finishSuccess();
        }
    }

    private void releaseOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void blockOrientation() {
        // Landscape maps to sensor landscape and any other orientation to sensor portrait, so only
        // 180-degree flips remain allowed.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onError(String key, Exception error) {
        // Logs the task's exception, then finishes with RESULT_ERROR and the flag set to false.
        GeradorLog.InsereLog1(null, error.getMessage(), error);
        finishWithError();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Button values other than positive and negative are ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                startMigracao();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                showMsgAvisoMigracaoCancelada();
                break;
        }
    }

    private void finishCancel() {
        finishWithoutSuccess(RESULT_CANCELED);
    }

    private void showMsgAvisoMigracaoCancelada() {
        GuaDialog.showAlertaOk(this, R.string.migracao_armazenamento_titulo, R.string.migracao_armazenamento_cancelada,
                (dialogInterface, i) -> finishCancel());
    }

    private void askToMigrate() {
        // This activity is passed as both button listeners, so both answers arrive in onClick.
        GuaDialog.showAlertaSimNao(this,
                R.string.migracao_armazenamento_titulo,
                R.string.migracao_armazenamento_pergunta,
                this,
                this);
    }

    private void finishSuccess() {
        GuaSharedRep.getInstance().putCompativelScopedStorage(true);
        finishWithResult(RESULT_OK);
    }

    private void finishWithoutSuccess(int result) {
        GuaSharedRep.getInstance().putCompativelScopedStorage(false);
        finishWithResult(result);
    }

    private void finishWithError() {
        finishWithoutSuccess(RESULT_ERROR);
    }

    /**
     * Refreshes the root path before returning the result so the caller sees the path matching the
     * new state.
     */
    private void finishWithResult(int result) {
        ApplicationPath.refreshRootPath();
        setResult(result);
        finish();
    }

    public void showProgress() {
        progressDialog = LoadDialog.newInstance(
                R.string.migracao_armazenamento_progresso_titulo, R.string.migracao_armazenamento_progresso);
        // Maximum 100 matches the total the task sets on its progress.
        progressDialog.setStyleProgress(100);
        progressDialog.show(getSupportFragmentManager());
    }

    private void hideProgress() {

        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Attaches the listener before execute so onBegin, onProgress and the end callbacks reach this
     * screen; the Conclude handle is kept for cleanup in onDestroy.
     */
    private void startMigracao() {

        MigracaoScopedStorageTask asynchronous =
                AsynchronousProviders.of(MigracaoScopedStorageTask.class,
                getSupportFragmentManager());
        asynchronous.attachListener(this);

        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }
        Conclude conclude = asynchronous.execute();
        asyncConclude.add(conclude);
    }

    @Override
    public void onBegin(String key) {
        showProgress();
    }

    @Override
    public void onProgress(String key, Progress progress) {

        // Relies on onBegin having created progressDialog. Percentage and total both 0 mean
        // indeterminate; otherwise e.g. 40 of 100 is shown.
        progressDialog.setMessage(progress.getMessage());
        if (progress.getPercentage() == 0 && progress.getTotal() == 0) {
            progressDialog.setIndeterminate(true);
        } else {
            progressDialog.setProgressValue(progress.getPercentage(), progress.getTotal());
        }
    }

    @Override
    public void onCancelled(String key, Void param) {
        Log.d("ss", "onCancelled: ");
    }

    @Override
    public void onSuccess(String key, Void param) {

        // A successful migration also starts MigracaoScopedStorageService before the screen
        // finishes.
        MigracaoScopedStorageService.start();

        // Ao finalizar exibe toast
        GuaDialog.showToast(this, R.string.migracao_dados_concluida);
        finishSuccess();
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // Always hides the dialog and releases the task through the fragment manager, whatever the
        // outcome.
        hideProgress();
        asynchronous.finish(getSupportFragmentManager());
    }
}
