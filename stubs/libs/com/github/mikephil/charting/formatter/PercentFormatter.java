/*
 * Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting.formatter): writes
 * a value with one decimal and a percent sign, e.g. 44.4 %.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter {

    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.1f %%", value);
    }
}
