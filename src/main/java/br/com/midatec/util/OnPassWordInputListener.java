/*
 * Callback with one no-argument method, onSucess, for implementers to react in.
 */
package br.com.midatec.util;

public interface OnPassWordInputListener {
    void onSucess();
}
