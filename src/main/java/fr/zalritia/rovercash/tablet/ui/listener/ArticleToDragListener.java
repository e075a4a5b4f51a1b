/*
 * Turns touches on an article view into either a tap that opens the article sheet or a drag that
 * carries the article. ACTION_DOWN records the start point and sets the tap flag. A move past the
 * threshold on either axis starts a drag and clears the flag, so ACTION_UP opens the sheet only
 * when no drag began. The drag data is an intent ClipData whose label and extra key are public, so
 * a drop target can recognise and unpack the article.
 */
package fr.zalritia.rovercash.tablet.ui.listener;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import fr.zalritia.commons.activities.article.FicheArticle;
import fr.zalritia.core.model.articles.LMBArticle;

public class ArticleToDragListener implements View.OnTouchListener {

    /**
     * A move must be strictly greater than 3 pixels on either axis to count as a drag: down at
     * x=10, move to x=13 gives 3 and is still a tap, while x=14 starts the drag.
     */
    private static final int SCROLL_TREESHOLD = 3;

    public static final String CLIPPED_ARTICLE = "clipped_article";
    public static final String CLIPPED_DATA_INTENT_ARTICLE = "clipped_data_intent_article";

    /**
     * Stays at -1 until the first ACTION_DOWN; isOnClick is false until then, so a move arriving
     * before any down never starts a drag.
     */
    private float mDownY = -1;
    private float mDownX = -1;
    private boolean isOnClick = false;

    private Activity activity;
    private View view;
    private LMBArticle article;


    public ArticleToDragListener(Activity activity, View view, LMBArticle article){
        this.activity = activity;
        this.view = view;
        this.article = article;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Masking strips the pointer index bits, so the action is classified by type only,
        // whichever finger it comes from.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                isOnClick = true;
                break;
            case MotionEvent.ACTION_UP:
                if(isOnClick){
                    FicheArticle.open(activity, article);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean moveXClock = Math.abs(mDownX - motionEvent.getX()) > SCROLL_TREESHOLD;
                boolean moveYClock = Math.abs(mDownY - motionEvent.getY()) > SCROLL_TREESHOLD;
                // isOnClick is cleared once a drag starts, so further moves do not call startDrag
                // again, and a later ACTION_UP does not open the article sheet.
                if(isOnClick && (moveXClock || moveYClock)){
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable(CLIPPED_ARTICLE, article);

                    ClipData clipData = ClipData.newIntent(CLIPPED_DATA_INTENT_ARTICLE, new Intent().putExtras(mBundle));

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    // The view itself is passed as local state, which a drop listener reads back
                    // through getLocalState.
                    view.startDrag(clipData, shadowBuilder, view, 0);
                    isOnClick = false;
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave isOnClick as it
                // was.
                return false;
        }
        return true;
    }
}
