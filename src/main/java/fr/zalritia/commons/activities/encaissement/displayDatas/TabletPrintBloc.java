/*
 * Print bloc for tablet layouts: the option lines stay as the base bloc leaves them until the
 * options image is tapped, which expands all lines. The tap goes through PerformedClickListener,
 * tagged with the ticket option element.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;

public abstract class TabletPrintBloc extends PrintBloc {

    public TabletPrintBloc(Activity activity, String title, Drawable drawable) {
        super(activity, title, drawable);
    }

    @Override
    protected void initExpandLine() {
        mLayout.findViewById(R.id.encaissement_img_options).setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_OPTION_TICKET) {
            @Override
            public void performClick(View v) {
                expandAllLines();
            }
        });
    }

}
