/*
 * Hosts a discount-entry layout as a sub-fragment: a discount on the whole document when no line
 * is given, or on one line otherwise. initView builds the layout for the supervisor when one was
 * given, else for the current vendeur, and the layout reports validation back to the listener.
 * refresh reacts only to code 777, by refreshing that layout.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.composantView.AddRemiseLayout;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineStandard;

public class AccueilAddRemiseFragment extends LMBRefreshFragments {

    private AddRemiseLayout remiseLayout;
    private LMBVendeur superviseur;
    private LMBDocLineStandard docLine;

    /**
     * Neither line nor supervisor, so initView builds a global discount for the current vendeur.
     */
    AccueilAddRemiseFragment(Activity activity, ViewGroup containerView, OnDataRefresh listener) {
        super(activity, containerView, 1, listener);
    }
    public AccueilAddRemiseFragment(Activity activity, ViewGroup containerView, LMBVendeur superviseur, OnDataRefresh listener) {
        super(activity, containerView, 1, listener);
        this.superviseur = superviseur;
    }

    /**
     * Delegates with a null supervisor, so the current vendeur is used.
     */
    AccueilAddRemiseFragment(Activity activity, ViewGroup containerView, LMBDocLineStandard docLine, OnDataRefresh listener) {
        this(activity, containerView, docLine, null, listener);
    }

    AccueilAddRemiseFragment(Activity activity, ViewGroup containerView, LMBDocLineStandard docLine, LMBVendeur superviseur, OnDataRefresh listener) {
        super(activity, containerView, 1, listener);
        this.docLine = docLine;
        this.superviseur = superviseur;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // Codes other than 777 are ignored.
        if(data.code == 777){
            remiseLayout.refresh();
        }
    }

    @Override
    public View initView() {
        // A null docLine picks the global layout, otherwise the line layout; either way the
        // vendeur is chosen the same way.
        if(docLine == null) {
            // Validating the discount sends SHOW_PANIER so the activity returns to the basket and
            // refreshes the title.
            remiseLayout = new AddRemiseLayout.AddRemiseGlobaleLayout(activity, superviseur == null ? VendeurHolder.getCurrentVendeur() : superviseur, () -> onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER)));
        }else{
            remiseLayout = new AddRemiseLayout.AddRemiseLineLayout(activity, superviseur == null ? VendeurHolder.getCurrentVendeur() : superviseur, () -> onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER)), docLine);
        }
        // The view is generated under the container passed to the constructor.
        return remiseLayout.generateView(container);
    }

    @Override
    public Integer getIdFragment() {
        return ACCUEIL_ADD_REMISE_FRAGMENT_ID;
    }

}
