/*
 * Reformats an editable field as a fixed-decimal pt-BR number while the user types, treating the
 * typed digits as a count of the smallest unit. Separators are stripped, the value is rebuilt and
 * the text is replaced, with each callback first forwarded to the wrapped TextWatcher. The editing
 * flag makes the watcher ignore the afterTextChanged call that its own replace triggers. During
 * that replace, onTextChanged reports current to the listener.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DescItemTextWatcher implements TextWatcher {

	private final int countDecimal;
	private final TextWatcher textWatcher;
	private DecimalFormat format;
	private String symbols;
	private final DecimalTextListener listener;
	private BigDecimal current;
	private boolean editing;


	public DescItemTextWatcher(final int countDecimal, final TextWatcher textWatcher) {
		this(countDecimal, null, textWatcher);
	}


	/**
	 * Digit strings set current and give the formatted text; anything else, such as a lone minus
	 * or empty text, sets current to zero and leaves the text as typed.
	 */
	private String buildValue(String digits) {
		String value;
		BigDecimal bigDecimal;
		if (digits.matches("-?([0-9]\\d*)")) {
			bigDecimal = current = convertValue(digits);
			value = format.format(bigDecimal);
		} else {
			current = BigDecimal.ZERO;
			value = digits;
		}

		return value;
	}


	/**
	 * With countDecimal 2, "12345" becomes 12345.00 divided by 100, floored at scale 2: 123.45.
	 */
	private BigDecimal convertValue(String digits) {
		final BigDecimal bigDecimal = new BigDecimal(digits)
				                              .setScale(countDecimal, BigDecimal.ROUND_FLOOR)
				                              .divide(BigDecimal.valueOf(Math.pow(10, countDecimal)), BigDecimal.ROUND_FLOOR);
		return bigDecimal;
	}

	private void initialize() {
		final Locale ptBR = new Locale("pt", "BR");

		// The pt-BR format groups with dots and separates decimals with a comma, always showing
		// countDecimal digits, e.g. 1234.5 becomes 1.234,50; symbols removes those characters
		// again.
		format = (DecimalFormat) NumberFormat.getNumberInstance(ptBR);
		format.setMaximumFractionDigits(countDecimal);
		format.setMinimumFractionDigits(countDecimal);
		symbols = "[,.\\s]";
	}

	private boolean isDecimal(String value) {
		boolean decimal = value.matches("\\d+");
		if (decimal) {
			decimal = new BigDecimal(value).compareTo(BigDecimal.ZERO) > 0;
		}

		return decimal;
	}


	/**
	 * Strips commas, dots and whitespace, then moves any minus to the front; a minus with no
	 * positive digits, e.g. "-0", stays a lone minus.
	 */
	private String treatValue(String value) {
		value = value.replaceAll(symbols, "");
		String valueReturn = value;
		if (value.contains("-")) {
			value = value.replaceAll("-", "");
			valueReturn = (isDecimal(value) ? "-" + value : "-");
		}

		return valueReturn;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (textWatcher != null) {
			textWatcher.afterTextChanged(editable);
		}

		// Without this flag the replace would re-enter this method without end; filters are lifted
		// so that, e.g., a length limit can't reject the longer formatted text.
		if (!editing) {
			editing = true;
			//store filters as a temp variable
			final InputFilter[] filters = editable.getFilters();
			//clear filters before make any changes
			editable.setFilters(new InputFilter[]{});
			try {
				String digits = treatValue(editable.toString());
				String newValue = buildValue(digits);

				editable.replace(0, editable.length(), newValue);
			} catch (NumberFormatException ex) {
				editable.clear();
			}
			//reset filters again
			editable.setFilters(filters);
			editing = false;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (textWatcher != null) {
			textWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	/**
	 * Runs the same pipeline on any string and returns the result as a double; this also
	 * overwrites current.
	 */
	public double getValueDouble(String value) {
		String digits = treatValue(value);
		String newValue = buildValue(digits);
		return current.doubleValue();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (textWatcher != null) {
			textWatcher.onTextChanged(s, start, before, count);
		}

		// Fires only inside the watcher's own replace, when current already holds the new value.
		if (editing && listener != null) {
			listener.onTextChanged(current, s);
		}
	}


	public DescItemTextWatcher(final int countDecimal, final DecimalTextListener listener, final TextWatcher textWatcher) {
		this.countDecimal = countDecimal;
		this.textWatcher = textWatcher;
		this.listener = listener;

		initialize();
	}


	public interface DecimalTextListener {
		void onTextChanged(BigDecimal value, CharSequence origValue);
	}

}
