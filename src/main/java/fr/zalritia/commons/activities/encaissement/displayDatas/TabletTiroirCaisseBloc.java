/*
 * Cash drawer bloc for tablet layouts that keeps every behaviour of the base bloc unchanged.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class TabletTiroirCaisseBloc extends TiroirCaisseBloc{

    public TabletTiroirCaisseBloc(Activity activity, String title, Drawable drawable) {
        super(activity, title, drawable);
    }
}
