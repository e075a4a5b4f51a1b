/*
 * Drives seller login: it lists active sellers from the local database and, once a login attempt
 * returns a result, authenticates in a background task and updates the UI. LoginComponent owns one
 * LoginObject, which forwards the UI callbacks of AbstractLoginObject back to the component's own
 * methods, so the flow in AbstractLoginObject depends on no view. onLoginResult records the
 * seller, shows progress and runs the task, and onPostExecute then branches on the type of object
 * the background step returned.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.auth.LMBAuthObject;
import fr.zalritia.core.auth.LMBAuthVendeurTask;
import fr.zalritia.core.config.InfosTerminal;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.task.RCAsyncTask;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

public abstract class LoginComponent extends VendeurIdentificationComponent {

    protected LMBSVProgressHUD progressHUD;

    /**
     * Fixes the identification action to ACTION.login; only the searchMode flag is left to the
     * caller.
     */
    LoginComponent(Activity activity, ViewGroup view, boolean searchMode) {
        super(activity, view, ACTION.login, searchMode);
    }

    /**
     * One LoginObject per component; neither it nor AbstractLoginObject declares fields, so every
     * login result reuses the same instance.
     */
    private LoginObject loginObject = new LoginObject();
    @Override
    public void onLoginResult(final LMBVendeur vendeur, final RoverCashLogin.LoginResult loginResult) {
        // Recorded before delegating, so the selection is kept even when the seller is null and
        // the login object ignores the call.
        selectedVendeur = vendeur;
        loginObject.onLoginResult(activity, vendeur, loginResult);
    }

    @Override
    protected void displayVendeurs(){
        super.displayVendeurs();

        // Only sellers whose actif column is '1' are listed; inactive ones never reach the
        // subclass.
        List<LMBVendeur> listVendeur = UIFront.getListOf(LMBVendeur.class,"SELECT * FROM vendeurs WHERE actif = '1'");

        if (listVendeur.size() == 0) {
            //Si aucun vendeur n'est distribué on affiche le message listant les causes et on cache les inputs.
            txtMessageNoVendeur.setVisibility(View.VISIBLE);
            edtPassword.setVisibility(View.GONE);
            btnConnection.setVisibility(View.GONE);
        } else {
            displayVendeurs(listVendeur);
        }
    }
    /**
     * Called only with a non-empty list; subclasses decide how to present it.
     */
    protected abstract void displayVendeurs(List<LMBVendeur> listVendeur);

    /**
     * Routes each abstract callback of AbstractLoginObject to the enclosing component, except
     * hideKeyboard, which hides the keyboard itself using the password field.
     */
    private class LoginObject extends AbstractLoginObject {

        @Override
        protected void showMessage(String entete, String message) {
            LoginComponent.this.showMessage(entete, message);
        }

        @Override
        protected void showProgress(Context context, String message) {
            LoginComponent.this.showProgress(context, message);
        }

        @Override
        protected void hideProgress() {
            LoginComponent.this.hideProgress();
        }

        @Override
        protected void hideKeyboard() {
            KeyboardUtils.hideKeyboard(activity, edtPassword);
        }

        @Override
        protected void displayErreurLogin(String message) {
            LoginComponent.this.displayErreurLogin(message);
        }

        @Override
        protected void onLoginOK() {
            LoginComponent.this.onLoginOK();
        }

        @Override
        protected void onVendeurLogged() {
            LoginComponent.this.onVendeurLogged();
        }
    }

    /**
     * Login flow usable outside a component: subclasses supply only the UI hooks, and
     * onLoginResult calls them in a fixed order.
     */
    public static abstract class AbstractLoginObject {
        protected abstract void showMessage(String entete, String message);
        protected abstract void showProgress(Context context, String message);
        protected abstract void hideProgress();

        protected abstract void hideKeyboard();
        protected abstract void displayErreurLogin(String message);

        protected abstract void onLoginOK();
        protected abstract void onVendeurLogged();

        public void onLoginResult(final Context context, final LMBVendeur vendeur, final RoverCashLogin.LoginResult loginResult) {
            // A null seller ends the call before any progress indicator is shown, so there is
            // nothing to hide.
            if(vendeur == null){
                return;
            }
            showProgress(context, context.getResources().getString(R.string.authentification_progress));

            RCAsyncTask task = new RCAsyncTask("Authentification") {
                @Override
                protected Object doInBackground(Object[] params) {
                    // Only an OK result does extra work here; every other result is passed through
                    // unchanged to onPostExecute.
                    if(loginResult == RoverCashLogin.LoginResult.OK){
                        // onLoginOK runs inside doInBackground, before the seller becomes the
                        // current one.
                        onLoginOK();
                        VendeurHolder current = VendeurHolder.getInstance();
                        current.setCurrentVendeur(vendeur);
                        boolean isProfileLMB = ProfileHolder.isActiveProfileLMB();
                        boolean varPwdSiGolbalActive = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_STRATEGIE_SECURITE_ACTIVE);
                        // The password counts as expired when its expiration date lies before now:
                        // an expiry of yesterday gives true, one of tomorrow gives false.
                        boolean isDatePwdPassee = VendeurHolder.getInstance().getCurrent().getDateExpirationPassword().before(new Date());

                        // All three conditions must hold to re-authenticate; whatever executeSync
                        // returns replaces loginResult as the task result. If that is a String or
                        // an LMBAuthObject, the LoginResult branch is skipped, so the seller is
                        // not marked connected.
                        if (isProfileLMB && varPwdSiGolbalActive && isDatePwdPassee) {
                            return LMBAuthVendeurTask.executeSync(context, VendeurHolder.getInstance().getCurrent().getLogin());
                        }
                    }
                    return loginResult;
                }

                @Override
                protected void onPostExecute(Object resultObject) {
                    // Progress is hidden first for every result, including one that matches none
                    // of the branches below.
                    hideProgress();
                    if(resultObject instanceof String){
                        showMessage(context.getResources().getString(R.string.warning), (String) resultObject);
                    }
                    if(resultObject instanceof LMBAuthObject){
                        handleAuthObject(context, (LMBAuthObject) resultObject);
                    }

                    if(resultObject instanceof RoverCashLogin.LoginResult){
                        if(loginResult == RoverCashLogin.LoginResult.OK){
                            hideKeyboard();

                            // The connected flag is set and onVendeurLogged is called only after
                            // the date, cache and terminal steps, so those steps have finished
                            // when a subclass reacts (LoginScreen finishes the activity there).
                            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.DATE_LAST_LOGIN,
                                    LMBDateFormatters.getDateTimeFormatterForRequest().format(LocalDateTime.now()));
                            EntrepriseCache.invalidateForAllProfiles();
                            UserCache.getCache().invalidate();
                            InfosTerminal.sendToLmb();

                            VendeurHolder.getInstance().setConnected(true);
                            onVendeurLogged();
                        } else {
                            // The invalid-password text is the default; only VENDOR_NOT_FOUND gets
                            // its own message, and every other non-OK result falls back to the
                            // default.
                            String message = context.getResources().getString(R.string.invalid_pwd);
                            if(loginResult == RoverCashLogin.LoginResult.VENDOR_NOT_FOUND){
                                message = context.getResources().getString(R.string.vendeur_not_found);
                            }
                            displayErreurLogin(message);
                        }
                    }
                }
            };
            task.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }

        /**
         * Applies the re-authentication result to the current seller. Accepted stores the new
         * password and expiry, then saves the seller. Rejected asks whether to open the
         * expired-password page under the active profile's app URL, and does nothing on No.
         */
        private void handleAuthObject(final Context context, LMBAuthObject resultObject){
            if(resultObject.isAuthAccepted()){
                LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
                vendeur.setPassword(resultObject.getPassword());
                vendeur.setDateExpirationPassword(resultObject.getDateExpiration());

                vendeur.save();
                showMessage(context.getResources().getString(R.string.warning), context.getString(R.string.mdp_actualise));
            } else {
                YesNoPopupNice popup = new YesNoPopupNice(context.getResources().getString(R.string.login_auth_expiration_password), context.getResources().getString(R.string.warning));
                popup.setYesButtonText(context.getResources().getString(R.string.yes));
                popup.setNoButtonText(context.getResources().getString(R.string.no));
                popup.setOnValidateListener(accepted -> {
                    if (accepted) {
                        BrowserOpener.openToUri(context, ProfileHolder.getInstance().getActiveProfile().getAppUrl() + "/site/mdp_expire.php");
                    }
                });
                popup.show(context);
            }
        }

    }
}
