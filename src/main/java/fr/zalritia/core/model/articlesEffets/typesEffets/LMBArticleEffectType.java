/*
 * Runs an article effect in two phases. declencher stores the result holder and listener, then
 * hands Utils.ThreadUtils.createAndStart a task that reports the start message and calls the
 * subclass's startDeclencher. The subclass ends by calling callSuccess or callFailure, which both
 * go through callEnd. callEnd posts listener.onEnd to the main looper, so the end callback runs on
 * the Android main thread.
 */
package fr.zalritia.core.model.articlesEffets.typesEffets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.tpe.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public abstract class LMBArticleEffectType {

    /**
     * One shared instance, so every trigger through it overwrites the same listener, result and
     * subclass fields.
     */
    public static LMBArticleEffectType CHARGEMENT_CARTE = new TypeChargementCarte();

    private ArticlesEffetsProcess.ArticleEffetSuccess listener;
    protected ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result;

    public void declencher(final Activity activity, final LMDocument document, final Map<String, Object> effet, final JSONObject effetDataAssocie, final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result, final String uuidTransaction, final ArticlesEffetsProcess.ArticleEffetSuccess listener) {
        // Stored before the task starts because callEnd reads the listener field, not the
        // parameter; calling callEnd before any declencher would find it null.
        this.result = result;
        this.listener = listener;
        Utils.ThreadUtils.createAndStart(this.getClass(), "declencher", new Runnable() {
            @Override
            public void run() {
                listener.onStart(getMessageOnStart(activity));
                startDeclencher(activity, document, effet, effetDataAssocie, uuidTransaction, result);
            }
        });
    }

    protected abstract void startDeclencher(Activity activity, LMDocument document, Map<String, Object> effet, JSONObject effetDataAssocie, String uuidTransaction, ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet result);

    protected abstract ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess launch();

    protected final void callSuccess(ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess result) {
        callEnd(result, null);
    }

    protected final void callFailure(ArticleEffetException error) {
        callEnd(null, error);
    }

    /**
     * callSuccess passes a null error and callFailure a null result; both are wrapped in one
     * ResultArticleEffetType for onEnd.
     */
    protected final void callEnd(final ArticlesEffetsProcess.ResultArticleEffets.ResultArticleEffet.ResultSuccess result, final ArticleEffetException error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(new ArticlesEffetsProcess.ResultArticleEffetType(result, error));
            }
        });
    }

    protected String getMessageOnStart(Context context) {
        return "";
    }

    /**
     * Default check sets no errors on the new ResultCheck; subclasses override it to validate
     * effect data against a sale line.
     */
    public ArticlesEffetsProcess.ResultCheck verifier(JSONObject effetDataAssocie, LMBDocLine docLine) {
        return new ArticlesEffetsProcess.ResultCheck();
    }

    public boolean isErrorWhenCancel() {
        return false;
    }

    public static class AbstractResult {

        private Object[] params;
        private int messageID;
        private String message;

        public AbstractResult(int messageID) {
            // The null is taken as the varargs array itself, so params stays null and getMessage
            // does the lookup without format arguments.
            this(messageID, null);
        }

        public AbstractResult(int messageID, Object... params) {
            this.messageID = messageID;
            this.params = params;
        }

        public AbstractResult(String message) {
            this.message = message;
        }

        /**
         * Literal text wins over messageID; the String constructor leaves messageID at 0 and
         * params null.
         */
        public String getMessage(Context context) {
            if (message != null) {
                return message;
            }
            if (params != null) {
                return CommonsCore.getResourceString(context, messageID, params);
            } else {
                return CommonsCore.getResourceString(context, messageID);
            }
        }
    }

}
