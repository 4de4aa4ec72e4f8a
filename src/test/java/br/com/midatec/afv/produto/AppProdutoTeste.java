package br.com.midatec.afv.produto;


import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.robolectric.android.controller.ActivityController;

/**
 * Test data for the product screens, over the app's start (AppTeste): company 01, representative 7
 * (with an e-mail), a client, a sale order type, a price table with its payment term and two
 * products with prices and stock.
 */
public final class AppProdutoTeste {

    public static final String EMPRESA = AppTeste.EMPRESA;
    public static final String TABELA = "T1";

    private AppProdutoTeste() {
    }

    /** Starts the app over the prepared database; modulos are the licence's module ids (e.g. "403"). */
    public static ActivityController<GuaMainActivity> abreApp(String... modulos) {
        AppTeste.prepara();
        AppTeste.raizDoApp();
        // Robolectric does not start PicassoProvider, which gives Picasso its context on a device
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(GuaApp.getInstance()).build());
        } catch (IllegalStateException jaDefinido) {
            // set by an earlier test in this JVM
        }
        SQLiteDatabase db = AppTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_EMAIL_REPRES = 'rep@exemplo.com.br'");
        db.execSQL("UPDATE GUA_EMPRESAFAT SET EMP_DECIMAIS = 2");
        db.execSQL("INSERT INTO GUA_TIPOPEDIDO (TPP_CODIGO, TPP_DESCRICAO, TPP_VENDA, TPP_BONIFICACAO, TPP_TROCA, TPP_EMPRESA, TPP_UTILIZATABELAPRECO, TPP_BLOQUEIADIGITACAO, TPP_SUPERAPERCLIMITE)"
                + " VALUES ('1', 'VENDA', 'S', 'N', 'N', ?, 'S', 'N', '0')", new Object[]{EMPRESA});
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_TIPOPESSOA)"
                + " VALUES ('C1', 'Cliente Um', 'Cliente Um', '11222333000181', 'A', 'J')");
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA) VALUES (?, 'Tabela Um', ?)", new Object[]{TABELA, EMPRESA});
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_INDICECONDPAGTO, CPG_PARCELAS, CPG_APLICAAFV) VALUES ('30', '30 dias', 1.05, 1, 'S')");
        produto(db, "P1", "Arroz tipo 1", "7891000100103", 100.0, 10);
        produto(db, "P2", "Feijao preto", "7891000053508", 50.0, 0);
        AppTeste.inicia();
        if (modulos.length > 0) {
            AppTeste.modulos(modulos);
        }
        // a background task's failure shows in the test output (the app's handler hands on to a device-only one)
        Thread.setDefaultUncaughtExceptionHandler((thread, erro) -> erro.printStackTrace());
        return AppTeste.main;
    }

    static void produto(SQLiteDatabase db, String codigo, String descricao, String ean, double preco, double estoque) {
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EAN13, PRO_EMBALAGENS, PRO_QTDEEMBALAGEM, PRO_STATUS, PRO_CODIGOMARCA, PRO_CODIGOGRUPO, PRO_REFERENCIA, PRO_CORLEGENDANORMAL)"
                + " VALUES (?, ?, ?, ?, 'UN', 1, 'A', 'M1', 'G1', ?, 'AZ')", new Object[]{codigo, EMPRESA, descricao, ean, "REF-" + codigo});
        db.execSQL("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS, PRP_DESCONTONORMAL, PRP_DESCONTOFLEX, PRP_ACRESCIMOMAX)"
                + " VALUES (?, ?, 'UN', ?, ?, 5, 10, 3)", new Object[]{codigo, TABELA, EMPRESA, preco});
        db.execSQL("INSERT INTO GUA_ESTOQUEEMPRESA (ESE_ESTOQUE, ESE_EMPRESA, ESE_CODIGO, ESE_LOCAL) VALUES (?, ?, ?, 'L1')", new Object[]{estoque, EMPRESA, codigo});
    }

    public static void sql(String sql, Object... args) {
        AppTeste.banco().execSQL(sql, args);
    }

    /** Runs the main looper until the condition holds (background tasks post back to it), at most 10 s. */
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
