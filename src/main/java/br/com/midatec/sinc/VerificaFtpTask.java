/*
 * Checks in the background that the FTP settings given to a fragment reach a working server. It
 * compares the new server against the stored server value and the current Param settings, then
 * connects, logs in and confirms that the upload and download directories exist. The static
 * factory puts a Parametros into the fragment's arguments, and onCreate reads it back and starts
 * the inner AsyncTask at once. Each stage runs only while result is still true; a failure stores
 * an exception in mError and usually fills the shared SincUtil title and message, and the final
 * boolean picks onSuccess or onError before terminate.
 */
package br.com.midatec.sinc;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.sinc.util.SincUtil;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.StringUtils;

import ftp.facade.FtpConnection;
import ftp.facade.FtpException;
import ftp.facade.FtpConnectMode;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class VerificaFtpTask extends TaskFragment {
    /**
     * Derived from the class hash code, so the same value tags every onBegin, onSuccess and
     * onError callback this fragment sends.
     */
    public static final int TASK_ID = VerificaFtpTask.class.hashCode();

    /**
     * Stays null until onCreate runs, so isRunning is false and cancel does nothing before then.
     */
    private Task mTask;

    private static final String ARG_PARAMETROS = "arg_parametros";

    /**
     * Passing Parametros through the arguments Bundle is what lets onCreate read it back; a
     * fragment built without this factory has no arguments for onCreate to use.
     */
    public static VerificaFtpTask newInstance(Parametros parametros) {
        VerificaFtpTask fragment = new VerificaFtpTask();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMETROS, parametros);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            // Passing true lets AsyncTask interrupt the background thread mid-stage, not just skip
            // onPostExecute.
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // AsyncTask reports RUNNING from execute until onPostExecute has returned, then FINISHED,
        // so a completed task counts as not running.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = new Task();
        // The check starts as soon as the fragment is created, with the Parametros stored by
        // newInstance.
        mTask.execute((Parametros) getArguments().getParcelable(ARG_PARAMETROS));
    }

    public class Task extends AsyncTask<Parametros, Progress, Boolean> {

        /**
         * Written on the background thread at each failure and handed to onError in onPostExecute;
         * a later failure replaces an earlier one.
         */
        private Exception mError;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the listener learns of the task
            // before any progress arrives.
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Boolean doInBackground(Parametros... params) {
            // Acts as the gate between stages: parameter check, connect, login, directory check.
            Boolean result = true;
            FtpConnection ftpClient = new FtpConnection();
            Parametros parametros = params[0];
            // Sent as the second Progress in every publishProgress call, because onProgressUpdate
            // always reads two values.
            Progress pShowFinded = new Progress(getActivity().getString(R.string.ftp_msg_buscando_dados), 0);
            publishProgress(
                    new Progress(getActivity().getString(R.string.ftp_msg_verificando_parametros), 0),
                    pShowFinded
            );
            // The server value previously kept in shared preferences, compared below and printed
            // in the error log.
            String _servidor = GuaSharedRep.getInstance().getExtraServidor();
            try {
                // The comparison runs only when a stored server exists and Param has a server;
                // otherwise the code goes straight to connecting.
                if (!StringUtils.isNullOrEmpty(_servidor) && br.com.midatec.afv.parametro.Param.getParam().getServidor() != null) {
                    // A mismatch needs a non-blank stored value, a non-empty Param server, and a
                    // new server equal to neither. Example: stored "x", Param "y", new "z" throws;
                    // new "x" passes because it matches the stored value.
                    if (!_servidor.trim().isEmpty() && (!br.com.midatec.afv.parametro.Param.getParam().getServidor().isEmpty() && !br.com.midatec.afv.parametro.Param.getParam().getServidor().equals(parametros.servidor) && !_servidor.equals(parametros.servidor))) {
                        String errorServidor = getString(R.string.ftp_msg_problema_parametro_alterado_banco_dados);
                        Exception _xErro = new Exception(errorServidor);
                        throw _xErro;
                    } else if (StringUtils.isNullOrEmpty(parametros.servidor)) {
                        String errorMsgFromServidor = getString(R.string.ftp_msg_problema_parametro_alterado_servidor);
                        Exception _xErro = new Exception(errorMsgFromServidor);
                        throw _xErro;
                    }
                }
            } catch (Exception e) {
                //em caso de erro;
                result = false;
                // Here only the title and mError are set, and SincUtil.mensagemErro keeps whatever
                // value it had, unlike the later stages.
                SincUtil.tituloErro = getString(R.string.msg_erro);
                mError = e;
                String messagePoint = "";
                // The log must cope with a null Parametros, so it prints a marker line instead of
                // its fields.
                if (parametros == null) {
                    messagePoint += "Parametros == null\n";
                } else {
                    // nesse log mostrar aqui os parametros da sinc
                    messagePoint += String.format(" Parametros Sinc (Parametros.getInstance())                \n CNPJ: %s                                                  \n Servidor: %s                                              \n Empresa: %s                                               \n Representante: %s                                         \n usuario: %s                                               \n",
                            parametros.cnpjEmpresa, parametros.servidor, parametros.codigoEmpresa, parametros.codigoRepresentante, parametros.usuario);
                }
                // One log entry lists the Param values, the new Parametros values and the stored
                // server side by side, so a mismatch can be seen in a single record.
                String message = String.format("FTPGuaraniMovel| erro ao checar os parametros --> \n\n-----------------------------------------------------------\n Parametros Novos (Param.getParam())                       \n CNPJ: %s                                                  \n Servidor: %s                                              \n Empresa: %s                                               \n Representante: %s                                         \n usuario: %s                                               \n-----------------------------------------------------------\n"
                        , br.com.midatec.afv.parametro.Param.getParam().getCnpj(), br.com.midatec.afv.parametro.Param.getParam().getServidor(), br.com.midatec.afv.parametro.Param.getParam().getCodigoEmpresa(), br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor(), br.com.midatec.afv.parametro.Param.getParam().getUsuario());
                message += messagePoint;
                message += "-----------------------------------------------------------\n";
                message += " SharedPreferences: Servidor: " + _servidor + "\n";
                message += "-----------------------------------------------------------\n";
                GuaLog.getInstance().e(message, e);
            }

            if (result) {
                try {
                    // Passive mode is the default and is replaced by active mode only when
                    // moduloFTPAtivo is set.
                    ftpClient.setConnectMode(FtpConnectMode.PASSIVE);
                    if (params[0].moduloFTPAtivo) {
                        ftpClient.setConnectMode(FtpConnectMode.ACTIVE);
                    }
                    ftpClient.setRemoteHost(params[0].servidor);
                    ftpClient.setRemotePort(params[0].porta);

                    // A ConnectException gives a message naming server and port; any other failure
                    // gives the internet-check message naming the server only.
                    ftpClient.connect();

                    String msgBuscandoServidor = getActivity().getString(R.string.ftp_msg_buscando_servidor, params[0].servidor);
                    publishProgress(new Progress(msgBuscandoServidor, 0), pShowFinded);
                } catch (ConnectException e) {
                    e.printStackTrace();
                    result = false;
                    SincUtil.tituloErro = getString(R.string.msg_falha_conexao);
                    String messegeFromServidorIPeConfigicurar = getString(R.string.ftp_msg_erro_conexao_verifique_validade_parametros_conexao, params[0].servidor, params[0].porta);
                    mError = new Exception(messegeFromServidorIPeConfigicurar);
                    SincUtil.mensagemErro = messegeFromServidorIPeConfigicurar;
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                    SincUtil.tituloErro = getString(R.string.msg_falha_conexao);
                    String messgeInternetMessage = getString(R.string.ftp_msg_erro_conexao_verifique_conexao_internet, params[0].servidor);
                    mError = new Exception(messgeInternetMessage);
                    SincUtil.mensagemErro = messgeInternetMessage;
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                }
            }

            if (result) {
                // Reached only after a successful connect.
                String msgAutenticando = getActivity().getString(R.string.ftp_msg_autenticando);
                publishProgress(new Progress(msgAutenticando, 0), pShowFinded);
                try {
                    ftpClient.login(params[0].usuario, params[0].senha);
                } catch (FtpException e) {
                    e.printStackTrace();
                    result = false;
                    SincUtil.tituloErro = getString(R.string.upd_msg_falha_autenticacao);
                    String messagefalhaAutenticacao = getString(R.string.ftp_msg_erro_falha_autenticacao);
                    mError = new Exception(messagefalhaAutenticacao);
                    SincUtil.mensagemErro = messagefalhaAutenticacao;
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    result = false;
                    SincUtil.tituloErro = getString(R.string.upd_msg_falha_autenticacao);
                    String messageTimeout = getString(R.string.ftp_msg_erro_timeout);
                    mError = new Exception(messageTimeout);
                    SincUtil.mensagemErro = messageTimeout;
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    SincUtil.tituloErro = getString(R.string.msg_erro_login);
                    String message = getString(R.string.ftp_msg_erro_verificar_conexao_internet);
                    mError = new Exception(message);
                    SincUtil.mensagemErro = message;
                    if (e.toString().contains("530")) {
                        SincUtil.tituloErro = getString(R.string.msg_falha_conexao);
                        String message2 = getString(R.string.ftp_msg_erro_verifique_conexao_internet);
                        mError = new Exception(message2);
                        SincUtil.mensagemErro = message2;
                        GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                    }
                    result = false;
                }
                // Directory checks run only once login has succeeded.
                if (result) {
                    String msgLogado = getActivity().getString(R.string.ftp_msg_logado);
                    publishProgress(new Progress(msgLogado, 0), pShowFinded);
                    String msgConferindoDir = getActivity().getString(R.string.ftp_msg_conferindo_diretorio);
                    publishProgress(new Progress(msgConferindoDir, 0), pShowFinded);
                    // action and diretorio are reassigned before each check so the catch below
                    // names the check that failed. Example: if the download check throws, the
                    // title uses "FTP download" and the message names recebimentoFTP.
                    String action = null;
                    // directory being checked when an error occurs
                    String diretorio = null;
                    try {
                        action = "FTP upload";
                        diretorio = parametros.envioFTP;
                        boolean enviado = ftpClient.existsDirectory(diretorio);
                        action = "FTP download";
                        diretorio = parametros.recebimentoFTP;
                        boolean recebido = ftpClient.existsDirectory(diretorio);
                        // The three branches cover both directories missing, only the upload one
                        // missing, and only the download one missing; a missing directory is
                        // logged at info level, not as an error.
                        if (!enviado && !recebido) {
                            SincUtil.tituloErro = getString(R.string.ftp_titulo_erro_ambos_diretorios);
                            String msgDiretorios = getString(R.string.ftp_diretorios_nao_existem, parametros.envioFTP, parametros.recebimentoFTP);
                            mError = new Exception(msgDiretorios);
                            SincUtil.mensagemErro = msgDiretorios;
                            GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                        } else if (!enviado) {
                            SincUtil.tituloErro = getString(R.string.ftp_titulo_erro_diretorio_envio);
                            String msgEnvio = getString(R.string.ftp_diretorio_nao_existe, parametros.envioFTP);
                            mError = new Exception(msgEnvio);
                            SincUtil.mensagemErro = msgEnvio;
                            GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                        } else if (!recebido) {
                            SincUtil.tituloErro = getString(R.string.ftp_titulo_erro_diretorio_recebimento);
                            String msgReceb = getString(R.string.ftp_diretorio_nao_existe, parametros.recebimentoFTP);
                            mError = new Exception(msgReceb);
                            SincUtil.mensagemErro = msgReceb;
                            GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                        }

                        // True only when both directories exist; the branches above have already
                        // filled in the error for every other case.
                        result = (enviado && recebido);
                        if (result) {
                            String msgPronto = getActivity().getString(R.string.ftp_msg_pronto);
                            publishProgress(new Progress(msgPronto, 0), pShowFinded);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                        SincUtil.tituloErro = getString(R.string.msg_erro_ao_acessar_diretorio, action);
                        String mensage = getString(R.string.ftp_msg_erro_diretorio, diretorio);
                        mError = new Exception(mensage);
                        SincUtil.mensagemErro = mensage;
                        GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
                    }
                } else {
                    // On login failure the current SincUtil.mensagemErro is shown as progress, so
                    // the user sees why the task stopped.
                    publishProgress(new Progress(SincUtil.mensagemErro, 0), pShowFinded);
                }
            }


            // Runs whatever the outcome, closing the connection only if one was opened; a failure
            // to disconnect is logged but leaves result as it was.
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                GuaLog.getInstance().e("FTPGuaraniMovel ", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The listener may be gone by now, so both callbacks are skipped in that case, but
            // terminate still runs either way.
            if (mListener != null) {
                if (result) {
                    mListener.onSuccess(TASK_ID, result);
                } else {
                    mListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            // Forwards the first two Progress values; every publishProgress call in doInBackground
            // passes exactly two.
            mListener.onUpdate(values[0], values[1]);
        }
    }
}
