/*
 * Runs a history search over one document type in a background task, building SQLite queries from
 * string fragments according to the chosen SearchType and turning the result rows into HistoLine
 * objects for a listener. The constructor fixes the tables and the date expression, doInBackground
 * picks one execute method, and each execute method pairs a SELECT builder with a FROM builder and
 * the shared WHERE builder. Summary totals are computed separately by small AsyncTask subclasses,
 * which report through onResumeLoaded, while the line list arrives through onListLoaded. The
 * withTime field is shared state: doInBackground sets it and getSumTTCOfDay clears it, and every
 * WHERE clause built afterwards uses the current value.
 */
package fr.zalritia.commons.activities.historique;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Pair;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input parameters and produces the list of display lines for the listener; all search
 * criteria come from the constructor.
 */
public class HistoQueryManager extends RCAsyncTask<Void, Void, List<HistoLine>> {


    private Context activity;
    private SearchType searchType;
    private LMDocument docType;
    private OnQueryManagerListener queryListener;

    /**
     * Inclusive bounds are not checked here; both are passed as-is to DateFilter for the list
     * query and the summary queries.
     */
    private Date from;
    private Date to;
    /**
     * Free-text search value; when blank, no reference condition is added to the WHERE clause.
     */
    private String ref;
    /**
     * Seller filter; only values above zero add an id_vendeur condition.
     */
    private long idVendeur;

    /**
     * Amount bound; generateWhereClause adds a "< max" condition only when this is positive.
     */
    private float max = 0;
    /**
     * Passed to DateFilter as its time flag, so a WHERE clause built after getSumTTCOfDay and
     * before the next doInBackground uses false.
     */
    private boolean withTime = true;
    /**
     * Document table, content table and date expression, all resolved once from docType in the
     * constructor and reused by every query builder.
     */
    private String DOC_TABLE;
    private String CONTENT_TABLE;
    private String dateCol;


    private static final String coma = ", ";
    private static final String dot = ".";
    private static final String join = " LEFT JOIN ";
    private static final String asClause = " AS ";

    //field name
    static final String dateKey = "date";
    /**
     * These aliases, with dateKey above, are written into the SELECT clauses and then used as keys
     * to read the row maps; dateKey must stay "date" because "ORDER BY date" and the payments
     * select use that literal name.
     */
    static final String vendeurKey = "vendeur";
    static final String clientKey2 = "client2";
    static final String clientKey = "client";
    static final String codeBarreKey = "codeBarre";
    static final String idDocKey = "idDoc";
    /**
     * Holds the montant_ttc value in the ticket and article queries, despite its name.
     */
    static final String amtKey = "promoAmt";

    static final String libKey = "lib";
    static final String qtyKey = "qty";


    /**
     * sumHT and sumTVA alias the aggregates of the VAT select; tauxTVA, base_ht and TVATotal are
     * keys inside each entry of a document's detail_taxes JSON array.
     */
    static final String sumHT ="sumHT";
    static final String sumTVA ="sumTVA";
    static final String tauxTVA = "taux_tva";
    static final String base_ht = "base_ht";
    static final String TVATotal = "tva_total";
    /**
     * Aliases detail_taxes in the VAT select and detail_reglements in the payments select.
     */
    static final String detailsKey = "details";
    static final String lines = "lines";



    

    /**
     * The listener is not checked for null, and onPreExecute and onPostExecute call it directly.
     */
    public HistoQueryManager(Context activity, SearchType searchType, LMDocument docType, Date from, Date to, String ref, long idVendeur, OnQueryManagerListener queryListener) {
        super("Requete d'historique");
        this.activity = activity;
        this.searchType = searchType;
        this.docType = docType;
        this.from = from;
        this.to = to;
        this.ref = ref;
        this.idVendeur = idVendeur;
        this.queryListener = queryListener;
        this.DOC_TABLE = docType.getSQLTable();
        this.CONTENT_TABLE = docType.getContentTableName();
        // Documents that can be partly paid are dated by entry date, the others by validation
        // date.
        dateCol = docType.canBePartiallyPaid() ? "date_saisie" : "date_validation";
        if(docType.isCommande()){
            // Orders are dated by the first non-null of delivery, validation and entry date; for
            // example, an order with no delivery date but a validation date is dated by its
            // validation date.
            dateCol = "IFNULL(IFNULL(commandes.date_livraison,commandes.date_validation),commandes.date_saisie)";
        }
    }

    /**
     * Lets the listener prepare its display before the query starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        queryListener.onPreExecute();
    }

    /**
     * TICKETS, COMMANDES and BLC all fall through to the ticket request; only ARTICLES, REGLEMENTS
     * and TVA have their own path.
     */
    @Override
    protected List<HistoLine> doInBackground(Void... voids) {
        // Restores the time-aware date filter in case getSumTTCOfDay cleared it on this instance.
        this.withTime = true;
        List<HistoLine> list = null;
        if (searchType == SearchType.ARTICLES) {
            list = executeArticleRequest();
        } else if(searchType == SearchType.REGLEMENTS){
            list = executeReglementsRequest();
        } else if(searchType == SearchType.TVA){
            list = executeTvaRequest();
        } else{
            list = executeTicketRequest();
        }
        // Payment lines keep the SQL order, because a document's payment lines are built as a
        // consecutive run; other results are sorted newest first by HistoLine date.
        if(searchType != SearchType.REGLEMENTS){
            Collections.sort(list, new Comparator<HistoLine>() {
                @Override
                public int compare(HistoLine o1, HistoLine o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<HistoLine> histoLines) {
        this.queryListener.onListLoaded(histoLines);
    }

    /**
     * Reuses the list's FROM and WHERE, including GROUP BY and ORDER BY, and asks QueryExecutor
     * for the maximum montant_ttc; for REGLEMENTS and TVA both strings stay empty.
     */
    public BigDecimal getMax() {
        String from = "";
        String colName = "";

        if(searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC){
            from = getFromQueryForTicket() + generateWhereClause();
            colName = DOC_TABLE + dot + "montant_ttc";
        } else if(searchType == SearchType.ARTICLES){
            from = getFromQueryForArticles() + generateWhereClause();
            colName = CONTENT_TABLE + dot + "montant_ttc";
        }

        float maxFloat = QueryExecutor.getMax(colName, from);
        // Negative results are clamped to zero, and new BigDecimal(float) keeps the exact binary
        // value, so 12.3f becomes 12.30000019073486328125.
        maxFloat = Math.max(0f, maxFloat);
        return new BigDecimal(maxFloat);
    }

    /**
     * Builds the sum with the date filter's time flag off and leaves withTime false on this
     * instance; searches other than tickets, articles and payments return zero.
     */
    public BigDecimal getSumTTCOfDay(Date day) {
        this.withTime = false;
        if(searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC){
            return getSumTicketTTC(day);
        } else if(searchType == SearchType.ARTICLES){
            return getSumArticlesTTC(day);
        } else if(searchType == SearchType.REGLEMENTS){
            return getSumReglementsTTC(day);
        } else {
            return new BigDecimal(0);
        }
    }

    private BigDecimal getSumTicketTTC(Date day) {
        // Grouping by document key returns one montant_ttc per document, so a document matched by
        // the LEFT JOINs is counted once.
        String query = "SELECT " + DOC_TABLE + ".montant_ttc" + getQuery(day) + " GROUP BY " + DOC_TABLE + "." + docType.getKeyName();
        List<String> sums = QueryExecutor.rawSelectValues(query);
        BigDecimal sum = BigDecimal.ZERO;
        // Summed in BigDecimal from the returned strings, so "10.50" and "4.00" give 14.50; a
        // non-numeric string makes new BigDecimal throw NumberFormatException.
        for(String str : sums){
            sum = sum.add(new BigDecimal(str));
        }
        return sum;
    }

    private BigDecimal getSumArticlesTTC(Date day) {
        // Sums content-line amounts over the document-to-content join, with no grouping.
        return new BigDecimal(QueryExecutor.getSum(CONTENT_TABLE + dot + "montant_ttc", getQuery(day)));
    }

    private BigDecimal getSumReglementsTTC(Date day) {
        // Payment totals are filtered by date only: no reference, seller, amount or status
        // condition applies here.
        String query = " FROM " + DOC_TABLE + " WHERE " + generateWhereClauseForReglements(day, day);
        return new BigDecimal(QueryExecutor.getSum(DOC_TABLE + ".montant_reglements", query));
    }

    private String generateWhereClauseForReglements(Date from, Date to){
        // Orders use date_saisie and other documents date_validation, which differs from dateCol
        // for orders and partly payable documents.
        String colName = docType.isCommande() ? "date_saisie" : "date_validation";
        DateFilter filter = new DateFilter(DOC_TABLE, colName, from, to);
        return filter.generateSqlitePart();
    }
    /**
     * Uses the search dates and adds GROUP BY and ORDER BY, as needed by the list queries.
     */
    private String generateWhereClause() {
        return generateWhereClause(this.from, this.to, true);
    }

    private String generateWhereClause(Date from, Date to, boolean orderby) {
        return generateWhereClause(from, to, orderby, false);
    }

    private String generateWhereClause(Date from, Date to, boolean orderby, boolean isTvaGlobal) {
        // The filter is created for dateKey, then its column is replaced by dateCol so that the
        // order fallback expression is compared directly.
        DateFilter filter = new DateFilter(DOC_TABLE, dateKey, from, to, this.withTime);
        filter.setColName(dateCol);
        String where = " WHERE " + filter.generateSqlitePart();

        // The value is wrapped in % and escaped by sqlEscapeString, so ref "123" becomes '%123%'
        // and is matched against the reference, ref_lmb, code_barre and key columns.
        if (StringUtils.isNotBlank(ref)) {
            String searchVal = ref;
            searchVal = DatabaseUtils.sqlEscapeString("%" + searchVal + "%");
            where+=" AND ("
                    + DOC_TABLE + dot + docType.getRefColName() + " like " + searchVal
                    + " OR " + DOC_TABLE + dot + "ref_lmb like " + searchVal
                    + ( DOC_TABLE.equals("blcs") ? "" : " OR " + DOC_TABLE + dot + "code_barre" + " like " + searchVal)
                    + " OR " + DOC_TABLE + dot + docType.getKeyName() + " like " + searchVal
                    + ")";
        }
        // The column compared depends on the search type: DOC_TABLE amount for ARTICLES,
        // CONTENT_TABLE amount otherwise.
        if (max>0) {
            String val = (searchType == SearchType.ARTICLES) ? DOC_TABLE + dot + "montant_ttc" : CONTENT_TABLE + dot + "montant_ttc";
            where += " AND " + val + " < " + max ;
        }

        if (idVendeur > 0) {
            where += " AND " + DOC_TABLE + dot + "id_vendeur" + " = " + idVendeur;
        }
        where += " AND " + DOC_TABLE + dot + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");
        // For line-based VAT, only non-order documents whose codec_remise_globale equals "[]" are
        // kept; the others are read from detail_taxes by getQueryTvaRemiseLines.
        if(searchType == SearchType.TVA && !isTvaGlobal && !docType.isCommande()){
            where += " AND " + DOC_TABLE + dot + "codec_remise_globale = " + DatabaseUtils.sqlEscapeString("[]");
        }

        // Orders also exclude the annulee status and keep only those created at this till, or
        // delivered at this till with status traitee.
        if(docType.isCommande()){
            where += " AND " + DOC_TABLE + dot + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.name());
            where += " AND (" + DOC_TABLE + ".id_caisse_origine = " + RoverCashVariableInstance.CAISSE_ID.get() + " OR " +
                    "(" + DOC_TABLE + ".id_caisse_livraison = " + RoverCashVariableInstance.CAISSE_ID.get() +
                    " AND " + DOC_TABLE + "." + docType.getStatusesColName() + " = " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.traitee.name())+")" +
                    ")";
        }

        if(orderby){
            // Articles are grouped per content line, VAT rows by a prefix of detail_taxes, and
            // every other search per document.
            if(searchType == SearchType.ARTICLES){
                where += " GROUP BY " + CONTENT_TABLE + dot + docType.getContentKeyName();
            } else if(searchType == SearchType.TVA){
                where += " GROUP BY substr(" + CONTENT_TABLE + dot + "detail_taxes,0,27)";
            } else {
                where += " GROUP BY " + DOC_TABLE + dot+ docType.getKeyName();
            }
            // VAT rows get no ORDER BY; they are sorted by rate later in generateTvaHistoLines.
            if(searchType != SearchType.TVA) {
                where += " ORDER BY date DESC";
            }
        }
        return where;
    }


    private String getSelectQueryForTicket() {
        // Clients and sellers may be missing because of the LEFT JOINs, so clientKey and
        // vendeurKey can be null and generateLinesForTicket supplies fallbacks.
        String query = "SELECT "+ dateCol + asClause +  dateKey + ","
                + "vendeurs.pseudo" + asClause +  vendeurKey + coma + "clients.nom_complet" + asClause + clientKey + coma
                + DOC_TABLE + ".nom_client" + asClause +  clientKey2 + coma
                + DOC_TABLE + ".code_barre" + asClause +  codeBarreKey + coma
                + DOC_TABLE + dot + docType.getKeyName() + asClause +  idDocKey + coma
                + DOC_TABLE + ".client_uuid_lm"
                + coma + DOC_TABLE + dot + "montant_ttc" + asClause +  amtKey;
        // These order columns carry no alias, and the presence of the ref_commande key in a row is
        // what makes generateLinesForTicket show the order reference instead of the barcode.
        if(docType.isCommande()){
            query+= coma + "commandes.ref_commande";
            query+= coma + "commandes.date_livraison";
            query+= coma + "commandes.date_validation";
            query+= coma + "commandes.id_magasin";
            query+= coma + "commandes.id_caisse_origine";
            query+= coma + "commandes.id_caisse_livraison";
            query+= coma + "commandes.commande_statut";
            query+= coma + "commandes.id_stock_depart";
        }

        return query;
    }

    private String getSelectQueryForArticles() {
        // One row per content line, with its document key, so each article line can lead back to
        // its document.
        return "SELECT " + dateCol + asClause + dateKey + coma
                + DOC_TABLE + dot + docType.getKeyName() + asClause + idDocKey + coma
                + DOC_TABLE + dot + "code_barre" + asClause + codeBarreKey + coma
                + CONTENT_TABLE + dot + "lib" + asClause + libKey + coma
                + CONTENT_TABLE + dot + "qte" + asClause + qtyKey + coma
                + CONTENT_TABLE + dot + "montant_ttc" + asClause + amtKey;
    }

    private String getSelectQueryForTva() {
        // Aggregates HT and VAT per detail_taxes group; date and document key are bare columns, so
        // SQLite takes them from one row of the group.
        return "SELECT "
                + dateCol + asClause + dateKey + coma
                + " SUM(" +  CONTENT_TABLE + dot + "montant_ht" + ") " + asClause + sumHT + coma
                + " SUM(" +  CONTENT_TABLE + dot + "montant_ttc" +" - " +  CONTENT_TABLE + dot + "montant_ht" + ")" + asClause + sumTVA + coma
                +  CONTENT_TABLE + dot + "detail_taxes" + asClause + detailsKey + coma
                +  DOC_TABLE + dot + docType.getKeyName() + asClause + idDocKey;
    }

    /**
     * Builds FROM plus a single-day WHERE without grouping, as used by the daily sums; VAT and
     * payments fall back to the ticket FROM.
     */
    private String getQuery(Date day) {
        String query = "";

        if(searchType == SearchType.TICKETS || searchType == SearchType.COMMANDES || searchType == SearchType.BLC){
            query = getFromQueryForTicket();
        } else if(searchType == SearchType.ARTICLES){
            query = getFromQueryForArticles();
        } else{
            query = getFromQueryForTicket();
        }

        return query + generateWhereClause(day, day, false);
    }

    private String getWhereForSumTva(Date from, Date to) {
        // Unlike generateWhereClause, the date filter stays on the dateKey column and the status
        // column is left unqualified.
        String where = " WHERE " + new DateFilter(DOC_TABLE, dateKey, from, to).generateSqlitePart();
        if (idVendeur > 0) {
            where += " AND " + DOC_TABLE + dot + "id_vendeur" + " = " + idVendeur;
        }
        where += " AND " + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");
        return where;
    }


    /**
     * Starts from the document table, so the document key and dateCol resolve directly for the
     * article list.
     */
    private String getFromQueryForArticles() {
        String contentTable = docType.getContentTableName();
        return " FROM " + docType.getSQLTable() + join + contentTable + " ON " + docType.getSQLTable() + dot + docType.getKeyName() + " = " + contentTable + dot + docType.getContentDocKeyRefName() +
                join + "vendeurs ON " + docType.getSQLTable() + ".id_vendeur = vendeurs.id_vendeur";
    }
    /**
     * Starts from the content table, joined to its document, for the article summary sums.
     */
    private String getFromQueryForArticlesSum() {
        String contentTable = docType.getContentTableName();
        return " FROM " + contentTable + join + docType.getSQLTable() + " ON " + contentTable + dot + docType.getContentDocKeyRefName() + " = " + docType.getSQLTable() + dot + docType.getKeyName() +
                join + "vendeurs ON " + docType.getSQLTable() + ".id_vendeur = vendeurs.id_vendeur";
    }

    /**
     * Both joins are LEFT JOINs, so documents without a known client or seller still appear.
     */
    private String getFromQueryForTicket() {
        return " FROM " + docType.getSQLTable() + join
                + "clients ON " + docType.getSQLTable() + ".client_uuid_lm = clients.uuid_lm"
                + join + "vendeurs ON " + docType.getSQLTable() + ".id_vendeur = vendeurs.id_vendeur";
    }

    /**
     * VAT rows start from content lines and join their document, with no seller join.
     */
    private String getFromQueryForTVA(){
        String contentTable = docType.getContentTableName();
        return " FROM " + contentTable + join + docType.getSQLTable() + " ON " + contentTable + dot + docType.getContentDocKeyRefName() + " = " + docType.getSQLTable() + dot + docType.getKeyName();
    }




    /**
     * Runs the list query synchronously on the current thread; when fromSums is given it starts a
     * SumsResumeLineTask, which appends its own ungrouped WHERE, so totals reach the listener
     * separately from the list.
     */
    private List<HistoLine> executeRequest(String query, String from, String fromSums, LineGenerator lineGenerator){
        query = (query + from + generateWhereClause());
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(query);
        List<HistoLine> lines = lineGenerator.generateLine(result);
        if(fromSums!=null) {
            SumsResumeLineTask getResumeLinesTask = new SumsResumeLineTask(queryListener);
            getResumeLinesTask.execute(fromSums);
        }
        return lines;
    }

    /**
     * Article summaries sum content-line amounts; every other search sums document amounts.
     */
    private String getColNameForResume(){
        return searchType!=null && searchType.equals(SearchType.ARTICLES) ? CONTENT_TABLE : DOC_TABLE;
    }

    private List<HistoLine> executeTicketRequest() {
        String from = getFromQueryForTicket();
        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateLinesForTicket(result);
            }
        };
        // The same FROM serves both the list and the summary sums.
        return executeRequest(getSelectQueryForTicket(), from, from, lineGenerator);
    }

    /**
     * The client name is taken from clients.nom_complet, then the document's nom_client, then a
     * lookup by client_uuid_lm, then the counter-client string.
     */
    private List<HistoLine> generateLinesForTicket(List result) {
        List<HistoLine> list = new ArrayList<>();

        // Caches lookups by UUID for this call only, so three rows with the same unknown UUID
        // cause one ClientUtils call.
        Map<String, String> clientsNames = new HashMap();
        for (HashMap<String, Object> map : (List<HashMap<String, Object>>)result) {
            long docId = GetterUtil.getLong(map.get(idDocKey));
            String date = (String) map.get(dateKey);
            String codeBarre = LMBCodeBarreIndex.getCodeBarreNumber( (String) map.get(codeBarreKey));
            if(map.containsKey("ref_commande")){
                codeBarre = (LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(map, "ref_commande")));
            }
            // A null amount becomes the text "null", which makes the BigDecimal constructor throw
            // NumberFormatException.
            BigDecimal amt = new BigDecimal(String.valueOf(map.get(amtKey)));

            String vendeur = GetterUtil.getString(map, vendeurKey);
            if (StringUtils.isBlank(vendeur)) {
                // A missing seller pseudo is shown as the generic seller label.
                vendeur = CommonsCore.getResourceString(activity, R.string.vendeur);
            }
            String client = GetterUtil.getString(map, clientKey);
            if(StringUtils.isBlank(client)){
                client = GetterUtil.getString(map, clientKey2);
            }
            if(StringUtils.isBlank(client)){
                String clientUUID = GetterUtil.getString(map, "client_uuid_lm");
                if(StringUtils.isNotBlank(clientUUID)){
                    if(clientsNames.containsKey(clientUUID)){
                        client = clientsNames.get(clientUUID);
                    } else {
                        Client c = ClientUtils.getClientByUUID(clientUUID);
                        if(c!=null){
                            client = c.getNom_complet();
                        }
                        // The result is cached even when no client was found, so a failed UUID is
                        // not looked up again.
                        clientsNames.put(clientUUID, client);
                    }
                }
            }
            if(StringUtils.isBlank(client)){
                client = CommonsCore.getResourceString(activity, R.string.client_comptoir);
            }
            HistoLine l = new HistoLine(activity, searchType, vendeur, codeBarre, client, LMBPriceDisplay.getDisplayablePriceWithDevise(amt), docType, docId, date);

            list.add(l);
        }
        return list;
    }


    /**
     * The list uses the document-first join, and the summary uses the content-first join.
     */
    private List<HistoLine> executeArticleRequest() {
        String query = (getSelectQueryForArticles());
        String from = getFromQueryForArticles();
        String fromSums = getFromQueryForArticlesSum();

        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateLinesForArticles(result);
            }
        };
        return executeRequest(query, from, fromSums, lineGenerator);

    }

    private List<HistoLine> generateLinesForArticles(List result) {
        List<HistoLine> list = new ArrayList<>();
        for (HashMap<String, Object> map : (List<HashMap<String, Object>>)result) {
            long docId = GetterUtil.getLong(map.get(idDocKey));
            String date = (String) map.get(dateKey);
            String codeBarre = LMBCodeBarreIndex.getCodeBarreNumber( (String) map.get(codeBarreKey));
            // Quantity is read as a float and formatted by LMBNumberDisplay.
            String qty = LMBNumberDisplay.displayQte(GetterUtil.getFloat(map.get(qtyKey)));
            String lib = (String) map.get(libKey);
            BigDecimal amt = GetterUtil.getBigDecimal(map.get(amtKey));
            HistoLine l = new HistoLine(activity, searchType, codeBarre, qty, lib, LMBPriceDisplay.getDisplayablePriceWithDevise(amt), docType, docId, date);
            list.add(l);
        }
        return list;
    }

    /**
     * No summary FROM is passed, because VAT totals come from TvasResumeLineTask once the lines
     * are merged.
     */
    private List<HistoLine> executeTvaRequest() {
        String query = (getSelectQueryForTva());
        String from = getFromQueryForTVA();
        LineGenerator lineGenerator = new LineGenerator() {
            @Override
            public List<HistoLine> generateLine(List result) {
                return generateTvaLines(result);
            }
        };

        return executeRequest(query, from, null, lineGenerator);
    }

    /**
     * For each grouped content row, keeps the HT and VAT sums and the last VAT tax parsed from
     * detail_taxes, then merges in the global-discount documents.
     */
    private List<HistoLine> generateTvaLines(List result) {
        List<TVALine> lines = new ArrayList<>();

        for (HashMap<String, Object> map : (List<HashMap<String, Object>>)result) {
            JSONObject obj = new JSONObject(map);

            Long idDoc = GetterUtil.getLong(map.get(idDocKey));
            long docId = idDoc.longValue();
            BigDecimal amtTVA = GetterUtil.getBigDecimal(obj, sumTVA);
            BigDecimal amtHT = GetterUtil.getBigDecimal(obj, sumHT);

            String s = GetterUtil.getString(obj, detailsKey);

            // keeps the last VAT tax of the details
            LMBTaxe lastTaxe = null;
            // If the details list a non-VAT tax and then a 20 VAT tax, the 20 VAT tax is kept; a
            // later VAT tax replaces an earlier one.
            for (LMBTaxe taxe : LMBTaxe.fromString(s)) {
                if(taxe.isTva()){
                    lastTaxe = taxe;
                }
            }

            // Rows with no VAT tax or a zero rate are dropped.
            if(lastTaxe !=null && lastTaxe.getTvaValue().compareTo(BigDecimal.ZERO)!=0){
                lines.add(new TVALine(amtHT, amtTVA, lastTaxe, docType, docId));
            }
        }



        return generateTvaRemiseGlobaleLines(lines);
    }

    /**
     * Discount lines whose rate matches existing lines are added into those lines; unmatched lines
     * with a non-null, nonzero rate are appended; then the totals task and the display lines are
     * produced from the same list.
     */
    private List<HistoLine> generateTvaRemiseGlobaleLines(List<TVALine> lines){
        List<TVALine> remisesTvaLines = executeTvaGlobaleRequest();
        // A null result, which follows a JSON error, is treated like no discount lines.
        if(remisesTvaLines!=null && remisesTvaLines.size() >0){
            boolean alreadyExist;
            for (TVALine newTvaLine : remisesTvaLines) {
                alreadyExist = false;
                for (TVALine lineContent : lines) {
                    if(newTvaLine.tva != null && lineContent.tva.isSameAs(newTvaLine.tva)){
                        lineContent.sum = lineContent.sum.add(newTvaLine.sum);
                        lineContent.baseHt = lineContent.baseHt.add(newTvaLine.baseHt);
                        alreadyExist = true;
                    }
                }
                if(!alreadyExist){
                    if(newTvaLine.tva !=null && newTvaLine.tva.getTvaValue().compareTo(BigDecimal.ZERO)!=0){
                        lines.add(newTvaLine);
                    }
                }
            }
        }

        // generateTvaHistoLines copies the first line of each rate before adding to it, so the
        // list this task reads is not modified afterwards.
        TvasResumeLineTask getResumeLinesTask = new TvasResumeLineTask(lines, queryListener);
        getResumeLinesTask.execute();

        return generateTvaHistoLines(lines);
    }

    /**
     * Returns null when the detail_taxes JSON cannot be read.
     */
    private List<TVALine> executeTvaGlobaleRequest(){
        String query = getQueryTvaRemiseLines();
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(query);

        try {
            return generateTvaRemisesLines(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads detail_taxes from documents whose codec_remise_globale is not "[]". It uses the date
     * filter, the seller and the cancelled status, with no reference condition.
     */
    private String getQueryTvaRemiseLines(){
        // This DateFilter gets no time flag, unlike generateWhereClause.
        DateFilter filter = new DateFilter(DOC_TABLE, dateKey, from, to);
        filter.setColName(dateCol);
        String whereFilter = filter.generateSqlitePart();

        String where = " WHERE " + DOC_TABLE + dot + "codec_remise_globale" + " != " + DatabaseUtils.sqlEscapeString("[]") +
                " AND " + whereFilter;
        if (idVendeur > 0) {
            where += " AND " + DOC_TABLE + dot + "id_vendeur" + " = " + idVendeur;
        }
        where += " AND " + DOC_TABLE + dot + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString("annule");
        // No till condition applies to orders here, unlike the line-based VAT query.
        if(docType.isCommande()){
            where += " AND " + DOC_TABLE + dot + docType.getStatusesColName() + " != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.name());
        }

        return "SELECT " +
                DOC_TABLE + dot + "detail_taxes" +", "+
                DOC_TABLE + dot + docType.getKeyName() + asClause + idDocKey +
                " FROM " + DOC_TABLE +
                where;
    }

    /**
     * Each document's detail_taxes array is read as objects holding a rate, an HT base and a VAT
     * total, and these are merged per rate across all documents; for example, rate 20 with base 10
     * and VAT 2 plus rate 20 with base 5 and VAT 1 give base 15 and VAT 3.
     */
    private List<TVALine> generateTvaRemisesLines(List<HashMap<String, Object>> result) throws JSONException {
        List<TVALine> lines = new ArrayList<>();

        boolean alreadyExist = false;
        for (HashMap<String, Object> map : result) {
            JSONObject docRemiseGlobale = new JSONObject(map);
            JSONArray remisesGlobales = GetterUtil.getJsonArray(docRemiseGlobale, "detail_taxes");

            long docId = GetterUtil.getLong(map.get(idDocKey));

            for(int m = 0; m<remisesGlobales.length(); m++){
                JSONObject remiseGlobale = (JSONObject) remisesGlobales.get(m);
                BigDecimal amtTVA = LMBNumberDisplay.getValueOf(GetterUtil.getString(remiseGlobale, TVATotal));
                BigDecimal amtHT = LMBNumberDisplay.getValueOf(GetterUtil.getString(remiseGlobale, base_ht));

                // When the rate is not recognized, lastTaxe is null, it never matches, and the
                // entry becomes its own line, which the caller drops.
                LMBTaxe lastTaxe = LMBTaxe.getTVAFromTaux(GetterUtil.getString(remiseGlobale, tauxTVA));
                for (TVALine line : lines) {
                    if (lastTaxe != null && line.tva != null && line.tva.isSameAs(lastTaxe)) {
                        line.sum = line.sum.add(amtTVA);
                        line.baseHt = line.baseHt.add(amtHT);
                        alreadyExist = true;
                    }
                }
                // The flag is reset after each entry so that the next entry starts unmatched.
                if(!alreadyExist){
                    lines.add(new TVALine(amtHT, amtTVA, lastTaxe, docType, docId));
                } else {
                    alreadyExist = false;
                }
            }
        }
        return lines;
    }

    /**
     * Regroups by rate, adding each line into the first line with the same rate, then sorts by
     * ascending rate and formats the rate label and both amounts.
     */
    private List<HistoLine> generateTvaHistoLines(List<TVALine> lines){
        //Regroupement
        List<TVALine> tvaLines = new ArrayList<>();
        boolean alreadyExist;
        for (TVALine lineContent : lines) {
            alreadyExist = false;
            for (TVALine tvaLine : tvaLines) {
                if(tvaLine.tva.isSameAs(lineContent.tva)){
                    tvaLine.addLine(lineContent);
                    alreadyExist = true; break;
                }
            }
            if(!alreadyExist){
                // Copies instead of reusing the line, so addLine never changes the caller's list;
                // the displayed document is that of the first line of each rate.
                tvaLines.add(new TVALine(lineContent.baseHt, lineContent.sum, lineContent.tva, lineContent.doc, lineContent.idDoc));
            }
        }

        Collections.sort(tvaLines, new Comparator<TVALine>() {
            @Override
            public int compare(TVALine tvaLine, TVALine tvaLine2) {
                return tvaLine.tva.getTvaValue().compareTo(tvaLine2.tva.getTvaValue());
            }
        });

        List<HistoLine> histoLines = new ArrayList<>();
        for (TVALine tvaLine : tvaLines) {
            // Label is the VAT resource string, the rate and a percent sign.
            String tauxStr = CommonsCore.getResourceString(activity, R.string.tva)+" "+tvaLine.tva.getTvaValue() + "%";
            histoLines.add(new HistoLine(activity, SearchType.TVA, tauxStr, "", LMBPriceDisplay.getDisplayablePriceWithDevise(tvaLine.baseHt), LMBPriceDisplay.getDisplayablePriceWithDevise(tvaLine.sum), tvaLine.doc, tvaLine.idDoc, ""));
        }
        return histoLines;
    }

    /**
     * Combines the payment SELECT with the ticket FROM and filters by date only, newest first; the
     * same rows feed both the lines and the per-label totals task.
     */
    private List<HistoLine> executeReglementsRequest() {
        String query = getFromQueryForReglements() + getFromQueryForTicket();
        List<HashMap<String, Object>> resultList = QueryExecutor.rawSelect(query + " WHERE " + generateWhereClauseForReglements(from, to) + " ORDER BY date DESC");

        List<HistoLine> lines = generateLinesForReglements(resultList);

        ReglementsResumeLineTask getResumeLinesTask = new ReglementsResumeLineTask(queryListener);
        getResumeLinesTask.execute(resultList);

        return lines;
    }

    private String getFromQueryForReglements(){
        String query = "SELECT " + dateCol + asClause + "date" + coma + DOC_TABLE + "." + docType.getKeyName() + asClause + idDocKey + coma
                + "vendeurs.pseudo" + asClause +  vendeurKey + coma + DOC_TABLE + ".code_barre" + asClause + codeBarreKey;
        query += coma + DOC_TABLE + ".detail_reglements"+asClause + detailsKey;
        if(docType.isCommande()){
            query += coma + DOC_TABLE + ".ref_commande";
        }
        return query;
    }

    /**
     * Builds one line per payment entry; consecutive rows with the same document key form a run,
     * and only the first row of a run gets the seller.
     */
    private List<HistoLine> generateLinesForReglements(List<HashMap<String, Object>> resultList){
        List<HistoLine> lines = new ArrayList<>();
        List<HistoLine> tmpLines = new ArrayList<>();
        long previousDocId = -1;
        for (HashMap<String, Object> map : resultList) {
            long docId = GetterUtil.getLong(map.get(idDocKey));
            JSONArray details = GetterUtil.getJsonArray(map.get(detailsKey));
            String date = (String) map.get("date");
            String vendeur = ""; String codeBarre = "";
            // A document of id 7 paid in cash and by card gives two lines: the first shows seller
            // and barcode, and the second has a blank seller but the barcode again.
            if(docId != previousDocId){
                previousDocId = docId;
                lines.addAll(tmpLines);
                tmpLines = new ArrayList<>();
                vendeur = GetterUtil.getString(map, vendeurKey);
                codeBarre = LMBCodeBarreIndex.getCodeBarreNumber((String) map.get(codeBarreKey));
                if(map.containsKey("ref_commande")){
                    codeBarre = (LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(map, "ref_commande")));
                }
            }
            for(int i = 0; i<details.length(); i++){
                try {
                    Reglement reglement = Reglement.fromJSON(details.getJSONObject(i));
                    String caisseref = "N/A";
                    // Drawer reference is looked up only for payment types that need a drawer; all
                    // others show "N/A".
                    if(reglement.getReglementType().needDrawer()){
                        caisseref = TerminalCaisseHolder.getInstance().getTiroirCaisseRefById(reglement.getIdTiroirCaisse());
                    }
                    String devise = LMBPriceDisplay.getMontantDevise(reglement.getDevise(), reglement.getAmountDevise(), reglement.getAmount());
                    String libelle = reglement.getLibelle();
                    tmpLines.add(new HistoLine(activity,searchType, vendeur, codeBarre, caisseref, libelle, devise, docType, docId, date));
                    vendeur = ""; codeBarre = LMBCodeBarreIndex.getCodeBarreNumber((String) map.get(codeBarreKey));
                    if(map.containsKey("ref_commande")){
                        codeBarre = (LMBCommande.getReferenceWithoutPrefix(GetterUtil.getString(map, "ref_commande")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        lines.addAll(tmpLines);

        return lines;
    }

    public SearchType getSearchType() {
        return searchType;
    }


    /**
     * Each search type carries a string resource id, which getName resolves for display.
     */
    public enum SearchType {
        TICKETS(R.string.search_by_tickets),
        COMMANDES(R.string.search_by_commandes),
        BLC(R.string.search_by_blc),
        ARTICLES(R.string.search_by_articles),
        REGLEMENTS(R.string.search_by_reglement),
        TVA(R.string.search_by_tva);

        int searchName = 0;

        SearchType(int searchName) {
            this.searchName = searchName;
        }

        public String getName(Context activity) {
            return CommonsCore.getResourceString(activity, searchName);
        }
    }

    /**
     * onListLoaded receives the final list; onResumeLoaded receives summary pairs from a separate
     * task; onProgress comes only from the payment totals task.
     */
    public interface OnQueryManagerListener {
        void onListLoaded(List<HistoLine> list);

        void onProgress(int loaded, int size);

        void onPreExecute();

        void onResumeLoaded(List<Pair<String, BigDecimal>> resumeLines);
    }

    /**
     * Shared base of the summary tasks: the result must be a list of label and amount pairs, and a
     * null result or listener sends nothing.
     */
    private static abstract class GetResumeLinesTask extends AsyncTask<Object, Integer, Object> {

        private OnQueryManagerListener queryListener;
        DateUtils.TimeEstimator estimator = new DateUtils.TimeEstimator();

        public GetResumeLinesTask(OnQueryManagerListener queryListener) {
            this.queryListener = queryListener;
        }
        @Override
        protected void onPreExecute() {
            estimator.start();
        }
        @Override
        protected void onPostExecute(Object o) {
            if(o!=null && queryListener !=null) {
                queryListener.onResumeLoaded((List<Pair<String, BigDecimal>>) o);
            }
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (queryListener == null) {
                return;
            }
            // Once time() exceeds 2000, the first update fixes an estimate from loaded and size;
            // updates are forwarded only while that estimate exceeds 5000.
            if (estimator.time() > 2000) {
                if(estimator.estimated()==-1) {
                    estimator.estimate(values[0], values[1]);
                }

                long esti = estimator.estimated();
                if (esti > 5000) {
                    queryListener.onProgress(values[0], values[1]);
                }
            }
        }
    }

    /**
     * Overrides doInBackground entirely, so it uses only the base progress and delivery behaviour;
     * objects[0] must be a FROM string.
     */
    private class SumsResumeLineTask extends ReglementsResumeLineTask{

        public SumsResumeLineTask(OnQueryManagerListener queryListener) {
            super(queryListener);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String colName = getColNameForResume();
            String query = (String)objects[0];
            // The WHERE is built when the task runs, without grouping, from the fields and current
            // withTime.
            query = query + generateWhereClause(from, to, false);
            double ttc = QueryExecutor.getSum( colName + ".montant_ttc", query);
            double ht = QueryExecutor.getSum(colName+".montant_ht", query);
            List<Pair<String, BigDecimal>> resume = new ArrayList<>();
            // new BigDecimal(double) keeps the exact binary expansion of each sum.
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.amt_ttc) + " :", new BigDecimal(ttc)));
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.amt_ht) + " :", new BigDecimal(ht)));

            return resume;
        }
    }
    /**
     * Sums payment amounts per label over every row's detail_reglements; for example, two "Cash"
     * entries of 10 and 5.50 give one pair of 15.50.
     */
    private class ReglementsResumeLineTask extends GetResumeLinesTask{

        public ReglementsResumeLineTask(OnQueryManagerListener queryListener) {
            super(queryListener);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) objects[0];
            HashMap<String, BigDecimal> reglementsSums = new HashMap<>();
            int pos = 0;
            for (HashMap<String, Object> map : list) {
                // Progress counts rows before each is processed, so the last update is size - 1 of
                // size.
                publishProgress(pos++, list.size());
                JSONArray details = GetterUtil.getJsonArray(map.get(detailsKey));
                for(int i = 0; i<details.length(); i++){
                    try {
                        Reglement reglement = Reglement.fromJSON(details.getJSONObject(i));
                        String label = reglement.getLibelle();
                        if(reglementsSums.containsKey(label)){
                            reglementsSums.put(label, reglement.getAmount().add(reglementsSums.get(label)));
                        } else {
                            reglementsSums.put(label, reglement.getAmount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            List<Pair<String, BigDecimal>> resume = new ArrayList<>();
            // Pair order follows HashMap iteration and is not sorted.
            for (Map.Entry<String, BigDecimal> entry : reglementsSums.entrySet()) {
                String label = entry.getKey();
                BigDecimal amount = entry.getValue();
                resume.add(new Pair<>(label, amount));
            }
            return resume;
        }
    }
    /**
     * Totals the HT bases and VAT amounts of all merged lines; regrouping by rate later does not
     * change these totals.
     */
    private class TvasResumeLineTask extends GetResumeLinesTask{

        List<TVALine> lines;
        TvasResumeLineTask(List<TVALine> lines, OnQueryManagerListener queryListener){
            super(queryListener);
            this.lines = lines;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            BigDecimal totalHt = new BigDecimal(0);
            BigDecimal totalTva = new BigDecimal(0);
            for(TVALine line : this.lines){
                totalHt = totalHt.add(line.baseHt);
                totalTva = totalTva.add(line.sum);
            }
            List<Pair<String, BigDecimal>> resume = new ArrayList<>();
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.sum_base_ht), totalHt));
            resume.add(new Pair<>(CommonsCore.getResourceString(activity, R.string.sum_tva), totalTva));

            return resume;
        }
    }

    /**
     * Converts raw query rows into display lines, so executeRequest can share the query and
     * summary steps across search types.
     */
    private interface LineGenerator{
        List<HistoLine> generateLine(List result);
    }

    /**
     * Mutable per-rate accumulator: baseHt is the HT base, sum the VAT amount, and doc with idDoc
     * name the first contributing document.
     */
    private class TVALine{
        BigDecimal baseHt;
        BigDecimal sum;
        LMBTaxe tva;
        Long idDoc;
        LMDocument doc;

        private TVALine(BigDecimal baseHt, BigDecimal sum, LMBTaxe tva, LMDocument doc, Long idDoc) {
            this.baseHt = baseHt;
            this.sum = sum;
            this.tva = tva;
            this.doc = doc;
            this.idDoc = idDoc;
        }

        /**
         * Adds both the HT base and the VAT amount of the other line; the other line is left
         * unchanged.
         */
        private void addLine(TVALine other){
            this.baseHt = baseHt.add(other.baseHt);
            this.sum = sum.add(other.sum);
        }
    }
}
