/*
 * Robolectric tests that open the app's report screens from the main menu and check what they show
 * and store. Each test inserts rows with SQL after PainelApp.prepara has run. It then opens the
 * main activity and clicks a menu item, and follows the activities and dialog fragments that open,
 * asserting on list contents, formatted totals and database rows. Activities started for a result
 * are launched by hand through PainelApp.inicia, and their results are passed back with
 * receiveResult, innermost first. The helpers menu, linha and dialogo take the next started
 * activity, find a list row by text and find an open dialog fragment.
 */
package br.com.midatec.afv.dashboard;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.dashboard.PainelApp.espera;
import static br.com.midatec.afv.dashboard.PainelApp.mede;
import static br.com.midatec.afv.dashboard.PainelApp.rotulo;
import static br.com.midatec.afv.dashboard.PainelApp.sql;
import static br.com.midatec.afv.dashboard.PainelApp.texto;
import static br.com.midatec.afv.dashboard.PainelApp.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.comissao.ComissaoDetailActivity;
import br.com.midatec.afv.cubo.CuboActivity;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.cubo.GraficoCuboActivity;
import br.com.midatec.afv.cubo.dialog.SearchCuboDialog;
import br.com.midatec.afv.cubo.dialog.SelectionDialog;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.afv.comissao.ComissaoListActivity;
import br.com.midatec.afv.comissao.filtro.DialogFiltro;
import br.com.midatec.afv.verba.destino.DestinoVerbaActivity;
import br.com.midatec.afv.verba.manutencao.ManutencaoVerbaActivity;
import br.com.midatec.afv.verba.movimentacao.MovimentacaoVerbaActivity;
import br.com.midatec.afv.verba.transferencia.TransferirVerbaActivity;
import br.com.midatec.util.FormatUtil;

/**
 * The report screens the main menu opens: the sales cube, closed commissions and the verba
 * balances with their transfer and movements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class RelatoriosMenuTest {

    /**
     * Runs before every test, so each test's inserts start from the state PainelApp.prepara
     * leaves.
     */
    @Before
    public void dados() {
        PainelApp.prepara();
    }

    /**
     * Asserts that the menu click was handled before taking the next started activity. The cast is
     * unchecked, so a wrong type argument only fails as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T menu(GuaMainActivity main, int item) {
        assertTrue(shadowOf(main).clickMenuItem(item));
        return (T) AppTeste.proxima(main);
    }

    /** The row of the list that shows the text. */
    private static View linha(RecyclerView rv, String texto) {
        // Only attached child views are scanned. The match is a substring test on all texts of the
        // row, so the first row containing the text wins: "ANA" would also match a row that reads
        // "ANAPOLIS".
        mede(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textos(rv.getChildAt(i)).contains(texto)) return rv.getChildAt(i);
        }
        // The message carries every text of the list, so a failure shows which rows were there.
        throw new AssertionError("no row with " + texto + " in " + textos(rv));
    }

    @Test
    public void commissionsListTotalsAndDetailFiltersEntriesByEvent() {
        // Two closings for the same beneficiary, codes 10 and 11.
        sql("INSERT INTO GUA_COMISSAOFECHAMENTO (GCF_CODIGO, GCF_DESCRICAO, GCF_DATAINICIAL, GCF_DATAFINAL, GCF_TIPOBENEFICIARIO, GCF_CODIGOBENEFICIARIO, GCF_NOMEBENEFICIARIO)"
                + " VALUES ('10','NOVEMBRO','2026-11-01','2026-11-30','R','7','ANA'),('11','DEZEMBRO','2026-12-01','2026-12-31','R','7','ANA')");
        // Closing 10 has items 20 and -10, and closing 11 has one item of 15, so the grand total
        // is 20 - 10 + 15 = 25, which is checked below.
        sql("INSERT INTO GUA_ITEMCOMISSAOFECHAMENTO (ICF_CODIGO, ICF_EVENTO, ICF_BASECOMISSAO, ICF_PERCENTUALCOMISSAO, ICF_VALORCOMISSAO, ICF_TIPO, ICF_RAZAOCLIENTE)"
                + " VALUES ('10','VENDA',1000,2,20,'P','MERCADO BOM'),('10','DEVOLUCAO',500,2,-10,'P','MERCADO BOM'),('11','VENDA',300,5,15,'P','MERCADO BOM')");
        GuaMainActivity main = PainelApp.abre().get();
        ComissaoListActivity lista = menu(main, R.id.menu_main_comissoes);

        RecyclerView rv = lista.findViewById(R.id.comissao_list);
        // The assertion message is the screen's text, shown if the list never reaches two
        // closings.
        assertTrue(textos(lista), espera(() -> rv.getAdapter().getItemCount() == 2));
        assertEquals(FormatUtil.toDecimalCifrao(25.0), texto(lista, R.id.cell_valor_total_geral));
        assertEquals("Total das comissões", rotulo(lista, R.id.cell_valor_total_geral));

        // NOVEMBRO is closing 10, so its detail lists two items totalling 20 + (-10) = 10.
        linha(rv, "NOVEMBRO").performClick();
        ComissaoDetailActivity detalhe = (ComissaoDetailActivity) AppTeste.proxima(lista);
        RecyclerView itens = detalhe.findViewById(R.id.list_comissao);
        assertTrue(textos(detalhe), espera(() -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 2));
        assertEquals(FormatUtil.toDecimalCifrao(10.0), texto(detalhe, R.id.cell_valor_total));
        assertEquals("Valor da comissão", rotulo(detalhe, R.id.cell_valor_total));

        // idle lets the filter dialog's fragment be added before dialogo searches the fragment
        // tree.
        shadowOf(detalhe).clickMenuItem(R.id.action_filtrar);
        idle();
        DialogFiltro filtro = dialogo(detalhe, DialogFiltro.class);
        View dialogo = filtro.getDialog().getWindow().getDecorView();
        // After DEVOLUCAO is picked and the neutral button is pressed, only one item is expected,
        // and the total becomes that item's -10.
        linha(dialogo.findViewById(R.id.recycler_view), "DEVOLUCAO").performClick();
        dialogo.findViewById(R.id.button_neutral).performClick();
        idle();
        assertEquals(1, itens.getAdapter().getItemCount());
        assertEquals(FormatUtil.toDecimalCifrao(-10.0), texto(detalhe, R.id.cell_valor_total));
    }

    @Test
    public void verbaTransferWritesTheMovementAndReturnsTheBalances() {
        // Two representatives with balances 100 and 20 and no tolerance.
        sql("INSERT INTO GUA_REPRESENTANTES (REP_CODIGO, REP_NOME, REP_PREPOSTO) VALUES ('7','ANA',0),('8','BRUNO',0)");
        sql("INSERT INTO GUA_SALDOS (SAL_CODIGO, SAL_SALDO, SAL_TOLERANCIA) VALUES ('7',100,0),('8',20,0)");
        GuaMainActivity main = PainelApp.abre().get();
        ManutencaoVerbaActivity saldos = menu(main, R.id.menu_main_verba);
        RecyclerView rv = saldos.findViewById(R.id.recycler_view_verbas);
        // The list must show both balances before a row is tapped.
        assertTrue(textos(saldos), espera(() -> rv.getAdapter().getItemCount() == 2));

        // The transfer button on ANA's row starts the destination chooser for a result. The test
        // launches that intent itself rather than letting it run on its own.
        linha(rv, "ANA").findViewById(R.id.button_transferir).performClick();
        ShadowActivity.IntentForResult paraDestino = shadowOf(saldos).getNextStartedActivityForResult();
        DestinoVerbaActivity destino = PainelApp.inicia(paraDestino.intent);
        RecyclerView destinos = destino.findViewById(R.id.recycler_view_verbas);
        // Only one destination is expected out of the two representatives, and BRUNO is looked up
        // in it.
        assertTrue(textos(destino), espera(() -> destinos.getAdapter().getItemCount() == 1));
        linha(destinos, "BRUNO").performClick();

        // Picking BRUNO starts the transfer screen for a result, which is launched the same way.
        ShadowActivity.IntentForResult paraTransferir = shadowOf(destino).getNextStartedActivityForResult();
        TransferirVerbaActivity transferir = PainelApp.inicia(paraTransferir.intent);
        ((TextView) transferir.findViewById(R.id.edit_text_valor)).setText("30");
        ((TextView) transferir.findViewById(R.id.edit_text_historico)).setText("acerto de campanha");
        // the movement's write refused once: the screen stays open, and the second tap moves the amount once
        sql("CREATE TRIGGER recusa BEFORE INSERT ON GUA_MOVIMENTACAOVERBA BEGIN SELECT RAISE(ABORT, 'disco cheio'); END");
        transferir.findViewById(R.id.button_transferir).performClick();
        assertFalse(transferir.isFinishing());
        // The trigger has to be dropped before the second tap, or that insert would be aborted
        // too.
        sql("DROP TRIGGER recusa");
        transferir.findViewById(R.id.button_transferir).performClick();
        assertTrue(transferir.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transferir).getResultCode());
        Intent resultado = shadowOf(transferir).getResultIntent();
        // The returned balances are ANA 100 - 30 = 70 and BRUNO 20 + 30 = 50.
        assertEquals(70.0, resultado.<SaldoVerba>getParcelableExtra(TransferirVerbaActivity.RESULT_ORIGEM).getSaldoRepresentante(), 0.001);
        assertEquals(50.0, resultado.<SaldoVerba>getParcelableExtra(TransferirVerbaActivity.RESULT_DESTINO).getSaldoRepresentante(), 0.001);
        // printf fixes two decimals, so the stored amount is compared as the string "30.00" for
        // the movement from 7 to 8.
        assertEquals("30.00", PainelApp.consulta("SELECT printf('%.2f', MOV_VALOR) FROM GUA_MOVIMENTACAOVERBA WHERE MOV_CODREPORIGEM = '7' AND MOV_CODREPDESTINO = '8'"));

        // Results travel back in order. The transfer's result goes to the chooser, which must then
        // finish. The chooser's own result code and intent go on to the balance list.
        shadowOf(destino).receiveResult(paraTransferir.intent, Activity.RESULT_OK, shadowOf(transferir).getResultIntent());
        assertTrue(destino.isFinishing());
        shadowOf(saldos).receiveResult(paraDestino.intent, shadowOf(destino).getResultCode(), shadowOf(destino).getResultIntent());
        // linha is called inside the condition, so each check reads the row as it is now rather
        // than a view found before the result arrived.
        assertTrue(espera(() -> textos(linha(rv, "ANA")).contains(FormatUtil.toDecimalCifrao(70.0))));
        assertTrue(textos(rv), textos(linha(rv, "BRUNO")).contains(FormatUtil.toDecimalCifrao(50.0)));

        // The movements button on ANA's row opens her movement list.
        linha(rv, "ANA").findViewById(R.id.button_movimentacoes).performClick();
        MovimentacaoVerbaActivity movimentos = (MovimentacaoVerbaActivity) AppTeste.proxima(saldos);
        RecyclerView lista = movimentos.findViewById(R.id.recycler_view_movimentacoes);
        // Exactly one movement is expected: the refused insert left no row.
        assertTrue(textos(movimentos), espera(() -> lista.getAdapter().getItemCount() == 1));
        assertTrue(textos(lista), textos(lista).contains("acerto de campanha"));

        // the movement deleted, the balances shown on return are read again: ANA and BRUNO are back to 100 and 20
        linha(lista, "acerto de campanha").findViewById(R.id.image_button_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the delete that follows the confirmation finish before the table is counted.
        idle();
        assertEquals("0", PainelApp.consulta("SELECT COUNT(*) FROM GUA_MOVIMENTACAOVERBA"));
        // The movement screen's result is passed back with no intent, and the list is still
        // expected to show 100 and 20 again.
        shadowOf(saldos).receiveResult(movimentos.getIntent(), shadowOf(movimentos).getResultCode(), null);
        assertTrue(espera(() -> textos(linha(rv, "ANA")).contains(FormatUtil.toDecimalCifrao(100.0))));
        assertTrue(textos(rv), textos(linha(rv, "BRUNO")).contains(FormatUtil.toDecimalCifrao(20.0)));
    }

    @Test
    public void salesCubeDrillsDownFromClientsToProductsAndChartsThem() {
        // One invoiced order, 900, for client 100, worth 300 and dated today by SQLite's
        // date('now').
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','900','100','FATURADO',300,date('now'),'1','7','S','N','N','A')");
        // Its two items, CAFE 200 and ACUCAR 100, add up to the order's 300.
        sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO, HPI_CODIGOCLIENTE,"
                + " HPI_DTPEDIDO, HPI_VALORTOTAL, HPI_VALORBASECOMISSAO, HPI_VALORCOMISSAO, HPI_REPRESENTANTE) VALUES"
                + " ('900','P1','1','01','CAFE',  '100',date('now'),200,200,4,'7'),"
                + " ('900','P2','1','01','ACUCAR','100',date('now'),100,100,2,'7')");
        // The product rows give both item codes a description.
        sql("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES ('P1','01','CAFE'),('P2','01','ACUCAR')");
        GuaMainActivity main = PainelApp.abre().get();
        CuboActivity cubo = menu(main, R.id.menu_main_cubo);

        // the search dialog opens with the screen, with no period error; applied untouched, it groups by client over the order dates
        SearchCuboDialog busca = dialogo(cubo, SearchCuboDialog.class);
        // The whole text of the dialog is read so the period error message can be searched for.
        String aberta = textos(busca.getDialog().getWindow().getDecorView());
        assertTrue(aberta, !aberta.contains(cubo.getString(R.string.cubo_periodo_invalido)));
        busca.getDialog().getWindow().getDecorView().findViewById(R.id.button_apply_dialog).performClick();
        RecyclerView rv = cubo.findViewById(R.id.recyclerView);
        // No GUA_CLIENTES row is inserted in this test, so the name MERCADO BOM is expected from
        // the data PainelApp.prepara leaves.
        assertTrue(textos(cubo), espera(() -> textos(rv).contains("MERCADO BOM")));
        // The grand total is 300, formatted with two decimals.
        assertEquals(FormatUtil.toDecimalCifrao(300.0, 2), texto(cubo, R.id.textViewValTT));

        // Tapping the client row opens the step chooser; idle lets it appear before dialogo looks
        // for it.
        linha(rv, "MERCADO BOM").performClick();
        idle();
        SelectionDialog passo = dialogo(cubo, SelectionDialog.class);
        // Choosing the PRODUTO step is expected to list the client's two products.
        linha(passo.getDialog().getWindow().getDecorView().findViewById(R.id.recyclerview_selection_dialog), CuboRep.STEP.PRODUTO.getName()).performClick();
        assertTrue(textos(cubo), espera(() -> textos(rv).contains("CAFE") && textos(rv).contains("ACUCAR")));
        // The toolbar holds the drill path: the chosen client and the step name.
        String trilha = textos(cubo.findViewById(R.id.myToolbar));
        assertTrue(trilha, trilha.contains("MERCADO BOM") && trilha.contains(CuboRep.STEP.PRODUTO.getName()));

        shadowOf(cubo).clickMenuItem(R.id.menuGrafico);
        GraficoCuboActivity grafico = (GraficoCuboActivity) AppTeste.proxima(cubo);
        BarChart barras = grafico.findViewById(R.id.chart1);
        // One bar per product. The largest plus the smallest value, 200 + 100, gives back the
        // order's 300.
        assertEquals(2, barras.getData().getEntryCount());
        assertEquals(300f, barras.getData().getYMax() + barras.getData().getYMin(), 0.01f);
    }

    @Test
    public void salesCubeNetValueTakesOffEveryOrdersDiscount() {
        // Two orders for client 100: 270 with a discount of 30, and 90 with a discount of 10.
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_VALORDESCONTO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','900','100','FATURADO',270,30,date('now'),'1','7','S','N','N','A'),"
                + " ('01','901','100','FATURADO',90,10,date('now'),'1','7','S','N','N','A')");
        // Item gross values 300 and 100, and totals 270 and 90.
        sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO, HPI_CODIGOCLIENTE,"
                + " HPI_DTPEDIDO, HPI_VALORTOTAL, HPI_VALORBRUTO, HPI_REPRESENTANTE) VALUES"
                + " ('900','P1','1','01','CAFE','100',date('now'),270,300,'7'),"
                + " ('901','P1','1','01','CAFE','100',date('now'),90,100,'7')");
        GuaMainActivity main = PainelApp.abre().get();
        CuboActivity cubo = menu(main, R.id.menu_main_cubo);

        // the net value of the client's two orders: 400 gross less both discounts, 30 and 10
        View busca = dialogo(cubo, SearchCuboDialog.class).getDialog().getWindow().getDecorView();
        // Net value is chosen before applying, so the total shown is 270 + 90 = 360.
        busca.findViewById(R.id.radio_tipo_valor_liquido).performClick();
        busca.findViewById(R.id.button_apply_dialog).performClick();
        RecyclerView rv = cubo.findViewById(R.id.recyclerView);
        assertTrue(textos(cubo), espera(() -> textos(rv).contains("MERCADO BOM")));
        assertEquals(FormatUtil.toDecimalCifrao(360.0, 2), texto(cubo, R.id.textViewValTT));
    }

    @Test
    public void salesCubeNamesAClientWithNoTradeNameByItsCompanyNamePastTwelveClients() {
        // twelve more clients, then one the ERP sent with no trade name
        sql("WITH RECURSIVE n(i) AS (SELECT 101 UNION ALL SELECT i + 1 FROM n WHERE i < 112)"
                + " INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL, CLI_NOMEFANTASIA) SELECT i, 'CLIENTE ' || i, 'CLIENTE ' || i FROM n");
        // Client 200 is inserted without CLI_NOMEFANTASIA.
        sql("INSERT INTO GUA_CLIENTES (CLI_CODIGOCLIENTE, CLI_RAZAOSOCIAL) VALUES ('200', 'PADARIA CENTRAL LTDA')");
        // Order 900 for client 100 is worth 300, and order 901 for client 200 is worth 50.
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','900','100','FATURADO',300,date('now'),'1','7','S','N','N','A'),"
                + " ('01','901','200','FATURADO',50,date('now'),'1','7','S','N','N','A')");
        sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO, HPI_CODIGOCLIENTE,"
                + " HPI_DTPEDIDO, HPI_VALORTOTAL, HPI_REPRESENTANTE) VALUES ('900','P1','1','01','CAFE','100',date('now'),300,'7'),"
                + " ('901','P1','1','01','CAFE','200',date('now'),50,'7')");
        GuaMainActivity main = PainelApp.abre().get();
        CuboActivity cubo = menu(main, R.id.menu_main_cubo);

        dialogo(cubo, SearchCuboDialog.class).getDialog().getWindow().getDecorView().findViewById(R.id.button_apply_dialog).performClick();
        RecyclerView rv = cubo.findViewById(R.id.recyclerView);
        assertTrue(textos(cubo), espera(() -> textos(rv).contains("MERCADO BOM")));
        // Client 200 must still appear in the list, named by its CLI_RAZAOSOCIAL.
        assertTrue(textos(rv), textos(rv).contains("PADARIA CENTRAL LTDA"));
    }

    /**
     * Calls idle first. It then walks the activity's fragments breadth-first, since pop takes from
     * the head and addAll appends each fragment's children at the tail. It returns the first
     * fragment of the requested type, so a dialog nested inside another fragment is found too.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialogo(FragmentActivity activity, Class<T> tipo) {
        idle();
        java.util.Deque<Fragment> fila = new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!fila.isEmpty()) {
            Fragment f = fila.pop();
            if (tipo.isInstance(f)) return (T) f;
            fila.addAll(f.getChildFragmentManager().getFragments());
        }
        // No fragment of the type was found at any depth.
        throw new AssertionError("no " + tipo.getSimpleName() + " open");
    }
}
