/*
 * Benchmarks sale creation: `setParam` stores how many sales to make, and `start` records the
 * start time, battery level and database size before running one background task that builds that
 * many sales. Each sale gets a random client, one article picked by a random barcode in quantity
 * ten, and a cash payment of ten times the article's current price. Each sale is then validated
 * and saved. Timing and progress go through the listener inherited from `RapportPerformance`, so
 * `setParam` and `setOnRapportChangeListener` must both be called before `start`. On task success
 * the total duration is reported, and `end` adds battery and database deltas and finishes.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayedIcons.EncaissementIcons;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBDocLineWithCarac;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.OnResultAddDocLine;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

public class RapportCreateVente extends RapportPerformance {

    /**
     * Used to read the battery level, to look up payment icons and resource strings, and to run
     * document validation.
     */
    private Activity activity;
    /**
     * Stays null until `setParam` runs; `generateVentes` compares it with 0, which would throw on
     * a null value, so `setParam` has to come first.
     */
    private Integer nombreVente;
    /**
     * Reference duration in ms. `MakeVentes` resets it to 0, and it is replaced by the first
     * successful sale's time and by any later time more than 1.5 times the current value. Its
     * final value goes into the CSV row read in `onEnd`.
     */
    private long tempRefCreation;
    /**
     * Set at the start of `generateVentes` and read in `onEnd` to compute the total elapsed
     * seconds.
     */
    private Long dateDebut;

    public RapportCreateVente(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        generateVentes();
    }

    @Override
    public String getTitle() {
        // Shows "null" in place of the count if called before `setParam`.
        return "Création de "+nombreVente+" ventes";
    }

    @Override
    public String getCsvVide() {
       // Zero-valued rows with the same keys that `generateVentes` and `end` write once the run
       // has happened.
       return  "Nombre total de ventes;0\n" +
                "Temps de creation maximal d'une vente (ms);0\n" +
                "Temps de creation total des ventes (s);0\n" +
                "Pourcentage de batterie utilise;0\n" +
                "Taille de la base de donnee utilisee (Kb);0\n";
    }

    @Override
    public RapportPerformance setParam(Object... param) {
        // Only an `Integer` first argument is accepted. Anything else falls back to 0 and prints a
        // stack trace instead of throwing, so the run then creates no sales.
        if (param.length > 0 && param[0] instanceof Integer) {
            nombreVente = (Integer) param[0];
        } else {
            nombreVente = 0;
            (new Exception("paramètres incorrect")).printStackTrace();
        }
        return this;
    }

    private void generateVentes() {
        // Taken before the battery and database readings, so the total duration includes that
        // setup.
        dateDebut = System.currentTimeMillis();
        String csv = "";
        csv += "Nombre total de ventes;"+nombreVente+"\n";
        onRapportChangeListener.onChangeCsv(csv);

        // Kept final so the `onEnd` callback can hand the starting values to `end` for the delta
        // rows.
        final int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(activity);
        final Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();

        String consoleDisp = "";
        consoleDisp += "Pourcentage de batterie avant la création des ventes : "+percentBatterieLevelStart+"%\n";
        consoleDisp += "Taille de la base de donnée avant la création des ventes : "+getSizeDatabaseDisplay()+"\n";
        onRapportChangeListener.onAddLine(consoleDisp);

        // A negative count stops here without starting a task. A count of zero still runs the
        // task, whose loop then does nothing.
        if (nombreVente < 0) {
            onRapportChangeListener.onChange("Mettre un nombre de vente positif\n");
            onRapportChangeListener.onFinish();
        } else {
            TaskManager task = new TaskManager();
            task.addTask(new CreateVentesTask(nombreVente));
            task.setOnProgressListener(new TaskManager.OnProgressListener() {
                @Override
                public void onStartTask(TaskManager.ManagedTask managedTask) {
                }

                @Override
                public void onProgress(int max, int ended) {
                }

                @Override
                public void onEnd(boolean success) {
                    if (success) {
                        long end = System.currentTimeMillis();
                        // Integer division truncates, e.g. 119999 ms becomes 119 s.
                        final long difference_time = (end - dateDebut) / 1000;

                        String csv = "";
                        csv += "Temps de creation maximal d'une vente (ms);"+tempRefCreation+"\n";
                        csv += "Temps de creation total des ventes (s);"+difference_time+"\n";
                        onRapportChangeListener.onAddLineCsv(csv);

                        String message;
                        // Under 120 s the message shows seconds; otherwise it shows whole minutes
                        // truncated, e.g. 250 s gives 250 / 60 = 4 minutes.
                        if (difference_time < NBR_SEC_BEFORE_CHANGE_IN_MIN) {
                            message = "La création des " + nombreVente + " ventes a pris " + difference_time + " secondes\n";
                        } else {
                            long temp = difference_time / 60;
                            message = "La création des " + nombreVente + " ventes a pris " + temp + " minutes\n";
                        }

                        onRapportChangeListener.onAddLine(message);
                        // `onFinish` is not called here because `end` calls it after its delay.
                        end(activity, percentBatterieLevelStart, sizeDatabaseStart, "ventes");

                    } else {
                        onRapportChangeListener.onAddLine("Erreur\n");
                        onRapportChangeListener.onFinish();
                    }


                }
            });
            task.start();
        }

    }

    /**
     * Runs on the `TaskManager` thread through `CreateVentesTask`. The cash mode is the first
     * payment mode of the icon group whose label equals the `pay_especes` string; if several
     * groups match, the last one wins.
     */
    private void MakeVentes(Integer nombreVentes) {
        tempRefCreation = 0;
        Random rand = new Random();
        Long nbrArticle = QueryExecutor.getCountOf("articles", "");
        final List<EncaissementIcons> reglementModeList = EncaissementIcons.getEncaissementIcons(activity, new LMBVente(), true);
        ReglementMode reglementMode = null;
        for (EncaissementIcons encaissementIcons : reglementModeList) {
            if (encaissementIcons.getLibGroup().equals(CommonsCore.getResourceString(activity, R.string.pay_especes))) {
                reglementMode = encaissementIcons.getReglementModes().get(0).getReglementMode();
            }
        }
        // With no articles, or no cash mode found, the run reports the reason and finishes before
        // any sale is built.
        if (nbrArticle == 0) {
            onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas d'article \n");
            onRapportChangeListener.onFinish();

        } else if (reglementMode == null) {
            onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas de mode de reglement \n");
            onRapportChangeListener.onFinish();
        } else {
            final ReglementMode reglementModeEspeces = reglementMode;
            for (int i = 0; i < nombreVentes; i++) {
                final Long startTime = System.currentTimeMillis();
                final LMBVente vente = new LMBVente();
                // Gives a value from 0 to `nbrArticle` - 1, e.g. with 50 articles and `nextFloat`
                // 0.37: floor(18.5) = 18. It is used as a `code_barre1` value, not as a row index.
                int randomNum = (int) Math.floor(rand.nextFloat() * nbrArticle);
                // One client is fetched per sale, ordered by `random()`. If none exists, the run
                // finishes and the loop stops.
                List<Client> clients = UIFront.getListOf(new LMBSimpleSelect(LMBClient.class, "", 1, "random()", "", 1));
                if (clients.size() == 0) {
                    onRapportChangeListener.onAddLine("Impossible de créer des ventes : pas de client \n");
                    onRapportChangeListener.onFinish();
                    break;
                } else {
                    vente.setClient(clients.get(0));
                    List<LMBArticle> articles = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, 1, "code_barre1 = " + randomNum));
                    // No article has that barcode, so the first article returned by an unfiltered
                    // select is used instead.
                    if (articles.size() == 0) {
                        articles = UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class, 1, ""));
                    }
                    final LMBArticle currentArticle = articles.get(0);

                    // Copied into a final variable so the callbacks can compute progress, e.g. `i`
                    // = 4 of 10 gives (4 + 1) / 10 = 0.5.
                    final int finalI = i;
                    // The payment below is built only once the line is added, at ten times the
                    // current price to match the quantity of ten.
                    vente.addDocLineStdImpl(currentArticle, BigDecimal.TEN, new OnResultAddDocLine("RapportCreateVente") {
                        @Override
                        public void ADDED(LMBDocLineWithCarac lmbDocLine) {
                            ReglementEspeces reglementEspeces = new ReglementEspeces(reglementModeEspeces,
                                    BigDecimal.TEN.multiply(currentArticle.getCurrentPrice()));
                            Reglements reglements = new Reglements(vente);
                            reglements.addReglement(reglementEspeces);
                            vente.setPayments(reglements);

                            // The sale is validated locally before being handed to
                            // `DocValidationProcess`.
                            vente.validate();

                            // Only a validated document leads to `saveAndSend` and timing; every
                            // other outcome just logs its message.
                            OnDocValidationVenteMaintenance onValidation = new OnDocValidationVenteMaintenance(new OnDocValidationVenteMaintenance.OnValidationListener() {
                                @Override
                                public void onFailed(String error) {
                                    onRapportChangeListener.onAddLine(error);
                                }

                                @Override
                                public void onSuccess() {
                                    vente.saveAndSend(true);
                                    long endTime = System.currentTimeMillis();

                                    Long tempsCreation = endTime - startTime;
                                    // Example: with a reference of 200 ms, a 290 ms sale only
                                    // updates progress, while 310 ms becomes the new reference and
                                    // is logged. The first success always sets the reference
                                    // because it starts at 0.
                                    if (tempRefCreation != 0 && tempsCreation <= tempRefCreation * 1.5) {
                                        onRapportChangeListener.onMajProgression((float) (finalI + 1) / nombreVentes);
                                    } else {
                                        tempRefCreation = tempsCreation;
                                        String message = "Temps de création du vente " + finalI + " : " + tempRefCreation + " millisecondes\n";

                                        onRapportChangeListener.onAddLine(message);
                                        onRapportChangeListener.onMajProgression((float) (finalI + 1) / nombreVentes);
                                    }
                                }
                            });

                            // The outcome arrives through `onValidation`, not through a return
                            // value.
                            new DocValidationProcess(activity, vente, onValidation);
                        }
                    });
                }
            }
        }
    }

    /**
     * Wraps `MakeVentes` in a `TaskManager` task, whose success flag drives `onEnd` in
     * `generateVentes`.
     */
    private class CreateVentesTask extends TaskManager.ManagedTask {

        Integer nombre;

        CreateVentesTask(Integer nombre) {
            this.nombre = nombre;
        }

        @Override
        protected void call() {
            MakeVentes(nombre);
        }
    }

    /**
     * Adapts validation callbacks to the two-method listener. Each override calls `super` first,
     * then maps a validated document to `onSuccess` and the internet, unpaid, overpaid and toast
     * cases to `onFailed` with a message. Being static, it keeps no reference to the enclosing
     * report.
     */
    private static class OnDocValidationVenteMaintenance extends DocValidationProcess.OnDocValidation {

        private OnValidationListener onValidationListener;

        OnDocValidationVenteMaintenance(OnValidationListener onValidationListener) {
            this.onValidationListener = onValidationListener;
        }

        @Override
        public void onDocValidated(LMDocument document) {
            super.onDocValidated(document);
            onValidationListener.onSuccess();
        }

        /* ******************* *
         * Méthodes à overrides *
         * ******************* */

        @Override
        public void askInternetConnection() {
            super.askInternetConnection();
            onValidationListener.onFailed("Pas de connection internet\n");
        }

        @Override
        public void onDocNotPayed() {
            super.onDocNotPayed();
            onValidationListener.onFailed("La vente n'a pas été réglé\n");
        }

        @Override
        public void onDocTropPercu() {
            super.onDocTropPercu();
            onValidationListener.onFailed("La somme des réglement est incorrect\n");
        }

        @Override
        public void onToastErrorToDisplay(String message) {
            super.onToastErrorToDisplay(message);
            onValidationListener.onFailed(message);
        }

        /**
         * Lets the sale loop react to validation without subclassing `OnDocValidation` itself.
         */
        interface OnValidationListener {
            void onSuccess();

            void onFailed(String error);
        }
    }

}
