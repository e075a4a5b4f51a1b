/*
 * Popup activity for article returns: it supplies the title and a tall popup layout, and hands the
 * base view to a RetourArticle, created in the constructor, which fills it.
 */
package fr.zalritia.commons.activities.popup;

import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.ActivityPopup;
import fr.zalritia.commons.activities.retour.RetourArticle;

public class RetourActivity extends ActivityPopup {

    private RetourArticle retourArticle;

    public RetourActivity(){
        retourArticle = new RetourArticle(getActivity());
    }
    @Override
    protected String getLibActivity() {
        return getResources().getString(R.string.retour_articles);
    }

    @Override
    protected Integer getLayoutId() {
        return R.layout.layout_activity_popup_tall;
    }

    @Override
    protected void initView(LinearLayout baseView) {
        retourArticle.getContentLayout(baseView);
    }
}
