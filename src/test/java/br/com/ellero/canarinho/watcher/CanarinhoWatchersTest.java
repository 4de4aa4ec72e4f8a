/*
 * These Robolectric tests attach each mask watcher to a real EditText and type digits one at a
 * time. After each step they check both the formatted text and the last validation event. Ultimo
 * records each callback as "kind value", so one string comparison covers both the event kind and
 * the masked text.
 */
package br.com.ellero.canarinho.watcher;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * The CEP, phone and CPF/CNPJ fields mask the digits as they are typed and report whether the
 * number is complete and valid.
 */
@RunWith(RobolectricTestRunner.class)
public class CanarinhoWatchersTest {

    /** Keeps the last validation event as text. */
    private static class Ultimo implements EventoDeValidacao {
        /**
         * Only the latest callback is kept, because each one overwrites the field.
         */
        String evento;

        @Override
        public void invalido(String valorAtual, String mensagem) {
            // The message is dropped, so assertions check only that the value was rejected.
            evento = "invalido " + valorAtual;
        }

        @Override
        public void parcialmenteValido(String valorAtual) {
            evento = "parcial " + valorAtual;
        }

        @Override
        public void totalmenteValido(String valorAtual) {
            evento = "valido " + valorAtual;
        }
    }

    private static EditText campo() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    /**
     * Appending char by char fires the watcher after every keystroke, as typing would; appending
     * the whole string once would run the mask a single time.
     */
    private static void digita(EditText campo, String teclas) {
        for (char c : teclas.toCharArray()) {
            campo.getText().append(c);
        }
    }

    @Test
    public void cepIsMaskedWhileTypedAndValidOnlyWithEightDigits() {
        EditText campo = campo();
        Ultimo ultimo = new Ultimo();
        campo.addTextChangedListener(new CEPTextWatcher(ultimo));

        // Five digits show no separator yet; the hyphen appears with the sixth.
        digita(campo, "01310");
        assertEquals("01310", campo.getText().toString());
        digita(campo, "1");
        assertEquals("01310-1", campo.getText().toString());
        // Six of the eight digits count as partial, not invalid.
        assertEquals("parcial 01310-1", ultimo.evento);
        digita(campo, "009");
        assertEquals("01310-100", campo.getText().toString());
        assertEquals("valido 01310-100", ultimo.evento);

        // Deleting the last digit drops the separator with it once no digit follows it.
        campo.getText().delete(campo.length() - 3, campo.length());
        // "01310-100" minus three chars leaves "01310-", and the watcher strips the trailing
        // hyphen.
        assertEquals("01310", campo.getText().toString());
    }

    @Test
    public void phoneSwitchesMaskAtElevenDigitsAndRejectsBadNumbers() {
        EditText campo = campo();
        Ultimo ultimo = new Ultimo();
        campo.addTextChangedListener(new TelefoneTextWatcher(ultimo));

        // Ten digits take the landline grouping (XX) XXXX-XXXX.
        digita(campo, "1134567890");
        assertEquals("(11) 3456-7890", campo.getText().toString());
        assertEquals("valido (11) 3456-7890", ultimo.evento);

        // An eleventh digit takes the mobile mask; a mobile number must start with 9.
        digita(campo, "1");
        // The same digits regroup into five plus four; the number starts with 3, so it is
        // rejected.
        assertEquals("(11) 34567-8901", campo.getText().toString());
        assertEquals("invalido (11) 34567-8901", ultimo.evento);

        // Ultimo is shared, so each assertion reads the event from the field typed just before it.
        EditText celular = campo();
        celular.addTextChangedListener(new TelefoneTextWatcher(ultimo));
        digita(celular, "11987654321");
        assertEquals("(11) 98765-4321", celular.getText().toString());
        assertEquals("valido (11) 98765-4321", ultimo.evento);

        // No area code has a zero.
        EditText ddd = campo();
        ddd.addTextChangedListener(new TelefoneTextWatcher(ultimo));
        digita(ddd, "10");
        // The rejection comes as soon as the second area-code digit is typed.
        assertEquals("invalido (10", ultimo.evento);
    }

    @Test
    public void cpfCnpjTakesTheCnpjMaskPastElevenDigitsAndChecksTheCheckDigits() {
        Ultimo ultimo = new Ultimo();

        EditText cpf = campo();
        cpf.addTextChangedListener(new CPFCNPJTextWatcher(ultimo));
        // Eleven digits take the CPF grouping XXX.XXX.XXX-XX.
        digita(cpf, "52998224725");
        assertEquals("529.982.247-25", cpf.getText().toString());
        assertEquals("valido 529.982.247-25", ultimo.evento);

        EditText cnpj = campo();
        cnpj.addTextChangedListener(new CPFCNPJTextWatcher(ultimo));
        // Fourteen digits switch to the CNPJ grouping XX.XXX.XXX/XXXX-XX.
        digita(cnpj, "11222333000181");
        assertEquals("11.222.333/0001-81", cnpj.getText().toString());
        assertEquals("valido 11.222.333/0001-81", ultimo.evento);

        EditText errado = campo();
        errado.addTextChangedListener(new CPFCNPJTextWatcher(ultimo));
        // The same CNPJ with its last check digit changed from 1 to 2 is complete but invalid.
        digita(errado, "11222333000182");
        assertEquals("invalido 11.222.333/0001-82", ultimo.evento);
    }
}
