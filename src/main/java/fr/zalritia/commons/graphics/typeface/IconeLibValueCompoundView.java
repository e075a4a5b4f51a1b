/*
 * Shows an icon, a label and a value, inflating a phone layout or a default layout into itself
 * depending on the phoneDisplay attribute. initComponent reads the icon resource, tint color,
 * label and default value, then inflates. onFinishInflate finds the three children and applies
 * whatever was read, and setValue later changes only the value text.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

/**
 * CompoundView qui permet d'afficher les info Icone + Header + Texte
 */
public class IconeLibValueCompoundView  extends ConstraintLayout {

    private Context context;

    /**
     * -1 means there was no icon attribute, so the icon already in the layout is kept.
     */
    private int idIconeDrawable;
    /**
     * A color value, not a resource id; when unset it defaults to the RCCommons.getColor()
     * resource resolved through ContextCompat.
     */
    private int colorId;
    private String libelle;
    private String value;
    /**
     * Chooses between the two layouts; it is false for a view built from code.
     */
    private boolean isPhoneDisplay;
    private ImageViewColored imgIcone;
    private TextView txtLibelle;
    private TextView txtValue;

    public IconeLibValueCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        // No XML inflation runs for a view built in code, so the children are set up here.
        onFinishInflate();
    }

    public IconeLibValueCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public IconeLibValueCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            TypedArray arrayAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IconeLibValueCompoundView, 0, 0);
            try {
                // Récupération du drawable de l'icone
                idIconeDrawable = arrayAttributes.getResourceId(R.styleable.IconeLibValueCompoundView_icone, -1);
                // Read as a raw integer, so the attribute has to hold a color value rather than a
                // reference.
                colorId = arrayAttributes.getInteger(R.styleable.IconeLibValueCompoundView_colorIcone, ContextCompat.getColor(context, RCCommons.getColor()));
                // Récupération du texte du libellé
                libelle = arrayAttributes.getString(R.styleable.IconeLibValueCompoundView_libelle);
                // Récupération du texte par défaut de la valeur
                value = arrayAttributes.getString(R.styleable.IconeLibValueCompoundView_defaultValue);
                // Layout
                isPhoneDisplay = arrayAttributes.getBoolean(R.styleable.IconeLibValueCompoundView_phoneDisplay, false);
            } finally {
                arrayAttributes.recycle();
            }
        } else {
            // Without attrs, the same defaults as a view whose XML sets neither attribute.
            idIconeDrawable = -1;
            colorId = ContextCompat.getColor(context, RCCommons.getColor());
        }
        initializeViews(context);
    }

    private void initializeViews(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The children are attached to this view, so both layouts need img_icone, txt_libelle
            // and txt_value.
            inflater.inflate((isPhoneDisplay) ? R.layout.p_icone_lib_value_compound_view : R.layout.icone_lib_value_compound_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imgIcone = findViewById(R.id.img_icone);
        txtLibelle = findViewById(R.id.txt_libelle);
        txtValue = findViewById(R.id.txt_value);

        // Set Drawable icone
        if (idIconeDrawable != -1) {
            imgIcone.setImageDrawable(ContextCompat.getDrawable(context, idIconeDrawable));
        }

        // The background is copied through its constant state and mutated before the tint is
        // applied, so the filter does not reach other drawables loaded from the same resource.
        // SRC_IN keeps the shape and replaces its color.
        if (colorId != -1){
            Drawable wrapDrawable = imgIcone.getBackground().getConstantState().newDrawable().mutate();
            wrapDrawable.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
            imgIcone.setBackground(wrapDrawable);
        }

        // Set text libelle
        if (libelle != null)
            txtLibelle.setText(libelle);

        // Set valeur
        if (value != null)
            txtValue.setText(value);
    }

    /**
     * Works only after onFinishInflate has found txtValue.
     */
    public void setValue(String value){
        this.txtValue.setText(value);
    }

}
