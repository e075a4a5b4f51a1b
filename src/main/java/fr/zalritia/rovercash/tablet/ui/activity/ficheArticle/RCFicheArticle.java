/*
 * Tablet version of the article sheet header: builds a centred horizontal row holding the
 * label-printing button and, only when the attachment feature is enabled, the attachment button,
 * then adds that row to the hosting tablet activity.
 */
package fr.zalritia.rovercash.tablet.ui.activity.ficheArticle;

import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;

public class RCFicheArticle extends FicheArticle {

    public RCFicheArticle(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The activity given to the constructor must be an LMBTabletActivity, because the row is added
     * through a cast to that type; any other FragmentActivity throws a ClassCastException here.
     */
    @Override
    protected void initHeaderButtons() {
        LinearLayout headerActions = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        headerActions.setOrientation(LinearLayout.HORIZONTAL);
        params.gravity = Gravity.CENTER;
        headerActions.setLayoutParams(params);
        headerActions.setGravity(Gravity.CENTER);
        headerActions.addView(super.initHeaderImpressionEtiquette());
        if(Fonctionnalites.catalogue.pieceJointe.get()) {
            headerActions.addView(super.initHeaderPieceJointe());
        }
        ((LMBTabletActivity) activity).addAdditionalContent(headerActions);
    }

}
