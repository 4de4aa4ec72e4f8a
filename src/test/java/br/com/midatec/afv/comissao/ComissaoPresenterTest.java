/*
 * Checks that ComissaoPresenter turns closing rows into list entries and footer totals. The test
 * opens the test database, inserts closings 10 and 11 with three entries, attaches a stub view,
 * and asks for the list and then the totals. It then idles the main looper in 20 ms steps, at most
 * 150 times (about 3 s), until both the list and the total have reached the view.
 */
package br.com.midatec.afv.comissao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import br.com.midatec.afv.BancoDeTeste;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.util.FormatUtil;

/**
 * Closed commissions: the list screen's presenter loads each closing with its entry count and
 * totals, and the footer sums the commission bases, the weighted average percentage of the 'P'
 * entries and the total commission.
 */
@RunWith(RobolectricTestRunner.class)
public class ComissaoPresenterTest {

    /**
     * Stub view that only records what the presenter pushes. The load, error and toast callbacks
     * do nothing, so a failure shows up only as a field still null at the asserts.
     */
    private static class Tela implements ComissaoView {
        final FragmentActivity activity;
        List<ComissaoFechada> lista;
        String base, media, total;

        Tela(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override public void setList(List<ComissaoFechada> itens) { lista = itens; }
        @Override public void setTotalizadorComissaoMedia(String valor) { media = valor; }
        @Override public void setTotalizadorBaseComissao(String valor) { base = valor; }
        @Override public void setTotalizadorValorTotal(String valor) { total = valor; }
        /**
         * Clearing nulls all three totals, so a total is non-null only if it was set after the
         * last clear.
         */
        @Override public void clearFooter() { base = media = total = null; }
        @Override public void showLoad(int resMessage) { }
        @Override public void hideLoad() { }
        @Override public void showError(int titulo, String message) { }
        @Override public void showError(int titulo, int message) { }
        @Override public void showError(String titulo, String message) { }
        @Override public void showToast(int message) { }
        @Override public void showToast(String message) { }
        /**
         * The fragment manager and context come from a real activity, so anything the presenter
         * does with them runs against a live screen.
         */
        @Override public FragmentManager getSupportFragmentManager() { return activity.getSupportFragmentManager(); }
        @Override public Context getContext() { return activity; }
    }

    @Test
    public void listsClosingsAndTotalsTheFooter() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = BancoDeTeste.abre(activity);
        // Two closings for beneficiary 7: code 10 for November and code 11 for December.
        db.execSQL("INSERT INTO GUA_COMISSAOFECHAMENTO (GCF_CODIGO, GCF_DESCRICAO, GCF_DATAINICIAL, GCF_DATAFINAL, GCF_TIPOBENEFICIARIO, GCF_CODIGOBENEFICIARIO, GCF_NOMEBENEFICIARIO)"
                + " VALUES ('10','NOVEMBRO','2026-11-01','2026-11-30','R','7','ANA'),('11','DEZEMBRO','2026-12-01','2026-12-31','R','7','ANA')");
        // Closing 10 gets two 'P' entries of 20 each, 40 in all. Closing 11 gets one 'E' entry of
        // -5 with a zero percentage.
        db.execSQL("INSERT INTO GUA_ITEMCOMISSAOFECHAMENTO (ICF_CODIGO, ICF_EVENTO, ICF_BASECOMISSAO, ICF_PERCENTUALCOMISSAO, ICF_VALORCOMISSAO, ICF_TIPO)"
                + " VALUES ('10','VENDA',1000,2,20,'P'),('10','VENDA',500,4,20,'P'),('11','ESTORNO',300,0,-5,'E')");

        Tela tela = new Tela(activity);
        ComissaoPresenter presenter = new ComissaoPresenter();
        presenter.attachView(tela);
        presenter.loadList();
        presenter.calculaTotais();
        // The loop stops as soon as both the list and the total are set, or after the last round;
        // the asserts then show what arrived.
        for (int i = 0; i < 150 && (tela.lista == null || tela.total == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(tela.lista);
        assertEquals(2, tela.lista.size());
        // Closing 10 counts its two entries and sums their commissions, 20 + 20 = 40.
        assertEquals(2, tela.lista.get(0).getQuantidadeComissoes());
        assertEquals(40.0, tela.lista.get(0).getValorTotalComissao(), 0.001);
        // Closing 11 counts only its single reversal entry.
        assertEquals(1, tela.lista.get(1).getQuantidadeComissoes());
        // base only where the commission is positive; average (1000*2 + 500*4) / 1500
        assertEquals(FormatUtil.toDecimalCifrao(1500.0), tela.base);
        // 4000 / 1500 = 2.666…; the expected string is formatted through the same FormatUtil call,
        // so rounding matches the screen.
        assertEquals(FormatUtil.toDecimalCifrao(8.0 / 3), tela.media);
        // The total includes the negative entry: 20 + 20 - 5 = 35.
        assertEquals(FormatUtil.toDecimalCifrao(35.0), tela.total);
    }
}
