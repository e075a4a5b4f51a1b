/*
 * Caches per-article stock quantities, per-serial-number quantities and the list of known stocks
 * in maps owned by one shared instance, loading an article's rows from the database the first time
 * it is asked for. Single quantities go through getStockArticle, which falls back to a zero
 * placeholder, and are written back by setStock and setStockMin as replace-on-conflict inserts
 * into stocks_articles. Serial quantities sit in a three-level map keyed by article, serial and
 * stock, and their setters change only that map. Calls without a stock id use getIdStock, and
 * refreshInstance empties all three caches.
 */
package fr.zalritia.core.holder;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.extras.LMBExtraContent;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class StocksHolder {


    /**
     * One quantity line of an article in one stock, mirroring a stocks_articles row, with its
     * minimum quantity.
     */
    public static class LMBStockArticle implements LMBExtraContent {
        public final static String SQL_TABLE = "stocks_articles";
        public final static String ID_STOCK_ARTICLE = "id_stock_article";
        public final static String ID_STOCK = "id_stock";
        public final static String ID_ARTICLE = "id_article";
        public final static String QTE = "qte";
        public final static String QTE_MIN = "qte_min";

        /**
         * The line id is not part of this column list, unlike the serial-number model below.
         */
        public static String[] getDBModel(){
            return new String[] {ID_STOCK, ID_ARTICLE, QTE, QTE_MIN};
        }

        /**
         * Quantities are stored as the text of BigDecimal.toString; the line id is left out, so
         * the database decides which row a replacing insert hits.
         */
        public static ContentValues getContentValues(LMBStockArticle stock) {
            ContentValues cv = new ContentValues(4);

            cv.put(ID_ARTICLE, stock.idArticle);
            cv.put(ID_STOCK, stock.idStock);
            cv.put(QTE, stock.qte.toString());
            cv.put(QTE_MIN, stock.qteMin.toString());

            return cv;
        }




        public LMBStockArticle(long idStockArticle, long idStock, long idArticle, BigDecimal qte, BigDecimal qteMin){
            this.idStockArticle = idStockArticle;
            this.idStock = idStock;
            this.idArticle = idArticle;
            this.qte = qte;
            this.qteMin = qteMin;
        }

        /**
         * 0 here, but the constructor always overwrites it; placeholders built in getStockArticle
         * use -1.
         */
        public long idStockArticle = 0;
        public long idStock;
        public long idArticle;
        public BigDecimal qte = BigDecimal.ZERO;
        public BigDecimal qteMin;

        private String libelle;

        /**
         * Resolves the stock label once and caches it; when no stock with idStock exists the fixed
         * label "Principal" is used, and later renames of the stock are not picked up by this
         * instance.
         */
        public String getLib(){
            if(libelle == null) {
                LMBStock stock = UIFront.getById(new LMBSimpleSelectById<>(LMBStock.class, idStock));
                if(stock == null) {
                    libelle = "Principal";
                }
                else {
                    libelle = stock.getLib();
                }
            }
            return libelle;
        }

        public BigDecimal getQte() {
            return qte;
        }

        @Override
        public String getKeyName() {
            return ID_STOCK_ARTICLE;
        }

        @Override
        public void setKeyValue(long l) {
            this.idStockArticle = l;
        }

        @Override
        public long getKeyValue() {
            return idStockArticle;
        }
        public long getIdStock() { return idStock; }
    }

    /**
     * Stock id returned by getIdStock when no stock is known; loadStocksFromBDD also uses 1 as the
     * default stock id for a row.
     */
    public final static long DEFAUT_ID_STOCK = 1;

    /**
     * Created when the class initialises, so refreshInstance can use it directly; getInstance only
     * rebuilds it if it is null.
     */
    private static StocksHolder SINGLETON = new StocksHolder();

    public static StocksHolder getInstance(){
        if(SINGLETON == null){
            SINGLETON = new StocksHolder();
        }
        return SINGLETON;
    }

    /**
     * Swapping in new empty maps makes every later read query the database again; objects already
     * handed out keep their old values.
     */
    public static void refreshInstance(){
        SINGLETON.stocks = new LinkedHashMap<>();
        SINGLETON.stocksSN = new LinkedHashMap<>();
        SINGLETON.lmbStocks = new LinkedHashMap<>();
    }

    private StocksHolder(){

    }

    /**
     * Article id to (stock id to quantity line); filled per article by loadStocksFromBDD and by
     * placeholders from getStockArticle.
     */
    private HashMap<Long, HashMap<Long, LMBStockArticle>> stocks = new LinkedHashMap<>();
    private static HashMap<Long, HashMap<Long, LMBStockArticle>> getStocks(){
        return getInstance().stocks;
    }

    /**
     * Returns a new list, so callers may change it freely; its order follows the inner HashMap and
     * is not the stock order.
     */
    public static List<LMBStockArticle> getStocks(long idArticle){
        HashMap<Long, LMBStockArticle> mapStocks = getStocksArticle(idArticle);
        List<LMBStockArticle> result = new ArrayList<>();
        result.addAll(mapStocks.values());
        return result;
    }

    /**
     * An empty visibility setting returns at once without loading the article's stocks; otherwise
     * only stocks listed in the setting are kept, and the current stock from getIdStock is left
     * out.
     */
    public static List<LMBStockArticle> getVisibleStocksLMB(long idArticle){
        List<Long> stocksVisible = getStocksVisibles();
        if(stocksVisible.isEmpty()){
            return new ArrayList<>();//Pour limiter les requetes BD
        }
        long currentStockId = StocksHolder.getIdStock();
        List<LMBStockArticle> result = new ArrayList<>();
        for(LMBStockArticle ssi : getStocks(idArticle)){
            boolean visible = stocksVisible.contains(ssi.idStock);
            boolean notCurrentStock = ssi.idStock != currentStockId;
            if(visible && notCurrentStock){
                result.add(ssi);
            }
        }
        return result;
    }

    /**
     * Converts the STOCKS_VISIBLE array into stock ids in array order.
     */
    public static List<Long> getStocksVisibles(){
        JSONArray stocks = RoverCashVariableInstance.STOCKS_VISIBLE.get();
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < stocks.length(); i++) {
            result.add(Utils.JSONUtils.getLong(stocks, i));
        }
        return result;
    }


    /**
     * After a load, an article with no rows still gets an empty map, so each later call returns
     * that cached map instead of querying again.
     */
    public static HashMap<Long, LMBStockArticle> getStocksArticle(long idArticle){
        if(!getStocks().containsKey(idArticle)){
            loadStocksFromBDD(idArticle);
        }

        if(!getStocks().containsKey(idArticle)){
            getStocks().put(idArticle, new HashMap<Long, LMBStockArticle>());
        }

        return getStocks().get(idArticle);
    }

    /**
     * When the article is cached but this stock is not, the article is reloaded; the reload
     * replaces the cached entry of every stock it returns with fresh database values.
     */
    public static LMBStockArticle getStockArticle(long idArticle, long idStock) {
        if (!getStocksArticle(idArticle).containsKey(idStock)) {
            loadStocksFromBDD(idArticle);
        }

        if(!getStocksArticle(idArticle).containsKey(idStock)){
            // A stock still absent after the reload gets an in-memory placeholder with line id -1
            // and zero quantities; it reaches the database only through setStock or setStockMin.
            getStocksArticle(idArticle).put(idStock, new LMBStockArticle(-1, idStock, idArticle, BigDecimal.ZERO, BigDecimal.ZERO));

        }

        return getStocks().get(idArticle).get(idStock);
    }

    public static LMBStockArticle getStockArticle(long idArticle) {
        return getStockArticle(idArticle, getIdStock());
    }

    /**
     * @return - l'id du stock de la caisse (variable RoverCash) s'il existe
     *         - un stock quelconque sinon
     *         - 1 si aucun stock n'existe
     */
    public static long getIdStock(){
        // The configured default is kept only if it is among the loaded stocks. Example: default 3
        // with stocks {2, 3} gives 3; default 3 with stocks {1, 2} gives the first one loaded, 1;
        // no stocks at all gives DEFAUT_ID_STOCK.
        Long defaultStock = RoverCashVariableInstance.DEFAULT_STOCK_ID.get();
        long result = defaultStock;
        HashMap<Long, LMBStock> lmbStocks = getLMBStocks();

        if(lmbStocks.containsKey(defaultStock)){
            return result;
        }

        Set<Map.Entry<Long, LMBStock>> lmbEntrys = lmbStocks.entrySet();
        if(!lmbEntrys.isEmpty()){
            // lmbStocks is a LinkedHashMap filled in query order, so "first" is the first stock
            // the select returned.
            Map.Entry<Long, LMBStock> first = lmbEntrys.iterator().next();
            return first.getKey();
        }
        return DEFAUT_ID_STOCK;
    }

    public static BigDecimal getStock(long idArticle){
        return getStock(idArticle, getIdStock());
    }

    public static BigDecimal getStock(long idArticle, long idStock) {

        LMBStockArticle lsa = getStockArticle(idArticle, idStock);

        if (lsa != null) {
            return lsa.qte;
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Adds qte over every stock line of the article, e.g. 5 in stock 1 and 2.5 in stock 2 give
     * 7.5.
     */
    public static BigDecimal getStockTotal(long idArticle) {
        BigDecimal stock_total = BigDecimal.ZERO;
        for(LMBStockArticle ssi : getStocksArticle(idArticle).values()){
            if(ssi.idArticle == idArticle){
                stock_total = stock_total.add(ssi.qte);
            }
        }
        return stock_total;
    }

    /**
     * Ajoute une qte au stock sur le stock de la caisse
     * @param idArticle
     * @param qte
     */
    public static void addStock(long idArticle, Float qte) {
        // new BigDecimal(Float) takes the float's exact binary value, so 0.1f adds
        // 0.100000001490116119384765625 rather than 0.1.
        addStock(idArticle, new BigDecimal(qte));
    }

    /**
     * Ajoute une qte au stock sur le stock de la caisse
     * @param idArticle
     * @param qte
     */
    public static void addStock(long idArticle, BigDecimal qte) {
        // Read, add and write back on the current stock; a negative qte lowers the stock.
        BigDecimal oldStock = getStock(idArticle);
        BigDecimal newStock = oldStock.add(qte);

        setStock(idArticle, newStock);
    }

    /**
     * Définis le stock de l'article sur le stock de la caisse
     * @param idArticle
     * @param qte
     */
    public static void setStock(long idArticle, BigDecimal qte) {
        setStock(idArticle, getIdStock(), qte);
    }

    /**
     * Définis le stock de l'article sur un stock choisis
     * @param idArticle
     * @param idStock
     * @param qte
     */
    public static long setStock(long idArticle, long idStock, BigDecimal qte) {
        // Updates the cached line first, then writes the whole line, including its current
        // qte_min, with a replace-on-conflict insert; the insert's result is returned.
        LMBStockArticle lsi = getStockArticle(idArticle, idStock);

        if (lsi != null) {
            lsi.qte = qte;
            ContentValues contentValues = LMBStockArticle.getContentValues(lsi);
            return DatabaseMaster.getInstance().insert(LMBStockArticle.SQL_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        return -1l;
    }

    public static BigDecimal getStockMin(long idArticle){
        return getStockMin(idArticle, getIdStock());
    }

    public static BigDecimal getStockMin(long idArticle, long idStock){
        LMBStockArticle lsa = getStockArticle(idArticle, idStock);
        if ( lsa != null ){
            return lsa.qteMin;
        }else{
            return BigDecimal.ZERO;
        }
    }

    public static void setStockMin(long idArticle, BigDecimal qteMin){
        setStockMin(idArticle, getIdStock(), qteMin);
    }

    /**
     * Like setStock, the saved row also carries the line's current qte.
     */
    public static void setStockMin(long idArticle, long idStock, BigDecimal qteMin){
        LMBStockArticle lsa = getStockArticle(idArticle, idStock);
        if ( lsa != null ){
            // Replaces the current minimum and saves the line to the database.
            lsa.qteMin = qteMin;
            ContentValues contentValues = LMBStockArticle.getContentValues(lsa);
            DatabaseMaster.getInstance().insert(LMBStockArticle.SQL_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }



    /**
     * Starting from stocks with a LEFT JOIN gives one row per stock even where the article has no
     * stocks_articles row; such rows fall back to line id -1 and zero quantities, so after a load
     * the article has an entry for every stock.
     */
    private static void loadStocksFromBDD(long idArticle){
        List<HashMap<String, Object>> rawResults = QueryExecutor.rawSelect("SELECT s.id_stock, sa.qte, sa.qte_min, sa.id_stock_article " +
                "FROM stocks as s  " +
                "LEFT JOIN stocks_articles as sa " +
                "ON sa.id_stock = s.id_stock AND sa.id_article = ".concat(String.valueOf(idArticle)));

        for (HashMap<String, Object> tableDesc : rawResults){
            Long idStockArticle = GetterUtil.getLong(tableDesc, LMBStockArticle.ID_STOCK_ARTICLE, -1l);
            Long idStock = GetterUtil.getLong(tableDesc, LMBStockArticle.ID_STOCK, 1l);
            BigDecimal qte = GetterUtil.getBigDecimal(tableDesc, LMBStockArticle.QTE, BigDecimal.ZERO);
            BigDecimal qte_min = GetterUtil.getBigDecimal(tableDesc, LMBStockArticle.QTE_MIN, BigDecimal.ZERO);

            LMBStockArticle lsa = new LMBStockArticle(idStockArticle, idStock, idArticle, qte, qte_min);

            if(!getStocks().containsKey(idArticle)){
                getStocks().put(idArticle, new HashMap<Long, LMBStockArticle>());
            }
            // A later row with the same stock id replaces the earlier one in the inner map.
            getStocks().get(idArticle).put(idStock, lsa);

        }
    }

    /**
     * Zero gives "0"; other values are rounded to two decimals half-up and trailing zeros dropped,
     * e.g. 2.500 gives "2.5", 1.005 gives "1.01" and 100.00 gives "100", since toPlainString
     * avoids the 1E+2 form that stripTrailingZeros produces.
     */
    public static String toPlainString(BigDecimal val){
        if(RoverCashVariable.BigDecimalUtils.equals(BigDecimal.ZERO, val)){
            return "0";
        }
        return val.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * One serial number's quantity of an article in one stock, mirroring a stocks_articles_sn row.
     */
    public static class LMBStockArticleSN implements LMBExtraContent {
        public final static String SQL_TABLE = "stocks_articles_sn";
        public final static String ID_STOCK_ARTICLE = "id_stock_article";
        public final static String ID_STOCK = "id_stock";
        public final static String ID_ARTICLE = "id_article";
        public final static String QTE = "qte";
        public final static String NUMERO_SERIE = "numero_serie";

        /**
         * Shared counter for lines without a positive id: successive unsaved lines get -1, -2, -3
         * and so on, so they never share a key.
         */
        private static long fakeID = -1;
        private static long newFakeID(){
            return fakeID--;
        }

        public static String[] getDBModel(){
            return new String[] {ID_STOCK_ARTICLE, ID_STOCK, ID_ARTICLE, QTE, NUMERO_SERIE};
        }
        /**
         * The line id is not written, unlike the column list from getDBModel.
         */
        public static ContentValues getContentValues(LMBStockArticleSN stockSN) {
            ContentValues cv = new ContentValues(4);

            cv.put(ID_ARTICLE, stockSN.idArticle);
            cv.put(ID_STOCK, stockSN.idStock);
            cv.put(NUMERO_SERIE, stockSN.serial);
            cv.put(QTE, stockSN.qte.toString());

            return cv;
        }

        public static ContentValues getContentValues(long idArticle, long idStock, String serial, Float qte) {
            ContentValues cv = new ContentValues(4);

            cv.put(ID_ARTICLE, idArticle);
            cv.put(ID_STOCK, idStock);
            cv.put(NUMERO_SERIE, serial);
            // Float.toString gives the float's shortest decimal text, e.g. 1.5f gives "1.5".
            cv.put(QTE, qte.toString());

            return cv;
        }



        public LMBStockArticleSN(long idStockArticle, long idStock, long idArticle, BigDecimal qte, String serial, int gestionSN){
            this.idStockArticle = idStockArticle;
            this.idStock = idStock;
            this.idArticle = idArticle;
            this.qte = qte;
            this.serial = serial;
            this.gestionSN = gestionSN;
            // Any id of 0 or less is replaced by a new negative id, so even a -1 passed by
            // getStockArticleSN ends up unique.
            if(idStockArticle <= 0){
                this.idStockArticle = newFakeID();
            }
        }

        public long idStockArticle;
        public long idStock;
        public long idArticle;
        public BigDecimal qte;
        public String serial;
        public int gestionSN;

        @Override
        public String getKeyName() {
            return ID_STOCK_ARTICLE;
        }

        @Override
        public void setKeyValue(long l) {
            this.idStockArticle = l;
        }

        @Override
        public long getKeyValue() {
            return idStockArticle;
        }

        /**
         * Matches on article, serial and stock but not on the line id; this.serial must not be
         * null.
         */
        public boolean sameAs(LMBStockArticleSN other){
            return  this.idArticle == other.idArticle &&
                    this.serial.equals(other.serial) &&
                    this.idStock == other.idStock;
        }

        /**
         * Ignores the stock, so lines of the same serial in different stocks all match.
         */
        public boolean sameAs(LMBDocLineVente.VentesContenuSN otherData, long idArticle){
            return this.idArticle == idArticle &&
                    this.serial.equals(otherData.serial);
        }
    }

    /**
     * Article id to serial to (stock id to serial line); filled from stocks_articles_sn and by
     * placeholders, and changed only in memory by the serial setters.
     */
    private HashMap<Long, HashMap<String, HashMap<Long, LMBStockArticleSN>>> stocksSN = new LinkedHashMap<>();
    private static HashMap<Long, HashMap<String, HashMap<Long, LMBStockArticleSN>>> getStocksSN(){
        return getInstance().stocksSN;
    }

    public static List<LMBStockArticleSN> getStocksArticleSN(LMBArticle article) {
        List<LMBStockArticleSN> result = new ArrayList<>();
        HashMap<String, HashMap<Long, LMBStockArticleSN>> map = getStocksArticleSerials(article);
        for (HashMap<Long, LMBStockArticleSN> m : map.values()){
            for(LMBStockArticleSN ssi : m.values()){
                result.add(ssi);
            }
        }

        return result;
    }

    /**
     * getIdStock is called again for each line, and each call may read the configuration and the
     * stock cache.
     */
    public static List<LMBStockArticleSN> getStocksArticleSNForCurrentStock(LMBArticle article) {
        List<LMBStockArticleSN> result = new ArrayList<>();
        HashMap<String, HashMap<Long, LMBStockArticleSN>> map = getStocksArticleSerials(article);
        for (HashMap<Long, LMBStockArticleSN> m : map.values()){
            for(LMBStockArticleSN ssi : m.values()){
                if(ssi.idStock == StocksHolder.getIdStock()){
                    result.add(ssi);
                }
            }
        }

        return result;
    }



    /**
     * Loads only when the article has no entry; an article without serial rows is then cached as
     * an empty map and not queried again.
     */
    public static HashMap<String, HashMap<Long, LMBStockArticleSN>> getStocksArticleSerials(LMBArticle article){
        long idArticle = article.getKeyValue();

        if(!getStocksSN().containsKey(idArticle)){
            loadStocksSerialFromBDD(article);
        }

        if(!getStocksSN().containsKey(idArticle)){
            getStocksSN().put(idArticle, new HashMap<String, HashMap<Long, LMBStockArticleSN>>());
        }

        return getStocksSN().get(idArticle);
    }

    /**
     * A serial not yet known gets an empty stock map; no database lookup is made for a single
     * serial.
     */
    public static HashMap<Long, LMBStockArticleSN> getStockArticleSerial(LMBArticle article, String serial){

        if(!getStocksArticleSerials(article).containsKey(serial)){
            getStocksArticleSerials(article).put(serial, new HashMap<Long, LMBStockArticleSN>());
        }


        return getStocksArticleSerials(article).get(serial);
    }

    public static LMBStockArticleSN getStockArticleSN(LMBArticle article, String serial, long idStock) {
        if(!getStockArticleSerial(article, serial).containsKey(idStock)){
            // The placeholder has zero quantity, a new negative line id and the article's
            // gestionSN; it stays in the cache after the call.
            getStockArticleSerial(article, serial).put(idStock, new LMBStockArticleSN(-1, idStock, article.getKeyValue(), BigDecimal.ZERO, serial, article.getGestionSN()));

        }

        return getStockArticleSerial(article, serial).get(idStock);
    }

    public static BigDecimal getStockSerial(LMBArticle article, String serial) {
        return getStockSerial(article, serial, getIdStock());
    }

    public static BigDecimal getStockSerial(LMBArticle article, String serial, long idStock) {
        LMBStockArticleSN lsa = getStockArticleSN(article, serial, idStock);

        if (lsa != null) {
            return lsa.qte;
        } else {
            return BigDecimal.ZERO;
        }
    }



    /**
     * Adds to the current stock's quantity of this serial and returns the new total, e.g. 3 plus
     * -1 returns 2.
     */
    public static BigDecimal addStockSerial(LMBArticle idArticle, String serial, BigDecimal qte) {
        BigDecimal oldStock = getStockSerial(idArticle, serial);
        BigDecimal newStock = oldStock.add(qte);

        return setStockSerial(idArticle, serial, newStock);
    }

    /**
     * Returns qte as given; the stored value is changed only in memory.
     */
    public static BigDecimal setStockSerial(LMBArticle idArticle, String serial, BigDecimal qte) {
        setStockSerial(idArticle, serial, getIdStock(), qte);

        return qte;
    }


    public static BigDecimal setStockSerial(LMBArticle idArticle, String serial, long idStock, BigDecimal qte) {
        LMBStockArticleSN lsa = getStockArticleSN(idArticle, serial, idStock);

        if (lsa != null) {
            lsa.qte = qte;
            return qte;
        }
        return BigDecimal.ZERO;
    }

    /**
     * Walks a copy of the lines so removals do not disturb the loop: lines with qte of zero or
     * less go first, then serial maps left empty, then the article entry once no serial remains.
     */
    public static void purgeStocksSN(LMBArticle article){
        long idArticle = article.getKeyValue();

        List<LMBStockArticleSN> listStocksArticleSN = getStocksArticleSN(article);
        for(LMBStockArticleSN ssi : listStocksArticleSN){
            int compareResult = ssi.qte.compareTo(BigDecimal.ZERO);
            if(compareResult <= 0){
                getStocksSN().get(idArticle).get(ssi.serial).remove(ssi.idStock);
            }

            if(getStocksSN().get(idArticle).get(ssi.serial).size() == 0){
                getStocksSN().get(idArticle).remove(ssi.serial);
            }

            if(getStocksSN().get(idArticle).size() == 0){
                getStocksSN().remove(idArticle);
            }
        }
    }

    /**
     * Each row goes through add, so rows with a line id of 0 or less get a fake negative id and a
     * repeated serial and stock keeps the last row.
     */
    private static void loadStocksSerialFromBDD(LMBArticle article) {
        List<HashMap<String, Object>> rawResults = QueryExecutor.rawSelect("SELECT * FROM stocks_articles_sn WHERE id_article = ".concat(String.valueOf(article.getKeyValue())));

        for (HashMap<String, Object> tableDesc : rawResults){
            Long idStockArticle = GetterUtil.getLong(tableDesc.get(LMBStockArticleSN.ID_STOCK_ARTICLE));
            Long idStock = GetterUtil.getLong(tableDesc.get(LMBStockArticleSN.ID_STOCK));
            BigDecimal qte = GetterUtil.getBigDecimal(tableDesc.get(LMBStockArticleSN.QTE));
            String serial = GetterUtil.getString(tableDesc.get(LMBStockArticleSN.NUMERO_SERIE));

            add(idStockArticle, idStock, qte, serial, article);

        }
    }

    /**
     * Creates the article and serial maps on demand, then puts the line under its stock, replacing
     * any line already there.
     */
    private static void add(long idStockArticle, long idStock, BigDecimal qte, String serial, LMBArticle article) {

        long idArticle = article.getKeyValue();
        LMBStockArticleSN lsa = new LMBStockArticleSN(idStockArticle, idStock, idArticle, qte, serial, article.getGestionSN());

        if(!getStocksSN().containsKey(idArticle)){
            getStocksSN().put(idArticle, new HashMap<String, HashMap<Long, LMBStockArticleSN>>());
        }

        if(!getStocksSN().get(idArticle).containsKey(serial)){
            getStocksSN().get(idArticle).put(serial, new HashMap<Long, LMBStockArticleSN>());
        }

        getStocksSN().get(idArticle).get(serial).put(idStock, lsa);
    }

    /**
     * Counts leaf lines across all articles, serials and stocks; empty inner maps count as 0.
     */
    public static int sizeStocksSN(){
        return sizeHashMap(getInstance().stocksSN);
    }

    /**
     * Recurses into every HashMap value and counts any other value as one, e.g. an article with
     * serial A in stocks 1 and 2 and serial B in stock 1 counts 3.
     */
    private static int sizeHashMap(HashMap<?, ?> hm){
        int total = 0;
        for(Map.Entry<?, ?> entry : hm.entrySet()){
            if(entry.getValue() instanceof HashMap){
                total += sizeHashMap((HashMap)entry.getValue());
            }
            else{
                total++;
            }
        }
        return total;
    }

    /**
     * Stock id to stock, in query order; filled by getLMBStocks.
     */
    private HashMap<Long, LMBStock> lmbStocks = new LinkedHashMap<>();

    public static LMBStock getLMBStockByID(long idStock){
        return getLMBStocks().get(idStock);
    }
    /**
     * Queries only while the cache is empty, so with no stocks in the database every call queries
     * again; stocks are keyed by their own key value.
     */
    public static HashMap<Long, LMBStock> getLMBStocks(){
        if(getInstance().lmbStocks == null || getInstance().lmbStocks.isEmpty()){
            List<LMBStock> listStocks = UIFront.getListOf(new LMBSimpleSelect<>(LMBStock.class));
            for(LMBStock index : listStocks){
                getInstance().lmbStocks.put(index.getKeyValue(), index);
            }
        }
        return getInstance().lmbStocks;
    }



}
