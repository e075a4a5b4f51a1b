/*
 * Message objects describing what a customer line display should show. Each nested subclass
 * carries one payload, such as text, a document, an article or a payment, and
 * LMBSmallDisplayer.display checks the runtime type to choose how to render it. The delay value is
 * shared by every action type through the base class.
 */
package fr.zalritia.core.printer.displayer;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;

public abstract class DisplayAction {
    /**
     * Defaults to 0 until setDelay is called.
     */
    private int delay;

    /**
     * Shown exactly as given, without the line-length formatting that DisplayActionText receives
     * in LMBSmallDisplayer.display.
     */
    public static class DisplayActionDefaultMessage extends DisplayAction{

        public String text;

        public DisplayActionDefaultMessage(String text) {
            this.text = text;
        }
    }

    public static class DisplayActionText extends DisplayAction{

        public String text;

        public DisplayActionText(String text) {
            this.text = text;
        }

    }

    /**
     * As a subclass of DisplayActionText it is formatted like any other text action. The text
     * comes from the app's string resources, so the Context must be non-null.
     */
    public static class DisplayActionEndingMessage extends DisplayActionText {

        public DisplayActionEndingMessage(Context con) {
            super(con.getResources().getString(R.string.vente_ended_no_excalamation));
        }
    }

    public static class DisplayActionDocLine extends DisplayAction {

        public LMBDocLineStandard docLine;

        public DisplayActionDocLine(LMBDocLineStandard docLine) {
            this.docLine = docLine;
        }
    }

    public static class DisplayActionReglementShow extends DisplayAction {

        public ReglementMode reglementMode;

        public DisplayActionReglementShow(ReglementMode reglementMode) {
            this.reglementMode = reglementMode;
        }
    }

    public static class DisplayActionReglementAdded extends DisplayAction {

        public Reglement reglement;

        public DisplayActionReglementAdded(Reglement reglement) {
            this.reglement = reglement;
        }
    }

    public static class DisplayActionDocument extends DisplayAction {

        public LMDocument document;

        public DisplayActionDocument(LMDocument document) {
            this.document = document;
        }
    }

    public static class DisplayActionArticle extends DisplayAction {

        public LMBArticle article;

        public DisplayActionArticle(LMBArticle article) {
            this.article = article;
        }
    }


    public static class DisplayActionArticleAndQte extends DisplayAction {

        public LMBArticle article;
        public float qte;

        /**
         * qte is a float; LMBSmallDisplayer multiplies the article's current price by it to show
         * the line total.
         */
        public DisplayActionArticleAndQte(LMBArticle article, float qte) {
            this.article = article;
            this.qte = qte;
        }
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
