/*
 * Awards loyalty points per article sold. For each line of a document, it looks up the per-article
 * rule stored for this programme and article, then adds that rule's acquisition ratio times the
 * line quantity. The programme id given at construction is the only state it holds, and the parent
 * class carries it through parcelling.
 */
package fr.zalritia.core.model.fidelity.FidelityAcquisitionRules;

import android.os.Parcel;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fideliteModel.LMBArticleFidelite;
import fr.zalritia.core.model.fidelity.fidelityDetails.ResumeAcquisition;

import java.math.BigDecimal;
import java.util.List;

public class AcquisitionArticle extends FideliteAcquisitionByObject<LMBArticleFidelite> {
    public static final String REF_ARTICLE = "articles";
    /**
     * Legacy key that LMBFideliteProgramme.loadAcquisitionRule accepts as an alias of REF_ARTICLE
     * when it rebuilds this rule.
     */
    public static final String RETRO_REF_ARTICLE = "par_article";


    public AcquisitionArticle(long id_fid_programme) {
        super(id_fid_programme);
    }

    @Override
    public LMBArticleFidelite selectFideliteModelRule(long id_article) {
        // The filter is built by joining the two long ids into the string, so it only ever matches
        // the rule for this programme and this exact article.
        String where = "id_fid_programme = " + getIdProgramme()+ " AND id_article = " +id_article;
        List<LMBArticleFidelite> articles = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticleFidelite.class, where));
        // Null means the article has no rule; getAcquisitionResumeFor treats that line as earning
        // nothing.
        if(articles.isEmpty()){
            return null;
        }
        return articles.get(0);
    }

    @Override
    protected String getRefKey() {
        return REF_ARTICLE;
    }

    @Override
    public ResumeAcquisition getAcquisitionResumeFor(LMDocument doc) {
        BigDecimal points = BigDecimal.ZERO;
        List<LMBDocLineStandard> lines =  doc.getContentList();
        LMBArticleFidelite articleRule;
        for(LMBDocLineStandard line : lines){
            // One query runs per line. An empty document therefore returns zero points without
            // querying.
            articleRule = selectFideliteModelRule(line.getArticle().getKeyValue());
            if(articleRule != null){
                // For example, a ratio of 2 on a line with quantity 3 adds 6 points, and a second
                // line with no rule adds 0.
                points = points.add(articleRule.getAcquisitionRatio().multiply(line.getQuantity()));
            }
        }
        return new ResumeAcquisition(points, "");
    }

    protected AcquisitionArticle(Parcel in) {
        super(in);
    }

    public static final Creator<AcquisitionArticle> CREATOR = new Creator<AcquisitionArticle>() {
        @Override
        public AcquisitionArticle createFromParcel(Parcel in) {
            return new AcquisitionArticle(in);
        }

        @Override
        public AcquisitionArticle[] newArray(int size) {
            return new AcquisitionArticle[size];
        }
    };
}
