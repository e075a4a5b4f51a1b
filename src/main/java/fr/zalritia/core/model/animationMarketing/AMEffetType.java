/*
 * Maps rows of am_effets_types to the EFFETS enum and back, and binds each EFFETS constant to a
 * strategy object that computes and applies that marketing-animation effect on a sales document. A
 * strategy first builds an AMLineDetailObject in getAMDetail, usually by resolving the effect's
 * conditions against the local database into document line ids and per-line unit counts.
 * applyEffet then turns that detail into document changes: line discounts, a document discount, an
 * added article line, an information line or a characteristic value. removeEffect receives the
 * same detail to undo the change, so the detail must be kept between the calls. The two static
 * maps cache the id/enum lookups for as long as the class is loaded, and onValidate/onSave are
 * optional hooks that run outside that cycle.
 */
package fr.zalritia.core.model.animationMarketing;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.AMConditionsEnum;
import fr.zalritia.core.animationMarketing.ConditionsCheckEnsembles;
import fr.zalritia.core.animationMarketing.IConditions;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.ListUtils;
import fr.zalritia.tpe.utils.LockableObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMEffetType extends LMBMetaModel
{


    /**
     * Cache from row id to EFFETS. get(Long) fills it only when the row's ref names an existing
     * constant, and nothing in this class removes entries, so a later change to the table is not
     * seen here.
     */
    private static HashMap<Long, EFFETS> mappedEffets = new HashMap<>();
    /**
     * Reverse cache from EFFETS to row id. get(EFFETS) fills it only with ids above zero.
     */
    private static HashMap<EFFETS, Long> mappedIds = new HashMap<>();
    /**
     * Checks the cache first. On a miss it reads ref_am_effet_type for that id and converts it
     * with EFFETS.valueOf. A ref that names no constant throws IllegalArgumentException, which is
     * swallowed, so the method returns null and caches nothing, and the same id is queried again
     * on every later call.
     */
    public static EFFETS get (Long id) {

        if(!mappedEffets.containsKey(id)) {
            String sqlReq = "SELECT ref_am_effet_type FROM "+SQL_TABLE+" WHERE "+PRIMARY+" = "+id;
            String ref = QueryExecutor.rawSelectValue(sqlReq);
            try {
                EFFETS retour = EFFETS.valueOf(ref);
                mappedEffets.put(id, retour);
                return retour;
            }
            catch (IllegalArgumentException e) {
            }
        }
        else {
            return mappedEffets.get(id);
        }
        return null;
    }

    /**
     * Reverse lookup by the constant's name, escaped with sqlEscapeString. An id of zero or below
     * is returned to the caller but not cached, so a missing row costs one query per call. Once a
     * positive id is found, later calls are served from mappedIds.
     */
    public static Long get (EFFETS ref) {

        if(!mappedIds.containsKey(ref)) {
            String sqlReq = "SELECT "+PRIMARY+" FROM "+SQL_TABLE+" WHERE "+REF_AM_EFFET_TYPE+" = "+ DatabaseUtils.sqlEscapeString(ref.name());
            Long id = QueryExecutor.rawSelectLong(sqlReq);
            if(id > 0L) {
                mappedIds.put(ref, id);
            }
            return id;
        }
        else {
            return mappedIds.get(ref);
        }
    }

    public static final String   SQL_TABLE  = "am_effets_types";

    public static final String   PRIMARY  = "id_am_effet_type";
    public static final String   REF_AM_EFFET_TYPE  = "ref_am_effet_type";
    public static final String   LIB        = "lib";
    public static final String   ACTIF      = "actif";
    /**
     * NB_FOIS, PALIER, LIMITE and QUANTIF are not in getDBModel. The strategies below use them as
     * keys of the effect JSON: the multiplier, the divisor of the counted quantity, the cap, and
     * how that quantity is measured.
     */
    public static final String   NB_FOIS      = "nbFois";
    public static final String   PALIER      = "palier";
    public static final String   LIMITE      = "limite";
    public static final String   QUANTIF      = "quantif";


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Only these four columns are mapped by the model. The JSON keys declared above are not part
     * of this mapping.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY     ,
                REF_AM_EFFET_TYPE ,
                LIB         ,
                ACTIF
        };
    }

    @Override
    public String getEvtModelName() {
        return "am_effet_type";
    }

    public AMEffetType() {
    }

    @Override
    public int getIdRefType() {
        return 67;
    }

    public enum EffetType {
        advantage,
        advantage_fixe,
        popup,
        other
    }

    /**
     * Used as the cap when the effect's limite is 0 or absent. The strategies multiply it by the
     * effect's nbFois before comparing it with the count derived from the palier.
     */
    public static int MAX_NUMBER = 100000000;




    /* Parcelable */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields of its own to the parcel, so the protected Parcel constructor reads back only
     * what LMBMetaModel wrote. Both sides must change together if this class ever gains parcelled
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AMEffetType(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AMEffetType> CREATOR = new Parcelable.Creator<AMEffetType>() {
        @Override
        public AMEffetType createFromParcel(Parcel source) {
            return new AMEffetType(source);
        }

        @Override
        public AMEffetType[] newArray(int size) {
            return new AMEffetType[size];
        }
    };

    /**
     * Builds the effect-wide discount from the effect JSON. Type "pourcent" gives a TAUX discount
     * and any other type a MONTANT one, and plafond defaults to 100 when absent. A
     * regle_application that names no RegleApplication constant prints a stack trace and keeps
     * CASCADE. The animation's ref_interne is read with one query per call and stored on the
     * RemiseAM together with idAM, which is the id that removal code later matches through
     * getIdAM.
     */
    public static Remise getRemise(long idAM, JSONObject effetJson){
        Remise.Type type = GetterUtil.getString(effetJson, "type").equals("pourcent") ? Remise.Type.TAUX : Remise.Type.MONTANT;
        BigDecimal value = GetterUtil.getBigDecimal(effetJson, "valeur");
        BigDecimal plafond = GetterUtil.getBigDecimal(effetJson, "plafond", new BigDecimal(100));
        Remise.RegleApplication regleApplication = Remise.RegleApplication.CASCADE;
        try {
            regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(effetJson, "regle_application"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String refAM = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = " +idAM);
        return new Remise.RemiseAM(type, value, idAM, refAM, GetterUtil.getString(effetJson, "ligne_add_lib"), GetterUtil.getString(effetJson, "code_remise"), regleApplication, plafond);
    }

    /**
     * Le rassemblement de 2 liste par la notion d'appartenance.
     */
    private static List<Long> intersect(List<Long> ls, List<Long> os) {
        // Keeps the elements of ls that also occur in os, in ls's order and with ls's duplicates.
        // For example, ls [3, 5, 7] and os [7, 3] give [3, 7]. Each contains call scans os, so the
        // cost grows with the product of the two list sizes.
        List<Long> list = new ArrayList<>();

        for (Long t : ls) {
            if (os.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * Says how the quantity divided by the palier is measured: summed line quantities, the number
     * of rows with an id_article, or the sum of pu_ttc * qte. ApplicationAjoutArticle handles only
     * the first two, and euros reaches its switch default, which shares the qteArticle branch.
     */
    public static enum Quantif {
        qteArticle,
        article,
        euros
    }

    /**
     * Each constant creates one strategy instance together with the enum, and that same object
     * serves every document and call. The strategies in this file hold no instance fields, which
     * this sharing relies on. Constants built with the two-argument constructor get
     * multiApplication false.
     */
    public static enum EFFETS {
        REMISE_PRODUIT(EffetType.advantage, new ApplicationRemiseProduit(), true),
        REMISE_UN_PRODUIT(EffetType.advantage, new ApplicationRemiseUnArticle(), true),
        REMISE_UN_IDENTIQUE(EffetType.advantage, new ApplicationRemiseUnArticleIdentique(), true),
        REMISE_PRODUIT_PALIER(EffetType.advantage, new ApplicationRemisePalier(), true),
        REMISE_GLOBALE(EffetType.advantage, new ApplicationRemiseGlobal(), true),
        REMISE_ENSEMBLE(EffetType.advantage, new ApplicationRemiseEnsemble(), true),
        REMISE_UN_ENSEMBLE(EffetType.advantage, new ApplicationRemiseUnEnsemble(), true),
        REMISE_ENSEMBLE_PALIER(EffetType.advantage, new ApplicationRemiseEnsemblePalier(), true),
        REMISE_PAR_PRODUIT(EffetType.advantage, new ApplicationRemiseParProduit(), true),
        EDIT_PV(EffetType.advantage, new ApplicationPrixVente(), true),
        EDIT_PV_PAR_PRODUIT(EffetType.advantage, new ApplicationEditPVParProduit(), true),
        AJOUT_ARTICLE(EffetType.advantage, new ApplicationAjoutArticle(), true),
        LIGNE_INFORMATION(EffetType.other, new ApplicationLigneInformation()),
        IMPRESSION_MESSAGE(EffetType.other, new ApplicationImpressionMessage()),
        MESSAGE_VENDEUR(EffetType.popup, new ApplicationMessageVendeur()),
        /**
         * ApplicationMessageVendeur tags its detail with MESSAGE_VENDEUR, so details built for
         * QUESTION_VENDEUR also carry MESSAGE_VENDEUR.
         */
        QUESTION_VENDEUR(EffetType.popup, new ApplicationMessageVendeur()), // même usage que MESSAGE_VENDEUR
        ASK_ADRESSE(EffetType.popup, new ApplicationAskAdress()),
        ASK_EMAIL(EffetType.popup, new ApplicationAskMail()),
        ASK_TELEPHONE(EffetType.popup, new ApplicationAskTel()),
        POINTS_FIDELITE(EffetType.other, new ApplicationPointsFidelite()),
        COUPON(EffetType.other, new ApplicationCodePromo()),
        AJOUT_CLIENT_LISTE(EffetType.other, new ApplicationAjoutClientListe(), true),
        CLIENT_COMPTEUR(EffetType.other, new ApplicationClientCompteur(), true),

        ACTIVATION_CODE_REMISE(EffetType.advantage, new ApplicationActiverCodeRemise()),
        DESACTIVATION_CODE_REMISE(EffetType.advantage, new ApplicationDesactiverCodeRemise()),
        CHOIX_CODE_CREDIT(EffetType.popup, new ApplicationCodeCredit()),
        SET_VENTE_CARAC(EffetType.other, new ApplicationSetVenteCarac()),
        AUTORISER_MODE_TRANSPORT(EffetType.other, new ApplicationAutoriserModeTransport())
        ;


        public EffetType effetType;
        public AMEffetApplication effetApplication;
        public boolean multiApplication;//Indique si on peut appliquer cet effet sur d'autres documents ou si sa simple application suffit.

        EFFETS(EffetType effetType, AMEffetApplication effetApplication){
            this(effetType, effetApplication, false);
        }

        EFFETS(EffetType effetType, AMEffetApplication effetApplication, boolean multiApplication){
            this.effetType = effetType;
            this.effetApplication = effetApplication;
            this.multiApplication = multiApplication;
        }
    }

    /**
     * Strategy contract: getAMDetail is called first and returns the detail that applyEffet and
     * removeEffect later receive. applyEffet returns that detail, possibly with replaced lines.
     * removeEffect reports whether it considers the effect undone. onSave and onValidate do
     * nothing unless a subclass overrides them.
     */
    public static abstract class AMEffetApplication {
        public abstract AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson,int currentNbOfEffet);
        public abstract AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effectJson, AMLineDetailObject amLineDetailObject);
        public abstract boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson);
        public void onSave(Long idAM, JSONObject effetJson){}
        public void onValidate(LMDocument doc, JSONObject effetJson){}

        /**
         * Returns, in document order, the content lines whose key has a positive count in the
         * detail's line map. Keys absent from the map read as 0, so lines the effect did not reach
         * are left out.
         */
        public List<LMBDocLineStandard> getSelectedLines(LMDocument doc, AMLineDetailObject amLineDetailObject){
            List<LMBDocLineStandard> list = new ArrayList<>();
            List<LMBDocLineStandard> lines = doc.getContentList();
            for(LMBDocLineStandard line : lines){
                int linQteToRemove = amLineDetailObject.getLines().get(line.getKeyValue(), 0);
                if(linQteToRemove > 0){
                    list.add(line);
                }
            }
            return list;
        }

        public LongSparseArray<Integer> getLinesAndNbEffet(LMDocument doc, Long idEffet, HashMap<Long, List<Long>> matchingIds, JSONObject effetJson, int nbFois){
            String sql = "SELECT id_am_condition, id_am_condition_type FROM am_conditions WHERE id_am_condition_groupe = "
                    + QueryExecutor.rawSelectLong("SELECT eg.conditions_groupe FROM am_effets_groupes eg " +
                    "JOIN am_effets ame ON eg.id_am_effet_groupe = ame.id_am_effet_groupe AND ame.id_am_effet = " + idEffet);
            List<HashMap<String, Object>> conds = QueryExecutor.rawSelect(sql);

            LongSparseArray<Integer> lnes = new LongSparseArray<>();
            for(HashMap<String, Object> cond : conds){
                Long condId = GetterUtil.getLong(cond.get("id_am_condition"));
                Long condTypeId = GetterUtil.getLong(cond.get("id_am_condition_type"));
                // matchingIds is keyed by condition id, so a condition dropped during matching is
                // skipped here even if its type manages counts. The 0L "all lines" key never
                // matches a condition id.
                if(AMCondition.get(condTypeId).conditionsCheck instanceof IConditions.manageEffetCounts && matchingIds.containsKey(condId)){
                    // La condition gère elle-même les quantités des lignes qu'elle a retenues
                    LongSparseArray<Integer> tmpLines = ((IConditions.manageEffetCounts) AMCondition.get(condTypeId).conditionsCheck).getManagedCount(doc, condId, matchingIds.get(condId), nbFois);

                    //pour chaque condition on cherche à récupérer le bon nombre de qte par lignes.
                    for (int index = 0 ; index < tmpLines.size() ; index ++){
                        // recup des données de la ligne courante
                        long key = tmpLines.keyAt(index);
                        int tmpQte = tmpLines.get(key);

                        // stockage des données dans la map finale (si la qte de cette ligne pour cette condition est supérieur on change et on prends le max
                        lnes.put(key, Math.max(tmpQte, lnes.get(key, 0)));
                    }
                }
            }

            if(lnes.size() > 0){
                return lnes;
            }

            if(matchingIds.size() > 0){
                lnes = preManageQtes(doc, matchingIds, effetJson, nbFois);
            }

            return lnes;
        }

        /**
         * Greedy fill of nbFois units over the matched lines, in the order the database returns
         * them. The ids of all conditions are merged into one IN list, so a line matched by two
         * conditions is still read once. With nbFois 5 and lines of 2 then 4 units, the first line
         * gets 2, the second gets 3, and the loop stops.
         */
        protected LongSparseArray<Integer> preManageQtes(LMDocument doc, HashMap<Long, List<Long>> matchingIds, JSONObject effetJson, int nbFois) {
            List<Long> allIds = new ArrayList<>();
            LongSparseArray<Integer> lnes = new LongSparseArray<>();

            for(Map.Entry<Long, List<Long>> entry : matchingIds.entrySet()){
                allIds.addAll(entry.getValue());
            }
            // List.toString gives "[11, 12]", which becomes "(11, 12)" for the IN clause.
            String in = allIds.toString().replace("[", "(").replace("]", ")");

            String sqlReq = "SELECT "+doc.getContentKeyName()+", qte FROM "+doc.getContentTableName();
            sqlReq += " WHERE "+doc.getContentKeyName()+" IN " + in;

            List<HashMap<String, Object>> results = QueryExecutor.rawSelect(sqlReq);
            int qteLeftToAdd = nbFois;
            int qteAdded = 0;
            for (HashMap<String, Object> line : results){
                Long id = GetterUtil.getLong(line.get(doc.getContentKeyName()));
                int qte = GetterUtil.getInt(line.get("qte"));
                if(qte <= qteLeftToAdd){
                    qteAdded += qte;
                    qteLeftToAdd -= qte;
                    lnes.put(id, qte);
                }
                else {//la ligne contient plus de qte pour s'appliquer que le nb de qte a appliqué;
                    qteAdded += qteLeftToAdd;

                    lnes.put(id, qteLeftToAdd);
                    qteLeftToAdd = 0;
                }
                // qteAdded + qteLeftToAdd stays equal to nbFois, so both tests stop the loop at
                // the same row. With nbFois 0, the first row is stored with a count of 0 before
                // the loop ends.
                if(qteAdded >= nbFois || qteLeftToAdd == 0){
                    break;
                }
            }

            return lnes;
        }
    }

    /**
     * Base for effects that act through per-line discounts. It adds condition matching and a
     * removal that strips this animation's RemiseAM from the lines listed in the detail.
     */
    static abstract class AMEffectOnLinesApplication extends AMEffetApplication {
        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            List<LMBDocLineStandard> lines = getSelectedLines(doc, amLineDetailObject);
            for(LMBDocLineStandard line : lines){
                List<Remise> remises = line.getRemises(RemiseInstanceType.unitaire);
                for(Remise remise : remises){
                    if(remise instanceof Remise.RemiseAM && ((Remise.RemiseAM) remise).getIdAM() == idAM){
                        line.removeRemise(RemiseInstanceType.unitaire, remise);
                        break;
                    }
                }
                remises = line.getRemises(RemiseInstanceType.ligne);
                for(Remise remise : remises){
                    if(remise instanceof Remise.RemiseAM && ((Remise.RemiseAM) remise).getIdAM() == idAM){
                        line.removeRemise(RemiseInstanceType.ligne, remise);
                        break;
                    }
                }
                remises = line.getRemises(RemiseInstanceType.multilignes);
                for(Remise remise : remises){
                    if(remise instanceof Remise.RemiseAM && ((Remise.RemiseAM) remise).getIdAM() == idAM){
                        line.removeRemise(RemiseInstanceType.multilignes, remise);
                        break;
                    }
                }
            }
            doc.updatePrices();
            return true;
        }


        /**
         * Returns a map from condition id to matching line ids. If the effect JSON lists condition
         * uuids (blank entries ignored), those conditions are loaded with their type ref, uuids
         * without a row are dropped, and getMatchingLineInConditions combines the rest. Otherwise
         * each conditions_groupe entry is treated as a condition group, and the results of all
         * groups are merged; a later group overwrites an earlier one for the same condition id.
         * The first parameter is not read here.
         */
        HashMap<Long, List<Long>> getMatchingIds(Long idAM, LMDocument doc, JSONObject effectJson){
            JSONArray condIds = GetterUtil.getJsonArray(effectJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){ // Présence de conditions directe dans l'effet!

                Log_Dev.am.d(AMEffetType.class, "getMatchingIds", "Conditions trouvé dans l'effet : "+conditionsUUID);

                List<HashMap<String, Object>> conds = new ArrayList<>();
                String sql;
                for (String uuid : conditionsUUID){
                    // The type ref is joined in because getMatchingLineInConditions resolves the
                    // condition implementation by AMConditionsEnum name.
                    sql = "SELECT amc.id_am_condition, amct.ref_am_condition_type " +
                            "FROM am_conditions_types amct " +
                            "JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type " +
                            "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuid);

                    HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sql);
                    if(condResult != null){
                        conds.add(condResult);
                    }
                }

                return getMatchingLineInConditions(doc, conds);
            }
            else {

                JSONArray condIdGroupes = GetterUtil.getJsonArray(effectJson, "conditions_groupe");
                HashMap<Long, List<Long>> matchings = new HashMap<>();

                Log_Dev.am.d(AMEffetType.class, "getMatchingIds", "Groupe de condition trouvé dans l'effet : "+condIdGroupes.toString());
                for(int i = 0 ; i < condIdGroupes.length() ; i++){
                    try {
                        // A group entry that cannot be read as a long throws JSONException, which
                        // is printed, and that group is skipped.
                        Long condIdGroupe = condIdGroupes.getLong(i);
                        HashMap<Long, List<Long>> tmp = getMatchingLinesInGroupe(condIdGroupe, doc);
                        for(Map.Entry<Long, List<Long>> e : tmp.entrySet()){
                            matchings.put(e.getKey(), e.getValue());
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                return matchings;
            }
        }

        private HashMap<Long, List<Long>> getMatchingLinesInGroupe(Long idCondGroupe, LMDocument doc){

            String sql = "SELECT amct.ref_am_condition_type, amc.id_am_condition " +
                    "FROM am_conditions_types amct " +
                    "JOIN am_conditions amc ON amct.id_am_condition_type = amc.id_am_condition_type " +
                    "WHERE amc.id_am_condition_groupe = "+idCondGroupe;
            List<HashMap<String, Object>> conds = QueryExecutor.rawSelect(sql);
            return getMatchingLineInConditions(doc, conds);
        }

        /**
         * Only conditions whose type implements effectOnLines count. Refs that name no
         * AMConditionsEnum constant are skipped by the empty catch. If none counted, key 0 maps to
         * every content line. Otherwise each condition's list is reduced to the ids shared by all
         * lists: condition 4 with [10, 11, 12] and condition 9 with [11, 12, 13] give {4: [11,
         * 12], 9: [11, 12]}.
         */
        private HashMap<Long, List<Long>> getMatchingLineInConditions(LMDocument doc, List<HashMap<String, Object>> conds) {
            /**
             * On va créer n liste d'id respectant la condition e_i avec 0 <= i < n.
             * (n = nombre de condition à prendre en compte)
             * On va récupéré l'intersection de tout ces condition. "list ∩ e_i = list"
             A chaque itération list ne pourras qu'être plus petite (ou égale).
             */
            List<List<Long>> allMatchingsIds = new ArrayList<>();

            /**
             * A chaque itération de il va s'ajouter/incrémenter dans matchingsIds :
             * [idcondition -> [list d'id qui respect condition idcondition]]
             * L'objectif va être de retourne une map où :
             *  Tous les id respecte toute les conditions
             *  Et chaque liste  respecte une liste de condition.
             */
            HashMap<Long, List<Long>> matchingsIds = new HashMap<>();

            for (int i = 0 ; i < conds.size() ; i++){
                HashMap<String, Object> cond = conds.get(i);
                String condRef = GetterUtil.getString(cond.get("ref_am_condition_type"));
                long condIdOfType = GetterUtil.getLong(cond.get("id_am_condition"));
                try{
                    AMConditionsEnum condImpl = AMConditionsEnum.valueOf(condRef);

                    if(condImpl.conditionsCheck instanceof IConditions.effectOnLines){

                        List<Long> tmp = ((IConditions.effectOnLines) condImpl.conditionsCheck).getMatchinLineIds(doc, condIdOfType);
                        Log_Dev.am.d(AMEffetType.class, "getMatchingLineInConditions", "Liste d'id respectant la condition "+condIdOfType+" : "+tmp.toString());

                        // An empty list for one condition means no line can satisfy all of them,
                        // so an empty map is returned at once without evaluating the remaining
                        // conditions.
                        if(tmp.isEmpty()){
                            return new HashMap<>();
                        }
                        else {
                            matchingsIds.put(GetterUtil.getLong(cond.get("id_am_condition")), tmp);
                            allMatchingsIds.add(tmp);
                        }
                    }
                }
                catch (IllegalArgumentException e) {

                }
            }

            // No line-based condition applied, so the effect reaches every line. 0L is the key
            // because there is no condition id to report.
            if(allMatchingsIds.isEmpty()){
                List<Long> out = new ArrayList<>();
                for(LMBDocLineStandard line : (List<LMBDocLineStandard>)doc.getContentList()){
                    out.add(line.getKeyValue());
                }
                matchingsIds.put(0L, out);
                return matchingsIds;
            }
            else {
                List<Long> out = ListUtils.intersect(allMatchingsIds);
                Log_Dev.am.d(AMEffetType.class, "getMatchingLineInConditions", "Liste d'id respectant TOUTE les conditions liées à l'effet "+out);

                HashMap<Long, List<Long>> matchings = new HashMap<>();
                for(Map.Entry<Long, List<Long>> e : matchingsIds.entrySet()){
                    List<Long> tmp = intersect(e.getValue(), out);
                    // A condition left with no shared id is dropped, so an empty intersection
                    // produces an empty map.
                    if(!tmp.isEmpty()) matchings.put(e.getKey(), tmp);
                }

                return matchings;
            }
        }

        /**
         * Shared path for effects whose lines come from conditions. It matches lines through this
         * object's getMatchingIds, then lets the strategy bound to eff count units per line, and
         * wraps the result with the caller's nbFois. Because counting goes through
         * eff.effetApplication, an override of getLinesAndNbEffet in that strategy is the one
         * used.
         */
        AMLineDetailObject generateDetailAccordingQteFor(LMDocument doc, Long idEffet, EFFETS eff, JSONObject effetJson, int nbFois){

            HashMap<Long, List<Long>> matchingIds = getMatchingIds(idEffet, doc, effetJson);
            LongSparseArray<Integer> linesAvecQte = eff.effetApplication.getLinesAndNbEffet(doc,idEffet, matchingIds, effetJson, nbFois);
            return new AMLineDetailObject(idEffet, eff, nbFois, linesAvecQte);
        }
    }

    /**
     * Discount on the matched lines where no count, palier or limite reduces the quantities.
     */
    static class ApplicationRemiseProduit extends AMEffectOnLinesApplication {

        /**
         * Merges the lines of all conditions and, walking the document, gives each matched line
         * its full quantity as an int. nbFois is passed through unchanged and caps nothing here.
         * Lines are found with List.contains, so a line matched by several conditions is counted
         * once.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            HashMap<Long, List<Long>> matchingIds = getMatchingIds(idEffet, doc, effetJson);
            List<Long> lines = new ArrayList<>();
            LongSparseArray<Integer> linesAvecNbFois = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> entry : matchingIds.entrySet()){
                lines.addAll(entry.getValue());
            }

            // on balaye toute les lignes du document et pour chacun comptabilise la nombre de fois que l'effet va pouvoir s'y appliquer
            for(LMBDocLineStandard line : (List<LMBDocLineStandard>)doc.getContentList()){
                if(lines.contains(line.getKeyValue())){
                    linesAvecNbFois.put(line.getKeyValue(), GetterUtil.getInt(line.getQuantity()));
                }
            }
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_PRODUIT, nbFois,linesAvecNbFois);
        }


        /**
         * A copy of the discount is made before each line's quantity is set, so no two lines share
         * a Remise object. Copying the previous copy keeps the original values, because only qte
         * and, in fixed mode, value are changed. All discounts go to the document in one
         * addRemisesToLines call, which also happens when the map is empty.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            Remise remise = AMEffetType.getRemise(idAM, effetJson);

            boolean isFixed = false;
            // Any exception while reading type leaves isFixed false, and the discount keeps the
            // value from getRemise.
            try {
                isFixed = GetterUtil.getString(effetJson, "type").equals("fixe");
            }
            catch (Exception e){

            }

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
                for(int i = 0 ; i < lines.size() ; i++){
                    LMBDocLineStandard ligne = lines.get(i);
                    int linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                    if(linQteToRemove > 0){
                        remise = remise.getCopie();
                        remise.setQte(linQteToRemove);

                        /*
                        * Dans le cas ou la remise est à valeur fixe on veut calculer un pourcentage basé sur la valeur
                        * de du produit comme si n remise à x pourcent le produit à un prix de y
                        *   On a donc : Ry et on veut Rx ?
                        *   ( y = x-(x*s/100)       si la règle est multiplicative
                        *   ( y = x-s               si la règle est addtitive
                        * Ainsi on passe une remise s personnalisé à la remise qui arrive avec z% en base et on récupère le bon pourcentage
                        * (à noté que le plafond n'est pas impacté.
                         */
                        if(isFixed){
                            // With type "fixe", getRemise has already chosen MONTANT, and the
                            // value becomes the gap between the unit price and the target. A unit
                            // price of 25 with valeur 19 gives a discount of 6, so the unit lands
                            // at 19. valeur is read from the JSON again for every line.
                            BigDecimal valeurFixe = GetterUtil.getBigDecimal(effetJson, "valeur"); // valeur s
                            BigDecimal newVal = ligne.getPuTtc().subtract(valeurFixe);
                            remise.setValue(newVal);
                        }
                        newRemises.put(ligne, remise);
                    }
                }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Discount on a limited number of units, taken from the cheapest or the dearest matched lines
     * first.
     */
    static class ApplicationRemiseUnArticle extends AMEffectOnLinesApplication {

        /**
         * The number of discounted units is min(limite × nbFois, (measured quantity / palier) ×
         * nbFois), using integer division, so palier must not be 0. Example: palier 3, nbFois 1,
         * and lines of 2 units at 10 and 5 units at 4, measured by qteArticle. The count is 7 / 3
         * = 2 units; sorted cheapest first, the line at 4 gets 2 and the loop stops. The caller's
         * nbFois goes into the detail unchanged.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            HashMap<Long, List<Long>> matchingIds = getMatchingIds(idEffet, doc, effetJson);
            List<Long> lines = new ArrayList<>();
            LongSparseArray<Integer> linesAvecQte = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> entry : matchingIds.entrySet()){
                lines.addAll(entry.getValue());
            }

            // matches is a whole-string regex test, so only exactly "plus" sorts the dearest lines
            // first. Any other value sorts the cheapest first.
            boolean getMoreExpansive = GetterUtil.getString(effetJson, "type_article").matches("plus");

            int nbEffet = GetterUtil.getInt(effetJson, NB_FOIS, 1);
            int palier = GetterUtil.getInt(effetJson, PALIER, 1);
            int limite =  GetterUtil.getInt(effetJson, LIMITE, AMEffetType.MAX_NUMBER);
            if(limite == 0){
                limite = AMEffetType.MAX_NUMBER;
            }

            AMEffetType.Quantif quantif;
            try{
                quantif = AMEffetType.Quantif.valueOf(GetterUtil.getString(effetJson, QUANTIF, AMEffetType.Quantif.qteArticle.toString()));
            }
            catch (Exception e){
                e.printStackTrace();
                quantif = AMEffetType.Quantif.qteArticle;
            }


            String idDocKey = doc.getContentKeyName();
            String in = lines.toString()
                    .replace("[", "(")
                    .replace("]", ")");
            String sqlReqForLinesAndQte = "SELECT "+ idDocKey +", qte FROM "+doc.getContentTableName();
            sqlReqForLinesAndQte += " WHERE "+ idDocKey +" IN " + in;
            // Lines are ordered by unit price including tax (montant_ttc / qte cast to float), so
            // the fill loop reaches the cheapest units first, or the dearest with DESC.
            sqlReqForLinesAndQte += " ORDER BY CAST(montant_ttc/ qte AS FLOAT)";
            sqlReqForLinesAndQte += getMoreExpansive ? " DESC" : " ASC";
            String sqlReqForNb;
            // default shares the qteArticle branch, so an unlisted Quantif counts summed
            // quantities. For euros, intValue on the BigDecimal drops the cents: a total of 49.90
            // counts as 49.
            switch (quantif){
                default:
                case qteArticle:
                    sqlReqForNb = "SELECT sum(qte) FROM "+doc.getContentTableName();
                    sqlReqForNb += " WHERE "+ idDocKey +" IN " + in;
                    break;
                case article:
                    sqlReqForNb = "SELECT count(id_article) FROM "+doc.getContentTableName();
                    sqlReqForNb += " WHERE "+ idDocKey +" IN " + in;
                    break;
                case euros:
                    sqlReqForNb = "SELECT sum(pu_ttc * qte) FROM "+doc.getContentTableName();
                    sqlReqForNb += " WHERE "+ idDocKey +" IN " + in;
                    break;
            }

            List<HashMap<String, Object>> results = QueryExecutor.rawSelect(sqlReqForLinesAndQte);
            int qteTrouve = QueryExecutor.rawSelectBigDecimal(sqlReqForNb).intValue();

            int qteLeftToAdd = limite * nbEffet;
            qteLeftToAdd = Math.min(qteLeftToAdd, (qteTrouve / palier)*nbEffet);

            // Whole lines are taken while they fit. The first line that does not fit gets the
            // remaining units and ends the loop, so later lines are left out even if they would
            // fit in what remains.
            for (HashMap<String, Object> line : results){
                Long id = GetterUtil.getLong(line.get(idDocKey));
                int qte = GetterUtil.getInt(line.get("qte"));
                if(qte <= qteLeftToAdd){
                    qteLeftToAdd -= qte;
                    linesAvecQte.put(id, qte);
                }
                else {
                    linesAvecQte.put(id, qteLeftToAdd);
                    qteLeftToAdd = 0;
                    break;
                }
                if(qteLeftToAdd == 0){
                    break;
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_UN_PRODUIT, nbFois, linesAvecQte);
        }



        /**
         * Same discounting as in ApplicationRemiseProduit, but the count on each line is the
         * number of units picked in getAMDetail. A 5-unit line may therefore carry a discount for
         * only 2 units.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            Remise remise = AMEffetType.getRemise(idAM, effetJson);

            boolean isFixed = false;
            try {
                isFixed = GetterUtil.getString(effetJson, "type").equals("fixe");
            }
            catch (Exception e){

            }

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
                for(int i = 0 ; i < lines.size() ; i++){
                    LMBDocLineStandard ligne = lines.get(i);
                    int linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                    if(linQteToRemove > 0){
                        remise = remise.getCopie();
                        remise.setQte(linQteToRemove);
                        /*
                        * Dans le cas ou la remise est à valeur fixe on veut calculer un pourcentage basé sur la valeur
                        * de du produit comme si n remise à x pourcent le produit à un prix de y
                        *   On a donc : Ry et on veut Rx ?
                        *   ( y = x-(x*s/100)       si la règle est multiplicative
                        *   ( y = x-s               si la règle est addtitive
                        * Ainsi on passe une remise s personnalisé à la remise qui arrive avec z% en base et on récupère le bon pourcentage
                        * (à noté que le plafond n'est pas impacté.
                        */
                        if(isFixed){
                            BigDecimal valeurFixe = GetterUtil.getBigDecimal(effetJson, "valeur"); // valeur s
                            BigDecimal newVal = ligne.getPuTtc().subtract(valeurFixe);
                            remise.setValue(newVal);
                        }
                        newRemises.put(ligne, remise);
                    }
                }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }

        /**
         * Remplacement de la méthode general afin d'appliquer la condition pour obtenir les lignes hors id.
         */
        @Override
        HashMap<Long, List<Long>> getMatchingIds(Long idAM, LMDocument doc, JSONObject effectJson){
            // In uuid mode, unlike the inherited version, each condition's lines are kept exactly
            // as that condition returns them, with no intersection across conditions. The
            // condition type is resolved by id through AMCondition. A condition whose type is not
            // effectOnLines, or whose lookup throws, is left out silently. Without uuids the
            // inherited group-based matching is used.
            JSONArray condIds = GetterUtil.getJsonArray(effectJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){// On redefinie la méthode générale, pour prendre la condition déjà chargée
                HashMap<Long, List<Long>> retour = new HashMap<>();

                String sql;
                HashMap<String, Object> condResult;
                for (String uuid : conditionsUUID){
                    sql = "SELECT id_am_condition, id_am_condition_type " +
                            "FROM am_conditions " +
                            "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuid);

                    condResult = QueryExecutor.rawSelectById(sql);
                    if(condResult == null){
                        continue;
                    }

                    Long conditionTypeId = GetterUtil.getLong(condResult.get("id_am_condition_type"));
                    Long conditionId = GetterUtil.getLong(condResult.get("id_am_condition"));

                    try{
                            retour.put(conditionId, ((IConditions.effectOnLines) AMCondition.get(conditionTypeId).conditionsCheck).getMatchinLineIds(doc, conditionId));
                    }
                    catch (Exception e){}
                }
                return retour;
            }
            else {
                return super.getMatchingIds(idAM, doc, effectJson);
            }
        }
    }

    /**
     * Works like ApplicationRemiseUnArticle, except that units are always counted as summed
     * quantities and lines are filled in the order the database returns them, with no price
     * ordering.
     */
    static class ApplicationRemiseUnArticleIdentique extends AMEffectOnLinesApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            HashMap<Long, List<Long>> matchingIds = getMatchingIds(idEffet, doc, effetJson);
            List<Long> lines = new ArrayList<>();
            LongSparseArray<Integer> linesAvecQte = new LongSparseArray<>();
            for(Map.Entry<Long, List<Long>> entry : matchingIds.entrySet()){
                lines.addAll(entry.getValue());
            }

            int nbEffet = GetterUtil.getInt(effetJson, NB_FOIS, 1);
            int palier = GetterUtil.getInt(effetJson, PALIER, 1);
            int limite =  GetterUtil.getInt(effetJson, LIMITE, AMEffetType.MAX_NUMBER);
            if(limite == 0){
                limite = AMEffetType.MAX_NUMBER;
            }


            String idDocKey = doc.getContentKeyName();
            String in = lines.toString()
                    .replace("[", "(")
                    .replace("]", ")");
            String sqlReqForLinesAndQte = "SELECT "+ idDocKey +", qte FROM "+doc.getContentTableName();
            sqlReqForLinesAndQte += " WHERE "+ idDocKey +" IN " + in;

            String sqlReqForNb = "SELECT sum( qte ) as sum FROM "+doc.getContentTableName();
            sqlReqForNb += " WHERE "+ idDocKey +" IN " + in;


            List<HashMap<String, Object>> results = QueryExecutor.rawSelect(sqlReqForLinesAndQte);
            int qteTrouve = QueryExecutor.rawSelectInt(sqlReqForNb);

            // Example: limite 0 (so MAX_NUMBER), nbFois 2, palier 3 and 7 matching units give
            // min(200000000, (7 / 3) × 2) = 4 units to discount.
            int qteLeftToAdd = limite * nbEffet;
            qteLeftToAdd = Math.min(qteLeftToAdd, (qteTrouve / palier)*nbEffet);

            for (HashMap<String, Object> line : results){
                Long id = GetterUtil.getLong(line.get(idDocKey));
                int qte = GetterUtil.getInt(line.get("qte"));
                if(qte <= qteLeftToAdd){
                    linesAvecQte.put(id, qte);
                    qteLeftToAdd -= qte;
                }
                else {
                    linesAvecQte.put(id, qteLeftToAdd);
                    qteLeftToAdd = 0;
                    break;
                }
                if(qteLeftToAdd == 0){
                    break;
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_UN_IDENTIQUE, nbFois, linesAvecQte);
        }

        /**
         * Remplacement de la méthode general afin d'appliquer la condition pour obtenir les lignes hors id.
         */
        @Override
        HashMap<Long, List<Long>> getMatchingIds(Long idAM, LMDocument doc, JSONObject effectJson){
            JSONArray condIds = GetterUtil.getJsonArray(effectJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){// On redefinie la méthode générale, pour prendre la condition déjà chargée
                HashMap<Long, List<Long>> retour = new HashMap<>();

                String sql;
                HashMap<String, Object> condResult;
                for (String uuid : conditionsUUID){
                    sql = "SELECT id_am_condition, id_am_condition_type " +
                            "FROM am_conditions " +
                            "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(uuid);

                    condResult = QueryExecutor.rawSelectById(sql);
                    if(condResult == null){
                        continue;
                    }

                    Long conditionTypeId = GetterUtil.getLong(condResult.get("id_am_condition_type"));
                    Long conditionId = GetterUtil.getLong(condResult.get("id_am_condition"));

                    try{
                        retour.put(conditionId, ((IConditions.effectOnLines) AMCondition.get(conditionTypeId).conditionsCheck).getMatchinLineIds(doc, conditionId));
                    }
                    catch (Exception e){}
                }
                return retour;
            }
            else {
                return super.getMatchingIds(idAM, doc, effectJson);
            }
        }

        /**
         * Applies a copy of the effect discount to the units picked in getAMDetail. For type
         * "fixe", the value becomes unit price minus valeur, as in ApplicationRemiseProduit.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            Remise remise = AMEffetType.getRemise(idAM, effetJson);

            boolean isFixed = false;
            try {
                isFixed = GetterUtil.getString(effetJson, "type").equals("fixe");
            }
            catch (Exception e){

            }

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            for(int i = 0 ; i < lines.size() ; i++){
                LMBDocLineStandard ligne = lines.get(i);
                int linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                if(linQteToRemove > 0){
                    remise = remise.getCopie();
                    remise.setQte(linQteToRemove);
                    if(isFixed){
                        BigDecimal valeurFixe = GetterUtil.getBigDecimal(effetJson, "valeur"); // valeur s
                        BigDecimal newVal = ligne.getPuTtc().subtract(valeurFixe);
                        remise.setValue(newVal);
                    }
                    newRemises.put(ligne, remise);
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Tiered discount: the counted units are summed, and the tier whose range contains the total
     * decides the rate or amount applied to them.
     */
    static class ApplicationRemisePalier extends AMEffectOnLinesApplication {

        /**
         * Per-line counts come from generateDetailAccordingQteFor. They are either the managed
         * counts of the conditions or the greedy fill up to nbFois.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return generateDetailAccordingQteFor(doc, idEffet, EFFETS.REMISE_PRODUIT_PALIER, effetJson, nbFois);
        }


        /**
         * The total is the sum of the detail's per-line counts. The first tier in JSON order whose
         * inclusive from..to range contains the total wins, and later tiers are not checked. With
         * tiers 1–2 at 5 % and 3–999 at 10 % and 4 counted units, each counted line gets 10 % on
         * its counted units. If no tier covers the total, an empty map is passed to the document.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            boolean isFixed = false;
            try {
                isFixed = GetterUtil.getString(effetJson, "type").equals("fixe");
            }
            catch (Exception e){

            }

            // The animation's ref_interne is read once here and reused for every line's RemiseAM.
            String refAMStr = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = "+idAM);


            JSONArray paliers = GetterUtil.getJsonArray(effetJson, "paliers");
            int qte = 0;
            for(int i = 0 ; i < linesForReal.size() ; i++){
                long id = linesForReal.keyAt(i);
                qte += linesForReal.get(id);
            }

            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            Palier palier;
            for(int i = 0 ; i<paliers.length() ; i++) {
                try {
                    palier = new Palier(GetterUtil.getJson(paliers.get(i)));
                    if (palier.from <= qte && palier.to >= qte) {
                        for(int j = 0 ; j < lines.size() ; j++) {
                            LMBDocLineStandard line = lines.get(j);
                            int linQteToRemove = linesForReal.get(line.getKeyValue(), 0);
                            if (linQteToRemove > 0) {
                                Remise.RemiseAM newRemise = new Remise.RemiseAM(
                                        palier.isPercent ? Remise.Type.TAUX : Remise.Type.MONTANT,
                                        palier.value,
                                        idAM,
                                        refAMStr,
                                        palier.lib,
                                        palier.code,
                                        palier.regleApplication,
                                        palier.plafond,
                                        new BigDecimal(linQteToRemove));
                                /*
                                * Dans le cas ou la remise est à valeur fixe on veut calculer un pourcentage basé sur la valeur
                                * de du produit comme si n remise à x pourcent le produit à un prix de y
                                *   On a donc : Ry et on veut Rx ?
                                *   ( y = x-(x*s/100)       si la règle est multiplicative
                                *   ( y = x-s               si la règle est addtitive
                                * Ainsi on passe une remise s personnalisé à la remise qui arrive avec z% en base et on récupère le bon pourcentage
                                * (à noté que le plafond n'est pas impacté.
                                 */
                                if(isFixed){
                                    // In fixed mode the value comes from the effect's top-level
                                    // valeur, not from the tier's own value. A unit price of 25
                                    // with valeur 19 gives 6.
                                    BigDecimal valeurFixe = GetterUtil.getBigDecimal(effetJson, "valeur"); // valeur s
                                    BigDecimal newVal = line.getPuTtc().subtract(valeurFixe);
                                    newRemise.setValue(newVal);
                                }
                                newRemises.put(line, newRemise);
                            }
                        }
                        break;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }

        /**
         * One tier read from JSON. A blank qte_de means 0 and a blank qte_a means 999, and callers
         * test both bounds inclusively. "pourcent" gives a rate and anything else an amount.
         * plafond defaults to 100, and an unknown regle_application prints a stack trace and falls
         * back to CASCADE.
         */
        static class Palier{
            boolean isPercent;
            BigDecimal value;
            String lib;
            String code;
            Remise.RegleApplication regleApplication;
            BigDecimal plafond;
            int from, to;

            private static final String QTE_DE = "qte_de";
            private static final String QTE_A = "qte_a";

            Palier(JSONObject obj){
                from = StringUtils.isBlank(GetterUtil.getString(obj, QTE_DE)) ? 0 : GetterUtil.getInt(obj, QTE_DE);
                to = StringUtils.isBlank(GetterUtil.getString(obj, QTE_A)) ? 999 : GetterUtil.getInt(obj, QTE_A);
                isPercent = GetterUtil.getString(obj, "type").matches("pourcent");
                value = GetterUtil.getBigDecimal(obj, "valeur");
                lib = GetterUtil.getString(obj, "ligne_add_lib");
                code = GetterUtil.getString(obj,"code_remise");
                plafond = GetterUtil.getBigDecimal(obj, "plafond", new BigDecimal(100));
                try {
                    regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(obj, "regle_application"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    regleApplication = Remise.RegleApplication.CASCADE;
                }
            }
        }
    }

    /**
     * Document-level discount: it marks no lines and attaches a single discount to the document
     * itself.
     */
    static class ApplicationRemiseGlobal extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_GLOBALE, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            doc.addRemise(AMEffetType.getRemise(idAM, effetJson));
            return amLineDetailObject;
        }

        /**
         * Removes the first document discount of origin REMISE_AM whose getIdAM equals this
         * animation, then stops. The result is true even if no such discount was found. Unlike the
         * line-based removal, no price update is called here.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            List<Remise.RemiseAM> remises = doc.getRemises(Remise.Origine.REMISE_AM);
            for(Remise.RemiseAM remise : remises){
                if(idAM == remise.getIdAM()){
                    doc.removeRemise(remise);
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Discount on the lines of complete sets reported by an ensemble-managing condition.
     */
    static class ApplicationRemiseEnsemble extends AMEffectOnLinesApplication {

        /**
         * Only the first uuid in the effect is used, and its condition type must implement
         * manageEffetEnsembles. A failed cast or any other exception leaves the detail with no
         * lines. Example: 7 complete sets, palier 2, nbFois 1 and limite 0 give min(7, 100000000)
         * = 7, then min(7, (7 / 2) × 1) = 3. The lines of 3 sets are discounted, and the detail
         * carries 3 as its count in place of the caller's nbFois.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            LongSparseArray<Integer> tmp = new LongSparseArray<>();

            JSONArray condIds = GetterUtil.getJsonArray(effetJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){ // Présence de conditions directe dans l'effet!

                String sql = "SELECT id_am_condition, id_am_condition_type " +
                        "FROM am_conditions " +
                        "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(conditionsUUID.get(0));
                HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sql);

                if(condResult != null){

                    Long conditionTypeId = GetterUtil.getLong(condResult.get("id_am_condition_type"));
                    Long conditionId = GetterUtil.getLong(condResult.get("id_am_condition"));

                    try {
                        IConditions.manageEffetEnsembles cond = ((IConditions.manageEffetEnsembles) AMCondition.get(conditionTypeId).conditionsCheck);
                        ConditionsCheckEnsembles.EnsembleManager ensembleManager = cond.getManagedEnsemble(doc, conditionId);

                        if(ensembleManager != null){
                            // These three values are read without an explicit default, unlike the
                            // single-article variants, which default nbFois and palier to 1.
                            int nbFoisEffet = GetterUtil.getInt(effetJson, "nbFois");
                            int paliers = GetterUtil.getInt(effetJson, "palier");
                            int limite =  GetterUtil.getInt(effetJson, "limite");

                            int nbDispo = ensembleManager.getNbrEnsembleOk();
                            // This value is replaced once the caps are computed. If palier is 0,
                            // the division throws first, the outer catch swallows it, and the
                            // detail keeps the raw set count with no lines.
                            nbFois = nbDispo;

                            if(limite == 0) limite = AMEffetType.MAX_NUMBER;
                            int oldNbDispo = nbDispo;
                            nbDispo = Math.min(nbDispo, limite * nbFoisEffet);
                            nbDispo = Math.min(nbDispo, (oldNbDispo /paliers) * nbFoisEffet);
                            // le nombre d'applications retourné est celui calculé sur les ensembles
                            nbFois = nbDispo;

                            try {
                                tmp = ensembleManager.getAllMatchingsLinesForElement(nbDispo);
                            }
                            catch (Exception e) {

                            }
                        }
                    }
                    catch (Exception e){

                    }
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, nbFois, tmp);
        }

        /**
         * No fixed-price handling here. Each counted line gets a copy of the effect discount with
         * the unit count from the detail.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            Remise remise = AMEffetType.getRemise(idAM, effetJson);

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            for(int i = 0 ; i < lines.size() ; i++){
                LMBDocLineStandard ligne = lines.get(i);
                int linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                if(linQteToRemove > 0){
                    remise = remise.getCopie();
                    remise.setQte(linQteToRemove);
                    newRemises.put(ligne, remise);
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Set discount whose lines are chosen through getOneMatchingsLinesForElement, with a price
     * preference and an optional group id.
     */
    static class ApplicationRemiseUnEnsemble extends AMEffectOnLinesApplication {

        /**
         * Uses the same condition lookup as ApplicationRemiseEnsemble, but the detail keeps the
         * caller's nbFois and is tagged REMISE_ENSEMBLE. Its lines come from generateLines.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            LongSparseArray<Integer> tmp = new LongSparseArray<>();

            JSONArray condIds = GetterUtil.getJsonArray(effetJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){ // Présence de conditions directe dans l'effet!

                String sql = "SELECT id_am_condition, id_am_condition_type " +
                        "FROM am_conditions " +
                        "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(conditionsUUID.get(0));
                HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sql);

                if(condResult != null){

                    Long conditionTypeId = GetterUtil.getLong(condResult.get("id_am_condition_type"));
                    Long conditionId = GetterUtil.getLong(condResult.get("id_am_condition"));

                    try {
                        IConditions.manageEffetEnsembles cond = ((IConditions.manageEffetEnsembles) AMCondition.get(conditionTypeId).conditionsCheck);
                        ConditionsCheckEnsembles.EnsembleManager ensembleManager = cond.getManagedEnsemble(doc, conditionId);

                        if(ensembleManager != null){


                            tmp = generateLines(ensembleManager, effetJson);
                        }
                    }
                    catch (Exception e){

                    }
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, nbFois, tmp);
        }

        /**
         * Caps the set count as ApplicationRemiseEnsemble does: min(sets, limite × nbFois, (sets /
         * palier) × nbFois). With type_article "spec", a nested spec object supplies its own
         * type_article and an id_groupe (default -1) for the manager. Otherwise type_article
         * "plus" sets the moreExpensive flag and any other value clears it.
         */
        public LongSparseArray<Integer> generateLines(ConditionsCheckEnsembles.EnsembleManager ensembleManager, JSONObject effetJson) {
            LongSparseArray<Integer> tmp;
            int nbFoisEffet = GetterUtil.getInt(effetJson, "nbFois");
            int paliers = GetterUtil.getInt(effetJson, "palier");
            int limite = GetterUtil.getInt(effetJson, "limite");

            int nbDispo = ensembleManager.getNbrEnsembleOk();

            if(limite == 0) limite = AMEffetType.MAX_NUMBER;
            int oldNbDispo = nbDispo;
            nbDispo = Math.min(nbDispo, limite * nbFoisEffet);
            nbDispo = Math.min(nbDispo, (oldNbDispo /paliers) * nbFoisEffet);

            String typeArticle = GetterUtil.getString(effetJson, "type_article");
            if (typeArticle.equals("spec")){
                JSONObject specificite = GetterUtil.getJson(effetJson, "spec");
                Long id_groupe = GetterUtil.getLong(specificite, "id_groupe", -1L);
                boolean moreExpensive = GetterUtil.getString(specificite, "type_article").equals("plus");
                tmp = ensembleManager.getOneMatchingsLinesForElement(
                        nbDispo,
                        moreExpensive,
                        id_groupe
                );
            }
            else {
                tmp = ensembleManager.getOneMatchingsLinesForElement(
                        nbDispo,
                        typeArticle.equals("plus")
                );
            }
            return tmp;
        }


        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {



            Remise remise = AMEffetType.getRemise(idAM, effetJson);

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            for(int i = 0 ; i < lines.size() ; i++){
                LMBDocLineStandard ligne = lines.get(i);
                int linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                if(linQteToRemove > 0){
                    remise = remise.getCopie();
                    remise.setQte(linQteToRemove);
                    newRemises.put(ligne, remise);
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Set discount whose rate or amount depends on how many complete sets the document holds,
     * using tier objects parsed like those of ApplicationRemisePalier.
     */
    static class ApplicationRemiseEnsemblePalier extends AMEffectOnLinesApplication {

        /**
         * The detail's count is the number of complete sets, with no limite or palier cap. Lines
         * are kept only if a tier range contains that number. The loop does not stop at the first
         * match, so overlapping tiers ask the manager again for the same lines.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            LongSparseArray<Integer> tmp = new LongSparseArray<>();

            JSONArray condIds = GetterUtil.getJsonArray(effetJson, "uuid_am_condition");
            List<String> conditionsUUID = new ArrayList<>();
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        conditionsUUID.add(condIdAM);
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
            if(conditionsUUID.size() > 0){ // Présence de conditions directe dans l'effet!

                String sql = "SELECT id_am_condition, id_am_condition_type " +
                        "FROM am_conditions " +
                        "WHERE uuid =  "+ DatabaseUtils.sqlEscapeString(conditionsUUID.get(0));
                HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sql);

                if(condResult != null){

                    Long conditionTypeId = GetterUtil.getLong(condResult.get("id_am_condition_type"));
                    Long conditionId = GetterUtil.getLong(condResult.get("id_am_condition"));

                    try {
                        IConditions.manageEffetEnsembles cond = ((IConditions.manageEffetEnsembles) AMCondition.get(conditionTypeId).conditionsCheck);
                        ConditionsCheckEnsembles.EnsembleManager ensembleManager = cond.getManagedEnsemble(doc, conditionId);

                        if(ensembleManager != null){

                            int nbDispo = ensembleManager.getNbrEnsembleOk();
                            nbFois = nbDispo;

                            // les lignes ne sont retenues que si le nombre d'ensembles tombe dans un palier
                            JSONArray paliers = GetterUtil.getJsonArray(effetJson, "paliers");
                            for(int j = 0 ; j < paliers.length() ; j++){
                                try {
                                    Palier palier = new Palier(GetterUtil.getJson(paliers.get(j)));
                                    if(palier.from <= nbFois && palier.to >= nbFois){
                                        tmp = ensembleManager.getAllMatchingsLinesForElement(nbDispo);
                                    }
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e){

                    }
                }
            }

            return new AMLineDetailObject(idEffet, EFFETS.REMISE_ENSEMBLE, nbFois, tmp);
        }

        /**
         * The tier is chosen from the detail's getQte value; a detail built by getAMDetail here
         * received the set count in that position. The first matching tier wins. Each counted line
         * gets a new RemiseAM with that tier's type, value, label, code, rule and cap, plus the
         * line's unit count. No fixed-price conversion is done here.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForCalcul = amLineDetailObject.getLines();

            int qte = amLineDetailObject.getQte();


            String refAMStr = QueryExecutor.rawSelectValue("SELECT ref_interne FROM animations_marketing WHERE id_am = "+idAM);
            JSONArray paliers = GetterUtil.getJsonArray(effetJson, "paliers");

            Palier palier;
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
             // break outerloop leaves the tier loop, the same as a plain break at this depth.
             outerloop:for(int i = 0 ; i<paliers.length() ; i++){
                try {
                    palier = new Palier(GetterUtil.getJson(paliers.get(i)));
                    if(palier.from <= qte && palier.to >= qte){
                        //pour chaque ligne on définie une remise et on l'applique.
                        for(int j = 0 ; j < lines.size() ; j++){
                            LMBDocLineStandard line = lines.get(j);
                            int linQteToRemove = linesForCalcul.get(line.getKeyValue(), 0);
                            if(linQteToRemove > 0){
                                Remise.RemiseAM newRemise =  new Remise.RemiseAM(
                                        palier.isPercent ? Remise.Type.TAUX : Remise.Type.MONTANT,
                                        palier.value,
                                        idAM,
                                        refAMStr,
                                        palier.lib,
                                        palier.code,
                                        palier.regleApplication,
                                        palier.plafond,
                                        new BigDecimal(linQteToRemove));
                                newRemises.put(line, newRemise);
                            }
                        }
                        break outerloop;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }

        /**
         * Parses a tier the same way as ApplicationRemisePalier.Palier, but is a separate class: a
         * change to one does not reach the other.
         */
        static class Palier{
            boolean isPercent;
            BigDecimal value;
            String lib;
            String code;
            Remise.RegleApplication regleApplication;
            BigDecimal plafond;
            int from, to;

            private static final String QTE_DE = "qte_de";
            private static final String QTE_A = "qte_a";

            Palier(JSONObject obj){
                from = StringUtils.isBlank(GetterUtil.getString(obj, QTE_DE)) ? 0 : GetterUtil.getInt(obj, QTE_DE);
                to = StringUtils.isBlank(GetterUtil.getString(obj, QTE_A)) ? 999 : GetterUtil.getInt(obj, QTE_A);
                isPercent = GetterUtil.getString(obj, "type").matches("pourcent");
                value = GetterUtil.getBigDecimal(obj, "valeur");
                lib = GetterUtil.getString(obj, "ligne_add_lib");
                code = GetterUtil.getString(obj,"code_remise");
                plafond = GetterUtil.getBigDecimal(obj, "plafond", new BigDecimal(100));
                try {
                    regleApplication = Remise.RegleApplication.valueOf(GetterUtil.getString(obj, "regle_application"));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    regleApplication = Remise.RegleApplication.CASCADE;
                }
            }
        }
    }

    /**
     * Records the coupon effect in a detail only. Applying changes nothing, and removal reports
     * success.
     */
    public static class ApplicationCodePromo extends DummyEffet {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
           return new AMLineDetailObject(idEffet, EFFETS.COUPON, nbFois);
        }
    }

    /**
     * Builds a detail with no EFFETS tag. Applying changes nothing, and removeEffect reports
     * false.
     */
    static class ApplicationBonAchat extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, null, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return false;
        }
    }

    /**
     * Same behaviour as ApplicationBonAchat: a detail with no EFFETS tag, no change on apply, and
     * false on removal.
     */
    static class ApplicationLibAM extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, null, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return false;
        }
    }

    /**
     * Base for effects that only need their detail recorded. applyEffet returns the detail
     * untouched, removeEffect reports true, and subclasses supply getAMDetail.
     */
    abstract static class DummyEffet extends AMEffetApplication{
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    /**
     * Builds the detail only; applying and removing make no change to the document.
     */
    static class ApplicationImpressionMessage extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.IMPRESSION_MESSAGE, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    /**
     * Builds the detail only; applyEffet and removeEffect make no change to the document.
     */
    public static class ApplicationAutoriserModeTransport extends AMEffetApplication {
        public static final String ID_MODE_LIVRAISONS = "id_livraisons_modes";

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.AUTORISER_MODE_TRANSPORT, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationLigneInformation extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.LIGNE_INFORMATION, nbFois);
        }

        /**
         * Adds one information line built from the JSON title and desc to the document.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            String title = GetterUtil.getString(effetJson, "title");
            String desc = GetterUtil.getString(effetJson, "desc");
            doc.addDocLineInfo(new LMBDocLineInfo(doc, title, desc));
            return amLineDetailObject;
        }

        /**
         * Removes the first information line of the document, whichever effect added it, and
         * returns true. With no information lines it returns false.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            List<LMBDocLineInfo> lines = doc.getInfoLines();
            for(LMBDocLineInfo line : lines){
                doc.remove(line);
                return true;
            }
            return false;
        }
    }


    /**
     * Per-article new selling price: lines whose article appears in the JSON "articles" list are
     * discounted down to that article's new_pv.
     */
    static class ApplicationEditPVParProduit extends AMEffectOnLinesApplication {

        /**
         * Returns an empty line map, because the lines are chosen only at apply time from the
         * article list.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.EDIT_PV_PAR_PRODUIT, nbFois, new LongSparseArray<Integer>());
        }


        /**
         * Every unit of each line whose article id is in the list gets a MONTANT discount of unit
         * price minus new_pv: a unit price of 12 with new_pv 9 gives 3 per unit. If an id_article
         * repeats in the JSON, the last entry wins. Lines without an article are skipped, and the
         * RemiseAM is built with an empty ref string rather than through getRemise.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            String lib = GetterUtil.getString(effetJson, "ligne_add_lib");
            String code = GetterUtil.getString(effetJson, "code_remise");
            Remise remise;

            HashMap<Long, BigDecimal> prices = new HashMap<>();
            JSONArray arts = GetterUtil.getJsonArray(effetJson, "articles");
            JSONObject art;
            for(int i = 0 ; i < arts.length() ; i++){
                try {
                    art = arts.getJSONObject(i);
                    prices.put(GetterUtil.getLong(art, "id_article"), GetterUtil.getBigDecimal(art, "new_pv"));
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }

            List<LMBDocLineStandard> lines = doc.getContentList();


            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            LMBDocLineStandard ligne;
            LMBArticle article;
            BigDecimal newPrice;
            int linQteToRemove;
            for (int i = 0 ; i < lines.size() ; i++){
                ligne = lines.get(i);
                linQteToRemove = GetterUtil.getInt(ligne.getQuantity());
                article = ligne.getArticle();
                if(article == null){
                    continue;
                }
                if(prices.containsKey(article.getKeyValue())){
                    newPrice = ligne.getPuTtc().subtract(prices.get(article.getKeyValue()));
                    remise = new Remise.RemiseAM(Remise.Type.MONTANT, newPrice, idAM, "", lib, code);

                    remise.setQte(linQteToRemove);

                    newRemises.put(ligne, remise);
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Discount per article: the effect's "articles" list gives, for each id_article, its own
     * discount (type, valeur, plafond, regle_application, read like a whole-effect discount),
     * applied on every unit of the lines of that article.
     */
    static class ApplicationRemiseParProduit extends AMEffectOnLinesApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.REMISE_PAR_PRODUIT, nbFois, new LongSparseArray<Integer>());
        }

        /**
         * getRemise runs once per JSON article, each call with its own query for the animation
         * ref, so every article can carry a different type, value, cap and rule. If an id_article
         * repeats, the later entry replaces the earlier one. Lines with no article, or whose
         * article has no entry, are left alone.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            HashMap<Long, Remise> remisesParArticle = new HashMap<>();
            JSONArray arts = GetterUtil.getJsonArray(effetJson, "articles");
            for (int i = 0; i < arts.length(); i++) {
                try {
                    JSONObject art = arts.getJSONObject(i);
                    remisesParArticle.put(GetterUtil.getLong(art, "id_article"), AMEffetType.getRemise(idAM, art));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            List<LMBDocLineStandard> lines = doc.getContentList();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            for (int i = 0; i < lines.size(); i++) {
                LMBDocLineStandard ligne = lines.get(i);
                LMBArticle article = ligne.getArticle();
                if (article == null || !remisesParArticle.containsKey(article.getKeyValue())) {
                    continue;
                }
                // Each line gets its own copy carrying its own quantity.
                Remise remise = remisesParArticle.get(article.getKeyValue()).getCopie();
                remise.setQte(GetterUtil.getInt(ligne.getQuantity()));
                newRemises.put(ligne, remise);
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    /**
     * Single new selling price applied to the matched units.
     */
    static class ApplicationPrixVente extends AMEffectOnLinesApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return generateDetailAccordingQteFor(doc, idEffet, EFFETS.EDIT_PV, effetJson, nbFois);
        }


        /**
         * Each counted unit gets a MONTANT discount of unit price minus new_pv: a line at 15 with
         * new_pv 10 gets 5 per counted unit. Counts come from the detail built by
         * generateDetailAccordingQteFor.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            String lib = GetterUtil.getString(effetJson, "ligne_add_lib");
            String code = GetterUtil.getString(effetJson, "code_remise");
            BigDecimal newPrice = GetterUtil.getBigDecimal(effetJson, "new_pv");


            Remise remise;
            List<LMBDocLineStandard> lines = doc.getContentList();
            LongSparseArray<Integer> linesForReal = amLineDetailObject.getLines();
            HashMap<LMBDocLineStandard, Remise> newRemises = new HashMap<>();
            BigDecimal delta;
            int linQteToRemove;
            for(int i = 0 ; i < lines.size() ; i++){
                LMBDocLineStandard ligne = lines.get(i);
                linQteToRemove = linesForReal.get(ligne.getKeyValue(), 0);

                if(linQteToRemove > 0){
                    delta = ligne.getPuTtc().subtract(newPrice);
                    remise = new Remise.RemiseAM(Remise.Type.MONTANT, delta, idAM, "", lib, code);

                    remise.setQte(linQteToRemove);

                    newRemises.put(ligne, remise);
                }
            }

            doc.addRemisesToLines(newRemises);
            return amLineDetailObject;
        }
    }

    static class ApplicationAjoutArticle extends AMEffectOnLinesApplication {

        /**
         * qteToAdd = min(limite × nbFois, (counted / palier) × nbFois). For example, matched lines
         * of 3 and 2 units with palier 2 and nbFois 1 count 5 units and give 2 articles. The count
         * comes from getLinesAndNbEffet, which may already be capped by the caller's nbFois.
         * Quantif article counts lines instead of units, and euros takes the default branch. The
         * detail carries qteToAdd in the count position and no lines yet.
         */
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {

            HashMap<Long, List<Long>> matchingIds = getMatchingIds(idEffet, doc, effetJson);
            LongSparseArray<Integer> lines = getLinesAndNbEffet(doc,idEffet, matchingIds, effetJson, nbFois);

            int nbFoisEffet = GetterUtil.getInt(effetJson, "nbFois", 1);
            int palier = GetterUtil.getInt(effetJson, PALIER, 1);
            int limite =  GetterUtil.getInt(effetJson, LIMITE, AMEffetType.MAX_NUMBER);

            AMEffetType.Quantif quantif;
            try{
                quantif = AMEffetType.Quantif.valueOf(GetterUtil.getString(effetJson, QUANTIF, AMEffetType.Quantif.qteArticle.toString()));
            }
            catch (Exception e){
                e.printStackTrace();
                quantif = AMEffetType.Quantif.qteArticle;
            }

            int qteToAdd;
            int qteTrouve = 0;
            if(limite == 0){
                limite = AMEffetType.MAX_NUMBER;
            }
            qteToAdd = limite * nbFoisEffet;
            switch (quantif){
                default:
                case qteArticle:
                    for (int i = 0 ; i < lines.size() ; i++){
                        qteTrouve += lines.valueAt(i);
                    }
                    break;
                case article:
                    qteTrouve = lines.size();
                    break;
            }
            qteToAdd = Math.min(qteToAdd, (qteTrouve / palier)*nbFoisEffet);

            return new AMLineDetailObject(idEffet, EFFETS.AJOUT_ARTICLE, qteToAdd, new LongSparseArray<Integer>());
        }


        /**
         * Looks the article up locally. If it is absent, it fetches it from the server through
         * LockableObject, whose start returns what the callback passes to release and holds this
         * thread until then. No article found, or any exception, leaves article null. At least one
         * unit is added, even when the detail's count is 0.
         */
        @Override
        public AMLineDetailObject applyEffet(final long idAM, final LMDocument doc, final JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            final long idArticle = GetterUtil.getLong(effetJson, "id_article");

            LMBArticle article = UIFront.getById(new LMBSimpleSelectById<>(LMBArticle.class, idArticle));
            if(article == null) {

                /*
                    L'article n'est pas accessible dans la base de donnée locale. On va faire une appel synchrone au serveur
                    pour le récupérer à la volé.
                 */
                article = null;
                try {
                    article = (LMBArticle) LockableObject.start(new LockableObject.ILocked()
                    {
                        @Override
                        public void run(final LockableObject lockTask) {
                            RechercheExterne.getArticleExterneById(idArticle, new RechercheExterne.OnArticlesFound() {
                                @Override
                                public void onArticlesFound(List<ArticleExterne> articles) {
                                    if (articles.size() > 0)
                                    {
                                        Log_Dev.am.d(ApplicationAjoutArticle.class, "applyEffet", "Article récupéré en externe : "+articles.get(0).getLibelle());
                                        lockTask.release(articles.get(0));
                                    } else {
                                        Log_Dev.am.w(ApplicationAjoutArticle.class, "applyEffet", "Pas d'article trouvé sur LMB avec l'id article : " + idArticle);
                                        lockTask.release(null);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    article = null;
                }
            }

            int qtePourCetteApplication = Math.max(amLineDetailObject.getQte(), 1);

            final LongSparseArray<Integer> ids = new LongSparseArray<>();
            if (article != null)
            {
                final BigDecimal qte = new BigDecimal(qtePourCetteApplication);
                final int finalQtePourCetteApplication = qtePourCetteApplication;
                // The discount is attached in the ADDED callback, where the new line object is
                // available. Its unit count equals the quantity added, and the line is tagged with
                // an "AM" search source.
                Long idDocLineAdded = doc.addDocLineStdImpl(article, qte, new OnResultAddDocLine("ApplicationAjoutArticle")
                {
                    @Override
                    public void ADDED(LMBDocLineWithCarac docLine)
                    {
                        LMDocument.SourceAddArticle source = new LMDocument.SourceAddArticle();
                        source.setMotifRecherche("AM");
                        docLine.addSource(source);
                        Remise remise = AMEffetType.getRemise(idAM, effetJson);
                        remise.setQte(finalQtePourCetteApplication);
                        if (docLine instanceof LMBDocLineStandard)
                        {
                            doc.addRemiseToLine((LMBDocLineStandard) docLine, remise);
                        }
                    }
                });
                // The new line id replaces the detail's lines, so removeEffect later deletes
                // exactly that line. If the article was not found, the detail ends up with no
                // lines.
                ids.put(idDocLineAdded, finalQtePourCetteApplication);
            }

            amLineDetailObject.setLines(ids);

            // The stored AM line for this animation is rewritten with the updated detail JSON.
            // CONFLICT_REPLACE overwrites the existing row instead of failing on the key.
            AMDocLine amDocLine = doc.getAMLine(idAM, EFFETS.AJOUT_ARTICLE);
            if (amDocLine != null)
            {
                amDocLine.setDetails(amLineDetailObject.toJson());
                DatabaseMaster.getInstance().insert(doc.getAMTableName(), null, amDocLine.getContentValuesWithPrimaryKeys(), SQLiteDatabase.CONFLICT_REPLACE);
            }

            return amLineDetailObject;
        }

        /**
         * Deletes the whole lines listed in the detail, which are the articles this effect added,
         * rather than only their discounts.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            List<LMBDocLineStandard> lines = getSelectedLines(doc, amLineDetailObject);
            for(LMBDocLineStandard line : lines){
                doc.remove(line);
            }
            return true;
        }
    }

    /**
     * Builds the detail only and makes no change to the document. QUESTION_VENDEUR shares this
     * instance.
     */
    static class ApplicationMessageVendeur extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.MESSAGE_VENDEUR, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationAskMail extends DummyEffet {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_EMAIL, nbFois);
        }
    }

    static class ApplicationCodeCredit extends DummyEffet {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.CHOIX_CODE_CREDIT, nbFois);
        }
    }

    static class ApplicationAskAdress extends DummyEffet {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_ADRESSE, nbFois);
        }
    }

    static class ApplicationAskTel extends DummyEffet {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.ASK_TELEPHONE, nbFois);
        }
    }

    static class ApplicationPointsFidelite extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.POINTS_FIDELITE, nbFois);
        }

        /**
         * Acts only when the customer is an LMBClient. The JSON points are added to the loyalty
         * account, labelled with the animation's lib. A NullPointerException anywhere in that
         * chain is swallowed and the detail is returned unchanged. removeEffect reports success
         * without touching the points.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {

            try{
                if(doc.getClient() instanceof LMBClient)
                {
                    String nomAM = QueryExecutor.rawSelectValue("SELECT lib FROM animations_marketing WHERE id_am = "+idAM);

                    ((LMBClient) doc.getClient()).getCompteFidelite().addFidelityPointsManuallyTo(GetterUtil.getBigDecimal(effetJson, "points"), nomAM);
                }
            }
            catch (NullPointerException e){

            }

            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationAjoutClientListe extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.AJOUT_CLIENT_LISTE, nbFois);
        }

        /**
         * Does its work at validation, not on apply. For each non-blank condition uuid of the
         * effect it loads the condition and its type ref, then passes the uuid and condition id to
         * that type's onValidate. An unknown type ref or a missing condition is only logged as a
         * warning.
         */
        @Override
        public void onValidate(LMDocument doc, JSONObject effetJson) {
            super.onValidate(doc, effetJson);

            JSONArray condIds = GetterUtil.getJsonArray(effetJson, "uuid_am_condition");
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        String sqlReq = "SELECT amc.id_am_condition, amct.ref_am_condition_type" +
                                " FROM am_conditions amc";
                        sqlReq += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
                        sqlReq += " WHERE amc.uuid = "+DatabaseUtils.sqlEscapeString(condIdAM);
                        HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sqlReq);
                         if(condResult != null){
                            try {
                                AMConditionsEnum condType = AMConditionsEnum.valueOf(GetterUtil.getString(condResult.get("ref_am_condition_type")));
                                condType.conditionsCheck.onValidate(doc, condIdAM, GetterUtil.getLong(condResult.get("id_am_condition")));
                            }
                            catch (IllegalArgumentException e){
                                Log_Dev.am.w(ApplicationAjoutClientListe.class, "onValidate", "La condition n'as pas été trouvée dans l'effet, erreur avec : "+condResult);
                            }
                        }
                        else {
                             Log_Dev.am.w(ApplicationAjoutClientListe.class, "onValidate", "La condition n'as pas été trouvée dans l'effet");
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationClientCompteur extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.CLIENT_COMPTEUR, nbFois);
        }


        /**
         * Same validation hook as ApplicationAjoutClientListe. An unknown type is logged at debug
         * level, and a missing condition at error level.
         */
        @Override
        public void onValidate(LMDocument doc, JSONObject effetJson) {
            super.onValidate(doc, effetJson);

            JSONArray condIds = GetterUtil.getJsonArray(effetJson, "uuid_am_condition");
            for(int i = 0 ; i < condIds.length() ; i++){
                try {
                    String condIdAM = condIds.getString(i);
                    if(StringUtils.isNotBlank(condIdAM)){
                        String sqlReq = "SELECT amc.id_am_condition, amct.ref_am_condition_type" +
                                " FROM am_conditions amc";
                        sqlReq += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
                        sqlReq += " WHERE amc.uuid = "+DatabaseUtils.sqlEscapeString(condIdAM);
                        HashMap<String, Object> condResult = QueryExecutor.rawSelectById(sqlReq);
                        if(condResult != null){
                            try {
                                AMConditionsEnum condType = AMConditionsEnum.valueOf(GetterUtil.getString(condResult.get("ref_am_condition_type")));
                                condType.conditionsCheck.onValidate(doc, condIdAM, GetterUtil.getLong(condResult.get("id_am_condition")));
                            }
                            catch (IllegalArgumentException e){
                                Log_Dev.am.d(ApplicationClientCompteur.class, "onValidate", "Erreur avec "+condResult);
                            }
                        }
                        else {
                            Log_Dev.am.e(ApplicationClientCompteur.class, "onValidate", "L'effet n'est pas porteur de la condition qu'il doit mettre à jour !!");
                        }
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationActiverCodeRemise extends AMEffectOnLinesApplication {
        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            // The count given to the detail is the value of doc.selectNbArticlesPositiveQte() in
            // place of the caller's nbFois, and it caps the greedy fill in preManageQtes. Applying
            // and removing make no change to the document.
            int newNbFois = doc.selectNbArticlesPositiveQte().intValue();
            return generateDetailAccordingQteFor(doc, idEffet, EFFETS.ACTIVATION_CODE_REMISE, effetJson, newNbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationDesactiverCodeRemise extends AMEffectOnLinesApplication {


        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            // Same line selection as ApplicationActiverCodeRemise, but with the caller's nbFois.
            // Applying and removing make no change to the document.
            return generateDetailAccordingQteFor(doc, idEffet, EFFETS.DESACTIVATION_CODE_REMISE, effetJson, nbFois);
        }

        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            return amLineDetailObject;
        }

        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {
            return true;
        }
    }

    static class ApplicationSetVenteCarac extends AMEffetApplication {

        @Override
        public AMLineDetailObject getAMDetail(long idAM, Long idEffet, LMDocument doc, JSONObject effetJson, int nbFois) {
            return new AMLineDetailObject(idEffet, EFFETS.SET_VENTE_CARAC, nbFois);
        }

        /**
         * Sets the characteristic id_carac to the JSON value. The document is cast to
         * LMDocumentWithCarac without a check, so it must be one. An unknown id is logged at error
         * level and nothing is set.
         */
        @Override
        public AMLineDetailObject applyEffet(long idAM, LMDocument doc, JSONObject effetJson, AMLineDetailObject amLineDetailObject) {
            long id_carac = GetterUtil.getLong(effetJson, "id_carac");
            String record = GetterUtil.getString(effetJson, "value");

            LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, id_carac);
            if(carac != null){
                ((LMDocumentWithCarac)doc).setCaracValue(carac, record);
            }
            else
            {
                Log_Dev.am.e(ApplicationSetVenteCarac.class, "applyEffet", "Aucune carac correspondant à id "+id_carac+" pour l'am "+idAM);
            }

            return amLineDetailObject;
        }

        /**
         * Removes the characteristic by id when it exists, and returns true in both cases.
         */
        @Override
        public boolean removeEffect(long idAM, LMDocument doc, AMLineDetailObject amLineDetailObject, JSONObject effectJson) {

            long id_carac = GetterUtil.getLong(effectJson, "id_carac");
            LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, id_carac);
            if(carac != null){
                ((LMDocumentWithCarac)doc).removeCarac(carac);
            }

            return true;
        }
    }

}
