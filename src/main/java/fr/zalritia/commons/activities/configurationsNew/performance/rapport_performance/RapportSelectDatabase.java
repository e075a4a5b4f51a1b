/*
 * Times four capped reads against the database: categories, articles, clients and sales. `start`
 * runs `getElement` in a single `TaskManager` task. Each step counts the table's rows, times a
 * select limited to 1000 rows, writes a console line and a CSV line, and advances progress by a
 * quarter. `onEnd` only finishes, adding an error line when the task fails.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.task.TaskManager;

import java.util.List;

public class RapportSelectDatabase extends RapportPerformance {

    private Context context;

    public RapportSelectDatabase(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // The reads run inside a task, so `start` returns before any timing is done.
        TaskManager task = new TaskManager();
        task.addTask(new SelectDatabase());
        task.setOnProgressListener(new TaskManager.OnProgressListener() {
            @Override
            public void onStartTask(TaskManager.ManagedTask managedTask) {
            }

            @Override
            public void onProgress(int max, int ended) {
            }

            @Override
            public void onEnd(boolean success) {
                // Nothing is appended on success because `getElement` has already written every
                // result line.
                if (success) {
                    onRapportChangeListener.onFinish();
                } else{
                    onRapportChangeListener.onAddLine("Erreur\n");
                    onRapportChangeListener.onFinish();
                }
            }
        });
        task.start();

    }

    @Override
    public String getTitle() {
        return "Récupération de divers éléments en base de donnée";
    }

    @Override
    public String getCsvVide() {
        // Zero-valued placeholder rows for the four reads.
        return  "Temps de recuperation de 0 categories sur 0 (s);0\n" +
                "Temps de recuperation de 0 articles sur 0 (s);0\n" +
                "Temps de recuperation de 0 clients sur 0 (s);0\n" +
                "Temps de recuperation de 0 ventes sur 0 (s);0\n";
    }

    /**
     * The four steps run in a fixed order, and progress reaches 0.25, 0.5, 0.75 and 1 after each
     * one.
     */
    private void getElement() {
        // The row count is taken before `before` is set, so the count query is not part of the
        // timed duration.
        Long nbrCategArt = QueryExecutor.getCountOf("catalogue_categories", "");
        List<LMBCategArticle> categList;
        Long before = System.currentTimeMillis();
        categList = UIFront.getListOf(
                new LMBSimpleSelect(LMBCategArticle.class, 1000, ""));
        Long after = System.currentTimeMillis();

        Long difference_time = after - before;
        // Rounds to one decimal in seconds, e.g. 1234 ms: 1.234 * 10 = 12.34, rounded to 12,
        // giving 1.2 s.
        float time_in_seconde_round = Math.round(difference_time/1000f * 10.0f) / 10.0f;

        onRapportChangeListener.onAddLine("Récupération de " + categList.size() + " categories sur " + nbrCategArt + " en " + time_in_seconde_round + "s\n");
        // The CSV key embeds both counts, so the key text changes with the table size.
        onRapportChangeListener.onAddLineCsv("Recuperation de " + categList.size() + " categories sur " + nbrCategArt + " (s);" + time_in_seconde_round+"\n");

        onRapportChangeListener.onMajProgression(0.25f);

        // Same count, timed select and rounding as the categories step, applied to articles.
        Long nbrArt = QueryExecutor.getCountOf("articles", "");
        List<LMBArticle> artList;
        before = System.currentTimeMillis();
        artList = UIFront.getListOf(
                new LMBSimpleSelect(LMBArticle.class, 1000, ""));
        after = System.currentTimeMillis();

        difference_time = after - before;
        time_in_seconde_round = Math.round(difference_time/1000f * 10.0f) / 10.0f;

        onRapportChangeListener.onAddLine("Récupération de " + artList.size() + " articles sur " + nbrArt + " en " + time_in_seconde_round + "s\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + artList.size() + " articles sur " + nbrArt + " (s);" + time_in_seconde_round+"\n");

        onRapportChangeListener.onMajProgression(0.5f);

        // Same pattern applied to clients.
        Long nbrClient = QueryExecutor.getCountOf("clients", "");
        List<LMBClient> clientList;
        before = System.currentTimeMillis();
        clientList = UIFront.getListOf(
                new LMBSimpleSelect(LMBClient.class, 1000, ""));
        after = System.currentTimeMillis();

        difference_time = after - before;
        time_in_seconde_round = Math.round(difference_time/1000f * 10.0f) / 10.0f;

        onRapportChangeListener.onAddLine("Récupération de " + clientList.size() + " clients sur " + nbrClient + " en " + time_in_seconde_round + "s\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + clientList.size() + " clients sur " + nbrClient + " (s);" + time_in_seconde_round+"\n");

        onRapportChangeListener.onMajProgression(0.75f);

        // Same pattern applied to sales.
        Long nbrVentes = QueryExecutor.getCountOf("ventes", "");
        List<LMBVente> listVentes;
        before = System.currentTimeMillis();
        listVentes = UIFront.getListOf(
                new LMBSimpleSelect(LMBVente.class, 1000, ""));
        after = System.currentTimeMillis();

        difference_time = after - before;
        time_in_seconde_round = Math.round(difference_time/1000f * 10.0f) / 10.0f;

        onRapportChangeListener.onAddLine("Récupération de " + listVentes.size() + " ventes  sur " + nbrVentes + " en " + time_in_seconde_round + "s\n");
        onRapportChangeListener.onAddLineCsv("Recuperation de " + listVentes.size() + " ventes  sur " + nbrVentes + " (s);" + time_in_seconde_round+"\n");

        // Last step, so progress is set to complete here; `onFinish` comes from the task's
        // `onEnd`.
        onRapportChangeListener.onMajProgression(1);

    }

    @Override
    public RapportPerformance setParam(Object... param) {
        // This report takes no parameters, so all arguments are ignored.
        return this;
    }

    /**
     * Wraps `getElement` in a `TaskManager` task, whose success flag decides whether `onEnd` adds
     * an error line.
     */
    private class SelectDatabase extends TaskManager.ManagedTask {
        @Override
        protected void call() {
            getElement();
        }
    }
}
