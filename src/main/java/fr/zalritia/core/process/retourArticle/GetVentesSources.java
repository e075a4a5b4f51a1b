/*
 * Collects the source sales for the distinct barcodes referenced by the lines of a return sale.
 * run gathers the barcodes recorded in the return instances of each line whose quantity origin is
 * RETOUR. getNextVenteSource then fetches them one at a time through GetVenteSource, starting each
 * lookup from the previous one's callback, and hands the accumulated list to the listener. The
 * blocking start wraps this in a LockableObject so callers get the list as a return value.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.details.DetailsQte;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.List;

public class GetVentesSources extends Thread {
    /**
     * This list is filled across the callbacks of one run, so each instance serves a single
     * collection.
     */
    private List<LMBVente> ventesSources = new ArrayList<>();

    public interface IGetVentes{
        void onResult(List<LMBVente> ventesSources);
    }

    private LMBVente venteRetour;
    private IGetVentes listener;

    private GetVentesSources(LMBVente venteRetour, IGetVentes listener){
        this.venteRetour = venteRetour;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<LMBDocLineVente> lignesRetour = venteRetour.getDocLinesOrigineRetour();
        if(lignesRetour.isEmpty()){
            this.listener.onResult(ventesSources);
        } else {
            List<String> codeBarreVentesSources = new ArrayList<>();
            // Barcodes keep first-seen order without duplicates: lines pointing at A, B, A give
            // [A, B] and two lookups.
            for (LMBDocLineVente ligneRetour : lignesRetour) {
                DetailsQte detailsQteLine = ligneRetour.getDetailsQte();
                if(detailsQteLine != null && detailsQteLine.getOrigine().equals(DetailsQte.Origine.RETOUR)) {
                    for (DetailsQte.InstanceRetour instanceRetour : detailsQteLine.getRetourList()) {
                        String codeBarreVente = instanceRetour.getCodeBarreVente();
                        if (!codeBarreVentesSources.contains(codeBarreVente)) {
                            codeBarreVentesSources.add(codeBarreVente);
                        }
                    }
                }
            }
            if (codeBarreVentesSources.isEmpty()) {
                this.listener.onResult(ventesSources);
            } else {
                getNextVenteSource(codeBarreVentesSources);
            }
        }
    }

    private void getNextVenteSource(List<String> codeBarres){
        // The barcode list is consumed by remove(0), so an empty list means every barcode has been
        // tried.
        if(codeBarres.isEmpty()){
            this.listener.onResult(ventesSources);
            return;
        }
        GetVenteSource.start(codeBarres.remove(0), new GetVenteSource.IGetVente() {
            @Override
            public void onResult(LMBVente venteSource, LMBVente venteLocale, boolean noLmbVente) {
                // A barcode with no sale found locally or on the server is skipped, and the
                // collection goes on with the next one.
                if (venteSource != null)
                    ventesSources.add(venteSource);
                getNextVenteSource(codeBarres);
            }
        });

    }
    public static List<LMBVente> start(LMBVente venteRetour){
        return (List<LMBVente>) LockableObject.start(new LockableObject.ILocked(){
            @Override
            public void run(LockableObject lockTask) {
                GetVentesSources.start(venteRetour, new IGetVentes() {
                    @Override
                    public void onResult(List<LMBVente> ventesSources) {
                        lockTask.release(ventesSources);
                    }
                });
            }
        });
    }

    public static void start(LMBVente venteRetour, IGetVentes listener){
        new GetVentesSources(venteRetour, listener).start();
    }
}
