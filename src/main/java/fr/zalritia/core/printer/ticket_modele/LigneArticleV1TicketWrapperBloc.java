/*
 * Renders each article's price rows on a printed ticket, plus the discounts that apply to the
 * whole document. It does this by filling the three hooks that the base line-printing bloc calls
 * for each grouped article line. For each article, manageArticle prints a
 * quantity-times-unit-price row and an amount row, with hidden promotions folded into both, then
 * one row per priced component; displayRemises then lists the line's own discounts. The doc field
 * and the showTVA and showDevise flags read here are set by the base class before these hooks run.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.compta.TVAResume;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.articles.LMBArticlesValorisations;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.DisplayPromos;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.utils.TypePromo;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LigneArticleV1TicketWrapperBloc extends LigneArticleWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.LignesArticlesV1;
    }

    @Override
    protected void displayRemises(Context context, JsonWrapper jsonWrapper, ArticleLinePrint articleLinePrint) {
        // Only lines flagged with a unit or line discount list anything; multi-line discounts are
        // fetched as well but print only when one of those two flags holds.
        if ((articleLinePrint.mainLine.haveRemiseUnitaire() || articleLinePrint.mainLine.haveRemiseLigne())) {
            List<Remise> listRemises = new ArrayList<>(articleLinePrint.mainLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            for (Remise remiseLigne : listRemises) {
                // Discounts with a zero TTC amount are skipped so they produce no row.
                if (remiseLigne.getMontantTTC().compareTo(BigDecimal.ZERO) != 0) {
                    jsonWrapper.addLines(DisplayPromos.addLines(context, remiseLigne));
                }
            }
        }
    }

    @Override
    protected void addRemisesGlobales(Context context, JsonWrapper jsonWrapper, LMDocument doc) {
        List<ColLine> line = new ArrayList<>();
        // Each non-zero document discount becomes one row split 50/50: the label and displayable
        // value on the left, the TTC amount prefixed with a minus sign on the right.
        for (Remise rem : (List<Remise>) doc.getRemises()) {
            if (rem.getMontantTTC().compareTo(BigDecimal.ZERO) != 0) {
                line.add(new ColLine(rem.getLib(context) + " " + rem.getDisplayableValue(), JsonWrapperReader.TextAlign.LEFT, 50f));
                line.add(new ColLine("-" + LMBPriceDisplay.getDisplayablePriceWithDevise(rem.getMontantTTC(), true), JsonWrapperReader.TextAlign.RIGHT, 50f));
                jsonWrapper.addLines(line);
                // A new list is started after each printed discount so the next discount's two
                // columns form a row of their own.
                line = new ArrayList<>();
            }
        }
    }

    @Override
    protected void manageArticle(Context context, JsonWrapper jsonWrapper, ArticleLinePrint articleLinePrint, BigDecimal qteTotal) {
        List<ColLine> line = new ArrayList<>();
        String qte = LMBNumberDisplay.displayQte(qteTotal);
        BigDecimal puTtc = articleLinePrint.mainLine.getPuTtc();
        // The unit price shown is derived from the full line total, so hidden promotions are
        // spread over the quantity: for puTtc 10, quantity 3 and 3 of hidden promotions, (30 - 3)
        // / 3 gives 9. With zero quantity the division is avoided and promotions are subtracted
        // from the unit price itself.
        BigDecimal puAvecPromos = qteTotal.signum() == 0 ? getValueWithPromos(context, articleLinePrint, puTtc)
                : getValueWithPromos(context, articleLinePrint, puTtc.multiply(qteTotal)).divide(qteTotal, MathContext.DECIMAL64);
        String price = LMBPriceDisplay.getDisplayablePrice(format(puAvecPromos), showDevise, articleLinePrint.mainLine.getPriceNbDecimales());
        LMBArticlesValorisations valorisation = articleLinePrint.mainLine.getArticle().getValorisation();
        // The left column takes 70% of the width and ends with the article's valorisation text
        // only when one exists and is marked as shown.
        line.add(new ColLine(" " + qte + " x " + price +
                (valorisation != null && valorisation.isShown() ? valorisation.toString() : ""), JsonWrapperReader.TextAlign.LEFT, 70f));
        BigDecimal montantTtc = getMontantTtc(context, articleLinePrint);
        if (!showTVA) {
            line.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(montantTtc), showDevise), JsonWrapperReader.TextAlign.RIGHT, 30f));
        } else {
            // With showTVA the amount is followed, in parentheses, by the code TVAResume assigns
            // to this line's rate within the document's VAT summary.
            String code = TVAResume.getCodeForTva(articleLinePrint.mainLine.getTva(), TVAResume.getListOfTvaResume(doc));
            line.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(montantTtc), showDevise) + "(" + code + ")", JsonWrapperReader.TextAlign.RIGHT, 30f));
        }
        jsonWrapper.addLines(line);

        // Only components whose composition rule is PlusValue or TVA_DISTINCTE get their own row,
        // each priced from its own document line with its own hidden promotions removed.
        List<LMBDocLineStandard.Composant> composants = articleLinePrint.mainLine.getComposants(Arrays.asList(ArticleComposition.Regle.PlusValue, ArticleComposition.Regle.TVA_DISTINCTE));
        for (LMBDocLineStandard.Composant composant : composants) {
            line = new ArrayList<>();
            line.add(new ColLine(composant.getLibelleToPrint(), JsonWrapperReader.TextAlign.LEFT, 70f));
            if (!showTVA) {
                line.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(getMontantTtc(context, composant.docLine)), showDevise), JsonWrapperReader.TextAlign.RIGHT, 30f));
            } else {
                String codeCmp = TVAResume.getCodeForTva(composant.docLine.getTva(), TVAResume.getListOfTvaResume(doc));
                line.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(format(getMontantTtc(context, composant.docLine)), showDevise) + "(" + codeCmp + ")", JsonWrapperReader.TextAlign.RIGHT, 30f));
            }
            jsonWrapper.addLines(line);
        }
    }

    private BigDecimal getMontantTtc(Context context, ArticleLinePrint articleLinePrint) {
        // A single-line group uses that line's undiscounted amount minus hidden promotions; a
        // merged group takes the total amount computed by ArticleLinePrint.
        return articleLinePrint.lines.size() == 1 ? getMontantTtc(context, articleLinePrint.mainLine) : articleLinePrint.getTotalAmt();
    }

    /**
     * Walks every document line merged into the group and subtracts each unit or line discount
     * whose promotion type is enabled and not displayed as an amount, so that discount is
     * reflected in the printed figure.
     */
    private BigDecimal getValueWithPromos(Context context, ArticleLinePrint articleLinePrint, BigDecimal montantTtc) {
        for (LMBDocLineStandard dl : articleLinePrint.lines) {
            for (Remise remise : dl.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)) {
                TypePromo typePromo = TypePromo.getTypeOfRemise(context, remise);
                if (typePromo.isEnabled() && !typePromo.isDisplayMontant()) {
                    // Lines computed in TTC subtract the discount's TTC amount; other lines
                    // subtract its HT amount.
                    final BigDecimal montantRemise = dl.getMode() == LMDocument.MODE_CALCUL.TTC ? remise.getMontantTTC() : remise.getMontantHT();
                    montantTtc = montantTtc.add(montantRemise.negate());
                }
            }
        }
        return montantTtc;
    }

    /**
     * Menus, lines with components and plain lines all start from the amount without discounts and
     * lose only their hidden promotions.
     */
    private BigDecimal getMontantTtc(Context context, LMBDocLineStandard composant) {
        if (composant.isMenu() || composant.hasComposants()) {
            return getValueWithPromos(context, composant, composant.getMontantTtcSansRemise());
        } else {
            return getValueWithPromos(context, composant, composant.getMontantTtcSansRemise());
        }
    }

    private BigDecimal getValueWithPromos(Context context, LMBDocLineStandard documentLine, BigDecimal montantTtc) {
        for (Remise remise : documentLine.getRemises(RemiseInstanceType.unitaire, RemiseInstanceType.ligne)) {
            TypePromo typePromo = TypePromo.getTypeOfRemise(context, remise);
            if (typePromo.isEnabled() && !typePromo.isDisplayMontant()) {
                final BigDecimal montantRemise = documentLine.getMode() == LMDocument.MODE_CALCUL.TTC ? remise.getMontantTTC() : remise.getMontantHT();
                montantTtc = montantTtc.add(montantRemise.negate());
            }
        }
        return montantTtc;
    }
}
