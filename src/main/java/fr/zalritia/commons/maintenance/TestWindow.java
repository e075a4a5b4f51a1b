/*
 * Base for an Activity-bound window: subclasses supply its View; onDestroy does nothing and
 * onClickTitle returns null unless overridden.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;

public abstract class TestWindow {

    protected Activity activity;

    public TestWindow(Activity activity) {
        this.activity = activity;
    }

    public abstract View getView();

    public void onDestroy(){

    }

    View.OnClickListener onClickTitle(){
        return null;
    }

}
