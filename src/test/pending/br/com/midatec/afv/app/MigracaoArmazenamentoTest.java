package br.com.midatec.afv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.ScopedStorageCompactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

/**
 * Job 6, the storage migration: a device still on the legacy root (/Vilmora on shared storage)
 * moves its database folder into the app's own folder, and the app uses the new root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class MigracaoArmazenamentoTest {

    @Test
    public void aPastaLegadaVaiParaAPastaDoAppEOAppUsaANovaRaiz() {
        AppTeste.novoProcesso();
        BancoDeTeste.cria("Orvalis", "Empresa Um", new Date(), "7");
        assertEquals(ApplicationPath.ROOT_PATH_LEGACY, ApplicationPath.ROOT_PATH);
        // the device's free space (Robolectric reports none): 4 GB
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);

        ScopedStorageCompactActivity tela = Robolectric.buildActivity(ScopedStorageCompactActivity.class).setup().get();
        AppTeste.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(AppTeste.espera(tela::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(ApplicationPath.ROOT_PATH_SCOPED, ApplicationPath.ROOT_PATH);
        assertTrue(new File(ApplicationPath.ROOT_PATH_SCOPED, "Orvalis/Banco/bancomovel").isFile());
    }
}
