/*
 * A register-check screen shown inside a multi-screen activity: the cashier counts each incoming
 * payment type, then validates the result against the theoretical contents. A header holds one
 * button per displayable payment type, then a final synthesis button. Each button lazily builds a
 * content screen and caches it by type, and switching screens first saves the outgoing screen's
 * figures into the shared ControleDeCaisse. For a shared register, the theoretical contents are
 * first fetched over HTTP and the header is built only when the response arrives. The ignored and
 * controled ID lists, filled by the content screens, decide each row's state in the synthesis and
 * which mandatory types still block validation.
 */
package fr.zalritia.commons.activities.caisse;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.activities.caisse.activity.OperationCaisseActivity;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.commons.activities.caisse.componants.Tmp_ControleEspecesView;
import fr.zalritia.commons.activities.caisse.componants.cheques.BaseChequeScreen;
import fr.zalritia.commons.activities.caisse.componants.cheques.ChequeCadeauLayout;
import fr.zalritia.commons.activities.caisse.views.ControleView;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.TiroirCaisseFromLMB;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBCaisseHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.wrappers.RCCaisseControleWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ControleDeCaisseScreen extends ScreenActivity<MultiScreenActivity> {

    /**
     * Header button of the payment-type screen on display. next() moves one position past it in
     * boutons; openSynthese() does not change it.
     */
    private BoutonOperationDeCaisse boutonSelected;
    private BoutonOperationDeCaisse boutonSynthese;
    private ViewGroup containerControleReglementType;
    /**
     * IDs of payment types the cashier chose to skip. Content screens add to it and remove from
     * it, the synthesis shows those types as ignored, and the list itself is handed to
     * controleCaisse through setIgnored.
     */
    private List<Long> ignored = new ArrayList<>();
    /**
     * IDs of payment types the cashier actually edited. A type is added at most once by the update
     * callbacks. isNoControleARealiser uses it to find mandatory types that were never touched.
     */
    private List<Long> controled = new ArrayList<>();
    /**
     * Status shown on a synthesis row: checked, skipped, or still to do. Each value holds a string
     * resource ID, resolved to a label for a given context.
     */
    public enum Etat {

        controle(R.string.etat_controlle), ignore(R.string.etat_ignore), aRealiser(R.string.etat_a_realiser);

        private int idLibEtat;

        Etat(int resIdLib) {
            this.idLibEtat = resIdLib;
        }

        public String getLib(Context context){
            return CommonsCore.getResourceString(context, idLibEtat);
        }
    }
    protected ControleDeCaisse controleCaisse;
    protected OperationDeCaisseScreen.ReglementTypeScreen currentContent;
    protected boolean imprimerRapport = true;
    /**
     * Cache of content screens keyed by payment kind, so returning to a tab shows the same screen
     * with the values already entered.
     */
    protected Map<ReglementsTypes, OperationDeCaisseScreen.ReglementTypeScreen> contentByType = new HashMap<>();
    /**
     * Header buttons in display order: the payment-type buttons first, then the synthesis button
     * appended last by initHeader, which is what lets next() fall through to the synthesis after
     * the last type.
     */
    protected List<BoutonOperationDeCaisse> boutons = new ArrayList<>();
    protected LMBVendeur currentVendeur;

    /**
     * Keeps the seller passed to ControleDeCaisse.valider at validation time and builds a first
     * controle object; initContent replaces it with a new one.
     */
    public ControleDeCaisseScreen(MultiScreenActivity multiScreenActivity, LMBVendeur vendeur) {
        super(multiScreenActivity);
        currentVendeur = vendeur;
        createControleDeCaisse();
    }

    @Override
    public String getTitle() {
        return CommonsCore.getResourceString(getActivity(), R.string.caisse_controle);
    }

    //Méthodes d'initiallisation de l'écran
    @Override
    protected int getResLayoutId() {
        return R.layout.tmp_controle_caisse_screen;
    }

    @Override
    protected void initContent(View contentView) {
        // Times the screen setup for the KPI log. For a shared register it stops before the
        // asynchronous contents have arrived.
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.CONTROLE_CAISSE_SCREEN);
        // Builds a new ControleDeCaisse, replacing the one made in the constructor, so the
        // controle this screen works on starts empty each time the content is initialised.
        createControleDeCaisse();
        containerControleReglementType = (ViewGroup) findViewById(R.id.containerControle);
        // A shared register has no local theoretical contents. The header is built only inside the
        // HTTP callback, after the fetched contents have been added, so the type list can include
        // types that only the server knows.
        if (TerminalCaisseHolder.getInstance().isCaissePartage()) {
            getContenuFromLMB();
        } else {
            createBoutons();
            initHeader();
        }
        kpi.end();
    }


    //Méthodes d'initiallisation des écrans de contrôle => différents type de réglement
    private class ControleSyntheseScreen extends OperationDeCaisseScreen.SyntheseScreen {
        /**
         * Reuses the shared synthesis layout and relabels its validate button with the
         * controle-specific wording.
         */
        private ControleSyntheseScreen(Activity activity) {
            super(activity, controleCaisse);
            TextView txtBtnValiderCaisse = view.findViewById(R.id.btnValidate);
            txtBtnValiderCaisse.setText(CommonsCore.getResourceString(activity, R.string.valider_controle));
        }

        @Override
        protected int getLayoutID() {
            return CommonsCore.isTabMode() ? R.layout.fermeture_caisse_controle_synthese : R.layout.p_fermeture_caisse_controle_synthese;
        }

        @Override
        protected void onClickValider() {
            Log_User.logClick(Log_User.Element.CAISSE_VALIDATE_CONTROLE);
            // Copies the print choice to the outer field, because the forced-zero path in
            // isNoControleARealiser validates later from the popup and reads the field, not this
            // local value.
            ControleDeCaisseScreen.this.imprimerRapport = getImprimerRapport();
            // When mandatory types are still pending, isNoControleARealiser shows a popup and
            // returns false, and that popup validates by itself. Validating here as well would run
            // the validation twice.
            if (isNoControleARealiser()) {
                onClickValiderControle(controleDeCaisse, ControleDeCaisseScreen.this.imprimerRapport);
            }
        }

        @Override
        protected void populateViews(ViewGroup container) {
            // Builds one row per listed payment type and per currency. A type with no theoretical
            // entry, or with no currency, still gets a zero row marked as ignored, so every header
            // type appears in the synthesis.
            List<Long> allReglementsTypesTheoriques = controleDeCaisse.getAllReglementsTypesID();

            for (ReglementType reglementType : getListReglementTypes()) {
                final long reglementTypesID = reglementType.getKeyValue();
                if (allReglementsTypesTheoriques.contains(reglementTypesID)) {
                    List<Long> allDevisesID = controleDeCaisse.getAllDevisesID(reglementTypesID);
                    // Passes the screen's current skip list to the controle on each type that has
                    // theoretical data, so the validated controle knows which types were skipped.
                    controleCaisse.setIgnored(ignored);
                    if (allDevisesID.size() > 0) {
                        for (long deviseID : allDevisesID) {
                            BigDecimal theorique = controleDeCaisse.getTheoriqueReglementType(reglementTypesID).getTotalByDevise(deviseID);
                            // A skipped type shows its theoretical amount with no counted amount,
                            // whatever was typed before it was skipped.
                            if(ignored.contains(reglementTypesID)){
                                ControleView controleView = createControleViewIgnored(reglementTypesID, theorique);
                                container.addView(controleView.getView());
                                continue;
                            }
                            BigDecimal controle = controleDeCaisse.getControleReglementType(reglementTypesID).getTotalByDevise(deviseID);
                            // A type the cashier edited is checked. Otherwise a nonzero
                            // theoretical total means work is still due. For example, a
                            // theoretical 45.00 with no edit gives aRealiser, while a theoretical
                            // 0 with no edit gives ignore.
                            Etat etat = controled.contains(reglementTypesID) ? Etat.controle : theorique.compareTo(BigDecimal.ZERO) != 0 ? Etat.aRealiser : Etat.ignore;
                            ControleView controleView = new ControleView(ControleDeCaisseScreen.this.getActivity(), controleDeCaisse, reglementTypesID, deviseID, theorique, controle, etat);
                            container.addView(controleView.getView());
                        }
                    } else {
                        // The type is known to the controle but has no currency, so a zero/zero
                        // ignored row is shown in the current currency.
                        final ControleView controleView = new ControleView(ControleDeCaisseScreen.this.getActivity(), controleDeCaisse, reglementTypesID, DeviseHolder.getCurrentId(), BigDecimal.ZERO, BigDecimal.ZERO, Etat.ignore);
                        container.addView(controleView.getView());
                    }
                } else {
                    // The type is listed in the header but absent from the theoretical contents,
                    // so it is shown as ignored with a zero theoretical amount.
                    ControleView controleView = createControleViewIgnored(reglementType.getKeyValue(), BigDecimal.ZERO);
                    container.addView(controleView.getView());
                }
            }
        }

        /**
         * Builds an ignored row in the current currency, with a counted amount of zero.
         */
        private ControleView createControleViewIgnored(long reglementTypesID, BigDecimal theorique){
            return new ControleView(ControleDeCaisseScreen.this.getActivity(), controleDeCaisse, reglementTypesID, DeviseHolder.getCurrentId(), theorique, BigDecimal.ZERO, Etat.ignore);
        }
    }

    /**
     * Cash counting tab. It wraps the cash view and turns its callbacks into changes to the shared
     * ignored and controled lists and moves to the next tab.
     */
    private class ControleEspecesScreen extends OperationDeCaisseScreen.ReglementTypeScreen {
        private Tmp_ControleEspecesView controleEspecesView;
        private boolean isIgnored;

        private ControleEspecesScreen() {
            super(ControleDeCaisseScreen.this.multiScreenActivity.getLayoutInflater());
            controleEspecesView = new Tmp_ControleEspecesView(ControleDeCaisseScreen.this.getActivity(), new Tmp_ControleEspecesView.ControleEspecesListener() {

                @Override
                public void onValidate(ControleReglementType controleReglementType) {
                    // Validating counts as a real controle: the result goes into controleCaisse
                    // right away and the flow moves on.
                    isIgnored = false;
                    controleCaisse.addControle(controleReglementType);
                    next();
                }

                @Override
                public void onUpdated() {
                    // Any edit marks cash as checked, at most once, and withdraws an earlier skip
                    // so the synthesis no longer shows it as ignored.
                    long idEspecesEntrant = ReglementType.getEspeceEntrantID();
                    if(!controled.contains(idEspecesEntrant)){
                        controled.add(idEspecesEntrant);
                    }
                    isIgnored = false;
                    ignored.remove(idEspecesEntrant);
                }

                @Override
                public void onIgnore() {
                    // Skipping records cash as ignored and moves on. getControle then reports the
                    // theoretical amount, so saving this tab stores the expected figures.
                    isIgnored = true;
                    ignored.add(ReglementType.getEspeceEntrantID());
                    next();
                }
            }) {
                // The view asks the terminal's controle preferences which types are mandatory,
                // through the screen method, so both use the same list.
                @Override
                protected List<Long> getIdReglementsTypesObligatoires() {
                    return ControleDeCaisseScreen.this.getIdReglementsTypesObligatoires();
                }
            };
            this.view = controleEspecesView;
            // The per-screen print checkbox is hidden because the print choice is made on the
            // synthesis.
            view.findViewById(R.id.checkbox_impression).setVisibility(View.GONE);
            controleEspecesView.setControleDeCaisse(controleCaisse);
        }

        @Override
        public ControleReglementType getControle() {
            // When skipped, the saved controle equals the theoretical one, so the skipped type
            // shows no difference; otherwise the counted figures from the view are used.
            if(isIgnored){
                return controleCaisse.getTheoriqueReglementType(ReglementType.getEspeceEntrantID());
            }
            return controleEspecesView.getControle();
        }

    }

    /**
     * Cheque-like tab, used for bank cheques, holiday vouchers, gift cheques and meal vouchers.
     * The cheque rows come from the base class; this class adds the theoretical summary, the skip
     * button and the tracking of checked and skipped types.
     */
    public class ControleChequeScreen extends BaseChequeScreen {
        private boolean isIgnored;

        private ControleChequeScreen(long idReglementType, ChequeType chequeType) {
            super(ControleDeCaisseScreen.this.multiScreenActivity.getLayoutInflater(), idReglementType, chequeType);

            view.findViewById(R.id.txtTitre).setVisibility(View.VISIBLE);
            final View vLayTheoriquePerm = view.findViewById(R.id.layoutTheorique);
            // The theoretical summary is shown only to a logged-in seller allowed to see register
            // amounts.
            vLayTheoriquePerm.setVisibility(VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse() ? View.VISIBLE : View.GONE);

            TextView txtMontantTheorique = view.findViewById(R.id.txtMontantTheorique);
            TextView txtNombreTheorique = view.findViewById(R.id.txtNombreTheorique);
            updateTheorique(txtMontantTheorique, txtNombreTheorique);

            List<Long> idReglementsTypesObligatoires = ControleDeCaisseScreen.this.getIdReglementsTypesObligatoires();
            View btnIgnorer = view.findViewById(R.id.btnIgnorerCheques);
            // Mandatory types cannot be skipped. INVISIBLE, not GONE, keeps the button's space so
            // the layout does not shift.
            btnIgnorer.setVisibility(idReglementsTypesObligatoires.contains(idReglementType) ? View.INVISIBLE : View.VISIBLE);
            btnIgnorer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log_User.logClick(Log_User.Element.CAISSE_CLICK_IGNORER);
                    isIgnored = true;
                    // Same skip rule as cash: the type is marked ignored and getControle returns
                    // the theoretical figures until the next edit.
                    ignored.add(idReglementType);
                    next();
                }
            });

            txtTitreMontantControle.setText(CommonsCore.getResourceString(ControleDeCaisseScreen.this.getActivity(), R.string.montant_controled));
        }

        @Override
        public ControleReglementType getControle() {
            // A skipped tab reports the theoretical controle for its payment type.
            if (isIgnored) {
                return controleCaisse.getTheoriqueReglementType(idReglementType);
            }
            return super.getControle();
        }

        /**
         * Sums the amounts of every cheque row already built, ignoring selection, and displays the
         * total and the count as the theoretical figures.
         */
        private void updateTheorique(TextView txtMontantTheorique, TextView txtNombreTheorique) {
            List<BigDecimal> montants = new ArrayList<>();
            for(ChequeView chequeView : cheques){
                montants.add(chequeView.getMontant());
            }
            update(montants, txtMontantTheorique, txtNombreTheorique);
        }

        @Override
        public void updateControle() {
            super.updateControle();
            // The first call after construction only clears isInit, so the initial fill of the
            // rows does not count as a check. Any later call marks the type checked, once, and
            // withdraws a skip.
            if (isInit) {
                isInit = false;
            } else {
                if(!controled.contains(idReglementType)){
                    controled.add(idReglementType);
                }
                ignored.remove(idReglementType);
                isIgnored = false;
            }
        }

        @Override
        protected void onClickValidate() {
            // Builds the counted controle from the selected cheque rows only. Unselected cheques
            // are left out, which is how missing cheques show up as a difference.
            ControleReglementType reglementType = new ControleReglementType(idReglementType);
            for (ChequeView chequeView : cheques) {
                if (chequeView.isSelected()) {
                    // A row whose addReglement throws NoEspecesException is logged and left out of
                    // the controle; the other rows are still added.
                    try {
                        Log_Dev.caisse.d(getClass(), "onClickValider", "Ajout d'un reglement dans le controle de cheque : uuid reglement " + chequeView.getUuidReglement());
                        reglementType.addReglement(
                                chequeView.getUuidReglement(),
                                chequeView.getReglementID(),
                                idReglementType,
                                chequeView.getMontant(),
                                chequeView.getDeviseID()
                        );
                    } catch (ControleDeCaisse.NoEspecesException e) {
                        Log_Dev.caisse.w(getClass(), "onClickValider", "Erreur :  " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // The controle is added before moving on, so the synthesis built by next() already
            // sees it.
            controleCaisse.addControle(reglementType);
            next();
        }


    }

    /**
     * Variant for a shared register: the cheque rows are built from the theoretical payments
     * fetched from the server, not from local data.
     */
    public class ControleChequeFromLMBScreen extends ControleChequeScreen {


        private ControleChequeFromLMBScreen(long idReglementType, ChequeType chequeType) {
            super(idReglementType, chequeType);
        }

        @Override
        protected void initChequeBancaire() {
            // Each row gets a content description with a running index, cheque_item_0,
            // cheque_item_1, and so on, so the rows can be told apart when looked up by
            // description.
            int i = 0;
            for (ControleReglement reglement : controleCaisse.getTheoriqueReglementType(idReglementType).getReglements()) {
                ChequeView chequeView = new ChequeView(reglement);
                chequeView.getView().setContentDescription("cheque_item_" + i++);
                containerCheques.addView(chequeView.getView());
                cheques.add(chequeView);
            }
        }

        @Override
        protected void initChequeRestaurant() {
            int i = 0;
            for (ControleReglement reglement : controleCaisse.getTheoriqueReglementType(idReglementType).getReglements()) {
                ChequeView chequeView = new ChequeView(reglement);
                chequeView.getView().setContentDescription("cheque_item_" + i++);
                containerCheques.addView(chequeView.getView());
                cheques.add(chequeView);
            }
        }

        @Override
        protected void initChequeCadeau() {
            int i = 0;
            for (ControleReglement reglement : controleCaisse.getTheoriqueReglementType(idReglementType).getReglements()) {
                final ChequeView chequeView = new ChequeView(reglement);
                chequeView.getView().setContentDescription("cheque_item_" + i++);
                // The operator is read from the gift cheque's barcode. Cheques of a known operator
                // are grouped under it; the others go to a catch-all group.
                final String barcode = reglement.getCodeBarreReglement();
                final ReglementChequeCadeau.Operateurs operateur = ReglementChequeCadeau.getOperateur(barcode);
                if (operateur != null) {
                    chequeView.setLibOperator(operateur.getLib());
                    chequeView.setBarCode(barcode);
                    // Creates the operator's list on its first cheque and appends to it
                    // afterwards, so each operator ends up with exactly one group.
                    ArrayList<ChequeView> tmp = chequesMap.get(operateur);
                    if (tmp == null) {
                        tmp = new ArrayList<>();
                        tmp.add(chequeView);
                        chequesMap.put(operateur, tmp);
                    } else {
                        tmp.add(chequeView);
                    }
                } else {
                    // Cheques with no recognised operator go to the divers list instead of an
                    // operator group. Like every other cheque they are still added to cheques,
                    // which the theoretical total and validation read.
                    divers.add(chequeView);
                }
                cheques.add(chequeView);
            }

            // Unlike the bank and meal variants, gift cheque rows are shown only through one
            // ChequeCadeauLayout per operator, titled with the operator's enum name.
            for (Map.Entry<ReglementChequeCadeau.Operateurs, ArrayList<ChequeView>> entry : chequesMap.entrySet()) {
                ChequeCadeauLayout layout = new ChequeCadeauLayout(entry.getKey().name(), entry.getValue(), inflater);
                chequeLayouts.add(layout);
                containerCheques.addView(layout.getView());
            }
            // The catch-all group is added only when it has at least one cheque, and it comes
            // after every operator group.
            if (divers.size() > 0) {
                ChequeCadeauLayout layout = new ChequeCadeauLayout(
                        CommonsCore.getResourceString(inflater.getContext(), R.string.config_pref_divers),
                        divers,
                        inflater
                );
                chequeLayouts.add(layout);
                containerCheques.addView(layout.getView());
            }
        }
    }


    /**
     * Fetches the shared register's contents for this terminal's drawer. On success, the
     * theoretical figures are added first, then the buttons and the header are built from them.
     * Every failure shows a message or logs and then leaves the screen, since a check cannot be
     * done without the contents.
     */
    private void getContenuFromLMB() {
        try {
            // The drawer ID comes from the terminal holder, which throws NoTiroirCaisseException
            // when the terminal has no drawer; that case is handled by the catch below.
            LMBCaisseHttpRequest caisseHttpRequest = new LMBCaisseHttpRequest(ApiUtil.APIs.CAISSE_CONTENU.toString(), TerminalCaisseHolder.getInstance().getTiroirId(), new httpResponseListenerNew() {
                @Override
                public void onFailed(int code, String message_) {
                    Log_Dev.caisse.w(ControleDeCaisse.class, "getContenuFromLMB", "Impossible de récupérer le contenu de la caisse code : " + code + " message " + message_);
                    // Turns the HTTP code and the server message into user text. Dismissing the
                    // popup closes the screen.
                    String message = LMBCaisseHttpRequest.getMessage(getActivity(), code, message_);
                    MessagePopupNice.show(multiScreenActivity.getActivity(), message, getActivity().getString(R.string.impossible_acceder_contenu_caisse), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            multiScreenActivity.onBackPressed();
                        }
                    });
                }

                @Override
                public void onSuccess(HttpResponseNew response) {
                    manageResponse(response.body);
                }

                private void manageResponse(JSONObject body) {
                    // A response without a contenu key is treated as a load error, even on an HTTP
                    // success.
                    if (body.has("contenu")) {
                        TiroirCaisseFromLMB tiroirCaisse = TiroirCaisseFromLMB.fromJSON(GetterUtil.getJsonArray(body, "contenu"));
                        addControleTheoriqueFromLMB(tiroirCaisse);
                        createBoutons();
                        initHeader();
                    } else {
                        Log_Dev.caisse.w(OperationCaisseActivity.class, "createContentFromLMB#onSuccess", "Pas de contenu dans le body : " + body.toString());
                        MessagePopupNice.show(multiScreenActivity.getActivity(), multiScreenActivity.getActivity().getString(R.string.impossible_charger_contenu_caisse), multiScreenActivity.getActivity().getString(R.string.error), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                multiScreenActivity.onBackPressed();
                            }
                        });
                    }
                }
            });
            caisseHttpRequest.executeGet();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            e.printStackTrace();
            Log_Dev.caisse.e(ControleDeCaisse.class, "getContenuFromLMB", "Pas de tiroir caisse lors du controle");
            multiScreenActivity.onBackPressed();
        }
    }

    /**
     * One header button per listed payment type, in list order, so this order is also the order
     * next() walks through.
     */
    private void createBoutons() {
        for (ReglementType reglementType : getListReglementTypes()) {
            boutons.add(new BoutonReglementType(reglementType));
        }
    }

    /**
     * Inflates the type buttons into the header, opens the first one, then appends the synthesis
     * button at the end of both the header and boutons.
     */
    protected void initHeader() {
        ViewGroup container_types = (ViewGroup) findViewById(R.id.container_types);
        container_types.removeAllViews();
        for (BoutonOperationDeCaisse b : boutons) {
            if (b instanceof BoutonReglementType) {
                b.initView();
                container_types.addView(b.getView());
            }
        }

        // boutons still holds only type buttons here, so the first listed type opens by default.
        BoutonOperationDeCaisse b = boutons.get(0);
        if (b instanceof BoutonReglementType) {
            updateContent((BoutonReglementType) b);
        }

        // The synthesis label is upper-cased for display; the same text also builds the button's
        // content description.
        boutonSynthese = new BoutonOperationDeCaisse(CommonsCore.getResourceString(getActivity(), R.string.synthese).toUpperCase());
        boutonSynthese.initView();
        boutonSynthese.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                                              @Override
                                              public void performClick(View v) {
                                                  openSynthese();
                                              }
                                          }
        );

        container_types.addView(boutonSynthese.getView());
        // Appended after the type buttons so that next() reaches it after the last payment type.
        boutons.add(boutonSynthese);
    }

    /**
     * Starts from the active incoming payment type IDs. When a MonnayeurModel is present, cash is
     * dropped from the list. A type is kept when it has an active payment mode or theoretical
     * entries, and only if it is one of the kinds this screen can show.
     */
    public List<ReglementType> getListReglementTypes() {
        List<ReglementType> list = new ArrayList<>();
        List<Long> listIDTypeReg = ReglementType.getEntrantsActifID();
        // Cash is removed from the list when MonnayeurModel.get() returns a model, so no cash tab
        // is built in that case.
        if (MonnayeurModel.get() != null) {
            listIDTypeReg.remove(ReglementType.getEspeceEntrantID());
        }
        for (long typeReglementID : listIDTypeReg) {
            ReglementType tmpRegType = ReglementType.get(typeReglementID);
            // An unknown ID gives null, which makes both flags false; isDisplayableInSynthese,
            // which dereferences its argument, is then never called with null.
            boolean isEnabled = tmpRegType != null && tmpRegType.hasReglementModeActivated();

            // Keeps a type whose payment mode is no longer active as long as the drawer holds
            // theoretical payments of that type, so they can still be counted.
            boolean isTheoriquesEnabled = tmpRegType != null && isReglementTypeInControle(typeReglementID);
            if (isEnabled || isTheoriquesEnabled) {
                // Only the seven kinds handled by createContent get through, so a listed type
                // always has a content screen.
                if (isDisplayableInSynthese(tmpRegType)) {
                    list.add(tmpRegType);
                }
            }
        }
        return list;
    }

    /**
     * Linear search over the theoretical controles for a matching payment type ID.
     */
    private boolean isReglementTypeInControle(long reglementTypeID) {
        List<ControleReglementType> theoriquesReglementTypes = controleCaisse.getTheoriquesReglementType();
        for (ControleReglementType c : theoriquesReglementTypes) {
            if (reglementTypeID == c.getReglementTypeID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the open tab first, so the synthesis, built fresh each time, reflects the latest
     * figures.
     */
    private void openSynthese() {
        saveCurrentControle();
        // Clearing currentContent stops the next setContent from saving this tab's controle again,
        // since the synthesis is not a payment-type screen.
        currentContent = null;
        containerControleReglementType.removeAllViews();
        ControleSyntheseScreen synthese = new ControleSyntheseScreen(getActivity());
        containerControleReglementType.addView(synthese.getView());

        for (BoutonOperationDeCaisse b : boutons) {
            b.setSelected(false);
        }

        boutonSynthese.setSelected(true);
    }

    /**
     * Protected so that subclasses can supply their own ControleDeCaisse, since both the
     * constructor and initContent call it.
     */
    protected void createControleDeCaisse() {
        controleCaisse = new ControleDeCaisse();
    }

    /**
     * Hook that adds the server's theoretical figures to the controle before the buttons are
     * built.
     */
    protected void addControleTheoriqueFromLMB(TiroirCaisseFromLMB tiroirCaisse) {
        controleCaisse.addControleTheoriqueFromLMB(tiroirCaisse);
    }

    /**
     * Opens the button after the current one. When that is the synthesis button, the synthesis
     * opens instead of a type tab.
     */
    private void next() {
        int newPos = boutons.indexOf(boutonSelected) + 1;
        BoutonOperationDeCaisse newBtn = boutons.get(newPos);
        if (newBtn instanceof BoutonReglementType) {
            updateContent((BoutonReglementType) newBtn);
        } else {
            openSynthese();
        }
    }

    /**
     * Returns true when every mandatory type is either edited or has a zero theoretical total.
     * Otherwise it lists the pending types in a popup and returns false. The totals are summed
     * across currencies, so 50 in one currency and -50 in another count as zero and do not block.
     */
    protected boolean isNoControleARealiser() {
        List<Long> listTypesObligatoires = getIdReglementsTypesObligatoires();
        List<Long> listIdTypesAControler = new ArrayList<>();
        StringBuilder noCheckedTypesBuilder = new StringBuilder();
        boolean firstEntry = true;
        // Walks the controles already saved, not the theoretical list, so only types that reached
        // controleCaisse can block validation.
        for (ControleReglementType controleReglementType : controleCaisse.getControlesReglementType()) {
            long idTypeReglement = controleReglementType.getReglementTypeID();
            boolean isTypeObligatoire = listTypesObligatoires.contains(idTypeReglement);
            boolean isReglementTypeControled = controled.contains(idTypeReglement);
            // Only mandatory types never edited are checked further. A skipped mandatory type
            // cannot happen, since its skip button is hidden.
            if(isTypeObligatoire && !isReglementTypeControled){
                ReglementType reglementType = ReglementType.get(idTypeReglement);
                BigDecimal theoTotal = BigDecimal.ZERO;
                for(long deviseID : controleCaisse.getAllDevisesID(idTypeReglement)){
                    theoTotal =  theoTotal.add(controleCaisse.getTheoriqueReglementType(idTypeReglement).getTotalByDevise(deviseID));
                }
                // A type unknown to ReglementType, or with a zero theoretical sum, is not listed.
                // Labels are lower-cased and joined with ", ", so two pending types read as "a, b"
                // before the final period.
                if(reglementType != null && theoTotal.compareTo(BigDecimal.ZERO) != 0){
                    listIdTypesAControler.add(idTypeReglement);
                    if(firstEntry){
                        firstEntry = false;
                    }else{
                        noCheckedTypesBuilder.append(", ");
                    }
                    noCheckedTypesBuilder.append(reglementType.getLibelle().toLowerCase());
                }
            }
        }
        if (listIdTypesAControler.size() > 0) {

            // The period is appended once, at the end of the joined labels, and the result is
            // passed as the format argument of the warning string.
            String message = CommonsCore.getResourceString(getActivity(), R.string.message_controles_obligatoires, noCheckedTypesBuilder.append(".").toString());
            String title = CommonsCore.getResourceString(getActivity(), R.string.warning);
            YesNoPopupNice yesNoPopupNice = new YesNoPopupNice(message, title);
            // The No button is relabelled as the choice to force a zero controle, showing zero
            // formatted in the current currency.
            yesNoPopupNice.setNoButtonText(CommonsCore.getResourceString(getActivity(), R.string.forcer_controle_zero, LMBPriceDisplay.getDisplayablePriceWithSymboleDevise(BigDecimal.ZERO)));
            yesNoPopupNice.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
                @Override
                public void onPopupValidated(boolean validated) {
                    // Choosing to force adds an empty controle for each pending type, marks it
                    // checked so the synthesis shows it as done, then validates with the print
                    // choice saved in the field.
                    if (!validated) {
                        for (long id : listIdTypesAControler) {
                            controleCaisse.addControle(new ControleReglementType(id));
                            controled.add(id);
                        }
                        onClickValiderControle(controleCaisse, imprimerRapport);
                    }
                }
            });
            yesNoPopupNice.show(getActivity());
            // Returns false so the caller does not validate; the popup validates by itself.
            return false;
        }
        return true;
    }

    /**
     * Sends the controle with the current seller. On success it prints the report when asked, then
     * shows a popup that can only be confirmed, and confirming closes the screen.
     */
    protected void onClickValiderControle(ControleDeCaisse controleDeCaisse, boolean imprimerRapport) {
        controleDeCaisse.valider(getActivity(), currentVendeur, new ControleDeCaisse.ControleListener() {
            @Override
            public void onFinished(final TiroirCaisseControle controle) {
                // The parameter shadows the field of the same name, so the caller's value decides
                // printing.
                if (imprimerRapport) {
                    RCSinglePrinterManager.Queue(new RCCaisseControleWrapper(controle));
                    RCSinglePrinterManager.Print();
                }
                MessagePopupNice messagePopup = new MessagePopupNice(getActivity().getString(R.string.controle_valide), CommonsCore.getResourceString(getActivity(), R.string.caisse_controle));
                // The success popup can only be confirmed, never cancelled or closed, so leaving
                // the screen always goes through its validate listener.
                messagePopup.setCancellable(false);
                messagePopup.showCloseButton(false);
                messagePopup.setOnValidateListener(new Runnable() {
                    @Override
                    public void run() {
                        multiScreenActivity.onBackPressed();
                    }
                });
                messagePopup.show(getActivity());
            }

            @Override
            public void onError(TiroirCaisseControle controle, String error) {
                MessagePopupNice messagePopup = new MessagePopupNice(error, CommonsCore.getResourceString(getActivity(), R.string.error));
                messagePopup.showCloseButton(false);
                messagePopup.show(getActivity());
            }
        });
    }

    /**
     * Whitelist of the payment kinds this screen can show. It must match the cases of
     * createContent, which returns null for any other kind.
     */
    private boolean isDisplayableInSynthese(ReglementType reglementType) {
        ReglementsTypes reglementsTypes = reglementType.getReglementTypes();
        switch (reglementsTypes) {
            case esp_entrant:
            case chq_entrant:
            case kdo_chq_entrant:
            case tr:
            case tr_entrant:
            case tv:
            case tv_entrant:
                return true;
            default:
                return false;
        }
    }


    //Méthodes de gestion du container pour l'affichage des différents écrans
    protected void setContent(OperationDeCaisseScreen.ReglementTypeScreen content) {
        // Saves the outgoing tab before replacing it. The cached screens keep their own state, so
        // only their controle needs to be sent to controleCaisse.
        saveCurrentControle();
        currentContent = content;
        containerControleReglementType.removeAllViews();
        containerControleReglementType.addView(content.getView());
    }

    /**
     * Hands the open tab's controle to controleCaisse. A skipped tab hands over its theoretical
     * figures.
     */
    protected void saveCurrentControle() {
        if (currentContent != null) {
            controleCaisse.addControle(currentContent.getControle());
        }
    }



    //Bouton en haut de l'écran => Gestion couleur sur click ect
    private class BoutonOperationDeCaisse {
        private String label;
        private View view;
        private TextView txtLabel;
        private View underline;

        /**
         * The label is both the displayed text and the suffix of the content description used to
         * find the button.
         */
        protected BoutonOperationDeCaisse(String label) {
            this.label = label;
        }

        protected void initView() {
            // Inflated with no parent because the view is added to the header container
            // afterwards.
            view = getLayoutInflater().inflate(R.layout.bouton_controle_reglement_type, null);
            view.setContentDescription("bouton_header_" + DisplayUtils.formatStrToContentDescription(label));
            txtLabel = view.findViewById(R.id.txt);
            txtLabel.setText(label);
            underline = view.findViewById(R.id.underline);
            DisplayUtils.addRippleEffect(view);
        }

        protected void setSelected(boolean selected) {
            // Selected makes the text bold on its current typeface. Deselected passes a null
            // typeface with NORMAL, which falls back to the default typeface. INVISIBLE keeps the
            // underline's space so the header does not shift.
            txtLabel.setTypeface(selected ? txtLabel.getTypeface() : null, selected ? Typeface.BOLD : Typeface.NORMAL);
            underline.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Wraps the given listener so each header click is logged with the button's label before
         * the action runs.
         */
        public void setOnClickListener(final PerformedClickListener performedClickListener) {
            view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    Log_User.logClick(Log_User.Element.CAISSE_CONTROLE_BUTTON, label);
                    performedClickListener.performClick(v);
                }
            });
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Header button for one payment type. It opens the type's content screen and builds that
     * screen on the first click.
     */
    private class BoutonReglementType extends BoutonOperationDeCaisse {
        private ReglementType type;

        private BoutonReglementType(ReglementType type) {
            super(type.getLibelle());
            this.type = type;
        }

        @Override
        protected void initView() {
            super.initView();
            setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    updateContent(BoutonReglementType.this);
                }
            });
        }

        /**
         * Returns the cached screen for this payment kind, or builds it once. For a shared
         * register, the cheque-like kinds use the variant that takes its rows from the fetched
         * theoretical payments.
         */
        private OperationDeCaisseScreen.ReglementTypeScreen createContent() {
            ReglementsTypes reglementsTypes = type.getReglementTypes();
            if (contentByType.containsKey(reglementsTypes)) {
                return contentByType.get(reglementsTypes);
            }

            OperationDeCaisseScreen.ReglementTypeScreen content = null;

            // Bank cheques and both holiday-voucher kinds use the bank cheque layout. Meal
            // vouchers use the restaurant layout and gift cheques the gift layout grouped by
            // operator.
            switch (reglementsTypes) {
                case esp_entrant:
                    content = new ControleEspecesScreen();
                    break;

                case chq_entrant:
                case tv:
                case tv_entrant:
                    if (TerminalCaisseHolder.getInstance().isCaissePartage()) {
                        content = new ControleChequeFromLMBScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.BANCAIRE);
                    } else {
                        content = new ControleChequeScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.BANCAIRE);
                    }
                    break;

                case kdo_chq_entrant:
                    if (TerminalCaisseHolder.getInstance().isCaissePartage()) {
                        content = new ControleChequeFromLMBScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.CADEAU);
                    } else {
                        content = new ControleChequeScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.CADEAU);
                    }
                    break;

                case tr:
                case tr_entrant:
                    if (TerminalCaisseHolder.getInstance().isCaissePartage()) {
                        content = new ControleChequeFromLMBScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.RESTAURANT);
                    } else {
                        content = new ControleChequeScreen(type.getKeyValue(), BaseChequeScreen.ChequeType.RESTAURANT);
                    }
                    break;

            }
            // The result is cached even when it is null, although the listing filter only lets
            // through kinds handled above.
            contentByType.put(reglementsTypes, content);

            return content;
        }
    }

    /**
     * Records the pressed button for next(), moves the selection highlight to it alone, then swaps
     * in its content, which saves the previous tab first.
     */
    private void updateContent(BoutonReglementType pressedBtn) {
        boutonSelected = pressedBtn;
        for (BoutonOperationDeCaisse b : boutons) {
            b.setSelected(false);
        }
        pressedBtn.setSelected(true);

        setContent(pressedBtn.createContent());
    }

    /**
     * Print choice last read from the synthesis checkbox; it defaults to true until the cashier
     * validates once.
     */
    public boolean isImprimerRapport() {
        return imprimerRapport;
    }

    /**
     * Mandatory types for the free controle come from the controle preferences of the terminal's
     * register drawer.
     */
    protected List<Long> getIdReglementsTypesObligatoires() {
        return TerminalCaisseHolder.getInstance().getTiroirCaisse().getPreferencesControle().getIdReglementsTypesObligatoireControleLibre();
    }
}
