package br.com.midatec.afv.pedidomultiloja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.midatec.afv.pedidomultiloja.AppMultilojaTeste.*;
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
import br.com.midatec.afv.cliente.ClientesComErroActivity;
import br.com.midatec.sinc.SincEstoqueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        main = AppMultilojaTeste.abreApp();
    }

    @Test
    public void clientesInvalidosSaoMostradosERetiradosSincronizaEstoqueEAbreOPedido() {
        AppTeste.banco().execSQL("UPDATE GUA_PARAMETROS SET PAR_SINCESTOQUENOVOPEDIDO = 'S'");
        recarregaParametros();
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

    @Test
    public void itemParaOsClientesApareceNoResumoDeCadaUm() {
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido);

        // the summary page (a swipe) shows the item's value for each client
        List<String> linhas = textos(resumo(pedido));
        int c1 = linhas.indexOf("Mercado Alfa"), c2 = linhas.indexOf("Padaria Beta");
        assertTrue(linhas.toString(), c1 > 0 && c2 > c1);
        assertTrue(linhas.toString(), linhas.subList(c1, c2).contains("315.00") && linhas.subList(c2, linhas.size()).contains("315.00"));
        // the table has no maximum (zero or less): no client's total is warned of
        assertTrue(linhas.toString(), linhas.stream().noneMatch(l -> l.startsWith("*")));
        // the single-store totals of the shared layout, which this page does not fill, do not show
        assertFalse(pedido.findViewById(R.id.pedido_total_bruto).isShown());
    }

    /** With manual freight, the header's freight (10.00, added to the order) shows in the grand total: 630.00 + 10.00. */
    @Test
    public void freteManualDoCabecalhoEntraNoTotalGeral() {
        AppTeste.banco().execSQL("UPDATE GUA_CLIENTES SET CLI_TIPOCALCULOFRETE = 1");
        PedidoMultilojaActivity pedido = abrePedido();
        ((com.google.android.material.textfield.TextInputLayout) pedido.findViewById(R.id.pedido_op_valor_frete_add)).getEditText().setText("10");
        ((android.widget.CompoundButton) pedido.findViewById(R.id.add_switch_compat_soma_frete_add)).setChecked(true);
        adicionaItem(pedido);
        List<String> linhas = textos(resumo(pedido));
        assertTrue(linhas.toString(), linhas.subList(0, linhas.indexOf("Mercado Alfa")).contains("640.00"));
    }

    /** The catalogue's "Resumo do pedido" opens the multistore summary with the order's grand total (315.00 for each client). */
    @Test
    public void resumoPeloMenuDoCatalogoMostraOTotalGeral() {
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido);
        pedido.findViewById(R.id.fab).performClick();
        Activity catalogo = AppTeste.proxima(pedido);
        shadowOf(catalogo).clickMenuItem(R.id.action_resumo);
        Activity resumo = AppTeste.proxima(catalogo);
        assertTrue(textos(resumo.getWindow().getDecorView()).toString(), AppTeste.espera(() -> textos(resumo.getWindow().getDecorView()).contains("630.00")));
    }

    /** The items page of a new multistore order, still empty, says so. */
    @Test
    public void paginaDeItensVaziaDizQueNaoHaItens() {
        PedidoMultilojaActivity pedido = abrePedido();
        pedido.findViewById(R.id.fab).performClick();
        AppTeste.idle();
        View vazio = pedido.findViewById(R.id.linear_empty);
        assertEquals(View.VISIBLE, vazio.getVisibility());
        assertTrue(textos(vazio).contains("Nenhum item no pedido"));
    }
}
