package fr.zalritia.commons.caisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.commons.R;
import fr.zalritia.rovercash.StartDriver;
import fr.zalritia.rovercash.tablet.ui.activity.configurations.RCConfigCertificationWindow;

import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;

/**
 * Job 15: NF525. The certification tools (Config > Certification) are listed only when Legislation.isActive(); the
 * free ("découverte") account is refused: the norm reports COMPTE_DECOUVERTE, and the events that are recorded only
 * under an active norm (here the application stop, recorded at logout) write no fiscal record. With a back-office
 * profile and a licence, the certification window exports the NF files and sends the fiscal archive.
 */
@RunWith(RobolectricTestRunner.class)
public class NF525Test {

	@After
	public void endProcess() throws ReflectiveOperationException {
		CloudFixture.endProcess();
	}

	private static long nfLines() throws IOException {
		long n = 0;
		File[] files = new File(ModelNF.NF_PATH_ENCOURS).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) n += Files.readAllLines(f.toPath()).size();
			}
		}
		return n;
	}

	@Test
	public void freeTierHasNoActiveNorm() throws IOException {
		CaisseFixture.liteCompany();
		long before = nfLines();

		Legislation.getInstance().enregistrerJet(NFEvenement.ARRET_APPLICATION);

		assertEquals(Legislation.ResultActive.COMPTE_DECOUVERTE, Legislation.getResultActive());
		assertFalse(Legislation.isActive());
		assertEquals(before, nfLines());
	}

	/**
	 * From the start, standard licence, after a cheque sale: the certification window shows its tools; "export"
	 * copies the NF files, the sale's ticket among them, to the exports folder; "save" makes the manual fiscal
	 * archive (SendSavesTask, archiveFiscaleManuel) and sends it to the cloud.
	 */
	@Test
	@Config(qualifiers = StartDriver.TABLET)
	public void certificationWindowExportsAndArchivesASalesRecords() throws Exception {
		CloudFixture app = CloudFixture.start();
		app.chequeSale();
		View window = new RCConfigCertificationWindow(app.home, R.string.config_certification, null).getView();
		assertEquals(View.GONE, window.findViewById(R.id.certification_version_restriction).getVisibility());

		window.findViewById(R.id.certification_btn_export).performClick();
		StartDriver.settle(500);
		File[] exported = new File(ModelNF.NF_PATH_EXPORTS).listFiles();
		assertTrue("NF files exported", exported != null && exported.length > 0);
		boolean ticket = false;
		for (File f : exported) {
			ticket |= f.getName().startsWith("Ticket") && Files.readAllLines(f.toPath()).size() > 1;
		}
		assertTrue("the sale's ticket exported", ticket);

		window.findViewById(R.id.certification_btn_save).performClick();
		CloudFixture.waitFor(() -> !CloudFixture.cloud().getNfSaves().getSaves().isEmpty(), "fiscal archive sent");
		assertEquals("global", CloudFixture.cloud().getNfSaves().getSaves().get(0).type);
	}
}
