package br.com.midatec.comunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.BancoDeTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.LogThrowable;
import br.com.midatec.util.Utils;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static br.com.midatec.sinc.SincronizacaoTest.espera;

/**
 * Mail through GreenMail on 127.0.0.1 (SMTP, SMTPS): the in-app composer and the crash-report
 * sender.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    private GreenMail servidor;

    @Before
    public void inicia() throws Exception {
        BancoDeTeste.novoProcesso();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        BancoDeTeste.apontaFtp(BancoDeTeste.cria("Orvalis", "Empresa Um", new Date(), "7"), 21, "rep", "senha", "Envio", "Recebimento");
        ApplicationPath.getInstance().selectPath("Orvalis", "127.0.0.1");
        assertTrue(SincRep.getInstance(GuaApp.getInstance()).carregaParametrosGuarani("7", "01"));

        servidor = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)});
        servidor.start();
        servidor.setUser("rep@empresa.example", "rep@empresa.example", "s3nha");
        servidor.setUser("sender@mailbox.example", "sender@mailbox.example", "YOUR_SMTP_PASSWORD");
    }

    @After
    public void para() {
        if (servidor != null) servidor.stop();
    }

    @Test
    public void emailActivityEnviaAMensagemComOAnexoPeloSmtp() throws Exception {
        ParametrosEmail.usuario = "rep@empresa.example";
        ParametrosEmail.senha = "s3nha";
        ParametrosEmail.servidorSMTP = "127.0.0.1";
        ParametrosEmail.portaServidorSMTP = String.valueOf(servidor.getSmtp().getPort());
        File pdf = new File(ApplicationPath.getInstance().envioFolder(), "pedido15.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 pedido".getBytes(StandardCharsets.UTF_8));

        Intent escolha = Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), null, "cliente@loja.example",
                "Pedido 15", Collections.singletonList(pdf.getPath()), "application/pdf");
        Intent intent = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("br.com.midatec.afv.action.SEND_MAIL", intent.getAction());

        EmailActivity tela = Robolectric.buildActivity(EmailActivity.class,
                intent.setClass(GuaApp.getInstance(), EmailActivity.class)).setup().get();
        tela.findViewById(R.id.email_enviar).performClick();
        assertTrue(espera(tela::isFinishing));

        MimeMessage[] recebidas = servidor.getReceivedMessages();
        assertEquals(1, recebidas.length);
        assertEquals("Pedido 15", recebidas[0].getSubject());
        assertEquals("cliente@loja.example", recebidas[0].getAllRecipients()[0].toString());
        assertEquals("pedido15.pdf", ((Multipart) recebidas[0].getContent()).getBodyPart(0).getFileName());
    }

    @Test
    public void logThrowableEnviaOsLogsDeErroPorSmtps() throws Exception {
        SSLContext confia = SSLContext.getInstance("TLS");
        confia.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) { }
            public void checkServerTrusted(X509Certificate[] c, String a) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        SSLContext.setDefault(confia);
        System.setProperty("afv.mail.host", "127.0.0.1");
        System.setProperty("afv.mail.port", String.valueOf(servidor.getSmtps().getPort()));

        LogThrowable.print(new IllegalStateException("falha de teste"));
        LogThrowable.send();

        assertTrue(servidor.waitForIncomingEmail(20000, 1));
        MimeMessage mensagem = servidor.getReceivedMessages()[0];
        assertTrue(mensagem.getSubject(), mensagem.getSubject().startsWith("DEBUG"));
        assertEquals("reports@mailbox.example", mensagem.getAllRecipients()[0].toString());
        assertEquals("logger.zip", ((Multipart) mensagem.getContent()).getBodyPart(1).getFileName());
    }
}
