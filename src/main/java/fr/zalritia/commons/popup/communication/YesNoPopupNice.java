/*
 * Builds and drives a confirmation dialog with yes and no buttons, an optional third button, a
 * title, an HTML or plain message, a bold line, paired explanation panels and an extra
 * caller-supplied view. Setters record each value in a field. Once createAlertDialog has inflated
 * the layout, most setters also push the change into the live views, some through a main-thread
 * Handler and some directly. createAlertDialog reads every stored field, so values set before it
 * runs appear when the dialog is built. Each button click reports to the OnPopupValidatedListener,
 * may log through Log_User, and dismisses the dialog unless dismissOnValidate was turned off.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class YesNoPopupNice extends IPopup {

    private Context context;
    private LinearLayout view;
    private TextView txtTitle, txtMessage, txtBoldMessage;
    private String message;
    private String boldMessage;
    private String title;
    private View cross;
    private Integer gravityMessage;
    /**
     * Holds a color resource id, not a color value; -1 means none, and createAlertDialog only
     * applies ids above zero.
     */
    private int titleColor = -1;
    private boolean noHtml = false;
    /**
     * Button texts use three states: null hides the button, an empty or blank string keeps the
     * layout's own label, and any other text replaces it.
     */
    private String yesButtonText = "";
    private String noButtonText = "";
    private String otherButtonText = "";
    private Button btnYes, btnNo, btnOther;
    private String noTitle = "";
    private String noExplanation = "";
    private String yesTitle = "";
    private String yesExplanation = "";
    private boolean dismissOnValidate = true;
    private Log_User.Element element;
    /**
     * Extra arguments for the click log; a setElementForValidate call with no extras leaves an
     * empty array here, not null, so the logging branch with params is still taken.
     */
    private Object[] params;
    private View additionalView;

    /**
     * A no-op default lets the click handlers call the listener without checking whether one was
     * set.
     */
    private OnPopupValidatedListener onPopupValidated = new OnPopupValidatedListener() {
        @Override
        public void onPopupValidated(boolean answer) {
        }
    };

    public YesNoPopupNice(String message, String title) {
        this.message = message;
        this.title = title;
    }

    public void setElementForValidate(Log_User.Element element, Object... params) {
        this.element = element;
        this.params = params;
    }

    public void setOnValidateListener(OnPopupValidatedListener listener) {
        onPopupValidated = listener;
    }

    /**
     * The arguments are passed on as (message, title) because the constructor takes the message
     * first, while this method takes the title first.
     */
    public static YesNoPopupNice open(Context context, String title, String message) {
        YesNoPopupNice nice = new YesNoPopupNice(message, title);
        nice.show(context);
        return nice;
    }

    /**
     * The message is empty, so createAlertDialog hides the message text.
     */
    public YesNoPopupNice(String title) {
        this("", title);
    }

    public YesNoPopupNice setContext(Context context) {
        this.context = context;
        return this;
    }

    public void addYesExplanation(String title, String explanation) {
        yesTitle = title;
        yesExplanation = explanation;
    }

    public void addNoExplanation(String title, String explanation) {
        noTitle = title;
        noExplanation = explanation;
    }

    public void setYesButtonText(final String yesButtonText) {
        this.yesButtonText = yesButtonText;
        if (btnYes != null) {
            // Posted to the main looper so the label can be changed from any thread; before the
            // dialog exists only the field is set, and createAlertDialog applies it later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (yesButtonText != null) {
                        btnYes.setText(yesButtonText);
                        btnYes.setVisibility(View.VISIBLE);
                    } else {
                        // A null text hides only the button here, whereas createAlertDialog hides
                        // the whole yes_zone for the same value.
                        btnYes.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setNoButtonText(final String noButtonText) {
        this.noButtonText = noButtonText;
        if (btnNo != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (noButtonText != null) {
                        btnNo.setText(noButtonText);
                        btnNo.setVisibility(View.VISIBLE);
                    } else {
                        btnNo.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    public void setOtherButtonText(final String otherButtonText) {
        this.otherButtonText = otherButtonText;
        if (btnOther != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (otherButtonText != null) {
                        btnOther.setText(otherButtonText);
                        btnOther.setVisibility(View.VISIBLE);
                    } else {
                        btnOther.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Unlike setYesButtonText, this changes the view immediately on the calling thread.
     */
    public void hideYesButton() {
        yesButtonText = null;
        if (btnYes != null) {
            btnYes.setVisibility(View.GONE);
        }
    }

    public void hideNoButton() {
        noButtonText = null;
        if (btnNo != null) {
            btnNo.setVisibility(View.GONE);
        }
    }

    /**
     * Read at click time by all three buttons, so it can be changed after the dialog is built.
     */
    @Override
    public void setDismissOnValidate(boolean dismiss) {
        dismissOnValidate = dismiss;
    }

    /**
     * The posted update always renders through Html.fromHtml and ignores setNoHtml, which only
     * createAlertDialog honours.
     */
    public void setMessage(final String message) {
        this.message = message;
        if (txtMessage != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    txtMessage.setText(Html.fromHtml(message));
                    txtMessage.setVisibility(StringUtils.isNotBlank(message) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Updates the view on the calling thread with no Handler, so after creation it must be called
     * from the UI thread; the same holds for setGravityMessage, setTitle and setTitleColor.
     */
    public void setBoldMessage(String boldMessage) {
        this.boldMessage = boldMessage;
        if (txtBoldMessage != null) {
            txtBoldMessage.setText(boldMessage);
            txtBoldMessage.setVisibility(StringUtils.isNotBlank(boldMessage) ? View.VISIBLE : View.GONE);
        }
    }

    public void setGravityMessage(int gravity) {
        gravityMessage = gravity;
        if (txtMessage != null) {
            txtMessage.setGravity(gravity);
        }
    }

    /**
     * Works on the inflated view, so createAlertDialog must have run first; the hidden state is
     * not kept in a field, so a rebuilt dialog shows the title again.
     */
    public void hideTitle() {
        View zone = view.findViewById(R.id.layout_popup_title);
        if (zone != null) zone.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        this.title = title;
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    public void setTitleColor(int title) {
        this.titleColor = title;
        if (txtTitle != null) {
            txtTitle.setTextColor(ContextCompat.getColor(context, title));
        }
    }

    /**
     * Attaches the view at once if the layout exists; otherwise createAlertDialog attaches it
     * later.
     */
    public void setAdditionalView(View view){
        additionalView = view;
        addAdditionalView();
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout resource depends on CommonsCore.isTabMode(), and both layouts must provide
        // every id looked up below, since the lookups are used without null checks.
        view = (LinearLayout) layoutInflater.inflate(CommonsCore.isTabMode() ? R.layout.yes_no_popup_nice : R.layout.p_yes_no_popup_nice, null, false);

        alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setView(view, 0, 0, 0, 0);

        txtTitle = (TextView) view.findViewById(R.id.popup_title);
        txtMessage = (TextView) view.findViewById(R.id.popup_msg);
        txtBoldMessage = (TextView) view.findViewById(R.id.popup_bold_msg);

        btnYes = (Button) view.findViewById(R.id.yes_button);
        btnYes.setContentDescription("popup_btn_oui");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yes path dismisses before notifying the listener, while the no path below
                // notifies and logs first and dismisses last.
                if (dismissOnValidate) {
                    alertDialog.dismiss();
                }
                onPopupValidated.onPopupValidated(true);
                // With no element set nothing is logged; params, when present, are forwarded to
                // logClick.
                if (element != null && params != null) {
                    Log_User.logClick(element, true, params);
                } else if (element != null) {
                    Log_User.logClick(element, true);
                }
            }
        });
        // Example: "" keeps the layout's label and shows the button, "Confirm" replaces the label,
        // and null hides the yes_zone container.
        if (StringUtils.isNotBlank(yesButtonText)) {
            btnYes.setText(yesButtonText);
        } else if (yesButtonText == null) {
            view.findViewById(R.id.yes_zone).setVisibility(View.GONE);
        }

        btnNo = (Button) view.findViewById(R.id.no_button);
        btnNo.setContentDescription("popup_btn_non");
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupValidated.onPopupValidated(false);
                if (element != null && params != null) {
                    Log_User.logClick(element, false, params);
                } else if (element != null) {
                    Log_User.logClick(element, false);
                }
                if (dismissOnValidate) {
                    alertDialog.dismiss();
                }
            }
        });
        if (StringUtils.isNotBlank(noButtonText)) {
            btnNo.setText(noButtonText);
        } else if (noButtonText == null) {
            view.findViewById(R.id.no_zone).setVisibility(View.GONE);
        }

        btnOther = (Button) view.findViewById(R.id.other_button);
        btnOther.setContentDescription("popup_btn_other");
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupValidated.onClickOther();
                if (dismissOnValidate) {
                    alertDialog.dismiss();
                }
            }
        });
        // The third button is forced visible only for a non-blank text and hidden for null; an
        // empty string leaves whatever visibility the layout declares.
        if (StringUtils.isNotBlank(otherButtonText)) {
            btnOther.setText(otherButtonText);
            btnOther.setVisibility(View.VISIBLE);
        } else if (otherButtonText == null) {
            btnOther.setVisibility(View.GONE);
        }

        // An empty or blank message hides the text view rather than showing an empty line.
        if (StringUtils.isNotBlank(message)) {
            txtMessage.setText(noHtml ? message : Html.fromHtml(message));
        } else {
            txtMessage.setVisibility(View.GONE);
        }
        if (gravityMessage != null) {
            txtMessage.setGravity(gravityMessage);
        }
        if (StringUtils.isNotBlank(boldMessage)) {
            txtBoldMessage.setText(boldMessage);
        } else {
            txtBoldMessage.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(title)) {
            txtTitle.setText(title);
            // The color is applied only when a title is also set, because this check sits inside
            // the title branch.
            if (titleColor > 0)
                txtTitle.setTextColor(ContextCompat.getColor(context, titleColor));
        }

        cross = view.findViewById(R.id.cross);
        // Besides the buttons and close(), the cross is the only close control, since the dialog
        // is made non-cancelable below; it always logs the same fixed element.
        if (cancellable) {
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log_User.logClick(Log_User.Element.POPUP_INPUT_NICE_CROSS);
                    alertDialog.dismiss();
                    if (onCloseListener != null) {
                        onCloseListener.run();
                    }
                }
            });
        } else {
            cross.setVisibility(View.GONE);
        }

        addAdditionalView();

        // Both explanation panels are shown only when the no title is non-blank, and the yes panel
        // is filled even if its texts are empty.
        if (StringUtils.isNotBlank(noTitle)) {
            LinearLayout l = view.findViewById(R.id.no_explanation_zone);
            l.setVisibility(View.VISIBLE);
            TextView txt = (TextView) view.findViewById(R.id.no_title);
            txt.setText(noTitle);
            txt = (TextView) view.findViewById(R.id.no_explanation);
            txt.setText(noExplanation);

            LinearLayout l2 = view.findViewById(R.id.yes_explanation_zone);
            l2.setVisibility(View.VISIBLE);
            txt = (TextView) view.findViewById(R.id.yes_title);
            txt.setText(yesTitle);
            txt = (TextView) view.findViewById(R.id.yes_explanation);
            txt.setText(yesExplanation);

            ViewUtils.setViewSameHeight(view, l, l2);
        }
        // Back presses and touches outside cannot close the dialog, so it ends only through a
        // button, the cross or close().
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Attaches the inherited dismissListener at build time only; setOnDismissListener below
        // also sets later listeners on an existing dialog.
        alertDialog.setOnDismissListener(dismissListener);

        return alertDialog;
    }

    /**
     * Does nothing before inflation. Clearing the container first makes repeated calls replace the
     * extra view instead of stacking it, and a null view just empties the container.
     */
    private void addAdditionalView(){
        if(view == null){
            return;
        }
        ViewGroup container = (ViewGroup) view.findViewById(R.id.containerAdditional);
        container.removeAllViews();
        if(additionalView == null){
            return;
        }
        container.addView(additionalView);

    }

    /**
     * Passes the listener to the base class and, if the dialog already exists, sets it on the
     * dialog directly as well.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Wraps the Runnable so callers that need no DialogInterface can still react to dismissal.
     */
    public void setOnDismissListener(final Runnable onDismiss) {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismiss.run();
            }
        });
    }

    /**
     * Dismisses through DialogUtils.safeDismiss instead of calling dismiss on alertDialog, which
     * is null until createAlertDialog runs.
     */
    public void close() {
        DialogUtils.safeDismiss(alertDialog);
    }

    public void setNoHtml() {
        noHtml = true;
    }

    /**
     * onClickOther has an empty default, so implementations only need to override it when the
     * third button is used.
     */
    public interface OnPopupValidatedListener {
        void onPopupValidated(boolean answer);

        default void onClickOther() {
        }

    }
}
