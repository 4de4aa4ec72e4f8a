/*
 * Drives the order list's row menu against a database seeded before each test, then checks what
 * each action produces: the intent it starts, the file it shares (read back as PDF text or
 * spreadsheet cells), the rows it writes, or the dialog it shows. Helpers open the list and drain
 * earlier screen starts, find a row by its text, and fire a menu entry through the PopupMenu taken
 * by reflection from the overflow's click listener. Other helpers pick dialog list entries, wait
 * for the next started screen and read single values from the database. Every test relies on the
 * before step's two orders for C1: 500, unsent, and 501, sent.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.faturamento.FaturamentoActivity;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.produto.AppProdutoTeste;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;

/**
 * Per-order actions from the order list's row menu (main menu → order list): e-mail the
 * order PDF in its three layouts, export its products to Excel with and without images, edit
 * (the entry up to the order entry), duplicate (for another client; the rule that refuses when
 * duplication is off), resend, invoices and the sales-suggestion PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoAcoesTest {

    /**
     * Runs before every test, so each test starts from the same two orders and the duplication
     * parameters switched on.
     */
    @Before
    public void dados() {
        AppProdutoTeste.abreApp();
        AppProdutoTeste.sql("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('1', 'BOLETO', '')");
        AppProdutoTeste.sql("INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES ('SAO PAULO', '3550308', 'SP')");
        // C2 is the client the duplication tests copy orders to; the orders below name C1, which
        // this step does not insert.
        AppProdutoTeste.sql("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_TIPOPESSOA)"
                + " VALUES ('C2', 'Cliente Dois', 'Cliente Dois', '44555666000199', 'A', 'J')");
        // Has no WHERE clause, so every client row, C1 included, gets the municipality inserted
        // above and is left unblocked.
        AppProdutoTeste.sql("UPDATE GUA_CLIENTES SET CLI_CODIGOMUNICIPIO = '3550308', CLI_BLOQUEADO = 'N'");
        // Blanks the commission code on every price row, not only on the seeded products.
        AppProdutoTeste.sql("UPDATE GUA_PRECOS SET PRP_CODIGOCOMISSAO = ''");
        parametro("PAR_REPLICARPEDIDO", "S");
        parametro("PAR_DUPLICACAOIDENTICA", "S");
        // Order 500 is typed but not sent; 501 is marked sent, which the resend and duplication
        // tests depend on.
        pedido("500", "N");
        pedido("501", "S");
    }

    /**
     * Inserts one header for C1 in company '01', dated today and valued 250. The status is ENVIADO
     * when enviado is "S" and DIGITADO otherwise, while HPC_ENVIADO stores the flag itself. The
     * header is followed by two items.
     */
    private static void pedido(String numero, String enviado) {
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO, HPC_CODCONDPGTO, HPC_TABELAPRECO, HPC_FORMAPAGAMENTO, HPC_DESCRICAOFRETE)"
                        + " VALUES ('01', ?, 'C1', ?, 250, date('now'), '1', '7', ?, 'N', 'N', 'A', '30', 'T1', '1', 'C')",
                numero, "S".equals(enviado) ? "ENVIADO" : "DIGITADO", enviado);
        // The two items add up to the header's value: 2 × 100.0 + 1 × 50.0 = 250. item[3] is bound
        // three times, as the sale, table and original price.
        for (Object[] item : new Object[][]{{"P1", "Arroz tipo 1", 2, 100.0}, {"P2", "Feijao preto", 1, 50.0}}) {
            AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO,"
                    + " HPI_QTDEVENDIDA, HPI_VALORVENDA, HPI_VALORTABELA, HPI_VALORORIGINAL, HPI_CODIGOCLIENTE, HPI_DTPEDIDO, HPI_CODEMBALAGEM, HPI_QTDEEMBALAGEM, HPI_DESCRICAOEMB, HPI_CODIGOTABELA)"
                    + " VALUES (?, ?, '1', '01', ?, ?, ?, ?, ?, 'C1', date('now'), 'UN', 1, 'UN', 'T1')", numero, item[0], item[1], item[2], item[3], item[3], item[3]);
        }
    }

    /** Sets a representative's parameter as the sync stores it and reloads the parameters. */
    private static void parametro(String coluna, Object valor) {
        // The column name is joined into the SQL text and only the value is bound; every
        // parameters row is updated.
        AppProdutoTeste.sql("UPDATE GUA_PARAMETROS SET " + coluna + " = ?", valor);
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppTeste.REPRESENTANTE, AppTeste.EMPRESA);
    }

    /**
     * Opens the order list from the main menu and waits until it shows exactly the two seeded
     * orders.
     */
    private static PedidoListActivity1 lista() {
        PedidoListActivity1 lista = AppTeste.abreMenu(R.id.menu_main_pedidos);
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertTrue(AppTeste.espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2));
        // Measures and lays the list out at 1080×1920 so that rows exist as child views for menu
        // and texto to search.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // the screens started before the list's actions stay in the shared queue
        while (shadowOf(lista).getNextStartedActivity() != null) ;
        while (shadowOf(lista).getNextStartedActivityForResult() != null) ;
        return lista;
    }

    /** Picks an entry of the order's row menu, as a tap on the row's overflow does. */
    private static void menu(PedidoListActivity1 lista, String numero, int item) {
        // Takes the first laid-out row whose text contains numero, so the number must be one no
        // other row's text contains.
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            if (texto(linha).contains(numero)) {
                // Runs the menu item's handler directly through the popup's menu, the same handler
                // a tap on the shown item would reach.
                popup(linha.findViewById(R.id.overflow)).getMenu().performIdentifierAction(item, 0);
                // Lets the work posted by the action run before the caller checks its outcome.
                AppTeste.idle();
                return;
            }
        }
        throw new AssertionError("no row for " + numero);
    }

    /**
     * Reaches the overflow's click listener through View's private mListenerInfo and
     * mOnClickListener fields, then returns the first field of that listener whose type is a
     * PopupMenu. If the listener holds no such field, the test fails with "no popup menu".
     */
    private static PopupMenu popup(View overflow) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(overflow);
            java.lang.reflect.Field click = listeners.getClass().getDeclaredField("mOnClickListener");
            click.setAccessible(true);
            Object listener = click.get(listeners);
            for (java.lang.reflect.Field f : listener.getClass().getDeclaredFields()) {
                if (PopupMenu.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (PopupMenu) f.get(listener);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no popup menu");
    }

    /**
     * Walks the view tree depth-first and joins the text of each TextView, each followed by '|';
     * views that are neither text nor groups add nothing. For example, a row holding "500" and
     * "DIGITADO" yields "500|DIGITADO|".
     */
    private static String texto(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texto(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Waits for a started screen, ignoring whether the wait timed out, and then pops it from the
     * queue. The assertion message describes the latest dialog, so a missing screen shows which
     * dialog was in the way.
     */
    private static Intent proximaTela(Activity tela) {
        AppTeste.espera(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent proxima = shadowOf(tela).getNextStartedActivity();
        assertNotNull(ultimoDialogo(), proxima);
        return proxima;
    }

    /**
     * Clicks the entry at posicao in the latest AlertDialog's list, using a view the dialog's own
     * adapter builds for that position.
     */
    private static void escolhe(int posicao) {
        ListView opcoes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opcoes.performItemClick(opcoes.getAdapter().getView(posicao, null, opcoes), posicao, posicao);
        AppTeste.idle();
    }

    /**
     * Builds a text for assertion messages: the dialog, whether it is showing, and its visible
     * text.
     */
    private static String ultimoDialogo() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "no dialog" : d + " " + d.isShowing() + " " + texto(d.getWindow().getDecorView());
    }

    /** The shared file behind the FileProvider's uri, under the app's storage root. */
    private static InputStream abre(Uri uri) throws Exception {
        // Searches the storage root first and then the external cache dir, following links, and
        // opens the first file whose name equals the uri's last segment. Only the name is
        // compared, so a same-named file elsewhere in those trees may be picked.
        for (File raiz : new File[]{new File(ApplicationPath.ROOT_PATH), GuaApp.getInstance().getExternalCacheDir()}) {
            try (java.util.stream.Stream<java.nio.file.Path> arquivos = java.nio.file.Files.walk(raiz.toPath(), java.nio.file.FileVisitOption.FOLLOW_LINKS)) {
                java.nio.file.Path arquivo = arquivos.filter(a -> a.getFileName().toString().equals(uri.getLastPathSegment())).findFirst().orElse(null);
                if (arquivo != null) return new java.io.FileInputStream(arquivo.toFile());
            }
        }
        throw new AssertionError(uri.toString());
    }

    private static String consulta(String sql, String... args) {
        try (Cursor c = AppTeste.banco().rawQuery(sql, args)) {
            // Returns the first column of the first row as a string, or null when the query
            // returns no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void emailDoPedidoNosTresLayoutsAbreOEscolhedorComOPdf() throws Exception {
        // Sets the PDF model parameter to 2 before the list opens.
        parametro("PAR_MODELOPDF", 2);
        PedidoListActivity1 lista = lista();

        // The three positions of the layout dialog's list are tried in turn, each run going
        // through the whole menu, dialog and chooser path again.
        for (int layout = 0; layout < 3; layout++) {
            menu(lista, "500", R.id.menu_pedido_email);
            escolhe(layout);
            // no product images: the PDF alone is attached
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            // The e-mail arrives wrapped in a chooser; the inner ACTION_SEND carries the PDF as
            // EXTRA_STREAM.
            Intent escolhedor = proximaTela(lista);
            assertEquals(Intent.ACTION_CHOOSER, escolhedor.getAction());
            Intent email = escolhedor.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("application/pdf", email.getType());
            Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
            // Only the first page is read; both item descriptions must appear on it in every
            // layout.
            String texto = PdfTextExtractor.getTextFromPage(new PdfReader(abre(pdf)), 1);
            assertTrue(layout + ": " + texto, texto.contains("Arroz tipo 1") && texto.contains("Feijao preto"));
        }
    }

    @Test
    public void exportaOsProdutosParaExcelSemEComImagens() throws Exception {
        // Sets the Excel model parameter to 2 before the list opens.
        parametro("PAR_MODELOEXCEL", 2);
        PedidoListActivity1 lista = lista();

        // Dialog position 0 exports without images and position 1 exports with them.
        for (int comImagens = 0; comImagens < 2; comImagens++) {
            menu(lista, "500", R.id.menu_pedido_exportar_produtos);
            escolhe(comImagens);

            Intent email = proximaTela(lista);
            while (Intent.ACTION_CHOOSER.equals(email.getAction())) email = email.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri xlsx = email.getParcelableExtra(Intent.EXTRA_STREAM);
            StringBuilder celulas = new StringBuilder();
            try (XSSFWorkbook wb = new XSSFWorkbook(abre(xlsx))) {
                for (org.apache.poi.ss.usermodel.Sheet folha : wb) {
                    for (org.apache.poi.ss.usermodel.Row row : folha) {
                        for (org.apache.poi.ss.usermodel.Cell cell : row) celulas.append(cell).append('|');
                    }
                }
            }
            assertTrue(celulas.toString(), celulas.indexOf("Arroz tipo 1") >= 0);
            // The "Imagem do produto" text must appear only in the export with images and be
            // absent from the one without.
            assertEquals(celulas.toString(), comImagens == 1, celulas.indexOf("Imagem do produto") >= 0);
        }
    }

    /**
     * Edit from the row menu: the loaded order goes to the price adjustment as an edit (not a duplication) and, the
     * adjustment's result handed back, opens in the order entry (the adjustment's own steps: AcoesPedidoTest).
     */
    @Test
    public void editarAbreOAjusteEDepoisOPedido() {
        PedidoListActivity1 lista = lista();
        menu(lista, "500", R.id.menu_pedido_editar);

        Intent intent = proximaTelaParaResultado(lista);
        assertEquals(AjustePrecoAcitivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so the check also fails when the extra is missing and not only when
        // it is true.
        assertFalse(intent.getBooleanExtra("extra_duplicacao", true));
        // what the adjustment returns when confirmed: RESULT_OK with its own intent, the order left in PedidoHolder
        shadowOf(lista).receiveResult(intent, Activity.RESULT_OK, intent);

        Intent pedido = proximaTela(lista);
        assertEquals(PedidoActivity.class.getName(), pedido.getComponent().getClassName());
        // The order entry gets the order number in extra_pedido, while its two items are read from
        // PedidoHolder and not from the intent.
        assertTrue(pedido.getBooleanExtra("extra_itens_on_hold", false));
        assertEquals("500", ((br.com.midatec.afv.dados.Pedido) pedido.getParcelableExtra("extra_pedido")).getNumeroPedidoERP());
        assertEquals(2, PedidoHolder.getData().getItens().size());
    }

    /**
     * Works like proximaTela but for screens started for a result, and returns the recorded
     * intent.
     */
    private static Intent proximaTelaParaResultado(Activity tela) {
        AppTeste.espera(() -> shadowOf(tela).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult proxima = shadowOf(tela).getNextStartedActivityForResult();
        assertNotNull(ultimoDialogo(), proxima);
        return proxima.intent;
    }

    /** The copy of an invoiced order is a new order: the order list shows it as not sent. */
    @Test
    public void duplicaParaOutroClienteGravaACopia() {
        // Marks 501 as invoiced before the list loads, so the copy is made from an invoiced order.
        AppProdutoTeste.sql("UPDATE GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = 'FATURADO' WHERE HPC_NUMPEDIDOEMP = '501'");
        PedidoListActivity1 lista = lista();
        menu(lista, "501", R.id.menu_pedido_duplicar_cliente);

        Intent selecao = proximaTelaParaResultado(lista);
        assertEquals(ClienteListActivity.class.getName(), selecao.getComponent().getClassName());
        Cliente c2 = ClienteRep.getInstance(lista).getByParam(0, "C2");
        // Answers the client picker as if C2 had been chosen, passing it under "cliente_result".
        shadowOf(lista).receiveResult(selecao, Activity.RESULT_OK, new Intent().putExtra("cliente_result", c2));

        // Waits until C2 has two unsent item rows, meaning both items of 501 were copied.
        assertTrue(ultimoDialogo(), AppTeste.espera(() ->
                "2".equals(consulta("SELECT COUNT(*) FROM GUA_HISTPEDITENS JOIN GUA_HISTPEDCAB ON HPC_NUMPEDIDOEMP = HPI_NUMPEDIDOEMP"
                        + " WHERE HPC_CODIGOCLIENTE = 'C2' AND HPC_ENVIADO = 'N'"))));
        // Exactly one copy for Cliente Dois must be listed, and it must be listed as not sent.
        assertEquals(java.util.List.of("NAO ENVIADO"), statusDasCopias());
    }

    /** The order list's statuses of the copies made for Cliente Dois. */
    private static java.util.List<String> statusDasCopias() {
        // Opens a fresh list and waits for three orders: the two seeded ones plus the single copy.
        PedidoListActivity1 nova = AppTeste.abreMenu(R.id.menu_main_pedidos);
        RecyclerView rv = nova.findViewById(R.id.pedido_list);
        assertTrue(AppTeste.espera(() -> rv.getAdapter().getItemCount() == 3));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        java.util.List<String> copias = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Collects the status text of each laid-out row whose text contains "Cliente Dois".
            if (texto(rv.getChildAt(i)).contains("Cliente Dois")) copias.add(((TextView) rv.getChildAt(i).findViewById(R.id.pedidos_status)).getText().toString());
        }
        return copias;
    }

    /** With the header adjusted, the copy of an invoiced order saved from the order entry is listed as not sent; the source stays invoiced. */
    @Test
    public void duplicaComAjusteDoCabecalhoGravaACopiaNaoEnviada() {
        // Turning identical duplication off makes the copy go through the header adjustment
        // screen.
        parametro("PAR_DUPLICACAOIDENTICA", "N");
        AppProdutoTeste.sql("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME, TRA_TIPOFRETE) VALUES ('1', 'Transportadora Um', '')");
        // Gives 501 a carrier that the header screen will show.
        AppProdutoTeste.sql("UPDATE GUA_HISTPEDCAB SET HPC_STATUSPEDIDO = 'FATURADO', HPC_TRANSPORTADORA = '1' WHERE HPC_NUMPEDIDOEMP = '501'");
        // as the sync stores them: the table open to full-price place 1 and to any state, payment, term and freight; the sale type's companies ';'-terminated
        AppProdutoTeste.sql("UPDATE GUA_CABTABPRECO SET PRC_PRACA = '1', PRC_RELACAOUF = '', PRC_COBRANCASPERM = '', PRC_PRAZOSPERMITIDO = '', PRC_TIPOSFRETE = ''");
        AppProdutoTeste.sql("UPDATE GUA_TIPOPEDIDO SET TPP_EMPRESA = '01;'");
        PedidoListActivity1 lista = lista();
        menu(lista, "501", R.id.menu_pedido_duplicar_cliente);
        Intent selecao = proximaTelaParaResultado(lista);
        shadowOf(lista).receiveResult(selecao, Activity.RESULT_OK, new Intent().putExtra("cliente_result", ClienteRep.getInstance(lista).getByParam(0, "C2")));
        // This is the header adjustment's intent. Robolectric records started screens without
        // launching them, so the test builds each one itself from its recorded intent.
        Intent pedida = proximaTelaParaResultado(lista);
        // the spinners report a selection as a device does (once, when it changes), or the header's condition re-selects itself forever
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AjustaCabecalhoActivity cabecalho;
        try {
            cabecalho = Robolectric.buildActivity(AjustaCabecalhoActivity.class, pedida).setup().get();
            AppTeste.idle();
            cabecalho.findViewById(R.id.fab_aplicar).performClick();
            AppTeste.idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // Forwards the header screen's own result code and data to the list, as the system would.
        shadowOf(lista).receiveResult(pedida, shadowOf(cabecalho).getResultCode(), shadowOf(cabecalho).getResultIntent());
        Intent ajustePedido = proximaTelaParaResultado(lista);
        AjustePrecoAcitivity ajuste = Robolectric.buildActivity(AjustePrecoAcitivity.class, ajustePedido).setup().get();
        // Waits for the progress view to go before confirming, so the confirm acts on a loaded
        // adjustment.
        AppTeste.espera(() -> ajuste.findViewById(R.id.ajuste_progress).getVisibility() != View.VISIBLE);
        shadowOf(ajuste).clickMenuItem(R.id.action_confirmar);
        assertTrue(AppTeste.espera(ajuste::isFinishing));
        shadowOf(lista).receiveResult(ajustePedido, shadowOf(ajuste).getResultCode(), shadowOf(ajuste).getResultIntent());
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, proximaTela(lista)).setup().get();
        AppTeste.idle();
        // Clears what the order entry started while opening, so proximaTela later gets the screen
        // the save button starts.
        shadowOf(tela).clearNextStartedActivities();
        androidx.viewpager.widget.ViewPager paginas = tela.findViewById(R.id.container);
        // Moves through pages 1 to 3 of the order entry before saving.
        for (int pagina = 1; pagina <= 3; pagina++) {
            paginas.setCurrentItem(pagina);
            AppTeste.idle();
        }
        tela.findViewById(R.id.fab).performClick();
        Intent promocoes = proximaTela(tela);
        // Answers the promotions screen with RESULT_OK and empty data, after which the order entry
        // is expected to finish.
        shadowOf(tela).receiveResult(promocoes, Activity.RESULT_OK, new Intent());
        assertTrue(ultimoDialogo(), AppTeste.espera(tela::isFinishing));

        assertEquals(java.util.List.of("NAO ENVIADO"), statusDasCopias());
        // The source order keeps its FATURADO status after the copy is saved.
        assertEquals("FATURADO", consulta("SELECT HPC_STATUSPEDIDO FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = '501'"));
    }

    /** Duplicated for another client with its header adjusted and open terms on: the header's open-terms field asks the terms. */
    @Test
    public void duplicaComAjusteDoCabecalhoECampoDoPrazoAbertoPedeOsPrazos() {
        parametro("PAR_DUPLICACAOIDENTICA", "N");
        // Turns open payment terms on along with the header adjustment.
        parametro("PAR_PRAZOABERTO", "S");
        PedidoListActivity1 lista = lista();
        menu(lista, "501", R.id.menu_pedido_duplicar_cliente);
        Intent selecao = proximaTelaParaResultado(lista);
        shadowOf(lista).receiveResult(selecao, Activity.RESULT_OK, new Intent().putExtra("cliente_result", ClienteRep.getInstance(lista).getByParam(0, "C2")));
        AjustaCabecalhoActivity cabecalho = Robolectric.buildActivity(AjustaCabecalhoActivity.class, proximaTelaParaResultado(lista)).setup().get();
        AppTeste.idle();
        androidx.fragment.app.FragmentManager dialogos = cabecalho.getSupportFragmentManager();
        // If the terms dialog opened on its own at start-up, it is dismissed here, so the final
        // lookup shows that the field's click opened it.
        if (dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG) != null) {
            ((androidx.fragment.app.DialogFragment) dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG)).dismissNow();
        }
        ((com.google.android.material.textfield.TextInputLayout) cabecalho.findViewById(R.id.input_condicao_aberta)).getEditText().performClick();
        AppTeste.idle();
        assertNotNull(dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG));
    }

    @Test
    public void naoDuplicaPedidoComItemLiberadoPorSenha() {
        // Marks item P2 of 501 as entered with a password, which must block a plain duplication.
        AppProdutoTeste.sql("UPDATE GUA_HISTPEDITENS SET HPI_DIGITOUSENHA = 'S' WHERE HPI_NUMPEDIDOEMP = '501' AND HPI_CODIGOPRODUTO = 'P2'");
        PedidoListActivity1 lista = lista();
        menu(lista, "501", R.id.menu_pedido_duplicar);

        assertTrue(ultimoDialogo(), AppTeste.espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && texto(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(lista.getString(R.string.msg_duplicar_limite_desc_acr))));
        // No header was added: only the two seeded orders remain.
        assertEquals("2", consulta("SELECT COUNT(*) FROM GUA_HISTPEDCAB"));
    }

    @Test
    public void reenviaSoPedidoJaEnviado() {
        PedidoListActivity1 lista = lista();
        // Both orders are asked to be resent, but only 501 was already sent.
        menu(lista, "501", R.id.menu_pedido_reenviar);
        menu(lista, "500", R.id.menu_pedido_reenviar);

        assertEquals("S", consulta("SELECT HPC_RECUPERAR FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = '501'"));
        // Checked with assertFalse instead of comparing with a value, because the unsent order's
        // column may be null.
        assertFalse("S".equals(consulta("SELECT HPC_RECUPERAR FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = '500'")));
    }

    @Test
    public void faturamentosAbremAsNotasDoPedido() {
        // Invoice 4455 belongs to order 501; 9999 belongs to order 777, which was never seeded,
        // and must not be listed.
        AppProdutoTeste.sql("INSERT INTO GUA_FATURAMENTOS (FAT_NOTAFISCAL, FAT_PEDIDO, FAT_EMPRESA, FAT_CLIENTE, FAT_EMISSAO, FAT_VRTOTAL)"
                + " VALUES ('4455', '501', '01', 'C1', date('now'), 250)");
        AppProdutoTeste.sql("INSERT INTO GUA_FATURAMENTOS (FAT_NOTAFISCAL, FAT_PEDIDO, FAT_EMPRESA, FAT_CLIENTE, FAT_EMISSAO, FAT_VRTOTAL)"
                + " VALUES ('9999', '777', '01', 'C1', date('now'), 10)");
        PedidoListActivity1 lista = lista();
        menu(lista, "501", R.id.menu_pedido_ver_faturamentos);

        Intent intent = proximaTela(lista);
        assertEquals(FaturamentoActivity.class.getName(), intent.getComponent().getClassName());
        FaturamentoActivity notas = Robolectric.buildActivity(FaturamentoActivity.class, intent).setup().get();
        RecyclerView rv = notas.findViewById(R.id.recycler_faturamentos);
        assertTrue(texto(rv), AppTeste.espera(() -> texto(rv).contains("4455")));
        assertFalse(texto(rv).contains("9999"));
    }

    @Test
    public void sugestaoDeVendaGeraOPdf() throws Exception {
        // Deletes any earlier file first, so the non-empty check below can only pass on a file
        // written by this run.
        File pdf = new File(ApplicationPath.getInstance().envioFolder(), "Sugestao.pdf");
        pdf.delete();
        PedidoListActivity1 lista = lista();
        menu(lista, "500", R.id.menu_pedido_sugestao);

        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.et_s1)).setText("10");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the dialog has closed and the PDF has been written with some content.
        assertTrue(AppTeste.espera(() -> !ShadowDialog.getLatestDialog().isShowing() && pdf.length() > 0));
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(texto, texto.contains("Arroz tipo 1"));
    }
}
