/*
 * Provides the shared base for supplier documents: a typed list of lines keyed by article, plus
 * supplier, seller and creation date held both as objects and as ids or formatted strings in the
 * row data. Subclasses supply table and column names and the line-adding rules, while the base
 * finds lines by article id, removes them with their rows, and builds the displayed status. Static
 * helpers keep the order-to-receipt link table and push received quantities from a receipt into an
 * order's content row. Parcel writing and reading must keep the same field order.
 */
package fr.zalritia.core.model.docFournisseur;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBMetaModelWithContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithRef;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMDocFournisseur<T extends LMDocFournisseurLine> extends LMBMetaModelWithContent implements WithRef {

    /**
     * Status values stored in the column named by getStatutColName; subclasses add their own.
     */
    public static class DocFournisseurState {
        public static final String EN_SAISIE = "ensaisie";
        public static final String BROUILLON = "brouillon";
        public static final String ANNULEE = "annulee";
    }

    /**
     * Table linking an order id to a receipt id, one row per pair with the date of linking.
     */
    public static class LiaisonsDocFournisseur {
        static final String SQL_TABLE = "liaison_achats_cdf_brf";

        static final String PRIMARY = "id_liaison";
        static final String ID_CDF = "id_cdf";
        static final String ID_BRF = "id_brf";
        static final String DATE = "date";
    }

    @Override
    public abstract String getNicePrefix();

    protected LMBVendeur vendeur;
    protected LMBFournisseur fournisseur;
    protected Date dateCreation;

    public static final String REF_LMB = "ref_lmb";
    //Propriétés REF_EXTERNE1 dans la base
    public static final String REF_EXTERNE = "ref_externe1";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String ID_FOURNISSEUR = "id_fournisseur";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_VALIDATION = "date_validation";
    public static final String CONTENU = "contenu";
    public static final String NOTE = "note";
    public static final String LIB = "lib";

    @Override
    public void onDeleted() {
        // Deletes link rows whose column named like this document's key equals its key value; for
        // a receipt that is the id_brf column.
        DatabaseMaster.getInstance().delete(LiaisonsDocFournisseur.SQL_TABLE,  getKeyName()+" = "+getKeyValue());
    }

    public LMDocFournisseur() {
        this(LMBFournisseur.FOURNISSEUR_HOLDER);
    }

    /**
     * Defaults the seller to the current one from VendeurHolder, and the next constructor defaults
     * the creation date to now.
     */
    public LMDocFournisseur(LMBFournisseur fournisseur) {
        this(fournisseur, VendeurHolder.getInstance().getCurrent());
    }

    public LMDocFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        this(fournisseur, vendeur, Calendar.getInstance().getTime());
    }

    /**
     * Each reference is kept twice, as a field and as its id or request-formatted date in the row
     * data, so both must be set together, as the setters below do.
     */
    public LMDocFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur, Date dateCreation) {
        this.fournisseur = fournisseur;
        setData(ID_FOURNISSEUR, fournisseur.getKeyValue());

        this.vendeur = vendeur;
        setData(ID_VENDEUR, vendeur.getKeyValue());

        this.dateCreation = dateCreation;
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(dateCreation));
    }

    public LMBVendeur getVendeur() {
        return vendeur;
    }

    public void setVendeur(LMBVendeur vendeur) {
        this.vendeur = vendeur;
        setData(ID_VENDEUR, vendeur.getKeyValue());
    }

    public long getIdFournisseur(){
        return getDataAsLong(ID_FOURNISSEUR);
    }

    public LMBFournisseur getFournisseur() {
        // A supplier object with a negative key is replaced on first access by the one loaded for
        // the stored supplier id.
        if(fournisseur != null && fournisseur.getKeyValue() < 0) {
            fournisseur = UIFront.getById(new LMBSimpleSelectById<>(LMBFournisseur.class, getIdFournisseur()));
        }
        return fournisseur;
    }

    public void setFournisseur(LMBFournisseur fournisseur) {
        this.fournisseur = fournisseur;
        setData(ID_FOURNISSEUR, fournisseur.getKeyValue());
    }

    public Date getDateValidation() {
        try {
            // An unparsable validation date yields the current time instead of an error.
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_VALIDATION));
        } catch (ParseException e) {
            return new Date();
        }
    }

    protected void setDateValidation(Date dateValidation) {
        setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(dateValidation));
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    protected void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(dateCreation));
    }

    abstract public String getStatutColName();

    public String getStatut() {
        return getDataAsString(getStatutColName());
    }

    public void setLib(String lib) {
        setData(LIB, lib);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public void setNote(String note) {
        setData(NOTE, note);
    }

    public String getNote() {
        return getDataAsString(NOTE);
    }

    public void setBrouillon() {
        setData(getStatutColName(), DocFournisseurState.BROUILLON);
    }

    public boolean isBrouillon() {
        return getStatut().matches(DocFournisseurState.BROUILLON);
    }

    public void setEnSaisie() {
        setData(getStatutColName(), DocFournisseurState.EN_SAISIE);
    }

    public boolean isEnSaisie() {
        return getStatut().matches(DocFournisseurState.EN_SAISIE);
    }

    public void setAnnulee() {
        setData(getStatutColName(), DocFournisseurState.ANNULEE);
    }

    public boolean isAnnulee() {
        return getStatut().matches(DocFournisseurState.ANNULEE);
    }

    public List<T> getDocFournisseurListe() {
        return getContentList();
    }

    /**
     * Linear scan comparing the article's key with each line's idArticle; returns the first match
     * or -1, so one line per article is assumed.
     */
    public int indexOf(LMBArticle article) {
        List<T> items = getContentList();
        for (int i = 0; i < items.size(); i++) {
            if (article.getKeyValue() == items.get(i).idArticle) {
                return i;
            }
        }
        return -1;
    }

    @Override
    abstract public String getContentTableName();

    abstract public String getContentKeyName();

    @Override
    public abstract String getRefColName();

    @Override
    public ContentValues getContentValues() {
        // The ref column is rewritten from getNiceId on every conversion to values, overriding any
        // ref set through setRef.
        setData(getRefColName(), getNiceId());
        return super.getContentValues();
    }

    @Override
    public void setRef(String ref) {
        setData(getRefColName(), ref);
    }

    public String getNiceId(){
        return generateNiceId(this, getKeyValue());
    }

    public abstract boolean addDocFournisseurLine(LMBArticle a);

    public abstract boolean addDocFournisseurLine(T line);

    public int indexOf(T line) {
        return indexOf(line.getArticle());
    }

    public boolean contains(LMBArticle article) {
        return indexOf(article) >= 0;
    }

    public boolean contains(T line) {
        return contains(line.getArticle());
    }

    /**
     * Each line passes through addDocFournisseurLine, so subclass merging and database writes
     * apply; setListeDocFournisseur replaces the list without them.
     */
    public void addListeDocFournisseurLine(List<T> list) {
        for (T line : list) {
            addDocFournisseurLine(line);
        }
    }

    public void setListeDocFournisseur(List<T> list) {
        setContentList(list);
    }

    public LMDocFournisseurLine removeArticle(LMDocFournisseurLine dfLine) {
        return removeArticle(dfLine.getArticle());
    }

    public LMDocFournisseurLine removeArticle(LMBArticle article) {
        // Removes the line from the list, then deletes its row; returns that line, or null when no
        // line has this article.
        int idx = indexOf(article);
        if (idx >= 0) {
            LMDocFournisseurLine line = ((LMDocFournisseurLine) getLine(idx));
            removeLine((T) line);
            line.deleteRowInDatabase();
            return line;
        }
        return null;
    }

    public void delete() {
        // Only draft documents are deleted, and the delete event is sent before the row is
        // removed.
        if (isBrouillon()) {
            send(LMBEvent.Type.DELETE);
            QueryExecutor.delete(this);
        }
    }

    public String getDisplayableStatut() {
        if (isAnnulee()) {
            return CommonsCore.getResourceString(R.string.doc_state_cancel);
        } else if (isEnSaisie()) {
            return CommonsCore.getResourceString(R.string.doc_state_in_progress);
        } else if (isBrouillon()) {
            return CommonsCore.getResourceString(R.string.doc_state_brouillon);
        } else {
            // A status matching none of the known values is shown as its raw stored text.
            return getDataAsString(getStatutColName());
        }
    }

    public String getRef() {
        return getDataAsString(getRefColName());
    }

    public static void addLiaisonIfDontExist(long idCdf, long idBrf) {
        // Counts rows for this exact order and receipt pair and inserts only when there are none.
        long contains = QueryExecutor.getCountOf(
                LiaisonsDocFournisseur.SQL_TABLE,
                LiaisonsDocFournisseur.ID_CDF+" = "+idCdf+" AND "+LiaisonsDocFournisseur.ID_BRF+" = "+idBrf
        );
        if(contains == 0){
            insertLiaison(ProfileHolder.getInstance().getActiveProfile(), idCdf, idBrf);
        }
    }

    private static void insertLiaison(RoverCashProfile activeProfile, long idCdf, long idBrf) {
        // The link date is the current time in the request format.
        String todaySql = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());

        ContentValues cv = new ContentValues(3);
        cv.put(LiaisonsDocFournisseur.ID_CDF, idCdf);
        cv.put(LiaisonsDocFournisseur.ID_BRF, idBrf);
        cv.put(LiaisonsDocFournisseur.DATE, todaySql);

        DatabaseMaster.getInstance().insert(LiaisonsDocFournisseur.SQL_TABLE, null, cv);
    }

    /*
 *****************************************************************************************************************
 *                                                  PARCELABLE
 *****************************************************************************************************************
 */
    public static final Parcelable.Creator<LMDocFournisseur> CREATOR = new Parcelable.Creator<LMDocFournisseur>() {
        @Override
        public LMDocFournisseur createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public LMDocFournisseur[] newArray(int size) {
            return new LMDocFournisseur[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(vendeur, flags);
        dest.writeParcelable(fournisseur, flags);

        // -1 marks a missing creation date; the Parcel constructor turns it back into the current
        // time.
        dest.writeLong(dateCreation != null ? dateCreation.getTime() : -1);
    }

    protected LMDocFournisseur(Parcel in) {
        // Reads in the order writeToParcel writes: parent data, seller, supplier, then creation
        // time.
        super(in);
        vendeur = in.readParcelable(LMBVendeur.class.getClassLoader());
        fournisseur = in.readParcelable(LMBFournisseur.class.getClassLoader());

        long dateCrLong = in.readLong();
        this.dateCreation = dateCrLong == -1 ? new Date() : new Date(dateCrLong);
    }

    /**
     * Reads the order content row for this order and article, ensures the order and receipt link
     * exists, and appends an entry with the receipt id and quantity to that row's detail_reception
     * array, starting a new array if the stored text doesn't parse. In update mode qte_recue also
     * becomes stored plus qteRelated, e.g. 4 plus 3 gives 7. Returns false when no row matches,
     * after the link has been added.
     */
    public static boolean manageRelatedCmd(long idCdf, long idBrf, long idArticle, BigDecimal qteRelated, boolean updateMode){
        /* Transmition des informations de reception a la commande. */
        String where = "id_cdf = "+idCdf+" AND id_article = "+idArticle;
        List<HashMap<String, Object>> cdfLine = QueryExecutor.rawSelect("SELECT qte_recue, detail_reception FROM achats_cdf_contenu WHERE "+where);
        addLiaisonIfDontExist(idCdf, idBrf);
        if(!cdfLine.isEmpty()){
            // The first result row is wrapped as JSON so GetterUtil can read its columns.
            JSONObject jo = new JSONObject(cdfLine.get(0));
            BigDecimal qteRecueFromCmd = GetterUtil.getBigDecimal(jo, "qte_recue");
            String detailReception = GetterUtil.getString(jo, "detail_reception");

            JSONArray jsonAr;
            try{jsonAr = new JSONArray(detailReception);}catch (JSONException e){ jsonAr = new JSONArray();};
            JSONObject receptionDetail = new JSONObject();
            try {
                receptionDetail.put(LMBCmdFournisseurLine.DetailImpactingRcp.idRcpF, idBrf);
                receptionDetail.put(LMBCmdFournisseurLine.DetailImpactingRcp.recue, qteRelated);
                jsonAr.put(receptionDetail);
            } catch (JSONException e) {
                e.printStackTrace();;
            }
            ContentValues cv;
            if(updateMode){
                cv = new ContentValues(2);
                cv.put("qte_recue", qteRelated.add(qteRecueFromCmd).toPlainString());
            }
            else {
                cv = new ContentValues(1);
            }
            cv.put("detail_reception", jsonAr.toString());
            DatabaseMaster.getInstance().update("achats_cdf_contenu", cv, where);
            return true;
        }
        return false;
    }
    /* Fin de la transmition des informations de reception a la commande. */
}
