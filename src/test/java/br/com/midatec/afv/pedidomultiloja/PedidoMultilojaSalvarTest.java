package br.com.midatec.afv.pedidomultiloja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.midatec.afv.pedidomultiloja.AppMultilojaTeste.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7: the multistore save, of the order {@link AppMultilojaTeste} builds from the main menu, and the
 * order list it opens, showing each client's order with its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoMultilojaSalvarTest {

    private GuaMainActivity main;

    @Before
    public void dados() {
        main = AppMultilojaTeste.abreApp();
    }

    @Test
    public void job7RascunhoRecuperadoESalvoGeraUmPedidoPorCliente() {
        PedidoMultilojaActivity primeiro = abrePedido();
        adicionaItem(primeiro);
        primeiro.finish();

        // the same clients again: the draft prompt, and the draft's item back in the order
        escolheClientes("C1", "C2");
        androidx.appcompat.app.AlertDialog pergunta = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        pergunta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(main);
        assertEquals(1, pedido.getPresenter().getPedido().getItens().size());

        // the last page's button saves: one order per client, the dialog of the orders not generated, then the order list
        while (shadowOf(pedido).getNextStartedActivity() != null) ;
        ((androidx.viewpager.widget.ViewPager) pedido.findViewById(R.id.container)).setCurrentItem(3);
        AppTeste.idle();
        // the carrier the info page asks for, chosen on its screen
        pedido.findViewById(R.id.edit_transportadora).performClick();
        ShadowActivity.IntentForResult transp;
        do transp = shadowOf(pedido).getNextStartedActivityForResult();
        while (!br.com.midatec.afv.pedido.TransportadoraActivity.class.getName().equals(transp.intent.getComponent().getClassName()));
        shadowOf(pedido).receiveResult(transp.intent, Activity.RESULT_OK, new Intent().putExtra(br.com.midatec.afv.pedido.TransportadoraActivity.RESULT_TRANSPORTADORA, new br.com.midatec.afv.dados.Transportadora("1", "TRANSPORTES UM")));
        AppTeste.idle();
        pedido.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        assertTrue(AppTeste.espera(() -> pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG) != null));
        android.database.Cursor c = AppTeste.banco().rawQuery("SELECT HPC_CODIGOCLIENTE, HPC_VALORPEDIDO FROM GUA_HISTPEDCAB ORDER BY HPC_CODIGOCLIENTE", null);
        List<String> pedidos = new ArrayList<>();
        while (c.moveToNext()) pedidos.add(c.getString(0) + "=" + c.getDouble(1));
        c.close();
        assertEquals(List.of("C1=315.0", "C2=315.0"), pedidos);
        androidx.fragment.app.DialogFragment gerados = (androidx.fragment.app.DialogFragment) pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG);
        ((androidx.appcompat.app.AlertDialog) gerados.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        Intent lista = shadowOf(pedido).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.pedido.PedidoListActivity1.class.getName(), lista.getComponent().getClassName());
        // the list shows both orders (quotes) with their status
        br.com.midatec.afv.pedido.PedidoListActivity1 tela = org.robolectric.Robolectric.buildActivity(br.com.midatec.afv.pedido.PedidoListActivity1.class, lista).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = tela.findViewById(R.id.pedido_list);
        assertTrue(AppTeste.espera(() -> rv.getAdapter().getItemCount() == 2));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            assertEquals("ORÇAMENTO", ((android.widget.TextView) rv.getChildAt(i).findViewById(R.id.pedidos_status)).getText().toString());
        }
    }
}
