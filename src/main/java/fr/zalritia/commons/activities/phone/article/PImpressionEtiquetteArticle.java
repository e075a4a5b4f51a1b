/*
 * Shows a phone screen for printing labels for one article. open puts the article in the intent as
 * a parcelable, and getContentLayout reads it back, reloads it from the database when its key is
 * positive, and shows a full-screen LayoutImpressionEtiquetteArticle. The activity finishes as
 * soon as printing starts.
 */
package fr.zalritia.commons.activities.phone.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.LayoutImpressionEtiquetteArticle;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;

public class PImpressionEtiquetteArticle extends LMBPhoneActivity {

    //INTENT
    private static final String ARTICLE = "article";


    public static void open(Activity bootstrappedContext, LMBArticle article) {
        Intent intent = new Intent(bootstrappedContext, PImpressionEtiquetteArticle.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARTICLE, article);
        intent.putExtras(bundle);
        bootstrappedContext.startActivity(intent);
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.impression_etiquettes);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideTxtBack();
        hideFooter();
        hideMenu();

        Bundle b = getIntent().getExtras();
        if(b != null) {
            LMBArticle temp = b.getParcelable(ARTICLE);
            // Reloading by id picks up the stored record; a key of zero or less, or a null parcel,
            // passes the parcelled value (possibly null) on unchanged.
            LMBArticle article = temp != null && temp.getKeyValue() > 0 ?
                    (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, temp.getKeyValue()), true) :
                    temp;
            LayoutImpressionEtiquetteArticle layoutImpressionEtiquetteArticle = new LayoutImpressionEtiquetteArticle(
                    this, article, new LayoutImpressionEtiquetteArticle.OnPrintListener() {
                @Override
                public void onPrintStart(){
                    // The screen closes as soon as printing starts.
                    PImpressionEtiquetteArticle.this.finish();
                }
            });
            ViewGroup layout = layoutImpressionEtiquetteArticle.getView();
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return layout;
        }
        // Without intent extras, no content view is returned.
        return null;
    }

}
