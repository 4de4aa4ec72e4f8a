/*
 * Runs the new-order starter for a stored client with its CNPJ, draft, stock-sync and check-in
 * checks switched on. It then checks that the activity launched from a bare host activity is the
 * order entry, carrying that client and a false draft flag. The setup opens the app and stores
 * client C1 before each test, so the repository lookup below finds it.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.persistence.ClienteRep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * New order start: with the checks the parameters leave on, the starter opens the order
 * entry for the client (no draft prompt when the client has no draft).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoStarterTest {

    @Before
    public void dados() {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
    }

    @Test
    public void semPendenciasAbreOPedidoDoCliente() {
        Cliente cliente = ClienteRep.getInstance(GuaApp.getInstance()).getById("C1");
        // A plain AppCompatActivity taken through setup gives the starter a live activity to start
        // from, and its shadow records the intent the starter fires.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        PedidoStarter.build(cliente)
                .isValidaCnpj(true)
                .isRascunho(true)
                .isSincronizaEstoque(true)
                .isCheckinFlow(true)
                .start(host);
        // A one-element array lets the lambda store the intent; the wait polls until the starter,
        // which need not launch at once, has started something.
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(host).getNextStartedActivity()) != null);

        Intent pedido = aberta[0];
        assertEquals(PedidoActivity.class.getName(), pedido.getComponent().getClassName());
        assertEquals("C1", ((Cliente) pedido.getParcelableExtra("extra_cliente")).getCodigoCliente());
        // The default of true makes this pass only when the extra is present and false, so a
        // missing extra also fails.
        assertFalse(pedido.getBooleanExtra("extra_rascunho", true));
    }
}
