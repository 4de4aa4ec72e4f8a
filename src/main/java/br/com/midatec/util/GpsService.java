/*
 * Runs as a started service that, when Google Play services is present, connects a
 * GoogleApiClient, receives high-accuracy fused location fixes and broadcasts each one inside the
 * app. onCreate builds the request and client, and onStartCommand connects. onConnected starts
 * updates once a location permission is held, onLocationChanged broadcasts each fix under
 * NOTIFICATION_LOCATION with the Location in EXTRA_LOCATION, and onDestroy stops updates and
 * disconnects. Without Play services both fields stay null and no connection is made.
 */
package br.com.midatec.util;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GpsService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener,
                LocationListener {

    // Notification action for location changed
    public static final String NOTIFICATION_LOCATION = "example.mygpsapplicationj.GpsService";
    // Extra for location
    public static final String EXTRA_LOCATION = "example.mygpsapplicationj.EXTRA_LOCATION";

    // TAG para LogCat
    private static final String TAG = "GPS";

    // Updated interval for this service
    private static final int INTERVAL = 1000 * 5 ; // 5 seconds
    /**
     * Lower bound in milliseconds on how often fixes are delivered, which matters when other
     * requests make locations available faster than INTERVAL.
     */
    private static final int FASTEST_INTERVAL = 500 * 5; // 2.5 seconds

    // Location request and Google Api client
    private LocationRequest mLocationRequest;
    /**
     * Created in onCreate only when Play services is available. Later uses either check it for
     * null or run from its own callbacks.
     */
    private GoogleApiClient mGoogleApiClient;

    public GpsService( ) {
        super("GpsService");
    }

    /**
     * Does nothing: the service's work is started from onStartCommand and driven by the client
     * callbacks.
     */
    @Override
    protected void onHandleIntent(Intent intent) {}

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        return status == ConnectionResult.SUCCESS;
    }

    private void startLocationUpdates() {
        // Returns only when both fine and coarse permission are denied, so either one is enough to
        // request updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d(TAG, "Location update started ..............: ");
    }

    private void stopLocationUpdates() {
        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

        // Removal is attempted only while the client is connected.
        if (fusedLocationProviderApi != null && mGoogleApiClient.isConnected()) {
            fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
            Log.d(TAG, "Location update stopped .......................");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        // Updates can only be requested on a connected client, so they start here rather than in
        // onCreate or onStartCommand.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isGooglePlayServicesAvailable()) {

            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Create an Intent to broadcast to the app
        Intent intent = new Intent(NOTIFICATION_LOCATION);

        // You can also include some extra data.
        intent.putExtra(EXTRA_LOCATION, location);
        // Sent only to receivers within this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // Logged as longitude first, then latitude, then accuracy in meters.
        String msg = location.getLongitude() + " ," + location.getLatitude() +
                " ac: " + location.getAccuracy();
        Log.d(TAG, msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again and reconnects the client.
        return START_STICKY;
    }


}
