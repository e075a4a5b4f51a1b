/*
 * Models a card payment whose details live in the extras: the card type, optional per-type labels
 * and terminal ticket data. The type is parsed from TYPE_CARTE through CardType.get, and both the
 * fallback label and the accounting identifier come from it. When GESTION_LIBELLE is true, labels
 * are read from a JSON map stored under LIBELLES; if that gives nothing, the card type label is
 * used, and for type none the base label. A static helper builds a code from terminal transaction
 * extras.
 */
package fr.zalritia.core.model.payment.reglements;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.CardType;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReglementCard extends Reglement {

    public static final String TICKET_OPERATION_AMT = "ticket_operation_amt";
    public static final String TICKET_CURRENCY = "ticket_currency";
    public static final String TICKET_TRANSAC_ID = "ticket_transac_id";
    public static final String TICKET_TICKET_NBR = "ticket_ticketnbr";
    public static final String LIBELLES = "libelles";
    public static final String TYPE_CARTE = "type_carte";
    public static final String GESTION_LIBELLE = "gestion_libelle";

    public static final String ACCEPT_TPE = "accepte_connecte";
    public static final String MANUEL = "manuel";
    public static final String ACCEPT_NO_TPE = "accepte_deconnecte";

    public static final String TPE_TYPE = "tpe_type";

    public ReglementCard(ReglementMode reglement, JSONObject jsonReglement) {
        super(reglement, jsonReglement);
    }

    public ReglementCard(ReglementMode reglementMode, CardType cardType, BigDecimal amount) {
        super(reglementMode, amount);
        setExtra(TYPE_CARTE, cardType.name());
    }

    protected ReglementCard(Parcel in) {
        super(in);
    }

    public boolean isGestionLibelleCard() {
        return GetterUtil.getBoolean(getExtras(), GESTION_LIBELLE);
    }

    /**
     * Custom labels apply only when the gestion_libelle flag is true. A null or empty custom label
     * falls back to the card type label, resolved with the application context.
     */
    @Override
    public String getLibelle() {
        if(isGestionLibelleCard()) {
            String libelle = getLibelleCard();
            return libelle == null || libelle.isEmpty() ? getTypeCardLibelle(CommonsCore.getContext()) : libelle;
        }
        return super.getLibelle();
    }

    /**
     * Returns the type's own label, or the base label when the type is none.
     */
    public String getTypeCardLibelle(Context context){
        if(getTypeCard() != CardType.none){
            return getTypeCard().getLibelle(context);
        }
        return super.getLibelle();
    }

    /**
     * Starts from the payment mode's label, then replaces it with the libelle entry found under
     * getTypeCard().toString() in the LIBELLES JSON. If parsing throws JSONException, the mode
     * label is kept. Whatever Utils.JSONUtils returns for a missing entry replaces it, and
     * getLibelle treats null or empty as absent.
     */
    public String getLibelleCard() {
        String libelle = getReglementMode().getLibelle();
        String libellesStr = GetterUtil.getString(getExtras(), LIBELLES);
        try {
            JSONObject libelles = new JSONObject(libellesStr);
            JSONObject libItem = Utils.JSONUtils.getJSONObject(libelles, getTypeCard().toString());
            libelle = Utils.JSONUtils.getString(libItem, "libelle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return libelle;
    }

    /**
     * Absent or unknown values are mapped by CardType.get; the rest of the class treats
     * CardType.none as having no type.
     */
    public CardType getTypeCard() {
        return CardType.get(GetterUtil.getString(getExtras(), TYPE_CARTE));
    }

    /**
     * Produces "Transaction <index> (<label>)" with the label from getLibelle; for example, index
     * 2 gives "Transaction 2 (" followed by the label and ")".
     */
    @Override
    public String getDisplayableLib(Activity context, int index) {
        String format = "Transaction ";
        String id = getLibelle();
        if (!hasTypeCard()) {
            return format + index + " (" + id + ")";
        } else {
            return format + index + " (" + id + ")";
        }
    }

    public boolean hasTypeCard() {
        return getTypeCard() != CardType.none;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getReglementIdGL() {
        // The accounting identifier depends on the card type rather than being fixed.
        return getTypeCard().getReglementID();
    }

    public static final Parcelable.Creator<ReglementCard> CREATOR = new Parcelable.Creator<ReglementCard>() {
        @Override
        public ReglementCard createFromParcel(Parcel in) {
            return new ReglementCard(in);
        }

        @Override
        public ReglementCard[] newArray(int size) {
            return new ReglementCard[size];
        }
    };

    /**
     * Reads the cDateTrns, cHeureTrns, cOptionChoisie and cOptionLibelle extras of any payment and
     * logs them when terminal info logging is on. It builds a code with
     * RCTpe.buildCodeCreditCofinoga only when both option values are non-blank, passing the date
     * through DateUtils.ddmmyyTOyymmdd. Any exception, including a failed String cast, is printed,
     * recorded and logged, and the method then returns an empty string, as it does when an option
     * value is blank.
     */
    public static String getCMC7(Reglement reg){
        try{
            String cDateTrns = GetterUtil.getString(reg.getExtra("cDateTrns"));
            String cHeureTrns = GetterUtil.getString(reg.getExtra("cHeureTrns"));
            String cOptionChoisie = (String) reg.getExtra("cOptionChoisie");
            String cOptionLibelle = (String) reg.getExtra("cOptionLibelle");

            if(Log_Dev.tpe.i()){
                String sMessage = "";
                sMessage += "cDateTrns : "+cDateTrns + "\r\n";
                sMessage += "cHeureTrns : "+cHeureTrns + "\r\n";
                sMessage += "cOptionChoisie : "+cOptionChoisie + "\r\n";
                sMessage += "cOptionLibelle : "+cOptionLibelle + "\r\n";
                Log_Dev.tpe.i(ReglementCard.class, "getCMC7", sMessage);
            }

            if(StringUtils.isNotBlank(cOptionChoisie) && StringUtils.isNotBlank(cOptionLibelle)){
                return RCTpe.buildCodeCreditCofinoga(cOptionChoisie, cOptionLibelle, DateUtils.ddmmyyTOyymmdd(cDateTrns), cHeureTrns);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtils.recordException(e);
            Log_Dev.tpe.e(ReglementCard.class, "getCMC7", e.getMessage(), e);
        }
        return "";
    }
}
