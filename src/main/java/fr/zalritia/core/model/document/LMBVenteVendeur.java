/*
 * Maps one seller's share of a sale to a row of the ventes_vendeurs table and carries it across
 * Android parcels. The second constructor copies the seller id, amount, rate and both attribution
 * enums from a sale-line detail. updateVenteVendeurLine then writes them into the base model's
 * data map and saves. The rate and attribution type have no columns of their own: they travel
 * inside the detail_part JSON built by createJsonDetailPart and are unpacked again by
 * onLoadedFromDatabase.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBVenteVendeur extends LMBMetaModel {
    public static final String SQL_TABLE = "ventes_vendeurs";
    public static final String PRIMARY = "id";

    public static final String ID_VENTE = "id_vente";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String DETAIL_PART = "detail_part";
    public static final String PART_MONTANT = "part_montant";
    public static final String MODE_ATTRIBUTION = "mode_attribution";
    public static final String TYPE_ATTRIBUTION = "type_attribution";
    public static final String TAUX = "taux";


    /**
     * Typed copies of the stored values: updateVenteVendeurLine is what writes them to the data
     * map, and onLoadedFromDatabase is what reads them back from it.
     */
    private long idVente;
    private long idVendeur;
    private BigDecimal partMontant;
    private BigDecimal taux;
    private VenteLineDetailVendeur.Type_attribution typeAttribution;
    private VenteLineDetailVendeur.Mode_attribution modeAttribution;

    public LMBVenteVendeur() {
        super();
    }

    /**
     * _vendeur must be non-null; its values are copied one by one and no reference to the sale
     * line is kept.
     */
    public LMBVenteVendeur(long idVente, VenteLineDetailVendeur _vendeur) {
        super();
        this.idVente = idVente;
        this.idVendeur = _vendeur.getIdVendeur();
        this.partMontant = _vendeur.getPartMontant();
        this.taux = _vendeur.getTaux();
        this.typeAttribution = _vendeur.getTypeAttribution();
        this.modeAttribution = _vendeur.getModeAttribution();
    }

    /**
     * Values must be in the data map before save(), which persists that map; rate and type are
     * folded into detail_part here rather than set as keys of their own.
     */
    public void updateVenteVendeurLine(){
        setData(ID_VENTE, idVente);
        setData(ID_VENDEUR, idVendeur);
        setData(DETAIL_PART, createJsonDetailPart());
        setData(PART_MONTANT, partMontant);
        setData(MODE_ATTRIBUTION, modeAttribution);

        save();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // taux and type_attribution are absent from the column list because they are stored inside
        // detail_part.
        return new String[]{
                PRIMARY,
                ID_VENTE,
                ID_VENDEUR,
                DETAIL_PART,
                PART_MONTANT,
                MODE_ATTRIBUTION
        };
    }


    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    /**
     * Builds the detail_part JSON from the current rate and attribution type. With org.json,
     * putting a null value removes the key, so a null rate or type leaves no entry. A
     * JSONException is only printed, and the partly filled object is still returned.
     */
    public JSONObject createJsonDetailPart(){
        JSONObject detailPart = new JSONObject();
        try{
            detailPart.put(TAUX, taux);
            detailPart.put(TYPE_ATTRIBUTION, typeAttribution);

        }
        catch(JSONException e){
            e.printStackTrace();
        }
        return detailPart;
    }

    @Override
    public void onLoadedFromDatabase() {
        // valueOf throws if the stored mode string is null or either string matches no constant, so a
        // row saved without a mode cannot be loaded; a missing type is read back as null.
        this.idVente = getDataAsLong(ID_VENTE);
        this.idVendeur = getDataAsLong(ID_VENDEUR);
        this.partMontant = getDataAsBigDecimal(PART_MONTANT);
        this.modeAttribution = VenteLineDetailVendeur.Mode_attribution.valueOf(getDataAsString(MODE_ATTRIBUTION));

        // detail_part is read back as text, so it is parsed into JSON before the rate and type can
        // be taken from it.
        JSONObject detailPart = GetterUtil.getJson(getDataAsString(DETAIL_PART));
        this.taux = GetterUtil.getBigDecimal(detailPart, TAUX);
        String typeAttributionValue = GetterUtil.getString(detailPart, TYPE_ATTRIBUTION);
        this.typeAttribution = typeAttributionValue.isEmpty() ? null : VenteLineDetailVendeur.Type_attribution.valueOf(typeAttributionValue);
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, starting with the base
        // model's data. Enums go as ordinals, with -1 for null, so both sides must share the same
        // constant order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idVente);
        dest.writeLong(this.idVendeur);
        dest.writeSerializable(this.partMontant);
        dest.writeSerializable(this.taux);
        dest.writeInt(this.typeAttribution == null ? -1 : this.typeAttribution.ordinal());
        dest.writeInt(this.modeAttribution != null ? this.modeAttribution.ordinal() : -1);
    }

    protected LMBVenteVendeur(Parcel in) {
        super(in);
        this.idVente = in.readLong();
        this.idVendeur = in.readLong();
        this.partMontant = (BigDecimal) in.readSerializable();
        this.taux = (BigDecimal) in.readSerializable();
        // -1 marks a null enum; any other value indexes values(), e.g. 0 gives the first constant.
        int tmpTypeAttribution = in.readInt();
        this.typeAttribution = tmpTypeAttribution == -1 ? null : VenteLineDetailVendeur.Type_attribution.values()[tmpTypeAttribution];
        int tmpModeAttribution = in.readInt();
        this.modeAttribution = tmpModeAttribution != -1 ? VenteLineDetailVendeur.Mode_attribution.values()[tmpModeAttribution] : null;
    }

    /**
     * Android rebuilds instances through the protected Parcel constructor; newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<LMBVenteVendeur> CREATOR = new Parcelable.Creator<LMBVenteVendeur>() {
        @Override
        public LMBVenteVendeur createFromParcel(Parcel source) {
            return new LMBVenteVendeur(source);
        }

        @Override
        public LMBVenteVendeur[] newArray(int size) {
            return new LMBVenteVendeur[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
