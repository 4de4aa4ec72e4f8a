/*
 * These tests check the database manager against a freshly installed database file and against
 * versioned upgrade scripts. The first test wipes the application root, initialises the paths
 * again and expects a version-1 database file whose tables every repository can query without
 * rows. The second test applies the pending version-2 script, then feeds a batch of three scripts
 * whose middle one fails. It expects the version to stop at the last script that applied fully,
 * and expects no trace of the failing script or of any script after it.
 */
package br.com.midatec.sinc.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.persistence.BancoTeste;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.db.ScriptVersaoBanco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class GerenciadorBancoRepTest {

    @Test
    public void firstInstallCopiesTheTemplateAndTheRepsQueryItsEmptyTables() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        br.com.midatec.afv.app.BancoDeTeste.novoProcesso();
        // Deleting the root before initPath and selectDefaultPath makes them start with no
        // database file, so the file found afterwards can only come from installation.
        br.com.midatec.util.FileUtil.deleteDirRecursive(ApplicationPath.ROOT_PATH);
        BancoTeste.esquece(GerenciadorBancoRep.class, ClienteRep.class, PedidoRep.class, TituloRep.class, TipoPedidoRep.class);

        ApplicationPath.getInstance().initPath(context);
        ApplicationPath.getInstance().selectDefaultPath();

        File banco = new File(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel");
        assertTrue(banco.isFile());
        assertEquals(1, GerenciadorBancoRep.getInstance(context).retornaVersaoBanco());
        assertTrue(ClienteRep.getInstance(context).getAll().isEmpty());
        // The argument values here are placeholders. With empty tables any arguments give empty
        // results, so these calls really check that each query runs against the installed schema
        // without throwing.
        assertTrue(TituloRep.getInstance(context).getTitulosPorCliente("x", true, true, true, 0).isEmpty());
        assertTrue(TipoPedidoRep.getInstance(context).getAll().isEmpty());
        assertTrue(PedidoRep.getInstance(context).getByParam(null, null, PedidoRep.TIPO_TODOS, 0, 20).isEmpty());
        assertTrue(PedidoRep.getInstance(context).getValorByParam("x", null, PedidoRep.TIPO_NAO_ENVIADOS).isEmpty());
    }

    @Test
    public void upgradeRunsTheNewerScriptsInOrderAndStopsAtAFailingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Unlike the first test, the database comes from BancoTeste.novo. Version 2 is expected as
        // the single script still to apply.
        BancoTeste.novo(context, GerenciadorBancoRep.class);
        GerenciadorBancoRep rep = GerenciadorBancoRep.getInstance(context);

        List<ScriptVersaoBanco> pendentes = rep.retornaScriptsAtualizacao();
        assertEquals(1, pendentes.size());
        assertEquals(2, pendentes.get(0).getVersao());
        assertTrue(rep.atualizaBanco(pendentes));
        assertEquals(2, rep.retornaVersaoBanco());
        assertTrue(rep.retornaScriptsAtualizacao().isEmpty());

        // Script 3 is entirely valid. Script 4 creates a table and then inserts into a table that
        // does not exist, so its first statement succeeds and its second fails. Script 5 is valid
        // but comes after the failure.
        List<ScriptVersaoBanco> seguintes = Arrays.asList(
                new ScriptVersaoBanco(3, "CREATE TABLE GUA_TESTE3 (T3_CODIGO TEXT); INSERT INTO GUA_TESTE3 VALUES ('a')"),
                new ScriptVersaoBanco(4, "CREATE TABLE GUA_TESTE4 (T4_CODIGO TEXT); INSERT INTO GUA_NAOEXISTE VALUES (1)"),
                new ScriptVersaoBanco(5, "CREATE TABLE GUA_TESTE5 (T5_CODIGO TEXT)"));
        assertFalse(rep.atualizaBanco(seguintes));
        // The version is expected to be 3, the last script applied fully. It is not 4, although
        // script 4 partly ran.
        assertEquals(3, rep.retornaVersaoBanco());

        SQLiteDatabase db = DbHelper.getsInstance(context).getReadableDatabase();
        assertTrue(existe(db, "GUA_TESTE3"));
        // An absent GUA_TESTE4 shows that the CREATE before the failing INSERT was not kept.
        assertFalse(existe(db, "GUA_TESTE4"));
        // An absent GUA_TESTE5 shows that the run stops at the first failure instead of skipping
        // it and going on.
        assertFalse(existe(db, "GUA_TESTE5"));
    }

    /**
     * Looks the name up in sqlite_master, limited to tables. moveToFirst is true only when a row
     * matched, and try-with-resources closes the cursor on both paths.
     */
    private static boolean existe(SQLiteDatabase db, String tabela) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tabela})) {
            return c.moveToFirst();
        }
    }
}
