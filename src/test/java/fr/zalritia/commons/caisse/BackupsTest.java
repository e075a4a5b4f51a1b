package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.CloudSaves;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.SauvegardesFragment;

import fr.zalritia.core.appHealth.AppHealthState;
import fr.zalritia.core.appHealth.archives.AppArchiveManager;
import fr.zalritia.core.appHealth.archives.ArchiveGenerator;
import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.appHealth.archives.UploadArchiveError;
import fr.zalritia.core.appHealth.archives.backup.SaveManager;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.sending.AutoSave24h;
import fr.zalritia.core.sending.LMBDeportedSave;
import fr.zalritia.rovercash.StartDriver;

/**
 * The manual backup made, uploaded to the publisher cloud, listed and restored; the daily backup
 * (AutoSave24h, SaveManager) and the backup health shown on the backups page.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static SaveManager saves() {
		return SaveManager.getInstance();
	}

	private static Sauvegardes okBackup(long daysAgo) {
		Sauvegardes s = new Sauvegardes(ArchivesTables.ArchiveStatut.ok, Sauvegardes.SaveType.automatic);
		s.setDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		s.setId(QueryExecutor.rawInsert(s.getSqlTable(), s.getContentValues()));
		return s;
	}

	/**
	 * A new company has no backup: the daily check asks for one; its zip is made only with the database closed (at the
	 * next start, OpenDatabaseProcess): asked while the database is open, it is refused and the backup stays to be made.
	 */
	@Test
	public void dailyBackupIsRequestedAndNotZippedWhileTheDatabaseIsOpen() {
		CaisseFixture.liteCompany();
		assertEquals(AppArchiveManager.Action.INSERT_ROW, saves().checkArchiveActionToDo().getAction());

		AutoSave24h.startAutoSave();
		Sauvegardes row = saves().getLastArchive();
		assertNotNull(row);
		assertEquals(ArchivesTables.ArchiveStatut.archivage, row.getStatus());
		AppArchiveManager.ArchiveActionToDo todo = saves().checkArchiveActionToDo();
		assertEquals(AppArchiveManager.Action.GENERATE, todo.getAction());

		File zip = CaisseFixture.<File>await(done -> saves().generateArchiveFile((Sauvegardes) todo.getArchive(), new ArchiveGenerator.ArchiveGeneratorListener() {
			@Override
			public void onSuccess(File file) {
				done.accept(file);
			}

			@Override
			public void onArchiveError(UploadArchiveError error) {
				done.accept(null);
			}

			@Override
			public ArchiveGenerator.ProgressListener getProgressListener() {
				return null;
			}
		}));

		assertNull("no zip of an open database", zip);
		assertEquals(AppArchiveManager.Action.GENERATE, saves().checkArchiveActionToDo().getAction());
	}

	/** One automatic backup a day: none is added when today's exists, one is when the last is from yesterday. */
	@Test
	public void automaticBackupOncePerDay() {
		CaisseFixture.liteCompany();
		okBackup(0);
		AutoSave24h.startAutoSave();
		assertEquals(1, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM " + Sauvegardes.SQL_TABLE));

		QueryExecutor.rawQuery("DELETE FROM " + Sauvegardes.SQL_TABLE);
		okBackup(1);
		AutoSave24h.startAutoSave();
		assertEquals(2, QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM " + Sauvegardes.SQL_TABLE));
	}

	/** Backup health: up to 3 days without a good backup is fine, more is a warning, more than 10 an alert. */
	@Test
	public void healthDegradesWithDaysWithoutBackup() {
		CaisseFixture.liteCompany();

		assertEquals(AppHealthState.OK, saves().getHealthState(okBackup(3)));
		assertEquals(AppHealthState.MEDIUM, saves().getHealthState(okBackup(4)));
		assertEquals(AppHealthState.ALERT, saves().getHealthState(okBackup(11)));
	}

	private static int sales() {
		return QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM " + LMBVente.SQL_TABLE);
	}

	/**
	 * From the start, standard licence, after a cheque sale: "Effectuer une sauvegarde" asks for a restart; at the
	 * next start the zip of the closed database is made and uploaded to the cloud, the backups page lists it, and
	 * restoring it (LMBDeportedSave.downloadSave, as the page's restore does; the page shows that button only
	 * without a back-office profile) brings the database back as it was: a sale made since is gone.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void manualBackupIsZippedAtRestartUploadedListedAndRestored() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		app.manualBackupThenRestart();

		CloudFixture.waitFor(() -> QueryExecutor.rawSelectInt("SELECT COUNT(*) FROM sauvegardes WHERE type = 'manual' AND statut = 'ok'") == 1, "backup uploaded");
		CloudSaves.Save kept = CloudFixture.cloud().getSaves().getSaves().get(0);
		assertEquals("manual", kept.type);
		boolean hasDatabase = false;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(kept.zip))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				hasDatabase |= e.getName().endsWith("tmp_bdd.db");
			}
		}
		assertTrue("the zip holds the database", hasDatabase);
		int salesInBackup = sales();
		app.chequeSale();
		assertEquals(salesInBackup + 1, sales());

		ListView list = new SauvegardesFragment(app.home).getView().findViewById(R.id.imported_saves_list);
		CloudFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "backups listed");
		Sauvegardes.LMBSave listed = (Sauvegardes.LMBSave) list.getAdapter().getItem(0);
		assertTrue(listed.isManuelle());
		assertEquals(kept.zip.length, listed.getSize());

		assertTrue(restore(listed));
		assertEquals(salesInBackup, sales());
		// a backup that the cloud no longer holds (answered 404) ends in the failure instead of a wait
		assertFalse(restore(new Sauvegardes.LMBSave(new JSONObject("{\"id_sauvegarde\":999}"))));
	}

	/** Restores the backup through LMBDeportedSave as the backups screen does, and waits for its answer. */
	private static boolean restore(Sauvegardes.LMBSave save) throws Exception {
		Boolean[] restored = {null};
		LMBDeportedSave.downloadSave(save, new LMBDeportedSave.RestoreSaveListener() {
			@Override
			public void onDownloadedEnded() {
			}

			@Override
			public void onDatasRestored(boolean status) {
				restored[0] = status;
			}

			@Override
			public void onFailed() {
				restored[0] = false;
			}
		});
		CloudFixture.waitFor(() -> restored[0] != null, "restore answered");
		return restored[0];
	}
}
