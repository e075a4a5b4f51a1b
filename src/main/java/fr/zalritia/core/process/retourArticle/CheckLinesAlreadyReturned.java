/*
 * Finds lines of a return sale that were already returned through another sale and turns them into
 * an alert message. The source sales are either given or fetched through GetVentesSources. Each
 * source sale reports its lines returned in a sale other than venteRetour, and the combined list
 * drives isSuccess and getMessage.
 */
package fr.zalritia.core.process.retourArticle;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.details.DetailsQteRetour;
import fr.zalritia.core.model.utils.DocumentUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CheckLinesAlreadyReturned {

    public static CheckLinesAlreadyReturned start(LMBVente venteRetour) {
        // GetVentesSources.start hands back the list released by its LockableObject, so this
        // overload has the source sales before it builds the check.
        return start(venteRetour, GetVentesSources.start(venteRetour));
    }

    public static CheckLinesAlreadyReturned start(LMBVente venteRetour, List<LMBVente> ventesSources) {
        return new CheckLinesAlreadyReturned(getLinesAlreadyReturned(venteRetour, ventesSources));
    }

    private List<LMBDocLineVente> docLinesAlreadyReturned;

    /**
     * Lines from every source are appended in source order with no de-duplication; an empty source
     * list gives an empty result, so the check succeeds.
     */
    public static List<LMBDocLineVente> getLinesAlreadyReturned(LMBVente venteRetour, List<LMBVente> ventesSources){
        List<LMBDocLineVente> docLinesAlreadyReturned = new ArrayList<>();

        for(LMBVente venteSource : ventesSources){
            List<LMBDocLineVente> lines = venteSource.getDocLinesReturnedInOtherVente(venteRetour);
            docLinesAlreadyReturned.addAll(lines);
        }

        return docLinesAlreadyReturned;
    }

    public CheckLinesAlreadyReturned(List<LMBDocLineVente> docLinesAlreadyReturned) {
        this.docLinesAlreadyReturned = docLinesAlreadyReturned;
    }

    public boolean isSuccess() {
        return docLinesAlreadyReturned == null || docLinesAlreadyReturned.isEmpty();
    }

    /**
     * Builds HTML-style text: the opening alert, then one entry per line with its article label,
     * then the closing message, each separated by two <br/> tags.
     */
    public String getMessage(Context context) {
        String msgAlert = CommonsCore.getResourceString(context, R.string.alert_line_already_returned);
        for (LMBDocLineVente docLineVente : docLinesAlreadyReturned) {
            msgAlert += "<br/><br/>- " + docLineVente.getArticle().getLibelle();
            // The date comes from the first recorded return instance. Any exception while reading
            // it, such as an empty instance list, is logged and the entry keeps only the label.
            try {
                DetailsQteRetour detailsQteLineVente = docLineVente.getDetailsQteRetour();
                String date = detailsQteLineVente.getListInstancesRetour().get(0).getDate();
                if(StringUtils.isNotBlank(date))
                    msgAlert += " : " + CommonsCore.getResourceString(context, R.string.alert_line_already_returned_line, date);
            } catch(Exception e){
                Log_Dev.general.e(DocumentUtils.class, "CheckLinesAlreadyReturned#getMessage", e);
            }
        }

        msgAlert += "<br/><br/>" + CommonsCore.getResourceString(context, R.string.alert_line_already_returned_end_message);
        return msgAlert;
    }
}
