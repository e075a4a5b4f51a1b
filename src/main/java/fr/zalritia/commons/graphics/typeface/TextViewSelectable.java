/*
 * Text view with its own selected flag and two looks, each a background drawable plus a text color
 * held as resource ids. setSelected and unselect set the flag and apply the matching look;
 * switchState flips the flag, and refreshState reapplies the current look. The four setters only
 * store new ids, so a change shows after the next of those calls.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;

public class TextViewSelectable extends TypefaceTextView{

    private boolean isSelected = false;

    private int textColorSelected = R.color.blanc;
    private int backgroundDrawableSelected = R.drawable.text_view_rounded_backgrey;

    private int textColorUnselect = R.color.gris_anthracite;
    private int backgroundDrawableUnselect = R.drawable.text_view__border_rounded_grey;

    public TextViewSelectable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports this class's flag, which only setSelected() and unselect() change, rather than the
     * view's built-in selected state.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(){
        isSelected = true;
        setBackgroundResource(backgroundDrawableSelected);
        setTextColor(ContextCompat.getColor(getContext(), textColorSelected));
    }

    public void unselect(){
        isSelected = false;
        setTextColor(ContextCompat.getColor(getContext(), textColorUnselect));
        setBackgroundResource(backgroundDrawableUnselect);
    }

    public void refreshState(){
        if(isSelected()){
            setSelected();
        } else {
            unselect();
        }
    }

    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
    }

    public void setTextColorUnselect(int textColorUnselect) {
        this.textColorUnselect = textColorUnselect;
    }

    public void setBackgroundDrawableUnselect(int backgroundDrawableUnselect) {
        this.backgroundDrawableUnselect = backgroundDrawableUnselect;
    }

    public void setBackgroundDrawableSelected(int backgroundDrawableSelected) {
        this.backgroundDrawableSelected = backgroundDrawableSelected;
    }

    public void switchState(){
        if(isSelected){
            unselect();
        }else{
            setSelected();
        }
    }
}
