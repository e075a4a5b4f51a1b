/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.components;

/** Text drawn in a corner of a chart. */
public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
