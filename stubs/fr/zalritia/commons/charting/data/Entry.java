/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

/** One value of a chart, with the object it stands for. */
public class Entry {
    private float x;
    private float y;
    private Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public void setY(float y) { this.y = y; }

    public Object getData() { return data; }
}
