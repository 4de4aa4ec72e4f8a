package cart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the catalogue cart's badge count (number of distinct products in the cart) and tells the
 * screens showing the badge when it changes.
 */
public class CartNotifier {

    /**
     * A screen that shows the cart badge.
     */
    public interface CartCountListener {
        void onCartCountChanged(String count);
    }

    private static final CartNotifier INSTANCE = new CartNotifier();

    private Context context;
    private String count = "0";
    private final List<CartCountListener> listeners = new ArrayList<>();

    private CartNotifier() {
    }

    public static CartNotifier getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getCartCount() {
        return count;
    }

    public void register(CartCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(CartCountListener listener) {
        listeners.remove(listener);
    }

    public void updateCartCount(String count) {
        this.count = count;
        for (CartCountListener listener : new ArrayList<>(listeners)) {
            listener.onCartCountChanged(count);
        }
    }
}
