/*
 * Each test opens the app database and adds client C1 with one payment form and one payment term.
 * It starts a local FeiraWebService that stores its files in a new temporary directory. The
 * service's URL is written to GUA_PARAMETROS and also set on Param, which already holds the
 * parameters loaded at start. A test saves a fair order for C1 on the service and opens
 * PedidoActivity for that client. It then picks each header spinner, moves to the items page and
 * runs the fair-import menu entry. It waits for the toast that reports the number of items
 * imported, then checks the order held by the presenter.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.pedido.feira.FeiraWebService;
import br.com.midatec.afv.persistence.ClienteRep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/**
 * Trade-fair import: the order screen's menu asks the fair web service (its stand-in, on
 * 127.0.0.1 through the parameter) for the client's fair order and takes its text into the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class ImportaItensFeiraTest {

    /**
     * Started in dados() and stopped in para(), so each test has its own server and its own saved
     * fair orders.
     */
    private FeiraWebService feira;

    @Before
    public void dados() throws Exception {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("INSERT INTO GUA_FORMAPAGTO (FPG_CODIGO, FPG_DESCRICAO, FPG_EMPRESAS) VALUES ('1', 'BOLETO', '')");
        db.execSQL("INSERT INTO GUA_CONDPGTO (CPG_CODIGO, CPG_DESCRICAO, CPG_PRAZOMEDIO, CPG_PARCELAS, CPG_APLICAAFV) VALUES ('1', 'A VISTA', 0, 1, 'N')");
        db.close();
        feira = new FeiraWebService(Files.createTempDirectory("feira").toFile());
        feira.start();
        // the fair service's address is a representative parameter: here the stand-in on 127.0.0.1
        android.database.sqlite.SQLiteDatabase par = AppPedidoTeste.banco();
        par.execSQL("UPDATE GUA_PARAMETROS SET PAR_WEBSERVICEFEIRA = ?", new Object[]{feira.getUrl()});
        par.close();
        // Param was loaded when the app started, so the database update alone would not reach the
        // running screens.
        br.com.midatec.afv.parametro.Param.getParam().setWebServiceFeira(feira.getUrl());
    }

    @After
    public void para() throws Exception {
        feira.stop();
    }

    /**
     * Fails with the spinner's resource name if it has nothing to pick. With a hint, position 1 is
     * used as the first entry; without one, position 0.
     */
    private static void escolhe(PedidoActivity tela, int id) {
        br.com.midatec.guaranilib.view.MaterialSpinner<?> spinner = tela.findViewById(id);
        assertTrue(tela.getResources().getResourceEntryName(id) + " is empty", spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        int primeiro = spinner.getHint() != null ? 1 : 0;
        spinner.setSelection(primeiro);
        // The listener is called directly, as a device would after layout, so the presenter takes
        // the choice into the order.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), primeiro, primeiro);
        AppTeste.idle();
    }

    @Test
    public void oPedidoDaFeiraDoClienteEntraNoPedido() throws Exception {
        Cliente cliente = ClienteRep.getInstance(GuaApp.getInstance()).getById("C1");
        // The one fair line names product SEMCADASTRO, which is not in GUA_PRODUTOS, at value 10
        // and quantity 2; "Feira de Verao" is the fair's name.
        feira.salva(cliente.getId(), "{\"cliente\":\"" + cliente.getId() + "\",\"repres\":\"7\",\"tabela\":\"1\","
                + "\"feira\":\"Feira de Verao\",\"item\":[{\"produto\":\"SEMCADASTRO\",\"composicao\":\"\",\"valor\":\"10\",\"qtde\":\"2\"}]}");
        Intent intent = new Intent(GuaApp.getInstance(), PedidoActivity.class);
        intent.putExtra("extra_cliente", cliente);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppTeste.idle();
        // the header's company and order type come first, as the user picks them
        escolhe(tela, R.id.spinner_empresa);
        escolhe(tela, R.id.spinner_tipo_pedido);
        escolhe(tela, R.id.spinner_forma);
        escolhe(tela, R.id.spinner_condicao);
        escolhe(tela, R.id.spinner_frete);
        // on to the items page: the header goes into the order
        ((androidx.viewpager.widget.ViewPager) tela.findViewById(R.id.container)).setCurrentItem(1);
        AppTeste.idle();
        assertTrue(tela.getPresenter().mPedido.getCondicaoPagto() != null);

        MenuItem importar = ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_itens_feira);
        // The import entry has to be visible on the items page for the user to reach it.
        assertTrue(importar.isVisible());
        tela.onOptionsItemSelected(importar);
        // The expected toast reports 0 items, because the fair's only product could not be
        // matched.
        String esperado = tela.getString(R.string.msg_feirao_qtde_itens_retornado, 0);
        assertTrue(AppPedidoTeste.espera(() -> esperado.equals(ShadowToast.getTextOfLatestToast())));
        // the product the fair sent is not in the catalogue, so no item entered; its text did
        assertEquals("Feira de Verao", tela.getPresenter().mPedido.getObservacao());
        assertEquals(0, tela.getPresenter().mPedido.getItens().size());
    }

    /** Two fair lines of one product make one item of both quantities, whose gross value counts both lines. */
    @Test
    public void duasLinhasDoMesmoProdutoSomamOValorBruto() throws Exception {
        // the system creates the manifest's providers with the app (Picasso takes its context there)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "br.com.midatec.afv.com.squareup.picasso");
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        // The sale type now uses a price table and the client may change table, so T1 and product
        // P1 at 100 with stock 10 are set up for the fair to match.
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_UTILIZATABELAPRECO = 'S'");
        db.execSQL("UPDATE GUA_CLIENTES SET CLI_ALTTABPRECO = 'S'");
        db.execSQL("INSERT INTO GUA_CABTABPRECO (PRC_CODIGO, PRC_DESCRICAO, PRC_CODIGOEMPRESA, PRC_PRACA, PRC_RELACAOUF, PRC_COBRANCASPERM, PRC_PRAZOSPERMITIDO)"
                + " VALUES ('T1', 'Tabela Um', ?, '1', '', '', '')", new Object[]{AppPedidoTeste.EMPRESA});
        AppPedidoTeste.produto(db, "P1", "Arroz tipo 1", 100.0, 10);
        db.close();
        Cliente cliente = ClienteRep.getInstance(GuaApp.getInstance()).getById("C1");
        // Two lines of P1, both at 100, with quantities 2 and 3, under table T1.
        feira.salva(cliente.getId(), "{\"cliente\":\"" + cliente.getId() + "\",\"repres\":\"7\",\"tabela\":\"T1\",\"feira\":\"Feira de Verao\","
                + "\"item\":[{\"produto\":\"P1\",\"composicao\":\"\",\"valor\":\"100\",\"qtde\":\"2\"},{\"produto\":\"P1\",\"composicao\":\"\",\"valor\":\"100\",\"qtde\":\"3\"}]}");
        Intent intent = new Intent(GuaApp.getInstance(), PedidoActivity.class);
        intent.putExtra("extra_cliente", cliente);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppTeste.idle();
        escolhe(tela, R.id.spinner_empresa);
        escolhe(tela, R.id.spinner_tipo_pedido);
        escolhe(tela, R.id.spinner_forma);
        escolhe(tela, R.id.spinner_condicao);
        // The table spinner is picked here as well, since the sale type now uses price tables.
        escolhe(tela, R.id.spinner_tabela_preco);
        escolhe(tela, R.id.spinner_frete);
        ((androidx.viewpager.widget.ViewPager) tela.findViewById(R.id.container)).setCurrentItem(1);
        AppTeste.idle();

        tela.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_itens_feira));
        // The expected toast reports 1 item, because the two lines of one product merge.
        String esperado = tela.getString(R.string.msg_feirao_qtde_itens_retornado, 1);
        assertTrue(ShadowToast.getTextOfLatestToast(), AppPedidoTeste.espera(() -> esperado.equals(ShadowToast.getTextOfLatestToast())));
        br.com.midatec.afv.dados.ItemPedido item = (br.com.midatec.afv.dados.ItemPedido) tela.getPresenter().mPedido.getItens().get(0);
        // The merged quantity is 2 + 3 = 5.
        assertEquals(5.0, item.getQuantidadeVendida(), 0.001);
        assertTrue(item.getValorOriginal() > 0);
        // Gross must equal the original unit value times 5. A gross built from one line alone
        // would be 2 or 3 times that value and would fail.
        assertEquals(item.getValorOriginal() * 5, item.getValorBruto(), 0.001);
    }
}
