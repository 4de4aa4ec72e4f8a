package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 1, the order list: the orders of a client (the client screens' extra_query), the orders of
 * a status (the dashboard cards' extra_param) and a row opening the order detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoListActivity1Test {

    private org.robolectric.android.controller.ActivityController<br.com.midatec.afv.app.GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.cliente("C2", "Cliente Dois", "44555666000199");
        AppPedidoTeste.pedido("1001", "C1", "ENVIADO", 100.0, "S");
        AppPedidoTeste.pedido("1002", "C1", "REENVIO", 50.0, "N");
        AppPedidoTeste.pedido("2001", "C2", "ENVIADO", 70.0, "S");
    }

    private PedidoListActivity1 abre(Intent intent) {
        PedidoListActivity1 lista = Robolectric.buildActivity(PedidoListActivity1.class, intent).setup().get();
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        AppPedidoTeste.espera(() -> !((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return lista;
    }

    @Test
    public void oMenuPrincipalListaTodosOsPedidos() {
        PedidoListActivity1 lista = AppPedidoTeste.menu(main, R.id.menu_main_pedidos, PedidoListActivity1.class);
        AppPedidoTeste.espera(() -> !((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());

        assertEquals(3, ((RecyclerView) lista.findViewById(R.id.pedido_list)).getAdapter().getItemCount());
    }

    @Test
    public void listaOsPedidosDoClienteEUmaLinhaAbreODetalhe() {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        intent.putExtra("extra_query", "C1");
        PedidoListActivity1 lista = abre(intent);

        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        String total = ((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString();
        assertTrue(total, total.startsWith("2 pedidos") && total.contains("150"));

        rv.getChildAt(0).performClick();
        Intent detalhe = shadowOf(lista).getNextStartedActivityForResult().intent;
        assertEquals(PedidoDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("1002", detalhe.getStringExtra("item_id"));
    }

    @Test
    public void oCartaoDeStatusMostraSoOsPedidosDaqueleStatus() {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        intent.putExtra("extra_param", "ENVIADO");
        PedidoListActivity1 lista = abre(intent);

        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView status = rv.getChildAt(i).findViewById(R.id.pedidos_status);
            assertEquals("ENVIADO", status.getText().toString());
        }
    }
}
