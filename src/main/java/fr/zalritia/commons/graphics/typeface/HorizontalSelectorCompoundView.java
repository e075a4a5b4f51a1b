/*
 * Builds a two-option tab selector by inflating one of three layouts into itself, then reading
 * texts, background drawables, unselected text color, initial selection, layout style and a fixed
 * flag from XML attributes. The constructors run initComponent, which reads the attributes, fills
 * in defaults and inflates the layout. onFinishInflate then looks up the child views, applies the
 * initial selection, sets the texts and wires the click handlers, so the child views can be used
 * only after it has run. The flags isLeftSelected and isRightSelected are the shared state: clicks
 * and the select methods change them, and setSelectorSelected repaints both sides from them and
 * notifies the listener. A side whose alpha is not 1 counts as disabled, and its clicks go to a
 * separate listener instead.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_User;

/**
 * CompoundView qui permet de créer des selectors (boutons style onglet)
 */
public class HorizontalSelectorCompoundView extends ConstraintLayout {

    /**
     * Values of the LayoutStyle attribute, which initializeViews maps to a layout resource; a view
     * built from code keeps STYLE_DEFAUT.
     */
    private static final int STYLE_DEFAUT = 0;
    private static final int STYLE_MOBILE = 1;
    private static final int STYLE_AUTORESIZE = 2;

    /**
     * Values of the SelectorSelected attribute, read in initComponent and acted on in
     * onFinishInflate.
     */
    private static final int SELECT_NONE = 0;
    private static final int SELECT_LEFT = 1;
    private static final int SELECT_RIGHT = 2;

    /**
     * Texts read from XML and applied once in onFinishInflate; setSelectorsText changes the
     * TextViews but not these fields.
     */
    private String strLeftSelector;
    private String strRightSelector;

    /**
     * After a click or a select call exactly one of these is true; both stay false until then
     * unless SelectorSelected picks a side.
     */
    private boolean isLeftSelected;
    private boolean isRightSelected;
    /**
     * When true, the selected side's check image is made visible and brought in front of its
     * siblings.
     */
    private boolean isDisplayCheckImages;

    /**
     * Drawable resource ids. Any value of 0 or below, whether the -1 read default or the 0 left
     * when there are no attributes, is replaced by a built-in drawable in initComponent.
     */
    private int idSelectorsBackgroundUnselectedLeft;
    private int idSelectorsBackgroundUnselectedRight;
    private int idSelectorsBackgroundSelectedLeft;
    private int idSelectorsBackgroundSelectedRight;
    private int idColorTextUnselected;
    /**
     * Holds one of the SELECT_ constants; any other integer from XML falls to the default branch
     * in onFinishInflate and leaves the views as inflated.
     */
    private int idSelectorSelected;
    private int idStyle;

    private View leftSelector;
    private View rightSelector;
    private TextView txtLeftSelector;
    private TextView txtRightSelector;
    private ImageView imgCheckLeft;
    private ImageView imgCheckRight;
    /**
     * When true, clicks update the flags and notify the listener but do not repaint the sides,
     * while the select methods still repaint.
     */
    private boolean isSelectorFixed;

    /**
     * Starts as a no-op lambda; a caller may clear it by passing null to
     * setOnSelectorChangedListener, so every call is guarded.
     */
    private OnSelectorChangedListener onSelectorChanged = (isLeftSelected, isRightSelected) -> {};

    /**
     * Kept for resolving colors and drawables in setSelectorSelected and unselectSelector.
     */
    private Context context;

    /**
     * For a view built in code, attrs is null, so the default layout is used and no side is
     * selected. onFinishInflate is called by hand because no XML inflation will call it.
     */
    public HorizontalSelectorCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        onFinishInflate();
    }

    /**
     * Used by XML inflation, which calls onFinishInflate itself once the children are in place.
     */
    public HorizontalSelectorCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public HorizontalSelectorCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    /**
     * OnSelectorChangedListener
     * @param listener :  OnSelectorChangedListener
     */
    public void setOnSelectorChangedListener(OnSelectorChangedListener listener) {
        // Null is accepted; every place that notifies checks for null first.
        onSelectorChanged = listener;
    }

    /**
     * Initialisation du composant
     * @param context : Context
     * @param attrs : AttributeSet
     */
    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        isLeftSelected = false;
        isRightSelected = false;
        isDisplayCheckImages = false;
        idSelectorSelected = SELECT_NONE;
        // Only views built from XML read attributes; the fallbacks below then fill any id left
        // unset.
        if (attrs != null) {
            // The TypedArray must be recycled after use, which is why the reads sit in a try with
            // recycle in finally.
            TypedArray arrayAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizontalSelectorCompoundView, 0, 0);
            try {
                strLeftSelector = arrayAttributes.getString(R.styleable.HorizontalSelectorCompoundView_TextSelectorLeft);
                strRightSelector = arrayAttributes.getString(R.styleable.HorizontalSelectorCompoundView_TextSelectorRight);
                isDisplayCheckImages = arrayAttributes.getBoolean(R.styleable.HorizontalSelectorCompoundView_DisplayCheckImage, false);

                // Récupération des Drawables
                idSelectorsBackgroundUnselectedLeft = arrayAttributes.getResourceId(R.styleable.HorizontalSelectorCompoundView_BackgroundSelectorUnselectedLeft, -1);
                idSelectorsBackgroundUnselectedRight = arrayAttributes.getResourceId(R.styleable.HorizontalSelectorCompoundView_BackgroundSelectorUnselectedRight, -1);
                idSelectorsBackgroundSelectedLeft = arrayAttributes.getResourceId(R.styleable.HorizontalSelectorCompoundView_BackgroundSelectorSelectedLeft, -1);
                idSelectorsBackgroundSelectedRight = arrayAttributes.getResourceId(R.styleable.HorizontalSelectorCompoundView_BackgroundSelectorSelectedRight, -1);
                // Récupération de la couleur du texte non sélectionné
                idColorTextUnselected = arrayAttributes.getResourceId(R.styleable.HorizontalSelectorCompoundView_ColorTextUnselected, -1);
                // Sélecteur sélectionné par défaut
                if (arrayAttributes.hasValue(R.styleable.HorizontalSelectorCompoundView_SelectorSelected))
                    idSelectorSelected = arrayAttributes.getInt(R.styleable.HorizontalSelectorCompoundView_SelectorSelected, SELECT_NONE);
                // Layout
                idStyle = arrayAttributes.getInt(R.styleable.HorizontalSelectorCompoundView_LayoutStyle, STYLE_DEFAUT);
                // Switch fixed
                isSelectorFixed = arrayAttributes.getBoolean(R.styleable.HorizontalSelectorCompoundView_SelectorFixed, false);
            } finally {
                arrayAttributes.recycle();
            }
        }
        // Fallbacks: a missing attribute was read as -1, and without attrs the field stays 0, so
        // both cases are caught by <= 0. For example, a view without
        // BackgroundSelectorSelectedLeft gets the built-in left drawable.
        if (idSelectorsBackgroundUnselectedLeft <= 0) {
            idSelectorsBackgroundUnselectedLeft = R.drawable.left_side_rounded_gris_clair;
        }
        if (idSelectorsBackgroundUnselectedRight <= 0) {
            idSelectorsBackgroundUnselectedRight = R.drawable.right_side_rounded_gris_clair;
        }
        if (idSelectorsBackgroundSelectedLeft <= 0) {
            idSelectorsBackgroundSelectedLeft = R.drawable.left_side_rounded_black;
        }
        if (idSelectorsBackgroundSelectedRight <= 0) {
            idSelectorsBackgroundSelectedRight = R.drawable.right_side_rounded_black;
        }
        if (idColorTextUnselected <= 0) {
            idColorTextUnselected = R.color.black_metal;
        }
        initializeViews(context);
    }

    /**
     * Initialisation du composant
     * @param c : Context
     */
    private void initializeViews(Context c) {
        // With no inflater service nothing is inflated, and onFinishInflate finds no children.
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        int idLayout = -1;
        // Maps the style to a layout resource; a style value outside the three constants leaves
        // idLayout at -1.
        switch (idStyle) {
            case STYLE_MOBILE:
                idLayout = R.layout.horizontal_selector_view_mobile;
                break;
            case STYLE_DEFAUT:
                idLayout = R.layout.horizontal_selector_view;
                break;
            case STYLE_AUTORESIZE:
                idLayout = R.layout.horizontal_selector_view_autoresize;
        }
        // The children are attached to this view, so each of the three layouts has to contain the
        // ids looked up in onFinishInflate.
        inflater.inflate(idLayout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Selectors
        leftSelector = findViewById(R.id.selector_left);
        rightSelector = findViewById(R.id.selector_right);
        // Text selectors
        txtLeftSelector = findViewById(R.id.txt_selector_left);
        txtRightSelector = findViewById(R.id.txt_selector_right);
        // Images selectors
        imgCheckLeft = findViewById(R.id.img_check_left);
        imgCheckRight = findViewById(R.id.img_check_right);

        // Applies the initial selection before the texts and click handlers are set. Every branch
        // that acts goes through setSelectorSelected, which also notifies the listener, but that
        // listener is still the no-op lambda because no caller can set one before this runs.
        // SELECT_NONE repaints both sides as unselected.
        switch (idSelectorSelected) {
            case SELECT_LEFT:
                selectLeftSelector();
                break;
            case SELECT_RIGHT:
                selectRightSelector();
                break;
            case SELECT_NONE:
                setSelectorSelected();
                break;
            default:
                break;
        }
        // Set text selectors
        txtLeftSelector.setText(strLeftSelector);
        txtRightSelector.setText(strRightSelector);

        // Déclaration des actions sur les sélecteurs
        leftSelector.setOnClickListener(onClickLeft);
        rightSelector.setOnClickListener(onClickRight);
    }

    /**
     * Action sur click gauche
     * 1- Coloriage du text et du selecteur gauche
     * 2- Check gauche (si isDisplayCheckImages = true)
     * 3- Dé-coloriage du texte et du sélecteur droit (si isSelectorFixed = false)
     * 4- Masquage de l'icone check droite
     * 5- Execution de onSelectorChanged
     */
    private View.OnClickListener onClickLeft = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // An alpha other than exactly 1 marks the side disabled. For example,
            // setLeftEnabled(false) sets 0.4, so the click goes to onClickLeftDisabled if one is
            // set, and no state changes.
            if (HorizontalSelectorCompoundView.this.leftSelector.getAlpha() != 1f){
                if (onClickLeftDisabled != null)
                    onClickLeftDisabled.onClick(view);
                return;
            }

            Log_User.logClick(Log_User.Element.HORIZONTAL_SELECTOR_CLICK_LEFT, txtLeftSelector.getText());
            isLeftSelected = true;
            isRightSelected = false;
            // With a fixed selector the visuals stay as they are; only the flags and the listener
            // see the change.
            if (!isSelectorFixed)
                setSelectorSelected();
            if (onSelectorChanged != null)
                onSelectorChanged.onChanged(isLeftSelected, isRightSelected);
        }
    };
    /**
     * Optional; while it is null, clicks on a disabled left side do nothing.
     */
    private View.OnClickListener onClickLeftDisabled = null;

    public void setOnClickLeftDisabled(View.OnClickListener onClickLeftDisabled) {
        this.onClickLeftDisabled = onClickLeftDisabled;
    }

    /**
     * Action sur click droit
     * 1- Coloriage du text et du selecteur droit
     * 2- Check droite (si isDisplayCheckImages = true)
     * 3- Dé-coloriage du texte et du sélecteur gauche (si isSelectorFixed = false)
     * 4- Masquage de l'icone check gauche
     * 5- Execution de onSelectorChanged
     */
    private View.OnClickListener onClickRight = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirror of the left handler, using rightSelector's alpha and onClickRightDisabled.
            if (HorizontalSelectorCompoundView.this.rightSelector.getAlpha() != 1f){
                if (onClickRightDisabled != null)
                    onClickRightDisabled.onClick(view);
                return;
            }

            Log_User.logClick(Log_User.Element.HORIZONTAL_SELECTOR_CLICK_RIGHT, txtRightSelector.getText());
            isRightSelected = true;
            isLeftSelected = false;
            if (!isSelectorFixed)
                setSelectorSelected();
            if (onSelectorChanged != null)
                onSelectorChanged.onChanged(isLeftSelected, isRightSelected);
        }
    };
    /**
     * Optional; while it is null, clicks on a disabled right side do nothing.
     */
    private View.OnClickListener onClickRightDisabled = null;

    public void setOnClickRightDisabled(View.OnClickListener onClickRightDisabled) {
        this.onClickRightDisabled = onClickRightDisabled;
    }

    /**
     * Commportement des sélecteurs si coche ou décoche
     */
    private void setSelectorSelected() {

        // Colorisation du sélecteur gauche
        if (isLeftSelected) {
            // A selected side gets white text and the selected drawable for that side.
            txtLeftSelector.setTextColor(ContextCompat.getColor(context, R.color.blanc));
            leftSelector.setBackground(ContextCompat.getDrawable(context, idSelectorsBackgroundSelectedLeft));
            // The check image is shown only when check images are enabled; the unselected path
            // hides it with GONE.
            if (isDisplayCheckImages){
                imgCheckLeft.setVisibility(View.VISIBLE);
                imgCheckLeft.bringToFront();
            }
        } else {
            unselectSelector(txtLeftSelector, leftSelector, imgCheckLeft, idSelectorsBackgroundUnselectedLeft);
        }

        // Colorisation du sélecteur droit
        if (isRightSelected) {
            txtRightSelector.setTextColor(ContextCompat.getColor(context, R.color.blanc));
            rightSelector.setBackground(ContextCompat.getDrawable(context, idSelectorsBackgroundSelectedRight));
            if (isDisplayCheckImages){
                imgCheckRight.setVisibility(View.VISIBLE);
                imgCheckRight.bringToFront();
            }
        } else {
            unselectSelector(txtRightSelector, rightSelector, imgCheckRight, idSelectorsBackgroundUnselectedRight);
        }
        // Runs on every repaint, including those from the select methods, displayCheckImages and
        // the initial selection, not only on clicks.
        if (onSelectorChanged != null)
            onSelectorChanged.onChanged(isLeftSelected, isRightSelected);
    }

    /**
     * Décoloration des 2 sélecteurs
     */
    public void unselectSelectors() {
        // Only repaints. isLeftSelected and isRightSelected keep their values, so the accessors
        // still report the old selection and the next setSelectorSelected shows it again.
        unselectSelector(txtLeftSelector, leftSelector, imgCheckLeft, idSelectorsBackgroundUnselectedLeft);
        unselectSelector(txtRightSelector, rightSelector, imgCheckRight, idSelectorsBackgroundUnselectedRight);
    }

    /**
     * Décoloration d'un sélecteur
     */
    private void unselectSelector(TextView txtSelectedColor, View leftSelector, ImageView imgViewCheck, int unselectedDrawable) {
        // The view parameter shadows the leftSelector field and receives either side's view. The
        // text takes idColorTextUnselected, and the check image is removed from layout with GONE.
        txtSelectedColor.setTextColor(ContextCompat.getColor(context, idColorTextUnselected));
        leftSelector.setBackground(ContextCompat.getDrawable(context, unselectedDrawable));
        imgViewCheck.setVisibility(View.GONE);
    }

    /**
     * Permet d'afficher les Images check
     */
    public void displayCheckImages() {
        // Repaints at once so the selected side's check image appears right away.
        isDisplayCheckImages = true;
        setSelectorSelected();
    }

    /**
     * Permet de modifier les texte des selecteurs
     * @param strLeftSelector : String text Gauche
     * @param strRightSelector : String text Droite
     */
    public void setSelectorsText(String strLeftSelector, String strRightSelector) {
        // Changes only the shown texts; strLeftSelector and strRightSelector keep the XML values.
        this.txtLeftSelector.setText(strLeftSelector);
        this.txtRightSelector.setText(strRightSelector);
    }

    /**
     * Reflects the flags, which change on enabled clicks even when isSelectorFixed leaves the
     * visuals unchanged.
     */
    public boolean isLeftSelectorSelected() {
        return isLeftSelected;
    }

    public boolean isRightSelectorSelected() {
        return isRightSelected;
    }

    /**
     * The select methods always repaint, whatever isSelectorFixed holds, and they notify the
     * listener through setSelectorSelected.
     */
    public void selectLeftSelector() {
        isLeftSelected = true;
        isRightSelected = false;
        setSelectorSelected();
    }

    public void selectRightSelector() {
        isLeftSelected = false;
        isRightSelected = true;
        setSelectorSelected();
    }

    /**
     * Receives both flags. Both can be false only before any side has been selected; after that
     * exactly one is true.
     */
    public interface OnSelectorChangedListener {
        void onChanged(boolean isLeftSelected, boolean isRightSelected);
    }

    /**
     * The enabled state is kept only as alpha, 1.0 for enabled and 0.4 for disabled, and the click
     * handlers compare that alpha against 1.
     */
    public void setLeftEnabled(boolean enabled){
        leftSelector.setAlpha((enabled) ? 1.0f : 0.4f);
    }

    public void setRightEnabled(boolean enabled){
        rightSelector.setAlpha((enabled) ? 1.0f : 0.4f);
    }

}
