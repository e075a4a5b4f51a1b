/*
 * Models a preparation slip tied to one source document, an order (cdc) or a sale (tic), through
 * SOURCE_KEY and SOURCE_ID. The slip is stored as a row in bons_preparations, and its lines go in
 * bons_preparations_contenu. Lines arrive through addDocLineStdImpl or onLineAdded, and most
 * changes end in doSaveOrUpdate. The status moves through BDPStatus: updateForCorrection switches
 * to correction and flags the lines, and validateCorrection returns to send. For display, lines
 * are merged by getDocLinesWithQteCumulees and then rendered as HTML.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.document.LMDocument.DocTypes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LMBBonPreparation extends LMBAbstractDocument<LMBDocLineBdp> {

    /**
     * SOURCE_KEY holds the parent's DocTypes name and SOURCE_ID its key value; together they let
     * getRelatedDoc find the source again.
     */
    public static final String SOURCE_KEY = "source_key";
    public static final String SOURCE_ID = "source_id";

    /**
     * Unparcelling goes through the protected Parcel constructor, which hands all state to the
     * superclass.
     */
    public static final Parcelable.Creator<LMBBonPreparation> CREATOR = new Parcelable.Creator<LMBBonPreparation>() {
        @Override
        public LMBBonPreparation createFromParcel(Parcel in) {
            return new LMBBonPreparation(in);
        }

        @Override
        public LMBBonPreparation[] newArray(int size) {
            return new LMBBonPreparation[size];
        }
    };

    public static final String SQL_TABLE = "bons_preparations";
    public static final String DATE_CREATION = "date_creation";
    public static final String STATUT = "statut";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String UUID = "uuid";

    /**
     * Key column of the slip, also used to filter content rows in isCorrection.
     */
    public static final String PRIMARY = "id_bdp";

    public LMBBonPreparation(){
        super();
    }

    public LMBBonPreparation(LMDocument parent, int ordrePreparation){
        super();
        // The date is formatted with the request formatter so it can be stored as is. STATUT is
        // stored as the enum object here, which is why getStatus tries a cast before parsing.
        setData(DATE_CREATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        setData(STATUT, BDPStatus.send);
        setData(ORDRE_PREPARATION, ordrePreparation);
        setData(SOURCE_KEY, parent.getDocTypeString());
        setData(SOURCE_ID, parent.getKeyValue());
        setData(UUID, java.util.UUID.randomUUID().toString());
    }

    // Copie d'un bon existant avec un nouvel UUID
    public LMBBonPreparation(LMBBonPreparation bdpOrigine){
        super();
        // Only header fields are copied here; no content lines are taken from the original, and a
        // new UUID keeps the copy distinct.
        setData(DATE_CREATION, bdpOrigine.getData(DATE_CREATION));
        setData(STATUT, bdpOrigine.getStatus());
        setData(ORDRE_PREPARATION, bdpOrigine.getOrdrePreparation());
        setData(SOURCE_KEY, bdpOrigine.getData(SOURCE_KEY));
        setData(SOURCE_ID, bdpOrigine.getData(SOURCE_ID));
        setData(UUID, java.util.UUID.randomUUID().toString());
    }

    public boolean isFromCommande(){
        // matches() is a whole-string regex test; the name cdc has no regex metacharacters, so
        // this acts as an equality check.
        return getDataAsString(SOURCE_KEY).matches(LMDocument.DocTypes.cdc.name());
    }

    public int getOrdrePreparation() {
        return getDataAsInt(ORDRE_PREPARATION);
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        // The list holds at most one entry, the source document, and only when SOURCE_ID is
        // positive.
        List<LMBAbstractDocument> list = new ArrayList<>();
        if(hasRelatedDocs()){
            list.add(getRelatedDoc());
        }
        return list;
    }

    public BDPStatus getStatus(){
        try{
            // STATUT may be a BDPStatus object (set by the constructors) or its name as a string;
            // the cast is tried first, then valueOf, and null comes back if neither works.
            return (BDPStatus) getData(STATUT);
        } catch (Exception e) {
            try{
                return BDPStatus.valueOf(getDataAsString(STATUT));
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public LMDocument getRelatedDoc() {
        return getRelatedDoc(true);
    }


    public LMDocument getRelatedDoc(boolean frontLoading) {
        LMDocument relatedDoc = null;

        // valueOf throws if SOURCE_KEY is not a DocTypes name; only cdc and tic are resolved, and
        // any other type yields null.
        DocTypes sourceType = DocTypes.valueOf(getDataAsString(SOURCE_KEY));

        if (sourceType == DocTypes.cdc) {
            // The lookup is a where clause built from the stored SOURCE_ID, so the id must be a
            // plain number.
            relatedDoc = UIFront.get(ModelBridge.getInstance().getCommande(), "id_commande = " + getDataAsString(SOURCE_ID), frontLoading);
        } else if(sourceType == DocTypes.tic){
            String id = getDataAsString(SOURCE_ID);

            relatedDoc = UIFront.get(LMBVente.class, "id_vente = " + id, frontLoading);
        }

        return relatedDoc;
    }

    public List<LMBDocLineBdp> getDocLinesWithQteCumulees() {
        List<LMBDocLineBdp> source = getContentList();
        List<LMBDocLineBdp> doc = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {

            // Each content line is wrapped in a new line bound to SOURCE_ID before merging.
            LMBDocLineBdp nextLine = new LMBDocLineBdp(getDataAsLong(SOURCE_ID), source.get(i));

            // On cumule la quantité sur une ligne déjà ajoutée identique, si possible
            boolean trouveLaDedans = false;

            for (LMBDocLineBdp line : doc) {
                // A line merges into the first earlier line that isSameAsLazy and canConcatLine.
                // If a match cannot concatenate, the search goes on to later lines. For example,
                // A×1, A×2, B×1 gives A×3, B×1 when A can concatenate.
                if (nextLine.isSameAsLazy(line)) {
                    if (line.canConcatLine()) {
                        BigDecimal nextQte = line.getQteAPreparer().add(nextLine.getQteAPreparer());
                        line.setQteAPreparer(nextQte);
                        trouveLaDedans = true;
                        break;
                    }
                }
            }

            if (!trouveLaDedans) {
                doc.add(nextLine);
            }
        }

        return doc;
    }

    public Spanned getDisplayableLines(){
        return Html.fromHtml(getDisplayablesLinesString());
    }

    public String getDisplayablesLinesString(){
        String strBdp = "";

        for(LMBDocLineBdp line : getDocLinesWithQteCumulees()){
            strBdp += "<p>";
            // toPlainString avoids exponent notation, so 1E+1 is shown as 10.
            strBdp += line.getQteAPreparer().toPlainString();
            strBdp += " x ";
            strBdp += line.getLibWithM(getDataAsLong(SOURCE_ID), getDataAsString(SOURCE_KEY), true);
            strBdp += "</p>";

            List<String> lstIngredients = getAllValuesOf(line.getDocLineCaracs());

            if(!lstIngredients.isEmpty()) {
                strBdp += "<p>" + "<font color=\"#96969E\">";
                // With values [Tomate, Oignon], toString gives "[Tomate, Oignon]", which becomes
                // "Tomate -  Oignon"; HTML collapses the double space when rendered.
                strBdp += lstIngredients.toString().replace("[", "")
                        .replace("]", "")
                        .replace(",", " - ");
                strBdp += "</font>" + "</p>";
            }

        }

        return strBdp;
    }

    private List<String> getAllValuesOf(List<DocLineCarac> lstCaracs){
        // Flattens the values of every carac, keeping carac order.
        List<String> concat = new ArrayList<>();
            for(DocLineCarac carac : lstCaracs){
                concat.addAll(carac.getValues());
            }
        return concat;
    }

    @Override
    public boolean hasRelatedDocs() {
        // A SOURCE_ID of zero or below means the slip has no source.
        return getDataAsLong(SOURCE_ID) > 0;
    }

    @Override
    public boolean doSaveOrUpdate() {
        // After saving, a slip with a key that is still empty has its content rows deleted in SQL.
        // The method returns true in every case.
        save(true);
        if(getKeyValue() != -1 && isEmpty()){
            QueryExecutor.rawQuery("DELETE FROM " + getContentTableName() + " WHERE  " + getKeyName() + " = " + getKeyValue());
        }

        return true;
    }

    public boolean isCorrection() {
        // A slip counts as a correction when any of its content rows with the same preparation
        // order has a statut other than none.
        long correction = QueryExecutor.getCountOf("bons_preparations_contenu", "statut != '" + LMBDocLineBdp.BdpLineStatut.none + "' AND " + PRIMARY + " = " + getKeyValue() + " AND " + ORDRE_PREPARATION + " = " + getDataAsInt(ORDRE_PREPARATION));
        return correction > 0;
    }

    public void validateCorrection() {
        setData(STATUT, BDPStatus.send);
        doSaveOrUpdate();
    }

    public void updateForCorrection() {
        // Deleted lines are left untouched, and only the remaining ones are flagged as corrected
        // before the save.
        setData(STATUT, BDPStatus.correction);

        for(LMBDocLineBdp ligne : getContentList()){
            if(!ligne.isDeleted()){
                ligne.setCorrected();
            }
        }

        doSaveOrUpdate();
    }

    public void onLineAdded(LMDocument doc, LMBDocLineStandard line){
        // The new_line flag is written with direct SQL after the save. It reaches the new row and
        // every row whose parent_id_bdp_contenu points to it, so child lines are marked too.
        long id = addLineFrom(doc, line, line.getQteNbDecimales());

        doSaveOrUpdate();
        Log_Dev.vente.i(this.getClass(), "onLineAdded", "on flag new line");
        QueryExecutor.rawQuery("UPDATE " + getContentTableName()
                + " SET statut = '" + LMBDocLineBdp.BdpLineStatut.new_line.name()
                + "' WHERE id_bdp_contenu = " + id
                + " OR parent_id_bdp_contenu = " + id);
    }

    public void onLineRemoved(LMBDocLineStandard line) {
        // Only the first matching line is handled, because of the break.
        for(LMBDocLineBdp docLine : getContentList()){
            if(docLine.ifFrom(line)){
                docLine.onLineRemoved();
                break;
            }
        }
    }

    public void onQteUpdated(LMBDocLineStandard line) {
        for(LMBDocLineBdp docLine : getContentList()){
            if(docLine.ifFrom(line)){
                docLine.onQteUpdated(line);
                break;
            }
        }
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.bdp.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.BON_PREPARATION;
    }

    @Override
    public long addDocLineStdImpl(LMBDocLineBdp docLine, final OnResultAddDocLine onResultAddDocLine) {
        // A null callback is replaced by an empty default, so the checks below can call it without
        // null tests.
        OnResultAddDocLine callToUse = onResultAddDocLine != null ? onResultAddDocLine : new OnResultAddDocLine("LMBBonPreparation - addDocLineStdImpl") {};

        // Each rejection reports through the callback and returns -1. The checks run in order:
        // parent article, must-be-edited, duplicate, menu, options.
        if (docLine.getArticle().isParent()) {
            callToUse.NOT_ADDED_PARENT_ARTICLE();
            return -1;
        }

        if (docLine.getArticle().isMustBeEdited()) {
            callToUse.NOT_ADDED_MUST_BE_EDITED(docLine.getArticle());
            return -1;
        }

        if (containsSameDocLine(docLine)) {
            // A duplicate is allowed only when the full article loads and has a composition id or
            // options; otherwise it is a conflict.
            if(docLine.loadFullArticle() == null
            || (docLine.getArticle().getIdArticleComposition() <= 0 && docLine.getArticle().getLstOptions().size() <= 0)) {
                callToUse.NOT_ADDED_CONFLICT();
                return -1;
            }
        }

        ArticleComposition composition = (ArticleComposition) UIFront.getById(ArticleComposition.class, docLine.getArticle().getIdArticleComposition());

        // For a menu, the callback decides, and a false return rejects the line.
        if(composition != null && composition.isMenu() && !callToUse.NOT_ADDED_IS_MENU(docLine)){
            return -1;
        }

        // && binds tighter than ||, so this reads (composition exists and is a component) or the
        // article has options.
        if (composition != null && composition.isComposant()
                || docLine.getArticle().getLstOptions().size() > 0) {
            if (!callToUse.ADDED_HAS_OPTIONS(docLine)) {
                return -1;
            }
        }
        // The line is added only after every check passes. The serial prompt, the save and the
        // ADDED callback then follow in that order.
        addLine(docLine);

        if(docLine.getArticle().haveGestionSN()){
            callToUse.ASK_SERIAL(docLine);
        }

        doSaveOrUpdate();

        callToUse.ADDED(docLine);
        return docLine.getKeyValue();
    }

    @Override
    LMBDocLineBdp createLineFrom(LMBDocLineWithCarac line, BigDecimal qte, int sens) {
        // An order line supplies its own preparation order; any other line falls back to the
        // article's default.
        int ordre = 0;
        if(line instanceof LMBDocLineCdc){
            ordre = ((LMBDocLineCdc) line).getOrdrePreparation();
        } else {
            ordre = line.getArticle().getOrdrePreparation();
        }
        String comment = "";
        String lmUuid = "";
        // Only standard lines carry a comment and a UUID; other lines get empty strings.
        if(line instanceof LMBDocLineStandard){
            comment = ((LMBDocLineStandard)line).getComment();
            lmUuid = ((LMBDocLineStandard)line).getLmUuid();
        }
        return new LMBDocLineBdp(getKeyValue(), line,  line.getQuantity(),  ordre, comment, line.getIdParentLine(), lmUuid);
    }

    @Override
    public String getEvtModelName() {
        return "bon_preparation";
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
    public String[] getDBModel() {
        // These are the persisted header columns; ref_lmb has no constant of its own.
        return new String[]{ "ref_lmb", DATE_CREATION, STATUT, ORDRE_PREPARATION, SOURCE_KEY, SOURCE_ID, UUID };
    }

    @Override
    public int getIdRefType() {
        return 54;
    }

    @Override
    public String getContentTableName() {
        return "bons_preparations_contenu";
    }

    @Override
    public LMBDocLineBdp fromJsonObject(JSONObject reqObject) {
        // Lines read from JSON are bound to this slip's key.
        return new LMBDocLineBdp(getKeyValue(), reqObject);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LMBBonPreparation(Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public enum BDPStatus {
        /**
         * Each status maps to a string resource that getName resolves with a Context.
         */
        send(R.string.send_bdp),
        en_cours(R.string.en_cours_bdp),
        correction(R.string.correction_bdp),
        termine(R.string.termine_bdp);

        private int stringId;

        BDPStatus(int stringId) {
            this.stringId = stringId;
        }

        public String getName(Context context) {
            return context.getString(stringId);
        }
    }

    public enum CorrectionType {
        AJOUT(R.string.add),
        /**
         * SUPPRESSION keeps res at 0, so it has no string resource.
         */
        SUPPRESSION(0),
        MODIFICATION(R.string.update_nf);

        public int res = 0;
        CorrectionType(int i) {
            this.res = i;
        }
    }

    private void postModif(final CorrectionType correctionType, LMBDocLineStandard docLineStd) {
    }
}
