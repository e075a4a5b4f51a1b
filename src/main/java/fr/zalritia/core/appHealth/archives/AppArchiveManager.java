/*
 * Tracks archive rows in one database table and drives the latest archive through generation and
 * upload, turning the date of the last successful archive into a health level. checkArchive asks
 * checkArchiveActionToDo for the next step on the newest row and hands it to the subclass's
 * manageAction. generateArchiveFile zips the data through ArchiveGenerator on a worker and stores
 * the file path, and sendArchive runs a SendingProcess that uploads the file through the
 * subclass's uploader. The running flag is shared by generation and sending, so a new generation
 * request is ignored until the cycle ends in a generation error, an upload failure or a successful
 * transfer. Each outcome updates the row, is reported through sendToLmb and is passed to the
 * caller's listener when one is given, and a login error triggers one forced resend.
 */
package fr.zalritia.core.appHealth.archives;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.appHealth.AppHealthComposite;
import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.internal.MSMasks;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AppArchiveManager<ARCHIVE extends ArchivesTables, GENERATOR extends ArchiveGenerator, UPLOADER extends ArchiveUploader> extends AppHealthComposite<AppArchiveManager.ArchiveSendingListener> {

    /**
     * Set by generateArchiveFile and cleared on generation error, in updateError and on a
     * successful transfer, so it spans the whole generate-then-send cycle.
     */
    private boolean running = false;

    /**
     * Permet de définir le nom de la table des archives
     */
    protected abstract String getArchiveTableName();

    /**
     * Permet de définir le nom de la clef primaire de la table des archives
     */
    protected abstract String getArchiveKeyName();

    /**
     * Permet d'instancier une archive.
     * Va réaliser les requétes nécessaires pour récupérées les infos d'archives si nécessaire.
     *
     * @param sendingMode : Mode d'envoi de l'archive
     * @param aatd        : Complèment d'information a stocker
     * @return L'archive instancié mais juste pas inséré dans la base de données
     */
    protected abstract ARCHIVE instanciateArchive(SendingMode sendingMode, ArchiveActionToDo aatd);

    /**
     * Permet d'instancier une archive à partir d'une map de ses données
     *
     * @param map donnée de l'archive
     * @return Une nouvelle archive instancié à partir des données de la map
     */
    protected abstract ARCHIVE instanciateArchiveFromMap(HashMap<String, Object> map);

    /**
     * Permet de vérifier si l'archives nécessite d'être généré et envoyé ou juste envoyé ou déjà envoyé, et de faire l'action nécessaire le cas échéant
     * Pour tous les types d'archives
     */
    protected abstract void manageAction(ArchiveActionToDo aatd);

    /**
     * Called from getHealthState only with a day count of zero or more; a missing ok archive never
     * reaches it.
     */
    protected abstract AppHealthState getAppHealthStateFor(int nbDaysWithoutSave);

    public abstract boolean needToBeCheck();

    protected abstract GENERATOR getArchiveGenerator();

    protected abstract UPLOADER getArchiveUploader();

    protected abstract void sendToLmb(ARCHIVE archive);

    /**
     * Each mode carries a fixed count-down value, 3 for AUTO and 1 for FORCE.
     */
    public enum SendingMode {
        AUTO(3),
        FORCE(1);

        int countDown;

        SendingMode(int countDown) {
            this.countDown = countDown;
        }
    }

    @Override
    public void repair(ArchiveSendingListener element) {

    }

    private void send(ARCHIVE archive, File file, UploaderListener listener) {
        getArchiveUploader().sendFile(archive, file, archive.getUploadType(), listener);
    }

    /**
     * Vérifie si l'application a rencontré des problèmes à l'envoi des archives
     *
     * @return Retourne le niveau d'alerte
     */
    @Override
    public AppHealthState getHealthState() {
        // Looks up the newest ok archive once and passes it on, so the overload below does not
        // query again.
        ARCHIVE lastArchive = getLastArchiveOk();
        return getHealthState(lastArchive);
    }

    public AppHealthState getHealthState(ARCHIVE lastArchive) {
        int nbDayWithoutSave = getNbDaysWithoutSave(lastArchive);
        // A negative count means no ok archive exists, and that case is reported as OK rather than
        // as an alert.
        if (nbDayWithoutSave >= 0) {
            return getAppHealthStateFor(nbDayWithoutSave);
        } else {
            return AppHealthState.OK;
        }
    }

    /**
     * Permet de récursupérer le nombre de jour durant lequel il n'y a pas eu d'archive valide
     *
     * @param archive : derniére archive réussi
     * @return le nombre de jours
     */
    public int getNbDaysWithoutSave(ARCHIVE archive) {
        // A null argument falls back to a lookup of the newest ok archive, so callers may pass
        // null to get the live value.
        if (archive == null) {
            archive = getLastArchiveOk();
        }
        if (archive != null) {
            long diff = new Date().getTime() - archive.getDate().getTime();
            // Integer division truncates to whole days: 36 hours is 129,600,000 ms, and
            // 129,600,000 / 86,400,000 gives 1.
            long nbDaysWithoutSave = diff / (24 * 60 * 60 * 1000);

            return (int) nbDaysWithoutSave;
        }

        // -1 signals that no archive has the ok status yet.
        return -1;
    }

    /**
     * Permet de retourner la dernière insertion d'une archive
     *
     * @return Retourne une archives du type (ArchiveTable)
     */
    public ARCHIVE getLastArchive() {
        // Ordering by the primary key descending with LIMIT 1 picks the row with the highest key,
        // whatever its status.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getArchiveTableName()).append(" ORDER BY ").append(getArchiveKeyName()).append(" DESC LIMIT 1");
        return getArchive(sql.toString());
    }

    public ARCHIVE getLastArchiveOk() {
        // The status literal goes through DatabaseUtils.sqlEscapeString, so it is quoted as an SQL
        // string.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getArchiveTableName()).append(" WHERE statut = ").append(DatabaseUtils.sqlEscapeString(ArchivesTables.ArchiveStatut.ok.name())).append(" ORDER BY ").append(getArchiveKeyName()).append(" DESC LIMIT 1");
        return getArchive(sql.toString());
    }

    /**
     * Permet de retourner la dernière archive possedant le statut "echec_transfert"
     *
     * @return une Archive du type (ArchiveTable) possedant le statut "echec_transfert"
     */
    public ARCHIVE getLastEchecTransfert() {
        // Same query shape as getLastArchiveOk, filtered on the echec_transfert status instead.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getArchiveTableName()).append(" WHERE statut = ").append(DatabaseUtils.sqlEscapeString(ArchivesTables.ArchiveStatut.echec_transfert.name())).append(" ORDER BY ").append(getArchiveKeyName()).append(" DESC LIMIT 1");
        return getArchive(sql.toString());
    }

    /**
     * Builds an archive from the first row only and returns null when the query yields no rows.
     */
    private ARCHIVE getArchive(String sql) {
        ARCHIVE archive = null;
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);
        if (!result.isEmpty()) {
            archive = instanciateArchiveFromMap(result.get(0));
        }
        return archive;
    }

    /**
     * Vérifie la dernière archive et réalise les actions nécessaires
     */
    public void checkArchive() {
        // Only decides the step here; the subclass's manageAction carries it out.
        ArchiveActionToDo aatd = checkArchiveActionToDo();
        manageAction(aatd);
    }

    /**
     * use to create one archive that is pending
     *
     * @return An instance of the inserted row
     */
    public ARCHIVE insertRow() {
        // The convenience overloads all end in insertRow(SendingMode, ArchiveActionToDo), with
        // AUTO and a null action as defaults.
        return insertRow(SendingMode.AUTO);
    }

    /**
     * To create one archive with specific mode (FORCE or AUTO)
     *
     * @param sendingMode The sending mode
     * @return An instance of the inserted row
     */
    public ARCHIVE insertRow(SendingMode sendingMode) {
        return insertRow(sendingMode, null);
    }

    /**
     * In case if we need to link the archive with extra
     *
     * @return An instance of the inserted row
     */
    public ARCHIVE insertRow(ArchiveActionToDo todo) {
        return insertRow(SendingMode.AUTO, todo);
    }

    public ARCHIVE insertRow(SendingMode sendingMode, ArchiveActionToDo todo) {
        ARCHIVE archive = instanciateArchive(sendingMode, todo);
        // The insert uses the archive's own table name and content values, not
        // getArchiveTableName().
        Long archiveID = QueryExecutor.rawInsert(archive.getSqlTable(), archive.getContentValues());
        archive.setId(archiveID);
        // The id is stored on the archive even when negative, so a failed insert is visible to
        // callers through getId rather than an exception.
        if (archiveID < 0) {
            Log_Dev.sauvegarde.e(getClass(), "insertRow", "Echec de l'insertion de la " + getArchiveTableName());
        } else {
            Log_Dev.sauvegarde.i(getClass(), "insertRow", getArchiveTableName() + " " + sendingMode.name() + " programmée, id : " + archiveID);
        }

        return archive;
    }

    /**
     * Generation runs asynchronously; the listener is called later, from the generator's worker,
     * not before this method returns.
     */
    public void generateArchiveFile(ARCHIVE archive, ArchiveGenerator.ArchiveGeneratorListener listener) {
        // A call made while a cycle is running returns without calling the listener at all.
        if (running) {
            return;
        }
        running = true;
        ArchiveGenerator.generateArchiveFile(archive, getArchiveGenerator(), new ArchiveGenerator.ArchiveGeneratorListener() {
            @Override
            public void onSuccess(File file) {
                // The file path and a new date are persisted before the caller is told, so a later
                // sendArchive(archive) can rebuild the File from getPath().
                archive.setPath(file.getPath());
                archive.setDate(new Date());
                archive.update();
                if (listener != null) {
                    listener.onSuccess(file);
                }
            }

            @Override
            public void onArchiveError(UploadArchiveError errorCodeDb) {
                archive.setArchiveError(errorCodeDb);
                // Only the error path clears running here; after a success it stays set until the
                // following send finishes.
                running = false;
                if (listener != null) {
                    listener.onArchiveError(errorCodeDb);
                }
            }

            @Override
            public ArchiveGenerator.ProgressListener getProgressListener() {
                // A null caller listener gives a null progress listener, which
                // ArchiveGenerator.onProgress tolerates.
                return listener != null ? listener.getProgressListener() : null;
            }
        });
    }

    /**
     * These overloads rebuild the File from the stored path, so the archive must have been
     * generated first.
     */
    public void sendArchive(ARCHIVE archive) {
        sendArchive(archive, new File(archive.getPath()), null, null);
    }

    public void sendArchive(ARCHIVE archive, ArchiveSendingListener<ARCHIVE> listener, Runnable onSuccess) {
        sendArchive(archive, new File(archive.getPath()), listener, onSuccess);
    }

    /**
     * Each call creates a fresh SendingProcess holding its own archive, file, listener and success
     * runnable.
     */
    public void sendArchive(ARCHIVE archive, File archiveFile, ArchiveSendingListener<ARCHIVE> listener, Runnable onSuccess) {
        new SendingProcess(archive, archiveFile, listener, onSuccess).execute();
    }

    protected ArchiveActionToDo checkArchiveActionToDo() {
        // When the subclass says no check is needed, no query is run.
        if (!needToBeCheck()) {
            Log_Dev.sauvegarde.w(getClass(), "checkArchiveActionToDo", "Pas besoins de checker les " + getArchiveTableName());
            return new ArchiveActionToDo(Action.NOTHING);
        }
        // Only the newest row by key is inspected; older unsent archives are never considered
        // here.
        List<HashMap<String, Object>> result = QueryExecutor.rawSelect("SELECT * FROM " + getArchiveTableName() + " ORDER BY " + getArchiveKeyName() + " DESC LIMIT 1");
        if (!result.isEmpty()) {
            HashMap<String, Object> map = result.get(0);
            ARCHIVE archive = instanciateArchiveFromMap(map);
            // Any status other than the archive's ok status means the archive still has to be
            // delivered.
            if (archive.getStatus() != archive.getOkStatut()) {
                // The file is still present: only the upload has to be retried
                if (new File(GetterUtil.getString(map.get("fichier"))).exists()) {
                    Log_Dev.sauvegarde.i(AppArchiveManager.class, "checkArchiveActionToDo", "SEND");
                    return new ArchiveActionToDo(Action.SEND, archive);
                }
                Log_Dev.sauvegarde.i(AppArchiveManager.class, "checkArchiveActionToDo", "GENERATE");
                // Without the file on disk, the archive has to be produced again before it can be
                // sent.
                return new ArchiveActionToDo(Action.GENERATE, archive);
            }
            // An ok latest row and an empty table both fall through to NOTHING.
            Log_Dev.sauvegarde.i(getClass(), "checkArchiveActionToDo", "Dernière " + getArchiveTableName() + " trouvé a pour statut OK, id " + GetterUtil.getLong(map, getArchiveKeyName()));
        } else {
            Log_Dev.sauvegarde.w(getClass(), "checkArchiveActionToDo", "Aucune " + getArchiveTableName() + " trouvé");
        }
        return new ArchiveActionToDo(Action.NOTHING);
    }

    /**
     * checkArchiveActionToDo produces only NOTHING, GENERATE and SEND.
     */
    public enum Action {
        NOTHING,
        INSERT_ROW,
        GENERATE,
        SEND
    }

    public interface InfoSup {
        <T extends InfoSup> T getType();
    }

    /**
     * Receives the stages of one send; SendingProcess forwards uploader callbacks to it, and
     * onFail has a text and a message-id variant.
     */
    public interface ArchiveSendingListener<ARCHIVE extends ArchivesTables> {

        void onStart();

        void onArchiveOk();

        void onProgressUpload(long progress, long total);

        void onSuccess();

        void onFail(ARCHIVE archive, String message);
        void onFail(ARCHIVE archive, int messageId);

        /**
         * Forwarded to the uploader through UploaderListener.mustDeleteAfterSuccess; true when not
         * overridden.
         */
        default boolean mustDeleteAfterSuccess() {
            return true;
        }

    }

    /**
     * Plain holder pairing a generated file with the error met while producing it.
     */
    public static class GenerateArchiveResult {
        public File archiveFile;
        public UploadArchiveError error;
    }


    /**
     * Carries the step chosen for an archive together with optional extra info and a zip path.
     */
    public static class ArchiveActionToDo {
        Action action;
        ArchivesTables archive;
        InfoSup infoSup;
        String zipPath;

        public ArchiveActionToDo(Action action) {
            this(action, null);
        }

        public ArchiveActionToDo(Action action, ArchivesTables archive) {
            this(action, archive, null);
        }

        public ArchiveActionToDo(Action action, ArchivesTables archive, InfoSup infoSup) {
            this(action, archive, infoSup, null);
        }

        /**
         * The shorter constructors delegate here, leaving archive, infoSup and zipPath null when
         * not given.
         */
        public ArchiveActionToDo(Action action, ArchivesTables archive, InfoSup infoSup, String zipPath) {
            this.action = action;
            this.archive = archive;
            this.infoSup = infoSup;
            this.zipPath = zipPath;
        }

        public Action getAction() {
            return action;
        }

        public ArchivesTables getArchive() {
            return archive;
        }

        public InfoSup getInfoSup() {
            return infoSup;
        }

        public String getZipPath() {
            return zipPath;
        }
    }

    /**
     * Runs a single upload attempt for one archive and maps every uploader outcome to a row
     * status, a sendToLmb report and listener calls.
     */
    private class SendingProcess {
        private ARCHIVE archive;
        private File archiveFile;
        private ArchiveSendingListener listener;
        private Runnable onSuccess;

        SendingProcess(ARCHIVE archive, File archiveFile, ArchiveSendingListener<ARCHIVE> listener, Runnable onSuccess) {
            this.archive = archive;
            this.archiveFile = archiveFile;
            this.listener = listener;
            this.onSuccess = onSuccess;
        }

        /**
         * The file size is logged before any check, so archiveFile must not be null.
         */
        void execute() {
            Log_Dev.sauvegarde.i(archive.getClass(), "SendingProcess.execute", "Taille de l'archive' = " + InfosDeviceUtils.bytesToHuman(archiveFile.length()));

            // The transfer status is written to the database before the network and file checks,
            // so the row shows an attempt even if those checks fail.
            archive.setArchiveStatut(ArchivesTables.ArchiveStatut.transfert);
            archive.update();

            // Both pre-checks below set echec_transfert and an error, report it, then go through
            // onFail and return without calling the uploader.
            if (!CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
                archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                archive.setArchiveError(UploadArchiveError.INTERNET_NOT_AVAILABLE);
                sendToLmb(archive);
                Log_Dev.sauvegarde.w(SendingProcess.class, "execute", "Pas de connection internet");
                onFail(UploadArchiveError.INTERNET_NOT_AVAILABLE.displayMessage);
                return;
            }

            if (!archiveFile.exists()) {
                archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                archive.setArchiveError(UploadArchiveError.ERROR_FILE_UNEXIST);
                sendToLmb(archive);
                Log_Dev.sauvegarde.e(SendingProcess.class, "execute", "L'archive n'existe pas");
                onFail(UploadArchiveError.ERROR_FILE_UNEXIST.displayMessage);
                return;
            }

            // The KPI timer starts just before the upload and is ended only on a successful
            // transfer.
            Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.ENVOI_ARCHIVE);
            send(archive, archiveFile, new UploaderListener() {
                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onProgressUpload(long progress, long total) {
                    Log_Dev.sauvegarde.d(SendingProcess.class, "execute.onProgressUpload", progress + " / " + total);
                    if (listener != null) {
                        listener.onProgressUpload(progress, total);
                    }
                }

                @Override
                public void onUploadFail(UploadArchiveError error, String message) {
                    Log_Dev.sauvegarde.w(SendingProcess.class, "execute.onUploadFail", message);
                    // When the error code equals 5009401, the error's support message is set to
                    // the sauvegarde_actualiser string resource before it is stored.
                    if (error.getCodeError() == 5009401) {
                        error.setSupportMessage(R.string.sauvegarde_actualiser);
                    }
                    // Upload failures are stored as echec_transfert, which getLastEchecTransfert
                    // later looks up.
                    archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec_transfert);
                    archive.setArchiveError(error);
                    sendToLmb(archive);
                    onFail(message);
                }

                @Override
                public void onTransfertOk() {
                    Log_Dev.sauvegarde.i(SendingProcess.class, "execute.onTransfertOk", "L'archive a été envoyée");
                    logKpi.end();
                    // setOnSuccess marks the archive as succeeded before it is reported through
                    // sendToLmb.
                    archive.setOnSuccess();
                    sendToLmb(archive);

                    // running is cleared before the callbacks, so a callback may start a new
                    // generation.
                    running = false;
                    // The success runnable runs before the listener's onSuccess.
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }

                    if(DebugHolder.AF.isMyTablette()){
                        archive.setArchiveError(UploadArchiveError.ERROR_LOGIN_MDP);
                        onFail("Test");
                    }
                }

                @Override
                public void onError(UploadArchiveError errorCodeBo) {
                    Log_Dev.sauvegarde.w(SendingProcess.class, "execute.onError", errorCodeBo.toString());
                    archive.setArchiveError(errorCodeBo);
                    // An error reported by the uploader's onError is stored as echec, unlike the
                    // echec_transfert used for network, missing-file and upload failures.
                    archive.setArchiveStatut(ArchivesTables.ArchiveStatut.echec);
                    sendToLmb(archive);
                    onFail(errorCodeBo.displayMessage);
                }

                @Override
                public boolean mustDeleteAfterSuccess() {
                    // With no listener, the uploader is told to delete the file after success.
                    return listener != null ? listener.mustDeleteAfterSuccess() : true;
                }
            });
        }

        /**
         * Text-message failure path; besides reporting, it is the only path that retries on a
         * login error.
         */
        private void onFail(String message) {
            updateError();
            // A login error is handled by at most one forced resend: the first one marks the
            // archive forced, and a second login error on a forced archive stops here.
            if (UploadArchiveError.ERROR_LOGIN_MDP.equals(archive.getError())) {
                if (archive.isForce()) {
                    if (listener != null) {
                        // For a Sauvegardes archive, an already-forced login failure is reported
                        // to the listener as a success; other archive types get onFail.
                        if (archive instanceof Sauvegardes) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(archive, message);
                        }
                    }
                    // The exception is created only to log and record the end of the forced
                    // attempt; it is never thrown.
                    Exception end = new Exception("End because already forced !");
                    Log_Dev.sauvegarde.e(archive.getClass(), "onErrorAccount", end);
                    CrashlyticsUtils.recordException(end);
                    return;
                }
                // The original listener is captured so the wrapper below can forward the retry's
                // callbacks to it.
                ArchiveSendingListener oldListener = listener;
                ArchiveSendingListener o = new ArchiveSendingListener() {
                    @Override
                    public void onStart() {
                        Log_Dev.sauvegarde.i(archive.getClass(), "onFail#onFail", "Debut de l'envoi de la sauvegarde forcé");
                        if (oldListener != null) {
                            // The retry's start is reported to the original listener as a start.
                            oldListener.onStart();
                        }
                    }

                    @Override
                    public void onArchiveOk() {
                        if (oldListener != null) {
                            oldListener.onArchiveOk();
                        }
                    }

                    // Progress of the forced retry is not forwarded to the original listener.
                    @Override
                    public void onProgressUpload(long progress, long total) {

                    }

                    @Override
                    public void onSuccess() {
                        Log_Dev.sauvegarde.i(archive.getClass(), "onFail#onFail", "Succès de l'envoi de la sauvegarde forcé");
                        if (oldListener != null) {
                            oldListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(ArchivesTables archive, String message) {
                        Log_Dev.sauvegarde.w(SendingProcess.this.archive.getClass(), "onFail#onFail", "Echec de l'envoi de la sauvegarde forcé");
                        if (oldListener != null) {
                            oldListener.onFail(archive, message);
                        }
                    }

                    @Override
                    public void onFail(ArchivesTables archive, int messageId) {
                        Log_Dev.sauvegarde.w(SendingProcess.this.archive.getClass(), "onFail#onFail", "Echec de l'envoi de la sauvegarde forcé");
                        if (oldListener != null) {
                            oldListener.onFail(archive, messageId);
                        }
                    }

                    @Override
                    public boolean mustDeleteAfterSuccess() {
                        return oldListener != null ? oldListener.mustDeleteAfterSuccess() : true;
                    }

                };

                Log_Dev.sauvegarde.e(archive.getClass(), "onErrorAccount", "start : " + archive.toJSON());
                // setForce must come before the resend so the retry's own login failure takes the
                // already-forced branch.
                archive.setForce();
                // The retry gets no success runnable, so the original onSuccess runnable is not
                // run by a successful retry.
                sendArchive(archive, new File(archive.getPath()), o, null);
            } else {
                // Errors other than a login error are reported once to the listener, with no
                // retry.
                if (listener != null) {
                    listener.onFail(archive, message);
                }
                // ArchivesNF archives never trigger the delayed error message.
                if (!(archive instanceof ArchivesNF)) {
                    sendError();
                }
            }
        }

        /**
         * Message-id failure path: no login retry, and the delayed error message is sent only when
         * there is no listener.
         */
        private void onFail(int errorMessage) {
            updateError();

            if (listener != null) {
                listener.onFail(archive, errorMessage);
            } else {
                sendError();
            }
        }

        /**
         * Persists the archive's current status and error, then clears running, so every failure
         * path ends the cycle.
         */
        private void updateError() {
            archive.update();
            running = false;

            Log_Dev.sauvegarde.w(archive.getClass(), "onFail", archive.toJSON().toString());
        }

        /**
         * Each call schedules a one-shot task on a new Timer, so the message is posted from the
         * timer's thread about 5 seconds later.
         */
        private void sendError() {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The message targets a Handler on the main looper, with MSMasks.ARCHIVE as
                    // its what, -1 for both arguments and the archive as its object.
                    Message msg = Message.obtain(new Handler(Looper.getMainLooper()), MSMasks.ARCHIVE, -1, -1, archive);
                    RoverCashMessageService.getInstance().post(msg);
                }
            };
            timer.schedule(timerTask, 5000);
        }
    }

}
