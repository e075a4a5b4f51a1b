/*
 * Models a gift-cheque payment whose issuer and expiry date are read from fixed positions in its
 * barcode. The issuer is found by comparing the six characters from index 3 with each enum code.
 * The result is cached on the instance and recorded in the extras. canBeUsed then checks that the
 * payment mode's parameters accept that issuer, or the catch-all one, and that the yyMMdd expiry
 * date at index 28 is still ahead.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementParamsManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ReglementChequeCadeau extends ReglementTicket {

    /**
     * Extras key under which getOperateur() stores the matched enum constant's name.
     */
    private static final String REF_OPERATEUR = "ref_operateur";

    /**
     * The issuer code takes barcode characters 3 to 8 inclusive, and the expiry date takes
     * characters 28 to 33.
     */
    private static final int TYPO_INDEX = 3;
    private static final int TYPO_LENGHT = 6;
    private static final int DATE_LENGHT = 6;
    private static final int  DATE_INDEX = 28;

    /**
     * Filled lazily by getOperateur(). It is not written to the parcel, so an unparcelled instance
     * recomputes it from the barcode on first use.
     */
    private Operateurs operateurs;

    public ReglementChequeCadeau(ReglementMode reglementMode, JSONObject json_data) {
        super(reglementMode, json_data);
    }

    public ReglementChequeCadeau(ReglementMode reglementMode, BigDecimal montant) {
        super(reglementMode, montant);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ReglementChequeCadeau(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReglementChequeCadeau> CREATOR = new Parcelable.Creator<ReglementChequeCadeau>() {
        @Override
        public ReglementChequeCadeau createFromParcel(Parcel in) {
            return new ReglementChequeCadeau(in);
        }

        @Override
        public ReglementChequeCadeau[] newArray(int size) {
            return new ReglementChequeCadeau[size];
        }
    };

    /**
     * Checks run in order: an unidentified issuer gives UNKNOW before authorisation is asked; an
     * unauthorised issuer gives UNSUPORTED; a parse failure also gives UNSUPORTED; only a date
     * still ahead reaches OK.
     */
    @Override
    public TicketStatut canBeUsed() {
        String codeBarreTicket = getCodeBarreTicket();
        if(getOperateur() == null){
            return TicketStatut.UNKNOW;
        }
        if(isCheqAutorized()){
            // Expiry date is stored as yyMMdd in the barcode
            String dateSubStr = "20"+codeBarreTicket.substring(DATE_INDEX, DATE_INDEX+DATE_LENGHT);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date date = sdf.parse(dateSubStr);
                // The parsed date is midnight at the start of the expiry day, so on that day
                // itself it is already before the current time and gives DATE_IN_PAST.
                if(date.before(Calendar.getInstance().getTime())){
                    return TicketStatut.DATE_IN_PAST;
                }
            } catch (ParseException e) {
                return TicketStatut.UNSUPORTED;
            }
        }else{
            return TicketStatut.UNSUPORTED;
        }
        return TicketStatut.OK;
    }

    /**
     * Static variant for a raw barcode: null input, empty input or no match returns autre rather
     * than null. The barcode slice acts as the regex that each enum code must match, so for a
     * slice of digits this means equality; a slice of 361445, for example, selects cadhoc.
     */
    public static Operateurs getOperateur(String codeBarre){
        if(codeBarre != null && codeBarre.length()>0){
            String typoTmp = codeBarre.substring(TYPO_INDEX,TYPO_INDEX+TYPO_LENGHT);
            for(Operateurs loopOp : Operateurs.values()){
                if(loopOp.code.matches(typoTmp)){
                    return loopOp;
                }
            }
        }
        return Operateurs.autre;
    }

    /**
     * Unlike the static variant, this returns null when no code matches, with no fallback to
     * autre. A slice failure also returns null without caching, so the next call retries. On a
     * match, the constant is cached and its name is stored under REF_OPERATEUR.
     */
    public Operateurs getOperateur(){
        if(operateurs == null) {
            if(getCodeBarreTicket().length() > 0) {
                try {
                    String typoTmp = getCodeBarreTicket().substring(TYPO_INDEX, TYPO_INDEX + TYPO_LENGHT);
                    for(Operateurs loopOp : Operateurs.values()){
                        if(loopOp.code.matches(typoTmp)){
                            this.setExtra(REF_OPERATEUR, loopOp.name());
                            this.operateurs = loopOp;
                            break;
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return operateurs;
    }

    /**
     * The cast expects the mode's params manager to be the gift-cheque kind. The cheque is
     * accepted if its own issuer or the catch-all autre is supported. Calling this can also fill
     * the operateurs cache through getOperateur().
     */
    public boolean isCheqAutorized(){
        ReglementParamsManager.CheqCadeauParamsManager paramsManager = (ReglementParamsManager.CheqCadeauParamsManager) reglementMode.getReglementParamsManager();
        return paramsManager.support(getOperateur()) || paramsManager.support(Operateurs.autre);
    }

    /**
     * Each constant pairs a display label with the six-character barcode code it is recognised by.
     * ancv, ancien and autre have empty codes, so a digit slice never selects them; autre comes
     * back only as the static fallback.
     */
    public enum Operateurs {
        kyrielles("KYRIELLES", "361444"), havas("HAVAS", "361447"), ancv("ANCV", ""), tir_groupe("TIR GROUPE", "361032"),
        pass("PASS CADEAU", "361438"), best("BEST", "360878"), cadhoc("CADHOC", "361445"), cadocheque("CADOCHEQUE", "361441"), kadeos("KADEOS", "361442"),
        culture("CULTURE", "361448"), ancien("ANCIEN CHEQUES CEDEAUX", ""), autre("",""),;

        String lib, code;

        Operateurs(String lib, String code) {
            this.lib = lib;
            this.code = code;
        }

        public String getLib() {
            return lib;
        }

        public String getCode() {
            return code;
        }
    }

}
