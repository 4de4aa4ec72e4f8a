package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
 * Job 3, e-mail of the order's PDF from the order's menu. Pending: GeraPedidoPdfTask ends in its
 * error dialog for the test order (cause not yet read), so no share sheet opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class EmailPedidoTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AcoesPedidoTest.pedidoComItens();
    }

    /** E-mail: the order's PDF (the representative's layout) is made and handed to the share sheet. */
    @Test
    public void emailGeraOPdfDoPedidoEAbreOCompartilhamento() {
        PedidoDetailActivity detalhe = AcoesPedidoTest.abreDetalhe(main);
        while (shadowOf(detalhe).getNextStartedActivity() != null) ;
        AcoesPedidoTest.acao(detalhe, R.id.vmenu_send_mail);
        android.app.Dialog pergunta = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) pergunta).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();

        Intent[] aberta = new Intent[1];
        boolean ok = AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null)
                || AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView m = d == null ? null : d.findViewById(android.R.id.message);
        assertTrue("dialog " + (m == null ? d : m.getText()) + " frags " + detalhe.getSupportFragmentManager().getFragments(), ok);
        assertEquals(Intent.ACTION_CHOOSER, aberta[0].getAction());
        Intent envio = aberta[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", envio.getType());
        assertTrue(envio.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
