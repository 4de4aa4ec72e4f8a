package br.com.midatec.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;

public class MascaraMonetariaWatcher implements TextWatcher {

    private final EditText mEditText;
    private String current = "";

    public MascaraMonetariaWatcher(EditText editText){
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // current holds the last formatted text, and only text that differs from it is
        // reformatted.
        if(!s.toString().equals(current)){
            // The listener is removed around setText so the change does not call this method
            // again.
            mEditText.removeTextChangedListener(this);

            // Symbols and separators are stripped and the digits are read as cents, so "1234"
            // becomes 12.34. An empty result throws NumberFormatException on the next line.
            String cleanString = s.toString().replaceAll("[R$.,]","");
            Double parsed = Double.parseDouble(cleanString);
            // Formats in the device default locale.
            String formatted = NumberFormat.getCurrencyInstance().format((parsed/100));
            current = formatted;
            mEditText.setText(formatted);
            mEditText.setSelection(formatted.length());
            mEditText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
