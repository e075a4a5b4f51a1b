/*
 * Builds the phone login screen on top of LoginScreen, using a spinner to choose the vendeur and a
 * "forgotten password" link. bindView wires the two views this class owns, and the id getters hand
 * the base class the ids of the shared search, password, connect, message and NFC views.
 * displayVendeurs fills the spinner with a case-insensitive sorted list and reports every
 * selection through setSelectedVendeur. The forgotten-password link opens a browser page chosen by
 * the active profile, and is hidden when the profile is neither LMB nor lite.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PhoneLoginComponent extends LoginScreen {

    private Spinner spinnerVendeur;
    private TextView txtMdpOublie;

    public PhoneLoginComponent(Activity activity, ViewGroup inflateScreen, boolean isVendeursChanged){
        super(activity, inflateScreen, isVendeursChanged);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup inflateScreen) {
        // With a null root the layout is not attached, so inflateScreen goes unused here.
        return inflater.inflate(R.layout.phone_login_component, null);
    }

    @Override
    protected void bindView() {
        spinnerVendeur = itemView.findViewById(R.id.portable_vendeur_login);
        txtMdpOublie = itemView.findViewById(R.id.forgotten_pwd);
        // Both init calls use txtMdpOublie, so they must run after the findViewById calls or they
        // would fail on a null view.
        initAppiumIds();
        initForgottenPwd();
    }

    @Override
    protected int getIdentifiantSearchEditTextResId() {
        return R.id.portable_vendeur_identifiant;
    }

    @Override
    protected int getPasswordResId() {
        return R.id.portable_vendeur_password;
    }

    @Override
    protected int getConnectionResId() {
        return R.id.portable_vendeur_connect;
    }

    @Override
    protected int getMessageNoVendeurResId() {
        return R.id.portable_message_no_vendeur;
    }

    @Override
    protected int getNfcResId() {
        return R.id.switch_vendeur_nfc;
    }

    @Override
    protected void displaySearchMode() {
        spinnerVendeur.setVisibility(View.GONE);
        super.displaySearchMode();
    }

    @Override
    protected void displayBadgeMode() {
        spinnerVendeur.setVisibility(View.GONE);
        // Skips super and shows manual identification instead, with useSSO as the password flag.
        displayIdentificationManuelle(useSSO);
    }

    @Override
    protected void displayIdentificationManuelle(boolean displayPassword) {
        super.displayIdentificationManuelle(displayPassword);
        // Runs again after super redraws the manual mode, so the label, the profile-based hiding
        // and the click listener are applied once more.
        initForgottenPwd();
    }

    @Override
    protected void displayVendeurs(List<LMBVendeur> result) {
        // Sorts the caller's list in place, comparing lower-cased toString values, so "bob" comes
        // before "Carl" even though 'C' sorts before 'b' in plain ordering.
        Collections.sort(result, (o1, o2) -> StringUtils.lowerCase(o1.toString()).compareTo(StringUtils.lowerCase(o2.toString())));
        spinnerVendeur.setVisibility(View.VISIBLE);
        spinnerVendeur.setAdapter(new LMBAdvancedSpinnerAdapter("", result));
        spinnerVendeur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the spinner rather than using position; both point to the
                // same entry.
                setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // After setAdapter the spinner selects position 0 when the list has items and nothing when
        // it is empty, so this reports the first vendeur (or null) at once instead of waiting for
        // the listener to fire.
        setSelectedVendeur((LMBVendeur) spinnerVendeur.getSelectedItem());
    }

    private void initForgottenPwd() {
        txtMdpOublie.setText(CommonsCore.getResourceString(activity, R.string.pwd_forgotten));
        // The profile is read once here, and the click handler below keeps that same instance even
        // if the active profile changes later.
        RoverCashProfile profile = ProfileHolder.getActive();
        if (!profile.isLMBProfile() && !profile.isLite()) {
            txtMdpOublie.setVisibility(View.GONE);
        } else {
            txtMdpOublie.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_MDP_OUBLIE) {
                @Override
                public void performClick(View v) {
                    if (profile.isLMBProfile()) {
                        // LMB profiles open the profile's app URL followed by the
                        // forgotten-password path resource.
                        BrowserOpener.openToUri(activity, profile.getAppUrl() + activity.getResources().getString(R.string.site_mdp_oublie));
                    } else if (profile.isLite()) {
                        BrowserOpener.openToUri(activity, activity.getResources().getString(R.string.assistance_url));
                    }
                }
            });
        }
    }

    private void initAppiumIds() {
        // Tags the link with an automation id so UI tests can find it.
        Appium.setId(txtMdpOublie, Appium.AppiumId.LOGIN_CHAMP_MDP_OUBLIE);
    }

    @Override
    public int getLimit() {
        // The phone screen returns 5, the same as the tablet screen; the vendeur-switch component
        // returns 10.
        return 5;
    }

}
