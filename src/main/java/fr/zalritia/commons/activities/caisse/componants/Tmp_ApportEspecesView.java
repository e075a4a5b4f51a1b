/*
 * Extends the cash-count view for a cash drawer deposit or withdrawal. setOperationType
 * reconfigures the inherited layout: it hides the theoretical amount and, for drawer-transfer
 * withdrawals, also the validate button and the print checkbox. For deposits it embeds a type
 * selector. When a type is chosen there, its JSON payload is parsed, cash lines are summed per
 * currency into a map keyed by currency id, and the map is pushed into the inherited coin-and-note
 * selector. Callers then read back the chosen operation type, its infos and whether a report
 * should be printed.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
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

public class Tmp_ApportEspecesView extends Tmp_ControleEspecesView {

    /**
     * Looked up only in setOperationType, so it stays null until that method has run.
     */
    private CustomCheckbox checkboxImpression;

    /**
     * Created with the view so the type and infos getters can be called at any time; in this class
     * createView is called on it only for deposits.
     */
    private OperationDeCaisseScreen.ViewChoixTypeApportPrelevement viewChoixTypeApportPrelevement = new OperationDeCaisseScreen.ViewChoixTypeApportPrelevement();

    public Tmp_ApportEspecesView(Context context, ControleEspecesListener listener) {
        super(context, listener);
    }


    /**
     * Order matters: initToggle first picks the simple or detailed layout, then a deposit's type
     * selector is added, and the validate label is set last. The print checkbox is reset to
     * checked on every call.
     */
    public void setOperationType(TiroirCaisseOperation.TiroirCaisseOperationType type, OperationsDeCaisse.OperationType operationType, LMBVendeur vendeur) {

        // A drawer-to-drawer transfer withdrawal loses its validate button here and its print
        // checkbox below.
        if (type == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
            hideBoutonValider();
        }

        initToggle(operationType);

        if (operationType == OperationsDeCaisse.OperationType.apport) {
            initApportSelectType(operationType, vendeur);
        }

        checkboxImpression = view.findViewById(R.id.checkbox_impression);
        checkboxImpression.setVisibility(type != TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse ? VISIBLE : GONE);
        checkboxImpression.setChecked(true);
        checkboxImpression.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log_User.logToggle(Log_User.Element.CAISSE_CHECK_IMPRESSION, isChecked);
        });

        // The theoretical amount block and the controlled-amount title are hidden for every
        // operation type.
        findViewById(R.id.montant_theo_container).setVisibility(GONE);
        findViewById(R.id.controlled_amt_view_title).setVisibility(GONE);


        // The label uses the deposit text for apport and the withdrawal text for any other
        // operation type.
        TextView validate = findViewById(R.id.fond_de_caisse_validate);
        validate.setVisibility(VISIBLE);
        validate.setText(getResources().getString(operationType == OperationsDeCaisse.OperationType.apport ? R.string.validate_apport : R.string.validate_prelevement));

    }

    public TiroirCaisseOperation.TiroirCaisseOperationType getTiroirCaisseOperationType() {
        return viewChoixTypeApportPrelevement.getType();
    }

    public TiroirCaisseOperation.TiroirCaisseOperationType.Infos getTiroirCaisseOperationInfos() {
        return viewChoixTypeApportPrelevement.getInfos();
    }

    /**
     * Returns false before setOperationType has run, because the checkbox is still null then.
     */
    public boolean getImprimerRapport() {
        return checkboxImpression != null && checkboxImpression.isChecked();
    }

    /**
     * Builds the selector for the given mode and seller, wires its selection callback, then shows
     * the container and appends the selector's view. Each call adds one more view to the
     * container.
     */
    private void initApportSelectType(OperationsDeCaisse.OperationType mode, LMBVendeur vendeur) {
        ViewGroup viewApportPrelevement = (ViewGroup) findViewById(R.id.layoutApportPrelevement);
        viewChoixTypeApportPrelevement.createView(getContext(), mode, vendeur);

        viewChoixTypeApportPrelevement.setOnSelectedApportCaisse(new OperationDeCaisseScreen.ViewChoixTypeApportPrelevement.OnSelectedApportCaisse() {


            // Per-currency cash counts keyed by currency id. The map is rebuilt on each selection,
            // so counts from an earlier choice do not carry over.
            Map<Long, List<ControleReglementElement>> details = new HashMap<>();

            @Override
            public void run(JSONObject data) {
                details = new HashMap<>();


                // Forces the detailed layout before the counts are filled in, whatever state the
                // toggle was in.
                showFondDeCaisseDetaille();
                // The payload has the shape {data: {contenu: [{id_reglement_type, id_devise,
                // details: [...]}]}}. Each details entry carries montant and, for cash, also
                // monnaie and qte.
                data = Utils.JSONUtils.getJSONObject(data, "data");

                JSONArray contenu = Utils.JSONUtils.getJSONArray(data, "contenu");
                for (int i = 0; i < contenu.length(); i++) {
                    JSONObject confData = Utils.JSONUtils.getJSONObject(contenu, i);
                    long id_reglement_type = Utils.JSONUtils.getLong(confData, "id_reglement_type");
                    long id_devise = Utils.JSONUtils.getLong(confData, "id_devise");
                    JSONArray a_details = Utils.JSONUtils.getJSONArray(confData, "details");

                    for (int j = 0; j < a_details.length(); j++) {
                        JSONObject mois = Utils.JSONUtils.getJSONObject(a_details, j);
                        LMBDevise devise = LMBDevise.getByID(id_devise);
                        int decimales = devise.getNbDecimals();
                        // Rounded half-up to the currency's decimal count; for example, with 2
                        // decimals 12.345 becomes 12.35.
                        BigDecimal montant = GetterUtil.getBigDecimal(Utils.JSONUtils.getString(mois,"montant")).setScale(decimales, RoundingMode.HALF_UP);


                        // Dispatches each line on its payment type id. Ids that match none of the
                        // five types are skipped.
                        if (id_reglement_type == ReglementType.getEspeceEntrantID()) {
                            ajouterDetailEspeces(id_reglement_type, mois, id_devise);
                        } else if (id_reglement_type == ReglementType.get(ReglementsTypes.chq_entrant).getKeyValue()) {
                            ajouterDetailCheque(id_devise, id_reglement_type, mois, montant);
                        } else if (id_reglement_type == ReglementType.get(ReglementsTypes.tr_entrant).getKeyValue()) {
                            ajouterDetailTicketRestaurant(id_devise, id_reglement_type, mois, montant);
                        } else if (id_reglement_type == ReglementType.get(ReglementsTypes.tv_entrant).getKeyValue()) {
                            ajouterDetailtTitreVacance(id_devise, id_reglement_type, mois, montant);
                        } else if (id_reglement_type == ReglementType.get(ReglementsTypes.kdo_chq_entrant).getKeyValue()) {
                            ajouterDetailChequeCadeau(id_devise, id_reglement_type, mois, montant);
                        }

                    }
                }
                // Hands the rebuilt map to the selector and redraws it.
                controlePiecesBillets.setDetails(details);
                controlePiecesBillets.refresh();
            }


            // Adds qte to the count already held for this denomination in this currency, creating
            // the currency list and a zero entry the first time either is seen. For example, two
            // lines for the 10.00 note with qte 3 and qte 2 leave a count of 5.
            private void ajouterDetailEspeces(long id_reglement_type, JSONObject json, long devise){
                LMBDevise d =LMBDevise.getByID(devise);
                int decimales = d.getNbDecimals();

                // Rounding the denomination to the currency's scale makes lines sent as 10 and as
                // 10.0 both resolve to 10.00.
                BigDecimal monnaie = GetterUtil.getBigDecimal(Utils.JSONUtils.getString(json, "monnaie")).setScale(decimales, RoundingMode.HALF_UP);
                int quantite = Utils.JSONUtils.getInt(json, "qte");

                if (!details.containsKey(devise)) {
                    details.put(devise, new ArrayList<>());
                }

                List<ControleReglementElement> controlesDetailles = details.get(devise);

                if (!ControleReglementElement.contains(controlesDetailles, monnaie)) {
                    ControleReglementElement.put(controlesDetailles, monnaie, 0);
                }

                ControleReglementElement.put(controlesDetailles, monnaie, ControleReglementElement.get(controlesDetailles, monnaie).getQuantite().intValue() + quantite);
                details.put(devise, controlesDetailles);
            }

            private void ajouterDetailCheque(long id_devise, long id_reglement_type, JSONObject mois, BigDecimal montant){

            }

            private void ajouterDetailTicketRestaurant(long id_devise, long id_reglement_type, JSONObject mois, BigDecimal montant){

            }

            private void ajouterDetailtTitreVacance(long id_devise, long id_reglement_type, JSONObject mois, BigDecimal montant){

            }

            private void ajouterDetailChequeCadeau(long id_devise, long id_reglement_type, JSONObject mois, BigDecimal montant){

            }

        });
        viewApportPrelevement.setVisibility(VISIBLE);
        viewApportPrelevement.addView(viewChoixTypeApportPrelevement.view);
    }

}
