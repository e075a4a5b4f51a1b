/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.utils;

import android.graphics.RectF;

/** The area of the chart view where the data is drawn. */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public void setChartDimens(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return contentRect;
    }
}
