/*
 * Prints the company identity lines of a ticket, after whatever the parent block prints. The name
 * is upper-cased, the address trimmed, and the postcode and city share one line before the phone;
 * each line is skipped when its value is not a usable string.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

public class GLIdentiteEntrepriseTicketWrapperBloc extends IdentiteEntrepriseTicketWrapperBloc{

    @Override
    protected void addInfosEntreprise(Context context, JsonWrapper printerWrapper){
        super.addInfosEntreprise(context, printerWrapper);
        if(StringsUtils.isStr(companyName))printerWrapper.addLine(new ColLine(companyName.toUpperCase(), position));
        if(StringsUtils.isStr(companyAddress))printerWrapper.addLine(new ColLine(companyAddress.trim(), position));
        // Postcode "75001" and city "Paris" give "75001 Paris"; a city alone gives " Paris" with
        // the leading space, and neither gives no line.
        StringBuilder sb = new StringBuilder();
        if(StringsUtils.isStr(companyCP)){
            sb.append(companyCP);
        }
        if(StringsUtils.isStr(companyCity)){
            sb.append(" ").append(companyCity);
        }
        if(!sb.toString().isEmpty())printerWrapper.addLine(new ColLine(sb.toString(), position));
        if(StringsUtils.isStr(companyPhone))printerWrapper.addLine(new ColLine(companyPhone, position));
    }

}
