/*
 * Collects a login and password and starts the connection on behalf of the host activity. The host
 * must implement OnTrySubscribeListener and LMBMatchClientTask.OnConnectResultListener. Pressing
 * enter in the password field calls back onTrySubscribe. trySubscribe either matches the client
 * directly when a terminal id is already stored, or first creates a terminal and matches the
 * client once creation succeeds; failures go back through onFailSubscribe.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBCreateTerminalTask;
import fr.zalritia.core.account.LMBMatchClientTask;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;

public class LaunchConnexionFragment extends Fragment {

	private EditText edtLogin, edtPassword;
	protected OnTrySubscribeListener onTrySubscribeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null, false);

		initContent(view);

		return view;
	}

	/**
	 * Subclasses can override this to inflate another layout, which must still hold the edt_login,
	 * edt_login_mdp and txt_mdp_oublie ids.
	 */
	protected int getLayoutId(){
		return R.layout.launch_connexion_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The password is cleared each time the fragment resumes, so returning to it requires
		// typing it again.
		edtPassword.setText("");
	}

	protected void initContent(View view){
		edtLogin = view.findViewById(R.id.edt_login);
		edtPassword = view.findViewById(R.id.edt_login_mdp);
		((View) view.findViewById(R.id.txt_mdp_oublie)).setOnClickListener(v -> BrowserOpener.openToUri(view.getContext(), RCHttpRequestNew.SERVEUR_LICENCE +CommonsCore.getResourceString(getActivity(), R.string.site_forgotten_pwd)));
		edtPassword.setOnEditorActionListener((v, actionId, event) -> {
			if(KeyboardUtils.pressedEnter(actionId, event)){
				onTrySubscribeListener.onTrySubscribe();
			}
			// Returning true consumes every editor action, not only enter.
			return true;
		});
	}


	public void trySubscribe(Activity activity){
		Log_Dev.init.i(LaunchConnexionFragment.class, "trySuscribe", "Connection...");
		// Both fields must be non-empty; whitespace-only input still passes this check.
		if(!edtLogin.getText().toString().equals("") && !edtPassword.getText().toString().equals("")) {
			KeyboardUtils.hideKeyboard(activity);
			// With a stored ID_TERMINAL above zero the login task runs at once; otherwise
			// LMBCreateTerminalTask runs first and terminalCreationListener starts the login after
			// it.
			if(0L < MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL).longValue()){
				// The activity is cast to OnConnectResultListener, so a host not implementing it
				// throws here.
				new LMBMatchClientTask(edtLogin.getText().toString(), edtPassword.getText().toString(), true, (LMBMatchClientTask.OnConnectResultListener) activity).execute();
			}else {
				new LMBCreateTerminalTask(activity, terminalCreationListener).execute();
			}
		}
		else{
			Toast.makeText(activity, CommonsCore.getResourceString(activity, R.string.identifiants_vide), Toast.LENGTH_LONG).show();
			Log_Dev.init.i(LaunchConnexionFragment.class, "trySuscribe", "Manque d'infos");
			// After the toast, onFailSubscribe reports the failure to the host.
			onTrySubscribeListener.onFailSubscribe();
		}
	}

	/**
	 * Both failure callbacks report to the host through onFailSubscribe, guarded against a
	 * listener that is not set.
	 */
	private final LMBCreateTerminalTask.CreateTerminalListener terminalCreationListener = new LMBCreateTerminalTask.CreateTerminalListener() {
		@Override
		public void onFailNoConnection() {
			Log_Dev.init.i(LaunchConnexionFragment.class, "terminalCreationListener.onFailNoConnection", "Connection impossible");
			if(onTrySubscribeListener != null) {
				onTrySubscribeListener.onFailSubscribe();
			}
		}

		@Override
		public void onTerminalCreated() {
			Log_Dev.init.i(LaunchConnexionFragment.class, "terminalCreationListener.onTerminalCreated", "Terminal créée");
			// Uses getActivity() here because creation completes later; if the fragment is no longer
			// attached the login is skipped, and the host must implement the connect listener.
			Activity activity = getActivity();
			if(activity == null){
				return;
			}
			new LMBMatchClientTask(edtLogin.getText().toString(), edtPassword.getText().toString(), true, (LMBMatchClientTask.OnConnectResultListener) activity).execute();
		}

		@Override
		public void onFailed() {
			Log_Dev.init.i(LaunchConnexionFragment.class, "terminalCreationListener.onFailNoConnection", "Echec");
			if(onTrySubscribeListener != null) {
				onTrySubscribeListener.onFailSubscribe();
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnTrySubscribeListener, or attaching throws
		// ClassCastException.
		onTrySubscribeListener = (OnTrySubscribeListener) context;
	}

	public interface OnTrySubscribeListener {
		void onTrySubscribe();
		void onFailSubscribe();
	}
}
