/*
 * Keeps the list of payments attached to one sales document and answers questions about it:
 * whether a new payment may be added, how much is still due, and which vouchers, credits and
 * tickets the payments carry. canAddReglement runs its checks in a fixed order and returns the
 * first outcome that applies. addReglement and removeReglement change the list, and getToPayValue
 * derives the remaining due from it together with the document. Only the list travels through a
 * Parcel, so after unparceling the document is null until setDocument is called. The static
 * helpers rebuild lists from JSON, copy a list between documents and turn parcel arrays back into
 * typed lists.
 */
package fr.zalritia.core.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByUuid;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.wrappers.LMBGieTicketWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reglements implements Parcelable {

    /**
     * Owning document, read for the remaining due, the totals of GL-regulated modes and the
     * onAddedTo callback; it is null after unparceling until setDocument runs.
     */
    private LMDocument document;
    /**
     * Payments in the order they were added; getList hands out this live list and setList replaces
     * it with the caller's list without copying.
     */
    private List<Reglement> reglements = new ArrayList<>();

    /**
     * Outcomes of canAddReglement; OK is returned only when no check applies.
     */
    public enum ResultAddReglement {OK, NEED_INFO_CLIENT, NEED_INFO_CLIENT_RENFORCE, NEED_ALERT_CLIENT, NEED_ALERT_CLIENT_RENFORCE, MAX_AMOUNT_REMBOURSABLE_OUT, MAX_AMOUNT_LIMTE_OUT, MIN_AMOUNT_OUT, MONTANT_SUPERIEUR_RESTANT_BLOQUE}

    protected Reglements(Parcel in) {
        // Array entries that are not Reglement instances are dropped by the helper.
        this.reglements = Reglements.parcelableArrayToPayMethAbsTypedList(in.readParcelableArray(Reglements.class.getClassLoader()));
    }

    public static final Creator<Reglements> CREATOR = new Creator<Reglements>() {
        @Override
        public Reglements createFromParcel(Parcel in) {
            return new Reglements(in);
        }

        @Override
        public Reglements[] newArray(int size) {
            return new Reglements[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a parcelable array so that readParcelableArray in the parcel constructor
        // reads it back with this class's loader.
        dest.writeParcelableArray(reglements.toArray(new Reglement[reglements.size()]), flags);
    }

    public Reglements(LMDocument document) {
        this.document = document;
    }

    public void setDocument(LMDocument document) {
        this.document = document;
    }

    public ResultAddReglement canAddReglement(ReglementMode reglementMode, BigDecimal amount, boolean isRefundPayment) {
        // An empty acknowledged list means the maximum-limit checks are never skipped.
        return canAddReglement(reglementMode, amount, isRefundPayment, new ArrayList<>());
    }

    /**
     * amountWithRegsOfSameMode is the absolute new amount plus the absolute amount of each
     * existing payment with the same mode. For example, cash payments of 30 and -10 followed by a
     * new 25 give 65. resultAddReglementsCheckOut holds outcomes the caller has already handled;
     * only MAX_AMOUNT_LIMTE_OUT is looked up in it, and it switches off both maximum checks.
     */
    public ResultAddReglement canAddReglement(ReglementMode reglementMode, BigDecimal amount, boolean isRefundPayment, List<ResultAddReglement> resultAddReglementsCheckOut) {
        BigDecimal amountWithRegsOfSameMode = amount.abs();
        for (Reglement reg : getList()) {
            if (reg.getReglementMode().equals(reglementMode)) {
                amountWithRegsOfSameMode = amountWithRegsOfSameMode.add(reg.getAmount().abs());
            }
        }

        // All amount thresholds apply only under this licence; without it only the overpayment
        // checks at the end run.
        if (LMBLicencesFonctionnalites.paiementSecurite()) {
            //montant minimum atteind
            BigDecimal montantMinimum = reglementMode.getMontantMin();
            // The minimum is compared with the new amount alone and not the cumulative one, so
            // with a minimum of 5 a new payment of 3 fails even if earlier payments of the mode
            // exist.
            if (montantMinimum != null && amount.abs().compareTo(montantMinimum) < 0) {
                return ResultAddReglement.MIN_AMOUNT_OUT;
            }

            //montant maximum atteind
            BigDecimal montantMaximum = reglementMode.getMontantMaxForCurrentVente();
            if (montantMaximum != null && !resultAddReglementsCheckOut.contains(ResultAddReglement.MAX_AMOUNT_LIMTE_OUT)) {
                if (amountWithRegsOfSameMode.abs().compareTo(montantMaximum.abs()) > 0) {
                    // && binds tighter than ||, so the limit is enforced for refunds only when the
                    // refund limit action is on, and for other payments only when the payment
                    // limit action is on; otherwise the check falls through to the next one.
                    if (isRefundPayment && ActionAccess.getInstance().limiterMontantMaxRemboursement() ||
                            !isRefundPayment && ActionAccess.getInstance().limiterMontantMaxReglement()) {
                        return getMaxAmountOutResult(reglementMode, montantMaximum);
                    }
                }
            }

            //montant-alerte reglement reached
            BigDecimal montantAlerteFidelitePlusDeDeuxReglements = reglementMode.getMontantRenforcedAlert();
            // The reinforced alert is tested before the plain alert so that when both thresholds
            // are reached the stronger outcome is returned.
            if (montantAlerteFidelitePlusDeDeuxReglements != null
                    && amountWithRegsOfSameMode.compareTo(montantAlerteFidelitePlusDeDeuxReglements) >= 0) {
                return ResultAddReglement.NEED_ALERT_CLIENT_RENFORCE;
            }

            //montant-alerte reglement reached
            BigDecimal montantAlerteFidelite = reglementMode.getMontantNeedAlert();
            if (montantAlerteFidelite != null
                    && amountWithRegsOfSameMode.compareTo(montantAlerteFidelite) >= 0) {
                return ResultAddReglement.NEED_ALERT_CLIENT;
            }

            //GL regulated amount threshold
            if (ApplicationTemplate.isGL()) {
                if (reglementMode.getReglementTypes().isReglementationGL()) {
                    BigDecimal totalAmount = ReglementUtils.getAmountModesReglementationGL(document.getReglementList()).add(amount.abs());
                    BigDecimal refillAmountIdentityGL = new BigDecimal(15000);
                    if (totalAmount.compareTo(refillAmountIdentityGL) > 0) {
                        if (!resultAddReglementsCheckOut.contains(ResultAddReglement.MAX_AMOUNT_LIMTE_OUT) && ActionAccess.getInstance().limiterMontantMaxReglement()) {
                            return ResultAddReglement.MAX_AMOUNT_LIMTE_OUT;
                        }
                        if (!isReglementModeContainsIdentity(DocumentUtils.getReglementsModeGL(document), true)) {
                            return ResultAddReglement.NEED_INFO_CLIENT_RENFORCE;
                        }
                    }
                }
            }

            //Amount-to-reach-for-redenforcement reached
            BigDecimal montantFidelitePlusDeDeuxReglements = reglementMode.getMontantRenforced();
            // A reinforced identity is required once the cumulative amount of this mode reaches
            // the threshold and no existing payment of the mode carries a reinforced identity.
            if (montantFidelitePlusDeDeuxReglements != null && amountWithRegsOfSameMode.compareTo(montantFidelitePlusDeDeuxReglements) >= 0) {
                if (!isReglementModeContainsIdentity(reglementMode, true)) {
                    return ResultAddReglement.NEED_INFO_CLIENT_RENFORCE;
                }
            }

            //GL regulated amount threshold
            if (ApplicationTemplate.isGL()) {
                if (reglementMode.getReglementTypes().isReglementationGL()) {
                    BigDecimal totalAmount = ReglementUtils.getAmountModesReglementationGL(document.getReglementList()).add(amount.abs());
                    BigDecimal refillAmountIdentityGL = new BigDecimal(1000);
                    if (totalAmount.compareTo(refillAmountIdentityGL) > 0) {
                        if (!isReglementModeContainsIdentity(DocumentUtils.getReglementsModeGL(document), false)) {
                            return ResultAddReglement.NEED_INFO_CLIENT;
                        }
                    }
                }
            }

            //Amount-to-reach-for-identity-fillup reached
            BigDecimal montantNecessaireFidelite = reglementMode.getMontantNeed();
            // Plain identity check, last of the threshold checks, so it is reached only when no
            // stronger requirement applied.
            if (montantNecessaireFidelite != null && amountWithRegsOfSameMode.compareTo(montantNecessaireFidelite) >= 0) {
                if (!isReglementModeContainsIdentity(reglementMode, false)) {
                    return ResultAddReglement.NEED_INFO_CLIENT;
                }
            }
        }

        // The overpayment checks run with or without the licence and compare the new amount alone
        // with the document's remaining due. For example, 20 due and a new 25 are blocked when the
        // mode blocks excess amounts or does not allow overpayment.
        boolean blockExcedentary = reglementMode.isBloquerMontantSuperieurRestantDu();
        boolean reachExcedentary = document.getToPayValue().abs().compareTo(amount.abs()) < 0;
        if (blockExcedentary && reachExcedentary) {
            return ResultAddReglement.MONTANT_SUPERIEUR_RESTANT_BLOQUE;
        }
        if (!reglementMode.getAutoriserTropPercu() && reachExcedentary) {
            return ResultAddReglement.MONTANT_SUPERIEUR_RESTANT_BLOQUE;
        }
        return ResultAddReglement.OK;
    }

    private ResultAddReglement getMaxAmountOutResult(ReglementMode reglementMode, BigDecimal montantMaximum) {
        // Reloads the mode by key and returns the limit outcome when the stored maximum for the
        // current sale equals the one that was checked (compareTo ignores scale, so 10.0 equals
        // 10.00). A null or different stored value gives the refundable outcome.
        ReglementMode reglementModeDB = (ReglementMode) UIFront.getById(new LMBSimpleSelectById(ReglementMode.class, reglementMode.getKeyValue()));
        if (reglementModeDB.getMontantMaxForCurrentVente() != null && reglementModeDB.getMontantMaxForCurrentVente().compareTo(montantMaximum) == 0) {
            return ResultAddReglement.MAX_AMOUNT_LIMTE_OUT;
        } else {
            return ResultAddReglement.MAX_AMOUNT_REMBOURSABLE_OUT;
        }
    }

    /**
     * Stamps the time of adding, then lets the payment react to the document through onAddedTo
     * before it joins the list. The KPI timer spans both steps.
     */
    public void addReglement(Reglement reglement) {
        Log_Dev.vente.i(getClass(), "addReglement", "Ajout " + reglement.getAbrev() + " montant :  " + reglement.getAmount().toPlainString());
        Log_Kpi kpiAjoutReglement = new Log_Kpi(Log_Kpi.KpiMetrics.DOCUMENT_AJOUT_REGLEMENT);
        reglement.setDateAjoutPayment(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        reglement.onAddedTo(document);
        reglements.add(reglement);
        kpiAjoutReglement.end();
    }


    /**
     * Same time stamp as addReglement but without logging, KPI timing or the onAddedTo callback.
     */
    public void addFakeReglement(Reglement reglement) {
        reglement.setDateAjoutPayment(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        reglements.add(reglement);
    }

    public boolean isEmpty() {
        return reglements.isEmpty();
    }

    /**
     * List.remove drops only the first payment equal to the argument; no callback is made on the
     * payment.
     */
    public void removeReglement(Reglement reglement) {
        Log_Dev.vente.i(getClass(), "removeReglement", "Suppression " + reglement.getAbrev() + " montant :  " + reglement.getAmount().toPlainString());
        reglements.remove(reglement);
    }

    /**
     * Null payments are skipped, the sum is subtracted from the document total (or from the
     * delivery-note value) and rounded HALF_UP to the currency decimals. For example, a total of
     * 100.00 with payments of 30 and 25.555 leaves 44.445, rounded to 44.45 with two decimals; a
     * negative result means overpayment.
     */
    public BigDecimal getToPayValue() {
        BigDecimal totalPaid = BigDecimal.ZERO;
        for (Reglement payment : reglements) {
            if (payment == null) {
                continue;
            }
            totalPaid = totalPaid.add(payment.getAmount());
        }

        if (document instanceof LMBBlc) {
            return getBlcToPayValue(totalPaid).subtract(totalPaid).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
        } else {
            return document.getMontantTTC().subtract(totalPaid).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
        }
    }

    /**
     * Unlike getToPayValue, null entries are not skipped and the sum is not rounded.
     */
    public BigDecimal getPaidValue() {
        BigDecimal montantPaye = BigDecimal.ZERO;
        for (Reglement payment : reglements) {
            montantPaye = montantPaye.add(payment.getAmount());
        }
        return montantPaye;
    }

    public List<Reglement> getList() {
        return reglements;
    }

    public void setList(List<Reglement> reglements) {
        this.reglements = reglements;
    }

    public boolean isReglementModeContainsIdentity(ReglementMode reglementMode, boolean isRenforce) {
        List<ReglementMode> list = new ArrayList<>();
        list.add(reglementMode);
        return isReglementModeContainsIdentity(list, isRenforce);
    }

    /**
     * True as soon as a payment whose mode key matches one of the given modes has an identity, and
     * when isRenforce is set that identity must also be reinforced.
     */
    public boolean isReglementModeContainsIdentity(List<ReglementMode> reglementModes, boolean isRenforce) {
        for (Reglement reg : reglements) {
            for (ReglementMode reglementMode : reglementModes) {
                if (reglementMode.getKeyValue() == reg.getReglementMode().getKeyValue()
                        && reg.getReglementIdentity() != null &&
                        (!isRenforce || reg.getReglementIdentity().isRenforce())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With a related order, the result is the order's unpaid part, limited to this note's total.
     * It goes through a double and the paid amount passed in is ignored. Without an order, the
     * result is this note's total.
     */
    private BigDecimal getBlcToPayValue(BigDecimal toPayValue) {
        LMBCommande cdc = ((LMBBlc) document).getRelatedCDC();
        if (cdc != null) {
            BigDecimal montantBlcs = cdc.getDataAsBigDecimal("montant_reglements");
            // For example, an order of 200 with 150 already paid and a note of 80 gives min(50,
            // 80) = 50.
            return GetterUtil.getBigDecimal(Math.min(cdc.getMontantTTC().subtract(montantBlcs).doubleValue(), document.getMontantTTC().doubleValue()));
        }
        return document.getMontantTTC().setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    /**
     * For an order, sums the paid amounts of the delivery notes linked to it with link type 2; for
     * a delivery note, reads the paid amount of the order linked with that type. Any other
     * document type gives zero.
     */
    public BigDecimal getLinkedPaymentsAmt() {
        BigDecimal amt = BigDecimal.ZERO;
        if(document instanceof  LMBCommande) {
            String request = "SELECT SUM(blc.montant_reglements) " +
                    "FROM blcs blc " +
                    "JOIN liaisons_commandes_blcs lcb ON blc.id_blc = lcb.id_blc " +
                    "WHERE lcb.id_liaison_type = 2 " +
                    "AND lcb.id_commande = " + document.getKeyValue();
            amt = GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(request));
        }
        else if(document instanceof LMBBlc){
            String request = "SELECT cdc.montant_reglements " +
                    "FROM commandes cdc " +
                    "JOIN liaisons_commandes_blcs lcb ON cdc.id_commande = lcb.id_commande " +
                    "WHERE lcb.id_liaison_type = 2 " +
                    "AND lcb.id_blc = " + document.getKeyValue();
            amt = GetterUtil.getBigDecimal(QueryExecutor.rawSelectValue(request));
        }
        return amt;
    }

    /**
     * Forwards validation to each payment, in list order.
     */
    public void onDocumentValidated() {
        for (Reglement reg : reglements) {
            reg.onDocumentValidated();
        }
    }

    public JSONArray getJSONDetailReglements() {
        return getJSONDetailReglements(reglements);
    }

    /**
     * Collects the GIE wrappers of every payment that reports a GIE ticket.
     */
    public List<LMBGieTicketWrapper> getReglementsExtraGIETickets() {
        List<LMBGieTicketWrapper> array = new ArrayList<>();
        for (Reglement reglement : reglements) {
            if (reglement.hasTicketGIE()) {
                array.addAll(reglement.getGieWrappers());
            }
        }
        return array;
    }

    /**
     * Only loyalty payments that carry a non-null voucher contribute.
     */
    public List<BonAchat> getBonAchats() {
        List<BonAchat> bonAchatList = new ArrayList<>();
        for (Reglement reglement : reglements) {
            if (reglement instanceof ReglementFidelite) {
                ReglementFidelite reglementFidelite = (ReglementFidelite) reglement;
                if (reglementFidelite.getBonAchat() != null) {
                    bonAchatList.add(reglementFidelite.getBonAchat());
                }
            }
        }
        return bonAchatList;
    }

    /**
     * Only credit payments with a negative amount count. The credit held by the payment is used
     * first, and otherwise it is loaded by UUID; when loading fails the exception is swallowed and
     * that payment adds nothing.
     */
    public List<LMBClientAvoir> getClientAvoirsGenerated() {
        List<LMBClientAvoir> avoirsCreates = new ArrayList<>();
        for (Reglement reglement : reglements) {
            if (reglement.getAmount().floatValue() < 0f && reglement instanceof ReglementAvoir) {
                LMBClientAvoir clientAvoir = ((ReglementAvoir) reglement).getAvoir();
                if (clientAvoir == null) {
                    try {
                        clientAvoir = (LMBClientAvoir) UIFront.getByUuid(new LMBSimpleSelectByUuid(LMBClientAvoir.class, ((ReglementAvoir) reglement).getAvoirUUID()), false);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                if (clientAvoir != null) {
                    avoirsCreates.add(clientAvoir);
                }
            }
        }
        return avoirsCreates;
    }

    /**
     * True when a credit-use payment holds a credit whose code equals the given credit's code.
     */
    public boolean containAvoir(LMBClientAvoir clientAvoir) {
        for (Reglement payment : getList()) {
            if (payment instanceof ReglementAvoir.AvoirUse && ((ReglementAvoir.AvoirUse) payment).getAvoir().getCodeAvoir().equals(clientAvoir.getCodeAvoir())) {
                return true;
            }
        }
        return false;
    }

    /**
     * TOOL FUNCTIONS
     */
    public static boolean isPositive(BigDecimal number) {
        return number.compareTo(BigDecimal.ZERO) >= 0;
    }

    /**
     * Absolute value rounded HALF_UP to the currency decimals.
     */
    public static BigDecimal absolute(BigDecimal number) {
        return number.abs().setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_UP);
    }

    /**
     * A blank or unparsable string yields an empty list bound to the document. Null entries are
     * skipped, and entries that fail to parse are logged and dropped, so the result can be shorter
     * than the array.
     */
    public static Reglements fromJSON(LMDocument doc, String jsonString) {
        Reglements list = new Reglements(doc);
        if (StringUtils.isBlank(jsonString)) {
            return list;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArrayParcelable(jsonString);
        } catch (JSONException e) {
            return list;
        }
        List<Reglement> reglements = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (!jsonArray.isNull(i)) {
                try {
                    JSONObject jsonReg = jsonArray.getJSONObject(i);
                    Reglement r = Reglement.fromJSON(jsonReg);
                    reglements.add(r);
                } catch (Exception ex) {
                    Log_Dev.reglement.e(Reglements.class, "fromJSON", "Could not retrieve one mandatory JSON value when parsing payment", ex);
                }
            }
        }
        list.setList(reglements);
        return list;
    }

    /**
     * Null entries are not skipped here, but getJSONObject throws on them and the catch drops them
     * along with any entry that fails to parse.
     */
    public static List<Reglement> fromJSONArray(JSONArray jsonArray) {
        List<Reglement> payMeths = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Reglement r = Reglement.fromJSON(jsonArray.getJSONObject(i));
                payMeths.add(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return payMeths;
    }

    /**
     * The new list holds the same payment objects as the source document and is bound to the
     * target; onAddedTo is not called for them.
     */
    public static Reglements copy(LMDocument from, LMDocument to) {
        Reglements reglements = new Reglements(to);
        ArrayList<Reglement> regs = new ArrayList<>(from.getReglements().getList());
        reglements.setList(regs);
        return reglements;
    }

    /**
     * Null payments are skipped and each of the others adds its detail JSON.
     */
    public static JSONArray getJSONDetailReglements(List<Reglement> regs) {
        JSONArray array = new JSONArrayParcelable();
        for (Reglement r : regs) {
            if (r == null) {
                continue;
            }
            array.put(r.toJSONDetail());
        }
        return array;
    }

    protected static List<Reglement> parcelableArrayToPayMethAbsTypedList(Parcelable[] array) {
        // A null or empty array gives a new empty list.
        int len = array == null ? 0 : array.length;
        if (len == 0) {
            return new ArrayList<>();
        }
        List<Reglement> rest = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            if (array[i] instanceof Reglement)
                rest.add((Reglement) array[i]);
        }
        return rest;
    }

}
