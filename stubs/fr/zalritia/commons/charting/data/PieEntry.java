/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

/** One slice of a pie: its value and label. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        this(value, label, null);
    }

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return label; }
}
