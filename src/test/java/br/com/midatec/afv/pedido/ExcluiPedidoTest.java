/*
 * Each test starts from a fresh app database from abreApp() and adds client C1 with two orders:
 * 1001, sent, worth 100.0, and 1002, typed, worth 50.0. It then opens the order list filtered by
 * "C1". Both tests call the list's onExcluir directly with the order as the repository returns it.
 * They then check the row count in GUA_HISTPEDCAB and the list's adapter.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.PedidoRep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Per-order actions, delete: an order not yet sent is deleted after the confirmation and
 * leaves the list and its total line; a sent order is refused by PedidoValidator and stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ExcluiPedidoTest {

    private PedidoListActivity1 lista;
    private RecyclerView rv;

    @Before
    public void dados() {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.pedido("1001", "C1", "ENVIADO", 100.0, "S");
        AppPedidoTeste.pedido("1002", "C1", "DIGITADO", 50.0, "N");
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        // The "C1" query limits the list to this client's orders, so the two orders inserted above
        // are the whole list.
        intent.putExtra("extra_query", "C1");
        lista = Robolectric.buildActivity(PedidoListActivity1.class, intent).setup().get();
        rv = lista.findViewById(R.id.pedido_list);
        // The list fills its adapter after setup, so every count below is taken only after both
        // rows are in.
        AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 2);
    }

    /**
     * Reads the order back through PedidoRep, so onExcluir receives the same object the app would
     * load.
     */
    private Pedido pedido(String numero) {
        return PedidoRep.getInstance(GuaApp.getInstance()).getById(numero);
    }

    @Test
    public void pedidoNaoEnviadoEExcluidoDepoisDaConfirmacao() {
        lista.onExcluir(pedido("1002"), 0);
        // The confirmation is the latest dialog shown; pressing its positive button starts the
        // delete.
        AlertDialog confirma = (AlertDialog) ShadowDialog.getLatestDialog();
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The delete may finish after the click returns, so the database is polled rather than
        // read once.
        assertTrue(AppPedidoTeste.espera(() -> AppPedidoTeste.contaPedidos("1002") == 0));
        // the list and the total line above it count the order no more
        android.widget.TextView total = lista.findViewById(R.id.pedido_list_total);
        assertTrue(total.getText().toString(), AppPedidoTeste.espera(() -> total.getText().toString().startsWith("1 pedidos")));
        // Only 1001 (100.0) remains, so the total line must count one order and show 100 rather
        // than 150.
        assertTrue(total.getText().toString(), total.getText().toString().contains("100"));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void pedidoEnviadoNaoPodeSerExcluido() {
        lista.onExcluir(pedido("1001"), 0);
        // No confirmation is pressed here; a single looper pass lets the refusal run before the
        // counts are checked.
        AppTeste.idle();

        assertEquals(1, AppPedidoTeste.contaPedidos("1001"));
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
