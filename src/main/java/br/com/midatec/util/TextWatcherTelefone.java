package br.com.midatec.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherTelefone implements TextWatcher {

    EditText edit;

    public TextWatcherTelefone(EditText editText) {
        edit = editText;
    }

    // Este método verifica se o texto (após garantir que está adequado à formatação do telefone)
    // apenas contem números e então o coloca no formato padrão numerico do telefone:
    // FORMATO COM 11 DÍGITOS: (00) 00000-0000
    // FORMATO COM 10 DÍGITOS: (00) 0000-0000
    // O primeiro pedaço tem 2 números para o DDD
    // O segundo pedaço tem 5 números no formato de 11 dígitos e 4 números no formato
    // de 10 dígitos.
    // O terceiro pedaço tem 4 números nos dois formatos.
    @Override
    public void afterTextChanged(Editable s) {

        String digitado = s.toString();

        // Text that is already formatted is left alone. This also ends the reentry caused by
        // setText below.
        if(!digitado.matches("^\\([0-9]{2}\\) [0-9]{4,5}-[0-9]{4}$")) {
            String validar = digitado.replaceAll("\\.|-|/|\\(|\\)| ", "");

            // Only 10 or 11 digits left after stripping separators get formatted. Any other length
            // stays as typed.
            if(validar.matches("\\b[0-9]{10,11}\\b")) {

                // Se o tamanho da String for 10, o segundo pedaço tem 4 números
                if(validar.length() == 10) {
                    String parte1 = validar.substring(0, 2);
                    String parte2 = validar.substring(2, 6);
                    String parte3 = validar.substring(6);

                    // For example, 1134567890 becomes (11) 3456-7890.
                    String formatar = "(" + parte1 + ") " + parte2 + "-" + parte3;
                    edit.setText(formatar);
                } else {
                    String parte1 = validar.substring(0, 2);
                    String parte2 = validar.substring(2, 7);
                    String parte3 = validar.substring(7);

                    // For example, 11987654321 becomes (11) 98765-4321.
                    String formatar = "(" + parte1 + ") " + parte2 + "-" + parte3;
                    edit.setText(formatar);
                }

            }

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps the cursor right after the characters just typed.
        edit.setSelection(start + count);
    }
}
