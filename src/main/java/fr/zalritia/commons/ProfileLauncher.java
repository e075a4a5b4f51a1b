/*
 * Turns profile-loading events from ProfileHolder.ProfileLoaderListener into progress HUD updates
 * and error dialogs; subclasses supply onSuccess and onMessage. onPreExecute creates the HUD, and
 * later callbacks reuse it, several of them only when it exists. A fatal database failure
 * dismisses it and shows a popup that cannot be cancelled, whose validation restarts the app.
 */
package fr.zalritia.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.profile.ProfileHolder;

public abstract class ProfileLauncher implements ProfileHolder.ProfileLoaderListener{
	private LMBSVProgressHUD progressHUD;
	private Context context;

	public ProfileLauncher(Context context){
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		progressHUD = new LMBSVProgressHUD(context, CommonsCore.getResourceString(context, R.string.demo_activity_maj), true, false);
	}

	/**
	 * Creates a HUD with an empty message if onPreExecute has not run, then posts the UI update to
	 * the main looper; count is a final copy so the Runnable can read the try number.
	 */
	@Override
	public void onDatabaseOpeningFailed(int nbTry) {
		final int count = nbTry;
		if(progressHUD==null){
			progressHUD = new LMBSVProgressHUD(context, "", true, false);
		}

		Handler mHandle = new Handler(Looper.getMainLooper());
		mHandle.post(new Runnable() {
			public void run() {
				progressHUD.showInView();
				progressHUD.setMessage(context.getString(R.string.echec_lancement_x_tentative, count));
			}});
	}

	@Override
	public void onFatalOpeningFail() {
		// The popup cannot be cancelled, and validating it restarts the app through
		// CommonsCore.restartApp.
		progressHUD.dismiss();
		IPopup popup = IPopup.create(CommonsCore.getResourceString(context, R.string.database_error), CommonsCore.getResourceString(context, R.string.warning));
		popup.setOnValidateListener(new Runnable() {
			@Override
			public void run() {
				CommonsCore.restartApp(context);
			}
		});
		popup.setCancellable(false);
		popup.show(context);
	}

	@Override
	public void onUpdateStarting() {
		if(progressHUD!=null)progressHUD.showInView();
	}

	@Override
	public void achivementPercent(int percent) {
		if(progressHUD!=null){
			progressHUD.setComment(CommonsCore.getResourceString(context, R.string.demo_activity_maj) + percent +"%");
		}
	}

	@Override
	public void onSucced() {
		if(progressHUD!=null)progressHUD.dismiss();
		onSuccess();
	}

	@Override
	public void message(String msg) {
		if(progressHUD!=null)progressHUD.setComment(msg);
		onMessage(msg);
	}


	public abstract void onSuccess();
	public abstract void onMessage(String msg);

}
