/*
 * Base class for popups. Subclasses build the AlertDialog in createAlertDialog; this class shows
 * it on the main thread, attaches a dismiss listener and retries once if showing fails. The
 * cancellable flag and the close, validate and dismiss listeners should be set before show,
 * because subclasses read them while building the dialog. The create factories choose a message
 * popup variant based on tablet mode.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import fr.zalritia.commons.utils.DialogUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.logger.Log_Dev;

public abstract class IPopup {

	protected Context context;
	protected boolean cancellable = true;
	protected AlertDialog alertDialog;
	protected Runnable onValidateListener;
	protected Runnable onCloseListener;
	protected boolean dismissOnValidate = true;
	protected DialogInterface.OnDismissListener dismissListener;

	/**
	 * start always runs on the main thread. It is called directly when the current looper is the
	 * main looper; otherwise it is posted through the activity's runOnUiThread or, for other
	 * contexts, a main-looper Handler.
	 */
	public final void show(final Context context) {
		Looper myLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		if (myLooper == mainLooper) {
			start(context);
		} else {
			if (context instanceof Activity) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						start(context);
					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						start(context);
					}
				});
			}
		}
	}

	public void setDismissOnValidate(boolean dismiss){
		dismissOnValidate = dismiss;
	}

	public void dismiss(){
		DialogUtils.safeDismiss(alertDialog);
	}

	/**
	 * The dialog is built first. A finishing or destroyed activity then stops the show with an
	 * error log, and a null context only logs.
	 */
	private void start(Context context) {
		this.context = context;
		alertDialog = createAlertDialog(context);
		if(context != null){
			if(context instanceof Activity){
				Activity act = (Activity)context;
				if(act.isFinishing() || act.isDestroyed()){
					Log_Dev.general.e(getClass(), "start", "La popup ne peut être affichée");
					return;
				}
			}
			// Set just before showing, so the listener applies to the dialog built on this call.
			if(dismissListener != null){
				alertDialog.setOnDismissListener(dismissListener);
			}
			// If the first show fails, one more attempt is posted to the main looper's queue. Only
			// if that attempt also fails is the exception sent to Crashlytics and logged.
			boolean shown = DialogUtils.show(alertDialog);
			if(!shown){
				Exception exception = new Exception("IPopup : La popup ne peut être affichée");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						boolean shown = DialogUtils.show(alertDialog);
						if(!shown){
							CrashlyticsUtils.recordException(exception);
							Log_Dev.general.e(getClass(), "start", "La popup ne peut être affichée");
						}
					}
				});
			}
		} else {
			Log_Dev.general.e(getClass(), "start", "La popup ne peut être affichée");
		}


	}

	public abstract AlertDialog createAlertDialog(Context context);

	public final void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public void setOnValidateListener(Runnable onValidateListener) {
		this.onValidateListener = onValidateListener;
	}

	public final void setOnCloseListener(Runnable onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	/**
	 * Parses the title as HTML, then uses the Spanned overload.
	 */
	public static IPopup create(String title, String content) {
		return create(Html.fromHtml(title), content);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	/**
	 * Tab mode picks MessagePopupNice(title, content); otherwise PhoneMessagePopup is built with
	 * the arguments in the opposite order, content first.
	 */
	public static IPopup create(Spanned title, String content) {
		IPopup popup;
		if (CommonsCore.isTabMode())
			popup = new MessagePopupNice(title, content);
		else
			popup = new PhoneMessagePopup(content,title);
		return popup;
	}

}
