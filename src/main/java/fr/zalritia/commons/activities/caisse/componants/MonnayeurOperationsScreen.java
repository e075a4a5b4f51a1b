/*
 * Runs a cash-machine screen inside an OperationDeCaisseScreen for one of two flows chosen by
 * operationType: apport, where the machine counts money inserted, or the other flow, where a typed
 * amount is paid out. getView inflates the layout once, and the validate button calls
 * startOperation, which builds a MonnayeurOperation.Payment and starts it on the parent's
 * activity. The machine then reports back through operationListener. That listener turns the
 * returned reglements into ControleReglementType entries on the parent's controleDeCaisse, then
 * either validates the parent operation or closes it when the total is zero. The operation field
 * is shared by the start, validate, cancel and result paths.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvidex.fcc.helper.DenominationDetail;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.especes.MonnayeurOperation;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.GetResponse;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseApport;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonnayeurOperationsScreen extends OperationDeCaisseScreen.ReglementTypeScreen {
    private OperationDeCaisseScreen operationDeCaisseScreen;
    private OperationsDeCaisse.OperationType operationType;
    private LMBVendeur vendeur;
    private TextView btnValidate;
    private TextView btnCancel;
    private CustomCheckbox checkboxImpression;
    private PriceEditText priceEdt;
    private View containerError;
    private ImageView imageGif;
    private TextView errorMsg;
    private TextView communicationInfos;
    private View communicationLoader;

    /**
     * Created with the screen, but its view is only built in initApportSelectType, so startApport
     * and checkApportType depend on the apport branch of initView having run.
     */
    private OperationDeCaisseScreen.ViewChoixTypeApportPrelevement viewChoixTypeApportPrelevement = new OperationDeCaisseScreen.ViewChoixTypeApportPrelevement();

    public MonnayeurOperationsScreen(OperationDeCaisseScreen operationDeCaisseScreen, LMBVendeur vendeur, OperationsDeCaisse.OperationType operationType) {
        super(operationDeCaisseScreen.getLayoutInflater());
        this.operationDeCaisseScreen = operationDeCaisseScreen;
        this.vendeur = vendeur;
        this.operationType = operationType;
    }

    /**
     * The machine payment in progress: set by startApport or startPrelevement, used by
     * validateOperation, cancelOperation and getDetails in the listener, and set to null once
     * results have been handled.
     */
    private MonnayeurOperation.Payment operation;

    @Override
    public View getView() {
        // Inflated only on the first call, so later calls return the same view without rebinding
        // its listeners.
        if (view == null) {
            view = initView();
        }
        return view;
    }

    private View initView() {
        // Inflated without a parent; the caller attaches the returned view.
        view = inflater.inflate(R.layout.monnayeur_operation_view, null, false);
        // The type selector is only added in apport mode; the other mode goes straight to amount
        // entry.
        if (operationType == OperationsDeCaisse.OperationType.apport) {
            initApportSelectType();
        }
        // Report printing is turned on in the parent for both modes whenever the view is built.
        operationDeCaisseScreen.setImprimeRapport(true);
        ((TextView) view.findViewById(R.id.operation_title)).setText(isApport() ? "Apport actuel" : "Montant à prélever");
        priceEdt = (PriceEditText) view.findViewById(R.id.montant_line_amt);
        btnValidate = (TextView) view.findViewById(R.id.btn_validate);
        btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        containerError = view.findViewById(R.id.container_error);
        imageGif = (ImageView) view.findViewById(R.id.error_gif);
        errorMsg = (TextView) view.findViewById(R.id.error_message);
        ((TextView) view.findViewById(R.id.montant_line_devise)).setText(MonnayeurModel.get().getDevise().getSymbole());
        communicationInfos = view.findViewById(R.id.details_infos);
        communicationLoader = view.findViewById(R.id.details_progress);

        initDisplay();
        return view;
    }

    /**
     * Puts the screen back in its entry state; also called from the button set up in
     * onIncompletChange. In apport mode the amount field stays disabled because updateReceiveAmt
     * fills it from the machine.
     */
    private void initDisplay() {
        containerError.setVisibility(View.GONE);
        priceEdt.setEnabled(!isApport());
        btnValidate.setText(isApport() ? "Démarrer apport" : "Valider");
        btnValidate.setOnClickListener(view1 -> startOperation());

        // Only the paying-out mode needs the inventory ceiling, so only that mode requests it,
        // including again after each reset.
        if(!isApport()){
            fillREList();
        }

    }

    /**
     * Sum of the machine inventory totals, used as the upper bound in startPrelevement; null until
     * fillREList's callback has run.
     */
    private BigDecimal maxPrelevement = null;

    private void fillREList(){
        // The callback adds every element's total. For totals of 50.00 and 20.00 the bound becomes
        // 70.00. An empty list gives zero, so any positive amount is then refused.
        MonnayeurModel.get().getMonnayeurInventaire(new GetResponse<List<ControleReglementElement>>() {
            @Override
            public void onResponse(List<ControleReglementElement> object) {
                BigDecimal result = BigDecimal.ZERO;
                for(ControleReglementElement cr : object){
                    result = result.add(cr.getTotal());
                }
                maxPrelevement = result;
            }
        });
    }

    private boolean isApport() {
        return operationType == OperationsDeCaisse.OperationType.apport;
    }

    private void startOperation() {
        // The loading view is shown before the branch, so it is visible whichever flow starts.
        view.findViewById(R.id.details_loading).setVisibility(View.VISIBLE);
        if (isApport()) {
            startApport();
        } else {
            startPrelevement();
        }
    }

    /**
     * Nothing starts unless checkApportType passes; on failure it has already shown an error
     * popup.
     */
    private void startApport() {
        if (checkApportType()) {
            viewChoixTypeApportPrelevement.view.setVisibility(View.GONE);
            // Fixed amount handed to the payment; what the machine actually takes in is shown
            // later through updateReceiveAmt.
            BigDecimal apport = new BigDecimal(10000);
            btnValidate.setText("Valider");
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            DisplayUtils.addRippleEffect(new View[]{btnCancel, btnValidate});
            // Both buttons stay disabled until the machine re-enables them through enableActions.
            enableActionButons(false);
            // From here on, the validate button finishes the running operation instead of starting
            // a new one.
            btnValidate.setOnClickListener(v -> {
                validateOperation();
            });
            btnCancel.setOnClickListener(v -> {
                cancelOperation();
            });

            operation = new MonnayeurOperation.Payment(apport, ReglementMode.getEspecesEntrant(), operationListener);
            operation.startOperation(operationDeCaisseScreen.getActivity());

        }

    }

    /**
     * Copies the chosen type and infos onto the parent's fields, even when the check then fails.
     * Returns true only when a type is chosen and TiroirCaisseApport accepts the infos; otherwise
     * it shows the matching message and returns false.
     */
    private boolean checkApportType() {
        operationDeCaisseScreen.tiroirCaisseOperationType = viewChoixTypeApportPrelevement.getType();
        operationDeCaisseScreen.tiroirCaisseOperationInfos = viewChoixTypeApportPrelevement.getInfos();
        if (operationDeCaisseScreen.tiroirCaisseOperationType == null) {
            MessagePopupNice.create(operationDeCaisseScreen.getString(OperationsDeCaisse.ResultType.MISSING_TYPE.messageID), "Erreur").show(
                    operationDeCaisseScreen.getActivity());
            return false;
        }
        TiroirCaisseOperation.TiroirCaisseOperationType.ResultEvaluate resultEvaluate = new TiroirCaisseApport(
                operationDeCaisseScreen.tiroirCaisseOperationType).addInfos(operationDeCaisseScreen.tiroirCaisseOperationType,
                operationDeCaisseScreen.tiroirCaisseOperationInfos);
        if (!resultEvaluate.success) {
            MessagePopupNice.create(operationDeCaisseScreen.getString(resultEvaluate.type.messageID), "Erreur").show(
                    operationDeCaisseScreen.getActivity());
            return false;
        }

        return true;
    }

    private void startPrelevement() {
        // The entered amount is negated before it is sent. For example, 30.00 entered becomes a
        // -30.00 payment, and the check below compares 30.00 with maxPrelevement.
        BigDecimal prelevement = priceEdt.getPrice().negate();
        // The positive amount withdrawn is compared with maxPrelevement. A null maximum means
        // the inventory has not answered yet, and the check is skipped.
        if(maxPrelevement != null && maxPrelevement.compareTo(prelevement.negate()) < 0){
            String maxTxt = LMBPriceDisplay.getDisplayablePrice(maxPrelevement, true);
            MessagePopupNice.create("Veuillez saisir un montant inférieur à "+maxTxt, "Attention").show(operationDeCaisseScreen.getActivity());
            return;
        }
        // Input is locked and validate is hidden while the machine works; onIncompletChange brings
        // the button back.
        priceEdt.setEnabled(false);
        btnValidate.setVisibility(View.GONE);
        operation = new MonnayeurOperation.Payment(prelevement, ReglementMode.getEspecesEntrant(), operationListener);
        operation.startOperation(operationDeCaisseScreen.getActivity());
    }


    @Override
    public ControleReglementType getControle() {
        return new ControleReglementType(ReglementType.getEspeceEntrantID());
    }

    /**
     * The enabled state and the alpha change together: 1 when enabled and 0.45 when disabled, for
     * both buttons.
     */
    private void enableActionButons(boolean b) {
        btnValidate.setAlpha(b ? 1f : 0.45f);
        btnValidate.setEnabled(b);
        btnCancel.setAlpha(!b ? 0.45f : 1f);
        btnCancel.setEnabled(b);
    }

    /**
     * Buttons are disabled first so a second tap cannot reach the machine; the result arrives
     * through the listener.
     */
    private void cancelOperation() {
        enableActionButons(false);
        operation.cancelOperation();
    }

    /**
     * Same as cancelOperation: buttons are disabled first, and the result comes back through
     * operationListener.
     */
    private void validateOperation() {
        enableActionButons(false);
        operation.validateOperation();
    }

    /**
     * Callbacks from the running MonnayeurOperation that drive this screen and the parent.
     */
    private MonnayeurOperation.PaymentListener operationListener = new MonnayeurOperation.PaymentListener() {
        /**
         * @param reglements :<br/>
         *                   cas 1: <strong>apport : Savoir si le cumul des reglements est nul</strong>. <br/>
         *                   => si nul, on ferme l'écran sans update la base (l'utilisateur n'a rien fait)<br/>
         *                   => sinon, il faut update la base et ajouter un controle. <br/>
         *                   cas 2: <strong>prelevement</strong>
         *                   => un controle par reglement, on ne valide que si le cumul n'est pas nul.
         */
        @Override
        public void finishWithReglementsToAdd(List<Reglement> reglements) {
            if (isApport()) {
                BigDecimal apport = BigDecimal.ZERO;
                for (Reglement reglement : reglements) {
                    apport = apport.add(reglement.getAmount());
                }
                if (apport.compareTo(BigDecimal.ZERO) == 0) {
                    operationDeCaisseScreen.finish();
                } else {
                    if (!reglements.isEmpty()) {
                        // The control type comes from the first reglement, but the amounts come
                        // from the machine's denomination details, not from the reglement amounts.
                        // For example, details of 2 x 10 and 1 x 5 add (devise, 10, 2) and
                        // (devise, 5, 1).
                        ControleReglementType controleReglementType = new ControleReglementType(reglements.get(0).getReglementType().getKeyValue());
                        List<DenominationDetail> details = operation.getDetails();
                        LMBDevise devise = MonnayeurModel.get().getDevise();
                        for(DenominationDetail detail : details){
                            controleReglementType.add(devise.getKeyValue(),
                                    new BigDecimal(detail.denominationValue),
                                    detail.quantity);
                        }
                        operationDeCaisseScreen.controleDeCaisse.addControle(controleReglementType);
                    }
                    // Cleared before the parent validates, so cancel and validate no longer act on
                    // a finished operation.
                    operation = null;
                    operationDeCaisseScreen.validateOperationCaisse();
                }
            } else {
                // Each reglement becomes its own control with quantity 1. The parent is validated
                // only if the summed amounts are not zero; otherwise the screen closes without
                // validating.
                operation = null;
                BigDecimal totalPreleve = BigDecimal.ZERO;
                for(Reglement reglement : reglements){
                    ControleReglementType controleReglementType = new ControleReglementType(reglement.getReglementType().getKeyValue());
                    controleReglementType.add(reglement.getDevise().getKeyValue(), reglement.getAmount(), 1);
                    totalPreleve =totalPreleve.add(reglement.getAmount());
                    operationDeCaisseScreen.controleDeCaisse.addControle(controleReglementType);

                }
                if(totalPreleve.compareTo(BigDecimal.ZERO) != 0){
                    operationDeCaisseScreen.validateOperationCaisse();
                } else {
                    operationDeCaisseScreen.finish();
                }

            }

        }

        @Override
        public void updateReceiveAmt(BigDecimal amount) {
            // toPlainString keeps large or small amounts out of exponent notation in the field.
            priceEdt.setText(amount.toPlainString());
        }

        @Override
        public void onFailedToConnect() {
            // A connection failure is shown as a toast, and the whole operation screen closes.
            RCToast.makeText(operationDeCaisseScreen.getActivity(),
                    operationDeCaisseScreen.getActivity().getString(R.string.monnayeur_error_connection));
            operationDeCaisseScreen.finish();
        }

        @Override
        public void displayGIF(String gifFilePath) {
            // The GIF is shown inside the error container and loaded by Glide as an animated GIF
            // from the given path.
            containerError.setVisibility(View.VISIBLE);
            imageGif.setVisibility(View.VISIBLE);
            Glide.with(operationDeCaisseScreen.getActivity()).asGif().load(gifFilePath).into(imageGif);
        }

        @Override
        public void onOperationStarted() {

        }

        @Override
        public void closeOperation() {
            operationDeCaisseScreen.finish();
        }

        @Override
        public void enableActions(boolean enable, String updateDescription) {
            // The loader is visible exactly while actions are disabled, and the machine's status
            // text replaces the previous text.
            communicationLoader.setVisibility(!enable ? View.VISIBLE : View.GONE);
            communicationInfos.setText(updateDescription);
            enableActionButons(enable);
        }

        @Override
        public void onIncompletChange() {
            communicationLoader.setVisibility(View.GONE);
            communicationInfos.setText("");
            enableActionButons(true);
            errorMsg.setText("Monnaie insuffisante pour finaliser l'opération");
            containerError.setVisibility(View.VISIBLE);

            btnValidate.setVisibility(View.VISIBLE);

            btnValidate.setText("Nouvelle saisie");
            btnValidate.setOnClickListener(view -> {
                initDisplay();
            });

        }
    };

    /**
     * Builds the type selector for apport mode and registers a callback that parses the
     * selection's data.contenu into per-currency denomination lists.
     */
    private void initApportSelectType() {

        final ViewGroup layoutApportPrelevement = (ViewGroup) view.findViewById(R.id.layoutApportPrelevement);
        viewChoixTypeApportPrelevement.createView(operationDeCaisseScreen.getActivity(), operationType, vendeur);
        viewChoixTypeApportPrelevement.setOnSelectedApportCaisse(new OperationDeCaisseScreen.ViewChoixTypeApportPrelevement.OnSelectedApportCaisse() {
            // Maps a currency id to its accumulated denomination elements; it is rebuilt on each
            // run call.
            private Map<Long, List<ControleReglementElement>> details = new HashMap<>();

            @Override
            public void run( JSONObject data) {
                // Reset first so a new selection does not add onto the counts of the previous one.
                details = new HashMap<>();
                JSONArray contenu = Utils.JSONUtils.getJSONArray(Utils.JSONUtils.getJSONObject(data, "data"), "contenu");
                for (int position = 0; position < contenu.length(); position++) {

                    JSONObject jsonObject = Utils.JSONUtils.getJSONObject(contenu, position);
                    long id_reglement_type = Utils.JSONUtils.getLong(jsonObject, "id_reglement_type");
                    long id_devise = Utils.JSONUtils.getLong(jsonObject, "id_devise");
                    JSONArray denominations = Utils.JSONUtils.getJSONArray(jsonObject, "details");
                    for (int j = 0; j < denominations.length(); j++) {
                        JSONObject detail = Utils.JSONUtils.getJSONObject(denominations, j);
                        // The generic amount comes from "montant" and is rounded HALF_UP to the
                        // currency's decimals; with 2 decimals, "12.345" becomes 12.35.
                        LMBDevise devise = LMBDevise.getByID(id_devise);
                        BigDecimal montant = GetterUtil
                                .getBigDecimal(Utils.JSONUtils.getString(detail, "montant")).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);

                        // Cash lines are read by ajouterDetailEspeces from "monnaie" and "qte"
                        // instead of using montant.
                        if (id_reglement_type == ReglementType.getEspeceEntrantID()) {
                            ajouterDetailEspeces(id_reglement_type, detail, id_devise);
                        } else {
                            // Other payment types are matched by their key value; an id that
                            // matches none of them is skipped.
                            if (id_reglement_type == ReglementType.get(ReglementsTypes.chq_entrant).getKeyValue()) {
                                ajouterDetailCheque(id_devise, id_reglement_type, detail, montant);
                            } else if (id_reglement_type == ReglementType.get(ReglementsTypes.tr_entrant).getKeyValue()) {
                                ajouterDetailTicketRestaurant(id_devise, id_reglement_type, detail, montant);
                            } else if (id_reglement_type == ReglementType.get(ReglementsTypes.tv_entrant).getKeyValue()) {
                                ajouterDetailtTitreVacance(id_devise, id_reglement_type, detail, montant);
                            } else if (id_reglement_type == ReglementType.get(ReglementsTypes.kdo_chq_entrant).getKeyValue()) {
                                ajouterDetailChequeCadeau(id_devise, id_reglement_type, detail, montant);
                            }
                        }
                    }
                }
            }

            // Merges one cash line into the currency's list. A denomination is first added with
            // quantity 0, then its quantity is increased, so lines of 5 x 3 and 5 x 2 end up as a
            // single entry of 5 with quantity 5.
            private void ajouterDetailEspeces(long id_reglement_type, JSONObject detail, long id_devise) {
                LMBDevise devise = LMBDevise.getByID(id_devise);
                BigDecimal montant = GetterUtil
                        .getBigDecimal(Utils.JSONUtils.getString(detail, "monnaie")).setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
                int quantite = Utils.JSONUtils.getInt(detail, "qte");

                if (!details.containsKey(id_devise)) {
                    details.put(id_devise, new ArrayList<>());
                }
                List<ControleReglementElement> currentDevise = details.get(id_devise);
                if (!ControleReglementElement.contains(currentDevise, montant)) {
                    ControleReglementElement.put(currentDevise, montant, 0);
                }
                ControleReglementElement.put(currentDevise, montant, ControleReglementElement.get(currentDevise, montant).getQuantite().intValue() + quantite);
                // Writes the list back under its currency id after the update.
                details.put(id_devise, currentDevise);
            }

            private void ajouterDetailCheque(long id_devise, long id_reglement_type, JSONObject detail, BigDecimal montant) {

            }

            private void ajouterDetailChequeCadeau(long id_devise, long id_reglement_type, JSONObject detail,
                                                   BigDecimal montant) {

            }

            private void ajouterDetailTicketRestaurant(long id_devise, long id_reglement_type, JSONObject detail,
                                                       BigDecimal montant) {

            }

            private void ajouterDetailtTitreVacance(long id_devise, long id_reglement_type, JSONObject detail,
                                                    BigDecimal montant) {

            }

        });
        // The layout is made visible and the selector view added only after its callback is in
        // place.
        layoutApportPrelevement.setVisibility(View.VISIBLE);
        layoutApportPrelevement.addView(viewChoixTypeApportPrelevement.view);

    }

}
