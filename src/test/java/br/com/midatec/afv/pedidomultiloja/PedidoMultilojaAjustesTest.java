/*
 * Drives the multistore order's sub-screens through Robolectric, starting from the order that the
 * static helpers of AppMultilojaTeste open for clients C1 and C2. Each test edits the seeded
 * database first, opens the order, and steps between activities with AppTeste.proxima. It then
 * hands results back with devolve, and reads screens back as text lists through textos. Totals are
 * checked by position: in the summary's texts, a client's section runs from its name to the next
 * client's name or to the end.
 */
package br.com.midatec.afv.pedidomultiloja;

import static br.com.midatec.afv.pedidomultiloja.AppMultilojaTeste.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The multistore order's sub-screens, from the running multistore order of {@link AppMultilojaTeste}: the quantities screen, the
 * price adjustment, a client row's price limits, the item's details, the payment forms' rates and the items' sort.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoMultilojaAjustesTest {

    @Before
    public void dados() {
        // Runs before every test, so each one starts from a freshly opened app and its seeded data
        // rather than from state left by an earlier test.
        abreApp();
    }

    @Test
    public void quantidadesForaDoMultiploSaoAjustadasPorClienteEChegamAoResumo() {
        // P1 sells in multiples of 2
        AppTeste.banco().execSQL("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;2;1;N' WHERE PRO_CODIGO = 'P1'");
        PedidoMultilojaActivity pedido = abrePedido();
        ItemPedidoMultilojaActivity item = abreItem(pedido, "P1 - Arroz tipo 1");
        // Advances the main looper by 200 ms so the item screen's client rows are bound before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView clientes = item.findViewById(R.id.recyclerview_clientes);
        mede(clientes);
        for (int i = 0; i < clientes.getChildCount(); i++) {
            View linha = clientes.getChildAt(i);
            // The C1 row gets 3 and every other row gets 5. Neither is a multiple of 2, so both
            // rows must be corrected when the item is saved.
            String quantidade = textos(linha).contains("C1 - Mercado Alfa") ? "3" : "5";
            ((com.google.android.material.textfield.TextInputLayout) linha.findViewById(R.id.input_layout_quantidade)).getEditText().setText(quantidade);
        }
        // Saving with quantities off the multiple does not finish the item; it starts
        // AjusteQuantidadesActivity, which is taken next.
        shadowOf(item).clickMenuItem(R.id.action_salvar_item);
        AppTeste.idle();

        // the quantities screen shows each client's correction; its OK saves the item with them
        AjusteQuantidadesActivity ajuste = (AjusteQuantidadesActivity) AppTeste.proxima(item);
        RecyclerView linhas = ajuste.findViewById(R.id.aj_recycler_view);
        mede(linhas);
        // Each quantity rounds up to the next multiple of 2: C1 goes from 3 to 4 and C2 from 5 to
        // 6.
        assertEquals(List.of("C1 - Mercado Alfa", "3.00", "4.00", "Qtd. corrigida automaticamente", "C2 - Padaria Beta", "5.00", "6.00", "Qtd. corrigida automaticamente"), textos(linhas));
        shadowOf(ajuste).clickMenuItem(R.id.menu_ok);
        // Passes the adjustment screen's result back to the item screen, which then saves with the
        // corrected quantities and finishes.
        devolve(item, ajuste);
        assertTrue(AppTeste.espera(() -> item.isFinishing()));

        List<String> resumo = textos(resumo(pedido));
        int c1 = resumo.indexOf("Mercado Alfa"), c2 = resumo.indexOf("Padaria Beta");
        // c1 > 0 requires some text (the order's totals) before the first client, and c2 > c1
        // requires C1's section to come before C2's.
        assertTrue(resumo.toString(), c1 > 0 && c2 > c1);
        // At one unit price, 4 units give 420.00 and 6 units give 630.00, so 105.00 a unit, and
        // each value is found inside its own client's section.
        assertTrue(resumo.toString(), resumo.subList(c1, c2).contains("420.00") && resumo.subList(c2, resumo.size()).contains("630.00"));
    }

    @Test
    public void descontoNoCabecalhoComItensAjustaOsPrecosDosItens() {
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido);

        // back on the header a 4% discount; going on asks to adjust the items' prices
        androidx.viewpager.widget.ViewPager paginas = pedido.findViewById(R.id.container);
        // Page 0 is the header. Leaving it for page 1 after a discount change is what raises the
        // question about the items' prices.
        paginas.setCurrentItem(0);
        AppTeste.idle();
        ((com.google.android.material.textfield.TextInputLayout) pedido.findViewById(R.id.pedido_multiloja_desconto_add)).getEditText().setText("4");
        paginas.setCurrentItem(1);
        AppTeste.idle();
        androidx.appcompat.app.AlertDialog pergunta = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive answer starts the price adjustment screen read just below.
        pergunta.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();

        // the adjustment screen lists P1 at its new price; confirmed, the order takes it
        br.com.midatec.afv.pedido.AjustePrecoAcitivity ajuste = (br.com.midatec.afv.pedido.AjustePrecoAcitivity) AppTeste.proxima(pedido);
        RecyclerView lista = ajuste.findViewById(R.id.ajuste_recycler);
        // Waits for the adjustment list to load its single row before laying it out.
        assertTrue(AppTeste.espera(() -> lista.getAdapter().getItemCount() == 1));
        mede(lista);
        // The row shows P1's current total, 630.00, and its total less 4%: 630.00 × 0.96 = 604.80.
        assertEquals(List.of("P1: Arroz tipo 1", "630.00", "604.80"), textos(lista).subList(0, 3));
        shadowOf(ajuste).clickMenuItem(R.id.action_confirmar);
        assertTrue(AppTeste.espera(() -> ajuste.isFinishing()));
        // Delivers the adjustment's result so the order applies the new prices before the summary
        // is read.
        devolve(pedido, ajuste);

        List<String> resumo = textos(resumo(pedido));
        int c1 = resumo.indexOf("Mercado Alfa"), c2 = resumo.indexOf("Padaria Beta");
        assertTrue(resumo.toString(), c1 > 0 && c2 > c1);
        // Each client's 315.00 less 4% is 315.00 × 0.96 = 302.40.
        assertTrue(resumo.toString(), resumo.subList(c1, c2).contains("302.40") && resumo.subList(c2, resumo.size()).contains("302.40"));
    }

    /** A client row's menu shows that client's price limits: C2's own 8% markup. */
    @Test
    public void limitesDePrecoPeloMenuDaLinhaDoCliente() throws Exception {
        // A limits row for client C2 only, with an empty product, and 8 in its maximum markup
        // column. The other columns are 0, so the dialog's 8.00 % can only come from this markup.
        AppTeste.banco().execSQL("INSERT INTO GUA_LIMITES (LIM_CLIENTE, LIM_EMPRESA, LIM_PRODUTO, LIM_DESCONTOPROMOCIONAL, LIM_DESCONTOMAXIMO, LIM_DESCONTOADICIONAL, LIM_ACRESCIMOMAXIMO)"
                + " VALUES ('C2', ?, '', 0, 0, 0, 8)", new Object[]{AppTeste.EMPRESA});
        ItemPedidoMultilojaActivity item = abreItem(abrePedido(), "P1 - Arroz tipo 1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView clientes = item.findViewById(R.id.recyclerview_clientes);
        mede(clientes);
        // Only the C2 row's menu is used; other rows are skipped.
        for (int i = 0; i < clientes.getChildCount(); i++) {
            if (!textos(clientes.getChildAt(i)).contains("C2 - Padaria Beta")) continue;
            // the overflow's click shows the row's popup menu; its entry is picked as a tap on it would
            View.OnClickListener abre = shadowOf((View) clientes.getChildAt(i).findViewById(R.id.image_button_overflow)).getOnClickListener();
            // The overflow's click listener holds the popup it shows. Its captured popup field is
            // read by reflection, so the limits entry can be run on its menu without the popup
            // being shown.
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$popup");
            campo.setAccessible(true);
            ((androidx.appcompat.widget.PopupMenu) campo.get(abre)).getMenu().performIdentifierAction(R.id.limites, 0);
        }
        AppTeste.idle();
        // The limits dialog is looked up by the tag it is shown with, the canonical name of
        // DialogLimites.
        androidx.fragment.app.DialogFragment limites = (androidx.fragment.app.DialogFragment) item.getSupportFragmentManager().findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogLimites.class.getCanonicalName());
        assertNotNull(limites);
        // Reads every text in the dialog's window, so the percentage is found wherever the layout
        // puts it.
        List<String> textos = textos(limites.getDialog().getWindow().getDecorView());
        assertTrue(textos.toString(), textos.contains("8.00 %"));
    }

    /** The items page's list laid out, its rows' texts. */
    private static List<String> itens(PedidoMultilojaActivity pedido) {
        // Used by the sort test for the items page, before and after sorting.
        RecyclerView lista = pedido.findViewById(R.id.pedido_list);
        mede(lista);
        return textos(lista);
    }

    @Test
    public void detalhesDoItemMostramCadaClienteRetiramUmEExcluemOItem() {
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido);
        while (shadowOf(pedido).getNextStartedActivity() != null) ;

        // a tap on the item's row opens its details: each client's quantity and total
        RecyclerView lista = pedido.findViewById(R.id.pedido_list);
        mede(lista);
        // A tap on the first, and only, item row opens that item's details.
        lista.getChildAt(0).performClick();
        DetailsItemPedidoMultilojaActivity detalhes = (DetailsItemPedidoMultilojaActivity) AppTeste.proxima(pedido);
        assertEquals("Arroz tipo 1", ((TextView) detalhes.findViewById(R.id.txtProduto)).getText().toString());
        RecyclerView clientes = detalhes.findViewById(R.id.rcItensClientes);
        mede(clientes);
        List<String> linhas = textos(clientes);
        assertTrue(linhas.toString(), linhas.contains("C1 - Mercado Alfa") && linhas.contains("C2 - Padaria Beta"));

        // a client's delete takes it out of the order's item; the menu's delete takes the item out of the order
        for (int i = 0; i < clientes.getChildCount(); i++) {
            // Taps delete only on C2's row. The order's item P1 is then left with C1's entry
            // alone.
            if (textos(clientes.getChildAt(i)).contains("C2 - Padaria Beta")) clientes.getChildAt(i).findViewById(R.id.image_button_delete_detel_item).performClick();
        }
        // Reads the order model straight from the presenter, so the removals are checked on the
        // data as well as on the screen.
        PedidoMultiloja ordem = (PedidoMultiloja) pedido.getPresenter().getPedido();
        assertEquals(List.of("C1"), new java.util.ArrayList<>(ordem.getItem("P1").getItens().keySet()));
        shadowOf(detalhes).clickMenuItem(R.id.menu_item_excluir);
        // Passes the details screen's result back after its menu delete, so the order drops P1 and
        // has no items left.
        devolve(pedido, detalhes);
        assertTrue(ordem.getItens().isEmpty());
    }

    @Test
    public void ordenacaoPorDescricaoReordenaOsItens() {
        // Gives every stock row a stock of 10 before a second product, P2, is added.
        AppTeste.banco().execSQL("UPDATE GUA_ESTOQUEEMPRESA SET ESE_ESTOQUE = 10");
        PedidoMultilojaActivity pedido = abrePedido();
        adicionaItem(pedido, "P2 - Feijao preto");
        adicionaItem(pedido, "P1 - Arroz tipo 1");
        List<String> antes = itens(pedido);
        // Before sorting, the items keep their order of entry: P2 was added first, so it comes
        // first.
        assertTrue(antes.toString(), antes.indexOf("P2 - Feijao preto") < antes.indexOf("P1 - Arroz tipo 1"));

        shadowOf(pedido).clickMenuItem(2131296448); // menu_ordenar_itens_multiloja
        androidx.appcompat.app.AlertDialog escolha = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picks the list entry at DESCRICAO's ordinal, so the dialog's entries must follow
        // TipoOrdenacao's declaration order.
        shadowOf(escolha.getListView()).performItemClick(br.com.midatec.afv.pedido.TipoOrdenacao.DESCRICAO.ordinal());
        AppTeste.idle();
        List<String> depois = itens(pedido);
        // Sorted by description, "Arroz" comes before "Feijao", so P1 now comes first.
        assertTrue(depois.toString(), depois.indexOf("P1 - Arroz tipo 1") < depois.indexOf("P2 - Feijao preto"));
    }

    /** With open terms on, the header's open-terms field asks the terms. */
    @Test
    public void campoDoPrazoAbertoNoCabecalhoPedeOsPrazos() {
        AppTeste.banco().execSQL("UPDATE GUA_PARAMETROS SET PAR_PRAZOABERTO = 'S'");
        // Reloads the parameters after the update. Without the reload, the open-terms flag would
        // not be seen by the screens opened below.
        recarregaParametros();
        escolheClientes("C1", "C2");
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(AppTeste.main.get());
        AppTeste.proxima(pedido); // the module's about screen
        escolhe(pedido, R.id.spinner_tipo_pedido_add);
        // Choosing a payment form can already show the open-terms dialog.
        escolhe(pedido, R.id.spinner_forma_add);
        androidx.fragment.app.FragmentManager dialogos = pedido.getSupportFragmentManager();
        // Dismisses that dialog if it is open. The assertion below then proves that the field's
        // own click showed it.
        if (dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG) != null) {
            ((androidx.fragment.app.DialogFragment) dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG)).dismissNow();
        }
        ((com.google.android.material.textfield.TextInputLayout) pedido.findViewById(R.id.pedido_op_condicao_lo_add)).getEditText().performClick();
        AppTeste.idle();
        assertNotNull(dialogos.findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta.TAG));
    }

    @Test
    public void taxasDasFormasDePagamentoSaoListadas() {
        AppTeste.banco().execSQL("UPDATE GUA_FORMAPAGTO SET FPG_TAXAFINANCEIRA = 2.5");
        PedidoMultilojaActivity pedido = abrePedido();
        shadowOf(pedido).clickMenuItem(2131296486); // menu_taxas_forma_pagto_multiloja
        AppTeste.idle();
        androidx.fragment.app.DialogFragment taxas = (androidx.fragment.app.DialogFragment) pedido.getSupportFragmentManager().findFragmentByTag(br.com.midatec.afv.pedido.view.dialog.DialogTaxasFormasPagto.class.getCanonicalName());
        // The rates list is looked up in the dialog's own window, not in the activity.
        RecyclerView formas = taxas.getDialog().findViewById(R.id.rv_formaspagamento_solicitarsenha);
        mede(formas);
        // Every payment form's rate was set to 2.5. The one listed form, BOLETO, shows it as
        // 2.50%.
        assertEquals(List.of("BOLETO", "2.50%"), textos(formas));
    }
}
