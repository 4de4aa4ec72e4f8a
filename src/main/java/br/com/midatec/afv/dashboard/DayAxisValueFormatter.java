/*
 * Turns a chart axis value into a label by truncating it to int and looking it up in the supplied
 * map; for example, 3.8 reads key 3, and a value with no entry yields null.
 */
package br.com.midatec.afv.dashboard;

import java.util.HashMap;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final HashMap<Integer, String> mMap;

    public DayAxisValueFormatter(HashMap<Integer, String> months ) {
        mMap = months;
    }

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		return mMap.get((int)value);
	}
}
