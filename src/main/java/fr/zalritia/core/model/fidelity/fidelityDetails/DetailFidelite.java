/*
 * Models one loyalty movement (points earned, points burned and the resulting balance) that can be
 * stored as JSON and read back in two flavours, told apart by the FidelityType tag written under
 * fidelity_type. The abstract base holds the shared fields and the version dispatch. Each nested
 * subclass calls the base first when reading or writing and then adds its own keys, so the output
 * of toJson can be fed back through the JSON constructors. GLDetailFidelite can also be built from
 * an external points response. getDetailsFideliteFrom turns a stored JSON array into a mixed list,
 * falling back to detailRetro when an entry's tag does not parse.
 */
package fr.zalritia.core.model.fidelity.fidelityDetails;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.document.DetailObject;
import fr.zalritia.core.model.fidelity.LMBFideliteProgramme;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DetailFidelite extends DetailObject {

    private static final String EARN_POINTS = "earn_points";
    private static final String BURN_POINTS = "burn_points";
    private static final String NEW_SOLDE = "new_solde";
    private static final String FIDELITY_TYPE = "fidelity_type";

    /**
     * Set by the FidelityType constructor or read back from fidelity_type; it decides which
     * subclass getDetailsFideliteFrom builds.
     */
    private FidelityType type;

    BigDecimal earnPoints;
    BigDecimal burnPoints;
    BigDecimal newSolde;

    DetailFidelite(FidelityType fType){
        type = fType;
    }

    /**
     * Passes the stored JSON to DetailObject and sets no field itself; the fields are read by the
     * initDatasForVersion override below.
     */
    DetailFidelite(JSONObject json){
        super(json);
    }

    @Override
    protected void initDatasForVersion(JSONObject json, int currentVersion) {
        // Versions 0 and 1 share one layout, so both go to initDatasForVersion1; any other version
        // number leaves every field unread.
        if(currentVersion == 0 || currentVersion == CURRENT_DETAIL_FIDELITE_VERSION)
            initDatasForVersion1(json);
    }

    /**
     * Subclasses override this and call it first, so the type and the three amounts are read
     * before their own keys.
     */
    protected void initDatasForVersion1(JSONObject json){
        String typeString = GetterUtil.getString(json, FIDELITY_TYPE);
        type = FidelityType.valueOf(typeString);

        earnPoints = GetterUtil.getBigDecimal(json, EARN_POINTS);
        burnPoints = GetterUtil.getBigDecimal(json, BURN_POINTS);
        newSolde = GetterUtil.getBigDecimal(json, NEW_SOLDE);
    }

    @Override
    protected int getCurrentVersion() {
        return CURRENT_DETAIL_FIDELITE_VERSION;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // These keys must match those read in initDatasForVersion1 and getDetailsFideliteFrom,
            // otherwise stored details cannot be read back.
            json.put(FIDELITY_TYPE, type);

            json.put(EARN_POINTS, earnPoints);
            json.put(BURN_POINTS, burnPoints);
            json.put(NEW_SOLDE, newSolde);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public FidelityType getType() {
        return type;
    }

    public BigDecimal getEarnPoints() {
        return earnPoints;
    }

    public BigDecimal getBurnPoints() {
        return burnPoints;
    }

    public BigDecimal getNewSolde() {
        return newSolde;
    }

    public void setEarnPoints(BigDecimal earnPoints) {
        this.earnPoints = earnPoints;
    }

    public void setBurnPoints(BigDecimal burnPoints) {
        this.burnPoints = burnPoints;
    }

    public void setNewSolde(BigDecimal newSolde) {
        this.newSolde = newSolde;
    }

    /**
     * Constant names are what gets stored and parsed with valueOf, so renaming one stops existing
     * stored entries of that type from being recognised.
     */
    public enum FidelityType{
        LMB, GL;
    }


    public static class GLDetailFidelite extends DetailFidelite{
        /**
         * CLIENT_ID, ACCOUNT_ID, NUM_COMPTE and MESSAGE have the same text as the literal keys
         * read in fromMoovitApi; REMAINING_PTS and BA_AVAILABLE appear only in the stored form.
         */
        public static final String MESSAGE = "message";
        public static final String ACCOUNT_ID = "accountId";
        public static final String NUM_COMPTE = "identifierNo";
        public static final String REMAINING_PTS = "remainingPts";
        public static final String BA_AVAILABLE = "ba_available";
        public static final String CLIENT_ID = "clientId";

        private long idGLClient;
        private long idGLCompte;
        private int availableBA;
        private BigDecimal remainingPoints;
        private String numGLCompte;
        private String fidMessage;

        public GLDetailFidelite() {
            super(FidelityType.GL);
        }

        GLDetailFidelite(JSONObject json) {
            super(json);
        }

        @Override
        protected void initDatasForVersion1(JSONObject json) {
            super.initDatasForVersion1(json);

            idGLClient = GetterUtil.getLong(json, CLIENT_ID);
            idGLCompte = GetterUtil.getLong(json, ACCOUNT_ID);
            remainingPoints = GetterUtil.getBigDecimal(json, REMAINING_PTS);
            availableBA = GetterUtil.getInt(json, BA_AVAILABLE);
            numGLCompte = GetterUtil.getString(json, NUM_COMPTE);
            fidMessage = GetterUtil.getString(json, MESSAGE);
        }

        public void setIdGLClient(long idGLClient) {
            this.idGLClient = idGLClient;
        }

        public void setIdGLCompte(long idGLCompte) {
            this.idGLCompte = idGLCompte;
        }

        public void setNumGLCompte(String numGLCompte) {
            this.numGLCompte = numGLCompte;
        }

        public int getAvailableBA() {
            return availableBA;
        }

        public long getIdGLClient() {
            return idGLClient;
        }

        public long getIdGLCompte() {
            return idGLCompte;
        }

        public BigDecimal getRemainingPoints() {
            return remainingPoints;
        }

        public String getNumGLCompte() {
            return numGLCompte;
        }

        public String getFidMessage() {
            return fidMessage;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put(CLIENT_ID, idGLClient);
                json.put(ACCOUNT_ID, idGLCompte);
                json.put(REMAINING_PTS, remainingPoints);
                json.put(BA_AVAILABLE, availableBA);
                json.put(NUM_COMPTE, numGLCompte);
                json.put(MESSAGE, fidMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;

        }

        /**
         * Builds a detail from an external response rather than the stored form: ids, account
         * number and message are copied; remaining points and the available count are parsed out
         * of the message text; the balance comes from balancesAfter; earn and burn come from
         * appliedRules. If no GL_EARN or GL_BURN rule is present, that amount stays null, and if
         * one appears twice the later entry wins.
         */
        public static GLDetailFidelite fromMoovitApi(JSONObject json){
            GLDetailFidelite res = new GLDetailFidelite();
            res.idGLClient = GetterUtil.getLong(json, "clientId");
            res.idGLCompte = GetterUtil.getLong(json, "accountId");
            res.numGLCompte = GetterUtil.getString(json, "identifierNo");

            res.fidMessage = GetterUtil.getString(json,"message");

            // Both values go through extractFromMessage, so a message lacking the key hands an
            // empty string to GetterUtil.
            res.remainingPoints = GetterUtil.getBigDecimal(extractFromMessage("BA_REMAINING_PTS", res.fidMessage));
            res.availableBA = GetterUtil.getInt(extractFromMessage("BA_AVAILABLE_TOMORROW", res.fidMessage));

            // The new balance is the first GL_POINTS or BHV_CASH amount in balancesAfter, or zero
            // when none matches.
            res.newSolde = getGLPointsFrom(GetterUtil.getJsonArray(json, "balancesAfter"));

            JSONArray historyFidelity = GetterUtil.getJsonArray(json, "appliedRules");
            for (int i = 0; i < historyFidelity.length(); i++) {
                try {
                    JSONObject currentFid = historyFidelity.getJSONObject(i);
                    try{
                        // A code outside Rules throws here and that entry is skipped; entries that
                        // are not JSON objects are logged and skipped too.
                        Rules rule = Rules.valueOf(GetterUtil.getString(currentFid, "code"));
                        switch (rule){
                            case GL_EARN:
                                res.earnPoints = getGLPointsFrom(GetterUtil.getJsonArray(currentFid, "points"));
                                break;
                            case GL_BURN:
                                res.burnPoints = getGLPointsFrom(GetterUtil.getJsonArray(currentFid, "points"));
                                break;
                        }
                    }catch (IllegalArgumentException e){ //Règle non implémentée
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        /**
         * Returns the text after the first key= up to the next CRLF: with key BA_REMAINING_PTS and
         * message "BA_AVAILABLE_TOMORROW=2\r\nBA_REMAINING_PTS=150\r\n", the first split leaves
         * "150\r\n" and the second "150". A missing key gives a one-element array, so index 1
         * throws and "" is returned, as it is for a null message. The key is used as a regex,
         * which the shown keys match literally since they hold only letters and underscores.
         */
        private static String extractFromMessage(String key, String message){
            try {
                return message.split(key + "=")[1].split("\r\n")[0];
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Scans in order and returns the amount of the first entry whose type code is GL_POINTS or
         * BHV_CASH, so later matches are ignored; other codes are skipped, and with no match the
         * result is BigDecimal.ZERO.
         */
        private static BigDecimal getGLPointsFrom(JSONArray points){
            for (int i = 0; i < points.length(); i++) {
                try {
                    JSONObject currentPoint = points.getJSONObject(i);
                    CodePoints typePoint = getCodePoints(currentPoint);
                    if(typePoint == CodePoints.GL_POINTS || typePoint == CodePoints.BHV_CASH)
                        return GetterUtil.getBigDecimal(currentPoint, "amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return BigDecimal.ZERO;
        }

        /**
         * A code outside CodePoints gives null, so the caller's comparison fails and the entry is
         * passed over.
         */
        private static CodePoints getCodePoints(JSONObject typePoints){
            JSONObject type = GetterUtil.getJson(typePoints, "type");
            try{
                return CodePoints.valueOf(GetterUtil.getString(type, "code"));
            }
            catch (IllegalArgumentException e){
                return null;
            }
        }

        enum CodePoints{
            GL_POINTS, BHV_CASH
        }

        enum Rules{
            GL_EARN, GL_BURN
        }
    }


    public static class LMBDetailFidelite extends DetailFidelite{

        private static final String PROGRAMME = "programme";
        private static final String ID_PROGRAMME = "id_programme";
        private long idProgramme;
        private String libProgramme;

        public LMBDetailFidelite(LMBFideliteProgramme programme) {
            super(FidelityType.LMB);
            this.idProgramme = programme.getKeyValue();
            this.libProgramme = programme.getLibProgramme();
        }

        public LMBDetailFidelite(JSONObject json){
            super(json);
        }

        @Override
        protected void initDatasForVersion1(JSONObject json) {
            super.initDatasForVersion1(json);
            idProgramme = GetterUtil.getLong(json, ID_PROGRAMME);
            libProgramme = GetterUtil.getString(json, PROGRAMME);
        }

        public long getIdProgramme() {
            return idProgramme;
        }

        public String getLibProgramme() {
            return libProgramme;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put(ID_PROGRAMME, idProgramme);
                json.put(PROGRAMME, libProgramme);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Reported by getCurrentVersion and accepted, together with 0, by initDatasForVersion; raising
     * it without extending that check would leave version 1 data unread.
     */
    private static final int CURRENT_DETAIL_FIDELITE_VERSION = 1;

    /**
     * Lit les détails de fidélité d'un tableau json.
     * Les entrées sans "fidelity_type" reconnu sont lues au format rétro, comme détail LMB.
     * @param json - tableau json des détails de fidélité
     * @return la liste des détails lus
     */
    public static List<DetailFidelite> getDetailsFideliteFrom(String json){
        // Output keeps the array order; an element that is not a JSON object is logged and left
        // out.
        JSONArray metadatas = GetterUtil.getJsonArray(json);
        List<DetailFidelite> lstData = new ArrayList<>();

        for (int i = 0; i < metadatas.length(); i++) {
            try {
                JSONObject currentMeta = metadatas.getJSONObject(i);
                try {
                    // valueOf throws IllegalArgumentException for a name outside FidelityType,
                    // which sends the entry to detailRetro.
                    FidelityType type = FidelityType.valueOf(GetterUtil.getString(currentMeta, FIDELITY_TYPE));
                    switch (type){
                        case LMB:
                            lstData.add(new LMBDetailFidelite(currentMeta));
                            break;
                        case GL:
                            lstData.add(new GLDetailFidelite(currentMeta));
                            break;
                    }
                }catch (IllegalArgumentException e){
                    //La version retro n'a pas d'entrée "fidelity_type"
                    lstData.add(detailRetro(currentMeta));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstData;
    }

    /**
     * Rebuilds an LMB detail from the older layout. The programme is loaded by id_programme, with
     * one lookup per entry. Earn and burn come from acquisition.qte_move and
     * consommation.qte_move, and the balance is derived as qte_before + earn − burn, e.g. 100 + 20
     * − 5 = 115.
     */
    private static LMBDetailFidelite detailRetro(JSONObject json){
        LMBFideliteProgramme progr = UIFront.getById(new LMBSimpleSelectById(LMBFideliteProgramme.class, GetterUtil.getLong(json, "id_programme")));
        LMBDetailFidelite res = new LMBDetailFidelite(progr);

        BigDecimal oldTotal = GetterUtil.getBigDecimal(json, "qte_before");
        BigDecimal resEarn = GetterUtil.getBigDecimal(GetterUtil.getJson(json, "acquisition"), "qte_move");
        BigDecimal resBurn = GetterUtil.getBigDecimal(GetterUtil.getJson(json, "consommation"), "qte_move");
        res.setEarnPoints(resEarn);
        res.setBurnPoints(resBurn);
        res.setNewSolde(oldTotal.add(resEarn).subtract(resBurn));

        return res;
    }

}
