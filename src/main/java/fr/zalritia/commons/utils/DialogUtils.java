package fr.zalritia.commons.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import fr.zalritia.commons.R;

public class DialogUtils {
	
	/**
	 * The most basic dialog creation util, no size or style is given
	 * @param context 
	 * @param contentView The view displayed inside the dialog
	 * @param cancelable {@link Dialog#setCancelable(boolean)}
	 * @param canceledOnTouchOutside {@link Dialog#setCanceledOnTouchOutside(boolean)}
	 * @param dialogTheme {@link Dialog#Dialog(Context, int)}
	 * @return the newly created {@link Dialog}
	 */
	public static Dialog create(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside, int dialogTheme ){
		Dialog dialog;

		if(dialogTheme != 0) {
			dialog = new Dialog(context, dialogTheme);
		}else{
			dialog = new Dialog(context);
		}
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the content view supply its own look.
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if(contentView != null){
			// A view that already has a parent cannot be set as content, so it is detached first.
			ViewParent parent = contentView.getParent();
			if( parent instanceof ViewGroup){
				((ViewGroup)parent).removeView(contentView);
			}
			dialog.setContentView(contentView);
		}
		return dialog;
	}

	/**
	 * The most basic dialog creation util, no size or style is given
	 * @param context
	 * @param contentView The view displayed inside the dialog
	 * @param cancelable {@link Dialog#setCancelable(boolean)}
	 * @param canceledOnTouchOutside {@link Dialog#setCanceledOnTouchOutside(boolean)}
	 * @return the newly created {@link Dialog}
	 */
	public static Dialog create(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside){
		return create(context, contentView, cancelable, canceledOnTouchOutside, 0);
	}

	/**
	 * The dialog is returned even if showing it failed; check isShowing() when that matters.
	 */
	public static Dialog createAndShow(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside, int dialogTheme ){
		Dialog dialog = create(context, contentView, cancelable, canceledOnTouchOutside, dialogTheme);
		DialogUtils.show(dialog);
		return dialog;
	}

	/**
	 * The most basic dialog creation and display util, no size or style is given
	 * @param context
	 * @param contentView The view displayed inside the dialog
	 * @param cancelable {@link Dialog#setCancelable(boolean)}
	 * @param canceledOnTouchOutside {@link Dialog#setCanceledOnTouchOutside(boolean)}
	 */
	public static Dialog createAndShow(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside){
		Dialog dialog = create(context, contentView, cancelable, canceledOnTouchOutside);
		DialogUtils.show(dialog);
		return dialog;
	}
	/**
	 * Shows the dialog, ignoring any exception thrown while showing it
	 * @param dialog
	 * @return a boolean of success for this operation
	 */
	public static boolean show(final Dialog dialog){
		// show() can throw, for example when the context's window is gone; this returns false
		// instead.
		try{
			dialog.show();
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	
	//////////////////////////////////////////// ALERT DIALOG /////////////////////////////////////////////
	/**
	 * The most basic alertDialog creation util, no size or style is given
	 * @param context
	 * @param contentView The view displayed inside the dialog
	 * @param cancelable {@link Dialog#setCancelable(boolean)}
	 * @param canceledOnTouchOutside {@link Dialog#setCanceledOnTouchOutside(boolean)}
	 * @return the newly created {@link Dialog}
	 */
	public static AlertDialog createAlert(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside){
		
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setCancelable(cancelable);
		alert.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if(contentView != null){
			// Zero spacing removes the alert's default padding around the custom view.
			alert.setView(contentView, 0, 0, 0, 0);
		}
		return alert;
	}
	
	/**
	 * The most basic alertDialog creation and display util, no size or style is given
	 * @param context
	 * @param contentView The view displayed inside the dialog
	 * @param cancelable {@link Dialog#setCancelable(boolean)}
	 * @param canceledOnTouchOutside {@link Dialog#setCanceledOnTouchOutside(boolean)}
	 */
	public static AlertDialog createAlertAndShow(Context context, View contentView, boolean cancelable, boolean canceledOnTouchOutside){
		AlertDialog alert = createAlert(context, contentView, cancelable, canceledOnTouchOutside);
		// Unlike DialogUtils.show, any exception from show() reaches the caller here.
		alert.show();
		return alert;
	}

	/**
	 * Accepts null and ignores any exception from dismiss, so it can be called at any time during
	 * teardown.
	 */
	public static void safeDismiss(Dialog loadingDialog) {
		if(loadingDialog == null){
			return;
		}
		try{
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}catch(Exception e){

		}
	}
}
