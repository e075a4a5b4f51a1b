/*
 * Models one counted line of a stock inventory. Its column values sit in the inherited data store
 * under the inv_lines column names, next to a reference to the article and a lazily built list of
 * per-serial-number sub-lines. Lines are built from JSON, from an article with an optional
 * quantity and zone, by copying another line, or from a Parcel. Each insert or update of the line
 * row is followed by a sync of the serial sub-lines into inv_lines_sn, and deleting the line also
 * deletes its serial rows. The serial edit methods work only on the in-memory list, so getSerials
 * must have created it first; changes reach the database on the next save.
 */
package fr.zalritia.core.model.inventaire;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.extras.LMBExtraContent;
import fr.zalritia.core.model.utils.SerialNumberUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on LMBMetaContent for the keyed data store (setData, getData, getDataAsLong and the other
 * getters) and for the base row insert, update and delete that the overrides below extend.
 */
public class LMBInventaireLine extends LMBMetaContent {

    /**
     * getSqlTableName and getKeyName return these two names. PRIMARY has the same text as
     * LMBInventaireLineSN.ID_INV_LINES, so getKeyName() can also filter serial rows by their
     * parent line.
     */
    public static final String SQL_TABLE = "inv_lines";
    public static final String PRIMARY = "id_inv_line";

    public static final String ID_INVENTAIRE = "id_inventaire";
    /**
     * Never stored in the data map; getMapForPersistency derives it from the article object.
     */
    public static final String ID_ARTICLE = "id_article";

    public static final String CODE_BARRE = "code_barre";
    public static final String LIB_ARTICLE = "lib_article";
    public static final String QTE_BEFORE = "qte_before";
    public static final String QTE_INVENTAIRE = "qte_inventaire";

    public static final String EMPLACEMENT = "emplacement";
    public static final String DATE_AJOUT = "date_ajout";
    public static final String DATE_MAJ_QTE = "date_maj_qte";

    public static final String ID_ZONE = "id_zone";

    public static final String ID_USER = "id_user";

    /**
     * Used only as the key of the serial JSON array in the EDI sub-map.
     */
    public static final String SERIALS = "serials";

    /**
     * Can be a light article holding only id, barcode and label until loadFullArticle swaps in the
     * database copy.
     */
    private LMBArticle article;
    /**
     * Null means not loaded yet. getSerials fills it once and returns the same list on every later
     * call.
     */
    private List<LMBInventaireLineSN> serials;

    /**
     * The article built here carries only id, barcode and label, so getIdArticle works, but other
     * article fields keep their defaults until loadFullArticle. Serials stay null and load on
     * first access.
     */
    public LMBInventaireLine(JSONObject json) {
        LMBArticle article = new LMBArticle();
        article.setKeyValue(GetterUtil.getLong(json,"id_article"));
        article.setCodeBarre1(GetterUtil.getString(json,"code_barre"));
        article.setLibelle(GetterUtil.getString(json,"lib_article"));
        this.article = article;

        setData(PRIMARY,                GetterUtil.getLong(json,PRIMARY));
        setData(ID_INVENTAIRE,          GetterUtil.getLong(json,ID_INVENTAIRE));
        setData(CODE_BARRE,             GetterUtil.getString(json,CODE_BARRE));
        setData(LIB_ARTICLE,            GetterUtil.getString(json,LIB_ARTICLE));
        setData(QTE_BEFORE,             GetterUtil.getBigDecimal(json,QTE_BEFORE));
        setData(QTE_INVENTAIRE,         GetterUtil.getBigDecimal(json,QTE_INVENTAIRE));
        setData(EMPLACEMENT,            GetterUtil.getString(json,EMPLACEMENT));
        setData(DATE_AJOUT,             GetterUtil.getString(json,DATE_AJOUT));
        setData(DATE_MAJ_QTE,           GetterUtil.getString(json,DATE_MAJ_QTE));
        setData(ID_ZONE,                GetterUtil.getLong(json,ID_ZONE));
        setData(ID_USER,                GetterUtil.getLong(json,ID_USER));
    }


    /**
     * Leaves QTE_INVENTAIRE unset, so addStockInventaire and incrementStock start counting from
     * the first value added. The zone is -1, so hasZone is false. DATE_MAJ_QTE is empty, so
     * getDateMajQte returns null until a quantity is saved.
     */
    public LMBInventaireLine(long inv, LMBArticle article){
        this.setData(ID_INVENTAIRE, inv);

        this.setData(CODE_BARRE, article.getCodeBarre1());
        this.setData(LIB_ARTICLE, article.getLibelle());
        // Snapshot of the article's stock at the moment the line is created, kept as the quantity
        // before counting.
        this.setData(QTE_BEFORE, article.getStock());

        this.setData(DATE_MAJ_QTE, "");

        this.setData(ID_ZONE, -1);

        // The line is attributed to whichever seller VendeurHolder holds as current when the
        // object is built.
        this.setData(ID_USER, VendeurHolder.getInstance().getCurrentId());

        this.article = article;
    }

    public LMBInventaireLine(LMBInventaire inv, LMBArticle article){
       this(inv.getKeyValue(), article);
    }

    public LMBInventaireLine(long inv, LMBArticle article, BigDecimal qte) {
        this(inv, article);
        this.setData(QTE_INVENTAIRE, qte);
    }

    /**
     * Copies every column but shares the same article object. It deep-copies the serial entries,
     * so edits to the copy's serials do not touch the source's list. getSerials(false, false) on
     * the source skips the status check and the stock fallback, and it may query inv_lines_sn if
     * the source has not loaded its serials yet.
     */
    public LMBInventaireLine(LMBInventaireLine line) {
        this.setData(PRIMARY,                line.getKeyValue());
        this.setData(ID_INVENTAIRE,          line.getIdInventaire());
        this.setData(CODE_BARRE,             line.getCodeBarre());
        this.setData(LIB_ARTICLE,            line.getLibelle());
        this.setData(QTE_BEFORE,             line.getQteBefore());
        this.setData(QTE_INVENTAIRE,         line.getQteInventaire());
        this.setData(EMPLACEMENT,            line.getEmplacement());
        this.setData(DATE_AJOUT,             line.getDataAsString(DATE_AJOUT));
        this.setData(DATE_MAJ_QTE,           line.getDataAsString(DATE_MAJ_QTE));
        this.setData(ID_ZONE,                line.getIdZone());
        this.setData(ID_USER,                line.getIdUser());

        this.article = line.article;
        this.serials = new ArrayList<>();
        for(LMBInventaireLineSN invSn : line.getSerials(false, false)){
            this.serials.add(new LMBInventaireLineSN(invSn));
        }
    }

    /**
     * Takes every value from the caller except the primary key, which stays unset, and the
     * serials, which load lazily.
     */
    public LMBInventaireLine(long inv, LMBArticle article, BigDecimal qteBefore, BigDecimal qteAfter, String emplacement, String dateAjout, String dateMajQte, long zone, long user) {
        this.setData(ID_INVENTAIRE, inv);
        this.setData(LIB_ARTICLE, article.getLibelle());
        this.setData(CODE_BARRE, article.getCodeBarre1());
        this.setData(QTE_BEFORE, qteBefore);
        this.setData(QTE_INVENTAIRE, qteAfter);
        this.setData(EMPLACEMENT, emplacement);
        this.setData(DATE_AJOUT, dateAjout);
        this.setData(DATE_MAJ_QTE, dateMajQte);
        this.setData(ID_ZONE, zone);
        this.setData(ID_USER, user);
        this.article = article;
    }

    public LMBInventaireLine(long inv, LMBArticle article, long zone) {
        this(inv, article);
        this.setData(ID_ZONE, zone);
    }

    public LMBInventaireLine(LMBInventaire inv, LMBArticle article, long zone) {
        this(inv.getKeyValue(), article, zone);
    }

    public LMBInventaireLine(LMBInventaire inv, LMBArticle article, BigDecimal qte) {
        this(inv.getKeyValue(), article, qte);
    }

    /**
     * The zone is set after the chained constructors, so it overrides the -1 set by the base
     * constructor.
     */
    public LMBInventaireLine(LMBInventaire inv, LMBArticle article, BigDecimal qte, long zone) {
        this(inv, article, qte);
        this.setData(ID_ZONE, zone);
    }

    public void setZone(long idZone){
        this.setData(ID_ZONE, idZone);
    }

    /**
     * An unsaved zone (key <= 0) is saved first so that its stored key, not a nonpositive one,
     * ends up in ID_ZONE.
     */
    public void setZone(LMBZone zone){
        if(zone.getKeyValue()<=0){
            zone.save();
        }
        this.setData(ID_ZONE, zone.getKeyValue());
    }

    /**
     * Read from the article object, not from the data store, so the value follows any article
     * swapped in by loadFullArticle.
     */
    public long getIdArticle() {
        return article.getKeyValue();
    }

    public long getIdZone() {
        return getDataAsLong(ID_ZONE);
    }

    /**
     * The base constructor stores -1 and zone ids are positive when saved, so any value <= 0
     * counts as no zone.
     */
    public boolean hasZone() {
        return getIdZone()>0;
    }

    public long getIdUser() {
        return getDataAsLong(ID_USER);
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public long getKeyValue() {
        return this.getDataAsLong(PRIMARY);
    }

    public long getIdInventaire() {
        return this.getDataAsLong(ID_INVENTAIRE);
    }

    /**
     * A blank value gives null. A value the request formatter cannot parse gives the current time
     * instead of an exception.
     */
    public Date getDateAjout() {
        String value = this.getDataAsString(DATE_AJOUT);
        if(StringUtils.isBlank(value)){
            return null;
        }
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(value);
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * Formatted with the same request formatter that getDateAjout parses with, so the value reads
     * back.
     */
    public void setDateAjout(Date date){
        this.setData(DATE_AJOUT, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    public boolean hasEmplacement(){
        return !StringUtils.isBlank(getEmplacement());
    }

    public String getEmplacement() {
        return this.getDataAsString(EMPLACEMENT);
    }

    public void setEmplacement(String emplacement) {
        this.setData(EMPLACEMENT, emplacement);
    }

    public LMBArticle getArticle() {
        return article;
    }

    /**
     * Keeps the current article when the lookup returns null, so the result is never replaced by
     * null here.
     */
    public LMBArticle loadFullArticle() {
        LMBArticle fromBdd = UIFront.getById(new LMBSimpleSelectById<>(LMBArticle.class, this.article.getKeyValue()));
        if(fromBdd!=null)
            this.article = fromBdd;
        return article;
    }

    public String getLibelle() {
        return this.getDataAsString(LIB_ARTICLE);
    }

    public BigDecimal getQteBefore() {
        return this.getDataAsBigDecimal(QTE_BEFORE);
    }

    public BigDecimal getQteInventaire() {
        return this.getDataAsBigDecimal(QTE_INVENTAIRE);
    }

    public void setQteInventaire(BigDecimal qteInventaire) {
        setQteInventaire(qteInventaire, true);
    }

    /**
     * With saveInData true, the update date is stamped before the row write, so the stored row
     * carries the new date. With false, only the in-memory value changes.
     */
    public void setQteInventaire(BigDecimal qteInventaire, boolean saveInData) {
        this.setData(QTE_INVENTAIRE, qteInventaire);
        if(saveInData) {
            updateDateMaj();
            updateRowInDatabase();
        }
    }

    /**
     * Behaves like setQteInventaire(qte, false): no date stamp and no database write.
     */
    public void modifyQteInventaire(BigDecimal qteModif) {
        this.setData(QTE_INVENTAIRE, qteModif);
    }

    @Override
    public void updateRowInDatabase() {
        // The line row is written first, then the serial rows through updateInvLinesSNInDatabase.
        super.updateRowInDatabase();
        updateInvLinesSNInDatabase();
    }

    /**
     * Loads serials through getSerials() if needed, then sends each entry one statement. An
     * unsaved entry (key <= 0) with a positive quantity and a non-blank sn is inserted and given
     * its new key. An entry with qteBefore 0 and either a blank sn or a zero quantity is deleted
     * by key and dropped from the list. Every other entry is updated by key. Example: key 0, qte
     * 2, sn "A" is inserted; qteBefore 0 and qte 0 is deleted.
     */
    public void updateInvLinesSNInDatabase(){
        List<LMBInventaireLineSN> tmp = this.getSerials();
        if(tmp==null)
            return;

        List<LMBInventaireLineSN> toDelete = new ArrayList<>();
        for (int i = 0; i < tmp.size(); i++) {
            LMBInventaireLineSN item = tmp.get(i);
            ContentValues cv = LMBInventaireLineSN.getContentValues(item);
            if(item.getKeyValue() <= 0 && item.qteInventaire.compareTo(BigDecimal.ZERO) > 0 && !StringUtils.isBlank(item.sn)){
                long insert = DatabaseMaster.getInstance().insert(LMBInventaireLineSN.SQL_TABLE, null, cv);
                item.setKeyValue(insert);
            }else if(item.qteBefore.compareTo(BigDecimal.ZERO) == 0 && (StringUtils.isBlank(item.sn) || item.qteInventaire.compareTo(BigDecimal.ZERO)==0)){
                DatabaseMaster.getInstance().delete(LMBInventaireLineSN.SQL_TABLE,
                        LMBInventaireLineSN.ID_INV_LINES_SN+" = "+item.getKeyValue());
                toDelete.add(item);
            }else {
                DatabaseMaster.getInstance().update(LMBInventaireLineSN.SQL_TABLE,cv,
                        LMBInventaireLineSN.ID_INV_LINES_SN+" = "+item.getKeyValue());
            }
        }
        // Removal waits for this second loop because removing inside the index loop above would
        // shift positions and skip the next entry.
        for(LMBInventaireLineSN invLineSN : toDelete){
            this.serials.remove(invLineSN);
        }
    }

    public void updateDateMaj() {
        this.setData(DATE_MAJ_QTE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }

    public Date getDateMajQte() {
        String value = this.getDataAsString(DATE_MAJ_QTE);
        if(StringUtils.isBlank(value)){
            return null;
        }
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(value);
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }

    /**
     * A key <= 0 is read as never saved and goes to insert; any positive key goes to update.
     */
    public void doSaveOrUpdate() {
        if(this.getKeyValue()<=0){
            insertRowInDatabase();
        } else {
            updateRowInDatabase();
        }
    }

    @Override
    public void insertRowInDatabase() {
        // The serial sync runs after the base insert, so it follows the same line-then-serials
        // order as updates.
        super.insertRowInDatabase();
        updateInvLinesSNInDatabase();
    }

    @Override
    public void deleteRowInDatabase() {
        super.deleteRowInDatabase();
        // Removes every inv_lines_sn row whose id_inv_line equals this line's key, after the line
        // row itself.
        DatabaseMaster.getInstance().delete(LMBInventaireLineSN.SQL_TABLE,
                getKeyName()+" = "+getKeyValue());
    }

    public String getCodeBarre() {
        return this.getDataAsString(CODE_BARRE);
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        // Starts from the inherited map and overwrites each column with the current getter value,
        // so derived fields such as id_article are always fresh.
        Map<String, Object> map = getMap();

        map.put(ID_INVENTAIRE, getData(ID_INVENTAIRE));
        map.put(ID_ARTICLE, getIdArticle());
        map.put(CODE_BARRE, getCodeBarre());
        map.put(LIB_ARTICLE, getLibelle());
        map.put(QTE_BEFORE, getQteBefore());
        // A null counted quantity is persisted as an empty string rather than null.
        map.put(QTE_INVENTAIRE, getQteInventaire()==null? "" : getQteInventaire());
        map.put(EMPLACEMENT, getEmplacement());

        map.put(DATE_AJOUT, getDataAsString(DATE_AJOUT));
        map.put(DATE_MAJ_QTE, getDataAsString(DATE_MAJ_QTE));

        map.put(ID_ZONE, getIdZone());

        map.put(ID_USER, getIdUser());

        return map;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
        // Serials are not loaded here. If they were never loaded, toJSONArray receives null and an
        // empty array is sent.
        Map<String, Object> map = super.getSubMapForEDI();
        JSONArray invLinesSn = LMBInventaireLineSN.toJSONArray(serials);
        map.put(SERIALS, invLinesSn);
        return map;
    }

    public void addStockInventaire(BigDecimal val) {
        addStockInventaire(val, true);
    }

    /**
     * A null current quantity is treated as the starting point. Example: current 3 and val 2 gives
     * 5; current null and val 2 gives 2; a negative val lowers the count.
     */
    public void  addStockInventaire(BigDecimal val, boolean updateDatabase) {
        BigDecimal current = getQteInventaire();
        if(current==null){
            setQteInventaire(val, updateDatabase);
        }
        else {
            setQteInventaire(current.add(val), updateDatabase);
        }
    }

    /**
     * Always goes through the one-argument setter, so every increment stamps the date and writes
     * the line and its serials.
     */
    public void incrementStock() {
        BigDecimal current = getQteInventaire();
        if(current==null){
            setQteInventaire(new BigDecimal(1));
        }
        else {
            setQteInventaire(current.add(new BigDecimal(1)));
        }
    }

    @Override
    public LinkedHashMap<Float, HashMap<String, String>> initConversionMapsForEDI() {
        // Rebuilds the map on each call and registers one empty conversion map under version 7.8.
        conversionMapsForEDI = new LinkedHashMap<>();
        HashMap<String, String> conversionMap = new HashMap<>();
        conversionMapsForEDI.put(7.8f, conversionMap);
        return conversionMapsForEDI;
    }

    @Override
    public Map<String, Object> addParamsForEDI(float ediVersion) {
        HashMap<String, Object> params = new HashMap<>();
        // For EDI version 7.8 or higher, four fixed extra fields are sent: two zero values as
        // strings, an empty barcode string and "[]" for zones. Below 7.8 the returned map is
        // empty.
        if(ediVersion >= 7.8f) {
            params.put("valeur_ht_before", "0.0");
            params.put("valeur_ht_after", "0.0");
            params.put("code_barres", "");
            params.put("zones", "[]");
        }
        return params;
    }

    /**
     * Only these fields are parcelled. Serials are not, so an unparcelled line reloads its
     * serials. The read order in the Parcel constructor must match this write order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getKeyValue());
        dest.writeLong(getIdInventaire());
        dest.writeParcelable(article, flags);
        dest.writeString(getCodeBarre());
        dest.writeString(getLibelle());
        dest.writeString(getEmplacement());
        // Parcel has no decimal type, so BigDecimal travels as a Serializable and is cast back on
        // read.
        dest.writeSerializable(getQteBefore());
        dest.writeSerializable(getQteInventaire());
        dest.writeString(getDataAsString(DATE_AJOUT));
        dest.writeString(getDataAsString(DATE_MAJ_QTE));
        dest.writeLong(getIdZone());
        dest.writeLong(getIdUser());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The serial list stays null.
     */
    protected LMBInventaireLine(Parcel in) {
        setData(PRIMARY, in.readLong());
        setData(ID_INVENTAIRE, in.readLong());
        // LMBArticle's class loader is needed so the nested Parcelable article can be recreated.
        this.article = in.readParcelable(LMBArticle.class.getClassLoader());
        setData(CODE_BARRE, in.readString());
        setData(LIB_ARTICLE, in.readString());
        setData(EMPLACEMENT, in.readString());
        setData(QTE_BEFORE, (BigDecimal) in.readSerializable());
        setData(QTE_INVENTAIRE, (BigDecimal) in.readSerializable());
        setData(DATE_AJOUT, in.readString());
        setData(DATE_MAJ_QTE, in.readString());
        setData(ID_ZONE, in.readLong());
        setData(ID_USER, in.readLong());
    }

    /**
     * Android uses this creator to rebuild lines and arrays of lines from a Parcel.
     */
    public static final Parcelable.Creator<LMBInventaireLine> CREATOR = new Parcelable.Creator<LMBInventaireLine>() {
        @Override
        public LMBInventaireLine createFromParcel(Parcel in) {
            return new LMBInventaireLine(in);
        }

        @Override
        public LMBInventaireLine[] newArray(int size) {
            return new LMBInventaireLine[size];
        }
    };
    public boolean checkSerialsConsistency() {
        return checkSerialsConsistency(getQteInventaire());
    }

    /**
     * True only when the serial quantities add up exactly to qte, as measured by the float
     * difference. Example: qte 5 with serials 3 and 2 gives 0, so true.
     */
    public boolean checkSerialsConsistency(BigDecimal qte) {
        return getSerialsConsistency(qte)==0;
    }

    public float getSerialsConsistency() {
        return getSerialsConsistency(getQteInventaire());
    }

    /**
     * Articles without serial management always return 0, so they always pass the check.
     * getSerials() is called only to make sure the field is filled before it is iterated. qte must
     * be non-null. Example: qte 5 and serials summing to 4 gives 1.0; summing to 6 gives -1.0.
     */
    public float getSerialsConsistency(BigDecimal qte) {
        if(!getArticle().haveGestionSN())
            return 0f;
        getSerials();
        BigDecimal current = BigDecimal.ZERO;
        for(LMBInventaireLineSN is : serials){
            current = current.add(is.qteInventaire);
        }
        return qte.floatValue()-current.floatValue();
    }

    /**
     * The default path checks that the inventory is in progress and falls back to stock serials
     * when no rows exist.
     */
    public List<LMBInventaireLineSN> getSerials() {
        return getSerials(true, true);
    }

    /**
     * The flags matter only on the first call; after that the cached list is returned whatever
     * they are. An unsaved line or inventory gets an empty list, and that empty list stays cached.
     * With checkStatut, any inventory status other than "inprogress" also yields an empty list.
     * Row read errors are printed, and whatever was read before the error is kept.
     */
    public List<LMBInventaireLineSN> getSerials(boolean checkStatut, boolean fromStock) {
        if(serials!=null)
            return serials;
        serials = new ArrayList<>();

        if(getIdInventaire()<=0 || getKeyValue()<=0)
            return serials;

        if(checkStatut){
            String statut = QueryExecutor.rawSelectValue("SELECT statut FROM inventaires WHERE id_inventaire = " +getIdInventaire());
            if(!"inprogress".equals(statut)){
                return serials;
            }
        }
        String query = "SELECT * FROM inv_lines_sn WHERE "+getKeyName()+" = "+getKeyValue();
        try{
            for (HashMap<String, Object> line : QueryExecutor.rawSelect(query)) {
                long idInvLinesSN = GetterUtil.getLong(line.get(LMBInventaireLineSN.ID_INV_LINES_SN));
                long idInvLines = GetterUtil.getLong(line.get(LMBInventaireLineSN.ID_INV_LINES));
                BigDecimal qteBefore = GetterUtil.getBigDecimal(line.get(LMBInventaireLineSN.QTE_BEFORE));
                BigDecimal qteInventaire = GetterUtil.getBigDecimal(line.get(LMBInventaireLineSN.QTE_INVENTAIRE));
                String sn = GetterUtil.getString(line.get(LMBInventaireLineSN.SN));
                String codCodecTracabilite = GetterUtil.getString(line.get(LMBInventaireLineSN.CODEC_TRACABILITE));
                String dateMaj = GetterUtil.getString(line.get(LMBInventaireLineSN.DATE_MAJ_QTE));
                serials.add(new LMBInventaireLineSN(idInvLinesSN, idInvLines, qteBefore, qteInventaire, sn, codCodecTracabilite, dateMaj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no stored rows, one entry is built for each stock serial of the article. Each gets
        // a temporary key -1, -2, and so on, and the stock quantity as both before and counted
        // amount. Because those keys are <= 0, the next sync inserts the entries that have a
        // positive quantity and a non-blank sn.
        if(serials.isEmpty() && fromStock) {
            long key = -1;
            for (StocksHolder.LMBStockArticleSN stock : StocksHolder.getStocksArticleSN(article)) {
                serials.add(new LMBInventaireLineSN(key, getKeyValue(), stock.qte, stock.qte, stock.serial, String.valueOf(article.getGestionSN())));
                --key;
            }
        }
        return serials;
    }

    /**
     * Clears both the in-memory list and every stored serial row of this line at once, with no
     * save step.
     */
    public void setEmptySerials(){
        this.serials = new ArrayList<>();
        QueryExecutor.rawQuery("DELETE FROM "+LMBInventaireLineSN.SQL_TABLE+" WHERE "+getKeyName()+" = "+getKeyValue());
    }

    /**
     * Unlike getSerialsConsistency, this returns an exact BigDecimal sum. It goes through
     * getSerials(), so it can trigger the first load.
     */
    public BigDecimal getSumSerials(){
        BigDecimal sum = BigDecimal.ZERO;
        for(LMBInventaireLineSN is : getSerials()){
            sum = sum.add(is.qteInventaire);
        }
        return sum;
    }

    /**
     * Returns the first entry whose sn equals the given one, or null when none matches.
     */
    private LMBInventaireLineSN getInventaireLineSN(String sn) {
        for(LMBInventaireLineSN s : serials){
            if(s.sn.equals(sn))
                return s;
        }
        return null;
    }

    /**
     * Only zeroes the count. On the next sync an entry with qteBefore 0 is deleted; one with a
     * positive qteBefore is kept and updated with quantity 0.
     */
    public void deleteSerial(LMBInventaireLineSN serial) {
        serial.qteInventaire=BigDecimal.ZERO;
    }

    /**
     * Zeroes every entry the same way deleteSerial does. It always returns true.
     */
    public boolean deleteSerials() {
        for(LMBInventaireLineSN s : serials){
            s.qteInventaire=BigDecimal.ZERO;
        }
        return true;
    }

    /**
     * Finds the entry by sn and replaces its counted quantity with the holder's, reporting true.
     * This writes the field directly, so the entry's date is not restamped. An unknown sn is added
     * with key 0, so the next sync inserts it when its quantity is positive and its sn is
     * non-blank.
     */
    public boolean changeSerialQuantity(SerialNumberUtils.EditSerialHolder item) {
        LMBInventaireLineSN serial = getInventaireLineSN(item.getSN());
        if(serial!=null){
            if(serial.qteInventaire!=item.getQteAfter()){
                serial.qteInventaire = item.getQteAfter();
                return true;
            }
        } else {
            serials.add(new LMBInventaireLineSN(0, getKeyValue(), item.getQteBefore(), item.getQteAfter(), item.getSN(), item.getCodecTracabilite(), item.getDateMajQte()));
            return true;
        }
        return false;
    }

    public void addSerial(LMBInventaireLineSN serial) {
        // Skips an entry already present in the list, so adding the same entry twice is harmless.
        if(!serials.contains(serial)){
            serials.add(serial);
        }
    }

    /**
     * Creates an entry with an empty sn. If setSN is not called before the next sync, the entry
     * (key 0, qteBefore 0, blank sn) takes the delete branch and is dropped from the list.
     */
    public LMBInventaireLineSN addSerial(BigDecimal qte) {
        LMBInventaireLineSN serial = new LMBInventaireLineSN(0, getKeyValue(), BigDecimal.ZERO, qte, "", String.valueOf(article.getGestionSN()));
        serials.add(serial);
        return serial;
    }

    public LMBInventaireLineSN addSerial(String serialNumber, BigDecimal qte) {
        LMBInventaireLineSN serial = new LMBInventaireLineSN(0, getKeyValue(), BigDecimal.ZERO, qte, serialNumber, String.valueOf(article.getGestionSN()));
        serials.add(serial);
        return serial;
    }

    /**
     * The only add overload that takes a before-quantity; the other two always use zero.
     */
    public LMBInventaireLineSN addSerial(String serialNumber, BigDecimal qteBefore, BigDecimal qteInventaire) {
        LMBInventaireLineSN serial = new LMBInventaireLineSN(0, getKeyValue(), qteBefore, qteInventaire, serialNumber, String.valueOf(article.getGestionSN()));
        serials.add(serial);
        return serial;
    }

    /**
     * Applies every holder without stopping at the first change and returns true if at least one
     * of them changed or added an entry.
     */
    public boolean changeSerialsQuantity(List<SerialNumberUtils.EditSerialHolder> serials) {
        boolean change = false;
        for(SerialNumberUtils.EditSerialHolder sn : serials){
            if(changeSerialQuantity(sn)){
                change = true;
            }
        }
        return change;
    }

    /**
     * Queries the database on each call; the result is not cached on the line.
     */
    public LMBInventaire getInventaire() {
        return UIFront.getById(new LMBSimpleSelectById<>(LMBInventaire.class, getIdInventaire()));
    }

    /**
     * One serial number's before and counted quantities within a line, mapped to a row of
     * inv_lines_sn.
     */
    public static class LMBInventaireLineSN implements LMBExtraContent {

        public static final String SQL_TABLE = "inv_lines_sn";
        public static final String ID_INV_LINES_SN = "id_inv_line_sn";
        public static final String ID_INV_LINES = "id_inv_line";
        public static final String QTE_BEFORE = "qte_before";
        public static final String QTE_INVENTAIRE = "qte_inventaire";
        public static final String SN = "sn";
        public static final String CODEC_TRACABILITE = "codec_tracabilite";
        public static final String DATE_MAJ_QTE = "date_maj_qte";

        /**
         * 0 for a new entry, negative for a stock-derived entry not yet saved, and the row id once
         * inserted.
         */
        private long idInvLinesSN;
        private long idInvLines;
        /**
         * Both quantities must be non-null: getContentValues and the sync comparisons call methods
         * on them.
         */
        private BigDecimal qteBefore;
        private BigDecimal qteInventaire;
        private String sn;
        private String dateMajQte;
        private String codec_tracabilite;

        public LMBInventaireLineSN(LMBInventaireLineSN invSN){
            this(invSN.idInvLinesSN, invSN.idInvLines, invSN.qteBefore, invSN.qteInventaire, invSN.sn, invSN.codec_tracabilite, invSN.dateMajQte);
        }

        /**
         * Stamps the entry with the current time as its update date.
         */
        public LMBInventaireLineSN(long idInvLinesSN, long idInvLines, BigDecimal qteBefore, BigDecimal qteAfter, String sn, String codec_tracabilite) {
            this(idInvLinesSN,
                    idInvLines,
                    qteBefore,
                    qteAfter,
                    sn,
                    codec_tracabilite,
                    LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime())
            );
        }

        public LMBInventaireLineSN(long idInvLinesSN, long idInvLines, BigDecimal qteBefore, BigDecimal qteAfter, String sn, String codec_tracabilite, String dateMaj) {
            this.idInvLinesSN = idInvLinesSN;
            this.idInvLines = idInvLines;

            this.qteBefore = qteBefore;
            this.qteInventaire = qteAfter;

            this.sn = sn;

            this.codec_tracabilite = codec_tracabilite;
            this.dateMajQte = dateMaj;
        }

        /**
         * The row key is left out, so inserts let the database assign it and updates match it
         * through the WHERE clause. Quantities are stored as plain strings: a BigDecimal of 1E+1
         * becomes "10".
         */
        public static ContentValues getContentValues(LMBInventaireLineSN data){
            ContentValues cv = new ContentValues(3);

            cv.put(ID_INV_LINES, data.idInvLines);

            cv.put(QTE_BEFORE, data.qteBefore.toPlainString());
            cv.put(QTE_INVENTAIRE, data.qteInventaire.toPlainString());

            cv.put(SN, data.sn);
            cv.put(CODEC_TRACABILITE, data.codec_tracabilite);
            cv.put(DATE_MAJ_QTE, data.dateMajQte);

            return cv;
        }

        @Override
        public String getKeyName() {
            return ID_INV_LINES_SN;
        }

        /**
         * Called by the sync after an insert so that later updates and deletes target the new row.
         */
        @Override
        public void setKeyValue(long key) {
            this.idInvLinesSN = key;
        }

        @Override
        public long getKeyValue() {
            return idInvLinesSN;
        }

        public String getSN() {
            return sn;
        }

        public String getDateMajQte() {
            return dateMajQte;
        }

        public String getCodecTracabilite() {
            return codec_tracabilite;
        }

        public void setSN(String sn) {
            this.sn = sn;
        }

        public BigDecimal getQteBefore() {
            return qteBefore;
        }

        public BigDecimal getQteInventaire() {
            return qteInventaire;
        }

        /**
         * Unlike the outer class's direct field writes, this setter also restamps the update date.
         */
        public void setQteInventaire(BigDecimal qteInventaire) {
            this.qteInventaire = qteInventaire;
            this.dateMajQte = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        }

        /**
         * Any JSON exception is swallowed, so the object may come back with only the fields put
         * before the failure.
         */
        public JSONObject toJSONObject(){
            JSONObject obj = new JSONObject();
            try {
                obj.put(ID_INV_LINES,           idInvLines);
                obj.put(ID_INV_LINES_SN,        idInvLinesSN);
                obj.put(QTE_BEFORE,             qteBefore);
                obj.put(QTE_INVENTAIRE,         qteInventaire);
                obj.put(SN,                     sn);
                obj.put(CODEC_TRACABILITE,      codec_tracabilite);
                obj.put(DATE_MAJ_QTE,           dateMajQte);
            } catch (Exception e){ }
            return obj;
        }

        /**
         * A null list yields an empty array rather than an error.
         */
        public static JSONArray toJSONArray(List<LMBInventaireLineSN> invLinesSNs){
            JSONArray array = new JSONArray();
            if(invLinesSNs!=null)
                for(LMBInventaireLineSN invLinesSN : invLinesSNs){
                    array.put(invLinesSN.toJSONObject());
                }
            return array;
        }


    }
}
