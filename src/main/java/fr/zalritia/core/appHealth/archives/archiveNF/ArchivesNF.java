/*
 * Models one NF archive row in archives_nf, typed by ArchiveType. Its zip is the file at its
 * stored path, and every NF archive uploads as type "global".
 */
package fr.zalritia.core.appHealth.archives.archiveNF;

import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchivesTables;

import java.io.File;
import java.util.HashMap;

public class ArchivesNF extends ArchivesTables<ArchivesNF.ArchiveType>{

	public static final String SQL_TABLE = "archives_nf";
	public static final String PRIMARY = "id_archive_nf";

	public enum ArchiveType implements AppArchiveManager.InfoSup {
		periode, annual;


		/**
		 * Any failure of valueOf, a null name included, falls back to periode: get("annual") gives
		 * annual, get("monthly") gives periode.
		 */
		public static ArchiveType get(String value){
			try{
				return ArchiveType.valueOf(value);
			} catch (Exception e) {
				return periode;
			}
		}
		@Override
		public ArchiveType getType() {
			return this;
		}
	}

	public ArchivesNF(HashMap<String, Object> stmt) {
		super(stmt);
	}

	public ArchivesNF(ArchiveStatut status, ArchiveType type, String zipPath) {
		super(status, type, zipPath);
	}

	/**
	 * Creates nothing on disk; it only wraps the stored path.
	 */
	public final File generateZipFile(){
		return new File(getPath());
	}

	@Override
	public String getSqlTable() {
		return SQL_TABLE;
	}

	@Override
	public String getKeyName() {
		return PRIMARY;
	}

	@Override
	public String getUploadType() {
		return "global";
	}

	@Override
	public ArchiveType getTypeValueOf(String ArchiveTypeName) {
		return ArchiveType.get(ArchiveTypeName);
	}

	@Override
	public ArchiveStatut getOkStatut() {
		return ArchiveStatut.ok;
	}

    @Override
    public AppArchiveManager getArchiveManager() {
        return ArchiveNFManager.getInstance();
    }
}
