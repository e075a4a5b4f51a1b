/*
 * Shows the phone sales screen for the current document held by DocHolder: its lines, total,
 * client, an article search bar, a camera scan button, a strip of shortcut icons and a footer with
 * cart options. createView inflates the layout, then initContent binds the views and ends with
 * refreshDatas, which redraws the amount, client, lines and search bar from the document. Search,
 * scans, shortcuts and option popups each change the document, then call refreshPanier or
 * onDataRefresh, which save it and redraw. Subclasses supply the screen changes (catalogue, client
 * directory, attribution, research, discount, AM activity) and the handler for scanned codes.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.catalogue.ArticleInconnuActivity;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.panier.PanierOptionsManager;
import fr.zalritia.commons.activities.panier.shortcuts.ShortCutsDisplayer;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.activities.phone.adapter.IAskRefresh;
import fr.zalritia.commons.activities.phone.adapter.PTicketListAdapter;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.activities.phone.popup.PhoneListPopup;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.universalSearch.UniversalSearch;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Also serves as the adapter's IAskRefresh callback. All fields below are null until createView
 * runs, so refreshDatas checks the root layout before touching them.
 */
public abstract class PFragmentPanier extends PhoneAccueilFragment implements View.OnFocusChangeListener, IAskRefresh {

    /**
     * Receives each non-blank code read by the camera scanner; the subclass decides what to do
     * with it.
     */
    public static interface OnDisplayScan {
        void onDisplayScan(String code);
    }

    /**
     * Codes for onDataRefresh. SHOW_PANIER triggers a full redraw, REFRESH_AMT redraws only the
     * total and REFRESH_CLIENT redraws only the client area.
     */
    public static final int SHOW_PANIER = 213;
    public static final int REFRESH_AMT = 325;
    public static final int REFRESH_CLIENT = 745231;
    public static final int CHANGE_PRICE_DISPLAY = 415;
    /**
     * Created on the first refreshPanier that finds document lines, then reused and refreshed on
     * later calls.
     */
    protected PTicketListAdapter panierAdapter;
    /**
     * Assigned each time the options popup opens. The option callbacks read this field when they
     * run, so it already points to the open popup by then.
     */
    protected PhoneListPopup popupOptionsPanier;
    private ListView panier;
    private View venteEmpty;
    private RecyclerView recyclerViewIcones;
    private PriceTextView amt;
    private EditText clientSearchBar;
    private LinearLayout layout_2;
    private View layoutClientName;
    private FideliteImagesCompoundView imgFidelite;
    private TextView currentClientName;
    private View searchBarLoading;
    private View layoutSearchBar;
    private TextView boutonEncaisser;

    protected abstract void goToAttribution(ViewGroup object);

    protected abstract void goToAnnuaire();

    protected abstract void goToCatalogue();

    protected abstract OnDisplayScan getOnDisplayScan();

    /**
     * The root layout is stored before initContent runs because initContent and refreshDatas look
     * up every view through it.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.p_fragment_vente, null, false);
        initContent();
        initFooter();

        return layout_2;
    }

    private void initContent() {
        layoutSearchBar = layout_2.findViewById(R.id.layout_search_bar);
        clientSearchBar = layout_2.findViewById(R.id.p_search_bar);
        searchBarLoading = layout_2.findViewById(R.id.search_bar_loading);
        panier = (ListView) layout_2.findViewById(R.id.p_panier);
        venteEmpty = layout_2.findViewById(R.id.panier_empty);
        layoutClientName = layout_2.findViewById(R.id.p_client_search_bar_layout);
        imgFidelite = layout_2.findViewById(R.id.p_client_loyalty);
        currentClientName = layout_2.findViewById(R.id.p_client_search_bar);

        // The client-card button opens identification. On success the client area and cart are
        // redrawn, since the document may now have a client and different prices; on error nothing
        // happens.
        layout_2.findViewById(R.id.p_client_carte).setOnClickListener(view -> new PopupIdentifyClient(
                getActivity(),
                new PopupIdentifyClient.SelectClientAfterIdentify(
                        getActivity(),
                        new ListenerUtils.SelectClientListener() {
                            @Override
                            public void onSuccess() {
                                refreshClient();
                                refreshPanier();
                            }

                            @Override
                            public void onError(LMDocument.ResultSetClient code) {
                            }
                        })
        ).show());

        recyclerViewIcones = layout_2.findViewById(R.id.recycler_view_icones);
        // The shortcut strip either adds an article directly or runs a filtered search. Both paths
        // go through the same refresh as the search bar.
        recyclerViewIcones.setAdapter(new IconeRecyclerViewAdapter(getActivity(), new ShortCutsDisplayer((RCFragmentActivity) getActivity()) {
            @Override
            public void onClickAddArticle(LMBArticle article) {
                // The article is added with an empty string and 0 as the last argument, and the
                // cart is redrawn once the line key comes back.
                Panier.addArticleToCart(getActivity(), article, "", new LMBAbstractDocument.RCResultAddArticleListener() {
                    @Override
                    public void onDone(long newLineKey) {
                        refreshPanier();
                    }
                }, 0);
            }

            @Override
            public void onClickAccueil() {

            }

            @Override
            public void executeSearch(String field, String value) {
                // The field name and value are concatenated into a WHERE clause, for example field
                // "famille" and value "(3,4)" give " WHERE articles.famille IN (3,4)". The clause
                // is passed with an empty term, so the classic search uses it as the whole filter.
                String keys = " WHERE articles." + field + " IN " + value;
                executeArticleSearch("", keys, false, LMDocument.SourceAddArticle.ModeSaisie.keyed);
            }
        }));
        // The icons scroll horizontally. The strip is shown or hidden by the footer's favourites
        // button.
        recyclerViewIcones.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        amt = (PriceTextView) layout_2.findViewById(R.id.phone_txt_panier_montant);

        final ImageView btnScan = layout_2.findViewById(R.id.background_image_scan);
        // Each click disables the button until the scanner has been opened. This keeps repeated
        // taps from stacking camera popups.
        btnScan.setOnClickListener(new View.OnClickListener() {

            // Looked up on first use and cached for later clicks.
            private View scanLoading;

            @Override
            public void onClick(View view) {
                // The button turns grey and the loading spinner appears before the camera starts.
                displayBtnScan(false);

                Handler handler = new Handler(Looper.getMainLooper());
                final int timeToFreeze = 1000;
                // The camera starts 50 ms after the click, which gives the greyed button a chance
                // to be drawn first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScannerUtils.startCamera(getActivity(), CameraScanner.SCAN_MODE.Popup, new BarCodeListener() {
                            @Override
                            public void onBarCodeScanned(String code) {
                                // Blank results, such as an empty read, are not passed to the
                                // subclass.
                                if (StringUtils.isNotBlank(code)) {
                                    getOnDisplayScan().onDisplayScan(code);
                                }
                            }
                        });
                        // The button is re-enabled 1000 ms after the camera opens only when the
                        // host is an LMBPhoneActivity; other hosts leave it disabled here.
                        if (getActivity() instanceof LMBPhoneActivity) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    displayBtnScan(true);
                                }
                            }, timeToFreeze);
                        }
                    }
                }, 50);
            }

            // Enabled state, clickability, image and spinner always change together, so the button
            // cannot look active while it ignores taps.
            private void displayBtnScan(boolean clickable) {
                btnScan.setEnabled(clickable);
                btnScan.setClickable(clickable);
                btnScan.setImageResource(clickable ? R.drawable.background_double_circle_colored : R.drawable.background_double_circle_grey);
                btnScan.invalidate();
                btnScan.refreshDrawableState();

                if (scanLoading == null) {
                    scanLoading = layout_2.findViewById(R.id.scanLoading);
                }
                scanLoading.setVisibility(clickable ? View.GONE : View.VISIBLE);

            }
        });
        DisplayUtils.clickEffect(btnScan);

        boutonEncaisser = layout_2.findViewById(R.id.phone_fragment_panier_encaisser);
        DisplayUtils.clickEffect(boutonEncaisser);

        // Runs once with the new views so the first display already reflects the document. It also
        // calls initFooter a second time.
        refreshDatas();
    }

    /**
     * A hook that subclasses can override to change what the cash-in button does.
     */
    protected Encaissement.OnClickEncaisser setClickEncaisserListener() {
        return new Encaissement.OnClickEncaisser(getActivity());
    }

    /**
     * If the view that changed focus is not the search bar, focus goes back to the search bar.
     * This happens whether focus was gained or lost, so the bar stays ready for keyboard or
     * scanner input.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        if (!view.equals(clientSearchBar)) {
            clientSearchBar.requestFocus();
        }
    }

    /**
     * Called again by askRefreshAll and by the full-refresh codes of onDataRefresh. Order: total,
     * cash-in action, client, lines, search bar, footer.
     */
    @Override
    public void refreshDatas() {
        // Before createView the view fields are still null, so a call at that point does nothing.
        if (layout_2 == null) {
            return;
        }
        amt.setText(DocHolder.getInstance().getMontant().toPlainString());
        // Set again on each refresh: the button's next screen follows the document's type.
        boutonEncaisser.setOnClickListener(setClickEncaisserListener());
        // refreshPanier ends in onAmountChanged, which saves the document and sets the total and
        // the button label again.
        refreshClient();
        refreshPanier();
        refreshSearch();
        initFooter();
    }

    /**
     * Visibility follows the ACCUEIL_DISPLAY_SEARCH configuration variable. The editor listener is
     * installed only when the bar is shown.
     */
    private void refreshSearch() {
        final Boolean display = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACCUEIL_DISPLAY_SEARCH);
        if (display) {
            layoutSearchBar.setVisibility(View.VISIBLE);
            clientSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    // Either a hardware Enter or the soft keyboard's Done action searches the
                    // typed text. Returning true consumes the event; other actions return false
                    // and go to default handling.
                    if (KeyboardUtils.pressedEnter(i, keyEvent)
                            || i == EditorInfo.IME_ACTION_DONE) {
                        executeArticleSearch(textView.getText().toString(), LMDocument.SourceAddArticle.ModeSaisie.keyed);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            layoutSearchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every change of amount saves the current document first. The cash-in button label then
     * follows the sign of the total: 12.50 or 0 show "encaisser", while -5.00 shows the refund
     * label.
     */
    @Override
    public void onAmountChanged() {
        DocHolder.getInstance().doSaveOrUpdate();
        amt.setText(DocHolder.getInstance().getMontant().toPlainString());
        boutonEncaisser.setText(CommonsCore.getResourceString(getActivity()
                , DocHolder.getInstance().getMontant().compareTo(BigDecimal.ZERO) >= 0 ? R.string.encaisser : R.string.bouton_rembourser));
    }

    /**
     * Called from the ticket adapter. It redraws this fragment, lets the subclass refresh the
     * activity, then refreshes the adapter's own rows.
     */
    @Override
    public void askRefreshAll() {
        refreshDatas();
        refreshActivityContent(getActivity());
        if (panierAdapter != null) {
            panierAdapter.refresh();
        }
    }

    /**
     * The loyalty view appears only for a GLClient; any other client type, or no client, hides it.
     * The name falls back to the "select client" text when it is blank.
     */
    private void refreshClient() {
        Client currentClient = DocHolder.getInstance().getCurrentClient();
        if (currentClient instanceof GLClient) {
            imgFidelite.display((GLClient) currentClient);
        } else {
            imgFidelite.setVisibility(View.GONE);
        }

        String nomClient = DocHolder.getInstance().getNomClient(getActivity());

        currentClientName.setText(StringUtils.isNotBlank(nomClient) ? nomClient : CommonsCore.getResourceString(getContext(), R.string.select_client));
        // The click handler captures the client found at this refresh. A later change of client
        // needs another refreshClient so that the click opens the right client card.
        if (currentClient != null) {
            final Client client = currentClient;
            layoutClientName.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_CLICK_CLIENT, client.getNom_complet()) {
                @Override
                public void performClick(View view) {

                    // Opening the client card needs the current seller's client-directory admin
                    // right; without it only a short toast is shown.
                    if (VendeurHolder.getCurrentVendeur().canAdminAnnuaireClients()) {
                        logCurrentClient();
                        PFicheClientActivity.open(getActivity(), client);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.autorisation_requise), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // With no client on the document, tapping the name goes to the client directory so one
            // can be chosen.
            layoutClientName.setOnClickListener(goToAnnuaire);
        }
    }

    /**
     * Logs under the "refreshClient" tag whether the sale already has a client. It is called just
     * before the client card opens.
     */
    private void logCurrentClient() {
        Client currentClient = DocHolder.getInstance().getCurrentClient();
        if (currentClient != null) {
            String clientName = currentClient.getDisplayableName();
            Log_Dev.vente.i(PFragmentPanier.class, "refreshClient", "Un client est déjà associé à la vente : " + clientName);
        } else {
            Log_Dev.vente.i(PFragmentPanier.class, "refreshClient", "Aucun client n'est encore associé à la vente");
        }
    }

    /**
     * Each icon shares its listener with its text label, so a tap on either one does the same
     * thing. The footer is hidden again at the end of every call.
     */
    private void initFooter() {
        PerformedClickListener listenerOptionPanier = new PerformedClickListener(Log_User.Element.PANIER_CLICK_OPTIONS) {
            @Override
            public void performClick(View view) {
                launchPopupOptions();
            }
        };
        View optPanier = layout_2.findViewById(R.id.phone_fragment_panier_options);
        optPanier.setOnClickListener(listenerOptionPanier);
        DisplayUtils.clickEffect(optPanier);
        layout_2.findViewById(R.id.phone_fragment_panier_options_libelle).setOnClickListener(listenerOptionPanier);

        // The favourites button only toggles the shortcut strip; it does not log a user action the
        // way the options button does.
        PerformedClickListener.TodoPerformedClick listenerFavoris = new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View view) {

                displayIcones();
            }
        };
        View favoris = layout_2.findViewById(R.id.phone_fragment_panier_favoris);
        favoris.setOnClickListener(listenerFavoris);
        DisplayUtils.clickEffect(favoris);
        layout_2.findViewById(R.id.phone_fragment_panier_favoris_libelle).setOnClickListener(listenerFavoris);

        hideFooter();
    }

    /**
     * The option lines are rebuilt on every open, so feature flags such as line discounts are read
     * at that moment.
     */
    private void launchPopupOptions() {
        List<OptionLine> optionLines = getOptionLines();

        popupOptionsPanier = new PhoneListPopup();
        popupOptionsPanier.show(getActivity(), optionLines);

    }

    /**
     * Only GONE counts as hidden: VISIBLE or INVISIBLE both switch to GONE, and GONE switches to
     * VISIBLE.
     */
    private void displayIcones() {
        recyclerViewIcones.setVisibility(recyclerViewIcones.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * With no document or no lines, the list is hidden and the empty view links to the catalogue.
     * Otherwise the adapter is created once and then only refreshed. Both paths end in
     * onAmountChanged, so every cart redraw also saves the document.
     */
    private void refreshPanier() {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc == null || doc.getDocLines().isEmpty()) {
            panier.setVisibility(View.GONE);
            venteEmpty.setVisibility(View.VISIBLE);
            venteEmpty.setOnClickListener(goToCatalogue);
        } else {
            venteEmpty.setVisibility(View.GONE);
            if (panierAdapter == null) {
                instatiateAdapter();
                panier.setAdapter(panierAdapter);
            } else {
                panierAdapter.refresh();
            }
            panier.setVisibility(View.VISIBLE);
        }
        onAmountChanged();
    }

    /**
     * Starts from an empty list; the adapter is expected to load its rows itself when refreshed.
     * Subclasses can override this to supply a different adapter.
     */
    protected void instatiateAdapter() {
        panierAdapter = new PTicketListAdapter(getActivity(), new ArrayList<>(), this);
    }

    public abstract void goToResearchActivity(LMDocument.SourceAddArticle source, List<String> articleKeys);

    public abstract void goToResearchActivity(LMDocument.SourceAddArticle source);

    /**
     * The search bar entry point. It is not a barcode search and has no WHERE clause.
     */
    @Override
    public void executeArticleSearch(final String key, LMDocument.SourceAddArticle.ModeSaisie source) {
        executeArticleSearch(key, false, source);
    }

    public void executeArticleSearch(final String terme, final boolean isCodebarreRecherche, final LMDocument.SourceAddArticle.ModeSaisie source) {
        executeArticleSearch(terme, "", isCodebarreRecherche, source);
    }

    /**
     * A non-empty where is used instead of a clause built from the term. The progress HUD, spinner
     * and dimmed, disabled search bar (alpha 0.4) stay until onDone or onArticlesFound restores
     * them.
     */
    public void executeArticleSearch(final String terme, final String where, final boolean isCodebarreRecherche, final LMDocument.SourceAddArticle.ModeSaisie source) {
        final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity(), getString(R.string.recherche_en_cours));
        progressHUD.showInView();
        searchBarLoading.setVisibility(View.VISIBLE);
        clientSearchBar.setEnabled(false);
        clientSearchBar.setAlpha(0.4f);
        // UniversalSearch decides what the term matches (article, coupon, client or nothing). For
        // a plain article search it calls back executeClassicSearch below.
        UniversalSearch.executeSearch(getActivity(), terme, source, new UniversalSearchListener() {
            @Override
            public void onArticleAdded(long lignePosition) {
                onDone();
                refreshPanier();
            }

            @Override
            public void onCouponApplied() {
                onDone();
                refreshPanier();
                MessagePopupNice messagePopupNice = new MessagePopupNice("", getString(R.string.coupon_applique));
                messagePopupNice.show(getActivity());
            }

            @Override
            public void onNothingFound() {
                onDone();
            }

            @Override
            public void onClientAdded(Client newClient) {
                onDone();
                refreshClient();
                refreshPanier();
                MessagePopupNice messagePopupNice = new MessagePopupNice(newClient.getDisplayableName(), getString(R.string.client_added_to_vente));

                messagePopupNice.show(getActivity());
            }

            // Several matches open the research screen. The input state is reset here directly
            // rather than through onDone.
            @Override
            public void onArticlesFound(LMDocument.SourceAddArticle source, List<LMBArticle> articlesFound) {
                goToResearchActivity(source);
                progressHUD.dismiss();
                searchBarLoading.setVisibility(View.GONE);
                clientSearchBar.setText("");
                clientSearchBar.setEnabled(true);
                clientSearchBar.setAlpha(1f);
            }

            // The message resource is formatted with the given arguments and shown under the
            // "information" title; this does not end the search state.
            @Override
            public void afficheMessage(int keyMessage, Object... args) {
                MessagePopupNice messagePopupNice = new MessagePopupNice(getActivity().getString(keyMessage, args), getString(R.string.information));
                messagePopupNice.show(getActivity());
            }

            // Passes along the barcode flag from the enclosing call. The private method does not
            // use that flag to build its query.
            @Override
            public void executeClassicSearch(String terme, LMDocument.SourceAddArticle source, UniversalSearchFunction.InternListener listener) {
                executeClassicSearch(terme, source, isCodebarreRecherche, listener);
            }

            // Every outcome that ends the search calls this, so the bar is cleared, enabled and
            // brought back to full opacity.
            @Override
            public void onDone() {
                searchBarLoading.setVisibility(View.GONE);
                clientSearchBar.setText("");
                clientSearchBar.setEnabled(true);
                clientSearchBar.setAlpha(1f);
                progressHUD.dismiss();
            }

            // The database query runs on a worker thread, and the outcome is handled on the UI
            // thread. Every outcome dismisses the HUD and calls listener.onDone when the listener
            // is not null.
            private void executeClassicSearch(final String terms, final LMDocument.SourceAddArticle source, boolean isCodebarre, final UniversalSearchFunction.InternListener listener) {
                Utils.ThreadUtils.createAndStart(this.getClass(), "executeArticleSearch", new Runnable() {
                    @Override
                    public void run() {
                        // With both the term and the WHERE clause blank there is nothing to query,
                        // so the listener is told the search is done straight away.
                        if (StringUtils.isNotBlank(terms) || StringUtils.isNotBlank(where)) {
                            final List<LMBArticle> articles;
                            String finalWhere;
                            if (where.isEmpty()) {
                                finalWhere = SearchRequestGenerator.generateWhereClause(terms, false);
                            } else {
                                finalWhere = where;

                            }
                            // Returns at most 50 distinct articles: LIMIT 0,50 means offset 0, 50
                            // rows.
                            articles = UIFront.getListOf(LMBArticle.class
                                    , "SELECT DISTINCT articles.* " +
                                            "FROM articles " + finalWhere + " LIMIT 0,50 ");
                            // If the fragment has left its activity while the query ran, it stops
                            // here without calling the listener.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No local match: if RechercheExterne applies to the term, the
                                    // external search runs. Otherwise the unknown-article screen
                                    // opens when that feature is enabled, and if not the search
                                    // just ends.
                                    if (articles.isEmpty()) {
                                        if (RechercheExterne.isUsed(articles, terms)) {
                                            RechercheExterne.getArticleExterne(terms, new RechercheExterne.OnArticlesFound() {
                                                @Override
                                                public void onArticlesFound(List<ArticleExterne> articlesFound) {
                                                    // External results: none, with the unknown-article
                                                    // feature on, opens that screen. Exactly one is
                                                    // added to the cart. Any other count, including none
                                                    // with the feature off, opens the research screen.
                                                    if (articlesFound.size() == 0 && Fonctionnalites.catalogue.articleInconnu.get()) {
                                                        ArticleInconnuActivity.open(getActivity(), source);
                                                    } else if (articlesFound.size() == 1) {
                                                        addArticle(source, articlesFound.get(0));
                                                    } else {
                                                        goToResearchActivity(source);
                                                    }
                                                    progressHUD.dismiss();
                                                    if (listener != null) {
                                                        listener.onDone();
                                                    }
                                                }
                                            }, Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_EXTERNE_ACCUEIL);
                                        } else if (Fonctionnalites.catalogue.articleInconnu.get()) {
                                            ArticleInconnuActivity.open(getActivity(), source);
                                            progressHUD.dismiss();
                                            if (listener != null) {
                                                listener.onDone();
                                            }
                                        } else {
                                            progressHUD.dismiss();
                                            if (listener != null) {
                                                listener.onDone();
                                            }
                                        }
                                    } else if (articles.size() == 1) {
                                        // A single match is added to the cart with quantity 1 and
                                        // no extra choice.
                                        addArticle(source, articles.get(0));
                                        progressHUD.dismiss();
                                        if (listener != null) {
                                            listener.onDone();
                                        }
                                    } else {
                                        // Two to fifty matches: their keys are passed so the
                                        // research screen lists only these articles.
                                        List<String> listKeys = new ArrayList<>();
                                        for (LMBArticle lmbArticle : articles) {
                                            listKeys.add(String.valueOf(lmbArticle.getKeyValue()));
                                        }
                                        goToResearchActivity(source, listKeys);
                                        progressHUD.dismiss();
                                        if (listener != null) {
                                            listener.onDone();
                                        }
                                    }
                                }
                            });
                        } else {
                            // Here the listener is called without the null check used in the other
                            // branches.
                            listener.onDone();
                        }
                    }
                });
            }
        });
    }

    /**
     * Quantity defaults to one unit.
     */
    private void addArticle(final LMDocument.SourceAddArticle from, LMBArticle article) {
        addArticle(from, article, BigDecimal.ONE);
    }

    /**
     * The cart is redrawn once the new line's key is returned; 0 is passed as the last argument,
     * as in the shortcut strip.
     */
    private void addArticle(final LMDocument.SourceAddArticle from, LMBArticle article, BigDecimal qtyToAdd) {
        Panier.addArticleToCart(getActivity(), from, article, qtyToAdd, new LMBAbstractDocument.RCResultAddArticleListener() {
            @Override
            public void onDone(long newLineKey) {
                refreshPanier();
            }
        }, 0);
    }

    /**
     * Always true, so the host redraws this fragment every time it is asked.
     */
    @Override
    public boolean needRefresh() {
        return true;
    }

    /**
     * Options, in order: tariff, quick client creation, client creation, client removal, info
     * line, global discount (only when line discounts are enabled) and the AM entry. Each callback
     * closes the popup before acting.
     */
    protected List<OptionLine> getOptionLines() {

        List<OptionLine> optionLines = new ArrayList<>();

        optionLines.add(new PanierOptionsManager.OptionTarif() {
            @Override
            protected void onTarifChanged() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });
        optionLines.add(new PanierOptionsManager.OptionCreationRapide() {
            @Override
            protected void onClientCreated() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });
        optionLines.add(new PanierOptionsManager.OptionCreateClient() {
            @Override
            protected void goToAnnuaire() {
                popupOptionsPanier.close();
                PFragmentPanier.this.goToAnnuaire();
            }
        });
        optionLines.add(new PanierOptionsManager.OptionRetirerClient(getActivity()) {
            @Override
            protected void onClientRemoved() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });
        optionLines.add(new PanierOptionsManager.OptionAddInfoLine() {
            @Override
            protected void onInfoLineAdded() {
                popupOptionsPanier.close();
                onDataRefresh(SHOW_PANIER);
            }
        });
        // The global-discount option appears only when the line-discount feature is enabled, and
        // the discount screen opens for the seller passed in by the option.
        if (Fonctionnalites.vente.gestionRemiseLigne.get())
            optionLines.add(new PanierOptionsManager.OptionRemiseGlobale() {
                @Override
                protected void onOpenRemiseGlobale(LMBVendeur vendeur) {
                    popupOptionsPanier.close();
                    PFragmentPanier.this.openRemise(vendeur);
                }
            });
        // Built by an overridable method so subclasses can change the AM entry; the activity class
        // it opens comes from getClassAMActivity.
        optionLines.add(getOptionAM());
        return optionLines;
    }

    protected PanierOptionsManager.OptionAM getOptionAM() {
        return new PanierOptionsManager.OptionAM() {
            @Override
            public void goToAM() {
                popupOptionsPanier.close();
                Intent intent = new Intent(getActivity(), getClassAMActivity());
                startActivity(intent);
            }
        };
    }

    /**
     * Position 2 among the home-screen fragments.
     */
    @Override
    public int getIndex() {
        return 2;
    }

    /**
     * Sends a bare code through the same handler that the option callbacks use.
     */
    protected void onDataRefresh(int code) {
        onDataRefresh.onDataRefresh(code);
    }

    /**
     * Every code first saves the current document. Codes that match no case only save.
     */
    protected final OnDataRefresh onDataRefresh = data -> {
            DocHolder.getInstance().doSaveOrUpdate();
            switch (data.code) {
                // -1, 123 and SHOW_PANIER all cause a full redraw of the fragment and of the host
                // activity.
                case -1:
                case 123:
                case SHOW_PANIER:
                    refreshDatas();
                    refreshActivityContent(getActivity());
                    break;
                // Only the total text changes; the cash-in label and the lines are not redrawn.
                case REFRESH_AMT:
                    amt.setText(DocHolder.getInstance().getMontant().toPlainString());
                    break;
                case REFRESH_CLIENT:
                    refreshClient();
                    break;
                // The attribution screen is given the container shared with the other home-screen
                // fragments.
                case Panier.SHOW_ATTRIBUTION:
                    goToAttribution(accueilFragmentContent);
                    break;
            }
    };

    /**
     * The activity class that the AM option opens.
     */
    protected abstract Class getClassAMActivity();

    protected abstract void openRemise(LMBVendeur vendeur);

    /**
     * Called after full refreshes so the host activity can update its own views from the document.
     */
    protected abstract void refreshActivityContent(Activity activity);

    /**
     * Shown on the empty-cart view. The tap is logged as a click on the empty cart before the
     * catalogue opens.
     */
    private final View.OnClickListener goToCatalogue = new PerformedClickListener(Log_User.Element.PANIER_CLICK_PANIER_VIDE) {
        @Override
        public void performClick(View view) {
            PFragmentPanier.this.goToCatalogue();
        }
    };

    /**
     * Used for the client name when the document has no client. The tap is logged as a client
     * click, the same element as the client-card listener.
     */
    private final View.OnClickListener goToAnnuaire = new PerformedClickListener(Log_User.Element.PANIER_CLICK_CLIENT) {
        @Override
        public void performClick(View view) {
            PFragmentPanier.this.goToAnnuaire();
        }
    };
}
