/*
 * Builds the account-creation form inside a host container, checks each field as the user types,
 * and submits a new account through LMBCreateAccountTask. createView must run first: it inflates
 * the tablet or phone layout, binds the five EditTexts and their check icons, and attaches one
 * watcher per field that shows or hides that field's icon. The validate click reads only those
 * icons, copies the text into a CompteInfos snapshot and starts the task after a delay. The task
 * reports back through the listener methods, which dismiss the shared progress HUD and pass
 * control to the host callbacks through the main-thread handler. After a successful creation, the
 * lite profile configuration runs first, and then a success screen replaces the form.
 */
package fr.zalritia.commons.compteLicense;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.ProfileLauncher;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.account.LMBCreateAccountTask;
import fr.zalritia.core.config.manager.RoverCashProfiles;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

public class CompteCreationView implements LMBCreateAccountTask.OnCreateAccountResultListener {

    /**
     * Callbacks to the host screen. The two failure callbacks receive the values that were
     * submitted.
     */
    public interface OnCompteValidation {
        void onCompteCreationSuccessful();

        void onReturn();

        void onFailEmailExisting(CompteInfos compteInfos);

        void onFailNoConnection(CompteInfos compteInfos);
    }

    /**
     * Set by createView and read again by showSuccessView, so the success screen uses the same
     * tablet or phone layout family as the form.
     */
    private boolean tabMode;

    private final Activity context;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private final OnCompteValidation onCompteValidation;
    /**
     * Bound to the main looper, so runOnUiThread can move task callbacks that touch views onto the
     * UI thread.
     */
    private final Handler handler;

    /**
     * Replaced on each accepted submit and handed to the failure callbacks. It stays null until
     * the first submit passes the icon gate.
     */
    private CompteInfos compteInfos;

    /**
     * The visibility of these icons is the only validity state that the validate click reads.
     */
    private ImageViewColored nomOk, prenomOk, mailOk, mpOk, mpBisOk;


    public CompteCreationView(Activity context, ViewGroup container, LayoutInflater inflater, OnCompteValidation onCompteValidation) {
        this.context = context;
        this.container = container;
        this.inflater = inflater;
        this.onCompteValidation = onCompteValidation;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Holds the submitted values. Each field starts as an empty string rather than null. As a
     * non-static inner class, it can only be created from a CompteCreationView instance.
     */
    public class CompteInfos {
        CompteInfos() {
            nom = "";
            prenom = "";
            mail = "";
            mp = "";
        }

        public String nom;
        public String prenom;
        public String mail;
        public String mp;


        void setNom(String nom) {
            this.nom = nom;
        }

        void setPrenom(String prenom) {
            this.prenom = prenom;
        }

        void setMail(String mail) {
            this.mail = mail;
        }

        void setMp(String mp) {
            this.mp = mp;
        }
    }

    /**
     * One watcher per field, which dispatches on the watched field's id. It reads the sibling
     * EditTexts and icons from the outer instance, so all of them must be bound by createView
     * before any text changes.
     */
    class OnCompteFieldChecked implements TextWatcher {
        private final EditText field;

        OnCompteFieldChecked(EditText field) {
            this.field = field;
        }

        /**
         * The confirmation is compared here on every keystroke. A mismatch switches to a red
         * cross and hides the icon, so only a match leaves it visible.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (field.getId() == R.id.edt_compte_creation_confirmation) {
                String mpBis = field.getText().toString();
                if (mpBis.length() > 0 && mpBis.equals(mp.getText().toString())) {
                    mpBisOk.setImageResource(R.drawable.check_large_64);
                    mpBisOk.setColorFilter(context.getResources().getColor(R.color.light_green));
                    mpBisOk.setVisibility(View.VISIBLE);
                } else {
                    mpBisOk.setImageResource(R.drawable.cross_thin_64);
                    mpBisOk.setColorFilter(context.getResources().getColor(R.color.red));
                    mpBisOk.setVisibility(View.GONE);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            int idfield = field.getId();

            if (idfield == R.id.edt_compte_creation_nom) {
                // The name and first name icons are first revealed only by non-blank text. Later
                // blank text recolours the icon and hides it.
                if (StringUtils.isNotBlank(nom.getText().toString())) {
                    nomOk.setVisibility(View.VISIBLE);
                    nomOk.setImageResource(R.drawable.check_large_64);
                    nomOk.setColorFilter(context.getResources().getColor(R.color.light_green));
                } else {
                    nomOk.setImageResource(R.drawable.cross_thin_64);
                    nomOk.setColorFilter(context.getResources().getColor(R.color.red));
                    nomOk.setVisibility(View.GONE);
                }
            } else if (idfield == R.id.edt_compte_creation_prenom) {
                if (StringUtils.isNotBlank(prenom.getText().toString())) {
                    prenomOk.setVisibility(View.VISIBLE);
                    prenomOk.setImageResource(R.drawable.check_large_64);
                    prenomOk.setColorFilter(context.getResources().getColor(R.color.light_green));
                } else {
                    prenomOk.setImageResource(R.drawable.cross_thin_64);
                    prenomOk.setColorFilter(context.getResources().getColor(R.color.red));
                    prenomOk.setVisibility(View.GONE);
                }
            } else if (idfield == R.id.edt_compte_creation_email) {
                // The email icon is shown on any edit, then hidden again when the validator
                // rejects the address.
                mailOk.setVisibility(View.VISIBLE);
                // A value such as "user@" fails the validator, so the icon turns into a red cross
                // and is hidden straight after being shown.
                if (EmailValidator.getInstance().isValid(mail.getText().toString())) {
                    mailOk.setImageResource(R.drawable.check_large_64);
                    mailOk.setColorFilter(context.getResources().getColor(R.color.light_green));
                } else {
                    mailOk.setImageResource(R.drawable.cross_thin_64);
                    mailOk.setColorFilter(context.getResources().getColor(R.color.red));
                    mailOk.setVisibility(View.GONE);
                }
            } else if (idfield == R.id.edt_compte_creation_mdp) {
                // The password must be non-blank and at least 6 characters. A short password
                // sets a red cross and hides the icon.
                if (StringUtils.isNotBlank(mp.getText().toString()) && mp.getText().toString().length() > 5) {
                    mpOk.setVisibility(View.VISIBLE);
                    mpOk.setImageResource(R.drawable.check_large_64);
                    mpOk.setColorFilter(context.getResources().getColor(R.color.light_green));
                } else {
                    mpOk.setImageResource(R.drawable.cross_thin_64);
                    mpOk.setColorFilter(context.getResources().getColor(R.color.red));
                    mpOk.setVisibility(View.GONE);
                }

                // The confirmation is checked again after each password edit. If the password is
                // "secret1" and the confirmation is "secret1", the icon stays visible. Changing
                // the password to "secret12" hides it. Only visibility is changed here, so the
                // image and colour set by the last confirmation edit are kept.
                String mpBis = CompteCreationView.this.mpBis.getText().toString();
                if (mpBis.length() > 0 && mpBis.equals(mp.getText().toString())) {
                    mpBisOk.setVisibility(View.VISIBLE);
                } else {
                    mpBisOk.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * These are bound by createView. The watchers and the validate click depend on them being
     * non-null.
     */
    private EditText nom, prenom, mail, mp, mpBis;
    private final View.OnClickListener onValidate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submission is gated purely on the visibility of the five check icons, not on the
            // text itself. An icon becomes visible only once its field has been edited, so
            // untouched fields block submission. A field turned invalid hides its icon and
            // also blocks this gate.
            if (nomOk.getVisibility() == View.VISIBLE &&
                prenomOk.getVisibility() == View.VISIBLE &&
                mailOk.getVisibility() == View.VISIBLE &&
                mpOk.getVisibility() == View.VISIBLE &&
                mpBisOk.getVisibility() == View.VISIBLE)
            {
                // A fresh snapshot is created on each accepted submit and replaces the one used by
                // earlier failure callbacks.
                compteInfos = new CompteInfos();
                compteInfos.setNom(nom.getText().toString());
                compteInfos.setPrenom(prenom.getText().toString());
                compteInfos.setMail(mail.getText().toString());
                compteInfos.setMp(mp.getText().toString());

                // Stored in a field so that the success path and the failure callbacks can dismiss
                // this same HUD.
                progressHUD = new LMBSVProgressHUD(context, CommonsCore.getResourceString(context, R.string.loading), true);
                progressHUD.showInView();
                // Short delay so the progress HUD is displayed before the account task starts
                new Handler().postDelayed(() -> {
                    // The values are read from the snapshot rather than from the EditTexts, so
                    // edits made during the delay do not change what is sent.
                    String prenom = compteInfos.prenom;
                    String nom = compteInfos.nom;
                    String email = compteInfos.mail;
                    String mdp = compteInfos.mp;
                    // Passes this view as the result listener, so one of onAccountCreated,
                    // onFailEmailExisting or onFailNoConnection receives the outcome.
                    new LMBCreateAccountTask(context, nom, prenom, email, mdp, CompteCreationView.this).execute();
                }, 500);
            } else if (mpOk.getVisibility() != View.VISIBLE){
                Toast.makeText(context, CommonsCore.getResourceString(context, R.string.error_mdt_too_small), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, CommonsCore.getResourceString(context, R.string.error_on_fields), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Delegates straight to the host without touching the form state.
     */
    private final View.OnClickListener onRetour = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCompteValidation.onReturn();
        }
    };
    private LMBSVProgressHUD progressHUD;

    /**
     * Clears the container before inflating, so a repeated call replaces the form rather than
     * stacking a second one.
     */
    public View createView() {
        // The mode is captured at this point, so a later change in CommonsCore does not affect
        // showSuccessView.
        tabMode = CommonsCore.isTabMode();
        container.removeAllViews();
        View root;

        if (tabMode) {
            root = inflater.inflate(R.layout.compte_creation_view, container, false);
        } else {
            root = inflater.inflate(R.layout.p_compte_creation_view, container, false);
        }

        nom = (EditText) Appium.findView(root, R.id.edt_compte_creation_nom, Appium.AppiumId.DEMARRAGE_CREATION_EDIT_NOM);
        prenom = (EditText) Appium.findView(root, R.id.edt_compte_creation_prenom, Appium.AppiumId.DEMARRAGE_CREATION_EDIT_PRENOM);
        mail = (EditText) Appium.findView(root, R.id.edt_compte_creation_email, Appium.AppiumId.DEMARRAGE_CREATION_EDIT_EMAIL);
        mp = (EditText) Appium.findView(root, R.id.edt_compte_creation_mdp, Appium.AppiumId.DEMARRAGE_CREATION_EDIT_MDP);
        mpBis = (EditText) Appium.findView(root, R.id.edt_compte_creation_confirmation, Appium.AppiumId.DEMARRAGE_CREATION_EDIT_CONFIRMATION);

        nomOk = root.findViewById(R.id.img_compte_creation_nom_ok);
        prenomOk = root.findViewById(R.id.img_compte_creation_prenom_ok);
        mailOk = root.findViewById(R.id.img_compte_creation_email_ok);
        mpOk = root.findViewById(R.id.img_compte_creation_mdp_ok);
        mpBisOk = root.findViewById(R.id.img_compte_creation_confirmation_ok);

        // Each watcher is tied to its own field, because the dispatch in OnCompteFieldChecked
        // depends on the field's id.
        nom.addTextChangedListener(new OnCompteFieldChecked(nom));
        prenom.addTextChangedListener(new OnCompteFieldChecked(prenom));
        mail.addTextChangedListener(new OnCompteFieldChecked(mail));
        mp.addTextChangedListener(new OnCompteFieldChecked(mp));
        mpBis.addTextChangedListener(new OnCompteFieldChecked(mpBis));

        Appium.findView(root, R.id.btn_compte_creation_poursuivre, Appium.AppiumId.DEMARRAGE_CREATION_BTN_POURSUIVRE).setOnClickListener(onValidate);
        Appium.findView(root, R.id.layout_compte_creation_retour, Appium.AppiumId.DEMARRAGE_CREATION_BTN_RETOUR).setOnClickListener(onRetour);

        container.addView(root);
        return root;
    }

    /**
     * The same onSuccess runnable is given both to the ProfileLauncher success callback and as a
     * separate argument. It dismisses the HUD on the calling thread and posts the screen swap to
     * the main thread.
     */
    private void handleLiteProfileConfiguration() {
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                progressHUD.dismiss();
                runOnUiThread(() -> showSuccessView());
            }
        };
        RoverCashProfiles.handleLiteProfileConfiguration(context, new ProfileLauncher(context) {
            @Override
            public void onMessage(String msg) {
            }

            @Override
            public void onSuccess() {
                onSuccess.run();
            }
        }, onSuccess);
    }

    /**
     * Replaces the form in the same container. The host is notified only when the user taps the
     * validate button on this screen.
     */
    private void showSuccessView() {
        container.removeAllViews();
        LinearLayout root;
        if (tabMode) {
            root = (LinearLayout) inflater.inflate(R.layout.entreprise_creation_success_view, container, false);
        } else {
            root = (LinearLayout) inflater.inflate(R.layout.p_entreprise_creation_success_view, container, false);
        }

        // Gives the validate button a fixed content description.
        root.findViewById(R.id.validate_creation).setContentDescription("compte_cree_btn_valider");

        root.findViewById(R.id.validate_creation).setOnClickListener(v -> {
            onCompteValidation.onCompteCreationSuccessful();
        });
        container.addView(root);
    }

    private void runOnUiThread(Runnable r) {
        handler.post(r);
    }

    /**
     * Dismisses the HUD and forwards the submitted snapshot on the main thread, because the task
     * may call back from another thread.
     */
    @Override
    public void onFailNoConnection() {
        Runnable rMail = new Runnable() {
            @Override
            public void run() {
                progressHUD.dismiss();
                onCompteValidation.onFailNoConnection(compteInfos);
            }
        };
        runOnUiThread(rMail);
    }

    /**
     * Follows the same main-thread path as onFailNoConnection and passes the same snapshot to the
     * matching host callback.
     */
    @Override
    public void onFailEmailExisting() {
        Runnable rMail = new Runnable() {
            @Override
            public void run() {
                progressHUD.dismiss();
                onCompteValidation.onFailEmailExisting(compteInfos);
            }
        };
        runOnUiThread(rMail);
    }

    /**
     * The HUD is left showing here. It is dismissed only once the profile configuration reports
     * success.
     */
    @Override
    public void onAccountCreated() {
        handleLiteProfileConfiguration();
    }
}
