/*
 * Checks that an FTP server is usable for synchronisation. It connects, logs in and confirms that
 * the upload and download paths from the Parametros extra exist, then finishes with RESULT_OK or
 * RESULT_CANCELED. The work runs in an AsyncTask behind a progress dialog. Each stage runs only if
 * every earlier stage succeeded, which one booSucesso flag tracks. On failure, the title and
 * message for the user are stored in the static fields SincUtil.tituloErro and
 * SincUtil.mensagemErro, and this activity does not display them.
 */
package br.com.midatec.sinc.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import br.com.midatec.afv.R;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.sinc.model.Parametros;
import br.com.midatec.sinc.util.SincUtil;

import ftp.facade.FtpConnectMode;
import ftp.facade.FtpConnection;
import ftp.facade.FtpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public final class FTPGuaraniMovel extends Activity {

    /**
     * Intent key under which the caller must supply the Parametros, because doInBackground reads
     * params[0] directly.
     */
    public static final String EXTRA_PARAMETRO = "extra_parametro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any content is added, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FTPConnectionTask mTask = new FTPConnectionTask();
        mTask.execute((Parametros) getIntent().getParcelableExtra(EXTRA_PARAMETRO));
    }

    private class FTPConnectionTask extends AsyncTask<Parametros, Integer, Boolean> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(FTPGuaraniMovel.this);
            dialog.setMessage(getString(R.string.aguardando_resposta));
            // The dialog is not cancelable, so the user cannot dismiss it while the check runs;
            // only onPostExecute closes it.
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Parametros... params) {
            FtpConnection mFtpClient = new FtpConnection();
            Parametros mParametro = params[0];
            boolean booSucesso = true;

            try {
                // Passive mode is the default, and the moduloFTPAtivo flag switches the connection
                // to active mode.
                mFtpClient.setConnectMode(FtpConnectMode.PASSIVE);

                if (mParametro.moduloFTPAtivo) {
                    mFtpClient.setConnectMode(FtpConnectMode.ACTIVE);
                }

                mFtpClient.setRemoteHost(mParametro.servidor);
                mFtpClient.setRemotePort(mParametro.porta);

                // tenta conectar no servidor
                mFtpClient.connect();
            } catch (ConnectException ce) {
                // A refused connection reports the host and port in the message. Any other error
                // during connect is reported as a host name that cannot be resolved.
                ce.printStackTrace();
                booSucesso = false;
                SincUtil.tituloErro = getString(R.string.falha_login);
                SincUtil.mensagemErro = getString(R.string.incapaz_conectar, mParametro.servidor, mParametro.porta);
                GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, ce);
            } catch (Exception e) {
                e.printStackTrace();
                booSucesso = false;
                SincUtil.tituloErro = getString(R.string.falha_login);
                SincUtil.mensagemErro = "Incapaz de resolver " + mParametro.servidor + ": Nao ha endereço associado com o nome do host";
                GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e);
            }

            // Login is attempted only after a successful connection.
            if (booSucesso) {
                try {
                    // efetua o login
                    mFtpClient.login(mParametro.usuario, mParametro.senha);
                } catch (FtpException p) {
                    p.printStackTrace();
                    booSucesso = false;
                    SincUtil.tituloErro = getString(R.string.sem_permissao_ftp);
                    SincUtil.mensagemErro = getString(R.string.mensagem_falha_enviar_comando);
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, p);
                } catch (SocketTimeoutException ste) {
                    ste.printStackTrace();
                    booSucesso = false;
                    SincUtil.tituloErro = getString(R.string.sem_permissao_ftp);
                    SincUtil.mensagemErro = getString(R.string.mensagem_falha_login_ftp);
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, ste);
                } catch (Exception ex2) {
                    // 530 is the FTP reply for a rejected login, so finding it in the exception
                    // text replaces the generic unknown-user message with an incorrect-login one.
                    // Only that case is logged.
                    ex2.printStackTrace();
                    SincUtil.tituloErro = getString(R.string.alerta_titulo);
                    SincUtil.mensagemErro = getString(R.string.unknon_user_exception);
                    if (ex2.toString().contains("530")) {
                        SincUtil.tituloErro = getString(R.string.falha_login);
                        SincUtil.mensagemErro = getString(R.string.incorrect_user_login);
                        GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, ex2);
                    }
                    booSucesso = false;
                }

            }

            if (booSucesso) {
                String pacoteTipo = null;
                String pacoteRef = null;
                // pacoteTipo and pacoteRef are set before each exists call, so if one call throws,
                // the catch names the check that was in progress.
                try {
                    pacoteTipo = "FTP upload";
                    pacoteRef = mParametro.envioFTP;
                    // For now, booSucesso holds only whether the upload path exists.
                    booSucesso = mFtpClient.exists(pacoteRef);

                    pacoteTipo = "FTP download";
                    pacoteRef = mParametro.recebimentoFTP;
                    // Example: if the upload path exists and the download path does not, only the
                    // download branch below sets a message, and booSucesso ends false.
                    boolean receiveOk = mFtpClient.exists(pacoteRef);

                    // garantir que os pacotes foram enviados e baixados
                    if (!booSucesso && !receiveOk) {
                        SincUtil.tituloErro = getString(R.string.erro_enviar_baixar_pacote);
                        SincUtil.mensagemErro = getString(R.string.msg_nao_foram_enviado_pacotes, mParametro.envioFTP, mParametro.recebimentoFTP);
                        // A missing path is logged at info level because it is an expected outcome
                        // rather than an exception.
                        GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                    } else if (!booSucesso) {
                        SincUtil.tituloErro = getString(R.string.erro_enviar_pacote);
                        SincUtil.mensagemErro = getString(R.string.msg_pacote_nao_encontrado, mParametro.envioFTP);
                        GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                    } else if (!receiveOk) {
                        SincUtil.tituloErro = getString(R.string.erro_baixar_pacote);
                        SincUtil.mensagemErro = getString(R.string.msg_pacote_nao_encontrado, mParametro.recebimentoFTP);
                        GuaLog.getInstance().i("FTPGuaraniMovel " + SincUtil.mensagemErro, null);
                    }

                    // garantir que os pacotes foram enviados e baixados
                    booSucesso = booSucesso && receiveOk;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    booSucesso = false;
                    SincUtil.tituloErro = getString(R.string.erro_falha_pacote, pacoteTipo);
                    SincUtil.mensagemErro = getString(R.string.sinc_falha_pacote_ref, pacoteRef);
                    GuaLog.getInstance().e("FTPGuaraniMovel " + SincUtil.mensagemErro, e2);
                }
            }

            // Disconnect is attempted however the earlier stages ended, and its own failures are
            // only logged without changing the result.
            try {
                if (mFtpClient.isConnected()) {
                    mFtpClient.disconnect();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                GuaLog.getInstance().e("FTPGuaraniMovel ", e2);
            }

            return booSucesso;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The result starts as RESULT_CANCELED and becomes RESULT_OK only when every stage
            // passed.
            setResult(RESULT_CANCELED);
            if (result) {
                setResult(RESULT_OK);
            }

            // The dialog is dismissed before finish so that it does not outlive the closing
            // activity.
            dialog.dismiss();

            finish();
        }
    }
}
