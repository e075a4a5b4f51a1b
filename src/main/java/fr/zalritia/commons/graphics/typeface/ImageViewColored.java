/*
 * Tints an image view's drawable with one color and can also recolor its background. Each setter
 * that changes the color or the solid background color stores the new value and re-applies the
 * current image through the overridden setImageDrawable. That method copies the drawable, applies
 * a color filter whose mode depends on the atop and background flags, then recolors the background
 * according to its drawable type. Flags set by setColorTheBackground and setIsAtop take effect
 * only at the next setImageDrawable call.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

/**
 * ImageView personalisée pour afficher une image blanche en mode colorable
 */
public class ImageViewColored extends AppCompatImageView {

    /**
     * The color applied by the filters, an ARGB value rather than a resource id; setColorId
     * resolves a resource id into it, and setColor stores the value as given.
     */
    private int colorId = 0;
    /**
     * Selects LIGHTEN instead of SRC_IN for the image filter, as long as isAtop is false.
     */
    private boolean isBackground = false;
    /**
     * While solidColor is 0, this flag alone decides whether the background is recolored with
     * colorId.
     */
    private boolean colorTheBackground = false;
    private boolean isAtop = false;
    /**
     * A non-zero value replaces colorId for the background and forces background recoloring even
     * when colorTheBackground is false.
     */
    private int solidColor;

    public ImageViewColored(Context context) {
        super(context);
        colorId = ContextCompat.getColor(context, RCCommons.getColor());
        // Runs the tinting again with the colorId just set.
        setImageDrawable(getDrawable());
    }

    public ImageViewColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read after super has run, so the drawable from XML is tinted again
        // below with these values.
        TypedArray arrayAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageViewColored, 0, 0);
        try {
            colorId = arrayAttributes.getInteger(R.styleable.ImageViewColored_DrawableColor, ContextCompat.getColor(context, RCCommons.getColor()));
            isBackground = arrayAttributes.getBoolean(R.styleable.ImageViewColored_DrawableIsBackground, false);
            colorTheBackground = arrayAttributes.getBoolean(R.styleable.ImageViewColored_ColorBackground, false);
            solidColor = arrayAttributes.getInteger(R.styleable.ImageViewColored_SolidColorId, 0);
        } finally {
            arrayAttributes.recycle();
        }
        setImageDrawable(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        try {
            // Coloration de l'image (s'i s'agit d'une icone texuturé)
            if (newDrawable != null) {
                // The drawable is copied from its constant state and mutated, so the filter stays
                // on this copy and the caller's drawable is untouched. Example: with isAtop false
                // and isBackground true the mode is LIGHTEN; with both false it is SRC_IN.
                newDrawable = newDrawable.getConstantState().newDrawable().mutate();
                PorterDuff.Mode currentMode;
                if (isAtop)
                    currentMode = PorterDuff.Mode.SRC_ATOP;
                else
                    currentMode = (isBackground) ? PorterDuff.Mode.LIGHTEN : PorterDuff.Mode.SRC_IN;
                newDrawable.setColorFilter(colorId, currentMode);
            }

            Drawable backgroundDrawable = getBackground();
            // Coloration du background (s'il s'agit d'un déciné coloré)
            if (backgroundDrawable != null && (colorTheBackground || solidColor != 0)){
                backgroundDrawable = backgroundDrawable.mutate();
                // solidColor wins when set; with solidColor 0 and colorTheBackground true, colorId
                // is used instead.
                int colorId = (solidColor != 0) ? solidColor : this.colorId;
                // A bitmap background is copied and set back on the view; the other types are
                // changed in place on the mutated drawable.
                if (backgroundDrawable instanceof BitmapDrawable) {
                    backgroundDrawable = backgroundDrawable.getConstantState().newDrawable().mutate();
                    backgroundDrawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
                    setBackground(backgroundDrawable);
                }else if (backgroundDrawable instanceof ShapeDrawable){
                    ((ShapeDrawable)backgroundDrawable).getPaint().setColor(colorId);
                }else if (backgroundDrawable instanceof GradientDrawable) {
                    ((GradientDrawable)backgroundDrawable).setColor(colorId);
                    ((GradientDrawable)backgroundDrawable).setStroke(1, colorId);
                }else if (backgroundDrawable instanceof StateListDrawable) {
                    StateListDrawable listDrawable = (StateListDrawable) backgroundDrawable;
                    DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) listDrawable.getConstantState();
                    if (drawableContainerState != null) {
                        // Only the first child of the state list is recolored, and it is cast to
                        // GradientDrawable. A child of another type raises ClassCastException,
                        // which the catch below swallows.
                        GradientDrawable stateListDrawable = (GradientDrawable)drawableContainerState.getChildren()[0];
                        stateListDrawable.setColor(colorId);
                    }
                }else if (backgroundDrawable instanceof LayerDrawable) {
                    // Only the first layer is tinted, using SRC_ATOP.
                    Drawable wrapDrawable = ((LayerDrawable)backgroundDrawable).getDrawable(0);
                    wrapDrawable.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch(Exception e) {
            // Errors are discarded, and the finally block still passes newDrawable to super,
            // tinted or not.
            e.getMessage();
        } finally {
            super.setImageDrawable(newDrawable);
        }
    }

    /**
     * Permet de set une icone et de modifier sa couleur d'appel
     * @param newDrawable : Drawable
     * @param idColor : int
     */
    public void setImageDrawable(Drawable newDrawable, int idColor) {
        try {
            // idColor is a color resource id, resolved here. An unknown id throws inside
            // ContextCompat, and the catch leaves the image unchanged.
            colorId = ContextCompat.getColor(getContext(), idColor);
            setImageDrawable(newDrawable);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Permet de setter le color id d'une image en fonction de l'id du color (R.color)
     * @param colorId : int
     */
    public void setColorId(int colorId) {
        // Takes a resource id, unlike setColor, which takes the color value itself.
        this.colorId = ContextCompat.getColor(getContext(), colorId);
        setImageDrawable(getDrawable());
    }

    /**
     * Permet de setter directement la couleur d'une image
     * @param colorId : int
     */
    public void setColor(int colorId) {
        this.colorId = colorId;
        setImageDrawable(getDrawable());
    }

    /**
     * Permet de setter le color id du solid couleur background
     * @param solidColor : int
     */
    public void setSolidColorId(int solidColor) {
        // 0 turns the solid override off, and background recoloring then depends on
        // colorTheBackground.
        this.solidColor = solidColor;
        setImageDrawable(getDrawable());
    }

    /**
     * Permet de modifier le boolean colorTheBackground
     * @param colorTheBackground : boolean
     */
    public void setColorTheBackground(boolean colorTheBackground) {
        // Only stored here; it takes effect once a color setter or setImageDrawable runs.
        this.colorTheBackground = colorTheBackground;
    }

    public void setSelected(boolean isSelected, int colorResource){
        // Replaces the background with the given resource or with white; the new background is not
        // recolored until the next setImageDrawable.
        setBackgroundResource((isSelected) ? colorResource : android.R.color.white);
    }

    public void setIsAtop(boolean boolVal){
        // Takes precedence over isBackground on the next setImageDrawable call.
        isAtop = boolVal;
    };
}
