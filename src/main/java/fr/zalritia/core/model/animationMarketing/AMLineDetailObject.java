/*
 * Holds how one effect was applied: the effect kind, a quantity and a map from document line id to
 * quantity, plus an optional coupon code. toJson writes effet, qte, lines and, when a coupon is
 * set, coupon_burn; the JSON constructor reads back everything except the coupon. The lines key is
 * the one AMDocLine.getValidatingLines reads, and coupon_burn matches AMDocLine.COUPON_BURN, so
 * getCouponBurn finds the coupon in details. The extras and the ensemble manager are carried in
 * memory only and are never serialised.
 */
package fr.zalritia.core.model.animationMarketing;

import android.util.LongSparseArray;

import fr.zalritia.core.animationMarketing.ConditionsCheckEnsembles;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.process.AMApplicationExtraData;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AMLineDetailObject {

    public AMEffetType.EFFETS effet;
    private int qte;
    /**
     * Keys are document line ids; values are the quantity counted on each line.
     */
    private LongSparseArray<Integer> linesAndQte;
    private ConditionsCheckEnsembles.EnsembleManager ensembleManager;
    private Long idEffet;

    private static final String QTE = "qte";
    private static final String EFFET = "effet";
    public static final String LINES = "lines";
    private static final String COUPON = "coupon_burn";
    private static final String ID_EFFET = "id_effet";
    private AMApplicationExtraData extras;
    private String coupon;

    public AMLineDetailObject(Long idEffet, AMEffetType.EFFETS effet, int qte){
        this(idEffet, effet, qte, new LongSparseArray<Integer>());
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show up here.
     */
    public AMLineDetailObject(Long idEffet, AMEffetType.EFFETS effet, int qte, LongSparseArray<Integer> longIntHashMap){
        this.idEffet = idEffet;

        this.effet = effet;
        this.qte = qte;
        linesAndQte = longIntHashMap;
    }



    /**
     * Line ids come from the JSON keys as strings, so {"lines":{"12":2}} gives the entry 12 → 2. A
     * pair whose value cannot be read is skipped after its stack trace is printed.
     */
    public AMLineDetailObject(Long idEffet, JSONObject jsonDetail){
        qte = GetterUtil.getInt(jsonDetail, QTE);
        try {
            effet = AMEffetType.EFFETS.valueOf(GetterUtil.getString(jsonDetail, EFFET));
        } catch (IllegalArgumentException illegalArgumentException){
            // Effet inconnu : on retombe sur COUPON
            effet = AMEffetType.EFFETS.COUPON;
        }
        this.idEffet = idEffet;
        linesAndQte = new LongSparseArray<>();
        JSONObject couples = GetterUtil.getJson(jsonDetail, LINES);
        Iterator<String> stringIterator = couples.keys();
        while (stringIterator.hasNext()){
            String idLigne = stringIterator.next();
            try {
                // LongSparseArray.append is fastest when keys arrive in rising order, but it also
                // accepts keys in any order.
                linesAndQte.append(GetterUtil.getLong(idLigne), GetterUtil.getInt(couples.get(idLigne)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(EFFET, effet);
            jsonObject.put(QTE, qte);
            JSONObject couples = new JSONObject();
            for (int i = 0 ; i < linesAndQte.size(); i++){
                Long idLigne = linesAndQte.keyAt(i);
                // JSON object keys are strings, so each id is turned into text: {12 → 2} becomes
                // "12": 2.
                String key = idLigne+"";
                couples.put(key, linesAndQte.get(idLigne));
            }
            jsonObject.put(LINES, couples);

            Log_Dev.am.d(getClass(), "toJSON", "Coupon : "+ coupon);
            // A null or blank coupon writes nothing, so no coupon_burn key appears. Otherwise the
            // code is wrapped as a Coupon with no statut, giving the shape that AMDocLine.Coupon
            // parses back.
            if(StringUtils.isNotBlank(coupon)) {
                jsonObject.put(COUPON, new AMDocLine.Coupon(coupon).toJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void put(AMApplicationExtraData extra) {
        this.extras = extra;
    }

    public AMApplicationExtraData getExtra() {
        return this.extras;
    }

    public void setCoupon(String code) {
        Log_Dev.am.d(getClass(), "setCoupon", "Coupon : "+ code);
        this.coupon = code;
    }

    public ConditionsCheckEnsembles.EnsembleManager getEnsembleManager() {
        return ensembleManager;
    }

    public void setEnsembleManager(ConditionsCheckEnsembles.EnsembleManager ensembleManager) {
        this.ensembleManager = ensembleManager;
    }

    public void setQte(int quantite) {
        qte = quantite;
    }
    /**
     * Replaces the whole map by reference; it does not merge with the current entries.
     */
    public void setLines(LongSparseArray<Integer> linesAndQte) {
        this.linesAndQte = linesAndQte;
    }

    public int getQte() {
        return qte;
    }

    /**
     * Returns the live array, so changes made by the caller alter what toJson writes.
     */
    public LongSparseArray<Integer> getLines() {
        return linesAndQte;
    }
}
