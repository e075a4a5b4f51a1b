/*
 * Variant of the payments bloc, of type ReglementsGL, that keeps the base rendering helpers and
 * hooks but replaces the main loop. Gift vouchers with an operator are totalled by
 * displayChequesCadeaux at the position of the first such voucher in the list, not after all
 * payments. Cash never takes the quick-change branch. Gift-card lines, returned-cheque lines and
 * the linked-payments row are added without the style list. Voucher and linked totals pass through
 * format, which prints zero under the demo profile.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementChequeRendu;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReglementTicketWrapperBlocGL extends ReglementTicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.ReglementsGL;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context ctx, JsonWrapper wrapper, LMDocument doc, LMBModelParam param) {

        List<Reglement> reglements = doc.getReglements().getList();
        // Makes sure displayChequesCadeaux, which rescans the whole payment list, runs only once
        // even when there are several vouchers.
        boolean chequesCadeauxDone = false;
        for (Reglement reglement : reglements) {

            if (reglement instanceof ReglementChequeCadeau && ((ReglementChequeCadeau)reglement).getOperateur() != null) {
                if (!chequesCadeauxDone) {
                    displayChequesCadeaux(wrapper, doc);
                    chequesCadeauxDone = true;
                }
            }else{
                String libelle = reglement.getLibelle();
                BigDecimal pricePaid = reglement.getAmount();
                if (reglement instanceof ReglementEspeces) {
                    pricePaid = GetterUtil.defaultIfNull(reglement.getAmountDevise(), reglement.getAmount());
                }

                if (!((reglement instanceof ReglementCard) && BigDecimal.ZERO.equals(new BigDecimal(pricePaid.floatValue())))) {
                    List<ColLine> lines = new ArrayList<>();
                    if (reglement instanceof ReglementAvoir) {
                        displayAvoirPaymentLine(ctx, wrapper, pricePaid, lines, reglement);
                    } else {
                        // Every payment that is not a credit note, cash included, goes straight to
                        // displayStandardPaymentLine, so overpayment and change are never printed
                        // as separate rows.
                        displayStandardPaymentLine(ctx, wrapper, libelle, pricePaid, lines, reglement);
                    }
                }

                // The gift-card label and masked code follow the same rules as the base bloc, but
                // these lines and the returned-cheque line take no style list.
                if (reglement.hasExtra("cCardType")) {
                    List<String> carteCadeauTypes = Arrays.asList("l", "j", "J", "T", "f", "m", "e", "o");
                    String cCardType = GetterUtil.getString(reglement.getExtra("cCardType"));

                    if (carteCadeauTypes.contains(cCardType)) {
                        //label de carte cadeaux
                        if (reglement.hasExtra("cOptionLibelle")) {
                            String optionLibelle = GetterUtil.getString(reglement.getExtra("cOptionLibelle")).trim();
                            if (StringUtils.isNotBlank(optionLibelle)) {
                                wrapper.addLine(new ColLine(optionLibelle, JsonWrapperReader.TextAlign.LEFT));
                            }
                        }

                        //code de carte cadeaux
                        if (reglement.hasExtra("cPan")) {
                            String code = GetterUtil.getString(reglement.getExtra("cPan")).trim();
                            if (StringUtils.isNotBlank(code)) {
                                String codeTxt;
                                if (cCardType.equals("j")) {
                                    if (reglement.isEntrant()) {
                                        codeTxt = "(" + getCarte(code) + ")";
                                    } else {
                                        codeTxt = getCarteActivee(ctx, code);
                                    }
                                } else {
                                    try {
                                        int nbEtoile = code.length() - 10;
                                        code = code.substring(0, 6) + new String(new char[nbEtoile]).replace("\0", "*") + code.substring(code.length() - 4);
                                    } catch (Exception e) {
                                        Log_Dev.general.e(DocumentWrapper.class, "addPaymentsLines", e.getMessage(), e);
                                    }
                                    codeTxt = " (" + code + ")";
                                }
                                wrapper.addLine(new ColLine(codeTxt, JsonWrapperReader.TextAlign.LEFT));
                            }
                        }

                    }
                }

                if(reglement instanceof ReglementChequeRendu){
                    String numero = ((ReglementChequeRendu)reglement).getNumeroChequeOrigine();
                    if (StringUtils.isNotBlank(numero)) {
                        wrapper.addLine(new ColLine("N° " + numero, JsonWrapperReader.TextAlign.LEFT));
                    }
                }

            }
        }

        //Mentionne les réglements liés null ou non
        BigDecimal montantLiaisons = doc.getReglements().getLinkedPaymentsAmt();
        if (montantLiaisons.compareTo(BigDecimal.ZERO) != 0) {
            List<ColLine> lines = new ArrayList<>();
            // The label is upper-cased without stripping accents, and the amount goes through
            // format before display.
            lines.add(new ColLine(CommonsCore.getResourceString(ctx, R.string.pay_meth_linked).toUpperCase(), JsonWrapperReader.TextAlign.LEFT, 60f));
            lines.add(new ColLine(formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(format(montantLiaisons), isSpaceBeforeDevise())), JsonWrapperReader.TextAlign.RIGHT, 40f));
            wrapper.addLines(lines);
        }

        return wrapper;
    }

    /**
     * Sums each operator's voucher amounts over the full list, then adds one row per operator in
     * HashMap order, always with no space before the currency.
     */
    private void displayChequesCadeaux(JsonWrapper wrapper, LMDocument doc) {
        Map<ReglementChequeCadeau.Operateurs, BigDecimal> showOps = new HashMap<>();
        /**Cumul les montant par opérateur*/
        for (Reglement reg: doc.getReglements().getList()) {
            if(reg instanceof ReglementChequeCadeau && ((ReglementChequeCadeau)reg).getOperateur() != null){
                ReglementChequeCadeau ccadeau = (ReglementChequeCadeau)reg;
                ReglementChequeCadeau.Operateurs operateur = ccadeau.getOperateur();
                BigDecimal total = BigDecimal.ZERO;
                if(showOps.containsKey(operateur)){
                    total = showOps.get(operateur);
                }
                showOps.put(operateur, total.add(reg.getAmount()));
            }
        }
        /**Affichage sur le ticket*/
        for (Map.Entry<ReglementChequeCadeau.Operateurs, BigDecimal> showOp: showOps.entrySet()) {
            addTxtLineReglement(wrapper,
                    showOp.getKey().toString(),
                    LMBPriceDisplay.getDisplayablePriceWithDevise(format(showOp.getValue()), false)
            );
        }
    }

    /**
     * Under the demo profile every amount passed here prints as zero; otherwise it is returned
     * unchanged.
     */
    protected BigDecimal format(BigDecimal pricePaid){
        return ProfileHolder.isActiveProfileDemo() ? BigDecimal.ZERO : pricePaid;
    }
}
