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
import android.util.AttributeSet;
import android.view.View;

import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.data.ChartData;
import fr.zalritia.commons.charting.data.DataSet;
import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.formatter.IValueFormatter;
import fr.zalritia.commons.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/** Base of the chart views: data, description, legend, and the text and legend drawing. */
public abstract class Chart<D extends ChartData<?>> extends View {

    protected D data;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
    }

    public void setData(D data) {
        this.data = data;
        postInvalidate();
    }

    public D getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description == null ? new Description() : description;
    }

    public Legend getLegend() {
        return legend;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected String formatValue(float value, Entry entry, boolean twoDecimals) {
        IValueFormatter formatter = data.getValueFormatter();
        BigDecimal bd = new BigDecimal(Float.toString(value));
        if (formatter != null) return formatter.getFormattedValue(bd, entry, 0, viewPortHandler);
        return bd.setScale(twoDecimals ? 2 : 0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Draws the legend (a colour square and the label of each entry) inside the given bounds,
     * following the legend's orientation and alignments; returns the height it took.
     */
    protected float drawLegend(Canvas canvas, List<String> labels, DataSet<?> dataSet, float left, float top, float right, float bottom) {
        if (!legend.isEnabled() || labels.isEmpty()) return 0f;
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(Color.DKGRAY);
        float square = textPaint.getTextSize();
        float gap = square / 2f;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float lineHeight = square + gap;
        float totalHeight = vertical ? labels.size() * lineHeight : lineHeight;
        float maxWidth = 0f;
        for (String label : labels) maxWidth = Math.max(maxWidth, square + gap + textPaint.measureText(label == null ? "" : label));
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP: y = top; break;
            case CENTER: y = (top + bottom - totalHeight) / 2f; break;
            default: y = bottom - totalHeight; break;
        }
        float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right - maxWidth
                : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? (left + right - maxWidth) / 2f : left;
        float cursorX = x;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            shapePaint.setColor(dataSet.getColor(i));
            shapePaint.setStyle(Paint.Style.FILL);
            boolean rtl = legend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
            float itemWidth = square + gap + textPaint.measureText(label);
            float itemX = vertical ? x : cursorX;
            float squareX = rtl ? itemX + itemWidth - square : itemX;
            float textX = rtl ? itemX : itemX + square + gap;
            canvas.drawRect(squareX, y, squareX + square, y + square, shapePaint);
            canvas.drawText(label, textX, y + square * 0.85f, textPaint);
            if (vertical) y += lineHeight; else cursorX += itemWidth + 2 * gap;
        }
        return totalHeight;
    }

    protected void drawDescription(Canvas canvas) {
        String text = description.getText();
        if (text == null || text.isEmpty()) return;
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.GRAY);
        canvas.drawText(text, getWidth() - getPaddingRight() - textPaint.measureText(text) - dp(4), getHeight() - getPaddingBottom() - dp(4), textPaint);
    }

    protected void drawNoData(Canvas canvas) {
        String text = "-";
        textPaint.setTextSize(dp(14));
        textPaint.setColor(Color.GRAY);
        canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2f, getHeight() / 2f, textPaint);
    }
}
