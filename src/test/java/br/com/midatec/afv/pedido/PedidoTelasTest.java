package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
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
        main = AppPedidoTeste.abreApp();
        // the system creates the manifest's providers with the app (Picasso takes its context there)
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_ENVIADO = 'S', CLI_ULTIMACOMPRA = date('now', '-2 years'), CLI_REPRESENTANTE = ?", new Object[]{AppPedidoTeste.REPRESENTANTE});
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('01', 'BOLETO', ''), ('02', 'DEPOSITO', '')");
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_PRAZOMEDIO, CPG_PARCELAS, CPG_CONDICAOVENDA, CPG_INDICECONDPAGTO)"
                + " VALUES ('001', '30 DIAS', 30, 1, '001', 1), ('002', '30/60', 45, 2, '002', 1)");
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA, PRC_PRACA, PRC_RELACAOUF, PRC_COBRANCASPERM, PRC_PRAZOSPERMITIDO, PRC_RELACAOREGIAO)"
                + " VALUES ('T1', 'TABELA UM', '01', '', '', '', '', ''), ('T2', 'TABELA DOIS', '01', '', '', '', '', '')");
        db.close();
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
        AppPedidoTeste.idle();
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
        AppPedidoTeste.idle();
    }

    /**
     * Job 5, the header: payment form, term and price table chosen in their pickers reach the
     * order when the header page is left.
     */
    @Test
    public void cabecalhoComOsSeletoresDeFormaPrazoETabela() {
        PedidoActivity tela = abrePedido();
        escolhe(tela, R.id.txt_forma_pagamento, R.id.recycler_view_formas, "DEPOSITO");
        escolhe(tela, R.id.txt_condicao_pagamento, R.id.recyclerview_condicoes, "30/60");
        escolhe(tela, R.id.txt_tabela_preco, R.id.recyclerViewTabelas, "TABELA DOIS");

        tela.onPageSelected(1);
        AppPedidoTeste.idle();

        Pedido pedido = tela.getPresenter().mPedido;
        assertEquals("02", pedido.getFormaPagto().getCodigo());
        assertEquals("002", pedido.getCondicaoPagto().getCodigo());
        assertEquals("T2", pedido.getTabelaPreco().getCodigo());
    }
}
