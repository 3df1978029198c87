/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which no registry
 * here serves. It draws the data set's slices as arcs in their colours, the value labels, an
 * optional hole with a translucent ring, the description and a column of colour boxes (the
 * legend). A tap selects the slice under it (pushed out by the selection shift) and tells the
 * listener; a tap off the pie clears the selection. Dragging turns the pie when rotation is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {

    private static final float LEGEND_BOX_DP = 10f;
    private static final float DESCRIPTION_TEXT_DP = 12f;
    private static final float TAP_SLOP_DP = 8f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Legend legend = new Legend();

    private PieData data;
    private OnChartValueSelectedListener selectionListener;
    private boolean usePercentValues;
    private String description = "";
    private boolean drawHole = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int highlightedIndex = -1;

    private float pieCenterX;
    private float pieCenterY;
    private float pieRadius;
    private float downX;
    private float downY;
    private float lastTouchAngle;
    private boolean dragged;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slicePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        holePaint.setStyle(Paint.Style.FILL);
        descriptionPaint.setColor(Color.DKGRAY);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(DESCRIPTION_TEXT_DP));
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Hole radius as a percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    /** Radius of the translucent ring around the hole, as a percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = normalize(angle);
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setData(PieData data) {
        this.data = data;
        highlightedIndex = -1;
        invalidate();
    }

    /** Selects the first highlight's slice; null or empty clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlightedIndex = (highs == null || highs.length == 0 || highs[0] == null)
                ? -1 : highs[0].getEntryIndex();
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static float normalize(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    private List<PieEntry> entries() {
        if (data == null || data.getDataSet() == null) {
            return null;
        }
        return data.getDataSet().getEntries();
    }

    private float total(List<PieEntry> entries) {
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.max(0f, e.getY());
        }
        return total;
    }

    private float legendWidth(int count) {
        if (count == 0) {
            return 0f;
        }
        return dp(LEGEND_BOX_DP) + 2 * dp(legend.getXEntrySpace());
    }

    private void layoutPie(int count, float shift) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight() - legendWidth(count);
        float bottom = getHeight() - getPaddingBottom()
                - (description.isEmpty() ? 0f : descriptionPaint.getTextSize() * 1.5f);
        pieCenterX = (left + right) / 2f;
        pieCenterY = (top + bottom) / 2f;
        pieRadius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        int count = entries == null ? 0 : entries.size();
        PieDataSet set = count == 0 ? null : data.getDataSet();
        float shift = set == null ? 0f : dp(set.getSelectionShift());
        layoutPie(count, shift);

        // With no entries this stub draws nothing here but the description, whereas the library's
        // PieChart writes its no-data text in the middle of the view.
        if (set != null && pieRadius > 0) {
            drawSlices(canvas, set, entries, shift);
            if (drawHole) {
                drawHole(canvas);
            }
            drawValues(canvas, entries);
            drawLegend(canvas, set, count);
        }

        if (!description.isEmpty()) {
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4f),
                    getHeight() - getPaddingBottom() - dp(4f), descriptionPaint);
        }
    }

    private void drawSlices(Canvas canvas, PieDataSet set, List<PieEntry> entries, float shift) {
        float total = total(entries);
        if (total <= 0f) {
            return;
        }
        // The gap between slices, turned from dp at the rim into degrees.
        float gapDegrees = (float) Math.toDegrees(dp(set.getSliceSpace()) / pieRadius);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0f, entries.get(i).getY()) / total * 360f;
            if (sweep > 0f) {
                float dx = 0f;
                float dy = 0f;
                if (i == highlightedIndex) {
                    double mid = Math.toRadians(start + sweep / 2f);
                    dx = (float) (Math.cos(mid) * shift);
                    dy = (float) (Math.sin(mid) * shift);
                }
                arcBounds.set(pieCenterX - pieRadius + dx, pieCenterY - pieRadius + dy,
                        pieCenterX + pieRadius + dx, pieCenterY + pieRadius + dy);
                slicePaint.setColor(set.getColor(i));
                float gap = entries.size() > 1 ? Math.min(gapDegrees, sweep / 2f) : 0f;
                canvas.drawArc(arcBounds, start + gap / 2f, sweep - gap, true, slicePaint);
            }
            start += sweep;
        }
    }

    private void drawHole(Canvas canvas) {
        if (transparentCircleRadiusPercent > holeRadiusPercent) {
            holePaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(pieCenterX, pieCenterY, pieRadius * transparentCircleRadiusPercent / 100f, holePaint);
        }
        if (holeRadiusPercent > 0f) {
            holePaint.setColor(Color.WHITE);
            canvas.drawCircle(pieCenterX, pieCenterY, pieRadius * holeRadiusPercent / 100f, holePaint);
        }
    }

    private void drawValues(Canvas canvas, List<PieEntry> entries) {
        float total = total(entries);
        if (total <= 0f) {
            return;
        }
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        PercentFormatter formatter = data.getValueFormatter();
        float inner = drawHole ? pieRadius * holeRadiusPercent / 100f : 0f;
        float labelRadius = (inner + pieRadius) / 2f;
        float start = rotationAngle;
        for (PieEntry e : entries) {
            float value = Math.max(0f, e.getY());
            float sweep = value / total * 360f;
            if (sweep > 0f) {
                float shown = usePercentValues ? value / total * 100f : value;
                String text = formatter != null ? formatter.getFormattedValue(shown) : String.valueOf(shown);
                double mid = Math.toRadians(start + sweep / 2f);
                float x = pieCenterX + (float) Math.cos(mid) * labelRadius;
                float y = pieCenterY + (float) Math.sin(mid) * labelRadius
                        - (valuePaint.descent() + valuePaint.ascent()) / 2f;
                canvas.drawText(text, x, y, valuePaint);
            }
            start += sweep;
        }
    }

    /**
     * The legend here is only a column of colour boxes with no label text beside them, unlike the
     * library's legend, which writes each entry's label next to its box.
     */
    private void drawLegend(Canvas canvas, PieDataSet set, int count) {
        if (legend.getPosition() != Legend.LegendPosition.RIGHT_OF_CHART) {
            return;
        }
        float box = dp(LEGEND_BOX_DP);
        float step = box + dp(legend.getYEntrySpace()) + dp(2f);
        float left = getWidth() - getPaddingRight() - dp(legend.getXEntrySpace()) - box;
        float top = pieCenterY - (count * step) / 2f;
        for (int i = 0; i < count; i++) {
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(left, top, left + box, top + box, slicePaint);
            top += step;
        }
    }

    private float touchAngle(float x, float y) {
        return normalize((float) Math.toDegrees(Math.atan2(y - pieCenterY, x - pieCenterX)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(downX, downY);
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.hypot(event.getX() - downX, event.getY() - downY) > dp(TAP_SLOP_DP)) {
                    dragged = true;
                }
                if (dragged && rotationEnabled) {
                    float angle = touchAngle(event.getX(), event.getY());
                    rotationAngle = normalize(rotationAngle + angle - lastTouchAngle);
                    lastTouchAngle = angle;
                    invalidate();
                }
                return true;
            // Rotation stops as soon as the finger lifts; the library's PieChart by default keeps
            // turning after a drag and slows down gradually, which this stub does not do.
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        List<PieEntry> entries = entries();
        int index = -1;
        if (entries != null && !entries.isEmpty()
                && Math.hypot(x - pieCenterX, y - pieCenterY) <= pieRadius) {
            index = sliceAt(entries, normalize(touchAngle(x, y) - rotationAngle));
        }
        // A tap off the pie, or on the slice already selected, clears the selection.
        if (index < 0 || index == highlightedIndex) {
            highlightedIndex = -1;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        highlightedIndex = index;
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(entries.get(index), new Highlight(index));
        }
    }

    private int sliceAt(List<PieEntry> entries, float angleFromStart) {
        float total = total(entries);
        if (total <= 0f) {
            return -1;
        }
        float end = 0f;
        for (int i = 0; i < entries.size(); i++) {
            end += Math.max(0f, entries.get(i).getY()) / total * 360f;
            if (angleFromStart < end) {
                return i;
            }
        }
        return entries.size() - 1;
    }
}
