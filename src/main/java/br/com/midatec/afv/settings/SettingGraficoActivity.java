/*
 * Lets the user reorder dashboard cards and switch them on or off. It loads the saved CardItem
 * list from the GRAFICO preference, drops cards the Param settings exclude, and shows the list in
 * a drag-enabled RecyclerView. The list is written back as JSON when the user leaves by back or
 * the home arrow.
 */
package br.com.midatec.afv.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.BaseAppCompactActivity;

import java.util.List;

public class SettingGraficoActivity extends BaseAppCompactActivity {

    private RecyclerView mRecyclerView;
    private List<CardItem> mCardItems;
    private SettingGraficoAdapter mAdapter;

    private void bindRecyclerView() {

        mRecyclerView = findViewById(R.id.recyclerViewChart);

        // Reads the card list stored as JSON under the GRAFICO key.
        mCardItems = SharedPreferencesValues.GRAFICO.getCardItem(this);

        // A throwaway card with an empty title, used only to find and remove the matching card
        // through CardItem's equals.
        final CardItem graficoLucratividade = new CardItem("", CardItem.TYPE_ESTATISTICA_FINANCEIRA);

        // When isExibeTitulosAReceber is true, the financial statistics card is taken out of the
        // editable list; since the same list is saved later, the card also leaves the stored
        // preference.
        if (Param.getParam().isExibeTitulosAReceber() && mCardItems.contains(graficoLucratividade)) {
            mCardItems.remove(graficoLucratividade);
        }

        final CardItem graficoUltimasEntradas = new CardItem("", CardItem.TYPE_ULTIMAS_ENTRADAS);

        // Same rule for the latest-entries card, driven by isExibeUltimasEntradas.
        if (Param.getParam().isExibeUltimasEntradas() && mCardItems.contains(graficoUltimasEntradas)) {
            mCardItems.remove(graficoUltimasEntradas);
        }

        mAdapter = new SettingGraficoAdapter(this, mCardItems);

        final SimpleItemTouchHelperCallback callback =
                new SimpleItemTouchHelperCallback(mAdapter, Boolean.TRUE, Boolean.FALSE);
        // touchHelper is created before the drag listener so the anonymous listener can capture
        // it.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // The adapter calls this when the reorder handle is pressed, starting an ItemTouchHelper
        // drag on that row.
        mAdapter.onAttachDragListener(new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });

        if (getResources().getBoolean(R.bool.sinc_tablet)) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }

        mRecyclerView.setAdapter(mAdapter);

        // Attaching after setAdapter hooks the drag and swipe callbacks to the configured list.
        touchHelper.attachToRecyclerView(mRecyclerView);

    }

    /**
     * Saves the current mCardItems as JSON, then returns RESULT_OK with the launching intent and
     * closes the screen.
     */
    private void savePreferences() {

        SharedPreferencesValues.GRAFICO.putObject(mCardItems, this);

        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_grafico);

        bindToolbar();

        bindRecyclerView();

        // The callback is enabled, so it replaces the default back action; the screen still closes
        // because savePreferences calls finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {

                savePreferences();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow saves and closes just like back; every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            savePreferences();

        return true;
    }
}
