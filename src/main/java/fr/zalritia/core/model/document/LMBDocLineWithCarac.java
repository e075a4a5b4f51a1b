/*
 * Models a document line that holds an article, a quantity, characteristic values and composition
 * links to other lines, with subclasses supplying the table column names. A line is built in one
 * of three ways: from an article plus the source that added it, from a stored JSON row, or from a
 * Parcel. getMapForPersistency and writeToParcel write back the fields those constructors read.
 * The article can start as a partial placeholder, and the load methods fill it from the local
 * articles table or, when it is absent there, from an external search reported through a listener.
 * Composition entries link parent and child lines by id, several methods query the parent row to
 * find how a child was added, and text builders turn characteristics and compositions into display
 * or print strings.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.datas.UniversalSearchFunction;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.ArticleExterne;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.process.RechercheExterne;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class LMBDocLineWithCarac extends LMBDocLine {

    /**
     * Set to true only by loadArticleExterne, when the external search returns no article for this
     * id, and reset to false at the start of each such search.
     */
    private boolean articleNotOnLMB = false;

    /**
     * These keys are used both by the JSON constructor and by getMapForPersistency, so a persisted
     * row can be read back with the same names.
     */
    public static final String DETAILS_QTE = "details_qte";
    public static final String ID_ARTICLE = "id_article";
    public static final String PRICE_NB_DECIMALES = "price_nb_decimales";
    public static final String QTE_NB_DECIMALES = "qte_nb_decimales";
    public static final String COMPOSITION = "composition";
    public static final String LIB = "lib";
    public static final String CODEC_PERSONNALISATION = "codec_personnalisation";
    protected LMBArticle article;

    /**
     * Column names vary by subclass: the parent-line id and the quantity are stored under these
     * names in the persistence map and read back from them in the JSON constructor.
     */
    public abstract String getIdParentColName();

    public abstract String getIdColName();

    public abstract String getQteColName();

    private String libelle;
    /**
     * Never null: every write goes through safeSetQuantity, which substitutes zero.
     */
    private BigDecimal quantity;
    private List<DocLineComposition> compositions;
    private List<DocLineCarac> docLineCaracs;

    /**
     * A value above zero marks this line as a child of another line; isComposant, getOrigine and
     * isSameAs all branch on that.
     */
    private long idParentLine;

    private int priceNbDecimales;
    private int qteNbDecimales;

    private DetailsQte detailsQte;

    /**
     * Builds a new line from an article. The label depends on the application mode, and the
     * decimal counts are copied from the article so that later rounding in getQuantity follows the
     * article's settings.
     */
    public LMBDocLineWithCarac(long key, LMDocument.SourceAddArticle source, LMBArticle article, BigDecimal quantity, List<DocLineCarac> docLineCaracs) {
        super(key);
        this.article = article;
        safeSetQuantity(quantity);
        this.docLineCaracs = docLineCaracs;
        this.compositions = new ArrayList<>();

        // In this mode the label is "barcode - category label". For example, code "123" and
        // category "Shirts" give "123 - Shirts", and a blank barcode gives just "Shirts".
        if (ApplicationTemplate.isGL()) {

            String codeBarreFinal = article.getCodeBarre();
            if (source != null) {

                String motif = source.getMotifRecherche();
                // When the line was added by a barcode search, the value the user typed replaces
                // the article's own barcode in the label.
                if (StringUtils.isNotBlank(motif) && motif.equals(UniversalSearchFunction.ARTICLE_CODE_BARRE_CLASSNAME)) {
                    String valeurSaisie = source.getValeurSaisie();
                    if (StringUtils.isNotBlank(valeurSaisie)) {
                        codeBarreFinal = valeurSaisie;
                    }
                }
            }
            this.libelle = (StringUtils.isNotBlank(codeBarreFinal) ? (codeBarreFinal + " - ") : "") + article.getLibCategGL();
        } else {
            this.libelle = article.getDataAsString(LIB);
        }

        this.priceNbDecimales = article.getPriceNbDecimales();
        this.qteNbDecimales = article.getQteNbDecimales();

        // Records the initial quantity and its source in detailsQte; this must come last because
        // it reads the quantity and article set above.
        addDetailsQte(source, quantity, article);
    }

    /**
     * Rebuilds a line from a stored row. The article here is only a placeholder holding the id and
     * label, so callers need loadFullArticle or one of its variants before reading other article
     * data.
     */
    public LMBDocLineWithCarac(long key, JSONObject jsonObject) {
        super(key, jsonObject);

        this.libelle = GetterUtil.getString(jsonObject, LIB);
        safeSetQuantity(GetterUtil.getBigDecimal(jsonObject, getQteColName()));
        this.compositions = DocLineComposition.fromString(GetterUtil.getString(jsonObject, COMPOSITION));
        this.docLineCaracs = DocLineCarac.fromStr(GetterUtil.getString(jsonObject, CODEC_PERSONNALISATION));
        this.idParentLine = GetterUtil.getLong(jsonObject, getIdParentColName());
        this.priceNbDecimales = GetterUtil.getInt(jsonObject, PRICE_NB_DECIMALES);
        this.qteNbDecimales = GetterUtil.getInt(jsonObject, QTE_NB_DECIMALES);
        this.article = new LMBArticle();
        this.article.setKeyValue(GetterUtil.getLong(jsonObject, ID_ARTICLE));
        this.article.setLibelle(this.libelle);
        // detailsQte stays null when the row has no details key; getMapForPersistency and
        // addSource both handle that case.
        if (jsonObject.has(DETAILS_QTE)) {
            this.detailsQte = new DetailsQte(GetterUtil.getJson(jsonObject, DETAILS_QTE));
        }
    }

    /**
     * Reports a null quantity to Crashlytics and stores zero instead, so getQuantity's setScale
     * always has a value to work on.
     */
    private void safeSetQuantity(BigDecimal qte) {
        if (qte == null) {
            CrashlyticsUtils.recordException(new NullPointerException("Ligne avec quantité nulle"));
            qte = BigDecimal.ZERO;
        }
        this.quantity = qte;
    }

    /**
     * Scans the article's characteristics for the first one with the reference
     * "rms_escomptabilite". A value of "2" yields " (Point bleu)", "3" yields " (Point rouge)",
     * and anything else or no match yields an empty string.
     */
    private String getArticleEscomptabilite() {
        String tmp = "";
        for (ArticleCarac articleCarac : this.article.getArticleCaracs()) {
            if ("rms_escomptabilite".equals(articleCarac.getCarac().getRefCarac())) {

                if ("2".equals(articleCarac.getValue())) {
                    tmp += " (Point bleu)";
                } else {
                    if ("3".equals(articleCarac.getValue())) {
                        tmp += " (Point rouge)";
                    }
                }
                break;
            }
        }

        return tmp;
    }

    @Override
    public LMBArticle getArticle() {
        return article;
    }

    /**
     * Fetches the article from the local database only when it has a positive id and holds fewer
     * data entries than its model has columns, as the JSON placeholder does. If the lookup finds
     * nothing, the current article is kept. External articles are never reloaded.
     */
    public LMBArticle loadFullArticle() {
        if (!(this.article instanceof ArticleExterne)) {
            if (this.article.getKeyValue() > 0 && this.article.getAllDatas().size() < this.article.getDBModel().length) {
                LMBArticle article = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, this.article.getKeyValue()));
                this.article = GetterUtil.defaultIfNull(article, this.article);
            }
        }
        return this.article;
    }

    /**
     * Same as loadFullArticle but queries whenever the id is positive, even if the article already
     * looks complete, so that fresh database values replace stale ones.
     */
    public LMBArticle reloadFullArticle() {
        if (!(this.article instanceof ArticleExterne)) {
            if (this.article.getKeyValue() > 0) {
                LMBArticle article = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, this.article.getKeyValue()));
                this.article = GetterUtil.defaultIfNull(article, this.article);
            }
        }
        return this.article;
    }

    /**
     * A line can be concatenated when it has no composition, or exactly one composition entry
     * whose rule is Composants.
     */
    public boolean canConcatLine() {
        return getComposition().isEmpty() || onlyComposant();
    }

    private boolean onlyComposant() {
        List<DocLineComposition> composition = getComposition();
        if (composition.size() == 1 && composition.get(0).getRegle() == ArticleComposition.Regle.Composants) {
            return true;
        }
        return false;
    }

    /**
     * Retourne true si l'article est une instance d'ArticleExterne ou s'il n'est pas présent en base locale.
     */
    public boolean isArticleExterne() {
        return getArticle() != null && (getArticle() instanceof ArticleExterne || !isArticleLocal());
    }

    /**
     * Calls onEnd straight away when the article is already external or exists locally; otherwise
     * it starts the external search, and onEnd gets the found article or null.
     */
    public void loadArticleExterneOpt(LoadArticleWithExterneListener onEnd) {
        if (article instanceof ArticleExterne || this.isArticleLocal()) {
            onEnd.onEnd(article);
        } else {
            this.loadArticleExterne(onEnd);
        }
    }

    /**
     * Runs a database query on every call, so isArticleExterne and loadArticleExterneOpt each cost
     * one select.
     */
    private boolean isArticleLocal() {
        return QueryExecutor.rawSelectInt("SELECT 1 FROM articles WHERE id_article = '" + article.getKeyValue() + "'") == 1;
    }

    /**
     * Unlike loadArticleExterneOpt, this goes external only when the article looks partial and the
     * local lookup returns null. A complete or external article is passed to onEnd as is, without
     * any search.
     */
    public void loadFullArticleWithExterne(LoadArticleWithExterneListener onEnd) {
        if (!(this.article instanceof ArticleExterne)) {
            if (this.article.getKeyValue() > 0 && this.article.getAllDatas().size() < this.article.getDBModel().length) {
                LMBArticle articleInterne = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, this.article.getKeyValue()));
                if (articleInterne == null) {
                    //article externe
                    loadArticleExterne(onEnd);
                    return;
                } else {
                    //article interne
                    Log_Dev.vente.d(LMBDocLineWithCarac.class, "loadFullArticleWithExterne", "Article récupéré en interne : " + articleInterne.getLibelle());
                    this.article = articleInterne;
                }
            }
        }

        onEnd.onEnd(article);
    }

    public interface LoadArticleWithExterneListener {
        void onEnd(LMBArticle loadedArticle);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so both methods must change
     * together. detailsQte is always rebuilt here, from an empty JSON object if none was written,
     * so after a round trip it is not null even if it was before.
     */
    protected LMBDocLineWithCarac(Parcel in) {
        super(in);
        this.libelle = in.readString();
        this.article = in.readParcelable(LMBArticle.class.getClassLoader());
        safeSetQuantity((BigDecimal) in.readSerializable());
        this.priceNbDecimales = in.readInt();
        this.qteNbDecimales = in.readInt();
        this.compositions = in.createTypedArrayList(DocLineComposition.CREATOR);
        this.docLineCaracs = in.createTypedArrayList(DocLineCarac.CREATOR);
        this.idParentLine = in.readLong();
        this.detailsQte = new DetailsQte(Utils.JSONUtils.getJSONObject(in.readString()));
    }

    public boolean isArticleNotOnLMB() {
        return articleNotOnLMB;
    }

    /**
     * On the first external result that article replaces the placeholder; on an empty result the
     * line is flagged and onEnd receives null, so listeners must handle a null article.
     */
    private void loadArticleExterne(final LoadArticleWithExterneListener onEnd) {
        this.articleNotOnLMB = false;
        RechercheExterne.getArticleExterneById(this.article.getKeyValue(), new RechercheExterne.OnArticlesFound() {
            @Override
            public void onArticlesFound(List<ArticleExterne> articlesExterne) {
                if (articlesExterne.size() > 0) {
                    Log_Dev.vente.d(LMBDocLineWithCarac.class, "loadFullArticleWithExterne", "Article récupéré en externe : " + articlesExterne.get(0).getLibelle());
                    LMBDocLineWithCarac.this.article = articlesExterne.get(0);
                    onEnd.onEnd(LMBDocLineWithCarac.this.article);
                } else {
                    Log_Dev.vente.w(LMBDocLineWithCarac.class, "loadFullArticleWithExterne", "Pas d'article trouvé sur LMB avec l'id article : " + LMBDocLineWithCarac.this.article.getKeyValue());
                    LMBDocLineWithCarac.this.articleNotOnLMB = true;
                    onEnd.onEnd(null);
                }
            }
        });
    }

    /**
     * Merges the five ve_edit_* columns from the local articles row into the article's data. It
     * does nothing when there is no article or when the volatile flag "ve_no_load" is true, and
     * does nothing more when the article has no local row.
     */
    public void loadVEArticle() {
        if (this.article == null) {
            return;
        }
        Object noLoad = this.article.getDataVolatile("ve_no_load");
        if (noLoad != null && GetterUtil.getBoolean(noLoad)) {
            return;
        }
        List<HashMap<String, Object>> allVEfields = QueryExecutor.rawSelect("select ve_edit_lib, ve_edit_description, ve_edit_prix, ve_edit_tva, ve_edit_qte from articles where id_article = " + this.article.getKeyValue());
        if (allVEfields.size() > 0) {
            this.article.setDatas(allVEfields.get(0));
        }
    }

    public int getPriceNbDecimales() {
        return priceNbDecimales;
    }

    public int getQteNbDecimales() {
        return qteNbDecimales;
    }

    public void setArticle(LMBArticle article) {
        this.article = article;
    }

    @Override
    public BigDecimal getQuantity() {
        // Rounds to qteNbDecimales with banker's rounding. For example, 2.345 with 2 decimals
        // becomes 2.34, and 2.355 becomes 2.36.
        return this.quantity.setScale(getQteNbDecimales(), RoundingMode.HALF_EVEN);
    }

    /**
     * Adds the line id to every composition entry with the given rule. If none matches, it creates
     * one, wrapping Arrays.asList in an ArrayList because the fixed-size list would reject a later
     * add.
     */
    public void addInRegleCompo(ArticleComposition.Regle regle, Long idLine) {
        boolean newComposition = false;
        for (DocLineComposition composition : getComposition()) {
            if (composition.getRegle() == regle) {
                composition.getIds().add(idLine);
                newComposition = true;
            }
        }
        if (!newComposition) {
            compositions.add(new DocLineComposition(regle, new ArrayList<>(Arrays.asList(idLine))));
        }
    }


    /**
     * Replaces the id list of each entry with the given rule, or appends a new entry holding that
     * list when none exists.
     */
    public void updateRegleCompo(ArticleComposition.Regle regle, List<Long> idLines) {
        boolean newComposition = false;
        for (DocLineComposition composition : getComposition()) {
            if (composition.getRegle() == regle) {
                composition.setIds(idLines);
                newComposition = true;
            }
        }
        if (!newComposition) {
            compositions.add(new DocLineComposition(regle, idLines));
        }
    }

    public void setQuantity(BigDecimal quantity) {
        // The value is rounded to qteNbDecimales before it is stored, so the stored scale matches
        // what getQuantity returns.
        safeSetQuantity(quantity.setScale(getQteNbDecimales(), RoundingMode.HALF_EVEN));
    }

    public void setQteNbDecimales(int qteNbDecimales) {
        this.qteNbDecimales = qteNbDecimales;
    }

    /**
     * Creates the list on first access so callers never see null. isMenu, hasComposants,
     * isFromRegle and getDocLineComposition read the field directly and do not go through this.
     */
    public List<DocLineComposition> getComposition() {
        if (compositions == null) {
            compositions = new ArrayList<>();
        }
        return compositions;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public List<DocLineCarac> getDocLineCaracs() {
        return docLineCaracs;
    }

    /**
     * Returns true as soon as a characteristic marked mandatory on the article has a matching line
     * characteristic, matched by carac key, whose value string is blank. Characteristics absent
     * from the line do not count.
     */
    public boolean hasDocLineCaracsObligatoiresVide() {
        boolean result = false;
        for (ArticleCarac tmp : getArticle().getListOfCaracs()) {
            for (DocLineCarac d : getDocLineCaracs()) {
                if (tmp.getCarac().isObligatoire() && tmp.getCarac().getKeyValue() == d.getCarac().getKeyValue()) {
                    if (StringUtils.isBlank(d.getValuesStr())) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds fresh DocLineCarac objects from each carac and its values, so entries in the returned
     * list can be replaced without touching this line's list.
     */
    public List<DocLineCarac> getDocLineCaracsWithNewRefs() {
        List<DocLineCarac> caracs = new ArrayList<>();
        for (DocLineCarac item : this.docLineCaracs) {
            caracs.add(new DocLineCarac(item.getCarac(), item.getValues()));
        }
        return caracs;
    }

    public void setDocLineCaracs(List<DocLineCarac> docLineCaracs) {
        this.docLineCaracs = docLineCaracs;
    }

    public void setDocLineCompositions(List<DocLineComposition> compositions) {
        this.compositions = compositions;
    }

    public final long getIdParentLine() {
        return idParentLine;
    }

    public void setIdParentLine(long idParentLine) {
        this.idParentLine = idParentLine;
    }

    private List<String> getAllCaracsValues() {
        return getAllCaracsValues(false);
    }

    /**
     * In display mode, empty values are skipped and the label is dropped, so "L" becomes " L".
     * Otherwise each entry reads "Size : L", or "Size " followed by nothing when the value is
     * empty.
     */
    protected List<String> getAllCaracsValues(boolean forDisplay) {
        List<String> allValuesStr = new ArrayList<>();

        for (DocLineCarac customisation : getDocLineCaracs()) {
            String valuesStr = customisation.getValuesStr();
            if (forDisplay && valuesStr.isEmpty()) {
                continue;
            }
            allValuesStr.add((forDisplay ? "" : customisation.getLib()) + (valuesStr.isEmpty() || forDisplay ? " " : " : ") + valuesStr);
        }

        return allValuesStr;
    }

    public boolean hasSameCaracs(LMBDocLineWithCarac article) {
        List<DocLineCarac> customisations2 = article.getDocLineCaracs();
        return hasSameCaracs(this.getDocLineCaracs(), customisations2);
    }

    /**
     * Null and empty lists count as equal; a null list against a non-empty one does not. Otherwise
     * the sizes must match and every entry of the first list must be found in the second through
     * equals, so order does not matter.
     */
    public static boolean hasSameCaracs(List<DocLineCarac> customisations1, List<DocLineCarac> customisations2) {

        if (customisations2 == null && (customisations1 == null || customisations1.isEmpty())) {
            return true;
        }
        if (customisations1 == null && (customisations2 == null || customisations2.isEmpty())) {
            return true;
        }
        if (customisations2 == null && (customisations1 != null && !customisations1.isEmpty())) {
            return false;
        }
        if (customisations1 == null && (customisations2 != null && !customisations2.isEmpty())) {
            return false;
        }
        if (customisations1.isEmpty() && customisations2.isEmpty()) {
            return true;
        }

        if (customisations2.size() != customisations1.size()) {
            return false;
        }

        for (DocLineCarac docLineCarac : customisations1) {
            if (!customisations2.contains(docLineCarac)) {
                return false;
            }
        }
        return true;
    }


    /**
     * A line counts as a menu when any of its composition entries uses the ComposantVariable rule.
     */
    public boolean isMenu() {
        for (DocLineComposition composition : this.compositions) {
            if (composition.getRegle() == ArticleComposition.Regle.ComposantVariable) {
                return true;
            }
        }
        return false;
    }


    /**
     * Only the first Composants entry decides the result: true if its id list is not empty.
     */
    public boolean hasComposants() {
        for (DocLineComposition composition : this.compositions) {
            if (composition.getRegle() == ArticleComposition.Regle.Composants) {
                return !composition.getIds().isEmpty();
            }
        }
        return false;
    }

    /**
     * The first entry whose rule is in the given list decides: true if that entry has at least one
     * id.
     */
    public boolean isFromRegle(List<ArticleComposition.Regle> regles) {
        for (DocLineComposition composition : this.compositions) {
            if (regles.contains(composition.getRegle())) {
                return !composition.getIds().isEmpty();
            }
        }
        return false;
    }

    /**
     * Reads the parent row's composition column from this line's own table and checks whether this
     * line's key is in the parent's first Composants entry. A line with no parent is never a
     * component.
     */
    public boolean isComposant() {
        if (this.getIdParentLine() > 0) {
            List<DocLineComposition> parentCompositions = DocLineComposition.fromString(QueryExecutor.rawSelectValue("SELECT " + LMBDocLineWithCarac.COMPOSITION + " FROM " + this.getSqlTableName() + " WHERE " + this.getKeyName() + " = " + this.getIdParentLine()));
            for (DocLineComposition docLineComposition : parentCompositions) {
                if (docLineComposition.getRegle() == ArticleComposition.Regle.Composants) {
                    return docLineComposition.getIds().contains(this.getKeyValue());
                }
            }
        }
        return false;
    }

    public boolean isComposant(ArticleComposition.Regle regle) {
        if (this.getIdParentLine() > 0) {
            List<DocLineComposition> parentCompositions = DocLineComposition.fromString(QueryExecutor.rawSelectValue("SELECT " + LMBDocLineWithCarac.COMPOSITION + " FROM " + this.getSqlTableName() + " WHERE " + this.getKeyName() + " = " + this.getIdParentLine()));
            for (DocLineComposition docLineComposition : parentCompositions) {
                if (docLineComposition.getRegle() == regle) {
                    return docLineComposition.getIds().contains(this.getKeyValue());
                }
            }
        }
        return false;
    }

    /**
     * Walks the parent's composition entries in stored order and returns the rule of the first
     * ComposantVariable or Composants entry that lists this line, or null when there is no parent
     * or no match.
     */
    public ArticleComposition.Regle getOrigine() {
        if (this.getIdParentLine() > 0) {
            List<DocLineComposition> parentCompositions = DocLineComposition.fromString(QueryExecutor.rawSelectValue("SELECT " + LMBDocLineWithCarac.COMPOSITION + " FROM " + this.getSqlTableName() + " WHERE " + this.getKeyName() + " = " + this.getIdParentLine()));
            for (DocLineComposition docLineComposition : parentCompositions) {
                if (docLineComposition.getRegle() == ArticleComposition.Regle.ComposantVariable && docLineComposition.getIds().contains(this.getKeyValue())) {
                    return ArticleComposition.Regle.ComposantVariable;
                } else if (docLineComposition.getRegle() == ArticleComposition.Regle.Composants && docLineComposition.getIds().contains(this.getKeyValue())) {
                    return ArticleComposition.Regle.Composants;
                }
            }
        }
        return null;
    }

    public static String getStringForOptions(Context context, LMBDocLineStandard standard, boolean forPrint) {
        List<LMBDocLineStandard> standards = new ArrayList<>();
        standards.add(standard);
        return getStringForOptions(context, standards, forPrint);
    }

    /**
     * Lines with no characteristics that also do not come from a Composants or ComposantsSans rule
     * are skipped.
     */
    public static String getStringForOptions(Context context, List<LMBDocLineStandard> lines, boolean forPrint) {
        String result = "";

        for (int i = 0; i < lines.size(); i++) {
            LMBDocLineStandard currentLine = lines.get(i);
            if (currentLine.getDocLineCaracs().isEmpty() && !currentLine.isFromRegle(Arrays.asList(ArticleComposition.Regle.Composants, ArticleComposition.Regle.ComposantsSans))) {
                continue;
            }
            String options = currentLine.getDisplayableOptionLine(context, forPrint);
            if (StringUtils.isNotBlank(options)) {
                // A quantity other than one is prefixed with trailing zeros stripped. For example,
                // 2.00 gives "2 x ...", while 1.00 gives no prefix.
                if (currentLine.getQuantity().compareTo(BigDecimal.ONE) != 0) {
                    options = currentLine.getQuantity().stripTrailingZeros().toPlainString() + " x " + options;
                }
                result += options;
                // The separator is added after each line that produced text, unless that line is
                // last in the list; print mode uses an HTML break.
                if (i < lines.size() - 1) {
                    result += forPrint ? "<br>" : "\n";
                }
            }
        }

        return result;
    }

    public String getDisplayableOptionLine(Context context,boolean forPrint) {
        return StringUtils.join(getCaracAndCompoStr(context), forPrint ? "<br>" : "\n");
    }

    /**
     * Starts from the non-empty characteristic values, then adds one "supplement" entry joining
     * component labels for ComposantsAvec, and one "without" entry per id for ComposantsSans.
     * Other rules add nothing, and blank strings are removed at the end.
     */
    public List<String> getCaracAndCompoStr(Context context) {
        List<String> result = getAllCaracsValues(true); // filtre les valeurs vides
        for (DocLineComposition composition : this.getComposition()) {
            switch (composition.getRegle()) {
                case ComposantsAvec:
                    List<String> libelles = new ArrayList<>();
                    for (Long composantId : composition.getIds()) {
                        // For ComposantsAvec the ids are line keys looked up in this line's table,
                        // and ids with no row are left out of the joined list.
                        HashMap<String, Object> select = QueryExecutor.rawSelectById("SELECT lib FROM " + this.getSqlTableName() + " WHERE " + this.getKeyName() + " = " + composantId);
                        if (select != null && select.containsKey("lib")) {
                            libelles.add((String) select.get("lib"));
                        }
                    }
                    result.add(CommonsCore.getResourceString(context, R.string.supplement) + " " + StringUtils.join(libelles, ", "));
                    break;
                case ComposantsSans:
                    for (Long composantId : composition.getIds()) {
                        // For ComposantsSans the ids are used as article ids and looked up in the
                        // articles table.
                        result.add(CommonsCore.getResourceString(context, R.string.keyword_without) + " " + QueryExecutor.rawSelectValue("SELECT lib FROM articles WHERE id_article = " + composantId));
                    }
                    break;
            }
        }
        Iterator<String> iter = result.iterator();
        while (iter.hasNext()) {
            if (StringUtils.isBlank(iter.next())) {
                iter.remove();
            }
        }
        return result;
    }


    @Override
    public boolean isSameAs(LMBDocLine docLine, boolean sameQuantity) {
        return isSameAs(docLine, sameQuantity, true);
    }

    /**
     * Two lines match only when both are top-level, the other has an article, this article is not
     * a composition article (when checked), quantities have the same sign, and the
     * characteristics, label and article id are all equal.
     */
    public boolean isSameAs(LMBDocLine docLine, boolean sameQuantitySign, boolean checkCompositionArticle) {
        if (!(docLine instanceof LMBDocLineWithCarac)) {
            return false;
        }

        if (this.getIdParentLine() > 0) {
            return false;
        }
        if (docLine.getArticle() == null) {
            return false;
        }
        if (checkCompositionArticle && this.article.getIdArticleComposition() > 0) {
            return false;
        }
        // Compares signs via compareTo. For example, 3 against -1 gives 1 against -1, which fails,
        // while 2 against 5 gives 1 against 1, which passes.
        if (this.getQuantity().compareTo(BigDecimal.ZERO) != docLine.getQuantity().compareTo(BigDecimal.ZERO)) {
            return false;
        }
        LMBDocLineWithCarac aDocLine = (LMBDocLineWithCarac) docLine;

        if (this.hasSameCaracs(aDocLine)) {
            if (!StringUtils.equals(this.getLibelle(), aDocLine.getLibelle())) {
                return false;
            }
            return this.article.getKeyValue() == docLine.getArticle().getKeyValue();
        } else {
            return false;
        }
    }

    /**
     * A looser match that ignores quantity and composition articles. It requires the same label,
     * article id and characteristics, and both lines must be either children or top-level.
     */
    public boolean isSameAsLazy(LMBDocLine docLine) {
        if (docLine instanceof LMBDocLineWithCarac) {
            LMBDocLineWithCarac lmbDocLineWithCarac = (LMBDocLineWithCarac) docLine;
            return this.getLibelle().equals(lmbDocLineWithCarac.getLibelle()) &&
                    this.article.getKeyValue() == lmbDocLineWithCarac.getArticle().getKeyValue() &&
                    this.hasSameCaracs(lmbDocLineWithCarac) &&
                    ((lmbDocLineWithCarac.getIdParentLine() > 0 && this.getIdParentLine() > 0) || (lmbDocLineWithCarac.getIdParentLine() < 1 && this.getIdParentLine() < 1));
        }
        return false;
    }

    /**
     * Returns the id_article of the commandes_contenu row with the given id, or -1 when no row
     * exists.
     */
    private static int getIdArticleParent(long idComContenu) {
        List<HashMap<String, Object>> needArticleIdRequest = QueryExecutor.rawSelect("SELECT id_article FROM commandes_contenu WHERE id_commande_contenu = " + GetterUtil.getLong(idComContenu));
        if (!needArticleIdRequest.isEmpty()) {
            return (Integer) needArticleIdRequest.get(0).get("id_article");
        }
        return -1;
    }

    /**
     * Takes the article's category from articles_categories and, when it is positive, loads the
     * root of its parent chain rather than the category itself.
     */
    public LMBCategArticle getParentCateg() {
        String rawSelectValue = QueryExecutor.rawSelectValue("SELECT id_catalogue_categorie FROM articles_categories WHERE id_article = " + getArticle().getKeyValue());
        if (GetterUtil.getInt(rawSelectValue) > 0) {
            return UIFront.getById(new LMBSimpleSelectById(LMBCategArticle.class, getParentIdCateg(GetterUtil.getLong(rawSelectValue))));
        }
        return null;
    }

    /**
     * Follows parent links recursively until a category has parent 0. For example, 12 with parent
     * 5, whose parent is 0, returns 5.
     */
    private static long getParentIdCateg(long id) {
        long parent = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT parent_id_catalogue_categorie FROM catalogue_categories WHERE id_catalogue_categorie = " + id), 0);
        return parent != 0 ? getParentIdCateg(parent) : id;
    }

    public String getStringForOptions() {
        return getStringForOptions(false);
    }

    //fait ce que getDisplayableOptionLine fait pour une ligne, mais en plus permissif:
    //ici on peut filtrer les options à imprimer et on ignore les compositions
    public String getStringForOptions(boolean printedOnly) {
        // k counts the entries already written, so a newline goes only between two entries and
        // never before the first.
        StringBuilder result = new StringBuilder();
        List<DocLineCarac> customisations = getDocLineCaracs();
        if (!customisations.isEmpty()) {
            int k = 0;
            for (int i = 0; i < customisations.size(); i++) {
                DocLineCarac currentCustom = customisations.get(i);
                // When printedOnly is set, characteristics whose carac is not marked for printing
                // are skipped.
                if (printedOnly && !currentCustom.getCarac().isImprime()) {
                    continue;
                }
                String tmp = currentCustom.getFormattedLibValues();
                if (!tmp.isEmpty()) {
                    if(k > 0 && result.length() > 0)
                        result.append("\n");
                    result.append(currentCustom.getCarac().getLib()).append(" : ").append(tmp);
                    k++;
                }
            }
        }
        return result.toString();
    }

    //très proche de "getStringForOptions" mais agit sur une liste de DocLineCarac et plus sur une ligne de facture
    public static String getStringForOptions(boolean printedOnly, List<DocLineCarac> customs) {
        StringBuilder result = new StringBuilder();
        if (!customs.isEmpty()) {
            int k = 0;
            for (int i = 0; i < customs.size(); i++) {
                DocLineCarac currentCustom = customs.get(i);
                if (printedOnly && !currentCustom.getCarac().isImprime()) {
                    continue;
                }
                String tmp = currentCustom.getFormattedLibValues();
                if (!tmp.isEmpty()) {
                    if(k>0 && result.length() > 0)
                        result.append("\n");
                    result.append(currentCustom.getCarac().getLib()).append(" : ").append(tmp);
                    k++;
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns each characteristic that has at least one non-blank value; the break keeps a
     * characteristic with several values from being added more than once.
     */
    public List<DocLineCarac> getListOptions() {
        List<DocLineCarac> result = new ArrayList<>();
        List<DocLineCarac> customisations = getDocLineCaracs();
        if (!customisations.isEmpty()) {
            for (int i = 0; i < customisations.size(); i++) {
                DocLineCarac aCustomisation = customisations.get(i);
                List<String> valuesLibs = aCustomisation.getValues();
                for (int j = 0; j < valuesLibs.size(); j++) {
                    String valueLib = valuesLibs.get(j);
                    if (StringUtils.isNotBlank(valueLib)) {
                        result.add(aCustomisation);
                        break;
                    }
                }

            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getMapForPersistency() {
        Map<String, Object> line = super.getMapForPersistency();
        // An article id of -1 is stored as null; the quantity is stored through getQuantity, so it
        // is already rounded.
        line.put(ID_ARTICLE, this.article.getKeyValue() == -1 ? null : this.article.getKeyValue());
        line.put(LIB, getLibelle());
        line.put(getIdParentColName(), this.idParentLine);
        line.put(getQteColName(), getQuantity());
        line.put(COMPOSITION, DocLineComposition.toJSonArray(compositions));
        line.put(CODEC_PERSONNALISATION, DocLineCarac.toJsonArray(docLineCaracs));
        line.put(PRICE_NB_DECIMALES, priceNbDecimales);
        line.put(QTE_NB_DECIMALES, qteNbDecimales);
        // details_qte is written only when present, which matches the JSON constructor's has()
        // check.
        if (this.detailsQte != null) {
            line.put(DETAILS_QTE, this.detailsQte.toJson());
        }

        return line;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // The id column is put first, so an entry with the same key in the parent map would
        // overwrite it.
        Map<String, Object> map = new HashMap<>();
        map.put(this.getIdColName(), this.getKeyValue());
        map.putAll(super.getMapForEDI());
        return map;
    }

    @Override
    public Map<String, Object> getSubMapForEDI() {
        Map<String, Object> line = super.getSubMapForEDI();
        if (this.detailsQte != null) {
            line.put(DETAILS_QTE, this.detailsQte.toJson());
        }
        return line;
    }

    public DocLineComposition getDocLineComposition(ArticleComposition.Regle regle) {
        for (DocLineComposition docLineComposition : this.compositions) {
            if (docLineComposition.getRegle() == regle) {
                return docLineComposition;
            }
        }
        return null;
    }

    /**
     * Starts the quantity history with one entry holding the given quantity and the article's
     * isVeEditQte flag, then records the source. The order matters because addSource does nothing
     * while detailsQte is null.
     */
    protected void addDetailsQte(LMDocument.SourceAddArticle source, BigDecimal quantity, LMBArticle article) {
        this.detailsQte = new DetailsQte(DetailsQte.Origine.AJOUT_PANIER,
                Collections.singletonList(new DetailsQte.InstanceAjoutPanier(quantity, article.isVeEditQte()))
        );
        this.addSource(source);
    }

    @Override
    public final DetailsQte getDetailsQte() {
        return this.detailsQte;
    }

    public final void setDetailsQte(DetailsQte detailsQte) {
        this.detailsQte = detailsQte;
    }

    @Override
    public final void addSource(LMDocument.SourceAddArticle source) {
        // Sources are dropped silently when no details exist, as with a JSON row that had no
        // details_qte.
        if (this.detailsQte != null) {
            this.detailsQte.addSource(source);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.libelle);
        dest.writeParcelable(this.article, flags);
        dest.writeSerializable(this.quantity);
        dest.writeInt(this.priceNbDecimales);
        dest.writeInt(this.qteNbDecimales);
        dest.writeTypedList(this.compositions);
        dest.writeTypedList(this.docLineCaracs);
        dest.writeLong(this.idParentLine);
        // Writes an empty JSON object when there are no details, so the Parcel constructor always
        // has a string to parse.
        dest.writeString(getDetailsQteToJSON().toString());
    }

    /**
     * True when any of the line's characteristics has a carac marked as personalisable.
     */
    public boolean hasOptionPersonnalisation() {
        for (DocLineCarac docLineCarac : getDocLineCaracs()) {
            if (docLineCarac.getCarac().isPersonnalisable()) {
                return true;
            }
        }
        return false;
    }

    private JSONObject getDetailsQteToJSON() {
        if (this.detailsQte == null) {
            return new JSONObject();
        }
        return this.detailsQte.toJson();
    }
}
