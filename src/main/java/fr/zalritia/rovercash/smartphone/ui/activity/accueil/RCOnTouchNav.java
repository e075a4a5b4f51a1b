/*
 * Touch handler that opens the research activity. It passes the search bar text and the initial
 * search type as extras and waits for a result under request code 254.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.app.Activity;
import android.content.Intent;

import fr.zalritia.commons.activities.phone.OnTouchNav;
import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;

public class RCOnTouchNav extends OnTouchNav {

    public RCOnTouchNav(PhoneResearchActivity.RechercheInitiale typeSearch, Activity activity, SearchEditText searchBar) {
        super(typeSearch, activity, searchBar);
    }

    @Override
    protected void startPhoneResearchActivity() {
        // When the host is the home activity, its header left-image listener is cleared before the
        // research activity opens.
        if (activity instanceof RCPhoneAccueilActivity) {
            ((RCPhoneAccueilActivity) activity).setHeaderLeftImgListener(null);
        }
        Intent i = new Intent(activity, RCPhoneResearchActivity.class);
        i.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), searchBar.getText().toString());
        i.putExtra(PhoneResearchActivity.getSelectedSearchMode(), typeSearch.toString());
        activity.startActivityForResult(i, 254);
    }
}
