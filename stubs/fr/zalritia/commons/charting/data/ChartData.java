/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

import android.graphics.Color;

import fr.zalritia.commons.charting.formatter.IValueFormatter;

/** The data of a chart: one data set and how its values are written. */
public abstract class ChartData<D extends DataSet<?>> {
    protected final D dataSet;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    public ChartData(D dataSet) {
        this.dataSet = dataSet;
    }

    public D getDataSet() { return dataSet; }

    /** In dp. */
    public void setValueTextSize(float size) { this.valueTextSize = size; }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextColor(int color) { this.valueTextColor = color; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueFormatter(IValueFormatter formatter) { this.valueFormatter = formatter; }

    public IValueFormatter getValueFormatter() { return valueFormatter; }
}
