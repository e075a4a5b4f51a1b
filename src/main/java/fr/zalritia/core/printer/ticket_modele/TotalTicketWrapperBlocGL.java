/*
 * Writes a fixed-layout ticket total block with no settings: an uppercased total label with its
 * currency text and the TTC amount in LARGE style, whose line is then recorded as the total in an
 * InfoNfParam. A document that is not validated and can be partly paid gets a to-pay line, taken
 * from its reglements. A nonzero applied discount adds the before-discount, discount and
 * net-to-pay lines. The demo profile zeroes only the TTC and to-pay amounts. All amounts pass
 * false, or no second argument, to getDisplayablePriceWithDevise.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.profile.ProfileHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TotalTicketWrapperBlocGL extends TicketWrapperBloc {

    public TotalTicketWrapperBlocGL(){
        super();
    }

    @Override
    public BlocType getType() {
        return BlocType.Total;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context c, JsonWrapper wrapper, LMDocument documentWrapper, LMBModelParam infoNfParam) {
        List<ColLine> colLineList = new ArrayList<>();

        // The currency text is given as a format argument to the total label, which is then
        // uppercased.
        String labelTotal = CommonsCore.getResourceString(c, R.string.total, LMBPriceDisplay.getDisplayableTextDevise()).toUpperCase();
        ColLine labelTotalLine = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
        colLineList.add(labelTotalLine);

        // Under the demo profile the printed total is zero whatever the document holds.
        String prix = LMBPriceDisplay.getDisplayablePriceWithDevise((ProfileHolder.isActiveProfileDemo()) ? BigDecimal.ZERO : documentWrapper.getMontantTTC());
        ColLine prixLine = new ColLine(prix, JsonWrapperReader.TextAlign.RIGHT, 50);
        colLineList.add(prixLine);

        // Only this total line gets the LARGE style; every later line is added without a style.
        wrapper.addLines(colLineList, JsonWrapper.TextStyle.LARGE);

        // The line read here is the TTC line just added, so it is the one recorded as the total.
        if(infoNfParam instanceof InfoNfParam){
            ((InfoNfParam) infoNfParam).addinfoArticle(InfoNfParam.TypeLine.MONTANT_TOTAL, wrapper.getLine());
        }

        if (!documentWrapper.isValidated() && documentWrapper.canBePartiallyPaid()) {
            wrapper.jumpLine();

            colLineList = new ArrayList<>();

            labelTotal = CommonsCore.getResourceString(c, R.string.write_to_pay);
            labelTotalLine = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
            colLineList.add(labelTotalLine);

            // The to-pay value comes from the document's reglements and is zeroed under the demo
            // profile, like the total.
            prix = LMBPriceDisplay.getDisplayablePriceWithDevise((ProfileHolder.isActiveProfileDemo()) ? BigDecimal.ZERO : documentWrapper.getReglements().getToPayValue(), false);
            prixLine = new ColLine(prix, JsonWrapperReader.TextAlign.RIGHT, 50);
            colLineList.add(prixLine);

            wrapper.addLines(colLineList);
        }

        if (documentWrapper.haveRemise()) {
            BigDecimal totalRemiseApplied = documentWrapper.getTotalRemiseApplied();
            // compareTo treats 0 and 0.00 alike, so a zero discount of any scale adds no discount
            // section.
            if (totalRemiseApplied.compareTo(BigDecimal.ZERO)!=0) {
                wrapper.jumpLine();

                colLineList = new ArrayList<>();

                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_avant_remises);
                labelTotalLine = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 60);
                // The before-discount amount is TTC plus the discount, e.g. TTC 80 and discount 20
                // print 100, then -20, then 80; these amounts are not zeroed in demo mode.
                prixLine = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(documentWrapper.getMontantTTC().add(totalRemiseApplied), false), JsonWrapperReader.TextAlign.RIGHT, 40);
                colLineList.add(labelTotalLine);
                colLineList.add(prixLine);

                wrapper.addLines(colLineList);


                colLineList = new ArrayList<>();
                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_remises);
                labelTotalLine = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
                colLineList.add(labelTotalLine);

                // The discount is negated so it prints as a deduction, e.g. an applied discount of
                // 20 shows as -20.
                prixLine = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(totalRemiseApplied.negate(), false), JsonWrapperReader.TextAlign.RIGHT, 50);
                colLineList.add(prixLine);

                wrapper.addLines(colLineList);


                colLineList = new ArrayList<>();
                labelTotal = CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_total_net_to_pay);
                labelTotalLine = new ColLine(labelTotal, JsonWrapperReader.TextAlign.LEFT, 50);
                colLineList.add(labelTotalLine);

                prixLine = new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(documentWrapper.getMontantTTC(), false), JsonWrapperReader.TextAlign.RIGHT, 50);
                colLineList.add(prixLine);

                wrapper.addLines(colLineList);

            }
        }
        return wrapper;
    }
}
