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

    @Before
    public void dados() throws Exception {
        AppModulosTeste.abrePedido();
    }

    @After
    public void para() {
        AppModulosTeste.para();
    }

    /** Job 1: the quote goes to the quotes service, the client gets its short link by e-mail, the order is marked and its JSON kept. */
    @Test
    public void enviaOrcamentoAoCliente() {
        modulos("408");
        PedidoDetailActivity detalhe = abreMenu("1001", R.id.vmenu_send_orcamento_cliente);

        // not yet a quote: the screen asks first
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppModulosTeste.idle();
        Intent opcoes = shadowOf(detalhe).getNextStartedActivityForResult().intent;
        assertEquals(DialogOrcamentoOpcoes.class.getName(), opcoes.getComponent().getClassName());
        DialogOrcamentoOpcoes dialogo = Robolectric.buildActivity(DialogOrcamentoOpcoes.class, opcoes).setup().get();
        dialogo.findViewById(R.id.enviar).performClick();
        shadowOf(detalhe).receiveResult(opcoes, Activity.RESULT_OK, shadowOf(dialogo).getResultIntent());

        Intent[] chooser = new Intent[1];
        assertTrue(AppModulosTeste.espera(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult proxima = shadowOf(detalhe).getNextStartedActivityForResult();
            if (proxima != null && Intent.ACTION_CHOOSER.equals(proxima.intent.getAction())) chooser[0] = proxima.intent;
            return chooser[0] != null;
        }));
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("compras@cliente.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + ShortenerStandIn.DEFAULT_PORT + "/1"));
        assertNotNull(quotes.quote("11222333000181", "1001"));
        assertEquals("ORC. WEB ENVIADO", status("1001"));
        assertTrue(AppModulosTeste.espera(() -> new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().orcamentosWebFolder() + "/1001.txt").exists()));
    }
}
