package br.com.midatec.afv.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.app.ResolveBancoActivity;
import br.com.midatec.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Test data for the dashboard and report screens: the app's template database with company 01,
 * representative 7, client 100 and a sale order type, then the app's start (launcher and database
 * gate) up to the dashboard. Rows each test needs are inserted before the start.
 */
public final class PainelApp {

    public static final String REP = "7";

    private PainelApp() {
    }

    /** Prepares the database; the caller inserts its rows with banco() and then calls abre(). */
    public static void prepara() {
        AppTeste.novoProcesso();
        // the start's storage check moves the app to scoped storage on this device; the data goes there
        br.com.midatec.sinc.persistence.GuaSharedRep.getInstance().putCompativelScopedStorage(true);
        ApplicationPath.refreshRootPath();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        // ROOT_PATH_SCOPED is fixed from the first test's app; each later test's app has its own external
        // files folder, which the FileProvider checks: the fixed root is made a link to this app's folder
        try {
            java.io.File atual = new java.io.File(GuaApp.getInstance().getExternalFilesDir(null), "Vilmora");
            java.io.File fixo = new java.io.File(ApplicationPath.ROOT_PATH_SCOPED);
            if (!fixo.getAbsoluteFile().toPath().normalize().equals(atual.getAbsoluteFile().toPath().normalize())) {
                java.nio.file.Files.deleteIfExists(fixo.toPath());
                fixo.getParentFile().mkdirs();
                atual.mkdirs();
                java.nio.file.Files.createSymbolicLink(fixo.toPath(), atual.toPath());
            }
            // the FileProvider keeps the roots of the first app that used it
            java.lang.reflect.Field raizes = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            raizes.setAccessible(true);
            ((java.util.Map<?, ?>) raizes.get(null)).clear();
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), "Orvalis");
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SQLiteDatabase db = banco();
        for (String t : new String[]{"GUA_PARAMETROS", "GUA_CONEXAO", "GUA_EMPRESAFAT", "GUA_CLIENTES", "GUA_HISTPEDCAB", "GUA_TIPOPEDIDO"}) {
            db.execSQL("DELETE FROM " + t);
        }
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES ('01', 'Empresa Um', 'S')");
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO,"
                + " PAR_SERVIDOR, PAR_ENVIOFTP, PAR_RECEBIMENTOFTP) VALUES (?, '01', 'Rep 7', '11222333000181', 5, 'D', '127.0.0.1', '/envio/', '/recebimento/')", new Object[]{REP});
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)", new Object[]{agora, agora});
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO, TPP_BLOQUEIADIGITACAO, TPP_SUPERAPERCLIMITE)"
                + " VALUES ('1', 'VENDA', 'S', 'N', 'N', '01', 'N', 'N', '0')");
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_EMAIL)"
                + " VALUES ('100', 'MERCADO BOM', 'MERCADO BOM', '11444777000161', 'A', 'compras@mercado.test')");
        db.close();
    }

    /** Starts the app from its launcher, passes the database gate and returns the main screen showing the dashboard. */
    public static ActivityController<GuaMainActivity> abre() {
        // the system creates the manifest's providers with the app (Picasso takes its context there)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup().get();
        AppTeste.idle();
        if (!gate.isFinishing() || shadowOf(gate).getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the database gate did not pass: " + textos(gate) + " " + ApplicationPath.ROOT_PATH + " " + java.util.Arrays.toString(new java.io.File(ApplicationPath.ROOT_PATH).list())
                    + " dialogs=" + dialogos() + " conexao=" + br.com.midatec.sinc.persistence.SincRep.getInstance(gate).realizouConexao()
                    + " rep=" + br.com.midatec.sinc.SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante);
        }
        shadowOf(main.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        AppTeste.idle();
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        // the main screen draws its dashboard, as a device does before the menu is used
        mede(main.get().findViewById(br.com.midatec.afv.R.id.recycler_view_dashboard));
        return main;
    }

    private static String dialogos() {
        StringBuilder sb = new StringBuilder();
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) sb.append(textos(d.getWindow().getDecorView())).append(" ;; ");
        return sb.toString();
    }

    public static SQLiteDatabase banco() {
        return SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void sql(String sql, Object... args) {
        SQLiteDatabase db = banco();
        db.execSQL(sql, args);
        db.close();
    }

    public static String consulta(String sql, String... args) {
        SQLiteDatabase db = banco();
        android.database.Cursor c = db.rawQuery(sql, args);
        String r = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return r;
    }

    /** Builds, with the given Intent, the activity it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T inicia(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, intent).setup().get();
            AppTeste.idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), at most 10 s. */
    public static boolean espera(BooleanSupplier condicao) {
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

    public static String texto(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The label shown just before a value: the text of the view before it in its parent, if shown. */
    public static String rotulo(Activity a, int id) {
        View v = a.findViewById(id);
        ViewGroup pai = (ViewGroup) v.getParent();
        View antes = pai.getChildAt(pai.indexOfChild(v) - 1);
        return antes instanceof TextView && antes.isShown() ? ((TextView) antes).getText().toString() : null;
    }

    /** Lays a list out tall enough to bind every row. */
    public static void mede(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    /** Every text shown under the view, for assertions and failure messages. */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        textos(v, sb);
        return sb.toString();
    }

    private static void textos(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof RecyclerView) mede((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    public static String textos(Activity a) {
        return textos(a.getWindow().getDecorView());
    }

}
