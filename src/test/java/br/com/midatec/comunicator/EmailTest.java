/*
 * Runs the app's mail features against a GreenMail server with SMTP, SMTPS and IMAPS on 127.0.0.1.
 * A trust store is set once per class, then before each test the server starts on free ports. The
 * app is pointed at those ports through system properties, and a test database is created whose
 * parameters carry the representative's mail account. The tests send through EmailActivity, also
 * across a rotation, and store a copy when copyToSent is set. They choose between that activity
 * and the device chooser from a client's detail screen, and read the inbox and its attachments
 * with CarregaEmailTask and GMailReader. The last test checks that a synchronisation mails the
 * zipped crash log.
 */
package br.com.midatec.comunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.BancoDeTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.dados.Mensagem;
import br.com.midatec.comunicator.task.CarregaEmailDelegate;
import br.com.midatec.comunicator.task.CarregaEmailTask;
import br.com.midatec.comunicator.util.EmailUtil;
import br.com.midatec.comunicator.util.GMailReader;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.SincPresenter;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.Utils;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.zip.ZipInputStream;


import static br.com.midatec.sinc.SincronizacaoTest.espera;

/**
 * Mail through GreenMail on 127.0.0.1 (SMTP, SMTPS, IMAPS): the in-app composer with the representative's account
 * from the imported parameters, the inbox and the crash logs.
 * Conscrypt off: GreenMail's SMTPS enables anonymous cipher suites by name, which Conscrypt refuses, so it would not start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailTest {

    private GreenMail servidor;

    /** The JVM's default TLS context, made once before any test body runs, trusts GreenMail's bundled certificate. */
    @BeforeClass
    public static void confiaNoGreenMail() throws Exception {
        // The keystore is a resource inside the GreenMail jar, and the trustStore property needs a
        // file path, so it is copied out to a temp file.
        File confianca = File.createTempFile("greenmail", ".p12");
        Files.copy(GreenMail.class.getClassLoader().getResourceAsStream("greenmail.p12"), confianca.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // These properties are read when the JVM's default SSL context is first made, so they must
        // be set before any TLS connection in the class.
        System.setProperty("javax.net.ssl.trustStore", confianca.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @Before
    public void inicia() throws Exception {
        // Port 0 lets the system choose a free port for each protocol; the real ports are read
        // back from the running server below.
        servidor = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS)});
        servidor.start();
        // This account's login and password match the ones contaDeEmail writes into the
        // parameters, so the app can authenticate.
        servidor.setUser("rep@empresa.example", "rep@empresa.example", "s3nha");
        System.setProperty("afv.mail.host", "127.0.0.1");
        // The app sends on the SMTPS port; the plain SMTP port is used only by the test itself to
        // deliver incoming mail.
        System.setProperty("afv.mail.port", String.valueOf(servidor.getSmtps().getPort()));
        System.setProperty("afv.mail.imap.host", "127.0.0.1");
        System.setProperty("afv.mail.imap.port", String.valueOf(servidor.getImaps().getPort()));

        BancoDeTeste.novoProcesso();
        // The app root is wiped so files from an earlier test, such as attachments or logs, cannot
        // satisfy this one.
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        File banco = BancoDeTeste.cria("Orvalis", "Empresa Um", new Date(), "7");
        BancoDeTeste.apontaFtp(banco, 21, "rep", "senha", "Envio", "Recebimento");
        contaDeEmail(banco, "rep@empresa.example", "s3nha");
        ApplicationPath.getInstance().selectPath("Orvalis", "127.0.0.1");
        // Loads the imported parameters, including the mail account, for representative 7; a false
        // return would leave the app without an account, so setup fails here.
        assertTrue(SincRep.getInstance(GuaApp.getInstance()).carregaParametrosGuarani("7", "01"));
    }

    /** The representative's mail account, as the imported parameters carry it. */
    private static void contaDeEmail(File banco, String login, String senha) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The UPDATE has no WHERE, so every row of GUA_PARAMETROS gets the account.
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_LOGINEMAIL = ?, PAR_SENHAEMAIL = ?", new Object[]{login, senha});
        db.close();
    }

    @After
    public void para() {
        // servidor is null if setup failed before the server was built; stopping frees the ports
        // for the next test.
        if (servidor != null) servidor.stop();
    }

    @Test
    public void emailActivityEnviaAMensagemComOAnexoPeloSmtp() throws Exception {
        // The attachment lives in the app's outgoing folder, as order PDFs would.
        File pdf = new File(ApplicationPath.getInstance().envioFolder(), "pedido15.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 pedido".getBytes(StandardCharsets.UTF_8));

        Intent escolha = Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), null, "cliente@loja.example",
                "Pedido 15", Collections.singletonList(pdf.getPath()), "application/pdf");
        // The helper returns a chooser; the app's own send intent is wrapped in it as
        // EXTRA_INTENT.
        Intent intent = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("br.com.midatec.afv.action.SEND_MAIL", intent.getAction());

        EmailActivity tela = Robolectric.buildActivity(EmailActivity.class,
                intent.setClass(GuaApp.getInstance(), EmailActivity.class)).setup().get();
        tela.findViewById(R.id.email_enviar).performClick();
        // espera polls until the activity finishes, which it does after the send completes.
        assertTrue(espera(tela::isFinishing));

        MimeMessage[] recebidas = servidor.getReceivedMessages();
        assertEquals(1, recebidas.length);
        assertEquals("Pedido 15", recebidas[0].getSubject());
        assertEquals("cliente@loja.example", recebidas[0].getAllRecipients()[0].toString());
        // The PDF is the first body part of the multipart message.
        assertEquals("pedido15.pdf", ((Multipart) recebidas[0].getContent()).getBodyPart(0).getFileName());
    }

    @Test
    public void emailEnviadoComCopiaGuardaACopiaNaCaixaDaConta() throws Exception {
        // copyToSent is static and shared, so it is reset in finally; otherwise every later test
        // would also store copies.
        ParametrosEmail.copyToSent = true;
        try {
            Intent escolha = Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), null, "cliente@loja.example",
                    "Pedido 17", Collections.emptyList(), "application/pdf");
            Intent intent = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
            EmailActivity tela = Robolectric.buildActivity(EmailActivity.class,
                    intent.setClass(GuaApp.getInstance(), EmailActivity.class)).setup().get();
            tela.findViewById(R.id.email_enviar).performClick();
            assertTrue(espera(tela::isFinishing));
        } finally {
            ParametrosEmail.copyToSent = false;
        }

        // The copy is stored in the sender account's INBOX on the server, which is what this count
        // reads; the message to the client does not land there.
        MailFolder caixa = servidor.getManagers().getImapHostManager().getInbox(servidor.getUserManager().getUserByEmail("rep@empresa.example"));
        assertEquals(1, caixa.getMessageCount());
        assertEquals("Pedido 17", caixa.getMessages().get(0).getMimeMessage().getSubject());
    }

    @Test
    public void emailEnviadoEnquantoATelaGiraFechaATelaNovaComOResultado() throws Exception {
        Intent escolha = Utils.geraIntentParaEnviarPorEmail(GuaApp.getInstance(), null, "cliente@loja.example",
                "Pedido 16", Collections.emptyList(), "application/pdf");
        Intent intent = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        ActivityController<EmailActivity> controle = Robolectric.buildActivity(EmailActivity.class,
                intent.setClass(GuaApp.getInstance(), EmailActivity.class)).setup();
        controle.get().findViewById(R.id.email_enviar).performClick();
        // The screen is recreated right after send is clicked, while the send is still in
        // progress.
        controle.recreate();

        EmailActivity nova = controle.get();
        assertTrue(espera(nova::isFinishing));
        // The result reaches the new instance: it finishes with RESULT_OK, and the message still
        // arrives.
        assertEquals(Activity.RESULT_OK, shadowOf(nova).getResultCode());
        assertEquals("Pedido 16", servidor.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void emailDoClienteSaiPelaContaDoRepresentanteOuSemElaPelosAppsDoAparelho() throws Exception {
        Intent pelaConta = emailDoCliente("rep@empresa.example", "s3nha");
        assertEquals(EmailActivity.class.getName(), pelaConta.getComponent().getClassName());
        EmailActivity tela = Robolectric.buildActivity(EmailActivity.class, pelaConta).setup().get();
        tela.findViewById(R.id.email_enviar).performClick();
        assertTrue(espera(tela::isFinishing));
        assertEquals("compras@loja.example", servidor.getReceivedMessages()[0].getAllRecipients()[0].toString());

        // With an empty login and password there is no account, so the e-mail link falls back to
        // the device chooser.
        assertEquals(Intent.ACTION_CHOOSER, emailDoCliente("", "").getAction());
    }

    /** From the app's start for a representative with this mail account: clients, client C1, its e-mail; what that starts. */
    private static Intent emailDoCliente(String login, String senha) throws Exception {
        // Builds a fresh app database for this scenario; the account is written into it before the
        // app starts.
        File banco = AppTeste.prepara();
        contaDeEmail(banco, login, senha);
        AppTeste.banco().execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_PESSOA,"
                + " CLI_ENVIADO, CLI_REPRESENTANTE, CLI_EMAIL) VALUES ('C1', 'Loja Um', 'Loja Um', '11.444.777/0001-61', 'A', 'J', 'S', '7', 'compras@loja.example')");
        AppTeste.inicia();
        ClienteListActivity lista = AppTeste.abreMenu(R.id.menu_main_clientes);
        ((SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Loja Um", true);
        RecyclerView linhas = lista.findViewById(R.id.list_clientes_recyclerview);
        // Rows appear only after a layout, so each poll re-measures the list at 480 × 2000 px
        // until the search leaves exactly one row.
        assertTrue(espera(() -> {
            linhas.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            linhas.layout(0, 0, 480, 2000);
            return linhas.getChildCount() == 1;
        }));
        linhas.getChildAt(0).performClick();
        Activity detalhe = AppTeste.proxima(lista);
        detalhe.findViewById(R.id.text_email).performClick();
        // The e-mail link starts an activity rather than finishing, so the intent it started is
        // returned for the caller to inspect.
        return shadowOf(detalhe).getNextStartedActivity();
    }

    @Test
    public void caixaDeEntradaLeAsMensagensPorImapESalvaOAnexo() throws Exception {
        // Incoming mail is delivered through the plain SMTP port, so the app reads it back through
        // IMAPS.
        GreenMailUtil.sendAttachmentEmail("rep@empresa.example", "cliente@loja.example", "Nota fiscal", "Segue a nota.",
                "%PDF nota".getBytes(StandardCharsets.UTF_8), "application/pdf", "nota.pdf", "Nota",
                new ServerSetup(servidor.getSmtp().getPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-slot array lets the anonymous delegate set a result that the test can read after
        // the wait.
        final Mensagem[][] lidas = new Mensagem[1][];
        new CarregaEmailTask(new CarregaEmailDelegate() {
            public Context getContext() { return tela; }
            public void lidaComResult(Mensagem[] mensagens) { lidas[0] = mensagens; }
            // Any error fails the test with the cause attached.
            public void lidaComErro(Exception e) { throw new AssertionError(e); }
        }, CarregaEmailTask.PASTA_ENTRADA, 0, "", false).execute("rep@empresa.example", "s3nha");
        assertTrue(espera(() -> lidas[0] != null));

        assertEquals(1, lidas[0].length);
        assertEquals("Nota fiscal", lidas[0][0].getAssunto());
        assertEquals("cliente@loja.example", lidas[0][0].getRemetente());
        assertEquals(Collections.singletonList("nota.pdf"), lidas[0][0].getListaAnexos());
        File pasta = new File(ApplicationPath.ROOT_PATH, "anexos");
        pasta.mkdirs();
        // Saves the attachment named nota.pdf into the folder; the bytes are compared below.
        assertTrue(GMailReader.getConteudoAnexo(lidas[0][0].getMessage(), "nota.pdf", pasta.getPath(), true));
        assertEquals("%PDF nota", new String(Files.readAllBytes(new File(pasta, "nota.pdf").toPath()), StandardCharsets.UTF_8));
        // The account's attachment directory is made from CAMINHO_ANEXOS_POP3 with :conta replaced
        // by the address, before the reader for that account reads the body.
        new File(EmailUtil.CAMINHO_ANEXOS_POP3.replace(":conta", "rep@empresa.example")).mkdirs();
        assertEquals("Segue a nota.", new GMailReader(tela, "rep@empresa.example").getConteudo(lidas[0][0].getMessage()).get("TEXTO"));
    }

    @Test
    public void caixaDeEntradaListaAMensagemSemRemetente() throws Exception {
        // The message is put straight into the mailbox, without SMTP, so it keeps its lack of a
        // From header.
        servidor.getUserManager().getUserByEmail("rep@empresa.example").deliver(
                GreenMailUtil.newMimeMessage("To: rep@empresa.example\r\nSubject: Aviso\r\n\r\nSem remetente.\r\n"));

        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final Object[] lidas = new Object[1];
        new CarregaEmailTask(new CarregaEmailDelegate() {
            public Context getContext() { return tela; }
            public void lidaComResult(Mensagem[] mensagens) { lidas[0] = mensagens; }
            // Here errors are recorded rather than thrown, so a failure shows its exception as the
            // assertion message below.
            public void lidaComErro(Exception e) { lidas[0] = e; }
        }, CarregaEmailTask.PASTA_ENTRADA, 0, "", false).execute("rep@empresa.example", "s3nha");
        assertTrue(espera(() -> lidas[0] != null));

        assertTrue(String.valueOf(lidas[0]), lidas[0] instanceof Mensagem[]);
        Mensagem[] mensagens = (Mensagem[]) lidas[0];
        assertEquals("Aviso", mensagens[0].getAssunto());
        // A missing sender is listed as an empty string.
        assertEquals("", mensagens[0].getRemetente());
    }

    @Test
    public void aSincronizacaoMandaPorSmtpsOLogDaQuedaDoApp() throws Exception {
        // The synchronisation signs in to SMTPS with this account to send the log.
        servidor.setUser("sender@mailbox.example", "sender@mailbox.example", "YOUR_SMTP_PASSWORD");
        AppTeste.prepara();
        AppTeste.inicia();
        // The exception is left uncaught on its own thread; join ensures the thread has died
        // before the sync starts.
        Thread queda = new Thread(() -> { throw new IllegalStateException("queda de teste"); });
        queda.start();
        queda.join();

        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        // behind the licence check: the transfer as its success starts it
        Field campo = SincActivity.class.getDeclaredField("mPresenter");
        campo.setAccessible(true);
        ((SincPresenter) campo.get(tela)).doSinc();
        assertTrue(espera(() -> servidor.getReceivedMessages().length == 1));

        MimeMessage log = servidor.getReceivedMessages()[0];
        assertEquals("reports@mailbox.example", log.getAllRecipients()[0].toString());
        // The zip is the second body part; the first holds the text of the message.
        BodyPart anexo = ((Multipart) log.getContent()).getBodyPart(1);
        assertEquals("logger.zip", anexo.getFileName());
        try (ZipInputStream zip = new ZipInputStream(anexo.getInputStream())) {
            // The log entry's name ends in -EXCEPTION.txt; its text must open with the EMPRESA
            // line and hold the exception thrown above.
            assertTrue(zip.getNextEntry().getName().endsWith("-EXCEPTION.txt"));
            String texto = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(texto, texto.startsWith("EMPRESA: Empresa Um.") && texto.contains("IllegalStateException: queda de teste"));
        }
    }
}
