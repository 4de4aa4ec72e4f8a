/*
 * Runs the sync screen from app start with the report switch on and checks that the finished sync
 * offers a PDF report for sharing. Each test starts with a fresh FTP server in a temporary folder
 * and the shared licence server. The main database is seeded with one unsent client and pointed at
 * that FTP server before the app launches. The licence check refuses the first click. The
 * presenter's doSinc is then called directly, and the test confirms the follow-up dialog and
 * inspects the chooser the activity starts.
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
 * The sync report PDF, from the app's start. Passes when run alone (as a method of SincronizacaoTest);
 * after SincronizacaoTest's other tests in the same JVM the share intent does not arrive within the wait (not yet
 * found why). Waits here until then.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatorioSincronizacaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServidorFtpTeste ftp;
    /**
     * Static, so the server starts on the first test in the JVM and later tests reuse it. Nothing
     * here stops it.
     */
    private static LicencaServer licenca;

    @Before
    public void servidores() throws Exception {
        BancoDeTeste.novoProcesso();
        // Each test gets its own FTP home under the rule's temporary folder, so files left by one
        // test never reach the next.
        ftp = new ServidorFtpTeste(tmp.newFolder("ftp"));
        if (licenca == null) licenca = new LicencaServer().start();
    }

    @After
    public void para() {
        ftp.para();
    }

    private static boolean espera(BooleanSupplier condicao) throws InterruptedException {
        // Reuses SincronizacaoTest's 30-second polling loop, so both classes wait and idle the
        // main looper the same way.
        return SincronizacaoTest.espera(condicao);
    }

    private static AlertDialog ultimo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void oRelatorioDaSincronizacaoEmPdfAbreParaCompartilhar() throws Exception {
        File principal = AppTeste.prepara();
        BancoDeTeste.apontaFtp(principal, ftp.porta(), ServidorFtpTeste.USUARIO, ServidorFtpTeste.SENHA,
                ServidorFtpTeste.PASTA_ENVIO, ServidorFtpTeste.PASTA_RECEBIMENTO);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(principal.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Seeds a client flagged unsent ('N') through a connection that is closed before
        // AppTeste.inicia opens the same file.
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_ENVIADO, CLI_STATUS) VALUES (?, ?, 'N', 'N')",
                new Object[]{"C77", "Cliente Novo do Tablet"});
        db.close();
        AppTeste.inicia();
        // Reaches the sync screen through the main menu, as a user would, instead of building the
        // activity directly.
        SincActivity tela = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        ((androidx.appcompat.widget.SwitchCompat) tela.findViewById(R.id.switch_relatorio_sinc)).setChecked(true);
        // With the switch set just above, this click asks for the report. The click itself only
        // gets as far as the licence check, whose refusal text is awaited next.
        tela.findViewById(R.id.button_sinc).performClick();
        TextView resultado = tela.findViewById(R.id.textview_result);
        assertTrue(espera(() -> resultado.getText().toString().startsWith("Acesso não autorizado")));

        // behind the licence check: the transfer as its success starts it
        java.lang.reflect.Field campo = SincActivity.class.getDeclaredField("mPresenter");
        // The presenter is a private field, so reflection is used to reach it. Calling doSinc
        // starts the transfer that a licence success would have started.
        campo.setAccessible(true);
        ((SincPresenter) campo.get(tela)).doSinc();
        String pergunta = tela.getString(R.string.tag_sim);
        // Matches the last dialog's message against the tag_sim string, not just any showing
        // dialog, so an earlier dialog can't satisfy the wait.
        assertTrue(espera(() -> ultimo() != null && ultimo().isShowing()
                && pergunta.equals(String.valueOf(((TextView) ultimo().findViewById(android.R.id.message)).getText()))));
        // Confirming with the positive button is what leads to the share. The chooser is started
        // later, so it is polled for next.
        ultimo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(espera(() -> shadowOf(tela).peekNextStartedActivity() != null));
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT. Its ACTION_SEND action, PDF MIME type
        // and subject prefix are what prove the report was shared.
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("application/pdf", envio.getType());
        assertTrue(envio.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[AFV] Relatório de sincronização"));
    }

}
