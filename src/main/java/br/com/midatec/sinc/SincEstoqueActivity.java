/*
 * Shows a small window that downloads four stock tables over FTP, using the static
 * PARAMS_GUARANI_PROSYNC connection settings, into the receiving folder. The download starts in
 * onPostCreate on an IO thread, and its Boolean result comes back on the main thread to
 * finishResult. Back presses and the home item do nothing, so the user waits until the download
 * ends. The subscription is held in mComposite and disposed in onDestroy.
 */
package br.com.midatec.sinc;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLogFtp;
import br.com.midatec.sinc.task.FTPHelper;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class SincEstoqueActivity extends BaseAppCompactActivity {

    private CompositeDisposable mComposite;


    //region private
    private void finishResult(boolean sucesso){
        if(!sucesso){
            GuaDialog.showToast(this, R.string.erro_baixar_arquivo);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The connection is built once from the static parameters when the function is created, on the
     * main thread. The returned lambda runs later on the IO thread.
     */
    private Function<List<String>, Boolean> sincronizacaoEstoqueFunction(){
        FTPHelper.FTPConexao conexao = new FTPHelper.FTPConexao(SincActivity.PARAMS_GUARANI_PROSYNC.servidor,
                SincActivity.PARAMS_GUARANI_PROSYNC.porta,
                SincActivity.PARAMS_GUARANI_PROSYNC.usuario,
                SincActivity.PARAMS_GUARANI_PROSYNC.senha);

        return (tabelas) -> {
            // The result is whatever processa() reports after downloading the given tables from
            // the remote receiving folder.
            return FTPHelper.get().connectFTP(conexao)
                    .downloadFiles(SincActivity.PARAMS_GUARANI_PROSYNC.recebimentoFTP,
                            ApplicationPath.getInstance().recebimentoFolder(),
                            (List) tabelas).processa();
        };
    }

    private DisposableSingleObserver<Boolean> sincronizacaoEstoqueObserver(){
        return new DisposableSingleObserver<Boolean>() {

            @Override
            public void onError(Throwable e) {
                GeradorLogFtp.insereMessageLog(e.getMessage());
                finishResult(false);
            }

            @Override
            public void onSuccess(Boolean result) {
                finishResult(result);
            }
        };
    }

    //endregion


    //region extends


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinc_estoque);
        final Point newSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(newSize);


        // Height is 40% of the display and width is half the display on tablets, otherwise full
        // width. For example, a 1080x1920 phone gets a 1080x768 window.
        double altura = newSize.y * 0.40;
        double largura = Utils.isTablet(this)
                ? newSize.x * 0.50
                : newSize.x;
        getWindow().setLayout((int)largura, (int)altura);

        mComposite = new CompositeDisposable();

        // An enabled callback with an empty body swallows the back press instead of finishing the
        // activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a download result from reaching finishResult after the activity is
        // destroyed.
        if(mComposite != null){
            mComposite.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is reported as handled without doing anything.
        switch (item.getItemId()){
            case android.R.id.home:
                return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // subscribeOn puts the map, and so the FTP work, on the IO scheduler; observeOn delivers
        // success or error on the main thread.
        Disposable disposable = (Disposable)
                Single.just(Arrays.asList("ESTOQUEEMPRESASEGREGACAO", "TIPOPEDIDOESTOQUE", "LOCAISESTOQUE", "ESTOQUEEMPRESA"))
                        .map(sincronizacaoEstoqueFunction())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(sincronizacaoEstoqueObserver());
        mComposite.add(disposable);
    }
    //endregion
}
