/*
 * Appends the invoice total section to a JsonWrapper as right-aligned "label : amount" lines: the
 * HT total, one VAT line per rate from Maths.getTvaResume, then the TTC total. Right after the TTC
 * line, its line is recorded in an InfoNfParam as the total. A document with a nonzero applied
 * discount then gets a blank line and three more lines: total before discounts, the negated
 * discount and the net to pay. Under the demo profile only the HT and TTC totals are zeroed,
 * through formatPrice; VAT and discount amounts print their real values.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.StringsUtils;

import java.math.BigDecimal;
import java.util.List;

public class TotalFactureWrapperBlocGL extends TicketWrapperBloc {

    /**
     * Width passed to StringsUtils.fill for every amount string in this block.
     */
    private static final int SIZE_AFTER_TITLE = 11;

    public TotalFactureWrapperBlocGL(){
        super();
    }
    @Override
    public BlocType getType() {
        return BlocType.TotalFacture;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper wrapper, LMDocument doc, LMBModelParam infoNfParam) {
        //MONTANT HT
        wrapper.addLine(new ColLine( CommonsCore.getResourceString(context, R.string.total_ht) + " : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(formatPrice(doc.getMontantHT()))), JsonWrapperReader.TextAlign.RIGHT));

        //MONTANT TVA
        List<TVAResume> tvaList = Maths.getTvaResume(doc);
        // Adds one line per VAT rate in the summary, so an empty summary adds no VAT line between
        // HT and TTC.
        for(TVAResume t : tvaList){
            wrapper.addLine(new ColLine(context.getString(R.string.wrapper_amt_tva) + " "+t.getTva().getTaux(true)+" : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(t.getTvaAmt())), JsonWrapperReader.TextAlign.RIGHT));
        }

        //MONTANT TTC
        wrapper.addLine(new ColLine( CommonsCore.getResourceString(context, R.string.total_ttc) + " : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(formatPrice(doc.getMontantTTC()))), JsonWrapperReader.TextAlign.RIGHT));

        // wrapper.getLine() is read just after the TTC line is added, so the recorded line is the
        // TTC total; moving this call would record a different line.
        if(infoNfParam instanceof InfoNfParam){
            ((InfoNfParam) infoNfParam).addinfoArticle(InfoNfParam.TypeLine.MONTANT_TOTAL, wrapper.getLine());
        }

        if (doc.haveRemise()) {
            BigDecimal totalRemiseApplied = doc.getTotalRemiseApplied();
            // compareTo is used instead of equals because BigDecimal.equals also compares scale,
            // so 0.00 would not equal ZERO; here both 0 and 0.00 skip the discount section.
            if (totalRemiseApplied.compareTo(BigDecimal.ZERO)!=0) {
                wrapper.jumpLine();

                // The before-discount amount is TTC plus the discount, e.g. TTC 90 and discount 10
                // print 100, then -10, then 90 as net to pay.
                wrapper.addLine(new ColLine( CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_avant_remises) + " : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC().add(totalRemiseApplied))), JsonWrapperReader.TextAlign.RIGHT));
                wrapper.addLine(new ColLine( CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_remises) + " : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(totalRemiseApplied.negate())), JsonWrapperReader.TextAlign.RIGHT));
                wrapper.addLine(new ColLine( CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_total_net_to_pay) + " : " + formatString(LMBPriceDisplay.getDisplayablePriceWithDevise(doc.getMontantTTC())), JsonWrapperReader.TextAlign.RIGHT));
            }
        }
        return wrapper;
    }

    /**
     * Demo profile prints zero instead of the real amount; used only for the HT and TTC totals.
     */
    private BigDecimal formatPrice(BigDecimal prix) {
        return (ProfileHolder.isActiveProfileDemo()) ? BigDecimal.ZERO : prix;
    }

    /**
     * Runs every displayed amount, already formatted with its currency, through StringsUtils.fill
     * with a width of SIZE_AFTER_TITLE and the flag set to true.
     */
    private String formatString(String col) {
        col = StringsUtils.fill(col, " ", SIZE_AFTER_TITLE, true);
        return col;
    }
}
