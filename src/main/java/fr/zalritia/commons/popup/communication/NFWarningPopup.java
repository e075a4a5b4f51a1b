/*
 * Builds the dialog that warns about missing information and returns it for IPopup to use. It
 * picks the tablet or phone layout from CommonsCore.isTabMode() and sets a fixed title. The
 * message depends on the profile. When isActiveProfileLMB() holds, it is an HTML message that
 * includes the active profile's extra information, with clickable links. Otherwise it is a plain
 * not-connected message.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ButtonColored;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.profile.ProfileHolder;

public class NFWarningPopup extends IPopup{

    @Override
    public AlertDialog createAlertDialog(Context context) {
        View popupView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate((CommonsCore.isTabMode())?R.layout.message_popup_nice:R.layout.p_message_popup_nice, null, false);

        alertDialog = new AlertDialog.Builder(context).create();
        // Zero padding lets the inflated layout fill the dialog.
        alertDialog.setView(popupView, 0, 0, 0, 0);

        TextView titre = (TextView) popupView.findViewById(R.id.message);
        TextView popupTitle = (TextView) popupView.findViewById(R.id.popup_title);
        ButtonColored validate = (ButtonColored) popupView.findViewById(R.id.yes_button);
        View cross = popupView.findViewById(R.id.cross);

        popupTitle.setText(CommonsCore.getResourceString(context, R.string.info_manquant));
        if (ProfileHolder.isActiveProfileLMB()) {
            titre.setClickable(true);
            // LinkMovementMethod is what lets links in the HTML text respond to taps.
            titre.setMovementMethod(LinkMovementMethod.getInstance());
            titre.setText(Html.fromHtml(CommonsCore.getResourceString(context, R.string.nf_alerte_popup, ProfileHolder.getActive().getExtraInformation())));
        }
        else{
            titre.setText(CommonsCore.getResourceString(context, R.string.nf_alerte_popup_not_connected));
        }
        // Both the cross and the confirm button only dismiss the dialog; no listener is called.
        cross.setOnClickListener(v -> dismiss());
        validate.setOnClickListener(v -> dismiss());

        return alertDialog;
    }

}
