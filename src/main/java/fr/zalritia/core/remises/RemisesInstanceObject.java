/*
 * Holds the discounts of a document or of a line, grouped by application level, and recomputes
 * their amounts. refresh walks the levels in a fixed order, and each level's AlgoRemise runs on
 * the amount left after the earlier levels. At the first level that does not manage quantity, the
 * base switches from unit price to price × quantity. Each applied discount gets its TTC/HT split
 * from generateDetailsApplication, using the VAT ratios the subclass supplies. Subclasses also
 * supply the base amount, quantity, calculation mode and two callbacks: Doc spreads each global
 * discount over its lines, and Ligne pushes the final totals back to its line. The state is
 * written to JSON under each level's lib key.
 */
package fr.zalritia.core.remises;

import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemisesInstanceObject extends DetailObject {

    private static final int CURRENT_DETAIL_REMISE_VERSION = 3;

    /**
     * The order matters: each level discounts what the previous levels left, so a ligne discount
     * applies to a price already reduced by unitaire discounts.
     */
    private static final RemiseInstanceType[] orderedInstances = new RemiseInstanceType[]{
            RemiseInstanceType.unitaire,
            RemiseInstanceType.ligne,
            RemiseInstanceType.multilignes,
            RemiseInstanceType.globale,
    };
    /**
     * Only levels present in this map are processed by refresh, written to JSON or reported by the
     * per-level getters; an absent level reads as zero or as an empty list.
     */
    private HashMap<RemiseInstanceType, RemisesInstances> remisesMap;
    private List<RemiseInstanceType> managedRemises;
    /**
     * Totals for the whole object; they stay at zero until refresh replaces them.
     */
    private RemiseApplicationDetails details = new RemiseApplicationDetails(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);

    /**
     * Creates an empty entry for each managed level, so refresh processes those levels even before
     * any discount is added. getManagedInstanceType runs here, before the subclass constructor
     * body, so an override must not depend on subclass fields; both overrides shown return
     * constant lists.
     */
    public RemisesInstanceObject() {
        remisesMap = new HashMap<>();
        managedRemises = getManagedInstanceType();
        for (RemiseInstanceType managedRemise : managedRemises) {
            remisesMap.put(managedRemise, new RemisesInstances());
        }
    }

    /**
     * Unlike the no-arg constructor, this one creates no empty level entries; remisesMap is built
     * in initDatasForVersion from the keys found in the JSON.
     */
    protected RemisesInstanceObject(JSONObject jsonObject) {
        super(jsonObject);
        managedRemises = getManagedInstanceType();
    }

    @Override
    protected void initDatasForVersion(JSONObject jsonObject, int version){
        super.initDatasForVersion(jsonObject, version);
        this.details = new RemiseApplicationDetails(jsonObject);
        remisesMap = new HashMap<>();
        // Every level type is checked, not only the managed ones, so a stored level outside
        // getManagedInstanceType is still restored and later refreshed.
        for (RemiseInstanceType value : RemiseInstanceType.values()) {
            if(jsonObject.has(value.lib)){
                remisesMap.put(value, new RemisesInstances(GetterUtil.getJsonArray(jsonObject, value.lib), version));
            }
        }
    }

    public abstract List<RemiseInstanceType> getManagedInstanceType();

    protected abstract LMDocument.MODE_CALCUL getMode();

    protected abstract BigDecimal getObjectAmt();

    protected abstract BigDecimal getQte();

    protected abstract String getLibObject();

    protected abstract HashMap<LMBTaxe, BigDecimal> getTvaRatios();

    public abstract void onRemiseApplied(RemiseInstanceType type, Remise remise);

    public abstract void onRemisesApplied(RemisesInstanceObject root);

    public BigDecimal getMontantApplique(){
        return details.getMontantApplique();
    }

    public BigDecimal getMontantTTC(){
        return details.getMontantTTC();
    }

    /**
     * Unlike getMontantTTC, this sums each discount's own applied amount across all levels,
     * leaving out discounts whose origin is REMISE_AM.
     */
    public BigDecimal getMontantTTCWithoutAM(){
        BigDecimal result = BigDecimal.ZERO;
        for (Map.Entry<RemiseInstanceType, RemisesInstances> remiseInstanceTypeRemisesInstancesEntry : remisesMap.entrySet()) {
            for (Remise remise : remiseInstanceTypeRemisesInstancesEntry.getValue().getRemises()) {
                if(remise.origine == Remise.Origine.REMISE_AM){
                    continue;
                }
                result = result.add(remise.getMontantApplique());
            }
        }
        return result;
    }

    public BigDecimal getMontantHT(){
        return details.getMontantHT();
    }

    public BigDecimal getMontantUnitaireTTC(){
        return details.getMontantUnitaireTTC();
    }

    /**
     * Per-level values come from the details set on that level by the last refresh.
     */
    public BigDecimal getMontantApplique(RemiseInstanceType instance){
        if(remisesMap.containsKey(instance)) {
            return remisesMap.get(instance).getMontantApplique();
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getMontantTTC(RemiseInstanceType instance){
        if(remisesMap.containsKey(instance)) {
            return remisesMap.get(instance).getMontantTTC();
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getMontantHT(RemiseInstanceType instance){
        if(remisesMap.containsKey(instance)) {
            return remisesMap.get(instance).getMontantHT();
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getMontantUnitaireTTC(RemiseInstanceType instance){
        if(remisesMap.containsKey(instance)) {
            return remisesMap.get(instance).getMontantUnitaireTTC();
        }
        return BigDecimal.ZERO;
    }

    /**
     * Creates the level on demand. The put is needed when the entry is new. Nothing is recomputed
     * here, so amounts stay stale until refresh runs.
     */
    public void addRemise(RemiseInstanceType instanceType, Remise remise){
        RemisesInstances remisesInstances;
        if(remisesMap.containsKey(instanceType)){
            remisesInstances = remisesMap.get(instanceType);
        } else {
            remisesInstances = new RemisesInstances();
        }
        remisesInstances.addRemise(remise);
        remisesMap.put(instanceType, remisesInstances);
    }

    public void removeRemise(RemiseInstanceType instanceType, Remise remise){
        if(remisesMap.containsKey(instanceType)){
            remisesMap.get(instanceType).removeRemise(remise);
        }
    }

    public void removeRemises(RemiseInstanceType instanceType, Remise.Origine origine){
        if(remisesMap.containsKey(instanceType)){
            remisesMap.get(instanceType).removeRemises(origine);
        }
    }

    /**
     * Each listed level removes at most its first isSameAs match; levels that are absent are
     * skipped.
     */
    public void removeRemise(List<RemiseInstanceType> instanceTypes, Remise remise){
        for (RemiseInstanceType instanceType : instanceTypes) {
            if(remisesMap.containsKey(instanceType)){
                remisesMap.get(instanceType).removeRemise(remise);
            }
        }
    }

    /**
     * Only instances of Remise.RemiseAM survive in each listed level.
     */
    public void removeAllNonAMRemises(List<RemiseInstanceType> instanceTypes) {
        for (RemiseInstanceType instanceType : instanceTypes) {
            RemisesInstances remisesInstances = remisesMap.get(instanceType);
            if(remisesInstances != null) {
                remisesInstances.removeNonAMRemises();
            }
        }
    }

    /**
     * Unlike addRemise, this appends without replacing entries that are isSameAs the new ones, so
     * duplicates can accumulate.
     */
    public void addRemises(RemiseInstanceType instanceType, List<Remise> remises){
        RemisesInstances remisesInstances;
        if(remisesMap.containsKey(instanceType)){
            remisesInstances = remisesMap.get(instanceType);
        } else {
            remisesInstances = new RemisesInstances();
        }
        remisesInstances.addRemises(remises);
        remisesMap.put(instanceType, remisesInstances);
    }

    /**
     * The given list is stored by reference, so later changes to the caller's list show up in this
     * level.
     */
    public void setRemises(RemiseInstanceType instanceType, List<Remise> remises){
        remisesMap.put(instanceType, new RemisesInstances(remises));
    }

    /**
     * Results are concatenated in argument order; a level passed twice contributes its discounts
     * twice.
     */
    public List<Remise> getRemises(RemiseInstanceType...instanceTypes){
        List<Remise> remises = new ArrayList<>();
        for (RemiseInstanceType instanceType : instanceTypes) {
            if(remisesMap.containsKey(instanceType)) {
                remises.addAll(remisesMap.get(instanceType).getRemises());
            }
        }
        return remises;
    }

    /**
     * For an existing level this returns the stored list itself, so changes made by the caller
     * alter the level. For an absent level it returns a throwaway empty list, and adding to that
     * list does not create the level.
     */
    public List<Remise> getRemises(RemiseInstanceType instanceType){
        RemisesInstances remisesInstances;
        if(remisesMap.containsKey(instanceType)){
            remisesInstances = remisesMap.get(instanceType);
        } else {
            remisesInstances = new RemisesInstances();
        }
        return remisesInstances.getRemises();
    }

    /**
     * Returns a new list filtered on getRaison, so removing items from it leaves the level
     * unchanged.
     */
    public List<Remise> getRemises(RemiseInstanceType instanceType, Remise.Origine origine){
        RemisesInstances remisesInstances;
        if(remisesMap.containsKey(instanceType)){
            remisesInstances = remisesMap.get(instanceType);
        } else {
            remisesInstances = new RemisesInstances();
        }
        return remisesInstances.getRemises(origine);
    }

    public boolean haveRemise(RemiseInstanceType instanceType){
        return remisesMap.containsKey(instanceType) && !remisesMap.get(instanceType).isEmpty();
    }

    public boolean isEmpty(){
        for (Map.Entry<RemiseInstanceType, RemisesInstances> entry : remisesMap.entrySet()) {
            if(!entry.getValue().isEmpty()){
                return false;
            }
        }
        return true;
    }

    public boolean hasSameRemises(RemiseInstanceType instanceType, List<Remise> remises){
        return hasSameRemises(instanceType, remises, false);
    }

    /**
     * When the given list is empty or the level is absent, the result is true only if both the
     * given list and the stored level are empty. Otherwise the comparison is delegated to
     * RemisesInstances.hasSameRemises.
     */
    public boolean hasSameRemises(RemiseInstanceType instanceType, List<Remise> remises, boolean strict){
        if(remises.isEmpty() || !remisesMap.containsKey(instanceType)) {
            if(!remises.isEmpty()){
                return false;
            } else {
                if(!getRemises(instanceType).isEmpty()){
                    return false;
                }
            }
            return true;
        }
        return remisesMap.get(instanceType).hasSameRemises(remises,strict);
    }

    /**
     * A shallow copy: a new list holding the same Remise objects.
     */
    public List<Remise> duplicate(RemiseInstanceType instanceType) {
        if(remisesMap.containsKey(instanceType)) {
            return remisesMap.get(instanceType).duplicate();
        }
        return new ArrayList<>();
    }

    public void refresh() {
        refresh(RemiseInstanceType.unitaire);
    }

    /**
     * Recomputes every level in orderedInstances order. Example for a line at 10.00 × 3 where
     * unitaire manages quantity and ligne does not: a unitaire discount of 1.00 leaves 9.00; at
     * ligne the base becomes 27.00; and montantApplique equals 3.00 plus whatever the ligne level
     * removes.
     */
    public void refresh(RemiseInstanceType finalCurrentInstanceType) {
        BigDecimal qte = getQte();
        BigDecimal objectAmt = getObjectAmt();
        BigDecimal montantPrixQte = objectAmt;
        BigDecimal montantApplique = BigDecimal.ZERO;
        // Ensures the quantity multiplication happens at most once, even when several later levels
        // also do not manage quantity.
        boolean prix_qte_applique = false;

        HashMap<LMBTaxe, BigDecimal> ratios = getTvaRatios();

        for(int i=0; i < orderedInstances.length ; i++){
            RemiseInstanceType currentInstanceType = orderedInstances[i];
            RemisesInstances remisesInstance = remisesMap.get(currentInstanceType);
            if(remisesInstance == null){
                continue;
            }
            // Once a type that does not manage quantity is reached, switch from unit price to price * quantity
            if(!currentInstanceType.manageQte && !prix_qte_applique) {
                // Rounded HALF_DOWN to the currency's number of decimals before the level's
                // discounts are applied.
                montantPrixQte = Arrondis.multiply(qte, montantPrixQte).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
                prix_qte_applique = true;
            }
            // True only for levels this subclass manages; for Doc that is globale alone.
            boolean applyQte = getManagedInstanceType().contains(currentInstanceType);
            // Called once for each applied discount. Quantity-managed levels scale by qte and the
            // others by one, then the subclass is notified; Doc uses this to spread the discount
            // over its lines.
            AlgoRemise algoRemise = new AlgoRemise(montantPrixQte, remisesInstance.getRemises(), qte, applyQte, (remise, tempMontant) -> {
                remise.setRemiseApplicationDetails(
                        generateDetailsApplication(
                                tempMontant,
                                currentInstanceType.manageQte ? qte : BigDecimal.ONE,
                                ratios
                        )
                );
                onRemiseApplied(currentInstanceType, remise);
            });
            Pair<RemiseApplicationDetails, BigDecimal> result = algoRemise.execute();
            remisesInstance.setRemiseApplicationDetails(result.first);
            // The next level starts from the amount left after this one.
            montantPrixQte = montantPrixQte.subtract(result.second);
            // A unitaire result is per unit, so it is multiplied by qte; the other levels already
            // report a total.
            montantApplique = montantApplique.add((currentInstanceType == RemiseInstanceType.unitaire ? result.second.multiply(qte) : result.second));
        }

        // Quantity one is used because montantApplique already covers all units.
        this.details = generateDetailsApplication(new TempMontant(objectAmt, montantApplique), BigDecimal.ONE, ratios);

        // Runs last so the subclass sees the final totals.
        this.onRemisesApplied(this);
    }

    /**
     * Scales the amount by qte and treats the product as being in the document's mode. For each
     * tax with a non-zero ratio, it divides the amount by the ratio and converts the result to the
     * other mode, then sums the pieces. With Ligne's single ratio of 1 in TTC mode, 12.00 gives
     * montantTTC 12.00 and montantHT equal to the HT of 12.00 at the line's tax.
     */
    private RemiseApplicationDetails generateDetailsApplication(TempMontant tempMontant, BigDecimal qte, HashMap<LMBTaxe, BigDecimal> ratios) {
        BigDecimal montantRemiseUnknownTva = BigDecimal.ZERO;
        BigDecimal montantRemiseTTC = Arrondis.multiply(tempMontant.remiseAmt, qte);

        for (Iterator<Map.Entry<LMBTaxe, BigDecimal>> it = ratios.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<LMBTaxe, BigDecimal> entry = it.next();
            LMBTaxe tva = entry.getKey();
            BigDecimal ratio = entry.getValue();
            // Null or zero ratios are skipped, which also prevents a division by zero.
            if (ratio == null || ratio.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            BigDecimal montantBase = Arrondis.divide(montantRemiseTTC, ratio, DeviseHolder.getNbDeviseDecimals());
            montantRemiseUnknownTva = montantRemiseUnknownTva.add(convert(montantBase, tva));
        }

        RemiseApplicationDetails details = new RemiseApplicationDetails(tempMontant.montantApplique);

        // The side matching the mode is this rounded amount (HALF_UP); the other side is the
        // converted sum. Unit values divide each side by qte and then rescale.
        BigDecimal scaled = montantRemiseTTC.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
        details.montantTTC = (getMode() == LMDocument.MODE_CALCUL.TTC ? scaled : montantRemiseUnknownTva);
        details.montantHT = (getMode() == LMDocument.MODE_CALCUL.TTC ? montantRemiseUnknownTva : scaled);
        details.montantUnitaireTTC = Arrondis.getCorrectScaledValue(Arrondis.divide((getMode() == LMDocument.MODE_CALCUL.TTC ? scaled : montantRemiseUnknownTva), qte), DeviseHolder.getNbDeviseDecimals());
        details.montantUnitaireHT = Arrondis.getCorrectScaledValue(Arrondis.divide((getMode() != LMDocument.MODE_CALCUL.TTC ? scaled : montantRemiseUnknownTva), qte), DeviseHolder.getNbDeviseDecimals());

        return details;
    }

    private BigDecimal convert(BigDecimal montant, LMBTaxe tva) {
        // Converts in the direction opposite to the mode: TTC mode yields HT, and any other mode
        // yields TTC.
        return (getMode() == LMDocument.MODE_CALCUL.TTC ? Maths.getHTOf(montant, tva) : Maths.getTTCOf(montant, tva));
    }

    @Override
    public JSONObject toJson(){
        JSONObject jsonObjectCoeff = super.toJson();
        details.updateJSON(jsonObjectCoeff);
        for (Map.Entry<RemiseInstanceType, RemisesInstances> entry : remisesMap.entrySet()) {
            try {
                jsonObjectCoeff.put(entry.getKey().lib, entry.getValue().toJSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObjectCoeff;
    }

    /**
     * Discounts for a whole document, on the globale level only. Quantity is always one, and VAT
     * ratios come from the document.
     */
    public static class Doc extends RemisesInstanceObject {

        private LMDocument doc;

        public Doc(LMDocument doc) {
            this.doc = doc;
        }

        protected Doc(LMDocument doc, JSONObject jsonObject) {
            super(jsonObject);
            this.doc = doc;
        }

        @Override
        public List<RemiseInstanceType> getManagedInstanceType() {
            return new ArrayList<>(Collections.singletonList(RemiseInstanceType.globale));
        }

        @Override
        protected String getLibObject() {
            return CommonsCore.getContext().getString(R.string.vente_, doc.getKeyValue()) ;
        }

        /**
         * Lines with zero or negative quantity are excluded; a null content list gives zero.
         */
        @Override
        protected BigDecimal getObjectAmt() {
            BigDecimal amt = BigDecimal.ZERO;
            List<LMBDocLineStandard> contentList = doc.getContentList();
            if (contentList != null) {
                for (LMBDocLineStandard ligne : contentList) {
                    if (ligne.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                        amt = amt.add((doc.getModeCalcul() == LMDocument.MODE_CALCUL.TTC ? ligne.getMontantTtc() : ligne.getMontantHt()));
                    }
                }
            }
            return amt;
        }

        @Override
        protected LMDocument.MODE_CALCUL getMode() {
            return doc.getModeCalcul();
        }

        @Override
        protected BigDecimal getQte() {
            return BigDecimal.ONE;
        }

        @Override
        protected HashMap<LMBTaxe, BigDecimal> getTvaRatios() {
            return Maths.getTVARatios(doc);
        }

        /**
         * Splits the discount's TTC amount across the lines with positive quantity, in proportion
         * to line TTC over the document amount. The last positive line takes the remainder, so the
         * shares always add up to the total despite rounding. For example, a 10.00 discount with a
         * first-line ratio of 0.3333333333 gives 3.33, and the last line gets 6.67. Lines whose
         * quantity is not positive lose this discount.
         */
        @Override
        public void onRemiseApplied(RemiseInstanceType type, Remise remise) {
            BigDecimal montantRestant = remise.getMontantTTC();
            List<LMBDocLineStandard> contentList = doc.getContentList();
            BigDecimal montantApplique = BigDecimal.ZERO;

            // Spread the global discount over the lines, the last line takes the remainder
            for (int i = 0; i < contentList.size(); i++) {
                LMBDocLineStandard ligne = contentList.get(i);
                if (ligne.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                    ligne.removeRemise(RemiseInstanceType.globale, remise);
                    continue;
                }
                // Each line stores its own copy, so per-line details do not overwrite the
                // document-level discount.
                Remise remiseToStore = remise.getCopie();
                BigDecimal montantApplicable;
                if (isLastPositiveLine(contentList, i)) {
                    montantApplicable = montantRestant;
                } else {
                    BigDecimal montantLigne = ligne.getMontantTtc();
                    BigDecimal montantVente = doc.getMontantWithGlobales(false, true);

                    BigDecimal ratio = Arrondis.divide(montantLigne, montantVente, 10);
                    // The ratio is kept to 10 decimals, then the share is rounded HALF_DOWN to
                    // currency decimals.
                    montantApplicable = Arrondis.multiply(ratio, remise.getMontantTTC()).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
                }

                // An amount-type discount is rewritten as the line's share per unit: for example,
                // 6.00 over quantity 3 becomes 2.00.
                if(remiseToStore.getType() == Remise.Type.MONTANT){
                    remiseToStore.setValue(Arrondis.divide(montantApplicable, ligne.getQuantity()));
                }

                montantRestant = montantRestant.subtract(montantApplicable).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
                // The HT share uses the line's article tax. The HT shares are summed and written
                // back to the document discount after the loop.
                BigDecimal montantApplicableHT = Maths.getHTOf(montantApplicable, ligne.getArticleTva());
                montantApplique = Arrondis.add(montantApplique, montantApplicableHT);

                remiseToStore.setRemiseApplicationDetails(new RemiseApplicationDetails(remise.getMontantTTC(), montantApplicable, montantApplicableHT, Arrondis.divide(montantApplicable, ligne.getQuantity()), Arrondis.divide(montantApplicableHT, ligne.getQuantity())));
                ligne.addRemise(RemiseInstanceType.globale, remiseToStore);
            }
            remise.updateMontantHT(montantApplique);
        }

        /**
         * True when no later line has positive quantity; it is checked again for each line.
         */
        private static boolean isLastPositiveLine(List<LMBDocLineStandard> contentList, int index) {
            for (int j = index + 1; j < contentList.size(); j++) {
                if (contentList.get(j).getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Runs refresh right after loading, so amounts come from the current document rather than
         * from stored figures; this also spreads the global discounts onto the lines again.
         */
        public static RemisesInstanceObject.Doc fromJSON(LMDocument doc, JSONObject jObj) {
            RemisesInstanceObject.Doc docRemisesInstanceObject = new Doc(doc, jObj);
            docRemisesInstanceObject.refresh();
            return docRemisesInstanceObject;
        }

        @Override
        public void onRemisesApplied(RemisesInstanceObject root) {
            //Do nothing...
        }
    }

    /**
     * Discounts for one line, on the unitaire and ligne levels, computed from the unit price and
     * the line quantity.
     */
    public static class Ligne extends RemisesInstanceObject {

        private LMBDocLineStandard line;

        public Ligne(LMBDocLineStandard line) {
            this.line = line;
        }

        protected Ligne(LMBDocLineStandard line, JSONObject jsonObject) {
            super(jsonObject);
            this.line = line;
        }

        @Override
        public List<RemiseInstanceType> getManagedInstanceType() {
            return new ArrayList<RemiseInstanceType>(Arrays.asList(RemiseInstanceType.unitaire, RemiseInstanceType.ligne));
        }

        @Override
        protected String getLibObject() {
            return line.getLibelle();
        }

        @Override
        protected BigDecimal getObjectAmt() {
            // Returns the unit price, so refresh multiplies by quantity once it reaches a level
            // that does not manage quantity.
            return getMode() == LMDocument.MODE_CALCUL.TTC ? line.getPuTtc() : line.getPuHt();
        }

        @Override
        protected LMDocument.MODE_CALCUL getMode() {
            return line.getMode();
        }

        @Override
        protected BigDecimal getQte() {
            return line.getQuantity();
        }

        @Override
        protected HashMap<LMBTaxe, BigDecimal> getTvaRatios() {
            // The whole amount is attributed to the line's tax with ratio 1, so dividing by the
            // ratio leaves the amount unchanged.
            HashMap<LMBTaxe, BigDecimal> ratios = new HashMap<>();
            ratios.put(line.getTva(), BigDecimal.ONE);
            return ratios;
        }

        @Override
        public void onRemisesApplied(RemisesInstanceObject root) {
            line.updateMontantsAfterRemises(root);
        }

        /**
         * As with Doc.fromJSON, refresh runs right away, so the line's amounts are recomputed when
         * it is loaded.
         */
        public static RemisesInstanceObject.Ligne fromJSON(LMBDocLineStandard ligne, JSONObject jObj) {
            RemisesInstanceObject.Ligne ligneRemisesInstanceObject = new RemisesInstanceObject.Ligne(ligne, jObj);
            ligneRemisesInstanceObject.refresh();
            return ligneRemisesInstanceObject;
        }

        @Override
        public void onRemiseApplied(RemiseInstanceType type, Remise remise) {
            //Do nothing...
        }
    }

    @Override
    protected int getCurrentVersion() {
        return CURRENT_DETAIL_REMISE_VERSION;
    }
}
