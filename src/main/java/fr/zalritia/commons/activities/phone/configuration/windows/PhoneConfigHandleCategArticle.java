/*
 * Phone variant of the category-article list configuration: it sets the add-button label at
 * construction, supplies the phone popup used to manage a category, and withholds the edit
 * listener while the active profile is LMB, leaving list handling to the generic parent.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigHandleCategArticle;
import fr.zalritia.commons.activities.configurationsNew.windows.handleList.ConfigHandleHolder.ElementListHolder;
import fr.zalritia.commons.activities.popup.PopupPhoneManageCategArticle;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.profile.ProfileHolder;

public class PhoneConfigHandleCategArticle extends ConfigHandleCategArticle<ElementListHolder> {

    public PhoneConfigHandleCategArticle(Activity activity, ConfigurationWindowManager configWindowManager, int profileId) {
        super(activity, configWindowManager, profileId);
        // The label is read from resources once, at construction, so it uses the configuration
        // current at that moment.
        setButtonTxt(activity.getResources().getString(R.string.config_add_new_categ));
    }

    /**
     * Each call builds a new phone popup for the given category.
     */
    @Override
    protected PopupManageCategArticle getPopupManageCategArticle(LMBCategArticle categ) {
        return new PopupPhoneManageCategArticle(categ);
    }

    @Override
    protected View.OnClickListener getOnClickEditListener(final LMBCategArticle categ) {
        // No edition when the active profile is LMB
        return ProfileHolder.isActiveProfileLMB()?null:super.getOnClickEditListener(categ);
    }
}
