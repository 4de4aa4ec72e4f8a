/*
 * An end-to-end Robolectric test of the multistore order's client list, run in the app opened with
 * module "410". The test replaces every client with two rows for AppTeste.REPRESENTANTE and sets
 * every order type's company. It then marks both clients in the multistore list and hands that
 * list's result back to main so the order screen opens. From the order's menu it opens
 * ClientesPedidoActivity, checks a row, and fires the row's financial-history item. mede lays
 * views out so their holders exist.
 */
package br.com.midatec.afv.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaActivity;
import br.com.midatec.afv.produto.AppProdutoTeste;
import br.com.midatec.afv.titulo.TitulosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The multistore order's client list (module 410): the order's clients, and a row's menu opening the client's titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ClientesPedidoActivityTest {

    @Test
    public void listaOsClientesDoPedidoEAbreOsTitulosDoEscolhido() {
        AppProdutoTeste.abreApp("410");
        GuaMainActivity main = AppTeste.main.get();
        SQLiteDatabase db = AppTeste.banco();
        // Clearing the clients first makes the two inserted rows the only ones, so the item counts
        // of 2 hold.
        db.execSQL("DELETE FROM GUA_CLIENTES");
        for (String[] c : new String[][]{{"C1", "Mercado Alfa"}, {"C2", "Padaria Beta"}}) {
            // Both rows share the CNPJ and the representative; c[1] is used for both the legal
            // name and the trade name.
            db.execSQL("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA, CLI_CGCCPF, CLI_STATUS, CLI_PESSOA, CLI_TIPOPESSOA,"
                    + " CLI_REPRESENTANTE, CLI_CONDICAOENTREGA, CLI_BLOQUEADO, CLI_CODIGOMUNICIPIO) VALUES (?, ?, ?, '11222333000181', 'N', 'J', 'J', ?, 'C', 'N', '3550308')",
                    new Object[]{c[0], c[1], c[1], AppTeste.REPRESENTANTE});
        }
        // With no WHERE clause, every order type gets the company code followed by ";".
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_EMPRESA = ?", new Object[]{AppTeste.EMPRESA + ";"});

        // the multistore menu's client list: both clients marked, then continue
        ClienteListActivity lista = AppTeste.abreMenu(R.id.menu_main_multiloja);
        lista.findViewById(R.id.btn_bloqueados_financeiro).performClick();
        RecyclerView clientes = lista.findViewById(R.id.list_clientes_recyclerview);
        // espera polls, and each round lays the list out, so that holders exist once the count
        // reaches 2.
        assertTrue(AppTeste.espera(() -> {
            mede(clientes);
            return clientes.getAdapter() != null && clientes.getAdapter().getItemCount() == 2;
        }));
        for (int i = 0; i < 2; i++) clientes.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.buttonSelecionado).performClick();
        lista.findViewById(R.id.bt_continuar).performClick();
        // Robolectric does not route results between activities by itself, so the list's own
        // result intent is delivered back to main by hand.
        Intent aberta = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(aberta, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        AppTeste.idle();
        PedidoMultilojaActivity pedido = (PedidoMultilojaActivity) AppTeste.proxima(main);
        // This takes the about screen's intent off the queue so that the next proxima(pedido)
        // returns ClientesPedidoActivity.
        shadowOf(pedido).getNextStartedActivity(); // the module's about screen, on its first use

        // the order's menu opens the list of its clients
        shadowOf(pedido).clickMenuItem(R.id.menu_clientes_multiloja);
        ClientesPedidoActivity tela = (ClientesPedidoActivity) AppTeste.proxima(pedido);
        RecyclerView rv = tela.findViewById(R.id.recycler_clientes_pedido);
        mede(rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 1 is C2, following insertion order.
        View linha = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("C2", ((TextView) linha.findViewById(R.id.text_codigo)).getText().toString());
        assertEquals("Padaria Beta", ((TextView) linha.findViewById(R.id.text_descricao)).getText().toString());

        // the row's menu: financial history opens the client's titles
        View botao = linha.findViewById(R.id.overflow);
        botao.performClick();
        try {
            View.OnClickListener abre = shadowOf(botao).getOnClickListener();
            // The PopupMenu is held by the overflow's click listener in the field "val$popup" and
            // is reached by reflection. The item is then fired on it directly, which depends on
            // the listener class having that field.
            java.lang.reflect.Field campo = abre.getClass().getDeclaredField("val$popup");
            campo.setAccessible(true);
            ((androidx.appcompat.widget.PopupMenu) campo.get(abre)).getMenu().performIdentifierAction(R.id.action_historico_financeiro, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent titulos = shadowOf(tela).getNextStartedActivity();
        assertEquals(TitulosActivity.class.getName(), titulos.getComponent().getClassName());
        // The titles screen must receive the chosen client's code under the literal key
        // "extra_cliente_codigo".
        assertEquals("C2", titulos.getStringExtra("extra_cliente_codigo"));
    }

    /**
     * Measures and lays out at a fixed 480x4000 size so that the RecyclerView binds its rows and
     * findViewHolderForAdapterPosition returns holders.
     */
    private static void mede(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }
}
