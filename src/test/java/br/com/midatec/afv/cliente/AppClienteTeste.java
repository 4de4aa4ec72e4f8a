package br.com.midatec.afv.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.app.ResolveBancoActivity;
import br.com.midatec.db.DbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Test data for the client screens: the app's template database with a company, the
 * representative 7 and the rows each test adds, opened through the app's start (launcher and
 * database gate); the screens are then opened from the main menu or from the screens that start
 * them, with the intents those callers built.
 */
public final class AppClienteTeste {

    public static final String REPRESENTANTE = "7";

    private AppClienteTeste() {
    }

    /** Starts the app over a fresh database; the extra SQL (with its ? values) then fills the database the app opened. */
    public static ActivityController<GuaMainActivity> abreApp(Object[]... sql) {
        AppTeste.novoProcesso();
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), "Orvalis");
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
        for (String tabela : new String[]{"GUA_PARAMETROS", "GUA_CONEXAO", "GUA_EMPRESAFAT"}) {
            db.execSQL("DELETE FROM " + tabela);
        }
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES ('01', 'Empresa Um', 'S')");
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO)"
                + " VALUES (?, '01', 'Rep 7', '11222333000181', 5, 'D')", new Object[]{REPRESENTANTE});
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)", new Object[]{agora, agora});
        db.close();
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup();
        AppTeste.idle();
        shadowOf(main.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        AppTeste.idle();
        // the test's rows go into the database the app opened (the start may move the folder)
        db = banco();
        for (String tabela : new String[]{"GUA_CLIENTES", "GUA_HISTPEDCAB", "GUA_TITULOS", "GUA_CONTATOS", "GUA_MUNICIPIOS", "GUA_GRUPOS", "GUA_HORARIOTRABALHO",
                "GUA_CAMPOSADICIONAIS", "GUA_DADOSADICIONAIS", "GUA_ITENSENVIAR"}) {
            db.execSQL("DELETE FROM " + tabela);
        }
        for (Object[] comando : sql) {
            executa(db, comando);
        }
        db.close();
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        return main;
    }

    /** Runs one statement on the app's database. */
    public static void executa(String sql, Object... valores) {
        SQLiteDatabase db = banco();
        executa(db, sql(sql, valores));
        db.close();
    }

    private static void executa(SQLiteDatabase db, Object[] comando) {
        Object[] valores = new Object[comando.length - 1];
        System.arraycopy(comando, 1, valores, 0, valores.length);
        db.execSQL((String) comando[0], valores);
    }

    /** One SQL statement and its values, for abreApp. */
    public static Object[] sql(String sql, Object... valores) {
        Object[] comando = new Object[valores.length + 1];
        comando[0] = sql;
        System.arraycopy(valores, 0, comando, 1, valores.length);
        return comando;
    }

    public static Object[] cliente(String codigo, String razao, String cnpj, String status) {
        return sql("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_PESSOA,"
                + " CLI_ENVIADO, CLI_REPRESENTANTE) VALUES (?, ?, ?, ?, ?, 'J', 'S', ?)", codigo, razao, razao, cnpj, status, REPRESENTANTE);
    }

    /** Opens the main menu entry and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> abreMenu(ActivityController<GuaMainActivity> main, int menu) {
        shadowOf(main.get()).clickMenuItem(menu);
        return (ActivityController<T>) inicia(main.get());
    }

    /** Builds, with its intent, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> inicia(Activity origem) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        try {
            Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> tela = Robolectric.buildActivity(classe, intent).setup();
            AppTeste.idle();
            return tela;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SQLiteDatabase banco() {
        String caminho = GuaApp.getInstance().getSharedPreferences("aeeee", 0).getString(DbHelper.EXTRA_DB_PATH, null);
        return SQLiteDatabase.openDatabase(caminho, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The first column of the first row of a query on the app's database (null when no row). */
    public static String consulta(String sql, String... args) {
        SQLiteDatabase db = banco();
        try (android.database.Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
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
}
