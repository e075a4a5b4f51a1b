/*
 * RC variant of the tablet category edit popup. It hides the text-colour toggles, the icon and
 * image sections, and turns the parent-selection and text-colour hooks into no-ops. The base data
 * display is left unchanged.
 */
package fr.zalritia.rovercash.tablet.ui.activity.configurations;

import android.view.View;

import fr.zalritia.commons.popup.PopupTabletManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;

public class RCPopupTabletManageCategArticle extends PopupTabletManageCategArticle {

    public RCPopupTabletManageCategArticle() {
        super();
    }

    public RCPopupTabletManageCategArticle(LMBCategArticle categAEditer) {
        super(categAEditer);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // super.initContent runs first, so the views it creates exist before they are hidden.
        txtTxtColorGestionFamille.setVisibility(View.GONE);
        toggleNoir.setVisibility(View.GONE);
        toggleBlanc.setVisibility(View.GONE);
    }

    /**
     * Choosing a parent category deliberately has no extra effect in this variant.
     */
    @Override
    protected void onCategParentSelected() {
        //rien
    }

    /**
     * The toggles are hidden in initContent, so nothing is set up for them.
     */
    @Override
    protected void initToggleTextColor() {
        //rien
    }

    @Override
    protected void initDisplayedIconeOrImage() {
        // Each call hides the label, layout and delete button, for the icon and then for the
        // image.
        ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_icone_gestion_famille), layoutIcone, supprimerIcone);
        ViewUtils.setViewsVisibility(View.GONE, mainLayout.findViewById(R.id.txt_image_gestion_famille), layoutImage, supprimerImage);
    }

    @Override
    protected void initDisplayedDatas() {
        // Behaves exactly like the base class.
        super.initDisplayedDatas();
    }

}
