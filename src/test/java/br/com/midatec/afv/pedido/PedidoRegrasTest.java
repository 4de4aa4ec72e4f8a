package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.ClienteDetailActivity;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.view.dialog.DialogSelecionaOpcaoFinalizacao;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The rules the order entry's jobs rest on, reached from the app's start: the draft an unfinished
 * order leaves and the next order for the client restores; "save and start a new order"; the margin
 * password on save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoRegrasTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        AppPedidoTeste.catalogo();
    }

    /** Main menu → clients → the client's detail → new order: the intent PedidoStarter hands on once its checks pass. */
    private Intent novoPedidoPeloCliente(boolean usaRascunho) {
        ClienteListActivity lista = AppPedidoTeste.menu(main, R.id.menu_main_clientes, ClienteListActivity.class);
        RecyclerView rv = lista.findViewById(R.id.list_clientes_recyclerview);
        ((br.com.midatec.afv.cliente.SearchViewCustom) lista.findViewById(R.id.search_view)).setQuery("Cliente Um", true);
        assertTrue(AppPedidoTeste.espera(() -> mostra(rv, "Cliente Um")));
        AppPedidoTeste.linha(rv, "Cliente Um").performClick();
        ClienteDetailActivity detalhe = (ClienteDetailActivity) br.com.midatec.afv.app.AppTeste.proxima(lista);
        shadowOf(detalhe).clickMenuItem(R.id.action_novo_pedido);
        AppPedidoTeste.idle();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pergunta != null && pergunta.isShowing());
        pergunta.getButton(usaRascunho ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent[] aberta = new Intent[1];
        AppPedidoTeste.espera(() -> (aberta[0] = shadowOf(detalhe).getNextStartedActivity()) != null);
        assertNotNull(aberta[0]);
        return aberta[0];
    }

    /** The order with its item (3 x 100.00) on the finish page: the FAB saves, the promotions screen answers with none. */
    private static PedidoActivity salva() {
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(tela, "Arroz"), "3", null);
        ViewPager pager = tela.findViewById(R.id.container);
        pager.setCurrentItem(2);
        AppPedidoTeste.idle();
        pager.setCurrentItem(3);
        AppPedidoTeste.idle();
        shadowOf(tela).clearNextStartedActivities();
        tela.findViewById(R.id.fab).performClick();
        AppPedidoTeste.idle();
        Intent promocoes = shadowOf(tela).getNextStartedActivity();
        shadowOf(tela).receiveResult(promocoes, Activity.RESULT_OK, new Intent());
        AppPedidoTeste.idle();
        return tela;
    }

    private static void parametro(String coluna, Object valor) {
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET " + coluna + " = ?", new Object[]{valor});
        db.close();
        ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
    }

    private static int pedidosDoCliente() {
        SQLiteDatabase db = AppPedidoTeste.banco();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM GUA_HISTPEDCAB WHERE HPC_CODIGOCLIENTE = 'C1'", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** The supervisor password dialog now showing, or null. */
    private static AlertDialog senha() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.guadialog_senha_input) != null) return (AlertDialog) d;
        }
        return null;
    }

    private static void digita(AlertDialog dialogo, String senha) {
        ((TextInputLayout) dialogo.findViewById(R.id.guadialog_senha_input)).getEditText().setText(senha);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPedidoTeste.idle();
    }

    /** The list, laid out, shows a row with the text. */
    private static boolean mostra(RecyclerView rv, String texto) {
        AppPedidoTeste.mede(rv);
        try {
            return AppPedidoTeste.linha(rv, texto) != null;
        } catch (IllegalStateException nenhuma) {
            return false;
        }
    }

    /** Drafts: the item of an order left unfinished comes back when the next order for the client takes the draft. */
    @Test
    public void rascunhoDoPedidoNaoTerminadoVoltaNoProximo() {
        PedidoActivity primeiro = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        AppPedidoTeste.salvaItem(AppPedidoTeste.editor(primeiro, "Arroz"), "3", null);

        Intent intent = novoPedidoPeloCliente(true);
        assertTrue(intent.getBooleanExtra("extra_rascunho", false));
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppPedidoTeste.idle();

        assertEquals(1, tela.getPresenter().mPedido.getItens().size());
        assertEquals("P1", tela.getPresenter().mPedido.getItens().get(0).getCodigoProduto());
        assertEquals(3.0, tela.getPresenter().mPedido.getItens().get(0).getQuantidadeVendida(), 0.001);
    }

    /** Save and new: with the finishing question on, "save and start a new order" writes the order and opens a new one for the client. */
    @Test
    public void salvarENovoGravaEAbreOutroPedidoDoCliente() {
        parametro("PAR_PERGUNTAFINALIZACAO", "1");
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_SUPERAPERCLIMITE = '1'");
        db.close();

        PedidoActivity tela = salva();
        DialogSelecionaOpcaoFinalizacao[] opcoes = new DialogSelecionaOpcaoFinalizacao[1];
        assertTrue(AppPedidoTeste.espera(() -> (opcoes[0] = (DialogSelecionaOpcaoFinalizacao) tela.getSupportFragmentManager()
                .findFragmentByTag(DialogSelecionaOpcaoFinalizacao.class.getName())) != null));
        RecyclerView lista = opcoes[0].getDialog().findViewById(R.id.recyclerViewOpcaoFinalizacao);
        AppPedidoTeste.mede(lista);
        AppPedidoTeste.linha(lista, "Salvar e iniciar novo pedido").findViewById(R.id.textViewOpcao).performClick();
        AppPedidoTeste.espera(tela::isFinishing);

        assertEquals(1, pedidosDoCliente());
        Intent novo = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidoActivity.class.getName(), novo.getComponent().getClassName());
        assertEquals("C1", ((Cliente) novo.getParcelableExtra("extra_cliente")).getCodigoCliente());
        assertTrue(tela.isFinishing());
    }

    /**
     * Margin password: with the margin below the client's minimum and the margin rule asking a password,
     * the order is not saved with a wrong password and is saved with the seller's password of the day.
     */
    @Test
    public void margemVermelhaSoGravaComASenhaDoDia() {
        parametro("PAR_EXIBEVALORMARGEM", "S");
        parametro("PAR_COMPORTAMENTOMARGEM", 3);
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_MARGEMIDEAL = 40, CLI_MARGEMCONTRIBUICAOMINIMA = 30 WHERE CLI_CODIGOCLIENTE = 'C1'");
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_PRECUSTO = 90, PRO_NCM = '10063021' WHERE PRO_CODIGO = 'P1'");
        db.close();

        PedidoActivity tela = salva();
        assertTrue(AppPedidoTeste.espera(() -> senha() != null));
        AlertDialog dialogo = senha();
        digita(dialogo, "1");
        assertTrue(dialogo.isShowing());
        assertEquals(0, pedidosDoCliente());

        Calendar hoje = new GregorianCalendar();
        long certa = (Math.abs(Param.getParam().getCodigoVendedor().hashCode() * hoje.get(Calendar.DAY_OF_MONTH)
                * hoje.get(Calendar.WEEK_OF_YEAR)) & 0x0BFFFF) * 117;
        digita(dialogo, String.valueOf(certa));
        AppPedidoTeste.espera(tela::isFinishing);

        assertEquals(1, pedidosDoCliente());
    }
}
