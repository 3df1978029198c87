/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data): one value of a chart
 * together with the object the app attached to it.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float y;
    private final Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Entry, y: " + y + ", data: " + data;
    }
}
