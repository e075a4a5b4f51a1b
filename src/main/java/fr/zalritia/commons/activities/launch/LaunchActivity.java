/*
 * Runs the app's launch screen: at creation it either sends the user on to seller login or the
 * cart screen, based on the active profile and the stored profiles, or it starts onboarding.
 * Onboarding has two forms chosen by TEST_NEW_ONBOARDING. The legacy form builds CompteLaunchView,
 * login and creation views from tablet or phone layouts. The new form swaps inner page classes
 * (FirstLaunch, Connexion, CreerCompte, VersionGratuite) into one shared viewContainer. Those
 * pages share launchManager, viewContainer and currentPage, and currentPage receives back, pause
 * and resume events. initContainer must run before a page uses viewContainer. Flows end in
 * LoginActivity, Panier, SynchronisationView or an app restart.
 */
package fr.zalritia.commons.activities.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.ProfileLauncher;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.activities.launch.LaunchManager.Terminal;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;
import fr.zalritia.commons.compteLicense.CompteCreationView;
import fr.zalritia.commons.compteLicense.CompteErrorView;
import fr.zalritia.commons.compteLicense.CompteLaunchView;
import fr.zalritia.commons.compteLicense.CompteLoginView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.launcher.ConnexionLayout;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.account.LMBCreateAccountTask;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.cache.EntrepriseCache;
import fr.zalritia.core.config.cache.UserCache;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the account-task result callbacks and the legacy launch view's button callbacks, so
 * those components report back directly into this activity's methods.
 */
public class LaunchActivity extends RCActivity implements
        LMBCreateAccountTask.OnCreateAccountResultListener,
        CompteLaunchView.OnClickLaunchView {


    /**
     * Public integer codes exposed for request and result exchanges; each of the four values is
     * distinct, so a receiver can tell them apart.
     */
    public static final int RESPONSE_NORMAL_MODE = 318;
    public static final int RESPONSE_DEMO_MODE = 692;
    public static final int REQUEST_USER_MODE_CHOICE = 693;
    public static final int RESPONSE_NONE = 864;
    /**
     * Intent extra key written by open() only when the flag is true and read in onCreate with a
     * default of false.
     */
    private static final String FORCE_ENTREPRISE_CREATION = "force_entreprise_creation";
    /**
     * Static and mutable, so one value applies to every instance. It selects the new onboarding
     * pages over the legacy views in startOnBoarding, createLoginView, onProfilNoLMB and
     * onCreerCompte, and it is passed to each LaunchManager created here.
     */
    public static boolean TEST_NEW_ONBOARDING = true;

    /**
     * Legacy presentation view, built by initTab or by the phone "next" arrow. The onReturn
     * callbacks put it back into viewContainer after leaving the creation or login views.
     */
    protected View launchView;
    /**
     * Parent that every page and error view is swapped into. initContainer inflates a layout only
     * while this is null, so code that needs a fresh layout sets it to null first.
     */
    protected ViewGroup viewContainer;
    /**
     * Legacy account creation view, kept after onCreerCompte builds it and adds it to the
     * container.
     */
    protected View compteCreationView;
    /**
     * True when the activity was opened to create a company. In that case onboarding runs even if
     * profiles exist or one is active.
     */
    protected boolean forceEntrepriseCreation;
    /**
     * Root inflated by initContainer. CreerCompte.onBackPressed sets it back as content, and the
     * terminal dropdown attaches a touch listener to it to close itself.
     */
    private View launchLayout;


    /**
     * Created in several branches before any new-flow page runs. Connexion, CreerCompte and
     * VersionGratuite call it without a null check, so it must be set before those pages start.
     */
    protected LaunchManager launchManager;
    /**
     * Page that receives back, pause and resume events. It is set by the pages that implement
     * OnBoardingActivityListener, set to null by FirstLaunch, and cleared in onDestroy.
     */
    protected OnBoardingActivityListener currentPage;

    /**
     * Phone layout's "next" arrow: builds the legacy presentation view into the container and
     * keeps it in launchView.
     */
    private View.OnClickListener onClickSuivantPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchView = createCompteLaunchView();
        }
    };

    /**
     * Starts whatever activity class ActivityBridge designates as the launch activity, which may
     * be a subclass of this one. The extra is added only when true, because onCreate treats a
     * missing extra as false.
     */
    public static void open(Context context, boolean forceEntrepriseCreation) {
        Intent intent = new Intent(context, ActivityBridge.getInstance().getLaunchActivity());
        if (forceEntrepriseCreation) {
            intent.putExtra(FORCE_ENTREPRISE_CREATION, true);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fade transition is set before super.onCreate, so the opening of this screen uses it.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
        super.onCreate(savedInstanceState);
        Log_Dev.start.d(LaunchActivity.class, "onCreate", "Début de LaunchActivity");
        setOrientation();
        forceEntrepriseCreation = getIntent().getBooleanExtra(FORCE_ENTREPRISE_CREATION, false);
        // Onboarding is only considered when creation is forced or no profile is active. Otherwise
        // an active profile exists and routing happens at once.
        if (forceEntrepriseCreation || ProfileHolder.getActive() == null) {
            // No stored profile at all: nothing can be loaded, so onboarding starts immediately
            // with a new manager.
            if (RoverCashProfiles.getAllProfiles(false).isEmpty()) {
                launchManager = new LaunchManager(TEST_NEW_ONBOARDING);
                startOnBoarding();
            } else {
                // Connectors are stopped before the active profile is reloaded. The lambda below
                // runs when LauncherListener reports success.
                ConnecteurManager.getInstance().stop();
                ProfileHolder.getInstance()
                        .loadActiveProfile(getActivity(), new LauncherListener(this, () -> {
                            // Checked again after loading: forced creation still leads to
                            // onboarding even though profiles exist; otherwise the loaded profile
                            // is routed.
                            if (RoverCashProfiles.getAllProfiles(false).isEmpty() || forceEntrepriseCreation) {
                                launchManager = new LaunchManager(TEST_NEW_ONBOARDING);
                                startOnBoarding();
                            } else {
                                goToNextPage();
                            }
                        }));
            }
        } else {
            goToNextPage();
        }
    }

    /**
     * Protected so a subclass can change the lock. Tablet mode uses sensor landscape and phone
     * mode uses sensor portrait.
     */
    protected void setOrientation() {
        setRequestedOrientation(CommonsCore.isTabMode() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Legacy branch builds the tablet or phone layout, then the icon strip. The new branch
     * prepares the shared container first and then picks the first page.
     */
    protected void startOnBoarding() {
        if (!TEST_NEW_ONBOARDING) {
            //ancien onboarding
            if (CommonsCore.isTabMode()) {
                initTab();
            } else {
                initTel();
            }
            initIconsDisplayed();
        } else {
            //test du nouvel onboarding caché par un flag
            final String emailInscription = CommonsCore.getPref("test_onboarding_email");
            // Must run before either page, because both read viewContainer.
            initContainer();
            if (StringUtils.isNotBlank(emailInscription)) {
                // The waiting page receives the cancel runnable, which returns to FirstLaunch, and
                // the finish runnable, which restarts the app. It is kept as currentPage so it
                // gets back, pause and resume events.
                currentPage = new AttenteValidation().start(getActivity(), viewContainer, launchManager, onAnnulerCreationCompte, onTestFinished);
            } else {
                new FirstLaunch().start();
            }
        }
    }

    //region Setters Layouts



    //region Gestion de la page d'affichage des 3 icons
    private void initIconsDisplayed() {
        // The icon container may be missing from the current layout; in that case nothing is
        // built.
        LinearLayout containerIcones = findViewById(R.id.launch_container_icones);
        if (containerIcones != null) {
            int resIcon;
            if (CommonsCore.isTabMode()) {
                resIcon = R.layout.icon_element_launch;
            } else {
                resIcon = R.layout.p_icon_element_launch;
            }
            // Cleared first, so calling this again replaces the three icons instead of adding
            // three more.
            containerIcones.removeAllViews();
            containerIcones.addView(viewIcon(resIcon, R.drawable.launch_activity_icon_img_1, R.string.launch_activity_icon_txt_1));
            containerIcones.addView(viewIcon(resIcon, R.drawable.launch_activity_icon_img_2, R.string.launch_activity_icon_txt_2));
            containerIcones.addView(viewIcon(resIcon, R.drawable.launch_activity_icon_img_3, R.string.launch_activity_icon_txt_3));
        }
    }

    /**
     * Inflated with a null parent, so the returned view is not attached; the caller adds it. Image
     * and text are read from the given resource ids.
     */
    private View viewIcon(@LayoutRes int resIcon, @DrawableRes int resImage, @StringRes int resText) {
        View view = getLayoutInflater().inflate(resIcon, null);
        ((ImageView) view.findViewById(R.id.image_icone_element)).setImageDrawable(ContextCompat.getDrawable(this, resImage));
        ((TextView) view.findViewById(R.id.txt_icone_element)).setText(getResources().getString(resText));
        return view;
    }
    //endregion

    //region Initialisation des vues et listeners pour tel/tab
    private void initTel() {
        // Phone layout: the presentation view is not built here but only when the "next" arrow is
        // tapped.
        setContentView(R.layout.p_launch_activity);
        viewContainer = findViewById(R.id.layout_launch_activity);
        findViewById(R.id.img_suivant).setOnClickListener(onClickSuivantPhone);
    }

    /**
     * Tablet layout: the right-hand container gets the presentation view right away.
     */
    protected void initTab() {
        setContentView(R.layout.launch_activity);
        viewContainer = findViewById(R.id.launch_right_container);
        launchView = createCompteLaunchView();
    }


    /**
     * @return la vue correspondant à l'écran onBoarding de présentation (logo et boutons - choisir entre renouveler votre compte et créer un nouveau
     */
    protected View createCompteLaunchView() {
        // Passes this activity as the click listener, so the view's buttons land in the callbacks
        // overridden below (onPoursuivre, onCreerCompte, onConnection, onModeDemo).
        return new CompteLaunchView(this, viewContainer, getLayoutInflater(), this, forceEntrepriseCreation).createView();
    }
    //endregion

    protected void createLoginView(String identifiant) {
        if (TEST_NEW_ONBOARDING) {
            new Connexion().start();
        } else {
            new CompteLoginView(getLayoutInflater(), viewContainer, this, new LoginListener(), identifiant).createView();
        }
    }
    //endregion

    //region Redirection en fonction du profil actif

    /**
     * Cette méthode redirige sur la page suivante en fonction du profil actif
     */
    protected void goToNextPage() {
        //Si il y a un profil actif, on regarde quel est son type
        RoverCashProfile profileActive = ProfileHolder.getInstance().getActiveProfile();
        if (profileActive.isDemo()) {
            //Si c'est le profil de démo, on le retire de la liste
            ProfileHolder.getInstance().unselectActiveProfile();
        }

        // Example: with two stored profiles, login always comes next whatever the active type.
        // With a single non-LMB active profile, control goes on to the single-profile branch.
        if (profileActive.isLMBProfile() || RoverCashProfiles.getAllProfiles(false).size() > 1) {
            //Cas ou le profil actif, non demo, est un profil client -> onLaunchLogin
            // ou si il y a plusieurs profils -> onLaunchLogin
            goToLoginVendeur();
        } else {
            // Exactly one stored profile: its own type decides the route. Zero profiles is treated
            // as an error state.
            if (!RoverCashProfiles.getAllProfiles(false).isEmpty()) {
                //Si il n'existe qu'un seul profil, on le récupère.
                RoverCashProfile roverCashProfile = RoverCashProfiles.getAllProfiles(false).get(0);
                //Et on définit le profil actif
                if (roverCashProfile.isLMBProfile()) {
                    onProfilLMB(roverCashProfile);
                } else {
                    onProfilNoLMB(roverCashProfile);
                }
            } else {
                // No profile to route to: the user is told to restart, and an exception is
                // recorded for diagnosis.
                MessagePopupNice.show(getBaseContext(), getString(R.string.erreur_redemarrer_appli));
                CrashlyticsUtils.recordException(new NullPointerException());
                Log_Dev.general.e(getClass(), "getNextPage", "Crash Firebase: comprendre l'origine");
            }
        }
    }

    /**
     * Cette méthode va associer le ProfileHolder avec le profil de l'ACTIVITé
     *
     * @param roverCashProfile le profil à set
     */
    protected void onProfilLMB(RoverCashProfile roverCashProfile) {
        //Entreprise trouvée, on continue le process d'ouverture de session.
        ProfileHolder.getInstance().setProfileActive(getActivity(), roverCashProfile, new LauncherListener(this, this::goToLoginVendeur));
    }

    /**
     * Legacy flow launches the profile and then the cart screen. The new flow looks at the
     * pending-registration email to decide between the landing page, a direct launch and the
     * validation waiting page.
     */
    protected void onProfilNoLMB(RoverCashProfile roverCashProfile) {
        if (!TEST_NEW_ONBOARDING) {
            roverCashProfile.launchProfile(this, new LauncherListener(this, this::launchAccueil));
        } else {
            final String emailInscription = CommonsCore.getPref("test_onboarding_email");
            // No pending registration: a fresh manager and container show the landing page.
            if (StringUtils.isBlank(emailInscription)) {
                launchManager = new LaunchManager(TEST_NEW_ONBOARDING);
                initContainer();
                new FirstLaunch().start();
            } else {
                // Created only if missing, so an existing manager and whatever state it holds are
                // reused.
                if (launchManager == null) {
                    launchManager = new LaunchManager(TEST_NEW_ONBOARDING);
                }
                // A validated account launches straight into the cart screen. Otherwise the user
                // goes back to waiting for validation.
                if (launchManager.hasValidAccount(roverCashProfile)) {
                    roverCashProfile.launchProfile(this, new LauncherListener(this, this::launchAccueil));
                } else {
                    initContainer();
                    currentPage = new AttenteValidation().start(getActivity(), viewContainer, launchManager, onAnnulerCreationCompte, onTestFinished);
                }
            }
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the synchronisation restarts the whole app whatever the result code is.
        if (requestCode == SynchronisationView.RESULT_CODE) {
            CommonsCore.restartApp(getActivity());
        }
    }

    //region Interface LaunchListener (les boutons "hors" compte rendu)
    @Override
    public void onPoursuivre() {
        // The "continue" button of the presentation view goes straight to launchMain.
        launchMain();
    }
    //endregion

    protected void goToLoginVendeur() {
        // The launch screen finishes, so back from the seller login does not return here.
        LoginActivity.open(this);
        finish();
    }

    /**
     * Both branches run the same steps: pick a seller, invalidate caches, count the connection,
     * manage the connection date, open the cart. Without a connected license on a non-demo
     * profile, the first stored profile is activated first and the steps run in its success
     * callback. That branch needs at least one stored profile, because get(0) fails on an empty
     * list.
     */
    protected void launchMain() {
        if (!RoverCashLicense.getInstance().isLicenseConnected() && !ProfileHolder.isActiveProfileDemo()) {
            RoverCashProfile roverCashProfile = RoverCashProfiles.getAllProfiles(false).get(0);
            ProfileHolder.getInstance().setProfileActive(getActivity(), roverCashProfile, new LauncherListener(this, () -> {
                // First stored seller, or the admin from initForAdmin when the table is empty.
                // Here the admin is only set as current and is not saved.
                List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));

                LMBVendeur vendeur;
                if (vendeurs.isEmpty()) {
                    vendeur = LMBVendeur.ADMIN.initForAdmin();
                } else {
                    vendeur = vendeurs.get(0);
                }

                VendeurHolder.getInstance().setCurrentVendeur(vendeur);
                // Caches are invalidated so the following screens reload company and user data for
                // the profile now in use.
                EntrepriseCache.invalidateForAllProfiles();
                UserCache.getCache().invalidate();

                MappingManager mappingManager = MappingManager.getInstance();
                // Connection counter incremented and stored back, for example 4 becomes 5.
                int nbConnexion = mappingManager.getVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION).intValue();
                mappingManager.setVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION, nbConnexion + 1);
                RoverCashLicense.manageDateConnection();
                launchAccueil();
            }));
        } else {
            // Same steps as the callback above, run at once on the profile that is already active.
            List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));

            LMBVendeur vendeur;
            if (vendeurs.isEmpty()) {
                vendeur = LMBVendeur.ADMIN.initForAdmin();
            } else {
                vendeur = vendeurs.get(0);
            }

            VendeurHolder.getInstance().setCurrentVendeur(vendeur);
            EntrepriseCache.invalidateForAllProfiles();
            UserCache.getCache().invalidate();

            MappingManager mappingManager = MappingManager.getInstance();
            int nbConnexion = mappingManager.getVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION).intValue();
            mappingManager.setVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION, nbConnexion + 1);
            RoverCashLicense.manageDateConnection();
            launchAccueil();
        }
    }

    @Override
    public void onCreerCompte() {
        // In the new flow this only shows a "coming soon" popup. The legacy view replaces the
        // container content with a creation form wired to onCompteValidation.
        if (TEST_NEW_ONBOARDING) {
            MessagePopupNice popup = new MessagePopupNice(this.getString(R.string.dispo_prochainement), "");
            popup.show(this);
        } else {
            compteCreationView = new CompteCreationView(this, viewContainer, getLayoutInflater(), onCompteValidation).createView();
            viewContainer.removeAllViews();
            viewContainer.addView(compteCreationView);
        }
    }

    @Override
    public void onConnection() {
        // Cleared here because Connexion.start only adds its view and never removes the previous
        // one.
        viewContainer.removeAllViews();
        createLoginView("");
    }

    @Override
    public void onModeDemo() {
        // Demo setup opens on top of this activity without finishing it.
        Intent intent = new Intent(this, DemoStartActivity.class);
        startActivity(intent);
    }

    /**
     * Callbacks of the legacy creation form. Both failure cases show error views whose button
     * leads to an empty login view.
     */
    private final CompteCreationView.OnCompteValidation onCompteValidation = new CompteCreationView.OnCompteValidation() {

        @Override
        public void onReturn() {
            // Removes the form and puts back the presentation view stored in launchView.
            viewContainer.removeAllViews();
            viewContainer.addView(launchView);
        }

        @Override
        public void onFailNoConnection(CompteCreationView.CompteInfos compteInfos) {
            openViewFailNoConnnection();
        }

        @Override
        public void onFailEmailExisting(CompteCreationView.CompteInfos compteInfos) {
            openViewFailEmailExisting();
        }


        // The counter is set to 0 and launchMain then adds one, so a new account starts with a
        // count of 1.
        @Override
        public void onCompteCreationSuccessful() {
            //On reset son nombre de connection.
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.PROFILE_NB_CONNECTION, 0);
            launchMain();
        }
    };

    /**
     * Cancel from the validation waiting page: back to the landing page, which also sets
     * currentPage to null.
     */
    protected Runnable onAnnulerCreationCompte = new Runnable() {
        @Override
        public void run() {
            new FirstLaunch().start();
        }
    };

    /**
     * Ends a pending registration. The static validation counter is reset and the email preference
     * is cleared, so the next launch does not resume the waiting page. Dismissing the
     * congratulations popup restarts the app.
     */
    protected Runnable onTestFinished = new Runnable() {
        @Override
        public void run() {
            LaunchManager.checkValidationEmail = 0;
            CommonsCore.savePref("test_onboarding_email", null);
            MessagePopupNice.show(getActivity(), CommonsCore.getResourceString(getActivity(), R.string.onboarding_compte_cree), CommonsCore.getResourceString(getActivity(), R.string.felicitations)).setOnDismissListener(new Runnable() {
                @Override
                public void run() {
                    //On restart l'app
                    CommonsCore.restartApp(getActivity());
                }
            });
        }
    };

    /**
     * The launch screen finishes after opening the cart, so back does not return to onboarding.
     */
    protected void launchAccueil() {
        Panier.open(this);
        finish();
    }

    @Override
    protected boolean executeOnBackPressed() {
        if (currentPage != null) {
            currentPage.onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the page reference so no event is forwarded after destruction.
        currentPage = null;
        super.onDestroy();
    }

    /**
     * Single callback that LauncherListener runs when a profile operation succeeds.
     */
    public interface ChooseLaunch {
        void launch();
    }

    /**
     * Adapts the ProfileLauncher callbacks: success runs the given ChooseLaunch, and the messages
     * it reports are discarded.
     */
    public static class LauncherListener extends ProfileLauncher {

        private ChooseLaunch listener;

        public LauncherListener(Activity activity, ChooseLaunch listener) {
            super(activity);
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            // The listener comes from the constructor and must be non-null.
            listener.launch();
        }

        @Override
        public void onMessage(String message) {
        }
    }

    //Listener d'événements propres aux compte renseigné, création et accès
    protected class LoginListener implements CompteLoginView.OnLoginListener {
        @Override
        public void onIdentificationFailed(String identifiant) {
            runOnUiThread(() -> {
                CompteErrorView.OnErrorValidatedListener listener = () -> {
                    viewContainer.removeAllViews();
                    createLoginView(identifiant);
                };
                String titre = getResources().getString(R.string.account_echec);
                // The message joins two resource strings with a blank line between them.
                String message = getResources().getString(R.string.connec_echec_txt1) + "\n\n" + getResources().getString(R.string.connec_echec_txt2);
                String bouton = getResources().getString(R.string.histo_line_retour);
                new CompteErrorView(getLayoutInflater(), viewContainer, LaunchActivity.this, titre, message, bouton, listener).createView();
            });
        }

        @Override
        public void onFailNoConnection() {
            openViewFailNoConnnection();
        }

        @Override
        public void onIdentificationSuccess() {
            identificationSuccess();
        }

        /**
         * When no profile is stored, a LITE profile and its database are created first and
         * synchronisation starts only once the database is ready. Otherwise synchronisation starts
         * directly.
         */
        @Override
        public void onLMBProvided(String urlEsb, String codeAPI) {
            if (RoverCashProfiles.getAllProfiles(false).size() == 0) {
                final RoverCashProfile newLiteProfile = RoverCashProfile.createNewProfile(RoverCashProfile.ProfileTypes.LITE_PROFILE);
                LMBDatabase.createNewEntreprise(getActivity(), newLiteProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {
                    @Override
                    public void onDatabaseReady(SQLiteDatabase db) {
                        // The profile is made active with its open database before
                        // saveInfosEntreprise, which is called on the active profile.
                        ProfileHolder.getInstance().setProfileActive(getActivity(), newLiteProfile, db);
                        ProfileHolder.getInstance().getActiveProfile().saveInfosEntreprise();
                        launch(urlEsb, codeAPI);
                    }

                    @Override
                    public void onFailed(int returnCode) {
                    }

                    @Override
                    public void fatalFail() {

                    }
                });
            } else {
                launch(urlEsb, codeAPI);
            }
        }

        @Override
        public void onReturn() {
            // Return from the login view: the presentation view goes back into the container.
            viewContainer.removeAllViews();
            viewContainer.addView(launchView);
        }
    }

    //region Callback lors de l'annonce du résultat de la création de compte
    @Override
    public void onAccountCreated() {
        // Called back by LMBCreateAccountTask. showSuccessView also posts its work to the UI
        // thread itself.
        runOnUiThread(LaunchActivity.this::showSuccessView);
    }

    @Override
    public void onFailNoConnection() {
        openViewFailNoConnnection();
    }

    @Override
    public void onFailEmailExisting() {
        openViewFailEmailExisting();
    }
    //endregion

    private void openViewFailNoConnnection() {
        runOnUiThread(() -> {
            CompteErrorView.OnErrorValidatedListener listener = () -> {
                viewContainer.removeAllViews();
                createLoginView("");
            };
            String titre = getResources().getString(R.string.account_echec);
            String message = getResources().getString(R.string.account_echec_txt1) + "\n\n" + getResources().getString(R.string.account_echec_txt2);
            String bouton = getResources().getString(R.string.val);
            new CompteErrorView(getLayoutInflater(), viewContainer, LaunchActivity.this, titre, message, bouton, listener).createView();
        });
    }

    private void openViewFailEmailExisting() {
        // Same pattern as the no-connection error, with the existing-email texts and button label.
        runOnUiThread(() -> {
            CompteErrorView.OnErrorValidatedListener listener = () -> {
                viewContainer.removeAllViews();
                createLoginView("");
            };
            String titre = getResources().getString(R.string.account_mail_existant);
            String message = getResources().getString(R.string.account_mail_existant_txt);
            String bouton = getResources().getString(R.string.account_mail_existant_btn);
            new CompteErrorView(getLayoutInflater(), viewContainer, LaunchActivity.this, titre, message, bouton, listener).createView();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentPage != null) {
            currentPage.onPause();
        }
    }

    @Override
    public void onResume() {
        // Forwarded after the activity has resumed, if a page is set.
        super.onResume();
        if (currentPage != null) {
            currentPage.onResume();
        }
    }

    protected void showSuccessView() {
        // Inflated with the container as parent but not attached, so its layout parameters fit the
        // container. The validate button takes the same path as a successful legacy creation:
        // counter reset, then launchMain.
        runOnUiThread(() -> {
            viewContainer.removeAllViews();
            LinearLayout successCreationView = (LinearLayout) getLayoutInflater().inflate(R.layout.entreprise_creation_success_view, viewContainer, false);

            View btnValiderCreation = successCreationView.findViewById(R.id.validate_creation);
            btnValiderCreation.setOnClickListener(v -> onCompteValidation.onCompteCreationSuccessful());

            viewContainer.addView(successCreationView);
        });
    }


    //region Login ok, mot de passe ok

    protected void identificationSuccess() {
        if (RoverCashProfiles.getAllProfiles(false).size() == 0) {
            // Aucun profil : on crée un profil lite avant de poursuivre
            final RoverCashProfile newLiteProfile = RoverCashProfile.createNewProfile(RoverCashProfile.ProfileTypes.LITE_PROFILE);
            LMBDatabase.createNewEntreprise(getActivity(), newLiteProfile, new LMBDatabase.DatabaseOpenOrCreateListener() {
                @Override
                public void onDatabaseReady(SQLiteDatabase db) {
                    // The new profile must be active before saveInfosEntreprise, which is called
                    // on the active profile.
                    ProfileHolder.getInstance().setProfileActive(getActivity(), newLiteProfile, db);
                    ProfileHolder.getInstance().getActiveProfile().saveInfosEntreprise();
                    onLoginSuccess();
                }

                @Override
                public void onFailed(int returnCode) {

                }

                @Override
                public void fatalFail() {

                }
            });
        } else {
            // Un profil existe déjà : on poursuit directement
            onLoginSuccess();
        }
    }

    /**
     * Asks whether to keep local data before synchronising.
     */
    private void askDeletion(String urlLMB, String codeLMB) {
        //Une modale propose à l'utilisateur de conserver ses données actuelles
        //ou de les effacer avant la synchro
        YesNoPopupNice collisionDonneesPopup = new YesNoPopupNice(getResources().getString(R.string.keep_datas_expl), getResources().getString(R.string.keep_current_datas));
        // The answer is inverted into the clearing flag: "yes, keep data" gives res true and
        // clearData false; "no" clears the data.
        collisionDonneesPopup.setOnValidateListener(res -> {
            //On lance la synchro avec l'info d'effacement de données
            launchSynchroLMB(urlLMB, codeLMB, !res);
        });
        collisionDonneesPopup.setNoButtonText(getResources().getString(R.string.no));
        collisionDonneesPopup.show(this);
    }

    /**
     * Any local sale, article or client triggers the question. Example: 0 sales, 12 articles, 0
     * clients opens the popup. With all three at zero, or no active profile, synchronisation
     * starts with clearing.
     */
    protected void launch(String url, String code) {
        if (ProfileHolder.getInstance().getActiveProfile() != null) {
            long ventes = QueryExecutor.getCountOf(new LMBVente());
            long articles = QueryExecutor.getCountOf(new LMBArticle());
            long clts = QueryExecutor.getCountOf(new LMBClient());
            if (ventes != 0 || articles != 0 || clts != 0) {
                askDeletion(url, code);
            } else {
                launchSynchroLMB(url, code, true);
            }
        } else {
            launchSynchroLMB(url, code, true);
        }
    }

    /**
     * When SynchronisationView returns with its result code, onActivityResult restarts the app.
     */
    protected void launchSynchroLMB(String urlLMB, String codeLMB, boolean clearData) {
        SynchronisationView.open(this, urlLMB, codeLMB, clearData);
    }
    //endregion

    //region Fin synchronisation avec compte LMB

    protected void onLoginSuccess() {
        // Protected hook, so a subclass can change what follows a successful login.
        startRovercash();
    }

    /**
     * The sync mode is stored before a seller is chosen. Then the first stored seller is used, or
     * a default admin and a default cash drawer are saved, and the cart screen opens.
     */
    protected void startRovercash() {
        //Quand les données sont extraites, ça veut dire que l'admin a son
        //terminal de configuré => mode synchronisé
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.APP_SYNC_MODE, "app_sync_mode_synchronised");
        List<LMBVendeur> vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
        if (vendeurs.size() > 0) {
            VendeurHolder.getInstance().setCurrentVendeur(vendeurs.get(0));
        } else {
            LMBVendeur admin = LMBVendeur.ADMIN.initForAdmin();
            // New instances are built from the static defaults' data, so save() is called on these
            // new objects and not on ADMIN or CAISSE_DEFAULT.
            admin = new LMBVendeur(admin.getAllDatas());

            LMBTiroirCaisse tiroir = LMBTiroirCaisse.CAISSE_DEFAULT;
            tiroir = new LMBTiroirCaisse(tiroir.getAllDatas());
            admin.save();
            tiroir.save();
            VendeurHolder.getInstance().setCurrentVendeur(admin); //On connecte l'admin qui vient d'être créé.
        }
        launchAccueil();
    }

    //endregion

    @Override
    protected boolean vendeurHasToBeLogged() {
        // The launch screen is shown without a logged-in seller.
        return false;
    }

    //region Container

    protected void initContainer() {
        // Runs only while viewContainer is null, so repeated calls keep the current layout and its
        // pages. The left panel is shown only in tablet mode.
        if (viewContainer == null) {
            launchLayout = getLayoutInflater().inflate(R.layout.rc_launch_activity, null);
            launchLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_enter));
            launchLayout.findViewById(R.id.left_view).setVisibility(CommonsCore.isTabMode() ? View.VISIBLE : View.GONE);
            setContentView(launchLayout);
            viewContainer = findViewById(R.id.container);
        }
    }

    //endregion

    public class FirstLaunch {
        public void start() {
            final View viewInscription = getLayoutInflater().inflate(R.layout.inscription, viewContainer, false);
            // No page handles back here; the activity still reports back as handled.
            currentPage = null;
            viewContainer.removeAllViews();
            viewContainer.addView(viewInscription);
            final View btnConnexion = Appium.findView(viewInscription, R.id.btn_connecter, Appium.AppiumId.DEMARRAGE_BTN_SE_CONNNECTER);
            btnConnexion.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    // The action runs 150 ms later on the main looper rather than inside the click
                    // handler.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onConnection();
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(btnConnexion);

            final View btnCreerCompte = Appium.findView(viewInscription, R.id.btn_creer_compte, Appium.AppiumId.DEMARRAGE_BTN_CREER_COMPTE);
            btnCreerCompte.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCreerCompte();
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(R.color.gris_clair, btnCreerCompte);

            final TextView txtDemo = viewInscription.findViewById(R.id.txt_demo);
            // Underline is added to the existing paint flags instead of replacing them.
            txtDemo.setPaintFlags(txtDemo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtDemo.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    // Demo setup opens on top of this activity, the same as onModeDemo.
                    Intent intent = new Intent(getActivity(), DemoStartActivity.class);
                    startActivity(intent);
                }
            });
            DisplayUtils.clickEffect(txtDemo);
        }


    }

    /**
     * Connection page. The QR code is scanned with the camera, or typed, or the URL and access
     * code are typed in. launchManager is then called, and on success the flow goes to terminal
     * choice or synchronisation. It registers itself as currentPage for back and pause handling.
     */
    public class Connexion implements BarCodeListener, OnBoardingActivityListener {
        private ViewGroup scanView;
        private View scanLoading;
        private View layoutIdentifiants;
        private View btnValider;
        private View layoutScan;
        private CameraScanner cameraScanner;
        private TextView txtDemarrer;
        private View layoutTerminal;
        private SpinnerTerminal spinnerTerminal;
        private SimpleTextWatcher qrCodeWatcher;

        public void start() {
            initContainer();
            // Pan mode keeps the layout size when the keyboard opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ConnexionLayout view = (ConnexionLayout) getLayoutInflater().inflate(R.layout.connexion, viewContainer, false);
            // Back pressed while the keyboard is open only closes the terminal dropdown, if one
            // exists.
            view.setOnBackPressed(new Runnable() {
                @Override
                public void run() {
                    onKeyboardBackPressed();
                }
            });
            viewContainer.addView(view);
            layoutScan = view.findViewById(R.id.scroll_scan);
            txtDemarrer = view.findViewById(R.id.txt_demarrer);
            scanLoading = view.findViewById(R.id.scan_loading);
            scanView = view.findViewById(R.id.view_scan);
            layoutTerminal = view.findViewById(R.id.layout_terminal);
            btnValider = view.findViewById(R.id.btn_valider);
            DisplayUtils.addRippleEffect(btnValider);

            layoutIdentifiants = view.findViewById(R.id.layout_identifiants);
            final View btnSaisirIdentifiant = view.findViewById(R.id.btn_saisir_identifiants);
            btnSaisirIdentifiant.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageSaisirIdentifiants();
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(R.color.gris_clair, btnSaisirIdentifiant);
            // Registered before the scanner starts, so pause events close it.
            currentPage = this;
            // Without a camera the page goes straight to manual entry.
            if (CameraScanner.hasCamera(LaunchActivity.this)) {
                startScan();
            } else {
                pageSaisirIdentifiants();
            }
        }

        private void onKeyboardBackPressed() {
            if (spinnerTerminal != null) {
                spinnerTerminal.hideDropdown();
            }
        }

        /**
         * The scanner is fetched on a background thread. On success, attaching it to the view and
         * starting it are posted to the UI thread. The fallback runnable switches to manual entry.
         */
        private void startScan() {

            scanLoading.setVisibility(View.VISIBLE);
            Connexion scanListener = this;
            Utils.ThreadUtils.createAndStart(getClass(), "startScan", new Runnable() {
                @Override
                public void run() {
                    ScannerUtils.getCameraScanner(getActivity(), CameraScanner.SCAN_MODE.View, scanListener, new ScannerUtils.GetCameraListener() {
                        @Override
                        public void onResult(CameraScanner cameraScanner) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scanLoading.setVisibility(View.GONE);
                                    Connexion.this.cameraScanner = cameraScanner;
                                    cameraScanner.setView(scanView);
                                    cameraScanner.setCallListenerOnNull(false);
                                    cameraScanner.start();
                                }
                            });
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            pageSaisirIdentifiants();
                        }
                    });
                }
            });
        }

        @Override
        public void onBarCodeScanned(String barcode) {
            // The scanner is closed before decoding, so one code leads to a single validation
            // call.
            cameraScanner.closeScanner();
            scanLoading.setVisibility(View.VISIBLE);
            txtDemarrer.setVisibility(View.INVISIBLE);
            // The scanned text is split into an (identifier/URL, code) pair, first and second, and
            // passed to validation.
            Pair<String, String> data = SynchronisationView.getInfosFromQrCode(barcode);
            onClickValider(data.first, data.second);
        }

        /**
         * On failure the message is shown in red. Scanning restarts when camera permission is
         * granted; otherwise manual entry is shown.
         */
        private void onResultConnexion(boolean success, String message) {
            if (success) {
                pageChooseTerminal();
            } else {
                scanLoading.setVisibility(View.GONE);
                txtDemarrer.setVisibility(View.VISIBLE);
                txtDemarrer.setText(message);
                txtDemarrer.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                if (AndroidUtils.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
                    startScan();
                } else {
                    pageSaisirIdentifiants();
                }
            }
        }

        /**
         * A free account continues through onProfilNoLMB with the active profile. Otherwise the
         * input layouts are hidden and, if the manager holds a terminal, the daemon restarts and
         * synchronisation opens with clearing enabled.
         */
        private void pageChooseTerminal() {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            RoverCashProfile profile = RoverCashProfile.getActiveProfile();
            if (launchManager.isCompteGratuit(profile)) {
                onProfilNoLMB(profile);
            } else {
                layoutScan.setVisibility(View.GONE);
                layoutIdentifiants.setVisibility(View.GONE);
                Terminal terminalGratuit = launchManager.getTerminal();
                if (terminalGratuit != null) {
                    String urls = terminalGratuit.getUrl();
                    String codes = terminalGratuit.getCode();
                    LMBDaemonManager.getInstance().restart();
                    SynchronisationView.open(getActivity(), urls, codes, true);
                }
            }
        }

        /**
         * Can run several times, for example after each failed connection. The previous watcher is
         * removed first, so one edit never fires several validations.
         */
        private void pageSaisirIdentifiants() {
            layoutScan.setVisibility(View.GONE);
            layoutIdentifiants.setVisibility(View.VISIBLE);
            EditText edtQrCode = layoutIdentifiants.findViewById(R.id.edt_qr_code);
            edtQrCode.removeTextChangedListener(qrCodeWatcher);
            qrCodeWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit parses the field again; validation fires only when both parts of
                    // the parsed pair are non-empty.
                    Pair<String, String> data = SynchronisationView.getInfosFromQrCode(edtQrCode.getText().toString());
                    if (!data.first.isEmpty() && !data.second.isEmpty()) {
                        onClickValider(data.first, data.second);
                    }
                }
            };
            edtQrCode.addTextChangedListener(qrCodeWatcher);
            EditText edtIdentifiantUrl = layoutIdentifiants.findViewById(R.id.edt_identifiant_url);
            EditText edtCodeAcces = layoutIdentifiants.findViewById(R.id.edt_code_acces);
            edtCodeAcces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (KeyboardUtils.pressedEnter(actionId, event)) {
                        onClickValider(edtIdentifiantUrl.getText().toString(), edtCodeAcces.getText().toString());
                    }
                    // Returning false lets the editor's default action handling run as well.
                    return false;
                }
            });

            final View btnValiderIdentifiants = layoutIdentifiants.findViewById(R.id.btn_valider_identifiants);
            btnValiderIdentifiants.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    onClickValider(edtIdentifiantUrl.getText().toString(), edtCodeAcces.getText().toString());
                }
            });
            DisplayUtils.addRippleEffect(btnValiderIdentifiants);
        }

        /**
         * Example: with both values empty, the empty-URL message is chosen because that check
         * comes first. Failures go through onResultConnexion, which may restart scanning.
         */
        private void onClickValider(String idUrl, String code) {
            if (idUrl.isEmpty() || code.isEmpty()) {
                String message;
                if (idUrl.isEmpty()) {
                    message = CommonsCore.getResourceString(LaunchActivity.this, R.string.synchronisation_error_url_empty);
                } else {
                    message = CommonsCore.getResourceString(LaunchActivity.this, R.string.synchronisation_error_code_empty);
                }
                MessagePopupNice.show(getActivity(), message);
                onResultConnexion(false, message);
            } else {
                // The loading view is looked up in the container and shown while the manager
                // connects.
                View loading = viewContainer.findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);
                launchManager.connexion(getActivity(), idUrl, code, new LaunchManager.ResultListener() {
                    @Override
                    public void onSuccess() {
                        loading.setVisibility(View.GONE);
                        onResultConnexion(true, null);
                    }

                    @Override
                    public void onError(String message) {
                        loading.setVisibility(View.GONE);
                        MessagePopupNice.show(getActivity(), message);
                        onResultConnexion(false, message);
                    }
                });
            }
        }


        @Override
        public void onPause() {
            // Null until the background scan setup delivers a scanner.
            if (cameraScanner != null) {
                cameraScanner.closeScanner();
            }
        }

        @Override
        public void onBackPressed() {
            // Back resets the status views, closes an open dropdown, then steps back one level.
            // From manual entry it returns to the scan layout; from the scan layout it closes the
            // scanner and shows the landing page.
            scanLoading.setVisibility(View.GONE);
            txtDemarrer.setVisibility(View.INVISIBLE);
            if (spinnerTerminal != null && spinnerTerminal.dropdownView != null) {
                spinnerTerminal.hideDropdown();
            }
            if (layoutIdentifiants.getVisibility() == View.VISIBLE) {
                layoutIdentifiants.setVisibility(View.GONE);
                layoutScan.setVisibility(View.VISIBLE);
            } else {
                if (cameraScanner != null) {
                    cameraScanner.closeScanner();
                }
                new FirstLaunch().start();
            }
        }

        /**
         * Searchable terminal picker: a base text shows the selection, and a dropdown lists the
         * terminals with a filter field.
         */
        private class SpinnerTerminal {
            private List<Terminal> terminaux;
            private Terminal itemSelected;
            private TextView txtBase;
            private View dropdownView;
            private TextView txtInput;
            private ScrollView scrollContainer;
            private ViewGroup container;
            private View logo;
            private View footer;

            private SpinnerTerminal(View base, List<Terminal> terminaux) {
                this.terminaux = terminaux;
                // The first terminal is selected at start, so the list must contain at least one
                // terminal.
                this.itemSelected = terminaux.get(0);
                logo = viewContainer.findViewById(R.id.logo);
                footer = viewContainer.findViewById(R.id.txt_footer);
                txtBase = base.findViewById(R.id.spinner_base_text);
                dropdownView = viewContainer.findViewById(R.id.dropdown_spinner_terminal);
                base.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        displayDropdown();
                    }
                });
                // The base text shows the initial selection right away.
                update();
            }

            private Terminal getTerminalSelected() {
                return itemSelected;
            }

            private void update() {
                txtBase.setText(itemSelected.toString());
            }

            private void displayDropdown() {
                // Acts as a toggle: a second tap on the base closes an open dropdown.
                if (dropdownView.getVisibility() == View.VISIBLE) {
                    hideDropdown();
                } else {
                    dropdownView.setVisibility(View.VISIBLE);
                    // The filter field is looked up once. Its listeners are attached only on the
                    // first opening, so later openings do not add more.
                    if (txtInput == null) {
                        txtInput = dropdownView.findViewById(R.id.txtInput);
                        txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Logo and footer hide while the filter field has focus, leaving
                                // room for the list.
                                logo.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                                footer.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                            }
                        });
                        txtInput.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable s) {
                                String text = txtInput.getText().toString();
                                // Empty filter shows every terminal. Otherwise matching is a
                                // case-sensitive substring test on toString(); for example "2"
                                // keeps "Caisse 2" and "Caisse 12".
                                if (text.isEmpty()) {
                                    updateList(terminaux);
                                } else {
                                    List<Terminal> recherche = new ArrayList<>();
                                    for (Terminal terminal : terminaux) {
                                        if (terminal.toString().contains(text)) {
                                            recherche.add(terminal);
                                        }
                                    }
                                    updateList(recherche);
                                }
                            }
                        });
                    }
                    // Any touch on the root layout closes the dropdown and consumes the event;
                    // hideDropdown removes this listener again.
                    launchLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            hideDropdown();
                            return true;
                        }
                    });
                    scrollContainer = dropdownView.findViewById(R.id.scrollContainer);
                    container = dropdownView.findViewById(R.id.container);
                    updateList(terminaux);
                }
            }

            private void updateList(List<Terminal> list) {
                // Rows are rebuilt from scratch, and each row's click stores its terminal as the
                // selection, updates the base text and closes the list.
                container.removeAllViews();
                for (Terminal terminal : list) {
                    View v = getLayoutInflater().inflate(R.layout.spinner_terminal_search_item, null);
                    TextView txtLibelle = v.findViewById(R.id.txt_libelle);
                    txtLibelle.setText(terminal.toString());
                    v.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                        @Override
                        public void performClick(View view) {
                            itemSelected = terminal;
                            update();
                            hideDropdown();
                        }
                    });
                    DisplayUtils.addRippleEffect(R.color.gris_clair, v);
                    container.addView(v);
                }
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollContainer.getLayoutParams();
                // Height in pixels from at most four rows of 45. Example: 2 matches give 90, 7
                // matches give 180, no match gives 0.
                layoutParams.height = Math.min(4, list.size()) * 45;
                scrollContainer.setLayoutParams(layoutParams);
            }

            private void hideDropdown() {
                dropdownView.setVisibility(View.GONE);
                // The root touch listener set while the dropdown was open is removed here.
                launchLayout.setOnTouchListener(null);
                onLoseFocus();
            }

            public void onLoseFocus() {
                logo.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                if (txtInput != null) {
                    // Clearing the field fires the filter watcher, which refills the list with
                    // every terminal.
                    txtInput.setText("");
                }
                KeyboardUtils.hideKeyboard(getActivity(), txtInput);
            }

        }
    }

    /**
     * Account type choice. Unlike the other pages it replaces the whole content view, so
     * launchLayout and viewContainer are no longer on screen.
     */
    public class CreerCompte implements OnBoardingActivityListener {

        public void start() {
            currentPage = this;
            // Tablet and phone each have their own layout, faded in on display.
            final View view_creer_compte = getLayoutInflater().inflate(CommonsCore.isTabMode() ? R.layout.creer_compte : R.layout.p_creer_compte, null);
            view_creer_compte.startAnimation(AnimationUtils.loadAnimation(LaunchActivity.this, R.anim.fade_enter));
            setContentView(view_creer_compte);
            findViewById(R.id.img_back_btn).setOnClickListener(v -> onBackPressed());
            findViewById(R.id.txt_back_btn).setOnClickListener(v -> onBackPressed());

            final View btnVersionGratuite = findViewById(R.id.btn_version_gratuite);
            btnVersionGratuite.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new VersionGratuite().start();
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(btnVersionGratuite);

            final View btnVersionPayante = findViewById(R.id.btn_version_payante);
            btnVersionPayante.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Paid version opens the manager's account URL in an external viewer.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchManager.getUrlCreerComptePayant()));
                            startActivity(browserIntent);
                        }
                    }, 150);
                }
            });
            DisplayUtils.addRippleEffect(btnVersionPayante);
            currentPage = this;
        }

        @Override
        public void onBackPressed() {
            // launchLayout is restored first, because viewContainer still points inside it and
            // FirstLaunch draws there.
            setContentView(launchLayout);
            new FirstLaunch().start();
        }

        /**
         * Free account form. On success it shows congratulations, then switches to the validation
         * waiting page.
         */
        private class VersionGratuite {
            private View loading;

            private void start() {
                viewContainer = null; //besoin de recharger car le layout est modifié (voir initContainer())
                // A new layout is inflated and set as content, so the new container is empty and
                // the form can be added without clearing.
                initContainer();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                final View creationView = getLayoutInflater().inflate(R.layout.creer_compte_gratuit, null);
                viewContainer.addView(creationView);
                // Congratulations block, made visible only after the account is created.
                View fel = creationView.findViewById(R.id.layout_felicitations);

                final TextView inputEntreprise = creationView.findViewById(R.id.input_entreprise);
                initInput(creationView.findViewById(R.id.txt_entreprise), inputEntreprise);
                final TextView inputNom = creationView.findViewById(R.id.input_nom);
                initInput(creationView.findViewById(R.id.txt_nom), inputNom);
                TextView inputPrenom = creationView.findViewById(R.id.input_prenom);
                initInput(creationView.findViewById(R.id.txt_prenom), inputPrenom);
                final TextView inputEmail = creationView.findViewById(R.id.input_email);
                initInput(creationView.findViewById(R.id.txt_email), inputEmail);

                // Pressing enter in the email field submits the form, the same as the button;
                // returning false keeps the default editor handling.
                inputEmail.setOnEditorActionListener((v, actionId, event) -> {
                    if (KeyboardUtils.pressedEnter(actionId, event)) {
                        onClickValider(inputEntreprise, inputNom, inputPrenom, inputEmail, fel);
                    }
                    return false;
                });

                final TextView txtDejaCompte = creationView.findViewById(R.id.txt_deja_compte);
                txtDejaCompte.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        // "Already have an account" opens the Connexion page in the current
                        // container.
                        new Connexion().start();
                    }
                });
                txtDejaCompte.setPaintFlags(txtDejaCompte.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                final View btnConnecter = creationView.findViewById(R.id.btn_connecter);
                btnConnecter.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        onClickValider(inputEntreprise, inputNom, inputPrenom, inputEmail, fel);
                    }
                });
                DisplayUtils.addRippleEffect(btnConnecter);
                loading = creationView.findViewById(R.id.loading);
            }

            /**
             * Label shown only while the field has text. Example: typing "A" shows the label in
             * bold, and clearing the field hides the label and goes back to style 0, normal.
             */
            private void initInput(TextView txt, TextView input) {
                input.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String inputText = input.getText().toString();
                        txt.setVisibility(inputText.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                        input.setTypeface(input.getTypeface(), inputText.isEmpty() ? 0 : Typeface.BOLD);

                    }
                });
            }

            /**
             * Only the email is required; company, last name and first name may be empty. An empty
             * email shows a popup and nothing is sent.
             */
            private void onClickValider(TextView tvInputEntreprise, TextView tvInputNom, TextView tvInputPrenom, TextView tvInputEmail, View fel) {

                String entreprise = tvInputEntreprise.getText().toString();
                String nom = tvInputNom.getText().toString();
                String prenom = tvInputPrenom.getText().toString();
                String email = tvInputEmail.getText().toString();


                // Afficher un message d'erreur
                if (email.isEmpty()) {
                    MessagePopupNice.show(getActivity(), getString(R.string.email_obligatoire));
                } else {
                    loading.setVisibility(View.VISIBLE);
                    launchManager.creerCompteGratuit(getActivity(), entreprise, nom, prenom, email, new LaunchManager.ResultListener() {
                        @Override
                        public void onSuccess() {
                            loading.setVisibility(View.GONE);
                            fel.setVisibility(View.VISIBLE);
                            TextView txtFelicitations = fel.findViewById(R.id.txt_felicitations);
                            // The email is inserted into the HTML congratulations text before it
                            // is rendered.
                            txtFelicitations.setText(Html.fromHtml(CommonsCore.getResourceString(getActivity(), R.string.texte_felicitations, email)));
                            // After 10000 ms the waiting page opens. initContainer does nothing
                            // here because viewContainer is already set, so the page uses the
                            // current container.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initContainer();
                                    currentPage = new AttenteValidation().start(getActivity(), viewContainer, launchManager, onAnnulerCreationCompte, onTestFinished);
                                }
                            }, 10000);
                        }

                        @Override
                        public void onError(String message) {
                            // On error the loading view hides and the message is shown, with the
                            // form left as filled in.
                            loading.setVisibility(View.GONE);
                            MessagePopupNice.show(getActivity(), message);
                        }
                    });
                }
            }

        }
    }
}
