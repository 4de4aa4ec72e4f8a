package br.com.midatec.afv.produto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.BancoDeTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.app.ResolveBancoActivity;
import br.com.midatec.db.DbHelper;
import br.com.midatec.util.FileUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test data for the product screens: the app's template database with company 01, representative 7,
 * a client, a price table with its payment term and products with prices and stock, opened through the
 * app's start (launcher and database gate) so Param and the repositories read it as the app does.
 */
public final class AppProdutoTeste {

    public static final String EMPRESA = "01";
    public static final String TABELA = "T1";
    public static final String CNPJ = "11222333000181";

    private AppProdutoTeste() {
    }

    /** Starts the app over the prepared database; modules are the licence's module ids (e.g. "403"). */
    public static ActivityController<GuaMainActivity> abreApp(String... modulos) {
        // an installed app: its folders already moved to scoped storage
        GuaApp.getInstance().getSharedPreferences("aeeee", 0).edit().putBoolean("compativel_scoped_storage", true)
                .putBoolean("migrated_extra_files", true).commit();
        novoProcesso();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), "Orvalis");
        // an installed app: the template database already carries the version scripts the gate applies
        br.com.midatec.sinc.persistence.GerenciadorBancoRep gerenciador = br.com.midatec.sinc.persistence.GerenciadorBancoRep.getInstance(GuaApp.getInstance());
        java.util.List<br.com.midatec.sinc.db.ScriptVersaoBanco> scripts = gerenciador.retornaScriptsAtualizacao();
        if (!scripts.isEmpty()) gerenciador.atualizaBanco(scripts);
        SQLiteDatabase db = banco();
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String t : new String[]{"GUA_PARAMETROS", "GUA_CONEXAO", "GUA_EMPRESAFAT", "GUA_CLIENTES", "GUA_PRODUTOS", "GUA_PRECOS",
                "GUA_CABTABPRECO", "GUA_CONDPGTO", "GUA_ESTOQUEEMPRESA", "GUA_TIPOPEDIDO", "GUA_HISTPEDCAB", "GUA_HISTPEDITENS"}) {
            db.execSQL("DELETE FROM " + t);
        }
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES (?, 'Empresa Um', 'S')", new Object[]{EMPRESA});
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO, PAR_EMAIL_REPRES, PAR_RECEBIMENTOFTP, PAR_ENVIOFTP)"
                + " VALUES ('7', ?, 'Rep 7', ?, 5, 'D', 'rep@exemplo.com.br', '/recebimento/', '/envio/')", new Object[]{EMPRESA, CNPJ});
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)", new Object[]{agora, agora});
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO, TPP_BLOQUEIADIGITACAO, TPP_SUPERAPERCLIMITE)"
                + " VALUES ('1', 'VENDA', 'S', 'N', 'N', ?, 'N', 'N', '0')", new Object[]{EMPRESA});
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS) VALUES ('C1', 'Cliente Um', 'Cliente Um', ?, 'A')",
                new Object[]{CNPJ});
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA) VALUES (?, 'Tabela Um', ?)", new Object[]{TABELA, EMPRESA});
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_INDICECONDPAGTO, CPG_PARCELAS, CPG_APLICAAFV) VALUES ('30', '30 dias', 1.05, 1, 'S')");
        produto(db, "P1", "Arroz tipo 1", "7891000100103", 100.0, 10);
        produto(db, "P2", "Feijao preto", "7891000053508", 50.0, 0);
        db.close();
        ActivityController<GuaMainActivity> main = inicia();
        // a background task's failure shows in the test output (the app's handler hands on to a device-only one)
        Thread.setDefaultUncaughtExceptionHandler((thread, erro) -> erro.printStackTrace());
        // the licensed modules, as the licence check leaves them for this company
        if (modulos.length > 0) {
            GuaApp.getInstance().getSharedPreferences("aeeee", 0).edit()
                    .putStringSet("key_modules_" + br.com.midatec.afv.parametro.Param.getParam().getCnpj(), new java.util.HashSet<>(java.util.Arrays.asList(modulos))).commit();
        }

        return main;
    }

    private static ActivityController<GuaMainActivity> inicia() {
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup();
        idle();
        shadowOf(main.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        idle();
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        return main;
    }

    static void produto(SQLiteDatabase db, String codigo, String descricao, String ean, double preco, double estoque) {
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EAN13, PRO_EMBALAGENS, PRO_QTDEEMBALAGEM, PRO_STATUS, PRO_CODIGOMARCA, PRO_CODIGOGRUPO, PRO_REFERENCIA)"
                + " VALUES (?, ?, ?, ?, 'UN', 1, 'A', 'M1', 'G1', ?)", new Object[]{codigo, EMPRESA, descricao, ean, "REF-" + codigo});
        db.execSQL("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS, PRP_DESCONTONORMAL, PRP_DESCONTOFLEX, PRP_ACRESCIMOMAX)"
                + " VALUES (?, ?, 'UN', ?, ?, 5, 10, 3)", new Object[]{codigo, TABELA, EMPRESA, preco});
        db.execSQL("INSERT INTO GUA_ESTOQUEEMPRESA (ESE_ESTOQUE, ESE_EMPRESA, ESE_CODIGO, ESE_LOCAL) VALUES (?, ?, ?, 'L1')", new Object[]{estoque, EMPRESA, codigo});
    }

    /** Opens an entry of the main screen's options menu and returns the screen it started. */
    public static Intent abreMenu(ActivityController<GuaMainActivity> main, int item) {
        main.get().invalidateOptionsMenu();
        idle();
        shadowOf(main.get()).clickMenuItem(item);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * Robolectric keeps static singletons between tests while each test gets a new application: the
     * repositories and services start again.
     */
    private static void novoProcesso() {
        BancoDeTeste.novoProcesso();
        for (String pacote : new String[]{"br/com/midatec/afv/persistence", "br/com/midatec/afv/pedido", "br/com/midatec/afv/parametro",
                "br/com/midatec/afv/cortes", "br/com/midatec/afv/produto", "br/com/privario"}) {
            java.util.List<java.io.File> arquivos = new java.util.ArrayList<>();
            lista(new java.io.File("target/classes/" + pacote), arquivos);
            for (java.io.File f : arquivos) {
                zera(f.getPath().substring("target/classes/".length()).replace('/', '.').replace(".class", ""));
            }
        }
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(GuaApp.getInstance()).build());
        } catch (IllegalStateException jaDefinido) {
            // set by an earlier test in this JVM
        }
        DbHelper.reset();
        // as GuaApp.onCreate does: the app's component hands its context to the repositories it injects
        Object componente = GuaApp.getInstance().getAppComponent();
        for (java.lang.reflect.Method inject : br.com.midatec.afv.app.AppComponent.class.getMethods()) {
            if (!inject.getName().equals("inject") || inject.getParameterCount() != 1 || !ZERADAS.contains(inject.getParameterTypes()[0])) continue;
            try {
                Object instancia = inject.getParameterTypes()[0].getMethod("getInstance").invoke(null);
                inject.invoke(componente, instancia);
            } catch (ReflectiveOperationException semSingleton) {
                // not a repository singleton
            }
        }
    }

    private static final java.util.Set<Class<?>> ZERADAS = new java.util.HashSet<>();

    private static void zera(String nome) {
        try {
            Class<?> c = Class.forName(nome, false, AppProdutoTeste.class.getClassLoader());
            for (java.lang.reflect.Field campo : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getType() == c
                        && !java.lang.reflect.Modifier.isFinal(campo.getModifiers())) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                    ZERADAS.add(c);
                }
            }
        } catch (Throwable e) {
            // classes that cannot load here hold no instance
        }
    }

    private static void lista(java.io.File pasta, java.util.List<java.io.File> arquivos) {
        java.io.File[] itens = pasta.listFiles();
        if (itens == null) return;
        for (java.io.File f : itens) {
            if (f.isDirectory()) lista(f, arquivos);
            else if (f.getName().matches("[^$]*(Rep|Service)\\.class")) arquivos.add(f);
        }
    }

    public static SQLiteDatabase banco() {
        return SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static void sql(String sql, Object... args) {
        SQLiteDatabase db = banco();
        db.execSQL(sql, args);
        db.close();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), at most 10 s. */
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
}
