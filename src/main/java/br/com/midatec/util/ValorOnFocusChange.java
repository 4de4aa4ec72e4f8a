/*
 * Focus listener for a decimal EditText. On focus it clears the field and shows the previous value
 * as an error hint. On blur it parses the entry, formats it to two decimals and passes old and new
 * values to the subclass.
 */
package br.com.midatec.util;

import android.view.View;
import android.widget.EditText;

public abstract class ValorOnFocusChange implements View.OnFocusChangeListener {
    private Double valorAntigo = 0.0;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException(v.getClass() + " cannot be cast to EditText");
        }
        EditText textField = (EditText) v;
        if (!hasFocus) {
            // An empty field on blur gets the previous value back, and lostFocus is not called.
            if ("".equals(textField.getText().toString())) {
                textField.setText(FormatUtil.toDecimal(valorAntigo, 2));
                return;
            }
            Double novoValor;
            try{
                // Comma counts as the decimal separator, so "3,5" parses as 3.5; text that cannot
                // be parsed becomes 0.0.
                novoValor = Double.parseDouble(textField.getText().toString().replace(",","."));
            } catch(Exception e) {
                novoValor = 0.0;
            }
            textField.setText(FormatUtil.toDecimal(novoValor, 2));
            this.lostFocus(valorAntigo, novoValor);
            valorAntigo = novoValor;
        } else {
            textField.setText("");
            textField.setError(valorAntigo.toString(), null);
        }
    }

    public abstract void lostFocus(Double valorAntigo, Double valorNovo);
}
