/*
 * Models a cash-drawer operation, either money put into the drawer (apport) or taken out
 * (prélèvement), on top of LMBMetaModel's key/value data. A caller picks a
 * TiroirCaisseOperationType and fills its Infos. addInfos then validates them through evaluate and
 * writes the type-specific references as columns or extras. Content lines are attached with
 * addContenu, and each line's parent ID follows the operation's key through setKeyValue. After the
 * operation is saved, onSaved inserts every line and saves and sends its TiroirCaisseMove.
 * onDeleted removes the lines by parent key, and both Parcel paths must read and write fields in
 * the same order.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the content table, the UUID column and the parent-key column, so the same
 * save, delete, UUID and EDI logic serves each concrete operation table.
 */
public abstract class TiroirCaisseOperation extends LMBMetaModel implements WithLmUuid {

    protected static final String ID_USER = "id_user";
    protected static final String DATE = "date";
    public static final String REF_ACHAT = "ref_achat";
    public static final String FOURNISSEUR = "fournisseur";
    public static final String NUMERO_REMISE = "numero_remise";
    public static final String NUMERO_RETRAIT = "numero_retrait";
    public static final String NUMERO_TRANSFERT = "numero_transfert";
    public static final String ID_TIROIR_CAISSE_DESTINATION = "id_tiroir_caisse_destination";
    public static final String COMMENTAIRE = "commentaire";

    /**
     * Used both as the SQL table in onDeleted and as the key under which getMapForEDI embeds the
     * content lines.
     */
    protected abstract String getTableContenu();

    /**
     * Serves as both the data key and the SQL column holding the operation's UUID.
     */
    protected abstract String getKeyUUID();

    /**
     * Column of the content table that points back to this operation; onDeleted filters on it.
     */
    protected abstract String getParentKeyName();

    /**
     * Lines are not saved with the operation row itself; they are inserted one by one in onSaved,
     * in list order.
     */
    private List<TiroirCaisseOperationContenu> contenus = new ArrayList<>();

    /**
     * Receives the type-specific references (retrait, transfert, remise, achat numbers) from
     * addInfos; where they end up is left to the subclass.
     */
    protected abstract void addExtra(String key, Object value);


    /**
     * Enum-like class with ten fixed instances; equality is by numeric id, while ref is shared
     * between an apport and a prélèvement, so lookups by ref also need the direction.
     */
    public static class TiroirCaisseOperationType {

        /**
         * Filled by the constructor in declaration order and must be declared before the constants
         * below, or it would still be null while they are built. Its ten slots match the ten
         * constants exactly, so a further constant would find no free slot and get() would not see
         * it.
         */
        private static TiroirCaisseOperationType[] values = new TiroirCaisseOperationType[10];

        /**
         * A null permission means getTypesClassic never filters the type out, whatever the
         * vendeur's rights.
         */
        public static TiroirCaisseOperationType apport_externe = new TiroirCaisseOperationType(1, "externe", true, R.string.tiroir_caisse_type_operation_externe, LMBPermission.Permission.perm_caisse_apport_externe);
        public static TiroirCaisseOperationType apport_transfert_ouverture = new TiroirCaisseOperationType(2, "transfert_ouverture", true, R.string.tiroir_caisse_type_operation_transfert_ouverture, null);
        public static TiroirCaisseOperationType apport_transfert_caisse = new TiroirCaisseOperationType(3, "transfert_caisse", true, R.string.tiroir_caisse_type_operation_transfert_caisse, LMBPermission.Permission.perm_caisse_apport_transfert_caisse);
        public static TiroirCaisseOperationType apport_retrait_bancaire = new TiroirCaisseOperationType(4, "retrait_bancaire", true, R.string.tiroir_caisse_type_operation_retrait_bancaire, LMBPermission.Permission.perm_caisse_apport_retrait_bancaire);
        public static TiroirCaisseOperationType prelevement_externe = new TiroirCaisseOperationType(5, "externe", false, R.string.tiroir_caisse_type_operation_externe, LMBPermission.Permission.perm_caisse_prelevement_externe);
        public static TiroirCaisseOperationType prelevement_transfert_fermeture = new TiroirCaisseOperationType(6, "transfert_fermeture", false, R.string.tiroir_caisse_type_operation_transfert_fermeture, null);
        public static TiroirCaisseOperationType prelevement_transfert_caisse = new TiroirCaisseOperationType(7, "transfert_caisse", false, R.string.tiroir_caisse_type_operation_transfert_caisse, LMBPermission.Permission.perm_caisse_prelevement_transfert_caisse);
        public static TiroirCaisseOperationType prelevement_remise_bancaire = new TiroirCaisseOperationType(8, "remise_bancaire", false, R.string.tiroir_caisse_type_operation_remise_bancaire, LMBPermission.Permission.perm_caisse_prelevement_remise_bancaire);
        public static TiroirCaisseOperationType prelevement_achat = new TiroirCaisseOperationType(9, "achat", false, R.string.tiroir_caisse_type_operation_achat, LMBPermission.Permission.perm_caisse_prelevement_achat);
        public static TiroirCaisseOperationType correction = new TiroirCaisseOperationType(10, "correction", true, R.string.tiroir_caisse_type_operation_correction, null);

        private int id, libelleID;
        private String ref;
        private boolean isApport;
        private LMBPermission.Permission permission;

        /**
         * Each instance registers itself in the first empty slot of values, which is how get() can
         * iterate every type without a separate list.
         */
        private TiroirCaisseOperationType(int id, String ref, boolean isApport, int libelleID, LMBPermission.Permission permission) {
            this.id = id;
            this.ref = ref;
            this.isApport = isApport;
            this.libelleID = libelleID;
            this.permission = permission;
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    values[i] = this;
                    break;
                }
            }
        }

        @Override
        public String toString() {
            return ref;
        }

        /**
         * Mirrors the enum API but returns ref, so apport_externe and prelevement_externe both
         * answer "externe".
         */
        public String name() {
            return toString();
        }

        public String getLibelle(Context context) {
            return CommonsCore.getResourceString(context, libelleID);
        }

        public boolean isApport() {
            return isApport;
        }

        /**
         * Candidates come from the current terminal's drawer, not from values. With no vendeur
         * every candidate is kept; otherwise a type is dropped only if it has a permission the
         * vendeur lacks. For example, prelevement_transfert_fermeture has no permission, so it
         * always stays.
         */
        public static List<TiroirCaisseOperationType> getTypesClassic(boolean isApport, LMBVendeur rappelReglementVendeur) {
            List<TiroirCaisseOperationType> result = new ArrayList<>();
            List<TiroirCaisseOperationType> listTypes;
            if (isApport) {
                listTypes = TerminalCaisseHolder.getInstance().getTiroirCaisse().getTypesApport();
            } else {
                listTypes = TerminalCaisseHolder.getInstance().getTiroirCaisse().getTypesPrelevement();
            }


            for (TiroirCaisseOperationType t : listTypes) {
                if (rappelReglementVendeur != null) {
                    LMBPermission.Permission permission = t.permission;
                    if (permission != null && !rappelReglementVendeur.isAllowedTo(permission)) {
                        continue;
                    }
                }
                result.add(t);
            }
            return result;
        }

        /**
         * Needs both ref and direction to match. get("transfert_caisse", false) gives
         * prelevement_transfert_caisse. Any miss, including a null ref or an unknown ref with
         * isApport false, falls back to apport_externe.
         */
        public static TiroirCaisseOperationType get(String ref, boolean isApport) {

            for (TiroirCaisseOperationType t : TiroirCaisseOperationType.values) {
                if (t.ref.equals(ref) && t.isApport == isApport) {
                    return t;
                }
            }
            return apport_externe;
        }

        /**
         * Maps external codes to types. "achat" has no apport form and yields null, and so does
         * any unknown code. A null refType throws NullPointerException, since Java switch on a
         * String dereferences it.
         */
        public static TiroirCaisseOperationType getFromLMB(String refType, boolean isApport) {

            switch (refType) {
                case "externe":
                    return isApport ? apport_externe : prelevement_externe;
                case "banque":
                    return isApport ? apport_retrait_bancaire : prelevement_remise_bancaire;
                case "caisse":
                    return isApport ? apport_transfert_caisse : prelevement_transfert_caisse;
                case "achat":
                    return isApport ? null : prelevement_achat;
            }
            return null;
        }

        /**
         * Checks only the reference this type requires and returns at the first blank one. Types
         * with no rule here (externe, ouverture, fermeture, correction) always succeed. For
         * prelevement_achat, a fournisseur without refAchat still fails.
         */
        public ResultEvaluate evaluate(Infos infos) {
            ResultEvaluate resultEvaluate = new ResultEvaluate();
            if (this == apport_retrait_bancaire) {
                if (StringUtils.isBlank(infos.numeroRetrait)) {
                    resultEvaluate.type = ResultEvaluate.MISSING_NUMERO_RETRAIT;
                    return resultEvaluate;
                }
            }
            if (this == apport_transfert_caisse || this == prelevement_transfert_caisse) {
                if (StringUtils.isBlank(infos.numeroTransfert)) {
                    resultEvaluate.type = ResultEvaluate.MISSING_NUMERO_TRANSFERT;
                    return resultEvaluate;
                }
            }
            if (this == prelevement_remise_bancaire) {
                if (StringUtils.isBlank(infos.numeroRemise)) {
                    resultEvaluate.type = ResultEvaluate.MISSING_NUMERO_REMISE;
                    return resultEvaluate;
                }
            }
            if (this == prelevement_achat) {
                if (StringUtils.isBlank(infos.fournisseur) || StringUtils.isBlank(infos.refAchat)) {
                    resultEvaluate.type = ResultEvaluate.MISSING_FOURNISSEUR_REF_ACHAT;
                    return resultEvaluate;
                }
            }
            resultEvaluate.success = true;
            return resultEvaluate;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is the id alone, so the two "externe" types differ even though their ref
            // matches.
            return o != null && o instanceof TiroirCaisseOperationType && this.id == ((TiroirCaisseOperationType) o).id;
        }

        public static class Infos {
            public String numeroRetrait;
            public String numeroTransfert;
            public String commentaire;
            public String fournisseur;
            public String refAchat;
            public String numeroRemise;

            /**
             * Params are positional: prelevement_achat reads params[0] as fournisseur and
             * params[1] as refAchat, and every other handled type reads only params[0]. Passing
             * too few throws ArrayIndexOutOfBoundsException, and correction sets nothing.
             */
            public void addTo(TiroirCaisseOperationType typeOperation, String... params) {
                if (typeOperation == apport_retrait_bancaire) {
                    numeroRetrait = params[0];
                }
                if (typeOperation == apport_transfert_caisse || typeOperation == prelevement_transfert_caisse) {
                    numeroTransfert = params[0];
                }
                if (typeOperation == prelevement_transfert_fermeture || typeOperation == apport_transfert_ouverture) {
                    numeroTransfert = params[0];
                }
                if (typeOperation == apport_externe || typeOperation == prelevement_externe) {
                    commentaire = params[0];
                }
                if (typeOperation == prelevement_remise_bancaire) {
                    numeroRemise = params[0];
                }
                if (typeOperation == prelevement_achat) {
                    fournisseur = params[0];
                    refAchat = params[1];
                }
            }

            /**
             * Returns the first non-blank reference in a fixed priority: retrait, transfert,
             * remise, then fournisseur. For example, fournisseur "X" with refAchat "A12" gives "X
             * : A12". commentaire is never shown.
             */
            @Override
            public String toString() {
                if (StringUtils.isNotBlank(numeroRetrait)) {
                    return numeroRetrait;
                } else if (StringUtils.isNotBlank(numeroTransfert)) {
                    return numeroTransfert;
                } else if (StringUtils.isNotBlank(numeroRemise)) {
                    return numeroRemise;
                } else if (StringUtils.isNotBlank(fournisseur)) {
                    return fournisseur + " : " + refAchat;
                } else {
                    return "";
                }
            }
        }

        /**
         * success stays false and type names the missing field until evaluate passes; on success
         * type is left null.
         */
        public static class ResultEvaluate {
            public static OperationsDeCaisse.ResultType MISSING_NUMERO_RETRAIT = new OperationsDeCaisse.ResultType("MISSING_NUMERO_RETRAIT", R.string.validation_operation_missing_numero_retrait);
            public static OperationsDeCaisse.ResultType MISSING_NUMERO_TRANSFERT = new OperationsDeCaisse.ResultType("MISSING_NUMERO_TRANSFERT", R.string.validation_operation_missing_numero_transfert);
            public static OperationsDeCaisse.ResultType MISSING_COMMENTAIRE = new OperationsDeCaisse.ResultType("MISSING_COMMENTAIRE", R.string.validation_operation_missing_commentaire);
            public static OperationsDeCaisse.ResultType MISSING_NUMERO_REMISE = new OperationsDeCaisse.ResultType("MISSING_NUMERO_REMISE", R.string.validation_operation_missing_numero_remise);
            public static OperationsDeCaisse.ResultType MISSING_FOURNISSEUR_REF_ACHAT = new OperationsDeCaisse.ResultType("MISSING_FOURNISSEUR_REF_ACHAT", R.string.validation_operation_missing_fournisseur_ref_achat);

            public boolean success = false;
            public OperationsDeCaisse.ResultType type;
        }
    }

    public void setUserID(long userID) {
        setData(ID_USER, userID);
    }

    /**
     * Stored as a string from the request formatter, which is also how the Parcel path writes and
     * reads DATE.
     */
    public void setDate(Date date) {
        setData(DATE, LMBDateFormatters.getFormatterForRequest().format(date));
    }

    /**
     * Nothing is written unless evaluate succeeds, so a failed result leaves the operation
     * untouched. Both transfert groups store numeroTransfert twice: as an extra and as
     * ID_TIROIR_CAISSE_DESTINATION. Externe types write COMMENTAIRE instead of an extra, and
     * correction writes nothing.
     */
    public TiroirCaisseOperationType.ResultEvaluate addInfos(TiroirCaisseOperationType typeOperation, TiroirCaisseOperationType.Infos infos) {
        TiroirCaisseOperationType.ResultEvaluate resultEvaluate = typeOperation.evaluate(infos);
        if (resultEvaluate.success) {
            if (typeOperation == TiroirCaisseOperationType.apport_retrait_bancaire) {
                addExtra(NUMERO_RETRAIT, infos.numeroRetrait);
            }
            if (typeOperation == TiroirCaisseOperationType.apport_transfert_caisse || typeOperation == TiroirCaisseOperationType.prelevement_transfert_caisse) {
                addExtra(NUMERO_TRANSFERT, infos.numeroTransfert);
                setData(ID_TIROIR_CAISSE_DESTINATION, infos.numeroTransfert);
            }
            if (typeOperation == TiroirCaisseOperationType.prelevement_transfert_fermeture || typeOperation == TiroirCaisseOperationType.apport_transfert_ouverture) {
                addExtra(NUMERO_TRANSFERT, infos.numeroTransfert);
                setData(ID_TIROIR_CAISSE_DESTINATION, infos.numeroTransfert);
            }
            if (typeOperation == TiroirCaisseOperationType.apport_externe || typeOperation == TiroirCaisseOperationType.prelevement_externe) {
                setCommentaire(infos.commentaire);
            }
            if (typeOperation == TiroirCaisseOperationType.prelevement_remise_bancaire) {
                addExtra(NUMERO_REMISE, infos.numeroRemise);
            }
            if (typeOperation == TiroirCaisseOperationType.prelevement_achat) {
                addExtra(FOURNISSEUR, infos.fournisseur);
                addExtra(REF_ACHAT, infos.refAchat);
            }
        }
        return resultEvaluate;
    }

    public void setCommentaire(String commentaire) {
        setData(COMMENTAIRE, commentaire);
    }

    /**
     * Stamps the line with whatever key value the operation has now; setKeyValue restamps it if
     * the key changes later.
     */
    public void addContenu(TiroirCaisseOperationContenu contenuOpe) {
        contenus.add(contenuOpe);
        contenuOpe.setParentID(getKeyValue());
    }

    /**
     * Lines built with the no-arg constructor may have no move, so null moves are skipped rather
     * than returned.
     */
    public List<TiroirCaisseMove> getTiroirCaisseMoves() {
        List<TiroirCaisseMove> result = new ArrayList<>();
        for (TiroirCaisseOperationContenu c : contenus) {
            TiroirCaisseMove tiroirCaisseMove = c.getTiroirCaisseMove();
            if (tiroirCaisseMove != null) {
                result.add(tiroirCaisseMove);
            }
        }
        return result;
    }

    /**
     * Keeps every attached line's parent ID equal to the new key, so lines added before the key
     * was assigned still point to the right row.
     */
    @Override
    public void setKeyValue(long keyValue) {
        super.setKeyValue(keyValue);
        for (TiroirCaisseOperationContenu contenu : contenus) {
            contenu.setParentID(getKeyValue());
        }
    }

    @Override
    public final String getLmUuid() {
        return getDataAsString(getKeyUUID());
    }

    /**
     * Only a stored row (key > 0) is queried. The UUID read is cached into the data so later
     * getLmUuid calls see it, and an unsaved operation returns null without touching the database.
     */
    @Override
    public final String getLmUuidFromDB() {
        if (getKeyValue() > 0) {
            String uuid = QueryExecutor.rawSelectValue("SELECT " + getKeyUUID() + " FROM " + getSQLTable() + " WHERE " + getKeyName() + " = " + getKeyValue());
            setData(getKeyUUID(), uuid);
            return uuid;
        } else {
            return null;
        }
    }

    @Override
    public final String getLmUuidFromData() {
        return getLmUuid();
    }

    /**
     * Data is updated before the UPDATE runs. The UUID is quoted with sqlEscapeString, and the key
     * is a long concatenated directly.
     */
    @Override
    public final void saveLmUuidToDB(String lmUuid) {
        setData(getKeyUUID(), lmUuid);
        QueryExecutor.rawQuery("UPDATE " + getSQLTable() + " SET " + getKeyUUID() + " = " + DatabaseUtils.sqlEscapeString(lmUuid) + " WHERE " + getKeyName() + " = " + getKeyValue());
    }

    /**
     * Each line's own EDI map is converted to JSON and gathered into an array under the content
     * table's name, in list order.
     */
    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> map = super.getMapForEDI();
        JSONArray json = new JSONArray();
        for (TiroirCaisseOperationContenu contenu : contenus) {
            Utils.JSONUtils.put(json, JsonUtils.mapToJSON(contenu.getMapForEDI()));
        }
        map.put(getTableContenu(), json);
        return map;
    }

    /**
     * Each line is handled after super.onSaved. A line holding no move fails in onParentSaved when
     * it calls saveAndSend.
     */
    @Override
    public void onSaved(long newID) {
        super.onSaved(newID);
        for (TiroirCaisseOperationContenu contenu : contenus) {
            contenu.onParentSaved();
        }
    }

    /**
     * Only content rows matching this key are deleted; their moves are not touched here.
     */
    @Override
    public void onDeleted() {
        super.onDeleted();
        QueryExecutor.rawQuery("DELETE FROM " + getTableContenu() + " WHERE " + getParentKeyName() + " = " + getKeyValue());
    }

    /*
    PARCELABLE
    **************************************************************************************/
    protected TiroirCaisseOperation(Parcel in) {
        // Reading order must match writeToParcel: user id, date, commentaire, then the lines.
        // Extras, the UUID and other data do not cross the parcel.
        setData(ID_USER, in.readLong());
        setData(DATE, in.readString());
        setData(COMMENTAIRE, in.readString());

        this.contenus = Utils.ParcelableUtils.readList(in, TiroirCaisseOperation.TiroirCaisseOperationContenu.class);
    }

    /**
     * Changing this order or adding a field requires the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getDataAsLong(ID_USER));
        dest.writeString(getDataAsString(DATE));
        dest.writeString(getDataAsString(COMMENTAIRE));
        dest.writeParcelableArray(Utils.ParcelableUtils.listToParcelableArray(contenus), flags);
    }

    public TiroirCaisseOperation() {
    }

    /**
     * One line of an operation: an amount for a payment type in a currency, optionally tied to the
     * TiroirCaisseMove it produces.
     */
    public static abstract class TiroirCaisseOperationContenu extends LMBMetaModel {

        protected static final String ID_REGLEMENT_TYPE = "id_reglement_type";
        protected static final String ID_DEVISE = "id_devise";
        protected static final String MONTANT = "montant";
        protected static final String INFOS_SUPP = "infos_supp";

        /**
         * Called by addContenu and setKeyValue to link the line to the operation's key.
         */
        public abstract void setParentID(long parentID);

        public void setReglementTypeID(long type) {
            setData(ID_REGLEMENT_TYPE, type);
        }

        /**
         * Amount is stored as an absolute value, so a move of -50.00 is kept as 50.00. INFOS_SUPP
         * is replaced by the move's "info_supp" data, so extras added earlier are lost, while
         * addExtra called afterwards merges into it.
         */
        public void setTiroirCaisseMove(TiroirCaisseMove move) {
            this.tiroirCaisseMove = move;
            setMontant(move.getMontantDevise().abs());
            setDeviseID(move.getIdDevise());
            setData(INFOS_SUPP, move.getDataAsString("info_supp"));
        }

        public void setDeviseID(long idDevise) {
            setData(ID_DEVISE, idDevise);
        }

        public void setMontant(BigDecimal totalMontant) {
            setData(MONTANT, totalMontant);
        }

        private TiroirCaisseMove tiroirCaisseMove;

        public TiroirCaisseOperationContenu() {
        }

        /**
         * Payment type is set first, then the move fills amount, currency and INFOS_SUPP.
         */
        public TiroirCaisseOperationContenu(TiroirCaisseMove move, long reglementType) {
            setReglementTypeID(reglementType);
            setTiroirCaisseMove(move);
        }

        public TiroirCaisseMove getTiroirCaisseMove() {
            return tiroirCaisseMove;
        }

        /**
         * Merges one key into the INFOS_SUPP JSON, starting from a new empty object given as
         * default when none is stored. For example, {"a":1} plus ("numero_remise","R7") becomes
         * {"a":1,"numero_remise":"R7"}, and an existing key is replaced.
         */
        public void addExtra(String key, Object val) {
            JSONObject jsonObject = GetterUtil.getJson(getData(INFOS_SUPP), new JSONObject());
            Utils.JSONUtils.put(jsonObject, key, val);
            setData(INFOS_SUPP, jsonObject.toString());
        }

        /**
         * Reads in the same order writeToParcel writes. MONTANT is rebuilt from its string form,
         * so it must have been set before writing.
         */
        protected TiroirCaisseOperationContenu(Parcel in) {
            tiroirCaisseMove = in.readParcelable(TiroirCaisseMove.class.getClassLoader());
            setData(ID_REGLEMENT_TYPE, in.readLong());
            setData(ID_DEVISE, in.readLong());
            setData(INFOS_SUPP, in.readString());
            setData(MONTANT, new BigDecimal(in.readString()));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(tiroirCaisseMove, flags);
            dest.writeLong(getDataAsLong(ID_REGLEMENT_TYPE));
            dest.writeLong(getDataAsLong(ID_DEVISE));
            dest.writeString(getDataAsString(INFOS_SUPP));
            dest.writeString(getDataAsString(MONTANT));
        }

        /**
         * Inserts this row first, then saves and sends the move; the move must be set, or
         * saveAndSend throws NullPointerException.
         */
        public void onParentSaved() {
            QueryExecutor.insert(this);
            tiroirCaisseMove.saveAndSend();
        }

    }
}
