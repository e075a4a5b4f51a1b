/*
 * Stand-in for the chart library the app names fr.zalritia.commons.charting (a Canvas pie and bar
 * chart library in the style of MPAndroidChart) that no registry serves: only the members the app
 * calls, drawing the charts from their data with android.graphics.Canvas.
 */
package fr.zalritia.commons.charting.components;

/** Where and how a chart lists its entries' colours and labels. */
public class Legend {

    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    private LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private float textSize = 12f;
    private boolean enabled = true;

    public void setDirection(LegendDirection direction) { this.direction = direction; }

    public LegendDirection getDirection() { return direction; }

    public void setOrientation(LegendOrientation orientation) { this.orientation = orientation; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) { this.verticalAlignment = verticalAlignment; }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) { this.horizontalAlignment = horizontalAlignment; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    /** In dp. */
    public void setTextSize(float textSize) { this.textSize = textSize; }

    public float getTextSize() { return textSize; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
