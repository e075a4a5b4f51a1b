/*
 * Runs the daily NF archiving pass. execute first checks whether the stored last-archive date lies
 * after the given day, or whether the stored version is older than VERSION. In either case it
 * closes and sends the stored last day and a year-to-date terminal closure, wipes the stored
 * archive data and records a new-start event. It then closes each day from the stored date up to,
 * but not including, the given day, tracing monthly totals and closing a year on its last day. The
 * closed periods and years are archived and uploaded, and the folder is purged. Earlier failed
 * uploads and backup files are retried. Generation and upload are callback based; each is wrapped
 * in LockableObject and its outcome is read after start returns, while a nested logger buffers
 * indented messages until the nesting depth returns to zero.
 */
package fr.zalritia.core.nf525;

import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchiveNFManager;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.archive.ArchiveInfoNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalExercice;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalMensuel;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalPeriode;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.LockableObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
 * Holds per-run state that cloturePeriodes and archivePeriodesAndExercices fill and the later
 * steps of execute consume. The collections are only ever added to, so they build up if execute is
 * called again on the same instance.
 */
public class ProcessArchivage {

    /**
     * Archive format version compared with the stored one. A stored value lower than this triggers
     * the version-change reset in checkDateIntegrity, after which execute stores this value.
     */
    public static int VERSION = 1;

    private Date dateDuJour;
    /**
     * Keyed by year. Each non-empty day overwrites its year's entry, so after the loop it holds
     * the last non-empty period of every year crossed. For example, closing 30 Dec 2023 to 1 Jan
     * 2024 with every day non-empty leaves 31 Dec under 2023 and 1 Jan under 2024.
     */
    private Map<Integer, GrandTotalPeriode> lastPeriodesOfExercice = new HashMap<>();
    /**
     * Year closures produced when the loop reaches the last day of a year; each one is archived in
     * archivePeriodesAndExercices.
     */
    private List<GrandTotalExercice> exercices = new ArrayList<>();
    /**
     * Rows inserted for this run's new archives; sauvegardePeriodesAndExercices generates and
     * uploads each of them.
     */
    private List<ArchivesNF> archives = new ArrayList<>();

    public void execute(Date dateDuJour){
        this.dateDuJour = dateDuJour;

        LogArchivage.log("execute " + CommonsCore.getRoverCashVersionWithoutBuildNumber().replaceAll("\\.", "-") + " - Version " + RoverCashVariableInstance.NFLastArchiveInfos.getVersion());
        LogArchivage.inc();

        // Must run before the version is stored below, because it compares the stored version with
        // VERSION to decide on a reset; it may also clear the stored archive info.
        checkDateIntegrity();

        // Stores VERSION whenever it differs, so the next run takes the normal path of
        // checkDateIntegrity as long as the stored date is not after that day.
        if(RoverCashVariableInstance.NFLastArchiveInfos.getVersion() != VERSION){
            LogArchivage.log("", "setVersion : " + VERSION);
            RoverCashVariableInstance.NFLastArchiveInfos.setVersion(VERSION);
        }

        // The order matters. Closing fills lastPeriodesOfExercice and exercices, archiving turns
        // them into rows and records the period IDs, and purging then keeps the files of those
        // IDs. Only after that are the new archives uploaded; the final retry also stores
        // dateDuJour as the last archive date.
        cloturePeriodes();
        archivePeriodesAndExercices();
        purgeArchives();
        sauvegardePeriodesAndExercices();
        retrySendSauvegardes();
        LogArchivage.dec();
    }

    /**
     * Detects the two cases that need a fresh start: the given day is before the stored
     * last-archive date, or the stored version is below VERSION. In both cases it records a jet
     * for the cause and closes and sends the stored last day plus a terminal closure from 1
     * January of that year to that date. It then retries pending uploads, moving any file still
     * unsent to backup, clears the stored data except the backup folder and records the matching
     * new-start jet. Otherwise it returns at once.
     */
    private void checkDateIntegrity(){
        LogArchivage.log("checkDateIntegrity");
        LogArchivage.inc();

        Date lastArchiveDate = RoverCashVariableInstance.NFLastArchiveInfos.getDate();
        // The event and details default to the date case; the version branch replaces both before
        // they are used for the new-start jet.
        NFEvenement evenement = NFEvenement.INCOHERENCE_DATE_NEW_START;
        String details = lastArchiveDate + " - " + dateDuJour;
        if(dateDuJour.before(lastArchiveDate)) { //Date actuelle incohérente
//                Nouveau start
            Legislation.getInstance().enregistrerJet(NFEvenement.INCOHERENCE_DATE, details);
        }else{
            int lastVersionArchive = RoverCashVariableInstance.NFLastArchiveInfos.getVersion();
            // A stored version equal to or newer than VERSION, together with a coherent date,
            // needs no reset.
            if(lastVersionArchive >= VERSION) { //Traitement classique
                LogArchivage.dec();
                return;
            }

//                Création une période pour le passage à la nouvelle version
            evenement = NFEvenement.CHANGEMENT_VERSION_NEW_START;
            // With VERSION at 1 and a stored version of 0, details reads "0 < 1".
            details = lastVersionArchive + " < " + VERSION;
            Legislation.getInstance().enregistrerJet(NFEvenement.CHANGEMENT_VERSION, details);
        }

//            Création de la période du dernier jour (version ou date incohérente)
        Date firstHourDay = DateUtils.getDateAtFirstHourOfDay(lastArchiveDate);
        Date lastSecondDay = DateUtils.getDateAtLastSecondOfDay(lastArchiveDate);
        LogArchivage.log("", "Clôture du dernier jour : " + new DateUtils.MyDate(lastArchiveDate));

        // Closes the whole stored day, from its first hour to its last second, even when the given
        // day is earlier than it.
        GrandTotalPeriode gtPeriode = Legislation.getInstance().cloturePeriode(firstHourDay, lastSecondDay);
        if(gtPeriode != null && !gtPeriode.isEmpty()){
            ArchiveInfoNF archive = Legislation.getInstance().archivePeriode(gtPeriode);
            //Save de ce dernier jour => Si la save ne se fait pas on le conserve pour un Move-File
            if(!generateAndSendSauvegarde(ArchiveNFManager.getInstance().insertRow(archive))){
                LogArchivage.log("", "Erreur lors de la save de la période", Level.ERROR);
                // The zip is kept in the backup folder, which the deletion below spares and the
                // backup pass of retrySendSauvegardes resends.
                FileUtils.moveFileTo(new File(archive.getZipFileName()), ModelNF.NF_PATH_ARCHIVE_BACKUP);
            }
        }else{
            LogArchivage.log("", "La période est vide : Pas d'envoi de la sauvegarde");
        }

//  Archivage de la clôture d'année :
        Date firstDayOfYear = DateUtils.getFirstDayOfYear(lastArchiveDate);
        LogArchivage.log("", "Execute une clôture de terminal et envoi l'archive : " + new DateUtils.MyDate(firstDayOfYear) + " - " + new DateUtils.MyDate(lastArchiveDate));
        // The terminal closure is archived and sent whether or not the last-day period was empty.
        ArchiveInfoNF archive = Legislation.getInstance().archiveClotureTerminal(firstDayOfYear, lastArchiveDate);
        ArchivesNF archiveNF = ArchiveNFManager.getInstance().insertRow(archive);

        //Save de la clôture => Si la save ne se fait pas on le conserve pour un Move-File
        if(!generateAndSendSauvegarde(archiveNF)){
            String filePath = archiveNF.getPath();
            LogArchivage.log("", "Erreur lors de la save de la cloture. Move file '"+filePath+"' to backup.", Level.ERROR);
            FileUtils.moveFileTo(new File(filePath), ModelNF.NF_PATH_ARCHIVE_BACKUP);
        }

//            Retry pour tenter de tout envoyer avant la suppression des données
        retrySendSauvegardes(true);

        LogArchivage.log("", "Suppression des données..");
//            Clear des données
        try{ModelNF.clearSharedPrefs(); }catch(Exception e){ LogArchivage.log("", "Suppression des données 1. Erreur : " + e.getMessage(), e);}
        try{ QueryExecutor.rawQuery("DELETE FROM archives_nf"); }catch(Exception e){ LogArchivage.log("", "Suppression des données 2. Erreur : " + e.getMessage(), e);}
        try{ FileUtils.removeFolderAndContent(ModelNF.NF_LEGISLATION_FOLDER, new String[]{ModelNF.NF_PATH_ARCHIVE_BACKUP}); }catch(Exception e){ LogArchivage.log("", "Suppression des données 3. Erreur : " + e.getMessage(), e);}
        try{ FileUtils.removeFolderAndContent(ModelNF.NF_PATH); }catch(Exception e){ LogArchivage.log("", "Suppression des données 4. Erreur : " + e.getMessage(), e);}
        try{ RoverCashVariableInstance.NFLastArchiveInfos.clear(); }catch(Exception e){ LogArchivage.log("", "Suppression des données 5. Erreur : " + e.getMessage(), e);}
        try{ if (evenement == NFEvenement.INCOHERENCE_DATE_NEW_START){ ModelNF.clearIndex(); } }catch(Exception e){ LogArchivage.log("", "Suppression des données 6. Erreur : " + e.getMessage(), e);}
        LogArchivage.log("", "Données supprimées");

//            Creation du Jet sur le "new start"
        Legislation.getInstance().enregistrerJet(evenement, details);

        LogArchivage.dec();
    }

    /**
     * Closes every day from the stored last-archive date up to the day before dateDuJour, one
     * period per day. It traces a monthly total on the last day of a month and closes the year on
     * the last day of a year. Returns false without closing anything when dateDuJour is before the
     * stored date, and true otherwise.
     */
    private boolean cloturePeriodes(){
        LogArchivage.log("cloturePeriodes");
        LogArchivage.inc();

        Date dateDerniereArchive = RoverCashVariableInstance.NFLastArchiveInfos.getDate();

        if (dateDuJour.before(dateDerniereArchive)) {
            LogArchivage.dec();
            return false;
        }


//        La date de dernière archive est inférieur à la date du jour.
//        Il reste des archives à collecter
        Date date = dateDerniereArchive;
        // The loop starts at the stored date itself. With a stored date of 30 Dec 2023 and
        // dateDuJour of 2 Jan 2024, it closes 30 Dec, 31 Dec and 1 Jan. It stops when date reaches
        // 2 Jan, because day, month and year are then all equal.
        while (checkDate(date, dateDuJour)) { //Boucle sur chaque jour depuis la dernière archive jusqu'a la date du jours
            // The year of the day being closed is the key for lastPeriodesOfExercice and the year
            // passed to the month and year closures.
            int year = DateUtils.getYear(date) ;
            Date debutJour = DateUtils.getDateAtFirstHourOfDay(date);
            Date finJour = DateUtils.getDateAtLastSecondOfDay(date);

            //Création de la grand total période
            LogArchivage.log("", "Création GrandTotalPeriode : " + new DateUtils.MyDate(debutJour) + " - " + new DateUtils.MyDate(finJour));
            GrandTotalPeriode gtPeriode = Legislation.getInstance().cloturePeriode(debutJour, finJour);
            // Null or empty periods are not remembered, so a year with no activity gets no period
            // archive.
            if(gtPeriode != null && !gtPeriode.isEmpty()){
                lastPeriodesOfExercice.put(year, gtPeriode); //Mémorise la période pour l'archive an
            }

            //Si Dernier jour de mois => Création du GrandTotal mensuel
            if(DateUtils.isLastDayOfMonth(date)){
                int month = DateUtils.getMonth(date);
                LogArchivage.log("", "Création GrandTotalMensuel > Month : " +   month + " Year : " + year);
                new GrandTotalMensuel(month , year).tracer();
            }

            //si fin d'année => Clôture de l'exercice
            if (DateUtils.isLastDayOfYear(date)) {
                LogArchivage.log("", "Création GrandTotalExercice > Year : " + year);
                // A null closure is skipped, so no exercise archive is made for that year.
                GrandTotalExercice gte = Legislation.getInstance().clotureExercice(year);
                if (gte != null) {
                    exercices.add(gte);
                }
            }

            //Prochaine jour
            date = DateUtils.addDayToDate(date, 1);
        }

        LogArchivage.dec();
        return true;
    }

    /**
     * Turns the remembered periods and closed years into archive rows. Each non-empty period is
     * archived, inserted in archives_nf and queued in archives. Its row ID is stored against the
     * year of its end date so that purgeArchives keeps its file. Each exercise is archived and
     * queued the same way, without an ID. HashMap values come in no fixed order across years.
     */
    private void archivePeriodesAndExercices(){
        LogArchivage.log("archivePeriodesAndExercices");
        LogArchivage.inc();


        if(lastPeriodesOfExercice.size() > 0 || exercices.size() > 0){
            LogArchivage.log("archivePeriodesAndExercices", "Périodes : "+lastPeriodesOfExercice.size() + " - Exercices : " + exercices.size());
        }

        for (GrandTotalPeriode gtPeriode : lastPeriodesOfExercice.values()) {
            if(!gtPeriode.isEmpty()){
                LogArchivage.log(""   , "Création Archive Période : " + gtPeriode.getArchiveName());
                ArchiveInfoNF infoPeriode = Legislation.getInstance().archivePeriode(gtPeriode);
                ArchivesNF archivePeriode = ArchiveNFManager.getInstance().insertRow(infoPeriode);
                archives.add(archivePeriode);

                // on set l'id de l'archive de la période d'un exercice
                RoverCashVariableInstance.NFLastArchiveInfos.addID(archivePeriode.getId(), DateUtils.getYear(gtPeriode.getDateFin()));
            }else{
                LogArchivage.log("", "La Période " + gtPeriode.getArchiveName() + " est vide");
            }
        }

        for (GrandTotalExercice exercice : exercices) {
            LogArchivage.log("", "Création Archive Exercie : " + exercice.getArchiveName());
            ArchiveInfoNF infoExercice = Legislation.getInstance().archiveExercice(exercice);
            ArchivesNF archiveExercice = ArchiveNFManager.getInstance().insertRow(infoExercice);
            archives.add(archiveExercice);
        }

        LogArchivage.dec();
    }

    /**
     * Deletes each file in the archive folder that archiveMustBeDeleted accepts, then lists the
     * regular files left. A missing folder, or a path that is not a directory, is only logged. The
     * second listing reports what remains after deletion, whether or not each delete succeeded.
     */
    private void purgeArchives(){
        LogArchivage.log("purgeArchives");
        LogArchivage.inc();

        File fichierDossierArchives = new File(ModelNF.NF_PATH_ARCHIVE);
        if(!fichierDossierArchives.exists()){
            LogArchivage.log("", "Folder does not exists");
        }else if(!fichierDossierArchives.isDirectory()){
            LogArchivage.log("", "Folder is not a directory");
        }else{
            File[] files = fichierDossierArchives.listFiles();
            if(files != null && files.length > 0){
                for (File file : files) {
                    if(archiveMustBeDeleted(file)){
                        LogArchivage.log("", "Delete file : " + file.getAbsolutePath());
                        file.delete();
                    }
                }
                File[] remainingFiles = fichierDossierArchives.listFiles();
                if(remainingFiles != null && remainingFiles.length > 0){
                    // Counts only existing regular files, so a folder holding only subfolders logs
                    // neither a remaining list nor the empty-folder message.
                    int count =0;
                    for (File file : remainingFiles) {
                        if(file != null && file.exists() && !file.isDirectory()){
                            count ++;
                        }
                    }
                    if(count > 0){
                        LogArchivage.log("", "Archives restantes dans le dossier : ");
                        for (File file : remainingFiles) {
                            if(file != null && file.exists() && !file.isDirectory()){
                                LogArchivage.log("> " + file.getAbsolutePath());
                            }
                        }
                    }
                }else{
                    LogArchivage.log("", "Plus aucune archive restante dans le dossier");
                }
            }
        }



        LogArchivage.dec();

    }

    /**
     * Generates and uploads each archive queued by archivePeriodesAndExercices. The result of each
     * upload is ignored here, and nothing is moved to backup on failure.
     */
    private void sauvegardePeriodesAndExercices(){
        LogArchivage.log("sauvegardePeriodesAndExercices");
        LogArchivage.inc();

        if(archives.size() > 0){
            LogArchivage.log("", "Archives : " + archives.size());
            for (ArchivesNF archivesNF : archives) {
                generateAndSendSauvegarde(archivesNF);
            }
        }

        LogArchivage.dec();
    }

    /**
     * Retry without moving failed files to backup, the variant used at the end of execute.
     */
    private void retrySendSauvegardes(){
        retrySendSauvegardes(false);
    }
    /**
     * First pass: each archives_nf row with status echec_transfert whose file still exists is
     * resent, keeping the file, while a row whose file is gone is deleted. With moveFileOnFailure
     * true, a failed resend moves the file into backup. Second pass: each file in the backup
     * folder is matched to a row or given a new minimal row, then sent with deletion after
     * success. The folder is deleted once it is empty.
     */
    private void retrySendSauvegardes(boolean moveFileOnFailure){
        // Stores dateDuJour as the last archive date before any sending, so it is recorded even if
        // uploads fail. checkDateIntegrity and cloturePeriodes read this value on the next run.
        RoverCashVariableInstance.NFLastArchiveInfos.setDate(dateDuJour);

        LogArchivage.log("retrySendSauvegardes");
        LogArchivage.inc();

        // The status name is escaped as an SQL string literal before being concatenated into the
        // query.
        List<HashMap<String, Object>> archivesEnEchecTransfert = QueryExecutor.rawSelect("SELECT * FROM archives_nf WHERE statut = " + DatabaseUtils.sqlEscapeString(ArchivesTables.ArchiveStatut.echec_transfert.name()));
        if(archivesEnEchecTransfert.size() > 0){

            LogArchivage.log("", "Archives en echec_transfert : " + archivesEnEchecTransfert.size());
            LogArchivage.inc();

            for (HashMap<String, Object> archiveEnEchec : archivesEnEchecTransfert) {

                ArchivesNF archivesNF = new ArchivesNF(archiveEnEchec);
                LogArchivage.log("", "Archive : " + archivesNF.getPath());
                LogArchivage.inc();

                // The file path comes straight from the row's fichier column.
                File archiveFile = new File(GetterUtil.getString(archiveEnEchec.get("fichier")));

                if(!archiveFile.exists()){
                    LogArchivage.log("", "Le fichier n'existe pas en local > Suppression dans la BDD");
                    QueryExecutor.rawQuery("DELETE FROM archives_nf WHERE id_archive_nf = " + archivesNF.getId());

                }else{
                    boolean success = sendArchive(archivesNF, archiveFile, false);
                    if(!success && moveFileOnFailure) {
                        LogArchivage.log("", "Send archive error. Put '"+archiveFile+"' to backup.", Level.ERROR);
                        FileUtils.moveFileTo(archiveFile, ModelNF.NF_PATH_ARCHIVE_BACKUP);
                    }
                }
                LogArchivage.dec();
            }

            LogArchivage.dec();
        }

//                Tentative de renvoi des archives stockées en backup
        File folderArchiveBackUp = new File(ModelNF.NF_PATH_ARCHIVE_BACKUP);
        // A missing backup folder is skipped without logging.
        if(!folderArchiveBackUp.exists()){
        }else if(!folderArchiveBackUp.isDirectory()){
            LogArchivage.log("", "Backup folder is not a directory");
        }else {
            File[] files = folderArchiveBackUp.listFiles();
            if (files != null && files.length > 0) {
                LogArchivage.log("", "Archives dans le dossier /backup : " + files.length);
                LogArchivage.inc();
                for (File file : files) {
                    if(file != null && file.exists()){
                        LogArchivage.log("", "Try to send backup : " + file.getAbsolutePath());
                        LogArchivage.inc();

//                            Retrouver l'archive en BDD Locale
                        List<HashMap<String, Object>> archivesTrouvees = QueryExecutor.rawSelect("SELECT * FROM archives_nf WHERE fichier LIKE " + DatabaseUtils.sqlEscapeString("%" + file.getName() + "%") + " ORDER BY id_archive_nf DESC");
                        ArchivesNF archiveBdd;
                        if(!archivesTrouvees.isEmpty()){
//                                Normalement il n'y a que 1 archive : on prend la plus récente
                            archiveBdd = new ArchivesNF(archivesTrouvees.get(0)); // Création de la réprésentation de l'archive en base de donnée
                        }else {
                            LogArchivage.log("", "No archive found with that name in the DB > Création");
//                                Ne pouvant pas retrouver l'archive en local on cree une structure bdd minimum => on sait que le fichier existe
                            HashMap<String, Object> bddClean = new HashMap<>(); //Creation de la map conservée
                            bddClean.put("statut", ArchivesTables.ArchiveStatut.echec_transfert);
                            bddClean.put("date", LMBDateFormatters.getFormatterForRequest().format(dateDuJour));
                            bddClean.put("fichier", file.getAbsolutePath());
                            // A name containing "periode" in any letter case gives the periode
                            // type; any other name gets annual.
                            bddClean.put("type", (file.getName().toLowerCase().contains("periode") ? ArchivesNF.ArchiveType.periode : ArchivesNF.ArchiveType.annual)); //On dit que c'est annual au pire
                            bddClean.put("id_archive_nf", -1);

                            //Création en BDD locale
                            archiveBdd = new ArchivesNF(bddClean); // Création de la réprésentation de l'archive en base de donnée
                            ArchiveNFManager.getInstance().insertRow(archiveBdd);
                        }

                        // mustDeleteAfter is true here, so a successful upload asks the manager to
                        // delete the backup file, which lets the folder become empty.
                        boolean success = sendArchive(archiveBdd, file, true);

                        LogArchivage.dec();
                    }

                }
                LogArchivage.dec();
                // The folder is listed again after all sends and deleted only when nothing is left
                // in it.
                if(folderArchiveBackUp.listFiles().length == 0){
                    //Suppression du dossier de backUp
                    LogArchivage.log("", "Delete backup folder because empty");
                    folderArchiveBackUp.delete();
                }

            }else{
                LogArchivage.log("", "Backup folder is empty");
            }
        }


        LogArchivage.dec();

    }

    /**
     * Generates the archive file for a row and uploads it only if generation produced a file.
     * Returns true only when the upload reported success, so a generation error returns false
     * without any upload attempt.
     */
    private boolean generateAndSendSauvegarde(ArchivesNF archivesNF){
        LogArchivage.log("generateAndSendSauvegarde");
        LogArchivage.inc();

        LogArchivage.log("", "Archive : " + archivesNF.getPath());
        LogArchivage.inc();

        boolean success = false;
        AppArchiveManager.GenerateArchiveResult generateArchiveResult = generateArchive(archivesNF);
        if(generateArchiveResult.archiveFile != null){
            success = sendArchive(archivesNF, generateArchiveResult.archiveFile, false);
        }

        LogArchivage.log("", "Success : " + success);

        LogArchivage.dec();
        LogArchivage.dec();
        return success;
    }
    /**
     * Wraps the callback-based generation in LockableObject: run starts the generation, and either
     * callback stores its outcome in result and releases the lock. result is read after start
     * returns, so the method relies on start waiting for the release. On error, archiveFile stays
     * null and error holds the cause.
     */
    private AppArchiveManager.GenerateArchiveResult generateArchive(final ArchivesNF archivesNF){
        LogArchivage.log("generateArchive");
        LogArchivage.inc();

        LogArchivage.log("generateArchive", "Archive : " + archivesNF.getPath());
        final AppArchiveManager.GenerateArchiveResult result = new AppArchiveManager.GenerateArchiveResult();

        LockableObject.start(new LockableObject.ILocked() {

//            Permet d'observer les messages d'avancement de l'archive
            private ArchiveGenerator.ProgressListener progressListener;

            @Override
            public void run(final LockableObject lockTask) {
                ArchiveNFManager.getInstance().generateArchiveFile(archivesNF, new ArchiveGenerator.ArchiveGeneratorListener() {
                    @Override
                    public void onSuccess(File file) {
                        LogArchivage.log("", "onSuccess");
                        result.archiveFile = file;
                        lockTask.release();
                    }

                    @Override
                    public void onArchiveError(UploadArchiveError uploadArchiveError) {
                        LogArchivage.log("", "onArchiveError : " + uploadArchiveError.getDisplayMessage(CommonsCore.getContext()));
                        result.error = uploadArchiveError;
                        lockTask.release();
                    }

                    @Override
                    public ArchiveGenerator.ProgressListener getProgressListener() {
                        // Created on the first request and reused for later requests within this
                        // generation.
                        if(progressListener  == null){
                            progressListener = new ArchiveGenerator.ProgressListener() {
                                @Override
                                public void onProgress(int progress) {
                                    LogArchivage.log("", "onProgress : " + progress);
                                }
                            };
                        }
                        return progressListener;
                    }
                });
            }

        });

        LogArchivage.log("", "Success : " + (result.archiveFile != null));
        LogArchivage.dec();
        return result;
    }
    /**
     * Uploads a file for a row and turns the listener callbacks into a boolean. onSuccess releases
     * with true and either onFail releases with false; that value comes back from start as the
     * result. onStart, onArchiveOk and upload progress only log.
     */
    private boolean sendArchive(final ArchivesNF archivesNF, final File file, final boolean mustDeleteAfter){
        LogArchivage.log("sendArchive");
        LogArchivage.inc();
        LogArchivage.log("sendArchive", "File : " + file.getName());

        Boolean success = (Boolean) LockableObject.start(new LockableObject.ILocked() {

            @Override
            public void run(final LockableObject lockTask) {

                AppArchiveManager.ArchiveSendingListener listener = new AppArchiveManager.ArchiveSendingListener() {
                    @Override
                    public void onStart() {
                        LogArchivage.log("", "onStart");
                    }

                    @Override
                    public void onArchiveOk() {
                        LogArchivage.log("", "onArchiveOk");
                    }

                    @Override
                    public void onProgressUpload(long current, long total) {
                        LogArchivage.log("", "onProgressUpload : " + current + " / " + total);
                    }

                    @Override
                    public void onSuccess() {
                        LogArchivage.log("", "onSuccess");
                        lockTask.release(true);
                    }

                    @Override
                    public void onFail(ArchivesTables archivesTables, String error) {
                        LogArchivage.log("", "onFail : " + error);
                        lockTask.release(false);
                    }

                    @Override
                    public void onFail(ArchivesTables archivesTables, int errorId) {
                        LogArchivage.log("", "onFail2 : " + CommonsCore.getResourceString(errorId));
                        lockTask.release(false);
                    }

                    @Override
                    public boolean mustDeleteAfterSuccess() {
                        // Lets the caller choose whether the manager deletes the file after a
                        // successful upload; only the backup pass of retrySendSauvegardes passes
                        // true.
                        return mustDeleteAfter;
                    }
                };

                ArchiveNFManager.getInstance().sendArchive(archivesNF, file, listener, null);

            }

        });

        LogArchivage.log("", "Success : " + success);
        LogArchivage.dec();
        return success;
    }

    /**
     * Decides whether a file in the archive folder is deleted. Missing paths and directories give
     * false, and names containing "exercice" in any letter case are kept. Every other file is
     * deleted unless its absolute path equals the fichier column of one of the IDs stored by
     * archivePeriodesAndExercices.
     */
    private boolean archiveMustBeDeleted(File file){
        boolean mustBeDeleted = false;
        if(file != null && file.exists() && !file.isDirectory()){
            LogArchivage.log("archiveMustBeDeleted", file.getName());
            LogArchivage.inc();

            if(file.getName().toLowerCase().contains("exercice")){
                LogArchivage.log(         "", "L'archive est un exercice");
            }else{
                mustBeDeleted = true;
                List<Long> lastPeriodeID = RoverCashVariableInstance.NFLastArchiveInfos.getIDs();
                for (long id : lastPeriodeID) {
                    // One query per stored ID; the absolute path must equal the stored fichier
                    // value exactly.
                    String fichier = QueryExecutor.rawSelectValue("SELECT fichier FROM archives_nf WHERE id_archive_nf = " + id);
                    if(file.getAbsolutePath().equals(fichier)){
                        LogArchivage.log("", "Dernière archive de l'année (id = " + id + ")");
                        mustBeDeleted = false;
                    }
                }
            }

            LogArchivage.log("", "Result : " + mustBeDeleted);

            LogArchivage.dec();
        }
        return mustBeDeleted;
    }

    /**
     * True when the day, the month or the year of date1 is lower than that of date2; the fields
     * are compared separately, not as one date. It serves as the loop test in cloturePeriodes,
     * where date starts no later than date2 and advances one day at a time. It therefore turns
     * false once date reaches the calendar day of date2.
     */
    private boolean checkDate(Date date1, Date date2){
        return (DateUtils.getDay(date1) < DateUtils.getDay(date2)
                || DateUtils.getMonth(date1) < DateUtils.getMonth(date2)
                || DateUtils.getYear(date1) < DateUtils.getYear(date2));
    }


    /**
     * Nested logger sharing static state across all steps. inc and dec track the nesting depth,
     * and each message is indented by four spaces per level, printed to standard error and
     * appended to a buffer. When dec brings the depth back to zero, the buffer is written as one
     * info entry and emptied. Every inc needs a matching dec on every path, otherwise the buffer
     * is never flushed or is flushed early.
     */
    private static class LogArchivage{

        /**
         * Static, so the depth and the buffer are shared by every ProcessArchivage instance.
         */
        private static int deep = 0;
        private static String logs = "";

        public static void inc(){
            deep++;
        }

        public static void dec(){
            deep--;
            if(deep == 0){
                Log_Dev.nf.i(LegislationFR.class, "Archivage", logs);
                logs = "";
            }
        }

        /**
         * The overloads default to DEBUG with no exception; passing an exception selects ERROR.
         */
        public static void log(String info){
            log(info, "", Level.DEBUG, null);
        }

        public static void log(String info, String details){
            log(info, details, Level.DEBUG, null);
        }

        public static void log(String info, String details, Exception e){
            log(info, details, Level.ERROR, e);
        }

        public static void log(String info, String details, Level niveau){
            log(info, details, niveau, null);
        }

        /**
         * At depth 2 the prefix is "LOG_ARCHIVAGE " followed by eight spaces. With info "Archive"
         * and details "x.zip", the buffered line ends with "Archive : x.zip". WARN and ERROR
         * messages are also sent at once to the warning or error log, with the exception when one
         * is given. DEBUG reaches only standard error and the buffer.
         */
        public static void log(String info, String details, Level niveau, Exception e){
            String log = "LOG_ARCHIVAGE ";
            for (int i = 0; i < deep; i++) {
                log += "    ";
            }
            if(niveau == Level.WARN){
                Log_Dev.nf.w(LegislationFR.class, log + info, details);
            }
            if(niveau == Level.ERROR){
                if(e != null)       Log_Dev.nf.e(LegislationFR.class, log + info, details, e);
                else                Log_Dev.nf.e(LegislationFR.class, log + info, details);
            }
            // The separator is added only when both parts are non-blank, so a call with empty info
            // yields just the details.
            if(StringUtils.isNotBlank(info)){
                log += info;
                if(StringUtils.isNotBlank(details)){
                    log += " : ";
                }
            }
            if(StringUtils.isNotBlank(details)){
                log += details;
            }

            System.err.println(log);
            logs += log + "\n";
        }
    }


}
