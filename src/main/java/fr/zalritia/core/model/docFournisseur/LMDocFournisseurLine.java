/*
 * Abstract base for one line of a supplier document, holding ordered and received quantities, unit
 * price excluding tax, and a detail text. Subclasses bind it to a concrete table by supplying the
 * table, key, document-key, ordered-quantity and detail column names. A line is built from JSON,
 * from a parent document plus an article, or from a Parcel. The quantity and price setters write
 * the row at once through updateRowInDatabase. Deleting a line first removes links to source
 * orders that no other line of the same document uses, and then deletes the row.
 */
package fr.zalritia.core.model.docFournisseur;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class LMDocFournisseurLine<T extends LMDocFournisseur> extends LMBMetaContent
{
    public static final String ID_ARTICLE = "id_article";
    public static final String NUMERO_LIGNE = "numero_ligne";
    public static final String LIB_ARTICLE = "lib_article";
    public static final String QTE_RECUE = "qte_recue";
    public static final String PA_HT = "pa_ht";

    protected LMDocFournisseur docFournisseur;
    protected LMBArticle article;
	protected long id, idDocFournisseur, idArticle;
	protected BigDecimal qteCommandee;
    protected BigDecimal qteRecue;
	protected int numeroLine;
	protected String libArticle;
    protected BigDecimal paHt;
	protected String details;

    /**
     * The abstract column-name methods run here before subclass field initialisers, so overrides
     * that read subclass instance fields would see default values; the article is only a stub
     * holding the id and label read from the JSON.
     */
    public LMDocFournisseurLine(JSONObject json) {
        id = GetterUtil.getLong(json, getKeyName());
        idDocFournisseur = GetterUtil.getLong(json, getDocFournisseurKeyName());
        idArticle = GetterUtil.getLong(json, ID_ARTICLE);
        qteCommandee = GetterUtil.getBigDecimal(json, getQteCommandeColName());
        qteRecue = GetterUtil.getBigDecimal(json, QTE_RECUE);
        numeroLine = GetterUtil.getInt(json, NUMERO_LIGNE);
        libArticle = GetterUtil.getString(json, LIB_ARTICLE);
        paHt = GetterUtil.getBigDecimal(json, PA_HT);
        details = GetterUtil.getString(json, getDetailColName());
        article = new LMBArticle();
        article.setKeyValue(idArticle);
        article.setLibelle(libArticle);
    }

    /**
     * Quantities start at zero here, so a setter that saves at once always has values to write.
     */
    public LMDocFournisseurLine(T docFournisseur, LMBArticle article){
        this.docFournisseur = docFournisseur;
        this.article = article;
        // The ids are copied as primitives, so a later key change on the document or article does
        // not reach this line.
        this.idDocFournisseur = docFournisseur.getKeyValue();
        this.idArticle = article.getKeyValue();
        this.libArticle = article.getLibelle();
        this.paHt = article.getPaHT();
        this.qteCommandee = BigDecimal.ZERO;
        this.qteRecue = BigDecimal.ZERO;
        this.details = "";
    }

    /**
     * Price and quantities come from the caller, not from the article; numeroLine stays 0 and
     * details starts empty.
     */
    public LMDocFournisseurLine(T docFournisseur, LMBArticle article, BigDecimal paHt, BigDecimal qteCommandee, BigDecimal qteRecue){
        this.docFournisseur = docFournisseur;
        this.article = article;
        this.idDocFournisseur = docFournisseur.getKeyValue();
        this.idArticle = article.getKeyValue();
        this.qteCommandee = qteCommandee;
        this.qteRecue = qteRecue;
        this.libArticle = article.getLibelle();
        this.paHt = paHt;
        this.details = "";
    }

    public LMDocFournisseurLine(T docFournisseur, LMBArticle article, BigDecimal paHt, BigDecimal qteCommandee, BigDecimal qteRecue, int numeroLine, String details){
        this.docFournisseur = docFournisseur;
        this.article = article;
        this.idDocFournisseur = docFournisseur.getKeyValue();
        this.idArticle = article.getKeyValue();
        this.qteCommandee = qteCommandee;
        this.qteRecue = qteRecue;
        this.libArticle = article.getLibelle();
        this.numeroLine = numeroLine;
        this.paHt = paHt;
        this.details = details;
    }

	public long getIdDocFournisseur() {
		return idDocFournisseur;
	}

    /**
     * Sets only the local id; insertRowInDatabase relies on it to keep the generated row id for
     * later updates and deletes.
     */
    @Override
    public void setKeyValue(long id){
        this.id = id;
    }

    public BigDecimal getQteCommandee() {
        return qteCommandee;
    }

    /**
     * Each call writes the whole row, matched by id, so the line must already be inserted for the
     * change to be stored.
     */
    public void setQteCommandee(BigDecimal qteCommandee){
        this.qteCommandee = qteCommandee;
        updateRowInDatabase();
    }

    public BigDecimal getQteRecue() {
        return qteRecue;
    }

    /**
     * Example: 3 ordered plus 2 gives 5, set and persisted in one update; a null argument fails in
     * BigDecimal.add.
     */
    public void addQteCommandee(BigDecimal qte){
        setQteCommandee(getQteCommandee().add(qte));
    }

    public void addQteRecue(BigDecimal qte){
        setQteRecue(getQteRecue().add(qte));
    }

    public void setQteRecue(BigDecimal qteRecue) {
        this.qteRecue = qteRecue;
        updateRowInDatabase();
    }

    public void setPaHt(BigDecimal paHt){
        // Rounds to two decimals half up, e.g. 12.345 becomes 12.35 and 12.344 becomes 12.34; a
        // null price fails before anything is saved.
        this.paHt = paHt.setScale(2, BigDecimal.ROUND_HALF_UP);
        updateRowInDatabase();
    }

    public BigDecimal getPaHt() {
        return paHt;
    }

    /**
     * Looks the article up again by idArticle through UIFront instead of returning the stored
     * article field.
     */
    public LMBArticle getArticle(){
        return (LMBArticle) UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArticle));
    }

    public void doSaveOrUpdate(){
        // An id of zero or below means the row has never been inserted.
        if(id <= 0){
            insertRowInDatabase();
        } else {
            updateRowInDatabase();
        }
    }

    public String getDetails() {
        return details;
    }

    @Override
    public void updateRowInDatabase(){
        DatabaseMaster database = DatabaseMaster.getInstance();
        database.update(getTableName(), getContentValues(), getKeyName() + " = " + id);
    }

    @Override
    public void insertRowInDatabase(){
        DatabaseMaster database = DatabaseMaster.getInstance();
        // The value returned by insert becomes this line's id, so following updates and deletes
        // address the new row.
        setKeyValue(database.insert(getTableName(), null, getContentValues()));
    }

    @Override
    public void deleteRowInDatabase(){

        ProfileHolder.getInstance().getActiveProfile();

        //Récupération des commandes liées à cette ligne de réception
        List<Long> detailCmdSourceAsIDs = getRelatedsDocIds();

        long nbCorrespondance;

        for(Long idCdfRelated : detailCmdSourceAsIDs){

            //Vérification qu'elle ne soit pas en lien avec une autre ligne de cette reception.
            nbCorrespondance = QueryExecutor.getCountOf(getSqlTableName(), getDocFournisseurKeyName() + " = " + idDocFournisseur + " AND " + getDetailColName() +" like '%id_cmdF\":\""+idCdfRelated+"\"%'");
            if(nbCorrespondance == 1){
                DatabaseMaster.getInstance().delete("liaison_achats_cdf_brf", "id_cdf = " + idCdfRelated + " AND " + getDocFournisseurKeyName() + " = " + idDocFournisseur);
            }
        }

        // The row is removed only after the link check, because the count above depends on this
        // line still being present.
        DatabaseMaster.getInstance().delete(getTableName(), getKeyName() + " = " + id);
    }

    public abstract String getTableName();
    @Override
    public abstract String getKeyName();

    public abstract String getQteCommandeColName();
    public abstract String getDetailColName();

    @Override
    public Map<String,Object> getMapForPersistency() {
        Map<String, Object> values = getMap();
        values.put(getDocFournisseurKeyName(), idDocFournisseur);
        values.put(ID_ARTICLE, idArticle);
        values.put(LIB_ARTICLE, libArticle);
        values.put(QTE_RECUE, qteRecue);
        values.put(getQteCommandeColName(), qteCommandee);
        values.put(NUMERO_LIGNE, numeroLine);
        values.put(PA_HT, paHt);
        values.put(getDetailColName(), details);
        return values;
    }

    public abstract String getDocFournisseurKeyName();

    @Override
	public ContentValues getContentValues(){
		// Capacity 8 matches the eight columns put; toPlainString avoids exponent notation, e.g.
		// 1E+3 is stored as "1000", and a null quantity or price fails here.
		final ContentValues values = new ContentValues(8);
		values.put(getDocFournisseurKeyName(), idDocFournisseur);
		values.put(ID_ARTICLE, idArticle);
        values.put(LIB_ARTICLE, libArticle);
		values.put(QTE_RECUE, qteRecue.toPlainString());
		values.put(getQteCommandeColName(), qteCommandee.toPlainString());
		values.put(PA_HT, paHt.toPlainString());
		values.put(NUMERO_LIGNE, numeroLine);
        values.put(getDetailColName(), details);
		return values;
	}

    public String getLibArticle() {
        return libArticle;
    }

    public abstract T getDocFournisseurRelated();

    public abstract List<Long> getRelatedsDocIds();

    public static final Creator<LMDocFournisseurLine> CREATOR = new Creator<LMDocFournisseurLine>() {
        @Override
        public LMDocFournisseurLine createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public LMDocFournisseurLine[] newArray(int size) {
            return new LMDocFournisseurLine[size];
        }
    };

    /**
     * Keeps only elements that are lines, so [line, other, line] gives two entries; a null or
     * empty array gives an empty list.
     */
    static protected List<? extends LMDocFournisseurLine> parcelableArrayToDocFournisseurLineTypedList(Parcelable[] parcelables) {
        List<LMDocFournisseurLine> list;
        if (parcelables == null || parcelables.length == 0) {
            return new ArrayList<>(0);
        } else {
            list = new ArrayList<>(parcelables.length);
            for (int index = 0; index < parcelables.length; index++) {
                if (parcelables[index] instanceof LMDocFournisseurLine) {
                    list.add((LMDocFournisseurLine) parcelables[index]);
                }
            }
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.docFournisseur, flags);
        dest.writeParcelable(this.article, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.idDocFournisseur);
        dest.writeLong(this.idArticle);
        dest.writeSerializable(this.qteCommandee);
        dest.writeSerializable(this.qteRecue);
        dest.writeInt(this.numeroLine);
        dest.writeString(this.libArticle);
        dest.writeSerializable(this.paHt);
        dest.writeString(this.details);
    }

    /**
     * Reads fields in the same order as writeToParcel; the BigDecimal values come back through
     * Java serialization.
     */
    protected LMDocFournisseurLine(Parcel in) {
        super(in);
        this.docFournisseur = in.readParcelable(LMDocFournisseur.class.getClassLoader());
        this.article = in.readParcelable(LMBArticle.class.getClassLoader());
        this.id = in.readLong();
        this.idDocFournisseur = in.readLong();
        this.idArticle = in.readLong();
        this.qteCommandee = (BigDecimal) in.readSerializable();
        this.qteRecue = (BigDecimal) in.readSerializable();
        this.numeroLine = in.readInt();
        this.libArticle = in.readString();
        this.paHt = (BigDecimal) in.readSerializable();
        this.details = in.readString();
    }
}
