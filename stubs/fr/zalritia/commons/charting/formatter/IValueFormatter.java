/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.formatter;

import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.utils.ViewPortHandler;

import java.math.BigDecimal;

/** Writes the value drawn on an entry (a percentage for a pie that uses percent values). */
public interface IValueFormatter {
    String getFormattedValue(BigDecimal value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
