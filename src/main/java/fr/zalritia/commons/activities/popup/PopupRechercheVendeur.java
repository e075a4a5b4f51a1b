/*
 * Popup activity that picks a seller and hands the choice back to the caller. The user can type in
 * a search bar that filters a paged list by pseudo, or present an NFC badge that logs a seller in.
 * Callers start it with open, which asks for a result. On selection it returns
 * RESULT_CODE_VENDEUR_SELECTED with the seller id and the doc line id it was given, or -1 when
 * none was given. onCreate finds the views, attaches listeners, starts NFC and then runs an empty
 * search. Each search replaces the list adapter with a new one built from a SQL where clause. The
 * NFC reader is stopped in onDestroy.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.LMBVendeurLogin;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.query.AlikeValuable;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.utils.activity.ActivityListener;

import java.util.HashMap;
import java.util.List;

import nfc.NFC;

import org.apache.commons.lang3.StringUtils;

public class PopupRechercheVendeur extends RCPopupActivity {

    /**
     * Request code passed to startActivityForResult in open; the caller matches it in its result
     * handler.
     */
    public static final int REQUEST_CODE_RECHERCHE_VENDEUR = 40;

    public static final int RESULT_CODE_VENDEUR_SELECTED = 41;
    public static final String EXTRA_DATA_ID_DOCLINE = "id_docline";
    public static final String EXTRA_DATA_ID_VENDEUR = "id_vendeur";

    protected LMBSVProgressHUD progressHUD;
    private View cross;

    private EditText searchBar;
    private View btnClearSearch;
    private ListView lstViewVendeurs;
    private NFC nfc;
    /**
     * Filled only when NFC is available; getVendeurByID searches this list from the NFC callback.
     */
    private List<LMBVendeur> lstVendeurs;
    /**
     * -1 when the caller passed no doc line.
     */
    protected long idDocLine;

    public static void open(Activity activity, long idDocLine) {
        Intent openPopup = new Intent(activity, PopupRechercheVendeur.class);
        // A negative id is not put in the intent, so initContent's default of -1 is what comes
        // back in the result.
        if (idDocLine > -1) openPopup.putExtra(EXTRA_DATA_ID_DOCLINE, idDocLine);
        activity.startActivityForResult(openPopup, REQUEST_CODE_RECHERCHE_VENDEUR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_popup_search_vendeur);
        initContent();
        initListeners();
        initNFC();
        // An empty value fills the list before the user types anything.
        executeVendeurSearch("");
    }

    @Override
    protected void onDestroy() {
        if (nfc != null) nfc.stop();
        super.onDestroy();
    }

    private void initContent() {
        idDocLine = getIntent().getLongExtra(EXTRA_DATA_ID_DOCLINE, -1);
        cross = findViewById(R.id.img_vendeur_cross);

        searchBar = (EditText)findViewById(R.id.p_vendeur_search);
        btnClearSearch = findViewById(R.id.p_vendeur_clear);
        lstViewVendeurs = (ListView)findViewById(R.id.lst_vendeurs);
    }


    private void initListeners() {
        cross.setOnClickListener(onClickCross);
        searchBar.addTextChangedListener(searchBarWatcher);
        btnClearSearch.setOnClickListener(onClickClearListener);
    }

    private void initNFC() {
        View icon_nfc = findViewById(R.id.search_vendeur_icon_nfc);
        // Without NFC, the icon is removed from the layout entirely and no seller list is loaded.
        if (!NFC.isAvailable(this)) {
            if (icon_nfc != null) icon_nfc.setVisibility(View.GONE);
            return;
        }
        // Every seller is loaded, but the reader starts only for the first one with an NFC login;
        // the return below stops the loop there. If no seller has one, the icon becomes INVISIBLE,
        // keeping its space.
        lstVendeurs = UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
        for (LMBVendeur v : lstVendeurs) {
            if(v.hasLoginNFC()){
                NFC.OnReceivedID onReceivedID = new NFC.OnReceivedID() {
                    @Override
                    protected void run(String read_id) {
                        LMBVendeur vendeur = null;
                        // Logs in against the active profile using the badge id just read.
                        RoverCashLogin.LoginResult loginResult = RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), LMBVendeurLogin.RefType.nfc, read_id);
                        if (loginResult == RoverCashLogin.LoginResult.OK) {
                            // The reader was set not to stop after a read, so it is stopped here
                            // on success only. After a failed login it keeps listening, so another
                            // badge can be tried.
                            nfc.stop();
                            vendeur = getVendeurByID(loginResult.idVendeur);
                            showProgress(getString(R.string.authentification_progress));
                        }
                        // Called for every login result, success or not; only the success path has
                        // looked up a seller.
                        onNFCResult(loginResult, vendeur);
                    }
                };
                this.nfc = NFC.start(this, new ActivityListener(), onReceivedID);
                // Keeps the reader running after each read; the success branch above stops it
                // itself.
                this.nfc.setStopAfterRead(false);
                if (icon_nfc != null) icon_nfc.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (icon_nfc != null) icon_nfc.setVisibility(View.INVISIBLE);
    }

    /**
     * On OK the seller is returned. On any other result the progress HUD is closed and a toast is
     * shown. VENDOR_NOT_FOUND gets its own text; every other failure gets the generic error text.
     */
    private void onNFCResult(RoverCashLogin.LoginResult loginResult, LMBVendeur vendeur) {
        if (loginResult == RoverCashLogin.LoginResult.OK) {
            vendeurSelected(vendeur);
            return;
        }
        //Si erreur on reset le loader
        if (progressHUD != null) progressHUD.dismiss();
        String txt_erreur = getResources().getString(R.string.error_occur);
        if (loginResult == RoverCashLogin.LoginResult.VENDOR_NOT_FOUND) {
            txt_erreur = getResources().getString(R.string.vendeur_not_found);
        }
        Toast.makeText(this, txt_erreur, Toast.LENGTH_LONG).show();
    }

    private void vendeurSelected(LMBVendeur vendeur) {
        // The launching intent is reused as the result data, so any extras the caller sent travel
        // back along with the two ids set here.
        Intent data = getIntent();
        data.putExtra(EXTRA_DATA_ID_DOCLINE, idDocLine);
        data.putExtra(EXTRA_DATA_ID_VENDEUR, vendeur.getKeyValue());
        setResult(RESULT_CODE_VENDEUR_SELECTED, data);
        finish();
    }

    private LMBVendeur getVendeurByID(long keyValue) {
        for (LMBVendeur v : lstVendeurs) {
            if (v.getKeyValue() == keyValue) {
                return v;
            }
        }
        return null;
    }

    /**
     * The HUD is created once, on first use, and reused afterwards. Later calls show it again and
     * then update its message.
     */
    protected void showProgress(String message) {
        if (progressHUD == null) {
            progressHUD = new LMBSVProgressHUD(this, message, true, false);
            progressHUD.showInView();
        } else {
            progressHUD.showInView();
            progressHUD.setMessage(message);
        }
    }

    /** listeners **/

    private final View.OnClickListener onClickCross = v -> {
        onBackPressed();
    };

    private final View.OnClickListener onClickClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting empty text also fires searchBarWatcher. The keyboard is hidden and the full
            // list is reloaded.
            searchBar.setText("");
            btnClearSearch.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            executeVendeurSearch("");
        }
    };

    private final TextWatcher searchBarWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace counts as empty. For example, typing "  " runs an empty search and hides
            // the clear button, while "ab" searches "ab" and shows it.
            String search = PopupRechercheVendeur.this.searchBar.getText().toString();
            if (StringUtils.isNotBlank(search)) {
                executeVendeurSearch(search);
                PopupRechercheVendeur.this.btnClearSearch.setVisibility(View.VISIBLE);
            } else {
                executeVendeurSearch("");
                PopupRechercheVendeur.this.btnClearSearch.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void executeVendeurSearch(String value) {
        SearchEngine searchEngine = new SearchEngine();
        // Accents are stripped before filtering, so "Hélène" is matched as "Helene" against the
        // pseudo column of the vendeurs table.
        searchEngine.addFilter(new ColumnFilter("vendeurs", "pseudo", new AlikeValuable(StringUtils.stripAccents(value))));

        if (StringUtils.isBlank(value)) {
            // For a blank search, any text the keyboard is still composing is dropped from the
            // search bar.
            searchBar.clearComposingText();
        }
        executeVendeurSearchFor(searchEngine.generateWhereClause());
    }

    private void executeVendeurSearchFor(String whereClause) {
        // Each search builds a new adapter from the where clause, replacing the previous list
        // contents.
        PagingListAdapter lstAdapter = new SelectionVendeurListAdapter(this, lstViewVendeurs, "SELECT * FROM vendeurs WHERE " + whereClause);
        lstViewVendeurs.setAdapter(lstAdapter);
    }

    public class SelectionVendeurListAdapter extends PagingListAdapter {

        private Activity activity;

        SelectionVendeurListAdapter(Activity activity, AbsListView listView, String query) {
            // Rows are fetched 20 at a time, and the first page is requested as soon as the
            // adapter is built.
            super(listView, query, 20);
            this.activity = activity;
            getNextPage();
        }

        @Override
        public View generateLine(final HashMap<String, Object> objet, int position, View convertView, ViewGroup parent) {

            // Each row builds its own LMBVendeur from that row's column map, so a tap returns the
            // seller shown on that row.
            final LMBVendeur v = new LMBVendeur();
            v.setDatas(objet);
            View vue = activity.getLayoutInflater().inflate(R.layout.selection_vendeur_list_objet, parent, false);

            ((TextView)vue.findViewById(R.id.selection_vendeur_txt_nom)).setText(v.getPseudo());

            vue.setOnClickListener(view -> vendeurSelected(v));

            return vue;
        }
    }
}
