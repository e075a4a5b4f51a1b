/*
 * Holds onboarding state for one launch flow and performs its account actions, reporting each
 * result through ResultListener. The isTestNewOnBoarding flag switches most methods between a test
 * path and the regular path. In test mode the entered email and a validity marker live in shared
 * preferences, and connecting stores a Terminal in memory. Creating a free account always runs
 * LMBCreateAccountTask, then configures the lite profile before reporting success.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.ProfileLauncher;
import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBCreateAccountTask;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.profile.RoverCashProfile;

import org.apache.commons.lang3.StringUtils;

public class LaunchManager {

	public static final String TEST_ONBOARDING_EMAIL = "test_onboarding_email";
	public static final String TEST_ONBOARDING_VALID_ACCOUNT = "test_onboarding_valid_account";

	private Terminal terminal;
	public boolean isTestNewOnBoarding;

	public LaunchManager(boolean isTestNewOnBoarding) {
		this.isTestNewOnBoarding = isTestNewOnBoarding;
		// The constructor clears the validity marker, so hasValidAccount answers false in test
		// mode until something saves that preference again.
		CommonsCore.savePref(TEST_ONBOARDING_VALID_ACCOUNT, null);
	}

	public void creerCompteGratuit(Activity activity, String nomEntreprise, String nomSociete, String motDePasse, String email, ResultListener listener){
		// Saving the email first lets getEmail return it in test mode while the request is still
		// running.
		if(isTestNewOnBoarding)
			CommonsCore.savePref(TEST_ONBOARDING_EMAIL, email);

		new LMBCreateAccountTask(activity, nomSociete, motDePasse, email, "", new LMBCreateAccountTask.OnCreateAccountResultListener() {
			@Override
			public void onFailNoConnection() {
				listener.onError(CommonsCore.getResourceString(activity, R.string.account_echec_txt2));
			}

			@Override
			public void onFailEmailExisting() {
				listener.onError(CommonsCore.getResourceString(activity, R.string.account_mail_existant_txt));
			}

			@Override
			public void onAccountCreated() {
				// Both the ProfileLauncher success and the fallback runnable report success;
				// onMessage output is dropped.
				RoverCashProfiles.handleLiteProfileConfiguration(activity, new ProfileLauncher(activity) {
					@Override
					public void onSuccess() {
						listener.onSuccess();
					}

					@Override
					public void onMessage(String message) {

					}
				}, new Runnable() {
					@Override
					public void run() {
						listener.onSuccess();
					}
				});
			}
		}).execute();
	}

	public boolean hasValidAccount(RoverCashProfile profile){
		if(isTestNewOnBoarding){
			// Any non-blank stored value counts as valid; outside test mode the answer is false.
			return StringUtils.isNotBlank(CommonsCore.getPref(TEST_ONBOARDING_VALID_ACCOUNT));
		}
		return false;
	}

	public String getUrlCreerComptePayant(){
		String ret = CommonsCore.getResourceString(R.string.site);
		if(ret.contains("https")){
			return ret;
		}else if(ret.contains("http")){
			return ret.replace("http", "https");
		}else{
			return "https://"+ret;
		}
	}

	public void connexion(Context context, String url, String token, LaunchManager.ResultListener listener){
		if(isTestNewOnBoarding){
			if(!CommonsCore.isNetworkAvailable(context)){
				listener.onError(context.getString(R.string.account_echec_txt3));
			}else if(StringUtils.isNoneBlank(url, token)){
				addTerminal(new Terminal(url, url, token));
				listener.onSuccess();
			}else{
				listener.onError(context.getString(R.string.url_invalide));
			}
		}else{
			listener.onError(context.getString(R.string.fonction_pas_implemente));
		}
	}

	public boolean isCompteGratuit(RoverCashProfile profile){
		if(isTestNewOnBoarding){
			// In test mode the account counts as free until connexion has stored a terminal.
			return getTerminal() == null;
		}
		return !profile.isLMBProfile();
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public void addTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public void renvoyerLien(Context context, LaunchManager.ResultListener listener) {
		listener.onError(context.getString(R.string.fonction_pas_implemente));
	}

	public void annulerCreationCompte(Context context, LaunchManager.ResultListener listener) {
		if(isTestNewOnBoarding){
			CommonsCore.savePref(TEST_ONBOARDING_EMAIL, null);
			// Success is posted on the main looper one second later, so the listener runs on the
			// UI thread.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess();
				}
			}, 1000);
		}else{
			listener.onError(context.getString(R.string.fonction_pas_implemente));
		}
	}

	public static class Terminal{

		private String libelle;
		private String url;
		private String code;

		private Terminal(String libelle, String url, String code) {
			this.libelle = libelle;
			this.url = url;
			this.code = code;
		}

		@Override
		public String toString() {
			return libelle;
		}

		public String getUrl() {
			return url;
		}

		public String getCode() {
			return code;
		}
	}

	public interface ResultListener{
		void onSuccess();
		void onError(String msg);
	}


	public static int checkValidationEmail = 0;
	public void checkValidationEmail(Context context, LaunchManager.ResultListener listener) {
		if(isTestNewOnBoarding){
			listener.onError(context.getString(R.string.fonction_pas_implemente));
		}else{
			// Outside test mode this relies on hasValidAccount, which answers false there, so the
			// listener receives the pas_encore message.
			if(hasValidAccount(RoverCashProfile.getActiveProfile())){
				listener.onSuccess();
				return;
			}
			listener.onError(context.getString(R.string.pas_encore));
		}
	}

	public String getEmail() {
		// In test mode the email is the preference written by creerCompteGratuit and set to null
		// by annulerCreationCompte.
		if(isTestNewOnBoarding)
			return CommonsCore.getPref(TEST_ONBOARDING_EMAIL);
		else
			return RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get();
	}

	private static int idCompte;
}
