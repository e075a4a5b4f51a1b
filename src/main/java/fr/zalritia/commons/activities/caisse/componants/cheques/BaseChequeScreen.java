/*
 * Builds the cash-closing control screen for one cheque payment type. The constructor inflates the
 * layout and adds one ChequeView for each payment row in the current cash drawer, then computes
 * the count and total. Bank cheques are listed flat. Restaurant and gift cheques are grouped under
 * ChequeCadeauLayout headers, with gift cheques grouped by the operator found from their barcode.
 * Every way of selecting cheques (one row, a whole group or all at once) ends in updateControle,
 * which sums the selected amounts, and getControle turns the same selection into a
 * ControleReglementType.
 */
package fr.zalritia.commons.activities.caisse.componants.cheques;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.caisse.componants.OperationDeCaisseScreen;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.ControleReglement;
import fr.zalritia.core.caisse.ControleReglementType;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Subclasses get the whole screen from this constructor; the chequeType argument only chooses
 * which init method builds the list.
 */
public abstract class BaseChequeScreen extends OperationDeCaisseScreen.ReglementTypeScreen {


    // Prérmet de gérer un type de chèque
    public enum ChequeType{BANCAIRE, CADEAU, RESTAURANT}

    /**
     * Holds every ChequeView on the screen, whatever group it sits in; the totals and getControle
     * read only this list.
     */
    protected List<ChequeView> cheques = new ArrayList<>();
    /**
     * Gift cheques keyed by operator; only initChequeCadeau fills this map.
     */
    protected HashMap<ReglementChequeCadeau.Operateurs, ArrayList<ChequeView>> chequesMap = new HashMap<>();
    /**
     * Cheques shown under the "divers" header: all restaurant cheques, or the gift cheques whose
     * barcode matched no operator.
     */
    protected List<ChequeView> divers = new ArrayList<>();
    /**
     * Group headers in display order; it stays empty for bank cheques, so select-all then only
     * touches the rows.
     */
    protected List<ChequeCadeauLayout> chequeLayouts = new ArrayList<>();
    protected boolean isInit = true;
    protected long idReglementType;
    protected TextView txtTitreMontantControle;
    protected TextView btnToutSelectionner;
    protected ViewGroup containerCheques;

    /**
     * The steps run in a fixed order: views are looked up before the init method adds children to
     * containerCheques, and updateControle runs last so the count and total show zero for the
     * freshly built, all-unselected list.
     */
    public BaseChequeScreen(LayoutInflater inflater, long idReglementType, ChequeType chequeType) {
        super(inflater);
        // Type de règlement
        this.idReglementType = idReglementType;
        // Vue
        view = inflater.inflate(R.layout.fermeture_caisse_controle_cheques, null, false);
        // Views
        txtTitreMontantControle = view.findViewById(R.id.txtTitreMontantControle);
        btnToutSelectionner = view.findViewById(R.id.btnToutSelectionner);
        btnToutSelectionner.setOnClickListener(new PerformedClickListener(Log_User.Element.CAISSE_CONTROLE_CHEQUE_SELECT_ALL) {
            @Override
            public void performClick(View v) {
                onClickToutSelectionner();
            }
        });
        DisplayUtils.addRippleEffect(btnToutSelectionner);
        containerCheques = view.findViewById(R.id.containerCheques);
        // Cleared so that the container holds only the rows or groups added by the init method
        // below.
        containerCheques.removeAllViews();
        // Analyse des chèques
        if(chequeType == ChequeType.BANCAIRE){
            initChequeBancaire();
        }else if (chequeType == ChequeType.RESTAURANT){
            initChequeRestaurant();
        }else{
            initChequeCadeau();
        }
        updateControle();
    }

    /**
     * Adds each bank cheque straight to containerCheques and keeps the click listener set by the
     * ChequeView constructor; the counter gives content descriptions such as "cheque_item_0",
     * "cheque_item_1".
     */
    protected void initChequeBancaire() {
        int counter = 0;
        List<LMBReglements> reglements = getReglements(idReglementType);
        for (LMBReglements reglement : reglements){
            ChequeView chequeView = new ChequeView(reglement);
            chequeView.getView().setContentDescription("cheque_item_" + counter);
            containerCheques.addView(chequeView.getView());
            cheques.add(chequeView);
            counter ++;
        }
    }

    protected void initChequeRestaurant() {
        int counter = 0;
        List<LMBReglements> reglements = getReglements(idReglementType);
        for (LMBReglements reglement : reglements){
            ChequeView chequeView = new ChequeView(reglement);
            chequeView.getView().setContentDescription("cheque_item_" + counter);
            // The not-filled-in string is passed as the fallback value for a missing
            // code_barre_ticket entry.
            String barcode = GetterUtil.getString(reglement.getInfosSupp(), "code_barre_ticket", chequeView.getView().getContext().getString(R.string.non_renseigne_masc));
            chequeView.setLibOperator(chequeView.getView().getContext().getString(R.string.divers));
            chequeView.setBarCode(barcode);
            divers.add(chequeView);
            cheques.add(chequeView);
            counter++;
        }
        // Restaurant cheques are never added to containerCheques themselves; the single divers
        // layout adds them to its own container, and no header is built when there are no cheques.
        if(divers.size() > 0){
            ChequeCadeauLayout layout = new ChequeCadeauLayout(CommonsCore.getResourceString(inflater.getContext(), R.string.config_pref_divers), divers, inflater);
            chequeLayouts.add(layout);
            containerCheques.addView(layout.getView());
        }
    }

    /**
     * A cheque whose barcode gives a null operator goes to divers and keeps an empty operator
     * label and barcode.
     */
    protected void initChequeCadeau() {
        int counter = 0;
        List<LMBReglements> reglements = getReglements(idReglementType);
        for (LMBReglements reglement : reglements){
            ChequeView chequeView = new ChequeView(reglement);
            chequeView.getView().setContentDescription("cheque_item_" + counter);
            counter++;
            String barcode = GetterUtil.getString(reglement.getInfosSupp(), "code_barre_ticket");
            ReglementChequeCadeau.Operateurs op = ReglementChequeCadeau.getOperateur(barcode);
            if(op != null){
                chequeView.setLibOperator(op.getLib());
                chequeView.setBarCode(barcode);
                ArrayList<ChequeView> chequePresents = chequesMap.get(op);
                if(chequePresents == null ){
                    ArrayList<ChequeView> newCheques = new ArrayList<>();
                    newCheques.add(chequeView);
                    chequesMap.put(op, newCheques);
                }else{
                    chequePresents.add(chequeView);
                }
            }
            else{
                divers.add(chequeView);
            }
            cheques.add(chequeView);
        }
        // One header is built per operator, in HashMap iteration order, which need not follow the
        // order of the payments; the local cheques list here shadows the field.
        for(Map.Entry<ReglementChequeCadeau.Operateurs, ArrayList<ChequeView>> entry : chequesMap.entrySet()){
            ReglementChequeCadeau.Operateurs op = entry.getKey();
            List<ChequeView> cheques = entry.getValue();
            ChequeCadeauLayout layout = new ChequeCadeauLayout(op.name(), cheques, inflater);
            chequeLayouts.add(layout);
            containerCheques.addView(layout.getView());
        }
        // The divers group is always added after the operator groups.
        if(divers.size() > 0){
            ChequeCadeauLayout layout = new ChequeCadeauLayout(CommonsCore.getResourceString(inflater.getContext(), R.string.config_pref_divers), divers, inflater);
            chequeLayouts.add(layout);
            containerCheques.addView(layout.getView());
        }
    }

    /**
     * Recomputes from scratch on each call, so it can follow any change of selection without
     * keeping a running sum.
     */
    public void updateControle(){
        List<BigDecimal> montants = new ArrayList<>();
        for (ChequeView chequeView : cheques){
            if(chequeView.isSelected()){
                montants.add(chequeView.getMontant());
            }
        }
        update(montants, (TextView) view.findViewById(R.id.txtMontantControle), (TextView) view.findViewById(R.id.txtNombreControle));
    }

    /**
     * Example: selected amounts 12.50 and 30.00 give a count of "2" and a total of 42.50 formatted
     * by LMBPriceDisplay; an empty list gives "0" and a zero total.
     */
    public void update(List<BigDecimal> montants, TextView txtTotal, TextView txtComptage){
        txtComptage.setText(String.valueOf(montants.size()));
        BigDecimal montantTotalControle = BigDecimal.ZERO;
        for(BigDecimal montant : montants){
            montantTotalControle = montantTotalControle.add(montant);
        }
        txtTotal.setText(LMBPriceDisplay.getDisplayablePrice(montantTotalControle, true));
    }

    /**
     * Only selects and never clears; rows use setSelected, which skips the per-row refresh, and a
     * single updateControle runs at the end.
     */
    protected void onClickToutSelectionner(){
        for (ChequeView chequeView : cheques){
            chequeView.setSelected(true);
        }
        for (ChequeCadeauLayout layout : chequeLayouts){
            layout.setSelected(true);
        }
        updateControle();
    }

    protected void onClickValidate(){

    }

    @Override
    public ControleReglementType getControle(){
        ControleReglementType controleCheque = new ControleReglementType(idReglementType);
        for (ChequeView chequeView : cheques){
            if(chequeView.isSelected()){
                try {
                    Log_Dev.caisse.d(getClass(), "onClickValider", "Ajout d'un reglement dans le controle de cheque : uuid reglement " + chequeView.getUuidReglement());
                    controleCheque.addReglement(chequeView.getUuidReglement(), chequeView.getReglementID(), idReglementType,
                            chequeView.getMontant(), chequeView.getDeviseID(), chequeView.barCode, chequeView.getLibOperator());
                } catch (ControleDeCaisse.NoEspecesException e) {
                    Log_Dev.caisse.w(getClass(), "onClickValider", "Erreur :  "+ e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return controleCheque;
    }

    /**
     * One selectable row for a payment. It owns its inflated view and its selected flag, and it
     * calls the outer screen's updateControle on each change, so it can only be created through an
     * instance of the screen.
     */
    public class ChequeView{

        private long idDevise;
        private long idReglement;
        private BigDecimal montant;
        private View view;
        private boolean selected = false;
        private String uuidReglement;
        /**
         * The operator label and barcode stay empty unless the gift or restaurant init method sets
         * them; getControle passes them on unchanged.
         */
        private String libOperator = "";
        private String barCode = "";

        /**
         * Base constructor used by the other two: idReglement stays -1 until a calling constructor
         * sets it, the designation shows the cash float label, and the row starts unselected.
         */
        public ChequeView(long idDevise, BigDecimal montant){
            this.montant = montant;
            this.idDevise = idDevise;
            this.idReglement = -1;
            view = inflater.inflate(R.layout.fermeture_caisse_controle_cheques_item, null, false);
            TextView txtMontant = (TextView) view.findViewById(R.id.txtMontant);
            txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant, LMBDevise.getByID(idDevise)));
            final TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            txtDesignation.setText(R.string.fond_caisse);
            setSelected(false);
            // Default toggle for a row; ChequeCadeauLayout replaces this listener for grouped
            // rows.
            view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    if(!selected){
                        Log_User.logClick(Log_User.Element.CAISSE_CLICK_ADD_CHEQUE, montant, txtDesignation.getText());
                    }else{
                        Log_User.logClick(Log_User.Element.CAISSE_CLICK_REMOVE_CHEQUE, montant, txtDesignation.getText());
                    }
                    // The designation is set before the flag flips, because both lines read the
                    // old value of selected.
                    txtDesignation.setSelected(!selected);
                    setSelected(!selected);
                    updateControle();
                }
            });
            DisplayUtils.addRippleEffect(R.color.gris_clair, view);
        }

        /**
         * Construit la vue d'un chèque à partir d'un règlement de la base de données
         */

        public ChequeView(LMBReglements reglement){
            this(reglement.getIdDevise(), reglement.getMontantDevise());
            uuidReglement = reglement.getUUID();
            idReglement = reglement.getKeyValue();
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            JSONObject jsonObject = reglement.getInfosSupp();
            // The designation joins every non-blank value of infosSupp, each followed by a space,
            // in key iteration order: values "A" and "B" give "A B ". With no such value, the
            // not-filled-in string is shown.
            Iterator<String> cles = jsonObject.keys();
            String infoSupp = "";
            while (cles.hasNext()){
                String cle = cles.next();
                Object value = Utils.JSONUtils.get(jsonObject, cle);
                if(value != null && StringUtils.isNotBlank(String.valueOf(value))){
                    infoSupp += value + " ";
                }
            }
            txtDesignation.setText(StringUtils.isBlank(infoSupp) ? CommonsCore.getResourceString(view.getContext(), R.string.non_renseigne_masc) : infoSupp);
        }

        /**
         *  Construit la vue d'un chèque à partir de l'objet ControleReglement
         */

        public ChequeView(ControleReglement controleReglement){
            // Here the designation is only the stored barcode, or the not-filled-in string when
            // the barcode is blank.
            this(controleReglement.getDeviseID(), controleReglement.getMontant());
            uuidReglement = controleReglement.getUuidReglement();
            idReglement = controleReglement.getIdReglement();
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            String infoSupp = controleReglement.getCodeBarreReglement();
            txtDesignation.setText(StringUtils.isBlank(infoSupp) ? CommonsCore.getResourceString(view.getContext(), R.string.non_renseigne_masc) : infoSupp);
        }

        /**
         * Same as setSelected plus a refresh of the count and total; used when a single row
         * changes.
         */
        public void setSelectedWithUpdate(boolean selected){
            this.selected = selected;
            view.findViewById(R.id.imgSelected).setVisibility(this.selected ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.imgNotSelected).setVisibility(this.selected ? View.GONE : View.VISIBLE);
            updateControle();
        }

        /**
         * Updates only the flag and icons; callers that change many rows call updateControle once
         * afterwards.
         */
        public void setSelected(boolean selected){
            this.selected = selected;
            view.findViewById(R.id.imgSelected).setVisibility(this.selected ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.imgNotSelected).setVisibility(this.selected ? View.GONE : View.VISIBLE);
        }

        public boolean isSelected(){
            return selected;
        }

        public BigDecimal getMontant(){
            return this.montant;
        }

        public View getView(){
            return this.view;
        }

        public long getDeviseID(){
            return this.idDevise;
        }

        public long getReglementID(){
            return idReglement;
        }

        public String getUuidReglement(){
            return uuidReglement;
        }

        public String getBarCode() {
            return barCode;
        }

        public void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        public void setLibOperator(String lib){
            libOperator = lib;
        }

        public String getLibOperator(){
            return libOperator;
        }
    }

    /**
     * Récupère les règlements du tiroir caisse courant pour un type de règlement donné
     */

    public static List<LMBReglements> getReglements(long idTypeCheque){
        // Récupération des chèques pour la session
        List<LMBReglements> lmbReglements = new ArrayList<LMBReglements>();
        // Works in two steps: it reads the ids for this payment type in the current cash drawer,
        // then loads the matching payment rows through an IN list.
        List<Long> x = QueryExecutor.rawSelectLongs("SELECT id_reglement FROM tiroir_caisses_contenu WHERE id_tiroir_caisse = " + TerminalCaisseHolder.getInstance().getTiroirCaisse().getKeyValue() + " AND id_reglement_type = " + idTypeCheque);
        // Skipping the second query when no id is found avoids an empty IN (), and the method then
        // returns an empty list. Example: ids 4 and 9 build "IN (4,9)".
        if(!x.isEmpty()){
            String where = StringUtils.join(x, ",");
            lmbReglements = UIFront.getListOf(LMBReglements.class, "SELECT * FROM reglements WHERE id_reglement IN ("+where+")");
        }
        return lmbReglements;
    }

}
