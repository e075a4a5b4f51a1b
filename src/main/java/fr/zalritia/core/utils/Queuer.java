/*
 * Persists background tasks in two SQLite tables and runs them on one worker thread: queuer_tasks
 * holds one row per task, and queuer_tasks_file holds one row per attempt. queue stores a new task
 * and runs it at once, and a failed attempt that may retry is stored as a new attempt row dated
 * getDelay later. The worker loops while any task row is pending, rebuilds due attempts through
 * Task.createFrom and runs them. Attempt rows use success NULL for pending, -1 in flight, 0 failed
 * and 1 done; task rows use NULL, 1 done and 2 abandoned.
 */
package fr.zalritia.core.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.tpe.utils.Utils.JSONUtils;
import fr.zalritia.tpe.utils.Utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Queuer {

    /**
     * Subclasses need a public no-argument constructor, since createFrom instantiates them by
     * class name, and paramsToJSON and setParams must round-trip the parameters stored as text.
     */
    public static abstract class Task {

        /**
         * id maps to queuer_tasks.id_task and idFile to the current attempt's id_task_file; -1
         * means not stored yet, which queue uses to tell a new task from a retry.
         */
        protected long id = -1;
        private Date dateEnvoi;
        /**
         * start is set only once prepareRequest answers OK, so onEnd adds the request duration
         * only for attempts that actually executed.
         */
        protected Long start;
        protected Long end;
        protected long idFile = -1;

        /**
         * Permet cherche le delay entre chaque taches à effectuer
         * @return délay en millisecondes
         */
        public int getDelay(){
            return 1000 * 60;
        };

        /**
         * Returns null when class_name is blank, the class cannot be instantiated as a Task, or
         * date_envoi does not parse; getNextTasks then skips that row.
         */
        public static Task createFrom(HashMap<String, Object> map) {

            String class_name = (String) map.get("class_name");
            if (StringUtils.isBlank(class_name)) {
                return null;
            }

            Task taskInstance;
            try {
                Class<?> taskClass = Class.forName(class_name);
                taskInstance = (Queuer.Task) taskClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            taskInstance.id = GetterUtil.getLong(map, "id_task");
            taskInstance.idFile = GetterUtil.getLong(map, "id_task_file");

            JSONObject json = JSONUtils.getJSONObject(GetterUtil.getString(map, "params"));
            taskInstance.setParams(json);

            try {
                taskInstance.dateEnvoi = LMBDateFormatters.getFormatterForRequest().parse(GetterUtil.getString(map, "date_envoi"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return taskInstance;
        }

        protected abstract void execute();

        protected abstract void prepareRequest(PrepareRequestListener prepareRequestListener);


        /**
         * Marking the attempt row -1 first takes it out of getNextTasks, which selects only
         * success IS NULL, so the worker does not pick it up again while it is in flight.
         */
        private void run() {
            if(idFile <= 0){
                Log_Dev.general.e(Task.class, "run", "Impossible de lancer la Task avec idFile = " + idFile);
                return ;
            }
            QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = -1 WHERE id_task_file = " + idFile);
            start = null;
            // KO ends through onEnd(false, message), which retries because retry is !success;
            // FATAL calls onEnd with success true, so the task row is set to 1 and nothing is
            // retried.
            prepareRequest(new PrepareRequestListener(){
                @Override
                public void shouldSend(PREPARE_RESULT result) {
                    switch (result) {
                        case OK:
                            Task.this.start = System.currentTimeMillis();
                            Task.this.execute();
                            break;
                        case KO:
                            Task.this.onEnd(false, "shouldSend KO => onDummyClient");
                            break;
                        case FATAL:
                            Task.this.onEnd(true, "shouldSend KO => OnClientNotFound");
                            break;
                    }
                }
            });
        }

        protected final void onEnd(boolean success) {
            onEnd(success, true, null);
        }

        protected final void onEnd(boolean success, String message) {
            onEnd(success, !success, message);
        }

        /**
         * Stores the result on the attempt row (message SQL-escaped, or 'NO_RESPONSE' when null),
         * then settles the task row: success sets it to 1, a retry re-queues this task with
         * dateEnvoi now plus getDelay as a new attempt row since id is already set, and a failure
         * without retry sets it to 2. With the default delay, a failure at time T gives an attempt
         * due at T + 60000 ms.
         */
        protected final void onEnd(boolean success, boolean retry, String message) {
            end = System.currentTimeMillis();

            if (start != null) {
                long duration = end - start;
                message = "Temps de la requete : " + Log_Kpi.getDisplayableDuration(duration) + " Message retour : " + (message != null ? message : "'NO_RESPONSE'");
            }
            QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = " + (success ? 1 : 0) + ", response = " + (message != null ? DatabaseUtils.sqlEscapeString(message) : "'NO_RESPONSE'") + " WHERE id_task_file = " + idFile);
            Log_Dev.client.i(Task.class, "onEnd", "Fin du post ticket, sucess : " + success + " retry : " + retry + " message : " + message);

            if (success) {
                QueryExecutor.rawQuery("UPDATE queuer_tasks SET success = 1 WHERE id_task = " + this.id);
            } else {
                if (retry) {

                    this.dateEnvoi = new Date(System.currentTimeMillis() + getDelay());
                    Queuer.queue(this);
                } else {
                    QueryExecutor.rawQuery("UPDATE queuer_tasks SET success = 2 WHERE id_task = " + this.id);
                }
            }

        }

        public abstract JSONObject paramsToJSON();

        public abstract void setParams(JSONObject json);

    }

    /**
     * Lazily created static singletons; thread is null whenever no worker loop runs, which lets
     * start launch a new one.
     */
    private static QueuerManager manager;
    private static Thread thread;

    /**
     * Only the first call creates the tables, resets in-flight attempts and starts the worker;
     * later calls return at once.
     */
    public static void init() {
        if (manager != null) {
            return;
        }
        manager = new QueuerManager();
        manager.init();
        start();
    }

    /**
     * A task with id below 0 gets a queuer_tasks row with dateEnvoi set to now, then its first
     * attempt row, and run is started on the calling thread; an already stored task only gets a
     * new attempt row for the worker to pick up when due.
     */
    public static void queue(Task task) {
        init();
        Date now = new Date();
        boolean isInsertion = task.id < 0;

        String jsonData = task.paramsToJSON().toString();

        if (isInsertion) {
            ContentValues values = new ContentValues();
            values.put("class_name", task.getClass().getName());
            values.put("date_insertion", LMBDateFormatters.getFormatterForRequest().format(now));
            values.put("params", jsonData);
            task.id = DatabaseMaster.getInstance().insert("queuer_tasks", null, values);
            task.dateEnvoi = now;
        }

        ContentValues values = new ContentValues();
        values.put("id_task", task.id);
        values.put("class_name", task.getClass().getName());
        values.put("date_envoi", LMBDateFormatters.getFormatterForRequest().format(task.dateEnvoi));
        values.put("params", jsonData);
        values.put("response", "");
        long newId = DatabaseMaster.getInstance().insert("queuer_tasks_file", null, values);

        if (isInsertion) {
            task.idFile = newId;
            task.run();
        }

        // Restarts the worker if it stopped because no task was pending, so the new attempt row
        // gets polled.
        start();
    }

    private static void start() {
        if (thread != null) {
            return;
        }
        thread = ThreadUtils.createAndStart(Queuer.class, "start", new Runnable() {
            @Override
            public void run() {
                // Runs each due task in turn, then sleeps for the smallest getDelay among them, or
                // 60000 ms when none is due; for delays of 30000 and 60000 it sleeps 30000. The
                // loop ends once no task row has success NULL, and clearing thread then lets the
                // next queue call start a new worker.
                while (!manager.isEmpty()) {
                    List<Task> nextTasks = manager.getNextTasks();
                    int delay = 1000 * 60;
                    if (!nextTasks.isEmpty()) {
                        delay = Integer.MAX_VALUE;
                        for (Task task : nextTasks) {
                            if(delay > task.getDelay()) delay = task.getDelay();
                            task.run();
                        }
                    }
                    AndroidUtils.sleep(delay);
                }
                thread = null;
            }
        });
    }

    private static class QueuerManager {

        private void init() {

            String tasksTable = "" +
                    "CREATE TABLE IF NOT EXISTS 'queuer_tasks' (" +
                    "'id_task' INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "'class_name' TEXT, " +
                    "'date_insertion' TEXT, " +
                    "'params' TEXT, " +
                    "'success' INTEGER" +
                    ")";

            String taskFilesTable = "" +
                    "CREATE TABLE IF NOT EXISTS 'queuer_tasks_file' (" +
                    "'id_task_file' INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "'id_task' INTEGER, " +
                    "'class_name' TEXT, " +
                    "'date_envoi' TEXT, " +
                    "'params' TEXT, " +
                    "'success' INTEGER" +
                    ")";

            try {
                QueryExecutor.rawQuery(tasksTable);
                QueryExecutor.rawQuery(taskFilesTable);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * A conserver pour premiere utilisation
             * pour passer les ticket en cours à null
             */
            try {
                // Attempts left at -1 were in flight when the process stopped; resetting them to
                // NULL makes the worker run them again.
                QueryExecutor.rawQuery("UPDATE queuer_tasks_file SET success = NULL WHERE success = -1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ensures queuer_tasks_file has a response column: when tableHasColumn finds the
            // quoted name, the table is rebuilt and that column is copied into response; otherwise
            // the column is added if missing.
            try {
                if (QueryExecutor.tableHasColumn("queuer_tasks_file", "‘response’")) {
                    QueryExecutor.rawQuery("ALTER TABLE queuer_tasks_file RENAME TO queuer_tasks_file_old");
                    QueryExecutor.rawQuery("CREATE TABLE queuer_tasks_file \n" +
                            " (  id_task_file INTEGER PRIMARY KEY AUTOINCREMENT,  id_task INTEGER,  class_name TEXT,  date_envoi TEXT,  params TEXT,  success INTEGER,  response TEXT default 'NO_RESPONSE'  )");
                    QueryExecutor.rawQuery("INSERT INTO queuer_tasks_file (id_task_file, id_task, class_name, date_envoi, params, success, response) " +
                            " SELECT id_task_file, id_task, class_name, date_envoi, params, success, ‘response’ from queuer_tasks_file_old");
                    QueryExecutor.rawQuery("DROP TABLE queuer_tasks_file_old");
                } else {
                    if (!QueryExecutor.tableHasColumn("queuer_tasks_file", "response")) {
                        QueryExecutor.rawQuery("ALTER TABLE queuer_tasks_file ADD COLUMN response TEXT default NO_RESPONSE");
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

        }

        /**
         * Selects pending attempts whose date_envoi is earlier than now, both formatted with the
         * same request formatter, and drops rows createFrom cannot rebuild.
         */
        private List<Task> getNextTasks() {
            List<Task> retour = new ArrayList<>();
            String oderedQuery = "SELECT * FROM queuer_tasks_file WHERE success IS NULL AND DATETIME(date_envoi) < DATETIME(" + DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(new Date())) + ")";
            for (HashMap<String, Object> hashMap : QueryExecutor.rawSelect(oderedQuery)) {
                Task t = Task.createFrom(hashMap);
                if (t != null) {
                    retour.add(t);
                }
            }
            return retour;
        }

        /**
         * Counts task rows, not attempt rows; an error while counting reports empty, which stops
         * the worker loop.
         */
        private boolean isEmpty() {
            boolean empty = true;
            try {
                long queuer_tasks = QueryExecutor.getCountOf("queuer_tasks", "success IS NULL");
                empty = queuer_tasks <= 0;
            } catch (Exception e) {

            }
            return empty;
        }

    }

    public interface PrepareRequestListener {
        void shouldSend(PREPARE_RESULT result);
    }

    public enum PREPARE_RESULT {
        OK, KO, FATAL
    }

}
