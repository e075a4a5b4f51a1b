/*
 * Groups the optional components of a composed article by rule, each group holding ArticleIn
 * entries that pair an article with an in flag. initFor builds the groups from the article's
 * ArticleComposition: ComposantsAvec entries start out, while ComposantsSans and Composants
 * entries start in. What counts as selected depends on the rule. For ComposantsSans an article is
 * selected when its flag is false, and for every other rule when it is true. Groups can be read
 * from JSON and travel as a Parcel.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articles.compositions.ArticleComposition.Regle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocLineOptionCompo implements Parcelable {

    private Regle regle;
    private List<ArticleIn> articleIns;

    public DocLineOptionCompo(Regle regle, List<ArticleIn> articleIns) {
        this.regle = regle;
        this.articleIns = articleIns;
    }

    public Regle getRegle() {
        return regle;
    }

    public List<LMBArticle> getAllArticles(){
        List<LMBArticle> articles = new ArrayList<>();
        for(ArticleIn in : articleIns){
            articles.add(in.getArticle());
        }
        return articles;
    }

    public List<ArticleIn> getArticleIns() {
        return articleIns;
    }

    /**
     * Every entry whose article key matches is updated; with no match nothing changes.
     */
    public void setSelected(LMBArticle article, boolean selected) {
        for(ArticleIn in : articleIns){
            if(in.getArticle().getKeyValue() == article.getKeyValue()){
                in.setIn(selected);
            }
        }
    }

    public List<LMBArticle> getSelectedsArticles() {
        List<LMBArticle> selected = new ArrayList<>();
        for(ArticleIn in : articleIns){
            // For a ComposantsSans entry that starts in (flag true), the condition is false ==
            // true, so it is not selected; after setSelected(article, false) it becomes selected.
            if((regle != Regle.ComposantsSans) == in.isIn()){
                selected.add(in.getArticle());
            }
        }
        return selected;
    }

    public List<LMBArticle> getUnselectedsArticles() {
        List<LMBArticle> unselected = new ArrayList<>();
        for(ArticleIn in : articleIns){
            // This is the mirror of getSelectedsArticles: each entry lands in exactly one of the
            // two lists.
            if((regle == Regle.ComposantsSans) == in.isIn()){
                unselected.add(in.getArticle());
            }
        }
        return unselected;
    }

    /**
     * With no composition found the list is empty. Groups with no articles are left out, and the
     * rest come in the order Avec, Sans, Composants.
     */
    public static List<DocLineOptionCompo> initFor(LMBArticle article) {
        List<DocLineOptionCompo> articleCompos = new ArrayList<>();

        ArticleComposition articleComposition = (ArticleComposition) UIFront.getById(ArticleComposition.class, article.getIdArticleComposition());
        if(articleComposition != null){
            List<LMBArticle> articlesAvec = articleComposition.getArticlesAvec();
            if(!articlesAvec.isEmpty()) {
                List<ArticleIn> ins = new ArrayList<>();
                for(LMBArticle inner : articlesAvec){
                    ins.add(new ArticleIn(inner, false));
                }
                articleCompos.add(new DocLineOptionCompo(Regle.ComposantsAvec, ins));
            }
            List<LMBArticle> articlesSans = articleComposition.getArticlesSans();
            if(!articlesSans.isEmpty()) {
                List<ArticleIn> ins = new ArrayList<>();
                for(LMBArticle inner : articlesSans){
                    ins.add(new ArticleIn(inner, true));
                }
                articleCompos.add(new DocLineOptionCompo(Regle.ComposantsSans, ins));
            }
            List<LMBArticle> articlesCompos = articleComposition.getArticlesComposants();
            if(!articlesCompos.isEmpty()) {
                List<ArticleIn> ins = new ArrayList<>();
                for(LMBArticle inner : articlesCompos){
                    ins.add(new ArticleIn(inner, true));
                }
                articleCompos.add(new DocLineOptionCompo(Regle.Composants, ins));
            }
        }

        return articleCompos;
    }

    /**
     * A missing "ref_regle" or "articles" key or an unknown rule name throws and ends the read. A
     * bad article entry is printed and skipped.
     */
    public static List<DocLineOptionCompo> fromJSONArray(JSONArray docLineOptionCompoArray) throws JSONException {
        List<DocLineOptionCompo> docLineOptionCompos = new ArrayList<>();
        for(int i=0;i<docLineOptionCompoArray.length();i++) {
            JSONObject obj = docLineOptionCompoArray.getJSONObject(i);
            Regle regle = Regle.valueOf(obj.getString("ref_regle"));
            List<ArticleIn> articleIns = new ArrayList<>();
            JSONArray articlesJA = obj.getJSONArray("articles");
            for (int j = 0; j < articlesJA.length(); j++) {
                try {
                    articleIns.add(new ArticleIn(articlesJA.getJSONObject(j)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            docLineOptionCompos.add(new DocLineOptionCompo(regle, articleIns));

        }
        return docLineOptionCompos;
    }

    @Override
    public String toString() {
        String res = regle.name()+" {";
        for(ArticleIn in : articleIns){
            res += in.getArticle().toString()+" "+in.isIn()+", ";
        }
        return res + "}";
    }

    /**
     * Both the rule and the article lists must match, and the lists are compared in order.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof DocLineOptionCompo)){
            return false;
        }
        DocLineOptionCompo compo = (DocLineOptionCompo) obj;
        return this.regle == compo.regle && this.articleIns.equals(compo.articleIns);
    }

    /*******************Parcelable**************************/

    public static final Creator<DocLineOptionCompo> CREATOR
            = new Creator<DocLineOptionCompo>() {
        public DocLineOptionCompo createFromParcel(Parcel in) {
            return new DocLineOptionCompo(in);
        }
        public DocLineOptionCompo[] newArray(int size) {
            return new DocLineOptionCompo[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The rule is written as its ordinal, with -1 for null, and must be read back before the
        // typed list, as the Parcel constructor does.
        dest.writeInt(regle == null ? -1 : regle.ordinal());
        dest.writeTypedList(articleIns);
    }
    protected DocLineOptionCompo(Parcel in) {
        int tmpRegle = in.readInt();
        this.regle = tmpRegle == -1 ? null : Regle.values()[tmpRegle];
        this.articleIns = in.createTypedArrayList(ArticleIn.CREATOR);
    }

}
