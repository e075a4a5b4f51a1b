/*
 * Turns the drawer content returned as JSON by LMB into lists of movements and totals, then
 * regroups those movements in three ways. fromJSON reads an array with one object per currency,
 * each with a "mouvements" array and a "totals" array; a parse error in either part is logged, and
 * the other parts are still read. getMovesCaisses sums non-cash movements per payment type,
 * getMovesDevises (and getMovesEspeces, which calls it) sums the chosen cash types per currency,
 * and getControleTheorique builds the expected control per payment type. These grouping methods
 * read only the movement list, never the totals.
 */
package fr.zalritia.core.caisse;

import android.content.Context;
import android.util.ArrayMap;

import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiroirCaisseFromLMB {

    private static final String MOUVEMENTS = "mouvements";
    private static final String TOTALS = "totals";

    /**
     * Both lists are filled by fromJSON or by the add methods, and the getters return them without
     * copying.
     */
    private List<MouvementFromLMB> mouvementFromLMBList;
    private List<TotalFromLMB> totalFromLMBList;

    public TiroirCaisseFromLMB(){
        this(new ArrayList<MouvementFromLMB>(), new ArrayList<TotalFromLMB>());
    }

    /**
     * Keeps the given lists as they are, so later changes to them show up here.
     */
    public TiroirCaisseFromLMB(List<MouvementFromLMB> mouvementFromLMBList, List<TotalFromLMB> totalFromLMBList) {
        this.mouvementFromLMBList = mouvementFromLMBList;
        this.totalFromLMBList = totalFromLMBList;
    }

    /**
     * Each entry is parsed on its own. fillMouvements and fillTotals catch their own
     * JSONException, so the outer catch only handles an entry that is not an object. A bad entry
     * is skipped, and the result may be partial or empty.
     */
    public static TiroirCaisseFromLMB fromJSON(JSONArray resultJSON){
        TiroirCaisseFromLMB retour = new TiroirCaisseFromLMB();
        for(int i = 0; i < resultJSON.length(); i++) {
            try {
                JSONObject deviseEntry = resultJSON.getJSONObject(i);
                fillMouvements(retour, deviseEntry);
                fillTotals(retour, deviseEntry);
            } catch (JSONException e) {
                e.printStackTrace();
                Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Impossible de parser le contenu du total de la caisse depuis le retour LMB : " + e.getMessage());
                Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Retour recu : " + resultJSON.toString());
            }
        }
        return retour;
    }

    /**
     * A total carries no currency of its own, so it takes id_devise from the enclosing entry, or
     * -1 when that key is absent. A total that fails to parse stops the totals loop for that entry
     * only, and the totals added before it are kept.
     */
    private static void fillTotals(TiroirCaisseFromLMB retour, JSONObject deviseEntry) {
        try{
            Long idDevise = GetterUtil.getLong(deviseEntry, "id_devise", -1L);
            JSONArray totals = deviseEntry.getJSONArray(TOTALS);
            for (int i = 0; i < totals.length(); i++) {
                JSONObject total = totals.getJSONObject(i);
                TotalFromLMB totalFromLMB = TotalFromLMB.fromJSON(total, idDevise);
                retour.addTotalFromLMB(totalFromLMB);
            }

        }catch (JSONException e){
            e.printStackTrace();
            Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Impossible de parser le contenu du total de la caisse depuis le retour LMB : " + e.getMessage());
            Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Retour recu : " + deviseEntry.toString());
        }
    }

    /**
     * Unlike totals, each movement reads its own id_devise. A missing "mouvements" array is logged
     * and leaves that entry with no movements.
     */
    private static void fillMouvements(TiroirCaisseFromLMB retour,  JSONObject deviseEntry) {
        try{
            JSONArray mouvements = deviseEntry.getJSONArray(MOUVEMENTS);
            for (int i = 0; i < mouvements.length(); i++) {
                JSONObject mouvement = mouvements.getJSONObject(i);
                MouvementFromLMB mouvementFromLMB = MouvementFromLMB.fromJSON(mouvement);
                retour.addMouvementFromLMB(mouvementFromLMB);
            }
        }catch (JSONException e){
            e.printStackTrace();
            Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Impossible de parser le contenu des mouvements de la caisse depuis le retour LMB : " + e.getMessage());
            Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "fromJSON", "Retour recu : " + deviseEntry.toString());
        }
    }

    public void addMouvementFromLMB(MouvementFromLMB mILMB){
        mouvementFromLMBList.add(mILMB);
    }

    public void addTotalFromLMB(TotalFromLMB tILMB){
        totalFromLMBList.add(tILMB);
    }

    public List<MouvementFromLMB> getMouvementFromLMBList() {
        return mouvementFromLMBList;
    }

    public List<TotalFromLMB> getTotalFromLMBList() {
        return totalFromLMBList;
    }




    /**
     * Keeps only non-cash movements with a nonzero amount and a known currency and payment type.
     * It sums them per payment type id: amounts are added, and quantities add to nb. For example,
     * card movements of 10.00 with quantity 1 and 5.50 with quantity 2 give one Move with nb 3 and
     * value 15.50. When movements of one type come in different currencies, the Move keeps the
     * currency of the last movement merged. The order of the returned list follows the HashMap,
     * not the input.
     */
    public List<OperationsDeCaisse.Move> getMovesCaisses() {
        Map<Long, OperationsDeCaisse.Move> result = new HashMap<>();
        final long ID_ESPECE_ENTRANT = ReglementType.getEspeceEntrantID();
        final long ID_ESPECE_SORTANT = ReglementType.getEspeceSortantID();
        List<Long> especes = Arrays.asList(ID_ESPECE_ENTRANT, ID_ESPECE_SORTANT);
        for (MouvementFromLMB mouvementFromLMB : getMouvementFromLMBList()) {
            // Incoming and outgoing cash movements are left to getMovesDevises.
            if(especes.contains(mouvementFromLMB.getIdReglementType()))
                continue;

            LMBDevise devise = LMBDevise.getByID(mouvementFromLMB.getIdDevise());
            if(devise == null){
                Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "getMovesDevises", "La devise " + mouvementFromLMB.getIdDevise() + " n'a pas été trouvée caisse");
                continue;
            }

            // GetterUtil.getLong is applied to a long, so the id is kept as a Long key for the
            // map.
            Long idReglementType = GetterUtil.getLong(mouvementFromLMB.getIdReglementType());
            long idGoodTypeReglement = idReglementType;

            BigDecimal montant = GetterUtil.getBigDecimal(mouvementFromLMB.getMontant());
            int quantite = mouvementFromLMB.getQuantite();
            // Zero amounts are skipped entirely, so their quantities are not counted either.
            if(montant.compareTo(BigDecimal.ZERO) != 0){
                ReglementType reglementType = ReglementType.get(idGoodTypeReglement);
                if(reglementType != null) {
                    OperationsDeCaisse.Move move = null;
                    if (result.containsKey(idReglementType) && result.get(idReglementType) != null) {
                        OperationsDeCaisse.Move move_already_put = result.get(idReglementType);
                        move = new OperationsDeCaisse.Move(move_already_put.nb + quantite,
                                reglementType.getLibelle(),
                                montant.add(move_already_put.value),
                                devise,
                                reglementType);
                    } else {
                        move = new OperationsDeCaisse.Move(quantite,
                                reglementType.getLibelle(),
                                montant,
                                devise,
                                reglementType);
                    }
                    result.put(idReglementType, move);
                }else{
                    Log_Dev.reglement.e(TiroirCaisseFromLMB.class, "createValeursEnCaisse",
                            "ReglementType null pour id " + idGoodTypeReglement);
                }
            }
        }
        return new ArrayList<>(result.values());
    }



    /**
     * Groups the incoming and outgoing cash movements per currency. Each Move is labelled with the
     * especes_en string formatted with the currency name.
     */
    public List<OperationsDeCaisse.Move> getMovesEspeces(Context context){
        return getMovesDevises(context, R.string.especes_en, ReglementType.getEspeceEntrant().getKeyValue(), ReglementType.getEspeceSortant().getKeyValue());
    }



    /**
     * Keeps only movements whose payment type is among types_de_reglement, and sums their amounts
     * per currency id, so incoming and outgoing cash of the same currency fall into one Move.
     * Amounts are added as received; for example, 50 and -20 in the same currency give 30. nb is
     * always -1 because quantities are not tracked here. The Move takes the payment type of the
     * last movement merged for that currency.
     */
    public List<OperationsDeCaisse.Move> getMovesDevises(Context context, int stringAEgaliser, Long... types_de_reglement){
        Map<Long, OperationsDeCaisse.Move> result = new HashMap<>();
        List<Long> especes = Arrays.asList(types_de_reglement);
        for (MouvementFromLMB mouvementFromLMB : getMouvementFromLMBList()) {
            if(!especes.contains(mouvementFromLMB.getIdReglementType()))
                continue;
            long idDevise = mouvementFromLMB.getIdDevise();
            LMBDevise devise = LMBDevise.getByID(idDevise);
            if(devise == null){
                Log_Dev.caisse.w(TiroirCaisseFromLMB.class, "getMovesDevises", "La devise " + idDevise + " n'a pas été trouvée caisse");
                continue;
            }

            Long idReglementType = GetterUtil.getLong(mouvementFromLMB.getIdReglementType());
            long idGoodTypeReglement = idReglementType;

            // stringAEgaliser is a format resource that receives the currency's name as its
            // argument.
            String libelle = context.getResources().getString(stringAEgaliser, devise.getLibs(context));
            BigDecimal montant = GetterUtil.getBigDecimal(mouvementFromLMB.getMontant());
            // Movements with a zero amount leave no entry. A currency whose movements are all zero
            // is therefore absent from the result.
            if(montant.compareTo(BigDecimal.ZERO) != 0){
                OperationsDeCaisse.Move move = null;
                if(result.containsKey(idDevise) && result.get(idDevise) != null){
                    OperationsDeCaisse.Move move_already_put = result.get(idDevise);
                    move = new OperationsDeCaisse.Move(-1,
                            libelle,
                            montant.add(move_already_put.value),
                            devise,
                            ReglementType.get(idGoodTypeReglement));
                }else{
                    move = new OperationsDeCaisse.Move(-1,
                            libelle,
                            montant,
                            devise,
                            ReglementType.get(idGoodTypeReglement));
                }
                result.put(idDevise, move);
            }

        }
        return new ArrayList<>(result.values());
    }


    /**
     * Builds one ControleReglementType per payment type id, including types whose amounts are
     * zero. Non-cash movements are each kept as an individual ControleReglement carrying the uuid,
     * barcode and operator. Cash movements are only accumulated per currency, with amount and
     * quantity. ArrayMap keeps this map compact, and lookups are by key.
     */
    public Map<Long, ControleReglementType> getControleTheorique(){
        Map<Long, ControleReglementType> reglementTypes = new ArrayMap<>();
        long especeEntrant = ReglementType.getEspeceEntrant().getKeyValue();
        long especeSortant = ReglementType.getEspeceSortant().getKeyValue();
        for (MouvementFromLMB mouvementFromLMB : getMouvementFromLMBList()) {
            ControleReglementType existant = null;

            if(reglementTypes.containsKey(mouvementFromLMB.getIdReglementType()) && reglementTypes.get(mouvementFromLMB.getIdReglementType()) != null){
                existant = reglementTypes.get(mouvementFromLMB.getIdReglementType());
            }else{
                existant = new ControleReglementType(mouvementFromLMB.getIdReglementType());
            }

            // Cash is counted in bulk, whereas other payments are checked one by one.
            if(mouvementFromLMB.getIdReglementType() != especeEntrant && mouvementFromLMB.getIdReglementType() != especeSortant){
                ControleReglement controleReglement = new ControleReglement(mouvementFromLMB.getUuidReglement(),
                        -1L,
                        mouvementFromLMB.getIdReglementType(),
                        mouvementFromLMB.getMontant(),
                        mouvementFromLMB.getIdDevise(),
                        mouvementFromLMB.getCodeBarreReglement(),
                        mouvementFromLMB.getOperateurReglement() );
                existant.addReglement(controleReglement);
            }else{
                existant.add(mouvementFromLMB.getIdDevise(), mouvementFromLMB.getMontant(), mouvementFromLMB.getQuantite());
            }
            reglementTypes.put(mouvementFromLMB.getIdReglementType(), existant);
        }
        return reglementTypes;
    }

    /**
     * One movement line, as read from the server or built locally.
     */
    public static class MouvementFromLMB{
        private static final String ID_DEVISE = "id_devise";
        private static final String ID_REGLEMENT_TYPE = "id_reglement_type";
        private static final String MONTANT = "montant";
        private static final String QUANTITE = "quantite";
        private static final String OPERATEUR_REGLEMENT = "operateur_reglement";
        private static final String CODE_BARRE_REGLEMENT = "code_barre_reglement";
        private static final String UUID_REGLEMENT = "uuid_reglement";

        private long idDevise;
        private long idReglementType;
        private BigDecimal montant;
        private int quantite;
        private String operateurReglement;
        private String codeBarreReglement;
        private String uuidReglement;

        /**
         * Locally built movements have no operator or barcode and an empty uuid. In fromJSON, a
         * missing uuid gives null instead.
         */
        public MouvementFromLMB(long idDevise, long idReglementType, BigDecimal montant, int quantite) {
            this.idDevise = idDevise;
            this.idReglementType = idReglementType;
            this.montant = montant;
            this.quantite = quantite;
            this.operateurReglement = null;
            this.codeBarreReglement = null;
            this.uuidReglement = "";
        }

        public MouvementFromLMB(long idDevise, long idReglementType, BigDecimal montant, int quantite, String operateurReglement, String codeBarreReglement, String uuidReglement) {
            this.idDevise = idDevise;
            this.idReglementType = idReglementType;
            this.montant = montant;
            this.quantite = quantite;
            this.operateurReglement = operateurReglement;
            this.codeBarreReglement = codeBarreReglement;
            this.uuidReglement = uuidReglement;
        }

        /**
         * Operator, barcode and uuid default to null when absent. How the numeric fields default
         * is left to GetterUtil.
         */
        public static MouvementFromLMB fromJSON(JSONObject mouvement) {
            return new MouvementFromLMB(
                    GetterUtil.getLong(mouvement, ID_DEVISE),
                    GetterUtil.getLong(mouvement, ID_REGLEMENT_TYPE),
                    GetterUtil.getBigDecimal(mouvement, MONTANT),
                    GetterUtil.getInt(mouvement, QUANTITE),
                    GetterUtil.getString(mouvement, OPERATEUR_REGLEMENT, null),
                    GetterUtil.getString(mouvement, CODE_BARRE_REGLEMENT, null),
                    GetterUtil.getString(mouvement, UUID_REGLEMENT, null)
            );
        }

        public long getIdDevise() {
            return idDevise;
        }

        public long getIdReglementType() {
            return idReglementType;
        }

        public BigDecimal getMontant() {
            return montant;
        }

        public int getQuantite() {
            return quantite;
        }

        public String getOperateurReglement() {
            return operateurReglement;
        }

        public String getCodeBarreReglement() {
            return codeBarreReglement;
        }

        public String getUuidReglement() {
            return uuidReglement;
        }
    }

    /**
     * One total line, carrying the payment type, the amount and the currency of the entry it came
     * from.
     */
    public static class TotalFromLMB{
        private static final String ID_REGLEMENT_TYPE = "id_reglement_type";
        private static final String MONTANT = "montant";

        private long idReglementType;
        private BigDecimal montant;
        private long idDevise;

        public TotalFromLMB(long idReglementType, BigDecimal montant, long idDevise) {
            this.idReglementType = idReglementType;
            this.montant = montant;
            this.idDevise = idDevise;
        }

        /**
         * idDevise is unboxed into the constructor's long, so it must not be null. fillTotals
         * always passes a value, with -1 as the default.
         */
        public static TotalFromLMB fromJSON(JSONObject total, Long idDevise) {
            return new TotalFromLMB(
                    GetterUtil.getLong(total, ID_REGLEMENT_TYPE),
                    GetterUtil.getBigDecimal(total, MONTANT),
                    idDevise
            );
        }

        public long getIdReglementType() {
            return idReglementType;
        }

        public BigDecimal getMontant() {
            return montant;
        }

        public long getIdDevise() {
            return idDevise;
        }
    }

}
