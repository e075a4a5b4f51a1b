/*
 * Draws a rating as NB_STARS image views in a given container. The note is clamped once at
 * construction, and createView clears the container before adding stars, so calling it again
 * redraws rather than appends.
 */
package fr.zalritia.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * Shows a rating (0 to 5) as a row of full and empty stars in a container.
 */
public class StarDisplayer {

    public static final int NB_STARS = 5;

    private final Context context;
    private final ViewGroup container;
    private final Drawable starEmpty;
    private final Drawable starFull;
    private final int note;

    public StarDisplayer(Context context, ViewGroup container, int note) {
        // Uses the module's default empty and full star drawables.
        this(context, container, ContextCompat.getDrawable(context, R.drawable.star_empty), ContextCompat.getDrawable(context, R.drawable.star_full), note);
    }

    public StarDisplayer(Context context, ViewGroup container, Drawable starEmpty, Drawable starFull, int note) {
        this.context = context;
        this.container = container;
        this.starEmpty = starEmpty;
        this.starFull = starFull;
        // Clamps to 0..NB_STARS: a note of 7 shows five full stars, and -2 shows five empty ones.
        this.note = Math.max(0, Math.min(NB_STARS, note));
    }

    /**
     * Replaces the container's content with the stars.
     */
    public void createView() {
        container.removeAllViews();
        for (int i = 0; i < NB_STARS; i++) {
            ImageView star = new ImageView(context);
            // The first note stars are full: a note of 3 gives full, full, full, empty, empty.
            Drawable drawable = i < note ? starFull : starEmpty;
            if (drawable != null) {
                // Each view gets its own copy from the constant state, because one Drawable
                // instance shared by several views also shares its bounds and state; a null
                // drawable leaves that star blank.
                star.setImageDrawable(drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable);
            }
            star.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(star);
        }
    }
}
