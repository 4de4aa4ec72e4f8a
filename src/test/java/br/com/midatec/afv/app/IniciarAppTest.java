/*
 * Runs IniciarApp with the sample flag and captures everything it prints. The test then checks the
 * output for the sample's representative count and for the main screen's client total and its
 * Pedidos menu entry.
 */
package br.com.midatec.afv.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The README's start command with the sample ERP files ends on the main screen over their data. */
@RunWith(RobolectricTestRunner.class)
public class IniciarAppTest {

    @Test
    public void comandoDeInicioComAmostraMostraOPainelSobreOsDados() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // The property is cleared in finally, so later tests in the same JVM start without the
        // sample.
        System.setProperty("afv.amostra", "true");
        // Autoflush with UTF-8 captures every println, including the non-ASCII dash in each header
        // line.
        System.setOut(new PrintStream(saida, true, "UTF-8"));
        try {
            new IniciarApp().inicia();
        } finally {
            System.setOut(original);
            System.clearProperty("afv.amostra");
        }
        String texto = saida.toString(StandardCharsets.UTF_8);
        assertTrue(texto, texto.contains("Sample ERP files loaded: 1 representative(s)"));
        // The search starts at the first GuaMainActivity header after the gate's header. That is
        // the main screen printed after RESULT_OK, not the launcher's first print.
        String painel = texto.substring(texto.indexOf("=== GuaMainActivity", texto.indexOf("=== ResolveBancoActivity")));
        // "  - 3" is a RecyclerView row printed right after the "Total de clientes" text.
        assertTrue(texto, painel.contains("Total de clientes\n  - 3") && painel.contains("[menu] Pedidos"));
    }
}
