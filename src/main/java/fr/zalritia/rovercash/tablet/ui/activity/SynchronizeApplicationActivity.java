/*
 * Runs the shared application synchronization view as a standalone activity, supplying the
 * RoverCash application code, splash background, logo and task type through a private
 * LMBSynchronisationView subclass. The view is built and started in onCreate right after the base
 * activity setup. The activity also answers true for back-press handling and false for whether a
 * seller has to be logged in.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;
import fr.zalritia.core.connecteurs.esb2.config.LMBSynchronisationTask;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.rovercash.R;

import org.json.JSONObject;

public class SynchronizeApplicationActivity extends RCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate so the view works with an already set-up activity.
		RCSynchronisationView synchronisationView = new RCSynchronisationView(this);
		synchronisationView.onCreate();
	}

	private class RCSynchronisationView extends SynchronisationView.LMBSynchronisationView {

		public RCSynchronisationView(Activity act) {
			super(act);
		}

		@Override
		protected LMBSynchronisationTask createSynchronisationTask(RoverCashProfile profile, JSONObject task, LMBSynchronisationTask.SynchronisationListener synchronisationListener) {
			return new LMBSynchronisationTask(activity,profile, task, synchronisationListener);
		}

		@Override
		protected NewAppData.CODE_APPLICATION getCodeApplication() {
			return NewAppData.CODE_APPLICATION.CODE_RC;
		}

		@Override
		protected int getBackgroundID() {
			return R.drawable.splash_screen;
		}

		@Override
		protected int getLogoResID() {
			return R.drawable.ic_logo_rovercash;
		}

	}

	@Override
	protected boolean executeOnBackPressed() {
		return true;
	}

	@Override
	protected boolean vendeurHasToBeLogged() {
		return false;
	}
}
