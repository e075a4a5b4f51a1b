/*
 * Turns a discount into one or two print columns, each shown according to the flags of its
 * TypePromo: a left-aligned text with the label and/or displayable value, and a right-aligned
 * amount.
 */
package fr.zalritia.core.printer.utils;

import android.content.Context;

import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.utils.TypePromo;

import java.util.ArrayList;
import java.util.List;

public class DisplayPromos {
    public static List<ColLine> addLines(Context context, Remise promo){
        return addLines(context, promo, false);
    }

    /**
     * addSpace appends three spaces after the amount; the two-argument overload leaves them off.
     */
    public static List<ColLine> addLines(Context context, Remise promo, boolean addSpace){
        TypePromo typePromo = TypePromo.getTypeOfRemise(context, promo);

        List<ColLine> colLines = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if(typePromo.isDisplayLibelle()){
            builder.append(" ").append(promo.getLib(context));
        }
        if(typePromo.isDisplayPourcent()){
            builder.append(" ").append(promo.getDisplayableValue());
        }

        // Each part is added with a leading space, so the text is empty only when neither the
        // label nor the value is shown, and then no text column is added.
        if(!builder.toString().isEmpty()){
            // Columns share the line: with both text and amount each gets ratio 50 (100*.5f),
            // otherwise the single column gets 100.
            colLines.add(new ColLine(builder.toString(), JsonWrapperReader.TextAlign.LEFT, typePromo.isDisplayMontant() ? 100*.5f: 100));
        }

        if(typePromo.isDisplayMontant()){
            // The amount is negated so the discount prints as a deduction.
            colLines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(promo.getMontantTTC().negate(), true)+(addSpace? "   ":""), JsonWrapperReader.TextAlign.RIGHT, builder.toString().isEmpty()? 100: 100*.5f));
        }

        return colLines;
    }
}
