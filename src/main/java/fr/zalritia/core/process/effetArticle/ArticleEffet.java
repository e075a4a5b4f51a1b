/*
 * Base for an article effect, a Runnable carrying the sale context: activity, document, article,
 * quantity, line, JSON parameters and trigger. A subclass does the work and ends it with validate
 * or refuse. Both post the optional OnFinishUI callback to the main looper, then hand control to
 * the ArticleEffetProcessNew given by setProcess, or its shared instance when none is set.
 * validate calls next with the payload and this effect; refuse calls cancel.
 */
package fr.zalritia.core.process.effetArticle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArticleEffet implements Runnable, Cloneable {

    protected Activity activity;
    protected LMDocument document;
    protected LMBArticle article;
    protected BigDecimal qty;
    protected LMBDocLineStandard docLine;
    protected String jsonParam;
    /**
     * Collects tag/value pairs describing the outcome, one object per instance.
     */
    protected JSONObject detailStatut = new JSONObject();
    protected OnFinishUI onFinishUI;
    protected LMBArticleEffetAssocie.Declenchement declenchement;
    private Integer ordre;
    private ArticleEffetProcessNew process;

    public abstract RefArticleEffet getRefEffet();

    public void validate() {
        validate(null);
    }

    public void validate(PayloadInfo payload) {
        Log_Dev.effetArticle.d(getClass(), "validate", String.format("Effet d'article validé : %s", getRefEffet().name()));
        // The UI callback is posted, not called, so the process's next step may run before it.
        if(onFinishUI != null)
            new Handler(Looper.getMainLooper()).post(() -> onFinishUI.validate(payload));
        (process != null ? process : ArticleEffetProcessNew.getInstance()).next(payload, this);
    }

    public void refuse() {
        Log_Dev.effetArticle.d(getClass(), "refuse", String.format("Effet d'article refusé : %s", getRefEffet().name()));
        if(onFinishUI != null)
            new Handler(Looper.getMainLooper()).post(() -> onFinishUI.refuse());
        (process != null ? process : ArticleEffetProcessNew.getInstance()).cancel();
    }


    /**
     * Shallow copy via Object.clone: the clone shares detailStatut, the document, the article and
     * the other referenced objects.
     */
    @Override
    public ArticleEffet clone() throws CloneNotSupportedException {
        return (ArticleEffet) super.clone();
    }

    /**
     * No-op hook for subclasses; run it through serializeParams.
     */
    protected void doSerializeParams() {
    }

    /**
     * Any exception from the hook is recorded, logged and swallowed, so a failed serialization
     * never reaches the caller.
     */
    protected final void serializeParams() {
        try {
            doSerializeParams();
        } catch (Exception ex) {
            CrashlyticsUtils.recordException(ex);
            Log_Dev.effetArticle.e(getClass(), "serializeParams", "Exception : " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Package-private, so only code in this package can tie an effect to a specific process
     * instance.
     */
    void setProcess(ArticleEffetProcessNew process) {
        this.process = process;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDeclenchement(LMBArticleEffetAssocie.Declenchement declenchement) {
        this.declenchement = declenchement;
    }

    public LMBArticle getArticle() {
        return article;
    }

    public void setArticle(LMBArticle article) {
        this.article = article;
    }

    public LMDocument getDocument() {
        return document;
    }

    public void setDocument(LMDocument document) {
        this.document = document;
    }

    public void setDocLine(LMBDocLineStandard docLine) {
        this.docLine = docLine;
    }

    public LMBDocLineStandard getDocLine() {
        return docLine;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public void setQuantity(BigDecimal q) {
        this.qty = q;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setOnFinishUI(OnFinishUI onFinishUI) {
        this.onFinishUI = onFinishUI;
    }

    /**
     * Putting an existing tag replaces its value; a JSONException is only printed and the entry is
     * skipped.
     */
    public void addDetailStatut(String tag, String val) {
        try {
            Log_Dev.effetArticle.d(getClass(), "addDetailStatut", String.format("Ajout d'un détail statut pour l'effet %s : [%s,%s]", getRefEffet().name(), tag, val));
            detailStatut.put(tag, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getDetailStatut() {
        return detailStatut;
    }

    public LMBArticleEffetAssocie.Declenchement getDeclenchement() {
        return declenchement;
    }

    public void setOrdre(Integer ordre) {
        this.ordre = ordre;
    }

    public Integer getOrdre() {
        return ordre;
    }


    /**
     * Both methods default to empty bodies, so an implementer overrides only the outcome it needs.
     */
    public interface OnFinishUI {
        default void refuse() {

        }

        default void validate(PayloadInfo payloadInfo) {

        }
    }

}
