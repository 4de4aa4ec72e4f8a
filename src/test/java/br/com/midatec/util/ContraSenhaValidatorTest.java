package br.com.midatec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Supervisor counter-passwords: the typed number must be today's counter-password for the
 * constant and the challenge shown; anything else refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ContraSenhaValidatorTest {

    /** The supervisor's formula for one field: (|hash x day x week| & 786431) x constant / 8. */
    private static long contraSenha(int constante, String campo) {
        Calendar c = new GregorianCalendar();
        long senha = Math.abs(campo.hashCode() * c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR)) & 0xBFFFF;
        return (senha * constante) >> 3;
    }

    @Test
    public void clienteInadimplente_rightCounterPasswordUnlocks_wrongRefuses() {
        ClienteInadimplenteValidator validator = new ClienteInadimplenteValidator("004711");
        long certa = contraSenha(457, "004711");

        assertTrue(validator.accept(String.valueOf(certa)));
        assertTrue(validator.accept(" " + certa + " "));
        assertFalse(validator.accept(String.valueOf(certa + 1)));
        assertFalse(validator.accept(""));
        assertFalse(validator.accept("senha"));
        // The counter-password of another client does not unlock this one.
        assertFalse(new ClienteInadimplenteValidator("004712").accept(String.valueOf(certa)));
    }

    @Test
    public void limites_checksOrderProductAndPercentageTogether() {
        LimitesValidator validator = new LimitesValidator("PRD01", "1234", "12,5");
        Calendar c = new GregorianCalendar();
        long base = (long) "1234".hashCode() * "PRD01".hashCode() * "12.5".hashCode();
        long senha = (Math.abs((base & 0xBFFFF) * c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR)) & 0xBFFFF) * 90;
        long certa = senha >> 3;

        assertTrue(validator.accept(String.valueOf(certa)));
        assertFalse(validator.accept(String.valueOf(certa - 1)));
        assertFalse(new LimitesValidator("PRD01", "1234", "13").accept(String.valueOf(certa)));
    }
}
