/*
 * Builds the client record screen: it inflates the layout, loads the stored client, and fills a
 * side menu whose entries each pair a label, an icon and a fragment shown in the shared detail
 * frame. Which entries appear depends on access rights, the application template, the "isExterne"
 * intent flag, the client's fidelity account and the wallet setting, while the detail entry is
 * always placed first and shown on start. Subclasses supply the activity, the selection activity
 * class, the history fragment and a refresh callback. Camera or gallery results come back through
 * onActivityResult, which swaps the first menu entry for a detail fragment carrying the new
 * bitmap. getLayoutContent must have built the menu before onActivityResult runs, since the photo
 * path reuses the menu list, list view and detail frame it sets up.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.fiche.adapter.MenuFicheClientAdapter;
import fr.zalritia.commons.activities.clients.fiche.util.ObjectMenuFicheClient;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe abstraite qui permet la gestion du l'activité fiche client.<br/>
 * Certains comportements sont variables en fonction des projets, notamment qui permet d'adapter la façon dont on récupère les clients à la volée.<br/>
 * ATTENTION : Lors de l'implémentation de cette classe dans votre projet, bien penser à redéfinir la fonction onActivityResult !
 */
public abstract class FicheClient {

    public FicheClient() {
    }

    /**
     * Contient la liste des menus
     */
    private ListView lstViewMenu;


    /**
     * Contient la liste des menus sous la forme d'ObjectMenuFicheClient
     */
    private List<ObjectMenuFicheClient> lstObjectMenu;


    /**
     * Contient la vue principal du l'activité
     */
    private View mainLayout;

    /**
     * Layout dans lequel les différents fragment serons ajouté
     */
    protected FrameLayout layoutDetail;


    /**
     * Client qui est ouvert
     */
    protected Client client;

    /**
     * Detail fragment behind the first menu entry; onDataRefreshFidelite refreshes it on code 256,
     * and refreshDetailWithNewPhoto replaces it.
     */
    private FicheClientDetailFragment fragmentDetail;
    /**
     * Read from the boolean intent extra "isExterne", false when absent; when true, the fidelity,
     * wallet and notes entries are left out of the menu.
     */
    protected boolean isExterne;


    /**
     * Get le titre de la page
     *
     * @return
     */
    public String getPageTitle() {
        return String.valueOf(R.string.titre_client_fiche);
    }

    /**
     * Returns null without building any menu when no client is stored; otherwise the external flag
     * is read before initContent, because the menu conditions and the detail fragment both depend
     * on it.
     */
    public View getLayoutContent(LayoutInflater inflater, ViewGroup container) {
        mainLayout = inflater.inflate(R.layout.fiche_client_activity, container, false);
        client = ClientUtils.getStoredClient();

        if (null == client) {
            Log_Dev.client.e(getClass(), "getContentLayout", "Pas de client lors de l'ouverture de la fiche client");
            return null;
        }
        isExterne = getActivity().getIntent().getBooleanExtra("isExterne", false);

        initContent(mainLayout, R.id.layout_fragment_info);

        return (mainLayout);
    }


    /**
     * Binds the detail frame before initMenu runs, since every fragment created there receives
     * layoutDetail as its container.
     */
    private void initContent(View mainLayout, int sLayoutFragment) {

        layoutDetail = (FrameLayout) mainLayout.findViewById(sLayoutFragment);

        initMenu();
    }

    private void initMenu() {
        lstViewMenu = mainLayout.findViewById(R.id.liste_menus_client);

        lstObjectMenu = new ArrayList<>();

        /**
         * Propriétées du client
         */
        fragmentDetail = new FicheClientDetailFragment(getActivity(), getActivityClassForSelectClient(), layoutDetail, getOnDataRefreshClient(), client, isExterne);
        // The detail entry is always added first, at index 0, which both the default display at
        // the end of this method and refreshDetailWithNewPhoto rely on.
        lstObjectMenu.add(new ObjectMenuFicheClient(getActivity().getResources().getString(R.string.fiche_client), R.drawable.user_empty_128, fragmentDetail));


        /**
         * Historique d'encaisement du client
         */
        if (ActionAccess.getInstance().historiqueClient())
            lstObjectMenu.add(new ObjectMenuFicheClient(getActivity().getResources().getString(R.string.historique), R.drawable.shopping_store_white, getHistoFragment()));


        /**
         * Avoirs en caisse du client
         */
        if (ActionAccess.getInstance().avoirs())
            lstObjectMenu.add(new ObjectMenuFicheClient(getActivity().getResources().getString(R.string.avoirs), R.drawable.avoir, new FicheClientAvoirsFragment(getActivity(), layoutDetail, onDataRefreshAvoirs, client)));

        /**
         * fidelité du client
         */
        if (!ApplicationTemplate.isGL() && !isExterne && client.hasActiveFidelityAccount())
            lstObjectMenu.add(new ObjectMenuFicheClient(getActivity().getResources().getString(R.string.fidelite), R.drawable.gift_pack_white,
                    new FicheClientFideliteFragment(getActivity(), layoutDetail, onDataRefreshFidelite, client)));

        /**
         * porte-monnais du client
         */
        if (RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get() && !isExterne) {
            // The wallet fragment shares onDataRefreshFidelite, so a refresh with code 256 coming
            // from it also reloads the detail fragment.
            lstObjectMenu.add(new ObjectMenuFicheClient(CommonsCore.getResourceString(getActivity(), R.string.porte_monnaie), R.drawable.pay_meth_cclient,
                    new FicheClientPorteMonnaieFragment(getActivity(), layoutDetail, onDataRefreshFidelite, client)));
        }

        /**
         * Note metat du client
         */
        if (!ApplicationTemplate.isGL() && !isExterne) {
            // The notes fragment is given no refresh callback.
            lstObjectMenu.add(new ObjectMenuFicheClient(getActivity().getResources().getString(R.string.notes), R.drawable.birdpen, new FicheClientNotesFragment(getActivity(), layoutDetail, null, client)));
        }

        // The adapter receives onChangeListener, which restyles the detail frame each time the
        // active menu entry changes.
        MenuFicheClientAdapter menuClientAdapter = new MenuFicheClientAdapter(getActivity(), getActivity().getLayoutInflater(), lstObjectMenu, onChangeListener);
        lstViewMenu.setAdapter(menuClientAdapter);
        // Par défaut on affiche le premier menu

        lstObjectMenu.get(0).show();
    }


    /**
     * Only when the menu list is at least as tall as the detail frame is a background chosen: the
     * detail and notes entries each get their own border drawable, and any other entry gets the
     * plain rounded one; otherwise the frame keeps its current background.
     */
    private MenuFicheClientAdapter.OnChangeMenuListener onChangeListener = new MenuFicheClientAdapter.OnChangeMenuListener() {
        @Override
        public void onChange(ObjectMenuFicheClient menuActive) {
            View layoutFragment = mainLayout.findViewById(R.id.layout_fragment_info);
            if (lstViewMenu.getHeight() >= layoutFragment.getHeight()) {
                if (menuActive.getFragment() instanceof FicheClientDetailFragment) {
                    layoutFragment.setBackgroundResource(R.drawable.border_rounded_white_exept_top_left);
                } else if (menuActive.getFragment() instanceof FicheClientNotesFragment) {
                    layoutFragment.setBackgroundResource(R.drawable.border_rounded_white_exept_bottom_left);
                } else {
                    layoutFragment.setBackgroundResource(R.drawable.border_rounded_white);
                }
            }
        }
    };

    //region On data refresh
    private OnDataRefresh onDataRefreshAvoirs = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData lmbRefreshData) {

            // Any refresh from the avoirs fragment, whatever its code, opens the client selection
            // activity supplied by the subclass.
            Intent intent = new Intent(getActivity(), getActivityClassForSelectClient());
            RCFragmentActivity.startRCFragmentActivity(getActivity(), intent);
        }
    };

    private OnDataRefresh onDataRefreshFidelite = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData lmbRefreshData) {
            // Code 256 only reloads the detail fragment in place; any other code, for example 0,
            // opens the selection activity as the avoirs callback does.
            if (lmbRefreshData.code == 256) {
                fragmentDetail.refresh();
            } else {
                Intent intent = new Intent(getActivity(), getActivityClassForSelectClient());
                RCFragmentActivity.startRCFragmentActivity(getActivity(), intent);
            }
        }
    };
    //endregion


    //region On activity result

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for either photo request code with RESULT_OK and false for anything else,
        // so the caller can handle other results itself.
        Bitmap bmp = null;
        // The camera capture reads the bitmap from the "data" extra; data itself is not null-checked
        // here, unlike in the gallery branch. A missing extra passes a null bitmap on.
        if (requestCode == FicheClientDetailFragment.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bmp = (Bitmap) extras.get("data");
            }
            refreshDetailWithNewPhoto(bmp);
            return true;

        } else if (requestCode == FicheClientDetailFragment.REQUEST_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            // For a gallery pick, the image URI is resolved to a file path through the media DATA
            // column, and the bitmap is decoded only when a path is found; a failed lookup leaves
            // the detail entry unchanged but still reports the result as handled.
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                if (selectedImage != null) {
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        String picturePath = null;
                        try {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (cursor.moveToFirst() && columnIndex >= 0) {
                                picturePath = cursor.getString(columnIndex);
                            }
                        } finally {
                            // Closed in finally so the cursor is released even when reading the
                            // column throws.
                            cursor.close();
                        }
                        if (picturePath != null) {
                            bmp = BitmapFactory.decodeFile(picturePath);
                            refreshDetailWithNewPhoto(bmp);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the detail entry with the given bitmap, which may be null, and no refresh callback,
     * then sets a new adapter over the same list so the menu shows the replacement before it is
     * displayed.
     */
    private void refreshDetailWithNewPhoto(Bitmap imagePrise) {
        // Assumes the detail entry sits at index 0, where initMenu places it.
        lstObjectMenu.remove(0);
        String title = CommonsCore.getResourceString(getActivity(), R.string.fiche_client);
        FicheClientDetailFragment fichesClientObjectFragment = new FicheClientDetailFragment(getActivity(), getActivityClassForSelectClient(), layoutDetail, null, client, imagePrise, isExterne);
        ObjectMenuFicheClient newObject = new ObjectMenuFicheClient(title, R.drawable.user_empty_128, fichesClientObjectFragment);
        lstObjectMenu.add(0, newObject);
        MenuFicheClientAdapter menuClientAdapter = new MenuFicheClientAdapter(getActivity(), getActivity().getLayoutInflater(), lstObjectMenu, onChangeListener);
        lstViewMenu.setAdapter(menuClientAdapter);
        newObject.show();
        // fragmentDetail now points at the fragment just shown.
        fragmentDetail = fichesClientObjectFragment;
        fragmentDetail.refresh();
    }

    //endregion


    public abstract Activity getActivity();

    /**
     * Passed only to the detail fragment built in initMenu; the photo rebuild passes null instead.
     */
    public abstract OnDataRefresh getOnDataRefreshClient();

    /**
     * Activity opened by the avoirs and fidelity callbacks, and also handed to every detail
     * fragment.
     */
    public abstract Class getActivityClassForSelectClient();

    public abstract OnDataRefresh getOnDataRefreshHisto();

    /**
     * Called once per menu build, and only when history access is granted.
     */
    public abstract FicheClientHistoFragment getHistoFragment();


}
