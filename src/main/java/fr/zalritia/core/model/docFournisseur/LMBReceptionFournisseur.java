/*
 * Models a supplier delivery receipt whose lines record quantities received per article, stored in
 * its own table and content table and linked to supplier orders through a shared link table. Lines
 * come either from an article, merged by article id into an existing line's received quantity, or
 * from an order line, which becomes a receipt line or adds the order's outstanding quantity to
 * one. Each add writes the line's row to the database straight away. After saving, a received
 * document reads each line's JSON details and records the order links.
 */
package fr.zalritia.core.model.docFournisseur;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBReceptionFournisseur extends LMDocFournisseur<LMBRcpFournisseurLine> {

    public static final String SQL_TABLE = "achats_brf";
    public static final String PRIMARY = "id_brf";
    public static final String REF = "ref_brf";
    public static final String STATUT = "brf_statut";
    public static final String CONTENT_KEY_NAME = "id_brf_contenu";
    public static final String CONTENT_TABLE_NAME = "achats_brf_contenu";

    /**
     * Adds the received value to the inherited draft, in-entry and cancelled status values.
     */
    public static class StatutBrf extends DocFournisseurState {
        public static final String RECUE = "recue";
    }

    /**
     * Every constructor starts the document in the in-entry state.
     */
    public LMBReceptionFournisseur() {
        this(LMBFournisseur.FOURNISSEUR_HOLDER);
    }

    public LMBReceptionFournisseur(LMBFournisseur founisseur) {
        super(founisseur);
        setEnSaisie();
    }

    public LMBReceptionFournisseur(LMBFournisseur fournisseur, LMBVendeur vendeur) {
        super(fournisseur, vendeur);
        setEnSaisie();
    }

    /**
     * Besides the status, stamps the validation date with the current time; manageLiaisons records
     * order links only once this state is set.
     */
    public void setRecue() {
        setData(STATUT, StatutBrf.RECUE);
        setDateValidation(Calendar.getInstance().getTime());
    }

    public boolean isRecue() {
        return getStatut().matches(StatutBrf.RECUE);
    }

    @Override
    public boolean addDocFournisseurLine(LMBArticle a) {
        return addDocFournisseurLine(a, BigDecimal.ONE);
    }

    /**
     * If a line already holds this article's id, its received quantity grows by qte and its row is
     * updated, e.g. 2 plus 3 gives 5; otherwise a new receipt line goes through the line overload,
     * which inserts it.
     */
    public boolean addDocFournisseurLine(LMBArticle a, BigDecimal qte) {
        int idx = indexOf(a);
        if (idx >= 0) {
            LMBRcpFournisseurLine line = (LMBRcpFournisseurLine) getLine(idx);
            line.addQteRecue(qte);
            line.updateRowInDatabase();
            return true;
        } else {
            LMBRcpFournisseurLine line = new LMBRcpFournisseurLine(this, a, qte);
            return addDocFournisseurLine(line);
        }
    }

    @Override
    public String getNicePrefix() {
        return "BLF-";
    }

    public boolean addDocFournisseurLine(LMBCmdFournisseurLine line){
        return addDocCmdFournisseurLine(line);
    }

    @Override
    public boolean addDocFournisseurLine(LMBRcpFournisseurLine line) {
        // A line whose owning document has another supplier id is refused, so one receipt never
        // mixes suppliers.
        if (line.getDocFournisseurRelated().getIdFournisseur() != getIdFournisseur()) {
            return false;
        }
        if (line instanceof LMBRcpFournisseurLine) {
            // Lines are matched by article, so a second line for the same article adds its
            // received quantity to the existing row instead of inserting a duplicate.
            int idx = indexOf(line);
            if (idx < 0) {
                addLine(line);
                line.insertRowInDatabase();
            } else {
                LMDocFournisseurLine cdfline = (LMDocFournisseurLine) getLine(idx);
                cdfline.addQteRecue(line.getQteRecue());
                cdfline.updateRowInDatabase();
            }
            return true;
        } else {
            return false;
        }
    }


    public boolean addDocCmdFournisseurLine(LMBCmdFournisseurLine line) {
        int idx = indexOf(line.getArticle());
        if (idx < 0) {
            // A new receipt line is built from the order line, inserted, then linked to the source
            // order; the existence check keeps one link per order and receipt pair.
            LMBRcpFournisseurLine rcpFLine = new LMBRcpFournisseurLine(this, line);
            addLine(rcpFLine);
            rcpFLine.insertRowInDatabase();

            //Ajout de la liaison:
            addLiaisonIfDontExist(line.getIdDocFournisseur(), getKeyValue());

        } else {
            LMBRcpFournisseurLine rcpFLine = (LMBRcpFournisseurLine) getLine(idx);
            // For an article already present, the order's outstanding quantity is added, e.g. 10
            // ordered and 4 received adds 6, and the line's source details are updated with this
            // order.
            rcpFLine.addQteCommandee(line.getQteCommandee().subtract(line.getQteRecue()));
            rcpFLine.updateDetailSourceWithNewCmdLine(line);

            rcpFLine.updateRowInDatabase();
        }

        return true;
    }

    @Override
    public String getDisplayableStatut() {
        if (isRecue()) {
            return CommonsCore.getResourceString(R.string.doc_state_validated);
        }
        return super.getDisplayableStatut();
    }

    @Override
    public void onSaved(long id) {
        // Links are recorded after the parent's save handling, using the key value as it stands
        // then.
        super.onSaved(id);
        manageLiaisons(this);
    }

    /**
     * Each line's details string is parsed as a JSON array of source-order entries, and each entry
     * with a positive order id is linked to this receipt; a line whose details don't parse is
     * skipped after printing the error, and the other lines are still processed.
     */
    private static void manageLiaisons(LMBReceptionFournisseur brf) {
        if (brf.isRecue()) {
            for (LMDocFournisseurLine l : (List<LMDocFournisseurLine>) brf.getContentList()) {
                try {
                    JSONArray jsonAr = new JSONArray(l.getDetails());
                    for (int i = 0; i < jsonAr.length(); i++) {
                        long idCdf = GetterUtil.getLong(jsonAr.getJSONObject(i), LMBRcpFournisseurLine.DetailCmdSource.idCmdF);
                        if (idCdf > 0) {
                            addLiaisonIfDontExist(idCdf, brf.getKeyValue());
                        }
                    }

                } catch (JSONException jE) {
                    jE.printStackTrace();
                }
            }
        }
    }

    public void validateReception(ValidateReceptionTask.OnReceptionValidationListener listener){
        new ValidateReceptionTask(this, listener).execute();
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
    public LMBMetaContent fromJsonObject(JSONObject json) {
        return new LMBRcpFournisseurLine(json);
    }

    @Override
    public String getContentKeyName() {
        return CONTENT_KEY_NAME;
    }


    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                PRIMARY,
                REF,
                REF_LMB,
                REF_EXTERNE,
                ID_VENDEUR,
                ID_FOURNISSEUR,
                DATE_CREATION,
                DATE_VALIDATION,
                STATUT,
                NOTE,
                LIB
        };
    }

    @Override
    public String getEvtModelName() {
        return "reception_fournisseur";
    }

    @Override
    public int getIdRefType() {
        return 40;
    }

    /*
         *****************************************************************************************************************
         *                                                  PARCELABLE
         *****************************************************************************************************************
         */
    public static final Parcelable.Creator<LMBReceptionFournisseur> CREATOR = new Parcelable.Creator<LMBReceptionFournisseur>() {
        @Override
        public LMBReceptionFournisseur createFromParcel(Parcel in) {
            return new LMBReceptionFournisseur(in);
        }

        @Override
        public LMBReceptionFournisseur[] newArray(int size) {
            return new LMBReceptionFournisseur[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Adds no fields of its own, so reading is done entirely by the parent constructor, matching
     * writeToParcel.
     */
    protected LMBReceptionFournisseur(Parcel in) {
        super(in);
    }
}
