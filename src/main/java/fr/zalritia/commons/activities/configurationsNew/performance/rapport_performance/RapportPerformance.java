/*
 * Base for the performance reports: each subclass supplies a title, zero-valued CSV rows, optional
 * parameters and `start`, and writes its output through the `OnRapportChangeListener` the caller
 * sets. Subclasses call the listener directly, so it must be set before `start`. `end` is the
 * shared finishing step for reports that measure battery and database changes, and
 * `getSizeDatabaseDisplay` formats the current database size for console lines.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.utils.InfosDeviceUtils;

public abstract class RapportPerformance {

    /**
     * Durations below 120 seconds are shown in seconds, longer ones in minutes.
     */
    static final int NBR_SEC_BEFORE_CHANGE_IN_MIN = 120;

    /**
     * Null until `setOnRapportChangeListener` runs; package-visible so subclasses can call it.
     */
    OnRapportChangeListener onRapportChangeListener;

    public abstract String getTitle();
    /**
     * Rows whose keys match the report's real output, all set to zero.
     */
    public abstract String getCsvVide();

    public abstract void start();

    public abstract RapportPerformance setParam(Object... param);

    public void setOnRapportChangeListener(OnRapportChangeListener onRapportChangeListener) {
        this.onRapportChangeListener = onRapportChangeListener;
    }

    public interface OnRapportChangeListener {
        void onMajProgression(float newProgression);
        void onAddLine(String ligne);
        void onAddLineCsv(String ligne);
        void onChange(String newConsole);
        void onChangeCsv(String newCsv);
        void onFinish();
    }

    /**
     * After a 5000 ms delay on the main looper, reads battery and database size again, appends
     * console and CSV lines, then calls `onFinish`, so callers of `end` must not finish
     * themselves. Example: battery going from 80 to 78 writes -2.
     */
    public void end(Context context, int percentBatterieLevelStart, Long sizeDatabaseStart, String elemDisp) {
        new Handler(Looper.getMainLooper()).postDelayed(
            () -> {

                int percentBatterieLevelEnd = InfosDeviceUtils.getPercentBatterieLevel(context);
                Long sizeDatabaseEnd = LMBDatabase.getSizeDatabase();

                String consoleDisp = "";
                consoleDisp += "Pourcentage de batterie après la création des "+elemDisp+" : "+ percentBatterieLevelEnd +"%\n";
                consoleDisp += "Taille de la base de donnée après la création des "+elemDisp+" : "+getSizeDatabaseDisplay()+"\n";
                onRapportChangeListener.onAddLine(consoleDisp);

                String csv = "";
                csv += "Pourcentage de batterie utilise;"+(percentBatterieLevelEnd-percentBatterieLevelStart)+"\n";

                // If either size reading is null, the database row is left out entirely.
                if (sizeDatabaseEnd != null && sizeDatabaseStart != null) {
                    csv += "Taille de la base de donnee utilisee (Kb);"+(sizeDatabaseEnd-sizeDatabaseStart)+"\n";
                }
                onRapportChangeListener.onAddLineCsv(csv);


                onRapportChangeListener.onFinish();

            }, 5000
        );
    }

    public String getSizeDatabaseDisplay() {
        Long sizeDatabase = LMBDatabase.getSizeDatabase();
        if (sizeDatabase == null) return "?";
        // The size is treated as Kb. Example: 2560 gives 2 and (2560 - 2048) * 10 / 1024 = 5, so
        // "2,5 Mb"; the decimal is truncated, not rounded.
        if (sizeDatabase >= 1024) {
            long taille = sizeDatabase /1024;
            // first decimal digit of the size in Mb
            long decimal = (sizeDatabase - taille * 1024) * 10 / 1024;
            return taille + "," + decimal + " Mb";
        } else {
            return sizeDatabase + " Kb";
        }
    }
}
