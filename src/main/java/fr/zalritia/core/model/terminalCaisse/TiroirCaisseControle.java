/*
 * Models a control of a cash drawer. It stores the counted details (DETAIL_CONTROLE) and the
 * theoretical details (DETAIL_THEORIQUE) as JSON and wraps each in a CaisseDetails object, built
 * on first access and then cached. Differences are computed as counted minus theoretical, either
 * for cash in one currency or for one payment type and currency. The control type is kept as an
 * enum name string; an unrecognized name reads as fermeture. EDI export reports fermeture as
 * controle. Parcelling carries only the base data, so the cached CaisseDetails are rebuilt from
 * the JSON after unparcelling.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiroirCaisseControle extends LMBMetaModel implements WithLmUuid {

    public static final String SQL_TABLE = "tiroir_caisses_controles";
    public static final String PRIMARY = "id_tiroir_caisse_controle";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String ID_USER = "id_user";
    public static final String DATE_CONTROLE = "date_controle";
    public static final String COMMENTAIRE = "commentaire";
    public static final String DETAIL_THEORIQUE = "detail_theorique";
    public static final String DETAIL_CONTROLE = "detail_controle";
    public static final String TYPE_CONTROLE = "type_controle";
    public static final String INFOS_SUPP = "infos_supp";

    public TiroirCaisseControle(){
        super();
    }

    /**
     * These are caches of the JSON columns. setDetailControle updates both the cache and the
     * column, but writing DETAIL_CONTROLE or DETAIL_THEORIQUE with setData after the first read
     * leaves the cache holding the old details.
     */
    private CaisseDetails controlled;
    private CaisseDetails theorique;

    public void setDetailControle(CaisseDetails details){
        this.controlled = details;
        // Storing the JSON form alongside the object keeps the persisted column and the cache in
        // step.
        this.setData(DETAIL_CONTROLE, details.toJson());
    }

    public CaisseDetails getDetailsControlled(){
        if (controlled == null){
            controlled = new CaisseDetails(GetterUtil.getJson(getData(DETAIL_CONTROLE)));
        }
        return controlled;
    }

    public CaisseDetails getDetailsTheoriques(){
        if (theorique == null){
            theorique = new CaisseDetails(GetterUtil.getJson(getData(DETAIL_THEORIQUE)));
        }
        return theorique;
    }

    public void switchAuto(){
        // Only the manual ouverture and fermeture types change. An already automatic type, or
        // controle, is left as it is. Because a type name that cannot be read comes back as
        // fermeture, such a record becomes fermeture_auto.
        if (getControleType() == CaisseControleType.fermeture){
            setControleType(CaisseControleType.fermeture_auto);
        }
        else if (getControleType() == CaisseControleType.ouverture){
            setControleType(CaisseControleType.ouverture_auto);
        }
    }

    public String getMotifEcart(long idReglementType, long idDevise){
        // INFOS_SUPP may hold a motifs_ecarts array of objects carrying id_reglement_type,
        // id_devise and commentaire. The first entry matching both ids gives the reason text, and
        // no match returns an empty string.
        JSONArray motifsArray = Utils.JSONUtils.getJSONArray(Utils.JSONUtils.getJSONObject(getDataAsString(INFOS_SUPP)), "motifs_ecarts");
        for (int i = 0; i < motifsArray.length(); i++) {
            JSONObject curMotif = Utils.JSONUtils.getJSONObject(motifsArray, i);
            if (Utils.JSONUtils.getLong(curMotif, TiroirCaisseContenu.ID_REGLEMENT_TYPE) == idReglementType){
                if (Utils.JSONUtils.getLong(curMotif, TiroirCaisseContenu.ID_DEVISE) == idDevise){
                    return Utils.JSONUtils.getString(curMotif, COMMENTAIRE);
                }
            }
        }
        return "";
    }

    public CaisseControleType getControleType(){
        try {
            // An unrecognized type name falls back to fermeture, so callers always receive a type.
            return CaisseControleType.valueOf(getDataAsString(TYPE_CONTROLE));
        }
        catch (IllegalArgumentException e){
            return CaisseControleType.fermeture;
        }

    }

    public static String generateNiceId(long id) {
        String niceId = "CTRL-";
        int i =0;
        // The id is left-padded with zeros to five digits: 42 becomes CTRL-00042. An id of five
        // digits or more gets no padding, so 123456 becomes CTRL-123456.
        while (i < (5 - String.valueOf(id).length())){
            niceId += "0";
            i++;
        }
        niceId += id;
        return niceId;
    }
    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_controle";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_CONTROLE;
    }

    @Override
    public String[] getDBModel() {
        // Unlike the other columns, the UUID column name comes from getUuidCol.
        return new String[]{ID_TIROIR_CAISSE, ID_USER, DATE_CONTROLE, COMMENTAIRE, DETAIL_THEORIQUE, DETAIL_CONTROLE, TYPE_CONTROLE, INFOS_SUPP, getUuidCol()};
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // The params are copied into a new HashMap, so the change of type below affects only the
        // exported map. Only manual fermeture is exported as controle; fermeture_auto and the
        // other types pass through unchanged.
        Map<String, Object> mapData = new HashMap<>(getParams());
        if (this.getControleType() == CaisseControleType.fermeture)
            mapData.put(TYPE_CONTROLE, CaisseControleType.controle.name());
        return mapData;
    }

    public BigDecimal getErrorAmtEspece(Long deviseID) {
        // The result is negative when less was counted than expected: a counted 95 against a
        // theoretical 100 gives -5.
        return getDetailsControlled().getTotalEspece(deviseID).subtract(getDetailsTheoriques().getTotalEspece(deviseID));
    }

    public BigDecimal getErrorAmt(Long reglementTypeID, Long deviseID) {
        return getDetailsControlled().getTotal(reglementTypeID, deviseID).subtract(getDetailsTheoriques().getTotal(reglementTypeID.longValue(), deviseID.longValue()));
    }

    public void setControleType(CaisseControleType type) {
        this.setData(TiroirCaisseControle.TYPE_CONTROLE, type.name());
    }

    /**
     * Each control type maps to a drawer move type and a label resource. Both automatic variants
     * share the move type of their manual counterpart, and controle maps to erreur.
     */
    public enum CaisseControleType{
        ouverture(TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture, R.string.caisse_control_type_ouverture),
        ouverture_auto(TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture, R.string.caisse_control_type_ouverture_auto),
        fermeture(TiroirCaisseMoveType.MOUVEMENT_TYPE.fermeture, R.string.caisse_control_type_fermeture),
        fermeture_auto(TiroirCaisseMoveType.MOUVEMENT_TYPE.fermeture, R.string.caisse_control_type_fermeture_auto),
        controle(TiroirCaisseMoveType.MOUVEMENT_TYPE.erreur, R.string.caisse_control_type_controle);

        CaisseControleType(TiroirCaisseMoveType.MOUVEMENT_TYPE mvt, int resLib){
            this.mouvType = mvt;
            this.resLib = resLib;
        }

        private int resLib;
        public TiroirCaisseMoveType.MOUVEMENT_TYPE mouvType;

        /**
         * A Context is needed because the label is a string resource, resolved in the device's
         * current language.
         */
        public String getLib(Context context){
            return context.getString(resLib);
        }
    }

    public Date getDate(){
        try {
            // The date is parsed with the request formatter. If parsing fails, the current time is
            // returned, so an unreadable date reads as now instead of throwing.
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CONTROLE));
        }
        catch(ParseException | NumberFormatException e){
            return Calendar.getInstance().getTime();
        }
    }

    public boolean isEmpty() {
        // Only the counted details decide emptiness; the theoretical details are ignored.
        return getDetailsControlled().isEmpty();
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No fields beyond the base data are written here, and the Parcel constructor reads none,
        // so both sides stay aligned.
        super.writeToParcel(dest, flags);
    }
    protected TiroirCaisseControle(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TiroirCaisseControle> CREATOR = new Parcelable.Creator<TiroirCaisseControle>() {
        @Override
        public TiroirCaisseControle createFromParcel(Parcel in) {
            return new TiroirCaisseControle(in);
        }

        @Override
        public TiroirCaisseControle[] newArray(int size) {
            return new TiroirCaisseControle[size];
        }
    };
}
