/*
 * Touch listener that treats a finger lift on its view as a request to open a search screen, which
 * subclasses implement in startPhoneResearchActivity using the stored search type, activity and
 * search bar.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import fr.zalritia.commons.graphics.searchComponants.SearchEditText;

public abstract class OnTouchNav implements View.OnTouchListener {

    protected Activity activity;
    protected PhoneResearchActivity.RechercheInitiale typeSearch;
    protected SearchEditText searchBar;

    public OnTouchNav(PhoneResearchActivity.RechercheInitiale typeSearch, Activity activity, SearchEditText searchBar){
        this.typeSearch = typeSearch;
        this.activity = activity;
        this.searchBar = searchBar;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP, which
        // triggers the search. Other actions return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                startPhoneResearchActivity();
                return true;
        }
        return false;
    }

    protected abstract void startPhoneResearchActivity();
}
