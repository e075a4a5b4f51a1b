/*
 * Compound view that inflates a two-image layout into itself and switches both images between a
 * green check state and a red cross state through setValid.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.R;

public class ValidInvalid extends ConstraintLayout {

    private ImageView imgBackground;
    private ImageView imgValid;

    public ValidInvalid(Context context) {
        super(context);
        initComponent(context, null);
    }

    public ValidInvalid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public ValidInvalid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs){
        // All three constructors end here; inflating with this view as root attaches the layout's
        // children directly, so the findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.etat_systeme_activity_cadre_item_valid, this);

        imgBackground = findViewById(R.id.imgBackground);
        imgValid = findViewById(R.id.imgValid);
    }

    /**
     * True picks the green circle with the large check and false the dark red circle with the
     * large cross; both images change together so they always agree.
     */
    public void setValid(boolean valid){
        imgBackground.setImageResource(valid ? R.drawable.circle_green_check : R.drawable.circle_red_dark);
        imgValid.setImageResource(valid ? R.drawable.check_large_64 : R.drawable.cross_large_64);
    }
}
