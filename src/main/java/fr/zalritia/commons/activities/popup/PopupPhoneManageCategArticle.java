/*
 * Phone variant of the category-management popup: it keeps all of PopupManageCategArticle's
 * behaviour and only swaps in the p_ layout through getResLayoutId.
 */
package fr.zalritia.commons.activities.popup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

public class PopupPhoneManageCategArticle extends PopupManageCategArticle {


    public PopupPhoneManageCategArticle() {
    }

    public PopupPhoneManageCategArticle(LMBCategArticle c) {
        super(c);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.p_popup_gestion_famille;
    }
}
