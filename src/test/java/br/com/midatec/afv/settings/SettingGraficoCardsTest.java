/*
 * Checks that the dashboard card settings edit the very list they were given. Three cards are
 * saved to GRAFICO and read back, then shown in a RecyclerView whose adapter is driven by
 * SimpleItemTouchHelperCallback. The callback moves the first card over the last, and the switch
 * of the row now on top is clicked. The same list is saved again, and the reloaded cards must keep
 * the new order, the hidden flag and the untouched visibility.
 */
package br.com.midatec.afv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.CardItem;

/**
 * Dashboard card settings as SettingGraficoActivity joins them: the GRAFICO list in an
 * adapter under SimpleItemTouchHelperCallback; a drag reorders, the switch hides, and the saved
 * list keeps the new order and visibility.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingGraficoCardsTest {

    @Test
    public void dragReordersAndSwitchHidesTheSavedCards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        SharedPreferencesValues.GRAFICO.putObject(Arrays.asList(
                new CardItem("Progresso", CardItem.TYPE_PROGRESSO_VENDA),
                new CardItem("Ordens", CardItem.TYPE_ORDENS),
                new CardItem("Positivação", CardItem.TYPE_CLIENTE_POSITIVACAO)), activity);

        // The adapter is given this list, and the same instance is saved at the end, so the
        // asserted order and visibility prove the adapter changes the list in place.
        List<CardItem> cards = SharedPreferencesValues.GRAFICO.getCardItem(activity);
        SettingGraficoAdapter adapter = new SettingGraficoAdapter(activity, cards);
        // The two flags give long-press drag on and swipe off, as the first two assertions check.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter, true, false);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(480, 800));
        // No view holder exists until the RecyclerView is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);

        assertTrue(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
        // the first card dragged over the last one
        callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(0),
                recyclerView.findViewHolderForAdapterPosition(2));
        // A second layout binds position 0 to the row that moved there, so the click below hits
        // Ordens.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        // the row now first is hidden with its switch
        recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switchSetting).performClick();

        SharedPreferencesValues.GRAFICO.putObject(cards, activity);
        List<CardItem> saved = SharedPreferencesValues.GRAFICO.getCardItem(activity);
        assertEquals(CardItem.TYPE_ORDENS, saved.get(0).getType());
        assertFalse(saved.get(0).isVisible());
        assertEquals(CardItem.TYPE_CLIENTE_POSITIVACAO, saved.get(1).getType());
        assertEquals(CardItem.TYPE_PROGRESSO_VENDA, saved.get(2).getType());
        assertTrue(saved.get(2).isVisible());
    }
}
