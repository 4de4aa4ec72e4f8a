/*
 * Runs a CSV import in the background and reports each stage to ImportaArquivosView.
 * importaArquivos checks the extension, copies the stream into envioFolder/tmp/ and starts
 * ImportaCSVFileTask with the company code of the injected Pedido. This presenter is the task's
 * listener: onBegin and onFinish drive the progress dialog, and onSuccess stores the resulting
 * list and then either shows the error rows or opens the catalog. The list is kept until
 * descartaImportacao clears it along with the tmp folder. attachView must run before an import,
 * because every callback goes through mView.
 */
package br.com.midatec.afv.iara.importacao;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

public class ImportaArquivosPresenter implements Presenter<ImportaArquivosView>, OnCompleteAsynchronousListener<ImportaFileTask.Result> {

    /**
     * Set by attachView and cleared by detachView.
     */
    private ImportaArquivosView mView;
    /**
     * Tracks started tasks so detachView can clear them through the fragment manager.
     */
    private AsyncConclude mAsyncConclude;

    /**
     * Filled only when the constructor finds a pedido component. Otherwise it stays null.
     */
    @Inject
    Pedido mPedido;

    private Lista mListaImportada;

    /**
     * Construtor que pode ter a lista pré-importada para aparecer quando houver um rotação de tela.
     *
     * @param listaSugestao
     */
    public ImportaArquivosPresenter(Lista listaSugestao) {
        // Injection runs only when the application has a pedido component.
        if (GuaApp.getInstance().getPedidoComponent() != null)
            GuaApp.getInstance().getPedidoComponent().inject(this);
        mAsyncConclude = new AsyncConclude();
        // Lets a presenter rebuilt after recreation keep the list imported before.
        mListaImportada = listaSugestao;
    }

    private File copyFile(InputStream in, String extensao) {
        // Names the copy from Utils.getIdData.
        return copyFile(in, extensao, Utils.getIdData());
    }

    public File copyFile(InputStream in, String extensao, String nome) {
        // All copies go under envioFolder/tmp/, which descartaImportacao later removes as a whole.
        String tmpPath = ApplicationPath.getInstance().envioFolder() + "/tmp/";
        File fileDir = new File(tmpPath);
        if (!fileDir.exists()) {
            // mkdir creates only the last level, so envioFolder itself must already exist.
            fileDir.mkdir();
        }
        // For example, nome "modelo" with extension ".csv" gives <envioFolder>/tmp/modelo.csv.
        String tmpFilePath = fileDir.getPath() + "/" + nome + extensao;
        File tmpFile = new File(tmpFilePath);
        FileUtil.inputStreamToFile(in, tmpFile);
        return tmpFile;
    }

    private void importCsv(File file) {
        importFile(file, ImportaCSVFileTask.class);
    }

    private <T extends ImportaFileTask> void importFile(File file, Class<T> classArquivo) {
        // Needs mView attached, since the task is obtained through the view's fragment manager.
        final ImportaFileTask task = AsynchronousProviders.of(classArquivo, mView.getSupportFragmentManager());
        // The task receives the copied file and the company code of the current order.
        ImportaFileTask.Param param = task.param(file, mPedido.getEmpresa().getCodigo());
        // Makes this presenter receive the onBegin through onFinish callbacks for the task.
        task.attachListener(this);
        mAsyncConclude.add(task.execute(param));
    }

    /**
     * Drops the imported list and deletes each file directly inside the tmp folder, then the
     * folder itself. Any exception, including a null listing, is logged instead of thrown.
     */
    public void descartaImportacao() {
        mListaImportada = null;
        File file = new File(ApplicationPath.getInstance().envioFolder() + "/tmp/");
        if (file.exists()) {
            try {
                File[] fileList = file.listFiles();
                for (File arquivo : fileList) {
                    arquivo.delete();
                }
                file.delete();
            } catch (Exception ex) {
                GeradorLog.InsereLog(ImportaArquivosPresenter.class, "descartaImportacao", ex);
            }
        }


    }


    @Override
    public void attachView(ImportaArquivosView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // Uses mView before clearing it, so the view must still be attached when this runs.
        if (mAsyncConclude != null)
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        mView = null;
    }

    @Override
    public void onBegin(String tag) {
        mView.showLoadImportaArquivo(R.string.importacao_arquivo_em_progresso);
    }

    @Override
    public void onProgress(String tag, Progress progress) {
        mView.updateProgress(progress);
    }

    @Override
    public void onCancelled(String tag, ImportaFileTask.Result externalResult) {
        mView.showError(R.string.erro, R.string.msg_error_cancelado);
    }

    @Override
    public void onError(String tag, Exception ex) {
        // Shows the exception's message, which may be null.
        mView.showError(R.string.erro, ex.getMessage());
    }

    @Override
    public void onSuccess(String tag, ImportaFileTask.Result result) {
        // Stored even when there are error rows, so an OK from the error screen can open the
        // catalog with it.
        mListaImportada = result.listaImportada;

        if (result.itensErro != null && !result.itensErro.isEmpty()) {

            // Counts the items that did import. For example, a list of 8 items with 2 error rows
            // calls showErrosImportacao with those 2 errors and 8.
            int qtdImportados = mListaImportada != null && mListaImportada.getItemListaList() != null ? mListaImportada.getItemListaList().size() : 0;
            mView.showErrosImportacao(result.itensErro, qtdImportados);
        } else {
            mView.showToast(R.string.msg_importacao_conluida);
            mView.openCatalogo(result.listaImportada);
        }
    }

    @Override
    public void onFinish(Asynchronous task) {
        // Hides the dialog and unlocks orientation after the task ends.
        mView.hideLoadImportaArquivo();
    }


    public void importaArquivos(InputStream in, String extensao) {
        // A non-CSV extension shows msg_error_formado_importacao and copies nothing.
        if (FileUtil.isCSV(extensao)) {
            File file = copyFile(in, extensao);
            importCsv(file);
        } else {
            mView.showError(R.string.erro, R.string.msg_error_formado_importacao);
        }
    }

    @Override
    public void onAcvitvityResult(int result, Bundle data) {

    }

    /**
     * Package-private. ImportaArquivosActivity reads it to open the catalog and to save state.
     */
    Lista getListaImportada() {
        return mListaImportada;
    }


}
