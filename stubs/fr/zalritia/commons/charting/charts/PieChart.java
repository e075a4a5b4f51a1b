/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieDataSet;
import fr.zalritia.commons.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/** A pie (or ring) chart: one slice per entry, its value written on it, the legend beside it. */
public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean usePercentValues = false;
    private boolean useLegendForOffsets = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) { this.drawHole = enabled; }

    public void setHoleColor(int color) { this.holeColor = color; }

    public void setTransparentCircleColor(int color) { this.transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { this.transparentCircleAlpha = alpha; }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) { this.holeRadiusPercent = percent; }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) { this.transparentCircleRadiusPercent = percent; }

    /** Writes each slice's share of the total (0-100) instead of its value. */
    public void setUsePercentValues(boolean enabled) { this.usePercentValues = enabled; }

    /** Whether the pie is shrunk so that the legend does not overlap it. */
    public void setUseLegendForOffsets(boolean enabled) { this.useLegendForOffsets = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        viewPortHandler.setChartDimens(left, top, right, bottom);
        if (data == null || data.getDataSet().getEntryCount() == 0 || data.getYValueSum() <= 0f) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<String> labels = new ArrayList<>();
        for (PieEntry entry : set.getEntries()) labels.add(entry.getLabel());

        float legendWidth = 0f;
        if (useLegendForOffsets && legend.isEnabled()) {
            textPaint.setTextSize(dp(legend.getTextSize()));
            for (String label : labels) legendWidth = Math.max(legendWidth, textPaint.getTextSize() * 1.5f + textPaint.measureText(label == null ? "" : label));
        }
        float shift = dp(set.getSelectionShift());
        float pieRight = right - legendWidth;
        float radius = Math.max(0f, Math.min(pieRight - left, bottom - top) / 2f - shift);
        float cx = (left + pieRight) / 2f, cy = (top + bottom) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = data.getYValueSum();
        float space = set.getSliceSpace();
        float angle = 270f;
        shapePaint.setStyle(Paint.Style.FILL);
        List<PieEntry> entries = set.getEntries();
        float[] middles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            shapePaint.setColor(set.getColor(i));
            float gap = entries.size() > 1 ? Math.min(space, sweep / 2f) : 0f;
            canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, shapePaint);
            middles[i] = angle + sweep / 2f;
            angle += sweep;
        }

        float holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;
        if (drawHole) {
            shapePaint.setColor(transparentCircleColor);
            shapePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, shapePaint);
            shapePaint.setAlpha(255);
            shapePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, shapePaint);
        }

        if (set.isDrawValuesEnabled()) {
            textPaint.setTextSize(dp(data.getValueTextSize()) / 2f);
            textPaint.setColor(data.getValueTextColor());
            float textRadius = (radius + holeRadius) / 2f;
            for (int i = 0; i < entries.size(); i++) {
                PieEntry entry = entries.get(i);
                float value = usePercentValues ? entry.getValue() * 100f / total : entry.getValue();
                String text = formatValue(value, entry, true);
                if (text == null || text.isEmpty()) continue;
                double rad = Math.toRadians(middles[i]);
                float tx = cx + (float) (textRadius * Math.cos(rad)) - textPaint.measureText(text) / 2f;
                float ty = cy + (float) (textRadius * Math.sin(rad)) + textPaint.getTextSize() / 3f;
                canvas.drawText(text, tx, ty, textPaint);
            }
        }

        drawLegend(canvas, labels, set, left, top, right, bottom);
        drawDescription(canvas);
    }
}
