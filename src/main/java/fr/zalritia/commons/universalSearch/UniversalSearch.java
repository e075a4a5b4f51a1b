/*
 * Resolves a scanned or typed code against an ordered chain of interpreters, each a nested class
 * picked by name through reflection and built from its JSON settings. The public entry copies the
 * configured list and works on a background thread. Each step removes the head of the list, asks
 * it whether the trimmed code matches with fillCondition, and, if it does, runs execute with an
 * adapter listener. The adapter relays every result to the caller's listener on the main thread.
 * Only onNothingFound, or a non-matching function, moves on to the next entry; an empty list ends
 * with onNothingFound.
 */
package fr.zalritia.commons.universalSearch;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.catalogue.ArticleInconnuActivity;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.activities.venteEdition.PackEditionActivity;
import fr.zalritia.commons.graphics.view.ScanTicketView;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.process.CCM_CommandeProcess;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.process.amProcess.UniqueAMApplicationProcess;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.config.variable.datas.UniversalSearchListener;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.process.GLClientByCarte;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.utils.CodeBarreEAN;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for every interpreter below; each subclass overrides fillCondition (a cheap match test on
 * the raw code) and execute (the lookup, which reports through one InternListener callback).
 */
public abstract class UniversalSearch extends UniversalSearchFunction {

    /**
     * The JSON object is passed unchanged to UniversalSearchFunction; subclasses read their own
     * keys such as "size", "prefix" or "format" from the same object.
     */
    public UniversalSearch(JSONObject json) {
        super(json);
    }

    /**
     * Turns a configured function name into an instance of the nested class with that exact simple
     * name, so a config name such as ARTICLE_EPC maps to UniversalSearch$ARTICLE_EPC.
     */
    public static class UniversalSearchInstanciator implements IUniversalSearchInstanciator {
        @Override
        public UniversalSearchFunction instanciate(String class_name, JSONObject args) throws Exception {
            // Nested classes are named Outer$Inner at runtime, so the simple name is appended
            // after a '$' to the outer class name.
            String fullNameClasse = UniversalSearch.class.getName() + "$" + class_name;

            // Requires a constructor taking a single JSONObject, which every nested class here
            // declares; an unknown name or a wrong constructor surfaces as the thrown exception.
            return (UniversalSearchFunction) (Class.forName(fullNameClasse).getDeclaredConstructor(JSONObject.class).newInstance(args));
        }
    }

    /**
     * Public entry point; it returns at once and all callbacks on the listener arrive later on the
     * main thread.
     */
    public static void executeSearch(final Activity activity, final String code_barre, final LMDocument.SourceAddArticle.ModeSaisie mode_saisie, final UniversalSearchListener listener) {
        // The whole chain starts off the calling thread, so fillCondition and the database lookups
        // in execute do not block the UI.
        Utils.ThreadUtils.createAndStart(UniversalSearch.class, "executeSearch", new Runnable() {

            @Override
            public void run() {
                Log_Dev.general.i(UniversalSearch.class, "executeSearch", "Recherche universelle - DEBUT avec le code barre : " + code_barre + ", ModeSaisie : " + mode_saisie);
                // A fresh copy is taken because asyncExecution consumes the list by removing its
                // head at every step; the configured list itself stays intact for the next scan.
                List<UniversalSearchFunction> functions = new ArrayList<UniversalSearchFunction>(getFunctions());
                // The code is trimmed once here, so a scanner's trailing newline or space does not
                // defeat the exact length checks in fillCondition.
                executeSearch(activity, code_barre.trim(), functions, mode_saisie, listener);
            }
        });
    }

    /**
     * One step of the chain: ends the search when no function is left, otherwise schedules the
     * next function. It is reached from the public entry, from a non-matching function and from
     * the adapter's onNothingFound, possibly on the main thread.
     */
    private static void executeSearch(final Activity activity,
                                      final String code_barre,
                                      List<UniversalSearchFunction> functions,
                                      LMDocument.SourceAddArticle.ModeSaisie mode_saisie,
                                      final UniversalSearchListener listener) {

        // Bound to the main looper so that every listener callback posted through it runs on the
        // UI thread, whichever thread found the result.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Exhausting the list is the only way the caller receives onNothingFound; an interpreter's
        // own onNothingFound just leads back here.
        if (functions.isEmpty()) {
            Log_Dev.general.i(UniversalSearch.class, "executeSearch.functions.isEmpty", "Recherche universelle - FIN");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNothingFound();
                }
            });

            return;
        }

        // Copies into final locals because the anonymous Runnable below can only capture
        // effectively final variables.
        final List<UniversalSearchFunction> tmpFunctions = functions;
        final LMDocument.SourceAddArticle.ModeSaisie tmpModeSaisie = mode_saisie;

        // Each step runs on a new thread, so asyncExecution stays off the main thread even when
        // this method was entered from a UI-thread callback.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log_Dev.general.i(UniversalSearch.class, "executeSearch", "Recherche universelle - DEBUT avec le code barre : " + code_barre + ", ModeSaisie : " + tmpModeSaisie);
                asyncExecution(activity, code_barre.trim(), tmpFunctions, tmpModeSaisie, listener, handler);
            }
        };

        Utils.ThreadUtils.createAndStart(UniversalSearch.class, "executeSearch", runnable);
    }

    /**
     * Removes and tries the head function; the list argument is the mutable copy shared by every
     * step of the same search.
     */
    private static void asyncExecution(final Activity activity,
                                       final String code_barre,
                                       final List<UniversalSearchFunction> functions,
                                       final LMDocument.SourceAddArticle.ModeSaisie mode_saisie,
                                       final UniversalSearchListener listener,
                                       final Handler handler) {

        // remove(0) is what advances the chain; the caller guarantees the list is not empty at
        // this point.
        final UniversalSearchFunction function = functions.remove(0);

        final String className = function.getClass().getSimpleName();

        Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + className + " ==> CHECK ===============");
        Log_Dev.general.i(UniversalSearch.class, "executeSearch", "Recherche universelle en cours : " + className);

        // For ARTICLE_CODE_BARRE and Abstract_CCM_COMMANDE, fillCondition also stores parsed state
        // that execute reads, so the two calls must stay in this order on the same instance.
        boolean resultFillCondition = function.fillCondition(code_barre);

        if (resultFillCondition) {
            // The source records what was entered, which interpreter matched and how it was
            // entered; it travels with the added article and is exposed through
            // getSourceAddArticle.
            final LMDocument.SourceAddArticle source = new LMDocument.SourceAddArticle();
            source.setValeurSaisie(code_barre);
            // The matching function's toString() is stored as the search reason;
            // ARTICLE_CODE_BARRE also saves the same value in ARTICLE_CODE_BARRE_CLASSNAME.
            source.setMotifRecherche(function.toString());
            source.setModeSaisie(mode_saisie);

            Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + className + " ==> START ===============");

            // The adapter converts the interpreter's callbacks into calls on the caller's
            // listener, each posted through the main-thread handler, except onNothingFound, which
            // continues the chain.
            function.execute(activity, source, new InternListener() {

                                 @Override
                                 public void onArticleToAdd(final LMBArticle article, final BigDecimal quantity) {
                                     // onDone is posted before the article is added, so the caller
                                     // hears that the search ended first and gets onArticleAdded
                                     // later with the new line id.
                                     handler.post(listener::onDone);
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onArticleToAdd", "Recherche universelle - FIN");

                                     // The article always goes into the current document, which
                                     // getNonNullCurrentDoc provides even when no sale is open
                                     // yet.
                                     LMDocument doc = DocHolder.getInstance().getNonNullCurrentDoc();
                                     // The quantity is used as given, with no default quantity
                                     // applied; for example GL_LR_LOGAS_LINE passes the quantity
                                     // read from its code, and ArticleSearchFonction passes one.
                                     Panier.addArticleToCartNoDefaultQty(activity, doc, source, article, quantity, new LMBAbstractDocument.RCResultAddArticleListener() {
                                         @Override
                                         public void onDone(final long idDocLine) {

                                             // The add callback may run on any thread, so the
                                             // result is posted to the main thread like every
                                             // other callback.
                                             handler.post(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     listener.onArticleAdded(idDocLine);
                                                 }
                                             });
                                         }

                                     }, 0);
                                 }


                                 @Override
                                 public void onArticleAdded(final long idDocline) {
                                     // Used by interpreters that write the document line
                                     // themselves, such as the CCM process or GL_LR_LOGAS_HEADER;
                                     // the line id is forwarded as is.
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onArticleAdded", "Recherche universelle - FIN");

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             listener.onArticleAdded(idDocline);
                                         }
                                     });
                                 }

                                 @Override
                                 public void executeClassicSearch(final String code_barre) {
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.executeClassicSearch");

                                     // Captures the adapter itself so the outer listener can
                                     // report back through it.
                                     final InternListener finalListner = this;

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             // The outer listener runs the classic search with
                                             // this adapter; any onNothingFound it sends back
                                             // resumes the chain with the functions that remain.
                                             listener.executeClassicSearch(code_barre, source, finalListner);
                                         }
                                     });
                                 }

                                 @Override
                                 public void onArticlesFound(final List<LMBArticle> articles) {
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onArticlesFound", "Recherche universelle - FIN");

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             listener.onArticlesFound(source, articles);
                                         }
                                     });
                                 }



                                 @Override
                                 public void onClientAdded(final Client client) {
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onClientAdded", "Recherche universelle - FIN");

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             listener.onClientAdded(client);
                                         }
                                     });
                                 }

                                 @Override
                                 public void onCouponApplied() {
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onCouponApplied", "Recherche universelle - FIN");

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             listener.onCouponApplied();
                                         }
                                     });
                                 }

                                 @Override
                                 public void onNothingFound() {
                                     Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + className + " ==> NOT FOUND ===============");
                                     // Not posted to the handler: executeSearch starts its own
                                     // thread, so the next function is tried off the main thread
                                     // whichever thread called this.
                                     executeSearch(activity, code_barre, functions, mode_saisie, listener);
                                 }

                                 @Override
                                 public void afficheMessage(final int resErrorID, final Object... args) {
                                     // Only the resource id is logged; the format arguments go to
                                     // the listener untouched.
                                     Log_Dev.general.d(function.getClass(), "executeSearch.afficheMessage", String.valueOf(resErrorID));
                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             listener.afficheMessage(resErrorID, args);
                                         }
                                     });
                                 }

                                 @Override
                                 public void onDone() {
                                     // Ends the search without a result for the caller, for
                                     // instance after a message, a popup or an opened screen; the
                                     // chain does not continue.
                                     Log_Dev.general.i(UniversalSearch.class, "executeSearch.onDone", "Recherche universelle - FIN");

                                     handler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + className + " ==> DONE ===============");
                                             Log_Dev.general.i(UniversalSearch.class, "executeSearch", "Recherche universelle - FIN");

                                             listener.onDone();
                                         }
                                     });
                                 }

                                 @Override
                                 public LMDocument.SourceAddArticle getSourceAddArticle() {
                                     // Returns the same source object built above, so nested
                                     // processes such as the CCM process record the same entry
                                     // data.
                                     return source;
                                 }
                             }
            );
        } else {
            // A function that does not match is skipped without running execute, and the search
            // goes on with the rest of the list.
            Log_Dev.general.d(function.getClass(), "executeSearch", "============= " + className + " ==> NOT MATCHED ===============");

            executeSearch(activity, code_barre, functions, mode_saisie, listener);
        }
    }

    /**
     * Puts the client on the current sale; success ends the search with onClientAdded, while a
     * refusal counts as no match and lets the next function try the code.
     */
    private static void selectClientForVente(final Activity activity, final Client client, final InternListener listener) {
        ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {
            @Override
            public void onSuccess() {
                listener.onClientAdded(client);
            }

            @Override
            public void onError(LMDocument.ResultSetClient res) {
                // The error details are dropped here; the chain just moves on.
                listener.onNothingFound();
            }
        });
    }

    /**
     * Safe to call from any thread because the popup is shown through runOnUiThread.
     */
    private static void showMessage(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message shows no popup at all; GL_CDC_PVE.handleError depends on this
                // when its resource id is not positive.
                if (message != null)
                    MessagePopupNice.show(activity, message, title);
            }
        });
    }

    /**
     * Appends one configuration entry with a function name and its size and prefix criteria to the
     * given array; the three helpers below build entries of the same shape.
     */
    private static void addTestERESA(JSONArray array) {
        JSONObject tmp = new JSONObject();
        Utils.JSONUtils.put(tmp, "fonction", "ERESA.COMMANDE");

        JSONObject criteres = new JSONObject();

        Utils.JSONUtils.put(criteres, "size", 19);
        Utils.JSONUtils.put(criteres, "prefix", "CR");
        Utils.JSONUtils.put(tmp, "criteres", criteres);
        Utils.JSONUtils.put(array, tmp);
    }

    private static void addTestLaRedouteHeader(JSONArray array) {
        JSONObject tmp = new JSONObject();
        Utils.JSONUtils.put(tmp, "fonction", "LR.CDC_LOGAS_HEADER");

        JSONObject criteres = new JSONObject();

        Utils.JSONUtils.put(criteres, "size", 17);
        Utils.JSONUtils.put(criteres, "prefix", "LRI");
        Utils.JSONUtils.put(tmp, "criteres", criteres);
        Utils.JSONUtils.put(array, tmp);
    }

    private static void addTestCCMRetourCommande(JSONArray array) {
        JSONObject tmp = new JSONObject();
        Utils.JSONUtils.put(tmp, "fonction", "CCM_COMMANDE_RC");

        JSONObject criteres = new JSONObject();

        Utils.JSONUtils.put(criteres, "size", 37);
        Utils.JSONUtils.put(criteres, "prefix", "CCMRC");
        Utils.JSONUtils.put(tmp, "criteres", criteres);
        Utils.JSONUtils.put(array, tmp);
    }

    private static void addTestPVE(JSONArray array) {
        JSONObject tmp = new JSONObject();
        Utils.JSONUtils.put(tmp, "fonction", "PVE.COMMANDE");

        JSONObject criteres = new JSONObject();

        Utils.JSONUtils.put(criteres, "size", 36);
        Utils.JSONUtils.put(criteres, "prefix", "OMS");
        Utils.JSONUtils.put(tmp, "criteres", criteres);
        Utils.JSONUtils.put(array, tmp);
    }

    //=============== Définition des fonctions d'interprétation de code-barre ===================

    static class ARTICLE_CLASSIC extends ArticleSearchFonction {

        /**
         * Matches any code, so whatever follows it in the configured list is only reached when the
         * classic search reports nothing.
         */
        ARTICLE_CLASSIC(JSONObject json) {
            super(json);
        }

        @Override
        public boolean fillCondition(String code_barre) {
            return true;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // Hands the raw code to the caller's classic search instead of querying here.
            listener.executeClassicSearch(source_add_art.getValeurSaisie());
        }

    }

    /**
     * Matches EAN-13 or EAN-8 codes by length, as set by the "format" key, and searches the
     * article barcodes before falling back to the reference part of a formatted EAN.
     */
    static class ARTICLE_CODE_BARRE extends ArticleSearchFonction {
        static final String FORMAT = "format";
        // Computed in fillCondition, then used by execute
        private CodeBarreEAN ean;
        /**
         * Fixed at construction; none makes fillCondition reject every code.
         */
        private CodeBarreEAN.CodeBarreType codeBarreType;

        ARTICLE_CODE_BARRE(JSONObject json) {
            super(json);
            // Publishes this function's toString() through a shared static field of
            // UniversalSearchFunction, so every new instance overwrites it.
            UniversalSearchFunction.ARTICLE_CODE_BARRE_CLASSNAME = toString();
            try {
                // valueOf is case-sensitive, so the "format" value must spell an enum constant
                // such as ean13 or ean8 exactly.
                codeBarreType = CodeBarreEAN.CodeBarreType.valueOf(GetterUtil.getString(json, FORMAT));
            } catch (IllegalArgumentException e) {
                // An unknown format does not fail construction; it just turns this function off.
                codeBarreType = CodeBarreEAN.CodeBarreType.none;
            }
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // The EAN is parsed before the length test and for every code, so execute always finds
            // the value left by the last fillCondition call.
            ean = CodeBarreEAN.get(code_barre);
            // Only the length is checked: a 13-character code passes for ean13 even if it contains
            // letters.
            switch (codeBarreType) {
                case ean13:
                    return code_barre.length() == 13;
                case ean8:
                    return code_barre.length() == 8;
                default:
                    return false;
            }
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // Searches the main barcode column first; a single hit is added with quantity one,
            // several hits go to the caller as a list.
            List<LMBArticle> articles = LMBArticle.simpleSearchCodeBarre(source_add_art.getValeurSaisie(), true, false);
            if (!articles.isEmpty()) {
                Log_Dev.general.d(UniversalSearch.ARTICLE_CODE_BARRE.class, "execute", "Articles trouvé dans la table articles: " + articles.size());
                onArticlesFound(articles, listener);
                return;
            }

            // Only when the main column gives nothing are the supplementary barcodes searched,
            // with the same rule on the number of hits.
            List<LMBArticle> articlesSupp = LMBArticle.simpleSearchCodeBarre(source_add_art.getValeurSaisie(), false, true);
            if (!articlesSupp.isEmpty()) {
                Log_Dev.general.d(UniversalSearch.ARTICLE_CODE_BARRE.class, "execute", "Articles trouvé dans les codes barre supp: " + articlesSupp.size());
                onArticlesFound(articlesSupp, listener);
                return;
            }

            // A formatted EAN carries an article reference plus a value that ean.execute turns
            // into a quantity for the matched article.
            if (ean.isFormatted()) {
                List<LMBArticle> articlesEan = LMBArticle.simpleSearchCodeBarre(ean.getCodeBarreRef());
                Log_Dev.general.d(UniversalSearch.ARTICLE_CODE_BARRE.class, "execute", "Nombre de resultats pour les code ean: " + articlesEan.size());
                // Zero hits report nothing found and several hits are listed; only exactly one hit
                // goes on to the price check.
                if (articlesEan.size() != 1) {
                    onArticlesFound(articlesEan, listener);
                    return;
                }

                LMBArticle article = articlesEan.get(0);
                // A unit price of exactly zero cannot be used with a formatted EAN; any other
                // price, negative included, adds the article with the computed quantity.
                if (article.getPuTTC().compareTo(BigDecimal.ZERO) != 0) {
                    listener.onArticleToAdd(article, ean.execute(article));
                    return;
                }

                // With the unknown-article feature enabled, the entry screen opens with the
                // current source; otherwise a message explains why the code cannot be used.
                if (Fonctionnalites.catalogue.articleInconnu.get()) {
                    ArticleInconnuActivity.open(activity, source_add_art);
                } else {
                    listener.afficheMessage(R.string.impossible_ean_prix_0);
                }
            }
            // Reached when no lookup matched, and also after either zero-price branch above, so in
            // those cases the chain moves on to the next function as well.
            listener.onNothingFound();
        }
    }

    /**
     * Matches codes of exactly the configured "size" and looks them up by barcode, with the
     * single, several and none outcomes of ArticleSearchFonction.
     */
    static class ARTICLE_EPC extends ArticleSearchFonction {
        private int size;

        ARTICLE_EPC(JSONObject json) {
            super(json);
            size = GetterUtil.getInt(json, "size");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // When "size" is missing, the value read from the JSON decides the length that
            // matches.
            return code_barre.length() == size;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // The one-argument lookup is the same call the formatted EAN branch uses for its
            // reference.
            List<LMBArticle> articles = LMBArticle.simpleSearchCodeBarre(source_add_art.getValeurSaisie());
            Log_Dev.general.d(UniversalSearch.ARTICLE_EPC.class, "execute", "Nombre de resultats: " + articles.size());
            onArticlesFound(articles, listener);
        }
    }

    /**
     * Matches codes of exactly the configured length and looks them up in the reference2 column.
     */
    static class ARTICLE_REF_OEM extends ArticleSearchFonction {
        private int size;

        ARTICLE_REF_OEM(JSONObject json) {
            super(json);
            size = GetterUtil.getInt(json, "size");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            return code_barre.length() == size;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // sqlEscapeString quotes the value and doubles embedded quotes, so the code can be
            // placed in the WHERE clause as a literal.
            LMBSimpleSelect query = new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), "reference2 = " + DatabaseUtils.sqlEscapeString(source_add_art.getValeurSaisie()));

            List<LMBArticle> articles = UIFront.getListOf(query);
            Log_Dev.general.d(UniversalSearch.ARTICLE_REF_OEM.class, "execute", "Nombre de resultats: " + articles.size());
            onArticlesFound(articles, listener);
        }
    }

    /**
     * Same as ARTICLE_REF_OEM, but compares against the reference1 column.
     */
    static class ARTICLE_REF_INTERNE extends ArticleSearchFonction {
        private int size;

        ARTICLE_REF_INTERNE(JSONObject json) {
            super(json);
            size = GetterUtil.getInt(json, "size");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            return code_barre.length() == size;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // Exact equality on reference1, so a code with a different case or padding does not
            // match.
            LMBSimpleSelect query = new LMBSimpleSelect(ModelBridge.getInstance().getArticle(), "reference1 = " + DatabaseUtils.sqlEscapeString(source_add_art.getValeurSaisie()));

            List<LMBArticle> articles = UIFront.getListOf(query);
            Log_Dev.general.d(UniversalSearch.ARTICLE_REF_INTERNE.class, "execute", "Nombre de resultats: " + articles.size());
            onArticlesFound(articles, listener);
        }
    }

    /**
     * Matches any code and offers to create an unknown article from it.
     */
    static class ARTICLE_UNKNOWN extends ArticleSearchFonction {

        ARTICLE_UNKNOWN(JSONObject json) {
            super(json);
        }

        @Override
        public boolean fillCondition(String code_barre) {
            return true;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // The search ends with onDone when the screen opens; when open returns false the next
            // function still gets a chance.
            if (ArticleInconnuActivity.open(activity, source_add_art))
                listener.onDone();
            else listener.onNothingFound();
        }
    }

    /**
     * Matches loyalty card numbers by optional length and optional prefix, then selects the
     * matching client for the current sale.
     */
    static class CLIENT_FID_NUMBER extends UniversalSearch {
        int size;
        String prefix;

        CLIENT_FID_NUMBER(JSONObject json) {
            super(json);

            size = GetterUtil.getInt(json, "size");

            if (json.has("prefix"))
                prefix = GetterUtil.getString(json, "prefix");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // A size of zero or less turns the length check off; for example size 0 accepts
            // "12345" and size 5 accepts only five characters.
            boolean isSized_ok = size <= 0 || code_barre.length() == size;
            // Without a "prefix" key the field stays null and any start is accepted.
            boolean isPrefixed_ok = prefix == null || code_barre.startsWith(prefix);
            return isSized_ok && isPrefixed_ok;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            // The card number is looked up in the local client table in one mode and through the
            // remote card lookup otherwise.
            if (ApplicationTemplate.isRC()) {

                // Matches the stored card number exactly, escaped as an SQL literal.
                String request = "numero_carte_fidelite = " + DatabaseUtils.sqlEscapeString(source_add_art.getValeurSaisie());
                Client client = UIFront.get(new LMBSimpleSelect(LMBClient.class, request), false);
                if (client != null) {
                    selectClientForVente(activity, client, listener);
                } else {
                    listener.onNothingFound();
                }
            } else {

                // The null third argument is passed as is to the remote card lookup.
                GLClientByCarte.get(activity, source_add_art.getValeurSaisie(), null, new LMBHttpRequestNew.SearchClientListener() {

                    @Override
                    public void onNotFound(String mess) {
                        listener.onNothingFound();
                    }

                    @Override
                    public void onClientFound(Client client) {
                        selectClientForVente(activity, client, listener);
                    }

                    // A placeholder client returned by the lookup is selected like a real one.
                    @Override
                    public void onDummyClient(Client client, LMBHttpRequestNew.Origine origine) {
                        selectClientForVente(activity, client, listener);
                    }

                    @Override
                    public void onAfficheMessage(String message) {
                        // The generic escape_string resource carries the server's text as its only
                        // format argument.
                        listener.afficheMessage(R.string.escape_string, message);
                    }
                });
            }
        }
    }

    /**
     * Handles order codes starting with "CCM"; the five CCM subclasses differ only by prefix and
     * by the label given to the not-found message.
     */
    static class GL_CCM extends Abstract_CCM_COMMANDE {
        /**
         * "CCM" is also the start of CCMPA, CCMPB, CCMRA and CCMRC, so which class takes such a
         * code depends on list order and on whether CCM_CommandeActionInfos.get accepts it.
         */
        private static final String PREFIX = "CCM";

        GL_CCM(JSONObject json) {
            super(json, PREFIX);
        }

        @Override
        public String getNameToDisplay(Context context) {
            return context.getString(R.string.la_commande);
        }
    }

    /**
     * Order codes starting with "CCMPA"; the label shown names a deposit payment.
     */
    static class GL_CCMPA extends Abstract_CCM_COMMANDE {
        private static final String PREFIX = "CCMPA";

        GL_CCMPA(JSONObject json) {
            super(json, PREFIX);
        }

        @Override
        public String getNameToDisplay(Context context) {
            return context.getString(R.string.paiement_acompte);
        }
    }

    /**
     * Order codes starting with "CCMPB"; the label shown names an additional deposit payment.
     */
    static class GL_CCMPB extends Abstract_CCM_COMMANDE {
        private static final String PREFIX = "CCMPB";

        GL_CCMPB(JSONObject json) {
            super(json, PREFIX);
        }

        @Override
        public String getNameToDisplay(Context context) {
            return context.getString(R.string.paiement_acompte_supp);
        }
    }

    /**
     * Order codes starting with "CCMRA"; the label shown names a deposit refund.
     */
    static class GL_CCMRA extends Abstract_CCM_COMMANDE {
        private static final String PREFIX = "CCMRA";

        GL_CCMRA(JSONObject json) {
            super(json, PREFIX);
        }

        @Override
        public String getNameToDisplay(Context context) {
            return context.getString(R.string.rendu_acompte);
        }
    }

    /**
     * Order codes starting with "CCMRC"; the label shown names an order refund.
     */
    static class GL_CCMRC extends Abstract_CCM_COMMANDE {
        private static final String PREFIX = "CCMRC";

        GL_CCMRC(JSONObject json) {
            super(json, PREFIX);
        }

        @Override
        public String getNameToDisplay(Context context) {
            return context.getString(R.string.remboursement_commande);
        }
    }

    /**
     * Classe permettant de gerer les scan de commande, qu'il s'agisse de paiement d'acompte ou de la commande en elle meme.
     */
    abstract static class Abstract_CCM_COMMANDE extends UniversalSearch {
        /**
         * Parsed from the code by fillCondition and read by execute, so one instance must not run
         * fillCondition on another code between the two calls.
         */
        private CCM_CommandeActionInfos infos;
        private String prefix;

        Abstract_CCM_COMMANDE(JSONObject json, String prefix) {
            super(json);
            this.prefix = prefix;
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // The assignment sits inside the condition, so infos is only updated when the prefix
            // matches; a parse returning null rejects the code and lets the next function try it.
            return code_barre.startsWith(prefix) && (infos = CCM_CommandeActionInfos.get(code_barre)) != null;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, final InternListener listener) {

            // The process reports through four callbacks: an invalid order and a missing article
            // end with onDone after any message, success forwards the new line id, and a finish
            // ends with onDone.
            CCM_CommandeProcess process = new CCM_CommandeProcess(activity, infos, new CCM_CommandeProcess.CCMProcessListener() {
                @Override
                public LMDocument.SourceAddArticle getSourceAddArticle() {
                    return listener.getSourceAddArticle();
                }

                @Override
                public void onCommandeInvalidated(int resId) {
                    // -1 means that the order was rejected without any message to show.
                    if (resId != -1) {
                        listener.afficheMessage(resId);
                    }

                    listener.onDone();
                }

                @Override
                public void onNoArticle() {
                    listener.afficheMessage(R.string.article_ccm_not_found, getNameToDisplay(activity));

                    listener.onDone();
                }

                @Override
                public void onFinished(Boolean pourScanInt) {
                    listener.onDone();
                }

                @Override
                public void onSuccess(long lmbDocLineId) {
                    listener.onArticleAdded(lmbDocLineId);
                }
            });

            // Launched with true; from here on, only the process callbacks above end the search.
            process.execute(true);
        }

        /**
         * Supplies the label placed into the article_ccm_not_found message, resolved with the
         * activity's resources.
         */
        public abstract String getNameToDisplay(Context context);
    }

    /**
     * Stores a header order number in the current document, with its prefix removed, and adds an
     * information line that names the order.
     */
    static class GL_LR_LOGAS_HEADER extends CommandeSearch {
        GL_LR_LOGAS_HEADER(JSONObject json) {
            super(json);
        }

        @Override
        public void doExecute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {

            // replaceAll reads the prefix as a regular expression and removes every occurrence,
            // not only the leading one.
            final String orderNumber = source_add_art.getValeurSaisie().replaceAll(prefix, "");

            try {
                // The cast needs a document that supports characteristics; otherwise the
                // ClassCastException ends in the catch below and the next function is tried.
                final LMDocumentWithCarac doc = (LMDocumentWithCarac) DocHolder.getInstance().getNonNullCurrentDoc();

                LMBDocLineInfo docLineInfo = new LMBDocLineInfo(doc, "Commande La Redoute n°" + orderNumber, "");

                // The touchpoint and order number characteristics were loaded by
                // CommandeSearch.loadCaracs in execute before doExecute ran.
                doc.setCaracValue(caracTouchPointID, "LAREDOUTE");
                doc.setCaracValue(caracSpecialOrderNumber, orderNumber);
                doc.addDocLineInfo(docLineInfo);
                doc.doSaveOrUpdate();

                // The information line's key is reported as the added line, so the caller treats
                // it like any added article.
                listener.onArticleAdded(docLineInfo.getKeyValue());

            } catch (Exception e) {
                e.printStackTrace();
                Log_Dev.vente.e(getClass(), "execute", e.getMessage());
                listener.onNothingFound();
            }
        }
    }

    /**
     * Marks the current document with the touchpoint and the full scanned code as order number,
     * without adding a line.
     */
    static class GL_CDC_ERESA extends CommandeSearch {
        GL_CDC_ERESA(JSONObject json) {
            super(json);
        }

        @Override
        public void doExecute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {
            try {

                // Any failure while casting, setting or saving is caught below and turned into
                // onNothingFound.
                LMDocumentWithCarac doc = (LMDocumentWithCarac) DocHolder.getInstance().getNonNullCurrentDoc();
                doc.setCaracValue(caracTouchPointID, "ERESA");
                doc.setCaracValue(caracSpecialOrderNumber, source_add_art.getValeurSaisie());
                doc.doSaveOrUpdate();

                // onDone is sent before the confirmation toast, which shows the full scanned code.
                listener.onDone();
                RCToast.makeText(activity, activity.getString(R.string.commande_ERESA_, source_add_art.getValeurSaisie()), Toast.LENGTH_SHORT);

            } catch (Exception e) {
                Log_Dev.vente.e(getClass(), "execute", e.getMessage());
                listener.onNothingFound();
            }
        }
    }

    /**
     * Shares all of AM_COUPON's behaviour; the separate class lets the reflection instanciator
     * accept this second function name.
     */
    static class COUPON_AM extends AM_COUPON {
        COUPON_AM(JSONObject json) {
            super(json);
        }
    }

    /**
     * Matches coupon codes by optional length and prefix, checks and applies the coupon, then runs
     * the marketing animations triggered by a coupon entry.
     */
    static class AM_COUPON extends UniversalSearch {
        int size;
        String prefix;

        AM_COUPON(JSONObject json) {
            super(json);

            size = GetterUtil.getInt(json, "size");
            prefix = GetterUtil.getString(json, "prefix");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // A size of 0 disables the length check; unlike CLIENT_FID_NUMBER, a negative size is
            // compared as a length and so matches nothing.
            boolean isSized_ok = size == 0 || code_barre.length() == size;
            // A blank code passes the prefix test, so with size 0 an all-space code is accepted.
            boolean isPrefixed_ok = StringUtils.isBlank(code_barre) || code_barre.startsWith(prefix);
            return isSized_ok && isPrefixed_ok;
        }

        @Override
        public void execute(Activity activity, final LMDocument.SourceAddArticle source_add_art, final InternListener listener) {
            // Of the four outcomes, only "not found" lets the chain go on; an already applied or
            // already used coupon shows an error popup and ends the search.
            ScanTicketView.CheckCouponProcess.launchCheck(source_add_art.getValeurSaisie(), new ScanTicketView.CheckCouponProcess.CheckCouponListener() {

                @Override
                public void onCouponAlreadyApplied() {
                    showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.coupon_already_applied));
                    listener.onDone();
                }

                @Override
                public void onCouponAlreadyUsed() {
                    showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.coupon_deja_utilise));
                    listener.onDone();
                }

                @Override
                public void onCouponNotFound() {
                    listener.onNothingFound();
                }

                @Override
                public void onCouponAdded() {
                    // After the coupon is added, every marketing animation with the coupon-entry
                    // trigger is checked against the current sale.
                    CheckAnimationMarketingAuto.getInstance().checkAMs(AnimationMarketing.Declencheur.saisie_coupon,
                            "ScanTicketView onBarcodeScanned",
                            new AMApplicationListener() {
                                @Override
                                public void onDone(final AMApplicationResult amApplicationResult) {
                                    // onCouponApplied is sent before the follow-up below, and each
                                    // follow-up branch then ends with onDone.
                                    listener.onCouponApplied();

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When popups are pending, onDone waits until the
                                            // popup manager has shown them all and runs the
                                            // closing Runnable.
                                            if (amApplicationResult.somethingToPop) {
                                                AMPopupsManager popupsManager = new AMPopupsManager(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onDone();
                                                    }
                                                });
                                                popupsManager.start(activity);
                                            } else if (amApplicationResult.getExtra() != null) {
                                                PackEditionActivity.start(activity, amApplicationResult.getExtra().line);
                                                listener.onDone();
                                            } else
                                                listener.onDone();
                                        }
                                    });
                                }
                            });
                }
            });
        }

        /**
         * Older application path that checks the animation's active flag in the local table and
         * then applies it through UniqueAMApplicationProcess; the class makes no call to it.
         */
        @Deprecated
        private void onIdAmReceived(final Activity activity, final String code_barre, final Long id_am, final UniversalSearchListener listener) {
            String query = "SELECT actif FROM animations_marketing WHERE id_am = " + id_am;
            // rawSelectInt returns an int; any non-zero value of the actif column counts as
            // active.
            boolean actif = QueryExecutor.rawSelectInt(query) != 0;
            // onDone is sent before the active check, so an inactive coupon gives onDone and then
            // onNothingFound.
            listener.onDone();

            if (!actif) {
                showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.coupon_non_valide));
                listener.onNothingFound();
                return;
            }

            UniqueAMApplicationProcess process = new UniqueAMApplicationProcess(id_am, code_barre, DocHolder.getInstance().getNonNullCurrentDoc(), new UniqueAMApplicationProcess.ApplicationListener() {
                @Override
                public void alreadyApplied() {
                    showMessage(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.coupon_already_applied));
                    listener.onDone();
                }

                @Override
                public void unvalidated() {
                    showMessage(activity, activity.getResources().getString(R.string.coupon_non_applicable), activity.getResources().getString(R.string.error));
                    listener.onDone();
                }

                @Override
                public void applied() {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.coupon_applied), Toast.LENGTH_SHORT);
                    listener.onCouponApplied();
                }

                @Override
                public void appliedWithSomethingToPop() {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.coupon_applied), Toast.LENGTH_SHORT);
                    AMPopupsManager popupsManager = new AMPopupsManager(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCouponApplied();
                        }
                    });
                    popupsManager.start(activity);
                }

                @Override
                public void onPackToEdit(LMBDocLineStandard compo) {
                    RCToast.makeText(activity, activity.getResources().getString(R.string.coupon_applied), Toast.LENGTH_SHORT);
                    PackEditionActivity.start(activity, compo);
                    listener.onDone();
                }
            });
            // Runs on the shared thread pool; each of the five callbacks ends with onDone or
            // onCouponApplied.
            process.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Decodes one order line: barcode, unit price and quantity in fixed positions, then adds the
     * article with that price and quantity.
     */
    static class GL_LR_LOGAS_LINE extends CommandeSearch {
        GL_LR_LOGAS_LINE(JSONObject json) {
            super(json);
        }

        /**
         * Calls doExecute directly, so this class does not load or need the characteristics that
         * the other CommandeSearch classes require.
         */
        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, final InternListener listener) {
            doExecute(activity, source_add_art, listener);
        }

        @Override
        public void doExecute(Activity activity, LMDocument.SourceAddArticle source_add_art, final InternListener listener) {

            // Every occurrence of the prefix is removed, read as a regular expression, before the
            // fixed positions are applied.
            String source = source_add_art.getValeurSaisie().replaceAll(prefix, "");
            try {
                // The first 13 characters are the barcode; a shorter remainder throws
                // StringIndexOutOfBoundsException, which the catch below turns into
                // onNothingFound.
                String code_barre = GetterUtil.getString(source.substring(0, 13));
                // Characters 13 to 20 hold the price in hundredths; for example "00001999" gives
                // 1999 moved two places left, that is 19.99.
                BigDecimal prix = GetterUtil.getBigDecimal(source.substring(13, 21)).movePointLeft(2);
                BigDecimal qty = GetterUtil.getBigDecimal(source.substring(21, 25));

                // Characters 21 to 24 hold the quantity; zero shows the no-articles message and
                // returns with no further callback.
                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                    listener.afficheMessage(R.string.no_articles_into_commande);
                    return;
                }

                // Both the main and the supplementary barcode columns are searched at once, and
                // only the first hit is used.
                List<LMBArticle> articles = LMBArticle.simpleSearchCodeBarre(code_barre, true, true);
                if (!articles.isEmpty()) {
                    Log_Dev.general.i(GL_LR_LOGAS_LINE.class, "doExecute", "Recherche " + code_barre + " trouvé en local");
                    LMBArticle article = articles.get(0);
                    // The price from the code replaces the article's stored price on the in-memory
                    // object before it is added.
                    article.setPuTTC(prix);
                    listener.onArticleToAdd(article, qty);
                } else {
                    // With no local hit, the external article search is queried, and the first
                    // result is added with the code's price and quantity.
                    RechercheExterne.getArticleExterne(code_barre, new RechercheExterne.OnArticlesFound() {
                        @Override
                        public void onArticlesFound(List<ArticleExterne> articles_externes) {
                            if (articles_externes.size() > 0) {
                                Log_Dev.general.i(GL_LR_LOGAS_LINE.class, "doExecute", "Recherche " + code_barre + " trouvé sur LMB");
                                LMBArticle articleExterne = articles_externes.get(0);
                                articleExterne.setPuTTC(prix);

                                listener.onArticleToAdd(articleExterne, qty);
                            } else {
                                Log_Dev.general.i(GL_LR_LOGAS_LINE.class, "doExecute", "Recherche " + code_barre + " non trouvé ni sur RC ni LMB");
                                listener.onNothingFound();
                            }
                        }
                    }, Log_Kpi.KpiMetrics.RECHERCHE_ARTICLE_EXTERNE_GL_LR);
                }
            } catch (Exception e) {
                Log_Dev.vente.e(getClass(), "execute", e.getMessage());
                listener.onNothingFound();
            }
        }
    }

    /**
     * Handles order codes split by '-' into four fields: the order reference, an amount in
     * hundredths and a remote client id are read from fields two to four.
     */
    static class GL_CDC_PVE extends UniversalSearch {
        private static final String REF_CARAC_SPECIAL_ORDER_NUMBER = "pve_special_order_number";
        /**
         * Static, so once loaded it is reused by every instance; a failed lookup leaves it null
         * and is retried on the next scan.
         */
        private static LMBCaracteristique caracSpecialOrderNumber;

        protected int size;
        protected String prefix;


        GL_CDC_PVE(JSONObject json) {
            super(json);
            size = GetterUtil.getInt(json, "size");
            prefix = GetterUtil.getString(json, "prefix");
        }

        @Override
        public boolean fillCondition(String code_barre) {
            boolean isSized_ok = code_barre.length() == size;
            boolean isPrefixed_ok = code_barre.startsWith(prefix);
            return isSized_ok && isPrefixed_ok;
        }

        @Override
        public void execute(final Activity activity, LMDocument.SourceAddArticle source_add_art, final InternListener listener) {

            // The configured internal reference names the article that carries the order amount;
            // without it nothing can be added, so the search ends after a message and an error
            // report.
            if (StringUtils.isBlank(ConfigAPK.get(ConfigAPK.Key.ref_interne_ug_pve))) {
                listener.afficheMessage(R.string.gl_ug_pve_malformat);
                CrashlyticsUtils.recordException(new Exception("L'UG PVE semble mal configurée"));
                return;
            }

            //Load carac
            if (caracSpecialOrderNumber == null) {
                // The characteristic is fetched by its ref_carac code, escaped as an SQL literal.
                String request = "ref_carac = " + DatabaseUtils.sqlEscapeString(REF_CARAC_SPECIAL_ORDER_NUMBER);
                caracSpecialOrderNumber = UIFront.get(new LMBSimpleSelect(LMBCaracteristique.class, request), false);
            }

            // Without this characteristic the search ends after the message; no onDone or
            // onNothingFound is sent.
            if (caracSpecialOrderNumber == null) {
                Log_Dev.vente.e(getClass(), "loadCaracs", "Impossible de charger la carac " + REF_CARAC_SPECIAL_ORDER_NUMBER);
                listener.afficheMessage(R.string.need_carac_pve);
                return;
            }

            String code_barre = source_add_art.getValeurSaisie();
            // Exactly four fields are required; for example "OMS-123-2500-ABC" splits into four
            // parts, while a fifth '-' anywhere rejects the code.
            String[] numbers = code_barre.split("-");
            if (numbers.length != 4) {
                handleError(activity, null, listener, R.string.barcode_wrong);
                return;
            }

            //Récupération info dans le code-barre
            final String refCommande = numbers[1];
            // Field two (index 1) is the order reference written into the document's
            // characteristic and information line.
            if (StringUtils.isBlank(refCommande)) {
                handleError(activity, null, listener, R.string.barcode_wrong);
                return;
            }

            String valeur = numbers[2];
            if (StringUtils.isBlank(valeur)) {
                handleError(activity, null, listener, R.string.barcode_wrong);
                return;
            }
            // Field three is read as a number of hundredths.
            BigDecimal valeurBD = GetterUtil.getBigDecimal(valeur);
            // Two decimal places are shifted, so "2500" gives an amount of 25.00; a zero amount is
            // rejected below.
            final BigDecimal montant = valeurBD.movePointLeft(2);

            if (montant == null || montant.compareTo(BigDecimal.ZERO) == 0) {
                handleError(activity, null, listener, R.string.barcode_wrong);
                return;
            }


            String idSocle = numbers[3];
            if (StringUtils.isBlank(idSocle)) {
                handleError(activity, null, listener, R.string.barcode_wrong);
                return;
            }

            // The progress display is dismissed by handleError or onArticleToAdd on every path
            // that follows.
            final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView(400);
            // The article query and the client request run off the UI thread; results come back
            // through runOnUiThread in the helpers below.
            Utils.ThreadUtils.createAndStart(getClass(), "execute", new Runnable() {
                @Override
                public void run() {
                    final LMDocumentWithCarac doc = (LMDocumentWithCarac) DocHolder.getInstance().getNonNullCurrentDoc();

                    // Loads the article whose reference1 equals the configured internal reference;
                    // only the first row is used.
                    String requete = "SELECT * FROM articles WHERE reference1 = " + DatabaseUtils.sqlEscapeString(ConfigAPK.get(ConfigAPK.Key.ref_interne_ug_pve));
                    final List<LMBArticle> articles = UIFront.getListOf(ModelBridge.getInstance().getArticle(), requete);
                    final LMBArticle article;
                    if (articles != null && !articles.isEmpty() && articles.get(0) != null) {
                        article = articles.get(0);
                    } else {
                        handleError(activity, loading, listener, activity.getString(R.string.article_pas_trouve));
                        Log_Dev.article.e(GL_CDC_PVE.class, "Impossible de trouver l'article ", ConfigAPK.get(ConfigAPK.Key.ref_interne_ug_pve));
                        return;
                    }
                    // Field four (idSocle) is sent to the remote client lookup.
                    GLHttpRequest.ClientRequest.get(idSocle, new GLHttpRequest.ClientRequest.GetClientListener() {
                        @Override
                        protected void onFound(GLClient client) {
                            // A sale that already has a client is only accepted when that client
                            // is not a local LMBClient and has the same internal reference as the
                            // client found.
                            if (doc.hasClient()) {
                                Client current = doc.getClient();
                                // The instanceof test comes first, so getRef_interne is only
                                // compared for clients that are not LMBClient.
                                if (current instanceof LMBClient || !current.getRef_interne().equals(client.getRef_interne())) {
                                    handleError(activity, loading, listener, R.string.client_different);
                                    return;
                                }
                            }

                            // The line and characteristic are only written after the client is set
                            // on the sale; a refusal shows the message carried by the result.
                            ListenerUtils.setClientForCurrentVente(activity, client, new ListenerUtils.SelectClientListener() {

                                @Override
                                public void onSuccess() {

                                    // The information line names the order reference from field
                                    // two.
                                    LMBDocLineInfo docLineInfo = new LMBDocLineInfo(doc, "Commande PVE n°" + refCommande, "");

                                    doc.addDocLineInfo(docLineInfo);
                                    doc.setCaracValue(caracSpecialOrderNumber, refCommande);

                                    // The amount from the code replaces the article's price, and
                                    // the article is then added with quantity one.
                                    article.setPuTTC(montant);
                                    onArticleToAdd(activity, loading, listener, article);
                                }

                                @Override
                                public void onError(LMDocument.ResultSetClient res) {
                                    handleError(activity, loading, listener, res.messageID);
                                }
                            });
                        }

                        @Override
                        protected void onNotFound() {
                            handleError(activity, loading, listener, R.string.gl_no_clients_codebarre);
                        }

                        @Override
                        protected void onError(String err) {
                            handleError(activity, loading, listener, activity.getString(R.string.impossible_recup_client));
                        }
                    });
                }
            });
        }

        /**
         * Resolves the resource id; an id of zero or less gives a null message, so no popup
         * appears but the display is still dismissed and onDone sent.
         */
        private void handleError(Activity activity, LMBSVProgressHUD loading, InternListener listener, int resID) {
            handleError(activity, loading, listener, resID > 0 ? CommonsCore.getResourceString(activity, resID) : null);
        }

        /**
         * Each error path of this class ends the search with onDone, not onNothingFound, so no
         * later function sees the code.
         */
        private void handleError(final Activity activity, final LMBSVProgressHUD loading, final InternListener listener, final String updateTitle) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(activity, CommonsCore.getResourceString(activity, R.string.warning), updateTitle);
                    if (loading != null)
                        loading.dismiss();
                    // listener and loading may be null; the calls are skipped in that case.
                    if (listener != null)
                        listener.onDone();
                }
            });
        }

        /**
         * Dismisses the progress display and adds the article with quantity one, on the UI thread.
         */
        private void onArticleToAdd(final Activity activity, final LMBSVProgressHUD loading, final InternListener listener, final LMBArticle compo) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null)
                        loading.dismiss();
                    if (listener != null)
                        listener.onArticleToAdd(compo, BigDecimal.ONE);
                }
            });
        }
    }

    /**
     * Base for article lookups; it maps the number of hits onto the adapter callbacks.
     */
    static abstract class ArticleSearchFonction extends UniversalSearch {

        ArticleSearchFonction(JSONObject json) {
            super(json);
        }

        /**
         * One hit is added directly with quantity one, two or more go to the caller as a list, and
         * zero hits let the chain continue.
         */
        protected void onArticlesFound(List<LMBArticle> articles, InternListener listener) {
            if (articles.size() == 1) {
                listener.onArticleToAdd(articles.get(0), BigDecimal.ONE);
            } else {
                if (!articles.isEmpty()) {
                    listener.onArticlesFound(articles);
                } else {
                    listener.onNothingFound();
                }
            }
        }
    }

    /**
     * Matches 19-character codes starting with "QR" and looks up the client by the card number
     * left after removing the prefix.
     */
    static class GL_QR_CODE_CLIENT extends UniversalSearch {
        static final String QR_PREFIX = "QR";

        GL_QR_CODE_CLIENT(JSONObject json) {
            super(json);
        }

        @Override
        public boolean fillCondition(String code_barre) {
            // The length includes the two prefix characters, so the card number itself has 17
            // characters.
            boolean isSized_ok = code_barre.length() == 19;
            boolean isPrefixed_ok = code_barre.startsWith(QR_PREFIX);
            return isSized_ok && isPrefixed_ok;
        }

        @Override
        public void execute(final Activity activity, LMDocument.SourceAddArticle source_add_art, final InternListener listener) {
            // replace removes every literal "QR" in the code, not only the leading one, before the
            // card lookup.
            GLClientByCarte.get(activity, source_add_art.getValeurSaisie().replace(QR_PREFIX, ""), null, new LMBHttpRequestNew.SearchClientListener() {

                @Override
                public void onNotFound(String mess) {
                    listener.onNothingFound();
                }

                @Override
                public void onClientFound(Client client) {
                    selectClientForVente(activity, client, listener);
                }

                @Override
                public void onDummyClient(Client client, LMBHttpRequestNew.Origine origine) {
                    selectClientForVente(activity, client, listener);
                }

                @Override
                public void onAfficheMessage(String message) {
                    listener.afficheMessage(R.string.escape_string, message);
                }
            });
        }
    }

    /**
     * Base for order-number codes that write values into document characteristics; it needs an
     * exact length and prefix and loads the shared characteristics before running.
     */
    abstract static class CommandeSearch extends UniversalSearch {
        protected static final String REF_CARAC_SPECIAL_ORDER_NUMBER = "gl_special_order_number";
        protected static final String REF_CARAC_TOUCHPOINT_ID = "gl_touchpoint_id";

        /**
         * Static, so these two are shared by every subclass and loaded only once per process, with
         * a retry on each scan while either is still null.
         */
        protected static LMBCaracteristique caracSpecialOrderNumber;
        protected static LMBCaracteristique caracTouchPointID;

        protected int size;
        protected String prefix;


        CommandeSearch(JSONObject json) {
            super(json);
            size = GetterUtil.getInt(json, "size");
            prefix = GetterUtil.getString(json, "prefix");
        }

        /**
         * Final, so every subclass matches on exact length and prefix; for example size 17 and
         * prefix "LRI" accept only 17-character codes starting with "LRI".
         */
        @Override
        public final boolean fillCondition(String code_barre) {
            boolean isSized_ok = code_barre.length() == size;
            boolean isPrefixed_ok = code_barre.startsWith(prefix);
            return isSized_ok && isPrefixed_ok;
        }

        @Override
        public void execute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener) {

            // A missing characteristic is signalled with ClassNotFoundException; the search then
            // ends after the message, with no onDone or onNothingFound.
            try {
                loadCaracs();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                listener.afficheMessage(R.string.need_caracs_laredoute);
                return;
            }
            // Runs only once both characteristics are loaded.
            doExecute(activity, source_add_art, listener);
        }

        /**
         * Implementations report through the listener; the characteristics are loaded by the time
         * this runs, except when a subclass overrides execute to call it directly.
         */
        protected abstract void doExecute(Activity activity, LMDocument.SourceAddArticle source_add_art, InternListener listener);

        /**
         * Loads the touchpoint characteristic first, then the order number one, throwing with the
         * missing ref_carac code as message at the first failure.
         */
        private final void loadCaracs() throws ClassNotFoundException {
            //Load carac
            if (caracTouchPointID == null) {
                String request = "ref_carac = " + DatabaseUtils.sqlEscapeString(REF_CARAC_TOUCHPOINT_ID);
                caracTouchPointID = UIFront.get(new LMBSimpleSelect(LMBCaracteristique.class, request), false);
            }

            // A failed load leaves the field null, so the next scan queries the table again.
            if (caracTouchPointID == null) {
                Log_Dev.vente.e(getClass(), "loadCaracs", "Impossible de charger les caracs");
                throw new ClassNotFoundException(REF_CARAC_TOUCHPOINT_ID);
            }

            if (caracSpecialOrderNumber == null) {
                String request = "ref_carac = " + DatabaseUtils.sqlEscapeString(REF_CARAC_SPECIAL_ORDER_NUMBER);
                caracSpecialOrderNumber = UIFront.get(new LMBSimpleSelect(LMBCaracteristique.class, request), false);
            }

            if (caracSpecialOrderNumber == null) {
                Log_Dev.vente.e(getClass(), "loadCaracs", "Impossible de charger les caracs");
                throw new ClassNotFoundException(REF_CARAC_SPECIAL_ORDER_NUMBER);
            }
        }
    }
}
