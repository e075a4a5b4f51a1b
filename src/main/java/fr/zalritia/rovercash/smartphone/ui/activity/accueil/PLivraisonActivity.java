/*
 * Hosts an order fragment inside a phone activity screen and wires the footer button to it.
 * Tapping the footer sends refresh code CODE_VALIDATION into the fragment. When the fragment
 * answers through onLivraisonRefresh with VALIDATE_LIVRAISON, the activity opens whichever payment
 * activity the bridge supplies. The fragment is built in getContentLayout, so the footer listener
 * relies on that having run first. A result for request code 4589 with RESULT_OK sends the user to
 * the phone home activity.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilCommandeFragment;

public class PLivraisonActivity extends LMBPhoneActivity implements OnDataRefresh {

    /**
     * Code the fragment reports back through onLivraisonRefresh; any other code is only logged as
     * a warning.
     */
    public final static int VALIDATE_LIVRAISON = 713;
    /**
     * Code sent into the fragment when the footer is tapped.
     */
    public final static int CODE_VALIDATION = 55;

    private AccueilCommandeFragment accueilCommandeFragment;

    private View.OnClickListener onValidateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // accueilCommandeFragment is only assigned in getContentLayout, so this listener must
            // not fire before the content layout has been built.
            accueilCommandeFragment.refresh(new LMBRefreshData(CODE_VALIDATION));
        }
    };

    private OnDataRefresh onLivraisonRefresh = refreshData -> {
        if (refreshData.code == VALIDATE_LIVRAISON) {
            Intent encais = new Intent(getActivity(), ActivityBridge.getInstance().getEncaissementActivity());
            startActivity(encais);
        } else {
            LMBLog.w("PLivraisonActivity", "unchecked refresh. Code = " + refreshData.code);
        }
    };

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(this, R.string.mode_livraison);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, final ViewGroup group) {
        LinearLayout activityLayout = (LinearLayout) inflater.inflate(R.layout.p_livraison_activity, null, false);
        hideMenu();
        hideHeaderImgRight();
        setHeaderOnBackArrow();

        setFooterText(CommonsCore.getResourceString(this, R.string.valider_livraison));
        setFooterTextListener(onValidateListener);

        ViewGroup container = (ViewGroup) activityLayout.findViewById(R.id.commande_fragment_container);

        // The fragment's callback is onLivraisonRefresh, not this activity, so the empty
        // onDataRefresh below plays no part in opening the payment screen.
        accueilCommandeFragment = new AccueilCommandeFragment(this, container, onLivraisonRefresh);
        accueilCommandeFragment.show();

        return activityLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes fall through to the base class; a 4589 result other than RESULT_OK
        // is ignored.
        if (requestCode == 4589) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(PLivraisonActivity.this, PhoneAccueilActivity.class);
                startActivity(intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDataRefresh(LMBRefreshData data) {

    }
}
