package br.com.midatec.afv.pedido.modulos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static br.com.midatec.afv.app.AppTeste.modulos;
import static br.com.midatec.afv.pedido.AppModulosTeste.abreMenu;
import static br.com.midatec.afv.pedido.AppModulosTeste.quotes;
import static br.com.midatec.afv.pedido.AppModulosTeste.status;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.AppModulosTeste;
import br.com.midatec.afv.pedido.PedidoDetailActivity;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.pedido.modulos.orcamento.DialogOrcamentoOpcoes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShortenerStandIn;

/** The order modules (web quotes, web proposals, B2B) reached from the order detail's menu and the sync. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
@Config(application = GuaApp.class)
public class ModulosPedidoTest {

    private br.com.midatec.afv.app.GuaMainActivity main;

    @Before
    public void dados() throws Exception {
        main = AppModulosTeste.abrePedido();
    }

    @After
    public void para() {
        AppModulosTeste.para();
    }

    /** The quote goes to the quotes service, the client gets its short link by e-mail, the order is marked and its JSON kept. */
    @Test
    public void enviaOrcamentoAoCliente() {
        modulos("408");
        PedidoDetailActivity detalhe = abreMenu("1001", R.id.vmenu_send_orcamento_cliente);

        // not yet a quote: the screen asks first
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppModulosTeste.idle();

        Intent email = enviaOpcoes(detalhe).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("compras@cliente.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + ShortenerStandIn.DEFAULT_PORT + "/1"));
        assertNotNull(quotes.quote("11222333000181", "1001"));
        assertEquals("ORC. WEB ENVIADO", status("1001"));
        assertTrue(AppModulosTeste.espera(() -> new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().orcamentosWebFolder() + "/1001.txt").exists()));
    }

    /**
     * From the order list: a typed order's row menu sends the quote. The chooser cancelled over the list,
     * the list is read again and marks the order; back from the e-mail app (the list stopped, restarted, handed the
     * chooser's result, resumed) it is read once: each order once.
     */
    @Test
    public void enviaOrcamentoPelaListaQueVoltaComCadaPedidoUmaVez() {
        modulos("408");
        AppModulosTeste.pedido("1002", "C1", "ENVIADO", 50.0, "S");
        AppModulosTeste.pedido("1003", "C1", "ENVIADO", 70.0, "S");
        shadowOf(main).clickMenuItem(R.id.menu_main_pedidos);
        org.robolectric.android.controller.ActivityController<PedidoListActivity1> controle =
                Robolectric.buildActivity(PedidoListActivity1.class, shadowOf(main).getNextStartedActivity()).setup();
        PedidoListActivity1 lista = controle.get();
        androidx.recyclerview.widget.RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertTrue(AppModulosTeste.espera(() -> rv.getAdapter().getItemCount() == 3));

        // not yet a quote: the list asks first; the chooser is cancelled without the list stopping
        shadowOf(lista).receiveResult(enviaPelaLista(lista, true), Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList("ENVIADO", "ENVIADO", lista.getString(R.string.orc_web_enviado)), statusDaLista(lista));

        Intent chooser = enviaPelaLista(lista, false);
        controle.pause().stop(); // the e-mail app covers the list
        controle.restart();
        shadowOf(lista).receiveResult(chooser, Activity.RESULT_OK, null);
        controle.resume();
        assertEquals(3, statusDaLista(lista).size());
    }

    /** Picks "send the quote" in order 1001's row menu, OK on the question if asked, "Enviar" on the options; returns the chooser it opens. */
    private static Intent enviaPelaLista(PedidoListActivity1 lista, boolean pergunta) {
        androidx.recyclerview.widget.RecyclerView rv = lista.findViewById(R.id.pedido_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        android.view.View linha = null;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((android.widget.TextView) rv.getChildAt(i).findViewById(R.id.pedidos_numero)).getText().toString().contains("1001")) linha = rv.getChildAt(i);
        }
        // the row's overflow shows its popup menu; the entry is picked as a tap on it would
        android.view.View.OnClickListener abre = shadowOf((android.view.View) linha.findViewById(R.id.overflow)).getOnClickListener();
        try {
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$popup");
            campo.setAccessible(true);
            ((androidx.appcompat.widget.PopupMenu) campo.get(abre)).getMenu().performIdentifierAction(R.id.menu_pedido_enviar_orcamento, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppModulosTeste.idle();
        if (pergunta) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppModulosTeste.idle();
        }
        return enviaOpcoes(lista);
    }

    /** "Enviar" on the quote options the screen opened, handed back to it; returns the chooser the screen then opens. */
    private static Intent enviaOpcoes(Activity tela) {
        Intent opcoes = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(DialogOrcamentoOpcoes.class.getName(), opcoes.getComponent().getClassName());
        DialogOrcamentoOpcoes dialogo = Robolectric.buildActivity(DialogOrcamentoOpcoes.class, opcoes).setup().get();
        dialogo.findViewById(R.id.enviar).performClick();
        shadowOf(tela).receiveResult(opcoes, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());
        Intent[] chooser = new Intent[1];
        assertTrue(AppModulosTeste.espera(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult proxima = shadowOf(tela).getNextStartedActivityForResult();
            if (proxima != null && Intent.ACTION_CHOOSER.equals(proxima.intent.getAction())) chooser[0] = proxima.intent;
            return chooser[0] != null;
        }));
        return chooser[0];
    }

    /** Once the list is read, the status each of its rows shows, top to bottom. */
    private static java.util.List<String> statusDaLista(PedidoListActivity1 lista) {
        android.view.View carregando = lista.findViewById(R.id.pedido_list_loading);
        assertTrue(AppModulosTeste.espera(() -> carregando.getVisibility() == android.view.View.GONE));
        AppModulosTeste.idle();
        androidx.recyclerview.widget.RecyclerView rv = lista.findViewById(R.id.pedido_list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        java.util.List<String> status = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            status.add(((android.widget.TextView) rv.getChildAt(i).findViewById(R.id.pedidos_status)).getText().toString());
        }
        return status;
    }
}
