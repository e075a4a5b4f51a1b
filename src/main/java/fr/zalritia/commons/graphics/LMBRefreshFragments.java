/*
 * Base for screen sections that are plain views swapped inside a container rather than Android
 * fragments. Subclasses supply initView to build their layout and getIdFragment to identify it.
 * show builds the layout once and caches it. It then hands the section to a RefreshFragmentManager
 * or swaps it into a plain container with a fade. refresh receives LMBRefreshData codes after
 * showing, and the OnDataRefresh callback lets a section report changes back to its host.
 */
package fr.zalritia.commons.graphics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.graphics.animation.AnimationUtils;

public abstract class LMBRefreshFragments {

	protected static Integer ABOUT_FRAGMENT_ID=1;
    protected static Integer CLIENT_INFO_FRAGMENT_ID=2;
	protected static Integer CLIENT_RECHERCHE_FRAGMENT_ID=3;
	protected static Integer CLIENT_DETAIL_FRAGMENT_ID= 4;
	protected static Integer CLIENT_HISTO_FRAGMENT_ID=5;
	protected static Integer VENDEUR_HISTO_FRAGMENT_ID=6;
	protected static Integer PANIER_FRAGMENT_ID=7;
	protected static Integer SELECT_CLIENT_FRAGMENT_ID=8;
	protected static Integer STATISTIQUE_FRAGMENT_ID=9;
	protected static Integer ACCUEIL_ANIMATION_MARKETING_FRAGMENT_ID=10;
	protected static Integer ACCUEIL_CATALOGUE_FRAGMENT_ID=11;
	protected static Integer ACCUEIL_COMMANDE_FRAGMENT_ID=12;
	protected static Integer ACCUEIL_SCAN_TICKET_AM_FRAGMENT_ID=13;
	protected static Integer ACCUEIL_ADD_REMISE_FRAGMENT_ID=14;
	protected static Integer ACCUEIL_WAITING_TICKET_FRAGMENT_ID=15;
	protected static Integer ACCUEIL_OPTIONS_FRAGMENT_ID=16;
	protected static Integer ATTRIBUTION_VENTE_FRAGMENT_ID=17;
	protected static Integer AGENDA_CONTENU_FRAGMENT_ID=18;
	protected static Integer AGENDA_CALENDAR_FRAGMENT_ID=19;
	protected static Integer CLIENT_AVOIRS_FRAGMENT_ID=20;
	protected static Integer CLIENT_MAILING_FRAGMENT_ID=21;
	protected static Integer CLIENT_RDV_FRAGMENT_ID=22;
	protected static Integer ENCAISSEMENT_REGLEMENT_FRAGMENT_ID=23;
	protected static Integer HISTORIQUE_FRAGMENT_ID=24;
	protected static Integer CLIENT_FIDELITE_FRAGMENT_ID=25;
	protected static Integer CLIENT_PORTE_MONNAIE_FRAGMENT_ID=28;
	protected static Integer ENCAISSEMENT_CLIENT_FRAGMENT_ID=26;
	protected static Integer CLIENT_NOTES_FRAGMENT_ID=26;
	protected static Integer ENCAISSEMENT_TICKET_FRAGMENT_ID=26;
	protected static Integer ACCUEIL_PANIER_FRAGMENT_ID=26;


	protected static Integer CLIENT_CREATION_FRAGMENT_ID=27;

	protected static Integer DOCUMENTS_ASSOCIES_FRAGMENT_ID=29;

	public static final int REFRESH_PERMISSIONS = 777;


	protected Activity activity;
	protected ViewGroup container;
	/**
	 * Stays 0 unless the four-argument constructor sets it; RefreshFragmentManager passes it to
	 * its switch listener.
	 */
	private int ordre;
	protected OnDataRefresh onDataRefresh;
	private View mainLayout;

	public LMBRefreshFragments(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
		this.activity = activity;
        this.container = container;
		this.onDataRefresh = onDataRefresh;
    }
    public LMBRefreshFragments(Activity activity, ViewGroup container, int ordre, OnDataRefresh onDataRefresh) {
        this.activity = activity;
        this.container = container;
        this.onDataRefresh = onDataRefresh;
        this.ordre = ordre;
    }

    public Activity getActivity(){
        return activity;
    }
    public LayoutInflater getLayoutInflater(){
        return activity.getLayoutInflater();
    }

    public View getMainLayout() {
        return mainLayout;
    }

    public int getOrdre() {
        return ordre;
    }

    /**
     * Each entry is sent separately to the single-data refresh; an empty call still sends one
     * entry with code -1, the same value as UNKNOWN_TYPE.
     */
    public final void refresh(LMBRefreshData... datas){
        if(datas.length > 0){
            for(LMBRefreshData lmbRefreshData : datas){
                refresh(lmbRefreshData);
            }
        } else {
            refresh(new LMBRefreshData(-1));
        }
    }

    /**
     * Does nothing by default; subclasses override it to update their views for a given code.
     */
    public void refresh(LMBRefreshData data){}

    public void show(){
        show(false);
    }

    public void show(boolean forceInit){
		// The layout is built on the first show or when forced; later shows reuse it, even after
		// hide.
		if(mainLayout == null || forceInit){
			mainLayout = initView();
        }
		// A manager container does its own swapping and animation, so nothing is added here.
		if(container instanceof RefreshFragmentManager){
			((RefreshFragmentManager)container).setcurrentFragment(LMBRefreshFragments.this);
		} else {
            if (container.getChildCount() == 0) {
                container.removeAllViews();
                container.addView(mainLayout);
            } else {
                // Compares by hashCode, which for views without an override means the same
                // instance; when this layout is already shown, nothing happens.
                if (container.getChildAt(0).hashCode() != mainLayout.hashCode()) {
                    // The old content fades out and the new layout is put in from the out
                    // callback, so the swap takes place during the animation, with 250 as the
                    // duration argument.
                    AnimationUtils.fadeInAndOut(container, 250, new AnimationUtils.FadeInOutListener() {
                        @Override
                        public void in() {

                        }

                        @Override
                        public void out() {
                            container.removeAllViews();
                            container.addView(mainLayout);
                        }
                    });
                }
            }
        }
	}

    public void show(final LMBRefreshData data) {
        show(data, false);
    }

    public void show(final LMBRefreshData data, boolean forceInit) {
        // Shows first so the layout exists before refresh works on it.
        show(forceInit);
        refresh(data);
    }

    public void show(final LMBRefreshData... datas) {
        show();
        refresh(datas);
    }

    public void hide(){
		// Only detaches the views; mainLayout stays cached for the next show.
		container.removeAllViews();
	}

	public abstract View initView();

	public abstract Integer getIdFragment();

    public void onDestroy(){

    }
}
