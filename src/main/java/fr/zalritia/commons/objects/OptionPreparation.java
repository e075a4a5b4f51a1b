/*
 * Carries one article's preparation choices: its characteristic values, its "avec"/"sans"
 * composition options, its preparation order and its delivered quantity. It can be written to an
 * Android Parcel and read back. loadFrom rebuilds these choices from a document line, and initFor
 * builds defaults for an article. equals compares everything except qty, so
 * OptionPreparationArraySet can merge identical options by incrementing qty.
 */
package fr.zalritia.commons.objects;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.ArticleIn;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineComposition;
import fr.zalritia.core.model.document.DocLineOptionCompo;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OptionPreparation implements Parcelable {
    private LMBArticle article;
    private List<DocLineCarac> docLineCaracs;
    private List<DocLineOptionCompo> docLineOptionCompos;
    private int ordrePreparation;
    private BigDecimal qtyLivree;
    /**
     * Count of identical options merged together; it is not part of equals and is written to the
     * parcel last.
     */
    public BigDecimal qty = BigDecimal.ONE;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads the parcel.
     */
    protected OptionPreparation(Parcel in) {
        article = in.readParcelable(LMBArticle.class.getClassLoader());
        docLineCaracs = in.createTypedArrayList(DocLineCarac.CREATOR);
        docLineOptionCompos = in.createTypedArrayList(DocLineOptionCompo.CREATOR);
        ordrePreparation = in.readInt();
        qtyLivree = (BigDecimal) in.readSerializable();
        qty = (BigDecimal) in.readSerializable();
    }

    /**
     * Only LMBDocLineCdc lines carry a preparation order and a delivered quantity. Other lines get
     * order -1 and zero delivered, the same defaults the shorter constructors use.
     */
    public OptionPreparation(LMBArticle article, LMBDocLineStandard docLine, List<DocLineOptionCompo> docLineOptionCompos) {
        this.article = article;
        this.docLineCaracs = docLine.getDocLineCaracsWithNewRefs();
        this.docLineOptionCompos = docLineOptionCompos;
        if(docLine instanceof LMBDocLineCdc){
            this.ordrePreparation = ((LMBDocLineCdc)docLine).getOrdrePreparation();
            this.qtyLivree = ((LMBDocLineCdc)docLine).getQteLivree();
        }else{
            this.qtyLivree = BigDecimal.ZERO;
            this.ordrePreparation = -1;
        }
    }

    public OptionPreparation(LMBArticle article, List<DocLineCarac> docLineCaracs, List<DocLineOptionCompo> docLineOptionCompos, int ordrePreparation, BigDecimal qtyLivree) {
        this.article = article;
        this.docLineCaracs = docLineCaracs;
        this.docLineOptionCompos = docLineOptionCompos;
        this.ordrePreparation = ordrePreparation;
        this.qtyLivree = qtyLivree;
    }

    public OptionPreparation(LMBArticle article, List<DocLineCarac> docLineCaracs){
       this(article, docLineCaracs, new ArrayList<DocLineOptionCompo>(), -1, BigDecimal.ZERO);
    }

    public OptionPreparation(LMBArticle article, List<DocLineCarac> docLineCaracs, List<DocLineOptionCompo> docLineOptionCompos){
        this(article, docLineCaracs, docLineOptionCompos, -1, BigDecimal.ZERO);
    }


    public LMBArticle getArticle() {
        return this.article;
    }

    public List<DocLineCarac> getDocLineCaracs() {
        return docLineCaracs;
    }

    /**
     * Returns true for an empty list and stops at the first characteristic whose checkValue fails.
     */
    public boolean checkCaracs() {
        for (DocLineCarac docLinecarac : docLineCaracs) {
            if (!docLinecarac.checkValue()) {
                return false;
            }
        }
        return true;
    }

    public List<DocLineOptionCompo> getDocLineOptionCompos() {
        return docLineOptionCompos;
    }

    /**
     * Rebuilds options for a document line from its recorded composition choices. For "avec" rules
     * the stored ids are document line keys, resolved through the document's lines to their
     * article; for "sans" rules they are article ids. Chosen "avec" articles get true and the
     * composition's remaining "avec" articles get false; chosen "sans" articles get false and the
     * remaining "sans" articles get true. An empty group is omitted, and no options are built when
     * the article has no composition.
     */
    public static OptionPreparation loadFrom(LMDocument doc, LMBDocLineStandard docLineStd) {
        LMBArticle article = docLineStd.getArticle();
        List<DocLineComposition> compositions = docLineStd.getComposition();
        ArticleComposition compo = article.getArticleComposition();
        // Raw list cast to LMBDocLineStandard below, so each content line is expected to be of
        // that type.
        List lignes = doc.getContentList();

        List<DocLineOptionCompo> optionCompos = new ArrayList<>();
        if(compo != null) {
            List<Long> idsAvec = compo.getIdsArticlesAvec();
            List<ArticleIn> avecs = new ArrayList<>();
            List<Long> idsSans = compo.getIdsArticlesSans();
            List<ArticleIn> sans = new ArrayList<>();

            for (DocLineComposition i : compositions) {
                switch (i.getRegle()) {
                    case ComposantsAvec:
                        for (Long l : i.getIds()) {
                            for(LMBDocLineStandard d : (List<LMBDocLineStandard>) lignes){
                                if(d.getKeyValue() == l){
                                    LMBArticle _a = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), d.getArticle().getKeyValue()));
                                    // break leaves only the line search, so the loop moves on to
                                    // the next id.
                                    if (_a == null) break;
                                    // Removing the chosen id leaves idsAvec with only the unchosen
                                    // components, which the pass below adds with false.
                                    idsAvec.remove(_a.getKeyValue());
                                    avecs.add(new ArticleIn(_a, true));
                                    break;
                                }
                            }
                        }
                        break;
                    case ComposantsSans:
                        for (Long l : i.getIds()) {
                            // For ComposantsSans, the ids are article ids. A missing article
                            // is skipped here, like in the null-checked passes
                            // below.
                            LMBArticle _a = (LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), l));
                            if (_a == null) continue;
                            idsSans.remove(_a.getKeyValue());
                            sans.add(new ArticleIn(_a, false));
                        }
                        break;
                }
            }

            for(Long l : idsAvec){
                LMBArticle a =(LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), l));
                if(a != null) avecs.add(new ArticleIn(a, false));
            }
            if(!avecs.isEmpty()) {
                optionCompos.add(new DocLineOptionCompo(ArticleComposition.Regle.ComposantsAvec, avecs));
            }

            for(Long l : idsSans){
                LMBArticle a =(LMBArticle) UIFront.getById(new LMBSimpleSelectById(ModelBridge.getInstance().getArticle(), l));
                if(a != null) sans.add(new ArticleIn(a, true));
            }
            if(!sans.isEmpty()) {
                optionCompos.add(new DocLineOptionCompo(ArticleComposition.Regle.ComposantsSans, sans));
            }
        }

        return new OptionPreparation(article, docLineStd, optionCompos);
    }

    /**
     * Defaults for a new selection: the article's default sale characteristics, its initial
     * composition options, order -1 and nothing delivered.
     */
    public static OptionPreparation initFor(LMBArticle article) {
        return new OptionPreparation(article, article.getDefaultVenteCaracs(), DocLineOptionCompo.initFor(article));

    }

    public int getOrdrePreparation() {
        return ordrePreparation;
    }

    public BigDecimal getQtyLivree() {
        return qtyLivree;
    }

    /**
     *
     * @param obj Object à comparer
     * @return Vérifie si un objet est équivalent à celui-ci
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof OptionPreparation)){
            return false;
        }
        OptionPreparation opt = (OptionPreparation) obj;
        // Articles compare by key and delivered quantities by compareTo, so 1.0 and 1.00 are
        // equal, and qty is ignored. The super.equals fallback is object identity.
        return (this.article.getKeyValue() == opt.article.getKeyValue() && this.docLineCaracs.equals(opt.docLineCaracs)
                && this.docLineOptionCompos.equals(opt.docLineOptionCompos) && this.ordrePreparation == opt.ordrePreparation
                && this.qtyLivree.compareTo(opt.qtyLivree) == 0)
                || super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads; BigDecimal values go through
        // Serializable.
        dest.writeParcelable(article, flags);
        dest.writeTypedList(docLineCaracs);
        dest.writeTypedList(docLineOptionCompos);
        dest.writeInt(ordrePreparation);
        dest.writeSerializable(qtyLivree);
        dest.writeSerializable(qty);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Creator<OptionPreparation> CREATOR = new Creator<OptionPreparation>() {
        @Override
        public OptionPreparation createFromParcel(Parcel in) {
            return new OptionPreparation(in);
        }

        @Override
        public OptionPreparation[] newArray(int size) {
            return new OptionPreparation[size];
        }
    };

    public static List<OptionPreparation> loadFrom(List<LMBDocLineCdc> articlesIn) {return null;}
}
