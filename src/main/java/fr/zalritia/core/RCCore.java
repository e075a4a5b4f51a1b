/*
 * Holds the settings the app hands to the core (app key name, flavor, vendor-update callback) and
 * tracks the LMB sync state. Registering the first listener starts a main-thread poll every 2000
 * ms. Each poll recomputes the state from the active profile, the licence, network availability
 * and mapped variables. When the state differs, every registered listener is notified and then the
 * stored state is replaced. Polling stops at the first tick that finds the listener list empty.
 */
package fr.zalritia.core;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBState;
import fr.zalritia.core.connecteurs.esb2.state.LMBStateChangeListener;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe centrale gérant le lien entre le core et l'appli
 * Ne doit contenir que ce dont le core a besoin pour fonctionner et que l'application doit lui renseigner
 */
public class RCCore {

	/**
	 * Starts at NOT_CONNECTED_TO_INTERNET, so the first check that computes any other state fires
	 * a notification.
	 */
	private static LMBState 			STATE 							= LMBState.NOT_CONNECTED_TO_INTERNET;
	private static String 				mAppKeyName;
	private static OnUpdateVendeurListener 	onUpdateVendeurListener;
	/**
	 * Shared by register, unregister and the poll loop; whether it is empty decides if polling
	 * keeps going.
	 */
	private static List<LMBStateChangeListener> lmbStateChangeListeners = new ArrayList<>();
	private static final long 			STATE_CHECK_DELAY = 2000;
	public static String 				flavor 							= "";

	public static void setAppName(String name){
		mAppKeyName = name;
	}
	public static String getAppKeyName(){
		return mAppKeyName;
	}

	public static void setOnUpdateVendeurListener(OnUpdateVendeurListener listener){
		onUpdateVendeurListener = listener;
	}

	/**
	 * Lance un listener qui check régulierement si le lmbState a changé
	 */
	private static void startLMBStateChecking(){
		// Bound to the main looper, so checks and listener callbacks run on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkLMBState();
				// The runnable reposts itself only while listeners remain; once the list is empty
				// the loop ends, and only a registration that brings the size back to 1 starts it
				// again.
				if(!lmbStateChangeListeners.isEmpty()){
					handler.postDelayed(this, STATE_CHECK_DELAY);
				}
			}
		}, STATE_CHECK_DELAY);
	}

	/**
	 * With no active profile or a demo profile, nothing is computed and the state stays as is; a
	 * null APP_SYNC_MODE is logged and also leaves it unchanged. Test order matters: a licence
	 * that is not connected yields SYNCHRONISED whatever the network, no network yields
	 * NOT_CONNECTED_TO_INTERNET, and an unfinished slave sync yields SYNCHRONISING_NOT_BLOCKING
	 * before the sync mode is even looked at.
	 */
	public static void checkLMBState(){
		LMBState newState;
        RoverCashProfile profileActif = ProfileHolder.getInstance().getActiveProfile();
        if(profileActif != null && !profileActif.isDemo()) {
			String syncMode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.APP_SYNC_MODE);
			if(syncMode == null){
				Log_Dev.general.e(RCCore.class, "checkLMBState", "La variable APP_SYNC_MODE est nulle!");
				return;
			}

			if (!RoverCashLicense.getInstance().isLicenseConnected()) {
				newState = LMBState.SYNCHRONISED;
			}else if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
				newState = LMBState.NOT_CONNECTED_TO_INTERNET;
			}else if (!MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.SYNCHRO_ESCLAVE_FINISH)) {
				newState = LMBState.SYNCHRONISING_NOT_BLOCKING;
			}else if ("app_sync_mode_synchronising_blocking".matches(syncMode)) {
				newState = LMBState.SYNCHRONISING_BLOCKING;
			}else if ("app_sync_mode_synchronising_not_blocking".matches(syncMode)) {
				newState = LMBState.SYNCHRONISING_NOT_BLOCKING;
			}else if ("app_sync_mode_synchronised".matches(syncMode)) {
				newState = LMBState.SYNCHRONISED;
			}else{
				newState = LMBState.NOT_CONNECTED_TO_INTERNET;
			}

			if (STATE != newState) {
				notifyLMBStateChanged(STATE, newState);
			}
		}
	}

	private static void notifyLMBStateChanged(LMBState oldState, LMBState newState){
		for(LMBStateChangeListener listener : lmbStateChangeListeners){
			listener.onLMBStateChanged(oldState, newState);
		}
		// Assigned after the callbacks, so getLMBState called from inside a listener still returns
		// the old state.
		STATE = newState;
	}

	public static void registerStateChangeListener(LMBStateChangeListener listener){
		if(!lmbStateChangeListeners.contains(listener)){
			lmbStateChangeListeners.add(listener);
		}
		// Size 1 means the list was empty before this call, so the single polling loop is started
		// here.
		if(lmbStateChangeListeners.size() == 1){
			startLMBStateChecking();
		}
	}

	public static void unregisterStateChangeListener(LMBStateChangeListener listener){
		lmbStateChangeListeners.remove(listener);
	}

	public static LMBState getLMBState(){
		return STATE;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public static void onUpdateVendeur(){
		if(onUpdateVendeurListener != null){
			onUpdateVendeurListener.onUpdateVendeur();
		}
	}


	public interface OnUpdateVendeurListener{
		void onUpdateVendeur();
	}
}
