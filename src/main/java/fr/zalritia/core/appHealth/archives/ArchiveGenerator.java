/*
 * Produces an archive's zip file off the caller's thread and reports the result through a
 * listener. The static generateArchiveFile starts a KPI timer, hands a runnable to
 * Utils.ThreadUtils.createAndStart, and in it calls the subclass's generateZipFile with the
 * listener's progress listener. A returned file ends the timer and goes to onSuccess; an exception
 * or a null file goes to onArchiveError with ERROR_ZIPPING_DB. Subclasses report progress through
 * onProgress.
 */
package fr.zalritia.core.appHealth.archives;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;

public abstract class ArchiveGenerator<ARCHIVE extends ArchivesTables> {

    /**
     * The listener must not be null, since getProgressListener and the result callbacks are called
     * on it without a check.
     */
    public static <ARCHIVE extends ArchivesTables> void generateArchiveFile(ARCHIVE archive, ArchiveGenerator archiveGenerator, ArchiveGeneratorListener listener) {
        // The KPI timer is created before the work is started, so the measured time includes
        // thread start-up.
        Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.GENERATION_ARCHIVE);

        Utils.ThreadUtils.createAndStart(ArchiveGenerator.class, "generateArchiveFile", new Runnable() {
            @Override
            public void run() {
                // Listener callbacks are invoked from inside this runnable, so they run on the
                // thread executing it rather than the caller's.
                File file = null;
                try {
                    file = archiveGenerator.generateZipFile(archive, listener.getProgressListener());
                } catch (Exception e) {
                    Log_Dev.start.w(ArchiveGenerator.class, "generateArchiveFile.onPostExecute", "La génération de l'archive n'a pas fonctionnée : " + e.getMessage());
                    CrashlyticsUtils.recordException(e);
                    e.printStackTrace();
                }
                if (file != null) {
                    logKpi.end();
                    Log_Dev.start.i(ArchiveGenerator.class, "generateArchiveFile.onPostExecute", "Nouvelle archive générée");
                    listener.onSuccess(file);
                } else {
                    Log_Dev.start.w(ArchiveGenerator.class, "generateArchiveFile.onPostExecute", "La génération de l'archive n'a pas fonctionnée");
                    listener.onArchiveError(UploadArchiveError.ERROR_ZIPPING_DB);
                }
            }
        });

    }

    protected abstract File generateZipFile(ARCHIVE archive, ProgressListener progressListener);

    /**
     * Null-safe helper for subclasses: progress is dropped when no progress listener was supplied.
     */
    protected void onProgress(ProgressListener progressListener, int progressPercent) {
        if (progressListener != null) {
            progressListener.onProgress(progressPercent);
        }
    }

    public interface ProgressListener {

        void onProgress(int progressPercent);

    }

    public interface ArchiveGeneratorListener {

        void onSuccess(File file);

        void onArchiveError(UploadArchiveError errorCodeDb);

        ArchiveGenerator.ProgressListener getProgressListener();

    }

}
