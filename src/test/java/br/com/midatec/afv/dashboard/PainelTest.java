/*
 * Tests the dashboard and the screens its cards lead to, each on a freshly started app. Every test
 * gets data from PainelApp.prepara plus the rows in dados, may add rows of its own, and then
 * starts the app with PainelApp.abre. It finds a card by its view type and clicks through; the
 * next screen is built by AppTeste.proxima, or by PainelApp.inicia from an explicit intent. Shown
 * values are read as text after forced layout, and background loads are awaited with espera.
 * Refreshes come from posting a ResultEvent on the default EventBus, and row menus are reached
 * with popup and linha.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.AppClienteTeste;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.faturamento.DialogFiltro;
import br.com.midatec.afv.faturamento.FaturamentoActivity;
import br.com.midatec.afv.metas.MetasActivity;
import br.com.midatec.afv.objetivos.ObjetivosActivity;
import br.com.midatec.afv.produto.abc.AbcProdutoListActivity;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ResultEvent;

import java.util.Calendar;

/**
 * The dashboard as the main screen shows it after the start, and the screens its cards open:
 * goals and statistics (positivation card), objectives and budget (objectives card), receivables
 * (financial card, or the sync's overdue check), the products' ABC tabs (ABC card); and a client's invoices with their documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PainelTest {

    /**
     * Runs before each test, after the base data, so each test starts from the same balances.
     */
    @Before
    public void dados() {
        // Title 5001 is worth 100 and fell due 10 days ago; 5002 is worth 50 and falls due in 20
        // days. Open titles thus total 150, of which 100 is overdue.
        PainelApp.prepara();
        // one title overdue, one to come
        sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTEMISSAO, TIT_DTVENCIMENTO, TIT_VALORORIGINAL, TIT_TAXAJUROS, TIT_VRDESPESACARTORIO, TIT_NOMECLIENTE, TIT_NOTASFISCAIS, TIT_TIPODOCUMENTO)"
                + " VALUES ('100','5001','1',date('now','-40 days'),date('now','-10 days'),100,0,0,'MERCADO BOM','4455','DP'),"
                + " ('100','5002','1',date('now','-5 days'),date('now','+20 days'),50,0,0,'MERCADO BOM','4456','DP')");
        // A goal for representative 7 covering the current month, from its first to its last day,
        // with 400 of 1000 realized.
        sql("INSERT INTO GUA_META (MEV_CODIGO, MEV_DTINICIAL, MEV_DESCRICAOMETA, MEV_TIPOCONTEUDO, MEV_VALORMETA, MEV_VALORREALIZADO, MEV_DTFINAL, MEV_PERCENTUALMINIMO, MEV_REPRESENTANTE)"
                + " VALUES (1, date('now','start of month'), 'VENDAS DO MES', 'V', 1000, 400, date('now','start of month','+1 month','-1 day'), 50, '7')");
        // Order 900 of 300 for client 100, dated today. The ABC item rows and the invoice rows in
        // later tests refer to it.
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','900','100','FATURADO',300,date('now'),'1','7','S','N','N','A')");
        // The balances the objectives screen shows: SAL_SALDO 100 for representative 7, and 30 in
        // GUA_SALDOVERBABONIF.
        sql("INSERT INTO GUA_SALDOS (SAL_CODIGO, SAL_SALDO, SAL_TOLERANCIA) VALUES ('7', 100, 0)");
        sql("INSERT INTO GUA_REPRESENTANTES (REP_CODIGO, REP_NOME, REP_PREPOSTO) VALUES ('7', 'Rep 7', 0)");
        sql("INSERT INTO GUA_SALDOVERBABONIF (SVB_REPRESENTANTE, SVB_SALDO) VALUES ('7', 30)");
    }

    /**
     * Lays the dashboard out tall enough to bind every card, then returns the holder at the first
     * position whose view type matches. It throws an AssertionError when no card has that type.
     */
    private static RecyclerView.ViewHolder card(RecyclerView rv, int tipo) {
        mede(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == tipo) return rv.findViewHolderForAdapterPosition(i);
        }
        throw new AssertionError("no card " + tipo);
    }

    /**
     * The financial card shows 150 open and 100 overdue. Clicking it opens TitulosActivity. After
     * a new title and a ResultEvent, the open total becomes 175.
     */
    @Test
    public void dashboardComputesItsCardsOpensTheTitlesAndRefreshesOnResultEvent() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        assertNotNull(rv);

        View financeiro = card(rv, CardItem.TYPE_ESTATISTICA_FINANCEIRA).itemView;
        assertEquals(FormatUtil.toDecimalCifrao(150.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAbertoReais)).getText().toString());
        assertEquals(FormatUtil.toDecimalCifrao(100.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAtrasadosReais)).getText().toString());
        String positivacao = textos(card(rv, CardItem.TYPE_CLIENTE_POSITIVACAO).itemView);
        // textos joins each shown text with " | ", so this string requires those four texts in
        // adjacent views in this order.
        assertTrue(positivacao, positivacao.contains("positivados | 1 | Total de clientes | 1"));

        financeiro.performClick();
        Intent titulos = shadowOf(main).getNextStartedActivity();
        assertEquals(TitulosActivity.class.getName(), titulos.getComponent().getClassName());

        // an order screen reports a change: the cards are computed again
        sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTVENCIMENTO, TIT_VALORORIGINAL, TIT_TAXAJUROS, TIT_VRDESPESACARTORIO, TIT_NOTASFISCAIS)"
                + " VALUES ('100','5003','1',date('now','+30 days'),25,0,0,'4457')");
        // Posting this event makes the dashboard compute its cards again from the database.
        EventBus.getDefault().post(new ResultEvent<>(Boolean.TRUE));
        idle();
        // The card is looked up again because the refresh may bind a new holder, leaving the old
        // view stale.
        financeiro = card(rv, CardItem.TYPE_ESTATISTICA_FINANCEIRA).itemView;
        // 150 + 25 from title 5003 = 175.
        assertEquals(FormatUtil.toDecimalCifrao(175.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAbertoReais)).getText().toString());
    }

    /** Sales progress card: one day of sales shows "no records"; a second day's sale saved on an order screen makes the refresh draw the curve without that note. */
    @Test
    public void salesProgressCardDrawsItsCurveOnceASecondDayOfSalesIsSaved() {
        // At the start only order 900 exists, one day of sales, so the chart is hidden and the "no
        // records" view is shown.
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        View progresso = card(rv, CardItem.TYPE_PROGRESSO_VENDA).itemView;
        assertEquals(View.GONE, progresso.findViewById(R.id.chart_progress_venda).getVisibility());
        assertEquals(View.VISIBLE, progresso.findViewById(R.id.include_sem_registro).getVisibility());

        // another day of this month
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','901','100','FATURADO',200,"
                + " CASE WHEN date('now') = date('now','start of month') THEN date('now','+1 day') ELSE date('now','start of month') END,'1','7','S','N','N','A')");
        // The order just inserted is dated the first of the month, or tomorrow when today is the
        // first, so its day differs from order 900's.
        EventBus.getDefault().post(new ResultEvent<>(Boolean.TRUE));
        idle();
        progresso = card(rv, CardItem.TYPE_PROGRESSO_VENDA).itemView;
        assertEquals(View.VISIBLE, progresso.findViewById(R.id.chart_progress_venda).getVisibility());
        assertEquals(View.GONE, progresso.findViewById(R.id.include_sem_registro).getVisibility());
        // One chart entry per day with sales: today and the other day.
        assertEquals(2, ((com.github.mikephil.charting.charts.LineChart) progresso.findViewById(R.id.chart_progress_venda)).getData().getEntryCount());
    }

    /**
     * Builds and recreates the main screen while holding the ItemPedidoRep class lock. The lock is
     * released only after recreate, so the curve work runs while the rebuilt screen exists.
     */
    @Test
    public void abcCurveTasksSurviveARotationAndTheNewScreenShowsItsCurve() {
        org.robolectric.android.controller.ActivityController<GuaMainActivity> main;
        // the curve queries wait for ItemPedidoRep until the main screen has been rebuilt
        synchronized (br.com.midatec.afv.persistence.ItemPedidoRep.class) {
            main = PainelApp.abre();
            main.recreate();
        }
        RecyclerView rv = main.get().findViewById(R.id.recycler_view_dashboard);
        // The card is taken from the rebuilt activity's list, since recreate replaced the first
        // one.
        View curva = card(rv, CardItem.TYPE_CURVA_ABC_CLIENTES).itemView;
        androidx.fragment.app.FragmentManager fm = main.get().getSupportFragmentManager();
        // espera returns false after its 10 s limit, which fails this assert if the BUSCA_CURVA
        // fragment is still present.
        assertTrue(espera(() -> fm.findFragmentByTag("BUSCA_CURVA") == null));
        assertNotNull(((com.github.mikephil.charting.charts.LineChart) curva.findViewById(R.id.chart1)).getData());
    }

    /**
     * The positivation card opens MetasActivity, whose financial pie and client figures come from
     * the titles and the client seeded in dados.
     */
    @Test
    public void positivationCardOpensGoalsWithClientFinancialAndAbcStatistics() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        card(rv, CardItem.TYPE_CLIENTE_POSITIVACAO).itemView.performClick();
        MetasActivity metas = (MetasActivity) AppTeste.proxima(main);

        PieChart financeiro = metas.findViewById(R.id.chart_financeiro);
        // The pie's data is set in the background; the screen's text is the failure message if it
        // never arrives.
        assertTrue(textos(metas), espera(() -> financeiro.getData() != null));
        // Same 150 as the financial card: 100 + 50.
        assertEquals(FormatUtil.toDecimalCifrao(150.0), texto(metas, R.id.text_financeiro_total));
        // rotulo reads the text of the view just before the value in its parent, and only if that
        // view is shown.
        assertEquals("Valor total dos títulos", rotulo(metas, R.id.text_financeiro_total));
        // Only title 5001 is past due.
        assertEquals("1", texto(metas, R.id.text_financeiro_vencidos));
        assertEquals(2, financeiro.getData().getEntryCount());
        assertEquals("1", texto(metas, R.id.text_clientes_total));
        assertNotNull(((PieChart) metas.findViewById(R.id.chart_cliente)).getData());

        // the filter opens on the search the screen shows: this month, no representative chosen
        shadowOf(metas).clickMenuItem(R.id.menu_filter);
        idle();
        // The filter dialog is found by its fragment tag, and its fields are read from the dialog
        // window's decor view.
        View filtro = ((DialogFragment) metas.getSupportFragmentManager().findFragmentByTag("DialogFiltroMetas")).getDialog().getWindow().getDecorView();
        assertEquals(metas.getString(R.string.filtro_inativos_mes_atual), String.valueOf(((br.com.midatec.guaranilib.view.MaterialSpinner<?>) filtro.findViewById(R.id.dialog_filtro_metas_spinner_periodo)).getSelectedItem()));
        // No representative is selected when the filter opens.
        assertEquals(null, ((br.com.midatec.guaranilib.view.MaterialSpinner<?>) filtro.findViewById(R.id.dialog_filtro_metas_spinner_representante)).getSelectedItem());
    }

    /**
     * The objectives card's bar chart opens ObjetivosActivity, which shows the balances and the
     * goal from dados.
     */
    @Test
    public void objectivesCardOpensBudgetBalancesAndGoals() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        View grafico = card(rv, CardItem.TYPE_META).itemView.findViewById(R.id.complexBarChart);
        // The dashboard's text is the failure message if the chart is not visible.
        assertEquals(textos(rv), View.VISIBLE, grafico.getVisibility());
        grafico.performClick();
        ObjetivosActivity objetivos = (ObjetivosActivity) AppTeste.proxima(main);

        // The balances load in the background; the message adds the screen text and the seller
        // code, to tell a wrong representative from a slow load.
        assertTrue(textos(objetivos) + " rep=" + br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor(), espera(() -> FormatUtil.toDecimalCifrao(100.0).equals(texto(objetivos, R.id.textViewSaldoEfetivo))));
        // The SAL_SALDO of 100 appears both as the effective balance and under the "Saldo de verba
        // futuro" label.
        assertEquals(FormatUtil.toDecimalCifrao(100.0), texto(objetivos, R.id.textViewSaldoRepresentante));
        assertEquals("Saldo de verba futuro", rotulo(objetivos, R.id.textViewSaldoRepresentante));
        // SVB_SALDO 30 is the current balance.
        assertEquals(FormatUtil.toDecimalCifrao(30.0), texto(objetivos, R.id.textViewSaldoAtual));
        RecyclerView metas = objetivos.findViewById(R.id.recycleViewMeta);
        assertTrue(espera(() -> metas.getAdapter().getItemCount() == 1));
        // Either capitalisation of the goal's description passes.
        assertTrue(textos(metas), textos(metas).contains("VENDAS DO MES") || textos(metas).contains("Vendas Do Mes"));

        // the filter lists the representatives; Cancelar closes it
        shadowOf(objetivos).clickMenuItem(R.id.filtro);
        idle();
        android.app.Dialog filtro = ShadowDialog.getLatestDialog();
        // The dialog's rows fill in asynchronously. The expected entry is built from
        // representative row 7, "Rep 7", inserted in dados.
        assertTrue(textos(filtro.getWindow().getDecorView()), espera(() -> textos(filtro.getWindow().getDecorView()).contains("7-0: Rep 7")));
        filtro.findViewById(R.id.button_cancelar).performClick();
        assertTrue(espera(() -> !filtro.isShowing()));
    }

    /** Products ABC card → expand: shares 60, 25 | 10 | 3, 2 % fall in tabs A, B and C, each row with its product and value. */
    @Test
    public void productsAbcCardOpensEachTabWithItsProducts() {
        // The values sum to 100, so each one is also its percentage share. The letters in the
        // string classes below give each product's expected tab.
        String[] vendas = {"60", "25", "10", "3", "2"};
        for (int i = 0; i < vendas.length; i++) {
            // Product Pi with company 01, and an item of order 900 whose total is the matching
            // value; these are inserted before the start so the ABC card sees them.
            sql("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES (?, '01', ?)", "P" + i, "PRODUTO " + i);
            sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_QTDEVENDIDA, HPI_QTDEEMBALAGEM, HPI_VALORTOTAL)"
                    + " VALUES ('900', ?, '1', '01', 1, 1, ?)", "P" + i, vendas[i]);
        }
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        // The expand button on the products ABC card opens the list screen with one tab per class.
        card(rv, CardItem.TYPE_CURVA_ABC_PRODUTOS).itemView.findViewById(R.id.img_btn_expandir).performClick();
        AbcProdutoListActivity abc = (AbcProdutoListActivity) AppTeste.proxima(main);
        androidx.viewpager.widget.ViewPager pager = abc.findViewById(R.id.container);
        assertTrue(espera(() -> pager.getAdapter() != null));
        // the tabs' lists take the screen below the toolbar, not half of it
        View tela = abc.getWindow().getDecorView();
        // The whole window is laid out at 1080 by 1920. The pager must then be taller than 1280 px
        // (two thirds of 1920), which fails if it takes only half the screen.
        tela.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tela.layout(0, 0, 1080, 1920);
        assertTrue(String.valueOf(pager.getHeight()), pager.getHeight() > 1920 * 2 / 3);
        // The pager is laid out again at full size so every tab's fragment has a view to read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        String classes = "AABCC";
        for (int aba = 0; aba < 3; aba++) {
            // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager
            // id>:<position>", so tab aba is found by that tag.
            String linhas = textos(abc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + aba).getView());
            for (int i = 0; i < vendas.length; i++) {
                // For each tab and product, the test compares whether the product's class equals
                // the tab's letter with whether the tab shows both its name and its value. For tab
                // 1 (B) and product 2, 'B' matches, so "PRODUTO 2" and the formatted 10 must
                // appear. For product 0, 'A' does not match, so they must not both appear.
                assertEquals(linhas, classes.charAt(i) == "ABC".charAt(aba), linhas.contains("PRODUTO " + i) && linhas.contains(FormatUtil.toDecimalCifrao(Double.parseDouble(vendas[i]))));
            }
        }
    }

    /** Products ABC with a product the office sends for two companies: it is listed once, with this company's sale. */
    @Test
    public void productsAbcListsAProductOfTwoCompaniesOnce() {
        // The same code P0 exists for companies 01 and 02; the only sale is company 01's, worth
        // 60.
        sql("INSERT INTO GUA_PRODUTOS (PRO_CODIGO, PRO_CODIGOEMPRESA, PRO_DESCRICAO) VALUES ('P0', '01', 'PRODUTO 0'), ('P0', '02', 'PRODUTO 0')");
        sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_QTDEVENDIDA, HPI_QTDEEMBALAGEM, HPI_VALORTOTAL)"
                + " VALUES ('900', 'P0', '1', '01', 1, 1, 60)");
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        card(rv, CardItem.TYPE_CURVA_ABC_PRODUTOS).itemView.findViewById(R.id.img_btn_expandir).performClick();
        AbcProdutoListActivity abc = (AbcProdutoListActivity) AppTeste.proxima(main);
        androidx.viewpager.widget.ViewPager pager = abc.findViewById(R.id.container);
        assertTrue(espera(() -> pager.getAdapter() != null));
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        StringBuilder linhas = new StringBuilder();
        for (int aba = 0; aba < 3; aba++) {
            linhas.append(textos(abc.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + aba).getView()));
        }
        // Splitting with limit -1 keeps the trailing empty piece, so the number of pieces minus
        // one is the number of occurrences. It must be exactly 1 across all three tabs.
        assertEquals(linhas.toString(), 1, linhas.toString().split("PRODUTO 0", -1).length - 1);
    }

    /** The popup menu a row's overflow button opens (built by the adapter on bind). */
    static androidx.appcompat.widget.PopupMenu popup(View overflow) {
        // Uses reflection on View's private listener holder to get the overflow's click listener.
        // It returns the first field of the listener's class whose type is a PopupMenu, so the
        // adapter's listener must hold the menu in a field. If the reflection fails, or no such
        // field exists, it throws an AssertionError.
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(overflow);
            java.lang.reflect.Field click = listeners.getClass().getDeclaredField("mOnClickListener");
            click.setAccessible(true);
            Object listener = click.get(listeners);
            for (java.lang.reflect.Field f : listener.getClass().getDeclaredFields()) {
                if (androidx.appcompat.widget.PopupMenu.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (androidx.appcompat.widget.PopupMenu) f.get(listener);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no popup menu on the overflow");
    }

    /**
     * Searches only the rows currently laid out as children, not every adapter position; mede
     * first makes the list tall enough to lay out every row.
     */
    static View linha(RecyclerView rv, String texto) {
        mede(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (textos(rv.getChildAt(i)).contains(texto)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row with " + texto + " in " + textos(rv));
    }

    @Test
    public void overdueTitlesTakeAJustificationAndSendTheSlipAsPdf() {
        // Fills TIT_LINHADIGITAVEL of title 5001 before the start, so the screen reads it from its
        // first load.
        sql("UPDATE GUA_TITULOS SET TIT_LINHADIGITAVEL = '34191.79001 01043.510047 91020.150008 1 96610000010000' WHERE TIT_NRODOCUMENTO = '5001'");
        GuaMainActivity main = PainelApp.abre().get();
        // the sync's check opens the overdue titles to be justified
        TitulosActivity titulos = PainelApp.inicia(new Intent(main, TitulosActivity.class).putExtra(TitulosActivity.EXTRA_SITUACAO_TITULOS, 4));
        RecyclerView rv = titulos.findViewById(R.id.title_recyclerview);
        assertTrue(textos(titulos), espera(() -> textos(rv).contains("5001")));
        // The total shows only title 5001's 100, not the 50 of the title still to come.
        assertEquals(FormatUtil.toDecimalCifrao(100.0), texto(titulos, R.id.titulo_txv_total));
        // a title with no collection place (TIT_LOCALCOBRANCA) wears none of the protest, notary or legal tags
        String semLocal = textos(linha(rv, "5001"));
        assertFalse(semLocal, semLocal.contains("Protestado") || semLocal.contains("Em cartório") || semLocal.contains("Jurídico"));

        // The justification dialog has no known tag, so the loop below keeps the last fragment of
        // its class.
        linha(rv, "5001").findViewById(R.id.btnJustificativa).performClick();
        idle();
        br.com.midatec.afv.titulo.dialog.DialogJustificativaTitulos dialogo = null;
        for (androidx.fragment.app.Fragment f : titulos.getSupportFragmentManager().getFragments()) {
            if (f instanceof br.com.midatec.afv.titulo.dialog.DialogJustificativaTitulos) dialogo = (br.com.midatec.afv.titulo.dialog.DialogJustificativaTitulos) f;
        }
        View janela = dialogo.getDialog().getWindow().getDecorView();
        ((com.google.android.material.textfield.TextInputLayout) janela.findViewById(R.id.inputJustificativa)).getEditText().setText("cliente pediu prorrogacao");
        janela.findViewById(R.id.btnSalvar).performClick();
        idle();
        // Saving writes the typed text into TIT_JUSTIFICATIVA of title 5001.
        assertEquals("cliente pediu prorrogacao", PainelApp.consulta("SELECT TIT_JUSTIFICATIVA FROM GUA_TITULOS WHERE TIT_NRODOCUMENTO = '5001'"));

        // The row's overflow menu is reached through popup, and its send-slip item is fired
        // directly.
        popup(linha(rv, "5001").findViewById(R.id.rowTitleOverflow)).getMenu().performIdentifierAction(R.id.menu_item_enviar_boleto, 0);
        Intent chooser = shadowOf(titulos).getNextStartedActivity();
        // If no intent was started, the latest toast becomes the failure message.
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The outer intent's subject must name document 5001; nested choosers are then unwrapped
        // down to the intent that carries the file.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT), email.getStringExtra(Intent.EXTRA_SUBJECT).contains("5001"));
        while (Intent.ACTION_CHOOSER.equals(email.getAction())) email = email.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri pdf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(email.toString(), pdf);
        // The attached stream must be a PDF file.
        assertTrue(pdf.toString(), pdf.getLastPathSegment().endsWith(".pdf"));
    }

    /** A row that showed a legal-collection title, shown again for a title with no collection place, wears no tag. */
    @Test
    public void titleWithNoCollectionPlaceLosesTheTagsOfTheRowsPreviousTitle() {
        // Only title 5001 is marked JURIDICO; title 5002 keeps an empty collection place.
        sql("UPDATE GUA_TITULOS SET TIT_LOCALCOBRANCA = 'JURIDICO' WHERE TIT_NRODOCUMENTO = '5001'");
        GuaMainActivity main = PainelApp.abre().get();
        // The screen opens on the VENCIDOS situation, where 5001's row shows the "Jurídico" tag.
        TitulosActivity titulos = PainelApp.inicia(new Intent(main, TitulosActivity.class).putExtra(TitulosActivity.EXTRA_SITUACAO_TITULOS, TitulosActivity.VENCIDOS));
        RecyclerView rv = titulos.findViewById(R.id.title_recyclerview);
        assertTrue(textos(titulos), espera(() -> textos(rv).contains("5001")));
        assertTrue(textos(rv), textos(linha(rv, "5001")).contains("Jurídico"));

        android.widget.Spinner filtro = titulos.findViewById(R.id.titulo_spi_filtro);
        // Position 1 of the filter changes the list to one that includes 5002. Its row may be a
        // holder that showed 5001, and it must carry none of the three tags.
        filtro.setSelection(1);
        assertTrue(textos(titulos), espera(() -> textos(rv).contains("5002")));
        String semLocal = textos(linha(rv, "5002"));
        assertFalse(semLocal, semLocal.contains("Protestado") || semLocal.contains("Em cartório") || semLocal.contains("Jurídico"));
    }

    @Test
    public void clientInvoicesShowItemsOpenTrackingAndSendTheirDocuments() throws Exception {
        // Invoice 4455 from two days ago, with a tracking link that has no scheme, one item and
        // one document named NF4455.pdf.
        sql("INSERT INTO GUA_FATURAMENTOS (FAT_NOTAFISCAL, FAT_PEDIDO, FAT_EMPRESA, FAT_CLIENTE, FAT_EMISSAO, FAT_VRTOTAL, FAT_LINKRASTREAMENTO)"
                + " VALUES ('4455','900','01','100',date('now','-2 days'),300,'rastreio.transportadora.test/4455')");
        sql("INSERT INTO GUA_ITEMFATURAMENTO (IFA_NOTAFISCAL, IFA_EMPRESA, IFA_PEDIDO, IFA_CLIENTE, IFA_CODIGOPRODUTO, IFA_QUANTIDADEVENDIDA, IFA_VRMERCUNIT, IFA_VRMERCTOTAL, IFA_VRTOTAL, IFA_PERCCOMISSAO, IFA_VRCOMISSAO)"
                + " VALUES ('4455','01','900','100','P1',10,30,300,300,2,6)");
        sql("INSERT INTO GUA_FATURAMENTODOCUMENTOS (FDO_NOTAFISCAL, FDO_PEDIDO, FDO_EMPRESA, FDO_CLIENTE, FDO_NOMEARQUIVO) VALUES ('4455','900','01','100','NF4455.pdf')");
        GuaMainActivity main = PainelApp.abre().get();
        java.io.File pasta = new java.io.File(br.com.midatec.afv.app.ApplicationPath.getInstance().getPathFaturamentos());
        // The document file is written into the invoices folder after the start, since the
        // folder's path is read only once the app is running.
        java.nio.file.Files.write(new java.io.File(pasta, "NF4455.pdf").toPath(), "%PDF-1.4".getBytes());

        // the client detail opens the client's invoices
        br.com.midatec.afv.faturamento.FaturamentoActivity.start(main, "100", br.com.midatec.afv.faturamento.Filtro.TipoFiltroQuery.CODIGO_CLIENTE);
        br.com.midatec.afv.faturamento.FaturamentoActivity notas = (br.com.midatec.afv.faturamento.FaturamentoActivity) AppTeste.proxima(main);
        RecyclerView rv = notas.findViewById(R.id.recycler_faturamentos);
        // Opening the invoices with the client's code lists invoice 4455.
        assertTrue(textos(notas), espera(() -> textos(rv).contains("4455")));

        linha(rv, "4455").performClick();
        // The row click opens the invoice details, which must list the one seeded item.
        Activity detalhe = AppTeste.proxima(notas);
        RecyclerView itens = detalhe.findViewById(R.id.recyclerView);
        assertTrue(textos(detalhe), espera(() -> itens.getAdapter() != null && itens.getAdapter().getItemCount() == 1));

        androidx.appcompat.widget.PopupMenu menu = popup(linha(rv, "4455").findViewById(R.id.overflow));
        menu.getMenu().performIdentifierAction(R.id.rastrearEntrega, 0);
        Intent navegador = shadowOf(notas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://rastreio.transportadora.test/4455", navegador.getDataString());

        // the documents are read and looked up on disk off the main thread
        java.util.List<Boolean> naPrincipal = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Until the hook is cleared, every SingleMap assembled gets a success callback that
        // records whether it ran on the main looper's thread. Other Single types pass through
        // unchanged.
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setOnSingleAssembly(s -> !(s instanceof io.reactivex.rxjava3.internal.operators.single.SingleMap) ? s
                : s.doOnSuccess(v -> naPrincipal.add(android.os.Looper.getMainLooper().isCurrentThread())));
        menu.getMenu().performIdentifierAction(R.id.verDocumentos, 0);
        Activity documentos = AppTeste.proxima(notas);
        RecyclerView docs = documentos.findViewById(R.id.documento_list);
        assertTrue(textos(documentos), espera(() -> docs.getAdapter().getItemCount() == 1));
        io.reactivex.rxjava3.plugins.RxJavaPlugins.setOnSingleAssembly(null);
        // At least one mapped Single must have succeeded, and none of them on the main thread.
        assertTrue(naPrincipal.toString(), !naPrincipal.isEmpty() && !naPrincipal.contains(true));
        // Viewing the document starts a chooser wrapping a VIEW intent on NF4455.pdf.
        popup(linha(docs, "NF4455").findViewById(R.id.overflow)).getMenu().performIdentifierAction(R.id.action_visualizar, 0);
        Intent abrir = shadowOf(documentos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, abrir.getAction());
        abrir = abrir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, abrir.getAction());
        assertEquals("NF4455.pdf", abrir.getData().getLastPathSegment());

        shadowOf(documentos).clickMenuItem(R.id.action_compartilhar);
        Intent email = shadowOf(documentos).getNextStartedActivity();
        // Sharing may come wrapped in a chooser; the inner SEND intent must name invoice 4455 and
        // attach NF4455.pdf.
        if (Intent.ACTION_CHOOSER.equals(email.getAction())) email = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("4455"));
        assertEquals("NF4455.pdf", ((android.net.Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void invoiceFilterPeriodNarrowsTheClientsInvoices() {
        // Two invoices for client 100: 4455 from two days ago and 3300 from forty days ago.
        sql("INSERT INTO GUA_FATURAMENTOS (FAT_NOTAFISCAL, FAT_PEDIDO, FAT_EMPRESA, FAT_CLIENTE, FAT_EMISSAO, FAT_VRTOTAL)"
                + " VALUES ('4455','900','01','100',date('now','-2 days'),300), ('3300','800','01','100',date('now','-40 days'),120)");
        ClienteListActivity clientes = AppClienteTeste.<ClienteListActivity>abreMenu(PainelApp.abre(), R.id.menu_main_clientes).get();
        RecyclerView lista = clientes.findViewById(R.id.list_clientes_recyclerview);
        assertTrue(textos(clientes), espera(() -> textos(lista).contains("MERCADO BOM")));

        // the client's row menu opens its invoices
        popup(linha(lista, "MERCADO BOM").findViewById(R.id.imageViewOpcoes)).getMenu().performIdentifierAction(R.id.actionFaturamentos, 0);
        FaturamentoActivity notas = (FaturamentoActivity) AppTeste.proxima(clientes);
        RecyclerView rv = notas.findViewById(R.id.recycler_faturamentos);
        assertTrue(textos(notas), espera(() -> textos(rv).contains("4455") && textos(rv).contains("3300")));

        // the filter: by period, from 10 days ago to today
        shadowOf(notas).clickMenuItem(R.id.menu_action_filtro);
        idle();
        DialogFragment filtro = (DialogFragment) notas.getSupportFragmentManager().findFragmentByTag(DialogFiltro.class.getCanonicalName());
        View janela = filtro.getDialog().getWindow().getDecorView();
        janela.findViewById(R.id.radio_filtro_periodo).performClick();
        janela.findViewById(R.id.edit_data_de).performClick();
        // The from-date field opens a date picker, which is the most recent dialog.
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar de = Calendar.getInstance();
        de.add(Calendar.DAY_OF_MONTH, -10);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the month
        // passes through unchanged.
        calendario.updateDate(de.get(Calendar.YEAR), de.get(Calendar.MONTH), de.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        janela.findViewById(R.id.button_aplicar_filtro_faturamento).performClick();

        // From ten days ago on, only 4455 (two days old) remains; 3300, forty days old, is left
        // out.
        assertTrue(textos(rv), espera(() -> textos(rv).contains("4455") && !textos(rv).contains("3300")));
    }
}
