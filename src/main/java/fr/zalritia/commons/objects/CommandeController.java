/*
 * Applies an edit of a menu on an order document in a fixed order: it adds new menu instances with
 * their content articles, removes listed lines, rewrites changed lines and rebuilds their child
 * lines, adds articles into existing menu lines, and then calls doSaveOrUpdate once at the end.
 * The nested ArticleCompoEditionDetails holds the lists that drive each step. It is filled either
 * by its add methods or by fromJSON, which reads only the added compositions and the removed line
 * ids, so from JSON the changed-line and added-article steps see empty lists.
 */
package fr.zalritia.commons.objects;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.ArticleCaracsCompositions;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.DocLineOptionCompo;
import fr.zalritia.core.model.document.LMBDocLineCdc;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandeController {

    /**
     * Each step reads one list of details and changes the document in place. A later step can see
     * lines created by an earlier one, so changing the order of the loops changes the result.
     */
    public static void addOrUpdateMenu(LMDocument document, ArticleCompoEditionDetails details) {
        // The menu is loaded once and reused for every group added below, together with the same
        // menuArticleCaracs.
        ArticleComposition menu = UIFront.getById(ArticleComposition.class, details.idMenu);

        // The save flag is off while the groups are added and is switched back on before any
        // removal. Only the additions run with it off.
        document.enableSave(false);
        // Each inner list becomes one menu instance. For example, compositionsAdded = [[a, b],
        // [c]] calls addMenuAndContent twice: once with two content entries and once with one.
        for (List<ArticleCompoEditionDetails.CompositionAdded> addedContent : details.compositionsAdded) {
            List<ArticleCaracsCompositions> fk_article_composition_content = new ArrayList<>();
            for (ArticleCompoEditionDetails.CompositionAdded compositionAdded : addedContent) {

                LMBArticle articleToAdd = compositionAdded.article;
                // An article already set by the OptionPreparation constructor is used as is.
                // Otherwise it is read from the articles table by idArticle.
                if(articleToAdd == null) {
                    articleToAdd = new LMBArticle(QueryExecutor.rawSelectById("select * from articles where id_article = "+compositionAdded.idArticle));
                }
                // ordrePreparation and qtyLivree are only set by the OptionPreparation
                // constructor. Entries built from JSON pass 0 and null here.
                ArticleCaracsCompositions acc = new ArticleCaracsCompositions(
                    articleToAdd,
                    compositionAdded.docLineCaracs,
                    compositionAdded.compositions,
                    compositionAdded.ordrePreparation,
                    compositionAdded.qtyLivree
                );
                fk_article_composition_content.add(acc);
            }
            document.addMenuAndContent(menu, details.menuArticleCaracs, fk_article_composition_content);
        }
        document.enableSave(true);
        // Lines are removed by id after the new menus are added.
        for (Long idLineToRemove : details.docLinesToRemove) {
            document.remove(idLineToRemove.longValue());
        }


        for (ArticleCompoEditionDetails.DocLineChanged change : details.docLinesChanged) {
            // The id must name an existing line of the document that is an LMBDocLineCdc.
            // Otherwise the cast fails, or the next call dereferences null.
            LMBDocLineCdc line = (LMBDocLineCdc) document.getDocLineByID(change.idDocLine);
            line.setIdParentLine(change.idDocLineParent);
            line.setDocLineCaracs(change.docLineCaracs);

            // Child lines are gathered first and removed in a second loop, so the content list
            // isn't changed while it is being walked.
            List<LMBDocLineCdc> toRemove = new ArrayList<>();
            for (Object o : document.getContentList()) {
                if (o instanceof LMBDocLineCdc) {
                    LMBDocLineCdc docLine = (LMBDocLineCdc) o;
                    // Children are matched on the changed line's own id, not on its new parent id.
                    if(docLine.getIdParentLine() == change.idDocLine){
                        toRemove.add(docLine);
                    }
                }
            }
            for (LMBDocLineCdc docLine : toRemove) {
                document.remove(docLine);
            }

            // The article is added again with the new caracs and compositions, so its children are
            // rebuilt instead of patched. From JSON the compositions list is empty.
            document.addArticleAndComposants(UIFront.getById(LMBArticle.class, change.idArticle), change.docLineCaracs, change.compositions);
        }


        // Each added article goes under the menu line idDocLine. The same fixed BigDecimal.ZERO,
        // TarifStandart(1L) and BigDecimal.ONE arguments are passed for every article.
        for (ArticleCompoEditionDetails.ArticleAdded articleAdded : details.articlesAdded) {
            document.addArticleAndComposantsInMenu(
                    UIFront.getById(LMBArticle.class, articleAdded.idArticle),
                    BigDecimal.ZERO,
                    new DetailPuObject.TarifStandart(1L), BigDecimal.ONE,
                    articleAdded.idDocLine,
                    articleAdded.docLineCaracs,
                    articleAdded.compositions,
                    null
            );
        }

        // One save call covers every change made above.
        document.doSaveOrUpdate();
    }

    /**
     * Collects what a menu edit must change: groups of articles to add as new menu instances, line
     * ids to remove, changed lines and articles to add into existing menu lines. idMenu names the
     * ArticleComposition that addOrUpdateMenu loads.
     */
    public static class ArticleCompoEditionDetails {

        public static final String COMPOSITIONS_ADDED = "compositions_added";
        public static final String DOC_LINE_REMOVED = "doc_lines_removed";
        /**
         * Shared by every menu instance added in one call. addListOfCaracs replaces this list
         * rather than appending to it.
         */
        private List<DocLineCarac> menuArticleCaracs = new ArrayList<>();
        private List<List<CompositionAdded>> compositionsAdded = new ArrayList<>();
        private List<Long> docLinesToRemove = new ArrayList<>();
        private List<DocLineChanged> docLinesChanged = new ArrayList<>();
        private List<ArticleAdded> articlesAdded = new ArrayList<>();
        private long idMenu;

        public ArticleCompoEditionDetails(long idMenu) {
            this.idMenu = idMenu;
        }

        public void addListOfCaracs(List<DocLineCarac> listOfCaracs) {
            this.menuArticleCaracs = listOfCaracs;
        }

        /**
         * Requires the keys id_article_composition, compositions_added and doc_lines_removed. A
         * missing key makes the org.json getters throw JSONException. compositions_added is an
         * array of arrays, so [[x, y], [z]] yields two groups, of two and one entries.
         */
        public static ArticleCompoEditionDetails fromJSON(JSONObject jo) throws JSONException {
            ArticleCompoEditionDetails result = new ArticleCompoEditionDetails(jo.getLong("id_article_composition"));

            JSONArray compositionsAddedJson = jo.getJSONArray(COMPOSITIONS_ADDED);
            for (int i = 0; i < compositionsAddedJson.length(); i++) {
                JSONArray compositionsTmp = compositionsAddedJson.getJSONArray(i);
                List<CompositionAdded> compositionAddedList = new ArrayList<>();
                for (int j = 0; j < compositionsTmp.length(); j++) {
                    JSONObject comp = compositionsTmp.getJSONObject(j);
                    compositionAddedList.add(CompositionAdded.fromJSON(comp));
                }
                result.compositionsAdded.add(compositionAddedList);
            }

            JSONArray docLinesRemoved = jo.getJSONArray(DOC_LINE_REMOVED);
            for (int i = 0; i < docLinesRemoved.length(); i++) {
                result.docLinesToRemove.add(GetterUtil.getLong(docLinesRemoved.get(i)));
            }

            return result;
        }

        /**
         * Appends one group, which becomes one more menu instance.
         */
        public void addCompositions(List<CompositionAdded> compos) {
            compositionsAdded.add(compos);
        }

        /**
         * One article to place in a menu, with its characteristics and compositions. article,
         * ordrePreparation and qtyLivree are only filled by the OptionPreparation constructor.
         */
        public static class CompositionAdded {
            protected long idArticle;
            protected List<DocLineCarac> docLineCaracs;
            protected List<DocLineOptionCompo> compositions;
            protected LMBArticle article;
            protected int ordrePreparation;
            protected BigDecimal qtyLivree;

            public CompositionAdded(long idArticle, List<DocLineCarac> docLineCaracs, List<DocLineOptionCompo> compositions) {
                this.idArticle = idArticle;
                this.docLineCaracs = docLineCaracs;
                this.compositions = compositions;
            }

            /**
             * Takes the article object as well as its key, so addOrUpdateMenu does not query it
             * again.
             */
            public CompositionAdded(OptionPreparation option) {
                this.idArticle = option.getArticle().getKeyValue();
                this.article = option.getArticle();
                this.docLineCaracs = option.getDocLineCaracs();
                this.compositions = option.getDocLineOptionCompos();
                this.ordrePreparation = option.getOrdrePreparation();
                this.qtyLivree = option.getQtyLivree();
            }

            /**
             * Reads id_article, codec_personnalisation and composition. Both arrays are required.
             */
            public static CompositionAdded fromJSON(JSONObject jo) throws JSONException {
                long idArticle = GetterUtil.getLong(jo, "id_article");
                List<DocLineCarac> docLineCaracs = DocLineCarac.fromJSONArray(jo.getJSONArray("codec_personnalisation"));
                List<DocLineOptionCompo> compositions = DocLineOptionCompo.fromJSONArray(jo.getJSONArray("composition"));

                return new CompositionAdded(idArticle, docLineCaracs, compositions);
            }
        }


        /**
         * An article to insert under the existing menu line idDocLine. fromJSON always gives it an
         * empty compositions list.
         */
        public static class ArticleAdded extends CompositionAdded {
            private long idDocLine;

            public ArticleAdded(long idArticle, long idDocLine, List<DocLineCarac> docLineCaracs, List<DocLineOptionCompo> compositions) {
                super(idArticle, docLineCaracs, compositions);
                this.idDocLine = idDocLine;
            }

            public static ArticleAdded fromJSON(JSONObject jo) throws JSONException {
                long idArticle = GetterUtil.getLong(jo, "id_article");
                long idDocLine = GetterUtil.getLong(jo, "id_commande_contenu");
                List<DocLineCarac> docLineCaracs = DocLineCarac.fromJSONArray(jo.getJSONArray("codec_personnalisation"));
                List<DocLineOptionCompo> compositions = new ArrayList<>();

                return new ArticleAdded(idArticle, idDocLine, docLineCaracs, compositions);
            }
        }


        /**
         * A line whose parent, caracs and article are rewritten. Its old child lines are dropped
         * and rebuilt by addOrUpdateMenu.
         */
        public static class DocLineChanged {
            private long idArticle;
            private long idDocLine;
            private long idDocLineParent;
            private List<DocLineCarac> docLineCaracs;
            private List<DocLineOptionCompo> compositions;

            public DocLineChanged(long idArticle, long idDocLine, long idDocLineParent, List<DocLineCarac> docLineCaracs, List<DocLineOptionCompo> compositions) {
                this.idArticle = idArticle;
                this.idDocLine = idDocLine;
                this.idDocLineParent = idDocLineParent;
                this.docLineCaracs = docLineCaracs;
                this.compositions = compositions;
            }

            /**
             * parent_id_commande_contenu becomes the line's new parent. compositions is always
             * empty when read from JSON.
             */
            public static DocLineChanged fromJSON(JSONObject jo) throws JSONException {
                long idArticle = GetterUtil.getLong(jo, "id_article");
                long idDocLine = GetterUtil.getLong(jo, "id_commande_contenu");
                long idDocLineParent = GetterUtil.getLong(jo, "parent_id_commande_contenu");
                List<DocLineCarac> docLineCaracs = DocLineCarac.fromJSONArray(jo.getJSONArray("codec_personnalisation"));
                List<DocLineOptionCompo> compositions = new ArrayList<>();

                return new DocLineChanged(idArticle, idDocLine, idDocLineParent, docLineCaracs, compositions);
            }
        }
    }
}
