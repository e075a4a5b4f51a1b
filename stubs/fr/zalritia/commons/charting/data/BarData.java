/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

/** The data of a bar chart. */
public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    public float getYMax() {
        float max = 0f;
        for (BarEntry entry : dataSet.getEntries()) max = Math.max(max, entry.getY());
        return max;
    }
}
