/*
 * Supplies a ShoppingCart on the given preferences, so each call builds a new cart that reloads
 * any stored cart state.
 */
package br.com.midatec.afv.app;

import android.content.SharedPreferences;

public class ShoppingCartModule {

    ShoppingCart provideShoppingCart(SharedPreferences preferences){
        return new ShoppingCart(preferences);
    }
}
