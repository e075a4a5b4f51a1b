/*
 * Abstract base for the login screen. The static open method restarts the app's task on the login
 * activity class supplied by ActivityBridge. On creation the activity shows an empty layout, and
 * 500 ms later it builds the real content, warns if the canal was reset, checks the back-office
 * version and starts the SSO login. The SSO callbacks are forwarded to loginComponent, which is
 * created only in logWithSSO. Subclasses supply the layout, the container and the component.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.StringsUtils;

public abstract class LoginActivity extends RCActivity {

    /**
     * Returns false without starting anything when the caller is already the login activity.
     * Otherwise the clear-task flags make the login screen the only activity in its task.
     */
    public static boolean open(Activity activity) {
        Class loginActivity = ActivityBridge.getInstance().getLoginActivity();
        if (activity.getClass() == loginActivity) return false;
        Intent intent = new Intent(activity, loginActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        return true;
    }

    protected LMBSVProgressHUD progressHUD;
    protected LoginComponent loginComponent;

    @Override
    protected boolean vendeurHasToBeLogged() {
        // The login screen itself must open without a logged-in vendor.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        CommonsCore.keedAlive(this);

        // The empty layout stays up for 500 ms before initContent replaces it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initContent();
            }
        }, 500);
    }

    protected void initContent() {
        setContentView(getResLayoutId());
        checkCanal();
        initLMBVersion();
        // loginComponent is assigned only in logWithSSO, so the other callbacks rely on logWithSSO
        // having run before them.
        ServiceSSO.getService().login(getActivity(), new ServiceSSO.ConnectVendeurListener() {

            @Override
            public void onVendeurConnected(LMBVendeur vendeur) {
                loginComponent.onVendeurConnected(vendeur);
            }

            @Override
            public void onVendeurNoFound() {
                loginComponent.onVendeurNoFound();
            }

            @Override
            public void logWithSSO(boolean needLogin) {
                LinearLayout container = getLoginContainer();
                // Each call builds a new component and replaces any previous login view in the
                // container.
                loginComponent = getLoginComponent(needLogin);
                container.removeAllViews();
                final View loginView = loginComponent.getView();
                loginView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                container.addView(loginView);
                onBindView(needLogin);
            }

            @Override
            public void onSSOError() {
                loginComponent.onSSOError();
            }

            @Override
            public void onNoConnexion() {
                loginComponent.onNoConnexion();
            }
        });

    }

    @LayoutRes
    protected abstract int getResLayoutId();
    protected abstract LinearLayout getLoginContainer();
    protected abstract LoginComponent getLoginComponent(boolean needLogin);
    /**
     * Empty by default; subclasses may override it to adjust views after the component is
     * attached.
     */
    protected void onBindView(boolean needLogin){ /* Override eventuel */ };

    protected void checkCanal(){
        // The popup text depends on the active profile: canal_has_been_reseted for an LMB profile,
        // presta_has_been_reseted otherwise.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CANAL_HAS_BEEN_RESETED)){
            MessagePopupNice.show(LoginActivity.this, getResources().getString(ProfileHolder.isActiveProfileLMB()?R.string.canal_has_been_reseted:R.string.presta_has_been_reseted), getResources().getString(R.string.warning));
        }
    }

    @Override
    protected boolean executeOnBackPressed() {
        // Back closes the whole app instead of going to a previous screen; returning true marks
        // the event as handled.
        CommonsCore.closeApp(this);
        return true;
    }

    protected void initLMBVersion() {
        LMBVersionning.getLMBVersion(new LMBVersionning.LMBVersionReceiveListener() {
            @Override
            public void onFail() {
                Log_Dev.general.d(LoginActivity.class, "initLMBVersion#onFail", "Echec de la tâche de récupération de la version LMB");
            }

            @Override
            public void onLicenceReceived(LMBVersionning.Version version) {
                // Versions whose string starts with "7." or "8.00" get a toast in French. For
                // example, "8.00.4" matches, while "8.01" falls through to the minimum-version
                // check.
                if (version.get().startsWith("7.") || version.get().startsWith("8.00")) {
                    Log_Dev.general.e(LoginActivity.class, "initLMBVersion#onLicenceReceived", LoginActivity.this.getApplicationContext().getResources().getString(R.string.maj_recquired));
                    RCToast.makeText(LoginActivity.this, "Attention, la version du BackOffice est trop ancienne pour l'application " + StringsUtils.getApplicationName(LoginActivity.this) + " utilisé. " +
                            "Veuillez utiliser l'ancienne version " + StringsUtils.getApplicationName(LoginActivity.this) + " ou mettre à jour votre BackOffice", Toast.LENGTH_SHORT);
                } else {
                    // Any other version below LMB_MIN_VERSION_ALLOWED gets the maj_recquired
                    // toast; failures to fetch the version are only logged.
                    if (version.compareTo(LMBVersionning.LMB_MIN_VERSION_ALLOWED) < 0) {
                        Log_Dev.general.e(LoginActivity.class, "initLMBVersion#onLicenceReceived", LoginActivity.this.getApplicationContext().getResources().getString(R.string.maj_recquired));
                        RCToast.makeText(LoginActivity.this, LoginActivity.this.getApplicationContext().getResources().getString(R.string.maj_recquired), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    protected void hideProgress() {
        // progressHUD stays null until something shows it, so the check avoids dismissing a HUD
        // that was never created.
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
    }

    @Override
    protected void onStop() {
        // loginComponent is still null if logWithSSO never ran, for example when the activity
        // stops within its first 500 ms.
        if(loginComponent != null) loginComponent.onStop();
        super.onStop();
    }
}
