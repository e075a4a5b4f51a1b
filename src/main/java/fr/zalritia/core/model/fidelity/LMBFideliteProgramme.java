/*
 * Database model of a loyalty programme in table fidelite_programmes. It holds labels, decimals,
 * display model, active flag, dates and two JSON-encoded rules. The rule objects live in fields
 * and are mirrored as JSON strings in the data columns. The constructor and the setters serialize
 * them through toJsonArray, and onLoadedFromDatabase parses the columns back into objects by
 * dispatching on ref_regle. getParams sends the non-blank data with the rule columns re-serialized
 * from the objects. A Parcel carries the parent state followed by both rules.
 */
package fr.zalritia.core.model.fidelity;

import android.os.Parcel;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionArticle;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionCategArticle;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionParEuro;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionProrata;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.AcquisitionSeuil;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionArticle;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionPercent;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionReduction;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.FideliteConsumptionRule;
import fr.zalritia.core.utils.GetterUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBFideliteProgramme extends LMBMetaModel {

    /**
     * toString gives the text stored in the modele_affichage column, including the space and
     * apostrophe in "bon d'achat".
     */
    public enum Modele_affichage{
        PRORATA("prorata"),
        SEUIL("seuil"),
        OFFERTS("offerts"),
        BON_DACHAT("bon d'achat")
        ;

        private final String type;

        Modele_affichage(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public static final String SQL_TABLE = "fidelite_programmes";

    public static final String PRIMARY = "id_fid_programme";
    public static final String LIB_PROGRAMME = "lib_fid_programme";
    public static final String MODELE_AFFICHAGE = "modele_affichage";
    public static final String LIB_POINT = "lib_point";
    public static final String LIB_POINTS = "lib_points";
    public static final String NB_DECIMAL = "nb_decimales";
    public static final String ACTIF = "actif";
    public static final String DATE_CREATION = "date_create";
    public static final String DATE_LAST_MAJ = "date_last_maj";
    public static final String DATE_END = "date_fin";
    public static final String DURATION = "codec_duree";

    public static final String REGLES_ACQUISITION = "regles_acquisition";
    public static final String REGLES_CONSOMMATION = "regles_consommation";

    private FideliteAcquisitionRule acquisitionRule ;
    private FideliteConsumptionRule consumptionRule;

    /**
     * Both rules must be non-null because toJsonArray is called on each. A new programme starts
     * active, with its creation and last-update dates both set to the current time in the request
     * format.
     */
    public LMBFideliteProgramme(String progLib, String libPoint, String libPoints, int decimals, Modele_affichage modele_affichage, FideliteAcquisitionRule acquisitionRule, FideliteConsumptionRule consumptionRule){
        super();

        setData(LIB_PROGRAMME, progLib);
        setData(LIB_POINT, libPoint);
        setData(LIB_POINTS, libPoints);
        setData(NB_DECIMAL, decimals);
        setData(MODELE_AFFICHAGE, modele_affichage.toString());
        setData(ACTIF, 1);

        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

        this.acquisitionRule = acquisitionRule;
        this.consumptionRule = consumptionRule;

        setData(REGLES_ACQUISITION, acquisitionRule.toJsonArray().toString());
        setData(REGLES_CONSOMMATION, consumptionRule.toJsonArray().toString());

    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String toString() {
        return getLibProgramme();
    }

    public LMBFideliteProgramme() {
        super();
    }

    public String getLibProgramme() {
        return getDataAsString(LIB_PROGRAMME);
    }

    public void setProgrammeLib(String libPrograme){
        setData(LIB_PROGRAMME, libPrograme);
    }

    public String getLibPoint() {
        return getDataAsString(LIB_POINT);
    }

    public String getLibPoints() {
        return getDataAsString(LIB_POINTS);
    }

    public int getNbDecimals() {
        return getDataAsInt(NB_DECIMAL);
    }

    public String getModeleAffichage() {
        return getDataAsString(MODELE_AFFICHAGE);
    }

    /**
     * Only the stored value 1 counts as active; any other value reads as inactive.
     */
    public boolean isActif(){
        return getDataAsInt(ACTIF) == 1;
    }

    /**
     * Keeps the field and the stored column in step and bumps the last-update date. The same holds
     * for setAcquisitionRule.
     */
    public void setConsumptionRule(FideliteConsumptionRule consumptionRule) {
        this.consumptionRule = consumptionRule;
        setData(REGLES_CONSOMMATION, consumptionRule.toJsonArray().toString());
        updateDateLastMaj();
    }

    public void setAcquisitionRule(FideliteAcquisitionRule acquisitionRule) {
        this.acquisitionRule = acquisitionRule;
        setData(REGLES_ACQUISITION, acquisitionRule.toJsonArray().toString());
        updateDateLastMaj();
    }

    public void updateDateLastMaj(){
        setData(DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    public FideliteAcquisitionRule getAcquisitionRule(){
        return acquisitionRule;
    }

    public FideliteConsumptionRule getConsumptionRule(){
        return consumptionRule;
    }

    /**
     * When the stored text cannot be parsed, the current time is returned instead of throwing.
     * getDateOfLastUpdate and getDateEnd behave the same way.
     */
    public Date getDateCreation(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CREATION));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    public Date getDateOfLastUpdate(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_LAST_MAJ));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    public Date getDateEnd(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_END));
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    public void setDuration(String date_interval){
        setData(DURATION, date_interval);
    }

    public String getDuration() {
        return getDataAsString(DURATION);
    }

    /**
     * Only ever stores 1; no method here clears the flag.
     */
    public void setActif(){
        setData(ACTIF, 1);
    }

    @Override
    public long getKeyValue() {
        return getDataAsLong(PRIMARY);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{ PRIMARY, LIB_PROGRAMME, LIB_POINT, LIB_POINTS, NB_DECIMAL, MODELE_AFFICHAGE, REGLES_ACQUISITION, REGLES_CONSOMMATION, ACTIF, DATE_CREATION, DATE_LAST_MAJ, DATE_END, DURATION};
    }
    public static final Creator<LMBFideliteProgramme> CREATOR = new Creator<LMBFideliteProgramme>() {
        @Override
        public LMBFideliteProgramme createFromParcel(Parcel in) {
            return new LMBFideliteProgramme(in);
        }

        @Override
        public LMBFideliteProgramme[] newArray(int size) {
            return new LMBFideliteProgramme[size];
        }
    };

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        loadAcquisitionRule();
        loadConsumptionRule();
    }

    @SuppressWarnings("Duplicates")
    public void loadAcquisitionRule(){
        try{

            JSONArray acquiJsonValue = new JSONArray(getDataAsString(REGLES_ACQUISITION));
            if(acquiJsonValue.length() > 0){
                JSONObject acquiJson = acquiJsonValue.getJSONObject(0);
                String key_regle = acquiJson.getString("ref_regle");
                JSONArray params = GetterUtil.getJsonArray(acquiJson, "params");

                if(key_regle.matches(AcquisitionArticle.REF_ARTICLE) || key_regle.matches(AcquisitionArticle.RETRO_REF_ARTICLE)){

                    // The article rule ignores params and is built from this programme's id,
                    // because its per-article ratios live in their own table.
                    acquisitionRule = new AcquisitionArticle(getKeyValue());

                }else if(key_regle.matches(AcquisitionProrata.REF_PRORATA)){

                    acquisitionRule = AcquisitionProrata.fromParams(params.getJSONObject(0));

                }else if(key_regle.matches(AcquisitionParEuro.REF_PAR_EURO)){

                    acquisitionRule = AcquisitionParEuro.fromParams(params.getJSONObject(0));

                }else if(key_regle.matches("defaut_montant") || key_regle.matches("montant")){

                    acquisitionRule = AcquisitionSeuil.fromParams(params.getJSONObject(0));

                }else if(key_regle.matches(AcquisitionCategArticle.REF_CATEG_ARTICLE)){

                    acquisitionRule = AcquisitionCategArticle.fromParams(params);

                }
            }

        }catch (JSONException|IndexOutOfBoundsException e){
            //On laisse le programme sans regle d'acquisition chargée.
        }

    }

    /**
     * Dispatches on ref_regle as loadAcquisitionRule does, except that a failure prints its stack
     * trace. Both "articles" and "produit_gratuit" build the same article consumption rule, tied
     * to this programme's id.
     */
    public void loadConsumptionRule(){
        try {

            JSONArray acquiJsonValue = new JSONArray(getDataAsString(REGLES_CONSOMMATION));
            if(acquiJsonValue.length() > 0){
                JSONObject acquiJson = acquiJsonValue.getJSONObject(0);
                String key_regle = acquiJson.getString("ref_regle");
                JSONArray params = GetterUtil.getJsonArray(acquiJson, "params");

                if(key_regle.matches("reduction_pourcent")){

                    consumptionRule = ConsumptionPercent.fromParams(params.getJSONObject(0));

                }else if(key_regle.matches("reduction")){

                    consumptionRule = ConsumptionReduction.fromParams(params.getJSONObject(0));

                }else if((key_regle.matches("articles") || key_regle.matches("produit_gratuit"))){

                    consumptionRule = ConsumptionArticle.fromParams(params.getJSONObject(0), getKeyValue());

                }
            }

        }catch (JSONException|IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    @Override
    public String getEvtModelName() {
        return "programme_fidelite";
    }

    @Override
    public Map<String, Object> getParams(){
        Map<String, Object> params = new HashMap<>();

        //On parcours les données du programme de fidélité et on l'ajoute ceux qui sont valides...
        for(String key : getAllDatas().keySet()){
            Object data = getData(key);
            if(data != null && StringUtils.isNotBlank(data.toString())){
                params.put(key, data);
            }
        }

        // Rule columns are replaced by a fresh serialization of the loaded objects. When a rule is
        // not loaded, the stored column string is sent if it is not blank.
        if(acquisitionRule != null){
            params.put(REGLES_ACQUISITION, acquisitionRule.toJsonArray().toString());
        }
        if(consumptionRule != null){
            params.put(REGLES_CONSOMMATION, consumptionRule.toJsonArray().toString());
        }

        return params;
    }

    @Override
    public int getIdRefType() {
        return 45; // Programme de fidelité
    }

    /**
     * Must read in the same order as writeToParcel: parent state first, then the acquisition rule,
     * then the consumption rule.
     */
    protected LMBFideliteProgramme(Parcel in) {
        super(in);
        acquisitionRule = in.readParcelable(FideliteAcquisitionRule.class.getClassLoader());
        consumptionRule = in.readParcelable(FideliteConsumptionRule.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(acquisitionRule, flags);
        parcel.writeParcelable(consumptionRule, flags);
    }
}
