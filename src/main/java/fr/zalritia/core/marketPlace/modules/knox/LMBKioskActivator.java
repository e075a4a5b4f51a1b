/*
 * Moves a Samsung device into or out of kiosk mode step by step, keeping all progress in static
 * fields shared by the static methods and by the receivers that call back into them. init must run
 * first, because without a stored context the license callbacks and enable return early and
 * isActivated reports false. switchMode stores the keys, listener and activity and then calls
 * enable or disable. enable does one missing step per call (device admin, ELM license, Knox
 * license, lockdown), and each step's callback calls enable again. The kiosk-mode result broadcast
 * lands in onReceive, which reports to the listener and restarts the app.
 */
package fr.zalritia.core.marketPlace.modules.knox;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.ModuleKnox;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.ArrayList;
import java.util.List;

public class LMBKioskActivator extends BroadcastReceiver {
    private static final String TAG = "LMBKioskActivator";
    /**
     * Receives the outcome of switchMode: onError with a license error code, 601 or 602, or
     * onActivated with true after kiosk mode was enabled and false after it was disabled.
     */
    public interface ModuleKioskActivationListener{
        void onError(int codeErreur);
        void onActivated(boolean mode);
    }

    /**
     * Handles created lazily and cached by the getter helpers below; each is built from the first
     * context it is given.
     */
    private static DevicePolicyManager dpm;
    private static ComponentName deviceAdmin;
    private static EnterpriseDeviceManager edm;
    private static EnterpriseLicenseManager elm;
    private static KnoxEnterpriseLicenseManager klm;
    /**
     * License keys captured by switchMode; enable passes them to the license managers, so
     * switchMode must run before any license step.
     */
    private static String ELMKey;
    private static String KnoxKey;
    private static String packageName;
    /**
     * Set once by init and used as the "initialised" check; it stays null on emulators and
     * non-Samsung devices, which turns most methods into no-ops.
     */
    private static Context context;
    private static ActivityListenable activity;

    /**
     * Persisted through MappingManager, so a license activated in an earlier run is not requested
     * again; loaded in init and set true by the license callbacks, while an admin refusal clears
     * the ELM flag in memory only.
     */
    private static boolean elmLicenseActivated;
    private static boolean knoxLicenseActivated;

    /**
     * Null until isSamsung has probed once; after that it holds the cached answer.
     */
    private static Boolean isSamsung = null;

    /**
     * Set by enable and cleared only by restartApp.
     */
    private static boolean isActivating = false;

    /**
     * Returns without storing the context when already initialised, on an emulator, or when the
     * license-manager probe fails, so every later guard sees an uninitialised class.
     */
    public static void init(Context ctx){
        if(context != null){//Déjà initialisé
            return;
        }
        if(AndroidUtils.isEmulator()){// Pas de kiosk mode en émulation
            return;
        }
        if(!isSamsung()){//Pas de kioskModeSur un device non-samsung
            return;
        }
        context = ctx;
        packageName = context.getPackageName();
        elmLicenseActivated = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ELM_LICENSE_ACTIVATED);
        knoxLicenseActivated = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_KNOX_LICENSE_ACTIVATED);
    }

    /**
     * Probes once by asking for the enterprise license manager; any exception marks the device as
     * non-Samsung, and the answer is cached for the process.
     */
    public static boolean isSamsung(){
        if(isSamsung == null){
            try {
                EnterpriseLicenseManager.getInstance(context);
                isSamsung = true;
            } catch (Exception e) {
                isSamsung = false;
            }
        }
        return isSamsung;
    }

    public static boolean isActivated(){
        if(context == null){
            return false;
        }
        // All four must hold: admin active, both stored license flags true, and kiosk mode
        // currently enabled.
        return getDPM().isAdminActive(getDA()) && knoxLicenseActivated && elmLicenseActivated && KioskMode.getInstance(context).isKioskModeEnabled();
    }

    public static boolean isActivating() {
        return isActivating;
    }

    /**
     * Resumes the chain once admin is granted; enable then moves on to the ELM license step.
     */
    public static void onAdminEnabled(){
        Log_Dev.general.i(LMBKioskActivator.class, "onAdminEnabled");
        enable();
    }

    public static void onAdminDisabled(){}

    /**
     * Ignored before init; otherwise the flag is stored in memory and persisted, then enable
     * continues with the Knox license step.
     */
    public static void onELMLicenseActivated(){
        Log_Dev.general.i(LMBKioskActivator.class, "onELMLicenseActivated "+context);
        if(context == null){
            return;
        }
        elmLicenseActivated = true;
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ROVERCASH_ELM_LICENSE_ACTIVATED, true);
        enable();
    }

    /**
     * Both license failures go through cancel, which passes the raw license error code to the
     * listener.
     */
    public static void onELMLicenseError(int errorCode){
        Log_Dev.general.i(LMBKioskActivator.class, "onELMLicenseError");
        cancel(errorCode);
    }

    public static void onKnoxLicenceActivated(){
        Log_Dev.general.i(LMBKioskActivator.class, "onKnoxLicenseActivated");
        if(context == null){
            return;
        }
        knoxLicenseActivated = true;
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.ROVERCASH_KNOX_LICENSE_ACTIVATED, true);
        enable();
    }

    public static void onKnoxLicenseError(int errorCode){
        Log_Dev.general.i(LMBKioskActivator.class, "onKnoxLicenseError");
        cancel(errorCode);
    }

    /**
     * Single pending listener; every path that notifies it clears it afterwards, so one switchMode
     * gets at most one result.
     */
    private static ModuleKioskActivationListener moduleKioskActivationListener;
    /**
     * Request code matched by the result handler registered in openDeviceAdmin.
     */
    private static final int REQUEST_ADMIN = 45646;
    private static final int ERROR_EXCEPTION_SWITCH_PERMISSIONS = 601;
    private static final int ERROR_USER_DISAGREE_ADMIN = 602;

    /**
     * Reports the error once, then withdraws device admin if it is active, so the next enable
     * starts again at the admin prompt.
     */
    private static void cancel(int errorCode){
        if(moduleKioskActivationListener != null){
            moduleKioskActivationListener.onError(errorCode);
            moduleKioskActivationListener = null;
        }
        if(getDPM().isAdminActive(getDA())) {
            getDPM(context).removeActiveAdmin(getDA(context));
        }
    }

    /**
     * Stores what the later steps need, then toggles: an activated device is unlocked through
     * disable, otherwise enable starts or resumes the chain.
     */
    public static void switchMode(ActivityListenable activity, ModuleKnox moduleKnox, ModuleKioskActivationListener moduleKioskActivationListener){
        ELMKey = moduleKnox.getCodeLicence();
        KnoxKey = moduleKnox.getCodeKnox();
        LMBKioskActivator.moduleKioskActivationListener = moduleKioskActivationListener;
        LMBKioskActivator.activity = activity;
        if(isActivated()){
            disable();
        }else{
            enable();
        }
    }

    /**
     * Each call does only the first missing step and returns; onAdminEnabled and the license
     * receivers call it again. Example: admin active, ELM flag true, Knox flag false, so only
     * getKLM().activateLicense runs and KnoxLicenseReceiver resumes the chain.
     */
    private static void enable(){
        Log_Dev.general.i(LMBKioskActivator.class, "enable", getDPM().isAdminActive(getDA())+" "+elmLicenseActivated+" "+knoxLicenseActivated);
        if(context == null || activity == null){
            return;
        }
        isActivating = true;
        if(!getDPM().isAdminActive(getDA())){
            openDeviceAdmin();
        }else if(!elmLicenseActivated){
            Log_Dev.general.i(LMBKioskActivator.class, "enable", "activateElmLicence "+ELMKey);
            getELM().activateLicense(ELMKey);
        }else if(!knoxLicenseActivated){
            Log_Dev.general.i(LMBKioskActivator.class, "enable", "activateKnoxLicence "+KnoxKey);
            getKLM().activateLicense(KnoxKey);
        }else{
            // All prerequisites are met, so the device is locked down; any exception reports 601
            // and withdraws admin.
            try {
                switchPermissions(false);
            } catch (Exception e) {
                Log_Dev.general.e(LMBKioskActivator.class, "enable", e);
                cancel(ERROR_EXCEPTION_SWITCH_PERMISSIONS);
            }
        }
    }

    /**
     * Unlocking needs no license step, only the stored context and activity.
     */
    private static void disable(){
        Log_Dev.general.i(LMBKioskActivator.class, "disable", context+" "+activity);
        if(context == null || activity == null) {
            return;
        }
        try {
            switchPermissions(true);
        } catch (Exception e) {
            Log_Dev.general.e(LMBKioskActivator.class, "disable", e);
            cancel(ERROR_EXCEPTION_SWITCH_PERMISSIONS);
        }
    }

    /**
     * With mode true, it allows the listed keys, multi-window, activation lock, status bar
     * expansion and camera and turns kiosk mode off; with false it blocks them and turns kiosk
     * mode on. Kiosk mode changes only when its current state differs.
     */
    private static void switchPermissions(boolean mode){
        Log_Dev.general.i(LMBKioskActivator.class, "switchPermissions", mode+"");
        KioskMode km = KioskMode.getInstance(context);
        List<Integer> keysToBlock = new ArrayList<>();
        // The whole list is allowed or blocked together in one allowHardwareKeys call.
        keysToBlock.add(3);
        keysToBlock.add(187);
        keysToBlock.add(171);

        keysToBlock.add(231);
        keysToBlock.add(5);
        keysToBlock.add(27);
        keysToBlock.add(122);
        keysToBlock.add(176);
        keysToBlock.add(82);
        keysToBlock.add(84);
        try {

            km.allowHardwareKeys(keysToBlock, mode);
            km.allowMultiWindowMode(mode);
            km.clearAllNotifications();
            // NoSuchMethodError is an Error, not an Exception, so this inner catch is what lets a
            // runtime without allowEdgeScreen carry on with the lockdown.
            try{
                km.allowEdgeScreen(31, mode);
            }catch (NoSuchMethodError e){
                Log_Dev.general.e(LMBKioskActivator.class, "switchPermissions", e);
            }
        } catch (Exception e) {
            Log_Dev.general.e(LMBKioskActivator.class, "switchPermissions", e);
            cancel(ERROR_EXCEPTION_SWITCH_PERMISSIONS);
            return;
        }

        // These calls sit outside the try, so an exception from them reaches enable or disable,
        // which also cancel with 601.
        RestrictionPolicy rp = getEDM().getRestrictionPolicy();
        rp.allowActivationLock(mode);

        rp.allowStatusBarExpansion(mode);

        rp.setCameraState(mode);

        if(!mode && !km.isKioskModeEnabled()){
            km.enableKioskMode();
        }else if(mode && km.isKioskModeEnabled()){
            km.disableKioskMode();
        }
    }

    /**
     * Returns null before init or when the manager cannot be obtained; after the first success the
     * instance is cached.
     */
    private static EnterpriseLicenseManager getELM(){
        if(context == null) {
            return null;
        }
        try {
            if(elm == null) {
                elm = EnterpriseLicenseManager.getInstance(context);
            }
            return elm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static KnoxEnterpriseLicenseManager getKLM(){
        if(context == null) {
            return null;
        }
        try {
            if(klm == null) {
                klm = KnoxEnterpriseLicenseManager.getInstance(context);
            }
            return klm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ComponentName getDA(){return getDA(context);}
    /**
     * The admin component always names LMBAdminReceiver and is cached from the first non-null
     * context.
     */
    private static ComponentName getDA(Context ctx){
        if(ctx == null) {
            return null;
        }
        try {
            if(deviceAdmin == null) {
                deviceAdmin = new ComponentName(ctx, LMBAdminReceiver.class);
            }
            return deviceAdmin;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static DevicePolicyManager getDPM(){return getDPM(context);}
    private static DevicePolicyManager getDPM(Context ctx){
        if(ctx == null) {
            return null;
        }
        try {
            if(dpm == null) {
                dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            return dpm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static EnterpriseDeviceManager getEDM(){return getEDM(context);}
    private static EnterpriseDeviceManager getEDM(Context ctx){
        if(ctx == null) {
            return null;
        }
        try {
            if(edm == null) {
                edm = new EnterpriseDeviceManager(ctx);
            }
            return edm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the system prompt to grant device admin and registers a result listener on the
     * activity. A refusal clears the in-memory ELM flag and reports 602; an acceptance is not
     * handled here, and the chain resumes through onAdminEnabled.
     */
    private static void openDeviceAdmin(){
        if(context == null || activity == null){
            return;
        }
        Intent intentAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intentAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getDA());
        activity.getActivity().startActivityForResult(intentAdmin, REQUEST_ADMIN);
        ActivityListener listener = new ActivityListener();
        listener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int code, int result, Intent data) {
                if(code == REQUEST_ADMIN){
                    if(result != Activity.RESULT_OK){//User refuse admin
                        elmLicenseActivated = false;
                        if(moduleKioskActivationListener != null){
                            moduleKioskActivationListener.onError(ERROR_USER_DISAGREE_ADMIN);
                            moduleKioskActivationListener = null;
                        }
                    }
                }
                return false;
            }
        });
        activity.addActivityListener(listener);
    }

    /**
     * Clears isActivating even when ctx is null, then relaunches the app's launch activity using
     * the package name stored by init.
     */
    public static void restartApp(Context ctx){
        isActivating = false;
        if(ctx == null){
            return;
        }
        Intent mStartActivity = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        ctx.startActivity(mStartActivity);
    }


    /**
     * Handles the kiosk-mode result broadcasts: enabling adds a home shortcut and reports true;
     * disabling removes the shortcut, withdraws admin and reports false. Both then restart the
     * app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        EnterpriseDeviceManager edm = new EnterpriseDeviceManager(context);
        ApplicationPolicy appPolicy = edm.getApplicationPolicy();
        if("edm.intent.action.enable.kiosk.mode.result".equals(intent.getAction())){
            appPolicy.addHomeShortcut(context.getPackageName(), null);
            if(moduleKioskActivationListener != null){
                moduleKioskActivationListener.onActivated(true);
                moduleKioskActivationListener = null;
            }
            CommonsCore.restartApp(context);
        }else if("edm.intent.action.disable.kiosk.mode.result".equals(intent.getAction())){
            appPolicy.deleteHomeShortcut(context.getPackageName(), null);
            // Admin is withdrawn only once kiosk mode is off, so the next activation prompts for
            // admin again.
            getDPM(context).removeActiveAdmin(getDA(context));
            if(moduleKioskActivationListener != null){
                moduleKioskActivationListener.onActivated(false);
                moduleKioskActivationListener = null;
            }
            CommonsCore.restartApp(context);
        }
    }
}
