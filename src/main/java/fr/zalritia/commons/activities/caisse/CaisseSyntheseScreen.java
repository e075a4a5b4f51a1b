/*
 * Displays the current cash drawer as a pie chart of payment types, plus sections listing amounts
 * per payment type and currency, under a header of drawer actions chosen by seller permissions,
 * feature flags and register mode. Each refresh resets the activity's shared totalDevisesMoves
 * list, then reads the local tables tiroir_caisses_contenu and reglements or, for a shared
 * register, drawer content fetched over HTTP. SyntheseAffichage turns rows into chart slices;
 * Section builds row views and adds each move to totalDevisesMoves, which the add and withdraw
 * buttons read on click. With a coin machine present, cash figures come from its asynchronous
 * callback. Loading is delayed, chart data is built in async tasks, and section rows are attached
 * through a main-looper Handler.
 */
package fr.zalritia.commons.activities.caisse;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.activity.OperationCaisseActivity;
import fr.zalritia.commons.activities.popup.SwitchDevicePopup;
import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.charting.components.Description;
import fr.zalritia.commons.charting.components.Legend;
import fr.zalritia.commons.charting.data.Entry;
import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieDataSet;
import fr.zalritia.commons.charting.data.PieEntry;
import fr.zalritia.commons.charting.formatter.IValueFormatter;
import fr.zalritia.commons.charting.utils.ViewPortHandler;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.caisse.CaisseReglementDeviseTotal;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse.Move;
import fr.zalritia.core.caisse.TiroirCaisseFromLMB;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.utils.CaisseControleUtils;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.LockableObject;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Screen hosted by OperationCaisseActivity; initContent wires the views and ends with onRefresh,
 * which updates the menu buttons and reloads the chart and sections.
 */
public class CaisseSyntheseScreen extends OperationCaisseActivity.OperationCaisseScreen {

    private PieChart pieChart;
    /**
     * Kept as fields because refreshMenu sets their visibility on each refresh, whether or not
     * initHeaderComponents actually added them to the header.
     */
    private View btnPreleverFond;
    private Button btnFermer;
    private View btnAjouterFond;
    private ViewGroup containerMoves;
    /**
     * Drawer switch link, made visible only for a shared register that has a drawer.
     */
    private TextView changeTC;

    /**
     * Every row of the devises table, loaded on the first getDeviseByID call and reused
     * afterwards.
     */
    private List<LMBDevise> devises;
    /**
     * Currencies already found by getDeviseByID, keyed by id; an id with no match is never stored,
     * so its lookup scans the list again each time.
     */
    private final Map<Long, LMBDevise> deviseMap = new HashMap<>();

    /**
     * Slice colours handed to the pie data set in manageAffichageSynthese.
     */
    private final List<Integer> syntheseChartColors = Arrays.asList(
            Color.rgb(52, 152, 219),
            Color.rgb(240, 196, 13),
            Color.rgb(255, 128, 60),
            Color.rgb(47, 204, 113),
            Color.rgb(204, 102, 255),
            Color.rgb(0, 0, 255),
            Color.rgb(153, 51, 51),
            Color.rgb(204, 255, 51),
            Color.rgb(204, 255, 255),
            Color.rgb(51, 51, 153),
            Color.rgb(255, 102, 153));
    /**
     * Callback run whenever the drawer picker popup closes, left to the creator of the screen.
     */
    private final Runnable refreshMainScreen;
    /**
     * Bound to the main looper whatever thread builds the screen; addView posts through it so that
     * rows built elsewhere are attached on the UI thread.
     */
    private final Handler handler;

    public CaisseSyntheseScreen(OperationCaisseActivity activity, Runnable refreshMainScreen) {
        super(activity);
        this.refreshMainScreen = refreshMainScreen;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getTitle() {
        return CommonsCore.getResourceString(getActivity(), R.string.operations_de_caisse);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.etat_caisse_activity_layout;
    }

    /**
     * The add and withdraw buttons created by initHeaderComponents must exist before the final
     * onRefresh, because refreshMenu sets their visibility.
     */
    @Override
    public void initContent(View screenView) {
        LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
        // CHANGE_APPEARING animates the layout when the sections appear after their delayed load.
        this.screenView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGE_APPEARING);

        btnFermer = screenView.findViewById(R.id.btn_fermer_caisse);
        // Only the panel is hidden here; onRefresh repeats the same permission check and then
        // skips loading content altogether.
        if(!VendeurHolder.getInstance().getCurrent().canVisualiserMontantsCaisse()){
            screenView.findViewById(R.id.etat_caisse_details).setVisibility(View.GONE);
        }

        try {
            // Without a drawer on the terminal the header cannot be built; the error is logged and
            // the drawer picker opens instead, running refreshMainScreen when it closes.
            initHeaderComponents(vendeur);
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.general.e(OperationCaisseActivity.class, "initContent", e.getMessage());
            SwitchDevicePopup.TiroirsCaisse.build(getActivity()).open(getActivity(), biff -> refreshMainScreen.run());
        }

        pieChart = screenView.findViewById(R.id.chartSynthese);
        containerMoves = screenView.findViewById(R.id.containerMoves);

        changeTC = screenView.findViewById(R.id.changeTC);
        // The link only makes sense when the register is shared between terminals and this
        // terminal already has a drawer to switch from.
        if(TerminalCaisseHolder.getInstance().isCaissePartage() && TerminalCaisseHolder.getInstance().hasTiroir()){
            initChangeTC();
        } else {
            changeTC.setVisibility(View.GONE);
        }

        onRefresh();
    }

    /**
     * Makes the link visible; a click opens the drawer picker, and closing the picker runs
     * refreshMainScreen.
     */
    private void initChangeTC() {
        changeTC.setVisibility(View.VISIBLE);
        changeTC.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                if(TerminalCaisseHolder.getInstance().hasTiroir()){
                    SwitchDevicePopup.TiroirsCaisse.build(getActivity()).open(getActivity(), biff -> refreshMainScreen.run());
                } else {
                    SwitchDevicePopup.TiroirsCaisse.build(getActivity()).open(getActivity(), biff -> refreshMainScreen.run());
                }
            }
        });
    }

    private void majContent() {
        // A fresh list is needed because Section.onMovesLoaded adds every listed move to it;
        // reusing the old list would count the same amounts again on each refresh.
        getMultiScreenActivity().totalDevisesMoves = new ArrayList<>();
        // A register that is not shared is built from the local tables; a shared one is read from
        // the server.
        if(!TerminalCaisseHolder.getInstance().isCaissePartage()) {
            createSynthese();
            createMoves();
        } else {
            createContentFromLMB();
        }
    }

    /**
     * Sends a GET to the CAISSE_CONTENU API for the terminal's drawer. The "contenu" array of the
     * response is parsed once and feeds both the chart and the sections; a failed call or a body
     * without "contenu" only shows an error popup, so the chart and sections keep what they showed
     * before.
     */
    private void createContentFromLMB() {
        try {
            new LMBCaisseHttpRequest(ApiUtil.APIs.CAISSE_CONTENU.toString(), TerminalCaisseHolder.getInstance().getTiroirId(), new httpResponseListenerNew() {
                @Override
                public void onFailed(int code, String message) {
                    Log_Dev.caisse.w(OperationCaisseActivity.class, "createContentFromLMB#onFailed", "Appel caisse contenu en echec code : " + code + " message : " + message);
                    String msg = LMBCaisseHttpRequest.getMessage(getActivity(), code, message);
                    MessagePopupNice.show(getActivity(), msg, getActivity().getString(R.string.impossible_acceder_contenu_caisse));
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    manageResponse(response.body);
                }

                private void manageResponse(JSONObject body) {
                    if(body.has("contenu")){
                        // Both builders receive the same parsed drawer object, so chart and
                        // sections stay consistent.
                        TiroirCaisseFromLMB t = TiroirCaisseFromLMB.fromJSON(GetterUtil.getJsonArray(body, "contenu"));

                        createSyntheseFromLMB(t);
                        createMovesFromLMB(t);
                    } else {
                        Log_Dev.caisse.w(OperationCaisseActivity.class, "createContentFromLMB#onSuccess", "Pas de contenu dans le body : " + body.toString());
                        MessagePopupNice.show(getActivity(), getString(R.string.impossible_charger_contenu_caisse), getString(R.string.error));
                    }
                }
            }).executeGet();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            // With no drawer id the HTTP call is never sent and the local tables are used instead;
            // their queries leave out the drawer filter when the id is still missing.
            Log_Dev.caisse.e(OperationCaisseActivity.class, "createContentFromLMB", "Pas de tiroir caisse sur le terminal");
            createSynthese();
            createMoves();
        }
    }

    /**
     * Clears the loading state, updates the add and withdraw buttons, then reloads content only
     * for sellers allowed to see amounts.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        setLoading(false);

        try {
            // refreshMenu throws when the terminal has no drawer; the picker is opened so one can
            // be chosen.
            refreshMenu();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            SwitchDevicePopup.TiroirsCaisse.build(getActivity()).open(getActivity(), biff -> refreshMainScreen.run());
        }

        if(VendeurHolder.getInstance().getCurrent().canVisualiserMontantsCaisse()){
            majContent();
        }
    }

    /**
     * Rebuilds the header from scratch, so calling it again replaces earlier buttons instead of
     * stacking them. When the drawer holder throws part-way, the buttons after that point are not
     * added and the exception reaches the caller.
     */
    public void initHeaderComponents(LMBVendeur vendeur) throws TerminalCaisseHolder.NoTiroirCaisseException {
        ViewGroup viewGroup = screenView.findViewById(R.id.menuHeader);
        viewGroup.removeAllViews();

        // Always inflated, but added only for a seller allowed to open the drawer, on a register
        // that is not shared and has no coin machine.
        View btnOuvrirTiroir = ajouterBoutonMenuGauche(getLayoutInflater(), getString(R.string.open_casier_abrev), "ouvrir_tiroir", new Runnable() {
            @Override
            public void run() {
                CaisseSyntheseScreen.this.onClickOuvrirTiroir();
            }
        });
        if (vendeur.canAdminOuvrirTiroirCaisse() && !TerminalCaisseHolder.getInstance().isCaissePartage() && MonnayeurModel.get() == null) {
            viewGroup.addView(btnOuvrirTiroir);
        }

        // Created and stored even when not added, so refreshMenu can still set their visibility;
        // the lambdas read totalDevisesMoves at click time, so they receive the list filled by the
        // latest refresh rather than the one present now.
        btnAjouterFond = ajouterBoutonMenuGauche(getLayoutInflater(), getString(R.string.ajouter), LMBPermission.Permission.perm_caisse_apport_externe, "ajouter_fonds", () -> onClickAjouter(getMultiScreenActivity().totalDevisesMoves));
        btnPreleverFond = ajouterBoutonMenuGauche(getLayoutInflater(), getString(R.string.prelever), LMBPermission.Permission.perm_caisse_prelevement_externe, "prelever_fonds", () -> onClickPrelever(getMultiScreenActivity().totalDevisesMoves));
        // The add, withdraw and control buttons all depend on the cash management feature flag.
        if (Fonctionnalites.caisse.gestionCaisse.get()) {
            viewGroup.addView(btnAjouterFond);
            viewGroup.addView(btnPreleverFond);

            viewGroup.addView(ajouterBoutonMenuGauche(getLayoutInflater(), getString(R.string.controler), "controler_caisse", new Runnable() {
                @Override
                public void run() {
                    CaisseSyntheseScreen.this.getMultiScreenActivity().onClickControleCaisse();
                }
            }));
        }

        // History is offered only to sellers with that right, and never on a shared register.
        if (vendeur.canConsulterOperationCaisseHistorique() && !TerminalCaisseHolder.getInstance().isCaissePartage()) {
            viewGroup.addView(ajouterBoutonMenuGauche(getLayoutInflater(), getString(R.string.historique), "historique", new Runnable() {
                @Override
                public void run() {
                    setCurrentScreen(new HistoriqueDeCaisseScreen(CaisseSyntheseScreen.this.multiScreenActivity, vendeur));
                }
            }));
        }

        //Bouton Fermer la caisse
        if (vendeur.canAdminCaisseGestion()) {
            // The open/close button is hidden on a shared register; its label reflects the
            // terminal's open state when the header is built, so a later state change only shows
            // after the header is rebuilt.
            btnFermer.setVisibility(!TerminalCaisseHolder.getInstance().isCaissePartage() ? View.VISIBLE : View.GONE);
            btnFermer.setText(getString(TerminalCaisseHolder.getInstance().isTerminalOpen() ? R.string.close_caisse : R.string.header_menu_ouvrir_caisse));
            btnFermer.setOnClickListener(v -> onClickOuvrirFermerCaisse());
            DisplayUtils.addRippleEffect(btnFermer);
        } else {
            btnFermer.setVisibility(View.GONE);
        }
    }

    /**
     * Overload for buttons tied to no permission, so their padlock stays hidden.
     */
    private View ajouterBoutonMenuGauche(LayoutInflater layoutInflater, String text, String s, Runnable runnable) {
        return ajouterBoutonMenuGauche(layoutInflater, text, null, s, runnable);
    }

    /**
     * Inflates one header button with an upper-cased label. A padlock appears when a permission is
     * given and the current seller lacks it; the click listener itself checks no permission and
     * runs onClick in any case.
     */
    private View ajouterBoutonMenuGauche(LayoutInflater layoutInflater, String text, LMBPermission.Permission permission, String contentDescription, Runnable onClick) {
        View theView = layoutInflater.inflate(R.layout.etat_caisse_activity_layout_item_menu_gauche, null);
        // Every header button receives this same view id.
        theView.setId(R.id.btnAnnuler);

        TextView txtView = theView.findViewById(R.id.txt);
        txtView.setText(text.toUpperCase());

        theView.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                // The click returns at once; onClick runs 250 ms later on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(onClick, 250);
            }
        });

        DisplayUtils.addRippleEffect(R.color.blanc, theView);

        View cadenas = theView.findViewById(R.id.cadenas);
        // A null permission marks a button open to every seller.
        if(permission != null && !VendeurHolder.getCurrentVendeur().isAllowedTo(permission)){
            cadenas.setVisibility(View.VISIBLE);
        }

        // The content description is the fixed key passed in, such as "historique", not the
        // translated label.
        theView.setContentDescription(contentDescription);

        return theView;
    }

    /**
     * Without a drawer both buttons are hidden. Otherwise each is shown only while the terminal is
     * open and the drawer allows that direction of transfer: apportDisponible for add,
     * prelevementDisponible for withdraw.
     */
    private void refreshMenu() throws TerminalCaisseHolder.NoTiroirCaisseException {
        if(!TerminalCaisseHolder.getInstance().hasTiroir()){
            btnAjouterFond.setVisibility(View.GONE);
            btnPreleverFond.setVisibility(View.GONE);
        } else {
            boolean isOpen = TerminalCaisseHolder.getInstance().isTerminalOpen();
            boolean apportPossible = TerminalCaisseHolder.getInstance().getTiroirCaisse().apportDisponible();
            boolean prelevPossible = TerminalCaisseHolder.getInstance().getTiroirCaisse().prelevementDisponible();

            btnAjouterFond.setVisibility(isOpen && apportPossible ? View.VISIBLE : View.GONE);
            btnPreleverFond.setVisibility(isOpen && prelevPossible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the chart from local data 1.5 s later in an RCAsyncTask on the shared pool. The
     * LockableObject is released only inside the load callback, after generate and
     * manageAffichageSynthese have run, so a coin machine that answers later still releases it.
     * onPostExecute redraws the chart once doInBackground returns.
     */
    private void createSynthese() {
        AndroidUtils.waitAndExecute(1500, new Runnable() {
            @Override
            public void run() {

                new RCAsyncTask("Creation de la synthese") {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        LockableObject.start(new LockableObject.ILocked() {
                            @Override
                            public void run(LockableObject task) {
                                SyntheseAffichage synthese = new SyntheseAffichage();
                                synthese.load(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        synthese.generate();
                                        manageAffichageSynthese(synthese);

                                        task.release();
                                    }
                                });
                            }
                        });

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        pieChart.invalidate();
                    }
                }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Same delay and pool as createSynthese, but the rows are already in the TiroirCaisseFromLMB,
     * so the summary is generated synchronously without a lock.
     */
    private void createSyntheseFromLMB(TiroirCaisseFromLMB t) {
        AndroidUtils.waitAndExecute(1500, new Runnable() {
            @Override
            public void run() {

                new RCAsyncTask("Creation de la synthese depuis LMB") {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        SyntheseAffichage synthese = new SyntheseAffichage(t);
                        synthese.generate();
                        manageAffichageSynthese(synthese);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        pieChart.invalidate();
                    }
                }.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Turns each summary entry into a pie entry whose label is the short label, empty for small
     * slices, and whose third argument is the full libelle; then styles values, legend and hole
     * and sets the data. The chart is redrawn by the later invalidate call.
     */
    private void manageAffichageSynthese(SyntheseAffichage synthese) {
        List<PieEntry> entries = new ArrayList<>();
        for (SyntheseAffichage.SyntheseEntry synthesEntry : synthese.getEntries()) {
            PieEntry pieEntry = new PieEntry(synthesEntry.getValue(), synthesEntry.getLabel(), synthesEntry.getLibelle());
            entries.add(pieEntry);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setDrawValues(true);
        dataSet.setColors(syntheseChartColors);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(21f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new IValueFormatter() {

            private final BigDecimal TROIS = new BigDecimal(3);

            @Override
            public String getFormattedValue(BigDecimal value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values below 3 print as empty text; others keep one decimal rounded half up with
                // a percent sign, for example 2.95 gives "" and 12.35 gives "12.4 %".
                if (value.compareTo(TROIS) < 0) {
                    return "";
                }
                return value.setScale(1, BigDecimal.ROUND_HALF_UP) + " %";
            }
        });

        Description description = new Description();
        description.setText("");

        Legend legend = pieChart.getLegend();
        legend.setDirection(Legend.LegendDirection.RIGHT_TO_LEFT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        // Text size and the hole and ring radii pass through convertPixelsToDp with the
        // application context, so their final size depends on the screen density.
        legend.setTextSize(DisplayUtils.convertPixelsToDp(15, getActivity().getApplicationContext()));

        pieChart.setDescription(description);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // The ring radius is set just above the hole radius, both converted the same way, so a
        // band of the translucent white circle shows around the hole.
        pieChart.setHoleRadius(DisplayUtils.convertPixelsToDp(58, getActivity().getApplicationContext()));
        pieChart.setTransparentCircleRadius(DisplayUtils.convertPixelsToDp(60, getActivity().getApplicationContext()));
        pieChart.setUsePercentValues(true);
        pieChart.setUseLegendForOffsets(false);
        pieChart.setData(data);
    }

    /**
     * Clears the column at once, then 1 s later adds the cash, drawer values and other payments
     * sections, only if a last opening control exists; without one the column stays empty. Rows
     * inside each section are attached later through addView.
     */
    private void createMoves() {
        this.containerMoves.removeAllViews();

        AndroidUtils.waitAndExecute(1000, new Runnable() {
            @Override
            public void run() {
                if (CaisseControleUtils.getLastCaisseControleOpening() != null) {
                    System.out.println("--------------------------details de droite DEBUT");
                    containerMoves.addView(createEspeces().create());
                    containerMoves.addView(createValeursEnCaisse().create());
                    containerMoves.addView(createAutresValeurs().create());
                    System.out.println("--------------------------details de droite FIN");
                }
            }
        });
    }

    /**
     * Same delay and opening-control check as createMoves, but from server data, and with no
     * section for other payments.
     */
    private void createMovesFromLMB(TiroirCaisseFromLMB tiroirCaisseFromLMB) {
        this.containerMoves.removeAllViews();

        AndroidUtils.waitAndExecute(1000, new Runnable() {
            @Override
            public void run() {
                if (CaisseControleUtils.getLastCaisseControleOpening() != null) {
                    containerMoves.addView(createEspecesFromLMB(tiroirCaisseFromLMB).create());
                    containerMoves.addView(createValeursEnCaisseFromLMB(tiroirCaisseFromLMB).create());
                }
            }
        });
    }

    /**
     * One titled block of move rows. Built without moves it shows a progress indicator until
     * setMoves supplies them; onMovesLoaded writes into view, so create must run before setMoves.
     */
    class Section {
        String lib;
        /**
         * Null means the moves are still loading; create shows the progress indicator in that
         * case.
         */
        List<OperationsDeCaisse.Move> moves;
        View view;
        View progress;

        Section(String title) {
            this(title, null);
        }

        Section(String title, List<OperationsDeCaisse.Move> moves) {
            this.lib = title;
            this.moves = moves;
        }

        View create() {
            view = getLayoutInflater().inflate(R.layout.etat_caisse_activity_layout_item_move_section, null);

            ((TextView) view.findViewById(R.id.txtTitre)).setText(lib.toUpperCase());

            if (moves != null) {
                onMovesLoaded();
            } else {
                progress = view.findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            }

            return view;
        }

        void setMoves(List<OperationsDeCaisse.Move> moves) {
            this.moves = moves;
            onMovesLoaded();
        }

        /**
         * An empty list hides the whole section, including its title. Otherwise the inner list is
         * cleared and refilled, so a repeated call does not duplicate rows.
         */
        void onMovesLoaded() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }

            if(moves.isEmpty()){
                view.setVisibility(View.GONE);
            } else {
                // The section's own row list, distinct from the screen-level containerMoves field
                // it shadows.
                ViewGroup containerMoves = view.findViewById(R.id.containerMoves);
                containerMoves.removeAllViews();

                for (OperationsDeCaisse.Move move : moves) {
                    // Added before the currency check, so a move without currency still counts in
                    // the activity totals but gets no row.
                    CaisseReglementDeviseTotal.put(getMultiScreenActivity().totalDevisesMoves, move);

                    if (move.devise == null) {
                        Log_Dev.caisse.d(OperationCaisseActivity.class, "createSection", "devise nulle pour le move : " + move.label + " de " + move.value);
                        continue;
                    }

                    View viewMove = getLayoutInflater().inflate(R.layout.etat_caisse_activity_layout_item_move_section_item_move, null);

                    TextView txtNb = viewMove.findViewById(R.id.txtNb);
                    txtNb.setText(move.nb + " x");
                    // Totals are built with nb -1; INVISIBLE hides their count while keeping its
                    // space, so amounts stay aligned with rows that show "n x".
                    txtNb.setVisibility(move.nb < 0 ? View.INVISIBLE : View.VISIBLE);

                    TextView txtLabel = viewMove.findViewById(R.id.txtLabel);
                    txtLabel.setText(move.label.toUpperCase());
                    // Upper-cased on screen, lower-cased for accessibility readers.
                    txtLabel.setContentDescription(move.label.toLowerCase());

                    TextView txtValue = viewMove.findViewById(R.id.txtValue);
                    txtValue.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(move.value, move.devise));
                    // Negative balances, such as more cash taken out than put in, show in red.
                    if (move.value.compareTo(BigDecimal.ZERO) < 0) {
                        txtValue.setTextColor(Color.RED);
                    }
                    // Non-cash rows open the list of individual payments; cash rows are clickable
                    // only with a coin machine, which then shows its content per denomination.
                    // Cash rows without a machine get no listener.
                    if (!move.type.isEspeces() || MonnayeurModel.get() != null) {
                        viewMove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!move.type.isEspeces()) {
                                    new PopupDetailsReglements(getLayoutInflater(), screenView, move.type).displayPopup();

                                } else {
                                    // Loading stays on while the machine is queried and is cleared
                                    // in its callback.
                                    CaisseSyntheseScreen.this.setLoading(true);

                                    MonnayeurModel.get().getContainedMoney(getActivity(), new GetResponse<List<ControleReglementElement>>() {
                                        @Override
                                        public void onResponse(List<ControleReglementElement> controleReglementElements) {
                                            setLoading(false);

                                            // convertAsMoves gives one move per denomination,
                                            // sorted by ascending unit value.
                                            new PopupDetailsQte(getLayoutInflater(), screenView, move.type, convertAsMoves(getActivity(), controleReglementElements)).displayPopup();
                                        }
                                    });
                                }
                            }
                        });
                    }

                    DisplayUtils.addRippleEffect(viewMove);

                    // Attached through the screen handler, so the row is added on the main thread
                    // whichever thread called onMovesLoaded.
                    CaisseSyntheseScreen.this.addView(containerMoves, viewMove);
                }
            }

        }
    }

    /**
     * Full-screen popup detailing one payment type. displayPopup inflates and shows the window,
     * decides whether check columns appear, fills the headers, then lets the subclass add rows;
     * subclasses call it first and then adjust the header.
     */
    abstract static class PopupDetails {
        ReglementType type;
        LayoutInflater inflater;
        ViewGroup container;
        View view;
        TextView txtTitre;
        /**
         * VISIBLE only for the incoming check type, otherwise GONE; read by the header and by
         * every row, so it is set before either is built.
         */
        int visibilityCheque;

        PopupDetails(LayoutInflater inflater, ViewGroup container, ReglementType type) {
            this.type = type;
            this.inflater = inflater;
            this.container = container;
        }

        void displayPopup() {
            view = inflater.inflate(R.layout.etat_caisse_activity_popup_details, null);
            // Fills the whole parent and is centred on the given container.
            final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.showAtLocation(container, Gravity.CENTER, 0, 0);
            visibilityCheque = type.getReglementTypes() == ReglementsTypes.chq_entrant ? View.VISIBLE : View.GONE;

            initHeaderAndTitles();
            displayDetailsMoves();

            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }

        private void initHeaderAndTitles() {
            txtTitre = view.findViewById(R.id.txtTitre);
            // The type's libelle is parsed as HTML before display.
            txtTitre.setText(Html.fromHtml(type.getLibelle()));

            ((TextView) view.findViewById(R.id.txtDate)).setTypeface(txtTitre.getTypeface(), Typeface.BOLD);
            ((TextView) view.findViewById(R.id.txt_montant)).setTypeface(txtTitre.getTypeface(), Typeface.BOLD);

            ((TextView) view.findViewById(R.id.txtNumero)).setTypeface(txtTitre.getTypeface(), Typeface.BOLD);
            ((TextView) view.findViewById(R.id.txtPorteur)).setTypeface(txtTitre.getTypeface(), Typeface.BOLD);

            // Cheque number and holder columns appear only for the incoming check type.
            view.findViewById(R.id.txtNumero).setVisibility(visibilityCheque);
            view.findViewById(R.id.txtPorteur).setVisibility(visibilityCheque);
        }

        abstract void displayDetailsMoves();
    }

    /**
     * Lists the individual payments of one type. Dates arrive in the request format and are shown
     * with the French date-and-time formatter.
     */
    static class PopupDetailsReglements extends PopupDetails {
        final SimpleDateFormat dateParser;
        final SimpleDateFormat dateFormatter;

        PopupDetailsReglements(LayoutInflater inflater, ViewGroup container, ReglementType type) {
            super(inflater, container, type);

            dateParser = LMBDateFormatters.getFormatterForRequest();
            dateFormatter = LMBDateFormatters.getFrenchDateAndTimeFormatter(false);
        }

        @Override
        void displayPopup() {
            super.displayPopup();

            final TextView txtSousTitre = view.findViewById(R.id.txtSousTitre);
            // Newest opening control, ordered by id rather than by date; sqlEscapeString quotes
            // the type name for SQL.
            String requette = "SELECT date_controle FROM tiroir_caisses_controles WHERE type_controle = " +
                    DatabaseUtils.sqlEscapeString(TiroirCaisseControle.CaisseControleType.ouverture.name()) + " ORDER BY id_tiroir_caisse_controle DESC LIMIT 1";
            // Any failure, such as no opening yet or a date that cannot be parsed, leaves the
            // subtitle as the layout has it; the exception is dropped.
            try {
                String val = QueryExecutor.rawSelectValue(requette);
                Date date = dateParser.parse(val);
                txtSousTitre.setText(inflater.getContext().getString(R.string.detail_operations_derniere_ouverture_, dateFormatter.format(date)));
            } catch (Exception e) {
                e.getMessage();
            }
        }

        @Override
        void displayDetailsMoves() {
            final ViewGroup containerDetails = view.findViewById(R.id.containerDetails);

            // Rows are built on a separate thread; the handler is created at the start of run,
            // before any onViewReady posts through it.
            Utils.ThreadUtils.createAndStart(PopupDetails.class, "open", new Runnable() {

                private Handler handler;

                @Override
                public void run() {
                    handler = new Handler(Looper.getMainLooper());

                    // Payments for this type as returned by CaisseControleUtils.getListReglements,
                    // queried off the UI thread.
                    List<HashMap<String, Object>> liste = CaisseControleUtils.getListReglements(type);
                    for (HashMap<String, Object> elem : liste) {
                        LMBReglements reglement = new LMBReglements(elem);
                        View viewDetail = inflater.inflate(R.layout.etat_caisse_activity_popup_detail_item_detail, null);

                        TextView txtDate = viewDetail.findViewById(R.id.txtDate);
                        // A date that cannot be parsed is shown as the raw stored text.
                        try {
                            Date date = dateParser.parse(reglement.getDate());
                            txtDate.setText(dateFormatter.format(date));
                        } catch (Exception e) {
                            txtDate.setText(reglement.getDate());
                        }

                        TextView txtMontant = viewDetail.findViewById(R.id.txt_montant);
                        LMBDevise devise = reglement.getDevise();
                        txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(reglement.getMontantDevise(), devise));

                        viewDetail.findViewById(R.id.txtNumero).setVisibility(visibilityCheque);
                        viewDetail.findViewById(R.id.txtPorteur).setVisibility(visibilityCheque);

                        // For checks the number and holder come from the extra-info JSON, with "-"
                        // when a key is missing.
                        if (reglement.isCheque()) {
                            JSONObject infosSupp = reglement.getInfosSupp();
                            String num = GetterUtil.getString(infosSupp, "num_cheque", "-");
                            TextView txtNum = viewDetail.findViewById(R.id.txtNumero);
                            txtNum.setVisibility(visibilityCheque);
                            txtNum.setText(num);

                            String porteur = GetterUtil.getString(infosSupp, "porteur", "-");
                            TextView txtPorteur = viewDetail.findViewById(R.id.txtPorteur);
                            txtPorteur.setVisibility(visibilityCheque);
                            txtPorteur.setText(porteur);
                        }

                        // Each row is posted on its own, and the main Handler runs posts in order,
                        // so rows appear in query order.
                        onViewReady(viewDetail);
                    }
                }

                private void onViewReady(final View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            containerDetails.addView(v);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows coin machine content one row per denomination, reusing the payment layout with the
     * date column relabelled as quantity and the amount column as value. Being an inner class lets
     * it reach the screen's activity for those strings.
     */
    class PopupDetailsQte extends PopupDetails {
        List<OperationsDeCaisse.Move> moves;

        PopupDetailsQte(LayoutInflater inflater, ViewGroup container, ReglementType type, List<OperationsDeCaisse.Move> moves) {
            super(inflater, container, type);
            this.moves = moves;
        }

        @Override
        void displayPopup() {
            super.displayPopup();

            final TextView txtSousTitre = view.findViewById(R.id.txtSousTitre);
            txtSousTitre.setText(inflater.getContext().getString(R.string.detail_contenu_monnayeur));

            ((TextView) view.findViewById(R.id.txtDate)).setText(CaisseSyntheseScreen.this.getActivity().getString(R.string.quantite));
            ((TextView) view.findViewById(R.id.txt_montant)).setText(StringsUtils.capitalizeFirstLetter(CaisseSyntheseScreen.this.getActivity().getString(R.string.value)));
        }

        @Override
        void displayDetailsMoves() {
            final ViewGroup containerDetails = view.findViewById(R.id.containerDetails);

            Utils.ThreadUtils.createAndStart(PopupDetails.class, "open", new Runnable() {

                private Handler handler;

                @Override
                public void run() {
                    handler = new Handler(Looper.getMainLooper());

                    // Rows are posted in list order, ascending unit value when the list comes from
                    // convertAsMoves.
                    for (OperationsDeCaisse.Move move : moves) {
                        View vDetail = inflater.inflate(R.layout.etat_caisse_activity_popup_detail_item_detail, null);

                        ((TextView) vDetail.findViewById(R.id.txtDate)).setText(move.nb + "");
                        ((TextView) vDetail.findViewById(R.id.txt_montant)).setText(LMBPriceDisplay.getDisplayablePriceWithDevise(move.value, move.devise));
                        vDetail.findViewById(R.id.txtNumero).setVisibility(visibilityCheque);
                        vDetail.findViewById(R.id.txtPorteur).setVisibility(visibilityCheque);

                        onViewReady(vDetail);
                    }
                }

                private void onViewReady(final View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            containerDetails.addView(v);
                        }
                    });
                }
            });
        }
    }

    /**
     * Cash in and cash out of the drawer, one move per currency, labelled with the especes_en
     * string and the currency's name.
     */
    public static List<Move> getMovesEspeces(Context context) {
        return getMovesDevises(context, R.string.especes_en, ReglementType.getEspeceEntrant().getKeyValue(), ReglementType.getEspeceSortant().getKeyValue());
    }

    /**
     * Needs a coin machine model; the listener receives a one-element list holding the total of
     * the machine's content.
     */
    public static void loadMonnayeurMoves(final Activity activity, final GetResponse<List<Move>> listener) {
        MonnayeurModel.get().getContainedMoney(activity, new GetResponse<List<ControleReglementElement>>() {
            @Override
            public void onResponse(List<ControleReglementElement> controleReglementElements) {
                listener.onResponse(CaisseSyntheseScreen.convertAsTotal(activity, controleReglementElements));
            }
        });

    }

    /**
     * Adds unit amount times quantity over all elements, for example 3 × 2.00 plus 4 × 0.50 gives
     * 6.00 + 2.00 = 8.00. The single move has nb -1, the incoming cash type and the machine's
     * currency.
     */
    private static List<Move> convertAsTotal(Activity activity, List<ControleReglementElement> controleReglementElements) {
        LMBDevise devise = LMBDevise.getByID(MonnayeurModel.get().getIdDevise().longValue());
        String lib = activity.getResources().getString(R.string.especes_en, devise.getLibs(activity));
        List<Move> cpy = new ArrayList<>();
        BigDecimal bd = BigDecimal.ZERO;
        for (ControleReglementElement reg : controleReglementElements) {
            // The quantity is cut to an int before multiplying.
            bd = bd.add(reg.getMontant().multiply(new BigDecimal(reg.getQuantite().intValue())));
        }
        Move move = new Move(-1, lib, bd, devise, ReglementType.getEspeceEntrant());
        cpy.add(move);
        return cpy;
    }

    /**
     * One move per machine element, with nb holding the quantity and value the unit amount, in the
     * machine's currency.
     */
    private static List<Move> convertAsMoves(Activity activity, List<ControleReglementElement> controleReglementElements) {
        LMBDevise devise = LMBDevise.getByID(MonnayeurModel.get().getIdDevise().longValue());
        String lib = activity.getResources().getString(R.string.especes_en, devise.getLibs(activity));
        List<Move> cpy = new ArrayList<>();
        for (ControleReglementElement reg : controleReglementElements) {
            Move move = new Move(reg.getQuantite().intValue(), lib, reg.getMontant(), devise, ReglementType.getEspeceEntrant());
            cpy.add(move);
        }
        // Ascending by unit value: 2.00, 0.10, 0.50 becomes 0.10, 0.50, 2.00.
        Collections.sort(cpy, new Comparator<Move>() {
            @Override
            public int compare(Move o1, Move o2) {
                return o1.value.compareTo(o2.value);
            }
        });
        return cpy;
    }

    /**
     * Every non-cash payment type in the drawer table, summed per type into a move with nb -1.
     * Rows with an unknown currency, a zero total or an unknown type are skipped.
     */
    public static List<Move> getMovesCaisses() {
        List<Move> moves = new ArrayList<>();

        // Sums montant per type; id_devise and the other SELECT * columns come from one row of
        // each group, as SQLite allows with GROUP BY.
        String query = "SELECT *, SUM(montant) AS sum FROM tiroir_caisses_contenu WHERE id_reglement_type != " + ReglementType.getEspeceEntrantID() + " AND id_reglement_type != " + ReglementType.getEspeceSortantID();

        try {
            // On NoTiroirCaisseException the drawer filter is left out, so rows of every drawer
            // are summed.
            query += " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirId();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            e.printStackTrace();
        }

        query += " GROUP BY id_reglement_type";

        List<HashMap<String, Object>> liste = QueryExecutor.rawSelect(query);

        for (HashMap<String, Object> elem : liste) {

            LMBDevise devise = LMBDevise.getByID(GetterUtil.getLong(elem.get("id_devise")));
            if (devise == null) {
                continue;
            }

            long id = GetterUtil.getLong(elem.get("id_reglement_type"));
            BigDecimal total = GetterUtil.getBigDecimal(elem.get("sum"));

            if (total.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            final ReglementType type = ReglementType.get(id);
            if (type == null) {
                Log_Dev.reglement.e(OperationCaisseActivity.class, "createValeursEnCaisse", "ReglementType null pour id " + id);
                continue;
            }
            Move move = new Move(-1, type.getLibelle(), total, devise, type);
            moves.add(move);
        }
        return moves;
    }

    /**
     * Sums montant_devise per currency for the given payment types in the terminal's drawer,
     * giving one move per currency labelled with the key string formatted with the currency name.
     * Zero totals and unknown currencies are skipped.
     */
    public static List<Move> getMovesDevises(Context context, int key, Long...idReglements) {
        List<Move> moves = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT SUM(montant_devise) AS sum, * FROM tiroir_caisses_contenu WHERE ");
        query.append("(");
        // Joins the ids with OR, none after the last: ids a and b give "(id_reglement_type = a OR
        // id_reglement_type = b)".
        for (int i = 0; i < idReglements.length; i++) {
            Long idE = idReglements[i];
            query.append("id_reglement_type = ").append(idE);
            if (i < idReglements.length - 1) {
                query.append(" OR ");
            }
        }
        query.append(")");

        try {
            query.append(" AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirId());
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            e.printStackTrace();
        }

        query.append(" GROUP BY id_devise");

        List<HashMap<String, Object>> liste = QueryExecutor.rawSelect(query.toString());

        for (HashMap<String, Object> elem : liste) {

            LMBDevise devise = LMBDevise.getByID(GetterUtil.getLong(elem.get("id_devise")));
            if (devise == null) {
                continue;
            }
            // With several types grouped under one currency, this type comes from one row of the
            // group.
            long idRegl = GetterUtil.getLong(elem.get("id_reglement_type"));

            String lib = context.getResources().getString(key, devise.getLibs(context));

            BigDecimal total = GetterUtil.getBigDecimal(elem.get("sum"));

            if (total.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            Move move = new Move(-1, lib, total, devise, ReglementType.get(idRegl));
            moves.add(move);
        }

        return moves;
    }

    /**
     * Without a coin machine the section is filled at once with cash per currency followed by tips
     * per currency. With a machine it starts empty with a progress indicator and later receives
     * the machine's single total; tips are not added in that path.
     */
    private Section createEspeces() {
        Section section;
        if (MonnayeurModel.get() == null) {
            List<Move> moves = getMovesEspeces(getActivity());
            final List<Move> pourboires = getMovesDevises(getActivity(), R.string.pourboire, ReglementType.getPourboire().getKeyValue());
            moves.addAll(pourboires);

            section = new Section(getString(R.string.pay_especes), moves);

        } else {
            section = new Section(getString(R.string.pay_especes));

            final Section monnayeurSection = section;

            loadMonnayeurMoves(getActivity(), new GetResponse<List<Move>>() {
                @Override
                public void onResponse(List<Move> moves) {
                    monnayeurSection.setMoves(moves);
                }
            });
        }

        return section;
    }

    private Section createValeursEnCaisse() {
        // Non-cash payment types of the drawer, built synchronously from getMovesCaisses.
        return new Section(getString(R.string.valeurs_en_caisse), getMovesCaisses());
    }

    /**
     * Payments whose type is outside the control-cash set and dated strictly after the last
     * opening, counted and summed per type; nb carries the count so each row shows "n x".
     */
    private Section createAutresValeurs() {
        String query = "SELECT COUNT(id_reglement) AS nb, SUM(montant_devise) AS sum, * FROM reglements " +
                "WHERE id_reglement_type NOT IN (" + StringUtils.join(ReglementsTypes.InControleCaisse.getIDs(), ", ") + ") " +
                "AND Datetime(date_reglement) > Datetime('" + LMBDateFormatters.getFormatterForRequest().format(CaisseControleUtils.getLastCaisseOpeningDate()) + "') " +
                "GROUP BY id_reglement_type";

        List<Move> moves = new ArrayList<>();

        List<HashMap<String, Object>> liste = QueryExecutor.rawSelect(query);

        for (HashMap<String, Object> elem : liste) {
            ReglementType type = ReglementType.get(GetterUtil.getLong(elem.get("id_reglement_type")));

            // Currency comes from the cached getDeviseByID, unlike the other sections which call
            // LMBDevise.getByID.
            LMBDevise devise = getDeviseByID(GetterUtil.getLong(elem.get("id_devise")));
            BigDecimal total = GetterUtil.getBigDecimal(elem.get("sum"));

            String lib = type.getLibelle();

            Move move = new Move(GetterUtil.getInt(elem.get("nb")), lib, total, devise, type);
            moves.add(move);
        }

        return new Section(getString(R.string.autres_valeurs), moves);
    }

    /**
     * Server-side counterpart of the no-machine cash section: cash per currency followed by tips.
     */
    private Section createEspecesFromLMB(TiroirCaisseFromLMB tiroir) {
        List<Move> moves = tiroir.getMovesEspeces(getActivity());
        moves.addAll(tiroir.getMovesDevises(getActivity(), R.string.pourboire, ReglementType.getPourboire().getKeyValue()));

        return new Section(getString(R.string.pay_especes), moves);
    }

    private Section createValeursEnCaisseFromLMB(TiroirCaisseFromLMB tiroir) {
        return new Section(getString(R.string.valeurs_en_caisse), tiroir.getMovesCaisses());
    }

    /**
     * Posts the add to the main thread; the view is attached after the currently running
     * main-thread work, in posting order.
     */
    private void addView(final ViewGroup viewGroup, final View v) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                viewGroup.addView(v);
            }
        });
    }

    /**
     * Loads all currencies once, then memoizes each id found; an unknown id returns null.
     */
    private LMBDevise getDeviseByID(long id) {
        if (devises == null) {
            devises = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises");
        }
        if (!deviseMap.containsKey(id)) {

            for (LMBDevise devise : devises) {
                if (devise.getKeyValue() == id) {
                    deviseMap.put(id, devise);
                    break;
                }
            }
        }
        return deviseMap.get(id);
    }

    /**
     * Summary for the pie chart. It is built either from server totals through the second
     * constructor or empty and filled by load; generate then turns liste into entries. generate
     * adds into total and entries, so each instance is generated once.
     */
    public static class SyntheseAffichage {

        /**
         * Key shared by the SQL alias and the rows built in code, so generate reads both sources
         * alike.
         */
        private static final String SUM = "sum";
        private BigDecimal total = BigDecimal.ZERO;
        private final List<SyntheseEntry> entries = new ArrayList<>();
        /**
         * Rows with keys sum, id_reglement_type and id_devise, whether read from SQL or built in
         * code.
         */
        private List<HashMap<String, Object>> liste;

        public SyntheseAffichage() {
        }

        /**
         * One row per server total; totals in a currency not known locally are logged and skipped.
         */
        public SyntheseAffichage(TiroirCaisseFromLMB t) {

            liste = new ArrayList<>();
            for (TiroirCaisseFromLMB.TotalFromLMB total : t.getTotalFromLMBList()) {
                HashMap<String, Object> elem = new HashMap<>();

                long idDevise = total.getIdDevise();
                LMBDevise devise = LMBDevise.getByID(idDevise);
                if (devise == null) {
                    Log_Dev.caisse.w(OperationsDeCaisse.class, "SyntheseAffichage", "Devise " + idDevise + " non présente en caisse");
                    continue;
                }

                // Converted into the current currency so that all totals add up in a single unit.
                elem.put(SUM, devise.convertir(total.getMontant(), DeviseHolder.getInstance().getCurrentDevise()));
                elem.put("id_reglement_type", total.getIdReglementType());
                elem.put("id_devise", idDevise);

                liste.add(elem);
            }
        }

        /**
         * Cash in and cash out of the drawer summed per type, on montant rather than
         * montant_devise.
         */
        private String generateSqlEspeceEnCaisse() {
            String query = "SELECT SUM(montant) AS sum, * FROM tiroir_caisses_contenu WHERE id_reglement_type IN (" + ReglementType.getEspeceEntrantID() + "," + ReglementType.getEspeceSortantID() + ")";

            try {
                query += " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirId();
            } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
                e.printStackTrace();
            }

            query += " GROUP BY id_reglement_type";
            return query;
        }

        private String generateSqlReglementsWithoutEspece() {
            // Same query as getMovesCaisses: non-cash types of the drawer summed per type.
            String query = "SELECT *, SUM(montant) AS sum FROM tiroir_caisses_contenu WHERE id_reglement_type != " + ReglementType.getEspeceEntrantID() + " AND id_reglement_type != " + ReglementType.getEspeceSortantID();

            try {
                query += " AND id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirId();
            } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
                e.printStackTrace();
            }

            query += " GROUP BY id_reglement_type";
            return query;
        }

        /**
         * Same query as createAutresValeurs: payments outside the control-cash set since the last
         * opening.
         */
        private String generateSqlAutresValeurs() {
            String query = "SELECT COUNT(id_reglement) AS nb, SUM(montant_devise) AS sum, * FROM reglements " +
                    "WHERE id_reglement_type NOT IN (" + StringUtils.join(ReglementsTypes.InControleCaisse.getIDs(), ", ") + ") " +
                    "AND Datetime(date_reglement) > Datetime('" + LMBDateFormatters.getFormatterForRequest().format(CaisseControleUtils.getLastCaisseOpeningDate()) + "') " +
                    "GROUP BY id_reglement_type";
            return query;
        }

        /**
         * Without a coin machine, the three queries run in sequence and done runs before load
         * returns. With a machine, cash comes from its content converted into the current
         * currency, the two other queries follow inside its callback, and done runs from there.
         */
        public void load(Activity activity, final Runnable done) {
            if (MonnayeurModel.get() == null) {
                liste = QueryExecutor.rawSelect(generateSqlEspeceEnCaisse());
                liste.addAll(QueryExecutor.rawSelect(generateSqlReglementsWithoutEspece()));
                liste.addAll(QueryExecutor.rawSelect(generateSqlAutresValeurs()));
                done.run();
            } else {
                MonnayeurModel.get().getContainedMoney(activity, new GetResponse<List<ControleReglementElement>>() {
                    @Override
                    public void onResponse(List<ControleReglementElement> controleReglementElements) {
                        List<Move> especesMonnayeurMoves = CaisseSyntheseScreen.convertAsTotal(activity, controleReglementElements);
                        liste = new ArrayList<>();
                        for (Move move : especesMonnayeurMoves) {
                            HashMap<String, Object> elem = new HashMap<>();
                            elem.put(SUM, move.devise.convertir(move.value, DeviseHolder.getInstance().getCurrentDevise()));
                            elem.put("id_reglement_type", move.type.getKeyValue());
                            elem.put("id_devise", move.devise.getKeyValue());
                            liste.add(elem);
                        }
                        liste.addAll(QueryExecutor.rawSelect(generateSqlReglementsWithoutEspece()));
                        liste.addAll(QueryExecutor.rawSelect(generateSqlAutresValeurs()));
                        done.run();
                    }
                });
            }
        }

        /**
         * Example: cash in 100, cash out -20, card 50, check 3 give total 133 and threshold 11.97.
         * Cash merges to 80, card gives 50, check gives 3 with an empty label. Percents: card
         * 37.59, check 2.26, cash 60.15; cash is appended last.
         */
        public void generate() {
            for (HashMap<String, Object> elem : liste) {
                BigDecimal montant = GetterUtil.getBigDecimal(elem.get(SUM));
                // Negative rows such as cash out are included, so the total is the net amount.
                total = total.add(montant);
            }

            // Slices under 9% of the total get no label: total 133 gives 11.97.
            BigDecimal minimum = total.multiply(new BigDecimal(".09"));

            SyntheseEntry especesEntry = null;
            for (HashMap<String, Object> elem : liste) {
                BigDecimal montant = GetterUtil.getBigDecimal(elem.get(SUM));
                if (montant.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                long idRegl = GetterUtil.getLong(elem.get("id_reglement_type"));
                ReglementType type = ReglementType.get(idRegl);
                if (type == null) {
                    Log_Dev.reglement.e(OperationCaisseActivity.class, "SyntheseAffichage#generate", "ReglementType null pour id " + idRegl);
                    continue;
                }
                // Spaces become line breaks on the slice; a cash slice keeps the label chosen from
                // its first row, not from the merged amount.
                String lib = montant.compareTo(minimum) < 0 ? "" : type.getLibelle().replace(" ", "\n");
                // Cash in and cash out merge into one slice.
                if (idRegl == ReglementType.getEspeceEntrantID() || idRegl == ReglementType.getEspeceSortantID()) {
                    if (especesEntry == null) {
                        especesEntry = new SyntheseEntry(montant.floatValue(), lib, type.getLibelle());
                        continue;
                    }
                    // A lone first cash row is kept whatever its sign; the check below only runs
                    // once another cash row has been merged, and after a reset the next cash row
                    // starts a new slice.
                    especesEntry.value += montant.floatValue();
                    // Les especes dont le solde n'est pas positif sont ecartees
                    if (especesEntry.value <= 0) {
                        especesEntry = null;
                    }
                } else if (montant.compareTo(BigDecimal.ZERO) > 0) {
                    // Only positive non-cash totals make slices, while negative ones still lower
                    // the total.
                    entries.add(new SyntheseEntry(montant.abs().floatValue(), lib, type.getLibelle()));
                }
            }

            if (especesEntry != null) {
                entries.add(especesEntry);
            }

            // Percent is 100 × value / total to two decimals, half up; a zero total gives 0 for
            // every entry.
            BigDecimal cent = new BigDecimal(100);
            for (SyntheseEntry entry : entries) {
                BigDecimal proportion = cent.multiply(new BigDecimal(entry.value));
                if (total.compareTo(BigDecimal.ZERO) != 0) {
                    entry.percent = proportion.divide(total, 2, RoundingMode.HALF_UP);
                } else {
                    entry.percent = BigDecimal.ZERO;
                }
            }
        }

        public BigDecimal getTotal() {
            return total;
        }

        public List<SyntheseEntry> getEntries() {
            return entries;
        }

        /**
         * One pie slice: a short label that may be empty, the full libelle, a float value and a
         * percent set by generate.
         */
        public static class SyntheseEntry {

            /**
             * Not final, so generate can add further cash rows into the cash slice.
             */
            private float value;
            private final String label;
            private final String libelle;
            private BigDecimal percent;

            public SyntheseEntry(float value, String label, String libelle) {
                this.value = value;
                this.label = label;
                this.libelle = libelle;
            }

            public float getValue() {
                return value;
            }

            public String getLabel() {
                return label;
            }

            public String getLibelle() {
                return libelle;
            }

            public BigDecimal getPercent() {
                return percent;
            }
        }
    }
}
