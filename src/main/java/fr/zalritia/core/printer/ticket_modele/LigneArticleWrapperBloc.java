/*
 * Turns a document's article lines into ticket rows. manageJSONWrapper stores the document and
 * model parameters, builds the printable article groups, prints them in the configured order and
 * then appends document-wide discounts. How lines are grouped depends on the ticket model type:
 * gift tickets use selected quantities, some types merge consecutive identical lines, and the rest
 * print each line. For each top-level group, addStandardDocLines prints return references and the
 * label, then delegates the price row and discounts to subclass hooks before cards, comment and
 * options. The doc, modelParam and articleLines fields are shared state filled at the start of
 * each manageJSONWrapper call.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articlesEffets.typesEffets.TypeChargementCarte;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.ticket_modele.param.TicketCadeauModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LigneArticleWrapperBloc extends TicketWrapperBloc {
    private static final String SHOW_TVA = "show_tva";
    private static final String SHOW_DEVISE = "show_devise";
    private static final String ORDER = "order";

    /**
     * Both flags are read from the bloc params by manageParams; subclasses use showTVA to append
     * VAT codes and pass showDevise to price formatting.
     */
    protected boolean showTVA = false;
    protected boolean showDevise = false;
    protected LMDocument doc;
    private List<ArticleLinePrint> articleLines;
    private LMBModelParam modelParam;


    /**
     * Print order of the article groups: basket order, grouped by parent category, or sorted by
     * label.
     */
    private enum Order{
        panier, categ, lib;
    }

    private Order order = Order.panier;

    public LigneArticleWrapperBloc(){

    }


    @Override
    public void manageParams(){
        try {
            // An order value that does not name one of the constants falls back to basket order.
            this.order = Order.valueOf(GetterUtil.getString(params, ORDER));
        } catch (IllegalArgumentException e) {
            this.order = Order.panier;
        }
        this.showTVA = GetterUtil.getBoolean(params, SHOW_TVA);
        this.showDevise = GetterUtil.getBoolean(params, SHOW_DEVISE);
    }

    /**
     * Lets callers override the currency flag after params were read; a later manageParams call
     * reads it again from params.
     */
    public void setShowDevise(boolean showDevise) {
        this.showDevise = showDevise;
    }

    @Override
    public JSONObject toJson() {
        // Writes the same three keys that manageParams reads; on a JSONException the stack trace
        // is printed and the object is returned with whatever keys were already set.
        JSONObject json = new JSONObject();
        try {
            json.put(SHOW_DEVISE, showDevise);
            json.put(SHOW_TVA, showTVA);
            json.put(ORDER, order.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper jsonWrapper, LMDocument doc, LMBModelParam modelParam){
        // These assignments must come before the printing calls: subclass hooks read doc for VAT
        // codes and addStandardDocLines reads modelParam.
        this.doc = doc;
        this.modelParam = modelParam;
        articleLines = getContentList(doc, modelParam);
        addArticlesLinesWithPrice(context, jsonWrapper, doc);
        addRemisesGlobales(context, jsonWrapper, doc);
        return jsonWrapper;
    }

    abstract protected void addRemisesGlobales(Context context, JsonWrapper jsonWrapper, LMDocument doc);

    abstract protected void displayRemises(Context context, JsonWrapper jsonWrapper, ArticleLinePrint articleLinePrint);

    abstract protected void manageArticle(Context context, JsonWrapper jsonWrapper, ArticleLinePrint articleLinePrint, BigDecimal qteTotal);

    protected void addArticlesLinesWithPrice(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
        switch (order) {
            case categ:
                addArticleLinesWithPriceTemplateCateg(context, jsonWrapper, doc);
                break;
            case lib:
                addArticleLinesWithPriceTemplateBasic(context, jsonWrapper, doc, true);
                break;
            case panier:
            default:
                addArticleLinesWithPriceTemplateBasic(context, jsonWrapper, doc, false);
                break;
        }
    }

    private void addArticleLinesWithPriceTemplateCateg(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
        List<LMBDocLineInfo> infoLines = doc.getInfoLines();

        // Sorts articleLines in place, since both names refer to the same list, so the field keeps
        // the category order after this call.
        List<ArticleLinePrint> lineToPrint = articleLines;
        Collections.sort(lineToPrint, new Comparator<ArticleLinePrint>() {
            @Override
            public int compare(ArticleLinePrint o1, ArticleLinePrint o2) {
                try {
                    // Lines without a parent category (or label) are placed first.
                    LMBCategArticle c1 = o1.mainLine.getParentCateg();
                    LMBCategArticle c2 = o2.mainLine.getParentCateg();
                    String l1 = c1 != null ? c1.getLibelle(context) : null;
                    String l2 = c2 != null ? c2.getLibelle(context) : null;
                    return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(l1, l2);
                } catch (NullPointerException e) {
                    // Lines that cannot be compared are treated as equal.
                    return 0;
                }
            }
        });

        // Last printed category. A blank line and an upper-case header are printed each time a
        // top-level line's category key differs from it, so a run of one category shares one
        // header; lines without a category sort first and print before any header.
        LMBCategArticle mustPrint = null;

        for (ArticleLinePrint a : lineToPrint) {
            // Lines with a positive parent-line id are not printed as groups of their own.
            if (a.mainLine.getIdParentLine() <= 0) {
                LMBCategArticle currentCateg = a.mainLine.getParentCateg();
                if (currentCateg != null && (mustPrint == null || currentCateg.getKeyValue() != mustPrint.getKeyValue())) {
                    jsonWrapper.jumpLine();
                    jsonWrapper.addLine(new ColLine(currentCateg.getLibelle(context).toUpperCase()));
                    mustPrint = currentCateg;
                }
                addStandardDocLines(context,jsonWrapper, a);
            }
        }

        // Free-text info lines follow all articles, each printed as a single left-aligned row.
        for (LMBDocLineInfo dl_infos : infoLines) {
            jsonWrapper.addLine(new ColLine(dl_infos.getInformation(), JsonWrapperReader.TextAlign.LEFT));
        }

    }

    private List<ArticleLinePrint> getContentList(LMDocument doc, LMBModelParam modelParam){
        // Gift tickets with an explicit selection print only the chosen lines at the chosen
        // quantities, in the selection's order.
        if(modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_cadeau)
                && modelParam instanceof TicketCadeauModelParam
                && ((TicketCadeauModelParam) modelParam).getLineAndQtes() != null){
            List<ArticleLinePrint> docLineStandards = new ArrayList<>();
            List<LineAndQtes> lineAndQtes = ((TicketCadeauModelParam) modelParam).getLineAndQtes();
            for(LineAndQtes lineAndQte : lineAndQtes){
                LMBDocLineStandard docLine = lineAndQte.docLine;
                // Each selected line is attached to the current document before it is wrapped.
                docLine.setDocument(doc);
                BigDecimal selectedQte = new BigDecimal(lineAndQte.selectedQte);
                // Lines with a selected quantity of zero are left out.
                if(!selectedQte.equals(BigDecimal.ZERO)) {
                    docLineStandards.add(new ArticleLinePrint(docLine, selectedQte));
                }
            }
            return docLineStandards;
        }else if(modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.ticket_AK)
                || modelType.equals(LMBImpressionTicketModele.ImpressionTicketModelType.commande)){
            // Consecutive lines merge into one group when the article key is positive and equal to
            // the previous line's key, the discounts match, the unit price is equal, and the
            // quantity's sign matches the sign of the group's total amount. Example: two adjacent
            // lines of one article at 5 with quantity 1 each form one group, and a following line
            // with quantity -1 starts a new one.
            List<LMBDocLineStandard> contentList = doc.getContentList();
            List<ArticleLinePrint> docLineStandard = new ArrayList<>();
            ArticleLinePrint oldLine = null;
            Long lastKey = null;
            for(LMBDocLineStandard docLine : contentList){
                Long currentKey = docLine.getArticle().getKeyValue();
                // oldLine is non-null whenever the keys match, because lastKey is only set after
                // the first line has created a group.
                if(currentKey > 0 && currentKey.equals(lastKey)
                        && docLine.hasSameRemises(oldLine.mainLine)
                        && oldLine.pu.compareTo(docLine.getPu()) == 0
                        && docLine.getQuantity().compareTo(BigDecimal.ZERO) == oldLine.getTotalAmt().compareTo(BigDecimal.ZERO)){
                    oldLine.add(docLine);
                }else{
                    if(oldLine != null) {
                        docLineStandard.add(oldLine);
                    }
                    oldLine = new ArticleLinePrint(docLine);
                }
                // Updated for every line, so only adjacent lines can merge.
                lastKey = currentKey;
            }
            // The last open group is flushed after the loop; an empty content list gives an empty
            // result.
            if(oldLine != null){
                docLineStandard.add(oldLine);
            }
            return docLineStandard;
        }else{
            // Any other model type prints one unmerged group per document line.
            List<LMBDocLineStandard> docLineStandard = doc.getContentList();
            List<ArticleLinePrint> articleLinePrints = new ArrayList<>();
            for(LMBDocLineStandard ds : docLineStandard){
                articleLinePrints.add(new ArticleLinePrint(ds));
            }
            return articleLinePrints;
        }
    }

    protected void addArticleLinesWithPriceTemplateBasic(Context context, JsonWrapper jsonWrapper, LMDocument doc, boolean sort) {
        List<LMBDocLineInfo> infoLines = doc.getInfoLines();
        List<ArticleLinePrint> lineToPrint = articleLines;

        if (sort) {
            // Sorts articleLines in place by label with String.compareTo, which is case-sensitive.
            lineToPrint.sort((o1, o2) -> o1.mainLine.getLibelle().compareTo(o2.mainLine.getLibelle()));
        }

        for (ArticleLinePrint a : lineToPrint) {
            if (a.mainLine.getIdParentLine() <= 0) {
                addStandardDocLines(context, jsonWrapper, a);
            }
        }

        for (LMBDocLineInfo dl_infos : infoLines) {
            // Info text is split on newlines and each part is indented with a tab, unlike the
            // category template, which prints the text as one row.
            String[] lines = StringUtils.split(dl_infos.getInformation(), '\n');
            for (String line : lines) {
                jsonWrapper.addLine(new ColLine("\t" + line, JsonWrapperReader.TextAlign.LEFT));
            }
        }

    }

    protected JsonWrapper addStandardDocLines(Context context, JsonWrapper jsonWrapper, ArticleLinePrint articleLinePrint) {
        String libelle = articleLinePrint.mainLine.getLibelle();
        BigDecimal qteTotal = articleLinePrint.qteTotal;

        // For returned sale lines, one row per original sale barcode from the quantity details is
        // printed before the label.
        if(articleLinePrint.mainLine instanceof LMBDocLineVente && articleLinePrint.mainLine.isRetour()){
            DetailsQte detailsQte = articleLinePrint.mainLine.getDetailsQte();
            if(detailsQte != null){
                for(String s : detailsQte.getListCodeBarreVente()){
                    jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.retour_ticket, s), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }

        jsonWrapper.addLine(new ColLine(libelle, JsonWrapperReader.TextAlign.LEFT));

        // Registers the label row just added with the model parameter, passing what getLine
        // returns right after that row was added.
        if(modelParam instanceof InfoNfParam){
            ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.ARTICLE, jsonWrapper.getLine());
        }

        // The price row and then the discount rows come from the subclass, directly under the
        // label.
        manageArticle(context, jsonWrapper, articleLinePrint, qteTotal);

        displayRemises(context, jsonWrapper, articleLinePrint);

        // Each card tied to this line gets a row: the masked number when one is present, otherwise
        // a not-activated message.
        List<TypeChargementCarte.ResultCarteActivee> carteActiveesList = TypeChargementCarte.getCarteActivee(articleLinePrint.mainLine.getKeyValue());
        if (carteActiveesList != null) {
            for (TypeChargementCarte.ResultCarteActivee carteActivee : carteActiveesList) {
                if (StringUtils.isNotBlank(carteActivee.numeroCarte)) {
                    jsonWrapper.addLine(new ColLine(getCarteActivee(context, carteActivee.numeroCarte), JsonWrapperReader.TextAlign.LEFT));
                } else {
                    jsonWrapper.addLine(new ColLine(context.getString(R.string.document_wrapper_carte_non_activee), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }



        //Ajout du commentaire
        String comment = articleLinePrint.mainLine.getComment();
        if (StringUtils.isNotBlank(comment)) {
            jsonWrapper.addLine(new ColLine(comment, JsonWrapperReader.TextAlign.LEFT));
        }

        // Options are printed for every line merged into the group, not only the main line, with
        // each option text split on newlines into separate rows.
        for(LMBDocLineStandard lmbDocLineStandard : articleLinePrint.lines) {
            String stringForOptions = lmbDocLineStandard.getStringForOptions(true);
            if (StringUtils.isNotBlank(stringForOptions)) {
                String[] options = stringForOptions.split("\\n");
                for (String option : options) {
                    jsonWrapper.addLine(new ColLine(option, JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
        return jsonWrapper;
    }

    private String getCarteActivee(Context context, String string) {
        return context.getString(R.string.document_wrapper_carte_activee, getCarte(string));
    }

    // Masque le numéro de carte : garde les 6 premiers et les 4 derniers caractères
    private String getCarte(String string) {
        // Keeps 6 leading and 4 trailing characters. Example: 16 characters give 6 + 6 asterisks +
        // 4. Shorter than 10 characters is fully masked; longer than 30 throws.
        int nbAsterisque = string.length() - 10;
        if (nbAsterisque < 0) {
            return StringUtils.repeat('*', string.length());
        }
        return string.substring(0, 6) + "********************".substring(0, nbAsterisque) + string.substring(string.length() - 4, string.length());
    }

    /**
     * In the demo profile, every amount passed through here prints as zero.
     */
    protected BigDecimal format(BigDecimal value) {
        if (ProfileHolder.isActiveProfileDemo()) {
            return BigDecimal.ZERO;
        } else {
            return value;
        }
    }
}
