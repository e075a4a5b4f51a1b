/*
 * Login screen for the tablet: it lists every active seller from the local vendeurs table as an
 * avatar tile, keeps exactly one tile selected, and checks the typed password against the active
 * profile. Both the keyboard's done action and the connection button call tryLogin, and the button
 * is only clickable while the password is not blank. A successful login closes this screen and
 * opens either the basket or the cash register, depending on the terminal state held by
 * TerminalCaisseHolder.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.caisse.activity.Caisse;
import fr.zalritia.commons.activities.login.LoginComponent;
import fr.zalritia.commons.activities.login.LoginLandscapeActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.ObjectGestionAvatar;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RCLoginActivity extends LoginLandscapeActivity {

    private TextView inputPassword;
    private View btnConnection;
    private List<ViewVendeur> viewVendeurs;

    @Override
    protected void initContent() {
        // The layout must be set first, since every init step below looks up its views in it.
        setContentView(R.layout.rc_login_activity);
        checkCanal();
        initTxtVersion();
        initPassword();
        initForgottenPwd();
        initLMBVersion();
        initVendeurs();
        initAppiumIds();
    }

    private void initPassword() {
        inputPassword = (TextView) findViewById(R.id.txtInputPassword);
        // Returning false lets the editor's default handling of the action still run after the
        // login attempt.
        inputPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tryLogin();
            }
            return false;
        });

        inputPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Button state is only updated while the password field is shown; text changes
                // while it is hidden leave the button as it was.
                if (inputPassword.getVisibility() == View.VISIBLE) {
                    manageConnectionButton();
                }
            }
        });
    }

    /**
     * Rebuilds the seller tiles and selects the first one, so a login can be attempted at once
     * whenever at least one active seller exists.
     */
    private void initVendeurs() {
        viewVendeurs = new ArrayList<>();
        btnConnection = findViewById(R.id.btn_connecter);
        List<LMBVendeur> vendeurs = UIFront.getListOf(LMBVendeur.class, "SELECT * FROM vendeurs WHERE actif = '1'");

        View layoutVendeurs = findViewById(R.id.layoutVendeurs);
        float widthVendeurs = CommonsCore.getDimens(this, R.dimen.login_activitity_item_vendeur_width);
        ViewGroup.LayoutParams paramsVendeur = layoutVendeurs.getLayoutParams();
        // The cast applies to the width before multiplying, and the width is capped at four tiles:
        // a 150.7 width with six sellers gives 150 * 4 = 600; with no seller the width is 0.
        paramsVendeur.width = (int) widthVendeurs * Math.min(vendeurs.size(), 4);
        layoutVendeurs.setLayoutParams(paramsVendeur);


        ViewGroup containerVendeurs = (ViewGroup) findViewById(R.id.containerVendeurs);
        // Clearing the container and the fresh list keeps the tiles and viewVendeurs in step if
        // this runs again.
        containerVendeurs.removeAllViews();
        ObjectGestionAvatar objectGestionAvatar = new ObjectGestionAvatar();
        for (LMBVendeur vendeur : vendeurs) {
            ViewVendeur viewVendeur = new ViewVendeur(vendeur, objectGestionAvatar);
            containerVendeurs.addView(viewVendeur.view);
            viewVendeurs.add(viewVendeur);
        }

        if (viewVendeurs.size() > 0) {
            viewVendeurs.get(0).setSelected(true);
        }
    }

    @Override
    protected void initForgottenPwd() {

        txtOptionLogin = findViewById(R.id.option_login);
        super.initForgottenPwd();
    }

    /**
     * Blank or whitespace-only text removes the click listener and dims the button to 45% opacity;
     * any other text restores full opacity and links the click to tryLogin.
     */
    private void manageConnectionButton() {
        if ( StringUtils.isNotBlank( inputPassword.getText().toString())) {
            btnConnection.setAlpha(1.0f);
            btnConnection.setOnClickListener(view -> tryLogin());
        } else {
            btnConnection.setOnClickListener(null);
            btnConnection.setAlpha(0.45f);
        }
    }

    /**
     * Without a selected seller the attempt is dropped silently, with no log and no message.
     */
    private void tryLogin() {
        LMBVendeur vendeur = getSelectedVendeur();
        if (vendeur == null) {
            return;
        }
        Log_User.logClick(Log_User.Element.LOGIN_VENDEUR_CLICK_CONNECTION, vendeur);
        // The anonymous callbacks supply this screen's UI to the shared login flow, and
        // onLoginResult is fed the result of RoverCashLogin.login for the selected seller's key
        // and the typed password.
        new LoginComponent.AbstractLoginObject() {
            @Override
            protected void showMessage(String title, String message) {
                IPopup.create(message, title).show(RCLoginActivity.this);
            }

            @Override
            protected void showProgress(Context context, String message) {
                // One progress indicator is reused across attempts; later calls only change its
                // message.
                if (progressHUD == null) {
                    progressHUD = new LMBSVProgressHUD(context, message, true, false);
                } else {
                    progressHUD.setMessage(message);
                }
                progressHUD.showInView(300);
            }

            @Override
            protected void hideProgress() {
                if (progressHUD != null) progressHUD.dismiss();
            }

            @Override
            protected void hideKeyboard() {
                KeyboardUtils.hideKeyboard(RCLoginActivity.this, inputPassword);
            }

            @Override
            protected void displayErreurLogin(String error) {
                // In tab mode the toast sits 10px to the right of the password field and half its
                // height above it: a field at (200, 300) sized 400x60 gives x = 610 and y = 300 -
                // 30 - 5 = 265.
                if (CommonsCore.isTabMode()) {
                    int location[] = new int[2];
                    inputPassword.getLocationOnScreen(location);
                    RCToast.makeText(RCLoginActivity.this, error, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.START, location[0] + inputPassword.getWidth() + 10, location[1] - inputPassword.getHeight() / 2 - 5);
                } else {
                    // Outside tab mode the toast is centred at the top, one field height above the
                    // field's Y position.
                    RCToast.makeText(RCLoginActivity.this, error, Toast.LENGTH_SHORT, Gravity.TOP, 0, (int) inputPassword.getY() - inputPassword.getHeight());
                }
            }

            @Override
            protected void onVendeurLogged() {
                // The activity is finished before the next screen opens, so going back does not
                // return to this login.
                RCLoginActivity.this.finish();
                // The basket opens when the terminal is open, when the cash register is shared, or
                // when there is no drawer; only a closed terminal with its own drawer opens the
                // cash register.
                if( TerminalCaisseHolder.getInstance().isTerminalOpen() || TerminalCaisseHolder.getInstance().isCaissePartage() || !TerminalCaisseHolder.getInstance().hasTiroir() ){
                    Panier.open(RCLoginActivity.this);
                }else{
                    Caisse.open(RCLoginActivity.this);
                }
            }

            @Override
            protected void onLoginOK() {
            }
        }.onLoginResult(this, vendeur, RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), vendeur.getKeyValue(), inputPassword.getText().toString()));
    }

    /**
     * Returns the first selected tile's seller, or null when no tile is selected.
     */
    private LMBVendeur getSelectedVendeur() {
        for (ViewVendeur viewVendeur : viewVendeurs) {
            if (viewVendeur.selected)
                return viewVendeur.vendeur;
        }
        return null;
    }

    @Override
    protected void onStop() {
        // Dismisses any progress indicator still showing before the activity stops.
        hideProgress();
        super.onStop();
    }

    /**
     * One seller tile: its inflated view, its seller, and a selection flag shown by the
     * circleSelected marker.
     */
    private class ViewVendeur {

        private View view;
        private boolean selected = false;
        private LMBVendeur vendeur;
        private View circleSelected;


        private ViewVendeur(LMBVendeur vendeur, ObjectGestionAvatar objectGestionAvatar) {
            this.vendeur = vendeur;
            // Inflated with no parent; the tile is attached later by initVendeurs.
            this.view = getLayoutInflater().inflate(R.layout.rc_login_activity_item_vendeur, null);
            ((TextView) view.findViewById(R.id.txtVendeur)).setText(vendeur.getPseudo());
            ImageView imageView = (ImageView) view.findViewById(R.id.img_user);
            RCPicasso.get().load(objectGestionAvatar.getAvatarVendeur(RCLoginActivity.this, vendeur)).fit().into(imageView);
            // A tap is logged with the seller's full name and then selects this tile.
            view.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_VENDEUR, vendeur.getNomComplet()) {
                @Override
                public void performClick(View view) {
                    setSelected(true);
                }
            });
            DisplayUtils.addRippleEffect(R.color.gris_clair, view);
            Appium.setId(view, Appium.AppiumId.LOGIN_ITEM_VENDEUR, vendeur.getPseudo());
            circleSelected = view.findViewById(R.id.circleSelected);
        }

        /**
         * Selecting a tile clears every other tile, which keeps at most one seller selected; the
         * nested calls pass false, so they do not loop.
         */
        private void setSelected(boolean selected) {
            this.selected = selected;
            circleSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            if (selected) {
                for (ViewVendeur viewVendeur : viewVendeurs) {
                    if (viewVendeur != this) viewVendeur.setSelected(false);
                }
            }
        }
    }

}
