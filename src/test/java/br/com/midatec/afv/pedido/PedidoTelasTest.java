package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.dados.Pedido;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The order entry's pages (header, summary, finish), each reached from the app's start: main menu →
 * clients → the client's detail → new order (PedidoStarter) → PedidoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoTelasTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreComPedido();
    }

    /** Main menu → clients → the client's detail → new order: the order entry PedidoStarter opens. */
    private PedidoActivity abrePedido() {
        ClienteListActivity lista = AppPedidoTeste.menu(main, R.id.menu_main_clientes, ClienteListActivity.class);
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        ((br.com.midatec.afv.cliente.SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Cliente Um", true);
        assertTrue(AppPedidoTeste.espera(() -> linha(rv, "Cliente Um") != null));
        linha(rv, "Cliente Um").performClick();
        ClienteDetailActivity detalhe = (ClienteDetailActivity) br.com.midatec.afv.app.AppTeste.proxima(lista);
        shadowOf(detalhe).clickMenuItem(R.id.action_novo_pedido);
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);
        assertEquals(PedidoActivity.class.getName(), aberta[0].getComponent().getClassName());
        PedidoActivity pedido = Robolectric.buildActivity(PedidoActivity.class, aberta[0]).setup().get();
        AppTeste.idle();
        return pedido;
    }

    /** The row of a list showing the text (after a layout pass), or null. */
    static View linha(RecyclerView rv, String texto) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (mostra(rv.getChildAt(i), texto)) return rv.getChildAt(i);
        }
        return null;
    }

    private static boolean mostra(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (mostra(((ViewGroup) v).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    /** Clicks a header field that opens a picker, picks the row showing the text and hands the result back. */
    private void escolhe(PedidoActivity tela, int campo, int lista, String texto) {
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        tela.findViewById(campo).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pedida = shadowOf(tela).getNextStartedActivityForResult();
        android.app.Activity seletor = br.com.midatec.afv.app.AppTeste.proxima(tela);
        RecyclerView rv = seletor.findViewById(lista);
        assertTrue(texto, AppPedidoTeste.espera(() -> linha(rv, texto) != null));
        linha(rv, texto).performClick();
        assertTrue(seletor.isFinishing());
        shadowOf(tela).receiveResult(pedida.intent, shadowOf(seletor).getResultCode(), shadowOf(seletor).getResultIntent());
        AppTeste.idle();
    }

    /**
     * The header: payment form, term and price table chosen in their pickers reach the
     * order when the header page is left.
     */
    @Test
    public void cabecalhoComOsSeletoresDeFormaPrazoETabela() {
        PedidoActivity tela = abrePedido();
        escolhe(tela, R.id.txt_forma_pagamento, R.id.recycler_view_formas, "DEPOSITO");
        escolhe(tela, R.id.txt_condicao_pagamento, R.id.recyclerview_condicoes, "30/60");
        escolhe(tela, R.id.txt_tabela_preco, R.id.recyclerViewTabelas, "TABELA DOIS");

        tela.onPageSelected(1);
        AppTeste.idle();

        Pedido pedido = tela.getPresenter().mPedido;
        assertEquals("02", pedido.getFormaPagto().getCodigo());
        assertEquals("002", pedido.getCondicaoPagto().getCodigo());
        assertEquals("T2", pedido.getTabelaPreco().getCodigo());
    }

    /**
     * A header change on an order with items: the new price table is confirmed, goes
     * through the price adjustment (AjustePrecoAcitivity) and, confirmed there, reaches the order.
     */
    @Test
    public void trocaDeTabelaComItensPassaPeloAjusteDePreco() {
        PedidoActivity tela = AcoesPedidoTest.abreEdicao(main);
        escolhe(tela, R.id.txt_tabela_preco, R.id.recyclerViewTabelas, "TABELA DOIS");
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        tela.onPageSelected(1);
        AppTeste.idle();

        androidx.appcompat.app.AlertDialog confirma = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirma.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pedida = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(AjustePrecoAcitivity.class.getName(), pedida.intent.getComponent().getClassName());
        AjustePrecoAcitivity ajuste = Robolectric.buildActivity(AjustePrecoAcitivity.class, pedida.intent).setup().get();
        AppPedidoTeste.espera(() -> ajuste.findViewById(R.id.ajuste_progress).getVisibility() != View.VISIBLE);
        shadowOf(ajuste).clickMenuItem(R.id.action_confirmar);
        assertTrue(AppPedidoTeste.espera(ajuste::isFinishing));
        shadowOf(tela).receiveResult(pedida.intent, shadowOf(ajuste).getResultCode(), shadowOf(ajuste).getResultIntent());
        AppTeste.idle();

        assertEquals("T2", tela.getPresenter().mPedido.getTabelaPreco().getCodigo());
        assertEquals(2, tela.getPresenter().mPedido.getItens().size());
    }

    /**
     * The finish page: the carrier chosen in its picker, the buyer, the client's order
     * number, the notes and the internal note reach the order when it is saved from the menu.
     */
    @Test
    public void finalizacaoLevaTransportadoraCompradorENotasAoPedido() {
        AppPedidoTeste.banco().execSQL("INSERT INTO GUA_TRANSPORTADORA (TRA_CODIGO, TRA_NOME, TRA_ENDERECO, TRA_BAIRRO, TRA_CIDADE, TRA_UF, TRA_TELEFONE, TRA_TIPOFRETE, TRA_CNPJ)"
                + " VALUES ('9', 'TRANSPORTES NOVE', 'RUA A, 1', 'CENTRO', 'SAO PAULO', 'SP', '1133330000', 'C', '11444777000161')");
        PedidoActivity tela = AcoesPedidoTest.abreEdicao(main);
        tela.onPageSelected(1);
        tela.onPageSelected(2);
        tela.onPageSelected(3);
        AppTeste.idle();

        escolhe(tela, R.id.input_transportadora_edit, R.id.recycler_view_transportadoras, "TRANSPORTES NOVE");
        texto(tela, R.id.input_nome_comprador, "Joana");
        texto(tela, R.id.input_numero_cliente, "OC-55");
        texto(tela, R.id.input_observacao, "Entregar pela manha");
        texto(tela, R.id.input_observacao_interna, "Cliente pede nota");
        shadowOf(tela).clickMenuItem(R.id.action_salvar_pedido);
        AppTeste.idle();

        Pedido pedido = tela.getPresenter().mPedido;
        assertEquals("9", pedido.getTransportadora().getCodigo());
        assertEquals("Joana", pedido.getNomeComprador());
        assertEquals("OC-55", pedido.getNumeroPedidoCliente());
        assertEquals("Entregar pela manha", pedido.getObservacao());
        assertEquals("Cliente pede nota", pedido.getObservacaoInterna());
    }

    /**
     * The pickers of the header (form, term, table) and of the finish page (carrier): a
     * filter no row matches shows the picker's empty message in its placeholder.
     */
    @Test
    public void seletoresSemResultadoMostramAMensagem() {
        PedidoActivity tela = AcoesPedidoTest.abreEdicao(main);
        assertEquals("Nenhuma forma de pagamento liberada", semResultado(tela, R.id.txt_forma_pagamento, R.id.edit_text_descricao, R.id.place_holder));
        assertEquals("Nenhum registro encontrado", semResultado(tela, R.id.txt_condicao_pagamento, R.id.edittext_descricao, R.id.place_holder));
        assertEquals("Nenhum valor mínimo cadastrado", semResultado(tela, R.id.txt_tabela_preco, R.id.editTextDescricao, R.id.placeholder));
        tela.onPageSelected(1);
        tela.onPageSelected(2);
        tela.onPageSelected(3);
        AppTeste.idle();
        assertEquals("Nenhum resultado encontrado", semResultado(tela, R.id.input_transportadora_edit, R.id.text_input_search_transportadora, R.id.recycler_view_placeholder));
    }

    /** Opens the picker the field starts, types a text no row holds into its filter and returns the message its placeholder shows. */
    private String semResultado(PedidoActivity tela, int campo, int filtro, int placeholder) {
        while (shadowOf(tela).getNextStartedActivity() != null) ;
        tela.findViewById(campo).performClick();
        android.app.Activity seletor = AppTeste.proxima(tela);
        View caixa = seletor.findViewById(filtro);
        android.widget.EditText busca = caixa instanceof com.google.android.material.textfield.TextInputLayout
                ? ((com.google.android.material.textfield.TextInputLayout) caixa).getEditText() : (android.widget.EditText) caixa;
        busca.setText("XYZ");
        TextView[] mensagem = new TextView[1];
        assertTrue(AppPedidoTeste.espera(() -> (mensagem[0] = seletor.findViewById(placeholder).findViewById(R.id.text_place_holder)) != null));
        assertTrue(mensagem[0].isShown());
        return mensagem[0].getText().toString();
    }

    private static void texto(PedidoActivity tela, int campo, String valor) {
        ((com.google.android.material.textfield.TextInputLayout) tela.findViewById(campo)).getEditText().setText(valor);
    }

    /** A new order's items page, still empty, says so, and a tap there opens the order catalogue. */
    @Test
    public void paginaDeItensVaziaDizQueNaoHaItens() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        View vazio = null;
        for (androidx.fragment.app.Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (f instanceof PedidoItensListFragment) vazio = f.getView().findViewById(R.id.empty_view);
        }
        assertEquals(View.VISIBLE, vazio.getVisibility());
        assertTrue(mostra(vazio, "Nenhum item no pedido"));
        shadowOf(tela).clearNextStartedActivities();
        vazio.performClick();
        assertEquals(br.com.midatec.afv.produto.ProdutoCatalogoActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
