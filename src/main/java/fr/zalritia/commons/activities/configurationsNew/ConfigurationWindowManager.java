/*
 * Keeps configuration windows in slots indexed by depth and shows the current one through abstract
 * view hooks. setCurrentWindow destroys the window at the old depth, shows the new one, stores it
 * in its slot, rewires back, buttons and title, then reports EVENT_REFRESH_CONFIG_LIST to the
 * listener. Back asks the current window and, if it agrees, shows the window one level up. Refresh
 * codes are collected separately without duplicates.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurationWindowManager {
	protected LayoutInflater inflater;
	protected LinearLayout mainLayout;
	protected LinearLayout buttonsContainer;

	protected Activity activity;

	/**
	 * -1 means no window shown yet; getCurrentWindow, refreshCurrentWindow and onResume index with
	 * it, so they need a window set first.
	 */
	protected int currentProfondeur = -1;
	protected ViewGroup managerView;
	/**
	 * Five slots, so a window's depth must be from 0 to 4.
	 */
	protected ConfigurationWindow[] windows;
	private List<Integer> refreshCodes;

	public static final int EVENT_REFRESH_CONFIG_LIST = 120;
	private EventListener eventListener;

	public void setOnEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Sends the root window's title, so windows[0] must already be set.
	 */
	public void notifyEvent(int eventCode){
		if(eventListener != null){
			eventListener.notifyEvent(eventCode, GetterUtil.getString(windows[0].getLib()));
		}
	}



	/**
	 * initView runs from this constructor, so getManagerLayoutResId and initOtherContent are
	 * called before subclass field initialisers have run.
	 */
	public ConfigurationWindowManager(Activity activity, ViewGroup managerView) {
		this.activity = activity;
		this.managerView = managerView;
		this.managerView.addView(initView());
	}

	private View initView() {
		windows = new ConfigurationWindow[5];
		refreshCodes = new ArrayList<>();
		inflater = activity.getLayoutInflater();
		mainLayout = (LinearLayout) inflater.inflate(getManagerLayoutResId(), null,
				false);
		initOtherContent();
		return mainLayout;
	}

	protected abstract int getManagerLayoutResId();

	protected void initOtherContent(){

	};

	protected boolean menuAlwaysVisible(){
		return true;
	}

    public abstract void showButtons();

    public abstract void hideButtons();

	protected abstract void setTitle(String lib);

	protected abstract void setOnBackListener(View.OnClickListener onClickListener);

	protected abstract void addButtons(List<WindowManagerButton> wmButton);

	protected abstract void setCurrentView(ConfigurationWindow window, int profondeur);

	public ConfigurationWindow getCurrentWindow(){
    	return windows[currentProfondeur];
	}

	/**
	 * The window at the old depth is destroyed, not the one at the new depth. Going from depth 2
	 * to 1 destroys windows[2], which stays in its slot.
	 */
	public final void setCurrentWindow(ConfigurationWindow window){
		if(currentProfondeur != -1) {
			windows[currentProfondeur].onDestroy();
		}
		setCurrentView(window, window.getProfondeur());
		currentProfondeur = window.getProfondeur();

		windows[currentProfondeur] = window;
		setOnBackListener(onBackListener);
		addButtons(window.getButtons());
		setTitle(window.getLib());
		// Notified last, so the listener sees the new window already stored.
		notifyEvent(EVENT_REFRESH_CONFIG_LIST);
	}

	protected void showDefaut(){
		setCurrentWindow(windows[0]);
	}

	public void onResume(){
		if(windows != null) {
			ConfigurationWindow w = windows[currentProfondeur];
			if(w != null) {
				w.onResume();
			}
		}
	}

	/**
	 * @return true si le back est à porte, false sinon.
	 */
	public final boolean onBackPressed(){
		// Returns true when nothing is shown, or at depth 0 while the menu is always visible.
		// Otherwise it consumes the press. If goBack agrees, it shows the window one level up,
		// e.g. windows[1] from depth 2. At depth 0 it shows windows[0] again.
		if(currentProfondeur >= 0 && !(menuAlwaysVisible() && currentProfondeur == 0)) {
            if(windows[currentProfondeur].goBack()) {
				if(currentProfondeur - 1 >= 0 ) {
					setCurrentWindow(windows[currentProfondeur - 1]);
				} else {
					showDefaut();
				}
			}
			return false;
        }
		return true;
	}

    public void refreshCurrentWindow(int refreshCode) {
		windows[currentProfondeur].refresh(refreshCode);
    }

	/**
	 * Codes are kept once each, in first-reported order; getConfigRefreshCodes returns this same
	 * list.
	 */
	public void notifyConfigUpdate(int refreshCode) {
		if(!refreshCodes.contains(refreshCode)) {
			refreshCodes.add(refreshCode);
		}
	}

	public List<Integer> getConfigRefreshCodes(){
		return refreshCodes;
	}

	public interface EventListener{
		void notifyEvent(int eventCode, String name);
	}

	/**
	 * The back button hides the keyboard, then follows the same path as the system back and
	 * ignores its result.
	 */
	private View.OnClickListener onBackListener = new PerformedClickListener(Log_User.Element.CONFIGURATION_RETOUR) {
		@Override
		public void performClick(View v) {
			KeyboardUtils.hideKeyboard(activity);
			onBackPressed();
		}
	};


}
