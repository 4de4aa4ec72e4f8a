package br.com.midatec.afv.pedido;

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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test data for the order screens: a database made from the app's template with a company, the
 * representative 7, a client and an order type, opened through the app's start (launcher and
 * database gate), so Param and the repositories read it as the app does.
 */
final class AppPedidoTeste {

    static final String EMPRESA = "01";
    static final String REPRESENTANTE = "7";
    static final String TIPO_VENDA = "1";

    private AppPedidoTeste() {
    }

    static ActivityController<GuaMainActivity> abreApp() {
        novoProcesso();
        FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), "Orvalis");
        SQLiteDatabase db = banco();
        String agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        db.execSQL("DELETE FROM GUA_PARAMETROS");
        db.execSQL("DELETE FROM GUA_CONEXAO");
        db.execSQL("DELETE FROM GUA_EMPRESAFAT");
        db.execSQL("DELETE FROM GUA_CLIENTES");
        db.execSQL("DELETE FROM GUA_HISTPEDCAB");
        db.execSQL("DELETE FROM GUA_TIPOPEDIDO");
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES (?, 'Empresa Um', 'S')", new Object[]{EMPRESA});
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO,"
                + " PAR_RECEBIMENTOFTP, PAR_ENVIOFTP) VALUES (?, ?, 'Rep 7', '11222333000181', 5, 'D', '/recebe', '/envia')", new Object[]{REPRESENTANTE, EMPRESA});
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)", new Object[]{agora, agora});
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO, TPP_BLOQUEIADIGITACAO, TPP_SUPERAPERCLIMITE)"
                + " VALUES (?, 'VENDA', 'S', 'N', 'N', ?, 'N', 'N', '0')", new Object[]{TIPO_VENDA, EMPRESA});
        db.close();

        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup();
        idle();
        shadowOf(main.get()).receiveResult(resolve, Activity.RESULT_OK, null);
        idle();
        // The start's own screens stay in the shared queue of started activities; the tests read what comes after.
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        return main;
    }

    /**
     * Robolectric keeps static singletons between tests while each test gets a new application: besides those
     * BancoDeTeste.novoProcesso clears, the repositories and services the order screens use start again.
     */
    private static void novoProcesso() {
        BancoDeTeste.novoProcesso();
        try {
            java.lang.reflect.Field componente = GuaApp.class.getDeclaredField("appComponent");
            componente.setAccessible(true);
            componente.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String pacote : new String[]{"br/com/midatec/afv/persistence", "br/com/midatec/afv/pedido", "br/com/midatec/afv/parametro"}) {
            java.io.File pasta = new java.io.File("target/classes/" + pacote);
            java.util.List<java.io.File> arquivos = new java.util.ArrayList<>();
            lista(pasta, arquivos);
            for (java.io.File f : arquivos) {
                String nome = f.getPath().substring("target/classes/".length()).replace('/', '.').replace(".class", "");
                try {
                    Class<?> c = Class.forName(nome, false, AppPedidoTeste.class.getClassLoader());
                    for (java.lang.reflect.Field campo : c.getDeclaredFields()) {
                        if (java.lang.reflect.Modifier.isStatic(campo.getModifiers()) && campo.getType() == c
                                && !java.lang.reflect.Modifier.isFinal(campo.getModifiers())) {
                            campo.setAccessible(true);
                            campo.set(null, null);
                        }
                    }
                } catch (Throwable e) {
                    // classes that cannot load here hold no instance
                }
            }
        }
        DbHelper.reset();
    }

    private static void lista(java.io.File pasta, java.util.List<java.io.File> arquivos) {
        java.io.File[] itens = pasta.listFiles();
        if (itens == null) return;
        for (java.io.File f : itens) {
            if (f.isDirectory()) lista(f, arquivos);
            else if (f.getName().matches("[^$]*(Rep|Service)\\.class")) arquivos.add(f);
        }
    }

    static SQLiteDatabase banco() {
        return SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
    }

    static void cliente(String codigo, String razao, String cnpj) {
        SQLiteDatabase db = banco();
        db.execSQL("DELETE FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE = ?", new Object[]{codigo});
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS) VALUES (?, ?, ?, ?, 'A')",
                new Object[]{codigo, razao, razao, cnpj});
        db.close();
    }

    static void pedido(String numero, String cliente, String status, double valor, String enviado) {
        SQLiteDatabase db = banco();
        db.execSQL("DELETE FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = ?", new Object[]{numero});
        db.execSQL("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO)"
                        + " VALUES (?, ?, ?, ?, ?, date('now'), ?, ?, ?, 'N', 'N', 'A')",
                new Object[]{EMPRESA, numero, cliente, status, valor, TIPO_VENDA, REPRESENTANTE, enviado});
        db.close();
    }

    static int contaPedidos(String numero) {
        SQLiteDatabase db = banco();
        android.database.Cursor c = db.rawQuery("SELECT COUNT(*) FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = ?", new String[]{numero});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), at most 10 s. */
    static boolean espera(java.util.function.BooleanSupplier condicao) {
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
