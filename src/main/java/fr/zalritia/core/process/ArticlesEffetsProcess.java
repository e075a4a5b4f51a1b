/*
 * Applies a document's pending article effects one at a time on a background thread, then writes
 * each outcome back to a table chosen by the subclass. The constructor starts a thread that loads
 * the rows through getEffects and calls next. Each call to next takes the first row, checks its
 * keys, resolves its effect type and fires the effect. The effect's onEnd callback either calls
 * next again or, on failure, asks the listener to retry or cancel. When the queue is empty,
 * statuses and error rows are written with raw SQL and the listener's onEnd runs on the UI thread.
 */
package fr.zalritia.core.process;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffet;
import fr.zalritia.core.model.articlesEffets.typesEffets.ArticleEffetException;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.Utils.JSONUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ArticlesEffetsProcess {

    /**
     * Handed unchanged to every effect's declencher call.
     */
    private LMDocument document;
    private ListenerArticlesEffets articlesEffetsListener;

    /**
     * Gets one entry per row taken from effets, including rows rejected for a missing key, in the
     * order the rows were taken, and is given to the listener at the end.
     */
    private ResultArticleEffets results = new ResultArticleEffets();

    /**
     * Replaced by the getEffects result on the worker thread; next removes from the head, so rows
     * are handled in the order getEffects returned them.
     */
    private List<HashMap<String, Object>> effets = new ArrayList<>();
    /**
     * Cache from article-effect id to its resolved type, filled on demand by getTypeEffet.
     */
    private HashMap<Long, LMBArticleEffet.Type> typesEffets = new HashMap<>();

    /**
     * Work starts before this constructor returns, so getEffects, getPrimaryKey and getSqlTable
     * are called from another thread while the subclass may still be constructing.
     */
    @Deprecated
    public ArticlesEffetsProcess(LMDocument document, ListenerArticlesEffets articlesEffetsListener) {
        this.document = document;
        this.articlesEffetsListener = articlesEffetsListener;

        Utils.ThreadUtils.createAndStart(getClass(), "ArticlesEffetsProcess", new Runnable() {
            @Override
            public void run() {
                effets = getEffects();
                next();
            }
        });
    }

    /**
     * Advances the queue by one row; the chain continues only through the effect's callbacks or
     * the early returns below, each of which calls next again.
     */
    private void next() {
        // The queue is empty only after every row has produced a result, so this branch writes all
        // statuses in one pass.
        if (effets.isEmpty()) {
            //Tous les effets ont été traités, on effectue le retour au besoin
            for (ResultArticleEffets.ResultArticleEffet m_result : results.results) {
                // Example: table "x", primary key "id", idEffet 7 and empty extras give UPDATE x
                // SET statut = 'applied', details_statut = '{}' WHERE id = 7.
                String set = "UPDATE " + getSqlTable();
                if (m_result.success) {
                    // Text values go through sqlEscapeString, while the ids are longs and are
                    // concatenated directly.
                    set += " SET " +
                            "statut = " + DatabaseUtils.sqlEscapeString(Statut.applied.name()) +
                            ", " + DETAILS_STATUT + " = " + DatabaseUtils.sqlEscapeString(m_result.extras.toString());
                    set += " WHERE " + getPrimaryKey() + " = " + m_result.idEffet + " ";
                    QueryExecutor.rawQuery(set);
                } else {
                    set += " SET " +
                            "statut = " + DatabaseUtils.sqlEscapeString(Statut.error.name()) +
                            ", " + DETAILS_STATUT + " = " + DatabaseUtils.sqlEscapeString(m_result.extras.toString());
                    set += " WHERE " + getPrimaryKey() + " = " + m_result.idEffet + " ";
                    QueryExecutor.rawQuery(set);

                    // Each recorded error becomes its own row keyed by idArticleEffet, not by the
                    // effect row's primary key, with the params JSON appended to the message.
                    if (m_result.errors != null && !m_result.errors.isEmpty()) {
                        for (ResultArticleEffets.ResultArticleEffet.ResultError error : m_result.errors) {
                            String date = DatabaseUtils.sqlEscapeString(error.date);
                            String message = DatabaseUtils.sqlEscapeString(error.message+" "+m_result.params);
                            String insert = "INSERT INTO articles_effets_errors (id_article_effet, date, message) VALUES ("
                                    + m_result.idArticleEffet
                                    + ", " + date
                                    + ", " + message + ")";
                            QueryExecutor.rawQuery(insert);
                        }
                    }
                }
            }
            // onEnd runs on the UI thread of the listener's activity, whatever thread finished the
            // last effect.
            articlesEffetsListener.getActivity().runOnUiThread(() -> articlesEffetsListener.onEnd(results));
        } else {
            HashMap<String, Object> effet = effets.remove(0);
            // The result is created and registered before any check, so rows rejected below still
            // appear in results with their params.
            JSONObject params = GetterUtil.getJson(effet.get(PARAMS));
            ResultArticleEffets.ResultArticleEffet resultArticleEffet = new ResultArticleEffets.ResultArticleEffet(params.toString());
            results.addResult(resultArticleEffet);

            long idEffet = GetterUtil.getLong(effet, getPrimaryKey());
            resultArticleEffet.setIdEffet(idEffet);
            // A key of zero or less counts as missing: an error is recorded and the row is
            // skipped, which later writes status error for it.
            if (idEffet <= 0) {
                resultArticleEffet.addError("La clé PRIMAIRE de l'objet effet n'est pas renseignée");
                next();
                return;
            }

            long idArticleEffet = GetterUtil.getLong(effet.get(ID_ARTICLE_EFFET));
            resultArticleEffet.setIdArticleEffet(idArticleEffet);
            if (idArticleEffet <= 0) {
                resultArticleEffet.addError("L'idArticleEffet n'est pas renseigné");
                next();
                return;
            }

            // A row whose type cannot be resolved is skipped with no error recorded, so it gets
            // status error but no rows in articles_effets_errors.
            LMBArticleEffet.Type typeEffet = getTypeEffet(idArticleEffet);
            if (typeEffet == null) {
                next();
                return;
            }

            // The transaction id is the current time in milliseconds as text, and retries reuse
            // the same value.
            String uuidTransaction = String.valueOf(System.currentTimeMillis());

            // next is not called here; the queue stays paused until the effect calls onEnd on the
            // callback.
            declencherEffet(typeEffet, effet, params, uuidTransaction, resultArticleEffet);
        }
    }

    /**
     * Runs one effect and turns its outcome into either the next step or a retry/cancel choice for
     * the listener.
     */
    private void declencherEffet(LMBArticleEffet.Type typeEffet, HashMap<String, Object> effet, JSONObject params,
                                 String uuidTransaction, ResultArticleEffets.ResultArticleEffet result) {
        Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "declencherEffet");
        typeEffet.declencher(articlesEffetsListener.getActivity(), document, effet, params, result, uuidTransaction, new ArticleEffetSuccess() {
            @Override
            public void onStart(String title) {
                Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "declencherEffet.onStart");
                articlesEffetsListener.onStartDeclencher(title);
            }

            @Override
            public void onEnd(ResultArticleEffetType returnEndProcess) {

                // A ResultArticleEffetType is successful exactly when it holds a non-null
                // resultSuccess, so on this path resultSuccess is null.
                if (!returnEndProcess.success) {

                    String messageError = returnEndProcess.getErrorMessage(articlesEffetsListener.getActivity());
                    Log_Dev.effetArticle.w(ArticlesEffetsProcess.class, "declencherEffet.onEnd", "Error : "
                            + " " + messageError);

                    // The listener gets this callback and must call retry or cancel, or the queue
                    // never advances.
                    ArticleEffetFailed callback = new ArticleEffetFailed() {
                        @Override
                        public void retry() {
                            Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "declencherEffet.onEnd.error.retry");
                            // A retry fires the same effect with the same result object, so its
                            // earlier errors stay and no new entry is added to results.
                            declencherEffet(typeEffet, effet, params, uuidTransaction, result);
                        }

                        @Override
                        public boolean cancel() {
                            Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "declencherEffet.onEnd.error.cancel");
                            result.setSuccess(returnEndProcess.resultSuccess);
                            next();

                            return typeEffet.isErrorWhenCancel();
                        }

                        @Override
                        public String getTxtNoAction(Context context) {
                            return context.getString(R.string.cancel);
                        }
                    };
                    articlesEffetsListener.onEffectFailed(messageError, callback);
                } else {
                    Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "declencherEffet.onEnd", "Success");
                    // resultSuccess is non-null here, so the row is recorded as applied.
                    result.setSuccess(returnEndProcess.resultSuccess);
                    next();
                }
            }
        });
    }

    /**
     * An absent or null cache entry triggers another Type.get call, so only non-null types are
     * effectively cached.
     */
    private LMBArticleEffet.Type getTypeEffet(long idArticleEffet) {
        if (!typesEffets.containsKey(idArticleEffet)
                || typesEffets.get(idArticleEffet) == null) {
            typesEffets.put(idArticleEffet, LMBArticleEffet.Type.get(idArticleEffet));
        }
        return typesEffets.get(idArticleEffet);
    }


    /**
     * The activity is used to run effects, build error messages and post the final onEnd to the UI
     * thread.
     */
    public interface ListenerArticlesEffets {
        void onStartDeclencher(String title);

        /**
         * Without an override, every failure is cancelled at once and never retried.
         */
        default void onEffectFailed(String message, ArticleEffetFailed callback) {
            Log_Dev.effetArticle.i(ArticlesEffetsProcess.class, "default.onEffectFailed");
            callback.cancel();
        }
        void onEnd(ResultArticleEffets result);

        Activity getActivity();
    }

    /**
     * Rows to process; each map must hold the primary key column, PARAMS and ID_ARTICLE_EFFET.
     */
    protected abstract List<HashMap<String, Object>> getEffects();

    protected abstract String getPrimaryKey();

    protected abstract String getSqlTable();

    public static final String PARAMS = "params";

    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String DECLENCHEMENT = "declenchement";

    public static final String STATUT = "statut";
    public static final String DETAILS_STATUT = "details_statut";
    /**
     * Status values are stored in the table by their enum name.
     */
    public enum Statut {
        not_applied,
        applied,
        error;

        /**
         * Any name that is not a constant, including null, maps to error instead of throwing.
         */
        public static Statut get(String name) {
            try {
                return Statut.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                //on va préférer donc mettre l'état en erreur afin que ce soit repéré
                return error;
            }
        }
    }


    /**
     * Collected outcomes of one run, in the order the rows were processed.
     */
    public static class ResultArticleEffets{

        public List<ResultArticleEffet> results = new ArrayList<>();

        public ResultArticleEffets() {

        }

        public void addResult(ResultArticleEffet resultSuccess) {
            results.add(resultSuccess);
        }


        /**
         * True only if some result recorded at least one error; a failed result with no error
         * entries does not count.
         */
        public boolean hasErrors() {
            for (ResultArticleEffet resultArticleEffet : results) {
                if (resultArticleEffet.errors != null && !resultArticleEffet.errors.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only successful results are checked, so an empty or all-failed run is valid.
         */
        public boolean isValid() {
            List<ResultArticleEffet.ResultSuccess> list = getSuccessList();
            for (ResultArticleEffet.ResultSuccess resultSuccess : list) {
                if (!resultSuccess.isValid()) {
                    return false;
                }
            }
            return true;
        }

        public List<ResultArticleEffet.ResultSuccess> getSuccessList() {
            List<ResultArticleEffet.ResultSuccess> returnList = new ArrayList<>();
            for (ResultArticleEffet result : results) {
                if (result.resultSuccess != null) {
                    returnList.add(result.resultSuccess);
                }
            }
            return returnList;
        }


        /**
         * Outcome of one effect row; success mirrors whether resultSuccess is non-null.
         */
        public static class ResultArticleEffet {
            public long idEffet = 0;
            public long idArticleEffet = 0;
            public boolean success = false;
            public String params;
            /**
             * Serialized as the details_statut value; addError mirrors each error into its
             * "errors" array.
             */
            public JSONObject extras = new JSONObject();
            public ResultSuccess resultSuccess;
            /**
             * Stays null until the first addError call.
             */
            public List<ResultError> errors;

            public ResultArticleEffet(String params) {
                this.params = params;
            }

            public void setIdEffet(long idEffet) {
                this.idEffet = idEffet;
            }

            public void setIdArticleEffet(long idArticleEffet) {
                this.idArticleEffet = idArticleEffet;
            }

            public void setSuccess(ResultSuccess success) {
                this.success = success != null;
                this.resultSuccess = success;
            }

            /**
             * JSON errors are printed and swallowed, so a failed put leaves extras unchanged.
             */
            public void setExtra(String key, String value) {
                try {
                    extras.put(key, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Records the error twice, in the errors list and in the extras JSON, both dated with
             * the request formatter at the time of the call.
             */
            public ResultError addError(String message) {
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                ResultError error = new ResultError();
                error.message = message;
                error.date = LMBDateFormatters.getFormatterForRequest().format(new Date());

                errors.add(error);

                if (!extras.has("errors")) {
                    JSONUtils.put(extras, "errors", new JSONArray());
                }
                // This local array shadows the errors field; it is written back under the same key
                // after the append.
                JSONArray errors = JSONUtils.getJSONArray(extras, "errors");
                errors.put(error.toJSON());
                JSONUtils.put(extras, "errors", errors);

                return error;
            }

            public static abstract class ResultSuccess {
                public abstract String getMessage(Context context);

                public boolean isValid() {
                    return true;
                }
            }

            public static class ResultError {
                public String date;
                public String message;

                public JSONObject toJSON() {
                    JSONObject json = new JSONObject();
                    JSONUtils.put(json, "date", date);
                    JSONUtils.put(json, "message", message);
                    return json;
                }
            }
        }
    }

    public interface ArticleEffetSuccess {
        void onStart(String title);

        void onEnd(ResultArticleEffetType result);
    }

    public interface ArticleEffetFailed {
        void retry();

        /**
         * The returned value is what isErrorWhenCancel gives for the effect type being run.
         */
        boolean cancel();

        /**
         * A null default gives no label for the no-action choice; the callback built above
         * overrides it with the cancel string.
         */
        default String getTxtNoAction(Context context) {
            return null;
        }
    }

    /**
     * Collects check errors and round-trips them through JSON as an array of message strings under
     * "errors".
     */
    public static class ResultCheck {
        private List<ArticleEffetException> errors = new ArrayList<>();

        public ResultCheck() {
        }

        /**
         * Each stored string becomes a new exception built from that text.
         */
        public ResultCheck(JSONObject json) {
            JSONArray array = JSONUtils.getJSONArray(json, "errors");
            for (int i = 0; i < array.length(); i++) {
                String s = JSONUtils.getString(array, i);
                errors.add(new ArticleEffetException(s));
            }
        }

        public void addError(ArticleEffetException error) {
            errors.add(error);
        }

        /**
         * Copies the given list, so later changes to the caller's list do not affect this object.
         */
        public void setErrors(List<ArticleEffetException> errors) {
            this.errors = new ArrayList<>(errors);
        }

        /**
         * Messages are resolved with the shared core context at serialization time.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();

            JSONArray array = new JSONArray();
            for (ArticleEffetException error : errors) {
                JSONUtils.put(array, error.getMessage(CommonsCore.getContext()));
            }
            JSONUtils.put(json, "errors", array);
            return json;
        }

    }

    /**
     * Outcome reported by one effect type: success is derived from a non-null resultSuccess, and
     * error is optional.
     */
    public static class ResultArticleEffetType {
        private boolean success;
        private ResultArticleEffets.ResultArticleEffet.ResultSuccess resultSuccess;
        private ArticleEffetException error;

        public ResultArticleEffetType(ResultArticleEffets.ResultArticleEffet.ResultSuccess success, ArticleEffetException error) {
            this.success = success != null;
            this.resultSuccess = success;
            this.error = error;
        }

        public ResultArticleEffetType(ResultArticleEffets.ResultArticleEffet.ResultSuccess success) {
            this(success, null);
        }

        public ResultArticleEffetType(ArticleEffetException error) {
            this(null, error);
        }

        public ArticleEffetException getError() {
            return error;
        }

        public String getErrorMessage(Context context) {
            // Falls back to a generic error text when the effect gave no exception.
            return error != null ? error.getMessage(context) : context.getString(R.string.error_occur);
        }
    }

}
