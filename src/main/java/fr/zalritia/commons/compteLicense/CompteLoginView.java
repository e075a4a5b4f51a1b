/*
 * Shows an email and password login form inside a given container and runs the account sign-in
 * sequence behind it. The user submits with the validate button or the Enter key on the password
 * field. A submit checks that both fields are filled, shows a progress overlay and dims the form.
 * It then matches the client at once when a terminal id is stored, or creates the terminal first
 * and matches after that. The match task reports through this class's OnConnectResultListener
 * methods, which dismiss the overlay and pass the outcome to the OnLoginListener. createView must
 * run first because it assigns the views that later steps read.
 */
package fr.zalritia.commons.compteLicense;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.account.LMBCreateTerminalTask;
import fr.zalritia.core.account.LMBGetLicenceTask;
import fr.zalritia.core.account.LMBMatchClientTask;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;

public class CompteLoginView implements LMBMatchClientTask.OnConnectResultListener {

    private LayoutInflater inflater;
    private ViewGroup container;
    private Activity context;
    private View view;
    private OnLoginListener listener;
    private String email = "";

    /**
     * Leaves email empty, so createView does not prefill the address field.
     */
    public CompteLoginView(LayoutInflater inflater, ViewGroup container, Activity context, OnLoginListener listener) {
        this.inflater = inflater;
        this.container = container;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The given email is prefilled by createView, which compares it with equals, so it needs to be
     * non-null.
     */
    public CompteLoginView(LayoutInflater inflater, ViewGroup container, Activity context, OnLoginListener listener, String email) {
        this.inflater = inflater;
        this.container = container;
        this.context = context;
        this.listener = listener;
        this.email = email;
    }

    public void createView() {
        // Clears the container so that the inflated form is its only child after the addView
        // below.
        container.removeAllViews();
        // Pan mode shifts the window so the focused field stays above the soft keyboard, instead
        // of resizing the layout.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Tablet and phone use separate layouts; both must provide the view ids looked up below.
        if(CommonsCore.isTabMode()){
            view = inflater.inflate(R.layout.compte_login_view, container, false);
        } else {
            view = inflater.inflate(R.layout.p_compte_login_view, container, false);
        }
        Appium.findView(view, R.id.btn_compte_login_validate, Appium.AppiumId.DEMARRAGE_LOGIN_BTN_POURSUIVRE).setOnClickListener(onTrySubscribe);
        Appium.findView(view, R.id.txt_compte_login_mdp_oublie, Appium.AppiumId.DEMARRAGE_LOGIN_MDP_OUBLIE).setOnClickListener(onPwdForgotten);
        mail = (EditText) Appium.findView(view, R.id.edt_compte_login_email,Appium.AppiumId.DEMARRAGE_LOGIN_EDIT_MAIL);
        mp = (EditText) Appium.findView(view, R.id.edt_compte_login_mdp,Appium.AppiumId.DEMARRAGE_LOGIN_EDIT_MDP);
        // Prefills the address only when a non-empty one was passed in.
        if(!email.equals("")) {
            mail.setText(email);
        }

        // Enter on the password field submits like the validate button; returning true marks every
        // editor action as handled, not only Enter.
        mp.setOnEditorActionListener(((textView, i, keyEvent) -> {
            if(KeyboardUtils.pressedEnter(i, keyEvent)){
                trySubscribe();
            }
            return true;
        }));

        Appium.findView(view, R.id.layout_compte_login_retour, Appium.AppiumId.DEMARRAGE_LOGIN_BTN_RETOUR).setOnClickListener(view -> listener.onReturn());
        container.addView(view);
    }

    private final View.OnClickListener onTrySubscribe = view -> trySubscribe();

    private void trySubscribe(){
        // Both fields must be non-empty; otherwise only a toast is shown and no request starts.
        if(!mail.getText().toString().equals("") && !mp.getText().toString().equals("")){
            progressHUD = new LMBSVProgressHUD(context, context.getResources().getString(R.string.loading), true);
            progressHUD.showInView();
            // The form is dimmed and made non-clickable while the request runs; the no-connection
            // popups restore the alpha when validated.
            view.setAlpha(.5f);
            view.setClickable(false);

            KeyboardUtils.hideKeyboard(context);

            // A stored terminal id above zero means a terminal already exists, so matching can
            // start now; otherwise the terminal is created and matching runs from
            // onTerminalCreated.
            if(0 < MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL)){
                executeMatchClientTask();
            } else { // On crée le terminal si pas déjà fait.
                new LMBCreateTerminalTask(context, terminalCreationListener).execute();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.identifiants_vide),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the terminal creation result; only success goes on to the client match, and both
     * failures end the attempt.
     */
    private final LMBCreateTerminalTask.CreateTerminalListener terminalCreationListener = new LMBCreateTerminalTask.CreateTerminalListener() {
        @Override
        public void onFailed() {
            progressHUD.dismiss();
            listener.onIdentificationFailed(mail.getText().toString());
        }

        @Override
        public void onFailNoConnection() {
            progressHUD.dismiss();
            // Non-cancellable error popup; validating it brings the form back to full opacity.
            MessagePopupNice msgPOpup = new MessagePopupNice(context.getResources().getString(R.string.account_echec_txt3), context.getResources().getString(R.string.error));
            msgPOpup.setCancellable(false);
            msgPOpup.setOnValidateListener(new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(1f);
                }
            });
            msgPOpup.show(context);
        }

        @Override
        public void onTerminalCreated() {
            executeMatchClientTask();
        }
    };

    private final View.OnClickListener onPwdForgotten = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the password-reset page in a browser, at the licence server base address
            // followed by a path from resources.
            BrowserOpener.openToUri(context, RCHttpRequestNew.SERVEUR_LICENCE + context.getResources().getString(R.string.site_forgotten_pwd));
        }
    };

    private void executeMatchClientTask(){
        // Sends the credentials as typed at this moment, with this instance as the result
        // listener.
        new LMBMatchClientTask(mail.getText().toString(), mp.getText().toString(), true, this).execute();
    }


    @Override
    public void onConnectionFailed() {
        // Passes the typed address so the listener can show or reuse it.
        progressHUD.dismiss();
        listener.onIdentificationFailed(mail.getText().toString());
    }

    @Override
    public void onFailNoConnection() {
        progressHUD.dismiss();
        MessagePopupNice msgPOpup = new MessagePopupNice(context.getResources().getString(R.string.account_echec_txt3), context.getResources().getString(R.string.error));
        msgPOpup.setCancellable(false);
        msgPOpup.setOnValidateListener(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
            }
        });
        msgPOpup.show(context);
    }

    @Override
    public void onConnectionGranted() {
        // Success reaches the listener before the licence request is made, so it does not wait for
        // the licence.
        progressHUD.dismiss();
        listener.onIdentificationSuccess();
        executeGetLicence();
    }

    @Override
    public void onNoLMBProvided() {
        // When no account is provided, the listener is told through its onFailNoConnection
        // callback.
        progressHUD.dismiss();
        listener.onFailNoConnection();
    }

    @Override
    public void onLMBProvided(String nomLMB, String codeLMB) {
        progressHUD.dismiss();
        // The licence request is made before the user answers, so it happens whatever the choice
        // below.
        executeGetLicence();
        YesNoPopupNice confirmPOP = new YesNoPopupNice(context.getString(R.string.sync_a_, nomLMB));
        // Yes forwards the account name and code; no reports a plain successful sign-in instead.
        confirmPOP.setOnValidateListener(validate -> {
            if(validate){
                listener.onLMBProvided(nomLMB, codeLMB);
            } else {
                listener.onIdentificationSuccess();
            }
        });
        confirmPOP.show(context);
    }

    private void executeGetLicence(){
        new LMBGetLicenceTask(onGetLicence);
    }

    /**
     * Licence result: success shows a welcome toast with the app name and licence name, and
     * failure is only logged.
     */
    private final LMBGetLicenceTask.GetLicenceListener onGetLicence = new LMBGetLicenceTask.GetLicenceListener() {
        @Override
        public void onSuccess() {
            Toast.makeText(context, context.getResources().getString(R.string.welcom_on, RCCommons.getAppName(context), RoverCashLicense.getInstance().getLicenseName(context)), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailed() {
            LMBLog.d("CompteLoginView", "GetLicenceListener :: onFailed");
        }
    };

    /**
     * Callbacks through which the host screen learns what the form did.
     */
    public interface OnLoginListener {
        void onReturn();
        void onIdentificationFailed(String email);
        void onIdentificationSuccess();
        void onLMBProvided(String nomLMB, String codeLMB);
        void onFailNoConnection();
    }

    /**
     * Assigned in createView and read by the submit step and the result handlers.
     */
    private EditText mail, mp;
    /**
     * Created on each submit; every result callback dismisses it, so those callbacks depend on a
     * submit having run first.
     */
    private LMBSVProgressHUD progressHUD;


}
