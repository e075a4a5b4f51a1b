/*
 * Shows a partner logo, with an optional partner text, or hides itself when no logo is configured.
 * XML attributes set bold label, text size, image height in dp and whether to show the text, then
 * the partner layout is inflated into this view. onFinishInflate finds the children, applies font,
 * size and height, and calls initInfosPartenaire. That method reads the logo path from the
 * profile, posts a Picasso load of the local file onto the main thread, and fills the text from a
 * mapped variable when enabled.
 */
package fr.zalritia.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.DisplayUtils;

public class InfosPartenaireCompoundView extends LinearLayout {

    private Context context;
    private TextView txtLabelPartenariat;
    private TextView txtTextePartenaire;
    private ImageView imgLogoPartenaire;
    private boolean isTxtBold;
    private int txtSize;
    private int imgHeight;
    private boolean isDisplayText;

    /**
     * A view built in code skips attribute reading, so its fields keep Java defaults: not bold,
     * size 0, height 0, text hidden.
     */
    public InfosPartenaireCompoundView(Context context) {
        super(context);
        initComponent(context, null);
        // No XML inflation runs for a view built in code, so the children are set up here.
        onFinishInflate();
    }

    public InfosPartenaireCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs);
    }

    public InfosPartenaireCompoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InfosPartenaireCompoundView, 0, 0);

            try {
                isTxtBold = ta.getBoolean(R.styleable.InfosPartenaireCompoundView_TxtBold, true);
                // Size is read as a number and later passed to setTextSize, which uses sp.
                txtSize = ta.getInt(R.styleable.InfosPartenaireCompoundView_TxtSize, 16);
                // Height is in dp and converted to pixels in onFinishInflate.
                imgHeight = ta.getInt(R.styleable.InfosPartenaireCompoundView_ImageHeight, 60);
                isDisplayText = ta.getBoolean(R.styleable.InfosPartenaireCompoundView_DisplayTextPartenaire, false);
            } finally {
                ta.recycle();
            }
        }
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no children exist, and the findViewById calls in onFinishInflate
        // would return null.
        if (inflater != null) {
            inflater.inflate(R.layout.layout_infos_partenaire, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtLabelPartenariat = findViewById(R.id.txt_en_partenariat);
        imgLogoPartenaire = findViewById(R.id.img_logo_partenaire);
        txtTextePartenaire = findViewById(R.id.txt_texte_partenaire);

        // Changer la taille de la police
        if(isTxtBold)
            UiUtils.setFont(txtLabelPartenariat, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
        else
            UiUtils.setDefaultFont(txtLabelPartenariat);
        txtLabelPartenariat.setTextSize(txtSize);
        // The image height is converted from dp to pixels for this context.
        imgLogoPartenaire.getLayoutParams().height = DisplayUtils.convertDpToPixelInt(imgHeight, context);

        initInfosPartenaire();
    }

    /**
     * A null or empty logo path hides the whole view. Otherwise the logo loads asynchronously, and
     * the text is set only when DisplayTextPartenaire was true.
     */
    public void initInfosPartenaire() {
        final String pathLogoPartenaire = RoverCashProfiles.getPartenaireLogoPath();
        if(pathLogoPartenaire == null || pathLogoPartenaire.isEmpty()) {
            setVisibility(GONE);
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> RCPicasso.get().load("file://" + pathLogoPartenaire).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgLogoPartenaire);
            mainHandler.post(myRunnable);
            if(isDisplayText)
                txtTextePartenaire.setText(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PARTENAIRE_TEXT));
        }
    }
}
