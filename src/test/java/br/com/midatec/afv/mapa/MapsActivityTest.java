/*
 * Checks the client map under Robolectric with native graphics. Geocodificador replaces the
 * blocking geocoder call with a lookup in a static address table. host builds dynamic proxies over
 * the Maps SDK delegate interfaces that record each MarkerOptions and the map-loaded callback into
 * this instance. The test seeds six clients and opens the list, then the map, which it hands a
 * GoogleMap over a proxy and whose load callback it fires. It then reads each marker's latitude
 * and icon colour and checks which coordinates were saved.
 */
package br.com.midatec.afv.mapa;

import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.consulta;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static br.com.midatec.afv.cliente.AppClienteTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.AppClienteTeste;
import br.com.midatec.afv.cliente.ClienteListActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client list's "see on the map": one marker per client, coloured by status; the clients
 * without coordinates are geocoded and their coordinates saved; a client that cannot be placed
 * gets no marker.
 */
@Config(application = GuaApp.class, shadows = MapsActivityTest.Geocodificador.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * The device's geocoder. Robolectric's ShadowGeocoder answers only the listener form; the
     * blocking form the app calls would wait for a location service that is not there. Known
     * addresses give their point, others nothing.
     */
    @Implements(Geocoder.class)
    public static class Geocodificador {
        /**
         * Keys must equal the query text character for character, as the lookup uses containsKey.
         */
        public static final Map<String, double[]> enderecos = new HashMap<>();

        /**
         * Returns at most one Address whatever maximo asks for, and an empty list rather than null
         * for an unknown name; this is how the app sees an address that cannot be found.
         */
        @Implementation
        protected List<Address> getFromLocationName(String nome, int maximo) {
            List<Address> achados = new ArrayList<>();
            if (enderecos.containsKey(nome)) {
                Address a = new Address(Locale.getDefault());
                a.setLatitude(enderecos.get(nome)[0]);
                a.setLongitude(enderecos.get(nome)[1]);
                achados.add(a);
            }
            return achados;
        }
    }

    /** The marker options the map was given. */
    private final List<MarkerOptions> marcadores = new ArrayList<>();
    private Object carregado;

    /** The Maps SDK's side, as Play services hands it: records the markers and the load callback. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> tipo) {
        // Every call on the proxy goes through this handler: two method names are recorded, and
        // the return value is built from the method's declared return type.
        return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[]{tipo}, (p, m, args) -> {
            if (m.getName().equals("addMarker")) marcadores.add((MarkerOptions) args[0]);
            if (m.getName().equals("setOnMapLoadedCallback")) carregado = args[0];
            Class<?> r = m.getReturnType();
            // Icon factory calls that take a Bitmap get it back wrapped, so ObjectWrapper.unwrap
            // on a marker's icon later yields the very bitmap the app drew; the args null check
            // covers methods with no parameters.
            if (r == IObjectWrapper.class && args != null && args[0] instanceof Bitmap) return ObjectWrapper.wrap(args[0]);
            // Interface return types get another recording proxy, so chained calls on returned
            // delegates keep working and still record into the same list.
            if (r.isInterface()) return host(r);
            // Other primitives get their default from a fresh one-element array, for example 0 for
            // int and false for boolean; void and object types get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    @Test
    public void marcadoresPorStatusEClientesSemCoordenadasGeocodificados() throws Exception {
        // Six clients with statuses A, I, S, X, A, A, all in CAMPINAS with street 'Rua ' plus
        // their code and number 10. C6 then loses its street, only C1 starts with coordinates, and
        // every client gets a sent order with status F.
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(
                cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"),
                cliente("C2", "Padaria Beta", "22.222.222/0001-91", "I"),
                cliente("C3", "Loja Gama", "33.333.333/0001-91", "S"),
                cliente("C4", "Bar Delta", "44.444.444/0001-91", "X"),
                cliente("C5", "Feira Epsilon", "55.555.555/0001-91", "A"),
                cliente("C6", "Quitanda Zeta", "66.666.666/0001-91", "A"),
                sql("UPDATE GUA_CLIENTES SET CLI_CODIGOMUNICIPIO = '3509502', CLI_ENDERECO = 'Rua ' || CLI_CODIGOCLIENTE, CLI_NUMERO = '10'"),
                sql("UPDATE GUA_CLIENTES SET CLI_ENDERECO = NULL WHERE CLI_CODIGOCLIENTE = 'C6'"),
                sql("UPDATE GUA_CLIENTES SET CLI_LATITUDE = -22.9, CLI_LONGITUDE = -47.06 WHERE CLI_CODIGOCLIENTE = 'C1'"),
                sql("INSERT INTO GUA_MUNICIPIOS (MUN_CODIGOMUNICIPIO, MUN_NOME, MUN_ESTADO) VALUES ('3509502', 'CAMPINAS', 'SP')"),
                sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO) SELECT '01', CLI_CODIGOCLIENTE, CLI_CODIGOCLIENTE, 'F', 50, date('now'), '1', '7', 'S' FROM GUA_CLIENTES"));
        shadowOf(GuaApp.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // These keys follow the client rows above, for example street 'Rua C2', number 10 and city
        // CAMPINAS for C2.
        Geocodificador.enderecos.put("Rua C2,10 CAMPINAS", new double[]{-22.95, -47.1});
        Geocodificador.enderecos.put("Rua C3,10 CAMPINAS", new double[]{-23.0, -47.2});
        Geocodificador.enderecos.put("Rua C4,10 CAMPINAS", new double[]{-23.1, -47.3});
        // C5's address is not found; C6 has no street, and the bare city would be found at its centre.
        Geocodificador.enderecos.put("null,10 CAMPINAS", new double[]{-22.91, -47.06});

        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        espera(() -> ((RecyclerView) lista.findViewById(R.id.list_clientes_recyclerview)).getAdapter().getItemCount() == 6);
        shadowOf(lista).clickMenuItem(R.id.menu_mapa);
        MapsActivity mapa = AppClienteTeste.<MapsActivity>inicia(lista).get();

        // Play services initialises the factories and hands the ready map to the activity.
        CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(host(com.google.android.gms.internal.maps.zzi.class));
        // onMapReady is called directly with a GoogleMap whose delegate is a proxy, so every
        // addMarker lands in marcadores.
        mapa.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class)));
        // Waits for the screen to register its load callback, which the next line fires through
        // zzb; the markers are read only after that.
        espera(() -> carregado != null);
        ((com.google.android.gms.maps.internal.zzan) carregado).zzb();

        List<String> vistos = new ArrayList<>();
        for (MarkerOptions m : marcadores) {
            Bitmap icone = (Bitmap) ObjectWrapper.unwrap(m.getIcon().zza());
            // Each entry is the latitude plus the ARGB of the icon's centre pixel in hex, for
            // example -22.9 with the green resource colour for C1.
            vistos.add(m.getPosition().latitude + "/" + Integer.toHexString(icone.getPixel(icone.getWidth() / 2, icone.getHeight() / 2)));
        }
        int verde = ContextCompat.getColor(mapa, R.color.green);
        int amarelo = ContextCompat.getColor(mapa, R.color.yellow);
        int vermelho = ContextCompat.getColor(mapa, R.color.red);
        int cinza = ContextCompat.getColor(mapa, R.color.lightgray);
        // Sorted as strings: '-22.9/' comes before '-22.95/' because '/' sorts below '5', which
        // gives the order C1, C2, C3, C4 of the expected list.
        vistos.sort(null);
        assertEquals(List.of("-22.9/" + Integer.toHexString(verde), "-22.95/" + Integer.toHexString(amarelo),
                "-23.0/" + Integer.toHexString(vermelho), "-23.1/" + Integer.toHexString(cinza)), vistos);
        // Found addresses are saved; C5 and C6 get no marker and stay without coordinates.
        assertEquals("C2 -22.95 -47.1|C3 -23.0 -47.2|C4 -23.1 -47.3|C5  |C6  ", consulta("SELECT group_concat(CLI_CODIGOCLIENTE || ' ' || coalesce(CLI_LATITUDE, '') || ' '"
                + " || coalesce(CLI_LONGITUDE, ''), '|') FROM GUA_CLIENTES WHERE CLI_CODIGOCLIENTE <> 'C1' ORDER BY CLI_CODIGOCLIENTE"));
    }
}
