/*
 * Runs the backup lifecycle as a singleton over the sauvegardes table. The check decides whether a
 * row must be inserted, and manageAction then inserts the row, generates the zip with
 * SauvegardeGenerator or sends it with the save uploader. Checking requires the save-manager
 * access right with the debug tablet flag off. The send is given a callback that records a
 * SAUVEGARDE legislation event while French legislation is active. A backup is queued to the
 * connector only under an LMB profile.
 */
package fr.zalritia.core.appHealth.archives.backup;

import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveUploader;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.LegislationFR;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;

public class SaveManager extends AppArchiveManager<Sauvegardes, SauvegardeGenerator, ArchiveUploader.SaveUploader> {

	//region Singleton
	private static SaveManager INSTANCE;
	public static SaveManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new SaveManager();
		}
		return INSTANCE;
	}
	private SaveManager(){}
	//endregion

    @Override
    protected String getArchiveTableName() {
        return Sauvegardes.SQL_TABLE;
    }

    @Override
    protected String getArchiveKeyName() {
        return Sauvegardes.PRIMARY;
    }


    @Override
    protected Sauvegardes instanciateArchive(SendingMode mode, ArchiveActionToDo aatd) {
        // AUTO mode gives an automatic backup and any other mode a manual one; new rows start as
        // archivage.
        return new Sauvegardes(ArchivesTables.ArchiveStatut.archivage, mode == SendingMode.AUTO ? Sauvegardes.SaveType.automatic : Sauvegardes.SaveType.manual);
    }

	@Override
	protected SauvegardeGenerator getArchiveGenerator() {
		return new SauvegardeGenerator();
	}

	@Override
	protected ArchiveUploader.SaveUploader getArchiveUploader() {
		return new ArchiveUploader.SaveUploader();
	}

	@Override
	protected Sauvegardes instanciateArchiveFromMap(HashMap<String, Object> params) {
		return new Sauvegardes(params);
	}

	@Override
	protected void sendToLmb(Sauvegardes sauvegarde) {
		// Only LMB profiles get the backup event. Statuses echec and echec_transfert are logged as
		// warnings and all others as info, so a failed backup still leaves a trace before the
		// CREATE event is queued.
		if(ProfileHolder.isActiveProfileLMB()) {
			// on assure un minimum de log en cas d'échec
			if(!sauvegarde.getStatus().equals(ArchivesTables.ArchiveStatut.echec) && !sauvegarde.getStatus().equals(ArchivesTables.ArchiveStatut.echec_transfert)){
				Log_Dev.sauvegarde.i(Sauvegardes.class, "sendToLmb", sauvegarde.getInfosLog());
			} else {
				Log_Dev.sauvegarde.w(Sauvegardes.class, "sendToLmb", sauvegarde.getInfosLog());
			}
			ConnecteurManager.queueIn(sauvegarde, LMBEvent.Type.CREATE);
		}
	}

    @Override
    public ArchiveActionToDo checkArchiveActionToDo() {
		if(!needToBeCheck()){
			return new ArchiveActionToDo(Action.NOTHING);
		}
		// The cutoff is the date at the last hour of today, moved back one day. If no row is dated
		// at or after it, a new row is requested; otherwise the parent check decides.
		Date times = DateUtils.addDayToDate(DateUtils.getDateAtLastHourOfDay(new Date()), -1);
		if (QueryExecutor.rawSelectById("SELECT * FROM " + Sauvegardes.SQL_TABLE + " WHERE DATETIME(date) >= DATETIME('" + LMBDateFormatters.getFormatterForRequest().format(times) + "') LIMIT 1") == null) {
			Log_Dev.sauvegarde.i(SaveManager.class, "checkArchiveActionToDo", "insert row");
			return new ArchiveActionToDo(Action.INSERT_ROW);
		}
		return super.checkArchiveActionToDo();
	}



    @Override
    public void manageAction(AppArchiveManager.ArchiveActionToDo actionToDo) {
        switch (actionToDo.getAction()){
            case INSERT_ROW:
                insertRow();
                break;
            case GENERATE:
                // Given no generator listener, so nothing follows generation here.
                generateArchiveFile((Sauvegardes) actionToDo.getArchive(), null);
                break;
            case SEND:
				// Passed to sendArchive; when run, it records a SAUVEGARDE event, but only while
				// French legislation is active.
				sendArchive((Sauvegardes) actionToDo.getArchive(), null, new Runnable() {
					@Override
					public void run() {
						if(LegislationFR.isActive()){
							Legislation.getInstance().enregistrerJet(NFEvenement.SAUVEGARDE);
						}
					}
				});
                break;
            default:
                break;
        }
    }

    @Override
    protected AppHealthState getAppHealthStateFor(int nbSave) {
        // Both thresholds are strict: up to 3 stays OK, 4 to 10 give MEDIUM, and 11 or more give
        // ALERT.
        if(nbSave > ALERT_HEALTH){
            return AppHealthState.ALERT;
        }
        if(nbSave > MEDIUM_HEALTH){
            return AppHealthState.MEDIUM;
        }
        return AppHealthState.OK;
    }

    @Override
    public boolean needToBeCheck() {
        return ActionAccess.getInstance().manageSaveManager() && !DebugHolder.AF.isMyTablette();
    }

    /**
     * Each callback has an empty body.
     */
    private class SaveSendingListener implements ArchiveSendingListener<Sauvegardes>{

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onProgressUpload(long uploadedBytes, long totalBytes) {

        }

        @Override
        public void onArchiveOk() {

        }

        @Override
        public void onFail(Sauvegardes archive, int failCode) {

        }

        @Override
        public void onFail(Sauvegardes archive, String failCode) {

        }
    }

	private static final int ALERT_HEALTH = 10;
	private static final int MEDIUM_HEALTH = 3;




}
