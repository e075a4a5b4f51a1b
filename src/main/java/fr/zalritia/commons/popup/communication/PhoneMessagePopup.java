/*
 * Builds a phone-layout message dialog with a title, an optional HTML message, a confirm button
 * and a close cross. The convenience constructors parse String messages as HTML and default to
 * cancellable, keeping the layout's button text. createAlertDialog wires both buttons to run the
 * inherited onValidateListener or onCloseListener, if set, before dismissing. It returns the
 * dialog without showing it.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_Dev;

import org.apache.commons.lang3.StringUtils;

public class PhoneMessagePopup extends IPopup {

    /**
     * Hides the alertDialog inherited from IPopup; the click handlers below dismiss this field.
     */
    private AlertDialog alertDialog = null;

    private String title;
    private Spanned message;
    private String validate;


    public PhoneMessagePopup(String title, Spanned message, String validate, boolean cancellable){
        this.title = title;
        this.message = message;
        this.validate = validate;
        // cancellable is inherited from IPopup.
        this.cancellable = cancellable;
    }

    public PhoneMessagePopup(String title, Spanned message){
        this(title, message, null, true);
    }

    public PhoneMessagePopup(String title, String message, boolean cancellable){
        this(title, Html.fromHtml(message), null, cancellable);
    }

    public PhoneMessagePopup(String title, String message){
        this(title, Html.fromHtml(message), null, true);
    }

    public PhoneMessagePopup(String title, String message, String validate){
        this(title, Html.fromHtml(message), validate, true);
    }

    @Override
    public AlertDialog createAlertDialog(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.p_message_popup, null, false);
        ((TextView)popupView.findViewById(R.id.p_title)).setText(title);

        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.p_message_layout);
        TextView view = (TextView) popupView.findViewById(R.id.p_message);

        // A null or empty message hides the whole message area instead of showing an empty line.
        if(message != null && !message.toString().isEmpty()){
            view.setText(message);
        }
        else{
            layout.setVisibility(View.GONE);
        }

        TextView valide = popupView.findViewById(R.id.p_validate);

        valide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; the dialog closes either way.
                if(onValidateListener != null)
                    onValidateListener.run();
                alertDialog.dismiss();
            }
        });

        // A blank label keeps the layout's default button text.
        if(StringUtils.isNotBlank(validate))
            valide.setText(validate);

        View cross = popupView.findViewById(R.id.cross);
        // GONE removes the cross from the layout when the popup cannot be cancelled.
        cross.setVisibility((cancellable)?View.VISIBLE:View.GONE);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCloseListener != null)
                    onCloseListener.run();
                alertDialog.dismiss();
            }
        });

        // Created after the handlers are set up; they read alertDialog only when clicked, by which
        // time it is assigned.
        alertDialog = new AlertDialog.Builder(ctx).create();
        alertDialog.setView(popupView, 0, 0, 0, 0);

        // Matches the cross: when cancellable is false, the user can only close the popup through
        // the confirm button.
        alertDialog.setCancelable(cancellable);

        Log_Dev.popup.i(PhoneMessagePopup.class, "start", "Popup affichée, titre : "+title);

        return alertDialog;
    }
}
