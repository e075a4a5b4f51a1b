/*
 * Base for page controllers hosted by an AbstractTabletActivity: subclasses supply the page title
 * and react to back presses, resume and activity results. The final helpers forward finish
 * results, window access, touch events, intents and button visibility to the host held in the
 * protected activity field.
 */
package fr.zalritia.commons.activities;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.Window;

import fr.zalritia.commons.AbstractTabletActivity;

public abstract class AbstractActivityChild {

    protected AbstractTabletActivity activity;

    public AbstractActivityChild(AbstractTabletActivity activity) {
        this.activity = activity;
    }

    public abstract String getPageTitle();

    /**
     * Not final, unlike the other helpers, so subclasses may override it to run their own steps
     * before closing the host.
     */
    protected void finish() {
        activity.finish();
    }

    protected final void setResult(int result, Intent intent) {
        activity.setResult(result, intent);
    }

    protected final void hideMenuButton() {
        activity.hideMenuButton();
    }

    protected final void showBackButton() {
        activity.showBackButton();
    }

    protected final Window getWindow() {
        return activity.getWindow();
    }

    public abstract void onBackPressed();

    protected final boolean onTouchEvent(MotionEvent event) {
        return activity.onTouchEvent(event);
    }

    public abstract void onResume();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected final void startActivity(Intent intentLog) {
        activity.startActivity(intentLog);
    }

    protected final Intent getIntent() {
        return activity.getIntent();
    }
}
