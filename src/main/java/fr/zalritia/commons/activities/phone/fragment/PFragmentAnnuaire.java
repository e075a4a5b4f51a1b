/*
 * Abstract client directory page of the phone home screen. Subclasses supply the
 * AnnuaireTemplateNew that runs searches and fills the list, and they define goToPanier.
 * createView inflates the layout, and initContent builds the template with a listener that toggles
 * the no-internet and external-search indicators. initContent then wires the search inputs and
 * runs an empty search. Searches come from the debounced search bar, Enter-key loyalty card
 * lookup, the clear cross, advanced search, and loyalty or LyfPay identification popups.
 * refreshWith and refreshDatas share the locked flag so results pushed in by refreshWith survive
 * the next refreshDatas.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.AnnuaireTemplateNew;
import fr.zalritia.commons.activities.phone.PClientAdvanceResearch;
import fr.zalritia.commons.activities.phone.PhoneAccueilActivity;
import fr.zalritia.commons.activities.phone.ficheClient.PFicheClientActivity;
import fr.zalritia.commons.activities.popup.ClientAdvanceResearch;
import fr.zalritia.commons.popup.PopupIdentifyClient;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class PFragmentAnnuaire extends PhoneAccueilFragment{

    private EditText searchBar;
    private View cross;
    private LinearLayout layout_2;
    protected ListView clientList;
    private View addClient;

    protected LinearLayout listEmpty;

    private LinearLayout noInternet;

    private View externeEnCours;

    private AnnuaireTemplateNew annuaireTemplate;

    /**
     * The returned template must report through the given listener, since the indicator visibility
     * depends on those callbacks.
     */
    protected abstract AnnuaireTemplateNew getAnnuaireTemplate(ListView lv, View emptyView, AnnuaireTemplateNew.AnnuaireListener listener);

    @Override
    public int getIndex() {
        return 0;
    }

    public abstract void goToPanier();

    @Override
    protected View createView(LayoutInflater inflater) {
        // The footer always returns to the basket through the abstract goToPanier.
        setFooterTxt(getResources().getString(R.string.retour_panier));
        this.setFooterListener(goToPanier);

        layout_2 = (LinearLayout) inflater.inflate(R.layout.p_fragment_annuaire, null);
        initContent();

        return layout_2;
    }

    /**
     * Runs a search from a parameter map and shows the cross so it can be cleared. Setting locked
     * makes the following refreshDatas keep these results.
     */
    @Override
    public void refreshWith(HashMap<String, String> map){
        locked = true;
        annuaireTemplate.search(map);
        cross.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the search unless locked, and always releases the lock. For example, refreshWith(map)
     * then refreshDatas() keeps the results, and a second refreshDatas clears them.
     */
    @Override
    public void refreshDatas(){
        if(!locked) {
            clearSearch();
        }
        locked = false;
    }
    /**
     * Set by refreshWith and consumed by the next refreshDatas.
     */
    private boolean locked = false;

    /**
     * Does nothing before initContent has found the search bar. Setting the text to "" also fires
     * the watcher, which schedules another empty search.
     */
    private void clearSearch() {
        if(searchBar!=null){
            searchBar.setText("");
            cross.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            executeClientSearch("");
        }

    }


    private void initContent() {
        clientList = layout_2.findViewById(R.id.p_client_list);
        addClient = layout_2.findViewById(R.id.annuaire_add_new_client);
        listEmpty = layout_2.findViewById(R.id.p_client_list_empty);
        cross = layout_2.findViewById(R.id.p_client_clear);
        searchBar = layout_2.findViewById(R.id.p_client_search);
        noInternet = (LinearLayout) layout_2.findViewById(R.id.fragment_annuaire_wifi);
        externeEnCours = layout_2.findViewById(R.id.recherche_externe_en_cours);

        // Every callback except onRechercheExterneEnCours hides the external-search indicator.
        // Only onError shows the no-internet banner. externeEnCours is null-checked because the
        // layout may not contain it.
        annuaireTemplate = getAnnuaireTemplate(clientList, listEmpty, new AnnuaireTemplateNew.AnnuaireListener() {
            @Override
            public void onError() {
                noInternet.setVisibility(View.VISIBLE);
                if(externeEnCours!=null)
                    externeEnCours.setVisibility(View.GONE);
            }

            @Override
            public void onNothingFound() {
                noInternet.setVisibility(View.GONE);
                if(externeEnCours!=null)
                    externeEnCours.setVisibility(View.GONE);
            }

            @Override
            public void onResults() {
                noInternet.setVisibility(View.GONE);
                if(externeEnCours!=null)
                    externeEnCours.setVisibility(View.GONE);
            }

            @Override
            public void goToPanier() {
                PFragmentAnnuaire.this.goToPanier();
                if(externeEnCours!=null)
                    externeEnCours.setVisibility(View.GONE);
            }

            @Override
            public void onRechercheExterneEnCours() {
                if(externeEnCours!=null)
                    externeEnCours.setVisibility(View.VISIBLE);
            }
        });

        initListeners();
        // The initial empty search fills the list on first display.
        annuaireTemplate.search("");
    }

    @Override
    public void onVendeurChange(){
        refreshAccessVendeur();
    }

    private void initListeners() {
        searchBar.addTextChangedListener(searchBarWatcher);
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to a hardware-style Enter key-down event. Editor actions with a null
                // event fall through and return false.
                if(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    // recherche directe par numéro de carte de fidélité
                    String txtSearch = DatabaseUtils.sqlEscapeString(v.getText().toString());
                    LMBClient client = (LMBClient) UIFront.get(new LMBSimpleSelect(LMBClient.class, "numero_carte_fidelite = " + txtSearch), false);
                    if (client != null) {
                        PFicheClientActivity.open(getActivity(), client);
                    }
                    // The field is cleared and the key consumed whether or not a client was found.
                    v.setText("");
                    return true;
                }
                return false;
            }
        });

        cross.setOnClickListener(crossListener);

        layout_2.findViewById(R.id.client_recherche_avancee).setOnClickListener(onClickRechercheAvancee);
        // The loyalty-card search button is wired only under the GL application template.
        if (ApplicationTemplate.isGL()) {
            layout_2.findViewById(R.id.p_fragment_annuaire_client_fid_search).setOnClickListener(onClickSearchClientFid);
        }
        View lyfPayBtn = layout_2.findViewById(R.id.btnLyfPay);

        // The LyfPay button is shown only when the module is active and handles clients. A
        // successful identification goes to the basket.
        if (ModuleLyfPay.isActif() && ModuleLyfPay.gestionClient()) {
            lyfPayBtn.setVisibility(View.VISIBLE);
            lyfPayBtn.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {

                @Override
                public void performClick(View v) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    final PopupIdentifyClient lyfPayPopup = new PopupIdentifyClient.PopupIdentifyClientLyfPay(
                            getActivity(),
                            new PopupIdentifyClient.SelectClientAfterIdentify(getActivity(), new ListenerUtils.SelectClientListener() {
                                @Override
                                public void onSuccess() {
                                    goToPanier();
                                }

                                @Override
                                public void onError(LMDocument.ResultSetClient resultSetClientExterne) {

                                }
                            }));
                    lyfPayPopup.show();
                }
            });
        } else {
            lyfPayBtn.setVisibility(View.GONE);
        }
        refreshAccessVendeur();
    }

    /**
     * Runs at setup and on every seller change. With both views present, it attaches
     * OnClickAddClient to both add-client buttons and restores full opacity; the permission itself
     * is checked at click time.
     */
    private void refreshAccessVendeur() {
        if(addClient!=null && layout_2!=null){
            addClient.setOnClickListener(OnClickAddClient);
            layout_2.findViewById(R.id.p_client_add).setOnClickListener(OnClickAddClient);
            addClient.setAlpha(1f);
        } else if(addClient!=null){
            addClient.setOnClickListener(null);
            layout_2.findViewById(R.id.p_client_add).setOnClickListener(null);
            addClient.setAlpha(0.35f);
        }
    }

    /**
     * Debounces typing. Each change moves nextSearch 500 ms ahead and posts a check 501 ms later,
     * and only the check posted after the last keystroke finds the deadline passed. For example,
     * keys at t=0 and t=300 set the deadline to 800; the check at 501 returns early and the check
     * at 801 searches.
     */
    private final TextWatcher searchBarWatcher = new SimpleTextWatcher() {

        private long nextSearch = 0;
        private long marge = 500;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ne lance la recherche qu'après une pause de saisie
            nextSearch = System.currentTimeMillis() + marge;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() < nextSearch) {
                        return;
                    }
                    // Reads the bar's current text rather than the changed sequence, so the search
                    // uses what is there when the delay ends.
                    String search = searchBar.getText().toString();
                    if (StringUtils.isNotBlank(search)) {
                        executeClientSearch(search);
                        cross.setVisibility(View.VISIBLE);
                    } else {
                        executeClientSearch("");
                        cross.setVisibility(View.GONE);
                    }
                }
            }, marge + 1);
        }

    };

    /**
     * A blank search first drops any keyboard composing text before the template searches.
     */
    private void executeClientSearch(String clientSearch) {
        if (searchBar != null) {
            if (StringUtils.isBlank(clientSearch)) {
                searchBar.clearComposingText();
            }
        }
        annuaireTemplate.search(clientSearch);
    }

    private final View.OnClickListener crossListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearSearch();
        }
    };

    private View.OnClickListener onClickRechercheAvancee = v -> {
        Intent accesRechercheAvancee = new Intent(getActivity(), PClientAdvanceResearch.class);
        // This request code is what the hosting activity receives back from the advanced search.
        getActivity().startActivityForResult(accesRechercheAvancee, ClientAdvanceResearch.CLIENT_SEARCH_PARAMS_CODE);
    };

    /**
     * Identifies a client through the loyalty popup and goes to the basket on success.
     */
    private View.OnClickListener onClickSearchClientFid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new PopupIdentifyClient(getActivity(), new PopupIdentifyClient.SelectClientAfterIdentify(getActivity(), new ListenerUtils.SelectClientListener() {
                @Override
                public void onSuccess() {
                    goToPanier();
                }

                @Override
                public void onError(LMDocument.ResultSetClient resultSetClientExterne) {

                }
            })).show();
        }
    };

    /**
     * Kept as a field so createView can install it as the footer listener.
     */
    private final View.OnClickListener goToPanier = v -> goToPanier();

    /**
     * Opens client creation only when ActionAccess allows createClient, and otherwise shows an
     * authorisation-required toast.
     */
    private final View.OnClickListener OnClickAddClient = new PerformedClickListener(Log_User.Element.ANNUAIRE_ADD_CLIENT) {
        @Override
        public void performClick(View v) {
            if (ActionAccess.getInstance().createClient()) {
                PhoneAccueilActivity.launchCreateClient(getActivity());
            } else {
                RCToast.makeText(getActivity(), getString(R.string.autorisation_requise));
            }
        }
    };
}
