/*
 * Wraps active return reasons from ventes_motifs_retour and runs the step where one is picked for
 * a whole sale or for a single sale line. Both process classes do their work in the constructor.
 * With return-reason management switched off, they report -1. With zero or one active reason, they
 * report -1 or that reason's id at once, on the caller's thread. With several, they hand the list
 * and the process object to the listener through askChoixMotif on the main thread. The sale-level
 * process also writes the chosen id into the sale's id_vente_motif_retour and tells the listener
 * whether a different reason was already stored.
 */
package fr.zalritia.core.model.document;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

import org.json.JSONObject;

public class LMBVentesMotifsRetour extends LMBMetaModel {

    public static final String SQL_TABLE = "ventes_motifs_retour";
    public static final String PRIMARY = "id_vente_motif_retour";
    public static final String UUID_LM = "uuid_lm";
    public static final String LIB = "lib";
    public static final String SYSTEME = "systeme";

    public static final String ACTIF = "actif";


    public LMBVentesMotifsRetour(){}

    public LMBVentesMotifsRetour(JSONObject jsonMotifRetour) {
        super(jsonMotifRetour);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[] { PRIMARY, UUID_LM, LIB, SYSTEME, ACTIF};
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    /**
     * Only rows with actif = 1 are returned, and the list size drives the zero, one or many
     * branches of both processes.
     */
    public static List<LMBVentesMotifsRetour> getMotifs(){
        return UIFront.getListOf(LMBVentesMotifsRetour.class, "SELECT * FROM "+SQL_TABLE+" WHERE " + ACTIF + " = 1");
    }

    public static class ChoixMotifProcessDocLine{

        /**
         * The new instance is not kept here; with several reasons it stays reachable only through
         * the process passed to askChoixMotif.
         */
        public static void start(LMBVente vente, LMBDocLineVente docLine, IChoixMotif r){
            new ChoixMotifProcessDocLine(vente, docLine, r);
        }

        public interface IChoixMotif{
            void askChoixMotif(List<LMBVentesMotifsRetour> motifs, ChoixMotifProcessDocLine process);
            void onMotifSelected(long idMotifRetour);
        }

        private LMBVente vente;
        private LMBDocLineVente docLine;
        private IChoixMotif listener;

        private ChoixMotifProcessDocLine(LMBVente vente, LMBDocLineVente docLine, IChoixMotif r){
            this.vente = vente;
            this.docLine = docLine;
            this.listener = r;
            // A single reason is chosen automatically; two or more are posted to the main looper,
            // so askChoixMotif runs on the main thread whatever thread started the process.
            if(RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get()) {
                final List<LMBVentesMotifsRetour> motifs = LMBVentesMotifsRetour.getMotifs();
                if (motifs.size() > 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.askChoixMotif(motifs, ChoixMotifProcessDocLine.this);
                        }
                    });
                } else {
                    // Zero reasons yields -1, the same value as when management is off; unlike
                    // askChoixMotif, this callback runs synchronously on the calling thread.
                    long idMotif = -1;
                    if (!motifs.isEmpty()) {
                        idMotif = motifs.get(0).getKeyValue();
                    }
                    listener.onMotifSelected(idMotif);
                }
            }
            else{
                listener.onMotifSelected(-1);
            }
        }
    }

    /**
     * Selon le paramétrage il est possible d'en choisir un, parmis la liste des motifs.
     */
    public static class ChoixMotifProcessVente{

        /**
         * Same branching as the sale-line process, but an automatic choice goes through
         * onMotifSelected(long), so the sale is updated before the listener is told.
         */
        public static void start(LMBVente vente, IChoixMotif r){
            new ChoixMotifProcessVente(vente, r);
        }

        public interface IChoixMotif{
            void askChoixMotif(List<LMBVentesMotifsRetour> motifs, ChoixMotifProcessVente process);

            /**
             * No-op by default, so a listener can leave it out.
             */
            default void onMotifSelected() {};

            void onAlreadyMotif(ChoixMotifProcessVente process);
        }

        private LMBVente vente;
        private IChoixMotif listener;

        private ChoixMotifProcessVente(LMBVente vente, IChoixMotif r){
            this.vente = vente;
            this.listener = r;
            if(RoverCashVariableInstance.GESTION_MOTIFS_RETOUR.get()) {
                final List<LMBVentesMotifsRetour> motifs = LMBVentesMotifsRetour.getMotifs();
                if (motifs.size() > 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.askChoixMotif(motifs, ChoixMotifProcessVente.this);
                        }
                    });
                } else {
                    long idMotif = -1;
                    if (!motifs.isEmpty()) {
                        idMotif = motifs.get(0).getKeyValue();
                    }
                    onMotifSelected(idMotif);
                }
            }
            else{
                onMotifSelected(-1);
            }
        }

        /**
         * Always stores idMotif on the sale, then chooses how to notify. A non-negative stored id
         * that differs posts onAlreadyMotif on the main thread; anything else calls
         * onMotifSelected() directly. E.g. stored 3 and chosen 5 gives onAlreadyMotif with 5 now
         * stored, while stored -1 or 5 and chosen 5 gives onMotifSelected().
         */
        public void onMotifSelected(long idMotif) {
            long motifCached = vente.getDataAsLong("id_vente_motif_retour");
            // The previous id is overwritten before onAlreadyMotif runs, so the listener cannot
            // read it back from the sale.
            if(motifCached >= 0 && motifCached != idMotif) {
                vente.setData("id_vente_motif_retour", idMotif);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlreadyMotif(ChoixMotifProcessVente.this);
                    }
                });
            }
            else {
                vente.setData("id_vente_motif_retour", idMotif);
                listener.onMotifSelected();
            }
        }

        /**
         * Reaches the listener's onMotifSelected() without reading or writing the sale's stored
         * reason.
         */
        public void onMotifValidated() {
            listener.onMotifSelected();
        }
    }
}
