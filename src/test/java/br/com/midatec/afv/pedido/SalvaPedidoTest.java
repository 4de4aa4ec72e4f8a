/*
 * Drives the order save through the real screens and reads the outcome straight from the database.
 * Every test starts from the same setup: the app is open, and client C1 and the catalogue are
 * stored. fab() builds an order on the items page with 3 of the product shown as "Arroz", pages to
 * the finish page and taps the FAB; salva() then also answers the promotions screen. pedidos()
 * returns the C1 rows of GUA_HISTPEDCAB, so one row means the order was written and zero means it
 * was refused. Tests that check a refusal or an extra question change client, payment-term or
 * parameter rows before the order is built.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The save of an order started from the app's start: one item (3 x 100.00), the finish
 * page's FAB validates, the promotions check hands back, and the order is written once, which the
 * order list then shows as not sent (NAO ENVIADO); a client
 * minimum over the order's value refuses the save; going over the credit limit asks the password and a
 * wrong one refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class SalvaPedidoTest {

    /**
     * Kept so the list test can reach the order list through the main menu after the save.
     */
    private org.robolectric.android.controller.ActivityController<br.com.midatec.afv.app.GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.catalogo();
    }

    /** The order with its item on the finish page; the FAB saves, and the promotions screen it opens answers with none. */
    private static PedidoActivity salva() {
        PedidoActivity tela = fab();
        Intent promocoes = shadowOf(tela).getNextStartedActivity();
        assertEquals(PromocoesActivity.class.getName(), promocoes.getComponent().getClassName());
        // An empty RESULT_OK intent is the answer this test gives for no promotions; the save only
        // goes on after this result arrives.
        shadowOf(tela).receiveResult(promocoes, Activity.RESULT_OK, new Intent());
        // The wait's result is ignored here because the refusing tests expect the screen never to
        // finish; each caller asserts isFinishing itself.
        AppPedidoTeste.espera(tela::isFinishing);
        return tela;
    }

    /** The order with its item on the finish page, its FAB tapped. */
    private static PedidoActivity fab() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        ViewPager pager = tela.findViewById(R.id.container);
        // The pager moves one page at a time, idling between, so each page change is handled
        // before the next one.
        pager.setCurrentItem(2);
        AppTeste.idle();
        pager.setCurrentItem(3);
        AppTeste.idle();
        // Drops the intents started while the item was added, so the next started activity that
        // salva() reads is the one the FAB caused.
        shadowOf(tela).clearNextStartedActivities();
        tela.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        return tela;
    }

    private static Cursor pedidos(SQLiteDatabase db) {
        // Only the value column is read; the row count tells whether the order was written, and
        // the value checks its total.
        return db.rawQuery("SELECT HPC_VALORPEDIDO FROM GUA_HISTPEDCAB WHERE HPC_CODIGOCLIENTE = ?", new String[]{"C1"});
    }

    @Test
    public void salvarGravaOPedidoUmaVez() {
        PedidoActivity tela = salva();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        SQLiteDatabase db = AppPedidoTeste.banco();
        Cursor c = pedidos(db);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // 3 units at 100.00 give 300.0, compared within 0.001.
        assertEquals(300.0, c.getDouble(0), 0.001);
        c.close();
        db.close();

        // the order list of the main menu shows it as not sent yet
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        // The loop just above drains the intents the save left behind before the menu opens the
        // order list.
        PedidoListActivity1 lista = AppPedidoTeste.menu(main, R.id.menu_main_pedidos, PedidoListActivity1.class);
        // The total label is filled once the list has loaded, so a non-empty text is the signal to
        // look at the rows.
        AppPedidoTeste.espera(() -> !((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        // The RecyclerView creates no child rows until it is measured and laid out, so without
        // these calls getChildAt(0) would be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals("NAO ENVIADO", ((TextView) rv.getChildAt(0).findViewById(R.id.pedidos_status)).getText().toString());
    }

    @Test
    public void valorAbaixoDoMinimoDoClienteRecusa() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        // A client minimum of 500 is above the order's 300, so the save must be refused.
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_PEDIDOMINIMO = 500 WHERE CLI_CODIGOCLIENTE = 'C1'");
        db.close();

        PedidoActivity tela = salva();

        // Refused, the screen stays open and a DialogValorMinimo fragment is among the attached
        // fragments.
        assertFalse(tela.isFinishing());
        boolean aviso = false;
        for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
            // OR-ing over all fragments makes aviso true if any one of them is the minimum-value
            // dialog.
            aviso |= f instanceof DialogValorMinimo;
        }
        assertTrue(aviso);
        db = AppPedidoTeste.banco();
        Cursor c = pedidos(db);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void limiteDeCreditoPedeSenhaESenhaErradaRecusa() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        // Sets the client's credit-limit handling to the mode this test uses with zero tolerance,
        // turns limit validation on for every payment term, and gives C1 a limit of 100 available.
        // That is below the 300 order, so the save asks for a password.
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_TRATARLIMITECRED = 3, CLI_TOLERANCIALIMITECRED = 0 WHERE CLI_CODIGOCLIENTE = 'C1'");
        db.execSQL("UPDATE GUA_CONDPGTO SET CPG_VALIDALC = 'S'");
        db.execSQL("INSERT INTO GUA_LIMITECREDITO (LIM_CODIGOCLIENTE, LIM_LIMITECREDITO, LIM_LIMITEDISPONIVEL) VALUES ('C1', 100, 100)");
        db.close();

        PedidoActivity tela = salva();

        android.app.Dialog senha = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Several dialogs may have been shown, so the one picked is still showing and holds
            // the password input.
            if (d.isShowing() && d.findViewById(R.id.guadialog_senha_input) != null) senha = d;
        }
        assertTrue(senha != null);
        ((com.google.android.material.textfield.TextInputLayout) senha.findViewById(R.id.guadialog_senha_input)).getEditText().setText("1");
        ((androidx.appcompat.app.AlertDialog) senha).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the wrong password "1", the dialog stays up, the screen stays open and no order
        // row exists.
        AppTeste.idle();

        assertTrue(senha.isShowing());
        assertFalse(tela.isFinishing());
        db = AppPedidoTeste.banco();
        Cursor c = pedidos(db);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    /** With consumption products on, the save first asks consumo or revenda: titled, with no alert over it; confirmed, the order is written. */
    @Test
    public void consumoOuRevendaPerguntadoAntesDeGravar() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        // The flag is changed in the database, so the parameters are loaded again for the test's
        // representative and company for the change to take effect.
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_PRODUTOCONSUMO = 'S'");
        db.close();
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);

        // Only fab() is used because the consumo-or-revenda question comes before the promotions
        // screen that salva() expects.
        PedidoActivity tela = fab();
        android.app.Dialog d = null;
        for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
            // The fragment is a DialogFragment, so its dialog holds the toolbar, the alert text
            // and the check box.
            if (f instanceof br.com.midatec.afv.pedido.view.dialog.DialogProdutoConsumo) d = ((androidx.fragment.app.DialogFragment) f).getDialog();
        }
        androidx.appcompat.widget.Toolbar barra = d.findViewById(R.id.toolbar);
        TextView alerta = d.findViewById(R.id.tvMsgAlerta);
        assertEquals("Consumo ou revenda", barra.getTitle().toString());
        assertEquals(android.view.View.GONE, alerta.getVisibility());

        ((android.widget.CheckBox) d.findViewById(R.id.cbTodosRevenda)).setChecked(true);
        // Marking every item as revenda and saving from the dialog's toolbar menu lets the save go
        // on to the promotions step.
        barra.getMenu().performIdentifierAction(R.id.menu_salvar, 0);
        AppTeste.idle();
        // As in salva(), the promotions screen is answered with an empty RESULT_OK, after which
        // the order is written once.
        Intent promocoes = shadowOf(tela).getNextStartedActivity();
        shadowOf(tela).receiveResult(promocoes, Activity.RESULT_OK, new Intent());
        assertTrue(AppPedidoTeste.espera(tela::isFinishing));
        db = AppPedidoTeste.banco();
        Cursor c = pedidos(db);
        assertEquals(1, c.getCount());
        c.close();
        db.close();
    }
}
