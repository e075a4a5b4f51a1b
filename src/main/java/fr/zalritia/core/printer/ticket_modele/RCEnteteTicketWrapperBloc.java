/*
 * RC header built on the generic ticket header. It adds a show_nb_article option, which is
 * serialised next to the parent's JSON. That option controls the article-count text that forms the
 * second element. The third element is left empty because the builder is returned unchanged.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RCEnteteTicketWrapperBloc extends EnteteTicketWrapperBloc {


    protected static final String SHOW_NB_ARTICLE = "show_nb_article";
    /**
     * The field stays true until manageOthersParams assigns the configured value; subclasses may
     * read the key with a different fallback.
     */
    protected boolean showNbArticle = true;

    public RCEnteteTicketWrapperBloc() {
        super();
    }

    @Override
    public void manageOthersParams(JSONObject params, LMBImpressionTicketModele.ImpressionTicketModelType modelType) {
        showNbArticle = GetterUtil.getBoolean(params, SHOW_NB_ARTICLE);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put(SHOW_NB_ARTICLE, showNbArticle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public BlocType getType() {
        return BlocType.EnteteTicketRC;
    }

    @Override
    protected void manageSecondElement(Context c, LMDocument document, StringBuilder builder) {
        if(showNbArticle){
            // A cancelled document always shows the count "0" and never reads its article details.
            if (document.isCancelled()) {
                builder.append(CommonsCore.getResourceString(c, R.string.document_wrapper_galeries_nb_articles, "0"));
            }
            else {
                Pair<BigDecimal, BigDecimal> nbArticlesDetail = document.getNbArticlesDetails();
                // When the second value is non-zero, both values go into the two-argument string;
                // otherwise only the first is printed. stripTrailingZeros turns a value such as
                // 3.000 into 3.
                if (nbArticlesDetail.second.compareTo(BigDecimal.ZERO) != 0) {
                    builder.append(CommonsCore.getResourceString(c, R.string.nb_articles_positif_negatif, nbArticlesDetail.first.stripTrailingZeros(), nbArticlesDetail.second.stripTrailingZeros()));
                } else {
                    builder.append(CommonsCore.getResourceString(c, R.string.nb_articles_value, nbArticlesDetail.first.stripTrailingZeros()));
                }
            }
        }
    }

    @Override
    protected StringBuilder manageThirdElement(Context c, LMDocument d, StringBuilder builder, String caissierStr){
        // No cashier text is added, so this header has nothing in its third element.
        return builder;
    }

}
