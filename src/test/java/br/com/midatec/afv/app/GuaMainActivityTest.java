package br.com.midatec.afv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.DashBoardFrament;
import br.com.midatec.afv.novidades.NovidadesDialog;
import br.com.midatec.afv.novidades.NovidadesInfo;
import br.com.midatec.sinc.db.ScriptVersaoBanco;
import br.com.midatec.sinc.db.Scripts;
import br.com.midatec.sinc.persistence.GerenciadorBancoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.sinc.util.InternalUpdateResponse;
import br.com.midatec.sinc.util.UpdateVersionActivity;
import standin.MonitorVersaoServer;
import standin.NovidadesServer;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start of the app from its launcher: the database gate (ResolveBancoActivity) and the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class GuaMainActivityTest {

    /**
     * Without this reset, folders and singletons left by an earlier test would change how many
     * databases the gate finds and which representative it picks.
     */
    @Before
    public void raizVazia() {
        AppTeste.novoProcesso();
    }

    private Intent resolveIntent;

    /** Opens the launcher, which starts the database gate for a result. */
    private ActivityController<GuaMainActivity> abreLauncher() {
        // setup takes the launcher through create, start and resume. During that it starts the
        // gate for a result, which the next line takes from the shadow's queue.
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        resolveIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Fails here if the launcher started anything other than the gate, rather than in a later
        // assertion.
        assertEquals(ResolveBancoActivity.class.getName(), resolveIntent.getComponent().getClassName());
        return main;
    }

    private ResolveBancoActivity abreGate(ActivityController<GuaMainActivity> main) {
        // The gate is built from a plain Intent, not the one the launcher sent. The main looper is
        // then idled so that work posted during setup has run before the test looks at the gate.
        Intent resolve = new Intent(main.get(), ResolveBancoActivity.class);
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    @Test
    public void primeiraInicializacaoCriaAsPastasCopiaOBancoModeloEAbreASincronizacao() {
        ActivityController<GuaMainActivity> main = abreLauncher();
        ResolveBancoActivity gate = abreGate(main);

        // No folder was prepared, so the gate itself creates "Orvalis" with these six subfolders
        // and copies the template into Banco. A file length above zero shows the copy took place,
        // and the gate then hands over to the sync screen instead of finishing.
        File orvalis = new File(ApplicationPath.ROOT_PATH, "Orvalis");
        for (String pasta : new String[]{"Banco", "Recebimento", "Envio", "Imagens", "Imagens2", "Rascunhos"}) {
            assertTrue(pasta, new File(orvalis, pasta).isDirectory());
        }
        assertTrue(new File(orvalis, "Banco/bancomovel").length() > 0);
        assertEquals(SincActivity.class.getName(),
                shadowOf(gate).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void umBancoComUmRepresentanteAbreATelaPrincipalComODashboard() {
        GuaMainActivity main = AppTeste.abre();

        // The prepared database holds only representative "7", so the gate selects it without
        // asking and the main screen replaces its container with the dashboard.
        assertEquals("7", SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashBoardFrament);
    }


    @Test
    public void variosBancosSaoListadosPeloNomeDaEmpresaEAEscolhaAbreOBanco() {
        // The storage root is set before any folder is created, as AppTeste.prepara does, so both
        // folders land where the launcher will look.
        ApplicationPath.getInstance().hasFerrazLegacyFolder();
        BancoDeTeste.cria("Orvalis", "Empresa Um", new Date(), "7");
        BancoDeTeste.cria("Orvalis2", "Empresa Dois", new Date(), "8", "9");
        ResolveBancoActivity gate = abreGate(abreLauncher());

        RecyclerView lista = gate.findViewById(R.id.recycle_app_list);
        // Measuring the list and laying it out at 1000 by 1000 binds its rows into child views,
        // which the loop below reads by index.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            nomes.add(((TextView) lista.getChildAt(i).findViewById(R.id.list_item_banco_name)).getText().toString());
        }
        assertTrue(nomes.toString(), nomes.contains("Empresa Um") && nomes.contains("Empresa Dois"));

        // Choosing "Empresa Dois" stores that folder's path under EXTRA_DB_PATH in the "aeeee"
        // preferences. That folder holds representatives 8 and 9, so the gate stays open and shows
        // them in place of the folder list.
        lista.getChildAt(nomes.indexOf("Empresa Dois")).performClick();
        AppTeste.idle();
        assertTrue(gate.getSharedPreferences("aeeee", 0).getString(DbHelper.EXTRA_DB_PATH, "").contains("Orvalis2"));
        // two representatives in the chosen database: their list replaces the databases
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 1000);
        assertEquals(2, lista.getAdapter().getItemCount());
    }

    @Test
    public void foraDaJanelaDeConexaoOBancoFicaBloqueadoESenhaErradaRecusa() {
        ApplicationPath.getInstance().hasFerrazLegacyFolder();
        // The last sync was 30 days ago, against a window of 5 days, so the gate shows the blocked
        // dialog instead of finishing.
        BancoDeTeste.cria("Orvalis", "Empresa Um", BancoDeTeste.diasAtras(30), "7");
        ResolveBancoActivity gate = abreGate(abreLauncher());

        assertFalse(gate.isFinishing());
        AlertDialog bloqueado = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(bloqueado.isShowing());
        Button desbloquear = bloqueado.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(desbloquear.isEnabled());
        desbloquear.performClick();
        AppTeste.idle();

        // The password dialog is the latest one shown. Entering "1" and confirming is refused,
        // which leaves the gate open and the blocked dialog still usable for the Cancel step
        // below.
        AlertDialog senha = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText campo = findEditText(senha.getWindow().getDecorView());
        campo.setText("1");
        senha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertFalse(gate.isFinishing());

        // Cancel on the blocked dialog gives up the start
        bloqueado.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTeste.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void naInicializacaoOsScriptsMaisNovosQueOBancoAtualizamOBanco() {
        // Opening the database through the gate runs the pending scripts. The stored version must
        // equal the version of the last script in Scripts.SCRIPTS.
        AppTeste.abre();

        android.database.Cursor versao = AppTeste.banco().rawQuery("SELECT BNC_VERSAO FROM GUA_BANCO", null);
        versao.moveToFirst();
        assertEquals(Scripts.SCRIPTS[Scripts.SCRIPTS.length - 1].getVersao(), versao.getInt(0));
        versao.close();
        // rawQuery throws if COMISSAOTMP or its column is missing, so getting here shows that a
        // script created the table.
        AppTeste.banco().rawQuery("SELECT com_codigo FROM COMISSAOTMP", null).close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void umScriptQueFalhaNaInicializacaoPerguntaEContinuar() throws Exception {
        AppTeste.prepara();
        // A script with version 99 is added to the manager's list through reflection before the
        // launcher starts. Its ALTER fails because the table is missing; the gate then asks, and
        // the positive button lets the start continue with RESULT_OK.
        java.lang.reflect.Field lista = GerenciadorBancoRep.class.getDeclaredField("mScripList");
        lista.setAccessible(true);
        ((List<ScriptVersaoBanco>) lista.get(GerenciadorBancoRep.getInstance(GuaApp.getInstance())))
                .add(new ScriptVersaoBanco(99, "ALTER TABLE GUA_TABELA_QUE_NAO_EXISTE ADD COLUMN X TEXT"));
        ResolveBancoActivity gate = abreGate(abreLauncher());

        assertFalse(gate.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void aTelaPrincipalAbreCadaTelaDoMenu() {
        GuaMainActivity main = AppTeste.abre();
        // Licenses six module ids; with these, the test below expects exactly 18 menu items, all
        // of them visible.
        AppTeste.modulos("401", "402", "403", "406", "407", "410");

        Menu menu = AppTeste.menu();
        List<String> abertas = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getTitle().toString(), menu.getItem(i).isVisible());
            // Each selection must start one activity. getNextStartedActivity removes it from the
            // queue, so every entry in abertas belongs to the item just clicked.
            assertTrue(main.onOptionsItemSelected(menu.getItem(i)));
            abertas.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(18, abertas.size());
        assertTrue(abertas.toString(), abertas.contains("br.com.midatec.afv.cliente.ClienteListActivity")
                && abertas.contains("br.com.midatec.sinc.SincActivity"));
        assertTrue(AppTeste.abreMenu(R.id.menu_main_sincronizar) instanceof SincActivity);
    }

    @Test
    public void aTelaPrincipalGiradaMantemOMenu() {
        AppTeste.abre();
        // recreate rebuilds the activity as a configuration change would. The dashboard must come
        // back, and the menu must still open the client list.
        AppTeste.main.recreate();

        assertTrue(AppTeste.main.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashBoardFrament);
        assertTrue(AppTeste.abreMenu(R.id.menu_main_clientes) instanceof br.com.midatec.afv.cliente.ClienteListActivity);
    }

    @Test
    public void aChecagemDeNovidadesAbreONovidadesDialogComONovoPost() throws Exception {
        NovidadesServer blog = new NovidadesServer().publica("Nova versão").start();
        try {
            GuaMainActivity main = AppTeste.abre();
            assertTrue(AppTeste.espera(() -> main.getSupportFragmentManager().findFragmentByTag(NovidadesDialog.TAG) != null));
            assertEquals(1, GuaSharedRep.getInstance().getLastNovidadeId());
            NovidadesDialog dialog = (NovidadesDialog) main.getSupportFragmentManager().findFragmentByTag(NovidadesDialog.TAG);
            assertEquals(NovidadesInfo.URL_NEWS, shadowOf((android.webkit.WebView) dialog.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            blog.stop();
        }
    }

    @Test
    public void aVersaoComDefeitoAbreATelaDeAtualizacao() throws Exception {
        // The monitor reports the running VERSION_NAME as defective, with "9.9.9" as the fixed
        // version. That makes the start open UpdateVersionActivity carrying that response.
        MonitorVersaoServer monitor = new MonitorVersaoServer(br.com.midatec.afv.BuildConfig.VERSION_NAME, "9.9.9", "corrige").start();
        try {
            GuaMainActivity main = AppTeste.abre();
            assertTrue(AppTeste.espera(() -> shadowOf(main).peekNextStartedActivity() != null));
            Intent atualiza = shadowOf(main).getNextStartedActivity();
            assertEquals(UpdateVersionActivity.class.getName(), atualiza.getComponent().getClassName());
            assertEquals("9.9.9", ((InternalUpdateResponse) atualiza.getParcelableExtra(UpdateVersionActivity.RESPONSE)).getVersaoFixed());
        } finally {
            monitor.stop();
        }
    }

    /** Cancelling the fixed version's download from the system's downloads brings the update screen back. */
    @Test
    public void oDownloadCanceladoVoltaATelaDeAtualizacao() throws Exception {
        // The fixed version's address points at port 1 on this machine. Removing the queued
        // request from DownloadManager must show the download button and the update title again.
        MonitorVersaoServer monitor = new MonitorVersaoServer(br.com.midatec.afv.BuildConfig.VERSION_NAME, "http://127.0.0.1:1/corrigida.apk", "corrige").start();
        try {
            GuaMainActivity main = AppTeste.abre();
            assertTrue(AppTeste.espera(() -> shadowOf(main).peekNextStartedActivity() != null));
            UpdateVersionActivity tela = (UpdateVersionActivity) AppTeste.proxima(main);
            Button baixar = tela.findViewById(R.id.version_baixar);
            baixar.performClick();
            DownloadManager downloads = (DownloadManager) tela.getSystemService(Context.DOWNLOAD_SERVICE);
            long id;
            try (Cursor c = downloads.query(new DownloadManager.Query())) {
                assertTrue(c.moveToFirst());
                id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            }
            downloads.remove(id);

            assertTrue(AppTeste.espera(() -> baixar.getVisibility() == android.view.View.VISIBLE));
            assertEquals(tela.getString(R.string.update_version_title), ((TextView) tela.findViewById(R.id.version_bug_title)).getText().toString());
        } finally {
            monitor.stop();
        }
    }

    /** The system's end-of-download broadcast for a failed download says nothing of a completed download. */
    @Test
    public void oDownloadComFalhaNaoDizQueConcluiu() throws Exception {
        MonitorVersaoServer monitor = new MonitorVersaoServer(br.com.midatec.afv.BuildConfig.VERSION_NAME, "http://127.0.0.1:1/corrigida.apk", "corrige").start();
        try {
            GuaMainActivity main = AppTeste.abre();
            assertTrue(AppTeste.espera(() -> shadowOf(main).peekNextStartedActivity() != null));
            UpdateVersionActivity tela = (UpdateVersionActivity) AppTeste.proxima(main);
            Button baixar = tela.findViewById(R.id.version_baixar);
            baixar.performClick();
            DownloadManager downloads = (DownloadManager) tela.getSystemService(Context.DOWNLOAD_SERVICE);
            long id;
            try (Cursor c = downloads.query(new DownloadManager.Query())) {
                assertTrue(c.moveToFirst());
                id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            }
            // The request is marked failed, and the test waits until the button comes back. The
            // completion broadcast for that id must then not produce the "Download Completed"
            // toast.
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
            assertTrue(AppTeste.espera(() -> baixar.getVisibility() == android.view.View.VISIBLE));

            tela.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(tela.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse("Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            monitor.stop();
        }
    }

    /**
     * Searches the dialog's view tree depth-first and returns the first EditText it finds, or null
     * if the tree has none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
