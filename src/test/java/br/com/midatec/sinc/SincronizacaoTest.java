/*
 * Exercises the sync screen and the SincTask transfer against an FTP server and a licence server
 * on the same host. Before each test, servidores resets process state and the app root folder,
 * starts a fresh FTP server, starts the licence server once per JVM, and has preparaBanco create a
 * database for representative 7 pointed at that FTP server. para stops the FTP server afterwards.
 * Tests either drive SincActivity through menus, buttons and dialogs, or run SincTask with chosen
 * action constants via executaSincTask. They then check the FTP folders, toasts, intents and rows
 * counted by conta, polling with espera for results that arrive asynchronously.
 */
package br.com.midatec.sinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;
import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import br.com.midatec.sinc.persistence.GuaSharedRep;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.BancoDeTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.task.SincTask;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.function.BooleanSupplier;

import standin.EscritorioStandIn;
import standin.LicencaServer;

/**
 * The sync with the office: the FTP server is Apache FtpServer on 127.0.0.1, the licence server
 * the stand-in that always refuses. Behind the licence checks the transfer task runs directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServidorFtpTeste ftp;
    /** One per JVM: the licence tasks read afv.api.url into constants once. */
    private static LicencaServer licenca;
    /**
     * The database file that conta queries. preparaBanco sets it, and some tests repoint it at the
     * main database that AppTeste.prepara returns.
     */
    private File banco;

    @Before
    public void servidores() throws Exception {
        BancoDeTeste.novoProcesso();
        // Removes every app folder left by earlier tests before this test's database is created
        // under the same root.
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        ftp = new ServidorFtpTeste(tmp.newFolder("ftp"));
        // Started only when the static field is still null, so the first test starts it and it is
        // never stopped.
        if (licenca == null) licenca = new LicencaServer().start();
        preparaBanco();
    }

    /** The company folder Orvalis with representative 7, pointed at the FTP server. */
    private void preparaBanco() {
        // Creates the database with a creation date of now and representative code 7. The same
        // code is passed to carregaParametrosGuarani below and to SincTask later.
        banco = BancoDeTeste.cria("Orvalis", "Empresa Um", new Date(), "7");
        BancoDeTeste.apontaFtp(banco, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        // Makes this folder the active one, so ApplicationPath and the repositories resolve their
        // paths inside it.
        ApplicationPath.getInstance().selectPath("Orvalis", "127.0.0.1");
        // Loads the parameters for representative 7 and company 01. The assertion fails setup
        // early if the new database doesn't provide them.
        assertTrue(SincRep.getInstance(GuaApp.getInstance()).carregaParametrosGuarani("7", "01"));
    }

    @After
    public void para() {
        ftp.para();
    }

    /** Idles the main looper until the condition holds; false after 30 s. */
    public static boolean espera(BooleanSupplier condicao) throws InterruptedException {
        // The deadline is wall-clock time, 30 000 ms after entry.
        long limite = System.currentTimeMillis() + 30000;
        // The condition is tested before any idling, so a condition that already holds returns
        // true at once.
        while (!condicao.getAsBoolean()) {
            // Returns false instead of failing. Callers decide whether to assert on it, and some
            // ignore it and assert the final state instead.
            if (System.currentTimeMillis() > limite) return false;
            // Runs the tasks queued on the main looper, so callbacks posted by background work
            // (listeners, toasts, text updates) take effect.
            shadowOf(Looper.getMainLooper()).idle();
            // The short pause between idles gives worker threads time to make progress.
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs SincTask with the given actions in a plain host activity; true when it succeeded. */
    private boolean executaSincTask(String... acoes) throws InterruptedException {
        // A plain AppCompatActivity hosts the task fragment, so these tests need neither the sync
        // screen nor its presenter.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the anonymous listener record the outcome. Null means the task
        // has not reported yet.
        final Boolean[] resultado = new Boolean[1];
        // Uses the same representative code 7 that preparaBanco loaded parameters for.
        SincTask task = SincTask.newInstance(SincActivity.PARAMS_GUARANI_PROSYNC, false, "7", acoes);
        task.attachListener(new TaskFragment.OnTaskListener() {
            public Context getmContext() { return host; }
            public void onBegin(int taskId) { }
            public void onUpdate(Progress last, Progress current) { }
            public void onSuccess(int taskId, Object value) { resultado[0] = Boolean.TRUE; }
            public void onError(int taskId, Exception e) { resultado[0] = Boolean.FALSE; }
            // If the task finishes without onSuccess or onError, the result becomes FALSE so the
            // wait still ends and the caller sees a failure.
            public void onFinish(TaskFragment t) { if (resultado[0] == null) resultado[0] = Boolean.FALSE; }
        });
        // The listener is attached before the fragment is added, and commitNow adds it
        // synchronously, so no callback can arrive before the listener is in place.
        host.getSupportFragmentManager().beginTransaction().add(task, "sinc").commitNow();
        assertTrue("a tarefa não terminou", espera(() -> resultado[0] != null));
        // Unboxing is safe here because the assertion above proved the value is non-null.
        return resultado[0];
    }

    private int conta(String sql) {
        // Opens read-only and closes in finally even if the query throws, so the file isn't held
        // open while the app writes to it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            // Assumes a single-value aggregate such as count(*), which always yields exactly one
            // row.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void sincronizacaoCompletaVerificaOFtpEParaNaRecusaDaLicenca() throws Exception {
        // AppTeste.prepara returns the main database the launched app will use, and it is pointed
        // at this test's FTP server as well.
        File principal = AppTeste.prepara();
        BancoDeTeste.apontaFtp(principal, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        AppTeste.inicia();
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        // The click runs the licence check first. The wait result is ignored, and the assertion
        // below reports both text views if the refusal never shows.
        tela.findViewById(R.id.button_sinc).performClick();
        TextView resultado = tela.findViewById(R.id.textview_result);
        espera(() -> resultado.getText().toString().startsWith("Acesso"));

        assertTrue(((TextView) tela.findViewById(R.id.textview)).getText() + " | " + resultado.getText(), resultado.getText().toString().startsWith("Acesso não autorizado"));
        // An empty Envio folder shows that the refusal stopped the sync before anything was
        // uploaded.
        assertEquals(0, ftp.envio().list().length);
    }

    @Test
    public void portaDigitadaComEspacosSincronizaAteALicenca() throws Exception {
        File principal = AppTeste.prepara();
        BancoDeTeste.apontaFtp(principal, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        AppTeste.inicia();
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        ((TextInputLayout) tela.findViewById(R.id.text_input_porta)).getEditText().setText(" " + ftp.porta() + " ");
        // The port was typed with a space on each side. Reaching the licence refusal shows the
        // padded port was still accepted.
        tela.findViewById(R.id.button_sinc).performClick();
        TextView resultado = tela.findViewById(R.id.textview_result);
        espera(() -> resultado.getText().toString().startsWith("Acesso"));

        assertTrue(((TextView) tela.findViewById(R.id.textview)).getText() + " | " + resultado.getText(), resultado.getText().toString().startsWith("Acesso não autorizado"));
    }

    @Test
    public void oPrimeiroPassoSobreviveARotacaoEInformaOResultado() throws Exception {
        // setup() runs create, start and resume, so the button and presenter exist before the
        // click.
        org.robolectric.android.controller.ActivityController<SincActivity> controle = Robolectric.buildActivity(SincActivity.class).setup();
        SincActivity antiga = controle.get();
        // LimpaLogTask waits for the log database until the screen has been rebuilt
        synchronized (br.com.midatec.afv.log.LogDataBase.class) {
            // While this thread holds the LogDataBase monitor, the log task can't get at the log
            // database. That guarantees the rotation happens while the task is still running.
            antiga.findViewById(R.id.button_sinc).performClick();
            // recreate destroys the old activity and builds a new one inside the lock. The task
            // only proceeds after the block releases it.
            controle.recreate();
        }
        // its listener is the first screen's presenter: the report goes there, the task leaves the screen holding it
        TextView log = antiga.findViewById(R.id.textview);
        // Reads a view of the destroyed activity, which Robolectric still lets the test read, and
        // waits for the task_message_log_limpo text to appear there.
        assertTrue(espera(() -> log.getText().toString().contains(antiga.getString(R.string.task_message_log_limpo))));
        // A new LimpaLogTask is built only to read its tag. A null lookup shows the finished task
        // is not in the new screen's fragment manager.
        assertEquals(null, controle.get().getSupportFragmentManager().findFragmentByTag(new LimpaLogTask().tag()));
    }

    @Test
    public void importacaoCarregaCadaArquivoNaSuaTabelaERenomeiaZipCorrompido() throws Exception {
        // Two client lines, one with a tax id field and one without. Both must end up in
        // GUA_CLIENTES.
        Files.write(new File(ftp.recebimento(), "CLIENTES.txt").toPath(),
                "901|Cliente Novo Ltda|11222333000181|\n902|Outro Cliente|\n".getBytes(StandardCharsets.UTF_8));
        // A '$VAZIO' line precedes the data row. The assertion below expects '15|01|P1|' to load
        // as stock 15 for product P1.
        Files.write(new File(ftp.recebimento(), "ESTOQUEEMPRESA.txt").toPath(),
                "$VAZIO\n15|01|P1|\n".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("P1.jpg"));
            // 4096 zero bytes deflate to very little, so the whole archive is small.
            z.write(new byte[4096]);
        }
        // Keeping only the first 60 bytes cuts off the central directory and end record, so the
        // file can't be read as a zip.
        Files.write(new File(ftp.recebimento(), "IMAGENS.zip").toPath(), Arrays.copyOf(zip.toByteArray(), 60));

        // Runs only the import action. The test requires overall success despite the broken
        // archive.
        assertTrue(executaSincTask(SincTask.EXECUTA_IMPORTACAO));

        assertEquals(2, conta("SELECT count(*) FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE IN ('901','902')"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_ESTOQUEEMPRESA WHERE ESE_CODIGO = 'P1' AND ESE_ESTOQUE = 15"));
        // A text file loaded into its table is removed from Recebimento afterwards.
        assertFalse(new File(ftp.recebimento(), "CLIENTES.txt").exists());
        // The broken archive is renamed to IMAGENS-corrompido, losing its .zip extension, rather
        // than failing the import.
        assertTrue(new File(ftp.recebimento(), "IMAGENS-corrompido").exists());
    }

    @Test
    public void exportacaoEnviaOArquivoDoRepresentanteComOsRegistrosEORenomeiaPts() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A client flagged unsent ('N') is the record the export must include.
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_ENVIADO, CLI_STATUS) VALUES (?, ?, 'N', 'N')",
                new Object[]{"C77", "Cliente Novo do Tablet"});
        db.close();

        assertTrue(executaSincTask(SincTask.EXECUTA_EXPORTACAO));

        // The upload name is R followed by representative 7 padded to six digits (7 → R000007) and
        // ends in .pts. Exactly one such file is expected.
        File[] enviados = ftp.envio().listFiles((d, n) -> n.startsWith("R000007") && n.endsWith(".pts"));
        assertEquals(1, enviados.length);
        String conteudo = new String(Files.readAllBytes(enviados[0].toPath()), StandardCharsets.UTF_8);
        // The client line is record type 01 followed by the code and name, pipe-separated.
        assertTrue(conteudo, conteudo.contains("01|C77|Cliente Novo do Tablet|"));
        // After the upload the client's flag has changed from 'N' to 'S'.
        assertEquals(1, conta("SELECT count(*) FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE = 'C77' AND CLI_ENVIADO = 'S'"));
        // Record types 97 and 98 must appear, and the file must end with the 99|FIM| trailer.
        assertTrue(conteudo, conteudo.contains("97|"));
        assertTrue(conteudo, conteudo.contains("98|"));
        assertTrue(conteudo, conteudo.trim().endsWith("99|FIM|"));
    }

    /** A document added to an office parecer (short code) of a client with a CPF goes up with the export. */
    @Test
    public void exportacaoEnviaODocumentoDoParecerDeClienteComCpf() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The CPF is stored with punctuation. The document name below uses the same eleven digits
        // without it.
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_CGCCPF, CLI_STATUS) VALUES ('C5', 'Ana Souza', '123.456.789-09', 'A')");
        db.execSQL("INSERT INTO GUA_CLIENTEPARECER (CPA_CODIGO, CPA_CODIGOCLIENTE, CPA_TEXTO, CPA_ENVIADO) VALUES ('7', 'C5', 'Contrato', 'N')");
        // The item to send names its file by the CPF digits, the parecer code 7 and a suffix, with
        // type '3'.
        db.execSQL("INSERT INTO GUA_ITENSENVIAR (IEN_NOME, IEN_TIPO) VALUES ('12345678909_7_contrato_assinado', '3')");
        db.close();
        File pasta = new File(ApplicationPath.getInstance().getPathDocumentosClientes());
        pasta.mkdirs();
        // Only a PDF header is written. The file just has to exist in getPathDocumentosClientes
        // under that name plus .pdf.
        Files.write(new File(pasta, "12345678909_7_contrato_assinado.pdf").toPath(), "%PDF-1.4\n".getBytes(StandardCharsets.UTF_8));

        assertTrue(executaSincTask(SincTask.EXECUTA_EXPORTACAO));

        // Exactly one upload starts with clienteParecerDocumentos_. The full listing becomes the
        // failure message.
        assertEquals(Arrays.toString(ftp.envio().list()), 1, ftp.envio().list((d, n) -> n.startsWith("clienteParecerDocumentos_")).length);
    }

    /** A justified title whose due date the office moved ahead is not exported, so it stays to be sent. */
    @Test
    public void exportacaoMarcaComoEnviadosSoOsTitulosVencidosQueEnviou() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // D1 fell due five days ago and carries a justification, so it is the title the export
        // must send.
        db.execSQL("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_TIPODOCUMENTO, TIT_DTVENCIMENTO,"
                + " TIT_JUSTIFICATIVA, TIT_ENVIADO) VALUES ('C1', 'D1', '1', 'DP', date('now', '-5 days'), 'Paga na sexta', 'N')");
        // D2 falls due ten days ahead and is left out, even though it is also justified and
        // unsent.
        db.execSQL("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_TIPODOCUMENTO, TIT_DTVENCIMENTO,"
                + " TIT_JUSTIFICATIVA, TIT_ENVIADO) VALUES ('C1', 'D2', '1', 'DP', date('now', '+10 days'), 'Prorrogado', 'N')");
        db.close();

        assertTrue(executaSincTask(SincTask.EXECUTA_EXPORTACAO));

        File[] enviados = ftp.envio().listFiles((d, n) -> n.startsWith("R000007") && n.endsWith(".pts"));
        String conteudo = new String(Files.readAllBytes(enviados[0].toPath()), StandardCharsets.UTF_8);
        // A record type 16 line carries client, document, instalment and document type.
        assertTrue(conteudo, conteudo.contains("16|C1|D1|1|DP|"));
        assertFalse(conteudo, conteudo.contains("16|C1|D2|"));
        // Only the title that was actually written to the file changes to 'S'. D2 keeps 'N'.
        assertEquals(1, conta("SELECT count(*) FROM GUA_TITULOS WHERE TIT_NRODOCUMENTO = 'D1' AND TIT_ENVIADO = 'S'"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_TITULOS WHERE TIT_NRODOCUMENTO = 'D2' AND TIT_ENVIADO = 'N'"));
    }

    @Test
    public void importacaoExecutaOScriptSqlEscritoEmVariasLinhas() throws Exception {
        // The script has a comment line and statements split over several lines, each ended by
        // ';'. The import must join the lines of each statement before running it.
        Files.write(new File(ftp.recebimento(), "ATUALIZA.sql").toPath(), ("-- tabela nova\nCREATE TABLE\nGUA_TESTESCRIPT (TS_CODIGO TEXT);\n"
                + "INSERT INTO GUA_TESTESCRIPT\nVALUES ('a');\n").getBytes(StandardCharsets.UTF_8));

        assertTrue(executaSincTask(SincTask.EXECUTA_IMPORTACAO));

        // The sqlite_master row shows the CREATE ran, and the next count shows the INSERT ran.
        assertEquals(1, conta("SELECT count(*) FROM sqlite_master WHERE name = 'GUA_TESTESCRIPT'"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_TESTESCRIPT WHERE TS_CODIGO = 'a'"));
    }

    @Test
    public void sincronizacaoGravaAHoraDaUltimaSincronizacao() throws Exception {
        // Truncated to whole seconds because the stored time has none. For example, 12 345 678 ms
        // becomes 12 345 000, so a time written in the same second still satisfies hora >= antes.
        long antes = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(executaSincTask(SincTask.EXECUTA_IMPORTACAO));
        long depois = System.currentTimeMillis();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        String gravada;
        try (Cursor c = db.rawQuery("SELECT CNX_DATAULTIMASINCRONIZACAO FROM GUA_CONEXAO", null)) {
            assertTrue(c.moveToFirst());
            gravada = c.getString(0);
        } finally {
            db.close();
        }
        java.text.SimpleDateFormat formato = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Non-lenient parsing rejects out-of-range fields instead of rolling them into the next
        // unit.
        formato.setLenient(false);
        long hora = formato.parse(gravada).getTime();
        // The stored time must fall between the start of the second before the task and the moment
        // after it finished.
        assertTrue(gravada, hora >= antes && hora <= depois);
    }

    @Test
    public void exportacaoDoPrepostoEnviaAObservacaoDoPrimeiroPedidoQuandoOSegundoNaoTem() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Preposto 3, the preposto flag 'S' and Envio as the representative folder lead the export
        // to write files named PREPOSTO_..._3.
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PREPOSTO = 3, PAR_UTILIZAGUARANIAFVPREPOSTO = 'S', PAR_PASTAREPRESENTANTEPADRAO = ?",
                new Object[]{ServidorFtpTeste.PASTA_ENVIO});
        // Two orders, P1 and P2, each with one item. Only P1 gets an observation below.
        for (String pedido : new String[]{"P1", "P2"}) {
            db.execSQL("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOTIPOPEDIDO, HPC_DTPEDIDO, HPC_VALORPEDIDO,"
                    + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO) VALUES ('01', ?, '1', date('now'), 10, '7', 'N', 'N', 'N')",
                    new Object[]{pedido});
            db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOPRODUTO,"
                    + " HPI_VALORTOTAL) VALUES ('01', ?, '1', 'PROD1', 10)", new Object[]{pedido});
        }
        db.execSQL("INSERT INTO GUA_OBSERVACOES (OBS_ID, OBS_PEDIDO, OBS_ENVIADO, OBS_DESCRICAO) VALUES (1, 'P1', 'N', 'Entregar cedo')");
        db.close();
        // Reloads the parameters, since setup loaded them before the direct SQL changes above.
        assertTrue(SincRep.getInstance(GuaApp.getInstance()).carregaParametrosGuarani("7", "01"));

        assertTrue(executaSincTask(SincTask.EXECUTA_EXPORTACAO));

        File[] observacoes = ftp.envio().listFiles((d, n) -> n.startsWith("PREPOSTO_OBSERVACOES_3") && n.endsWith(".txt"));
        // Exactly one observations file is expected. The full listing is the failure message.
        assertEquals(Arrays.toString(ftp.envio().list()), 1, observacoes.length);
        String conteudo = new String(Files.readAllBytes(observacoes[0].toPath()), StandardCharsets.UTF_8);
        // P1's line carries 'N' and an empty field before the observation text.
        assertTrue(conteudo, conteudo.contains("|P1|N||Entregar cedo|"));
    }

    /** A future-stock pick whose local has no delivery date goes up with that field empty. */
    @Test
    public void exportacaoDoPrepostoEnviaEstoqueFuturoSemDataDeEntregaVazio() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PREPOSTO = 3, PAR_UTILIZAGUARANIAFVPREPOSTO = 'S', PAR_PASTAREPRESENTANTEPADRAO = ?",
                new Object[]{ServidorFtpTeste.PASTA_ENVIO});
        db.execSQL("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOTIPOPEDIDO, HPC_DTPEDIDO, HPC_VALORPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO) VALUES ('01', 'P1', '1', date('now'), 10, '7', 'N', 'N', 'N')");
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOPRODUTO,"
                + " HPI_VALORTOTAL) VALUES ('01', 'P1', '1', 'PROD1', 10)");
        // Local L9 is not inserted into any other table here, so the export has no delivery date
        // for it.
        db.execSQL("INSERT INTO GUA_HISTPEDITENSESTOQUEFUT (HPF_NUMPEDIDOEMP, HPF_LOCAL, HPF_EMPRESA, HPF_CODIGOTIPOPEDIDO, HPF_CODIGOPRODUTO,"
                + " HPF_QTDEVENDIDA) VALUES ('P1', 'L9', '01', '1', 'PROD1', 2)");
        db.close();
        assertTrue(SincRep.getInstance(GuaApp.getInstance()).carregaParametrosGuarani("7", "01"));

        assertTrue(executaSincTask(SincTask.EXECUTA_EXPORTACAO));

        File[] estoqueFuturo = ftp.envio().listFiles((d, n) -> n.startsWith("PREPOSTO_HISTPEDITENSESTOQUEFUT_3") && n.endsWith(".txt"));
        assertEquals(Arrays.toString(ftp.envio().list()), 1, estoqueFuturo.length);
        String conteudo = new String(Files.readAllBytes(estoqueFuturo[0].toPath()), StandardCharsets.UTF_8);
        // The empty third field, between L9 and 01, is the missing delivery date. Quantity 2 comes
        // after another empty field that follows the product.
        assertTrue(conteudo, conteudo.startsWith("P1|L9||01|1|PROD1||2|"));
    }

    @Test
    public void sincronizacaoDeEstoqueCarregaAsQuatroTabelas() throws Exception {
        // One line per stock file, all tied together by local L1 and product P1.
        Files.write(new File(ftp.recebimento(), "ESTOQUEEMPRESA.txt").toPath(), "7|01|P1|L1|\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(ftp.recebimento(), "ESTOQUEEMPRESASEGREGACAO.txt").toPath(), "3|01|P1|S1|L1|\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(ftp.recebimento(), "TIPOPEDIDOESTOQUE.txt").toPath(), "L1|1|01|\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(ftp.recebimento(), "LOCAISESTOQUE.txt").toPath(), "L1|Depósito|\n".getBytes(StandardCharsets.UTF_8));

        // The activity is expected to run the stock sync and finish on its own. Waiting on
        // isFinishing marks the end.
        SincEstoqueActivity tela = Robolectric.buildActivity(SincEstoqueActivity.class).setup().get();
        assertTrue("a tela não terminou", espera(tela::isFinishing));

        assertEquals(1, conta("SELECT count(*) FROM GUA_ESTOQUEEMPRESA WHERE ESE_CODIGO = 'P1' AND ESE_ESTOQUE = 7"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_ESTOQUEEMPRESASEGREGACAO WHERE ESS_CODIGOSEGREGACAO = 'S1'"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_TIPOPEDIDOESTOQUE WHERE TPE_LOCALESTOQUE = 'L1'"));
        assertEquals(1, conta("SELECT count(*) FROM GUA_LOCAISESTOQUE WHERE LDE_DESCRICAO = 'Depósito'"));
    }

    /** A token as the office issues it: AES/CBC, the key as IV, Base64. */
    private static String token(String texto) throws Exception {
        // The same 16 bytes serve as both the AES-128 key and the IV, so the same text always
        // yields the same token.
        byte[] chave = "TOKEN_AES_KEY_16".getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave, "AES"), new IvParameterSpec(chave));
        // The ciphertext is Base64-encoded into the text form typed into the dialog.
        return Base64.getEncoder().encodeToString(c.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
    }

    private void digitaToken(SincActivity tela, String token) {
        // Opens the token dialog from the options menu. Idling lets the fragment transaction show
        // it before it is looked up by tag.
        shadowOf(tela).clickMenuItem(R.id.item_token);
        shadowOf(Looper.getMainLooper()).idle();
        DialogTokenSincronizacao dialogo = (DialogTokenSincronizacao) tela.getSupportFragmentManager()
                .findFragmentByTag(DialogTokenSincronizacao.TAG);
        AlertDialog d = (AlertDialog) dialogo.getDialog();
        ((TextInputLayout) d.findViewById(R.id.layout_token)).getEditText().setText(token);
        // The positive button submits. The idle after it runs the form update or the error toast
        // that follows.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(SincActivity tela, int id) {
        return ((TextInputLayout) tela.findViewById(id)).getEditText().getText().toString();
    }

    @Test
    public void tokenValidoPreencheOFormularioEVencidoOuMalFormadoERecusado() throws Exception {
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();

        // A semicolon-separated token with a validity far in the future. Its host, port and user
        // must land in the form fields checked below.
        digitaToken(tela, token("11222333000181;9;0;ftp.escritorio;2121;joao;s3nha;Sobe;Desce;31/12/2099;23:59"));
        assertEquals("ftp.escritorio", texto(tela, R.id.text_input_servidor));
        assertEquals("joao", texto(tela, R.id.text_input_usuario));
        assertEquals("2121", texto(tela, R.id.text_input_porta));

        // A token whose validity has already passed must leave the form unchanged and show a
        // dialog instead.
        digitaToken(tela, token("11222333000181;8;0;outro.servidor;21;maria;x;Sobe;Desce;01/01/2020;10:00"));
        assertEquals("ftp.escritorio", texto(tela, R.id.text_input_servidor));
        assertTrue(ultimo().isShowing());

        // Text that isn't Base64 ciphertext fails decryption with a toast, and the form still
        // holds the first token's host.
        digitaToken(tela, "isto não é um token");
        assertEquals("Erro ao descriptografar", ShadowToast.getTextOfLatestToast());
        assertEquals("ftp.escritorio", texto(tela, R.id.text_input_servidor));
    }

    private static AlertDialog ultimo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types the password into the last dialog and confirms it. The dialog is returned so callers
     * can inspect it.
     */
    private static AlertDialog senha(String digitada) {
        AlertDialog d = ultimo();
        ((TextInputLayout) d.findViewById(R.id.guadialog_senha_input)).getEditText().setText(digitada);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void senhaDeAutorizacaoDesbloqueiaOsCamposEExcluiOBanco() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Setting an authorisation password makes the server fields start disabled.
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_SENHAAUTORIZACAO = ?", new Object[]{"4321"});
        db.close();
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();
        assertFalse(((TextInputLayout) tela.findViewById(R.id.text_input_servidor)).getEditText().isEnabled());

        shadowOf(tela).clickMenuItem(R.id.item_unlock);
        // A wrong password shows senha_incorreta and keeps the fields locked.
        senha("1111");
        assertEquals(tela.getString(R.string.senha_incorreta), ShadowToast.getTextOfLatestToast());
        assertFalse(((TextInputLayout) tela.findViewById(R.id.text_input_servidor)).getEditText().isEnabled());
        shadowOf(tela).clickMenuItem(R.id.item_unlock);
        senha("4321");
        assertTrue(((TextInputLayout) tela.findViewById(R.id.text_input_servidor)).getEditText().isEnabled());

        // Deleting the database means opening the menu item, picking the first list entry and
        // confirming. The same password dialog then guards the deletion.
        shadowOf(tela).clickMenuItem(R.id.item_excluir_bancofdb);
        shadowOf(Looper.getMainLooper()).idle();
        ultimo().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ultimo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password leaves the file in place. The right one removes it and finishes the
        // screen.
        senha("1111");
        assertTrue(banco.exists());
        senha("4321");
        assertFalse(banco.exists());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void limpaPastasEPreferenciasEEnviaODebugPorEmail() throws Exception {
        // A file in the receive folder that the clear-folders item must remove.
        File recebido = new File(ApplicationPath.getInstance().recebimentoFolder(), "CLIENTES.txt");
        Files.write(recebido.toPath(), "1|".getBytes(StandardCharsets.UTF_8));
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();

        shadowOf(tela).clickMenuItem(R.id.item_limpar_pastas);
        assertFalse(recebido.exists());

        // A saved server value gives the clear-preferences item something to clear.
        GuaSharedRep.getInstance().putExtraServidor("antigo");
        shadowOf(tela).clickMenuItem(R.id.item_sincpref);
        assertEquals(tela.getString(R.string.sharedpreferences_limpos), ShadowToast.getTextOfLatestToast());

        // Sending the debug starts a chooser around an email intent with one attachment.
        shadowOf(tela).clickMenuItem(R.id.item_enviar_debug);
        assertTrue(espera(() -> shadowOf(tela).peekNextStartedActivity() != null));
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("debug@vendor.example", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(1, envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        File copia = tmp.newFile("copia.db");
        Files.write(copia.toPath(), "banco importado".getBytes(StandardCharsets.UTF_8));
        // The 'aeeee' preferences hold extra_db_path, the file the import must overwrite.
        GuaApp.getInstance().getSharedPreferences("aeeee", Context.MODE_PRIVATE).edit().putString("extra_db_path", banco.getPath()).commit();
        shadowOf(tela).clickMenuItem(R.id.importar_bancofdb);
        // Feeds back a picker result as if a document had been chosen. The chosen file's bytes
        // must replace the database.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(copia)));
        assertEquals("banco importado", new String(Files.readAllBytes(banco.toPath()), StandardCharsets.UTF_8));

    }

    /** A picked document that cannot be opened leaves the database as it was. */
    @Test
    public void bancoEscolhidoQueNaoAbreMantemOBancoAtual() throws Exception {
        // The size is taken up front so the test can show the file was left untouched.
        long tamanho = banco.length();
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();
        GuaApp.getInstance().getSharedPreferences("aeeee", Context.MODE_PRIVATE).edit().putString("extra_db_path", banco.getPath()).commit();

        shadowOf(tela).clickMenuItem(R.id.importar_bancofdb);
        // The URI points at a file that was never created, so opening it fails.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(tmp.getRoot(), "sumiu.db"))));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Erro ao importar banco"));
        assertEquals(tamanho, banco.length());
        // Still being able to read the representative-7 parameters row shows the database is
        // usable.
        assertEquals(1, conta("SELECT count(*) FROM GUA_PARAMETROS WHERE PAR_CODIGO = '7'"));
    }

    /** The debug sent with no database, drafts, outgoing files or logs left says there is nothing to send. */
    @Test
    public void debugSemArquivosDizQueNaoHaOQueEnviar() throws Exception {
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();
        // The folders are removed after the screen is built, leaving nothing for the debug to
        // collect.
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);

        shadowOf(tela).clickMenuItem(R.id.item_enviar_debug);
        // The empty-debug message must appear in an alert, and no activity may be started.
        assertTrue(espera(() -> tela.getString(R.string.error_message_empty_debug).equals(mensagem())));
        assertEquals(null, shadowOf(tela).peekNextStartedActivity());
    }

    /** The message of the alert showing last, or "". */
    private static String mensagem() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns the empty string when there is no dialog or it is hidden, so the wait can
        // compare without null checks.
        return d == null || !d.isShowing() ? "" : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** One per JVM: the integration tasks read afv.escritorio.url into constants once. */
    private static EscritorioStandIn escritorio;

    @Test
    public void integraPeloQrCodeDoEscritorioEDesconecta() throws Exception {
        // Started on first use and shared by the tests in this class that need it.
        if (escritorio == null) escritorio = new EscritorioStandIn().inicia();
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();

        shadowOf(tela).clickMenuItem(R.id.item_integra_repmais);
        Intent scanner = shadowOf(tela).getNextStartedActivity();
        // The scan result carries an invitation from the office server.
        shadowOf(tela).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scan_result", escritorio.convida()));
        String sucesso = tela.getString(R.string.integracao_efetuada_com_sucesso);
        assertTrue(espera(() -> sucesso.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(GuaSharedRep.getInstance().isIntegradoRepmais());
        String token = GuaSharedRep.getInstance().getTokenRepmais();
        assertFalse(token.isEmpty());

        shadowOf(tela).clickMenuItem(R.id.item_integra_repmais);
        // An address on another host must be refused with "QR code inválido", and the stored token
        // must stay the same.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("scan_result", "http://outro.host/escritorio/x"));
        assertTrue(espera(() -> "QR code inválido".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(token, GuaSharedRep.getInstance().getTokenRepmais());

        // Disconnecting clears the integration flag and empties the token.
        shadowOf(tela).clickMenuItem(R.id.item_desconectar_repmais);
        String enviado = tela.getString(R.string.comando_enviado);
        assertTrue(espera(() -> enviado.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(GuaSharedRep.getInstance().isIntegradoRepmais());
        assertEquals("", GuaSharedRep.getInstance().getTokenRepmais());
    }

    @Test
    public void aposASincronizacaoOsPedidosNaoEnviadosVaoParaOEscritorio() throws Exception {
        if (escritorio == null) escritorio = new EscritorioStandIn().inicia();
        // Registers a company CNPJ and a client CNPJ at the office server. The same numbers are
        // written to the database below.
        escritorio.representada("11222333000181").cliente("11444777000161");
        File principal = AppTeste.prepara();
        BancoDeTeste.apontaFtp(principal, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(principal.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The company CNPJ, municipality, client, order type, payment form, terms and carrier are
        // the reference rows the order below points to.
        db.execSQL("UPDATE GUA_EMPRESAFAT SET EMP_CNPJ = ?", new Object[]{"11222333000181"});
        db.execSQL("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES (?, ?, ?)", new Object[]{"SAO PAULO", "3550308", "SP"});
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_CGCCPF, CLI_CODIGOMUNICIPIO, CLI_STATUS) VALUES (?, ?, ?, ?, 'A')",
                new Object[]{"C1", "Cliente Um", "11.444.777/0001-61", "3550308"});
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_EMPRESA) VALUES (?, ?, 'S', ?)", new Object[]{"1", "VENDA", "01;"});
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO) VALUES (?, ?)", new Object[]{"B", "Boleto"});
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO) VALUES (?, ?)", new Object[]{"30", "30/60 dias"});
        db.execSQL("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME) VALUES (?, ?)", new Object[]{"T1", "Transportes Um"});
        db.close();
        AppTeste.inicia();
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        shadowOf(tela).clickMenuItem(R.id.item_integra_repmais);
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("scan_result", escritorio.convida()));
        String integrado = tela.getString(R.string.integracao_efetuada_com_sucesso);
        assertTrue(espera(() -> integrado.equals(ShadowToast.getTextOfLatestToast())));
        // an order typed after the integration (those before it count as sent)
        db = AppTeste.banco();
        // HPC_ENVIADO 'S' with HPC_ENVIADO_REPMAIS 'N' marks the order as still pending for the
        // office. Its HPC_NUMPEDIDOSFA is 900.
        db.execSQL("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_NUMPEDIDOSFA, HPC_CODIGOCLIENTE, HPC_CODIGOTIPOPEDIDO, HPC_DTPEDIDO,"
                + " HPC_FORMAPAGAMENTO, HPC_CODCONDPGTO, HPC_TRANSPORTADORA, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ENVIADO_REPMAIS, HPC_ORCAMENTO, HPC_CANCELADO)"
                + " VALUES ('01', ?, ?, 'C1', '1', date('now'), 'B', '30', 'T1', '7', 'S', 'N', 'N', 'N')", new Object[]{"P900", "900"});
        db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOPRODUTO, HPI_SEQUENCIADIGITA, HPI_VALORVENDA)"
                + " VALUES ('01', ?, '1', ?, 1, 10)", new Object[]{"P900", "PROD1"});

        ((android.widget.CheckBox) tela.findViewById(R.id.cb_sinc_repmais)).setChecked(true);
        // The checkbox set just above adds the office step to this sync.
        tela.findViewById(R.id.button_sinc).performClick();

        TextView resultado = tela.findViewById(R.id.textview_result);
        assertTrue(espera(() -> !escritorio.pedidosRecebidos.isEmpty()));
        // The first order the office received must carry numeroPedidoERP 900.
        assertEquals("900", escritorio.pedidosRecebidos.get(0).get("numeroPedidoERP").getAsString());
        // the licence refusal stays in force: nothing went up to the office's FTP
        assertTrue(espera(() -> resultado.getText().toString().equals(tela.getString(R.string.msg_sincronizado))));
        assertEquals(0, ftp.envio().list().length);
        // conta reads banco, so it is repointed at the main database this test used.
        banco = principal;
        assertEquals(1, conta("SELECT count(*) FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = 'P900' AND HPC_ENVIADO_REPMAIS = 'S'"));
    }

    @Test
    public void aposASincronizacaoOUsoGravadoVaiParaOCustomerXEATabelaEsvazia() throws Exception {
        // The tracking server is built with the three values the app sends with its requests.
        standin.CustomerXStandIn customerX = new standin.CustomerXStandIn(br.com.midatec.afv.customerx.CustomerXInfo.AUTHORIZATION,
                br.com.midatec.afv.customerx.CustomerXInfo.KEY, br.com.midatec.afv.customerx.CustomerXInfo.CREDENTIAL);
        // Registers a CNPJ with a client id and a contact id. The contact id must appear in the
        // tracking that is sent.
        customerX.register("11222333000181", "cli-9", "cont-3");
        customerX.start(standin.CustomerXStandIn.DEFAULT_PORT);
        try {
            banco = AppTeste.prepara();
            BancoDeTeste.apontaFtp(banco, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                    ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
            AppTeste.inicia();
            AppTeste.abreMenu(R.id.menu_main_comissoes); // a screen whose use is recorded
            // One usage row must be recorded before the sync runs.
            assertTrue(espera(() -> conta("SELECT count(*) FROM GUA_CUSTOMERX") == 1));
            SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
            // behind the licence check: the transfer as its success starts it
            java.lang.reflect.Field campo = SincActivity.class.getDeclaredField("mPresenter");
            campo.setAccessible(true);
            ((SincPresenter) campo.get(tela)).doSinc();

            // The table empties after the sync, and exactly one tracking request carries the
            // contact id.
            assertTrue(espera(() -> conta("SELECT count(*) FROM GUA_CUSTOMERX") == 0));
            assertEquals(1, customerX.trackings().size());
            assertTrue(customerX.trackings().get(0), customerX.trackings().get(0).contains("cont-3"));
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the tracking server's port
            // bound for later tests.
            customerX.stop();
        }
    }

    @Test
    public void falhaNaBuscaDosPedidosB2BTerminaASincronizacaoComErros() throws Exception {
        banco = AppTeste.prepara();
        BancoDeTeste.apontaFtp(banco, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        AppTeste.inicia();
        AppTeste.modulos("411"); // the B2B module; no B2B service answers on 127.0.0.1
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        // behind the licence check: the transfer as its success starts it
        java.lang.reflect.Field campo = SincActivity.class.getDeclaredField("mPresenter");
        campo.setAccessible(true);
        ((SincPresenter) campo.get(tela)).doSinc();

        TextView resultado = tela.findViewById(R.id.textview_result);
        // The expected text for a sync that ends with errors is the msg_envia_imagem_visita
        // string.
        String comErros = tela.getString(R.string.msg_envia_imagem_visita);
        String sucesso = tela.getString(R.string.msg_sincronizado);
        // Waits for either outcome, then asserts the error one, so a success fails quickly with a
        // clear message.
        espera(() -> resultado.getText().toString().equals(comErros) || resultado.getText().toString().equals(sucesso));
        assertEquals(comErros, resultado.getText().toString());
    }

    @Test
    public void atualizacaoPeloAppSemAPlayStoreERecusada() throws Exception {
        AppTeste.abre();
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        shadowOf(tela).clickMenuItem(R.id.item_versao);
        // Waits a fixed two seconds by giving espera a time-only condition, idling the looper so
        // the update check can reply.
        long fim = System.currentTimeMillis() + 2000;
        espera(() -> System.currentTimeMillis() > fim);

        // the Play core library (app-update) finds no Play Store here (its error -9): no update flow starts and no
        // "no updates" message is shown
        assertEquals(null, shadowOf(tela).getNextStartedActivity());
        assertFalse(tela.getString(R.string.sem_atualizacoes).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void novoBancoPassaPelaLicencaQueRecusa() throws Exception {
        // Turns on scoped-storage mode and refreshes the root path, then redoes setup under the
        // new root.
        GuaSharedRep.getInstance().putCompativelScopedStorage(true);
        ApplicationPath.refreshRootPath();
        preparaBanco();
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();
        shadowOf(tela).clickMenuItem(R.id.item_novo_banco);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the dialog is found through the fragment registered under
        // NovoBancoDialog.TAG.
        AlertDialog d = (AlertDialog) ((NovoBancoDialog) tela.getSupportFragmentManager().findFragmentByTag(NovoBancoDialog.TAG)).getDialog();
        ((TextInputLayout) d.findViewById(R.id.input_cnpj)).getEditText().setText("11444777000161");
        ((TextInputLayout) d.findViewById(R.id.input_representante)).getEditText().setText("5");
        ((TextInputLayout) d.findViewById(R.id.input_preposto)).getEditText().setText("0");
        // The negative button is the one that goes on with the CNPJ, representative 5 and preposto
        // 0 typed above.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        TextView resultado = tela.findViewById(R.id.textview_result);
        // The licence refusal text "Usuário sem acesso" is expected.
        assertTrue(resultado.getText().toString(), espera(() -> resultado.getText().toString().startsWith("Usuário sem acesso")));
        // Only the company folder preparaBanco created remains, so no new one was left behind on
        // refusal.
        assertEquals(1, new File(ApplicationPath.ROOT_PATH).list((dir, nome) -> nome.startsWith("Orvalis")).length);
    }

    @Test
    public void termoDeVendasAceitoSegueParaASincronizacao() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_TERMODEVENDAS = ?", new Object[]{"Aceito as condições de venda."});
        db.close();
        // Reloads the parameters so the screen sees the sales terms just written.
        ParametrosRep.getInstance(GuaApp.getInstance()).load("7", "01");
        SincActivity tela = Robolectric.buildActivity(SincActivity.class).setup().get();
        tela.findViewById(R.id.button_sinc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogTermo termo = (DialogTermo) tela.getSupportFragmentManager().findFragmentByTag(DialogTermo.TAG);
        // Accepting the terms lets the sync continue as far as the licence check awaited below.
        termo.getDialog().findViewById(R.id.button_acordo).performClick();

        TextView resultado = tela.findViewById(R.id.textview_result);
        assertTrue(resultado.getText().toString(), espera(() -> resultado.getText().toString().startsWith("Acesso")));
    }
}
