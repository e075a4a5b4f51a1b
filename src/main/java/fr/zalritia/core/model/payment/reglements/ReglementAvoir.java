/*
 * Models a payment made with a customer avoir in two concrete forms: AvoirUse spends an existing
 * LMBClientAvoir, and AvoirGenerate creates and stores a new one, recorded as a negative payment.
 * The linked avoir is cached in a field, and its uuid and code are mirrored into the payment
 * extras. A payment rebuilt from JSON or from a code alone can therefore find its avoir again
 * through getAvoir. setAvoir keeps the field and the extras in step. Parcel data is the superclass
 * data followed by the avoir.
 */
package fr.zalritia.core.model.payment.reglements;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class ReglementAvoir extends Reglement {
    /**
     * Filled by setAvoir or lazily by getAvoir; while it stays null, getAvoir repeats its lookup
     * on every call.
     */
    protected LMBClientAvoir avoir = null;

    public ReglementAvoir() {
        super();
    }

    public ReglementAvoir(ReglementMode reglement, JSONObject jsonReglement) {
        super(reglement, jsonReglement);
    }

    public ReglementAvoir(ReglementMode reglement, BigDecimal amount) {
        super(reglement, amount);
    }

    /**
     * Takes the payment amount from the avoir's montant, then links the avoir, which also writes
     * its uuid and code into the extras.
     */
    public ReglementAvoir(ReglementMode reglement, LMBClientAvoir clientAvoir) {
        this(reglement, clientAvoir.getMontant());
        setAvoir(clientAvoir);
    }

    /**
     * Reads the avoir after the superclass fields, in the same order that writeToParcel writes
     * them.
     */
    protected ReglementAvoir(Parcel in) {
        super(in);
        avoir = in.readParcelable(LMBClientAvoir.class.getClassLoader());
    }

    @Override
    public String getDisplayableLib(Activity context, int index){
        return "N° "+getCodeAvoir();
    }

    /**
     * Matches only a 13-character code beginning with 51; getAvoir resolves such codes without any
     * database lookup.
     */
    private boolean isFromCylande(){
        String currentCode = getCodeAvoir();
        return currentCode.length() == 13 && currentCode.startsWith("51");
    }

    /**
     * Resolves the avoir once and caches it. A code matched by isFromCylande yields an unsaved
     * avoir built from this payment's amount and code. Otherwise the store is searched by uuid,
     * then by code_avoir, each step only when its key is not blank, and each miss is logged. Only
     * a found avoir is cached, through setAvoir, which rewrites both extras from it.
     */
    public LMBClientAvoir getAvoir() {
        if(avoir == null){
            LMBClientAvoir clientAvoir;
            if(isFromCylande()){
                clientAvoir = new LMBClientAvoir();
                clientAvoir.setMontant(getAmount());
                clientAvoir.setCodeBarre(getCodeAvoir());
            }else{
                String avoirUuid = getAvoirUUID();
                if(StringUtils.isNotBlank(avoirUuid)){
                    clientAvoir = (LMBClientAvoir) UIFront.getByUuid(new LMBSimpleSelectByUuid(LMBClientAvoir.class, avoirUuid), false);
                }else{
                    clientAvoir = null;
                }
                if(clientAvoir == null){
                    Log_Dev.reglement.i(getClass(), "getAvoir", "Le clientAvoir n'a pas été trouvé > uuidAvoir : [" + avoirUuid + "]");
                }
                if(clientAvoir == null){
                    String codeAvoir = getCodeAvoir();
                    if(StringUtils.isNotBlank(codeAvoir)){
                        // The code is quoted and escaped with sqlEscapeString before it goes into
                        // the where clause.
                        clientAvoir = (LMBClientAvoir) UIFront.get(LMBClientAvoir.class, "code_avoir = " + DatabaseUtils.sqlEscapeString(codeAvoir));
                    }
                    if(clientAvoir == null){
                        Log_Dev.reglement.i(getClass(), "getAvoir", "Le clientAvoir n'a pas été trouvé > codeAvoir : [" + codeAvoir + "]");
                    }
                }
            }
            if (clientAvoir != null) {
                setAvoir(clientAvoir);
            }
        }
        return avoir;
    }

    /**
     * Prefers the uuid stored in the extras under getUuidCol. A missing value or the literal text
     * null counts as empty, and then the cached avoir's uuid is used if there is one.
     */
    public String getAvoirUUID(){
        String out = GetterUtil.getString(getExtras(), getUuidCol(), "");
        if(out.equalsIgnoreCase("null")){
            out = "";
        }
        if(StringUtils.isBlank(out) && avoir != null){
            out = avoir.getLmUuid();
        }
        return out;
    }

    /**
     * The cached avoir wins over the code_barre extra, and the literal text null read from the
     * extras becomes an empty string.
     */
    public String getCodeAvoir(){
        if(avoir != null){
            return avoir.getCodeAvoir();
        }
        String out = GetterUtil.getString(getExtras(), "code_barre");
        if(out.equalsIgnoreCase("null")){
            out = "";
        }
        return out;
    }

    /**
     * Passing null clears both extras, so later uuid and code lookups find nothing until a new
     * avoir is set.
     */
    public void setAvoir(LMBClientAvoir avoir) {
        this.avoir = avoir;
        if(avoir == null){
            setExtra(getUuidCol(), null);
            setExtra("code_barre", null);
        }else{
            setExtra(getUuidCol(), avoir.getLmUuid());
            setExtra("code_barre", avoir.getCodeAvoir());
        }
    }

    @Override
    public String getReglementIdGL() {
        return "7000";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data so that the Parcel constructor reads it back in the
        // same order.
        dest.writeParcelable(avoir, flags);
    }

    public static class AvoirUse extends ReglementAvoir {

        public AvoirUse(ReglementMode reglement, JSONObject jsonReglement) {
            super(reglement, jsonReglement);
        }

        /**
         * Stores only the barcode, without linking an avoir; getAvoir finds the avoir later
         * through that code.
         */
        public AvoirUse(ReglementMode avoirUse, BigDecimal amount, String codeBarre) {
            super(avoirUse, amount);
            setExtra("code_barre", codeBarre);
        }

        /**
         * Uses the avoir-use mode and the avoir's montant as the amount, then sets the uuid extra
         * from getUUIDLM after setAvoir has written it.
         */
        public AvoirUse(LMBClientAvoir clientAvoir) {
            super(ReglementMode.getAvoirUse(), clientAvoir);
            System.err.println("ReglementAvoir :: create AvoirUse");
            setExtra(getUuidCol(), clientAvoir.getUUIDLM());
        }

        protected AvoirUse(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<AvoirUse> CREATOR = new Parcelable.Creator<AvoirUse>() {
            @Override
            public AvoirUse createFromParcel(Parcel in) {
                return new AvoirUse(in);
            }

            @Override
            public AvoirUse[] newArray(int size) {
                return new AvoirUse[size];
            }
        };
    }

    public static class AvoirGenerate extends ReglementAvoir {

        public AvoirGenerate(ReglementMode reglement, JSONObject jsonReglement) {
            super(reglement, jsonReglement);
        }

        public interface ResultCreateAvoirGenerate {
            void onResult(AvoirGenerate reglAvoir);
        }

        /**
         * Builds the payment and persists a new avoir in one step, so every construction writes to
         * the database. The amount is made absolute and then negated: 25 or -25 both give a
         * payment of -25, while the avoir's montant is 25. Without a client, id_client is -1. The
         * avoir is linked to this payment and inserted, then its code is generated by
         * CodeBarreManager and saved with a second update. Finally setAvoir mirrors the uuid and
         * code into the extras.
         */
        public AvoirGenerate(final Client client, final BigDecimal amount) {
            setReglementMode(ReglementMode.getAvoirGeneration());
            BigDecimal finalAmount = Reglements.absolute(amount);
            setAmount(finalAmount.negate());
            setAmountDevise(finalAmount.negate());
            setDevise(DeviseHolder.getInstance().getCurrentDevise());

            LMBClientAvoir clientAvoir;
            String id_client = "-1";
            if (client != null) {
                id_client = GetterUtil.getString(client.getKeyValue());
            }
            clientAvoir = new LMBClientAvoir();
            clientAvoir.setData("id_client", id_client);
            clientAvoir.setData("montant", finalAmount);
            clientAvoir.setData("date_creation", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

            clientAvoir.setCreationReglement(this);

            QueryExecutor.insert(clientAvoir);

            String codeAvoir = CodeBarreManager.generate(1, clientAvoir);
            clientAvoir.setData("code_avoir", codeAvoir);
            QueryExecutor.update(clientAvoir, false);
            Log_Dev.client.i(ReglementAvoir.class, "AvoirGenerate", "Avoir d'un montant de " + this.amount.toPlainString() + " généré pour le client : " + (client != null ? client.getNom_complet() : "PAS DE CLIENT") + " avec le code barre " + codeAvoir);
            Log_Dev.client.d(ReglementAvoir.class, "AvoirGenerate", "UUID de l'avoir : " + clientAvoir.getLmUuid());
            setAvoir(clientAvoir);
        }

        protected AvoirGenerate(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<AvoirGenerate> CREATOR = new Parcelable.Creator<AvoirGenerate>() {
            @Override
            public AvoirGenerate createFromParcel(Parcel in) {
                return new AvoirGenerate(in);
            }

            @Override
            public AvoirGenerate[] newArray(int size) {
                return new AvoirGenerate[size];
            }
        };
    }
}
