/*
 * Builds the tablet statistics screen: the inflated layout hosts a statistics fragment, and the
 * list of statistics that fragment shows is chosen here. A statistic is kept only when its
 * manageStat() reports it available. The detailed statistics are added only when the
 * statsDetails() licence check passes. When the seller changes, a seller without the statistics
 * admin right is sent to the home screen, and the fragment is refreshed in every case.
 */
package fr.zalritia.rovercash.tablet.ui.activity.statistiques;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.zalritia.commons.activities.statistiques.StatTools;
import fr.zalritia.commons.activities.statistiques.StatistiqueData;
import fr.zalritia.commons.activities.statistiques.StatistiqueDataApi;
import fr.zalritia.commons.activities.statistiques.StatistiqueDataDb;
import fr.zalritia.commons.activities.statistiques.StatistiquesFragment;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.LMBTabletActivity;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.ArrayList;
import java.util.List;

public class StatistiqueActivity extends LMBTabletActivity{

    /**
     * Assigned only in getContentLayout, so onVendeurSwitched depends on the layout having been
     * built first.
     */
    private StatistiquesFragment fragmentStatistiques;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.stat_activity, container, false);
        FrameLayout contenair = rootView.findViewById(R.id.statistiques_contenair_fragment);
        // The fragment draws into the container frame, and no refresh callback is passed.
        fragmentStatistiques = new RCStatistiquesFragment(this, contenair, null);
        fragmentStatistiques.show();

        return rootView;
    }

    @Override
    protected void onVendeurSwitched() {
        //Gérer les droits d'accès ici : sans le droit, retour à l'accueil
        if(!VendeurHolder.getCurrentVendeur().canAdminStatistiques()){
            // There is no return after opening the home screen, so the refresh below still runs
            // for the new seller.
            AccueilActivity.open(this);
        }
        fragmentStatistiques.refresh(new LMBRefreshData(777));
    }

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_statistiques);
    }

    private static class RCStatistiquesFragment extends StatistiquesFragment{

        public RCStatistiquesFragment(Activity activity, ViewGroup contenairFragment, OnDataRefresh onDataResfreshed) {
            super(activity, contenairFragment, onDataResfreshed);
        }

        @Override
        protected List<StatistiqueData> getListOfStatistiques() {
            // Overriding add turns each add call below into a filter: a statistic that is not OK
            // is logged by its label resource and dropped, and add returns false. Only add(E) is
            // overridden, so addAll and other insertion methods would bypass the check.
            List<StatistiqueData> toRet = new ArrayList<StatistiqueData>(){
                @Override
                public boolean add(StatistiqueData statistiqueData) {
                    if(statistiqueData.manageStat() == StatTools.StatDispo.OK){
                        return super.add(statistiqueData);
                    } else {
                        Log_Dev.general.i(StatistiqueActivity.class, "Statistique pas affichée: "+activity.getString(statistiqueData.lib));
                        return false;
                    }
                }
            };
            toRet.add(new StatistiqueDataDb.StatCA_HT());
            toRet.add(new StatistiqueDataDb.StatCA_TTC());
            // Margins are checked on their own because they sit between the revenue figures and
            // the ticket count; the returned list keeps the order of these add calls.
            if(LMBLicencesFonctionnalites.statsDetails())
                toRet.add(new StatistiqueDataDb.StatMarges());
            toRet.add(new StatistiqueDataDb.StatNbTic());
            toRet.add(new StatistiqueDataDb.StatPanier());

            if(LMBLicencesFonctionnalites.statsDetails()) {
                toRet.add(new StatistiqueDataDb.StatClients());
                toRet.add(new StatistiqueDataDb.StatCAClients());
                toRet.add(new StatistiqueDataDb.StatCACateg());
                toRet.add(new StatistiqueDataDb.StatCAMarques());
            }
            // The two attendance statistics come from StatistiqueDataApi rather than
            // StatistiqueDataDb and are requested regardless of licence, still subject to the
            // manageStat() filter.
            toRet.add(new StatistiqueDataApi.StatistiqueAffluence());
            toRet.add(new StatistiqueDataApi.StatistiqueAffluenceHoraire());
            return toRet;
        }
    }
}
