/*
 * Settings screen where the user reorders item cards by drag and toggles their visibility. The
 * list comes from ItemCardViewPreferences and is edited in place by the adapter. Any change sets
 * RESULT_OK for the caller. Both back and the toolbar home button save the list and finish the
 * activity.
 */
package br.com.midatec.afv.pedido.item.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.item.settings.helper.TouchHelper;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.List;

public class ItemPedidoSettingsActivity extends BaseAppCompactActivity {
    /**
     * The same list the adapter edits, so saving it stores the current order and visibility.
     */
    private List<ItemCardView> items;

    private void bindRecyclerView() {
        items = ItemCardViewPreferences.get(this);

        // Only marks the result as OK; nothing is saved until the screen is left.
        ItemCardViewAdapter adapter = new ItemCardViewAdapter(
                items,
                () -> setResult(RESULT_OK)
        );

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new TouchHelper(adapter)
        );

        RecyclerView recyclerView = findViewById(R.id.RecyclerItemPedidoSettings);

        // The adapter's drag handle is routed to the ItemTouchHelper, which is attached below.
        adapter.setTouchDragListener(itemTouchHelper::startDrag);

        // Dividers are drawn only when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void initializeView() {
        bindToolbar();
        bindRecyclerView();
    }

    private void savePreferences() {
        ItemCardViewPreferences.put(this, items);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_pedido_settings);
        initializeView();

        // Saves and finishes, then disables itself so the re-dispatched back press goes to the
        // default handling instead of looping here.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                savePreferences();
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            savePreferences();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
