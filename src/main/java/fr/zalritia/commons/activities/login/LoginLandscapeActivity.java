/*
 * Landscape login screen: it gives LoginActivity the layout, the container and a
 * TabletLoginComponent, then in onBindView fills the footers and sets up the option link under the
 * form. Outside admin mode the link starts as a manual-identification switch when a badge reader
 * is usable, and as a forgotten-password link otherwise. initIdentificationManuelle and
 * initForgottenPwd flip the link and the back button between these two states. onDestroy stops the
 * component and drops the listeners it set.
 */
package fr.zalritia.commons.activities.login;

import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.AboutFragment;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internet.BrowserOpener;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.msr.MSRManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Calendar;

public class LoginLandscapeActivity extends LoginActivity {

    /**
     * A single link with two roles, manual identification or forgotten password, depending on
     * which init method ran last.
     */
    protected TextView txtOptionLogin;
    private View btnRetour;

    /**
     * True when badge identification is offered; assigned only outside admin mode in onBindView,
     * and read by initForgottenPwd to decide whether to show the back button.
     */
    private boolean isIdentificationBadge;

    @Override
    protected int getResLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected LinearLayout getLoginContainer() {
        return (LinearLayout) findViewById(R.id.login_activity_container);
    }

    @Override
    protected LoginComponent getLoginComponent(boolean isAdminMode) {
        return new TabletLoginComponent(this, null, isAdminMode);
    }

    @Override
    protected void onBindView(boolean isAdminMode) {

        initTxtVersion();
        txtOptionLogin = (TextView) findViewById(R.id.option_login);
        btnRetour = findViewById(R.id.btn_retour);

        // In admin mode only the link is hidden. Badge detection, the logo listener and the Appium
        // ids are skipped, and isIdentificationBadge keeps its default false.
        if(isAdminMode){
            txtOptionLogin.setVisibility(View.GONE);
        } else {
            isIdentificationBadge = false;
            RCPaymentDevice deviceLecteurDeBadge = RCPaymentDevice.Utils.getFavori();
            // The favourite payment device counts as a badge reader only if hasGax() is true and
            // the badge identification variable is on. Otherwise a usable MSR combined with the
            // same variable is tried.
            boolean hasUsableLecteurDeBadge = deviceLecteurDeBadge != null && deviceLecteurDeBadge.hasGax() && RoverCashVariableInstance.IDENTIFICATION_BADGE_ACTIF.get();
            if(hasUsableLecteurDeBadge){
                isIdentificationBadge = true;
            } else {
                Log_Dev.general.i(LoginLandscapeActivity.class, "onBindView", "hasMSR");
                boolean hasUsableMSR = MSRManager.isMSRUsable();
                if(hasUsableMSR && RoverCashVariableInstance.IDENTIFICATION_BADGE_ACTIF.get()){
                    isIdentificationBadge = true;
                }
            }

            if(isIdentificationBadge){
                initIdentificationManuelle();
            } else {
                initForgottenPwd();
            }

            LinearLayout layoutLogo = (LinearLayout) findViewById(R.id.layout_logo);

            // In search mode the logo is pushed down by 90dp and the scroll view's margins are
            // zeroed.
            if(loginComponent.isSearchMode()){
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)layoutLogo.getLayoutParams();
                params.setMargins(0, DisplayUtils.convertDpToPixelInt(90, this),0,0);
                layoutLogo.setLayoutParams(params);


                ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_login);

                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams)scrollView.getLayoutParams();
                params2.setMargins(0, 0,0,0);
                scrollView.setLayoutParams(params2);
            }
            layoutLogo.setOnClickListener(new AboutFragment.AccessMaintenance(getActivity()));

            initAppiumIds();
        }
    }

    /**
     * Builds two footers. The first always holds year, app name and version, plus the terminal
     * number when set and device metrics in debug. The second is shown only for LMB profiles and
     * lists the caisse and centre profit references.
     */
    protected void initTxtVersion() {
        TextView txtVersion = (TextView) findViewById(R.id.login_txt_footer);
        TextView txtVersionOption = (TextView) findViewById(R.id.login_txt_footer_options);

        String year = GetterUtil.getString(Calendar.getInstance().get(Calendar.YEAR));

        String appName = RCCommons.getAppName(this);
        String version = CommonsCore.getRoverCashVersion();
        StringBuilder footer = new StringBuilder(getResources().getString(R.string.footer_text_and_version, year, appName, version));

        String numTerminal = GetterUtil.getString(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
        // An unset or empty terminal id adds nothing, so the footer ends after the version.
        if (numTerminal != null && !numTerminal.isEmpty()) {
            footer.append(" ").append(CommonsCore.getResourceString(getBaseContext(), R.string.txt_num_terminal, numTerminal));
        }

        // Debug builds append device metrics; for example sw 600, API 30 and 320 dpi give " -
        // sw600dp - API 30 - 320dpi".
        if(DebugHolder.isDebug()) {
            String apiVersion = GetterUtil.getString(Build.VERSION.SDK_INT);
            String densityDpi = GetterUtil.getString(getResources().getDisplayMetrics().densityDpi);
            String sw = GetterUtil.getString(getResources().getConfiguration().smallestScreenWidthDp);
            footer.append(" - sw").append(sw).append("dp - API ").append(apiVersion)
                    .append(" - ").append(densityDpi).append("dpi");
        }

        txtVersion.setText(footer.toString());
        if(ProfileHolder.isActiveProfileLMB()) {
            txtVersionOption.setVisibility(View.VISIBLE);
            StringBuilder footerType = new StringBuilder();

            String refCaisse = RoverCashProfile.getRefCaisse();
            // The literal text "null" is treated like a missing reference, so the label and
            // reference pair appears only for a real value; otherwise escape_string is formatted
            // with the raw value.
            if(refCaisse != null && !refCaisse.isEmpty() && !refCaisse.equals("null")) {
                String libCaisse = RoverCashProfile.getLibelleCaisse();
                footerType.append(CommonsCore.getResourceString(getBaseContext(), R.string.txt_lib_ref_caisse, libCaisse, refCaisse));
            } else {
                footerType.append(CommonsCore.getResourceString(getBaseContext(), R.string.escape_string, refCaisse));
            }

            String refCentreProfit = RoverCashProfile.getRefCentreProfit();
            // The centre profit part follows the same rule and is always appended after " - ".
            if(refCentreProfit != null && !refCentreProfit.isEmpty() && !refCentreProfit.equals("null")) {
                String libCentreProfit = RoverCashProfile.getLibelleCentreProfit();
                footerType.append(" - ").append(CommonsCore.getResourceString(getBaseContext(), R.string.txt_lib_ref_centre_profit, libCentreProfit, refCentreProfit));
            } else {
                footerType.append(" - ").append(CommonsCore.getResourceString(getBaseContext(), R.string.escape_string, RoverCashProfile.getLibelleCentreProfit()));
            }

            txtVersionOption.setText(footerType.toString());
        } else {
            txtVersionOption.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the link into the manual-identification switch and hides the back button. A click
     * moves the link to the forgotten-password state and asks the component to show manual
     * identification, passing false.
     */
    private void initIdentificationManuelle(){
        btnRetour.setVisibility(View.GONE);
        txtOptionLogin.setVisibility(View.VISIBLE);

        final SpannableString newText = new SpannableString(getApplicationContext().getResources().getString(R.string.identification_manuelle));
        newText.setSpan(new UnderlineSpan(), 0, newText.length(), 0);
        txtOptionLogin.setText(newText);

        txtOptionLogin.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_IDENTIFICATION_MANUELLE) {
            @Override
            public void performClick(View view) {
                initForgottenPwd();
                loginComponent.displayIdentificationManuelle(false);
            }
        });


    }

    protected void initForgottenPwd(){
        // The back button appears only when badge identification is available. It restores the
        // manual-identification link and puts the component back into badge mode.
        if(isIdentificationBadge) {
            btnRetour.setVisibility(View.VISIBLE);
            btnRetour.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_RETOUR) {
                @Override
                public void performClick(View view) {
                    initIdentificationManuelle();
                    loginComponent.initBadgeMode();
                }
            });
        }

        final SpannableString newText = new SpannableString(getResources().getString(R.string.mdp_oublie));
        newText.setSpan(new UnderlineSpan(), 0, newText.length(), 0);
        txtOptionLogin.setText(newText);

        // For profiles other than LMB the link is hidden, so it has no click target.
        if(ProfileHolder.isActiveProfileLMB()) {
            txtOptionLogin.setOnClickListener(new PerformedClickListener(Log_User.Element.LOGIN_MDP_OUBLIE) {
                @Override
                public void performClick(View view) {
                    // The active profile is read again at click time. An LMB profile opens its app
                    // URL plus the forgotten-password path, a lite profile opens the assistance
                    // URL, and any other profile does nothing.
                    RoverCashProfile profil = ProfileHolder.getActive();
                    if (profil.isLMBProfile()) {
                        BrowserOpener.openToUri(getActivity(), profil.getAppUrl() + getResources().getString(R.string.site_mdp_oublie));
                    } else if (profil.isLite()) {
                        BrowserOpener.openToUri(getActivity(), getResources().getString(R.string.assistance_url));
                    }
                }
            });
        } else {
            txtOptionLogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The anonymous PerformedClickListeners hold a reference to this activity, so the
        // component is stopped and both listeners and view fields are cleared here.
        super.onDestroy();
        if(loginComponent != null) {
            loginComponent.onStop();
        }
        if(btnRetour != null){
            btnRetour.setOnClickListener(null);
            btnRetour = null;
        }
        if(txtOptionLogin != null) {
            txtOptionLogin.setOnClickListener(null);
            txtOptionLogin = null;
        }
    }

    /**
     * Tags the option link with its Appium id; onBindView calls it only outside admin mode.
     */
    protected void initAppiumIds(){
        Appium.setId(txtOptionLogin, Appium.AppiumId.LOGIN_CHAMP_MDP_OUBLIE);
    }
}
