/*
 * Shows a map of the clients passed in the launching intent as parcelable MarcadorCliente items.
 * When the map is ready, the camera centres on the device location. Once a location permission is
 * held, after asking for it if needed, a background task geocodes clients that lack coordinates,
 * saves the new coordinates and reads last-purchase values through ClienteRep. It collects the
 * clients that can be placed in mMyMarkersArray. Back on the main thread, montaMapa plots coloured
 * markers and computes their bounds. After the map loads, it fits the camera to those bounds and
 * dismisses the progress dialog. Denying both permissions closes the activity.
 */
package br.com.midatec.afv.mapa;

import android.Manifest.permission;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;
import br.com.midatec.util.log.MyLog;
import br.com.midatec.util.view.BitmapUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapsActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    /**
     * Intent extra key; its value must be an ArrayList of MarcadorCliente parcelables.
     */
    public static final String EXTRA_CLIENTES = "extra_cliente";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Marker-to-client lookup that plotMarkers fills and MarkerInfoWindowAdapter reads.
     */
    private HashMap<Marker, MarcadorCliente> mMarkersHashMap = new HashMap<>();
    /**
     * Clients with valid coordinates after geocoding. The background task fills it, and montaMapa
     * and the load callback read it on the main thread.
     */
    private ArrayList<MarcadorCliente> mMyMarkersArray = new ArrayList<>();
    private GoogleMap mMap;
    private ProgressDialog mProgress;
    private ArrayList<MarcadorCliente> mClientes;
    /**
     * Stays null when no client could be placed; the load callback then leaves the camera where it
     * is.
     */
    private LatLngBounds bounds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        inicializa();
    }

    private void inicializa() {
        GoogleMapOptions options = new GoogleMapOptions();
        options.liteMode(true);
        // The map arrives asynchronously, and setup continues in onMapReady.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);

        // Being offline only triggers a warning and setup continues; the geocoder may then return
        // nothing, so clients without coordinates stay off the map.
        if (! AndroidUtil.isOnline(this)) {
            Toast.makeText(this, R.string.sistema_requer_app_online, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LocationService locationService = new LocationService(this);

        // The initial camera sits at zoom 13 on the coordinates that LocationService reports,
        // before any client is loaded.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(locationService.getLatitude(), locationService.getLongitude())
                , 13));

        // Without either permission, both are requested and setup stops here. The client task then
        // starts from onRequestPermissionsResult once either is granted.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{permission.ACCESS_FINE_LOCATION,
                            permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
            return ;
        }

        // Starts the task before enabling the location layer; both happen only while a permission
        // is held.
        Task task = new Task();
        task.execute();

        mMap.setMyLocationEnabled(true);
    }

    /**
     * Loads the clients in three steps: a progress dialog on the main thread, then geocoding and
     * database reads off it, then map drawing back on it.
     */
    class Task extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until the map-loaded callback in montaMapa or onDestroy
            // dismisses it.
            mProgress = new ProgressDialog(MapsActivity.this);
            mProgress.setMessage(getString(R.string.generic_buscando_endereco_cliente));
            mProgress.show();
            MyLog.e("show progress");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The launching intent must carry EXTRA_CLIENTES; the list is also kept in mClientes.
            mClientes = getIntent().getParcelableArrayListExtra(EXTRA_CLIENTES);

            // A client with neither coordinates nor a complete address cannot be placed.
            for(MarcadorCliente cliente : mClientes) {
                if (validClient(cliente)) {
                    // Each call may block on the geocoder and the database, which is why this runs
                    // off the main thread.
                    getLocation(cliente);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Posiciona os marcadores no mapa
            MyLog.e("montaMapa");
            // montaMapa uses mMap, which onMapReady set before any task was started.
            montaMapa();
        }
    }

    /**
     * Geocodes clients whose coordinates are missing or zero and saves any result, then always
     * attaches the last purchase value. The address is built as endereco + "," + numero + " " +
     * cidade, e.g. "Rua A,10 Cidade B". A client that cannot be geocoded keeps its old coordinates
     * and is left off the map.
     */
    private void getLocation(MarcadorCliente markerClienteItem) {
        if (!LocationUtil.validLocation(markerClienteItem.getLatitude(), markerClienteItem.getLongitude())) {
            String address = markerClienteItem.getEndereco() + "," +
                    markerClienteItem.getNumero() + " " +
                    markerClienteItem.getCidade();

            LatLng latLng = LocationUtil.getLocationFromAddress(this, address);

            if (latLng != null) {
                markerClienteItem.setLatitude(latLng.latitude);
                markerClienteItem.setLongitude(latLng.longitude);

                // Stores the geocoded point under the client's code through ClienteRep.
                saveLatLng(markerClienteItem);
            }
        }

        // Runs for every client that passed validClient, whether geocoded or not; the info window
        // shows this value next to the last-purchase date.
        Double valorUltimaCompra = ClienteRep.getInstance(this).getValorUltimaCompra(markerClienteItem.getCodigo());
        markerClienteItem.setValorUltimaCompra(valorUltimaCompra);

        if (LocationUtil.validLocation(markerClienteItem.getLatitude(), markerClienteItem.getLongitude())) {
            mMyMarkersArray.add(markerClienteItem);
        }
    }

    private BitmapDescriptor getMarkerColor(String statusCliente) {
        // Tints the black circle drawable with the status colour. If no bitmap can be made, the
        // map's default pin is used instead.
        Bitmap bitmap = BitmapUtil.drawableToBitmapColored(this, R.drawable.circle_black_24dp, gerenciaCor(statusCliente));
        if (null != bitmap) {
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return BitmapDescriptorFactory.defaultMarker();
    }

    /**
     * Must run on the main thread after the task. With no clients the bounds stay null, because
     * LatLngBounds.Builder.build() throws IllegalStateException on an empty builder.
     */
    private void montaMapa() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The markers and the bounds below come from the same array, so the camera frames exactly
        // the plotted clients.
        plotMarkers(mMyMarkersArray);

        //Movimenta a camera para englobar todos os marcadores.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarcadorCliente m : mMyMarkersArray) {
            // For example, clients at (-23.5, -46.6) and (-22.9, -43.2) give a southwest corner of
            // (-23.5, -46.6) and a northeast corner of (-22.9, -43.2).
            builder.include(new LatLng(m.getLatitude(), m.getLongitude()));
        }
        bounds = mMyMarkersArray.isEmpty() ? null : builder.build();

        // Used only to log the load time in whole seconds; the division by 1000 truncates, so 2700
        // ms logs as 2.
        final long start = System.currentTimeMillis();
        // o finally garante que o progresso seja fechado
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                try {
                    // Skips the camera work when the activity is finishing or destroyed, but the
                    // finally block still dismisses the dialog.
                    if (!MapsActivity.this.isFinishing()) {
                        if (!MapsActivity.this.isDestroyed()) {
                            MyLog.e("OnMapLoaded "+ (System.currentTimeMillis() - start) / 1000 + " segundos");
                            if (mMap != null && bounds != null) {
                                try {
                                    // Uses 50 px of padding. An IllegalStateException here leads
                                    // to the fallback below, which zooms to level 12 on the first
                                    // marker.
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                                } catch (IllegalStateException e) {
                                    MyLog.e("Error moving camera: " + e.getMessage());
                                    // Fall back to centering on first marker with reasonable zoom
                                    if (!mMyMarkersArray.isEmpty()) {
                                        MarcadorCliente firstMarker = mMyMarkersArray.get(0);
                                        mMap.moveCamera(
                                                CameraUpdateFactory.newLatLngZoom(
                                                        new LatLng(firstMarker.getLatitude(), firstMarker.getLongitude()), 12));
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Checking isShowing keeps a second dismiss from running when onDestroy has
                    // already closed the dialog.
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Mostra os marcadores no mapa conforme a lista de clientes enviados na intent
     * Cria o mark
     * Cria a posicao do mark
     * Adiciona mark no mapa
     * Os dados são armazenados e voltam em MarkerInfoWindowAdapter
     */
    private void plotMarkers(ArrayList<MarcadorCliente> markersArray) {
        if(markersArray.size() > 0) {
            for (MarcadorCliente markerClienteItem : markersArray)
            {
                LatLng position = new LatLng(markerClienteItem.getLatitude(),
                        markerClienteItem.getLongitude());
                MarkerOptions markeropts = new MarkerOptions().position(position);
                // The icon colour follows the client's status; for example, "A" gives a green
                // circle.
                markeropts.icon(getMarkerColor(markerClienteItem.getStatus()));
                Marker marker = mMap.addMarker(markeropts);
                mMarkersHashMap.put(marker, markerClienteItem);
                // Each iteration replaces the adapter, and every instance reads mMarkersHashMap.
                mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and fills it with
     * getInfoContents, using the client linked to the marker.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {

            View v = getLayoutInflater().inflate(R.layout.custom_marker_layout, null);

            // The marker must come from plotMarkers; any other marker gives null, and the setText
            // calls below would fail.
            MarcadorCliente myMarker = mMarkersHashMap.get(marker);

            View viewItemStatus = v.findViewById(R.id.label_status);
            TextView markerCodigo = (TextView) v.findViewById(R.id.marker_codigo);
            TextView markerCNPJ = (TextView) v.findViewById(R.id.marker_cnpj);
            TextView markerDescricao = (TextView) v.findViewById(R.id.marker_descricao);
            TextView markerFantasia = (TextView) v.findViewById(R.id.marker_fantasia);
            TextView markerTelefone = (TextView) v.findViewById(R.id.marker_telefone);
            TextView markerUltimaCompra = (TextView) v.findViewById(R.id.marker_ultima_compra);
            TextView markerHorarioVisita = (TextView) v.findViewById(R.id.marker_horario_visita);
            TextView markerDadosSintegra = (TextView) v.findViewById(R.id.marker_dados_sintegra);

            // The visit-time and Sintegra fields are cleared so that the layout shows them empty.
            markerHorarioVisita.setText("");
            markerDadosSintegra.setText("");

            markerCodigo.setText(myMarker.getCodigo());
            markerCNPJ.setText(myMarker.getCnpj());
            markerDescricao.setText(myMarker.getRazao());
            markerFantasia.setText(myMarker.getFantasia());
            markerTelefone.setText(myMarker.getTelefone());
            Utils.setTint(MapsActivity.this, viewItemStatus.getBackground(), gerenciaCor(myMarker.getStatus()));
            // The last-purchase line is filled only when a date is present, as the formatted date
            // followed by the formatted value in parentheses; otherwise the layout's own text
            // stays.
            if (! Strings.isNullOrEmpty(myMarker.getUltimaCompra())) {
                markerUltimaCompra.setText(DataUtil.format(myMarker.getUltimaCompra()) + " (" + FormatUtil.toDecimalCifrao(myMarker.getValorUltimaCompra()) + ")");
            }
            return v;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    private int gerenciaCor(String status) {
        switch (status) {
            case "A": return R.color.green;
            case "I": return R.color.yellow;
            case "S": return R.color.red;
            default: return R.color.lightgray;
        }
    }


    private boolean validAddress(MarcadorCliente client) {
        // Street, number and city must each be non-null and not the literal string "null"; empty
        // strings still pass.
        return client.getEndereco() != null && !client.getEndereco().equals("null") && client.getNumero() != null &&
            !client.getNumero().equals("null") && client.getCidade() != null && !client.getCidade().equals("null");
    }

    private boolean validClient(MarcadorCliente client) {
        // A client qualifies if it has usable coordinates or, failing that, an address that can be
        // geocoded.
        return LocationUtil.validLocation(client.getLatitude(), client.getLongitude())
                || validAddress(client);
    }

    private void saveLatLng(MarcadorCliente client) {
        ClienteRep.getInstance(this).updateLatLng(client.getCodigo(), client.getLatitude(), client.getLongitude());
    }

    @Override
    protected void onDestroy() {
        // Dismissing here closes the dialog when the activity ends before the map-loaded callback
        // has run.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the request made in onMapReady is handled; any other code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Either permission is enough, matching the check in onMapReady; for example,
                // coarse granted and fine denied still starts the task.
                if (perms.get(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || perms.get(permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Todas as permissoes aceitas

                    Task task = new Task();
                    task.execute();

                    // Follows the same order as onMapReady: the task starts first, then the
                    // location layer is enabled.
                    mMap.setMyLocationEnabled(true);
                } else {
                    // Monta o dialog avisando que o aplicativo sera fechado.

                    GuaDialog.showToast(this, R.string.mapa_devera_ser_fechado);
                    // With both permissions denied, the toast is shown and the activity closes
                    // without loading any client.
                    finish();
                }
            }
        }
    }


}
