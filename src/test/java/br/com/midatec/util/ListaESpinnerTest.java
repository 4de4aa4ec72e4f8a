/*
 * These tests build real views in a Robolectric activity and check them through their public API.
 * A RecyclerView over RepresentanteFiltro items uses SimplesItemCheckedAdaptador and is measured
 * and laid out by hand at a fixed size, so its rows exist synchronously for clicking and
 * scrolling. A MaterialSpinner gets a hint, items and a selection, with the main looper idled
 * after each change so posted work and listener callbacks have run before the assertions.
 */
package br.com.midatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.objetivos.filtro.RepresentanteFiltro;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.sinc.model.Representante;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists built on BaseAdapter show one row per item and take the user's choice; the spinners show
 * their items after a hint and report the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaESpinnerTest {

    @Test
    public void checkedList_showsRowsAndTogglesTheItem() {
        List<RepresentanteFiltro> itens = new ArrayList<>(Arrays.asList(
                new RepresentanteFiltro(new Representante("10", 0, "Ana")),
                new RepresentanteFiltro(new Representante("20", 1, "Bruno"))));
        RecyclerView lista = listaMarcavel(itens);

        // An 800-pixel-tall list has room for both rows, so exactly two children exist.
        assertEquals(2, lista.getChildCount());
        View linha = lista.getChildAt(1);
        // The expected row text joins code, number and name as "20-1: Bruno".
        assertEquals("20-1: Bruno", ((TextView) linha.findViewById(R.id.texto)).getText().toString());

        // Clicking the whole row, not just the checkbox, is expected to check the box and set the
        // model's selected flag, and to leave the other item untouched.
        linha.performClick();
        assertTrue(((CheckBox) linha.findViewById(R.id.check_box)).isChecked());
        assertTrue(itens.get(1).isSelected());
        assertFalse(itens.get(0).isSelected());
    }

    @Test
    public void checkedList_keepsTheChoiceWhenItsRowIsReused() {
        List<RepresentanteFiltro> itens = new ArrayList<>();
        // Forty rows cannot fit in 800 pixels, so scrolling forces the adapter to rebind row views
        // to other items.
        for (int i = 0; i < 40; i++) {
            itens.add(new RepresentanteFiltro(new Representante(String.valueOf(i), i, "Rep " + i)));
        }
        RecyclerView lista = listaMarcavel(itens);
        lista.getChildAt(0).performClick();

        // Scrolled to the end, the first row is reused for items not chosen.
        while (lista.canScrollVertically(1)) {
            // canScrollVertically(1) asks about downward scrolling. The loop scrolls in 100-pixel
            // steps until the end of the list is reached.
            lista.scrollBy(0, 100);
        }

        // The last child showing item 39 confirms the scroll reached the end.
        assertEquals("39-39: Rep 39", ((TextView) lista.getChildAt(lista.getChildCount() - 1).findViewById(R.id.texto)).getText().toString());
        // The choice lives in the item rather than in the reused view, so item 0 stays selected
        // and no rebound item inherits it.
        assertTrue(itens.get(0).isSelected());
        for (int i = 1; i < 40; i++) {
            assertFalse(itens.get(i).isSelected());
        }
    }

    /** The checked list over the items, laid out 480 x 800 in an activity. */
    private static RecyclerView listaMarcavel(List<RepresentanteFiltro> itens) {
        // setup() drives the activity through create, start and resume, so the views attach to a
        // live window.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView lista = new RecyclerView(activity);
        lista.setLayoutManager(new LinearLayoutManager(activity));
        lista.setAdapter(new SimplesItemCheckedAdaptador<>(activity, itens));
        activity.setContentView(lista);
        // Measuring and laying out explicitly creates the children now rather than on a later
        // frame.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
        return lista;
    }

    @Test
    public void materialSpinner_showsItemsAfterTheHintAndReportsTheChoice() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaterialSpinner<String> spinner = new MaterialSpinner<>(activity);
        LinearLayout raiz = new LinearLayout(activity);
        raiz.addView(spinner);
        activity.setContentView(raiz);
        // A one-element array lets the anonymous listener write the result, because captured
        // locals must be effectively final.
        final String[] escolhido = {null};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                escolhido[0] = String.valueOf(((MaterialSpinner<?>) parent).getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner.setHint("Selecione");
        spinner.updateAdapter(Arrays.asList("A vista", "30 dias", "60 dias"));
        // Runs the work queued on the main looper by updateAdapter before anything is read.
        ShadowLooper.idleMainLooper();

        assertEquals(3, spinner.getAdapter().getCount());
        // While only the hint shows, nothing is selected.
        assertNull(spinner.getSelectedItem());
        // getItemAtPosition(1) is expected to index the list directly, while the selected position
        // asserted below is expected to be 3 for the list's third item.
        assertEquals("30 dias", spinner.getItemAtPosition(1));

        spinner.setSelection("60 dias");
        ShadowLooper.idleMainLooper();
        // Selection is made by value. The listener is expected to have fired by the time the
        // looper is idled.
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals("60 dias", spinner.getSelectedItem());
        assertEquals("60 dias", escolhido[0]);

        spinner.setError("Campo obrigatório");
        assertEquals("Campo obrigatório", spinner.getError().toString());
    }
}
