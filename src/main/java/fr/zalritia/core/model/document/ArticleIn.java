/*
 * Pairs an article with an in/out flag. It can be built directly, from JSON (the article is looked
 * up by its id), or from an Android Parcel, so it can travel between components. Equality depends
 * on the article's key and the flag.
 */
package fr.zalritia.core.model.document;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleIn implements Parcelable {
    private LMBArticle article;
    private boolean in;

    public ArticleIn(LMBArticle article, boolean in) {
        this.article = article;
        this.in = in;
    }

    /**
     * id_article is resolved through UIFront against the article source given by the model bridge.
     * Whatever getById returns is cast and stored as is. The flag is read from the key named after
     * the ComposantVariable rule constant. Either missing key makes getLong/getBoolean throw
     * JSONException.
     */
    public ArticleIn(JSONObject json) throws JSONException {
        long idArt = json.getLong("id_article");
        article = (LMBArticle) UIFront.getById(ModelBridge.getInstance().getArticle(), idArt);
        this.in = json.getBoolean(ArticleComposition.Regle.ComposantVariable.name());
    }

    public LMBArticle getArticle() {
        return article;
    }

    public boolean isIn() {
        return in;
    }

    public void setIn(boolean in) {
        this.in = in;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.article, flags);
        // The flag is written as one byte, 1 or 0. The Parcel constructor reads any nonzero byte
        // as true.
        dest.writeByte(this.in ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR. It must read the article first and then the flag, matching the order in
     * writeToParcel.
     */
    protected ArticleIn(Parcel in) {
        this.article = in.readParcelable(LMBArticle.class.getClassLoader());
        this.in = in.readByte() != 0;
    }

    public static final Creator<ArticleIn> CREATOR = new Creator<ArticleIn>() {
        @Override
        public ArticleIn createFromParcel(Parcel source) {
            return new ArticleIn(source);
        }

        @Override
        public ArticleIn[] newArray(int size) {
            return new ArticleIn[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if(o instanceof ArticleIn){
            ArticleIn articleIn = (ArticleIn) o;
            // Two instances are equal when their articles have the same key value and their flags
            // match, not when they share the same article object.
            return this.article.getKeyValue() == articleIn.article.getKeyValue()
                    && this.in == articleIn.in;
        }
        return false;
    }
}
