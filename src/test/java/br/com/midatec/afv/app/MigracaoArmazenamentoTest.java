package br.com.midatec.afv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoScopedStorageService;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.ScopedStorageCompactActivity;
import br.com.midatec.sinc.SincActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/**
 * The storage migration: a device below Android 10 still on the legacy root (/Vilmora on shared storage)
 * starts the app, which keeps the legacy root (ApplicationPath.hasFerrazLegacyFolder); the sync screen offers the
 * migration, which moves the database folder into the app's own folder with the backup zip, and the app uses the new root.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class MigracaoArmazenamentoTest {

    @Test
    public void aPastaLegadaVaiParaAPastaDoAppEOAppUsaANovaRaiz() throws Exception {
        AppTeste.novoProcesso();
        BancoDeTeste.cria(AppTeste.PASTA, "Empresa Um", new Date(), AppTeste.REPRESENTANTE);
        ApplicationPath.getInstance().selectPath(AppTeste.PASTA, null);
        File imagem = new File(ApplicationPath.ROOT_PATH_LEGACY, AppTeste.PASTA + "/Imagens/P1.jpg");
        Files.write(imagem.toPath(), new byte[]{1, 2, 3});
        // the device's free space (Robolectric reports none)
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);

        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            AppTeste.inicia();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ApplicationPath.ROOT_PATH_LEGACY, ApplicationPath.ROOT_PATH);

        SincActivity sinc = AppTeste.abreMenu(R.id.menu_main_sincronizar);
        shadowOf(sinc).clickMenuItem(R.id.item_migrar_storage);
        Intent pedido = shadowOf(sinc).peekNextStartedActivityForResult().intent;
        ScopedStorageCompactActivity tela = (ScopedStorageCompactActivity) AppTeste.proxima(sinc);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(AppTeste.espera(tela::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(ApplicationPath.ROOT_PATH_SCOPED, ApplicationPath.ROOT_PATH);
        assertTrue(new File(ApplicationPath.ROOT_PATH_SCOPED, AppTeste.PASTA + "/Banco/bancomovel").isFile());
        assertTrue(new File(ApplicationPath.ROOT_PATH_LEGACY, "backup_migracao.zip").isFile());
        shadowOf(sinc).receiveResult(pedido, Activity.RESULT_OK, null);
        assertTrue(sinc.isFinishing());

        // the rest of the files move in the service the migration started
        Intent servico = shadowOf(GuaApp.getInstance()).getNextStartedService();
        assertEquals(MigracaoScopedStorageService.class.getName(), servico.getComponent().getClassName());
        MigracaoScopedStorageService migracao = Robolectric.buildService(MigracaoScopedStorageService.class, servico).create().startCommand(0, 1).get();
        // started with startForegroundService, the service enters the foreground with its notification
        assertNotNull(shadowOf(migracao).getLastForegroundNotification());
        File movida = new File(ApplicationPath.ROOT_PATH_SCOPED, AppTeste.PASTA + "/Imagens/P1.jpg");
        assertTrue(AppTeste.espera(movida::isFile));
    }
}
