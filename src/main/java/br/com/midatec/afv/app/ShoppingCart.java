/*
 * Keeps order items in memory, seeded from SharedPreferences when the cart is constructed. The
 * stored JSON is decoded by Gson only when the open-cart flag is true and the stored item string
 * is not empty; otherwise the cart starts empty. addItem and hasItem work on memory only, while
 * reset clears both the list and the three stored keys.
 */
package br.com.midatec.afv.app;

import android.content.SharedPreferences;

import br.com.midatec.afv.dados.ItemPedido;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCart {
    private final SharedPreferences sharedPreferences;

    private static final String OPEN_CART_EXITS = "open_cart_exists";
    private static final String SERIALIZED_CART_ITEMS = "serialized_cart_items";
    private static final String SERIALIZED_CUSTOMER = "serialized_customer";
    private SharedPreferences.Editor editor;
    /**
     * Either an empty ArrayList or the list decoded from the stored JSON.
     */
    private List<ItemPedido> shoppingCart;

    public ShoppingCart(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        this.editor = sharedPreferences.edit();
        initShoppingCart();
    }

    private void initShoppingCart() {
        shoppingCart = new ArrayList<>();
        Gson gson = new Gson();

        if (sharedPreferences.getBoolean(OPEN_CART_EXITS, false)) {
            String serializedCustomer = sharedPreferences.getString(SERIALIZED_CART_ITEMS, "");
            // An empty stored string leaves the cart empty even when the flag is true.
            if (!serializedCustomer.equals("")) {
                shoppingCart = gson.fromJson(serializedCustomer, new TypeToken<ArrayList<ItemPedido>>() {
                }.getType());
            }
        }
    }

    public void addItem(ItemPedido itemPedido) {
        shoppingCart.add(itemPedido);
    }

    public boolean hasItem() {
        return !shoppingCart.isEmpty();
    }

    public void reset(){
        shoppingCart.clear();
        // The shared editor is reused, and each put is committed separately, giving three
        // synchronous writes.
        editor.putString(SERIALIZED_CART_ITEMS, "").commit();
        editor.putString(SERIALIZED_CUSTOMER, "").commit();
        editor.putBoolean(OPEN_CART_EXITS, false).commit();
    }

}
