/*
 * Runs one synchronization against an FTP server inside a TaskFragment, using an AsyncTask built
 * from the arguments that newInstance stores. doInBackground connects, then goes through the
 * requested action codes in order: "E" checks pending orders and uploads a generated export file
 * plus photo zips, and "I" downloads accepted files into the local receiving folder. If nothing
 * has thrown, sincronizaDados then processes every file in that folder: SQL scripts, image
 * archives, and table loads into the database. Progress goes to mListener as (partial, overall)
 * Progress pairs. Errors are kept in mError and in SincUtil's static title and message fields, and
 * onPostExecute reads them to choose between onError and onSuccess. Helpers share the Task's
 * fields (novoNome, arquivos, problemaDownload), so the order in which they are called matters.
 */
package br.com.midatec.sinc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GeradorLogFtp;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ItensEnviarRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.sinc.ExportacaoException;
import br.com.midatec.sinc.RelatorioSincHolder;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.SincronizaDadosException;
import br.com.midatec.sinc.Sincronizador;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.model.PedidoInvalido;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;
import br.com.midatec.sinc.persistence.GerenciadorBancoRep;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.preposto.GeradorCargaEnvioPreposto;
import br.com.midatec.sinc.util.GeradorCargaEnvio;
import br.com.midatec.sinc.util.SincUtil;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Dlog;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import ftp.facade.FtpClient;
import ftp.facade.FtpConnectMode;
import ftp.facade.FtpException;
import ftp.facade.FtpReplyException;
import ftp.facade.FtpTransferListener;
import ftp.facade.FtpTransferType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment host for the synchronization. It creates and starts its Task in onCreate and cancels it
 * in onDestroy, so the work is tied to this fragment's lifecycle.
 */
public class SincTask extends TaskFragment {

    /**
     * Identifier passed to every mListener callback (onBegin, onError, onSuccess), so a listener
     * that watches several tasks can tell this one apart.
     */
    public static final int TASK_ID = 111;
    /**
     * Extensions that isDownloadValido matches anywhere in a lower-cased remote name. The same
     * extensions pick the SQL and preposto-zip branches in sincronizaDados. EXT_TXT is also the
     * rename suffix for preposto uploads.
     */
    public static final String EXT_ZIP = ".zip";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_SQL = ".sql";

    private static final String KEY_PROGRESS_TOTAL = "key_progress_total";
    private static final String KEY_PROGRESS_PARCIAL = "key_progress_parcial";

    private static final String ARG_LOG_IMG = "arg_log_img";
    private static final String ARG_PARAM = "arg_param";
    private static final String ARG_REPRES_CODE = "arg_repres_code";
    private static final String ARG_SINC_TYPE = "arg_sinc_type";

    /**
     * Action codes that doInBackground compares with each entry of the String array given to
     * newInstance. A code matching neither value is skipped.
     */
    public static final String EXECUTA_IMPORTACAO = "I";
    public static final String EXECUTA_EXPORTACAO = "E";

    /**
     * The running AsyncTask. It stays null until onCreate, which is why isRunning and onDestroy
     * check for null first.
     */
    private Task mTask;
    /**
     * Report captured by exportaDados or exportaDadosPreposto after a successful upload.
     * doInBackground saves it to RelatorioSincHolder only when it has data to show.
     */
    private RelatorioSinc mRelatorioSincGerado;

    /**
     * Packs every input into the fragment arguments Bundle so onCreate can rebuild them.
     * Parametros must be Parcelable for putParcelable, and tiposSinc is passed unchanged as the
     * varargs of Task.execute.
     */
    public static SincTask newInstance(Parametros param, boolean logImages, String representanteCodigo, String[] tiposSinc) {
        SincTask task = new SincTask();

        Bundle args = new Bundle();
        args.putBoolean(ARG_LOG_IMG, logImages);
        args.putString(ARG_REPRES_CODE, representanteCodigo);
        args.putStringArray(ARG_SINC_TYPE, tiposSinc);
        args.putParcelable(ARG_PARAM, param);
        task.setArguments(args);

        return task;
    }

    @Override
    public void cancel() {
        // Cancels with interruption only while the status is RUNNING. A task that is pending or
        // finished is left alone.
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // True only between the start of doInBackground scheduling and completion. A task that has
        // finished or was never created reports false.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recupera informações
        Parametros param = getArguments().getParcelable(ARG_PARAM);
        boolean logImg = getArguments().getBoolean(ARG_LOG_IMG, false);
        String representanteCodigo = getArguments().getString(ARG_REPRES_CODE);

        // The Activity at onCreate time becomes the Context used for resources and repositories
        // for the whole run.
        mTask = new Task(param, getActivity(), logImg, representanteCodigo);
        // Starts the background work right away with the stored action codes. Each onCreate call
        // therefore starts a new Task.
        mTask.execute(getArguments().getStringArray(ARG_SINC_TYPE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels a running task when the fragment is destroyed. cancel(true) interrupts the
        // worker thread but does not stop FTP calls already blocked in I/O.
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Background worker. Params are action codes, progress is published as pairs (partial step
     * first, overall second), and the result echoes the actions on success or is an empty array on
     * a caught failure.
     */
    public class Task extends AsyncTask<String, Progress, String[]> {

        /**
         * Name of the export file, produced once per Task by SincUtil.geraNomeArquivo from the
         * representative code. exportaDados uses it both as the local file name in the send folder
         * and as the remote name.
         */
        private final String nomeArquivo;

        private Parametros mParams;
        private final Context mContext;
        private final boolean mIsLogImagem;
        /**
         * Set to 1 when sincronizaDados meets a file whose name maps to no table. It starts at 0
         * in the constructor.
         */
        private int mandarMsg;
        private List<String> arquivos;
        /**
         * Base names (without extension) of received files that sincronizaDados could not map to a
         * table. The list is recreated on each sincronizaDados run.
         */
        private List<String> arquivosNaoLidos;

        private Sincronizador sinc;

        /**
         * Export and import outcome flags. Each is set false before its step and true only when
         * that step finishes without throwing.
         */
        private boolean importacaoOk;
        private boolean exportacaoOk;

        /**
         * Last result of Sincronizador.sincronizaDados. True means that file's rows failed to
         * insert, and mError is then set.
         */
        private boolean erroInsercao;

        /**
         * Base name of the file currently being processed in sincronizaDados. getTabelaByFilename
         * reads it as a fallback key, so it must be set before that call. It is reset to null when
         * no table is found.
         */
        private String novoNome;

        /**
         * Accumulates download failures for one pass of downloadArquivos. It is reset at the start
         * of each pass and OR-ed with every downloadFTP result.
         */
        private boolean problemaDownload;

        /**
         * Maximum number of passes downloadArquivos makes over the remote directory before it
         * gives up with SincronizaDadosException.
         */
        final static private int MAX_RETRIES = 3;
        private int downloadRetries;
        /**
         * Lookup from upper-case base file name to table name, built by FTPHelper. It is used when
         * no PREPOSTO_ prefix matches in getTabelaByFilename.
         */
        private Map<String, String> vrTabelasMap;
        /**
         * Display names for received files, keyed by upper-case base name without extension.
         * getNomeFormatado reads it for names without a special prefix. The lookup is
         * case-sensitive and returns null for unknown names.
         */
        final HashMap<String, String> mNomeMap = new HashMap<String, String>();

        public Task(Parametros params, Context c, boolean isLogImg, String repres) {
            mParams = params;
            mContext = c;
            mIsLogImagem = isLogImg;

            // Computed once here, so every export by this Task uses the same file name.
            nomeArquivo = SincUtil.geraNomeArquivo(repres);

            mandarMsg = 0;
            arquivosNaoLidos = new ArrayList<String>();
            arquivos = new ArrayList<String>();

            // Both lookup maps are filled before execute, so the background methods can read them
            // without further setup.
            inicializaNomesTabelas();
            inicializaValorTabelas();
        }

        /**
         * Treats a successful SIZE query as proof that the remote file exists. Any exception, such
         * as a reply error for a missing file or a dropped connection, yields false after logging.
         */
        private boolean arquivoExisteFTP(String nome, FtpClient ftpClient) {

            try {
                long size = ftpClient.getSize(nome);
                GeradorLogFtp.insereMessageLog("getting size of remote file " + nome + ": " + size);
                return true;
            } catch (Exception e) {
                GeradorLogFtp.insereMessageLog("getSize " + nome + " has failed" + e.getMessage(), e);
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Fails the export early when the order repository reports invalid orders. The thrown
         * message lists the razão social, number and issue date of each one. A null or empty list
         * returns normally.
         */
        private void checkPedidos() throws PedidoInvalidoException {
            List<PedidoInvalido> validaPedidos = PedidoRep.getInstance(mContext).validaPedidos();

            if (validaPedidos != null && !validaPedidos.isEmpty()) {
                StringBuilder sb = new StringBuilder("Existem pedidos que necessitam ser revisados para retornar ao processo de sincronização:\n\n");
                for (int i = 0; i < validaPedidos.size(); i++) {
                    PedidoInvalido item = validaPedidos.get(i);

                    sb.append("Razão Social: ").append(item.getClienteRazaoSocial()).append("\n");
                    sb.append("Número do Pedido: ").append(item.getNumeroPedido()).append("\n");
                    sb.append("Data de Emissão: ").append(DataUtil.recebeData(item.getDataEmissao())).append("\n");

                    // The separator goes only between entries. With two invalid orders the text
                    // has one separator line, and none follows the last entry.
                    if (i < validaPedidos.size() - 1) {
                        sb.append("\n");
                        sb.append("─────────────────────────");
                        sb.append("\n\n");
                    }
                }
                throw new PedidoInvalidoException(sb.toString());
            }
        }

        /**
         * Downloads every accepted file in the remote receiving directory into the local receiving
         * folder, making up to MAX_RETRIES passes. Each pass lists the directory again, so files
         * already deleted from the server after a good download are not fetched twice.
         */
        private void downloadArquivos(final FtpClient ftpClient, final Progress progressTotal) throws SincronizaDadosException {
            int countProg = 0;
            boolean realizarNovamente = true;

            // Example: pass 1 fails, pass 2 succeeds, so realizarNovamente becomes false and the
            // loop ends after 2 passes. If all 3 passes fail, the flag is still true and the
            // method throws.
            while (realizarNovamente && countProg < MAX_RETRIES) {

                try {
                    // Cleared before listing, so only failures from this pass decide whether
                    // another pass runs.
                    problemaDownload = false;

                    ftpClient.changeDirectory(mParams.recebimentoFTP);

                    // The remote listing replaces the shared arquivos list. sincronizaDados later
                    // rebuilds that list from the local folder.
                    String[] lstNames = ftpClient.listNames();
                    arquivos = new ArrayList<String>(Arrays.asList(lstNames));

                    for (int n = 0; n < arquivos.size(); n++) {

                        final String arquivo = arquivos.get(n);
                        // Skips the directory entries "." and "..", names without a .zip, .txt or
                        // .sql extension, and names that would not land directly inside the
                        // receiving folder, such as "../x.zip" or "sub/x.zip".
                        if (!".".equals(arquivo) && !"..".equals(arquivo) && isDownloadValido(arquivo)
                                && isArquivoNaPasta(ApplicationPath.getInstance().recebimentoFolder(), arquivo)) {

                            // The remote size is read before the transfer to serve as the divisor
                            // for the percentage shown by the listener.
                            final long fileSize = ftpClient.getSize(arquivo);
                            final Progress progress = new Progress("Baixando " + getNomeFormatado(arquivo) + " %s %", 0);

                            // A new listener is set for each file so its callbacks capture this
                            // file's name, size and Progress object. The previous file's listener
                            // is replaced.
                            ftpClient.setTransferListener(new FtpTransferListener() {

                                @Override
                                public void downloadStarted(String remoteFile, String localFile) {
                                }

                                @Override
                                public void downloadCompleted(String remoteFile, String localFile) {
                                    progress.setmInfo(mContext.getString(R.string.sinc_baixando, getNomeFormatado(arquivo) + " %s %"));
                                    progress.setmProgress(100);
                                    publishProgress(progress, progressTotal);
                                }

                                @Override
                                public void bytesTransferred(String remoteFile, String localFile, long bytesTransferred) {
                                    double aux = bytesTransferred;
                                    progress.setmInfo(mContext.getString(R.string.sinc_baixando, getNomeFormatado(arquivo) + " %s %"));
                                    // Percentage of bytes received. For example, 512 bytes of a
                                    // 2048-byte file gives (512 / 2048) * 100 = 25.
                                    progress.setmProgress((int) ((aux / fileSize) * 100));
                                    publishProgress(progress, progressTotal);
                                }

                                @Override
                                public void replyReceived(String replyCode, String replyMsg) {
                                }

                                @Override
                                public void commandSent(String command, String commandArgs) {
                                }

                                @Override
                                public void uploadStarted(String remoteFile, String localFile) {
                                }

                                @Override
                                public void uploadCompleted(String remoteFile, String localFile) {
                                }
                            });

                            // The local path is the receiving folder plus the remote name, and the
                            // remote path is the bare name because the client has already changed
                            // into recebimentoFTP. Any single true result marks the whole pass as
                            // failed.
                            problemaDownload |= downloadFTP(ftpClient, ApplicationPath.getInstance().recebimentoFolder() + "/" + arquivo, arquivo);
                        }
                    }
                } catch (Exception e) {
                    GuaLog.getInstance().e("downloadArquivos - ", e);
                    e.printStackTrace();

                    // Any exception while changing directory, listing, sizing or downloading fails
                    // the whole pass and triggers another one, if passes remain.
                    problemaDownload = true;
                }
                // The loop continues only while the latest pass reported a problem and fewer than
                // MAX_RETRIES passes have run.
                realizarNovamente = problemaDownload;
                countProg++;
            }

            // Reached with the flag still true only after the last allowed pass failed. The user
            // gets the download-error string.
            if (realizarNovamente) {
                throw new SincronizaDadosException(mContext.getString(R.string.sinc_erro_download));
            }
        }

        /**
         * Resolves both paths canonically and accepts the name only if its parent is exactly the
         * folder. "a.zip" passes, while "../a.zip" or "dir/a.zip" fail. An IOException during
         * resolution also rejects the name.
         */
        private boolean isArquivoNaPasta(String pasta, String nome) {
            try {
                File base = new File(pasta + "/").getCanonicalFile();
                File destino = new File(pasta + "/" + nome).getCanonicalFile();
                // File.equals on canonical files compares the resolved paths, so symbolic segments
                // and ".." are already collapsed here.
                return base.equals(destino.getParentFile());
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Downloads one file and then removes or marks it on the server. Returns true when
         * something went wrong that needs another pass. A corrupt zip is not counted as a problem,
         * because the server copy is renamed or deleted and will not be listed as valid again.
         */
        private boolean downloadFTP(FtpClient ftpClient, String caminhoLocal, String caminhoRemoto) {

            Log.d("FTP", "downloading ftp!! ");

            boolean problemaDownload = false;
            try {
                // Files already marked on the server with the "-corrompido" suffix are skipped
                // without download. "pedido.zip-corrompido" still contains ".zip", so it passes
                // isDownloadValido and has to be stopped here.
                if (caminhoLocal.length() >= 11 && "-corrompido".equals(caminhoLocal.substring(caminhoLocal.length() - 11))) {
                    return problemaDownload;
                }

                ftpClient.download(caminhoLocal, caminhoRemoto);
                try {
                    Log.d("FTP", "Starting!!");
                    // The last four characters, lower-cased, pick the post-download action. Only
                    // .txt and .zip are handled; a .sql file is downloaded and left on the server.
                    String finalNome = caminhoLocal.substring(caminhoLocal.length() - 4).toLowerCase();
                    // A text file is taken off the server once it is local, so the next listing
                    // will not fetch it again.
                    if (".txt".equals(finalNome)) {
                        ftpClient.delete(caminhoRemoto);
                    } else if (".zip".equals(finalNome)) {
                        // A zip is deleted remotely only when FileUtil can verify it unpacks.
                        // Otherwise the server copy is handled as corrupt.
                        boolean ret = FileUtil.descompactaArquivoZipVerificacao(caminhoLocal);

                        if (ret) {
                            ftpClient.delete(caminhoRemoto);
                        } else {
                            //Verifica se o arquivo corrompido já existe no servidor
                            String nomeCorrompido = caminhoRemoto.substring(0, caminhoRemoto.length() - 4) + "-corrompido";
                            // If a "-corrompido" copy already exists, the duplicate is simply
                            // deleted. Otherwise the file is renamed, for example "x.zip" becomes
                            // "x-corrompido", so later listings exclude it.
                            if (ftpClient.exists(nomeCorrompido)) {
                                ftpClient.delete(caminhoRemoto);
                            } else {
                                //Renomeia o arquivo no servidor para marcá-lo como corrompido
                                ftpClient.rename(caminhoRemoto, nomeCorrompido);
                            }
                            // A corrupt zip does not trigger another download pass.
                            problemaDownload = false;
                        }
                    }
                } catch (Exception e) {
                    // Failures in delete, verify or rename land here. The remote file may still be
                    // present, so the pass is marked failed and the shared error message is
                    // replaced.
                    SincUtil.mensagemErro = "Não foi possível excluir o arquivo do servidor FTP. Procure o administrador responsável para que conceda acesso";
                    GuaLog.getInstance().e("Failed to delete file", e);
                    problemaDownload = true;
                }
            } catch (Exception e) {
                problemaDownload = true;
                e.printStackTrace();
                // A download failure appends the remote name to whatever SincUtil.mensagemErro
                // already holds, so several failed files collect in one comma-separated message.
                SincUtil.mensagemErro += caminhoRemoto + ", ";
                GuaLog.getInstance().e("downloadFTP", e);
            }
            return problemaDownload;
        }

        /**
         * Uploads every zip found in each of the send folders from ApplicationPath. Each zip gets
         * its own try, so one failure only publishes a message and leaves that zip on the device
         * for the next synchronization. The method returns true in every case.
         */
        private boolean enviaArquivoFotos(FtpClient ftpClient, Progress progressTotal, String representanteRemotePath) {
            for (File pastaFotosParaEnviar : ApplicationPath.getInstance().getArquivosPathsEnvio()) {
                try {
                    List<File> zipFiles = new ArrayList<File>();
                    // listFiles returns null for a missing or unreadable folder. That case is
                    // treated as having no zips.
                    File arquivos[] = pastaFotosParaEnviar.listFiles();

                    if (arquivos != null) {
                        for (File a : arquivos) {
                            if (FileUtil.ehZip(a.getName())) {
                                zipFiles.add(a);
                            }
                        }
                    }

                    if (!zipFiles.isEmpty()) {
                        GeradorLogFtp.insereMessageLog("Starting sending images to FTP");

                        for (File zipFile : zipFiles) {
                            try {
                                //Se o zip nao existir local ou enviar der erro zip fica no tablet para enviar na proxima sincronizacao
                                boolean success = enviarFTP(ftpClient, representanteRemotePath, zipFile.getAbsolutePath(), zipFile.getName(), progressTotal, null);
                                // After each successful zip upload, the pending client images
                                // folder is cleared. enviarFTP has already deleted the local zip
                                // itself.
                                if (success) {
                                    GeradorLogFtp.insereMessageLog(String.format("Zip file %s successfully sent", zipFile.getName()));
                                    Utils.clearImagesClienteEnviarFolder();
                                } else {
                                    // A false result is turned into an exception so the catch
                                    // below publishes a retry-later message along with the file
                                    // name.
                                    throw new Exception("Erro ao enviar");
                                }
                            } catch (Exception e) {
                                String message = String.format("Falha ao enviar o arquivo: %s - tentará novamente na próxima sincronização", zipFile.getName());
                                GeradorLogFtp.insereMessageLog(message, e);

                                // The failure is shown as a partial step with progress 0, next to
                                // the unchanged overall progress.
                                publishProgress(new Progress(message, 0), progressTotal);
                            }
                        }
                    }
                } catch (Exception e1) {
                    GeradorLogFtp.insereMessageLog("enviaArquivoFotos", e1);
                }
            }

            // Returned unconditionally. Callers' checks of this result therefore only see true.
            return true;
        }

        /**
         * Uploads one local file to folderName and confirms it by comparing content and checking
         * that the file exists. Zips are deleted locally once confirmed, and other files are
         * renamed remotely to remoteFileName plus strAppend. On failure the user-facing error is
         * written to SincUtil and false is returned. The caller's client is never closed here;
         * only replacement clients opened by reconnection are.
         */
        private boolean enviarFTP(FtpClient ftpClient, String folderName, String localFilePath, String remoteFileName, Progress progressGeral, String strAppend) {

            boolean success;
            // Keeps the caller's client so that the finally block can tell whether the local
            // variable was swapped for a reconnected client that this method owns.
            FtpClient ftpOriginal = ftpClient;
            try {
                String folderFTP = folderName;
                // Makes the folder absolute, so "envio" becomes "/envio". Null or empty is passed
                // through unchanged to changeDirectory.
                if (!StringUtils.isNullOrEmpty(folderFTP) && !folderFTP.startsWith("/")) {
                    folderFTP = "/" + folderFTP;
                }

                // All following remote operations use bare file names relative to this directory,
                // including on reconnected clients, which change into it themselves.
                ftpClient.changeDirectory(folderFTP);

                File file = new File(localFilePath);
                success = false;

                GeradorLogFtp.insereMessageLog("> Upload start \n local file : " + localFilePath + "\n remote file : " +
                        remoteFileName + "\n remote host : " + ftpClient.getRemoteHost() + " \n local dir :  " + folderFTP + "\n remote dir:  " + ftpClient.getRemoteDirectory()
                        + "\n user : " + ftpClient.getUserName() + "\n try to get FTP info..");

                try {
                    GeradorLogFtp.insereMessageLog(" \n AccountDetail:  " + ftpClient.getSettings().getAccountDetails() + " \n ActiveHighPort:  " +
                            ftpClient.getSettings().getActiveHighPort() + " \n ActiveLowPort:  " + ftpClient.getSettings().getActiveLowPort() + " \n ConnectMode:  " + ftpClient.getSettings().getConnectMode());
                } catch (Exception e) {
                    GeradorLogFtp.insereMessageLog("Got a error trying to get FTP info.", e);
                }

                // An empty or missing local file is not uploaded. It is deleted locally, the
                // empty-file message is set and success stays false.
                if (file.length() <= 0L) {
                    GeradorLogFtp.insereMessageLog("File has size 0");

                    // Removing the empty file means the next synchronization does not try to send
                    // it again.
                    file.delete();
                    SincUtil.tituloErro = getString(R.string.sinc_erro_arquivo_envio);
                    SincUtil.mensagemErro = getString(R.string.sinc_arquivo_envio_vazio);
                } else {
                    int ind = 1;

                    // Up to 5 attempts. ind is incremented after each upload, so a failure on the
                    // fifth attempt leaves ind at 6 and ends the loop.
                    while (!success && ind <= 5) {

                        //Display tentativa de envio de arquivo TXT
                        String msg2 = mContext.getString(R.string.sinc_tentativa, ind);
                        String nomeFormatado = getNomeFormatado(file.getName().toUpperCase());
                        if (nomeFormatado == null) {
                            nomeFormatado = "arquivo";
                        }
                        publishProgress(new Progress(mContext.getString(R.string.sinc_enviando_arquivo, nomeFormatado, msg2), 0), progressGeral);

                        // An existing remote zip of the same name is removed before uploading, so
                        // the upload does not target a file that is already there.
                        if (FileUtil.ehZip(remoteFileName)) {
                            if (arquivoExisteFTP(remoteFileName, ftpClient)) {
                                ftpClient.delete(remoteFileName);
                            }
                        }

                        // Exceptions from upload, delete or compare are not retried here; they
                        // escape to the catch blocks below, which end the method with false.
                        ftpClient.upload(localFilePath, remoteFileName);
                        GeradorLogFtp.insereMessageLog("Upload finished");

                        ++ind;
                        // Success needs both matching content and a SIZE reply for the remote
                        // name. Either check failing causes another attempt.
                        boolean isTheSame = FileUtil.compareFileContent(ftpClient, localFilePath, remoteFileName);
                        success = isTheSame && arquivoExisteFTP(remoteFileName, ftpClient);
                    }

                    // After 5 unconfirmed attempts the remote copy is deleted, so a partial or
                    // mismatched file does not remain on the server.
                    if (!success) {
                        GeradorLogFtp.insereMessageLog("Something went wrong, trying delete remote file.");
                        ftpClient.delete(remoteFileName);
                        SincUtil.tituloErro = getString(R.string.sinc_erro_verificar_envio);
                        SincUtil.mensagemErro = getString(R.string.sinc_falha_envio) + getString(R.string.sinc_tente_novamente);
                    } else if (FileUtil.ehZip(remoteFileName)) {
                        // A confirmed zip is removed locally. This is what stops enviaArquivoFotos
                        // from finding it again in the next run.
                        GeradorLog.InsereLog(null, "Zip file sent successfully - Removing original file from this device: " + remoteFileName);
                        file.delete();
                    } else {
                        // Non-zip files still need the rename, so success is reset and now means
                        // "the renamed file exists". Example: with strAppend ".pts", "X" becomes
                        // "X.pts".
                        success = false;
                        int renameIdx = 0;
                        // Up to 4 rename attempts, with renameIdx running from 0 to 3. Each
                        // attempt is checked by looking for the new name, so a rename that the
                        // server applied without replying still counts.
                        while (!success && renameIdx <= 3) {

                            GeradorLogFtp.insereMessageLog("Trying rename remote file, adding " + strAppend + " ..." + renameIdx);

                            try {
                                // A dropped connection is replaced before renaming. reconectaFTP
                                // returns the current client unchanged if reconnecting fails.
                                if (!ftpClient.isConnected()) {
                                    GeradorLogFtp.insereMessageLog("FTP is disconnected");
                                    ftpClient = reconectaFTP(ftpClient, ftpOriginal, folderFTP);
                                }

                                // Zip names never reach this point because they take the branch
                                // above. That is why enviaArquivoFotos can pass a null strAppend
                                // for its zips.
                                ftpClient.rename(remoteFileName, remoteFileName + strAppend);
                            } catch (IOException | FtpReplyException e) {
                                GeradorLogFtp.insereMessageLog("Failed to try to rename the file:", e);
                                // A reply or I/O error leads to a fresh connection for the next
                                // attempt. The existence check below then runs on whichever client
                                // is current.
                                ftpClient = reconectaFTP(ftpClient, ftpOriginal, folderFTP);
                            }
                            // The check uses the current client, which may be a new connection
                            // created in this loop.
                            success = arquivoExisteFTP(remoteFileName + strAppend, ftpClient);
                            renameIdx += 1;
                        }

                        // If all rename attempts fail, the un-renamed upload is deleted so the
                        // server does not keep a copy without the suffix.
                        if (!success) {
                            SincUtil.tituloErro = getString(R.string.sinc_erro_renomear);
                            SincUtil.mensagemErro = getString(R.string.sinc_falha_envio) + getString(R.string.sinc_tente_novamente);
                            GeradorLogFtp.insereMessageLog("Something went wrong, trying delete remote file.");
                            ftpClient.delete(remoteFileName);
                        }
                    }
                }

                publishProgress(new Progress(mContext.getString(R.string.sinc_arquivo_enviado), 0), progressGeral);
                GeradorLogFtp.insereMessageLog("Upload has succeeded :" + success + "\n\n");
            } catch (FtpException e) {
                // A connection-level FTP failure. The connection error title is set, success
                // becomes false and no rethrow happens.
                e.printStackTrace();
                SincUtil.tituloErro = getString(R.string.sinc_erro_conexao_ftp);
                SincUtil.mensagemErro = getString(R.string.sinc_falha_envio);
                GuaLog.getInstance().e("enviarFTP - ", e);
                GeradorLogFtp.insereMessageLog("Got a ftp error trying to upload file", e);

                success = false;
            } catch (FtpReplyException e) {
                e.printStackTrace();
                e.printStackTrace();
                Dlog.log("subError = " + e.getMessage());
                SincUtil.tituloErro = getString(R.string.sinc_erro_envio);
                String subError = e.getMessage();
                // The server text "Not enough privileges" is replaced by a Portuguese wording
                // before it goes into the failure-with-reason message. Other reply texts are shown
                // as received.
                if (subError != null && subError.contains("Not enough privileges")) {
                    subError = "Permissão insuficiente";
                }

                SincUtil.mensagemErro = getString(R.string.sinc_falha_envio_motivo, subError);
                GuaLog.getInstance().e("enviarFTP - ", e);
                GeradorLogFtp.insereMessageLog("Got a error trying to upload file", e);

                success = false;
            } catch (Exception e) {
                e.printStackTrace();
                SincUtil.tituloErro = getString(R.string.sinc_erro_envio);
                SincUtil.mensagemErro = getString(R.string.sinc_falha_envio);
                GuaLog.getInstance().e("enviarFTP - ", e);
                GeradorLogFtp.insereMessageLog("Got a error trying to upload file", e);

                success = false;
            } finally {
                // Closes only a client opened by reconectaFTP during this call. The caller keeps
                // using, and later closes, its own client.
                if (ftpClient != ftpOriginal) {
                    fechaFTP(ftpClient);
                }
            }

            return success;
        }

        /**
         * Builds the full export file, uploads it with a ".pts" rename suffix and, on success,
         * updates the local send statuses, captures the report, then sends photo zips and updates
         * the image statuses. Every failure reaches the caller as ExportacaoException carrying the
         * current SincUtil.mensagemErro.
         */
        private void exportaDados(FtpClient ftpClient, Progress progressTotal) throws ExportacaoException {
            exportacaoOk = false;

            String nomeArquivo = this.nomeArquivo;
            // The file is written to the local send folder under the name computed in the
            // constructor. enviarFTP then uploads it under the same name.
            String caminho = ApplicationPath.getInstance().envioFolder() + "/" + nomeArquivo;

            // Default message in case generation fails before any more specific text is set.
            // enviarFTP overwrites it on upload failure.
            SincUtil.mensagemErro = "Não foi possível gerar o arquivo de envio.";

            publishProgress(new Progress(mContext.getString(R.string.sinc_gerando_arquivo), 0), progressTotal);
            try {
                // Generation stops at the first failing part (see geraArquivoEnvio). False leads
                // to the exception below, which carries the default message.
                boolean success = geraArquivoEnvio(caminho);
                if (success) {
                    // An empty file means generation reported success without writing anything.
                    // The upload is skipped and "Falha na geração do arquivo" is raised.
                    File f = new File(caminho);
                    //Se o arquivo tiver tamanho 0, deu algum erro.
                    if (f.length() > 0) {
                        publishProgress(new Progress(mContext.getString(R.string.sinc_enviando_imagens), 0), progressTotal);

                        // The remote name equals the local name. After a confirmed upload it is
                        // renamed with ".pts" appended.
                        success = enviarFTP(ftpClient, mParams.envioFTP, caminho, nomeArquivo, progressTotal, ".pts");

                        if (success) {
                            // Status updates run only after the server has confirmed the upload,
                            // so records are marked as sent only when the file really arrived.
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusPedido();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusCliente();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusRdvGrade();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusAgenda();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusRdvDespesa();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaTabelaEstoquesCliente();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusObservacoes();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusColeta();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusQuestionario();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusInventario();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaTitulos();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusParecerCliente();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusMovimentacoes();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusEstoqueEmpresaFuturo();

                            // The report is taken after the status updates, so it reflects the
                            // records just marked as sent.
                            mRelatorioSincGerado = GeradorCargaEnvio.getInstance(getContext()).getRelatorioSinc();

                            // Set before the photos are sent, because the data file is already on
                            // the server whatever happens to the photos.
                            exportacaoOk = true;
                            // Photos go to the same remote folder as the data file.
                            success = enviaArquivoFotos(ftpClient, progressTotal, mParams.envioFTP);
                            if (!success) {
                                Progress progress = new Progress(SincUtil.mensagemErro, 0);
                                progress.setFailed(true);
                                publishProgress(progress, progressTotal);
                                return;
                            }
                            //se a exportacao de arquivos ok atualiza enviados se n atualizara quando realizar o envio.
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusImagensClientes();
                            // Image and document statuses are updated only after the photo step,
                            // so items that were not sent are picked up next time.
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusImagensCheckin();
                            GeradorCargaEnvio.getInstance(getContext()).atualizaStatusDocumentosParecerClientes();

                            return;
                        }

                        // Reached only when the upload failed. The message enviarFTP stored is
                        // published as a failed step, and the generator's report is discarded so
                        // it is not shown.
                        Progress progress = new Progress(SincUtil.mensagemErro, 0);
                        progress.setFailed(true);
                        publishProgress(progress, progressTotal);

                        // Clearing the report here keeps a failed run from leaving stale report
                        // data in the singleton generator.
                        GeradorCargaEnvio.getInstance(getContext()).setRelatorioSinc(null);
                        throw new ExportacaoException(SincUtil.mensagemErro);
                    } else {
                        SincUtil.mensagemErro = "Falha na geração do arquivo";
                        throw new ExportacaoException(SincUtil.mensagemErro);
                    }
                } else {
                    throw new ExportacaoException(SincUtil.mensagemErro);
                }
            } catch (Exception e) {
                // Also catches the ExportacaoExceptions thrown above and rewraps them. The message
                // is preserved because every throw uses SincUtil.mensagemErro.
                throw new ExportacaoException(SincUtil.mensagemErro);
            }
        }

        /**
         * Preposto variant: generates several PREPOSTO_ files, uploads each to the default
         * representative folder with a ".txt" rename suffix, updates statuses if all were sent,
         * then sends photos. exportacaoOk starts true and is AND-ed with each outcome.
         */
        private void exportaDadosPreposto(FtpClient ftpClient, Progress progressGeral) throws ExportacaoException {

            // Starts true so that it only turns false through a failed upload, an empty file or a
            // photo failure. If no PREPOSTO_ files exist, it stays true.
            exportacaoOk = true;

            SincUtil.mensagemErro = "Não foi possível gerar o arquivo de envio.";

            publishProgress(new Progress(mContext.getString(R.string.sinc_gerando_arquivo), 0), progressGeral);

            try {
                // The default representative folder must be set and listable. An empty name or a
                // null listing is reported as a parameter error before anything is generated.
                if (StringUtils.isNullOrEmpty(mParams.pastaRepresentantePadrao) || ftpClient.listDirectory(mParams.pastaRepresentantePadrao) == null) {
                    SincUtil.mensagemErro = "Parâmetros preenchidos incorretamente! Verifique com sua empresa a pasta do representante padrão";
                    throw new ExportacaoException(SincUtil.mensagemErro);
                }
                else {
                    if (geraArquivosEnvioPreposto()) {
                        File f = new File(GeradorCargaEnvioPreposto.getInstance().getBasePathSinc());
                        if (f.exists()) {
                            // Only files whose names start with PREPOSTO_ in the generator's base
                            // folder are sent. A missing base folder skips everything and returns
                            // without throwing.
                            File[] arquivosZip = f.listFiles((dir, name) -> dir != null && name.startsWith("PREPOSTO_"));
                            if (arquivosZip != null && arquivosZip.length > 0) {
                                for (File fileToUpload : arquivosZip) {
                                    //Se o arquivo tiver tamanho 0, deu algum erro.
                                    if (fileToUpload.length() > 0) {
                                        // The same "sending images" text is published before each
                                        // data file upload.
                                        publishProgress(new Progress(mContext.getString(R.string.sinc_enviando_imagens), 0), progressGeral);
                                        // Uploads continue after a failed one. &= keeps the flag
                                        // false once any upload fails, so statuses are not updated
                                        // even if later files succeed.
                                        exportacaoOk &= enviarFTP(ftpClient, mParams.pastaRepresentantePadrao, fileToUpload.getPath(), fileToUpload.getName(), progressGeral, EXT_TXT);
                                    } else {
                                        // An empty file stops the loop. Files after it are not
                                        // sent during this run.
                                        exportacaoOk = false;
                                        SincUtil.mensagemErro = "Falha na geração do arquivo";
                                        break;
                                    }
                                }
                            }
                            // Statuses are updated only when every data file was confirmed.
                            if (exportacaoOk) {
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusPedido();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusCliente();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusObservacoes();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusInventario();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusParecerCliente();
                                mRelatorioSincGerado = GeradorCargaEnvioPreposto.getInstance().getRelatorioSinc();
                            }
                            //envia imagens
                            boolean fileSuccess = enviaArquivoFotos(ftpClient, progressGeral, mParams.pastaRepresentantePadrao);
                            // A photo failure also fails the export. In practice enviaArquivoFotos
                            // returns true, so only data uploads and empty files decide the
                            // result.
                            exportacaoOk = exportacaoOk & fileSuccess;
                            if (!fileSuccess) {
                                Progress progressErro = new Progress(SincUtil.mensagemErro, 0);
                                progressErro.setFailed(true);
                                publishProgress(progressErro, progressGeral);
                            } else {
                                //se a exportacao de arquivos ok atualiza enviados se n atualizara quando realizar o envio.
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusImagensCheckin();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusDocumentosParecerClientes();
                                GeradorCargaEnvioPreposto.getInstance().atualizaStatusImagensClientes();
                            }
                            // On failure, the error is published, the report is cleared and the
                            // exception is thrown. The status updates above will not have run.
                            if (!exportacaoOk) {
                                Progress progressErro = new Progress(SincUtil.mensagemErro, 0);
                                progressErro.setFailed(true);
                                publishProgress(progressErro, progressGeral);

                                GeradorCargaEnvioPreposto.getInstance().setRelatorioSinc(null);
                                throw new ExportacaoException(SincUtil.mensagemErro);
                            }
                        }
                    } else {
                        throw new ExportacaoException(SincUtil.mensagemErro);
                    }
                }
            } catch (Exception e1) {
                // FTP reply code 450 from the folder check or later operations is shown as the
                // parameter error. Any other failure keeps the message already set.
                if (e1 instanceof FtpReplyException) {
                    if (((FtpReplyException) e1).getReplyCode() == 450) {
                        SincUtil.mensagemErro = "Parâmetros preenchidos incorretamente! Verifique com sua empresa a pasta do representante padrão";
                    }
                }
                throw new ExportacaoException(SincUtil.mensagemErro);
            }

        }

        /**
         * Creates a new report header (company, representative, email and device model from
         * SincActivity's parameters) and then appends each section to the same file. && stops at
         * the first section that returns false, so later sections are not written.
         */
        private boolean geraArquivoEnvio(String arquivo) {

            // The report must exist before the sections are generated, since the generator fills
            // it as it writes. exportaDados reads it back after the upload.
            GeradorCargaEnvio.getInstance(getContext()).setRelatorioSinc(
                    new RelatorioSinc(SincActivity.PARAMS_GUARANI_PROSYNC.nomeEmpresa,
                            SincActivity.PARAMS_GUARANI_PROSYNC.nomeRepresentante,
                            SincActivity.PARAMS_GUARANI_PROSYNC.emailRepres,
                            Build.MODEL));

            // The two image-less product and segregation sections run only when mIsLogImagem is
            // true; otherwise their terms are true without a call. finalizaArquivo runs last, and
            // only if every earlier part succeeded.
            return GeradorCargaEnvio.getInstance(getContext()).geraArquivoCliente(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoParecer(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoDadosAdicionais(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoContatos(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoPedido(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoAgendaVisitas(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoRdvItens(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoRDVDespesa(arquivo)
                    && (!mIsLogImagem || GeradorCargaEnvio.getInstance(getContext()).geraArquivoProdutosSemImagem(arquivo, ApplicationPath.getInstance().imagemFolderPath()))
                    && (!mIsLogImagem || GeradorCargaEnvio.getInstance(getContext()).geraArquivoSegregacaoSemImagem(arquivo, ApplicationPath.getInstance().imagemFolderPath()))
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoEstoquesCliente(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoTitulos(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoColeta(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoItemQuiz(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).geraArquivoItemInventario(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoMovimentacoes(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoEstoqueEmpresaFuturo(arquivo)
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoImagensClientes()
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoImagensCheckin()
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoDocumentosParecerClientes()
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoImagensDespesas()
                    && GeradorCargaEnvio.getInstance(getContext()).gerarArquivoDocumentosDespesas()
                    && GeradorCargaEnvio.finalizaArquivo(arquivo, mContext);
        }

        /**
         * Delegates all preposto generation to the singleton generator. A false result makes
         * exportaDadosPreposto throw with the default message.
         */
        private boolean geraArquivosEnvioPreposto() {
            return GeradorCargaEnvioPreposto.getInstance().geraCargaPreposto();
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        private boolean isDownloadValido(String nomeArquivo) {
            // The name is lower-cased first, so "Saldos.ZIP" and "SALDOS.ZIP" both match the
            // saldos check below.
            nomeArquivo = nomeArquivo.toLowerCase();

            if (!StringUtils.isNullOrEmpty(nomeArquivo)) {
                // Downloading exactly "saldos.zip" is recorded on the application object as a side
                // effect of filtering.
                if (nomeArquivo.equals("SALDOS.ZIP".toLowerCase())) {
                    GuaApp.getInstance().setCargaDownloaded(true);
                }
            }

            // Matches the extension anywhere in the name, so "a.zip", "a.txt.bak" and
            // "a.zip-corrompido" all pass. Names with no such extension are not downloaded.
            return nomeArquivo.contains(EXT_ZIP) || nomeArquivo.contains(EXT_TXT) || nomeArquivo.contains(EXT_SQL);
        }

        /**
         * Creates and connects a client from the stored parameters. Each call opens a new
         * connection, which tryReconnectFTP uses for reconnection.
         */
        private FtpClient getFtpClient() throws FtpReplyException {

            FtpClient ftpClient = new FtpClient();

            ftpClient.setRemoteHost(mParams.servidor);
            ftpClient.setRemotePort(mParams.porta);
            ftpClient.setUserName(mParams.usuario);
            ftpClient.setPassword(mParams.senha);

            // Passive mode and binary transfers are set before connect, so every later transfer
            // uses them.
            ftpClient.getSettings().setConnectMode(FtpConnectMode.PASSIVE);
            ftpClient.setTransferType(FtpTransferType.BINARY);

            // The connection is opened before returning. A failure propagates, so doInBackground
            // never runs its actions without a connected client.
            ftpClient.connect();

            return ftpClient;
        }

        /**
         * Turns a file name into user-facing text. Known image or document prefixes get fixed
         * labels, PREPOSTO_ names get a label plus " do preposto " and part of the name, and other
         * names are looked up in mNomeMap by base name. It returns null when that lookup misses.
         */
        private String getNomeFormatado(String nomeArquivoOriginal) {

            String novoNome = null;

            if (nomeArquivoOriginal.toUpperCase().startsWith("CLIENTEIMAGENS")) {
                novoNome = "Imagens de clientes";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("COLETAIMAGENS")) {
                novoNome = "Imagens de coletas";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("CHECKINIMAGENS")) {
                novoNome = "Imagens de checkin";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("CATALOGOIMAGENS")) {
                novoNome = "Imagens do catalogo";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("CLIENTEPARECERDOCUMENTOS")) {
                novoNome = "Documentos de clientes";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("ARQUIVOSFATURAMENTOS")) {
                novoNome = "Documentos de faturamentos";
            } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_")) {
                // More specific prefixes come first where they overlap. Names ending in "_" keep,
                // for example, PREPOSTO_CLIENTE_ apart from PREPOSTO_CLIENTEPARECER_, because the
                // character after CLIENTE differs.
                if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CHECKINIMAGENS")) {
                    novoNome = "Imagens de checkin";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CLIENTEIMAGENS")) {
                    novoNome = "Imagens de clientes";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_HISTPEDCAB_")) {
                    novoNome = "Pedidos";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CLIENTE_")) {
                    novoNome = "Clientes";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_OBSERVACOES_")) {
                    novoNome = "Observações";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_HISTPEDITENS_")) {
                    novoNome = "Itens";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CONTATOS_")) {
                    novoNome = "Contatos";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_HISTPEDITENSSEGREGACAO_")) {
                    novoNome = "Segregações";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_INVENTARIO_")) {
                    novoNome = "Inventário";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_HISTPEDCABPROMOCOES_")) {
                    novoNome = "Promoções";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CLIENTEPARECERDOCUMENTOS_")) {
                    novoNome = "Documentos de pareceres do clientes";
                } else if (nomeArquivoOriginal.toUpperCase().startsWith("PREPOSTO_CLIENTEPARECER_")) {
                    novoNome = "Pareceres de clientes";
                } else {
                    novoNome = "arquivo";
                }

                // Every preposto label gets this suffix, including the "arquivo" fallback for
                // unknown PREPOSTO_ names.
                novoNome += " do preposto ";

                String arquivoStripExt = FileUtil.filename(nomeArquivoOriginal);

                // Takes from the character after the last "_" up to 15 characters before the end
                // of the name FileUtil.filename returns, then cuts that span from the original
                // name. Example: a 25-character name with its last "_" at index 4 gives characters
                // 5 to 9. posicaoData is never negative, since lastIndexOf returning -1 gives 0.
                int posicaoData = arquivoStripExt.lastIndexOf("_") + 1;
                int posicaoRepres = arquivoStripExt.length() > 15 ? arquivoStripExt.length() - 15 : -1;
                if (posicaoData >= 0 && posicaoRepres >= 0) {
                    novoNome += nomeArquivoOriginal.subSequence(posicaoData, posicaoRepres).toString();
                }
            } else {
                // Lookup by the name without its last extension, as written. "CLIENTES.zip" finds
                // "Clientes", while "clientes.zip" finds nothing and gives null.
                novoNome = mNomeMap.get(retornaNomeArqSemExt(nomeArquivoOriginal));
            }

            return novoNome;
        }

        /**
         * Chooses the local folder for a preposto image or document zip by substring. Returns null
         * for other names, which makes sincronizaDados skip the zip.
         */
        private String getPathByZipImagensPreposto(String filename){
            if(filename.contains("CLIENTEIMAGENS")){
                return ApplicationPath.getInstance().getPathImagensClienteEnviar();
            } else if(filename.contains("COLETAIMAGENS")){
                return ApplicationPath.getInstance().getPathColeta();
            } else if(filename.contains("CHECKINIMAGENS")){
                return ApplicationPath.getInstance().getPathImagensCheckin();
            } else if(filename.contains("CLIENTEPARECERDOCUMENTOS")){
                return ApplicationPath.getInstance().getPathDocumentosClientes();
            }
            return null;
        }

        /**
         * Type code stored with each extracted file so it is queued for sending: 3 for parecer
         * documents, 1 for client images, 2 for check-in, and -1 for other names, which onUnzip
         * does not queue.
         */
        private int getTipoArquivoByFilename(String filename){
            int tipo = -1;
            // CLIENTEPARECERDOCUMENTOS is tested before CLIENTE because it contains that
            // substring. In the other order, documents would get type 1.
            if(filename.contains("CLIENTEPARECERDOCUMENTOS")){
                tipo = 3;
            } else if(filename.contains("CLIENTE")){
                tipo = 1;
            } else if(filename.contains("CHECKIN")){
                tipo = 2;
            }
            return tipo;
        }
        /**
         * Maps a PREPOSTO_ name to its table by prefix. Other names fall back to vrTabelasMap
         * keyed by the novoNome field, which sincronizaDados sets to the same base name just
         * before calling. A null result means the file is not loaded.
         */
        private String getTabelaByFilename(String filename) {
            String tabela;

            // The prefixes end in "_" where a longer name shares the start, for example
            // HISTPEDCAB_ against HISTPEDCABPROMOCOES_, so each preposto file matches exactly one
            // branch.
            if (filename.toUpperCase().startsWith("PREPOSTO_HISTPEDCAB_")) {
                tabela = "GUA_HISTPEDCAB";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_CLIENTE_")) {
                tabela = "GUA_CLIENTES";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_OBSERVACOES_")) {
                tabela = "GUA_OBSERVACOES";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_HISTPEDITENS_")) {
                tabela = "GUA_HISTPEDITENS";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_CONTATOS_")) {
                tabela = "GUA_CONTATOS";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_HISTPEDITENSSEGREGACAO_")) {
                tabela = "GUA_HISTPEDITENSSEGREGACAO";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_INVENTARIO_")) {
                tabela = "GUA_INVENTARIO";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_HISTPEDCABPROMOCOES_")) {
                tabela = "GUA_HISTPEDCABPROMOCOES";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_CLIENTEPARECER_")) {
                tabela = "GUA_CLIENTEPARECER";
            } else if (filename.toUpperCase().startsWith("PREPOSTO_HISTPEDITENSESTOQUEFUT")) {
                tabela = "GUA_HISTPEDITENSESTOQUEFUT";
            } else {
                // This reads the field, not the parameter. Calling it without first setting
                // novoNome would look up a stale name or fail on null.
                tabela = vrTabelasMap.get(novoNome.toUpperCase());
            }
            return tabela;
        }

        /**
         * Keys are upper-case base names without extension. Two keys can share a label, as
         * CABTABPRECO and PRECOS both show "Preços".
         */
        private void inicializaNomesTabelas() {
            mNomeMap.put("CLIENTES", "Clientes");
            mNomeMap.put("MUNICIPIOS", "Cidades");
            mNomeMap.put("ROTEIRODEENTREGA", "Roteiro de entrega");
            mNomeMap.put("CONTATOS", "Contatos");
            mNomeMap.put("LIMITECREDITO", "Limite de crédito");
            mNomeMap.put("HISTPEDCAB", "Histórico de pedido");
            mNomeMap.put("HISTPEDITENS", "Histórico de pedido itens");
            mNomeMap.put("AGENDAVISITAS", "Agenda de visitas");
            mNomeMap.put("TITULOS", "Titulos");
            mNomeMap.put("CONDPGTO", "Condições de pagamento");
            mNomeMap.put("FORMAPAGTO", "Formas de pagamento");
            mNomeMap.put("KITVENDA", "Kit de venda");
            mNomeMap.put("TIPOPEDIDO", "Tipo de pedido");
            mNomeMap.put("TIPOPEDIDOCLIENTE", "Tipos de pedido por cliente");
            mNomeMap.put("PRODUTOS", "Produtos");
            mNomeMap.put("SEGREGACAO", "Segregacões");
            mNomeMap.put("ENTRADASPROD", "Entradas de produtos");
            mNomeMap.put("GRUPOS", "Grupos");
            mNomeMap.put("ESTOQUEEMPRESA", "Estoque da empresa");
            mNomeMap.put("CABTABPRECO", "Preços");
            mNomeMap.put("PRECOS", "Preços");
            mNomeMap.put("COMISSAO", "Comissão");
            mNomeMap.put("COMISSAOAD", "Comissão");
            mNomeMap.put("TRIBUTACAO", "Tributação");
            mNomeMap.put("META", "Meta");
            mNomeMap.put("MOTIVOSNV", "Motivos de não venda");
            mNomeMap.put("TRANSPORTADORA", "Transportadoras");
            mNomeMap.put("FIDELIDADE", "Fidelidade");
            mNomeMap.put("SALDOS", "Saldos");
            mNomeMap.put("EMPRESAFAT", "Empresa faturamento");
            mNomeMap.put("USUARIOS", "Usuários email");
            mNomeMap.put("CLIENTESINTEGRACAO", "Clientes integração");
            mNomeMap.put("FORMACONDPGTO", "Formas de condição pagamento");
            mNomeMap.put("HISTPEDITENSSEGREGACAO", "Itens de pedido segregação");
            mNomeMap.put("RDVITENS", "Relatorio de visitas itens");
            mNomeMap.put("RDVGRADE", "Relatorio de visitas");
            mNomeMap.put("RDVCONCORRENTES", "Relatorio de visitas concorrentes");
            mNomeMap.put("FAIXAVALOR", "Faixas de valores");
            mNomeMap.put("PRODUTOSSEMELHANTES", "Produtos semelhantes");
            mNomeMap.put("PARAMETROS", "Parametros");
            mNomeMap.put("DESCONTOS", "Desconto");
            mNomeMap.put("APAGARFOTO", "Apagar foto");
            mNomeMap.put("TIPOPEDCONDPGTO", "Tipo de pedidos por condição de pagamento");
            mNomeMap.put("TIPODESPESA", "Tipos despesas");
            mNomeMap.put("FIDELIDADETABELA", "Fidelidade tabela");
            mNomeMap.put("FAIXAFATURAMENTO", "Faixas de faturamentos");
            mNomeMap.put("ENDERECOSADICIONAIS", "Endereços adicionais");
            mNomeMap.put("CORTES", "Cortes");
            mNomeMap.put("PROMBONIF", "Promoção de bonificação");
            mNomeMap.put("PROMOCAO", "Promoções");
            mNomeMap.put("PROMPRODUTO", "Produtos em promoção");
            mNomeMap.put("PROMCLIENTEBLOQ", "Cliente bloqueados para promoção");
            mNomeMap.put("RAIOXPERSONALIZADO", "Raio X personalizado");
            mNomeMap.put("CONDPGTODIF", "Condição de pagamento diferenciado");
            mNomeMap.put("ASMAIS", "As mais");
            mNomeMap.put("GIROCIDADE", "Girocidade");
            mNomeMap.put("ASMAISFORNECEDORES", "As mais fornecedores");
            mNomeMap.put("EMAILPARAMETROS", "Email parametros");
            mNomeMap.put("LOCAISESTOQUE", "Locais de estoque");
            mNomeMap.put("TIPOPEDIDOESTOQUE", "Tipo de pedido estoque");
            mNomeMap.put("FAIXAPAGTO", "Faixa de pagamento");
            mNomeMap.put("FAIXAPAGTOCONDPAGTO", "Faixa de pagamento condição de pagamento");
            mNomeMap.put("TIPOOBSERVACOES", "Tipo de observações");
            mNomeMap.put("LIMITES", "Limites");
            mNomeMap.put("OBSERVACOES", "Observações");
            mNomeMap.put("PEDIDOPADRAO", "Pedido padrão");
            mNomeMap.put("COMISSAOFECHAMENTO", "Comissão de fechamento");
            mNomeMap.put("ITEMCOMISSAO", "Item comissão fechamento");
            mNomeMap.put("TRIBUTACAOMARGEM", "Tributações com margem");
            mNomeMap.put("TIPOSLANCAMENTO", "Tipos de lançamentos");
            mNomeMap.put("TRIBUTACAO_IPI", "Tributação de IPI");
            mNomeMap.put("FIDELIDADEMARGEM", "Fidelidade de margem");
            mNomeMap.put("IMAGENS", "Imagens");
            mNomeMap.put("CATALOGO", "Catalogo");
            mNomeMap.put("CATALOGOCATEGORIA", "Catalogo categoria");
            mNomeMap.put("CATEGORIA", "Categoria");
            mNomeMap.put("CATEGORIASUBCATEGORIA", "Categoria sub categoria");
            mNomeMap.put("SUBCATEGORIA", "Subcategoria");
            mNomeMap.put("CATALOGOPRODUTO", "Catalogo produto");
            mNomeMap.put("MULTIMIDIA", "Multimidia");
            mNomeMap.put("CATALOGOIMAGENS", "Imagens do catalogo");
            mNomeMap.put("GUARANILISTA", "Guarani Lista");
            mNomeMap.put("GUARANILISTAITENS", "Guarani Lista Itens");
            mNomeMap.put("QUIZ", "Questionários");
            mNomeMap.put("QUIZPERGUNTA", "Perguntas");
            mNomeMap.put("QUIZRESPOSTA", "Respostas");
            mNomeMap.put("QUIZCLIENTE", "Questionários por cliente");
            mNomeMap.put("CLIENTEBEM", "Bens por cliente");
            mNomeMap.put("PRODUTOFRETE", "Frete por produto");
            mNomeMap.put("CLIENTEIMAGENS", "Imagens dos clientes");
            mNomeMap.put("EMPRESAIMAGENS", "Imagens da empresa");
            mNomeMap.put("CORES", "Cores");
            mNomeMap.put("TAMANHOS", "Tamanhos");
            mNomeMap.put("PROMEMPRESA", "Promoções da empresa");
            mNomeMap.put("SALDOVERBABONIF", "Saldos de verba de bonificação");
            mNomeMap.put("CLIPRODDESCONTO", "Desc. de contrato por cliente e produto");
            mNomeMap.put("CLIREPPREP", "Relação de clientes por representante");
            mNomeMap.put("CHECKINIMAGENS", "Imagens de checkin");
            mNomeMap.put("FATURAMENTOS", "Faturamentos");
            mNomeMap.put("ITEMFATURAMENTO", "Itens faturamento");
            mNomeMap.put("CLIENTEPARECER", "Pareceres de clientes");
            mNomeMap.put("FAIXAPEDIDO", "Faixa de valores e descontos do pedido");
            mNomeMap.put("ESTOQUEEMPRESASEGREGACAO", "Estoque da empresa por segregação");
            mNomeMap.put("PRAZOFAIXAVALOR", "Prazo por faixa de valor");
            mNomeMap.put("FATURAMENTODOCUMENTOS", "Relação de documentos e faturamentos");
            mNomeMap.put("PRODUTOCLIENTEBLOQ", "Relação de produtos bloqueados por clientes");
            mNomeMap.put("PROMTABPRECO", "Relação de promoções por tabela de preço");
            mNomeMap.put("CAMPOSADICIONAIS", "Campos adicionais");
            mNomeMap.put("DADOSADICIONAIS", "Dados adicionais");
            mNomeMap.put("ESTOQUEEMPRESAFUTURO", "Estoque da empresa de entradas futuras");
            mNomeMap.put("HISTPEDITENSESTOQUEFUT", "Histórico de estoque da empresa de entradas futuras");
            mNomeMap.put("CLINUMORDEMCOMPRA", "Numeros de ordem de compra dos clientes");
            mNomeMap.put("HISTPEDENDERECOS", "Endereços de entrega dos pedidos");
            mNomeMap.put("PRECOSCLIENTES", "Relação clientes, produtos e tabela de preços");
        }

        private void inicializaValorTabelas() {

            // The map comes from FTPHelper and is read only by getTabelaByFilename's fallback
            // branch.
            vrTabelasMap = FTPHelper.createMapTabelaArquivo();
        }

        /**
         * Cuts at the last dot, so "A.B.zip" gives "A.B" and ".zip" gives an empty string. A name
         * with no dot is returned unchanged.
         */
        private String retornaNomeArqSemExt(String arquivo) {

            int index = arquivo.lastIndexOf(".");
            if (index != -1) {
                return arquivo.substring(0, index);
            }
            return arquivo;
        }

        /**
         * Processes everything in the local receiving folder. It handles the full image-delete
         * marker first, sorts the names, runs and drops every .sql script, then routes each
         * remaining file by name to an image unzip or a table load. Per-file errors set mError but
         * do not stop the loop. At the end, SincRep updates order types per company.
         */
        private void sincronizaDados(Progress progressGeral) {
            erroInsercao = false;
            sinc = Sincronizador.getInstance(getContext());

            // Drives the partial progress value. Since it is updated after each publish, the value
            // shown lags one file behind (see below).
            int progressoAtual = 0;

            //processa a deleção total de imagens antes de descompactar as novas
            verificaProcessaDeleteFullImagens();

            //ordena os arquivos, deixando as imagens por último
            String[] lstNames = new File(ApplicationPath.getInstance().recebimentoFolder()).list();
            // list() returns null when the folder is missing or unreadable. Each sort is guarded,
            // but the later list building needs a non-null array.
            if (lstNames != null) {
                Arrays.sort(lstNames, (o1, o2) -> {
                    boolean img1 = o1.toUpperCase().startsWith("IMAGENS");
                    boolean img2 = o2.toUpperCase().startsWith("IMAGENS");
                    if (img1 != img2) return img1 ? 1 : -1;
                    return o1.compareToIgnoreCase(o2);
                });
            }

            if (lstNames != null) {
                // Puts names without PREPOSTO_ before PREPOSTO_ names, with ties broken by
                // case-insensitive name.
                Arrays.sort(lstNames, (o1, o2) -> {
                    boolean prep1 = o1.toUpperCase().startsWith("PREPOSTO_");
                    boolean prep2 = o2.toUpperCase().startsWith("PREPOSTO_");
                    if (prep1 != prep2) return prep1 ? 1 : -1;
                    return o1.compareToIgnoreCase(o2);
                });
            }

            if (lstNames != null) {
                // Arrays.sort on objects is stable and this comparator orders every pair, so this
                // sort decides the final order: non-IMAGENS names alphabetically, then IMAGENS
                // names. Example: [IMAGENS1.zip, PREPOSTO_A.txt, CLIENTES.txt] ends as
                // [CLIENTES.txt, PREPOSTO_A.txt, IMAGENS1.zip].
                Arrays.sort(lstNames, (o1, o2) -> {
                    boolean img1 = o1.toUpperCase().startsWith("IMAGENS");
                    boolean img2 = o2.toUpperCase().startsWith("IMAGENS");
                    if (img1 != img2) return img1 ? 1 : -1;
                    return o1.compareToIgnoreCase(o2);
                });
            }

            // The sorted names replace the shared arquivos list. Both loops below index into it.
            arquivos = new ArrayList<>(Arrays.asList(lstNames));
            //Processar somente arquivos SQL
            for (int n = 0; n < arquivos.size(); n++) {
                String f = arquivos.get(n);

                // The test is case-sensitive, so only names ending in lower-case ".sql" run as
                // scripts here. A script's path and the receiving folder are both handed to the
                // database manager.
                if (f.endsWith(EXT_SQL)) {

                    String msg = "executando atualização" + f;
                    publishProgress(new Progress(msg, 0), progressGeral);

                    GerenciadorBancoRep.getInstance(mContext).executaScriptArquivo(getContext(),
                            ApplicationPath.getInstance().recebimentoFolder() + "/"
                                    + f, ApplicationPath.getInstance().recebimentoFolder());
                    // The script is removed from the list and n is decremented so the next name,
                    // which has moved into slot n, is not skipped.
                    arquivos.remove(n);
                    n--;
                }
            }

            // Recreated on each run, so only files from this run are reported as unread.
            arquivosNaoLidos = new ArrayList<>();

            // Map of upper-case file name to destination folder. A name found here is unzipped to
            // its folder instead of being loaded as a table.
            final Map<String, String> mapArquivosPathsRecebimento = ApplicationPath.getInstance().getMapArquivosPathsRecebimento();

            for (int n = 0; n < arquivos.size(); n++) {

                final String nomeArq = arquivos.get(n);

                // Must be set before getNomeFormatado and getTabelaByFilename are called for this
                // file, because the table fallback reads this field.
                novoNome = retornaNomeArqSemExt(nomeArq);

                String info = "Processando " + getNomeFormatado(nomeArq);

                // The published value is the one computed for the previous file. With 4 files the
                // published values are 0, 0, 25 and 50.
                final Progress progressParcial = new Progress(info, progressoAtual);
                publishProgress(progressParcial, progressGeral);

                // n / size as a percentage. For n = 2 of 4 files, that is (2 / 4) * 100 = 50.
                progressoAtual = (int) ((((double) n / (double) arquivos.size())) * 100);

                String filename = arquivos.get(n);
                // Branch order matters. IMAGENS and CLIENTEIMAGENS names are matched before the
                // PREPOSTO_ and map checks, and anything unmatched falls through to a table load.
                if (filename.toUpperCase().startsWith("IMAGENS")) {

                    progressParcial.setmInfo("Processando " + getNomeFormatado(filename) + " %s %");
                    try {

                        // Images unzip to the configured folders, or to the default image folders
                        // when the parameter gives null.
                        String[] locaisImagens = Param.getParam().getLocalImagem();

                        // Only null triggers the fallback here; an empty array is passed as is.
                        // verificaProcessaDeleteFullImagens also treats an empty array as missing.
                        if (locaisImagens == null) {
                            locaisImagens = ApplicationPath.getInstance().imagemFolderPath();
                        }

                        FileUtil.descompactaArquivoImagens(ApplicationPath.getInstance().recebimentoFolder() + "/" + filename,
                                locaisImagens, new FileUtil.UnzipListener() {

                                    @Override
                                    public void onUnzip(double progress, String arquivo) {
                                        progressParcial.setmProgress(Math.round((float) progress));
                                        publishProgress(progressParcial, progressGeral);
                                    }
                                });

                        // The image cache is cleared after unpacking so screens show the new files
                        // rather than cached copies.
                        FileUtil.limpaCacheImagens(getContext());
                    } catch (Exception e) {
                        progressParcial.setmInfo("Erro ao processar imagens");
                        publishProgress(progressParcial, progressGeral);
                    }

                } else if (filename.toUpperCase().startsWith("CLIENTEIMAGENS")) {

                    progressParcial.setmInfo("Processando " + getNomeFormatado(filename) + " %s %");

                    // Client images have their own destination folder and unzip routine, separate
                    // from the catalog image folders.
                    String pathImagensClientes = ApplicationPath.getInstance().getPathForImagensClientes();

                    try {

                        FileUtil.descompactaArquivoImagensClientes(ApplicationPath.getInstance().recebimentoFolder()
                                        + "/" + filename, pathImagensClientes,
                                new FileUtil.UnzipListener() {

                                    @Override
                                    public void onUnzip(double progress, String arquivo) {
                                        progressParcial.setmProgress(Math.round((float) progress));
                                        publishProgress(progressParcial, progressGeral);
                                    }
                                });

                        FileUtil.limpaCacheImagens(getContext());
                    } catch (Exception e) {
                        progressParcial.setmInfo("Erro ao processar imagens de clientes");
                        publishProgress(progressParcial, progressGeral);
                    }
                } else if (filename.startsWith("PREPOSTO_") && filename.endsWith(EXT_ZIP)) {

                    // This branch needs an exact-case PREPOSTO_ prefix and ".zip" ending. Zips for
                    // which getPathByZipImagensPreposto returns null are skipped without any
                    // message.
                    String pathImagens = getPathByZipImagensPreposto(filename);
                    // Computed once per zip and captured by the listener below, which uses it for
                    // every extracted entry.
                    int type = getTipoArquivoByFilename(filename);

                    if (pathImagens != null) {
                        try {

                            FileUtil.descompactaArquivoImagens(ApplicationPath.getInstance().recebimentoFolder() + "/" + filename,
                                    pathImagens, new FileUtil.UnzipListener() {

                                        @Override
                                        public void onUnzip(double progress, String arquivo) {
                                            progressParcial.setmProgress(Math.round((float) progress));
                                            publishProgress(progressParcial, progressGeral);
                                            // Each extracted entry is queued individually in
                                            // ItensEnviarRep with the type from its zip name, so
                                            // files received from the preposto are sent onward
                                            // later.
                                            if(type > 0) {
                                                ItensEnviarRep.getInstance()
                                                        .insertEnviar(Collections.singletonList(arquivo), type);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            Progress progress = new Progress("Erro ao processar imagens providas do preposto", progressParcial.getmProgress());
                            progress.setFailed(true);
                            publishProgress(progress, progressGeral);
                            // The error is recorded but processing continues with the next file.
                            // onPostExecute will still report failure through onError.
                            mError = new SincronizaDadosException(getString(R.string.sinc_erro_download));
                        }
                    }
                } else if (mapArquivosPathsRecebimento.containsKey(filename.toUpperCase())) {

                    progressParcial.setmInfo("Processando " + getNomeFormatado(filename) + " %s %");

                    try {
                        FileUtil.descompactaArquivoImagens(ApplicationPath.getInstance().recebimentoFolder() + "/" + filename,
                                mapArquivosPathsRecebimento.get(filename.toUpperCase()), new FileUtil.UnzipListener() {

                                    @Override
                                    public void onUnzip(double progress, String arquivo) {
                                        progressParcial.setmProgress(Math.round((float) progress));
                                        publishProgress(progressParcial, progressGeral);
                                    }
                                });
                    } catch (Exception e) {
                        Progress progress = new Progress("Erro ao processar imagens", progressParcial.getmProgress());
                        progress.setFailed(true);
                        publishProgress(progress, progressGeral);
                        mError = new SincronizaDadosException(getString(R.string.sinc_erro_download));
                    }
                } else {
                    // The name is already upper-case here, and the fallback inside
                    // getTabelaByFilename also uses the upper-case field value.
                    String tabela = getTabelaByFilename(novoNome.toUpperCase());
                    // The preposto test on the base name is case-sensitive, unlike the table
                    // prefix checks, which upper-case the name first.
                    boolean isPreposto = novoNome.startsWith("PREPOSTO_");
                    if (tabela != null) {

                        // Log adicional para a carga de descontos adicionais
                        boolean isUploadParcial = "GUA_DESCONTOSADICIONAIS".equals(tabela) ||
                                (novoNome != null && novoNome.toUpperCase().contains("DESCONTOSADICIONAIS"));

                        if (isUploadParcial) {
                            Log.i("DESCONTOS_ADICIONAIS", "[SincTask] Carga baixada com sucesso. Iniciando sincronização do arquivo: " + filename + " (Tabela: " + tabela + ")");
                        }

                        // Loads the file into the table. The returned flag is true when inserting
                        // failed.
                        erroInsercao = sinc.sincronizaDados(ApplicationPath.getInstance().recebimentoFolder() + "/"
                                + filename, tabela, isPreposto);

                        if (isUploadParcial) {
                            Log.i("DESCONTOS_ADICIONAIS", "[SincTask] Sincronização do arquivo " + filename + " concluída. Erro inserção: " + erroInsercao);
                        }

                        // A failed load publishes a failed partial step and records mError. Later
                        // files are still processed.
                        if (erroInsercao) {
                            String msg2 = getString(R.string.sinc_erro_carregar_arquivo, getNomeFormatado(filename));
                            Progress progress = new Progress(msg2, progressParcial.getmProgress());
                            progress.setFailed(true);
                            // The overall progress slot is null here, so mListener.onUpdate
                            // receives null as its second argument.
                            publishProgress(progress, null);
                            mError = new SincronizaDadosException(getString(R.string.sinc_erro_download));
                        } else {
                            // After a successful load, the application cache and image cache are
                            // cleared so screens reread the new data.
                            GuaApp.getInstance().clearCache();
                            FileUtil.limpaCacheImagens(getContext());
                        }
                    } else {
                        // A file that maps to no table is recorded by base name and not processed.
                        // novoNome is cleared, and mandarMsg marks that such a file was seen.
                        arquivosNaoLidos.add(novoNome);
                        novoNome = null;
                        mandarMsg = 1;
                    }
                }
            }
            // Runs after every file, including after failed loads.
            SincRep.getInstance(getContext()).atualizaTipoPedidoEmpresa();
        }

        @Override
        protected void onPreExecute() {
            // Tells the listener the task has begun before background work starts. A missing
            // listener is skipped.
            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected String[] doInBackground(String... acoes) {

            // Initialized so that the finally block has a client to quit even when getFtpClient
            // throws before assigning the connected one.
            FtpClient ftpClient = new FtpClient();

            try {

                Progress progressGeral = new Progress(mContext.getString(R.string.sinc_sincronizando), 5);
                Progress progressParcial = new Progress(mContext.getString(R.string.sinc_conectando), 20);
                publishProgress(progressParcial, progressGeral);

                // Connects once for the whole run. Every export and download step shares this
                // connection.
                ftpClient = getFtpClient();

                progressGeral.setmProgress(10);
                publishProgress(progressParcial, progressGeral);

                // Actions run in array order. An array of {"E", "I"} exports before downloading,
                // and any failure skips the rest of the actions and the table load.
                for (String acao : acoes) {
                    //EXPORTACAO

                    if (EXECUTA_EXPORTACAO.equals(acao)) {
                        Progress progressAtual = new Progress(mContext.getString(R.string.sinc_exportando), 0);
                        publishProgress(progressAtual, progressGeral);

                        // Invalid orders abort before any file is generated. The dedicated catch
                        // below shows the order list as the error message.
                        checkPedidos();

                        // The preposto flag from the parameters selects which export routine runs.
                        // Both use the same connection and the same overall Progress.
                        if (Param.getParam().isGuaraniAFVPreposto()) {
                            exportaDadosPreposto(ftpClient, progressGeral);
                        } else {
                            exportaDados(ftpClient, progressGeral);
                        }

                        // Saves the report only if one was captured and has data to show;
                        // otherwise it saves null.
                        RelatorioSincHolder.save(mRelatorioSincGerado != null && mRelatorioSincGerado.hasDataToShow() ? mRelatorioSincGerado : null);

                        progressAtual.setmInfo(mContext.getString(R.string.sinc_exportacao_concluida));
                        progressAtual.setmProgress(100);
                        progressGeral.setmProgress(20);
                        publishProgress(progressAtual, progressGeral);
                    }

                    //IMPORTACAO

                    if (EXECUTA_IMPORTACAO.equals(acao)) {
                        Progress progressAtual = new Progress(mContext.getString(R.string.sinc_importando), 0);
                        publishProgress(progressAtual, progressGeral);

                        // Reset before downloading so a failure leaves it false. It becomes true
                        // only after downloadArquivos returns normally.
                        importacaoOk = false;

                        // Throws SincronizaDadosException after MAX_RETRIES failed passes, and the
                        // generic catch below reports it.
                        downloadArquivos(ftpClient, progressGeral);

                        importacaoOk = true;

                        progressAtual = new Progress(mContext.getString(R.string.sinc_importacao_concluida), 0);
                        progressAtual.setmProgress(100);
                        progressGeral.setmProgress(70);
                        publishProgress(progressAtual, progressGeral);

                        progressAtual = new Progress(mContext.getString(R.string.sinc_carregando_tabelas), 0);
                        progressAtual.setmProgress(100);
                        progressGeral.setmProgress(70);
                        publishProgress(progressAtual, progressGeral);
                    }
                }

                Progress progress = new Progress(mContext.getString(R.string.sinc_sincronizando), 0);
                publishProgress(progress, progressGeral);

                // Runs after the action loop whatever actions were requested, so files already in
                // the receiving folder are loaded even on an export-only run.
                sincronizaDados(progressGeral);

                progress.setmProgress(100);
                progressGeral.setmProgress(100);

                progress.setmInfo(mContext.getString(R.string.sinc_sincronizacao_concluida));
                publishProgress(progress, progressGeral);
                // Echoing the actions tells onSuccess which steps were requested.
                return acoes;
            } catch (PedidoInvalidoException e) {
                mError = e;
                e.printStackTrace();
                // Invalid orders get their own title, and the order list becomes the message shown
                // to the user.
                SincUtil.tituloErro = "Pedidos Inválidos";
                SincUtil.mensagemErro = e.getMessage();
                return new String[0];
            } catch (Exception e) {
                // Any other failure sets mError and replaces SincUtil's title and message with the
                // generic unexpected-error strings. This overwrites more specific text set by the
                // helpers.
                mError = e;
                e.printStackTrace();
                SincUtil.tituloErro = mContext.getString(R.string.sinc_erro_sincronizacao);
                SincUtil.mensagemErro = mContext.getString(R.string.sinc_erro_inesperado);
                return new String[0];
            } finally {
                try {
                    // Quits the connection on every path, including failures. Reply and I/O errors
                    // from quitting are only printed.
                    ftpClient.quit();
                } catch (FtpReplyException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String[] acoes) {
            if (mListener != null) {
                // mError also catches per-file errors from sincronizaDados, so a run that returned
                // its actions can still end in onError.
                if (mError != null) {
                    mListener.onError(TASK_ID, mError);
                } else {
                    // registra a data da última sincronização
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The last-sync timestamp is written only on success, formatted as
                    // year-month-day hours:minutes:seconds in the device time zone.
                    String dataSinc = sdf.format(new Date());
                    GerenciadorBancoRep.getInstance(mContext).atualizaDataUltimaSincronizacao(dataSinc);

                    mListener.onSuccess(TASK_ID, acoes);
                }
            }
            // Called whether or not a listener is attached, so the fragment is released in both
            // outcomes.
            terminate();
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            if (mListener != null) {
                // Every publishProgress call passes exactly two values. The second may be null, as
                // in sincronizaDados' failed-load message.
                mListener.onUpdate(values[0], values[1]);
            }
        }

        /**
         * Handles the IMAGENS_DELETE_FULL marker before anything else is unpacked. A matching zip
         * is extracted into the receiving folder and deleted. If the marker text file contains
         * that word on any line, every image folder and the catalog folder are emptied and the
         * caches cleared. The text file is deleted afterwards either way.
         */
        private void verificaProcessaDeleteFullImagens() {
            try {
                File recebimentoFolder = new File(ApplicationPath.getInstance().recebimentoFolder());
                // A missing receiving folder means there is nothing to check, so the method
                // returns silently.
                if (!recebimentoFolder.exists() || !recebimentoFolder.isDirectory()) {
                    return;
                }

                // The listing is taken once. Files extracted below are found through the explicit
                // lookup for the text file rather than through this array.
                File[] arquivos = recebimentoFolder.listFiles();
                if (arquivos == null) {
                    return;
                }

                for (File arquivo : arquivos) {
                    String nomeArquivo = arquivo.getName().toUpperCase();

                    // Verifica se é o arquivo de deleção de imagens
                    if (nomeArquivo.startsWith("IMAGENS_DELETE_FULL")) {
                        // Se for um arquivo ZIP, extrai primeiro
                        if (nomeArquivo.endsWith(".ZIP")) {
                            try {
                                // Extracts all entries ("*") into the receiving folder, where the
                                // text file is then looked for. The zip is deleted afterwards, so
                                // the IMAGENS branch of sincronizaDados does not unpack it as
                                // images.
                                FileUtil.descompactaArquivoZipExtensao(
                                        arquivo.getAbsolutePath(),
                                        ApplicationPath.getInstance().recebimentoFolder(),
                                        "*"
                                );
                                // Apaga o ZIP após extrair
                                arquivo.delete();
                            } catch (Exception e) {
                                GuaLog.getInstance().e("Erro ao descompactar IMAGENS_DELETE_FULL.ZIP", e);
                            }
                        }

                        // Verifica se o TXT existe (pode ter sido extraído do ZIP)
                        File arquivoTxt = new File(ApplicationPath.getInstance().recebimentoFolder(), "IMAGENS_DELETE_FULL.TXT");
                        // The exact upper-case name is tried first, then any case variant found in
                        // a new listing of the folder.
                        if (!arquivoTxt.exists()) {
                            // Tenta encontrar com nome case-insensitive
                            File[] arquivosTxt = recebimentoFolder.listFiles();
                            if (arquivosTxt != null) {
                                for (File f : arquivosTxt) {
                                    if (f.getName().equalsIgnoreCase("IMAGENS_DELETE_FULL.TXT")) {
                                        arquivoTxt = f;
                                        break;
                                    }
                                }
                            }
                        }

                        // Without a text file nothing is deleted, even if the zip was present.
                        if (arquivoTxt != null && arquivoTxt.exists()) {
                            // Processa o arquivo TXT para verificar se contém o comando
                            boolean executarDeletarFull = false;
                            BufferedReader reader = null;
                            try {
                                reader = new BufferedReader(new FileReader(arquivoTxt));
                                String linha;
                                while ((linha = reader.readLine()) != null) {
                                    linha = linha.trim().toUpperCase();
                                    // Each line is trimmed and upper-cased, so a line containing
                                    // the marker in any case triggers the full delete.
                                    if (linha.contains("IMAGENS_DELETE_FULL")) {
                                        executarDeletarFull = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                GuaLog.getInstance().e("Erro ao ler IMAGENS_DELETE_FULL.TXT", e);
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }

                            // Se o TXT contém o comando, executa o delete
                            if (executarDeletarFull) {
                                // Deletion happens before sincronizaDados unzips new images, so
                                // images from this same run are kept.
                                GuaLog.getInstance().i("Processando deleção total de imagens para a empresa atual", null);

                                // Pega todos os diretórios de imagens
                                String[] locaisImagens = Param.getParam().getLocalImagem();
                                // Falls back to the default image folders when the parameter is
                                // null or empty.
                                if (locaisImagens == null || locaisImagens.length == 0) {
                                    locaisImagens = ApplicationPath.getInstance().imagemFolderPath();
                                }

                                // Adiciona diretórios do catálogo
                                List<String> diretoriosParaLimpar = new ArrayList<>();
                                if (locaisImagens != null) {
                                    diretoriosParaLimpar.addAll(Arrays.asList(locaisImagens));
                                }
                                // The catalog folder is always cleared along with the image
                                // folders.
                                diretoriosParaLimpar.add(ApplicationPath.getInstance().getPathCatalog());

                                // Limpa cada diretório de imagens
                                for (String diretorio : diretoriosParaLimpar) {
                                    // Blank entries are skipped, so an empty path never becomes a
                                    // File pointing at the working directory.
                                    if (!StringUtils.isNullOrEmpty(diretorio)) {
                                        File dir = new File(diretorio);
                                        FileUtil.limpaConteudoDiretorio(dir);
                                    }
                                }

                                // Limpa o cache
                                GuaApp.getInstance().clearCache();
                                // Caches are cleared after the folders are emptied, so no removed
                                // image stays on screen from cache.
                                FileUtil.limpaCacheImagens(getContext());
                            }

                            // Deleta o TXT após processar
                            arquivoTxt.delete();
                        }
                    }
                }
            } catch (Exception e) {
                GuaLog.getInstance().e("Erro em verificaProcessaDeleteFullImagens", e);
            }
        }

        /**
         * Waits one second and then opens a new connection in folderFTP. Returns the new client
         * only if it is connected; otherwise it returns the client it was given, so callers always
         * get a usable reference.
         */
        private FtpClient tryReconnectFTP(FtpClient ftpClient, String folderFTP) {
            try {
                int one_second = 1000;
                // The pause gives the server a moment before the new connection. Interruption of
                // the sleep is ignored.
                Thread.sleep(one_second);
            } catch (Exception ignored) {
            }
            FtpClient newFtpClient = null;
            GeradorLogFtp.insereMessageLog("Trying to reconnect to FTP");
            try {
                newFtpClient = getFtpClient();
                newFtpClient.changeDirectory(folderFTP);
            } catch (Exception ignored) {
            }

            // A failed connect or changeDirectory leaves the result null or disconnected, and then
            // the previous client is kept.
            if (newFtpClient == null || !newFtpClient.isConnected()) {
                GeradorLogFtp.insereMessageLog("Reconnection attempt failed");
                return ftpClient;
            } else {
                GeradorLogFtp.insereMessageLog("New FTP connection established");
                return newFtpClient;
            }
        }

        /**
         * Swaps in a new connection and closes the one it replaces, but only when that one was
         * itself a replacement. The caller's original client is left open for its owner.
         */
        private FtpClient reconectaFTP(FtpClient atual, FtpClient original, String folderFTP) {
            FtpClient novo = tryReconnectFTP(atual, folderFTP);
            // Example: the original is A, the first reconnection gives B, and a second gives C. B
            // is closed here, while A stays open.
            if (novo != atual && atual != original) {
                fechaFTP(atual);
            }
            return novo;
        }

        /**
         * Quits the connection and ignores any failure, since the client is being discarded.
         */
        private void fechaFTP(FtpClient cliente) {
            try {
                cliente.quit();
            } catch (Exception ignored) {
            }
        }
    }
}
