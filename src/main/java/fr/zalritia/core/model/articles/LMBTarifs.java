/*
 * Models a price list ("tarif") row of the tarifs table and offers static helpers to list, count
 * and look up price lists. The queries go through UIFront and QueryExecutor, with SQL conditions
 * built from the column constants. get(id) keeps a static cache keyed by id, which the code here
 * fills but never empties. Feature checks combine the application template, the multi-price
 * feature flag, the current seller's rights and the license. Parceling writes four values in a
 * fixed order that the Parcel constructor reads back in the same order.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashConfigConstants;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBTarifs extends LMBMetaModel implements Parcelable, WithLmUuid {

    public static final String PRIMARY = "id_tarif";
    public static final String SQL_TABLE = "tarifs";
    public static final String EVT_MODEL_NAME = "tarif";
    public static final String LIB_TARIF = "lib_tarif";
    public static final String REF_TARIF = "ref_tarif";
    public static final String ACTIF = "actif";
    public static final String UUID_LMB = "uuid_lm";
    public static final String REF_EMPORTE = "AE";
    public static final String REF_SUR_PLACE = "SP";

    // Cache of tarifs already loaded by id
    final static HashMap<Long, LMBTarifs> tarifsCache = new HashMap<>();

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public Map<String, Object> getParams() {
        // An empty map is returned, so no stored values are passed on as parameters.
        return new HashMap<>(0);
    }

    @Override
    public String[] getDBModel() {
        // The key column is not in this list; only the label, reference, active flag and uuid
        // columns are.
        return new String[]{LIB_TARIF, REF_TARIF, ACTIF, UUID_LMB};
    }

    @Override
    public String toString() {
        return getDataAsString(LIB_TARIF);
    }

    public String getRefTarif() {
        return getDataAsString(REF_TARIF);
    }

    public Integer getActif(){
        return  getDataAsInt(ACTIF);
    }

    public boolean isActif(){
        // A price list counts as active only when the stored value is 1.
        return getActif() == 1;
    }

    @Override
    public int getIdRefType() {
        return 22;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is label, id, reference, active flag. It must match the reads in the Parcel
        // constructor exactly, so any added value has to be written and read at the same position
        // on both sides.
        dest.writeString(this.getDataAsString(LIB_TARIF));
        dest.writeLong(this.getDataAsLong(PRIMARY));
        dest.writeString(this.getDataAsString(REF_TARIF));
        dest.writeInt(this.getDataAsInt(ACTIF));
    }

    public static final Parcelable.Creator<LMBTarifs> CREATOR = new Parcelable.Creator<LMBTarifs>() {

        @Override
        public LMBTarifs createFromParcel(Parcel in) {
            return new LMBTarifs(in);
        }

        @Override
        public LMBTarifs[] newArray(int size) {
            return new LMBTarifs[size];
        }
    };

    public LMBTarifs() {
    }

    public LMBTarifs(HashMap<String, Object> params) {
        super(params);
    }

    public static boolean isGestionTarifSpecial() {
        // True only with the RC template, the multi-price feature on and at least one active price
        // list. Because && stops early, the list query runs only when the first two checks pass.
        return ApplicationTemplate.getCurrent() == ApplicationTemplate.RC_TEMPLATE && isGestionTarifSpecial(false) && getListTarifsActifs().size() > 0;
    }

    public static boolean isGestionTarifSpecial(boolean devisDroitAdminPriseCommande) {
        // With false, the feature flag alone decides; with true, the current seller must also be
        // allowed to change line prices.
        return Fonctionnalites.tarifs.multiTarif.get() && (!devisDroitAdminPriseCommande || VendeurHolder.getInstance().getCurrent().canAdminModifierPrixLigne());
    }

    public static boolean isTarifsLMBUsed() {
        // Needs a pro license and at least one price list whose reference is NULL or empty.
        return RoverCashLicense.getInstance().isRoverCashPro() && getCountListTarifsLMB() > 0;
    }

    public static List<LMBTarifs> getListTarifs() {
        return UIFront.getListOf(new LMBSimpleSelect(LMBTarifs.class));
    }

    public static List<LMBTarifs> getListTarifsActifs() {
        // The ORDER BY is appended to the condition string, so active rows come back sorted by id.
        return UIFront.getListOf(new LMBSimpleSelect(LMBTarifs.class, ACTIF +  " = 1 ORDER BY " + PRIMARY));
    }

    public static long getCountListTarifs(){
        return getCountListTarifs(true);
    }

    public static long getCountListTarifs(boolean tarifsActifs) {
        // With false, an empty condition is passed instead of the actif filter.
        return QueryExecutor.getCountOf(new LMBTarifs(), tarifsActifs ? ACTIF + " = 1" : "");
    }

    public static LMBTarifs get(long id){
        LMBTarifs tarif;
        // A failed lookup is not cached, so an unknown id is queried again on every call. A found
        // price list is stored and the same instance is returned to all later callers, so changes
        // made to it are seen by them.
        if(!tarifsCache.containsKey(id)){
            tarif = (LMBTarifs) UIFront.getById(LMBTarifs.class, id);
            if(tarif != null){
                tarifsCache.put(id, tarif);
            }
        }
        else{
            tarif = tarifsCache.get(id);
        }
        return tarif;
    }

    public static long getDefautId() {
        return RoverCashVariableInstance.DEFAUT_ID_TARIF.get();
    }

    private static long getCountListTarifsLMB() {
        // Counts price lists that have no reference, meaning neither AE nor SP nor any other
        // value.
        return QueryExecutor.getCountOf(new LMBTarifs(), REF_TARIF + " IS NULL OR " + REF_TARIF + " = ''");
    }


    /****************PARCELABLE*********************/

    protected LMBTarifs(Parcel in) {
        setData(LIB_TARIF, in.readString());
        setData(PRIMARY, in.readLong());
        setData(REF_TARIF, in.readString());
        setData(ACTIF, in.readInt());
    }

    public static LMBTarifs getTarifById(long idTarif) {
        // Queries by id directly and does not read or fill the cache used by get.
        return (LMBTarifs) UIFront.getById(new LMBSimpleSelectById(LMBTarifs.class, idTarif));
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_TARIF_GRILLE;
    }

    public static boolean isDoubleAffichage(long idTarif) {
        // For example, if the catalogue display variable is 3 and above DISPLAY_TARIF_PAR_DEFAUT,
        // price list 5 gives true and price list 3 gives false.
        return MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE) > RoverCashConfigConstants.DISPLAY_TARIF_PAR_DEFAUT && idTarif != MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE);
    }

    public static String getAbrevTarif(long idTarif) {
        // The id must exist, because the result is used without a null check.
        LMBTarifs tarif = (LMBTarifs) UIFront.getById(LMBTarifs.class, idTarif);
        String refTarif = tarif.getRefTarif();
        // AE maps to "E" and SP to "SP"; any other reference falls back to the price list's label.
        if(LMBTarifs.REF_EMPORTE.equals(refTarif)){
            return "E";
        }
        else if(LMBTarifs.REF_SUR_PLACE.equals(refTarif)){
            return "SP";
        }
        return tarif.toString();
    }

}
