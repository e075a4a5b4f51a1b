/*
 * Home screen of the phone interface, built around a PhoneAccueilActivity helper that holds the
 * basket, directory and catalogue fragments in a view pager. getContentLayout creates the helper,
 * inflates its layout, then sets up the scanner, the fragments, the balance button and RFID
 * reading, in that order. When the shown page changes, the helper calls onRefreshActivityContent,
 * which sets the title and the right header icon for that page. For the basket page, the local
 * "ventes" table is counted to show or hide the waiting-tickets icon. Resume, pause, result and
 * destroy events are passed on to the helper.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.commons.ui.RefreshContent;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.query.UnlikeValuable;
import fr.zalritia.rovercash.FlavorManager;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneResearchActivity;
import fr.zalritia.rovercash.smartphone.ui.activity.RCPhoneWaitingTickets;

public class RCPhoneAccueilActivity extends RCPhoneActivity implements RefreshContent {

    /**
     * Set in getContentLayout; onResume, onPause, onActivityResult and onDestroy use it with no
     * null check, so they expect that method to have run.
     */
    private PhoneAccueilActivity phoneAccueilActivity;
    /**
     * Kept as a field so the RFID callback and amRefresh can reload the same basket instance that
     * initFragment puts in the pager.
     */
    private RCPFragmentPanier fragmentPanier;


    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current seller's pseudo as the subtitle on each resume, so a change of seller
        // is seen when the screen comes back.
        setActivitySubTitle(VendeurHolder.getCurrentVendeur().getPseudo());
        phoneAccueilActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        phoneAccueilActivity.onPause();
    }

    @Override
    protected void amRefresh() {
        Log_Dev.am.i(RCPhoneAccueilActivity.class, "amRefresh", "Refresh du panier");
            fragmentPanier.refreshDatas();
    }

    /**
     * One callback per page; each one sets the title and the right header image for the page now
     * shown.
     */
    private final PhoneAccueilActivity.OnRefreshActivityContent onRefreshActivityContent = new PhoneAccueilActivity.OnRefreshActivityContent() {

        @Override
        public void onBaseRefreshActivityContent() {

        }

        @Override
        public void onRefreshForPanier() {
            setActivityTitle(getResources().getString(R.string.panier_en_cours));
            // Counts the waiting tickets again each time the basket shows, so the header icon
            // matches the database.
            refreshRightHeaderForTickets();

            if (fragmentPanier != null) {
                fragmentPanier.refreshDatas();
            }
        }

        @Override
        public void onRefreshForCatalogue() {
            setActivityTitle(getResources().getString(R.string.catalog));
            // The plus icon appears only if the user may create articles and the flavor allows it
            // in the catalogue; otherwise it is turned off.
            if (ActionAccess.getInstance().createArticle() && FlavorManager.isCatalogueAllowArticleCreation()) {
                setHeaderRightThemePlus(true);
                setHeaderRightImgListener(new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View v) {
                        launchCreateArticle();
                    }
                });
            } else {
                setHeaderRightThemePlus(false);
            }
        }

        @Override
        public void onRefreshForClient() {
            setActivityTitle(getResources().getString(R.string.annuaire));
            hideHeaderImgRight();
        }
    };

    @Override
    protected String getActivityTitle() {
        return "";
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideFooter();

        // Tapping the subtitle, which holds the seller's pseudo, calls deconnection.
        setSubTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deconnection();
            }
        });

        phoneAccueilActivity = new PhoneAccueilActivity(this, onRefreshActivityContent);


        fragmentPanier = new RCPFragmentPanier();
        View contentLayout = phoneAccueilActivity.getContentLayout(inflater, container);


        // The inner scanner is set up with RCPhoneResearchActivity as its research screen.
        phoneAccueilActivity.initInnerScanner(RCPhoneResearchActivity.class);


        phoneAccueilActivity.initFragment(
                fragmentPanier,
                new RCPFragmentAnnuaire(),
                new RCPFragmentCatalogue()
        );


        phoneAccueilActivity.showPitGetSolde(findViewById(R.id.button_pit_solde));


        // Each article line added through RFID reloads the basket, so the new line shows at once.
        phoneAccueilActivity.initRFID(getActivity(), findViewById(R.id.btnRfid), new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long idLine) {
                fragmentPanier.refreshDatas();
            }
        });

        return contentLayout;
    }


    /**
     * Does nothing unless the activity passed in is this home screen; it marks the helper for
     * refresh before the pager moves to the page at pos.
     */
    public static void goToPage(Activity activity, int pos) {
        if (activity instanceof RCPhoneAccueilActivity) {
            RCPhoneAccueilActivity accueilActivity = (RCPhoneAccueilActivity) activity;
            accueilActivity.getPhoneAccueilActivity().setRefreshTrue();
            accueilActivity.getPhoneAccueilActivity().viewPager.setCurrentItem(pos);
        }
    }

    private PhoneAccueilActivity getPhoneAccueilActivity() {
        return phoneAccueilActivity;
    }

    /**
     * Builds a WHERE clause that keeps waiting sales ("enattente") and leaves out the current
     * document. For example, three waiting sales, one of them the current document, give a count
     * of 2 and an active icon. If the only waiting sale is the current one, the count is 0, the
     * icon is turned off and its listener cleared.
     */
    private void refreshRightHeaderForTickets() {
        long idActuelDoc = DocHolder.getInstance().getCurrentId();
        SearchEngine searchEngine = new SearchEngine();
        ColumnFilter filter1 = new ColumnFilter(
                "ventes",
                "vente_statut",
                new UniqueValuable(LMBVente.VenteStatus.enattente.toString()));
        searchEngine.addFilter(filter1);

        ColumnFilter filter2 = new ColumnFilter(
                "ventes",
                "id_vente",
                new UnlikeValuable(idActuelDoc));//On exclu le doc en cours
        searchEngine.addFilter(filter2);

        long count = QueryExecutor.getCountOf("ventes", searchEngine.generateWhereClause());

        if (count == 0) {//Si yen a pas
            setHeaderRightTheme(LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.WAITING_TICKET, false);
            setHeaderRightImgListener(null);
        } else {
            setHeaderRightTheme(LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.WAITING_TICKET, true);
            setHeaderRightImgListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View view) {
                    // REQUEST_WAITING_TICKET is not checked here; the result goes to
                    // phoneAccueilActivity.onActivityResult.
                    startActivityForResult(new Intent(RCPhoneAccueilActivity.this, RCPhoneWaitingTickets.class), PhoneAccueilActivity.REQUEST_WAITING_TICKET);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        phoneAccueilActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The helper is destroyed before the base class, the reverse of the payment screen's
        // order.
        phoneAccueilActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // The RefreshContent entry point passes on to the helper's refreshActivityContent.
        refreshActivityContent();
    }

    private void refreshActivityContent() {
        phoneAccueilActivity.refreshActivityContent();
    }

    @Override
    protected boolean executeOnBackPressed() {
        //retour disabled
        return true;
    }
}
