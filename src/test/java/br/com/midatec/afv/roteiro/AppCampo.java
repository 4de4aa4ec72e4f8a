package br.com.midatec.afv.roteiro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.BancoDeTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.app.ResolveBancoActivity;
import br.com.midatec.db.DbHelper;
import br.com.midatec.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Field work from the app's start: a database made from the app's template (company 01, the
 * representative 7, a client), the licensed modules stored where GuaSharedRep reads them, the
 * launcher and the database gate passed, then a main-menu entry opened.
 */
public final class AppCampo {

    public static final String CNPJ = "11222333000181";
    public static final String COLETA = "401", QUESTIONARIO = "402", RDV = "406", AGENDA = "407";

    private static ActivityController<GuaMainActivity> main;

    private AppCampo() {
    }

    /** Prepares the database (the caller adds its own rows with sql) and passes the app's gate. */
    public static GuaMainActivity abre(String[] modulos, String... sql) {
        novoProcesso();
        // an installed app: its files already under the scoped-storage root
        br.com.midatec.sinc.persistence.GuaSharedRep.getInstance().putCompativelScopedStorage(true);
        br.com.midatec.sinc.persistence.GuaSharedRep.getInstance().putMigratedExtraFiles(true);
        ApplicationPath.refreshRootPath();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), "Orvalis");
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SQLiteDatabase db = banco();
        for (String tabela : new String[]{"GUA_PARAMETROS", "GUA_CONEXAO", "GUA_EMPRESAFAT", "GUA_CLIENTES"}) {
            db.execSQL("DELETE FROM " + tabela);
        }
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES ('01', 'Empresa Um', 'S')");
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO,"
                + " PAR_RECEBIMENTOFTP, PAR_ENVIOFTP) VALUES ('7', '01', 'Rep 7', ?, 5, 'D', '/recebe', '/envia')", new Object[]{CNPJ});
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)", new Object[]{agora, agora});
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_TELEFONE, CLI_EMAIL)"
                + " VALUES ('C1', 'Mercado Um Ltda', 'Mercado Um', '11444777000161', 'A', '1133334444', 'um@mercado.br')");
        for (String s : sql) {
            db.execSQL(s);
        }
        db.close();
        // GuaSharedRep reads the licensed modules from the app's preferences, under the company's CNPJ
        GuaApp.getInstance().getSharedPreferences("aeeee", Context.MODE_PRIVATE).edit()
                .putStringSet("key_modules_" + CNPJ, new HashSet<>(Arrays.asList(modulos))).commit();

        // the system starts the manifest's content providers with the app's process
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup().get();
        idle();
        android.app.Dialog aviso = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("gate: " + (aviso == null ? "" : shadowOf(aviso).getTitle()) + " " + shadowOf(gate).getNextStartedActivity()
                + " cnpj " + br.com.midatec.afv.parametro.Param.getParam().getCnpj(), gate.isFinishing());
        shadowOf(main.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        idle();
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        return main.get();
    }

    /** Opens a main-menu entry (it must be shown) and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T menu(int item, Class<T> tela) {
        // the menu the main screen builds in its toolbar
        androidx.appcompat.view.menu.MenuBuilder opcoes = new androidx.appcompat.view.menu.MenuBuilder(main.get());
        main.get().onCreateOptionsMenu(opcoes);
        MenuItem entrada = opcoes.findItem(item);
        assertTrue(entrada.getTitle() + " " + br.com.midatec.afv.parametro.Param.getParam().getCnpj() + " "
                + GuaApp.getInstance().getSharedPreferences("aeeee", Context.MODE_PRIVATE).getAll(), entrada.isVisible());
        assertTrue(main.get().onOptionsItemSelected(entrada));
        return inicia(main.get(), tela);
    }

    /** The main screen built again (as after a rotation or a return to the app). */
    public static GuaMainActivity recria() {
        return main.recreate().get();
    }

    /** Starts the activity that the given one just asked for, with that intent. */
    public static <T extends Activity> T inicia(Activity de, Class<T> tela) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertNotNull(tela.getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName(), tela.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return activity;
    }

    /** The intent the activity (or one of its fragments) started for a result with that action. */
    public static Intent pedidoParaResultado(Activity de, String acao) {
        idle();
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
        idle();
        List<Fragment> todos = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < todos.size(); i++) {
            Fragment f = todos.get(i);
            if (tipo.isInstance(f)) return tipo.cast(f);
            todos.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + tipo.getSimpleName());
    }

    public static SQLiteDatabase banco() {
        return SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The rows of a query, each as its columns joined by '|'. */
    public static List<String> linhas(String sql, String... args) {
        List<String> linhas = new ArrayList<>();
        SQLiteDatabase db = banco();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder linha = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    linha.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                linhas.add(linha.toString());
            }
        } finally {
            db.close();
        }
        return linhas;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), at most 10 s. */
    public static boolean espera(java.util.function.BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < limite) {
            idle();
            if (condicao.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condicao.getAsBoolean();
    }

    /**
     * Robolectric keeps static singletons between tests while each test gets a new application.
     * Those GuaApp injects are injected again at its start; those that keep the context handed to
     * getInstance(Context) start again here.
     */
    private static void novoProcesso() {
        BancoDeTeste.novoProcesso();
        List<File> arquivos = new ArrayList<>();
        lista(new File("target/classes/br/com/midatec"), arquivos);
        for (File f : arquivos) {
            String nome = f.getPath().substring("target/classes/".length()).replace('/', '.').replace(".class", "");
            try {
                Class<?> c = Class.forName(nome, false, AppCampo.class.getClassLoader());
                c.getDeclaredMethod("getInstance", Context.class);
                for (java.lang.reflect.Field campo : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getType() == c
                            && !java.lang.reflect.Modifier.isFinal(campo.getModifiers())) {
                        campo.setAccessible(true);
                        campo.set(null, null);
                    }
                }
            } catch (Throwable e) {
                // no getInstance(Context) here, or a class that cannot load: no instance kept
            }
        }
        DbHelper.reset();
        // GuaApp injected its singletons at its start with the graph of the previous test; the new graph injects them again
        Object grafo = GuaApp.getInstance().getAppComponent();
        for (java.lang.reflect.Method injeta : br.com.midatec.afv.app.AppComponent.class.getMethods()) {
            if (!injeta.getName().equals("inject") || injeta.getParameterCount() != 1) continue;
            try {
                java.lang.reflect.Method instancia = injeta.getParameterTypes()[0].getMethod("getInstance");
                if (java.lang.reflect.Modifier.isStatic(instancia.getModifiers())) {
                    injeta.invoke(grafo, instancia.invoke(null));
                }
            } catch (ReflectiveOperationException e) {
                // screens and other injected types without a singleton
            }
        }
    }

    private static void lista(File pasta, List<File> arquivos) {
        File[] itens = pasta.listFiles();
        if (itens == null) return;
        for (File f : itens) {
            if (f.isDirectory()) lista(f, arquivos);
            else if (f.getName().endsWith(".class") && !f.getName().contains("$")) arquivos.add(f);
        }
    }
}
