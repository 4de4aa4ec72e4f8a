/*
 * Checks the destination step of a verba transfer against a test database. Three representatives,
 * their balances and two movements are inserted. The presenter is then asked for destinations for
 * the origin ANA. The presenter hands its result to a stub view, and the test polls the main
 * looper until the list or the empty placeholder arrives. The expected balances are the stored
 * ones adjusted only by the movement not yet sent.
 */
package br.com.midatec.afv.verba.destino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import br.com.midatec.afv.dados.SaldoVerba;

/**
 * Verba transfer, destination step: the presenter runs BuscaSaldosVerbaTask over GUA_SALDOS and
 * shows the other representatives' balances net of the movements not sent yet.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinoVerbaPresenterTest {

    /**
     * Stub view that only records the balance list or the empty-placeholder call. The loop in the
     * test watches those two fields, and every other callback is ignored.
     */
    private static class Tela implements DestinoVerbaView {
        final FragmentActivity activity;
        List<SaldoVerba> saldos;
        boolean vazio;

        Tela(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override public void showPlaceholderEmpty() { vazio = true; }
        @Override public void showSaldosDestino(List<SaldoVerba> result) { saldos = result; }
        @Override public void showLoad(int resMessage) { }
        @Override public void hideLoad() { }
        @Override public void showError(int titulo, String message) { }
        @Override public void showError(int titulo, int message) { }
        @Override public void showError(String titulo, String message) { }
        @Override public void showToast(int message) { }
        @Override public void showToast(String message) { }
        @Override public FragmentManager getSupportFragmentManager() { return activity.getSupportFragmentManager(); }
        @Override public Context getContext() { return activity; }
    }


    @Test
    public void listsOtherRepresentativesWithUnsentMovementsDeducted() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SQLiteDatabase db = BancoDeTeste.abre(activity);
        db.execSQL("INSERT INTO GUA_REPRESENTANTES (REP_CODIGO, REP_NOME, REP_PREPOSTO) VALUES ('1','ANA',0),('2','BRUNO',0),('3','CARLA',0)");
        // BRUNO's tolerance is 5, yet the asserted balance is 30 (50 − 20), not 35, so the
        // tolerance stays out of getSaldoRepresentante.
        db.execSQL("INSERT INTO GUA_SALDOS (SAL_CODIGO, SAL_SALDO, SAL_TOLERANCIA) VALUES ('1',100,0),('2',50,5),('3',10,0)");
        // 2 sent 20 to 3 and it is not synced yet; an older, sent movement does not count
        db.execSQL("INSERT INTO GUA_MOVIMENTACAOVERBA (MOV_CODIGO, MOV_CODREPORIGEM, MOV_CODREPDESTINO, MOV_DATA, MOV_VALOR, MOV_ENVIADO) VALUES ('m1','2','3','2026-12-01',20,'N'),('m2','2','3','2026-11-01',7,'S')");

        Tela tela = new Tela(activity);
        DestinoVerbaPresenter presenter = new DestinoVerbaPresenter();
        presenter.attachView(tela);
        // ANA is the origin, so only BRUNO and CARLA are expected back: two entries.
        presenter.buscaSaldos(null, new SaldoVerba("1", 100, 0, "ANA"));
        // The result is posted back to the main thread, so the looper must be idled for
        // showSaldosDestino to run. The loop waits at most 100 × 20 ms, about 2 s, and stops early
        // on either outcome.
        for (int i = 0; i < 100 && tela.saldos == null && !tela.vazio; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(tela.saldos);
        assertEquals(2, tela.saldos.size());
        SaldoVerba bruno = tela.saldos.get(0);
        assertEquals("BRUNO", bruno.getNome());
        // Only the unsent m1 counts: BRUNO 50 − 20 = 30, CARLA 10 + 20 = 30. The sent m2 of 7
        // changes neither.
        assertEquals(30.0, bruno.getSaldoRepresentante(), 0.001);
        assertTrue(bruno.hasMovimentacoesNaoSincronizadas());
        SaldoVerba carla = tela.saldos.get(1);
        assertEquals(30.0, carla.getSaldoRepresentante(), 0.001);
        assertFalse(tela.vazio);
    }
}
