/*
 * Writes an error through GuaLog and a sync line through GeradorLog.InsereLog under Robolectric,
 * then reads back the file each LogFile constant names and checks that the text landed there.
 */
package br.com.midatec.afv.log;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's logs are written as files under its Logs folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GravacaoLogTest {

    /**
     * Reads the whole file as UTF-8, so a contains check passes wherever the line sits among
     * earlier entries.
     */
    private static String le(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void errorsAndSyncMessagesGoToTheirLogFiles() throws Exception {
        GuaLog.getInstance().e("falha ao gravar pedido", new IllegalStateException("disco cheio"));
        File llog = new File(LogFile.LLOG.toString());
        // The error log's path has to lie under Logs/Geral.
        assertTrue(llog.getPath().contains("/Logs/Geral/"));
        String texto = le(llog);
        assertTrue(texto.contains("ERROR falha ao gravar pedido"));
        assertTrue(texto.contains("disco cheio"));

        GeradorLog.InsereLog(LogFile.SINCRONIZACAO, "sincronizacao iniciada");
        assertTrue(le(new File(LogFile.SINCRONIZACAO.toString())).contains("sincronizacao iniciada"));
    }
}
