/*
 * Drives the sync screen: it holds the attached SincView and runs a sync as a chain of background
 * tasks, each started from the previous one's callback. startSinc clears the logs, then an FTP
 * check runs, then callSinc builds a SincRequest for the authorization check, and a true result
 * there starts SincTask through doSinc. The TaskFragment callbacks onSuccess and onError route by
 * task id; a success with id 111 runs client quotes, B2B orders, the recorded usage and
 * VerificaNovidadesTask in turn, optionally followed by the Repmais send before the view is told
 * the outcome. mHasErroSinc collects any failure along the way and is reset only in startSinc.
 * Other entry points handle menu actions such as deleting database folders, unlocking, sending
 * debug logs, connection parameters and the sync report.
 */
package br.com.midatec.sinc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.customerx.CustomerXSincTask;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.PDFSincronizacao;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.pedido.PedidoHolder;
import br.com.midatec.afv.pedido.modulos.b2b.BuscaPedidosB2BTask;
import br.com.midatec.afv.pedido.modulos.orcamento.RecebeOrcamentoCliente;
import br.com.midatec.afv.pedido.modulos.proposta.RecebePropostaWeb;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.afv.validation.PassWordValidator;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.escritorio.EnviaEscritorioTask;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.model.PedidoInvalido;
import br.com.midatec.sinc.model.SincRequest;
import br.com.midatec.sinc.model.User;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.task.SendDebugTask;
import br.com.midatec.sinc.task.SincTask;
import br.com.midatec.sinc.task.VerificaAutorizacaoProdutoTask;
import br.com.midatec.sinc.task.VerificaLicensaTask;
import br.com.midatec.sinc.task.VerificaNovidadesTask;
import br.com.midatec.sinc.util.Utils;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.LogThrowable;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.storage.MediaStorage;

import app.tasks.ImageExtractFragment;

public class SincPresenter implements Presenter<SincView>, TaskFragment.OnTaskListener {


    private static final String TAG_FTP_TASK = "tag_ftp_task";
    /**
     * The same object as SincActivity.PARAMS_GUARANI_PROSYNC, so assignments made here, as in
     * atualizaParametrosConexao or excluirBanco, change the activity's parameters too.
     */
    public static final Parametros PARAMS_GUARANI_PROSYNC = SincActivity.PARAMS_GUARANI_PROSYNC;

    /**
     * Set by attachView and cleared by detachView; package-private so the password listener and
     * report observer can reach it. Besides detachView, only editarPedidoInvalido and
     * RelatorioSincObserver check it for null; every other caller needs a view attached.
     */
    SincView mSincView;
    /**
     * Built by callSinc and kept so the id 223 branch of onSuccess can start the license check
     * with the same request.
     */
    private SincRequest mSincRequest;
    /**
     * Set by any failed step and handed to the view's onSucess at the end of the run; cleared only
     * in startSinc.
     */
    private boolean mHasErroSinc;
    /**
     * Set by an id 222 error, after which the sync still runs; the next id 111 success consumes it
     * by warning instead of starting the post-sync steps.
     */
    private boolean isCheckLicenseFailed;
    private static final String TAG_SINC_TASK = "tag_sinc_task";
    /**
     * Shared by the authorization and license task fragments.
     */
    private static final String TAG_WS_TASK = "tag_ws_task";

    /**
     * Holds the report subscription so detachView can dispose it.
     */
    private CompositeDisposable mCompositeComposible = new CompositeDisposable();

    private static final String TAG_DEBUG_TASK = "debug_task";

    private static final String TAG_IMPORT_TASK = "import_task";
    /**
     * Company code that makes getBancoName show the CNPJ instead of the folder name.
     */
    private static final String PROSYNC = "PROSYNC";

    /**
     * Chosen in startSinc and read by doSinc to build the list of sync types.
     */
    private boolean isExport;
    private boolean isImport;

    public SincPresenter() {
    }

    @Override
    public void attachView(SincView view) {
        mSincView = view;
    }

    @Override
    public void detachView() {
        // Disposing cancels a report PDF that is still being built.
        if (mCompositeComposible != null) {
            mCompositeComposible.dispose();
        }
        // Clears the executions collected in asyncConclude through this view's fragment manager;
        // it needs the view, so it runs before the reference is dropped.
        if (mSincView != null && asyncConclude != null) {
            asyncConclude.clear(mSincView.getSupportFragmentManager());
        }
        mSincView = null;
    }

    @Override
    public Context getmContext() {
        // The attached view must itself be a Context, or this cast throws ClassCastException; with
        // no view attached it returns null.
        return (Context) mSincView;
    }

    public String getString(int resId) {
        // Needs an attached view; both overloads resolve strings through the view's context.
        return mSincView.getContext().getString(resId);
    }

    public String getString(int resId, Object... args) {
        return mSincView.getContext().getString(resId, args);
    }

    /**
     * Starts SincTask after an id 222 success with a true result, or after an id 222 error; the
     * task reports back to this presenter through onUpdate, onSuccess, onError and onFinish.
     */
    public void doSinc() {

        LogThrowable.send();


        // Persists the current connection parameters before the task starts.
        SincRep.getInstance(getmContext()).salvarParametros();

        List<String> types = new ArrayList<>();
        if (this.isExport) {
            types.add("E");
        }
        if (this.isImport) {
            types.add("I");
        }

        TaskFragment mSincTaskFragment = SincTask.newInstance(PARAMS_GUARANI_PROSYNC,
                mSincView.isLogImage(),
                PARAMS_GUARANI_PROSYNC.codigoRepresentante,
                types.toArray(new String[0])
        );
        mSincTaskFragment.attachListener(this);
        // commitAllowingStateLoss lets the task be added even after the activity saved its state,
        // where a plain commit would throw IllegalStateException.
        mSincView.getSupportFragmentManager().beginTransaction().add(mSincTaskFragment, TAG_SINC_TASK).commitAllowingStateLoss();
    }

    @Override
    public void onBegin(int taskId) {
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle bundle) {
    }

    /**
     * Entry point of a run. With showTermo true and a terms text configured it only opens the
     * terms dialog and returns, leaving the flags and mHasErroSinc untouched; otherwise it stores
     * the direction flags, clears the error flag and starts the chain at limpaLogs.
     */
    public void startSinc(boolean isExport, boolean isImport, boolean showTermo) {
        if (showTermo && Param.getParam().hasTermoDeVendas()) {
            showDialogTermo();
            return;
        }
        this.isExport = isExport;
        this.isImport = isImport;
        mHasErroSinc = false;
        limpaLogs();
    }

    public void showDialogTermo() {
        DialogTermo dialogTermo = DialogTermo.newInstance(
                Param.getParam().getTermoDeVendas(),
                getString(R.string.enviar));
        // The view, not the presenter, receives the dialog's result.
        dialogTermo.setOnTermoResult(mSincView);
        dialogTermo.showDialog(mSincView.getSupportFragmentManager());
    }

    /**
     * Sends the recorded usage after the B2B download; its onFinish continues at doVerificaNovidades.
     */
    private void doEnviaCustomerX() {
        SingleAsynchronous asyncTask = CustomerXSincTask.newInstance();
        asyncTask.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onError(String id, Exception e) {
                mSincView.printTask(e.getMessage(), 0, false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), false);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                doVerificaNovidades();
            }
        });
        asyncTask.setLifecycleOwner(false);
        // Started directly rather than through AsynchronousProviders, so it is not recorded in
        // asyncConclude and detachView does not clear it.
        asyncTask.start(mSincView.getSupportFragmentManager());
    }

    /**
     * First link of the chain after a successful sync: client quotes, then B2B orders, then the
     * recorded usage, then doVerificaNovidades. An error still moves on to the next step, because each step continues
     * from onFinish.
     */
    private void doRecebeOrcamentoCliente() {
        SingleAsynchronous asyncTask = RecebeOrcamentoCliente.newInstance();
        asyncTask.attachListener(new OnAsynchronousListener<Boolean>() {

            @Override
            public void onError(String id, Exception e) {
                mSincView.printTask(e.getMessage(), 0, false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + "\n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                doRecebeOrcamentoB2B();
            }
        });
        asyncTask.setLifecycleOwner(false);
        asyncTask.start(mSincView.getSupportFragmentManager());
    }


    /**
     * Built with AsynchronousProviders, so unlike the other three links of this chain its
     * execution is registered in asyncConclude; onFinish moves on to doEnviaCustomerX.
     */
    private void doRecebeOrcamentoB2B() {
        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                BuscaPedidosB2BTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onError(String id, Exception e) {
                mSincView.printTask(e.getMessage() + " \n",0,false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                doEnviaCustomerX();
            }
        });
        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(asynchronous.execute());
    }

    /**
     * Created lazily by every method that runs a provider-built task; detachView clears all
     * executions collected here in one call.
     */
    private AsyncConclude asyncConclude;

    private void doVerificaNovidades() {
        SingleAsynchronous asyncTask = VerificaNovidadesTask.newInstance();
        asyncTask.attachListener(new OnAsynchronousListener<Boolean>() {

            @Override
            public void onError(String id, Exception e) {
                mSincView.printTask(e.getMessage(), 0, false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), false);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                // With the Repmais sync selected, startSincRepmais reports the outcome instead;
                // both paths end with updateViewsState(false) and onSucess carrying the
                // accumulated error flag.
                if (mSincView.isSincronizaRepmais())
                    startSincRepmais();
                else {
                    mSincView.updateViewsState(false);
                    mSincView.onSucess(mHasErroSinc);
                }
            }
        });
        asyncTask.setLifecycleOwner(false);
        // Like the quote and usage steps, started directly and left out of asyncConclude.
        asyncTask.start(mSincView.getSupportFragmentManager());
    }

    /**
     * Runs alongside the quote chain rather than inside it: onFinish starts no further step, and
     * the final result does not wait for it.
     */
    private void doRecebeProposta() {
        SingleAsynchronous asyncTask = RecebePropostaWeb.newInstance();
        asyncTask.attachListener(new OnAsynchronousListener<Boolean>() {

            @Override
            public void onError(String id, Exception e) {
                mSincView.printTask(e.getMessage(), 0, false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + "\n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
            }
        });
        asyncTask.setLifecycleOwner(false);
        asyncTask.start(mSincView.getSupportFragmentManager());
    }

    public void onMenuNovoBanco() {
        FragmentManager fragmentManager = mSincView.getSupportFragmentManager();
        NovoBancoDialog dialog = NovoBancoDialog.newInstance();
        // The view listens to the dialog directly.
        dialog.attachListener(mSincView);
        dialog.show(fragmentManager);
    }

    /**
     * True only when today is the configured title-justification weekday and at least one overdue
     * title has no position after the grace days in diasCarencia; the count query runs only when
     * the day matches, since && short-circuits.
     */
    public boolean isPosicionaTitulos() {
        int codigoDiaSemana = SincActivity.PARAMS_GUARANI_PROSYNC.justificaTitAtrasado;
        return (Param.getParam().isJustificaTitulosAtrasadosHoje(codigoDiaSemana))
                && (TituloRep.getInstance(getmContext()).nroTitulosVencidosSemPosicao(SincActivity.PARAMS_GUARANI_PROSYNC.diasCarencia) > 0);
    }

    /**
     * Packs the logs in the background; a non-null path is handed to Utils.enviaEmail as an
     * attachment, while a null path shows the empty-debug error.
     */
    public void onMenuSendDebug() {

        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                SendDebugTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<String>() {

            @Override
            public void onBegin(String id) {
                mSincView.showProgress(getString(R.string.compactando_logs));
            }

            @Override
            public void onError(String id, Exception e) {
                mSincView.showError(R.string.error_message_send_debug, e.getMessage());
            }

            @Override
            public void onSuccess(String id, String path) {
                super.onSuccess(id, path);
                if (path != null) {
                    Utils.enviaEmail(
                            new String[]{FileUtil.formataCaminho(path)},
                            new String[]{"debug@vendor.example"},
                            "Debug Sales Tablet",
                            "",
                            mSincView.getContext());
                } else {
                    mSincView.showError(R.string.error_message_send_debug, R.string.error_message_empty_debug);
                }
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                // Hides the progress shown in onBegin whether the send worked or not.
                asyncTask.finish(mSincView.getSupportFragmentManager());
                mSincView.hideProgress();
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(asynchronous.execute());

    }


    /**
     * Runs IntegraRepmaisTask; success reveals the sync option in the view, failure is written to
     * the REPMAIS log and shown as a toast. Progress events are ignored, and onFinish hides the
     * progress indicator in either case.
     */
    public void integraRepmais(String token) {
        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                IntegraRepmaisTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onBegin(String id) {
                mSincView.showProgress(getString(R.string.lbInformativoIntegracao));
            }

            @Override
            public void onError(String id, Exception error) {
                GeradorLog.InsereLog1(LogFile.REPMAIS, "Erro Integração", error);
                mSincView.hideProgress();
                mSincView.showToast(error.getMessage());
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
            }

            @Override
            public void onSuccess(String id, Void value) {
                super.onSuccess(id, value);
                mSincView.showViewOpcaoSincronizacao(true);
                mSincView.showToast(R.string.integracao_efetuada_com_sucesso);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                mSincView.hideProgress();
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        // The token is the single argument handed to the task's execute.
        asyncConclude.add(asynchronous.execute(token));
    }

    /**
     * Counterpart of integraRepmais: success hides the sync option again; a failure is only
     * logged, with no message to the user.
     */
    public void desabilitaRepmais() {
        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                DesabilitaRepmaisTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onBegin(String id) {
                mSincView.showProgress(getString(R.string.lbInformativoDesabilitarRepmais));
            }

            @Override
            public void onError(String id, Exception error) {
                GeradorLog.InsereLog1(LogFile.REPMAIS, "Erro Desabilita Rep+", error);
                mSincView.hideProgress();
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onSuccess(String id, Void value) {
                super.onSuccess(id, value);
                mSincView.showToast(getString(R.string.comando_enviado));
                mSincView.showViewOpcaoSincronizacao(false);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                mSincView.hideProgress();
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(asynchronous.execute());
    }

    /**
     * Final step when the Repmais sync is selected, reached from doVerificaNovidades or from
     * onError. It calls onStartSinc, runs EnviaEscritorioTask and in onFinish always closes the
     * run with updateViewsState(false) and onSucess; an error only adds to mHasErroSinc.
     */
    public void startSincRepmais() {
        mSincView.onStartSinc();
        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                EnviaEscritorioTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onBegin(String id) {
                mSincView.printTask("Sincronizando Rep+\n", 0, false);
            }

            @Override
            public void onError(String id, Exception error) {
                GeradorLog.InsereLog1(LogFile.REPMAIS, "Erro Sincronização Rep+", error);
                mSincView.printTask(error.getMessage() + " \n", 0, false);
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onSuccess(String id, Void value) {
                super.onSuccess(id, value);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                // The finishing line is printed before the task is removed and the result
                // reported.
                mSincView.printTask(getString(R.string.finalizando_rep_mais), 0, false);
                asyncTask.finish(mSincView.getSupportFragmentManager());
                mSincView.updateViewsState(false);
                mSincView.onSucess(mHasErroSinc);
            }
        });

        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(asynchronous.execute());
    }

    /**
     * Last progress seen by onUpdate, used to tell a repeat of the same message from a new one.
     */
    private Progress lastProgress;

    @Override
    public void onUpdate(Progress current, Progress last) {
        // Same info text as the previous update rewrites the current line, so one step shows as
        // one line with a changing percentage; a new text, or the first update, prints a new line.
        // Example: A at 10 then A at 40 updates one line, and B next prints another.
        if (this.lastProgress != null && current.getmInfo().equals(this.lastProgress.getmInfo())) {
            mSincView.updateTask(current.getmInfo() + "\n", current.getmProgress());
        } else {
            mSincView.printTask(current.getmInfo() + " \n", current.getmProgress(), current.isFailed());
        }

        this.lastProgress = current;
        // A failed update marks the whole run as failed but does not stop it.
        if (current.isFailed()) {
            mHasErroSinc = true;
        }
    }

    /**
     * Routes TaskFragment successes by task id; ids not tested here are ignored.
     */
    @Override
    public void onSuccess(int id, Object body) {
        if (id == 111) {
            // After an id 222 error the sync still ran, so this success only warns, resets the
            // flag and returns without the post-sync steps.
            if (isCheckLicenseFailed) {
                mSincView.onWarning(getString(R.string.nao_foi_possivel_verificar_licenca));
                isCheckLicenseFailed = false;
                return;
            }
            // Otherwise the last sync time is shown, the quote chain and the proposal download
            // start side by side, and the title justification date is moved on.
            mSincView.updateUltimaSicronizacao(GuaSharedRep.getInstance().getLastsinc());
            doRecebeOrcamentoCliente();
            doRecebeProposta();
            updateJustificaTitulos();
            // Recomputes the representative's balance once per downloaded load: the flag is
            // cleared right after, so a success with no new download skips it.
            if (GuaApp.getInstance().hasCargaDownloaded()) {
                updateVerbaRepUtilizada();
                GuaApp.getInstance().setCargaDownloaded(false);
            }
        } else if (id == VerificaFtpTask.TASK_ID) {
            // FTP check passed: build the request and ask for authorization.
            callSinc(PARAMS_GUARANI_PROSYNC.cnpjEmpresa, PARAMS_GUARANI_PROSYNC.codigoRepresentante,
                    PARAMS_GUARANI_PROSYNC.preposto
            );
        } else if (id == 222) {
            // The body is a Response: a true result starts the sync, a false one fails the run
            // with its body, which must be a String.
            TaskFragment.Response r = (TaskFragment.Response) body;
            if (r.result) {
                doSinc();
            } else {
                mSincView.onError(new Exception((String) r.body));
            }
        } else if (id == 223) {
            // A true result adds VerificaLicensaTask with the request saved by callSinc; a false
            // one fails with an access-denied message that names the company when its code is set
            // and it has a stored name.
            if (((TaskFragment.Response) body).result) {
                TaskFragment fragment = VerificaLicensaTask.newInstance(mSincRequest);
                fragment.attachListener(this);
                // Added under the same tag as the authorization task.
                mSincView.getSupportFragmentManager().beginTransaction().add(fragment, TAG_WS_TASK).commitAllowingStateLoss();
            } else {
                String defaultMessage;
                if(!StringUtils.isNullOrEmpty(Param.getParam().getCodigoEmpresa())) {
                    Empresa empresa = EmpresaRep.getInstance(GuaApp.getInstance())
                            .getById(Param.getParam().getCodigoEmpresa());
                    if(empresa != null && !StringUtils.isNullOrEmpty(empresa.getNome())) {
                        defaultMessage =
                                getmContext().getString(R.string.acesso_n_o_autorizado_para_empresa_s_,
                                        empresa.getNome()
                                );
                    } else {
                        defaultMessage = getmContext().getString(R.string.acesso_n_o_autorizado);
                    }
                } else {
                    defaultMessage = getmContext().getString(R.string.acesso_n_o_autorizado);
                }
                mSincView.onError(new Exception(defaultMessage));
            }
        } else if (id == 1) {
            // The body must be a Boolean: false shows nothing, and a null body would throw on
            // unboxing.
            if ((Boolean) body) {
                mSincView.showToast(getmContext().getString(R.string.existem_novas_funcionalidades_no_aplicativo));
            }
        }
    }

    /**
     * Builds the authorization request from the shared parameters and device data, then adds
     * VerificaAutorizacaoProdutoTask for it. The User behind the token takes CNPJ and preposto
     * from PARAMS_GUARANI_PROSYNC, the request takes them from the arguments; the only caller
     * passes those same fields.
     */
    private void callSinc(String cnpjEmpresa, String codigoReprensentante, Integer codigoPreposto
    ) {
        // Build.MODEL goes both into the token's User and onto the request.
        final String device = Build.MODEL;
        SincRequest sincRequest = new SincRequest();

        User user = new User();
        user.setCnpj(PARAMS_GUARANI_PROSYNC.cnpjEmpresa);
        user.setRepresentante(codigoReprensentante);
        user.setPreposto(PARAMS_GUARANI_PROSYNC.preposto);
        user.setDevice(device);
        user.setAndroidId(AndroidUtil.getAndroidId(getmContext()));

        sincRequest.setCnpj(cnpjEmpresa);
        sincRequest.setRepresentante(codigoReprensentante);
        sincRequest.setPreposto(codigoPreposto);
        sincRequest.setToken(AndroidUtil.getToken(user));
        sincRequest.setDevice(device);
        sincRequest.setAndroidId(AndroidUtil.getAndroidId(getmContext()));
        sincRequest.setVersionCode(AndroidUtil.getVersionCode(getmContext()));

        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        String timeZoneId = timeZone.getID();
        sincRequest.setTimeZoneId(timeZoneId);

        // The token is stored before the request is sent, whatever the outcome.
        GuaSharedRep.getInstance().putLastToken(sincRequest.getToken());

        sincRequest.setEmail(PARAMS_GUARANI_PROSYNC.emailRepres);
        sincRequest.setTelefone(PARAMS_GUARANI_PROSYNC.telefoneRepres);

        String nome = PARAMS_GUARANI_PROSYNC.nomeRepresentante;
        if (nome != null) {
            // Decomposes accented letters and drops the non-ASCII marks, so "Conceição" becomes
            // "Conceicao"; a null name stays null.
            nome = Normalizer
                    .normalize(nome, Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
        }
        sincRequest.setNome(nome);

        mSincRequest = sincRequest;

        TaskFragment mWsTaskFragment = VerificaAutorizacaoProdutoTask.newInstance(sincRequest);
        mWsTaskFragment.attachListener(this);
        mSincView.getSupportFragmentManager().beginTransaction().add(mWsTaskFragment, TAG_WS_TASK).commitAllowingStateLoss();
    }


    /**
     * First step of a run: notifies the view, clears the logs in the background, then continues at
     * checkFtp from onFinish, so a failure to clear logs is recorded but does not stop the run.
     */
    private void limpaLogs() {
        mSincView.onStartSinc();
        SingleAsynchronous asynchronous = AsynchronousProviders.of(
                LimpaLogTask.class, mSincView.getSupportFragmentManager());
        asynchronous.attachListener(new OnAsynchronousListener<Void>() {

            @Override
            public void onBegin(String id) {
                mSincView.printTask(getString(R.string.limpando_log_message), 0, false);
            }

            @Override
            public void onError(String id, Exception error) {
                mSincView.printError(error.getMessage());
                mHasErroSinc = true;
            }

            @Override
            public void onProgress(String id, br.com.midatec.async.Progress progress) {
                mSincView.printTask(progress.getMessage() + " \n", progress.getPercentage(), progress.isFailed());
            }

            @Override
            public void onSuccess(String id, Void body) {
                mSincView.printTask(getString(R.string.task_message_log_limpo), 0, false);
            }

            @Override
            public void onFinish(Asynchronous asyncTask) {
                asyncTask.finish(mSincView.getSupportFragmentManager());
                checkFtp();
            }
        });
        if (asyncConclude == null)
            asyncConclude = new AsyncConclude();
        asyncConclude.add(asynchronous.execute());
    }

    /**
     * The password prompt appears only when the representative and company codes are both set or
     * the stored parameters load; otherwise the menu does nothing.
     */
    public void onMenuUnlock() {
        if ((!Utils.isNullOrEmpty(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante) &&
                !Utils.isNullOrEmpty(SincActivity.PARAMS_GUARANI_PROSYNC.codigoEmpresa))
                || SincRep.getInstance(getmContext()).carregaParametrosGuarani()) {
            mSincView.showInputPassWordUnlock(new PassWordValidator() {
                @Override
                public boolean accept(String password) {
                    // With no authorization password configured (null) any input is accepted;
                    // otherwise it must match exactly, case included.
                    return SincActivity.PARAMS_GUARANI_PROSYNC.senhaAutorizacao == null ||
                            password.equals(SincActivity.PARAMS_GUARANI_PROSYNC.senhaAutorizacao);
                }
            }, new GuaDialog.OnPassListener() {
                @Override
                public void onError() {
                    mSincView.showToast(getString(R.string.senha_incorreta));
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onSucess() {
                    mSincView.showToast(getString(R.string.acesso_desbloqueado));
                    mSincView.updateViewsState(true);
                    // Stores an empty extra server value after unlocking the views.
                    GuaSharedRep.getInstance().putExtraServidor("");
                }
            });
        }
    }

    /**
     * Step after limpaLogs: a success reported with VerificaFtpTask.TASK_ID continues at callSinc,
     * an error goes through onError.
     */
    private void checkFtp() {
        TaskFragment ftpTaskFragment = VerificaFtpTask.newInstance(PARAMS_GUARANI_PROSYNC);
        ftpTaskFragment.attachListener(this);
        mSincView.getSupportFragmentManager().beginTransaction().add(ftpTaskFragment, TAG_FTP_TASK).commitAllowingStateLoss();
    }

    public void geraRelatorioSincronizacao() {
        RelatorioSinc relatorioSinc = RelatorioSincHolder.getData();
        // Does nothing when RelatorioSincHolder holds no report.
        if (relatorioSinc == null)
            return;
        // PDF is built off the main thread and delivered back on it
        io.reactivex.rxjava3.disposables.Disposable disposable = Single.just(relatorioSinc)
                .map(sinc -> new PDFSincronizacao(sinc).create())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new RelatorioSincObserver(this));
        // Registered so detachView can dispose it while the PDF is still being built.
        mCompositeComposible.add(disposable);
    }

    /**
     * Opens PedidoActivity on the first invalid order from validaPedidos: the order is loaded with
     * its items, saved in PedidoHolder and passed as a clone. With no invalid order, or one whose
     * number no longer loads, the activity still opens with only the from-sync flag.
     */
    public void editarPedidoInvalido() {
        List<PedidoInvalido> pedidosInvalidos = PedidoRep.getInstance(getmContext()).validaPedidos();
        Intent intent = new Intent(getmContext(), PedidoActivity.class);
        intent.putExtra("extra_from_sinc", true);
        if (pedidosInvalidos != null && !pedidosInvalidos.isEmpty()) {
            PedidoInvalido pedidoInvalido = pedidosInvalidos.get(0);
            Pedido pedido = PedidoRep.getInstance(getmContext()).getById(pedidoInvalido.getNumeroPedido());
            if (pedido != null) {
                pedido.setItens(ItemPedidoRep.getInstance().getAllPorPedido(pedido));
                PedidoHolder.save(pedido);
                intent.putExtra("extra_pedido", pedido.clone());
                intent.putExtra("extra_itens_on_hold", true);
            }
        }
        if (mSincView != null) {
            mSincView.startIntent(intent);
        }
    }

    public void onMenuExcluirBanco() {
        File[] bancos = ApplicationPath.getInstance().getRootPahts();
        // A null or empty list of root folders shows a toast and no dialog.
        if (bancos == null || bancos.length == 0) {
            mSincView.showToast(getString(R.string.banco_n_o_encontrado));
            return;
        }

        String folder = ApplicationPath.getInstance().getSelectedFolderName();
        // Parallel arrays: the tapped row index picks both the folder path and the label shown in
        // the confirmation.
        final String[] paths = new String[bancos.length];
        final String[] opcoes = new String[bancos.length];
        for (int i = 0; i < bancos.length; i++) {
            paths[i] = bancos[i].getAbsolutePath();
            opcoes[i] = getBancoName(bancos[i]);
            // The currently selected folder gets a suffix in its label.
            if (bancos[i].getName().equals(folder)) {
                opcoes[i] += " " + getString(R.string.entre_parenteses_banco_atual);
            }
        }

        AlertDialog.Builder builder = GuaDialog.builder(mSincView.getContext());
        builder.setTitle(R.string.excluir_banco);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                mSincView.getContext(),
                R.layout.item_list_dialog,
                R.id.tv_item,
                Arrays.asList(opcoes)
        );
        builder.setAdapter(adapter, (dialog, which) -> confirmaExclusao(paths[which], opcoes[which]));
        builder.setNegativeButton(R.string.op_cancelar, null);
        builder.show();
    }

    /**
     * Label for a database folder: the company name stored in that folder's parameters, else the
     * CNPJ when the company code equals PROSYNC, else the folder name. Example: no name and code
     * PROSYNC shows the CNPJ; no name and any other code shows the folder's own name.
     */
    private String getBancoName(File root) {
        String path = ApplicationPath.ROOT_PATH +
                root.getName() +
                ApplicationPath.FOLDERS.BANCO +
                ApplicationPath.FOLDERS.BANCO_MOVEL;
        Parametros parametros = SincRep.getInstance(getmContext()).getDadosBaseConexao(path);
        if (!StringUtils.isNullOrEmpty(parametros.nomeEmpresa)) {
            return parametros.nomeEmpresa;
        } else if (PROSYNC.equals(parametros.codigoEmpresa)) {
            return parametros.cnpjEmpresa;
        } else {
            return root.getName();
        }
    }

    private void confirmaExclusao(final String pathBanco, String nomeBanco) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mSincView.getContext());
        builder.setTitle(R.string.excluir_banco);
        View v = LayoutInflater.from(mSincView.getContext()).inflate(R.layout.view_dialog_excluir_banco, null, false);
        ((TextView) v.findViewById(R.id.tv_item)).setText(nomeBanco);
        builder.setView(v);
        builder.setPositiveButton(R.string.excluir_banco, (dialog, which) -> {
            // The password prompt appears only when an authorization password is set; an empty or
            // null one deletes right away.
            if (!StringUtils.isNullOrEmpty(PARAMS_GUARANI_PROSYNC.senhaAutorizacao)) {
                mSincView.showInputPassWordExcluirBanco(
                        new ExcluirBancoPasswordValidator(this),
                        new ExcluirBancoPassListener(this, pathBanco)
                );
            } else {
                excluirBanco(pathBanco);
            }
        });
        builder.setNegativeButton(R.string.op_cancelar, null);
        builder.show();
    }

    /**
     * Package-private and final so ExcluirBancoPassListener can call it once the password is
     * accepted. A path that does not exist only shows a toast.
     */
    final void excluirBanco(String mPathBanco) {
        boolean isBancoAtual = false;
        File file = new File(mPathBanco);
        if (!file.exists()) {
            mSincView.showToast(getString(R.string.banco_n_o_encontrado));
            return;
        }

        // Whether the deleted folder is the selected one decides, after deletion, if the app state
        // tied to it is reset.
        if (file.getName().equals(ApplicationPath.getInstance().getSelectedFolderName())) {
            isBancoAtual = true;
        }

        // The helper is reset for any deleted folder, not only the selected one.
        DbHelper.reset();

        FileUtil.deleteDirRecursive(mPathBanco);
        mSincView.showToast(getString(R.string.toast_banco_excluido));

        // For the selected folder, clears the vendor and company codes in both Param and the
        // shared parameters plus the selected path, then closes the view.
        if (isBancoAtual) {
            Param.getParam().setCodigoVendedor(null);
            Param.getParam().setCodigoEmpresa(null);
            SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante = null;
            SincActivity.PARAMS_GUARANI_PROSYNC.codigoEmpresa = null;
            ApplicationPath.getInstance().clearSelectedPath();
            mSincView.finishView();
        }
    }

    public void onMenuLimparPastas() {
        // Empties the receiving, sending and drafts folders given by ApplicationPath.
        Utils.limpaDiretorio(new File(ApplicationPath.getInstance().recebimentoFolder()));
        Utils.limpaDiretorio(new File(ApplicationPath.getInstance().envioFolder()));
        Utils.limpaDiretorio(new File(ApplicationPath.getInstance().rascunhosFolder()));
        mSincView.showToast(getString(R.string.pastas_limpas));
    }

    /**
     * Only on the configured justification weekday: moves a Calendar to that weekday (Calendar
     * numbering, 1 is Sunday) within the current week, passes it to DataUtil.soma with 7 and
     * stores the formatted result as the last justification date.
     */
    private void updateJustificaTitulos() {
        int codigoDiaSemana = SincActivity.PARAMS_GUARANI_PROSYNC.justificaTitAtrasado;
        if (Param.getParam().isJustificaTitulosAtrasadosHoje(codigoDiaSemana)) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, codigoDiaSemana);
            DataUtil.soma(calendar, 7);
            GuaSharedRep.getInstance().putLastJustTitulos(DataUtil.toString(calendar));
        }
    }

    /**
     * New balance is the stored representative balance minus the allowance used by unbilled
     * orders. Example: balance 1000.0 with 250.0 used stores 750.0. With no representative code
     * both terms stay 0; with no balance row nothing is saved.
     */
    private void updateVerbaRepUtilizada() {
        double verbaUtilizada = 0;
        double saldoRepresentante = 0D;
        if (!Utils.isNullOrEmpty(SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante)) {
            verbaUtilizada = PedidoRep.getInstance(GuaApp.getInstance())
                    .getTotalVerbaUtilizadaPedNaoFaturado(
                            SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante
                    );
            if (SaldoRep.getInstance(GuaApp.getInstance()).getById(
                    SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante) != null) {
                saldoRepresentante = SaldoRep.getInstance(GuaApp.getInstance()).getById(
                        SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante
                ).getSaldoRepresentante();
            }
        }
        double saldoReal = saldoRepresentante - verbaUtilizada;
        SaldoVerba saldoVerba = SaldoRep.getInstance(GuaApp.getInstance()).getById(
                SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante
        );
        if (saldoVerba != null) {
            saldoVerba.setSaldoRepresentante(saldoReal);
            SaldoRep.getInstance(GuaApp.getInstance()).insert(saldoVerba);
        }
    }

    public void onMenuLimparSharedPreferences() {
        GuaSharedRep.getInstance().clear();
        mSincView.showToast(getString(R.string.sharedpreferences_limpos));
    }

    public void onMenuImportarImagens(Uri data) {
        if (data != null) {
            // The Uri's path is used as a file path, and the full file name, held in extension, is
            // what MediaStorage.isSupportedFile checks. Null data or an unsupported file does
            // nothing.
            File source = new File(data.getPath());
            String extension = source.getName();
            if (MediaStorage.isSupportedFile(extension)) {
                TaskFragment fragment = ImageExtractFragment.newInstance(source);
                fragment.attachListener(this);
                mSincView.getSupportFragmentManager().beginTransaction().add(fragment, TAG_IMPORT_TASK).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Routes TaskFragment errors by id; every branch ends by setting mHasErroSinc.
     */
    @Override
    public void onError(int id, Exception error) {
        // The error is printed and noted in isCheckLicenseFailed, and the sync still starts; the
        // id 111 success that follows shows a warning instead of the post-sync steps.
        if (id == 222) {
            mSincView.printError(error.getMessage());
            isCheckLicenseFailed = true;
            doSinc();
        }else if(id == 1){
            mSincView.showToast(getmContext().getString(R.string.nao_foi_possivel_verificar_novas_funcionalidades));
        }
        else if (mSincView.isSincronizaRepmais()) {
            mSincView.printError(error.getMessage());
            startSincRepmais();
        } else {
            Log.d("LicenceError",
                    Log.getStackTraceString(
                            new Throwable(error.getMessage())
                    )
            );
            mSincView.onError(error);
        }
        mHasErroSinc = true;
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        // Each finished TaskFragment is removed through the view's fragment manager, so the view
        // must still be attached.
        fragment.finish(mSincView.getSupportFragmentManager());
    }

    /**
     * Applies a connection token: a parse failure shows the exception message and stops; an
     * expired token calls errorValidadeToken and stops; otherwise its fields become the shared
     * parameters with utilizaAFVPreposto "N", and the view is rebound and revalidated.
     */
    public void atualizaParametrosConexao(String token) {
        TokenSincronizacao tokenSincronizacao;
        try {
            tokenSincronizacao = TokenSincronizacao.from(token);
        } catch (IllegalArgumentException e) {
            mSincView.showToast(e.getMessage());
            tokenSincronizacao = null;
        }
        if (tokenSincronizacao != null) {
            // Expiry is checked only when the token has both a date and a time; the two are parsed
            // into separate Date values and compared separately.
            if (tokenSincronizacao.getData() != null && tokenSincronizacao.getHora() != null) {
                DateFormat formatoHora = new SimpleDateFormat("HH:mm");
                DateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy");
                String horaAtual = DataUtil.getHora();
                String horaValidade = tokenSincronizacao.getHora();
                String dataAtual = DataUtil.getHoje(true);
                String dataValidade = tokenSincronizacao.getData();
                // Example: a token for day D at 18:00 is expired on D at 18:05 or on any later
                // day; on D at 18:00 or earlier, or on an earlier day, it is accepted.
                try {
                    Date agora = formatoHora.parse(horaAtual);
                    Date limiteHora = formatoHora.parse(horaValidade);
                    Date hoje = formatoData.parse(dataAtual);
                    Date limiteData = formatoData.parse(dataValidade);
                    // Token expired: past its date, or on its date but past its time
                    if (hoje != null && hoje.after(limiteData)
                            || hoje != null && hoje.equals(limiteData) && agora != null && agora.after(limiteHora)) {
                        mSincView.errorValidadeToken();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Maps onto the 12-parameter overload, with the token's date and time as data and
            // hora.
            atualizaParametrosConexao(tokenSincronizacao.getServidor(), tokenSincronizacao.getPorta(),
                    tokenSincronizacao.getUsuario(), tokenSincronizacao.getSenha(),
                    tokenSincronizacao.getPastaEnvio(), tokenSincronizacao.getPastaRecebimento(),
                    tokenSincronizacao.getCnpj(), tokenSincronizacao.getRepresentante(),
                    tokenSincronizacao.getPreposto(), tokenSincronizacao.getData(),
                    tokenSincronizacao.getHora(), "N"
            );
            mSincView.bindValues(true, PARAMS_GUARANI_PROSYNC);
            mSincView.validaCampos();
        }
    }

    /**
     * Sets the connection fields through the 12-parameter overload with data and hora null, then
     * the representative's name, e-mail and phone.
     */
    public void atualizaParametrosConexao(String servidor, String porta, String usuario,
                                          String senha, String envioFTP, String recebimentoFTP,
                                          String cnpjEmpresa, String codigoRepresentante,
                                          int preposto, String nomeRepresentante, String emailRepres,
                                          String telefoneRepres, String utilizaAFVPreposto

    ) {
        atualizaParametrosConexao(servidor, porta, usuario, senha, envioFTP, recebimentoFTP, cnpjEmpresa,
                codigoRepresentante, preposto, null, null, utilizaAFVPreposto
        );
        PARAMS_GUARANI_PROSYNC.nomeRepresentante = nomeRepresentante;
        PARAMS_GUARANI_PROSYNC.emailRepres = emailRepres;
        PARAMS_GUARANI_PROSYNC.telefoneRepres = telefoneRepres;
    }

    public void atualizaParametrosConexao(String servidor, String porta, String usuario,
                                          String senha, String envioFTP, String recebimentoFTP,
                                          String cnpjEmpresa, String codigoRepresentante,
                                          int preposto, String data, String hora,
                                          String utilizaAFVPreposto
    ) {
        PARAMS_GUARANI_PROSYNC.servidor = servidor;
        // A blank port falls back to 21; otherwise the trimmed text is parsed, so " 2121 " gives
        // 2121, and non-numeric text throws NumberFormatException before the remaining fields are
        // assigned. A null port throws NullPointerException.
        PARAMS_GUARANI_PROSYNC.porta = "".equals(porta.trim()) ? 21 : Integer.valueOf(porta.trim());
        PARAMS_GUARANI_PROSYNC.usuario = usuario;
        PARAMS_GUARANI_PROSYNC.senha = senha;
        PARAMS_GUARANI_PROSYNC.envioFTP = envioFTP;
        PARAMS_GUARANI_PROSYNC.recebimentoFTP = recebimentoFTP;
        PARAMS_GUARANI_PROSYNC.cnpjEmpresa = cnpjEmpresa;
        PARAMS_GUARANI_PROSYNC.codigoRepresentante = codigoRepresentante;
        PARAMS_GUARANI_PROSYNC.preposto = preposto;
        PARAMS_GUARANI_PROSYNC.data = data;
        PARAMS_GUARANI_PROSYNC.hora = hora;
        PARAMS_GUARANI_PROSYNC.utilizaAFVPreposto = utilizaAFVPreposto;
    }

    /**
     * Unlocks the views, then fills them from stored parameters. With both codes set it tries the
     * lookup by representative and company, then the parameterless one, and warns and logs only if
     * both fail. Without them it first imports parametros.zip from the receiving folder into
     * GUA_PARAMETROS when present, then loads; a failed load there leaves the fields unbound with
     * no message.
     */
    public void loadParametros() {
        mSincView.updateViewsState(true);
        if (!Utils.isNullOrEmpty(PARAMS_GUARANI_PROSYNC.codigoRepresentante) &&
                !Utils.isNullOrEmpty(PARAMS_GUARANI_PROSYNC.codigoEmpresa)) {
            if (!SincRep.getInstance(getmContext()).carregaParametrosGuarani(
                    PARAMS_GUARANI_PROSYNC.codigoRepresentante, PARAMS_GUARANI_PROSYNC.codigoEmpresa)
                    && !SincRep.getInstance(getmContext()).carregaParametrosGuarani()) {
                mSincView.showMessage(R.string.sem_parametros_conexao_title,
                        getmContext().getString(R.string.Sinc_001)
                );
                GeradorLog.InsereLog(null, "WARNING- CLASSE: SyncActivity - METODO: onCreate() - Não foi possível recuperar os parâmetros para estabelecer a conexão com o servidor Por favor inserir os dados novamente.",
                        null
                );
            } else {
                mSincView.bindValues(false, PARAMS_GUARANI_PROSYNC);
            }
        } else {
            String caminhoParametros =
                    ApplicationPath.getInstance().recebimentoFolder() + "/parametros.zip";
            File file = new File(caminhoParametros);
            if (file.exists()) {
                Sincronizador sincronizador = Sincronizador.getInstance(getmContext());
                sincronizador.sincronizaDados(caminhoParametros,
                        "GUA_PARAMETROS", false
                );
            }
            if (SincRep.getInstance(getmContext()).carregaParametrosGuarani(PARAMS_GUARANI_PROSYNC)) {
                mSincView.bindValues(false, PARAMS_GUARANI_PROSYNC);
            }
        }
        // The sync option is shown only when the Repmais integration is stored as active.
        mSincView.showViewOpcaoSincronizacao(GuaSharedRep.getInstance().isIntegradoRepmais());
    }

    /**
     * Three-step callback: begin, text updates, then finish with a path.
     */
    public interface ProgressInterface {
        public void onBegin();

        public void onUpdate(String data);

        public void onFinish(String path);
    }

}
