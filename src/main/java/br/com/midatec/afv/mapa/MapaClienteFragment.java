/*
 * Hosts a Google map inside a fragment and tells the hosting activity, through a
 * "MAPA_NOTIFICATION" broadcast with a boolean "MAPA" extra, whether the map finished loading.
 * onCreateView requests the map asynchronously and starts a 30-second watchdog task. When a
 * location permission is held, onMapReady enables the location layer and controls and registers a
 * load callback that sets mapaCarregado and broadcasts true. If the watchdog wakes and the flag is
 * still false, it broadcasts false. Callers plot client markers, draw route polylines and move the
 * camera, and an info window adapter looks up each marker's client in the shared marker map to
 * fill a custom layout.
 */
package br.com.midatec.afv.mapa;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.midatec.afv.R;
import br.com.midatec.util.Utils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapaClienteFragment extends Fragment implements OnMapReadyCallback {
    protected static final String TAG = "MapaClienteFragment";

    /**
     * Links each map marker to the client it was created for, so the info window adapter can fill
     * its view. It is created in onCreateView and filled by plotaMarcadores.
     */
    private HashMap<Marker, MarcadorCliente> mMarkersHashMap;
    /**
     * Null until onMapReady. desenharRota and both movimentaCamera overloads skip their work while
     * it is null; plotaMarcadores requires it to be set.
     */
    private GoogleMap mMap;
    /**
     * Set true by the map-loaded callback and read by the watchdog's onPostExecute; both run on
     * the main thread.
     */
    public boolean mapaCarregado = false;

    /**
     * Watchdog that sleeps off the main thread for the maximum wait, then checks on the main
     * thread whether the map has loaded.
     */
    private class EsperaMapaCarregar extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            int tempoMaxEspera = 30000;

            try {
                Log.d(TAG, "thread vai dormir");
                // Always waits the full 30000 ms, even if the map loaded earlier. An interrupt is
                // printed and ends the wait early.
                Thread.sleep(tempoMaxEspera);
                Log.d(TAG, "thread acordou");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d(TAG, "thread acordou: mandar notificação :" + (!mapaCarregado ? "SIM" : "N\ufffdO"));
            //Se estiver apos 30 segundos nao carregado, considera que nao vai carregar mais.
            if (!mapaCarregado && getActivity() != null) {
                // The getActivity check keeps a detached fragment from sending. The broadcast
                // carries false in the MAPA extra.
                Intent intent = new Intent("MAPA_NOTIFICATION");
                intent.putExtra("MAPA", false);
                getActivity().sendBroadcast(intent);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewInflate = inflater.inflate(R.layout.activity_maps, null);
        mMarkersHashMap = new HashMap<Marker, MarcadorCliente>();
        GoogleMapOptions options = new GoogleMapOptions();
        options.liteMode(true);
        // The map fragment is looked up by id among this fragment's child fragments; the cast and
        // getMapAsync require it to be in the inflated layout.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
        // The watchdog starts together with the map request, so the 30 s budget covers both the
        // map becoming ready and its tiles loading.
        new EsperaMapaCarregar().execute();
        return viewInflate;

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // When neither location permission is granted, setup stops after storing the map: there is
        // no location layer, no controls and no load callback. mapaCarregado then stays false, and
        // the watchdog later broadcasts false.
        if (ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The location layer needs one of the two permissions, which is why it comes after the
        // check.
        mMap.setMyLocationEnabled(true);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Runs once the map has finished rendering. It sets the flag before broadcasting, so a
        // watchdog that checks later sees the load.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                Log.d(TAG, "mapas carregou");
                mapaCarregado = true;

                Log.d(TAG, "tela de rotas");

                if (getActivity() != null) {
                    Intent intent = new Intent("MAPA_NOTIFICATION");
                    intent.putExtra("MAPA", true);
                    getActivity().sendBroadcast(intent);
                }

            }
        });
    }

    /**
     * Adds one default-style marker per client and records it in mMarkersHashMap. An empty list
     * adds nothing, and markers from earlier calls are kept.
     */
    public void plotaMarcadores(ArrayList<MarcadorCliente> markersArray) {
        if (markersArray.size() > 0) {
            for (MarcadorCliente markerClienteItem : markersArray) {

                // Cria a posicao do mark
                LatLng position = new LatLng(markerClienteItem.getLatitude(), markerClienteItem.getLongitude());

                // Adiciona mark no mapa
                MarkerOptions markeropts = new MarkerOptions().position(position);

                Marker marker = mMap.addMarker(markeropts);

                mMarkersHashMap.put(marker, markerClienteItem);

                // Each iteration installs a new adapter that replaces the previous one. Every
                // instance reads the same shared marker map, so the last one serves all markers.
                mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    /**
     * Draws a route line only once the map is ready; calls made before onMapReady are dropped.
     */
    public void desenharRota(PolylineOptions options) {
        if (mMap != null) {
            mMap.addPolyline(options);
        }
    }

    public void movimentaCamera(LatLng latLng) {

        if (mMap != null) {

            // The camera targets the point at zoom 15.5, facing north (bearing 0) with a 25-degree
            // tilt. The animation lasts 3000 ms, and its callback does nothing on finish or on
            // cancel.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15.5f)
                    .bearing(0)
                    .tilt(25)
                    .build());

            mMap.animateCamera(cameraUpdate, 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    public void movimentaCamera(LatLngBounds bounds) {
        if (mMap != null) {
            // Fits the given bounds immediately, without animation, with 50 px of padding on each
            // side.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and calls getInfoContents for
     * the content.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {

            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_marker_layout, null);

            // The marker must have been added by plotaMarcadores. Any other marker gives null
            // here, and the setText calls below would fail.
            MarcadorCliente myMarker = mMarkersHashMap.get(marker);

            View viewItemStatus = v.findViewById(R.id.label_status);
            TextView markerCodigo = (TextView) v.findViewById(R.id.marker_codigo);
            TextView markerDescricao = (TextView) v.findViewById(R.id.marker_descricao);
            TextView markerTelefone = (TextView) v.findViewById(R.id.marker_telefone);
            TextView markerUltimaCompra = (TextView) v.findViewById(R.id.marker_ultima_compra);
            TextView markerHorarioVisita = (TextView) v.findViewById(R.id.marker_horario_visita);
            TextView markerDadosSintegra = (TextView) v.findViewById(R.id.marker_dados_sintegra);

            markerCodigo.setText(myMarker.getCodigo());
            markerDescricao.setText(myMarker.getRazao());
            markerTelefone.setText(myMarker.getTelefone());
            // The status colour tints the background of the status label; for example, status "S"
            // gives R.color.red.
            Utils.setTint(getActivity(), viewItemStatus.getBackground(), gerenciaCor(myMarker.getStatus()));
            markerUltimaCompra.setText(myMarker.getUltimaCompra());
            markerHorarioVisita.setText(myMarker.getHorarioVisita());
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
}
