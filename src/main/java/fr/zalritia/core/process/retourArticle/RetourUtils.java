/*
 * Runs asynchronous checks over the sales behind a return, one sale at a time, and wraps each run
 * in a LockableObject so the static method hands back one result. isVenteRetourHorsDelai fetches
 * the source sales and tests them in turn until one is past the return deadline.
 * getControlesExternesFailed runs the external control on each given sale and collects the ones
 * that did not succeed. Both walk the list by removing its head and recursing from the callback,
 * so a check starts only after the previous one has reported.
 */
package fr.zalritia.core.process.retourArticle;

import android.util.Pair;

import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.tpe.utils.LockableObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RetourUtils {

    public static final String MODE_DEGRADE = "mode_degrade";

    /**
     * Gives (true, sale date) for the first source sale found to be past the return deadline. It
     * gives (false, null) when no sale is, including when there are no source sales.
     */
    public static Pair<Boolean, Date> isVenteRetourHorsDelai(LMBVente venteRetour) {
        return (Pair<Boolean, Date>) LockableObject.start(new LockableObject.ILocked() {
            private LockableObject lockTask;

            @Override
            public void run(LockableObject lockableTask) {
                this.lockTask = lockableTask;
                GetVentesSources.start(venteRetour, ventesSources -> checkNextVenteSource(ventesSources));
            }

            private void checkNextVenteSource(List<LMBVente> ventesSources) {
                // The empty list is the stop case: it is reached either with no sources or after
                // every source has passed the deadline check.
                if(ventesSources.isEmpty()) lockTask.release(new Pair<>(false, null));
                else {
                    CheckDelaiRetour.start(ventesSources.remove(0), new CheckDelaiRetour.ICheckDelaiRetour() {
                        @Override
                        public void onSuccess(boolean hortsDelai, Date dateVente) {
                            if(hortsDelai){
                                lockTask.release(new Pair<>(true, dateVente));
                            }else{
                                checkNextVenteSource(ventesSources);
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * The given ventesSources list is consumed: each head is removed as it is checked, so the list
     * is empty once the result is released. Progress messages from every control are forwarded to
     * onProgress.
     */
    public static List<ControleExterne.ResultControleExterne> getControlesExternesFailed(LMDocument currentDocument, List<LMBVente> ventesSources, ControleExterne.IControlProgress onProgress) {
        return (List<ControleExterne.ResultControleExterne>) LockableObject.start(new LockableObject.ILocked() {
            private LockableObject lockableTask;
            private List<ControleExterne.ResultControleExterne> results = new ArrayList<>();

            @Override
            public void run(LockableObject lockableTask) {
                this.lockableTask = lockableTask;
                checkNextVente(ventesSources);
            }

            private void checkNextVente(List<LMBVente> ventesSources) {
                if(ventesSources.isEmpty()) lockableTask.release(results);
                else{
                    ControleExterne.start(currentDocument, ventesSources.remove(0),
                            new ControleExterne.IControleExterne() {

                                @Override
                                public void progress(String realmsg) {
                                    onProgress.onProgress(realmsg);
                                }

                                @Override
                                public void onResult(ControleExterne.ResultControleExterne result) {
                                    // Only failures are kept. With three sales where the second
                                    // fails, the result holds just that one entry.
                                    if(!result.success) results.add(result);
                                    checkNextVente(ventesSources);
                                }
                            });
                }
            }

        });
    }


}
