/*
 * Displays and drives the cart for the document held by the DocHolder singleton: a sale, a
 * delivery note, an order or a quote. It shows the client and loyalty header, the draggable list
 * of lines and a footer of action buttons with the total. Every refresh code, whether from the
 * parent, the line adapter, the drop target or child popups, enters through refresh(), which
 * always redraws the header, footer and client before acting on the code. initView() must run
 * before any refresh, because it finds every view and creates the line adapter that the refresh
 * cases use. Some cases open child fragments and keep the last instance so that later codes can be
 * forwarded to it.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

import android.content.Intent;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.activities.clients.Clients;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsDevisFragment;
import fr.zalritia.commons.activities.panier.TicketRecyclerListAdapter;
import fr.zalritia.commons.activities.popup.ScanTicketActivity;
import fr.zalritia.commons.activities.popup.ShowCouponActivity;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.RefreshFragmentManager;
import fr.zalritia.commons.graphics.componants.EncaissementLibreLayout;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.commons.process.LivraisonBlcProcess;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.DevisUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ViewUtils;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.listener.ItemToReceiveListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements OnDataRefresh so it can act as its own listener: the line adapter and the drop
 * listener receive this fragment, and their notifications land in refresh() like the parent's. The
 * fields activity, container and onDataRefresh used throughout are inherited from the base class.
 */
public class AccueilPanierFragment extends LMBRefreshFragments implements OnDataRefresh {

    /**
     * Root view inflated in initView; every findViewById goes through it, so the init methods
     * below must run only after inflation.
     */
    private View layout;

    /* *************************************************************************************************************
     *                                          VARIABLES - LAYOUT
     ************************************************************************************************************** */

    /* Views */
    private PriceTextView txtValueEncaissement;
    /**
     * Header views, filled by initClient, displayClient and displayFidelity. Which of these views
     * are set depends on whether a Client object, only a name, or nothing is attached.
     */
    private FideliteImagesCompoundView imgFideliteClient;
    private TextView txtNomClient, txtFideliteClient, txtEmptyClickToAdd;
    /**
     * Hint block shown in place of the line list when the document has neither lines nor discounts
     * (see showHintMessage).
     */
    private LinearLayout txtEmptyLayout;

    /**
     * Free-payment panel and its separator, always shown or hidden together by
     * refreshEncaissementLibre.
     */
    private EncaissementLibreLayout encaissementLibre;
    private View encaissementLibreSeparator;

    /**
     * Options entry, plus the leave-document block whose label depends on whether the document is
     * a quote or an order.
     */
    private View viewOptions;
    private View layoutQuitterDocument;
    private TextView txtQuitterDocument;

    /**
     * Footer buttons. Their visibility is recomputed on every refreshFooter from the current
     * document's options, so it must not be set anywhere else.
     */
    private View addRemise;
    private View addAnimationMarketing;
    private View btnRappelTicket;
    private View btnTransport;
    private View btnEnvoyerDocument;
    private View btnImprimerDocument;
    private View btnEncaisser;
    private TextView txtEncaisser;
    /**
     * Container of the secondary action button used for delivery notes, orders and quotes instead
     * of the pay button. Its label and listener are replaced on every refreshFooter.
     */
    private View layoutBtnAction;
    private TextView btnAction;
    private View imgLock;
    private TextView txtNbArticles;
    /**
     * Badge showing how many other sales are waiting; it is hidden when the count is zero.
     */
    private TextView alreadyWaitingVentesNb;

    /* Classes */
    private AccueilDocumentsAssociesFragment accueilDocumentsAssociesFragment;
    /**
     * Last discount popup created from a line request, kept so that refresh code 777 can be
     * forwarded to it. The global discount button creates its own instance and does not store it
     * here.
     */
    private AccueilAddRemiseFragment accueilAddRemiseFragment;

    /* RecyclerView DragAndDrop */
    private RecyclerView docLinesRecyclerView;
    /**
     * Line adapter. It is rebuilt in initPanierRecyclerView, carrying the previously selected
     * lines over, and refreshed by several refresh cases.
     */
    private TicketRecyclerListAdapter newDragRecyclerViewAdapter;

    /**
     * Quote options popup, built once in initView and reused on every open. The cart options
     * popup, by contrast, is rebuilt on each click.
     */
    private PanierOptionsDevisFragment panierOptionsDevisFragment;
    private PanierOptionsPanierFragment panierOptionsPanierFragment;
    /**
     * Waiting-tickets popup from the last recall click, or null before the first click. Code 777
     * is forwarded to it.
     */
    private AccueilWaitingTicketFragment waitingTicketFragment;

    /**************************************************************************************************************
     *                                           CONSTRUCTEUR
     ************************************************************************************************************** */

    AccueilPanierFragment(AccueilActivity activity, RefreshFragmentManager fragmentManager, OnDataRefresh onDataRefresh) {
        // Hands the activity, the fragment manager and the parent listener to the base class,
        // which provides the activity, container and onDataRefresh used by every method here.
        super(activity, fragmentManager, 0, onDataRefresh);
    }

    /**************************************************************************************************************
     *                                           METHODE
     ************************************************************************************************************** */

    @Override
    public void refresh(LMBRefreshData refreshData) {
        // These three redraws run for every code, including codes the switch does not handle.
        // Because initClient runs each time, it may start a remote client load whenever the client
        // is not yet loaded.
        refreshHeader();
        refreshFooter();
        initClient();

        // Codes that are not listed get only the redraws above.
        switch (refreshData.code) {
            case AccueilActivity.ON_COUPON_ADDED:
                newDragRecyclerViewAdapter.refresh();
                break;
            case Panier.SHOW_DOCUMENTS_ASSOCIES:
                // A new associated-documents popup is built on each request, so it never shows
                // stale content from an earlier document.
                accueilDocumentsAssociesFragment = new AccueilDocumentsAssociesFragment(getActivity(), container, onDataRefresh);
                accueilDocumentsAssociesFragment.show();
                break;
            case Panier.REFRESH_PANIER:
                showHintMessage();
                // A Long payload is handed to the adapter's refresh overload. If the adapter then
                // reports a selected position other than -1, the list scrolls to that position;
                // without a payload, the list simply reloads.
                if (refreshData.obj != null) {
                    newDragRecyclerViewAdapter.refresh((Long) refreshData.obj);
                    if (newDragRecyclerViewAdapter.getSelectedItem() != -1) {
                        docLinesRecyclerView.scrollToPosition(newDragRecyclerViewAdapter.getSelectedItem());
                    }
                } else{
                    newDragRecyclerViewAdapter.refresh();
                }
                // PANIER_UPDATED is sent to the parent after the list changes so other panels follow;
                // ARTICLE_ADDED_OR_UPDATED does the same after scrolling.
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                break;
            case Panier.ARTICLE_ADDED_OR_UPDATED:
                LMBArticle article = (LMBArticle) refreshData.obj;
                // The list is scrolled to one less than the article's index in the document. For
                // example, an article at index 3 scrolls the list to position 2.
                int position = DocHolder.getInstance().getCurrentDoc().indexOf(article) - 1;
                docLinesRecyclerView.scrollToPosition(position);
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.PANIER_UPDATED));
                break;
            // Code 777 is passed on unchanged to each child popup still referenced. The null
            // checks are needed because each popup is only assigned after its button has been used
            // once.
            case 777:
                if(waitingTicketFragment != null) {
                    waitingTicketFragment.refresh(new LMBRefreshData(777));
                }
                if(panierOptionsPanierFragment != null) {
                    panierOptionsPanierFragment.refresh(new LMBRefreshData(777));
                }
                if(accueilAddRemiseFragment != null) {
                    accueilAddRemiseFragment.refresh(new LMBRefreshData(777));
                }
                break;
            case Panier.ADD_REMISE_LINE:
                // The payload array carries the line in slot 0 and the authorising seller in slot
                // 1, and a new popup is built for them. Any other payload reopens the previously
                // built popup.
                if (refreshData.obj instanceof Object[]) {
                    Object[] arg = (Object[]) refreshData.obj;
                    accueilAddRemiseFragment = new AccueilAddRemiseFragment(activity, container, (LMBDocLineStandard) arg[0], (LMBVendeur) arg[1], onDataRefresh);
                }
                accueilAddRemiseFragment.show();
                break;
            case Panier.ASK_REMISE_LINE:
                // Permission is requested for a discount on this line. The callback receives the
                // seller who granted it; when it receives null, no popup opens.
                PermissionsManager.getInstance().askPermissionRemiseLine(activity, (LMBDocLineStandard) refreshData.obj, vendeur -> {
                    if (vendeur != null) {
                        accueilAddRemiseFragment = new AccueilAddRemiseFragment(activity, container, (LMBDocLineStandard) refreshData.obj, vendeur, onDataRefresh);
                        accueilAddRemiseFragment.show();
                    }
                });
                break;
            case Panier.SHOW_COUPON:
                // Opens the coupon screen; the result comes back later, for example as
                // ON_COUPON_ADDED, which reloads the adapter.
                ShowCouponActivity.open(activity);
                break;
            case Panier.REFRESH_ENCAISSEMENT_LIBRE:
                refreshEncaissementLibre();
                break;
            case Panier.ADD_COUPON:
                // Opens the ticket-scan screen so a coupon can be scanned into the document.
                ScanTicketActivity.open(activity);
                break;
        }
    }


    @Override
    public View initView() {
        // Inflated without attaching to the container; the view is returned to the caller of
        // initView.
        layout = getLayoutInflater().inflate(R.layout.layout_accueil_panier, container, false);
        // The whole cart area is a drag-and-drop target. itemToReceiveListener is a field
        // initialised at construction, so it already exists at this point.
        layout.findViewById(R.id.layout_panier).setOnDragListener(itemToReceiveListener);
        txtEmptyLayout = (LinearLayout) layout.findViewById(R.id.empty_view);
        docLinesRecyclerView = (RecyclerView) layout.findViewById(R.id.ticket_recycler_list);
        txtEmptyClickToAdd = (TextView) layout.findViewById(R.id.txt_click_to_add);
        encaissementLibre = (EncaissementLibreLayout) layout.findViewById(R.id.panier_encaissement_libre_layout);
        encaissementLibreSeparator = layout.findViewById(R.id.view_separator_encaissement_libre);
        // The quote options popup is created once here; onClickLayoutOptions and
        // onClickDevisAccepte both reuse it.
        panierOptionsDevisFragment = new PanierOptionsDevisFragment(getActivity(), (RefreshFragmentManager) container, onDataRefresh);
        // Order matters: the header and footer find their views first, then the list is built,
        // then initListener wires views found by both, and finally the free-payment panel gets its
        // first visibility.
        initHeader();
        initPanierRecyclerView();
        initFooter();
        initListener();
        refreshEncaissementLibre();

        setAppiumIds();

        return layout;
    }


    @Override
    public Integer getIdFragment() {
        // Identifier constant inherited from the base class, by which the fragment manager
        // recognises this fragment.
        return ACCUEIL_PANIER_FRAGMENT_ID;
    }


    /*****************************************************************************************************
     *                                              INIT LAYOUT
     ***************************************************************************************************** */

    /**
     * init le header du document (client, fidelite client, type document).
     */
    private void initHeader() {
        // Finds the client header views and draws the client once, so the header is filled before
        // the first refresh.
        imgFideliteClient = (FideliteImagesCompoundView) layout.findViewById(R.id.client_loyalty);
        txtNomClient = (TextView) layout.findViewById(R.id.txt_nom_client);
        txtFideliteClient = (TextView) layout.findViewById(R.id.txt_points_client);
        viewOptions = layout.findViewById(R.id.panier_options);
        layoutQuitterDocument = layout.findViewById(R.id.layout_quitter_document);
        txtQuitterDocument = (TextView) layout.findViewById(R.id.txt_quitter_document);
        initClient();
    }

    /**
     * Picks one of three displays. If there is no document, or the client name is empty, it shows
     * "no client" with zero points. If there is a name but no Client object, it shows that name
     * with zero points. If there is a Client object, it goes through displayClient, first loading
     * a GLClient remotely when it is neither loaded nor loading.
     */
    private void initClient() {
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc != null && !currentDoc.getClientName(activity).isEmpty()) {
            Client client = currentDoc.getClient();
            if (client != null) {
                if (client instanceof GLClient) {
                    GLClient glClient = (GLClient) client;
                    // The loading flag prevents a second request while the first is pending, which
                    // matters because every refresh calls initClient.
                    if (!glClient.isLoaded() && !glClient.isLoading()) {
                        glClient.setLoading(true);
                        // The client is fetched by its internal reference. On success, the fetched
                        // object replaces the client in the document, keeps the old client's COF
                        // card and is marked as loaded, so later refreshes skip the request. On
                        // error or not-found, only the flag is cleared, so the next refresh tries
                        // again.
                        GLHttpRequest.ClientRequest.get(client.getRef_interne(), new GLHttpRequest.ClientRequest.GetClientListener() {
                            @Override
                            public void onFound(GLClient clientGL) {
                                ((GLClient) client).setLoading(false);
                                clientGL.setLoaded(true);
                                clientGL.setCarteCOF(client.getCarteCOF());
                                currentDoc.setClient(clientGL);
                                displayClient();
                            }

                            @Override
                            public void onError(String message) {
                                ((GLClient) client).setLoading(false);
                                displayClient();
                            }

                            @Override
                            public void onNotFound() {
                                ((GLClient) client).setLoading(false);
                                displayClient();
                            }
                        });
                        // Returns early so that displayClient runs only from the request
                        // callbacks. Until one of them fires, the header keeps its previous text.
                        return;
                    }
                }
                displayClient();
            } else {
                imgFideliteClient.setVisibility(View.GONE);
                txtNomClient.setText(currentDoc.getClientName(activity));
                txtFideliteClient.setText(activity.getResources().getString(R.string.fidelite_zero_points));
            }
        } else {
            imgFideliteClient.setVisibility(View.GONE);
            txtNomClient.setText(activity.getResources().getString(R.string.aucun_client_associe));
            txtFideliteClient.setText(activity.getResources().getString(R.string.fidelite_zero_points));
        }
    }

    /**
     * Re-reads the current document rather than using a captured one, because it is also reached
     * from the asynchronous client-request callbacks.
     */
    private void displayClient() {
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc == null) {
            return;
        }
        Client client = currentDoc.getClient();
        txtNomClient.setText(client.getNameToDisplayRC(activity, true));
        // For a GLClient the line joins the points balance with the number and total value of its
        // coupons. For example, 120 points with 2 coupons gives the solde_points text for "120", a
        // comma, then the nb_bons text for 2 and the formatted coupon value.
        if (client instanceof GLClient) {
            imgFideliteClient.display((GLClient) client);
            BigDecimal nbPoints = client.getNbFidelityPoints();

            int nbBons = ((GLClient) client).getNbCoupons();
            BigDecimal valBons = ((GLClient) client).getCouponsValue();
            String bons = "";

            final String txtPoints = activity.getString(R.string.solde_points, nbPoints.toPlainString());
            bons = txtPoints + ", " + activity.getString(R.string.nb_bons, nbBons, LMBPriceDisplay.getDisplayablePrice(valBons, true));

            txtFideliteClient.setText(bons);
        } else {
            // Other clients are drawn in up to three passes, each redrawing the whole line. The
            // first shows no credit or wallet text, the second adds the credit once getSoldeAvoirs
            // answers, and the third adds the wallet once its balance answers, if the wallet
            // option is active.
            imgFideliteClient.setVisibility(View.GONE);
            displayFidelity(client, "", "");
            client.getSoldeAvoirs(DocHolder.getInstance().getCurrentDoc(), new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(BigDecimal solde) {
                    String soldeAvoir = "";
                    // Credit text is added only for a strictly positive balance; a zero or
                    // negative balance leaves that part empty.
                    if (solde.compareTo(BigDecimal.ZERO) > 0) {
                        soldeAvoir = activity.getResources().getString(R.string.fidelite_x_avoirs, LMBPriceDisplay.getDisplayablePrice(solde, true));
                    }
                    displayFidelity(client, soldeAvoir, "");

                    if (RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get()) {
                        final String avoirs = soldeAvoir;
                        client.getSoldePorteMonnaie(new LMBClientAvoir.SoldeResult() {
                            @Override
                            public void onResult(BigDecimal porteMonnaieSolde) {
                                String soldePorteMonnaie = "";
                                String colorMontant = "#8EC53F";
                                // A negative wallet balance switches to the second colour; zero or
                                // positive keeps the first. The font tag is interpreted later by
                                // Html.fromHtml in displayFidelity.
                                if (porteMonnaieSolde.compareTo(BigDecimal.ZERO) < 0) {
                                    colorMontant = "#d9534f";
                                }
                                soldePorteMonnaie = "<font color=\"" + colorMontant + "\">" + activity.getResources().getString(R.string.fidelite_x_porte_monnaie, LMBPriceDisplay.getDisplayablePrice(porteMonnaieSolde, true)) + "</font>";

                                displayFidelity(client, avoirs, soldePorteMonnaie);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Posts to the UI thread because it is called from the balance callbacks as well as from
     * displayClient. Each present part is followed by " - ", so the text has the form points,
     * voucher, credit, then wallet. A points balance of 12.7 is shown as 12, because intValue
     * truncates.
     */
    private void displayFidelity(final Client client, final String soldeAvoir, final String soldePorteMonnaie) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BigDecimal nbPoints;
                String pointFidelite = "";
                String badge = "";
                String totalFidelite = "";
                if (client.hasActiveFidelityAccount()) {
                    nbPoints = client.getNbFidelityPoints();
                    pointFidelite = activity.getResources().getString(R.string.fidelite_x_points, GetterUtil.getString(nbPoints.intValue()));
                    totalFidelite = pointFidelite + " - ";
                }
                ReglementMode bonAchat = ReglementMode.getBonAchat();
                if (bonAchat != null && bonAchat.getActif() == 1) {
                    // When the purchase-voucher payment mode exists and is active, its label is
                    // filled with the literal "0" as its argument.
                    badge = activity.getResources().getString(R.string.fidelite_x_bon_achats, "0");
                    totalFidelite += badge  + " - ";
                }
                if (StringUtils.isNotBlank(soldeAvoir)) {
                    totalFidelite += soldeAvoir + " - ";
                }
                totalFidelite += soldePorteMonnaie;
                txtFideliteClient.setText(Html.fromHtml(totalFidelite));
            }
        });
    }


    /** Initialise la liste recyclerview (drag&drop) du panier.*/
    private void initPanierRecyclerView() {
        // Tells the RecyclerView that content changes do not alter its own size, so item updates
        // do not force a relayout of the whole view.
        docLinesRecyclerView.setHasFixedSize(true);


        // If a layout pass throws IndexOutOfBoundsException, the exception is logged instead of
        // propagating, and the recycled view pool is cleared so that no stale holders are reused
        // on the next pass.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    if(docLinesRecyclerView != null) {
                        docLinesRecyclerView.getRecycledViewPool().clear();
                    }
                    LMBLog.e("TicketPanierAdapter", "IndexOutOfBoundsException crash catché");
                }
            }
        };

        docLinesRecyclerView.setLayoutManager(layoutManager);

        // If the list is built again, the lines selected in the old adapter are passed to the new
        // one; on the first build the selection starts empty.
        List selectedItems = newDragRecyclerViewAdapter == null ? new ArrayList<>() : newDragRecyclerViewAdapter.getSelectedLines();
        // The adapter receives this fragment as its refresh listener, so line actions come back
        // through refresh().
        newDragRecyclerViewAdapter = new TicketRecyclerListAdapter(activity,	selectedItems, docLinesRecyclerView, this);
        docLinesRecyclerView.setAdapter(newDragRecyclerViewAdapter);


        RecyclerView.ItemAnimator itemAnimator = docLinesRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            // Change animations are turned off and the change duration is set to zero, so
            // refreshing a line redraws it in place without a fade. Additions and removals still
            // animate for 200 ms.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            itemAnimator.setAddDuration(200);     // Durée pour les ajouts
            itemAnimator.setRemoveDuration(200);  // Durée pour les suppressions
            itemAnimator.setChangeDuration(0); // Désactive les animations de modification

        }

        // An ItemTouchHelper built on the adapter handles drag and swipe gestures on the lines.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(newDragRecyclerViewAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(docLinesRecyclerView);
    }


    /**
     * init le footer du document avec les differents boutons:
     * remise, rappel, transport, encaisser.
     */
    private void initFooter() {
        /* Boutons de gauche */
        addRemise = layout.findViewById(R.id.add_remise_globale);
        // Left-hand buttons, plus the waiting-sales badge drawn by refreshNbWaitingVentes.
        addAnimationMarketing = layout.findViewById(R.id.add_animation_marketing);
        btnRappelTicket = layout.findViewById(R.id.buttonRappelTicket);
        alreadyWaitingVentesNb = (TextView) layout.findViewById(R.id.dejaEnAttenteNb);
        btnTransport = layout.findViewById(R.id.button_deliver);
        btnEnvoyerDocument = layout.findViewById(R.id.button_envoyer_document);
        btnImprimerDocument = layout.findViewById(R.id.button_imprimer_document);

        /* Boutons de droite vente*/
        btnEncaisser = layout.findViewById(R.id.btn_encaisser);
        // The secondary action button replaces the pay button for delivery notes, orders and
        // quotes; refreshFooter decides which of the two is shown.
        layoutBtnAction = layout.findViewById(R.id.layout_btn_action);
        btnAction = (TextView) layout.findViewById(R.id.btn_action);
        DisplayUtils.addRippleEffect(btnEncaisser);
        DisplayUtils.addRippleEffect(btnAction);
        imgLock = layout.findViewById(R.id.img_lock);
        txtNbArticles = (TextView) layout.findViewById(R.id.txt_nb_articles);
        txtEncaisser = (TextView) layout.findViewById(R.id.txt_encaisser_label);
        txtValueEncaissement = (PriceTextView) layout.findViewById(R.id.txt_encaisser);
        // Runs last, because refreshFooter touches every footer view found above.
        refreshFooter();
    }

    /*******************************************************************************************************
     *                                               INIT LISTENER
     ******************************************************************************************************* */

    private void initListener() {
        // Wires the listeners once. Handlers that depend on the document type read DocHolder when
        // clicked, not here.
        viewOptions.setOnClickListener(onClickLayoutOptions);
        DisplayUtils.addRippleEffect(viewOptions);

        View layoutClient = layout.findViewById(R.id.layout_client);
        layoutClient.setOnClickListener(onClickClient);
        DisplayUtils.addRippleEffect(layoutClient);

        View textSearchClient = layout.findViewById(R.id.panier_txt_search_client);
        textSearchClient.setOnClickListener(onClickSelectClient);
        DisplayUtils.addRippleEffect(textSearchClient);

        View textCarteClient = layout.findViewById(R.id.panier_txt_carte_client);
        textCarteClient.setOnClickListener(onClickCarteClient);
        DisplayUtils.addRippleEffect(textCarteClient);

        final View textClientLyfPay = layout.findViewById(R.id.panier_txt_client_lyfpay);
        textClientLyfPay.setOnClickListener(onClientLyfPay);
        // The LyfPay client entry is shown only when that module is active and manages clients.
        // This is evaluated once, when the listeners are wired.
        textClientLyfPay.setVisibility(ModuleLyfPay.isActif() && ModuleLyfPay.gestionClient() ? View.VISIBLE : View.GONE);
        DisplayUtils.addRippleEffect(textClientLyfPay);

        // Leaving a quote or order clears the current document and tells the parent with SHOW_PANIER_ABANDON.
        layoutQuitterDocument.setOnClickListener(v -> {
            DocHolder.getInstance().clearCurrentDoc();
            // Uses the overload that takes the code directly rather than wrapping it in an
            // LMBRefreshData.
            onDataRefresh.onDataRefresh(Panier.SHOW_PANIER_ABANDON);
        });

        addRemise.setOnClickListener(onAddRemise);
        addAnimationMarketing.setOnClickListener(onAddAnimationMarketing);
        btnRappelTicket.setOnClickListener(onClickRappel);
        // Payment goes through the shared Encaissement click handler, which is built around the
        // host activity.
        btnEncaisser.setOnClickListener(new Encaissement.OnClickEncaisser(getActivity()));

        // After a free payment changes, the parent receives code 234, the lines are reloaded and
        // the panel's visibility is re-evaluated.
        encaissementLibre.setOnListener(() -> {
            onDataRefresh.onDataRefresh(new LMBRefreshData(234));
            newDragRecyclerViewAdapter.refresh();
            refreshEncaissementLibre();
        });

        // Both handlers read the current document when clicked, so they act on whichever document
        // is open at that moment.
        btnEnvoyerDocument.setOnClickListener(v -> new PopupSendMailTicket(DocHolder.getInstance().getCurrentDoc(), false).show(activity));
        btnImprimerDocument.setOnClickListener(v ->  new PrintTicketPopup(activity, DocHolder.getInstance().getCurrentDoc(), false).show());

        // Applies the ripple effect to the three footer buttons that did not receive it in
        // initFooter.
        DisplayUtils.addRippleEffect(addRemise, addAnimationMarketing, btnRappelTicket);



    }

    /**
     * Marking a quote as ready requires an attached client (id > 0); otherwise a warning popup is
     * shown. Once validated, the footer is redrawn because the status decides the action label and
     * handler, the free-payment panel is redrawn because it is tied to the ensaisie status, and
     * the parent is asked to refresh its header.
     */
    private final View.OnClickListener onClickDevisPret = v -> {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if(doc != null && doc.getIdClient() > 0) {
            DocHolder.getInstance().getCurrentDoc().setValidated();
            AccueilPanierFragment.this.refreshFooter();
            AccueilPanierFragment.this.refreshEncaissementLibre();
            AccueilPanierFragment.this.onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.REFRESH_HEADER));

        } else {
            new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.warning_association_client_devis), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);

        }
    };


    /**
     * Hides the keyboard, then opens the shared quote options popup with code 20.
     */
    private final View.OnClickListener onClickDevisAccepte = v -> {
        KeyboardUtils.hideKeyboard(getActivity());
        panierOptionsDevisFragment.show(new LMBRefreshData(20));
    };

    /**
     * Opening the client directory on the current client requires the seller's client-directory
     * permission. If it is missing, the refusal is logged and the permission toast is shown.
     */
    private final LMOnClickListener onClickClient = new LMOnClickListener(Log_User.Element.PANIER_CLICK_CLIENT) {
        @Override
        public void onClickDone(View v) {
            if(VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()){
                logCurrentClient();
                Clients.openWithCurrentClient(getActivity(), false);
            } else {
                Log_Dev.vente.i(AccueilPanierFragment.class, "onClickClient", "Autorisation requise : "+LMBPermission.Permission.perm_acces_annuaire_clients);
                RCToast.autorisationRequise(activity);
            }
        }
    };




    /**
     * Same permission check as the client tap, but this opens the client search with an empty
     * query, and a refusal shows a plain short Toast.
     */
    private final LMOnClickListener onClickSelectClient = new LMOnClickListener(Log_User.Element.PANIER_CLICK_RECHERCHER_CLIENT) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            if(VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
                logCurrentClient();
                Clients.open(getActivity(), "");
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.autorisation_requise), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Identifies a client by card through a popup. On success the cart refreshes with
     * REFRESH_PANIER, which redraws the header, updates the empty hint and notifies the parent;
     * errors are ignored.
     */
    private final LMOnClickListener onClickCarteClient = new LMOnClickListener(Log_User.Element.PANIER_CLICK_CARTE_FIDELITE) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(activity);
            new PopupIdentifyClient(activity, new PopupIdentifyClient.SelectClientAfterIdentify(activity, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    AccueilPanierFragment.this.refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                }

                @Override
                public void onError(LMDocument.ResultSetClient result) {
                }
            })).show();
        }
    };

    /**
     * Same flow as the card identification, using the LyfPay identification popup.
     */
    private final LMOnClickListener onClientLyfPay = new LMOnClickListener(Log_User.Element.PANIER_CLICK_CLIENT_LYFPAY){
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(activity);
            final PopupIdentifyClient.PopupIdentifyClientLyfPay popupIdentifyClientLyfPay = new PopupIdentifyClient.PopupIdentifyClientLyfPay(activity, new PopupIdentifyClient.SelectClientAfterIdentify(activity, new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    AccueilPanierFragment.this.refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                }
                @Override
                public void onError(LMDocument.ResultSetClient result) {
                }
            }));

            popupIdentifyClientLyfPay.show();
        }
    };

    /**
     * For a quote, the shared quote options popup opens with code 10. Otherwise a new cart options
     * popup is built on each click and stored, so that code 777 reaches it.
     */
    private final LMOnClickListener onClickLayoutOptions = new LMOnClickListener(Log_User.Element.PANIER_CLICK_OPTIONS) {
        @Override
        public void onClickDone(View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            if(DocHolder.getInstance().isDevis()) {
                panierOptionsDevisFragment.show(new LMBRefreshData(10));
            } else {
                panierOptionsPanierFragment = new PanierOptionsPanierFragment(getActivity(), (RefreshFragmentManager) container, onDataRefresh);
                panierOptionsPanierFragment.show(new LMBRefreshData());
            }
        }
    };

    /**
     * A new waiting-tickets popup is built on each click; the field keeps the latest one so that
     * code 777 reaches it.
     */
    private final LMOnClickListener onClickRappel = new LMOnClickListener(Log_User.Element.PANIER_CLICK_RAPPEL) {
        @Override
        public void onClickDone(View v) {
            waitingTicketFragment = new AccueilWaitingTicketFragment(getActivity(), container, onDataRefresh);
            waitingTicketFragment.show();
        }
    };

    /**
     * Opens a global discount popup built without a line or seller. It is not stored, so code 777
     * does not reach it.
     */
    private final LMOnClickListener onAddRemise = new LMOnClickListener(Log_User.Element.PANIER_CLICK_REMISE) {
        @Override
        public void onClickDone(View v) {
            new AccueilAddRemiseFragment(activity, container, onDataRefresh).show();
        }
    };

    /**
     * Opens the marketing campaign popup. Its button is shown only under the profile and licence
     * checks made in refreshFooter.
     */
    private final LMOnClickListener onAddAnimationMarketing = new LMOnClickListener(Log_User.Element.PANIER_CLICK_ANIMATION_MARKETING) {
        @Override
        public void onClickDone(View v) {
            new AccueilAnimationMarketingFragment(activity, container, onDataRefresh).show();
        }
    };

    /**************************************************************************************************************
     *                                           REFRESH UI
     ************************************************************************************************************** */

    private void refreshHeader() {
        // The leave button is shown for any quote, and for an order only when a document exists
        // and is not empty. Its label is changed only for those two types; for other types it
        // keeps its previous text.
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        ViewUtils.setViewsVisibleOnCondition(DocHolder.getInstance().isDevis() || (DocHolder.getInstance().isCommande() && (currentDoc != null && !currentDoc.isEmpty())), layoutQuitterDocument);
        if (DocHolder.getInstance().isDevis()) {
            txtQuitterDocument.setText(CommonsCore.getResourceString(activity, R.string.quitter_devis));
        } else if (DocHolder.getInstance().isCommande()) {
            txtQuitterDocument.setText(CommonsCore.getResourceString(activity, R.string.quitter));
        }
    }


    /**
     * First, each optional button is shown only if the current document's options contain it; the
     * discount and marketing buttons also need their feature flags. Then the main action is chosen
     * by document type, checked as sale, delivery note, order, quote, and the first match applies.
     * The total is written last in every case.
     */
    private void refreshFooter() {
        refreshNbWaitingVentes();
        List<LMDocument.DocumentOptions> actions = DocHolder.getInstance().getDocumentOptions();

        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.REMISE_GLOBALE) && Fonctionnalites.vente.gestionRemiseGlobale.get(), addRemise);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.ANIMATION_MARKETING) && ProfileHolder.isActiveProfileLMB() && LMBLicencesFonctionnalites.animationMarketing(), addAnimationMarketing);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.OPTIONS_GENERALES), viewOptions);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.MISE_EN_ATTENTE), btnRappelTicket);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.LIVRAISON), btnTransport);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.ENVOI), btnEnvoyerDocument);
        ViewUtils.setViewsVisibleOnCondition(actions.contains(LMDocument.DocumentOptions.IMPRESSION), btnImprimerDocument);

        // The lock is hidden by default and shown again below only for a sale with a negative
        // total.
        imgLock.setVisibility(View.GONE);

        refreshNbArticles();

        if (DocHolder.getInstance().isVente()) {
            btnEncaisser.setVisibility(View.VISIBLE);
            layoutBtnAction.setVisibility(View.GONE);

            // The total is compared with zero: a total of 0.00 or above keeps the pay label, while
            // for example -15.00 switches to the refund label and shows the lock.
            if (DocHolder.getInstance().getMontant().compareTo(BigDecimal.ZERO) >= 0) {
                txtEncaisser.setText(activity.getResources().getString(R.string.encaisser));
            } else {
                imgLock.setVisibility(View.VISIBLE);
                txtEncaisser.setText(activity.getResources().getString(R.string.bouton_rembourser));
            }
        } else if (DocHolder.getInstance().isBLC()) {
            btnEncaisser.setVisibility(View.GONE);
            layoutBtnAction.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.VISIBLE);

            btnAction.setText(CommonsCore.getResourceString(activity, R.string.livrer));

            // The listener is replaced on each footer refresh. Once the delivery completes, the
            // cart reloads through refresh with REFRESH_PANIER.
            btnAction.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(final View view) {
                    LivraisonBlcProcess.start(activity, DocHolder.getInstance().getCurrentDoc(), new Runnable() {
                        @Override
                        public void run() {
                            refresh(new LMBRefreshData(Panier.REFRESH_PANIER));
                        }
                    });
                }

            });
        }
        else if(DocHolder.getInstance().isCommande()) {
            btnEncaisser.setVisibility(View.GONE);
            layoutBtnAction.setVisibility(View.VISIBLE);
            btnAction.setVisibility(View.VISIBLE);

            btnAction.setText(CommonsCore.getResourceString(activity, R.string.next));

            btnAction.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(final View view) {
                    LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
                    // An order can move to the order-cycle screen only with an attached client (id
                    // > 0); otherwise a warning popup is shown.
                    if (currentDoc != null && currentDoc.getIdClient() > 0) {
                        Intent intent = new Intent(activity, CycleDeCommandeActivity.class);
                        RCFragmentActivity.startActivityWithFadeOut(activity, intent);
                    } else {
                        new MessagePopupNice(CommonsCore.getResourceString(activity, R.string.warning_association_client_commande), CommonsCore.getResourceString(activity, R.string.warning)).show(activity);
                    }

                }

            });
        } else if (DocHolder.getInstance().isDevis()) {
            btnEncaisser.setVisibility(View.GONE);
            layoutBtnAction.setVisibility(View.VISIBLE);

            // The button label comes from the quote status, and an empty label hides the button. A
            // quote in ensaisie gets the ready handler, one in encours or valide gets the accept
            // handler, and any other status keeps whatever listener the button already had.
            LMBDevis.DevisStatut statut = ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).getStatut();
            String labelButton = DevisUtils.getLabelButtonDevis(activity, ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).getStatut());
            btnAction.setVisibility(labelButton.isEmpty() ? View.GONE : View.VISIBLE);
            btnAction.setText(labelButton);
            switch (statut) {
                case ensaisie:
                    btnAction.setOnClickListener(onClickDevisPret);
                    break;
                case encours:
                case valide:
                    btnAction.setOnClickListener(onClickDevisAccepte);

                    break;
                default:
                    break;
            }
        }


        // The total is set as a plain, unformatted number string on the price view, whatever the
        // document type.
        txtValueEncaissement.setText(DocHolder.getInstance().getMontant().toPlainString());
    }

    /**
     * The pair holds a first and a second quantity. When the second is not zero, both appear in
     * the positive/negative text; otherwise only the first is shown. stripTrailingZeros with
     * toPlainString turns 3.000 into "3", 1.50 into "1.5" and 10.00 into "10". With no document,
     * the text shows "0".
     */
    private void refreshNbArticles() {
        LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
        if (currentDoc != null) {
            Pair<BigDecimal, BigDecimal> qties = currentDoc.getNbArticlesDetails();

            if (qties.second.compareTo(BigDecimal.ZERO) != 0) {
                String txtNbArticlesValue = CommonsCore.getResourceString(activity, R.string.nb_articles_positif_negatif, qties.first.stripTrailingZeros().toPlainString(), qties.second.stripTrailingZeros().toPlainString());
                txtNbArticles.setText(txtNbArticlesValue);
            } else {
                String txtNbArticlesValue = CommonsCore.getResourceString(activity, R.string.nb_articles_value, qties.first.stripTrailingZeros().toPlainString());
                txtNbArticles.setText(txtNbArticlesValue);
            }
        } else {
            String txtNbArticlesValue = CommonsCore.getResourceString(activity, R.string.nb_articles_value, "0");
            txtNbArticles.setText(txtNbArticlesValue);
        }
    }


    private void refreshNbWaitingVentes() {
        long nbWaitingVentes = getNbWaitingVentes();
        // The badge is hidden when the count is 0 and shown for any positive count.
        alreadyWaitingVentesNb.setVisibility(nbWaitingVentes > 0 ? View.VISIBLE : View.GONE);
        alreadyWaitingVentesNb.setText(String.valueOf(nbWaitingVentes));
    }

    /**
     * Counts sales whose status is enattente, excluding the currently open id. For example, with
     * three waiting sales of which one is open, the result is 2. The int result is widened to
     * long.
     */
    private long getNbWaitingVentes() {
        String dbReq = "vente_statut= '" + LMBVente.VenteStatus.enattente + "'" +
                " AND id_vente <> " + DocHolder.getInstance().getCurrentId();
        return QueryExecutor.rawSelectInt("SELECT count(*) FROM ventes WHERE " + dbReq);
    }

    /* *************************************************************************************************************
     *                                              TICKET PANIER
     ************************************************************************************************************** */

    /* Encaissements */

    private void refreshEncaissementLibre() {
        // The panel is shown only when the free-payment setting is on, the application template is
        // not GL, and the document is either not a quote or a quote still in ensaisie status.
        boolean isEncaissement = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CAISSE_ENCAISSEMENT_LIBRE_ACTIVE);
        ViewUtils.setViewsVisibleOnCondition(isEncaissement && !ApplicationTemplate.isGL() && (!DocHolder.getInstance().isDevis() || ((LMBDevis) DocHolder.getInstance().getCurrentDoc()).getStatut().equals(LMBDevis.DevisStatut.ensaisie)), View.VISIBLE, View.GONE, encaissementLibre, encaissementLibreSeparator);
    }

    /* Message demarrage */

    private void showHintMessage() {
        // With no document, the list stays visible. With a document whose line and discount counts
        // add up to zero, the selection is cleared and the hint replaces the list.
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc != null) {
            if ((doc.getDocLines().size() + doc.getRemises().size()) <= 0) {
                newDragRecyclerViewAdapter.setSelectedLines(new ArrayList<>());
                txtEmptyLayout.setVisibility(View.VISIBLE);
                docLinesRecyclerView.setVisibility(View.GONE);
                String vendeurMode = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_SELLIN_MODE);
                // The comparison ignores case. An unset mode never matches, so it falls back to
                // the click text.
                if (StringUtils.equalsIgnoreCase(vendeurMode, "rovercash_drag_mode")) {
                    txtEmptyClickToAdd.setText(activity.getResources().getString(R.string.drag_to_add));
                } else {
                    txtEmptyClickToAdd.setText(activity.getResources().getString(R.string.click_to_add));
                }

            } else {
                txtEmptyLayout.setVisibility(View.GONE);
                docLinesRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            txtEmptyLayout.setVisibility(View.GONE);
            docLinesRecyclerView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * For each view given, empties the text, drops any pending IME composing text and removes
     * focus.
     */
    private void clearTextAndFocus(TextView... views)   {
        for (TextView v : views) {
            v.setText("");
            v.clearComposingText();
            v.clearFocus();
        }
    }


    /**************************************************************************************************************
     *                                         LISTENER
     ************************************************************************************************************** */

    @Override
    public void onDataRefresh(LMBRefreshData refreshData) {
        // Notifications from the adapter, the drop target and the card or LyfPay callbacks all
        // enter refresh(), so they are handled exactly like codes sent by the parent.
        refresh(refreshData);
    }


    /**
     * Created along with the fragment and holding a reference to it; initView installs it as the
     * drag listener on the cart area.
     */
    private final ItemToReceiveListener itemToReceiveListener = new ItemToReceiveListener(this);

    /**
     * Writes to the developer sales log whether a client is already attached, before the directory
     * opens.
     */
    private void logCurrentClient(){
        Client currentClient = DocHolder.getInstance().getCurrentClient();
        if(currentClient != null){
            Log_Dev.vente.i(AccueilPanierFragment.class, "onClickClient", "Un client est déjà associé à la vente" + " : " + currentClient.getDisplayableName());
        } else {
            Log_Dev.vente.i(AccueilPanierFragment.class, "onClickClient", "Aucun client n'est encore associé à la vente");
        }
    }
    /**************************************************************************************************************
     *                                         APPIUM
     ************************************************************************************************************** */
    private void setAppiumIds() {
        // Assigns Appium identifiers so that UI tests can find the recall, discount, pay and
        // options controls.
        Appium.setId(btnRappelTicket, Appium.AppiumId.ENCAISSEMENT_BTN_RAPPEL_TICKET);
        Appium.setId(addRemise, Appium.AppiumId.ENCAISSEMENT_BTN_AJOUTER_REMISE);
        Appium.setId(txtEncaisser, Appium.AppiumId.ENCAISSEMENT_BTN_ENCAISSER);
        Appium.setId(viewOptions, Appium.AppiumId.ENCAISSEMENT_BTN_OPTIONS);
    }

    /**
     * @return layout des encaissements libres du panier.
     */
    public EncaissementLibreLayout getEncaissementLibreLayout() {
        // Returns the panel found in initView, so it is null if called before the view has been
        // built.
        return encaissementLibre;
    }
}
