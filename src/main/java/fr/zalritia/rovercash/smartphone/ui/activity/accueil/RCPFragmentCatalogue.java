/*
 * Catalogue page of the phone home screen. Its four catalogue tiles and its search bar each get an
 * RCOnTouchNav bound to a different initial search type, so touching one opens the research
 * activity in that mode. A scanned serial opens the research activity directly in barcode mode,
 * with the serial as the search terms, without waiting for a result.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.content.Intent;

import fr.zalritia.commons.activities.phone.PhoneResearchActivity;
import fr.zalritia.commons.activities.phone.fragment.PFragmentCatalogue;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;

public class RCPFragmentCatalogue extends PFragmentCatalogue {

    @Override
    protected void setOnTouchListeners() {
        // Each tile's listener captures searchBar, so the current bar text goes along as the
        // search terms whichever tile is touched.
        catalogueLayout.findViewById(R.id.p_catalogue_catalogue).setOnTouchListener(new RCOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_CATEGORIE, getActivity(), searchBar));
        catalogueLayout.findViewById(R.id.p_catalogue_brands).setOnTouchListener(new RCOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_MARQUE, getActivity(), searchBar));
        catalogueLayout.findViewById(R.id.p_catalogue_promo).setOnTouchListener(new RCOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_PROMO, getActivity(), searchBar));
        catalogueLayout.findViewById(R.id.p_catalogue_new).setOnTouchListener(new RCOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_NEW, getActivity(), searchBar));
    }

    @Override
    protected void setOnTouchListener() {
        // The search bar opens an article search seeded with whatever text it holds.
        searchBar.setOnTouchListener(new RCOnTouchNav(PhoneResearchActivity.RechercheInitiale.INIT_ARTICLE, getActivity(), searchBar));
    }

    @Override
    public void onVendeurChange() {
    }

    @Override
    protected void goToPanier() {
        RCPhoneAccueilActivity.goToPage(getActivity(), 2);
    }

    @Override
    public void goToResearchActivity(String serial) {
        Intent i = new Intent(getActivity(), RCPhoneResearchActivity.class);
        i.putExtra(PhoneResearchActivity.getSelectedSearchMode(), PhoneResearchActivity.RechercheInitiale.BARCODE.toString());
        i.putExtra(PhoneResearchActivity.getSelectedSearchTerms(), serial);
        getActivity().startActivity(i);
    }

}
