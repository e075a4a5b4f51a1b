/*
 * Gathers documents with per-model copy counts into a shared list, then turns them into printer
 * wrapper queues on a background task. Callers queue entries, may test or clear them, and then
 * call build with a listener. The task expands each entry into one wrapper per copy. Entries with
 * no copies go to a separate queue so the listener can trace them as unprinted. The listener
 * receives the master queue first, then that second queue.
 */
package fr.zalritia.core.printer.utils;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.core.printer.wrappers.RCRecuPaiementWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.task.RCAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide builder that collects documents to print until build is called. After the print
 * task completes, INSTANCE is reset if no document is waiting, so the next getInstance starts with an empty list.
 */
public class DocQueueBuilder {

    private static DocQueueBuilder INSTANCE;

    private List<DocToPrint> docList;

    private DocQueueBuilder(){
        docList = new ArrayList<>();
    }

    public static DocQueueBuilder getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new DocQueueBuilder();
        }
        return INSTANCE;
    }

    public class DocQueues{

    }

    /**
     * One queued request: a document with its list of model and copy-count pairs. When reglement
     * is set, the copies print as payment receipts instead of as the document.
     */
    class DocToPrint{
        LMDocument document;
        boolean withAvoirs;
        List<DocModeleQty> lstDocModeleQties;
        Reglement reglement;
        boolean isDocEnAttente = false;

        DocToPrint(LMDocument document, List<DocModeleQty> lstDocModeleQties, boolean withAvoirs, boolean isDocEnAttente){
            this.document = document;
            this.withAvoirs = withAvoirs;
            this.lstDocModeleQties = lstDocModeleQties;
            this.isDocEnAttente = isDocEnAttente;
        }

        /**
         * Sums the copies over all models, e.g. counts of 2 and 1 give 3. A total of 0 sends the
         * document to the unprinted queue in doInBackground.
         */
        int getTotalQte(){
            int qte = 0;
            for (DocModeleQty docModeleQty : lstDocModeleQties) {
                qte += docModeleQty.getQuantite();
            }
            return qte;
        }
    }


    /**
     * Defaults withAvoirs to true. The overloads below default isDocEnAttente to false and the
     * model to null.
     */
    public void queue(LMDocument document, int quantite){
        queue(document, quantite, true);
    }
    public void queue(LMDocument document, int quantite, boolean withAvoirs){
        queue(document, quantite, withAvoirs, false);
    }

    /**
     * Keeps the caller's list as is, so one document can print several models, each with its own
     * count.
     */
    public void queue(LMDocument document, List<DocModeleQty> lstDocModeleQties, boolean withAvoirs){
        docList.add(new DocToPrint(document, lstDocModeleQties, withAvoirs, false));
    }

    public void queue(LMDocument document, int quantite, boolean withAvoirs, LMBImpressionTicketModele modele){
        queue(document, quantite, withAvoirs, false, modele);
    }

    public void queue(LMDocument document, int quantite, boolean withAvoirs, boolean isDocEnAttente){
        queue(document, quantite, withAvoirs, isDocEnAttente, null);
    }
    /**
     * Wraps the single model and count in a one-entry list. A null model is passed on to wrapper
     * creation as is, and a count of 0 still queues the document.
     */
    public void queue(LMDocument document, int quantite, boolean withAvoirs, boolean isDocEnAttente, LMBImpressionTicketModele modele){
        ArrayList<DocModeleQty> docModeleQties = new ArrayList<>();
        docModeleQties.add(new DocModeleQty(modele, quantite));
        docList.add(new DocToPrint(document, docModeleQties, withAvoirs, isDocEnAttente));
    }

    /**
     * Matches on the exact runtime class and the key value and ignores the copy count, so a
     * zero-copy entry also counts as present.
     */
    public boolean contains(LMDocument document) {
        for (DocToPrint docToPrint : docList) {
            if (docToPrint.document.getClass() == document.getClass() && docToPrint.document.getKeyValue() == document.getKeyValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as contains, but only for entries that will print at least one copy.
     */
    public boolean containsToPrint(LMDocument document) {
        for (DocToPrint docToPrint : docList) {
            if (docToPrint.document.getClass() == document.getClass() && docToPrint.document.getKeyValue() == document.getKeyValue() && docToPrint.getTotalQte() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return docList.isEmpty();
    }

    public void clear() {
        if (docList != null) {
            docList.clear();
        }
    }


    public void clear(LMDocument document) {
        if (docList == null) {
            return;
        }

        // Walks backwards so that removing at index i does not shift entries not yet visited.
        // Every entry matching by isSameAs is removed, not the class-and-key test of contains.
        for (int i = docList.size() - 1; i >= 0; i--) {
            if (docList.get(i).document.isSameAs(document)) {
                docList.remove(i);
            }
        }
    }

    /**
     * The task receives a copy of the list, which is then emptied, so documents queued
     * afterwards wait for the next build.
     */
    public void build(QueueBuilderListener queueBuilderListener){
        LaunchPrintOrder order = new LaunchPrintOrder(new ArrayList<>(docList), queueBuilderListener);
        docList.clear();
        // The printing work runs on the shared printer executor, not on the caller's thread.
        order.executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }
    /**
     * Consumes its own copy of the list from the front, in the order entries were queued, and
     * fills queueMaster with the wrappers to print and queueNF with the no-copy documents.
     */
    private static class LaunchPrintOrder extends RCAsyncTask<Void, Void, Void>{

        private List<DocToPrint> docList;
        private LMBWrapperQueue queueMaster = new LMBWrapperQueue();
        private LMBWrapperQueue queueNF = new LMBWrapperQueue();

        private QueueBuilderListener queueBuilderListener;

        LaunchPrintOrder(List<DocToPrint> docList, QueueBuilderListener queueBuilderListener){
            super("Lanch order print");
            this.docList = docList;
            this.queueBuilderListener = queueBuilderListener;
        }
        @Override
        protected Void doInBackground(Void... n) {

            while (!docList.isEmpty()){
                LMBWrapperQueue queue = new LMBWrapperQueue();
                DocToPrint doc = docList.remove(0);

                // Document wrappers use the final document to print, while the receipts below use
                // the queued document.
                LMDocument documentToPrint = doc.document.getFinalDocumentToPrint();

                if( doc.getTotalQte() > 0 ) {
                    // Counts copies across all models of one document, e.g. models with 2 and 1
                    // copies get indexes 0, 1 and 2.
                    int indexInDoc = 0;
                    for (DocModeleQty info : doc.lstDocModeleQties) {
                        if (doc.reglement == null) {
                            for (int i = 0; i < info.getQuantite(); i++) {
                                DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(documentToPrint, LMBImpression.TypeImpressions.impression, doc.isDocEnAttente, true, indexInDoc, info.getModele());
                                queue.queueWrapper(wrapper);
                                indexInDoc++;
                                // Drops any no-copy wrapper added by an earlier entry for this
                                // same document object, so a printed document is not also traced.
                                // A no-copy entry queued after a printing one is still added.
                                removeInQueueNF(documentToPrint);
                            }
                        } else {
                            for (int i = 0; i < info.getQuantite(); i++) {
                                RCRecuPaiementWrapper wrapper = new RCRecuPaiementWrapper(doc.document, doc.reglement);
                                queue.queueWrapper(wrapper);
                            }
                        }
                    }
                } else {
                    // Docs sans impressions prévue.
                    // Problème de NF!
                    DocumentWrapper wrapper = DocumentWrapper.createDocumentWrapper(documentToPrint, LMBImpression.TypeImpressions.impression);
                    queueNF.queueWrapper(wrapper);
                }
                queueMaster.queueWrappers(queue);
            }
            return null;
        }

        /**
         * Compares by reference, so only wrappers holding this exact instance are removed. The
         * iterator's remove avoids a ConcurrentModificationException during the loop.
         */
        private void removeInQueueNF(LMDocument doc){
            Iterator<LMBWrapper> iterator = queueNF.getQueue().iterator();
            while (iterator.hasNext()){
                LMBWrapper next = iterator.next();
                if(next instanceof DocumentWrapper && ((DocumentWrapper) next).getDoc() == doc){
                    iterator.remove();
                }
            }
        }

        @Override
        protected void onPostExecute(Void o) {
            // Both queues are always delivered, even when empty.
            queueBuilderListener.onMasterQueue(queueMaster);
            queueBuilderListener.onNoPrintNF(queueNF);
            if (INSTANCE != null && INSTANCE.docList.isEmpty()) {
                INSTANCE = null;
            }
        }
    }


    /**
     * Only onMasterQueue must be implemented; overriding onNoPrintNF replaces the automatic
     * tracing.
     */
    public interface QueueBuilderListener{
        void onMasterQueue(LMBWrapperQueue queueMaster);

        /**
         * Par défaut les docs sans impression prévue sont tracés automatiquement.
         * <br>
         * <br>
         * <strong>Par défaut,n'implémenter que la méthode onMasterQueue laissera l'appli tracer automatiquement la NF.</strong>
         */
        default void onNoPrintNF(LMBWrapperQueue queueNoPrintNF){
            for (LMBWrapper lmbWrapper : queueNoPrintNF.getQueue()) {
                LMDocument doc = null;
                // A wrapper that is not a DocumentWrapper leaves doc null, which fails the
                // LMBVente test below, so the cast is only reached for a DocumentWrapper.
                if(lmbWrapper instanceof DocumentWrapper){
                    doc = ((DocumentWrapper)lmbWrapper).getDoc();
                }
                // Traces only when the legislation is active, for a sale that is not yet traced
                // and has no print entry.
                if(Legislation.isActive() && doc instanceof LMBVente && !((LMBVente) doc).isTraced() && !LMBImpression.hasEntry(doc)){
                    Context context = CommonsCore.getContext();
                    // One printer-unavailable event is recorded per qualifying wrapper, before
                    // that wrapper is prepared with the application context and traced.
                    Legislation.getInstance().enregistrerJet(NFEvenement.IMPRIMANTE_INDISPO);
                    lmbWrapper.initJsonWrapper(context);
                    ((DocumentWrapper)lmbWrapper).tracerNF(false);
                }
            }
        }
    }
}
