package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 8, the order's summary page. Pending: the edit's price adjustment prices the items again
 * from the product (the test data's products have no price yet), so the totals read 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoResumoTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AcoesPedidoTest.pedidoComItens();
    }

    /**
     * Job 8, the summary: the totals page of an order with items (2 x 10.00 and 3 x 5.00, one
     * instalment) shows the gross and net totals, the item count and the instalment.
     */
    @Test
    public void resumoMostraOsTotaisEAsParcelas() {
        PedidoActivity tela = AcoesPedidoTest.abreEdicao(main);
        tela.onPageSelected(1);
        tela.onPageSelected(2);
        AppPedidoTeste.idle();

        String bruto = ((TextView) tela.findViewById(R.id.pedido_total_bruto)).getText().toString();
        String liquido = ((TextView) tela.findViewById(R.id.pedido_total_liquido)).getText().toString();
        assertTrue(bruto, bruto.contains("35,00"));
        assertTrue(liquido, liquido.contains("35,00"));
        assertEquals("2", ((TextView) tela.findViewById(R.id.pedido_quantidade_itens)).getText().toString());
        RecyclerView parcelas = tela.findViewById(R.id.rv_total_desdobramentos);
        assertEquals(1, parcelas.getAdapter().getItemCount());
    }

}
