/*
 * Models one payment mode, a row of reglements_modes. It exposes the row's columns, and the JSON
 * held in its params column, through typed getters. Some getters parse params on every call, and
 * others keep the first parsed result in instance fields. Behaviour tied to the kind of payment
 * goes to the linked ReglementType and its manager, which are looked up lazily by
 * id_reglement_type. A shared static cache, a list ordered by groupe plus an id map, is filled by
 * loadFromDatabase; some setters only change the in-memory row, while others write params straight
 * back with a raw UPDATE.
 */
package fr.zalritia.core.model.payment;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReglementMode extends LMBMetaModel {

    public static final String SQL_TABLE = "reglements_modes";
    public static final String PRIMARY = "id_reglement_mode";

    public static final String REF_REGLEMENT_MODE = "ref_reglement_mode";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String GROUPE = "groupe";
    public static final String GROUPE_RC = "groupe_rc";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif";
    public static final String SYSTEME = "systeme";
    public static final String ORDRE = "ordre";
    public static final String INFOS_SUPP = "infos_supp";

    public static final String PARAM_OUVERTURE_TIROIR_CAISSE = "ouverture_tiroir_caisse";
    public static final String PARAM_RENDU_RAPIDE_TROP_PERCU = "rendu_rapide_trop_percu";
    public static final String PARAM_BLOQUER_MONTANT_SUPERIEUR_RESTANT_DU = "bloquer_montant_superieur_restant_du";
    public static final String PARAM_MODES_REMBOURSEMENT_TROP_PERCU = "modes_rembours_trop_percu";
    public static final String PARAM_AUTORISER_TROP_PERCU = "autoriser_trop_percu";
    public static final String PARAM_MODES_REMBOURSEMENT_RETOUR = "modes_rembours_retour";
    public static final String PARAM_DEVISES_AUTORISEES = "devises_autorisees";
    public static final String PARAM_MODE_REGLEMENT_INCOMPATIBLE = "mode_reglement_incompatible";
    public static final String PARAM_MAX_AMOUNT = "montant_max";
    public static final String PARAM_MIN_AMOUNT = "montant_min";
    public static final String PARAM_NEED_INFO = "montant_need_info_client";
    public static final String PARAM_NEED_INFO_RENFORCE = "montant_need_info_client_renforce";
    public static final String PARAM_NEED_ALERT = "montant_alerte";
    public static final String PARAM_NEED_ALERT_RENFORCE = "montant_alerte2";
    public static final String PARAM_CONTROLE_NUMERO_TITRE = "controle_numero_titre";


    /**
     * Thresholds read lazily from params. A null means either not yet read or absent from params,
     * so a missing key is parsed again on every call.
     */
    private BigDecimal needInfoAmt;
    private BigDecimal needInfoRenforce;
    private BigDecimal needAlertAmt;
    private BigDecimal needAlertRenforce;
    private BigDecimal minAmt;
    private BigDecimal maxAmt;
    /**
     * Override of montant_max for one sale: first is the DocHolder current id it was set under,
     * second is the amount.
     */
    private Pair<Long, BigDecimal> montantMaxForCurrentVente;

    private ReglementsTypes.ReglementTypeManager reglementManager;

    /**
     * These lists are parsed from params on first use and then kept for the life of this instance.
     */
    private List<ReglementMode> modeReglementRemboursement;
    private List<ReglementMode> modeReglementRetour;
    private List<LMBDevise> devisesAutorisees;
    private List<ReglementMode> getModeReglementIncompatible;
    private ReglementType reglementType;
    private ReglementParamsManager paramsManager;
    private ConfigActivated configActivated;
    /**
     * Process-wide cache. reglementModes keeps the load order (by groupe), and reglementModeByID
     * indexes the same instances by key value.
     */
    private static List<ReglementMode> reglementModes = new ArrayList<>();
    private static HashMap<Long, ReglementMode> reglementModeByID = new HashMap<>();
    /**
     * While a load is running, this makes any nested loadFromDatabase call return at once instead
     * of clearing the cache mid-load.
     */
    private static boolean isLoading = false;

    public ReglementMode() {}

    @Override
    public String getEvtModelName() {
        return "reglement_mode";
    }

    @Override
    public int getIdRefType() {
        return 70;
    }

    /**
     * Active only when both this row's actif is positive and the linked type reports itself
     * active.
     */
    public boolean isActifLMB() {
        return getDataAsInt(ACTIF) > 0 && getReglementType()
                .isActifLMB();
    }

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    public String getAbrev() {
        return getDataAsString(ABREV);
    }

    public int getActif() {
        return getDataAsInt(ACTIF);
    }

    public int getSysteme() {
        return getDataAsInt(SYSTEME);
    }

    public int getOrdre() {
        return getDataAsInt(ORDRE);
    }

    public ReglementType.Direction getDirection() {
        return getReglementType().getDirection();
    }

    /**
     * A mode whose type cannot be found counts as in-till here (false).
     */
    public boolean isHorsCaisse() {
        if (getReglementType() == null) return false;
        return getReglementType().isHorsCaisse();
    }

    /**
     * Maps the stored ref to RefModesSystem; an empty value or a name that is not an enum constant
     * yields null instead of throwing.
     */
    public RefModesSystem getRefReglementMode() {
        String ref = getDataAsString(REF_REGLEMENT_MODE);
        if (ref == null || ref.isEmpty()) return null;
        try {
            return RefModesSystem.valueOf(ref);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The type is fetched by id only while the field is null, so a successful lookup is cached,
     * but a failed one is logged and retried on each call.
     */
    public ReglementType getReglementType() {
        if (reglementType == null) {
            reglementType = ReglementType.get(getReglementTypeID());
        }
        if (reglementType == null) {
            Log_Dev.reglement.w(ReglementMode.class, "getReglementType", "Pas de reglementType avec ID " + getReglementTypeID());
        }
        return reglementType;
    }

    public ReglementsTypes getReglementTypes() {
        return getReglementType().getReglementTypes();
    }

    /**
     * Taken from the type's ReglementsTypes entry and cached, so it needs getReglementType to
     * succeed on first use.
     */
    public ReglementsTypes.ReglementTypeManager getReglementManager() {
        if (reglementManager == null) {
            reglementManager = getReglementType().getReglementTypes().reglementManager;
        }
        return reglementManager;
    }

    /**
     * Reads the drawer-opening mode name from params; a name that valueOf rejects falls back to
     * validation_montant.
     */
    public OuvertureTiroirCaisseMode getOuvertureMode() {
        try {
            return OuvertureTiroirCaisseMode.valueOf(GetterUtil.getString(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_OUVERTURE_TIROIR_CAISSE));
        } catch (IllegalArgumentException e) {
            return OuvertureTiroirCaisseMode.validation_montant;
        }
    }


    /**
     * True only when the type's manager implements HasParamManager, which is also the condition
     * for getReglementParamsManager to build one.
     */
    public boolean hasParams() {
        return getReglementManager() instanceof ReglementsTypes.HasParamManager;
    }

    /**
     * A missing type is treated as incoming, so isSortant is false for such a mode.
     */
    public boolean isEntrant() {
        ReglementType type = getReglementType();
        return type == null || type.isEntrant();
    }

    public boolean isSortant() {
        return !isEntrant();
    }

    public boolean isSysteme() {
        return getDataAsInt(SYSTEME) > 0;
    }

    /**
     * Created once and initialised with the parsed params JSON; stays null when hasParams is
     * false, so callers must handle a null result.
     */
    @SuppressWarnings("ConstantConditions")
    public ReglementParamsManager getReglementParamsManager() {
        if (paramsManager == null && hasParams()) {
            paramsManager = ((ReglementsTypes.HasParamManager) getReglementManager()).instanciateParamsManager();
            paramsManager.init(GetterUtil.getJson(getDataAsString(PARAMS)));
        }
        return paramsManager;
    }

    /**
     * A positive id from the manager, given this mode's params manager, wins; otherwise the type's
     * own drawable is used.
     */
    public int getDrawableID() {
        int res = getReglementManager().getDrawableID(getReglementParamsManager());
        if (res > 0) return res;
        return getReglementType().getDrawableID();
    }

    public boolean isRemovableFromReglements() {
        return getReglementType().getReglementTypes().reglementManager.isRemovableFromReglements(paramsManager);
    }

    /**
     * Copies every data value of the stored payment into JSON, adds its UUID under uuid_lm, and
     * lets the type's manager build the matching Reglement subclass from it.
     */
    public Reglement getReglement(LMBReglements lmbReglement) {
        JSONObject json = new JSONObject(lmbReglement.getAllDatas());
        Utils.JSONUtils.put(json, "uuid_lm", lmbReglement.getUUID());

        return getReglementType().getReglementTypes().reglementManager.getReglement(this, json);
    }

    /**
     * Example: params {"montant_need_info_client": 150} gives 150 and caches it; without the key
     * the result is null.
     */
    public BigDecimal getMontantNeed() {
        if (needInfoAmt == null) {
            needInfoAmt = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_NEED_INFO, null);
        }
        return needInfoAmt;
    }
    /**
     * Returns the raw JSON value, untyped, for keys that have no dedicated getter.
     */
    public Object getValueInParams(String key) {
        return Utils.JSONUtils.get(GetterUtil.getJson(getDataAsString(PARAMS)), key);
    }

    public BigDecimal getMontantRenforced() {
        if (needInfoRenforce == null) {
            needInfoRenforce = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_NEED_INFO_RENFORCE, null);
        }
        return needInfoRenforce;
    }

    public BigDecimal getMontantNeedAlert() {
        if (needAlertAmt == null ){
            needAlertAmt = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_NEED_ALERT, null);
        }
        return needAlertAmt;
    }

    public BigDecimal getMontantRenforcedAlert() {
        if (needAlertRenforce == null ){
            needAlertRenforce = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_NEED_ALERT_RENFORCE, null);
        }
        return needAlertRenforce;
    }

    public BigDecimal getReglementModeMontantMax() {
        if (maxAmt == null) {
            maxAmt = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_MAX_AMOUNT, null);
        }
        return maxAmt;
    }

    /**
     * Example: after setMontantMaxOnCurrentVente(50) while document 12 is current, this returns
     * 50; once DocHolder moves to document 13 the stored pair no longer matches and params
     * montant_max is returned.
     */
    public BigDecimal getMontantMaxForCurrentVente() {

        long currentDoc = DocHolder.getInstance().getCurrentId();
        if (montantMaxForCurrentVente == null || montantMaxForCurrentVente.first != currentDoc) {
            return getReglementModeMontantMax();
        }
        return montantMaxForCurrentVente.second;
    }

    /**
     * Binds the amount to the document current at call time, so it is ignored for any other
     * document.
     */
    public void setMontantMaxOnCurrentVente(BigDecimal montant){
        montantMaxForCurrentVente = new Pair<>(DocHolder.getInstance().getCurrentId(), montant);
    }

    public BigDecimal getMontantMin() {
        if (minAmt == null) {
            minAmt = GetterUtil.getBigDecimal(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_MIN_AMOUNT, null);
        }
        return minAmt;
    }

    /**
     * Only an integer exactly equal to 1 enables the block; any other value or a missing key
     * disables it.
     */
    public boolean isBloquerMontantSuperieurRestantDu() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_BLOQUER_MONTANT_SUPERIEUR_RESTANT_DU) == 1;
    }

    public List<ReglementMode> getModesRemboursementTropPercu() {
        if (modeReglementRemboursement == null) {
            modeReglementRemboursement = getModesInParams(PARAM_MODES_REMBOURSEMENT_TROP_PERCU);
        }
        return modeReglementRemboursement;
    }

    /**
     * The raw params value goes through the boolean variable cast, so its accepted forms depend on
     * BooleanUtils.castValue.
     */
    public boolean getAutoriserTropPercu() {
        return RoverCashVariable.BooleanUtils.castValue(Utils.JSONUtils.get(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_AUTORISER_TROP_PERCU));
    }

    /**
     * The final value stored under autoriser_trop_percu is the integer 1. The full params are then
     * saved through QueryExecutor.update.
     */
    private void addAutoriserTropPercu() {
        addModeAutorise(PARAM_AUTORISER_TROP_PERCU, 1);
        JSONObject params = GetterUtil.getJson(getDataAsString(PARAMS));
        Utils.JSONUtils.put(params, PARAM_AUTORISER_TROP_PERCU, 1);
        setData(PARAMS, params.toString());
        QueryExecutor.update(this, false);
    }

    /**
     * A missing key gives -1, and get returns null for ids at or below zero without touching the
     * database.
     */
    public ReglementMode getRenduRapideTropPercu(){
       return get(GetterUtil.getLong(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_RENDU_RAPIDE_TROP_PERCU, -1L).longValue());
    }

    private void addModeTropPercuAutorise(long idMode) {
        addModeAutorise(PARAM_MODES_REMBOURSEMENT_TROP_PERCU, idMode);
    }

    public List<ReglementMode> getModesRemboursementRetour() {
        if (modeReglementRetour == null) {
            modeReglementRetour = getModesInParams(PARAM_MODES_REMBOURSEMENT_RETOUR);
        }
        return modeReglementRetour;
    }

    private void addModeRetourAutorise(long idMode) {
        addModeAutorise(PARAM_MODES_REMBOURSEMENT_RETOUR, idMode);
    }

    /**
     * Keeps the order of ids in the JSON array. Ids with no cached or loadable mode are logged and
     * skipped, so the result can be shorter than the array.
     */
    private List<ReglementMode> getModesInParams(String paramKey){
        List<ReglementMode> value = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(GetterUtil.getJson(getDataAsString(PARAMS)), paramKey);
        for (int i = 0 ; i < array.length() ;i++){
            long id = Utils.JSONUtils.getLong(array, i);
            ReglementMode mode = get(id);
            if (mode != null) {
                value.add(mode);
            } else {
                Log_Dev.reglement.e(ReglementMode.class, "getModesInParams", "Error get mode règlement with id : " + id + " > "+ array.toString());
            }
        }
        return value;
    }

    /**
     * Appends without checking for duplicates and only changes the in-memory row; the caller must
     * persist it, as addModesRemboursement does.
     */
    private void addModeAutorise(String key, long idMode){
        JSONObject params = GetterUtil.getJson(getDataAsString(PARAMS));
        JSONArray modesRemboursement = GetterUtil.getJsonArray(params, key);
        Utils.JSONUtils.put(modesRemboursement, idMode);
        Utils.JSONUtils.put(params, key, modesRemboursement);
        setData(PARAMS, params.toString());
    }

    /**
     * Example: [] or ["3","ALL"] gives true, ["3"] gives false; a JSONException while reading an
     * element ends the scan with false.
     */
    public boolean isAllDevisesAutorisees() {
        try {

            JSONArray devisesAutorises = GetterUtil.getJsonArray(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_DEVISES_AUTORISEES);
            if (devisesAutorises.length() == 0) return true;
            for (int i = 0; i < devisesAutorises.length(); i++) {
                if ("ALL".equals(GetterUtil.getString(devisesAutorises.get(i)))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Built once. Each entry is a currency id, looked up one by one, and ids not found are
     * skipped.
     */
    public List<LMBDevise> getDevisesAutorisees() {
        if (devisesAutorisees == null) {
            try {
                devisesAutorisees = new ArrayList<>();
                JSONArray devisesAutorises = GetterUtil.getJsonArray(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_DEVISES_AUTORISEES);
                for (int i = 0; i < devisesAutorises.length(); i++) {
                    String devise = GetterUtil.getString(devisesAutorises.get(i));
                    // Once ALL is met, the list built so far is replaced by every active currency
                    // and the scan stops. Example: ["3","ALL"] yields all active currencies, not
                    // currency 3 plus them.
                    if (devise.equals("ALL")) {
                        devisesAutorisees = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");
                        break;
                    } else {
                        LMBDevise deviseAuth = UIFront.getById(new LMBSimpleSelectById(LMBDevise.class, GetterUtil.getLong(devise)));
                        if (deviseAuth != null) {
                            devisesAutorisees.add(deviseAuth);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return devisesAutorisees;
    }

    /**
     * Marks the mode as accepting every currency by writing ["ALL"] and refreshing the cached list
     * to all active currencies.
     */
    public void setAllDevisesAutorisees() {
        devisesAutorisees = UIFront.getListOf(LMBDevise.class, "SELECT * FROM devises WHERE active = 1");
        JSONObject params = GetterUtil.getJson(getDataAsString(PARAMS));
        JSONArray array = new JSONArray();
        Utils.JSONUtils.put(array, "ALL");
        Utils.JSONUtils.put(params, PARAM_DEVISES_AUTORISEES, array);
        setData(PARAMS, params.toString());
        // Only the params column is written back, with the JSON escaped as an SQL string literal,
        // and other in-memory changes stay unsaved.
        QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + PARAMS + " = " + DatabaseUtils.sqlEscapeString(params.toString()) + " WHERE " + PRIMARY + " = " + getKeyValue());
    }

    public List<ReglementMode> getModesReglementsIncompatibles() {
        if (getModeReglementIncompatible == null) {
            getModeReglementIncompatible = getModesInParams(PARAM_MODE_REGLEMENT_INCOMPATIBLE);
        }
        return getModeReglementIncompatible;
    }

    /**
     * Replaces types_cheqs with the enum names in argument order; calling it with no operators
     * stores an empty array.
     */
    public void setSupportedChequeCadeau(ReglementChequeCadeau.Operateurs... operateurs) {
        JSONArray array = new JSONArray();
        for (ReglementChequeCadeau.Operateurs oper : operateurs) {
            Utils.JSONUtils.put(array, oper.name());
        }
        JSONObject o = GetterUtil.getJson(getDataAsString(PARAMS));
        Utils.JSONUtils.put(o, "types_cheqs", array);
        setData(PARAMS, o.toString());
        QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + PARAMS + " = " + DatabaseUtils.sqlEscapeString(o.toString()) + " WHERE " + PRIMARY + " = " + getKeyValue());
    }


    /**
     * These cheque flags all default to 0, so a missing key reads as false and a missing message
     * as an empty string.
     */
    public boolean getControleValiditeCheque() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "controle_validite_cheque", 0) > 0;
    }

    public boolean getAutoriserForcageCheque() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "autoriser_forcage_cheque", 0) > 0;
    }

    public String getMessageForcageCheque() {
        return GetterUtil.getString(GetterUtil.getJson(getDataAsString(PARAMS)), "message_forcage_cheque", "");
    }

    public String getMessageControleImpossible() {
        return GetterUtil.getString(GetterUtil.getJson(getDataAsString(PARAMS)), "message_controle_impossible", "");
    }

    /**
     * Like isBloquerMontantSuperieurRestantDu, this is enabled only by exactly 1.
     */
    public boolean controleNumeroTicket(){
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), PARAM_CONTROLE_NUMERO_TITRE) == 1;
    }

    public boolean getDemanderInfosCheque() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "demander_infos_cheque", 0) > 0;
    }

    public void setDemanderInfosCheque(boolean value) {
        JSONObject params = GetterUtil.getJson(getDataAsString(PARAMS));
        Utils.JSONUtils.put(params, "demander_infos_cheque", value ? 1 : 0);
        setData(PARAMS, params.toString());
        QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + PARAMS + " = " + DatabaseUtils.sqlEscapeString(params.toString()) + " WHERE " + PRIMARY + " = " + getKeyValue());
    }

    public boolean getDemanderEcheance(){
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "demander_echeance", 0) > 0;
    }

    /**
     * Both connection flags default to 1, so a mode without them accepts both states and neither
     * of the "only" checks below is true.
     */
    public boolean getAcceptConnecte() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "accepte_connecte",1) > 0;
    }
    public boolean getAcceptDeconnecte() {
        return GetterUtil.getInt(GetterUtil.getJson(getDataAsString(PARAMS)), "accepte_deconnecte", 1) > 0;
    }

    /**
     * Example: accepte_connecte=1 and accepte_deconnecte=0 gives true here and false in
     * acceptDeconnecteOnly.
     */
    public boolean acceptConnecteOnly() {
        return getAcceptConnecte() && !getAcceptDeconnecte();
    }
    public boolean acceptDeconnecteOnly() {
        return !getAcceptConnecte() && getAcceptDeconnecte();
    }

    /**
     * Built once per instance through ReglementUtils; its key is built from the type name and this
     * mode's id, as shown in ConfigActivated.
     */
    public RoverCashVariable<Boolean> getConfigReglementActivated() {
        if (configActivated == null) {
            configActivated = ReglementUtils.CreateReglementModeConfigActivated(this);
        }
        return configActivated;
    }

    /**
     * An active LMB profile short-circuits to true, so the mapped variable is read only on other
     * profiles.
     */
    public boolean isConfigReglementActivated() {
        return ProfileHolder.isActiveProfileLMB() || MappingManager.getInstance().getVariableValue(getConfigReglementActivated());
    }

    /**
     * A mode switched off in config is reported invisible with the inactive message, and the
     * type's checks are not run.
     */
    public ReglementsTypes.StatutForVente getStatutForVente(LMDocument doc, boolean isMontantControlsAllowed) {
        if(!isConfigReglementActivated())
            return ReglementsTypes.StatutForVente.getStatutInvisible(R.string.message_reglement_non_actif);
        else
            return getReglementType().getStatutForVente(doc, isMontantControlsAllowed, getReglementParamsManager(), this );
    }
    public void setConfigReglementActivated(boolean activated) {
        getConfigReglementActivated().set(activated);
    }

    /**
     * A missing or unknown type_saisie falls through TypeSaisie.get to scan.
     */
    public TypeSaisie getTypeSaisie(){
        String saisie = GetterUtil.getString(GetterUtil.getJson(getDataAsString(PARAMS)), "type_saisie");
        return TypeSaisie.get(saisie);
    }

    /**************************************
     * Statiques
     ****************************************/
    public static void update(ReglementMode reglementMode) {
        // Clearing the cached GarviMex flag makes it be recomputed against the changed list.
        GarviMex.reset();
        // May trigger a full load when the id is not cached yet. The old instance is then removed
        // and the new one appended at the end, so it loses its groupe ordering position.
        ReglementMode previous = get(reglementMode.getKeyValue());
        reglementModes.remove(previous);
        reglementModes.add(reglementMode);
        reglementModeByID.put(reglementMode.getKeyValue(), reglementMode);
    }

    /**
     * Removes by the given id from both the list and the map, so they stay consistent.
     */
    public static void delete(Long pos_id) {
        GarviMex.reset();
        ReglementMode reglementMode = reglementModeByID.get(pos_id);
        reglementModes.remove(reglementMode);
        reglementModeByID.remove(reglementMode.getKeyValue());
    }

    /**
     * Ids at or below zero return null at once. An unknown id triggers a full reload on every
     * call, then the map is read again and may still give null.
     */
    public static ReglementMode get(long id) {
        if (id <= 0) return null;
        if (!reglementModeByID.containsKey(id)) {
            ReglementMode.loadFromDatabase();
        }
        return reglementModeByID.get(id);
    }

    /**
     * Returns the first cached mode of that type. If the type row itself is missing, tr is retried
     * as tr_entrant and tv as tv_entrant; any other missing type gives null.
     */
    public static ReglementMode get(ReglementsTypes reglementsTypes) {
        ReglementType reglementType = ReglementType.get(reglementsTypes.name());
        if (reglementType != null) {
            for (ReglementMode reglementMode : getWithReglementTypeID(reglementType.getKeyValue())) {
                return reglementMode;
            }
            return null;
        }else {
            if(reglementsTypes == ReglementsTypes.tr){
                return get(ReglementsTypes.tr_entrant);
            }else if(reglementsTypes == ReglementsTypes.tv){
                return get(ReglementsTypes.tv_entrant);
            }

            return null;
        }
    }

    /**
     * Filters the list returned by get(), so calling it can load the cache.
     */
    public static List<ReglementMode> getWithReglementTypeID(long id_reglement_type) {
        List<ReglementMode> ret = new ArrayList<>();
        for (ReglementMode reglementMode : ReglementMode.get()) {
            if (reglementMode.getReglementTypeID() == id_reglement_type) {
                ret.add(reglementMode);
            }
        }
        return ret;
    }

    /**
     * Makes up to three load attempts with a pause after each empty one, then returns the shared
     * list itself, which may still be empty.
     */
    public static List<ReglementMode> get() {
        int i = 0;
        while (reglementModes.isEmpty() && i < 3) {
            loadFromDatabase();
            if (reglementModes.isEmpty()) {
                Utils.sleep(5);
            }
            i++;
        }
        return reglementModes;
    }

    /**
     * Compares through getDirection, which reads each mode's type.
     */
    public static List<ReglementMode> get(ReglementType.Direction direction) {
        List<ReglementMode> modeList = new ArrayList<>();
        for (ReglementMode mode : get()) {
            if (mode.getDirection() == direction) {
                modeList.add(mode);
            }
        }
        return modeList;
    }

    public static ReglementMode getEspecesEntrant() {
        return get(ReglementsTypes.esp_entrant);
    }

    public static ReglementMode getChequesEntrant() {
        return get(ReglementsTypes.chq_entrant);
    }

    public static ReglementMode getTR() {
        return get(ReglementsTypes.tr);
    }

    /**
     * Queries the database directly by ref_reglement_mode instead of using the static cache.
     */
    public static ReglementMode getRenduMonnaie() {
        String r = DatabaseUtils.sqlEscapeString(RefModesSystem.r_mn.name());
        return UIFront.get(ReglementMode.class, REF_REGLEMENT_MODE +" = "+r, false);
    }

    public static ReglementMode getNonRendu() {
        String r = DatabaseUtils.sqlEscapeString(RefModesSystem.non_rendu_monnaie.name());
        return UIFront.get(ReglementMode.class, REF_REGLEMENT_MODE +" = "+r, false);
    }

    public static ReglementMode getPourboire() {
        return getModeSysteme(ReglementsTypes.pb_sortant);
    }

    public static ReglementMode getCarteBancaireEntrant() {
        return get(ReglementsTypes.cb_entrant);
    }

    public static ReglementMode getAvoirGeneration() {
        return getModeSysteme(ReglementsTypes.cavc);
    }

    public static ReglementMode getAvoirUse() {
        return getModeSysteme(ReglementsTypes.usage_av_client);
    }

    public static ReglementMode getNonRemboursement() {
        return getModeSysteme(ReglementsTypes.nrb_sortant);
    }

    public static ReglementMode getBonFidelite() {
        return getModeSysteme(ReglementsTypes.fid_chq_entrant);
    }

    public static ReglementMode getBonAchat(){
        return ReglementMode.get(ReglementsTypes.bon_achat_entrant);
    }

    /**
     * Among the modes of that type, returns the first flagged systeme; null if the type is absent
     * or no mode has the flag.
     */
    public static ReglementMode getModeSysteme(ReglementsTypes reglementsTypes) {
        ReglementType reglementType = ReglementType.get(reglementsTypes.name());
        if (reglementType == null) {
            return null;
        }
        for (ReglementMode reglementMode : getWithReglementTypeID(reglementType.getKeyValue())) {
            if (reglementMode.isSysteme()) {
                return reglementMode;
            }
        }
        return null;
    }

    public String getGroup() {
        return getDataAsString(GROUPE);
    }

    /**
     * GROUPE_RC is not in getDBModel; it is read from reglements_modes_groupes_rc on first request
     * and cached in the row data.
     */
    public String getGroupRC() {
        if (getData(GROUPE_RC) == null) {
            setData(GROUPE_RC, QueryExecutor.rawSelectValue("SELECT " + GROUPE_RC + " FROM reglements_modes_groupes_rc WHERE " + PRIMARY + " = " + getKeyValue()));
        }
        return getDataAsString(GROUPE_RC);
    }

    /**
     * One row per mode id in the side table: its key is its own id, not the mode's, so the mode's row is deleted before
     * the INSERT OR REPLACE.
     */
    public void setGroupeRC(String groupeRC){
        setData(GROUPE_RC, groupeRC);
        // The delete binds the id as an argument, while the insert below builds its SQL text with
        // the escaped group name.
        DatabaseMaster.getInstance().getDatabase().delete("reglements_modes_groupes_rc", PRIMARY + " = ?", new String[]{String.valueOf(getKeyValue())});
        QueryExecutor.rawQuery("INSERT OR REPLACE INTO reglements_modes_groupes_rc (" +PRIMARY +", "+ GROUPE_RC+") VALUES ("+getKeyValue()+", "+ DatabaseUtils.sqlEscapeString(groupeRC)+")");
    }

    /**
     * Also resets the GarviMex flag, since it was derived from the cleared list.
     */
    public static void clear() {
        GarviMex.reset();
        reglementModes.clear();
        reglementModeByID.clear();
    }

    public static void loadFromDatabase() {
        // This reset must come before the shared list is reassigned so the id map is rebuilt from
        // scratch.
        if (isLoading) return;
        isLoading = true;
        clear();
        reglementModes = UIFront.getListOf(ReglementMode.class, "SELECT * FROM reglements_modes ORDER BY groupe", false);
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited.
        for (int i = reglementModes.size() - 1; i >= 0; i--) {
            // Le type de règlement n'existe pas > on supprime le mode
            ReglementMode reglementMode = reglementModes.get(i);
            if (!reglementMode.hasReglementType()) {
                reglementModes.remove(reglementMode);
            }
        }
        // Default modes are seeded only when nothing usable was loaded and the active profile is
        // neither LMB nor demo.
        if (reglementModes.isEmpty() && !ProfileHolder.isActiveProfileLMB() && !ProfileHolder.isActiveProfileDemo()) {
            if (createForNoLMB()) {
                ReglementType.loadFromDatabase();
                // The guard is released before the recursive call, otherwise that call would
                // return at once and leave the map empty.
                isLoading = false;
                loadFromDatabase();
                return;
            }
        }
        // The map is filled only after filtering, so get(id) never returns a mode whose type row
        // was missing at load time.
        for (ReglementMode reglementMode : reglementModes) {
            reglementModeByID.put(reglementMode.getKeyValue(), reglementMode);
        }
        isLoading = false;
    }

    private boolean hasReglementType() {
        ReglementType mec = UIFront.getById(ReglementType.class, getReglementTypeID());
        return mec != null;
    }

    public long getReglementTypeID() {
        return getDataAsLong(ID_REGLEMENT_TYPE);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Columns handled by the base model. GROUPE_RC and INFOS_SUPP are absent from this list.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, REF_REGLEMENT_MODE, LIB, ABREV, GROUPE, ID_REGLEMENT_TYPE, PARAMS, ACTIF, SYSTEME, ORDRE};
    }

    @Override
    public String toString() {
        return getLibelle();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public static class ConfigActivated extends RoverCashVariable<Boolean>{
        protected ReglementMode mode;

        public ConfigActivated(ReglementMode mode){
            // Example: a mode of type cb_entrant with key 4 gets the variable name
            // PAY_METH_CB_ENTRANT_IDMODE_4, in global scope.
            super("PAY_METH_"+mode.getReglementTypes().name().toUpperCase()+"_IDMODE_"+mode.getKeyValue(), RoverCashScope.GLOBAL, Boolean.class);
            this.mode = mode;
        }

        @Override
        public Boolean getDefaultValue() {
            return ReglementUtils.getDefaultActivated(mode);
        }

        /**
         * Under the GL template the stored value is ignored and the mode's own actif state
         * decides.
         */
        @Override
        public Boolean castValue(Object value) {
            if (ApplicationTemplate.isGL()) {
                return mode.isActifLMB();
            }else
                return BooleanUtils.castValue(value);
        }

    }

    public static class GarviMex {
        /**
         * Three states: null means not computed yet, and reset() returns to it whenever the static
         * cache changes.
         */
        private static Boolean isActivated;

        public static boolean isActivated() {
            if (Log_Dev.reglement.i()) Log_Dev.reglement.i(GarviMex.class, "isActivated : "+String.valueOf(isActivated) + "\n" + Utils.logStackTrace());

            if (isActivated != null) {
                return isActivated;
            }
            // Iterates a copy, so changes to the shared list during the loop do not affect it.
            List<ReglementMode> modes = new ArrayList<>(get());
            Log_Dev.reglement.i(GarviMex.class, "isActivated", "modes : " + modes.size());
            for (ReglementMode reglementMode : modes) {
                if (reglementMode.getReglementTypes() == ReglementsTypes.cl_entrant) {
                    // Only cashless incoming modes are checked. The operator is looked for first
                    // as a row column, then under operateurs in params.
                    if ("garvimex".equals(reglementMode.getDataAsString("operateurs"))) {
                        isActivated = true;
                        return true;
                    }
                    if ("garvimex".equals(GetterUtil.getString(reglementMode.getValueInParams("operateurs")))) {
                        isActivated = true;
                        return true;
                    }
                }
            }
            isActivated = false;
            return false;
        }

        public static void reset() {
            isActivated = null;
        }
    }

    /**************************************
     * Parcelable
     ****************************************/

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written after the base data; the Parcel constructor must read in this same
        // order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.reglementType, flags);
    }


    protected ReglementMode(Parcel in) {
        super(in);
        this.reglementType = in.readParcelable(ReglementType.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReglementMode> CREATOR = new Parcelable.Creator<ReglementMode>() {
        @Override
        public ReglementMode createFromParcel(Parcel source) {
            return new ReglementMode(source);
        }

        @Override
        public ReglementMode[] newArray(int size) {
            return new ReglementMode[size];
        }
    };

    /**
     * Seeds a default set of modes and their types. Outgoing modes are created first so their ids
     * exist when they are added to the refund lists of the incoming modes. Any exception returns
     * false, which leaves loadFromDatabase with its empty list.
     */
    public static boolean createForNoLMB() {
        try {
            // Only r_mn and pourboire are created with the system flag, so getPourboire can find
            // its mode through getModeSysteme.
            ReglementMode monnaie = createForNoLMB(true, RefModesSystem.r_mn, null, ReglementType.createForNoLMB(ReglementsTypes.esp_sortant, ReglementType.Direction.sortant, "RMON", "Rendu monnaie"));
            ReglementMode pb = createForNoLMB(true, RefModesSystem.pourboire, null, ReglementType.createForNoLMB(ReglementsTypes.pb_sortant, ReglementType.Direction.sortant, "PBOIR", "Pourboire"));
            ReglementMode rbBanquaire = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.cb_sortant, ReglementType.Direction.sortant, "RCB", "Remboursement Carte Bancaire"));
            ReglementMode generationAvoir = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.crea_av_four, ReglementType.Direction.sortant, "CAV", "Génération d'un avoir"));

            ReglementMode espece = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.esp_entrant, ReglementType.Direction.entrant, "ESP", "Espèces"));
            // Each of these incoming modes gets the four outgoing modes as both return and
            // overpayment refund modes, then has overpayment allowed.
            addModesRemboursement(espece, monnaie, pb, rbBanquaire, generationAvoir);
            espece.addAutoriserTropPercu();

            ReglementMode cheque = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.chq_entrant, ReglementType.Direction.entrant, "CHQ", "Chèque"));
            addModesRemboursement(cheque, monnaie, pb, rbBanquaire, generationAvoir);
            cheque.addAutoriserTropPercu();

            ReglementMode cb = createForNoLMB(false, null, new JSONObject("{\"types_cartes\":[\"cb\"]}"), ReglementType.createForNoLMB(ReglementsTypes.cb_entrant, ReglementType.Direction.entrant, "CB", "Carte Bancaire"));
            addModesRemboursement(cb, monnaie, pb, rbBanquaire, generationAvoir);
            cb.addAutoriserTropPercu();

            ReglementMode pointFidelite = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.fid_pts_entrant, ReglementType.Direction.entrant, "FID", "Points de fidélité"));
            addModesRemboursement(pointFidelite, monnaie, pb, rbBanquaire, generationAvoir);
            pointFidelite.addAutoriserTropPercu();

            ReglementMode ticketRestaurant = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.tr_entrant, ReglementType.Direction.entrant, "TR", "Ticket restaurant"));
            addModesRemboursement(ticketRestaurant, monnaie, pb, rbBanquaire, generationAvoir);
            ticketRestaurant.addAutoriserTropPercu();

            ReglementMode chequeCadeau = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.kdo_chq_entrant, ReglementType.Direction.entrant, "CC", "Chèque cadeau"));
            addModesRemboursement(chequeCadeau, monnaie, pb, rbBanquaire, generationAvoir);
            chequeCadeau.addAutoriserTropPercu();

            ReglementMode titreVacances = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.tv_entrant, ReglementType.Direction.entrant, "TV", "Titre vacances"));
            addModesRemboursement(titreVacances, monnaie, pb, rbBanquaire, generationAvoir);
            titreVacances.addAutoriserTropPercu();

            ReglementMode cashless = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.cl_entrant, ReglementType.Direction.entrant, "CL", "Cashless"));
            addModesRemboursement(cashless, monnaie, pb, rbBanquaire, generationAvoir);
            cashless.addAutoriserTropPercu();

            ReglementMode nonRb = createForNoLMB(false, RefModesSystem.nrb_sortant, null, ReglementType.createForNoLMB(ReglementsTypes.nrb_sortant, ReglementType.Direction.sortant, "NR", "Non remboursement"));

            // The non-payment mode exists only when the license handles that case, and its only
            // refund mode is non-remboursement.
            if (RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.CREATION_NON_PAIEMENT)) {
                ReglementMode nonPaiement = createForNoLMB(false, RefModesSystem.non_paye, null, ReglementType.createForNoLMB(ReglementsTypes.non_paye, ReglementType.Direction.entrant, "NP", "Non paiement"));
                addModesRemboursement(nonPaiement, nonRb);
            }
            ReglementMode avoir = createForNoLMB(false, null, null, ReglementType.createForNoLMB(ReglementsTypes.usage_av_client, ReglementType.Direction.entrant, "UAV", "Avoir"));
            avoir.addAutoriserTropPercu();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Each id goes into both the return list and the overpayment list. The whole row is saved once
     * after all appends.
     */
    private static void addModesRemboursement(ReglementMode mode, ReglementMode... modes) {
        for (ReglementMode remb : modes) {
            mode.addModeRetourAutorise(remb.getKeyValue());
            mode.addModeTropPercuAutorise(remb.getKeyValue());
        }
        QueryExecutor.update(mode, false);
    }

    public static ReglementMode createForNoLMB(boolean isSystem, RefModesSystem ref, JSONObject params, ReglementType type) {
        // The label is taken from the type's label.
        return createForNoLMB(isSystem, ref, type.getLibelle(), params, type);
    }

    public static ReglementMode createForNoLMB(boolean isSystem, RefModesSystem ref, String libelle, JSONObject params, ReglementType type) {
        ReglementMode reglementMode = new ReglementMode();
        reglementMode.setData(SYSTEME, isSystem ? 1 : 0);
        reglementMode.setData(LIB, libelle);
        reglementMode.setData(ABREV, type.getAbrev());
        // Groupe is set to an empty string, and params is left unset when null is passed.
        reglementMode.setData(GROUPE, "");
        reglementMode.setData(ID_REGLEMENT_TYPE, type.getKeyValue());
        if (ref != null) {
            reglementMode.setData(REF_REGLEMENT_MODE, ref.name());
        }
        reglementMode.setData(ACTIF, 1);
        if (params != null) {
            reglementMode.setData(PARAMS, params.toString());
        }
        // The inserted instance is returned, and callers read its key value right after, for
        // example in addModesRemboursement.
        QueryExecutor.insert(reglementMode);
        return reglementMode;
    }

    public enum RefModesSystem {
        r_mn,
        non_rendu_monnaie,
        ua_clt,
        ca_clt,
        non_paye,
        nrb_sortant,
        chq_fidelite,
        pourboire
    }

    public enum OuvertureTiroirCaisseMode {
        selection_mode,
        validation_montant
    }

    public enum  TypeSaisie{
        manuel,
        scan;

        /**
         * valueOf throws for null or unknown names; both cases are caught and give scan.
         */
        public static TypeSaisie get(String name){
            try {
                return TypeSaisie.valueOf(name);
            }catch (Exception e){
                return scan;
            }
        }
    }
}
