/*
 * Tablet variant of the sale menu edition screen that only supplies its own layout for each
 * article line; everything else is inherited from VenteMenuEditionActivity.
 */
package fr.zalritia.rovercash.tablet.ui.activity.venteEdition;

import fr.zalritia.commons.objects.VenteMenuEditionActivity;
import fr.zalritia.rovercash.R;

public class RCVenteMenuEditionActivity extends VenteMenuEditionActivity {

    @Override
    protected int getArticleLineEditionLayout() {
        return R.layout.rc_menu_edition_article_line;
    }
}
