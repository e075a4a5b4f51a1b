/*
 * Drives the Knox kiosk module without showing an input form: opening the edition posts an empty
 * config to the marketplace API at once, and the reply decides what happens next. On "actif" 1 the
 * returned config is stored and, on a Samsung device, LMBKioskActivator switches the kiosk mode,
 * reporting back through the inner listener, which closes the progress popup and shows a success
 * or deactivation message. While the module is active, its one button runs the same switch call to
 * turn kiosk mode off. progressHUD is shared by the button, activateModule and the listener, so it
 * must be created before each switch starts.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.marketPlace.modules.ModuleKnox;
import fr.zalritia.core.marketPlace.modules.knox.LMBKioskActivator;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.activity.ActivityListenable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KnoxAdminView extends ModuleAdminView<ModuleKnox> {

	/**
	 * Field of the API reply that carries the reason code when "actif" is not 1.
	 */
	private static final String ERROR_KEY = "ref_message";

	private static final String ERROR_NO_LICENCE = "NO_LICENCE";
	private static final String ERROR_LICENCE_EXPIRED = "LICENCE_EXPIRED";

	/**
	 * A new popup is made before each kiosk switch, and the listener's callbacks dismiss it, so it
	 * must exist before they run.
	 */
	private LMBSVProgressHUD progressHUD;


	public KnoxAdminView(Activity _activity, LinearLayout _admincontainer, CloseAdminListener closeAdminListener) {
		super(_activity, _admincontainer, LMBModule.RefModules.knox, closeAdminListener);
	}

	@Override
	protected List<ModuleData> getModulesDatas() {
		return new ArrayList<>();
	}

	@Override
	protected String getValidationModuleBoutonLib() {
		return activity.getResources().getString(R.string.module_knox_validate_bouton_lib);
	}

	@Override
	protected List<ModuleButonAction> getButonAction(final ModuleKnox mod) {
		List<ModuleButonAction> actions = new ArrayList<>();
		// Deactivation passes the current module to switchMode; the listener then records whatever
		// state is reported and shows the matching message.
		ModuleButonAction desactiveAction = new ModuleButonAction(activity.getResources().getString(R.string.modules_unactive), R.color.red, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.knox_disactivation));
				progressHUD.showInView();

				ModuleKioskActivationListener moduleKioskActivationListener = new ModuleKioskActivationListener(mod);
				// The cast needs the hosting activity to implement ActivityListenable, otherwise a
				// ClassCastException is thrown.
				LMBKioskActivator.switchMode((ActivityListenable) activity, mod, moduleKioskActivationListener);
			}
		});
		actions.add(desactiveAction);
		return actions;
	}

	@Override
	protected void launchEditionView(ModuleKnox mod) {
		// Replaces the base form: a fresh config with an empty JSON body is posted right away with
		// the terminal id, and responseListener passes a 200 reply to manageResponse below.
		mkpConfig = new MarketplaceConfig(mkpModule.getKeyValue(), new JSONObject());
		new RCHttpRequestNew(mkpConfig.getApi(), responseListener)
				.setClientRCAuth()
				.addParams("id_terminal", GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)))
				.executePost(mkpConfig.getBody().toString());
	}

	@Override
	protected void manageResponse(HttpResponseNew httpResponse) {
		JSONObject response = httpResponse.body;
		// Example: {"actif":1,"config":{...}} stores the config and activates it;
		// {"actif":0,"ref_message":"NO_LICENCE"} shows the no-licence message. Keys are compared
		// ignoring case, and any other key shows the popup with an empty message.
		int actif = GetterUtil.getInt(response, "actif");
		if(actif == 1) {
			JSONObject config = GetterUtil.getJson(response, "config");
			mkpConfig.setConfifs(config);
			activateModule(mkpConfig);
		}else{
			String key = GetterUtil.getString(response, ERROR_KEY);
			String error = "";
			if(key.equalsIgnoreCase(ERROR_LICENCE_EXPIRED)){
				error = activity.getResources().getString(R.string.module_knox_error_licence_expired);
			}else if(key.equalsIgnoreCase(ERROR_NO_LICENCE)){
				error = activity.getResources().getString(R.string.module_knox_error_no_licence);
			}
			MessagePopupNice.show(activity, error, activity.getResources().getString(R.string.knox_lib_module));
		}
	}

	@Override
	protected void activateModule(MarketplaceConfig config) {
		// Only when isSamsung is true is the config saved and the switch started; otherwise an
		// error popup is shown and nothing is stored.
		if(LMBKioskActivator.isSamsung()) {
			mkpConfig.save();
			// The module is built from the new config so the listener has an object on which to
			// set the active flag.
			final ModuleKnox mod = new ModuleKnox(config);
			progressHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.knox_activation));
			progressHUD.showInView();

			ModuleKioskActivationListener moduleKioskActivationListener = new ModuleKioskActivationListener(mod);
			LMBKioskActivator.switchMode((ActivityListenable) activity, mod, moduleKioskActivationListener);
		}else{
			MessagePopupNice.show(activity, activity.getResources().getString(R.string.modules_knox_error_message),
					activity.getResources().getString(R.string.error));
		}
	}


	/**
	 * Receives the result of a kiosk switch; mod is the module whose active flag it updates.
	 */
	private class ModuleKioskActivationListener implements LMBKioskActivator.ModuleKioskActivationListener {
		private ModuleKnox mod;

		ModuleKioskActivationListener(ModuleKnox mod) {
			this.mod = mod;
		}

		@Override
		public void onActivated(boolean activated) {
			progressHUD.dismiss();
			// The reported state is stored before the message is chosen; both messages close the
			// admin screen through closeAdminListener when their popup closes.
			mod.setActif(activated);
			if(activated) {
				showSuccessMessage();
			}else{
				showDesactivationMessage();
			}
		}

		@Override
		public void onError(int code) {
			progressHUD.dismiss();
			// On any error the stored marketplace config is deleted; only code 201 shows a popup,
			// other codes show nothing.
			QueryExecutor.delete(mkpConfig);
			if (code == 201) {
				MessagePopupNice.show(activity, activity.getResources().getString(R.string.modules_knox_activation_error),
						activity.getResources().getString(R.string.error));
			}
		}
	}
}
