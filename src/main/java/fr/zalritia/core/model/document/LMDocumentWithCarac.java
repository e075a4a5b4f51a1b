/*
 * Models a document whose lines and header can carry characteristics (caracs), kept in an
 * in-memory list and written to their own table through ModelCaracManager after every save or
 * update and reloaded after a database load. Promo codes and coupons live as one JSON object in
 * the "am_codes" data field, which is left out of the EDI map. The class also orders lines for
 * preparation and builds preparation notes (bons de préparation) from them. It loads full articles
 * line by line through an asynchronous callback chain that runs a final Runnable once the last
 * line is done.
 */
package fr.zalritia.core.model.document;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.util.LongSparseArray;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.ModelCaracManager;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMDocumentWithCarac<DOC_LINE extends LMBDocLineStandard, CARAC extends ModelCarac> extends LMDocument<DOC_LINE> implements HasCarac<CARAC>{

    public LMDocumentWithCarac(){
        super();
        this.setPayments(new Reglements(this));
        listOfCaracs = new ArrayList<>();
    }

    /**
     * Builds the document from a raw data map. Unlike the other constructors it sets no
     * Reglements; onLoadedFromDatabase rebuilds payments and discounts from the stored data.
     */
    public LMDocumentWithCarac(HashMap<String, Object> data) {
        super(data);
        contentList = new ArrayList<>();
        this.listOfCaracs = new ArrayList<>();
        remisesInstanceObject = new RemisesInstanceObject.Doc(this);
        infoLines = new ArrayList<>();
        try {
            // A stored calculation mode that names no MODE_CALCUL constant makes valueOf throw, so
            // the document falls back to TTC.
            modeCALCUL = LMDocument.MODE_CALCUL.valueOf(getDataAsString(getModeCalculCol()));
        } catch (IllegalArgumentException e) {
            modeCALCUL = LMDocument.MODE_CALCUL.TTC;
        }
    }

    public LMDocumentWithCarac(LMBVendeur vendeur) {
        super(vendeur);
        this.setPayments(new Reglements(this));
        listOfCaracs = new ArrayList<>();
    }

    public LMDocumentWithCarac(Client client, LMBVendeur vendeur, Date datePrevisionnelle, MODE_CALCUL modeCalcul, Long vendeurId) {
        super(client, vendeur, datePrevisionnelle, modeCalcul, vendeurId);
        this.setPayments(new Reglements(this));
        listOfCaracs = new ArrayList<>();
    }

    public LMDocumentWithCarac(Client client, LMBVendeur vendeur, RemisesInstanceObject doc, Date datePrevisionnelle, MODE_CALCUL modeCalcul, Long vendeurId) {
        super(client, vendeur, doc, datePrevisionnelle, modeCalcul, vendeurId);
        this.setPayments(new Reglements(this));
        listOfCaracs = new ArrayList<>();
    }

    public abstract long addDocLineStdImpl(LMBArticle article, BigDecimal qte, DetailPuObject detailPuObject, BigDecimal rand, String lineComment, List<LMBTaxe> taxes, List<DocLineCarac> dlCaracs, int someMagicNumber, OnResultAddDocLine listener);

    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine listener) {
        return addDocLineStdImpl(article, BigDecimal.ONE, listener);
    }

    public long addDocLineStdImpl(LMBArticle article, List<DocLineCarac> dlCaracs, OnResultAddDocLine listener){
        return  addDocLineStdImpl(article, BigDecimal.ONE, dlCaracs, listener);
    }



    /**
     * Builds a DetailLineHelper from the article, quantity and qteRand to get the unit price and
     * its detail. It then forwards to the longer addDocLineStdImpl with an empty line comment, the
     * article's own taxes and the next free line number.
     */
    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, long qteRand, List<DocLineCarac> dlCaracs, OnResultAddDocLine listener){
        DetailLineHelper docLineHelper = new DetailLineHelper(article, qte, qteRand);
         return addDocLineStdImpl(article, docLineHelper.getPuTtc(), docLineHelper.getDetailPu(), qte, "", article.getTaxes(), dlCaracs, getNextNumLine(), listener);
    }

    /**
     * Replaces the caracs of the line with this id and persists the whole document. It returns
     * false, saving nothing, when the line is missing (instanceof is false for null) or cannot
     * hold caracs.
     */
    public boolean updateDocLineCaracOf(int idDocline, List<DocLineCarac> dlCaracs){
        LMBDocLine docLine = getLine(idDocline);
        if(docLine instanceof LMBDocLineWithCarac){
            ((LMBDocLineWithCarac) docLine).setDocLineCaracs(dlCaracs);
            doSaveOrUpdate();
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> getParams() {
        // Document-level caracs travel with the other params under the "caracs" key, as the array
        // built by getCaracsArrayForEDI.
        Map<String, Object> map = super.getParams();
        map.put(LMDocumentWithCarac.CARAC, getCaracsArrayForEDI());
        return map;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // The am_codes JSON is stripped from the EDI map, so coupons and promo codes never leave
        // in that payload.
        Map<String, Object> map = super.getMapForEDI();
        try{
            map.remove(AM_CODES);
        } catch (Exception  ignored){}
        return map;
    }

    /**
     * Appends the code to the "coupons" array inside the am_codes JSON and writes the whole object
     * back as a string. Duplicates are not checked, so adding "A" to {"coupons":["A"]} gives
     * {"coupons":["A","A"]}.
     */
    public void addAMCoupon(String code){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        JSONArray couponArr = GetterUtil.getJsonArray(amCodes, COUPONS);
        couponArr.put(code);

        try {
            amCodes.put(COUPONS, couponArr);
            setData(AM_CODES, amCodes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addAMCoupon but targets the "codes_promo" array.
     */
    public void addAMCodePromo(String code){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        JSONArray couponArr = GetterUtil.getJsonArray(amCodes, CODES_PROMO);
        couponArr.put(code);

        try {
            amCodes.put(CODES_PROMO, couponArr);
            setData(AM_CODES, amCodes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray getAMCoupon(){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        return GetterUtil.getJsonArray(amCodes, COUPONS);
    }

    public JSONArray getAMCodesPromo(){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        return GetterUtil.getJsonArray(amCodes, CODES_PROMO);
    }

    /**
     * Returns promo codes first, then coupons, in stored order; an entry that fails to read is
     * skipped rather than aborting the list.
     */
    public List<String> getAMCodesPromoAndCoupon(){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        JSONArray codesPromo = GetterUtil.getJsonArray(amCodes, CODES_PROMO);
        JSONArray coupons = GetterUtil.getJsonArray(amCodes, COUPONS);
        List<String> toRet = new ArrayList<>();
        for(int i = 0; i<codesPromo.length(); i++){
            try {
                toRet.add(GetterUtil.getString(codesPromo.get(i)));
            } catch (JSONException ignored) {
            }
        }
        for(int i = 0; i<coupons.length(); i++){
            try {
                toRet.add(GetterUtil.getString(coupons.get(i)));
            } catch (JSONException ignored) {
            }
        }
        return toRet;
    }

    /**
     * Removes only the first entry equal to code, searching promo codes before coupons, and
     * returns right after storing the change. A code in neither array leaves the data untouched.
     */
    public void removeCoupon(String code){
        JSONObject amCodes = GetterUtil.getJson(getDataAsString(AM_CODES));
        JSONArray codesPromo = GetterUtil.getJsonArray(amCodes, CODES_PROMO);
        JSONArray coupons = GetterUtil.getJsonArray(amCodes, COUPONS);
        for(int i = 0; i<codesPromo.length(); i++){
            try {
                if(GetterUtil.getString(codesPromo.get(i)).equals(code)) {
                    codesPromo.remove(i);
                    amCodes.put(CODES_PROMO, codesPromo);
                    setData(AM_CODES, amCodes);
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        for(int i = 0; i<coupons.length(); i++){
            try {
                if(GetterUtil.getString(coupons.get(i)).equals(code)) {
                    coupons.remove(i);
                    amCodes.put(COUPONS, coupons);
                    setData(AM_CODES, amCodes);
                    return;
                }
            } catch (JSONException ignored) {
            }
        }

    }

    @Override
    public void onUpdated(boolean sync) {
        super.onUpdated(sync);
        saveCaracs(getKeyValue());
    }

    /* ---------------------------##### CARACTERISTIQUES ####------------------------------------ */


    public static final String CARAC = "caracs";
    /**
     * Document-level caracs, one entry per carac id as kept by setCaracValue. Every constructor
     * shown initialises it to an empty list, but setListCaracs can replace it.
     */
    protected List<CARAC> listOfCaracs;

    /**
     * Data key of the JSON object holding the "coupons" and "codes_promo" arrays.
     */
    public static final String AM_CODES = "am_codes";
    public static final String COUPONS = "coupons";
    public static final String CODES_PROMO = "codes_promo";

    @Override
    public void setListCaracs(List<CARAC> listCaracs) {
        this.listOfCaracs = listCaracs;
    }

    @Override
    public List<CARAC> getListOfCaracs() {
        return listOfCaracs;
    }

    /**
     * Returns the value of the first carac whose id matches the given characteristic's key, or
     * null when the document has none.
     */
    public String getDocCaracValue(LMBCaracteristique carac) {
        for (CARAC docLineCarac : getListOfCaracs()) {
            if(docLineCarac.getIdCarac() == carac.getKeyValue()){
                return docLineCarac.getValue();
            }
        }
        return null;
    }

    public String getDocCaracValue(Long idCarac) {
        for (CARAC docLineCarac : getListOfCaracs()) {
            if(docLineCarac.getIdCarac() == idCarac){
                return docLineCarac.getValue();
            }
        }
        return null;
    }

    /**
     * Same lookup as getDocCaracValue but returns the full characteristic object held by the
     * matching carac.
     */
    public LMBCaracteristique getDocCarac(LMBCaracteristique lmbCaracteristique) {
        for (CARAC docLineCarac : getListOfCaracs()) {
            if(docLineCarac.getIdCarac() == lmbCaracteristique.getKeyValue()){
                return docLineCarac.getCarac();
            }
        }
        return null;
    }

    @Override
    public JSONArray getCaracsArrayForEDI() {
        return ModelCaracManager.listCaracToArray(getListOfCaracs());
    }

    @Override
    public void setCaracValue(CARAC carac) {
        for (CARAC c : listOfCaracs) {
            if(c.getIdCarac() == carac.getIdCarac()){
                c.setValue(carac.getValue());
                return;
            }
        }
        listOfCaracs.add(carac);
    }

    /**
     * Removes the carac from memory and deletes its row for this document from the carac table.
     * When no carac matches, nothing is deleted.
     */
    public void removeCarac(LMBCaracteristique lmbCaracteristique) {
        for (CARAC docLineCarac : listOfCaracs) {
            if(docLineCarac.getIdCarac() == lmbCaracteristique.getKeyValue()){
                listOfCaracs.remove(docLineCarac);
                QueryExecutor.rawSelect("DELETE from "
                        + getCaracTableName()
                        + " where "
                        + getKeyName()
                        + " = " + getKeyValue()
                        + " AND "
                        + "id_carac" + " = " + lmbCaracteristique.getKeyValue());
                // Returning right after the removal stops the for-each loop from advancing on the
                // list it just modified, which would throw ConcurrentModificationException.
                return;
            }
        }
    }

    @Override
    public void saveCaracs(long keyValue) {
        ModelCaracManager.saveCaracs(keyValue, getKeyName(), getCaracTableName(), getListOfCaracs());
    }

    @Override
    public void onSaved(long idInserted){
        super.onSaved(idInserted);
        saveCaracs(idInserted);
    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        // Discounts and payments are rebuilt from their JSON data columns before the caracs are
        // loaded.
        remisesInstanceObject = RemisesInstanceObject.Doc.fromJSON(this, GetterUtil.getJson(getDataAsString("codec_remise_globale")));
        setPayments(Reglements.fromJSON(this, getDataAsString("detail_reglements")));
        loadCaracs();
    }

    public void sortLineAccordingOrdrePreparation() {
        // Sorts the content list in place by preparation order. On a tie, the article key decides
        // if either line has a parent line; otherwise the line number does. Example: A(ordre 1,
        // num 3) and B(ordre 1, num 2), both top-level, sort as B then A.
        Collections.sort(getContentList(), (l1, l2) -> {
            int comparaisonAccordingToOrdrePrep = Integer.compare(l1.getOrdrePreparation(), l2.getOrdrePreparation());
            if(comparaisonAccordingToOrdrePrep != 0){
                return comparaisonAccordingToOrdrePrep;
            }else if(l1.getIdParentLine() > 0 || l2.getIdParentLine() > 0){
                return Long.compare(l1.getArticle().getKeyValue(), l2.getArticle().getKeyValue());
            }
            return Long.compare(l1.getNumLine(), l2.getNumLine());
        });
    }

    public LMBBonPreparation generateFullBDP(){
        // Sorting first makes the note receive its lines in preparation order.
        sortLineAccordingOrdrePreparation();
        // An order (LMBCommande) passes its own preparation order; any other document uses 0.
        LMBBonPreparation bonPreparation = new LMBBonPreparation(this, this instanceof LMBCommande ? ((LMBCommande) this).getOrdrePreparation() : 0);
        List<DOC_LINE> lines = getContentList();
        // Saving is switched off while lines are copied in and back on afterwards, so the note is
        // not saved line by line.
        bonPreparation.enableSave(false);
        for (LMBDocLineStandard l : lines){
            // Only top-level lines (idParentLine <= 0) are copied here.
            if(l.getIdParentLine() <= 0){
                bonPreparation.addLineFrom(this, l, l.getQteNbDecimales());
            }
        }
        bonPreparation.enableSave(true);
        // A note that ended up with no lines is reported as null.
        return bonPreparation.isEmpty() ? null : bonPreparation;
    }

    public LMBBonPreparation getBdpForOrdre(int ordre) {
        // Finds the most recent note (highest id_bdp) for this document's id, type and preparation
        // order. The type string is escaped with sqlEscapeString before being placed in the SQL.
        long id = getKeyValue();
        String idKey = DatabaseUtils.sqlEscapeString(getDocTypeString());
        return (LMBBonPreparation) UIFront.get(LMBBonPreparation.class, "source_id" + " = "
                + id
                + " AND "
                + "source_key"
                + " = "
                + idKey
                + " AND " + "ordre_preparation" + " = " + ordre
                + " ORDER BY " + "id_bdp" + " DESC limit 1", true);
    }



    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // listOfCaracs is written here, last; the Parcel constructor below reads only the parent's
        // fields back, so each subclass reads the list with its own carac CREATOR.
        dest.writeTypedList(this.listOfCaracs);
    }


    protected LMDocumentWithCarac(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LMBDocLineWithCarac createDocLine(JSONObject docLineJSON) {
        return null;
    }

    /**
     * Articles already loaded during the current pass, keyed by article key, so lines sharing an
     * article trigger only one load.
     */
    private LongSparseArray<LMBArticle> articleLongSparseArray;
    public void loadFullArticleWithExterne(Runnable runnable) {
        // The cache is reset on each call, so articles are never reused across passes.
        articleLongSparseArray = new LongSparseArray<>();
        loadFullArticleWithExterne((List<LMBDocLineWithCarac>) (List<?>) getContentList(), 0, runnable);
    }

    /**
     * Handles one line per call, moving to index+1 only after the current line is done. The
     * Runnable runs once index reaches the list size, immediately for an empty list. Example:
     * lines with articles 42, 7, 42 load 42, then 7, and the third line reuses the cached 42.
     */
    public void loadFullArticleWithExterne(List<LMBDocLineWithCarac> docLineWithCaracs, int index,  Runnable runnable){
        if(docLineWithCaracs.size() <= index){
            runnable.run();
            return;
        }
        LMBDocLineWithCarac docLineWithCarac = docLineWithCaracs.get(index);
        // A null entry is skipped without touching the cache.
        if(docLineWithCarac == null){
            loadFullArticleWithExterne(docLineWithCaracs, 1+index, runnable);
            return;
        }
        // The cached article replaces the line's article and no load is started.
        if(docLineWithCarac.getArticle() != null && articleLongSparseArray.get(docLineWithCarac.getArticle().getKeyValue()) != null){
            docLineWithCarac.setArticle(articleLongSparseArray.get(docLineWithCarac.getArticle().getKeyValue()));
            loadFullArticleWithExterne(docLineWithCaracs, 1+index, runnable);
            return;
        }

        docLineWithCarac.loadFullArticleWithExterne(new LMBDocLineWithCarac.LoadArticleWithExterneListener() {
            @Override
            public void onEnd(LMBArticle article) {
                // The loaded article is cached under the key of the line's article, then the chain
                // moves on from inside the callback.
                articleLongSparseArray.put(docLineWithCarac.getArticle().getKeyValue(), article);
                loadFullArticleWithExterne(docLineWithCaracs, 1+index, runnable);
            }
        } );
    }
}
