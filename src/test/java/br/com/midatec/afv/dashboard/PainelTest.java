package br.com.midatec.afv.dashboard;

import static br.com.midatec.afv.dashboard.PainelApp.espera;
import static br.com.midatec.afv.dashboard.PainelApp.idle;
import static br.com.midatec.afv.dashboard.PainelApp.mede;
import static br.com.midatec.afv.dashboard.PainelApp.sql;
import static br.com.midatec.afv.dashboard.PainelApp.texto;
import static br.com.midatec.afv.dashboard.PainelApp.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.metas.MetasActivity;
import br.com.midatec.afv.objetivos.ObjetivosActivity;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ResultEvent;

/**
 * The dashboard as the main screen shows it after the start, and the screens its cards open:
 * goals and statistics (positivation card), objectives and budget (objectives card).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PainelTest {

    @Before
    public void dados() {
        PainelApp.prepara();
        // one title overdue, one to come
        sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTEMISSAO, TIT_DTVENCIMENTO, TIT_VALORORIGINAL, TIT_TAXAJUROS, TIT_VRDESPESACARTORIO, TIT_NOMECLIENTE)"
                + " VALUES ('100','5001','1',date('now','-40 days'),date('now','-10 days'),100,0,0,'MERCADO BOM'),"
                + " ('100','5002','1',date('now','-5 days'),date('now','+20 days'),50,0,0,'MERCADO BOM')");
        sql("INSERT INTO GUA_META (MEV_CODIGO, MEV_DTINICIAL, MEV_DESCRICAOMETA, MEV_TIPOCONTEUDO, MEV_VALORMETA, MEV_VALORREALIZADO, MEV_DTFINAL, MEV_PERCENTUALMINIMO, MEV_REPRESENTANTE)"
                + " VALUES (1, date('now','start of month'), 'VENDAS DO MES', 'V', 1000, 400, date('now','start of month','+1 month','-1 day'), 50, '7')");
        sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO, HPC_CODIGOTIPOPEDIDO,"
                + " HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO) VALUES ('01','900','100','FATURADO',300,date('now'),'1','7','S','N','N','A')");
        sql("INSERT INTO GUA_SALDOS (SAL_CODIGO, SAL_SALDO, SAL_TOLERANCIA) VALUES ('7', 100, 0)");
        sql("INSERT INTO GUA_REPRESENTANTES (REP_CODIGO, REP_NOME, REP_PREPOSTO) VALUES ('7', 'Rep 7', 0)");
        sql("INSERT INTO GUA_SALDOVERBABONIF (SVB_REPRESENTANTE, SVB_SALDO) VALUES ('7', 30)");
    }

    private static RecyclerView.ViewHolder card(RecyclerView rv, int tipo) {
        mede(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == tipo) return rv.findViewHolderForAdapterPosition(i);
        }
        throw new AssertionError("no card " + tipo);
    }

    @Test
    public void dashboardComputesItsCardsOpensTheTitlesAndRefreshesOnResultEvent() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        assertNotNull(rv);

        View financeiro = card(rv, CardItem.TYPE_ESTATISTICA_FINANCEIRA).itemView;
        assertEquals(FormatUtil.toDecimalCifrao(150.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAbertoReais)).getText().toString());
        assertEquals(FormatUtil.toDecimalCifrao(100.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAtrasadosReais)).getText().toString());
        String positivacao = textos(card(rv, CardItem.TYPE_CLIENTE_POSITIVACAO).itemView);
        assertTrue(positivacao, positivacao.contains("positivados | 1 | Total de clientes | 1"));

        financeiro.performClick();
        Intent titulos = shadowOf(main).getNextStartedActivity();
        assertEquals(TitulosActivity.class.getName(), titulos.getComponent().getClassName());

        // an order screen reports a change: the cards are computed again
        sql("INSERT INTO GUA_TITULOS (TIT_CODIGOCLIENTE, TIT_NRODOCUMENTO, TIT_NROPARCELA, TIT_DTVENCIMENTO, TIT_VALORORIGINAL, TIT_TAXAJUROS, TIT_VRDESPESACARTORIO)"
                + " VALUES ('100','5003','1',date('now','+30 days'),25,0,0)");
        EventBus.getDefault().post(new ResultEvent<>(Boolean.TRUE));
        idle();
        financeiro = card(rv, CardItem.TYPE_ESTATISTICA_FINANCEIRA).itemView;
        assertEquals(FormatUtil.toDecimalCifrao(175.0), ((android.widget.TextView) financeiro.findViewById(R.id.txvCardTitulosAbertoReais)).getText().toString());
    }

    @Test
    public void positivationCardOpensGoalsWithClientFinancialAndAbcStatistics() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        card(rv, CardItem.TYPE_CLIENTE_POSITIVACAO).itemView.performClick();
        MetasActivity metas = PainelApp.inicia(main);

        PieChart financeiro = metas.findViewById(R.id.chart_financeiro);
        assertTrue(textos(metas), espera(() -> financeiro.getData() != null));
        assertEquals(FormatUtil.toDecimalCifrao(150.0), texto(metas, R.id.text_financeiro_total));
        assertEquals("1", texto(metas, R.id.text_financeiro_vencidos));
        assertEquals(2, financeiro.getData().getEntryCount());
        assertEquals("1", texto(metas, R.id.text_clientes_total));
        assertNotNull(((PieChart) metas.findViewById(R.id.chart_cliente)).getData());
    }

    @Test
    public void objectivesCardOpensBudgetBalancesAndGoals() {
        GuaMainActivity main = PainelApp.abre().get();
        RecyclerView rv = main.findViewById(R.id.recycler_view_dashboard);
        View grafico = card(rv, CardItem.TYPE_META).itemView.findViewById(R.id.complexBarChart);
        assertEquals(textos(rv), View.VISIBLE, grafico.getVisibility());
        grafico.performClick();
        ObjetivosActivity objetivos = PainelApp.inicia(main);

        assertTrue(textos(objetivos) + " rep=" + br.com.midatec.afv.parametro.Param.getParam().getCodigoVendedor(), espera(() -> FormatUtil.toDecimalCifrao(100.0).equals(texto(objetivos, R.id.textViewSaldoEfetivo))));
        assertEquals(FormatUtil.toDecimalCifrao(100.0), texto(objetivos, R.id.textViewSaldoRepresentante));
        assertEquals(FormatUtil.toDecimalCifrao(30.0), texto(objetivos, R.id.textViewSaldoAtual));
        RecyclerView metas = objetivos.findViewById(R.id.recycleViewMeta);
        assertTrue(espera(() -> metas.getAdapter().getItemCount() == 1));
        assertTrue(textos(metas), textos(metas).contains("VENDAS DO MES") || textos(metas).contains("Vendas Do Mes"));
    }
}
