package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;

/**
 * The fiscal archive row (archives_nf), from the start with a standard licence. In its own class: the app keeps
 * its state in static fields, so each class runs one start in a new JVM (the pom's reuseForks).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyArchiveTest {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	/**
	 * The fiscal archive rows (archives_nf) are the daily archiving's (ProcessArchivage, run at the app's start and on
	 * the system's date change); the terminal closure posts its own archive straight to the cloud. The day after a
	 * sale, the date change closes that day: an archive row for its period, and the archive sent to the cloud.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void dateChangeArchivesTheDayOfASale() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		// a day has passed: the sale and the last daily archive are yesterday's
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600_000L);
		ContentValues day = new ContentValues();
		day.put("date_validation", LMBDateFormatters.getFormatterForRequest().format(yesterday));
		QueryExecutor.rawUpdate("ventes", day, null);
		RoverCashVariableInstance.NFLastArchiveInfos.setDate(yesterday);

		app.home.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));

		CloudFixture.waitFor(() -> !CloudFixture.cloud().getNfSaves().getSaves().isEmpty(), "daily archive sent");
		List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT * FROM archives_nf");
		assertEquals(rows.toString(), 1, rows.size());
		assertEquals("periode", String.valueOf(rows.get(0).get("type")));
		assertTrue(rows.toString(), new File(String.valueOf(rows.get(0).get("fichier"))).getName().startsWith("Archive_Exported_"));
	}
}
