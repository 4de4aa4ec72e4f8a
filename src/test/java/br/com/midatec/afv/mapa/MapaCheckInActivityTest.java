/*
 * Walks the check-in flow under Robolectric. AppCampo seeds check-in as on, with a 100 m radius
 * and one required photo. A simulated GPS fix puts the device near the client, and the test goes
 * from the client list through the detail's new-order menu to the check-in screen. After a faked
 * camera result and the check-in, it checks the queued upload and the visit the order screen
 * receives.
 */
package br.com.midatec.afv.mapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.SearchViewCustom;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.pedido.PedidoActivity;
import br.com.midatec.afv.roteiro.AppCampo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

/**
 * The check-in PAR_UTILIZACHECKIN asks for before a new order (check-in module licensed),
 * reached from the app's start: main menu → clients → the client's detail → new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class MapaCheckInActivityTest {

    /**
     * Inside the radius with the photo asked for: the photo is queued for sending as a check-in
     * image and the order opens with the visit (check-in "S" at the device's position).
     */
    @Test
    public void checkInNoRaioComFotoAbreOPedidoComAVisita() throws Exception {
        AppCampo.abre(new String[]{"405"},
                "UPDATE GUA_PARAMETROS SET PAR_UTILIZACHECKIN = 'S', PAR_RAIOCHECKIN = 100, PAR_QTDMINFOTOSCLIENTECHECKIN = 1",
                "UPDATE GUA_CLIENTES SET CLI_LATITUDE = -23.5505, CLI_LONGITUDE = -46.6333, CLI_CODIGOMUNICIPIO = '3550308'",
                "INSERT INTO GUA_MUNICIPIOS (MUN_NOME, MUN_CODIGOMUNICIPIO, MUN_ESTADO) VALUES ('SAO PAULO', '3550308', 'SP')");
        // the device's position, about 50 m from the client
        shadowOf(GuaApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Same latitude as the client, longitude 0.0005° east: 0.0005 × 111 320 m × cos 23.55° ≈
        // 51 m, inside PAR_RAIOCHECKIN = 100.
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.5505);
        aqui.setLongitude(-46.6328);
        aqui.setAccuracy(5);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) GuaApp.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);

        ClienteListActivity lista = AppCampo.menu(R.id.menu_main_clientes, ClienteListActivity.class);
        RecyclerView clientes = lista.findViewById(R.id.list_clientes_recyclerview);
        ((SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Mercado Um", true);
        // Each poll measures and lays out the list at 480×4000 px so view holders get created;
        // until the search has filtered the adapter, position 0 has no holder and the poll returns
        // false.
        AppCampo.espera(() -> {
            clientes.measure(480 | View.MeasureSpec.EXACTLY, 4000 | View.MeasureSpec.EXACTLY);
            clientes.layout(0, 0, 480, 4000);
            return clientes.findViewHolderForAdapterPosition(0) != null;
        });
        clientes.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClienteDetailActivity detalhe = AppCampo.inicia(lista, ClienteDetailActivity.class);
        shadowOf(detalhe).clickMenuItem(R.id.action_novo_pedido);
        AppTeste.idle();
        // New order does not open the order directly: the detail starts the check-in screen for a
        // result, and that same intent is then used to build the screen.
        ShadowActivity.IntentForResult pedida = shadowOf(detalhe).getNextStartedActivityForResult();
        assertEquals(MapaCheckInActivity.class.getName(), pedida.intent.getComponent().getClassName());
        MapaCheckInActivity checkIn = Robolectric.buildActivity(MapaCheckInActivity.class, pedida.intent).setup().get();

        checkIn.findViewById(R.id.button_foto).performClick();
        // The photo button starts the camera for a result; AppCampo.fotografa takes that intent
        // and returns a File whose name the queue assertion at the end relies on.
        Intent camera = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        File foto = AppCampo.fotografa(camera);
        // Delivers RESULT_OK for the camera intent, as if the picture had been taken.
        shadowOf(checkIn).receiveResult(camera, Activity.RESULT_OK, null);
        checkIn.findViewById(R.id.button_checkin).performClick();
        assertTrue(checkIn.isFinishing());
        while (shadowOf(detalhe).getNextStartedActivity() != null) ; // the camera's, in the shared queue
        // The check-in screen was built apart from the detail, so its result code and intent are
        // delivered to the detail by hand; the detail then goes on to start the order screen.
        shadowOf(detalhe).receiveResult(pedida.intent, shadowOf(checkIn).getResultCode(), shadowOf(checkIn).getResultIntent());
        Intent[] aberta = new Intent[1];
        AppCampo.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);

        // Exactly one row waits in GUA_ITENSENVIAR; for a photo saved as X.jpg the expected line
        // is X|2.
        assertEquals(Collections.singletonList(foto.getName().replace(".jpg", "|2")), AppCampo.linhas("SELECT IEN_NOME, IEN_TIPO FROM GUA_ITENSENVIAR"));
        assertEquals(PedidoActivity.class.getName(), aberta[0].getComponent().getClassName());
        ItemRelatorioVisita visita = aberta[0].getParcelableExtra("extra_relatorio");
        assertEquals("S", visita.getCheckin());
        assertEquals("C1", visita.getCliente());
        assertEquals(-23.5505, visita.getLatitude(), 1e-6);
        // The visit carries the device's longitude -46.6328, not the client's -46.6333, so it
        // records where the check-in was made.
        assertEquals(-46.6328, visita.getLongitude(), 1e-6);
        assertTrue(aberta[0].getBooleanExtra("hide_calendar", false));
    }
}
