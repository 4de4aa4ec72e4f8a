package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the order entry's jobs rest on, reached from the app's start: the draft an unfinished
 * order leaves and the next order for the client restores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoRegrasTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.catalogo();
    }

    /** Main menu → clients → the client's detail → new order: the intent PedidoStarter hands on once its checks pass. */
    private Intent novoPedidoPeloCliente(boolean usaRascunho) {
        ClienteListActivity lista = AppPedidoTeste.menu(main, R.id.menu_main_clientes, ClienteListActivity.class);
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        ((br.com.midatec.afv.cliente.SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Cliente Um", true);
        assertTrue(AppPedidoTeste.espera(() -> mostra(rv, "Cliente Um")));
        AppPedidoTeste.linha(rv, "Cliente Um").performClick();
        ClienteDetailActivity detalhe = (ClienteDetailActivity) br.com.midatec.afv.app.AppTeste.proxima(lista);
        shadowOf(detalhe).clickMenuItem(R.id.action_novo_pedido);
        AppPedidoTeste.idle();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pergunta != null && pergunta.isShowing());
        pergunta.getButton(usaRascunho ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);
        assertNotNull(aberta[0]);
        return aberta[0];
    }

    /** The list, laid out, shows a row with the text. */
    private static boolean mostra(RecyclerView rv, String texto) {
        AppPedidoTeste.mede(rv);
        try {
            return AppPedidoTeste.linha(rv, texto) != null;
        } catch (IllegalStateException nenhuma) {
            return false;
        }
    }

    /** Drafts: the item of an order left unfinished comes back when the next order for the client takes the draft. */
    @Test
    public void rascunhoDoPedidoNaoTerminadoVoltaNoProximo() {
        PedidoActivity primeiro = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(primeiro, "Arroz"), "3", null);

        Intent intent = novoPedidoPeloCliente(true);
        assertTrue(intent.getBooleanExtra("extra_rascunho", false));
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppPedidoTeste.idle();

        assertEquals(1, tela.getPresenter().mPedido.getItens().size());
        assertEquals("P1", tela.getPresenter().mPedido.getItens().get(0).getCodigoProduto());
        assertEquals(3.0, tela.getPresenter().mPedido.getItens().get(0).getQuantidadeVendida(), 0.001);
    }
}
