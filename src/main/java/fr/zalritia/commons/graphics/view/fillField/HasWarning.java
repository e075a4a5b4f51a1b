/*
 * Lets a field show or clear a warning by swapping one child view's background between a red
 * border and a default border, and by showing or hiding a warning view. Implementers supply the
 * container and both view ids. If any of the three is null, activeWarning only logs a message and
 * changes nothing.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;

public interface HasWarning {

    int warningBorder = R.drawable.border_rounded_red;

    default int getDefaultBorder(){
        return R.drawable.dr_contour_light_grey_rounded;
    }

    default void activeWarning(boolean active) {
        final View layout = getLayout();
        final Integer viewId = getViewId();
        final Integer warningViewId = getWarningViewId();
        if(layout == null || viewId == null || warningViewId == null) {
            Log_Dev.general.w(getClass(), "activeWarning", "La warning ne peut pas être activée, interface mal configurée");
        }else{
            // Posted to the main looper so the view changes run on the UI thread even when
            // activeWarning is called from another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    layout.findViewById(viewId).setBackgroundResource(active ? warningBorder : getDefaultBorder());
                    layout.findViewById(warningViewId).setVisibility(active ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    View getLayout();

    Integer getViewId();

    Integer getWarningViewId();
}
