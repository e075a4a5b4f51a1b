/*
 * Drives the vendor login screen by picking one of several ways to identify a vendor and sending
 * every outcome to the abstract onLoginResult. The ways are an SSO button, a badge read through a
 * card reader or a payment terminal, an NFC badge, and a pseudo plus password form. initView finds
 * the subclass views, lets the subclass bind them, then initContent picks the mode from useSSO,
 * reader availability and the favourite payment device. A badge read runs in LecturePisteGl off
 * the UI thread and waits for a card number before calling RoverCashLogin.login; onPostExecute
 * returns the result to the UI thread. selectedVendeur, loginProcess and progressHUD are shared
 * between the UI callbacks and that task.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.CommonsHolder;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.SSO.ServiceSSO;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.core.msr.MSRManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationListener;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;
import fr.zalritia.tpe.utils.LockableObject;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("CanBeFinal")
public abstract class VendeurIdentificationComponent extends CommonsHolder implements ServiceSSO.VendeurLoginListener {

    /**
     * In SSO mode this decides whether the connection button opens the normal SSO login or the
     * supervisor check.
     */
    public enum ACTION {
        login, superviseur
    }

    /**
     * Holds the running badge-read task so that stop can reach its card reader; each start call
     * builds and runs a new task on the shared safe thread pool.
     */
    public static class LoginProcess {
        private LecturePisteGl lecture;

        public void start(Activity activity, LMBVendeurLogin.RefType type, LoginProcess.ILoginResult onResult){
            lecture = new LecturePisteGl(activity, type, onResult);
            lecture.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }

        public void stop(){
            // Calling stop before any start does nothing, because no task exists yet.
            if(lecture != null) lecture.stop();
        }

        /**
         * showLoading can be called from the background read thread, so implementations must hop
         * to the main thread themselves. run receives every result except INVALID_PARAM.
         */
        public interface ILoginResult{
            default void showLoading(Context context){
                showLoading(context, CommonsCore.getResourceString(context, R.string.authentification_progress));
            }
            void showLoading(Context context, String msg);
            void run(RoverCashLogin.LoginResult login);
        }
    }

    /**
     * Background task that obtains a card string from the card reader or the payment terminal and
     * turns it into a login result.
     */
    private static class LecturePisteGl extends RCAsyncTask {
        private Activity activity;
        private LMBVendeurLogin.RefType type;
        private LoginProcess.ILoginResult onResult;
        private MSRManager msrManager;

        LecturePisteGl(Activity activity, LMBVendeurLogin.RefType type, LoginProcess.ILoginResult onResult){
            super("Lecture piste GL");
            this.activity = activity;
            this.type = type;
            this.onResult = onResult;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Only the piste_gl and piste reference types are handled; any other type returns
            // INVALID_PARAM, which onPostExecute shows as a warning popup instead of passing it
            // on.
            switch (type){
                case piste_gl:
                case piste:
                    // No vendor has a reference of this type, so the read is skipped entirely;
                    // message posts the popup because this code runs off the UI thread.
                    if(!LMBVendeurLogin.hasVendeurWith(type)) {
                        message(activity.getString(R.string.no_vendeur_with_piste));
                        return RoverCashLogin.LoginResult.VENDOR_NOT_FOUND;
                    }
                    String piste = getLoginWith();
                    // A null or blank read, such as when no terminal with GAX exists, falls
                    // through to VENDOR_NOT_FOUND below.
                    if (StringUtils.isNotBlank(piste)) {
                        // The raw read is transformed by the type's configuration before it is
                        // compared with stored vendor references.
                        String toCheck = type.applyConfig(piste);
                        return RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), type, toCheck);
                    }
                    break;
                default:
                    return RoverCashLogin.LoginResult.INVALID_PARAM;
            }
            return RoverCashLogin.LoginResult.VENDOR_NOT_FOUND;
        }

        /**
         * Only the card reader path keeps a handle to stop; the payment terminal popup path is not
         * touched here.
         */
        public void stop(){
            if(msrManager != null) msrManager.stop();
        }

        /**
         * The card reader is preferred whenever it is usable; the payment terminal is the
         * fallback.
         */
        private String getLoginWith(){
            Log_Dev.general.i(VendeurIdentificationComponent.class, "getLoginWith", "hasMSR");
            if(MSRManager.isMSRUsable()) {
                return getLoginWithMSR();
            } else {
                return getLoginWithGax();
            }
        }

        private String getLoginWithMSR(){
            onResult.showLoading(activity, activity.getString(R.string.init_msr));
            // The card number passed to lockTask.release is what this method returns, so the
            // reader callback supplies the login string. msrManager is kept in a field so stop can
            // shut the reader down.
            return (String) LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(LockableObject lockTask) {
                    msrManager = new MSRManager();
                    msrManager.start(new MSRManager.ReaderListener() {
                        @Override
                        public void onMSRStart() {
                            onResult.showLoading(activity, activity.getString(R.string.inserez_carte));
                        }

                        @Override
                        public void onMSRRead(String cardNumber) {
                            lockTask.release(cardNumber);
                        }
                    });
                }
            });
        }

        /**
         * The payment terminal is used only when a favourite device exists and supports GAX;
         * otherwise null is returned and the login ends as VENDOR_NOT_FOUND.
         */
        private String getLoginWithGax(){
            RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
            if (favori != null && favori.hasGax()) {
                return (String) LockableObject.start(new LockableObject.ILocked() {
                    @Override
                    public void run(LockableObject lockTask) {
                        new PopupLecturePiste(activity, favori, lockTask);
                    }
                });
            }
            return null;
        }

        /**
         * Registers itself as the device UI and starts a GAX pre-read whose outcome releases the
         * waiting lock.
         */
        private static class PopupLecturePiste extends UIBuiltIn {

            /**
             * Guards against the device reporting more than once; only the first result releases
             * the lock.
             */
            private boolean finished = false;
            private RCPaymentDevice device;

            public PopupLecturePiste(final Activity activity, RCPaymentDevice device, final LockableObject lockTask) {
                super(activity, activity.getString(R.string.lecteur_piste_, device.getName()));
                this.device = device;

                OperationListener resultListener = new OperationListener() {
                    @Override
                    public void onResult(OperationResult result) {
                        if(finished) return;
                        finished = true;
                        // On success the card number becomes the read value; any other result type
                        // releases the lock with no card number, so the waiting read still ends.
                        if (result.type == OperationResult.Type.SUCCESS) {
                            lockTask.release(result.getNumeroCarte());
                        } else {
                            lockTask.release();
                        }
                    }
                };

                device.setUIListener(this);
                device.executeOperation(activity, resultListener, PaymentDevice.Operation.Prelecture(VendeurHolder.getCurrentID(), true, PaymentDevice.TenderType.GAX));
            }

            @Override
            protected void init() {
                super.init();
            }
        }

        /**
         * Runs on the UI thread. The reader is stopped before the result is reported, so a card
         * read cannot arrive after the outcome is known.
         */
        @Override
        protected void onPostExecute(Object o) {
            stop();
            RoverCashLogin.LoginResult result = (RoverCashLogin.LoginResult) o;
            stop();
            if(result == RoverCashLogin.LoginResult.INVALID_PARAM){
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.operation_impossible), CommonsCore.getResourceString(activity, R.string.warning));
            } else {
                onResult.run(result);
            }
        }

        /**
         * Posts the popup to the main looper because it is called from doInBackground.
         */
        private void message(final String message){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MessagePopupNice.show(activity, message, CommonsCore.getResourceString(activity, R.string.warning));
                }
            });
        }
    }

    /**
     * When set, initContent goes straight to the SSO button and NFC is never started.
     */
    protected boolean useSSO;
    protected ACTION action;
    private SearchEditText edtIdentifiant;
    /**
     * Set by initSearchMode and exposed through isSearchMode().
     */
    private boolean isSearchMode;
    protected EditText edtPassword;

    protected Button btnConnection;
    protected TextView txtMessageNoVendeur;
    /**
     * The vendor whose password is checked; it changes through setSelectedVendeur, the NFC
     * callback and the search listener.
     */
    protected LMBVendeur selectedVendeur;

    private NFC nfc;
    private View nfcView;

    /**
     * Created lazily by showProgress and set back to null by its dismiss listener or by onStop.
     */
    protected LMBSVProgressHUD progressHUD;
    /**
     * Not null while a badge read is pending; cleared when its result arrives or when the progress
     * HUD is dismissed.
     */
    protected LoginProcess loginProcess;

    @SuppressWarnings("unused")
    VendeurIdentificationComponent(Activity activity, ViewGroup itemView, ACTION action, boolean useSSO){
        super(activity, itemView);
        this.action = action;
        this.useSSO = useSSO;
    }

    /**
     * Views are looked up through subclass resource ids. bindView runs before initContent so
     * subclass views exist when the mode is chosen. The identifier field may be absent, but the
     * password field and the button are used without null checks.
     */
    @Override
    protected void initView() {
        edtIdentifiant = itemView.findViewById(getIdentifiantSearchEditTextResId());
        edtPassword = itemView.findViewById(getPasswordResId());
        btnConnection = itemView.findViewById(getConnectionResId());
        txtMessageNoVendeur = itemView.findViewById(getMessageNoVendeurResId());
        nfcView = itemView.findViewById(getNfcResId());

        bindView();
        initContent();
    }

    /**
     * Mode choice, for example: no SSO, no usable card reader, favourite device with GAX leads to
     * badge mode; same case without a favourite device leads to manual entry with the password
     * field.
     */
    protected void initContent(){
        Log_Dev.general.i(VendeurIdentificationComponent.class, "initContent", "hasMSR");
        if(useSSO) {
            displayIdentificationManuelle(true);
        } else {
            if (MSRManager.isMSRUsable()) {
                initBadgeMode();
            } else {
                RCPaymentDevice favori = RCPaymentDevice.Utils.getFavori();
                if (favori != null && favori.hasGax()) {
                    initBadgeMode();
                } else {
                    displayIdentificationManuelle(false);
                }
            }
        }
        // NFC runs only outside SSO mode and only when the layout provides an NFC view.
        if(!useSSO) {
            if(nfcView != null) {
                initNFC();
            }
        }

        // Pressing Enter in the password field tries a login; returning false leaves the default
        // editor handling in place.
        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            if(KeyboardUtils.pressedEnter(actionId, event)) tryLogin();
            return false;
        });

        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Checked so that typing cannot overwrite the button listener set by badge or SSO
                // mode, where the password field is hidden.
                if(edtPassword.getVisibility() == View.VISIBLE) {
                    manageConnectionButton();
                }
            }
        });
    }

    /**
     * The NFC view is hidden unless the activity can forward NFC events, NFC is available, and
     * some vendor has an NFC reference.
     */
    private void initNFC(){
        if(!(activity instanceof  NFC.ActivityListenable) || !NFC.isAvailable(activity) || !LMBVendeurLogin.hasVendeurWith(LMBVendeurLogin.RefType.nfc)){
            nfcView.setVisibility(View.GONE);
        } else {
            nfcView.setVisibility(View.VISIBLE);

            NFC.OnReceivedID onReceivedID = new NFC.OnReceivedID() {
                @Override
                public void run(String badgeID) {
                    // Each badge triggers a login. The selection is reset first, so a failed badge
                    // reports a null vendor along with its result.
                    RoverCashLogin.LoginResult loginResult  = RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), LMBVendeurLogin.RefType.nfc, badgeID);
                    selectedVendeur = null;
                    if(loginResult == RoverCashLogin.LoginResult.OK){
                        nfc.stop();
                        selectedVendeur = (LMBVendeur) UIFront.getById(LMBVendeur.class, loginResult.idVendeur);
                    }
                    onLoginResult(selectedVendeur, loginResult);
                }
            };

            nfc = NFC.start((NFC.ActivityListenable) activity, new ActivityListener(), onReceivedID);
            // Keeping the reader active after a read lets a rejected badge be retried; a
            // successful login stops it explicitly above.
            nfc.setStopAfterRead(false);
        }

    }

    protected abstract void bindView();

    /**
     * Default behaviour only hides the identifier field; subclasses may override to present
     * vendors differently.
     */
    protected void displayVendeurs(){
        if(edtIdentifiant != null){
            edtIdentifiant.setVisibility(View.GONE);
        }
    }

    /**
     * Remaining SSO listener callbacks only show error popups and leave the screen in place.
     */
    @Override
    public void onVendeurConnected(LMBVendeur vendeur) {
        onLoginResult(vendeur, RoverCashLogin.LoginResult.OK);
    }

    @Override
    public void onVendeurNoFound() {
        MessagePopupNice.create(activity.getString(R.string.vendeur_inconnu), activity.getString(R.string.error)).show(activity);
    }

    @Override
    public void onSSOError() {
        MessagePopupNice.create(activity.getString(R.string.erreur_survenue), activity.getString(R.string.error)).show(activity);
    }

    @Override
    public void onNoConnexion() {
        MessagePopupNice.create(activity.getString(R.string.verif_etat_internet), activity.getString(R.string.error)).show(activity);
    }

    /**
     * Single sink for every login path; vendor is null whenever no vendor was found or selected.
     */
    public abstract void onLoginResult(final LMBVendeur vendeur, RoverCashLogin.LoginResult result);

    protected void onLoginOK(){}

    /**
     * With forceSSO, both input fields are hidden and the button goes to SSO according to action.
     * Otherwise the password form is shown and the identifier field is used only when many vendors
     * exist.
     */
    protected void displayIdentificationManuelle(boolean forceSSO){
        displayLayoutBadge(false);

        if(forceSSO){
            btnConnection.setAlpha(1f);
            edtPassword.setVisibility(View.GONE);
            edtIdentifiant.setVisibility(View.GONE);

            btnConnection.setOnClickListener(v -> {
                switch (action){
                    case login:
                        ServiceSSO.getService().goToLogin(VendeurIdentificationComponent.this);
                        break;
                    case superviseur:
                        // The supervisor callback is moved onto the UI thread; a null vendor is
                        // reported as VENDOR_NOT_FOUND.
                        ServiceSSO.getService().logSuperviseur(vendeur -> activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoginResult(vendeur, vendeur != null ? RoverCashLogin.LoginResult.OK : RoverCashLogin.LoginResult.VENDOR_NOT_FOUND);
                            }
                        }));
                        break;
                }
            });

        } else {

            itemView.setBackground(ContextCompat.getDrawable(activity, android.R.color.transparent));
            edtPassword.setVisibility(View.VISIBLE);
            btnConnection.setText(CommonsCore.getResourceString(activity, R.string.bouton_connexion));

            // Sets the button's enabled look and listener to match the current selection and
            // password.
            manageConnectionButton();

            if (edtIdentifiant != null) {

                // Search mode starts only above the subclass limit. With getLimit() returning 10,
                // 12 active vendors show the search field, while 10 use displayVendeurs.
                if (QueryExecutor.getCountOf("vendeurs", "actif = 1") > getLimit()) {
                    edtIdentifiant.setVisibility(View.VISIBLE);
                    initSearchMode();
                } else {
                    displayVendeurs();
                }

            }

        }
    }

    /**
     * Hides both fields and turns the button into a badge reader trigger that starts a piste_gl
     * read.
     */
    void initBadgeMode() {
        if(edtIdentifiant != null) edtIdentifiant.setVisibility(View.GONE);
        edtPassword.setVisibility(View.GONE);
        btnConnection.setAlpha(1f);
        btnConnection.setText(CommonsCore.getResourceString(activity, R.string.identification_badge));
        btnConnection.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_CONNEXION, activity.getString(R.string.identification_msr)) {
            @Override
            public void performClick(View view) {
                loginProcess = new LoginProcess();
                loginProcess.start(activity, LMBVendeurLogin.RefType.piste_gl, new LoginProcess.ILoginResult() {
                    @Override
                    public void showLoading(Context context, String msg) {
                        // showProgress posts to the main looper, so this works when called from
                        // the background read.
                        VendeurIdentificationComponent.this.showProgress(context, msg);
                    }

                    @Override
                    public void run(RoverCashLogin.LoginResult loginResult) {
                        // Cleared before hideProgress so the HUD's dismiss listener does not stop
                        // a process that has already finished.
                        loginProcess = null;
                        hideProgress();
                        // Results without a positive vendor id only hide the progress;
                        // onLoginResult is not called for them.
                        if(loginResult.idVendeur > 0) {
                            LMBVendeur vendeur = (LMBVendeur) UIFront.getById(LMBVendeur.class, loginResult.idVendeur);
                            onLoginResult(vendeur, loginResult);
                        }
                    }
                });
            }
        });

        displayBadgeMode();
    }

    /**
     * Stops the pending read but keeps the reference; it is cleared by the result callback or the
     * HUD dismissal.
     */
    public void stopLoginProcess() {
        if(loginProcess != null){
            loginProcess.stop();
        }
    }

    /**
     * Turns the identifier field into a lookup over active vendors and selects a vendor when the
     * typed text identifies exactly one.
     */
    protected void initSearchMode(){
        isSearchMode = true;
        edtIdentifiant.setVisibility(View.VISIBLE);

        edtIdentifiant.setOnSearchListener(pseudo -> {
            // Both the searched text and the field being blank clears the selection, which
            // disables the button.
            if(StringUtils.isBlank(pseudo) && StringUtils.isBlank(edtIdentifiant.getText().toString())){
                setSelectedVendeur(null);
                return;
            }
            // count counts prefix matches of the searched text; countStrict counts exact matches
            // of the whole field text. Both values pass through sqlEscapeString.
            long count = QueryExecutor.getCountOf("vendeurs", "actif = 1 AND pseudo like " + DatabaseUtils.sqlEscapeString(pseudo+"%"));
            long countStrict = QueryExecutor.getCountOf("vendeurs", "actif = 1 AND pseudo = " + DatabaseUtils.sqlEscapeString(edtIdentifiant.getText().toString()));

            // One prefix match: the field is completed and focus moves to the password. Typing
            // "ma" with only "marie" active fills in "marie".
            if(count == 1){
                String sqlPseudo = DatabaseUtils.sqlEscapeString(pseudo+"%");
                LMBVendeur vendeurUnique = (LMBVendeur) UIFront.get(LMBVendeur.class, "actif = 1 AND pseudo like "+sqlPseudo, false);

                edtIdentifiant.setText(vendeurUnique.getPseudo());
                setSelectedVendeur(vendeurUnique);
                edtPassword.requestFocus();
                KeyboardUtils.showKeyboard(activity, edtPassword);
            } else if(count > 1 && countStrict == 1) {
                String sqlPseudo = DatabaseUtils.sqlEscapeString(edtIdentifiant.getText().toString());
                LMBVendeur vendeurUnique = (LMBVendeur) UIFront.get(LMBVendeur.class, "actif = 1 AND pseudo = "+sqlPseudo, false);
                setSelectedVendeur(vendeurUnique);
            } else {
                setSelectedVendeur(null);
            }
        });

        edtIdentifiant.setLogUserParams(Log_User.Element.LOGIN_IDENTIFIANT);

        edtPassword.setVisibility(View.VISIBLE);
        displaySearchMode();
    }
    /**
     * Subclass helper for badge mode: it shows the badge layout, hides v1 and v3, and turns
     * txtIdentification into an underlined link to manual entry. btnRetour, when given, leads back
     * to badge mode.
     */
    protected final void displayBadgeMode(View v1, TextView txtIdentification, View v3, View btnRetour){

        btnConnection.setAlpha(1f);

        displayLayoutBadge(true);
        if(v1 != null) v1.setVisibility(View.GONE);
        if(txtIdentification != null){
            SpannableString spanString = new SpannableString(CommonsCore.getResourceString(activity, R.string.identification_manuelle));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            txtIdentification.setVisibility(View.VISIBLE);
            txtIdentification.setText(spanString);
            txtIdentification.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_IDENTIFICATION_MANUELLE) {
                @Override
                public void performClick(View view) {
                    if(btnRetour != null) {
                        btnRetour.setVisibility(View.VISIBLE);
                        btnRetour.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_RETOUR) {
                            @Override
                            public void performClick(View view) {
                                btnRetour.setVisibility(View.GONE);
                                initBadgeMode();
                            }
                        });
                    }
                    // Passing useSSO makes the manual link open the SSO button whenever SSO is
                    // enabled.
                    displayIdentificationManuelle(useSSO);
                }
            });
        }
        if(v3 != null) v3.setVisibility(View.GONE);
    }

    /**
     * Layouts without layout_badge make the lookup fail; the exception is swallowed so such
     * layouts simply skip this toggle.
     */
    protected final void displayLayoutBadge(boolean visible){
        try{
            itemView.findViewById(R.id.layout_badge).setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception ignored){}

    }

    /**
     * Compared by reference, so selecting the same instance again runs neither the button update
     * nor onVendeurSelected.
     */
    public void setSelectedVendeur(LMBVendeur vendeur){
        if(selectedVendeur != vendeur){
            selectedVendeur = vendeur;
            manageConnectionButton();
            onVendeurSelected(vendeur);
        }
    }

    protected abstract int getIdentifiantSearchEditTextResId();
    protected abstract int getPasswordResId();
    protected abstract int getConnectionResId();
    protected abstract int getMessageNoVendeurResId();
    protected abstract int getNfcResId();

    /**
     * Number of active vendors above which the identifier search field replaces displayVendeurs.
     */
    public abstract int getLimit();

    /**
     * The button is active only with a selected vendor and a non-blank password; otherwise its
     * listener is removed and it is dimmed to 0.45 alpha.
     */
    private void manageConnectionButton(){
        if(selectedVendeur != null && StringUtils.isNotBlank(edtPassword.getText().toString())){
            btnConnection.setAlpha(1f);
            btnConnection.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_CONNEXION, selectedVendeur) {
                @Override
                public void performClick(View view) {
                    tryLogin();
                }
            });
        } else {
            btnConnection.setOnClickListener(null);
            btnConnection.setAlpha(0.45f);
        }
    }

    /**
     * Runs on the calling thread and checks the password against the selected vendor's key; with
     * no selection the result is VENDOR_NOT_FOUND.
     */
    private void tryLogin(){
        RoverCashLogin.LoginResult loginResult;
        if(selectedVendeur != null) {
            loginResult = RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), selectedVendeur.getKeyValue(), edtPassword.getText().toString());
        } else {
            loginResult = RoverCashLogin.LoginResult.VENDOR_NOT_FOUND;
        }
        onLoginResult(selectedVendeur, loginResult);
    }

    /**
     * In tablet mode the toast sits to the right of the password field. With the field at x=100
     * and width 300, it appears at x=410, about half the field's height above its top. Otherwise
     * it is placed above the field.
     */
    protected void displayErreurLogin(String message){
        if(CommonsCore.isTabMode()){
            int[] pos = new int[2];
            edtPassword.getLocationOnScreen(pos);
            RCToast.makeText(activity, message, 0, Gravity.START | Gravity.TOP, pos[0]+edtPassword.getWidth()+10, pos[1]-(edtPassword.getHeight()/2)-5);
        } else {
            RCToast.makeText(activity, message, 0, Gravity.TOP, 0, (int) edtPassword.getY()-edtPassword.getHeight());
        }

    }

    protected abstract void onVendeurSelected(LMBVendeur vendeur);

    /**
     * Reuses an existing HUD and only updates its message. Dismissing a new HUD clears the field
     * and stops any pending badge read, so closing the HUD cancels the read.
     */
    protected void showProgress(final Context context, final String message){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(progressHUD == null) {
                    progressHUD = new LMBSVProgressHUD(context, message, true, true);
                    progressHUD.setAsDialog(true);
                    progressHUD.setOnDismissListener(new Runnable() {
                        @Override
                        public void run() {
                            progressHUD = null;
                            if(loginProcess != null) {
                                loginProcess.stop();
                                loginProcess = null;
                            }
                        }
                    });
                    progressHUD.showInView();
                } else {
                    progressHUD.showInView();
                    progressHUD.setMessage(message);
                }
            }
        });
    }

    /**
     * Posted to the main looper so it can be called from any thread; the dismissal then triggers
     * the listener set in showProgress.
     */
    protected void hideProgress(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(progressHUD != null) progressHUD.dismiss();
            }
        });
    }

    protected abstract void displaySearchMode();
    protected abstract void displayBadgeMode();
    /**
     * Also used as the close and validate action of popups shown with allowLogin.
     */
    protected abstract void onVendeurLogged();

    /**
     * The HUD is dismissed and cleared immediately because the posted dismiss may run only after
     * the component has stopped.
     */
    public void onStop(){
        hideProgress();
        if(progressHUD != null) progressHUD.dismiss();
        progressHUD = null;
        // The pending read is stopped, but loginProcess keeps its reference.
        if(loginProcess != null) loginProcess.stop();
    }

    protected void showMessage(String message, String title) {
        showMessage(message, title, false);
    }

    /**
     * With allowLogin, closing or validating the popup both continue to onVendeurLogged.
     */
    protected void showMessage(String message, String title, boolean allowLogin) {
        IPopup messagePopup = IPopup.create(title, message);
        if(allowLogin) {
            messagePopup.setOnCloseListener(this::onVendeurLogged);
            messagePopup.setOnValidateListener(this::onVendeurLogged);
        }
        messagePopup.show(activity);
    }

    public boolean isSearchMode() {
        return isSearchMode;
    }

}
