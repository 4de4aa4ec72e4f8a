package br.com.midatec.afv.senha;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.midatec.util.ClienteInadimplenteValidator;

/**
 * Release codes: the code GeradorSenha makes for a kind from the fields entered (no order date,
 * as GeraSenhaActivity passes when none is found) is the one the app's own check accepts, and only
 * for that client.
 */
@RunWith(RobolectricTestRunner.class)
public class GeradorSenhaTest {

    @Test
    public void overdueTitleCodeUnlocksOnlyItsClient() {
        Senha senha = Senha.TITULO_VENCIDO;
        long codigo = GeradorSenha.getInstance().geraSenha(senha.getCTE(), senha.isUsaContraSenha(), "", "004711");

        assertTrue(new ClienteInadimplenteValidator("004711").accept(String.valueOf(codigo)));
        assertFalse(new ClienteInadimplenteValidator("004712").accept(String.valueOf(codigo)));
        assertFalse(new ClienteInadimplenteValidator("004711").accept(String.valueOf(codigo + 1)));
    }
}
