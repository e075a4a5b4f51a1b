/*
 * Base for the per-module admin screens drawn inside a container layout. launchAdmin chooses
 * between a locked message, an edition form for a module not yet present that can be added
 * locally, and a display view of an existing module; showAdminView builds that screen from
 * getModulesDatas and the button list. Validating the form posts mkpConfig to the module's API
 * with the terminal id, and a 200 reply goes to manageResponse, which by default saves the config
 * and calls the subclass's activateModule. mkpConfig is shared state: set in showAdminView,
 * replaced by the adapter's edited config on validation, then read by postSave and manageResponse.
 */
package fr.zalritia.commons.activities.modules;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.componants.TextViewColored;
import fr.zalritia.commons.popup.AlertTimePopupBlack;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.marketPlace.MarketplaceConfig;
import fr.zalritia.core.marketPlace.MarketplaceModule;
import fr.zalritia.core.marketPlace.modules.LMBModule;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ModuleAdminView<MOD extends LMBModule> {

    /**
     * Returns null for a module ref with no admin screen, so callers must check the result before
     * calling launchAdmin.
     */
    public static ModuleAdminView getAdminFor(Activity _activity, LinearLayout _admincontainer, MarketplaceModule mkpMod, CloseAdminListener closeAdminListener) {
        LMBModule.RefModules refModule = mkpMod.getRefModule();
        switch (refModule) {
            case knox:
                return new KnoxAdminView(_activity, _admincontainer, closeAdminListener);
            case smile_and_pay:
                return new NorvaTecAdmin(_activity, _admincontainer, closeAdminListener);
            case ak_cuisine:
            case ak_pad:
                return new AKModulesAdminView(_activity, _admincontainer, refModule, closeAdminListener);
            default:
                return null;
        }
    }

    public interface CloseAdminListener {
        void onClose();
    }

    private CloseAdminListener closeAdminListener;
    protected LinearLayout adminContainer;
    protected Activity activity;
    protected LMBModule.RefModules ref;
    protected MarketplaceModule mkpModule;
    protected MarketplaceConfig mkpConfig;
    /**
     * Network failures and non-200 replies both show a toast with the code; only a 200 reaches
     * manageResponse.
     */
    protected httpResponseListenerNew responseListener = new httpResponseListenerNew() {
        @Override
        public void onFailed(int code, String reason) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.error_occured_s, GetterUtil.getString(code)),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(HttpResponseNew httpResponse) {
            if (httpResponse.code == 200) {
                manageResponse(httpResponse);
            } else {
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.error_occured_s, GetterUtil.getString(httpResponse.code)),
                        Toast.LENGTH_LONG).show();
            }

        }
    };

    public ModuleAdminView(Activity _activity, LinearLayout _admincontainer, LMBModule.RefModules ref, CloseAdminListener closeAdminListener) {
        this.activity = _activity;
        this.adminContainer = _admincontainer;
        this.ref = ref;
        this.closeAdminListener = closeAdminListener;
        // Loads the marketplace module row whose ref_mkp_module equals the ref name;
        // sqlEscapeString quotes the name as an SQL string literal.
        this.mkpModule = (MarketplaceModule) UIFront.get(new LMBSimpleSelect(MarketplaceModule.class,
                "ref_mkp_module" +
                        " = " + DatabaseUtils.sqlEscapeString(ref.toString())), false);
    }

    /**
     * Clears the container first, so only one screen is shown in it at a time.
     */
    public void setCurrentView(View _view) {
        adminContainer.removeAllViews();
        adminContainer.addView(_view);
    }


    /**
     * Used by the Activate button: forwards the module's stored config to the subclass's abstract
     * overload.
     */
    private void activateModule(MOD moduleToactivate) {
        activateModule(moduleToactivate.getMkpConfigs());
    }

    protected abstract void activateModule(MarketplaceConfig mkpConfig);

    public void launchAdmin() {
        if (adminContainer != null) {
            adminContainer.removeAllViews();
        }
        // Three outcomes: no module and ref.canBeLocallyAdded gives an edition form with a null
        // module, no module otherwise shows the locked message, and an existing module shows its
        // admin view.
        if (!mkpModule.exist()) {
            if (ref.canBeLocallyAdded()) {
                launchEditionView((MOD)null);
            } else {
                showLockedWindow();
            }
        } else {
            launchAdminView((MOD) LMBModule.getModule(ref));
        }
    }

    /**
     * Subclasses may override this to skip the form, as KnoxAdminView does.
     */
    protected void launchEditionView(MOD moduleToset) {
        showAdminView(moduleToset, true);

    }

    protected void launchAdminView(MOD moduleToset) {
        showAdminView(moduleToset, false);
    }


    private void showAdminView(final MOD mod, boolean isEdition) {
        View view = activity.getLayoutInflater().inflate(R.layout.admin_module_edition, null, false);
        ListView lv = view.findViewById(R.id.admin_modules_edition_list);
        lv.setItemsCanFocus(true);

        // With no module, a new config with an empty JSON object is tied to the marketplace
        // module's key; otherwise the module's own config is shown or edited.
        mkpConfig = (mod == null) ? new MarketplaceConfig(mkpModule.getKeyValue(), new JSONObject()) : mod.getMkpConfigs();

        List<ModuleData> modul_datas = getModulesDatas();

        List<ModuleButonAction> butonActions = new ArrayList<>();

        // An empty field list hides the list area, and in edition mode it also means no validate
        // button is added.
        if (modul_datas.isEmpty()) {
            view.findViewById(R.id.list_module_data_container).setVisibility(View.GONE);
        } else {
            // In display mode the adapter leaves out fields whose show flag is false.
            final ModuleEditionAdapter adapter = new ModuleEditionAdapter(activity, getModulesDatas(), mkpConfig, isEdition);
            lv.setAdapter(adapter);
            if (isEdition) {
                view.findViewById(R.id.admin_module_edition_msg).setVisibility(View.VISIBLE);
                butonActions.add(new ModuleButonAction(getValidationModuleBoutonLib(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
                        // The keyboard is hidden first; without network the save is refused before
                        // the adapter's values are copied into mkpConfig.
                        if (!CommonsCore.isNetworkAvailable(activity)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.action_need_internet), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Takes the config holding the typed values; fields left untouched keep
                        // the value the adapter read when it drew their line.
                        mkpConfig = adapter.getMarketPlaceConfigs();
                        postSave();
                    }
                }));
            }
        }

        UiUtils.setListViewHeightBasedOnChildren(lv);
        // In display mode mod must be non-null: an active module gets the subclass's buttons,
        // which replace the list, and an inactive one gets a single Activate button.
        if(!isEdition){
            if(mod.isActif()){
               butonActions = getButonAction(mod);
            }else{
                butonActions.add(new ModuleButonAction(activity.getResources().getString(R.string.modules_activat), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activateModule(mod);
                    }
                }));
            }
        }
        LinearLayout buton_container = view.findViewById(R.id.module_admin_buton_container);
        buton_container.removeAllViews();
        // Buttons are drawn in list order, under the form.
        for (ModuleButonAction action : butonActions) {
            buton_container.addView(action.generateView());
        }

        setCurrentView(view);
    }

    /**
     * One button below the form: a label, a colour resource id and a click action; the
     * two-argument constructor takes its colour from RCCommons.getColor().
     */
    class ModuleButonAction {
        String title;
        int colorId;
        View.OnClickListener listener;

        ModuleButonAction(String _title, View.OnClickListener _listener){
            this(_title, RCCommons.getColor(), _listener);
        }

        ModuleButonAction(String _title, int _colorId, View.OnClickListener _listener){
            this.title = _title;
            this.colorId = _colorId;
            this.listener = _listener;
        }

        View generateView(){
            View view = activity.getLayoutInflater().inflate(R.layout.admin_button_action_line,
                    null, false);
            TextViewColored buton = view.findViewById(R.id.module_line_buton);
            buton.setSolidColor(colorId);
            buton.setText(title);
            buton.setOnClickListener(listener);
            return view;
        }
    }

    protected abstract List<ModuleButonAction> getButonAction(final MOD mod);

    protected abstract List<ModuleData> getModulesDatas();

    /**
     * Label of the validate button in edition mode; subclasses may override it.
     */
    protected String getValidationModuleBoutonLib() {
        return activity.getResources().getString(R.string.val);
    }

    private void showLockedWindow() {
        View view = activity.getLayoutInflater().inflate(R.layout.admin_module_locked_view, null, false);
        ((TextView) view.findViewById(R.id.module_locked_message)).setText(getLockedMessage());
        setCurrentView(view);
    }

    protected String getLockedMessage() {
        return activity.getResources().getString(R.string.modules_message_locked);
    }

    /**
     * Sends mkpConfig's body as the POST payload to its API, with client auth and the terminal id
     * as a parameter; the reply arrives through responseListener.
     */
    void postSave() {
        new RCHttpRequestNew(mkpConfig.getApi(), responseListener)
                .setClientRCAuth()
                .addParams("id_terminal", GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)))
                .executePost(mkpConfig.getBody().toString());
    }

    /**
     * Default handling of a 200 reply: save the config first, then let the subclass activate the
     * module from it.
     */
    protected void manageResponse(HttpResponseNew httpResponse) {
        mkpConfig.save();
        activateModule(mkpConfig);
    }

    /**
     * Shows the success popup and closes the admin screen through the listener once the popup
     * closes.
     */
    void showSuccessMessage() {
        AlertTimePopupBlack alert = new AlertTimePopupBlack(activity,
                ContextCompat.getDrawable(activity, R.drawable.checked_rounded_full_64),
                activity.getResources().getString(R.string.felicitations),
                activity.getResources().getString(R.string.modules_message_success), 2000);
        alert.setCloseListener(new AlertTimePopupBlack.ClosingListener() {
            @Override
            public void onClose() {
                closeAdminListener.onClose();
            }
        });
        alert.show();
    }

    /**
     * Same flow as the success popup, with the deactivation icon and texts.
     */
    void showDesactivationMessage() {
        AlertTimePopupBlack alert = new AlertTimePopupBlack(activity,
                ContextCompat.getDrawable(activity, R.drawable.cross_rounded_64),
                activity.getResources().getString(R.string.modules_desactivation),
                activity.getResources().getString(R.string.modules_desactivation_succed), 2000);
        alert.setCloseListener(new AlertTimePopupBlack.ClosingListener() {
            @Override
            public void onClose() {
                closeAdminListener.onClose();
            }
        });
        alert.show();
    }

}
