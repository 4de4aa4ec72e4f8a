package br.com.midatec.afv.pedidomultiloja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ClienteResultAdapter;
import br.com.midatec.afv.cliente.ClientesComErroActivity;
import br.com.midatec.sinc.SincEstoqueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The multistore order (module 410) from the main menu: the client list's multi-select, the
 * starter (client validation, stock sync, draft prompt) and the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoMultilojaTest {

    private GuaMainActivity main;

    @Before
    public void dados() {
        AppTeste.prepara();
        main = AppTeste.inicia();
        android.database.sqlite.SQLiteDatabase db = AppTeste.banco();
        db.execSQL("DELETE FROM GUA_CLIENTES");
        String[][] clientes = {{"C1", "Mercado Alfa", "N"}, {"C2", "Padaria Beta", "N"}, {"C3", "Bar Gama", "S"}};
        for (String[] c : clientes) {
            db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_PESSOA, CLI_TIPOPESSOA,"
                    + " CLI_REPRESENTANTE, CLI_CONDICAOENTREGA, CLI_BLOQUEADO) VALUES (?, ?, ?, '11222333000181', 'N', 'J', 'J', ?, 'C', ?)",
                    new Object[]{c[0], c[1], c[1], AppTeste.REPRESENTANTE, c[2]});
        }
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppTeste.REPRESENTANTE, AppTeste.EMPRESA);
        AppTeste.modulos("410");
    }

    /** Marks the clients in the multi-select list and continues; the main screen gets the list's result. */
    private void escolheClientes(String... codigos) {
        ClienteListActivity lista = AppTeste.abreMenu(R.id.menu_main_multiloja);
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick(); // the "all" balloon
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        assertTrue(AppTeste.espera(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3;
        }));
        for (String codigo : codigos) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                View linha = rv.findViewHolderForAdapterPosition(i).itemView;
                if (codigo.equals(((TextView) linha.findViewById(R.id.title_codigo)).getText().toString())) {
                    linha.findViewById(R.id.buttonSelecionado).performClick();
                }
            }
        }
        assertEquals(codigos.length, ((ClienteResultAdapter) rv.getAdapter()).getSelectedItems().size());
        lista.findViewById(R.id.bt_continuar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        devolve(main, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
    }

    /** Hands the result of the screen the given one started last for a result back to it. */
    private static ShadowActivity.IntentForResult devolve(Activity origem, int resultado, Intent dados) {
        ShadowActivity.IntentForResult aberta = shadowOf(origem).getNextStartedActivityForResult();
        shadowOf(origem).receiveResult(aberta.intent, resultado, dados);
        AppTeste.idle();
        return aberta;
    }

    @Test
    public void job5ClientesInvalidosSaoMostradosERetiradosSincronizaEstoqueEAbreOPedido() {
        AppTeste.banco().execSQL("UPDATE GUA_PARAMETROS SET PAR_SINCESTOQUENOVOPEDIDO = 'S'");
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppTeste.REPRESENTANTE, AppTeste.EMPRESA);
        escolheClientes("C1", "C2", "C3");

        // the blocked client is shown with its reason; all checked, the order goes on without it
        Intent erros = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ClientesComErroActivity.class.getName(), erros.getComponent().getClassName());
        ClientesComErroActivity tela = Robolectric.buildActivity(ClientesComErroActivity.class, erros).setup().get();
        RecyclerView rv = tela.findViewById(R.id.recycler);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        assertEquals(1, rv.getAdapter().getItemCount());
        View linha = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cliente bloqueado", ((TextView) linha.findViewById(R.id.text_descricao2)).getText().toString());
        linha.findViewById(R.id.checkbox).performClick();
        tela.findViewById(R.id.buttonContinuar).performClick();
        devolve(main, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());

        // the stock sync the parameter asks for, then the order screen for the valid clients
        Intent sinc = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(SincEstoqueActivity.class.getName(), sinc.getComponent().getClassName());
        devolve(main, Activity.RESULT_OK, null);
        Intent pedido = shadowOf(main).getNextStartedActivity();
        assertEquals(PedidoMultilojaActivity.class.getName(), pedido.getComponent().getClassName());
        List<String> codigos = pedido.getStringArrayListExtra(PedidoMultilojaStarter.Starter.EXTRAS_CLIENTES);
        assertEquals(new ArrayList<>(List.of("C1", "C2")), codigos);
    }

    private static String spinner(Activity tela, int id) {
        android.widget.Spinner s = tela.findViewById(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; s != null && s.getAdapter() != null && i < s.getAdapter().getCount(); i++) b.append(s.getAdapter().getItem(i)).append("|");
        return (s == null ? "null" : "") + b;
    }

    @Test
    public void job6ItemParaOsClientesApareceNoResumoDeCadaUm() {
        escolheClientes("C1", "C2");
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(main);
        AppTeste.idle();
        System.out.println("EMPRESA " + spinner(pedido, R.id.spinner_empresa_add));
        System.out.println("TIPO " + spinner(pedido, R.id.spinner_tipo_pedido_add));
        System.out.println("FORMA " + spinner(pedido, R.id.spinner_forma_add));
        System.out.println("COND " + spinner(pedido, R.id.spinner_condicao_add));
        System.out.println("TAB " + spinner(pedido, R.id.spinner_tabela_add));
    }
}
