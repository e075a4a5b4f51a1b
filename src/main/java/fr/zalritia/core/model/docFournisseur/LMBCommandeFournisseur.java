/*
 * Models a supplier order document stored in the achats_cdf table, with its lines in
 * achats_cdf_contenu, on top of the generic supplier-document base class. Status setters write a
 * plain string into the cdf_statut column, and some of them also stamp a date. Adding a line first
 * checks that the line's supplier matches the order's, then refreshes the last-update date, then
 * either inserts a new line row or merges the quantity into an equal existing line. Static helpers
 * close an order once no unvalidated lines remain, and the query methods build raw SQL against the
 * content and articles tables. Parceling writes the base data and then the line array, and the
 * Parcel constructor reads them back in that same order.
 */
package fr.zalritia.core.model.docFournisseur;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBListeArticleLine;
import fr.zalritia.core.model.LMBListeArticles;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LMBCommandeFournisseur extends LMDocFournisseur<LMBCmdFournisseurLine> {

    /**
     * Status values are stored as raw strings in cdf_statut. The is... checks compare getStatut()
     * with String.matches, so each value acts as a regex pattern; for these plain lowercase words
     * that amounts to an exact match.
     */
    public static class StatutCdf extends DocFournisseurState{
        public static final String PREPAREE = "preparee";
        public static final String TRANSMISE = "transmise";
        public static final String ATTENTE_RECEPTION = "attente_reception";
        public static final String RECEPTION_PARTIELLE = "reception_partielle";
        public static final String RECEPTION_EN_COURS = "reception_en_cours";
        public static final String CLOTUREE = "cloturee";
    }

    /**
     * Column names used both by getDBModel and by the status and date setters below, so renaming
     * one changes the key under which the value is stored.
     */
    public static final String SQL_TABLE = "achats_cdf";
    public static final String PRIMARY = "id_cdf";
    public static final String REF = "ref_cdf";
    public static final String STATUT = "cdf_statut";
    public static final String DATE_LAST_MAJ = "date_last_maj";
    public static final String DATE_RECEPTION_PREV = "date_reception_prev";
    public static final String DATE_SEND_TO_SUPPLIER = "date_send_to_supplier";

    public static final String CONTENT_TABLE_NAME = "achats_cdf_contenu";
    public static final String CONTENT_KEY_NAME = "id_cdf_contenu";

    /**
     * Android uses this to rebuild orders from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<LMBCommandeFournisseur> CREATOR  = new Parcelable.Creator<LMBCommandeFournisseur>() {
        @Override
        public LMBCommandeFournisseur createFromParcel(Parcel parcel) {
            return new LMBCommandeFournisseur(parcel);
        }

        @Override
        public LMBCommandeFournisseur[] newArray(int size) {
            return new LMBCommandeFournisseur[size];
        }
    };

    /**
     * Reads the state in the same order that writeToParcel writes it: base fields first, then the
     * line array. Each line is only added in memory with addLine, so nothing is written to the
     * database here.
     */
    protected LMBCommandeFournisseur(Parcel parcel){
        super(parcel);
        Parcelable[] lines = parcel.readParcelableArray(LMBCmdFournisseurLine.class.getClassLoader());
        for(Parcelable line : lines){
            addLine((LMBCmdFournisseurLine) line);
        }
    }

    /**
     * The no-argument form uses the placeholder supplier LMBFournisseur.FOURNISSEUR_HOLDER.
     */
    public LMBCommandeFournisseur(){
        this(LMBFournisseur.FOURNISSEUR_HOLDER);
    }
    public LMBCommandeFournisseur(LMBFournisseur fournisseur) {
        super(fournisseur);
        // New orders start in the state set by setEnSaisie from the base class.
        setEnSaisie();
    }

    public LMBCommandeFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        super(fournisseur, vendeur);
        setEnSaisie();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///Les différents statuts possible d'une commande fournisseur
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setPreparee(){
        setData(STATUT, StatutCdf.PREPAREE);
    }
    public boolean isPreparee(){
        return getStatut().matches(StatutCdf.PREPAREE);
    }

    public void setTransmise(){
        // Transmitting records the current time as the send date before the status switches.
        setDateOfSending(Calendar.getInstance().getTime());
        setData(STATUT, StatutCdf.TRANSMISE);
    }
    public boolean isTransmise() {
        return getStatut().matches(StatutCdf.TRANSMISE);
    }

    public void setAttenteReception(){
        setData(STATUT, StatutCdf.ATTENTE_RECEPTION);
    }
    public boolean isAttenteReception(){
        return getStatut().matches(StatutCdf.ATTENTE_RECEPTION);
    }

    public void setReceptionEnCours(){
        setData(STATUT, StatutCdf.RECEPTION_EN_COURS);
    }
    public boolean isReceptionEnCours(){
        return getStatut().matches(StatutCdf.RECEPTION_EN_COURS);
    }

    public void setReceptionPartielle(){
        setData(STATUT, StatutCdf.RECEPTION_PARTIELLE);
    }
    public boolean isReceptionPartielle(){
        return getStatut().matches(StatutCdf.RECEPTION_PARTIELLE);
    }

    public void setCloturee(){
        setData(STATUT, StatutCdf.CLOTUREE);
        // Closing also stamps the validation date with the current time.
        setDateValidation(Calendar.getInstance().getTime());
    }
    public boolean isCloturee() {
        return getStatut().matches(StatutCdf.CLOTUREE);
    }

    /**
     * Only the prepared and transmitted states get a localized label; every other status returns
     * its raw stored string.
     */
    @Override
    public String getDisplayableStatut() {
        if (isPreparee()) {
            return CommonsCore.getResourceString(R.string.doc_state_ready);
        }  else if(isTransmise()){
            return CommonsCore.getResourceString(R.string.doc_state_transmis);
        } else {
            return getDataAsString(STATUT);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///Gestion des articles présent dans la commande
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean addDocFournisseurLine(LMBCmdFournisseurLine docFournisseurLine) {
        //On vérifie que la ligne est liée au même fournisseur que la commande
        if(docFournisseurLine.getDocFournisseurRelated().getIdFournisseur() != getIdFournisseur()){
            // A line tied to another supplier is refused before anything changes, and this is the
            // only case that returns false.
            return false;
        }

        boolean success = false;
        //On regarde si la ligne n'était pas déjà présente
        int occ = indexOf(docFournisseurLine);
        // The last-update date is refreshed for every accepted line, whether it is new or merged.
        // Which line counts as already present is decided by indexOf on the content list.
        updateDateOfLastmAJ();
        // With no equal line, the line joins the in-memory list and gets its own row. Otherwise
        // the incoming line is not stored: its ordered quantity is added to the existing line, so
        // 3 ordered plus 2 added gives 5, and only that existing row is updated.
        if(occ<0){
            addLine(docFournisseurLine);
            docFournisseurLine.insertRowInDatabase();
            success = true;
        } else {
            LMBCmdFournisseurLine occLine = (LMBCmdFournisseurLine) getLine(occ);
            occLine.addQteCommandee(docFournisseurLine.getQteCommandee());
            occLine.updateRowInDatabase();
            success = true;
        }
        return success;
    }

    @Override
    public boolean addDocFournisseurLine(LMBArticle article){
        return addDocFournisseurLine(new LMBCmdFournisseurLine(this, article));
    }
    public boolean addDocFournisseurLine(LMBArticle article, BigDecimal qte){
        return addDocFournisseurLine(new LMBCmdFournisseurLine(this, article, qte));
    }

    public void addListeArticle(LMBListeArticles listeArticle){
        // Each article line goes through the normal add path. Repeated articles therefore merge
        // their quantities, and articles whose line belongs to another supplier are skipped
        // without notice.
        for(LMBListeArticleLine articleLine : listeArticle.getContentList()){
            addDocFournisseurLine(articleLine.getArticle(), articleLine.getQte());
        }
    }

    public void updateDateOfLastmAJ(){
        // Dates are stored as strings in the request format, and getDateLastMaj parses them back
        // with the same formatter.
        setData(DATE_LAST_MAJ, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
    }
    public Date getDateLastMaj(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_LAST_MAJ));
        } catch (ParseException pe) {
            // When the stored value cannot be parsed, the current time is returned instead of an
            // error, so a missing date reads as "now".
            return Calendar.getInstance().getTime();
        }
    }

    public void setDateOfSending(Date date){
        setData(DATE_SEND_TO_SUPPLIER, LMBDateFormatters.getFormatterForRequest().format(date));
    }
    public Date getDateOfSending(){
        // The send date and the expected reception date are read back through GetterUtil.getDate
        // rather than through the request formatter used to write them.
        return GetterUtil.getDate(getDataAsString(DATE_SEND_TO_SUPPLIER));
    }

    public void setDateReceptionPrev(Date date){
        setData(DATE_RECEPTION_PREV, LMBDateFormatters.getFormatterForRequest().format(date));
    }
    public Date getDateReceptionPrev(){
        return GetterUtil.getDate(getDataAsString(DATE_RECEPTION_PREV));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///Implémentation des méthodes abstraites de LM BASE OBJ
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String[] getDBModel() {
        // Column names of the order row, including the three date columns written by the setters
        // above.
        return new String[]{PRIMARY, REF, "ref_lmb", "ref_externe1", "id_vendeur", "id_fournisseur", "date_creation", "date_validation", STATUT, "note", "lib", DATE_LAST_MAJ, DATE_RECEPTION_PREV, DATE_SEND_TO_SUPPLIER};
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
    public long getKeyValue() {
        return getDataAsLong(getKeyName());
    }

    @Override
    public String getNicePrefix() {
        return "CDF-";
    }

    @Override
    public int getIdRefType() {
        return 39;
    }

    @Override
    public String getRefColName() {
        return REF;
    }

    @Override
    public String getStatutColName() {
        return STATUT;
    }

    @Override
    public String getContentTableName() {
        return CONTENT_TABLE_NAME;
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        // Content rows become LMBCmdFournisseurLine objects, whether they come from JSON or from
        // the raw SQL row maps below.
        return new LMBCmdFournisseurLine(jsonObject);
    }

    @Override
    public String getContentKeyName() {
        // Returns the same literal as CONTENT_KEY_NAME.
        return "id_cdf_contenu";
    }

    public static boolean cmdCouldBeValidated(long idCmd){
        // An order can be closed only when the count of unvalidated lines for that id is exactly
        // zero.
        return DocFournisseurQuery.getNbUnvalidatedCmdLine(idCmd) == 0;
    }

    public static boolean validateIfAllCmdLinesAreDone(long idCmd){
        // The order is loaded by id and saved and sent in both branches. Only when it can be
        // closed is its status set to closed first; the return value tells whether that happened.
        LMBSimpleSelectById query = new LMBSimpleSelectById(LMBCommandeFournisseur.class, idCmd);
        LMBCommandeFournisseur cmdF = (LMBCommandeFournisseur) UIFront.getById(query);
        if(cmdCouldBeValidated(idCmd)){
            cmdF.setCloturee();
            cmdF.saveAndSend();
            return true;
        }
        cmdF.saveAndSend();
        return false;
    }

    public Double getNbArticlesCommandes(){
        // Sums qte_commandee over every content row carrying this order's id, which is
        // concatenated into the SQL as a number.
        return QueryExecutor.getSum(CONTENT_TABLE_NAME+".qte_commandee", "FROM "+CONTENT_TABLE_NAME +" WHERE "+CONTENT_TABLE_NAME+".id_cdf = "+getKeyValue() );
    }

    public Double getNbArticlesRecus(){
        // Same sum over qte_recue. Comparing the two gives progress, for example 10 ordered
        // against 4 received.
        return QueryExecutor.getSum(CONTENT_TABLE_NAME+".qte_recue", "FROM "+CONTENT_TABLE_NAME +" WHERE "+CONTENT_TABLE_NAME+".id_cdf = "+getKeyValue() );
    }

    public List<LMBCmdFournisseurLine> selectContentLinesWithArticlesFilter(String articleClause){
        loadMetaDatas();
        List<LMBCmdFournisseurLine> out = new ArrayList<>();

        // The base query keeps every content row whose id_cdf equals this order's key; getKeyName
        // returns id_cdf, which is also the foreign-key column of the content table.
        String select = "SELECT "+getContentTableName()+".* FROM "+getContentTableName() + " WHERE "+getKeyName()+" = "+getKeyValue();
        // A non-empty articleClause is inserted verbatim as SQL over the joined articles table,
        // keeping only content ids whose article matches it. An empty string keeps every line of
        // the order.
        if(!articleClause.isEmpty()){
            select += " AND " + CONTENT_TABLE_NAME + "." + getContentKeyName() +" IN ( SELECT "+getContentTableName() + "."+ getContentKeyName() + " FROM " + getContentTableName() + ", articles WHERE " +getContentTableName() + ".id_article = articles.id_article AND " + articleClause + " )";
        }
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(select);

        for(HashMap<String, Object> row : rows){
            // Each row map is wrapped in a JSONObject and turned into a line through
            // fromJsonObject.
            out.add((LMBCmdFournisseurLine) fromJsonObject(new JSONObject(row)));
        }

        return out;
    }

    public List<LMBCmdFournisseurLine> selectContentLinesWithBarcode(String barcode){
        List<LMBCmdFournisseurLine> out = new ArrayList<>();

        // Joins content, orders and articles, matching on code_barre1 with the barcode escaped by
        // sqlEscapeString. The condition does not include this order's id, so matching lines from
        // every order are returned.
        String select = "SELECT * FROM "+getContentTableName()+","+SQL_TABLE+",articles WHERE "+SQL_TABLE+".id_cdf = "+getContentTableName()+".id_cdf AND "+getContentTableName() + ".id_article = articles.id_article AND articles.code_barre1 = " + DatabaseUtils.sqlEscapeString(barcode);
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(select);

        for(HashMap<String, Object> row : rows){
            out.add((LMBCmdFournisseurLine) fromJsonObject(new JSONObject(row)));
        }

        return out;
    }

    public static String buildNomFournisseurSearchClause(String nomSearch){
        // The search is case-insensitive: both sides are uppercased and the term is wrapped in %
        // wildcards, so "dup" becomes '%DUP%'. A % or _ typed in the term still acts as a
        // wildcard.
        String search = "%" + nomSearch.toUpperCase() + "%";
        // The returned text is a condition on id_cdf, to be appended to a WHERE clause over
        // achats_cdf.
        return LMBCommandeFournisseur.PRIMARY + " IN ( SELECT " + LMBCommandeFournisseur.PRIMARY + " FROM " + LMBCommandeFournisseur.SQL_TABLE + ", fournisseurs WHERE " + LMBCommandeFournisseur.SQL_TABLE + ".id_fournisseur = fournisseurs.id_fournisseur AND UPPER(nom_complet) LIKE " + DatabaseUtils.sqlEscapeString(search) + " )";
    }

    @Override
    public String getEvtModelName() {
        return "commande_fournisseur";
    }

    ///Fin implem LM Base OBJ
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Lines are written after the base data as a typed array, in the order the Parcel
        // constructor reads them.
        parcel.writeParcelableArray((LMBCmdFournisseurLine[]) getContentList().toArray(new LMBCmdFournisseurLine[getContentList().size()]), flags);
    }
}
