/*
 * Formats data-point values with grouping separators and a chosen number of decimals. Unlike the
 * axis formatter, setDigits can change the precision after construction.
 */
package chart.format;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class EntryValueFormatter implements EntryFormatter{

    protected int digits;
    protected DecimalFormat decimalFormat;

    public EntryValueFormatter(int digits) {
      setDigits(digits);
    }

    public void setDigits(int digits){
        this.digits = digits;

        StringBuffer b = new StringBuffer();

        for(int i = 0; i< digits ; i++) {
            if(i == 0) b.append(".");
            b.append("0");
        }

        // Rebuilt on each call: digits 3 gives "###,###,###,##0.000", and 0 gives whole numbers
        // only.
        this.decimalFormat = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Only the value is used; the entry, the index and the view port are ignored.
        return decimalFormat.format(value);
    }
}
