/*
 * Prints ticket-style article lines with TTC prices for documents that are neither cancelling nor
 * cancelled. Like the invoice block, it merges adjacent matching lines into one entry with a
 * summed quantity, then adds info lines, a blank line and the document-level discounts. Each entry
 * shows the line's own label, then quantity x TTC unit price with its total. Discounts, card
 * activations, the line comment and the option lines follow. Hidden discounts are subtracted from
 * both the unit price and the total.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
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
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.TypePromo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LigneArticleGLWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesGL;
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
        // The blank line is added before the discount section even when the document has no global
        // discounts.
        if(!isDocAnnule(document)) {
            addArticlesLinesWithPrice(context, wrapper, document);
            wrapper.jumpLine();
            addRemisesGlobales(context, wrapper, document);
        }
        return wrapper;
    }

    /**
     * Grouping differs from the invoice block in that child lines with a positive TTC amount are
     * printed too. Quantities are still summed only over the run's top-level lines.
     */
    protected void addArticlesLinesWithPrice(Context context, JsonWrapper jsonWrapper, LMDocument document){
        List<LMBDocLineStandard> articleItem = new ArrayList<>();


        List<LMBDocLineStandard> lineStandards = document.getContentList();
        List<LMBDocLineInfo> lineInfos = document.getInfoLines();

        for(int i = 0; i < lineStandards.size(); i++){
            LMBDocLineStandard lineStandard = lineStandards.get(i);
            // A child line with a zero or negative TTC amount is skipped and takes no part in any
            // run.
            if(lineStandard.getIdParentLine() <= 0 || lineStandard.getMontantTtc().compareTo(BigDecimal.ZERO) > 0){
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
                    // The first line's quantity holds the run total only while its entry is
                    // printed, then its own quantity is restored.
                    LMBDocLineStandard docLine = articleItem.get(0);
                    BigDecimal backupQte = docLine.getQuantity();
                    docLine.setQuantity(quantity);
                    addStandardDocLines(context, jsonWrapper, docLine);
                    docLine.setQuantity(backupQte);
                    articleItem = new ArrayList<>();
                }
            }

        }

        // Info lines follow all entries, indented by two spaces.
        for(LMBDocLineInfo info : lineInfos){
            jsonWrapper.addLine(new ColLine("  "+info.getInformation(), JsonWrapperReader.TextAlign.LEFT, true));
        }
    }

    /**
     * The label comes from the document line itself rather than from its article, and no hook lets
     * a subclass change it. Entries are not separated by blank lines here.
     */
    protected JsonWrapper addStandardDocLines(Context context, JsonWrapper jsonWrapper, LMBDocLineStandard docLine){
        String libelle = docLine.getLibelle();
        BigDecimal qte = docLine.getQuantity();
        if(docLine instanceof LMBDocLineVente && docLine.isRetour()){
            DetailsQte detailsQte = docLine.getDetailsQte();
            if(detailsQte != null){
                List<String> listCodeBarreVente = detailsQte.getListCodeBarreVente();
                for (String codeBarre : listCodeBarreVente){
                    jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.retour_ticket, codeBarre), JsonWrapperReader.TextAlign.LEFT));
                }
            }
        }
        jsonWrapper.addLine(new ColLine(libelle.toUpperCase(), JsonWrapperReader.TextAlign.LEFT));

        if(modelParam instanceof InfoNfParam){
            ((InfoNfParam)modelParam).addinfoArticle(InfoNfParam.TypeLine.ARTICLE, jsonWrapper.getLine());
        }

        List<ColLine> lines = new ArrayList<>();
        // Quantity comes first, then the TTC unit price less the per-unit amounts of hidden
        // discounts, on the left 70 of a 70/30 split.
        lines.add(new ColLine(" " + LMBNumberDisplay.displayQte(qte) + " x "
                + LMBPriceDisplay.getDisplayablePriceWithDevise(getValueWithPromos(context, docLine, docLine.getPuTtc(), true), false), JsonWrapperReader.TextAlign.LEFT, 70));
        // When the active profile is the demo profile, the total is printed as zero whatever the
        // line holds.
        BigDecimal montantTtc = ProfileHolder.isActiveProfileDemo() ? BigDecimal.ZERO : getMontantTtc(context, docLine);
        lines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTtc, false), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(lines);

        // Unit and line discounts open this block. Once they do, multiline discounts are listed
        // too, and zero TTC discounts are skipped.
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

        // The line comment and option text come after card activations. Blank values print
        // nothing.
        String comment = docLine.getComment();
        if(StringUtils.isNotBlank(comment)){
            jsonWrapper.addLine(new ColLine(comment, JsonWrapperReader.TextAlign.LEFT));
        }

        String stringForOptions = docLine.getStringForOptions(true);
        if(StringUtils.isNotBlank(stringForOptions)){
            // The option text is split on newline characters so each option prints as its own
            // left-aligned line.
            String[] split = stringForOptions.split("\\n");
            for(String s : split){
                jsonWrapper.addLine(new ColLine(s, JsonWrapperReader.TextAlign.LEFT));
            }

        }

        return jsonWrapper;
    }

    private String getCarteActivee(Context context, String numeroCarte) {
        return context.getString(R.string.document_wrapper_carte_activee, getCarte(numeroCarte));
    }

    /**
     * Keeps the first 6 and last 4 characters and stars the middle. Numbers shorter than 10
     * characters are fully starred.
     */
    private String getCarte(String numeroCarte) {
        if (numeroCarte.length() < 10) {
            return StringUtils.repeat('*', numeroCarte.length());
        }
        // The middle is built from the actual length, so there is no upper limit. A 19-character
        // number gives its first 6 characters, 9 stars and its last 4.
        return numeroCarte.substring(0, 6) + StringUtils.repeat('*', numeroCarte.length() - 10)
                + numeroCarte.substring(numeroCarte.length() - 4, numeroCarte.length());
    }

    /**
     * Menu or composed lines start from the line's TTC amount; others start from the amount
     * without discount. Both then lose their hidden discounts' total amounts. Example: 20.00
     * without discount and a hidden line discount of 3.00 gives 17.00.
     */
    private BigDecimal getMontantTtc(Context context, LMBDocLineStandard docLine) {
        // pour un menu/composé, on part du montant de la ligne
        if(docLine.isMenu() || docLine.hasComposants()){
            return getValueWithPromos(context, docLine, docLine.getMontantTtc(), false);
        }

        return getValueWithPromos(context, docLine, docLine.getMontantTtcSansRemise(), false);
    }

    /**
     * Only unit and line discounts whose promo type is enabled but not shown as an amount are
     * subtracted. isUnitaire picks per-unit amounts over totals, and the line's own mode picks TTC
     * or HT.
     */
    private BigDecimal getValueWithPromos(Context context, LMBDocLineStandard docLine, BigDecimal value, boolean isUnitaire) {
        BigDecimal montantTtc = value;
        for(Remise remise : docLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)){
            TypePromo type  = TypePromo.getTypeOfRemise(context, remise);
            if(type.isEnabled() && !type.isDisplayMontant()){
                if(isUnitaire){
                    BigDecimal promo = docLine.getMode() == LMDocument.MODE_CALCUL.TTC ? remise.getMontantUnitaireTTC() : remise.getMontantUnitaireHT();
                    montantTtc = montantTtc.add(promo.negate());
                } else {
                    BigDecimal promo = docLine.getMode() == LMDocument.MODE_CALCUL.TTC ? remise.getMontantTTC() : remise.getMontantHT();
                    montantTtc = montantTtc.add(promo.negate());
                }
            }
        }
        return montantTtc;
    }

    /**
     * Unlike the invoice block, this adds no separator and does not check for a null list. The
     * blank line comes from manageJSONWrapper, and each nonzero discount gets its own label/amount
     * row.
     */
    protected void addRemisesGlobales(Context context, JsonWrapper jsonWrapper, LMDocument document){
        List<Remise> remises = document.getRemises();
        List<ColLine> lines = new ArrayList<>();
        for (Remise remise : remises){
            if(remise.getMontantTTC().compareTo(BigDecimal.ZERO) != 0){
                lines.add(new ColLine(remise.getLib(context), JsonWrapperReader.TextAlign.LEFT, 50));
                lines.add(new ColLine("-" + LMBPriceDisplay.getDisplayablePriceWithDevise(remise.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50));
                jsonWrapper.addLines(lines);
                lines = new ArrayList<>();
            }
        }
    }


    /**
     * A document that is being cancelled is treated like one already cancelled and prints no
     * article lines.
     */
    private boolean isDocAnnule(LMDocument doc){
        return doc.isCancelling() || doc.isCancelled();
    }
}
