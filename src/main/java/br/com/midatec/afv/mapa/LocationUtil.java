/*
 * Static helpers that turn a free-text address into coordinates with the Android Geocoder, open a
 * maps URL for driving directions to that point, and treat null or zero coordinates as absent.
 */
package br.com.midatec.afv.mapa;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import br.com.midatec.util.log.MyLog;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class LocationUtil {

    public static void goToClient(Context context, String address) {
        // If geocoding yields no point, no activity is started and the call does nothing visible.
        LatLng mLocation = getLocationFromAddress(context, address);
        if (mLocation != null) {
            String url = "http://maps.google.com/maps?daddr=" + mLocation.latitude + "," + mLocation.longitude;
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));

            context.startActivity(intent);
        }
    }

    public static LatLng getLocationFromAddress(Context context, String strAddress){
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // Asks for at most two candidates but uses only the first. A null list, an empty list
            // or an IOException all give null; the exception is logged first.
            address = coder.getFromLocationName(strAddress,2);
            if (address == null) {
                return null;
            }
            if (address.size() > 0) {
                Address location = address.get(0);
                p1 = new LatLng(location.getLatitude(), location.getLongitude() );
            }
        } catch (IOException e) {
            MyLog.e(e);
        }
        return p1;
    }

    public static boolean validLocation(Double latitude, Double longitude) {
        // A coordinate of exactly zero counts as missing, so a point on the equator or prime
        // meridian is rejected; for example (0.0, -46.6) gives false.
        return latitude != null && latitude != 0 && longitude != null && longitude != 0;
    }

}
