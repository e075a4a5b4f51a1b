/*
 * Models a cheque payment on top of ReglementTicket, keeping the cheque number, bank, holder and
 * due date in the extras. The detailed constructor stores only non-blank values, so an absent
 * field leaves its key missing rather than empty. getNumero reads the CHEQ_NBR key back. Usability
 * checks always report OK, and the accounting identifier is fixed.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ReglementCheque extends ReglementTicket {

    public static final String CHEQ_NBR = "num_cheque";
    public static final String BANK_NBR = "banque";
    public static final String PORTER = "porteur";
    public static final String DATE = "date_echeance";

    public static final String AUTORISER_FORCAGE_CHEQUE = "autoriser_forcage_cheque";
    public static final String CONTROLE_VALIDITE_CHEQUE = "controle_validite_cheque";
    public static final String DEMANDER_ECHEANCE = "demander_echeance";
    public static final String DEMANDER_INFOS_CHEQUE = "demander_infos_cheque";
    public static final String MESSAGE_FORCAGE_CHEQUE = "message_forcage_cheque";
    public static final String MESSAGE_CONTROLE_IMPOSSIBLE = "message_controle_impossible";

    /**
     * Parametres accessibles : autoriser_forcage_cheque, controle_validite_cheque, demander_echeance, demander_infos_cheque, message_forcage_cheque, message_controle_impossible
     */

    public ReglementCheque(ReglementMode reglmtMode, JSONObject complementJson) {
        super(reglmtMode, complementJson);
    }

    /**
     * Each blank argument is skipped; for example, a cheque built with no due date has no
     * date_echeance extra at all.
     */
    public ReglementCheque(ReglementMode reglmtMode, BigDecimal montant, String numero, String banque, String porteur, String date) {
        super(reglmtMode, montant);
        if (StringUtils.isNotBlank(numero)) {
            setExtra(CHEQ_NBR, numero);
        }
        if (StringUtils.isNotBlank(banque)) {
            setExtra(BANK_NBR, banque);
        }
        if (StringUtils.isNotBlank(porteur)) {
            setExtra(PORTER, porteur);
        }
        if (StringUtils.isNotBlank(date)) {
            setExtra(DATE, date);
        }
    }

    public static final Parcelable.Creator<ReglementCheque> CREATOR = new Parcelable.Creator<ReglementCheque>() {
        @Override
        public ReglementCheque createFromParcel(Parcel in) {
            return new ReglementCheque(in);
        }

        @Override
        public ReglementCheque[] newArray(int size) {
            return new ReglementCheque[size];
        }
    };

    public String getNumero() {
        return GetterUtil.getString(getExtra(CHEQ_NBR));
    }


    protected ReglementCheque(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "2000";
    }

    /**
     * Overrides the ticket check so that a cheque is always reported usable, whatever its extras
     * hold.
     */
    @Override
    public TicketStatut canBeUsed() {
        return TicketStatut.OK;
    }
}
