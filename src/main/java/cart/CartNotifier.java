package cart;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Catalogue cart badge: GuaApp hands it the application context and the new number of distinct
 * items on every cart change; it broadcasts that count locally for the screen showing the badge.
 */
public class CartNotifier {
    public static final String ACTION_CART_COUNT = "cart.CartNotifier.CART_COUNT";
    public static final String EXTRA_COUNT = "count";

    private static final CartNotifier INSTANCE = new CartNotifier();
    private Context context;

    public static CartNotifier getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateCartCount(String count) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CART_COUNT).putExtra(EXTRA_COUNT, count));
    }
}
