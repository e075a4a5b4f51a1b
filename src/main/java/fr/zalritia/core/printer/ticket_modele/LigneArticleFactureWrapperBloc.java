/*
 * Prints invoice-style article lines onto the JsonWrapper, for documents that are neither
 * cancelling nor cancelled. Adjacent top-level lines that isSameAs each other are merged into one
 * printed entry with their quantities summed. Info lines follow, then the document-level
 * discounts. Each entry is printed by addStandardDocLines, which prints the HT unit price times
 * the quantity with the VAT rate, then the net HT amount. The label comes from libLine and extra
 * lines from addInfosSuppStandardDocLines, and subclasses can override both. The inherited
 * modelParam field, when it is an InfoNfParam, receives each entry's label line.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.typesEffets.TypeChargementCarte;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.DisplayPromos;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.core.utils.TypePromo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * LigneArticleFactureWrapperBlocGL reuses all of this and replaces only libLine, so any change to
 * the entry layout here also changes that variant.
 */
public class LigneArticleFactureWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesFacture;
    }

    @Override
    public void manageParams() {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper wrapper, LMDocument document, LMBModelParam modelParam) {
        // A cancelling or cancelled document gets no article, info or discount lines, and the
        // wrapper is returned as it came in.
        if(!isDocAnnule(document)) {
            addArticlesLinesWithPrice(context, wrapper, document);
            addRemisesGlobales(context, wrapper, document);
        }
        return wrapper;
    }

    /**
     * Collects runs of adjacent top-level lines in articleItem and prints each run once. Example:
     * A (qty 2), A (qty 3), B (qty 1) prints A with quantity 5, then B with quantity 1.
     */
    protected void addArticlesLinesWithPrice(Context context, JsonWrapper jsonWrapper, LMDocument document){
        List<LMBDocLineStandard> articleItem = new ArrayList<>();

        List<LMBDocLineStandard> lineStandards = document.getContentList();
        List<LMBDocLineInfo> lineInfos = document.getInfoLines();

        for(int i = 0; i < lineStandards.size(); i++){
            LMBDocLineStandard lineStandard = lineStandards.get(i);
            // Lines with a positive parent id are never printed on their own here and are never
            // added to a run.
            if(lineStandard.getIdParentLine() <= 0){
                // The comparison is with the next list entry whatever its parent, so a child line
                // between two identical lines ends the first run. The last index always flushes
                // the run.
                if((i < lineStandards.size() - 1 &&
                        lineStandard.isSameAs(lineStandards.get(i+1), false, false))) {
                    articleItem.add(lineStandard);
                } else {
                    articleItem.add(lineStandard);
                    BigDecimal quantity = BigDecimal.ZERO;
                    for(int j = 0; j < articleItem.size(); j++){
                        if(articleItem.get(j) instanceof LMBDocLineStandard && ((LMBDocLineStandard)articleItem.get(j)).getIdParentLine() <= 0) {
                            quantity = quantity.add(((LMBDocLineStandard)articleItem.get(j)).getQuantity());
                        }
                    }
                    // The first line of the run stands for the whole group. Its quantity is
                    // swapped for the total only while its entry is printed, then put back so the
                    // document keeps its own quantities.
                    LMBDocLineStandard docLine = articleItem.get(0);
                    BigDecimal backupQte = docLine.getQuantity();
                    docLine.setQuantity(quantity);
                    addStandardDocLines(context, jsonWrapper, docLine);
                    docLine.setQuantity(backupQte);
                    // A new list starts the next run, so the flushed run is not reused.
                    articleItem = new ArrayList<>();
                }
            }

        }

        // Info lines come after every article entry, each indented by two spaces.
        for(LMBDocLineInfo info : lineInfos){
            jsonWrapper.addLine(new ColLine("  "+info.getInformation(), JsonWrapperReader.TextAlign.LEFT, true));
        }
    }



    /**
     * Prints one entry in this order: return barcodes, label, unit price line, net HT line,
     * discounts, card activations, subclass extras, then a blank line. The quantity is read first,
     * so it is the summed quantity set by addArticlesLinesWithPrice.
     */
    protected JsonWrapper addStandardDocLines(Context context, JsonWrapper jsonWrapper, LMBDocLineStandard docLine){
        BigDecimal qte = docLine.getQuantity();
        // A sale line flagged as a return first lists, one line each, the barcodes from its
        // quantity details, using the retour_ticket text. Without details nothing is added.
        if(docLine instanceof LMBDocLineVente && docLine.isRetour()){
            DetailsQte detailsQte = docLine.getDetailsQte();
            if(detailsQte != null){
                List<String> listCodeBarreVente = detailsQte.getListCodeBarreVente();
                for (String codeBarre : listCodeBarreVente){
                    jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.retour_ticket, codeBarre), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
        libLine(jsonWrapper, docLine);
        // modelParam is the inherited field, not a parameter of this method, and getLine is read
        // right after libLine and before any price line is added.
        if(modelParam instanceof InfoNfParam){
            ((InfoNfParam)modelParam).addinfoArticle(InfoNfParam.TypeLine.ARTICLE, jsonWrapper.getLine());
        }
        // The HT unit price has hidden discounts removed in HT mode. Example: puHt 10.00 with a
        // hidden discount whose HT amount is 2.00 prints 8.00 x the quantity, followed by the VAT
        // rate in brackets.
        jsonWrapper.addLine(new ColLine(" "
                + LMBPriceDisplay.getDisplayablePriceWithDevise(getValueWithPromos(context, docLine, docLine.getPuHt(), LMDocument.MODE_CALCUL.HT)) + " x "
                + StringsUtils.fill(LMBNumberDisplay.displayQte(qte), " ", 3, true) + "  (" + docLine.getTva().getTaux(true) + ")"
                , JsonWrapperReader.TextAlign.CENTER, 70));
        List<ColLine> lines = new ArrayList<>();
        // The net HT amount is printed as the line holds it, with no discount adjustment, split
        // 60/40 between label and value.
        BigDecimal montantHt = docLine.getMontantHt();
        lines.add(new ColLine(context.getString(R.string.montant_net_ht), JsonWrapperReader.TextAlign.LEFT, 60));
        lines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantHt), JsonWrapperReader.TextAlign.RIGHT, 40));
        jsonWrapper.addLines(lines);

        // Unit and line discounts open this block. Once they do, multiline discounts are listed
        // too. A discount with a zero TTC amount is skipped, and DisplayPromos may return no lines
        // for the rest.
        if(docLine.haveRemiseUnitaire() || docLine.haveRemiseLigne()){
            List<Remise> remises = new ArrayList<>(docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            for (Remise remise : remises){
                if(remise.getMontantTTC().compareTo(BigDecimal.ZERO) != 0){
                    List<ColLine> remiseLines = DisplayPromos.addLines(context, remise);
                    if(remiseLines.size() > 0){
                        jsonWrapper.addLines(remiseLines);
                    }
                }
            }
        }

        // Card activation results are looked up by the line's key value, and null means the line
        // activated no card. A blank card number prints the "not activated" text; any other number
        // is masked by getCarte.
        List<TypeChargementCarte.ResultCarteActivee> carteActivee = TypeChargementCarte.getCarteActivee(docLine.getKeyValue());
        if (carteActivee != null) {
            for (TypeChargementCarte.ResultCarteActivee resultCarteActivee : carteActivee) {
                if (StringUtils.isNotBlank(resultCarteActivee.numeroCarte)) {
                    jsonWrapper.addLine(new ColLine(getCarteActivee(context, resultCarteActivee.numeroCarte), JsonWrapperReader.TextAlign.LEFT));
                } else {
                    jsonWrapper.addLine(new ColLine(context.getString(R.string.document_wrapper_carte_non_activee), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
        // The hook's returned wrapper replaces the local one, so the blank line below goes to
        // whatever wrapper the subclass returns.
        jsonWrapper = addInfosSuppStandardDocLines(context, jsonWrapper, docLine);

        jsonWrapper.jumpLine();
        return jsonWrapper;
    }

    /**
     * Prints the article label in upper case. A line without an article still gets an empty label
     * line, so the layout keeps its shape.
     */
    protected void libLine(JsonWrapper jsonWrapper, LMBDocLineStandard docLine) {
        String libelle = "";
        LMBArticle article = docLine.getArticle();
        if(article != null){
            libelle = article.getLibelle();
        }
        jsonWrapper.addLine(new ColLine(libelle.toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
    }

    private String getCarteActivee(Context context, String numeroCarte) {
        return context.getString(R.string.document_wrapper_carte_activee, getCarte(numeroCarte));
    }

    /**
     * Masks a card number, keeping the first 6 and last 4 digits and starring the middle. A
     * 16-digit number gives 6 + 6 stars + 4. Numbers shorter than 10 characters are fully
     * starred; numbers longer than 30 characters make substring throw.
     */
    private String getCarte(String numeroCarte) {
        if (numeroCarte.length() < 10) {
            return StringUtils.repeat('*', numeroCarte.length());
        }
        return numeroCarte.substring(0, 6) + "********************".substring(0, numeroCarte.length() - 10)
                + numeroCarte.substring(numeroCarte.length() - 4, numeroCarte.length());
    }

    private BigDecimal getMontantTtc(Context context, LMBDocLineStandard docLine, List<HashMap<String, Object>> composant) {
        BigDecimal montantTtc = BigDecimal.ZERO;

        // on initialise le montant avec le montant du prix du menu/composé (si on l'as)
        if(docLine.isMenu() || docLine.hasComposants()){
            montantTtc = docLine.getMontantTtc();
        } else {
            return getValueWithPromos(context, docLine, docLine.getMontantTtcSansRemise(), docLine.getMode());
        }

        // On ajoute le prix (pu_ttc x qte) de chaque composé qui les renseigne
        if(composant != null) {
            for (HashMap<String, Object> cc : composant) {
                if (cc.containsKey("pu_ttc") && cc.containsKey("qte")) {
                    BigDecimal puTtc = GetterUtil.getBigDecimal(cc.get("pu_ttc"));
                    BigDecimal qte = GetterUtil.getBigDecimal(cc.get("qte"));
                    montantTtc = montantTtc.add(qte.multiply(puTtc));
                }
            }
        }

        return getValueWithPromos(context, docLine, montantTtc, docLine.getMode());
    }

    /**
     * Subtracts the unit and line discounts whose promo type is enabled but not displayed as a
     * separate amount, so the hidden discount is folded into the printed value. The TTC or HT
     * discount amount is chosen from the given calculation mode: the line's for its amounts, HT
     * for its HT unit price.
     */
    private BigDecimal getValueWithPromos(Context context, LMBDocLineStandard docLine, BigDecimal value, LMDocument.MODE_CALCUL mode) {
        BigDecimal montantTtc = value;
        for(Remise remise : docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)){
            TypePromo type  = TypePromo.getTypeOfRemise(context, remise);
            if(type.isEnabled() && !type.isDisplayMontant()){
                BigDecimal promo = mode == LMDocument.MODE_CALCUL.TTC ? remise.getMontantTTC() : remise.getMontantHT();
                // Example: value 10.00 in TTC mode with one hidden discount of TTC amount 1.50
                // returns 8.50. Several hidden discounts are each subtracted in turn.
                montantTtc = montantTtc.add(promo.negate());
            }
        }
        return montantTtc;
    }

    /**
     * A null or empty discount list adds nothing, not even the blank separator line.
     */
    protected void addRemisesGlobales(Context context, JsonWrapper jsonWrapper, LMDocument document){
        List<Remise> remises = document.getRemises();
        if(remises == null || remises.isEmpty()){
            return;
        }

        jsonWrapper.jumpLine();
        List<ColLine> lines = new ArrayList<>();
        for (Remise remise : remises){
            // Discounts with a zero TTC amount are not printed. Each of the others prints its
            // label on the left half and its negated amount on the right half.
            if(remise.getMontantTTC().compareTo(BigDecimal.ZERO) != 0){
                lines.add(new ColLine(remise.getLib(context), JsonWrapperReader.TextAlign.LEFT, 50));
                lines.add(new ColLine("-" + LMBPriceDisplay.getDisplayablePriceWithDevise(remise.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50));
                jsonWrapper.addLines(lines);
                // A new list is made after each row so every discount is written as its own
                // two-column line.
                lines = new ArrayList<>();
            }
        }
    }


    /**
     * Both states are checked, so a document in the middle of being cancelled prints no article
     * lines either.
     */
    private boolean isDocAnnule(LMDocument doc){
        return doc.isCancelling() || doc.isCancelled();
    }

    /**
     * Returns the wrapper unchanged here. Subclasses may add lines after the discount and card
     * lines of each entry, and must return the wrapper to keep writing to.
     */
    protected JsonWrapper addInfosSuppStandardDocLines(Context context, JsonWrapper jsonWrapper, LMBDocLineStandard docLine) {
        return jsonWrapper;
    }
}
