/*
 * Links the device to REP+ from a scanned QR code in the background. The QR text itself is the
 * URL: it is checked against a host pattern, and the device model is posted to it. The
 * androidIdentification field of the JSON reply is saved as the token, together with the
 * integrated flag. Each exception is caught and turned into a message stored in the inherited
 * error field, and the task always returns null.
 */
package br.com.midatec.sinc;

import android.os.Build;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.sinc.escritorio.BaseEscritorioTask;
import br.com.midatec.sinc.escritorio.ExternalIntegracao;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class IntegraRepmaisTask extends BaseEscritorioTask<String, Void> {

    @Override
    public Void doInBackground(String qrcode) {
        try {
            LogFile file = LogFile.REPMAIS;

            GeradorLog.InsereLog(file, "Integrando com REP+ (QRCode: " + qrcode + ")");

            ExternalIntegracao ei = new ExternalIntegracao();
            ei.setNome(Build.MODEL);

            // The QR code content is used directly as the endpoint URL.
            String url = qrcode;

            // Throws IllegalArgumentException on a mismatch, and its "QR code inválido" message
            // becomes the stored error.
            checkUrlRepmais(url);

            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = post(urlObject, ei);

            ResultRequest req = executeRequest(urlConnection);
            if (!req.isSuccess) {
                GeradorLog.InsereLog(file, "Falha na integração StatusCode:" + req.code);
                throw new Exception("Erro ao integrar o AFV ao Rep+");
            }

            JSONObject jsonObj = new JSONObject(req.body);
            // getString throws JSONException when the key is missing, which ends in the generic
            // "Erro ao sincronizar com Rep+" message.
            String token = jsonObj.getString("androidIdentification");

            if (StringUtils.isNullOrEmpty(token)) {
                GeradorLog.InsereLog(file, "Falha ao recuperar o token (androidIdentification vazio ou nulo)");
                throw new Exception("Erro ao recuperar o token do usuário");
            }

            GuaSharedRep.getInstance().putTokenRepmais(token);
            GuaSharedRep.getInstance().putIntegradoRepmais(true);

            PedidoRep.getInstance().updateAllComoEnviadoRepmais();

            GeradorLog.InsereLog(file, "Integração finalizada com sucesso");
        } catch (Exception exc) {
            String erro = "Erro ao sincronizar com Rep+";

            // Error mapping: a missing connection gives the connection message. An IOException
            // from ResultRequest carries the server error body, and its JSON "message" field is
            // used when it parses. The validation message is kept. Anything else, including the
            // plain Exceptions thrown above, ends as the generic text.
            if (exc instanceof NullPointerException || exc instanceof ConnectionNullPointerException) {
                erro = "Não foi possivel estabelecer conexão com o servidor";

            } else if (exc instanceof IOException) {

                try {
                    JSONObject jsonObj = new JSONObject(exc.getMessage());
                    erro = jsonObj.getString("message");
                } catch (Exception e) { }

            } else if (exc instanceof IllegalArgumentException) {
                erro = exc.getMessage();
            }

            error = new Exception(erro);
        }

        return null;
    }

    private void checkUrlRepmais(String url) {
        boolean checkSuccess = false;

        if (!StringUtils.isNullOrEmpty(url)) {

            String patternStringRepmais = "^(http://www\\.|https://www\\.|http://|https://)?" + System.getProperty("afv.repmais.host", "escritorio\\.repmais\\.com\\.br:(8080|8443)") + "/escritorio/.*";

            checkSuccess = url.trim().matches(patternStringRepmais);
        }

        if (!checkSuccess)
            throw new IllegalArgumentException("QR code inválido");
    }
}
