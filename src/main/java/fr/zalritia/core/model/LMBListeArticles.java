/*
 * Models a named article list belonging to a vendor, stored in listes_articles with its lines in
 * listes_articles_contenu. Its fields live in the inherited data map; setLib, setVendeur and
 * setActif call save right away, while setBrouillon only changes the map. Adding an article goes
 * through indexOf: a new id creates and inserts a line, and an existing one has its quantity
 * increased. Removal and deletion act on both the in-memory content list and the database, and
 * delete only proceeds for drafts.
 */
package fr.zalritia.core.model;

import android.os.Parcel;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.articles.LMBArticle;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class LMBListeArticles extends LMBMetaModelWithContent<LMBListeArticleLine> {
    public static final String SQL_TABLE = "listes_articles";
    public static final String PRIMARY = "id_liste_article";
    public static final String LIB = "lib";
    public static final String DATE_CREATION = "date_creation";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ACTIF = "actif";
    public static final String STATUT = "statut";

    /**
     * Defaults to the current vendor held by VendeurHolder, a creation time of now in request
     * format, and active; LIB and STATUT are left unset.
     */
    public LMBListeArticles() {
        setData(ID_VENDEUR, VendeurHolder.getInstance().getCurrent().getKeyValue());
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(ACTIF, true);
    }

    public LMBListeArticles(String lib, LMBVendeur vendeur) {
        setData(LIB, lib);
        setData(ID_VENDEUR, vendeur.getKeyValue());
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(ACTIF, true);
    }

    @Override
    public String toString() {
        return getLib();
    }

    /**
     * Parses the stored date with the same request formatter used at construction; on a parse
     * failure it returns the current time instead of throwing.
     */
    public Date getCreationDate(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CREATION));
        } catch (ParseException e) {
            e.printStackTrace();
            return Calendar.getInstance().getTime();
        }
    }

    public void setLib(String lib) {
        setData(LIB, lib);
        save();
    }

    public void setVendeur(LMBVendeur vendeur){
        setData(ID_VENDEUR, vendeur.getKeyValue());
        save();
    }

    /**
     * matches treats BROUILLON as a regular expression, but since it holds only letters this
     * amounts to a whole-string comparison.
     */
    public boolean isBrouillon(){
        return getDataAsString(STATUT).matches(Statut.BROUILLON);
    }

    /**
     * Only updates the map and does not save, unlike the other setters; clearing stores an empty
     * string.
     */
    public void setBrouillon(boolean brouillon){
        setData(STATUT, brouillon ? Statut.BROUILLON : "");
    }

    public LMBVendeur getVendeur(){
        return (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, getDataAsLong(ID_VENDEUR)));
    }

    public boolean isActive(){
        return getDataAsBoolean(ACTIF);
    }

    public void archivate(){
        setActif(false);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setActif(boolean actif){
        setData(ACTIF, actif ? true : false);
        save();
    }

    /**
     * Non-draft lists are left untouched; for a draft the DELETE event is sent before the row is
     * removed.
     */
    public void delete(){
        if(isBrouillon()) {
            send(LMBEvent.Type.DELETE);
            QueryExecutor.delete(this);
        }
    }

    public void addArticle(LMBArticle article){
        // Adding without a quantity counts one unit.
        addArticle(article.getKeyValue(), BigDecimal.ONE);
    }

    public void addArticle(LMBArticle article, BigDecimal qte){
        addArticle(article.getKeyValue(), qte);
    }


    /**
     * Looks the article up among existing lines first, so this path keeps one line per article id;
     * e.g. adding id 7 with 2 and then with 3 yields a single line with quantity 5.
     */
    public void addArticle(long id, BigDecimal qte){
        int index;
        if((index = indexOf(id)) < 0){
            // The line takes this list's key, so the list needs its id before articles are added;
            // insertRowInDatabase then stores the new row id as the line's key.
            LMBListeArticleLine line = new LMBListeArticleLine(getKeyValue(), id, qte);
            addLine(line);
            line.insertRowInDatabase();
        }
        else{
            LMBListeArticleLine line = getLine(index);
            line.addQte(qte);
            line.updateRowInDatabase();
        }
    }

    /**
     * Removes only the first line whose article id matches, from memory and then from the table;
     * returns false when none matches.
     */
    public boolean removeArticle(LMBArticle article){
        for(LMBListeArticleLine line : getContentList()){
            if(line.getIdArticle() == article.getKeyValue()) {
                // The parent's removeLine is called directly because this class's override routes
                // back into removeArticle.
                super.removeLine(line);
                line.deleteRowInDatabase();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean removeLine(LMBListeArticleLine line){
        // Resolves the article from the line and removes by its id, so matching is on article id
        // rather than on the line object.
        return removeArticle(line.getArticle());
    }

    public boolean contains(LMBArticle article){
        return contains(article.getKeyValue());
    }

    public boolean contains(long idArticle){
        return indexOf(idArticle) >= 0;
    }

    /**
     * Linear scan of the content list returning the position of the first line with that article
     * id, or -1.
     */
    public int indexOf(long idArticle){
        List<LMBListeArticleLine> lines = getContentList();
        for(int i = 0; i<lines.size(); i++){
            LMBListeArticleLine line = lines.get(i);
            if(idArticle == line.getIdArticle())
                return i;
        }
        return -1;
    }

    //SQL
    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        // Columns of the list table only; line rows are described through getContentTableName.
        return new String[]{PRIMARY, LIB, DATE_CREATION, ID_VENDEUR, ACTIF, STATUT};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getContentTableName() {
        return LMBListeArticleLine.SQL_TABLE;
    }

    @Override
    public LMBListeArticleLine fromJsonObject(JSONObject a_csObj) {
        return new LMBListeArticleLine(a_csObj);
    }

    @Override
    public String getEvtModelName() {
        return "liste_article";
    }

    @Override
    public int getIdRefType() {
        return 38;
    }

    //Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appends the content lines as a Parcelable array after the fields written by the parent.
        dest.writeParcelableArray(getContentList().toArray(new LMBListeArticleLine[getContentList().size()]), flags);
    }

    protected LMBListeArticles(Parcel in) {
        super(in);
    }

    public static final Creator<LMBListeArticles> CREATOR = new Creator<LMBListeArticles>() {
        @Override
        public LMBListeArticles createFromParcel(Parcel in) {
            return new LMBListeArticles(in);
        }

        @Override
        public LMBListeArticles[] newArray(int size) {
            return new LMBListeArticles[size];
        }
    };



    /**
     * Holds the status values stored in the STATUT column.
     */
    private static class Statut{
        private static final String BROUILLON = "brouillon";
    }
}
