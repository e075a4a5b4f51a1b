/*
 * Cash drawer bloc for phone layouts. Its only change to the base bloc is hiding the drawer header
 * view when the other bloc contents are initialised.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import fr.zalritia.commons.R;

public class PhoneTiroirCaisseBloc extends TiroirCaisseBloc{

    public PhoneTiroirCaisseBloc(Activity activity, String title, Drawable drawable) {
        super(activity, title, drawable);
    }

    @Override
    public void initOtherBlocContents() {
        mLayout.findViewById(R.id.encaissement_layout_tc_header).setVisibility(View.GONE);
    }

}
