/*
 * Print bloc for phone layouts: when the expand step runs, it hides the print header and expands
 * every option line straight away instead of waiting for a tap.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import fr.zalritia.commons.R;

public abstract class PhonePrintBloc extends PrintBloc {

    public PhonePrintBloc(Activity activity, String title, Drawable drawable) {
        super(activity, title, drawable);
    }

    @Override
    protected void initExpandLine() {
        mLayout.findViewById(R.id.encaissement_layout_print_header).setVisibility(View.GONE);
        expandAllLines();
    }

}
