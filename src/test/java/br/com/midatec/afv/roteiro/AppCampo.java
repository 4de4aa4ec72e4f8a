package br.com.midatec.afv.roteiro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Field work from the app's start (AppTeste: the template database with company 01 and the
 * representative 7, launcher, database gate, licensed modules) with a client, then a main-menu
 * entry opened; helpers for what the field screens start and store.
 */
public final class AppCampo {

    public static final String COLETA = "401", QUESTIONARIO = "402", RDV = "406", AGENDA = "407";

    private AppCampo() {
    }

    /** The app started over the prepared database (AppTeste) with a client and the caller's rows, the modules licensed. */
    public static GuaMainActivity abre(String[] modulos, String... sql) {
        AppTeste.prepara();
        AppTeste.raizDoApp();
        SQLiteDatabase db = AppTeste.banco();
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_TELEFONE, CLI_EMAIL)"
                + " VALUES ('C1', 'Mercado Um Ltda', 'Mercado Um', '11444777000161', 'A', '1133334444', 'um@mercado.br')");
        for (String s : sql) {
            db.execSQL(s);
        }
        // the system starts the manifest's content providers with the app's process
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        GuaMainActivity inicio = AppTeste.inicia();
        AppTeste.modulos(modulos);
        return inicio;
    }

    /** Opens a main-menu entry (it must be shown) and returns the screen it started. */
    public static <T extends Activity> T menu(int item, Class<T> tela) {
        return tela.cast(AppTeste.abreMenu(item));
    }

    /** The main screen built again (as after a rotation or a return to the app). */
    public static GuaMainActivity recria() {
        return AppTeste.main.recreate().get();
    }

    /** Starts the activity that the given one just asked for, with that intent. */
    public static <T extends Activity> T inicia(Activity de, Class<T> tela) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull(tela.getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), tela.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        AppTeste.idle();
        return activity;
    }

    /** The intent the activity (or one of its fragments) started for a result with that action. */
    public static Intent pedidoParaResultado(Activity de, String acao) {
        AppTeste.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pedido;
        do {
            pedido = shadowOf(de).getNextStartedActivityForResult();
            assertNotNull(acao + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), pedido);
        } while (!acao.equals(pedido.intent.getAction()));
        return pedido.intent;
    }

    /** What a dialog fragment shows (the project's BaseDialog dialogs show the view their AlertDialog holds). */
    public static android.view.View tela(DialogFragment dialogo) {
        return dialogo.getDialog().getWindow().getDecorView();
    }

    /** What a camera app does with an EXTRA_OUTPUT uri of the app's FileProvider: writes the photo to that file. */
    public static File fotografa(Intent camera) throws java.io.IOException {
        android.net.Uri uri = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Context app = GuaApp.getInstance();
        List<String> partes = uri.getPathSegments();
        File raiz = "cache".equals(partes.get(0)) ? app.getCacheDir() : "files".equals(partes.get(0)) ? app.getFilesDir()
                : "external_files".equals(partes.get(0)) ? app.getExternalFilesDir(null) : android.os.Environment.getExternalStorageDirectory();
        File foto = new File(raiz, String.join("/", partes.subList(1, partes.size())));
        foto.getParentFile().mkdirs();
        android.graphics.Bitmap imagem = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream saida = new java.io.FileOutputStream(foto)) {
            imagem.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, saida);
        }
        return foto;
    }

    /** The dialog fragment of that type shown by the activity or one of its fragments. */
    public static <T extends DialogFragment> T dialogo(FragmentActivity activity, Class<T> tipo) {
        AppTeste.idle();
        List<Fragment> todos = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < todos.size(); i++) {
            Fragment f = todos.get(i);
            if (tipo.isInstance(f)) return tipo.cast(f);
            todos.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + tipo.getSimpleName());
    }

    /** The rows of a query, each as its columns joined by '|'. */
    public static List<String> linhas(String sql, String... args) {
        List<String> linhas = new ArrayList<>();
        try (Cursor c = AppTeste.banco().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    linha.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                linhas.add(linha.toString());
            }
        }
        return linhas;
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static boolean espera(java.util.function.BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < limite) {
            AppTeste.idle();
            if (condicao.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condicao.getAsBoolean();
    }
}
