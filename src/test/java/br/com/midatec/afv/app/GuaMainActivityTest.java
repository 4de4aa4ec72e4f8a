package br.com.midatec.afv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.DashBoardFrament;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.SincActivity;
import br.com.midatec.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start of the app from its launcher: the database gate (ResolveBancoActivity) and the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class GuaMainActivityTest {

    @Before
    public void raizVazia() {
        AppTeste.novoProcesso();
    }

    private Intent resolveIntent;

    /** Opens the launcher, which starts the database gate for a result. */
    private ActivityController<GuaMainActivity> abreLauncher() {
        ActivityController<GuaMainActivity> main = Robolectric.buildActivity(GuaMainActivity.class).setup();
        resolveIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(ResolveBancoActivity.class.getName(), resolveIntent.getComponent().getClassName());
        return main;
    }

    private ResolveBancoActivity abreGate(ActivityController<GuaMainActivity> main) {
        Intent resolve = new Intent(main.get(), ResolveBancoActivity.class);
        ResolveBancoActivity gate = Robolectric.buildActivity(ResolveBancoActivity.class, resolve).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    @Test
    public void primeiraInicializacaoCriaAsPastasCopiaOBancoModeloEAbreASincronizacao() {
        ActivityController<GuaMainActivity> main = abreLauncher();
        ResolveBancoActivity gate = abreGate(main);

        File orvalis = new File(ApplicationPath.ROOT_PATH, "Orvalis");
        for (String pasta : new String[]{"Banco", "Recebimento", "Envio", "Imagens", "Imagens2", "Rascunhos"}) {
            assertTrue(pasta, new File(orvalis, pasta).isDirectory());
        }
        assertTrue(new File(orvalis, "Banco/bancomovel").length() > 0);
        assertEquals(SincActivity.class.getName(),
                shadowOf(gate).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void umBancoComUmRepresentanteAbreATelaPrincipalComODashboard() {
        GuaMainActivity main = AppTeste.abre();

        assertEquals("7", SincActivity.PARAMS_GUARANI_PROSYNC.codigoRepresentante);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof DashBoardFrament);
    }

}
