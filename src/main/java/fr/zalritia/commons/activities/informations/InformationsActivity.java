/*
 * Runs a two-page wizard where the user fills in company information, and offers a static entry
 * point that prompts for it when data is missing. onCreate builds a pager with an entreprise page
 * and a details page. On the first page the validate button checks that page and moves forward. On
 * the second page it checks every page, saves them all, may queue a sync event, and closes. The
 * back button and the page-change listener keep the back button and the validate label in step
 * with the current page.
 */
package fr.zalritia.commons.activities.informations;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.CustomViewPagerCompoundView;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InformationsActivity extends RCActivity
{

    /**
     * Process-wide flag: once open() has shown the prompt it stays true, so the prompt appears at
     * most once while this class stays loaded.
     */
    private static boolean isShowed = false;
    private CustomViewPagerCompoundView viewPagerCompoundView;
    private View erreurView;
    private View backButton;
    private Button validateButton;

    /**
     * Cancel closes the screen through onBackPressed without calling setMap, checkChamps or
     * setChamps on any page, so nothing entered is saved.
     */
    private View.OnClickListener onCancelListener = new LMOnClickListener(Log_User.Element.INFO_ENTREPRISE_PLUS_TARD)
    {
        @Override
        public void onClickDone(View v)
        {
            onBackPressed();
        }
    };

    private View.OnClickListener onValidateListener = new LMOnClickListener(Log_User.Element.INFO_ENTREPRISE_VALIDER)
    {
        @Override
        public void onClickDone(View v)
        {
            // The cast holds because onCreate only adds InformationsFragment subclasses to the
            // pager.
            InformationsFragment currentFragment = (InformationsFragment) viewPagerCompoundView.getCurrentFragment();
            if (currentFragment instanceof InformationsEntrepriseFragment)
            {
                // First page: setMap runs before checkChamps so the check sees this page's field
                // views. Only this page is checked before moving to page 1, where the back button
                // appears and the label becomes the validate text.
                currentFragment.setMap();
                if (!currentFragment.checkChamps())
                {
                    erreurView.setVisibility(View.VISIBLE);
                } else
                {
                    erreurView.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    validateButton.setText(getString(R.string.val));
                    viewPagerCompoundView.goToPage(1);
                }
            } else
            {
                // Second page: every page is checked again. The loop does not break on a failure,
                // so setMap and checkChamps run on all pages, and a single failure shows the error
                // and keeps the screen open.
                boolean allValid = true;
                for (Fragment fragment : viewPagerCompoundView.getAllFragments())
                {
                    InformationsFragment informationsFragment = (InformationsFragment) fragment;
                    informationsFragment.setMap();
                    if (!informationsFragment.checkChamps())
                    {
                        allValid = false;
                        erreurView.setVisibility(View.VISIBLE);
                    }
                }
                if (allValid)
                {
                    erreurView.setVisibility(View.GONE);
                    // setChamps runs only once every page has passed, so nothing is saved from a
                    // partly valid form.
                    for (Fragment fragment : viewPagerCompoundView.getAllFragments())
                    {
                        InformationsFragment informationsFragment = (InformationsFragment) fragment;
                        informationsFragment.setChamps();
                    }
                    // For an LMB profile, the company configuration is also queued as an UPDATE
                    // event through ConnecteurManager before the screen closes.
                    if(ProfileHolder.isActiveProfileLMB())
                    {
                        ConnecteurManager.queueIn(new LMBEntrepriseConfigurations(), LMBEvent.Type.UPDATE);
                    }
                    finish();
                }
            }
        }
    };

    private View.OnClickListener onBackListener = new LMOnClickListener(Log_User.Element.INFO_ENTREPRISE_RETOUR)
    {
        @Override
        public void onClickDone(View v)
        {
            // Going back to page 0 hides the back button and restores the next label, the same
            // state the page-change listener sets for the first page.
            backButton.setVisibility(View.GONE);
            validateButton.setText(CommonsCore.getResourceString(InformationsActivity.this, R.string.next));
            viewPagerCompoundView.goToPage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_informations_entreprise);
        // Tablet mode locks to landscape, otherwise portrait; the sensor variants still let the
        // device flip within that orientation.
        int orientation = (CommonsCore.isTabMode()) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        setRequestedOrientation(orientation);
        viewPagerCompoundView = findViewById(R.id.informations_view_pager);
        List<Fragment> listFragments = new ArrayList<>();
        listFragments.add(new InformationsEntrepriseFragment());
        listFragments.add(new InformationsDetailsFragment());
        viewPagerCompoundView.setListFragments(listFragments, getSupportFragmentManager());
        // onPageChangedListener is declared further down, but as an instance field initializer it
        // is already set by the time onCreate runs.
        viewPagerCompoundView.setOnPageChangedListener(onPageChangedListener);

        erreurView = findViewById(R.id.txt_erreur_msg);
        backButton = findViewById(R.id.back_button);
        validateButton = findViewById(R.id.validate_button);

        initListeners();
    }

    private void initListeners()
    {
        backButton.setOnClickListener(onBackListener);
        findViewById(R.id.cancel_button).setOnClickListener(onCancelListener);
        validateButton.setOnClickListener(onValidateListener);
    }

    @Deprecated
    public static void open(final Activity activity)
    {
        // The prompt appears only when all four conditions hold: the active profile is not a demo,
        // the prompt has not been shown yet, the license is not connected, and
        // needFillCompanyInfos finds a gap. The license name read above is used only inside the
        // message.
        String licence = RoverCashLicense.getInstance().getLicenseName(activity);
        if (!RoverCashProfile.getActiveProfile().isDemo() && !isShowed && !RoverCashLicense.getInstance().isLicenseConnected() && needFillCompanyInfos())
        {
            // Set before showing, so later calls skip the prompt whether or not the user validates
            // it.
            isShowed = true;
            String message = activity.getString(R.string.licence_nf, licence, activity.getString(R.string.certification_impose_starter));
            MessagePopupNice popup = new MessagePopupNice(message, activity.getString(R.string.info_manquant), activity.getString(R.string.remplir_infos_manquant));
            popup.setOnValidateListener(new MessagePopupNice.OnMessagePopupValidatedListener()
            {
                @Override
                public void onValidated()
                {
                    // Only validating the popup opens this activity, using the calling activity as
                    // the launch context.
                    Intent intent = new Intent(activity, InformationsActivity.class);
                    activity.startActivity(intent);
                }
            });
            popup.show(activity);
        }
    }

    private static boolean needFillCompanyInfos()
    {
        try
        {
            final RoverCashProfile activeProfile = ProfileHolder.getActive();
            // Company details are loaded into the profile before the getters below read them.
            activeProfile.loadInfosEntreprise();

            String[] donnees = {activeProfile.getDisplayableLabel(),
                    activeProfile.getSiret(),
                    activeProfile.getTvaIntra(),
                    activeProfile.getCodeApe(),
                    activeProfile.getAddress(),
                    activeProfile.getPostalCode(),
                    activeProfile.getCity(),
                    activeProfile.getCountry(),
                    activeProfile.getEmail(),
                    activeProfile.getPhone()};

            // Returns true at the first value that is blank (null, empty or whitespace only) or is
            // the literal text "null". For example, an email stored as "null" counts as missing
            // even though it is not blank.
            for (String donnee : donnees)
            {
                if (StringUtils.isBlank(donnee) || donnee.equals("null"))
                {
                    return true;
                }
            }
        } catch(Exception ignore){}

        return false;
    }

    private CustomViewPagerCompoundView.OnPageChangedListener onPageChangedListener = new CustomViewPagerCompoundView.OnPageChangedListener()
    {

        @Override
        public void onChanged()
        {
            // Label and back-button visibility follow the page type: the entreprise page hides
            // back and shows next, and the details page shows back and the validate text.
            if (viewPagerCompoundView.getCurrentFragment() instanceof InformationsEntrepriseFragment)
            {
                backButton.setVisibility(View.GONE);
                validateButton.setText(CommonsCore.getResourceString(InformationsActivity.this, R.string.next));
            } else if (viewPagerCompoundView.getCurrentFragment() instanceof InformationsDetailsFragment)
            {
                backButton.setVisibility(View.VISIBLE);
                validateButton.setText(CommonsCore.getResourceString(InformationsActivity.this, R.string.val));
            }
        }
    };

}
