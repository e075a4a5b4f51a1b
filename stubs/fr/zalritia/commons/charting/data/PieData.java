/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

/** The data of a pie chart. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    /** Sum of the slices' values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry entry : dataSet.getEntries()) sum += entry.getValue();
        return sum;
    }
}
