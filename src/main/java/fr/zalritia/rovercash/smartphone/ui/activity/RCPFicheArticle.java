/*
 * Article detail screen for this app, whose edit action opens PEditOrCreateArticle with the
 * article as a Parcelable extra under the key article. The two outline values come from
 * FlavorManager and RCCommons.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.phone.article.PEditOrCreateArticle;
import fr.zalritia.commons.activities.phone.article.PFicheArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.rovercash.FlavorManager;

public class RCPFicheArticle extends PFicheArticle {
    @Override
    protected void openEditerArticle(Activity activity, LMBArticle article) {
        Intent intent = new Intent(activity, PEditOrCreateArticle.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("article", article);
        intent.putExtras(bundle);
        // The activity is started from this activity with request code 100, not from the activity
        // argument, so its result returns to this activity's onActivityResult.
        RCPFicheArticle.this.startActivityForResult(intent, 100);
    }

    @Override
    protected int getContourDarkValider() {
        return FlavorManager.getContourDarkValider();
    }

    @Override
    protected int getContourValider() {
        return RCCommons.getArrondiRounded(this);
    }
}
