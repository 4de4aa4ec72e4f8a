package br.com.midatec.afv.pedido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.app.ResolveBancoActivity;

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

    /**
     * The app's first start on a fresh device (the gate makes the folders and the template database
     * and asks for the first sync), the data the first sync leaves, then the app started again: the
     * gate resolves that database and loads the representative's parameters.
     */
    static ActivityController<GuaMainActivity> abreApp() {
        AppTeste.novoProcesso();
        inicia();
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
                + " VALUES (?, 'VENDA', 'S', 'N', 'N', ?, 'N', 'N', '0')", new Object[]{TIPO_VENDA, EMPRESA + ";"});
        db.close();
        ActivityController<GuaMainActivity> main = inicia();
        if (main.get().isFinishing()) throw new IllegalStateException("the database gate did not pass");
        return main;
    }

    /** Starts the launcher and its database gate, and hands the gate's result back to it. */
    private static ActivityController<GuaMainActivity> inicia() {
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        Intent resolve = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup().get();
        AppTeste.idle();
        shadowOf(main.get()).receiveResult(resolve, shadowOf(gate).getResultCode(), shadowOf(gate).getResultIntent());
        AppTeste.idle();
        // The start's own screens stay in the shared queue of started activities; the tests read what comes after.
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        return main;
    }

    /** Opens an entry of the main screen's menu and returns the screen it starts. */
    static <T extends Activity> T menu(ActivityController<GuaMainActivity> main, int item, Class<T> tela) {
        shadowOf(main.get()).clickMenuItem(item);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        if (!tela.getName().equals(intent.getComponent().getClassName())) throw new IllegalStateException(intent.toString());
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        AppTeste.idle();
        return aberta;
    }

    static SQLiteDatabase banco() {
        return SQLiteDatabase.openDatabase(ApplicationPath.ROOT_PATH + "Orvalis/Banco/bancomovel", null, SQLiteDatabase.OPEN_READWRITE);
    }

    static void cliente(String codigo, String razao, String cnpj) {
        SQLiteDatabase db = banco();
        db.execSQL("DELETE FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE = ?", new Object[]{codigo});
        db.execSQL("DELETE FROM GUA_MUNICIPIOS WHERE MUN_CODIGOMUNICIPIO = '3550308'");
        db.execSQL("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES ('SAO PAULO', '3550308', 'SP')");
        db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_CODIGOMUNICIPIO, CLI_TIPOPESSOA)"
                + " VALUES (?, ?, ?, ?, 'A', '3550308', 'J')", new Object[]{codigo, razao, razao, cnpj});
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

    /**
     * abreApp() with the client C1 (terms up to 90 days) and its typed (not sent) order 1002: payment form 01, term 001,
     * table T1, two items (2 x 10.00 and 3 x 5.00); forms 01/02, terms 001/002 and tables T1/T2 to choose from.
     */
    static ActivityController<GuaMainActivity> abreComPedido() {
        ActivityController<GuaMainActivity> main = abreApp();
        // the system creates the manifest's providers with the app (Picasso takes its context there)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        cliente("C1", "Cliente Um", "11222333000181");
        pedido("1002", "C1", "DIGITADO", 35.0, "N");
        SQLiteDatabase db = banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_PRAZOMAXIMO = 90, CLI_ENVIADO = 'S', CLI_ULTIMACOMPRA = date('now', '-2 years'), CLI_REPRESENTANTE = ?",
                new Object[]{REPRESENTANTE});
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('01', 'BOLETO', ''), ('02', 'DEPOSITO', '')");
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_PRAZOMEDIO, CPG_PARCELAS, CPG_CONDICAOVENDA, CPG_INDICECONDPAGTO)"
                + " VALUES ('001', '30 DIAS', 30, 1, '001', 1), ('002', '30/60', 45, 2, '002', 1)");
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA, PRC_PRACA, PRC_RELACAOUF, PRC_COBRANCASPERM, PRC_PRAZOSPERMITIDO, PRC_RELACAOREGIAO)"
                + " VALUES ('T1', 'TABELA UM', '01', '', '', '', '', ''), ('T2', 'TABELA DOIS', '01', '', '', '', '', '')");
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_DESCRICAOFRETE = 'C', HPC_FORMAPAGAMENTO = '01', HPC_CODCONDPGTO = '001', HPC_TABELAPRECO = 'T1' WHERE HPC_NUMPEDIDOEMP = '1002'");
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES ('P1', '01', 'CANETA'), ('P2', '01', 'LAPIS')");
        for (Object[] item : new Object[][]{{"P1", "CANETA", 2, 10.0, 1}, {"P2", "LAPIS", 3, 5.0, 2}}) {
            db.execSQL("INSERT INTO GUA_HISTPEDITENS (HPI_CODIGOEMPRESA, HPI_NUMPEDIDOEMP, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOCLIENTE, HPI_CODIGOPRODUTO,"
                    + " HPI_DESCRICAOPRODUTO, HPI_QTDEVENDIDA, HPI_VALORVENDA, HPI_VALORTABELA, HPI_VALORORIGINAL, HPI_SEQUENCIADIGITA)"
                    + " VALUES ('01', '1002', ?, 'C1', ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{TIPO_VENDA, item[0], item[1], item[2], item[3], item[3], item[3], item[4]});
        }
        db.close();
        return main;
    }

    /** A payment form and term, the price table T1 and two products with prices and stock; the sale type uses the table. */
    static void catalogo() {
        SQLiteDatabase db = banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_UTILIZATABELAPRECO = 'S'");
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_ALTTABPRECO = 'S', CLI_TRANSPORTADORA = '1'");
        db.execSQL("UPDATE GUA_EMPRESAFAT SET EMP_DECIMAIS = 2");
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS, FPG_PRACA) VALUES ('1', 'Boleto', '', '')");
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_INDICECONDPAGTO, CPG_PARCELAS, CPG_APLICAAFV) VALUES ('30', '30 dias', 1, 1, 'S')");
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA, PRC_PRACA, PRC_RELACAOUF, PRC_COBRANCASPERM, PRC_PRAZOSPERMITIDO)"
                + " VALUES ('T1', 'Tabela Um', ?, '1', '', '', '')", new Object[]{EMPRESA});
        db.execSQL("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME, TRA_TIPOFRETE) VALUES ('1', 'Transportadora Um', '')");
        db.execSQL("INSERT INTO GUA_COMISSAO (COM_CODIGOCOMISSAO, COM_TIPOCOMISSAO, COM_COMISSAO) VALUES ('C5', 'N', 5)");
        produto(db, "P1", "Arroz tipo 1", 100.0, 10);
        produto(db, "P2", "Feijao preto", 50.0, 10);
        db.close();
        // Robolectric does not start PicassoProvider, which gives Picasso its context on a device
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(GuaApp.getInstance()).build());
        } catch (IllegalStateException jaDefinido) {
            // set by an earlier test in this JVM
        }
    }

    static void produto(SQLiteDatabase db, String codigo, String descricao, double preco, double estoque) {
        db.execSQL("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO, PRO_EMBALAGENS, PRO_QTDEEMBALAGEM, PRO_STATUS, PRO_CODIGOMARCA, PRO_CODIGOGRUPO, PRO_CORLEGENDANORMAL)"
                + " VALUES (?, ?, ?, 'UN;1;1;1;N', 1, 'A', 'M1', 'G1', 'AZ')", new Object[]{codigo, EMPRESA, descricao});
        db.execSQL("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS, PRP_DESCONTONORMAL, PRP_DESCONTOFLEX, PRP_ACRESCIMOMAX, PRP_CODIGOCOMISSAO, PRP_ALTERAPRECO)"
                + " VALUES (?, 'T1', 'UN', ?, ?, 5, 10, 3, 'C5', 'S')", new Object[]{codigo, EMPRESA, preco});
        db.execSQL("INSERT INTO GUA_ESTOQUEEMPRESA (ESE_ESTOQUE, ESE_EMPRESA, ESE_CODIGO, ESE_LOCAL) VALUES (?, ?, ?, 'L1')", new Object[]{estoque, EMPRESA, codigo});
    }

    /**
     * A new order for the client as the app starts it (PedidoStarter's intent), its header filled by
     * picking the payment form, term and table the spinners offer, and the FAB moving on to the items page.
     */
    static PedidoActivity pedidoNaPaginaDeItens(String cliente) {
        br.com.midatec.afv.dados.Cliente dados = br.com.midatec.afv.persistence.ClienteRep.getInstance(GuaApp.getInstance()).getById(cliente);
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        PedidoStarter.build(dados).start(host);
        Intent[] aberta = new Intent[1];
        espera(() -> (aberta[0] = shadowOf(host).getNextStartedActivity()) != null);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, aberta[0]).setup().get();
        AppTeste.idle();
        for (int id : new int[]{br.com.midatec.afv.R.id.spinner_forma, br.com.midatec.afv.R.id.spinner_condicao, br.com.midatec.afv.R.id.spinner_tabela_preco}) {
            br.com.midatec.guaranilib.view.MaterialSpinner<Object> spinner = tela.findViewById(id);
            spinner.setSelection(spinner.getAdapter().getItem(0));
            // what the spinner reports after its layout pass on a device
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, spinner.getSelectedItemPosition(), 0);
            AppTeste.idle();
        }
        tela.findViewById(br.com.midatec.afv.R.id.fab).performClick();
        AppTeste.idle();
        return tela;
    }

    /** The items page's FAB opens the order catalogue; its row for the product opens the item editor, which loads it. */
    static ItemPedidoActivity editor(PedidoActivity tela, String descricao) {
        tela.findViewById(br.com.midatec.afv.R.id.fab).performClick();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        br.com.midatec.afv.produto.ProdutoCatalogoActivity catalogo = Robolectric.buildActivity(br.com.midatec.afv.produto.ProdutoCatalogoActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView lista = catalogo.findViewById(br.com.midatec.afv.R.id.recycler_produtos_catalogo);
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        mede(lista);
        linha(lista, descricao).performClick();
        Intent item = shadowOf(catalogo).getNextStartedActivityForResult().intent;
        ItemPedidoActivity editor = Robolectric.buildActivity(ItemPedidoActivity.class, item).setup().get();
        if (!espera(() -> editor.getPresenter().isItemLoaded() && editor.getPresenter().mProduto != null)) {
            throw new IllegalStateException("the item editor did not load " + descricao);
        }
        return editor;
    }

    /** Types quantity and discount and taps save (the editor saves 300 ms later). */
    static void salvaItem(ItemPedidoActivity editor, String quantidade, String desconto) {
        ((android.widget.EditText) editor.findViewById(br.com.midatec.afv.R.id.input_quantidade)).setText(quantidade);
        AppTeste.idle();
        if (desconto != null) {
            android.widget.EditText campo = ((com.google.android.material.textfield.TextInputLayout) editor.findViewById(br.com.midatec.afv.R.id.input_desconto)).getEditText();
            campo.requestFocus();
            campo.setText(desconto);
            AppTeste.idle();
        }
        shadowOf(editor).clickMenuItem(br.com.midatec.afv.R.id.action_salvar_item);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppTeste.idle();
    }

    /** The list's row showing the text. */
    static android.view.View linha(android.view.ViewGroup lista, String texto) {
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (mostra(lista.getChildAt(i), texto)) return lista.getChildAt(i);
        }
        throw new IllegalStateException("no row shows " + texto);
    }

    private static boolean mostra(android.view.View view, String texto) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(texto)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (mostra(((android.view.ViewGroup) view).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    static void mede(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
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

    /**
     * Waits until the app's AsyncTasks (the order's totals, for one) have ended and hands their results to the screen,
     * so a task a test started posts nothing into the next test's main looper.
     */
    static void terminaTarefas() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        espera(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        AppTeste.idle();
    }

    /** AppTeste.idle(); kept for AppModulosTeste. */
    /** Runs the main looper until the condition holds (background tasks post back to it), at most 10 s. */
    static boolean espera(java.util.function.BooleanSupplier condicao) {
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
