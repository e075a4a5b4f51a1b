/*
 * Shows a message dialog with a title, an optional HTML or styled message, a close cross and a
 * validate button, built on IPopup. The static show overloads resolve string resources through
 * context.getString and fill in empty titles and button texts, ending in a constructor followed by
 * the instance show. createAlertDialog inflates the tablet or phone layout and copies the stored
 * texts, colour and visibility flags onto the views. It also wires the cross to the close listener
 * and the validate button to the validate listener. Setters store their value and touch views only
 * once createAlertDialog has found them, so they work both before and after the dialog is built.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ButtonColored;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

import org.apache.commons.lang3.StringUtils;

public class MessagePopupNice extends IPopup {
    protected LayoutInflater inflater;
    protected ViewGroup mainView;
    protected View cross;
    protected TextView text;
    protected ButtonColored validate;
    protected ViewGroup containerButtons;
    protected LinearLayout additionalContent;
    protected String message = "";
    protected String buttonText ="";
    protected String validateButtonText ="";
    protected String title;
    private TextView titleZone;
    private boolean hideValidate = false;
    private boolean hideClose = false;
    /**
     * Colour resource for the validate button; 0 keeps the layout's own colour.
     */
    private int resColor = 0;
    private View loading;
    /**
     * Shown only when message is blank. That is the case after the Spanned constructor, because
     * message keeps its empty default there.
     */
    private Spanned spannedMessage;

    public interface OnMessagePopupValidatedListener{
        void onValidated();
    }
    public interface OnMessagePopupCloseListener{
        void onClose();
    }

    // ******************** SHOW STATIC ********************
    public static MessagePopupNice show(Context context, int message, int titre, int buttonText) {
        // Resource ids are resolved at this step, so every int overload ends in a String overload.
        return show(context, context.getString(message), context.getString(titre), context.getString(buttonText));
    }
    public static MessagePopupNice show(Context context, int message, int titre, OnDismissListener dismiss) {
        return MessagePopupNice.show(context, context.getString(message), context.getString(titre), dismiss);
    }
    public static MessagePopupNice show(Context context, int message, int titre) {
        return show(context, context.getString(message), context.getString(titre));
    }
    public static MessagePopupNice show(Context context, String message, int titre) {
        return show(context, message, context.getString(titre));
    }
    public static MessagePopupNice show(Context context, int message) {
        return show(context, context.getString(message));
    }
    public static MessagePopupNice show(Context context, String message) {
        // Passes an empty title rather than null. The chain then adds an empty button text, so the
        // layout's default label stays.
        return show(context, message, "");
    }
    public static MessagePopupNice show(Context context, String message, String titre) {
        return show(context, message, titre, "");
    }
    public static MessagePopupNice show(Context context, String message, String titre, String buttonText) {
        MessagePopupNice popupNice = new MessagePopupNice(message, titre, buttonText);
        popupNice.show(context);
        return popupNice;
    }
    public static MessagePopupNice show(Context context, String message, String titre, OnDismissListener dismiss) {
        MessagePopupNice popupNice = new MessagePopupNice(message, titre);
        popupNice.setOnDismissListener(dismiss);
        popupNice.show(context);
        return popupNice;
    }
    public static MessagePopupNice show(Context context, Spanned message, String titre) {
        MessagePopupNice popupNice = new MessagePopupNice(message, titre);
        popupNice.show(context);
        return popupNice;
    }

    // ******************** CLASS SETUP ********************
    public MessagePopupNice(String message, String titre) {
        this(message, titre, "");
    }
    /**
     * message keeps its empty default, so createAlertDialog falls through to displaying the
     * Spanned text.
     */
    public MessagePopupNice(Spanned message, String titre) {
        super();
        this.spannedMessage = message;
        this.title = titre;
    }
    public MessagePopupNice(String message, String titre, String buttonText) {
        super();
        this.message= message;
        this.buttonText = buttonText;
        this.title = titre;
    }

    // ******************** SETTERS ********************
    /** Tout ou partie peut être NULL */
    public void setTitle(String title) {
        // Null becomes empty, so the title view is cleared rather than given null.
        if(title == null){
            title = "";
        }
        this.title = title;
        if(titleZone != null) {
            titleZone.setText(title);
        }
    }

    public void showLoading(boolean show){
        if(loading != null){
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if(text != null) {
            // The message is parsed as HTML here, unlike updateDisplayedMessage, which sets plain
            // text.
            text.setText(Html.fromHtml(message));
        }
    }

    public void showValidationButton(boolean show){
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the other views do
        // not shift.
        hideValidate = !show;
        if(validate != null) {
            validate.setVisibility(hideValidate ? View.INVISIBLE : View.VISIBLE);
        }
    }
    public void showCloseButton(boolean show){
        hideClose = !show;
        if(cross != null) {
            cross.setVisibility(hideClose ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void updateDisplayedMessage(String newMessage){
        if(newMessage == null){
            newMessage = "";
        }
        this.message = newMessage;
        // Plain text, so markup in newMessage is shown literally. Call this only after
        // createAlertDialog, because text is assigned there.
        text.setText(newMessage);
    }

    public void setValidateButtonText(String validateBtnText) {
        this.validateButtonText = validateBtnText;
        if (validate != null) {
            validate.setText(validateBtnText);
        }
    }

    public void setOnDismissListener(final Runnable onDismiss) {
        // The Runnable is wrapped and registered through the base setter. If the dialog already
        // exists, the stored dismissListener is applied to it at once; otherwise createAlertDialog
        // attaches it.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismiss.run();
            }
        });
        if(alertDialog != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }
    }

    public void setButonColor(int colorId){
        this.resColor = colorId;
    }

    @Override
    public AlertDialog createAlertDialog(final Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = (LinearLayout) inflater.inflate(CommonsCore.isTabMode() ? R.layout.message_popup_nice : R.layout.p_message_popup_nice, null, false);

        //Création de builder
        alertDialog = new AlertDialog.Builder(context).create();

        // Zero spacing lets the inflated layout fill the dialog without the default padding.
        alertDialog.setView(mainView, 0, 0, 0, 0);

        cross = mainView.findViewById(R.id.cross);

        text = (TextView) mainView.findViewById(R.id.message);
        titleZone = (TextView) mainView.findViewById(R.id.popup_title);
        validate = (ButtonColored) mainView.findViewById(R.id.yes_button);
        loading = mainView.findViewById(R.id.loading);

        // The validate text is applied first; a non-blank buttonText further down overrides it.
        if(StringUtils.isNotBlank(validateButtonText)) {
            validate.setText(validateButtonText);
        }

        if(resColor != 0) {
            validate.setSolidColor(resColor);
        }

        /** Ajout pour scroller le message si besoin */
        text.setMovementMethod(new ScrollingMovementMethod());

        // A non-blank HTML message takes priority over spannedMessage; if both are absent, the
        // layout's text remains.
        if(StringUtils.isNotBlank(message)) {
            text.setText(Html.fromHtml(message));
        } else if (spannedMessage != null) {
            text.setText(spannedMessage);
        }
        titleZone.setText(title);
        if(StringUtils.isNotBlank(buttonText)){
            validate.setText(buttonText);
        }

        // The cross shows only when the base popup is cancellable and showCloseButton has not
        // hidden it.
        cross.setVisibility(cancellable && !hideClose ? View.VISIBLE : View.INVISIBLE);
        // The message is handed to PerformedClickListener along with the log element; the cross
        // runs the close hook, then dismisses.
        cross.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CLASSIQUE_CROSS, GetterUtil.getString(message)) {
            @Override
            public void performClick(View view) {
                onClickClose();
                MessagePopupNice.this.dismiss();
            }
        });

        validate.setVisibility(!hideValidate ? View.VISIBLE : View.INVISIBLE);
        validate.setOnClickListener(new PerformedClickListener(Log_User.Element.POPUP_CLASSIQUE_VALIDER, GetterUtil.getString(message)) {
            @Override
            public void performClick(View view) {
                onClickValidate();
                // dismissOnValidate decides whether validating closes the dialog; when it is false
                // the dialog stays open after the listener runs.
                if(dismissOnValidate){
                    MessagePopupNice.this.dismiss();
                }
            }
        });

        containerButtons = mainView.findViewById(R.id.popup_nice_container_buttons);

        //Affichage de l'AlertDialog
        alertDialog.setCancelable(cancellable);
        // One cancellable flag governs both the back key and outside touches.
        alertDialog.setCanceledOnTouchOutside(cancellable);
        // dismissListener fires on every dismissal path: the cross, validate, the back key or a
        // programmatic dismiss.
        alertDialog.setOnDismissListener(dismissListener);

        additionalContent = (LinearLayout) mainView.findViewById(R.id.additional_content);
        // Called after additionalContent is found, so subclass overrides can add views into it.
        addAdditionalContent(context);

        Appium.setId(validate, Appium.AppiumId.MESSAGE_POPUP_VALIDER);
        return alertDialog;
    }

    public boolean isShowing(){
        return alertDialog != null && alertDialog.isShowing();
    }

    public void hideTitle(){
        if(titleZone != null){
            titleZone.setVisibility(View.GONE);
        }
    }

    /**
     * Overridable hook; by default it runs the base onCloseListener before the cross dismisses the
     * dialog.
     */
    protected void onClickClose(){
        if(onCloseListener!=null) {
            onCloseListener.run();
        }
    }
    protected void onClickValidate(){
        if(onValidateListener!=null) {
            onValidateListener.run();
        }
    }

    protected void hideMessage(){
        if(text != null){
            text.setVisibility(View.GONE);
        }
    }

    /** @deprecated utiliser {@link #setOnValidateListener(Runnable)} */
    @Deprecated
    public void setOnValidateListener(final OnMessagePopupValidatedListener onValidateListener){
        // Adapts the older interface onto the Runnable-based setter, so both share the same
        // storage.
        setOnValidateListener(new Runnable() {
            @Override
            public void run() {
                onValidateListener.onValidated();
            }
        });
    }

    /** @deprecated utiliser {@link #setOnCloseListener(Runnable)} */
    @Deprecated
    public void setOnCloseListener(final OnMessagePopupCloseListener onCloseListener){
        setOnCloseListener(new Runnable() {
            @Override
            public void run() {
                onCloseListener.onClose();
            }
        });
    }

    protected void addAdditionalContent(Context context){};
}
