package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The order's summary page, reached by editing an order from its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoResumoTest {

    private ActivityController<GuaMainActivity> main;

    @Before
    public void dados() {
        main = AppPedidoTeste.abreComPedido();
        // the edit prices the items again from the table T1: the products get their packaging and prices there
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PRODUTOS SET PRO_EMBALAGENS = 'UN;1;1;1;N', PRO_QTDEEMBALAGEM = 1, PRO_STATUS = 'A'");
        for (Object[] preco : new Object[][]{{"P1", 10.0}, {"P2", 5.0}}) {
            db.execSQL("INSERT INTO GUA_PRECOS (PRP_CODIGO, PRP_TABELAPRECO, PRP_UNIVENDA, PRP_CODIGOEMPRESA, PRP_PRECOS) VALUES (?, 'T1', 'UN', '01', ?)", preco);
        }
        // values round to the company's 2 decimals; the payment form charges a 10% financial rate and the term splits the order in two instalments
        db.execSQL("UPDATE GUA_EMPRESAFAT SET EMP_DECIMAIS = 2");
        db.execSQL("UPDATE GUA_FORMAPAGTO SET FPG_TAXAFINANCEIRA = 10 WHERE FPG_CODIGO = '01'");
        db.execSQL("UPDATE GUA_HISTPEDCAB SET HPC_CODCONDPGTO = '002' WHERE HPC_NUMPEDIDOEMP = '1002'");
        db.close();
    }

    /**
     * The summary: the totals page of an order with items (2 x 10.00 and 3 x 5.00, a 10%
     * financial rate, two instalments) shows the gross and net totals, the rate, the item count and the instalments.
     */
    @Test
    public void resumoMostraOsTotaisEAsParcelas() {
        PedidoActivity tela = AcoesPedidoTest.abreEdicao(main);
        tela.onPageSelected(1);
        tela.onPageSelected(2);
        AppTeste.idle();

        String bruto = ((TextView) tela.findViewById(R.id.pedido_total_bruto)).getText().toString().replace(',', '.');
        String liquido = ((TextView) tela.findViewById(R.id.pedido_total_liquido)).getText().toString().replace(',', '.');
        assertTrue(bruto, bruto.contains("35.00"));
        assertTrue(liquido, liquido.contains("35.00"));
        // each value is named by the label shown just before it
        View valorBruto = tela.findViewById(R.id.pedido_total_bruto);
        android.view.ViewGroup linhas = (android.view.ViewGroup) valorBruto.getParent();
        TextView rotulo = (TextView) linhas.getChildAt(linhas.indexOfChild(valorBruto) - 1);
        assertEquals("Total bruto", rotulo.getText().toString());
        assertTrue(rotulo.isShown());
        assertEquals("3.50", texto(tela, R.id.pedido_taxa_financeira));
        assertTrue(texto(tela, R.id.pedido_valor_com_taxa_financeira).contains("38.50"));
        assertEquals("2.00", ((TextView) tela.findViewById(R.id.pedido_quantidade_itens)).getText().toString().replace(',', '.'));
        RecyclerView parcelas = tela.findViewById(R.id.rv_total_desdobramentos);
        assertEquals(2, parcelas.getAdapter().getItemCount());
    }

    /** The summary of a new bonus order: no margin (status and percentage), though the margin value is set to show. */
    @Test
    public void resumoDaBonificacaoOcultaAMargem() {
        android.database.sqlite.SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_TIPOPEDIDO SET TPP_VENDA = 'N', TPP_BONIFICACAO = 'S'");
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_EXIBEVALORMARGEM = 'S'");
        db.close();
        br.com.midatec.afv.parametro.ParametrosRep.getInstance(GuaApp.getInstance()).load(AppPedidoTeste.REPRESENTANTE, AppPedidoTeste.EMPRESA);
        PedidoActivity tela = AppPedidoTeste.pedidoNaPaginaDeItens("C1");
        tela.onPageSelected(2);
        AppTeste.idle();

        assertTrue(tela.getPresenter().mPedido.getTipoPedido().isBonificacao());
        assertEquals(View.GONE, tela.findViewById(R.id.pedido_margem_status).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.pedido_percentual_margem).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.pedido_margem_status_rotulo).getVisibility());
    }

    private static String texto(PedidoActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString().replace(',', '.');
    }

}
