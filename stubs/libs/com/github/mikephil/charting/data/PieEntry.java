/*
 * Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data): a slice value with
 * the app's data object (the app passes the slice index).
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(value, data);
    }
}
