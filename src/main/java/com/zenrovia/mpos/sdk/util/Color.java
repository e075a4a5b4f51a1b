/*
 * Builds colors and touch-feedback drawables for views. getColor resolves a color resource and
 * passes the theme only on API 23 and later. The adaptive helpers forward to getRippleDrawable.
 * That method makes one of two ripples: one with no background, bounded by a plain rectangle mask,
 * or one drawn over a rounded background of the given color. A state-list builder gives pressed,
 * focused and activated colors without any ripple.
 */
package com.zenrovia.mpos.sdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;

import java.util.Arrays;

public class Color
{
    /**
     * Returns the color of the given resource
     *
     * @param context
     * @param colorRes
     */
    public static int getColor (final Context context, int colorRes, final Resources.Theme theme)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return context.getResources().getColor(colorRes, theme);
        }
        else
        {
            // Using a method that will be deprecated in API level 23
            return context.getResources().getColor(colorRes);
        }
    }

    /**
     * Returns a NEW Drawable with 'backgroundColor' backgroundColor, with ripple 'rippleColor'
     *
     * @param backgroundColor
     * @param rippleColor
     */
    public static Drawable getAdaptiveRippleDrawable(final int backgroundColor, final int rippleColor)
    {
        // Argument order flips here: the background color becomes getRippleDrawable's second
        // parameter and the ripple color its first.
        return getRippleDrawable(rippleColor, backgroundColor);
    }

    /**
     * Returns a NEW Drawable without background, with ripple 'rippleColor'
     */
    public static Drawable getAdaptiveRippleDrawable(final int rippleColor)
    {
        return getRippleDrawable(rippleColor, null);
    }


    private static Drawable getPreLollipopDrawable(final int pressedColor, final Integer defaultColor)
    {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so the empty catch-all set
        // must be added last or it would hide the pressed, focused and activated entries.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        if (defaultColor != null)
            stateListDrawable.addState(new int[0], new ColorDrawable(defaultColor));
        else
            stateListDrawable.addState(new int[0], new ColorDrawable());

        return stateListDrawable;
    }

    public static Drawable getRippleDrawable(final int rippleColor, final Integer defaultColor)
    {
        RippleDrawable rippleDrawable;
        if (defaultColor == null)
        {
            // A single empty state set matches every state, so the ripple color is the same
            // whatever state the view is in.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{new int[0]},
                    new int[]{rippleColor}
            );

            // There is no content layer, so nothing is drawn at rest; the rectangle shape is only
            // the mask that bounds the ripple.
            rippleDrawable = new RippleDrawable(
                    colorStateList,
                    null,
                    new ShapeDrawable(new RectShape())
            );
        }
        else
        {
            float[] outerRadius = new float[8];
            // The eight values are an x and y radius for each of the four corners, all set to 3
            // pixels.
            Arrays.fill(outerRadius, 3);

            // Rounded shaped background drawable should have padding or inset field set in order
            // to have visible ripples that extends beyond its bounds.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadius, null, null));
            shapeDrawable.getPaint().setColor(defaultColor);

            ColorStateList colorStateList = ColorStateList.valueOf(rippleColor);
            // The mask uses the background color, and its only role is to confine the ripple to
            // the drawable's bounds.
            ColorDrawable rippleMask = new ColorDrawable(defaultColor);
            rippleDrawable = new RippleDrawable(colorStateList, rippleMask, shapeDrawable);
        }

        return rippleDrawable;
    }

}
