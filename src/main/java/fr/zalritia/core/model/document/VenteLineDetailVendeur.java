/*
 * Holds one seller's share of a sale line and computes that share as a money amount. The share is
 * either a percentage of the line total (POURCENT) or a fixed amount (MONTANT), kept in taux.
 * partMontant is derived from taux, the unit total and the quantity at construction or on
 * refreshPartMontant. The type and mode setters never recompute partMontant, so callers must call
 * refreshPartMontant afterwards. Lists of shares round-trip through JSON via
 * toJsonArray/fromString and through Android parcels via writeToParcel and the Parcel constructor.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenteLineDetailVendeur implements Parcelable {

    /**
     * Scale of the stored part amount, in cents.
     */
    private final static int SCALE_BIGDECIMAL = 2;
    /**
     * Scale of the percentage fraction (taux / 100) and of the setTaux intermediate, finer than
     * the result so rounding happens once at the end.
     */
    private final static int SCALE_BIGDECIMAL_DIVIDE  = 5;

    public final static String DETAIL_PART = "detail_part";
    public final static String TAUX = "taux";
    public final static String TYPE_ATTRIBUTION = "type_attribution";
    public final static String ID_DOC_LINE = "id_doc_line";
    public final static String ID_VENDEUR = "id_vendeur";
    public final static String MODE_ATTRIBUTION = "mode_attribution";
    public final static String PART_MONTANT = "part_montant";

    public static final Creator<VenteLineDetailVendeur> CREATOR = new Creator<VenteLineDetailVendeur>() {
        @Override
        public VenteLineDetailVendeur createFromParcel(Parcel source) {
            return new VenteLineDetailVendeur(source);
        }

        @Override
        public VenteLineDetailVendeur[] newArray(int size) {
            return new VenteLineDetailVendeur[size];
        }
    };

    public enum Type_attribution {
        POURCENT("pourcent"), MONTANT("montant");
        private final String type;

        Type_attribution(String type){this.type = type; }
    }

    public enum Mode_attribution{
        GLOBAL("global"), DETAIL("detail");
        private final String type;

        Mode_attribution(String type){this.type = type; }
    }

    /**
     * Line and seller ids; -1 is the line id used when none is given.
     */
    private long idDocLine;
    private long idVendeur;
    private BigDecimal partMontant;
    /**
     * A percentage when typeAttribution is POURCENT, an amount when it is MONTANT; partMontant is
     * derived from it.
     */
    private BigDecimal taux;
    private Type_attribution typeAttribution;
    private Mode_attribution modeAttribution;

    /**
     * With no line id and no rate, a seller gets 100 percent of totalHt times qte in GLOBAL mode,
     * through the chain of constructors below.
     */
    public VenteLineDetailVendeur(long idVendeur, BigDecimal totalHt, BigDecimal qte){
        this(-1, idVendeur, totalHt, qte);
    }

    public VenteLineDetailVendeur(long idDocLine, long idVendeur, BigDecimal totalHt, BigDecimal qte){
        this(idDocLine, idVendeur, Mode_attribution.GLOBAL, totalHt, qte);
    }

    public VenteLineDetailVendeur(long idDocLine, long idVendeur, Mode_attribution mode_attribution, BigDecimal totalHt, BigDecimal qte){
        this(idDocLine, idVendeur, new BigDecimal(100), Type_attribution.POURCENT, mode_attribution, totalHt, qte);
    }

    public VenteLineDetailVendeur(long idDocLine, long idVendeur, BigDecimal taux, Type_attribution typeAttribution, Mode_attribution modeAttribution, BigDecimal totalHt, BigDecimal qte){
        this.idDocLine = idDocLine;
        this.idVendeur = idVendeur;
        this.modeAttribution = modeAttribution;
        // partMontant is computed from the arguments, not from fields, so it does not depend on
        // the order of the assignments around it.
        this.partMontant = calculPartMontant(typeAttribution, taux, totalHt, qte);
        this.taux = taux;
        this.typeAttribution = typeAttribution;
    }

    /**
     * Takes partMontant as given without recomputing it, as fromString needs to restore stored
     * values.
     */
    public VenteLineDetailVendeur(long idDocLine, long idVendeur, BigDecimal taux, Type_attribution typeAttribution, Mode_attribution modeAttribution, BigDecimal partMontant){
        this.idDocLine = idDocLine;
        this.idVendeur = idVendeur;
        this.modeAttribution = modeAttribution;
        this.partMontant = partMontant;
        this.taux = taux;
        this.typeAttribution = typeAttribution;
    }

    /**
     * Copy constructor; the BigDecimal fields are shared, which is harmless since BigDecimal is
     * immutable.
     */
    public VenteLineDetailVendeur(VenteLineDetailVendeur detailVendeur){
        this.idDocLine = detailVendeur.getIdDocLine();
        this.idVendeur = detailVendeur.getIdVendeur();
        this.modeAttribution = detailVendeur.getModeAttribution();
        this.partMontant = detailVendeur.getPartMontant();
        this.taux = detailVendeur.getTaux();
        this.typeAttribution = detailVendeur.getTypeAttribution();
        this.idVendeur = detailVendeur.getIdVendeur();
    }

    /**
     * Example for POURCENT: totalHt 12.50, qte 3, taux 20 gives 20/100 = 0.20000, then 37.50 ×
     * 0.20000 = 7.5000000, rounded to 7.50. For MONTANT the rate itself is the amount.
     */
    private BigDecimal calculPartMontant(Type_attribution typeAttribution, BigDecimal taux, BigDecimal totalHt, BigDecimal qte){
        BigDecimal res = BigDecimal.ZERO;
        if(!typeAttribution.equals(Type_attribution.MONTANT)){
            if(typeAttribution.equals(Type_attribution.POURCENT)){
                res = totalHt.multiply(qte).multiply(taux.divide(new BigDecimal(100), SCALE_BIGDECIMAL_DIVIDE, BigDecimal.ROUND_HALF_UP)).setScale(SCALE_BIGDECIMAL, BigDecimal.ROUND_HALF_UP);
            }
        }else{
            res = taux;
        }
        return res;
    }

    /**
     * Same computation as calculPartMontant, but stored on the given object; a null type throws a
     * NullPointerException at the first equals.
     */
    public static void refreshPartMontant(VenteLineDetailVendeur detailVendeur, BigDecimal totalHt, BigDecimal qte){
        BigDecimal partMontant = BigDecimal.ZERO;
        if(detailVendeur.typeAttribution.equals(Type_attribution.MONTANT)){
            partMontant = detailVendeur.taux;
        }else if(detailVendeur.typeAttribution.equals(Type_attribution.POURCENT)){
            partMontant = (totalHt.multiply(qte).multiply((detailVendeur.taux).divide(new BigDecimal(100), SCALE_BIGDECIMAL_DIVIDE, BigDecimal.ROUND_HALF_UP))).setScale(SCALE_BIGDECIMAL, BigDecimal.ROUND_HALF_UP);
        }
        detailVendeur.partMontant = partMontant;
    }

    /**
     * Must be called after changing the type, or after the line total or quantity changes, because
     * partMontant is not updated by those changes.
     */
    public void refreshPartMontant(BigDecimal totalHt, BigDecimal qte){
        BigDecimal partMontant = BigDecimal.ZERO;
        if(this.typeAttribution.equals(Type_attribution.MONTANT)){
            partMontant = this.taux;
        }else if(this.typeAttribution.equals(Type_attribution.POURCENT)){
            partMontant = (totalHt.multiply(qte).multiply((this.taux).divide(new BigDecimal(100), SCALE_BIGDECIMAL_DIVIDE, BigDecimal.ROUND_HALF_UP))).setScale(SCALE_BIGDECIMAL, BigDecimal.ROUND_HALF_UP);
        }
        this.partMontant = partMontant;
    }

    public long getIdDocLine() {
        return idDocLine;
    }

    public long getIdVendeur() {
        return idVendeur;
    }

    public void setIdVendeur(long idVendeur) {
        this.idVendeur = idVendeur;
    }

    public LMBVendeur getVendeur() {
        // Looks the seller up in the database on each call; nothing is cached.
        return (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, idVendeur));
    }

    public String getNomVendeur(){
        // Runs the lookup up to twice; an unknown seller yields an empty name.
        if(getVendeur() != null) {
            return getVendeur().getPseudo();
        }
        return "";
    }

    public BigDecimal getPartMontant() {
        return partMontant;
    }

    public Mode_attribution getModeAttribution() {
        return modeAttribution;
    }

    public BigDecimal getTaux() {
        return taux;
    }

    /**
     * For POURCENT the amount is scaled by new/old rate. Example: 7.50 at 20 percent, new rate 50,
     * gives 7.50 / 20 = 0.37500, then × 50 = 18.75. An old rate of zero makes divide throw
     * ArithmeticException. For any other type the new value becomes the amount directly.
     */
    public void setTaux(BigDecimal taux){
        if(this.typeAttribution == Type_attribution.POURCENT) {
            // The intermediate keeps 5 decimals, rounded half up.
            this.partMontant = this.partMontant.divide(this.taux, SCALE_BIGDECIMAL_DIVIDE, BigDecimal.ROUND_HALF_UP);
            this.partMontant = this.partMontant.multiply(taux).setScale(SCALE_BIGDECIMAL, BigDecimal.ROUND_HALF_UP);
        }else{
            this.partMontant = taux;
        }
        // The old rate is still needed above, so the field is only replaced last.
        this.taux = taux;
    }

    public Type_attribution getTypeAttribution() {
        return typeAttribution;
    }

    /**
     * Produces {id_doc_line, id_vendeur, detail_part:[{taux, type_attribution}], part_montant,
     * mode_attribution}. The enums are written by their names (for example "POURCENT"), which is
     * what valueOf reads back in fromString.
     */
    public JSONObject toJsonObject(){
        JSONObject res = new JSONObject();
        JSONArray detail_part = new JSONArray();
        try {
            JSONObject jsonDetail = new JSONObject();
            jsonDetail.put(TAUX, taux);
            jsonDetail.put(TYPE_ATTRIBUTION, typeAttribution);

            detail_part.put(jsonDetail);

            res.put(ID_DOC_LINE, idDocLine);
            res.put(ID_VENDEUR, idVendeur);
            res.put(DETAIL_PART, detail_part);
            res.put(PART_MONTANT, partMontant);
            res.put(MODE_ATTRIBUTION, modeAttribution);
        } catch (JSONException e) {
            e.getMessage();
        }
        return res;
    }

    /**
     * The single detail_part entry that toJsonObject wraps in an array.
     */
    public JSONObject detailPartToJson(){
        JSONObject res = new JSONObject();
        try {
            res.put(TAUX, taux);
            res.put(TYPE_ATTRIBUTION, typeAttribution);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Uses JSONArrayParcelable so the result can itself go into a parcel.
     */
    public static JSONArray toJsonArray(List<VenteLineDetailVendeur> vendeurList){
        JSONArray res = new JSONArrayParcelable();
        for(VenteLineDetailVendeur detailVendeur : vendeurList){
            res.put(detailVendeur.toJsonObject());
        }
        return res;
    }

    /**
     * Parses what toJsonArray writes. A blank string gives an empty list. On a JSONException,
     * parsing stops and the entries read so far are returned. An unknown mode or type name makes
     * valueOf throw IllegalArgumentException, which is not caught.
     */
    public static List<VenteLineDetailVendeur> fromString(String detailVendeurJSON){
        List<VenteLineDetailVendeur> listDetailVendeur = new ArrayList<>();
        if(StringUtils.isBlank(detailVendeurJSON)){
            return listDetailVendeur;
        }
        try {
            JSONArray detailVendeurArray = new JSONArray(detailVendeurJSON);
            for(int i=0; i<detailVendeurArray.length(); i++) {
                JSONObject detailVendeur = detailVendeurArray.getJSONObject(i);
                long idDocLine = GetterUtil.getLong(detailVendeur, ID_DOC_LINE);
                long idVendeur = GetterUtil.getLong(detailVendeur, ID_VENDEUR);
                Mode_attribution mode_attribution = Mode_attribution.valueOf(GetterUtil.getString(detailVendeur, MODE_ATTRIBUTION));
                BigDecimal partMontant = GetterUtil.getBigDecimal(detailVendeur, PART_MONTANT);

                JSONArray details = detailVendeur.getJSONArray(DETAIL_PART);
                // Only the first detail_part entry is read, matching the single entry toJsonObject
                // writes.
                JSONObject jsonDetail = details.getJSONObject(0);
                BigDecimal taux = GetterUtil.getBigDecimal(jsonDetail, TAUX);
                String typeAttributionValue = GetterUtil.getString(jsonDetail, TYPE_ATTRIBUTION);
                // An empty type string gives a null type, which refreshPartMontant cannot handle.
                Type_attribution typeAttribution = typeAttributionValue.isEmpty() ? null : Type_attribution.valueOf(typeAttributionValue);

                // Uses the constructor that keeps the stored part_montant instead of recomputing
                // it.
                listDetailVendeur.add(new VenteLineDetailVendeur(idDocLine, idVendeur, taux, typeAttribution, mode_attribution, partMontant));
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return listDetailVendeur;
    }

    public void setTypeAttribution(Type_attribution typeAttribution) {
        this.typeAttribution = typeAttribution;
    }

    public static void setTypeAttribution(List<VenteLineDetailVendeur> detailVendeurList, Type_attribution typeAttribution){
        for(int i=0; i < detailVendeurList.size(); i++){
            detailVendeurList.get(i).setTypeAttribution(typeAttribution);
        }
    }

    /**
     * Switches only the type; taux and partMontant keep their old values until refreshPartMontant.
     */
    public void setToPourcent(){
        this.typeAttribution = Type_attribution.POURCENT;
    }

    public static void setToPourcent(List<VenteLineDetailVendeur> detailVendeurList){
        for(int i=0; i < detailVendeurList.size(); i++) {
            detailVendeurList.get(i).setToPourcent();
        }
    }

    public void setToMontant(){
        this.typeAttribution = Type_attribution.MONTANT;
    }

    public static void setToMontant(List<VenteLineDetailVendeur> detailVendeurList){
        for(int i=0; i < detailVendeurList.size(); i++) {
            detailVendeurList.get(i).setToMontant();
        }
    }

    public void setModeAttribution(Mode_attribution modeAttribution) {
        this.modeAttribution = modeAttribution;
    }

    public static void setModeAttribution(List<VenteLineDetailVendeur> detailVendeurList, Mode_attribution modeAttribution) {
        for(int i=0; i < detailVendeurList.size(); i++){
            detailVendeurList.get(i).setModeAttribution(modeAttribution);
        }
    }

    public void setToGlobal(){
        this.modeAttribution = Mode_attribution.GLOBAL;
    }

    /**
     * Returns true as soon as any entry is GLOBAL; an empty list gives false.
     */
    public static Boolean isGlobal(List<VenteLineDetailVendeur> detailVendeurList){ //test si au moins un vendeur desactive le mode attribution detail
        for(int i=0; i < detailVendeurList.size(); i++){
            if(detailVendeurList.get(i).modeAttribution.equals(Mode_attribution.GLOBAL)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Enums travel as ordinals,
        // with -1 for null, so reordering enum constants breaks parcels already written.
        dest.writeLong(this.idDocLine);
        dest.writeLong(this.idVendeur);
        dest.writeSerializable(this.partMontant);
        dest.writeInt(this.modeAttribution == null ? -1 : this.modeAttribution.ordinal());
        dest.writeSerializable(this.taux);
        dest.writeInt(this.typeAttribution != null ? this.typeAttribution.ordinal() : -1);
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected VenteLineDetailVendeur(Parcel in) {
        this.idDocLine = in.readLong();
        this.idVendeur = in.readLong();
        this.partMontant = (BigDecimal) in.readSerializable();
        int tmpModeAttribution = in.readInt();
        this.modeAttribution = tmpModeAttribution == -1 ? null : Mode_attribution.values()[tmpModeAttribution];
        this.taux = (BigDecimal) in.readSerializable();
        int tmpTypeAttribution = in.readInt();
        this.typeAttribution = tmpTypeAttribution == -1 ? null : Type_attribution.values()[tmpTypeAttribution];
    }
}
