/*
 * Handles drops on the cart area. When the dropped ClipData's label matches the article label, the
 * article is unpacked from the intent extras and added to the cart. The cart fragment is refreshed
 * once the add reports done. Drop, location and drag-end events make the dragged view, passed as
 * local state, visible again, which undoes the hiding a drag source may apply.
 */
package fr.zalritia.rovercash.tablet.ui.listener;

import android.app.Activity;
import android.content.ClipData;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilPanierFragment;

import org.apache.commons.lang3.StringUtils;

public class ItemToReceiveListener implements View.OnDragListener {

    private Activity activity;
    private AccueilPanierFragment accueilPanierFragment;

    public ItemToReceiveListener(AccueilPanierFragment accueilPanierFragment){
        this.accueilPanierFragment = accueilPanierFragment;
        // The activity is read once here, so the fragment must already be attached when this
        // listener is built.
        this.activity = accueilPanierFragment.getActivity();
    }


    @Override
    public boolean onDrag(View view, DragEvent dragAction) {
        // The local state is the view that the drag sources pass to startDrag, and it is cast
        // without a check.
        View draggableItem = (View) dragAction.getLocalState();

        switch (dragAction.getAction()) {
            case DragEvent.ACTION_DROP:
                draggableItem.setVisibility(View.VISIBLE);
                // The label is compared case-insensitively. A client drag carries a different
                // label, so dropping a client only restores its visibility.
                if(StringUtils.equalsIgnoreCase(dragAction.getClipData().getDescription().getLabel(),
                        ArticleToDragListener.CLIPPED_DATA_INTENT_ARTICLE)){
                    ClipData.Item argItem = dragAction.getClipData().getItemAt(0);
                    Bundle mBundle = argItem.getIntent().getExtras();
                    // Setting the class loader lets the Bundle unmarshal the LMBArticle
                    // parcelable.
                    mBundle.setClassLoader(LMBArticle.class.getClassLoader());
                    LMBArticle argData = mBundle.getParcelable(ArticleToDragListener.CLIPPED_ARTICLE);
                    Panier.addArticleToCart(activity, argData, new LMBAbstractDocument.RCResultAddArticleListener() {
                        @Override
                        public void onDone(long id) {
                            // The refresh runs inside the add callback, so the cart is redrawn
                            // only after the article line exists.
                            accueilPanierFragment.refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                        }
                    }, 0);
                }

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                draggableItem.setVisibility(View.VISIBLE);
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                    draggableItem.setVisibility(View.VISIBLE);

                break;
        }

        // Returning true for every event, ACTION_DRAG_STARTED included, tells the system this view
        // accepts the drag, so it keeps receiving location, drop and end events.
        return true;
    }
}
