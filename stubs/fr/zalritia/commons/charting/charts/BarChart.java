/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import fr.zalritia.commons.charting.data.BarData;
import fr.zalritia.commons.charting.data.BarDataSet;
import fr.zalritia.commons.charting.data.BarEntry;

import java.util.List;

/**
 * A bar chart: one bar per entry (x = index), its value above it, the x labels under the axis
 * and, when set, a dashed limit line (a goal).
 */
public class BarChart extends Chart<BarData> {

    private String[] xLabels = new String[0];
    private Float limitValue;
    private String limitLabel;
    private int limitColor = Color.RED;
    private boolean integerValues = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Label of each bar, by index. */
    public void setXLabels(String[] labels) {
        this.xLabels = labels == null ? new String[0] : labels;
    }

    /** A horizontal line at value (e.g. a goal), or none with null. */
    public void setLimitLine(Float value, String label, int color) {
        this.limitValue = value;
        this.limitLabel = label;
        this.limitColor = color;
    }

    /** Values written as whole numbers (counts). */
    public void setIntegerValues(boolean integerValues) {
        this.integerValues = integerValues;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dp(8), top = getPaddingTop() + dp(16);
        float right = getWidth() - getPaddingRight() - dp(8), bottom = getHeight() - getPaddingBottom() - dp(20);
        viewPortHandler.setChartDimens(left, top, right, bottom);
        if (data == null || data.getDataSet().getEntryCount() == 0) {
            drawNoData(canvas);
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float max = data.getYMax();
        if (limitValue != null) max = Math.max(max, limitValue);
        if (max <= 0f) max = 1f;

        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setPathEffect(null);
        shapePaint.setColor(Color.LTGRAY);
        shapePaint.setStrokeWidth(dp(1));
        canvas.drawLine(left, bottom, right, bottom, shapePaint);

        int count = 0;
        for (BarEntry entry : entries) count = Math.max(count, (int) entry.getX() + 1);
        count = Math.max(count, xLabels.length);
        float slot = (right - left) / Math.max(1, count);
        float barWidth = slot * 0.7f;
        textPaint.setTextSize(dp(data.getValueTextSize()));
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float x = left + entry.getX() * slot + (slot - barWidth) / 2f;
            float barTop = bottom - (bottom - top) * Math.max(0f, entry.getY()) / max;
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(set.getColor(i));
            canvas.drawRect(x, barTop, x + barWidth, bottom, shapePaint);
            if (set.isDrawValuesEnabled() && entry.getY() != 0f) {
                String text = formatValue(entry.getY(), entry, !integerValues);
                textPaint.setColor(data.getValueTextColor());
                canvas.drawText(text, x + (barWidth - textPaint.measureText(text)) / 2f, barTop - dp(2), textPaint);
            }
        }

        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(10));
        for (int i = 0; i < xLabels.length; i++) {
            String label = xLabels[i] == null ? "" : xLabels[i];
            float x = left + i * slot + (slot - textPaint.measureText(label)) / 2f;
            canvas.drawText(label, x, bottom + dp(14), textPaint);
        }

        if (limitValue != null) {
            float y = bottom - (bottom - top) * limitValue / max;
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setColor(limitColor);
            shapePaint.setPathEffect(new DashPathEffect(new float[]{dp(6), dp(4)}, 0));
            canvas.drawLine(left, y, right, y, shapePaint);
            shapePaint.setPathEffect(null);
            if (limitLabel != null) {
                textPaint.setColor(limitColor);
                canvas.drawText(limitLabel, right - textPaint.measureText(limitLabel), y - dp(3), textPaint);
            }
        }
        drawDescription(canvas);
    }
}
