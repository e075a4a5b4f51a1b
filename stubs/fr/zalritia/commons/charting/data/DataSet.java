/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with their colours. */
public abstract class DataSet<E extends Entry> {
    protected final List<E> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public DataSet(List<E> entries, String label) {
        this.entries = entries == null ? new ArrayList<E>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<E> getEntries() { return entries; }

    public int getEntryCount() { return entries.size(); }

    public String getLabel() { return label; }

    public void setColors(List<Integer> colors) {
        if (colors != null && !colors.isEmpty()) this.colors = new ArrayList<>(colors);
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** The colour of the entry at index, the colours being used in turn. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }

    public boolean isDrawValuesEnabled() { return drawValues; }
}
