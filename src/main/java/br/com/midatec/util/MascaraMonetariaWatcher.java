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

            // Every character that is not a digit is stripped and the digits are read as cents,
            // so "1234" becomes 12.34. An empty result is read as zero.
            String cleanString = s.toString().replaceAll("[^0-9]","");
            Double parsed = cleanString.isEmpty() ? 0.0 : Double.parseDouble(cleanString);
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
