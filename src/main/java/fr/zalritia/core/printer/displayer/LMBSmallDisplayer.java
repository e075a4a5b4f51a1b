/*
 * Turns display actions into text for displays with a fixed width. display checks the action's
 * runtime type and builds either one formatted line or two lines sized to the line length, and the
 * subclass's showMessage sends the result to the hardware. Subclasses may override how prices are
 * written and how the two lines are joined.
 */
package fr.zalritia.core.printer.displayer;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.DisplayUtils;

import java.math.BigDecimal;

public abstract class LMBSmallDisplayer extends LMBDisplayer {

    public LMBSmallDisplayer(int lineLenght) {
        super(lineLenght);
    }

    @Override
    public final void display(LineDisplayerCallback callback, DisplayAction action) {
        if (action instanceof DisplayAction.DisplayActionDocument) {
            displayDocument(callback, ((DisplayAction.DisplayActionDocument) action).document);
        } else if (action instanceof DisplayAction.DisplayActionDefaultMessage) {
            displayLine(callback, ((DisplayAction.DisplayActionDefaultMessage) action).text, false);
        } else if (action instanceof DisplayAction.DisplayActionText) {
            displayLine(callback, ((DisplayAction.DisplayActionText) action).text);
        } else if (action instanceof DisplayAction.DisplayActionArticle) {
            displayArticle(callback, ((DisplayAction.DisplayActionArticle) action).article);
        } else if (action instanceof DisplayAction.DisplayActionReglementAdded) {
            displayPaymenthAdded(callback, ((DisplayAction.DisplayActionReglementAdded) action).reglement);
        } else if (action instanceof DisplayAction.DisplayActionReglementShow) {
            displayPaymethShow(callback, ((DisplayAction.DisplayActionReglementShow) action).reglementMode);
        } else if (action instanceof DisplayAction.DisplayActionDocLine) {
            displayDocLine(callback, ((DisplayAction.DisplayActionDocLine) action).docLine);
        } else if (action instanceof DisplayAction.DisplayActionArticleAndQte) {
            DisplayAction.DisplayActionArticleAndQte item = (DisplayAction.DisplayActionArticleAndQte) action;
            displayArticleAndQte(callback, item.article, item.qte);
        }
    }

    private void displayPaymethShow(LineDisplayerCallback callback, ReglementMode reglementMode) {
        showMessage(DisplayUtils.formatForDisplayer(reglementMode.getLibelle(), lineLenght), callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayPaymethShow", "Affichage du reglement " + reglementMode.getLibelle());
    }

    /**
     * Each half is formatted to lineLenght with DisplayUtils.formatStrForLenght, and the two
     * halves are joined without a separator; LMBSerialDisplayer overrides this to insert one.
     */
    protected String getOnTwoLines(String ligne1, String ligne2) {
        String fl1 = DisplayUtils.formatStrForLenght(ligne1, lineLenght);
        String fl2 = DisplayUtils.formatStrForLenght(ligne2, lineLenght);
        return fl1 + fl2;
    }

    private void displayLine(LineDisplayerCallback callback, String text) {
        displayLine(callback, text, true);
    }

    /**
     * Default messages skip DisplayUtils.formatForDisplayer and are shown as given, while other
     * text is formatted to lineLenght first; the log records the unformatted text.
     */
    private void displayLine(LineDisplayerCallback callback, String text, boolean formatForDisplayer) {
        showMessage(formatForDisplayer ? DisplayUtils.formatForDisplayer(text, lineLenght) : text, callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayLine", "Affichage de la ligne " + text);
    }

    private void displayArticle(LineDisplayerCallback callback, LMBArticle article) {
        showMessage(getOnTwoLines(article.getLibelle(), getDisplayablePriceWithDevise(article.getCurrentPrice())), callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayArticle", "Affichage de l'article " + article.getNativePuProm());
    }

    private void displayArticleAndQte(LineDisplayerCallback callback, LMBArticle article, float qte) {
        // new BigDecimal(qte) keeps the float's exact binary value, so 0.1f becomes
        // 0.100000001490116119384765625 before price formatting. The first line starts with the
        // float as Java prints it, so a quantity of 2 appears as 2.0.
        BigDecimal mtHt = article.getCurrentPrice().multiply(new BigDecimal(qte));
        showMessage(getOnTwoLines(qte + "" + article.getLibelle(), getDisplayablePriceWithDevise(mtHt)), callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayArticleAndQte", "Affichage de l'article " + mtHt);
    }

    private void displayDocument(LineDisplayerCallback callback, LMDocument document) {
        // The title depends on whether any payments exist, the paid state, the sign of the amount
        // left to pay and the return state, while the amount itself is shown as an absolute value.
        // For example, -5 left to pay shows 5 under the title chosen for a negative balance.
        Reglements reglements = document.getReglements();
        BigDecimal toPayValue = reglements.getToPayValue();
        String title = DocumentUtils.getEncaissementLabel(CommonsCore.getContext(), reglements.getList().isEmpty(), document.isPaid(), Reglements.isPositive(toPayValue), document.isRetour());
        String amount = getDisplayablePriceWithDevise(Reglements.absolute(toPayValue));

        String onTwoLines = getOnTwoLines(title, amount);
        showMessage(onTwoLines, callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayDocument", "Affichage du document " + onTwoLines);
    }

    private void displayPaymenthAdded(LineDisplayerCallback callback, Reglement reglement) {
        String onTwoLines = getOnTwoLines(reglement.getLibelle(), getDisplayablePriceWithDevise(reglement.getAmount()));
        showMessage(onTwoLines, callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayPaymenthAdded", "Affichage du paiement " + onTwoLines);
    }

    private void displayDocLine(LineDisplayerCallback callback, LMBDocLineStandard docLine) {
        // stripTrailingZeros().toPlainString() shows 2.000 as 2 and 1.500 as 1.5, and shows 100 as
        // 100 rather than the 1E+2 that stripTrailingZeros alone would give.
        String firstLine = "" + docLine.getQuantity().stripTrailingZeros().toPlainString() + docLine.getArticle().getLibelle();
        // The line total is the unit price including tax times the quantity: 2.50 × 3 gives 7.50.
        final BigDecimal bigDecimal = docLine.getPuTtc().multiply(docLine.getQuantity());
        String secondLine = getDisplayablePriceWithDevise(bigDecimal);
        String onTwoLines = getOnTwoLines(firstLine, secondLine);
        showMessage(onTwoLines, callback);
        Log_Dev.afficheur.i(LMBSmallDisplayer.class, "displayDocLine", "Affichage de la ligne " + onTwoLines);

    }

    /**
     * LMBSerialDisplayer overrides this to use the currency-symbol variant.
     */
    protected String getDisplayablePriceWithDevise(BigDecimal price) {
        return LMBPriceDisplay.getDisplayablePriceWithDevise(price);
    }

    /**
     * Receives fully formatted text and must call the callback. LMBBixolonDisplayer and
     * LMBEpsonDisplayer call it from background work, and LMBSerialDisplayer calls it right after
     * writing.
     */
    protected abstract void showMessage(String text, LineDisplayerCallback callback);

}
