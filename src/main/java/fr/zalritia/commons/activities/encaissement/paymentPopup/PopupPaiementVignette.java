/*
 * Abstract base for payment popups that show a row of square tiles and a middle strip. initContent
 * picks the tablet or phone layout, hides the validate button and then calls initPrix. Subclasses
 * fill the popup by calling addVignette and addInMiddle with their own views.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.DisplayUtils;

public abstract class PopupPaiementVignette extends PopupAbstractPayActivity {

    protected abstract int getTitlePopup();

    protected View layoutPrix;

    @Override
    protected void initContent() {
        int layoutId;
        if(CommonsCore.isTabMode()){
            layoutId = R.layout.popup_paiement_vignette;
        }else{
            layoutId = R.layout.p_popup_paiement_vignette;
        }
        super.initContent(layoutId);

        // layoutPrix is looked up before initPrix runs, so a subclass's initPrix can already use
        // it.
        this.layoutPrix = findViewById(R.id.layout_prix);
        showValidateButton(false);

        initPrix();
    }

    @Override
    protected void fillContent() {
        super.fillContent();
    }

    protected abstract void initPrix();

    public final void addVignette(View vignette){
        LinearLayout vignettesContainer = (LinearLayout) findViewById(R.id.popup_vignette_container);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DisplayUtils.convertDpToPixelInt(100, getActivity()),DisplayUtils.convertDpToPixelInt(100, getActivity()));
        // Every tile after the first gets a 60 dp start margin, so three 100 dp tiles take
        // 100+60+100+60+100 = 420 dp of width.
        if(vignettesContainer.getChildCount() > 0){
            param.setMarginStart(DisplayUtils.convertDpToPixelInt(60, getActivity()));
        }
        vignette.setLayoutParams(param);
        vignettesContainer.addView(vignette);
    }
    public final void addInMiddle(View vignette){
        LinearLayout vignettesContainer = (LinearLayout) findViewById(R.id.popup_vignette_middle_container);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DisplayUtils.convertDpToPixelInt(45, getActivity()));
        // Same spacing rule as addVignette, but each entry fills the container's width at a fixed
        // 45 dp height.
        if(vignettesContainer.getChildCount() > 0){
            param.setMarginStart(DisplayUtils.convertDpToPixelInt(60, getActivity()));
        }
        vignette.setLayoutParams(param);
        vignettesContainer.addView(vignette);
    }
}
