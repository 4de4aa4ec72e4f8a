package br.com.midatec.afv.mapa;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns a position into an address line with Android's Geocoder, off the calling thread. The
 * result (or the error) is handed to the callback on the worker thread.
 */
public class ReverseGeocodingExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context mContext;

    public ReverseGeocodingExecutor(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void execute(final Double latitude, final Double longitude, final GeocodingCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Geocoder.isPresent()) {
                        callback.onError("Geocoder not available");
                        return;
                    }
                    List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                            .getFromLocation(latitude, longitude, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        callback.onError("No address found");
                        return;
                    }
                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            sb.append(',');
                        }
                        sb.append(address.getAddressLine(i));
                    }
                    callback.onAddressReceived(sb.toString());
                } catch (Exception e) {
                    callback.onError(String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
