/*
 * Creates the database folders the tests start from and resets static app state, so that each
 * Robolectric test behaves like a new process. novoProcesso nulls a fixed set of self-typed static
 * fields and the Dagger graph, rebuilds the graph from the current application, injects it into
 * the repository singletons again, then resets DbHelper and the root path. cria reads
 * ApplicationPath.ROOT_PATH, which novoProcesso refreshes, so AppTeste.prepara calls them in that
 * order. cria writes one company, one GUA_PARAMETROS row per representative and one GUA_CONEXAO
 * row. apontaFtp and diasAtras then adjust those rows or supply their dates.
 */
package br.com.midatec.afv.app;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Test data: a database folder made from the app's template by ApplicationPath.initPath, holding a
 * company, representatives (GUA_PARAMETROS) and the last sync date (GUA_CONEXAO).
 */
public final class BancoDeTeste {

    /**
     * Both GUA_CONEXAO columns get the same text in the default time zone; for example, a sync at
     * 2:05 pm is stored with the time part 14:05:00.
     */
    private static final SimpleDateFormat DATA_HORA = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private BancoDeTeste() {
    }

    /**
     * Robolectric keeps the app's static singletons from one test to the next while it gives each
     * test a new application: the singletons that hold a context or preferences start again.
     */
    public static void novoProcesso() {
        // Any name here that fails to load makes the whole reset throw IllegalStateException
        // carrying that name, so a renamed class shows up at once.
        String[] classes = {"br.com.midatec.afv.app.ApplicationPath", "br.com.midatec.sinc.persistence.SincRep",
                "br.com.midatec.sinc.persistence.GerenciadorBancoRep", "br.com.midatec.sinc.Sincronizador",
                "br.com.midatec.afv.parametro.ParametrosRep", "br.com.midatec.afv.persistence.EmpresaRep",
                "br.com.midatec.afv.persistence.ClienteRep", "br.com.midatec.afv.feriado.FeriadoRep"};
        for (String nome : classes) {
            try {
                Class<?> c = Class.forName(nome);
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    // Only fields whose declared type is exactly the class are nulled, so any
                    // static field of another type in these classes keeps its value.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(nome, e);
            }
        }
        try {
            // the Dagger graph is built once per process; each test is a new process
            java.lang.reflect.Field grafo = GuaApp.class.getDeclaredField("appComponent");
            grafo.setAccessible(true);
            grafo.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // as GuaApp.onCreate: the repositories it injects get the new graph
        AppComponent grafo = GuaApp.getInstance().getAppComponent();
        // These repositories are not among the classes cleared above, so they keep their instances
        // and only have their fields injected from the new graph. A repository left out of this
        // list keeps what the previous injection gave it.
        grafo.inject(br.com.midatec.sinc.persistence.GuaSharedRep.getInstance());
        grafo.inject(br.com.midatec.afv.questionario.rep.ItemQuizRep.getInstance());
        grafo.inject(br.com.midatec.afv.questionario.rep.RespostaRep.getInstance());
        grafo.inject(br.com.midatec.afv.questionario.rep.PerguntaRep.getInstance());
        grafo.inject(br.com.midatec.afv.questionario.rep.QuestionarioRep.getInstance());
        grafo.inject(br.com.midatec.afv.bens.rep.ClienteBemRep.getInstance());
        grafo.inject(br.com.midatec.afv.bens.rep.InventarioRep.getInstance());
        grafo.inject(br.com.midatec.afv.bens.rep.InventarioItemRep.getInstance());
        grafo.inject(br.com.midatec.afv.representante.repo.RepresentanteRep.getInstance());
        grafo.inject(br.com.midatec.afv.pedido.rep.ProdutoFreteRep.getInstance());
        grafo.inject(br.com.midatec.afv.persistence.ItemPedidoRep.getInstance());
        grafo.inject(br.com.midatec.afv.persistence.PedidoRep.getInstance());
        grafo.inject(br.com.midatec.afv.cortes.CorteRep.getInstance());
        grafo.inject(br.com.midatec.afv.persistence.ColetaRep.getInstance());
        // DbHelper is reset and the root path refreshed only after the graph is rebuilt, so the
        // next cria or database open resolves against the new application.
        br.com.midatec.db.DbHelper.reset();
        ApplicationPath.refreshRootPath();
    }

    /**
     * initPath copies the template into pasta, and the three DELETEs then leave only the rows
     * given here. The company code is always '01' and is marked as the default. With no reps,
     * GUA_PARAMETROS stays empty. For example, cria("Orvalis2", "Empresa Dois", now, "8", "9")
     * writes two representatives named "Rep 8" and "Rep 9", each with a connection window of 5 of
     * unit 'D'. The connection is closed before returning, so the app opens the file on its own.
     */
    public static File cria(String pasta, String empresa, Date ultimaSinc, String... reps) {
        ApplicationPath.getInstance().initPath(GuaApp.getInstance(), pasta);
        File banco = new File(ApplicationPath.ROOT_PATH + pasta + "/Banco/bancomovel");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM GUA_PARAMETROS");
        db.execSQL("DELETE FROM GUA_CONEXAO");
        db.execSQL("DELETE FROM GUA_EMPRESAFAT");
        db.execSQL("INSERT INTO GUA_EMPRESAFAT (EMP_CODIGO, EMP_NOME, EMP_EMPRESAPADRAO) VALUES ('01', ?, 'S')", new Object[]{empresa});
        for (String rep : reps) {
            db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_CNPJEMPRESA, PAR_DIASMAXCONEXAO, PAR_TIPOUNIDADEDETEMPOCONEXAO,"
                    + " PAR_RECEBIMENTOFTP, PAR_ENVIOFTP) VALUES (?, '01', ?, '11222333000181', 5, 'D', '/Recebimento/', '/Envio/')", new Object[]{rep, "Rep " + rep});
        }
        db.execSQL("INSERT INTO GUA_CONEXAO (CNX_DATAULTIMASINCRONIZACAO, CNX_DATAVERIFICADOR) VALUES (?, ?)",
                new Object[]{DATA_HORA.format(ultimaSinc), DATA_HORA.format(ultimaSinc)});
        db.close();
        return banco;
    }

    /** Points the representatives of the folder at an FTP server on this machine. */
    public static void apontaFtp(File banco, int porta, String usuario, String senha, String envio, String recebimento) {
        // The UPDATE has no WHERE clause, so every representative in the folder gets the same
        // server. The port is stored as text, so 2121 becomes "2121".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(banco.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_SERVIDOR = '127.0.0.1', PAR_PORTA = ?, PAR_USUARIO = ?, PAR_SENHA = ?,"
                + " PAR_ENVIOFTP = ?, PAR_RECEBIMENTOFTP = ?", new Object[]{String.valueOf(porta), usuario, senha, envio, recebimento});
        db.close();
    }

    /**
     * The time of day is kept. For example, diasAtras(30) gives a sync date 30 days back, well
     * outside the 5-day window that cria sets.
     */
    public static Date diasAtras(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -dias);
        return c.getTime();
    }
}
