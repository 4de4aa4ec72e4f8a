/*
 * Saves multistore orders end to end and checks what reaches the database, the order list and the
 * outside services. Each test builds the order through AppMultilojaTeste's helpers and saves it
 * through the private salva. That helper moves the pager to its last page, supplies a carrier
 * through a faked activity result, and taps the save button. The save is asynchronous, so every
 * check waits with AppTeste.espera until the DialogPedidosNaoGerados dialog appears. It then reads
 * GUA_HISTPEDCAB, or the servers' received data, for each client's order.
 */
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
 * The multistore save, of the order {@link AppMultilojaTeste} builds from the main menu, and the
 * order list it opens, showing each client's order with its status; the B2B save's send and image upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoMultilojaSalvarTest {

    /**
     * The main menu activity opened in dados; the draft test reads the order screen started from
     * it.
     */
    private GuaMainActivity main;

    @Before
    public void dados() {
        main = AppMultilojaTeste.abreApp();
    }

    @Test
    public void rascunhoRecuperadoESalvoGeraUmPedidoPorCliente() {
        PedidoMultilojaActivity primeiro = abrePedido();
        adicionaItem(primeiro);
        // Finishing the first order without saving leaves it as a draft for clients C1 and C2.
        primeiro.finish();

        // the same clients again: the draft prompt, and the draft's item back in the order
        escolheClientes("C1", "C2");
        androidx.appcompat.app.AlertDialog pergunta = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Choosing the same clients again shows the draft prompt; its positive button recovers the
        // draft.
        pergunta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(main);
        // The recovered order carries the draft's one item.
        assertEquals(1, pedido.getPresenter().getPedido().getItens().size());

        // the last page's button saves: one order per client, the dialog of the orders not generated, then the order list
        salva(pedido);
        assertTrue(AppTeste.espera(() -> pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG) != null));
        // Rows are ordered by client code so the list comparison below does not depend on insert
        // order.
        android.database.Cursor c = AppTeste.banco().rawQuery("SELECT HPC_CODIGOCLIENTE, HPC_VALORPEDIDO FROM GUA_HISTPEDCAB ORDER BY HPC_CODIGOCLIENTE", null);
        List<String> pedidos = new ArrayList<>();
        while (c.moveToNext()) pedidos.add(c.getString(0) + "=" + c.getDouble(1));
        c.close();
        // Each client gets its own order header, with that client's 315.0: 3 units at 105.00.
        assertEquals(List.of("C1=315.0", "C2=315.0"), pedidos);
        androidx.fragment.app.DialogFragment gerados = (androidx.fragment.app.DialogFragment) pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG);
        ((androidx.appcompat.app.AlertDialog) gerados.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        Intent lista = shadowOf(pedido).getNextStartedActivity();
        assertEquals(br.com.midatec.afv.pedido.PedidoListActivity1.class.getName(), lista.getComponent().getClassName());
        // the list shows both orders (quotes) with their status
        br.com.midatec.afv.pedido.PedidoListActivity1 tela = org.robolectric.Robolectric.buildActivity(br.com.midatec.afv.pedido.PedidoListActivity1.class, lista).setup().get();
        androidx.recyclerview.widget.RecyclerView rv = tela.findViewById(R.id.pedido_list);
        // Waits for both saved orders to load before forcing a 1080 × 1920 layout, so both rows
        // exist as child views.
        assertTrue(AppTeste.espera(() -> rv.getAdapter().getItemCount() == 2));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            // Each multistore order is saved as a quote, status ORÇAMENTO.
            assertEquals("ORÇAMENTO", ((android.widget.TextView) rv.getChildAt(i).findViewById(R.id.pedidos_status)).getText().toString());
        }
    }

    /** Each client's saved order carries its gross and net weight: P1 weighs 2 gross and 1.5 net, 3 for each client. */
    @Test
    public void pedidosSalvosGuardamOPesoDeCadaCliente() {
        AppTeste.banco().execSQL("UPDATE GUA_PRODUTOS SET PRO_PESOBRUTO = 2, PRO_PESOLIQUIDO = 1.5 WHERE PRO_CODIGO = 'P1'");
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido);
        salva(pedido);
        assertTrue(AppTeste.espera(() -> pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG) != null));
        android.database.Cursor c = AppTeste.banco().rawQuery("SELECT HPC_CODIGOCLIENTE, HPC_PESOTOTALBRUTO, HPC_PESOTOTALLIQUIDO FROM GUA_HISTPEDCAB ORDER BY HPC_CODIGOCLIENTE", null);
        List<String> pesos = new ArrayList<>();
        while (c.moveToNext()) pesos.add(c.getString(0) + "=" + c.getDouble(1) + "/" + c.getDouble(2));
        c.close();
        // Each client takes 3 units: 3 × 2 = 6.0 gross and 3 × 1.5 = 4.5 net.
        assertEquals(List.of("C1=6.0/4.5", "C2=6.0/4.5"), pesos);
    }

    /** The last page with its carrier chosen on its screen, and its button, which saves. */
    private static void salva(PedidoMultilojaActivity pedido) {
        while (shadowOf(pedido).getNextStartedActivity() != null) ;
        ((androidx.viewpager.widget.ViewPager) pedido.findViewById(R.id.container)).setCurrentItem(3);
        // Lets page 3, the last one, bind its views before the carrier field is tapped.
        AppTeste.idle();
        pedido.findViewById(R.id.edit_transportadora).performClick();
        ShadowActivity.IntentForResult transp;
        // Skips the started-for-result activities queued ahead of the carrier screen until
        // TransportadoraActivity's intent is reached.
        do transp = shadowOf(pedido).getNextStartedActivityForResult();
        while (!br.com.midatec.afv.pedido.TransportadoraActivity.class.getName().equals(transp.intent.getComponent().getClassName()));
        // Answers the carrier screen with RESULT_OK and carrier "1", as if one were picked there.
        shadowOf(pedido).receiveResult(transp.intent, Activity.RESULT_OK, new Intent().putExtra(br.com.midatec.afv.pedido.TransportadoraActivity.RESULT_TRANSPORTADORA, new br.com.midatec.afv.dados.Transportadora("1", "TRANSPORTES UM")));
        AppTeste.idle();
        // The last page's button starts the save; the callers wait for its result.
        pedido.findViewById(R.id.fab).performClick();
        AppTeste.idle();
    }

    /**
     * The B2B multistore order (module 411): the header's Pedido B2B, saved with the link's expiry date, sends the
     * clients' template to the quotes service and the product's image to the image store (SendImagesS3Worker).
     */
    @Test
    public void pedidoB2BSalvoEnviaTemplatesEImagens() throws Exception {
        // Enables the multistore module and module 411, which the header's B2B option needs.
        AppTeste.modulos("410", "411");
        java.io.File imagens = new java.io.File(br.com.midatec.afv.parametro.Param.getParam().getLocalImagem()[0]);
        imagens.mkdirs();
        // Writes a three-byte image for P1 into the first local image folder. The upload check
        // compares it byte for byte.
        java.nio.file.Files.write(new java.io.File(imagens, "P1_02.jpg").toPath(), new byte[]{1, 2, 3});
        standin.QuotesStandIn quotes = new standin.QuotesStandIn();
        // The local quotes and S3 servers start on their default ports and are stopped in the
        // finally block, so a failed assertion does not leave them running.
        quotes.start(standin.QuotesStandIn.DEFAULT_PORT);
        standin.S3StandIn s3 = new standin.S3StandIn();
        s3.start(standin.S3StandIn.DEFAULT_PORT);
        try {
            br.com.midatec.afv.pedido.AppModulosTeste.dispositivo();
            PedidoMultilojaActivity pedido = abrePedido();
            // Tapping the header's B2B layout turns the order into a B2B order, checked on the
            // presenter's order.
            pedido.findViewById(R.id.layout_b2b_add).performClick();
            AppTeste.idle();
            assertTrue(pedido.getPresenter().getPedido().isB2b());
            adicionaItem(pedido);
            salva(pedido);
            // A one-element array lets the lambda below store the dialog it finds, since a lambda
            // cannot assign a local variable.
            br.com.midatec.afv.pedido.modulos.DialogDataExpiracao[] data = new br.com.midatec.afv.pedido.modulos.DialogDataExpiracao[1];
            assertTrue(AppTeste.espera(() -> (data[0] = (br.com.midatec.afv.pedido.modulos.DialogDataExpiracao) pedido.getSupportFragmentManager().findFragmentByTag("DialogDataExpiracao")) != null));
            java.util.Calendar expira = java.util.Calendar.getInstance();
            // An expiry 10 days ahead; choosing it and tapping continue lets the B2B save go on.
            expira.add(java.util.Calendar.DAY_OF_MONTH, 10);
            data[0].onDateSelected(expira);
            data[0].getDialog().findViewById(R.id.data_expiracao_continuar).performClick();

            assertTrue(AppTeste.espera(() -> pedido.getSupportFragmentManager().findFragmentByTag(DialogPedidosNaoGerados.TAG) != null));
            // The quotes server must hold a template under the identifiers the save sent it.
            org.junit.Assert.assertNotNull(quotes.template("11222333000181", AppTeste.REPRESENTANTE, "0", "11222333000181"));
            // Waits for the asynchronous upload before reading the stored object.
            assertTrue(AppTeste.espera(() -> s3.objects().size() == 1));
            // The uploaded object must have exactly the bytes of the local file, under the
            // product's key in the afv-images bucket.
            org.junit.Assert.assertArrayEquals(new byte[]{1, 2, 3}, s3.object("afv-images", "customers/11222333000181/products/P1.jpg"));
        } finally {
            s3.stop();
            quotes.stop();
        }
    }
}
