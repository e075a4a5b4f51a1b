/*
 * Manages NF archive rows in the archives_nf table as a singleton, plugging the NF archive,
 * generator and uploader types into the shared archive manager. Rows are inserted either from an
 * ArchiveInfoNF, whose type and zip path they copy, or from an ArchiveActionToDo. Its own check
 * schedules nothing, so work reaches it only through manageAction, where GENERATE chains straight
 * into sendArchive. Checking is enabled while legislation is active and the debug tablet flag is
 * off.
 */
package fr.zalritia.core.appHealth.archives.archiveNF;

import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.ArchiveUploader;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DebugHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.archive.ArchiveInfoNF;

import java.io.File;
import java.util.HashMap;

public class ArchiveNFManager extends AppArchiveManager<ArchivesNF, ArchiveNFGenerator, ArchiveUploader.ArchiveNFUploader> {


	private static ArchiveNFManager INSTANCE;

	/**
	 * Created on the first call and reused afterwards; the private constructor leaves this method
	 * as the only way to get an instance.
	 */
	public static ArchiveNFManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ArchiveNFManager();
		}
		return INSTANCE;
	}

	private ArchiveNFManager() {

	}

	@Override
	protected String getArchiveTableName() {
		return ArchivesNF.SQL_TABLE;
	}

	@Override
	protected String getArchiveKeyName() {
		return ArchivesNF.PRIMARY;
	}

	public ArchivesNF insertRow(ArchiveInfoNF infoNF) {
		ArchivesNF archivesNF = instanciateArchive(infoNF);
		insertRow(archivesNF);
		return archivesNF;
	}

	/**
	 * Writes the id returned by the insert back into the object, so later updates and sends
	 * address the new row.
	 */
	public void insertRow(ArchivesNF archivesNF) {
		long l = QueryExecutor.rawInsert(archivesNF.getSqlTable(), archivesNF.getContentValues());
        archivesNF.setId(l);
	}

	/**
	 * New rows start with status archivage, and the path is read from the info's zip file, so that
	 * file must already be set.
	 */
	protected ArchivesNF instanciateArchive(ArchiveInfoNF infoNF) {
		ArchivesNF.ArchiveType type = infoNF.getType();
		String path = infoNF.getZipFile().getPath();
		return new ArchivesNF(ArchivesTables.ArchiveStatut.archivage, type, path);
	}

	@Override
	protected ArchivesNF instanciateArchive(SendingMode mode, ArchiveActionToDo aatd) {
		ArchivesNF.ArchiveType type = ArchivesNF.ArchiveType.periode;
		if (aatd != null && aatd.getInfoSup() != null) {
			type = (ArchivesNF.ArchiveType) aatd.getInfoSup().getType();
		}
		String zipPath = aatd.getZipPath();
		return new ArchivesNF(ArchivesTables.ArchiveStatut.archivage, type, zipPath);
	}

	@Override
	public ArchivesNF instanciateArchiveFromMap(HashMap<String, Object> statement) {
		return new ArchivesNF(statement);
	}

	@Override
	protected ArchiveNFGenerator getArchiveGenerator() {
		return new ArchiveNFGenerator();
	}

	@Override
	protected ArchiveUploader.ArchiveNFUploader getArchiveUploader() {
		return new ArchiveUploader.ArchiveNFUploader();
	}

    @Override
    public boolean needToBeCheck() {
        return Legislation.isActive() && DebugHolder.AF.isMyTablette() == false;
    }

	@Override
	protected void sendToLmb(ArchivesNF archiveNF) {

	}

	@Override
	protected ArchiveActionToDo checkArchiveActionToDo() {
	    // Always NOTHING, so the periodic check never schedules NF work.
	    return new ArchiveActionToDo(Action.NOTHING);
    }


	@Override
	public void manageAction(ArchiveActionToDo actionToDo) {
        Log_Dev.nf.i(getClass(), "manageAction", actionToDo.getAction().name());
		switch (actionToDo.getAction()){
			case INSERT_ROW:
				insertRow(actionToDo);
				break;
			case GENERATE:
                // Errors are ignored and no progress listener is given; on success the generated
                // file goes to sendArchive for the same archive.
                generateArchiveFile((ArchivesNF) actionToDo.getArchive(), new ArchiveGenerator.ArchiveGeneratorListener(){

					@Override
					public void onArchiveError(UploadArchiveError error) {

					}

					@Override
					public ArchiveGenerator.ProgressListener getProgressListener() {
						return null;
					}

					@Override
					public void onSuccess(File archiveFile) {
						sendArchive((ArchivesNF) actionToDo.getArchive(), archiveFile, null, null);
					}
				});
				break;
			case SEND:
				sendArchive((ArchivesNF) actionToDo.getArchive());
				break;
			default:
				break;
		}
	}

	@Override
	protected AppHealthState getAppHealthStateFor(int nbArchiveError) {
		// Both thresholds are strict: 30 errors stay OK, 31 to 45 give MEDIUM, and 46 or more give
		// ALERT.
		if(nbArchiveError > ALERT_HEALTH){
			return AppHealthState.ALERT;
		}
		if(nbArchiveError > MEDIUM_HEALTH){
			return AppHealthState.MEDIUM;
		}
		return AppHealthState.OK;
	}

	private static final int ALERT_HEALTH = 45;
	private static final int MEDIUM_HEALTH = 30;

}
