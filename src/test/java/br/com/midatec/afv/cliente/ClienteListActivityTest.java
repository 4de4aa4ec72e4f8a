package br.com.midatec.afv.cliente;

import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static br.com.midatec.afv.cliente.AppClienteTeste.idle;
import static br.com.midatec.afv.cliente.AppClienteTeste.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.dados.Cliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The client list opened from the main menu: text search, the balloon filters, the sort/status
 * dialog, the row menu, and the pick mode that hands the chosen client back to its caller.
 */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class ClienteListActivityTest {

    private static ActivityController<GuaMainActivity> app() {
        return AppClienteTeste.abreApp(
                cliente("C1", "Mercado Alfa", "11.111.111/0001-11", "A"),
                cliente("C2", "Padaria Beta", "22.222.222/0001-22", "I"),
                cliente("C3", "Loja Gama", "33.333.333/0001-33", "A"),
                sql("UPDATE GUA_CLIENTES SET CLI_BLOQUEADO = 'S' WHERE CLI_CODIGOCLIENTE = 'C3'"),
                sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO) VALUES ('01', '100', 'C1', 'F', 50, date('now'), '1', '7', 'S')"),
                sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTVENCIMENTO, TIT_VALORORIGINAL)"
                        + " VALUES ('C2', '900', '1', date('now', '-30 days'), 80)"));
    }

    /** The client codes the list shows, in order. */
    private static List<String> codigos(ClienteListActivity lista) {
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<String> codigos = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            codigos.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_codigo)).getText().toString());
        }
        return codigos;
    }

    private static List<String> esperaLista(ClienteListActivity lista, String... esperados) {
        List<String> lidos = new ArrayList<>(java.util.Arrays.asList(esperados));
        espera(() -> lista.getSupportFragmentManager().findFragmentByTag(CarregaClientesTask.TAG) == null
                && codigos(lista).equals(lidos));
        return codigos(lista);
    }

    @Test
    public void buscaBaloesFiltroEMenuDaLinha() {
        ActivityController<GuaMainActivity> main = app();
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();

        // Opens on the first balloon: clients with orders.
        assertEquals(List.of("C1"), esperaLista(lista, "C1"));

        // Text search (name, code, CNPJ digits...).
        ((SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("beta", true);
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));

        // Balloons: defaulters (overdue títulos), blocked, all.
        lista.findViewById(R.id.btn_possuem_regra).performClick();
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));
        lista.findViewById(R.id.btn_inadimplentes).performClick();
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick();
        assertEquals(List.of("C3", "C1", "C2"), esperaLista(lista, "C3", "C1", "C2"));

        // Filter dialog: only inactive clients.
        shadowOf(lista).clickMenuItem(R.id.menu_filter);
        idle();
        DialogFragment filtro = (DialogFragment) lista.getSupportFragmentManager().findFragmentByTag(
                br.com.midatec.afv.cliente.filtro.DialogFiltro.class.getName());
        RecyclerView status = filtro.getDialog().findViewById(R.id.recycler_view);
        status.measure(0, 0);
        status.layout(0, 0, 480, 1000);
        status.findViewHolderForAdapterPosition(1).itemView.performClick(); // "Inativos"
        filtro.getDialog().findViewById(R.id.bt_save).performClick();
        assertEquals(List.of("C2"), esperaLista(lista, "C2"));

        // Row menu: the client's credit analysis.
        acaoDaLinha(lista, 0, R.id.actionAnaliseCredito);
        Intent financeiro = shadowOf(lista).getNextStartedActivity();
        assertEquals(FinanceiroActivity.class.getName(), financeiro.getComponent().getClassName());
        assertEquals("C2", ((Cliente) financeiro.getParcelableExtra("extra_codigo_cliente")).getCodigoCliente());
    }

    /** Picks an entry of the row's popup menu, as a tap on the row's menu button and then on the entry does. */
    static void acaoDaLinha(ClienteListActivity lista, int posicao, int acao) {
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        View botao = rv.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.imageViewOpcoes);
        botao.performClick();
        try {
            View.OnClickListener abre = shadowOf(botao).getOnClickListener();
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$popup");
            campo.setAccessible(true);
            androidx.appcompat.widget.PopupMenu popup = (androidx.appcompat.widget.PopupMenu) campo.get(abre);
            assertTrue(popup.getMenu().findItem(acao).isVisible());
            popup.getMenu().performIdentifierAction(acao, 0);
            popup.dismiss();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    @Test
    public void modoSelecaoDevolveOClienteEscolhido() {
        ActivityController<GuaMainActivity> main = app();
        Intent intent = new Intent(main.get(), ClienteListActivity.class)
                .putExtra(ClienteListActivity.EXTRA_SELECT_MODE, (android.os.Parcelable) ModeListCliente.SELECAO)
                .putExtra(ClienteListActivity.EXTRA_SEARCH, "gama");
        ClienteListActivity lista = Robolectric.buildActivity(ClienteListActivity.class, intent).setup().get();
        assertEquals(List.of("C3"), esperaLista(lista, "C3"));

        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        Cliente escolhido = shadowOf(lista).getResultIntent().getParcelableExtra(ClienteListActivity.RESULT_CLIENTE);
        assertEquals("C3", escolhido.getCodigoCliente());
    }
}
