/*
 * Company identity block for RC tickets. After the parent's output it prints the name, each
 * address line and a postcode/city/country line. Phone, email and website follow if enabled, then
 * the SIRET, VAT and APE lines. For LMBCommande documents, the document info is followed by two
 * fixed resource lines, label_doc_provisoire and non_valable_encaissement.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

public class RCIdentiteEntrepriseTicketWrapperBloc extends IdentiteEntrepriseTicketWrapperBloc {
    @Override
    protected void addInfosEntreprise(Context c, JsonWrapper jsonWrapper) {
        super.addInfosEntreprise(c, jsonWrapper);
        // The city line joins whichever parts are set. For example, CP "75001" with city "Paris"
        // gives "75001 Paris". With no CP the line starts with a space.
        StringBuilder sbCity = new StringBuilder();
        if(StringsUtils.isStr(companyCP)){
            sbCity.append(companyCP);
        }
        if(StringsUtils.isStr(companyCity)){
            sbCity.append(" ");
            sbCity.append(companyCity);
        }
        if(StringsUtils.isStr(companyCountry)){
            sbCity.append(" ");
            sbCity.append(companyCountry);
        }
        if(StringsUtils.isStr(companyName)){
            jsonWrapper.addLine(new ColLine(companyName));
        }if(StringsUtils.isStr(companyAddress)){
            // The address is trimmed and then split on \n or \r\n, and each piece becomes its own
            // line.
            String[] splitAdr = companyAddress.trim().split("\\r?\\n");
            for(String part : splitAdr) {
                jsonWrapper.addLine(new ColLine(part));
            }
        }
        // When no part is set, the non_renseigne_masc placeholder is printed, so the city line is
        // always present.
        if(!StringsUtils.isStr(sbCity.toString())){
            sbCity.append(CommonsCore.getResourceString(R.string.non_renseigne_masc));
        }
        jsonWrapper.addLine(new ColLine(sbCity.toString()));
        // Phone, email and website each need both a non-empty value and their show flag.
        if(StringsUtils.isStr(companyPhone) && showTelephone){
            jsonWrapper.addLine(new ColLine(companyPhone));
        }
        if(StringsUtils.isStr(companyEmail) && showEmail){
            jsonWrapper.addLine(new ColLine(companyEmail));
        }
        if(StringsUtils.isStr(companyWebsite) && showWebSite){
            jsonWrapper.addLine(new ColLine(companyWebsite));
        }
        // SIRET, VAT and APE always print. A missing value is replaced by the placeholder and
        // stored back into the field, so later calls on this instance see the placeholder as a set
        // value.
        if(!StringsUtils.isStr(companySiret)){
            companySiret = CommonsCore.getResourceString(c,R.string.non_renseigne_masc);
        }
        String tmpCompanySiret = CommonsCore.getResourceString(c, R.string.document_wrapper_siret, companySiret);
        jsonWrapper.addLine(new ColLine(tmpCompanySiret));
        if(!StringsUtils.isStr(companyTva)){
            companyTva = CommonsCore.getResourceString(c,R.string.non_renseigne_masc);
        }
        String tmpCompanyTva = CommonsCore.getResourceString(c, R.string.document_wrapper_tva_intra, companyTva);
        jsonWrapper.addLine(new ColLine(tmpCompanyTva));
        if(!StringsUtils.isStr(companyApe)){
            companyApe = CommonsCore.getResourceString(c,R.string.non_renseigne_masc);
        }
        String tmpCompanyApe = CommonsCore.getResourceString(c, R.string.document_wrapper_ape, companyApe);
        jsonWrapper.addLine(new ColLine(tmpCompanyApe));
    }

    @Override
    protected void addInfosDocument(Context c, LMDocument d, JsonWrapper jsonWrapper) {
        super.addInfosDocument(c, d, jsonWrapper);
        if(d instanceof LMBCommande){
            // A blank line separates the two extra lines from the inherited document info.
            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.label_doc_provisoire)));
            jsonWrapper.addLine(new ColLine(c.getResources().getString(R.string.non_valable_encaissement)));
        }

    }
}
