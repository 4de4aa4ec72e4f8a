/*
 * Callback contract that reports either a resolved address string or an error message.
 */
package br.com.midatec.afv.mapa;

public interface GeocodingCallback {
    void onAddressReceived(String address);
    void onError(String error);
}
