/*
 * Formats an editable field as a pt-BR money value as the user types. Digits are read as a
 * fixed-point number in units of 10^-countDecimal. afterTextChanged rewrites the text, and that
 * rewrite re-enters onTextChanged with editing set, which is when the optional listener gets the
 * parsed value. Calls to an optional wrapped TextWatcher are forwarded first on every event.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class MonetarioTextWatcher implements TextWatcher {

    private DecimalFormat format;
    /**
     * True while afterTextChanged is replacing the text. It blocks the re-entrant afterTextChanged
     * from formatting again and enables the listener callback.
     */
    private boolean editing;
    /**
     * Last value parsed from the text, passed to the listener.
     */
    private double current;
    private CurrencyTextListener listener;
    private String symbols;
    private InputFilter[] filters;
    private TextWatcher textWatcher;
    private int countDecimal;//quantidade de casa decimais

    public MonetarioTextWatcher() {
       this(false,2, null, null);
    }

    public MonetarioTextWatcher(boolean isShowSymbol) {
        this(isShowSymbol, 2, null, null);
    }

    public MonetarioTextWatcher(int countDecimal, CurrencyTextListener listener) {
        this(false, countDecimal, listener, null);
    }

    public MonetarioTextWatcher(int countDecimal, TextWatcher listener) {
        this(false, countDecimal, null, listener);
    }

    public MonetarioTextWatcher(boolean isShowSymbol, int countDecimal, CurrencyTextListener listener, TextWatcher textWatcher) {

        this.countDecimal = countDecimal;
        this.listener = listener;
        this.textWatcher = textWatcher;
        this.initialize(isShowSymbol);

    }

    private void initialize(boolean isShowSymbol) {

        Locale local = new Locale("pt", "BR");

        format = (DecimalFormat) NumberFormat.getCurrencyInstance(local);

        format.setCurrency(Currency.getInstance(local));

        // Blanking the symbol changes only the display; the regex built below still strips the
        // real currency symbol.
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();

        if (!isShowSymbol)
            symbols.setCurrencySymbol("");


        format.setNegativePrefix("-");
        format.setNegativeSuffix("");
        // Equal minimum and maximum force exactly countDecimal fraction digits, which buildValue
        // relies on when it divides by 10^countDecimal.
        format.setMaximumFractionDigits(this.countDecimal);
        format.setMinimumFractionDigits(this.countDecimal);
        format.setDecimalFormatSymbols(symbols);

        // Regex class of the currency symbol characters, comma, dot and whitespace (with the
        // no-break space the pt-BR format puts after R$), all stripped before parsing.
        this.symbols = String.format("[%s,.\\s\u00A0]",
                format.getCurrency() != null ? format.getCurrency().getSymbol() : "");
    }

    /**
     * Strips symbols, separators and spaces, then divides by 10^countDecimal. With 2 decimals,
     * "123,456" becomes 123456 and then 1234.56, and after a deletion "12,3" becomes 1.23. null,
     * "", "." and "+" give 0. Any other text that is not a number, such as a lone "-", throws
     * NumberFormatException.
     */
    private BigDecimal buildValue(String value) {

        if(value == null || value.isEmpty() || value.equals(".") || value.equals("+")) {
            return new BigDecimal("0.0");
        }

        return new BigDecimal(value.replaceAll(this.symbols, ""))
                .setScale(countDecimal, BigDecimal.ROUND_FLOOR).divide(
                        BigDecimal.valueOf(Math.pow(10, countDecimal)), BigDecimal.ROUND_FLOOR);
    }

    private BigDecimal buildValue(Editable value) {
        return buildValue(value.toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.textWatcher != null)
            this.textWatcher.onTextChanged(s, start, before, count);

        if (this.editing) {
            if (this.listener != null)
                this.listener.onTextChanged(this.current, s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (this.textWatcher != null)
            this.textWatcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.textWatcher != null)
            this.textWatcher.afterTextChanged(s);

        // Skips the nested call caused by the replace below, which would otherwise loop forever.
        if(!editing){

            editing = true;

            // Desativa os filtros

            filters = s.getFilters();

            // Filters are removed so the formatted text is not rejected or cut short by them, then
            // restored afterwards.
            s.setFilters(new InputFilter[0]);
            try {
                current = buildValue(s).doubleValue();
                s.replace(0, s.length(), format.format(current));
            } catch (NumberFormatException e) {
                // Text that cannot be parsed empties the field.
                s.clear();
            }
            // Reativa os filtros

            s.setFilters(filters);

            editing = false;
        }
    }

    /**
     * Treats null, empty and a lone "-" as 0 instead of throwing; other text still goes through
     * buildValue.
     */
    public double getValueDouble(String value){
        if(value != null && !value.isEmpty() && !"-".equals(value))
            return buildValue(value).doubleValue();

        return 0;
    }

    public interface CurrencyTextListener {
        void onTextChanged(double value, CharSequence text);
    }
}
