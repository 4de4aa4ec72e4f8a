/*
 * Writes one client and two assets into the test database, opens the inventory screen for that
 * client, feeds it a scanner result and saves. The test then checks the activity result, the
 * repository's check for an inventory today, and the single GUA_INVENTARIOITEM row written. insere
 * turns alternating column and value arguments into one insert.
 */
package br.com.midatec.afv.bens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.BancoDeTeste;
import br.com.midatec.afv.persistence.ClienteRep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The inventory that PAR_INVENTARIO asks for before an order: the assets found are ticked (one by
 * reading its tag), saving writes today's inventory with its items and returns RESULT_OK, and the
 * client then has an inventory for today.
 */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class InventarioActivityTest {

    @Test
    public void salvaInventarioDeHoje() throws Exception {
        SQLiteDatabase db = BancoDeTeste.abre(RuntimeEnvironment.getApplication());
        insere(db, "GUA_CLIENTES", "CLI_CODIGOCLIENTE", "C1", "CLI_RAZAOSOCIAL", "Mercado Um",
                "CLI_NOMEFANTASIA", "Mercado Um", "CLI_STATUS", "A");
        insere(db, "GUA_CLIENTEBEM", "CODIGO", "1", "PATRIMONIO", "P-100", "DESCRICAO", "Freezer",
                "ESTADO", 1, "CLIENTE", "C1");
        insere(db, "GUA_CLIENTEBEM", "CODIGO", "2", "PATRIMONIO", "P-200", "DESCRICAO", "Expositor",
                "ESTADO", 1, "CLIENTE", "C1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventarioActivity.class)
                .putExtra(InventarioActivity.EXTRA_CLIENTE, "C1");
        InventarioActivity activity = Robolectric.buildActivity(InventarioActivity.class, intent).setup().get();
        ListView lista = activity.findViewById(R.id.list_inventario);
        // The list has one row for each GUA_CLIENTEBEM row of C1; both assets were inserted with
        // ESTADO 1.
        assertEquals(2, lista.getAdapter().getCount());
        // ClienteRep reads C1 from the same database, and nothing has been saved yet, so the check
        // starts false.
        assertFalse(InventarioRep.getInstance().temIventarioHoje(ClienteRep.getInstance(activity).getById("C1")));

        // P-200 read by the scanner, P-100 not found.
        activity.onActivityResult(ScannerActivity.REQUEST_CODE_SCANNER, Activity.RESULT_OK,
                new Intent().putExtra(ScannerActivity.SCAN_RESULT, "P-200"));
        // P-200 was inserted second, so its row is position 1; the scan result alone ticks it.
        assertTrue(lista.isItemChecked(1));
        activity.findViewById(R.id.button_salvar_inventario).performClick();
        // The save triggered by the click is posted, so the looper is drained before the result is
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(InventarioRep.getInstance().temIventarioHoje(ClienteRep.getInstance(activity).getById("C1")));
        try (Cursor itens = db.rawQuery("select PATRIMONIO, SCAN from GUA_INVENTARIOITEM where CLIENTE = ?", new String[]{"C1"})) {
            // Only the ticked asset gets an item row: P-100, never ticked, has none, and P-200 is
            // stored with SCAN 'C'.
            assertEquals(1, itens.getCount());
            itens.moveToFirst();
            assertEquals("P-200", itens.getString(0));
            assertEquals("C", itens.getString(1));
        }
    }

    /**
     * Arguments alternate column and value, and each value is stored as its String.valueOf text;
     * for example ("CODIGO", "1", "ESTADO", 1) stores CODIGO="1" and ESTADO="1". An odd count
     * makes the read at i + 1 fail, and insertOrThrow throws when the row is rejected.
     */
    private static void insere(SQLiteDatabase db, String tabela, Object... colunasEValores) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colunasEValores.length; i += 2) {
            values.put((String) colunasEValores[i], String.valueOf(colunasEValores[i + 1]));
        }
        db.insertOrThrow(tabela, null, values);
    }
}
