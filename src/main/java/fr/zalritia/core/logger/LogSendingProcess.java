/*
 * Ships rotated log files to ELK in repeated cycles. When ELK_Datas reports usable settings, start
 * loads the sending parameters and launches a cycle. Otherwise it runs a one-off cleanup of the
 * log folder on a background thread. Each cycle (startProcess) lets fileSelection rename a chosen
 * file to a temp name and, inside the configured begin–end window, sends its content through
 * ElasticHttpRequest.bulk. Outside the window, after a failed selection or after each bulk
 * outcome, restart schedules the next cycle with a Timer. workOnCurrent is set by fileSelection
 * and read in the bulk callbacks; it picks the full delay or SHORT_DELAY.
 */
package fr.zalritia.core.logger;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.httpRequest.ElasticHttpRequest;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;
import fr.zalritia.tpe.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LogSendingProcess {

    /**
     * Lives in the log folder itself; fileSelection gives it priority, so a file left renamed by
     * an earlier cycle (out of window or partly sent) is sent again first.
     */
    private static final String TEMP_LOG_FILE = "temp_log_file_to_send.txt";
    /**
     * Milliseconds: the pause before the next cycle when an older rotated file was sent, so a
     * backlog is drained quickly.
     */
    private static final Long SHORT_DELAY = 2000L;

    private static LogSendingProcess INSTANCE = null;
    private static final String BEGIN = "begin";
    private static final String END = "end";
    private static final String DELAY = "delay";
    /**
     * True when the cycle took the current log file or a leftover temp file; then the next cycle
     * waits the full configured delay.
     */
    private boolean workOnCurrent = false;

    private Timer timer;
    private Thread thread;

    /**
     * Milliseconds, computed in loadConfigs.
     */
    private Long delay;

    private DateTime from;
    private DateTime to;

    /**
     * Set only by start on the available path, so after the cleanup-only path refreshFromVariable
     * can still call start again.
     */
    private boolean isWorking = false;

    public static LogSendingProcess getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LogSendingProcess();
        }
        return INSTANCE;
    }

    public boolean isWorking(){
        return isWorking;
    }

    public void start() {
        if (ELK_Datas.getInstance().isAvailable()) {
            loadConfigs();
            isWorking = true;
        } else {
            thread = Utils.ThreadUtils.createAndStart(getClass(), "start", new Runnable() {
                @Override
                public void run() {
                    freeCleanning();
                }
            });
        }
    }

    /**
     * timer is replaced on each restart, so only the most recently scheduled cycle is cancelled
     * here.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private void loadConfigs() {
        JSONObject params = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOG_SENDING_PARAMS);
        // The delay parameter is taken as minutes: for example 2 gives 2 * 60 * 1000 = 120000 ms
        // for the Timer.
        delay = GetterUtil.getInt(params, DELAY, 2) * 60 * 1000L;
        // Unparsable begin or end strings fall back to 00:00 and 23:23 respectively, through the
        // DateTime constructor.
        from = new DateTime(GetterUtil.getString(params, BEGIN), 0, 0);
        to = new DateTime(GetterUtil.getString(params, END), 23, 23);
        Log_Interne.log.d(LogSendingProcess.class, "loadConfigs", params.toString());
        // The first cycle runs at once; later ones are spaced by restart.
        startProcess();
    }

    /**
     * Runs one cycle on a new thread stored in thread so that stop can interrupt it. Each branch
     * ends in sendFile, whose callbacks call restart, or in restart directly.
     */
    private void startProcess() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                File toSend = fileSelection();
                if(toSend != null && toSend.exists()) {
                    Log_Interne.log.d(LogSendingProcess.class, "startProcess", "----------------2 : le fichier est bien selectionné size = " + InfosDeviceUtils.bytesToHuman(toSend.length()));

                    //On vérifie qu'on est dans le créneau horaire ok
                    Date currentDate = Calendar.getInstance().getTime();
                    // Both bounds are inclusive at minute level. With begin 08:00 and end 18:00,
                    // 12:30 sends, while 07:59 only restarts. The file is already renamed to the
                    // temp name and is picked again next cycle.
                    if (from.isBefore(currentDate) && to.isAfter(currentDate)) {
                        Log_Interne.log.d(LogSendingProcess.class, "startProcess", "----------------3 : send file >>");
                        sendFile(toSend);
                    } else {
                        Log_Interne.log.d(LogSendingProcess.class, "startProcess", "----------------3 : restart >>");
                        restart(delay);
                    }
                }else{
                    Log_Interne.log.d(LogSendingProcess.class, "startProcess", "Erreur pour la selection du fichier");
                    restart(delay);
                }
            }
        };
        thread = Utils.ThreadUtils.createAndStart(getClass(), "startProcess", task);
    }

    /**
     * A new Timer is created for every cycle, and delay is in milliseconds.
     */
    private void restart(final Long delay) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log_Interne.log.d(LogSendingProcess.class, "restart", "Restart du process après " + delay + "s");
                startProcess();
            }
        }, delay);
    }

    /**
     * Sélectionne le fichier de logs à envoyer, renommé en fichier temporaire
     */
    private File fileSelection(){
        File parent = new File(InternalLogger.PARENT_FOLDER);
        File[] logFiles = InternalLogger.getLogFiles(parent);
        File choice;

        //Si qu'un fichier, il s'agit du fichier d'écriture courant, on doit le copier avant de le parser
        if(logFiles == null || logFiles.length == 0) {
            return null;
        }else if(logFiles.length == 1) {
            workOnCurrent = true;
            Log_Interne.log.d(getClass(), "fileSelection", "On s'apprete à copier le fichier d'écriture courant");
            // Holding InternalLogger.lock ensures no trace is being appended to the file while it
            // is renamed away.
            synchronized (InternalLogger.lock) {
                Log_Interne.log.d(LogSendingProcess.class, "fileSelection", "----------------1 : dans synch");
                Log_Interne.log.d(LogSendingProcess.class, "fileSelection", "----------------1 : after wait");
                //on renomme le fichier log en fichier temporaire
                File newDest = new File(new File(InternalLogger.PARENT_FOLDER), LogSendingProcess.TEMP_LOG_FILE);
                choice = logFiles[0];
                choice.renameTo(newDest);
                // File.delete only removes an empty directory; in this case the cycle is skipped
                // and retried after the delay.
                if(newDest.isDirectory()) {
                    newDest.delete();
                    return null;
                }
                choice = newDest;
            }

        }else {//On cherche le fichier le plus ancien
            // Index 0 is the starting candidate without the name check. Any later entry named
            // TEMP_LOG_FILE ends the scan and wins at once; otherwise the entry with the lowest
            // lastModified is kept.
            choice = logFiles[0];
            workOnCurrent = false;
            for (int i = 1; i < logFiles.length; i++) {
                if (!logFiles[i].getName().matches(LogSendingProcess.TEMP_LOG_FILE)) {
                    if(logFiles[i].lastModified() < choice.lastModified())
                        choice = logFiles[i];
                }else{
                    choice = logFiles[i];
                    if(choice.isDirectory()) {
                        choice.delete();
                        return null;
                    }
                    workOnCurrent = true;
                    break;
                }
            }
            Log_Interne.log.d(LogSendingProcess.class, "fileSelection", "Selection du fichier: " + choice.getPath());
            // Every selected file ends up under the same temp name, so sendFile and the retry
            // logic deal with one path.
            File newDest = new File(new File(InternalLogger.PARENT_FOLDER), LogSendingProcess.TEMP_LOG_FILE);
            choice.renameTo(newDest);
            if(newDest.isDirectory()) {
                newDest.delete();
                return null;
            }
            choice = newDest;
        }

        return choice;
    }

    /**
     * On récupère la seléction et on extrait les données
     */
    private void sendFile(final File file){

        // The whole file is loaded into memory for a single bulk request.
        final String content = convertFileToString(file);

        if(content != null) {
            Log_Interne.log.d(LogSendingProcess.class, "startProcess", "----------------4 : select du content OK: prepare for bulk");
            ElasticHttpRequest.bulk(content, new ElasticHttpRequest.BulkListener() {
                @Override
                public void done(boolean withAllLog) {
                    Log_Interne.log.d(LogSendingProcess.class, "sendFile.done", "Envoie " + withAllLog);
                    // Full success deletes the file. On partial success the temp file stays and is
                    // picked first in the next cycle; both branches use the same pause.
                    if(withAllLog) {
                        file.delete();
                        restart(workOnCurrent ? delay : SHORT_DELAY);
                    }else {
                        restart(workOnCurrent ? delay : SHORT_DELAY);
                    }
                }

                @Override
                public void doneWithError() {
                    // The failed file is moved into LOG_INTERNE_FILE_STORAGE under a timestamped
                    // LOG_SOME_ECHEC_ name, and the delete afterwards removes the source if the
                    // move left it in place.
                    Log_Dev.process.d(LogSendingProcess.class, "sendFile.doneWithError", "Certains logs n'ont aps pu être envoyé à ELK, on envoit le fichier dans la prochaine sauvegarde");
                    Date now = Calendar.getInstance().getTime();
                    String time = LMBDateFormatters.getFullDateForFileNameFormatter().format(now);
                    FileUtils.moveFileTo(file.getAbsolutePath(), Log_Interne.LOG_INTERNE_FILE_STORAGE + "/LOG_SOME_ECHEC_" + time + ".txt");
                    file.delete();
                    restart(workOnCurrent ? delay: SHORT_DELAY);
                }

                @Override
                public void illegalFormat() {
                    // Same handling as doneWithError, but the copy kept is named with the
                    // LOG_ECHEC_ prefix.
                    Log_Dev.process.d(LogSendingProcess.class, "sendFile.illegalFormat", "Echec de l'envoi des logs, on envoit les logs dans la sauvegarde");
                    Date now = Calendar.getInstance().getTime();
                    String time = LMBDateFormatters.getFullDateForFileNameFormatter().format(now);
                    FileUtils.moveFileTo(file.getAbsolutePath(), Log_Interne.LOG_INTERNE_FILE_STORAGE + "/LOG_ECHEC_" + time + ".txt");
                    file.delete();
                    restart(workOnCurrent ? delay : SHORT_DELAY);
                }
            });
        }else{
            // An unreadable file is dropped, and the next cycle follows after SHORT_DELAY whatever
            // workOnCurrent is.
            file.delete();
            Log_Interne.log.d(LogSendingProcess.class, "sendFile", "----------------4 : le content est null, on restart");
            restart(SHORT_DELAY);
        }

    }

    /**
     * Rebuilds the content line by line with "\n", so every line, the last included, ends in a
     * newline, which the bulk format expects. Returns null on failure.
     */
    private String convertFileToString(File file){
        String content = null;
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            content = stringBuilder.toString();
        }catch (IOException | OutOfMemoryError e){
            System.gc();
            e.printStackTrace();
            Log_Dev.process.e(LogSendingProcess.class, "sendFile", e);
        }
        return content;
    }

    /**
     * Compression et suppression des dossiers obsolètes
     */
    private void freeCleanning(){
        // Only entries whose names parse as a date are handled. DateFormat.parse(String) ignores
        // trailing text, so "X.zip" parses like "X", and other names such as log.txt are skipped
        // through the ParseException catch.
        Date tomorrow = Calendar.getInstance().getTime();
        File parent = new File(InternalLogger.PARENT_FOLDER);
        File[] childs = parent.listFiles();
        if(childs == null)
            return;

        for(File child : childs){
            try {
                Date dateFile = LMBDateFormatters.getSimpleDateForFileNameFormatter().parse(child.getName());
               // Counts the days from the date in the name to the current time, held in the
               // variable named tomorrow.
               int nbrDays = DateUtils.daysBetweenDates(dateFile, tomorrow);
                if (child.getName().endsWith(".zip")) {

                    // Archives more than 30 days old are removed.
                    if (nbrDays > 30) {
                        try {
                            Log_Interne.log.d(LogSendingProcess.class, "clearOlderFiles", "On supprime le dossier " + child.getName());
                            FileUtils.removeFolderAndContent(child.getAbsolutePath());
                        }catch (Exception e) {
                            Log_Interne.log.d(LogSendingProcess.class, "clearOlderFiles", e.getMessage());
                        }
                    }
                } else{
                    // Date-named entries at least one day old are zipped next to themselves as
                    // name.zip and the original is removed. The zip is then handled by the branch
                    // above in later runs.
                    if(nbrDays >= 1) {//compression
                        Log_Interne.log.d(LogSendingProcess.class, "clearOlderFiles", "On compresse le dossier " + child.getName());
                        FileUtils.zipFolderAndContent(child.getAbsolutePath(), child.getAbsolutePath() + ".zip");
                        FileUtils.removeFolderAndContent(child.getPath());
                    }
                }
            }catch (ParseException e){
            }
        }
    }

    /**
     * Hour and minute of day only. The date part is ignored, so the window repeats every day.
     */
    static class DateTime{

        int hour, minutes;

        /**
         * Expects "H:mm"-style text: "8:30" gives 8 and 30. For "8", reading split[1] throws, and
         * both fields are reset to the defaults, including the hour already read.
         */
        DateTime(String time, int default_hours, int default_minutes) {
            String[] split = time.split(":");
            try{
                hour = GetterUtil.getInt(split[0]);
                minutes = GetterUtil.getInt(split[1]);
            }catch (Exception e){
                hour = default_hours;
                minutes = default_minutes;
            }
        }

        /**
         * True when this time is at or before the date's time, e.g. 08:00 against 08:00.
         */
        boolean isBefore(Date date) {
            int other_hour = date.getHours();
            int other_minute = date.getMinutes();
            return (hour < other_hour) || ((hour == other_hour) && (minutes <= other_minute));
        }


        /**
         * True when this time is at or after the date's time, so the end minute itself is still
         * inside the window.
         */
        boolean isAfter(Date date) {
            int other_hour = date.getHours();
            int other_minute = date.getMinutes();
            return (hour > other_hour) || ((hour == other_hour) && (minutes >= other_minute));
        }
    }



}
