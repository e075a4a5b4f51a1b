/*
 * Holds one cash control's breakdown per currency as a map from currency id to DeviseDetail, plus
 * a list of ignored payment type ids. Movements come in through addMouv, setMove or addEspeceMouv,
 * which create a currency's detail the first time it is used. They go out as per-currency cash
 * totals, per-payment-type totals or flat movement lists. The object is read from JSON by
 * initDatasForVersion and written back by toJson, which drops empty currency details, so a round
 * trip can lose currencies that held nothing.
 */
package fr.zalritia.core.model.caisseControle;

import fr.zalritia.core.caisse.ControleReglementElement;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaisseDetails extends DetailObject {

    private final static String DETAILS = "details";
    private final static String IGNORED_TYPES = "ignored_types";

    /**
     * Keyed by currency id. The JSON constructor does not create it here; initDatasForVersion
     * replaces it with a new map before reading.
     */
    private HashMap<Long, DeviseDetail> details;
    /**
     * Filled only by initForVersion1 and set to an empty list by the copy constructor; the
     * no-argument constructor leaves it unset.
     */
    private List<Long> ignoredTypes;

    /**
     * Copies each currency's detail from the origin, so later changes through either object stay
     * separate. The ignored types list starts empty instead of being taken from the origin.
     */
    public CaisseDetails(CaisseDetails origin){
        details = new HashMap<>();
        for(Map.Entry<Long, DeviseDetail> entry : origin.details.entrySet()){
            details.put(entry.getKey(), new DeviseDetail(entry.getValue().toJson()));
        }
        ignoredTypes = new ArrayList<>();
    }

    public CaisseDetails(JSONObject object){
        super(object);
    }

    public CaisseDetails(){
        details = new HashMap<>();
    }

    public List<Long> getIgnoredTypes(){
        return ignoredTypes;
    }

    /**
     * The list is new, but it holds the same DeviseDetail objects as the map, so changes made
     * through them change this object. Its order follows HashMap iteration, not insertion.
     */
    public List<DeviseDetail> getDeviseDetails(){
        List<DeviseDetail> deviseDetails = new ArrayList<>();
        for(Map.Entry<Long, DeviseDetail> detailEntry : details.entrySet()){
            deviseDetails.add(detailEntry.getValue());
        }
        return deviseDetails;
    }

    public List<Long> getDevises(){
        List<Long> devises = new ArrayList<>();
        for(Map.Entry<Long, DeviseDetail> detailEntry : details.entrySet()){
            devises.add(detailEntry.getKey());
        }
        return devises;
    }

    /**
     * Replaces any stored detail for the currency with a freshly built one, so the earlier detail
     * object and its movements are no longer reachable from here.
     */
    public void refreshDeviseDetails(Long idDevise){
        details.put(idDevise, new DeviseDetail(idDevise));
    }

    public void addDeviseDetail(DeviseDetail deviseDetail){
        details.put(deviseDetail.getIdDevise(), deviseDetail);
    }

    /**
     * When the currency is absent, the returned detail is new and is not stored, so changes made
     * to it are not kept; addMouv, setMove or setComment create a stored one.
     */
    public DeviseDetail getDeviseDetail(Long idDevise){
        if(details.containsKey(idDevise)){
            return details.get(idDevise);
        } else {
            return new DeviseDetail(idDevise);
        }
    }

    public String getComment(Long idDevise){
        if(details.containsKey(idDevise)){
            return details.get(idDevise).getComment();
        } else {
            return "";
        }
    }

    public List<MouvementDetail> getEspecesMouvs(Long idDevise){
        if(details.containsKey(idDevise)){
            return details.get(idDevise).getEspecesMouvs();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Unlike getDeviseDetail, this stores the new detail first, so the comment is kept for a
     * currency seen for the first time.
     */
    public void setComment(Long idDevise, String commentaire){
        if(!details.containsKey(idDevise)){
            details.put(idDevise, new DeviseDetail(idDevise));
        }
        details.get(idDevise).setComment(commentaire);
    }

    /**
     * Passes the currency id to every stored detail, not only the one keyed by it; what each
     * detail removes is decided inside DeviseDetail.
     */
    public void clear(long idDevise){
        for(DeviseDetail deviseDetail : details.values()){
            deviseDetail.clearDetails(idDevise);
        }
    }

    @Override
    protected int getCurrentVersion() {
        return 1;
    }

    @Override
    protected void initDatasForVersion(JSONObject hierarchy, int version) {
        details = new HashMap<>();
        switch (version){
            case 0:
            case 1:
                initForVersion1(hierarchy);
                break;
            default:
                Log_Dev.caisse.e(getClass(), "initDatasForVersion", "Erreur de version du json: " + hierarchy.toString());
                break;
        }
    }

    private void initForVersion1(JSONObject hierarchy){
        JSONObject objet = hierarchy;
        // An entry that fails to parse is skipped after its stack trace is printed, and the
        // remaining entries still load.
        JSONArray details = GetterUtil.getJsonArray(objet, DETAILS);
        for (int i = 0; i < details.length(); i++) {
            try {
                DeviseDetail detail = new DeviseDetail(details.getJSONObject(i));
                putDeviseDetail(detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ignoredTypes = new ArrayList<>();
        JSONArray ignored_types = Utils.JSONUtils.getJSONArray(objet, IGNORED_TYPES);
        for (int i = 0; i < ignored_types.length(); i++) {
            ignoredTypes.add(Utils.JSONUtils.getLong(ignored_types, i));
        }
    }

    public void putDeviseDetail(DeviseDetail deviseDetail){
        details.put(deviseDetail.getIdDevise(), deviseDetail);
    }

    public void addEspeceMouv(long idDevise, BigDecimal montantDevise, int mouvType){
        MouvementDetail detail = MouvementDetail.generateEspeceMouv(idDevise, montantDevise, mouvType);
        addMouv(idDevise, detail);
    }
    public void addMouv(Long idDevise, MouvementDetail mouvDetail){
        // The detail is put back after the move is added so that a currency seen for the first
        // time ends up stored; for an existing detail the put changes nothing.
        DeviseDetail current = details.containsKey(idDevise) ? details.get(idDevise) : new DeviseDetail(idDevise);
        current.addMove(mouvDetail);
        details.put(idDevise, current);
    }

    public void setMove(Long idDevise, MouvementDetail mouvDetail){
        DeviseDetail current = details.containsKey(idDevise) ? details.get(idDevise) : new DeviseDetail(idDevise);
        // Goes through DeviseDetail.set instead of addMove, so how an existing movement of the
        // same kind is treated is decided there.
        current.set(mouvDetail);
        details.put(idDevise, current);
    }

    public HashMap<Long, BigDecimal> getTotalsEspeces(){
        HashMap<Long, BigDecimal> totals = new HashMap<>();
        for (Map.Entry<Long, DeviseDetail> deviseDetail : details.entrySet()) {
            totals.put(deviseDetail.getKey(), deviseDetail.getValue().getTotalEspeces());
        }
        return totals;
    }

    public BigDecimal getTotalEspece(Long idDevise){
        if(details.containsKey(idDevise)){
            return details.get(idDevise).getTotalEspeces();
        } else {
            return BigDecimal.ZERO;
        }
    }

    public BigDecimal getTotal(long idDevise, long idReglementType){
        if(details.containsKey(idDevise)){
            return details.get(idDevise).getTotal(idReglementType);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Adds the raw amounts of every currency with no conversion; for example, 10 in currency 1 and
     * 5 in currency 2 give 15.
     */
    public BigDecimal getTotalAllEspeces(){
        HashMap<Long, BigDecimal> totals = getTotalsEspeces();
        BigDecimal total = BigDecimal.ZERO;
        for(BigDecimal montant : totals.values()){
            total =  total.add(montant);
        }
        return total;
    }

    public List<DeviseDetail> getNonNullDetails(){
        List<DeviseDetail> result = new ArrayList<>();
        for(Map.Entry<Long, DeviseDetail> entry : details.entrySet()){
            // Empty details are dropped, except the current currency from DeviseHolder, which is
            // kept even when empty so it is always listed.
            if(entry.getValue().isEmpty() && entry.getValue().getIdDevise().longValue() != DeviseHolder.getCurrentId()){
                continue;
            }
            result.add(entry.getValue());
        }
        return result;
    }

    public boolean isEmpty() {
        // A null map is logged and treated as empty instead of throwing.
        if(details == null){
            Log_Dev.caisse.e(this.getClass(), "isEmpty", "Objet 'details' null : probleme dejà vu et catché suite à crash dans Firebase");
            return true;
        }
        return details.isEmpty();
    }

    public List<MouvementDetail> getAllMouvementDetails() {
        List<MouvementDetail> allDetails = new ArrayList<>();
        for (Map.Entry<Long, DeviseDetail> deviseDetail : details.entrySet()) {
            allDetails.addAll(deviseDetail.getValue().getAllMouvs());
        }
        return allDetails;
    }

    public List<MouvementDetail> getAllNonEspeceMouvementDetails() {
        List<MouvementDetail> allDetails = new ArrayList<>();
        for (Map.Entry<Long, DeviseDetail> deviseDetail : details.entrySet()) {
            allDetails.addAll(deviseDetail.getValue().getNonEspecesMouvs());
        }
        return allDetails;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        JSONArray detailsJson = new JSONArray();

        for (Map.Entry<Long, DeviseDetail> deviseDetail : details.entrySet()) {
            // Empty details are not written, so reading this JSON back yields no entry for those
            // currencies.
            if(!deviseDetail.getValue().isEmpty()){
                detailsJson.put(deviseDetail.getValue().toJson());
            }
        }
        try {
            jsonObject.put(DETAILS, detailsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.JSONUtils.put(jsonObject, IGNORED_TYPES, new JSONArray(ignoredTypes));

        return jsonObject;

    }

    public static CaisseDetails fromCaisseMouvement(List<TiroirCaisseMove> moves) {
        CaisseDetails caisseDetails = new CaisseDetails();
        // Each drawer move becomes one movement under its own currency, through addMouv, so moves
        // of the same currency collect in one detail.
        for(TiroirCaisseMove move : moves){
            caisseDetails.addMouv(move.getIdDevise(), new MouvementDetail(move));
        }
        return caisseDetails;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public Map<Long, List<ControleReglementElement>> getDetailsMap(){
        Map<Long, List<ControleReglementElement>> map = new HashMap<>();
        for(DeviseDetail deviseDetail : details.values()){
            // Keyed by each detail's own getIdDevise rather than by the map key.
            map.put(deviseDetail.getIdDevise(), deviseDetail.getMouvsAsDetails());
        }
        return map;
    }
}
