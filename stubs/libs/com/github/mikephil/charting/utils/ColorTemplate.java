/*
 * Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils): five small
 * colour palettes and the holo blue. The palettes are this stand-in's own choice of colours.
 */
package com.github.mikephil.charting.utils;

public final class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFFB2DFDB, 0xFFFFE0B2, 0xFFFFCDD2, 0xFFC5CAE9, 0xFFDCEDC8
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFE91E63, 0xFFFFC107, 0xFF8BC34A, 0xFF03A9F4, 0xFFFF5722
    };
    public static final int[] COLORFUL_COLORS = {
            0xFFC62828, 0xFFF9A825, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A
    };
    public static final int[] LIBERTY_COLORS = {
            0xFFCFD8DC, 0xFFB0BEC5, 0xFF90A4AE, 0xFF78909C, 0xFF607D8B
    };
    public static final int[] PASTEL_COLORS = {
            0xFFF8BBD0, 0xFFE1BEE7, 0xFFBBDEFB, 0xFFC8E6C9, 0xFFFFF9C4
    };

    private ColorTemplate() {
    }

    /** Android's holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
