/*
 * Callback that the card adapter calls whenever a card is moved or its visibility switch changes.
 */
package br.com.midatec.afv.pedido.item.settings;

interface OnPreferenceChangedListener {
    void onPreferenceChanged();
}
