package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.backoffice.CloudSaves;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.SauvegardesFragment;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.rovercash.StartDriver;

/**
 * The terminal closure (Config > Sauvegardes > Clôture, GestionClotureTerminalPopup) needs a licence above
 * starter and a back-office (LMB) profile (RoverCashLicense.Cas.CLOTURE). In the free tier it is refused: the backups
 * page does not offer it. With a standard licence it asks for today's backup in the publisher cloud, then runs its
 * steps: connection, sales summary printed, messages sent, fiscal archive made and sent, application data reset.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalClosureTest {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	@Test
	public void closureIsNotOfferedInTheFreeTier() {
		CaisseFixture.liteCompany();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		View page = new SauvegardesFragment(activity).getView();

		assertFalse(RoverCashLicense.getInstance().hasToHandle(RoverCashLicense.Cas.CLOTURE));
		assertEquals(View.GONE, page.findViewById(R.id.block_config_cloture_caisse).getVisibility());
	}

	/**
	 * From the start, standard licence, a receipt printer, a cheque sale and today's manual backup in the cloud: the
	 * closure is confirmed and runs all its steps: the sales summary is printed, the fiscal archive (ArchiveNF record
	 * and DOC.txt written, the zip of the NF files) is sent to the cloud, and the application data is cleared.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void closureRunsAllItsStepsAfterAChequeSale() throws Exception {
		CloudFixture app = CloudFixture.start();
		LMBAbstractPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM_T20 192.168.1.50", "192.168.1.50", "");
		printer.save(false);
		printer.setFavori(null);
		app.chequeSale();
		app.manualBackupThenRestart();
		CloudFixture.waitFor(() -> !CloudFixture.cloud().getSaves().getSaves().isEmpty(), "today's backup in the cloud");

		View page = new SauvegardesFragment(app.home).getView();
		StartDriver.settle(1000);
		page.findViewById(R.id.block_cloture_txt_btn).performClick();
		String confirmation = app.home.getString(R.string.cloture_terminal_confirmation);
		CloudFixture.waitFor(() -> CloudFixture.dialogWith(R.id.yes_button, confirmation) != null, "closure confirmation");
		CloudFixture.yes(confirmation);
		ActivityManager am = (ActivityManager) app.home.getSystemService(Context.ACTIVITY_SERVICE);
		CloudFixture.waitFor(() -> shadowOf(am).isApplicationUserDataCleared(), "closure reset");

		assertTrue("sales summary printed", printed("Synthèse des ventes"));
		List<CloudSaves.Save> archives = CloudFixture.cloud().getNfSaves().getSaves();
		assertEquals(1, archives.size());
		boolean record = false;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archives.get(0).zip))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				record |= e.getName().contains("ArchiveNF");
			}
		}
		assertTrue("archive record in the zip", record);
		// The archive's DOC.txt, written next to the NF files from the shipped template, its placeholders replaced.
		String doc = new String(Files.readAllBytes(new File(ModelNF.NF_PATH_ENCOURS, "DOC.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue("DOC.txt filled in: " + doc, doc.contains("RoverCash") && !doc.contains("appname") && !doc.contains("site_rc_clients"));
	}

	private static boolean printed(String text) {
		for (List<String> job : com.epson.eposprint.Print.getPrinted()) {
			for (String line : job) {
				if (line.contains(text)) return true;
			}
		}
		return false;
	}
}
