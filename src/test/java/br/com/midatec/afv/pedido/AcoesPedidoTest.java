package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The per-order actions as the order's menu starts them: main menu → orders → the order's
 * detail → its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class AcoesPedidoTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreComPedido();
    }

    /** Main menu → orders → the order's row → its detail, loaded. */
    static PedidoDetailActivity abreDetalhe(ActivityController<GuaMainActivity> main) {
        PedidoListActivity1 lista = AppPedidoTeste.menu(main, R.id.menu_main_pedidos, PedidoListActivity1.class);
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertTrue(AppPedidoTeste.espera(() -> PedidoTelasTest.linha(rv, "1002") != null));
        PedidoTelasTest.linha(rv, "1002").performClick();
        PedidoDetailActivity detalhe = (PedidoDetailActivity) AppTeste.proxima(lista);
        assertTrue(AppPedidoTeste.espera(() -> {
            TextView tipoNumero = detalhe.findViewById(R.id.txt_id_tipo_pedido);
            return tipoNumero != null && tipoNumero.getText().toString().contains("1002");
        }));
        return detalhe;
    }

    /** Picks an entry of the order's menu (the popup the header's overflow opens). */
    static void acao(PedidoDetailActivity detalhe, int item) {
        android.view.View overflow = detalhe.findViewById(R.id.pedido_resultado_detalhes_overflow_menu);
        overflow.performClick();
        AppTeste.idle();
        try {
            Object abre = shadowOf(overflow).getOnClickListener();
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$menu");
            campo.setAccessible(true);
            ((androidx.appcompat.widget.PopupMenu) campo.get(abre)).getMenu().performIdentifierAction(item, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppTeste.idle();
    }

    /** The order 1002 opened for editing: its menu → edit → the price adjustment confirmed → the order entry. */
    static PedidoActivity abreEdicao(ActivityController<GuaMainActivity> main) {
        PedidoDetailActivity detalhe = abreDetalhe(main);
        while (shadowOf(detalhe).getNextStartedActivity() != null) ;
        acao(detalhe, R.id.vmenu_edit);
        Intent[] aberta = new Intent[1];
        assertTrue(AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).peekNextStartedActivity()) != null));
        org.robolectric.shadows.ShadowActivity.IntentForResult pedida = shadowOf(detalhe).getNextStartedActivityForResult();
        assertEquals(AjustePrecoAcitivity.class.getName(), pedida.intent.getComponent().getClassName());
        shadowOf(detalhe).getNextStartedActivity();
        AjustePrecoAcitivity ajuste = org.robolectric.Robolectric.buildActivity(AjustePrecoAcitivity.class, pedida.intent).setup().get();
        AppPedidoTeste.espera(() -> ajuste.findViewById(R.id.ajuste_progress).getVisibility() != android.view.View.VISIBLE);
        shadowOf(ajuste).clickMenuItem(R.id.action_confirmar);
        assertTrue(AppPedidoTeste.espera(ajuste::isFinishing));
        shadowOf(detalhe).receiveResult(pedida.intent, shadowOf(ajuste).getResultCode(), shadowOf(ajuste).getResultIntent());
        AppTeste.idle();
        return (PedidoActivity) AppTeste.proxima(detalhe);
    }

    /** Edit: the order goes through the price adjustment and opens in the order entry with its items. */
    @Test
    public void editarPassaPeloAjusteEAbreOPedidoComOsItens() {
        PedidoActivity tela = abreEdicao(main);

        assertEquals("1002", tela.getPresenter().mPedido.getNumeroPedidoERP());
        assertEquals(2, tela.getPresenter().mPedido.getItens().size());
    }

    /** Edit: the items listed again keep the stock note and the fiscal (SUFRAMA) discount the order's item was saved with. */
    @Test
    public void editarMantemANotaDeEstoqueEODescontoFiscalDoItem() {
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_HISTPEDITENS SET HPI_OBSESTOQUEDEBITAR = 'Entrega em 10 dias', HPI_VRDESCONTOSUFRAMA = 1.5 WHERE HPI_CODIGOPRODUTO = 'P1'");
        db.close();
        PedidoActivity tela = abreEdicao(main);

        RecyclerView itens = tela.findViewById(R.id.recyclerView);
        assertTrue(AppPedidoTeste.espera(() -> itens.getAdapter().getItemCount() == 2));
        assertEquals("Entrega em 10 dias", tela.getPresenter().mPedido.getItem("P1").getObsEstoqueDebitar());
        assertEquals(1.5, tela.getPresenter().mPedido.getItem("P1").getValorDescontoFiscal(), 0.001);
    }

    /** Edit of an order whose type the office has since blocked: the type is to be chosen again, the items stay listed and the total kept. */
    @Test
    public void editarComOTipoBloqueadoListaOsItensSemOTipo() {
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_BLOQUEIADIGITACAO = 'S'");
        db.close();
        PedidoActivity tela = abreEdicao(main);

        RecyclerView itens = tela.findViewById(R.id.recyclerView);
        assertTrue(AppPedidoTeste.espera(() -> itens.getAdapter().getItemCount() == 2));
        assertNull(tela.getPresenter().mPedido.getTipoPedido());
        assertEquals(35.0, tela.getPresenter().mPedido.getValorPedido(), 0.001);
    }
}
