/*
 * These tests drive each watcher through a real EditText, either one character at a time or by
 * replacing the whole text. They then read the masked text and the last state the watcher reported
 * to an Estado listener. The CPF and CNPJ checks are also called directly on ValidadorCPF and
 * InputValidatorHelper, including a CNPJ held in a Material TextInputLayout.
 */
package br.com.midatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CPF, CNPJ and birthday fields: masked as typed, and reported valid, still partial or invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoTextWatcherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Remembers the last state the watcher reported. */
    private static class Estado implements EventoDeValidacao {
        /**
         * Starts empty so that no report can be told apart from any of the three states. Each
         * callback overwrites it, so only the most recent report counts.
         */
        String ultimo = "";

        @Override
        public void invalido(String valorAtual, String mensagem) {
            ultimo = "invalido";
        }

        @Override
        public void parcialmenteValido(String valorAtual) {
            ultimo = "parcial";
        }

        @Override
        public void totalmenteValido(String valorAtual) {
            ultimo = "valido";
        }
    }

    /**
     * Appending one character at a time fires the watcher once per keystroke, as typing does.
     * setText, used elsewhere, delivers the whole value in a single change.
     */
    private static void digita(EditText editText, String texto) {
        for (char c : texto.toCharArray()) {
            editText.append(String.valueOf(c));
        }
    }

    @Test
    public void cpf_masksAsTypedAndChecksTheDigits() {
        Estado estado = new Estado();
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new CPFTextWatcher(estado));

        // For "5299822" a dot follows the third and the sixth digit, giving "529.982.2". Seven
        // digits are too few for the check digits, so the expected state is partial.
        digita(editText, "5299822");
        assertEquals("529.982.2", editText.getText().toString());
        assertEquals("parcial", estado.ultimo);

        // The eleventh digit completes the number, a dash goes before the last two digits, and 25
        // are the correct check digits for 529982247.
        digita(editText, "4725");
        assertEquals("529.982.247-25", editText.getText().toString());
        assertEquals("valido", estado.ultimo);

        // The same base digits with a final 6 are still masked, but the second check digit no
        // longer matches.
        editText.setText("52998224726");
        assertEquals("529.982.247-26", editText.getText().toString());
        assertEquals("invalido", estado.ultimo);

        assertFalse(ValidadorCPF.getInstance().ehValido(""));
        // Eleven equal digits pass the check-digit arithmetic: for 111111111 both check digits
        // work out to 1. The validator is still expected to refuse them.
        assertFalse(ValidadorCPF.getInstance().ehValido("111.111.111-11"));
        assertTrue(ValidadorCPF.getInstance().ehValido("529.982.247-25"));
    }

    @Test
    public void cnpj_masksNumericAndAlphanumericAndChecksTheDigits() {
        Estado estado = new Estado();
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new CNPJTextWatcher(estado));

        digita(editText, "11222333000181");
        // Fourteen digits are grouped 2.3.3/4-2.
        assertEquals("11.222.333/0001-81", editText.getText().toString());
        assertEquals("valido", estado.ultimo);

        editText.setText("11222333000182");
        assertEquals("invalido", estado.ultimo);

        // Lower-case letters in the first twelve positions are expected to come out upper-cased in
        // the same layout and to count as a valid alphanumeric CNPJ.
        editText.setText("12abc34501de35");
        assertEquals("12.ABC.345/01DE-35", editText.getText().toString());
        assertEquals("valido", estado.ultimo);

        // TextInputLayout only inflates under a Material Components theme, so the plain
        // application context is wrapped first.
        TextInputLayout campo = new TextInputLayout(new ContextThemeWrapper(context,
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        campo.addView(new TextInputEditText(campo.getContext()));
        // An empty field counts as null-or-empty and as no valid CNPJ. After the masked number is
        // set, isValidCnpj accepts the punctuated form.
        assertTrue(InputValidatorHelper.isNullOrEmpty(campo));
        assertFalse(InputValidatorHelper.isValidCnpj(campo));
        campo.getEditText().setText("11.222.333/0001-81");
        assertTrue(InputValidatorHelper.isValidCnpj(campo));
    }

    @Test
    public void aniversario_masksDayAndMonthAndRejectsImpossibleDates() {
        Estado estado = new Estado();
        EditText editText = new EditText(context);
        editText.addTextChangedListener(new AniversarioTextWatcher(estado));

        digita(editText, "251");
        // A slash follows the two day digits, and a one-digit month is still partial.
        assertEquals("25/1", editText.getText().toString());
        assertEquals("parcial", estado.ultimo);

        digita(editText, "2");
        assertEquals("25/12", editText.getText().toString());
        assertEquals("valido", estado.ultimo);

        editText.setText("3102");
        // 31/02 is masked like any other date but is reported invalid, because February never has
        // 31 days.
        assertEquals("31/02", editText.getText().toString());
        assertEquals("invalido", estado.ultimo);
    }
}
