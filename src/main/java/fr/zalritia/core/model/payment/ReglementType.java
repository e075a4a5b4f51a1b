/*
 * Represents one payment type row from the reglements_types table and keeps a static cache of all
 * rows, held as a list plus two maps keyed by id and by reference string. Instance methods read
 * column values through getDataAsString and getDataAsInt. They resolve the reference string to a
 * ReglementsTypes constant, whose reglementManager then answers drawer, category and sale-status
 * questions. When a static lookup misses, the whole table is reloaded through UIFront, which
 * rebuilds the list and both maps together. Parcel serialization writes the resolved constant's
 * ordinal after the superclass data.
 */
package fr.zalritia.core.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReglementType extends LMBMetaModel {

    /** SQL*/
    public static final String SQL_TABLE = "reglements_types";

    public static final String PRIMARY = "id_reglement_type";
    public static final String REF_REGLEMENT_TYPE = "ref_reglement_type";
    public static final String LIB = "lib";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String ABREV = "abrev";
    public static final String DIRECTION = "direction";
    public static final String ACTIF = "actif";

    public enum Direction {
        entrant,
        sortant,
    }
    private static boolean loading = false;
    /**
     * The list and both maps hold the same objects. update, delete, clear and loadFromDatabase
     * each change all three, so listing, lookup by id and lookup by ref stay consistent.
     */
    private static List<ReglementType> reglementTypes = new ArrayList<>();
    private static HashMap<Long, ReglementType> reglementTypeByID = new HashMap<>();
    private static HashMap<String, ReglementType> reglementTypeByRef = new HashMap<>();


    @Override
    public int getIdRefType() {
        return 69;
    }

    @Override
    public String getEvtModelName() {
        return "reglement_type";
    }
    /**
     * Resolved lazily by getReglementTypes, or restored directly from a Parcel by the protected
     * constructor.
     */
    private ReglementsTypes refReglementType;


    /**
     * Parses the ref column once and memoises the result. A string that matches no constant
     * becomes AVOID_NPE rather than null, so callers such as mustOpenDrawer can dereference
     * reglementManager without a null check.
     */
    public ReglementsTypes getReglementTypes(){
        if(refReglementType == null) {
            String refReglement = getDataAsString(REF_REGLEMENT_TYPE);
            try {
                refReglementType = ReglementsTypes.valueOf(refReglement);
            } catch (IllegalArgumentException ignore) {
                refReglementType = ReglementsTypes.AVOID_NPE;
            }
        }
        return refReglementType;
    }

    /**
     * Unlike getReglementTypes, the direction is parsed again from the column on every call.
     */
    public Direction getDirection(){

        String direction = getDataAsString(DIRECTION);
        try {
            return Direction.valueOf(direction);
        } catch (IllegalArgumentException ignore){
            // Direction inconnue : entrant par défaut
            return Direction.entrant;
        }
    }

    public boolean isHorsCaisse(){
        return getReglementTypes().horsCaisse;
    }

    public int getActif() {
        return getDataAsInt(ACTIF);
    }

    public boolean isEntrant() {
        return getDirection() == Direction.entrant;
    }

    /**
     * A type is offered only in the matching flow: entrant types when entering a payment, sortant
     * types otherwise. For example, a sortant type with saisieEncaissement true gives canEnter
     * false and canUseForPayment false, so it is invisible. Next, the terminal must manage the
     * given mode; if it does not, the type is reported unavailable with the terminal opening mode
     * label. Only then does the type's manager decide.
     */
    public ReglementsTypes.StatutForVente getStatutForVente(LMDocument document, boolean saisieEncaissement, ReglementParamsManager paramsManager, ReglementMode giverReglementMode){
        boolean canEnter = saisieEncaissement && isEntrant();
        boolean canUseForPayment = !saisieEncaissement && !isEntrant();

        if(!canEnter && !canUseForPayment) {
            return ReglementsTypes.StatutForVente.getStatutInvisible(-1);
        } else if(!TerminalCaisseHolder.getInstance().manageReglementMode(giverReglementMode)){
            return ReglementsTypes.StatutForVente.getStatutUnavailable(R.string.encaissement_mode_ouverture_inexistant, TerminalCaisseHolder.getInstance().getTerminalModeOuverture().getLib());
        }
        return getReglementTypes().reglementManager.getStatutForVente(document, paramsManager, giverReglementMode);
    }

    public boolean isActifLMB() {
        // Any positive value counts as active; zero or a negative value means inactive. getActif
        // returns the raw number.
        return getDataAsInt(ACTIF) > 0;
    }

    public String getLibelle(){
        return getDataAsString(LIB);
    }

    public String getRefReglementType(){
        return getDataAsString(REF_REGLEMENT_TYPE);
    }

    public String getAbrev(){
        return getDataAsString(ABREV);
    }

    public boolean mustOpenDrawer(){
        return getReglementTypes().reglementManager.mustOpenDrawer();
    }

    /**
     * Ne pas confondre avec {@link ReglementType#mustOpenDrawer()}.
     */
    public boolean needDrawer(){
        return getReglementTypes().reglementManager.needDrawer();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF_REGLEMENT_TYPE,
                LIB,
                ABREV,
                DIRECTION,
                ACTIF
        };
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public int getDrawableID() {
        return getReglementTypes().getDrawableID();
    }

    public boolean isEspeces() {
        // These checks test the manager class rather than the ref name, so every constant that
        // shares a manager class gives the same answer.
        return getReglementTypes().reglementManager instanceof ReglementsTypes.EspeceManager;
    }

    public boolean isCheque() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.ChequeManager;
    }
    public boolean isRenduCheque() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.ChequeRenduManager;

    }
    public boolean isAvoir() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.AvoirManager;
    }

    public boolean isCard() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.CardManager;
    }

    public boolean isTitreRestaurant() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.TitreRestauManager;
    }

    public boolean isChequeCadeau() {
        return getReglementTypes().reglementManager instanceof ReglementsTypes.ChequeCadeauManager;
    }

    private boolean is(ReglementsTypes reglementsTypes){
        return getReglementTypes() == reglementsTypes;
    }

    public boolean hasReglementModeActivated(){
        // Returns true at the first linked mode that is active. Returns false when no mode is
        // linked to this type's id.
        List<ReglementMode> reglementModes = ReglementMode.getWithReglementTypeID(getKeyValue());
        for (ReglementMode reglementMode : reglementModes) {
            if(reglementMode.isActifLMB()){
                return true;
            }
        }
        return false;
    }

    public boolean hasReglementModeConfigActivated(){
        List<ReglementMode> reglementModes = ReglementMode.getWithReglementTypeID(getKeyValue());
        for (ReglementMode reglementMode : reglementModes) {
            if(reglementMode.isConfigReglementActivated()){
                return true;
            }
        }
        return false;
    }


    /* MANAGEMENT */

    public static void update(ReglementType reglementType) {
        // get may trigger a full reload if the id is not cached. The new object is appended, so an
        // updated entry moves to the end of the list.
        ReglementType old = get(reglementType.getKeyValue());
        reglementTypes.remove(old);
        reglementTypes.add(reglementType);

        reglementTypeByRef.put(reglementType.getRefReglementType(), reglementType);
        reglementTypeByID.put(reglementType.getKeyValue(), reglementType);
    }

    public static void delete(Long idReglementType){
        ReglementType r = reglementTypeByID.get(idReglementType);
        reglementTypes.remove(r);
        reglementTypeByID.remove(r.getKeyValue());
        reglementTypeByRef.remove(r.getRefReglementType());
    }

    public static ReglementType get(long id){
        // Ids of zero or below return null without touching the database. Any other miss reloads
        // the whole table, and so does each later lookup of an id that is still absent.
        if(id <= 0){return null;}
        if(!reglementTypeByID.containsKey(id)){
            loadFromDatabase();
        }
        return reglementTypeByID.get(id);
    }

    public static ReglementType get(String ref){
        // The ref is first checked against ReglementsTypes, so an unknown string returns null
        // without a reload.
        if(ReglementsTypes.get(ref) == null){
            return null;
        }
        if(!reglementTypeByRef.containsKey(ref)){
            loadFromDatabase();
        }
        return reglementTypeByRef.get(ref);
    }
    public static ReglementType get(ReglementsTypes refReglementType){
        ReglementType reglementType = get(refReglementType.name());
        // tr and tv fall back to their _entrant variants when no row exists under the plain name;
        // for example, get(tr) with no tr row returns get(tr_entrant).
        if(reglementType == null){
            if(refReglementType == ReglementsTypes.tr) {
                return get(ReglementsTypes.tr_entrant);
            }
            if(refReglementType == ReglementsTypes.tv) {
                return get(ReglementsTypes.tv_entrant);
            }
            return null;
        }
        return reglementType;
    }

    public static List<ReglementType> get(){
        // Returns the cached list object itself, so callers share it with the cache.
        if(reglementTypes.isEmpty()){
            loadFromDatabase();
        }
        return reglementTypes;
    }

    public static List<Long> getEntrantsActifID(){
        List<Long> reglementTypesList = new ArrayList<>();
        // The filter keeps types that are both entrant and active; getEntrantsActif applies the
        // same test but returns the objects instead of their ids.
        List<ReglementType> reglementTypes = get();
        for (ReglementType reglementType : reglementTypes) {
            if(reglementType.isEntrant() && reglementType.isActifLMB()){
                reglementTypesList.add(reglementType.getKeyValue());
            }
        }
        return reglementTypesList;
    }
    public static List<ReglementType> getEntrantsActif(){
        List<ReglementType> reglementTypesList = new ArrayList<>();
        List<ReglementType> reglementTypes = get();
        for (ReglementType reglementType : reglementTypes) {
            if(reglementType.isEntrant() && reglementType.isActifLMB()){
                reglementTypesList.add(reglementType);
            }
        }
        return reglementTypesList;
    }

    public static void clear() {
        reglementTypes.clear();
        reglementTypeByID.clear();
        reglementTypeByRef.clear();
    }

    public synchronized static void loadFromDatabase(){
        try {
            // clear() runs before the list field is reassigned, so it empties the previous list. A
            // null result leaves the cache empty. An empty result also reloads ReglementMode.
            clear();
            reglementTypes = UIFront.getListOf(ReglementType.class);
            if (reglementTypes == null) {
                return;
            } else if (reglementTypes.isEmpty()) {
                loading = false;
                ReglementMode.loadFromDatabase();
                return;
            }
            for (ReglementType reglementType : reglementTypes) {
                reglementTypeByID.put(reglementType.getKeyValue(), reglementType);
                reglementTypeByRef.put(reglementType.getRefReglementType(), reglementType);
            }
        } catch (Exception e) {
            // Any exception is only printed, so the maps may be left partly filled.
            e.printStackTrace();
        }
    }


    public ReglementType(){
        super();
    }

    /**
     * Pairs with the protected Parcel constructor below.
     */
    public static final Parcelable.Creator<ReglementType> CREATOR = new Parcelable.Creator<ReglementType>() {
        @Override
        public ReglementType createFromParcel(Parcel parcel) {
            return new ReglementType(parcel);
        }

        @Override
        public ReglementType[] newArray(int size) {
            return new ReglementType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // -1 marks an enum that was never resolved. The constructor reads the superclass data
        // first, then this int, so the write order must match.
        parcel.writeInt(refReglementType == null ? -1 : refReglementType.ordinal());
    }

    public static long getEspeceEntrantID() {
        ReglementType eespece = getEspeceEntrant();
        // Returns -1 when no esp_entrant row is cached or loadable; getEspeceSortantID does the
        // same for esp_sortant.
        return eespece == null ? -1 : eespece.getKeyValue();
    }

    public static ReglementType getEspeceEntrant() {
        return get(ReglementsTypes.esp_entrant.name());
    }

    public static long getEspeceSortantID() {
        ReglementType eespece = getEspeceSortant();
        return eespece == null ? -1 : eespece.getKeyValue();
    }

    public static ReglementType getEspeceSortant() {
        return get(ReglementsTypes.esp_sortant.name());
    }

    public static ReglementType getPourboire() {
        return get(ReglementsTypes.pb_sortant.name());
    }

    protected ReglementType(Parcel in) {
        super(in);
        int ordinal = in.readInt();
        refReglementType = ordinal == -1 ? null : ReglementsTypes.values()[ordinal];
    }

    /**
     * Builds an active row (actif = 1) from the given values, storing the enum values directly as
     * column data, then inserts it through QueryExecutor.
     */
    public static ReglementType createForNoLMB(ReglementsTypes refReglementType, Direction direction, String abrev, String lib){
        ReglementType reglementType = new ReglementType();
        reglementType.setData(REF_REGLEMENT_TYPE, refReglementType);
        reglementType.setData(DIRECTION, direction);
        reglementType.setData(ACTIF, 1);
        reglementType.setData(ABREV, abrev);
        reglementType.setData(LIB, lib);

        QueryExecutor.insert(reglementType);

        return reglementType;
    }
}
