/*
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): which entry
 * (slice index) is selected.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int entryIndex;

    public Highlight(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    @Override
    public String toString() {
        return "Highlight, entry: " + entryIndex;
    }
}
