/*
 * Drives app startup. Unless the app is already launched, it sets the content, starts device
 * services and checks storage permissions. If those are granted, it runs a chain of init tasks; if
 * not, it opens the permission screen and re-checks in onActivityResult. A grant resumes with
 * start(), and a refusal shows a blocking popup that closes the app. When the tasks end, the
 * last-open date is stored, LaunchActivity is opened and this activity finishes. Subclasses supply
 * the content view and the document-holder task, and may append app-specific tasks.
 */
package fr.zalritia.commons.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zalritia.commons.InitTasksManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public abstract class RCFirstActivity extends RCFragmentActivity {

	/**
	 * The progress bar may stay null; the listener checks it before every use.
	 */
	protected ProgressBar progressBar;
	/**
	 * Must be assigned before tasks report their names, since currentTask uses it without a null
	 * check.
	 */
	protected TextView textLoading;

	protected abstract View getContentView();

	protected abstract InitTasksManager.InitTask getinitDocHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log_Dev.start.d(RCFirstActivity.class, "onCreate", "Début de RCFirstActivity");
		// Returns before any content is set or any service is started.
		if(CommonsCore.isLaunchedApp(this)){
			return;
		}
		initView();
		onCreated();
	}

	@Override
	public void pop(PopupView popupView) {
		PopupView.popInPopup(this, popupView);
	}

	protected void initView() {
		setContentView(getContentView());
	}

	protected void onCreated(){
		DeviceModel.get().startServices(getApplicationContext());
		if (needDemandePermissions()) {
			launchDemandePermissionActivity();
		} else {
			start();
		}
	}

	protected void launchDemandePermissionActivity() {
		DemandePermissionActivity.open(this);
	}

	/**
	 * Si on retourne true on ne poursuie pas l'initialisation (Cas d'une nécessité de Popup de requete d'autorisation)
	 */
	protected boolean needDemandePermissions() {
		final boolean allPermissionOk = AndroidUtils.requestPermissions(new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		}, this);
		// True means at least one of the two storage permissions was not reported as granted, so
		// start() is deferred.
		return !allPermissionOk;
	}

	private void executeInitTask() {
		Log_Dev.general.i(this.getClass(), "executeInitTask", "Exécution des taches d'init");
		List<InitTasksManager.InitTask> initRCTasks = new ArrayList<>();
		// Common tasks are listed first and app-specific ones after them.
		initRCTasks.addAll(getCommonApptask(this));
		initRCTasks.addAll(getUniqueAppTasks());
		InitTasksManager.execute(initRCTasks, getTaskListener(initRCTasks));
	}

	protected InitTasksManager.TaskListener getTaskListener(final List<InitTasksManager.InitTask> initTasks) {
		return new InitTasksManager.TaskListener() {
			@Override
			public void setMax(int i) {
				if (progressBar != null) {
					// The maximum comes from the task list size, not from the argument.
					progressBar.setMax(initTasks.size());
				}
			}

			@Override
			public void currentTask(String s) {
				textLoading.setText(s + "...");
			}

			@Override
			public void notifyProgress() {
				if (progressBar != null) {
					// Each notification advances the bar by exactly one, so it reaches the maximum
					// after one call per task.
					progressBar.setProgress(progressBar.getProgress() + 1);
				}
			}

			@Override
			public void end() {
				Log_Dev.start.d(RCFirstActivity.class, "executeInitTask.end", "Fin des taches d'initialisations");
				launchActivityDevice();
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Retour de l'écran de demande de permissions
		if(requestCode == DemandePermissionActivity.REQUEST_DEMANDE_PERMISSION){
			AndroidUtils.requestPermissions(this, new ActivityRequestPermissions.OnPermissionsResult() {
				@Override
				public void onPermissionsGranted() {
					start();
				}

				@Override
				public void onPermissionsRefused() {
					showCloseAppPopup();
				}
			}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	protected void start() {
		executeInitTask();
	}

	/**
	 * Renvoie les taches communes à toute les applis
	 */
	private List<InitTasksManager.InitTask> getCommonApptask(Context context) {
		Legislation.killInstance();
		List<InitTasksManager.InitTask> toReturn = new ArrayList<>();
		toReturn.add(new InitTasksManager.SystemInit(this));
		toReturn.add(new InitTasksManager.VersionInit(context));
		toReturn.add(new InitTasksManager.CheckUpdates(context));
		toReturn.add(new InitTasksManager.TerminalInit(this.getApplicationContext()));

		// ProfileLoader is queued only when at least one profile exists.
		if(!RoverCashProfiles.getAllProfiles(false).isEmpty()) {
			toReturn.add(new InitTasksManager.ProfileLoader(this));
		}

		// The subclass task runs after profile loading and before the ticket model, log sender and
		// NF tasks.
		toReturn.add(getinitDocHolder());
		toReturn.add(new InitTasksManager.InitTicketModelManagerTask());
		toReturn.add(new InitTasksManager.InitLogSenderManagerTask());
		toReturn.add(new InitTasksManager.InitNFTask());

		return toReturn;
	}

	/**
	 * Renvoie les taches particulières pour l'appli sur laquelle on se trouve
	 */
	protected ArrayList<InitTasksManager.InitTask> getUniqueAppTasks() {
		return new ArrayList<>(0);
	}

	protected void launchActivityDevice() {
		// Posts to the UI thread, so the hand-off works on whatever thread end() is called from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log_Dev.general.i(RCFirstActivity.this.getClass(), "launchActivityDevice", "On restart l'app à partir de la LaunchActivity");
				// Records the current time, in the request date format, as the last-open date.
				MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DATE_LAST_OPEN, LMBDateFormatters.getDateTimeFormatterForRequest().format(LocalDateTime.now()));
				LaunchActivity.open(RCFirstActivity.this, false);
				// Finishing triggers onDestroy, which closes the startup KPI measurement.
				RCFirstActivity.this.finish();
			}
		});
	}

	private void showCloseAppPopup(){
		MessagePopupNice messagePopup = new MessagePopupNice(getBaseContext().getResources().getString(R.string.message_refus_permission), CommonsCore.getResourceString(getBaseContext(), R.string.fermeture_app), CommonsCore.getResourceString(getBaseContext(), R.string.compris));
		// Back or outside taps cannot dismiss it, so validating is the only way out, and that
		// closes the app.
		messagePopup.setCancellable(false);
		messagePopup.setOnValidateListener(new Runnable() {
			@Override
			public void run() {
				CommonsCore.closeApp(RCFirstActivity.this);
			}
		});
		messagePopup.show(RCFirstActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log_Kpi.end(Log_Kpi.KpiMetrics.DEMARRAGE_APPLI);
	}
}
