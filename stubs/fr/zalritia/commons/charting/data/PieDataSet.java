/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

import java.util.List;

/** The slices of a pie. */
public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace = 0f;
    private float selectionShift = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float sliceSpace) { this.sliceSpace = sliceSpace; }

    public float getSliceSpace() { return sliceSpace; }

    /** How far a highlighted slice moves out, in dp; also kept free around the pie. */
    public void setSelectionShift(float selectionShift) { this.selectionShift = selectionShift; }

    public float getSelectionShift() { return selectionShift; }
}
