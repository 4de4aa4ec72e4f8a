/*
 * Reformats an EditText holding a CNPJ. When the text is not already masked but reduces to exactly
 * 14 digits after punctuation and spaces are stripped, it is rewritten as XX.XXX.XXX/XXXX-XX, and
 * the cursor follows the last typed character.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.midatec.guaranilib.R;

public class TextWatcherCnpj implements TextWatcher{
    private EditText editTextCnpj;

    public TextWatcherCnpj(EditText editTextCnpj) {
        this.editTextCnpj = editTextCnpj;
    }

    // Este método verifica se o texto (após garantir que está adequado à formatação do CNPJ)
    // apenas contem números e então o coloca no formato padrão numerico do CNPJ:
    // 00.000.000/0000-00
    @Override
    public void afterTextChanged(Editable s) {
        String cnpj = s.toString();
        if(!cnpj.matches("\\b\\d{2}\\.\\d{3}\\.\\d{3}/\\d{4}-\\d{2}\\b")) {
            // Strips dots, hyphens, slashes, parentheses and spaces; any other character stays and
            // makes the 14-digit check fail.
            String validar = cnpj.replaceAll("\\.|-|/|\\(|\\)| ", "");
            if(validar.toString().matches("\\b\\d{14}\\b")) {
                // Example: "11222333000181" splits into 11, 222, 333, 0001 and 81, which gives
                // "11.222.333/0001-81".
                String parte1 = validar.substring(0, 2);
                String parte2 = validar.substring(2, 5);
                String parte3 = validar.substring(5, 8);
                String parte4 = validar.substring(8, 12);
                String parte5 = validar.substring(12, 14);

                String formatar = parte1+"."+parte2+"."+parte3+"/"+parte4+"-"+parte5;
                editTextCnpj.setText(formatar);
            }
        }
        editTextCnpj.setTextColor(editTextCnpj.getContext().getResources().getColor(R.color.md_black_1000));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Moves the cursor to the end of the range that just changed.
        editTextCnpj.setSelection(start + count);
    }


}
