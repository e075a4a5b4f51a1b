/*
 * Models a cash drawer stored as one row of the tiroir_caisses table, with its columns named by
 * getDBModel and its values held in the inherited data map. The JSON in the params column is
 * parsed on first access into a cached TiroirCaisseParams. The opening and closing control modes,
 * transfer drawer ids, allowed apport and prelevement types, payment type checks and cash counting
 * preferences are all read from that cache. The open flag lives in caisse_ouverte, and setOpen
 * writes it and then hands the drawer to the terminal holder to be saved. The class also provides
 * device identification, a uuid and Parcel support for its parent interfaces.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LMBTiroirCaisse extends LMBMetaModel implements DeviceWithStatut, LMBEventMaker, WithIdentification, WithLmUuid {

    /**
     * Parcel round trip: createFromParcel rebuilds the drawer through the private Parcel
     * constructor, which reads back what writeToParcel wrote through the parent class.
     */
    public static final Parcelable.Creator<LMBTiroirCaisse> CREATOR = new Parcelable.Creator<LMBTiroirCaisse>() {

        @Override
        public LMBTiroirCaisse createFromParcel(Parcel in) {
            return new LMBTiroirCaisse(in);
        }

        @Override
        public LMBTiroirCaisse[] newArray(int size) {
            return new LMBTiroirCaisse[size];
        }
    };

    public static final String SQL_TABLE = "tiroir_caisses";
    public static final String PRIMARY = "id_tiroir_caisse";

    public static final String IDENTIFICATION_RAPIDE = "identification_rapide";
    public static final String LIB = "lib";
    public static final String TYPE_CAISSE = "type_caisse";
    public static final String DEVICE_IDENTIFICATION = "device_identification";
    public static final String DEVICE_IDENTIFICATION_TYPE = "device_identification_type";
    public static final String ID_COMPTE_TPE = "id_compte_tpe";
    public static final String CAISSE_OUVERTE = "caisse_ouverte";
    public static final String PARAMS = "params";
    public static final String ACTIF = "actif";
    public static final String ORDRE = "ordre";
    public static final String REF_INTERNE = "ref_interne";

    /**
     * Shared fallback drawer that is open, of type auxiliaire, with compte TPE 1. It is filled by
     * the static block below, which runs when the class loads and reads a string resource through
     * CommonsCore.getContext().
     */
    public static final LMBTiroirCaisse CAISSE_DEFAULT = new LMBTiroirCaisse();

    static {
        CAISSE_DEFAULT.setData(LIB, CommonsCore.getContext().getString(R.string.caisse_principale));
        CAISSE_DEFAULT.setData(CAISSE_OUVERTE, "1");
        CAISSE_DEFAULT.setData(TYPE_CAISSE, "auxiliaire");
        CAISSE_DEFAULT.setData(ID_COMPTE_TPE, 1);
    }

    /**
     * Lazily built cache of the parsed params column. It is built once per instance, so changing
     * the PARAMS data afterwards is not reflected in the getters below.
     */
    private TiroirCaisseParams params;

    public LMBTiroirCaisse(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBTiroirCaisse() {
        super();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Only a stored value that reads as the integer 1 counts as open. The default drawer's "1" and
     * the 1 written by setOpen(true) both qualify, and 0 or anything else means closed.
     */
    public boolean isOpen(){
        return getDataAsInt(CAISSE_OUVERTE) == 1;
    }

    /**
     * Parses the params column the first time it is needed and returns the same object on every
     * later call, so every getter below shares one parse.
     */
    public TiroirCaisseParams getTiroirCaisseParams(){
        if(params == null){
            params = new TiroirCaisseParams(GetterUtil.getJson(getData(PARAMS)));
        }
        return params;
    }

    public CaisseControleMode getOuvertureControleMode(){
        return getTiroirCaisseParams().modeOuvertureControle;
    }

    public CaisseControleMode getFermetureControleMode(){
        return getTiroirCaisseParams().modeFermetureControle;
    }

    public CaisseControleMode getFermeturePrelevementMode() {
        return getTiroirCaisseParams().modeFermeturePrelevement;
    }

    public PrelevementPreferences getFermeturePrelevementPreferences() {
        return getTiroirCaisseParams().prelevementPreferences;
    }

    public CaisseControleMode getOuvertureApportMode() {
        return getTiroirCaisseParams().modeOuvertureApport;
    }

    public PreferencesControle getPreferencesControle(){
        return getTiroirCaisseParams().preferencesControle;
    }

    public PreferencesComptageEspeces getPreferencesComptageEspeces() {
        return getTiroirCaisseParams().preferencesComptageEspeces;
    }

    public long getTiroirCaisseTransfertOuvertureID() {
        return getTiroirCaisseParams().idTiroirCaisseTransfertOuverture;
    }

    public long getTiroirCaisseTransfertFermetureID() {
        return getTiroirCaisseParams().idTiroirCaisseTransfertFermeture;
    }


    public long getTiroirCaisseApportID() {
        return getTiroirCaisseParams().idTiroirCaisseApport;
    }

    public long getTiroirCaissePrelevementID() {
        return getTiroirCaisseParams().idTiroirCaissePrelevement;
    }

    public List<TiroirCaisseOperation.TiroirCaisseOperationType> getTypesApport() {
        return getTiroirCaisseParams().typesApport;
    }

    public List<TiroirCaisseOperation.TiroirCaisseOperationType> getTypesPrelevement() {
        return getTiroirCaisseParams().typesPrelevement;
    }

    /**
     * True when the params list at least one apport type that TiroirCaisseOperationType
     * recognised. Unknown entries are dropped during parsing and do not count.
     */
    public boolean apportDisponible() {
        return !getTypesApport().isEmpty();
    }

    public boolean prelevementDisponible() {
        return !getTypesPrelevement().isEmpty();
    }

    public String getLibCaissePrelevementDestination() {
        return getTiroirCaisseParams().libCaissePrelevementDestination;
    }

    public String getLibCaisseApportProvenance() {
        return getTiroirCaisseParams().libCaisseApportProvenance;
    }


    /**
     * Stores 1 or 0 rather than a boolean so that isOpen's integer comparison matches. The save
     * goes through saveDevice, which passes this instance to TerminalCaisseHolder.
     */
    public void setOpen(boolean open){
        setData(CAISSE_OUVERTE, open ? 1 : 0);
        saveDevice();
    }

    public String getDisplayableRefInterne() {
        return CommonsCore.getContext().getString(R.string.tiroir_caisse) + " " + getRefInterne();
    }

    /**
     * Falls back to "TC-" plus the primary key when ref_interne is empty or missing, so a drawer
     * with key 12 and no ref gives "TC-12". The result is therefore never empty.
     */
    public String getRefInterne() {
        if (StringUtils.isEmpty(getDataAsString(REF_INTERNE)))
            return "TC-" + getKeyValue();
        else
            return getDataAsString(REF_INTERNE);
    }

    /**
     * Level of a check at opening or closing: required, optional, or none.
     */
    public enum CaisseControleMode {
        obligatoire,
        optionnelle,
        non;

        /**
         * valueOf throws on a null or unknown name, and the catch turns that into defaultValue.
         * The params pass "" for a missing key, so a missing key also yields the default, for
         * example non for the opening control.
         */
        public static CaisseControleMode get(String caisseControleName, CaisseControleMode defaultValue){
            try{
                return valueOf(caisseControleName);
            }catch (Exception e){
                return defaultValue;
            }
        }
    }

    public enum PrelevementPreferences {
        saisie_fonds_laisse,
        saisie_fonds_preleves,
        total;

        /**
         * Unknown names, including the "" passed for a missing key, log a warning and fall back to
         * saisie_fonds_laisse.
         */
        public static PrelevementPreferences get(String name){
            try{
                return valueOf(name);
            } catch (Exception e){
                Log_Dev.caisse.w(PrelevementPreferences.class, "get", "error value of 'preferences_prelevement' : " + name);
                return saisie_fonds_laisse;
            }
        }
    }

    /**
     * Typed view of the params JSON, filled once in the constructor and read field by field by the
     * drawer's getters.
     */
    static class TiroirCaisseParams {

        static final String CAISSE_FERMETURE_CONTROLE_FOND = "caisse_fermeture_controle_fond";
        static final String CAISSE_FERMETURE_PRELEVEMENT_FONDS = "caisse_fermeture_prelevement_fonds";
        static final String CAISSE_FERMETURE_PREFERENCES_PRELEVEMENT = "caisse_fermeture_preferences_prelevement";
        static final String CAISSE_FERMETURE_VERIFIE_REGLEMENT_HORS_CAISSE = "casse_fermeture_verifie_reglement_hors_caisse";
        static final String CAISSE_OUVERTURE_CONTROLE_FOND = "caisse_ouverture_controle_fond";
        static final String CAISSE_OUVERTURE_APPORT_FOND = "caisse_ouverture_apport_fond";
        static final String CAISSE_APPORT_LIB_TIROIR_DESTINATION = "caisse_apport_lib_tiroir_destination";
        static final String CAISSE_PRELEVEMENT_LIB_TIROIR_DESTINATION = "caisse_prelevement_lib_tiroir_destination";

        CaisseControleMode modeOuvertureControle;
        CaisseControleMode modeOuvertureApport;
        CaisseControleMode modeFermetureControle;
        CaisseControleMode modeFermeturePrelevement;
        PrelevementPreferences prelevementPreferences;
        PreferencesControle preferencesControle;
        PreferencesComptageEspeces preferencesComptageEspeces;
        long idTiroirCaisseTransfertOuverture;
        long idTiroirCaisseTransfertFermeture;
        long idTiroirCaisseApport;
        long idTiroirCaissePrelevement;

        List<TiroirCaisseOperation.TiroirCaisseOperationType> typesApport = new ArrayList<>();
        List<TiroirCaisseOperation.TiroirCaisseOperationType> typesPrelevement = new ArrayList<>();
        String libCaissePrelevementDestination;
        String libCaisseApportProvenance;

        /**
         * Every mode defaults to non except the closing prelevement, which defaults to
         * optionnelle. The four drawer ids default to 0 when their keys are absent.
         */
        TiroirCaisseParams(JSONObject params){
            modeOuvertureControle = CaisseControleMode.get(
                    GetterUtil.getString(params, CAISSE_OUVERTURE_CONTROLE_FOND, ""),
                    CaisseControleMode.non
            );
            modeOuvertureApport = CaisseControleMode.get(
                    GetterUtil.getString(params, CAISSE_OUVERTURE_APPORT_FOND, ""),
                    CaisseControleMode.non
            );
            modeFermetureControle = CaisseControleMode.get(
                    GetterUtil.getString(params, CAISSE_FERMETURE_CONTROLE_FOND, ""),
                    CaisseControleMode.non
            );
            modeFermeturePrelevement = CaisseControleMode.get(
                    GetterUtil.getString(params, CAISSE_FERMETURE_PRELEVEMENT_FONDS, ""),
                    CaisseControleMode.optionnelle
            );
            prelevementPreferences = PrelevementPreferences.get(
                    GetterUtil.getString(params, CAISSE_FERMETURE_PREFERENCES_PRELEVEMENT, "")
            );
            // Nested objects under preferences_controle and preferences_comptage_especes are each
            // parsed by their own class.
            preferencesControle = new PreferencesControle(Utils.JSONUtils.getJSONObject(params,"preferences_controle"));
            preferencesComptageEspeces = new PreferencesComptageEspeces(Utils.JSONUtils.getJSONObject(params, "preferences_comptage_especes"));
            idTiroirCaisseTransfertOuverture = GetterUtil.getLong(params, "caisse_ouverture_id_tiroir_transfert", 0L);
            idTiroirCaisseTransfertFermeture = GetterUtil.getLong(params, "caisse_fermeture_id_tiroir_transfert", 0L);

            idTiroirCaisseApport = GetterUtil.getLong(params, "caisse_apport_id_tiroir_destination", 0L);
            idTiroirCaissePrelevement = GetterUtil.getLong(params, "caisse_prelevement_id_tiroir_destination", 0L);

            libCaissePrelevementDestination = GetterUtil.getString(params, "caisse_prelevement_lib_tiroir_destination", "");
            libCaisseApportProvenance = GetterUtil.getString(params, "caisse_apport_lib_tiroir_destination", "");

            typesApport = createTypesListe(true, params);
            typesPrelevement = createTypesListe(false, params);
        }

        /**
         * Reads the string array under caisse_apport_fond_libre when apport is true, otherwise
         * under caisse_prelevement_fond_libre. Each entry is mapped with getFromLMB for that
         * direction, and entries that map to null are skipped, so the list holds only recognised
         * types in their JSON order.
         */
        private List<TiroirCaisseOperation.TiroirCaisseOperationType> createTypesListe(boolean apport, JSONObject params) {
            List<TiroirCaisseOperation.TiroirCaisseOperationType> liste = new ArrayList<>();
            JSONArray types = Utils.JSONUtils.getJSONArray(params, apport ? "caisse_apport_fond_libre" : "caisse_prelevement_fond_libre");
            for (int i = 0; i < types.length(); i++) {
                String typeS = Utils.JSONUtils.getString(types, i);
                TiroirCaisseOperation.TiroirCaisseOperationType type = TiroirCaisseOperation.TiroirCaisseOperationType.getFromLMB(typeS, apport);
                if (type != null) {
                    liste.add(type);
                }
            }
            return liste;
        }
    }

    /**
     * Which payment type ids must be checked at opening, at closing and during a free check, gated
     * by the gestion_reglements_types switch.
     */
    public static class PreferencesControle {
        private boolean actif;
        private List<Long> idReglementsTypesOuverture;
        private List<Long> idReglementsTypesLibre;
        private List<Long> idReglementsTypesFermeture;

        public static final String TYPES_CONTROLE_OUVERTURE = "reglements_types_controle_ouverture";
        public static final String TYPES_CONTROLE_FERMETURE = "reglements_types_controle_fermeture";
        public static final String TYPES_CONTROLE_CLOTURE = "reglements_types_controle_cloture";
        public static final String TYPES_CONTROLE_LIBRE = "reglements_types_controle_libre";

        private PreferencesControle(JSONObject params) {
            // The switch defaults to 1, so the checks are active unless the key is present with a
            // value of 0 or below.
            actif = Utils.JSONUtils.getInt(params,"gestion_reglements_types", 1) > 0;
            idReglementsTypesLibre = getReglementTypesID(TYPES_CONTROLE_LIBRE, params);
            idReglementsTypesOuverture = getReglementTypesID(TYPES_CONTROLE_OUVERTURE, params);
            idReglementsTypesFermeture = getReglementTypesID(TYPES_CONTROLE_FERMETURE, params);

            // An empty closing list, whether absent or with no positive ids, falls back to the ids
            // stored under the cloture key.
            if (idReglementsTypesFermeture.isEmpty()) {
                idReglementsTypesFermeture = getReglementTypesID(TYPES_CONTROLE_CLOTURE, params);
            }
        }

        /**
         * Each array element is read as a string and converted to a long. Only ids above 0 are
         * kept, so zero or negative entries vanish and a missing array gives an empty list.
         */
        private List<Long> getReglementTypesID(String key, JSONObject params) {
            List<Long> list = new ArrayList<>();
            JSONArray types = Utils.JSONUtils.getJSONArray(params, key);
            if (types != null) {
                for (int i = 0; i < types.length(); i++) {
                    Long id = GetterUtil.getLong(Utils.JSONUtils.getString(types, i));
                    if (id > 0) {
                        list.add(id);
                    }
                }
            }
            return list;
        }

        public boolean isActif() {
            return actif;
        }

        /**
         * When inactive, each getter returns a fresh empty list. Otherwise it returns the stored
         * list itself, so changes a caller makes to it affect this object.
         */
        public List<Long> getIdReglementsTypesObligatoireControleLibre() {
            if (!isActif()) {
                return new ArrayList<>();
            }
            return idReglementsTypesLibre;
        }

        public List<Long> getIdReglementsTypesObligatoireControleFermeture() {
            if (!isActif()) {
                return new ArrayList<>();
            }
            return idReglementsTypesFermeture;
        }

        public List<Long> getIdReglementsTypesObligatoireControleOuverture() {
            if (!isActif()) {
                return new ArrayList<>();
            }
            return idReglementsTypesOuverture;
        }
    }

    /**
     * Cash counting options: whether the detailed entry and the quick entry are enabled, and which
     * of the two is preferred.
     */
    public static class PreferencesComptageEspeces {
        private boolean saisieDetaillee;
        private boolean saisieRapide;
        private String methodeFavorie;

        private PreferencesComptageEspeces(JSONObject params) {
            // Both entry modes default to enabled, and the preferred method defaults to
            // saisie_rapide.
            saisieDetaillee = Utils.JSONUtils.getInt(params,"saisie_detaillee", 1) > 0;
            saisieRapide = Utils.JSONUtils.getInt(params, "saisie_rapide", 1) > 0;
            methodeFavorie = Utils.JSONUtils.getString(params, "methode_favori", "saisie_rapide");

            if (params.has("saisie_favori")) { // "saisie_favori" takes precedence over "methode_favori" when present
                methodeFavorie = Utils.JSONUtils.getString(params, "saisie_favori", "saisie_rapide");
            }
        }

        public boolean hasSaisieDetaille() {
            return saisieDetaillee;
        }

        public boolean hasSaisieRapide() {
            return saisieRapide;
        }

        /**
         * Only the exact string saisie_detaillee counts as a detailed favourite. Any other value
         * means the quick entry is preferred.
         */
        public boolean isSaisieDetailleFavori() {
            return methodeFavorie.equals("saisie_detaillee");
        }

        /**
         * The user may choose only when no MonnayeurModel is present and both entry modes are
         * enabled. If either condition fails, the choice is fixed.
         */
        public boolean canChoose() {
            return MonnayeurModel.get() == null && hasSaisieDetaille() && hasSaisieRapide();
        }
    }

    private LMBTiroirCaisse(Parcel in) {
        super(in);
    }

    @Override
    public String[] getDBModel() {
        // Column list for persistence. It includes the uuid column supplied by getUuidCol and the
        // two device identification columns written by the identification setters.
        return new String[]{
                IDENTIFICATION_RAPIDE,
                LIB,
                TYPE_CAISSE,
                ID_COMPTE_TPE,
                CAISSE_OUVERTE,
                PARAMS,
                ACTIF,
                ORDRE,
                getUuidCol(),
                DEVICE_IDENTIFICATION,
                DEVICE_IDENTIFICATION_TYPE,
                REF_INTERNE
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getName() {
        // Because getRefInterne is never empty, this gives, for example, "TC-12 - Caisse 1" for
        // key 12, no ref, and lib "Caisse 1".
        return !getRefInterne().equals("") ? getRefInterne() + " - " + getDataAsString("lib") : getDataAsString("lib");
    }

    public void setName(String value) {
        this.setData(LIB, value);
    }

    public String getLib() {
        return getDataAsString("lib");
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        // Stores the identification's string form, which getIdentification and
        // getIdentificationValue both read back unchanged.
        setData(DEVICE_IDENTIFICATION, identification.toString());
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType identificationType) {
        setData(DEVICE_IDENTIFICATION_TYPE, identificationType);
    }

    @Override
    public String getIdentification() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    @Override
    public String getIdentificationValue() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    /**
     * A missing or unrecognised stored type makes valueOf throw, and the catch maps that to
     * UNKNOWN.
     */
    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        String value = getDataAsString(DEVICE_IDENTIFICATION_TYPE);
        try {
            return DeviceIdentification.DeviceIdentificationType.valueOf(value);
        } catch (Exception e) {
            return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
    }

    @Override
    public String getLabel() {
        return getName();
    }

    @Override
    public String getUuid() {
        return getLmUuid();
    }

    @Override
    public String getUUID() {
        return getLmUuid();
    }

    @Override
    public long getIdObject() {
        return getKeyValue();
    }

    /**
     * The favourite drawer is the one whose key equals the drawer id held by TerminalCaisseHolder.
     * When the holder has no drawer, the method logs a warning and returns false.
     */
    @Override
    public boolean isFavori() {
        try {
            return getKeyValue() == TerminalCaisseHolder.getInstance().getTiroirId().longValue();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.caisse.w(LMBTiroirCaisse.class, "isFavori", "Pas de tiroir caisse");
        }
        return false;
    }

    /**
     * Saving means handing this instance to TerminalCaisseHolder with a reason string. setOpen
     * relies on this to persist the new state.
     */
    @Override
    public void saveDevice() {
        TerminalCaisseHolder.getInstance().setTiroirCaisse(this, "Save tiroir caisse", false);
    }

    @Override
    public String getEvtModelName() {
        return "caisse_terminal";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_TIROIR_CAISSE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 27;
    }

    @Override
    public boolean setUtilisable() {
        return true;
    }
}
