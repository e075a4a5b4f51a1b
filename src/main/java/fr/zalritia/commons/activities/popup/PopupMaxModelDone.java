/*
 * Builds and shows a dialog saying that a limit has been reached for a limitable model, with a
 * close cross and one action button. The license decides both the text and the button. On a basic
 * license, the text asks the user to validate their mail and the button opens the launch activity.
 * On any other license, the text names the model, its maximum value and the license, and the
 * button only closes the dialog. The layout variant is picked from tab mode on every call to show.
 */
package fr.zalritia.commons.activities.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.model.Limitable;

public class PopupMaxModelDone {
    private Limitable limitableModel;
    private Context context;
    private boolean tabMode;

    public PopupMaxModelDone(Context context, Limitable limitableModel) {
        this.context = context;
        this.limitableModel = limitableModel;
    }

    public void show() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabMode = CommonsCore.isTabMode();
        // The view is inflated with no parent, so the dialog's setView call below decides how it
        // is placed.
        LinearLayout layout = (LinearLayout) li.inflate(tabMode ? R.layout.popup_max_model_done : R.layout.p_popup_max_model_done, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final AlertDialog alertDialog = builder.create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog without extra
        // padding.
        alertDialog.setView(layout, 0, 0, 0, 0);

        TextView mesage = (TextView) layout.findViewById(R.id.message);
        mesage.setText(getMessage());

        layout.findViewById(R.id.cross).setOnClickListener(view -> alertDialog.dismiss());
        // getMessage runs the same isBasic test, which keeps the message and the button behaviour
        // in step.
        if (RoverCashLicense.getInstance().isBasic()) {
            layout.findViewById(R.id.button).setOnClickListener(view -> {
                alertDialog.dismiss();
                // The dialog is dismissed before the launch activity is opened with a true flag.
                LaunchActivity.open(context, true);
            });
        } else {
            Button button = (Button) layout.findViewById(R.id.button);
            // Only the non-basic branch replaces the button text; the basic branch keeps whatever
            // text the layout defines.
            button.setText(context.getResources().getString(R.string.daccord));
            button.setOnClickListener(view -> alertDialog.dismiss());
            Appium.setId(button, Appium.AppiumId.POPUP_END_DECOUVERTE);

        }

        alertDialog.show();
    }

    private String getMessage() {
        if (RoverCashLicense.getInstance().isBasic()) {
            return context.getString(R.string.must_validate_mail);
        }
        // The format arguments go in this order: model name, maximum value, license name. The
        // max_modele_done resource must take its placeholders in that order.
        return context.getString(R.string.max_modele_done, limitableModel.getModeleName(context), limitableModel.getMaxValue(), RoverCashLicense.getInstance().getLicenseName(context));
    }

}
