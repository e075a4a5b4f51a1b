/*
 * Shows the address the confirmation went to and polls for the licence every INTERVAL while the
 * view exists. onCreateView builds a runnable that creates an LMBGetLicenceTask and reschedules
 * itself, then runs it once. When a licence result reports isLicenseConnected, polling stops and
 * the host's onLicenceReceived is called.
 */
package fr.zalritia.commons.activities.launch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.account.LMBGetLicenceTask;

public class LaunchCreationSuccesFragment extends Fragment {

	/**
	 * 10 * 1000 ms, that is one poll every ten seconds.
	 */
	private static final int INTERVAL = 10*1000; //1000ms = 1s
	private String mail;
	private Handler mHandler;
	private Runnable mHandlerTask;

	protected OnLicenceReceived onLicenceReceivedListener;

	public LaunchCreationSuccesFragment() {
		mHandler = new Handler();
	}

	public LaunchCreationSuccesFragment(String mail) {
		mHandler = new Handler();
		this.mail = mail;
	}

	private void startGetLicenceTask() {
		// The first run happens synchronously; later ones are posted by the runnable itself.
		mHandlerTask.run();
	}

	public void stopGetLicenceTask() {
		// Removing pending callbacks breaks the self-rescheduling chain; mHandlerTask is only set
		// once onCreateView has run.
		mHandler.removeCallbacks(mHandlerTask);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_creation_compte_succes, null, false);

		TextView txtMail = view.findViewById(R.id.txt_adresse_mail);
		txtMail.setText(mail);

		mHandlerTask = new Runnable()
		{
			@Override
			public void run() {
				new LMBGetLicenceTask(onGetLicence);
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		};

		startGetLicenceTask();

		return view;
	}

	private LMBGetLicenceTask.GetLicenceListener onGetLicence = new LMBGetLicenceTask.GetLicenceListener() {
		@Override
		public void onSuccess() {
			try {
				if (RoverCashLicense.getInstance().isLicenseConnected()) {
					stopGetLicenceTask();
					onLicenceReceivedListener.onLicenceReceived();
				}
			} catch (Exception ignored) {

			}
		}

		@Override
		public void onFailed() {

		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnLicenceReceived, or this cast throws.
		onLicenceReceivedListener = (OnLicenceReceived) context;
	}

	public interface OnLicenceReceived {
		void onLicenceReceived();
	}
}
