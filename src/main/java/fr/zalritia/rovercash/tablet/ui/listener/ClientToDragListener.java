/*
 * Applies the same tap-or-drag split to a client view. A tap opens the clients screen, and a drag
 * carries the client as a parcelable under its own label and key. The tap flag is set on
 * ACTION_DOWN and cleared before a drag starts, so later events do nothing more. The dragged view
 * is hidden during the drag, and a drag listener such as ItemToReceiveListener shows it again.
 */
package fr.zalritia.rovercash.tablet.ui.listener;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.rovercash.tablet.ui.activity.ClientsActivity;

public class ClientToDragListener implements View.OnTouchListener {

    /**
     * Any move greater than 1 pixel counts as a drag: down at y=50, move to y=51.5 gives 1.5 > 1,
     * so the drag starts.
     */
    private static final int SCROLL_TREESHOLD = 1;

    public static final String CLIPPED_CLIENT = "clipped_client";
    public static final String CLIPPED_DATA_INTENT_CLIENT = "clipped_data_intent_client";

    private float mDownY = -1;
    private float mDownX = -1;
    private boolean isOnClick = false;

    private Context context;
    private View view;
    private String search;
    private LMBClient client;


    public ClientToDragListener(Context context, View view, String search, LMBClient client){
        this.context = context;
        this.view = view;
        this.search = search;
        this.client = client;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                isOnClick = true;
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture that never passed
            // the threshold also opens the clients screen.
            case MotionEvent.ACTION_CANCEL:
                if(isOnClick){
                    // The context given to the constructor must be an Activity, or this cast
                    // throws ClassCastException.
                    ClientsActivity.open((Activity) context, null, null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean moveXClock = Math.abs(mDownX - motionEvent.getX()) > SCROLL_TREESHOLD;
                boolean moveYClock = Math.abs(mDownY - motionEvent.getY()) > SCROLL_TREESHOLD;
                if(isOnClick && (moveXClock || moveYClock)){
                    // Cleared first so further moves cannot start a second drag and the final up
                    // or cancel opens nothing.
                    isOnClick = false;
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable(CLIPPED_CLIENT, client);

                    ClipData clipData = ClipData.newIntent(CLIPPED_DATA_INTENT_CLIENT, new Intent().putExtras(mBundle));

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    view.startDrag(clipData, shadowBuilder, view, 0);
                    // Hidden only after startDrag has built the shadow from the view.
                    view.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Every event is consumed, including actions the switch does not handle.
        return true;
    }
}
