/*
 * Builds the payments section of a printed ticket. manageParams turns the bloc's size and bold
 * settings into a text style list, and toJson writes those settings back. manageJSONWrapper walks
 * the document's payments and appends lines to the JsonWrapper it returns. Each payment is sent by
 * type to displayAvoirPaymentLine or displayStandardPaymentLine, then followed by optional
 * gift-card label and masked-code lines and a returned-cheque number. Gift vouchers that carry an
 * operator are summed per operator and printed after the loop, and a non-zero linked-payments
 * total closes the section. formatString, isSpaceBeforeDevise and getCarteActivee are protected
 * hooks a subclass can override.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementChequeRendu;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bloc of type Reglements. Run manageParams before manageJSONWrapper, because the styles applied
 * to every line are built there; without it, lines get an empty style list.
 */
public class ReglementTicketWrapperBloc extends TicketWrapperBloc {

    /**
     * Accepted values of the size param, matched by exact constant name through valueOf. size2 and
     * size3 map to the TAILLE2 and TAILLE3 styles, and size1 maps to NONE.
     */
    enum Size{
        size1,
        size2,
        size3;
    }
    private static final String SIZE = "size";
    private static final String BOLD = "bold";

    /**
     * Styles passed with every line this class adds. The list is filled by manageParams and is
     * only ever appended to, so each call adds its entries again.
     */
    private List<JsonWrapper.TextStyle> styleList = new ArrayList<>();

    private Size size = Size.size1;
    private boolean isBold = false;


    @Override
    public void manageParams() {
        // A size name that is not a Size constant throws IllegalArgumentException and falls back
        // to size1.
        try {
            size = Size.valueOf(GetterUtil.getString(params, SIZE));
        }catch (IllegalArgumentException e){
            size = Size.size1;
        }

        isBold = GetterUtil.getBoolean(params, BOLD);

        // The size style goes in first and bold after it, so a bold size3 bloc gets [TAILLE3,
        // BOLD].
        switch (size){
            case size2: styleList.add(JsonWrapper.TextStyle.TAILLE2); break;
            case size3: styleList.add(JsonWrapper.TextStyle.TAILLE3); break;
            default: styleList.add(JsonWrapper.TextStyle.NONE); break;
        }
        if(isBold){
            styleList.add(JsonWrapper.TextStyle.BOLD);
        }
    }

    @Override
    public JSONObject toJson() {
        // Writes the same two keys that manageParams reads, with the size as its constant name, so
        // the output can be fed back in as params.
        JSONObject json = new JSONObject();
        try {
            json.put(BOLD, isBold);
            json.put(SIZE, size.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.Reglements;
    }

    /**
     * Lines are appended in payment-list order and null entries are skipped. The param argument is
     * not read here.
     */
    @Override
    public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper wrapper, LMDocument doc, LMBModelParam param) {

        List<Reglement> reglements = doc.getReglements().getList();
        // Running total per operator for gift vouchers that carry one. These vouchers get no
        // per-payment line and are printed together after the loop, in HashMap iteration order.
        Map<ReglementChequeCadeau.Operateurs, BigDecimal> operateursGP = new HashMap<>();

        for (Reglement reglement : reglements) {
            if (reglement != null) {


                if (reglement instanceof ReglementChequeCadeau && ((ReglementChequeCadeau) reglement).getOperateur() != null) {
                    ReglementChequeCadeau avoir = (ReglementChequeCadeau) reglement;
                    ReglementChequeCadeau.Operateurs operateur = avoir.getOperateur();
                    BigDecimal tot = BigDecimal.ZERO;
                    // The first voucher of an operator starts from zero and later ones add to its
                    // total, so vouchers of 10 and 15 for the same operator give a single line of
                    // 25.
                    if(operateursGP.containsKey(operateur)){
                        tot = operateursGP.get(operateur);
                    }
                    operateursGP.put(operateur, tot.add(reglement.getAmount()));
                }else{

                    String libelle = reglement.getLibelle();
                    BigDecimal pricePaid = reglement.getAmount();
                    // Cash is shown in the currency it was tendered in: the foreign amount when
                    // one is set, otherwise the main amount.
                    if (reglement instanceof ReglementEspeces) {
                        pricePaid = GetterUtil.defaultIfNull(reglement.getAmountDevise(), reglement.getAmount());
                    }

                    // Card payments with a zero amount print no amount line. Going through float
                    // to a scale-0 BigDecimal lets 0.00 match ZERO, which equals alone would not,
                    // since it compares scale. Gift-card lines below still print for these
                    // payments.
                    if (!((reglement instanceof ReglementCard) && BigDecimal.ZERO.equals(new BigDecimal(pricePaid.floatValue())))) {
                        List<ColLine> lines = new ArrayList<>();
                        if (reglement instanceof ReglementAvoir) {
                            displayAvoirPaymentLine(ctx, wrapper, pricePaid, lines, reglement);
                        } else if (reglement instanceof ReglementEspeces) {
                            ReglementMode reglementMode = reglement.getReglementMode();
                            // When overpayment is allowed and a quick-change mode is set, cash
                            // prints what was received in its own currency and, under the change
                            // mode's label, what was handed back.
                            if (reglementMode != null && reglementMode.getAutoriserTropPercu() && reglementMode.getRenduRapideTropPercu() != null) {
                                ReglementMode tropPercu = reglementMode.getRenduRapideTropPercu();
                                if (tropPercu != null) {
                                    ReglementEspeces.TropPercuRapide tropPercuRapide = ((ReglementEspeces) reglement).getTropPercuRapide();
                                    displayStandardPaymentLine(ctx, wrapper, libelle, tropPercuRapide.amtRecu, LMBDevise.getByID(tropPercuRapide.deviseRecu), lines, reglement);
                                    if (!tropPercuRapide.amtRendu.equals(BigDecimal.ZERO)) {
                                        displayStandardPaymentLine(ctx, wrapper, tropPercu.getLibelle(), tropPercuRapide.amtRendu, LMBDevise.getByID(tropPercuRapide.deviseRendu), lines, reglement);
                                    }
                                } else {
                                    Log_Dev.reglement.w(ReglementTicketWrapperBloc.class, "displayStandardPaymentLine", "Aucun mode pour rendu rapide trop perçu");
                                }
                            } else {
                                displayStandardPaymentLine(ctx, wrapper, libelle, pricePaid, lines, reglement);
                            }
                        } else {
                            displayStandardPaymentLine(ctx, wrapper, libelle, pricePaid, lines, reglement);
                        }
                    }

                    // Gift-card details print under the amount only for the card types listed
                    // here; any other cCardType value adds nothing.
                    if (reglement.hasExtra("cCardType")) {
                        List<String> carteCadeauTypes = Arrays.asList("l", "j", "J", "T", "f", "m", "e", "o");
                        String cCardType = GetterUtil.getString(reglement.getExtra("cCardType"));

                        if (carteCadeauTypes.contains(cCardType)) {
                            //label de carte cadeaux
                            if (reglement.hasExtra("cOptionLibelle")) {
                                String optionLibelle = GetterUtil.getString(reglement.getExtra("cOptionLibelle")).trim();
                                if (StringUtils.isNotBlank(optionLibelle)) {
                                    wrapper.addLine(new ColLine(optionLibelle, JsonWrapperReader.TextAlign.LEFT), styleList);
                                }
                            }

                            //code de carte cadeaux
                            if (reglement.hasExtra("cPan")) {
                                String code = GetterUtil.getString(reglement.getExtra("cPan")).trim();
                                if (StringUtils.isNotBlank(code)) {
                                    String codeTxt;
                                    // Type j uses the mask from getCarte. It is wrapped in
                                    // parentheses for an incoming payment, or placed after the
                                    // activated-card text for an outgoing one.
                                    if (cCardType.equals("j")) {
                                        if (reglement.isEntrant()) {
                                            codeTxt = "(" + getCarte(code) + ")";
                                        } else {
                                            codeTxt = getCarteActivee(ctx, code);
                                        }
                                    } else {
                                        try {
                                            // Keeps the 6 leading and 4 trailing characters, with
                                            // one star for each character in between; a
                                            // 16-character code gets 6 stars. If masking throws,
                                            // the exception is logged and the code keeps its
                                            // trimmed value.
                                            int nbEtoile = code.length() - 10;
                                            code = code.substring(0, 6) + new String(new char[nbEtoile]).replace("\0", "*") + code.substring(code.length() - 4);
                                        } catch (Exception e) {
                                            LMBLog.exception("DocumentWrapper", e.getMessage(), e);
                                        }
                                        codeTxt = " (" + code + ")";
                                    }
                                    wrapper.addLine(new ColLine(codeTxt, JsonWrapperReader.TextAlign.LEFT), styleList);
                                }
                            }

                        }
                    }

                    // A returned cheque is followed by the number of the cheque it came from, when
                    // that number is not blank.
                    if(reglement instanceof ReglementChequeRendu){
                        String numero = ((ReglementChequeRendu)reglement).getNumeroChequeOrigine();
                        if (StringUtils.isNotBlank(numero)) {
                            wrapper.addLine(new ColLine("N° " + numero, JsonWrapperReader.TextAlign.LEFT), styleList);
                        }
                    }



                }
            }
        }

        // Voucher totals are formatted in the current currency and come after every individual
        // payment line.
        for (Map.Entry<ReglementChequeCadeau.Operateurs, BigDecimal> operateur: operateursGP.entrySet()) {
            addTxtLineReglement(wrapper, operateur.getKey().toString(), LMBPriceDisplay.getDisplayablePriceWithDevise(operateur.getValue(), isSpaceBeforeDevise()));
        }


        //Mentionne les réglements liés null ou non
        BigDecimal montantLiaisons = doc.getReglements().getLinkedPaymentsAmt();
        // Printed only when the linked-payments total is non-zero, whatever its sign. The label is
        // stripped of accents and upper-cased.
        if (montantLiaisons.compareTo(BigDecimal.ZERO) != 0) {
            List<ColLine> lines = new ArrayList<>();
            lines.add(new ColLine(StringUtils.stripAccents(CommonsCore.getResourceString(ctx, R.string.pay_meth_linked)).toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 60f));
            lines.add(new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(montantLiaisons, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40f));
            wrapper.addLines(lines, styleList);
        }

        return wrapper;
    }

    /**
     * Identity hook applied to each right-column amount before it is added; a subclass can
     * reformat amounts here.
     */
    protected String formatString(String txt) {
        return txt;
    }

    /**
     * Used only for outgoing type j cards: the activated-card text directly followed by the masked
     * code.
     */
    protected String getCarteActivee(Context ctx, String code) {
        return ctx.getString(R.string.document_wrapper_carte_activee) + getCarte(code);
    }

    /**
     * Same mask as the loop: 6 leading characters, stars, 4 trailing characters. The star run is
     * cut from a 20-star string, so a number longer than 30 characters makes substring throw;
     * one shorter than 10 characters is fully starred.
     */
    protected String getCarte(String code) {
        if (code.length() < 10) {
            return StringUtils.repeat('*', code.length());
        }
        // For example, a 12-character code keeps its first 6 and last 4 characters, with 2 stars
        // between them.
        return code.substring(0, 6) + "********************".substring(0, code.length() - 10) + code.substring(code.length() - 4, code.length());
    }

    /**
     * Adds one two-column row: the label left-aligned at 60 and the value right-aligned at 40,
     * both styled with styleList. The value passes through formatString first.
     */
    protected void addTxtLineReglement(JsonWrapper wrapper, String label, String value) {
        List<ColLine> lines = new ArrayList<>();
        lines.add(new ColLine(label, JsonWrapperReader.TextAlign.LEFT, 60f));
        lines.add(new ColLine(formatString(value), JsonWrapperReader.TextAlign.RIGHT, 40f));
        wrapper.addLines(lines, styleList);
    }


    /**
     * Prints a label-and-amount row, then a number line. With a linked credit-note document, a
     * non-negative amount gets the credit-note label and a negative one the voucher label, and the
     * number is the document's barcode. Without a document, the voucher label is used and the
     * number comes from the payment's code_barre extra.
     */
    protected void displayAvoirPaymentLine(Context ctx, JsonWrapper wrapper, BigDecimal pricePaid, List<ColLine> lines, Reglement reglement) {
        ReglementAvoir avoir = (ReglementAvoir) reglement;
        if(avoir.getAvoir() != null){//cas ou avoir est un vrai document
            if (pricePaid.compareTo(BigDecimal.ZERO) >= 0) {
                lines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.avoir), JsonWrapperReader.TextAlign.LEFT, 60f));
            } else {
                lines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_bon_avoir), JsonWrapperReader.TextAlign.LEFT, 60f));
            }
            lines.add(new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(pricePaid, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40f));
            wrapper.addLines(lines, styleList);
            wrapper.addLine(new ColLine(" "+CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_numero_avoir, avoir.getAvoir().getCodeBarre()), JsonWrapperReader.TextAlign.LEFT), styleList);
        }else{
            lines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_bon_avoir), JsonWrapperReader.TextAlign.LEFT, 60f));
            lines.add(new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(pricePaid, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40f));
            wrapper.addLines(lines, styleList);
            wrapper.addLine(new ColLine(" "+CommonsCore.getResourceString(ctx, R.string.document_wrapper_galeries_numero_avoir, GetterUtil.getString(reglement.getExtra("code_barre"))), JsonWrapperReader.TextAlign.LEFT), styleList);
        }

    }

    /**
     * Price-format hook: false puts no space before the currency symbol in every amount this class
     * prints.
     */
    protected boolean isSpaceBeforeDevise() {
        return false;
    }

    protected void displayStandardPaymentLine(Context ctx, JsonWrapper wrapper, String libelle, BigDecimal pricePaid, List<ColLine> lines, Reglement reglement) {
        // Falls back to the current currency when the payment carries none or has no foreign amount.
        displayStandardPaymentLine(ctx, wrapper, libelle, pricePaid, GetterUtil.defaultIfNull(reglement.getAmountDevise() != null ? reglement.getDevise() : null, LMBDevise.getCurrentDevise()), lines, reglement);
    }


    /**
     * Adds the rows for one payment to wrapper. The lines list is filled only in the mobile-money
     * case.
     */
    private void displayStandardPaymentLine(Context ctx, JsonWrapper wrapper, String libelle, BigDecimal pricePaid, LMBDevise devise, List<ColLine> lines, Reglement reglement) {
        // Mobile money shows the capitalised operator name and the amount, then the operation
        // number in parentheses on a line of its own.
        if (reglement instanceof ReglementMobileMoney) {
            ReglementMobileMoney reglementMM = ((ReglementMobileMoney) reglement);
            String numCo = reglementMM.getNumeroOperation();
            lines.add(new ColLine(StringUtils.capitalize(reglementMM.getOperateur().toString()), JsonWrapperReader.TextAlign.LEFT, 60f));
            lines.add(new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(pricePaid, isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40f));
            wrapper.addLines(lines, styleList);
            wrapper.addLine(new ColLine(" " + CommonsCore.getResourceString(ctx, R.string.between_parenthesis, numCo), JsonWrapperReader.TextAlign.LEFT), styleList);
        } else if (reglement instanceof ReglementEspeces) {
            // The foreign-currency layout needs a currency other than the current one and a
            // non-zero foreign amount. The second condition also keeps the division below from
            // dividing by zero.
            if (devise.getKeyValue() != LMBDevise.getCurrentDevise().getKeyValue() && reglement.getAmountDevise() != null && reglement.getAmountDevise().compareTo(BigDecimal.ZERO) != 0) {

                BigDecimal totalPayed = pricePaid; // montant en devise étrangère
                // Converts back using the payment's own ratio, at the main amount's scale with
                // HALF_UP. With an amount of 10.00, a foreign amount of 11.00 and 20.00 received,
                // this gives 10.00 × 20.00 / 11.00 = 18.18.
                BigDecimal totalPayedPrincipalDevise = reglement.getAmount().multiply(pricePaid).divide(reglement.getAmountDevise(), reglement.getAmount().scale(), RoundingMode.HALF_UP); //montant en devise principale
                String valeurReglementDevise = LMBPriceDisplay.getDisplayablePriceWithDevise(totalPayed, isSpaceBeforeDevise(), devise) + " (" + LMBPriceDisplay.getDisplayablePriceWithDevise(totalPayedPrincipalDevise, isSpaceBeforeDevise(), LMBDevise.getCurrentDevise()) + ")";
                addTxtLineReglement(wrapper, libelle, valeurReglementDevise);

                BigDecimal tauxChange = new BigDecimal(devise.getDataAsString("taux_change"));
                // Prints the inverse of the stored rate. The int 2 is BigDecimal's ROUND_CEILING,
                // and the result keeps the dividend's scale of 5, so a rate of 1.1 gives 0.90910.
                BigDecimal tauxChangeInv = BigDecimal.ONE.setScale(5, RoundingMode.CEILING).divide(tauxChange, 2);
                String tauxStr = CommonsCore.getResourceString(ctx, R.string.taux_change_libelle, devise.getAbrev(), tauxChangeInv.toString(), LMBDevise.getCurrentDevise().getAbrev());
                addTxtLineReglement(wrapper, CommonsCore.getResourceString(ctx, R.string.taux_de_change), tauxStr);

            } else {
                addTxtLineReglement(wrapper, libelle, LMBPriceDisplay.getDisplayablePriceWithDevise(pricePaid, isSpaceBeforeDevise(), devise));
            }
        } else {
            // Every other payment type prints its amount in the current currency, ignoring devise.
            addTxtLineReglement(wrapper, libelle, LMBPriceDisplay.getDisplayablePriceWithDevise(pricePaid, isSpaceBeforeDevise()));
        }
    }
}
