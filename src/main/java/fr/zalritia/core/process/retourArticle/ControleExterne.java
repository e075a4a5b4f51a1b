/*
 * Runs the external return check for a document and a sale and reports the web service's verdict
 * as a ResultControleExterne. The static start builds a single-use instance that passes both to
 * the current RetourWebServiceExterneProcess. Progress messages from that process go straight to
 * the listener. Its final answer first clears progress with a null message, then delivers
 * onResult.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.internet.httpRequest.RetourWebServiceExterneProcess;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.details.DetailsRetour;

public class ControleExterne {

    interface IControleExterne {
        void onResult(ResultControleExterne result);
        /**
         * Does nothing by default, so a listener needs to implement only onResult.
         */
        default void progress(String message) {}
    }

    public interface IControlProgress{
        void onProgress(String progress);
    }
    /**
     * Holds the acceptance flag, the return details from the service and its message; success and
     * detailsRetour are also read directly within the package.
     */
    public static class ResultControleExterne {
        boolean success;
        DetailsRetour detailsRetour;
        private String message;

        public ResultControleExterne(boolean success, DetailsRetour detailsRetour, String message) {
            this.success = success;
            this.detailsRetour = detailsRetour;
            this.message = message;
        }

        public boolean getSuccess(){
            return this.success;
        }

        public String getMessage(){
            return this.message;
        }
    }

    private LMDocument currentDocument;
    private LMBVente vente;
    private IControleExterne listener;

    private ControleExterne(LMDocument currentDocument, LMBVente vente, IControleExterne listener) {
        this.currentDocument = currentDocument;
        this.vente = vente;
        this.listener = listener;
    }

    public void start() {
        RetourWebServiceExterneProcess.getCurrent().start(currentDocument, vente, new RetourWebServiceExterneProcess.WebServiceReturn() {
            @Override
            public void progress(String message) {
                listener.progress(message);
            }

            @Override
            public void isAccepted(boolean article_accepte, DetailsRetour detailsRetour, String message) {
                // A null progress tells the listener the check is over, before the result arrives.
                listener.progress(null);
                listener.onResult(new ResultControleExterne(article_accepte, detailsRetour, message));
            }
        });
    }


    static void start(LMDocument currentDocument, LMBVente vente, IControleExterne listener) {
        new ControleExterne(currentDocument, vente, listener).start();
    }
}
