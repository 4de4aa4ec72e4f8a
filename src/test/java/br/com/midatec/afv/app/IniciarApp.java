/*
 * Drives the app's real start inside Robolectric and prints, screen by screen, the visible text,
 * buttons, visible menu entries and any dialog still showing. inicia wipes both storage roots and
 * resets the database helper, and can first fill the database by running the sync's import against
 * a local FTP server. It then builds the launcher, follows the intent the launcher starts for a
 * result into the database gate, and either returns the gate's RESULT_OK to the launcher or opens
 * the sync screen the gate started. imprime and imprimeViews walk the decor view tree depth first,
 * forcing RecyclerView rows into layout and printing them with a "- " prefix.
 */
package br.com.midatec.afv.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.ServidorFtpTeste;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.task.SincTask;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.LicencaServer;

/**
 * The start command of the README (not part of the test suite: its name matches no test
 * pattern): runs the app in Robolectric from its launcher and prints what each screen shows.
 * With -Dafv.amostra=true it first loads the sample ERP files of stubs/erp through the sync's
 * download side (SincTask "I", behind the licence check, which the licence stand-in refuses),
 * served by a local FTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void inicia() throws Exception {
        // With both roots deleted and the helper reset, the start that follows behaves as on an
        // empty device: no folder or open database from an earlier run survives.
        ApplicationPath.refreshRootPath();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH_LEGACY);
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH_SCOPED);
        DbHelper.reset();
        // the storage root the launcher's start settles on (scoped on this SDK), where the sample goes
        ApplicationPath.getInstance().hasFerrazLegacyFolder();
        // Boolean.getBoolean reads a JVM system property, so the sample loads only with
        // -Dafv.amostra=true (any letter case); an absent flag or any other value skips it.
        if (Boolean.getBoolean("afv.amostra")) {
            carregaAmostra();
        }

        // setup() takes the launcher through create, start and resume, and the launcher starts the
        // database gate for a result during that sequence.
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        imprime(main.get());
        // The same intent is later the key that receiveResult matches when the gate's result goes
        // back to the launcher.
        Intent resolveIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // espera then drains the main looper, so work the gate posted back has run before it is
        // printed.
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolveIntent).setup().get();
        espera();
        imprime(gate);

        // The launcher continues only when the gate finished with RESULT_OK; it then shows its
        // main screen over the opened database and is printed a second time.
        if (gate.isFinishing() && shadowOf(gate).getResultCode() == Activity.RESULT_OK) {
            shadowOf(main.get()).receiveResult(resolveIntent, Activity.RESULT_OK, null);
            espera();
            imprime(main.get());
        } else {
            // Otherwise, only a next activity that is the sync screen is built and printed; any
            // other activity, or none, ends the run.
            Intent proxima = shadowOf(gate).getNextStartedActivity();
            if (proxima != null && SincActivity.class.getName().equals(proxima.getComponent().getClassName())) {
                imprime(Robolectric.buildActivity(SincActivity.class, proxima).setup().get());
            }
        }
    }

    private void carregaAmostra() throws Exception {
        // A fresh temporary directory is the FTP home, so each run serves only the files copied
        // below.
        File home = Files.createTempDirectory("ftp-amostra").toFile();
        ServidorFtpTeste ftp = new ServidorFtpTeste(home);
        LicencaServer licenca = new LicencaServer().start();
        // Only the .txt files of stubs/erp are served, resolved against the working directory.
        File[] arquivos = new File("stubs/erp").listFiles((d, n) -> n.endsWith(".txt"));
        for (File f : arquivos) {
            // The files go into the server's reception folder, the folder recebimentoFTP names
            // below; REPLACE_EXISTING lets a rerun overwrite files with the same name.
            Files.copy(f.toPath(), new File(ftp.recebimento(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GuaApp app = GuaApp.getInstance();
        ApplicationPath.getInstance().initPath(app);
        ApplicationPath.getInstance().selectDefaultPath();
        // The shared static sync parameters point at the local server, its credentials and its
        // folders, and keep these values for the rest of the process.
        SincActivity.PARAMS_GUARANI_PROSYNC.servidor = "127.0.0.1";
        SincActivity.PARAMS_GUARANI_PROSYNC.porta = ftp.porta();
        SincActivity.PARAMS_GUARANI_PROSYNC.usuario = ServidorFtpTeste.USUARIO;
        SincActivity.PARAMS_GUARANI_PROSYNC.senha = ServidorFtpTeste.SENHA;
        SincActivity.PARAMS_GUARANI_PROSYNC.recebimentoFTP = "/" + ServidorFtpTeste.PASTA_RECEBIMENTO + "/";
        SincActivity.PARAMS_GUARANI_PROSYNC.envioFTP = "/" + ServidorFtpTeste.PASTA_ENVIO + "/";
        SincActivity.PARAMS_GUARANI_PROSYNC.cnpjEmpresa = "11222333000181";
        SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante = "7";

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag from inside it; success,
        // error and finish each set it.
        final boolean[] fim = new boolean[1];
        // Only the import step runs, for representative 7, the code also set in
        // codigoRepresentante.
        SincTask task = SincTask.newInstance(SincActivity.PARAMS_GUARANI_PROSYNC, false, "7", new String[]{SincTask.EXECUTA_IMPORTACAO});
        task.attachListener(new TaskFragment.OnTaskListener() {
            public Context getmContext() { return host; }
            public void onBegin(int taskId) { }
            public void onUpdate(Progress last, Progress current) { System.out.println("  sync: " + current.getmInfo()); }
            public void onSuccess(int taskId, Object value) { fim[0] = true; }
            public void onError(int taskId, Exception e) { System.out.println("  sync error: " + e); fim[0] = true; }
            public void onFinish(TaskFragment t) { fim[0] = true; }
        });
        // commitNow attaches the task fragment to the host at once; the host only supplies a
        // context and a fragment manager.
        host.getSupportFragmentManager().beginTransaction().add(task, "sinc").commitNow();
        // The wait is capped at 120000 ms, which is two minutes. Each pass idles the main looper
        // so that progress and results posted by the background work are delivered, then sleeps 20
        // ms.
        long limite = System.currentTimeMillis() + 120000;
        while (!fim[0] && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Both servers stop whether or not the sync ended before the limit. The database reset
        // makes the count below, and the start that follows, open the database afresh.
        ftp.para();
        licenca.stop();
        DbHelper.reset();
        // The test that runs this method expects the sample to produce 1 here.
        System.out.println("Sample ERP files loaded: " + SincRep.getInstance(app).getListDadosBaseConexao().size() + " representative(s)");
    }

    private static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void imprime(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
        imprimeViews(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof AppCompatActivity) {
            Toolbar barra = activity.findViewById(R.id.toolbar);
            // The toolbar with id toolbar supplies the menu when the layout has one; otherwise the
            // options menu that Robolectric captured is used.
            Menu menu = barra != null ? barra.getMenu() : shadowOf(activity).getOptionsMenu();
            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) System.out.println("  [menu] " + menu.getItem(i).getTitle());
                }
            }
        }
        // ShadowDialog returns the last dialog created anywhere in the process, so it is printed
        // only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialog");
            imprimeViews(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void imprimeViews(View v, String recuo) {
        // A view that is GONE or INVISIBLE hides its whole subtree, because returning here also
        // skips its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Toolbar is not a TextView, so its title gets its own [title] line. Other TextViews print
        // only when their text is not empty.
        if (v instanceof Toolbar && ((Toolbar) v).getTitle() != null) {
            System.out.println(recuo + "[title] " + ((Toolbar) v).getTitle());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Button extends TextView, so buttons reach this branch and get the [button] tag.
            String tipo = v instanceof android.widget.Button ? "[button] " : "";
            System.out.println(recuo + tipo + ((TextView) v).getText());
        }
        if (v instanceof RecyclerView) {
            // A RecyclerView that was never laid out has no child rows. Measuring it and laying it
            // out in a 1080 by 1920 box makes it bind rows that can then be printed.
            v.measure(0, 0);
            v.layout(0, 0, 1080, 1920);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children of a RecyclerView get "- " added to the indent, so a row under one at
                // indent "  " prints as "  - 3"; every other view group keeps the indent flat.
                imprimeViews(g.getChildAt(i), v instanceof RecyclerView ? recuo + "- " : recuo);
            }
        }
    }
}
