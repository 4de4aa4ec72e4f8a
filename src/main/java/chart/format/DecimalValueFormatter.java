/*
 * Formats chart axis values with grouping separators and a number of decimals fixed at
 * construction.
 */
package chart.format;

import java.text.DecimalFormat;

import com.github.mikephil.charting.components.AxisBase;

public class DecimalValueFormatter implements ValueFormatter {

  protected  int digits;
  protected DecimalFormat decimalFormat;


  public DecimalValueFormatter(int digits) {

    this.digits = digits;

    StringBuffer b = new StringBuffer();

    // With digits 2 this builds ".00", giving "###,###,###,##0.00", so 1234.5 prints as 1,234.50
    // in the default locale's symbols; zero or negative digits add no fraction.
    for(int i = 0; i< digits ; i++) {
      if(i == 0) b.append(".");
      b.append("0");
    }

    this.decimalFormat = new DecimalFormat("###,###,###,##0" + b.toString());

  }

  public int getDigits(){
    return digits;
  }

  @Override
  public String getFormattedValue(float value, AxisBase axis) {
    return decimalFormat.format(value);
  }
}
