/*
 * Runs the tablet client directory: a search pane on the left and, on the right, a creation form,
 * a client info view or a "not allowed" message. The layout is inflated at once, but initContent
 * runs 300 ms later on the main thread, and only then are the search and creation fragments
 * created. Events from the fragments come back through OnDataRefresh listeners keyed by integer
 * codes, and these switch the right pane, open the options drawer or start other activities. The
 * client to show is handed over through ClientUtils' stored client or DocHolder, and
 * onActivityResult reacts to what the detail and advanced-search screens return.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.clients.ClientAdvanceResearchActivity;
import fr.zalritia.commons.activities.clients.ClientOptionsManager;
import fr.zalritia.commons.activities.clients.ClientRechercheFragmentTemplate;
import fr.zalritia.commons.activities.clients.ClientsCreationFragment;
import fr.zalritia.commons.activities.clients.ClientsInfoFragment;
import fr.zalritia.commons.activities.clients.GLClientRechercheFragment;
import fr.zalritia.commons.activities.clients.LMBClientRechercheFragment;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.popup.ClientAdvanceResearch;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;
import fr.zalritia.rovercash.tablet.ui.activity.client.CommandesClientActivity;
import fr.zalritia.rovercash.tablet.ui.activity.client.FicheClientActivity;
import fr.zalritia.rovercash.tablet.ui.activity.client.RCFicheClientHistoFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClientsActivity extends LMBTabletActivity {

    /**
     * Request code used when starting FicheClientActivity; onActivityResult reacts to result codes
     * 817, 156 and 13 returned for it.
     */
    public final static int REQUEST_DETAIL_CLIENT = 645;
    /**
     * Request code used when the options drawer starts CommandesClientActivity.
     */
    public final static int REQUEST_COMMANDES_CLIENT = 646;

    /**
     * Root drawer layout; it holds the options drawer at GravityCompat.END and is searched for the
     * options and history containers.
     */
    private DrawerLayout mainLayout;
    /**
     * Assigned once in initContent as either the GL or the LMB variant; most methods dereference
     * it, so they expect initContent to have run.
     */
    private ClientRechercheFragmentTemplate fragmentRecherche;
    private ClientsCreationFragment fragmentCreation;
    /**
     * Null until a client is first shown; initFragmentAffichage replaces it with a new instance
     * each time.
     */
    private ClientsInfoFragment fragmentAffichage;
    private View txtClientNotAllowedCreate;
    private FrameLayout containerClientFragment;
    /**
     * Receives the option rows built by initOptions each time the drawer opens.
     */
    private ViewGroup layoutOptions;
    /**
     * History overlay; while it is visible, back closes it instead of finishing the activity.
     */
    private ViewGroup otherContainer;

    /**
     * Search fragment events: code 874 shows the client carried in obj, 145 shows the empty
     * creation form, ADVANCED_SEARCH starts the advanced search screen, and 877 goes back.
     */
    private OnDataRefresh onDataRefreshRecherche = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData dataRefresh) {
            switch (dataRefresh.code) {
                case 874: {
                    // A null obj is ignored and the right pane stays as it is.
                    if (dataRefresh.obj != null) {
                        initFragmentAffichage((Client) dataRefresh.obj, false);
                    }
                    break;
                }
                case 145: {
                    VendeurHolder.getInstance().getCurrent().canAdminClients();
                    // Same empty form that setAffichagePartieDroite shows when no client is
                    // preselected.
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
                    break;
                }
                case ClientRechercheFragmentTemplate.ADVANCED_SEARCH: {
                    Intent intent = new Intent(getActivity(), ClientAdvanceResearchActivity.class);
                    // The request code is matched in onActivityResult, where the returned
                    // "client_params" map replaces the current search.
                    startActivityForResult(intent, ClientAdvanceResearch.CLIENT_SEARCH_PARAMS_CODE);
                    break;
                }
                case 877: {
                    onBackPressed();
                    break;
                }
            }
        }
    };

    /**
     * Creation fragment events: code CLIENT shows the saved client and 877 goes back.
     */
    private OnDataRefresh onDataRefreshCreation = new OnDataRefresh() {
        @Override
        public void onDataRefresh(LMBRefreshData dataRefresh) {
            if (dataRefresh.code == ClientsCreationFragment.CLIENT) {
                Client clientSelect = (Client) dataRefresh.obj;
                // In GL mode the client is only shown inline. Otherwise the detail screen is also
                // opened, and the search list and right pane are updated underneath it.
                if (ApplicationTemplate.isGL()) {
                    initFragmentAffichage(clientSelect, false);
                } else {
                    Intent intent = new Intent(ClientsActivity.this, FicheClientActivity.class);
                    intent.putExtra("requestCode", REQUEST_DETAIL_CLIENT);
                    // Stored in ClientUtils before starting, the same store that result 156 and
                    // setAffichagePartieDroite read back.
                    ClientUtils.storeClient(clientSelect);
                    startActivityForResult(intent, REQUEST_DETAIL_CLIENT);
                    fragmentRecherche.refresh(new LMBRefreshData(ClientRechercheFragmentTemplate.CLIENT_SELECTED, clientSelect));
                    initFragmentAffichage(clientSelect, false);
                }
            } else if (dataRefresh.code == 877) {
                onBackPressed();
            }

        }
    };

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup baseContainer) {
        // Inflated without attaching; the base class places the returned view in baseContainer.
        mainLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.clients_activity, baseContainer, false);

        // initContent is deferred 300 ms on the main looper; until then the loading view stays
        // visible and the fragment fields are null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initContent(mainLayout);
            }
        }, 300);

        return mainLayout;
    }

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_clients_annuaire);
    }

    @Override
    protected void onVendeurSwitched() {
        // A seller without canAdminAnnuaireClients is sent to the home screen, but the refreshes
        // below still run.
        if (! VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
            AccueilActivity.open(this);
        }
        // Code 777 goes to both the search and the info fragment; the info fragment only exists
        // once a client has been shown.
        fragmentRecherche.refresh(new LMBRefreshData(777));
        if (fragmentAffichage != null) {
            fragmentAffichage.refresh(new LMBRefreshData(777));
        }
        // Rebuilds the right pane, since the new seller's canAdminClients decides between the
        // creation form and the not-allowed text.
        setAffichagePartieDroite();
    }

    private void initContent(final View view) {
        // Hides the placeholder that was visible during the 300 ms delay.
        view.findViewById(R.id.loading).setVisibility(View.GONE);
        layoutOptions = view.findViewById(R.id.layout_options);

        FrameLayout containerRechercheFragment = view.findViewById(R.id.clients_contenair_recherche_fragment);

        containerClientFragment = view.findViewById(R.id.clients_contenair_creation_fragment);
        txtClientNotAllowedCreate = view.findViewById(R.id.client_txt_not_allowed_create);
        // The GL variant accepts only GLClient instances and the LMB variant only LMBClient ones;
        // any other client gets an error popup.
        if (ApplicationTemplate.isGL()) {
            fragmentRecherche = new GLClientsRechercheFragmentRedef(this, containerRechercheFragment, onDataRefreshRecherche);
        } else {
            fragmentRecherche = new ClientsRechercheFragmentRedef(this, containerRechercheFragment, onDataRefreshRecherche);
        }
        fragmentRecherche.show();

        // When a client is chosen for the current sale, code 877 is sent on both success and
        // error, so the screen closes either way.
        fragmentCreation = new ClientsCreationFragment(this, containerClientFragment, onDataRefreshCreation) {
            @Override
            public void onSelectForCurrentVente(Client client) {
                ListenerUtils.setClientForCurrentVente(ClientsActivity.this, client, new ListenerUtils.SelectClientListener() {
                    @Override
                    public void onSuccess() {
                        onEnd();
                    }

                    @Override
                    public void onError(LMDocument.ResultSetClient resultSetClient) {
                        onEnd();
                    }

                    private void onEnd() {
                        onDataRefresh.onDataRefresh(new LMBRefreshData(877, null));
                    }
                });
            }
        };

        // Must come after both fragments are created, because it refreshes and shows them.
        setAffichagePartieDroite();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showVendeur();
        // After returning from another screen, reloads the displayed client if one is shown.
        if (fragmentAffichage != null) {
            fragmentAffichage.refresh();
        }
    }

    /**
     * Picks the right pane from the intent. A client comes from DocHolder when "current_client" is
     * true, otherwise from ClientUtils' stored client. If there is one, it is selected in the
     * search list and shown in the edit form when "edition_page" is true, or in the info view
     * otherwise. Without a client, sellers with canAdminClients get the empty creation form and
     * others get the not-allowed text.
     */
    private void setAffichagePartieDroite() {
        Bundle bundle = getIntent().getExtras();
        String clientToSearch = "";
        if (bundle != null) {
            // getString returns null when the key is absent; isNotBlank treats null like a blank
            // string, so no search is sent in that case.
            clientToSearch = bundle.getString(" client_to_search");
        }

        Client client;
        if (getIntent().getBooleanExtra("current_client", false)) {
            client = DocHolder.getInstance().getCurrentClient();
        } else {
            client = ClientUtils.getStoredClient();
        }

        if (client != null) {
            fragmentRecherche.refresh(new LMBRefreshData(ClientRechercheFragmentTemplate.CLIENT_SELECTED, client));
            if (getIntent().getBooleanExtra("edition_page", false)) {
                fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, client));
            } else {
                initFragmentAffichage(client, false);
            }
        } else if (VendeurHolder.getInstance().getCurrent().canAdminClients()) {
            containerClientFragment.setVisibility(View.VISIBLE);
            txtClientNotAllowedCreate.setVisibility(View.GONE);
            fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
        } else {
            containerClientFragment.setVisibility(View.GONE);
            txtClientNotAllowedCreate.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNotBlank(clientToSearch))
            fragmentRecherche.show(new LMBRefreshData(541, clientToSearch));
    }

    /**
     * Shows the client in a fresh info fragment. Its events work as follows: 877 goes back, 333
     * opens the edit form with obj, OPEN_MENU_OPTIONS toggles the drawer, and any other code opens
     * FicheClientActivity for the client passed here, forwarding isExterne.
     */
    private void initFragmentAffichage(final Client client, boolean isExterne) {
        containerClientFragment.setVisibility(View.VISIBLE);
        txtClientNotAllowedCreate.setVisibility(View.GONE);
        fragmentAffichage = new ClientsAffichageFragmentRedef(this, containerClientFragment, new OnDataRefresh() {
            @Override
            public void onDataRefresh(LMBRefreshData refreshData) {
                if (refreshData.code == 877) {
                    onBackPressed();
                } else if (refreshData.code == 333) {
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, refreshData.obj));
                } else if (refreshData.code == ClientsInfoFragment.OPEN_MENU_OPTIONS) {
                    // This code toggles the options drawer on the right. The option lines are
                    // rebuilt for this client only when the drawer opens.
                    if (mainLayout.isDrawerOpen(GravityCompat.END)) {
                        mainLayout.closeDrawer(GravityCompat.END);
                    } else {
                        initOptions((Client) refreshData.obj);
                        mainLayout.openDrawer(GravityCompat.END);
                    }
                } else {
                    Intent intent = new Intent(ClientsActivity.this, FicheClientActivity.class);
                    // Stores the captured client, not refreshData.obj, for the detail screen.
                    ClientUtils.storeClient(client);
                    intent.putExtra("requestCode", REQUEST_DETAIL_CLIENT);
                    intent.putExtra("isExterne", isExterne);
                    startActivityForResult(intent, REQUEST_DETAIL_CLIENT);
                }
            }
        }, client, isExterne);
        fragmentAffichage.show();
    }

    /**
     * Rebuilds the drawer's three option lines for the client: orders (permission-gated with a
     * supervisor fallback), history and edit. For a confidential GLClient, history and edit show a
     * toast instead.
     */
    private void initOptions(Client client) {
        otherContainer = mainLayout.findViewById(R.id.containerClient);
        List<OptionLine> optionLines = new ArrayList<>();

        // Looked up once per drawer opening and shared by onClick and isAllowed.
        final LMBPermission permCommandes = LMBPermission.getPermissionByName(LMBPermission.PermSpeGL.SPEC_CCM_ALLOW_VIEW_COMMANDE.name());
        optionLines.add(new ClientOptionsManager.OptionOpenCommandes(client.getNom_complet()) {
            @Override
            protected void onClick(Activity a) {
                if (isAllowed()) {
                    mainLayout.closeDrawer(GravityCompat.END);
                    Intent intent = new Intent(ClientsActivity.this, CommandesClientActivity.class);
                    intent.putExtra("ref_interne", client.getRef_interne());
                    startActivityForResult(intent, REQUEST_COMMANDES_CLIENT);
                } else {
                    // The drawer closes when the supervisor prompt is accepted, but the orders
                    // screen opens only when supervised is true.
                    PermissionsManager.getInstance().askSuperviseurPermissions(getActivity(), Arrays.asList(permCommandes),
                            getString(R.string.need_permission_to_continue), new PermissionsManager.OnPermissionAccepted() {
                                @Override
                                public void accepted(boolean supervised, LMBVendeur vendeur) {
                                    mainLayout.closeDrawer(GravityCompat.END);
                                    if (supervised) {
                                        Intent intent = new Intent(ClientsActivity.this, CommandesClientActivity.class);
                                        intent.putExtra("ref_interne", client.getRef_interne());
                                        startActivityForResult(intent, REQUEST_COMMANDES_CLIENT);
                                    }
                                }
                            });
                }
            }

            @Override
            public boolean isAllowed() {
                return VendeurHolder.getCurrentVendeur().isAllowedTo(permCommandes);
            }
        });

        optionLines.add(new ClientOptionsManager.OptionOpenHistorique(client.getNom_complet()) {
            @Override
            protected void onClick(Activity a) {
                mainLayout.closeDrawer(GravityCompat.END);
                // Only a GLClient can be refused here; other client types always reach the
                // history.
                if (client instanceof GLClient && ((GLClient)client).isConfidentiel()){
                    RCToast.makeText(ClientsActivity.this, CommonsCore.getResourceString(ClientsActivity.this, R.string.can_show_client_confidentielle_histo));
                }else {
                    // The history fragment fills the overlay, and the title changes until
                    // executeOnBackPressed restores it.
                    otherContainer.setVisibility(View.VISIBLE);
                    setPageTitle(CommonsCore.getResourceString(ClientsActivity.this, R.string.titre_clients_historique));

                    new RCFicheClientHistoFragment(ClientsActivity.this, otherContainer, null, client, true).show();
                }
            }
        });

        optionLines.add(new ClientOptionsManager.OptionModifierFiche(client.getNom_complet()) {
            @Override
            protected void onClick(Activity a) {
                mainLayout.closeDrawer(GravityCompat.END);
                if (client instanceof GLClient && ((GLClient)client).isConfidentiel()){
                    RCToast.makeText(ClientsActivity.this, CommonsCore.getResourceString(ClientsActivity.this, R.string.fiche_client_confidentielle));
                }else {
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, client));
                }
            }
        });


        // Cleared first so that opening the drawer again does not duplicate rows.
        layoutOptions.removeAllViews();
        View last = null;
        for (OptionLine optionLine : optionLines) {
            // Lines whose mustBeDisplayed is false are skipped, and every added row has its
            // separator hidden.
            if (optionLine.mustBeDisplayed()) {
                last = optionLine.getView(this, layoutOptions, true, optionLine.getDescriptionName());
                last.findViewById(R.id.separator_view).setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) last.getLayoutParams();
                // Fixed 50 dp row height, converted to pixels for the screen density.
                params.height = DisplayUtils.convertDpToPixelInt(50, this);
                last.setLayoutParams(params);
                layoutOptions.addView(last);
            }
        }
        // Only the last displayed option shows its separator
        if (last != null) {
            last.findViewById(R.id.separator_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back first closes the history overlay and restores the directory title while staying on this
     * screen; otherwise it finishes. It always returns true.
     */
    @Override
    protected boolean executeOnBackPressed() {
        if (otherContainer != null && otherContainer.getVisibility() == View.VISIBLE) {
            setPageTitle(CommonsCore.getResourceString(ClientsActivity.this, R.string.titre_clients_annuaire));
            otherContainer.setVisibility(View.GONE);
            // Emptied so the next history opening starts from a new fragment.
            otherContainer.removeAllViews();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DETAIL_CLIENT) {
            // From the detail screen: 817 refreshes the search and resets the creation form if the
            // seller may create clients, 156 opens the stored client in the edit form, and 13
            // finishes.
            if (resultCode == 817) {
                fragmentRecherche.refresh();
                if (VendeurHolder.getInstance().getCurrent().canAdminClients()) {
                    fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.NO_CLIENT));
                }
            } else if (resultCode == 156) {
                Client storedClient = ClientUtils.getStoredClient();
                fragmentCreation.show(new LMBRefreshData(ClientsCreationFragment.CLIENT, storedClient));
            } else if (resultCode == 13) {
                finish();
            }
        }

        // Only RESULT_OK is read, and the "client_params" map from the returned intent replaces
        // the search criteria.
        if (requestCode == ClientAdvanceResearch.CLIENT_SEARCH_PARAMS_CODE && resultCode == RESULT_OK) {
            HashMap<String, String> params = (HashMap<String, String>) data.getSerializableExtra("client_params");
            fragmentRecherche.refreshWith(params);
        }

        // Result 13 for request code 12 sends the user to the home screen.
        if (requestCode == 12) {
            if (resultCode == 13) {
                AccueilActivity.open(this);
            }
        }
    }

    /**
     * Stores defaultClient so that setAffichagePartieDroite picks it up. A null resultCode starts
     * the screen normally; any other value becomes the request code for startActivityForResult.
     */
    public static void open(Activity from, Client defaultClient, Integer resultCode) {
        Intent intent = new Intent(from, ClientsActivity.class);
        ClientUtils.storeClient(defaultClient);
        if (resultCode == null) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, resultCode);
        }
    }

    /**
     * Same as open with a null resultCode; since no "edition_page" extra is set, the client
     * appears in the info view.
     */
    public static void openUpdate(Activity from, Client client) {
        Intent intent = new Intent(from, ClientsActivity.class);
        ClientUtils.storeClient(client);
        from.startActivity(intent);
    }

    /**
     * GL search pane without external search. Choosing a client for the sale goes back on success
     * and does nothing on error.
     */
    private class GLClientsRechercheFragmentRedef extends GLClientRechercheFragment {
        private GLClientsRechercheFragmentRedef(Activity activity, ViewGroup other, OnDataRefresh dataRefresh) {
            super(activity, other, dataRefresh);
        }

        protected boolean hasClientExterneSearch() {
            return false;
        }

        @Override
        public void onClientSelectForShow(Client client) {
            if (client instanceof GLClient) {
                initFragmentAffichage(client, false);
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }
        }

        @Override
        public void onClientExterneSelectForShow(Client client) {
            if (client instanceof GLClient) {
                initFragmentAffichage(client, true);
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }
        }

        @Override
        public void onClientClickedForSelect(final Client client) {
            if (client instanceof GLClient) {
                ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
                    @Override
                    public void onSuccess() {
                        activity.onBackPressed();
                    }

                    @Override
                    public void onError(LMDocument.ResultSetClient resultSetClient) {

                    }
                });
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }
        }
    }

    /**
     * LMB search pane; external search is offered only while the active profile is LMB, and such
     * clients are shown with isExterne true.
     */
    private class ClientsRechercheFragmentRedef extends LMBClientRechercheFragment {
        private ClientsRechercheFragmentRedef(Activity activity, ViewGroup other, OnDataRefresh dataRefresh) {
            super(activity, other, dataRefresh);
        }

        protected boolean hasClientExterneSearch() {
            return ProfileHolder.isActiveProfileLMB();
        }

        @Override
        public void onClientSelectForShow(Client client) {
            if (client instanceof LMBClient) {
                initFragmentAffichage(client, false);
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }
        }

        @Override
        public void onClientExterneSelectForShow(Client client) {
            if (client instanceof LMBClient) {
                initFragmentAffichage(client, true);
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }
        }

        @Override
        public void onClientClickedForSelect(Client client) {
            if (client instanceof LMBClient) {
                ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
                    @Override
                    public void onSuccess() {
                        activity.onBackPressed();
                    }

                    @Override
                    public void onError(LMDocument.ResultSetClient resultSetClient) {

                    }
                });
            } else {
                MessagePopupNice.show(activity, CommonsCore.getResourceString(activity, R.string.error), CommonsCore.getResourceString(activity, R.string.error_occur));
            }

        }
    }

    /**
     * Info view where choosing the client for the current sale sends 877 only on success, so the
     * screen stays open on error.
     */
    private class ClientsAffichageFragmentRedef extends ClientsInfoFragment {

        public ClientsAffichageFragmentRedef(Activity activity, ViewGroup containerSelectProductFragment, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
            super(activity, containerSelectProductFragment, onDataRefresh, client, isExterne);
        }

        @Override
        public void onSelectForCurrentVente(Client client) {
            ListenerUtils.setClientForCurrentVente(ClientsActivity.this, client, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    onDataRefresh.onDataRefresh(new LMBRefreshData(877, null));
                }

                @Override
                public void onError(LMDocument.ResultSetClient resultSetClient) {
                }
            });
        }
    }
}
