/*
 * Runs the client list inside the whole app under Robolectric: the database is seeded through
 * AppClienteTeste, the main activity is opened, and views, menus and dialogs are driven as a user
 * would. The helper app builds one shared seed of three clients, and each test can put its own
 * rows ahead of it. The list loads through a fragment tagged CarregaClientesTask.TAG, so
 * esperaLista polls until that fragment is gone and the shown codes match. acaoDaLinha and
 * confirma perform the taps on row popups and alert dialogs that several tests share. Some tests
 * set global Param values and system properties before opening screens that read them.
 */
package br.com.midatec.afv.cliente;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static br.com.midatec.afv.cliente.AppClienteTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.dados.Cliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The client list opened from the main menu: text search, the balloon filters, the sort/status
 * dialog, the row menu, and the pick mode that hands the chosen client back to its caller.
 */
@Config(application = GuaApp.class, shadows = br.com.midatec.afv.mapa.MapsActivityTest.Geocodificador.class)
@RunWith(RobolectricTestRunner.class)
public class ClienteListActivityTest {

    /**
     * Extra statements go first in the list, so a test's own clients or rows sit ahead of the
     * shared seed in the array passed to AppClienteTeste.abreApp, which returns the main
     * activity's controller.
     */
    private static ActivityController<GuaMainActivity> app(Object[]... mais) {
        List<Object[]> sql = new ArrayList<>(java.util.Arrays.asList(mais));
        sql.addAll(java.util.Arrays.asList(
                cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"),
                cliente("C2", "Padaria Beta", "22.222.222/0001-91", "I"),
                cliente("C3", "Loja Gama", "33.333.333/0001-91", "A"),
                sql("UPDATE GUA_CLIENTES SET CLI_BLOQUEADO = 'S', CLI_CODIGOGRUPOCLIENTE = 'G1' WHERE CLI_CODIGOCLIENTE = 'C3'"),
                sql("UPDATE GUA_CLIENTES SET CLI_TELEFONE = '1133334444', CLI_CODIGOMUNICIPIO = '3509502' WHERE CLI_CODIGOCLIENTE = 'C1'"),
                sql("INSERT INTO GUA_MUNICIPIOS (MUN_CODIGOMUNICIPIO, MUN_NOME, MUN_ESTADO) VALUES ('3509502', 'CAMPINAS', 'SP')"),
                sql("INSERT INTO GUA_GRUPOS (PRG_CODIGO, PRG_DESCRICAO, PRG_TIPO) VALUES ('G1', 'Supermercados', 'C')"),
                sql("INSERT INTO GUA_LIMITECREDITO (LIM_CODIGOCLIENTE, LIM_LIMITECREDITO, LIM_LIMITEDISPONIVEL, LIM_VRVENCIDO) VALUES ('C1', 1500, 1200, 0)"),
                sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO) VALUES ('01', '100', 'C1', 'F', 50, date('now'), '1', '7', 'S')"),
                sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTVENCIMENTO, TIT_VALORORIGINAL)"
                        + " VALUES ('C2', '900', '1', date('now', '-30 days'), 80)")));
        return AppClienteTeste.abreApp(sql.toArray(new Object[0][]));
    }

    /** The client codes the list shows, in order. */
    private static List<String> codigos(ClienteListActivity lista) {
        // The RecyclerView is measured and laid out by hand at 480 by 4000 pixels so that the
        // small lists here get a view holder for every adapter position before they are read.
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> codigos = new ArrayList<>();
        // Each row's title_codigo text is read in adapter order, which is the order the user sees.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            codigos.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_codigo)).getText().toString());
        }
        return codigos;
    }

    /**
     * Waits for both conditions together: no load fragment, and the visible codes equal to the
     * expected ones. With no expected codes, it waits for an empty list. It returns a fresh read
     * whether or not the wait succeeded, so the caller's assertEquals shows the actual codes on
     * failure.
     */
    static List<String> esperaLista(ClienteListActivity lista, String... esperados) {
        List<String> lidos = new ArrayList<>(java.util.Arrays.asList(esperados));
        espera(() -> lista.getSupportFragmentManager().findFragmentByTag(CarregaClientesTask.TAG) == null
                && codigos(lista).equals(lidos));
        return codigos(lista);
    }

    @Test
    public void buscaBaloesFiltroEMenuDaLinha() {
        ActivityController<GuaMainActivity> main = app();
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();

        // Opens on the first balloon: clients with orders.
        assertEquals(List.of("C1"), esperaLista(lista, "C1"));

        // Text search (name, code, CNPJ digits...).
        ((SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("beta", true);
        // The query "beta" matches only C2's name.
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));

        // Balloons: defaulters (overdue títulos), blocked, all.
        lista.findViewById(R.id.btn_possuem_regra).performClick();
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));
        lista.findViewById(R.id.btn_inadimplentes).performClick();
        // C3, the only client the seed marks as blocked, is the one this balloon shows.
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick();
        // This balloon lists all three clients, C3 first, so positions 1 and 2 below are C1 and
        // C2.
        assertEquals(List.of("C3", "C1", "C2"), esperaLista(lista, "C3", "C1", "C2"));
        // The overdue total shows only on the row of the client with overdue títulos.
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        // C1 at position 1 has no overdue title, so its total is hidden. C2 at position 2 has the
        // title due thirty days ago, so its total is visible.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.valor_totalvencido).getVisibility());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.valor_totalvencido).getVisibility());

        // Filter dialog: only inactive clients.
        shadowOf(lista).clickMenuItem(R.id.menu_filter);
        // idle lets the dialog opened by the menu click be committed before it is looked up by the
        // DialogFiltro class-name tag.
        idle();
        DialogFragment filtro = (DialogFragment) lista.getSupportFragmentManager().findFragmentByTag(
                br.com.midatec.afv.cliente.filtro.DialogFiltro.class.getName());
        RecyclerView status = filtro.getDialog().findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED specs, so every status row is laid out and position 1
        // has a holder to click.
        status.measure(0, 0);
        status.layout(0, 0, 480, 1000);
        status.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Inativos"
        filtro.getDialog().findViewById(R.id.bt_save).performClick();
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));

        // Row menu: the client's credit analysis.
        acaoDaLinha(lista, 0, R.id.actionAnaliseCredito);
        // getNextStartedActivity removes the intent from Robolectric's queue, so this reads the
        // activity that the row action just started.
        Intent financeiro = shadowOf(lista).getNextStartedActivity();
        assertEquals(FinanceiroActivity.class.getName(), financeiro.getComponent().getClassName());
        assertEquals("C2", ((Cliente) financeiro.getParcelableExtra("extra_codigo_cliente")).getCodigoCliente());
    }

    /** Picks an entry of the row's popup menu, as a tap on the row's menu button and then on the entry does. */
    static void acaoDaLinha(ClienteListActivity lista, int posicao, int acao) {
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        View botao = rv.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.imageViewOpcoes);
        // The click builds and shows the popup. The popup object is then taken back out of the
        // same click listener.
        botao.performClick();
        try {
            View.OnClickListener abre = shadowOf(botao).getOnClickListener();
            // val$popup is the popup variable captured by the button's anonymous click listener.
            // If that listener stops capturing a variable named popup, getDeclaredField fails and
            // the helper throws IllegalStateException.
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$popup");
            campo.setAccessible(true);
            androidx.appcompat.widget.PopupMenu popup = (androidx.appcompat.widget.PopupMenu) campo.get(abre);
            // The entry must be visible for this row before it is triggered, so a hidden action
            // fails here instead of being run anyway.
            assertTrue(popup.getMenu().findItem(acao).isVisible());
            popup.getMenu().performIdentifierAction(acao, 0);
            popup.dismiss();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // idle runs what the action posted to the main looper, such as starting an activity or a
        // load.
        idle();
    }

    /** Row menu → "Histórico comercial": the order list of the client's CNPJ (the client's, formatted; imported orders carry none), no other client's. */
    @Test
    public void historicoComercialListaOsPedidosDoCliente() {
        ActivityController<GuaMainActivity> main = app();
        // A second order is added, for C2 with an empty client CNPJ. C1's history must still count
        // one order and show number 100, C1's seeded order.
        AppClienteTeste.executa("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_CNPJCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO,"
                + " HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO) VALUES ('01', '200', 'C2', '', 'F', 30, date('now'), '1', '7', 'S')");
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        ((SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("alfa", true);
        esperaLista(lista, "C1");
        acaoDaLinha(lista, 0, R.id.actionHistorico);

        // The order list started by the row action is built through AppClienteTeste.inicia from
        // the list activity.
        br.com.midatec.afv.pedido.PedidoListActivity1 pedidos = AppClienteTeste.<br.com.midatec.afv.pedido.PedidoListActivity1>inicia(lista).get();
        TextView total = pedidos.findViewById(R.id.pedido_list_total);
        // The total text fills in after the orders load, so it is polled until it is non-empty
        // before being read.
        assertTrue(espera(() -> !total.getText().toString().isEmpty()));
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("1 pedidos"));
        RecyclerView rv = pedidos.findViewById(R.id.pedido_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        // getChildAt(0) is the first laid-out row. Its number, 100, is the order the seed gives
        // C1.
        assertEquals("100", ((TextView) rv.getChildAt(0).findViewById(R.id.pedidos_numero)).getText().toString());
    }

    @Test
    public void modoSelecaoDevolveOClienteEscolhido() {
        ActivityController<GuaMainActivity> main = app();
        // The enum is cast to Parcelable to pick that putExtra overload. The initial search "gama"
        // makes the list open already narrowed to C3.
        Intent intent = new Intent(main.get(), ClienteListActivity.class)
                .putExtra(ClienteListActivity.EXTRA_SELECT_MODE, (android.os.Parcelable) ModeListCliente.SELECAO)
                .putExtra(ClienteListActivity.EXTRA_SEARCH, "gama");
        // The activity is built straight from the intent, not from the main menu, as a caller
        // asking for a pick would start it.
        ClienteListActivity lista = Robolectric.buildActivity(ClienteListActivity.class, intent).setup().get();
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));

        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        // In pick mode, a row tap finishes the list with RESULT_OK and returns the client under
        // RESULT_CLIENTE, instead of opening the details.
        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        Cliente escolhido = shadowOf(lista).getResultIntent().getParcelableExtra(ClienteListActivity.RESULT_CLIENTE);
        assertEquals("C3", escolhido.getCodigoCliente());
    }

    /** Confirms the alert dialog on screen. */
    static void confirma() {
        // ShadowDialog keeps the latest dialog shown. The AppCompat and platform AlertDialog
        // classes are unrelated types, so each gets its own cast before the same positive-button
        // click.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    @Test
    public void novoClienteValidaOCnpjAchaOExistenteEConsultaOsDemais() throws Exception {
        // A local HTTP server answers CNPJ lookups with one registered company. Its port goes into
        // the afv.url.cnpj system property, and the finally block stops the server and clears the
        // property so later tests do not see them.
        standin.CnpjLookupStandIn receita = new standin.CnpjLookupStandIn();
        java.util.Map<String, String> empresa = new java.util.HashMap<>();
        empresa.put("nome", "PADARIA CENTRAL LTDA");
        empresa.put("fantasia", "PADARIA CENTRAL");
        empresa.put("municipio", "CAMPINAS");
        empresa.put("uf", "SP");
        receita.register("45.678.901/0001-75", empresa);
        int porta = receita.start(0);
        System.setProperty("afv.url.cnpj", "http://127.0.0.1:" + porta + "/v1/cnpj/");
        try {
            ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(), R.id.menu_main_clientes).get();
            esperaLista(lista, "C1");
            io.github.yavski.fabspeeddial.FabSpeedDial fab = lista.findViewById(R.id.fab_dial_menu);

            // An invalid CNPJ keeps OK disabled; a registered one shows that client in the list.
            fab.openMenu();
            fab.findViewById(R.id.menu_cadastro_pre).performClick();
            idle();
            DialogAdicionaCliente dialogo = (DialogAdicionaCliente) lista.getSupportFragmentManager().findFragmentByTag(DialogAdicionaCliente.class.getName());
            androidx.appcompat.app.AlertDialog alerta = (androidx.appcompat.app.AlertDialog) dialogo.getDialog();
            android.widget.EditText cnpj = alerta.findViewById(R.id.edit_cgccpf);
            // Only the last digit differs from the valid 45.678.901/0001-75 used later, and with
            // this value the OK button stays disabled.
            cnpj.setText("45.678.901/0001-76");
            assertTrue(!alerta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
            // This is C3's seeded CNPJ. Confirming it shows C3 in the list rather than starting a
            // registration.
            cnpj.setText("33.333.333/0001-91");
            alerta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(List.of("C3"), esperaLista(lista, "C3"));

            // An unknown one is looked up and opens the pre-registration prefilled.
            fab.openMenu();
            fab.findViewById(R.id.menu_cadastro_pre).performClick();
            idle();
            // After reopening from the speed dial, the dialog and its AlertDialog are fetched
            // again by tag instead of reusing the earlier references.
            dialogo = (DialogAdicionaCliente) lista.getSupportFragmentManager().findFragmentByTag(DialogAdicionaCliente.class.getName());
            alerta = (androidx.appcompat.app.AlertDialog) dialogo.getDialog();
            ((android.widget.EditText) alerta.findViewById(R.id.edit_cgccpf)).setText("45.678.901/0001-75");
            alerta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The lookup completes later, so the started intent is polled. The one-element array
            // lets the lambda store it for the asserts.
            Intent[] aberta = new Intent[1];
            assertTrue(espera(() -> (aberta[0] = shadowOf(lista).getNextStartedActivity()) != null));
            assertEquals(CadastroPreClienteActivity.class.getName(), aberta[0].getComponent().getClassName());
            Cliente novo = aberta[0].getParcelableExtra(CadastroClienteActivity.EXTRA_CLIENT);
            // The company name comes from the server's nome field, the CNPJ stays as typed, and
            // this CNPJ gives person type J.
            assertEquals("PADARIA CENTRAL LTDA", novo.getRazaoSocial());
            assertEquals("45.678.901/0001-75", novo.getCgccpf());
            assertEquals("J", novo.getPessoa());
        } finally {
            // Runs even when an assert fails, so the server and the URL property never outlive
            // this test.
            receita.stop();
            System.clearProperty("afv.url.cnpj");
        }
    }

    /**
     * A search, then the add dialog left open while the screen turns: the new screen lists the searched
     * client again, and a registered CNPJ typed in the dialog shows that client on the new screen.
     */
    @Test
    public void telaGiradaMantemABuscaEODialogoDeNovoClienteMostraOJaCadastrado() {
        // The search and the open add dialog are set up before recreate, so both must survive the
        // rebuild.
        ActivityController<ClienteListActivity> tela = AppClienteTeste.abreMenu(app(), R.id.menu_main_clientes);
        esperaLista(tela.get(), "C1");
        ((SearchViewCustom) tela.get().findViewById(R.id.search_view)).setQuery("gama", true);
        esperaLista(tela.get(), "C3");
        io.github.yavski.fabspeeddial.FabSpeedDial fab = tela.get().findViewById(R.id.fab_dial_menu);
        fab.openMenu();
        fab.findViewById(R.id.menu_cadastro_pre).performClick();
        idle();

        // recreate destroys and rebuilds the activity as a configuration change does, and get
        // returns the new instance.
        ClienteListActivity lista = tela.recreate().get();
        idle();
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));
        // The dialog is found in the new activity's fragment manager. Typing C1's CNPJ must then
        // switch the new screen's list to C1, which shows the dialog acts on the live activity.
        DialogAdicionaCliente dialogo = (DialogAdicionaCliente) lista.getSupportFragmentManager().findFragmentByTag(DialogAdicionaCliente.class.getName());
        androidx.appcompat.app.AlertDialog alerta = (androidx.appcompat.app.AlertDialog) dialogo.getDialog();
        ((android.widget.EditText) alerta.findViewById(R.id.edit_cgccpf)).setText("11.111.111/0001-91");
        alerta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("C1"), esperaLista(lista, "C1"));
    }

    @Test
    public void detalhesLigaAbreOMapaMostraOCreditoEExcluiOCliente() {
        ActivityController<GuaMainActivity> main = app();
        br.com.midatec.afv.parametro.Param.getParam().setExcluirClientes("S"); // PAR_EXCLUIRCLIENTES as the sync loads it
        // The street and number, together with the seeded municipality, form the text "Rua Um, 10
        // - CAMPINAS", which is the key registered in the shadowed geocoder below.
        AppClienteTeste.executa("UPDATE GUA_CLIENTES SET CLI_ENDERECO = 'Rua Um', CLI_NUMERO = '10' WHERE CLI_CODIGOCLIENTE = 'C1'");
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClienteDetailActivity detalhe = AppClienteTeste.<ClienteDetailActivity>inicia(lista).get();
        assertEquals("Mercado Alfa", ((TextView) detalhe.findViewById(R.id.text_nome_cliente)).getText().toString());

        // Even with CALL_PHONE granted, tapping the phone must start ACTION_DIAL carrying the
        // seeded number.
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        detalhe.findViewById(R.id.text_telefone).performClick();
        Intent ligar = shadowOf(detalhe).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, ligar.getAction());
        assertTrue(ligar.getDataString().contains("1133334444"));

        // The address opens the map's route to its geocoded point.
        br.com.midatec.afv.mapa.MapsActivityTest.Geocodificador.enderecos.put("Rua Um, 10 - CAMPINAS", new double[]{-22.9, -47.06});
        detalhe.findViewById(R.id.text_endereco).performClick();
        // The route address carries the two coordinates put into the geocoder map as the
        // destination.
        assertEquals("http://maps.google.com/maps?daddr=-22.9,-47.06", shadowOf(detalhe).getNextStartedActivity().getDataString());

        // Credit and finance summary (FinanceiroActivity) from the menu.
        shadowOf(detalhe).clickMenuItem(R.id.action_menu_cliente_financa);
        FinanceiroActivity financeiro = AppClienteTeste.<FinanceiroActivity>inicia(detalhe).get();
        String limite = ((TextView) financeiro.findViewById(R.id.finan_limite_credito)).getText().toString();
        // Only digits are compared, so the grouping and currency format do not matter: the 1500
        // limit with two decimals gives 150000.
        assertTrue(limite, limite.replaceAll("[^0-9]", "").equals("150000"));
        // under its title and each value under its label
        assertEquals("Análise de crédito", String.valueOf(financeiro.getSupportActionBar().getTitle()));
        android.view.ViewGroup valores = (android.view.ViewGroup) financeiro.findViewById(R.id.finan_limite_credito).getParent();
        // The label is the sibling right before the value view in the same parent.
        assertEquals("Limite de crédito", ((TextView) valores.getChildAt(valores.indexOfChild(financeiro.findViewById(R.id.finan_limite_credito)) - 1)).getText().toString());

        // Logical delete (the client came from the office): status E, and the list is told.
        shadowOf(detalhe).clickMenuItem(R.id.action_excluir);
        idle();
        // confirma clicks the positive button of the delete confirmation shown by the menu action.
        confirma();
        assertEquals(ClienteDetailActivity.RESULT_DELETE, shadowOf(detalhe).getResultCode());
        assertEquals("E", AppClienteTeste.consulta("select CLI_STATUS from GUA_CLIENTES where CLI_CODIGOCLIENTE = 'C1'"));
        // back on the list, its row is gone
        int linhas = rv.getAdapter().getItemCount();
        // receiveResult hands the detail's result code and intent to the list, as returning from
        // the detail would.
        shadowOf(lista).receiveResult(detalhe.getIntent(), ClienteDetailActivity.RESULT_DELETE, shadowOf(detalhe).getResultIntent());
        idle();
        assertEquals(linhas - 1, rv.getAdapter().getItemCount());
    }

    /** The client's photos come in CLIENTEIMAGENS.zip (unpacked as the sync does); the detail opens one full screen, a damaged one shows broken_image. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void fotoRecebidaAbreEmTelaCheiaEADanificadaMostraAImagemDeErro() throws Exception {
        ActivityController<GuaMainActivity> main = app();
        // Picasso's content provider is set up by hand so Picasso has a context under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        java.io.File zip = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().recebimentoFolder(), "CLIENTEIMAGENS.zip");
        // Both entries are named from C1's CNPJ digits. The first is a real 8x6 JPEG, and the
        // second holds plain text bytes that do not decode as an image.
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            z.putNextEntry(new java.util.zip.ZipEntry("11111111000191_1.jpg"));
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, z);
            z.putNextEntry(new java.util.zip.ZipEntry("11111111000191_2.jpg"));
            z.write("sem imagem".getBytes());
        }
        br.com.midatec.util.FileUtil.descompactaArquivoImagensClientes(zip.getPath(), br.com.midatec.afv.app.ApplicationPath.getInstance().getPathForImagensClientes(), null);
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClienteDetailActivity detalhe = AppClienteTeste.<ClienteDetailActivity>inicia(lista).get();
        RecyclerView fotos = detalhe.findViewById(R.id.rv_horizontal_imgs);
        // Both unpacked files are listed for C1, the decodable one and the damaged one.
        assertEquals(2, fotos.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Each position is scrolled to and laid out at 480x200 before its holder is clicked,
            // so the holder exists when it is looked up.
            fotos.scrollToPosition(i);
            fotos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            fotos.layout(0, 0, 480, 200);
            fotos.findViewHolderForAdapterPosition(i).itemView.performClick();
            br.com.privario.ui.activities.FullScreenImageActivity tela = AppClienteTeste.<br.com.privario.ui.activities.FullScreenImageActivity>inicia(detalhe).get();
            android.widget.ImageView imagem = tela.findViewById(R.id.full_screen_image);
            // The title tells which file was opened, because the order of the two photos in the
            // strip is not asserted.
            if (String.valueOf(tela.getTitle()).endsWith("_1.jpg")) {
                // picasso() advances the looper 200 ms on every poll so batched results reach the
                // ImageView. Width 8 is the bitmap written into the zip.
                assertTrue(espera(() -> picasso() && imagem.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
                assertEquals(8, ((android.graphics.drawable.BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth());
            } else {
                assertTrue(espera(() -> picasso() && imagem.getDrawable() != null));
                // The damaged entry ends up showing a drawable created from the broken_image
                // resource.
                assertEquals(R.drawable.broken_image, shadowOf(imagem.getDrawable()).getCreatedFromResId());
            }
        }
    }

    /** Picasso hands its results to the screen in batches 200 ms apart (on the looper's clock). */
    private static boolean picasso() {
        // It always returns true so it can sit inside the && conditions given to espera and
        // advance the clock on each poll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return true;
    }

    /** A search with no sort/status filter lists the clients as the unfiltered list does. */
    @Test
    public void buscaSemFiltroListaOsClientes() {
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(), R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        br.com.midatec.afv.persistence.ClienteRep rep = br.com.midatec.afv.persistence.ClienteRep.getInstance(lista);
        // With no filters, SEARCH_TODOS returns all three seeded clients. SEARCH_COM_PEDIDO puts
        // C1, the only client with an order, first.
        assertEquals(3, rep.buscaClientes(br.com.midatec.afv.persistence.ClienteRep.SEARCH_TODOS, null, 0, null).size());
        assertEquals("C1", rep.buscaClientes(br.com.midatec.afv.persistence.ClienteRep.SEARCH_COM_PEDIDO, null, 0, null).get(0).getCodigoCliente());
    }

    /** Clients with orders this week: C1, whose order is dated today. */
    @Test
    public void buscaComPedidoNaSemanaListaOCliente() {
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(), R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        List<Cliente> semana = br.com.midatec.afv.persistence.ClienteRep.getInstance(lista)
                .buscaClientes(br.com.midatec.afv.persistence.ClienteRep.SEARCH_COM_PEDIDO_SEMANA, null, 0, null);
        // Only C1 has an order, dated today by date('now'), so it is the single client in the
        // week.
        assertEquals(1, semana.size());
        assertEquals("C1", semana.get(0).getCodigoCliente());
    }

    /** The new-clients balloon keeps the status chosen in the filter dialog: a pre-registered client is not an inactive one. */
    @Test
    public void novosRespeitamOStatusDoFiltro() {
        // C4, with status P, is placed ahead of the seed, and the bloqueados_comercial balloon
        // shows C4 alone.
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(
                app(cliente("C4", "Mercearia Delta", "44.444.444/0001-91", "P")), R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        lista.findViewById(R.id.btn_bloqueados_comercial).performClick();
        assertEquals(List.of("C4"), esperaLista(lista, "C4"));

        shadowOf(lista).clickMenuItem(R.id.menu_filter);
        idle();
        DialogFragment filtro = (DialogFragment) lista.getSupportFragmentManager().findFragmentByTag(
                br.com.midatec.afv.cliente.filtro.DialogFiltro.class.getName());
        RecyclerView status = filtro.getDialog().findViewById(R.id.recycler_view);
        status.measure(0, 0);
        status.layout(0, 0, 480, 1000);
        status.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Inativos"
        filtro.getDialog().findViewById(R.id.bt_save).performClick();
        // With the inactive status chosen on this balloon, the list is empty: C4 is P, not I.
        assertEquals(List.of(), esperaLista(lista));
    }

    @Test
    public void grupoEscolhidoFiltraALista() {
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(), R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        shadowOf(lista).clickMenuItem(R.id.menu_grupos);
        // The intent that asked for a result is kept so the groups screen's answer can be handed
        // back to the list later.
        Intent pedido = shadowOf(lista).peekNextStartedActivityForResult().intent;
        GruposClienteActivity grupos = AppClienteTeste.<GruposClienteActivity>inicia(lista).get();
        RecyclerView rv = grupos.findViewById(R.id.recycler_grupos);
        // The groups load after the screen opens. The seed inserts one group, G1, so the wait is
        // for exactly one row.
        assertTrue(espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1));
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(grupos).getResultCode());
        shadowOf(lista).receiveResult(pedido, Activity.RESULT_OK, shadowOf(grupos).getResultIntent());
        // G1 holds only C3, so choosing it leaves C3 alone in the list.
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));
    }

    @Test
    public void bensDoClienteEInventarioExigidoAntesDoPedido() {
        // One asset row, a Freezer for C1, is placed ahead of the seed.
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(
                sql("INSERT INTO GUA_CLIENTEBEM (CODIGO, PATRIMONIO, DESCRICAO, ESTADO, CLIENTE) VALUES ('1', 'P-100', 'Freezer', 1, 'C1')")),
                R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");

        // Row menu: the client's assets.
        acaoDaLinha(lista, 0, R.id.actionBem);
        br.com.midatec.afv.bens.ClienteBensActivity bens = AppClienteTeste.<br.com.midatec.afv.bens.ClienteBensActivity>inicia(lista).get();
        android.widget.ListView itens = bens.findViewById(R.id.list_bens);
        // The assets screen lists one entry, and its text includes the seeded description.
        assertEquals(1, itens.getAdapter().getCount());
        assertTrue(String.valueOf(itens.getAdapter().getItem(0)).contains("Freezer"));

        // With PAR_INVENTARIO an order waits for today's inventory.
        br.com.midatec.afv.parametro.Param.getParam().setIsInventario("S"); // PAR_INVENTARIO as the sync loads it
        Cliente c1 = br.com.midatec.afv.persistence.ClienteRep.getInstance(lista).getById("C1");
        boolean[] pedeInventario = new boolean[1];
        // A dynamic proxy implements OnValidateListener without naming each method. It only
        // records whether onInventario was called and returns null for every call.
        ClienteValidator.OnValidateListener ouvinte = (ClienteValidator.OnValidateListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ClienteValidator.OnValidateListener.class}, (proxy, metodo, args) -> {
                    if (metodo.getName().equals("onInventario")) pedeInventario[0] = true;
                    return null;
                });
        // Without an inventory for today, validateToPedido returns false and calls onInventario.
        assertTrue(!new ClienteValidator(lista, c1).validateToPedido(false, ouvinte));
        assertTrue(pedeInventario[0]);
        // An inventory row for C1 dated DataUtil.getHoje() meets the requirement. The flag is
        // reset first, so the second call shows onInventario is no longer asked for.
        AppClienteTeste.executa("INSERT INTO GUA_INVENTARIO (CLIENTE, DATA, REPRESENTANTE, STATUS, ENVIADO) VALUES ('C1', ?, '7', 'S', 'N')",
                br.com.midatec.util.DataUtil.getHoje());
        pedeInventario[0] = false;
        new ClienteValidator(lista, c1).validateToPedido(false, ouvinte);
        assertTrue(!pedeInventario[0]);
    }

    /** With overdue titles only warned of, an order for C2 waits for the answer, and going on reports success alone. */
    @Test
    public void tituloVencidoSoAvisadoDeixaSeguirComOPedido() {
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(app(), R.id.menu_main_clientes).get();
        esperaLista(lista, "C1");
        AppClienteTeste.executa("UPDATE GUA_CLIENTES SET CLI_CODIGOMUNICIPIO = '3509502' WHERE CLI_CODIGOCLIENTE = 'C2'");
        br.com.midatec.afv.parametro.Param.getParam().setDigitacaoTituloVencido("S"); // PAR_DIGITACAOTITVENCIDO as the sync loads it
        br.com.midatec.afv.parametro.Param.getParam().setIsInventario(null); // class-wide: no inventory asked, whatever a test before left
        Cliente c2 = br.com.midatec.afv.persistence.ClienteRep.getInstance(lista).getById("C2");
        List<String> ouvidos = new ArrayList<>();
        ClienteValidator.OnValidateListener ouvinte = (ClienteValidator.OnValidateListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ClienteValidator.OnValidateListener.class}, (proxy, metodo, args) -> {
                    ouvidos.add(metodo.getName());
                    return null;
                });
        // The first call returns false and calls no listener method yet, because the overdue-title
        // warning waits for an answer.
        assertTrue(!new ClienteValidator(lista, c2).validateToPedido(false, ouvinte));
        assertEquals(List.of(), ouvidos);

        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the warning calls onSucess and no other listener method.
        assertEquals(List.of("onSucess"), ouvidos);
    }

    @Test
    public void linkB2BVaiEncurtadoPorEmailSoComOModulo() throws Exception {
        // The link shortener server listens on its default port, which the email text is checked
        // for below.
        standin.ShortenerStandIn encurtador = new standin.ShortenerStandIn();
        encurtador.start(standin.ShortenerStandIn.DEFAULT_PORT);
        try {
            ActivityController<GuaMainActivity> main = app();
            java.io.File modelos = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().templatesB2BFolder());
            modelos.mkdirs();
            // An empty template file named after C1's CNPJ digits is enough for the B2B row action
            // to find.
            new java.io.File(modelos, "11111111000191_1.template").createNewFile(); // C1's order template
            br.com.midatec.afv.parametro.Param.getParam().setCnpj("11222333000181"); // PAR_CNPJEMPRESA as the sync loads it
            br.com.midatec.afv.app.AppTeste.modulos("411"); // the B2B module, as the licence step stores it
            ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
            esperaLista(lista, "C1");

            // The row action starts a chooser wrapping the email intent. Its text must contain a
            // link on the local shortener's address, which shows the link went through the
            // shortener.
            acaoDaLinha(lista, 0, R.id.actionEnviarLinkB2B);
            Intent[] chooser = new Intent[1];
            assertTrue(espera(() -> (chooser[0] = shadowOf(lista).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + standin.ShortenerStandIn.DEFAULT_PORT + "/"));
        } finally {
            // Stops the shortener even when an assert fails, so its port is free for later tests.
            encurtador.stop();
        }
    }
}
