/*
 * Tablet list of article categories whose rows show a colour swatch and an icon or image,
 * depending on two shared settings read from MappingManager. The utilisations area is replaced by
 * three toggles that write those settings. Each toggle change rebinds the rows without reloading
 * them. The icon and image toggles exclude each other. Switching off the active one stores an
 * empty string, which the row code handles by hiding the image view.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigHandleCategArticle;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.CategArticleHolder;
import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.images.LMBImageLoader;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

public abstract class TabletConfigHandleCategArticle extends ConfigHandleCategArticle<CategArticleHolder> {
    public TabletConfigHandleCategArticle(Activity activity, ConfigurationWindowManager windowManager, int id) {
        super(activity, windowManager, id);
    }

    @Override
    protected int getResLayoutLineId() {
        return R.layout.config_handle_categ_article;
    }

    /**
     * Returns the subtype holder so manageLine can reach viewColor and imgIcone in the row layout
     * above.
     */
    @Override
    protected CategArticleHolder instanciateHolder(View view) {
        return new CategArticleHolder(view);
    }

    @Override
    protected void manageLine(int position, CategArticleHolder holder, LMBCategArticle categArticle){
        // The parent's row setup runs first.
        super.manageLine(position, holder, categArticle);

        MappingManager manager = MappingManager.getInstance();

        // The swatch appears only when colours are enabled and the colour is not -1. Otherwise
        // INVISIBLE hides it but keeps its layout space.
        if (manager.getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS) && categArticle.getColor() != -1) {
            holder.viewColor.setVisibility(View.VISIBLE);
            holder.viewColor.setBackgroundColor(categArticle.getColor());
        } else {
            holder.viewColor.setVisibility(View.INVISIBLE);
        }
        String navParam = manager.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION);
        // Any value other than the two known ones, including the empty string the toggles store,
        // hides the image view with GONE, which also removes its space.
        switch (navParam){
            case "active_icones":
                // An icon id of -1 means the category has no icon.
                if (categArticle.getIconResID() != -1) {
                    holder.imgIcone.setVisibility(View.VISIBLE);
                    holder.imgIcone.setImageDrawable(ContextCompat.getDrawable(holder.imgIcone.getContext(), categArticle.getIconResID()));
                } else {
                    holder.imgIcone.setVisibility(View.INVISIBLE);
                }
                break;
            case "active_images":
                // The image path is prefixed with a file scheme so the loader reads it from local
                // storage.
                if (!categArticle.getRefImage().isEmpty()) {
                    holder.imgIcone.setVisibility(View.VISIBLE);

                    LMBImageLoader.getInstance().displayImage("file://" + categArticle.getFullSizeImgPath(), holder.imgIcone);

                } else {
                    holder.imgIcone.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                holder.imgIcone.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void manageUtilisations(){
        super.manageUtilisations();
        // Clears the area before adding the toggles, so repeated calls do not duplicate them.
        layoutUtilisations.removeAllViews();
        displayViewsToggle();
    }

    protected void displayViewsToggle(){
        MappingManager manager = MappingManager.getInstance();

        View layoutToggle = activity.getLayoutInflater().inflate(R.layout.layout_utilisations_categ, null, false);

        ToggleLabelCompoundView toggleColor = layoutToggle.findViewById(R.id.toggle_couleurs);
        ToggleLabelCompoundView toggleIcon = layoutToggle.findViewById(R.id.toggle_icones);
        ToggleLabelCompoundView toggleImage = layoutToggle.findViewById(R.id.toggle_images);

        // The initial states mirror the settings: for example, navigation set to "active_images"
        // turns on only the image toggle.
        toggleColor.setToggled(manager.getVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS));
        toggleIcon.setToggled(manager.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION).equals("active_icones"));
        toggleImage.setToggled(manager.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION).equals("active_images"));

        // refreshListElements rebinds the rows, so manageLine reads the new colour setting.
        toggleColor.setOnToggledListener((animation, toggled) -> {
            manager.setVariableValue(RoverCashVariableInstance.ACTIVE_COULEURS, toggled);
            refreshListElements();
        });
         toggleIcon.setOnToggledListener((animation, toggled) -> {
             // Switching icons on also switches images off. If setToggled fires the image
             // listener, its off branch finds "active_icones" stored and changes nothing.
             if(toggled){
                 manager.setVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION, "active_icones");
                 if(toggleImage.isToggled()){
                     toggleImage.setToggled(false);
                 }
             }else if("active_icones".equals(manager.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION))){
                 //Pour éviter un cas où l'on désactive la dernière option active (icone), et qui n'a donc pas de remplacement pour la variable.
                 manager.setVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION, "");
             }
            // Rows are rebound after every change, whether on or off.
            refreshListElements();
        });
         // Mirrors the icon toggle with the roles of icons and images swapped.
         toggleImage.setOnToggledListener((animation, toggled) -> {
             if(toggled){
                 manager.setVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION, "active_images");
                 if(toggleIcon.isToggled()){
                     toggleIcon.setToggled(false);
                 }
             }else if("active_images".equals(manager.getVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION))){
                 //Pour éviter un cas où l'on désactive la dernière option active (image), et qui n'a donc pas de remplacement pour la variable.
                 manager.setVariableValue(RoverCashVariableInstance.DISPLAY_CATALOGUE_NAVIGATION, "");
             }
            refreshListElements();
        });

        // The toggles go into the utilisations area that the base class has already made visible.
        layoutUtilisations.addView(layoutToggle);
    }


}
