/*
 * Runs a single host activity whose content is swapped in from anywhere through static methods. A
 * weak reference to the activity is kept only while it is resumed. setContent applies new content
 * at once when that reference is live, and otherwise parks it in waiting until the next onResume.
 * Applying content shows the loading view, runs loadData on a background thread, then inflates the
 * content's layout into the container on the UI thread and calls onCreated and then onResume.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;

public class OneSingleActivity extends FragmentActivity {
    private ActivityContent content;
    private static WeakReference<OneSingleActivity> INSTANCE;
    private static ActivityContent waiting;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RCCommons.initializeForActivity(this);
        setContentView(R.layout.multi_screen_layout_activity);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Published only while resumed, so setContent applies content directly only to a resumed
        // activity.
        INSTANCE = new WeakReference<>(this);
        if(waiting != null){
            // waiting is cleared before setContent is called, so that call, finding INSTANCE set,
            // applies the content instead of parking it again.
            ActivityContent temp = waiting;
            waiting = null;
            setContent(temp);
        } else {
            if(content != null) {
                content.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        INSTANCE = null;
        super.onPause();
        if(content != null){
            content.onPause();
        }
    }

    /**
     * Starts a new activity only when none is resumed; otherwise the call does nothing.
     */
    public static void open(Activity launchingActivity){
        if(INSTANCE == null || INSTANCE.get() == null){
            launchingActivity.startActivity(new Intent(launchingActivity, OneSingleActivity.class));
        }
    }

    public static void setContent(final ActivityContent content){
        if(INSTANCE != null && INSTANCE.get() != null){
            final OneSingleActivity activity = INSTANCE.get();
            final View loading = activity.findViewById(R.id.loading);
            loading.setVisibility(View.VISIBLE);
            final ViewGroup container = activity.findViewById(R.id.second_screen_container);
            container.removeAllViews();

            Utils.ThreadUtils.createAndStart(OneSingleActivity.class, "setContent", new Runnable() {
                @Override
                public void run() {
                    // Every load waits three seconds before loadData starts, so the loading view
                    // stays up at least that long.
                    Utils.sleep(3000);
                    content.loadData();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            // With attachToRoot true, inflate returns the container itself, so the
                            // content's findViewById searches the whole container.
                            content.view = activity.getLayoutInflater().inflate(content.getLayoutID(), container, true);
                            content.onCreated();
                            content.onResume();
                        }
                    });
                }
            });
            // Assigned before loading finishes, so a pause during the wait calls onPause on
            // content that has not yet had onCreated.
            INSTANCE.get().content = content;
        } else {
            // Held strongly until the next resume applies it.
            waiting = content;
        }
    }

    public static abstract class ActivityContent {
        /**
         * Set only after inflation on the UI thread, so findViewById can be used from onCreated
         * onward.
         */
        private View view;

        protected abstract int getLayoutID();

        protected void onCreated(){

        }
        protected void onResume(){

        }
        protected void onPause(){

        }

        /**
         * Runs on the background thread, so it must not touch views.
         */
        protected void loadData(){

        }

        @SuppressWarnings("unchecked")
        protected final <T extends View> T findViewById(int id) {
            return (T) view.findViewById(id);
        }

    }
}
