/*
 * Tests the order list screen over three orders seeded before each test: 1001 ENVIADO 100 and 1002
 * REENVIO 50 for C1, and 2001 ENVIADO 70 for C2. A list is opened either through the main activity
 * held in main or built from an intent carrying extra_query or extra_param. The abre helper waits
 * for the total line to fill before laying out rows. Filter tests open DialogFiltro from the
 * action_filter menu item, tick status rows by their description and read the result from the
 * adapter's count and the total line. One test parcels the saved state and rebuilds the screen
 * from it.
 */
package br.com.midatec.afv.pedido;

import static br.com.midatec.afv.produto.ProdutoTelasTest.rotulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.pedido.filtro.DialogFiltro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The order list: the orders of a client (the client screens' extra_query), the orders of
 * a status (the dashboard cards' extra_param), a row opening the order detail, and the menu's
 * filter dialog (statuses ticked, a period).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoListActivity1Test {

    /**
     * Controller of the main activity that abreApp returns; tests open the list through its menu
     * and read the intents it starts.
     */
    private org.robolectric.android.controller.ActivityController<br.com.midatec.afv.app.GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.cliente("C2", "Cliente Dois", "44555666000199");
        AppPedidoTeste.pedido("1001", "C1", "ENVIADO", 100.0, "S");
        AppPedidoTeste.pedido("1002", "C1", "REENVIO", 50.0, "N");
        AppPedidoTeste.pedido("2001", "C2", "ENVIADO", 70.0, "S");
    }

    /**
     * Builds the list from the intent, waits for a non-empty total line, ignoring whether the wait
     * timed out, then lays the rows out so child views exist.
     */
    private PedidoListActivity1 abre(Intent intent) {
        PedidoListActivity1 lista = Robolectric.buildActivity(PedidoListActivity1.class, intent).setup().get();
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        AppPedidoTeste.espera(() -> !((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return lista;
    }

    @Test
    public void oMenuPrincipalListaTodosOsPedidos() {
        // With no query or status in the intent, all three seeded orders are listed.
        PedidoListActivity1 lista = AppPedidoTeste.menu(main, R.id.menu_main_pedidos, PedidoListActivity1.class);
        AppPedidoTeste.espera(() -> !((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());

        assertEquals(3, ((RecyclerView) lista.findViewById(R.id.pedido_list)).getAdapter().getItemCount());
        // the screen names itself by the manifest's label, not the app's name
        assertEquals("Pedidos", lista.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void listaOsPedidosDoClienteEUmaLinhaAbreODetalhe() {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        // Client C1 has orders 1001 and 1002, so the total reads "2 pedidos" and includes 150,
        // which is 100 + 50.
        intent.putExtra("extra_query", "C1");
        PedidoListActivity1 lista = abre(intent);

        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        String total = ((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString();
        assertTrue(total, total.startsWith("2 pedidos") && total.contains("150"));

        // The first laid-out row is expected to be order 1002, and the detail is started for a
        // result.
        rv.getChildAt(0).performClick();
        Intent detalhe = shadowOf(lista).getNextStartedActivityForResult().intent;
        assertEquals(PedidoDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        assertEquals("1002", detalhe.getStringExtra("item_id"));
    }

    /** Back from an order's detail (onRestart, onStart, onResume), the list reloads: an order deleted meanwhile is gone. */
    @Test
    public void aVoltaDoDetalheRecarregaALista() {
        shadowOf(main.get()).clickMenuItem(R.id.menu_main_pedidos);
        // Builds the list from the intent the main menu click recorded, so it opens with the same
        // extras the menu gives it.
        org.robolectric.android.controller.ActivityController<PedidoListActivity1> controle =
                Robolectric.buildActivity(PedidoListActivity1.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        RecyclerView rv = controle.get().findViewById(R.id.pedido_list);
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 3));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);

        rv.getChildAt(0).performClick();
        Intent detalhe = shadowOf(controle.get()).getNextStartedActivityForResult().intent;
        assertEquals(PedidoDetailActivity.class.getName(), detalhe.getComponent().getClassName());
        // The list is stopped while 2001 is deleted directly, so only the restart path can make
        // the list notice the deletion.
        controle.pause().stop();
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("DELETE FROM GUA_HISTPEDCAB WHERE HPC_NUMPEDIDOEMP = ?", new Object[]{"2001"});
        db.close();
        controle.restart().resume(); // performRestart(true): onRestart, onStart, then onResume

        // The count falls from 3 to 2 with no new intent, so the reload comes from the restart
        // alone.
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 2));
        assertTrue(((TextView) controle.get().findViewById(R.id.pedido_list_total)).getText().toString().startsWith("2 pedidos"));
    }

    @Test
    public void oCartaoDeStatusMostraSoOsPedidosDaqueleStatus() {
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        // Only 1001 and 2001 are ENVIADO; the REENVIO order 1002 must not appear.
        intent.putExtra("extra_param", "ENVIADO");
        PedidoListActivity1 lista = abre(intent);

        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView status = rv.getChildAt(i).findViewById(R.id.pedidos_status);
            assertEquals("ENVIADO", status.getText().toString());
        }
    }

    /** The filter of the list's menu, open; its view holds what init bound. */
    private static View abreFiltro(PedidoListActivity1 lista) {
        // The dialog is found by its class name as fragment tag; its decor view is returned for
        // the helpers to search.
        shadowOf(lista).clickMenuItem(R.id.action_filter);
        AppTeste.idle();
        DialogFiltro filtro = (DialogFiltro) lista.getSupportFragmentManager().findFragmentByTag(DialogFiltro.class.getName());
        return filtro.getDialog().getWindow().getDecorView();
    }

    /** Ticks the dialog's status rows of those descriptions. */
    private static void marca(View dialogo, String... descricoes) {
        ViewGroup status = dialogo.findViewById(R.id.fdf_container_filtros_status);
        for (int i = 0; i < status.getChildCount(); i++) {
            String descricao = ((TextView) status.getChildAt(i).findViewById(R.id.text1)).getText().toString();
            // A click toggles the row, so calling this twice on the same row unticks it; a
            // description with no row is skipped.
            if (java.util.Arrays.asList(descricoes).contains(descricao)) status.getChildAt(i).performClick();
        }
    }

    /** A status alone, the dialog's dates left as they open (today), finds its orders of any date; a Digitação period narrows them. */
    @Test
    public void oStatusSozinhoListaOsFaturadosEOPeriodoDeDigitacaoOsEstreita() {
        // Adds three invoiced orders for C2, so the list holds 6; 4001 and 4002 are moved 20 days
        // back, leaving only 4003 dated today.
        for (String numero : new String[]{"4001", "4002", "4003"}) AppPedidoTeste.pedido(numero, "C2", "FATURADO", 10.0, "S");
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_DTPEDIDO = date('now', '-20 days') WHERE HPC_NUMPEDIDOEMP IN ('4001', '4002')");
        db.close();
        PedidoListActivity1 lista = AppPedidoTeste.menu(main, R.id.menu_main_pedidos, PedidoListActivity1.class);
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 6));

        View dialogo = abreFiltro(lista);
        // only the order filter's controls: none of the route, cuts or commission filters'
        for (int id : new int[]{R.id.chk_furo_agenda, R.id.dialogFiltroOk, R.id.button_neutral}) assertNull(dialogo.findViewById(id));
        // the two dates come filled, each still under its label (the TextInputLayout's, not a hint the date hides)
        TextView de = dialogo.findViewById(R.id.ipt_data_de), ate = dialogo.findViewById(R.id.ipt_data_ate);
        assertTrue(de.getText().length() > 0 && ate.getText().length() > 0);
        assertEquals("De", rotulo(de));
        assertEquals("Até", rotulo(ate));
        // FATURADO alone gives 3 orders whatever their dates, although the dialog's dates are
        // filled.
        marca(dialogo, "FATURADO");
        dialogo.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 3));
        assertTrue(((TextView) lista.findViewById(R.id.pedido_list_total)).getText().toString().startsWith("3 pedidos"));

        dialogo = abreFiltro(lista);
        // Turning the typing period on with both dates still on today keeps only 4003.
        dialogo.findViewById(R.id.cb_digitacao).performClick();
        dialogo.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 1));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals("4003", ((TextView) rv.getChildAt(0).findViewById(R.id.pedidos_numero)).getText().toString());
    }

    /**
     * The filter dialog open when the system ends the process comes back with the screen, from the
     * saved state as a device parcels it, still listing the representatives with their selection.
     */
    @Test
    public void oFiltroAbertoVoltaComOsRepresentantesDepoisDoFimDoProcesso() {
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        // Adds two representatives, so the filter lists two rows; row 1 is expected to be BRUNO.
        db.execSQL("INSERT INTO GUA_REPRESENTANTES (REP_CODIGO, REP_NOME, REP_PREPOSTO) VALUES ('7', 'ANA', 0), ('8', 'BRUNO', 0)");
        db.close();
        Intent intent = new Intent(GuaApp.getInstance(), PedidoListActivity1.class);
        org.robolectric.android.controller.ActivityController<PedidoListActivity1> controle = Robolectric.buildActivity(PedidoListActivity1.class, intent).setup();
        AppPedidoTeste.espera(() -> !((TextView) controle.get().findViewById(R.id.pedido_list_total)).getText().toString().isEmpty());
        View dialogo = abreFiltro(controle.get());
        ((ViewGroup) dialogo.findViewById(R.id.fdf_container_filtros_representantes)).getChildAt(1).performClick();
        dialogo.findViewById(R.id.btn_ok).performClick();
        // The filter is applied and then opened again, so it is showing when the state is saved.
        abreFiltro(controle.get());

        android.os.Bundle estado = new android.os.Bundle();
        // Saves the state and then destroys the activity, as happens when the system ends the
        // process.
        controle.pause().stop().saveInstanceState(estado).destroy();
        // Writes the bundle to a Parcel and reads it back, so only state that survives parcelling
        // is restored.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeBundle(estado);
        parcel.setDataPosition(0);
        android.os.Bundle lido = parcel.readBundle(PedidoListActivity1.class.getClassLoader());
        parcel.recycle();
        // Rebuilds the screen from the parcelled bundle; the restored dialog must still list both
        // representatives with BRUNO ticked.
        PedidoListActivity1 lista = Robolectric.buildActivity(PedidoListActivity1.class, intent).setup(lido).get();
        AppTeste.idle();

        DialogFiltro filtro = (DialogFiltro) lista.getSupportFragmentManager().findFragmentByTag(DialogFiltro.class.getName());
        ViewGroup representantes = filtro.getDialog().getWindow().getDecorView().findViewById(R.id.fdf_container_filtros_representantes);
        assertEquals(2, representantes.getChildCount());
        assertEquals("BRUNO", ((TextView) representantes.getChildAt(1).findViewById(R.id.text1)).getText().toString());
        assertTrue(((android.widget.CheckBox) representantes.getChildAt(1).findViewById(R.id.cb_filtro)).isChecked());
    }

    @Test
    public void oFiltroComDoisStatusSoMostraSeusPedidosEUmPeriodoQueAcabaAntesDeComecarNenhum() {
        // Adds a DIGITADO order, making four in all, so the status filter has an order to leave
        // out.
        AppPedidoTeste.pedido("3001", "C2", "DIGITADO", 10.0, "N");
        PedidoListActivity1 lista = abre(new Intent(GuaApp.getInstance(), PedidoListActivity1.class));
        RecyclerView rv = lista.findViewById(R.id.pedido_list);
        assertEquals(4, rv.getAdapter().getItemCount());

        View dialogo = abreFiltro(lista);
        // Ticking ENVIADO and REENVIO keeps 1001, 1002 and 2001, which is three orders.
        marca(dialogo, "ENVIADO", "REENVIO");
        dialogo.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppPedidoTeste.espera(() -> rv.getAdapter().getItemCount() == 3));
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            String s = ((TextView) rv.getChildAt(i).findViewById(R.id.pedidos_status)).getText().toString();
            assertTrue(s, s.equals("ENVIADO") || s.equals("REENVIO"));
        }

        // the dialog takes the dates of a Digitação period as picked, with no check of their order: a start after the end finds no order
        dialogo = abreFiltro(lista);
        dialogo.findViewById(R.id.cb_digitacao).performClick();
        // Sets the start date to tomorrow while the end date stays on today, so no date can fall
        // inside the period.
        dialogo.findViewById(R.id.ipt_data_de).performClick();
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar amanha = Calendar.getInstance();
        amanha.add(Calendar.DAY_OF_MONTH, 1);
        data.updateDate(amanha.get(Calendar.YEAR), amanha.get(Calendar.MONTH), amanha.get(Calendar.DAY_OF_MONTH));
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        dialogo.findViewById(R.id.btn_ok).performClick();
        // The empty view shows and the adapter holds no orders.
        assertTrue(AppPedidoTeste.espera(() -> lista.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
