/*
 * Phone screen for returning articles that takes its title and body from a RetourArticle helper
 * bound to this activity, after removing the footer, right header image and menu and giving the
 * header a back arrow.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.retour.RetourArticle;

public class PRetourActivity extends RCPhoneActivity {

    private RetourArticle retourArticle = new RetourArticle(this);

    @Override
    protected String getActivityTitle() {
        return retourArticle.getTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideFooter();
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideMenu();
        // The cast requires the container to be a LinearLayout; any other ViewGroup throws
        // ClassCastException.
        return retourArticle.getContentLayout((LinearLayout) container);
    }
}
